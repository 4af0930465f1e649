package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.security.auth.x500.X500Principal;

import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.Getter;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util.Util;

/**
 * Getter de nombres X.500 (DN): uno o varios Principal; sus campos son los atributos del DN.
 */
public class GetDN implements Getter {

	/**
	 * Obtiene los valores de un atributo, dado por su nombre (CN, O, SERIALNUMBER...) o su OID.
	 */
	public Object next(Object objetoActual, String nombreCampo, StringTokenizer restoNombres) {
		String oid;
		try {
			// El JDK traduce el nombre del atributo a su OID al codificar "nombre=x".
			oid = (String) Util.valor(((byte[][]) atributos(new X500Principal(nombreCampo + "=x")).get(0))[0]);
		}
		catch (IllegalArgumentException e) {
			return null;
		}
		List valores = new ArrayList();
		Object[] nombres = Util.lista(objetoActual);
		for (int i = 0; i < nombres.length; i++) {
			// Any Principal is converted through its name, so every entry is compared by OID.
			List atts = atributos(principal(nombres[i]));
			for (int j = 0; j < atts.size(); j++) {
				byte[][] att = (byte[][]) atts.get(j);
				// The match is by OID, so an attribute name and its OID select the same values.
				if (oid.equals(Util.valor(att[0]))) {
					valores.add(String.valueOf(Util.valor(att[1])));
				}
			}
		}
		// An absent attribute gives an empty array, not null.
		return valores.toArray(new String[0]);
	}

	public String[] end(Object objeto) {
		Object[] nombres = Util.lista(objeto);
		String[] r = new String[nombres.length];
		for (int i = 0; i < nombres.length; i++) {
			r[i] = principal(nombres[i]).toString();
		}
		return r;
	}

	public Object extractExtension(X509Certificate cert, String oidExtension) {
		byte[] ext = Util.extension(cert, oidExtension);
		return ext == null ? null : new X500Principal(ext);
	}

	private static X500Principal principal(Object nombre) {
		return nombre instanceof X500Principal ? (X500Principal) nombre : new X500Principal(((Principal) nombre).getName());
	}

	/**
	 * Obtiene los pares {tipo, valor} de los atributos del DN, en el orden de su codificación.
	 */
	private static List atributos(X500Principal nombre) {
		List atts = new ArrayList();
		// Multi-valued RDNs are flattened, and attributes keep the order they have in the
		// encoding.
		byte[][] rdns = Util.elementos(nombre.getEncoded());
		for (int i = 0; i < rdns.length; i++) {
			byte[][] rdn = Util.elementos(rdns[i]);
			for (int j = 0; j < rdn.length; j++) {
				atts.add(Util.elementos(rdn[j]));
			}
		}
		return atts;
	}
}

package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import javax.security.auth.x500.X500Principal;

import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.Getter;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util.Constants;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Getter de los nombres alternativos del titular (las entradas {tipo, valor} del JDK).
 * Sus campos son los tipos de GeneralName (directoryName da los DN) o el OID de un otherName.
 */
public class GetSubjecAltName implements Getter {

	private static Log log = Util.getLog(GetSubjecAltName.class);

	public Object next(Object objetoActual, String nombreCampo, StringTokenizer restoNombres) {
		// indexOf gives the GeneralName tag, 0 to 8. A name not in TIPOS_NOMBRE gives -1 and is
		// then taken as the OID of an otherName.
		Integer tipo = Integer.valueOf(Arrays.asList(Constants.TIPOS_NOMBRE).indexOf(nombreCampo));
		List valores = new ArrayList();
		Object[] nombres = Util.lista(objetoActual);
		for (int i = 0; i < nombres.length; i++) {
			List nombre = (List) nombres[i];
			// Tag 4 is directoryName. The JDK gives its DN as a string, which is returned as an
			// X500Principal, so the result array is X500Principal[] rather than String[].
			if (tipo.intValue() == 4 && tipo.equals(nombre.get(0))) {
				valores.add(new X500Principal((String) nombre.get(1)));
			}
			else if (tipo.equals(nombre.get(0))) {
				valores.add(texto(nombre));
			}
			else if (tipo.intValue() < 0 && nombre.get(0).equals(Integer.valueOf(0))) {
				// An otherName comes as DER: element 0 is the type OID and element 1 is the
				// [0]-tagged value, which Util.valor unwraps. Every matching otherName adds a
				// value.
				byte[][] otro = Util.elementos((byte[]) nombre.get(1));
				if (nombreCampo.equals(Util.valor(otro[0]))) {
					valores.add(Util.valor(otro[1]));
				}
			}
		}
		// No match gives an empty String[], not null.
		return Util.array(valores);
	}

	public String[] end(Object objeto) {
		Object[] nombres = Util.lista(objeto);
		String[] r = new String[nombres.length];
		for (int i = 0; i < nombres.length; i++) {
			r[i] = texto((List) nombres[i]);
		}
		return r;
	}

	/**
	 * Obtiene los nombres de la extensión 2.5.29.17, la que lee el JDK.
	 */
	public Object extractExtension(X509Certificate cert, String oidExtension) {
		try {
			Collection nombres = cert.getSubjectAlternativeNames();
			return nombres == null ? null : nombres.toArray();
		}
		catch (CertificateParsingException e) {
			log.writeTrace(10, "Error leyendo los nombres alternativos: " + TBSException.getStackTrace(e));
			return null;
		}
	}

	/**
	 * Texto de un nombre: el JDK da en DER los otherName (se toma su valor), x400Address y ediPartyName.
	 */
	private static String texto(List nombre) {
		Object valor = nombre.get(1);
		if (valor instanceof byte[]) {
			byte[] der = (byte[]) valor;
			// Only an otherName (tag 0) has just its value element taken. x400Address and
			// ediPartyName go through Util.valor whole.
			valor = Util.valor(nombre.get(0).equals(Integer.valueOf(0)) ? Util.elementos(der)[1] : der);
		}
		return String.valueOf(valor);
	}
}

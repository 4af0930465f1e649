package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.Getter;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util.Util;

/**
 * Getter de las políticas del certificado (PolicyInformation en DER): muestra sus OIDs;
 * el campo de una política, dado su OID, son sus calificadores.
 */
public class GetCertPolicies implements Getter {

	/**
	 * Obtiene los calificadores de la política: URI de la CPS o texto explícito del aviso.
	 */
	public Object next(Object objetoActual, String nombreCampo, StringTokenizer restoNombres) {
		List textos = new ArrayList();
		Object[] politicas = Util.lista(objetoActual);
		for (int i = 0; i < politicas.length; i++) {
			byte[][] politica = Util.elementos((byte[]) politicas[i]);
			// A policy with a single element has no qualifiers and is skipped. Element 0 is
			// compared with the field as the policy OID.
			if (politica.length > 1 && nombreCampo.equals(Util.valor(politica[0]))) {
				byte[][] calificadores = Util.elementos(politica[1]);
				for (int j = 0; j < calificadores.length; j++) {
					// Element 0 of each qualifier is its identifier, and element 1 is its value.
					byte[] calificador = Util.elementos(calificadores[j])[1];
					// UserNotice es una secuencia: se toma su explicitText, no su noticeRef.
					byte[][] partes = calificador[0] == 0x30 ? Util.elementos(calificador) : new byte[][] {calificador};
					for (int k = 0; k < partes.length; k++) {
						if (partes[k][0] != 0x30) {
							textos.add(String.valueOf(Util.valor(partes[k])));
						}
					}
				}
			}
		}
		// With no matching policy, the result is an empty array rather than null.
		return textos.toArray(new String[0]);
	}

	public String[] end(Object objeto) {
		return Util.primeros(objeto);
	}

	public Object extractExtension(X509Certificate cert, String oidExtension) {
		byte[] ext = Util.extension(cert, oidExtension);
		// An absent extension gives null.
		return ext == null ? null : Util.elementos(ext);
	}
}

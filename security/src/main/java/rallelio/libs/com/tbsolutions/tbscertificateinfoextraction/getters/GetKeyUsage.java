package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.Getter;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util.Constants;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util.Util;

/**
 * Getter del uso de clave (boolean[] del JDK); sus campos son los nombres de los usos.
 */
public class GetKeyUsage implements Getter {

	/**
	 * Obtiene el nombre del uso si está activo.
	 */
	public Object next(Object objetoActual, String nombreCampo, StringTokenizer restoNombres) {
		// The field matches only if it names an active usage. Then the result is a one-element
		// array holding that name; otherwise it is null.
		return Arrays.asList(end(objetoActual)).contains(nombreCampo) ? new String[] {nombreCampo} : null;
	}

	/**
	 * Obtiene los nombres de los usos activos.
	 */
	public String[] end(Object objeto) {
		boolean[] usos = (boolean[]) objeto;
		List activos = new ArrayList();
		// Bits past the end of USOS_CLAVE (index 9 and up) are ignored. A null array, which means
		// the certificate has no key usage extension, gives an empty result.
		for (int i = 0; usos != null && i < usos.length && i < Constants.USOS_CLAVE.length; i++) {
			if (usos[i]) {
				activos.add(Constants.USOS_CLAVE[i]);
			}
		}
		return (String[]) activos.toArray(new String[0]);
	}

	public Object extractExtension(X509Certificate cert, String oidExtension) {
		return cert.getKeyUsage();
	}
}

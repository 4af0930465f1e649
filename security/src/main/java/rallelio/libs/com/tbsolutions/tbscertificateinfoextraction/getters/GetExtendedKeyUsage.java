/*
 * Getter for extended key usage: the OIDs come from the JDK's own parser as a String array, end
 * prints them, and next tests whether one is present.
 */
package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.Getter;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Getter del uso extendido de clave: los OIDs de los usos; sus campos son esos OIDs.
 */
public class GetExtendedKeyUsage implements Getter {

	private static Log log = Util.getLog(GetExtendedKeyUsage.class);

	/**
	 * Obtiene el OID si está entre los usos.
	 */
	public Object next(Object objetoActual, String nombreCampo, StringTokenizer restoNombres) {
		// Exact string match on the OID: field "1.2.3" against {"1.2.3"} gives {"1.2.3"}, while a
		// miss gives null rather than an empty array.
		return Arrays.asList(end(objetoActual)).contains(nombreCampo) ? new String[] {nombreCampo} : null;
	}

	public String[] end(Object objeto) {
		return Util.textos(objeto);
	}

	public Object extractExtension(X509Certificate cert, String oidExtension) {
		try {
			// oidExtension is not used here; the JDK locates the extension itself and returns null
			// when the certificate lacks it.
			List usos = cert.getExtendedKeyUsage();
			return usos == null ? null : usos.toArray(new String[0]);
		}
		catch (CertificateParsingException e) {
			// A parse failure is logged, then treated like a missing extension.
			log.writeTrace(10, "Error leyendo el uso extendido de clave: " + TBSException.getStackTrace(e));
			return null;
		}
	}
}

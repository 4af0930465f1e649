package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.Getter;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util.Util;

/**
 * Getter de enteros (el número de serie), que se muestran en decimal.
 */
public class GetInteger implements Getter {

	/**
	 * Un entero no tiene campos.
	 */
	public Object next(Object objetoActual, String nombreCampo, StringTokenizer restoNombres) {
		// An integer has no subfields, so any further name in the path gives null.
		return null;
	}

	public String[] end(Object objeto) {
		return Util.textos(objeto);
	}

	public Object extractExtension(X509Certificate cert, String oidExtension) {
		byte[] ext = Util.extension(cert, oidExtension);
		// The extension value is a DER INTEGER. contenido drops its tag and length, and BigInteger
		// reads the rest as two's complement, so 02 02 00 FF gives 255.
		return ext == null ? null : new BigInteger(Util.contenido(ext));
	}
}

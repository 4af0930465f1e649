/*
 * Getter for dates: extractExtension unwraps an extension value and decodes it with Util.valor,
 * end prints each date in GMT, and next gives null because a date has no subfields.
 */
package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.Getter;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util.Util;

/**
 * Getter de fechas, que se muestran como dd/MM/yyyy HH:mm:ss en GMT.
 */
public class GetDate implements Getter {

	/**
	 * Una fecha no tiene campos.
	 */
	public Object next(Object objetoActual, String nombreCampo, StringTokenizer restoNombres) {
		return null;
	}

	public String[] end(Object objeto) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		formato.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Util.lista turns null into an empty array and a single Date into a one-element array.
		Object[] fechas = Util.lista(objeto);
		String[] r = new String[fechas.length];
		for (int i = 0; i < fechas.length; i++) {
			r[i] = formato.format((Date) fechas[i]);
		}
		return r;
	}

	public Object extractExtension(X509Certificate cert, String oidExtension) {
		byte[] ext = Util.extension(cert, oidExtension);
		return ext == null ? null : Util.valor(ext);
	}
}

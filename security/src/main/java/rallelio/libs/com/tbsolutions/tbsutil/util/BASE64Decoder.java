package rallelio.libs.com.tbsolutions.tbsutil.util;

import java.util.Base64;

public class BASE64Decoder {

	/**
	 * Convierte una cadena en BASE64 en un ByteArray; se admiten saltos de línea y
	 * espacios. Devuelve null si la cadena no es BASE64.
	 */
	public static byte[] decode(String s) {
		if (s == null)
			return null;
		try {
			// Whitespace is removed first because the basic decoder rejects any character outside
			// the BASE64 alphabet.
			return Base64.getDecoder().decode(s.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}

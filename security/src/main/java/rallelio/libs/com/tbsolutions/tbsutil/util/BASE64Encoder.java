package rallelio.libs.com.tbsolutions.tbsutil.util;

import java.util.Base64;

public class BASE64Encoder {

	/**
	 * Codifica en BASE64, sin saltos de línea.
	 */
	public static String encode(byte[] ba) {
		// A null array throws NullPointerException instead of returning null.
		return Base64.getEncoder().encodeToString(ba);
	}
}

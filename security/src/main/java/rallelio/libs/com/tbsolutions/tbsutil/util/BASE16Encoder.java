/*
 * Turns bytes into uppercase hexadecimal text, two characters per byte, high nibble first.
 */
package rallelio.libs.com.tbsolutions.tbsutil.util;

public class BASE16Encoder {
	public BASE16Encoder() {
	}

	public static String encode(byte[] ba) {
		String s = "";
		char c1,c2;
		
		for (int i=0; i<ba.length; i++) {
			// Masking with 0x0f drops sign extension; for 0xAF, high nibble 10 becomes 'A', low 15
			// becomes 'F'.
			s += ((c1 = (char) ((ba[i] >> 4) & 0x0f) ) > 9 ? ((char) (c1 - 10 + 'A') )  : ((char) (c1 + '0')) );
			s += ((c2 = (char) (ba[i] & 0x0f)) > 9 ? ((char) (c2  - 10 + 'A') ) :  ((char) (c2 + '0')) );

		}
		return s;
	}
	
	private static String encodeByte(byte b) {
		String s = "";
		char c1,c2;
		
		s += ((c1 = (char) ((b >> 4) & 0x0f) ) > 9 ? ((char) (c1 - 10 + 'A') )  : ((char) (c1 + '0')) );
		s += ((c2 = (char) (b & 0x0f)) > 9 ? ((char) (c2  - 10 + 'A') ) :  ((char) (c2 + '0')) );
				
		return s;
	}
}

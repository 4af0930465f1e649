package rallelio.libs.com.tbsolutions.tbsutil.util;

public class BASE16Decoder {

	/**
	 * Convierte una cadena representada en BASE16 en un ByteArray
	 */
	public static byte[] decode(String s) {
		// Se dara por sentado que s.length se corresponde al
		// doble del array.
		byte[] baToken = new byte[s.length()/2];
		String sTmp2="";
		
		sTmp2 = s.toUpperCase();
		
		// Assumes an even length of hex digits only; other characters give wrong nibbles with no
		// error, and an odd length throws at charAt(i+1).
		for(int i=0; i<sTmp2.length(); i+=2) {
			baToken[i/2] = (byte) ((toNibble(sTmp2.charAt(i)) << 4) + toNibble(sTmp2.charAt(i+1)));
		}

		return baToken;
	}
	
	
	private static byte toNibble(char c) {
		int cc;
		byte b;
		if (  (cc = c - '0') >= 0 && (cc) <= 9) {
			b = (byte) (cc);
		} else { // chars que estén entre 'A'~'F'
			// Works for lowercase only because the input is uppercased first; for example 'C'
			// gives 12.
			b = (byte) (c - 'A' + 10);		
		}
		return b;
	}

}

package rallelio.libs.com.tbsolutions.tbsutil.util;

import java.math.BigInteger;

public class SerialNumber {

	/**
	 * Formatea un serial number decimal segun el modo indicado:
	 * decimal, hexUpper, hexLower, hexPairUpper, hexPairLower,
	 * hexColonUpper, hexColonLower. Con otro modo devuelve "".
	 */
	public static String showSerialNumber(String sn, String mode) {
		BigInteger bi;
		String sHex = "" ;
		
		if ("decimal".equalsIgnoreCase(mode)) {
			return sn;
		}
		// Throws NumberFormatException if sn is not a decimal integer, except in "decimal" mode,
		// which returns sn unchecked.
		bi = new BigInteger(sn) ;
		
		// Leading zero bytes are lost; for example 255 gives "ff" and 4096 gives "1000".
		sHex = bi.toString(16);
		
		if ("hexUpper".equalsIgnoreCase(mode)) {
			return sHex.toUpperCase() ;
			
		} else if ("hexLower".equalsIgnoreCase(mode)) {
			return sHex.toLowerCase();
			
		} else if ("hexPairUpper".equalsIgnoreCase(mode)) {
			return toHexPairs(sHex,false).toUpperCase();
			
		} else if ("hexPairLower".equalsIgnoreCase(mode)) {
			return toHexPairs(sHex,false).toLowerCase();
			
		} else if ("hexColonUpper".equalsIgnoreCase(mode)) {
			return toHexPairs(sHex,true).toUpperCase();
			
		} else if ("hexColonLower".equalsIgnoreCase(mode)) {
			return toHexPairs(sHex,true).toLowerCase();
			
		}
		
		// Reached for any mode not listed, including null.
		return "";
	}
	
	private static String toHexPairs(String shex,boolean colon) {
		String spairs = "";
		String scut = null;
		String stemp = shex;
		String sdiv = " ";
		if (colon)  sdiv = ":";
		
		// Pairs are cut from the right so that an odd count pads the leading digit; for example
		// "abc" gives "0a bc" or "0a:bc".
		while(stemp.length() > 0) {
			// Cojo pareja a pareja desde atrás.
			if (stemp.length() == 1) {
				// Si son impares completo con un 0
				stemp = "0" + stemp;
			}
			scut = stemp.substring(stemp.length()-2,stemp.length());
			
			if (spairs.equals("")) {
				spairs = "" + scut;
			} else {
				spairs = scut + sdiv + spairs;
			}
			
			stemp = stemp.substring(0,stemp.length()-2);
		}
		
		return spairs;
	}
}

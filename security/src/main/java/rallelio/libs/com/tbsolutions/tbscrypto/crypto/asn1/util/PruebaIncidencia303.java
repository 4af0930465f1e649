/*
 * Decodes two fixed Base64 strings and passes each, one at a time, to a fresh ASN.1 Compiler, then
 * prints what UPN_Value_Without_OID returns for it. A ParseError on the first input is logged at
 * trace level and does not stop the second from running. Other throwables propagate out of main.
 * The static block sets up console logging and assigns log before main runs.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.tbsolutions.tbsutil.logs.ConsoleLogGeneratorImpl;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;

public class PruebaIncidencia303 {

	
	static {
		Util.setLogGenerator(new ConsoleLogGeneratorImpl());
		// The log field declared below has no initializer, so this assignment made in the static
		// block is kept.
		log=Util.getLog(PruebaIncidencia303.class);
	}
	private static Log log;
	
	private static String encodedInput1="oDoeOABsAHUAaQBzAC4AZgByAGEAbgBjAG8AQAB0AGIALQBzAG8AbAB1AHQAaQBvAG4AcwAuAGMAbwBt";
	
	private static String encodedInput2="oAsMCUpNT0xJTkVSTw==";
	
	

	public static void main(String[] args) 
		throws Throwable
	{
		// Each Compiler wraps its own byte stream, so a new instance is needed for every input.
		Compiler compiler=new Compiler(new ByteArrayInputStream(BASE64Decoder.decode(encodedInput1)));
		log.writeTrace(30, "Extensi\u00f3n SubjectAlternativeName encontrada");
		try {
			// Sacamos el nombre que está después del OID
			System.out.println(compiler.UPN_Value_Without_OID());
		} catch (ParseError e) {
			log.writeTrace(10, TBSException.getStackTrace(e));
		}
		
		compiler=new Compiler(new ByteArrayInputStream(BASE64Decoder.decode(encodedInput2)));
		log.writeTrace(30, "Extensi\u00f3n SubjectAlternativeName encontrada");
		try {
			// Sacamos el nombre que está después del OID
			System.out.println(compiler.UPN_Value_Without_OID());
		} catch (ParseError e) {
			log.writeTrace(10, TBSException.getStackTrace(e));
		}
	}
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * CrlValidatedId ::= SEQUENCE {
 *	otherHash OtherHash, 
 *	crlIdentifier CRLIdentifier OPTIONAL }
 *
 */

public class CrlValidatedID {
	private OtherHash otherHash;
    private CrlIdentifier crlIdentifier;

    private static Log log = Util.getLog(CrlValidatedID.class);
    
	
	/**
	 * Construid del la clase CrlValidatedID
	 * 
	 */
	public CrlValidatedID(OtherHash objOtherHash) {
		// otherHash is required, but it is only checked at encode time.
		this.otherHash=objOtherHash;
	}

	/**
	 * Set method
	 * 
	 * @param crlIdentifier
	 *            the crlIdentifier to set
	 */
	public void setCrlIdentifier(CrlIdentifier crlIdentifier) {
		this.crlIdentifier = crlIdentifier;
	}
	
	public void encode(OutputStream os) throws IOException{
		BAOSInvertido outputStream;
		int indice;
		
		//inicializacion de variables
		outputStream=(BAOSInvertido) os;
		indice=outputStream.size();
		
		//verificamos si crlIdentifier no es null
		if (this.crlIdentifier!=null){
			// The optional crlIdentifier goes last in the SEQUENCE, so it is written first.
			crlIdentifier.encode(outputStream);
			
		}
		
		
		//Verificamos campo requerido otherHash
		if(otherHash!=null){
			otherHash.encode(outputStream);		
		}
		else{
			log.writeTrace(10,"objOtherHash es campo requerido. No encontrado. No codificado.");
			// Returning here can leave an already encoded crlIdentifier in the stream without a
			// header.
			return;
		}
		
		//escribir en outputSream la secuencua de CrlValidatedID
		DerCoder.encodeSEQ(outputStream.size()-indice, outputStream);
		
	}
	

}

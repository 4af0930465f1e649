package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 *-- Validation Data attributes
 CompleteRevocationRefs ::= SEQUENCE OF CrlOcspRef

 CrlOcspRef ::= SEQUENCE {
    crlids [0] CRLListID OPTIONAL,
    ocspids [1] OcspListID OPTIONAL,
    otherRev [2] OtherRev OPTIONAL }
 *
 */

public class CompleteRevocationRefs {
	
	/**
	 * Elements must be CrlOcspRef, since encode casts each one.
	 */
	private Vector references;  // CrlOcspRef
	private static Log log = Util.getLog(CompleteRevocationRefs.class);

	public CompleteRevocationRefs(Vector refs){
		this.references=refs;
	}

	/**
	 * Encodes into a new reversed buffer and returns just these bytes.
	 */
	public byte[] getEncoded() throws Exception {
        BAOSInvertido outputStream = new BAOSInvertido();
        encode(outputStream);
        return outputStream.toByteArray();
    }
	
	public void encode (OutputStream os)  throws  IOException{
		// The caller must pass a BAOSInvertido, since the reversed writing and size-based lengths
		// depend on it.
		BAOSInvertido outputStream= (BAOSInvertido) os; 
		  // Index entire method
        int inicio;
        // Index per loops
        int crossRef;

        
        //chequear que si humbo o no referencia
        if(references==null){
        	// A null vector is logged and skipped, writing no bytes; an empty vector also writes
        	// nothing.
        	log.writeTrace(10,"Refences es campo requerido. No encontrado. No codificado.");
        	return;
        }
        // Traces the buffer size before encoding, useful for checking the computed lengths.
        log.writeTrace(30,"outputstream "+outputStream.size());
        // Save index
        inicio = outputStream.size();
        
        // If Vector isn't null nor empty, execute loop
        if((references!=null)&&(references.size()>0))
        {
            // Start crossRef reference from end
            for(crossRef=(references.size())-1;crossRef>=0;--crossRef)
            {
                // Get CrlOcspRef object from Vector and add it to BytesOutput Stream
                ((CrlOcspRef)references.elementAt(crossRef)).encode(outputStream);
            }
            // Update SEQUENCE OF CrlOcspRef size
            DerCoder.encodeSEQ(outputStream.size()-inicio,outputStream);
        }
		
	}
	
}

/*
 * Encodes a responder ID and production time as a DER SEQUENCE into a BAOSInvertido stream. It
 * writes the time first, then the responder ID, and closes with a SEQUENCE header whose length is
 * the number of bytes added since entry.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class OcspIdentifier{
    
    private ResponderID responderID;
    private Date producedAt;
   	private static Log log = Util.getLog(OcspIdentifier.class);
    
    public OcspIdentifier(ResponderID responderID, Date producedAt) {
        this.responderID = responderID;
        this.producedAt = producedAt;
    }
    
    public void encode(OutputStream os) throws IOException {
    	
    	// The start size is used to measure the content length. Any OutputStream other than
    	// BAOSInvertido fails here with a ClassCastException.
    	int first = ((BAOSInvertido) os).size();
    	
    	if (this.producedAt != null)
    		DerCoder.encodeGeneralizedTime(this.producedAt, os);
    	else {
    		log.writeTrace(10, "objDateProducedAt es campo requerido. No encontrado. No codificado.");
    		// Returning early writes no SEQUENCE header, and bytes written before this point stay
    		// in the stream.
    		return;
    	}
    	if (this.responderID != null){
	  		this.responderID.encode(os);
    	}else {
    		log.writeTrace(10, "objResponderID es campo requerido. No encontrado. No codificado.");
    		return;
    	}
    	
    	// SEQUENCE
    	DerCoder.encodeSEQ(((BAOSInvertido) os).size() - first, os);
    }
    
}

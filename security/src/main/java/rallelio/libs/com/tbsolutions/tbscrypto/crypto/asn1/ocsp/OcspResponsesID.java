/*
 * Encodes an OCSP identifier with an optional other-hash as a DER SEQUENCE. It writes the hash
 * first when it is set, then the identifier, then a header whose length is the growth in
 * BAOSInvertido size since entry.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherHash;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class OcspResponsesID {
	
	private OcspIdentifier ocspIdentifier;
	private OtherHash otherHash;
   	private static Log log = Util.getLog(OcspResponsesID.class);
    
    
    public OcspResponsesID(OcspIdentifier rid) {
    	
    	this.ocspIdentifier= rid;

    }

    public void setOtherHash(OtherHash otherHash) {
    	
    	this.otherHash = otherHash;
    }

    public void encode(OutputStream os) throws IOException {
	
   		int first = ((BAOSInvertido) os).size();
		
		// The hash is optional, and a null otherHash adds no bytes.
		if (otherHash != null)
    			otherHash.encode(os);
		
		if (this.ocspIdentifier != null)
	  		this.ocspIdentifier.encode(os);
    	else {
    		log.writeTrace(10, "ocspIdentifier es campo requerido. No encontrado. No codificado.");
    		// When there is no identifier, no header is written, but any hash bytes already
    		// written stay in the stream.
    		return;
    	}

    	// SEQUENCE
    	DerCoder.encodeSEQ(((BAOSInvertido) os).size() - first, os);
	
    }    

    
}

/*
 * Encodes the OtherHash CHOICE: a raw hash value as an OCTET STRING, or else a nested
 * OtherHashAlgAndValue. Each constructor sets one alternative and clears the other, and encode
 * chooses whichever is non-null. It writes the content before its header, following the
 * back-to-front buffer used by the other encoders.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;

/**
 *	OtherHash ::= 
 *		CHOICE {
 *			sha1Hash OCTET STRING, -- This contains a SHA-1 hash
 *			otherHash OtherHashAlgAndValue 
 * 			 }
 */
public class OtherHash {

    private byte[] otherHashValue;
    private OtherHashAlgAndValue otherHashAlgAndValue;
    
    /**
     * Chooses the OCTET STRING alternative; the algorithm form is cleared.
     */
    public OtherHash(byte[] otherHashValue) {
        
        this.otherHashValue = otherHashValue;
        this.otherHashAlgAndValue = null;
    }

    /**
     * Chooses the OtherHashAlgAndValue alternative; the raw value is cleared.
     */
    public OtherHash(OtherHashAlgAndValue otherHashAlgAndValue) {
        
        this.otherHashAlgAndValue = otherHashAlgAndValue;
        this.otherHashValue = null;
    }

    public byte[] getOtherHashValue() {
        return this.otherHashValue;
    }

    public OtherHashAlgAndValue getOtherHashAlgAndValue() {
        return this.otherHashAlgAndValue;
    }

    /**
      * API para empaquetado de los datos
      *
      * @param os
      * @throws IOException
      */
	public void encode (OutputStream os) throws IOException{
		// The raw value takes priority; with a null argument to either constructor, both fields
		// are null and nothing is written.
		if(otherHashValue!=null){
			os.write(otherHashValue);
			// The header is written after the bytes, giving, for example, a tag and length 20 in
			// front of a 20-byte value.
			DerCoder.encodeOCT(otherHashValue.length, os);	
		}else{
			if(otherHashAlgAndValue != null){
				otherHashAlgAndValue.encode(os);
			}
		}
		
	}
    
    
    
}

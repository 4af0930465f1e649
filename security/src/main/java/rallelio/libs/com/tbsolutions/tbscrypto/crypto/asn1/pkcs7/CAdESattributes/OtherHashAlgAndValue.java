/*
 * Encodes an OtherHashAlgAndValue as a DER SEQUENCE of an AlgorithmID followed by an OCTET STRING
 * hash. encode casts its stream to BAOSInvertido, writes the hash bytes, then their OCTET STRING
 * header, then the algorithm, which gives schema order once the buffer's back-to-front layout is
 * applied. It ends with a SEQUENCE header whose length is the growth in buffer size. Both fields
 * are required; if either is null, nothing is written.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * OtherHashAlgAndValue ::= SEQUENCE {
 * hashAlgorithm AlgorithmIdentifier,
 * hashValue OCTET STRING  }
 *
 */
public class OtherHashAlgAndValue {
	/**
	 * Required, together with otherHashValue; encode writes nothing if either one is null.
	 */
	private AlgorithmID algorithmId; //hashAlgorithm
	private byte[] otherHashValue; //hashValue

	private static Log log = Util.getLog(OtherHashAlgAndValue.class);

	/**
	 * Constructor
	 */
	public OtherHashAlgAndValue(AlgorithmID objAlgorithmIdentifier,
			byte[] abOtherHashValue) {
		this.algorithmId = objAlgorithmIdentifier;
		this.otherHashValue = abOtherHashValue;
	}

    /**
     * Writes nothing at all when a field is missing, so the caller's buffer is left unchanged in
     * that case.
     */
    public void encode (OutputStream os) throws IOException{
		
    		int indice;
    		BAOSInvertido outputStream;
    		
    		// inicializando variables
    		outputStream=(BAOSInvertido) os;
    		// asignando indice
    		indice=outputStream.size();
    		
    		//comance a escribir en orden inverso
    		if ((this.algorithmId!=null)&&(this.otherHashValue!=null)){
    			os.write(otherHashValue);
    			// The OCTET STRING header goes after its content, for example a tag and length 32
    			// in front of 32 hash bytes.
    			DerCoder.encodeOCT(otherHashValue.length, os);
    			// The algorithm is written last so it ends up first inside the SEQUENCE.
    			algorithmId.encode(os);
    		}
    		else{
    			log.writeTrace(10,"objAlgorithmIdentifier y abOtherHashValue son campos requeridos. No encontrados. No codificados.");
    		    // Returns before anything is written, so no partial SEQUENCE is left behind.
    		    return;
    		}
    		
			// encode done!, it's time to add secuence
			DerCoder.encodeSEQ(outputStream.size() - indice, outputStream);
	   		
    }
    
    /**
     * Getter del hashAlgorithm
     */
    public AlgorithmID getAlgorithmId() {
		return this.algorithmId;
	}
    
    /**
     * Getter del hashValue
     */
    public byte[] getOtherHashValue() {
        return this.otherHashValue;
    }
	
}

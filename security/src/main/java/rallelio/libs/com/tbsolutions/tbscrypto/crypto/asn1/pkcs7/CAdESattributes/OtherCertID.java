/*
 * Encodes an OtherCertID as a DER SEQUENCE of an OtherHash and an optional IssuerSerial. The
 * constructor rejects a null hash, so encode can rely on it being present. encode casts its stream
 * to BAOSInvertido and writes the optional part first, because fields are laid out back to front,
 * then closes with a SEQUENCE header sized from the bytes it added.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.IssuerSerial;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Form OtherCertID ::= SEQUENCE {
 * 		otherCertHash 	OtherHash,
 * 		issuerSerial 	IssuerSerial OPTIONAL
 * }
 *
 */
public class OtherCertID {
	//Campos definidos en ASN1
	private OtherHash otherHash;
	/**
	 * Optional; null unless setIssuerSerial is called, and encode skips it when null.
	 */
	private IssuerSerial issuerSerial;
	
	/**
	 * Throws a checked Exception on a null hash, which keeps the unchecked call in encode from
	 * hitting null.
	 */
	public OtherCertID(OtherHash otherHash) throws Exception {
		
		if(otherHash == null){
			throw new Exception("El parametro OtherHash es obligatorio para construir un OtherCertID");
		}
		this.otherHash = otherHash;
		this.issuerSerial = null;
		
	}
	
	public OtherHash getOtherHash() {
		return this.otherHash;
	}

	public IssuerSerial getIssuerSerial() {
		return issuerSerial;
	}

	public void setIssuerSerial(IssuerSerial issuerSerial) {
		this.issuerSerial = issuerSerial;
	}
	
	public void encode (OutputStream os) throws IOException{
		BAOSInvertido outputStream;
		int indice;
		
		//Inicializamos
		
		outputStream=(BAOSInvertido)os;
		indice=outputStream.size(); 
		
		//a partir del ultimo se coloca el opcional
	    if(this.issuerSerial != null){
	    
	    	// Written before the hash so it lands after otherCertHash in the finished encoding.
	    	this.issuerSerial.encode(outputStream);
	    
	    }

	    // No null check is needed, because only the constructor assigns otherHash and it rejects
	    // null.
	    this.otherHash.encode(outputStream);
	    
	    //Secuencia
	    DerCoder.encodeSEQ(outputStream.size() - indice, outputStream);
		
		
	}
	
	
	
}

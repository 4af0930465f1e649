package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Clase java generada por la aplicación ASN1 compile 
 */

public class ExtendedCertificate {
    private ExtendedCertificateInfo info;
    private byte[] signature;
    private AlgorithmID signatureAlgorithm;

    public ExtendedCertificate(ExtendedCertificateInfo info, 
        AlgorithmID signatureAlgorithm, byte[] signature){

        this.info = info;
        // With a null algorithm or signature both stay null until setSignature.
        if((signatureAlgorithm == null) || (signature == null)) return;

        this.signatureAlgorithm = signatureAlgorithm;
        this.signature = signature;
    }

    /**
     * Establece la firma y el algoritmo con el que se ha generado.
     * @param algorithmID Algoritmo con el que se genera la firma.
     * @param signature Signature
     */
    public void setSignature(AlgorithmID algorithmID, byte[] signature) throws Exception{

        if(algorithmID == null) throw new Exception("ExtendedCertificateInfo no puede ser firmado. Algoritmo no definido!");
        if((signature == null) || (signature.length == 0)) throw new Exception("Firma nula or vacía!");
        this. signatureAlgorithm = algorithmID;
        this.signature = signature;
    }

    public ExtendedCertificateInfo getExtendedCertificateInfo(){
        return info;
    }

    public AlgorithmID getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public byte[] getSignature() {
        return signature;
    }


    public byte[] getEncoded()throws IOException{
        BAOSInvertido encoded = new BAOSInvertido();
    
        encode(encoded);
        return encoded.toByteArray();
    }



/**
 * Writes into a BAOSInvertido back to front, so the output order is info, signatureAlgorithm, then
 * the signature BIT STRING.
 */
public void encode(OutputStream os) throws IOException  {
	int len = ((BAOSInvertido)os).size();
     
	// The 0 passed with the signature is the number of unused bits, so the signature is taken as
	// whole bytes.
	DerCoder.encodeBitString(this.signature, 0, os);
                
	this.signatureAlgorithm.encode(os);
                
	this.info.encode(os);

	DerCoder.encodeSEQ(((BAOSInvertido)os).size()-len, os);
}
/**
 * Codifica el ExtendedCertificate sin la cabecera SEQUENCE, para su uso como implícito.
 * @param os java.io.OutputStream
 */

public void encodeImplicit(OutputStream os) throws IOException  {
	int len = ((BAOSInvertido)os).size();
     
	DerCoder.encodeBitString(this.signature, 0, os);
                
	this.signatureAlgorithm.encode(os);
                
	this.info.encode(os);
}

}

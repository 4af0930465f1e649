package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;

/**
 * Clase java generada por la aplicación ASN1 compile 
 */
public class EncryptedContentInfo {
    /**
     * A value of -1 or less means no explicit length; any value from 0 up makes encode count
     * content that is not written here.
     */
    private int explicitEncryptedContentLength = -1;
    private byte[] encryptedContent;
    private String contentType;
    private AlgorithmID contentEncryptionAlgorithm;

    public EncryptedContentInfo(String contentType, AlgorithmID contentEncryptionAlgorithm,
        byte[] encryptedContent){

        // If either mandatory value is null the object is left with every field null, and encode
        // would then fail on the algorithm.
        if((contentType == null) || (contentEncryptionAlgorithm == null)) return;
        this.encryptedContent = encryptedContent;
        this.contentType = contentType;
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
    }

    public int getExplicitEncryptedContentLength(){
        return explicitEncryptedContentLength;
    }

    public void setExplicitEncryptedContentLength(int explicitEncryptedContentLength){
        this.explicitEncryptedContentLength = explicitEncryptedContentLength;
    }

    /**
     * Devuelve true si el EncryptedContent no es nulo y su longitud mayor que 0.
     * No comprueba la validez del contenido.
     * @return Si existe EncryptedContent.
     */
    public boolean hasEncryptedContent(){
        if((encryptedContent != null) && (encryptedContent.length > 0)) return true;
        return false;
    }

    /**
     * Get the contentType property value.
     * @return Value of the property contentType.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Set the contentEncryptionAlgorithm property value.
     * @param contentEncryptionAlgorithm New value for the contentEncryptionAlgorithm property.
     */
    public void setContentEncryptionAlgorithm(AlgorithmID contentEncryptionAlgorithm) {
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
    }

    /**
     * Get the contentEncryptionAlgorithm property value.
     * @return Value of the property contentEncryptionAlgorithm.
     */
    public AlgorithmID getContentEncryptionAlgorithm() {
        return contentEncryptionAlgorithm;
    }

    /**
     * Set the encryptedContent property value.
     * @param encryptedContent New value for the encryptedContent property.
     */
    public void setEncryptedContent(byte[] encryptedContent) {
        this.encryptedContent = encryptedContent;
    }

    /**
     * Get the encryptedContent property value.
     * @return Value of the property encryptedContent.
     */
    public byte[] getEncryptedContent() {
        return encryptedContent;
    }


    /**
     * Define igualdad entre EncriptedContentInfo.
     * ContentType, contentEncryptionAlgorithm y encryptedContent <b>tienen</b> que ser iguales.
     */
    public boolean equals(Object cmp){
        // Dereferences the own contentType and algorithm without a null check, so it throws on an
        // instance built with null mandatory values.
        if(this == cmp) return true;
        if( !(cmp instanceof EncryptedContentInfo) ) return false;
        EncryptedContentInfo _cmp = (EncryptedContentInfo)cmp;

        //Comparo el contentType
        if(!this.contentType.equals(_cmp.getContentType())) return false;

        //Comparo constentEncryptionAlgorithm
        if(!this.contentEncryptionAlgorithm.equals(_cmp.getContentEncryptionAlgorithm())) return false;

        //Comparamos los encryptedContent
        byte[] _cmpEncryptedContent = _cmp.getEncryptedContent();

        if(!Util.equalsBlock(this.encryptedContent, _cmpEncryptedContent)) return false;

        return true;
    }

    /**
     * Fields are written back to front into a BAOSInvertido, so the resulting order is
     * contentType, algorithm, then [0] encryptedContent inside a SEQUENCE.
     */
    public void encode(OutputStream os) throws IOException  {
            int length = ((BAOSInvertido)os).size();
            
            if(this.hasEncryptedContent() || (explicitEncryptedContentLength > (-1))){
				// With an explicit length set, the content bytes are not written by this method
				// and are expected to be supplied separately.
				if(explicitEncryptedContentLength <= (-1)){
					os.write(this.encryptedContent); 
				}
				
				if(explicitEncryptedContentLength > (-1)){
                	// The length covers content that is not in the stream; for example, 100
                	// explicit bytes with nothing written yet give a [0] length of 100.
                	DerCoder.longitud(((BAOSInvertido)os).size()-length+explicitEncryptedContentLength, os);
                }else{
                	DerCoder.longitud(((BAOSInvertido)os).size()-length, os);
                }
                // The [0] tag is primitive and context specific, so it replaces the OCTET STRING
                // tag.
                DerCoder.etiqueta(0, 128, false, os);
            }
            
            this.contentEncryptionAlgorithm.encode(os);
            DerCoder.encodeOID(this.contentType, os);
            
            if(explicitEncryptedContentLength > (-1)){
	            // The SEQUENCE length adds the explicit length too, since those bytes are missing
	            // from the buffer size.
	            DerCoder.encodeSEQ(((BAOSInvertido)os).size()-length+explicitEncryptedContentLength, os);
            }else{
            	DerCoder.encodeSEQ(((BAOSInvertido)os).size()-length, os);
            }
    }

    public byte[] getEncoded()throws IOException{
        BAOSInvertido encoded = new BAOSInvertido();
    
        encode(encoded);
        return encoded.toByteArray();
    }
}

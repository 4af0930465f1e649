/*
 * Builds the DER encoding of a ContentHints value: a SEQUENCE holding an optional UTF8 description
 * followed by a content-type OID. encode appends to a BAOSInvertido, which it casts from the
 * OutputStream it is given, so any other stream type throws ClassCastException. Fields are written
 * last-to-first and the SEQUENCE header is added after its contents, with a length taken from the
 * growth in buffer size. getEncoded wraps this in a fresh buffer and returns the bytes.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * 
ContentHints ::= SEQUENCE {
      contentDescription UTF8String (SIZE (1..MAX)) OPTIONAL,
      contentType ContentType }
 *
 */

public class ContentHints {
	/**
	 *  OID perteneciente a la estructura de ContentHints
	 */
	public static String oid="1.2.840.113549.1.9.16.2.4";
	
	/**
	 * Required content type; encode writes it with no null check, so it must be set before encode
	 * when the no-argument constructor is used.
	 */
	private String contentTypeOID;
	
	/**
	 * OPTIONAL
	 */
	private String contentDescription;
	
	protected static Log log=Util.getLog(ContentHints.class);
	

	/**
	 * Leaves both fields null; call setContentTypeOID before encoding.
	 */
	public ContentHints() {

	}
	
	/**
	 * The description starts as null, so by default only the content type is encoded.
	 */
	public ContentHints(String ContentTypeOID) {
		this.contentTypeOID=ContentTypeOID;
		this.contentDescription=null;
	}
	
	/**
	 * @throws IOException
	 */
	public byte[] getEncoded() throws IOException {
	    BAOSInvertido outputStream;
	    outputStream = new BAOSInvertido();
	    // A fresh buffer starts at size 0, so the returned array holds exactly this one SEQUENCE.
	    this.encode(outputStream);
	    return (outputStream.toByteArray());
	  }//fin getEncoded

	/**
	 * Metodo encode de su clase
	 * 
	 * @param os
	 * @throws IOException
	 */
	  public void encode(OutputStream os) throws IOException {
	        BAOSInvertido      outputStream;
	        int                indice;
	        int                longitud;
	        log.writeTrace(30,"Entrando en el encode de ContentHints");
	        outputStream=(BAOSInvertido)os;
	        // Buffer size before this value's bytes, used later to measure how many bytes the
	        // SEQUENCE covers.
	        indice=outputStream.size();
	        // contentType is written first because the buffer is filled back to front, which puts
	        // it after the description in the result.
	        DerCoder.encodeOID(this.contentTypeOID,outputStream);
	        
	        // An empty description is skipped as well as a null one, since the ASN.1 type requires
	        // at least one character.
	        if((this.contentDescription!=null) && (!this.contentDescription.equals("")))
	        	DerCoder.encodeUTF8String(this.contentDescription, outputStream);

            // For example, if the size was 12 and the OID and description added 30 bytes, longitud
            // is 30 and the SEQUENCE header covers those 30 bytes.
            longitud=outputStream.size()-indice;
            DerCoder.encodeSEQ(longitud,outputStream);
            
            log.writeTrace(30,"Saliendo del encode de ContentHints");
	  }//fin encode
	
    /**
     * Return OID
     * 
     * @return String OID
     */
    public String getObjectID() {
        // Returns the static attribute OID shared by every instance, not this instance's
        // contentTypeOID.
        return oid;
    }
    
	public String getContentTypeOID() {
		return contentTypeOID;
	}

	public void setContentTypeOID(String contentTypeOID) {
		this.contentTypeOID = contentTypeOID;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public void setContentDescription(String contentDescription) {
		this.contentDescription = contentDescription;
	}
	  
	  
	
}

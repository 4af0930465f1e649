package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * OtherRevRefs ::= SEQUENCE {
 * 		OtherRevRefType OBJECT IDENTIFIER,
 * 		TypeSpecificInfo ANY DEFINED BY Otherrefstype }
 */


public class OtherRevRefs {
	/**
	 * Start variables
	 */
	private String oid; //OtherRevRefType
	private byte[] otherRevRefs; //ANY DEFINED BY Otherrefstype
 
	// para el logyeo
    private static Log log = Util.getLog(OtherRevRefs.class);

	public OtherRevRefs(String abOtherRevRefType, byte[] abTypeSpecificInfo) {
		this.oid = abOtherRevRefType;
		this.otherRevRefs = abTypeSpecificInfo;
	}
	
	public void encode(OutputStream os) throws IOException{
		 	BAOSInvertido outputStream;
	        int indice;

	        // Inicializaciones
	        outputStream=(BAOSInvertido)os;
	        indice=outputStream.size();
			
	        // An empty array counts as missing. When that happens, only the OID is wrapped, and
	        // the method goes on instead of returning.
	        if((this.otherRevRefs!=null)&&(this.otherRevRefs.length!=0)) {
	        	
	        	// The type-specific info is already encoded, so it is written as it is.
	        	os.write(otherRevRefs);
	        	
	        	
	        }else{
	            log.writeTrace(10,"otherRevRefs es campo requerido. No encontrado. No codificado.");
	        }
	        
	        // A null or empty OID is logged and skipped, yet the SEQUENCE header is still written.
	        if((this.oid!=null)&&(!this.oid.equals(""))){
	        	//escribirmos el OID de OtherRevRefType
	        	DerCoder.encodeOID(this.oid, os);
	        }
	        else {
	        	log.writeTrace(10,"oid es campo requerido. No encontrado. No codificado.");
	        }
			
			// calculo de la secuencia
			DerCoder.encodeSEQ(outputStream.size() - indice, outputStream);

		   }
	

}

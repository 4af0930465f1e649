package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * 
ContentReference ::= SEQUENCE {
    contentType ContentType,
    signedContentIdentifier OCTET STRING,
    originatorSignatureValue OCTET STRING }
 *
 */
public class ContentReference {
	// Definiciones de campos necesarios
	private String oid; // ContentType is OID...
	private byte[] signedContentIdentifier;
	private byte[] originatorSignatureValue;
	private static Log log = Util.getLog(ContentReference.class);
	
	public ContentReference(String objectIdentifier, byte[] SignedContentIdentifier, byte[] OriginatorSignatureValue) {
		oid=objectIdentifier;
		signedContentIdentifier=SignedContentIdentifier;
		originatorSignatureValue=OriginatorSignatureValue;
	}

	public void encode(OutputStream os)  throws  IOException{
		// Definiciones del metodo
		BAOSInvertido 	outputStream;
		int 				indice;
		
		// Inicializaciones
		outputStream= (BAOSInvertido) os;
		// Every field is written last to first, so the order is reversed compared with the ASN.1
		// definition.
		indice=outputStream.size();
		
		// Comparamos el octeto originatorSignatureValue con null
		if(originatorSignatureValue!=null){
		  // Escribir en el buffer de salida el octeto originatorSignatureValue
		  outputStream.write(originatorSignatureValue);
		  // The OCTET STRING header is written after its value, as the reversed buffer needs.
		  DerCoder.encodeOCT(originatorSignatureValue.length, outputStream);
		}
		else{
			log.writeTrace(10,"originatorSignatureValue es campo requerido. No encontrado. No codificado.");
			// An early return leaves the bytes already written in the stream, without a SEQUENCE
			// header around them.
			return;
		}
		//Verificamos si campo signedContentIdentifier es null
		if(signedContentIdentifier!=null){
			// si es diferente a null lo insertamos en el output Stream
			outputStream.write(signedContentIdentifier);
			DerCoder.encodeOCT(signedContentIdentifier.length, outputStream);
		}
		else{
			log.writeTrace(10, "signedContentIdentifier es campo requerido. No encontrado. No codificado.");
			// The originatorSignatureValue octet string is already in the buffer when this return
			// happens.
			return;
		}
		// Comparamos oid de contentType con null
		if((oid!=null) && (!oid.equals(""))){
			DerCoder.encodeOID(oid, outputStream);
		}
		else{
			log.writeTrace(10,"oid es campo requerido. No encontrado. No codificado.");
			// A missing oid returns after both octet strings were written, so the caller gets
			// headerless content.
			return;
		}
		//actualizacion de la estructura.
		DerCoder.encodeSEQ(outputStream.size()-indice, outputStream);
		
	}
	
	

}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Clase java generada por la aplicación ASN1 compile 
 */
public class ExtendedCertificateInfo {
	private BigInteger version;
	private X509Certificate certificate;
	private Vector attributes; //Elements<Attribute>

	static protected Log log = Util.getLog(ExtendedCertificateInfo.class);

	/**
	 * Méetodo que indica la presencia de Attributes en la estructura ExtendedCertificateInfo.
	 * @return Devuelve true si existen Attributes en la estructura ExtendedCertificateInfo
	 */
	
	public boolean hastAttributes(){
		if((attributes != null) && (attributes.size() > 0)) return true;
		return false;
	}

public ExtendedCertificateInfo(X509Certificate certificate, BigInteger version, Vector attributes){
		//Todos los valores son obligatorios
		if((version == null ) || (certificate == null) || (attributes == null)){
			log.writeTrace(10, "Componentes obligatorios no encontrados.");
		}

		this.version = version;
		this.certificate = certificate;
		this.attributes = attributes;
}
public void setAttributes(Vector attributes){
		// A null Vector is ignored so the existing attributes are kept.
		if(attributes != null) this.attributes = attributes;
}
/**
 * Set the certificate property value.
 * @param certificate New value for the certificate property.
 */
public void setCertificate(X509Certificate certificate) {
	this.certificate = certificate;
}
/**
 * Get the certificate property value.
 * @return Value of the property certificate.
 */
public X509Certificate getCertificate() {
	return certificate;
}
/**
 * Set the version property value.
 * @param version New value for the version property.
 */
public void setVersion(BigInteger version) {
	this.version = version;
}
/**
 * Get the version property value.
 * @return Value of the property version.
 */
public BigInteger getVersion() {
	return version;
}
	/**
	 * Devuelve el valor de un determinado type asociado al Atributo.
	 * Se devolverá el primer valor del primer atributo de tipo type.
	 * @param attributeType Etiqueta (type) del atributo que se desea recuperar.
	 * @return Un AttributeValue con el value del type.
	 */
	
	public AttributeValue getAttributeValue(String attributeType){
		Attribute attribute;
		String type;
		
		if(attributes==null)return null; 
		for(int i=0; i<attributes.size(); i++){
			if((type = (attribute = (Attribute)attributes.elementAt(i)).getType()).equals(attributeType)){
				return (AttributeValue)(attribute.getValues().elementAt(0));
			}
		}
		return null;
	}

	public byte[] getEncoded() throws IOException {
		BAOSInvertido encoded = new BAOSInvertido();
	
		encode(encoded);
		return encoded.toByteArray();
	}

	public void encode(OutputStream os) throws IOException  {
		int len = ((BAOSInvertido)os).size();
	
		// With a null Vector the SET is left out entirely; an empty Vector still produces an empty
		// SET.
		if(attributes != null){
			// Attributes are encoded last first because the buffer is filled back to front, which
			// keeps the Vector order in the output.
			for(int i=(attributes.size()-1);i>=0;i--){
				Attribute attr;
				attr = (Attribute)attributes.elementAt(i);
				attr.encode(os);
			}

			// The SET length is measured from the start, which here still covers only the
			// attributes written just above.
			DerCoder.encodeSET(((BAOSInvertido)os).size()-len, os);
		}

		try{
			os.write(this.certificate.getEncoded());
		}catch(Exception e){
			// Certificate encoding errors are turned into IOException to fit the method signature.
			throw new IOException("CertificateEncogingException: "+e.getMessage());
		}
		// Written last so that it ends up first: version, certificate, attributes.
		DerCoder.encodeInt(this.version,os);
		DerCoder.encodeSEQ(((BAOSInvertido)os).size()-len, os);
	}
}

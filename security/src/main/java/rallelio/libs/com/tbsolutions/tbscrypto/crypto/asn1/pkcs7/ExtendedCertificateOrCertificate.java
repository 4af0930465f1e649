/*
 * Wraps exactly one of three certificate forms for a SignedData certificate list: a plain X.509
 * certificate, an ExtendedCertificate or an AttributeCertificate. getRealCertificate, equals and
 * encode each check the fields in a fixed order. encode writes only the first present form,
 * content first and then its length and tag, the same order the other encoders here use. The
 * stream passed in must be a BAOSInvertido, because its size is read before and after writing.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Clase java generada por la aplicación ASN1 compile
 * Contiene un Certificate, un ExtendedCertificate o un AttributeCertificate.
 */

public class ExtendedCertificateOrCertificate {

	static private Log log = Util.getLog(ExtendedCertificateOrCertificate.class);
	private ExtendedCertificate extendedCertificate;
	private X509Certificate certificate;
	private AttributeCertificate attributeCertificate;

	public ExtendedCertificateOrCertificate(AttributeCertificate attributeCertificate, ExtendedCertificate extendedCertificate, X509Certificate certificate){

		// An all-null holder is only logged, not rejected, so callers must cope with one that has
		// nothing to return or encode.
		if(extendedCertificate == null && certificate == null && attributeCertificate == null){
			log.writeTrace(10, "Al menos un campo no tiene que ser nulo.");
		}

		this.attributeCertificate = attributeCertificate;
		this.extendedCertificate  = extendedCertificate;
		this.certificate          = certificate;
	}

	/**
	 * Get the extendedCertificate property value.
	 * @return Value of the property extendedCertificate.
	 */
	public ExtendedCertificate getExtendedCertificate() {
		return extendedCertificate;
	}

	/**
	 * Set the extendedCertificate property value.
	 * @param extendedCertificate New value for the extendedCertificate property.
	 */
	public void setExtendedCertificate(ExtendedCertificate extendedCertificate) {
		this.extendedCertificate = extendedCertificate;
	}

	/**
	 * @return El AttributeCertificate almacenado.
	 */
	public AttributeCertificate getAttributeCertificate(){
		return this.attributeCertificate;
	}

	/**
	 * Get the certificate property value.
	 * @return Value of the property certificate.
	 */
	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Gives the X.509 certificate whether it is held directly or inside an
	 * ExtendedCertificateInfo; an attribute-certificate-only holder yields null, which the index
	 * lookups in CertificateChoices skip.
	 */
	public X509Certificate getRealCertificate() {
		if(certificate != null) return certificate;
		if(extendedCertificate != null) return extendedCertificate.getExtendedCertificateInfo().getCertificate();
		return null;
	}


	/**
	 * Set the certificate property value.
	 * @param certificate New value for the certificate property.
	 */
	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * Set the AttributeCertificate property value.
	 * @param attributeCertificate New value for the attributeCertificate property.

	 */
	public void setAttributeCertificate(AttributeCertificate attributeCertificate) {
		this.attributeCertificate = attributeCertificate;
	}

	/**
	 * Both objects must have the same set of non-null fields. Then only the first present field,
	 * checked in the order attribute, extended, plain certificate, is compared by its DER bytes.
	 * Two holders with no fields are unequal unless they are the same object, and any encoding
	 * error also returns false.
	 */
	public boolean equals(Object object){
		if(this==object)return true;
		if(!(object instanceof ExtendedCertificateOrCertificate))return false;
		ExtendedCertificateOrCertificate ecCert = (ExtendedCertificateOrCertificate)object;

		try{
			if(	(ecCert.getCertificate() != null && certificate == null) ||
				(ecCert.getCertificate() == null && certificate != null)){
				return false;
			}

			if(	(ecCert.getExtendedCertificate() != null && extendedCertificate == null) ||
				(ecCert.getExtendedCertificate() == null && extendedCertificate != null)){
				return false;
			}

			if(	(ecCert.getAttributeCertificate() != null && attributeCertificate == null) ||
				(ecCert.getAttributeCertificate() == null && attributeCertificate != null)){
				return false;
			}

			if(ecCert.getAttributeCertificate() != null && attributeCertificate != null){
				return Util.equalsBlock(ecCert.getAttributeCertificate().getEncoded(), attributeCertificate.getEncoded());
			}

			if(ecCert.getExtendedCertificate() != null && extendedCertificate != null){
				return Util.equalsBlock(ecCert.getExtendedCertificate().getEncoded(), extendedCertificate.getEncoded());
			}

			if(ecCert.getCertificate() != null && certificate != null){
				return Util.equalsBlock(ecCert.getCertificate().getEncoded(), certificate.getEncoded());
			}
		}catch(Exception ex){
			log.writeTrace(10, "Error codificando o comparando elementos (se devuelve distinto): "+ex.getMessage());
			return false;
		}

		return false;
	}

	public byte[] getEncoded()throws IOException{
		BAOSInvertido encoded = new BAOSInvertido();

		encode(encoded);
		return encoded.toByteArray();
	}

	public void encode(OutputStream os) throws IOException  {
		// Bytes written before this call, so size()-len is exactly what this element adds.
		int len = ((BAOSInvertido)os).size();

		// A plain certificate has priority and is written as its complete DER with no extra
		// wrapping, even if the other fields are also set.
		if( this.certificate != null){
			try{
				os.write(this.certificate.getEncoded()); // X509v3 Certificate
			}catch(Exception e){
				throw new IOException("CertificateEncogingException: "+e.getMessage());
			}
			return;
		}

		if( this.extendedCertificate != null){
			extendedCertificate.encodeImplicit(os); //Extended Certificate
			// The length is taken after the implicit body and before the tag, so it counts only
			// the body. For example, a 300-byte body gives length 300.
			DerCoder.longitud(((BAOSInvertido)os).size()-len,os);
			// This is tag number 0, class 128, constructed, and it replaces the SEQUENCE header
			// that encodeImplicit leaves out.
			DerCoder.etiqueta(0, 128, true, os);
			return;
		}


		if(this.attributeCertificate != null){
			attributeCertificate.encodeImplicit(os);
			DerCoder.longitud(((BAOSInvertido)os).size()-len,os);

			//La etiqueta depende de la versión del AttributeCertificate.

			if(attributeCertificate.getAttributeCertificateInfo().getVersion() == 0){
				os.write(161);
				return;
			}

			if(attributeCertificate.getAttributeCertificateInfo().getVersion() == 1){
				os.write(162);
				return;
			}

			log.writeTrace(10, "Versión tiene que ser 1 o 2.");
		}
	}
}

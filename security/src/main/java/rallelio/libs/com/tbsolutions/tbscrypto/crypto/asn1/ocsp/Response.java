/*
 * Abstract contract for an OCSP response body. Subclasses report their type identifier and produce
 * their encoding. They also look up the SingleResponse for a certificate, either by CertID or by
 * certificate, issuer and service name.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;

public abstract class Response {

	public abstract String toString();

	public abstract String getResponseType();

	public abstract byte[] getEncoded()
      throws IOException;

		public abstract SingleResponse getCertificateResponse(CertID id)
                throws Exception;

		public abstract SingleResponse getCertificateResponse(
                        X509Certificate certificate,
                        X509Certificate issuerCertificate,
                        GeneralName signatureServiceName)
                throws Exception;
		
	public abstract void encode(OutputStream os)  throws IOException ;
}

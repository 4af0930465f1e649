/*
 * Wraps a Vector of certificates and DER-encodes them as a SEQUENCE of their encodings, written
 * into a buffer filled back to front. Elements may be the library's own X509Certificate or
 * java.security.cert.X509Certificate; elements of any other type are skipped.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateEncodingException;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogConstants;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class CertificateValues {

    /**
     * The vector is kept by reference, so later changes to it show up in encode.
     */
    public CertificateValues (Vector certificates){
	this.certificates = certificates;
    }

    public Vector getCertificates(){
	return this.certificates;
    }

    public void encode(OutputStream os) throws IOException{
	log.writeTrace(20,"Entrando en encode");
	// The cast requires a BAOSInvertido, and the starting size is used to measure the SEQUENCE
	// body.
	BAOSInvertido baosi = (BAOSInvertido) os;
	int tamanoOriginal = baosi.size();

	// For a null or empty vector nothing at all is written, not even an empty SEQUENCE.
	if ((this.certificates!= null) && (!this.certificates.isEmpty())){
	    log.writeTrace(30,new StringBuffer().append("Numero de certificados: ")
						    .append(this.certificates.size()).toString());
	    // Iterates from the last element down because each write lands in front of the previous
	    // one; for [A, B], B is written first and A ends up first, keeping vector order.
	    for (int i = this.certificates.size()-1; i >= 0; i--){

		if (this.certificates.elementAt(i) instanceof X509Certificate){
		    X509Certificate tbsCert = (X509Certificate) certificates.elementAt(i);
		    if (tbsCert != null) {
			tbsCert.encode(os);
			log.writeTrace(30, new StringBuffer().append("Certificado tbs: ").append(i).append(" codificado").toString());
		    } else {
			log.writeTrace(30, new StringBuffer().append("Certificado tbs: ")
																.append(i)
																.append(" no codificado por ser nulo").toString());
		    }
		}else if (this.certificates.elementAt(i) instanceof java.security.cert.X509Certificate){
		    java.security.cert.X509Certificate javaCert = (java.security.cert.X509Certificate) certificates.elementAt(i);
		    if (javaCert != null){
			try{
			    byte[] tmpBuff = javaCert.getEncoded();
			    os.write(tmpBuff);
			    log.writeTrace(30, new StringBuffer().append("Certificado java: ").append(i).append(" codificado").toString());
			}catch(CertificateEncodingException cee) {
			    String errorCode = new StringBuffer().append("Error codificando certificado java: ").append(i).append(" ").append(cee.getMessage()).append(LogConstants.LS).append(TBSException.getStackTrace(cee)).toString();
			    log.writeTrace(10, errorCode);
			    // A Java certificate that cannot be encoded aborts the whole encode with an
			    // IOException carrying its message, after the stack trace is logged.
			    throw new IOException(cee.getMessage());
			}

		    }else {
			log.writeTrace(30, new StringBuffer().append("Certificado java: ")
																.append(i)
																.append(" no codificado por ser nulo").toString());
		    }
		}
	    }
	    // The header's length counts only the certificate bytes added since encode started.
	    int tamanoCertificadosValues = baosi.size() - tamanoOriginal;
	    DerCoder.encodeSEQ(tamanoCertificadosValues, os);
	}

	log.writeTrace(20,"Saliendo de encode");
    }



    private Vector certificates;
    private static Log log = Util.getLog(CertificateValues.class);
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Petición OCSP para un certificado:
 * <pre>
 * Request ::= SEQUENCE {
 *    reqCert                     CertID,
 *    singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class Request {

    private CertID reqCert;
    private Extensions extensions;

    /** extensions puede ser nulo o vacío: entonces no se codifica. */
    public Request(CertID reqCert, Extensions extensions) {
        this.reqCert = reqCert;
        this.extensions = extensions;
    }

    public String toString() {
        StringBuffer a = new StringBuffer().append(reqCert);
        if ((extensions != null) && extensions.hasExtensions())
            a.append("\nExtensions: ").append(extensions.countExtensions());
        return a.toString();
    }

    /** Codifica en DER sobre un BAOSInvertido, del último campo al primero. */
    public void encode(OutputStream os) throws IOException {
        BAOSInvertido baosi = (BAOSInvertido) os;
        // Start size. The extensions length and the final SEQUENCE length are both measured from
        // here.
        int len = baosi.size();
        // Written first because the stream fills backwards; reqCert then lands in front of them.
        if ((extensions != null) && extensions.hasExtensions()) {
            extensions.encode(os);
            DerCoder.longitud(baosi.size() - len, os);
            DerCoder.etiqueta(0, 0x80, true, os);
        }
        // A null reqCert throws NullPointerException here.
        reqCert.encode(os);
        DerCoder.encodeSEQ(baosi.size() - len, os);
    }
}

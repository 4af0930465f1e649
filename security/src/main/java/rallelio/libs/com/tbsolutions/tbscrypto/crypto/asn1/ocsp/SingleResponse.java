/*
 * Holds the status of one certificate in an OCSP response and encodes it in DER. The constructor
 * sets the three mandatory fields, while nextUpdate and extensions are optional and come through
 * setters. isResponseFor matches the entry either against a CertID or against a certificate and
 * its issuer. encode requires a BAOSInvertido and writes the fields from last to first, each
 * followed by its length and tag.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Date;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Respuesta OCSP para un certificado (RFC 2560):
 * <pre>
 * SingleResponse ::= SEQUENCE {
 *    certID              CertID,
 *    certStatus          CertStatus,
 *    thisUpdate          GeneralizedTime,
 *    nextUpdate      [0] EXPLICIT GeneralizedTime OPTIONAL,
 *    singleExtensions [1] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class SingleResponse {

    private CertID certID;
    private CertStatus certStatus;
    private Date thisUpdate;
    /**
     * Null means nextUpdate is left out of both the encoding and toString.
     */
    private Date nextUpdate;
    /**
     * If this is null or has no entries, the singleExtensions field is omitted.
     */
    private Extensions extensions;

    public SingleResponse(CertID certID, CertStatus certStatus, Date thisUpdate) {
        this.certID = certID;
        this.certStatus = certStatus;
        this.thisUpdate = thisUpdate;
    }

    public void setNextUpdate(Date nextUpdate) {
        this.nextUpdate = nextUpdate;
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    public Date getThisUpdate() {
        return thisUpdate;
    }

    public Date getNextUpdate() {
        return nextUpdate;
    }

    /** Indica si esta respuesta es la del certificado identificado por certificateID. */
    public boolean isResponseFor(CertID certificateID) {
        // The match depends wholly on CertID.equals.
        return certID.equals(certificateID);
    }

    /**
     * Indica si esta respuesta es la del certificado indicado: calcula su CertID con el mismo
     * algoritmo de hash que el de la respuesta y los compara.
     */
    public boolean isResponseFor(X509Certificate certificate, X509Certificate issuerCertificate,
                                 GeneralName signatureServiceName) throws NoSuchAlgorithmException {
        // Builds the CertID with a clone of this response's hash algorithm, so both CertIDs are
        // computed the same way and can be compared; the issuer certificate is passed before the
        // subject certificate.
        CertID target = new CertID((AlgorithmID) certID.getHashAlgorithm().clone(), issuerCertificate, certificate);
        return certID.equals(target);
    }

    public String toString(boolean debug) {
        StringBuffer a = new StringBuffer();
        a.append(new StringBuffer().append(certID).append("\n").toString());
        a.append(new StringBuffer().append(certStatus).append("\n").toString());
        a.append(new StringBuffer().append("thisUpdate: ").append(thisUpdate).append("\n").toString());
        if (nextUpdate != null)
            a.append(new StringBuffer().append("nextUpdate: ").append(nextUpdate).append("\n").toString());
        if ((extensions != null) && extensions.hasExtensions()) {
            // With debug set, the full text of the extensions is appended; otherwise only their
            // count.
            if (debug)
                a.append(extensions);
            else
                a.append(new StringBuffer().append("Extensions: ").append(extensions.countExtensions()).append("\n").toString());
        }
        return a.toString();
    }

    public String toString() {
        return toString(false);
    }

    /** Codifica en DER sobre un BAOSInvertido: se escriben los campos del último al primero. */
    public void encode(OutputStream os) throws IOException {
        BAOSInvertido baosi = (BAOSInvertido) os;
        // len marks where this SingleResponse starts, so the final SEQUENCE header covers every
        // byte written after it.
        int len = baosi.size();

        if ((extensions != null) && extensions.hasExtensions()) {
            extensions.encode(os);
            // The extensions are written first, so size minus len is their length alone, and the
            // explicit [1] tag wraps it.
            DerCoder.longitud(baosi.size() - len, os);
            DerCoder.etiqueta(1, 0x80, true, os);
        }
        if (nextUpdate != null) {
            // A fresh mark is needed because extensions may already have been written since len;
            // the [0] length must cover only the time.
            int len2 = baosi.size();
            DerCoder.encodeGeneralizedTime(nextUpdate, os);
            DerCoder.longitud(baosi.size() - len2, os);
            DerCoder.etiqueta(0, 0x80, true, os);
        }
        // thisUpdate, certStatus and certID are written in reverse of their order in the
        // structure, and this method gives them no tags of their own.
        DerCoder.encodeGeneralizedTime(thisUpdate, os);
        certStatus.encode(os);
        certID.encode(os);
        DerCoder.encodeSEQ(baosi.size() - len, os);
    }
}

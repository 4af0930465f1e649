/*
 * Builds the ESS signing-certificate attribute value and encodes it into a BAOSInvertido. The
 * second constructor hashes each certificate's encoding with SHA-1 from the given providers and
 * makes one ESSCertID from each hash. encode writes the optional policies, then the certs
 * SEQUENCE, then the outer SEQUENCE, in reverse because each write is prepended.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Atributo ESS signing-certificate (1.2.840.113549.1.9.16.2.12):
 * SigningCertificate ::= SEQUENCE {
 *      certs SEQUENCE OF ESSCertID,
 *      policies SEQUENCE OF PolicyInformation OPTIONAL }
 */
public class SigningCertificate {

    private Vector certs;
    private Vector policies;

    /** @param certs Vector de ESSCertID */
    public SigningCertificate(Vector certs) {
        this.certs = certs;
    }

    /** Un ESSCertID por certificado, con el SHA-1 de su codificación. */
    public SigningCertificate(X509Certificate[] certificates, ProviderInfoSet providers) throws Exception {
        // One MessageDigest is reused for every certificate; digest() resets it after each call,
        // so the hashes do not mix. An empty array yields an empty certs vector.
        MessageDigest md = AlgorithmID.sha1.getMessageDigestInstance(providers);
        certs = new Vector();
        for (int i = 0; i < certificates.length; i++) {
            certs.addElement(new ESSCertID(md.digest(certificates[i].getEncoded())));
        }
    }

    /** @param policies Vector de PolicyInformation */
    public void setPolicies(Vector policies) {
        this.policies = policies;
    }

    public void encode(OutputStream os) throws IOException {
        int inicio = ((BAOSInvertido) os).size();
        // Policies are left out when null or empty. Each PolicyInformation adds its own SEQUENCE
        // unless setExplicit(false) was called on it.
        if (policies != null && policies.size() > 0) {
            for (int i = policies.size() - 1; i >= 0; i--) {
                ((PolicyInformation) policies.elementAt(i)).encode(os);
            }
            DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicio, os);
        }
        // A separate start mark is needed because the policies may already be in the stream. This
        // length covers only the ESSCertID entries.
        int inicioCerts = ((BAOSInvertido) os).size();
        for (int i = certs.size() - 1; i >= 0; i--) {
            ((ESSCertID) certs.elementAt(i)).encode(os);
        }
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicioCerts, os);
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicio, os);
    }
}

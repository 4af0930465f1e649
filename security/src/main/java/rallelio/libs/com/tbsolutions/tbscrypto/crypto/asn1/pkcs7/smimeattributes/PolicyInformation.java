/*
 * Encodes a PolicyInformation into a BAOSInvertido, building it back to front: qualifiers first,
 * then the policy OID, then optionally the outer SEQUENCE header. The cast in encode requires the
 * stream to be a BAOSInvertido.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * PolicyInformation ::= SEQUENCE {
 *      policyIdentifier CertPolicyId,
 *      policyQualifiers SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo OPTIONAL }
 * Por defecto se codifica con su SEQUENCE; con setExplicit(false) solo el contenido.
 */
public class PolicyInformation {

    private String policyIdentifier;
    private Vector policyQualifiers;
    private boolean explicit = true;

    public PolicyInformation(String policyIdentifier) {
        this.policyIdentifier = policyIdentifier;
    }

    public String getPolicyIdentifier() {
        return policyIdentifier;
    }

    /** Vector de PolicyQualifierInfo, o null si no hay calificadores. */
    public Vector getPolicyQualifiers() {
        return policyQualifiers;
    }

    public void setPolicyQualifiers(Vector policyQualifiers) {
        this.policyQualifiers = policyQualifiers;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public void encode(OutputStream os) throws IOException {
        int inicio = ((BAOSInvertido) os).size();
        // A null or empty qualifier vector omits the field entirely, so no empty SEQUENCE OF is
        // produced.
        if (policyQualifiers != null && policyQualifiers.size() > 0) {
            // Iterates from the last element because each encode is prepended. With qualifiers [A,
            // B], B is written first and then A, so the output reads A B.
            for (int i = policyQualifiers.size() - 1; i >= 0; i--) {
                ((PolicyQualifierInfo) policyQualifiers.elementAt(i)).encode(os);
            }
            // Nothing else has been written since inicio, so this length covers just the
            // qualifiers.
            DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicio, os);
        }
        DerCoder.encodeOID(policyIdentifier, os);
        if (explicit) {
            // Measured from the same inicio, this length now also includes the qualifier SEQUENCE
            // and the OID.
            DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicio, os);
        }
    }
}

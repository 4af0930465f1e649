/*
 * Keeps the SignerInfo objects of a SignedData in insertion order in a Vector. It finds one by
 * position, by equality, by IssuerAndSerialNumber or by key identifier bytes, and each lookup
 * returns the first match or null.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;

/**
 * Lista de SignerInfo del campo signerInfos de SignedData.
 */
public class SignerInfos {

    private Vector signerInfos = new Vector();

    public SignerInfos() {
        super();
    }

    /**
     * Returns the live Vector, not a copy, so changes made through it alter this list.
     */
    public Vector getSignerInfos() {
        return signerInfos;
    }

    /**
     * Replaces the backing Vector with the caller's own, so later changes on either side are
     * shared.
     */
    public void setSignerInfos(Vector signerInfos) {
        this.signerInfos = signerInfos;
    }

    public Enumeration listSignerInfos() {
        return signerInfos.elements();
    }

    public boolean hasSignerInfos() {
        return !signerInfos.isEmpty();
    }

    public int countSignerInfos() {
        return signerInfos.size();
    }

    public void addSignerInfo(SignerInfo si) {
        signerInfos.addElement(si);
    }

    /** Compara con SignerInfo.equals (emisor y número de serie). */
    public boolean isPresent(SignerInfo si) {
        return signerInfos.contains(si);
    }

    /** Un índice fuera de rango devuelve null. */
    public SignerInfo getSignerInfo(int i) {
        if (i >= 0 && i < signerInfos.size()) {
            return (SignerInfo) signerInfos.elementAt(i);
        }
        return null;
    }

    public SignerInfo getSignerInfo(IssuerAndSerialNumber isn) {
        for (int i = 0; i < signerInfos.size(); i++) {
            SignerInfo si = (SignerInfo) signerInfos.elementAt(i);
            // Skips signers that have no IssuerAndSerialNumber, such as those named only by key
            // identifier. The first match in insertion order wins.
            if (si.getIssuerAndSerialNumber() != null && si.getIssuerAndSerialNumber().equals(isn)) {
                return si;
            }
        }
        return null;
    }

    /** Firmante identificado por subjectKeyIdentifier. */
    public SignerInfo getSignerInfo(byte[] skid) {
        for (int i = 0; i < signerInfos.size(); i++) {
            SignerInfo si = (SignerInfo) signerInfos.elementAt(i);
            // Signers without a key identifier are skipped. A null skid never matches, since
            // Arrays.equals of a non-null array and null is false.
            if (si.getKeyIdentifier() != null && Arrays.equals(si.getKeyIdentifier(), skid)) {
                return si;
            }
        }
        return null;
    }
}

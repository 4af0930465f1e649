/*
 * Keeps a list of X509CRL objects and finds them by issuer in two ways. The certificate lookup
 * compares X500 principals directly. The Name-based methods rebuild a Name from each CRL's issuer
 * DN text and compare it with equals. The list can become null through the setter. Each lookup
 * guards against that, and addRevocationInfoChoice recreates the list when needed.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Contiene las CRLs (X509CRL) del campo crls de SignedData y del OriginatorInfo de
 * EnvelopedData.
 */
public class RevocationInfoChoices {

    /**
     * Every read casts elements to X509CRL, so any other object placed here through the setter
     * makes the lookups throw ClassCastException.
     */
    private Vector revocationInfoChoices = new Vector();
    static private Log log = Util.getLog(RevocationInfoChoices.class);

    public RevocationInfoChoices() {
        super();
    }

    public Vector getRevocationInfoChoices() {
        return revocationInfoChoices;
    }

    public void setRevocationInfoChoices(Vector revocationInfoChoices) {
        this.revocationInfoChoices = revocationInfoChoices;
    }

    public Enumeration listRevocationInfoChoices() {
        // A null list yields an empty enumeration rather than null.
        return revocationInfoChoices == null ? new Vector().elements() : revocationInfoChoices.elements();
    }

    /** El parser puede dejar la lista a null cuando el mensaje no trae CRLs. */
    public boolean hasRevocationInfoChoices() {
        return revocationInfoChoices != null && !revocationInfoChoices.isEmpty();
    }

    public void addRevocationInfoChoice(X509CRL crl) {
        if (revocationInfoChoices == null) {
            revocationInfoChoices = new Vector();
        }
        revocationInfoChoices.addElement(crl);
    }

    /** CRL emitida por el emisor del certificado. */
    public X509CRL getX509CRL(X509Certificate cert) {
        // The first CRL whose issuer matches is returned. With several CRLs from one issuer, later
        // ones are never reached.
        for (int i = 0; hasRevocationInfoChoices() && i < revocationInfoChoices.size(); i++) {
            X509CRL crl = (X509CRL) revocationInfoChoices.elementAt(i);
            if (crl.getIssuerX500Principal().equals(cert.getIssuerX500Principal())) {
                return crl;
            }
        }
        return null;
    }

    public X509CRL getX509CRL(Name issuer) {
        int i;
        if ((i = indexOfIssuer(issuer)) != -1) {
            return (X509CRL) revocationInfoChoices.elementAt(i);
        }
        return null;
    }

    public boolean isPresent(Name issuer) {
        return indexOfIssuer(issuer) != -1;
    }

    public boolean removeX509CRL(Name issuer) {
        int i;
        if ((i = indexOfIssuer(issuer)) != -1) {
            // Only the first match is removed; other CRLs from the same issuer stay in the list.
            revocationInfoChoices.removeElementAt(i);
            return true;
        }
        log.writeTrace(10, "Imposible borrar CRL");
        return false;
    }

    private int indexOfIssuer(Name issuer) {
        for (int i = 0; hasRevocationInfoChoices() && i < revocationInfoChoices.size(); i++) {
            X509CRL crl = (X509CRL) revocationInfoChoices.elementAt(i);
            try {
                // A CRL whose issuer DN cannot be turned into a Name is logged and skipped, and
                // the search goes on with the next one.
                if (issuer.equals(new Name(crl.getIssuerDN().getName()))) {
                    return i;
                }
            } catch (Exception e) {
                log.writeTrace(10, "Error construyendo el Name del emisor de la CRL: " + e.getMessage());
            }
        }
        return -1;
    }
}

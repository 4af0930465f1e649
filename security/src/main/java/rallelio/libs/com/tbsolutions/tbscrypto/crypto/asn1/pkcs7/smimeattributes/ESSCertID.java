/*
 * Encodes one ESSCertID into a BAOSInvertido, which prepends each write. The fields are therefore
 * emitted last to first, and the SEQUENCE header comes after its content. The stream passed to
 * encode must be a BAOSInvertido, or the cast throws ClassCastException.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.IssuerSerial;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * ESSCertID ::= SEQUENCE {
 *      certHash Hash,   -- SHA-1 del certificado
 *      issuerSerial IssuerSerial OPTIONAL }
 */
public class ESSCertID {

    private byte[] certHash;
    private IssuerSerial issuerSerial;
    private boolean explicit = true;

    public ESSCertID(byte[] certHash) {
        this.certHash = certHash;
    }

    public void setIssuerSerial(IssuerSerial issuerSerial) {
        this.issuerSerial = issuerSerial;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public void encode(OutputStream os) throws IOException {
        int inicio = ((BAOSInvertido) os).size();
        if (issuerSerial != null) {
            issuerSerial.encode(os);
        }
        // Written after issuerSerial so that, once prepended, the hash comes first. encodeOCT then
        // puts its OCTET STRING header in front of it.
        os.write(certHash);
        DerCoder.encodeOCT(certHash.length, os);
        // With explicit false only the fields are written, with no SEQUENCE header.
        if (explicit) {
            DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicio, os);
        }
    }
}

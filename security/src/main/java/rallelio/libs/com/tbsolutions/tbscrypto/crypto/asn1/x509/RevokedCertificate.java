/*
 * Holds one revoked-certificate entry of a CRL: the serial number and revocation date given at
 * construction, plus optional entry extensions set afterwards, all exposed through the
 * X509CRLEntry API. Extension queries go to the Extensions object. getEncoded() rebuilds the
 * entry's DER by calling encode() on a fresh BAOSInvertido, the same encode() that X509CRL calls
 * for each entry while writing its list.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;

/**
 * Entrada de una CRL (revokedCertificates): número de serie, fecha de revocación y
 * extensiones de entrada opcionales. La rellena el Compiler al analizar una CRL.
 */
public class RevokedCertificate extends X509CRLEntry {

    private BigInteger userCertificate;
    private Date revocationDate;
    private Extensions extensions;

    public RevokedCertificate(BigInteger userCertificate, Date revocationDate) {
        this.userCertificate = userCertificate;
        this.revocationDate = revocationDate;
    }

    /**
     * Establece las extensiones de la entrada (crlEntryExtensions)
     * @param extensions extensiones de la entrada
     */
    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    public BigInteger getSerialNumber() {
        return userCertificate;
    }

    public Date getRevocationDate() {
        return revocationDate;
    }

    public boolean hasExtensions() {
        // False both when no Extensions were set and when the one set holds no entries, so
        // encode() then writes no extensions field.
        return extensions != null && extensions.hasExtensions();
    }

    /**
     * Codifica la entrada en DER (escritura invertida, del final al principio)
     * @param os Stream de salida, un BAOSInvertido
     */
    public void encode(OutputStream os) throws IOException {
        // The stream must be a BAOSInvertido or the cast fails; its size before writing is kept so
        // the SEQUENCE length counts only the bytes this entry adds.
        int length = ((BAOSInvertido) os).size();

        // Pieces go in reverse of their order in the entry: extensions, then revocationDate, then
        // the serial INTEGER, with the SEQUENCE header last so that it ends up in front.
        if (hasExtensions()) {
            extensions.encode(os);
        }
        DerCoder.encodeTime(revocationDate, os);
        DerCoder.encodeInt(userCertificate, os);
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - length, os);
    }

    public byte[] getEncoded() throws CRLException {
        try {
            BAOSInvertido baos = new BAOSInvertido();
            encode(baos);
            return baos.toByteArray();
        } catch (IOException e) {
            // Wraps the I/O failure as the CRLException that the X509CRLEntry contract declares.
            throw new CRLException(e.toString());
        }
    }

    public byte[] getExtensionValue(String oid) {
        return extensions == null ? null : extensions.getExtensionValue(oid);
    }

    public Set getCriticalExtensionOIDs() {
        return extensions == null ? null : extensions.getExtensionOIDs(true);
    }

    public Set getNonCriticalExtensionOIDs() {
        return extensions == null ? null : extensions.getExtensionOIDs(false);
    }

    public boolean hasUnsupportedCriticalExtension() {
        return extensions != null && extensions.hasUnsupportedCriticalExtension();
    }

    public String toString() {
        return "  SerialNumber: " + userCertificate + Util.lineSep
             + "  Fecha de revocaci\u00f3n: " + revocationDate + Util.lineSep
             + (extensions != null ? extensions.toString() : "");
    }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10;

/**
 * Extensión pedida en el atributo extensionRequest de PKCS#10: OID, criticidad y valor
 * (contenido del OCTET STRING).
 */
public class ExtensionRequest {

    private String oid;
    private boolean critical;
    /**
     * The setter stores and the getter returns the same array reference, so a change made by
     * either side is shared.
     */
    private byte[] octetstring;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public boolean isCritical() {
        return critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public byte[] getOctetstring() {
        return octetstring;
    }

    public void setOctetstring(byte[] octetstring) {
        this.octetstring = octetstring;
    }
}

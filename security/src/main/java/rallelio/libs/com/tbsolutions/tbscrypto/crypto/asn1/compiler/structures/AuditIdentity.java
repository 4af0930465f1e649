/*
 * The AuditIdentity extension, whose extnValue holds the audit bytes as an OCTET STRING.
 * encodeValue writes the bytes and then their header, the back-to-front order that V3Extension's
 * encoding uses.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;

/**
 * Extensión AuditIdentity de los certificados de atributo: OCTET STRING.
 */
public class AuditIdentity extends V3Extension
{
    public static final String oid = "1.3.6.1.5.5.7.1.4";

    private final byte[] audit;

    public AuditIdentity(boolean critical, byte[] audit)
    {
        super(oid, critical);
        this.audit = audit;
    }

    protected void encodeValue(OutputStream os) throws IOException
    {
        os.write(audit);
        DerCoder.encodeOCT(audit.length, os);
    }
}

/*
 * The OCSP nonce extension. encodeValue writes the raw bytes as the contents of extnValue, and
 * V3Extension then wraps them in the OCTET STRING. The one-argument constructor makes the
 * extension non-critical.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Extensión Nonce de OCSP (id-pkix-ocsp-nonce); el valor son los octetos de extnValue.
 */
public class Nonce extends V3Extension
{
    public static final String oid = "1.3.6.1.5.5.7.48.1.2";

    private final byte[] value;

    public Nonce(boolean critical, byte[] value)
    {
        super(oid, critical);
        this.value = value;
    }

    public Nonce(byte[] value)
    {
        this(false, value);
    }

    public byte[] getValue()
    {
        return value;
    }

    protected void encodeValue(OutputStream os) throws IOException
    {
        os.write(value);
    }
}

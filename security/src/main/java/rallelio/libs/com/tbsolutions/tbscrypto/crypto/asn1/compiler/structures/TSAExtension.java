/*
 * A non-critical extension whose extnValue contents are the ASCII bytes of the given text, written
 * raw with no string tag of their own.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;

/**
 * Extensión de la TSA cuyo valor es un texto ASCII.
 */
public class TSAExtension extends V3Extension
{
    private final String value;

    public TSAExtension(String oid, String value)
    {
        super(oid, false);
        this.value = value;
    }

    protected void encodeValue(OutputStream os) throws IOException
    {
        os.write(Util.toASCIIBytes(value));
    }
}

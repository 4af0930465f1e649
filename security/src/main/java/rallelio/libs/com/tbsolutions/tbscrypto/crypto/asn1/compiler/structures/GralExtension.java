package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Extensión cuyo valor se guarda codificado, sin interpretar.
 */
public class GralExtension extends V3Extension
{
    private final byte[] value;
    /** value es el contenido de extnValue (true) o ya el OCTET STRING completo (false). */
    private final boolean encapsular;

    public GralExtension(String oid, boolean critical, byte[] value)
    {
        this(oid, critical, value, true);
    }

    public GralExtension(String oid, boolean critical, byte[] value, boolean encapsular)
    {
        super(oid, critical);
        this.value = value;
        this.encapsular = encapsular;
    }

    /**
     * value goes into extnValue as given, with no check.
     */
    protected void encodeValue(OutputStream os) throws IOException
    {
        os.write(value);
    }

    protected void encodeExtnValue(OutputStream os) throws IOException
    {
        // With encapsular false, value must already include the OCTET STRING header, since none is
        // added.
        if (encapsular)
            super.encodeExtnValue(os);
        else
            os.write(value);
    }
}

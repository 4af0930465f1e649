package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

/**
 * x400Address de GeneralName, guardado como su codificación DER.
 */
public class ORAddress
{
    private final byte[] encoded;

    /**
     * The array is kept as passed, not copied.
     */
    public ORAddress(byte[] encoded)
    {
        this.encoded = encoded;
    }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

/**
 * Extensión KeyUsage: octetos del BIT STRING.
 */
public class KeyUsages
{
    /**
     * Only the octets are kept. There is no field for the count of unused bits.
     */
    public byte[] usages;
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

/**
 * Un subidentificador de OID y el número de octetos que ocupa codificado.
 */
public class SubID
{
    public long SID;
    /**
     * The octets SID takes in base-128 encoding. For example, SID 200 needs 2 octets, while 127
     * needs 1.
     */
    public int longitud;
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

/**
 * Parámetros de un AlgorithmIdentifier tal como los lee el compilador.
 */
public class Parameters
{
    /** Los parámetros son un NULL de ASN.1. */
    public boolean esNulo;
    /** Codificación DER de los parámetros, tal como aparecen. */
    public byte[] derCodedValue;
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

/**
 * Extensión PolicyMappings: la posición i de ambos arrays forma un par.
 */
public class PolicyMappings
{
    /**
     * Both arrays must have the same length for the pairs to line up. Nothing here enforces this.
     */
    public String[] oidsIssuer;
    public String[] oidsSubject;
}

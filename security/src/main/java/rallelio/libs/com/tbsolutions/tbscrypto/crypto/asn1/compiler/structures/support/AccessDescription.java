package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;

/**
 * AccessDescription de AuthorityInfoAccess: método de acceso (OID) y ubicación.
 */
public class AccessDescription
{
    /**
     * Both fields are public and no constructor sets them, so either may be null.
     */
    public String accessMethod;
    public GeneralName accessLocation;
}

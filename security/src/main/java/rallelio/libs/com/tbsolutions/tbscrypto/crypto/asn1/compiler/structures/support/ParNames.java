package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;

/**
 * Emisor y sujeto de un TBSCertificate.
 */
public class ParNames
{
    /**
     * Plain public references. Nothing here ties the issuer to the subject or rejects null.
     */
    public Name issuer;
    public Name subject;
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;

/**
 * DistributionPoint de CRLDistributionPoints.
 */
public class DistributionPoint
{
    /** GeneralName del punto de distribución cuando se da por fullName. */
    public Vector fullName;
    /**
     * Tells which of fullName and nameRelativeToCRLIssuer carries the point name. Only one of the
     * two is meant to be read.
     */
    public boolean isPointNameByfullName;
    public Name nameRelativeToCRLIssuer;
    /** Octetos del BIT STRING ReasonFlags. */
    public byte[] flags;
    /** GeneralName del emisor de la CRL. */
    public Vector cRLIssuer;
}

/*
 * Holds the decoded fields of a CRL IssuingDistributionPoint extension; the boolean fields read
 * false until they are set.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;

/**
 * Extensión IssuingDistributionPoint de una CRL.
 */
public class IssuingDistributionPoint
{
    public Vector fullName;
    /**
     * Tells whether the point name is given by fullName rather than by nameRelativeToCRLIssuer.
     */
    public boolean isPointNameByfullName;
    public Name nameRelativeToCRLIssuer;
    public boolean onlyContainsUseCerts;
    public boolean onlyContainsCACerts;
    /** Octetos del BIT STRING onlySomeReasons. */
    public byte[] flags;
    public boolean indirectCRL;
    public boolean onlyContainsAttributeCerts;
}

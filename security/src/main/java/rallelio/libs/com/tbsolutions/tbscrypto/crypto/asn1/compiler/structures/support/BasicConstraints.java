/*
 * Holds the CA flag and path length limit of BasicConstraints.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

/**
 * Extensión BasicConstraints.
 */
public class BasicConstraints
{
    public boolean cA;
    public int pathLenConstraint;
}

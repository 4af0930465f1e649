/*
 * Holds an OBJECT IDENTIFIER as its dotted string, created by DerInputStream.getOID. Equality and
 * hashCode both use that string, so equal OIDs work as map keys.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.security.X509;

/**
 * OBJECT IDENTIFIER de ASN.1, guardado en su forma con puntos.
 */
public class ObjectIdentifier
{
    private final String oid;

    ObjectIdentifier(String oid)
    {
        this.oid = oid;
    }

    public boolean isEqual(ObjectIdentifier otro)
    {
        return otro != null && oid.equals(otro.oid);
    }

    public boolean equals(Object obj)
    {
        return obj instanceof ObjectIdentifier && isEqual((ObjectIdentifier) obj);
    }

    public int hashCode()
    {
        return oid.hashCode();
    }

    public String toString()
    {
        return oid;
    }
}

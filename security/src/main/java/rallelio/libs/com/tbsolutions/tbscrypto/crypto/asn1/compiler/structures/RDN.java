/*
 * Collects ATVA entries in insertion order; the class only lets entries be added, with no getter
 * or encoder.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.util.Vector;

/**
 * RelativeDistinguishedName: conjunto de AttributeTypeAndValue.
 */
public class RDN
{
    private final Vector atvas = new Vector();

    public void addATVA(ATVA atva)
    {
        atvas.addElement(atva);
    }
}

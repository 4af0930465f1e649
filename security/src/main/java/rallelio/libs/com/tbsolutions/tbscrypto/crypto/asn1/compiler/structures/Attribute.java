/*
 * Builds the DER Attribute in a BAOSInvertido, which encode casts the stream to, so any other
 * OutputStream fails with ClassCastException. The stream is filled back to front: each part is
 * written before the header that goes in front of it, and the growth of size() gives that header's
 * length. The values sit in a Vector of AttributeValue, added one at a time or replaced whole, and
 * encode walks it last to first so they come out in insertion order.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Attribute ::= SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF AttributeValue }.
 * En modo FNMT los valores van tras el OID sin el SET que los envuelve.
 */
public class Attribute
{
    private final String type;
    private Vector values = new Vector();
    private boolean compilacionParaFNMT;

    public Attribute(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    public Vector getValues()
    {
        return values;
    }

    public void setValues(Vector values)
    {
        this.values = values;
    }

    public void addValue(AttributeValue value)
    {
        values.addElement(value);
    }

    public void setCompilacionParaFNMT(boolean compilacionParaFNMT)
    {
        this.compilacionParaFNMT = compilacionParaFNMT;
    }

    public void encode(OutputStream os) throws IOException
    {
        // Both lengths are measured from ini, so the SET covers only the values while the SEQUENCE
        // also spans the SET header and the OID written in between.
        int ini = ((BAOSInvertido) os).size();
        for (int i = values.size() - 1; i >= 0; i--)
            ((AttributeValue) values.elementAt(i)).encode(os);
        if (!compilacionParaFNMT)
            DerCoder.encodeSET(((BAOSInvertido) os).size() - ini, os);
        DerCoder.encodeOID(type, os);
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - ini, os);
    }
}

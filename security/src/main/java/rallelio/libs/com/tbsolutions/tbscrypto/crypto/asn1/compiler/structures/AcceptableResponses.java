/*
 * Encodes the OCSP AcceptableResponses extension value as a non-critical SEQUENCE of OIDs, one per
 * entry of types, in the array's order.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Extensión AcceptableResponses de OCSP: SEQUENCE OF OBJECT IDENTIFIER.
 */
public class AcceptableResponses extends V3Extension
{
    public static final String oid = "1.3.6.1.5.5.7.48.1.4";

    private final String[] types;

    public AcceptableResponses(String[] types)
    {
        super(oid, false);
        this.types = types;
    }

    public String[] getAcceptableResponseTypes()
    {
        return types;
    }

    protected void encodeValue(OutputStream os) throws IOException
    {
        // The stream must be a BAOSInvertido. The OIDs are written last to first, and the SEQUENCE
        // header is prepended with the length of everything written since ini. An empty array
        // gives 30 00.
        int ini = ((BAOSInvertido) os).size();
        for (int i = types.length - 1; i >= 0; i--)
            DerCoder.encodeOID(types[i], os);
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - ini, os);
    }
}

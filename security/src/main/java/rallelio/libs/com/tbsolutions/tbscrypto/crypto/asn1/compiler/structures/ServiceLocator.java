/*
 * Encodes the ServiceLocator value: the issuer Name, optionally followed by the locator as a
 * SEQUENCE of AccessDescription. Because the stream is filled back to front, encodeValue writes
 * the locator first and the issuer after it, then the outer SEQUENCE measured from ini.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AccessDescription;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Extensión ServiceLocator de OCSP: SEQUENCE { issuer Name, locator AuthorityInfoAccessSyntax OPTIONAL }.
 */
public class ServiceLocator extends V3Extension
{
    public static final String oid = "1.3.6.1.5.5.7.48.1.7";

    private final Name issuer;
    private AccessDescription[] locator;

    public ServiceLocator(Name issuer)
    {
        super(oid, false);
        this.issuer = issuer;
    }

    public void setLocator(AccessDescription[] locator)
    {
        this.locator = locator;
    }

    protected void encodeValue(OutputStream os) throws IOException
    {
        int ini = ((BAOSInvertido) os).size();
        if (locator != null)
        {
            int iniLoc = ((BAOSInvertido) os).size();
            // Each AccessDescription is built in place: the location, then the method OID, then
            // its own SEQUENCE header sized from iniAd. Going last to first keeps the array order
            // in the output.
            for (int i = locator.length - 1; i >= 0; i--)
            {
                int iniAd = ((BAOSInvertido) os).size();
                locator[i].accessLocation.encode(os);
                DerCoder.encodeOID(locator[i].accessMethod, os);
                DerCoder.encodeSEQ(((BAOSInvertido) os).size() - iniAd, os);
            }
            // An empty array still yields an empty SEQUENCE, while a null locator leaves the field
            // out.
            DerCoder.encodeSEQ(((BAOSInvertido) os).size() - iniLoc, os);
        }
        issuer.encode(os);
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - ini, os);
    }
}

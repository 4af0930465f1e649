/*
 * Encodes the AuthorityKeyIdentifier extension value, always non-critical. Each constructor sets
 * one of the three optional fields, and the setters can add the issuer or the serial later; a
 * field left null is omitted. Because the stream is filled back to front, encodeValue writes the
 * fields in reverse, [2], then [1], then [0], and wraps them in one SEQUENCE whose length is
 * measured from ini.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Extensión AuthorityKeyIdentifier: SEQUENCE { keyIdentifier [0], authorityCertIssuer [1]
 * GeneralNames, authorityCertSerialNumber [2] }, con etiquetas implícitas.
 */
public class AuthorityKeyIdentifier extends V3Extension
{
    public static final String oid = "2.5.29.35";

    private byte[] keyIdentifier;
    private Vector authorityCertIssuer;
    private BigInteger authorityCertSerialNumber;

    public AuthorityKeyIdentifier(byte[] keyIdentifier)
    {
        super(oid, false);
        this.keyIdentifier = keyIdentifier;
    }

    public AuthorityKeyIdentifier(Vector<GeneralName> authorityCertIssuer)
    {
        super(oid, false);
        this.authorityCertIssuer = authorityCertIssuer;
    }

    public AuthorityKeyIdentifier(BigInteger authorityCertSerialNumber)
    {
        super(oid, false);
        this.authorityCertSerialNumber = authorityCertSerialNumber;
    }

    public void setAuthorityCertIssuer(Vector authorityCertIssuer)
    {
        this.authorityCertIssuer = authorityCertIssuer;
    }

    public void setAuthorityCertSerialNumber(BigInteger authorityCertSerialNumber)
    {
        this.authorityCertSerialNumber = authorityCertSerialNumber;
    }

    public byte[] getKeyIdentifier()
    {
        return keyIdentifier;
    }

    public Vector getAuthorityCertIssuer()
    {
        return authorityCertIssuer;
    }

    public BigInteger getAuthorityCertSerialNumber()
    {
        return authorityCertSerialNumber;
    }

    protected void encodeValue(OutputStream os) throws IOException
    {
        BAOSInvertido b = (BAOSInvertido) os;
        int ini = b.size();
        // campo marks the start of the current field, so its length is the growth since then; it
        // is reset before the issuer field for the same reason.
        int campo = b.size();
        if (authorityCertSerialNumber != null)
        {
            // Only the INTEGER contents are written and the context tag [2] takes the place of the
            // INTEGER tag (implicit tagging), which is why it is marked primitive.
            DerCoder.encodeIntImplicit(authorityCertSerialNumber, os);
            DerCoder.longitud(b.size() - campo, os);
            DerCoder.etiqueta(2, 0x80, false, os);
        }
        campo = b.size();
        if (authorityCertIssuer != null)
        {
            // Names go last to first so they appear in list order; the constructed [1] tag
            // replaces the GeneralNames SEQUENCE tag, by the same rule as 0xA4 for directoryName.
            for (int i = authorityCertIssuer.size() - 1; i >= 0; i--)
                ((GeneralName) authorityCertIssuer.elementAt(i)).encode(os);
            DerCoder.longitud(b.size() - campo, os);
            DerCoder.etiqueta(1, 0x80, true, os);
        }
        if (keyIdentifier != null)
        {
            // The key identifier is written raw, so its length is the array length and no campo
            // mark is needed.
            os.write(keyIdentifier);
            DerCoder.longitud(keyIdentifier.length, os);
            DerCoder.etiqueta(0, 0x80, false, os);
        }
        DerCoder.encodeSEQ(b.size() - ini, os);
    }
}

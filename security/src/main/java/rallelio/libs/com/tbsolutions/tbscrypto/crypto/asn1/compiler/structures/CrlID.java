/*
 * Encodes the OCSP CrlID extension value from three optional fields set by setters; a null field
 * is skipped, so a CrlID with none set encodes as an empty SEQUENCE. encodeValue writes crlTime,
 * crlNum and crlUrl in that reverse order because the stream is filled back to front.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Date;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Extensión CrlID de OCSP: SEQUENCE { crlUrl [0] IA5String, crlNum [1] INTEGER,
 * crlTime [2] GeneralizedTime }, todos opcionales y con etiqueta explícita.
 */
public class CrlID extends V3Extension
{
    public static final String oid = "1.3.6.1.5.5.7.48.1.3";

    private String crlUrl;
    private BigInteger crlNum;
    private Date crlTime;

    public CrlID()
    {
        super(oid, false);
    }

    public void setCrlUrl(String crlUrl)
    {
        this.crlUrl = crlUrl;
    }

    public void setCrlNum(BigInteger crlNum)
    {
        this.crlNum = crlNum;
    }

    public void setCrlTime(Date crlTime)
    {
        this.crlTime = crlTime;
    }

    protected void encodeValue(OutputStream os) throws IOException
    {
        BAOSInvertido b = (BAOSInvertido) os;
        int ini = b.size();
        // campo is reset before each field, so each context header covers only that field's full
        // encoding with its own tag. For example, an INTEGER encoded in 3 bytes gets a constructed
        // [1] header with length 3.
        int campo = b.size();
        if (crlTime != null)
        {
            DerCoder.encodeGeneralizedTime(crlTime, os);
            DerCoder.longitud(b.size() - campo, os);
            DerCoder.etiqueta(2, 0x80, true, os);
        }
        campo = b.size();
        if (crlNum != null)
        {
            DerCoder.encodeInt(crlNum, os);
            DerCoder.longitud(b.size() - campo, os);
            DerCoder.etiqueta(1, 0x80, true, os);
        }
        campo = b.size();
        if (crlUrl != null)
        {
            DerCoder.encodeIA5String(crlUrl, os);
            DerCoder.longitud(b.size() - campo, os);
            DerCoder.etiqueta(0, 0x80, true, os);
        }
        // ini marks the start of all three fields, so the SEQUENCE length spans them together with
        // their context headers.
        DerCoder.encodeSEQ(b.size() - ini, os);
    }
}

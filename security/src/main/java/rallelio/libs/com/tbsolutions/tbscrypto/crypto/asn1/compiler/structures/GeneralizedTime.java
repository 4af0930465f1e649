package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;

/**
 * Valor GeneralizedTime. Guarda el texto tal como llega, de modo que se vuelve a
 * escribir sin cambios, y la fecha que representa.
 */
public class GeneralizedTime
{
    private final byte[] texto;
    private final Date fecha;

    /** A partir de los octetos de contenido, por ejemplo "20250101120000.5Z". */
    public GeneralizedTime(byte[] contenido) throws IOException
    {
        // Copied so later changes to the caller's array cannot alter what is written or disagree
        // with fecha.
        texto = contenido.clone();
        fecha = Util.getGeneralizedTime(new ByteArrayInputStream(texto));
    }

    /** En UTC, con la fracción de segundo, sin ceros finales, solo si no es cero. */
    public GeneralizedTime(Date fecha)
    {
        this.fecha = fecha;
        SimpleDateFormat sdf = new SimpleDateFormat(fecha.getTime() % 1000 != 0 ? "yyyyMMddHHmmss.SSS'Z'" : "yyyyMMddHHmmss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String s = sdf.format(fecha);
        // Trailing zeros are trimmed: .120Z becomes .12Z and .500Z becomes .5Z. The fraction is
        // nonzero on this path, so at least one digit remains.
        if (s.indexOf('.') >= 0)
            s = s.replaceAll("0+Z$", "Z");
        texto = Util.toASCIIBytes(s);
    }

    public Date getDate()
    {
        return fecha;
    }

    public void encode(OutputStream os) throws IOException
    {
        // 0x18 is the universal GeneralizedTime tag.
        DerCoder.tlv(0x18, texto, os);
    }
}

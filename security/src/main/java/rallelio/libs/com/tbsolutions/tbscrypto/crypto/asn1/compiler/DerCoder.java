package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Codificador DER estático. Escribe sobre un flujo que antepone (BAOSInvertido): los
 * elementos completos (encodeInt, encodeOID, ...) se escriben de una vez y las cabeceras
 * (encodeSEQ, longitud, etiqueta, ...) se anteponen después del contenido ya escrito.
 */
public class DerCoder
{
    private DerCoder()
    {
    }

    /** Escribe de una vez los octetos de longitud DER (forma corta o larga). */
    public static void longitud(int len, OutputStream os) throws IOException
    {
        if (len < 0x80)
        {
            os.write(len);
            return;
        }
        // n is the count of significant octets, and they are written in one call so their order
        // survives the prepending stream. For 300 the output is 82 01 2C.
        int n = 0;
        for (int v = len; v != 0; v >>>= 8) n++;
        byte[] b = new byte[n + 1];
        b[0] = (byte) (0x80 | n);
        for (int i = n, v = len; i > 0; i--, v >>>= 8) b[i] = (byte) v;
        os.write(b);
    }

    /** Antepone el octeto identificador: número de etiqueta, bits de clase y bit de construido. */
    public static void etiqueta(int tagNo, int clase, boolean construido, OutputStream os) throws IOException
    {
        // All three values are ORed into one octet. clase must already hold the class bits in
        // place (0x40, 0x80 or 0xC0), and tagNo must be 0 to 30. For example, [3] constructed in
        // the context class is 0x80 | 0x20 | 3 = 0xA3.
        os.write(clase | (construido ? 0x20 : 0) | tagNo);
    }

    private static void cabecera(int tag, int len, OutputStream os) throws IOException
    {
        // The length is written first because each write is prepended, which leaves the tag in
        // front of the length.
        longitud(len, os);
        os.write(tag);
    }

    /** Elemento completo: contenido, longitud y etiqueta de un octeto. */
    public static void tlv(int tag, byte[] contenido, OutputStream os) throws IOException
    {
        os.write(contenido);
        cabecera(tag, contenido.length, os);
    }

    public static void encodeSEQ(int len, OutputStream os) throws IOException
    {
        cabecera(0x30, len, os);
    }

    public static void encodeSET(int len, OutputStream os) throws IOException
    {
        cabecera(0x31, len, os);
    }

    public static void encodeOCT(int len, OutputStream os) throws IOException
    {
        cabecera(0x04, len, os);
    }

    public static void encodeInt(BigInteger valor, OutputStream os) throws IOException
    {
        // toByteArray gives the minimal two's-complement form, so 128 becomes 00 80 and -1 becomes
        // FF, which is the DER content of an INTEGER.
        tlv(0x02, valor.toByteArray(), os);
    }

    /** Solo los octetos de contenido del INTEGER; el llamante añade longitud y etiqueta. */
    public static void encodeIntImplicit(BigInteger valor, OutputStream os) throws IOException
    {
        os.write(valor.toByteArray());
    }

    public static void encodeBool(boolean valor, OutputStream os) throws IOException
    {
        // The octets are written in one call so they keep their order. TRUE is FF, as DER
        // requires.
        os.write(new byte[] {0x01, 0x01, (byte) (valor ? 0xFF : 0x00)});
    }

    public static void encodeNull(OutputStream os) throws IOException
    {
        os.write(new byte[] {0x05, 0x00});
    }

    /** OBJECT IDENTIFIER completo a partir de su forma con puntos ("1.2.840.113549"). */
    public static void encodeOID(String oid, OutputStream os) throws IOException
    {
        StringTokenizer st = new StringTokenizer(oid, ".");
        long primero = Long.parseLong(st.nextToken().trim());
        java.io.ByteArrayOutputStream cont = new java.io.ByteArrayOutputStream();
        // The first two arcs are packed into one value, first * 40 + second: "1.2.840" gives 42,
        // then 840 gives 86 48. A string with a single arc throws NoSuchElementException, and a
        // non-numeric arc throws NumberFormatException.
        subIdentificador(primero * 40 + Long.parseLong(st.nextToken().trim()), cont);
        while (st.hasMoreTokens())
            subIdentificador(Long.parseLong(st.nextToken().trim()), cont);
        tlv(0x06, cont.toByteArray(), os);
    }

    private static void subIdentificador(long v, java.io.ByteArrayOutputStream cont)
    {
        int n = 1;
        // n is the number of 7-bit groups, and every group but the last has the high bit set. For
        // example, 113549 gives 86 F7 0D, and 0 gives a single 00.
        for (long t = v >>> 7; t != 0; t >>>= 7) n++;
        for (int i = n - 1; i >= 0; i--)
            cont.write((int) ((v >>> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
    }

    /** BIT STRING completo: bits y número de bits de relleno del último octeto. */
    public static void encodeBitString(byte[] bits, int relleno, OutputStream os) throws IOException
    {
        // relleno is written after bits, so on the prepending stream it ends up in front of them
        // as the first content octet. The length counts that extra octet.
        os.write(bits);
        os.write(relleno);
        cabecera(0x03, bits.length + 1, os);
    }

    public static void encodeIA5String(String s, OutputStream os) throws IOException
    {
        // Characters outside ASCII are replaced by '?' rather than rejected.
        tlv(0x16, s.getBytes("US-ASCII"), os);
    }

    public static void encodeUTF8String(String s, OutputStream os) throws IOException
    {
        tlv(0x0C, s.getBytes("UTF-8"), os);
    }

    private static byte[] formatea(String patron, Date fecha) throws IOException
    {
        SimpleDateFormat sdf = new SimpleDateFormat(patron);
        // GMT is used so that the literal 'Z' in every pattern is true.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(fecha).getBytes("US-ASCII");
    }

    public static void encodeUTCTime(Date fecha, OutputStream os) throws IOException
    {
        // The year keeps only two digits; encodeTime chooses between this form and GeneralizedTime
        // by year.
        tlv(0x17, formatea("yyMMddHHmmss'Z'", fecha), os);
    }

    public static void encodeGeneralizedTime(Date fecha, OutputStream os) throws IOException
    {
        tlv(0x18, formatea("yyyyMMddHHmmss'Z'", fecha), os);
    }

    /** GeneralizedTime con los milisegundos (".SSS") cuando conMilisegundos es cierto. */
    public static void encodeGeneralizedTimeExtended(Date fecha, boolean conMilisegundos, OutputStream os) throws IOException
    {
        tlv(0x18, formatea(conMilisegundos ? "yyyyMMddHHmmss.SSS'Z'" : "yyyyMMddHHmmss'Z'", fecha), os);
    }

    /** Time de X.509: UTCTime para los años 1950 a 2049 y GeneralizedTime fuera de ese rango. */
    public static void encodeTime(Date fecha, OutputStream os) throws IOException
    {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTime(fecha);
        // The year is taken in GMT, the same zone formatea uses, so the form chosen and the digits
        // written agree.
        int anio = c.get(Calendar.YEAR);
        if (anio >= 1950 && anio < 2050)
            encodeUTCTime(fecha, os);
        else
            encodeGeneralizedTime(fecha, os);
    }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import javax.crypto.Cipher;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.DistributionPoint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponderID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.TBSProvider;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.CertificateChainInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.X500Name;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogGenerator;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogGeneratorFactory;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;

/**
 * En esta clase se puede encontrar una serie de utilidades que nos pueden ser
 * de utilidad a la hora de diferentes trabajos de bajo nivel dentro del
 * protocolo asn1.
 */
public class Util
{
/* Terminador de linea del sistema, "\n" si no se puede obtener */
public static String lineSep;
/**
 * The line separator is read once when the class loads; the fallback covers a security manager
 * that denies property access.
 */
static
{
    try
    {
        lineSep = System.getProperty ("line.separator", "\n");
    }
    catch (final Throwable t)
    {
        lineSep = "\n";
    }
}
    /* Objeto para syncronizar el insertar providers */
    private static final Object providerLock = new Object ();
    public static final String DEFAULT_LOG_CLASS_NAME = "jfactory.util.DummieLog";

    public static void setLogGenerator (LogGenerator newLogGenerator)
    {
        logGenerator = newLogGenerator;
    }

    public static void setLog (Log log)
    {
        errorLog = log;
    }

    public static Log getLog ()
    {
        // Index 1 of the stack trace is the direct caller of this method.
        StackTraceElement [] stackTraceElementArray = new Throwable ().getStackTrace ();
        StackTraceElement caller = stackTraceElementArray[1];
        Class callerClass = classForName (caller.getClassName ());

        return getLog (callerClass);
    }

    public static Log getLog (Class loggerClass)
    {
        // The generator is created lazily on first use; setLogGenerator before any logging call
        // replaces this default.
        if (logGenerator == null)
        {
            logGenerator = LogGeneratorFactory.createLogGeneral (noLogGeneratorClassName);
        }
        return logGenerator.getLog (loggerClass);
    }

    /**
     * Escribe una traza en el log con el nivel indicado por el prefijo del mensaje.
     *
     * @param obj que me llama.
     * @param nombre del metodo que me llama.
     * @param mensaje que he de almacenar.
     */
    public static void ERROR (final Object obj, final String nombre, String mensaje)
    {
        // errorLog is created on first use here and then kept for every later ERROR call.
        if (errorLog == null)
        {
            StackTraceElement [] stackTraceElementArray = new Throwable ().getStackTrace ();
            StackTraceElement caller = stackTraceElementArray[1];
            Class callerClass = classForName (caller.getClassName ());
            errorLog = getLog (callerClass);
        }

        int long2 = mensaje.length ();
        // Each bare '\n' is replaced by the system separator; the index skips one extra char so a
        // two-char separator is not scanned again.
        for (int longitud = 0; longitud < long2; longitud++)
        {
            if (mensaje.charAt (longitud) == '\n')
            {
                // A trailing newline is handled apart because substring(longitud + 1) would be
                // empty there.
                if (longitud + 1 != long2)
                {
                    mensaje = mensaje.substring (0, longitud) + lineSep
                              + mensaje.substring (longitud + 1);
                    long2 = mensaje.length ();
                    longitud++;
                }
                else
                {
                    mensaje = mensaje.substring (0, longitud) + lineSep;
                }
            }
        }
        String clase;
        if (obj == null)
        {
            clase = new String ("");
        }
        // The prefix picks the trace level: WARNING 15, DEBUG 30, TRAZA 20, FATAL 5, and anything
        // else 10 after stripping an optional "ERROR:". The prefix itself is removed from the
        // text.
        if (mensaje.startsWith ("WARNING:"))
        {
            mensaje = mensaje.substring (8);
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (15, mensaje);
        }
        else
        {
            if (mensaje.startsWith ("DEBUG:"))
            {
                mensaje = mensaje.substring (6);
                getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, mensaje);
            }
            else
            {
                if (mensaje.startsWith ("TRAZA:"))
                {
                    mensaje = mensaje.substring (6);
                    getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, mensaje);
                }
                else
                {
                    if (mensaje.startsWith ("FATAL:"))
                    {
                        mensaje = mensaje.substring (6);
                        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (5, mensaje);
                    }
                    else
                    {
                        if (mensaje.startsWith ("ERROR:"))
                        {
                            mensaje = mensaje.substring (6);
                        }
                        errorLog.writeTrace (10, mensaje);
                    }
                }
            }
        }
    }

    /**
     * Realiza la conversion de un array de caracteres a un array de bytes, el
     * cual debe tener la misma longitud que el array de caracteres y cada
     * caracter debe de ser el equivalente de cada byte.
     */
    public static byte[] convierte (final char[] elArray)
    {
        // Each char is narrowed to its low 8 bits, so chars above 0xFF lose their high byte.
        final byte[] res = new byte[elArray.length];
        for (int i = 0; i < elArray.length; i++)
        {
            res[i] = (byte) elArray[i];
        }
        return res;
    }

    /**
     * Escribe en el stream la codificacion UTF8 de un caracter unicode.
     */
    private static void writeUtf8 (final int laSalida, final OutputStream elCaracter)
    throws java.io.IOException, java.lang.Exception
    {
        // Code points above 0xFFFF are rejected, so at most three-byte sequences are written here.
        if (laSalida >= 0 && laSalida <= 0x7F)
        {
            elCaracter.write (laSalida);
        }
        else if (laSalida >= 0x80 && laSalida <= 0x7FF)
        {
            writeUtf8Bytes (laSalida, 2, elCaracter);
        }
        else if (laSalida >= 0x800 && laSalida <= 0xFFFF)
        {
            writeUtf8Bytes (laSalida, 3, elCaracter);
        }
        else
        {
            throw new java.lang.Exception (new StringBuffer ().append ((char) laSalida).append (" out of range!").toString ());
        }
    }

    /**
     * Escribe en el stream el caracter como una secuencia UTF8 de
     * <code>cuerpos</code> octetos (entre 1 y 6). El primer octeto lleva el
     * prefijo de unos y los bits mas significativos; el resto lleva el prefijo
     * 10 y seis bits cada uno.
     */
    private static void writeUtf8Bytes (final int thisChar, final int cuerpos, final OutputStream charRange)
    throws java.io.IOException, java.lang.NullPointerException, java.lang.Exception
    {
        if (charRange == null)
        {
            throw new java.lang.NullPointerException ("No se puede escribir en un stream nulo!");
        }
        if (cuerpos >= 1 && cuerpos <= 6)
        {
            if (cuerpos == 1)
            {
                charRange.write (thisChar); /* return single byte. */
            }
            else
            {
                // First octet: leading ones equal to cuerpos followed by a zero, then the top
                // bits. For 0xE9 with cuerpos 2: 0xC0 | (0xE9 >> 6 & 0x1F) = 0xC3.
                charRange.write (0xFF & (0xFF << (8 - cuerpos)) | (thisChar >> ((cuerpos - 1) * 6) & (0xFF >> (cuerpos + 1)))); /* return first octect*/
                for (int i = (cuerpos - 2); i >= 0; i--)
                {
                    // Each following octet carries six bits under the 10 prefix. For 0xE9: 0x80 |
                    // (0xE9 & 0x3F) = 0xA9, so the bytes are C3 A9.
                    charRange.write (0x80 | ((thisChar >> (i * 6)) & 0x3F)); /* for each of cuerpos octects */
                }
            }
        }
        else
        {
            throw new java.lang.Exception (new StringBuffer ().append (cuerpos)
                                           .append (" octetos para la codificación UTF8. Un caracter sólo puede ser codificado como una secuencia de 1 a 6 octetos!")
                                           .toString ());
        }
    }

    public static byte[] getUTF8EncodingFromCharArray (final char[] tArray)
    throws java.lang.Exception
    {
        if (tArray == null)
        {
            return null;
        }
        final java.io.ByteArrayOutputStream unaCharRange = new java.io.ByteArrayOutputStream ();
        // A Java char is at most 0xFFFF, so surrogate pairs are encoded as two separate three-byte
        // sequences and the range error cannot occur.
        for (final char ch : tArray)
        {
            if (ch >= 0x0 && ch <= 0x7F)
            {
                unaCharRange.write (ch); /* if character is in the range [U00000000..U0000007F], then the character is represented as a single byte as follows: ch */
            }
            else if (ch >= 0x80 && ch <= 0x07FF)
            {
                writeUtf8Bytes (ch, 2, unaCharRange); /* if character is in the range [U00000080..U000007FF], then the character is represented as two bytes */
            }
            else if (ch >= 0x0800 && ch <= 0xFFFF)
            {
                writeUtf8Bytes (ch, 3, unaCharRange); /* if character is in the range [000800..U0000FFFF], then the character is represented as three bytes */
            }
            else
            {
                throw new java.lang.Exception (new StringBuffer ().append (ch).append (" out of range!").toString ());
            }
        }
        return unaCharRange.toByteArray ();
    }

    /**
     * Decodifica una secuencia UTF8 de entre 1 y 6 octetos y devuelve el
     * caracter unicode que representa.
     *
     * @param unInt octetos de la secuencia UTF8
     * @return el valor del caracter decodificado
     */
    private static int decodeUtf8 (final int[] unInt)
    throws java.lang.Exception
    {
        int tamano;
        if ((tamano = unInt.length) >= 1 && tamano <= 6)
        {
            if (tamano == 1)
            {
                return unInt[0];
            }
            // The first octet keeps 7 - tamano payload bits, shifted above the six bits of each
            // following octet. For C3 A9: (0xC3 & 0x1F) << 6 = 0xC0, then | 0x29 = 0xE9.
            int toret = (unInt[0] & (0xFF >> (tamano + 1))) << ((tamano - 1) * 6); /* bits del primer octeto */
            for (int i = 1; i < tamano; i++)
            {
                int subUnInt;
                // Every octet after the first must have the form 10xxxxxx.
                if (((subUnInt = unInt[i]) & 0xC0) != 0x80)
                {
                    throw new java.lang.Exception ("Error en la codificación UTF8! secuencia 10xxxxxx inválida !");
                }
                toret |= (subUnInt & 0x3F) << (6 * (tamano - 1 - i));
            }
            return toret;
        }
        else
        {
            throw new java.lang.Exception (new StringBuffer ().append (tamano)
                                           .append ("octetos para la codificacion UTF8. Un caracter solo puede ser codificado como una secuencia de 1 a 6 octetos").toString ());
        }
    }

    /**
     * Obtiene una cadena a partir de su codificacion UTF8 (secuencias de 1 a 3
     * octetos).
     *
     * @param laCadenaUtf8 octetos codificados en UTF8
     */
    public static String getStringFromUTF8Encoding (final byte[] laCadenaUtf8)
    throws java.lang.Exception
    {
        if (laCadenaUtf8 == null)
        {
            throw new java.lang.Exception ("No se puede decodificar una cadena a partir de un valor nulo!");
        }
        int long2 = laCadenaUtf8.length;
        /* local StringBuffer para acumular los caracteres conforme se decodifican */
        final StringBuffer s = new StringBuffer ();
        for (int i = 0; i < long2; i++)
        {
            int b0; // UTF8 byte.
            // Only one-, two- and three-byte forms are accepted; lead bytes 0xF0 and up end the
            // decoding with an error.
            if ((b0 = laCadenaUtf8[i] & 0xFF) >= 0x0 && b0 <= 0x7F)
            {
                s.append ((char) b0); /* 0xxxxxxx */
            }
            else if (b0 > 0x7F && b0 <= 0xDF) /* 110xxxxx */
            {
                if (++i >= long2)
                {
                    throw new java.lang.Exception ("Error en la codificación UTF8. falta el segundo byte de la secuencia 110xxxxx 10xxxxxx!");
                }
                int b1 = laCadenaUtf8[i] & 0xFF;
                final int[] unInt = {b0, b1};
                int decoded;
                // The range check rejects overlong forms, such as C0 80 for the value zero.
                if ((decoded = decodeUtf8 (unInt)) < 0x80 || decoded > 0x7FF)
                {
                    throw new java.lang.Exception ("Error en la codificación UTF8! secuencia 110xxxxx 10xxxxxx fuera de rango!");
                }
                s.append ((char) decoded);
            }
            else if (b0 > 0xDF && b0 <= 0xEF)
            {
                if (++i >= long2) /* 1110xxxx */
                {
                    throw new java.lang.Exception ("Error en la codificación UTF8. Falta el segundo byte de la secuencia 1110xxxxx 10xxxxxx 10xxxxxx!");
                }
                int b1 = laCadenaUtf8[i] & 0xFF;
                if (++i >= long2)
                {
                    throw new java.lang.Exception ("Error en la codificación UTF8. Falta el tercer byte de la secuencia 1110xxxxx 10xxxxxx 10xxxxxx!");
                }
                int b2 = laCadenaUtf8[i] & 0xFF;
                final int[] unInt = {b0, b1, b2};
                int decoded;
                if ((decoded = decodeUtf8 (unInt)) < 0x800 || decoded > 0xFFFF)
                {
                    throw new java.lang.Exception ("Error en la codificación UTF8! la secuencia 1110xxxx 10xxxxxx 10xxxxxx esta fuera de rango!");
                }
                s.append ((char) decoded);
            }
            else
            {
                throw new java.lang.Exception (new StringBuffer ().append ((char) b0).append (" fuera de rango!").toString ());
            }
        }
        return s.toString (); // return result.
    }

    /**
     * Recompone las secuencias UTF8 de dos octetos que empiezan por los
     * caracteres \u00C3, \u00C4 o \u00C5, dejando el resto de caracteres
     * sin cambios.
     *
     * @param loString cadena a transformar
     * @return la cadena transformada
     */
    public static String parseaTextoT6 (final String loString)
    throws java.lang.Exception
    {
        /* local StringBuffer para acumular los caracteres conforme se decodifican */
        final StringBuffer s = new StringBuffer ("");

        int long2 = loString.length ();
        for (int i = 0; i < long2; i++)
        {
            // Only U+00C3 to U+00C5 followed by another char are treated as the first byte of a
            // two-byte sequence read as ISO-8859-1 text; a trailing lead char is copied as is.
            if ((loString.charAt (i) == '\u00C3' || loString.charAt (i) == '\u00C4' || loString.charAt (i) == '\u00C5') && i + 1 < long2) /* transformation of 2-byte UTF8 sequence starting with pattern 110xxxxx 10xxxxxx. */
            {
                int[] dosUnInt = new int[2];
                dosUnInt[0] = loString.charAt (i);
                dosUnInt[1] = loString.charAt (i + 1);
                int decoded;
                // The following char must look like a 10xxxxxx byte, or decodeUtf8 throws.
                if ((decoded = decodeUtf8 (dosUnInt)) < 0x80 || decoded > 0x7FF)
                {
                    throw new java.lang.Exception ("Error en la codificación UTF8! secuencia 110xxxxx 10xxxxxx fuera de rango!");
                }
                s.append ((char) decoded);
                i++; /* el segundo octeto ya se ha consumido */
            }
            else
            {
                s.append (loString.charAt (i));
            }
        }

        return s.toString (); /* return result. */
    }

    /**
     * Convierte una cadena UTF-16 (BMP) a ASCII, conservando solo los
     * caracteres cuyo octeto alto es cero.
     *
     * @param lostring octetos de la cadena BMP
     */
    public static String decodificaBMP (final byte[] lostring)
    {
        /* Takes an UTF-16(BMP) cadena and convert it to ISO-8859-1 */
        int longitud = lostring.length;
        // The output holds at most half the input bytes; an odd final byte has no pair and leads
        // to reading past the array end.
        byte[] salida = new byte[longitud >> 1];
        int ptr = 0;
        for (int i = 0; i < longitud; i += 2)
        {
            // Only big-endian code units with a zero high byte are kept; all others are dropped
            // without a replacement char.
            if (lostring[i] == 0)
            {
                salida[ptr++] = lostring[i + 1];
            }
        }
        return toASCIIString (salida, 0, ptr);
    }

    /**
     * Analiza un UTCTime (YYMMDDhhmm[ss](Z|+hhmm|-hhmm)) leido del stream.
     *
     * @param ts stream con el valor codificado
     */
    public static Date getUTCTime (final ByteArrayInputStream ts)
    throws IOException
    {
        int bytes;
        // Accepted lengths are 11 to 17: ten digits for YYMMDDhhmm, optional two for seconds, and
        // Z (1) or a sign with hhmm (5).
        if ((bytes = ts.available ()) >= 11 && bytes <= 17)
        {
            int year; /* Los dos ultimos digitos del año */
            // Two-digit years up to 50 map to 20xx and above 50 to 19xx; 49 gives 2049 and 51
            // gives 1951.
            if ((year = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10)) <= 50)
            {
                year += 2000; /* Si el año es menor o igual que 50 se supone 2000, sino 1900 */
            }
            else
            {
                year += 1900;
            }
            int month = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
            // Calendar months start at zero, so January 01 becomes 0.
            month--; /* Numero de meses de java */
            int day = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
            int hour = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
            int minute = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
            bytes -= 10;
            int segundos;
            // After the ten fixed digits, a remainder of 3 or 7 means seconds are present,
            // followed by Z or an hhmm offset.
            if (bytes == 3 || bytes == 7) /* seconds are optional */
            {
                segundos = 10 * Character.digit ((char) ts.read (), 10);
                segundos += Character.digit ((char) ts.read (), 10);
                bytes -= 2;
            }
            else
            {
                segundos = 0;
            }
            // The day is only checked for 1 to 31; a date like February 31 passes and Calendar
            // rolls it into March.
            if (month < 0 || day <= 0 || month > 11 || day > 31
                    || hour >= 24 || minute >= 60 || segundos >= 60)
            {
                throw new IOException ("Formato invalido analizando UTC time");
            }
            Calendar gc;
            (gc = Calendar.getInstance (TimeZone.getTimeZone ("GMT"))).set (year, month, day, hour, minute, segundos);
            gc.set (Calendar.ERA, GregorianCalendar.AD);
            Date d;
            // Calendar.getInstance carries the current milliseconds, so they are truncated to
            // whole seconds here.
            long time = ((d = gc.getTime ()).getTime () / 1000) * 1000;
            if (bytes == 1 || bytes == 5)
            {
                switch (ts.read ())
                {
                    case '+':
                        int cantidadDeHoras = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
                        int cantidadMinutos = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
                        if (cantidadDeHoras >= 24 || cantidadMinutos >= 60)
                        {
                            throw new IOException ("analizando UTC time: +hhmm");
                        }
                        // A plus offset is added to the time. For +0130: (1 * 60 + 30) * 60 * 1000
                        // = 5,400,000 ms.
                        time += (cantidadDeHoras * 60 + cantidadMinutos) * 60 * 1000;
                        break;

                    case '-':
                        cantidadDeHoras = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
                        cantidadMinutos = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
                        if (cantidadDeHoras >= 24 || cantidadMinutos >= 60)
                        {
                            throw new IOException ("analizando UTC time: -hhmm");
                        }
                        time -= (cantidadDeHoras * 60 + cantidadMinutos) * 60 * 1000;
                        break;

                    case 'Z':
                        break; /* UTC */

                    default:
                        throw new IOException ("analizando UTC time: garbage offset");
                }
            }
            else
            {
                throw new IOException ("Offset inválido analizando UTC time");
            }
            d.setTime (time);
            return d;
        }
        else
        {
            throw new IOException ("Error de logitud de codificación");
        }
    }

    /**
     * Analiza un GeneralizedTime (YYYYMMDDhhmm[ss][.fff](Z|+hhmm|-hhmm))
     * leido del stream.
     *
     * @param ts stream con el valor codificado
     */
    public static Date getGeneralizedTime (final ByteArrayInputStream ts)
    throws IOException
    {
        int cantidad;
        // Twelve bytes give YYYYMMDDhhmm; seconds, fraction and zone follow, with no upper length
        // bound.
        if ((cantidad = ts.available ()) >= 12)
        {
            /* Los cuatro digitos del año */
            int year = 1000 * Character.digit ((char) ts.read (), 10) + 100 * Character.digit ((char) ts.read (), 10)
                       + 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);

            int month = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
            month--; /* Numero de meses de java */
            int day = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
            int hour = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
            int minute = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
            cantidad -= 12;
            int segundos;
            // Seconds are read when at least three bytes remain, so a two-byte tail cannot hold
            // them.
            if (cantidad >= 3) /* seconds are optional. */
            {
                segundos = 10 * Character.digit ((char) ts.read (), 10);
                segundos += Character.digit ((char) ts.read (), 10);
                cantidad -= 2;
            }
            else
            {
                segundos = 0;
            }
            if (month < 0 || day <= 0 || month > 11 || day > 31
                    || hour >= 24 || minute >= 60 || segundos >= 60)
            {
                throw new IOException ("Analizando Generalized time: formato inválido");
            }
            Calendar gc;
            (gc = Calendar.getInstance (TimeZone.getTimeZone ("GMT"))).clear ();
            gc.set (year, month, day, hour, minute, segundos);
            gc.set (Calendar.ERA, GregorianCalendar.AD);
            Date d;
            long time = (d = gc.getTime ()).getTime ();
            // At least one byte must remain for Z, a sign or a fraction.
            if (cantidad < 1)
            {
                throw new IOException ("Analizando Generalized time: offset inválido");
            }
            int nextChar;
            if ((nextChar = ts.read ()) == '.') /* fraccion de segundo */
            {
                nextChar = ts.read ();
                // The first fraction digit is weighted 100 ms, the next 10 ms, and so on.
                double temp = 100.0;
                double computedMillis = 0.0;
                double remaining = cantidad - 2;
                for (; nextChar != '+' && nextChar != '-' && nextChar != 'Z' && nextChar != -1 && remaining > 0.0;
                        nextChar = ts.read (), remaining -= 1.0)
                {
                    computedMillis += temp * Character.digit ((char) nextChar, 10);
                    temp /= 10.0;
                    // The loop ends when the stream is empty, leaving nextChar as the last
                    // fraction digit, which the offset switch then rejects.
                    if (ts.available () <= 0)
                    {
                        break;
                    }
                }
                // The double fraction is truncated toward zero when added to the time.
                time = (long) (time + computedMillis);
            }
            switch (nextChar)
            {
                case '+':
                    int cantidadDeHoras = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
                    int cantidadMinutos = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
                    if (cantidadDeHoras >= 24 || cantidadMinutos >= 60)
                    {
                        throw new IOException ("Analizando Generalized time: +hhmm");
                    }
                    time += (cantidadDeHoras * 60 + cantidadMinutos) * 60 * 1000;
                    break;

                case '-':
                    cantidadDeHoras = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
                    cantidadMinutos = 10 * Character.digit ((char) ts.read (), 10) + Character.digit ((char) ts.read (), 10);
                    if (cantidadDeHoras >= 24 || cantidadMinutos >= 60)
                    {
                        throw new IOException ("Analizando Generalized time: -hhmm");
                    }
                    time -= (cantidadDeHoras * 60 + cantidadMinutos) * 60 * 1000;
                    break;

                case 'Z':
                    break; /* UTC */

                default:
                    throw new IOException ("Analizando Generalized time: garbage offset");
            }
            d.setTime (time);
            return d;
        }
        else
        {
            throw new IOException ("DER input, La entrada proporcionada tiene una longitud insuficiente para constituir un GeneralizedTime.");
        }
    }

    public static int calculateHashCode (byte[] block)
    {
        int h = 0;

        for (int n = 0; n < block.length; n++)
        {
            // The sum weights each signed byte by its index, so byte 0 never counts and values may
            // be negative; overflow wraps.
            h = h + (block[n] * n);
        }

        return h;
    }

    public static boolean equalsBlock (byte[] block1, byte[] block2)
    {
        // Arrays of different length are unequal without looking at their content.
        if (block1.length != block2.length)
        {
            return false;
        }

        return equalsBlock (block1, 0, block2, 0, block1.length);
    }

    public static boolean equalsBlock (byte[] block1, int offset1,
                                       byte[] block2, int offset2, int n)
    {
        // No bounds checks are done; offsets plus n beyond either array throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < n; i++)
        {
            if (block1[offset1 + i] != block2[offset2 + i])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Rellena a cero el array de bytes provisto.
     */
    public static void destroy (byte[] block)
    {
        // A null array is ignored, so callers can wipe buffers that may never have been set.
        if (block == null)
        {
            return;
        }

        int length = block.length;
        for (int i = 0; i < length; i++)
        {
            block[i] = (byte) 0;
        }
    }

    /**
     * Realiza una copia identica a la proporcionada
     */
    public static byte[] duplicateBlock (byte[] block)
    {
        byte[] newBlock = new byte[block.length];

        for (int index = 0, length = block.length; index < length; index++)
        {
            newBlock[index] = block[index];
        }

        return newBlock;
    }

    /**
     * This is the ASN.1 PrintableString set: letters, digits, space and ' ( ) + , - . / : = ?.
     */
    public static boolean isPrintableString (String str)
    {
        char[] strArray = str.toCharArray ();

        for (int i = 0; i < strArray.length; i++)
        {
            char ch = strArray[i];

            boolean isPS = true;
            if (ch >= 'A' && ch <= 'Z')
            {
                isPS = true;
            }
            else if (ch >= 'a' && ch <= 'z')
            {
                isPS = true;
            }
            else if (ch == ' ')
            {
                isPS = true;
            }
            else if (ch >= '\'' && ch <= ':')
            {
                if (ch != '*')
                {
                    isPS = true;
                }
                else
                {
                    isPS = false;
                }
            }
            else if (ch == '=' || ch == '?')
            {
                isPS = true;
            }
            else
            {
                isPS = false;
            }
            if (!isPS)
            {
                return false; // si cualquiera no es valido entonces no es un printable string.
            }
        }
        return true; // todos los caracteres son validos.
    }

    private static boolean isPrintable (final int tamano)
    {
        if (tamano >= 'A' && tamano <= 'Z')
        {
            return true;
        }
        if (tamano >= 'a' && tamano <= 'z')
        {
            return true;
        }
        if (tamano == ' ') /* space */
        {
            return true;
        }
        if (tamano >= '\'' && tamano <= ':')
        {
            return tamano != '*';
        }
        if (tamano == '=' || tamano == '?')
        {
            return true;
        }
        return false;
    }

    /**
     * Convierte un array de bytes en un string imprimible en hexadecimal y separado por
     * el caracter proporcionado.
     */
    public static String toString (byte[] buffer, String separator)
    {
        return toString (buffer, 0, buffer.length, separator);
    }

    /**
     * Convierte un array de bytes en un string imprimible en hexadecimal y separado por
     * el separador proporcionado.
     */
    public static String toString (byte[] buffer, int offset, int length, String separator)
    {
        // Null is returned only for the exact arguments (null, -1, 1); any other null buffer
        // throws.
        if ((buffer == null) && ((offset == -1) && (length == 1)))
        {
            return null;
        }

        // A length reaching past the end is cut to what remains in the buffer.
        if (buffer.length < offset + length)
        {
            length = buffer.length - offset;
        }

        StringBuffer sbuf = new StringBuffer (length * 2);
        boolean first = true;

        for (int n = 0; n < length; n++)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                sbuf.append (separator);
            }

            sbuf.append (toString (buffer[offset + n]));
        }

        return sbuf.toString ();
    }

    /**
     * Convierte un array de bytes en un string imprimible en hexadecimal separado por ":"
     */
    public static String toString (byte[] buffer, int offset, int length)
    {
        return toString (buffer, offset, length, ":");
    }

    /**
     * Convierte un array de bytes en un string imprimible en hexadecimal separado por ":"
     */
    public static String toString (byte[] buffer)
    {
        return toString (buffer, 0, buffer.length);
    }

    /**
     * Convierte los 32 bits bajos de un long en un string imprimible en hexadecimal,
     * precedido de ":"
     */
    public static String toString (long n)
    {
        // The cast to int keeps only the low 32 bits of the long.
        return new StringBuffer (":")
               .append (toString ((int) n))
               .toString ();
    }

    /**
     * Convierte un entero en un string imprimible en hexadecimal de sus cuatro bytes
     */
    public static String toString (int n)
    {
        // The int is written big-endian, so 0x0A0B0C0D prints as 0A:0B:0C:0D.
        byte[] dm =
        {
            (byte) (n >> 24),
            (byte) (n >> 16),
            (byte) (n >> 8),
            (byte) (n)
        };

        return toString (dm);
    }

    /**
     * Convierte un byte en una cadena de dos caracteres hexadecimales
     */
    public static String toString (byte b)
    {
        StringBuffer sbuf = new StringBuffer (2);

        // The mask keeps the high nibble positive before the shift; a plain shift of a negative
        // byte would carry the sign.
        int aux1 = (b & 0xF0) >> 4;
        int aux2 = b & 0x0F;

        sbuf.append (new Character ((char) (aux1 > 9 ? ((aux1 + (int) 'A') - 10)
                                            : (aux1 + (int) '0'))));
        sbuf.append (new Character ((char) (aux2 > 9 ? ((aux2 + (int) 'A') - 10)
                                            : (aux2 + (int) '0'))));

        return sbuf.toString ();
    }

    /**
     * Espera a que se pulse la tecla <i>return</i>
     */
    public static void waitKey ()
    {
        try
        {
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, "Presiona la tecla <RETURN>.");
            // After the first byte, the remaining buffered input is drained so the rest of the
            // line is not left for the next call.
            do
            {
                System.in.read ();
            }
            while (System.in.available () > 0);
        }
        catch (IOException ioe)
        {
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10, new StringBuffer ().append ("Error: ").append (TBSException.getStackTrace (ioe)).toString ());
        }
    }

    /**
     * Convierte una cadena de texto que contiene la representación imprimible
     * en hexadecimal de un array de bytes en dicho array. Si la cadena de texto no se
     * corresponde con dicha representación, el resultado es, obviamente,
     * impredecible.
     */
    public static byte[] toByteArray (String s)
    {
        int n = s.length ();
        int msq = -1;
        int lsq = -1;

        ByteArrayOutputStream bf = new ByteArrayOutputStream ();

        for (int i = 0; i < n; i++)
        {
            // Non-hex characters such as ':' give -1 and are skipped, so "0A:0B" yields {0x0A,
            // 0x0B}; an odd final digit is dropped.
            if (msq == -1)
            {
                msq = toByte (s.charAt (i), 16);
            }
            else
            {
                lsq = toByte (s.charAt (i), 16);
            }

            if ((msq == -1) || (lsq == -1))
            {
                continue;
            }

            // The two nibbles form one byte: 'A' then '3' gives (10 << 4) | 3 = 0xA3.
            bf.write ((msq << 4) | lsq);

            msq = -1;
            lsq = -1;
        }

        return bf.toByteArray ();
    }

    /**
     * Devuelve un <i>String</i> generado a partir de un array de bytes
     * codificado en caracteres ASCII.
     */
    public static String toASCIIString (byte[] buffer, int offset, int count)
    {
        // Detection runs only while no encoding is known, so a value from setEncoding is used as
        // given.
        if (asciiEncoding == null)
        {
            detectAsciiEncoding ();
        }

        try
        {
            return (buffer == null)
                   ? null
                   : new String (buffer, offset, count, asciiEncoding);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new RuntimeException (new StringBuffer ("codificación ASCII no soportada!: ")
                                        .append (TBSException.getStackTrace (uee))
                                        .toString ());
        }
    }

    /**
     * Devuelve un <i>String</i> generado a partir de un array de bytes
     * codifica en caracteres ASCII
     */
    public static String toASCIIString (byte[] buffer)
    {
        return toASCIIString (buffer, 0, buffer.length);
    }

    /**
     * Devuelve un array de bytes generado a partir de un <i>String</i>.
     */
    public static byte[] toASCIIBytes (String s)
    {
        if (asciiEncoding == null)
        {
            detectAsciiEncoding ();
        }

        try
        {
            return s.getBytes (asciiEncoding);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new RuntimeException (new StringBuffer ("codificación ASCII no soportada!: ")
                                        .append (TBSException.getStackTrace (uee))
                                        .toString ());
        }
    }

    /**
     * Establece el nombre de codificación utilizado para generar <i>Strings</i>
     * ASCII.
     */
    public static void setEncoding (String enc)
    {
        asciiEncoding = enc;
    }

    /**
     * Busca, entre las codificaciones candidatas, la primera que codifica los
     * caracteres de prueba igual que ASCII.
     */
    private static synchronized void detectAsciiEncoding ()
    {
        // Checked again under the lock, because several threads may reach here after seeing null.
        if (asciiEncoding != null)
        {
            return;
        }

        // Candidates are tried in order; one that throws is logged and skipped, and the first
        // whose bytes match the probe is kept.
        for (int i = 0; i < encodingCandidates.length; i++)
        {
            try
            {
                String enc = encodingCandidates[i];

                byte[] udtby = "aAzZ09+/=".getBytes (enc);

                if (equalsBlock (udtby, asciiProbe))
                {
                    asciiEncoding = enc;
                    return;
                }
            }
            catch (Throwable tb)
            {
                getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10, new StringBuffer ().append ("Error: ").append (TBSException.getStackTrace (tb)).toString ());
            }
        }

        // This is reached only when no candidate produced ASCII bytes, and then every conversion
        // call fails.
        throw new RuntimeException ("No se pudo encontrar una codificación compatible con ASCII!");
    }

    /**
     * Converts a character into a <i>byte</i>, following the given radix.
     */
    public static int toByte (char c, int radix)
    {
        int digit;
        if ((c >= '0') && (c <= '9'))
        {
            digit = c - 48;
        }
        else if ((c >= 'A') && (c <= 'Z'))
        {
            digit = (c - 65) + 10;
        }
        else if ((c >= 'a') && (c <= 'z'))
        {
            digit = (c - 97) + 10;
        }
        else
        {
            digit = -1;
        }
        // Letters count as digits 10 to 35 and are accepted only below the radix; with radix 16,
        // 'g' gives -1.
        if ((digit >= 0) && (digit < radix))
        {
            return digit;
        }
        else
        {
            return -1;
        }
    }

    public static String eliminaYUnificaWS (String loString)
    {
        /* sustituye cada secuencia de espacios por un unico espacio */
        StringBuffer s = new StringBuffer ("");

        final int l = loString.length ();
        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, new StringBuffer ().append ("Antes de la conversión: ").append (loString).toString ());
        for (int a = 0; a < l; a++)
        {
            // Only the space character is merged; tabs and other whitespace are copied as is.
            if (loString.charAt (a) == ' ') /* Si encontramos un espacio */
            {
                s.append (' '); /* lo ponemos en en buffer */
                // The loop moves a to the last space in the run, and the outer a++ then steps past
                // it.
                for (; a + 1 < l && loString.charAt (a + 1) == ' '; a++)
                { /* saltamos los espacios repetidos */
                }
            }
            else
            {
                s.append (loString.charAt (a)); /* al no ser espacio, se copia sin cambios */
            }
        }
        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, new StringBuffer ().append ("Despues de la conversión: ").append (s.toString ()).toString ());

        return s.toString ();
    }

    public static void escribePropEjecucion (String origin)
    {
        StringBuffer sbuff = new StringBuffer (2048);

        sbuff.append (lineSep);
        sbuff.append ("Security properties in use(Service.class):").append (lineSep);
        sbuff.append (lineSep);

        sbuff.append ("\tOperative System Name               = ").append (System.getProperty ("os.name", "[Unknown]")).append (lineSep);
        sbuff.append ("\tOperative System Version            = ").append (System.getProperty ("os.version", "[Unknown]")).append (lineSep);
        sbuff.append ("\tJava Runtime Name                   = ").append (System.getProperty ("java.runtime.name", "[Unknown]")).append (lineSep);
        sbuff.append ("\tJava Runtime Version                = ").append (System.getProperty ("java.runtime.version",
                                                                                             System.getProperty ("java.version", "[Unknown]"))).append (lineSep);
        sbuff.append ("\tJava Vendor                         = ").append (System.getProperty ("java.vendor", "[Unknown]")).append (lineSep);
        sbuff.append ("\tJava Virtual Machine Name           = ").append (System.getProperty ("java.vm.name", "[Unknown]")).append (lineSep);
        sbuff.append ("\tJava Virtual Machine Version        = ").append (System.getProperty ("java.vm.version", "[Unknown]")).append (lineSep);
        sbuff.append ("\tJava Virtual Machine Vendor         = ").append (System.getProperty ("java.vm.vendor", "[Unknown]")).append (lineSep);
        sbuff.append ("\tJava Virtual Machine Info           = ").append (System.getProperty ("java.vm.info", "[Unknown]")).append (lineSep);

        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, new StringBuffer ().append ("Características del entorno del servicio:").append (sbuff.toString ()).toString ());
    }

    public static X509Certificate[] decodificaArrayCerts (String elCert, ProviderInfoSet providerInfoSet)
    {
        try
        {
            CertificateFactory cf = null;
            if (providerInfoSet != null && providerInfoSet.getArrayList () != null && providerInfoSet.getArrayList ().size () > 0)
            {
                cf = (CertificateFactory) getInstance (Class.forName ("java.security.cert.CertificateFactory"), "X.509", providerInfoSet);
            }
            else
            {
                cf = CertificateFactory.getInstance ("X.509", locateTbsCryptoProviderName ());
            }

            Vector certs = new Vector ();

            if (elCert.indexOf ("-----BEGIN CERTIFICATE-----") == 0)
            {
                /* PEM encoded strings. */
                ByteArrayInputStream bais = new ByteArrayInputStream (elCert.getBytes ("iso-8859-1"));
                // mark() records the start so the stream can be reset to the first certificate;
                // generateCertificates consumes the whole PEM text, header lines included.
                bais.mark (bais.available ());
                Collection c = cf.generateCertificates (bais); /* incluidas las lineas de "BEGIN CERTIFICATE" */

                for (Iterator i = c.iterator (); i.hasNext (); )
                {
                    X509Certificate cert = (X509Certificate) i.next ();
                    certs.addElement (cert);
                }
            }
            else
            {
                /* Suponemos certificado Base64. */
                byte[] berCerts = BASE64Decoder.decode (elCert);

                ByteArrayInputStream bais = new ByteArrayInputStream (berCerts);
                bais.mark (bais.available ());

                // One certificate is read per pass while bytes remain, so concatenated DER
                // certificates in the decoded Base64 all end up in the result.
                while (bais.available () > 0)
                {
                    certs.addElement (cf.generateCertificate (bais));
                }
            }
            // The one-slot array is only a type hint for toArray; an empty vector still returns
            // this array holding a single null.
            X509Certificate[] ret = new X509Certificate[1];
            ret = (X509Certificate[]) certs.toArray (ret);

            return ret;
        }
        catch (Throwable th)
        {
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10,
                                                                                                                                                          new StringBuffer ().append ("Error durante la decodificación: ").append (th.getMessage ()).append (lineSep)
                                                                                                                                                          .append (TBSException.getStackTrace (th)).toString ());
        }
        // Any failure while decoding is logged and turned into null, so callers must check for
        // null rather than catch.
        return null;
    }

    public static X509Certificate[] decodificaArrayCerts (String elCert)
    {
        return decodificaArrayCerts (elCert, null);
    }

    /* @return X509 Certificate object according to the specified elCert encoding. */
    public static X509Certificate decodificaCert (String elCert, ProviderInfoSet providerInfoSet)
    {
        try
        {
            // Input not starting with the PEM header is taken as bare Base64 and wrapped with
            // header and footer, so both forms reach the factory as PEM text.
            if (elCert.indexOf ("-----BEGIN CERTIFICATE-----") != 0)
            {
                /* Se añaden la cabecera y el pie PEM */
                StringBuffer elCertBuffer = new StringBuffer (128 + elCert.length ());
                elCertBuffer.append ("-----BEGIN CERTIFICATE-----").append (lineSep);
                elCertBuffer.append (elCert).append (lineSep);
                elCertBuffer.append ("-----END CERTIFICATE-----").append (lineSep);
                elCert = elCertBuffer.toString ();
            }

            // ISO-8859-1 maps each char to one byte, so the ASCII PEM text passes to the factory
            // unchanged.
            ByteArrayInputStream bais = new ByteArrayInputStream (elCert.getBytes ("iso-8859-1"));

            CertificateFactory cf = null;
            if (providerInfoSet != null && providerInfoSet.getArrayList () != null && providerInfoSet.getArrayList ().size () > 0)
            {
                cf = (CertificateFactory) getInstance (Class.forName ("java.security.cert.CertificateFactory"), "X.509", providerInfoSet);
            }
            else
            {
                cf = CertificateFactory.getInstance ("X.509", locateTbsCryptoProviderName ());
            }
            X509Certificate toret = (X509Certificate) cf.generateCertificate (bais);

            return toret;
        }
        catch (Throwable e)
        {
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10, new StringBuffer ().append ("Error decodificando: ").append (TBSException.getStackTrace (e)).toString ());
        }

        return null;
    }

    /* @return X509 Certificate object according to the specified elCert encoding. */
    public static X509Certificate decodificaCert (String elCert)
    {
        return decodificaCert (elCert, null);
    }

    public static BasicOCSPResponse decodeOCSPResponse (byte[] response)
    throws ParseError
    {
        /* First we construct an InputStream from the byte array, this means
         * that the response must be a DER encoded type */
        ByteArrayInputStream is = new ByteArrayInputStream (response);
        // The compiler is built on the response bytes, which must be DER.
        rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler c = new rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler (is);

        /* The compiler returns the decoded object, or throws a ParseError
         * when the encoding is wrong */
        BasicOCSPResponse obResponse1 = c.BasicOCSPResponse ();
        return obResponse1;
    }

    public static OCSPResponse decodeOCSPResponseFull (byte[] response)
    throws ParseError
    {
        /* First we construct an InputStream from the byte array, this means
         * that the response must be a DER encoded type */
        ByteArrayInputStream is = new ByteArrayInputStream (response);
        rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler c = new rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler (is);

        /* The compiler returns the decoded object, or throws a ParseError
         * when the encoding is wrong */
        OCSPResponse obResponse1 = c.OCSPResponse ();
        return obResponse1;
    }

    /* Ambas decodificaciones son validas, de ahi la logica de esta funcion. */
    public static Object decodeOCSP (byte[] response)
    throws ParseError
    {
        OCSPResponse obResponse     = null;
        BasicOCSPResponse obResponseBasic = null;

        /* Intento en primer lugar ver si es una respuesta completa OCSP */
        try
        {
            // The full OCSPResponse form is tried first; any exception is swallowed so that the
            // basic form gets its turn.
            if ((obResponse = Util.decodeOCSPResponseFull (response)) != null)
            {
                return obResponse;
            }
        }
        catch (Exception ex)
        {
        }

        /* Si no es una completa pruebo con la parcial */
        try
        {
            if ((obResponseBasic = Util.decodeOCSPResponse (response)) != null)
            {
                return obResponseBasic;
            }
        }
        catch (Exception ex)
        {
        }
        // Null means neither form could be decoded; the ParseError in the signature is never
        // thrown from here because both attempts catch Exception.
        return null;
    }

    /**
     * Imprime informacion sobre todos los proveedores criptograficos existentes
     * en el sistema.
     */
    public static void writeProviders ()
    {
        Provider prov[] = Security.getProviders ();

        for (int n = 0; n < prov.length; n++)
        {
            writeCaracProvider (prov[n]);
        }
    }

    public static void writeCaracProvider (final Provider prov)
    {
        StringBuffer sbuff = new StringBuffer (256);

        sbuff.append (lineSep);
        sbuff.append ("\tCrypto Provider Name         = ").append (prov.getName ()).append (lineSep);
        sbuff.append ("\tCrypto Provider Version      = ").append (prov.getVersion ()).append (lineSep);
        sbuff.append ("\tCrypto Provider Info         = ").append (prov.getInfo ()).append (lineSep);
        sbuff.append ("\tCrypto Provider Class        = ").append (prov.getClass ().getName ()).append (lineSep);

        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, new StringBuffer ().append ("Caracteristicas Provider: ").append (sbuff.toString ()).toString ());
    }

    public static void addProvider (String provName, String provClass, int pos)
    throws Exception
    {
        // Installation holds providerLock, so concurrent calls here cannot interleave their reads
        // of the provider list with their insertions.
        synchronized (providerLock)
        {
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, new StringBuffer ().append ("Entrando en addProvider, instalando ").append (provName).append (" Crypto Provider...").toString ());
            Class c = Class.forName (provClass);
            Provider prov = (Provider) c.newInstance ();

            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, new StringBuffer ().append ("Provider encontrado: ").append (prov.toString ()).toString ());
            Provider[] inserted = Security.getProviders ();

            /* si la posicion supera el numero de proveedores instalados se inserta al final */
            if (pos > inserted.length + 1)
            {
                pos = java.security.Security.addProvider (prov);
            }
            else
            {
                // A negative position is logged and the method returns without installing; zero is
                // passed through to insertProviderAt.
                if (pos < 0)
                {
                    getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, new StringBuffer ().append ("La posicion de insercion debe ser positiva, no: ").append (pos).toString ());
                    return; /* no insertamos el provider */
                }
                pos = java.security.Security.insertProviderAt (prov, pos);
            }

            // Both Security calls return -1 when a provider with that name is already installed.
            if (pos == -1)
            {
                getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, "DEBUG: Provider ya en fichero.");
            }
            else
            {
                getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, new StringBuffer ().append ("DEBUG: Provider añadido en posicion: ").append (pos).toString ());
            }

            writeCaracProvider (prov);
        }
        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, "saliendo de addProvider");
    }

    /**
     * This method returns whether the given CRL is the CRL associated with the given certificate
     * or not. It checks that the CRL issuer name expected by the certificate (the cRLIssuer of its
     * first distribution point, or else the certificate issuer) is the same as the issuer name of the CRL.
     *
     * @param cert X509Certificate
     * @param crl X509CRL
     * @param providerInfoSet providers used to decode the certificate, or <code>null</code>
     *
     * @return Boolean the boolean <code>true</code> if the CRL corresponds to the certificate, <code>false</code> if not,
     * or <code>null</code> on error
     */
    @SuppressWarnings("deprecation")
    public static Boolean isTheCRLAsociatedWithCert (X509Certificate cert, X509CRL crl, ProviderInfoSet providerInfoSet)
    {
        Name certIssuer  = null;
        Name x500testName = null;

        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, "Begining procedure isTheCRLAsociatedWithCert()");
        try
        {
            /* convert the certificate to the ASN.1 certificate */
            if (!(cert instanceof rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate))
            {
                CertificateFactory cf = null;
                if (providerInfoSet != null && providerInfoSet.getArrayList () != null && providerInfoSet.getArrayList ().size () > 0)
                {
                    cf = (CertificateFactory) getInstance (Class.forName ("java.security.cert.CertificateFactory"), "X.509", providerInfoSet);
                }
                else
                {
                    cf = CertificateFactory.getInstance ("X.509", locateTbsCryptoProviderName ());
                }
                cert = (X509Certificate) cf.generateCertificate (new ByteArrayInputStream (cert.getEncoded ()));
            }
            DistributionPoint[] dp = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getCRLDistributionPoints ((rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate) cert);

            /* check if the CDP extension is present */
            if ((dp == null) || (dp.length <= 0))
            {
                getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, "CDP extension not present !!");
                certIssuer = (Name) ((rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate) cert).getIssuerDN ();
            }
            else
            {
                getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, new StringBuffer ().append ("number of distribution points: ").append (dp.length).toString ());

                // only dp[0] is taken into account
                if ((dp[0].cRLIssuer == null) || (dp[0].cRLIssuer.isEmpty ()))
                {
                    getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, "CRL issuer matches the certificate issuer");
                    certIssuer = (Name) ((rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate) cert).getIssuerDN ();
                }
                else
                {
                    getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, "CRL Issuer found");
                    // The loop looks only at the first GeneralName: if it is not type 4 the method
                    // logs and returns null without checking later names.
                    for (int j = 0; j < dp[0].cRLIssuer.size (); j++)
                    {
                        GeneralName gName = ((GeneralName) dp[0].cRLIssuer.elementAt (j));

                        /* only the first name is checked; it must be a directory name */
                        if (gName.getType () == 4)
                        {
                            certIssuer = new Name ((X500Name) gName.getSunGeneralName ());
                            break;
                        }
                        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10, "DistributionPoint.cRLIssuer has to content at least an X500 DN. Issuer Name not found.");
                        return null;
                    }
                }
            }
        }
        catch (Throwable e)
        {
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10, new StringBuffer ().append ("Exception searching the CRL Issuer Name: ").append (TBSException.getStackTrace (e)).toString ());
            return null;
        }

        try
        {
            // The CRL issuer is rebuilt as a Name so equals compares the same representation on
            // both sides.
            x500testName = new Name (crl.getIssuerDN ().getName ());
        }
        catch (IOException ioe)
        {
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10, new StringBuffer ().append ("Error constructing the directory name: ").append (crl.getIssuerDN ().getName ()).toString ());
            return null;
        }

        // Null from this method means the match could not be decided, which differs from FALSE
        // meaning the issuers differ.
        return new Boolean (certIssuer.equals (x500testName));
    }

    public static Boolean isTheCRLAsociatedWithCert (X509Certificate cert, X509CRL crl)
    {
        return isTheCRLAsociatedWithCert (cert, crl, null);
    }

    /**
     * Arranges the elements of an X509Certificate[] in order to create the certificate chain starting
     * from the first certificate. This operation returns <code>null</code> if some certificate
     * cannot be linked to the chain.
     * The method could be used to determine the order of a bag of certificates (signer + more CA certs) once is decoded.
     *
     * @param certChain certificate chain.
     * @param clientCertFirst whether the chain is returned in the built order or reversed.
     *
     * @return ordered <code>X509Certificate[]</code> chain.
     */
    public static X509Certificate[] arrangeCertificateChain (X509Certificate[] certChain, boolean clientCertFirst)
    throws IOException
    {
        // Fail if the input is null
        if (certChain == null || certChain.length <= 0 || certChain[0] == null)
        {
            return null;
        }

        // sameIssuers holds the chain being built, with index 0 at one end and the last element at
        // the other; unmatchedCerts holds certificates not yet placed.
        Vector sameIssuers = new Vector ();
        Vector unmatchedCerts = new Vector ();

        boolean endSc = false, endIs = false;
        boolean toContinue = false;
        int i = 0, j = 0;
        X509Certificate subjectCert, issuerCert;
        Name subjectDN, issuerDN;

        // The first input certificate seeds the chain; every other certificate must link to it,
        // directly or through others.
        sameIssuers.addElement (certChain[0]);
        for (i = 1; i < certChain.length; i++)
        {
            unmatchedCerts.addElement (certChain[i]);
        }

        // Each pass tries to extend both ends; the loop stops when everything is placed or neither
        // end can grow further.
        while (unmatchedCerts.size () > 0 && (!endSc || !endIs))
        {
            // busca un certificado emitido por el ultimo de la cadena
            toContinue = false;
            for (i = 0; i < unmatchedCerts.size () && !toContinue && !endSc; i++)
            {
                // The tail of the chain is re-read on each pass because a successful match appends
                // to it.
                subjectCert = (X509Certificate) sameIssuers.elementAt (sameIssuers.size () - 1);
                issuerCert = (X509Certificate) unmatchedCerts.elementAt (i);

                subjectDN = new Name (subjectCert.getSubjectDN ().getName ());
                issuerDN = new Name (issuerCert.getIssuerDN ().getName ());

                // An empty subject cannot be matched with an issuer, so the tail search stops for
                // this pass.
                if (subjectDN.isEmpty ())
                {
                    // No se puede continuar la cadena con este certificado
                    break;
                }
                // The names must match and the signature must verify against the tail's key; a
                // name match with a bad signature is logged and the search moves on.
                if (issuerDN.equals (subjectDN))
                {
                    try
                    {
                        issuerCert.verify (subjectCert.getPublicKey ());

                        toContinue = true;
                        // Removing at i while the loop keeps running is safe only because
                        // toContinue ends the loop right after this removal.
                        unmatchedCerts.removeElementAt (i);
                        sameIssuers.addElement (issuerCert);
                    }
                    catch (Exception e)
                    {
                        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10, new StringBuffer ().append ("Error: ").append (TBSException.getStackTrace (e)).toString ());
                    }
                }
            }
            if (!toContinue)
            {
                endSc = true;
            }

            // busca el emisor del primero de la cadena
            toContinue = false;
            // Head search: a remaining certificate whose subject equals the issuer of chain[0],
            // and whose key verifies chain[0], is put in front.
            for (j = 0; j < unmatchedCerts.size () && !toContinue && !endIs; j++)
            {
                subjectCert = (X509Certificate) unmatchedCerts.elementAt (j);
                issuerCert = (X509Certificate) sameIssuers.elementAt (0);

                subjectDN = new Name (subjectCert.getSubjectDN ().getName ());
                issuerDN = new Name (issuerCert.getIssuerDN ().getName ());

                // Comprobamos si es padre
                if (issuerDN.equals (subjectDN))
                {
                    // let's verify the signature
                    try
                    {
                        issuerCert.verify (subjectCert.getPublicKey ());

                        toContinue = true;
                        unmatchedCerts.removeElementAt (j);
                        // Inserting at index 0 makes the newly found issuer the new head of the
                        // chain.
                        sameIssuers.insertElementAt (subjectCert, 0);
                    }
                    catch (Exception e)
                    {
                        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10, new StringBuffer ().append ("Error: ").append (TBSException.getStackTrace (e)).toString ());
                    }
                }
            }
            if (!toContinue)
            {
                endIs = true;
            }
        }

        // Any certificate left unplaced means the set is not one linear chain, and the whole
        // result is null.
        if (unmatchedCerts.size () != 0)
        {
            return null;
        }

        X509Certificate[] builtCertChain = new X509Certificate[sameIssuers.size ()];
        X509Certificate elCert;
        // With clientCertFirst the built order is returned as is, otherwise it is reversed; for a
        // chain [A,B,C] false gives [C,B,A].
        for (i = 0; i < builtCertChain.length; i++)
        {
            // se invierte el orden si clientCertFirst es false
            if (clientCertFirst)
            {
                elCert = (X509Certificate) sameIssuers.elementAt (i);
                builtCertChain[i] = elCert;
            }
            else
            {
                elCert = (X509Certificate) sameIssuers.elementAt (sameIssuers.size () - (1 + i));
                builtCertChain[i] = elCert;
            }
        }

        return builtCertChain;
    }

    public static CertificateChainInfo[] verifyCertificateChains (String[] aliases, TbscryptoKS tbsKeyStore)
    {
        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, "entrando en verifyCertificateChains");
        if (aliases == null || tbsKeyStore == null)
        {
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10, "parámetros incorrectos");
            return null;
        }

        CertificateChainInfo[] infos = new CertificateChainInfo[aliases.length];
        X509Certificate foundCert;
        for (int i = 0; i < aliases.length; i++)
        {
            infos[i] = new CertificateChainInfo ();
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, new StringBuffer ().append ("Buscando cadena del certificado ").append (aliases[i]).toString ());
            if (aliases[i] == null)
            {
                // A null alias is replaced by "" in the caller's array so the lookup below does
                // not fail on toLowerCase.
                aliases[i] = "";
            }
            // el alias se busca en minusculas
            try
            {
                // Aliases are looked up in lower case, so the keystore entries must be stored in
                // lower case to be found.
                foundCert = (X509Certificate) tbsKeyStore.getKs().getCertificate (aliases[i].toLowerCase ());
                if (foundCert == null)
                {
                    getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, "Certificado no encontrado en el keyStore");
                    // A missing certificate is reported as error 1 with an empty chain and does
                    // not stop the other aliases.
                    infos[i].setError (1);
                    infos[i].setCertificateChain (new X509Certificate[0]);
                }
                else
                {
                    tbsKeyStore.buildCertificateChain (foundCert, infos[i]);
                }
            }
            catch (KeyStoreException e)
            {
                getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10, "Error en el acceso al keystore");
                // Any keystore access failure discards the results for every alias and returns
                // null.
                return null;
            }
        }

        return infos;
    }

    /**
     * Buscar los certificados subordinados de un dado certificado en un KeyStore.
     *
     * @param cert X509Certificate certificado emisor del cual se buscaran los subordinados.
     * @param ks KeyStore keyStore donde buscar los certificados subordinados.
     *
     * @return <code>X509Certificate[]</code> con los certificados subordinados.
     */
    public static X509Certificate[] getSubordinatedCertificates (X509Certificate cert, KeyStore ks)
    {
        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, "entrando en getSubordinatedCertificates");
        if (cert == null || ks == null)
        {
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, "parámetros incorrectos");
            return new X509Certificate[0];
        }

        Vector subordinated = new Vector ();
        X509Certificate subCert;
        try
        {
            Enumeration aliases = ks.aliases ();
            while (aliases.hasMoreElements ())
            {
                subCert = (X509Certificate) ks.getCertificate ((String) aliases.nextElement ());
                // check for the same DN with the subject DN.
                if (!cert.getSubjectDN ().getName ().equals (subCert.getSubjectDN ().getName ()))
                {
                    // check the subordinates
                    if (subCert.getIssuerDN ().getName ().equals (cert.getSubjectDN ().getName ()))
                    {
                        try
                        {
                            // A name match alone is not enough; only certificates whose signature
                            // verifies with cert's public key are added, and verification failures
                            // are ignored.
                            subCert.verify (cert.getPublicKey ());
                            subordinated.addElement (subCert);
                        }
                        catch (Exception e)
                        {
                            // do nothing.
                        }
                    }
                }
            }
        }
        catch (KeyStoreException e)
        {
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10, "Error en el acceso al keystore");
            // Keystore errors give null, while bad arguments give an empty array, so callers must
            // handle both.
            return null;
        }

        return (X509Certificate[]) subordinated.toArray (new X509Certificate[0]);
    }

    /**
     * Crea una instancia de <code>requiredClass</code> mediante su metodo
     * getInstance(String, String), probando los proveedores del conjunto dado.
     */
    public static Object getInstance (final Class requiredClass, final String actualAlg, final ProviderInfoSet providerInfoSet)
    throws Throwable
    {
        return getInstance (requiredClass, new String[] {actualAlg}, providerInfoSet);
    }

    public static Object getInstance (final Class requiredClass, final String[] distributorAlgNames, final ProviderInfoSet providerInfoSet)
    throws Throwable
    {
        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, "Entering getInstance new version...");

        Throwable lastNestedException = null;
        Object toRet = null;

        if (providerInfoSet != null && providerInfoSet.getArrayList () != null && providerInfoSet.getArrayList ().size () != 0 && requiredClass != null && distributorAlgNames != null)
        {
            ArrayList infoProviderList = providerInfoSet.getArrayList ();
            ProviderInfo actualProviderInfo;
            Method toCall = null;
            try
            {
                // The static getInstance(String algorithm, String provider) is looked up by
                // reflection, so requiredClass must be an engine class with that factory method.
                toCall = requiredClass.getMethod ("getInstance", Class.forName ("java.lang.String"), Class.forName ("java.lang.String"));
            }
            catch (NoSuchMethodException e)
            {
                getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10, new StringBuffer ().append ("Class ").append (requiredClass.getName ()).append (" has no getInstance(String, String) method.").toString ());
                return null;
            }
            catch (ClassNotFoundException e)
            {
                getLog ((utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass)).writeTrace (10, "Could not find class java.lang.String.");
                return null;
            }

            int j = 0;
            // Providers are tried in list order, and for each one every algorithm name in order;
            // the first non-null instance wins.
            for (int i = 0; i < infoProviderList.size (); i++)
            {
                actualProviderInfo = (ProviderInfo) infoProviderList.get (i);
                for (j = 0; j < distributorAlgNames.length; j++)
                {
                    String actualAlg = distributorAlgNames[j];
                    try
                    {
                        // The receiver is null because getInstance is static.
                        if ((toRet = toCall.invoke ((Object) null, new Object[] {actualAlg, actualProviderInfo.getProviderName ()})) != null)
                        {
                            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, new StringBuffer ().append ("Instance of ").append (requiredClass.getName ()).append (" (").append (actualAlg).append (") created with provider ").append (actualProviderInfo.getProviderName ()).toString ());
                            return toRet;
                        }
                        else
                        {
                            continue;
                        }
                    }
                    catch (Throwable e)
                    {
                        lastNestedException = e;
                        // InvocationTargetException wraps what getInstance itself threw, so its
                        // cause carries the provider's real reason for refusing.
                        if (lastNestedException instanceof InvocationTargetException)
                        {
                            Throwable finalException = ((InvocationTargetException) lastNestedException).getTargetException ();
                            String stringException = finalException.getMessage ();
                            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, new StringBuffer ().append ("Could not create instance of ").append (requiredClass.getName ()).append (" (").append (actualAlg).append (") with provider (").append (actualProviderInfo.getProviderName ()).append (") because (").append (stringException).append (")").toString ());
                        }
                        else
                        {
                            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, new StringBuffer ().append ("Could not create instance of ").append (requiredClass.getName ()).append (" (").append (actualAlg).append (") with provider (").append (actualProviderInfo.getProviderName ()).append (")").toString ());
                        }
                    }
                }
            }
            // Null is returned when no provider and name gave an instance; the rethrow in the else
            // branch is reached only after a successful instance, since success returns early.
            if (toRet == null)
            {
                getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (10, new StringBuffer ().append ("Could not create instance of ").append (requiredClass.getName ()).append (" with any provider").toString ());
            }
            else
            {
                if (lastNestedException instanceof InvocationTargetException)
                {
                    throw ((InvocationTargetException) lastNestedException).getTargetException ();
                }
            }
        }
        else
        {
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (30, "Wrong parameters.");
        }

        return toRet;
    }

    public static Cipher getCipherInstance (String algorithm, ProviderInfoSet providerInfoSet)
    throws Throwable
    {
        Cipher c = null;
        try
        {
            // The library's AlgorithmID is tried first; any failure, including an unknown name,
            // falls back to the given providers or the system default.
            AlgorithmID ai = AlgorithmID.getAlgOIDByName (algorithm);
            c = ai.getCipherInstance ();
        }
        catch (Throwable e)
        {
            // With a non-empty provider set only those providers are tried; otherwise the default
            // JCA provider order is used.
            if (providerInfoSet != null && providerInfoSet.getArrayList () != null && providerInfoSet.getArrayList ().size () != 0)
            {
                c = (Cipher) getInstance (Class.forName ("javax.crypto.Cipher"), algorithm, providerInfoSet);
            }
            else
            {
                c = Cipher.getInstance (algorithm);
            }
        }

        return c;
    }

    /**
     * Obtiene el MessageDigest a partir del AlgorithmID del algoritmo; si no es
     * posible, lo crea con los proveedores dados o con los del sistema.
     */
    public static java.security.MessageDigest getMessageDigestInstance (String algorithm, ProviderInfoSet providerInfoSet)
    throws Throwable
    {
        java.security.MessageDigest md;
        try
        {
            AlgorithmID ai = AlgorithmID.getAlgOIDByName (algorithm);
            md = ai.getMessageDigestInstance ();
        }
        catch (Throwable e)
        {
            if (providerInfoSet != null && providerInfoSet.getArrayList () != null && providerInfoSet.getArrayList ().size () != 0)
            {
                md = (java.security.MessageDigest) getInstance (Class.forName ("java.security.MessageDigest"), algorithm, providerInfoSet);
            }
            else
            {
                md = java.security.MessageDigest.getInstance (algorithm);
            }
        }

        return md;
    }

    /**
     * Used to create an instance of AlgorithmParameters, first from the
     * Algorithm ID and otherwise with the given providers.
     * @param algorithm String Algorithm OID or name
     * @param providerInfoSet ProviderInfoSet
     * @return AlgorithmParameters
     */
    public static AlgorithmParameters getAlgorithmParametersInstance (String algorithm, ProviderInfoSet providerInfoSet)
    throws java.security.NoSuchProviderException, Throwable
    {
        AlgorithmParameters ap = null;
        try
        {
            AlgorithmID ai = AlgorithmID.getAlgOIDByName (algorithm);
            // The AlgorithmID path passes the provider set on, so both paths honour the same
            // providers.
            ap = ai.getAlgorithmParameters (ai.objectID, providerInfoSet);
        }
        catch (Throwable e)
        {
            if (providerInfoSet != null && providerInfoSet.getArrayList () != null && providerInfoSet.getArrayList ().size () != 0)
            {
                ap = (AlgorithmParameters) getInstance (Class.forName ("java.security.AlgorithmParameters"), algorithm, providerInfoSet);
            }
            else
            {
                ap = AlgorithmParameters.getInstance (algorithm);
            }
        }

        return ap;
    }

    public static Provider locateTbsCrytoProviderInstance ()
    {
        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, "Entering locateTbsCrytoProviderInstance...");
        Provider toret = null;
        Provider[] provs = Security.getProviders ();
        int i;
        // The first pass matches by instanceof and stops at the first TBSProvider found.
        for (i = 0; toret == null && i < provs.length; i++)
        {
            // test by instanceof
            if (provs[i] instanceof TBSProvider)
            {
                toret = provs[i];
                getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, new StringBuffer ().append ("Localizado por InstanceOf con nombre: ").append (toret.getName ()).toString ());
            }
        }
        // The second pass compares class names because a TBSProvider loaded by another class
        // loader fails instanceof.
        for (i = 0; toret == null && i < provs.length; i++)
        {
            // if not found, test by name, because the class could have been loaded by another context.
            if (provs[i].getClass ().getName ().equals (TBSProvider.class.getName ()))
            {
                toret = provs[i];
                getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, new StringBuffer ().append ("Localizado por nombre de clase con nombre: \"").append (toret.getName ()).append ("\"").append (", cargado por otro contexto").toString ());
            }
        }
        if (toret == null)
        {
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, "No existe ninguna instancia del provedor TbsCrypto Cargada en el sistema");
        }
        return toret;
    }

    public static ArrayList locateAllTbsCrytoProviderInstance ()
    {
        getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, "Entering locateTbsCrytoProviderInstance...");
        ArrayList matching = new ArrayList ();
        Provider[] provs = Security.getProviders ();
        int i;
        for (i = 0; i < provs.length; i++)
        {
            Provider prov = null;
            boolean jsr104 = false;
            prov = provs[i];
            // test by instanceof
            if (prov instanceof TBSProvider)
            {
                jsr104 = true;
                matching.add (prov);
                getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, new StringBuffer ().append ("Localizado por InstanceOf con nombre: ").append (prov.getName ()).toString ());
            }
            //if not found, test by name
            if (!jsr104 && prov.getClass ().getName ().equals (TBSProvider.class.getName ()))
            {
                matching.add (prov);
                getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, new StringBuffer ().append ("Localizado por nombre de clase con nombre: \"").append (prov.getName ()).append ("\"").append (", cargado por otro contexto").toString ());
            }
        }
        if (matching.size () < 1)
        {
            getLog (utilClass == null ? (utilClass = classForName ("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util")) : utilClass).writeTrace (20, "No existe ninguna instancia del provedor TbsCrypto Cargada en el sistema");
            // No match gives null rather than an empty list.
            matching = null;
        }
        return matching;
    }

    public static String locateTbsCryptoProviderName ()
    throws java.security.NoSuchProviderException
    {
        Provider prov;
        if ((prov = Util.locateTbsCrytoProviderInstance ()) == null)
        {
            // Callers that go through this method get NoSuchProviderException instead of a null
            // provider name.
            throw new java.security.NoSuchProviderException ("Couldn't locate an TBSProvider instance");
        }
        return prov.getName ();
    }

    /**
     * Encontrar el primer certificado cuya clave publica tenga como SHA-1
     * <code>digestedPublicKey</code>.
     * <p>
     * Se devolvera el primero que se encuentre en la lista, por tanto no nos
     * aseguramos de que sea unico en el caso de que existan repetidos.
     *
     * @param digestedPublicKey clave publica en formato SHA-1.
     * @param tks keystore donde buscar.
     *
     * @return String con el alias del certificado o <code>null</code> si no se
     * encontro.
     */
    private static String findAliasBySki (byte[] digestedPublicKey, TbscryptoKS tks)
    throws Exception
    {
        X509Certificate[] sameSKICerts = null;
        try
        {
            sameSKICerts = tks.findAllCertificatesWihtSKI (digestedPublicKey);

            if (sameSKICerts != null && sameSKICerts.length > 0)
            {
                // Only the first certificate with this key hash is used; duplicates are not
                // checked.
                return tks.getAlias (sameSKICerts[0], 0);
            }
        }
        catch (Exception e)
        {
            errorLog.writeTrace (10, "Error Localizando el certificado por el SHA-1 de la clave publica en el keystore");
            throw new Exception ("Error Localizando el certificado por el SHA-1 de la clave publica en el keystore", e);
        }

        return null;
    }

    private static X509Certificate findResponderCertificate (TbscryptoKS tks, BasicOCSPResponse resp, String subject, ProviderInfoSet providerInfoSet)
    throws Exception
    {
        X509Certificate[] sameSubjectCerts  = null;
        X509Certificate certToCheck         = null;
        X509Certificate certUse             = null;

        if (tks != null && resp != null && subject != null && !("".equals (subject)))
        {
            /* Se obtienen del keyStore todos los certificados con el subject indicado y
             * se devuelve el primero cuya clave publica verifica la respuesta OCSP. */
            sameSubjectCerts = tks.findAllCertificatesWithSubject (subject);
            if (sameSubjectCerts != null && sameSubjectCerts.length > 0)
            {
                // Candidates are tried in keystore order until one's public key verifies the
                // response; a failed verify just moves to the next.
                for (int i = 0; i < sameSubjectCerts.length && certUse == null; i++)
                {
                    certToCheck = sameSubjectCerts[i];
                    try
                    {
                        if (certToCheck != null)
                        {
                            resp.verify (certToCheck.getPublicKey (), providerInfoSet);
                            certUse = certToCheck;
                        }
                    }
                    catch (Exception e)
                    {
                        // Do nothing, try the next one.
                    }
                    catch (Throwable th)
                    {
                        throw th;
                    }
                }
            }
        }

        return certUse;
    }

    public static X509Certificate findOCSPResponderSignerCertificateInTrustKSForOCSPResponse (TbscryptoKS tks, BasicOCSPResponse resp, ProviderInfoSet providerInfoSet)
    throws Exception
    {
        X509Certificate certUse = null;

        if (tks == null || resp == null)
        {
            return null;
        }

        ResponderID respId = resp.getResponderID ();

        /* Caso 1: el emisor de la respuesta OCSP viene identificado por su nombre */
        if (respId.byName ())
        {
            certUse = findResponderCertificate (tks, resp, respId.getName ().getName (), providerInfoSet);
        }
        else
        {
            /* Caso 2: el emisor viene identificado por el hash de su clave publica */
            String ALIAS = findAliasBySki (respId.getKeyHash (), tks);
            // No alias for the key hash, or an empty one, means no signer can be found.
            if (ALIAS == null || ALIAS.equals (""))
            {
                return null;
            }
            certUse = (X509Certificate) tks.getKs ().getCertificate (ALIAS);
            if (certUse != null)
            {
                /* La clave publica del certificado localizado debe verificar la respuesta OCSP */
                try
                {
                    // The certificate found by key hash must still verify the response; failure
                    // gives null rather than an exception.
                    resp.verify (certUse.getPublicKey (), providerInfoSet);
                }
                catch (Exception e)
                {
                    certUse = null;
                }
            }
        }

        return certUse;
    }

    private static Class classForName (String name)
    {
        try
        {
            return Class.forName (name);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is turned into an Error, so callers of the logging helpers see no
            // checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError ().initCause (e);
        }
    }

    /**
     * These are the ASCII byte values of the probe string "aAzZ09+/="; a candidate encoding must
     * produce exactly these bytes.
     */
    private static final byte[] asciiProbe = {97, 65, 122, 90, 48, 57, 43, 47, 61}; /* 'a' 'A' 'z' 'Z' '0' '9' '+' '/' '=' */

    /* codificaciones candidatas, probadas en orden hasta encontrar una compatible con ASCII */
    private static final String[] encodingCandidates =
    {
        "ISO8859_1",
        "iso-8859-1",
        "ISO-8859-1",
        "iso_8859-1",
        "iso8859-1",
        "iso_8859_1",
        "iso8859_1",
        "Cp1252",
        "ASCII",
        "Default" /* Last Resource. */
    };

    /**
     * Null until detected or set; setEncoding can replace it at any time, bypassing the probe.
     */
    private static String asciiEncoding;
    private static Log errorLog;
    private static LogGenerator logGenerator;

    /* clase usada para obtener el log de las trazas de esta clase */
    private static Class utilClass = null;

    public static final String PROPERTY_FILE = "/propertyFiles/ASN1.properties";
    private static final String noLogGeneratorClassName = "rallelio.libs.com.tbsolutions.tbsutil.logs.NoLogGeneratorImpl";
    /**
     * Names of providers treated as hardware-backed elsewhere in the library.
     */
    public static final String[] HARDWARE_PROVIDERS = {"nCipherKM"};
}

package rallelio.libs.com.tbsolutions.tbscrypto.security.X509;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Escritor DER en orden normal (cada put añade un elemento completo al final).
 */
public class DerOutputStream extends ByteArrayOutputStream
{
    static void putLength(int len, ByteArrayOutputStream out)
    {
        if (len < 0x80)
        {
            out.write(len);
            return;
        }
        int n = 0;
        for (int v = len; v != 0; v >>>= 8) n++;
        out.write(0x80 | n);
        while (n-- > 0)
            out.write(len >>> (8 * n));
    }

    private void put(int tag, byte[] contenido)
    {
        write(tag);
        putLength(contenido.length, this);
        write(contenido, 0, contenido.length);
    }

    public void putOID(ObjectIdentifier oid) throws IOException
    {
        BAOSInvertido tlv = new BAOSInvertido();
        DerCoder.encodeOID(oid.toString(), tlv);
        write(tlv.toByteArray());
    }

    public void putOctetString(byte[] octetos)
    {
        put(0x04, octetos);
    }

    public void putUTF8String(String s) throws IOException
    {
        put(0x0C, s.getBytes("UTF-8"));
    }
}

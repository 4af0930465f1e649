/*
 * Reads DER elements one after another from a byte array. Each getDerValue() call returns the next
 * tag and contents as a DerValue and moves pos past them. getOID() reads one element and parses it
 * as an OBJECT IDENTIFIER with the Compiler.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.security.X509;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.ParseError;

/**
 * Lector secuencial de elementos DER sobre un array de bytes.
 */
public class DerInputStream
{
    private final byte[] buf;
    private int pos;

    public DerInputStream(byte[] data)
    {
        this.buf = data;
    }

    public int available()
    {
        return buf.length - pos;
    }

    /** Lee el siguiente elemento DER (longitudes definidas, forma corta o larga). */
    public DerValue getDerValue() throws IOException
    {
        // At least a tag octet and one length octet must remain.
        if (available() < 2)
            throw new IOException("Fin de datos DER");
        byte tag = buf[pos++];
        // Low five bits all set mark a multi-octet tag, which is refused.
        if ((tag & 0x1F) == 0x1F)
            throw new IOException("Etiqueta DER de varios octetos no soportada");
        int len = buf[pos++] & 0xFF;
        // Long form: the low seven bits count the length octets, up to four; e.g. 0x82 0x01 0x00
        // gives n 2 and length 256.
        if (len > 0x80)
        {
            int n = len & 0x7F;
            if (n > 4 || available() < n)
                throw new IOException("Longitud DER incorrecta");
            len = 0;
            while (n-- > 0)
                len = (len << 8) | (buf[pos++] & 0xFF);
        }
        else if (len == 0x80)
            throw new IOException("Longitud indefinida no permitida en DER");
        // A four-octet length can overflow to a negative value, hence the len < 0 check; the
        // contents must also fit in what remains.
        if (len < 0 || len > available())
            throw new IOException("Longitud DER mayor que los datos");
        byte[] data = new byte[len];
        System.arraycopy(buf, pos, data, 0, len);
        pos += len;
        return new DerValue(tag, data);
    }

    public ObjectIdentifier getOID() throws IOException
    {
        try
        {
            // The element is re-encoded whole, as tag, length and contents, so the Compiler can
            // parse it from its start.
            return new ObjectIdentifier(new Compiler(new ByteArrayInputStream(getDerValue().toByteArray())).oid());
        }
        catch (ParseError e)
        {
            throw new IOException("Se esperaba un OBJECT IDENTIFIER");
        }
    }
}

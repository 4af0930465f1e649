package rallelio.libs.com.tbsolutions.tbscrypto.security.X509;

import java.io.IOException;

/**
 * Un elemento DER (etiqueta, longitud y contenido) con etiqueta de un solo octeto.
 */
public class DerValue
{
    private final byte tag;
    private final byte[] data;

    public DerValue(byte tag, byte[] value)
    {
        this.tag = tag;
        // The array is cloned here and in getDataBytes, so the caller's array stays separate.
        this.data = value.clone();
    }

    /** Decodifica un único elemento DER que ocupa todo el array. */
    public DerValue(byte[] encoding) throws IOException
    {
        DerInputStream in = new DerInputStream(encoding);
        DerValue v = in.getDerValue();
        // The array must hold exactly one element; trailing bytes are rejected.
        if (in.available() != 0)
            throw new IOException("Datos sobrantes tras el valor DER");
        this.tag = v.tag;
        this.data = v.data;
    }

    public byte getTag()
    {
        return tag;
    }

    /** Octetos de contenido, sin etiqueta ni longitud. */
    public byte[] getDataBytes()
    {
        return data.clone();
    }

    public DerInputStream toDerInputStream()
    {
        return new DerInputStream(data);
    }

    /** Codificación DER completa. */
    public byte[] toByteArray() throws IOException
    {
        DerOutputStream out = new DerOutputStream();
        // A tag such as 0xA0 widens to a negative int, but put keeps only its low eight bits.
        out.put(tag, data);
        return out.toByteArray();
    }
}

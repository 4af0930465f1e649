package rallelio.libs.com.tbsolutions.tbscrypto.security.X509;

import java.io.IOException;

/**
 * OBJECT IDENTIFIER de ASN.1, guardado en su forma con puntos.
 */
public class ObjectIdentifier
{
    private final String oid;

    /** Decodifica los octetos de contenido DER de un OID. */
    ObjectIdentifier(byte[] contenido) throws IOException
    {
        if (contenido.length == 0 || (contenido[contenido.length - 1] & 0x80) != 0)
            throw new IOException("OID mal codificado");
        StringBuilder sb = new StringBuilder();
        long valor = 0;
        boolean primero = true;
        for (int i = 0; i < contenido.length; i++)
        {
            valor = (valor << 7) | (contenido[i] & 0x7F);
            if ((contenido[i] & 0x80) != 0) continue;
            if (primero)
            {
                int v0 = valor < 40 ? 0 : valor < 80 ? 1 : 2;
                sb.append(v0).append('.').append(valor - v0 * 40);
                primero = false;
            }
            else
                sb.append('.').append(valor);
            valor = 0;
        }
        this.oid = sb.toString();
    }

    public boolean isEqual(ObjectIdentifier otro)
    {
        return otro != null && oid.equals(otro.oid);
    }

    public boolean equals(Object obj)
    {
        return obj instanceof ObjectIdentifier && isEqual((ObjectIdentifier) obj);
    }

    public int hashCode()
    {
        return oid.hashCode();
    }

    public String toString()
    {
        return oid;
    }
}

package rallelio.libs.com.tbsolutions.tbscrypto.security.X509;

import java.io.IOException;

import javax.security.auth.x500.X500Principal;

/**
 * Nombre distinguido X.500 (directoryName de GeneralName), apoyado en X500Principal para
 * la conversión entre su codificación DER y su forma de texto.
 */
public class X500Name implements GeneralNameInterface
{
    private final X500Principal principal;

    /** Construye el nombre a partir de una cadena RFC 1779/2253 ("CN=..., O=..., C=ES"). */
    public X500Name(String dn) throws IOException
    {
        // X500Principal rejects malformed names with IllegalArgumentException, which is rethrown
        // as IOException with the original as its cause.
        try
        {
            principal = new X500Principal(dn);
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Construye el nombre a partir de la codificación DER de un Name (SEQUENCE de RDN). */
    public X500Name(byte[] der) throws IOException
    {
        try
        {
            principal = new X500Principal(der);
        }
        catch (IllegalArgumentException e)
        {
            // Same conversion as in the string constructor.
            throw new IOException(e.getMessage(), e);
        }
    }

    public byte[] getEncoded()
    {
        return principal.getEncoded();
    }

    public int getType()
    {
        // 4 is the directoryName alternative, as listed in GeneralNameInterface.
        return 4;
    }

    /** Forma RFC 1779 con ", " entre RDN, como la de los certificados del JDK. */
    public String toString()
    {
        return principal.toString();
    }
}

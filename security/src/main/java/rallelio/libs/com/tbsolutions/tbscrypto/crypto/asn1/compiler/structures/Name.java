package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Principal;

import javax.security.auth.x500.X500Principal;

import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.X500Name;

/**
 * Name de X.509 (RDNSequence). Guarda la codificación DER tal como llega y la escribe
 * sin cambios; dos Name son iguales si lo son sus formas canónicas (RFC 2253).
 */
public class Name implements Principal
{
    private final X500Principal principal;

    /** Nombre vacío (SEQUENCE sin RDN). */
    public Name()
    {
        // 0x30 0x00 is a SEQUENCE of zero length, that is, no RDNs.
        principal = new X500Principal(new byte[] {0x30, 0x00});
    }

    public Name(X500Name x500Name)
    {
        principal = new X500Principal(x500Name.getEncoded());
    }

    /** A partir de la forma de texto RFC 1779/2253, por ejemplo "CN=Nombre, O=Empresa, C=ES". */
    public Name(String dn) throws IOException
    {
        this(new X500Name(dn));
    }

    /** A partir de la codificación DER del Name. */
    public Name(byte[] der) throws IOException
    {
        this(new X500Name(der));
    }

    public byte[] getEncoded()
    {
        return principal.getEncoded();
    }

    public void encode(OutputStream os) throws IOException
    {
        os.write(getEncoded());
    }

    public boolean isEmpty()
    {
        // Two bytes is just the SEQUENCE header with zero length; any RDN makes the encoding
        // longer.
        return getEncoded().length <= 2;
    }

    /**
     * Forma del nombre que dan los certificados del JDK, por ejemplo "CN=Nombre, O=Empresa, C=ES";
     * el constructor Name(String) la acepta.
     */
    public String getName()
    {
        return principal.toString();
    }

    public boolean equals(Object obj)
    {
        // X500Principal equality compares canonical forms, so differences in case or spacing of
        // values do not matter.
        return obj instanceof Name && principal.equals(((Name) obj).principal);
    }

    public int hashCode()
    {
        return principal.hashCode();
    }

    public String toString()
    {
        return getName();
    }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.X500Name;

/**
 * Name de X.509 (RDNSequence). Guarda la codificación DER tal como llega y la escribe
 * sin cambios; dos Name son iguales si lo son sus formas canónicas (RFC 2253).
 */
public class Name implements Principal
{
    /** Palabras clave de getName para tipos que RFC 2253 escribiría como OID y valor hexadecimal. */
    private static final Map<String, String> PALABRAS_CLAVE = new HashMap<String, String>();

    static
    {
        PALABRAS_CLAVE.put("1.2.840.113549.1.9.1", "EMAILADDRESS");
        PALABRAS_CLAVE.put("2.5.4.5", "SERIALNUMBER");
        PALABRAS_CLAVE.put("2.5.4.4", "SURNAME");
        PALABRAS_CLAVE.put("2.5.4.42", "GIVENNAME");
        PALABRAS_CLAVE.put("2.5.4.12", "T");
        PALABRAS_CLAVE.put("2.5.4.46", "DNQ");
    }

    private final X500Principal principal;

    /** Nombre vacío (SEQUENCE sin RDN). */
    public Name()
    {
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
        return getEncoded().length <= 2;
    }

    /**
     * Forma RFC 2253 del nombre, por ejemplo "CN=Nombre,O=Empresa,C=ES", con las palabras clave
     * de PALABRAS_CLAVE; el constructor Name(String) la acepta.
     */
    public String getName()
    {
        return principal.getName(X500Principal.RFC2253, PALABRAS_CLAVE);
    }

    public boolean equals(Object obj)
    {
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

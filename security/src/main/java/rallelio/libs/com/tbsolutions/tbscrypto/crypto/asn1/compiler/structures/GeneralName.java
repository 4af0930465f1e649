package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.DerValue;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.GeneralNameInterface;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.OtherName;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.X500Name;

/**
 * GeneralName de X.509: la alternativa (etiqueta de contexto [0]..[8]) y su contenido
 * codificado. directoryName [4] lleva el Name completo dentro de la etiqueta explícita.
 */
public class GeneralName
{
    private static final int otherName = 0;
    private static final int directoryName = 4;
    private static final int uniformResourceIdentifier = 6;

    /** Octeto identificador, por ejemplo 0x86 (URI) o 0xA4 (directoryName). */
    private final int etiqueta;
    private final byte[] contenido;

    /**
     * A partir del valor DER tal como se lee: su etiqueta es la de la alternativa. El GeneralName
     * se escribe siempre con su etiqueta de contexto, sea cual sea explicit.
     */
    public GeneralName(DerValue valor, boolean explicit)
    {
        // Masking keeps the identifier as an unsigned octet, so 0xA4 stays 164 rather than a
        // negative value.
        etiqueta = valor.getTag() & 0xFF;
        contenido = valor.getDataBytes();
    }

    /** directoryName con el Name dado. */
    public GeneralName(Name name, boolean explicit)
    {
        // 0xA0 marks context class and constructed; with 4 this gives 0xA4.
        etiqueta = 0xA0 | directoryName;
        contenido = name.getEncoded();
    }

    /** Número de la alternativa: 0 otherName, 1 rfc822Name, 2 dNSName, 4 directoryName, 6 URI... */
    public int getType()
    {
        // The low five bits of the identifier octet are the tag number: 0x86 gives 6, 0xA4 gives
        // 4.
        return etiqueta & 0x1F;
    }

    /** Texto del nombre: la cadena IA5 (rfc822Name, dNSName, URI) o el Name en forma RFC 2253. */
    public String getName()
    {
        switch (getType())
        {
            case 1:
            case 2:
            case uniformResourceIdentifier:
                return Util.toASCIIString(contenido);
            case directoryName:
                // If the content does not parse as a Name, this falls back to the generic text
                // form instead of failing.
                try
                {
                    return new Name(contenido).getName();
                }
                catch (IOException e)
                {
                    return Util.toString(contenido);
                }
            default:
                return Util.toString(contenido);
        }
    }

    /** X500Name para directoryName y OtherName para otherName; null para las demás alternativas. */
    public GeneralNameInterface getSunGeneralName() throws Exception
    {
        switch (getType())
        {
            case directoryName:
                return new X500Name(contenido);
            case otherName:
                // otherName is rebuilt as a whole DerValue with its original identifier octet.
                return new OtherName(new DerValue((byte) etiqueta, contenido));
            default:
                return null;
        }
    }

    public void encode(OutputStream os) throws IOException
    {
        // Writes the stored identifier octet and content unchanged, so a name that was read is
        // written back the same.
        DerCoder.tlv(etiqueta, contenido, os);
    }

    public String toString()
    {
        return "[" + getType() + "] " + getName();
    }
}

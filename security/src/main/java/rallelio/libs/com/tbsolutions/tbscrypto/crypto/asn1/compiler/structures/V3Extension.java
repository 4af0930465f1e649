package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Extensión X.509 v3: Extension ::= SEQUENCE { extnID, critical BOOLEAN DEFAULT FALSE,
 * extnValue OCTET STRING }. Cada subclase codifica el contenido de extnValue.
 */
public abstract class V3Extension
{
    protected String objectID;
    protected boolean critical;

    protected V3Extension(String objectID, boolean critical)
    {
        this.objectID = objectID;
        this.critical = critical;
    }

    /** Escribe (en un BAOSInvertido) la codificación DER que va dentro de extnValue. */
    protected abstract void encodeValue(OutputStream os) throws IOException;

    /** Escribe extnValue completo: el OCTET STRING que envuelve el valor. */
    protected void encodeExtnValue(OutputStream os) throws IOException
    {
        // The length covers only what encodeValue adds after ini.
        int ini = ((BAOSInvertido) os).size();
        encodeValue(os);
        DerCoder.encodeOCT(((BAOSInvertido) os).size() - ini, os);
    }

    public void encode(OutputStream os) throws IOException
    {
        int ini = ((BAOSInvertido) os).size();
        encodeExtnValue(os);
        // critical has DEFAULT FALSE and DER omits default values, so false writes nothing.
        if (critical)
            DerCoder.encodeBool(true, os);
        // The OID is written after extnValue and critical because the stream fills from the end.
        // The output order is extnID, critical, extnValue.
        DerCoder.encodeOID(objectID, os);
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - ini, os);
    }

    public String getObjectID()
    {
        return objectID;
    }

    public boolean isCritical()
    {
        return critical;
    }

    public void setCritical(boolean critical)
    {
        this.critical = critical;
    }

    /** Codificación DER de la extensión completa. */
    public byte[] getEncoded() throws IOException
    {
        // A new stream is used on each call because encode writes only into a BAOSInvertido.
        BAOSInvertido baos = new BAOSInvertido();
        encode(baos);
        return baos.toByteArray();
    }

    /** extnValue (OCTET STRING con su cabecera), como X509Extension.getExtensionValue. */
    public byte[] getEncodedValue() throws IOException
    {
        BAOSInvertido baos = new BAOSInvertido();
        encodeExtnValue(baos);
        return baos.toByteArray();
    }

    public String toString()
    {
        return objectID + (critical ? " (critical)" : "");
    }
}

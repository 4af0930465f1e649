package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.DerValue;

/**
 * Valor de un atributo. O bien un valor interpretado (valor) con la etiqueta de su tipo
 * (codificacion: "PrintableString", "UTF8String", "OID", "Time", "SigningCertificate"...),
 * o bien su codificación DER sin interpretar (derValue).
 */
public class AttributeValue
{
    public Object valor;
    public String codificacion;
    /** Codificación DER del valor cuando no se ha interpretado. */
    public byte[] derValue;
    public boolean isDefined;

    /**
     * Use this form for an interpreted value. codificacion must then be non-null, because encode
     * calls equals on it.
     */
    public AttributeValue(Object valor, String codificacion)
    {
        this.valor = valor;
        this.codificacion = codificacion;
        this.isDefined = true;
    }

    /** Valor o valores ya codificados en DER, que se escriben tal cual. */
    public AttributeValue(byte[] derValue)
    {
        this.derValue = derValue;
        this.isDefined = true;
    }

    /** Valor DER de etiqueta tag y contenido data. */
    public AttributeValue(byte tag, byte[] data) throws IOException
    {
        // DerValue produces the whole tag, length and content. The array is stored as already
        // encoded and written unchanged.
        this(new DerValue(tag, data).toByteArray());
    }

    public void encode(OutputStream os) throws IOException
    {
        // A null valor means the attribute was built from DER bytes, and codificacion is never
        // read. derValue must then be set, or write throws NullPointerException.
        if (valor == null)
            os.write(derValue);
        else if (codificacion.equals("PrintableString"))
            DerCoder.tlv(0x13, ((String) valor).getBytes("US-ASCII"), os);
        else if (codificacion.equals("T61String"))
            DerCoder.tlv(0x14, ((String) valor).getBytes("ISO-8859-1"), os);
        else if (codificacion.equals("IA5String"))
            DerCoder.encodeIA5String((String) valor, os);
        else if (codificacion.equals("UNIString"))
            DerCoder.tlv(0x1C, ((String) valor).getBytes("UTF-32BE"), os);
        else if (codificacion.equals("BMPString"))
            DerCoder.tlv(0x1E, ((String) valor).getBytes("UTF-16BE"), os);
        else if (codificacion.equals("UTF8String"))
            DerCoder.encodeUTF8String((String) valor, os);
        else if (codificacion.equals("OID") || codificacion.equals("ContentType"))
            DerCoder.encodeOID(valor instanceof PKCS7 ? ((PKCS7) valor).getObjectID() : (String) valor, os);
        else if (codificacion.equals("OctectString") || codificacion.equals("messageDigest"))
            DerCoder.tlv(0x04, (byte[]) valor, os);
        else if (codificacion.equals("Time"))
            DerCoder.encodeTime((Date) valor, os);
        else if (codificacion.equals("GenTime"))
            DerCoder.encodeGeneralizedTime((Date) valor, os);
        else
            encodeEstructura(os);
    }

    /** Los demás valores (SigningCertificate, PKCS7SignedData, SignerInfo...) se codifican a sí mismos. */
    private void encodeEstructura(OutputStream os) throws IOException
    {
        try
        {
            // getMethod finds only public methods. The value's class needs a public
            // encode(OutputStream), or this ends in the IOException below.
            valor.getClass().getMethod("encode", OutputStream.class).invoke(valor, os);
        }
        catch (java.lang.reflect.InvocationTargetException e)
        {
            // An IOException thrown by the value's own encode is rethrown as is, and any other
            // cause is wrapped.
            if (e.getCause() instanceof IOException)
                throw (IOException) e.getCause();
            throw new IOException(e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new IOException("Valor de atributo sin codificación: " + codificacion, e);
        }
    }

    public String toString()
    {
        // When valor is null, derValue must be set, or this throws NullPointerException.
        return valor != null ? valor.toString() : "DER " + derValue.length + " bytes";
    }
}

/*
 * Writes DER elements in forward order onto a ByteArrayOutputStream, each put appending a complete
 * tag, length and contents.
 */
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
    void put(int tag, byte[] contenido) throws IOException
    {
        write(tag);
        DerCoder.longitud(contenido.length, this);
        write(contenido);
    }

    public void putOID(ObjectIdentifier oid) throws IOException
    {
        // DerCoder writes into a BAOSInvertido, so the OID is built there as a whole TLV and then
        // appended in finished form.
        BAOSInvertido tlv = new BAOSInvertido();
        DerCoder.encodeOID(oid.toString(), tlv);
        write(tlv.toByteArray());
    }

    public void putOctetString(byte[] octetos) throws IOException
    {
        put(0x04, octetos);
    }

    public void putUTF8String(String s) throws IOException
    {
        // UTF8String, tag 0x0C, whose contents are the string's UTF-8 bytes.
        put(0x0C, s.getBytes("UTF-8"));
    }
}

/*
 * Encodes an OtherKeyAttribute into a BAOSInvertido and wraps the whole in a SEQUENCE sized from
 * how much the stream grew. The optional pre-encoded keyAttr bytes are written first so that,
 * after the OID is prepended, they follow it.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * OtherKeyAttribute ::= SEQUENCE {
 *      keyAttrId OBJECT IDENTIFIER,
 *      keyAttr ANY DEFINED BY keyAttrId OPTIONAL }
 * keyAttr se guarda ya codificado en DER.
 */
public class OtherKeyAttribute {

    private String keyAttrId;
    private byte[] keyAttr;

    public OtherKeyAttribute(String keyAttrId, byte[] keyAttr) {
        this.keyAttrId = keyAttrId;
        this.keyAttr = keyAttr;
    }

    public void encode(OutputStream os) throws IOException {
        int inicio = ((BAOSInvertido) os).size();
        // A null keyAttr leaves the attribute out, giving a SEQUENCE that holds only the OID.
        if (keyAttr != null) {
            os.write(keyAttr);
        }
        DerCoder.encodeOID(keyAttrId, os);
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicio, os);
    }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * RecipientInfo de tipo ori [4]:
 * OtherRecipientInfo ::= SEQUENCE {
 *      oriType OBJECT IDENTIFIER,
 *      oriValue ANY DEFINED BY oriType }
 * oriValue se guarda ya codificado en DER.
 */
public class OtherRecipientInfo extends RecipientInfo {

    private String oriType;
    private byte[] oriValue;

    public OtherRecipientInfo(String oriType, byte[] oriValue) {
        this.oriType = oriType;
        this.oriValue = oriValue;
    }

    public byte[] getEncoded() throws IOException {
        BAOSInvertido baos = new BAOSInvertido();
        encode(baos);
        return baos.toByteArray();
    }

    public void encode(OutputStream os) throws IOException {
        // The cast means only a BAOSInvertido works here, and any other stream throws
        // ClassCastException.
        int inicio = ((BAOSInvertido) os).size();
        // Written back to front: value, OID, the length of both, then tag 0xA4 (context-specific
        // constructed [4]), which takes the place of the SEQUENCE tag. A 10-byte value and a
        // 9-byte OID give a length of 19.
        os.write(oriValue);
        DerCoder.encodeOID(oriType, os);
        DerCoder.longitud(((BAOSInvertido) os).size() - inicio, os);
        os.write(0xA4);
    }

    /**
     * ori no lleva versión; se da 3, la versión que RFC 5652 exige al EnvelopedData que lo
     * contiene, para que PKCS7EnvelopedData no lo trate como versión 0.
     */
    public BigInteger getVersion() {
        return BigInteger.valueOf(3);
    }
}

/*
 * Encodes a RecipientKeyIdentifier into a BAOSInvertido, writing the optional other and date
 * fields before the key identifier so that, once prepended, the output reads identifier, date,
 * other. Unlike the other encoders here, explicit starts false, so by default no SEQUENCE header
 * is written.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * RecipientKeyIdentifier ::= SEQUENCE {
 *      subjectKeyIdentifier SubjectKeyIdentifier,
 *      date GeneralizedTime OPTIONAL,
 *      other OtherKeyAttribute OPTIONAL }
 * Sin explicit solo se codifica el contenido: quien lo usa pone la etiqueta implícita.
 */
public class RecipientKeyIdentifier {

    private byte[] subjectKeyIdentifier;
    private Date time;
    private OtherKeyAttribute other;
    private boolean explicit;

    public RecipientKeyIdentifier(byte[] subjectKeyIdentifier) {
        this.subjectKeyIdentifier = subjectKeyIdentifier;
    }

    public byte[] getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setOther(OtherKeyAttribute other) {
        this.other = other;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public void encode(OutputStream os) throws IOException {
        int inicio = ((BAOSInvertido) os).size();
        // other.encode always adds its own SEQUENCE, since OtherKeyAttribute has no explicit
        // switch.
        if (other != null) {
            other.encode(os);
        }
        if (time != null) {
            DerCoder.encodeGeneralizedTime(time, os);
        }
        os.write(subjectKeyIdentifier);
        // Puts the OCTET STRING header in front of the identifier bytes just written. Its length
        // is the array length, for example 20 for a 20-byte identifier.
        DerCoder.encodeOCT(subjectKeyIdentifier.length, os);
        if (explicit) {
            DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicio, os);
        }
    }
}

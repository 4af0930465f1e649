/*
 * Encodes the CHOICE into a BAOSInvertido from whichever alternative is set, checking
 * issuerAndSerialNumber, then recipientKeyIdentifier, then subjectAltKeyIdentifier. If none is
 * set, nothing is written. Each branch writes the content, then its length, then the tag byte,
 * because the stream prepends.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Atributo S/MIME encryption key preference:
 * SMIMEEncryptionKeyPreference ::= CHOICE {
 *      issuerAndSerialNumber [0] IssuerAndSerialNumber,
 *      receipentKeyId [1] RecipientKeyIdentifier,
 *      subjectAltKeyIdentifier [2] SubjectKeyIdentifier }
 * Las etiquetas son implícitas; se codifica la primera opción establecida.
 */
public class SMIMEEncryptionKeyPreference {

    private IssuerAndSerialNumber issuerAndSerialNumber;
    private RecipientKeyIdentifier recipientKeyIdentifier;
    private byte[] subjectAltKeyIdentifier;

    public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerialNumber) {
        this.issuerAndSerialNumber = issuerAndSerialNumber;
    }

    public void setRecipientKeyIdentifier(RecipientKeyIdentifier recipientKeyIdentifier) {
        this.recipientKeyIdentifier = recipientKeyIdentifier;
    }

    public void setSubjectAltKeyIdentifier(byte[] subjectAltKeyIdentifier) {
        this.subjectAltKeyIdentifier = subjectAltKeyIdentifier;
    }

    public void encode(OutputStream os) throws IOException {
        int inicio = ((BAOSInvertido) os).size();
        if (issuerAndSerialNumber != null) {
            issuerAndSerialNumber.encode(os);
            DerCoder.longitud(((BAOSInvertido) os).size() - inicio, os);
            // 0xA0 is the context-specific constructed tag [0]. The length above counts only the
            // content written since inicio.
            os.write(0xA0);
        } else if (recipientKeyIdentifier != null) {
            recipientKeyIdentifier.encode(os);
            // Unless setExplicit(true) was called on it, the RecipientKeyIdentifier wrote no
            // SEQUENCE header, so [1] takes its place as an implicit tag.
            DerCoder.longitud(((BAOSInvertido) os).size() - inicio, os);
            os.write(0xA1);
        } else if (subjectAltKeyIdentifier != null) {
            os.write(subjectAltKeyIdentifier);
            DerCoder.longitud(subjectAltKeyIdentifier.length, os);
            // 0x82 is the context-specific primitive tag [2], because the identifier is raw
            // octets. Its length is simply the array length.
            os.write(0x82);
        }
    }
}

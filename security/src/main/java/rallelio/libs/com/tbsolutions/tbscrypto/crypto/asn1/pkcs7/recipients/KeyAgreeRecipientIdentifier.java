/*
 * Holds how a key-agreement recipient is identified, either by issuer and serial number or by a
 * recipient key identifier, and encodes whichever one is set. getEncoded runs encode on a fresh
 * BAOSInvertido and returns its bytes.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.RecipientKeyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

public class KeyAgreeRecipientIdentifier {

  private byte[] identifierBytes;
  private IssuerAndSerialNumber issuerAndSerialNumber = null;
  private RecipientKeyIdentifier recipientKeyIdentifier;

  public KeyAgreeRecipientIdentifier(IssuerAndSerialNumber iasn) {
    issuerAndSerialNumber = iasn;
    // Marks the IssuerAndSerialNumber explicit as it is stored; the setter does not do this, and a
    // null argument throws here.
    iasn.setExplicit(true);

  }
  public KeyAgreeRecipientIdentifier(RecipientKeyIdentifier rkid) {
    recipientKeyIdentifier = rkid;

  }

  public IssuerAndSerialNumber getIssuerAndSerialNumber() {
    return issuerAndSerialNumber;
  }

  public RecipientKeyIdentifier getRKeyId() {
    return recipientKeyIdentifier;
  }

  public void setIssuerAndSerialNumber(IssuerAndSerialNumber iasn) {
    this.issuerAndSerialNumber = iasn;
  }

  public void setRecipientKeyIdentifier(RecipientKeyIdentifier subjectKeyIdentifier) {
    this.recipientKeyIdentifier = subjectKeyIdentifier;
  }

  public byte[] getEncoded() throws IOException {
    BAOSInvertido baos = new BAOSInvertido();
    encode(baos);
    return baos.toByteArray();
  }

  /**
   * Construccion del encoded, lo que se almacena es :
   * issuerAndSerialNumber, o si no existe,
   * recipientKeyIdentifier con la etiqueta de contexto [0] (0xA0, construida).
   */
  public void encode(OutputStream os) throws IOException {
    // The stream must be a BAOSInvertido. issuerAndSerialNumber takes priority when both are set
    // and is written without an outer tag. The recipient key identifier gets a length and tag 0xA0
    // written after its content. With neither set, nothing is written.
    int cont = ((BAOSInvertido) os).size();
    if (issuerAndSerialNumber != null) {
      issuerAndSerialNumber.encode(os);
      return;
    }
    if (recipientKeyIdentifier != null) {
      recipientKeyIdentifier.encode(os);
      DerCoder.longitud(((BAOSInvertido) os).size() - cont, os);
      os.write(0xA0);
    }
  }
}

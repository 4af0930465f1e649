/*
 * Holds the identifier of a key-encryption key and turns it into a DER SEQUENCE. The identifier is
 * a key id byte array plus an optional date and an optional other-key attribute. encode writes
 * into a BAOSInvertido, and getEncoded runs encode on a fresh stream and returns its bytes.
 * KEKRecipientInfo.encode calls encode on its own stream when it builds its structure. equals
 * compares all three fields.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.OtherKeyAttribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class KEKIdentifier {
  private byte[] keyIdentifier;
  private Date date;
  private OtherKeyAttribute other;
  protected static Log log = Util.getLog(KEKIdentifier.class);

  public KEKIdentifier(byte[] keyIdentifier) {
    super();
    this.keyIdentifier = keyIdentifier;

  }

  /**
   * Two identifiers are equal when each field is null in both or equal in both. Key ids are
   * compared with Util.equalsBlock, and date and other with their own equals. Any exception during
   * the comparison gives false and is not propagated.
   */
  public boolean equals(Object obj) {
    try {
      if (this == obj) {
        return true;
      }
      if ((obj instanceof KEKIdentifier)) {
        KEKIdentifier kci = (KEKIdentifier) obj;

        if (((kci.getKeyIdentifier() == null) && (getKeyIdentifier() != null))
            || ((kci.getKeyIdentifier() != null) && (getKeyIdentifier() == null))) {
          return false;
        }

        if (((kci.getDate() == null) && (getDate() != null)) || ((kci.getDate() != null) && (getDate() == null))) {
          return false;
        }

        if (((kci.getOther() == null) && (getOther() != null)) || ((kci.getOther() != null) && (getOther() == null))) {
          return false;
        }

        if (!Util.equalsBlock(kci.getKeyIdentifier(), getKeyIdentifier())) {
          return false;
        }
        if (kci.getDate() != null && !kci.getDate().equals(getDate())) {
          return false;
        }
        if (kci.getOther() != null && !kci.getOther().equals(getOther())) {
          return false;
        }
        return true;
      }
      return false;

    }
    catch (Exception exc) {
      return false;
    }
  }

  public byte[] getKeyIdentifier() {
    return this.keyIdentifier;
  }

  public Date getDate() {
    return this.date;
  }

  public OtherKeyAttribute getOther() {
    return this.other;
  }

  public void setKeyIdentifier(byte[] keyIdentifier) {
    this.keyIdentifier = keyIdentifier;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public void setOther(OtherKeyAttribute other) {
    this.other = other;
  }

  public byte[] getEncoded() throws IOException {
    BAOSInvertido baos = new BAOSInvertido();
    encode(baos);
    return baos.toByteArray();
  }

  /**
   * Construccion del encoded, lo que se almacena es una SEQUENCE con :
   * keyIdentifier, date (opcional) y other (opcional)
   */
  public void encode(OutputStream os) throws IOException {

    // The stream must be a BAOSInvertido or the cast throws. Fields are written in reverse, other
    // first and the key id last, each with its content before its header. The size difference from
    // cont then gives the content length for the SEQUENCE header.
    int cont = ((BAOSInvertido) os).size();
    if (other != null) other.encode(os);
    if (date != null) DerCoder.encodeGeneralizedTime(date, os);
    // keyIdentifier is required: unlike date and other it has no null check, so a null value fails
    // here.
    os.write(keyIdentifier);
    DerCoder.encodeOCT(keyIdentifier.length, os);
    DerCoder.encodeSEQ(((BAOSInvertido) os).size() - cont, os);
  }

}

/*
 * Carries an issuer name list, a serial number and an optional issuer unique ID, and DER-encodes
 * them back to front into a BAOSInvertido. The order written is unique ID, serial, then the names
 * wrapped as a SEQUENCE. An outer SEQUENCE is added only when explicit is set.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class IssuerSerial {
   private Log log = Util.getLog(IssuerSerial.class);
   private BigInteger serialNumber = null;
   private Vector issuer = null;
   /**
    * Defaults to false, which leaves the encoding without its own SEQUENCE header; Holder wraps
    * what this writes in its own context tag.
    */
   private boolean explicit;
   private BitStream issuerUniqueID = null;

   /**
    * Logs when the issuer list is null or does not hold exactly one name, or when the serial
    * number is null, but stores the arguments anyway. The caller must make sure the values are
    * valid before encode.
    */
   public IssuerSerial(Vector issuer, BigInteger serialNumber) {
      if (issuer == null || issuer.size() != 1) {
         this.log.writeTrace(10, "Error, no hay nombres o número de de nombres para el emisor es distinto de uno.");
      }

      if (serialNumber == null) {
         this.log.writeTrace(10, "Error, número de serie obligatorio.");
      }

      this.serialNumber = serialNumber;
      this.issuer = issuer;
   }

   public void setIssuerUniqueID(BitStream issuerUniqueID) {
      this.issuerUniqueID = issuerUniqueID;
   }

   public void setIssuer(Vector issuer) {
      this.issuer = issuer;
   }

   public void setSerialNumber(BigInteger serialNumber) {
      this.serialNumber = serialNumber;
   }

   public void setExplicit(boolean explicit) {
      this.explicit = explicit;
   }

   public BitStream getIssuerUniqueID() {
      return this.issuerUniqueID;
   }

   public Vector getIssuer() {
      return this.issuer;
   }

   public BigInteger getSerialNumber() {
      return this.serialNumber;
   }

   public byte[] getEncoded() throws IOException {
      BAOSInvertido stream = new BAOSInvertido();
      this.encode(stream);
      return stream.toByteArray();
   }

   /**
    * Requires a BAOSInvertido stream and a non-null serial number.
    */
   public void encode(OutputStream stream) throws IOException {
      this.log.writeTrace(20, "Entrando en encode().");
      int start = ((BAOSInvertido)stream).size();
      if (this.issuerUniqueID != null && this.issuerUniqueID.bit != null && this.issuerUniqueID.bit.length > 0) {
         DerCoder.encodeBitString(this.issuerUniqueID.bit, this.issuerUniqueID.relleno, stream);
      }

      DerCoder.encodeInt(this.serialNumber, stream);
      if (this.issuer != null && this.issuer.size() > 0) {
         int sectionStart = ((BAOSInvertido)stream).size();

         // Iterating backwards keeps the names in vector order in the output; a null or empty list
         // writes no names part at all.
         for(int i = this.issuer.size() - 1; i >= 0; --i) {
            GeneralName name = (GeneralName)this.issuer.elementAt(i);
            name.encode(stream);
         }

         DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - sectionStart, stream);
      }

      // The outer length counts every byte written since start, including the unique ID and the
      // serial.
      if (this.explicit) {
         DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - start, stream);
      }

      this.log.writeTrace(20, "Saliendo de encode().");
   }
}

/*
 * Builds the DER encoding of a Clearance by writing its parts in reverse into a BAOSInvertido, so
 * each element's content comes before its length and tag. encode writes the security categories
 * first, then the class list and then the policy, and wraps all of them in a SEQUENCE.
 * encodeOIDImplicit is shared with SecurityCategory to tag an OID as [0].
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Valor Clearance de un certificado de atributos (RFC 3281): política, lista de clases
 * opcional y categorías de seguridad opcionales (Vector de SecurityCategory).
 */
public class Clearance {

   private String policyId;
   private BitStream classList;
   private Vector securityCategories;

   public Clearance(String policyId) {
      this.policyId = policyId;
   }

   public void setClassList(BitStream classList) {
      this.classList = classList;
   }

   public void setSecurityCategories(Vector securityCategories) {
      this.securityCategories = securityCategories;
   }

   /**
    * Codifica el SEQUENCE (escritura invertida): categorías [2], classList [1] y policyId [0].
    */
   public void encode(OutputStream stream) throws IOException {
      // The stream must be a BAOSInvertido, or the cast throws ClassCastException. start marks
      // where this value's bytes begin, so each size difference from it is a content length.
      int start = ((BAOSInvertido)stream).size();
      if (this.securityCategories != null && this.securityCategories.size() > 0) {
         for (int i = this.securityCategories.size() - 1; i >= 0; --i) {
            ((SecurityCategory)this.securityCategories.elementAt(i)).encode(stream);
         }
         DerCoder.longitud(((BAOSInvertido)stream).size() - start, stream);
         stream.write(0xA2);
      }
      if (this.classList != null) {
         // The bits are written first and the unused-bit count is prepended before them, and the
         // length counts both. For bit {0x80} and relleno 7 the result is 81 02 07 80.
         stream.write(this.classList.bit);
         stream.write(this.classList.relleno);
         DerCoder.longitud(this.classList.bit.length + 1, stream);
         stream.write(0x81);
      }
      encodeOIDImplicit(this.policyId, stream);
      DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - start, stream);
   }

   /**
    * OBJECT IDENTIFIER con la etiqueta [0] IMPLICIT (0x80) en lugar de la universal.
    */
   static void encodeOIDImplicit(String oid, OutputStream stream) throws IOException {
      BAOSInvertido oidStream = new BAOSInvertido();
      DerCoder.encodeOID(oid, oidStream);
      byte[] encoded = oidStream.toByteArray();
      // Replaces the universal tag 0x06 at the front of the encoded OID. For "1.2.840" the bytes
      // 06 03 2A 86 48 become 80 03 2A 86 48.
      encoded[0] = (byte)0x80;
      stream.write(encoded);
   }
}

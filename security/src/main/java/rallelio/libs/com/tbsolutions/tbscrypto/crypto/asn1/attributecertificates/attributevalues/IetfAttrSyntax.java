/*
 * Builds the DER encoding of an IetfAttrSyntax in reverse. The values go into an inner SEQUENCE,
 * the optional authority into a constructed [0], and an outer SEQUENCE closes both. values must be
 * set: a null Vector fails with NullPointerException, while an empty one yields an empty inner
 * SEQUENCE (30 00).
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Valor IetfAttrSyntax de un certificado de atributos (RFC 3281): autoridad opcional
 * (Vector de GeneralName) y valores (Vector de AttributeValue: octetos, OID o UTF8String).
 */
public class IetfAttrSyntax {

   private Vector policyAuthority;
   private Vector values;

   public IetfAttrSyntax(Vector values) {
      this.values = values;
   }

   public void setPolicyAuthority(Vector policyAuthority) {
      this.policyAuthority = policyAuthority;
   }

   public Vector getValues() {
      return this.values;
   }

   /**
    * Codifica el SEQUENCE (escritura invertida): valores y, si hay, la autoridad [0].
    */
   public void encode(OutputStream stream) throws IOException {
      // start and sectionStart hold the same size here. start is kept for the outer SEQUENCE,
      // while sectionStart is reused for each inner part.
      int start = ((BAOSInvertido)stream).size();
      int sectionStart = ((BAOSInvertido)stream).size();
      // Elements are written from last to first so that, once prepended, they read in their
      // original order.
      for (int i = this.values.size() - 1; i >= 0; --i) {
         ((AttributeValue)this.values.elementAt(i)).encode(stream);
      }
      DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - sectionStart, stream);
      // A null or empty authority is left out entirely instead of emitting an empty [0].
      if (this.policyAuthority != null && this.policyAuthority.size() > 0) {
         sectionStart = ((BAOSInvertido)stream).size();
         for (int i = this.policyAuthority.size() - 1; i >= 0; --i) {
            ((GeneralName)this.policyAuthority.elementAt(i)).encode(stream);
         }
         DerCoder.longitud(((BAOSInvertido)stream).size() - sectionStart, stream);
         stream.write(0xA0);
      }
      DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - start, stream);
   }
}

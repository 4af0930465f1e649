/*
 * Encodes one SecurityCategory of a Clearance: the value wrapped in a constructed [1], then the
 * type OID retagged as [0] by Clearance.encodeOIDImplicit, then a SEQUENCE. Both fields are
 * required.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Categoría de seguridad de un Clearance (RFC 3281): OID del tipo y su valor.
 */
public class SecurityCategory {

   private String type;
   private AttributeValue value;

   public SecurityCategory(String type, AttributeValue value) {
      this.type = type;
      this.value = value;
   }

   /**
    * Codifica el SEQUENCE (escritura invertida): value [1] y type [0].
    */
   public void encode(OutputStream stream) throws IOException {
      int start = ((BAOSInvertido)stream).size();
      this.value.encode(stream);
      // The length covers only the value's bytes, since nothing else has been written after start
      // yet. For example, a 5-byte value gets A1 05 ahead of it.
      DerCoder.longitud(((BAOSInvertido)stream).size() - start, stream);
      stream.write(0xA1);
      Clearance.encodeOIDImplicit(this.type, stream);
      DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - start, stream);
   }
}

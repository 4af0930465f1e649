package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Certificado de atributos (AttributeCertificate, RFC 3281): la información firmada, el algoritmo
 * de firma y la firma. Se codifica en inverso en un BAOSInvertido.
 */
public class AttributeCertificate {

   private AttributeCertificateInfo attributeCertificateInfo;
   private AlgorithmID signatureAlgorithm;
   private BitStream signatureValue;

   public AttributeCertificate(AttributeCertificateInfo attributeCertificateInfo, AlgorithmID signatureAlgorithm, BitStream signatureValue) {
      this.attributeCertificateInfo = attributeCertificateInfo;
      this.signatureAlgorithm = signatureAlgorithm;
      this.signatureValue = signatureValue;
   }

   public AttributeCertificateInfo getAttributeCertificateInfo() {
      return this.attributeCertificateInfo;
   }

   public byte[] getEncoded() throws IOException {
      BAOSInvertido stream = new BAOSInvertido();
      this.encode(stream);
      return stream.toByteArray();
   }

   /**
    * Codifica el certificado completo, con su SEQUENCE exterior.
    */
   public void encode(OutputStream stream) throws IOException {
      // start makes the outer SEQUENCE length count only the bytes written here. If the stream
      // already holds 10 bytes and encodeImplicit adds 200, the length is 200. The cast needs a
      // BAOSInvertido.
      int start = ((BAOSInvertido)stream).size();
      this.encodeImplicit(stream);
      DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - start, stream);
   }

   /**
    * Codifica sólo el contenido (info, algoritmo y firma); quien llama pone la etiqueta y la longitud.
    */
   public void encodeImplicit(OutputStream stream) throws IOException {
      // The parts are written last to first, so the output reads info, algorithm, then signature
      // value. relleno is the count of unused bits in the last byte of the signature.
      DerCoder.encodeBitString(this.signatureValue.bit, this.signatureValue.relleno, stream);
      this.signatureAlgorithm.encode(stream);
      this.attributeCertificateInfo.encode(stream);
   }
}

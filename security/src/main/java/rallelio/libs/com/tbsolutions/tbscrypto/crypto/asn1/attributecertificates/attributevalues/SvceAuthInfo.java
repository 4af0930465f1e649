package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Valor SvceAuthInfo de un certificado de atributos (RFC 3281): servicio, identidad
 * y datos de autenticación opcionales.
 */
public class SvceAuthInfo {

   private GeneralName service;
   private GeneralName ident;
   private byte[] authInfo;

   public SvceAuthInfo(GeneralName service, GeneralName ident) {
      this.service = service;
      this.ident = ident;
   }

   public void setAuthInfo(byte[] authInfo) {
      this.authInfo = authInfo;
   }

   /**
    * Codifica el SEQUENCE (escritura invertida): authInfo opcional, ident y service.
    */
   public void encode(OutputStream stream) throws IOException {
      int start = ((BAOSInvertido)stream).size();
      if (this.authInfo != null) {
         stream.write(this.authInfo);
         DerCoder.encodeOCT(this.authInfo.length, stream);
      }
      this.ident.encode(stream);
      this.service.encode(stream);
      DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - start, stream);
   }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Emisor de un certificado de atributos (AttCertIssuer, RFC 3281): v1Form (GeneralNames) en la
 * versión 1, o v2Form ([0] con issuerName, baseCertificateID y objectDigestInfo opcionales) en la 2.
 * Se codifica en inverso en un BAOSInvertido.
 */
public class AttCertIssuer {

   private int version;
   private Vector issuerName;
   private IssuerSerial baseCertificateID;
   private byte[] objectDigestInfo;

   /**
    * @param version 1 (v1Form) o 2 (v2Form)
    * @param issuerName Vector de GeneralName, o null
    */
   public AttCertIssuer(int version, Vector issuerName) {
      this.version = version;
      this.issuerName = issuerName;
   }

   public void setBaseCertificateID(IssuerSerial baseCertificateID) {
      this.baseCertificateID = baseCertificateID;
   }

   /**
    * @param objectDigestInfo contenido DER del ObjectDigestInfo (sin etiqueta ni longitud)
    */
   public void setObjectDigestInfo(byte[] objectDigestInfo) {
      this.objectDigestInfo = objectDigestInfo;
   }

   public byte[] getEncoded() throws IOException {
      BAOSInvertido stream = new BAOSInvertido();
      this.encode(stream);
      return stream.toByteArray();
   }

   /**
    * Las partes se escriben de la última a la primera; cada etiqueta va después de su longitud.
    */
   public void encode(OutputStream stream) throws IOException {
      // start marks where this issuer begins, so the v2Form [0] length counts only the bytes
      // written here. The cast needs a BAOSInvertido; any other stream throws ClassCastException.
      int start = ((BAOSInvertido)stream).size();
      int sectionStart;
      if (this.version == 2) {
         // objectDigestInfo is raw content, so its length and the [1] constructed tag (0xA1) are
         // written after it. An empty array is skipped like null.
         if (this.objectDigestInfo != null && this.objectDigestInfo.length > 0) {
            sectionStart = ((BAOSInvertido)stream).size();
            stream.write(this.objectDigestInfo);
            DerCoder.longitud(((BAOSInvertido)stream).size() - sectionStart, stream);
            stream.write(0xA1);
         }
         // This is written after objectDigestInfo so that it reads before it, inside [0] (0xA0).
         if (this.baseCertificateID != null) {
            sectionStart = ((BAOSInvertido)stream).size();
            this.baseCertificateID.encode(stream);
            DerCoder.longitud(((BAOSInvertido)stream).size() - sectionStart, stream);
            stream.write(0xA0);
         }
      }
      // Names go in last to first so they read in Vector order, and then one SEQUENCE
      // (GeneralNames) wraps them. A null or empty Vector writes nothing, which in version 1
      // leaves the encoding empty.
      if (this.issuerName != null && this.issuerName.size() > 0) {
         sectionStart = ((BAOSInvertido)stream).size();
         for (int i = this.issuerName.size() - 1; i >= 0; --i) {
            ((GeneralName)this.issuerName.elementAt(i)).encode(stream);
         }
         DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - sectionStart, stream);
      }
      // Any version other than 2 is encoded as the bare v1Form SEQUENCE. For version 2 a single
      // [0] wraps everything written since start; for example, 40 bytes of names,
      // baseCertificateID and objectDigestInfo get length 40.
      if (this.version == 2) {
         DerCoder.longitud(((BAOSInvertido)stream).size() - start, stream);
         stream.write(0xA0);
      }
   }

   /**
    * Dos emisores son iguales si su codificación DER coincide.
    */
   public boolean equals(Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof AttCertIssuer)) return false;
      try {
         // If either encoding fails, the objects count as unequal unless they are the same
         // reference.
         return Arrays.equals(this.getEncoded(), ((AttCertIssuer)obj).getEncoded());
      } catch (IOException e) {
         return false;
      }
   }

   public int hashCode() {
      try {
         return Arrays.hashCode(this.getEncoded());
      } catch (IOException e) {
         // Equal objects have equal encodings and therefore equal hashes. An object whose encoding
         // fails is equal only to itself, so any fixed value keeps hashCode consistent with
         // equals.
         return this.version;
      }
   }
}

/*
 * Represents an attribute certificate holder and serializes up to three context-tagged parts: base
 * certificate ID, entity names and object digest info. encode writes them into a BAOSInvertido in
 * reverse order, each as content, then length, then tag byte. It adds an outer SEQUENCE only when
 * version is 1. Parts that are null or empty are left out.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class Holder {
   private Log log;
   private IssuerSerial baseCertificateID;
   private Vector entityName;
   private byte[] objectDigestInfo;
   /**
    * encode reads this to decide whether the tagged parts get a SEQUENCE header (1) or are written
    * bare.
    */
   public int version;

   public Holder(int version) {
      this.log = Util.getLog(Holder.class);
      this.baseCertificateID = null;
      this.entityName = null;
      this.objectDigestInfo = null;
      this.version = 2;
      this.version = version;
   }

   public void setObjectDigestInfo(byte[] objectDigestInfo) {
      this.objectDigestInfo = objectDigestInfo;
   }

   public void setEntityName(Vector entityName) {
      this.entityName = entityName;
   }

   public void setBaseCertificateID(IssuerSerial baseCertificateID) {
      this.baseCertificateID = baseCertificateID;
   }

   public void setVersion(int version) {
      this.version = version;
   }

   public int getVersion() {
      return this.version;
   }

   public byte[] getObjectDigestInfo() {
      return this.objectDigestInfo;
   }

   public Vector getEntityName() {
      return this.entityName;
   }

   public IssuerSerial getBaseCertificateID() {
      return this.baseCertificateID;
   }

   public byte[] getEncoded() throws IOException {
      BAOSInvertido stream = new BAOSInvertido();
      this.encode(stream);
      return stream.toByteArray();
   }

   public void encode(OutputStream stream) throws IOException {
      this.log.writeTrace(20, "Entrando en encode().");
      int start = ((BAOSInvertido)stream).size();
      if (this.objectDigestInfo != null && this.objectDigestInfo.length > 0) {
         // The digest info bytes go out as given, under tag 0xA2 (context-specific 2,
         // constructed); nothing here checks their structure.
         stream.write(this.objectDigestInfo);
         DerCoder.longitud(((BAOSInvertido)stream).size() - start, stream);
         stream.write(162);
      }

      int sectionStart;
      int i;
      GeneralName name;
      if (this.entityName != null && this.entityName.size() > 0) {
         sectionStart = ((BAOSInvertido)stream).size();

         // Names are written last to first so that they appear in vector order, and then they are
         // tagged 0xA1 (context-specific 1, constructed).
         for(i = this.entityName.size() - 1; i >= 0; --i) {
            name = (GeneralName)this.entityName.elementAt(i);
            name.encode(stream);
         }

         DerCoder.longitud(((BAOSInvertido)stream).size() - sectionStart, stream);
         stream.write(161);
      }

      if (this.baseCertificateID != null) {
         sectionStart = ((BAOSInvertido)stream).size();
         this.baseCertificateID.encode(stream);
         DerCoder.longitud(((BAOSInvertido)stream).size() - sectionStart, stream);
         // 0xA0 marks context-specific 0, constructed, around whatever IssuerSerial wrote.
         stream.write(160);
      }

      // With any other version, the tagged parts are left without an enclosing SEQUENCE header.
      if (this.version == 1) {
         DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - start, stream);
      }

      this.log.writeTrace(20, "Saliendo de encode().");
   }
}

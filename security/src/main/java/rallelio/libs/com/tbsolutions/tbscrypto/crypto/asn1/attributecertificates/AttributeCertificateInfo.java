/*
 * Holds the fields of an attribute certificate's information block (version, holder, issuer,
 * signature algorithm, serial number, validity dates, attributes, an optional issuer unique ID and
 * extensions) and serializes them to DER. The constructors store the fields only when every
 * required argument is non-null and at least one attribute is given; otherwise only the version is
 * set. Extension readers go through getExtension or getExtensionValue, and the CRL distribution
 * point and authority information access readers parse the raw extension value with Compiler.
 * encode writes the parts last to first into a BAOSInvertido and reads its size before and after
 * each part to get the length of each enclosing SEQUENCE.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ACTargeting;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AuditIdentity;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AuthorityKeyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AccessDescription;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.DistributionPoint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class AttributeCertificateInfo {
   private static Log log = Util.getLog(AttributeCertificateInfo.class);
   /**
    * These OIDs name the extensions this class reads; getCRLDistributionPoints and
    * getOCSPServerAccessDesc use the same values as literal strings rather than these constants.
    */
   public static final String id_ce_cRLDistributionPoints = "2.5.29.31";
   public static final String id_pe_authorityInfoAccess = "1.3.6.1.5.5.7.1.1";
   public static final String id_ad_ocsp = "1.3.6.1.5.5.7.48.1";
   public static final String id_ce_subjectKeyIdentifier = "2.5.29.14";
   /**
    * These three take their OIDs from the structure classes, and the matching getters below cast
    * whatever extension is stored under that OID to that class.
    */
   public static final String id_ce_authorityKeyIdentifier = AuthorityKeyIdentifier.oid;
   public static final String id_pe_ac_auditIdentity = AuditIdentity.oid;
   public static final String id_ce_targetInformation = ACTargeting.oid;
   private BigInteger version;
   private AlgorithmID signature;
   private BigInteger serialNumber;
   private AttCertIssuer issuer;
   private Date notBefore;
   private Date notAfter;
   /**
    * Each element is an Attribute; getAttribute and encode cast each one to Attribute.
    */
   private Vector attributes;
   private Holder holder;
   /**
    * bit holds the packed bytes and relleno the count of unused bits at the end of the last byte,
    * which getIssuerUniqueID subtracts from the bit total.
    */
   private BitStream issuerUniqueID;
   private Extensions extensions;

   /**
    * When a required argument is null, or attributes is null or empty, this only logs and leaves
    * every field but version null, so callers must check the getters before encode, which
    * dereferences those fields. The version here is fixed at 1.
    */
   public AttributeCertificateInfo(Holder holder, Vector attributes, AlgorithmID signature, Date notAfter, Date notBefore, AttCertIssuer issuer, BigInteger serialNumber) {
      this.version = new BigInteger("1");
      this.serialNumber = null;
      log.writeTrace(20, "Entering constructor de AttributeCertificateInfo(Holder holder, Vector attributes, AlgorithmID signature, Date notAfter, Date notBefore, AttCertIssuer issuer, BigInteger serialNumber).");
      this.version = new BigInteger("1");
      if (serialNumber != null && signature != null && notAfter != null && notBefore != null && issuer != null && holder != null) {
         if (attributes != null && attributes.size() >= 1) {
            this.notAfter = notAfter;
            this.notBefore = notBefore;
            this.serialNumber = serialNumber;
            this.signature = signature;
            this.issuer = issuer;
            this.attributes = attributes;
            this.holder = holder;
            log.writeTrace(20, "Saliendo de constructor.");
         } else {
            log.writeTrace(10, "Campos obligatorios no presentes o sin elementos. Saliendo de constructor...");
         }
      } else {
         log.writeTrace(10, "Campos obligatorios no presentes. Saliendo de constructor.");
      }

   }

   /**
    * Same rules as the other constructor, except that a null version falls back to 1 and any other
    * value is kept as given.
    */
   public AttributeCertificateInfo(BigInteger version, Holder holder, Vector attributes, AlgorithmID signature, Date notAfter, Date notBefore, AttCertIssuer issuer, BigInteger serialNumber) {
      this.version = new BigInteger("1");
      this.serialNumber = null;
      log.writeTrace(20, "Entrando en constructor de AttributeCertificateInfo(BigInteger version, Holder holder, Vector attributes, AlgorithmID signature, Date notAfter, Date notBefore, AttCertIssuer issuer, BigInteger serialNumber).");
      if (version == null) {
         this.version = new BigInteger("1");
      } else {
         this.version = version;
      }

      log.writeTrace(30, "Versión de ACInfo: " + this.version.toString());
      if (serialNumber != null && signature != null && notAfter != null && notBefore != null && issuer != null && holder != null) {
         if (attributes != null && attributes.size() >= 1) {
            this.notAfter = notAfter;
            this.notBefore = notBefore;
            this.serialNumber = serialNumber;
            this.signature = signature;
            this.issuer = issuer;
            this.attributes = attributes;
            this.holder = holder;
            log.writeTrace(20, "Saliendo del constructor.");
         } else {
            log.writeTrace(10, "Campos obligatorios no presentes o sin elementos. Saliendo del constructor..");
         }
      } else {
         log.writeTrace(10, "Campos obligatorios no presentes. Saliendo del constructor.");
      }

   }

   public int getVersion() {
      return this.version.intValue();
   }

   public BigInteger getSerialNumber() {
      return this.serialNumber;
   }

   public AttCertIssuer getIssuer() {
      return this.issuer;
   }

   public Date getNotBefore() {
      return this.notBefore;
   }

   public Date getNotAfter() {
      return this.notAfter;
   }

   /**
    * Returns the algorithm's toString form, not the AlgorithmID; setSignature goes the other way
    * and resolves a name through AlgorithmID.getAlgOIDByName.
    */
   public String getSignature() {
      return this.signature.toString();
   }

   /**
    * Unpacks the stored bytes, most significant bit first, into one boolean per bit and drops the
    * relleno padding bits at the end. Returns null when there is no ID or it has no bytes.
    */
   public boolean[] getIssuerUniqueID() {
      if (this.issuerUniqueID != null && this.issuerUniqueID.bit != null && this.issuerUniqueID.bit.length > 0) {
         // Example: two bytes with relleno 3 give 16 - 3 = 13 booleans.
         boolean[] bits = new boolean[(this.issuerUniqueID.bit.length << 3) - this.issuerUniqueID.relleno];

         for(int i = 0; i != bits.length; ++i) {
            // Shift binds tighter than &, so the mask is 128 >>> (i % 8); for i = 9 this reads
            // byte 1 with mask 0x40, its second-highest bit.
            bits[i] = (this.issuerUniqueID.bit[i / 8] & 128 >>> i % 8) != 0;
         }

         return bits;
      } else {
         return null;
      }
   }

   /**
    * Linear search by type string. Returns only the first value of the first matching attribute,
    * and null when attributes is null or nothing matches.
    */
   public AttributeValue getAttribute(String type) {
      if (this.attributes != null) {
         for(int i = 0; i < this.attributes.size(); ++i) {
            Attribute attribute = (Attribute)this.attributes.elementAt(i);
            if (attribute.getType().equals(type)) {
               log.writeTrace(20, "Atributo " + type + " encontrado.");
               // Assumes a matching attribute has at least one value, since elementAt(0) throws on
               // an empty value vector.
               return (AttributeValue)attribute.getValues().elementAt(0);
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public Vector getAttributes() {
      return this.attributes;
   }

   public Holder getHolder() {
      return this.holder;
   }

   public void setHolder(Holder holder) {
      this.holder = holder;
   }

   public void setSignature(String name) {
      this.signature = AlgorithmID.getAlgOIDByName(name);
   }

   public void setIssuerUniqueID(BitStream issuerUniqueID) {
      this.issuerUniqueID = issuerUniqueID;
   }

   public void setVersion(BigInteger version) {
      this.version = version;
   }

   public void setAttributes(Vector attributes) {
      this.attributes = attributes;
   }

   /**
    * Creates the vector on first use. Duplicates are appended, and getAttribute only ever finds
    * the first attribute with a given type.
    */
   public void addAttribute(Attribute attribute) {
      if (this.attributes == null) {
         this.attributes = new Vector();
      }

      this.attributes.addElement(attribute);
   }

   /**
    * Returns null both when the extension is absent and when its value fails to parse.
    */
   public DistributionPoint[] getCRLDistributionPoints() {
      byte[] value;
      if ((value = this.getExtensionValue("2.5.29.31")) != null) {
         try {
            Compiler compiler = new Compiler(new ByteArrayInputStream(value));
            log.writeTrace(30, "el atributo de certificado  tiene la extension cRLDistributionPoints");
            // The OCTET STRING wrapper of the value is read first; CRLDistPointsSyntax then parses
            // what follows it.
            compiler.oct_string();
            return compiler.CRLDistPointsSyntax();
         } catch (ParseError e) {
            log.writeTrace(10, "Error en el acceso a la extension del atributo de certificado: " + TBSException.getStackTrace(e));
            return null;
         }
      } else {
         log.writeTrace(10, "El atributo de certificado no contiene la extension cRLDistributionPoints");
         return null;
      }
   }

   public ACTargeting getACTargeting() {
      return (ACTargeting)this.getExtension(id_ce_targetInformation);
   }

   public AuditIdentity getAuditIdentity() {
      return (AuditIdentity)this.getExtension(id_pe_ac_auditIdentity);
   }

   public AuthorityKeyIdentifier getAuthorityKeyIdentifier() {
      return (AuthorityKeyIdentifier)this.getExtension(id_ce_authorityKeyIdentifier);
   }

   /**
    * Returns the first access description whose method is the OCSP OID. Any exception, a missing
    * extension or a missing OCSP entry gives null.
    */
   public AccessDescription getOCSPServerAccessDesc() {
      byte[] value = this.getExtensionValue("1.3.6.1.5.5.7.1.1");

      try {
         if (value != null) {
            Compiler compiler;
            (compiler = new Compiler(new ByteArrayInputStream(value))).oct_string();
            AccessDescription[] descriptions = compiler.AuthorityInfoAccess(false);

            for(int i = 0; i < descriptions.length; ++i) {
               if (descriptions[i] != null && descriptions[i].accessMethod.equals("1.3.6.1.5.5.7.48.1")) {
                  return descriptions[i];
               }
            }

            return null;
         } else {
            return null;
         }
      } catch (Exception e) {
         log.writeTrace(10, "Error en getOCSPServerAccessDesc" + e.getMessage());
         return null;
      }
   }

   /**
    * This is true whenever the no-revocation-available extension (2.5.29.56) is present.
    */
   public boolean getNoRevocationAvailable() {
      return this.getExtensionValue("2.5.29.56") != null;
   }

   /**
    * True only when an OCSP entry exists, so an authority information access extension that lists
    * only other methods still gives false.
    */
   public boolean hasAuthInfoAccExtension() {
      return this.getOCSPServerAccessDesc() != null;
   }

   public void setExtensions(Extensions extensions) {
      this.extensions = extensions;
   }

   /**
    * Creates the Extensions container on first use.
    */
   public void addExtension(V3Extension extension) {
      if (this.extensions == null) {
         this.extensions = new Extensions();
      }

      this.extensions.addExtension(extension);
   }

   /**
    * This returns null, not an empty set, when no extensions exist.
    */
   public Set getCriticalExtensionOIDs() {
      if (this.extensions != null) {
         HashSet oids = new HashSet();
         if (this.extensions != null) {
            Enumeration enumeration = this.extensions.listExtensions();

            V3Extension extension;
            while(enumeration.hasMoreElements()) {
               // Collects the OID of each extension flagged critical; duplicate OIDs collapse into
               // one entry in the HashSet.
               if ((extension = (V3Extension)enumeration.nextElement()).isCritical()) {
                  oids.add(extension.getObjectID());
               }
            }

            return oids;
         }
      }

      return null;
   }

   /**
    * Unlike getExtensionValue, this returns the whole extension's encoding rather than only its
    * value. An IOException while encoding is reported as null, the same as an absent extension.
    */
   private byte[] getEncodedExtension(String oid) {
      if (this.extensions != null) {
         V3Extension extension;
         if ((extension = this.getExtension(oid)) != null) {
            try {
               return extension.getEncoded();
            } catch (IOException e) {
               return null;
            }
         }
      }

      return null;
   }

   /**
    * Returns null when no extensions are set, none has this OID, or encoding throws IOException.
    * The callers in this class parse the result starting from its OCTET STRING wrapper.
    */
   public byte[] getExtensionValue(String oid) {
      if (this.extensions != null) {
         V3Extension extension;
         if ((extension = this.extensions.getExtension(oid)) != null) {
            try {
               return extension.getEncodedValue();
            } catch (IOException e) {
               return null;
            }
         }
      }

      return null;
   }

   /**
    * Mirrors getCriticalExtensionOIDs for extensions not flagged critical, and also returns null
    * when no extensions object is set.
    */
   public Set getNonCriticalExtensionOIDs() {
      if (this.extensions != null) {
         HashSet oids = new HashSet();
         if (this.extensions != null) {
            Enumeration enumeration = this.extensions.listExtensions();

            V3Extension extension;
            while(enumeration.hasMoreElements()) {
               if (!(extension = (V3Extension)enumeration.nextElement()).isCritical()) {
                  oids.add(extension.getObjectID());
               }
            }

            return oids;
         }
      }

      return null;
   }

   /**
    * False when no extensions are set; otherwise Extensions makes the decision.
    */
   public boolean hasUnsupportedCriticalExtension() {
      return this.extensions != null && this.extensions.hasUnsupportedCriticalExtension();
   }

   public boolean hasExtensions() {
      return this.extensions == null ? false : this.extensions.hasExtensions();
   }

   public V3Extension getExtension(String oid) {
      return this.extensions == null ? null : this.extensions.getExtension(oid);
   }

   public byte[] getEncoded() throws IOException {
      BAOSInvertido stream = new BAOSInvertido();
      this.encode(stream);
      return stream.toByteArray();
   }

   /**
    * The stream must be a BAOSInvertido, since its size is read through casts. Parts are written
    * in reverse of their order in the output: extensions, issuer unique ID, attributes, validity,
    * serial, signature, issuer, holder, version, and last the outer SEQUENCE header. Each header
    * is written after its contents because its length is known only then.
    */
   public void encode(OutputStream stream) throws IOException {
      log.writeTrace(20, "Entrando en encode().");
      // The size at entry is taken so that the outer length counts only this structure, even if
      // the stream already holds other data.
      int start = ((BAOSInvertido)stream).size();
      if (this.hasExtensions()) {
         this.extensions.encode(stream);
      }

      if (this.issuerUniqueID != null && this.issuerUniqueID.bit != null && this.issuerUniqueID.bit.length > 0) {
         DerCoder.encodeBitString(this.issuerUniqueID.bit, this.issuerUniqueID.relleno, stream);
      }

      int sectionStart = ((BAOSInvertido)stream).size();

      // Iterating backwards makes the attributes come out in vector order in the finished output.
      for(int i = this.attributes.size() - 1; i >= 0; --i) {
         Attribute attribute = (Attribute)this.attributes.elementAt(i);
         attribute.encode(stream);
      }

      // The attribute SEQUENCE length is the number of bytes written since sectionStart.
      DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - sectionStart, stream);
      sectionStart = ((BAOSInvertido)stream).size();
      // notAfter is written before notBefore so that notBefore comes first in the output.
      DerCoder.encodeTime(this.notAfter, stream);
      DerCoder.encodeTime(this.notBefore, stream);
      DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - sectionStart, stream);
      DerCoder.encodeInt(this.serialNumber, stream);
      this.signature.encode(stream);
      this.issuer.encode(stream);
      this.holder.encode(stream);
      DerCoder.encodeInt(this.version, stream);
      DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - start, stream);
      log.writeTrace(20, "Saliendo del encode().");
   }
}

/*
 * Models a PKCS#7/CMS SignedData: the encapsulated content, the certificate and CRL sets, the
 * signer infos, the digest-algorithm set and the version. Instances come from parsing or from
 * signing constructors. Parsing goes through getInstance, which sniffs DER or Base64 and can
 * re-encode BER indefinite lengths. The signing constructors funnel through initSigners or
 * initFromParams into addSigner, which appends a SignerInfo with its signed attributes and a
 * NOT_VERIFIED state, then recomputes the version. Encoding fills a BAOSInvertido from the last
 * field to the first, so each length is known before its header. verificationStates runs parallel
 * to signerInfos, and the verified flag makes verification a one-time pass.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ObjectID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.ContentHints;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.SignaturePolicyId;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.SignaturePolicyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers.ParamsSignerInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfos;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SigningCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Base64InputStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;

/**
 * Implementing PKCS7 lets a signed-data be the content of another one. The level checks near the
 * end walk such nesting through getData, casting each level whose OID equals oid back to this
 * class.
 */
public class PKCS7SignedData implements PKCS7 {

	private boolean compilacionParaFNMT = false;
	
	/**
	 * Public, and rewritten by updateVersion after each signer change. getDigestInputProcess and
	 * encodeEncapsulatedContentInfo branch on whether it equals 1, so it decides both the bytes
	 * hashed for verification and the shape of the encapsulated content.
	 */
	public BigInteger version = new BigInteger ("1");
	/**
	 * Vector of AlgorithmID. The parts constructor and addSigners add an algorithm only when it is
	 * absent. Both addSigner variants append one entry per signer, so two SHA1 signers added that
	 * way leave two equal entries.
	 */
	private Vector digestAlgorithmIds;
	/**
	 * The encapsulated content, itself a PKCS7 (plain data or a nested signed-data). addSigner,
	 * updateVersion and the encoders dereference it, so it has to be set before any signer is
	 * added.
	 */
	private PKCS7 content;
	/**
	 * countCerts and the getX509Cert helpers answer 0 or null while this is null;
	 * getRawCertificateChoices and getCertificates dereference it directly.
	 */
	private CertificateChoices certificateChoices;
	private RevocationInfoChoices revocationInfoChoices;
	private SignerInfos signerInfos;


	/**
	 * Cleared only by setDetachedContent. When false, encode writes just the signedData OID in its
	 * SEQUENCE and leaves out the [0] SignedData body entirely.
	 */
	private boolean includeContent = true;
	/**
	 * Inverse of the detached flag. When false, encodeContentImplicitly calls setDetachedContent
	 * on the inner content right before writing it, so the explicit branch of
	 * encodeEncapsulatedContentInfo then writes only the content type OID.
	 */
	private boolean attached = true;
	/**
	 * Copy of the reversed stream taken just before the encapsulated content is written, so it
	 * holds the bytes that follow the content in the final output. contentLength holds how many
	 * bytes the content itself added.
	 */
	public byte[] afterContent;
	public long contentLength;
	
	/**
	 * Separator placed between the parts of multi-line log messages.
	 */
	public static String lineSep;

	static {
		// Falls back to a bare newline if reading the property throws, for example a
		// SecurityException when property access is denied.
		try {
			lineSep = System.getProperty("line.separator", "\n");
		} catch (Throwable e) {
			lineSep = "\n";
		}
	}

	/**
	 * The signedData content type, returned by getObjectID and written by encode. The nesting
	 * walks compare a content's OID with it before casting that content to this class.
	 */
	public static final String oid = "1.2.840.113549.1.7.2";

	protected static Log log = Util.getLog(PKCS7SignedData.class);

	public static String pkcs_9 = "1.2.840.113549.1.9";

	/**
	 * Each attribute OID is built by appending an arc to pkcs_9, so pkcs_9_at_contentType is
	 * "1.2.840.113549.1.9.3".
	 */
	public static String pkcs_9_at_contentType = pkcs_9 + ".3" ;

	public static String pkcs_9_at_messageDigest = pkcs_9 + ".4" ; 

	public static String pkcs_9_at_signingTime = pkcs_9 + ".5" ;

		
	/**
	 * Values for the type argument of the signing methods. updateVersion treats CMS, SMIME and
	 * CADES alike, and only CADES_FORMAT makes addSigner add CAdES attributes. Any other value
	 * behaves as PKCS7_FORMAT, including the CADES_BES that the shorter constructors pass, which
	 * is also 1.
	 */
	public static final long PKCS7_FORMAT  = 1L;

	public static final long CMS_FORMAT    = 3L; 

	public static final long SMIME_FORMAT  = 4L;
  		
	public static final long CADES_FORMAT  = 7L;
	  		
    /**
     * Levels reported by getCAdESType and related methods. CADES_BAD_FORMED marks signers or
     * nesting levels that disagree, and it shares the value 21 with PKCS7_BAD_FORMED.
     */
    public static final int CADES_BAD_FORMED = 21; 
    public static final int CADES_BES  = 1; 
   	public static final int CADES_EPES = 2;
   	public static final int CADES_T    = 3; 
   	public static final int CADES_C    = 4; 
   	public static final int CADES_XLONG = 5; 
   	public static final int CADES_XTYPE1 = 6; 
   	public static final int CADES_XTYPE2 = 7; 
   	public static final int CADES_XLONGTYPE1 = 8; 
   	public static final int CADES_XLONGTYPE2 = 9; 
   	public static final int CADES_A = 10;

    /**
     * Levels from getPKCS7TypeInternal: NOT_SPECIFIED without a timestamp-token unsigned
     * attribute, PKCS7_T with one, PKCS7_XLONG when revocation values are present too. PKCS7_T and
     * PKCS7_XLONG reuse the numbers of CADES_T and CADES_XLONG.
     */
    public static final int PKCS7_BAD_FORMED = 21;
    public static final int PKCS7_NOT_SPECIFIED = 0;
    public static final int PKCS7_T = 3; 
    public static final int PKCS7_XLONG    = 5; 
   	
	/**
	 * Per-signer verification results kept in verificationStates. NOT_VERIFIED is the only
	 * negative constant. verifyWithCertificates skips every signer whose state is zero or more, so
	 * any stored result, good or bad, blocks re-checking that signer.
	 */
	public static final int NOT_VERIFIED =  -1;
	public static final int SIGNATURE_OK = 0;
	public static final int SIGNATURE_NOT_VALID = 1;
	public static final int CERTIFICATE_NOT_VALID = 2;
	public static final int CERTIFICATE_UNTRUSTED = 3;
	public static final int CERTIFICATE_REVOKED = 4;
	public static final int CERTIFICATE_NOT_VERIFIED = 5;
	public static final int CERTIFICATE_OK = 6;
	public static final int CERTIFICATE_USE_NOT_VALID = 7;
	public static final int CERTIFICATE_ALGORITHM_NOT_DEFINED = 8;
	public static final int CERTIFICATE_ALGORITHM_NOT_VALID = 9;

	/**
	 * Integers indexed like signerInfos: entry i belongs to signer i. The parts constructor,
	 * addSigner and addSigners append a state for each signer they add, keeping the indexes
	 * aligned; setSignerInfos replaces the signers without touching this list.
	 */
	private Vector verificationStates;
	
	/**
	 * Once true, verifyWithCertificates returns at once. It is set at the end of each full
	 * verification pass. The parts constructor and the signing initialisers clear it, and so does
	 * addSigners when a merged signer was never verified.
	 */
	private boolean verified;

	/**
	 * -1 means unset. When it is zero or more, every length computed by the explicit encoders adds
	 * it to the bytes actually written, so the headers declare content bytes that are supplied
	 * outside this stream. A data content gets the same value through setExplicitContentSize.
	 */
	private long explicitContentSize = -1;

	/**
	 * Class objects resolved once through loadClass, for the reflective constructor and method
	 * lookups in convertIndefiniteLengthToDefiniteLengthBouncyCastle.
	 */
	private static Class cachedInputStreamClass;
	private static Class cachedOutputStreamClass;
	private static Class cachedObjectClass;
	
	public boolean getVerificadoPKCS7() {
		return verified;
	}
	
	public void setVerificadoPKCS7(boolean verified) {
		this.verified = verified;
	}
	
	public boolean isCompilacionParaFNMT() {
		return compilacionParaFNMT;
	}

	public void setCompilacionParaFNMT(boolean compilacionParaFNMT) {
		this.compilacionParaFNMT = compilacionParaFNMT;
	}

	/**
	 * Returns the state of signer nSigner, or -2 when the index is outside the list. -2 matches
	 * none of the state constants but, like NOT_VERIFIED, it is negative.
	 */
	public int getEstado_verificacion(int nSigner) {
		if ((nSigner>=0) && (nSigner < verificationStates.size())) {
			return ((Integer) verificationStates.elementAt(nSigner)).intValue();
		} else {
			log.writeTrace(20, "índice de acceso incorrecto (no puede ser negativo " +
			          "ni superior al número de firmantes): " + nSigner);
			return -2;
		}
	}

    /**
     * An out-of-range index or a null list is only logged, so this never appends a state. The list
     * grows only when signers are added.
     */
    public void setEstado_verificacion(int nSigner, int estado) {
		if (verificationStates==null) {
			log.writeTrace(10, "Error: estado_verificacion es nulo.");
			return;
		}
		if ((nSigner>=0) && (nSigner < verificationStates.size())) {
			verificationStates.setElementAt(new Integer(estado), nSigner);
		} else {
			log.writeTrace(20, "índice de acceso incorrecto (no puede ser negativo " +
	                                       "ni superior al numero de firmantes): " + nSigner);
		}
	}
    
	
    
	/**
	 * getDetached and isDetached both read attached. isDetachedContent reads the separate
	 * includeContent flag set by setDetachedContent.
	 */
	public boolean getDetached() {
		return !attached;
	}

	public void setDetached(boolean isDetached) {
		attached =! isDetached;
	}

	
	public boolean isDetached() {
		return !attached;
	}

	public boolean isDetachedContent() {
		return !includeContent;
	}

	/**
	 * Recomputes version from what the object holds, checking in this order. An attribute
	 * certificate whose info version is 1 gives 4; any other attribute certificate gives 3.
	 * Non-data content with CMS_FORMAT, SMIME_FORMAT or CADES_FORMAT gives 3, then any signer at
	 * version 3 gives 3, otherwise 1. For example, nested signed-data content gives 3 under
	 * CMS_FORMAT; under PKCS7_FORMAT with version-1 signers it gives 1.
	 */
	private void updateVersion(long type) {
		boolean attVersion1 = false;
	
		if (certificateChoices != null && certificateChoices.countCertificateChoices() > 0) {
			for (int i=0; i<certificateChoices.countCertificateChoices(); i++) {
				AttributeCertificate attCert;
				attCert = certificateChoices.getAttributeCert(i);
				if (attCert != null) {
					// The first attribute certificate whose info version field is 1 settles the
					// result at 4 immediately. One with another version only records that 3
					// applies if no later certificate is 1.
					if (attCert.getAttributeCertificateInfo().getVersion() == 1) {
						version = new BigInteger("4");
						log.writeTrace(30,"existen atributos de versión 2 --> v4.");
						return;
					} else {
						attVersion1 = true;
						log.writeTrace(30,"no existen atributos");
					}
				}
			}
			if (attVersion1 == true) {
				version = new BigInteger("3");
				log.writeTrace(30,"versión v3.");
				return;
			}
		}
		// content is dereferenced here without a check, so it must be non-null; addSigner checks
		// it before its first call.
		if (!(this.content.getObjectID().equals(PKCS7Data.oid)) && 
			(type == CMS_FORMAT || type == SMIME_FORMAT || type == CADES_FORMAT)) {
			version = new BigInteger("3");
			return;
		}
		if (signerInfos != null && signerInfos.countSignerInfos() > 0) {
			for (int i=0; i<signerInfos.countSignerInfos();i++) {
				SignerInfo si;
				si = signerInfos.getSignerInfo(i);
				if (si.version.compareTo(new BigInteger("3"))==0) {
					version = new BigInteger("3");
					log.writeTrace(30,"la versión de algun si es de versión 3 --> v3.");
					return;
				}
			}
			version = new BigInteger("1");
			log.writeTrace(30,"versión v1.");
		} else {
			version = new BigInteger("1");
			log.writeTrace(30,"versión v1.");
		}
}

	
	public boolean hasContent() {
		if ( content != null) {
			return true;
		} else {
			return false;
		}
	}
	public void setDetachedContent() {
		includeContent = false;
	}

	/**
	 * Always the signedData OID, whatever the content is.
	 */
	public String getObjectID() {
		return oid;
	}

	/**
	 * Returns the encapsulated content, a PKCS7 that the nesting walks cast to this class when its
	 * OID equals oid.
	 */
	public Object getData() {
		return content;
	}
	
	
	  /**
	   * Two signed-data objects are equal when their contents are equal; signers, certificates,
	   * CRLs and version are ignored.
	   */
	  public boolean equals( Object other ) {
		  if (this == other) return true;
		  if( !(other instanceof PKCS7SignedData) )
			  return false;
		  PKCS7SignedData otherSD = (PKCS7SignedData) other;
		  return (content.equals(otherSD.getData()));
	  }

	
	public void setDigestAlgorithmIds(Vector dais) {
		digestAlgorithmIds = dais;
	}

	public Enumeration listDigestAlgorithmIds() {
		return digestAlgorithmIds.elements();
	}

	
	public int countCerts(){
		if (certificateChoices != null) {
			return certificateChoices.countCertificateChoices();
		}
		return 0;
	}
	
	/**
	 * Each lookup returns null when no certificate set exists; a present set decides the match
	 * itself.
	 */
	public X509Certificate getX509Cert(IssuerAndSerialNumber isn) {
		if (certificateChoices != null) {
			return certificateChoices.getX509Cert(isn);
		}
		return null;
	}
	
	
	public X509Certificate getX509Cert(byte[] id) {
		if (certificateChoices != null) {
			return certificateChoices.getX509Cert(id);
		}
		return null;
	}

	public X509Certificate getX509Cert(int n) {
		if (certificateChoices != null) {
			return certificateChoices.getX509Cert(n);
		}
		return null;
	}

	public Vector getRawCertificateChoices() {
		return certificateChoices.getCertificateChoices();
	}

	public CertificateChoices getCertificateChoices(){
		return certificateChoices;
	}

	public void setCertificateChoices(CertificateChoices cc){
		certificateChoices = cc;
	}

	/**
	 * setRawCertificateChoices and setCertificates do the same thing: both replace the whole
	 * certificate set with a new CertificateChoices wrapping cc.
	 */
	public void setRawCertificateChoices(Vector cc) {
		certificateChoices = new CertificateChoices();
		certificateChoices.setCertificateChoices(cc);
	}

	public void setCertificates(Vector cc) {
		certificateChoices = new CertificateChoices();
		certificateChoices.setCertificateChoices(cc);
	}

	public Vector getCertificates() {
		return certificateChoices.getCertificateChoices();
	}

	public Vector getRawRevocationInfoChoices() {
		return revocationInfoChoices.getRevocationInfoChoices();
	}

	public RevocationInfoChoices getRevocationInfoChoices() {
		return revocationInfoChoices;
	}

	public void setRevocationInfoChoices(RevocationInfoChoices ric) {
		revocationInfoChoices = ric;
	}

	/**
	 * Replaces the CRL set. The parts constructor also calls this, so revocationInfoChoices is
	 * non-null after it even when revocationInfos is null.
	 */
	public void setRawRevocationInfoChoices(Vector ric) {
		revocationInfoChoices = new RevocationInfoChoices();
		revocationInfoChoices.setRevocationInfoChoices(ric);
	}

	public Vector getRawSignerInfos() {
		if (signerInfos != null) {
			return signerInfos.getSignerInfos();
		}
		return null;
	}

	public SignerInfos getSignerInfos(){
		return signerInfos;
	}

	/**
	 * Replaces the signer set without resizing verificationStates, which getEstado_verificacion
	 * still indexes by signer position.
	 */
	public void setSignerInfos(Vector signers){
		signerInfos = new SignerInfos();
		signerInfos.setSignerInfos(signers);
	}

	public SignerInfo getSignerInfo(int i) {
		if (signerInfos != null) {
			return signerInfos.getSignerInfo(i);
		}
		return null;
	}
	
	
	public SignerInfo getSignerInfo(IssuerAndSerialNumber isn) {
		if (signerInfos != null) {
			return signerInfos.getSignerInfo(isn);
		}
		return null;
	}


	public SignerInfo getSignerInfo(byte[] skid) {
		if (signerInfos != null) {
			return signerInfos.getSignerInfo(skid);
		}
		return null;
	}

	public int countSignerInfos() {
		if (signerInfos != null) {
			return signerInfos.countSignerInfos();
		}
		return 0;
	}

	
	/**
	 * Merges the signers of nuevo into this object. Signers already present are skipped, though
	 * their states still count toward the verified flag. For each new signer it appends the signer
	 * and its state and adds its digest algorithm if new. It finds the signer's certificate in
	 * nuevo by IssuerAndSerialNumber or else by key identifier. It then appends the chain built
	 * for that certificate from nuevo's certificates and swaps in nuevo's CRL for it.
	 */
	public void addSigners(PKCS7SignedData nuevo) {
		
		SignerInfo si;
		int nSigners;
		byte[] nuevoSKID;
		int estado = NOT_VERIFIED;
		boolean valido = true;

		log.writeTrace(20, "Entrando en addSigners...");
		nSigners = nuevo.countSignerInfos();
		
		for (int q=0; q<nSigners; q++) {
			si = nuevo.getSignerInfos().getSignerInfo(q);


			// Read for every incoming signer, duplicates included, so one never-verified signer
			// anywhere in nuevo clears verified at the end.
			estado = nuevo.getEstado_verificacion(q);
			if ( estado < 0 && valido) {
				valido = false;
			}

			IssuerAndSerialNumber webIssuer;
			X509Certificate cer = null;

			if (signerInfos == null) {
				signerInfos = new SignerInfos();
			}
			if (!signerInfos.isPresent(si)) {
				log.writeTrace(30,"Un firmante NO  estaba => lo añadimos ");
				signerInfos.addSignerInfo(si);
				if (verificationStates==null) {
					verificationStates = new Vector();
				}
				// Appended in the same step as the signer, keeping the two lists aligned. nuevo's
				// stored result travels with the signer, so a signer already checked there is
				// skipped by verifyWithCertificates here.
				verificationStates.addElement(new Integer(estado));

				// Prefers IssuerAndSerialNumber; the key identifier lookup is used only when the
				// signer has no issuer and serial number.
				if ((webIssuer = si.getIssuerAndSerialNumber()) != null) {
					log.writeTrace(30,"Firmante: "+ webIssuer.toString());
					cer = nuevo.getCertificateChoices().getX509Cert(webIssuer);

				} else if (( nuevoSKID = si.getKeyIdentifier())!= null) {
					log.writeTrace(30,"Firmante: "+ nuevoSKID.toString());
					cer = nuevo.getCertificateChoices().getX509Cert(nuevoSKID);
				}

				if (digestAlgorithmIds == null) {
					digestAlgorithmIds = new Vector();
				}
				if (!digestAlgorithmIds.contains(si.getDigestAlgID())) {
					digestAlgorithmIds.add(si.getDigestAlgID());
				}
				
				if (cer != null) {
					log.writeTrace(30,"Certificado de nuevo SI encontrado en el nuevo P7");
					Vector vCertChoicesConc;
					Vector vCertChoicesDel;
					try {
					
						// Cloned because buildCertificateChain removes each certificate it places
						// in the chain from the vector it is given.
						vCertChoicesDel = (Vector) nuevo.getRawCertificateChoices().clone();
						// The chain runs from the top-most issuer found down to cer itself, so cer
						// is appended together with its issuers.
						vCertChoicesConc = buildCertificateChain(vCertChoicesDel, cer );
						getRawCertificateChoices().addAll(vCertChoicesConc);
					} catch (Throwable e) {
						log.writeTrace(10, "Error accediendo a certificados de firma: "
								   + TBSException.getStackTrace(e));
						// On failure the signer stays added, but its certificates and CRL handling
						// are skipped.
						continue;
					}
					
					
					X509CRL crl;
					// Both objects need a non-null revocation set here. If this object already
					// holds a CRL for the signer's issuer, that CRL is removed first, so the
					// issuer ends up with the CRL from nuevo.
					if ((crl = nuevo.getRevocationInfoChoices().getX509CRL(cer)) != null) {
						if (this.revocationInfoChoices.isPresent(si.getIssuerAndSerialNumber().issuer)) {
							this.revocationInfoChoices.removeX509CRL(si.getIssuerAndSerialNumber().issuer);
						}
						revocationInfoChoices.addRevocationInfoChoice(crl);
					}
				} else {
					log.writeTrace(30,"Certificado nulo encontrado para firmar: "+ si.getIssuerAndSerialNumber().toString());
				}
			} else {
				log.writeTrace(30,"Signer: "+ si.getIssuerAndSerialNumber().toString()+" ya contenidos en PKCS7 (continuamos con el siguiente).");
			}

		}
		if (!valido) {
			verified = false;
		}
	}

	/**
	 * Accepts Base64 text with or without the PEM-style markers. The four checks are independent,
	 * and each strips what it finds. For "-----BEGIN PKCS7-----\nMIIB\n-----END PKCS7-----", the
	 * header strip leaves "MIIB\n-----END PKCS7-----". The "\n" plus end-marker search then finds
	 * index 4 and leaves "MIIB", which is decoded and parsed.
	 */
	public static PKCS7SignedData getInstance(String xmlSignedData) {
		String xmlPKCS7SignedData = xmlSignedData;
		String startTag = "-----BEGIN PKCS7-----";
		String endTag ="-----END PKCS7-----";
		int i;

		if (xmlPKCS7SignedData.indexOf(startTag+"\n") == 0 )
			xmlPKCS7SignedData = xmlPKCS7SignedData.substring(
					startTag.length()+1, xmlPKCS7SignedData.length());
			if (xmlPKCS7SignedData.indexOf(startTag) == 0 )
				xmlPKCS7SignedData = xmlPKCS7SignedData.substring(
						startTag.length(), xmlPKCS7SignedData.length());
			if ((i = xmlPKCS7SignedData.indexOf("\n"+endTag)) > 0)
				xmlPKCS7SignedData = xmlPKCS7SignedData.substring(0, i);
			if ((i = xmlPKCS7SignedData.indexOf(endTag)) > 0)
				xmlPKCS7SignedData = xmlPKCS7SignedData.substring(0, i);

		byte[] data = BASE64Decoder.decode(xmlPKCS7SignedData);

		return getInstance(data);
	}
	
	/**
	 * Parses DER bytes with the ASN.1 Compiler. Any failure is logged and gives null, including
	 * input that parses to a PKCS7 of another type and fails the cast.
	 */
	public static PKCS7SignedData getInstance(byte[] data) {
		PKCS7SignedData reply = null;

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			Compiler ds;
			ds = new Compiler ( bais );

			reply = (PKCS7SignedData) ds.PKCS7();

		} catch (Throwable e) {
			log.writeTrace(10, "Error construyendo el objeto PKCS7: " + 
					       TBSException.getStackTrace(e));
			return null;
		}
		return reply;
	}

	/**
	 * Sniffs the first byte to pick a decoder. 48 is 0x30, the DER SEQUENCE tag; 45 is '-', the
	 * start of a PEM-style header; 77 is 'M', the first Base64 character of any encoding whose
	 * first byte is 0x30. If parsing fails and the outer length is BER indefinite, the input is
	 * re-encoded to definite-length DER and parsed again. A null stream leaves ds null; the
	 * resulting exception is caught, so null comes back.
	 */
	public static PKCS7SignedData getInstance(InputStream dataIS) {

		BufferedInputStream bis = null;
		Compiler ds = null;
		int firstChar=0;
		PKCS7SignedData reply = null;
		
		try {
			log.writeTrace(20, "Entrando a getInstance");
			if(dataIS != null){
				bis = new BufferedInputStream(dataIS);
				if (!bis.markSupported()) {
					log.writeTrace(20, "Marcas no suportadas");
					return null;
				} else {
					log.writeTrace(20, "Marcas soportadas");
				}
		
				// The mark limit is whatever available() reports now. The resets below succeed
				// only while the bytes read since the mark stay within the buffer
				// BufferedInputStream keeps for it.
				bis.mark(bis.available());
				// Reading one byte is what selects the branch, and every branch resets so the
				// Compiler sees the stream from its first byte.
				firstChar = bis.read();
		
				switch (firstChar) {
				case 48:
					log.writeTrace(20, "formato DER");
					bis.reset();
					ds = new Compiler ( bis );
					break;
				case 45:
					log.writeTrace(20, "B64 con cabecera");
					bis.reset();
					ds = new Compiler ( new Base64InputStream(bis) );
					break;
				case 77:
					log.writeTrace(20, "B64 sin cabecera");
					bis.reset();
					ds = new Compiler ( new Base64InputStream(bis) );
					break;
				default:
					log.writeTrace(20, "Formato no reconocido");
					return null;
				}
			}
			
			try {
				reply = (PKCS7SignedData) ds.PKCS7();
			}
			catch (ParseError pe){
				log.writeTrace(10, "Error construyendo el PKCS7 object: " + 
					       	   TBSException.getStackTrace(pe) );
				// Rewinds so the length check reads the outer header, then rewinds again so the
				// converter gets the whole structure.
				bis.reset();
				if(isASN1InputStreamIndefiniteLength(bis)){
					log.writeTrace(30, "Se trata de un BER con length format definido a indefinite-length. Trato de construir un DER (definite-length)...");
					bis.reset();
					// The converter reads the structure through the Bouncy Castle classes and
					// returns the DER bytes as a new stream.
					InputStream dataIS2 = convertIndefiniteLengthToDefiniteLengthBouncyCastle(bis);
					ds = new Compiler ( dataIS2 );
					reply = (PKCS7SignedData) ds.PKCS7();
					log.writeTrace(30, "Se ha construido el PKCS7 object con definite-length");
				}
				else{
					log.writeTrace(10, "No trato de convertir el PKCS7 object a definite-length, ya que no he detectado que tuviera definido a indefinite-length el length-format");
				    // Rethrown wrapped, so the outer catch logs it and returns null like every
				    // other failure.
				    throw new Exception ("Error construyendo el PKCS7 object: " + pe.getMessage(),pe);
				}
			}
		} catch (Throwable e) {
			log.writeTrace(10, "Error construyendo el PKCS7 object: " + 
				       TBSException.getStackTrace(e));
			return null;
		}
		finally{
			log.writeTrace(20, "Saliendo de getInstance");
		}
		return reply;
	}

	/**
	 * Hands the stream to Compiler.PKCS7WithoutContent together with contentStream. There is no
	 * format sniffing and no BER fallback here. An exception from the Compiler constructor
	 * escapes, because the Compiler is created before the try.
	 */
	public static PKCS7SignedData getInstanceWithoutAttachedData(InputStream dataIS, OutputStream contentStream) {

		PKCS7SignedData reply;
		Compiler ds = null;
		ds = new Compiler ( dataIS );

		try {
			log.writeTrace(20, "Entrando a getInstance");
			reply = (PKCS7SignedData) ds.PKCS7WithoutContent(contentStream);

		} catch (Throwable e) {
			log.writeTrace(10, "Error construyendo el PKCS7 object: " + 
					       TBSException.getStackTrace(e));
			return null;
		}
		finally{
			log.writeTrace(20, "Saliendo de getInstance");
		}
		return reply;
	}



	/**
	 * Assembles an object from already-parsed parts. Every signer starts as NOT_VERIFIED and
	 * contributes its digest algorithm once. version is stored as given rather than recomputed,
	 * and digestAlgorithmIds stays null when there are no signers.
	 */
	public PKCS7SignedData(BigInteger version,
			               PKCS7 content,
			               Vector certificates,
			               Vector revocationInfos,
			               Vector signers
			               ) {

		verified= false;

		this.content = content;
		this.certificateChoices = new CertificateChoices();
		certificateChoices.setCertificateChoices(certificates);
		this.setRawRevocationInfoChoices(revocationInfos);
		this.setSignerInfos(signers);

		this.verificationStates = new Vector();
		if ( signers != null && !signers.isEmpty()){

			digestAlgorithmIds = new Vector();

			Enumeration it = signers.elements();
			SignerInfo si;
			while( it.hasMoreElements() ) {
				si = (SignerInfo) it.nextElement();

				verificationStates.addElement(new Integer ( NOT_VERIFIED));

				if (! digestAlgorithmIds.contains(si.getDigestAlgID()) ) {
					digestAlgorithmIds.addElement(si.getDigestAlgID());
				}
			}
		}

		this.version = version;

	}

	/**
	 * Wraps content with no signers yet; addSigner later creates the signer and state lists on
	 * first use. Attachment follows whether aContent already holds its bytes, and version starts
	 * at 1 for updateVersion to raise.
	 */
	public PKCS7SignedData(PKCS7 aContent) {
		if (aContent == null) {
			log.writeTrace(10, "Data must not be null.");
			throw new IllegalArgumentException("Data must not be null");
		}

		if (!aContent.hasContent()) {
			log.writeTrace(30, "Received detached data.");
			this.attached = false;
		} else {
			this.attached = true;
		}
		this.includeContent = true;
		
		this.content = aContent;
		this.version = new BigInteger("1");
		this.revocationInfoChoices = null;
		
	}

	/**
	 * The array-based signing constructors pass through to initSigners. Without a type they use
	 * CADES_BES, which equals PKCS7_FORMAT (1) and so adds no CAdES attributes.
	 */
	public PKCS7SignedData(PKCS7 aContent,
            			   X509Certificate[] aCert,
                           PrivateKey[] aKey,
	            	       boolean anAttached,
	            	       String aDigestAlgorithm,
	            	       boolean includeCert,
	            	       ProviderInfoSet aProviders,
  					       boolean includeSigningTime, 
  					       boolean detachedContent) throws Throwable {

		this.initSigners(aContent, aCert, aKey, anAttached, aDigestAlgorithm, includeCert, aProviders, includeSigningTime, detachedContent, CADES_BES, null);
		
	}
	
	public PKCS7SignedData(PKCS7 aContent,
            			   X509Certificate[] aCert,
                           PrivateKey[] aKey,
	            	       boolean anAttached,
	            	       String aDigestAlgorithm,
	            	       boolean includeCert,
	            	       ProviderInfoSet aProviders,
  					       boolean includeSigningTime, 
  					       boolean detachedContent,
  					       long type) throws Throwable {

		this.initSigners(aContent, aCert, aKey, anAttached, aDigestAlgorithm, includeCert, aProviders, includeSigningTime, detachedContent, type, null);
		
	}

	public PKCS7SignedData(PKCS7 aContent,
            			   X509Certificate[] aCert,
                           PrivateKey[] aKey,
	            	       boolean anAttached,
	            	       String aDigestAlgorithm,
	            	       boolean includeCert,
	            	       ProviderInfoSet aProviders,
  					       boolean includeSigningTime, 
  					       boolean detachedContent,
  					       long type,
  					       String policy) throws Throwable {

		this.initSigners(aContent, aCert, aKey, anAttached, aDigestAlgorithm, includeCert, aProviders, includeSigningTime, detachedContent, type, policy);
		
	}

	/**
	 * The provider-name variants resolve the name with toProviderInfoSet, so an unknown or null
	 * name becomes a null provider set.
	 */
	public PKCS7SignedData(PKCS7 aContent,
            			   X509Certificate[] aCert,
                           PrivateKey[] aKey,
	            	       boolean anAttached,
	            	       String aDigestAlgorithm,
	            	       boolean includeCert,
	            	       String provName,
  					       boolean includeSigningTime, 
  					       boolean detachedContent) throws Throwable {

		this.initSigners(aContent, aCert, aKey, anAttached, aDigestAlgorithm, includeCert, toProviderInfoSet(provName), includeSigningTime, detachedContent, CADES_BES, null);
		
	}
	
	public PKCS7SignedData(PKCS7 aContent,
            			   X509Certificate[] aCert,
                           PrivateKey[] aKey,
	            	       boolean anAttached,
	            	       String aDigestAlgorithm,
	            	       boolean includeCert,
	            	       String provName,
  					       boolean includeSigningTime, 
  					       boolean detachedContent,
  					       long type) throws Throwable {

		this.initSigners(aContent, aCert, aKey, anAttached, aDigestAlgorithm, includeCert, toProviderInfoSet(provName), includeSigningTime, detachedContent, type, null);
		
	}

	public PKCS7SignedData(PKCS7 aContent,
            			   X509Certificate[] aCert,
                           PrivateKey[] aKey,
	            	       boolean anAttached,
	            	       String aDigestAlgorithm,
	            	       boolean includeCert,
	            	       String provName,
  					       boolean includeSigningTime, 
  					       boolean detachedContent,
  					       long type,
  					       String policy) throws Throwable {

		this.initSigners(aContent, aCert, aKey, anAttached, aDigestAlgorithm, includeCert, toProviderInfoSet(provName), includeSigningTime, detachedContent, type, policy);
		
	}

	/**
	 * The single-signer variants go through initSingleSigner, which wraps the certificate and key
	 * into one-element arrays.
	 */
	public PKCS7SignedData(PKCS7 aContent,
            			   X509Certificate aCert,
            			   PrivateKey aKey,
	            	       boolean anAttached,
	            	       String aDigestAlgorithm,
	            	       boolean includeCert,
	            	       ProviderInfoSet aProviders,
  					       boolean includeSigningTime, 
  					       boolean detachedContent) throws Throwable {

		this.initSingleSigner(aContent, aCert, aKey, anAttached, aDigestAlgorithm, includeCert, aProviders, includeSigningTime, detachedContent, CADES_BES, null);
		
	}
	
	public PKCS7SignedData(PKCS7 aContent,
            			   X509Certificate aCert,
        				   PrivateKey aKey,
	            	       boolean anAttached,
	            	       String aDigestAlgorithm,
	            	       boolean includeCert,
	            	       ProviderInfoSet aProviders,
  					       boolean includeSigningTime, 
  					       boolean detachedContent,
  					       long type) throws Throwable {

		this.initSingleSigner(aContent, aCert, aKey, anAttached, aDigestAlgorithm, includeCert, aProviders, includeSigningTime, detachedContent, type, null);
		
	}
	
	public PKCS7SignedData(PKCS7 aContent,
						   X509Certificate acert,
						   PrivateKey akey,
						   boolean anAttached,
						   String aDigestAlgorithm,
						   boolean includeCert,
						   ProviderInfoSet aProviders,
						   boolean includeSigningTime, 
						   boolean detachedContent,
						   long type,
						   String policy) throws Throwable {
		
		this.initSingleSigner(aContent, acert, akey, anAttached, aDigestAlgorithm, includeCert, aProviders, includeSigningTime, detachedContent, type, policy);
		
	}

	public PKCS7SignedData(PKCS7 aContent,
            			   X509Certificate aCert,
            			   PrivateKey aKey,
	            	       boolean anAttached,
	            	       String aDigestAlgorithm,
	            	       boolean includeCert,
	            	       String provName,
  					       boolean includeSigningTime, 
  					       boolean detachedContent) throws Throwable {

		this.initSingleSigner(aContent, aCert, aKey, anAttached, aDigestAlgorithm, includeCert, toProviderInfoSet(provName), includeSigningTime, detachedContent, CADES_BES, null);
		
	}
	
	public PKCS7SignedData(PKCS7 aContent,
            			   X509Certificate aCert,
            			   PrivateKey aKey,
	            	       boolean anAttached,
	            	       String aDigestAlgorithm,
	            	       boolean includeCert,
	            	       String provName,
  					       boolean includeSigningTime, 
  					       boolean detachedContent,
  					       long type) throws Throwable {

		this.initSingleSigner(aContent, aCert, aKey, anAttached, aDigestAlgorithm, includeCert, toProviderInfoSet(provName), includeSigningTime, detachedContent, type, null);
		
	}
	public PKCS7SignedData(PKCS7 aContent,
            			   X509Certificate aCert,
            			   PrivateKey aKey,
	            	       boolean anAttached,
	            	       String aDigestAlgorithm,
	            	       boolean includeCert,
	            	       String provName,
  					       boolean includeSigningTime, 
  					       boolean detachedContent,
  					       long type,
  					       String policy) throws Throwable {

		this.initSingleSigner(aContent, aCert, aKey, anAttached, aDigestAlgorithm, includeCert, toProviderInfoSet(provName), includeSigningTime, detachedContent, type, policy);
		
	}

	/**
	 * Wraps raw bytes in a PKCS7Data and always includes a signing time. detachedContent is false,
	 * so attached ends up true unless a caller overrides it afterwards.
	 */
	public PKCS7SignedData(byte[] aData,
			  			   X509Certificate aCert,
            			   PrivateKey aKey,
            			   boolean anAttached,
            			   String aDigestAlgorithm,
            			   boolean includeCert,
            			   ProviderInfoSet aProviders) throws Throwable {

		this(new PKCS7Data(aData), aCert, aKey, anAttached, aDigestAlgorithm, includeCert, aProviders, true, false, CADES_BES, null);
	}
	
	
    /**
     * Delegates with anAttached false and includeCert true. anAttached reaches addSigner as its
     * soporteHsm argument, so false means the signer is identified by issuer and serial number.
     */
    public PKCS7SignedData(byte[] aData, X509Certificate aCert, PrivateKey aKey,
                           String aDigestAlgorithm, String provName)
            throws Throwable {

        this(aData, aCert, aKey, false, aDigestAlgorithm, true, provName);
    }

    
    public PKCS7SignedData(byte[] aData,
    						X509Certificate aCert,
    						PrivateKey aKey,
    						boolean anAttached,
    						String aDigestAlgorithm,
    						boolean includeCert,
    						String provName) throws Throwable {

    	this(new PKCS7Data(aData), aCert, aKey, anAttached, aDigestAlgorithm, includeCert, provName, true, false, CADES_BES, null);
    }

    /**
     * Uses SHA1 through the constructor that then forces attached to false, so the result is
     * encoded without the content bytes.
     */
    public PKCS7SignedData(byte[] aData, X509Certificate aCert, PrivateKey aKey,
                           String provName) throws Throwable {

        this(aData, aCert, aKey, "SHA1", provName, false);
    }
    
    public PKCS7SignedData(byte[] aData, X509Certificate aCert, PrivateKey aKey,
                           String provName,  boolean attached)
            throws Throwable {

        // Sets attached after the whole signing chain has run. Encoding reads the flag only when
        // encode is called, so this override decides the output.
        this(aData, aCert, aKey, provName);
        this.attached = attached;
    }
    
    public PKCS7SignedData(byte[] aData,
    						X509Certificate aCert,
    						PrivateKey aKey,
    						String aDigestAlgorithm,
    						String provName,
    						boolean attached) throws Throwable {

    	this(aData, aCert, aKey, aDigestAlgorithm, provName);
    	this.attached = attached;
    }
    
    
    public PKCS7SignedData(byte[] aData,
    						X509Certificate aCert,
    						PrivateKey aKey,
    						ProviderInfoSet aProviders,
    						boolean attached) throws Throwable {

    	this(aData, aCert, aKey, aProviders);
    	this.attached = attached;
    }
    
	public PKCS7SignedData(byte[] aData,
						X509Certificate aCert,
						PrivateKey aKey,
						String aDigestAlgorithm,
						ProviderInfoSet aProviders) throws Throwable {

	    this(aData, aCert, aKey, false, aDigestAlgorithm, true, aProviders);
	}
	
	/**
	 * Same pattern with a provider set: SHA1, then the called constructor forces attached to
	 * false.
	 */
	public PKCS7SignedData(byte[] aData, X509Certificate aCert, PrivateKey aKey,
			ProviderInfoSet aProviders) throws Throwable {

		this(aData, aCert, aKey, "SHA1", aProviders, false);
	}
	
	
	
	public PKCS7SignedData(byte[] aData, X509Certificate aCert, PrivateKey aKey,
			String aDigestAlgorithm, ProviderInfoSet aProviders,
			boolean attached) throws Throwable {

		this(aData, aCert, aKey, aDigestAlgorithm, aProviders);
		this.attached = attached;
	}
	
	/**
	 * soporteHsm goes into the anAttached slot, which addSigner reads as soporteHsm. True
	 * therefore identifies the signer by subject key identifier when the certificate has one.
	 */
	public PKCS7SignedData(byte[] aData,
	        			   X509Certificate aCert,
	        			   PrivateKey aKey,
	        			   boolean soporteHsm,
	        			   String aDigestAlgorithm,
						   ProviderInfoSet aProviders,
						   boolean attached) throws Throwable {

		this(aData, aCert, aKey, soporteHsm, aDigestAlgorithm, true, aProviders);
		this.attached = attached;
	}

	public PKCS7SignedData(byte[] aData,
	        			   X509Certificate aCert,
	        			   PrivateKey aKey,
	        			   boolean soporteHsm,
	        			   String aDigestAlgorithm,
						   String provName,
						   boolean attached) throws Throwable {

		this(aData, aCert, aKey, soporteHsm, aDigestAlgorithm, true, provName);
		this.attached = attached;
	}
	
	/**
	 * Signs according to a ParamP7SDInfo bundle via initFromParams.
	 */
	public PKCS7SignedData(ParamP7SDInfo paramP7SDInfo) throws Throwable {

		this.initFromParams(paramP7SDInfo);
	}

	
	
	
	
	/**
	 * These addSigner overloads default type to CADES_BES (which acts as PKCS7_FORMAT) and policy
	 * to null, and convert provider names with toProviderInfoSet.
	 */
	public void addSigner(X509Certificate certificate,
							PrivateKey key,
							boolean soporteHsm,
							String hashAlg,
							String provName,
							boolean includeSigningTime,
							boolean includeSigningCertificate) throws Throwable{
							this.addSigner(certificate, key, soporteHsm, hashAlg, toProviderInfoSet(provName), includeSigningTime, CADES_BES, null, includeSigningCertificate);
	}
	
	
	public void addSigner(X509Certificate certificate,
							PrivateKey key,
							boolean soporteHsm,
							String hashAlg,
							String provName,
							boolean includeSigningTime,
							long type,
							boolean includeSigningCertificate) throws Throwable{
							this.addSigner(certificate, key, soporteHsm, hashAlg, toProviderInfoSet(provName), includeSigningTime, type, null, includeSigningCertificate);
	}
	
	public void addSigner(X509Certificate certificate,
							PrivateKey key,
							boolean soporteHsm,
							String hashAlg,
							String provName,
							boolean includeSigningTime,
							long type,
							String policy,
							boolean includeSigningCertificate) throws Throwable{
							this.addSigner(certificate, key, soporteHsm, hashAlg, toProviderInfoSet(provName), includeSigningTime, type, policy, includeSigningCertificate);
	}
	
	public void addSigner(X509Certificate certificate,
							PrivateKey key,
							boolean soporteHsm,
							String hashAlg,
							ProviderInfoSet aProviders,
							boolean includeSigningTime,
							boolean includeSigningCertificate) throws Throwable{
							this.addSigner(certificate, key, soporteHsm, hashAlg, aProviders, includeSigningTime, CADES_BES, null, includeSigningCertificate);
	}
	
	
	public void addSigner(X509Certificate certificate,
							PrivateKey key,
							boolean soporteHsm,
							String hashAlg,
							ProviderInfoSet aProviders,
							boolean includeSigningTime,
							long type,
							boolean includeSigningCertificate) throws Throwable{
							this.addSigner(certificate, key, soporteHsm, hashAlg, aProviders, includeSigningTime, type, null, includeSigningCertificate);
	}
	
	/**
	 * Appends one signer signed with key. The SignerInfo gets the key only for data content
	 * without a signing time. In every other case it gets null, and the key reaches it through
	 * addAuthenticatedAtts with the signing time, contentType or CAdES attributes. The version is
	 * recomputed before and after, then the digest algorithm and a NOT_VERIFIED state are
	 * appended. Any Exception is logged and rethrown.
	 */
	public void addSigner(X509Certificate certificate,
							PrivateKey key,
							boolean soporteHsm,
							String hashAlg,
							ProviderInfoSet aProviders,
							boolean includeSigningTime,
							long type,
							String policy,
							boolean includeSigningCertificate) throws Throwable{
		try {
			log.writeTrace(20, "Entrando en addSigner...");
			
			IssuerAndSerialNumber isn = null;
			SignerInfo si = null;

			byte[] skid = null;
	

			// content is checked because updateVersion and the attribute choices below read its
			// OID.
			if (key == null || certificate == null ||  content==null) {
				throw new Exception("Parametros incorrectos, no se definieron algunos parámetros obligatorios");
			}
	
			if (hashAlg== null || hashAlg.equals("")){
				log.writeTrace(30, "Algoritmo de Hash no proporcionado. Por defecto SHA1");				
				hashAlg="SHA1"; 
			}

			// Computed before the signer exists, so the key-identifier step below compares against
			// the current version.
			updateVersion(type);
	
			String tldePrivada = key.getAlgorithm();
			String algHash = hashAlg;
			// Builds a name such as "SHA256WithRSA" from hashAlg "SHA256" and an RSA key.
			// getAlgOIDByName throws for an unknown pair before anything is added.
			String algCompleto = algHash + "With" + tldePrivada;
			// Fails early when the signature algorithm is not known
			AlgorithmID.getAlgOIDByName(algCompleto);
	
			// With soporteHsm, the signer is identified by the certificate's subject key
			// identifier; if the certificate yields none, issuer and serial number are used
			// instead.
			if (soporteHsm) {
				skid = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(certificate);
			}

			if (!soporteHsm || (skid == null)) {
				
				isn = new IssuerAndSerialNumber( rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(certificate),
                                               certificate.getSerialNumber() );
			}
	
	
			// Signers identified by key identifier raise any version up to 3 to exactly 3; a
			// version of 4 is kept.
			if ( skid != null && skid.length > 0) {
				if ( this.version.compareTo(new BigInteger("3")) <=0) {
					log.writeTrace(30, "Antes de actualizar la version para la realizacion de la firma");
										this.version = new BigInteger("3");
				}
				si = new SignerInfo(this,
									(includeSigningTime || !(this.content.getObjectID().equals(PKCS7Data.oid)) ? null : key),
						            skid,
									hashAlg,
					       			aProviders);
			} else {
				si = new SignerInfo(this,
									(includeSigningTime || !(this.content.getObjectID().equals(PKCS7Data.oid)) ? null : key),
						            isn,
									hashAlg,
					       			aProviders);
			}

			if (signerInfos == null) {
				this.signerInfos = new SignerInfos();
			}
			
			signerInfos.addSignerInfo(si);
			
			log.writeTrace(30, "Nuevo signer info añadido, actualizando la versión..");
			updateVersion(type);
			

			log.writeTrace(30, "Datos encapsulados son de tipo: "+ this.content.getObjectID());
			// The signing time is the local clock at this moment, and it goes into the signed
			// attributes together with the key and providers.
			if (includeSigningTime) {
				log.writeTrace(30, "Inclusión de fecha de firma requerida, procedemos a añadir el atributo.");
				Vector vAtribs = new Vector(1);

				GregorianCalendar gc = new GregorianCalendar();

				Date hoy = gc.getTime();
		
				Attribute signingTime = new Attribute (ObjectID.signingTime.getID());
				signingTime.addValue(new AttributeValue(hoy,"Time"));
				vAtribs.addElement(signingTime);
				
				// The signature algorithm is set from the key type, for example "RSA", before the
				// attributes are signed.
				si.setEncryptAlgID(AlgorithmID.getAlgOIDByName(key.getAlgorithm()));
				si.addAuthenticatedAtts(vAtribs,key,hashAlg,aProviders);
			} else {
				// Without a signing time, non-data content still gets signed attributes: a
				// contentType holding the nested content's OID.
				if (!this.content.getObjectID().equals(PKCS7Data.oid)) {
					log.writeTrace(30, "Inclusión de atributos firmados requerida, debido a que el pkcs7 contenido no es de tipo data.");

					Vector vAtribs = new Vector(1);

					Attribute contentType = new Attribute (ObjectID.contentType.getID());
					contentType.addValue(new AttributeValue(this.content.getObjectID(),"OID"));
					vAtribs.addElement(contentType);
	
					si.setEncryptAlgID(AlgorithmID.getAlgOIDByName(key.getAlgorithm()));
					si.addAuthenticatedAtts(vAtribs,key,hashAlg,aProviders);
				}
			}
			
			// Adds the CAdES attributes. With no policy this is a SigningCertificate attribute for
			// certificate (CAdES-BES). With a policy it is a SignaturePolicyIdentifier, plus
			// SigningCertificate only when includeSigningCertificate is set (CAdES-EPES). They are
			// signed with hashAlg and a null provider name rather than aProviders.
			if (type == CADES_FORMAT) {
				Vector vAtribs = new Vector();
				if (policy == null || "".equals(policy)){
					log.writeTrace(30, "Se va a generar un CAdES-BES");
					
					
					SigningCertificate signingCertificate = new SigningCertificate(new X509Certificate[] {certificate}, aProviders);
					// The OID under which the SigningCertificate value is stored; the same literal
					// appears in each CAdES branch.
					Attribute attrSigningCertificate = new Attribute("1.2.840.113549.1.9.16.2.12");
					attrSigningCertificate.addValue(new AttributeValue(signingCertificate,"SigningCertificate"));
					vAtribs.addElement(attrSigningCertificate);

				} else {
					log.writeTrace(30, "Se va a generar un CAdES-EPES, identificador de politica: " + policy);

					SignaturePolicyId signaturePolicyId = new SignaturePolicyId(policy);
					SignaturePolicyIdentifier signaturePolicyIdentifier = new SignaturePolicyIdentifier(signaturePolicyId);
					Attribute attrOID_ID_AA_ETS_SigPolicyIDAttribute = new Attribute(ObjectID.id_aa_ets_sigPolicyId.getID());
					attrOID_ID_AA_ETS_SigPolicyIDAttribute.addValue(new AttributeValue(signaturePolicyIdentifier,"SignaturePolicyIdentifier"));
					vAtribs.addElement(attrOID_ID_AA_ETS_SigPolicyIDAttribute);

					if (includeSigningCertificate) {
						SigningCertificate signingCertificate = new SigningCertificate(new X509Certificate[] {certificate}, aProviders);
						Attribute attrSigningCertificate = new Attribute("1.2.840.113549.1.9.16.2.12");
						attrSigningCertificate.addValue(new AttributeValue(signingCertificate,"SigningCertificate"));
						vAtribs.addElement(attrSigningCertificate);
					}
				}

				si.setEncryptAlgID(AlgorithmID.getAlgOIDByName(key.getAlgorithm()));
				si.addAuthenticatedAtts(vAtribs, key, hashAlg, (String) null);
			}
			
			if (digestAlgorithmIds == null) {
				digestAlgorithmIds = new Vector();
			}
			// Appended without a duplicate check; see digestAlgorithmIds.
			digestAlgorithmIds.addElement(si.getDigestAlgID());
			updateVersion(type);
			if (verificationStates==null) {
				verificationStates = new Vector();
			}
			// Kept at the same index as the signer just added.
			verificationStates.addElement(new Integer(NOT_VERIFIED));

		} catch (Exception e) {
			log.writeTrace(10, "Error durante la generación o firma del PKCS7SignedData: "
					   + e.getMessage()+lineSep
					   + TBSException.getStackTrace(e));
			// Only Exceptions are caught; Errors and other Throwables propagate without this log
			// entry.
			throw e;
		}
	}
	
	
	/**
	 * Variant driven by ParamsSignerInfo, called by initFromParams. Whenever signed attributes
	 * will follow, the private key is removed from sInfo while the SignerInfo is built, then put
	 * back, so later steps can still read it. Source 6 adds messageDigest and contentType
	 * attributes from the precomputed digest. ContentHints are handled only in this variant.
	 */
	public void addSigner(ParamsSignerInfo sInfo,
						  X509Certificate aCert,
						  boolean includeSignDate,
						  long type,
						  String hashAlg) throws Throwable{
		try {
			log.writeTrace(20, "Entrando en addSigner...");
			SignerInfo si = null;
			if (hashAlg== null || hashAlg.equals("")){
				log.writeTrace(30, "Algoritmo de Hash no proporcionado. Por defecto SHA1");				
				hashAlg="SHA1"; 
			}

	
			PrivateKey privKey = sInfo.getPrivateKey();

			// Three cases lead to signed attributes: a sign date, non-data content, or
			// CADES_FORMAT. In all of them the SignerInfo is built without the key.
			if (includeSignDate || !(this.content.getObjectID().equals(PKCS7Data.oid)) || type == CADES_FORMAT)
				sInfo.setPrivateKey(null);
			si = new SignerInfo(sInfo);
			
			sInfo.setPrivateKey(privKey);
			
			if (signerInfos == null) {
				this.signerInfos = new SignerInfos();
			}
			
			signerInfos.addSignerInfo(si);
			
			log.writeTrace(30, "Nuevo signer info añadido, actualizando la versión..");
			updateVersion(type);

			log.writeTrace(30, "Datos encapsulados son de tipo: "+ this.content.getObjectID());
			
			Vector vAtribs = new Vector();
			// With source 6, which initFromParams pairs with a PKCS7Data built from null, the
			// messageDigest attribute carries sInfo.getDigestValue() and is signed together with
			// contentType.
			if (sInfo.getSource() == 6L) {
				log.writeTrace(30, "Añadiendo atributos firmados.");

				Attribute messageDigest = new Attribute (ObjectID.messageDigest.getID());
				log.writeTrace(30, "Añadiendo ID del messageDigest: "+ ObjectID.messageDigest.getID());
				messageDigest.addValue(new AttributeValue(sInfo.getDigestValue(),"OctectString"));
				log.writeTrace(30, "Añadiendo DigestValue: "+ sInfo.getDigestValue());
				vAtribs.addElement(messageDigest);

				log.writeTrace(30, "Añadiendo atributos firmados.");
				Attribute contentType = new Attribute (ObjectID.contentType.getID());
				log.writeTrace(30, "Añadiendo ID del contentType: "+ ObjectID.contentType.getID());
				contentType.addValue(new AttributeValue(((PKCS7)this.getData()).getObjectID(),"OID"));
				log.writeTrace(30, "Añadiendo valor contentType: "+ ((PKCS7)this.getData()).getObjectID());
				vAtribs.addElement(contentType);
		
				si.setEncryptAlgID(AlgorithmID.getAlgOIDByName(sInfo.getPrivateKey().getAlgorithm()));
				si.addAuthenticatedAtts(vAtribs,sInfo.getPrivateKey(),sInfo.getHashAlg(),sInfo.getProviders());
			}
			// vAtribs is the same vector used by the source-6 block, so with a sign date the
			// second addAuthenticatedAtts call receives messageDigest, contentType and signingTime
			// together. The non-data branch likewise appends contentType to whatever the vector
			// already holds.
			if (includeSignDate) {
				log.writeTrace(30, "Inclusión de fecha de firma requerida, procedemos a añadir el atributo.");
				GregorianCalendar gc = new GregorianCalendar();

				Date hoy = gc.getTime();
													
				Attribute signingTime = new Attribute (ObjectID.signingTime.getID());
				signingTime.addValue(new AttributeValue(hoy,"Time"));
				vAtribs.addElement(signingTime);
				
				si.setEncryptAlgID(AlgorithmID.getAlgOIDByName(sInfo.getPrivateKey().getAlgorithm()));
				si.addAuthenticatedAtts(vAtribs,sInfo.getPrivateKey(),sInfo.getHashAlg(),sInfo.getProviders());
			} else {
				if (!this.content.getObjectID().equals(PKCS7Data.oid)) {
					log.writeTrace(30, "Inclusión de atributos firmados requerida, debido a que el pkcs7 contenido no es de tipo data.");

					Attribute contentType = new Attribute (ObjectID.contentType.getID());
					contentType.addValue(new AttributeValue(this.content.getObjectID(),"OID"));
					vAtribs.addElement(contentType);
	
					si.setEncryptAlgID(AlgorithmID.getAlgOIDByName(sInfo.getPrivateKey().getAlgorithm()));
					si.addAuthenticatedAtts(vAtribs,sInfo.getPrivateKey(),sInfo.getHashAlg(),sInfo.getProviders());
				}
			}

			// A fresh vector, so the CAdES call receives only the signing-certificate, policy and
			// content-hints attributes. Unlike the other addSigner, it passes sInfo's providers
			// and the defaulted hashAlg.
			if (type == CADES_FORMAT) {
				vAtribs = new Vector();
				if (sInfo.getCAdESPolicyOID() == null || "".equals(sInfo.getCAdESPolicyOID().trim())){
					log.writeTrace(30, "Se va a generar un CAdES-BES");
					
					SigningCertificate signingCertificate = new SigningCertificate(new X509Certificate[] {aCert}, sInfo.getProviders());
					Attribute attrSigningCertificate = new Attribute("1.2.840.113549.1.9.16.2.12");
					attrSigningCertificate.addValue(new AttributeValue(signingCertificate,"SigningCertificate"));
					vAtribs.addElement(attrSigningCertificate);

				} else {
					log.writeTrace(30, "Se va a generar un CAdES-EPES, identificador de politica: " + sInfo.getCAdESPolicyOID());

					SignaturePolicyId signaturePolicyId = new SignaturePolicyId(sInfo.getCAdESPolicyOID(), sInfo.getCAdESPolicyURI(), sInfo.getCAdESPolicyPrecalculatedHashInBASE64(), sInfo.getCAdESPolicyDigestAlgorithmName());
					SignaturePolicyIdentifier signaturePolicyIdentifier = new SignaturePolicyIdentifier(signaturePolicyId);
					Attribute attrOID_ID_AA_ETS_SigPolicyIDAttribute = new Attribute(ObjectID.id_aa_ets_sigPolicyId.getID());
					attrOID_ID_AA_ETS_SigPolicyIDAttribute.addValue(new AttributeValue(signaturePolicyIdentifier,"SignaturePolicyIdentifier"));
					vAtribs.addElement(attrOID_ID_AA_ETS_SigPolicyIDAttribute);

					if (sInfo.isIncludeSigningCertificateInEPES()) {
						SigningCertificate signingCertificate = new SigningCertificate(new X509Certificate[] {aCert}, sInfo.getProviders());
						Attribute attrSigningCertificate = new Attribute("1.2.840.113549.1.9.16.2.12");
						attrSigningCertificate.addValue(new AttributeValue(signingCertificate,"SigningCertificate"));
						vAtribs.addElement(attrSigningCertificate);
					}
				}

				// A ContentHints attribute is added only when hints with a content type OID were
				// supplied; the description is copied as given.
				if (sInfo.getContentHints() != null && sInfo.getContentHints().getContentTypeOID() != null) {
					ContentHints contentHints = new ContentHints(sInfo.getContentHints().getContentTypeOID());
					contentHints.setContentDescription(sInfo.getContentHints().getContentDescription());
					Attribute attrContentHints = new Attribute(ObjectID.id_aa_contentHint.getID());
					attrContentHints.addValue(new AttributeValue(contentHints,"contentHints"));
					vAtribs.addElement(attrContentHints);
				}

				si.setEncryptAlgID(AlgorithmID.getAlgOIDByName(sInfo.getPrivateKey().getAlgorithm()));
				si.addAuthenticatedAtts(vAtribs, sInfo.getPrivateKey(), hashAlg, sInfo.getProviders());
			}
		
			if (digestAlgorithmIds == null) {
				digestAlgorithmIds = new Vector();
			}
			digestAlgorithmIds.addElement(si.getDigestAlgID());

			updateVersion(type);
			
			if (verificationStates==null) {
				verificationStates = new Vector();
			}
			verificationStates.addElement(new Integer(NOT_VERIFIED));


		} catch (Exception e) {
			log.writeTrace(10, "Error durante la generación o firma del PKCS7SignedData: "
					   + e.getMessage()+lineSep
					   + TBSException.getStackTrace(e));
			throw e;
		}
	}
	
	/**
	 * Builds a one-entry ProviderInfoSet for a provider installed under aFormProvName, recording
	 * its name and implementation class. A null name, or one not registered with Security, yields
	 * null.
	 */
	private static ProviderInfoSet toProviderInfoSet (String aFormProvName) {
		ProviderInfo pi = null;
		ArrayList listPI = null;
		ProviderInfoSet aProviders = null;
		Provider prov = null;
		if (aFormProvName != null && ((prov = Security.getProvider(aFormProvName)) != null)) {
			pi = new ProviderInfo();
			pi.setProviderName(aFormProvName);
			pi.setProviderClassName(prov.getClass().getName());
			listPI = new ArrayList();
			
			listPI.add(pi);
			aProviders = new ProviderInfoSet(listPI);
		}
		return aProviders;
	}
	
	
	/**
	 * Returns the bytes hashed for verification. For data content these are its raw bytes. Other
	 * content gives its implicit encoding when version is 1 and its explicit encoding when version
	 * is above 1; for a nested signed-data the two differ by the outer SEQUENCE header. Returns
	 * null when this object or its content holds no content, and a version below 1 also leaves it
	 * null.
	 */
	public byte[] getDigestInputProcess() throws IOException {
		byte[] digestInput = null;
		if (hasContent() && this.content.hasContent()) {
			if (this.content.getObjectID().equals(PKCS7Data.oid)) {
				log.writeTrace(30, "datos no detached");
				digestInput = (byte[]) this.content.getData();
			} else {
				if (version.compareTo(new BigInteger("1")) == 0) {
					digestInput = this.content.getEncodedContentImplicitly();
					log.writeTrace(30, "Versión = 1");
				} else if (version.compareTo(new BigInteger("1")) > 0){
					digestInput = this.content.getEncodedContentExplicitly();
					log.writeTrace(30, "Versión > 1");
				}
			}
			return digestInput;
		}
		log.writeTrace(10, "Detached, imposible obtener signed data original.");
		return null;
	}

	/**
	 * Each get helper encodes into a fresh BAOSInvertido and returns its bytes. The encode methods
	 * cast their stream to BAOSInvertido, so passing any other OutputStream throws
	 * ClassCastException.
	 */
	public byte[] getEncodedContentImplicitly() throws IOException{

		BAOSInvertido outputStream = new BAOSInvertido();
		encodeContentImplicitly(outputStream);
		return outputStream.toByteArray();
	}
	
	public byte[] getEncodedContentExplicitly() throws IOException{

		log.writeTrace(20, "Entrando en getEncodedContentExplicitly");
		BAOSInvertido outputStream = new BAOSInvertido();
		encodeContentExplicitly(outputStream);
		log.writeTrace(20, "Saliendo de getEncodedContentExplicitly");
		return outputStream.toByteArray();
	}

	public byte[] getEncoded() throws IOException{
		log.writeTrace(20, "Entering getEncoded");

		BAOSInvertido outputStream = new BAOSInvertido();
		encode(outputStream);
		return outputStream.toByteArray();
	}
	


	  /**
	   * Writes the SignedData fields without the outer SEQUENCE header. Into the reversed stream
	   * go, in order: the signer infos as a SET, the CRLs as [1], the certificates as [0], the
	   * encapsulated content, the digest algorithms as a SET, and the version. The result
	   * therefore reads version first. vIni marks where each SET's contents begin, and a SET
	   * header over the size difference closes it. Nothing is written when there is no content.
	   */
	  public void encodeContentImplicitly(OutputStream aOutputStream) throws IOException {
		  log.writeTrace(20, "Entrando en encodeContentImplicitly");
		  int vIni = ((BAOSInvertido) aOutputStream).size();

		  log.writeTrace(20,"longitud de outputStream: " + vIni);

		  if ( this.hasContent() ) {
			  log.writeTrace(20, "Comenzamos la codificación implícita del signeddata.");

			  // The stream is filled back to front, so the fields are written from last to first
			  if ( this.signerInfos != null && this.signerInfos.hasSignerInfos() ) {
				  log.writeTrace(20, "existe uno o más signerInfos.");
				  SignerInfo  si;

				  Enumeration e = this.signerInfos.listSignerInfos();
				  while (e.hasMoreElements()) {
					  si = (SignerInfo) e.nextElement();
					  si.encode(aOutputStream);
					  log.writeTrace(20, "un signerInfo codificado con éxito.");
				  }
			  }

			  // The signer SET is emitted even when there are no signers, as a SET of length zero.
			  DerCoder.encodeSET( ((BAOSInvertido) aOutputStream).size() - vIni, aOutputStream );


			  this.encodeCrls(aOutputStream);

			  this.encodeCertificates(aOutputStream);

			  // When not attached, the inner content is told to drop its bytes before
			  // encodeEncapsulatedContentInfo checks isDetachedContent.
			  if (!attached) {
				  content.setDetachedContent();
			  }
			  this.encodeEncapsulatedContentInfo(aOutputStream);

			  // Restarts the mark after the content, so the digest-algorithm SET measures only its
			  // own elements.
			  vIni = ((BAOSInvertido) aOutputStream).size();
			  if (this.digestAlgorithmIds != null && !this.digestAlgorithmIds.isEmpty()) {
				  AlgorithmID dai;
				  Enumeration e = this.digestAlgorithmIds.elements();
				  while (e.hasMoreElements()) {
					  dai = (AlgorithmID) e.nextElement();
					  dai.encode(aOutputStream);
				  }
			  }
			  DerCoder.encodeSET( ((BAOSInvertido) aOutputStream).size()-vIni, aOutputStream );

			  log.writeTrace(30, "versión antes de codificar: " + this.version);
			  DerCoder.encodeInt(this.version,aOutputStream);
		  }
	  }

		public byte[] getEncodedCrls() throws IOException{
			log.writeTrace(20, "Entrando en getEncodedCrls");

			BAOSInvertido outputStream = new BAOSInvertido();
			encodeCrls(outputStream);
			log.writeTrace(20, "Saliendo de getEncodedCrls");
			return outputStream.toByteArray();
		}

	  /**
	   * Writes each CRL's DER encoding, then a length and the 0xA1 tag, giving the
	   * context-specific [1] field. Every element is cast to X509CRL. A CRLException stops the
	   * loop, but the wrapper still covers the CRLs already written.
	   */
	  public void encodeCrls(OutputStream aOutputStream) throws IOException {
			 log.writeTrace(20, "Entrando en encodeCrls");
	 	  if (this.revocationInfoChoices != null && this.revocationInfoChoices.hasRevocationInfoChoices()) {
			  int vIni = ((BAOSInvertido) aOutputStream).size();
			  try {
				  Enumeration e = this.revocationInfoChoices.listRevocationInfoChoices();
				  while (e.hasMoreElements()) {
					  aOutputStream.write(((X509CRL) e.nextElement()).getEncoded());
				  }
			  } catch (CRLException e1) {
				  log.writeTrace(10, TBSException.getStackTrace(e1));
			  }
			  DerCoder.longitud(((BAOSInvertido) aOutputStream).size()-vIni, aOutputStream);
			  aOutputStream.write( 0xA1 );
	 	  }
		 log.writeTrace(20, "Saliendo de encodeCrls");
	  }

	public byte[] getEncodedCertificates() throws IOException{
		log.writeTrace(20, "Entrando en getEncodedCertificates");

		BAOSInvertido outputStream = new BAOSInvertido();
		encodeCertificates(outputStream);
		log.writeTrace(20, "Saliendo de getEncodedCertificates");
		return outputStream.toByteArray();
	}

	  /**
	   * Same pattern with tag 0xA0 ([0]). The loop runs from the last certificate to the first so
	   * that, with the stream filling back to front, they come out in list order. Any exception
	   * ends the loop, and the wrapper covers what was written.
	   */
	  public void encodeCertificates (OutputStream vOutputStream) throws IOException {
		log.writeTrace(20, "Entrando en encodeCertificates");
	  	if ( this.certificateChoices != null && this.certificateChoices.hasCertificateChoices()) {
		    log.writeTrace(20, "existe uno o más certificate choices.");
			int vIni = ((BAOSInvertido) vOutputStream).size();
			try {
				Vector cc = this.certificateChoices.getCertificateChoices();
			    int size = cc.size();
			    for (int i = size ; i > 0; i--){
			    	vOutputStream.write(((ExtendedCertificateOrCertificate) cc.get(i-1)).getEncoded() );
			    }
			} catch (Exception e) {
				log.writeTrace(10, TBSException.getStackTrace(e));
			}
		    DerCoder.longitud(((BAOSInvertido) vOutputStream).size()-vIni, vOutputStream);
		    vOutputStream.write(0xA0);
	  	}
	  	log.writeTrace(20, "Saliendo de encodeCertificates");
	  }

	public byte[] getEncodedEncapsulatedContentInfo() throws IOException{
		log.writeTrace(20, "Entrando en getEncodedEncapsulatedContentInfo");
		BAOSInvertido outputStream = new BAOSInvertido();
		encodeEncapsulatedContentInfo(outputStream);
		log.writeTrace(20, "Saliendo de getEncodedEncapsulatedContentInfo");
		return outputStream.toByteArray();
	}
	
	


	  /**
	   * Produces one of two shapes. When version is 1 or the content is data, the content encodes
	   * itself in full, and a data content receives explicitContentSize. Otherwise an
	   * EncapsulatedContentInfo is built here: the content's explicit encoding in an OCTET STRING
	   * inside [0], then its type OID, then a SEQUENCE header. The [0] part is skipped when the
	   * content is absent or marked detached.
	   */
	  public void encodeEncapsulatedContentInfo(OutputStream vOutputStream) throws IOException{
		int vIni;
		log.writeTrace(20, "Entrando en encodeEncapsulatedContentInfo");
		// Data content takes this branch at any version, so its encoding is left to the content's
		// own encode.
		if (version.compareTo(new BigInteger("1")) == 0 || this.content.getObjectID().equals(PKCS7Data.oid)) {
			log.writeTrace(20, "PKCS7 v1.5 y CMS v1");
			afterContent = ((BAOSInvertido) vOutputStream).toByteArray();
			if (this.content.getObjectID().equals(PKCS7Data.oid)) {
				this.content.setExplicitContentSize(this.explicitContentSize);
			}
			this.content.encode(vOutputStream);
			// The growth of the reversed stream gives how many bytes the content encoding added.
			contentLength = ((BAOSInvertido) vOutputStream).toByteArray().length - afterContent.length;
		} else {
			afterContent = ((BAOSInvertido) vOutputStream).toByteArray();
			vIni = ((BAOSInvertido) vOutputStream).size();
			if (this.content.hasContent()) {
				if (!this.content.isDetachedContent()){


					this.content.encodeContentExplicitly(vOutputStream);
					contentLength = ((BAOSInvertido) vOutputStream).toByteArray().length - afterContent.length;
					if (this.explicitContentSize > -1) {
						// Example: with 300 content bytes written and explicitContentSize 1000,
						// the OCTET STRING declares 1300 bytes. The [0] and SEQUENCE headers
						// likewise count the 1000 bytes that are not in this stream.
						DerCoder.encodeOCT((((BAOSInvertido) vOutputStream).size()-vIni)+(int)this.explicitContentSize, vOutputStream);
					} else {
						DerCoder.encodeOCT((((BAOSInvertido) vOutputStream).size()-vIni), vOutputStream);
					}
					if (this.explicitContentSize > -1) {
						DerCoder.longitud(((BAOSInvertido) vOutputStream).size() - vIni + (int)this.explicitContentSize, vOutputStream);
					} else {
						DerCoder.longitud(((BAOSInvertido) vOutputStream).size() - vIni, vOutputStream);
					}
					vOutputStream.write(0xA0 );
				}
			}
			DerCoder.encodeOID(this.content.getObjectID(),vOutputStream);
			if (this.explicitContentSize > -1) {
				DerCoder.encodeSEQ(((BAOSInvertido) vOutputStream).size()-vIni+(int)this.explicitContentSize, vOutputStream);
			} else {
				DerCoder.encodeSEQ(((BAOSInvertido) vOutputStream).size()-vIni, vOutputStream);
			}

		}
		log.writeTrace(20, "Saliendo de encodeEncapsulatedContentInfo");

	  }

	  /**
	   * The implicit encoding plus a SEQUENCE header over it, with explicitContentSize added here
	   * too.
	   */
	  public void encodeContentExplicitly(OutputStream aOutputStream) throws IOException {
	    int i = ((BAOSInvertido) aOutputStream).size();
	    this.encodeContentImplicitly(aOutputStream);

	    if (this.explicitContentSize > -1) {
	    	DerCoder.encodeSEQ(((BAOSInvertido) aOutputStream).size()-i+(int)this.explicitContentSize, aOutputStream);
	    } else {
	    	DerCoder.encodeSEQ(((BAOSInvertido) aOutputStream).size()-i, aOutputStream);
	    }
	  }

	  /**
	   * A value of zero or more makes every explicit length count that many extra bytes; -1 turns
	   * this off.
	   */
	  public void setExplicitContentSize(long explicitContentSize) {
		  this.explicitContentSize = explicitContentSize;
	  }


	  /**
	   * Produces the full ContentInfo: SEQUENCE { signedData OID, [0] SignedData }. When there is
	   * no content, or setDetachedContent was called, only the OID is wrapped.
	   */
	  public void encode(OutputStream aOutputStream) throws IOException{
		log.writeTrace(30, "Entrando en encode de PKCS7SignedData");
	  	int vIni;
	    vIni = ((BAOSInvertido) aOutputStream).size();

	    if (this.hasContent() && includeContent) {
	    	this.encodeContentExplicitly(aOutputStream);
	    	if (this.explicitContentSize > -1) {
	    		DerCoder.longitud(((BAOSInvertido) aOutputStream).size() - vIni + (int)this.explicitContentSize, aOutputStream);
	    	} else {
	    		DerCoder.longitud(((BAOSInvertido) aOutputStream).size() - vIni, aOutputStream);
	    	}
	    	aOutputStream.write(0xA0);
	    }
	    // Written in both cases, so the output always names signedData.
	    DerCoder.encodeOID(this.getObjectID(),aOutputStream);
	    if (this.explicitContentSize > -1) {
	    	DerCoder.encodeSEQ(((BAOSInvertido) aOutputStream).size() - vIni + (int)this.explicitContentSize,aOutputStream);
	    } else {
	    	DerCoder.encodeSEQ(((BAOSInvertido) aOutputStream).size() - vIni,aOutputStream);
	    }
		log.writeTrace(30, "Saliendo del encode de PKCS7SignedData");
	}


    /**
     * The verifySing overloads swallow every Exception after logging it. Results are read
     * afterwards per signer with getEstado_verificacion and getVerificadoPKCS7.
     */
    public void verifySing(byte[] aData, KeyStore aKs, String[] aNames){
      try {
        verifyWithStore(aData,aKs,aNames);
      }
      catch(Exception ex) {
          log.writeTrace(10,"Error al verificar el fichero."+lineSep+
                                       TBSException.getStackTrace(ex));
      }
    }

    public void verifySing(byte[] aData, X509Certificate[] aCerts){
      try {
        verifyWithCertificates(aData,aCerts);
      }
      catch(Exception ex) {
          log.writeTrace(10,"Error al verificar el fichero."+lineSep+
                                       TBSException.getStackTrace(ex));
      }
    }

    
    public void verifySing(KeyStore aKs, String[] aNames){
      try {
        verifyWithStore(null, aKs, aNames);
      }
      catch(Exception ex) {
          log.writeTrace(10,"Error al verificar el fichero."+lineSep+
                                       TBSException.getStackTrace(ex));
      }
    }

    public void verifySing(X509Certificate[] aCerts){
      try {
        verifyWithCertificates(null,aCerts);
      }
      catch(Exception ex) {
          log.writeTrace(10,"Error al verificar el fichero."+lineSep+
                                       TBSException.getStackTrace(ex));
      }
    }

    /**
     * Loads the acceptance certificates by alias and hands them to verifyWithCertificates. Null or
     * empty inputs are only logged. Any exception, including a failed alias lookup, is logged and
     * rethrown to the caller.
     */
    private void verifyWithStore(byte[] aData, KeyStore aKs, String[] aNames)
            throws Exception {

        if(aKs == null || aNames == null || aNames.length <= 0) {
            log.writeTrace(10,
                    "Parametros nulos o incorrectos, no se verifica el PKCS7.");
            return;
        }

        X509Certificate[] ca = new X509Certificate[aNames.length];

        try {
            for(int i = 0; i < aNames.length; i++)
                ca[i] = (X509Certificate) aKs.getCertificate(aNames[i]);
            verifyWithCertificates(aData, ca);
        } catch(Exception e) {
            log.writeTrace(10, "Certificado de la CA que firma el certificado no encontrado."
            		+lineSep+TBSException.getStackTrace(e));
            throw e;
        }
    }

    /**
     * Passing null acceptance certificates makes verifyWithCertificates return at its first check,
     * so no state is recorded.
     */
    private void verifyData(byte[] aData)
            throws Exception {
    	    	
        verifyWithCertificates(aData, null);
    }

    /**
     * Verifies each signer whose state is still negative, in three passes. First its certificate
     * is found by issuer and serial number, then checked for its validity period and against a
     * chain built from the acceptance certificates. Then, if CRLs are present, each surviving
     * certificate is checked against its issuer's CRL. Last, each survivor's signature is checked.
     * The method ends by setting verified, so later calls do nothing, even for signers left
     * NOT_VERIFIED.
     */
    private void verifyWithCertificates(byte[] aData,
                                        X509Certificate[] anAcceptanceCerts)
            throws Exception {
    	log.writeTrace(20, "");
        if(anAcceptanceCerts == null || anAcceptanceCerts.length < 0) {
            log.writeTrace(10,"Parámetros nulos o incorrectos, no se verifica el Certificado.");
            return;
        }

        if (this.getVerificadoPKCS7()) {
        	return;
        }

        X509Certificate cert;
        SignerInfo si;
        IssuerAndSerialNumber isn;
        
        int nsignerInfos = this.countSignerInfos();
        Vector cSaved = new Vector();
        Vector cPos = new Vector();

        for (int i = 0; i < nsignerInfos; i++) {

        	int aEstado = this.getEstado_verificacion(i);

        	// Any stored result, good or bad, skips the signer; only NOT_VERIFIED ones are
        	// checked.
        	if (aEstado >= 0) {
        		log.writeTrace(30, lineSep + " Firmante: " + i + " ya verificado, pasamos al siguiente");
        		continue;
        	}
        	

	        si = this.getSignerInfos().getSignerInfo(i);
	        isn = si.getIssuerAndSerialNumber();


			log.writeTrace(30, lineSep + "Firmante: " 
								   + isn.toString());


			// Only the issuer and serial number lookup is tried here, and a certificate not found
			// leaves the state at NOT_VERIFIED.
			cert = this.getCertificateChoices().getX509Cert(isn);
			if (cert == null) {
				log.writeTrace(30, "Cert no encontrado!, pasamos al siguiente firmante");
				continue;
			}
			
			if (!rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.chequeaValidez(cert)) {
				log.writeTrace(30, "Estado del certificado: caducado o todavía no válido");
				this.setEstado_verificacion(i, CERTIFICATE_NOT_VALID);
			} else {
				if (anAcceptanceCerts != null) {
					
					Vector vCerts = new Vector();
					for (int kPKCS7Certs = 0; kPKCS7Certs < anAcceptanceCerts.length; kPKCS7Certs++) {
						// A new vector is built each time because buildCertificateChain consumes
						// the vector it is given.
						vCerts.add(new ExtendedCertificateOrCertificate(null, null, anAcceptanceCerts[kPKCS7Certs]));										
					}
					
					// Example: acceptance certificates root and intermediate, with cert issued by
					// intermediate, give [root, intermediate, cert]. The element at size-2 is then
					// cert's direct issuer, which the signature check below uses. A chain of size
					// 1 means no issuer was found, and the state stays NOT_VERIFIED.
					Vector vCertChoices = this.buildCertificateChain(vCerts, cert);

					if (vCertChoices == null || vCertChoices.size() <= 1) {
						log.writeTrace(30, "No se ha incluido el Certificado de la entidad Emisora para el certificado: " 
												+ cert.getSubjectDN().getName()+lineSep
												+ "Imposible verificar el certificado.");
					} else if (vCertChoices != null && (vCertChoices.size()>1) && !rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.chequeaValidezYverifica(cert, ((ExtendedCertificateOrCertificate)vCertChoices.elementAt(vCertChoices.size()-2)).getRealCertificate())) {
						log.writeTrace(30, "Estado del certificado: certificado no verificado (origen y/o integridad)");
						this.setEstado_verificacion(i, CERTIFICATE_UNTRUSTED);
					} else {
						log.writeTrace(30, "Estado del certificado: válido temporalmente");
						// cSaved and cPos are parallel: each certificate and the signer index it
						// came from.
						cSaved.addElement(cert);
						cPos.addElement(new Integer(i));						
					}

				} else {
                	log.writeTrace(30,"No se ha incluido el Certificado de la entidad Emisora para el certificado: " 
					+ cert.getSubjectDN().getName()+lineSep
					+  "Imposible verificar el certificado.");
				}
			}
        }

    	X509Certificate aCert = null;
    	X509CRLEntry crlEntry = null;
    	Name nameCRL = null;
    	X509CRL aCertCRL = null;

    	if (this.revocationInfoChoices != null && this.revocationInfoChoices.hasRevocationInfoChoices()) {
    		
    		for (int n=0; n < cSaved.size(); n++){
    			aCert = (X509Certificate) cSaved.elementAt(n);
    			int pos = ((Integer) cPos.elementAt(n)).intValue();
    			
    			// The CRL is looked up by the certificate's issuer name, and its own signature is
    			// checked against the issuer found by building the chain again.
    			nameCRL = new Name(aCert.getIssuerDN().getName());
    			if ((aCertCRL = this.revocationInfoChoices.getX509CRL(nameCRL)) != null && anAcceptanceCerts != null) {
    				Vector vCerts = new Vector();
    				for (int kPKCS7Certs = 0; kPKCS7Certs < anAcceptanceCerts.length; kPKCS7Certs++) {
    					vCerts.add(new ExtendedCertificateOrCertificate(null, null, anAcceptanceCerts[kPKCS7Certs]));
    				}
    				Vector vCertChoices;
    				if ((vCertChoices = buildCertificateChain(vCerts, aCert)) != null && vCertChoices.size() > 1) {
    					log.writeTrace(30, "Estado del certificado: certificado no verificado (origen y/o integridad)");
    					if (rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509CRL.chequeaValidezYverifica(aCertCRL, ((ExtendedCertificateOrCertificate) vCertChoices.elementAt(vCertChoices.size() - 2)).getRealCertificate())) {
    						if ((crlEntry = aCertCRL.getRevokedCertificate(aCert.getSerialNumber())) != null) {
    							this.setEstado_verificacion(pos, CERTIFICATE_REVOKED);
    							cSaved.removeElementAt(n);
    							cPos.removeElementAt(n);
    							// Removing the entry shifts the rest down, so n is stepped back to
    							// visit the element that took its place.
    							n--;
    						}
    					} else {
	    					log.writeTrace(30,"el PKCS7 no contenía CRLs para la verificación." + lineSep
	    					+ "El estado de revocación de los certificados se ha de ralizar por métodos ajenos a esta clase.");
    					}
    				} else {
    					log.writeTrace(30, "No se ha incluido el Certificado de la entidad Emisora para el certificado: " 
    					+ aCert.getSubjectDN().getName()+lineSep
    					+  "Imposible verificar la CRL.");
    				}
    			} else {
    				log.writeTrace(30,"No se ha incluido la CRL en la entidad Emisora para el certificado: " 
    				+ aCert.getSubjectDN().getName()+lineSep
    				+  "Imposible verificar la CRL.");
    			}
    		} 
    		
    	} else {
			log.writeTrace(30,"el PKCS7 no contenía CRLs para la verificación." + lineSep
			+ "El estado de revocación de los certificados se ha de ralizar por métodos ajenos a esta clase.");
    	}    	    	

		if (!(cSaved.isEmpty())) {
			for (int p=0; p<cSaved.size(); p++ ){
				cert = (X509Certificate) cSaved.elementAt(p);
				int pos = ((Integer) cPos.elementAt(p)).intValue();
				// The signer is found again from the certificate's issuer and serial number, and
				// its result is written at the saved index pos.
				isn = new IssuerAndSerialNumber( rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(cert),cert.getSerialNumber() );	
				si = this.getSignerInfos().getSignerInfo(isn);

				if (this.isValidSignature(si, aData)) {
					this.setEstado_verificacion(pos, SIGNATURE_OK);
				} else {
					this.setEstado_verificacion(pos, SIGNATURE_NOT_VALID);
				}
			}
		}

		// Set even when some signers ended without a state, so a second call does not retry them.
		this.setVerificadoPKCS7(true);
    }

    
    /**
     * The overloads without a certificate look it up in this object's certificates, by issuer and
     * serial number or else by key identifier. A null SignerInfo gives false.
     */
    public boolean isValidSignature(SignerInfo si, ProviderInfoSet aProviders){
    	return this.isValidSignature(si, null, aProviders);
    }

    public boolean isValidSignature(SignerInfo si){
    	return this.isValidSignature(si, (ProviderInfoSet) null);
    }


    public boolean isValidSignature(SignerInfo si, byte[] aData, ProviderInfoSet aProviders){

		if (si == null) {
			log.writeTrace(30,"Parámetro SignerInfo nulo");
			return false;
		}

    	IssuerAndSerialNumber isn;
        X509Certificate cert = null;
		byte[] skid;


			if (( isn = si.getIssuerAndSerialNumber()) != null) {
				log.writeTrace(30,"Firmante: "+ isn.toString());
				cert = this.getCertificateChoices().getX509Cert(isn);
			} else if (( skid = si.getKeyIdentifier()) != null) {
				log.writeTrace(30,"Firmante: "+ skid.toString());
				cert = this.getCertificateChoices().getX509Cert(skid);
			}
		
        if (aProviders != null) {
	        return this.isValidSignature(cert,si, aData,aProviders,null);	
        } else{
	        return this.isValidSignature(cert,si, aData);	
        }
    }

    
    public boolean isValidSignature(SignerInfo si, byte[] aData){

    	return this.isValidSignature(si, aData, null);
    }
    
    /**
     * Checks one signature with cert's public key. The algorithm name is the encryption
     * algorithm's own name if it already contains "with". Otherwise it is built as digest + "with"
     * + encryption, so "SHA256" and "RSA" give "SHA256withRSA". With signed attributes, the
     * messageDigest attribute is compared with the hash of aData or of the encapsulated content,
     * and the signature is checked over the encoded attributes. Without them, aData is used, else
     * the digest input, else a supplied digestValue. Every failure returns false.
     */
    public boolean isValidSignature(X509Certificate cert,
                                    SignerInfo si,
                                    byte[] aData, ProviderInfoSet aProviders, byte [] digestValue){
        boolean result = false;
        Signature s = null;
        log.writeTrace(30, "Versión:"+version);
        
        if (cert == null || si == null) {
        	log.writeTrace(30, "Parámetros incorrectos, Certificado y Firmante deben ser distintos de null.");
        	return false;
        }
        AlgorithmID signAlgId;

		AlgorithmID digestAlgID = si.getDigestAlgID();
		AlgorithmID encryptAlgID = si.getEncryptAlgID();
      
		log.writeTrace(30,"digestAlgID: "+digestAlgID.toString());
		log.writeTrace(30,"encryptAlgID: "+encryptAlgID.toString());

        String sigAlgName;
        
		try {
			sigAlgName = encryptAlgID.getRawImplementationName();
			// The test ignores case, so names such as "SHA1withRSA" or "SHA1WithRSA" are kept as
			// they are.
			if (sigAlgName.toLowerCase().indexOf("with") == -1) {
				sigAlgName = digestAlgID.getImplementationName() + "with"+ encryptAlgID.getRawImplementationName();
			}
			log.writeTrace(30,"Algoritmo de firma (Requerido): "+sigAlgName);
			
			signAlgId = AlgorithmID.getAlgOIDByName(sigAlgName);
		} catch (NoSuchAlgorithmException e1) {
			log.writeTrace(10,"Algoritmo de firma no reconocido:" + TBSException.getStackTrace(e1));
			return false;
		}


        // Instance lookup tries the given providers or the defaults first. It then registers and
        // tries two named fallback providers in turn; if all fail, the signature counts as
        // invalid.
        try {
			if (aProviders != null) {
				s = signAlgId.getSignatureInstance(aProviders);
			} else {
				s = signAlgId.getSignatureInstance();
			}
		} catch (Throwable e1) {
			try {
				Util.addProvider("SunJCE", "com.sun.crypto.provider.SunJCE", 10);
				s = signAlgId.getSignatureInstance("SunJCE");
			} catch (Throwable e) {
				try {
					Util.addProvider("CryptixCrypto", "cryptix.jce.provider.CryptixCrypto", 10);
					s = signAlgId.getSignatureInstance("CryptixCrypto");
				} catch (Throwable e3) {
					log.writeTrace(10,TBSException.getStackTrace(e3));
					return false;
				}
			}
		}

       log.writeTrace(30,"Asunto del firmante: " + cert.getSubjectDN().getName());
       log.writeTrace(30,"Tipo de clave pública contenida: " + cert.getPublicKey().getAlgorithm());
       
       try {
		s.initVerify(cert.getPublicKey());
		if (si.hastAuthenticatedAtt()) {
			log.writeTrace(30,"Verificamos al firmante a partir de sus atributos autenticados!");
			// El atributo messageDigest ha de ser el resumen del contenido (separado o adjunto)
			byte[] contenido = (aData != null) ? aData : this.getDigestInputProcess();
			// MessageDigest.isEqual compares the whole arrays, so a length difference also fails.
			if (contenido != null && !java.security.MessageDigest.isEqual(si.getMessageDigestAtt(),
					Util.getMessageDigestInstance(digestAlgID.getImplementationName(), aProviders).digest(contenido))) {
				log.writeTrace(10,"El atributo messageDigest no coincide con el contenido");
				return false;
			}
			// These are the bytes the signer signed; null means the attributes could not be
			// encoded.
			byte [] adn = si.getRealDigestSigned();
			if (adn == null) {
				log.writeTrace(10,"Firmante con atributos autenticados"
				        		   + lineSep + "Atributos no pudieron ser codificados!");
				return false;
			}
			s.update(adn);
		} else {
			if (aData != null) {
				log.writeTrace(30,"Verificamos al firmante a partir de los datos separados!");
				s.update(aData);
			} else {
				log.writeTrace(30,"Verificamos al firmante a partir de los datos adjuntos al mensaje!");
				log.writeTrace(30,"Usamos getDigestInputProcess()");
				byte[] digestInput = this.getDigestInputProcess();
				if (digestInput!=null) {
					log.writeTrace(30,"digestInput distinto de null");
					s.update(digestInput);
				} else {
					// With only a digest value, the signature is opened with the RSA public key
					// and compared with si.encodeDataSignOID of that value and the signer's digest
					// algorithm. The method returns from this block and never reaches s.verify.
					if (digestValue != null && digestValue.length > 0) {
						log.writeTrace(30,"digestValue distinto de null");
						try{
							Cipher cipher = AlgorithmID.rsaEncryption.getCipherInstance(aProviders);
							if (cipher != null) {
								log.writeTrace(30,"Instancia encontrada para algoritmo de cifrado RSA" );
							} else {
								log.writeTrace(10,"Instancia no encontrada para algoritmo de cifrado RSA " );
								return false;
							}
					        // Cipher.init with a certificate uses that certificate's public key.
					        cipher.init(Cipher.DECRYPT_MODE, cert);
					        byte[] signature = cipher.doFinal(si.getSignature());
					        log.writeTrace(30,"Result: " + signature);
					        log.writeTrace(30,"digestValue: " + digestValue);
							result = Util.equalsBlock
							                (signature,
					                		 si.encodeDataSignOID(digestValue, si.getDigestAlgID().getAlgorithm()));
							if (result){
								log.writeTrace(30,"Firma Valida" );
							} else {
								log.writeTrace(10,"Firma no Valida" );
								return false;
							}
							log.writeTrace(30,"Firma Re-Creada, uso de cifrado RSA, fin de método.");
							return result;
						}
						catch(NoSuchAlgorithmException ex){
							log.writeTrace(10,"Excepción durante la firma(NoSuchAlgorithmException): " + TBSException.getStackTrace(ex));
							return false;
						}
						catch(InvalidKeyException ex){
							log.writeTrace(10,"Excepción durante la firma(InvalidKeyException): " + TBSException.getStackTrace(ex));
							return false;
						}
						catch(IllegalBlockSizeException ex){
							log.writeTrace(10,"Excepción durante la firma(IllegalBlockSizeException): " + TBSException.getStackTrace(ex));
							return false;					
						}
						catch(BadPaddingException ex){
							log.writeTrace(10,"Excepción durante la firma(BadPaddingException): " + TBSException.getStackTrace(ex));
							return false;					
						}
				   }
				}
			}
		}
       }
       catch(Throwable ex) {
           log.writeTrace(30,"Excepción preparando la verificación de una firma" + lineSep +
                                          TBSException.getStackTrace(ex));
           return false;
       }       
       try {
    	   // A SignatureException during verify is logged and reported as false.
    	   if (s.verify(si.getSignature())) {
    		   log.writeTrace(30,"Firma CORRECTA!");
    		   return true;
    	   } else {
    		   log.writeTrace(30,"Firma INCORRECTA");
    		   return false;
    	   }
		} catch (SignatureException ex) {
	           log.writeTrace(10,"Signature verification error: " + TBSException.getStackTrace(ex));
	           return false;
		}

    }

    public boolean isValidSignature(X509Certificate cert, SignerInfo si, byte [] aData){
    	return isValidSignature(cert,si,aData,null,null);
    }
    
    /**
     * Builds a chain upward from aCert using candidates from acerts. Each pass looks for a
     * candidate whose subject name equals the current head's issuer name and whose public key
     * verifies the head. The first such candidate is moved from acerts to the front of the chain.
     * Passes stop when one finds nothing or acerts is empty, so the result runs from the top-most
     * issuer found down to aCert. acerts is modified, and invalid arguments give null.
     */
    private static Vector buildCertificateChain(Vector acerts, X509Certificate aCert)
    				throws ParseError, CertificateEncodingException, IOException {

    	if (acerts == null || acerts.size() <= 0 || acerts.elementAt(0) == null 
    			|| aCert == null) { 
    		log.writeTrace(10, "Parámetros de invocación incorrectos.");
    		return null;
    	}
    	
    	boolean iterar = true;
    	X509Certificate xcer;
    	ExtendedCertificateOrCertificate exc;
    	int i = 0;
    	boolean esta = false;

    	Vector acc = new Vector();
    	// The chain starts with aCert alone. Issuers are inserted at index 0, so element 0 is
    	// always the certificate whose issuer is sought next.
    	acc.addElement(new ExtendedCertificateOrCertificate(null, null, aCert));
    	
    	while(acerts.size() > 0 && iterar) {
			i = 0;
			esta = false;
			while(i < acerts.size() && !esta && iterar) {
				if((xcer = ((ExtendedCertificateOrCertificate)acerts.elementAt(i)).getRealCertificate()) != null) {
		    		X509Certificate xCertTmp = ((ExtendedCertificateOrCertificate)acc.elementAt(0)).getRealCertificate();
		    		Name nameEmisor = new Name(xcer.getSubjectDN().getName());
		    		
		    		Name name = new Name(xCertTmp.getIssuerDN().getName());
			
					if(name.equals(nameEmisor)) {
						try {
							// A name match whose key does not verify the head is logged, and
							// scanning continues with the next candidate.
							xCertTmp.verify(xcer.getPublicKey());
							esta = true;
							// Removing the match from acerts also keeps a self-signed root from
							// being added again on the next pass, even though its issuer name
							// equals its own subject.
							acerts.removeElementAt(i);
							exc = new ExtendedCertificateOrCertificate(null, null, xcer);
							acc.insertElementAt(exc, 0);
						} 
						catch (Exception e) {
							log.writeTrace(10, TBSException.getStackTrace(e));
						}
					}
				}
				i++;
			}
			// A pass that places nothing ends the search; otherwise another pass runs for the new
			// head.
			if(!esta) {
				iterar = false;
			}
		}
		return acc;
    }
        
    /**
     * Wraps one certificate and key into arrays for initSigners.
     */
    private void initSingleSigner(PKCS7 aContent, X509Certificate aCert, PrivateKey aKey,
								  boolean anAttached,
								  String aDigestAlgorithm,
								  boolean includeCert,
								  ProviderInfoSet aProvider,
								  boolean includeSigningTime, 
								  boolean detachedContent,
								  long type,
								  String policy) throws Throwable {
		log.writeTrace(20, "Entrando en init (un firmante)");

		X509Certificate[] aCerts = new X509Certificate[1];
		aCerts[0]=aCert;

		PrivateKey[] aKeys = new PrivateKey[1];
		aKeys[0]=aKey;
		


		this.initSigners(aContent, aCerts, aKeys,
		          	     anAttached,
		          	     aDigestAlgorithm,
		          	     includeCert,
		          	     aProvider,
		          	     includeSigningTime,
		          	     detachedContent,
		          	     type,
		          	     policy);
		
		log.writeTrace(20, "Saliendo de init (un firmante)");

	}

    /**
     * Sets content and attachment, then adds one signer per certificate-and-key pair, up to the
     * shorter array's length; three certificates and two keys give two signers. anAttached is
     * passed in addSigner's soporteHsm position. With includeCert, each signer's certificate is
     * appended to the certificate set. CRLs are cleared and verified is reset at the end.
     */
    private void initSigners(PKCS7 aContent, X509Certificate[] aCerts, PrivateKey[] aKeys,
							 boolean anAttached,
							 String aDigestAlgorithm,
							 boolean includeCert,
							 ProviderInfoSet aProvider,
							 boolean includeSigningTime,
							 boolean detachedContent,
							 long type,
							 String ploy) throws Throwable {
		log.writeTrace(20, "Entrando en init (varios firmantes)");		
		int i = 0;

		if (aKeys == null || aKeys.length<=0   ||
			aCerts == null || aCerts.length<=0 ||
			aContent == null) {

			throw new Exception("Parámetros incorrectos, no se definieron algunos parametros obligatorios");
		}

		this.content = aContent;

		// attached is set from detachedContent, not from anAttached.
		attached = !detachedContent;


		// Only as many signers as there are both certificates and keys
		if (aCerts.length < aKeys.length) {
		    log.writeTrace(15, "Certificado y vectores de claves tienen diferente longitud.");
		    i = aCerts.length;
		} else {
		    i = aKeys.length;
		}

		for (int j=0; j<i; j++) {
			// includeSigningCertificate is false here. It matters only for CAdES-EPES, where the
			// SigningCertificate attribute is then left out.
			this.addSigner(aCerts[j],
		                   aKeys[j],
						   anAttached,
						   aDigestAlgorithm,
						   aProvider,
						   includeSigningTime,
						   type,
						   ploy,
						   false);

			if (includeCert) {
				if (this.certificateChoices == null) {
					this.certificateChoices = new CertificateChoices();
				}
				this.certificateChoices.addCertificateChoice(new ExtendedCertificateOrCertificate(null,null,aCerts[j]));
			}
		}

		// Only signers and certificates are produced here; any CRLs have to be set afterwards with
		// setRevocationInfoChoices.
		this.revocationInfoChoices = null;
		this.verified = false;
		
		log.writeTrace(20, "Saliendo de init (varios firmantes)");
	}

	/**
	 * Parameter-driven counterpart of initSigners. getSource picks the content: 5 wraps getData in
	 * a PKCS7Data, 7 uses getDataPKCS7 as is, and 6 uses a PKCS7Data built from null. Any other
	 * value leaves content null, and the per-signer check throws. One ParamsSignerInfo is reused
	 * for every signer, with key, digest algorithm and identifier replaced on each iteration.
	 */
	private void initFromParams(ParamP7SDInfo paramP7SDInfo) throws Throwable {
		log.writeTrace(20, "Entrando en init (varios firmantes)");		
		int i = 0;

		if (paramP7SDInfo.getKey() == null || paramP7SDInfo.getKey().length<=0   ||
			paramP7SDInfo.getCert()==null || paramP7SDInfo.getCert().length<=0 ) {

			throw new Exception("Parámetros incorrectos, no se definieron algunos parametros obligatorios");
		}
		
		if (paramP7SDInfo.getSource() == 5L) {
			this.content = new PKCS7Data(paramP7SDInfo.getData());
		} else if (paramP7SDInfo.getSource() == 7L) {
			this.content = paramP7SDInfo.getDataPKCS7();
		} else if (paramP7SDInfo.getSource() == 6L) {
			log.writeTrace(20, "from digest");
			this.content = new PKCS7Data(null);
		}
		
			this.attached = !paramP7SDInfo.getDetached();



		// Only as many signers as there are both certificates and keys
		if (paramP7SDInfo.getCert().length < paramP7SDInfo.getKey().length) {
		    log.writeTrace(15, "Certificado y vectores de claves tienen diferente longitud.");
		    i = paramP7SDInfo.getCert().length;
		} else {
		    i = paramP7SDInfo.getKey().length;
		}

		ParamsSignerInfo paramsSignerInfo = new ParamsSignerInfo();
		paramsSignerInfo.setContainerRef(this);
		paramsSignerInfo.setHashAlg(paramP7SDInfo.getHashAlg());
		paramsSignerInfo.setProviders(paramP7SDInfo.getProviders());
		paramsSignerInfo.setDigestValue(paramP7SDInfo.getDigestValue());
		paramsSignerInfo.setSource(paramP7SDInfo.getSource());
		paramsSignerInfo.setContentHints(paramP7SDInfo.getContentHints());
		paramsSignerInfo.setCAdESPolicyOID(paramP7SDInfo.getSPolicyId());
		paramsSignerInfo.setCAdESPolicyURI(paramP7SDInfo.getSPolicyUri());
		paramsSignerInfo.setCAdESPolicyDigestAlgorithmName(paramP7SDInfo.getCAdESPolicyDigestAlgorithmName());
		paramsSignerInfo.setCAdESPolicyPrecalculatedHashInBASE64(paramP7SDInfo.getCAdESPolicyPrecalculatedHashInBASE64());
		paramsSignerInfo.setIncludeSigningCertificateInEPES(paramP7SDInfo.getIncludeSigningCertificateInEPES());
		
		for (int j=0; j<i; j++) {
			
			if (paramP7SDInfo.getKey()[j] == null || paramP7SDInfo.getCert()[j] == null ||  this.content==null) {
				throw new Exception("Parametros incorrectos, no se definieron algunos parámetros obligatorios");
			}
	
			if (paramP7SDInfo.getHashAlg() == null || paramP7SDInfo.getHashAlg().equals("")){
				log.writeTrace(30, "Algoritmo de Hash no proporcionado. Por defecto SHA1");				
				// The default is written back into paramP7SDInfo, so later signers and the
				// addSigner call below see SHA1 too.
				paramP7SDInfo.setHashAlg("SHA1"); 
			}
	
			// Called before the signer exists; addSigner recomputes the version again after adding
			// it.
			this.updateVersion(paramP7SDInfo.getLFormatType());
		
			paramsSignerInfo.setPrivateKey(paramP7SDInfo.getKey()[j]);
			paramsSignerInfo.setDigestAlgorithm(paramP7SDInfo.getHashAlg());
			
			byte[] skid = null;
			IssuerAndSerialNumber isn = null;

			// Only one identifier is filled in per signer: the subject key identifier when
			// getUseSubjectPkId is true, else issuer and serial number. The other is set to null,
			// because the shared params object may still hold the previous signer's value.
			if ( paramP7SDInfo.getUseSubjectPkId() ) {
				skid = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(paramP7SDInfo.getCert()[j]);
			} else {
				isn = new IssuerAndSerialNumber( rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(paramP7SDInfo.getCert()[j]),
	                    paramP7SDInfo.getCert()[j].getSerialNumber() );
			}

			paramsSignerInfo.setISNCert(isn);
			paramsSignerInfo.setKeyIdentifier(skid);
			
			this.addSigner(paramsSignerInfo,
					paramP7SDInfo.getCert()[j],
					paramP7SDInfo.getIncludeSignDate(),
					paramP7SDInfo.getLFormatType(),
					paramP7SDInfo.getHashAlg());							


			if (paramP7SDInfo.getIncludeCert()) {
				if (this.certificateChoices == null) {
					this.certificateChoices = new CertificateChoices();
				}
				this.certificateChoices.addCertificateChoice(new ExtendedCertificateOrCertificate(null,null,paramP7SDInfo.getCert()[j]));
			}
		}

		this.revocationInfoChoices = null;
		this.verified = false;
		
		log.writeTrace(20, "Saliendo de init (varios firmantes)");
		
	}
	
	
		


	/**
	 * Takes the lowest signer level at the top, with equal levels required, then applies the
	 * nesting rules of getCAdESType(int, Integer).
	 */
	public int getCAdESType() {

		int iCAdESMinTypeLocal;

		log.writeTrace(20, "Entrando a getCAdESType");

		iCAdESMinTypeLocal = this.getCAdESTypeInternal(true)[0];

		return this.getCAdESType(iCAdESMinTypeLocal, null);
	}

	
	/**
	 * Lowest signer level at the top only; with bCheckEqualsLevel the signers must also share a
	 * level.
	 */
	public int getCAdESTypeCurrentLevel(boolean bCheckEqualsLevel) {
		log.writeTrace(20, "Entrando a getCAdESTypeCurrentLevel");
		
		int[] aiRes = this.getCAdESTypeInternal(bCheckEqualsLevel);
		
		return aiRes[0];
	}

	public int getPKCS7TypeCurrentLevel() {

		log.writeTrace(20, "Entrando a getPKCS7TypeCurrentLevel");
		
		return this.getPKCS7TypeInternal();
	}

	/**
	 * Decides the level a signature can be raised to. With data content at the top (parallel
	 * signers), signers may differ in level but not in policy. The result is bad when any signer
	 * already exceeds iCAdESRefType or all already equal it: with reference CADES_T, signers BES
	 * and T give CADES_T, while two T signers give bad. Otherwise each nested signed-data level
	 * must have uniform signers at the same level as the one before. Without a reference, the
	 * actual type is the starting point.
	 */
	public int getCAdESType(int iCAdESActualType, Integer iCAdESRefType) {
		
		PKCS7SignedData pkcs7SDLevel;
		int[] aiRes;
		int iCAdESMinTypeLocal;
		int iCAdESMaxTypeLocal;

		log.writeTrace(20, "Entrando a getCAdESType(actualType,desiredLevel)");

		int iCAdESTypeLocal = iCAdESActualType;

		if (iCAdESActualType != CADES_BAD_FORMED) {

			if (iCAdESRefType != null) {

				iCAdESTypeLocal = iCAdESRefType.intValue();
			}

			pkcs7SDLevel = this;
			
			if (!pkcs7SDLevel.hasContent() || !((PKCS7)pkcs7SDLevel.getData()).getObjectID().equals(PKCS7Data.oid)) {

				log.writeTrace(30, "Realizando las comprobaciones necesarias para determinar " +
											  "si es posible elevar la firma secuencial");

				int iLevel = 0;
				
				// Each pass descends one level, and the loop stops at the first content that is
				// absent or not a signed-data.
				while (	pkcs7SDLevel.hasContent() && 
						((PKCS7)pkcs7SDLevel.getData()).getObjectID().equals(PKCS7SignedData.oid)) {

					log.writeTrace(30, "PKCS7SignedData. It (" + iLevel + ")" );

					// The previous level's type, which the nested level must match exactly.
					int icadesPreviousLevelType = iCAdESTypeLocal;

					pkcs7SDLevel = (PKCS7SignedData) pkcs7SDLevel.getData();

					aiRes = pkcs7SDLevel.getCAdESTypeInternal(true);

					iCAdESMinTypeLocal = aiRes[0];
					iCAdESMaxTypeLocal = aiRes[1];

					// Within one nested level all signers must share a level; a minimum different
					// from the maximum means they do not.
					if (iCAdESMinTypeLocal != CADES_BAD_FORMED && iCAdESMinTypeLocal != iCAdESMaxTypeLocal) {
						log.writeTrace(10, "El nivel de CADES de todos los firmantes incluidos en el PKCS7SignedData del nivel " + iLevel + " no coinciden. " +
													  "MinLevel = " + iCAdESMinTypeLocal +
													  ", MaxLevel = " + iCAdESMaxTypeLocal );

						iCAdESTypeLocal = CADES_BAD_FORMED;
						break;
					}
					
					iCAdESTypeLocal = iCAdESMinTypeLocal;

					if (iCAdESTypeLocal == CADES_BAD_FORMED) {
						break;
					}

					if (iCAdESTypeLocal != icadesPreviousLevelType) {
						log.writeTrace(10, "El nivel de firmas " + iLevel + " es un tipo de CAdES diferente al del nivel de firmas " + (iLevel-1));

						iCAdESTypeLocal = CADES_BAD_FORMED;
						break;
					}

					iLevel++;
				}
			} else {

				log.writeTrace(30, "Realizando las comprobaciones necesarias para determinar " +
											  "si es posible elevar la firma paralela");

				aiRes = pkcs7SDLevel.getCAdESTypeInternal(false);
				
				iCAdESMinTypeLocal = aiRes[0];
				iCAdESMaxTypeLocal = aiRes[1];

				if ( iCAdESMinTypeLocal != CADES_BAD_FORMED && iCAdESMaxTypeLocal != CADES_BAD_FORMED ) {

					if ( iCAdESRefType != null && iCAdESMaxTypeLocal > iCAdESRefType.intValue() ) {
						log.writeTrace(10, "El nivel de CADES de alguno de los firmantes incluidos en el PKCS7SignedData es " +
												"superior al nivel al que se desea actualizar la firma: " +
												"nivel max CAdES PKCS7SignedData = " + iCAdESMaxTypeLocal +
												", nivel desado = " + iCAdESRefType.intValue());

						iCAdESTypeLocal = CADES_BAD_FORMED;

					} else if ( 	iCAdESRefType != null &&
									iCAdESMaxTypeLocal == iCAdESRefType.intValue() &&
									iCAdESMaxTypeLocal == iCAdESMinTypeLocal) {
						
						log.writeTrace(10, "El nivel de CADES de todos los firmantes incluidos en el PKCS7SignedData " +
												"ya es el mismo que el nivel al que se desea actualizar. " +
												"Nivel desado = " + iCAdESRefType.intValue());

						iCAdESTypeLocal = CADES_BAD_FORMED;
					}

				} else {
					log.writeTrace(10, "CAdES mal formado");
					iCAdESTypeLocal = CADES_BAD_FORMED;
				}
			}
		}
		
		log.writeTrace(20, "Saliendo de getCAdESType(actualType,desiredLevel)");

		return iCAdESTypeLocal;
	}
	
	/**
	 * Returns {lowest, highest} of the signers' CAdES levels, or both CADES_BAD_FORMED when a
	 * check fails. Adjacent signers must share a policy OID, with BES and bad signers counting as
	 * "". With bCheckCertsLevel they must also share a level. A single signer skips the pairwise
	 * pass, and no signers give both bad.
	 */
	private int[] getCAdESTypeInternal(boolean bCheckCertsLevel) {
		
		int iCAdESActualTypeLocal;
		int iCAdESMinTypeLocal;
		int iCAdESMaxTypeLocal;

		SignerInfos signInfos;
		SignerInfo signInfo;

		log.writeTrace(20, "Entrando a getCAdESTypeInternal");

		int[] aiRes = new int[2];
				
		aiRes[0] = CADES_BAD_FORMED;
		aiRes[1] = CADES_BAD_FORMED;

		signInfos = this.getSignerInfos();
		iCAdESActualTypeLocal = CADES_BAD_FORMED; 
		iCAdESMinTypeLocal = CADES_BAD_FORMED;
		iCAdESMaxTypeLocal = CADES_BAD_FORMED;
		
		int signersCounter = signInfos.getSignerInfos().size();
		int signersMinCAdESLevelType[] = new int[signersCounter];
		String signersPolicyOIDs[] = new String[signersCounter];
		
		for (int i = 0; i < signersCounter; i++) {
			
			signInfo = signInfos.getSignerInfo(i);
			
			
			iCAdESActualTypeLocal = signInfo.getCADESType();
			
			signersMinCAdESLevelType[i] = iCAdESActualTypeLocal;

			// i == 0 seeds both minimum and maximum from the first signer, since their starting
			// value CADES_BAD_FORMED (21) is above every real level.
			if (i == 0 || (iCAdESMinTypeLocal > signersMinCAdESLevelType[i])) {
				iCAdESMinTypeLocal = signersMinCAdESLevelType[i];
			}

			if (i == 0|| (iCAdESMaxTypeLocal < signersMinCAdESLevelType[i])) {
				iCAdESMaxTypeLocal = signersMinCAdESLevelType[i];
			}
			

			if (	signersMinCAdESLevelType[i] != CADES_BAD_FORMED &&
					signersMinCAdESLevelType[i] != CADES_BES  ) {

				signersPolicyOIDs[i] = signInfo.getPolicyOID();

			} else {
				
				signersPolicyOIDs[i] = "";
			}
		}

		
		log.writeTrace(30, "Comprobando el nivel CAdES de los firmantes " +
									  "con bCheckEqualsLevel = " + bCheckCertsLevel);
		
		// Reset to 0 so that a single signer, which skips the loop, is not taken for a bad result.
		iCAdESActualTypeLocal = 0;

		for (int i = 0; i < (signersCounter-1); i++) {

			iCAdESActualTypeLocal = signersMinCAdESLevelType[i];								

			if (iCAdESActualTypeLocal != CADES_BAD_FORMED) {
				
				if (bCheckCertsLevel == true && iCAdESActualTypeLocal != signersMinCAdESLevelType[i+1]) {

					iCAdESActualTypeLocal = CADES_BAD_FORMED;

					log.writeTrace(10, "El firmante numero " + i + " es un tipo de CAdES diferente al del firmante "+ (i+1));
					break;
				} else {
					if ( !signersPolicyOIDs[i].equals(signersPolicyOIDs[i+1]) ) {
						
						iCAdESActualTypeLocal = CADES_BAD_FORMED;

						log.writeTrace(10, "El firmante numero " + i + " tiene una politica de firma diferente a la del firmante "+ (i+1));
						break;
					}
				}
			} else {
				// A bad level at position i also ends the loop, and because it stays in
				// iCAdESActualTypeLocal the result below becomes bad.
				break;
			}
		}

		if ( iCAdESActualTypeLocal == CADES_BAD_FORMED) {

			iCAdESMinTypeLocal = CADES_BAD_FORMED;
			iCAdESMaxTypeLocal = CADES_BAD_FORMED;
		}
		
		log.writeTrace(30, "iCAdESMinimalType = " + iCAdESMinTypeLocal);
		log.writeTrace(30, "iCAdESMaxType = " + iCAdESMaxTypeLocal);
		
		aiRes[0] = iCAdESMinTypeLocal;
		aiRes[1] = iCAdESMaxTypeLocal;

		log.writeTrace(20, "Saliendo de getCAdESTypeInternal");
		
		return aiRes;		
	}

	/**
	 * Walks nested signed-data levels, starting from iPKCS7RefType when given, else from
	 * iPKCS7ActualType. Each level's type comes from getPKCS7TypeInternal. A bad or unspecified
	 * level ends the walk with that value, and a level that differs from the one above gives
	 * PKCS7_BAD_FORMED. Example: starting at PKCS7_T, nested levels T then XLONG give bad. The top
	 * level's own signers are not inspected here.
	 */
	public int getPKCS7Type(int iPKCS7ActualType, Integer iPKCS7RefType) {

		int iPKCS7TypeLocal = iPKCS7ActualType;

		

		if (!(iPKCS7ActualType == PKCS7_BAD_FORMED && iPKCS7TypeLocal == PKCS7_NOT_SPECIFIED)) {

			if (iPKCS7RefType != null) {
				
				iPKCS7TypeLocal = iPKCS7RefType.intValue();
			}

			int iLevel = 0;

			int icPKCS7TypeLocal;
			int icPKCS7NestedTypeLocal;
			
			PKCS7SignedData pkcs7SDLevel = this;

			while (pkcs7SDLevel.hasContent()	&&
				((PKCS7)pkcs7SDLevel.getData()).getObjectID().equals(PKCS7SignedData.oid)) {
				
				icPKCS7TypeLocal = iPKCS7TypeLocal;

				pkcs7SDLevel = (PKCS7SignedData) pkcs7SDLevel.getData();

				icPKCS7NestedTypeLocal = pkcs7SDLevel.getPKCS7TypeInternal();

				iPKCS7TypeLocal = icPKCS7NestedTypeLocal;

				if (iPKCS7TypeLocal == PKCS7_BAD_FORMED || iPKCS7TypeLocal == PKCS7_NOT_SPECIFIED) {
					
					break;
				}
				else {

					if (icPKCS7TypeLocal != icPKCS7NestedTypeLocal) {
						log.writeTrace(30, "El nivel de firmas " + iLevel + " es un tipo diferente al del nivel de firmas " + (iLevel-1));

						iPKCS7TypeLocal = PKCS7_BAD_FORMED;
						break;
					}
				}

				iLevel++;
			}
		}
		
		log.writeTrace(20, "Saliendo de getPKCS7Type. iPKCS7Type = " + iPKCS7TypeLocal);

		return iPKCS7TypeLocal;
	}

	/**
	 * Classifies each signer by its unsigned attributes: a timestamp token gives PKCS7_T,
	 * revocation values as well give PKCS7_XLONG, else NOT_SPECIFIED. It then compares neighbours:
	 * [T, T] gives T, and [T, XLONG] gives PKCS7_BAD_FORMED. [NOT_SPECIFIED, T] gives
	 * NOT_SPECIFIED, because an unspecified signer ends the check. One signer gives its own type;
	 * none gives NOT_SPECIFIED.
	 */
	private int getPKCS7TypeInternal() {

		SignerInfos signInfos;
		SignerInfo signInfo;

		log.writeTrace(20, "Entrando a getPKCS7Internal");

		int iPKCS7TypeLocal = PKCS7_NOT_SPECIFIED;

		signInfos = this.getSignerInfos();
		
		int signersCounter = signInfos.getSignerInfos().size();
		int signersPKCS7TypeLevel[] = new int[signersCounter];

		for (int i = 0; i < signersCounter; i++) {
			
			signInfo = signInfos.getSignerInfo(i);
			
			iPKCS7TypeLocal = PKCS7_NOT_SPECIFIED;
			
			if (signInfo.getUnAuthenticatedAttList(ObjectID.id_aa_timeStampToken.getID()) != null) {

				iPKCS7TypeLocal = PKCS7_T;

				log.writeTrace(30, "El firmante numero " + i + " es hasta ahora un PKCS7_T bien formado");

				if (signInfo.getUnAuthenticatedAttList(ObjectID.id_aa_ets_revocationValues.getID()) != null) {

					iPKCS7TypeLocal = PKCS7_XLONG;

					log.writeTrace(30, "El firmante numero " + i + " es hasta ahora un PKCS7_XLONG bien formado");
				}
			}
				
			signersPKCS7TypeLevel[i] = iPKCS7TypeLocal;

		}

		for (int i = 0; i < (signersCounter-1); i++) {

			iPKCS7TypeLocal = signersPKCS7TypeLevel[i];								

			if (iPKCS7TypeLocal != PKCS7_BAD_FORMED && iPKCS7TypeLocal != PKCS7_NOT_SPECIFIED) {

				if (iPKCS7TypeLocal != signersPKCS7TypeLevel[i+1]) {
					iPKCS7TypeLocal = PKCS7_BAD_FORMED;
					log.writeTrace(10, "El firmante numero " + i + " es un tipo de PKCS#7 diferente al del firmante "+ (i+1));
					break;
				}
			} else {
				break;
			}
		}

		log.writeTrace(20, "Saliendo de getPKCS7Internal");

		return iPKCS7TypeLocal;		
	}

	/**
	 * Finds signer i's certificate in this object's set, by issuer and serial number if the signer
	 * has one, else by key identifier. Returns null when the signer or its certificate is absent.
	 * The key identifier is logged as its bytes turned into a String with the default charset.
	 */
	public X509Certificate findCertificate(int i) {
		
		log.writeTrace(20,"Entrando en findCertificate");
		X509Certificate cert = null;
		SignerInfo signer = getSignerInfo(i);
		
		if (signer != null) {
			
			IssuerAndSerialNumber iasn = signer.getIssuerAndSerialNumber();
			byte[] keyIdentifier = signer.getKeyIdentifier();

			if (iasn != null) {
				log.writeTrace(30, "Identificador de firma encontrado por IssuerAndSerialNumber: " + iasn.toString());
				
				cert = getX509Cert(iasn);
			}
			else {
				if (keyIdentifier != null) {
				    log.writeTrace(30,"Identificador de firma encontrado por KeyIdentifier: " + new String(keyIdentifier));
				    
				    cert = getX509Cert(keyIdentifier);
				} 
			}
		}

		if (cert == null) {
		    log.writeTrace(30,"Certificado no encontrado");
		} else {
		    log.writeTrace(30,"Certificado encontrado, asunto: " + cert.getSubjectDN().getName());
		}

		log.writeTrace(20,"Saliendo de findCertificate");
		
		return cert;
	}
	
	/**
	 * Reads one ASN.1 object through the Bouncy Castle ASN1InputStream and writes it with
	 * DEROutputStream, both reached by reflection under the rallelio.libs package. This re-encodes
	 * indefinite lengths as definite DER lengths, and the bytes come back as a new stream. Any
	 * failure, including the classes not being on the class path, is logged and gives null. Only
	 * the first object in the stream is converted.
	 */
	public static InputStream convertIndefiniteLengthToDefiniteLengthBouncyCastle(InputStream is){
		
		log.writeTrace(20,"Entrando de convertIndefiniteLengthToDefiniteLengthBC");
		
		InputStream is2 = null;
		
		try{
			
			ByteArrayOutputStream baos = null;

		    Class cls = Class.forName("rallelio.libs.org.bouncycastle.asn1.ASN1InputStream");
		    
			Constructor con = cls.getConstructor
							        (
			    					    new Class []
									    {
			    							  cachedInputStreamClass == null ? 
									          (cachedInputStreamClass = loadClass("java.io.InputStream")) : cachedInputStreamClass
			    					 	}
								    );
		    Object ASN1InputStream = con.newInstance(new Object[] {is});
		    
		    Class cls2 = Class.forName("rallelio.libs.org.bouncycastle.asn1.DEROutputStream");
		    
			Constructor con2 = cls2.getConstructor
									(
										new Class []
									    {
											cachedOutputStreamClass == null ? 
											(cachedOutputStreamClass = loadClass("java.io.OutputStream")) : cachedOutputStreamClass
										}
									);
		    Object DEROutputStream = con2.newInstance(new Object[] {(baos=new ByteArrayOutputStream())});
		    	    
		    Method meth1 = cls.getMethod("readObject",new Class []{});		  
		    Method meth2 = cls2.getMethod
								(
									"writeObject",
									new Class []
								    {
										cachedObjectClass == null ? 
										(cachedObjectClass = loadClass("java.lang.Object")) : cachedObjectClass 
									}
								);

		    // readObject is invoked on the input, and its result goes straight to writeObject.
		    meth2.invoke(DEROutputStream, new Object[] {meth1.invoke(ASN1InputStream, new Object [] {})	});
		    
		    byte[] res2 = baos.toByteArray();
			is2 = new ByteArrayInputStream(res2);
			
		}
		catch (Throwable e){
			log.writeTrace(10,"Error convirtiendo el objeto PKCS7 (BER con 'indefinite length') en (DER 'definite length') : " + TBSException.getStackTrace(e));
		}

		log.writeTrace(20,"Saliendo de convertIndefiniteLengthToDefiniteLengthBC");
		
		return is2;
	}
	
	/**
	 * Reads the identifier octets and the first length octet, and reports true when the length is
	 * 0x80, the BER indefinite form. The bytes read are consumed, so the caller resets the stream
	 * before and after. An empty stream gives false; malformed length octets throw IOException.
	 */
	public static boolean isASN1InputStreamIndefiniteLength(BufferedInputStream bis) throws IOException	{
		
		log.writeTrace(20,"Entrando en isASN1InputStreamIndefiniteLength");
		
		boolean esIli = false;
		int data = 0;
		
		if ((data=bis.read())==-1){
			log.writeTrace(30,"Se ha producido un error al leer el primer byte");
			return false;
		}
			
	    // The call advances past any high-tag-number octets, so readLength starts at the first
	    // length octet.
	    int tag = readTagNumber(bis, data);

	    // Integer.MAX_VALUE as the limit accepts any length a four-octet form can yield, except
	    // that maximum itself.
	    int length_ = readLength(bis, Integer.MAX_VALUE);

	    // A length octet of 0x80 marks a BER indefinite length
	    if (length_ == -1)	{
	        esIli=true;
	    }
	    
	    log.writeTrace(20,"Saliendo de isASN1InputStreamIndefiniteLength con " + esIli);
	    
	    return esIli;
	 }
	 
	/**
	 * Takes the tag number from the low five bits; 0x1f signals the high-tag-number form, read as
	 * base-128 digits with bit 0x80 marking continuation. For octets 0x81 0x01 the loop yields 1
	 * and shifts it to 128, and the final digit gives 129. A first subsequent octet with no value
	 * bits is rejected, and end of stream inside the number throws EOFException.
	 */
	private static int readTagNumber(InputStream s, int tag) throws IOException {

	    int tagNo = tag & 0x1f;

	    if (tagNo == 0x1f)
	    {
	        tagNo = 0;

	        int b = s.read();
	        if ((b & 0x7f) == 0) 
	        {
	            throw new IOException("corrupted stream - invalid high tag number found");
	        }

	        while ((b >= 0) && ((b & 0x80) != 0))
	        {
	            tagNo |= (b & 0x7f);
	            tagNo <<= 7;
	            b = s.read();
	        }

	        if (b < 0)
	        {
	            throw new EOFException("EOF found inside tag value.");
	        }

	        tagNo |= (b & 0x7f);
	    }

	    return tagNo;
	}	 
	 
	/**
	 * The short form returns the octet itself (0 to 127), and 0x80 returns -1 for indefinite. The
	 * long form takes the low seven bits as a count of up to four big-endian octets, so 0x82 0x01
	 * 0x2C gives 300. Lengths that turn negative or reach limit are rejected.
	 */
	private static int readLength(InputStream s, int limit) throws IOException
	{
	    int length = s.read();
	    if (length < 0)
	    {
	        throw new EOFException("EOF found when length expected");
	    }

	    if (length == 0x80)
	    	return -1;

	    if (length > 127)
	    {
	        int size = length & 0x7f;

	        if (size > 4)
	        {
	            throw new IOException("DER length more than 4 bytes: " + size);
	        }

	        length = 0;
	        for (int i = 0; i < size; i++)
	        {
	            int next = s.read();

	            if (next < 0)
	            {
	                throw new EOFException("EOF found reading length");
	            }

	            length = (length << 8) + next;
	        }

	        // Four octets with the top bit set overflow int into a negative value, which this
	        // check catches.
	        if (length < 0)
	        {
	            throw new IOException("corrupted stream - negative length found");
	        }

	        if (length >= limit)
	        {
	            throw new IOException("corrupted stream - out of bounds length found");
	        }
	    }

	    return length;
	}	 
	
	public BigInteger getVersion() {
		return version;
	}

	
	
	/**
	 * Resolves a class by name, turning ClassNotFoundException into a NoClassDefFoundError that
	 * keeps it as its cause. It is called here only for core java.io and java.lang types.
	 */
	private static  Class loadClass (String className) {

		try {
			return Class.forName (className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause (e);
		}
	}

}

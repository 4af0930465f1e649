/*
 * Holds one XAdES signed document, whether parsed or being built: the source DOM or binary data,
 * the data objects to sign, the signatures in the order they were added, and a verification state
 * and certificate for each signature index. Signing takes two steps. First generateDataFiles turns
 * the signing parameters into DataFile entries. Then generateSignature builds a SignedInfo with
 * one Reference per DataFile (or one to a countersigned SignatureValue), adds KeyInfo and
 * SignedProperties references, signs the canonical SignedInfo and appends the signature. Both
 * steps call useDefaultPrefixes first, so a document with no signatures gets the default prefixes
 * before any XML is written. Subtype detection chooses v1.3.2 or v1.2.2 from the constructor's
 * dataType or the document's XAdES namespace; generation follows the dataType in the parameters.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXades132;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.DigestMethodType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.KeyInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ReferenceType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignedInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.X509DataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.X509IssuerSerialType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.JaxbObjectWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.SignaturePolicyIdentifierWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESParsedInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Constants;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.ResultAddXAdES;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades122.XAdESServer122;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades122.XAdESUpdates122;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades132.XAdESServer132;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades132.XAdESUpdates132;

/**
 * Documento firmado XAdES, leído (SAXDigiDocFactory) o en construcción: documento original, objetos
 * de datos firmados (DataFile), firmas (SignatureTypeImpl), prefijos y espacios de nombres, estado de
 * verificación de cada firma; genera los objetos de datos y las firmas XAdES v1.2.2 y v1.3.2.
 */
public class SignedDoc
{
	/**
	 * Trace log; generateSignature writes one entry for each signature it generates.
	 */
	private static Log log = UtilLogs.getLog(SignedDoc.class);

	/**
	 * Reference Type that generateSignature puts on a countersignature's reference to the
	 * SignatureValue it signs.
	 */
	private static final String COUNTERSIGNED_TYPE = "http://uri.etsi.org/01903#CountersignedSignature";
	/**
	 * Enveloped-signature transform; only whole-document enveloped signing places it ahead of
	 * canonicalization.
	 */
	private static final String ENVELOPED_TRANSFORM = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";

	private String version;
	/** 1 si el documento se lee o construye para añadirle firmas o propiedades */
	private int mode;
	/** 5 (XAdES v1.2.2) o 10 (v1.3.2) */
	private long dataType;
	/**
	 * Encoding used to write data objects and signature parts to bytes; set it before
	 * generateDataFiles, which uses it for the enveloping Object bytes and stores it as each
	 * DataFile's codepage.
	 */
	private String encoding;
	/**
	 * Parsed XML to sign. When it is null, only enveloping (type 1) and external detached (type 3)
	 * data can be built; every other sign type gets an error result.
	 */
	private Document originalDocument;
	/** datos a firmar cuando no son XML */
	private byte[] binaryData;
	private boolean enveloped;
	/**
	 * Empty until useDefaultPrefixes or a setter fills them; an empty XMLDSig prefix makes the
	 * enveloping Object declare XMLDSig as its default namespace.
	 */
	private String prefixXMLSig = "";
	private String prefixXades = "";
	/**
	 * Namespace URIs of the two prefixes; a v1.3.2 URI in nsPrefixXades also makes isVersion132
	 * true.
	 */
	private String nsPrefixXMLSig;
	private String nsPrefixXades;
	/**
	 * DataFiles in Reference order: entry i becomes the Reference with Id suffix -Ref i and the
	 * i-th DataObjectFormat target.
	 */
	private Vector dataFiles = new Vector();
	/**
	 * Entries are cast to SignatureTypeImpl by getTopSignatures and generateSignature to read
	 * nesting levels and prefixes.
	 */
	private Vector signatures = new Vector();
	/** estado de verificación (Integer) de cada firma, por índice */
	private Vector stateSignatures = new Vector();
	/**
	 * Certificate accepted for each signature, keyed by the signature index as an Integer.
	 */
	private Hashtable validCertificates = new Hashtable();

	/**
	 * @param format formato del documento ("DIGIDOC-XML")
	 * @param version versión del formato ("1.3")
	 * @param mode 1 si el documento se va a actualizar
	 * @param dataType 5 (XAdES v1.2.2) o 10 (v1.3.2)
	 */
	public SignedDoc(String format, String version, int mode, long dataType) throws DigiDocException
	{
		// Only the presence of format and version is checked; format is not kept.
		if (format == null || version == null)
			throw new DigiDocException(73, "Formato y version del documento son obligatorios", null);
		this.version = version;
		this.mode = mode;
		this.dataType = dataType;
	}

	public String getVersion()
	{
		return version;
	}

	public int getMode()
	{
		return mode;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	public Document getOriginalDocument()
	{
		return originalDocument;
	}

	public void setOriginalDocument(Document originalDocument)
	{
		this.originalDocument = originalDocument;
	}

	/**
	 * Los datos a firmar no son XML: se firman como datos binarios.
	 */
	public void setDocumentAsBinaryData(byte[] data)
	{
		// When there is no original document, these bytes take precedence over params.getData() as
		// the BASE64 content of the enveloping Object.
		this.binaryData = data;
	}

	public void setEnveloped(boolean enveloped)
	{
		this.enveloped = enveloped;
	}

	public String getPrefixXMLSig()
	{
		return prefixXMLSig;
	}

	public void setPrefixXMLSig(String prefixXMLSig)
	{
		this.prefixXMLSig = prefixXMLSig;
	}

	public String getPrefixXades()
	{
		return prefixXades;
	}

	public void setPrefixXades(String prefixXades)
	{
		this.prefixXades = prefixXades;
	}

	public void setNsPrefixXMLSig(String nsPrefixXMLSig)
	{
		this.nsPrefixXMLSig = nsPrefixXMLSig;
	}

	public String getNsPrefixXades()
	{
		return nsPrefixXades;
	}

	public void setNsPrefixXades(String nsPrefixXades)
	{
		this.nsPrefixXades = nsPrefixXades;
	}

	public void addDataFile(DataFile df)
	{
		dataFiles.add(df);
	}

	public int countDataFiles()
	{
		return dataFiles.size();
	}

	public DataFile getDataFile(int i)
	{
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to countDataFiles()-1.
		return (DataFile) dataFiles.get(i);
	}

	public DataFile getDataFileById(String id)
	{
		// Linear search in which the first DataFile with an equal Id wins; id must not be null. A
		// whole-document DataFile has Id "" and is found with "".
		for (int i = 0; i < dataFiles.size(); i++)
		{
			if (id.equals(getDataFile(i).getId()))
				return getDataFile(i);
		}
		return null;
	}

	/**
	 * El objeto de datos al que apunta la referencia ("#id", "" o la URL externa).
	 */
	public DataFile getDataFileOfReference(ReferenceType ref)
	{
		// A null URI is treated as "", the whole-document reference. "#Object" looks up Id
		// "Object", and an external URL is matched as written.
		String uri = ref.getURI() == null ? "" : ref.getURI();
		return getDataFileById(uri.startsWith("#") ? uri.substring(1) : uri);
	}

	public void addSignature(SignatureType sig)
	{
		// No duplicate check; the list position is the index used by the state vector,
		// validCertificates and getXadesSubType.
		signatures.add(sig);
	}

	public int countSignatures()
	{
		return signatures.size();
	}

	public SignatureType getSignature(int i)
	{
		return (SignatureType) signatures.get(i);
	}

	public SignatureType getLastSignature()
	{
		// Null on an empty document. generateSignature counter-signs this signature when no top
		// signature is passed.
		return signatures.isEmpty() ? null : (SignatureType) signatures.lastElement();
	}

	/**
	 * Las firmas que no son contrafirma de otra.
	 */
	public ArrayList getTopSignatures()
	{
		ArrayList top = new ArrayList();
		for (int i = 0; i < signatures.size(); i++)
		{
			// A signature that is not a SignatureTypeImpl throws ClassCastException here. Level 0
			// means the signature is not nested in another.
			if (((SignatureTypeImpl) getSignature(i)).getNestedLevel() == 0)
				top.add(getSignature(i));
		}
		return top;
	}

	/**
	 * La firma cuyo SignatureValue tiene ese Id.
	 */
	public SignatureType getSignatureBySigValId(String id)
	{
		// Signatures without a SignatureValue are skipped; the first one whose value Id matches is
		// returned.
		for (int i = 0; i < signatures.size(); i++)
		{
			SignatureValueType value = getSignature(i).getSignatureValue();
			if (value != null && id.equals(value.getId()))
				return getSignature(i);
		}
		return null;
	}

	/**
	 * Añade el estado de verificación de la siguiente firma.
	 */
	public void addElementToInvalidSignatures(Integer state)
	{
		// Appends, so callers must add states in signature order for the indexes to line up with
		// the signatures.
		stateSignatures.add(state);
	}

	/**
	 * Fija el estado de verificación de la firma index.
	 */
	public void setInvalidSignature(Integer state, int index)
	{
		// Pads with nulls when index is past the end. For example, size 1 and index 3 gives size
		// 4, with positions 1 and 2 left null.
		if (stateSignatures.size() <= index)
			stateSignatures.setSize(index + 1);
		stateSignatures.set(index, state);
	}

	public Object getStateSignature(int index)
	{
		// An index that was never stored gives null rather than an exception.
		return index < stateSignatures.size() ? stateSignatures.get(index) : null;
	}

	/**
	 * Firma correcta: estado 0 o 6 (certificado correcto).
	 */
	public boolean isValidSignature(int index)
	{
		// A null state, including a padding entry, counts as not valid.
		Integer state = (Integer) getStateSignature(index);
		return state != null && (state.intValue() == Constants.SIGNATURE_OK || state.intValue() == Constants.CERTIFICATE_OK);
	}

	public void setValidCertificate(X509Certificate cert, int index)
	{
		// A second call for the same index replaces the earlier certificate.
		validCertificates.put(new Integer(index), cert);
	}

	/**
	 * Subtipo XAdES (Constants.XADES_*) según las propiedades presentes.
	 */
	private static int subType(boolean policy, boolean signatureTimeStamp, boolean completeRefs, boolean sigAndRefs,
		boolean refsOnly, boolean values, boolean archive)
	{
		// Checks run from the most complete form down and the first match wins, so an archive
		// time-stamp gives XADES_A whatever else is present.
		if (archive)
			return Constants.XADES_A;
		// X-Long needs both the refs pair and the values pair. SigAndRefs gives variant 1 and
		// takes precedence over RefsOnly, which gives variant 2.
		if (values && completeRefs)
			return sigAndRefs ? Constants.XADES_XLONGTYPE1 : refsOnly ? Constants.XADES_XLONGTYPE2 : Constants.XADES_XLONG;
		if (completeRefs && sigAndRefs)
			return Constants.XADES_XTYPE1;
		if (completeRefs && refsOnly)
			return Constants.XADES_XTYPE2;
		if (completeRefs)
			return Constants.XADES_C;
		if (signatureTimeStamp)
			return Constants.XADES_T;
		// Without unsigned evidence, only a signature policy separates EPES from BES.
		return policy ? Constants.XADES_EPES : Constants.XADES_BES;
	}

	public int getSignatureSubType122(SignatureType sig)
	{
		// The cast assumes a v1.2.2 QualifyingProperties; a v1.3.2 one here throws
		// ClassCastException.
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType qp =
			(rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sig);
		// 0 when the signature has no QualifyingProperties; as the minimum in getXadesSubType,
		// this brings the whole document to 0.
		if (qp == null)
			return 0;
		// Each level is null-checked, so missing SignedProperties simply means there is no policy.
		boolean policy = qp.getSignedProperties() != null && qp.getSignedProperties().getSignedSignatureProperties() != null
			&& qp.getSignedProperties().getSignedSignatureProperties().getSignaturePolicyIdentifier() != null;
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.UnsignedSignaturePropertiesType usp =
			qp.getUnsignedProperties() == null ? null : qp.getUnsignedProperties().getUnsignedSignatureProperties();
		// Without unsigned signature properties, only BES or EPES is possible.
		if (usp == null)
			return subType(policy, false, false, false, false, false, false);
		// In v1.2.2 each property has its own list or field, so a property is present when its
		// list is non-empty or its field is non-null. Refs and values count only when both the
		// certificate part and the revocation part exist.
		return subType(policy, !usp.getSignatureTimeStamp().isEmpty(),
			usp.getCompleteCertificateRefs() != null && usp.getCompleteRevocationRefs() != null,
			!usp.getSigAndRefsTimeStamp().isEmpty(), !usp.getRefsOnlyTimeStamp().isEmpty(),
			usp.getCertificateValues() != null && usp.getRevocationValues() != null, !usp.getArchiveTimeStamp().isEmpty());
	}

	public int getSignatureSubType132(SignatureType sig)
	{
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType qp =
			(rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sig);
		if (qp == null)
			return 0;
		boolean policy = qp.getSignedProperties() != null && qp.getSignedProperties().getSignedSignatureProperties() != null
			&& qp.getSignedProperties().getSignedSignatureProperties().getSignaturePolicyIdentifier() != null;
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp =
			qp.getUnsignedProperties() == null ? null : qp.getUnsignedProperties().getUnsignedSignatureProperties();
		if (usp == null)
			return subType(policy, false, false, false, false, false, false);
		// v1.3.2 keeps all unsigned properties in one mixed list, so presence is read from the
		// local names of its JAXBElement entries; entries that are not wrapped in a JAXBElement
		// are not counted.
		List names = new ArrayList();
		List items = usp.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs();
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i) instanceof rallelio.libs.javax.xml.bind.JAXBElement)
				names.add(((rallelio.libs.javax.xml.bind.JAXBElement) items.get(i)).getName().getLocalPart());
		}
		// For example, the names SignatureTimeStamp, CompleteCertificateRefs and
		// CompleteRevocationRefs give XADES_C, because the refs pair is checked before the
		// time-stamp.
		return subType(policy, names.contains("SignatureTimeStamp"),
			names.contains("CompleteCertificateRefs") && names.contains("CompleteRevocationRefs"),
			names.contains("SigAndRefsTimeStamp"), names.contains("RefsOnlyTimeStamp"),
			names.contains("CertificateValues") && names.contains("RevocationValues"), names.contains("ArchiveTimeStamp"));
	}

	private boolean isVersion132()
	{
		// The format code or the v1.3.2 namespace on the document's XAdES prefix selects v1.3.2;
		// anything else is read as v1.2.2.
		return dataType == Constants.XADES_1_3_2_FORMAT || XMLConstants.XADES_1_3_2_NAMESPACE.equals(nsPrefixXades);
	}

	/**
	 * Subtipo del documento: el menor de los de sus firmas (0 si no tiene).
	 */
	public int getXadesSubType()
	{
		// Seeding min with the first subtype (i == 0) stops the starting 0 from always winning;
		// with no signatures the result stays 0.
		int min = 0;
		for (int i = 0; i < signatures.size(); i++)
		{
			int st = isVersion132() ? getSignatureSubType132(getSignature(i)) : getSignatureSubType122(getSignature(i));
			min = i == 0 ? st : Math.min(min, st);
		}
		return min;
	}

	/**
	 * Resumen de los datos con el algoritmo dado por su URI XMLDSig (o su nombre JCA).
	 */
	public static byte[] digest(byte[] data, String algorithm) throws NoSuchAlgorithmException
	{
		// Accepts an XMLDSig URI or a JCA name. Lowercasing and matching the suffix maps a URI
		// ending in #sha256 to SHA-256. A name that matches no suffix, such as SHA-256 (lowercase
		// sha-256 does not end in sha256), is passed through unchanged.
		String alg = algorithm.toLowerCase();
		String name = alg.endsWith("sha1") ? "SHA-1" : alg.endsWith("sha224") ? "SHA-224" : alg.endsWith("sha256") ? "SHA-256"
			: alg.endsWith("sha384") ? "SHA-384" : alg.endsWith("sha512") ? "SHA-512" : alg.endsWith("md5") ? "MD5" : algorithm;
		// A name MessageDigest does not know throws NoSuchAlgorithmException.
		return MessageDigest.getInstance(name).digest(data);
	}

	public static boolean compareDigests(byte[] a, byte[] b)
	{
		// A null on either side compares as different, so a missing digest never matches.
		return a != null && b != null && Arrays.equals(a, b);
	}

	/**
	 * Errores (DigiDocException) de las propiedades cualificadas de las firmas: Target,
	 * SigningTime y SigningCertificate.
	 */
	public ArrayList validate(boolean strict, long type)
	{
		// Errors are collected rather than thrown, so one call reports problems from every
		// signature.
		ArrayList errs = new ArrayList();
		for (int i = 0; i < signatures.size(); i++)
		{
			Object qp = UtilXMLDSig.getQualifyingProperties(getSignature(i));
			if (qp == null)
			{
				// Without QualifyingProperties nothing else can be checked, so the signature is
				// skipped after this error.
				errs.add(new DigiDocException(43, "Signature " + getSignature(i).getId() + " has no QualifyingProperties", null));
				continue;
			}
			// The type argument, not the document's dataType, picks the model; a
			// QualifyingProperties of the other version throws ClassCastException in the cast.
			if (type == Constants.XADES_1_3_2_FORMAT)
			{
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType qp132 =
					(rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) qp;
				validateTarget(qp132.getTarget(), errs);
				errs.addAll(UtilXades132.validate(qp132.getSignedProperties()));
			}
			else
			{
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType qp122 =
					(rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType) qp;
				validateTarget(qp122.getTarget(), errs);
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignedSignaturePropertiesType ssp =
					qp122.getSignedProperties().getSignedSignatureProperties();
				if (ssp.getSigningTime() == null)
					errs.add(new DigiDocException(40, "Singing time cannot be empty!", null));
				if (ssp.getSigningCertificate() == null || ssp.getSigningCertificate().getCert().isEmpty())
					errs.add(new DigiDocException(39, "Signers certificate is required", null));
			}
		}
		return errs;
	}

	private static void validateTarget(String target, ArrayList errs)
	{
		// Only the presence of Target is checked, not what it points to.
		if (target == null)
			errs.add(new DigiDocException(44, "Target must be in form: #<signature-id>", null));
	}

	/**
	 * Ruta de certificación del firmante (sin él): sus emisores, tomados de los certificados del
	 * KeyInfo de la firma o, si no están, del almacén de confianza.
	 */
	public Vector getCertificatePath(X509Certificate signer, SignatureType sig) throws Exception
	{
		// Candidates are the X509Certificate entries of the last X509Data in KeyInfo, decoded in
		// document order.
		Vector candidates = new Vector();
		X509DataType x509Data = sig.getKeyInfo() == null ? null : UtilXMLDSig.getX509Data(sig.getKeyInfo());
		List items = x509Data == null ? new ArrayList() : x509Data.getX509IssuerSerialOrX509SKIOrX509SubjectName();
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i) instanceof rallelio.libs.javax.xml.bind.JAXBElement
				&& "X509Certificate".equals(((rallelio.libs.javax.xml.bind.JAXBElement) items.get(i)).getName().getLocalPart()))
				candidates.add(cf.generateCertificate(new ByteArrayInputStream((byte[]) ((rallelio.libs.javax.xml.bind.JAXBElement) items.get(i)).getValue())));
		}
		Vector path = new Vector();
		X509Certificate current = signer;
		// The walk stops at a self-signed certificate, so a root that is reached ends the path,
		// and a self-signed signer gives an empty path.
		while (!current.getSubjectX500Principal().equals(current.getIssuerX500Principal()))
		{
			X509Certificate issuer = null;
			for (int i = 0; i < candidates.size() && issuer == null; i++)
			{
				X509Certificate c = (X509Certificate) candidates.get(i);
				// Skipping certificates already in the path, together with the path.contains check
				// below, ends the loop when two certificates name each other as issuer.
				if (c.getSubjectX500Principal().equals(current.getIssuerX500Principal()) && !path.contains(c))
					issuer = c;
			}
			// The trust store is searched only when KeyInfo has no matching issuer and a cert info
			// engine is set. For example, with CA1 in KeyInfo and the root only in the store, the
			// path is CA1 then the root.
			if (issuer == null && XMLComponent.getCertInfoEngineImpl() != null)
				issuer = XMLComponent.getCertInfoEngineImpl().getConfidenceKeyStore().findCaCert(current, null);
			// With no issuer found, the path ends where the walk stopped and is returned as it is.
			if (issuer == null || path.contains(issuer))
				break;
			path.add(issuer);
			current = issuer;
		}
		return path;
	}

	/**
	 * Inserta en el nodo de la firma del documento las propiedades no firmadas nuevas: un
	 * UnsignedProperties o UnsignedSignatureProperties completo sustituye al existente; cualquier otro
	 * fragmento se añade al final de UnsignedSignatureProperties (que se crea si falta).
	 */
	public Document insertDataToOriginalDoc(SignedDoc sdoc, Document doc, String xml, SignatureType sig) throws Exception
	{
		// Only the first QualifyingProperties under this signature outside any nested Signature is
		// used, so a countersignature's properties are never picked.
		Element qp = (Element) findDescendant(XMLUtil.getNodeById(doc, sig.getId()), "QualifyingProperties");
		if (qp == null)
			throw new DigiDocException(98, "QualifyingProperties no encontrado en la firma " + sig.getId(), null);
		// The prefix of the existing element, for example "xades:", is reused for created elements
		// and to recognise the fragment's root; a fragment written with another prefix falls
		// through to the append case.
		String prefix = qp.getPrefix() == null ? "" : qp.getPrefix() + ":";
		// The XML declaration is removed and whitespace trimmed so that startsWith sees the root
		// tag.
		String fragment = XMLUtil.removeHeader(xml).trim();
		Element unsigned = childElement(qp, "UnsignedProperties");
		// A complete UnsignedProperties replaces the old one, which is removed first so the
		// element appears only once.
		if (fragment.startsWith("<" + prefix + "UnsignedProperties"))
		{
			if (unsigned != null)
				qp.removeChild(unsigned);
			XMLUtil.appendFragmentToNode(doc, qp, fragment);
			return doc;
		}
		// Created empty, in the QualifyingProperties namespace, so the lower levels have a parent.
		if (unsigned == null)
		{
			unsigned = doc.createElementNS(qp.getNamespaceURI(), prefix + "UnsignedProperties");
			qp.appendChild(unsigned);
		}
		Element usp = childElement(unsigned, "UnsignedSignatureProperties");
		if (fragment.startsWith("<" + prefix + "UnsignedSignatureProperties"))
		{
			if (usp != null)
				unsigned.removeChild(usp);
			XMLUtil.appendFragmentToNode(doc, unsigned, fragment);
			return doc;
		}
		if (usp == null)
		{
			usp = doc.createElementNS(qp.getNamespaceURI(), prefix + "UnsignedSignatureProperties");
			unsigned.appendChild(usp);
		}
		// Any other fragment, such as a single time-stamp, goes after the existing unsigned
		// signature properties, keeping their order.
		XMLUtil.appendFragmentToNode(doc, usp, fragment);
		return doc;
	}

	private static Element childElement(Node parent, String localName)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			// Direct children only; the first child that XMLUtil.isNode accepts is returned.
			if (XMLUtil.isNode(n, localName))
				return (Element) n;
		}
		return null;
	}

	/**
	 * Primer descendiente con ese nombre local que no está dentro de otra firma anidada.
	 */
	private static Node findDescendant(Node node, String localName)
	{
		// Depth-first search in document order; a null start node gives null.
		for (Node n = node == null ? null : node.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (XMLUtil.isNode(n, localName))
				return n;
			// Subtrees of elements taken as Signature are not searched.
			if (!XMLUtil.isNode(n, "Signature"))
			{
				Node found = findDescendant(n, localName);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ generación

	/**
	 * Crea los objetos de datos a firmar según el tipo de firma: 0 enveloped (el documento, o los
	 * nodos de idsToSign), 1 enveloping (un Object con el XML o los datos binarios en BASE64), 2
	 * detached interna (los nodos de idsToSign), 3 detached externa (las URLs de externalURLData).
	 */
	public ResultSignInfo generateDataFiles(ParamsSignXAdESParsedInfo params, DocumentBuilder db)
		throws TransformerException, IOException, SAXException, DigiDocException
	{
		// The result starts without an error and is marked as an error only when XML data are
		// needed but missing, or an Id is not found.
		ResultSignInfo result = new ResultSignInfo();
		result.setResultInfo(new ResultInfo(false, "", ""));
		// The prefixes must be fixed here because the enveloping Object below writes prefixXMLSig
		// into its tags.
		useDefaultPrefixes();
		// Default transform list with only the configured canonicalizer; whole-document enveloped
		// signing builds its own list.
		Vector c14n = transforms(new String[] { UtilProperties.getCanonicalizerProperty() });
		int signType = params.getSignType().intValue();
		String[] ids = params.getIdsToSign();
		if (signType == Constants.DETACHEDEXTERNA)
		{
			// A null URL list adds no DataFiles and reports no error.
			for (int i = 0; params.getExternalURLData() != null && i < params.getExternalURLData().size(); i++)
			{
				String url = (String) params.getExternalURLData().get(i);
				byte[] content;
				try
				{
					// Any failure to get a URL's content becomes DigiDocException 29 and stops the
					// loop.
					content = SignaturePolicyIdentifierWrapper.getPolicyContent(url);
				}
				catch (Exception e)
				{
					throw new DigiDocException(29, "No se ha podido obtener " + url, e);
				}
				// The URL is kept as the Id, and generateSignature writes an Id that contains a
				// colon as the Reference URI without a leading #.
				DataFile df = newDataFile(url, "DETATCHED", c14n);
				try
				{
					// Content that parses as XML is written again from its root element and is
					// canonicalized when it is signed.
					Document d = XMLUtil.doInputSourceParse(db, new ByteArrayInputStream(content), XMLUtil.getEncoding(content, encoding));
					df.setBody(XMLUtil.nodeToBytesExactly(d.getDocumentElement(), encoding));
					df.setMimeType("text/xml");
				}
				catch (SAXException e)
				{
					// Content that does not parse is signed as raw bytes: with the transforms
					// emptied, generateSignature digests the body unchanged.
					df.setXML(false);
					df.setBody(content);
					df.setTransforms(new Vector());
				}
				addDataFile(df);
			}
		}
		else if (signType == 1)
		{
			// En XAdES 1.2.2 el Object de una enveloping es "Object-D0", como lo buscan las firmas por bloques
			String id = params.getDataType().longValue() == Constants.XADES_1_3_2_FORMAT ? "Object" : "Object-D0";
			// If the original document already uses the Id, XMLUtil.getIdNotRepeated gives one it
			// does not use.
			id = originalDocument == null ? id : XMLUtil.getIdNotRepeated(id, originalDocument);
			// With an empty prefix the Object declares XMLDSig as its default namespace; with ds
			// it becomes <ds:Object xmlns:ds="...">.
			String ds = prefixXMLSig.equals("") ? "" : prefixXMLSig + ":";
			StringBuffer object = new StringBuffer("<" + ds + "Object xmlns" + (ds.equals("") ? "" : ":" + prefixXMLSig) + "=\""
				+ XMLConstants.xmlns_xmldsig + "\" Id=\"" + id + "\"");
			// Without a DOM the bytes are embedded as BASE64 and marked with the base64 Encoding
			// attribute; with a DOM the root element is embedded as XML.
			if (originalDocument == null)
				object.append(" MimeType=\"application/octet-stream\" Encoding=\"http://www.w3.org/2000/09/xmldsig#base64\">")
					.append(BASE64Encoder.encode(binaryData != null ? binaryData : params.getData()));
			else
				object.append('>').append(XMLUtil.nodeToStringExactly(originalDocument.getDocumentElement()));
			object.append("</" + ds + "Object>");
			// The whole Object string is the body, so the Reference URI is #Object or #Object-D0
			// and the digest covers the Object element.
			DataFile df = newDataFile(id, "EMBEDDED", c14n);
			df.setMimeType(originalDocument == null ? "application/octet-stream" : "text/xml");
			df.setBody(object.toString().getBytes(encoding));
			addDataFile(df);
		}
		else if (originalDocument == null)
		{
			// Every sign type other than 1 and 3 needs the DOM, so no DataFile is created.
			result.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_EGDF", "Las firmas enveloped y detached internas requieren datos XML."));
		}
		else if (ids == null || ids.length == 0)
		{
			// With no Ids the whole document is signed under URI "". The enveloped-signature
			// transform runs before canonicalization so that a signature later placed inside the
			// document is left out of its digest.
			DataFile df = newDataFile("", "EMBEDDED", transforms(new String[] { ENVELOPED_TRANSFORM, UtilProperties.getCanonicalizerProperty() }));
			df.setMimeType("text/xml");
			df.setBody(XMLUtil.nodeToBytesExactly(originalDocument.getDocumentElement(), encoding, true));
			addDataFile(df);
		}
		else
		{
			for (int i = 0; i < ids.length; i++)
			{
				// Each Id must resolve. The first missing one stops with an error result, and
				// DataFiles already added for earlier Ids are kept.
				Node node = XMLUtil.getNodeById(originalDocument, ids[i]);
				if (node == null)
				{
					result.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_XSG_NEF", "No encontrado el elemento a firmar: " + ids[i]));
					return result;
				}
				DataFile df = newDataFile(ids[i], "EMBEDDED", c14n);
				df.setMimeType("text/xml");
				// Ancestor namespaces are stored so that toXML can declare them on the node's root
				// when it is canonicalized on its own.
				df.setHierachyNamespaces(XMLUtil.getHierachyNamespaces(originalDocument, node));
				df.setBody(XMLUtil.nodeToBytesExactly(node, encoding, true));
				addDataFile(df);
			}
		}
		return result;
	}

	private DataFile newDataFile(String id, String contentType, Vector transforms)
	{
		// The codepage is the document encoding at the time the DataFile is created.
		DataFile df = new DataFile();
		df.setId(id);
		df.setCodepage(encoding);
		df.setContentType(contentType);
		df.setTransforms(transforms);
		return df;
	}

	private static Vector transforms(String[] algorithms)
	{
		Vector v = new Vector();
		for (int i = 0; i < algorithms.length; i++)
		{
			// One Transform per algorithm, in the order given, which becomes the order of the
			// Transform elements in the Reference.
			TransformType t = new ObjectFactory().createTransformType();
			t.setAlgorithm(algorithms[i]);
			v.add(t);
		}
		return v;
	}

	/**
	 * En un documento sin firmas se usan los prefijos por defecto (ds, xades).
	 */
	private void useDefaultPrefixes()
	{
		// Left unchanged once the document has signatures or a non-empty XMLDSig prefix, so that
		// added signatures use the prefixes already in the document.
		if (!signatures.isEmpty() || (prefixXMLSig != null && !prefixXMLSig.equals("")))
			return;
		prefixXMLSig = Constants.XMLDSIG_DEFAULT_PREFIX;
		prefixXades = Constants.XADES_DEFAULT_PREFIX;
		nsPrefixXMLSig = XMLConstants.xmlns_xmldsig;
		// The XAdES namespace follows the document's dataType.
		nsPrefixXades = XMLUtil.getXAdESEtsiNamespace(dataType);
	}

	/**
	 * Genera una firma XAdES de la versión del documento con el certificado y la clave dados, sobre
	 * sus objetos de datos o, si counterSign, sobre el SignatureValue de la firma contrafirmada (la
	 * primera de topSignatures o la última del documento), la añade al documento, la sube al subtipo
	 * pedido y, si counterSign, la añade como CounterSignature al modelo de la contrafirmada (en el
	 * DOM original la inserta XAdESServer.serializeSequentialSignatures); boolCountersignature no se usa.
	 * @param certsToInsert certificados que se incluyen en el KeyInfo
	 * @param namespaces espacios de nombres del punto donde se insertará la firma
	 */
	public ResultSignInfo generateSignature(ParamsSignXAdESParsedInfo params, ArrayList certsToInsert, X509Certificate cert,
		PrivateKey key, ResultVerifyCertInfo certVerifyResult, boolean counterSign, ArrayList topSignatures, Hashtable namespaces,
		ResultAddXAdES resultAddXAdES, int index, boolean boolCountersignature) throws Exception
	{
		ResultSignInfo result = new ResultSignInfo();
		result.setSignedDataType(params.getDataType());
		result.setResultInfo(new ResultInfo(false, "", ""));
		useDefaultPrefixes();
		// The version generated comes from params, not from the document's dataType.
		boolean v132 = params.getDataType().longValue() == Constants.XADES_1_3_2_FORMAT;
		String digestAlg = XMLUtil.getDigestAlgorithmNameSpaceByAsfConstantId(params.getDigestAlgorithm());
		String c14nAlg = UtilProperties.getCanonicalizerProperty();
		// With no combination given, SigningCertificate is included and KeyInfo holds only the
		// X509 certificate and is not signed.
		boolean[] mask = params.getSigningCertificateAndKeyInfoCombination() == null ? new boolean[] { true, false, false, false, true }
			: UtilXMLDSig.getSigningCertificateAndKeyInfoCombinationMask(params.getSigningCertificateAndKeyInfoCombination());

		ObjectFactory ds = new ObjectFactory();
		SignatureTypeImpl sig = (SignatureTypeImpl) ds.createSignatureType();
		// The Id looks like Signature2-<random int> for the second signature and is changed if the
		// original document already uses it; every other Id in the signature derives from it.
		String sigId = "Signature" + (signatures.size() + 1) + "-" + rallelio.libs.com.tbsolutions.xmlcomponent.util.Util.getRandomInt();
		if (originalDocument != null)
			sigId = XMLUtil.getIdNotRepeated(sigId, originalDocument);
		sig.setId(sigId);
		sig.setPrefixXMLDSig(prefixXMLSig);
		sig.setPrefixXades(prefixXades);
		// A copy of the caller's namespaces plus the two signature prefixes; it is used for every
		// canonicalization of this signature and the caller's table stays unchanged.
		Hashtable ns = namespaces == null ? new Hashtable() : new Hashtable(namespaces);
		ns.put(prefixXMLSig, XMLConstants.xmlns_xmldsig);
		ns.put(prefixXades, XMLUtil.getXAdESEtsiNamespace(params.getDataType().longValue()));
		sig.setPrefixNamespaceHashtable(ns);

		SignedInfoType si = ds.createSignedInfoType();
		si.setCanonicalizationMethod(ds.createCanonicalizationMethodType());
		si.getCanonicalizationMethod().setAlgorithm(c14nAlg);
		si.setSignatureMethod(ds.createSignatureMethodType());
		// The signature method comes from the key algorithm and the digest suffix; see
		// signatureMethod.
		si.getSignatureMethod().setAlgorithm(signatureMethod(key.getAlgorithm(), digestAlg));
		sig.setSignedInfo(si);

		// Referencias a los datos o, en una contrafirma, al SignatureValue contrafirmado
		List refIds = new ArrayList();
		if (counterSign)
		{
			SignatureType target = topSignatures != null && !topSignatures.isEmpty() ? (SignatureType) topSignatures.get(0) : getLastSignature();
			SignatureTypeImpl t = (SignatureTypeImpl) target;
			// The countersigned SignatureValue is written with the target's own prefixes and
			// canonicalized with the target's namespace table, so the digest matches the value as
			// it appears in the target.
			byte[] value = JaxbObjectWrapper.getBytes(ds.createSignatureValue(target.getSignatureValue()), t.getPrefixXMLDSig(), t.getPrefixXades(),
				encoding, params.getDataType().longValue());
			// This is the only Reference for the data; refIds stays empty, so no DataObjectFormat
			// is produced.
			addReference(si, sigId + "-Ref0", "#" + target.getSignatureValue().getId(), COUNTERSIGNED_TYPE,
				transforms(new String[] { c14nAlg }), digestAlg, canonicalize(value, transforms(new String[] { c14nAlg }), t.getPrefixNamespaceHashtable()));
		}
		else
		{
			for (int i = 0; i < dataFiles.size(); i++)
			{
				DataFile df = getDataFile(i);
				// An Id of "" or one with a colon after its first character is used as it is; any
				// other Id becomes a fragment, so Object gives #Object.
				String uri = df.getId().equals("") || df.getId().indexOf(':') > 0 ? df.getId() : "#" + df.getId();
				// DataFiles without transforms are digested raw; the others go through toXML and
				// their transforms in this signature's namespace context.
				byte[] data = df.getTransforms().isEmpty() ? df.getBody() : canonicalize(df.toXML(), df.getTransforms(), ns);
				addReference(si, sigId + "-Ref" + i, uri, null, df.getTransforms(), digestAlg, data);
				// Un digest ya calculado (useDigestValue) sustituye al de los datos
				if (params.getUseDigestValue() && params.getReferenceToSign() != null && params.getReferenceToSign()[i].getDigestValue() != null)
					si.getReference().get(i).setDigestValue(params.getReferenceToSign()[i].getDigestValue());
				// These Ids become DataObjectFormat ObjectReference values, in the same order.
				refIds.add(sigId + "-Ref" + i);
			}
		}

		// KeyInfo
		KeyInfoType keyInfo = ds.createKeyInfoType();
		keyInfo.setId(sigId + "-KeyInfo");
		X509DataType x509Data = ds.createX509DataType();
		// Items go into X509Data in this order: IssuerSerial, then SKI, then certificates.
		if (mask[2])
		{
			x509Data.getX509IssuerSerialOrX509SKIOrX509SubjectName().add(ds.createX509DataTypeX509IssuerSerial(issuerSerial(cert)));
		}
		// getExtensionValue returns the DER OCTET STRING that wraps the identifier's own OCTET
		// STRING; dropping the two 2-byte headers turns, for example, 24 bytes into the 20-byte
		// identifier.
		if (mask[3] && cert.getExtensionValue("2.5.29.14") != null)
		{
			byte[] ext = cert.getExtensionValue("2.5.29.14");
			x509Data.getX509IssuerSerialOrX509SKIOrX509SubjectName().add(ds.createX509DataTypeX509SKI(Arrays.copyOfRange(ext, 4, ext.length)));
		}
		// The signer certificate is added when the X509 flag is set or when no chain is given;
		// with the flag off and a chain given, no certificate is added.
		if (mask[4] || certsToInsert == null || certsToInsert.isEmpty())
			x509Data.getX509IssuerSerialOrX509SKIOrX509SubjectName().add(ds.createX509DataTypeX509Certificate(cert.getEncoded()));
		// With the flag set, the chain follows, skipping entries equal to the signer certificate
		// so it is not repeated.
		for (int i = 0; mask[4] && certsToInsert != null && i < certsToInsert.size(); i++)
		{
			if (!cert.equals(certsToInsert.get(i)))
				x509Data.getX509IssuerSerialOrX509SKIOrX509SubjectName().add(ds.createX509DataTypeX509Certificate(((X509Certificate) certsToInsert.get(i)).getEncoded()));
		}
		keyInfo.getContent().add(ds.createX509Data(x509Data));
		sig.setKeyInfo(keyInfo);
		// A signed KeyInfo is written and canonicalized with the same prefixes and namespaces as
		// the signature, so its digest covers the bytes that are output.
		if (mask[1])
		{
			byte[] ki = JaxbObjectWrapper.getBytes(ds.createKeyInfo(keyInfo), prefixXMLSig, prefixXades, encoding, params.getDataType().longValue());
			addReference(si, sigId + "-RefKeyInfo", "#" + keyInfo.getId(), null, transforms(new String[] { c14nAlg }), digestAlg,
				canonicalize(ki, transforms(new String[] { c14nAlg }), ns));
		}

		// Propiedades cualificadas (y política si se pide)
		ObjectType object = ds.createObjectType();
		object.setId(sigId + "-QualifyingPropertiesObject");
		// mask[0] decides whether SigningCertificate is included; refIds links each
		// DataObjectFormat to a data Reference.
		object.getContent().add(v132 ? qualifyingProperties132(params, sigId, cert, digestAlg, mask[0], refIds)
			: qualifyingProperties122(params, sigId, cert, digestAlg, mask[0], refIds));
		sig.getObject().add(object);
		// The policy is added after the QualifyingProperties Object is attached, because the
		// updaters work on the signature, and before the SignedProperties digest below, so the
		// policy is covered by the signature.
		if (params.getIncludePolicy() != null && params.getIncludePolicy().booleanValue() && params.getPolicyInfo() != null)
		{
			try
			{
				if (v132)
					XAdESUpdates132.addXAdESEPES(sig, params.getPolicyInfo());
				else
					XAdESUpdates122.addXAdESEPES(sig, params.getPolicyInfo());
			}
			catch (Exception e)
			{
				// Exceptions pass through unchanged; Errors and other Throwables are wrapped in an
				// Exception.
				throw e;
			}
			catch (Throwable t)
			{
				throw new Exception("Error al incluir la politica de firma", t);
			}
		}
		// SignedProperties are read back from the signature, with any policy added, and wrapped as
		// an element for writing.
		Object signedProperties = v132
			? new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory().createSignedProperties(
				((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sig)).getSignedProperties())
			: new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory().createSignedProperties(
				((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sig)).getSignedProperties());
		byte[] sp = JaxbObjectWrapper.getBytes(signedProperties, prefixXMLSig, prefixXades, encoding, params.getDataType().longValue());
		// Typed with the version's SignedProperties URI, which is the Type that
		// UtilXMLDSig.getReferenceSignedProperties looks for.
		addReference(si, sigId + "-RefSignedProperties", "#" + sigId + "-SignedProperties", XMLUtil.getXAdESSPEtsiNamespace(params.getDataType()),
			transforms(new String[] { c14nAlg }), digestAlg, canonicalize(sp, transforms(new String[] { c14nAlg }), ns));

		// Valor de firma sobre el SignedInfo canonicalizado
		byte[] signedInfo = canonicalize(JaxbObjectWrapper.getBytes(ds.createSignedInfo(si), prefixXMLSig, prefixXades, encoding,
			params.getDataType().longValue()), transforms(new String[] { c14nAlg }), ns);
		// The SignedInfo was written after its last Reference was added, since its canonical bytes
		// are what gets signed; for example, rsa-sha256 maps to SHA256withRSA.
		Signature signer = Signature.getInstance(jcaSignatureName(si.getSignatureMethod().getAlgorithm()));
		signer.initSign(key);
		signer.update(signedInfo);
		SignatureValueType value = ds.createSignatureValueType();
		value.setId(sigId + "-SignatureValue");
		// JCA returns a DER signature for DSA, which is converted to the 40-byte r then s form;
		// other signature bytes are used as they are.
		value.setValue(key.getAlgorithm().equalsIgnoreCase("DSA") ? dsaRawSignature(signer.sign()) : signer.sign());
		sig.setSignatureValue(value);
		if (counterSign)
		{
			SignatureType target = topSignatures != null && !topSignatures.isEmpty() ? (SignatureType) topSignatures.get(0) : getLastSignature();
			// One level deeper than its target, which keeps the countersignature out of
			// getTopSignatures.
			sig.setNestedLevel(((SignatureTypeImpl) target).getNestedLevel() + 1);
			if (v132)
				XAdESServer132.addSignatureToCounterSignature(target, sig);
			else
				XAdESServer122.addSignatureToCounterSignature(target, sig);
		}
		// Also added to the document's own list when countersigning, so it is both a document
		// signature and a CounterSignature of its target.
		addSignature(sig);
		log.writeTrace(20, "Firma " + sigId + " generada");

		int subType = params.getSignSubType().intValue();
		// Only subtypes from XADES_T up add unsigned properties; the updater receives this
		// document and index.
		if (subType >= Constants.XADES_T)
		{
			if (v132)
				XAdESUpdates132.addXAdESOfSubType(sig, subType, certVerifyResult, digestAlg, resultAddXAdES, index, this);
			else
				XAdESUpdates122.addXAdESOfSubType(sig, subType, certVerifyResult, digestAlg, resultAddXAdES, index, this);
		}
		return result;
	}

	/**
	 * Añade al SignedInfo una referencia con el resumen de los datos (ya transformados).
	 */
	private static void addReference(SignedInfoType si, String id, String uri, String type, Vector transforms, String digestAlg, byte[] data)
		throws NoSuchAlgorithmException
	{
		ObjectFactory ds = new ObjectFactory();
		ReferenceType ref = ds.createReferenceType();
		// Data and KeyInfo references pass a null type; only SignedProperties and countersigned
		// references get one.
		ref.setId(id);
		ref.setURI(uri);
		ref.setType(type);
		// An empty transform list gives no Transforms element.
		if (!transforms.isEmpty())
		{
			TransformsType tt = ds.createTransformsType();
			tt.getTransform().addAll(transforms);
			ref.setTransforms(tt);
		}
		ref.setDigestMethod(digestMethod(digestAlg));
		// The data must already be transformed, since the digest is taken over them as they are.
		ref.setDigestValue(digest(data, digestAlg));
		si.getReference().add(ref);
	}

	private byte[] canonicalize(byte[] xml, List transforms, Hashtable namespaces) throws Exception
	{
		return XMLCanonicalizer.canonicalizeXML(xml, transforms, encoding, namespaces);
	}

	private static String signatureMethod(String keyAlgorithm, String digestAlg)
	{
		// A DSA key always gets dsa-sha1. For RSA, any digest not matched below, such as sha384 or
		// sha224, falls back to rsa-sha1.
		if (keyAlgorithm.equalsIgnoreCase("DSA"))
			return "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
		if (digestAlg.endsWith("sha256"))
			return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
		if (digestAlg.endsWith("sha512"))
			return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
		if (digestAlg.endsWith("md5"))
			return "http://www.w3.org/2001/04/xmldsig-more#rsa-md5";
		return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
	}

	private static String jcaSignatureName(String signatureMethod)
	{
		// Takes the part after '#' and swaps its two dash-separated pieces: rsa-sha256 becomes
		// SHA256withRSA and dsa-sha1 becomes SHA1withDSA.
		String suffix = signatureMethod.substring(signatureMethod.indexOf('#') + 1);
		String[] parts = suffix.split("-");
		return parts[1].toUpperCase() + "with" + parts[0].toUpperCase();
	}

	/**
	 * Firma DSA en la forma de XMLDSig (r y s de 20 bytes) a partir de la DER de JCA.
	 */
	private static byte[] dsaRawSignature(byte[] der)
	{
		// DER layout: der[3] is r's length and r starts at byte 4; s's length is at 5+rLen and s
		// starts at 6+rLen. For example, an rLen of 21 puts s's length at byte 26.
		int rLen = der[3];
		BigInteger r = new BigInteger(Arrays.copyOfRange(der, 4, 4 + rLen));
		BigInteger s = new BigInteger(Arrays.copyOfRange(der, 6 + rLen, 6 + rLen + der[5 + rLen]));
		byte[] raw = new byte[40];
		// toByteArray can give 21 bytes with a leading zero or fewer than 20; each copy keeps the
		// low 20 bytes and right-aligns shorter values, so a 19-byte r fills positions 1 to 19.
		byte[] rb = r.toByteArray();
		byte[] sb = s.toByteArray();
		System.arraycopy(rb, Math.max(0, rb.length - 20), raw, Math.max(0, 20 - rb.length), Math.min(20, rb.length));
		System.arraycopy(sb, Math.max(0, sb.length - 20), raw, 20 + Math.max(0, 20 - sb.length), Math.min(20, sb.length));
		return raw;
	}

	public static DigestMethodType digestMethod(String algorithm)
	{
		DigestMethodType dm = new ObjectFactory().createDigestMethodType();
		dm.setAlgorithm(algorithm);
		return dm;
	}

	public static X509IssuerSerialType issuerSerial(X509Certificate cert)
	{
		X509IssuerSerialType is = new ObjectFactory().createX509IssuerSerialType();
		is.setX509IssuerName(cert.getIssuerDN().getName());
		is.setX509SerialNumber(cert.getSerialNumber());
		return is;
	}

	public static javax.xml.datatype.XMLGregorianCalendar calendar(Date date) throws Exception
	{
		// The calendar uses the JVM's default time zone, so SigningTime carries that offset.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(gc);
	}

	/**
	 * QualifyingProperties v1.2.2: SigningTime, SigningCertificate, lugar, rol y formato de los datos.
	 */
	private Object qualifyingProperties122(ParamsSignXAdESParsedInfo p, String sigId, X509Certificate cert, String digestAlg,
		boolean signingCertificate, List refIds) throws Exception
	{
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignedSignaturePropertiesType ssp = of.createSignedSignaturePropertiesType();
		// The signing time is when the properties are built, which is before the signature value
		// is computed.
		ssp.setSigningTime(calendar(new Date()));
		if (signingCertificate)
		{
			// A single CertID: the digest of the DER certificate, using the reference digest
			// algorithm, plus the issuer and serial number.
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.DigestAlgAndValueType dv = of.createDigestAlgAndValueType();
			dv.setDigestMethod(digestMethod(digestAlg));
			dv.setDigestValue(digest(cert.getEncoded(), digestAlg));
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertIDType certId = of.createCertIDType();
			certId.setCertDigest(dv);
			certId.setIssuerSerial(issuerSerial(cert));
			ssp.setSigningCertificate(of.createCertIDListType());
			ssp.getSigningCertificate().getCert().add(certId);
		}
		// Place fields are copied as given; null fields stay null.
		if (p.getLocationInfo() != null)
		{
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignatureProductionPlaceType place = of.createSignatureProductionPlaceType();
			place.setCity(p.getLocationInfo().getCity());
			place.setStateOrProvince(p.getLocationInfo().getStateOrProvince());
			place.setPostalCode(p.getLocationInfo().getPostalCode());
			place.setCountryName(p.getLocationInfo().getCountryName());
			ssp.setSignatureProductionPlace(place);
		}
		if (p.getIncludeSignerRole() != null && p.getIncludeSignerRole().booleanValue() && p.getClaimedRoles() != null)
		{
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ClaimedRolesListType roles = of.createClaimedRolesListType();
			for (int i = 0; i < p.getClaimedRoles().length; i++)
			{
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.AnyType role = of.createAnyType();
				role.getContent().add(p.getClaimedRoles()[i]);
				roles.getClaimedRole().add(role);
			}
			ssp.setSignerRole(of.createSignerRoleType());
			ssp.getSignerRole().setClaimedRoles(roles);
		}
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignedPropertiesType sp = of.createSignedPropertiesType();
		sp.setId(sigId + "-SignedProperties");
		sp.setSignedSignatureProperties(ssp);
		// Descriptions are paired with data references by index, and anything beyond the shorter
		// list is dropped: 3 descriptions and 2 references give 2 formats, and a countersignature
		// gets none.
		if (p.getDataObjectFormat() != null && !refIds.isEmpty())
		{
			sp.setSignedDataObjectProperties(of.createSignedDataObjectPropertiesType());
			for (int i = 0; i < p.getDataObjectFormat().length && i < refIds.size(); i++)
			{
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.DataObjectFormatType format = of.createDataObjectFormatType();
				format.setObjectReference("#" + refIds.get(i));
				format.setDescription(p.getDataObjectFormat()[i]);
				sp.getSignedDataObjectProperties().getDataObjectFormat().add(format);
			}
		}
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType qp = of.createQualifyingPropertiesType();
		qp.setId(sigId + "-QualifyingProperties");
		// Target points back at the signature Id; validate checks only that it is present.
		qp.setTarget("#" + sigId);
		qp.setSignedProperties(sp);
		// Returned wrapped as the QualifyingProperties element, which
		// UtilXMLDSig.getQualifyingProperties unwraps by value type.
		return of.createQualifyingProperties(qp);
	}

	/**
	 * QualifyingProperties v1.3.2, como qualifyingProperties122.
	 */
	private Object qualifyingProperties132(ParamsSignXAdESParsedInfo p, String sigId, X509Certificate cert, String digestAlg,
		boolean signingCertificate, List refIds) throws Exception
	{
		// Mirrors qualifyingProperties122 step by step with the v1.3.2 classes, so a change to one
		// builder needs the same change in the other.
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = of.createSignedSignaturePropertiesType();
		// The signing time is when the properties are built, in the JVM's default time zone.
		ssp.setSigningTime(calendar(new Date()));
		if (signingCertificate)
		{
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dv = of.createDigestAlgAndValueType();
			dv.setDigestMethod(digestMethod(digestAlg));
			dv.setDigestValue(digest(cert.getEncoded(), digestAlg));
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certId = of.createCertIDType();
			certId.setCertDigest(dv);
			certId.setIssuerSerial(issuerSerial(cert));
			ssp.setSigningCertificate(of.createCertIDListType());
			ssp.getSigningCertificate().getCert().add(certId);
		}
		if (p.getLocationInfo() != null)
		{
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignatureProductionPlaceType place = of.createSignatureProductionPlaceType();
			place.setCity(p.getLocationInfo().getCity());
			place.setStateOrProvince(p.getLocationInfo().getStateOrProvince());
			place.setPostalCode(p.getLocationInfo().getPostalCode());
			place.setCountryName(p.getLocationInfo().getCountryName());
			ssp.setSignatureProductionPlace(place);
		}
		if (p.getIncludeSignerRole() != null && p.getIncludeSignerRole().booleanValue() && p.getClaimedRoles() != null)
		{
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ClaimedRolesListType roles = of.createClaimedRolesListType();
			for (int i = 0; i < p.getClaimedRoles().length; i++)
			{
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.AnyType role = of.createAnyType();
				role.getContent().add(p.getClaimedRoles()[i]);
				roles.getClaimedRole().add(role);
			}
			ssp.setSignerRole(of.createSignerRoleType());
			ssp.getSignerRole().setClaimedRoles(roles);
		}
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedPropertiesType sp = of.createSignedPropertiesType();
		sp.setId(sigId + "-SignedProperties");
		sp.setSignedSignatureProperties(ssp);
		// Same pairing as in v1.2.2: the shorter of the descriptions and references sets how many
		// formats are produced.
		if (p.getDataObjectFormat() != null && !refIds.isEmpty())
		{
			sp.setSignedDataObjectProperties(of.createSignedDataObjectPropertiesType());
			for (int i = 0; i < p.getDataObjectFormat().length && i < refIds.size(); i++)
			{
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DataObjectFormatType format = of.createDataObjectFormatType();
				format.setObjectReference("#" + refIds.get(i));
				format.setDescription(p.getDataObjectFormat()[i]);
				sp.getSignedDataObjectProperties().getDataObjectFormat().add(format);
			}
		}
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType qp = of.createQualifyingPropertiesType();
		qp.setId(sigId + "-QualifyingProperties");
		// Target points back at the signature Id, as in the v1.2.2 builder.
		qp.setTarget("#" + sigId);
		qp.setSignedProperties(sp);
		return of.createQualifyingProperties(qp);
	}
}

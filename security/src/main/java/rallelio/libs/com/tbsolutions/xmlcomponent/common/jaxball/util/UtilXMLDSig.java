package rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.KeyInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.KeyValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.RSAKeyValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ReferenceType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignedInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.X509DataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.X509IssuerSerialType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.CertSearchEngineDAO;
import rallelio.libs.javax.xml.bind.JAXBElement;

/**
 * Look-ups in the JAXB model of an XML signature. Content lists hold JAXBElement wrappers or bare
 * objects; both are matched by the type of their value. Of the X509Data, X509IssuerSerial, KeyValue,
 * RSAKeyValue and SignatureProperties found, the last is returned: the one the SAX parser is filling
 * in. Null means not found.
 */
public class UtilXMLDSig {

	public static X509DataType getX509Data(KeyInfoType keyInfo) {
		return keyInfo == null ? null : (X509DataType) getLast(keyInfo.getContent(), X509DataType.class);
	}

	public static X509IssuerSerialType getX509IssuerSerial(X509DataType x509Data) {
		return x509Data == null ? null
				: (X509IssuerSerialType) getLast(x509Data.getX509IssuerSerialOrX509SKIOrX509SubjectName(), X509IssuerSerialType.class);
	}

	public static byte[] getX509SKI(X509DataType x509Data) {
		// Returns the bytes of the first element named X509SKI. Elements are matched by local name
		// only.
		return getX509DataBytes(x509Data, "X509SKI");
	}

	/**
	 * The first X509Certificate of the KeyInfo's X509Data, the signer's one when a chain is included.
	 */
	public static X509Certificate getSignersCertificate(KeyInfoType keyInfo) throws CertificateException {
		// getX509DataBytes stops at the first match, so in a chain the first X509Certificate is
		// used. This differs from the last-wins rule used to pick the X509Data itself.
		byte[] der = getX509DataBytes(getX509Data(keyInfo), "X509Certificate");
		// Bytes that do not parse as a certificate throw CertificateException rather than giving
		// null.
		return der == null ? null
				: (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/**
	 * The certificate in the KeyInfo; otherwise the one the certificate DAO finds by the KeyInfo's
	 * issuer and serial number (or, when KeyInfo has none, by the first SigningCertificate's) or by its
	 * subject key identifier.
	 */
	public static X509Certificate findSignersCertificate(SignatureType signature, CertSearchEngineDAO certDAO,
			SignedDoc sigDoc, Long dataType) throws CertificateException {
		X509Certificate cert = getSignersCertificate(signature.getKeyInfo());
		// Without a DAO no search is possible, so a KeyInfo with no embedded certificate gives
		// null.
		if (cert != null || certDAO == null)
			return cert;
		X509DataType x509Data = getX509Data(signature.getKeyInfo());
		X509IssuerSerialType issuerSerial = getX509IssuerSerial(x509Data);
		// SigningCertificate is used only when the KeyInfo carries no issuer and serial number.
		// When the KeyInfo has one, that one is searched even if the search fails.
		if (issuerSerial == null)
			issuerSerial = getSigningCertificateIssuerSerial(signature);
		if (issuerSerial != null)
			cert = certDAO.getCertificate(issuerSerial.getX509IssuerName(), issuerSerial.getX509SerialNumber());
		// The subject key identifier is tried only when the issuer-serial search found nothing or
		// had nothing to search with.
		if (cert == null && getX509SKI(x509Data) != null)
			cert = certDAO.getCertificate(getX509SKI(x509Data));
		return cert;
	}

	public static KeyValueType getKeyValue(KeyInfoType keyInfo) {
		return (KeyValueType) getLast(keyInfo.getContent(), KeyValueType.class);
	}

	public static RSAKeyValueType getRsaKeyValueType(KeyValueType keyValue) {
		return (RSAKeyValueType) getLast(keyValue.getContent(), RSAKeyValueType.class);
	}

	/**
	 * The XAdES QualifyingProperties (v1.2.2 or v1.3.2 type) held by an Object of the signature.
	 */
	public static Object getQualifyingProperties(SignatureType signature) {
		// Objects and their contents are scanned in order and the first QualifyingProperties of
		// either version is returned, unlike the last-wins rule of getLast.
		for (ObjectType object : signature.getObject()) {
			for (Object item : object.getContent()) {
				Object value = (item instanceof JAXBElement) ? ((JAXBElement) item).getValue() : item;
				if (value instanceof rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType
						|| value instanceof rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType)
					return value;
			}
		}
		return null;
	}

	public static Object getSignatureProperties(SignatureType signature) {
		Object properties = null;
		for (ObjectType object : signature.getObject()) {
			// Each Object's last match overwrites the result, so a later Object overrides an
			// earlier one.
			Object found = getLast(object.getContent(), SignaturePropertiesType.class);
			if (found != null)
				properties = found;
		}
		return properties;
	}

	public static ObjectType getObject(SignatureType signature, String id) {
		// id must not be null; an Object without an Id never matches.
		for (ObjectType object : signature.getObject())
			if (id.equals(object.getId()))
				return object;
		return null;
	}

	public static ReferenceType getLastReference(SignedInfoType signedInfo) {
		List<ReferenceType> references = signedInfo.getReference();
		// An empty SignedInfo gives null rather than an IndexOutOfBoundsException.
		return references.isEmpty() ? null : references.get(references.size() - 1);
	}

	/**
	 * The Reference whose URI points at the data file (or Object) with the given Id.
	 */
	public static ReferenceType getReferenceForDataFile(SignedInfoType signedInfo, String id) {
		for (ReferenceType reference : signedInfo.getReference())
			if (("#" + id).equals(reference.getURI()))
				return reference;
		return null;
	}

	/**
	 * The Reference whose Type is the SignedProperties type of the XAdES version (10 = v1.3.2).
	 */
	public static ReferenceType getReferenceSignedProperties(SignedInfoType signedInfo, long dataType) {
		String type = XMLUtil.getXAdESSPEtsiNamespace(Long.valueOf(dataType));
		// The Type attribute must match exactly; a Reference without a Type never matches.
		for (ReferenceType reference : signedInfo.getReference())
			if (type.equals(reference.getType()))
				return reference;
		return null;
	}

	/**
	 * Flags of a signing certificate and KeyInfo combination (Constants), in this order: SigningCertificate
	 * included, KeyInfo signed, issuer and serial number, subject key identifier and X509 certificate
	 * included in KeyInfo. No combination gives all false.
	 */
	public static boolean[] getSigningCertificateAndKeyInfoCombinationMask(String combination) {
		// All five flags stay false for a null combination.
		boolean[] mask = new boolean[5];
		if (combination != null) {
			// Only the prefix is tested here: the signing certificate is left out only when the
			// name starts with NOT_INCLUDE_SIGNING_CERTIFICATE.
			mask[0] = !combination.startsWith("NOT_INCLUDE_SIGNING_CERTIFICATE");
			// KeyInfo counts as signed unless the name says it is not signed or not included at
			// all.
			mask[1] = combination.indexOf("NOT_SIGN_KEY_INFO") == -1 && combination.indexOf("NOT_INCLUDE_KEY_INFO") == -1;
			mask[2] = isIncluded(combination, "ISSUER_AND_SERIAL_NUMBER");
			mask[3] = isIncluded(combination, "SUBJECT_KEY_IDENTIFIER");
			mask[4] = isIncluded(combination, "X509_SIGNING_CERTIFICATE");
		}
		return mask;
	}

	private static boolean isIncluded(String combination, String item) {
		// The NOT_ test is needed because "NOT_INCLUDE_X" also contains "INCLUDE_X". For example,
		// "NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER" gives false for SUBJECT_KEY_IDENTIFIER.
		return combination.indexOf("INCLUDE_" + item) != -1 && combination.indexOf("NOT_INCLUDE_" + item) == -1;
	}

	private static X509IssuerSerialType getSigningCertificateIssuerSerial(SignatureType signature) {
		Object qProps = getQualifyingProperties(signature);
		// getQualifyingProperties returns only the two XAdES types or null, so the else branch
		// always holds the v1.2.2 type.
		if (qProps instanceof rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) {
			// SignedProperties and SignedSignatureProperties must be present. Only the
			// SigningCertificate list may be absent or empty.
			CertIDListType certIDList = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) qProps)
					.getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
			if (certIDList != null && !certIDList.getCert().isEmpty())
				return certIDList.getCert().get(0).getIssuerSerial();
		}
		else if (qProps != null) {
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertIDListType certIDList = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType) qProps)
					.getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
			if (certIDList != null && !certIDList.getCert().isEmpty())
				return certIDList.getCert().get(0).getIssuerSerial();
		}
		return null;
	}

	private static byte[] getX509DataBytes(X509DataType x509Data, String localName) {
		// Elements are matched by name because X509SKI and X509Certificate both hold byte arrays
		// and cannot be told apart by value type. The first match is returned.
		if (x509Data != null)
			for (Object item : x509Data.getX509IssuerSerialOrX509SKIOrX509SubjectName())
				if (item instanceof JAXBElement && ((JAXBElement) item).getName().getLocalPart().equals(localName))
					return (byte[]) ((JAXBElement) item).getValue();
		return null;
	}

	private static Object getLast(List content, Class type) {
		Object last = null;
		// The loop never stops early, so a later match always replaces an earlier one, and an
		// empty list gives null.
		for (Object item : content) {
			Object value = (item instanceof JAXBElement) ? ((JAXBElement) item).getValue() : item;
			if (type.isInstance(value))
				last = value;
		}
		return last;
	}
}

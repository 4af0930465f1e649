/*
 * Reads parts of a XAdES 1.2.2 signature for the version-independent XAdESExtractor. Each getter
 * reaches the qualifying properties through UtilXMLDSig and walks down to the signed or unsigned
 * properties. When any level is missing, it returns null, or an empty list for the timestamp list
 * getters. Getters for a single timestamp take one of those lists and wrap its last element in a
 * JAXBElement through ObjectFactory, so the caller can serialize it with its element name. The
 * revocation value decoding, the XAdES-C serialization and the Id-based timestamp comparator all
 * build on these getters. Casts assume 1.2.2 model objects; objects from another version fail with
 * ClassCastException.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades122;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertificateValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.DataObjectFormatType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.EncapsulatedPKIDataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.IncludeType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.RevocationValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.TimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.UnsignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.JaxbObjectWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.XAdESExtractor;
import rallelio.libs.javax.xml.bind.JAXBElement;

/**
 * Extractor de elementos de firmas XAdES v1.2.2: los sellos de tiempo son TimeStampType y cada
 * propiedad sin firmar tiene su propia lista o campo.
 */
public class XAdESExtractor122 extends XAdESExtractor {

	/**
	 * Ordena los sellos por el numero final de su Id (los Ids de los sellos de archivo acaban en su
	 * orden: ...-ArchiveTimeStamp0, 1, ...); los que no lo tienen van primero y, a igual numero, se
	 * mantiene el orden de la firma.
	 */
	public static Comparator getTimeStampComparator(final XAdESExtractor extractor) {
		// Numeric order differs from string order: Ids ending in 2 and 10 sort as 2 before 10,
		// whereas comparing the Id strings would put 10 first.
		return new Comparator() {
			public int compare(Object ts1, Object ts2) {
				// Long.compare is used instead of subtraction, which could overflow for large
				// suffixes.
				return Long.compare(idOrder(extractor.getTimeStampTypeId(ts1)), idOrder(extractor.getTimeStampTypeId(ts2)));
			}
		};
	}

	/**
	 * Returns the number formed by the trailing digits of the Id, or -1 when there are none or the
	 * Id is null, so such stamps sort before every numbered one. For example,
	 * "Sig-ArchiveTimeStamp12" has length 22; start steps back from 22 over '2' and '1' to 20, and
	 * substring(20) gives 12.
	 */
	private static long idOrder(String id) {
		// A null Id starts at 0, so the loop never calls charAt on null.
		int start = id == null ? 0 : id.length();
		// At most 18 digits are taken; any 18-digit number fits in a long, so parseLong cannot
		// overflow. Longer digit runs keep only their last 18 digits.
		while (start > 0 && Character.isDigit(id.charAt(start - 1)) && id.length() - start < 18) {
			start--;
		}
		return id == null || start == id.length() ? -1L : Long.parseLong(id.substring(start));
	}

	public Comparator getTimeStampComparator() {
		return getTimeStampComparator(this);
	}

	/**
	 * The result is null when the qualifying properties, the unsigned properties or the unsigned
	 * signature properties are absent; every caller checks for this.
	 */
	private static UnsignedSignaturePropertiesType getUnsignedSignatureProperties(SignatureType signature) {
		QualifyingPropertiesType qp = (QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature);
		if (qp == null || qp.getUnsignedProperties() == null) {
			return null;
		}
		return qp.getUnsignedProperties().getUnsignedSignatureProperties();
	}

	/**
	 * A null list becomes a new empty list; a non-null list is returned itself, not a copy.
	 */
	private static List list(List timeStamps) {
		return timeStamps == null ? new ArrayList() : timeStamps;
	}

	/**
	 * The element is wrapped so it can be serialized under its CertificateValues name; the result
	 * is null when the signature has no such element.
	 */
	public JAXBElement getcertificateValues(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUnsignedSignatureProperties(signature);
		return usp == null || usp.getCertificateValues() == null ? null : new ObjectFactory().createCertificateValues(usp.getCertificateValues());
	}

	public JAXBElement getRevocationValues(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUnsignedSignatureProperties(signature);
		return usp == null || usp.getRevocationValues() == null ? null : new ObjectFactory().createRevocationValues(usp.getRevocationValues());
	}

	public List getRefsOnlyTimeStampList(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUnsignedSignatureProperties(signature);
		return list(usp == null ? null : usp.getRefsOnlyTimeStamp());
	}

	/**
	 * The last element is taken as the most recent stamp of that kind. An empty list gives null;
	 * pass the list from the matching List getter, which is never null.
	 */
	public JAXBElement getRefsOnlyTimeStamp(List refsOnlyTimeStampList) {
		return refsOnlyTimeStampList.isEmpty() ? null
			: new ObjectFactory().createRefsOnlyTimeStamp((TimeStampType) refsOnlyTimeStampList.get(refsOnlyTimeStampList.size() - 1));
	}

	public List getSigAndRefsTimeStampList(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUnsignedSignatureProperties(signature);
		return list(usp == null ? null : usp.getSigAndRefsTimeStamp());
	}

	public JAXBElement getSigAndRefsTimeStamp(List sigAndRefsTimeStampList) {
		return sigAndRefsTimeStampList.isEmpty() ? null
			: new ObjectFactory().createSigAndRefsTimeStamp((TimeStampType) sigAndRefsTimeStampList.get(sigAndRefsTimeStampList.size() - 1));
	}

	public List getSignatureTimeStampList(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUnsignedSignatureProperties(signature);
		return list(usp == null ? null : usp.getSignatureTimeStamp());
	}

	/**
	 * This wraps the last SignatureTimeStamp, whereas getEncapsulatedTimeStampBytes reads the
	 * first.
	 */
	public JAXBElement getSignatureTimeStamp(List signatureTimeStampList) {
		return signatureTimeStampList.isEmpty() ? null
			: new ObjectFactory().createSignatureTimeStamp((TimeStampType) signatureTimeStampList.get(signatureTimeStampList.size() - 1));
	}

	/**
	 * CompleteCertificateRefs seguido de CompleteRevocationRefs de la firma, serializados con sus
	 * prefijos (los datos que cubre un RefsOnlyTimeStamp).
	 */
	public String getDataFormXadesC(SignatureType signature, SignedDoc signedDoc, long version,
			String xpathValueForSignatureType) throws IOException {
		// Either reference element may be missing; when both are missing the result is an empty
		// string. The version is passed to the serializer as its data type.
		UnsignedSignaturePropertiesType usp = getUnsignedSignatureProperties(signature);
		StringBuffer data = new StringBuffer();
		if (usp != null && usp.getCompleteCertificateRefs() != null) {
			data.append(JaxbObjectWrapper.toString(new ObjectFactory().createCompleteCertificateRefs(usp.getCompleteCertificateRefs()),
					((SignatureTypeImpl) signature).getPrefixXMLDSig(), ((SignatureTypeImpl) signature).getPrefixXades(), signedDoc.getEncoding(), version));
		}
		if (usp != null && usp.getCompleteRevocationRefs() != null) {
			data.append(JaxbObjectWrapper.toString(new ObjectFactory().createCompleteRevocationRefs(usp.getCompleteRevocationRefs()),
					((SignatureTypeImpl) signature).getPrefixXMLDSig(), ((SignatureTypeImpl) signature).getPrefixXades(), signedDoc.getEncoding(), version));
		}
		return data.toString();
	}

	public List getArchiveTimeStampList(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUnsignedSignatureProperties(signature);
		return list(usp == null ? null : usp.getArchiveTimeStamp());
	}

	public JAXBElement getArchiveTimeStamp(List archiveTimeStampList) {
		return archiveTimeStampList.isEmpty() ? null
			: new ObjectFactory().createArchiveTimeStamp((TimeStampType) archiveTimeStampList.get(archiveTimeStampList.size() - 1));
	}

	/**
	 * Valor del EncapsulatedPKIData que ocupa la posicion index de la lista.
	 */
	public byte[] getEncapsulatedPKIDataTypeBytes(int index, List list) {
		// The index must lie within the list, and the list must hold EncapsulatedPKIDataType
		// items, such as those from getEncapsulatedX509CertificateList.
		return ((EncapsulatedPKIDataType) list.get(index)).getValue();
	}

	/**
	 * El sello del primer SignatureTimeStamp; null si no hay.
	 */
	public byte[] getEncapsulatedTimeStampBytes(SignatureType signature) {
		// This takes the first stamp, unlike getSignatureTimeStamp, which wraps the last.
		List timeStamps = getSignatureTimeStampList(signature);
		return timeStamps.isEmpty() ? null : getTimeStampTypeValue(timeStamps.get(0));
	}

	/**
	 * Las CRLs (X509CRL) y respuestas OCSP de RevocationValues, decodificadas.
	 */
	public ArrayList getAllRevocationValues(SignatureType signature) throws Exception {
		// The result holds all CRLs first, then all OCSP responses, each group in document order;
		// any decoding failure propagates as an Exception.
		ArrayList values = new ArrayList();
		UnsignedSignaturePropertiesType usp = getUnsignedSignatureProperties(signature);
		RevocationValuesType revocationValues = usp == null ? null : usp.getRevocationValues();
		if (revocationValues != null && revocationValues.getCRLValues() != null) {
			List crls = revocationValues.getCRLValues().getEncapsulatedCRLValue();
			for (int i = 0; i < crls.size(); i++) {
				// The CRL decoder receives the Base64 text of the bytes together with the
				// configured providers, while the OCSP decoder below takes the raw bytes.
				values.add(Util.decodificaCRL(BASE64Encoder.encode(((EncapsulatedPKIDataType) crls.get(i)).getValue()), UtilProperties.getProviders()));
			}
		}
		if (revocationValues != null && revocationValues.getOCSPValues() != null) {
			List ocsps = revocationValues.getOCSPValues().getEncapsulatedOCSPValue();
			for (int i = 0; i < ocsps.size(); i++) {
				values.add(rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util.decodeOCSP(((EncapsulatedPKIDataType) ocsps.get(i)).getValue()));
			}
		}
		return values;
	}

	/**
	 * Los EncapsulatedX509Certificate de CertificateValues (EncapsulatedPKIDataType).
	 */
	public List getEncapsulatedX509CertificateList(SignatureType signature) {
		List certs = new ArrayList();
		UnsignedSignaturePropertiesType usp = getUnsignedSignatureProperties(signature);
		CertificateValuesType certificateValues = usp == null ? null : usp.getCertificateValues();
		if (certificateValues != null) {
			List items = certificateValues.getEncapsulatedX509CertificateOrOtherCertificate();
			for (int i = 0; i < items.size(); i++) {
				// OtherCertificate entries are skipped, so only encapsulated X.509 certificates
				// remain.
				if (items.get(i) instanceof EncapsulatedPKIDataType) {
					certs.add(items.get(i));
				}
			}
		}
		return certs;
	}

	/**
	 * These ArrayList variants return new lists, so changing them does not change the list
	 * returned by the plain getter.
	 */
	public ArrayList getSigAndRefsTimeStampArrayList(SignatureType signature) {
		return new ArrayList(getSigAndRefsTimeStampList(signature));
	}

	public ArrayList getRefsOnlyTimeStampArrayList(SignatureType signature) {
		return new ArrayList(getRefsOnlyTimeStampList(signature));
	}

	public ArrayList getArchiveTimeStampArrayList(SignatureType signature) {
		return new ArrayList(getArchiveTimeStampList(signature));
	}

	public int getIncludeSize(Object timeStamp) {
		// This assumes the stamp's Include list is not null; a stamp with no Include gives 0.
		return ((TimeStampType) timeStamp).getInclude().size();
	}

	/**
	 * URI del primer Include del sello; null si no tiene.
	 */
	public String getUriInInclude(Object timeStamp) {
		List includes = ((TimeStampType) timeStamp).getInclude();
		// Only the first Include is considered; any later Includes are ignored here.
		return includes.isEmpty() ? null : ((IncludeType) includes.get(0)).getURI();
	}

	public List getTimeStampTypeInclude(Object timeStamp) {
		return ((TimeStampType) timeStamp).getInclude();
	}

	public String getTimeStampTypeId(Object timeStamp) {
		return ((TimeStampType) timeStamp).getId();
	}

	public byte[] getTimeStampTypeValue(Object timeStamp) {
		// A stamp without an EncapsulatedTimeStamp gives null instead of throwing.
		EncapsulatedPKIDataType token = ((TimeStampType) timeStamp).getEncapsulatedTimeStamp();
		return token == null ? null : token.getValue();
	}

	public String getIncludeTypeURI(List includeList, int index) {
		return ((IncludeType) includeList.get(index)).getURI();
	}

	public List getDataObjectFormat(SignatureType signature) {
		QualifyingPropertiesType qp = (QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature);
		// Unlike the timestamp list getters, this returns null rather than an empty list when the
		// properties are absent, so callers must check for null.
		if (qp == null || qp.getSignedProperties() == null || qp.getSignedProperties().getSignedDataObjectProperties() == null) {
			return null;
		}
		return qp.getSignedProperties().getSignedDataObjectProperties().getDataObjectFormat();
	}

	public String getDataObjectFormatDescription(Object dataObjectFormat) {
		return ((DataObjectFormatType) dataObjectFormat).getDescription();
	}

	public XMLGregorianCalendar getSigningTime(SignatureType signature) {
		QualifyingPropertiesType qp = (QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature);
		// Null covers both a missing property path and a SigningTime that was never set.
		if (qp == null || qp.getSignedProperties() == null || qp.getSignedProperties().getSignedSignatureProperties() == null) {
			return null;
		}
		return qp.getSignedProperties().getSignedSignatureProperties().getSigningTime();
	}

	public String getCompleteCertificateRefsId(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUnsignedSignatureProperties(signature);
		// Null covers both a missing CompleteCertificateRefs element and one that has no Id.
		return usp == null || usp.getCompleteCertificateRefs() == null ? null : usp.getCompleteCertificateRefs().getId();
	}

	public String getCompleteRevocationRefsTypeId(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUnsignedSignatureProperties(signature);
		// Null covers both a missing CompleteRevocationRefs element and one that has no Id.
		return usp == null || usp.getCompleteRevocationRefs() == null ? null : usp.getCompleteRevocationRefs().getId();
	}
}

/*
 * Reads the parts of a XAdES 1.3.2 signature that callers of the XAdESExtractor type ask for:
 * certificate and revocation values and references, the four kinds of time stamp, data object
 * formats and signing time. Most methods first reach the unsigned signature properties through
 * getUsp, which goes through UtilXMLDSig.getQualifyingProperties. They then let UtilXades132 pick
 * the items of one kind out of that mixed list. Missing containers give null for single values and
 * a fresh empty list for lists. The List-taking getters expect a list from the matching list
 * getter, and its entries are JAXBElement wrappers of XAdESTimeStampType, which the Object-taking
 * time stamp accessors unwrap.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades132;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXades132;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertificateValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteCertificateRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DataObjectFormatType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IncludeType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.RevocationValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.XAdESTimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.JaxbObjectWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.XAdESExtractor;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades122.XAdESExtractor122;
import rallelio.libs.javax.xml.bind.JAXBElement;

/**
 * Extractor de elementos de firmas XAdES v1.3.2: las propiedades sin firmar estan en una unica
 * lista mixta y los sellos de tiempo se manejan como JAXBElement de XAdESTimeStampType.
 */
public class XAdESExtractor132 extends XAdESExtractor {

	public Comparator getTimeStampComparator() {
		// Delegates to the static XAdESExtractor122.getTimeStampComparator with this instance, so
		// one ordering rule serves both versions.
		return XAdESExtractor122.getTimeStampComparator(this);
	}

	/**
	 * Las UnsignedSignatureProperties de la firma; null si no tiene.
	 */
	public UnsignedSignaturePropertiesType getUnsignedSignatureProperties(SignatureTypeImpl signature) {
		// The cast assumes the qualifying properties object is the 1.3.2 JAXB type; an object of
		// another version's classes throws ClassCastException here.
		QualifyingPropertiesType qp = (QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature);
		if (qp == null || qp.getUnsignedProperties() == null) {
			return null;
		}
		return qp.getUnsignedProperties().getUnsignedSignatureProperties();
	}

	private UnsignedSignaturePropertiesType getUsp(SignatureType signature) {
		// Narrows to SignatureTypeImpl, so any SignatureType that is not that implementation
		// throws ClassCastException in each caller that uses this helper.
		return getUnsignedSignatureProperties((SignatureTypeImpl) signature);
	}

	private static Object last(List list) {
		// Returns the final element, or null for an empty list; a null list throws
		// NullPointerException. The get...TimeStamp(List) methods use it, so from three archive
		// time stamps they return the third.
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public JAXBElement getcertificateValues(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUsp(signature);
		CertificateValuesType values = usp == null ? null : UtilXades132.getCertificateValues(usp);
		// Wraps the found CertificateValues in a new JAXBElement so the caller gets it with its
		// element name; null when there are no unsigned signature properties or no
		// CertificateValues.
		return values == null ? null : new ObjectFactory().createCertificateValues(values);
	}

	public JAXBElement getRevocationValues(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUsp(signature);
		RevocationValuesType values = usp == null ? null : UtilXades132.getRevocationValues(usp);
		return values == null ? null : new ObjectFactory().createRevocationValues(values);
	}

	public List getRefsOnlyTimeStampList(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUsp(signature);
		// A new empty ArrayList rather than null when there are no unsigned signature properties,
		// so the result can go straight to getRefsOnlyTimeStamp, which then yields null.
		return usp == null ? new ArrayList() : UtilXades132.getRefsOnlyTimeStampList(usp);
	}

	public JAXBElement getRefsOnlyTimeStamp(List refsOnlyTimeStampList) {
		return (JAXBElement) last(refsOnlyTimeStampList);
	}

	public List getSigAndRefsTimeStampList(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUsp(signature);
		return usp == null ? new ArrayList() : UtilXades132.getSigAndRefsTimeStampList(usp);
	}

	public JAXBElement getSigAndRefsTimeStamp(List sigAndRefsTimeStampList) {
		return (JAXBElement) last(sigAndRefsTimeStampList);
	}

	public List getSignatureTimeStampList(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUsp(signature);
		return usp == null ? new ArrayList() : UtilXades132.getSignatureTimeStampList(usp);
	}

	public JAXBElement getSignatureTimeStamp(List signatureTimeStampList) {
		// Takes the last signature time stamp, whereas getEncapsulatedTimeStampBytes reads the
		// first one from the same list.
		return (JAXBElement) last(signatureTimeStampList);
	}

	/**
	 * CompleteCertificateRefs seguido de CompleteRevocationRefs de la firma, serializados con sus
	 * prefijos (los datos que cubre un RefsOnlyTimeStamp).
	 */
	public String getDataFormXadesC(SignatureType signature, SignedDoc signedDoc, long version,
			String xpathValueForSignatureType) throws IOException {
		// Certificate refs are appended before revocation refs; swapping them changes the produced
		// text and so any digest computed over it. A missing part is skipped, so with neither
		// present the result has no content.
		UnsignedSignaturePropertiesType usp = getUsp(signature);
		StringBuffer data = new StringBuffer();
		CompleteCertificateRefsType certRefs = usp == null ? null : UtilXades132.getCompleteCertificateRefs(usp);
		CompleteRevocationRefsType revRefs = usp == null ? null : UtilXades132.getCompleteRevocationRefs(usp);
		if (certRefs != null) {
			// Each part is serialized with the signature's own XMLDSig and XAdES prefixes and the
			// document's encoding, so signedDoc must be non-null whenever either part exists.
			data.append(JaxbObjectWrapper.toString(new ObjectFactory().createCompleteCertificateRefs(certRefs),
					((SignatureTypeImpl) signature).getPrefixXMLDSig(), ((SignatureTypeImpl) signature).getPrefixXades(), signedDoc.getEncoding(), version));
		}
		if (revRefs != null) {
			data.append(JaxbObjectWrapper.toString(new ObjectFactory().createCompleteRevocationRefs(revRefs),
					((SignatureTypeImpl) signature).getPrefixXMLDSig(), ((SignatureTypeImpl) signature).getPrefixXades(), signedDoc.getEncoding(), version));
		}
		return data.toString();
	}

	public List getArchiveTimeStampList(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUsp(signature);
		return usp == null ? new ArrayList() : UtilXades132.getArchiveTimeStampList(usp);
	}

	public JAXBElement getArchiveTimeStamp(List archiveTimeStampList) {
		return (JAXBElement) last(archiveTimeStampList);
	}

	/**
	 * Valor del EncapsulatedPKIData que ocupa la posicion index de la lista.
	 */
	public byte[] getEncapsulatedPKIDataTypeBytes(int index, List list) {
		// Throws IndexOutOfBoundsException for an index outside the list, and ClassCastException
		// if that entry is not an EncapsulatedPKIDataType.
		return ((EncapsulatedPKIDataType) list.get(index)).getValue();
	}

	/**
	 * El sello del primer SignatureTimeStamp; null si no hay.
	 */
	public byte[] getEncapsulatedTimeStampBytes(SignatureType signature) {
		List timeStamps = getSignatureTimeStampList(signature);
		// Index 0 is used here, unlike getSignatureTimeStamp, which takes the last entry. With two
		// signature time stamps this returns the token bytes of the first one listed, or null if
		// that stamp has no encapsulated token.
		return timeStamps.isEmpty() ? null : getTimeStampTypeValue(timeStamps.get(0));
	}

	/**
	 * Las CRLs (X509CRL) y respuestas OCSP de RevocationValues, decodificadas.
	 */
	public ArrayList getAllRevocationValues(SignatureType signature) throws Exception {
		// The result holds all decoded CRLs first, then all OCSP responses, each group in document
		// order; with two CRLs and one OCSP value, the response is at index 2.
		ArrayList values = new ArrayList();
		UnsignedSignaturePropertiesType usp = getUsp(signature);
		RevocationValuesType revocationValues = usp == null ? null : UtilXades132.getRevocationValues(usp);
		if (revocationValues != null && revocationValues.getCRLValues() != null) {
			List crls = revocationValues.getCRLValues().getEncapsulatedCRLValue();
			for (int i = 0; i < crls.size(); i++) {
				// CRL bytes go through BASE64Encoder.encode before Util.decodificaCRL, using the
				// providers from UtilProperties, while OCSP bytes below go to decodeOCSP raw. Any
				// decoding exception ends the whole call, and no partial list is returned.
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
		UnsignedSignaturePropertiesType usp = getUsp(signature);
		CertificateValuesType certificateValues = usp == null ? null : UtilXades132.getCertificateValues(usp);
		if (certificateValues != null) {
			// The list mixes encapsulated certificates with other certificate kinds. Only
			// EncapsulatedPKIDataType entries are kept, in their original order, so the result can
			// be shorter than the source.
			List items = certificateValues.getEncapsulatedX509CertificateOrOtherCertificate();
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i) instanceof EncapsulatedPKIDataType) {
					certs.add(items.get(i));
				}
			}
		}
		return certs;
	}

	public ArrayList getSigAndRefsTimeStampArrayList(SignatureType signature) {
		// A new ArrayList: adding or removing entries in it leaves the source list unchanged,
		// though both hold the same element objects.
		return new ArrayList(getSigAndRefsTimeStampList(signature));
	}

	public ArrayList getRefsOnlyTimeStampArrayList(SignatureType signature) {
		return new ArrayList(getRefsOnlyTimeStampList(signature));
	}

	public ArrayList getArchiveTimeStampArrayList(SignatureType signature) {
		return new ArrayList(getArchiveTimeStampList(signature));
	}

	private static XAdESTimeStampType timeStamp(Object timeStamp) {
		// Expects the JAXBElement entries from the list getters; a bare XAdESTimeStampType or any
		// other object throws ClassCastException.
		return (XAdESTimeStampType) ((JAXBElement) timeStamp).getValue();
	}

	public int getIncludeSize(Object timeStamp) {
		return timeStamp(timeStamp).getInclude().size();
	}

	/**
	 * URI del primer Include del sello; null si no tiene.
	 */
	public String getUriInInclude(Object timeStamp) {
		List includes = timeStamp(timeStamp).getInclude();
		// Only the first Include is consulted; with several, the rest can be read through
		// getTimeStampTypeInclude.
		return includes.isEmpty() ? null : ((IncludeType) includes.get(0)).getURI();
	}

	public List getTimeStampTypeInclude(Object timeStamp) {
		return timeStamp(timeStamp).getInclude();
	}

	public String getTimeStampTypeId(Object timeStamp) {
		return timeStamp(timeStamp).getId();
	}

	public byte[] getTimeStampTypeValue(Object timeStamp) {
		// Null when UtilXades132 finds no encapsulated token in the stamp.
		EncapsulatedPKIDataType token = UtilXades132.getEncapsulatedTimeStamp(timeStamp(timeStamp));
		return token == null ? null : token.getValue();
	}

	public String getIncludeTypeURI(List includeList, int index) {
		// Throws IndexOutOfBoundsException when index is outside includeList.
		return ((IncludeType) includeList.get(index)).getURI();
	}

	public List getDataObjectFormat(SignatureType signature) {
		QualifyingPropertiesType qp = (QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature);
		// Null rather than an empty list when any container on the path down to
		// SignedDataObjectProperties is missing.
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
		// Null when the qualifying, signed or signed signature properties are absent.
		if (qp == null || qp.getSignedProperties() == null || qp.getSignedProperties().getSignedSignatureProperties() == null) {
			return null;
		}
		return qp.getSignedProperties().getSignedSignatureProperties().getSigningTime();
	}

	public String getCompleteCertificateRefsId(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUsp(signature);
		// Null when there are no unsigned signature properties or no CompleteCertificateRefs; the
		// revocation variant below follows the same rule.
		CompleteCertificateRefsType refs = usp == null ? null : UtilXades132.getCompleteCertificateRefs(usp);
		return refs == null ? null : refs.getId();
	}

	public String getCompleteRevocationRefsTypeId(SignatureType signature) {
		UnsignedSignaturePropertiesType usp = getUsp(signature);
		CompleteRevocationRefsType refs = usp == null ? null : UtilXades132.getCompleteRevocationRefs(usp);
		return refs == null ? null : refs.getId();
	}
}

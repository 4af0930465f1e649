/*
 * Static helpers over XAdES 1.3.2 JAXB objects that validate a qualifying-properties tree and pull
 * typed entries out of the mixed unsigned-signature-properties list. Validation descends from
 * QualifyingPropertiesType through signed and unsigned properties down to each CertIDType and
 * encapsulated certificate. Each check returns a DigiDocException or null instead of throwing, and
 * the parents gather these into an ArrayList so one pass reports every problem found. Lookup
 * helpers copy the live JAXB list into a new ArrayList before scanning it. They match entries
 * either by the JAXBElement's value type or by the element's local name. No state is kept between
 * calls.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util;

import java.util.ArrayList;
import java.util.List;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CounterSignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertificateValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteCertificateRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.RevocationValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.XAdESTimeStampType;
import rallelio.libs.javax.xml.bind.JAXBElement;

public class UtilXades132 {

	/**
	 * Returns the last CertIDType in list order, or null when the list is empty; for [c1, c2, c3]
	 * the result is c3.
	 */
	public static CertIDType getLastCert(CertIDListType certIDList) {
		ArrayList arrayCerts = new ArrayList(certIDList.getCert());
		CertIDType certID = null;
		if ((arrayCerts != null) && (arrayCerts.size() > 0))
			certID = (CertIDType) arrayCerts.get(arrayCerts.size() - 1);
		return certID;
	}

	/**
	 * Runs the algorithm, digest-value and serial checks in that fixed order, each adding at most
	 * one exception, so the result holds zero to three entries in the same order.
	 */
	public static ArrayList validate(CertIDType cert) {
		ArrayList errs = new ArrayList();
		DigiDocException ex = validateCertDigestAlgorithm(cert);
		if (ex != null) {
			errs.add(ex);
		}
		ex = validateCertDigestValue(cert);
		if (ex != null) {
			errs.add(ex);
		}
		ex = validateCertSerial(cert);
		if (ex != null) {
			errs.add(ex);
		}
		return errs;
	}

	private static DigiDocException validateCertDigestAlgorithm(CertIDType cert) {
		DigiDocException ex = null;

		// Assumes the cert digest and its digest method are both present. The algorithm must equal
		// one of four URIs by exact, case-sensitive string comparison, so any other URI, such as a
		// SHA-384 one, yields code 41.
		String str = cert.getCertDigest().getDigestMethod().getAlgorithm();
		if ((str == null)
				|| ((!(str
						.equals("http://www.w3.org/2000/09/xmldsig#sha1")))
						&& (!(str.equals("http://www.w3.org/2001/04/xmlenc#sha256"))) && (!(str
								.equals("http://www.w3.org/2001/04/xmlenc#sha512"))) && (!(str
								.equals("http://www.w3.org/2001/04/xmldsig-more#md5"))))) {
			ex = new DigiDocException(
					41,
					"Currently supports only SHA1, SHA2 and MD5 digest algorithm",
					null);
		}
		return ex;
	}

	private static DigiDocException validateCertDigestValue(CertIDType certID) {
		DigiDocException ex = null;
		// Only a null digest value fails; its content is not inspected.
		if (certID.getCertDigest().getDigestValue() == null) {
			ex = new DigiDocException(21, "Null digest", null);
		}
		return ex;
	}

	private static DigiDocException validateCertSerial(CertIDType certID) {
		DigiDocException ex = null;
		// Only a null serial number fails; the issuer-serial element itself must be present to
		// reach this check.
		if (certID.getIssuerSerial().getX509SerialNumber() == null) {
			ex = new DigiDocException(42, "Certificates serial number cannot be empty!",
					null);
		}
		return ex;
	}

	public static EncapsulatedPKIDataType getEncapsulatedX509Certificate(
			CertificateValuesType certVals) {
		// Scans the certificate-or-other list without breaking, so the last
		// EncapsulatedPKIDataType wins; for [other, e1, e2] the result is e2, and null when none
		// matches.
		ArrayList array = new ArrayList(certVals
				.getEncapsulatedX509CertificateOrOtherCertificate());
		EncapsulatedPKIDataType encapsulatedPKIData = null;
		for (int i = 0; i < array.size(); ++i)
			if (array.get(i) instanceof EncapsulatedPKIDataType) {
				encapsulatedPKIData = (EncapsulatedPKIDataType) array.get(i);
			}
		return encapsulatedPKIData;
	}

	public static ArrayList validate(CertificateValuesType certValues) {
		ArrayList errs = new ArrayList();
		// The responder-certificate check is the only check applied to certificate values.
		errs.addAll(validateRespondersCertificate(certValues));
		return errs;
	}

	private static ArrayList validateRespondersCertificate(
			CertificateValuesType certValues) {
		DigiDocException ex = null;
		ArrayList errs = new ArrayList();
		// Every entry is cast to EncapsulatedPKIDataType, so the list is expected to hold only
		// that type. One exception with code 53 is added per entry whose value is null, so two
		// empty certificates give two errors.
		ArrayList certs = new ArrayList(certValues
				.getEncapsulatedX509CertificateOrOtherCertificate());
		for (int i = 0; i < certs.size(); ++i) {
			byte[] cert = ((EncapsulatedPKIDataType) certs.get(i)).getValue();
			if (cert == null) {
				ex = new DigiDocException(53, "Notarys certificate is required", null);
				errs.add(ex);
			}
		}
		return errs;
	}

	public static ArrayList validate(QualifyingPropertiesType qProps) {
		ArrayList errs = new ArrayList();
		// Checks run in this order: Id, Target, the signed properties, then the unsigned
		// properties.
		DigiDocException ex = validateId(qProps);
		if (ex != null) {
			errs.add(ex);
		}
		ex = validateTarget(qProps);
		if (ex != null) {
			errs.add(ex);
		}
		// The overload is picked by the getter's static type. Nothing here checks for null, so
		// both signed and unsigned properties must be present to avoid a NullPointerException
		// further down.
		errs.addAll(validate(qProps.getSignedProperties()));

		errs.addAll(validate(qProps.getUnsignedProperties()));
		if (ex != null) {
			errs.add(ex);
		}

		return errs;
	}

	private static DigiDocException validateId(QualifyingPropertiesType qProps) {
		DigiDocException ex = null;
		// Only the presence of the Id is tested; the form named in the message is not checked.
		if (qProps.getId() == null) {
			ex = new DigiDocException(43,
					"Id must be in form: <signature-id>-QualifyingProperties", null);
		}
		return ex;
	}

	private static DigiDocException validateTarget(QualifyingPropertiesType qProps) {
		DigiDocException ex = null;
		// As with the Id, only presence is tested, not the form named in the message.
		if (qProps.getTarget() == null) {
			ex = new DigiDocException(44,
					"Target must be in form: #<signature-id>", null);
		}
		return ex;
	}

	public static ArrayList validate(SignedPropertiesType sProps) {
		ArrayList errs = new ArrayList();
		// The nested result replaces the freshly created empty list.
		errs = validate(sProps.getSignedSignatureProperties());
		return errs;
	}

	public static ArrayList validate(SignedSignaturePropertiesType sProps) {
		ArrayList errs = new ArrayList();

		// The signing time is checked before the signing certificate, so its error, if any, comes
		// first.
		DigiDocException ex = validateSigningTime(sProps);
		if (ex != null) {
			errs.add(ex);
		}

		errs.addAll(validateSigningCertificate(sProps));
		return errs;
	}

	private static ArrayList validateSigningCertificate(
			SignedSignaturePropertiesType props) {
		ArrayList errs = new ArrayList();
		DigiDocException ex = null;
		// A missing SigningCertificate, a null cert list or an empty cert list all lead to the
		// single code-39 error. Otherwise each CertIDType is validated, and the errors are
		// appended in certificate order.
		if ((props.getSigningCertificate() != null)
				&& (props.getSigningCertificate().getCert() != null)
				&& (props.getSigningCertificate().getCert().size() != 0)) {
			ArrayList certs = new ArrayList(props
					.getSigningCertificate().getCert());
			for (int i = 0; i < certs.size(); ++i)
				errs.addAll(validate((CertIDType) certs.get(i)));
		} else {
			ex = new DigiDocException(39, "Signers certificate is required", null);
			errs.add(ex);
		}
		return errs;
	}

	private static DigiDocException validateSigningTime(
			SignedSignaturePropertiesType sProps) {
		DigiDocException ex = null;
		// Fails when the signing time is absent or its converted Date is null.
		if ((sProps.getSigningTime() == null)
				|| (sProps.getSigningTime().toGregorianCalendar().getTime() == null)) {
			ex = new DigiDocException(40, "Singing time cannot be empty!", null);
		}
		return ex;
	}

	public static ArrayList validate(UnsignedPropertiesType unsProps) {
		ArrayList errs = new ArrayList();

		// The nested result replaces the empty list; only certificate values are validated on this
		// path.
		errs = validate(unsProps.getUnsignedSignatureProperties());

		return errs;
	}

	/**
	 * Collects the archive timestamps in document order.
	 */
	public static List getArchiveTimeStampList(UnsignedSignaturePropertiesType prop) {
		ArrayList array = new ArrayList(
				prop.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());
		List arrayROTS = new ArrayList();

		for (int i = 0; i < array.size(); ++i) {
			// Entries match by element local name only, so the namespace is ignored. The name is
			// read from an element that ObjectFactory builds with a null value, using a new
			// factory for each entry.
			if ((array.get(i) instanceof JAXBElement)
					&& (((JAXBElement) array.get(i)).getName()
							.getLocalPart()
							.equals(new ObjectFactory()
									.createArchiveTimeStamp(null).getName()
									.getLocalPart()))) {
				// The JAXBElement wrapper itself is added, not its unwrapped value, so callers
				// must call getValue.
				arrayROTS.add(array.get(i));
			}
		}

		return arrayROTS;
	}

	public static CertificateValuesType getCertificateValues(
			UnsignedSignaturePropertiesType props) {
		ArrayList array = new ArrayList(
				props
						.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());

		// Matches by the wrapped value's type rather than the element name, and returns the first
		// such entry.
		if ((array != null) && (array.size() > 0)) {
			for (int i = 0; i < array.size(); ++i) {
				if ((array.get(i) instanceof JAXBElement)
						&& (((JAXBElement) array.get(i)).getValue() instanceof CertificateValuesType)) {
					return ((CertificateValuesType) ((JAXBElement) array
							.get(i)).getValue());
				}
			}
		}
		return null;
	}

	public static CompleteCertificateRefsType getCompleteCertificateRefs(
			UnsignedSignaturePropertiesType prop) {
		ArrayList array = null;

		array = new ArrayList(
				prop
						.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());

		// Returns the first JAXBElement whose value is a CompleteCertificateRefsType, or null.
		if (!(array.isEmpty())) {
			for (int i = 0; i < array.size(); ++i)
				if ((array.get(i) instanceof JAXBElement)
						&& (((JAXBElement) array.get(i))
								.getValue() instanceof CompleteCertificateRefsType)) {
					return ((CompleteCertificateRefsType) ((JAXBElement) array
							.get(i)).getValue());
				}
		}
		return null;
	}

	public static CompleteRevocationRefsType getCompleteRevocationRefs(
			UnsignedSignaturePropertiesType prop) {
		ArrayList array = null;

		array = new ArrayList(
				prop
						.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());

		// Returns the first JAXBElement whose value is a CompleteRevocationRefsType, or null.
		if (!(array.isEmpty())) {
			for (int i = 0; i < array.size(); ++i)
				if ((array.get(i) instanceof JAXBElement)
						&& (((JAXBElement) array.get(i))
								.getValue() instanceof CompleteRevocationRefsType)) {
					return ((CompleteRevocationRefsType) ((JAXBElement) array
							.get(i)).getValue());
				}
		}
		return null;
	}

	public static CounterSignatureType getCounterSignature(
			UnsignedSignaturePropertiesType prop) {
		ArrayList array = new ArrayList(
				prop
						.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());
		// Counter signatures are matched as bare objects of the xades122 type, not inside a
		// JAXBElement, and the first one is returned.
		if ((array != null) && (array.size() > 0)) {
			for (int i = 0; i < array.size(); ++i) {
				if (array.get(i) instanceof CounterSignatureType) {
					return ((CounterSignatureType) array.get(i));
				}
			}
		}
		return null;
	}

	public static List getCounterSignatureList(UnsignedSignaturePropertiesType prop) {
		ArrayList array = new ArrayList(
				prop
						.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());
		// Same bare-object match as getCounterSignature, but every match is kept, in document
		// order.
		List counterSignatureList = new ArrayList();
		if ((array != null) && (array.size() > 0)) {
			for (int i = 0; i < array.size(); ++i) {
				if (array.get(i) instanceof CounterSignatureType) {
					counterSignatureList
							.add((CounterSignatureType) array.get(i));
				}
			}
		}
		return counterSignatureList;
	}

	public static XAdESTimeStampType getLastArchiveTimeStamp(
			UnsignedSignaturePropertiesType prop) {
		ArrayList arraySigTS = new ArrayList(
				prop
						.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());
		XAdESTimeStampType ts = null;
		// There is no break, so the last archive-timestamp element is kept; for three of them the
		// third one is returned, and null when there are none.
		if (arraySigTS.size() > 0) {
			for (int i = 0; i < arraySigTS.size(); ++i) {
				if ((arraySigTS.get(i) instanceof JAXBElement)) {
					if (((JAXBElement) arraySigTS.get(i))
							.getName()
							.getLocalPart()
							.equals(new ObjectFactory()
									.createArchiveTimeStamp(null).getName().getLocalPart())) {
						ts = ((XAdESTimeStampType) ((JAXBElement) arraySigTS
								.get(i)).getValue());
					}
				}
			}
		}
		return ts;
	}

	public static XAdESTimeStampType getLastRefsOnlyTimeStamp(
			UnsignedSignaturePropertiesType prop) {
		ArrayList arraySigTS = new ArrayList(
				prop
						.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());
		XAdESTimeStampType ts = null;
		// Keeps the last element whose local name is the refs-only timestamp name, unwrapped to
		// XAdESTimeStampType.
		if (!(arraySigTS.isEmpty())) {
			for (int i = 0; i < arraySigTS.size(); ++i)
				if ((arraySigTS.get(i) instanceof JAXBElement)) {
					if (((JAXBElement) arraySigTS.get(i)).getName()
							.getLocalPart()
							.equals(new ObjectFactory()
									.createRefsOnlyTimeStamp(null).getName()
									.getLocalPart()))
						ts = ((XAdESTimeStampType) ((JAXBElement) arraySigTS
								.get(i)).getValue());
				}
		}
		return ts;
	}

	public static XAdESTimeStampType getLastSigAndRefsTimeStamp(
			UnsignedSignaturePropertiesType prop) {
		ArrayList arraySigTS = new ArrayList(
				prop
						.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());
		XAdESTimeStampType ts = null;
		// Keeps the last element whose local name is the sig-and-refs timestamp name, unwrapped to
		// XAdESTimeStampType.
		if (arraySigTS.size() > 0) {
			for (int i = 0; i < arraySigTS.size(); ++i)
				if ((arraySigTS.get(i) instanceof JAXBElement)) {
					if (((JAXBElement) arraySigTS.get(i)).getName()
							.getLocalPart()
							.equals(new ObjectFactory()
									.createSigAndRefsTimeStamp(null).getName()
									.getLocalPart()))
						ts = ((XAdESTimeStampType) ((JAXBElement) arraySigTS
								.get(i)).getValue());
				}
		}
		return ts;
	}

	public static XAdESTimeStampType getLastSignatureTimeStamp(
			UnsignedSignaturePropertiesType prop) {
		// The list already holds only signature-timestamp JAXBElements, so the name test below
		// keeps every entry. The result is the value of the last one, or null when the list is
		// empty.
		List arraySTS = getSignatureTimeStampList(prop);
		XAdESTimeStampType xAdESTimeStamp = null;
		if ((arraySTS != null) && (arraySTS.size() > 0)) {
			for (int i = 0; i < arraySTS.size(); ++i) {
				if ((arraySTS.get(i) instanceof JAXBElement)
						&& (((JAXBElement) arraySTS.get(i)).getName()
								.getLocalPart()
								.equals(new ObjectFactory()
										.createSignatureTimeStamp(null).getName()
										.getLocalPart())))
					xAdESTimeStamp = ((XAdESTimeStampType) ((JAXBElement) arraySTS
							.get(i)).getValue());
			}
		}
		return xAdESTimeStamp;
	}

	public static List getRefsOnlyTimeStampList(UnsignedSignaturePropertiesType prop) {
		ArrayList array = new ArrayList(
				prop
						.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());
		List arrayROTS = new ArrayList();

		// Collects the refs-only timestamp wrappers by local name in document order; values stay
		// wrapped in JAXBElement.
		for (int i = 0; i < array.size(); ++i) {
			if ((array.get(i) instanceof JAXBElement)
					&& (((JAXBElement) array.get(i)).getName()
							.getLocalPart()
							.equals(new ObjectFactory()
									.createRefsOnlyTimeStamp(null).getName()
									.getLocalPart()))) {
				arrayROTS.add(array.get(i));
			}
		}

		return arrayROTS;
	}

	public static RevocationValuesType getRevocationValues(
			UnsignedSignaturePropertiesType props) {
		ArrayList array = new ArrayList(
				props
						.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());

		// Returns the first JAXBElement whose value is a RevocationValuesType, or null.
		if ((array != null) && (array.size() > 0)) {
			for (int i = 0; i < array.size(); ++i) {
				if ((array.get(i) instanceof JAXBElement)
						&& (((JAXBElement) array.get(i)).getValue() instanceof RevocationValuesType)) {
					return ((RevocationValuesType) ((JAXBElement) array
							.get(i)).getValue());
				}
			}
		}
		return null;
	}

	public static List getSigAndRefsTimeStampList(
			UnsignedSignaturePropertiesType prop) {
		ArrayList array = new ArrayList(
				prop
						.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());
		List arrayROTS = new ArrayList();

		// Collects the sig-and-refs timestamp wrappers by local name in document order; values
		// stay wrapped in JAXBElement.
		for (int i = 0; i < array.size(); ++i) {
			if ((array.get(i) instanceof JAXBElement)
					&& (((JAXBElement) array.get(i)).getName()
							.getLocalPart()
							.equals(new ObjectFactory()
									.createSigAndRefsTimeStamp(null).getName()
									.getLocalPart()))) {
				arrayROTS.add(array.get(i));
			}
		}

		return arrayROTS;
	}

	/**
	 * Only JAXBElement entries holding an XAdESTimeStampType are checked, and their Id is compared
	 * with equals. Other entries, such as a bare counter signature or certificate refs, are
	 * skipped, and timestamps without an Id never match. The first match wins, and null is
	 * returned when no timestamp has that id.
	 */
	public static XAdESTimeStampType getSignatureTimeStamp(
			UnsignedSignaturePropertiesType props, String id) {
		ArrayList arraySigTS = new ArrayList(
				props
						.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());
		XAdESTimeStampType ts = null;
		for (int i = 0; i < arraySigTS.size(); ++i) {
			if (!(arraySigTS.get(i) instanceof JAXBElement)
					|| !(((JAXBElement) arraySigTS.get(i)).getValue() instanceof XAdESTimeStampType)) {
				continue;
			}
			XAdESTimeStampType timeStamp = ((XAdESTimeStampType) ((JAXBElement) arraySigTS
					.get(i)).getValue());
			if ((timeStamp.getId() != null) && timeStamp.getId().equals(id)) {
				ts = timeStamp;
				break;
			}
		}

		return ts;
	}

	public static List getSignatureTimeStampList(
			UnsignedSignaturePropertiesType prop) {
		ArrayList arraySigTS = new ArrayList(
				prop
						.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs());
		List arraySTS = new ArrayList();

		// Returns the JAXBElement wrappers, not their values; getLastSignatureTimeStamp unwraps
		// the last one.
		for (int i = 0; i < arraySigTS.size(); ++i) {
			if ((arraySigTS.get(i) instanceof JAXBElement)
					&& (((JAXBElement) arraySigTS.get(i)).getName()
							.getLocalPart()
							.equals(new ObjectFactory()
									.createSignatureTimeStamp(null).getName()
									.getLocalPart()))) {
				arraySTS.add(arraySigTS.get(i));
			}
		}

		return arraySTS;
	}

	public static ArrayList validate(UnsignedSignaturePropertiesType usProps) {
		ArrayList errs = new ArrayList();
		// When no certificate values exist, no errors are reported. Otherwise the list is scanned
		// a second time to fetch the same first match for validation.
		if (getCertificateValues(usProps) != null)
			errs.addAll(validate(getCertificateValues(usProps)));

		return errs;
	}

	public static EncapsulatedPKIDataType getEncapsulatedTimeStamp(
			XAdESTimeStampType timeStamp) {
		ArrayList array = new ArrayList(timeStamp
				.getEncapsulatedTimeStampOrXMLTimeStamp());
		EncapsulatedPKIDataType ePKI = null;
		// Unlike getEncapsulatedX509Certificate, this loop breaks, so the first
		// EncapsulatedPKIDataType is returned; for [e1, e2] the result is e1, and null when none
		// matches.
		for (int i = 0; i < array.size(); ++i)
			if (array.get(i) instanceof EncapsulatedPKIDataType) {
				ePKI = (EncapsulatedPKIDataType) array.get(i);
				break;
			}
		return ePKI;
	}
}

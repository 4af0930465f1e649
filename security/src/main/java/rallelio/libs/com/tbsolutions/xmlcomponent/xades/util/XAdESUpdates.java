/*
 * Routes XAdES signature upgrades by data type: the value 10 uses the 1.3.2 helpers, and any other
 * value uses the 1.2.2 helpers. composeXADESOutputFormat upgrades the signature in place to the
 * subtype asked for in the verification parameters. It then calls
 * getAddedDataFromInputSubTypeToOutputSubType, which gathers the unsigned signature properties
 * through getUnsignedSignatureProperties. Only those whose Id is absent from the SignedDoc's
 * original document are serialized, so that document must still hold the signature as it was
 * before the upgrade. Failures are reported in two ways: the composer records them in its
 * ResultInfo and returns null, while the getter throws IllegalStateException.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util;

import java.util.ArrayList;
import java.util.List;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.JaxbObjectWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades122.XAdESUpdates122;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades132.XAdESUpdates132;
import rallelio.libs.javax.xml.bind.JAXBElement;

/**
 * Actualizaciones de firmas XAdES segun la version: el tipo de datos 10 usa XAdESUpdates132 y
 * cualquier otro XAdESUpdates122.
 */
public class XAdESUpdates {

	private static Log log = UtilLogs.getLog(XAdESUpdates.class);

	/**
	 * Anade un ArchiveTimeStamp (XAdES-A) a la firma.
	 */
	public static ResultGenerateTimeStampInfo addXAdESA(SignatureType signature, boolean includeDataFiles,
			ResultAddXAdES result, int signatureIndex, SignedDoc sdoc, long dataType) {
		// Only the exact value 10 selects 1.3.2; for example, 5 or 0 falls through to the 1.2.2
		// path.
		if (10L == dataType) {
			return XAdESUpdates132.addXAdESA(signature, includeDataFiles, result, signatureIndex, sdoc);
		}
		return XAdESUpdates122.addXAdESA(signature, includeDataFiles, result, signatureIndex, sdoc);
	}

	/**
	 * Propiedades sin firmar que la firma tiene en el modelo y aun no estan en el documento original
	 * del SignedDoc (se reconocen por su Id), serializadas una tras otra en el orden de la firma: lo
	 * anadido al subir del subtipo inputSubType al outputSubType. Las contrafirmas no se incluyen.
	 */
	public static String getAddedDataFromInputSubTypeToOutputSubType(SignatureType signature, int inputSubType,
			int outputSubType, SignedDoc sdoc, long dataType) {
		log.writeTrace(30, "Datos anadidos del subtipo " + inputSubType + " al " + outputSubType);
		// Serialized elements are joined with no separator, so the result is an empty string when
		// nothing is new.
		StringBuffer added = new StringBuffer();
		// Countersignatures are already filtered out of this list, so they never reach the Id
		// check below.
		List properties = getUnsignedSignatureProperties(signature, dataType);
		try {
			for (int i = 0; i < properties.size(); i++) {
				JAXBElement element = (JAXBElement) properties.get(i);
				Object value = element.getValue();
				// The Id is read reflectively so the same loop serves the value classes of both
				// XAdES versions; a value with no public getId throws here, and the catch below
				// turns that into IllegalStateException.
				String id = (String) value.getClass().getMethod("getId").invoke(value);
				// An Id that is already present in the original document marks a property that
				// existed before the upgrade. For example, an old SignatureTimeStamp plus a new
				// ArchiveTimeStamp yields only the ArchiveTimeStamp's XML. A property without an
				// Id is never reported.
				if (id != null && XMLUtil.getNodeById(sdoc.getOriginalDocument(), id) == null) {
					// The signature's own namespace prefixes are passed so the added fragment
					// matches the prefixes already used in the document.
					added.append(JaxbObjectWrapper.toString(element, ((SignatureTypeImpl) signature).getPrefixXMLDSig(),
							((SignatureTypeImpl) signature).getPrefixXades(), sdoc.getEncoding(), dataType));
				}
			}
		} catch (Exception e) {
			log.writeTrace(10, "Error serializando las propiedades anadidas: " + TBSException.getStackTrace(e));
			// The caller receives only the message of the cause; the full stack trace goes only to
			// the log.
			throw new IllegalStateException("Error serializando las propiedades anadidas: " + e.getMessage());
		}
		return added.toString();
	}

	/**
	 * Sube la firma al subtipo pedido en los parametros de verificacion y devuelve lo anadido (ver
	 * getAddedDataFromInputSubTypeToOutputSubType). Un fallo se deja en result y devuelve null.
	 */
	public static String composeXADESOutputFormat(SignatureType signature, int subtypeBefore,
			ParamsVerifyXAdESInfo params, ResultVerifyCertInfo resX509Info, ResultAddXAdES addXAdES,
			int signatureIndex, ResultInfo result, SignedDoc sdoc, Long dataType) {
		// This unboxing runs before the try, so a null subtype raises NullPointerException to the
		// caller instead of being recorded in result.
		int subtypeToUpdate = params.getSubtypeToUpdate().intValue();
		try {
			// A null dataType fails inside the try and is therefore reported through result.
			if (10L == dataType.longValue()) {
				XAdESUpdates132.addXAdESOfSubType(signature, subtypeToUpdate, resX509Info, null, addXAdES, signatureIndex, sdoc);
			} else {
				XAdESUpdates122.addXAdESOfSubType(signature, subtypeToUpdate, resX509Info, null, addXAdES, signatureIndex, sdoc);
			}
			// The upgrade above has already changed the signature model, so this reads the
			// properties it appended.
			return getAddedDataFromInputSubTypeToOutputSubType(signature, subtypeBefore, subtypeToUpdate, sdoc,
					dataType.longValue());
		} catch (Throwable e) {
			log.writeTrace(10, "Error subiendo la firma al subtipo " + subtypeToUpdate + ": " + TBSException.getStackTrace(e));
			result.setError(true);
			result.setSubCode("XMLCOMPONENT_CXOF_ERR");
			result.setMessage("No se ha podido subir la firma al subtipo pedido: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Las propiedades sin firmar de la firma como elementos JAXB en orden, sin las contrafirmas.
	 */
	private static List getUnsignedSignatureProperties(SignatureType signature, long dataType) {
		// Order matters: the caller concatenates the serialized properties in exactly this list
		// order.
		List properties = new ArrayList();
		if (10L == dataType) {
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType qp =
				(rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature);
			if (qp != null && qp.getUnsignedProperties() != null && qp.getUnsignedProperties().getUnsignedSignatureProperties() != null) {
				// In 1.3.2 all unsigned properties share one mixed list in document order; items
				// that are not JAXBElement are skipped, and countersignatures are dropped by their
				// value type.
				List items = qp.getUnsignedProperties().getUnsignedSignatureProperties().getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs();
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i) instanceof JAXBElement && !(((JAXBElement) items.get(i)).getValue()
							instanceof rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CounterSignatureType)) {
						properties.add(items.get(i));
					}
				}
			}
			return properties;
		}
		// In 1.2.2 each property has its own field, so the list is rebuilt in a fixed order:
		// SignatureTimeStamp, CompleteCertificateRefs, CompleteRevocationRefs,
		// SigAndRefsTimeStamp, RefsOnlyTimeStamp, CertificateValues, RevocationValues,
		// ArchiveTimeStamp. Countersignatures are never read.
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType qp =
			(rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature);
		if (qp == null || qp.getUnsignedProperties() == null || qp.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
			return properties;
		}
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.UnsignedSignaturePropertiesType usp = qp.getUnsignedProperties().getUnsignedSignatureProperties();
		// The factory wraps the plain values in JAXBElements, giving the caller the same shape as
		// the 1.3.2 list: getValue for the Id and an element name for serialization.
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory of = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory();
		for (int i = 0; i < usp.getSignatureTimeStamp().size(); i++) {
			properties.add(of.createSignatureTimeStamp(usp.getSignatureTimeStamp().get(i)));
		}
		if (usp.getCompleteCertificateRefs() != null) {
			properties.add(of.createCompleteCertificateRefs(usp.getCompleteCertificateRefs()));
		}
		if (usp.getCompleteRevocationRefs() != null) {
			properties.add(of.createCompleteRevocationRefs(usp.getCompleteRevocationRefs()));
		}
		for (int i = 0; i < usp.getSigAndRefsTimeStamp().size(); i++) {
			properties.add(of.createSigAndRefsTimeStamp(usp.getSigAndRefsTimeStamp().get(i)));
		}
		for (int i = 0; i < usp.getRefsOnlyTimeStamp().size(); i++) {
			properties.add(of.createRefsOnlyTimeStamp(usp.getRefsOnlyTimeStamp().get(i)));
		}
		if (usp.getCertificateValues() != null) {
			properties.add(of.createCertificateValues(usp.getCertificateValues()));
		}
		if (usp.getRevocationValues() != null) {
			properties.add(of.createRevocationValues(usp.getRevocationValues()));
		}
		for (int i = 0; i < usp.getArchiveTimeStamp().size(); i++) {
			properties.add(of.createArchiveTimeStamp(usp.getArchiveTimeStamp().get(i)));
		}
		return properties;
	}
}

/*
 * Carries out the XAdES 1.3.2 part of signing. The three placement and update operations hand
 * every argument unchanged to XAdESServer122, while counter signatures are handled here against
 * the 1.3.2 JAXB model. Counter signatures sit as CounterSignature JAXBElements inside the mixed
 * unsigned signature properties list, so reading them means filtering that list and adding one
 * means appending to it. addSignatureToCounterSignature builds any missing unsigned containers,
 * appends the new entry, then reads all entries back through getArrayCounterSignature and
 * serializes each one.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades132;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CounterSignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.DataFile;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.JaxbObjectWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESParsedInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.ResultAddXAdES;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades122.XAdESServer122;
import rallelio.libs.javax.xml.bind.JAXBElement;

/**
 * Parte de firma XAdES v1.3.2 de XAdESServer. La colocacion de la firma en el documento es la de
 * XAdESServer122 (no depende de la version); las contrafirmas van en la lista mixta de
 * UnsignedSignatureProperties como elementos CounterSignature.
 */
public class XAdESServer132 {

	/**
	 * Ver XAdESServer122.generateATACHEDENVELOPING_OR_DETACHEDEXTERNALSignatureType.
	 */
	public static Document generateATACHEDENVELOPING_OR_DETACHEDEXTERNALSignatureType(SignatureType sig,
			ParamsSignXAdESInfo params, ParamsSignXAdESParsedInfo parsedParams, ResultAddXAdES resultAddXAdES,
			SignedDoc sigDoc, DocumentBuilder parser, X509Certificate[] certs, int indLastSignature, String encoding,
			ResultSignInfo tempResultInfo) throws Exception {
		return XAdESServer122.generateATACHEDENVELOPING_OR_DETACHEDEXTERNALSignatureType(sig, params, parsedParams, resultAddXAdES,
				sigDoc, parser, certs, indLastSignature, encoding, tempResultInfo);
	}

	/**
	 * Ver XAdESServer122.generateATACHEDENVELOPED_OR_DETACHEDINTERNALSignatureType.
	 */
	public static SignatureType generateATACHEDENVELOPED_OR_DETACHEDINTERNALSignatureType(SignatureType sig,
			ParamsSignXAdESInfo params, ParamsSignXAdESParsedInfo parsedParams, ResultAddXAdES resultAddXAdES,
			SignedDoc sigDoc, DocumentBuilder parser, X509Certificate[] certs, int indLastSignature, String encoding,
			ResultSignInfo tempResultInfo) throws Exception {
		return XAdESServer122.generateATACHEDENVELOPED_OR_DETACHEDINTERNALSignatureType(sig, params, parsedParams, resultAddXAdES,
				sigDoc, parser, certs, indLastSignature, encoding, tempResultInfo);
	}

	/**
	 * Ver XAdESServer122.updateSignatureWithCS.
	 */
	public static String updateSignatureWithCS(ParamsSignXAdESParsedInfo parsedParams, ParamsSignXAdESInfo params,
			DataFile dataFile, SignedDoc sigDoc, SignatureType sig, String encoding) throws IOException {
		return XAdESServer122.updateSignatureWithCS(parsedParams, params, dataFile, sigDoc, sig, encoding);
	}

	/**
	 * Las contrafirmas (CounterSignatureType) de la firma; null si no tiene propiedades sin firmar.
	 */
	public static List getArrayCounterSignature(SignatureType sig) {
		// Returns null, not an empty list, when the qualifying, unsigned or unsigned signature
		// properties are missing. It returns an empty list when those properties exist but hold no
		// counter signature, so callers must handle both cases.
		QualifyingPropertiesType qp = (QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sig);
		if (qp == null || qp.getUnsignedProperties() == null || qp.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
			return null;
		}
		List counterSignatures = new ArrayList();
		List items = qp.getUnsignedProperties().getUnsignedSignatureProperties().getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs();
		for (int i = 0; i < items.size(); i++) {
			// Entries that are not JAXBElements, or that wrap another type such as a time stamp or
			// a set of refs, are skipped. The result holds the unwrapped CounterSignatureType
			// values in document order.
			if (items.get(i) instanceof JAXBElement && ((JAXBElement) items.get(i)).getValue() instanceof CounterSignatureType) {
				counterSignatures.add(((JAXBElement) items.get(i)).getValue());
			}
		}
		return counterSignatures;
	}

	/**
	 * Anade counterSignature como CounterSignature de las propiedades sin firmar de countersigned
	 * (creandolas si faltan) y devuelve el XML de cada una de sus contrafirmas, la nueva la ultima.
	 */
	public static List addSignatureToCounterSignature(SignatureType countersigned, SignatureType counterSignature) throws IOException {
		ObjectFactory of = new ObjectFactory();
		// Requires countersigned to have qualifying properties; otherwise the next line throws
		// NullPointerException.
		QualifyingPropertiesType qp = (QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(countersigned);
		// UnsignedProperties is created before UnsignedSignatureProperties because the second
		// lives inside the first; after both checks, the lookups below cannot return null.
		if (qp.getUnsignedProperties() == null) {
			qp.setUnsignedProperties(of.createUnsignedPropertiesType());
		}
		if (qp.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
			qp.getUnsignedProperties().setUnsignedSignatureProperties(of.createUnsignedSignaturePropertiesType());
		}
		CounterSignatureType cs = of.createCounterSignatureType();
		cs.setSignature(counterSignature);
		// Appending at the end of the mixed list is what makes the new counter signature come
		// after any existing ones in the list read back below.
		qp.getUnsignedProperties().getUnsignedSignatureProperties().getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs()
				.add(of.createCounterSignature(cs));
		// Reads back every counter signature, old and new, not just the one added. With one
		// existing counter signature, the result has two XML strings and the new one is second.
		List counterSignatures = getArrayCounterSignature(countersigned);
		List xml = new ArrayList();
		for (int i = 0; i < counterSignatures.size(); i++) {
			// Each entry is wrapped again as a CounterSignature element and serialized with the
			// countersigned signature's prefixes and a fixed UTF-8 encoding; the document's own
			// encoding is not consulted.
			xml.add(JaxbObjectWrapper.toString(of.createCounterSignature((CounterSignatureType) counterSignatures.get(i)),
					((SignatureTypeImpl) countersigned).getPrefixXMLDSig(), ((SignatureTypeImpl) countersigned).getPrefixXades(), "UTF-8", 10L));
		}
		return xml;
	}
}

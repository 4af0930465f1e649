package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades122;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CounterSignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ReferenceType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.DataFile;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.JaxbObjectWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESParsedInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Constants;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.ResultAddXAdES;

/**
 * Parte de firma XAdES v1.2.2 de XAdESServer: coloca la firma generada por SignedDoc en el documento
 * final (enveloped y detached interna dentro del documento original; enveloping con el Object de
 * datos dentro de la firma; detached externa la firma sola) y trata las contrafirmas. La colocacion
 * no depende de la version (se serializa con el tipo de datos de los parametros), por lo que
 * XAdESServer132 la usa tambien.
 */
public class XAdESServer122 {

	private static Log log = UtilLogs.getLog(XAdESServer122.class);

	/**
	 * Reference Type for a countersigned signature. Such references are never looked up as
	 * DataFiles, so no data Object is made for them.
	 */
	private static final String COUNTERSIGNED_TYPE = "http://uri.etsi.org/01903#CountersignedSignature";

	/**
	 * El documento de una firma enveloping (signType 1, con los Object de datos antes del Object de
	 * las propiedades cualificadas) o detached externa (la firma sola), que pasa a ser el documento
	 * original del SignedDoc. Si la firma enveloping no referencia ningun Object de datos se deja el
	 * error en tempResultInfo.
	 */
	public static Document generateATACHEDENVELOPING_OR_DETACHEDEXTERNALSignatureType(SignatureType sig,
			ParamsSignXAdESInfo params, ParamsSignXAdESParsedInfo parsedParams, ResultAddXAdES resultAddXAdES,
			SignedDoc sigDoc, DocumentBuilder parser, X509Certificate[] certs, int indLastSignature, String encoding,
			ResultSignInfo tempResultInfo) throws Exception {
		Document doc = buildSignatureDocument(sig, parsedParams.getSignType().intValue(), params.getDataType().longValue(), sigDoc, parser, encoding);
		if (doc == null) {
			log.writeTrace(10, "Incompatibilidad: No Encontrada Referencia al Object.");
			tempResultInfo.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_SIG_INERO", "Incompatibilidad: No Encontrada Referencia al Object."));
			return null;
		}
		// Once this is the original document, updateSignatureWithCS finds the signature in it by
		// Id and serializes it as is.
		sigDoc.setOriginalDocument(doc);
		return doc;
	}

	/**
	 * Inserta la firma en el documento original, como ultimo hijo del primer nodo destino de los
	 * parametros o del elemento raiz, y la devuelve.
	 */
	public static SignatureType generateATACHEDENVELOPED_OR_DETACHEDINTERNALSignatureType(SignatureType sig,
			ParamsSignXAdESInfo params, ParamsSignXAdESParsedInfo parsedParams, ResultAddXAdES resultAddXAdES,
			SignedDoc sigDoc, DocumentBuilder parser, X509Certificate[] certs, int indLastSignature, String encoding,
			ResultSignInfo tempResultInfo) throws Exception {
		Document original = sigDoc.getOriginalDocument();
		// The JAXB signature is serialized and reparsed so it can be imported as DOM into the
		// original document.
		Document sigDocument = XMLUtil.doInputSourceParse(parser, new ByteArrayInputStream(signatureBytes(sig, params.getDataType().longValue(), encoding)), encoding);
		// Only the first target node is used. With a null or empty target list, the signature
		// becomes the last child of the root element.
		Node parent = parsedParams.getParentNodeToInsert() != null && parsedParams.getParentNodeToInsert().length > 0
				? parsedParams.getParentNodeToInsert()[0] : original.getDocumentElement();
		parent.appendChild(original.importNode(sigDocument.getDocumentElement(), true));
		log.writeTrace(30, "Firma " + sig.getId() + " insertada en el documento original");
		return sig;
	}

	/**
	 * El XML final de una firma unica (sin cabecera): el documento original si ya contiene la firma
	 * (enveloped, detached interna, o el documento que dejo generateATACHEDENVELOPING_OR_DETACHEDEXTERNALSignatureType);
	 * si no (datos binarios o firma detached externa sin documento), la firma con sus Object de datos
	 * enveloping. La firma se serializa con sus contrafirmas. Los errores de analisis XML se dan como
	 * IOException.
	 */
	public static String updateSignatureWithCS(ParamsSignXAdESParsedInfo parsedParams, ParamsSignXAdESInfo params,
			DataFile dataFile, SignedDoc sigDoc, SignatureType sig, String encoding) throws IOException {
		try {
			Document original = sigDoc.getOriginalDocument();
			// A node with the signature Id means the signature is already in the original
			// document, so that document is serialized unchanged.
			if (original != null && XMLUtil.getNodeById(original, sig.getId()) != null) {
				return XMLUtil.nodeToStringExactly(original);
			}
			Document doc = buildSignatureDocument(sig, parsedParams.getSignType().intValue(), params.getDataType().longValue(), sigDoc,
					XMLUtil.getDOMParser(), encoding);
			if (doc == null) {
				throw new IOException("Incompatibilidad: No Encontrada Referencia al Object.");
			}
			return XMLUtil.nodeToStringExactly(doc);
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Las contrafirmas (CounterSignatureType) de la firma; null si no tiene propiedades sin firmar.
	 */
	public static List getArrayCounterSignature(SignatureType sig) {
		QualifyingPropertiesType qp = (QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sig);
		// Any missing level gives null, not an empty list, so callers must check for null.
		if (qp == null || qp.getUnsignedProperties() == null || qp.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
			return null;
		}
		return qp.getUnsignedProperties().getUnsignedSignatureProperties().getCounterSignature();
	}

	/**
	 * Anade counterSignature como CounterSignature de las propiedades sin firmar de countersigned
	 * (creandolas si faltan) y devuelve el XML de cada una de sus contrafirmas, la nueva la ultima.
	 */
	public static List addSignatureToCounterSignature(SignatureType countersigned, SignatureType counterSignature) throws IOException {
		ObjectFactory of = new ObjectFactory();
		QualifyingPropertiesType qp = (QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(countersigned);
		// countersigned must have qualifying properties. Missing unsigned levels are created in
		// its own JAXB tree.
		if (qp.getUnsignedProperties() == null) {
			qp.setUnsignedProperties(of.createUnsignedPropertiesType());
		}
		if (qp.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
			qp.getUnsignedProperties().setUnsignedSignatureProperties(of.createUnsignedSignaturePropertiesType());
		}
		CounterSignatureType cs = of.createCounterSignatureType();
		cs.setSignature(counterSignature);
		List counterSignatures = qp.getUnsignedProperties().getUnsignedSignatureProperties().getCounterSignature();
		// Appended last, so the new countersignature is also the last entry of the returned XML
		// list.
		counterSignatures.add(cs);
		List xml = new ArrayList();
		for (int i = 0; i < counterSignatures.size(); i++) {
			// Every countersignature is written with the countersigned signature's prefixes, in
			// UTF-8 and with data type 5, whatever the document encoding.
			xml.add(JaxbObjectWrapper.toString(of.createCounterSignature((CounterSignatureType) counterSignatures.get(i)),
					((SignatureTypeImpl) countersigned).getPrefixXMLDSig(), ((SignatureTypeImpl) countersigned).getPrefixXades(), "UTF-8", 5L));
		}
		return xml;
	}

	/**
	 * La firma serializada (ds:Signature con sus prefijos, sin cabecera).
	 */
	private static byte[] signatureBytes(SignatureType sig, long dataType, String encoding) throws IOException {
		return JaxbObjectWrapper.getBytes(new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createSignature(sig),
				((SignatureTypeImpl) sig).getPrefixXMLDSig(), ((SignatureTypeImpl) sig).getPrefixXades(), encoding, dataType);
	}

	/**
	 * Documento con la firma como raiz; en una firma enveloping (signType 1) con los Object de datos
	 * que referencia insertados antes del primer Object de la firma, o null si no referencia ninguno.
	 */
	private static Document buildSignatureDocument(SignatureType sig, int signType, long dataType, SignedDoc sigDoc,
			DocumentBuilder parser, String encoding) throws IOException, SAXException {
		Document doc = XMLUtil.doInputSourceParse(parser, new ByteArrayInputStream(signatureBytes(sig, dataType, encoding)), encoding);
		if (signType != Constants.ATACHEDENVELOPING) {
			return doc;
		}
		// First ds:Object child of the signature. If there is none, firstObject stays null and
		// insertBefore appends at the end.
		Node firstObject = doc.getDocumentElement().getFirstChild();
		while (firstObject != null && !XMLUtil.isNode(firstObject, "Object")) {
			firstObject = firstObject.getNextSibling();
		}
		boolean dataObject = false;
		// Every reference that resolves to a DataFile inserts its Object before the same first
		// Object, so data Objects keep reference order. Example: references A and B give Object A,
		// Object B, then the properties Object.
		for (int i = 0; i < sig.getSignedInfo().getReference().size(); i++) {
			ReferenceType ref = sig.getSignedInfo().getReference().get(i);
			DataFile df = COUNTERSIGNED_TYPE.equals(ref.getType()) ? null : sigDoc.getDataFileOfReference(ref);
			if (df != null) {
				Document object = XMLUtil.doInputSourceParse(parser, new ByteArrayInputStream(df.toXML()), encoding);
				doc.getDocumentElement().insertBefore(doc.importNode(object.getDocumentElement(), true), firstObject);
				dataObject = true;
			}
		}
		// Null means an enveloping signature references no DataFile, so no data Object was added;
		// callers report this as an error.
		return dataObject ? doc : null;
	}
}

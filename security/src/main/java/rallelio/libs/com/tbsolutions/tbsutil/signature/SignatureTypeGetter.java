package rallelio.libs.com.tbsolutions.tbsutil.signature;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;

/**
 * Detecta el formato de una firma XML a partir de sus datos (texto XML o XML en BASE64).
 */
public class SignatureTypeGetter {

	private static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
	private static final String[] XADES_NS = { "http://uri.etsi.org/01903/v1.2.2#", "http://uri.etsi.org/01903/v1.3.2#" };

	/**
	 * @return "XADES" si hay propiedades XAdES, "XMLDSIG" si hay una firma XMLDSig sin ellas,
	 * "NO_SIGNATURE" si es un XML sin firma y "FAILED" si los datos no son un XML
	 */
	public static String getTypeByData(String data) {
		Document doc = parse(data);
		if (doc == null)
			return "FAILED";
		// XAdES is tested first because a XAdES document also holds a ds:Signature, so testing
		// Signature first would report every XAdES signature as "XMLDSIG". Only the two namespace
		// versions in XADES_NS count as XAdES.
		for (int i = 0; i < XADES_NS.length; i++) {
			if (doc.getElementsByTagNameNS(XADES_NS[i], "QualifyingProperties").getLength() > 0)
				return "XADES";
		}
		if (doc.getElementsByTagNameNS(XMLDSIG_NS, "Signature").getLength() > 0)
			return "XMLDSIG";
		return "NO_SIGNATURE";
	}

	/**
	 * @return 3 (XMLDSig-T) si alguna firma lleva un sello de tiempo (Object con MimeType
	 * application/timestamp-reply), 0 en otro caso
	 */
	public static int getMaxXMLDSigSubTypeByData(String data) {
		Document doc = parse(data);
		if (doc == null)
			return 0;
		NodeList signatures = doc.getElementsByTagNameNS(XMLDSIG_NS, "Signature");
		for (int i = 0; i < signatures.getLength(); i++) {
			// The "*" namespace matches Object elements in any namespace, and the search covers
			// every descendant of the signature. The first timestamp reply found ends the whole
			// search.
			NodeList objects = ((Element) signatures.item(i)).getElementsByTagNameNS("*", "Object");
			for (int j = 0; j < objects.getLength(); j++) {
				if ("application/timestamp-reply".equals(((Element) objects.item(j)).getAttribute("MimeType")))
					return 3;
			}
		}
		return 0;
	}

	/**
	 * Analiza los datos como XML, decodificándolos antes de BASE64 si no empiezan por '<'; null si no
	 * son un XML.
	 */
	private static Document parse(String data) {
		if (data == null)
			return null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// An unsupported feature is ignored by setFeature, so parsers without one of these
			// features still parse.
			setFeature(dbf, XMLConstants.FEATURE_SECURE_PROCESSING, true);
			setFeature(dbf, "http://xml.org/sax/features/external-general-entities", false);
			setFeature(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			String text = data.trim();
			if (text.startsWith("\uFEFF"))
				text = text.substring(1);
			if (text.startsWith("<"))
				return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
			// Any text not starting with '<' is treated as BASE64. An invalid encoding decodes to
			// null, and the method returns null.
			byte[] xml = BASE64Decoder.decode(text);
			return xml == null ? null : dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		}
		catch (Exception e) {
			// Every parse or decode error becomes null, which callers turn into "FAILED" or 0.
			return null;
		}
	}

	private static void setFeature(DocumentBuilderFactory dbf, String name, boolean value) {
		try {
			dbf.setFeature(name, value);
		}
		catch (Exception e) {
			// El analizador no admite esta característica
		}
	}
}

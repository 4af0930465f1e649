/*
 * Tests the XML component's signing, reading and utility code by building real XAdES-BES enveloped
 * signatures once and reusing them across tests. A self-issued certificate and key pair are made
 * before any test, and firmaEnveloped signs DATOS in both XAdES formats, storing the serialised
 * documents in static fields. leeFirma parses those documents back with SAXDigiDocFactory and
 * checks the signature, prefixes, DataFile and validation. The other tests exercise encoding
 * detection, node lookup, signature-type detection, external-DTD entity detection and an XPath
 * canonicalization filter, some of them on the signed documents.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPTest;
import rallelio.libs.com.tbsolutions.tbsutil.logs.NoLogGeneratorImpl;
import rallelio.libs.com.tbsolutions.tbsutil.signature.SignatureTypeGetter;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl.SAXDigiDocFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.JaxbObjectWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESParsedInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Constants;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.ResultAddXAdES;

/**
 * Clases comunes del componente XML: firmas XAdES-BES hechas con SignedDoc y leídas con
 * SAXDigiDocFactory, la detección de codificación y búsqueda de nodos de XMLUtil, y
 * SignatureTypeGetter.
 */
public class XMLCommonTest {

	/**
	 * The exact bytes of DATOS are compared after reading a signature back, after canonicalization
	 * and as the unsigned input, so a change here must keep those expectations in step.
	 */
	private static final String DATOS = "<doc><p Id=\"x\">hola</p></doc>";

	/**
	 * The %s slot is filled by String.format: an empty string gives a bare signature, and an
	 * Object element changes the subtype detected.
	 */
	private static final String XMLDSIG = "<a><ds:Signature xmlns:ds=\"" + XMLConstants.xmlns_xmldsig + "\"><ds:SignedInfo/>"
			+ "<ds:SignatureValue>AA==</ds:SignatureValue>%s</ds:Signature></a>";

	static KeyPair claves;
	static X509Certificate certificado;
	static String firmado122, firmado132;

	@BeforeClass
	public static void firma() throws Exception {
		// Silences logging before any signing or parsing code runs.
		UtilLogs.setLogGenerator(new NoLogGeneratorImpl());
		claves = OCSPTest.claves();
		// Subject and issuer are the same name and the certificate is signed with its own private
		// key, so it is self-issued.
		certificado = OCSPTest.emite("CN=Firmante Prueba", claves.getPublic(), "CN=Firmante Prueba", claves.getPrivate(), 3);
		// Both signed documents are built once here; the tests only read these static fields, so
		// they rely on this method having run first.
		firmado122 = firmaEnveloped(Constants.XADES_FORMAT);
		firmado132 = firmaEnveloped(Constants.XADES_1_3_2_FORMAT);
	}

	/**
	 * Firma XAdES-BES enveloped de DATOS por el camino de XAdESServer: los DataFile como los hace
	 * XAdESParamsChecker, generateSignature y la firma añadida al documento original.
	 */
	private static String firmaEnveloped(long version) throws Exception {
		// The last argument selects the XAdES format that the signature is built in.
		SignedDoc sd = new SignedDoc("DIGIDOC-XML", "1.3", 1, version);
		sd.setOriginalDocument(XMLUtil.doInputSourceParse(XMLUtil.getDOMParser(), new ByteArrayInputStream(DATOS.getBytes("UTF-8")), "UTF-8"));
		sd.setEncoding("UTF-8");
		ParamsSignXAdESParsedInfo p = new ParamsSignXAdESParsedInfo();
		p.setDataType(new Long(version));
		p.setSignType(new Integer(Constants.ATACHEDENVELOPED));
		p.setSignSubType(new Integer(Constants.XADES_BES));
		p.setDigestAlgorithm(new Long(Constants.SHA256_DIGEST_ALGORITHM));
		p.setData(DATOS.getBytes("UTF-8"));
		// The DataFiles are generated and checked for errors before signing, so a failure stops
		// the test before generateSignature runs.
		assertFalse(sd.generateDataFiles(p, XMLUtil.getDOMParser()).getResultInfo().getError());
		ArrayList certs = new ArrayList();
		certs.add(certificado);
		ResultSignInfo r = sd.generateSignature(p, certs, certificado, claves.getPrivate(), null, false, null, null,
				new ResultAddXAdES(null, null, null), 0, false);
		assertFalse(r.getResultInfo().getError());

		SignatureTypeImpl sig = (SignatureTypeImpl) sd.getSignature(0);
		// The JAXB signature is serialised with its own prefixes and encoding and reparsed into a
		// separate DOM, so that it can be inserted into the original document.
		Document firma = XMLUtil.getDOMParser().parse(new ByteArrayInputStream(JaxbObjectWrapper.getBytes(new ObjectFactory().createSignature(sig),
				sig.getPrefixXMLDSig(), sig.getPrefixXades(), sd.getEncoding(), version)));
		// importNode makes a deep copy owned by the original document, which appendChild requires;
		// the signature ends up inside the root element, which makes it enveloped.
		sd.getOriginalDocument().getFirstChild().appendChild(sd.getOriginalDocument().importNode(firma.getFirstChild(), true));
		return XMLUtil.nodeToStringExactly(sd.getOriginalDocument());
	}

	/** Lee la firma con SAXDigiDocFactory como XAdESServerVerifier y comprueba lo leído. */
	private static void leeFirma(String firmado, long version, String nsXades) throws Exception {
		SignedDoc leido = new SAXDigiDocFactory(true).readSignedDoc(firmado.getBytes("UTF-8"), version, null);

		assertEquals(1, leido.countSignatures());
		SignatureType sig = leido.getSignature(0);
		// The Signature element is looked up by the XMLDSig namespace, so that its Id attribute
		// can be compared with the Id the factory parsed.
		Element firma = (Element) leido.getOriginalDocument().getElementsByTagNameNS(XMLConstants.xmlns_xmldsig, "Signature").item(0);
		assertEquals(firma.getAttribute("Id"), sig.getId());
		assertEquals(2, sig.getSignedInfo().getReference().size());
		// The subtype getter is picked by format: the 1.3.2 variant for XADES_1_3_2_FORMAT, the
		// 1.2.2 variant for any other value.
		assertEquals(Constants.XADES_BES, version == Constants.XADES_1_3_2_FORMAT
				? leido.getSignatureSubType132(sig) : leido.getSignatureSubType122(sig));
		assertEquals(1, leido.getTopSignatures().size());

		assertEquals("ds", leido.getPrefixXMLSig());
		assertEquals("xades", leido.getPrefixXades());
		assertEquals(nsXades, leido.getNsPrefixXades());
		assertEquals("UTF-8", leido.getEncoding());

		// El único DataFile es el documento sin la firma (referencia URI="" con enveloped-signature)
		assertEquals(1, leido.countDataFiles());
		assertEquals(DATOS, new String(leido.getDataFile(0).getBody(), "UTF-8"));
		// validate is called once to build the failure message and once for the check, so any
		// errors it returns appear in the assertion text.
		assertTrue(leido.validate(false, version).toString(), leido.validate(false, version).isEmpty());
	}

	@Test
	public void leeFirmaXAdES122() throws Exception {
		// Only the format constant and the expected XAdES namespace differ between the two reading
		// tests.
		leeFirma(firmado122, Constants.XADES_FORMAT, XMLConstants.XADES_1_2_2_NAMESPACE);
	}

	@Test
	public void leeFirmaXAdES132() throws Exception {
		leeFirma(firmado132, Constants.XADES_1_3_2_FORMAT, XMLConstants.XADES_1_3_2_NAMESPACE);
	}

	@Test
	public void detectaLaCodificacion() throws Exception {
		// With no XML declaration, the given default is returned.
		assertEquals("UTF-8", XMLUtil.getEncoding("<a/>".getBytes("UTF-8"), "UTF-8"));
		assertEquals("UTF-8", XMLUtil.getEncoding("<?xml version=\"1.0\"?><a/>".getBytes("UTF-8")));
		assertEquals("ISO-8859-1", XMLUtil.getEncoding("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>\u00f1</a>".getBytes("ISO-8859-1"), "UTF-8"));
		// Single-quoted declarations are accepted, and the String overload gives the same result
		// as the byte one.
		assertEquals("ISO-8859-1", XMLUtil.getEncoding("<?xml version='1.0' encoding='ISO-8859-1'?><a/>", "UTF-8"));
		// The leading bytes FF FE are the little-endian UTF-16 byte order mark, which takes
		// precedence over the UTF-8 default.
		assertEquals("UTF-16LE", XMLUtil.getEncoding(new byte[] { (byte) 0xff, (byte) 0xfe, '<', 0 }, "UTF-8"));
	}

	@Test
	public void buscaNodosPorIdYPorNombre() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><r:raiz xmlns:r=\"urn:r\">"
				+ "<r:a Id=\"n1\"><r:b>a\u00f1o</r:b><r:b/><c/></r:a><r:a ID=\"n2\"/></r:raiz>";
		byte[] datos = xml.getBytes("ISO-8859-1");
		// The encoding is detected from the declaration, so the ñ in ISO-8859-1 bytes parses
		// correctly.
		Document doc = XMLUtil.doInputSourceParse(XMLUtil.getDOMParser(), new ByteArrayInputStream(datos), XMLUtil.getEncoding(datos));

		// Lookup by Id matches the mixed-case Id attribute, and the next line shows the upper-case
		// ID attribute is matched too.
		Node n1 = XMLUtil.getNodeById(doc, "n1");
		assertEquals("r:a", n1.getNodeName());
		assertEquals("n2", XMLUtil.getElementById(doc, "n2").getAttribute("ID"));
		// URL resolution accepts a bare fragment, an xpointer id() form and an empty URI, the last
		// giving the document element.
		assertSame(n1, XMLUtil.getNodeByURL(doc, "#n1"));
		assertSame(n1, XMLUtil.getNodeByURL(doc, "#xpointer(id('n1'))"));
		assertSame(doc.getDocumentElement(), XMLUtil.getNodeByURL(doc, ""));
		assertNull(XMLUtil.getNodeById(doc, "n3"));

		// Child lookup matches the qualified name r:b, while isNode matches the local name b and
		// unprefixed c is found by its plain name.
		Vector bs = XMLUtil.getChildElementsByTagName(n1, "r:b");
		assertEquals(2, bs.size());
		assertEquals("a\u00f1o", ((Node) bs.get(0)).getTextContent());
		assertTrue(XMLUtil.isNode((Node) bs.get(1), "b"));
		assertEquals(1, XMLUtil.getChildElementsByTagName(n1, "c").size());

		// Sobre un documento firmado: la firma por su Id y las firmas de primer nivel
		Document firmado = XMLUtil.doInputSourceParse(XMLUtil.getDOMParser(), new ByteArrayInputStream(firmado132.getBytes("UTF-8")), "UTF-8");
		// Only signatures at the first level are returned; the signed document has exactly one.
		Vector firmas = XMLUtil.getFirstLevelSignatureNodes(firmado);
		assertEquals(1, firmas.size());
		// The signature found by its own Id must be the same node, which ties first-level lookup
		// to Id lookup.
		assertSame(firmas.get(0), XMLUtil.getNodeById(firmado, ((Element) firmas.get(0)).getAttribute("Id")));
	}

	@Test
	public void distingueElTipoDeFirma() throws Exception {
		assertEquals("XADES", SignatureTypeGetter.getTypeByData(firmado122));
		assertEquals("XADES", SignatureTypeGetter.getTypeByData(firmado132));
		String xmldsig = String.format(XMLDSIG, "");
		assertEquals("XMLDSIG", SignatureTypeGetter.getTypeByData(xmldsig));
		assertEquals("NO_SIGNATURE", SignatureTypeGetter.getTypeByData(DATOS));
		// Input that cannot be parsed yields FAILED, not NO_SIGNATURE.
		assertEquals("FAILED", SignatureTypeGetter.getTypeByData("no es XML"));

		assertEquals(0, SignatureTypeGetter.getMaxXMLDSigSubTypeByData(xmldsig));
		// A XAdES document without a timestamp Object gives the same result, 0, as a bare XMLDSig
		// signature.
		assertEquals(0, SignatureTypeGetter.getMaxXMLDSigSubTypeByData(firmado132));
		assertEquals(3, SignatureTypeGetter.getMaxXMLDSigSubTypeByData(
				String.format(XMLDSIG, "<ds:Object MimeType=\"application/timestamp-reply\">AA==</ds:Object>")));
	}

	/** Las entidades declaradas en la DTD externa también se detectan. */
	@Test
	public void detectaEntidadesDeLaDTDExterna() throws Exception {
		// The DTD is written to a temporary file so that the entity is declared only externally
		// and reached through a file URI.
		java.io.File dtd = java.io.File.createTempFile("xmlcomponent", ".dtd");
		dtd.deleteOnExit();
		java.nio.file.Files.write(dtd.toPath(), "<!ENTITY e \"texto\">".getBytes("UTF-8"));
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE doc SYSTEM \"" + dtd.toURI() + "\"><doc>&e;</doc>";
		assertTrue(XMLUtil.checkEALEntityXML(xml.getBytes("UTF-8")).getError());
	}

	/** Un filtro XPath que deja fuera un atributo lo quita del resultado en vez de abortar la canonicalización. */
	@Test
	public void filtroXPathQueExcluyeUnAtributo() throws Exception {
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformType t = new ObjectFactory().createTransformType();
		t.setAlgorithm(rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl.DOMCanonicalizationFactory.XPATH_TRANSFORM);
		// The XPath expression keeps every node whose name is not Id, so the Id attribute of p is
		// dropped from the output.
		t.getContent().add(new ObjectFactory().createTransformTypeXPath("name() != 'Id'"));
		byte[] c = new rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl.DOMCanonicalizationFactory()
				.canonicalize(DATOS.getBytes("UTF-8"), t, "UTF-8");
		assertEquals("<doc><p>hola</p></doc>", new String(c, "UTF-8"));
	}
}

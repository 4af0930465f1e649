package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.helpers.DefaultHandler;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.ResourceFetcherIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Constants;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.ErrorCodeConstants;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.org.apache.xml.security.signature.XMLSignatureInput;
import rallelio.libs.org.apache.xml.security.utils.resolver.ResourceResolverException;
import rallelio.libs.org.apache.xml.security.utils.resolver.ResourceResolverSpi;
import rallelio.libs.org.apache.xpath.XPathAPI;

/**
 * Utilidades DOM/SAX del componente: análisis, serialización, búsqueda de nodos, espacios de nombres y
 * cabecera XML.
 */
public class XMLUtil
{
	private static Log log = UtilLogs.getLog(XMLUtil.class);

	/** atributo encoding de la declaración XML */
	private static final Pattern ENCODING = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");

	/**
	 * Devuelve la codificación declarada en la cabecera XML, la del BOM, o la dada por defecto.
	 */
	public static String getEncoding(byte[] data, String defaultEncoding)
	{
		if (data == null)
			return defaultEncoding;
		// A UTF-16 byte order mark is checked before the text scan. In UTF-16, "<?xml" has a zero
		// byte between characters, so the header pattern could never match it.
		if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff)
			return "UTF-16BE";
		if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe)
			return "UTF-16LE";
		try
		{
			// ISO-8859-1 maps each byte to one character, so decoding cannot fail and an ASCII
			// header reads as written. Only the first 200 bytes are scanned, which is enough
			// because the pattern is anchored at the start.
			return getEncoding(new String(data, 0, Math.min(data.length, 200), "ISO-8859-1"), defaultEncoding);
		}
		catch (UnsupportedEncodingException e)
		{
			return defaultEncoding;
		}
	}

	public static String getEncoding(byte[] data)
	{
		return getEncoding(data, "UTF-8");
	}

	public static String getEncoding(String xml, String defaultEncoding)
	{
		if (xml == null)
			return defaultEncoding;
		// The pattern is anchored at the start, so a leading U+FEFF would otherwise hide the
		// declaration.
		if (xml.startsWith("\uFEFF"))
			xml = xml.substring(1);
		Matcher m = ENCODING.matcher(xml);
		// The declared name is returned exactly as written, case included. Without a declaration,
		// or without an encoding attribute, the default is returned.
		return m.find() ? m.group(1) : defaultEncoding;
	}

	/**
	 * Analizador DOM con espacios de nombres.
	 */
	public static DocumentBuilder getDOMParser() throws ParserConfigurationException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder();
	}

	/**
	 * Analizador SAX sin espacios de nombres: los manejadores reciben los nombres cualificados y los
	 * atributos xmlns.
	 */
	public static SAXParser getSAXParser() throws ParserConfigurationException, SAXException
	{
		return SAXParserFactory.newInstance().newSAXParser();
	}

	public static Document doInputSourceParse(DocumentBuilder parser, InputStream is, String encoding)
		throws SAXException, IOException
	{
		return doInputSourceParse(parser, is, encoding, null);
	}

	/**
	 * Analiza el flujo con la codificación dada.
	 * @param systemId URI base del documento (puede ser null)
	 */
	public static Document doInputSourceParse(DocumentBuilder parser, InputStream is, String encoding, String systemId)
		throws SAXException, IOException
	{
		InputSource source = new InputSource(is);
		// A byte stream's declared encoding overrides the parser's detection, and a null value
		// leaves detection to the parser.
		source.setEncoding(encoding);
		if (systemId != null)
			source.setSystemId(systemId);
		return parser.parse(source);
	}

	public static Document doInputSourceParse(DocumentBuilder parser, Reader reader, String encoding)
		throws SAXException, IOException
	{
		InputSource source = new InputSource(reader);
		// The reader already yields characters, so the parser ignores this encoding.
		source.setEncoding(encoding);
		return parser.parse(source);
	}

	public static void doSAXInputSourceParse(SAXParser parser, InputStream is, String encoding, DefaultHandler handler)
		throws SAXException, IOException
	{
		InputSource source = new InputSource(is);
		source.setEncoding(encoding);
		parser.parse(source, handler);
	}

	public static void doSAXInputSourceParseWithHandler(SAXParser parser, InputStream is, String encoding,
		DefaultHandler handler) throws SAXException, IOException
	{
		doSAXInputSourceParse(parser, is, encoding, handler);
	}

	/**
	 * Documento a partir de unos datos XML.
	 * @param validating si se valida contra la DTD
	 * @param ignoringComments si se descartan los comentarios
	 */
	public static Document getDocumentFromData(byte[] data, boolean validating, boolean ignoringComments, String encoding)
		throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setValidating(validating);
		dbf.setIgnoringComments(ignoringComments);
		return doInputSourceParse(dbf.newDocumentBuilder(), new ByteArrayInputStream(data), encoding);
	}

	/**
	 * Serializa el nodo tal cual, sin cabecera XML.
	 */
	private static void serialize(Node node, String encoding, StreamResult result) throws IOException
	{
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// No declaration is written, so the output can be embedded or given a new header, as
			// transformDocumentoToString and setXmlDefinition do.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// A null encoding leaves the transformer's default output encoding.
			if (encoding != null)
				t.setOutputProperty(OutputKeys.ENCODING, encoding);
			t.transform(new DOMSource(node), result);
		}
		catch (TransformerException e)
		{
			// Transformer failures are wrapped, so callers handle IOException only.
			throw new IOException("Error serializando el nodo XML: " + e.getMessage(), e);
		}
	}

	public static byte[] nodeToBytesExactly(Node node, String encoding) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serialize(node, encoding, new StreamResult(out));
		return out.toByteArray();
	}

	/**
	 * Serializa el nodo; si inheritNamespaces, su elemento raíz declara además los espacios de nombres
	 * heredados de sus ancestros.
	 */
	public static byte[] nodeToBytesExactly(Node node, String encoding, boolean inheritNamespaces) throws IOException
	{
		byte[] bytes = nodeToBytesExactly(node, encoding);
		if (inheritNamespaces)
			bytes = setNamespaces(bytes, getHierachyNamespaces(node.getOwnerDocument(), node), encoding);
		return bytes;
	}

	public static String nodeToStringExactly(Node node) throws IOException
	{
		StringWriter sw = new StringWriter();
		// A Writer receives characters, so no output encoding applies here.
		serialize(node, null, new StreamResult(sw));
		return sw.toString();
	}

	/**
	 * El documento como texto, con la cabecera XML de la codificación dada.
	 */
	public static String transformDocumentoToString(Document document, String encoding) throws IOException
	{
		if (encoding == null)
			encoding = "UTF-8";
		// The header only names the encoding; the caller must encode the returned string with that
		// same charset.
		return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>" + nodeToStringExactly(document.getDocumentElement());
	}

	/**
	 * Busca en el subárbol el elemento cuyo atributo Id (Id, ID o id) vale id.
	 */
	public static Node getNodeById(Node node, String id) throws TransformerException
	{
		if (node == null || id == null)
			return null;
		// The id is quoted with apostrophes, or with double quotes when it contains an apostrophe.
		// For example, O'Neil becomes "O'Neil".
		String literal = id.indexOf('\'') < 0 ? "'" + id + "'" : "\"" + id + "\"";
		return XPathAPI.selectSingleNode(node,
			"descendant-or-self::*[@Id=" + literal + " or @ID=" + literal + " or @id=" + literal + "]");
	}

	/**
	 * El elemento con ese Id (declarado como ID o con atributo Id, ID o id); null si no lo hay.
	 */
	public static Element getElementById(Document doc, String id)
	{
		// DOM getElementById finds only attributes typed as ID (by DTD, schema or setIdAttribute).
		// Plain Id, ID and id attributes are found by the XPath fallback, and an XPath error gives
		// null.
		Element e = doc.getElementById(id);
		try
		{
			return e != null ? e : (Element) getNodeById(doc, id);
		}
		catch (TransformerException ex)
		{
			return null;
		}
	}

	/**
	 * El nodo al que apunta una URI de referencia: "" el elemento raíz, "#id" o "#xpointer(id('id'))"
	 * el elemento con ese Id.
	 */
	public static Node getNodeByURL(Document doc, String uri) throws TransformerException
	{
		if (uri == null)
			return null;
		// "" and "#xpointer(/)" both mean the whole document, answered with its root element.
		if (uri.equals("") || uri.equals("#xpointer(/)"))
			return doc.getDocumentElement();
		// A URI without '#' is used as a bare id. "#xpointer(id('S1'))" and "#S1" both look up S1.
		String id = uri.startsWith("#") ? uri.substring(1) : uri;
		Matcher m = Pattern.compile("^xpointer\\(id\\(['\"](.*)['\"]\\)\\)$").matcher(id);
		return getNodeById(doc, m.matches() ? m.group(1) : id);
	}

	/**
	 * Si el nodo es un elemento de nombre local name.
	 */
	public static boolean isNode(Node node, String name)
	{
		if (node == null || node.getNodeType() != Node.ELEMENT_NODE)
			return false;
		String nodeName = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		// When the local name is null (a node created without namespaces), the prefix is cut from
		// the qualified name. "ds:Signature" gives "Signature". With no colon, indexOf gives -1,
		// so the whole name is kept.
		return nodeName.substring(nodeName.indexOf(':') + 1).equals(name);
	}

	/**
	 * Si node es container o está dentro de él.
	 */
	public static boolean isNodeContained(Node node, Node container)
	{
		for (Node n = node; n != null; n = n.getParentNode())
		{
			if (n == container)
				return true;
		}
		return false;
	}

	/**
	 * Analiza el fragmento en el contexto de espacios de nombres de node.
	 */
	private static DocumentFragment parseFragment(Document doc, Node node, String fragment)
		throws ParserConfigurationException, SAXException, IOException
	{
		Hashtable ns = getHierachyNamespaces(doc, node);
		// The wrapper declares every namespace in scope at node, so prefixes used in the fragment
		// resolve as they would in place. Only the wrapper's children are kept.
		StringBuffer wrapper = new StringBuffer("<wrapper");
		for (Enumeration e = ns.keys(); e.hasMoreElements();)
		{
			String prefix = (String) e.nextElement();
			wrapper.append(prefix.equals("") ? " xmlns" : " xmlns:" + prefix).append("=\"").append(ns.get(prefix)).append('"');
		}
		// The fragment's own XML declaration is removed, because a declaration inside an element
		// is not well formed.
		wrapper.append('>').append(removeHeader(fragment)).append("</wrapper>");
		Document parsed = getDOMParser().parse(new InputSource(new java.io.StringReader(wrapper.toString())));
		DocumentFragment result = doc.createDocumentFragment();
		for (Node child = parsed.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling())
			result.appendChild(doc.importNode(child, true));
		return result;
	}

	/**
	 * Añade el fragmento XML como último hijo de node.
	 */
	public static void appendFragmentToNode(Document doc, Node node, String fragment)
		throws ParserConfigurationException, SAXException, IOException
	{
		node.appendChild(parseFragment(doc, node, fragment));
	}

	/**
	 * Añade el fragmento XML como último hijo de node y devuelve el documento.
	 */
	public static Document insertFragmentToNode(Document doc, Node node, String fragment)
		throws ParserConfigurationException, SAXException, IOException
	{
		appendFragmentToNode(doc, node, fragment);
		return doc;
	}

	/**
	 * Sustituye el elemento de Id id por una copia de newNode.
	 */
	public static void replaceNodeById(Document doc, Node newNode, String id) throws TransformerException
	{
		Node old = getNodeById(doc, id);
		if (old != null)
			old.getParentNode().replaceChild(doc.importNode(newNode, true), old);
	}

	/**
	 * Sustituye oldNode por una copia de newNode.
	 */
	public static void replaceNodeByNode(Document doc, Node newNode, Node oldNode)
	{
		oldNode.getParentNode().replaceChild(doc.importNode(newNode, true), oldNode);
	}

	/**
	 * El primer hijo elemento del nodo (saltando textos, comentarios, ...).
	 */
	public static Node getFirstChildValid(Node node)
	{
		Node child = node.getFirstChild();
		while (child != null && child.getNodeType() != Node.ELEMENT_NODE)
			child = child.getNextSibling();
		return child;
	}

	/**
	 * Hijos directos del nodo con el nombre cualificado dado.
	 */
	public static Vector getChildElementsByTagName(Node node, String tagName)
	{
		Vector v = new Vector();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			// The comparison uses the qualified name, so the prefix must match as written in the
			// document.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tagName))
				v.add(child);
		}
		return v;
	}

	/**
	 * Las firmas XMLDSig que no están dentro de otra firma.
	 */
	public static Vector getFirstLevelSignatureNodes(Document doc)
	{
		Vector v = new Vector();
		NodeList list = doc.getElementsByTagNameNS(XMLConstants.xmlns_xmldsig, "Signature");
		for (int i = 0; i < list.getLength(); i++)
		{
			Node parent = list.item(i).getParentNode();
			// The search starts at the parent, so a signature is not its own ancestor. Any
			// ancestor with local name Signature counts, whatever its namespace.
			while (parent != null && !isNode(parent, "Signature"))
				parent = parent.getParentNode();
			if (parent == null)
				v.add(list.item(i));
		}
		return v;
	}

	/**
	 * Espacios de nombres (prefijo -> URI, "" para el de por defecto) declarados en node y sus
	 * ancestros; manda la declaración más cercana.
	 */
	public static Hashtable getHierachyNamespaces(Document doc, Node node)
	{
		Hashtable ns = new Hashtable();
		// The walk goes from node upward and never overwrites a key, so the nearest declaration of
		// a prefix wins. The Document itself is excluded, and nodes without attributes give a null
		// map.
		for (Node n = node; n != null && n != doc; n = n.getParentNode())
		{
			NamedNodeMap attrs = n.getAttributes();
			for (int i = 0; attrs != null && i < attrs.getLength(); i++)
			{
				Attr attr = (Attr) attrs.item(i);
				// "xmlns" is stored under "", and "xmlns:ds" under "ds". Other attributes are
				// ignored.
				String prefix = attr.getName().equals("xmlns") ? "" : attr.getName().startsWith("xmlns:") ? attr.getName().substring(6) : null;
				if (prefix != null && !ns.containsKey(prefix))
					ns.put(prefix, attr.getValue());
			}
		}
		return ns;
	}

	/**
	 * Declara en el elemento raíz del XML los espacios de nombres (prefijo -> URI) que aún no declara.
	 */
	public static byte[] setNamespaces(byte[] xml, Hashtable namespaces, String encoding) throws UnsupportedEncodingException
	{
		if (xml == null || namespaces == null || namespaces.isEmpty())
			return xml;
		if (encoding == null)
			encoding = "UTF-8";
		String text = new String(xml, encoding);
		// Finds the first start tag: a '<' not followed by '?', '!' or '/'. This skips the
		// declaration, comments, DOCTYPE and end tags. m.end() falls just after the element name,
		// so for "<a:b x='1'>" the new attributes go right after "<a:b".
		Matcher m = Pattern.compile("<[^?!/][^\\s/>]*").matcher(text);
		if (!m.find())
			return xml;
		String startTag = text.substring(m.start(), text.indexOf('>', m.end()) + 1);
		StringBuffer decls = new StringBuffer();
		for (Enumeration e = namespaces.keys(); e.hasMoreElements();)
		{
			String prefix = (String) e.nextElement();
			String attr = prefix.equals("") ? "xmlns" : "xmlns:" + prefix;
			// The leading whitespace and the trailing "=" stop partial matches. "xmlns" does not
			// match "xmlns:ds=", and "xmlns:ds" does not match "xmlns:dsx=". A prefix the tag
			// already declares is left as it is.
			if (!Pattern.compile("\\s" + Pattern.quote(attr) + "\\s*=").matcher(startTag).find())
				decls.append(' ').append(attr).append("=\"").append(namespaces.get(prefix)).append('"');
		}
		// The text is re-encoded with the same charset it was decoded with, so the caller's
		// encoding must be the one the bytes are really in. A new array is returned even when
		// nothing was added.
		return (text.substring(0, m.end()) + decls + text.substring(m.end())).getBytes(encoding);
	}

	/**
	 * La cabecera XML ("<?xml ...?>") del texto, o "" si no la tiene.
	 */
	public static String getXmlDefinition(String xml)
	{
		if (xml != null && xml.trim().startsWith("<?xml"))
			return xml.substring(0, xml.indexOf("?>") + 2).trim();
		return "";
	}

	/**
	 * Pone al XML la cabecera con la versión y codificación dadas, sustituyendo la que tuviera.
	 */
	public static byte[] setXmlDefinition(byte[] xml, String version, String encoding) throws UnsupportedEncodingException
	{
		// The input is decoded with the new encoding, so it must already be in that encoding. Any
		// existing declaration is replaced.
		return ("<?xml version=\"" + version + "\" encoding=\"" + encoding + "\"?>\n"
			+ removeHeader(new String(xml, encoding))).getBytes(encoding);
	}

	/**
	 * Quita la cabecera XML del texto.
	 */
	public static String removeHeader(String xml)
	{
		String def = getXmlDefinition(xml);
		// Everything up to the end of the declaration is dropped, and the rest is trimmed.
		return def.length() == 0 ? xml : xml.substring(xml.indexOf(def) + def.length()).trim();
	}

	/**
	 * Un Id que empieza por prefix y no está ya en el documento.
	 */
	public static String getIdNotRepeated(String prefix, Document doc)
	{
		String id = prefix;
		// Tries prefix, then prefix1, prefix2 and so on. With "Sig" and "Sig1" taken, the result
		// is "Sig2".
		for (int i = 1; getElementById(doc, id) != null; i++)
			id = prefix + i;
		return id;
	}

	/**
	 * Espacio de nombres de XAdES para el tipo de datos (10 = v1.3.2, otro = v1.2.2).
	 */
	public static String getXAdESEtsiNamespace(long dataType)
	{
		return dataType == Constants.XADES_1_3_2_FORMAT ? XMLConstants.XADES_1_3_2_NAMESPACE : XMLConstants.XADES_1_2_2_NAMESPACE;
	}

	/**
	 * Atributo Type de la referencia a SignedProperties para el tipo de datos.
	 */
	public static String getXAdESSPEtsiNamespace(Long dataType)
	{
		// The v1.3.2 type URI carries no version. Any other value, null included, uses the v1.2.2
		// namespace plus "SignedProperties".
		return dataType != null && dataType.longValue() == Constants.XADES_1_3_2_FORMAT ? "http://uri.etsi.org/01903#SignedProperties"
			: XMLConstants.XADES_1_2_2_NAMESPACE + "SignedProperties";
	}

	/**
	 * URI del algoritmo de resumen para el identificador del motor de proveedores (1 SHA-1, 2 MD5,
	 * 15 SHA-256, 18 SHA-512); SHA-1 si no se indica.
	 */
	public static String getDigestAlgorithmNameSpaceByAsfConstantId(Long id)
	{
		// A null id counts as 1, and any id not listed also gives SHA-1.
		switch (id == null ? 1 : id.intValue())
		{
			case 2:
				return "http://www.w3.org/2001/04/xmldsig-more#md5";
			case 15:
				return "http://www.w3.org/2001/04/xmlenc#sha256";
			case 18:
				return "http://www.w3.org/2001/04/xmlenc#sha512";
			default:
				return "http://www.w3.org/2000/09/xmldsig#sha1";
		}
	}

	/**
	 * Comprueba que el XML no declara entidades (salvo que la propiedad eal.entities.resolveEntities
	 * lo permita). Los datos vacíos o que no son XML no tienen entidades.
	 */
	public static ResultInfo checkEALEntityXML(InputStream is)
	{
		// With the property enabled, the check is skipped entirely and reported as passing,
		// exactly like a document without entities.
		if (is == null || UtilProperties.getPropertyAsBoolean(UtilProperties.PROPERTY_EAL_RESOLVE_ENTITIES, false))
			return new ResultInfo(false, "", "");
		try
		{
			DefaultHandler2 handler = new DefaultHandler2()
			{
				public void internalEntityDecl(String name, String value) throws SAXException
				{
					// Throwing from a declaration callback stops the parse at the first entity
					// declared. The catch below turns that into the error result, ahead of the
					// generic catch.
					throw new XMLEntityException("Entidad definida en el XML: " + name);
				}

				public void externalEntityDecl(String name, String publicId, String systemId) throws SAXException
				{
					throw new XMLEntityException("Entidad externa definida en el XML: " + name);
				}

				public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId)
				{
					// la DTD externa se lee (name es null si el analizador no usa EntityResolver2)
					if (name == null || "[dtd]".equals(name))
						return null;
					return new InputSource(new ByteArrayInputStream(new byte[0]));
				}
			};
			SAXParser parser = getSAXParser();
			// Declaration events reach a SAX parser only through this property, not through the
			// handler passed to parse. Without it, the two entity callbacks above would never
			// fire, and every document would pass.
			parser.setProperty("http://xml.org/sax/properties/declaration-handler", handler);
			// el flujo no se cierra: quien llama lo vuelve a leer tras un reset
			parser.parse(new FilterInputStream(is)
			{
				public void close()
				{
				}
			}, handler);
		}
		catch (XMLEntityException e)
		{
			log.writeTrace(10, e.getMessage());
			return new ResultInfo(true, ErrorCodeConstants.XMLCOMPONENT_EAL_ERROR, e.getMessage());
		}
		catch (Exception e)
		{
			log.writeTrace(30, "Los datos no son un XML analizable: " + e.getMessage());
		}
		return new ResultInfo(false, "", "");
	}

	public static ResultInfo checkEALEntityXML(byte[] data)
	{
		// Null or zero-length data becomes a null stream, which reports no error without parsing.
		return checkEALEntityXML(data == null || data.length == 0 ? null : new ByteArrayInputStream(data));
	}

	public static ResultInfo checkEALEntityXML(String data)
	{
		try
		{
			// The string is encoded with the charset its own declaration names, so the bytes match
			// what the parser will decode. UTF-8 is used when nothing is declared.
			return checkEALEntityXML(data == null ? null : data.getBytes(getEncoding(data, "UTF-8")));
		}
		catch (UnsupportedEncodingException e)
		{
			// An unknown declared charset falls back to the platform default encoding.
			return checkEALEntityXML(data.getBytes());
		}
	}

	/**
	 * Resolutor de xmlsec para las referencias externas (http:, https:, file:) que las obtiene con el
	 * ResourceFetcher configurado en el componente.
	 */
	public static ResourceResolverSpi getResourceResolver()
	{
		return new ResourceResolverSpi()
		{
			public boolean engineCanResolve(Attr uri, String baseURI)
			{
				String value = uri.getNodeValue().toLowerCase();
				// Only handles references when a fetcher is configured. URIs containing '#' are
				// left to other resolvers, and the scheme check ignores case.
				return XMLComponent.getResourceFetcherImpl() != null && value.indexOf('#') < 0
					&& (value.startsWith("http:") || value.startsWith("https:") || value.startsWith("file:"));
			}

			public XMLSignatureInput engineResolve(Attr uri, String baseURI) throws ResourceResolverException
			{
				try
				{
					ResourceFetcherIface fetcher = XMLComponent.getResourceFetcherImpl();
					XMLSignatureInput result = new XMLSignatureInput(fetcher.getResource(uri.getNodeValue()));
					result.setSourceURI(uri.getNodeValue());
					return result;
				}
				catch (Throwable t)
				{
					// Any failure, Errors included, is reported as a resolver exception.
					throw new ResourceResolverException("generic.EmptyMessage", new Exception(t), uri, baseURI);
				}
			}
		};
	}
}

/*
 * Streams one element of a parsed document to output in canonicalized form, and at the same time
 * copies each outermost ds:Signature subtree as raw bytes into the signatures list. The element is
 * chosen by its id attribute, or is the root when no id is given. startElement pushes a namespace
 * map and a list of already rendered prefixes for each open element, and endElement pops them, so
 * canonicalizeStartTag, isNamespaceRendered and compareAttrs all read the current element's level.
 * Start tags are rebuilt with sorted attributes and only the namespace declarations the element
 * needs, while text is escaped and run through the library canonicalizer. The public fields are
 * read as settings during the parse, and signatures is filled by it; elementToSignId and
 * withoutSignatures are overwritten when the document's first element is a ds:Signature.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.byblock.util;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.stream.ByteArrayOutputStream;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.org.apache.xml.security.Init;
import rallelio.libs.org.apache.xml.security.c14n.Canonicalizer;

public class ByBlockCanonicalizedElementFinderXMLHandler extends DefaultHandler {
	private static Log log = UtilLogs
			.getLog(ByBlockCanonicalizedElementFinderXMLHandler.class);

	// input parameters
	public OutputStream output = null;
	/**
	 * Receives one byte array per outermost ds:Signature element, built from raw start tags,
	 * escaped text and end tags in document order; a nested ds:Signature stays inside its outer
	 * entry.
	 */
	public ArrayList signatures = new ArrayList();
	/**
	 * Compared case-insensitively with the value of the first attribute named id in any case; null
	 * or empty selects the root element. When the root is a ds:Signature and this is null,
	 * startElement fills it in.
	 */
	public String elementToSignId = null;
	/**
	 * True only while the target's own start or end tag is being handled, so the exclusive and
	 * enveloping checks can tell the target's tags apart from its content.
	 */
	private boolean targetStartPending = false;
	private boolean targetEndPending = false;

	/**
	 * True from the target's start tag until its matching end tag; only then does anything reach
	 * output.
	 */
	private boolean inTarget = false;
	public String encoding = null;
	/**
	 * When true, anything inside a ds:Signature is kept out of output even within the target,
	 * though it is still captured into signatures.
	 */
	public boolean withoutSignatures = true;
	private boolean insideSignature = false;

	/**
	 * depth is the current nesting level, 1 for the root; targetDepth and signatureDepth record
	 * the level where the target and the open signature began, so endElement can tell which
	 * closing tag ends them.
	 */
	private int depth = 0;
	private int targetDepth = -1;
	private int signatureDepth = -1;
	private boolean firstElement = true;
	/**
	 * Set when the root element itself is a ds:Signature; then the target's content is kept out of
	 * the signature buffer and only the target's own start and end tags are copied there.
	 */
	private boolean enveloping = false;

	// When inside a signature, 'true' leaves out the target element's own tags
	public boolean exclusive = false;

	/**
	 * Created in startDocument, so characters relies on startDocument having run first.
	 */
	private Canonicalizer canonicalizer = null;
	/**
	 * Collects the open signature's raw bytes; it is swapped for a new buffer each time an
	 * outermost signature closes.
	 */
	private ByteArrayOutputStream signatureBuffer = new ByteArrayOutputStream();

	/**
	 * Stack with one prefix-to-URI map per open element, above a base level that maps the empty
	 * prefix to the empty URI. It always has the same size as namespaceNames, because both are
	 * pushed in startElement and popped in endElement.
	 */
	private ArrayList namespaceMaps = new ArrayList();
	/**
	 * Stack of prefix lists. Each level starts as a copy of its parent's list and gains the
	 * prefixes rendered on that element, so a declaration already in scope with the same URI is
	 * not repeated on descendants.
	 */
	private ArrayList namespaceNames = new ArrayList();
	private String xmlnsPrefix = "xmlns";

	/**
	 * Seeds the base level of both stacks, so the root can find a parent level at size - 2 and the
	 * empty default namespace counts as already rendered.
	 */
	public ByBlockCanonicalizedElementFinderXMLHandler() {
		HashMap newMap = new HashMap();
		newMap.put("", "");
		this.namespaceMaps.add(newMap);
		ArrayList newList = new ArrayList(newMap.keySet());
		this.namespaceNames.add(newList);
		this.encoding = "UTF-8";
	}

	public void startDocument() throws SAXException {
		try {
			// Init.init sets up the Apache XML Security library before a Canonicalizer is
			// requested; the URI names inclusive Canonical XML 1.0 without comments. Any failure,
			// errors included, is wrapped in a SAXException and stops the parse.
			Init.init();
			this.canonicalizer = Canonicalizer
					.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		} catch (Throwable ex) {
			throw new SAXException(new Exception(ex));
		}
	}

	/**
	 * SAX calls this before the startElement of the declaring element, so the prefix and URI land
	 * on the level that is topmost at that moment: the enclosing element's, or the base level for
	 * the root. startElement then copies both into the new level.
	 */
	public void startPrefixMapping(String prefix, String URI)
			throws SAXException {

		((ArrayList) this.namespaceNames.get(this.namespaceNames.size() - 1))
				.add(prefix);
		((HashMap) this.namespaceMaps.get(this.namespaceMaps.size() - 1)).put(
				prefix, URI);
	}

	public void startElement(String namespaceURI, String localName,
			String elementNameQ, Attributes attributes) throws SAXException {
		// depth and both stacks advance first, so every check below, and the comparator used by
		// canonicalizeStartTag, sees this element's level.
		this.depth += 1;
		HashMap parentMap = (HashMap) this.namespaceMaps.get(this.namespaceMaps
				.size() - 1);
		HashMap currentMap = addNamespaceDeclarations(attributes, parentMap);
		this.namespaceMaps.add(currentMap);

		ArrayList newList = new ArrayList(
				(ArrayList) this.namespaceNames.get(this.namespaceNames.size() - 1));
		this.namespaceNames.add(newList);

		// Only the literal qualified name ds:Signature is recognized, and further ones are ignored
		// while one is open, so signatureDepth marks the outermost.
		if (elementNameQ.equals("ds:Signature") && !this.insideSignature) {
			log.writeTrace(
					20,
					"Se encontro un nodo " + "ds:Signature");
			this.insideSignature = true;
			this.signatureDepth = this.depth;

			// A ds:Signature as the root switches to enveloping mode: the target is searched for
			// inside the signature, and withoutSignatures is cleared so signature content can
			// reach output.
			if (this.firstElement) {
				log
						.writeTrace(
								20,
								"Es el primer tag del documento. Se parsea como una Enveloping");
				if (this.elementToSignId == null) {

					// The default id depends on whether the ETSI URI is mapped to any prefix in
					// scope at the root; a root declaring it gets Object-D0, any other root gets
					// Object.
					if (currentMap.containsValue("http://uri.etsi.org/01903/v1.2.2#")) {

						this.elementToSignId = "Object-D0";
					} else {

						this.elementToSignId = "Object";
					}
				}
				this.withoutSignatures = false;
				this.enveloping = true;
			}
		}

		// getIdValue takes the first attribute named id in any case, e.g. ID or Id, and the
		// comparison with elementToSignId also ignores case.
		String elementIdValue = getIdValue(attributes);
		if ((elementIdValue != null) && (this.elementToSignId != null)
				&& (elementIdValue.equalsIgnoreCase(this.elementToSignId))) {
			this.targetDepth = this.depth;
			this.inTarget = true;
			this.targetStartPending = true;
		}

		// With no id to search for, the first element (the root) becomes the target, and inTarget
		// then stays true until the root closes, so the whole document is selected.
		if ((!this.inTarget) && 
				((this.elementToSignId == null) || (this.elementToSignId
						.equals("")))) {
			log
					.writeTrace(
							20,
							"ElementToSignId no definido. Se quiere seleccionar todo.");

			this.targetDepth = this.depth;
			this.inTarget = true;
			this.targetStartPending = true;
		}

		try {
			// The signature buffer gets raw, uncanonicalized tags; in enveloping mode the target's
			// descendants are skipped and only the target's own start tag is kept.
			if (this.insideSignature) {
				if ((!this.enveloping) || (!this.inTarget)
						|| (this.targetStartPending)) {

					String tag = rawStartTag(elementNameQ, attributes);
					this.signatureBuffer.write(tag.getBytes(this.encoding));
				}
			}

			if (this.inTarget) {
				// Computed even when not written, because canonicalizeStartTag records the
				// prefixes it renders in this level's list, which descendants inherit.
				String tag = canonicalizeStartTag(elementNameQ, attributes);
				// Outside signatures every target tag is written. Inside one, a tag is written
				// only when withoutSignatures is false, and with exclusive set the target's own
				// start tag is dropped while its content stays.
				if ((!this.insideSignature)
						|| (
								(this.insideSignature)
								&& (!this.withoutSignatures)
								&& (
										(!this.exclusive) || 
										(!this.targetStartPending)))) {
					this.output.write(tag.getBytes(this.encoding));
				}
				// Cleared after the first pass, so later elements count as content rather than as
				// the target's start.
				if (this.targetStartPending) {

					log.writeTrace(20,
							"Se encontro el nodo buscado: " + tag);

					this.targetStartPending = false;
				}
			}
		} catch (Throwable ex) {
			log.writeTrace(10, TBSException
					.getStackTrace(ex));
			throw new SAXException(new Exception(ex));
		}
		// Cleared after the root is handled, so only the root can trigger enveloping mode.
		this.firstElement = false;
	}

	/**
	 * Stops at the first match and returns null when no attribute is named id.
	 */
	private static String getIdValue(Attributes attributes) {
		String elementIdValue = null;
		for (int i = 0; (elementIdValue == null)
				&& (i < attributes.getLength()); i++) {
			String qName = attributes.getQName(i);
			if (qName.equalsIgnoreCase("id")) {
				elementIdValue = attributes.getValue(i);
			}
		}
		return elementIdValue;
	}

	/**
	 * Builds a start tag in Canonical XML order: declarations first (by prefix, default first),
	 * then unprefixed attributes by name, then prefixed ones by namespace URI and local name. A
	 * declaration appears only when isNamespaceRendered says so, and its value comes from the
	 * in-scope map. Example: b, a, x:c and xmlns:x on e give <e xmlns:x="..." a="..." b="..."
	 * x:c="...">.
	 */
	private String canonicalizeStartTag(String elementNameQ,
			Attributes attributes) {
		HashMap inheritedMap = (HashMap) this.namespaceMaps
				.get(this.namespaceMaps.size() - 1);
		ArrayList inheritedNames = (ArrayList) this.namespaceNames
				.get(this.namespaceNames.size() - 1);
		String tag = "";

		ArrayList attributeNames = new ArrayList();
		for (int i = 0; i < attributes.getLength(); i++) {
			attributeNames.add(attributes.getQName(i));
		}
		// A prefixed element always gets a candidate declaration for its own prefix, even an
		// inherited one, so it can be declared here when isNamespaceRendered finds it not yet
		// rendered.
		String elementPrefix = getPrefix(elementNameQ);
		if ((elementPrefix != null)
				&& (!attributeNames.contains(new StringBuilder().append("xmlns:")
						.append(elementPrefix).toString()))) {
			attributeNames.add(new StringBuilder().append("xmlns:").append(
					elementPrefix).toString());
		}
		Collections.sort(attributeNames, new AttributeNameComparator(this));
		for (Iterator iter = attributeNames.iterator(); iter.hasNext();) {
			String attrName = (String) iter.next();
			if (isNamespaceDeclaration(attrName)) {
				String localName = getLocalName(attrName);
				boolean rendered = isNamespaceRendered(localName, elementNameQ,
						attributes);
				if (rendered) {
					// The value is read from this level's map, so a declaration added above for an
					// inherited prefix carries the ancestor's URI.
					String value = escapeAttributeValue((String) inheritedMap.get(localName));
					tag = new StringBuilder().append(tag).append(" ").append(attrName)
							.append("=\"").append(value).append("\"").toString();

					// Recording the prefix in this level's list keeps descendants, which copy the
					// list, from rendering it again unless its URI changes.
					inheritedNames.add(localName);
				}
			} else {
				String value = escapeAttributeValue(attributes.getValue(attrName));
				tag = new StringBuilder().append(tag).append(" ").append(attrName)
						.append("=\"").append(value).append("\"").toString();
			}
		}

		tag = new StringBuilder().append("<").append(elementNameQ).append(tag)
				.append(">").toString();

		return tag;
	}

	/**
	 * Applies Canonical XML attribute escaping: &, <, the double quote, tab, newline and carriage
	 * return become references, and > stays literal. Null input returns null.
	 */
	private static String escapeAttributeValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\t': sb.append("&#x9;"); break;
			case '\n': sb.append("&#xA;"); break;
			case '\r': sb.append("&#xD;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Applies Canonical XML text escaping: &, <, > and carriage return become references, while
	 * tab and newline stay literal.
	 */
	private static String escapeText(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\r': sb.append("&#xD;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Keeps attributes in parser order with no namespace handling; its result goes only to the
	 * signature buffer.
	 */
	private static String rawStartTag(String elementNameQ, Attributes attributes) {
		String tag = "";
		for (int i = 0; i < attributes.getLength(); i++) {
			String attrName = attributes.getQName(i);
			String value = escapeAttributeValue(attributes.getValue(i));
			tag = new StringBuilder().append(tag).append(" ").append(attrName)
					.append("=\"").append(value).append("\"").toString();
		}
		tag = new StringBuilder().append("<").append(elementNameQ).append(tag)
				.append(">").toString();

		return tag;
	}

	/**
	 * Decides whether a declaration appears on this start tag. For the element's own prefix (empty
	 * when unprefixed), it appears if the prefix is not yet in this level's list or its URI
	 * differs from the parent's. Any other prefix appears only when an attribute uses it: xmlns:y
	 * on <x:e y:a="1"> is rendered, but on <x:e b="1"> it is not.
	 */
	private boolean isNamespaceRendered(String localName,
			String elementNameQ, Attributes attributes) {
		boolean rendered = false;
		int size = this.namespaceMaps.size();
		// size - 2 is the enclosing element's level, or the base level for the root; it exists
		// because startElement pushes before this is called.
		HashMap parentMap = (HashMap) this.namespaceMaps.get(size - 2);
		String parentValue = (String) parentMap.get(localName);
		HashMap currentMap = (HashMap) this.namespaceMaps.get(size - 1);
		String currentValue = (String) currentMap.get(localName);
		ArrayList currentNames = (ArrayList) this.namespaceNames
				.get(size - 1);

		String elementPrefix = getPrefix(elementNameQ);
		if (elementPrefix == null) {
			elementPrefix = "";
		}
		if (localName.equals(elementPrefix)) {
			if (!currentNames.contains(localName))
				rendered = true;
			else {
				if (!currentValue.equals(parentValue))
					rendered = true;
			}
		} else {
			for (int i = 0; (!rendered) && (i < attributes.getLength()); i++) {
				String attrName = attributes.getQName(i);
				rendered = localName.equals(getPrefix(attrName));
			}
		}
		return rendered;
	}

	private String getPrefixOrEmpty(String qName) {
		String prefix = getPrefix(qName);
		if (prefix == null) {
			prefix = "";
		}
		return prefix;
	}

	/**
	 * Orders qualified names: declarations before other attributes, declarations by prefix with
	 * the empty default first, unprefixed attributes before prefixed ones, and prefixed ones by
	 * URI, then local name. Example: xmlns, xmlns:z, a, b, x:c.
	 */
	public int compareAttrs(Object objAttr1, Object objAttr2) {
		String attr1 = (String) objAttr1;
		String attr2 = (String) objAttr2;
		boolean is1NamespaceDeclaration = isNamespaceDeclaration(attr1);
		boolean is2NamespaceDeclaration = isNamespaceDeclaration(attr2);

		if (is1NamespaceDeclaration) {
			if (is2NamespaceDeclaration) {
				String localName1 = getLocalName(attr1);
				String localName2 = getLocalName(attr2);
				return localName1.compareTo(localName2);
			}
			return -1;
		}

		if (is2NamespaceDeclaration) {
			return 1;
		}
		String prefix1 = getPrefix(attr1);
		String prefix2 = getPrefix(attr2);
		if (prefix1 == null) {
			if (prefix2 == null)
				return attr1.compareTo(attr2);
			return -1;
		}
		if (prefix2 == null) {
			return 1;
		}
		// URIs come from the topmost map, so sorting must run while the element being sorted is on
		// top of the stack.
		HashMap currentMap = (HashMap) this.namespaceMaps
				.get(this.namespaceMaps.size() - 1);
		String uri1 = (String) currentMap.get(prefix1);
		String uri2 = (String) currentMap.get(prefix2);

		int compResult = uri1.compareTo(uri2);
		if (compResult != 0) {
			return compResult;
		}
		String localName1 = getLocalName(attr1);
		String localName2 = getLocalName(attr2);
		return localName1.compareTo(localName2);
	}

	/**
	 * True for both xmlns and xmlns:p, since getPrefix returns xmlns in either case.
	 */
	private boolean isNamespaceDeclaration(String qName) {
		String prefix = getPrefix(qName);
		return this.xmlnsPrefix.equals(prefix);
	}

	/**
	 * Returns the part after the first colon, the empty string for a bare xmlns, or otherwise the
	 * whole name; so xmlns:ds gives ds and xmlns gives the empty key used in the maps.
	 */
	private String getLocalName(String qName) {
		String localName = null;
		String[] splitName = qName.split(":");
		if (splitName.length > 1) {
			localName = splitName[1];
		} else if (this.xmlnsPrefix.equals(splitName[0])) {
			localName = "";
		} else {
			localName = splitName[0];
		}
		return localName;
	}

	@SuppressWarnings("unchecked")
	private Iterator sortedAttributeNames(String elementQName,
			Attributes attributes) {
		ArrayList attributeNames = new ArrayList();
		for (int i = 0; i < attributes.getLength(); i++) {
			attributeNames.add(attributes.getQName(i));
		}
		String elemPrefix = getPrefix(elementQName);
		if ((elemPrefix != null)
				&& (!attributeNames.contains(new StringBuilder().append("xmlns:")
						.append(elemPrefix).toString()))) {
			attributeNames.add(new StringBuilder().append("xmlns:").append(
					elemPrefix).toString());
		}
		Collections.sort(attributeNames, new AttributeNameComparator(this));
		return attributeNames.iterator();
	}

	/**
	 * Copies the parent map and overlays this element's xmlns attributes, with a bare xmlns stored
	 * under the empty key, so each level holds everything in scope and the parent's map is left
	 * unchanged.
	 */
	@SuppressWarnings("unchecked")
	private HashMap addNamespaceDeclarations(Attributes attributes,
			HashMap parentMap) {
		HashMap currentMap = new HashMap(parentMap);
		for (int i = 0; i < attributes.getLength(); i++) {
			String attrName = attributes.getQName(i);
			String attrValue = attributes.getValue(i);
			if (isNamespaceDeclaration(attrName)) {
				String[] splitName = attrName.split(":");
				if (splitName.length > 1) {
					currentMap.put(splitName[1], attrValue);
				} else {
					currentMap.put("", attrValue);
				}
			}
		}
		return currentMap;
	}

	/**
	 * Returns the part before the first colon, xmlns for a bare xmlns so that it counts as a
	 * declaration, or otherwise null.
	 */
	private String getPrefix(String qName) {
		String prefix = null;
		String[] splitName = qName.split(":");
		if (splitName.length > 1) {
			prefix = splitName[0];
		} else if (this.xmlnsPrefix.equals(splitName[0])) {
			prefix = this.xmlnsPrefix;
		}
		return prefix;
	}

	public void endElement(String namespaceURI, String localName,
			String elementNameQ) throws SAXException {
		try {
			String tag = new StringBuilder().append("</").append(elementNameQ)
					.append(">").toString();
			if (this.inTarget) {
				// The target ends at the closing tag at its own depth; targetEndPending marks this
				// tag as the target's own, so exclusive can drop it.
				if (this.targetDepth == this.depth) {
					this.inTarget = false;
					this.targetDepth = -1;
					this.targetEndPending = true;
				}

				if ((!this.insideSignature)
						|| (
								(this.insideSignature)
								&& (!this.withoutSignatures)
								&& (
										(!this.exclusive) || 
										(!this.targetEndPending)))) {
					this.output.write(tag.getBytes(this.encoding));
				}

			}
			// In enveloping mode inTarget is already false at the target's own end tag, so that
			// tag is kept while its content was skipped.
			if (this.insideSignature) {
				if ((!this.enveloping) || (!this.inTarget)
						|| (this.targetEndPending)) {

					this.signatureBuffer.write(tag.getBytes(this.encoding));
				}

				// When the outermost signature closes, its buffer becomes one entry in signatures
				// and a fresh buffer starts for the next one.
				if (this.signatureDepth == this.depth) {
					this.insideSignature = false;
					this.signatures.add(this.signatureBuffer.toByteArray());
					this.signatureBuffer = new ByteArrayOutputStream();
				}

			}

			if (this.targetEndPending) {

				log.writeTrace(20,
						new StringBuilder().append(
								"Se encontro el nodo buscado: ").append(tag)
								.toString());

				this.targetEndPending = false;
			}
			// Popped last, because the depth comparisons above need the closing element's depth.
			this.depth -= 1;
			this.namespaceMaps.remove(this.namespaceMaps.size() - 1);
			this.namespaceNames.remove(this.namespaceNames.size() - 1);
		} catch (Throwable ex) {
			log.writeTrace(10, TBSException
					.getStackTrace(ex));
			throw new SAXException(new Exception(ex));
		}
	}

	public void characters(char[] values, int start, int length)
			throws SAXException {
		try {
			if (this.inTarget) {
				// Text inside a signature is canonicalized only when withoutSignatures is false;
				// text outside signatures always is.
				if ((this.insideSignature) && (!this.withoutSignatures)) {
					// Escaped text is wrapped in <a></a>, parsed and canonicalized, and then 3
					// bytes are cut from the front and 4 from the end. For example, x>y escapes to
					// x&gt;y, canonicalizes as <a>x&gt;y</a>, and the 13 - 7 = 6 bytes after <a>
					// are x&gt;y.
					String tag = escapeText(new String(values, start, length));
					String hack = new StringBuilder().append("<a>").append(tag)
							.append("</a>").toString();
					byte[] canonicalBytes = this.canonicalizer
							.canonicalizeSubtree(XMLUtil.getDocumentFromData(hack.getBytes(this.encoding),
									false, false, this.encoding));
					byte[] valueBytes = new byte[canonicalBytes.length
							- "<a></a>".length()];
					System.arraycopy(canonicalBytes, "<a>".length(),
							valueBytes, 0, valueBytes.length);
					this.output.write(valueBytes);
				} else if (!this.insideSignature) {
					String tag = escapeText(new String(values, start, length));
					String hack = new StringBuilder().append("<a>").append(tag)
							.append("</a>").toString();
					byte[] canonicalBytes = this.canonicalizer
							.canonicalizeSubtree(XMLUtil.getDocumentFromData(hack.getBytes(this.encoding),
									false, false, this.encoding));
					byte[] valueBytes = new byte[canonicalBytes.length
							- "<a></a>".length()];
					System.arraycopy(canonicalBytes, "<a>".length(),
							valueBytes, 0, valueBytes.length);
					this.output.write(valueBytes);
				}
			}
			// The signature buffer gets escaped but uncanonicalized text, except for target
			// content in enveloping mode.
			if (this.insideSignature) {
				if ((!this.enveloping) || (!this.inTarget)) {
					String tag = escapeText(new String(values, start, length));
					this.signatureBuffer.write(tag.getBytes(this.encoding));
				}
			}
		} catch (Throwable ex) {
			log.writeTrace(10, TBSException
					.getStackTrace(ex));
			throw new SAXException(new Exception(ex));
		}
	}

	/**
	 * Adapts compareAttrs to Comparator, so Collections.sort orders names against the handler's
	 * current namespace level.
	 */
	private static final class AttributeNameComparator
	  implements java.util.Comparator
	{
	  private ByBlockCanonicalizedElementFinderXMLHandler handler;

	  AttributeNameComparator(ByBlockCanonicalizedElementFinderXMLHandler handler)
	  {
	    this.handler = handler;
	  }

	  private int compareNames(String attrName1, String attrName2)
	  {
	    return this.handler.compareAttrs(attrName1, attrName2);
	  }

	  public final int compare(Object obj1, Object obj2)
	  {
	    return compareNames((String)obj1, (String)obj2);
	  }
	}
}

/*
 * Gathers the signature elements of a parsed document into output as one XML fragment.
 * startDocument writes <tag>, each captured subtree is appended as its tags and escaped text
 * arrive, and endDocument writes </tag>, so a document with no signature yields <tag></tag>. A
 * capture starts at the first start tag whose rendered text contains ds:Signature and lasts until
 * the end tag at the same depth. Everything outside a capture is dropped, and a match inside an
 * open capture does not start a new one.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.byblock.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.stream.ByteArrayOutputStream;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;

public class ByBlockEnvelopedSignaturesWithoutContentXMLHandler extends
		DefaultHandler {
	private static Log log = UtilLogs
			.getLog(ByBlockEnvelopedSignaturesWithoutContentXMLHandler.class);

	// input parameters
	public ByteArrayOutputStream output = new ByteArrayOutputStream();

	private boolean inTarget = false;
	public String encoding = null;
	private boolean insideSignature = false;

	private int depth = 0;
	/**
	 * Depth of the start tag that opened the current capture, used to find its closing tag.
	 */
	private int signatureDepth = -1;

	public ByBlockEnvelopedSignaturesWithoutContentXMLHandler() {
		this.encoding = "UTF-8";
	}

	public void startDocument() throws SAXException {
		try {
			String tag = "<tag>";
			this.output.write(tag.getBytes(this.encoding));

		} catch (Throwable ex) {
			log.writeTrace(10, TBSException
					.getStackTrace(ex));

			throw new SAXException(new Exception(ex));
		}
	}

	public void endDocument() throws SAXException {
		try {
			String tag = "</tag>";
			this.output.write(tag.getBytes(this.encoding));

		} catch (Throwable ex) {
			log.writeTrace(10, TBSException
					.getStackTrace(ex));

			throw new SAXException(new Exception(ex));
		}
	}

	public void startElement(String namespaceURI, String localName,
			String elementNameQ, Attributes attributes) throws SAXException {
		this.depth += 1;

		String tag = new StringBuilder().append("<").append(elementNameQ)
				.toString();
		int l = attributes.getLength();
		for (int i = 0; i < l; i++) {
			tag = new StringBuilder().append(tag).append(" ")
					.append(attributes.getQName(i)).append("=").append("\"")
					.append(escapeAttributeValue(attributes.getValue(i))).append("\"").toString();
		}
		tag = new StringBuilder().append(tag).append(">").toString();

		// The test is a substring search over the whole rendered tag, attributes included, so e.g.
		// <ds:SignatureValue> or an attribute value containing ds:Signature also opens a capture.
		if ((tag.contains("ds:Signature")) && (!this.insideSignature)) {
			this.insideSignature = true;
			this.signatureDepth = this.depth;
		}

		try {
			if (this.insideSignature)
				this.output.write(tag.getBytes(this.encoding));
		} catch (Throwable ex) {
			log.writeTrace(10, TBSException
					.getStackTrace(ex));

			throw new SAXException(new Exception(ex));
		}
	}

	public void endElement(String namespaceURI, String localName,
			String elementNameQ) throws SAXException {
		try {
			String tag = new StringBuilder().append("</").append(elementNameQ)
					.append(">").toString();
			if (this.insideSignature) {
				if (this.signatureDepth == this.depth) {
					this.insideSignature = false;
					this.signatureDepth = -1;
				}
				// The capture's own closing tag is still written after the flag is cleared,
				// because the write sits inside the outer check.
				this.output.write(tag.getBytes(this.encoding));
			}

			// Decremented after the comparison, which needs the closing element's depth.
			this.depth -= 1;
		} catch (Throwable ex) {
			log.writeTrace(10, TBSException
					.getStackTrace(ex));

			throw new SAXException(new Exception(ex));
		}
	}

	public void characters(char[] values, int start, int length)
			throws SAXException {
		try {
			if (this.insideSignature) {
				String tag = escapeText(new String(values, start, length));
				this.output.write(tag.getBytes(this.encoding));
			}
		} catch (Throwable ex) {
			log.writeTrace(10, TBSException
					.getStackTrace(ex));

			throw new SAXException(new Exception(ex));
		}
	}

	/**
	 * Escapes &, <, the double quote, tab, newline and carriage return as references; > stays
	 * literal.
	 */
	private static String escapeAttributeValue(String value) {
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
	 * Escapes &, <, > and carriage return; tab and newline stay literal.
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
}

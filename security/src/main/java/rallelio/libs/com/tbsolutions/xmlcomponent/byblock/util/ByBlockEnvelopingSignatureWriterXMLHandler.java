/*
 * Re-serialises an XML document to output as it is parsed by SAX, replacing the content of
 * ds:Object elements with the XML read from input. Start tags, end tags and text are written in
 * the configured encoding, with escapeXml applied to attribute values and text. When an element
 * whose qualified name contains "ds:Object" starts, its start tag is kept and its children and
 * text are dropped. Input is then parsed by a ByBlockEnvelopedSignatureWriterXMLHandler writing to
 * the same output, at the first child or, for an empty object, just before the end tag. A first
 * child named like Signature or QualifyingProperties instead ends object mode, so the rest is
 * copied as is.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.byblock.util;

import javax.xml.parsers.SAXParser;

import org.xml.sax.helpers.DefaultHandler;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;

/**
 * SAX handler that copies an XML document to {@link #output} and fills the
 * first ds:Object element with the data read from {@link #input}.
 */
public class ByBlockEnvelopingSignatureWriterXMLHandler extends DefaultHandler {

    private static Log logger = UtilLogs.getLog(ByBlockEnvelopingSignatureWriterXMLHandler.class);

    /**
     * Must be set before parsing; each tag and text run is written to it at once.
     */
    public java.io.OutputStream output = null;
    /**
     * Must be set before parsing; it is consumed by the nested parse that fills an object.
     */
    public java.io.InputStream input = null;
    /**
     * Charset for every written string and for parsing input; the constructor sets it to UTF-8.
     */
    public java.lang.String encoding = null;
    /**
     * Set when an object start tag is seen and cleared once that tag is written.
     */
    private boolean objectPending = false;
    /**
     * True from writing the object start tag until its first child is handled; only that child's
     * name is checked.
     */
    private boolean contentPending = false;
    /**
     * While true, text is dropped and nested start and end tags are not written.
     */
    private boolean insideObject = false;
    /**
     * Nesting level of the current element, 1 for the root.
     */
    private int depth = 0;
    /**
     * Level of the open object, or -1 outside one, so endElement can tell the object's own end tag
     * from its children's.
     */
    private int objectDepth = -1;
    /**
     * Set to 0 when an object opens and raised by each nested start; still 0 at the object's end
     * tag means it had no children.
     */
    private int childCount = -1;

    public ByBlockEnvelopingSignatureWriterXMLHandler() {
        this.encoding = "UTF-8";
    }

    @Override
    public void startElement(java.lang.String uri, java.lang.String localName, java.lang.String qName, org.xml.sax.Attributes attributes)
            throws org.xml.sax.SAXException {
        this.depth++;

        String startElementNodeToPrint = "<" + qName;

        for (int i = 0; i < attributes.getLength(); i++) {
            startElementNodeToPrint += " " + attributes.getQName(i) + "=\"" + escapeXml(attributes.getValue(i), true) + "\"";
        }

        startElementNodeToPrint += ">";

        // Matches a substring of the qualified name, so it relies on the "ds" prefix and ignores
        // the namespace URI.
        if (!this.insideObject && qName.contains("ds:Object")) {

            logger.writeTrace(20, "Se encontró un Object");

            this.objectDepth = this.depth;
            this.insideObject = true;
            this.objectPending = true;
        }

        try {
            if (this.insideObject) {

                this.childCount++;

                if (this.objectPending) {

                    this.childCount = 0;
                    this.output.write(startElementNodeToPrint.getBytes(this.encoding));
                    this.objectPending = false;
                    this.contentPending = true;

                    // ELements Signature and qualifying properties within the object
                    return;
                } else if (this.contentPending) {

                    // A Signature, SignatureProperties (with or without prefix) or QualifyingProperties
                    // (with any prefix) child marks the object as already holding signature structure.
                    // Only the name counts, not the attribute values. The tag is written and object
                    // mode ends, so the rest of the document is copied normally.
                    if (qName.contains("Signature") || qName.endsWith("QualifyingProperties")) {
                        this.output.write(startElementNodeToPrint.getBytes(this.encoding));
                        this.insideObject = false;
                        this.objectDepth = -1;
                    } else {
                        // The input is written through the parser, as for an empty object, so the
                        // object holds its root element as it was digested, and not the XML
                        // declaration nor what follows the root in the file.
                        ByBlockEnvelopedSignatureWriterXMLHandler db = new ByBlockEnvelopedSignatureWriterXMLHandler();
                        db.encoding = this.encoding;
                        db.output = this.output;
                        XMLUtil.doSAXInputSourceParseWithHandler(XMLUtil.getSAXParser(), this.input, this.encoding, db);
                    }
                    this.contentPending = false;
                    return;
                }
            } else {
                this.output.write(startElementNodeToPrint.getBytes(this.encoding));
            }

        } catch (Throwable t) {
            logger.writeTrace(10, TBSException.getStackTrace(t));
            // Any failure, including an unset output or input, is logged and rethrown as
            // SAXException, which stops the parse.
            throw new org.xml.sax.SAXException(new Exception(t));
        }
    }

    @Override
    public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) throws org.xml.sax.SAXException {
        try {

            String endElementNodeToPring = "</" + qName + ">";

            if (this.insideObject) {
                // Only the object's own end tag matches; end tags of its nested children fall
                // through unwritten.
                if (this.objectDepth == this.depth) {
                    this.insideObject = false;
                    this.objectDepth = -1;

                    // A self-closing <ds:Object/> arrives as a start then an end with no child, so
                    // childCount is still 0 and the input is written here, before the closing tag.
                    if (this.childCount == 0) {

                        logger.writeTrace(30, "Se escribe el contenido y se cierra el object");

                        ByBlockEnvelopedSignatureWriterXMLHandler db = new ByBlockEnvelopedSignatureWriterXMLHandler();
                        db.encoding = this.encoding;
                        db.signature = null;
                        db.output = this.output;
                        db.parent = "";

                        SAXParser parserInsert = XMLUtil.getSAXParser();
                        XMLUtil.doSAXInputSourceParseWithHandler(parserInsert, this.input, this.encoding, db);

                    }

                    this.childCount = -1;

                    this.output.write(endElementNodeToPring.getBytes(this.encoding));
                }
            } else {
                this.output.write(endElementNodeToPring.getBytes(this.encoding));
            }

            // Decremented on every path, pairing with the increment in startElement even after its
            // early returns.
            this.depth--;

        } catch (Throwable t) {
            logger.writeTrace(10, TBSException.getStackTrace(t));
            throw new org.xml.sax.SAXException(new Exception(t));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException {
        try {

            if (!this.insideObject) {
                String chars = escapeXml(new String(ch, start, length), false);
                this.output.write(chars.getBytes(this.encoding));
            }

        } catch (Throwable t) {
            logger.writeTrace(10, TBSException.getStackTrace(t));
            throw new org.xml.sax.SAXException(new Exception(t));
        }
    }

    /**
     * Null yields an empty string. In attributes, quote, tab and newline become references so they
     * survive attribute normalisation; text keeps them but escapes '>'. For example, a"b<c becomes
     * a&quot;b&lt;c as an attribute and a"b&lt;c as text.
     */
    private static String escapeXml(String value, boolean attribute) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append(attribute ? ">" : "&gt;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                case '\t': sb.append(attribute ? "&#x9;" : "\t"); break;
                case '\n': sb.append(attribute ? "&#xA;" : "\n"); break;
                case '\r': sb.append("&#xD;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}

/*
 * Rewrites a parsed document to output element by element, and inserts the bytes of signature just
 * before the closing tag of one chosen element, so they become its last child. Start tags keep the
 * parser's attribute order with escaped values, text is escaped, and every element is written as a
 * start and end tag pair, so an empty element comes out as <e></e>. No XML declaration is written.
 * Callbacks this class does not override, such as processingInstruction and ignorableWhitespace,
 * fall to DefaultHandler's empty methods and produce no output.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.byblock.util;

import java.io.OutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.stream.ByteArrayInputStream;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;

public class ByBlockEnvelopedSignatureWriterXMLHandler extends DefaultHandler
{
  private static Log log = UtilLogs.getLog(ByBlockEnvelopedSignatureWriterXMLHandler.class);

  /**
   * Qualified name of the element that receives the signature; only its first occurrence is used.
   */
  public String parent = null;
  public String encoding = null;
  public OutputStream output = null;
  /**
   * Read to its end once, when the chosen element closes; null means nothing is inserted.
   */
  public ByteArrayInputStream signature = null;
  private boolean startPending = false;
  private boolean inParentElement = false;
  /**
   * Set once the chosen element's start tag has been written, which stops any later element with
   * the same name from being chosen.
   */
  private boolean targetWritten = false;
  private int depth = 0;
  private int parentDepth = -1;

  public ByBlockEnvelopedSignatureWriterXMLHandler() {
    this.encoding = "UTF-8";
  }
  
  public void startElement(String namespaceURI, String localName, String elementNameQ, Attributes attributes) throws SAXException
  {
    this.depth += 1;
    String tag = new StringBuilder().append("<").append(elementNameQ).toString();
    int l = attributes.getLength();
    for (int i = 0; i < l; i++)
    {
      tag = new StringBuilder().append(tag).append(" ").append(attributes.getQName(i)).append("=").append("\"").append(escapeAttributeValue(attributes.getValue(i))).append("\"").toString();
    }

    tag = new StringBuilder().append(tag).append(">").toString();

    // When parent is null or empty, the parent is the first element seen, which is the root.
    // Otherwise the first element whose qualified name equals parent is chosen.
    if ((!this.targetWritten) && (
      (this.parent == null) || 
      (this.parent.equals("")) ||
      (this.parent.equals(elementNameQ))))
    {
      this.parentDepth = this.depth;
      this.inParentElement = true;
      this.startPending = true;
    }

    try
    {
      this.output.write(tag.getBytes(this.encoding));
      if ((this.inParentElement) && (this.startPending))
      {
        this.startPending = false;
        this.targetWritten = true;
      }
    } catch (Throwable ex) {
      log.writeTrace(10, TBSException.getStackTrace(ex));

      throw new SAXException(new Exception(ex));
    }
  }

  public void endElement(String namespaceURI, String localName, String elementNameQ)
    throws SAXException
  {
    try
    {
      String tag = new StringBuilder().append("</").append(elementNameQ).append(">").toString();

      // Only the closing tag at the chosen element's own depth triggers the insert, so a nested
      // element with the same name is not mistaken for it.
      if ((this.inParentElement) && 
        (this.parentDepth == this.depth))
      {
        try
        {
          if (this.signature != null) {
            byte[] buffer = new byte[128];
            int len = 0;
            // continue in a do-while jumps to the condition, so a read of -1 ends the loop without
            // writing; each pass copies up to 128 bytes.
            do {
              if ((len = this.signature.read(buffer)) == -1)
                continue;
              this.output.write(buffer, 0, len);
            }
            while (len != -1);
          }
        }
        catch (Throwable ex)
        {
          log.writeTrace(10, TBSException.getStackTrace(ex));

          throw new SAXException(new Exception(ex));
        }
        // Reset so the insert happens only once.
        this.inParentElement = false;
        this.parentDepth = -1;
      }

      this.output.write(tag.getBytes(this.encoding));

      this.depth -= 1;
    } catch (Throwable ex) {
      log.writeTrace(10, TBSException.getStackTrace(ex));

      throw new SAXException(new Exception(ex));
    }
  }

  public void characters(char[] values, int start, int length)
    throws SAXException
  {
    try
    {
      String tag = escapeText(new String(values, start, length));
      this.output.write(tag.getBytes(this.encoding));
    } catch (Throwable ex) {
      log.writeTrace(10, TBSException.getStackTrace(ex));

      throw new SAXException(new Exception(ex));
    }
  }

  /**
   * Escapes &, <, the double quote, tab, newline and carriage return as references; > stays
   * literal.
   */
  private static String escapeAttributeValue(String value)
  {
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
  private static String escapeText(String text)
  {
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

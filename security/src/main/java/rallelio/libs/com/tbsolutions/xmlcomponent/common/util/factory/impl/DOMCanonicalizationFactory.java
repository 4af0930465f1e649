/*
 * Turns signed-data bytes into the bytes that an XML-DSig transform yields, choosing the path by
 * the transform's algorithm URI. The XPath filter parses the data, evaluates the expression once
 * for each node, attribute and namespace node, deletes the nodes for which it is false, and
 * serializes the root. Base64 decodes the text. Enveloped-signature strips every element whose
 * local name is Signature. Any other URI is passed to the Apache Canonicalizer. Each call first
 * initializes the Apache security library and reports any failure through DigiDocException with
 * code 87.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl;

import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.CanonicalizationFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.javax.xml.bind.JAXBElement;
import rallelio.libs.org.apache.xml.security.Init;
import rallelio.libs.org.apache.xml.security.c14n.Canonicalizer;
import rallelio.libs.org.apache.xpath.CachedXPathAPI;
import rallelio.libs.org.apache.xpath.XPathAPI;
import rallelio.libs.org.apache.xpath.objects.XObject;

/**
 * Factoria de Canonicalizacion por defecto basada en la utilidad de Apache
 */
public class DOMCanonicalizationFactory implements CanonicalizationFactory {

    /** Transform de filtro por xpath*/
    public static final String XPATH_TRANSFORM = "http://www.w3.org/TR/1999/REC-xpath-19991116";
    /** Transform de BASE64*/
    public static final String BASE64_CANONICALIZATION = "http://www.w3.org/2000/09/xmldsig#base64";

    private static Log log = UtilLogs.getLog(DOMCanonicalizationFactory.class);

    public DOMCanonicalizationFactory() {
        super();
    }


    /**
     * Runs the library setup on its own; a failure is reported with code 86 rather than 87.
     */
    public void init() throws DigiDocException {
        try {
            Init.init();
        } catch (Exception ex) {
            DigiDocException.handleException(ex, 86);
        }
    }

    /**
     * Data must be a byte[] in targetEncoding; any other type fails its cast and is reported as
     * code 87.
     */
    public byte[] canonicalize(Object data, TransformType transform,
                               String targetEncoding) throws DigiDocException {
        byte[] retorno = null;

        try {
            Init.init();
            String strMetodo = transform.getAlgorithm();
            // A failure to decode the data for the trace is swallowed, so logging never aborts the
            // transform.
            try {
                log.writeTrace(30,"datos: " + new String((byte[])data,
                                                         targetEncoding));
            } catch (Exception e) {
            }
            if (strMetodo.equals(XPATH_TRANSFORM)) {
                Document document= XMLUtil.getDocumentFromData((byte[])data,
                        false, false, targetEncoding);
                // The expression comes from the value of the first content entry; with no content
                // it stays empty.
                String strXPath = "";
                List list = null;
                if ((list = transform.getContent()).size()>0) {
                    JAXBElement jaxbElem = (JAXBElement) list.get(0);
                    strXPath = jaxbElem.getValue().toString();
                }
                // The resolver is built before any removal, so prefixes declared anywhere in the
                // input, plus "ds", resolve inside the expression.
                DocumentPrefixResolver dpr = new DocumentPrefixResolver(document);
                NodeList nodeIterator = XPathAPI.selectNodeList(document.getDocumentElement(), "(//. | //@* | //namespace::*) ");
                // Hay que recorrerla "a mano"
                for (int i=0; i<nodeIterator.getLength(); i++) {
                    Node node = nodeIterator.item(i);
                    // Each node is used as the context; a false result marks it for removal.
                    XObject obj = XPathAPI.eval(node, strXPath, dpr);
                    if (obj.bool()==false) {
                        if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
                            Element owner = ((Attr) node).getOwnerElement();
                            // If the owner is gone or no longer holds an attribute of that name,
                            // nothing is removed and the index simply advances.
                            if (owner == null || !owner.hasAttribute(node.getNodeName())) {
                                continue;
                            }
                            owner.removeAttribute(node.getNodeName());
                        } else {
                            node.getParentNode().removeChild(node);
                        }
                        // The list is rebuilt and i is stepped back, so the next node, now at the
                        // same index, is checked. For [a,b,c], b fails at i=1, the list becomes
                        // [a,c], and after the loop's increment i=1 selects c.
                        i--;
                        // Cada vez que eliminamos uno hay que recargar el nodeiterator
                        nodeIterator = XPathAPI.selectNodeList(document.getDocumentElement(), "(//. | //@* | //namespace::*) ");
                    }
                }
                // Only the root element is serialized, so content outside it is not output.
                retorno = XMLUtil.nodeToBytesExactly(document.
                        getDocumentElement(), targetEncoding);
            } else if (strMetodo.equals(BASE64_CANONICALIZATION)) {
                // No XML parsing takes place here; the bytes are read as text in targetEncoding
                // and then base64-decoded.
                retorno = BASE64Decoder.decode(new String((byte[])data,
                        targetEncoding));
            } else if (strMetodo.equals("http://www.w3.org/2000/09/xmldsig#enveloped-signature")) {
                // Matches Signature elements in any namespace and at any depth.
                String expression = "//*[local-name()='Signature']";
                CachedXPathAPI api = new CachedXPathAPI();
                Element document = XMLUtil.getDocumentFromData((byte[])data,
                        false, false, targetEncoding).getDocumentElement();
                NodeList l = api.selectNodeList(document, expression);
                for (int i=0; i<l.getLength(); i++) {
                    Node n = l.item(i);
                    n.getParentNode().removeChild(n);
                }
                retorno = XMLUtil.nodeToBytesExactly(document, targetEncoding);
            }
            else {
                // An unknown URI makes getInstance throw, and that is reported as code 87.
                retorno = Canonicalizer.getInstance(strMetodo).canonicalizeSubtree(XMLUtil.getDocumentFromData((byte[])
                        data, false, false,
                        targetEncoding));
            }
        } catch (Exception ex) {
            // Detects Xerces errors about an unescaped '&' by exact message text and adds an
            // explanatory trace, but the error is still handled below.
            if (ex.getMessage()!=null 
                && ("The entity name must immediately follow the '&' in the entity reference."
                    .equals(ex.getMessage()) 
                    ||(ex.getMessage().startsWith("The reference to entity")
                       &&ex.getMessage().endsWith("must end with the ';' delimiter.")))){
                log.writeTrace(10,"Error al canonicalizar los datos." +
                    " Existen nodos con el caracter '&' y dicho caracter no es " +
                    "parseable por la libreria Xerces ya que es un caracter reservado " +
                    "para las variables xml. Si existe en el IssuerName del KeyInfo"+
                    " se recomienda el uso del SubjectKeyIdentifier."
                );
            }
            DigiDocException.handleException(ex, 87);
        }
        return retorno;
    }

}

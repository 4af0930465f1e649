/*
 * Builds an xmlsec Transforms list bound to one DOM document for a signature reference.
 * setDocument must be called first, because addTransform, addXPathTransform and getTransformObject
 * all use the document and transforms fields it sets; before that they fail or return null. Each
 * add call appends one transform, in call order, and xmlsec applies them in that order. A caller
 * collects the finished list through getTransformObject and casts it to Transforms.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl;

import java.util.Properties;

import org.w3c.dom.Document;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLNodeCreateException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLTransformationException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLConstants;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.dal.TransformDAL;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.XMLDSigServer;
import rallelio.libs.org.apache.xml.security.exceptions.XMLSecurityException;
import rallelio.libs.org.apache.xml.security.transforms.TransformationException;
import rallelio.libs.org.apache.xml.security.transforms.Transforms;
import rallelio.libs.org.apache.xml.security.transforms.params.InclusiveNamespaces;
import rallelio.libs.org.apache.xml.security.transforms.params.XPathContainer;

/**
 * Manipulador de transformaciones por defecto: construye un Transforms de xmlsec sobre el documento.
 */
public class Transform implements TransformDAL {

    private static Log log = UtilLogs.getLog(Transform.class);

    /**
     * Owner document for the parameter elements (InclusiveNamespaces, XPath) created alongside
     * each transform.
     */
    private Document document;
    /**
     * Transforms built up so far, kept in insertion order.
     */
    private Transforms transforms;

    /**
     * Este manipulador no usa propiedades
     */
    public void setProperties(Properties properties) {
    }

    /**
     * Fija el documento y crea en él una lista de transformaciones vacía
     */
    public void setDocument(Document document) {
        this.document = document;
        // A fresh list replaces any earlier one, so transforms added before a second setDocument
        // call are dropped.
        this.transforms = new Transforms(document);
    }

    /**
     * Añade una transformación; para la canonicalización exclusiva el parámetro es la lista de prefijos
     * incluidos (InclusiveNamespaces)
     */
    public void addTransform(String url, String algorithmNamespace) throws XMLTransformationException {
        try {
            // The parameter is attached only for the two exclusive-canonicalization URIs and only
            // when it is non-empty. For any other URI, a given algorithmNamespace is ignored and
            // the transform is added bare.
            if (algorithmNamespace != null && algorithmNamespace.length() > 0
                    && (Transforms.TRANSFORM_C14N_EXCL_OMIT_COMMENTS.equals(url)
                        || Transforms.TRANSFORM_C14N_EXCL_WITH_COMMENTS.equals(url)))
                transforms.addTransform(url, new InclusiveNamespaces(document, algorithmNamespace).getElement());
            else
                transforms.addTransform(url);
        }
        catch (TransformationException ex) {
            // The full stack trace goes only to the log; the thrown exception carries just the
            // URL.
            log.writeTrace(10, "Error al añadir la transformacion " + url + ": " + TBSException.getStackTrace(ex));
            throw new XMLTransformationException("Error al añadir la transformación " + url);
        }
    }

    /**
     * Añade una transformación XPath con la expresión dada (ds y el prefijo de XMLDSigServer quedan ligados a XMLDSig)
     */
    public void addXPathTransform(String expression) throws XMLTransformationException, XMLNodeCreateException {
        XPathContainer xpath = new XPathContainer(document);
        try {
            // Prefix bindings must be set before setXPath so the XPath element declares them; "ds"
            // is bound only when the expression uses "ds:".
            if (expression.indexOf("ds:") >= 0)
                xpath.setXPathNamespaceContext("xmlns:ds", XMLConstants.xmlns_xmldsig);
            // The length check stops an empty prefix from matching any ":" and binding a bare
            // "xmlns:" attribute.
            if (XMLDSigServer.getPREFIX().length() > 0 && expression.indexOf(XMLDSigServer.getPREFIX() + ":") >= 0)
                xpath.setXPathNamespaceContext("xmlns:" + XMLDSigServer.getPREFIX(), XMLConstants.xmlns_xmldsig);
        }
        catch (XMLSecurityException ex) {
            throw new XMLNodeCreateException("Error al crear el nodo XPath: " + ex.getMessage());
        }
        xpath.setXPath(expression);
        try {
            transforms.addTransform(Transforms.TRANSFORM_XPATH, xpath.getElementPlusReturns());
        }
        catch (TransformationException ex) {
            log.writeTrace(10, "Error al añadir la transformacion XPath: " + TBSException.getStackTrace(ex));
            throw new XMLTransformationException("Error al añadir la transformación XPath " + expression);
        }
    }

    /**
     * Returned as Object so the interface does not expose xmlsec types; it is null until
     * setDocument runs.
     */
    public Object getTransformObject() {
        return transforms;
    }
}

package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl;

import java.util.Hashtable;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLConstants;
import rallelio.libs.org.apache.xml.utils.PrefixResolver;
import rallelio.libs.org.apache.xpath.XPathAPI;

/**
 * This class is a helper for XPath Transforms
 */
final class DocumentPrefixResolver implements PrefixResolver {

    /** All namespaces */
    // Hashtable<prefix, namespaceURI>
    private Hashtable /* <String, String> */ namespaces;

    /**
     * Constructor DocumentPrefixResolver
     *
     * @param document
     * @throws TransformerException
     */
    public DocumentPrefixResolver(Document document)
            throws TransformerException {
        // Maps prefix to namespace URI; with Hashtable a null prefix or URI cannot be stored.
        this.namespaces = new Hashtable();

        // default prefix for xmldsig
        this.namespaces.put("ds", XMLConstants.xmlns_xmldsig);

        // Hay que recorrerla "a mano"
        NodeList nodeIterator = XPathAPI.selectNodeList(document.getDocumentElement(),
                "(//. | //@* | //namespace::*) ");
        for (int i=0; i<nodeIterator.getLength(); i++) {
            Node node = nodeIterator.item(i);
            // Only nodes named xmlns or xmlns:* are recorded. A later declaration of the same
            // prefix replaces an earlier one, so the last one in document order wins, even over
            // the built-in ds.
            if (node.getNodeName().startsWith("xmlns")) {
                this.namespaces.put((node.getPrefix() == null)?"":node.getPrefix(), node.getNamespaceURI());
            }
        }
    }

    /**
     * Method getBaseIdentifier
     *
     * @return The base identifier of this resolver
     */
    public final String getBaseIdentifier() {
        // The default namespace is stored under the empty string, so the base identifier is that
        // URI, or null if none was declared.
        return getNamespaceForPrefix("");
    }

    /**
     * Method getNamespaceForPrefix
     *
     * @param prefix
     * @return the namespace URI for the given prefix
     */
    public final String getNamespaceForPrefix(String prefix) {
        return (String) (this.namespaces.get(prefix));
    }

    /**
     * Method getNamespaceForPrefix
     *
     * @param prefix
     * @param context 
     * @return the namespace URI for the given prefix
     */
    public final String getNamespaceForPrefix(String prefix, Node context) {
        // Resolution does not depend on the context node; one document-wide table is used.
        return this.getNamespaceForPrefix(prefix);
    }

    /**
     * Method handlesNullPrefixes
     *
     * @return true if we can handle the null prefix
     */
    public final boolean handlesNullPrefixes() {
        // A null prefix is never looked up; the default namespace is reached through "".
        return false;
    }
}

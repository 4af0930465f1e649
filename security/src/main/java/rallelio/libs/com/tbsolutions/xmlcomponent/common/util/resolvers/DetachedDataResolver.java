package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.resolvers;

import org.w3c.dom.Attr;

import rallelio.libs.org.apache.xml.security.signature.XMLSignatureInput;
import rallelio.libs.org.apache.xml.security.utils.resolver.ResourceResolverSpi;

/**
 * Resuelve las referencias externas (URI no vacia y sin '#') con los datos detached dados.
 */
public class DetachedDataResolver extends ResourceResolverSpi {

    /** Datos detached de la firma */
    private byte[] data;

    public DetachedDataResolver(byte[] data) {
        this.data = data;
    }

    /**
     * Every URI this resolver accepts yields the same detached bytes. The URI value is only
     * recorded as the source URI.
     */
    public XMLSignatureInput engineResolve(Attr uri, String baseURI) {
        XMLSignatureInput result = new XMLSignatureInput(data);
        result.setSourceURI(uri.getNodeValue());
        return result;
    }

    /**
     * The only state is the array given to the constructor, and nothing here writes to it.
     */
    public boolean engineIsThreadSafe() {
        return true;
    }

    /**
     * The empty URI (whole document) and "#id" same-document references are left to other
     * resolvers.
     */
    public boolean engineCanResolve(Attr uri, String baseURI) {
        return uri.getNodeValue().length() > 0 && !uri.getNodeValue().startsWith("#");
    }
}

package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.resolvers;

import java.io.InputStream;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

import rallelio.libs.org.apache.xml.security.signature.XMLSignatureInput;
import rallelio.libs.org.apache.xml.security.utils.resolver.ResourceResolverException;
import rallelio.libs.org.apache.xml.security.utils.resolver.ResourceResolverSpi;

/**
 * Class AsfExternalResolver
 * Clase para resolver ficheros externos
 *
 */
public class AsfExternalResolver extends ResourceResolverSpi {

    public static final String BEFORE_LIST_NAME = "before";
    public static final String AFTER_LIST_NAME = "after";

    /** Array de Daos para resolver */
    private XmlResolverDao[] daos;

    public AsfExternalResolver() {
        this(BEFORE_LIST_NAME);
    }

    /**
     * The list name picks which configured DAO list is used, for example before or after.
     */
    protected AsfExternalResolver(String resolverListName) {
        this.daos = XmlResolverDaoFactory.getResolverList(resolverListName);
    }

    /**
     * Resuelve el recurso externo segun la uri proporcionada por la referencia.
     * Un metodo sobreescribible, por si lo queremos que haga algo más
     *
     * @param uri Atributo URI de la referencia
     * @param baseURI La url base (mandada por la librería)
     * @return XMLSignatureInput con el archivo al que apunta la referencia
     * @throws ResourceResolverException
     */ 
    public XMLSignatureInput engineResolve(Attr uri, String baseURI) throws ResourceResolverException {
        try {
            Element dsReference = uri.getOwnerElement();
            String signValueId = uri.getNodeValue();
            XmlResolverInfo info = new XmlResolverInfo();
            info.setDsReference(dsReference);

            XmlResolverDao dao = findDao(signValueId, info);

            InputStream is = dao.resolve(signValueId, info);
            XMLSignatureInput result = new XMLSignatureInput(is);
            result.setSourceURI(signValueId);
            return result;
        } catch (Exception ex) {
            throw new ResourceResolverException("generic.EmptyMessage", ex, uri, baseURI);
        }
    }

    /**
     * Returns null when no DAOs are configured, which makes engineCanResolve answer false.
     */
    private XmlResolverDao findDaoForAttr(Attr attr) {
        if (daos == null || daos.length == 0) {
            return null;
        }
        Element dsReference = attr.getOwnerElement();
        String signValueId = attr.getNodeValue();

        XmlResolverInfo info = new XmlResolverInfo();
        info.setDsReference(dsReference);
        return findDao(signValueId, info);

    }

    /**
     * Checks DAOs in configured order and returns the first that can resolve; returns null if none
     * can.
     */
    private XmlResolverDao findDao(String signValueId, XmlResolverInfo info) {
        for (int i = 0; i < daos.length; i++) {
            if (daos[i].canResolve(signValueId, info)) {
                return daos[i];
            }
        }
        return null;
    }

    public boolean engineCanResolve(Attr attr, String baseURI) {
        if (!mustResolve()) return false;
        XmlResolverDao dao = findDaoForAttr(attr);
        return dao != null;
    }

    /**
     * A hook for subclasses; returning false turns this resolver off without changing the DAO
     * lists.
     */
    protected boolean mustResolve() {
        return true;
    }
}

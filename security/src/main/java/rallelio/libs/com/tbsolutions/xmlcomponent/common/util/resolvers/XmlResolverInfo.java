package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.resolvers;

import org.w3c.dom.Element;

/**
 * Bean que encapsula la informacion
 * necesaria para la resolucion de recursos externos
 */
public class XmlResolverInfo {

    /** El elemento reference del DS: Signature, siempre que lo hubiera*/
    private Element dsReference;

    public Element getDsReference() {
        return dsReference;
    }

    public void setDsReference(Element dsReference) {
        this.dsReference = dsReference;
    }

}

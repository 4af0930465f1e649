package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory;

import java.util.Properties;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.dal.TransformDAL;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.dal.XMLDsigDAL;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl.ApacheXMLDsig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl.Transform;

/**
 * Clase Factory que instancia las clases que implementan XMLDsigDAL y
 * TransformDAL. Esta factory extrae de las propiedades el nombre de la clase
 * que debe instanciar; si no se encuentra valor en ellas instancia una clase
 * por defecto (ApacheXMLDsig o Transform).
 *
 *
 */
public class XMLDsigDalFactory {

    /**
     * Used when the properties name no XMLDsigDAL class.
     */
    public static final String DEFAULT_XMLDSIG_DAL_CLASS_NAME =
            ApacheXMLDsig.class.getName();

    public static final String DEFAULT_TRANSFORM_DAL_CLASS_NAME =
            Transform.class.getName();

    public XMLDsigDalFactory() {
    }

  

    /**
     * Crea un objeto XMLDsig 
     * @return Un objeto que implemente XMLDsigDAL
     * @throws Exception
     */
    public static XMLDsigDAL createXMLDsigDal(Properties properties) throws Exception {
        // The property holds a fully qualified class name; that class must be on the classpath,
        // implement XMLDsigDAL and have a public no-argument constructor, or loading, newInstance
        // or the cast throws.
        String className =
                properties.getProperty("rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.xmldsigdal.class",
                                       DEFAULT_XMLDSIG_DAL_CLASS_NAME);
        Class dalClass =
                Class.forName(className);
        
        // A new instance is made on every call, so there is no sharing between callers.
        XMLDsigDAL xmldsigdal =(XMLDsigDAL)dalClass.newInstance();
        
        // Properties are handed over only after construction, so implementations must not need
        // them in their constructor.
        xmldsigdal.setProperties(properties);
        return xmldsigdal;

    }

    /**
     * Crea un manipulador 
     * @return Un objeto que implemente TransformDAL
     * @throws Exception
     */
    public static TransformDAL createTransform(Properties properties) throws Exception {
        // This key differs from the XMLDsigDAL one; the named class must implement TransformDAL
        // and have a public no-argument constructor.
        String className =
                properties.getProperty("rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.class",
                                       DEFAULT_TRANSFORM_DAL_CLASS_NAME);
        Class dalClass =
                Class.forName(className);
        
        TransformDAL transform =(TransformDAL)dalClass.newInstance();
        
        // As with the XMLDsigDAL, the new transform gets its properties before it is returned.
        transform.setProperties(properties);
        
        return transform;

    }

}

package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.dal;

import java.util.Properties;

import org.w3c.dom.Document;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLNodeCreateException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLTransformationException;

/**
 * Interfaz para el manipulador de Transformaciones
 *
 */
public interface TransformDAL {
    /**
     * Setea las propiedades
     * @param properties
     */
    public void setProperties(Properties properties);
    /**
     * Setea el documento Dom
     * @param document
     */
    public void setDocument(Document document);
    /**
     * Añade una Transforma según el algoritmo
     * @param url String Url del algoritmo
     * @param algorithmNamespace String Prefijo del algoritmo Ejm: ds
     * @throws XMLTransformationException
     */
    public void addTransform(String url, String algorithmNamespace) throws XMLTransformationException;
    /**
     * Añade una Transformación de tipo XPath
     * @param expression
     * @throws XMLTransformationException
     * @throws XMLNodeCreateException
     */

    public void addXPathTransform(String expression) throws XMLTransformationException, XMLNodeCreateException;

    /**
     * Devuelve el objeto tipo Transforma dependiendo de la configuración
     * @return Transforma
     */
    public Object getTransformObject();
}

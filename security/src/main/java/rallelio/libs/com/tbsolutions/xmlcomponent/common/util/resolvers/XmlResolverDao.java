package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.resolvers;

import java.io.InputStream;

/**
 * Interfaz para la resolucion de recursos externos
 *
 */
public interface XmlResolverDao {

    /**
     * Resuelve el recurso externo
     * @param resourceUri El URI del recurso a resolver
     * @param info Informacion complementaria con la que podremos resolver el recurso
     * @return El InputStream con los datos del recurso
     */
    public InputStream resolve(String resourceUri, XmlResolverInfo info);

    /**
     * Test de validación para comprobar si el Dao es capaz de resolver el recurso
     * o pasamos a la siguiente opción.
     * @param resourceUri El URI del recurso que queremos resolver
     * @param info Informacion complementaria
     * @return Si puede o no puede resolver el recurso
     */
    public boolean canResolve(String resourceUri, XmlResolverInfo info);
}

package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.resolvers;

import java.util.ArrayList;
import java.util.Hashtable;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;

/**
 * Factoría de Daos que es capaz de leerse del fichero de properties
 * y cargar  las clases
 *
 * Las clases a cargar, para cada lista (before o after) se leeran del properties:
 * rallelio.libs.com.tbsolutions.xmlcomponent.xmlresolver.[LIST_NAME].[INDEX]
 */
public class XmlResolverDaoFactory {

    /** Log de la clase */
    private static Log log = UtilLogs.getLog(XmlResolverDaoFactory.class);

    /** Cache de clases */
    private static Hashtable cache = null;


    /**
     * Devuelve el array de Daos para la lista de nombre informado
     * @param listName BEFORE_LIST o AFTER_LIST
     * @return Array de clases dao para la lista correspondiente
     */
    public static XmlResolverDao[] getResolverList(String listName){
        if(cache==null){
            cache = new Hashtable();
        }
        if(cache.get(listName)==null){
            cache.put(listName,
                      loadResolverDaos(listName)
                      );
        }
        return (XmlResolverDao[]) cache.get(listName);
    }

    /**
     * Reads the property indexes 1, 2, 3 and so on until the first one that is missing; a gap ends
     * the list. An entry whose class cannot be found or created is skipped, and its index is still
     * counted.
     */
    private static XmlResolverDao[] loadResolverDaos(String resolverName) {
        ArrayList listDaos = new ArrayList();
        boolean seguir = true;
        int i = 1;
        log.writeTrace(20,"Cargando lista: " + resolverName);
        do {
            String daoClassName = getDaoClassName(resolverName,i);
            if (daoClassName!=null) {
                log.writeTrace(30,"Encontrado dao: "+daoClassName);
                try {
                    // The class needs a public no-argument constructor. A class that does not
                    // implement XmlResolverDao fails the cast with ClassCastException, and this
                    // loop does not catch it.
                    XmlResolverDao dao = (XmlResolverDao) Class.forName(daoClassName).newInstance();
                    listDaos.add(dao);
                } catch (InstantiationException e) {
                    log.writeTrace(10, "No es un DAO: " + daoClassName + " Pasamos al siguiente");
                } catch (IllegalAccessException e) {
                    log.writeTrace(10, "No tengo acceso: " + daoClassName + " Pasamos al siguiente");
                    log.writeTrace(20, TBSException.getStackTrace(e));
                } catch (ClassNotFoundException e) {
                    log.writeTrace(10, "Clase no encontrada: " + daoClassName + " Pasamos al siguiente");
                }
                i++;
            }else{
                log.writeTrace(30,"No hay mas Daos");
                seguir=false;
            }
        } while (seguir);
        // An empty array is returned when nothing is configured, never null.
        return (XmlResolverDao[]) listDaos.toArray(new XmlResolverDao[0]);
    }

    private static String getDaoClassName(String resolverName, int i) {
        String className = null;
        try{
            className = UtilProperties.getPropertyAsString("rallelio.libs.com.tbsolutions.xmlcomponent.xmlresolver."+resolverName+"."+i,null);
        }catch (Exception e) {
            return null;
        }
        return className;
    }
}

package rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.CertSearchEngineDAO;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;

/**
 * Clase que permite obtener una implementacion de
 * la interfaz CertSearchEngineDAO
 */
public class CertSearchEngineDAOFactory {
	   private static Log log = UtilLogs.getLog(CertSearchEngineDAOFactory.class);
		
		/**
		 * Proporciona una implementacion de CertSearchEngineDAO en funcion de las properties del componente
		 * o null si no se ha especificado ninguna
	     *
	     * @throws java.lang.Exception
		 */
	public static CertSearchEngineDAO createCertSearchEngineDAO() throws Exception {
        	log.writeTrace(20, "Entrando en createCertSearchEngineDAO(propiedades)");

	        // No default class is given, so a DAO exists only when the property names one.
	        String clsFetcher = UtilProperties.getPropertyAsString("rallelio.libs.com.tbsolutions.xmlcomponent.CertSearchEngineDAO.class");
	        
	        
	        // Null and empty names both mean no DAO configured; the method then returns null
	        // without throwing.
	        if(clsFetcher != null && !clsFetcher.equals("")) {
	        	log.writeTrace(20, "Nombre de la clase a cargar: " + clsFetcher);
		        // Each call builds a new instance by reflection; load or cast failures propagate
		        // to the caller as exceptions.
		        final CertSearchEngineDAO resourceFecther = 
		        	(CertSearchEngineDAO)Class.forName(clsFetcher).newInstance();
		        
		        log.writeTrace(20, "Saliendo de createCertSearchEngineDAO(propiedades)");
		        return resourceFecther;
	        } else {
	        	log.writeTrace(20, "No se ha especificado DAO de obtención de certificados en el fichero de propiedades");
	        	return null;
	        }
	    }

}

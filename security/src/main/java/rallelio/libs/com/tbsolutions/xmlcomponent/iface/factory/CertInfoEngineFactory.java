/*
 * Builds a CertInfoEngineIface by reading a class name from the component properties and creating
 * it through reflection with its no-argument constructor. No default class name is given. When the
 * property is null or empty, no class is loaded and the method returns null, so callers must
 * handle a missing engine.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.CertInfoEngineIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;

/**
 * Clase que obtiene la implementcion de CertInfoEngineIface
 * 
 */
public class CertInfoEngineFactory {
	private static Log log = UtilLogs.getLog(CertInfoEngineFactory.class);
	
    public static CertInfoEngineIface createCertInfoEngineImpl() throws Exception { 
    	log.writeTrace(20, "Entrando en createCertInfoEngineImpl()");
		
		String className = UtilProperties.getPropertyAsString("rallelio.libs.com.tbsolutions.xmlcomponent.CertInfoEngine.class");
        
		if(className != null && !className.equals("")) {
        	log.writeTrace(20, "Nombre de la clase a cargar: " + className);
	        // Class.forName, newInstance and the cast can throw ClassNotFoundException,
	        // InstantiationException, IllegalAccessException or ClassCastException, and each one
	        // propagates to the caller.
	        final CertInfoEngineIface resourceFecther = (CertInfoEngineIface)Class.forName(className).newInstance();
	        
	        log.writeTrace(20, "Saliendo de createCertInfoEngineImpl()");
	        return resourceFecther;
        } else {
        	log.writeTrace(20, "No se ha especificado implementacion de obtención de informacion de certificados en el fichero de propiedades");
        	return null;
        }
    }
}

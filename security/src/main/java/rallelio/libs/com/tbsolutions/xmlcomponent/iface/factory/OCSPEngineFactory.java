/*
 * Instantiates the OCSPEngineIface class named by a component property, with EmptyOCSPEngineImpl
 * as the default name. It uses reflection and the no-argument constructor, so each call builds a
 * fresh engine.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.OCSPEngineIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;

public class OCSPEngineFactory {
	private static Log log = UtilLogs.getLog(OCSPEngineFactory.class);
	
	public static OCSPEngineIface createOCSPEngineImpl() throws Exception {
    	log.writeTrace(20, "Entrando en createOCSPEngineImpl()");
		
		String className = UtilProperties.getPropertyAsString("rallelio.libs.com.tbsolutions.xmlcomponent.OcspEngine.class", "rallelio.libs.com.tbsolutions.xmlcomponent.impl.EmptyOCSPEngineImpl");
        
		log.writeTrace(20, "Nombre de la clase a cargar: " + className);
        
        // Failures in loading, construction or the cast propagate as exceptions, so the method
        // either throws or returns a non-null engine.
        final OCSPEngineIface resourceFecther = (OCSPEngineIface)Class.forName(className).newInstance();
        
        log.writeTrace(20, "Saliendo de createOCSPEngineImpl()");
        return resourceFecther;
    }
}

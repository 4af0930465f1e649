/*
 * Returns the TimeStampEngineIface that generates and verifies timestamps. It is built through
 * reflection from the class named in the component properties. EmptyTimeStampEngineImpl is the
 * default name, so an engine object is produced even when nothing is set.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.TimeStampEngineIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;

/**
 * Clase que obtiene la implementcion de TimeStampEngineIface
 * 
 */
public class TimeStampEngineFactory {
	private static Log log = UtilLogs.getLog(TimeStampEngineFactory.class);
	
    public static TimeStampEngineIface createTimeStampEngineImpl() throws Exception { 
    	log.writeTrace(20, "Entrando en createTimeStampEngineImpl()");
		
		String className = UtilProperties.getPropertyAsString("rallelio.libs.com.tbsolutions.xmlcomponent.TimeStampEngine.class", "rallelio.libs.com.tbsolutions.xmlcomponent.impl.EmptyTimeStampEngineImpl");
        
		log.writeTrace(20, "Nombre de la clase a cargar: " + className);
        
        // A failure to find, construct or cast the class comes out of this method as an exception,
        // not as a null result.
        final TimeStampEngineIface resourceFecther = (TimeStampEngineIface)Class.forName(className).newInstance();
        
        log.writeTrace(20, "Saliendo de createTimeStampEngineImpl()");
        return resourceFecther;
    }
}

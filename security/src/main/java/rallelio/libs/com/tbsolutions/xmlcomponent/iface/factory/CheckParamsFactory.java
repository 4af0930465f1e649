/*
 * Creates the CheckParamsIface implementation named by a component property. EmptyCheckParamsImpl
 * is passed as the default name to the property lookup. The class is loaded with Class.forName and
 * built with its no-argument constructor, and each call yields a new instance.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.CheckParamsIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;

/**
 * Clase que obtiene la implementacion de CheckParamsIface
 * 
 */
public class CheckParamsFactory {
	private static Log log = UtilLogs.getLog(CheckParamsFactory.class);
	
    public static CheckParamsIface createCheckParamsImpl() throws Exception { 
    	log.writeTrace(20, "Entrando en createCheckParamsImpl()");
		
		String className = UtilProperties.getPropertyAsString("rallelio.libs.com.tbsolutions.xmlcomponent.CheckParams.class", "rallelio.libs.com.tbsolutions.xmlcomponent.impl.EmptyCheckParamsImpl");
        
		log.writeTrace(20, "Nombre de la clase a cargar: " + className);
        
        // An empty or unknown name, or a class that does not implement CheckParamsIface, makes
        // this line throw. A successful call never returns null.
        final CheckParamsIface resourceFecther = (CheckParamsIface)Class.forName(className).newInstance();
        
        log.writeTrace(20, "Saliendo de createCheckParamsImpl()");
        return resourceFecther;
    }
}

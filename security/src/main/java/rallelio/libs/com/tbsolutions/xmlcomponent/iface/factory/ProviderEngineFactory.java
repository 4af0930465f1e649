/*
 * Supplies the ProviderEngineIface, which hands out Signature and MessageDigest instances. It
 * instantiates the class named in the component properties, with DefaultProviderEngineImpl as the
 * default name.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.ProviderEngineIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;

/**
 * Clase que obtiene la implementacion correspondiente de ProviderEngineIface  
 */
public class ProviderEngineFactory {
	private static Log log = UtilLogs.getLog(ProviderEngineFactory.class);
	
        /**
         * Rroporciona una implementacion de ProviderEngineIface
         *
         * @return ProviderEngineIface
         * @throws java.lang.Exception
         */
        public static ProviderEngineIface createProviderEngineImpl() throws Exception { 
        	log.writeTrace(20, "Entrando en createProviderEngineImpl()");
    		
    		// The second argument is the class name used when the lookup supplies no value.
    		// Setting the property lets an application plug in its own provider selection.
    		String className = UtilProperties.getPropertyAsString("rallelio.libs.com.tbsolutions.xmlcomponent.ProviderEngine.class", "rallelio.libs.com.tbsolutions.xmlcomponent.impl.DefaultProviderEngineImpl");
            
    		log.writeTrace(20, "Nombre de la clase a cargar: " + className);
            
            // The class needs an accessible no-argument constructor. Each call creates a new
            // instance that no other caller shares.
            final ProviderEngineIface providerEngineIface = (ProviderEngineIface)Class.forName(className).newInstance();
            
            log.writeTrace(20, "Saliendo de createProviderEngineImpl()");
            return providerEngineIface;
        }
}

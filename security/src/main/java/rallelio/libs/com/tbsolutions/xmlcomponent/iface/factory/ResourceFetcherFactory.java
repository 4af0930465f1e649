package rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory;

import java.util.Properties;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.ResourceFetcherIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;

/**
 * Clase para la obtención de la implementacion de descargador
 * de documentos a utilizar.
 */
public class ResourceFetcherFactory {
	private static Log log = UtilLogs.getLog(ResourceFetcherFactory.class);
	
	/**
	 * Proporciona una implementacion de ResourceFetcherIface en funcion 
	 * de las properties del componente XML, o null en caso de error.
	 */
	public static ResourceFetcherIface createXMLResourceFetcher() {
		// Starts as null so every failure path below ends with a null result.
		ResourceFetcherIface xmlResourceFetcher = null;
		Properties xmlcProps = null;
		
		try {
			// Reads the whole property set because the same object is passed to the fetcher below.
			xmlcProps = UtilProperties.getXMLComponentProperties();
		
			final String className = xmlcProps.getProperty(
					"rallelio.libs.com.tbsolutions.xmlcomponent.xmlfetcher.class",
					"rallelio.libs.com.tbsolutions.xmlcomponent.impl.DefaultDetachedFecher"
				);
				
			// Defaults to the detached fetcher when the property is absent.
			xmlResourceFetcher = ((ResourceFetcherIface)Class.forName(className).newInstance());
			// Properties must be set before the fetcher is returned; a failure here also yields
			// null.
			xmlResourceFetcher.setProperties(xmlcProps);
		} catch (Throwable th) {
			log.writeTrace(30, "Se produjo un error instanciando implementacion de ResourceFetcherIface" + TBSException.getStackTrace(th) );
			xmlResourceFetcher = null;
		}
    	
        return xmlResourceFetcher;
    }
}

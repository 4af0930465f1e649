package rallelio.libs.com.tbsolutions.xmlcomponent.iface;

import java.net.URI;
import java.util.Properties;

/**
 * Interfaz de conexión que deben implementar todos los descargados
 * utilizados en el componente.
 */
public interface ResourceFetcherIface {

	/**
	 * Descarga el recurso indicado    
	 * 
	 * @param uri Uri del recursos que se desea descargar
	 * @return Recurso descargado.
	 * @throws Throwable En caso de error
	 */
	public byte[] getResource(URI uri) throws Throwable;
	
	
	/**
	 * Descarga el recurso indicado  y lo devuelve como String  
	 * 
	 * @param uri Uri del recursos que se desea descargar
	 * @return Recurso descargado como String
	 * @throws Throwable En caso de error
	 */
	public String getResourceAsString(URI uri) throws Throwable;
	
	
	/**
	 * Descarga el recurso indicado    
	 * 
	 * @param uri Uri del recursos que se desea descargar
	 * @return Recurso descargado.
	 * @throws Throwable En caso de error
	 */
	public byte[] getResource(String uri) throws Throwable;
	
	
	/**
	 * Descarga el recurso indicado  y lo devuelve como String  
	 * 
	 * @param uri Uri del recursos que se desea descargar
	 * @return Recurso descargado como String
	 * @throws Throwable En caso de error
	 */
	public String getResourceAsString(String uri) throws Throwable;
	
	
	
	/**
	 * Suministra las properties utilizadas por el componente XML.
	 * 
	 * @param props Properties del componente XML
	 */
	public void setProperties(Properties props) throws Throwable;	
	
	
	/**
	 * Devuelve las properties utilizadas por el servicio
	 * 
	 * @return Propiedades
	 */
	public Properties getProperties() throws Throwable;
}

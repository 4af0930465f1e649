package rallelio.libs.com.tbsolutions.xmlcomponent.iface;

import java.io.InputStream;

import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXMLInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyXmlInfo;

/**
 * Interfaz para implementacion por el desarrollador de firma con el objetivo  
 * de comprobar los parametros de entrada a la hora de generar la firma y 
 * evitar correcciones posteriores que pudieran ser necesarias.
 * 
 * <font color="#FF0000"><b>NOTA:</b></font> Se declara una
 * implementcion vacia por defecto EmptyCheckParamsImpl
 * por lo que no es obligatoria la utilizacion de esta interfaz si no se desea
 * añadir comprobaciones de parametros espacificas de la aplicacion.
 */
public interface CheckParamsIface {

	/**
	 * Realiza comprobacion de parametros de entrada para la firma.
	 * 
	 * Se puede no implementar (No comprobar) y devolver null
	 * 
	 * 
	 * @param params Parametros a los que se va realizar la comprobacion
	 * @return null en caso correcto y error informado en caso de no ir correctos
	 */
	public ResultInfo checkXAdESSignatureParams(ParamsSignXAdESInfo params);
	
	
	/**
	 * Realiza comprobacion de parametros de entrada para la firma.
	 * 
	 * Se puede no implementar (No comprobar) y devolver null
	 * 
	 * 
	 * @param params Parametros a los que se va realizar la comprobacion
	 * @param dataIs Data a firmar (enveloping o detached)
	 * @param docIs Documento XML sobre el que se añadira la firma
	 * @return null en caso correcto y error informado en caso de no ir correctos
	 */
	public ResultInfo checkXAdESSignatureParams(ParamsSignXAdESInfo params, InputStream dataIs, InputStream docIs);
	
	
	/**
	 * Realiza comprobacion de parametros de entrada para la verificación.
	 * 
	 * Se puede no implementar (No comprobar) y devolver null
	 * 
	 * 
	 * @param params Parametros a los que se va realizar la comprobacion
	 * @return null en caso correcto y error informado en caso de no ir correctos
	 */
	public ResultInfo checkXAdESVerifyParams(ParamsVerifyXAdESInfo params) throws Exception;
	
	
	/**
	 * Realiza comprobacion de parametros de entrada para la firma.
	 * 
	 * Se puede no implementar (No comprobar) y devolver null
	 * 
	 * 
	 * @param params Parametros a los que se va realizar la comprobacion
	 * @return null en caso correcto y error informado en caso de no ir correctos
	 */
	public ResultInfo checkXMLDSigSignatureParams(ParamsSignXMLInfo params) throws Exception;
	
	
	/**
	 * Realiza comprobacion de parametros de entrada para la firma.
	 * 
	 * Se puede no implementar (No comprobar) y devolver null
	 * 
	 * 
	 * @param params Parametros a los que se va realizar la comprobacion
	 * @param dataIs Data a firmar (enveloping o detached)
	 * @param docIs Documento XML sobre el que se añadira la firma
	 * @return null en caso correcto y error informado en caso de no ir correctos
	 */
	public ResultInfo checkXMLDSigSignatureParams(ParamsSignXMLInfo params, InputStream dataIs, InputStream docIs) throws Exception;

	
	
	/**
	 * Realiza comprobacion de parametros de entrada para la verificación.
	 * 
	 * Se puede no implementar (No comprobar) y devolver null
	 * 
	 * 
	 * @param params Parametros a los que se va realizar la comprobacion
	 * @return null en caso correcto y error informado en caso de no ir correctos
	 */
	public ResultInfo checkXMLDSigVerifyParams(ParamsVerifyXmlInfo params) throws Exception;
}

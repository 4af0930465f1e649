package rallelio.libs.com.tbsolutions.xmlcomponent.iface;

import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultVerifyTimeStampInfo;

/**
 * Inerfaz para implementacion por el desarrollador con el
 * objetivo de permitir la incorporacion de un servidor de sellado de tiempo (TSA).
 */
public interface TimeStampEngineIface {
	

	/**
	 * Genera un sello de tiempo para la firma realizada. El desarrollador debe
	 * proporcionar aqui la implementcion con el servidor TSA utilizado.
	 * 
	 * @param params Parametros para la generacion del timestamp
	 * @return Resultado de la generacion del timestamp
	 * @throws Throwable
	 */
	public ResultGenerateTimeStampInfo generateTimeStamp(ParamsGenerateTimeStampInfo params) throws Throwable;
	
	
	/**
	 * Verifica los sellos de tiempo presentes en una lista de sellos recibida
	 * 
	 * @param params Parametros para la verificación de los timestamps
	 * @return Resultado de la verificación de los sellos
	 */
	public ResultVerifyTimeStampInfo verifyTimeStampS(ParamsVerifyTimeStampInfo params);
}

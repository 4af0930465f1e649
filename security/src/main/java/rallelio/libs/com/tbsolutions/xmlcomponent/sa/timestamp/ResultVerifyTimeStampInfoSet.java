package rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp;

import java.util.ArrayList;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoSetAccessor;

/**
 * Conjunto contenedor de los resultados de verificación de sellos de tiempo.
 * */
public class ResultVerifyTimeStampInfoSet extends InfoSetAccessor 
{
	
	/**
	 * Empty set of verification results.
	 */
	public ResultVerifyTimeStampInfoSet(){
		super();
	}
	
	/**
	 * Passes the given list to the parent; whether it is copied depends on InfoSetAccessor.
	 */
	public ResultVerifyTimeStampInfoSet(ArrayList infoSet) {
		super(infoSet);
	}
}

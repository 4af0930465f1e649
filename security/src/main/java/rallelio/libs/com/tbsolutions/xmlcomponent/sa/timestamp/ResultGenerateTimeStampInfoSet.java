package rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp;

import java.util.ArrayList;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoSetAccessor;

/**
 * Conjunto contenedor de los resultados de generación de sellos de tiempo.
 * */
public class ResultGenerateTimeStampInfoSet extends InfoSetAccessor 
{
	
	/**
	 * Empty set of generation results.
	 */
	public ResultGenerateTimeStampInfoSet(){
		super();
	}
	
	/**
	 * Passes the given list to the parent; whether it is copied depends on InfoSetAccessor.
	 */
	public ResultGenerateTimeStampInfoSet(ArrayList infoSet) {
		super(infoSet);
	}
}

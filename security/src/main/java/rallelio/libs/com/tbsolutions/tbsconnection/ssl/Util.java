package rallelio.libs.com.tbsolutions.tbsconnection.ssl;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogGenerator;
import rallelio.libs.com.tbsolutions.tbsutil.logs.NoLogGeneratorImpl;

/**
 * Utilidades del conector: log de las clases (sin log por defecto).
 */
public class Util {

	private static LogGenerator logGenerator = new NoLogGeneratorImpl();

	public static Log getLog(Class clase) {
		return logGenerator.getLog(clase);
	}
}

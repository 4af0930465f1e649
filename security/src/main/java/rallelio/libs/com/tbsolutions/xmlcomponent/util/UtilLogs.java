package rallelio.libs.com.tbsolutions.xmlcomponent.util;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogGenerator;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogGeneratorFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;

/**
 * Holds one log generator shared by every class of the component; it is created lazily on the
 * first getLog call unless set earlier.
 */
public class UtilLogs {

	private static LogGenerator logGenerator = null;

	/**
	 * AÃ±ade un generador de logs responsable de crear las instancias de
	 * log de todas las clases contenidas en el componente.
	 * @param logGenerator Generador de instancias de logs que implemente
	 * la interfaz LogGenerator.
	 */
	public static void setLogGenerator(LogGenerator logGenerator){
		UtilLogs.logGenerator = logGenerator;
	}

	/**
	 * Devuelve una instancia de Log para una clase en concreto.
	 * Es utilizado por todas las clases del componente para recibir
	 * su instancia propia de log.
	 * @param clazz Clase a incluir en las trazas del log generado
	 * @return Una instancia de log que retena el nombre de una clase pasada
	 * por parametro.
	 */
	public static Log getLog(Class clazz){


		// The first caller builds the generator from the class name given by XMLComponent, and
		// later callers reuse it; there is no synchronization, so two threads arriving together
		// may each build one and the last assignment wins.
		if (logGenerator != null){
			return logGenerator.getLog(clazz);
		}else{
			// Obtenemos la clase de la cual generar instancias de log.
			String logGeneratorImplementationClass =
				XMLComponent.getLogGeneratorImplementationClass();

			logGenerator =
				LogGeneratorFactory.createLogGeneral(
					logGeneratorImplementationClass);

			return logGenerator.getLog(clazz);
		}


	}

	/**
	 * Crea una instancia de Log para el componente a partir
	 * de un nombre completo de clase.
	 * A diferencia del metodo anterior en este caso, se utilizan los logs
	 * del componente directamente, es decir, no se hereda de ninguno ya existente.
	 * @param fullClassName Nombre completo de la clase generadora de logs.
	 */
	public static void createLogInstance(String fullClassName){


		// Replaces the shared generator outright; logs already handed out keep whatever generator
		// produced them.
		logGenerator = LogGeneratorFactory.createLogGeneral(fullClassName);

	}

}

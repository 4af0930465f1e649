/*
 * Hands out one Log4JLogImpl per class name, built through LogFactory and cached in a static map
 * shared by every instance of this generator. Nothing here configures log4j and init ignores its
 * stream, so the loggers run on whatever configuration log4j already has.
 */
package rallelio.libs.com.tbsolutions.tbsutil.logs;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Implementación de la interfaz usada por el Log de org.apache.log4j.
 */
public class Log4JConfiguredLogGeneratorImpl implements LogGenerator {

  private static Log logInstance = null;
  private static HashMap loggers = new HashMap();

  public Log4JConfiguredLogGeneratorImpl() {
  }

  public Log getLog(Class clase) {
    return getLog(clase.getName());
  }

  public Log getLog(String clase) {
    Log loggerResult = null;

    loggerResult = (Log) loggers.get(clase);

    if(loggerResult != null)
      return loggerResult;
    else {
      logInstance =
          LogFactory.createLog("rallelio.libs.com.tbsolutions.tbsutil.logs.Log4JLogImpl");
      logInstance.setClassLog(clase);
      loggers.put(clase, logInstance);
      return logInstance;
    }

  }

  public void init(InputStream configPath) {
  }

}

package rallelio.libs.com.tbsolutions.tbsutil.logs;

/**
 * Factoría que recupera una implementación de Log.
 * Se utiliza para parametrizar el tipo de trazador que se va a utilizar,
 * mediante patrón factory.
 */
public abstract class LogFactory {
  public LogFactory() {
  }

  /**
   * Returns null, after printing a message, if the class cannot be found, cannot be instantiated
   * or does not implement Log.
   */
  public static Log createLog(String logClassName) {
    Log log = null;
    try {
      Class clase = Class.forName(logClassName);
      // The class needs a public no-argument constructor.
      log = (Log) clase.newInstance();
    }
    catch(Exception e) {
      System.err.println("No se puede encontrar la clase para instanciar el Log");
    }
    return log;
  }
}

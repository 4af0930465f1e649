/*
 * Instantiates a LogGenerator by reflection through its public no-argument constructor. Any
 * failure is printed to standard error and yields null, including a class that is not a
 * LogGenerator.
 */
package rallelio.libs.com.tbsolutions.tbsutil.logs;

public class LogGeneratorFactory {
  public LogGeneratorFactory() {
  }

  public static LogGenerator createLogGeneral(String logGeneratorClassName) {
    LogGenerator log = null;
    try {
      Class clase = Class.forName(logGeneratorClassName);
      log = (LogGenerator) clase.newInstance();
    }
    catch(Throwable e) {
      System.err.println("No se puede encontrar la clase para instanciar el generador de Log: " +
                         " " + TBSException.getStackTrace(e));
    }
    return log;
  }


}

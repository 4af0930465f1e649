package rallelio.libs.com.tbsolutions.tbsutil.logs;

import java.io.InputStream;

/**
 * Implementación de la interfaz usada por el Log por consola.
 */
public class ConsoleLogGeneratorImpl implements LogGenerator {
  private final static String LOG_CLASS_NAME =
      "rallelio.libs.com.tbsolutions.tbsutil.logs.ConsoleLogImpl";

  public ConsoleLogGeneratorImpl() {
  }

  /**
   * Recupera el Log de la factoría.
   *
   * @return implementación del Log a través de la factoría
   */
  public Log getLog(Class clase) {
    // The class argument is ignored: every call returns a new ConsoleLogImpl, or null if the
    // factory cannot create it.
    return LogFactory.createLog(LOG_CLASS_NAME);
  }

  /**
   * Recupera el Log de la factoría.
   *
   * @return implementación del Log a través de la factoría
   */
  public Log getLog(String clase) {
    // The name argument is ignored and a new instance is created on each call.
    return LogFactory.createLog(LOG_CLASS_NAME);
  }

  /**
   * Console output needs no configuration, so the stream is never read.
   */
  public void init(InputStream configPath) {
  }

}

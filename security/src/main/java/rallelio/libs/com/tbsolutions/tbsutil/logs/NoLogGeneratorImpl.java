package rallelio.libs.com.tbsolutions.tbsutil.logs;

import java.io.InputStream;

/**
 * Implementación de la interfaz usada por el Log que no hace nada.
 */
public class NoLogGeneratorImpl implements LogGenerator {
  private final static String LOG_CLASS_NAME =
      "rallelio.libs.com.tbsolutions.tbsutil.logs.NoLogImpl";

  public NoLogGeneratorImpl() {
  }

  /**
   * Recupera el Log de la factoría.
   *
   * @return implementación del Log a través de la factoría
   */
  public Log getLog(Class clase) {
    // Creates a new no-op log on each call and ignores the argument.
    return LogFactory.createLog(LOG_CLASS_NAME);
  }

  /**
   * Recupera el Log de la factoría.
   *
   * @return implementación del Log a través de la factoría
   */
  public Log getLog(String clase) {
    // Ignores the name argument.
    return LogFactory.createLog(LOG_CLASS_NAME);
  }

  /**
   * Nothing to configure.
   */
  public void init(InputStream configPath) {
  }

}

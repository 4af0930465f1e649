package rallelio.libs.com.tbsolutions.tbsutil.logs;

import java.io.InputStream;

import jfactory.util.Propiedades;

/**
 * Implementación de la interfaz usada por el Log que redirige llamada al
 * Log de JFactory.
 */
public class JFactoryLogGeneratorImpl implements LogGenerator {
  private final static String LOG_CLASS_NAME =
      "rallelio.libs.com.tbsolutions.tbsutil.logs.JFactoryLogImpl";

  private final static String PROPERTIES_PATH =
      "/propertyFiles/JBean.properties";
  /**
   * La instancia del trazador.
   */
  private static Log logInstance = null;

  public JFactoryLogGeneratorImpl() {
  }

  /**
   * Devuelve la instancia del trazador, recuperada a través de la factoría
   * de trazadores.
   */
  public Log getLog(Class clase) {
    // The instance is shared by every caller in the process and is created once, unsynchronised,
    // so two threads may both build and initialise it.
    if(logInstance == null) {
      logInstance = LogFactory.createLog(LOG_CLASS_NAME);
      Propiedades prps = new Propiedades();
      // The properties file is looked up relative to the Propiedades class, and a null stream is
      // passed on to init if it is absent.
      InputStream configPath =
          prps.getClass().getResourceAsStream(PROPERTIES_PATH);
      // The instanceof check also guards against a null result from the factory, which would
      // otherwise fail on the cast.
      if(logInstance instanceof JFactoryLogImpl) {
        JFactoryLogImpl factLog = (JFactoryLogImpl) logInstance;
        factLog.init(configPath);
      }
    }

    // The class argument is never used: every caller gets the same instance.
    return logInstance;
  }

  /**
   * Devuelve la instancia del trazador, recuperada a través de la factoría
   * de trazadores.
   */
  public Log getLog(String clase) {
    // Same lazy initialisation as getLog(Class), so whichever overload runs first configures the
    // shared instance.
    if(logInstance == null) {
      logInstance = LogFactory.createLog(LOG_CLASS_NAME);
      Propiedades prps = new Propiedades();
      InputStream configPath =
          prps.getClass().getResourceAsStream(PROPERTIES_PATH);
      if(logInstance instanceof JFactoryLogImpl) {
        JFactoryLogImpl factLog = (JFactoryLogImpl) logInstance;
        factLog.init(configPath);
      }
    }

    return logInstance;
  }

  /**
   * Inicializa el Log con el archivo de configuración proporcionado.
   *
   * @param configPath el fichero de configuración
   */
  public void init(InputStream configPath) {
    // Only the first call has any effect; a stream given after a getLog call is ignored.
    if(logInstance == null) {
      if((logInstance = LogFactory.createLog(LOG_CLASS_NAME)) instanceof JFactoryLogImpl) {
        JFactoryLogImpl factLog = (JFactoryLogImpl) logInstance;
        factLog.init(configPath);
      }
    }
  }

}

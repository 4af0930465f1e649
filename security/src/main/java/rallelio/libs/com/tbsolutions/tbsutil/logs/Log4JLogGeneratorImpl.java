/*
 * Configures log4j once from a classpath resource, then hands out one Log4JLogImpl per class name,
 * cached in a static map shared by all instances. The first getLog call runs init with the stream
 * from loadConfigStream. init sets the shared configured flag before anything else, so a missing
 * or unreadable file is not retried. isXml peeks at the first bytes to choose DOMConfigurator or
 * PropertyConfigurator.
 */
package rallelio.libs.com.tbsolutions.tbsutil.logs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Implementación de la interfaz usada por el Log de org.apache.log4j.
 */
public class Log4JLogGeneratorImpl implements LogGenerator {

  private static Log logInstance = null;
  private static HashMap loggers = new HashMap();
  private static final String XML_CONFIG_PATH = "/propertyFiles/log4j.xml";
  private static final String PROPERTIES_CONFIG_PATH = "/propertyFiles/log4j.properties";
  private static boolean configured = false;

  /**
   * Tries the XML resource first and the properties resource only when the XML one is absent.
   * Returns null when neither exists or opening fails, which init treats as nothing to configure.
   */
  private static InputStream loadConfigStream() {
    URL config = null;
    config =
        Log4JLogImpl.class.getResource(XML_CONFIG_PATH);
    if(config == null) {
      config =
          Log4JLogImpl.class.getResource(PROPERTIES_CONFIG_PATH);
    }
    if(config != null) {
      try {
        return config.openStream();
      }
      catch(IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public Log4JLogGeneratorImpl() {
  }

  public Log getLog(Class clase) {
    return getLog(clase.getName());
  }

  public Log getLog(String clase) {
    Log loggerResult = null;
    // An explicit init call made earlier also sets configured, so that configuration is kept and
    // the resources are never read.
    if(!configured)
      init(loadConfigStream());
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
    configured = true;
    if(configPath == null)
      return;
    // La cabecera se lee con mark/reset, así que el flujo debe admitir marcas
    if(configPath != null && !configPath.markSupported())
      configPath = new BufferedInputStream(configPath);
    // The stream now supports marks, so the reset inside isXml returns it to its first byte and
    // the configurator reads the whole file.
    if(isXml(configPath))
      new DOMConfigurator().doConfigure(configPath, LogManager.getLoggerRepository());
    else {
      Properties prps = new Properties();
      try {
        prps.load(configPath);
        PropertyConfigurator.configure(prps);
      }
      catch(IOException ioe) {
        System.err.println("No se pueden cargar las propiedades del log " + TBSException.getStackTrace(ioe));
      }
    }
  }

  /**
   * Reads up to five bytes, resets to the mark and returns true only when they start with the XML
   * declaration; any exception counts as not XML.
   */
  public boolean isXml(InputStream property2) {
    boolean xml = true;
    int streamLength = 15;
    int preamble = 5; // <?xml

    try {
      byte[] lead = new byte[preamble];
      if(!property2.markSupported())
        property2 = new BufferedInputStream(property2, streamLength);
      property2.mark(10);
      property2.read(lead);

      property2.reset();

      String header = new String(lead, "ISO-8859-1");

      if(header.startsWith("<?xml")) {
      }
      else {
        xml = false;
      }
    }
    catch(Throwable t) {
      System.err.println("No se pueden cargar las propiedades del log " + TBSException.getStackTrace(t));
      xml = false;
    }

    return xml;
  }

}

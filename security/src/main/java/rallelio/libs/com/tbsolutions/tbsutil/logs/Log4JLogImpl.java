package rallelio.libs.com.tbsolutions.tbsutil.logs;

import org.apache.log4j.Logger;

/**
 * Implementación de la interfaz usada por el Log de org.apache.log4j.
 */
public class Log4JLogImpl implements Log {
  public Logger log;

  public Log4JLogImpl() {
  }

  /**
   * Static, so every instance shares the most recently set name; a logger created later in
   * writeTrace uses that name rather than its own.
   */
  private static String loggerName;

  public void setClassLog(String nombreClase) {
    loggerName = nombreClase;
    // Binds the logger immediately so that writeTrace uses the name given here.
    configureLogger();
  }


  /**
   * Escribe mediante el logger de org.apache.log4j.
   *
   * @param nivel   nivel de la traza
   * @param mensaje mensaje a registrar
   */
  public void writeTrace(int nivel, String mensaje) {
    if(log == null) {
      // Without setClassLog the name may still be null.
      configureLogger();
    }
    Throwable tr = new Throwable();
    StackTraceElement[] elementos = tr.getStackTrace();
    // Index 1 is the method that called writeTrace.
    StackTraceElement elemento = elementos[1];

    String operacion = elemento.getMethodName();
    int numLinea = elemento.getLineNumber();

    // The prefix is padded with '_' to 50 characters so messages line up, for example "(run:12)"
    // gets 42 underscores; longer prefixes are not cut.
    String datos = "(" + operacion + ":" + numLinea + ")";
    while (datos.length() < 50) {
      datos += "_";
    }

    mensaje = datos + mensaje;

    // A level other than the five constants writes nothing.
    if(nivel == LogConstants.DEBUG) {
      log.debug(mensaje);
    }
    if(nivel == LogConstants.TRACE) {
      log.info(mensaje);
    }
    if(nivel == LogConstants.WARN) {
      log.warn(mensaje);
    }
    if(nivel == LogConstants.ERROR) {
      log.error(mensaje);
    }
    if(nivel == LogConstants.FATAL) {
      log.fatal(mensaje);
    }
  }

  private void configureLogger() {
    log = Logger.getLogger(loggerName);
  }

}

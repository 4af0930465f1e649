package rallelio.libs.com.tbsolutions.tbsutil.logs;

import java.io.InputStream;

import jfactory.util.Propiedades;

/**
 * Implementación de la interfaz usada por el Log que redirige llamada al
 * Log de JFactory.
 */
public class JFactoryLogImpl implements Log {

  /**
   * Static, so each init call replaces the properties for every instance.
   */
  private static Propiedades prps = null;

  public JFactoryLogImpl() {
  }

  public static jfactory.util.Log logJfact = null;

  /**
   * Carga las propiedades del flujo indicado y crea a partir de ellas el Log
   * de JFactory.
   *
   * @param inputProps flujo con las propiedades
   */
  public void init(InputStream inputProps) {
    try {
      prps = new Propiedades();
      prps.load(inputProps);
      jfactory.util.LogFactory logFactory = new jfactory.util.LogFactory(prps);
      // logJfact is static, so the latest successful init applies to all JFactoryLogImpl
      // instances.
      logJfact = logFactory.createLog();
    }
    catch(Throwable t) {
      System.err.println("Excepción creando Propiedades de la aplicación");
      System.err.println("Debe incluir el fichero de propiedades JBean.properties");

    }

  }

  public void setClassLog(String nombreClase) {
  }

  /**
   * Obtiene la clase desde la que se le llama, el peso y la operación que se quieren registrar
   * y se lo pasa al generador de Log de JFactory.
   *
   * @param nivel   nivel de la traza
   * @param mensaje mensaje a registrar
   */
  public void writeTrace(int nivel, String mensaje) {
    Throwable tr = new Throwable();
    StackTraceElement[] elementos = tr.getStackTrace();
    // Index 1 is the direct caller of writeTrace, because index 0 is this method itself.
    StackTraceElement elemento = elementos[1];

    String clase = elemento.getClassName();

    // Keeps the simple class name, for example "a.b.Foo" becomes "Foo"; a name with no dot is kept
    // whole because lastIndexOf returns -1.
    clase = clase.substring(clase.lastIndexOf(".") + 1, clase.length());

    // Traces are discarded until init has created the JFactory log.
    if(logJfact != null) {
      logJfact.writeTrace(nivel, clase, elemento.getMethodName(), mensaje);
    }
  }

}

package rallelio.libs.com.tbsolutions.tbsutil.logs;

/**
 * Implementación de la interfaz usada por el Log, que escribe por consola.
 */
public class ConsoleLogImpl implements Log {

  public ConsoleLogImpl() {
  }

  public void setClassLog(String nombreClase) {
  }

  /**
   * Escribe mediante el system.out un mensaje con el nivel y la operación determinados en las entradas
   *
   * @param nivel   nivel de la traza
   * @param mensaje mensaje a registrar
   */
  public void writeTrace(int nivel, String mensaje) {
    // Only ERROR and FATAL go to standard error; any other level, including unknown values, goes
    // to standard output.
    if((nivel == LogConstants.ERROR) || (nivel == LogConstants.FATAL))
      System.err.println(mensaje);
    else
      System.out.println(mensaje);
  }

}

package rallelio.libs.com.tbsolutions.tbsutil.logs;

/**
 * Implementación de la interfaz usada por el Log que no hace nada.
 */
public class NoLogImpl implements Log {

  public NoLogImpl() {
  }

  public void setClassLog(String nombreClase) {
  }

  /**
   * No hace nada porque no quiere que se registren las trazas.
   *
   * @param nivel   nivel de la traza
   * @param mensaje mensaje a registrar
   */
  public void writeTrace(int nivel, String mensaje) {

  }

}

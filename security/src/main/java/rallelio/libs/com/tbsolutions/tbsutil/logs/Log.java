package rallelio.libs.com.tbsolutions.tbsutil.logs;

/**
 * Interfaz del trazador: cada implementación escribe las trazas en su destino.
 */
public interface Log {

  /**
   * Indica la clase a cuyo nombre se escriben las trazas.
   *
   * @param nombreClase nombre de la clase
   */
  public void setClassLog(String nombreClase);

  /**
   * Escribe una traza con el nivel indicado (ver LogConstants).
   *
   * @param nivel   nivel de la traza
   * @param mensaje mensaje a registrar
   */
  public void writeTrace(int nivel, String mensaje);
}

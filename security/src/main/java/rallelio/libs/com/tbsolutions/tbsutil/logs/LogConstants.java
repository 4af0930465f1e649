package rallelio.libs.com.tbsolutions.tbsutil.logs;

/**
 * Constantes de la librería de Log.
 */
public class LogConstants {

  /**
   * Nivel de traza igual a 30, que da operaciones y parámetros de entrada y
   * salida arriba y abajo.
   */
  public final static int DEBUG = 30;
  /**
   * Nivel de traza igual a 20, que da información de instrumentación de apoyo y
   * ayuda a nivel negocio.
   */
  public final static int TRACE = 20;
  /**
   * Nivel de traza igual a 15, que da información de Warning.
   */
  public final static int WARN = 15;
  /**
   * Nivel de traza igual a 10, que da errores.
   */
  public final static int ERROR = 10;
  /**
   * Nivel de traza igual a 5, que da errores fatales.
   */
  public final static int FATAL = 5;
  /**
   * Separador implícito por cada plataforma.
   */
  public static final String LS = System.getProperty("line.separator");

  public LogConstants() {
  }

}

package rallelio.libs.com.tbsolutions.tbsutil.logs;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Utilidades de excepciones para las trazas.
 */
public class TBSException {

  /**
   * Devuelve la traza de pila completa de la excepción como texto.
   *
   * @param t excepción
   * @return la traza de pila, o "null" si no hay excepción
   */
  public static String getStackTrace(Throwable t) {
    if(t == null)
      return "null";
    // printStackTrace also writes any chain of causes into the returned text.
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
}

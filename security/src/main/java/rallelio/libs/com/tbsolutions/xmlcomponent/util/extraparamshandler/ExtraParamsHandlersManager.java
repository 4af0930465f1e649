package rallelio.libs.com.tbsolutions.xmlcomponent.util.extraparamshandler;

import java.util.HashMap;

/**
 * <p>Gestor de extensiones de las operaciones auxiliares a realizar en el momento de la firma.
 * Guarda un manejador por cada hilo, indexado por el nombre del hilo.</p>
 *
 */
public class ExtraParamsHandlersManager {

    /**
     * Keyed by thread name, not by thread: threads that share a name share one entry, entries are
     * never removed, and access is synchronized on the class.
     */
    private static HashMap handlers = new HashMap();

    public static synchronized void setExtraParamsHandler(ExtraParamsHandlerIface extraParamsHandler) {
      handlers.put(Thread.currentThread().getName(), extraParamsHandler);
    }

    public static synchronized ExtraParamsHandlerIface getExtraParamsHandler() {
      return (ExtraParamsHandlerIface) handlers.get(Thread.currentThread().getName());
    }
}

package rallelio.libs.com.tbsolutions.xmlcomponent.util.extraparamshandler;

/**
 * <p>Manejador de operaciones auxiliares a realizar en el momento de la firma.</p>
 *
 */
public interface ExtraParamsHandlerIface {

}

package rallelio.libs.com.tbsolutions.tbsconnection;

/**
 * Publicador de constantes de  tipo genérico para la gestión del conector.
 */
public class Constants {
    /**
     * Request method selectors; the values are plain int codes, so callers must compare against
     * these constants rather than method names.
     */
    public static final int REQUEST_POST = 1;
    public static final int REQUEST_GET = 2;
    
    // Tipo de autenticación
    public static final int AUTH_NTLM = 1;
    public static final int AUTH_BASIC = 2;
    
    // Tipo de path donde está el cacert
    public static final int LOCATION_CACERT = 1;
    public static final int LOCATION_ALL = 2;

}

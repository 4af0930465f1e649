package rallelio.libs.com.tbsolutions.tbsconnection.handlers;

/**
 * Excepción de la verificación de un recurso obtenido; su mensaje es el que se muestra al usuario.
 */
public class VerifyHandlerException extends Exception {

	public VerifyHandlerException(String mensaje) {
		// Only the message is kept; no cause exception is attached.
		super(mensaje);
	}
}

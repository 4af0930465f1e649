/*
 * Turns a failure into a Spanish, user-facing error message, either from a caught Throwable or
 * from an HTTP status code. The Throwable variant logs the stack trace, then tests the exception
 * type in a fixed order, sometimes also matching the exact text or the start of its message.
 * Anything unmatched keeps a generic default message.
 */
package rallelio.libs.com.tbsolutions.tbsconnection;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import rallelio.libs.com.tbsolutions.tbsconnection.handlers.VerifyHandlerException;
import rallelio.libs.com.tbsolutions.tbsconnection.ssl.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.org.apache.commons.httpclient.auth.InvalidCredentialsException;

/**
 * <b>Class: </b> ExceptionManage <br/>
 * <b>Description: </b>
 * Esta clase contiene métodos que gestionan las excepciones que puedan producirse en la obtención de recursos
 * 
 */
public class ExceptionManage {
	
    /**
     * A single static logger, obtained from Util for this class, is shared by every call.
     */
    private static Log log = Util.getLog(ExceptionManage.class);
    
    /**
     * <b>Method: </b>
     * Método que devuelve el mensaje de error según la excepción
     * 
     * @param t excepción producida
     * @return El mensaje de error
     */
    public static String getMessageError(Throwable t) {
        String errorMessage = "No se puede acceder a la URL solicitada";
        
        // The stack trace is logged at level 10 before classification, so every call logs, whether
        // or not a specific message is found.
        log.writeTrace(10, TBSException.getStackTrace(t));
        
        // Branch order matters because the first matching branch wins. UnknownHostException,
        // ConnectException, the SSL exceptions and SocketTimeoutException all extend IOException,
        // so they must be tested before the IOException branch. SSLPeerUnverifiedException extends
        // SSLException, so it must be tested before SSLException.
        if (t instanceof UnknownHostException) {
            errorMessage = "No se puede acceder al host: " + t.getMessage();
            
        } else if (t instanceof ConnectException) {
            errorMessage = "Conexión rechazada";
            
        } else if (t instanceof IllegalArgumentException) {
        	// An IllegalArgumentException whose message matches neither text keeps the default
        	// message.
        	if ("Username may not be null".equals(t.getMessage())) {
	            errorMessage = "El username para autenticarse al proxy no puede ser nulo";
	            
        	} else if (t.getMessage() != null && t.getMessage().startsWith("Invalid uri") ) {
	            errorMessage = "La URL construida no es correcta (probablemente no se pueda realizar una petición GET)";
	            
			}
        } else if (t instanceof SSLPeerUnverifiedException) {
            errorMessage = "La conexión es SSL con autenticación de cliente y no dispone de los certificados necesarios para su autenticación";
            
        } else if (t instanceof SSLException) {
            errorMessage = "La conexión es SSL y no dispone de los certificados necesarios para su verificación";
            
       } else if (t instanceof UnrecoverableKeyException) {
            errorMessage = "La conexión es SSL y no se puede obtener el certificado porque la clave no es correcta";
            
       } else if (t instanceof InvalidCredentialsException && t.getMessage() != null &&
    		   				t.getMessage().startsWith("Credentials cannot be used for NTLM authentication") ) {
            errorMessage = "El proxy utilizado requiere autenticación NTLM";
            
       } else if (t instanceof SocketTimeoutException) {
         	// The message is lowercased before matching, so "Connect timed out" also matches. Any
         	// other message, including null, is returned unchanged by the else branch.
         	if (t.getMessage() != null && t.getMessage().toLowerCase().startsWith("connect timed out")) {
            	errorMessage = "El intento de establecimiento de conexion superó el timeout ";
			} else if (t.getMessage() != null && t.getMessage().toLowerCase().startsWith("read timed out")) {
				errorMessage = "Se supero el tiempo máximo de obtencion del recurso";
			} else {
				errorMessage = t.getMessage();
            }
            
       } else if (t instanceof IOException) {
            // Both checks are exact, case-sensitive matches. Any other IOException keeps the
            // default message.
            if ( "Keystore was tampered with, or password was incorrect".equals(t.getMessage()) ) {
                errorMessage = "La conexión es SSL y no se puede realizar la conexión porque la contraseña del keystore no es correcta";        		

            } else if ("Stream closed".equals(t.getMessage()) ) {
                errorMessage = "La conexión ha sido rechazada por el proxy";        		

            }
            
       } else if (t instanceof VerifyHandlerException) {
            // The handler's own message is passed through as is.
            errorMessage = t.getMessage();
            
       }
        
        return errorMessage;

    }
    
	/**
	 * <b>Method:</b>
	 * Método que devuelve el mensaje de error según el código
	 * 
	 * @param status código de estado HTTP
	 * @return El mensaje de error
	 */
	public static String getMessageErrorFromCode(int status) {
		// Every branch below overwrites this empty value, so it is never returned.
		String msgError = "";
		
		// Integer division groups codes by their first digit, for example 302/100 = 3. Codes below
		// 300 or from 600 up, such as 200, 999 or negative values, fall to the unknown branch.
		if (status / 100 == 3) {
			msgError = "Redireccion (Código " + status + "): ";			
		}
		else if (status / 100 == 4) {
			// Only the listed codes get a description appended. For example, 402 returns just
			// "Error de cliente (Código 402): ", ending in a colon and a space.
			msgError = "Error de cliente (Código " + status + "): ";
	        
			if (status == 400) {
				msgError += "Solicitud incorrecta";
	            
			} else if (status == 401) {
				msgError += "No autorizado";
		
			} else if (status == 403) {
				msgError += "Prohibido";
	            
			} else if (status == 404) {
				msgError += "No encontrado";
	            
			} else if (status == 405) {
				msgError += "Método no permitido";
	            
			} else if (status == 407) {
				msgError += "Autenticación Proxy requerida";
	            
			} else if (status == 408) {
				msgError += "Tiempo de espera agotado";
	            
			} 
		}
		else if (status / 100 == 5) {
			// The same prefix-only result applies here: for example, 502 gets no description.
			msgError = "Error de servidor (Código " + status + "): ";			
			if (status == 500) {
				msgError += "Error interno";
				
			} else if (status == 501) {
				msgError += "No implementado";
				
			} else if (status == 503) {
				msgError += "Servicio no disponible";
				
			} else if (status == 504) {
				msgError += "Tiempo de espera de la pasarela agotado";
				
			} else if (status == 505) {
				msgError += "Versión de HTTP no soportado";
				
			} 
		}
		else {
			// Unlike the other prefixes, this message has no trailing colon because nothing is
			// appended to it.
			msgError = "Error desconocido (Código " + status + ")";
		} 
		
		return msgError;
	}

}

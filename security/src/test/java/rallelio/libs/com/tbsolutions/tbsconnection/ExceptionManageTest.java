/*
 * Checks that ExceptionManage turns exceptions and HTTP status codes into fixed Spanish messages
 * for the user.
 */
package rallelio.libs.com.tbsolutions.tbsconnection;

import static org.junit.Assert.assertEquals;

import java.net.ConnectException;

import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbsconnection.handlers.VerifyHandlerException;

public class ExceptionManageTest {

	/** Mensajes para una excepción conocida, la del verificador, una desconocida y un estado HTTP. */
	@Test
	public void mensajesDeError() {
		assertEquals("Conexión rechazada", ExceptionManage.getMessageError(new ConnectException("refused")));
		assertEquals("Certificado no válido", ExceptionManage.getMessageError(new VerifyHandlerException("Certificado no válido")));
		// An exception type with no specific mapping falls back to the generic URL message, while
		// the verifier's exception passes its own message through.
		assertEquals("No se puede acceder a la URL solicitada", ExceptionManage.getMessageError(new IllegalStateException("x")));
		assertEquals("Error de cliente (Código 404): No encontrado", ExceptionManage.getMessageErrorFromCode(404));
	}
}

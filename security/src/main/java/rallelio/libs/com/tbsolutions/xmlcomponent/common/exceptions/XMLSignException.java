/*
 * Checked exception that carries only a message, for a failure while signing.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions;

/**
 * Error al firmar.
 */
public class XMLSignException extends Exception
{
	private static final long serialVersionUID = 1L;

	public XMLSignException(String message)
	{
		super(message);
	}
}

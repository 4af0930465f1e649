/*
 * Checked exception that carries only a message, for a failure while creating a signature
 * transform.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions;

/**
 * Error al crear una transformación.
 */
public class XMLTransformationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public XMLTransformationException(String message)
	{
		super(message);
	}
}

package rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions;

/**
 * Error al crear u obtener un nodo XML.
 */
public class XMLNodeCreateException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; there is no cause and no error code.
	 */
	public XMLNodeCreateException(String message)
	{
		super(message);
	}
}

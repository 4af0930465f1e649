package rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions;

/**
 * Error al comprobar un nodo XML.
 */
public class XMLNodeCheckException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; there is no cause and no error code.
	 */
	public XMLNodeCheckException(String message)
	{
		super(message);
	}
}

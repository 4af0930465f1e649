package rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions;

/**
 * Error al comprobar una firma XML.
 */
public class XMLCheckSignatureException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; there is no cause and no error code.
	 */
	public XMLCheckSignatureException(String message)
	{
		super(message);
	}
}

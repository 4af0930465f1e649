package rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions;

/**
 * Error al añadir el KeyInfo a la firma.
 */
public class XMLAddKeyInfoException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; there is no cause and no error code.
	 */
	public XMLAddKeyInfoException(String message)
	{
		super(message);
	}
}

package rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions;

/**
 * Error al crear la firma XML.
 */
public class XMLCreateSignatureException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; there is no cause and no error code.
	 */
	public XMLCreateSignatureException(String message)
	{
		super(message);
	}
}

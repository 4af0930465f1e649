package rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions;

/**
 * Error al añadir una referencia a la firma.
 */
public class XMLAddDocumentException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; there is no cause and no error code.
	 */
	public XMLAddDocumentException(String message)
	{
		super(message);
	}
}

package rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions;

/**
 * Excepción no comprobada del componente XML (p. ej. componente no inicializado).
 */
public class XMLComponentException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it; only a message is kept.
	 */
	public XMLComponentException(String message)
	{
		super(message);
	}
}

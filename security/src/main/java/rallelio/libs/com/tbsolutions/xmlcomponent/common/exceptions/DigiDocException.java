package rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions;

/**
 * Excepción de los documentos firmados (SignedDoc): lleva un código de error, un mensaje y la causa.
 */
public class DigiDocException extends Exception
{
	private static final long serialVersionUID = 1L;

	/** código de error */
	private int code;

	/**
	 * @param code código de error
	 * @param msg mensaje
	 * @param detail causa (puede ser null)
	 */
	public DigiDocException(int code, String msg, Throwable detail)
	{
		super(msg, detail);
		this.code = code;
	}

	/**
	 * Relanza la excepción: una DigiDocException tal cual, cualquier otra envuelta con el código dado.
	 */
	public static void handleException(Throwable ex, int code) throws DigiDocException
	{
		// A DigiDocException is rethrown unchanged, so its own code wins over the one passed in
		// and it is never wrapped twice.
		if (ex instanceof DigiDocException)
			throw (DigiDocException) ex;
		// The message starts with the cause's class name, e.g. "java.io.IOException: msg"; a null
		// cause message shows as "null".
		throw new DigiDocException(code, ex.getClass().getName() + ": " + ex.getMessage(), ex);
	}

	public String toString()
	{
		return "ERROR: " + code + " - " + getMessage();
	}
}

package rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions;

import org.xml.sax.SAXException;

/**
 * Excepción SAX que transporta una DigiDocException, para lanzarla desde los manejadores SAX.
 */
public class SAXDigiDocException extends SAXException
{
	private static final long serialVersionUID = 1L;

	/** excepción transportada */
	private DigiDocException digiDocException;

	public SAXDigiDocException(String msg)
	{
		super(msg);
	}

	/**
	 * @param code código de error de la DigiDocException transportada
	 * @param msg mensaje
	 */
	public SAXDigiDocException(int code, String msg)
	{
		super(msg);
		digiDocException = new DigiDocException(code, msg, null);
	}

	/**
	 * Devuelve la DigiDocException transportada (una de código 0 si no se construyó con ninguna).
	 */
	public DigiDocException getDigiDocException()
	{
		if (digiDocException == null)
			return new DigiDocException(0, getMessage(), this);
		return digiDocException;
	}

	/**
	 * Lanza la DigiDocException dentro de una SAXDigiDocException.
	 */
	public static void handleException(DigiDocException ex) throws SAXDigiDocException
	{
		SAXDigiDocException saxEx = new SAXDigiDocException(ex.getMessage());
		saxEx.digiDocException = ex;
		throw saxEx;
	}
}

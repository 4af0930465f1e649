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

	/**
	 * Private, so an instance is only made from a code and message or through handleException, and
	 * its SAX message is the carried exception's message.
	 */
	private SAXDigiDocException(DigiDocException ex)
	{
		super(ex.getMessage());
		digiDocException = ex;
	}

	/**
	 * @param code código de error de la DigiDocException transportada
	 * @param msg mensaje
	 */
	public SAXDigiDocException(int code, String msg)
	{
		this(new DigiDocException(code, msg, null));
	}

	public DigiDocException getDigiDocException()
	{
		return digiDocException;
	}

	/**
	 * Lanza la DigiDocException dentro de una SAXDigiDocException.
	 */
	public static void handleException(DigiDocException ex) throws SAXDigiDocException
	{
		// Always throws. SAX handler methods can only throw SAXException, so the DigiDocException
		// travels inside it and is read back with getDigiDocException.
		throw new SAXDigiDocException(ex);
	}
}

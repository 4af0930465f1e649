package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

import org.xml.sax.SAXException;

/**
 * Excepción que indica la presencia de una entidad en un fichero XML.
 */
public class XMLEntityException extends SAXException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown as a SAX error so that parsing stops when an entity is found.
	 */
	public XMLEntityException(String message)
	{
		super(message);
	}
}

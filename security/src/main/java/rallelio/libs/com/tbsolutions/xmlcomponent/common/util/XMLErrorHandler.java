package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.javax.xml.bind.ValidationEvent;
import rallelio.libs.javax.xml.bind.ValidationEventHandler;

/**
 * Manejador de eventos de validación JAXB: los avisos se registran y se continúa; los errores detienen
 * el (un)marshalling.
 */
public class XMLErrorHandler implements ValidationEventHandler
{
	private static Log log = UtilLogs.getLog(XMLErrorHandler.class);

	public boolean handleEvent(ValidationEvent event)
	{
		log.writeTrace(event.getSeverity() == ValidationEvent.WARNING ? 30 : 10,
				"Evento de validacion XML: " + event.getMessage());
		// Returning true lets JAXB continue, so only warnings are tolerated. Errors and fatal
		// errors stop the operation; the two groups are traced at different levels.
		return event.getSeverity() == ValidationEvent.WARNING;
	}
}

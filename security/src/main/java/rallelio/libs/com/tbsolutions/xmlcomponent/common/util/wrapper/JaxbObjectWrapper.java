/*
 * Serializes a JAXB-bound object, such as an XML-DSig signature tree, to XML without an XML
 * declaration or indentation, using caller-chosen prefixes for the signature and XAdES namespaces.
 * encode builds a context over the signature bindings plus the XAdES bindings chosen by version,
 * configures a marshaller and writes to the given stream. getBytes and toString buffer that same
 * output in memory. Property and marshalling errors are logged and rethrown as IOException
 * carrying only the message.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.sun.xml.bind.marshaller.NamespacePrefixMapper;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLConstants;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLErrorHandler;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.javax.xml.bind.JAXBContext;
import rallelio.libs.javax.xml.bind.JAXBException;
import rallelio.libs.javax.xml.bind.Marshaller;
import rallelio.libs.javax.xml.bind.PropertyException;

public class JaxbObjectWrapper {

    private static Log log = UtilLogs.getLog(JaxbObjectWrapper.class);

    public static void encode(Object objectToEncode, OutputStream out, String xmldsigPrefix, String etsiPrefix,
	    String encoding, long xadesVersion) throws IOException {
	log.writeTrace(20, "Entrando en encode");
	try {
	    JAXBContext context;
	    // Version 10 uses the XAdES 1.3.2 bindings, any other the XAdES 1.2.2 ones
	    if (10L == xadesVersion) {
		// The colon-separated package list lets one context bind both the signature classes and
		// the signed-properties classes. A new context is built on every call.
		context = JAXBContext.newInstance(SignatureType.class.getPackage().getName() + ":"
		    + SignedPropertiesType.class.getPackage().getName());
	    }
	    else {
		context = JAXBContext.newInstance(SignatureType.class.getPackage().getName() + ":"
		    + rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignedPropertiesType.class
			    .getPackage().getName());
	    }

	    Marshaller marshaller = context.createMarshaller();
	    marshaller.setProperty("jaxb.formatted.output", Boolean.FALSE);
	    marshaller.setProperty("rallelio.libs.com.sun.xml.bind.xmlDeclaration", Boolean.FALSE);
	    marshaller.setProperty("jaxb.encoding", encoding);
	    // The mapper leaves namespaces other than XML-DSig and XAdES with the prefix JAXB
	    // suggests.
	    marshaller.setProperty("rallelio.libs.com.sun.xml.bind.namespacePrefixMapper",
		    new NamespacePrefixMapper() {
		@Override
		public final String getPreferredPrefix(String namespaceUri, String suggestion,
			boolean requirePrefix) {
		    String prefix;
		    if (namespaceUri.equals(XMLConstants.xmlns_xmldsig)) {
			prefix = xmldsigPrefix;
		    }
		    else if (namespaceUri.equals(XMLUtil.getXAdESEtsiNamespace(xadesVersion))) {
			prefix = etsiPrefix;
		    }
		    else {
			prefix = suggestion;
		    }
		    return prefix;
		}
	    });
	    marshaller.setEventHandler(new XMLErrorHandler());
	    marshaller.marshal(objectToEncode, out);
	    log.writeTrace(30, "Saliendo de encode");
	}
	catch (PropertyException e) {
	    log.writeTrace(10, "Excepcion: " + TBSException.getStackTrace(e));
	    // Callers get only the message, while the full stack trace goes to the trace log at level
	    // 10.
	    throw new IOException(e.getMessage());
	}
	catch (JAXBException e) {
	    log.writeTrace(10, "Excepcion: " + TBSException.getStackTrace(e));
	    throw new IOException(e.getMessage());
	}
    }

    public static byte[] getBytes(Object objectToEncode, String xmldsigPrefix, String etsiPrefix, String encoding,
	    long xadesVersion) throws IOException {
	// The whole document is held in memory before being returned.
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	encode(objectToEncode, baos, xmldsigPrefix, etsiPrefix, encoding, xadesVersion);
	return baos.toByteArray();
    }

    public static String toString(Object objectToEncode, String xmldsigPrefix, String etsiPrefix, String encoding,
	    long xadesVersion) throws IOException {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	encode(objectToEncode, baos, xmldsigPrefix, etsiPrefix, encoding, xadesVersion);
	// Decodes with the same charset name the marshaller wrote with, so the text matches the bytes
	// getBytes would return.
	return baos.toString(encoding);
    }

}

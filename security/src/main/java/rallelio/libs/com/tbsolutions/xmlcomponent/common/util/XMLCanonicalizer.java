/*
 * Turns XML into canonical form. The byte-array method applies a list of transforms one after
 * another, and the Document method serializes a DOM tree into a String headed by an XML
 * declaration that names the requested encoding. In the byte method, namespaces are set on the
 * data first. Each transform then runs through a DOM-based factory on the output of the one
 * before, and the declaration is rewritten before every transform. When no transform is given, one
 * using the configured canonicalizer algorithm is used.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.CanonicalizationFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl.DOMCanonicalizationFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.javax.xml.bind.JAXBException;
import rallelio.libs.org.apache.xml.security.c14n.Canonicalizer;
import rallelio.libs.org.apache.xml.security.utils.XMLUtils;

public class XMLCanonicalizer
{

	private static Log log = UtilLogs.getLog(Canonicalizer.class);

	public XMLCanonicalizer()
	{
	}

	/**
	 * setNamespaces receives the encoding as passed, before the UTF-8 default is applied below.
	 * The default transform list is a new local Vector, so the caller's list is left untouched.
	 */
	public static byte[] canonicalizeXML(
		byte[] data,
		List transforms,
		String encoding,
		Hashtable namespaces)
		throws JAXBException
	{

		// Any exception is logged and raised as a JAXBException; data transformed only in part is
		// never returned.
		byte[] canonicalizedData = data;
		try
		{

			canonicalizedData =
				XMLUtil.setNamespaces(data, namespaces, encoding);

			if (transforms == null || transforms.isEmpty())
			{

				// A null or empty list gets one transform with the algorithm from the component's
				// properties, so the data is canonicalized at least once when that property names
				// an algorithm.
				transforms = new Vector();
				TransformType transform = new ObjectFactory().createTransformType();
				transform.setAlgorithm(UtilProperties.getCanonicalizerProperty());
				transforms.add(transform);

			}

			if (encoding == null || encoding.equals(""))
			{
				encoding = "UTF-8";
			}

			//Fabrica de canonicalización de documentos
			CanonicalizationFactory canonicalizationFactory =
				new DOMCanonicalizationFactory();

			log.writeTrace(
				20,
				"transforms.size() = " + transforms.size());

			if (transforms.size() > 0)
			{
				for (int i = 0; i < transforms.size(); i++)
				{
						// The declaration is reset to version 1.0 with the working encoding before
						// each transform, so every step sees the same charset stated.
						canonicalizedData = XMLUtil.setXmlDefinition(canonicalizedData, "1.0", encoding);
					//Creando transformación
					TransformType transform = (TransformType) transforms.get(i);
					if (transform == null
						|| transform.getAlgorithm() == null
						|| transform.getAlgorithm().equals(""))
					{
						// A null transform or one without an algorithm is only logged and skipped;
						// the data passes unchanged to the next transform.
						log.writeTrace(
							10,
							"Error transform no aplicable: " + transform);
					}
					else
					{

						canonicalizedData =
							canonicalizationFactory.canonicalize(
								canonicalizedData,
								transform,
								encoding);
						log.writeTrace(
							30,
							"Transform aplicado: " + transform.getAlgorithm());
					}
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			log.writeTrace(10, "Error " + TBSException.getStackTrace(e));
			throw new JAXBException(e);
		}
		catch (Exception e)
		{
			log.writeTrace(
				10,
				"Error " + TBSException.getStackTrace(e));

			log.writeTrace(30, "Canonicalizing exception: " + e);
			throw new JAXBException(e);
		}

		return canonicalizedData;
	}

	/**
	 * Returns null for a null document, and an empty or null encoding becomes UTF-8; no
	 * canonicalizer runs here, the tree is only serialized.
	 */
	public static String canonicalizeXML(final Document document, String encoding)
	{
		String result = null;
		if (document != null)
		{
			if (encoding == null || encoding.equals(""))
			{
				encoding = "UTF-8";
			}
			result = toXmlString(document, encoding);
		}
		return result;
	}

	/**
	 * Obtenemos el documento en forma de string correctamente con el encoding
	 * especificado.
	 *
	 * @param document El documento a convertir en String.
	 * @param encoding El encoding del documento final.
	 * @return El documento, en codificación de caracteres encoding, en forma de String.
	 */
	private static String toXmlString(final Document document, final String encoding)
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final String version = "1.0";
		XMLUtils.outputDOM(document, baos);
		String result = null;
		try
		{
			// The outputDOM bytes are read as UTF-8 whatever encoding is asked for; the encoding
			// only goes into the declaration of the returned String.
			result = baos.toString("UTF-8");
			String ls = result;
			// Any existing declaration is cut up to the next "<" and replaced with one naming the
			// requested version and encoding, so the text states the requested charset.
			if (ls.startsWith("<?"))
			{
				ls = ls.substring(ls.indexOf("<", 2), ls.length());
			}
			// For example, text starting <?xml version="1.0"?><a/> with encoding ISO-8859-1 yields
			// <?xml version="1.0" encoding="ISO-8859-1"?> on its own line, followed by <a/>.
			result = "<?xml version=\"" + version + "\" encoding=\"" + encoding + "\"?>\n" + ls;
		}
		catch (UnsupportedEncodingException e)
		{
			// On failure the error is logged and null is returned instead of partial text.
			log.writeTrace(10,
				"Encoding no soportado: " + encoding + "." + TBSException.getStackTrace(e));
		}
		return result;
	}

	private static String withXmlDeclaration(final String data, final String version, final String encoding)
	{
		String result = data;
		if (result.startsWith("<?"))
		{
			result = result.substring(data.indexOf("<", 2), data.length());
		}
		result =
			"<?xml version=\"" + version + "\" encoding=\"" + encoding + "\"?>\n" + result;
		return result;
	}

}

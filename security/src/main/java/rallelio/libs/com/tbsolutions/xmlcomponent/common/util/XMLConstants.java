package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

/**
 * Espacios de nombres de XMLDSig y XAdES.
 */
public class XMLConstants
{
	/** espacio de nombres de XMLDSig */
	public static final String xmlns_xmldsig = "http://www.w3.org/2000/09/xmldsig#";
	/** espacio de nombres de XAdES v1.2.2 */
	public static final String XADES_1_2_2_NAMESPACE = "http://uri.etsi.org/01903/v1.2.2#";
	/** espacio de nombres de XAdES v1.3.2 */
	public static final String XADES_1_3_2_NAMESPACE = "http://uri.etsi.org/01903/v1.3.2#";
}

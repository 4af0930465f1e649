package rallelio.libs.com.tbsolutions.xmlcomponent.util;

import java.io.InputStream;
import java.util.Properties;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;

public class UtilProperties {

    /**
     * Referencia de la clase de log.
     */
    private static Log log = UtilLogs.getLog(UtilProperties.class);

    /**
     * Tabla de objetos con las properties leidas del fichero
     * de propiedades particular del componente.
     */
    public static Properties propiedadesXMLComponent = null;

    private static ProviderInfoSet providers = null;


    public static final String CHECKPARAMS_IMPL_PROPERTY =
          "rallelio.libs.com.tbsolutions.xmlcomponent.CheckParams.class";

    public static final String CERT_IMPL_PROPERTY =
            "rallelio.libs.com.tbsolutions.xmlcomponent.CertSearchEngineDAO.class";

    public static final String CERTINFOENGINE_IMPL_PROPERTY =
            "rallelio.libs.com.tbsolutions.xmlcomponent.CertInfoEngine.class";

    public static final String RESOLVER_IMPL_PROPERTY =
            "rallelio.libs.com.tbsolutions.xmlcomponent.xmlresolver.";

    public static final String OCSPENGINE_IMPL_PROPERTY =
            "rallelio.libs.com.tbsolutions.xmlcomponent.OcspEngine.class";

    public static final String PROVIDERENGINE_IMPL_PROPERTY =
            "rallelio.libs.com.tbsolutions.xmlcomponent.ProviderEngine.class";

    public static final String TIMESTAMPENGINE_IMPL_PROPERTY =
            "rallelio.libs.com.tbsolutions.xmlcomponent.TimeStampEngine.class";

    public static final String DEFAULT_CHECKPARAMS_IMPL =  "rallelio.libs.com.tbsolutions" +
    ".xmlcomponent.impl.EmptyCheckParamsImpl";

    public static final String DEFAULT_FECHER_IMPL =  "rallelio.libs" +
    ".com.tbsolutions.xmlcomponent.impl.DefaultDetachedFecher";

    public static final String DEFAULT_OCSPENGINE_IMPL =  "rallelio.libs" +
    ".com.tbsolutions.xmlcomponent.impl.EmptyOCSPEngineImpl";

    public static final String DEFAULT_PROVIDERENGINE_IMPL = "rallelio.libs" +
    ".com.tbsolutions.xmlcomponent.impl.DefaultProviderEngineImpl";

    public static final String DEFAULT_TIMESTAMPENGINE_IMPL = "rallelio.libs" +
    ".com.tbsolutions.xmlcomponent.impl.EmptyTimeStampEngineImpl";


    public static final String SS_VALIDATE_XMLDSIG_DATE =
            "rallelio.libs.com.tbsolutions.xmlcomponent.xml.validateDate";

    public static final String SS_VALIDATE_XADES_DATE =
            "rallelio.libs.com.tbsolutions.xmlcomponent.xades.validateDate";



    public static final String SS_CANONICALIZER =
                    "rallelio.libs.com.tbsolutions.xmlcomponent.canonicalizer";

    public static final String PROPERTY_CLASS_DETACHED_RESOLVER =
                    "rallelio.libs.com.tbsolutions.xmlcomponent.DetachedResolver.class";


    public static final String PROPERTY_EAL_RESOLVE_ENTITIES =
                    "rallelio.libs.com.tbsolutions.xmlcomponent.eal.entities.resolveEntities";


    public static final String PROPERTY_XML_FETCHER =
                    "rallelio.libs.com.tbsolutions.xmlcomponent.xmlfetcher.class";


	public static final String XMLDSIG_DAL_PROPERTY =
					"rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.xmldsigdal.class";

	public static final String TRANSFORM_DAL_PROPERTY =
					"rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.class";

	public static final String XMLDSIG_T_PROPERTY =
					"rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.XMLDSig_T";

	public static final String XADES_EPES_PROPERTY =
					"rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdES_EPES";

	public static final String XADES_C_PROPERTY =
					"rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdES_C";

	public static final String XADES_T_PROPERTY =
					"rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdES_T";

	public static final String XADES_X_PROPERTY =
			"rallelio.libs.com.tbsolutions.xmlcomponent.xades.XADES_X";

	public static final String XADES_XL_PROPERTY =
				"rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdES_XL";

	public static final String XADES_A_PROPERTY =
			"rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdES_A";


	/**
	 * Propiedad de los protocolos seguros.
	 */
    public static final String SECURE_PROTOCOLS_PROPERTY =
        "rallelio.libs.com.tbsolutions.xmlcomponent.secure.protocols";

    /**
     * Recupera las propiedades particulares al componente devolviendo
     * una instancia de properties del fichero correspondiente.
     * @return Properties Un objeto properties con todas las propiedades
     * leidas
     * @throws Exception En caso de no conseguir leer el fichero de
     * propiedades se lanza una excepcion
     */
    public static Properties getXMLComponentProperties() throws Exception{

        // The file is read once and cached; after a successful load, later edits to the file are
        // not seen.
        if (propiedadesXMLComponent == null){

            // The stream is never closed here, and if the resource is missing, load fails and the
            // exception reaches the caller.
            InputStream inputProps =
                UtilProperties.class.getResourceAsStream(XMLComponent.getPropertyFile());

            // Assigned before load, so if load throws, the field keeps an empty Properties and
            // later calls return it without retrying.
            propiedadesXMLComponent = new Properties();
            propiedadesXMLComponent.load(inputProps);

        }

        return propiedadesXMLComponent;
    }


    /**
     * <p>Obtiene una porpiedad en tipo String del fichero properties de propiedades.</p>
     *
     * @param property Propiedad a buscar.
     * @param defaultValue Valor en caso de no encontrarla.
     *
     * @return Valor encontrado o en su defecto, el defecto.
     */
    public static String getPropertyAsString(final String property, final String defaultValue) {

        String propertyValue = defaultValue;

		// Any failure, including an Error, is swallowed and turned into the default value, so
		// callers cannot tell a missing key from an unreadable file.
		try {

			Properties propiedades = getXMLComponentProperties();

			propertyValue = propiedades.getProperty(property, defaultValue);


	    } catch (final Throwable ex) {

	        propertyValue = defaultValue;

	    }

	    return propertyValue;
	}


    /**
     * <p>Obtiene una porpiedad en tipo boolean del fichero properties de propiedades.</p>
     *
     * @param property Propiedad a buscar.
     * @param defaultValue Valor en caso de no encontrarla.
     *
     * @return Valor encontrado o en su defecto, el defecto.
     */
    public static boolean getPropertyAsBoolean(final String property, final boolean defaultValue) {

        boolean propertyValue = defaultValue;

		try {

			Properties propiedades = getXMLComponentProperties();

			// Only "true" in any letter case gives true; "1", "si" or any other text gives false
			// instead of the default.
			propertyValue = (new Boolean(propiedades.getProperty(property,
                                                               new Boolean(defaultValue).toString()))).booleanValue();

	    } catch (final Throwable ex) {

	        propertyValue = defaultValue;

	    }

	    return propertyValue;
	}

    /**
     * <p>Obtiene una porpiedad en tipo String del fichero properties de propiedades, y si no se puede
     * recuperar, devuelve <code>null</code>.</p>
     *
     * @param property Propiedad a buscar.
     *
     * @return Valor encontrado o en su defecto, el <code>null</code>.
     */
    public static String getPropertyAsString(final String property) {
        // A missing key gives null, so callers must check before dereferencing.
        return getPropertyAsString(property, null);
    }


    /**
     * <p>Obtiene una porpiedad en tipo boolean del fichero properties de propiedades, y si no se puede
     * recuperar, devuelve <code>false</code>.</p>
     *
     * @param property Propiedad a buscar.
     *
     * @return Valor encontrado o en su defecto, el <code>false</code>.
     */
    public static boolean getPropertyAsBoolean(final String property) {
        return getPropertyAsBoolean(property, false);
    }


    /**
     * <p>Indica si el tipo de validaci&oacute;n de fecha est&aacute;
     * habilitada o no. Cada formato tiene una propiedad distinta.</p>
     *
     * @param format Formato de firma.
     *
     * @return Devuelve <code>true</code> si la comprobaci&oacute;n
     * de fecha est&aacute; habilitada, o <code>false</code> en caso
     * contrario.
     */
    public static boolean validateDateEnabled(final long format) {

        boolean validateDate = false;

        try {

            // Format 2 selects the XMLDSig switch; every other value, including 5 as used by
            // XAdESTimesInfo, selects the XAdES switch.
            if (format == 2L) {
                validateDate = isTruthyProperty(SS_VALIDATE_XMLDSIG_DATE);
            }
            else {
                // A missing key makes the helper throw NullPointerException, which is caught
                // below, so an absent property reads as disabled.
                validateDate = isTruthyProperty(SS_VALIDATE_XADES_DATE);
            }

        } catch (final Exception ex) {
            log.writeTrace(10,
                           "Error al recuperar la propiedad.");
        }

        return validateDate;
    }


    /**
     * Indica si la propiedad vale "true", "1" o "si" (sin distinguir mayusculas).
     */
    private static boolean isTruthyProperty(final String propertyKey) throws Exception {
        final String propertyValue = getPropertyAsString(propertyKey);
        // Matching ignores case, so "TRUE", "Si" and "1" all count as enabled; "no" or an empty
        // value count as disabled.
        return (propertyValue.equalsIgnoreCase("true")
                || propertyValue.equalsIgnoreCase("1")
                || propertyValue.equalsIgnoreCase("si")
                || propertyValue.equalsIgnoreCase("si"));
    }


    /**
     * <p>Obtiene la URI del canonizador configurado en las propiedades.</p>
     *
     * @return Devuelve la URI del canonizador configurado o, si no existe, la del
     * canonizador exclusivo con comentarios.
     */
    public static String getCanonicalizerProperty() {
        String result = null;
        try {
            // The default is the exclusive canonicalization with comments URI; getPropertyAsString
            // already catches its own failures, so the catch below is not reached in practice.
            result = getPropertyAsString(SS_CANONICALIZER,
                                         "http://www.w3.org/2001/10/xml-exc-c14n#WithComments");
        } catch (final Exception ex) {
            log.writeTrace(10,
                           "No puede cargar los proveedores de firma.");
        }
        return result;
    }

    /**
     * <p>Obtiene los proveedores de firma configurados.</p>
     *
     * @return Devuelve los proveedores de firma o <code>null</code> en caso de que
     * no se puedan cargar.
     */
    public static ProviderInfoSet getProviders() {

        // Only a successful load is cached; after a failure, the field stays null and the next
        // call tries again.
        if(providers == null){

            try {
                providers = XMLComponent.getProviderEngineImpl().loadProviders();
            } catch (final Exception ex) {
                log.writeTrace(10,
                               "No puede cargar los proveedores de firma.");
            }

        }
        return providers;
    }
}

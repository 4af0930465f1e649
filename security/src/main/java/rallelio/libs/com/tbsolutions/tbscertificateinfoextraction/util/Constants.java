package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util;

/**
 * Constantes de la extracción de campos: nombres de los usos de clave y de los tipos de
 * nombre alternativo, y la descripción de los campos que se pueden pedir.
 */
public class Constants {

	/**
	 * Nombres de los bits de KeyUsage, en el orden de la extensión.
	 */
	public static final String[] USOS_CLAVE = {"digitalSignature", "nonRepudiation", "keyEncipherment",
		"dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

	/**
	 * Nombres de los tipos de GeneralName, en el orden de sus etiquetas.
	 */
	public static final String[] TIPOS_NOMBRE = {"otherName", "rfc822Name", "dNSName", "x400Address",
		"directoryName", "ediPartyName", "uniformResourceIdentifier", "iPAddress", "registeredID"};

	private static final String[][] DESCRIPCIONES = {
		{"Subject", "DN del titular"},
		{"Subject|<atributo>", "Valores de un atributo del DN del titular (CN, O, OU, C, SERIALNUMBER, GIVENNAME, SURNAME, EMAILADDRESS... o su OID)"},
		{"Issuer", "DN del emisor"},
		{"Issuer|<atributo>", "Valores de un atributo del DN del emisor"},
		{"SerialNumber", "Número de serie, en decimal"},
		{"NotBefore", "Inicio de la validez (dd/MM/yyyy HH:mm:ss, GMT)"},
		{"NotAfter", "Fin de la validez (dd/MM/yyyy HH:mm:ss, GMT)"},
		{"Extension|2.5.29.15", "Usos de clave activos"},
		{"Extension|2.5.29.15|<uso>", "El uso de clave si está activo (digitalSignature, nonRepudiation, keyEncipherment...)"},
		{"Extension|2.5.29.37", "OIDs del uso extendido de clave"},
		{"Extension|2.5.29.37|<OID>", "El OID si está en el uso extendido de clave"},
		{"Extension|2.5.29.32", "OIDs de las políticas del certificado"},
		{"Extension|2.5.29.32|<OID>", "Calificadores de la política (URI de la CPS, texto del aviso)"},
		{"Extension|2.5.29.17", "Nombres alternativos del titular"},
		{"Extension|2.5.29.17|<tipo>", "Nombres alternativos de un tipo (rfc822Name, dNSName, uniformResourceIdentifier, iPAddress, registeredID...) o valores de un otherName dado su OID"},
		{"Extension|2.5.29.17|directoryName|<atributo>", "Valores de un atributo de los directoryName de los nombres alternativos"},
		{"Extension|2.5.29.9|<OID>", "Valores de un atributo de directorio del titular (1.3.6.1.5.5.7.9.1: fecha de nacimiento)"}
	};

	/**
	 * Obtiene los campos que se pueden pedir al extractor con la configuración por defecto.
	 * @return pares {campo, descripción}
	 */
	public static String[][] getFieldsDescriptions() throws Throwable {
		return DESCRIPCIONES;
	}
}

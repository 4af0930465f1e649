package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * <font size="2"> Esta clase encapsula los datos para el campo
 * <code>PKIStatusInfo</code> de la respuesta a la solicitud de sello de
 * tiempo.<br>
 * <br>
 * Esta especificación del protocolo TSA se basa del RFC 3161 : Internet X.509
 * Public Key Infrastructure Time Stamp Protocol (TSP). <br>
 * <br>
 * 
 * 2.4.2 Response Format <br>
 * <br>
 * 
 * The format of a time-stamping response is as follows: <br>
 * <br>
 * 
 * <ul>
 * TimeStampResp ::= SEQUENCE { <br>
 * <ul>
 * status PKIStatusInfo, <br>
 * timeStampToken TimeStampToken OPTIONAL } <br>
 * </ul>
 * <br>
 * </ul>
 * 
 * PKIStatusInfo ::= SEQUENCE { <br>
 * <ul>
 * status PKIStatus, <br>
 * statusString PKIFreeText OPTIONAL, <br>
 * failInfo PKIFailureInfo OPTIONAL } <br>
 * </ul>
 * <br>
 * 
 * PKIStatus ::= INTEGER { <br>
 * <ul>
 * granted (0), <br>
 * -- you got exactly what you asked for <br>
 * grantedWithMods (1), <br>
 * -- you got something like what you asked for; the <br>
 * -- requester is responsible for ascertaining the differences <br>
 * rejection (2), <br>
 * -- you don't get it, more information elsewhere in the message <br>
 * waiting (3), <br>
 * -- the request body part has not yet been processed, expect to <br>
 * -- hear more later <br>
 * revocationWarning (4), <br>
 * -- this message contains a warning that a revocation is <br>
 * -- imminent <br>
 * revocationNotification (5) <br>
 * -- notification that a revocation has occurred } <br>
 * </ul>
 * <br>
 * 
 * PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String <br>
 * <ul>
 * -- text encoded as UTF-8 String (note: each UTF8String SHOULD <br>
 * -- include an RFC 1766 language tag to indicate the language  <br>
 * -- of the contained text) <br>
 * </ul>
 * <br>
 * 
 * PKIFailureInfo ::= BIT STRING { <br>
 * <ul>
 * badAlg (0), <br>
 * -- unrecognized or unsupported Algorithm Identifier <br>
 * badRequest (2), <br>
 * -- transaction not permitted or supported <br>
 * badDataFormat (5), <br>
 * -- the data submitted has the wrong format <br>
 * timeNotAvailable (14), <br>
 * -- the TSA's time source is not available <br>
 * unacceptedPolicy (15), <br>
 * -- the requested TSA policy is not supported by the TSA. <br>
 * unacceptedExtension (16), <br>
 * -- the requested extension is not supported by the TSA. <br>
 * addInfoNotAvailable (17) <br>
 * -- the additional information requested could not be <br>
 * -- understood or is not available <br>
 * systemFailure (25) <br>
 * -- the request cannot be handled due to system failure }<br>
 * </ul>
 * <br>
 * </font>
 * <br>
 * 
 */
public class PKIStatusInfo {

	/**
	 *  Parte del estatus del código de error.
	 */
	private BigInteger status = null;

	/** Parte del string del código de error.
	 */
	private Vector statusString = null;

	/** Parte de información de fallo, que es un BitStringType.
	 */
	private BitStream failInfo = null;

	/** Código de error en modo string binario.
	 */
	private String failInfoString = null;

	private static Log log = Util.getLog(PKIStatusInfo.class);

	/** Constantes para poder utilizar el nombre del campo. <br><br>
    *   public final static String REVOCATION_NOTIFICATION_TEXT = "revocationNotification, notification that a revocation has occurred".<br>
    *   public final static String REVOCATION_WARNING_TEXT = "revocationWarning, this message contains a warning that a revocation is ": imminent.<br>
    *   public final static String WAITING_TEXT = "waiting".<br>
    *   public final static String REJECTION_TEXT = "rejection".<br>
    *   public final static String GRANTED_WITH_MODS_TEXT = "granted with mods, when the PKIStatus contains the value one a Time Stamp ": Token, with modifications, is present".<br>
    *   public final static String GRANTED_TEXT = "granted, when the PKIStatus contains the value zero a Time Stamp Token, as requested, ": is present".<br>
    *
    */
	public final static String REVOCATION_NOTIFICATION_TEXT = "revocationNotification, notification that a revocation has occurred";

	public final static String REVOCATION_WARNING_TEXT = "revocationWarning, this message contains a warning that a revocation is imminent";

	public final static String WAITING_TEXT = "waiting";

	public final static String REJECTION_TEXT = "rejection";

	public final static String GRANTED_WITH_MODS_TEXT = "granted with mods, when the PKIStatus contains the value one a Time Stamp Token, with modifications, is present";

	public final static String GRANTED_TEXT = "granted, when the PKIStatus contains the value zero a Time Stamp Token, as requested, is present";

	/**
	 * Constantes para el tratamiento del estatus de la respuesta.<br><br>
	 * public final static BigInteger REVOCATION_NOTIFICATION = new BigInteger("5");<br>
	 * public final static BigInteger REVOCATION_WARNING = new BigInteger("4");<br>
	 * public final static BigInteger WAITING = new BigInteger("3");<br>
	 * public final static BigInteger REJECTION = new BigInteger("2");<br>
	 * public final static BigInteger GRANTED_WITH_MODS = new BigInteger("1");<br>
	 * public final static BigInteger GRANTED = new BigInteger("0");<br><br>
	 */
	public final static BigInteger REVOCATION_NOTIFICATION = new BigInteger("5");

	/**
	 * El mensaje contiene una advertencia que la revocación es inminente.<br>
	 * Constante para el tratamiento del estatus de la respuesta.
	 */
	public final static BigInteger REVOCATION_WARNING = new BigInteger("4");

	/**
	 * No ha sido procesada el body de la petición.
	 * Constante para el tratamiento del estatus de la respuesta.<br>
	 */
	public final static BigInteger WAITING = new BigInteger("3");

	/**
	 * No se recibe la petición, más información está disponible en el mensaje.
	 * Constante para el tratamiento del estatus de la respuesta.<br>
	 */
	public final static BigInteger REJECTION = new BigInteger("2");

	/**
	 * Petición concedida con modificaciones.
	 * Constante para el tratamiento del estatus de la respuesta.<br>
	 */
	public final static BigInteger GRANTED_WITH_MODS = new BigInteger("1");

	/**
	 * Petición procesada correctamente.
	 * Constante para el tratamiento del estatus de la respuesta.<br>
	 */
	public final static BigInteger GRANTED = new BigInteger("0");

	/**
	 * pkiFailureInfo. Fallo general del sistema.
	 * Constante para el tratamiento de información de error de la respuesta.<br>
	 */
	public static final String SYSTEM_FAILURE = "00000000000000000000000001";

	/**
	 * pkiFailureInfo. Información adicional no disponible.
	 * Constante para el tratamiento de información de error de la respuesta.<br>
	 */
	public static final String ADD_INFO_NOT_AVAILABLE = "000000000000000001";

	/**
	 * pkiFailureInfo. Extensión no aceptada.
	 * Constante para el tratamiento de información de error de la respuesta.<br>
	 */
	public static final String UNACCEPTED_EXTENSION = "00000000000000001";

	/**
	 * pkiFailureInfo. Política no aceptada.
	 * Constante para el tratamiento de información de error de la respuesta.<br>
	 */
	public static final String UNACCEPTED_POLICY = "0000000000000001";

	/**
	 * pkiFailureInfo. Tiempo no disponible. 
	 * Constante para el tratamiento de información de error de la respuesta.<br>
	 */
	public static final String TIME_NOT_AVAILABLE = "000000000000001";

	/**
	 * pkiFailureInfo. El formato de datos solicitado es erróneo.
	 * Constante para el tratamiento de información de error de la respuesta.<br>
	 */
	public static final String BAD_DATA_FORMAT = "000001";

	/**
	 * pkiFailureInfo. La petición es errónea.
	 * Constante para el tratamiento de información de error de la respuesta.<br>
	 */
	public static final String BAD_REQUEST = "001";

	/**
	 * pkiFailureInfo. Algoritmo desconocido o no soportado.
	 * Constante para el tratamiento de información de error de la respuesta.<br>
	 */
	public static final String BAD_ALG = "1";

	// Comprueba que el primer bit activo corresponde a un código de fallo estándar.
	protected boolean testFailureInfoBounds(String fInfo) {

		// Only the first '1' is checked and later set bits are ignored, so "0011" passes on
		// position 2. The accepted positions are the named PKIFailureInfo bits 0, 2, 5, 14, 15,
		// 16, 17 and 25. Each failure constant has its '1' at its bit number: BAD_DATA_FORMAT
		// "000001" has it at index 5, and SYSTEM_FAILURE at index 25. A string with no '1' gives
		// -1 and is rejected; null throws NullPointerException.
		int pos = fInfo.indexOf('1');
		if ((pos != 0) && (pos != 2) && (pos != 5) && (pos != 14)
				&& (pos != 15) && (pos != 16) && (pos != 17) && (pos != 25))
			return false;
		return true;
	}

	/**
	 * Constructor de PKIStatusInfo.
	 * @param status estatus.
	 */
	public PKIStatusInfo(BigInteger status) {
		// Only status is set; statusString, failInfo and failInfoString stay null.
		this.status = status;
	}

	/**
	 * Obtiene el array de bytes de la parte de fallo de PKIStatusInfo.
	 * @var <code>failInfo</code> información de fallo de PKIStatusInfo.
	 * @return array de bytes.
	 */
	public byte[] getFailInfo() {
		// Throws NullPointerException until a fail info has been set through either setter.
		return failInfo.bit;
	}

	/**
	 * Establece en el objeto PKIStatusInfo la información de fallo de 
	 * PKIStatusInfo.
	 * @var <code>failInfo</code> información de fallo de PKIStatusInfo.
	 */
	public void setFailInfo(BitStream fInfo) {
		// Unlike setFailInfoString, no bounds check is made, and null throws NullPointerException.
		// Both fail info fields are kept in step.
		failInfo = fInfo;
		failInfoString = fInfo.getBinaryString();
	}

	/**
	 * Obtiene el string de la información de fallo de PKIStatusInfo.
	 * @return string de la información de fallo de PKIStatusInfo.
	 */
	public String getFailInfoString() {
		return failInfoString;
	}

	/**
	 * Establece en el objeto PKIStatusInfo el string de la información de fallo de 
	 * PKIStatusInfo.
	 * @var <code>failInfoString</code> string de la información de fallo de PKIStatusInfo.
	 */
	public void setFailInfoString(String fInfoS) {
		// A rejected string is only logged at level 10; the previous failInfo and failInfoString
		// are left unchanged.
		if (testFailureInfoBounds(fInfoS)) {
			failInfo = new BitStream(fInfoS);
			failInfoString = fInfoS;
		}

		else
			log.writeTrace(10, "Código de error imposible, no"
					+ " estándar");
	}

	/**
	 * Obtiene el estatus del objeto PKIStatusInfo.
	 * @return estatus.
	 */
	public BigInteger getStatus() {
		return status;
	}

	/**
	 * Establece en el objeto PKIStatusInfo el estatus.
	 * @var <code>status</code> estatus.
	 */
	public void setStatus(BigInteger status) {
		this.status = status;
	}

	/**
	 * Obtiene el vector con la cadena de código de error del objeto PKIStatusInfo.
	 * @return vector con el código de error.
	 */
	public Vector getStatusString() {
		// Returns the stored vector itself, or null if none was set.
		return this.statusString;
	}

	/**
	 * Establece en el objeto PKIStatusInfo el vector con la cadena de código de
	 * error.
	 * @var <code>statusString</code> vector con el código de error.
	 */
	public void setStatusString(Vector statusString) {
		// The vector is stored by reference, and encode casts every element to String.
		this.statusString = statusString;
	}

	/**
     * Devuelve el valor de la descripción del estatus en texto plano.<br>
     * @return el estatus en texto.
     */
	public String getPKIStatusName() {
		// intValue keeps only the low 32 bits, so 4294967298 (2^32 + 2) also gives "rejection". A
		// null status throws NullPointerException. Cases 2 and 3 return the REJECTION_TEXT and
		// WAITING_TEXT constants. The other cases return short names, not the longer *_TEXT
		// constants.
		switch (status.intValue()) {
		case 0:
			return "granted";
		case 1:
			return "grantedWithMods";
		case 2:
			return REJECTION_TEXT;
		case 3:
			return WAITING_TEXT;
		case 4:
			return "revocationWarning";
		case 5:
			return "revocationNotification";
		default:
			// Unmatched codes are reported with the full BigInteger value.
			return "undefined response status: " + status;
		}
	}

	/** Codifica el objeto PKIStatusInfo en un array de bytes.
    * @return el array de bytes correspondiente.
    * @throws IOException si hay error de entrada/salida.
    */
	public byte[] getEncoded() throws IOException {
		BAOSInvertido outSt = new BAOSInvertido();
		this.encode(outSt);
		return outSt.toByteArray();

	}

	/**
	 * Writes the PKIStatusInfo SEQUENCE into a BAOSInvertido; any other stream type fails on the
	 * cast. Fields go in reverse order, failInfo first and status last, relying on the stream
	 * reversing its bytes.
	 */
	public void encode(OutputStream out) throws IOException {
		int tam1 = ((BAOSInvertido) out).size();

		// failInfo is written only when set, passing the BitStream's bit and relleno fields.
		if (failInfo != null)
			DerCoder.encodeBitString(failInfo.bit, failInfo.relleno, out);

		// An empty vector is omitted entirely, since PKIFreeText needs at least one string.
		if (statusString != null && statusString.size() > 0) {
			int tam2 = ((BAOSInvertido) out).size();
			// Iterating from the last element keeps the strings in vector order once the stream is
			// reversed. A non-String element throws ClassCastException.
			for (int i = statusString.size() - 1; i >= 0; i--)
				DerCoder.encodeUTF8String(((String) statusString.elementAt(i)),
						out);

			// Wraps only the strings written since tam2 in their own SEQUENCE.
			DerCoder.encodeSEQ(((BAOSInvertido) out).size() - tam2, out);
		}

		// Status is always written, last in this reversed order so it ends up first.
		DerCoder.encodeInt(status, out);
		// The outer length spans all fields written since tam1.
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - tam1, out);
	}

	/** Decodifica a partir de DER deberá coincidir uno a uno con la  definición 
    * ASN.1 del RFC :<br><br>
    * <font size = 2>PKIStatusInfo ::= SEQUENCE { <br>
    * <ul>
    * status PKIStatus, <br>
    * statusString PKIFreeText OPTIONAL, <br>
    * failInfo PKIFailureInfo OPTIONAL }<br>
    * </ul>
    * </font><br>
    *    
    * @param data array de bytes.
    * @return el objeto PKIStatusInfo relleno con los datos decodificados, o null si hay error.
    */
	public static PKIStatusInfo getInstance(byte[] data) {
		log.writeTrace(20,
				"Entrando en getInstance(DEREncodedPKIStatusInfo)");

		try {
			ByteArrayInputStream data_in = new ByteArrayInputStream(data);

			Compiler c = new Compiler(data_in);

			PKIStatusInfo info = c.PKIStatusInfo();

			log.writeTrace(20,
					"Saliendo de getInstance(DEREncodedPKIStatusInfo)");
			return info;

		} catch (Throwable e) {
			// The full stack trace is logged at level 10, unlike the level 20 entry trace, and
			// null is returned.
			log.writeTrace(10,
					"creando el objeto PKCS7: " + TBSException.getStackTrace(e));
			return null;
		}

	}
}

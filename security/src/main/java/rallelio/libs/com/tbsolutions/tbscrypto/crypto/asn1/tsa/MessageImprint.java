package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * <font size="2"> Esta clase contiene los datos que componen el campo
 * <code>messageImprint</code> de la petición de sello de tiempo.<br>
 * <br>
 * Esta especificación del protocolo TSA se basa del RFC 3161 : Internet X.509
 * Public Key Infrastructure Time Stamp Protocol (TSP). <br>
 * <br>
 * 
 * 2.4.1 Request Format <br>
 * <br>
 * 
 * A time-stamping request is as follows: <br>
 * <br>
 * 
 * <ul>
 * TimeStampReq ::= SEQUENCE { <br>
 * <ul>
 * version INTEGER { v1(1) }, <br>
 * messageImprint MessageImprint, <br>
 * --a hash algorithm OID and the hash value of the data to be --time-stamped
 * <br>
 * reqPolicy TSAPolicyId OPTIONAL, <br>
 * nonce INTEGER OPTIONAL, <br>
 * certReq BOOLEAN DEFAULT FALSE, <br>
 * extensions [0] IMPLICIT Extensions OPTIONAL } <br>
 * </ul>
 * <br>
 * </ul>
 * 
 * MessageImprint ::= SEQUENCE { <br>
 * <ul>
 * hashAlgorithm AlgorithmIdentifier, <br>
 * hashedMessage OCTET STRING } <br>
 * </ul>
 * <br>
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
 *</ul>
 * 
 * TimeStampToken ::= ContentInfo <br>
 * <ul>
 * -- contentType is id-signedData ([CMS]) and <br>
 * -- content is SignedData ([CMS]) <br>
 * </ul>
 * <br>
 * 
 * The SignedData encapsulates a predefined TSTInfo content type: id-ct-TSTInfo
 * OBJECT IDENTIFIER ::= { id-ct 4 } id-ct OBJECT IDENTIFIER ::= {
 * iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9(9) smime(16) ct(1)
 * } <br>
 * <br>
 * 
 * TSTInfo ::= SEQUENCE { <br>
 * <ul>
 * version INTEGER { v1(1) }, <br>
 * policy TSAPolicyId, <br>
 * messageImprint MessageImprint, <br>
 * --MUST have the same value as the similar field in <br>
 * --TimeStampReq <br>
 * serialNumber INTEGER, <br>
 * --Time-Stamping users MUST be ready to accommodate integers <br>
 * --up to 160 bits. <br>
 * genTime GeneralizedTime, <br>
 * accuracy Accuracy OPTIONAL, <br>
 * ordering BOOLEAN DEFAULT FALSE, <br>
 * nonce INTEGER OPTIONAL, <br>
 * --MUST be present if it was in TimeStampReq <br>
 * tsa [0] GeneralName OPTIONAL, <br>
 * extensions [1] IMPLICIT Extensions OPTIONAL } <br>
 * </ul>
 * <br>
 * <br>
 * </font>
 * <br>
 * 
 */

public class MessageImprint {

	/**
	 * Algoritmo de hash.
	 */
	private AlgorithmID hashAlgorithm;

	/**
	 * Mensaje digerido.
	 */
	private byte[] hashedMessage;
	/**
	 * Log de exclusiva utilización para la clase MessageImprint.
	 */
	private static Log log = Util.getLog(MessageImprint.class);

	/**
	 * Obtiene el algoritmo de hash del objeto MessageImprint.
	 * @return el algoritmo de hash.
	 */
	public AlgorithmID getHashAlgorithm() {
		return hashAlgorithm;
	}

	/**
	 * Establece en el objeto MessageImprint el algoritmo de hash.
	 * @param hashAlgorithm algoritmo de hash.
	 */
	public void setHashAlgorithm(AlgorithmID hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	/**
	 * Obtiene del objeto MessageImprint el mensaje digerido. 
	 * @return el mensaje digerido.
	 */
	public byte[] getHashedMessage() {
		// The array is returned and stored as is, not copied, so callers share it.
		return hashedMessage;
	}

	/**
	 * Establece en el objeto MessageImprint el mensaje digerido.
	 * @param hashedMessage mensaje digerido.
	 */
	public void setHashedMessage(byte[] hashedMessage) {
		this.hashedMessage = hashedMessage;
	}

	/**
	 * Constructor. 
	 * Genera un objeto <code>MessageImprint</code> utilizando un algoritmo
	 * de hash y un mensaje digerido.
	 * @param hashAlgorithm algoritmo de hash.
	 * @param hashedMessage mensaje digerido.
	 */
	public MessageImprint(AlgorithmID hashAlgorithm, byte[] hashedMessage) {
		this.hashAlgorithm = hashAlgorithm;
		this.hashedMessage = hashedMessage;
	}

	/**
	 * Constructor. 
	 * Genera el objeto MessageImprint a partir de un array de bytes con el contenido
	 * del mensaje, nombre del algoritmo y conjunto de proveedores.
	 * @param message contenido del mensaje.
	 * @param algorithmName algoritmo.
	 * @param providerInfoSet conjunto de proveedores.
	 */
	public MessageImprint(byte[] message, String algorithmName,
			ProviderInfoSet providerInfoSet) throws Throwable {

		try {

			MessageDigest md = null;
			// A null digest instance is turned into an exception, which the catch below logs.
			if ((md = Util.getMessageDigestInstance(algorithmName,
					providerInfoSet)) == null)
				throw new Exception("No existe proveedor para " + algorithmName
						+ " digest!!");
			// The digest is taken before the OID lookup, so if the lookup fails, hashedMessage is
			// set while hashAlgorithm stays null.
			hashedMessage = md.digest(message);
			hashAlgorithm = AlgorithmID.getAlgOIDByName(algorithmName);
			if (hashAlgorithm == null)
				throw new Exception("No existe OID para " + algorithmName);
		} catch (Exception e) {
			// Exceptions are logged at level 10 and rethrown to the caller. Non-Exception
			// throwables propagate as well.
			log.writeTrace(10, "Error generando MessageImprint: "
					+ e.getMessage());
			throw e;
		}

	}

	/** Muestra el messageImprint.
    * @return el objeto messageImprint.
    * 
    */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(hashAlgorithm + "\n");
		// Appending a byte array prints its type and identity hash, not the digest bytes.
		buffer.append(hashedMessage);
		return buffer.toString();
	}

	/** Codifica el objeto messageImprint en un array de bytes.
	* @return el array de bytes del messageImprint.
	* @exception Exception has occurred getEncoded().
	*/
	public byte[] getEncoded() throws Exception {
		BAOSInvertido outSt = new BAOSInvertido();
		this.encode(outSt);
		return outSt.toByteArray();

	}
  
     /** Codifica el objeto messageImprint en el outputstream de la clase base.
    * @param out outputstream de la clase base.
    * @exception IOException si hay error de entrada/salida.    
    */
	public void encode(OutputStream out) throws IOException { 	    
		// Only a BAOSInvertido is accepted; the cast fails for any other stream.
		int tam1 = ((BAOSInvertido) out).size();
		// A null hashedMessage throws NullPointerException here, before anything is written.
		log.writeTrace(20, "hashedMessage: "+new String(hashedMessage));
		log.writeTrace(20, "longitud del hashedMessage: "+hashedMessage.length);
		// The order is reversed: digest bytes, then the OCTET STRING header, then the algorithm,
		// then the SEQUENCE header. DER order comes from the stream reversing its bytes.
		out.write(hashedMessage); //Valor del mensaje
		DerCoder.encodeOCT(hashedMessage.length, out); //OCTET STRING 
		// A null hashAlgorithm fails here, after the octet string is already in the stream.
		hashAlgorithm.encode(out); //Algoritmo
		// The SEQUENCE length is everything written since tam1. For example, a 20-byte digest
		// gives 22 bytes of OCTET STRING plus the algorithm's encoding.
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - tam1, out);
	}
	
	/** Decodifica a partir de DER deberá coincidir uno a uno con la  definición 
    * ASN.1 del RFC :<br><br>
    * <font size = 2>messageImprint ::= SEQUENCE { <br>
    * hashAlgorithm AlgorithmIdentifier,<br>
    * hashedMessage OCTET STRING }<br>
    * </font><br>
    * @param data array de bytes.
    * @return el objeto messageImprint, o null si hay error.
    */
	public static MessageImprint getInstance(byte[] data) {
		log.writeTrace(20,
				"Entrando en getInstance(DEREncodedMessageImprint)");

		try {

			ByteArrayInputStream data_in = new ByteArrayInputStream(data);

			Compiler c = new Compiler(data_in);

			MessageImprint mI = c.MessageImprint();

			log.writeTrace(20,
					"Saliendo de getInstance(DEREncodedMessageImprint)");
			return mI;

		} catch (Throwable e) {
			// Any Throwable, including one from malformed input, gives null rather than an
			// exception.
			log.writeTrace(20,
					"Saliendo de getInstance(DEREncodedMessageImprint)"
							+ " con error");
			return null;
		}
	}

}

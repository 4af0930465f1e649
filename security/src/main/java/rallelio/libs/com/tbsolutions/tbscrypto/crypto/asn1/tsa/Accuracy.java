package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * <font size="2"> Esta clase encapsula los datos para el campo
 * <code>precisión</code>.<br>
 * <br>
 * Esta especificación del protocolo TSA se basa del RFC 3161 : Internet X.509
 * Public Key Infrastructure Time Stamp Protocol (TSP). <br>
 * <br>
 * 
 *2.4.1 Request Format <br>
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
 * 
 * Accuracy ::= SEQUENCE { <br>
 * <ul>
 * seconds INTEGER OPTIONAL, <br>
 * millis [0] INTEGER (1..999) OPTIONAL, <br>
 * micros [1] INTEGER (1..999) OPTIONAL } </font> <br>
 * <ul>
 * 
 */

public class Accuracy {
	
	/**
	 * Segundos.
	 */
	private BigInteger seconds = null;

	/**
	 * Millis.
	 */
	private BigInteger millis = null;

	/**
	 * Microsegundos.
	 */
	private BigInteger micros = null;

	/**
	 * Log para sacar trazas.
	 */
	private static Log log = Util.getLog(Accuracy.class);

	/**
	 * Obtiene los microsegundos del objeto accuracy.
	 * @return los microsegundos.
	 */
	public BigInteger getMicros() {
		return this.micros;
	}

	/**
	 * Establece en el objeto accuracy las microsegundos.
	 * @param micros microsegundos.
	 */
	public void setMicros(String micros) {
		// BigInteger reads the bytes from Util.convierte as a big-endian two's-complement value,
		// not as decimal text. A null argument throws NullPointerException.
		byte[] buff = Util.convierte(micros.toCharArray());
		this.micros = new BigInteger(buff);
	}

	/**
	 * Obtiene los millis del objeto accuracy.
	 * @return los millis.
	 */
	public BigInteger getMillis() {
		return this.millis;
	}

	/**
	 * Establece en el objeto accuracy los millis.
	 * @param millis millis.
	 */
	public void setMillis(String millis) {
		// Same conversion as setMicros. The 1..999 range of the definition is not checked.
		byte[] buff = Util.convierte(millis.toCharArray());
		this.millis = new BigInteger(buff);
	}

	/**
	 * Obtiene los segundos del objeto accuracy.
	 * @return los segundos del accuracy.
	 */
	public BigInteger getSeconds() {
		return seconds;
	}

	/**
	 * Establece en el objeto accuracy los segundos.
	 * @param seconds segundos.
	 */
	public void setSeconds(BigInteger seconds) {
		this.seconds = seconds;
	}

	/** Muestra el objeto accuracy.
	 * @return objeto accuracy.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Unset fields print as "null", one per line.
		buffer.append(seconds + "\n");
		buffer.append(millis + "\n");
		buffer.append(micros + "\n");
		return buffer.toString();
	}

	/** Codifica el objeto accuracy en un array de bytes.
    * @return el array de bytes.
    * @exception IOException si hay error de entrada/salida.
    */

	public byte[] getEncoded() throws IOException {
		BAOSInvertido outSt = new BAOSInvertido();
		this.encode(outSt);
		return outSt.toByteArray();

	}
   
	 /** Codifica el objeto accuracy en el outputstream de la clase base.
    * @param out outputstream de la clase base.
    * @exception IOException si hay error de entrada/salida.     
    */
	public void encode(OutputStream out) throws IOException { 
		// The cast means encode only accepts a BAOSInvertido; any other stream fails with
		// ClassCastException. Fields are written in reverse definition order, each value before
		// its length and tag, which relies on this stream handing its bytes back reversed.
		int tam1 = ((BAOSInvertido) out).size();
		int tam2;
		if (micros != null) { // micros
			tam2 = ((BAOSInvertido) out).size();
			// The integer gets its own length here and then 0x81, the context-specific primitive
			// tag [1] for micros.
			DerCoder.encodeIntImplicit(micros, out);
			DerCoder.longitud(((BAOSInvertido) out).size() - tam2, out);
			out.write(0x00000081);
		}

		if (millis != null) { // millis
			tam2 = ((BAOSInvertido) out).size();
			DerCoder.encodeIntImplicit(millis, out);
			DerCoder.longitud(((BAOSInvertido) out).size() - tam2, out);
			// 0x80 is the context-specific tag [0] for millis.
			out.write(0x00000080);
		}

		// Seconds has no context tag, so it is written as a plain INTEGER.
		if (seconds != null) // seconds
			DerCoder.encodeInt(seconds, out);

		// The sequence length covers everything written since tam1. With no field set, this yields
		// an empty SEQUENCE.
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - tam1, out);
	}

	/** Codifica el objeto accuracy en el outputstream de la clase base.
    * @param out outputstream de la clase base.
    * @exception IOException si hay error de entrada/salida.     
    */
	public void encodeFNMT(OutputStream out) throws IOException {
		// Variant that writes only micros, as a full INTEGER wrapped in constructed context tag
		// [2] (0xa2). Seconds and millis are never written.
		int tam1 = ((BAOSInvertido) out).size();
		int tam2;

		if (micros != null) { // micros
			tam2 = ((BAOSInvertido) out).size();
			DerCoder.encodeInt(micros, out);
			DerCoder.longitud(((BAOSInvertido) out).size() - tam2, out);
			out.write(0x000000a2);
		}
		DerCoder.encodeSEQ(((BAOSInvertido) out).size() - tam1, out);
	}

	/** Decodifica a partir de DER deberá coincidir uno a uno con la  definición 
    * ASN.1 del RFC :<br><br><font size=2><pre>
    
	Accuracy ::= SEQUENCE
	{
	seconds       INTEGER              OPTIONAL,
	millis    [0] INTEGER (1..999)     OPTIONAL,
	micros    [1] INTEGER (1..999)     OPTIONAL
	}
	</pre>
	</font>
	
    * @param data array de bytes.
    * @return el objeto accuracy con los datos rellenos, o null si hay error.
    */
	public static Accuracy getInstance(byte[] data) {
		log.writeTrace(20,
				"Entrando en getInstance(DEREncodedAccuracy)");

		try {

			ByteArrayInputStream data_in = new ByteArrayInputStream(data);
			Compiler c = new Compiler(data_in);
			Accuracy a = c.Accuracy();

			log.writeTrace(20,
					"Saliendo de getInstance(DEREncodedAccuracy)");
			return a;

		} catch (Throwable e) {
			// Catching Throwable turns every failure, errors included, into a null result.
			log.writeTrace(20,
					"Saliendo de getInstance(DEREncodedAccuracy)" + "con error");
			return null;
		}

	}

	/** Constructor por defecto.
    * 
    */
	public Accuracy() {

	}

}

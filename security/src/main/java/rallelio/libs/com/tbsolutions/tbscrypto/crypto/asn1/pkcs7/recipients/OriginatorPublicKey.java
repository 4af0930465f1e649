package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients;

import iaik.security.dh.ESDHPublicKeySpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * La clave pública del origen se necesita para protecciones estáticas y
 * efímeras además de por el receptor. Cuando se necesita, se puede enviar como parte del origen
 * de la estructura "KeyAgreementRecipientInfo". La clave privada usada para crear
 * la clave pública es parte de la información del par de claves utilizada. Esta estructura contiene lo siguiente:
 *
 * <pre>
 * OriginatorPublicKey ::= SEQUENCE {
 * algorithm AlgorithmIdentifier,
 * publicKey BIT STRING }
 * </pre>
 */
public class OriginatorPublicKey
{
	/**
	 * Crea un nuevo objeto OriginatorPublicKey
	 * @param algorithm Algoritmo usado
	 * @param publicKey Clave pública
	 */
	public OriginatorPublicKey(AlgorithmID algorithm,BitStream publicKey)
	{
		this.algorithm = algorithm;
		this.publicKey = publicKey;
	}
	
	/**
	 * Algoritmo a usar
	 * @return Algoritmo a usar
	 */
	public AlgorithmID getAlgorithm()
	{
		return this.algorithm;
	}
	
	/**
	 * Clave pública
	 * @return Clave pública
	 */
	public BitStream getPublicKey()
	{
		return this.publicKey;
	}
	
	public void setAlgorithm(AlgorithmID algId)
	{
		this.algorithm = algId;
	}
	
	public void setPublicKey(BitStream pubKey)
	{
		this.publicKey = pubKey;
	}
	
	/**
	 * Devuelve una clave pública a partir de este objeto
	 * @param privKey Clave privada de la que derivar la pública
	 * @return Clave pública
	 */
	public PublicKey getPublicKeyImplicit(PrivateKey privKey)
	{
		try
		{
			PublicKey pubKey = null;
			
			// Bloque de clave pública en la estructura "OriginatorPublicKey"
			ByteArrayInputStream pis = new ByteArrayInputStream(publicKey.bit);
			Compiler pc = new Compiler(pis);
			BigInteger p = pc.entero();
			
			// Bloque de CA en la clave privada
			byte[] pkIn = privKey.getEncoded();
			
			// Decodifica el algoritmo y los parámetros de la clave privada
			ByteArrayInputStream bais = new ByteArrayInputStream(pkIn);
			Compiler c = new Compiler(bais);
			// PrivateKeyInfo is read as SEQUENCE { version, AlgorithmIdentifier, ... }. The stream
			// is only advanced up to the algorithm, and the key itself is not read.
			c.sequence();
			
			// sequence {
				c.entero();					// version
				
				AlgorithmID algorithmId = c.AlgorithmIdentifier();
				// }
				
				// Parámetros de la clave privada.
				byte[] params = algorithmId.getRawParameters();
				bais = new ByteArrayInputStream(params);
				c = new Compiler(bais);
				// The parameters are read as a SEQUENCE of INTEGERs in the order p, g, q, with an
				// optional further INTEGER after them.
				c.sequence();
				
				// Ahora permite que los parámetros sean leídos
				//   X9.42 DH Parámetros
				
				BigInteger primoP = c.entero();
				BigInteger g = c.entero();
				BigInteger factorP = c.entero();
			
			ESDHPublicKeySpec pubKs = null;
			try
			{
				// Any failure while reading this optional INTEGER is taken to mean it is absent,
				// so corrupt data here also falls back to the four-argument spec.
				BigInteger subgrupoFactor = c.entero();
				pubKs = new ESDHPublicKeySpec(p,primoP,factorP,g,subgrupoFactor);
			}
			catch(Throwable e)
			{
				// Si no tiene el subgroupFactor, se crea la especificación sin él.
				log.writeTrace(10, "Subgrupo factor está vacío");
				pubKs = new ESDHPublicKeySpec(p,primoP,factorP,g);
			}
			KeyFactory kf = algorithm.getKeyFactoryInstance();
			pubKey = kf.generatePublic(pubKs);
			
			// Any error along the way, including a private key that is not DH or has no raw
			// parameters, ends in null.
			return pubKey;
		}
		catch(Throwable t)
		{
			log.writeTrace(10, "Error obteniendo la clave pública: " + t.getMessage());
			return null;
		}
	}
	
	/**
	 * @return Codificación de OriginatorPublicKey en un array de bytes
	 * @throws IOException En caso de error de entrada/salida
	 */
	public byte[] getEncoded()
		throws IOException
	{
		BAOSInvertido bao = new BAOSInvertido();
		
		encode(bao);
		
		return bao.toByteArray();
	}
	
	/**
	 * Codifica este objeto en el flujo de salida proporcionado
	 *
	 * @param os Flujo donde debe codificarse este objeto
	 *
	 * @throws IOException En caso de error de entrada/salida
	 */
	public void encode(OutputStream os)
		throws IOException
	{
		// Fields are written in reverse order for the inverted stream: the BIT STRING first, then
		// the AlgorithmIdentifier. No SEQUENCE header is added here; the caller adds the outer tag
		// and length.
		DerCoder.encodeBitString(publicKey.bit, publicKey.relleno, os);
		algorithm.encode(os);
	}
	
	protected static Log log = Util.getLog(OriginatorPublicKey.class);

	private AlgorithmID algorithm;
	private BitStream   publicKey;
}

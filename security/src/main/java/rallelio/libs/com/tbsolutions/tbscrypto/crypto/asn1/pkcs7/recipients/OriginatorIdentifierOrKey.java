package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Cuando se forma parte del origen de una "KeyAgreementRecipientInfo"
 *
 *<code>
 * OriginatorIdentifierOrKey ::= CHOICE {
 * 	 issuerAndSerialNumber IssuerAndSerialNumber,
 *   subjectKeyIdentifier [0] SubjectKeyIdentifier,
 *   originatorKey [1] OriginatorPublicKey }
 *</code>
 */
public class OriginatorIdentifierOrKey
{
	/**
	 * issuerAndSerialNumber
	 * @param issnser Emisor y número de serie
	 */
	public OriginatorIdentifierOrKey(IssuerAndSerialNumber issnser)
	{
		this.issuerAndSerialNumber = issnser;
	}
	
	/**
	 * subjectKeyIdentifier
	 * @param subKeyId Identificador de clave del sujeto
	 */
	public OriginatorIdentifierOrKey(byte[] subKeyId)
	{
		this.subjectKeyIdentifier = subKeyId;
	}
	
	/**
	 * originatorKey
	 * @param origKey Clave pública del origen
	 */
	public OriginatorIdentifierOrKey(OriginatorPublicKey origKey)
	{
		this.originatorKey = origKey;
	}
	
	public IssuerAndSerialNumber getIssuerAndSerialNumber()
	{
		return this.issuerAndSerialNumber;
	}
	
	public byte[] getSubjectKeyIdentifier()
	{
		return this.subjectKeyIdentifier;
	}
	
	public OriginatorPublicKey getOriginatorKey()
	{
		return this.originatorKey;
	}
	
	public void setIssuerAndSerialNumber(IssuerAndSerialNumber issSerialNumber)
	{
		this.issuerAndSerialNumber = issSerialNumber;
	}
	
	public void setSubjectKeyIdentifier(byte[] subIdent)
	{
		this.subjectKeyIdentifier = subIdent;
	}
	
	public void setOriginatorKey(OriginatorPublicKey origPubKey)
	{
		this.originatorKey = origPubKey;
	}
	
	/**
	 * @return Codificación de OriginatorIdentifierOrKey en un array de bytes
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
		// temp marks where this CHOICE starts, so the lengths below cover only the bytes this call
		// writes.
		int temp = ((BAOSInvertido)os).size();

		// Only the first non-null alternative is encoded, checked in declaration order. If nothing
		// is set, or the key identifier is empty, nothing is written.
		if(issuerAndSerialNumber != null)
		{
			// Se trata de una secuencia
			
			issuerAndSerialNumber.encode(os);
		}
		else if(subjectKeyIdentifier != null &&
				subjectKeyIdentifier.length > 0)
		{
			// Un octet string en el contexto 0
			os.write(subjectKeyIdentifier);
			DerCoder.longitud(((BAOSInvertido)os).size() - temp, os);
			// Primitive context tag [0] for the key identifier OCTET STRING; it replaces the
			// universal OCTET STRING tag rather than wrapping it.
			os.write(0x80);
		}
		else if(originatorKey != null)
		{
			// Una secuencia en el contexto 1
			originatorKey.encode(os);
			DerCoder.longitud(((BAOSInvertido)os).size() - temp, os);
			// Constructed context tag [1] around the OriginatorPublicKey SEQUENCE body. The body
			// itself carries no SEQUENCE header, since OriginatorPublicKey.encode writes only its
			// fields.
			os.write(0xA1);
		}
	}
	
	protected static Log log = Util.getLog(OriginatorIdentifierOrKey.class);

	/**
	 * CHOICE {
     * 	 issuerAndSerialNumber IssuerAndSerialNumber,
     *   subjectKeyIdentifier [0] SubjectKeyIdentifier,
     *   originatorKey [1] OriginatorPublicKey }
	 */
	private IssuerAndSerialNumber	issuerAndSerialNumber;
	private byte[]					subjectKeyIdentifier;
	private OriginatorPublicKey		originatorKey;
}

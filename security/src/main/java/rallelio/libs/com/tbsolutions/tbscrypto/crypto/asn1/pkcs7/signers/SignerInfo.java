/*
 * Models one signer entry of a PKCS#7/CMS SignedData: the signer identifier, the digest and
 * signature algorithm identifiers, the signed and unsigned attribute vectors, the signature bytes
 * and a reference to the enclosing PKCS7SignedData. The constructors sign the container content
 * directly. When that content is empty, they reuse the messageDigest attribute of an earlier
 * signer in the same container. The addAuthenticatedAtts overloads instead add attributes and sign
 * their DER SET from getRealDigestSigned. For RSA over a ready digest, encodeDataSignOID builds a
 * DigestInfo that a private-key Cipher then processes. encode and encodeExcludingSomeAttributes
 * write the fields value-before-header into a BAOSInvertido, and every attribute encode reads the
 * container's FNMT flag, so signedDataContainer must be set before any attribute is encoded.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ObjectID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherSigningCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.SignaturePolicyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SigningCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.TimeStampResp;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Objeto SignerInfo de una firma PKCS#7.
 */

public class SignerInfo {

	/**
	 * Version number that encode writes exactly as stored: 1 when the signer is identified by
	 * IssuerAndSerialNumber and 3 when it is identified by key identifier. The constructors and
	 * setters assign it. getVersion and updateVersion recompute it from keyIdentifier, so a value
	 * set directly can be replaced later.
	 */
	public
BigInteger version;

	/**
	 * Shared trace logger for the class. In this class the first writeTrace argument is 10 for
	 * failures, 20 for method entry and exit, and 30 for detail.
	 */
	protected static
Log log = Util.getLog(SignerInfo.class);

	/**
	 * Subject key identifier bytes. They serve as the signer identifier only while
	 * issuerAndSerialNumber is null, because encode checks that field first.
	 */
	private
byte[] keyIdentifier;

	/**
	 * Signer identifier built from issuer and serial number. When non-null, it is the identifier
	 * that encode writes, and equals compares signers by this field alone.
	 */
	private
IssuerAndSerialNumber issuerAndSerialNumber;

	/**
	 * Raw signature value. encode writes it as an OCTET STRING and reads its length, so it must be
	 * non-null before encoding. The generator methods return null on any failure, and that null is
	 * stored here.
	 */
	private
byte[] signature;

	/**
	 * Digest algorithm of this signer. When content is detached, it also selects which earlier
	 * signer's messageDigest may be reused: only a signer with an equal digestAlgID qualifies.
	 */
	private
AlgorithmID digestAlgID;

	/**
	 * Signature algorithm identifier, derived from the private key's algorithm name alone (for
	 * example RSA, not SHA1WithRSA). It stays null when no key is given at construction.
	 */
	private
AlgorithmID encryptAlgID;

	/**
	 * Unsigned attributes as Attribute objects, encoded under [1]. Null means there are none.
	 * setUnAuthenticatedAtt and forceReplaceUnAuthenticatedAtt may store the caller's own Vector
	 * object.
	 */
	private
Vector unAuthenticatedAtts;

	/**
	 * Signed attributes as Attribute objects. They are encoded under [0] inside encode and as a
	 * SET by getRealDigestSigned, which is the byte string that gets signed. Any change to this
	 * vector invalidates the stored signature until the signer signs again.
	 */
	private
Vector authenticatedAtts;

	/**
	 * Enclosing SignedData. It supplies the content to digest, the earlier signers to borrow a
	 * digest from, the content type OID and the FNMT encoding flag that every attribute encode
	 * reads.
	 */
	private
PKCS7SignedData signedDataContainer;

	/**
	 * Derives the version from the identifier choice. A non-empty keyIdentifier gives 3; a null or
	 * zero-length one gives 1. getVersion applies the same rule on each call.
	 */
	private void updateVersion()
	{
		if (this.keyIdentifier!=null && this.keyIdentifier.length>0)
		{
			this.version = new BigInteger("3");
			log.writeTrace(30, "Versión igual a 3");
		}
		else
		{
			this.version = new BigInteger("1");
			log.writeTrace(30, "Versión igual 1");
		}

	}

	/**
	 * True only for a non-null vector with at least one element, so an empty Vector counts as
	 * having no unsigned attributes.
	 */
	public boolean hastUnAuthenticatedAtt()
	{
		if (this.unAuthenticatedAtts != null && this.unAuthenticatedAtts.size()>0)
			return true;
		return false;
	}

	/**
	 * True only for a non-null, non-empty vector. Many methods use this test: it decides whether a
	 * signer can lend its digest, whether getRealDigestSigned returns the attribute SET, and
	 * whether the mandatory attributes must be added first.
	 */
	public boolean hastAuthenticatedAtt()
	{
		if (this.authenticatedAtts != null && this.authenticatedAtts.size()>0)
			return true;
		return false;
	}

	/**
	 * Builds a signer from parts that are already computed and stores each argument as given. A
	 * version other than 1 is only logged; it is neither corrected nor rejected. No container is
	 * set, so setSignedDataContainer must be called before any attribute is encoded.
	 */
	public SignerInfo(IssuerAndSerialNumber idCert, AlgorithmID digestAlgID,
			  AlgorithmID encryptAlgID, byte [] firma, BigInteger version)
	{
		log.writeTrace(20, "Entrando en SignerInfo(IssuerAndSerialNumber idCert, " +
			"AlgorithmID digestAlgID, AlgorithmID encryptAlgID, byte[] firma, BigInteger version)" );
		this.version = version;
		if (version.compareTo(new BigInteger("1"))!=0)
			log.writeTrace(30,"Versión incorrecta, debería ser 1 con IssuerAndSerialNumber");
		this.signature = firma;
		this.digestAlgID = digestAlgID;
		this.encryptAlgID = encryptAlgID;
		this.issuerAndSerialNumber = idCert;
		this.issuerAndSerialNumber.setExplicit(true);
		log.writeTrace(20, "Saliendo de SignerInfo");
	}

	/**
	 * Key-identifier counterpart of the previous constructor. A version other than 3 is only
	 * logged. No container is set here either.
	 */
	public SignerInfo(byte[] keyIdentifier, AlgorithmID digestAlgID,
			  AlgorithmID encryptAlgID, byte [] firma, BigInteger version)
	{
		log.writeTrace(20, "Entrando en SignerInfo(byte[] keyIdentifier, " +
			"AlgorithmID digestAlgID, AlgorithmID encryptAlgID, byte[] firma, BigInteger version)" );
		this.version = version;
		if (version.compareTo(new BigInteger("3"))!=0)
			log.writeTrace(30,"Versión incorrecta, debería ser 3 con Subject Public Key Identifier.");
		this.signature = firma;
		this.digestAlgID = digestAlgID;
		this.encryptAlgID = encryptAlgID;
		this.keyIdentifier = keyIdentifier;
		log.writeTrace(20, "Saliendo de SignerInfo");
	}

	/**
	 * Creates the signer and signs in one step by delegating to initWithKeyIdentifier. That method
	 * throws when the identifier is null or empty, or when the container is null.
	 */
	public SignerInfo(PKCS7SignedData container, PrivateKey key, byte[] subjectPublicKeyIdentifier,
			  String digestAlgorithm,
					  ProviderInfoSet providers) throws Exception
	{
		initWithKeyIdentifier(container, key, subjectPublicKeyIdentifier, digestAlgorithm, providers);
	}

	/**
	 * Resolves the provider name through Security.getProvider and wraps it in a one-entry
	 * ProviderInfoSet holding the name and the provider's class name. A null name, or one not
	 * registered, passes a null set on instead of failing here.
	 */
	public SignerInfo(PKCS7SignedData container, PrivateKey key, byte[] subjectPublicKeyIdentifier,
					  String digestAlgorithm,
					  String provider) throws Exception
	{
		ProviderInfoSet providersInfo = null;
		ProviderInfo pI = null;
		Provider p = null;
		if (provider!=null)
		{
			p = Security.getProvider(provider);
			if (p==null)
				providersInfo = null;
			else
			{
				pI = new ProviderInfo();
				pI.setProviderName(provider);
				pI.setProviderClassName(p.getClass().getName());
				ArrayList providers = new ArrayList();
				providers.add(pI);
				providersInfo = new ProviderInfoSet(providers);
			}
		}
		initWithKeyIdentifier(container, key, subjectPublicKeyIdentifier, digestAlgorithm, providersInfo);
	}

	/**
	 * Issuer-and-serial variant. It delegates to initWithIssuerAndSerial, which throws when either
	 * the identifier or the container is null.
	 */
	public SignerInfo(PKCS7SignedData container, PrivateKey key,
			  IssuerAndSerialNumber isn,
					  String digestAlgorithm,
					  ProviderInfoSet providers) throws Exception
	{
		initWithIssuerAndSerial(container, key, isn, digestAlgorithm, providers);
	}

	/**
	 * Builds the signer from a ParamsSignerInfo, following the same steps as initFromParams.
	 * Either a non-empty key identifier or an IssuerAndSerialNumber must be present. When both are
	 * present, the IssuerAndSerialNumber is stored and the key identifier is ignored.
	 */
	public SignerInfo(ParamsSignerInfo params) throws Exception
	{
		if (params.getContainerRef()==null)
		{
			log.writeTrace(30,"Incorrect parameter, container reference must not be null");
			throw new Exception("Incorrect parameter, container reference must not be null");
		}
		if ( ((params.getKeyIdentifier()==null || params.getKeyIdentifier().length<=0) && params.getISNCert()==null)
			 ||
				 params.getContainerRef()==null )
		{
			throw new Exception("Incorrect parameters, requiered fields not found.");
		}

		log.writeTrace(30,"Version shall be 1 with IssuerAndSerialNumber.");
		// Version is set to 1 on both identifier branches, including the key-identifier one.
		// getVersion later recomputes 3 for a non-empty key identifier, but encode writes this
		// field as it stands at that moment.
		this.version = new BigInteger("1");

		this.signedDataContainer = params.getContainerRef();
		// An absent or empty hash name defaults to SHA1. The default is written back into params,
		// so the caller's object changes, and generateSignatureFromParams later reads it from
		// there.
		if (params.getHashAlg()==null || params.getHashAlg().equals(""))
		{
			log.writeTrace(30,"Hash Algotithm not provided. By default SHA1");
			params.setHashAlg("SHA1");
		}

		if (params.getISNCert()!=null)
		{
			this.issuerAndSerialNumber = params.getISNCert();
			this.issuerAndSerialNumber.setExplicit(true);
		}
		else
			this.keyIdentifier = params.getKeyIdentifier();

		// The digest AlgorithmID must be assigned before generateSignatureFromParams runs, because
		// that method's detached path compares other signers' digestAlgID with this field.
		this.digestAlgID = AlgorithmID.getAlgOIDByName(params.getHashAlg());

		// With a key, encryptAlgID comes from the key's algorithm name and the signature from
		// generateSignatureFromParams. Without a key, both stay null and must be supplied through
		// setEncryptAlgID and setSignature before encode.
		if (params.getPrivateKey()!=null) {
			log.writeTrace(30, "Private key provided.");
			this.encryptAlgID = AlgorithmID.getAlgOIDByName(params.getPrivateKey().getAlgorithm());
			this.signature = generateSignatureFromParams(params);
		}
		else
			log.writeTrace(30,"Private key was not provided. Encryption " +
					"algorithm and signature not defined.");
		log.writeTrace(30,"Leaving constructor.");
	}

	/**
	 * Provider-name variant of the IssuerAndSerialNumber constructor. The name is resolved exactly
	 * as in the key-identifier version, and an unknown name yields a null provider set.
	 */
	public SignerInfo(PKCS7SignedData container, PrivateKey key,
					  IssuerAndSerialNumber isn,
					  String digestAlgorithm,
					  String provider) throws Exception
	{
		ProviderInfoSet providersInfo = null;
		ProviderInfo pI = null;
		Provider p = null;
		if (provider!=null)
		{
			p = Security.getProvider(provider);
			if (p==null)
				providersInfo = null;
			else
			{
				pI = new ProviderInfo();
				pI.setProviderName(provider);
				pI.setProviderClassName(p.getClass().getName());
				ArrayList providers = new ArrayList();
				providers.add(pI);
				providersInfo = new ProviderInfoSet(providers);
			}
		}
		initWithIssuerAndSerial(container, key, isn, digestAlgorithm, providersInfo);
	}

	/**
	 * Signs the container content with a Signature taken from the given algorithm. When the
	 * content is null or empty, it instead reuses the messageDigest attribute of the first earlier
	 * signer that has signed attributes and the same digest algorithm. Every failure, caught
	 * exceptions included, is logged and returns null rather than throwing.
	 */
	private byte[] generateSignature(PKCS7SignedData container, PrivateKey key,
		AlgorithmID algorithm, ProviderInfoSet providers)
	{
		log.writeTrace(30, "Entrando en generateSign, creando la firma...");
		try {
			Signature sig = null;
			// getDigestInputProcess supplies the bytes to sign. A null or zero-length result is
			// treated as detached content.
			byte[] content = container.getDigestInputProcess();
			if (content!=null && content.length>0)
			{
				sig = algorithm.getSignatureInstance(providers);
			}
			else
			{
				log.writeTrace(30, "Contenido Signed Data es detached, buscando un anterior firmante con atributos firmados y el mismo algoritmo de resumen...");
				int numFirmantes = container.countSignerInfos();
				if (numFirmantes<=0)
				{
					log.writeTrace(10,"Ningun firmante encontrado, no es posible firmar.");
					return null;
				}
				// Linear search for the first signer with signed attributes and a digestAlgID
				// equal to this one. If none matches, i ends at numFirmantes. Example: with three
				// signers where only index 2 qualifies, i stops at 2 and that signer's digest is
				// used.
				int i = 0;
				while (i<numFirmantes && !(container.getSignerInfo(i).hastAuthenticatedAtt()
											   && container.getSignerInfo(i).getDigestAlgID().equals(this.digestAlgID)))
					i++;
				if (i<numFirmantes)
				{
					log.writeTrace(30, "Encontrado un firmante anterior, refirmar si es posible...");
					// The earlier signer's messageDigest value is already a digest, so it replaces
					// the content as the data to sign.
					content = container.getSignerInfo(i).getMessageDigestAtt();
					if (content==null || content.length<=0)
					{
						log.writeTrace(10,"La fecha de firma no pudo ser definida.");
						return null;
					}
					else
					{
						/* Con contenido detached la firma es simplemente cifrado asimetrico:
						   se cifra con RSA el valor de getMessageDigestAtt */

						if (algorithm.getImplementationName().toLowerCase().indexOf("rsa")!=-1)
						{
							// An implementation name containing "rsa", in any letter case, takes
							// the raw RSA route. The borrowed digest is wrapped in a DigestInfo
							// and processed by a private-key Cipher, so it is not hashed a second
							// time. A name containing "dsa" instead falls through to the Signature
							// tail below.
							Cipher cifrador =
								AlgorithmID.rsaEncryption.getCipherInstance(providers);
							if (cifrador==null)
							{
								log.writeTrace(10, "Instancia no encontrada para algoritmo de cifrado RSA ");
								return null;
							}

							log.writeTrace(30, "Instancia encontrada para algoritmo de cifrado RSA");
							cifrador.init(Cipher.ENCRYPT_MODE, key);

							// The DigestInfo OID comes from this.digestAlgID. The search above
							// required that field to equal the earlier signer's, so the OID names
							// the algorithm that produced the reused digest.
							byte[] firmaRecalculada = cifrador.doFinal(encodeDataSignOID(content, this.digestAlgID.getAlgorithm()));
							log.writeTrace(30,"Firma Re-Creada, uso de cifrado RSA, fin de método.");
							return firmaRecalculada;
						}
						else if (algorithm.getImplementationName().toLowerCase().indexOf("dsa")!=-1)
							sig = AlgorithmID.dsa.getSignatureInstance(providers);
						else
						{
							log.writeTrace(10, "Algoritmo de firma inválido, esperaba RSA o DSA.");
							return null;
						}
					}
				}
				else
				{
					log.writeTrace(10,"No hay firmantes con atributos autenticados y el mismo algoritmo de resumen, la firma no es posible.");
					return null;
				}
			}
			// Shared tail for the attached path and the DSA detached path. In the DSA case,
			// content holds the borrowed digest and is passed to the Signature as its input.
			sig.initSign(key);
			sig.update(content);
			byte[] firma = signAndMeasure(sig);
			log.writeTrace(30, "Firma creada, fin de método.");
			return firma;
		}
		catch (NoSuchAlgorithmException nsae)
		{
			log.writeTrace(10, "Excepción durante la firma" +
						   "(NoSuchAlgorithmException): " +
						   TBSException.getStackTrace(nsae));
			return null;
		}
		catch (IOException ioe)
		{
			log.writeTrace(10, "Excepción durante la firma(IOException): " +
							TBSException.getStackTrace(ioe));
			return null;
		}
		catch (SignatureException se)
		{
			log.writeTrace(10, "Excepción durante la firma(SignatureException): " +
							TBSException.getStackTrace(se));
			return null;
		}

		catch (Exception e)
		{
			log.writeTrace(10, "Excepción durante la firma(Exception e): " +
					TBSException.getStackTrace(e));
			return null;
		}
	}

	/**
	 * Chooses what to sign by params.getSource(). Source 6 signs a supplied or borrowed digest.
	 * Sources 5 and 7 follow generateSignature's attached/detached logic. The algorithm name is
	 * the hash name plus "With" plus the key algorithm (for example SHA1 and RSA give
	 * SHA1WithRSA), resolved through AlgorithmID.getAlgOIDByName. Failures are logged and return
	 * null.
	 */
	private byte[] generateSignatureFromParams(ParamsSignerInfo params)
	{
		log.writeTrace(30, "Entrando en generateSign, creando la firma...");
		try {
			Signature sig = null;
			String algName = params.getHashAlg() + "With" + params.getPrivateKey().getAlgorithm();
			AlgorithmID algID = AlgorithmID.getAlgOIDByName(algName);
			byte[] content = params.getContainerRef().getDigestInputProcess();
			// Source 6 with non-empty content: when Util.equalsBlock reports that the supplied
			// digest value and the container's digest input differ, the result is null. Otherwise
			// the supplied value becomes the data to sign.
			if (params.getSource() == 6L ) {
				if (content!=null && content.length>0)
				{
					log.writeTrace(10, "no es detached");
					if (!Util.equalsBlock(params.getDigestValue(), content)){
						log.writeTrace(10, "Los resumenes de los datos no son iguales.");
						return null;
					}
					content = params.getDigestValue();
				}
				else
				{
					log.writeTrace(10, "es detached");
					// Detached content with no supplied digest: the digest is borrowed from the
					// first signer that has any signed attributes. Unlike the source 5/7 branch,
					// digest algorithms are not compared here. With zero signers, content keeps
					// its previous value.
					if (params.getDigestValue() == null){
						int numFirmantes = params.getContainerRef().countSignerInfos();
						if (numFirmantes>0)
						{
							int i = 0;
							while (i<numFirmantes && !(params.getContainerRef().getSignerInfo(i).hastAuthenticatedAtt()))
								i++;
							if (i<numFirmantes)
							{
								log.writeTrace(30, "Encontrado un firmante anterior, refirmar si es posible...");
								content = params.getContainerRef().getSignerInfo(i).getMessageDigestAtt();
							}
							else
							{
								log.writeTrace(10,"No hay firmantes con atributos autenticados y el mismo algoritmo de resumen, la firma no es posible.");
								return null;
							}
						}
					} else {
						content = params.getDigestValue();
					}
				}
				// RSA implementation names go to signHash, which wraps content in a DigestInfo
				// named by params.getDigestAlgorithm() and processes it with the private key. DSA
				// names fall through to the Signature tail below.
				if (algID.getImplementationName().toLowerCase().indexOf("rsa")!=-1) {
					byte[] firma = signHash(content, params.getProviders(), params.getPrivateKey(), params.getDigestAlgorithm());
					return firma;
				}
				else if (algID.getImplementationName().toLowerCase().indexOf("dsa")!=-1) {
					sig = AlgorithmID.dsa.getSignatureInstance(params.getProviders());
				}
				else {
					log.writeTrace(10, "Algoritmo de firma inválido, esperaba RSA o DSA.");
					return null;
				}
			}
			else if (params.getSource() == 5L || params.getSource() == 7L) {
				// Sources 5 and 7 repeat generateSignature's logic, reading the container,
				// providers and key from params instead of arguments.
				if (content!=null && content.length>0)
				{
					sig = algID.getSignatureInstance(params.getProviders());
				}
				else
				{
					log.writeTrace(30, "Contenido Signed Data es detached, buscando un anterior firmante con atributos firmados y el mismo algoritmo de resumen...");
					int numFirmantes = params.getContainerRef().countSignerInfos();
					if (numFirmantes<=0)
					{
						log.writeTrace(10,"Ningun firmante encontrado, no es posible firmar.");
						return null;
					}
					int i = 0;
					while (i<numFirmantes && !(params.getContainerRef().getSignerInfo(i).hastAuthenticatedAtt()
												   && params.getContainerRef().getSignerInfo(i).getDigestAlgID().equals(this.digestAlgID)))
						i++;
					if (i<numFirmantes)
					{
						log.writeTrace(30, "Encontrado un firmante anterior, refirmar si es posible...");
						content = params.getContainerRef().getSignerInfo(i).getMessageDigestAtt();
						if (content==null || content.length<=0)
						{
							log.writeTrace(10,"La fecha de firma no pudo ser definida.");
							return null;
						}
						else
						{
							/* Con contenido detached la firma es simplemente cifrado asimetrico
							   del valor de getMessageDigestAtt */

							if (algID.getImplementationName().toLowerCase().indexOf("rsa")!=-1)
							{
								byte[] firma = signHash(content, params.getProviders(), params.getPrivateKey(), params.getDigestAlgorithm());
								return firma;
							}
							else if (algID.getImplementationName().toLowerCase().indexOf("dsa")!=-1)
								sig = AlgorithmID.dsa.getSignatureInstance(params.getProviders());
							else
							{
								log.writeTrace(10, "Algoritmo de firma inválido, esperaba RSA o DSA.");
								return null;
							}
						}
					}
					else
					{
						log.writeTrace(10,"No hay firmantes con atributos autenticados y el mismo algoritmo de resumen, la firma no es posible.");
						return null;
					}
				}
			}
			// When the source is not 5, 6 or 7, sig is still null at this point. This call then
			// throws, and the general Exception catch below turns that into a null result.
			sig.initSign(params.getPrivateKey());
			sig.update(content);
			byte[] firma = signAndMeasure(sig);
			log.writeTrace(30, "Firma creada, fin de método.");
			return firma;
		}
		catch (NoSuchAlgorithmException nsae)
		{
			log.writeTrace(10, "Excepción durante la firma" +
						   "(NoSuchAlgorithmException): " +
						   TBSException.getStackTrace(nsae));
			return null;
		}
		catch (IOException ioe)
		{
			log.writeTrace(10, "Excepción durante la firma(IOException): " +
							TBSException.getStackTrace(ioe));
			return null;
		}
		catch (SignatureException se)
		{
			log.writeTrace(10, "Excepción durante la firma(SignatureException): " +
							TBSException.getStackTrace(se));
			return null;
		}

		catch (Exception e)
		{
			log.writeTrace(10, "Excepción durante la firma(Exception e): " +
					TBSException.getStackTrace(e));
			return null;
		}
	}

	/**
	 * Metodo que genera el DigestInfo para firmarlo
	 */
	public byte[] encodeDataSign(byte[] dataToSign, String digestAlg) {
		// Resolves the digest algorithm name to its OID string through AlgorithmID, then delegates
		// the DER building to encodeDataSignOID.
		String digestOID = AlgorithmID.getAlgOIDByName(digestAlg).getAlgorithm();
		log.writeTrace(30, "DigestOID: " + digestOID);
		return encodeDataSignOID(dataToSign, digestOID);
	}

	/**
	 * Metodo que genera el DigestInfo para firmarlo
	 */
	public byte[] encodeDataSignOID(byte[] dataToSign, String digestOID) {
		log.writeTrace(30, "Codificando Hash para firma con Digest: " + digestOID);
		// Builds DER DigestInfo ::= SEQUENCE { SEQUENCE { OID, NULL }, OCTET STRING digest } from
		// the inside out. The digest bytes are written first, then their length and the OCTET
		// STRING tag, then NULL and the OID, then the two SEQUENCE headers.
		BAOSInvertido out = new BAOSInvertido();

		try {
			out.write(dataToSign); // El hash
			DerCoder.longitud(dataToSign.length, out);
			DerCoder.etiqueta(4, 0, false, out); // OCTECT STRING

			// The size after the OCTET STRING is recorded so that the inner SEQUENCE length covers
			// only NULL and the OID. Example: a 20-byte digest makes a 22-byte OCTET STRING; NULL
			// adds 2 bytes; with an n-byte OID encoding, the inner length is 2 + n, and the outer
			// SEQUENCE covers everything written so far.
			int length = out.size();
			DerCoder.encodeNull(out);
			DerCoder.encodeOID(digestOID, out);
			DerCoder.encodeSEQ(out.size() - length, out); // añadir las cabeceras de SEQ (0x30)
			DerCoder.encodeSEQ(out.size(), out);

			return out.toByteArray();

		} catch (IOException ex) {
			// An IOException is only printed, and the method then returns null.
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Signs an already computed hash with RSA. A Cipher from AlgorithmID.rsaEncryption is
	 * initialised in ENCRYPT_MODE with the private key and applied to the DigestInfo from
	 * encodeDataSign, so the hash is never recomputed. digestAlg must be an algorithm name rather
	 * than an OID, because encodeDataSign resolves it. The listed exceptions are logged and return
	 * null.
	 */
	public byte [] signHash(byte[] hash, ProviderInfoSet providers, PrivateKey key, String digestAlg ){
		try {
				Cipher cifrador =
				AlgorithmID.rsaEncryption.getCipherInstance(providers);
				if (cifrador==null)
				{
					log.writeTrace(10, "Instancia no encontrada para algoritmo de cifrado RSA ");
					return null;
				}
				log.writeTrace(30, "Instancia encontrada para algoritmo de cifrado RSA");
				cifrador.init(Cipher.ENCRYPT_MODE, key);

				byte[] hashCalculado = encodeDataSign( hash, digestAlg);
				byte[] firmaRecalculada = cifrador.doFinal(hashCalculado);
				log.writeTrace(30,"Firma Re-Creada, uso de cifrado RSA, fin de método.");
				return firmaRecalculada;
		}
		catch (NoSuchAlgorithmException nsae)
		{
			log.writeTrace(10, "Excepción durante la firma" +
						   "(NoSuchAlgorithmException): " +
						   TBSException.getStackTrace(nsae));
			return null;
		}
		catch (InvalidKeyException ike)
		{
			log.writeTrace(10, "Excepción durante la firma" +
						   "(InvalidKeyException): " +
						   TBSException.getStackTrace(ike));
			return null;
		}
		catch (IllegalBlockSizeException ibse){
			log.writeTrace(10, "Excepción durante la firma" +
						   "(IllegalBlockSizeException): " +
						   TBSException.getStackTrace(ibse));
			return null;
		}
		catch (BadPaddingException bpe){
			log.writeTrace(10, "Excepción durante la firma" +
						   "(BadPaddingException): " +
						   TBSException.getStackTrace(bpe));
			return null;
		}

	}

	/**
	 * Resolves a provider name the same way as the provider-name constructors, then calls
	 * generateSignature with the resulting set, which is null for an unknown or null name.
	 */
	private byte[] generateSignatureWithProvider(PKCS7SignedData container, PrivateKey key,
		AlgorithmID algID, String provider)
	{
		ProviderInfoSet providersInfo = null;
		ProviderInfo pI = null;
		Provider p = null;
		if (provider!=null)
		{
			p = Security.getProvider(provider);
			if (p==null)
				providersInfo = null;
			else
			{
				pI = new ProviderInfo();
				pI.setProviderName(provider);
				pI.setProviderClassName(p.getClass().getName());
				ArrayList providers = new ArrayList();
				providers.add(pI);
				providersInfo = new ProviderInfoSet(providers);
			}
		}
		return generateSignature(container, key, algID, providersInfo);
	}

	public void setSignedDataContainer(PKCS7SignedData container)
	{
		this.signedDataContainer = container;
	}

	public PKCS7SignedData getSignedDataContainer()
	{
		return this.signedDataContainer;
	}

	/**
	 * Stores the bytes as given. Nothing here checks them against the signed attributes or the
	 * algorithms.
	 */
	public void setSignature(byte signature[])
	{
		this.signature = signature;
	}

	/**
	 * Appends the given attributes when unsigned attributes already exist. Otherwise it adopts the
	 * caller's Vector object itself, so later changes to that Vector appear in this signer. A null
	 * argument is ignored.
	 */
	public void setUnAuthenticatedAtt (Vector att)
	{
		if (att!=null)
		{
			if (this.unAuthenticatedAtts != null && this.unAuthenticatedAtts.size()>0)
			{
				for (int i=0; i<att.size(); i++)
					this.unAuthenticatedAtts.addElement(att.get(i));
			}
			else
				this.unAuthenticatedAtts = att;
		}
	}

	/*
		Sustituye por completo los atributos no autenticados
	*/
	public void forceReplaceUnAuthenticatedAtt (Vector att)
	{
		// Unlike setUnAuthenticatedAtt, a null argument is accepted and clears the unsigned
		// attributes.
		this.unAuthenticatedAtts = att;
	}

	/**
	 *  Asigna el IssuerAndSerialNumber del firmante y fija la versión a 1.
	 */
	public void setIssuerAndSerialNumber (IssuerAndSerialNumber issuerAndSerialNumber)
	{
		// keyIdentifier is left as it was, but encode writes the IssuerAndSerialNumber whenever it
		// is non-null, so the key identifier stops appearing in the output.
		this.issuerAndSerialNumber = issuerAndSerialNumber;
		this.version = new BigInteger("1"); // cambio la versión
	}

	/** Añade atributos autenticados y refirma con la clave privada de los parámetros.
	 Si no hay atributos firmados, se insertan primero contentType y messageDigest.
	 */
	public void addAuthenticatedAtts (Vector att, ParamsSignerInfo params)
	{
		/* si la función falla, se recuperan
		   los atributos y la firma previos.
		*/

		Attribute contentType = null;
		Attribute messageDigest = null;
		// The previous signature and a shallow copy of the attribute vector are kept so that the
		// failure paths can restore both. The copy shares its Attribute objects with the live
		// vector.
		byte[] firmaAnterior = this.signature;
		Vector attsAuthAnteriores = (this.authenticatedAtts==null) ? null : new Vector(this.authenticatedAtts);
		boolean realizarReFirmado = false;

		log.writeTrace(20, "Entrando en addAuthenticatedAtts...");
		// Proceeds only when params carries a private key and the attribute vector is non-null.
		// Otherwise it logs and changes nothing.
		if (params.getPrivateKey()!=null && att!=null)
		{
			try {

				// An empty vector does nothing when signed attributes already exist. When none
				// exist, the method still continues, adding contentType and messageDigest and
				// signing.
				if (att.size()<=0)
					if (hastAuthenticatedAtt())
					{
						log.writeTrace(10,"No se proporciono ningún atributo, y el firmante ya posee atributos firmados.");
						return;
					}
					else
						log.writeTrace(10,"No se proporciono ningún atributo, se añadiran los dos atributos obligatorios.");


				// Les correspondería estar en posiciones 0 y 1
				if (!this.hastAuthenticatedAtt())
				{
					log.writeTrace(30, "No hay atributos firmados, los atributos imprescindibles serán insertados primero.");

					// The container is needed for the content type OID and for the digest. Without
					// it, the method returns before touching any state.
					if (this.signedDataContainer==null)
					{
						log.writeTrace(10,"Container reference tiene que ser asignada antes de añadir un atributo para calcular el message digest (Atributo requerido).");
						return;
					}
					// Content type con el OID del contenido del contenedor
					contentType = new Attribute(ObjectID.contentType.getID());
					// The contentType value is the OID of the PKCS7 object returned by the
					// container's getData.
					contentType.addValue(new AttributeValue(((PKCS7)this.signedDataContainer.getData()).getObjectID(),"OID"));
					if (this.authenticatedAtts==null)
						this.authenticatedAtts = new Vector(3);
					this.authenticatedAtts.addElement(contentType);

					// Message Digest attribute
					messageDigest = new Attribute(ObjectID.messageDigest.getID());
				// A digest supplied in params is used as is. Otherwise the container content is
				// hashed with params.getHashAlg(). For detached content, the first earlier signer
				// with signed attributes and the same digest algorithm lends its messageDigest
				// instead.
				if (params.getDigestValue()!=null && params.getDigestValue().length>0) {
					messageDigest.addValue(new AttributeValue(params.getDigestValue(), "OctectString"));
				}
				else {
					byte[] content = this.signedDataContainer.getDigestInputProcess();
					byte[] digest = null;
					MessageDigest md = null;
					if (content!=null && content.length>0)
					{
						// A missing MessageDigest implementation becomes an exception. The
						// Throwable catch below handles it by restoring the saved vector and
						// signature.
						md = Util.getMessageDigestInstance(params.getHashAlg(), params.getProviders());
						if (md == null){
							throw new Exception("No existe proveedor para "+params.getHashAlg()+"_digest!!");
						}
						digest = md.digest(content);
					}
					else
					{
						log.writeTrace(30, "Contenido Signed Data es detached, buscando un firmante anterior con atributos firmados y el mismo algoritmo de resumen...");
						int numFirmantes = this.signedDataContainer.countSignerInfos();
						if (numFirmantes<=0)
						{
							log.writeTrace(10,"No encontrado firmantes, no es posible firmar.");
							// Only the attribute vector needs restoring here, because the
							// signature has not been changed yet.
							this.authenticatedAtts = attsAuthAnteriores;
							return;
						}
						int i = 0;
						while (i<numFirmantes && !(this.signedDataContainer.getSignerInfo(i).hastAuthenticatedAtt()
													   && this.signedDataContainer.getSignerInfo(i).getDigestAlgID().equals(this.digestAlgID)))
							i++;
						if (i<numFirmantes && this.signedDataContainer.getSignerInfo(i).getMessageDigestAtt() != null)
						{
							log.writeTrace(30, "Encontrado un firmante anterior, es posible refirmar...");
							digest = this.signedDataContainer.getSignerInfo(i).getMessageDigestAtt();
						}
						else
						{
							log.writeTrace(10,"No hay firmantes con atributos autenticados y el mismo algoritmo de digest, no es posible firmar.");
							this.authenticatedAtts = attsAuthAnteriores;
							return;
						}
					}

					messageDigest.addValue(new AttributeValue(digest, "OctectString"));
				}
					this.authenticatedAtts.addElement(messageDigest);
					realizarReFirmado = true;
				}

				// A new attribute is appended only when no attribute of the same type exists, as
				// judged by getAuthenticatedAttValue. A duplicate type is skipped and does not by
				// itself trigger re-signing. The log line reads each attribute's first value, so
				// an attribute with no values throws here, and the catch restores the saved state.
				for (int i=0; i<att.size(); i++)
				{
					Attribute a = (Attribute)att.elementAt(i);
					log.writeTrace(30, "Attribute a añadir. " + a.getType());
					if (this.getAuthenticatedAttValue(a.getType())==null) // el atributo no existe
					{
						log.writeTrace(30, "Attribute no esta presente, será añadido. " + a.getType());
						log.writeTrace(30, "Añadido con valor de atribute. " +
									   ((AttributeValue)a.getValues().firstElement()).toString());
						realizarReFirmado = true;
						this.authenticatedAtts.addElement(a);
					}
				}

				// Re-signs only when something was added. The Signature algorithm is the hash name
				// plus "With" plus the key algorithm, and it is fed the DER SET of all signed
				// attributes from getRealDigestSigned, not the content.
				if (realizarReFirmado)
				{
					log.writeTrace(30, "Se ha modificado");
					String algName = params.getHashAlg() + "With" + params.getPrivateKey().getAlgorithm();
					log.writeTrace(30, "algName " + algName);
					AlgorithmID algID = AlgorithmID.getAlgOIDByName(algName);
					log.writeTrace(30, "Despues de getAlgOIDByName");
					Signature sig = algID.getSignatureInstance(params.getProviders());
					log.writeTrace(30, "Despues de getSignatureInstance");
					sig.initSign(params.getPrivateKey());
					log.writeTrace(30, "Despues de initSign");
					sig.update(this.getRealDigestSigned());
					log.writeTrace(30, "Antes de firmar");
					this.signature = signAndMeasure(sig);
				}
				log.writeTrace(20, "Saliendo de addAuthenticatedAtts...");
				return;
			}
			catch (NoSuchAlgorithmException nsae)
			{
				// Every catch takes the same path: log the exception, then restore the attribute
				// vector and signature saved on entry.
				log.writeTrace(10, "Excepción refirmando después de añadir el nuevo atributo: " +
							   TBSException.getStackTrace(nsae));
				log.writeTrace(10, "recargando atributos autenticados y firma previos.");
				this.authenticatedAtts = attsAuthAnteriores;
				this.signature = firmaAnterior;
				return;
			}
			catch (IOException ioe)
			{
				log.writeTrace(10, "Excepción refirmando después de añadir el nuevo atributo: " +
							   TBSException.getStackTrace(ioe));
				log.writeTrace(10, "recargando atributos autenticados y firma previos.");
				this.authenticatedAtts = attsAuthAnteriores;
				this.signature = firmaAnterior;
				return;
			}
			catch (SignatureException se)
			{
				log.writeTrace(10, "Excepción refirmando después de añadir el nuevo atributo: " +
							   TBSException.getStackTrace(se));
				log.writeTrace(10, "recargando atributos autenticados y firma previos.");
				this.authenticatedAtts = attsAuthAnteriores;
				this.signature = firmaAnterior;
				return;
			}
			catch (Throwable t)
			{
				log.writeTrace(10, "Excepción refirmando después de añadir el nuevo atributo: " +
							   TBSException.getStackTrace(t));
				log.writeTrace(10, "recargando atributos autenticados y firma previos.");
				this.authenticatedAtts = attsAuthAnteriores;
				this.signature = firmaAnterior;
				return;
			}


		}
		else
			log.writeTrace(10, "Parámetro incorrecto, la clave privada o " +
							   "Attribute no puede ser nulos para refirmar ");
	}

	public void addAuthenticatedAtts (Vector att, PrivateKey key,
									  String digestAlgorithm, ProviderInfoSet providers)
	{

		/* refirmar procede así:
		   si no hay atributos firmados se añaden contentType y messageDigest,
		   los atributos nuevos simplemente se añaden
		   y finalmente se recalcula la firma
		*/

		/* si la función falla, se recuperan
		   los atributos y la firma previos
		 */


		Attribute contentType = null;
		// Same rollback snapshot as in the ParamsSignerInfo overload: the old signature, plus a
		// shallow copy of the attribute vector that shares its Attribute objects.
		byte[] firmaAnterior = this.signature;
		Vector attsAuthAnteriores = (this.authenticatedAtts==null) ? null : new Vector(this.authenticatedAtts);
		boolean realizarReFirmado = false;

		log.writeTrace(20, "Entrando en addAuthenticatedAtts...");
		// Proceeds only with a non-null key and a non-null attribute vector. Otherwise it logs and
		// changes nothing.
		if (key!=null && att!=null) {
			try {
				if (att.size()<=0) {
					if (hastAuthenticatedAtt()) {
						log.writeTrace(10,"No se proporciono ningún atributo, y el firmante ya posee atributos firmados.");
						return;
					}
					else
						log.writeTrace(10,"No se proporciono ningún atributo, se añadiran los dos atributos obligatorios.");
				}

				// contentType and messageDigest are added automatically only when the signer has
				// no signed attributes and the caller passed no messageDigest attribute. A
				// caller-supplied messageDigest therefore also suppresses the automatic
				// contentType.
				boolean addigestAtt = !hastAuthenticatedAtt();
				for (int i=0; i<att.size() && addigestAtt; i++) {
					Attribute a = (Attribute)att.get(i);
					if(a.getType().equals(ObjectID.messageDigest.getID()))
						addigestAtt = false;
				}

				// Les correspondería estar en posiciones 0 y 1
				if (addigestAtt) {
					log.writeTrace(30, "No hay atributos firmados, los atributos imprescindibles serán insertados primero.");

					if (this.signedDataContainer==null) {
						log.writeTrace(10,"Container reference tiene que ser asignada antes de añadir un atributo para calcular el message digest (Atributo requerido).");
						return;
					}
					// Content type con el OID del contenido del contenedor
					contentType = new Attribute(ObjectID.contentType.getID());
					contentType.addValue(new AttributeValue(((PKCS7)this.signedDataContainer.getData()).getObjectID(),"OID"));
					if (this.authenticatedAtts==null)
						this.authenticatedAtts = new Vector(3);
					this.authenticatedAtts.addElement(contentType);

					// Message Digest attribute
					MessageDigest md = null;
					// The MessageDigest is obtained before the content is examined. A missing
					// implementation therefore aborts even when the digest would later be borrowed
					// from another signer; the Throwable catch restores the saved state.
					if ((md = Util.getMessageDigestInstance(digestAlgorithm, providers))==null) {
						throw new Exception("No existe proveedor para "+digestAlgorithm+"_digest!!");
					}

					byte[] content = this.signedDataContainer.getDigestInputProcess();
					// resumenPrevio marks detached content. In that case the digest found in an
					// earlier signer is stored as is rather than hashed again.
					boolean resumenPrevio = (content==null || content.length<=0);
					if (resumenPrevio) {
						log.writeTrace(30, "Contenido Signed Data es detached, buscando un firmante anterior con atributos firmados y el mismo algoritmo de resumen...");
						int numFirmantes = this.signedDataContainer.countSignerInfos();
						if (numFirmantes<=0)
						{
							log.writeTrace(10,"No encontrado firmantes, no es posible firmar.");
							this.authenticatedAtts = attsAuthAnteriores;
							return;
						}
						int i = 0;
						while (i<numFirmantes && !(this.signedDataContainer.getSignerInfo(i).hastAuthenticatedAtt()
													   && this.signedDataContainer.getSignerInfo(i).getDigestAlgID().equals(this.digestAlgID)))
							i++;
						if (i<numFirmantes &&
								this.signedDataContainer.getSignerInfo(i).getMessageDigestAtt()!=null) {
							log.writeTrace(30, "Encontrado un firmante anterior, es posible refirmar...");
							content = this.signedDataContainer.getSignerInfo(i).getMessageDigestAtt();
						}
						else
						{
							log.writeTrace(10,"No hay firmantes con atributos autenticados y el mismo algoritmo de digest, no es posible firmar.");
							this.authenticatedAtts = attsAuthAnteriores;
							return;
						}
					}

					if (!(content==null || content.length<=0))
					{
						// Example: attached content of any length is hashed with md, while a
						// borrowed 32-byte digest is copied into the attribute unchanged.
						byte[] digest = resumenPrevio ? content : md.digest(content);
						Attribute messageDigest1 = new Attribute(ObjectID.messageDigest.getID());
						messageDigest1.addValue(new AttributeValue(digest, "OctectString"));
						this.authenticatedAtts.addElement(messageDigest1);
					} else
					{
						log.writeTrace(10,"Los datos a firmar pueden no estar definidos.");
						return;
					}
					realizarReFirmado = true;
				}

				// This is reached with a null vector when the caller supplied messageDigest and no
				// signed attributes existed before. The vector is created here so the loop can
				// append to it.
				if (this.authenticatedAtts==null)
				{
					this.authenticatedAtts = new Vector();
					log.writeTrace(30, "Inicializando vector. ");
				}
				for (int i=0; i<att.size(); i++) {
					Attribute a = (Attribute)att.elementAt(i);
					log.writeTrace(30, "Attribute a añadir. " + a.getType());
					if (this.getAuthenticatedAttValue(a.getType())==null) // el atributo no existe
					{
						log.writeTrace(30, "Attribute no esta presente, será añadido. " + a.getType());
						log.writeTrace(30, "Añadido con valor de atribute. " +
									   ((AttributeValue)a.getValues().firstElement()).toString());
						realizarReFirmado = true;
						this.authenticatedAtts.addElement(a);
					}
				}

				// Signs the DER SET of the whole attribute vector, the caller's attributes
				// included. The algorithm is named as in the ParamsSignerInfo overload, using
				// digestAlgorithm exactly as passed.
				if (realizarReFirmado) {
					log.writeTrace(30, "Se ha modificado");
					String algName = digestAlgorithm + "With" + key.getAlgorithm();
					log.writeTrace(30, "algName " + algName);
					AlgorithmID algID = AlgorithmID.getAlgOIDByName(algName);
					log.writeTrace(30, "Despues de getAlgOIDByName");
					Signature sig = algID.getSignatureInstance(providers);
					log.writeTrace(30, "Despues de getSignatureInstance");
					sig.initSign(key);
					log.writeTrace(30, "Despues de initSign");
					sig.update(this.getRealDigestSigned());
					log.writeTrace(30, "Antes de firmar");
					this.signature = signAndMeasure(sig);
				}
				log.writeTrace(20, "Saliendo de addAuthenticatedAtts...");
				return;
			}
			catch (NoSuchAlgorithmException nsae) {
				log.writeTrace(10, "Excepción refirmando después de añadir el nuevo atributo: " +
							   TBSException.getStackTrace(nsae));
				log.writeTrace(10, "recargando atributos autenticados y firma previos.");
				this.authenticatedAtts = attsAuthAnteriores;
				this.signature = firmaAnterior;
				return;
			}
			catch (IOException ioe) {
				log.writeTrace(10, "Excepción refirmando después de añadir el nuevo atributo: " +
							   TBSException.getStackTrace(ioe));
				log.writeTrace(10, "recargando atributos autenticados y firma previos.");
				this.authenticatedAtts = attsAuthAnteriores;
				this.signature = firmaAnterior;
				return;
			}
			catch (SignatureException se)
			{
				log.writeTrace(10, "Excepción refirmando después de añadir el nuevo atributo: " +
							   TBSException.getStackTrace(se));
				log.writeTrace(10, "recargando atributos autenticados y firma previos.");
				this.authenticatedAtts = attsAuthAnteriores;
				this.signature = firmaAnterior;
				return;
			}
			catch (Throwable t)
			{
				log.writeTrace(10, "Excepción refirmando después de añadir el nuevo atributo: " +
							   TBSException.getStackTrace(t));
				log.writeTrace(10, "recargando atributos autenticados y firma previos.");
				this.authenticatedAtts = attsAuthAnteriores;
				this.signature = firmaAnterior;
				return;
			}
		}
		else
			log.writeTrace(10, "Parámetro incorrecto, la clave privada o Attribute no puede ser nulos para refirmar ");
	}

	/**
	 * Resolves the provider name into a one-entry ProviderInfoSet (null when the name is null or
	 * unknown) and delegates to the ProviderInfoSet overload, which handles rollback.
	 */
	public void addAuthenticatedAtts (Vector att, PrivateKey key,
									  String digestAlgorithm, String provider)
	{
		ProviderInfoSet providersInfo = null;
		ProviderInfo pI = null;
		Provider p = null;
		if (provider!=null)
		{
			p = Security.getProvider(provider);
			if (p==null)
				providersInfo = null;
			else
			{
				pI = new ProviderInfo();
				pI.setProviderName(provider);
				pI.setProviderClassName(p.getClass().getName());
				ArrayList providers = new ArrayList();
				providers.add(pI);
				providersInfo = new ProviderInfoSet(providers);
			}
		}
		addAuthenticatedAtts(att,key,digestAlgorithm, providersInfo);
	}

	/**
	 * Replaces the signed attributes with the caller's Vector object, ignoring null. The signature
	 * is not recomputed, so the caller must sign again.
	 */
	public void setAuthenticatedAtt (Vector att)
	{
		if (att!=null)
			this.authenticatedAtts = att;
	}

	/**
	 * Switches to the key identifier and sets version 3. issuerAndSerialNumber is left as it was,
	 * and encode still prefers it when it is non-null.
	 */
	public void setKeyIdentifier (byte[] subjectPublicKeyIdentifier)
	{
		this.keyIdentifier = subjectPublicKeyIdentifier;
		this.version = new BigInteger("3");
	}

	/**
	 *  Método de búsqueda de objetos de tipo AttributeValue
	 */
	private AttributeValue getAuthenticatedAttValue (String attOid)
	{
		Attribute att = null;
		// Returns the first value of the first attribute with that type. An attribute whose value
		// vector is empty makes elementAt throw.
		if ((att = this.findAuthenticatedAtt(attOid))!=null)
			return (AttributeValue)att.getValues().elementAt(0);
		return null;
	}

	/**
	 * Método de búsqueda de objetos de tipo Attribute
	 */
	private Attribute findAuthenticatedAtt(String attOid)
	{
		Attribute out = null;
		// Exact, case-sensitive string match on the type OID, stopping at the first hit. Returns
		// null when there are no signed attributes or no match.
		if (this.authenticatedAtts!=null)
			for (int i=0; i<this.authenticatedAtts.size(); i++)
			{
				Attribute att = (Attribute)this.authenticatedAtts.elementAt(i);
				String objId = att.getType();
				if (objId.equals(attOid))
				{
					log.writeTrace(30, "Atributo encontrado.");
					out = att;
					break;
				}
			}
		return out;
	}

	/** Borrar un atributo del listado de AuthenticatedAtts
	    ATENCIÓN este método no corrige la firma y por lo tanto la condición
	    de que MessageDigest debe ser igual al actual no se verifica.
	 */
	private void removeAuthenticatedAtt (String attOid)
	{
		// Compares type strings exactly and removes a matching entry from the vector in place
		// while scanning it.
		if (this.authenticatedAtts!=null) {
			for (int i=0; i<this.authenticatedAtts.size(); i++) {
				Attribute att = (Attribute)this.authenticatedAtts.elementAt(i);
				String objId = att.getType();
				if (objId.equals(attOid)) {
					log.writeTrace(30, "Atributo encontrado, listo para ser borrado.");
					this.authenticatedAtts.remove(i);
				}
			}
		}
	}

	/**
	 *  Método que calcula el objeto que debe ser firmado, siendo la salida un SET
	 */
	public byte[] getRealDigestSigned()
	{
		try {
			// With signed attributes, returns their DER encoding as a SET: the form that is
			// signed, as opposed to the [0] IMPLICIT form inside encode. Without them, it returns
			// the stored signature bytes instead. Any exception is logged and gives null, which
			// makes the later Signature update in addAuthenticatedAtts throw and roll back.
			if (this.hastAuthenticatedAtt())
			{
				log.writeTrace(30, "En el if");
				BAOSInvertido baos = new BAOSInvertido();
				int longMetida = baos.size();

				for (int i=this.authenticatedAtts.size()-1; i>=0; i--) {
					log.writeTrace(30, "En el for");
					Attribute att = (Attribute)this.authenticatedAtts.elementAt(i);
					log.writeTrace(30, "Antes del encode");
					// Revisamos si ha de codificarse para FNMT
					att.setCompilacionParaFNMT(this.signedDataContainer.isCompilacionParaFNMT());
					att.encode(baos);
				}

				log.writeTrace(30, "Antes de encodeSET");
				// The SET length is the number of bytes written since longMetida, which is every
				// attribute encoding written in the loop.
				DerCoder.encodeSET(baos.size() - longMetida, baos);
				return baos.toByteArray();
			}
			else
			{
				log.writeTrace(30, "En el else");
				return this.signature;
			}

		} catch (Exception ie)
		{
			log.writeTrace(30, TBSException.getStackTrace(ie));
		}
		return null;
	}

	public byte[] getMessageDigestAtt()
	{
		// The messageDigest value object is expected to be a byte array. This is the digest that
		// other signers borrow when content is detached.
		AttributeValue av = this.getAuthenticatedAttValue(PKCS7SignedData.pkcs_9_at_messageDigest);
		if (av!=null)
			return (byte []) av.valor;
		return null;
	}

	public Date getSigningTimeAtt()
	{
		// The signingTime value object is expected to be a Date. Returns null when the attribute
		// is absent.
		AttributeValue av = this.getAuthenticatedAttValue(PKCS7SignedData.pkcs_9_at_signingTime);
		if (av!=null)
			return (Date)av.valor;
		return null;
	}

	public SigningCertificate getSigningCertificate()
	{
		// Looks up the attribute by this literal OID string and casts its first value to
		// SigningCertificate. Returns null when absent.
		AttributeValue av = this.getAuthenticatedAttValue("1.2.840.113549.1.9.16.2.12");
		if (av!=null)
			return (SigningCertificate)av.valor;
		return null;
	}

	public OtherSigningCertificate getOtherSigningCertificate()
	{
		// Looks up the attribute by this literal OID string and casts its first value to
		// OtherSigningCertificate. Returns null when absent.
		AttributeValue av = this.getAuthenticatedAttValue("1.2.840.113549.1.9.16.2.19");
		if (av!=null)
			return (OtherSigningCertificate)av.valor;
		return null;
	}

	public SignaturePolicyIdentifier getSignaturePolicyIdentifier()
	{
		// Looks up the attribute by this literal OID string and casts its first value to
		// SignaturePolicyIdentifier. Returns null when absent.
		AttributeValue av = this.getAuthenticatedAttValue("1.2.840.113549.1.9.16.2.15");
		if (av!=null)
			return (SignaturePolicyIdentifier)av.valor;
		return null;
	}

	/**
	 *  Devuelve el OID que existe en el atributo contentType. Si nunca fué firmado, deviene null.
	 */
	public String getContentTypeAtt()
	{
		// The contentType value object is expected to be the OID as a String.
		AttributeValue av = this.getAuthenticatedAttValue(PKCS7SignedData.pkcs_9_at_contentType);
		if (av!=null)
			return (String)av.valor;
		return null;
	}


	public AttributeValue getUnAuthenticatedAtt(String attOID)
	{
		// Returns the first value of the first unsigned attribute with an exactly equal type, or
		// null. When several attributes share a type, such as multiple time stamp tokens, only the
		// first is returned; getUnAuthenticatedAtts(String) returns them all.
		log.writeTrace(30, "attOID: "+attOID);
		Attribute att1;
		String objId;
		if (this.unAuthenticatedAtts!=null && this.unAuthenticatedAtts.size()>0)
		{
			log.writeTrace(30, "this.unAuthenticatedAtts: "+this.unAuthenticatedAtts);
			for (int i=0; i<this.unAuthenticatedAtts.size(); i++)
			{
				att1 = (Attribute)this.unAuthenticatedAtts.elementAt(i);
				objId = att1.getType();
				log.writeTrace(30, "att.getType(): "+att1.getType());
				if (objId.equals(attOID))
				{
					log.writeTrace(30, "Atributo encontrado.");
					return (AttributeValue)att1.getValues().elementAt(0);
				}

			}
		}
		return null;
	}

	public Attribute getUnAuthenticatedAttList(String attOID) {
		// Returns the whole first matching Attribute, with all its values, rather than only its
		// first value.
		log.writeTrace(30, "attOID: "+attOID);
		if (this.unAuthenticatedAtts!=null && this.unAuthenticatedAtts.size()>0) {
			log.writeTrace(30, "this.unAuthenticatedAtts: "+this.unAuthenticatedAtts);
			for (int i=0; i<this.unAuthenticatedAtts.size(); i++) {
				Attribute att1 = (Attribute)this.unAuthenticatedAtts.elementAt(i);
				String objId = att1.getType();
				log.writeTrace(30, "att.getType(): "+att1.getType());
				if (objId.equals(attOID))
				{
					log.writeTrace(30, "Atributo encontrado.");
					return att1;
				}

			}
		}
		return null;
	}

	/**
	 * Devuelve los valores de todos los atributos no autenticados con el OID dado,
	 * p. ej. cuando hay varios TimeStampToken.
	 */
	public ArrayList getUnAuthenticatedAtts(String attOID) {
		// Always returns a list, empty when nothing matches. It holds one entry per matching
		// attribute, taken from that attribute's first value, in vector order.
		ArrayList out = new ArrayList();
		if (this.unAuthenticatedAtts!=null && this.unAuthenticatedAtts.size()>0) {
			for (int i=0; i<this.unAuthenticatedAtts.size(); i++) {
				Attribute atributo = (Attribute)this.unAuthenticatedAtts.elementAt(i);
				String objId = atributo.getType();
				if (objId.equals(attOID)) {
					log.writeTrace(30, "Atributo["+i+"] con OID = "+attOID+" encontrado");
					out.add((AttributeValue)atributo.getValues().elementAt(0));
				}

			}
		}
		return out;
	}
	public Vector getUnAuthenticatedAtts() {
		// Returns the live vector, or null when there are none. Changes made through it change
		// this signer.
		return this.unAuthenticatedAtts;
	}

	public AttributeValue getAuthenticatedAtt(String attOID)
	{
		// Same lookup as getAuthenticatedAttValue, made public, with the null and empty checks
		// done first. Returns null when the attribute is missing.
		log.writeTrace(20, "Entrando en getAuthenticatedAtt con attOID: "+attOID);
		if (this.authenticatedAtts!=null && this.authenticatedAtts.size()>0)
		{
			AttributeValue av = null;
			if ((av = this.getAuthenticatedAttValue(attOID))!=null)
			{
				log.writeTrace(20, "Encontrado atributo. Saliendo de getAuthenticatedAtt");
				return av;
			}
			else
			{
				log.writeTrace(20, "No encontrado atributo. Saliendo de getAuthenticatedAtt");
				return null;
			}

		}
		else
		{
			log.writeTrace(20, "No encontrado atributo. Saliendo de getAuthenticatedAtt");
			return null;
		}
	}

	public Attribute getAuthenticatedAttList(String attOID) {
		// Returns the first whole Attribute of that type from the signed attributes, or null.
		log.writeTrace(20, "Entrando en getAuthenticatedAtt con attOID: "+attOID);
		if (this.authenticatedAtts!=null && this.authenticatedAtts.size()>0) {
			Attribute att = this.findAuthenticatedAtt(attOID);
			if (att!=null) {
					log.writeTrace(20, "Encontrado atributo. Saliendo de getAuthenticatedAtt");
					return att;
				}
				else {
					log.writeTrace(20, "No encontrado atributo. Saliendo de getAuthenticatedAtt");
					return null;
				}

		}
		else
		{
			log.writeTrace(20, "No encontrado atributo. Saliendo de getAuthenticatedAtt");
			return null;
		}
	}

	public Vector getAuthenticatedAtts()
	{
		// Returns the live signed-attribute vector. Editing it invalidates the signature until the
		// signer signs again.
		return this.authenticatedAtts;
	}

	public AlgorithmID getDigestAlgID()
	{
		return this.digestAlgID;
	}

	public AlgorithmID getEncryptAlgID()
	{
		return this.encryptAlgID;
	}

	public void setEncryptAlgID(AlgorithmID encryptAlgID)
	{
		this.encryptAlgID = encryptAlgID;
	}

	public
byte[] getSignature()
	{
		return this.signature;
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber()
	{
		return this.issuerAndSerialNumber;
	}

	public byte[] getKeyIdentifier()
	{
		return this.keyIdentifier;
	}

	public boolean equals(Object si)
	{
		// Two signers are equal when their IssuerAndSerialNumber objects are equal. Version,
		// algorithms, attributes and signature are not compared.
		if (this==si)
			return true;
		if (!(si instanceof SignerInfo))
			return false;
		SignerInfo i = (SignerInfo)si;
		return this.issuerAndSerialNumber.equals(i.getIssuerAndSerialNumber());
	}

	public byte [] getEncoded() throws IOException
	{
		// Encodes with no attribute exclusions.
		return getEncoded(null);
	}

	public byte [] getEncoded(ArrayList excludeTypeAttributes) throws IOException
	{
		// excludeTypeAttributes, when given, holds ObjectID entries. Any signed or unsigned
		// attribute whose type equals one of their IDs is left out entirely.
		BAOSInvertido o = new BAOSInvertido();
		encode(o, excludeTypeAttributes);
		return o.toByteArray();
	}

	public byte[] getEncodedExcludingSomeAttributes(ArrayList asignaturaEx) throws IOException
	{
		// Unlike getEncoded, the list here holds AttributesToExcludeInSignerInfoEncode entries,
		// which can drop only some attributes of a type; see encodeAttributes.
		BAOSInvertido baos = new BAOSInvertido();
		encodeExcludingSomeAttributes(baos, asignaturaEx);
		return baos.toByteArray();
	}


	public void encode (OutputStream baos) throws IOException
	{
		// The stream must be a BAOSInvertido, because encode casts it to read sizes for the length
		// fields.
		encode(baos, null);
	}

	public void encode (OutputStream baos, ArrayList excludeTypeAttributes) throws IOException
	{
		log.writeTrace(20, "Entrando en encode de SignerInfo");
		// Fields are written in reverse of the SignerInfo order (version, sid, digestAlgorithm,
		// signedAttrs, signatureAlgorithm, signature, unsignedAttrs), each value before its
		// header. longMetida marks the starting size so that the closing SEQUENCE covers only this
		// signer.
		int longMetida = ((BAOSInvertido)baos).size();

		// Atributos no autenticados (0..n)
		if (this.unAuthenticatedAtts!=null)
		{
			log.writeTrace(30, "Atributos no autenticados encontrados");
			int longMetida1 = ((BAOSInvertido)baos).size();
			log.writeTrace(30, "longitud de outputstream "+longMetida1);
			// Attributes are written from last to first, in step with the back-to-front writing.
			// Each one needs signedDataContainer for its FNMT flag.
			for (int i=this.unAuthenticatedAtts.size()-1; i>=0; i--)
			{
				boolean attToEncode=true;
				Attribute att = (Attribute)this.unAuthenticatedAtts.elementAt(i);
				if (excludeTypeAttributes!=null){
					String type = att.getType();
					for (int c=0; c<excludeTypeAttributes.size() && attToEncode; c++){
						if (((ObjectID) excludeTypeAttributes.get(c)).getID().equals(type)){
							attToEncode=false;
						}
					}
				}
				if (attToEncode){  // Revisamos si debe codificarse para FNMT
					att.setCompilacionParaFNMT(this.signedDataContainer.isCompilacionParaFNMT());
					att.encode(baos);
				}
			}
			// The [1] length counts whatever was written since longMetida1. An empty vector, or
			// one whose entries are all excluded, still produces an empty [1] element.
			DerCoder.longitud(((BAOSInvertido)baos).size()-longMetida1, baos);
			baos.write(0xa1); // IMPLICIT
		}

		// Firma
		baos.write(signature);
		// signature and encryptAlgID are both read unconditionally, so neither may be null here.
		DerCoder.encodeOCT(signature.length, baos);

		// Algoritmo de cifrado
		this.encryptAlgID.encode(baos);
		// Atributos autenticados (1..N)
		if (this.authenticatedAtts!=null)
		{
			log.writeTrace(30, "Atributos autenticados encontrados.");
			int longMetida2 = ((BAOSInvertido)baos).size();
			for (int i=this.authenticatedAtts.size()-1; i>=0; i--)
			{
				boolean attToEncode=true;
				Attribute att = (Attribute)this.authenticatedAtts.elementAt(i);
				if (excludeTypeAttributes!=null){
					String type = att.getType();
					for (int c=0; c<excludeTypeAttributes.size() && attToEncode; c++){
						if (((ObjectID) excludeTypeAttributes.get(c)).getID().equals(type)){
							attToEncode=false;
						}
					}
				}
				if (attToEncode) { // Revisamos si debe codificarse para FNMT
					att.setCompilacionParaFNMT(this.signedDataContainer.isCompilacionParaFNMT());
					att.encode(baos);
				}
			}
			// The [0] IMPLICIT tag takes the place of the SET tag that getRealDigestSigned uses
			// when the attributes are signed.
			DerCoder.longitud(((BAOSInvertido)baos).size()-longMetida2, baos);
			baos.write(0xa0); // IMPLICIT
		}

		// Algoritmo de digestado
		this.digestAlgID.encode(baos);
		// issuerAndSerialNumber takes precedence. The key identifier is written only when
		// issuerAndSerialNumber is null and the identifier is non-empty, as its raw bytes under a
		// primitive tag 0 with class value 128. With neither, no signer identifier is written.
		if (this.issuerAndSerialNumber!=null)
			this.issuerAndSerialNumber.encode(baos);
		else if (this.keyIdentifier!=null && this.keyIdentifier.length>0)
		{
			baos.write(keyIdentifier);
			DerCoder.longitud(keyIdentifier.length, baos);
			DerCoder.etiqueta(0, 128, false, baos);
		}
		// Versión
		DerCoder.encodeInt(this.version, baos);
		// The outer SEQUENCE length is everything written since longMetida, so content already in
		// the stream before this call is not counted.
		DerCoder.encodeSEQ(((BAOSInvertido)baos).size()-longMetida, baos);
		log.writeTrace(20, "Saliendo de encode de SignerInfo");

	}

	private void encodeExcludingSomeAttributes (OutputStream baos, ArrayList exAtts) throws IOException
	{
		// Same field order and stream precondition as encode, with both attribute sets written
		// through encodeAttributes so that excluded types can be trimmed.
		log.writeTrace(20, "Entrando en encodeExcludingSomeAttributes de SignerInfo");
		int longMetida = ((BAOSInvertido)baos).size();

		encodeAttributes(this.unAuthenticatedAtts, baos, exAtts, true);

		// Firma
		baos.write(signature);
		DerCoder.encodeOCT(signature.length, baos);

		// Algoritmo de cifrado
		this.encryptAlgID.encode(baos);

		encodeAttributes(this.authenticatedAtts, baos, exAtts, false);

		// Algoritmo de digestado
		this.digestAlgID.encode(baos);
		if (this.issuerAndSerialNumber!=null)
			this.issuerAndSerialNumber.encode(baos);
		else if (this.keyIdentifier!=null && this.keyIdentifier.length>0)
		{
			baos.write(keyIdentifier);
			DerCoder.longitud(keyIdentifier.length, baos);
			DerCoder.etiqueta(0, 128, false, baos);
		}
		// Versión
		DerCoder.encodeInt(this.version, baos);
		DerCoder.encodeSEQ(((BAOSInvertido)baos).size()-longMetida, baos);
		log.writeTrace(20, "Saliendo de encodeExcludingSomeAttributes de SignerInfo");
	}

	private void encodeAttributes(Vector atts, OutputStream baos, ArrayList exAtts, boolean unAuthenticated) throws IOException
	{
		// Without exclusions, each attribute is encoded from last to first. With exclusions, a
		// first pass groups attributes by type into lists. A second pass encodes types not on the
		// exclusion list directly; at the first occurrence of each listed type, it encodes that
		// type's whole group minus the requested number of elements.
		if (atts!=null)
		{
			log.writeTrace(30, "Se han encontrado " + atts.size() + " atributos " + (unAuthenticated?"no autenticados":"autenticados"));

			boolean existenAttributosExcluir=true;
			if (exAtts==null || exAtts.size()==0)
				existenAttributosExcluir=false;
			int longMetida2 = ((BAOSInvertido)baos).size();
			HashMap attributes = null;
			if (existenAttributosExcluir)
				attributes = new HashMap();
			// Sin atributos a excluir se codifican directamente;
			// si no, se agrupan por tipo en el hash map
			for (int i=atts.size()-1; i>=0; i--) {
				Attribute att = (Attribute)atts.elementAt(i);
				String type = att.getType();
				if (!existenAttributosExcluir)
				{
					att.setCompilacionParaFNMT(this.signedDataContainer.isCompilacionParaFNMT());
					att.encode(baos);
				}
				else
				{
					// Groups fill in reverse vector order, because this pass runs backwards.
					if (attributes.containsKey(type))
					{
						//se añaden los elementos del obj Attribute a los ya existentes
						((ArrayList)attributes.get(type)).add(att);
					}
					else
					{
						// Se crea un ArrayList y se añade el objeto Attribute
						ArrayList valuesAtt = new ArrayList();
						valuesAtt.add(att);
						attributes.put(type,valuesAtt);
					}
				}
			}
			//Se codifican todos los atributos
			// excepto los que haya que ignorar
			if (existenAttributosExcluir)
			{
				HashMap attributesEncoded = new HashMap();
				for (int i=atts.size()-1; i>=0; i--) {
					Attribute att = (Attribute)atts.elementAt(i);
					AttributesToExcludeInSignerInfoEncode attToExclude;
					//Si el atributo no se debe exluir se codifica
					if ((attToExclude=findExcludedAttribute(exAtts, att.getType()))==null)
					{
						//Se codifica
						att.setCompilacionParaFNMT(this.signedDataContainer.isCompilacionParaFNMT());
						att.encode(baos);
					}
					else
					{
						//Se agrupan o se decide si excluir o no
						if (! attributesEncoded.containsKey(att.getType()))
						{
							ArrayList theSameValuesInAtt = (ArrayList) attributes.get(att.getType());
							//Si es necesario recortar la lista
							int cantidadAEliminar=0;
							// When a removal count is set, the group is sorted with the entry's
							// comparator. The loop below runs from the end of the list and skips
							// the first cantidadAEliminar elements it meets, which are the last
							// ones in sorted order. Example: three time stamp attributes with a
							// count of 1 are sorted, the last is dropped and two are encoded. A
							// count of 0 encodes the whole group unsorted.
							if (attToExclude.getNumberOfElementsToRemoveInAttribute() > 0)
							{
								//Se ordena y se quitan los n últimos elementos
								Collections.sort(theSameValuesInAtt, attToExclude.getObjComparator());
								cantidadAEliminar=attToExclude.getNumberOfElementsToRemoveInAttribute();
							}
							//Codifico si se puede hacer o quito los elementos que sobran
							for (int listCont=theSameValuesInAtt.size()-1; listCont>=0; listCont--)
							{
								Attribute attTmp = (Attribute) theSameValuesInAtt.get(listCont);
								if (cantidadAEliminar > 0)
									cantidadAEliminar--;
								else
								{
									//Se codifica
									attTmp.setCompilacionParaFNMT(this.signedDataContainer.isCompilacionParaFNMT());
									attTmp.encode(baos);
								}
							}
							// Marks the type as done so that its later occurrences in the vector
							// are not written again. Only the key is ever checked; the Boolean
							// value is never read.
							attributesEncoded.put(att.getType(), new Boolean(true));
						}
					}
				}
			}
			// Closes with [1] for unsigned and [0] for signed attributes. Nothing at all is
			// written when atts is null.
			DerCoder.longitud(((BAOSInvertido)baos).size()-longMetida2, baos);
			if (unAuthenticated)
				baos.write(0xa1); // IMPLICIT
			else
				baos.write(0xa0); // IMPLICIT
		}
	}

	private static AttributesToExcludeInSignerInfoEncode
			  findExcludedAttribute(ArrayList lista, String attTypeOID)
	{
		// Returns the first exclusion entry whose OID matches ignoring case, or null. The match
		// decides whether encodeAttributes groups and trims that type.
		AttributesToExcludeInSignerInfoEncode out = null;
		if (lista!=null)
		{
			int i = 0;
			while (i<lista.size() && out==null)
			{
				AttributesToExcludeInSignerInfoEncode att = (AttributesToExcludeInSignerInfoEncode)lista.get(i);
				if (att.getOid().equalsIgnoreCase(attTypeOID))
					out = att;
				i++;
			}
		}
		return out;
	}

	private void initWithKeyIdentifier(PKCS7SignedData container, PrivateKey key,
									   byte[] subjectPublicKeyIdentifier,
									   String digestAlgorithm, ProviderInfoSet providers) throws Exception
	{
		// A null container is logged and then rejected, together with a null or empty identifier,
		// by the exception below.
		if (container==null)
			log.writeTrace(30,"Parámetro incorrecto, container reference no debe ser nulo");
		if ( (subjectPublicKeyIdentifier==null || subjectPublicKeyIdentifier.length<=0) ||
				 container==null            )
		{
			throw new Exception("Incorrect parameters, requiered fields not found.");
		}

		log.writeTrace(30,"Versión debe ser, al menos 3, con Subject Public Key Identifier.");
		// Version becomes 3 and the hash name defaults to SHA1. With a key, the Signature
		// algorithm is looked up as hash plus "With" plus the key algorithm, while encryptAlgID
		// stores the key algorithm alone.
		this.version = new BigInteger("3");

		this.signedDataContainer = container;
		if (digestAlgorithm==null || digestAlgorithm.equals(""))
		{
			log.writeTrace(30,"Algoritmo de hash no proporcionado. Por defecto SHA1");
			digestAlgorithm = "SHA1";
		}

		this.keyIdentifier = subjectPublicKeyIdentifier;
		this.digestAlgID = AlgorithmID.getAlgOIDByName(digestAlgorithm);

		if (key!=null)
		{
			log.writeTrace(30, "Proporcionada clave privada.");
			AlgorithmID algID = AlgorithmID.
				getAlgOIDByName(digestAlgorithm + "With" + key.getAlgorithm());
			this.encryptAlgID = AlgorithmID.getAlgOIDByName(key.getAlgorithm());
			// generateSignature reads this.digestAlgID on its detached path, so digestAlgID must
			// be assigned before this call, as it is above. A null result from generateSignature
			// leaves the signature null.
			this.signature = generateSignature(container, key, algID, providers);
		}
		else
			log.writeTrace(10,"Clave privada no proporcionada. Algoritmo de cifrado y firma no definido.");

	}

	private void initWithIssuerAndSerial(PKCS7SignedData container, PrivateKey key,
									   IssuerAndSerialNumber isn,
									   String digestAlgorithm, ProviderInfoSet providers) throws Exception
	{
		// Issuer-and-serial counterpart: it rejects a null identifier or container, sets version 1
		// and calls setExplicit(true), then signs exactly as initWithKeyIdentifier does.
		if (container==null)
			log.writeTrace(30,"Incorrect parameter, container reference must not be null");
		if (isn==null             ||
				container==null             )
		{
			throw new Exception("Incorrect parameters, requiered fields not found.");
		}

		log.writeTrace(30,"Version shall be 1 with IssuerAndSerialNumber.");
		this.version = new BigInteger("1");

		this.signedDataContainer = container;
		if (digestAlgorithm==null || digestAlgorithm.equals(""))
		{
			log.writeTrace(30,"Hash Algotithm not provided. By default SHA1");
			digestAlgorithm = "SHA1";
		}

		this.issuerAndSerialNumber = isn;
		this.issuerAndSerialNumber.setExplicit(true);
		this.digestAlgID = AlgorithmID.getAlgOIDByName(digestAlgorithm);

		if (key!=null)
		{
			log.writeTrace(30, "Private key provided.");
			AlgorithmID algID = AlgorithmID.
				getAlgOIDByName(digestAlgorithm + "With" + key.getAlgorithm());
			this.encryptAlgID = AlgorithmID.getAlgOIDByName(key.getAlgorithm());
			this.signature = generateSignature(container, key, algID, providers);
		}
		else
			log.writeTrace(30,"Private key was not provided. Encryption " +
				"algorithm and signature not defined.");

		log.writeTrace(30,"Leaving constructor.");

	}


	private void initFromParams(ParamsSignerInfo params) throws Exception
	{
		// Same steps as the ParamsSignerInfo constructor, including writing the SHA1 default back
		// into params and setting version 1 on both identifier branches.
		if (params.getContainerRef()==null)
		{
			log.writeTrace(30,"Incorrect parameter, container reference must not be null");
			throw new Exception("Incorrect parameter, container reference must not be null");
		}
		if ( ((params.getKeyIdentifier()==null || params.getKeyIdentifier().length<=0) && params.getISNCert()==null)
			 ||
				 params.getContainerRef()==null )
		{
			throw new Exception("Incorrect parameters, requiered fields not found.");
		}

		log.writeTrace(30,"Version shall be 1 with IssuerAndSerialNumber.");
		this.version = new BigInteger("1");

		this.signedDataContainer = params.getContainerRef();
		if (params.getHashAlg()==null || params.getHashAlg().equals(""))
		{
			log.writeTrace(30,"Hash Algotithm not provided. By default SHA1");
			params.setHashAlg("SHA1");
		}

		if (params.getISNCert()!=null)
		{
			this.issuerAndSerialNumber = params.getISNCert();
			this.issuerAndSerialNumber.setExplicit(true);
		}
		else
			this.keyIdentifier = params.getKeyIdentifier();

		this.digestAlgID = AlgorithmID.getAlgOIDByName(params.getHashAlg());

		if (params.getPrivateKey()!=null)
		{
			log.writeTrace(30, "Private key provided.");
			this.encryptAlgID = AlgorithmID.getAlgOIDByName(params.getPrivateKey().getAlgorithm());
			this.signature = generateSignatureFromParams( params);
		}
		else
			log.writeTrace(30,"Private key was not provided. Encryption " +
				"algorithm and signature not defined.");

		log.writeTrace(30,"Leaving constructor.");

	}

	public void addUnAuthenticatedAtts (byte[] tst)
	{
		// Adds a time stamp token under the timeStampToken attribute type.
		addUnAuthenticatedAtts(tst, ObjectID.id_aa_timeStampToken);
	}

	public void addUnAuthenticatedAtts (byte[] output, ObjectID id_aa)
	{
		// Parses output as a TimeStampResp and stores its token as an unsigned attribute of type
		// id_aa. The first attempt parses normally. After any Throwable, it parses again on a
		// fresh stream, because the first one has been consumed, with FNMT compilation switched
		// on.
		TimeStampResp tsr;
		Attribute tsa;

		try
		{
			log.writeTrace(30,"Se va a insertar un Time Stamp attribute.");
			if (this.unAuthenticatedAtts==null)
				this.unAuthenticatedAtts = new Vector(1);
			tsa = new Attribute(id_aa.getID());
			// dentro del byte[] lo que contiene es TimeStampResp
			ByteArrayInputStream bais = new ByteArrayInputStream(output);
			
			// Si falla, se reintenta como respuesta de la FNMT
			Compiler c = new Compiler(bais);
			try
			{
				tsr = c.TimeStampResp();
			}
			catch (Throwable th)
			{
				log.writeTrace(30,"Se ha producido un error al añadir un UnAuthenticatedAtt"+th.getMessage()+"\nProbamos si era de la FNMT");
				bais = new ByteArrayInputStream(output);
				c = new Compiler(bais);
				c.setCompilacionParaFNMT(true); // Seteo compilacion para FNMT
				tsr = c.TimeStampResp();
			}
			
			// con la cabecera de PKCS7SignedData
			tsa.addValue(new AttributeValue(tsr.getTimeStampToken(), "PKCS7SignedData"));
			this.unAuthenticatedAtts.addElement(tsa);
		}
		catch (Exception e)
		{
			log.writeTrace(30,"Se ha producido un error al añadir un UnAuthenticatedAtt" +
					TBSException.getStackTrace(e));
			// If the retry also fails, an empty vector (possibly created by this call) is reset to
			// null, so that hastUnAuthenticatedAtt stays false and encode writes no empty [1]
			// element.
			if (this.unAuthenticatedAtts!=null && this.unAuthenticatedAtts.size()==0)
				this.unAuthenticatedAtts = null;
		}
	}

	public PKCS7SignedData getTimeStampTokenAttribute() {
		// Returns only the first time stamp token's value, cast to PKCS7SignedData.
		// getUnAuthenticatedAtts returns every token.
		AttributeValue av = getUnAuthenticatedAtt(ObjectID.id_aa_timeStampToken.getID());
		if (av!=null)
			return (PKCS7SignedData)av.valor;
		return null;
	}

	public boolean isValidCounterSignature()
	{
		// True only when there is no contentType attribute and there is a messageDigest attribute,
		// matching the counter-signature rule that its signed attributes carry no content type.
		AttributeValue av = this.getAuthenticatedAttValue(ObjectID.contentType.getID());
		if (av==null)
		{
			av = this.getAuthenticatedAttValue(ObjectID.messageDigest.getID());
			if (av!=null)
				return true;
		}

		return false;
	}

	/**
	 * Metodo para medir el tiempo de firmado.
	 */
	private static byte[] signAndMeasure(final Signature sig) throws SignatureException{
		// Times sign() with the wall clock for the trace log. The result, and any
		// SignatureException, pass through unchanged.
		long startTime = System.currentTimeMillis();
		byte[] finalResult = sig.sign();
		long endTime = System.currentTimeMillis();
		log.writeTrace(30, "Tiempo empleado en la ejecucion de la operacion atomica " +
					"de firma a bajo nivel (hash + cifrado asimetrico con clave privada " +
					"del hash): "+(endTime-startTime)+" milisegundos.");

		return finalResult;
	}

	public int getCADESType (){
		// Codigos: 1 BES, 2 EPES, 3 T, 4 C, 5 LONG, 6 X-TYPE1, 7 X-TYPE2,
		// 8 X-LONG-TYPE1, 9 X-LONG-TYPE2, 10 A, 21 forma CAdES desconocida
		int out = 21;

		// Comprobación de OtherSigningCertificate y SigningCertificate
		if ( (this.getAuthenticatedAtt(ObjectID.id_aa_ets_otherSigCert.getID()) != null) &&
				 (this.getAuthenticatedAtt(ObjectID.signingCertificate.getID()) != null) )
		{
			out = 21;
			log.writeTrace(10,"El firmante no es un CAdES correcto: los atributos " +
					"OtherSigningCertificate y SigningCertificate no pueden convivir");
		}
		// Comprobación de CertificateRefs y RevocationRefs
		else if ((this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certificateRefs.getID()) != null &&
						  this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_revocationRefs.getID()) == null) ||
					 (this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certificateRefs.getID()) == null &&
					  this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_revocationRefs.getID()) != null) )
		{
			out = 21;
			log.writeTrace(10,"El firmante no es un CAdES correcto: en el subtipo CAdES-C son necesarias " +
				"las referencias a la cadena de certificados y a las CRLs y/o OCSPResponses, no puede haber " +
				"unas si y otras no");
		}
		// Comprobación de CertValues y RevocationValues
		else if ((this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certValues.getID()) != null &&
						  this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_revocationValues.getID()) == null) ||
					 (this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certValues.getID()) == null &&
					  this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_revocationValues.getID()) != null) )
		{
			out = 21;
			log.writeTrace(10,"El firmante no es un CAdES correcto: en el subtipo CAdES-LONG son necesarios " +
					"los valores de la cadena de certificados y de los CRLs y/o OCSPResponses, no puede haber " +
					"unos si y otros no");
		}
		else if (this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_escTimeStamp.getID()) != null &&
				 this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certCRLTimestamp.getID()) != null)

		{
			out = 21;
			log.writeTrace(10,"El firmante no es un CAdES correcto: los atributos EscTimeStamp y CertCRLTimestamp " +
					"no pueden convivir");
		}
		else // Si ha pasado a comprobaciones anteriores con exito
		{
			// Comprobación de que es CAdES-BES (incluido en CAdES-EPES)
			if (this.getAuthenticatedAtt(ObjectID.id_aa_ets_otherSigCert.getID()) != null ||
				this.getAuthenticatedAtt(ObjectID.signingCertificate.getID()) != null)
			{
				out = 1;
				log.writeTrace(30,"El firmante es hasta ahora un CAdES-BES bien formado");
			}

			// Comprobación de que es CAdES-EPES (incluido en CAdES-T y superiores)
			if (this.getAuthenticatedAtt(ObjectID.id_aa_ets_sigPolicyId.getID()) != null)
			{
				// A policy attribute yields 2 even when no signing-certificate attribute is
				// present.
				out = 2;
				log.writeTrace(30,"El firmante es hasta ahora un CAdES-EPES bien formado");
				((SignaturePolicyIdentifier)this.getAuthenticatedAtt
					(ObjectID.id_aa_ets_sigPolicyId.getID()).valor).getSignaturePolicyId().getOIDSigPolicyId();
			}

			// Comprobación de que es CAdES-BES o CAdES-EPES
			if (out != 1 && out != 2)
			{
				// Neither the BES nor the EPES condition held, so out is still 21.
				log.writeTrace(10,"El firmante no es un CAdES correcto: no tiene los atributos " +
						"ni de CAdES-BES ni de CAdES-EPES");
			}
			else
			{
				// Comprobación de que si no tiene TimeStampToken no tiene los correspondientes atributos
				// superiores
				if (this.getUnAuthenticatedAtt(ObjectID.id_aa_timeStampToken.getID()) == null &&
					(this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certificateRefs.getID()) != null ||
					 this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_revocationRefs.getID()) != null ||
					 this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certValues.getID()) != null ||
					 this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_revocationValues.getID()) != null ||
					 this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_escTimeStamp.getID()) != null ||
					 this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certCRLTimestamp.getID()) != null ||
					 this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_archiveTimestamp.getID()) != null) )
				{
					// A time stamp token is required for every higher level. Any reference, value
					// or later timestamp attribute without it gives 21.
					out = 21;
					log.writeTrace(10,"El firmante no es un CAdES correcto: carece de atributo " +
							"TimeStampToken y sin embargo tiene algun atributo superior");
				}
				// Comprobación de que es CAdES-T
				else if (this.getUnAuthenticatedAtt(ObjectID.id_aa_timeStampToken.getID()) != null)
				{
					// The earlier checks guarantee both-or-neither for the reference pair, so from
					// here the signer ends as T, as C or higher, or as a rejected mix.
					out = 3;
					log.writeTrace(30,"El firmante es hasta ahora un CAdES-T bien formado");

					// Sin CertificateRefs ni RevocationRefs no puede haber atributos superiores
					if (this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certificateRefs.getID()) == null &&
						this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_revocationRefs.getID()) == null &&
						(this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certValues.getID()) != null ||
						 this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_revocationValues.getID()) != null ||
						 this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_escTimeStamp.getID()) != null ||
						 this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certCRLTimestamp.getID()) != null ||
						 this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_archiveTimestamp.getID()) != null) )
					{
						out = 21;
						log.writeTrace(10,"El firmante no es un CAdES correcto: carece de los atributos " +
							"CertificateRefs y RevocationRefs y sin embargo tiene algun atributo superior");
					}
					else if (this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certificateRefs.getID()) != null &&
							 this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_revocationRefs.getID()) != null)
					{
						// Both references present gives C. Value attributes, already checked to be
						// both-or-neither, lift it to LONG, unless an archive timestamp appears
						// without them.
						out = 4;
						log.writeTrace(30,"El firmante es hasta ahora un CAdES-C bien formado");

						// Sin CertValues ni RevocationValues no puede haber ArchiveTimeStamp
						if (this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certValues.getID()) == null &&
							this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_revocationValues.getID()) == null &&
							this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_archiveTimestamp.getID()) != null)
						{
							out = 21;
							log.writeTrace(10,"El firmante no es un CAdES correcto: carece de los atributos " +
								"CertValues y RevocationValues y sin embargo tiene algun atributo superior");
						}
						// Comprobación de que es CAdES-LONG
						else if (this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certValues.getID()) != null &&
								 this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_revocationValues.getID()) != null)
						{
							out = 5;
							log.writeTrace(30,"El firmante es hasta ahora un CAdES-LONG bien formado");
						}

						// Comprobación de que puede ser CAdES-X-TYPE1, CAdES-X-TYPE2 o CAdES-LONG-X-TYPE1
						if (out == 4 || out == 5)
						{
							// Comprobación de que si es CAdES-C es un CAdES-X-TYPE1 o CAdES-X-TYPE2
							if (out == 4)
							{
								// From C, the ESC timestamp gives X-TYPE1 and the CertCRL
								// timestamp gives X-TYPE2; an archive timestamp on plain C is
								// rejected. The earlier check ensures at most one of the two
								// timestamps is present.
								if (this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_escTimeStamp.getID()) != null)
								{
									out = 6;
									log.writeTrace(30,"El firmante es hasta ahora un CAdES-X-TYPE1 bien formado");
								}
								else if (this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certCRLTimestamp.getID()) != null)
								{
									out = 7;
									log.writeTrace(30,"El firmante es hasta ahora un CAdES-X-TYPE2 bien formado");
								}
								else if (this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_archiveTimestamp.getID()) != null)
								{
									out = 21;
									log.writeTrace(10,"El firmante no es un CAdES correcto: es hasta ahora CADES C " +
										"y tiene attributos de CADES A");
								}
							}
							// Comprobación de que, si es CAdES-LONG es un CAdES-LONG-X-TYPE1 o un
							// CAdES-LONG-X-TYPE2
							else if (out == 5)
							{
								if (this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_escTimeStamp.getID()) != null)
								{
									out = 8;
									log.writeTrace(30,"El firmante es hasta ahora un CAdES-X-LONG-TYPE1 bien formado");
								}
								else if (this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_certCRLTimestamp.getID()) != null)
								{
									out = 9;
									log.writeTrace(30,"El firmante es hasta ahora un CAdES-X-LONG-TYPE2 bien formado");
								}
							}

							// Comprobación de que, si es CAdES-LONG-X-TYPE1, CAdES-LONG-X-TYPE2 o CAdES-LONG tenga
							// el attributo ArchiveTimeStamp
							if ( (out == 8
									  || out == 9
									  || out == 5 )
								&& this.getUnAuthenticatedAtt(ObjectID.id_aa_ets_archiveTimestamp.getID()) != null)
							{
								// Only LONG and its two X-LONG forms become A. An archive
								// timestamp on X-TYPE1 or X-TYPE2 leaves out at 6 or 7.
								out = 10;
								log.writeTrace(30,"El firmante es un CAdES-A bien formado");
							}
						}
					}
				}
			}

		}

		return out;
	}

	public String getPolicyOID(){
		// Returns an empty string rather than null when there is no policy attribute.
		String out = "";
		if (this.getAuthenticatedAtt(ObjectID.id_aa_ets_sigPolicyId.getID()) != null)
		{
			out = ((SignaturePolicyIdentifier)this.getAuthenticatedAtt
				(ObjectID.id_aa_ets_sigPolicyId.getID()).valor).getSignaturePolicyId().getOIDSigPolicyId();
		}
		return out;
	}

	public BigInteger getVersion() {
		// Recomputes the version on every call from keyIdentifier and overwrites the field, so the
		// value that encode writes afterwards changes too.
		if(this.keyIdentifier!=null && this.keyIdentifier.length>0) {
			version = new BigInteger("3");
			log.writeTrace(30, "Versión igual a 3");
		}else {
			version = new BigInteger("1");
			log.writeTrace(30, "Versión igual 1");
		}
		return this.version;
	}
}

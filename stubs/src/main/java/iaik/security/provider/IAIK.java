/*
 * Stand-in for the provider iaik.security.provider.IAIK of IAIK-JCE, which no registry serves.
 * It offers only what the CMS recipients ask a provider for: "ESDH" (Ephemeral-Static
 * Diffie-Hellman, RFC 2631) KeyPairGenerator, KeyFactory and KeyAgreement, with X9.42 keys
 * (dhpublicnumber, domain parameters p, g, q), and "3DES" AlgorithmParameters. Key generation,
 * the agreement and the X9.42 key encryption key derivation are BouncyCastle's. Install it like
 * any provider, e.g. Util.addProvider("IAIK", "iaik.security.provider.IAIK", pos).
 */
package iaik.security.provider;

import iaik.security.dh.ESDHKEKParameterSpec;
import iaik.security.dh.ESDHPublicKeySpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.org.bouncycastle.asn1.ASN1EncodableVector;
import rallelio.libs.org.bouncycastle.asn1.ASN1InputStream;
import rallelio.libs.org.bouncycastle.asn1.ASN1Sequence;
import rallelio.libs.org.bouncycastle.asn1.DERInteger;
import rallelio.libs.org.bouncycastle.asn1.DERObjectIdentifier;
import rallelio.libs.org.bouncycastle.asn1.DERSequence;
import rallelio.libs.org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import rallelio.libs.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import rallelio.libs.org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import rallelio.libs.org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import rallelio.libs.org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import rallelio.libs.org.bouncycastle.crypto.agreement.DHBasicAgreement;
import rallelio.libs.org.bouncycastle.crypto.agreement.kdf.DHKDFParameters;
import rallelio.libs.org.bouncycastle.crypto.agreement.kdf.DHKEKGenerator;
import rallelio.libs.org.bouncycastle.crypto.digests.SHA1Digest;
import rallelio.libs.org.bouncycastle.crypto.generators.DHBasicKeyPairGenerator;
import rallelio.libs.org.bouncycastle.crypto.params.DHKeyGenerationParameters;
import rallelio.libs.org.bouncycastle.crypto.params.DHParameters;
import rallelio.libs.org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import rallelio.libs.org.bouncycastle.crypto.params.DHPublicKeyParameters;

public final class IAIK extends Provider {

	public IAIK() {
		super("IAIK", "1.0", "Stand-in for IAIK: ESDH key agreement");
		put("KeyPairGenerator.ESDH", ESDHKeyPairGenerator.class.getName());
		put("KeyFactory.ESDH", ESDHKeyFactory.class.getName());
		put("KeyAgreement.ESDH", ESDHKeyAgreement.class.getName());
		// The recipients ask for the parameters of the CMS 3DES key wrap ("3DESWrap3DES") as "3DES"
		put("AlgorithmParameters.3DES",
				"rallelio.libs.org.bouncycastle.jce.provider.JDKAlgorithmParameters$IVAlgorithmParameters");
	}

	/** X9.42 Diffie-Hellman key: the value (y or x) and its group. */
	abstract static class ESDHKey implements Key {
		final BigInteger value;
		final DHParameters params;

		ESDHKey(BigInteger value, DHParameters params) {
			this.value = value;
			this.params = params;
		}

		public String getAlgorithm() {
			return "ESDH";
		}

		AlgorithmIdentifier algorithmId() {
			ASN1EncodableVector domain = new ASN1EncodableVector();
			domain.add(new DERInteger(params.getP()));
			domain.add(new DERInteger(params.getG()));
			domain.add(new DERInteger(params.getQ()));
			return new AlgorithmIdentifier(X9ObjectIdentifiers.dhpublicnumber, new DERSequence(domain));
		}
	}

	static final class ESDHPublicKey extends ESDHKey implements PublicKey {
		ESDHPublicKey(BigInteger y, DHParameters params) {
			super(y, params);
		}

		public String getFormat() {
			return "X.509";
		}

		public byte[] getEncoded() {
			return new SubjectPublicKeyInfo(algorithmId(), new DERInteger(value)).getDEREncoded();
		}
	}

	static final class ESDHPrivateKey extends ESDHKey implements PrivateKey {
		ESDHPrivateKey(BigInteger x, DHParameters params) {
			super(x, params);
		}

		public String getFormat() {
			return "PKCS#8";
		}

		public byte[] getEncoded() {
			return new PrivateKeyInfo(algorithmId(), new DERInteger(value)).getDEREncoded();
		}
	}

	public static final class ESDHKeyPairGenerator extends KeyPairGeneratorSpi {
		private DHParameters params;
		private SecureRandom random;

		/**
		 * The group of a size is the JDK's DSA group of that size (precomputed for the usual
		 * sizes); its p, q, g are an X9.42 group, so keys made for the same size can agree.
		 */
		public void initialize(int keysize, SecureRandom random) {
			try {
				KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA");
				dsa.initialize(keysize);
				DSAParams group = ((DSAPublicKey) dsa.generateKeyPair().getPublic()).getParams();
				params = new DHParameters(group.getP(), group.getG(), group.getQ());
				this.random = random;
			} catch (GeneralSecurityException e) {
				throw new IllegalArgumentException("No DSA group of " + keysize + " bits", e);
			}
		}

		public KeyPair generateKeyPair() {
			DHBasicKeyPairGenerator gen = new DHBasicKeyPairGenerator();
			gen.init(new DHKeyGenerationParameters(random, params));
			AsymmetricCipherKeyPair pair = gen.generateKeyPair();
			return new KeyPair(new ESDHPublicKey(((DHPublicKeyParameters) pair.getPublic()).getY(), params),
					new ESDHPrivateKey(((DHPrivateKeyParameters) pair.getPrivate()).getX(), params));
		}
	}

	/**
	 * Public keys from an ESDHPublicKeySpec or an X.509 SubjectPublicKeyInfo (the project's
	 * X509Certificate builds the key of a dhpublicnumber certificate through "ESDH").
	 */
	public static final class ESDHKeyFactory extends KeyFactorySpi {

		protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
			if (spec instanceof ESDHPublicKeySpec) {
				ESDHPublicKeySpec s = (ESDHPublicKeySpec) spec;
				return new ESDHPublicKey(s.getY(), new DHParameters(s.getP(), s.getG(), s.getQ()));
			}
			if (spec instanceof X509EncodedKeySpec) {
				try {
					SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo((ASN1Sequence) new ASN1InputStream(
							((X509EncodedKeySpec) spec).getEncoded()).readObject());
					ASN1Sequence domain = (ASN1Sequence) spki.getAlgorithmId().getParameters();
					return new ESDHPublicKey(((DERInteger) spki.getPublicKey()).getValue(), new DHParameters(
							((DERInteger) domain.getObjectAt(0)).getValue(), ((DERInteger) domain.getObjectAt(1)).getValue(),
							((DERInteger) domain.getObjectAt(2)).getValue()));
				} catch (IOException e) {
					throw new InvalidKeySpecException(e);
				}
			}
			throw new InvalidKeySpecException("Unsupported key spec: " + spec);
		}

		protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
			throw new InvalidKeySpecException("Only public ESDH keys are built here");
		}

		protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
			throw new InvalidKeySpecException("Not supported");
		}

		protected Key engineTranslateKey(Key key) throws InvalidKeyException {
			throw new InvalidKeyException("Not supported");
		}
	}

	/**
	 * init with the own private key and an ESDHKEKParameterSpec, doPhase with the other party's
	 * public key; generateSecret(alg) gives the key encryption key derived from ZZ as RFC 2631
	 * says (SHA-1 over ZZ and OtherInfo with the wrap algorithm, partyAInfo if set and key length).
	 */
	public static final class ESDHKeyAgreement extends KeyAgreementSpi {
		private ESDHPrivateKey privateKey;
		private ESDHKEKParameterSpec kekSpec;
		private byte[] zz;

		protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
			try {
				engineInit(key, null, random);
			} catch (InvalidAlgorithmParameterException e) {
				throw new InvalidKeyException(e);
			}
		}

		protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
				throws InvalidKeyException, InvalidAlgorithmParameterException {
			if (!(key instanceof ESDHPrivateKey)) {
				throw new InvalidKeyException("ESDH private key expected");
			}
			if (params != null && !(params instanceof ESDHKEKParameterSpec)) {
				throw new InvalidAlgorithmParameterException("ESDHKEKParameterSpec expected");
			}
			privateKey = (ESDHPrivateKey) key;
			kekSpec = (ESDHKEKParameterSpec) params;
			zz = null;
		}

		/**
		 * doPhase before init fails here with a NullPointerException, where the JCE contract
		 * throws IllegalStateException.
		 */
		protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException {
			if (!(key instanceof ESDHPublicKey)) {
				throw new InvalidKeyException("ESDH public key expected");
			}
			ESDHPublicKey other = (ESDHPublicKey) key;
			DHBasicAgreement agreement = new DHBasicAgreement();
			agreement.init(new DHPrivateKeyParameters(privateKey.value, privateKey.params));
			byte[] z = agreement.calculateAgreement(new DHPublicKeyParameters(other.value, other.params)).toByteArray();
			// ZZ is the shared value as an octet string as long as p
			zz = new byte[(privateKey.params.getP().bitLength() + 7) / 8];
			int n = Math.min(z.length, zz.length);
			System.arraycopy(z, z.length - n, zz, zz.length - n, n);
			return null;
		}

		/**
		 * Before doPhase zz is null, so this throws NullPointerException, not the
		 * IllegalStateException of the JCE contract; nor is anything reset, so every call returns
		 * the same secret.
		 */
		protected byte[] engineGenerateSecret() {
			return zz.clone();
		}

		/**
		 * A buffer that is too short gives ArrayIndexOutOfBoundsException, not the
		 * ShortBufferException the JCE contract names.
		 */
		protected int engineGenerateSecret(byte[] sharedSecret, int offset) {
			System.arraycopy(zz, 0, sharedSecret, offset, zz.length);
			return zz.length;
		}

		protected SecretKey engineGenerateSecret(String algorithm) throws InvalidKeyException {
			if (kekSpec == null) {
				throw new InvalidKeyException("init with an ESDHKEKParameterSpec first");
			}
			DHKEKGenerator kdf = new DHKEKGenerator(new SHA1Digest());
			kdf.init(new DHKDFParameters(new DERObjectIdentifier(kekSpec.getKeyWrapAlgorithm().getID()),
					kekSpec.getKeyLength(), zz, kekSpec.getPartyAInfo()));
			byte[] kek = new byte[kekSpec.getKeyLength() / 8];
			kdf.generateBytes(kek, 0, kek.length);
			return new SecretKeySpec(kek, algorithm);
		}
	}
}

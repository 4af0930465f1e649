/*
 * Round-trips data through EncryptDecryptUtility: first 3DES, then the default symmetric
 * algorithm, and last RSA with a self-signed certificate's key. Each round must return the
 * original bytes.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import static org.junit.Assert.assertArrayEquals;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPTest;

/**
 * Cifrado simétrico y asimétrico de EncryptDecryptUtility: lo cifrado se vuelve a descifrar.
 */
public class EncryptDecryptUtilityTest {

	private static final byte[] DATOS = "Datos que se cifran y se descifran".getBytes();

	@Test
	public void cifradoSimetricoYAsimetricoIdaYVuelta() throws Throwable {
		AlgorithmID tripleDes = AlgorithmID.getAlgOIDByName("DESede/CBC");
		EncryptDecryptUtility cifrador = new EncryptDecryptUtility();
		byte[] cifrado = cifrador.encrypt(DATOS, tripleDes, null);
		// A new instance decrypts with the key bytes the encrypting instance kept, so decryption
		// depends only on the algorithm and those bytes.
		assertArrayEquals(DATOS,
				new EncryptDecryptUtility().decrypt(cifrado, tripleDes, cifrador.getLaKeyBytes(), null));
		// BC is registered only before the second round, which uses the default symmetric
		// algorithm.
		Util.addProvider("BC", "rallelio.libs.org.bouncycastle.jce.provider.BouncyCastleProvider", 100);
		AlgorithmID idea = AlgorithmID.getAlgOIDByName(EncryptDecryptUtility.DEFAULT_SIMETRIC_CIPHER_ALG);
		// After this second encrypt, getLaKeyBytes on the same instance returns the new key, not
		// the 3DES one.
		cifrado = cifrador.encrypt(DATOS, idea, null);
		assertArrayEquals(DATOS, new EncryptDecryptUtility().decrypt(cifrado, idea, cifrador.getLaKeyBytes(), null));

		KeyPair claves = OCSPTest.claves();
		X509Certificate cert = OCSPTest.emite("CN=Cifrado", claves.getPublic(), "CN=Cifrado", claves.getPrivate(), 3);
		// Encrypts to the certificate's public key; only the matching private key can decrypt it
		// below.
		byte[] rsa = cifrador.encryptAsimetric(DATOS, cert, AlgorithmID.rsaEncryption, null, false);
		assertArrayEquals(DATOS, cifrador.decryptAsimetric(rsa, claves.getPrivate(), AlgorithmID.rsaEncryption, null));
	}
}

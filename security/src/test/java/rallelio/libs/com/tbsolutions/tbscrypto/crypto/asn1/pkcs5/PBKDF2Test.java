/*
 * Checks the TBSProvider's PBKDF2 through the PKCS#5 OID. The derived key must match the JDK's
 * PBKDF2WithHmacSHA1 for the same password, salt and iteration count. Parameters encoded under the
 * name "PBKDF2" must decode again through the OID.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.AlgorithmParameters;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.TBSProvider;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;

/**
 * PBKDF2 y sus parámetros a través del TBSProvider, buscados por el OID de PKCS#5.
 */
public class PBKDF2Test {

	@Test
	public void derivaComoPkcs5YCodificaLosParametros() throws Exception {
		Util.addProvider("TBSProvider", TBSProvider.class.getName(), 100);
		byte[] salt = "salSALsalSALsal!".getBytes("ASCII");

		// The library spec gives the key length in bytes (24), while the JDK's PBEKeySpec below
		// takes bits, hence 24 * 8 = 192.
		KeyGenerator kg = KeyGenerator.getInstance("1.2.840.113549.1.5.12", "TBSProvider");
		kg.init(new PBEKeyAndParameterSpec("contrasena".getBytes("ASCII"), salt, 1000, 24));
		byte[] esperada = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec("contrasena".toCharArray(), salt, 1000, 24 * 8)).getEncoded();
		assertArrayEquals(esperada, kg.generateKey().getEncoded());

		AlgorithmParameters params = AlgorithmParameters.getInstance("PBKDF2", "TBSProvider");
		// The password is null because only the salt, the iteration count and the key length are
		// encoded into the parameters.
		params.init(new PBEKeyAndParameterSpec(null, salt, 1000, 24));
		AlgorithmParameters leidos = AlgorithmParameters.getInstance("1.2.840.113549.1.5.12", "TBSProvider");
		// Decodes bytes produced under the name "PBKDF2" with an instance obtained by the OID,
		// which checks that both names reach the same encoding.
		leidos.init(params.getEncoded());
		PBEKeyAndParameterSpec spec = leidos.getParameterSpec(PBEKeyAndParameterSpec.class);
		assertArrayEquals(salt, spec.getSalt());
		assertEquals(1000, spec.getIterationCount());
		assertEquals(24, spec.getDerivedKeyLength());
	}
}

/*
 * Derives a secret key from a password with PBKDF2. engineInit(AlgorithmParameterSpec,
 * SecureRandom) is the only usable init; it stores the spec. engineGenerateKey then reads the
 * password, salt, iteration count and byte length from that spec each time it is called. The other
 * two init variants throw, so the only way to generate a key is to init with a spec first.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs5;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import rallelio.libs.org.bouncycastle.crypto.params.KeyParameter;

/**
 * KeyGenerator "PBKDF2" del TBSProvider: deriva la clave con PBKDF2-HMAC-SHA1 (PKCS#5 v2, RFC 8018)
 * a partir de la contraseña, el salt, las iteraciones y la longitud (en bytes) de un PBEKeyAndParameterSpec.
 */
public class PBKDF2 extends KeyGeneratorSpi {

    /**
     * Kept by reference, so repeated generateKey calls with the same spec yield the same key
     * bytes.
     */
    private PBEKeyAndParameterSpec spec;

    /**
     * The SecureRandom is unused; PBKDF2 output depends only on the spec.
     */
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (!(params instanceof PBEKeyAndParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Se requiere un PBEKeyAndParameterSpec");
        }
        spec = (PBEKeyAndParameterSpec) params;
    }

    protected void engineInit(SecureRandom random) {
        throw new UnsupportedOperationException("PBKDF2 necesita un PBEKeyAndParameterSpec");
    }

    protected void engineInit(int keysize, SecureRandom random) {
        throw new UnsupportedOperationException("PBKDF2 necesita un PBEKeyAndParameterSpec");
    }

    /**
     * The length in the spec is in bytes and the generator takes bits. For example, 16 bytes is 16
     * * 8 = 128 bits, which gives a 16-byte key.
     */
    protected SecretKey engineGenerateKey() {
        if (spec == null) {
            throw new IllegalStateException("PBKDF2 no inicializado");
        }
        PKCS5S2ParametersGenerator generador = new PKCS5S2ParametersGenerator();
        generador.init(spec.getPassword(), spec.getSalt(), spec.getIterationCount());
        KeyParameter clave = (KeyParameter) generador.generateDerivedParameters(spec.getDerivedKeyLength() * 8);
        return new SecretKeySpec(clave.getKey(), "PBKDF2");
    }
}

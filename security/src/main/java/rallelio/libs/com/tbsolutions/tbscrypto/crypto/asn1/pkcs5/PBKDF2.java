package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs5;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * KeyGenerator "PBKDF2" del TBSProvider: deriva la clave con PBKDF2-HMAC-SHA1 (PKCS#5 v2, RFC 8018)
 * a partir de la contraseña, el salt, las iteraciones y la longitud (en bytes) de un PBEKeyAndParameterSpec.
 */
public class PBKDF2 extends KeyGeneratorSpi {

    private static Log log = Util.getLog(PBKDF2.class);

    private PBEKeyAndParameterSpec spec;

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

    protected SecretKey engineGenerateKey() {
        if (spec == null) {
            throw new IllegalStateException("PBKDF2 no inicializado");
        }
        try {
            Mac prf = Mac.getInstance("HmacSHA1");
            prf.init(new SecretKeySpec(spec.getPassword(), "HmacSHA1"));
            int hLen = prf.getMacLength();
            byte[] derivada = new byte[spec.getDerivedKeyLength()];
            // T_i = U_1 xor ... xor U_c, con U_1 = PRF(P, S || INT(i)) y U_j = PRF(P, U_{j-1})
            for (int bloque = 1, pos = 0; pos < derivada.length; bloque++, pos += hLen) {
                prf.update(spec.getSalt());
                byte[] u = prf.doFinal(new byte[] {(byte) (bloque >>> 24), (byte) (bloque >>> 16), (byte) (bloque >>> 8), (byte) bloque});
                byte[] t = (byte[]) u.clone();
                for (int j = 1; j < spec.getIterationCount(); j++) {
                    u = prf.doFinal(u);
                    for (int k = 0; k < t.length; k++) {
                        t[k] ^= u[k];
                    }
                }
                System.arraycopy(t, 0, derivada, pos, Math.min(hLen, derivada.length - pos));
            }
            return new SecretKeySpec(derivada, "PBKDF2");
        } catch (NoSuchAlgorithmException e) {
            log.writeTrace(10, "HmacSHA1 no disponible: " + e.getMessage());
            throw new IllegalStateException(e.toString());
        } catch (InvalidKeyException e) {
            log.writeTrace(10, "Contrase\u00f1a no v\u00e1lida para HmacSHA1: " + e.getMessage());
            throw new IllegalStateException(e.toString());
        }
    }
}

/*
 * Converts PBKDF2 parameters between three forms: JCA parameter specs, a DER PBKDF2-params
 * sequence, and the three fields salt, iterationCount and keyLength. Each engineInit variant
 * overwrites all three fields. engineGetParameterSpec and engineGetEncoded read those fields back.
 * A key length of 0 is the shared marker for "not given" on every path.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs5;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

import rallelio.libs.org.bouncycastle.asn1.ASN1EncodableVector;
import rallelio.libs.org.bouncycastle.asn1.ASN1Object;
import rallelio.libs.org.bouncycastle.asn1.ASN1Sequence;
import rallelio.libs.org.bouncycastle.asn1.DERInteger;
import rallelio.libs.org.bouncycastle.asn1.DEROctetString;
import rallelio.libs.org.bouncycastle.asn1.DERSequence;
import rallelio.libs.org.bouncycastle.asn1.pkcs.PBKDF2Params;

/**
 * AlgorithmParameters "PBKDF2" del TBSProvider: salt, número de iteraciones y longitud opcional
 * de la clave (en bytes), codificados como PBKDF2-params de PKCS#5 v2 (prf por defecto, HMAC-SHA1).
 */
public class PBEParameters extends AlgorithmParametersSpi {

    private byte[] salt;
    private int iterationCount;
    /** 0 si la longitud de clave no se indica */
    private int keyLength;

    /**
     * PBEParameterSpec has no key length, so that branch stores 0. The encoding then leaves out
     * the optional length INTEGER.
     */
    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        if (paramSpec instanceof PBEKeyAndParameterSpec) {
            PBEKeyAndParameterSpec spec = (PBEKeyAndParameterSpec) paramSpec;
            salt = spec.getSalt();
            iterationCount = spec.getIterationCount();
            keyLength = spec.getDerivedKeyLength();
        } else if (paramSpec instanceof PBEParameterSpec) {
            salt = ((PBEParameterSpec) paramSpec).getSalt();
            iterationCount = ((PBEParameterSpec) paramSpec).getIterationCount();
            keyLength = 0;
        } else {
            throw new InvalidParameterSpecException("Se requiere PBEKeyAndParameterSpec o PBEParameterSpec");
        }
    }

    protected void engineInit(byte[] params) throws IOException {
        // A DER value that is not a SEQUENCE fails the cast before PBKDF2Params reads it. An
        // absent keyLength element becomes 0, so decoding what engineGetEncoded wrote gives back
        // the same fields.
        PBKDF2Params p = new PBKDF2Params((ASN1Sequence) ASN1Object.fromByteArray(params));
        salt = p.getSalt();
        iterationCount = p.getIterationCount().intValue();
        keyLength = p.getKeyLength() == null ? 0 : p.getKeyLength().intValue();
    }

    /**
     * The format name is ignored, and DER is assumed for any value.
     */
    protected void engineInit(byte[] params, String format) throws IOException {
        engineInit(params);
    }

    /**
     * PBEKeyAndParameterSpec (sin contraseña) o PBEParameterSpec, según la clase pedida
     */
    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        // A request for a supertype such as AlgorithmParameterSpec.class also passes this first
        // test and gets the richer spec. The password is null because it is never part of the
        // parameters.
        if (paramSpec.isAssignableFrom(PBEKeyAndParameterSpec.class)) {
            return new PBEKeyAndParameterSpec(null, salt, iterationCount, keyLength);
        }
        if (paramSpec.isAssignableFrom(PBEParameterSpec.class)) {
            return new PBEParameterSpec(salt, iterationCount);
        }
        throw new InvalidParameterSpecException("Especificaci\u00f3n no soportada: " + paramSpec.getName());
    }

    protected byte[] engineGetEncoded() throws IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DEROctetString(salt));
        v.add(new DERInteger(iterationCount));
        // The prf element is never written, so readers apply the default. For example, an 8-byte
        // salt, 1000 iterations and length 16 encode as SEQUENCE { OCTET STRING (8 bytes), INTEGER
        // 1000, INTEGER 16 }. With length 0, the last INTEGER is absent.
        if (keyLength > 0) {
            v.add(new DERInteger(keyLength));
        }
        return new DERSequence(v).getDEREncoded();
    }

    /**
     * As with decoding, the requested format does not change the output.
     */
    protected byte[] engineGetEncoded(String format) throws IOException {
        return engineGetEncoded();
    }

    protected String engineToString() {
        return "PBKDF2-params: salt " + salt.length + " bytes, " + iterationCount + " iteraciones, longitud de clave " + keyLength;
    }
}

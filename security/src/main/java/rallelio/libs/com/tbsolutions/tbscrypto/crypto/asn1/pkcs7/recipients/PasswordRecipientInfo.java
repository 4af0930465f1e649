/*
 * Builds, encodes and opens a password-based recipient entry for enveloped data: a key-encryption
 * key is either given directly or derived from a password by a key generator set up with a PBE
 * spec, and that key wraps or unwraps the content-encryption key held in encryptedKey. The first
 * constructor derives the key at once. An entry built from parsed fields has no key yet, so
 * decryptKey derives it on demand from the password once setKeyDerivationAlgorithm has supplied
 * the derivation spec. keyEncryptionKey, derivationAlgorithmParamsSpec and encryptedKey are shared
 * state that the constructors, encryptKey, decryptKey and encode read and fill in. encode writes
 * the DER form back to front into a BAOSInvertido: each value first, then its length and tag.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients;

import iaik.security.cipher.RC2WrapParameterSpec;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs5.PBEKeyAndParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class PasswordRecipientInfo extends RecipientInfo
{

    /**
     * Sender-side constructor: clones both algorithm IDs, builds a derivation spec with a fresh
     * random salt and 1000 iterations, and derives keyEncryptionKey from the password. Any
     * exception is only logged, so on failure keyEncryptionKey can stay null and encryptKey will
     * then refuse to run.
     */
    public PasswordRecipientInfo(byte password[], AlgorithmID derivationAlgorithm, AlgorithmID encryptionAlgorithm, ProviderInfoSet providerinfoset)
    {
        try
        {
            PBEKeyAndParameterSpec pbekeyandparameterspec;
            log.writeTrace(20, "Entrando en PasswordRecipientInfo(byte[] password, AlgorithmID keyDerivationAlgorithm, AlgorithmID keyEncryptionAlgorithm, ProviderInfoSet providers)...");
            version = new BigInteger("0");
            keyDerivationAlgorithm = (AlgorithmID)derivationAlgorithm.clone();
            setKeyEncryptionAlgorithm((AlgorithmID)encryptionAlgorithm.clone());
            // The key length in the spec comes from the encryption algorithm: 24 bytes for
            // 3DESWrap3DES, 16 for RC2WrapRC2. Any other algorithm yields null.
            pbekeyandparameterspec = createDerivationSpec(password, null, 1000, encryptionAlgorithm);
            // The spec is stored and written into the derivation algorithm's parameters only for
            // PBKDF2. The parameters therefore carry the salt and iteration count that a recipient
            // needs to derive the same key.
            if (pbekeyandparameterspec != null && derivationAlgorithm.equals(AlgorithmID.pbkdf2))
            {
                AlgorithmParameters algorithmparameters = derivationAlgorithm.getAlgorithmParameters(providerinfoset);
                algorithmparameters.init(pbekeyandparameterspec);
                derivationAlgorithmParamsSpec = pbekeyandparameterspec;
                keyDerivationAlgorithm.setAlgorithmParameters(algorithmparameters);
            }
            keyEncryptionKey = deriveKey(password, providerinfoset);
            log.writeTrace(30, "Saliendo de PasswordRecipientInfo...");
        }
        catch (Exception exception)
        {
            log.writeTrace(10, (new StringBuffer()).append("Error construyendo la PasswordRecipientInfo: ").append(TBSException.getStackTrace(exception)).toString());
        }
    }

    /**
     * Constructor for an already known key-encryption key. No derivation algorithm is set, so
     * encode leaves out the [0] derivation field.
     */
    public PasswordRecipientInfo(AlgorithmID algorithmid, Key key)
    {
        log.writeTrace(20, "Entrando en PasswordRecipientInfo(AlgorithmID keyEncryptionAlgorithm, Key keyEncryptionKey)");
        version = new BigInteger("0");
        keyEncryptionAlgorithm = (AlgorithmID)algorithmid.clone();
        keyEncryptionKey = key;
        log.writeTrace(30, "Saliendo de PasswordRecipientInfo...");
    }

    /**
     * Constructor for values read from an encoding. It stores the references as given and sets no
     * key, so decryptKey must derive one from a password.
     */
    public PasswordRecipientInfo(BigInteger biginteger, AlgorithmID algorithmid, byte encryptedKeyBytes[])
    {
        version = biginteger;
        keyEncryptionAlgorithm = algorithmid;
        encryptedKey = encryptedKeyBytes;
    }

    public BigInteger getVersion()
    {
        return version;
    }

    public AlgorithmID getKeyDerivationAlgorithm()
    {
        return keyDerivationAlgorithm;
    }

    public AlgorithmID getKeyEncryptionAlgorithm()
    {
        return keyEncryptionAlgorithm;
    }

    public byte[] getEncryptedKey()
    {
        return encryptedKey;
    }

    public void setVersion(BigInteger biginteger)
    {
        version = biginteger;
    }

    /**
     * Returns null when the iteration count is below 1, when the algorithm is neither 3DESWrap3DES
     * nor RC2WrapRC2, or when anything throws. A null salt is replaced by 100 bytes from
     * SecureRandom, while a given salt is kept so that a recipient can derive the same key again.
     */
    private static PBEKeyAndParameterSpec createDerivationSpec(byte password[], byte salt[], int i, AlgorithmID algorithmid)
    {
        try
        {
            if (i < 1)
            {
                log.writeTrace(10, "PBEKeyAndParameterSpec no contiene un interationCount v\341lido. ");
                return null;
            }
            if (salt == null)
            {
                SecureRandom securerandom = new SecureRandom();
                salt = new byte[100];
                securerandom.nextBytes(salt);
            }
            if (algorithmid.getImplementationName().equals("3DESWrap3DES"))
                return new PBEKeyAndParameterSpec(password, salt, i, 24);
            if (algorithmid.getImplementationName().equals("RC2WrapRC2"))
                return new PBEKeyAndParameterSpec(password, salt, i, 16);
        }
        catch (Throwable throwable) { }
        log.writeTrace(10, "Error creando PBEKeyParamsSpec!!");
        return null;
    }

    /**
     * Sets the derivation algorithm and, when it has non-empty raw parameters, reads them into
     * derivationAlgorithmParamsSpec. It tries PBEKeyAndParameterSpec first and falls back to
     * PBEParameterSpec. Without raw parameters the previous spec is left unchanged.
     */
    public void setKeyDerivationAlgorithm(AlgorithmID algorithmid)
    {
        try
        {
            log.writeTrace(20, "Entrando en  setKeyDerivationAlgorithm...");
            keyDerivationAlgorithm = algorithmid;
            AlgorithmParameters algorithmparameters = keyDerivationAlgorithm.getAlgorithmParameters();
            if (algorithmparameters != null && algorithmid.getRawParameters() != null && algorithmid.getRawParameters().length > 0)
            {
                try
                {
                    log.writeTrace(30, "Derivation Parameters encontrados.");
                    derivationAlgorithmParamsSpec = algorithmparameters.getParameterSpec(Class.forName("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs5.PBEKeyAndParameterSpec").asSubclass(AlgorithmParameterSpec.class));
                }
                catch (Exception exception)
                {
                    // A PBEParameterSpec found here is turned into a PBEKeyAndParameterSpec later
                    // by getKeyGenerator, once the password is known.
                    derivationAlgorithmParamsSpec = algorithmparameters.getParameterSpec(Class.forName("javax.crypto.spec.PBEParameterSpec").asSubclass(AlgorithmParameterSpec.class));
                }
                return;
            }
        }
        catch (Exception exception)
        {
            log.writeTrace(10, (new StringBuffer()).append("Error durante setKeyDerivationAlgorithm: ").append(TBSException.getStackTrace(exception)).toString());
        }
    }

    public void setKeyEncryptionAlgorithm(AlgorithmID algorithmid)
    {
        keyEncryptionAlgorithm = algorithmid;
    }

    public void setEncryptedKey(byte encryptedKeyBytes[])
    {
        encryptedKey = encryptedKeyBytes;
    }

    /**
     * Returns the unwrapped content-encryption key bytes, or null on any failure. A key given
     * earlier is reused; otherwise one is derived from the password, which needs the derivation
     * algorithm, its spec and a non-null password.
     */
    public byte[] decryptKey(byte password[], ProviderInfoSet providerinfoset)
    {
        try
        {
            log.writeTrace(30, "Entrando en decryptKey...");
            log.writeTrace(30, (new StringBuffer()).append("this.keyEncryptionKey: ").append(keyEncryptionKey).toString());
            log.writeTrace(30, (new StringBuffer()).append("this.keyDerivationAlgorithm: ").append(keyDerivationAlgorithm).toString());
            log.writeTrace(30, (new StringBuffer()).append("this.derivationAlgorithmParamsSpec: ").append(derivationAlgorithmParamsSpec).toString());
            log.writeTrace(30, (new StringBuffer()).append("password: ").append(password).toString());
            // The derived key is cached in keyEncryptionKey, so later calls ignore the password
            // argument.
            if (keyEncryptionKey == null && keyDerivationAlgorithm != null && derivationAlgorithmParamsSpec != null && password != null)
                keyEncryptionKey = deriveKey(password, providerinfoset);
            else
            if (keyEncryptionKey == null)
            {
                log.writeTrace(10, "requested parameters para generar la clave cifrada no encontrados.");
                return null;
            }
            // The JCA key algorithm name is used both for the key-encryption SecretKeySpec and as
            // the algorithm of the unwrapped key.
            String s = null;
            if (keyEncryptionAlgorithm.equals(AlgorithmID.cms_3DES_wrap))
                s = "DESede";
            else
            if (keyEncryptionAlgorithm.equals(AlgorithmID.cms_rc2_wrap))
                s = "RC2";
            else
            if (keyEncryptionAlgorithm.equals(AlgorithmID.cms_idea_wrap))
            {
                s = "IDEA";
            } else
            {
                // For other algorithms the name is the part of the raw implementation name before
                // "Wrap", so "XWrapY" gives "X". Without "Wrap", s stays null.
                String implementationName = keyEncryptionAlgorithm.getRawImplementationName();
                int i = implementationName.indexOf("Wrap");
                if (i != -1 && i < implementationName.length())
                    s = implementationName.substring(0, i);
            }
            return unwrapKey(keyEncryptionKey, keyEncryptionAlgorithm, s, providerinfoset);
        }
        catch (Throwable throwable)
        {
            log.writeTrace(10, (new StringBuffer()).append("No v\341lido para descifrar la clave de cifrado de contenido: ").append(throwable.getMessage()).toString());
        }
        return null;
    }

    /**
     * Sets up the wrap cipher in unwrap mode (Cipher mode 4) and unwraps encryptedKey as a secret
     * key (type 3). Only the unwrapped key's encoded bytes are returned.
     */
    private byte[] unwrapKey(Key key, AlgorithmID algorithmid, String s, ProviderInfoSet providerinfoset)
        throws Exception
    {
        log.writeTrace(20, "Entrando en unwrapKey...");
        byte rawParameters[] = null;
        AlgorithmID wrapAlgorithm = algorithmid;
        log.writeTrace(30, (new StringBuffer()).append("El algoritmo de Wrap es: ").append(wrapAlgorithm.toString()).toString());
        javax.crypto.Cipher cipher = wrapAlgorithm.getCipherInstance(providerinfoset);
        if (cipher == null)
        {
            log.writeTrace(10, (new StringBuffer()).append("No encontrada instancia para el algoritmo: ").append(wrapAlgorithm.toString()).toString());
            return null;
        }
        byte keyBytes[] = makeBytesFromKey(key, wrapAlgorithm);
        // This spec is used for init only when the key argument is null.
        javax.crypto.SecretKey secretKeySpec = new SecretKeySpec(keyBytes, s);
        log.writeTrace(30, "La skeySpec no es nula");
        AlgorithmParameters algorithmparameters;
        try
        {
            // If the parameters cannot be found (NoSuchAlgorithmException), they are treated as
            // absent and the cipher is set up without a parameter spec.
            if (providerinfoset != null)
                algorithmparameters = wrapAlgorithm.getAlgorithmParameters(null, providerinfoset);
            else
                algorithmparameters = wrapAlgorithm.getAlgorithmParameters();
        }
        catch (NoSuchAlgorithmException nosuchalgorithmexception)
        {
            algorithmparameters = null;
        }
        try
        {
            if (algorithmparameters != null && wrapAlgorithm.getRawParameters() != null && wrapAlgorithm.getRawParameters().length > 0)
            {
                rawParameters = wrapAlgorithm.getRawParameters();
                log.writeTrace(30, (new StringBuffer()).append("cipherAlg.getRawParameters(): ").append(wrapAlgorithm.getRawParameters()).toString());
                AlgorithmParameterSpec algorithmparameterspec = null;
                // RC2 wrap parameters are a DER INTEGER read by Compiler.entero. 58, 120 and 160
                // map to 128, 64 and 40 effective key bits. Other values from 32 to 256 are taken
                // as the bit count itself, and anything else aborts with null.
                if (wrapAlgorithm.getImplementationName().toUpperCase().indexOf("RC2") >= 0)
                {
                    log.writeTrace(30, "RC2-WRAP");
                    java.io.ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(rawParameters);
                    Compiler compiler = new Compiler(bytearrayinputstream);
                    BigInteger biginteger = compiler.entero();
                    log.writeTrace(30, (new StringBuffer()).append("La versi\363n es: ").append(biginteger.intValue()).toString());
                    int i;
                    if (biginteger.equals(new BigInteger("58")))
                        i = 128;
                    else
                    if (biginteger.equals(new BigInteger("120")))
                        i = 64;
                    else
                    if (biginteger.equals(new BigInteger("160")))
                    {
                        i = 40;
                    } else
                    {
                        if (biginteger.compareTo(new BigInteger("32")) >= 0 && biginteger.compareTo(new BigInteger("256")) <= 0)
                        {
                            i = biginteger.intValue();
                        } else
                        {
                            log.writeTrace(10, "Effective Key Bits incorrecta");
                            return null;
                        }
                    }
                    algorithmparameterspec = new RC2WrapParameterSpec(i);
                } else
                {
                    // Other algorithms take the IV from the raw parameters after skipping two
                    // bytes, the tag and a one-byte length of a DER OCTET STRING. A 10-byte
                    // encoding thus gives an 8-byte IV. This relies on the IV being shorter than
                    // 128 bytes.
                    algorithmparameterspec = new IvParameterSpec(rawParameters, 2, rawParameters.length - 2);
                }
                log.writeTrace(30, "AlgorithmParameterSpec no nulo (generación correcta)!!.");
                if (key != null)
                {
                    log.writeTrace(30, "Clave no nula!!.");
                    cipher.init(4, key, algorithmparameterspec);
                } else
                {
                    log.writeTrace(30, "Inicializando cipher sin keyEncryptionKey.");
                    cipher.init(4, secretKeySpec, algorithmparameterspec);
                }
            } else
            if (key != null)
            {
                log.writeTrace(30, "Clave no nula!!.");
                cipher.init(4, key);
            } else
            {
                cipher.init(4, secretKeySpec);
            }
        }
        catch (Throwable throwable)
        {
            // An init failure is only logged here, and execution continues to the unwrap call
            // below.
            log.writeTrace(30, (new StringBuffer()).append("Error inicializando cipher: ").append(TBSException.getStackTrace(throwable)).toString());
        }
        Key key1 = cipher.unwrap(encryptedKey, s, 3);
        byte unwrappedBytes[] = makeBytesFromKey(key1, algorithmid);
        return unwrappedBytes;
    }

    /**
     * Wraps the given content-encryption key and stores the result in encryptedKey. The encryption
     * algorithm, keyEncryptionKey and the key must all be non-null, otherwise it logs and returns
     * with encryptedKey untouched.
     */
    public void encryptKey(SecretKey secretkey, ProviderInfoSet providerinfoset)
    {
        log.writeTrace(20, "Entrando en encryptKey...");
        if (keyEncryptionAlgorithm == null)
        {
            log.writeTrace(10, "No v\341lido para cifrar la clave sim\351trica. Algoritmo de cifrado de contenido es nulo!");
            return;
        }
        if (keyEncryptionKey == null)
        {
            log.writeTrace(10, "No v\341lido para cifrar la clave sim\351trica. Clave de cifrado de clave es nula!");
            return;
        }
        if (secretkey == null)
        {
            log.writeTrace(10, "No se puede cifrar una clave nula!");
            return;
        }
        try
        {
            // wrapKey returns null on failure, and that null replaces any earlier encryptedKey.
            encryptedKey = wrapKey(secretkey, keyEncryptionAlgorithm, providerinfoset);
            log.writeTrace(30, "Entrado en encryptKey...");
        }
        catch (Exception exception)
        {
            log.writeTrace(10, (new StringBuffer()).append("Error durante encryptKey: ").append(exception.getMessage()).toString());
        }
    }

    /**
     * Wraps with a cipher in WRAP_MODE (3). It then copies any parameters the cipher produced,
     * such as a generated IV, into the algorithm ID so that encode writes them out.
     */
    private byte[] wrapKey(SecretKey secretkey, AlgorithmID algorithmid, ProviderInfoSet providerinfoset)
    {
        try
        {
            javax.crypto.Cipher cipher = getCipher(algorithmid, 3, providerinfoset);
            byte wrapped[] = cipher.wrap(secretkey);
            if (cipher.getParameters() != null)
                algorithmid.setAlgorithmParameters(cipher.getParameters());
            return wrapped;
        }
        catch (Throwable throwable)
        {
            log.writeTrace(10, (new StringBuffer()).append("Error durante wrapKey: ").append(TBSException.getStackTrace(throwable)).toString());
        }
        return null;
    }

    /**
     * Returns a cipher initialised in wrap mode with keyEncryptionKey, or null if any step throws.
     */
    private Cipher getCipher(AlgorithmID algorithmid, int i, ProviderInfoSet providerinfoset)
        throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException
    {
        try
        {
            Cipher cipher = algorithmid.getCipherInstance(providerinfoset);
            AlgorithmParameters algorithmparameters = algorithmid.getAlgorithmParameters(providerinfoset);
            // With non-empty stored parameters the cipher is initialised with them, and the
            // cipher's own parameters are copied back when it reports any.
            if (algorithmparameters != null && algorithmid.getRawParameters() != null && algorithmid.getRawParameters().length > 0)
            {
                cipher.init(3, keyEncryptionKey, algorithmparameters);
                AlgorithmParameters parameters = cipher.getParameters();
                if (parameters != null)
                    algorithmid.setAlgorithmParameters(parameters);
                else
                {
                    byte iv[];
                    if (algorithmparameters == null && (iv = cipher.getIV()) != null)
                        try
                        {
                            BAOSInvertido baosinvertido = new BAOSInvertido();
                            baosinvertido.write(iv);
                            DerCoder.encodeOCT(iv.length, baosinvertido);
                            algorithmid.setAlgorithmParameters(baosinvertido.toByteArray());
                        }
                        catch (Exception exception)
                        {
                            log.writeTrace(10, (new StringBuffer()).append("Excepción comprobando domain parameters: ").append(exception.getMessage()).toString());
                        }
                }
            } else
            {
                // Without stored parameters the key is rebuilt as a SecretKeySpec named by the raw
                // implementation name, and the cipher may then choose its own parameters.
                byte keyBytes[] = makeBytesFromKey(keyEncryptionKey, algorithmid);
                SecretKeySpec secretkeyspec = new SecretKeySpec(keyBytes, algorithmid.getRawImplementationName());
                cipher.init(3, secretkeyspec);
            }
            return cipher;
        }
        catch (Throwable throwable)
        {
            log.writeTrace(10, (new StringBuffer()).append("Error durante getCipher").append(TBSException.getStackTrace(throwable)).toString());
        }
        return null;
    }

    /**
     * Returns key.getEncoded() passed through a SecretKeySpec. Null or empty encoded bytes make
     * the SecretKeySpec constructor throw IllegalArgumentException, which is logged and rethrown.
     */
    private static byte[] makeBytesFromKey(Key key, AlgorithmID algorithmid)
        throws Exception
    {
        SecretKeySpec secretkeyspec = null;
        log.writeTrace(30, "Entrando en makeBytesFromKey...");
        try
        {
            String s = algorithmid.getRawImplementationName();
            byte encoded[] = key.getEncoded();
            secretkeyspec = new SecretKeySpec(encoded, s);
            log.writeTrace(30, "SecretKeySpec construido");
            byte keyBytes[] = secretkeyspec.getEncoded();
            return keyBytes;
        }
        catch (Exception exception)
        {
            log.writeTrace(10, (new StringBuffer()).append("Error durante makeBytesFromKey: ").append(TBSException.getStackTrace(exception)).toString());
            throw exception;
        }
    }

    /**
     * Derives the key-encryption key by generating a key from a generator already set up with the
     * PBE spec and password. It throws NullPointerException when no derivation algorithm is set.
     */
    private Key deriveKey(byte password[], ProviderInfoSet providerinfoset)
        throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
    {
        javax.crypto.KeyGenerator keygenerator = null;
        log.writeTrace(20, "Entrando en deriveKey...");
        if (keyDerivationAlgorithm == null)
            throw new NullPointerException("No se puede obtener la clave sin algoritmo de derivaci\363n de clave!");
        keygenerator = getKeyGenerator(password, providerinfoset);
        javax.crypto.SecretKey secretkey = keygenerator.generateKey();
        return secretkey;
    }

    /**
     * Prepares the derivation key generator. A plain PBEParameterSpec is first rebuilt as a
     * PBEKeyAndParameterSpec with the same salt and iteration count and a key length taken from
     * keyEncryptionAlgorithm. Returns null if no usable spec results or if anything throws.
     */
    private KeyGenerator getKeyGenerator(byte password[], ProviderInfoSet providerinfoset)
        throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
    {
        try
        {
            KeyGenerator keygenerator = null;
            keygenerator = keyDerivationAlgorithm.getKeyGeneratorInstance(providerinfoset);
            if (derivationAlgorithmParamsSpec instanceof PBEParameterSpec)
            {
                byte salt[] = ((PBEParameterSpec)derivationAlgorithmParamsSpec).getSalt();
                String s = (new StringBuffer()).append("").append(((PBEParameterSpec)derivationAlgorithmParamsSpec).getIterationCount()).toString();
                // The rebuilt spec replaces the field, so later calls find a
                // PBEKeyAndParameterSpec and skip this step.
                derivationAlgorithmParamsSpec = createDerivationSpec(password, salt, (new BigInteger(s)).intValue(), keyEncryptionAlgorithm);
            }
            if (derivationAlgorithmParamsSpec == null || !(derivationAlgorithmParamsSpec instanceof PBEKeyAndParameterSpec))
            {
                log.writeTrace(10, "Los parámetros Spec de derivación del algoritmo no están definidos o no son una instacia de PBEKeyAndParameterSpec");
                return null;
            }
            ((PBEKeyAndParameterSpec)derivationAlgorithmParamsSpec).setPassword(password);
            keygenerator.init(derivationAlgorithmParamsSpec);
            return keygenerator;
        }
        catch (Exception exception)
        {
            log.writeTrace(10, (new StringBuffer()).append("Error durante getKeyGenerator: ").append(TBSException.getStackTrace(exception)).toString());
        }
        return null;
    }

    /**
     * Returns the complete DER encoding by encoding into a new BAOSInvertido and reading out its
     * bytes.
     */
    public byte[] getEncoded()
        throws IOException
    {
        BAOSInvertido baosinvertido = new BAOSInvertido();
        encode(baosinvertido);
        return baosinvertido.toByteArray();
    }

    /**
     * The stream must be a BAOSInvertido, because sizes are read from it to compute lengths;
     * encryptedKey and keyEncryptionAlgorithm must both be set. Fields go in reverse order:
     * encryptedKey as an OCTET STRING, the key-encryption algorithm, the optional [0] derivation
     * algorithm, then the version. The whole is wrapped under tag 0xA3, the context-specific
     * constructed tag [3].
     */
    public void encode(OutputStream outputstream)
        throws IOException
    {
        log.writeTrace(20, "Entrando en encode de PasswordRecipientInfo");
        // Size before writing. Lengths are the growth in size since this mark, which works because
        // the buffer grows as values are prepended.
        int i = ((BAOSInvertido)outputstream).size();
        outputstream.write(encryptedKey);
        DerCoder.encodeOCT(encryptedKey.length, outputstream);
        keyEncryptionAlgorithm.encode(outputstream);
        int j = ((BAOSInvertido)outputstream).size();
        if (keyDerivationAlgorithm != null)
        {
            keyDerivationAlgorithm.encodeImplicit(outputstream);
            // Length of the implicitly encoded derivation algorithm, followed by tag 0xA0 ([0],
            // constructed).
            DerCoder.longitud(((BAOSInvertido)outputstream).size() - j, outputstream);
            outputstream.write(160);
        }
        DerCoder.encodeInt(version, outputstream);
        DerCoder.longitud(((BAOSInvertido)outputstream).size() - i, outputstream);
        outputstream.write(163);
        log.writeTrace(20, "Saliendo de encode de PasswordRecipientInfo");
    }

    /**
     * Version 0 is set by the sender-side constructors. Parsed entries keep the value they were
     * given.
     */
    public BigInteger version;
    private AlgorithmID keyDerivationAlgorithm;
    private AlgorithmID keyEncryptionAlgorithm;
    private byte encryptedKey[];
    /**
     * Key-encryption key: either given, derived in the first constructor, or derived lazily in
     * decryptKey. A null value means no key is available yet.
     */
    private Key keyEncryptionKey;
    /**
     * PBE spec for key derivation. It holds salt, iteration count and key length, and it gets the
     * password set just before the generator is initialised.
     */
    private AlgorithmParameterSpec derivationAlgorithmParamsSpec;
    protected static Log log = Util.getLog(PasswordRecipientInfo.class);

}

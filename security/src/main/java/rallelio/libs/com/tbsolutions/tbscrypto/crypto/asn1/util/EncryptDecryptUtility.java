/*
 * Encrypts and decrypts byte arrays through the JCE, choosing ciphers, key generators and key
 * factories by way of an AlgorithmID and an optional ProviderInfoSet. Symmetric encryption either
 * generates a fresh key or takes caller key bytes, stores them in keyBytes, encrypts, and then
 * copies the cipher's IV and AlgorithmParameters into instance fields and into the AlgorithmID.
 * Symmetric decryption rebuilds a key from raw bytes and builds the IV or RC2 parameters from the
 * AlgorithmID's raw parameter encoding. Asymmetric encryption is handed to KeyTransRecipientInfo,
 * while asymmetric decryption uses a plain Cipher with the private key. Each call overwrites the
 * shared instance fields, and the getters report whatever the most recent call left there.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyTransRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class EncryptDecryptUtility {
    public static String DEFAULT_SIMETRIC_CIPHER_ALG = "IDEA/CBC";
    public static String DEFAULT_ASIMETRIC_CIPHER_ALG = "RSA/PKCS1";
    /**
     * The Class object is resolved by name once and cached in utilityClass. That field is declared
     * further down without an initializer, so static initialization does not reset the value
     * stored here.
     */
    protected static Log log = Util.getLog(EncryptDecryptUtility.utilityClass == null ? (EncryptDecryptUtility.utilityClass = classForName("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.EncryptDecryptUtility")) : EncryptDecryptUtility.utilityClass);
    /**
     * The key most recently generated or rebuilt from bytes. It is null when makeKeyFromBytes3
     * falls into its exception path.
     */
    private SecretKey secretKey;
    /**
     * Set by encryptSymmetric and by makeKeyFromBytes3 (its generic branch and its fallback).
     * decryptSymmetric uses it as the key whenever it is passed a null key.
     */
    private SecretKeySpec keySpec;
    /**
     * Raw key material for the current operation. encryptSymmetric builds its key from these
     * bytes, not from secretKey, so both encrypt overloads assign it before encrypting.
     */
    private byte keyBytes[];
    /**
     * After encryption this holds cipher.getIV(), which is null for modes without an IV. After a
     * decryption that found parameters it holds the whole raw parameter encoding.
     */
    private byte initialitationVector[] = null;
    /**
     * After encryption this holds the cipher's generated parameters. During decryption it is
     * looked up from the AlgorithmID and only decides which init branch is taken.
     */
    private AlgorithmParameters algorithmParameters = null;
    private byte encryptedContent[] = null;
    /**
     * Property key names, each built from the fully qualified class name plus a dot and a suffix.
     */
    public static String MODE_PROPERTY = "rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.EncryptDecryptUtility.mode";
    public static String DATA_FILE_PROPERTY = "rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.EncryptDecryptUtility.dataFile";
    public static String ENCRYPTED_DATA_FILE_PROPERTY = "rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.EncryptDecryptUtility.encryptedDataFile";
    public static String DATA_CIPHER_ALGORITHM_PROPERTY = "rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.EncryptDecryptUtility.dataCipherAlgorithm";
    public static String PARAMETER_FILE_PROPERTY = "rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.EncryptDecryptUtility.parameterFile";
    public static String KEY_FILE_PROPERTY = "rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.EncryptDecryptUtility.keyFile";

    /**
     * Returns null for null or empty input and also for any Throwable, which is only logged.
     * Callers therefore cannot tell a failure apart from missing content. The IV or RC2 parameters
     * come from algorithmid's raw parameters, not from any argument.
     */
    public byte[] decrypt(byte encryptedData[], AlgorithmID algorithmid, byte keyData[], ProviderInfoSet providerinfoset) {
        log.writeTrace(20, "Entrando en decrypt");
        byte result[] = null;
        try {
            if (encryptedData == null || encryptedData.length <= 0) {
                log.writeTrace(30, "No existe contenido cifrado");
                return null;
            }
            // Stored so getLaKeyBytes reports the key used. It also serves as the source for the
            // SecretKeySpec fallback.
            keyBytes = keyData;
            // If the key factory or key spec rejects the bytes, this returns null and leaves
            // keySpec set, and decryptSymmetric then decrypts with that keySpec.
            secretKey = makeKeyFromBytes3(keyBytes, algorithmid, providerinfoset);
            byte decrypted[] = decryptSymmetric(secretKey, encryptedData, providerinfoset, algorithmid);
            result = decrypted;
        } catch (Throwable throwable) {
            log.writeTrace(10,
                    (new StringBuffer())
                            .append("Error descifrando la clave de cifrado del contenido: ")
                            .append(TBSException.getStackTrace(throwable))
                            .toString());
        }
        return result;
    }

    /**
     * Encrypts with the keyBytes already set by the caller and records the result in
     * encryptedContent. If encryptSymmetric returns null because no cipher was found, reading its
     * length throws, and the catch turns that into a null result.
     */
    private byte[] fillEncryptedContent(byte data[], AlgorithmID algorithmid, ProviderInfoSet providerinfoset) {
        byte result[] = null;
        try {
            log.writeTrace(30, "Entrando en FillEncryptedContent...");
            byte encrypted[] = encryptSymmetric(data, providerinfoset, algorithmid);
            byte content[] = encrypted;
            encryptedContent = content;
            log.writeTrace(30,
                    (new StringBuffer())
                            .append("Se ha cifrado el documento ocupando: ")
                            .append(encryptedContent.length)
                            .append(" bytes.")
                            .toString());
            // encryptSymmetric assigns this field just before, so it reflects this encryption. It
            // is null for modes such as ECB, and in that case algorithmid is left unchanged.
            if (algorithmParameters != null) {
                log.writeTrace(30, "Par\u00E1metros de cifrado != null");
                log.writeTrace(30,
                        (new StringBuffer())
                                .append("Par\u00E1metros de cifrado != null: ")
                                .append(algorithmParameters)
                                .toString());
                log.writeTrace(30,
                        (new StringBuffer())
                                .append("Par\u00E1metros de cifrado (long): ")
                                .append(algorithmParameters.getEncoded().length)
                                .toString());
                log.writeTrace(30,
                        (new StringBuffer())
                                .append("Par\u00E1metros de cifrado: ")
                                .append(
                                        Util.toString(algorithmParameters.getEncoded()))
                                .toString());
                // The parameters the cipher generated, such as a random CBC IV, are written onto
                // the caller's AlgorithmID so they travel with it alongside the ciphertext.
                algorithmid.setAlgorithmParameters(algorithmParameters);
            }
            result = encryptedContent;
        } catch (Throwable throwable) {
            log.writeTrace(10,
                    (new StringBuffer())
                            .append("Error durante FillEncryptedContent: ")
                            .append(TBSException.getStackTrace(throwable))
                            .toString());
        }
        return result;
    }

    /**
     * Generates a new symmetric key using only providers whose type is not 2. Any failure is
     * logged and rethrown, so encrypt's catch returns null.
     */
    private static SecretKey generateSymmetricKey(AlgorithmID algorithmid, ProviderInfoSet providerinfoset)
            throws Throwable {
        SecretKey secretkey = null;
        log.writeTrace(20, "Entrando en genSimetricKey...");
        try {
            Object obj = null;
            ProviderInfoSet softwareProviders = null;
            ArrayList softwareList = new ArrayList();
            // With no set or no list, softwareProviders stays null and getKeyGeneratorInstance
            // receives null. If every provider has type 2, the set is non-null but empty.
            if ((providerinfoset != null) && (providerinfoset.getArrayList() != null)) {
                ArrayList providerList = providerinfoset.getArrayList();
                for (int i = 0; i < providerList.size(); i++) {
                    ProviderInfo providerinfo = (ProviderInfo) providerList.get(i);
                    // type 2 is a hardware provider, not used for key generation
                    if (providerinfo.getProviderType() != 2)
                        softwareList.add(providerinfo);
                    else {
                        log.writeTrace(30,
                                (new StringBuffer())
                                        .append(providerinfo.getProviderName())
                                        .append(
                                                "proveedor hardware no ser\u00E1 usado para generar la clave")
                                        .toString());
                    }
                }

                softwareProviders = new ProviderInfoSet(softwareList);
            }
            SecureRandom securerandom = new SecureRandom();
            KeyGenerator keygenerator = null;
            // Both tests are case-insensitive substring checks on the implementation name. For
            // example, "DESEDE/ECB" lowercases to "desede/ecb" and contains both "desede" and
            // "ecb".
            if ((algorithmid.getImplementationName()
                    .toLowerCase()
                    .indexOf("desede") >= 0)
                    && (algorithmid
                    .getImplementationName()
                    .toLowerCase()
                    .indexOf("ecb") >= 0)) {
                log.writeTrace(20,
                        "Generando la clave de 168 bit para DESEDE/ECB.");
                keygenerator = algorithmid.getKeyGeneratorInstance(softwareProviders);
                // 168 is the triple-DES key size counted without parity bits.
                keygenerator.init(168, securerandom);
            } else if (algorithmid.getImplementationName()
                    .toLowerCase()
                    .indexOf("rijndael") >= 0) {
                log.writeTrace(20, "Generando una bit key.");
                keygenerator = algorithmid.getKeyGeneratorInstance(softwareProviders);
                // The AES size is chosen by equality with the three AES-CBC constants. A rijndael
                // AlgorithmID matching none of them leaves the generator uninitialized, so
                // generateKey uses the provider's default size.
                if (algorithmid.equals(AlgorithmID.aes128_CBC))
                    keygenerator.init(128, securerandom);
                else if (algorithmid.equals(AlgorithmID.aes192_CBC))
                    keygenerator.init(192, securerandom);
                else if (algorithmid.equals(AlgorithmID.aes256_CBC))
                    keygenerator.init(256, securerandom);
            } else {
                log.writeTrace(20, "Generando una bit key.");
                keygenerator = algorithmid.getKeyGeneratorInstance(softwareProviders);
                // Default init with only a random source lets the provider choose the key size for
                // this algorithm.
                keygenerator.init(securerandom);
            }
            secretkey = keygenerator.generateKey();
            log.writeTrace(20, "Saliendo de genSimetricKey...");
        } catch (Throwable throwable) {
            log.writeTrace(10,
                    (new StringBuffer())
                            .append("Ha ocurrido una excepcion generando la clave: ")
                            .append(TBSException.getStackTrace(throwable))
                            .toString());
            throw throwable;
        }
        return secretkey;
    }

    /**
     * Returns null when no cipher instance is found. Otherwise it encrypts with a SecretKeySpec
     * over keyBytes and captures the IV and parameters that the cipher chose.
     */
    private byte[] encryptSymmetric(byte data[], ProviderInfoSet providerinfoset, AlgorithmID algorithmid) throws Throwable {
        log.writeTrace(20, "Entrando en encryptSimetric.");
        log.writeTrace(30,
                (new StringBuffer())
                        .append("Algoritmo de cifrado: ")
                        .append(algorithmid.toString())
                        .toString());
        Cipher cipher = algorithmid.getCipherInstance(providerinfoset);
        if (cipher == null) {
            log.writeTrace(10,
                    (new StringBuffer())
                            .append("No se encontr\u00F3 instancia para el algoritmo: ")
                            .append(algorithmid.toString())
                            .toString());
            return null;
        }
        keySpec = new SecretKeySpec(keyBytes, algorithmid.getRawImplementationName());
        // Mode 1 is Cipher.ENCRYPT_MODE. No parameters are passed, so a cipher in a mode that
        // needs an IV generates a random one itself, which is why getIV and getParameters are read
        // afterwards.
        cipher.init(1, keySpec);
        byte encrypted[] = cipher.doFinal(data);
        initialitationVector = cipher.getIV();

        algorithmParameters = cipher.getParameters();
        log.writeTrace(30, "Saliendo de encryptSimetric.");
        return encrypted;
    }

    /**
     * Decrypts with key, or with the keySpec field when key is null. The IV or RC2 spec is built
     * from algorithmid.getRawParameters() only when an AlgorithmParameters object can also be
     * obtained for the algorithm.
     */
    private byte[] decryptSymmetric(Key key, byte data[], ProviderInfoSet providerinfoset, AlgorithmID algorithmid) throws Throwable {
        log.writeTrace(20, "Entrando en decryptSimetric.");
        log.writeTrace(30,
                (new StringBuffer())
                        .append("Algoritmo de cifrado: ")
                        .append(algorithmid.toString())
                        .toString());
        Cipher cipher = algorithmid.getCipherInstance(providerinfoset);
        if (cipher == null) {
            log.writeTrace(10,
                    (new StringBuffer())
                            .append("No se encontr\u00F3 instancia para el algoritmo: ")
                            .append(algorithmid.toString())
                            .toString());
            return null;
        }
        try {
            // The two-argument lookup is used when providers are given. A NoSuchAlgorithmException
            // from either lookup sends decryption down the branch without parameters.
            if (providerinfoset != null)
                algorithmParameters = algorithmid.getAlgorithmParameters(null, providerinfoset);
            else
                algorithmParameters = algorithmid.getAlgorithmParameters();
        } catch (NoSuchAlgorithmException nosuchalgorithmexception) {
            algorithmParameters = null;
        }
        // All three conditions must hold. Null or zero-length raw parameters also select the
        // branch without parameters, even when the AlgorithmParameters lookup succeeded.
        if ((algorithmParameters != null)
                && (algorithmid.getRawParameters() != null)
                && (algorithmid.getRawParameters().length > 0)) {
            log.writeTrace(30,
                    "CipherParameters y AlgorithmParameterSpec no nulos(generaci\u00F3n correcta)!.");
            // The field now holds the whole parameter encoding, not just the IV, and
            // getInitialitationVector returns it after decryption.
            initialitationVector = algorithmid.getRawParameters();
            AlgorithmParameterSpec algorithmparameterspec = null;
            log.writeTrace(30,
                    (new StringBuffer())
                            .append("Algoritmo: ")
                            .append(algorithmid.getImplementationName().toUpperCase())
                            .toString());
            // For RC2 the raw bytes are parsed as a SEQUENCE holding an INTEGER version and an
            // OCTET STRING IV. Every other algorithm takes the IV as the last getBlockSize() bytes
            // of the raw parameters. For example, 10 raw bytes with an 8-byte block give offset 2
            // and length 8.
            if (algorithmid.getImplementationName().toUpperCase().indexOf("RC2") >= 0) {
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(initialitationVector);
                Compiler compiler = new Compiler(bytearrayinputstream);
                compiler.sequence();
                BigInteger biginteger = compiler.entero();
                BitStream bitstream = compiler.bit_string_content(
                        compiler.oct_string());
                // RC2 parameter version values map to effective key bits
                int effectiveKeyBits = 0;
                // The three named values are tested first, so a version of 120 gives 64 bits even
                // though 120 also lies in the open range. A version of 100 gives 100 bits. A
                // version of 32 or 256 falls outside the exclusive bounds and returns null.
                if (biginteger.equals(new BigInteger("58")))
                    effectiveKeyBits = 128;
                else if (biginteger.equals(new BigInteger("120")))
                    effectiveKeyBits = 64;
                else if (biginteger.equals(new BigInteger("160")))
                    effectiveKeyBits = 40;
                else if (biginteger.compareTo(new BigInteger("32")) > 0
                        && biginteger.compareTo(new BigInteger("256")) < 0)
                    effectiveKeyBits = biginteger.intValue();
                else {
                    log.writeTrace(10, "Incorrecta effective Key Bits");
                    return null;
                }

                // The IV is the content of the parsed OCTET STRING.
                algorithmparameterspec = new RC2ParameterSpec(effectiveKeyBits, bitstream.bit);
            } else {
                // the IV is the last block of the parameters (OCTET STRING, or a SEQUENCE around it for IDEA)
                algorithmparameterspec = new IvParameterSpec(initialitationVector, initialitationVector.length - cipher.getBlockSize(), cipher.getBlockSize());
            }
            log.writeTrace(30,
                    "AlgorithmParameterSpec no nulo (generaci\u00F3n correcta)!!.");
            // Mode 2 is Cipher.DECRYPT_MODE. A null key means makeKeyFromBytes3 failed and left
            // its fallback SecretKeySpec in keySpec.
            if (key != null) {
                log.writeTrace(30, "Clave no nula!!.");
                cipher.init(2, key, algorithmparameterspec);
            } else {
                log.writeTrace(30,
                        "Inicializando cipher sin clave.");
                if (keySpec == null)
                    log.writeTrace(30, "skeySpec == null");
                cipher.init(2, keySpec, algorithmparameterspec);
            }
        } else {
            // The cipher is initialized without any IV or RC2 parameters in this branch.
            log.writeTrace(30, "CipherParameters nulos.");
            if (key != null) {
                log.writeTrace(30, "Clave no nula!!.");
                cipher.init(2, key);

            } else {
                log.writeTrace(30,
                        "Inicializando cipher sin clave.");
                cipher.init(2, keySpec);
            }
        }

        return cipher.doFinal(data);
    }

    /**
     * Returns the key's encoded bytes, copied through a SecretKeySpec named by the raw
     * implementation name. A key whose getEncoded() is null or empty makes the SecretKeySpec
     * constructor throw IllegalArgumentException, which is logged and rethrown.
     */
    private static byte[] makeBytesFromKey3(SecretKey key, AlgorithmID algorithmid) throws Exception {
        byte result[] = null;
        log.writeTrace(
                30,
                (new StringBuffer())
                        .append(
                                "Entrando en makeBytesFromKey(SecretKey sKey, AlgorithmID keyAlg), keyAlg: ")
                        .append(algorithmid)
                        .toString());
        try {
            String s = algorithmid.getRawImplementationName();
            byte encoded[] = key.getEncoded();
            SecretKeySpec secretkeyspec = new SecretKeySpec(encoded, s);
            byte specEncoded[] = secretkeyspec.getEncoded();
            result = specEncoded;
            log.writeTrace(
                    30,
                    (new StringBuffer())
                            .append(
                                    "Saliendo de makeBytesFromKey, devolviendo bytes de la clave con longitud: ")
                            .append(result.length)
                            .toString());
        } catch (Exception exception) {
            log.writeTrace(10,
                    (new StringBuffer())
                            .append("Exception raised: ")
                            .append(TBSException.getStackTrace(exception))
                            .toString());
            throw exception;
        }
        return result;
    }

    /**
     * Converts a key into raw DES or DESede key bytes through a SecretKeyFactory. It returns null
     * for any other algorithm name, and every Throwable is logged and rethrown.
     */
    @SuppressWarnings("unused")
    private static byte[] makeBytesFromKeyName(SecretKey key, String s, ProviderInfoSet providerinfoset) throws Throwable {
        byte result[] =
                null;
        log.writeTrace(
                20,
                (new StringBuffer())
                        .append(
                                "Entrando en makeBytesFromKey(SecretKey sKey, String keyAlg, ProviderInfoSet providers), keyAlg: ")
                        .append(s)
                        .toString());
        try {
            // Only the algorithm part of a transformation is kept, so "DESede/CBC/PKCS5Padding"
            // becomes "DESede".
            if (s.indexOf("/") >= 0) {
                s = s.substring(0, s.indexOf("/"));
                log.writeTrace(30,
                        (new StringBuffer())
                                .append("Modificando el alg: ")
                                .append(s)
                                .toString());
            }
            Object obj = null;
            SecretKeyFactory secretkeyfactory;
            // With no providers the default JCE lookup is used. Otherwise Util.getInstance chooses
            // among the given providers.
            if ((providerinfoset == null)
                    || (providerinfoset.getArrayList() == null)
                    || (providerinfoset.getArrayList().size() == 0)) {
                secretkeyfactory =
                        SecretKeyFactory.getInstance(s);
            } else {
                secretkeyfactory =
                        (SecretKeyFactory) Util.getInstance(
                                javax.crypto.SecretKeyFactory.class,
                                s,
                                providerinfoset);
            }
            SecretKey secretkey = secretkeyfactory.translateKey(key);
            // DESEDE is tested before DES because "DESEDE" also contains "DES". In the opposite
            // order, triple-DES keys would go through DESKeySpec.
            if (s.toUpperCase().indexOf("DESEDE") >= 0) {
                log.writeTrace(30, "Algoritmo DESEDE encontrado.");
                DESedeKeySpec desedekeyspec = (DESedeKeySpec) secretkeyfactory
                        .getKeySpec(
                                secretkey,
                                desedeKeySpecClass == null ? (desedeKeySpecClass = classForName("javax.crypto.spec.DESedeKeySpec")) : desedeKeySpecClass);
                byte desedeKey[] = desedekeyspec.getKey();
                result = desedeKey;
            } else if (s.toUpperCase().indexOf("DES") >= 0) {
                log.writeTrace(30, "Algoritmo DES encontrado.");
                DESKeySpec deskeyspec = (DESKeySpec) secretkeyfactory
                        .getKeySpec(
                                secretkey,
                                desKeySpecClass == null ? (desKeySpecClass = classForName("javax.crypto.spec.DESKeySpec")) : desKeySpecClass);
                byte desKey[] = deskeyspec.getKey();
                result = desKey;
            }
        } catch (Throwable throwable) {
            log.writeTrace(10,
                    (new StringBuffer())
                            .append("Excepci\u00F3n durante makeBytesFromKey: ")
                            .append(TBSException.getStackTrace(throwable))
                            .toString());
            throw throwable;
        }
        return result;
    }

    /**
     * Builds a SecretKey from raw bytes using the AlgorithmID's key factory. On any Exception it
     * logs, returns null and leaves keySpec as a SecretKeySpec over the bytes, which callers use
     * as the key. A null bytes array makes that fallback constructor throw out of this method.
     */
    private SecretKey makeKeyFromBytes3(byte bytes[], AlgorithmID algorithmid, ProviderInfoSet providerinfoset) throws Exception {
        SecretKey secretkey = null;
        Object obj = null;
        String s = algorithmid.getRawImplementationName();
        log.writeTrace(
                20,
                (new StringBuffer())
                        .append(
                                "Entrando en makeKeyFromBytes(byte[] bytes, AlgorithmID keyAlgObj, ProviderInfoSet providers), keyAlg: ")
                        .append(s)
                        .toString());
        try {
            Object factoryHolder = null;
            SecretKeyFactory secretkeyfactory;
            if (providerinfoset != null)
                secretkeyfactory = algorithmid.getSecretKeyFactoryInstance(providerinfoset);
            else
                secretkeyfactory = algorithmid.getSecretKeyFactoryInstance();
            // DESEDE is checked before DES for the same substring reason. DESedeKeySpec needs at
            // least 24 bytes from offset 0 and DESKeySpec at least 8, otherwise they throw and the
            // fallback runs.
            if (s.toUpperCase().indexOf("DESEDE") >= 0) {
                DESedeKeySpec desedekeyspec = new DESedeKeySpec(bytes, 0);
                SecretKey desedeKey = secretkeyfactory.generateSecret(desedekeyspec);
                secretkey = desedeKey;
            } else if (s.toUpperCase().indexOf("DES") >= 0) {
                DESKeySpec deskeyspec = new DESKeySpec(bytes, 0);
                SecretKey desKey = secretkeyfactory.generateSecret(deskeyspec);
                secretkey = desKey;
            } else {
                // keySpec is also assigned here, so decryptSymmetric can fall back to it even when
                // translateKey succeeds.
                keySpec = new SecretKeySpec(bytes, s);
                SecretKey translatedKey = secretkeyfactory.translateKey(keySpec);
                secretkey = translatedKey;
            }
        } catch (Exception exception) {
            log.writeTrace(10,
                    (new StringBuffer())
                            .append("Excepci\u00F3n lanzada (Esperada en algunos algoritmos): ")
                            .append(TBSException.getStackTrace(exception))
                            .toString());
            keySpec = new SecretKeySpec(bytes, s);
        }
        log.writeTrace(20, "Saliendo de makeKeyFromBytes...");
        return secretkey;
    }

    /**
     * Encrypts under a freshly generated key. After a non-null result, getLaKeyBytes returns that
     * key, getInitialitationVector returns the cipher's IV, and algorithmid carries any cipher
     * parameters. Only a null data array is rejected, so an empty array is still encrypted, and
     * every Throwable becomes a logged null.
     */
    public byte[] encrypt(byte data[], AlgorithmID algorithmid, ProviderInfoSet providerinfoset) {
        try {
            log.writeTrace(20, "Entrando en constructor(init).");
            if (data == null) {
                log.writeTrace(
                        10,
                        "Comprobaci\u00F3n de par\u00E1metros: No hay datos o no hay destinatarios (certificados).");
                return null;
            }
            secretKey = generateSymmetricKey(algorithmid, providerinfoset);
            // keyBytes must be set before fillEncryptedContent, because encryptSymmetric builds
            // its key spec from it rather than from secretKey.
            keyBytes = makeBytesFromKey3(secretKey, algorithmid);
            log.writeTrace(
                    30,
                    (new StringBuffer())
                            .append("Se ha gen. una clave: ")
                            .append(secretKey)
                            .append(" que serializada ocupa (doble): ")
                            .append(keyBytes.length)
                            .append(" bytes.")
                            .toString());
            log.writeTrace(30, "Se ha generado una clave.");
            return fillEncryptedContent(data, algorithmid, providerinfoset);
        } catch (Throwable throwable) {
            log.writeTrace(10,
                    (new StringBuffer())
                            .append(
                                    "Error durante la generaci\u00F3n del EncryptDecryptUtility: ")
                            .append(TBSException.getStackTrace(throwable))
                            .toString());
            return null;
        }
    }

    /**
     * Encrypts under caller-supplied key bytes. Even if makeKeyFromBytes3 rejects them and returns
     * null, encryption still runs with a SecretKeySpec over the same bytes. Failures are logged
     * and return null.
     */
    public byte[] encrypt(byte data[], byte key[], AlgorithmID algorithmid, ProviderInfoSet providerinfoset) {
        try {
            log.writeTrace(20, "Entrando en constructor.");
            if (data == null) {
                log.writeTrace(
                        10,
                        "Comprobaci\u00F3n de par\u00E1metros: No hay datos o no hay destinatarios (certificados).");
                return null;
            }
            keyBytes = key;
            // Mainly leaves secretKey and keySpec consistent with the given bytes. The encryption
            // itself reads keyBytes.
            secretKey =
                    makeKeyFromBytes3(keyBytes, algorithmid, providerinfoset);
            log.writeTrace(30, "Se ha generado una clave.");
            return fillEncryptedContent(data, algorithmid, providerinfoset);
        } catch (Throwable throwable) {
            log.writeTrace(10,
                    (new StringBuffer())
                            .append(
                                    "Error durante la generaci\u00F3n del EncryptDecryptUtility: ")
                            .append(TBSException.getStackTrace(throwable))
                            .toString());
            return null;
        }
    }

    /**
     * Same as the six-argument overload with no AlgorithmParameters.
     */
    public byte[] encryptAsimetric(byte data[], X509Certificate x509certificate,
                                   AlgorithmID algorithmid,
                                   ProviderInfoSet providerinfoset, boolean flag)
            throws Throwable {
        return encryptAsimetric(data, x509certificate, algorithmid, providerinfoset, flag, null);
    }

    /**
     * Builds a KeyTransRecipientInfo for the algorithm and data and returns what its
     * encryptAsimetric yields. Unlike the symmetric methods, exceptions propagate to the caller.
     */
    public byte[] encryptAsimetric(byte data[], X509Certificate x509certificate,
                                   AlgorithmID algorithmid,
                                   ProviderInfoSet providerinfoset, boolean flag,
                                   AlgorithmParameters algorithmparameters) throws Throwable {
        byte result[] = null;
        KeyTransRecipientInfo keytransrecipientinfo = new KeyTransRecipientInfo(algorithmid,
                data);
        result = keytransrecipientinfo.encryptAsimetric(data,
                x509certificate,
                algorithmid,
                providerinfoset,
                algorithmparameters);
        return result;
    }

    /**
     * Same as the five-argument overload with no AlgorithmParameters.
     */
    public byte[] decryptAsimetric(byte data[], PrivateKey privatekey, AlgorithmID algorithmid,
                                   ProviderInfoSet providerinfoset)
            throws Throwable {
        return decryptAsimetric(data, privatekey, algorithmid, providerinfoset, null);
    }

    /**
     * Decrypts with the private key in Cipher.DECRYPT_MODE (value 2), using the given parameters
     * when they are non-null. Returns null when no cipher is found or the key reports an empty or
     * null algorithm name, while JCE exceptions propagate. A null privatekey throws
     * NullPointerException at getAlgorithm.
     */
    public byte[] decryptAsimetric(byte data[], PrivateKey privatekey, AlgorithmID algorithmid,
                                   ProviderInfoSet providerinfoset, AlgorithmParameters algorithmparameters)
            throws Throwable {
        byte result[] = null;
        log.writeTrace(20, "Entrando en decryptAsimetric");
        String s = privatekey.getAlgorithm();
        log.writeTrace(30,
                (new StringBuffer())
                        .append("Algoritmo de cifrado: ")
                        .append(algorithmid.toString())
                        .toString());
        Cipher cipher = algorithmid.getCipherInstance(providerinfoset);
        if (cipher == null) {
            log.writeTrace(10,
                    (new StringBuffer())
                            .append("No se encontr\u00F3 instancia para el algoritmo: ")
                            .append(algorithmid.toString())
                            .toString());
            return null;
        }
        log.writeTrace(30,
                (new StringBuffer())
                        .append("Se encontr\u00F3 instancia para el algoritmo: ")
                        .append(algorithmid.toString())
                        .toString());
        if (s != null && s.length() > 0) {
            log.writeTrace(30,
                    (new StringBuffer())
                            .append("Algoritmo de clave asociada encontrado: ")
                            .append(s)
                            .toString());
            if (algorithmparameters != null)
                cipher.init(2, privatekey, algorithmparameters);
            else
                cipher.init(2, privatekey);
            result = cipher.doFinal(data);
            log.writeTrace(20, "Saliendo de decryptAsimetric.");
            return result;
        } else {
            log.writeTrace(
                    10,
                    "Algoritmo de clave asociada no encontrado.");
            return null;
        }
    }

    /**
     * No setup is done here; every instance field starts null until an encrypt or decrypt call
     * fills it.
     */
    public EncryptDecryptUtility() {
    }

    /**
     * Returns the field's array itself, holding the key from the last encrypt or decrypt call, or
     * null before any.
     */
    public byte[] getLaKeyBytes() {
        return keyBytes;
    }

    /**
     * After encryption this is the cipher's IV, which may be null. After a parameterized
     * decryption it is the full raw parameter encoding.
     */
    public byte[] getInitialitationVector() {
        return initialitationVector;
    }

    /**
     * encryptSymmetric and the parameter branch of decryptSymmetric both overwrite this field, so
     * a value set here lasts only until one of them runs.
     */
    public void setInitialitationVector(byte vector[]) {
        initialitationVector = vector;
    }

    /**
     * ClassNotFoundException is wrapped as an unchecked NoClassDefFoundError with the original as
     * its cause, so the lookup can be used inside static field initializers and expressions.
     */
    private static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    /**
     * Lazily filled caches of Class objects. They have no initializers, so values assigned during
     * earlier static initialization are kept.
     */
    private static Class utilityClass;
    private static Class desedeKeySpecClass;
    private static Class desKeySpecClass;

}

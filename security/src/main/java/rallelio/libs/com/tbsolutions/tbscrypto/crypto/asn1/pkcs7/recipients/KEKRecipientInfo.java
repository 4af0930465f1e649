/*
 * Builds and reads the CMS recipient entry for a recipient that shares a symmetric key-encryption
 * key with the sender. On the sending side, encryptKey goes through wrapKey and getCipher to wrap
 * the content-encryption key and store the wrapped bytes. That path may write cipher parameters
 * back into the key-encryption AlgorithmID. encode then writes version, identifier, algorithm and
 * wrapped key under context tag [2]. On the receiving side, decryptKey picks a key type from the
 * algorithm, and unwrapKey rebuilds the cipher parameters from the algorithm's raw parameters
 * before unwrapping. The AlgorithmID field is mutable state shared by wrapping and encoding.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients;

import iaik.security.cipher.RC2WrapParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class KEKRecipientInfo extends RecipientInfo {

  public BigInteger version;
  private KEKIdentifier kekid;
  private AlgorithmID keyEncryptionAlgorithm;
  private byte[] encryptedKey;
  protected static Log log = Util.getLog(KEKRecipientInfo.class);

  public KEKRecipientInfo(KEKIdentifier kekidentifier, AlgorithmID keyEncryptionAlgorithm, ProviderInfoSet providers) {

    super();
    log.writeTrace(20, "Entrando en KEKRecipientInfo(KEKIdentifier kekidentifier, AlgorithmID keyEncryptionAlgorithm, ProviderInfoSet providers)...");
    version = new BigInteger("4");
    this.kekid = kekidentifier;
    // Stores a clone because wrapKey and getCipher later set parameters on this field. The
    // four-argument constructor stores its argument without cloning.
    this.keyEncryptionAlgorithm = (AlgorithmID) keyEncryptionAlgorithm.clone();
    log.writeTrace(30, "Saliendo de KEKRecipientInfo");
  }

  public KEKRecipientInfo(BigInteger version, KEKIdentifier kekid, AlgorithmID keyEncryptionAlgorithm, byte[] encryptedKey) {
    super();
    log.writeTrace(20, "Entrando en KEKRecipientInfo(BigInteger version, KEKIdentifier kekid, AlgorithmID keyEncryptionAlgorithm, byte[] encryptedKey)...");
    this.version = version;
    this.kekid = kekid;
    this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
    this.encryptedKey = encryptedKey;
    log.writeTrace(20, "Saliendo de KEKRecipientInfo(BigInteger version, KEKIdentifier kekid, AlgorithmID keyEncryptionAlgorithm, byte[] encryptedKey)...");
  }

  public BigInteger getVersion() {
    return this.version;
  }

  public KEKIdentifier getKekid() {
    return this.kekid;
  }

  public AlgorithmID getKeyEncryptionAlgorithm() {
    return this.keyEncryptionAlgorithm;
  }

  public byte[] getEncryptedKey() {
    return this.encryptedKey;
  }

  public void setVersion(BigInteger version) {
    this.version = version;
  }

  public void setKekid(KEKIdentifier kekid) {
    this.kekid = kekid;
  }

  public void setKeyEncryptionAlgorithm(AlgorithmID keyEncryptionAlgorithm) {
    this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
  }

  public void setEncryptedKey(byte[] encryptedKey) {
    this.encryptedKey = encryptedKey;
  }

  public byte[] getEncoded() throws IOException {
    BAOSInvertido baos = new BAOSInvertido();
    encode(baos);
    return baos.toByteArray();
  }

  /**
   * The null checks only log; failures are logged and rethrown as an IllegalStateException.
   */
  public void encryptKey(SecretKey key, Key keyEncryptionKey, ProviderInfoSet providers) {
    log.writeTrace(20, "Entrando en encryptKey...");
    if (this.keyEncryptionAlgorithm == null) {
      log.writeTrace(10, "Incapaz de cifrar una clave simétrica. El algoritmo de cifrado del contenido es nulo!");
    }
    if (keyEncryptionKey == null) {
      log.writeTrace(10, "Incapaz de cifrar una clave simétrica. La clave de cifrado de clave es nula!");
    }
    if (key == null) {
      log.writeTrace(10, "No se puede cifrar una clave nula!");
    }
    try {
      // Wrapping can write parameters into this.keyEncryptionAlgorithm, so encode has to run after
      // this call for them to be carried.
      this.encryptedKey = wrapKey(key, this.keyEncryptionAlgorithm, keyEncryptionKey, providers);
      log.writeTrace(30, "Saliendo de encryptKey...");
    }
    catch (Exception exc) {
      log.writeTrace(10, "Error durante encryptKey: " + TBSException.getStackTrace(exc));
      throw new IllegalStateException("Error durante encryptKey", exc);
    }
  }

  private byte[] wrapKey(SecretKey key, AlgorithmID keyEncryptionAlgorithm, Key keyEncryptionKey, ProviderInfoSet providers) {
    try {
      log.writeTrace(20, "Entrando en wrapKey...");
      Cipher ciph = null;
      byte[] marshalledKey = null;

      // getCipher returns null after logging any failure, in which case the wrap call below throws
      // and the catch rethrows it as an IllegalStateException.
      ciph = getCipher(keyEncryptionAlgorithm, Cipher.WRAP_MODE, keyEncryptionKey, providers);

      marshalledKey = ciph.wrap(key);

      // Copies the cipher's parameters, for example an IV it generated, into the AlgorithmID so
      // the receiver can rebuild them from the encoding.
      if (ciph.getParameters() != null) keyEncryptionAlgorithm.setAlgorithmParameters(ciph.getParameters());

      return marshalledKey;

    }
    catch (Throwable exc) {
      log.writeTrace(10, "Error durante wrapKey: " + TBSException.getStackTrace(exc));
      throw new IllegalStateException("Error durante wrapKey", exc);
    }
  }

  /**
   * With no usable parameters, the cipher is initialised with a SecretKeySpec built from the key
   * bytes under the algorithm's implementation name. Otherwise it is initialised with the original
   * key and the parameters, and whatever parameters the cipher ends up with are stored back. Any
   * failure is logged and null is returned instead of an exception.
   */
  private Cipher getCipher(AlgorithmID cipherAlg, int mode, Key skey, ProviderInfoSet providers)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    try {
      Cipher ciph = cipherAlg.getCipherInstance(providers);
      // Get the algorithm parameters
      AlgorithmParameters ap = cipherAlg.getAlgorithmParameters(providers);
      // Initialize the cipher
      if (ap == null || cipherAlg.getRawParameters() == null || cipherAlg.getRawParameters().length <= 0) {
        // The parameters are missing in the cipher-algorithm object
        // Use the implementation name for skey
        byte[] keyArr = normalizeKey(skey, cipherAlg);

        SecretKeySpec skeySpec = new SecretKeySpec(keyArr, cipherAlg.getRawImplementationName());
        ciph.init(Cipher.WRAP_MODE, skeySpec);
      } else {
        // AlgorithmParameters and the raw parameters are present
        ciph.init(Cipher.WRAP_MODE, skey, ap);

        AlgorithmParameters cipherParams = ciph.getParameters();
        log.writeTrace(30, "Parámetros de cifrado: " + cipherParams);
        if (cipherParams != null) {
          // Store back the algorithm parameters into the alg-field
          cipherAlg.setAlgorithmParameters(cipherParams);
        } else {
          // The cipher instance may have its parameters in its IV
          byte[] iv;
          if (ap == null && (iv = ciph.getIV()) != null) {
            try {
              // Encode the IV as an OCTET STRING and store it in the AlgorithmID
              BAOSInvertido oa = new BAOSInvertido();
              oa.write(iv);
              DerCoder.encodeOCT(iv.length, oa);
              cipherAlg.setAlgorithmParameters(oa.toByteArray());
            }
            catch (Exception nsape) {
              log.writeTrace(10, "Excepción comprobando parámetros de dominio: " + nsape.getMessage());
            }
          }
        }
      }
      return ciph;
    }
    catch (Throwable cause) {
      log.writeTrace(10, "Error durante getCipher: " + TBSException.getStackTrace(cause));
    }
    return null;
  }

  /**
   * Returns the encoded bytes of sk passed through a SecretKeySpec under the implementation name.
   * A null or empty encoding makes the SecretKeySpec constructor throw IllegalArgumentException,
   * which is logged and rethrown.
   */
  private static byte[] normalizeKey(Key sk, AlgorithmID algID) throws Exception {
    SecretKeySpec skeySpec = null;
    try {
      String algName = algID.getRawImplementationName();
      byte[] keyArrToSpec = sk.getEncoded();
      skeySpec = new SecretKeySpec(keyArrToSpec, algName);
      return skeySpec.getEncoded();
    }
    catch (Exception exc) {
      log.writeTrace(10, "Excepción : " + TBSException.getStackTrace(exc));
      throw exc;
    }
  }

  /**
   * A key that is not a SecretKey is only logged, not rejected. Any failure, including a null
   * algorithm, becomes a plain Exception that carries only the original message.
   */
  public byte[] decryptKey(Key key, ProviderInfoSet providers) throws Exception {

    byte[] encryptedKey = null;
    if (!(key instanceof SecretKey)) {
      log.writeTrace(10, "Need a secret key for decrypting the content encryption key!");
    }
    try {
      String type = null;
      if (this.keyEncryptionAlgorithm.equals(AlgorithmID.cms_3DES_wrap))
        type = "DESede";
      else if (this.keyEncryptionAlgorithm.equals(AlgorithmID.cms_rc2_wrap))
        type = "RC2";
      else if (this.keyEncryptionAlgorithm.equals(AlgorithmID.cms_idea_wrap))
        type = "IDEA";
      else {
        // For other algorithms the key type is the implementation name up to "Wrap". For
        // "AESWrap", indexOf gives 3 and type is "AES"; a name without "Wrap" leaves type null.
        String algName = this.keyEncryptionAlgorithm.getRawImplementationName();

        int pos = algName.indexOf("Wrap");
        if (pos != -1 && (pos < algName.length())) type = algName.substring(0, pos);
      }
      encryptedKey = unwrapKey(key, this.keyEncryptionAlgorithm, type, providers);
    }
    catch (Exception exc) {
      throw new Exception("Unable to decrypt encrypted content-encryption key: " + exc.getMessage());
    }

    return encryptedKey;
  }

  /**
   * Returns null when no cipher instance exists or the RC2 parameter is out of range. Otherwise it
   * returns the encoded bytes of the unwrapped key.
   */
  private byte[] unwrapKey(Key key, AlgorithmID wrapAlg, String algName, ProviderInfoSet providers) throws Exception {
    log.writeTrace(20, "Entering unwrapKey...");
    Cipher ciph = null;
    byte[] keyArr = null;
    SecretKey skeySpec = null;
    AlgorithmParameters parameters = null;
    AlgorithmID cipherAlg = wrapAlg;
    log.writeTrace(30, "The Wrap Algorithm is: " + cipherAlg.toString());
    ciph = cipherAlg.getCipherInstance(providers);
    if (ciph == null) {
      log.writeTrace(10, "It did not find instance for the algorithm: " + cipherAlg.toString());
      return null;
    }

    keyArr = normalizeKey(key, cipherAlg);
    skeySpec = new SecretKeySpec(keyArr, algName);
    log.writeTrace(30, "the skeySpec is not null");

    // The provider-specific lookup is used when a ProviderInfoSet is given. A missing algorithm
    // only means no parameters are used.
    try {
      if (providers != null)
        parameters = cipherAlg.getAlgorithmParameters(null, providers);
      else
        parameters = cipherAlg.getAlgorithmParameters();
    }
    catch (NoSuchAlgorithmException exc) {
      parameters = null;
    }

    try {
      // Without parameters the cipher is initialised with a key alone; the caller's key is
      // preferred over skeySpec whenever it is non-null.
      if (parameters == null || cipherAlg.getRawParameters() == null || cipherAlg.getRawParameters().length <= 0) {
        if (key != null) {
          log.writeTrace(30, "Key not null!!.");
          ciph.init(Cipher.UNWRAP_MODE, key);
        } else {
          ciph.init(Cipher.UNWRAP_MODE, skeySpec);
        }
      } else {
        byte[] algorithmData = cipherAlg.getRawParameters();
        log.writeTrace(30, "cipherAlg.getRawParameters(): " + cipherAlg.getRawParameters());
        AlgorithmParameterSpec pspec = null;
        if (cipherAlg.getImplementationName().toUpperCase().indexOf("RC2") >= 0) {
          log.writeTrace(30, "RC2-WRAP");
          ByteArrayInputStream is = new ByteArrayInputStream(algorithmData);
          Compiler comp = new Compiler(is);
          // RC2 raw parameters are read as an INTEGER version that maps to effective key bits. The
          // three fixed values are checked first, so 58 gives 128, not 58; 120 gives 64 and 160
          // gives 40. Any other value from 32 to 256 is used as it is, so 100 gives 100 bits, and
          // anything else, such as 10, makes the method return null.
          BigInteger version = comp.entero();
          log.writeTrace(30, "The version is: " + version.intValue());
          int effectiveKeyBits;
          if (version.equals(new BigInteger("58")))
            effectiveKeyBits = 128;
          else if (version.equals(new BigInteger("120")))
            effectiveKeyBits = 64;
          else if (version.equals(new BigInteger("160")))
            effectiveKeyBits = 40;
          else if ((version.compareTo(new BigInteger("32")) >= 0) && (version.compareTo(new BigInteger("256")) <= 0))
            effectiveKeyBits = version.intValue();
          else {
            log.writeTrace(10, "Incorrect effective Key Bits");
            return null;
          }
          log.writeTrace(30, "Effective key bits: " + effectiveKeyBits);
          pspec = new RC2WrapParameterSpec(effectiveKeyBits);

        } else {
          // Skip the two-byte OCTET STRING header; the rest is the IV
          IvParameterSpec ivParamSpec = new IvParameterSpec(algorithmData, 2, algorithmData.length - 2);
          pspec = ivParamSpec;
        }
        log.writeTrace(30, "AlgorithmParameterSpec not null (generated correctly)!!.");
        if (key != null) {
          log.writeTrace(30, "Key not null!!.");
          ciph.init(Cipher.UNWRAP_MODE, key, pspec);
        } else {
          log.writeTrace(30, "Initializing cipher without keyEncryptionKey.");
          ciph.init(Cipher.UNWRAP_MODE, skeySpec, pspec);
        }
      }
    }
    catch (Throwable cause) {
      // Initialisation errors are only logged, and unwrap is still attempted on the cipher as it
      // stands.
      log.writeTrace(30, "Error initialitation cipher: " + TBSException.getStackTrace(cause));
    }

    // algName sets the algorithm of the returned SecretKey, which normalizeKey then reduces to its
    // encoded bytes.
    key = ciph.unwrap(this.encryptedKey, algName, Cipher.SECRET_KEY);
    keyArr = normalizeKey(key, cipherAlg);
    log.writeTrace(30, "The Bytes From Key is : " + keyArr);

    return keyArr;
  }

  public void encode(OutputStream os) throws IOException {

    // The stream must be a BAOSInvertido. Fields are written last to first, each content before
    // its header: the wrapped key as an OCTET STRING, then algorithm, identifier and version, then
    // the length and finally tag 0xA2. Read forward, the output is therefore [2] { version, kekid,
    // algorithm, encryptedKey }.
    int cont = ((BAOSInvertido) os).size();
    if (this.encryptedKey == null) {
      log.writeTrace(30, "The encrypted key is null");
    }
    // encryptedKey must already be set, by encryptKey or by the four-argument constructor, because
    // the null check above only logs.
    os.write(this.encryptedKey);
    DerCoder.encodeOCT(this.encryptedKey.length, os);
    this.keyEncryptionAlgorithm.encode(os);
    this.kekid.encode(os);
    DerCoder.encodeInt(this.version, os);
    // Only the length is written here, since the context tag [2] written next takes the place of a
    // SEQUENCE tag.
    DerCoder.longitud(((BAOSInvertido) os).size() - cont, os);
    // context tag [2], constructed
    os.write(0xA2);
  }

}

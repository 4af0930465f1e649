package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients;

import iaik.asn1.ObjectID;
import iaik.security.cipher.RC2WrapParameterSpec;
import iaik.security.dh.ESDHKEKParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Encapsula los datos que contiene un elemento de tipo
 * RecipientEncryptedKey.
 */

public class RecipientEncryptedKey {
  private KeyAgreeRecipientIdentifier rid;
  private byte[] encryptedKey;

  /** Referencia al Log de la clase */
  protected static Log log =
    Util.getLog(RecipientEncryptedKey.class);

  /** Constructor del objeto con el identificador del iniciador
   * de la Key Exchange P2P
   * @param rid identificador del iniciador de la key exchange P2P */
  public RecipientEncryptedKey(KeyAgreeRecipientIdentifier rid) {
    this.rid = rid;
  }

  /** Constructor del objeto con la clave de cifrado cifrada
   * e identificador del iniciador de la Key Exchange P2P
   * @param rid identificador del iniciador de la key exchange P2P
   * @param encryptedKey clave de cifrado cifrada */
  public RecipientEncryptedKey(KeyAgreeRecipientIdentifier rid,
    byte[] encryptedKey) {
    this.rid = rid;
    this.encryptedKey = encryptedKey;
  }

  /** Devuelve el identificador del iniciador de la key exchange P2P
   * @return
   * KeyAgreeRecipientIdentifier con el identificador del iniciador
   * de la key exchange P2P */
  public KeyAgreeRecipientIdentifier getRid() {
    return this.rid;
  }

  /** Devuelve la clave de cifrado cifrada
   * @return array con los bytes de la clave de cifrado cifrada */
  public byte[] getEncryptedKey() {
    return this.encryptedKey;
  }

  /** Asigna el identificador del iniciador de la key exchange P2P
   * @param rid identificador del iniciador de la key exchange P2P */
  public void setRid(KeyAgreeRecipientIdentifier rid) {
    this.rid = rid;
  }

  /** Establece la clave de cifrado cifrada
   * @param encryptedKey clave de cifrado cifrada */
  public void setEncryptedKey(byte[] encryptedKey) {
    this.encryptedKey = encryptedKey;
  }

  /** Devuelve el RecipientEncryptedKey codificado en DER
   * @return array con los bytes del RecipientEncryptedKey codificado
   * @throws IOException */
  public byte[] getEncoded() throws IOException {
    BAOSInvertido baos = new BAOSInvertido();
    encode(baos);
    return baos.toByteArray();
  }

  /** Codifica en DER el RecipientEncryptedKey
   * @param os BAOSInvertido en el que se añadirá el RecipientEncryptedKey codificado
   * @throws IOException */
  public void encode(OutputStream os) throws IOException {
    int di = ((BAOSInvertido)os).size();
    os.write(encryptedKey);
    DerCoder.encodeOCT(encryptedKey.length, os);
    rid.encode(os);
    DerCoder.encodeSEQ(((BAOSInvertido)os).size() - di, os);
  }

  /** Cifra la clave de sesión con la shared key encryption key.
   * @param sessionKey clave de cifrado simétrico usada para cifrar el EnvelopedContent
   * @param kdfOid algoritmo de acuerdo de claves con el que se deriva la clave de cifrado
   * @param senderPrivateKey clave privada del iniciador
   * @param recipientPublicKey clave publica del destinatario
   * @param keyEncryptionAlgorithmID formato para cifrar la clave de sesión
   * @param ukm Datos que añadir al valor de la clave derivada
   * @param providers almacén de proveedores criptograficos */
  public void encryptKey(SecretKey sessionKey,
    AlgorithmID kdfOid, PrivateKey senderPrivateKey,
    PublicKey recipientPublicKey, AlgorithmID keyEncryptionAlgorithmID, byte[] ukm,
    ProviderInfoSet providers) {

    SecretKey sharedKeyEncryptionKey;
    Object param = null;

    // Se obtiene el algoritmo de la clave de cifrado 
    // ("cms_3des_wrap" o "cms_rc2wrap") y se convierte en "DESede" o "RC2"
    String seckeyAlgorithm = null;

    try {
      if (keyEncryptionAlgorithmID.equals(AlgorithmID.cms_3DES_wrap)) {
        /* Se fuerza la codificación de los parámetros ausentes
         * como NULL */
        keyEncryptionAlgorithmID.encodeAbsentParametersAsNull(true);

        /* Si el algoritmo de cifrado de la clave es "cms_3des_wrap"
         * el algoritmo de la clave esperado por el provedor de seguridad
         * es "DESede" */
        seckeyAlgorithm = "DESede";
      }
      else if (keyEncryptionAlgorithmID.equals(AlgorithmID.cms_rc2_wrap)) {
        /* Si el algoritmo de cifrado de la clave es "cms_rc2_wrap"
         * el algoritmo de la clave esperado por el provedor de seguridad
         * es "RC2" */
        seckeyAlgorithm = "RC2";
      }
      else if (keyEncryptionAlgorithmID.equals(AlgorithmID.cms_idea_wrap)) {
        /* Si el algoritmo de cifrado de la clave es "cms_idea_wrap"
         * el algoritmo de la clave esperado por el provedor de seguridad
         * es "IDEA" */
        seckeyAlgorithm = "IDEA";
      }
      else {
        // Se obtiene el nombre del algoritmo de cifrado
        String algName = keyEncryptionAlgorithmID.getRawImplementationName();
        // Se obtiene la posición en la que se encuentra "Wrap"
        int wrapIndex = algName.indexOf("Wrap");
        if (wrapIndex != -1 && wrapIndex < algName.length()){
          // Se obtiene el nombre del algoritmo delante de "Wrap"
          seckeyAlgorithm = algName.substring(0, wrapIndex);
        }
      }

      // Se llama al método createSharedKeyEncryptionKey para generar la clave
      // con la que se cifrará la clave de cifrado
      sharedKeyEncryptionKey = createSharedKeyEncryptionKey(senderPrivateKey,
        recipientPublicKey, kdfOid, ukm, seckeyAlgorithm);
    }

    catch (Exception e) {
      log.writeTrace(10,
        "Error creating shared key encryption key: " +
        TBSException.getStackTrace(e));
      throw new IllegalStateException("Error creating shared key encryption key", e);
    }

    try {
      // cifrado de la clave real de cifrado simétrico
      encryptedKey = wrapKey(sessionKey, keyEncryptionAlgorithmID,
        sharedKeyEncryptionKey, providers);

      /* Se establece como parámetros del algoritmo de acuerdo de claves
       * el keyEncryptionAlgorithmID codificado */
      kdfOid.setAlgorithmParameters(keyEncryptionAlgorithmID.
        getEncoded());
    }
    catch (Exception e) {
      log.writeTrace(10,
        "Error wrapping content encryption key: " + e.getMessage());
      throw new IllegalStateException("Error wrapping content encryption key", e);
    }
  }

  /** Generar la Shared Key Encryption Key a través del algoritmo de acuerdo
   * de claves "ESDH" (Ephemeral Static Diffie-Hellman).
   *
   * La generación de la Shared Key encryption key necesita una clave privada,
   * una clave pública y un algoritmo para crear la clave envolvente de la
   * clave final de cifrado simétrico.
   * 
   * @param senderPrivateKey  Clave privada que se utiliza en la generación
   *             de la Shared Key Encryption Key
   * @param recipientPublicKey  Clave publica que se utiliza en la
   *                    generación de la Shared Key Encryption Key
   * @param oid  OID del algoritmo utilizado para la generación de la
   *             Shared Key Encryption Key
   * @param ukm  El Key Derivation Function User Keying Material,
   *             parametros adicionales de entrada al algoritmo de
   *             acuerdo de claves.
   * @param algorithm una cadena con el algoritmo con el que se creará
   *         la clave en el método de creación de SecretKey
   * @return clave generada para la Shared Key Encryption Key */
  private static SecretKey createSharedKeyEncryptionKey(PrivateKey senderPrivateKey,
    PublicKey recipientPublicKey, AlgorithmID oid, byte ukm[],
    String algorithm) {

    SecretKey sharedKey = null;
    KeyAgreement ek;

    /* prepare the ESDHKEKParameterSpec */
    AlgorithmParameterSpec parameterSpec = null;

    try {
    	
      if (!oid.equals(AlgorithmID.esdhKeyAgreement) &&
        !oid.equals(AlgorithmID.ssdhKeyAgreement)) {
    	  
        log.writeTrace(10, "Algoritmo: " +
          oid.getRawImplementationName() + " no soportado para crear " +
          "Shared Key Encryption Key!");
  
        return null;
      }

      if (algorithm.equals("DESede")) {
        // Tamaño de la clave para el algoritmo cms_3des_wrap
        // (192 bits = 24 bytes = 3 bloques de 64 bits)
        int keySize1 = 192;  // Tamaño en bits
        /* crea el parametro con el identificador de algoritmo cms_3DES_wrap
         * y un tamaño de clave de 192 bits */
        parameterSpec = new ESDHKEKParameterSpec(new ObjectID(AlgorithmID.
          cms_3DES_wrap.getAlgorithm()), keySize1);
      } else if (algorithm.equals("RC2")) {
        // Tamaño de la clave para el algoritmo cms_rc2_wrap
        // (128 bits = 16 bytes = 2 bloques de 64 bits)
        int keySize2 = 128;
        /* crea el parametro con el identificador de algoritmo cms_rc2_wrap
         * y un tamaño de clave de 128 bits */
        parameterSpec = new ESDHKEKParameterSpec(new ObjectID(AlgorithmID.
          cms_rc2_wrap.getAlgorithm()), keySize2);
      } else if (algorithm.equals("IDEA")) {
        /* crea el parametro con el identificador de algoritmo cms_idea_wrap
         * y un tamaño de clave de 128 bits */
        parameterSpec = new ESDHKEKParameterSpec(new ObjectID(AlgorithmID.
          cms_idea_wrap.getAlgorithm()), 128);
      }

      if (ukm != null && parameterSpec != null) {
        ((ESDHKEKParameterSpec)parameterSpec).setPartyAInfo(ukm);
      }
      
      // se crea el Key Agreement (basado en ESDH)  y se inicializa con la
      // clave del remitente y el algoritmo de generación de clave para el
      // algoritmo de cifrado simétrico (cms_3DES_wrap o cms_rc2_wrap)
      ek = KeyAgreement.getInstance("ESDH");
      ek.init(senderPrivateKey, parameterSpec);

      ek.doPhase(recipientPublicKey, true);

      /* Genera la Shared Key Encryption Key con el algoritmo indicado */
      sharedKey = ek.generateSecret(algorithm);
    }
    catch (Throwable t) {
      log.writeTrace(10,
        "Error durante createSharedKeyEncryptionKey: " +
        TBSException.getStackTrace(t));
      throw new IllegalStateException("Error durante createSharedKeyEncryptionKey", t);
    }

    return sharedKey;
  }

  /** Wrapping the content encryption key. En este método la clave de cifrado
   * de mensaje ("Content Encryption Key") se cifra con la clave de cifrado de
   * clave ("Shared Key Encryption Key").
   * @param key clave de cifrado usada para cifrar el EnvelopedContent
   * @param wrappingAlgID algoritmo identificador usado para cifrar la clave
   * @param wrappingKey Shared Key Encryption Key
   * @param providers proveedores
   * @return key clave de cifrado de contenido cifrada con la Shared Key
   * Encryption Key */
  private byte[] wrapKey(SecretKey key, AlgorithmID wrappingAlgID,
    Key wrappingKey, ProviderInfoSet providers) {
    try {
      // Se obtiene un objeto Cipher con el algoritmo necesario
      Cipher wrapper = getCipher(wrappingAlgID, Cipher.WRAP_MODE, wrappingKey,
        providers);
      // Se cifra la clave simétrica de cifrado de mensaje
      byte[] wrappedKey = wrapper.wrap(key);
      
      // Si hay parametros de algoritmo generados por el Cipher
      if(wrapper.getParameters() != null) {
        // Se establecen los parámetros en el AlgorithmID
        wrappingAlgID.setAlgorithmParameters(wrapper.getParameters());
      }
      return wrappedKey;
    }
    catch (Throwable t) {
      log.writeTrace(10,
        "Error durante wrapKey: " + TBSException.getStackTrace(t));
      throw new IllegalStateException("Error durante wrapKey", t);
    }
  }

  /** Obtiene un objeto Cipher de un proveedor JCE dependiendo del algoritmo
   * configurado y el modo de operación.
   * @param algID identificador del algoritmo
   * @param mode modo de operación del algoritmo "Cipher.WRAP_MODE" o
   * "Cipher.UNWRAP_MODE"
   * @param key clave de cifrado usada para cifrar el EnvelopedContent
   * @param providers proveedores
   * @return un objeto Cipher los atributos dados */
  private Cipher getCipher(AlgorithmID algID, int mode, Key key,
    ProviderInfoSet providers) throws InvalidAlgorithmParameterException,
    InvalidKeyException, NoSuchAlgorithmException {

    try {
      //obtenemos un objeto Cipher
      Cipher cipher = algID.getCipherInstance(providers);

      /*si tenemos parametros del algoritmo
       * <tipoalgoritmo>.getRawParameters() != null
       * y <tipoalgoritmo>.getRawParameters()>0 que indica que no son empty */
      if (algID.getAlgorithmParameters() != null &&
            algID.getRawParameters() != null &&
            algID.getRawParameters().length > 0) {
        //simplemente los usamos
        cipher.init(mode, key, algID.getAlgorithmParameters());

        // Si hay parametros de algoritmo generados por el Cipher (IV)
        AlgorithmParameters cipherParam = cipher.getParameters();
        if(cipherParam != null){
          // Se establecen en el AlgorithmID
          algID.setAlgorithmParameters(cipherParam);
        }
        // Sino, si el AlgorithmID no tiene parámetros
        else if (algID.getAlgorithmParameters() == null) {
          // Se obtiene el IV que se está usando
          byte[] iv = cipher.getIV();
          if (iv != null) {
            try {
              // Se mete dentro de un BAOSInvertido
              BAOSInvertido baosArgParametros = new BAOSInvertido();
              baosArgParametros.write(iv);
              // Se crea un OCTET STRING con el IV
              DerCoder.encodeOCT(iv.length, baosArgParametros);
              // Se establece el OCTET STRING del IV como parametros del AlgId
              algID.setAlgorithmParameters(baosArgParametros.toByteArray());
            }
            catch (Exception e) {
              log.writeTrace(10,
                "Excepción comprobando parámetros de domain: " + e.getMessage());
            }
          }
        }
      }
      /*en otro caso */
      else{
    	  
        SecretKeySpec secretKeySpec;
        //se obtiene una clave del algoritmo correspondiente si es necesario
        byte[] encodedKeyValue = makeBytesFromKey(key, algID);

        //se la asignamos al cipher convirtiéndola si es preciso
        secretKeySpec = new SecretKeySpec(encodedKeyValue,
          algID.getRawImplementationName());
        cipher.init(mode, secretKeySpec);
      }

      return cipher;
    }
    catch (Throwable t) {
      log.writeTrace(10,
        "Error durante getCipher: " + TBSException.getStackTrace(t));
      return null;
    }
  }

  /** A partir de un algoritmo y una clave si la clave no es del algoritmo
   * convierte la clave en un array de bytes para poder crear una
   * nueva clave utilizando la clave actual como soporte
   * @param key Clave a convertir si es necesario en bytes
   * @param algID algoritmo especificando la clave
   * @return array de bytes conteniendo la clave para el algoritmo apropiado
   * @throws Exception */
  private static byte[] makeBytesFromKey (Key key,
    AlgorithmID algID) throws Exception {

    byte[] byteskeyValue = null;
    SecretKeySpec secretKeySpec;
    try {
      String algorithmName = algID.getRawImplementationName();
      // Clave en bytes
      byte newkeyBytes[] = key.getEncoded();
      // Se crea un SecretKeySpec con los bytes de la clave
      secretKeySpec = new SecretKeySpec(newkeyBytes, algorithmName);
      // Se reobtiene el valor en bytes
      byteskeyValue = secretKeySpec.getEncoded();
    }
    catch (Throwable t) {
      log.writeTrace(10,
        "Error durante makeBytesFromKey: " + TBSException.getStackTrace(t));
    }
    return byteskeyValue;
  }

  /** Descifra la clave de sesión con la shared key encryption key.
   * @param kdfOid algoritmo de acuerdo de claves con el que se deriva la clave de cifrado
   * @param senderPrivateKey clave privada del iniciador
   * @param senderPublicKey clave publica del iniciador
   * @param algID algoritmo de cifrado de la clave
   * @param ukm Datos que añadir al valor de la clave derivada
   * @param providers almacén de proveedores,
   * @return session key sessionkey en texto plano */
  public byte[] decryptKey (AlgorithmID kdfOid, PrivateKey senderPrivateKey,
    PublicKey senderPublicKey, AlgorithmID algID, byte[] ukm,
    ProviderInfoSet providers) {

    SecretKey sharedKeyEncryptionKey;
    String seckeyAlgorithm = null;

    /* Se convierte el algoritmo de la clave que se esperaba generar (ej.
     * cms3DESwrap) al formato del proveedor seguridad (ej. DESede) */
    try {
      if (algID.equals(AlgorithmID.cms_3DES_wrap)) {
        seckeyAlgorithm = "DESede";
      }
      else if (algID.equals(AlgorithmID.cms_rc2_wrap)) {
        seckeyAlgorithm = "RC2";
      }
      else if (algID.equals(AlgorithmID.cms_idea_wrap)) {
        seckeyAlgorithm = "IDEA";
      }
      else {
        // Se obtiene el nombre del algoritmo de cifrado
        String algName = algID.getRawImplementationName();
        // Se obtiene la posición en la que se encuentra "Wrap"
        int wrapIndex = algName.indexOf("Wrap");
        if (wrapIndex != -1 && wrapIndex < algName.length()){
          // Se obtiene el nombre del algoritmo delante de "Wrap"
          seckeyAlgorithm = algName.substring(0, wrapIndex);
        }
      }

      // Se genera la clave con la que se cifró la clave de cifrado
      sharedKeyEncryptionKey = createSharedKeyEncryptionKey(senderPrivateKey,
        senderPublicKey, kdfOid, ukm, seckeyAlgorithm);
    }
    catch (Exception e) {
      log.writeTrace(10,
        "Error creando shared key encryption key: " + e.getMessage());
      return null;
    }

    try {
      // Se desenvuelve la clave de cifrado
      return unwrapKey(sharedKeyEncryptionKey, algID, seckeyAlgorithm,
        providers);
    }
    catch (Throwable t) {
      log.writeTrace(10,
        "Error unwrapping clave de cifrado del contenido: " +
        TBSException.getStackTrace(t));
      return null;
    }
  }

  /** Unwrapping de la clave de cifrado del contenido.
   * Aquí se descifrará la clave una vez que haya sido desenvuelta, utilizando
   * el algoritmo simétrico indicado.
   * @param unwrappingKey clave de cifrado usada para descifrar el EnvelopedContent
   * @param wrappingAlgID algoritmo utilizado para cifrar el contenido
   * @param seckeyAlgorithm algoritmo de la clave esperada en el formato del
   * proveedor de seguridad (DESede, RC2, IDEA)
   * @param providers proveedores
   * @return bytes de la clave de cifrado de contenido descifrada */
  private byte[] unwrapKey(Key unwrappingKey, AlgorithmID wrappingAlgID,
    String seckeyAlgorithm, ProviderInfoSet providers) throws Throwable {

    byte [] secKey = null;
    AlgorithmParameters algParams = null;
    AlgorithmParameterSpec algParamSpec = null;

    // Se obtiene el algoritmo del Cipher con el que se desenvolver la clave
    Cipher guider = wrappingAlgID.getCipherInstance(providers);
    if (guider == null) {
      log.writeTrace(10,
        "No encontrada una instancia del algoritmo: " +
        wrappingAlgID.toString());
      return null;
    }

    // Clave convertida a byte[]
    byte[] spKeyBytes = makeBytesFromKey(unwrappingKey, wrappingAlgID);

    /* Se crea una SecretKey con el algoritmo de la clave esperado
     * (seckeyAlgorithm) para inicializar el Cipher */
    SecretKeySpec secKeySpecRecipient =
      new SecretKeySpec(spKeyBytes, seckeyAlgorithm);

    try {
      if (providers != null){
        /* Se obtiene los parámetros requeridos por la instancia del algoritmo
         * (IV, salt, etc) con el provider */
        algParams = wrappingAlgID.getAlgorithmParameters(providers);
      } else {
        /* Se obtiene los parámetros requeridos por la instancia del algoritmo
         * (IV, salt, etc) */
        algParams = wrappingAlgID.getAlgorithmParameters();
      }
    } catch (NoSuchAlgorithmException nsae) {
      algParams = null;
    }

    /* Si algParams != null significa que el algoritmo necesita parámetros
     * de uso en el SecretKeySpec
     * Si wrappingAlgID.getRawParameters() != null significa que hay
     * parámetros que añadir al SecretKeySpec
     * Si wrappingAlgID.getRawParameters().length > 0 significa que se han
     * obtenido esos parámetros */
    // Unos parámetros NULL (05 00, los de cms_3DES_wrap) no llevan IV
    if (algParams != null && wrappingAlgID.getRawParameters() != null &&
        wrappingAlgID.getRawParameters().length > 0 && wrappingAlgID.getRawParameters()[0] != 0x05) {
      
      byte[] rawParameters = wrappingAlgID.getRawParameters();

      if (wrappingAlgID.getImplementationName().toUpperCase().indexOf("RC2")
        >= 0) {

        // Se obtiene los efective key bits
        ByteArrayInputStream bais = new ByteArrayInputStream(rawParameters);
        rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler cmp =
          new rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler(bais);

        BigInteger effKeyBitsParam = cmp.entero();
        int effKeyBits;


        if (effKeyBitsParam.equals(new BigInteger("58"))) {
          effKeyBits = 128;
        }
        else if (effKeyBitsParam.equals(new BigInteger("120"))) {
          effKeyBits = 64;
        }
        else if (effKeyBitsParam.equals(new BigInteger("160"))) {
          effKeyBits = 40;
        }
        else {
          if (effKeyBitsParam.compareTo(new BigInteger("32")) >= 0 && effKeyBitsParam.compareTo(
            new BigInteger("256")) <= 0) {
            effKeyBits = effKeyBitsParam.intValue();
          }
          else {
            log.writeTrace(10, "Incorrecta effective Key Bits");
            return null;
          }
        }

        /* Se crea un RC2WrapParameterSpec con los effective key bits */
        algParamSpec = new RC2WrapParameterSpec(effKeyBits);
      }
      else {
        /* Se crea un IvParameterSpec que encapsulará el IV de rawParameters
         * que se debe facilitar al Cipher para descifrar */
        algParamSpec = new IvParameterSpec(rawParameters, 2,
          (rawParameters.length - 2));
      }
      /* Tanto para RC2 como para los otros algoritmos, se inicializa el
       * Cipher con el SecretKeySpec o la clave y los parámetros del
       * algoritmo */
      if (unwrappingKey != null) {
        guider.init(Cipher.UNWRAP_MODE, unwrappingKey, algParamSpec);
      }
      else {
        guider.init(Cipher.UNWRAP_MODE, secKeySpecRecipient, algParamSpec);
      }
    }
    else {
      /* Si wrappingAlgID.getRawParameters() == null o wrappingAlgID.getRawParameters().length == 0
       * no hay parámetros para el construir el algoritmo de cifrado, por lo que se inicializa
       * el Cipher solamente con la clave */
      if (unwrappingKey != null) {
        guider.init(Cipher.UNWRAP_MODE, unwrappingKey);
      } else {
        guider.init(Cipher.UNWRAP_MODE, secKeySpecRecipient);
      }
    }

    /* Se desenvuelve la clave del algoritmo simétrico */
    Key recoveredKey = guider.unwrap(encryptedKey,
      seckeyAlgorithm, Cipher.SECRET_KEY);

    // Se obtiene la clave en los bytes
    secKey = makeBytesFromKey(recoveredKey, wrappingAlgID);

    // Se devuelve el resultado final
    return secKey;
  }
}

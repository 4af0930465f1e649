package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KEKIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KEKRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyTransRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.ParamsDecryptInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.PasswordRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.RecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.RecipientInfos;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;

/**
 * EnvelopedData: Datos cifrados.
 */
public class PKCS7EnvelopedData implements PKCS7 {

    //PKCS#7 object OID
    public static String oid = "1.2.840.113549.1.7.3";

    //Algoritmo de cifrado simétrico por defecto
    public static String DEFAULT_SIMETRIC_CIPHER_ALG = "IDEA/CBC";

    //Algoritmo de cifrado asimétrico por defecto.
    public static String DEFAULT_ASIMETRIC_CIPHER_ALG = "RSA/PKCS1";

    //Logging
    protected static Log log = Util.getLog(PKCS7EnvelopedData.class);

    //Version
    private BigInteger version = new BigInteger("0");

    //Mensaje
    private EncryptedContentInfo encryptedContentInfo;

    //Bytes clave del mensaje
    private byte[] keyBytes;

    //Clave del mensaje
    private SecretKey secretKey;

    //Especificación de clave del mensaje
    private SecretKeySpec secretKeySpec;

    //Contiene los destinatarios del mensaje
    private RecipientInfos recipientInfos;

    //Vector de inicialización del cifrado
    private byte[] initVector = null;

    //Parámetros del cifrado
    private AlgorithmParameters algorithmParameters = null;

    private Vector reserved;

    /* OriginatorInfo: CertificateChoices  (opcional) */
    private CertificateChoices certificateChoices;

    /* OriginatorInfo: RevocationInfoChoices (opcional) */
    private RevocationInfoChoices revocationInfoChoices;

    //Atributos opcionales
    private Vector unprotectedAttrs;

    //Especifica si los datos están o no encapsulados en el EnvelopedData
    private boolean contentAttached = true;


    private long explicitContentSize;


    /**
     * Indica si un objeto PKCS7 tiene la estructura mínima necesaria para ser bien definido (contendrá
     * al menos un RecipientInfo).
     */
    public boolean isWellDefined() {
        // Encoding requires both encrypted content and at least one recipient. When this is false,
        // encode only logs.
        if (encryptedContentInfo != null &&
            recipientInfos != null && recipientInfos.hasRecipientInfos())
            return true;
        else
            return false;
    }

    /**
     * Indica si el PKCS7 tiene contenido.
     */
    public boolean hasContent() {
        if (encryptedContentInfo != null) return true;
        else return false;
    }

    /**
    * Indica que el contenido no irá adjunto al EnvelopedData.
    */
   public void setDetachedContent() {
       contentAttached = false;
   }

   /**
    * Indica si los datos están o no encapsulados en el EnvelopedData.
    *
    * @return   Verdadero si es detached.
    */
   public boolean isDetachedContent() {
       if (!contentAttached) return true;
       else return false;
   }


    /**
     * Obtiene el OID del PKCS7 object.
     *
     * @return   OID del PKCS#7 object.
     */
    public String getObjectID() {
        return oid;
    }

    /**
     * Obtiene los contenidos cifrados del EnvelopedData.
     *
     * @return   Contenidos cifrados.
     */
    public Object getData() {
        if (encryptedContentInfo != null && encryptedContentInfo.hasEncryptedContent())
            return encryptedContentInfo.getEncryptedContent();
        else return null;
    }

    /**
     * Obtiene la clave de cifrado del mensaje. Puede ser nula.
     *
     * @return   Clave de cifrado del mensaje.
     */
    public SecretKey getSecretKey() {
        return secretKey;
    }

    /**
     * Compara el contenido cifrado de este EnvelopedData con los datos de otro.
     *
     * @return   Verdadero si es el mismo objeto o si el contenido cifrado coincide con los datos del otro.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            if (!(obj instanceof PKCS7EnvelopedData)) {
                return false;
            } else {
                PKCS7EnvelopedData other = (PKCS7EnvelopedData)obj;
                // This compares the EncryptedContentInfo with the other object's encrypted bytes
                // (getData), not with its EncryptedContentInfo. It throws when
                // encryptedContentInfo is null.
                return encryptedContentInfo.equals(other.getData());
            }
        }
    }

    /**
     * Verifica si el objeto PKCS#7 posee atributos no protegidos.
     *
     * @return   True si el vector unprotectedAttrs contiene atributos.
     */
    public boolean hastUnprotectedAttrs() {
        if (unprotectedAttrs != null && unprotectedAttrs.size() > 0)
            return true;
        return false;
    }

    /**
     * Permite establecer un conjunto de atributos que se deben añadir al EnvelopedData.
     *
     * @param unprotectedAttrs   Atributos a añadir al EnvelopedData.
     */
    public void setUnprotectedAttrs(Vector unprotectedAttrs) {
        // A null argument is ignored, so attributes cannot be cleared this way.
        if (unprotectedAttrs != null) {
            this.unprotectedAttrs = unprotectedAttrs;
            // The version is set to 2 here, but any later updateVersion call may change it again.
            version = new BigInteger("2");
        }
    }

    /**
     * Obtiene la clave simétrica cifrada (encryptedKey) para un recipient específico,
     * identificado por el IssuerAndSerialNumber.
     *
     * @param recipientID   Identifica al recipient (destinatario).
     * @return   Clave simétrica cifrada, o null si el recipient no es un KeyTransRecipientInfo.
     */
    public byte[] getEncryptedKey(IssuerAndSerialNumber recipientID) {
        log.writeTrace(20,"Entrando en getEncryptedKey");
        RecipientInfo ri = getRecipientInfo(recipientID);
        if (ri instanceof KeyTransRecipientInfo) {
            KeyTransRecipientInfo ka = (KeyTransRecipientInfo) ri;
            byte[] bytes =  ka.getEncryptedKey();
            return bytes;
        } else {
            log.writeTrace(10,"No se trabaja con otras instancias q no sean KeyTransRecipientInfo, resto de opciones no implementadas");
            return null;
        }
    }

    /**
     * Obtiene la clave simétrica cifrada (encryptedKey) para un recipient específico,
     * identificado por el SubjectKeyID.
     *
     * @param recipientID   Identifica al recipient (destinatario).
     * @return   Clave simétrica cifrada, o null si el recipient no es un KeyTransRecipientInfo.
     */
    public byte[] getEncryptedKey(byte[] recipientID) {
        log.writeTrace(20,"Entrando en getEncryptedKey");
        RecipientInfo ri = getRecipientInfo(recipientID);
        if (ri instanceof KeyTransRecipientInfo) {
            KeyTransRecipientInfo ka = (KeyTransRecipientInfo) ri;
            byte[] bytes =  ka.getEncryptedKey();
            return bytes;
        } else {
            log.writeTrace(10,"No se trabaja con otras instancias q no sean KeyTransRecipientInfo, resto de opciones no implementadas");
            return null;
        }
    }

    public void setEncryptedContentInfo(EncryptedContentInfo ec) {
        // A null argument is ignored and the existing content is kept.
        if (ec != null) this.encryptedContentInfo = ec;
    }

    public void setExplicitContentSize(long size){
    }


    /**
     * Obtiene el contenido del EnvelopedData.
     *
     * @return   EncryptedContentInfo: Contenido del EnvelopedData.
     */
    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    private RecipientInfo getRecipientInfoAt(Integer pos) {
        return recipientInfos.getRecipientInfo(pos.intValue());
    }

    /**
     * Obtiene los contenidos descifrados del mensaje. Para acceder a ellos se recupera previamente la clave
     * de cifrado del mensaje.
     *
     * @param params   Parametros para descifrar.
     * @return   Contenido descifrado.
     */
    public byte[] getDecryptedContentInfo(ParamsDecryptInfo params) {
        log.writeTrace(20, "Entrando en getDecryptedContentInfo");

        try {

            if (encryptedContentInfo.hasEncryptedContent()) {
                RecipientInfo rec = null;
                // 0: KeyTransRecipientInfo
                if (params.getRecipientType() == 0) {
                    // The issuer and serial number take precedence, and the subject key identifier
                    // is used only when they are absent.
                    if (params.getIssuerAndSerialNumber() != null){
                        rec = getRecipientInfo(params.getIssuerAndSerialNumber());
                    } else {
                        rec = getRecipientInfo(params.getSubjectPKId());
                    }

                    if (rec == null) {
                        log.writeTrace(10, "The recipient info is null");
                        return null;
                    }

                    //Abrir la clave de cifrado del PKCS#7 (Descifrar Kp con la clave privada del destinatario).
                    if (rec instanceof KeyTransRecipientInfo) {
                        KeyTransRecipientInfo recipInfo = (KeyTransRecipientInfo) rec;
                        keyBytes = recipInfo.decryptedKey(params.getRecipientPrivateKey(),
                                                          params.getProviders());
                        // keyBytes and secretKey stay on the instance after decryption, so
                        // getContentEncryptionKeyBytes can return them later.
                        secretKey = makeKeyFromBytes2(keyBytes,
                                                      encryptedContentInfo.getContentEncryptionAlgorithm(),
                                                      params.getProviders());
                    } else {
                        log.writeTrace(10, "The recipient's type and the recipient info instance not equals");
                        return null;
                    }

                // 1: KeyAgreeRecipientInfo
                } else if (params.getRecipientType() == 1) {
                    if (params.getKeyAgreeRecipientIdentifier().getIssuerAndSerialNumber() != null){
                        rec = getRecipientInfo(params.getKeyAgreeRecipientIdentifier().getIssuerAndSerialNumber());
                    } else {
                        rec = getRecipientInfo(params.getKeyAgreeRecipientIdentifier().getRKeyId().getSubjectKeyIdentifier());
                    }

                    if (rec == null) {
                        log.writeTrace(10, "The recipient info is null");
                        return null;
                    }

                    //Abrir la clave de cifrado del PKCS#7 (Descifrar Kp con la clave privada del destinatario).
                    if (rec instanceof KeyAgreeRecipientInfo) {
                        KeyAgreeRecipientInfo recipInfo = (KeyAgreeRecipientInfo) rec;
                        keyBytes = recipInfo.decryptKey(params.getKeyAgreeRecipientIdentifier(),
                                                        params.getOriginPublicKey(),
                                                        params.getRecipientPrivateKey(), params.getProviders());
                        secretKey = makeKeyFromBytes2(keyBytes,
                                                      encryptedContentInfo.getContentEncryptionAlgorithm(),
                                                      params.getProviders());
                    } else {
                        log.writeTrace(10, "The recipient's type and the recipient info instance not equals");
                        return null;
                    }

                // 3: PasswordRecipientInfo
                } else if (params.getRecipientType() == 3) {

                    // Password recipients have no identifier, so they are looked up by position. A
                    // null position throws, and the outer catch turns that into null.
                    rec = getRecipientInfoAt(params.getRecipientPositionObject());

                    if (rec == null) {
                        log.writeTrace(10, "The recipient info is null");
                        return null;
                    }

                    //Abrir la clave de cifrado del PKCS#7 (Descifrar Kp con la contraseña).
                    if (rec instanceof PasswordRecipientInfo) {
                        PasswordRecipientInfo recipInfo = (PasswordRecipientInfo) rec;

                        log.writeTrace(30, "Before decrypting key ...");
                        keyBytes = recipInfo.decryptKey(params.getPassword(),
                                                        params.getProviders());
                        secretKey = makeKeyFromBytes2(keyBytes,
                                                      encryptedContentInfo.getContentEncryptionAlgorithm(),
                                                      params.getProviders());
                    } else {
                        log.writeTrace(10, "The recipient's type and the recipient info instance not equals");
                        return null;
                    }

                // 2: KEKRecipientInfo
                } else if (params.getRecipientType() == 2) {

                    // The KEK identifier takes precedence over position. If both are null, rec
                    // stays null and the method returns null.
                    if (params.getKEKIdentifier() != null) {
                        rec = getRecipientInfo(params.getKEKIdentifier());
                    } else if (params.getRecipientPositionObject() != null) {
                        rec = getRecipientInfoAt(params.getRecipientPositionObject());
                    }

                    if (rec == null) {
                        log.writeTrace(10, "The recipient info is null");
                        return null;
                    }

                    // Abrir la clave de cifrado del PKCS#7 (Descifrar Kp con la clave de cifrado de claves).
                    if (rec instanceof KEKRecipientInfo) {
                        KEKRecipientInfo recipInfo = (KEKRecipientInfo) rec;

                        keyBytes = recipInfo.decryptKey(params.getKeyEncryptionKey(), params.getProviders());
                        secretKey = makeKeyFromBytes2(keyBytes,
                                                      encryptedContentInfo.getContentEncryptionAlgorithm(),
                                                      params.getProviders());
                    } else {
                        log.writeTrace(10, "The recipient's type and the recipient info instance not equals");
                        return null;
                    }

                }

                //Descifrar el contenido cifrado.
                if (encryptedContentInfo.hasEncryptedContent()) {
                    return decryptSymmetric(secretKey, encryptedContentInfo.getEncryptedContent(),
                                            params.getProviders());
                } else {
                    log.writeTrace(30, "No existe contenido cifrado");
                    return null;
                }
            } else {
                log.writeTrace(30, "No existe contenido cifrado");
                return null;
            }
        } catch (Throwable e) {
            log.writeTrace(10,
                           "Error descifrando la clave de cifrado del contenido: " +
                           TBSException.getStackTrace(e));
            return null;
        }
    }

    /**
     * Obtiene la lista de certificados de entidades emisoras y los de los destinatarios.
     *
     * @return   Lista de certificados, CertificateChoices.
     */

    public Vector getRawCertificateChoices() {
        // This throws a NullPointerException when no certificates were set.
        return certificateChoices.getCertificateChoices();
    }

    /**
     * Obtiene la lista de certificados de entidades emisoras y los de los destinatarios.
     *
     * @return   Lista de certificados, CertificateChoices.
     */
    public CertificateChoices getCertificateChoices() {
        return certificateChoices;
    }

    /**
     * Establecer el conjunto de certificados usados para realizar el envío.
     *
     * @param certificateChoices   Conjunto de certificados.
     */
    public void setRawCertificateChoices(Vector certificateChoices) {
        this.certificateChoices = new CertificateChoices();
        this.certificateChoices.setCertificateChoices(certificateChoices);
    }

    /**
     * Establecer el conjunto de certificados usados para realizar el envío.
     *
     * @param certificateChoices   Conjunto de certificados, CertificateChoices.
     */
    public void setCertificateChoices(CertificateChoices certificateChoices) {
        this.certificateChoices = certificateChoices;
    }

    /**
     * Obtiene la lista de revoked certificate de entidades emisoras y destinatarios.
     *
     * @return   Lista de certificados revocados, RevocationInfoChoices.
     */
    public Vector getRawRevocationInfoChoices() {
        // This throws a NullPointerException when no revocation info was set.
        return revocationInfoChoices.getRevocationInfoChoices();
    }

    /**
     * Obtiene la lista de revoked certificate de entidades emisoras y destinatarios.
     *
     * @return   Lista de certificados revocados, RevocationInfoChoices.
     */
    public RevocationInfoChoices getRevocationInfoChoices() {
        return revocationInfoChoices;
    }

    /**
     * Establecer la lista de revoked certificate de entidades emisoras y destinatarios.
     *
     * @param revocationInfoChoices   Lista de certificados revocados.
     */
    public void setRevocationInfoChoices(Vector revocationInfoChoices) {
        this.revocationInfoChoices = new RevocationInfoChoices();
        this.revocationInfoChoices.setRevocationInfoChoices(revocationInfoChoices);
    }

    /**
     * Devuelve una enumeración con los recipientes (RecipientInfo) del mensaje.
     *
     * @return   Enumeración de los recipientes (RecipientInfo) del mensaje.
     */
    public Enumeration listRecipientInfos() {
        // This throws a NullPointerException until at least one recipient has been added.
        return recipientInfos.listRecipientInfos();
    }

    /**
     * Obtiene el número de destinatarios del mensaje.
     *
     * @return   Número de destinatarios.
     */
    public int countRecipientInfos() {
        return recipientInfos.countRecipientInfos();
    }

    /**
     * Obtiene los datos de un destinatario (RecipientInfo) a partir de los datos del emisor y el número de serie del
     * certificado asociado a él.
     *
     * @param issuerAndSerialNumber   Datos del emisor y número de serie.
     * @return   Recipient (RecipientInfo)
     */
    public RecipientInfo getRecipientInfo(IssuerAndSerialNumber issuerAndSerialNumber) {
        log.writeTrace(20, "Searching recipient info for IssuerAndSerialNumber");
        return recipientInfos.getRecipientInfo(issuerAndSerialNumber);
    }

    /**
     * Obtiene los datos de un destinatario (RecipientInfo) a partir de su SubjectkeyID.
     *
     * @param recipientKeyID   SubjectKeyID del certificado del destinatario.
     * @return   Recipient (RecipientInfo).
     */
    public RecipientInfo getRecipientInfo(byte[] recipientKeyID) {
        log.writeTrace(20, "Searching recipient info for subject key identifier");
        return recipientInfos.getRecipientInfo(recipientKeyID);
    }

    /**
     * Obtiene los datos de un destinatario (RecipientInfo) a partir de su kekIdentifier.
     *
     * @param recipientKeyID   KekIdentifier asociado a los datos del destinatario.
     * @return   Recipient (RecipientInfo).
     */
    public RecipientInfo getRecipientInfo(KEKIdentifier recipientKeyID) {
       log.writeTrace(20, "Searching recipient info for kekIdentifier");
       return recipientInfos.getRecipientInfo(recipientKeyID);
    }

    /**
     * Añade un nuevo destinatario al mensaje.
     *
     * @param recipientInfo   Destinatario, que se añadirá al mensaje.
     */
    public void addRecipientInfo(RecipientInfo recipientInfo) {
        log.writeTrace(20, "Entrando en addRecipientInfo");
        if (recipientInfos == null) {
            recipientInfos = new RecipientInfos();
            log.writeTrace(30, "recipientInfos is null.");
        }

        recipientInfos.addRecipientInfo(recipientInfo);
        // The version is recomputed so it matches the versions of the new recipient.
        updateVersion();
        log.writeTrace(20, "Saliendo de addRecipientInfo");
    }

    /**
     * Obtiene la clave de cifrado del mensaje (Clave de cifrado del contenido).
     *
     * @return   Bytes de la clave del mensaje, o null si no se dispone de ella.
     */
    public byte[] getContentEncryptionKeyBytes() {
        try {
            if (keyBytes == null && secretKey == null) {
                log.writeTrace(30, "La clave es nula y la key bytes también");
                return null;
            } else {
                // When there is a key it is preferred, re-encoded for the content algorithm.
                // keyBytes is used only when there is no key.
                if (secretKey != null) {
                    return makeBytesFromKey2(secretKey,
                                             encryptedContentInfo.getContentEncryptionAlgorithm());
                } else {
                    return keyBytes;
                }
            }
        } catch (Exception e) {
            log.writeTrace(10, "Error obteniendo el Content Encryption Key Bytes");
            return null;
        }
    }

    /**
     * Recupera una instancia de atributo no protegido en el EnvelopedData.
     *
     * @param attribute   OID asociado al atributo buscado.
     * @return   Primer valor del atributo no protegido.
     */
    public AttributeValue getUnProtectedAtts(String attribute) {
        Attribute atributo;
        String id_tipo_atributo;
        if (unprotectedAttrs != null) {

            for (int i = 0; i < unprotectedAttrs.size(); i++) {
                atributo = (Attribute) unprotectedAttrs.elementAt(i);
                id_tipo_atributo = atributo.getType();
                // A stored attribute with a null type throws a NullPointerException here.
                if (id_tipo_atributo.equals(attribute)) {
                    log.writeTrace(30, "Attribute encontrado.");
                    // Only the first value of the first matching attribute is returned. An
                    // attribute with no values throws.
                    return (AttributeValue) atributo.getValues().elementAt(0);
                }
            }
        }
        log.writeTrace(30, "Attribute no encontrado.");
        return null;
    }

    /**
     * Recupera todos los atributos no protegidos en el EnvelopedData.
     *
     * @return   Lista de atributos no protegidos.
     */
    public Vector getUnProtectedAtts() {
        return unprotectedAttrs;
    }

    /**
     * Cifra los contenidos con el algoritmo y la clave simétrica del PKCS7EnvelopedData.
     *
     * @param p7   Objeto PKCS7 que contiene los datos.
     * @param algID   Algoritmo de cifrado de los contenidos.
     * @param providers   Proveedores.
     */
    private void fillEncryptedContent(PKCS7 p7, AlgorithmID algID, ProviderInfoSet providers) {
        try {
            log.writeTrace(30, "Entrando en FillEncryptedContent...");
            updateVersion();
            // The content is empty here. encryptSymmetric reads the algorithm back from this
            // EncryptedContentInfo, so it must be created before encrypting.
            encryptedContentInfo = new EncryptedContentInfo(p7.getObjectID(), algID, null);
            // Only the implicit encoding of the inner PKCS7 is encrypted, not its outer
            // ContentInfo wrapper.
            byte[] encryptedContent = encryptSymmetric(p7.getEncodedContentImplicitly(), providers);
            encryptedContentInfo.setEncryptedContent(encryptedContent);
            log.writeTrace(30, "Almacenado el cifrado en el P7envelopedData.");

            // Los parámetros de cifrado pueden ser null.
            boolean isLunaParameters = false;
            boolean isnCipherParameters = false;
            if (algorithmParameters != null) {
                log.writeTrace(30, "Parámetros de cifrado != null");
                String provName = algorithmParameters.getProvider().getName();
                isLunaParameters = "LunaJCAProvider".equals(provName) ||
                                   "LunaJCEProvider".equals(provName);
                //Si los parámetros son con proveedor HSM nCipher
                isnCipherParameters = "nCipherKM".equals(provName);
            }
            if (initVector != null) {
                log.writeTrace(30, "initialitationVector != null");
                log.writeTrace(30, "initialitationVector.lengh[] = " + initVector.length);
            }
            // Luna and nCipher parameters are not used when a raw IV exists. The IV is encoded
            // instead, and their parameter objects are used only when there is no IV.
            if (algorithmParameters == null ||
                ((isLunaParameters && initVector != null)) ||
                (isnCipherParameters && initVector != null)) {
                // With no parameters and no IV, algID is never set on encryptedContentInfo, so the
                // algorithm stays as given to the EncryptedContentInfo constructor.
                if (initVector == null) {
                    log.writeTrace(30, "AVISO Sin parametros de cifrado");
                } else {
                    log.writeTrace(30, "Usando initialitationVector != null");
                    // 10 or 18 bytes is taken as an IV of 8 or 16 bytes that already has a 2-byte
                    // OCTET STRING header (tag and length).
                    if (initVector.length == 10 || initVector.length == 18) { //si esta en el formato SEQ
                        algID.setAlgorithmParameters(initVector);
                        log.writeTrace(30, "Vector de inicializacion de los AlgorithmParameters ya en ASN.1");
                    } else { //Si es el IV directamente
                        // A raw IV of 8 or 16 bytes gets an OCTET STRING header. For example, 8
                        // bytes become 04 08 followed by the 8 IV bytes, 10 bytes in all.
                        if (initVector.length == 8 || initVector.length == 16) {
                            byte[] tmpVectorIni = new byte[initVector.length + 2];
                            // The length fits in one byte because only 8 or 16 reach here, so the
                            // short form of the DER length is enough.
                            byte l = (byte) initVector.length;
                            tmpVectorIni[0] = 0x04; //Octeto
                            tmpVectorIni[1] = l; //Longitud en decimal
                            System.arraycopy(initVector, 0, tmpVectorIni, 2,
                                             initVector.length);
                            algID.setAlgorithmParameters(tmpVectorIni);
                            log.writeTrace(30, "Vector de inicializacion de los AlgorithmParameters transformado a ASN.1");
                        } else { //Si viene de otra forma se coge sin transformar
                            algID.setAlgorithmParameters(initVector);
                            log.writeTrace(30, "Vector de inicializacion de los AlgorithmParameters de longitud fuera de las conocidas, no se transforma");
                        }
                    }
                    encryptedContentInfo.setContentEncryptionAlgorithm(algID);
                }
            } else { //Si los parámetros están presentes
                log.writeTrace(30, "Usando Parametros de Cifrado");
                if (isLunaParameters) { //Si son los parametros de proveedor HSM Luna
                    // Luna parameters are encoded in the provider's own "Luna" format rather than
                    // the default one.
                    algID.setAlgorithmParameters(algorithmParameters.getEncoded("Luna"));
                } else {
                    algID.setAlgorithmParameters(algorithmParameters);
                }
                encryptedContentInfo.setContentEncryptionAlgorithm(algID);
            }
        } catch (Throwable t) {
            log.writeTrace(10,
                           "Error durante FillEncryptedContent: " + t.getMessage());
            // Failures are wrapped as RuntimeException, and the init methods then log them and
            // pass them on.
            throw new RuntimeException(t);
        }
    }

    /**
     * Obtiene una instancia de PKCS7 Enveloped Data a partir de su codificación en formato PEM.
     *
     * @param pem   Codificación PEM.
     * @return   Instancia de PKCS7EnvelopedData.
     */

    public static PKCS7EnvelopedData getInstance(String pem) {
        byte[] DER;
        String startTag = "-----BEGIN PKCS7-----";
        String endTag = "-----END PKCS7-----";
        String tmpcad;
        int pos;
        tmpcad = pem;
        //si viene con el tag de inicio seguido de salto de línea
        if (tmpcad.indexOf(startTag + "\n") == 0) { //Si empieza por el tag empezar a cortar
            // The tag is stripped with a newline first, then without one, so both layouts work.
            // Text before the tag is not removed.
            tmpcad = tmpcad.substring(startTag.length() + 1, tmpcad.length());
        }
        //si viene con el tag de inicio sin salto de línea
        if (tmpcad.indexOf(startTag) == 0) { //Si empieza por el tag empezar a cortar
            tmpcad = tmpcad.substring(startTag.length(), tmpcad.length());
        }
        // indexOf must be greater than 0, so an end tag at the very start is not cut.
        if ((pos = tmpcad.indexOf("\n" + endTag)) > 0) { //Tag de fin precedido de salto de línea, cortar
            tmpcad = tmpcad.substring(0, pos);
        }
        if ((pos = tmpcad.indexOf(endTag)) > 0) { //Localiza el tag de fin, cortar
            tmpcad = tmpcad.substring(0, pos);
        }
        DER = BASE64Decoder.decode(tmpcad);

        return getInstance(DER);
    }

    /**
     * Obtiene una instancia de PKCS7EnvelopedData a partir de su codificación DER.
     *
     * @param DEREncodedPKCS7   codificación DER del EnvelopedData.
     * @return   Instancia de PKCS7EnvelopedData.
     */
    public static PKCS7EnvelopedData getInstance(byte[] DEREncodedPKCS7) {
        log.writeTrace(20, "Entrando en getInstance(byte[] DEREncodedPKCS7)");
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(DEREncodedPKCS7);
            Compiler compiler = new Compiler(bais);
            // Input whose PKCS7 type is not enveloped fails the cast and returns null, the same as
            // a parse error.
            return (PKCS7EnvelopedData) compiler.PKCS7();
        } catch (Throwable t) {
            log.writeTrace(10,
                           "Excepcion durante el getInstance: " +
                           TBSException.getStackTrace(t));
            return null;
        }
    }

    /**
     * Obtiene una instancia de PKCS7EnvelopedData a partir de su codificación DER.
     *
     * @param inputStream   Flujo de bytes con la codificación DER del EnvelopedData.
     * @return   Instancia de PKCS7EnvelopedData.
     */
    public static PKCS7EnvelopedData getInstance(InputStream inputStream) {
        log.writeTrace(20, "Entrando en getInstance(InputStream)");
        try {
            Compiler compiler = new Compiler(inputStream);
            return (PKCS7EnvelopedData) compiler.PKCS7();
        } catch (Throwable t) {
            log.writeTrace(10,
                           "Error construyendo el PKCS7 object: " +
                           TBSException.getStackTrace(t));
            return null;
        }
    }

    /**
     * Obtiene una instancia de PKCS7EnvelopedData a partir de su codificación DER.
     * El contenido cifrado aparecerá en el flujo de salida contentOutput, en el caso de que exista.
     *
     * @param inputStream   Flujo de bytes con la codificación DER del EnvelopedData.
     * @return   Instancia de PKCS7EnvelopedData.
     */
    public static PKCS7EnvelopedData getInstanceWithoutEncryptionContent(
            InputStream inputStream, OutputStream contentOutput) {
       log.writeTrace(20, "Entrando en getInstance(InputStream)");
       try {
           Compiler compiler = new Compiler(inputStream);
           return (PKCS7EnvelopedData) compiler.PKCS7WithoutContent(contentOutput);
       } catch (Throwable t) {
           log.writeTrace(10,
                          "Error construyendo el PKCS7 object: " +
                          TBSException.getStackTrace(t));
           return null;
       }
    }

    /**
     * Construye un EnvelopedData vacío con versión 1; encryptedContentInfo y los RecipientInfos
     * deben establecerse posteriormente.
     *
     * @param p7   No se utiliza.
     */
    public PKCS7EnvelopedData(PKCS7 p7) {
        // p7 is ignored. The version 1 set here is replaced by the first updateVersion call.
        this.version = new BigInteger("1");
    }

    /**
     * Construye un EnvelopedData, a partir del contenido cifrado y el destinatario/s que puede abrirlo.
     *
     * @param encryptedContent   Contenido cifrado, EncryptedContentInfo.
     * @param recipientInfos   Recipientes que pueden abrir el mensaje, Vector de RecipientInfo.
     */
    public PKCS7EnvelopedData(EncryptedContentInfo encryptedContent, Vector recipientInfos) {
        log.writeTrace(20,
                       "Entrando en constructor(EncryptedContentInfo encryptedContentInfo, Vector recipientInfos).");
        if (encryptedContent != null) {
            this.encryptedContentInfo = encryptedContent;
        } else {
            log.writeTrace(10,
                           "EncryptedContentInfo es nulo !!, y es un componente obligatorio");
        }
        // With null or empty recipients, recipientInfos stays null, so isWellDefined is false and
        // encode writes nothing.
        if (recipientInfos != null && !recipientInfos.isEmpty()) {
            this.recipientInfos = new RecipientInfos();
            this.recipientInfos.setRecipientInfos(recipientInfos);
        } else {
            log.writeTrace(10,
                           "Se debe proporcionar un vector de RecipientInfos con al menos un elemento");
        }

        updateVersion();
    }

    /**
     * Construye un EnvelopedData a partir del EncryptedContent y el EncryptedKey.
     *
     * @param encryptedContent   Contenidos cifrados.
     * @param encryptedKey   Clave de cifrado del contenido cifrada para el destinatario.
     * @param recipientCert   Certificado del destinatario del mensaje.
     */
    public PKCS7EnvelopedData(byte[] encryptedContent, byte[] encryptedKey,
                              X509Certificate recipientCert) {
        // This throws a NullPointerException when recipientCert is null, before the main
        // constructor runs.
        this(encryptedContent, encryptedKey, recipientCert, DEFAULT_SIMETRIC_CIPHER_ALG,
             recipientCert.getPublicKey().getAlgorithm() + "/" + "PKCS1");
    }

    /**
     * Construye un EnvelopedData a partir del EncryptedContent y el EncryptedKey.
     *
     * @param encryptedContent   Contenidos cifrados.
     * @param encryptedKey   Clave de cifrado del contenido (clave proporcionada).
     * @param recipientCert   Certificado del destinatario del mensaje.
     * @param dataCipherAlgorithmName   Algoritmo de cifrado simétrico.
     * @param keyCipherAlgorithmName   Algoritmo de cifrado de clave (Asimétrico+Padding Mode).
     */
    public PKCS7EnvelopedData(byte[] encryptedContent, byte[] encryptedKey,
                              X509Certificate recipientCert, String dataCipherAlgorithmName,
                              String keyCipherAlgorithmName) {
        try {
            log.writeTrace(20, "Entrando en constructor(byte[] cifradoDoc, byte[] " +
                               "cifradoKey, X509Certificate cert, String " +
                               "dataCipherAlgorithmName, String keyCipherAlgorithmName)."
                           );
            // Any failure after this point is only logged, which can leave the object partly
            // built.
            version = new BigInteger("0");

            KeyTransRecipientInfo recInfo;
            log.writeTrace(30, "Algoritmo de cifrado de la Kp: " + keyCipherAlgorithmName);
            AlgorithmID algClaveAsimetricoObj = AlgorithmID.getAlgOIDByName(keyCipherAlgorithmName);
            recInfo = new KeyTransRecipientInfo(algClaveAsimetricoObj, encryptedKey);

            // The recipient is identified by issuer and serial number only, never by subject key
            // identifier.
            IssuerAndSerialNumber inserNumb = new IssuerAndSerialNumber(
                    rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(recipientCert),
                    recipientCert.getSerialNumber());

            inserNumb.setExplicit(true);
            recInfo.setIssuerAndSerialNumber(inserNumb);
            recipientInfos = new RecipientInfos();
            recipientInfos.addRecipientInfo(recInfo);

            AlgorithmID encContentAlgId = null;
            if (dataCipherAlgorithmName != null && !dataCipherAlgorithmName.equals("")) {
                encContentAlgId = AlgorithmID.getAlgOIDByName(dataCipherAlgorithmName);
            } else {
                encContentAlgId = AlgorithmID.getAlgOIDByName(DEFAULT_SIMETRIC_CIPHER_ALG);
            }
            // algorithmParameters is still null during construction, so this branch is not taken
            // here.
            if (algorithmParameters != null) {
                encContentAlgId.setAlgorithmParameters(algorithmParameters);
            }
            this.encryptedContentInfo = new EncryptedContentInfo(PKCS7Data.oid,
                    encContentAlgId, encryptedContent);

            updateVersion();
            log.writeTrace(30, "Saliendo de PKCS7EnvelopedData");
        } catch (Throwable t) {
            log.writeTrace(10,
                           "Error durante la generación del PKCS7EnvelopedData: " +
                           TBSException.getStackTrace(t));
        }
    }

    /**
     * Crea un sobre digital cifrando el contenido con el algoritmo de cifrado por defecto ("IDEA/CBC"), proporcionando
     * el certificado del destinatario (se establecerá el RecipientInfo apropiado). La clave generada puede obtenerse a
     * través del método de instancia getSecretKey().
     *
     * @param content   Contenido del sobre.
     * @param recipientCert   Certificado del destinatario.
     */
    public PKCS7EnvelopedData(byte[] content, X509Certificate recipientCert, ProviderInfoSet providers) {
        initEnvelope(new PKCS7Data(content), new X509Certificate[] {recipientCert},
                     DEFAULT_SIMETRIC_CIPHER_ALG, providers);
    }

    public PKCS7EnvelopedData(byte[] content, X509Certificate recipientCert, String cryptoLibraryProvider) {
        ProviderInfoSet providers = null;

        if (cryptoLibraryProvider != null) {
            Provider prov = Security.getProvider(cryptoLibraryProvider);
            if (prov != null) {
                ProviderInfo pInfo = new ProviderInfo();
                pInfo.setProviderName(cryptoLibraryProvider);
                pInfo.setProviderClassName(prov.getClass().getName());
                ArrayList<ProviderInfo> pInfos = new ArrayList<ProviderInfo>();
                pInfos.add(pInfo);

                providers = new ProviderInfoSet(pInfos);
            }
        }

        initEnvelope(new PKCS7Data(content), new X509Certificate[] {recipientCert},
                     DEFAULT_SIMETRIC_CIPHER_ALG, providers);
    }

    private void addCertificateRecipients(X509Certificate[] recipientCerts, ProviderInfoSet providers) {
        log.writeTrace(20, "Entering instanceConstructorForNTargets...");
        try {

            // All existing RecipientInfos are replaced, not added to.
            version = new BigInteger("0");
            recipientInfos = new RecipientInfos();

            for (int i = 0; i < recipientCerts.length; i++) {
                log.writeTrace(30, "Before KeyTransRecipientInfo(): " + recipientCerts[i] + ", " +
                               keyBytes + ", " + providers
                               );
                // Each recipient gets keyBytes encrypted under its certificate key, so keyBytes
                // must be set beforehand.
                KeyTransRecipientInfo rec = new KeyTransRecipientInfo(recipientCerts[i], keyBytes, false, providers);

                recipientInfos.addRecipientInfo(rec);

            }
            updateVersion();
        } catch (Throwable t) {
            log.writeTrace(10,
                           "Raised exception generating PKCS7EnvelopedData: " +
                           TBSException.getStackTrace(t));
            throw new RuntimeException(t);
        }
    }

    /**
     * Obtiene una instancia de PKCS7EnvelopedData a partir de un objeto PKCS#7 (contenidos a cifrar) y un conjunto
     * de certificados que identifican a los destinatarios del mensaje.
     */

    public PKCS7EnvelopedData(PKCS7 p7, X509Certificate[] recipientCerts, String name, ProviderInfoSet providers) {
        initEnvelope(p7, recipientCerts, name, providers);
    }

    /**
     *
     * @param p7_orig PKCS7
     * @param contentEncAlgName String
     * @param providers ProviderInfoSet
     */

    public PKCS7EnvelopedData(PKCS7 p7_orig, String contentEncAlgName, ProviderInfoSet providers) {
        initEnvelope(p7_orig, null, contentEncAlgName, providers);
    }


    /**
     *
     *
     * @param content byte[]
     * @param recipientCerts X509Certificate[]
     * @param contentEncAlgName String
     * @param providers ProviderInfoSet
     */
    public PKCS7EnvelopedData(byte[] content, X509Certificate[] recipientCerts,
                              String contentEncAlgName, ProviderInfoSet providers) {
        this(new PKCS7Data(content), recipientCerts, contentEncAlgName, providers);
    }

    /**
     *
     * @param content byte[]
     * @param recipientCerts X509Certificate[]
     * @param contentEncAlgName String
     * @param cryptoLibraryProvider String
     */
    public PKCS7EnvelopedData(byte[] content, X509Certificate[] recipientCerts,
                              String contentEncAlgName, String cryptoLibraryProvider) {
        this(new PKCS7Data(content), recipientCerts, contentEncAlgName, cryptoLibraryProvider);
    }

    /**
     *
     * @param content byte[]
     * @param recipientCerts X509Certificate[]
     * @param contentEncKey byte[]
     * @param contentEncAlgName String
     * @param providers ProviderInfoSet
     */
    public PKCS7EnvelopedData(byte[] content, X509Certificate[] recipientCerts, byte[] contentEncKey,
                              String contentEncAlgName, ProviderInfoSet providers) {
        initEnvelopeWithKey(new PKCS7Data(content), recipientCerts, contentEncKey,
                            contentEncAlgName, providers);
    }

    /**
     * Obtiene una instancia de PKCS7EnvelopedData a partir de un objeto PKCS#7 (contenidos a cifrar) y un conjunto
     * de certificados que identifican a los destinatarios del mensaje.
     *
     * @param p7   Contenidos que se cifrarán y que se incluirán en el EnvelopedData.
     * @param recipientCerts   Certificados digitales que identifican a los destinatarios del EnvelopedData.
     * @param contentEncAlgName   Algoritmo de cifrado de los contenidos.
     * @param cryptoLibraryProvider   Nombre del proveedor de seguridad.
     */
    public PKCS7EnvelopedData(PKCS7 p7, X509Certificate[] recipientCerts, String contentEncAlgName,
                              String cryptoLibraryProvider) {
        ProviderInfoSet providers = null;

        if (cryptoLibraryProvider != null) {
            Provider prov = Security.getProvider(cryptoLibraryProvider);
            if (prov != null) {
                ProviderInfo pInfo = new ProviderInfo();
                pInfo.setProviderName(cryptoLibraryProvider);
                pInfo.setProviderClassName(prov.getClass().getName());
                ArrayList<ProviderInfo> pInfos = new ArrayList<ProviderInfo>();
                pInfos.add(pInfo);

                providers = new ProviderInfoSet(pInfos);
            }
        }

        initEnvelope(p7, recipientCerts, contentEncAlgName, providers);
    }

    /**
     *
     *
     * @param p7_orig PKCS7
     * @param contentEncAlgName String
     * @param cryptoLibraryProvider String
     */
    public PKCS7EnvelopedData(PKCS7 p7_orig, String contentEncAlgName, String cryptoLibraryProvider) {

        ProviderInfoSet providers = null;

        if (cryptoLibraryProvider != null) {
            Provider prov = Security.getProvider(cryptoLibraryProvider);
            if (prov != null) {
                ProviderInfo pInfo = new ProviderInfo();
                pInfo.setProviderName(cryptoLibraryProvider);
                pInfo.setProviderClassName(prov.getClass().getName());
                ArrayList<ProviderInfo> pInfos = new ArrayList<ProviderInfo>();
                pInfos.add(pInfo);

                providers = new ProviderInfoSet(pInfos);
            }
        }

        initEnvelope(p7_orig, null, contentEncAlgName, providers);
    }


    /**
     *
     * @param content byte[]
     * @param recipientCerts X509Certificate[]
     * @param symmetricKey byte[]
     * @param contentEncAlgName String
     * @param cryptoLibraryProvider String
     */
    public PKCS7EnvelopedData(byte[] content, X509Certificate[] recipientCerts, byte[] symmetricKey,
                              String contentEncAlgName, String cryptoLibraryProvider) {
        ProviderInfoSet providers = null;

        if (cryptoLibraryProvider != null) {
            Provider prov = Security.getProvider(cryptoLibraryProvider);
            if (prov != null) {
                ProviderInfo pInfo = new ProviderInfo();
                pInfo.setProviderName(cryptoLibraryProvider);
                pInfo.setProviderClassName(prov.getClass().getName());
                ArrayList<ProviderInfo> pInfos = new ArrayList<ProviderInfo>();
                pInfos.add(pInfo);

                providers = new ProviderInfoSet(pInfos);
            }
        }

        initEnvelopeWithKey(new PKCS7Data(content), recipientCerts, symmetricKey,
                            contentEncAlgName, providers);
    }

    /**
     * Genera una clave de cifrado simétrico para el algoritmo indicado
     *
     * @param algid   Algoritmo de cifrado simétrico.
     * @return   La clave de cifrado generada.
     * @throws java.lang.Throwable
     */

    private static SecretKey generateSymmetricKey(AlgorithmID algid,
                                                  ProviderInfoSet providers) throws
            Throwable {
        KeyGenerator keyGenerator = null;
        log.writeTrace(20, "Entrando en genSimetricKey...");
        try {

            /**
             * Para que en un caso de asginación de proveedores hardware sólo se tengan en cuenta
             * los que son software para realizar la generación de la clave
             */
            ProviderInfoSet split = null;
            ArrayList<ProviderInfo> lpi = null;
            lpi = new ArrayList<ProviderInfo>();
            if (providers != null && providers.getArrayList() != null) {
                ArrayList pis = providers.getArrayList();
                ProviderInfo pi;
                for (int i = 0; i < pis.size(); i++) {
                    pi = (ProviderInfo) pis.get(i);
                    // 2: proveedor hardware
                    if(pi.getProviderType() != 2)
                       lpi.add(pi);
                    else
                        log.writeTrace(30, pi.getProviderName() + "proveedor hardware no será " +
                                            "usado para generar la clave");
                }
                // split stays null when no providers are given, and the generator is then looked
                // up without a provider list.
                split = new ProviderInfoSet(lpi);
            }

            SecureRandom random = new SecureRandom();

            // Only DESede with ECB is started with an explicit 168-bit size. Other algorithms use
            // the generator's default size.
            if (algid.getImplementationName().toLowerCase().indexOf("desede") >= 0 &&
                algid.getImplementationName().toLowerCase().indexOf("ecb") >= 0) {
                log.writeTrace(20, "Generando la clave de 168 bit para DESEDE/ECB.");
                keyGenerator = algid.getKeyGeneratorInstance(split);
                keyGenerator.init(168, random);
            } else {
                log.writeTrace(20, "Generando una bit key.");
                keyGenerator = algid.getKeyGeneratorInstance(split);
                keyGenerator.init(random);
            }

            SecretKey key = keyGenerator.generateKey();
            log.writeTrace(20, "Saliendo de genSimetricKey...");
            return key;
        } catch (Throwable t) {
            log.writeTrace(10,
                           "Ha ocurrido una excepcion generando la clave: " +
                           TBSException.getStackTrace(t));
            throw t;
        }
    }

    private SecretKey generateSymmetricKeyWithProvider(AlgorithmID algid, String provider)
            throws Throwable {

        ProviderInfoSet providers = null;

        if (provider != null) {
            Provider prov = Security.getProvider(provider);
            if (prov != null) {
                ProviderInfo pInfo = new ProviderInfo();
                pInfo.setProviderName(provider);
                pInfo.setProviderClassName(prov.getClass().getName());
                ArrayList<ProviderInfo> pInfos = new ArrayList<ProviderInfo>();
                pInfos.add(pInfo);

                providers = new ProviderInfoSet(pInfos);
            }
        }

        return generateSymmetricKey(algid, providers);
    }


    /**
     * Genera una clave de cifrado para mensajes PKCS7, con el algoritmo y los proveedores de seguridad especificados
     *
     * @param algorithm   Algoritmo simétrico.
     * @param providers   Proveedores de seguridad.
     * @return   Clave de cifrado de mensajes.
     * @throws java.lang.Throwable
     */
    private static SecretKey generateSecretKeyByName(String algorithm,
                                                     ProviderInfoSet providers) throws
            Throwable {
        KeyGenerator keyGenerator = null;
        log.writeTrace(30,
                       "Entrando en genSimetricKey(String algorithm, ProviderInfoSet providers)."
                       );

        try {
            SecureRandom random = new SecureRandom();

            if (providers != null && providers.getArrayList() != null &&
                providers.getArrayList().size() != 0) {//si tiene providers
                ArrayList list = null, lpi = null;
                ProviderInfoSet split = null;
                list = providers.getArrayList();
                lpi = new ArrayList<ProviderInfo>();

                for (int i = 0; i < list.size(); i++) {
                    ProviderInfo pi = (ProviderInfo) list.get(i);
                    // 2: proveedor hardware
                    if(pi.getProviderType() != 2)
                       lpi.add(pi);
                    else
                        log.writeTrace(30, pi.getProviderName() + " proveedor hardware no será " +
                                            "usado para generar la clave");
                }
                split = new ProviderInfoSet(lpi);
                keyGenerator = (KeyGenerator) Util.getInstance(Class.forName("javax.crypto.KeyGenerator"),
                        algorithm,
                        split);
            } else { //sin providers
                keyGenerator = KeyGenerator.getInstance(algorithm);
            }

            keyGenerator.init(random);
            SecretKey key = keyGenerator.generateKey();

            return key;

        } catch (Throwable t) {
            log.writeTrace(10,
                           "Ha ocurrido una excepcion generando la key: " +
                           TBSException.getStackTrace(t));
            throw t;
        }
    }

    /**
     * Genera una clave de cifrado, utilizando el mecanismo de generación por defecto.
     *
     * @param algorithm   Algoritmo simétrico.
     * @return   Clave de cifrado.
     * @throws java.lang.Throwable
     */
    private static SecretKey generateSecretKey(String algorithm) throws Throwable {
        KeyGenerator keyGenerator = null;
        log.writeTrace(30, "Entrando en genSimetricKey(String algorithm).");

        try {
            SecureRandom random = new SecureRandom();

            keyGenerator = KeyGenerator.getInstance(algorithm);
            keyGenerator.init(random);
            SecretKey key = keyGenerator.generateKey();
            return key;
        } catch (Throwable t) {
            log.writeTrace(10,
                           "Ha ocurrido una excepcion generando la clave: " +
                           TBSException.getStackTrace(t));
            throw t;
        }
    }

    /**
     * Cifra los contenidos con el algoritmo simétrico del encryptedContentInfo y la clave de cifrado (Kp).
     *
     * @param content   Contenido que se cifrará.
     * @param providers   Proveedores.
     * @return   Contenido cifrado.
     * @throws java.lang.Throwable
     */
    private byte[] encryptSymmetric(byte[] content, ProviderInfoSet providers) throws
            Throwable {
        byte[] encryptedContent = null;
        log.writeTrace(20, "Entrando en encryptSimetric.");
        Cipher cipher = null;

        AlgorithmID encAlg = encryptedContentInfo.getContentEncryptionAlgorithm();
        log.writeTrace(30, "Algoritmo de cifrado: " + encAlg.toString());
        cipher = encAlg.getCipherInstance(providers);

        if (cipher == null) {
            log.writeTrace(10,
                           "No se encontró instancia para el algoritmo: " +
                           encAlg.toString());
            return null;
        }

        // This needs keyBytes to be set. Both init paths set it before fillEncryptedContent is
        // called.
        secretKeySpec = new SecretKeySpec(keyBytes, encAlg.getRawImplementationName());

        // Paso como parametro la clave de cifrado(Kp).
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        encryptedContent = cipher.doFinal(content);
        // The IV and parameters that the cipher generated are kept so fillEncryptedContent can put
        // them into the AlgorithmID.
        initVector = cipher.getIV();
        algorithmParameters = cipher.getParameters();

        log.writeTrace(30, "Saliendo de encryptSimetric.");
        return encryptedContent;
    }


    /**
     * Cifra los contenidos con el algoritmo simétrico especificado en el algorithmID.
     *
     * @param key   Clave de cifrado (no se utiliza).
     * @param content   Bytes del contenido que se quiere cifrar.
     * @param provider   Proveedor.
     * @return   Contenido cifrado.
     * @throws java.lang.Throwable
     */
    private byte[] encryptSymmetricWithProvider(Key key, byte[] content, String provider) throws
            Throwable {

        ProviderInfoSet providers = null;

        if (provider != null) {
            Provider prov = Security.getProvider(provider);
            if (prov != null) {
                ProviderInfo pInfo = new ProviderInfo();
                pInfo.setProviderName(provider);
                pInfo.setProviderClassName(prov.getClass().getName());
                ArrayList<ProviderInfo> pInfos = new ArrayList<ProviderInfo>();
                pInfos.add(pInfo);

                providers = new ProviderInfoSet(pInfos);
            }
        }

        return encryptSymmetric(content, providers);
    }


    /**
     * Descifra los contenidos con el algoritmo del encryptedContentInfo y la clave simétrica proporcionada.
     *
     * @param key   Clave simétrica.
     * @param encryptedContent   Contenidos cifrados.
     * @param providers   Proveedores.
     * @return   Contenidos descifrados.
     * @throws java.lang.Throwable
     */
    private byte[] decryptSymmetric(Key key, byte[] encryptedContent, ProviderInfoSet providers) throws
            Throwable {
        log.writeTrace(20, "Entrando en decryptSimetric.");
        byte[] decryptedData = null;
        Cipher cipher = null;

        AlgorithmID encAlg = encryptedContentInfo.getContentEncryptionAlgorithm();
        log.writeTrace(30, "Algoritmo de cifrado: " + encAlg.toString());
        cipher = encAlg.getCipherInstance(providers);

        if (cipher == null) {
            log.writeTrace(10,
                           "No se encontró instancia para el algoritmo: " +
                           encAlg.toString());
            return null;
        }

        try {
            if (providers != null) {
                algorithmParameters = encryptedContentInfo.getContentEncryptionAlgorithm().
                                      getAlgorithmParameters(null,
                        providers);
            } else {
                algorithmParameters = encryptedContentInfo.getContentEncryptionAlgorithm().
                                      getAlgorithmParameters();
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            algorithmParameters = null;
        }

        // Parameters are used only when the AlgorithmID also has non-empty raw bytes. Otherwise
        // the cipher is started with the key alone.
        if (algorithmParameters != null &&
            encryptedContentInfo.getContentEncryptionAlgorithm().getRawParameters() != null &&
            encryptedContentInfo.getContentEncryptionAlgorithm().getRawParameters().length > 0) {
            //Asociar parámetros de inicialización a la instancia de cifrado
            log.writeTrace(30, "CipherParameters y AlgorithmParameterSpec no nulos(generación correcta)!.");
            // initVector now holds the DER-encoded parameters, not the raw IV.
            initVector = encryptedContentInfo.getContentEncryptionAlgorithm().getRawParameters();
            AlgorithmParameterSpec algPS = null;
            log.writeTrace(30, "Algoritmo: " + encryptedContentInfo.getContentEncryptionAlgorithm().
                           getImplementationName().toUpperCase()
                           );
            if (encryptedContentInfo.getContentEncryptionAlgorithm().getImplementationName().toUpperCase().
                indexOf("RC2") >= 0) {
                // Parámetros RC2: SEQUENCE { versión, IV }
                ByteArrayInputStream bais = new ByteArrayInputStream(initVector);
                Compiler compiler = new Compiler(bais);
                compiler.sequence();
                BigInteger version = compiler.entero();
                BitStream iv = compiler.bit_string_content(compiler.oct_string());

                int effectiveKeyBits = 0;
                // RC2 version values 58, 120 and 160 stand for 128, 64 and 40 effective key bits.
                // Other values from 33 to 255 are taken as the bit count itself.
                if (version.equals(new BigInteger("58"))) {
                    effectiveKeyBits = 128;
                } else if (version.equals(new BigInteger("120"))) {
                    effectiveKeyBits = 64;
                } else if (version.equals(new BigInteger("160"))) {
                    effectiveKeyBits = 40;
                } else if (version.compareTo(new BigInteger("32")) > 0 &&
                           version.compareTo(new BigInteger("256")) < 0) {
                    effectiveKeyBits = version.intValue();
                } else {
                    log.writeTrace(10, "Incorrecta effective Key Bits");
                    // Any other RC2 version ends decryption with null instead of throwing.
                    return null;
                }
                algPS = new javax.crypto.spec.RC2ParameterSpec(effectiveKeyBits, iv.bit);
            } else {
                // The first 2 bytes are skipped as the OCTET STRING tag and length. For example,
                // 18 bytes of parameters give a 16-byte IV from offset 2. This assumes a
                // short-form length.
                algPS = new IvParameterSpec(initVector, 2, initVector.length - 2);
            }

            log.writeTrace(30, "AlgorithmParameterSpec no nulo (generación correcta)!!.");

            // A null key happens when makeKeyFromBytes2 could not build a SecretKey. In that case
            // the secretKeySpec it stored is used.
            if (key != null) {
                log.writeTrace(30, "Clave no nula!!.");
                cipher.init(Cipher.DECRYPT_MODE, key, algPS); //-(Modo de cifrado, clave, vector de inici)
            } else {
                log.writeTrace(30, "Inicializando cipher sin clave.");
                // A null secretKeySpec is only logged here. cipher.init will then fail and the
                // caller catches that.
                if (secretKeySpec == null) {
                    log.writeTrace(30, "skeySpec == null");
                }
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, algPS); //vector de inici
            }
        } else { //si los algorithmParameters son nulos
            log.writeTrace(30, "CipherParameters nulos.");
            if (key != null) {
                log.writeTrace(30, "Clave no nula!!.");
                cipher.init(Cipher.DECRYPT_MODE, key);
            } else {
                log.writeTrace(30, "Inicializando cipher sin clave.");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            }
        }

        // Se descifran los datos.
        decryptedData = cipher.doFinal(encryptedContent); //(se mete todo cifrado de golpe)
        return decryptedData;
    }

    /**
     * Descifra los contenidos con el algoritmo del encryptedContentInfo y la clave simétrica proporcionada.
     *
     * @param key   Clave simétrica.
     * @param encryptedContent   Contenidos cifrados.
     * @param provider   Proveedor.
     * @return   Contenidos descifrados.
     * @throws java.lang.Throwable
     */
    private byte[] decryptSymmetricWithProvider(Key key, byte[] encryptedContent,
                                                String provider) throws
            Throwable {
        ProviderInfoSet providers = null;

        if (provider != null) {
            Provider prov = Security.getProvider(provider);
            if (prov != null) {
                ProviderInfo pInfo = new ProviderInfo();
                pInfo.setProviderName(provider);
                pInfo.setProviderClassName(prov.getClass().getName());
                ArrayList<ProviderInfo> pInfos = new ArrayList<ProviderInfo>();
                pInfos.add(pInfo);

                providers = new ProviderInfoSet(pInfos);
            }
        }

        return decryptSymmetric(key, encryptedContent, providers);
    }


    /**
     * Obtiene los bytes de una clave simétrica a partir de un algoritmo simétrico determinado.
     *
     * @param sKey   Clave simétrica.
     * @param keyAlg   Algoritmo simétrico.
     * @return   Bytes de la clave.
     * @throws java.lang.Exception
     */

    private static byte[] makeBytesFromKey2(SecretKey sKey, AlgorithmID keyAlg) throws
            Exception {
        log.writeTrace(30,
                       "Entrando en makeBytesFromKey(SecretKey sKey, AlgorithmID keyAlg), keyAlg: " +
                       keyAlg);
        try {
            String algShortName = keyAlg.getRawImplementationName();

            SecretKeySpec ks = new SecretKeySpec(sKey.getEncoded(), algShortName);
            byte[] bytes = ks.getEncoded();
            log.writeTrace(30,
                           "Saliendo de makeBytesFromKey, devolviendo bytes de la clave con longitud: " +
                           bytes.length);
            return bytes;
        } catch (Exception e) {
            log.writeTrace(10, "Exception raised: " + TBSException.getStackTrace(e));
            throw e;
        }
    }

    // Obtiene los bytes de una clave DES o DESede mediante SecretKeyFactory; null para otros algoritmos.
    private static byte[] keyBytesFromSecretKey(SecretKey key, String alg,
                                                 ProviderInfoSet providers) throws
            Throwable {
        byte[] result = null;
        log.writeTrace(20,
                       "Entrando en makeBytesFromKey(SecretKey sKey, String keyAlg, ProviderInfoSet " +
                       "providers), keyAlg: " + alg);
        try {
            // Only the part before "/" names the key factory. For example, "DESede/CBC" becomes
            // "DESede".
            if (alg.indexOf("/") >= 0) {
                alg = alg.substring(0, alg.indexOf("/"));
                log.writeTrace(30, "Modificando el alg: " + alg);
            }
            SecretKeyFactory factory;
            if (providers != null && providers.getArrayList() != null &&
                providers.getArrayList().size() != 0) {
                factory = (SecretKeyFactory) Util.getInstance(Class.forName(
                        "javax.crypto.SecretKeyFactory"), alg, providers);
            } else {
                factory = SecretKeyFactory.getInstance(alg);
            }

            key = factory.translateKey(key);
            // DESEDE is checked first for the same reason as in makeKeyFromBytes2. Any algorithm
            // that is neither DES nor DESede gives null.
            if (alg.toUpperCase().indexOf("DESEDE") >= 0) {
                log.writeTrace(30, "Algoritmo DESEDE encontrado.");
                DESedeKeySpec spec2 = (DESedeKeySpec) factory.getKeySpec(key, DESedeKeySpec.class);
                result = spec2.getKey();
            } else if (alg.toUpperCase().indexOf("DES") >= 0) {
                log.writeTrace(30, "Algoritmo DES encontrado.");
                DESKeySpec spec2 = (DESKeySpec) factory.getKeySpec(key, DESKeySpec.class);
                result = spec2.getKey();
             }
            return result;
        } catch (Throwable t) {
            log.writeTrace(10,
                           "Excepción durante makeBytesFromKey: " +
                           TBSException.getStackTrace(t));
            throw t;
        }
    }

    /**
     * Obtiene la clave simétrica a partir de sus bytes, y del algoritmo simétrico correspondiente.
     *
     * @param bytes   Bytes de la clave simétrica.
     * @param keyAlg   Algoritmo simétrico.
     * @return   Clave simétrica.
     * @throws java.lang.Exception
     */

    private SecretKey makeKeyFromBytes2(byte[] bytes, AlgorithmID keyAlg, ProviderInfoSet providers) throws
    Exception {
        SecretKey result = null;
        String algShortName = keyAlg.getRawImplementationName();

        log.writeTrace(20,
                       "Entrando en makeKeyFromBytes(byte[] bytes, AlgorithmID keyAlgObj, ProviderInfoSet " +
                       "providers), keyAlg: " + algShortName);

        try {
            SecretKeyFactory skf = null;
            if (providers != null) {
               skf = keyAlg.getSecretKeyFactoryInstance(providers);
            } else {
               skf = keyAlg.getSecretKeyFactoryInstance();
            }
            // DESEDE is checked before DES because "DES" is also contained in "DESEDE".
            if (algShortName.toUpperCase().indexOf("DESEDE") >= 0) {
                result = skf.generateSecret(new DESedeKeySpec(bytes));
            } else if (algShortName.toUpperCase().indexOf("DES") >= 0) {
                result = skf.generateSecret(new DESKeySpec(bytes));
            } else {
                // The spec is stored on the instance so decryptSymmetric can use it if the key
                // factory gives no key.
                secretKeySpec = new SecretKeySpec(bytes, algShortName);
                if (skf != null) {
                   result = skf.translateKey(secretKeySpec);
                }
            }
        } catch (Exception e) {
            log.writeTrace(10,
                           "Excepción lanzada (Esperada en algunos algoritmos): " +
                           TBSException.getStackTrace(e));
            secretKeySpec = new SecretKeySpec(bytes, algShortName);
            result = null;
        }

        log.writeTrace(20, "Saliendo de makeKeyFromBytes...");
        return result;
    }

    /**
     * Retorna la codificación DER implícita del contenido del EnvelopedData.
     *
     * @return   Codificación DER del contenido.
     * @throws java.io.IOException   Error en la codificación.
     */
    public byte[] getEncodedContentImplicitly() throws IOException {
        BAOSInvertido baos = new BAOSInvertido();
        encodeContentImplicitly(baos);
        return baos.toByteArray();
    }

    /**
     * Retorna la codificación DER del PKCS#7.
     *
     * @return   Codificación DER del PKCS#7.
     * @throws java.io.IOException   Error en la codificación.
     */
    public byte[] getEncoded() throws IOException {
        BAOSInvertido baos = new BAOSInvertido();
        encode(baos);
        return baos.toByteArray();
    }

    /**
     *
     * @return byte[]
     * @throws IOException
     */
    public byte[] getEncodedContentExplicitly() throws IOException {
        BAOSInvertido baos = new BAOSInvertido();
        encodeContentExplicitly(baos);
        return baos.toByteArray();
    }

    /**
     * Codifica en el OutputStream especificado los atributos no protegidos, el encryptedContentInfo,
     * el SET de recipientInfos, la estructura OriginatorInfo, si la tiene, y la versión.
     *
     * @param os   Flujo (BAOSInvertido) donde se escribe la codificación DER.
     * @throws java.io.IOException   Error en la codificación.
     */
    public void encodeContentImplicitly(OutputStream os) throws IOException {
        log.writeTrace(20, "Entrando en encodeContentImplicitly");
        // BAOSInvertido is written back to front: each element is written before its own tag and
        // length, so its size before and after the content gives the length to prefix. The cast
        // fails with a ClassCastException for any other OutputStream.
        int posIniciald = ( (BAOSInvertido) os).size();

        // Se codifica.
        if (isWellDefined()) {
            log.writeTrace(30, "El PKCS7 está bien definido");

            if(unprotectedAttrs != null) {
                Attribute attr;
                // Attributes are written from last to first because the stream is built backwards,
                // so they come out in their original order in the final encoding.
                for(int i = unprotectedAttrs.size() - 1; i >= 0; i--) {
                    attr = (Attribute)unprotectedAttrs.elementAt(i);
                    attr.encode(os);
                }
                // The encrypted content lies outside the enclosing [1] field, so an explicit
                // encrypted content length is not added to its length.
                if(this.encryptedContentInfo.getExplicitEncryptedContentLength() > -1) {
                    DerCoder.longitud(((BAOSInvertido) os).size() - posIniciald, os);
                }
                else
                   DerCoder.longitud(((BAOSInvertido) os).size() - posIniciald, os);
                // Context tag [1] written after its length, so it ends up in front of the
                // unprotected attributes in the final bytes.
                os.write(0xa1);
            }

            encryptedContentInfo.encode(os);

            // Se codifica el SET de recipientInfos.
            posIniciald = (( BAOSInvertido) os).size();
            if (this.recipientInfos != null && this.recipientInfos.hasRecipientInfos()) {
                for (Enumeration en = this.recipientInfos.listRecipientInfos();
                             en.hasMoreElements(); ) {
                    RecipientInfo recInf = (RecipientInfo) en.nextElement();
                    recInf.encode(os);
                }
            }
            // The SET header is written even when there are no RecipientInfos. With none it is an
            // empty SET, though isWellDefined already requires at least one.
            DerCoder.encodeSET(( (BAOSInvertido) os).size() - posIniciald, os);

            if (certificateChoices != null || revocationInfoChoices != null) {
                log.writeTrace(30, "codificamos OriginatorInfo");
                // Start of the whole OriginatorInfo, kept apart from posIniciald, which is reused
                // for each inner field.
                int posIni_explic = (( BAOSInvertido) os).size();

                // Revocation info is written before the certificates because the stream is
                // backwards, so certificates [0] come before CRLs [1] in the output.
                if (revocationInfoChoices != null) {
                    posIniciald = (( BAOSInvertido) os).size();
                    Enumeration revocationChoicesEnumeration;
                    try {
                        revocationChoicesEnumeration = revocationInfoChoices.listRevocationInfoChoices();
                        while (revocationChoicesEnumeration.hasMoreElements()) {
                            os.write(((java.security.cert.X509CRL) revocationChoicesEnumeration.nextElement()).
                                     getEncoded());
                        }
                    } catch (java.security.cert.CRLException e) {
                        log.writeTrace(10,
                                       "Error codificando: " +
                                       TBSException.getStackTrace(e));
                    }
                    DerCoder.longitud(( (BAOSInvertido) os).size() - posIniciald, os);
                    os.write(0xa1);
                }

                // An empty certificate list adds no [0] field, but OriginatorInfo is still written
                // when only revocation info is present.
                if (certificateChoices != null &&
                    certificateChoices.countCertificateChoices() > 0) {
                    posIniciald = (( BAOSInvertido) os).size();

                    Enumeration certificateChoicesEnumeration;
                    try {
                        certificateChoicesEnumeration = certificateChoices.listCertificateChoices();
                        while (certificateChoicesEnumeration.hasMoreElements()) {
                            os.write(
                                    ( (ExtendedCertificateOrCertificate)
                                     certificateChoicesEnumeration.
                                     nextElement()).getEncoded());
                        }
                    } catch (Exception e) {
                        log.writeTrace(10,
                                       "Error codificando: " +
                                       TBSException.getStackTrace(e));
                    }
                    DerCoder.longitud(( (BAOSInvertido) os).size() - posIniciald, os);
                    os.write(0xa0);
                }
                DerCoder.longitud(( (BAOSInvertido) os).size() - posIni_explic, os);
                os.write(0xa0);
            }
            // The version is written last, so it is first in the final SEQUENCE content.
            DerCoder.encodeInt(this.version, os);
            log.writeTrace(20, "Saliendo de encodeContentImplicitly");
        } else {
            log.writeTrace(30, "EnvelopedData no está bien definido!!");
        }
    }

    public void encodeContentExplicitly(OutputStream os) throws IOException {
       int posIniciald = ( (BAOSInvertido) os).size();

       encodeContentImplicitly(os);

       // This is the same length rule as for the unprotected attributes. Content that is streamed
       // separately counts in the SEQUENCE length without being in the buffer.
       if(this.encryptedContentInfo.getExplicitEncryptedContentLength() > -1) {
           DerCoder.encodeSEQ(((BAOSInvertido) os).size() - posIniciald +
                              this.encryptedContentInfo.getExplicitEncryptedContentLength(), os);
       }
       else
           DerCoder.encodeSEQ(((BAOSInvertido) os).size() - posIniciald, os);

    }

    /**
     * Codifica en el OutputStream especificado un elemento SEQUENCE que contiene el oid
     * del objeto PKCS#7 y, si el contenido va adjunto, el contenido explícito.
     *
     * @param os   Flujo (BAOSInvertido) donde se escribe la codificación DER.
     * @throws java.io.IOException   Error en la codificación.
     */
    public void encode(OutputStream os) throws IOException {
        log.writeTrace(20, "Entrando en encode de PKCS7EnvelopedData");
        int posIniciald = (( BAOSInvertido) os).size();

        try {
            // Se codifica.
            if (isWellDefined()) {
                log.writeTrace(30, "El PKCS7 está bien definido");

                // With detached content the [0] wrapper is left out and only the OID and SEQUENCE
                // are written.
                if(hasContent() && contentAttached) {
                   encodeContentExplicitly(os);

                   if(this.encryptedContentInfo.getExplicitEncryptedContentLength() > -1) {
                      DerCoder.longitud(((BAOSInvertido) os).size() - posIniciald +
                                         this.encryptedContentInfo.getExplicitEncryptedContentLength(), os);
                   }
                   else
                      DerCoder.longitud(((BAOSInvertido) os).size() - posIniciald, os);
                   // Context tag [0] wraps the explicit EnvelopedData content inside the outer
                   // ContentInfo.
                   os.write(0xa0);
                }

                // The OID is written after the content so it comes first inside the outer
                // SEQUENCE.
                DerCoder.encodeOID(oid, os);

                if(this.encryptedContentInfo.getExplicitEncryptedContentLength() > -1) {
                    DerCoder.encodeSEQ(((BAOSInvertido) os).size() - posIniciald +
                                       this.encryptedContentInfo.getExplicitEncryptedContentLength(), os);
                }
                else
                    DerCoder.encodeSEQ(((BAOSInvertido) os).size() - posIniciald, os);

            } else {
                if (encryptedContentInfo == null) {
                    log.writeTrace(30, "encryptedContentInfo == null");
                } else if (! (encryptedContentInfo.hasEncryptedContent())) {
                    log.writeTrace(30, "encryptedContentInfo no tiene EncryptedContent");
                }
                if (recipientInfos == null) {
                    log.writeTrace(30, "recipientInfos == null !!");
                } else if (this.recipientInfos.countRecipientInfos() < 1) {
                    log.writeTrace(30, "El número de recipientInfos es < 1 !!");
                }
            }
        } catch (Exception e) {
            log.writeTrace(10,
                           "Error durante el encode: " + TBSException.getStackTrace(e));
        }
    }


    /**
     * Genera el PKCS7EnvelopedData con los parámetros especificados.
     *
     * @param p7   Contenidos que se cifrarán y que se incluirán en el EnvelopedData.
     * @param recipientCerts   Certificados de entidad final que se usarán para cifrar los datos.
     * @param contentEncAlgName   Algoritmo de cifrado de los contenidos.
     * @param providers   Proveedores.
     */
    private void initEnvelope(PKCS7 p7, X509Certificate[] recipientCerts,
                              String contentEncAlgName, ProviderInfoSet providers) {

        try {
            log.writeTrace(20, "Entrando en constructor(init).");
            // A null p7 leaves the object empty. Constructors do not report this to the caller.
            if (p7 == null) {
                log.writeTrace(10,
                               "Comprobación de parámetros: No hay datos o no hay destinatarios (certificados).");
                return;
            }
            if (contentEncAlgName == null || contentEncAlgName.equals("")) {
                log.writeTrace(10,
                               "Comprobación de parámetros: No se ha proporcionado algoritmo " +
                               "de cifrado, usamos el algoritmo por defecto: " +
                               DEFAULT_SIMETRIC_CIPHER_ALG);
                contentEncAlgName = DEFAULT_SIMETRIC_CIPHER_ALG;
            }

            AlgorithmID algID = AlgorithmID.getAlgOIDByName(contentEncAlgName);
            // The key is generated before encryption, and keyBytes is set from it because
            // encryptSymmetric and the recipient infos use the raw bytes.
            secretKey = generateSymmetricKey(algID, providers);
            keyBytes = makeBytesFromKey2(secretKey, algID);
            log.writeTrace(30, "Se ha generado una clave.");
            this.fillEncryptedContent(p7, algID, providers);
            // Recipients are added after encryption. With no certificates the envelope has no
            // recipients and is not well defined until addRecipientInfo is called.
            if (recipientCerts != null && recipientCerts.length != 0)
                addCertificateRecipients(recipientCerts, providers);
        } catch (Throwable t) {
            log.writeTrace(10,
                           "Error durante la generación del PKCS7EnvelopedData: " +
                           TBSException.getStackTrace(t));
            throw new RuntimeException(t);
        }
    }

    /**
     * Genera el PKCS7EnvelopedData con los parámetros especificados y una clave simétrica determinada.
     *
     * @param p7   Contenidos que se cifrarán y que se incluirán en el EnvelopedData.
     * @param recipientCerts   Certificados que identifican a los destinatarios del EnvelopedData.
     * @param contentSimetricKey   Clave simétrica.
     * @param contentEncAlgName   Algoritmo de cifrado de los contenidos.
     * @param providers   Proveedores.
     */
    private void initEnvelopeWithKey(PKCS7 p7, X509Certificate[] recipientCerts,
                                     byte[] contentSimetricKey, String contentEncAlgName,
                                     ProviderInfoSet providers) {
        try {
            log.writeTrace(20, "Entrando en constructor.");

            if (contentEncAlgName == null || contentEncAlgName.equals("")) {
                log.writeTrace(10,
                               "Comprobación de parámetros: No se ha proporcionado algoritmo " +
                               "de cifrado, usamos el algoritmo por defecto: " +
                               DEFAULT_SIMETRIC_CIPHER_ALG);
                contentEncAlgName = DEFAULT_SIMETRIC_CIPHER_ALG;
            }

            AlgorithmID algID = AlgorithmID.getAlgOIDByName(contentEncAlgName);
            // The caller's array is stored without copying, so later changes to it change
            // keyBytes.
            this.keyBytes = contentSimetricKey;
            // secretKey may be null here when the factory fails. Encryption still works because it
            // uses keyBytes.
            secretKey = makeKeyFromBytes2(this.keyBytes, algID, providers);
            log.writeTrace(30, "Se ha generado una clave.");
            fillEncryptedContent(p7, algID, providers);
            if (recipientCerts != null && recipientCerts.length != 0)
                addCertificateRecipients(recipientCerts, providers);
        } catch (Throwable t) {
            log.writeTrace(10,
                           "Error durante la generación del PKCS7EnvelopedData: " +
                           TBSException.getStackTrace(t));
            throw new RuntimeException(t);
        }
    }


    /**
    * Actualiza la versión del EnvelopedData según los certificados del OriginatorInfo,
    * la versión de los RecipientInfos y la presencia de atributos no protegidos.
    */
   private void updateVersion() {
       log.writeTrace(20, "Entrando en ActualizeVersion ...");

       boolean recipientInfoVersionNot0 = false;

       int count = 0;
       // Any certificate choices give version 2, or version 3 if an attribute certificate of
       // version 2 is present. Recipient versions and attributes are not checked then.
       if ((certificateChoices != null) &&
           (certificateChoices.countCertificateChoices() > 0)) {
           for (count = 0;
                count < certificateChoices.countCertificateChoices();
                count++) {
               AttributeCertificate attributeCertificate = certificateChoices.getAttributeCert(count);

               if ((attributeCertificate != null) &&
                   (attributeCertificate.getAttributeCertificateInfo().getVersion() == 2)) {
                   version = new BigInteger("3");
                   log.writeTrace(30,
                                  "OriginatorInfo contenido y la versión de los certificados de atributo existentes son 2 --> v3.");
                   return;
               }

           }
           version = new BigInteger("2");
           log.writeTrace(30, "OriginatorInfo contenido  --> v2.");
           return;
       }

       if (recipientInfos != null) {
           for (int i = 0; i < recipientInfos.countRecipientInfos(); i++) {
               RecipientInfo recipientInfo = recipientInfos.getRecipientInfo(i);
               // A null recipient version is only logged. The next line then throws a
               // NullPointerException.
               if (recipientInfo.getVersion() == null)
                   log.writeTrace(30, "Versión de RecipientInfo es nula");
               if (recipientInfo.getVersion().intValue() != 0)
                   recipientInfoVersionNot0 = true;
           }
       }
       if (recipientInfoVersionNot0) {
           version = new BigInteger("2");
           log.writeTrace(30,
                          "RecipientInfo structures son de una versión distinta de 0 --> v2.");
           return;
       }
       if ((this.unprotectedAttrs != null) && (this.unprotectedAttrs.size() > 0)) {
           version = new BigInteger("2");
           log.writeTrace(30, "unprotectedAttrs están presentes --> v2.");
           return;
       }
       log.writeTrace(30, "Enveloped Data es v0.");
       // Every other case resets the version to 0, replacing the 1 or 2 that a constructor or
       // setUnprotectedAttrs set.
       version = new BigInteger("0");
   }

}

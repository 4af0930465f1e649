/*
 * Carries the inputs for decrypting an enveloped message as plain mutable state. recipientType
 * selects which of the other fields apply, and the rest are left null. Setters store references
 * without copying or checking, so nothing here rejects a field set for the wrong recipient type.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;

/**
 * Parámetros de PKCS7EnvelopedData.getDecryptedContentInfo. recipientType: 0 KeyTrans
 * (issuerAndSerialNumber o subjectPKId, recipientPrivateKey), 1 KeyAgree
 * (keyAgreeRecipientIdentifier, recipientPrivateKey, originPublicKey opcional), 2 KEK
 * (KEKIdentifier o recipientPositionObject, keyEncryptionKey), 3 Password
 * (recipientPositionObject, password).
 */
public class ParamsDecryptInfo {

    /**
     * An unset recipientType is 0, which the codes above treat as KeyTrans, so leaving it unset
     * reads as KeyTrans.
     */
    private int recipientType;
    private IssuerAndSerialNumber issuerAndSerialNumber;
    /**
     * The alternative to issuerAndSerialNumber for KeyTrans; the caller fills whichever identifier
     * it has.
     */
    private byte[] subjectPKId;
    private PrivateKey recipientPrivateKey;
    private ProviderInfoSet providers;
    private KeyAgreeRecipientIdentifier keyAgreeRecipientIdentifier;
    private PublicKey originPublicKey;
    /**
     * Integer rather than int, so null can mean "no position given." It is used by the KEK and
     * Password types.
     */
    private Integer recipientPositionObject;
    /**
     * The array is kept by reference, so later changes to it by the caller are seen here.
     */
    private byte[] password;
    private KEKIdentifier kekIdentifier;
    /**
     * Typed as Key rather than SecretKey, so any key object is accepted at this point.
     */
    private Key keyEncryptionKey;

    public int getRecipientType() {
        return recipientType;
    }

    public void setRecipientType(int recipientType) {
        this.recipientType = recipientType;
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return issuerAndSerialNumber;
    }

    public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerialNumber) {
        this.issuerAndSerialNumber = issuerAndSerialNumber;
    }

    public byte[] getSubjectPKId() {
        return subjectPKId;
    }

    public void setSubjectPKId(byte[] subjectPKId) {
        this.subjectPKId = subjectPKId;
    }

    public PrivateKey getRecipientPrivateKey() {
        return recipientPrivateKey;
    }

    public void setRecipientPrivateKey(PrivateKey recipientPrivateKey) {
        this.recipientPrivateKey = recipientPrivateKey;
    }

    public ProviderInfoSet getProviders() {
        return providers;
    }

    public void setProviders(ProviderInfoSet providers) {
        this.providers = providers;
    }

    public KeyAgreeRecipientIdentifier getKeyAgreeRecipientIdentifier() {
        return keyAgreeRecipientIdentifier;
    }

    public void setKeyAgreeRecipientIdentifier(KeyAgreeRecipientIdentifier keyAgreeRecipientIdentifier) {
        this.keyAgreeRecipientIdentifier = keyAgreeRecipientIdentifier;
    }

    /** Con null se usa la clave pública del originador que trae el mensaje. */
    public PublicKey getOriginPublicKey() {
        return originPublicKey;
    }

    public void setOriginPublicKey(PublicKey originPublicKey) {
        this.originPublicKey = originPublicKey;
    }

    public Integer getRecipientPositionObject() {
        return recipientPositionObject;
    }

    public void setRecipientPositionObject(Integer recipientPositionObject) {
        this.recipientPositionObject = recipientPositionObject;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public KEKIdentifier getKEKIdentifier() {
        return kekIdentifier;
    }

    public void setKEKIdentifier(KEKIdentifier kekIdentifier) {
        this.kekIdentifier = kekIdentifier;
    }

    public Key getKeyEncryptionKey() {
        return keyEncryptionKey;
    }

    public void setKeyEncryptionKey(Key keyEncryptionKey) {
        this.keyEncryptionKey = keyEncryptionKey;
    }
}

/*
 * Carries the parameters of one signing request: the data as bytes or an encoded string, its type
 * and encoding, signature and digest algorithm codes, signer certificates, an optional precomputed
 * digest, keystore aliases and a set of on/off options. Every field is a nullable wrapper, string
 * or array that starts as null. Most wrapper getters turn null into a default so callers can read
 * options without null checks, while arrays, strings and the external keystore flag are returned
 * exactly as stored. toString prints the raw fields, so it shows null where the getters would give
 * a default.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

import java.util.Arrays;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

public class ParamsSignInfo extends InfoAccessor {
    /**
     * Encoding name, read and written only through the accessors at the end of the class and not
     * included in toString.
     */
    private String encoding;
    
    private Long dataType;
    
    /**
     * The data to sign appears both as raw bytes and as an encoded string. These are separate
     * fields, and nothing here converts between them.
     */
    private byte[] data;
    
    private String dataEncoded;
    
    private Boolean detached;
    
    private Integer attachedCertPathLength;
    
    private Long signatureAlgorithm;
    
    private Long digestAlgorithm;
    
    /**
     * Certificate strings kept by reference; the getter returns null, not an empty array, when
     * they were never set.
     */
    private String[] signatureCertificates;
    
    private String signedData;
    
    private byte[] signedDataEnc;
    
    private Boolean includeSignDate;
    
    private Boolean includeSubjectKeyIdentifier;
    
    private Boolean sequential;
    
    private Integer verifySigningCerts;
    
    private Boolean registerRevocationInf;
    
    private Boolean ignoreVerificationCaches;
    
    private Boolean timeStamp;
    
    private Boolean registerSign;
    
    private Boolean addTimeStampToSignatureInNonRepudiation;
    
    /**
     * A precomputed digest can be supplied as bytes or as encoded text. The useDigestValue flag is
     * separate, and setting a digest does not turn it on.
     */
    private byte[] digestValue;
    
    private String digestValueEncoded;    
    
    private Boolean useDigestValue;
    
    /**
     * Alias and PIN strings stored by reference as given.
     */
    private String[] aliasesPins;
    
    private Boolean useExternalKeystores;
    
    public void setRegisterSign(Boolean registerSign) {
        this.registerSign = registerSign;
    }
    
    /**
     * Each defaulting getter builds a new wrapper on every call, so the default is never the same
     * object as Boolean.FALSE. Compare results with equals or booleanValue, not with ==. A stored
     * value is returned as the same object.
     */
    public Boolean getRegisterSign() {
        if (registerSign == null) {
            return new Boolean(false);
        } else {
            return registerSign;
        }
    }
    
    public void setDataType(Long dataType) {
        this.dataType = dataType;
    }
    
    /**
     * Numeric defaults are 0, as here, so an unset data type reads the same as one set to 0.
     */
    public Long getDataType() {
        if (dataType == null) {
            return new Long(0);
        } else {
            return dataType;
        }
    }

    public void setData(byte[] data) {
        this.data = data;
    }
    
    public byte[] getData() {
        return data;
    }
    
    public void setDetached(Boolean detached) {
        this.detached = detached;
    }
    
    /**
     * Reads false when unset, so the attached form is what callers see unless detached was set
     * explicitly.
     */
    public Boolean getDetached() {
        if (detached == null) {
            return new Boolean(false);
        } else {
            return detached;
        }
    }
    
    public void setSignatureCertificates(String[] signatureCertificates) {
        this.signatureCertificates = signatureCertificates;
    }
    
    public String[] getSignatureCertificates() {
        return signatureCertificates;
    }
    
    public void setSignatureAlgorithm(Long signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }
    
    public Long getSignatureAlgorithm() {
        if (signatureAlgorithm == null) {
            return new Long(0);
        } else {
            return signatureAlgorithm;
        }
    }
    
    public void setDigestAlgorithm(Long digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }
    
    public Long getDigestAlgorithm() {
        if (digestAlgorithm == null) {
            return new Long(0);
        } else {
            return digestAlgorithm;
        }
    }
    
    public void setAttachedCertPathLength(Integer attachedCertPathLength) {
        this.attachedCertPathLength = attachedCertPathLength;
    }
    
    /**
     * A new Integer of 0 when unset, so an unset length and an explicit length of 0 read alike.
     */
    public Integer getAttachedCertPathLength() {
        if (attachedCertPathLength == null) {
            return new Integer(0);
        } else {
            return attachedCertPathLength;
        }
    }
    
    public void setIncludeSignDate(Boolean includeSignDate) {
        this.includeSignDate = includeSignDate;
    }
    
    /**
     * This is the only Boolean option here whose unset value reads as true: if setIncludeSignDate
     * is never called, the sign date is reported as included.
     */
    public Boolean getIncludeSignDate() {
        if (includeSignDate == null) {
            return new Boolean(true);
        } else {
            return includeSignDate;
        }
    }
    
    public void setIncludeSubjectKeyIdentifier(Boolean includeSubjectKeyIdentifier) {
        this.includeSubjectKeyIdentifier = includeSubjectKeyIdentifier;
    }
    
    public Boolean getIncludeSubjectKeyIdentifier() {
        if (includeSubjectKeyIdentifier == null) {
            return new Boolean(false);
        } else {
            return includeSubjectKeyIdentifier;
        }
    }
    
    public void setSequential(Boolean sequential) {
        this.sequential = sequential;
    }
    
    public Boolean getSequential() {
        if (sequential == null) {
            return new Boolean(false);
        } else {
            return sequential;
        }
    }
    
    public void setVerifySigningCerts(Integer verifySigningCerts) {
        this.verifySigningCerts = verifySigningCerts;
    }
    
    /**
     * Integer setting that defaults to 0 when unset, like the other numeric getters.
     */
    public Integer getVerifySigningCerts() {
        if (verifySigningCerts == null) {
            return new Integer(0);
        } else {
            return verifySigningCerts;
        }
    }
    
    /**
     * The signed result is held as a String and, in signedDataEnc, as bytes; the two are
     * independent fields.
     */
    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }
    
    public String getSignedData() {
        return signedData;
    }
    
    public void setRegisterRevocationInf(Boolean registerRevocationInf) {
        this.registerRevocationInf = registerRevocationInf;
    }
    
    public Boolean getRegisterRevocationInf() {
        if (registerRevocationInf == null) {
            return new Boolean(false);
        } else {
            return registerRevocationInf;
        }
    }
    
    public void setTimeStamp(Boolean timeStamp) {
        this.timeStamp = timeStamp;
    }
    
    public Boolean getTimeStamp() {
        if (timeStamp == null) {
            return new Boolean(false);
        } else {
            return timeStamp;
        }
    }
    
    public void setIgnoreVerificationCaches(Boolean ignoreVerificationCaches) {
        this.ignoreVerificationCaches = ignoreVerificationCaches;
    }
    
    public Boolean getIgnoreVerificationCaches() {
        if (ignoreVerificationCaches == null) {
            return new Boolean(false);
        } else {
            return ignoreVerificationCaches;
        }
    }

    public byte[] getSignedDataEnc() {
        return signedDataEnc;
    }
    
    public void setSignedDataEnc(byte[] signedDataEnc) {
        this.signedDataEnc = signedDataEnc;
    }
    
    public void setDataEncoded(String dataEncoded) {
        this.dataEncoded = dataEncoded;
    }
    
    public String getDataEncoded() {
        return dataEncoded;
    }
    
    public void setAddTimeStampToSignatureInNonRepudiation(Boolean addTimeStampToSignatureInNonRepudiation) {
        this.addTimeStampToSignatureInNonRepudiation = addTimeStampToSignatureInNonRepudiation;
    }
    
    public Boolean getAddTimeStampToSignatureInNonRepudiation() {
        if (addTimeStampToSignatureInNonRepudiation == null) {
            return new Boolean(false);
        } else {
            return addTimeStampToSignatureInNonRepudiation;
        }
    }
    
    public void setDigestValue(byte[] digestValue){
        this.digestValue = digestValue;
    }
    
    public byte[] getDigestValue(){
        return digestValue;
    }

    public void setUseDigestValue(Boolean useDigestValue) {
        this.useDigestValue = useDigestValue;
    }
    
    /**
     * Defaults to false even when a digest has been set through setDigestValue or
     * setDigestValueEncoded, because the flag and the digest fields are not linked.
     */
    public Boolean getUseDigestValue() {
        if (useDigestValue == null) {
            return new Boolean(false);
        } else {
            return useDigestValue;
        }
    }

    public void setDigestValueEncoded(String digestValueEncoded) {
        this.digestValueEncoded = digestValueEncoded;
    }
    
    public String getDigestValueEncoded() {
        return digestValueEncoded;
    }

    public void setAliasesPins(String[] aliasesPins){
        this.aliasesPins = aliasesPins;
    }
    
    public String[] getAliasesPins(){
        return aliasesPins;
    }
    
    public void setUseExternalKeystores(Boolean useExternalKeystores){
        this.useExternalKeystores = useExternalKeystores;
    }
    
    /**
     * Unlike the other Boolean getters, this returns null when never set, so unboxing the result
     * directly throws NullPointerException.
     */
    public Boolean getUseExternalKeystores(){
        return useExternalKeystores;
    }
    
    /**
     * Builds one line from the raw fields in declaration order, leaving out encoding. Unset fields
     * print as null, not as their getter defaults. Byte arrays go through append(Object), so they
     * show only the array type and identity hash, not their bytes.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("ParamsSignInfo[");
        buffer.append(", dataType = ").append(dataType);
        buffer.append(", data = ").append(data);
        buffer.append(", dataEncoded = ").append(dataEncoded);
        buffer.append(", detached = ").append(detached);
        buffer.append(", attachedCertPathLength = ").append(attachedCertPathLength);
        buffer.append(", signatureAlgorithm = ").append(signatureAlgorithm);
        buffer.append(", digestAlgorithm = ").append(digestAlgorithm);
        
        // The null check is needed because Arrays.asList throws NullPointerException on a null
        // array. A set array is printed element by element.
        if (signatureCertificates == null) {
            buffer.append(", signatureCertificates = ").append("null");
        } else {
            buffer.append(", signatureCertificates = ").append(Arrays.asList(signatureCertificates).toString());
        }
        
        buffer.append(", signedData = ").append(signedData);
        buffer.append(", signedDataEnc = ").append(signedDataEnc);
        buffer.append(", includeSignDate = ").append(includeSignDate);
        buffer.append(", includeSubjectKeyIdentifier = ").append(includeSubjectKeyIdentifier);
        buffer.append(", sequential = ").append(sequential);
        buffer.append(", verifySigningCerts = ").append(verifySigningCerts);
        buffer.append(", registerRevocationInf = ").append(registerRevocationInf);
        buffer.append(", ignoreVerificationCaches = ").append(ignoreVerificationCaches);
        buffer.append(", timeStamp = ").append(timeStamp);
        buffer.append(", registerSign = ").append(registerSign);
        buffer.append(", addTimeStampToSignatureInNonRepudiation = ").append(addTimeStampToSignatureInNonRepudiation);
        buffer.append(", digestValue = ").append(digestValue);
        buffer.append(", digestValueEncoded = ").append(digestValueEncoded);
        buffer.append(", useDigestValue = ").append(useDigestValue);
        
        // The alias and PIN array follows the same null-safe pattern and is printed element by
        // element.
        if (aliasesPins == null) {
            buffer.append(", aliasesPins = ").append("null");
        } else {
            buffer.append(", aliasesPins = ").append(Arrays.asList(aliasesPins).toString());
        }
        
        buffer.append(", useExternalKeystores = ").append(useExternalKeystores);
        
        buffer.append("]");
        
        return buffer.toString();
    }

    /**
     * @param encoding The encoding to set.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * @return Returns the encoding.
     */
    public String getEncoding() {
        return encoding;
    }
    
}

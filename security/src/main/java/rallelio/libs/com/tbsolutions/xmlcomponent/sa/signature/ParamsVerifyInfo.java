package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

import java.util.Date;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

/**
 * The Class ParamsVerifyInfo.
 */
public class ParamsVerifyInfo extends InfoAccessor {

    /**
     * The encoding.
     */
    private String encoding;

    /**
     * The data.
     */
    private String data;

    /**
     * The data type.
     */
    private Long dataType;

    /**
     * The data detached type.
     */
    private byte[] dataDetached;

    /**
     * The validation date.
     */
    private java.util.Date validationDate;

    /**
     * The check revocation.
     */
    private Boolean checkRevocation;

    /**
     * The register operation in non repudiation.
     */
    private Boolean registerOperationInNonRepudiation;

    /**
     * The ignore verification caches.
     */
    private Boolean ignoreVerificationCaches;

    /**
     * The verify cert path revocation.
     */
    private Boolean verifyCertPathRevocation;

    /**
     * The verify time stamp.
     */
    private Boolean verifyTimeStamp;

    /**
     * The data enc.
     */
    private byte[] dataEnc;

    /**
     * The add certificates to info in signature.
     */
    private Boolean includeCerts;

    /**
     * The add tsa sello to info in signature.
     */
    private Boolean addTimeStampToSignatureInNonRepudiation;

    /**
     * The digest value array.
     */
    private byte[][] digestValue;

    /**
     * The digest algorithm array.
     */
    private long[] digestAlgorithm;

    /**
     * The use digestvalue.
     */
    private java.lang.Boolean useDigestValue;

    /**
     * The check integrity.
     */
    private java.lang.Boolean checkIntegrity;

    /**
     * The returnSignUpdated.
     */
    private java.lang.Boolean returnSignUpdated;

    /**
     * The checkCaducity.
     */
    private java.lang.Boolean checkCaducity;

    /**
     * Indicates if we want to validate the chain of the signer certificate
     */
    private java.lang.Boolean verifyCertChain;

    /**
     * Indicates if the check of the signing time attribute is disabled.
     */
    private Boolean disableSigningTimeAttributeCheck;

    /**
     * Gets the checkCaducity.
     *
     * @return the java.lang. boolean
     */
    public Boolean getCheckCaducity() {
        // Unlike most flags here, there is no false default, so null means unset and callers must
        // handle it.
        return checkCaducity;
    }

    /**
     * Sets the checkCaducity.
     *
     * @param checkCaducity Define if we want to check the caducity
     */
    public void setCheckCaducity(Boolean checkCaducity) {
        this.checkCaducity = checkCaducity;
    }

    /**
     * Sets if we want to validate the chain of the signer certificate.
     *
     * @param verifyCertChain Define if verify the certificate chain
     */
    public void setVerifyCertChain(Boolean verifyCertChain) {
        // Null is stored as given and is not turned into a default.
        this.verifyCertChain = verifyCertChain;
    }


    /**
     * Gets if the chain of the signer certificate will be validated.
     *
     * @return the Boolean
     */
    public Boolean getVerifyCertChain() {
        // Returns null when unset, unlike the flags whose getters default to false.
        return this.verifyCertChain;
    }

    /**
     * Gets the returnSignUpdated.
     *
     * @return the java.lang. boolean
     */
    public java.lang.Boolean getReturnSignUpdated() {
        // An unset value reads as false, so callers never get null from this getter.
        if (this.returnSignUpdated == null) {
            return new Boolean(false);
        }
        return this.returnSignUpdated;
    }

    /**
     * Sets the returnSignUpdated.
     *
     * @param returnSignUpdated the java.lang. boolean
     */
    public void setReturnSignUpdated(java.lang.Boolean returnSignUpdated) {
        this.returnSignUpdated = returnSignUpdated;
    }

    /**
     * Gets the checkIntegrity.
     *
     * @return the java.lang. boolean
     */
    public java.lang.Boolean getCheckIntegrity() {
        // This is the only flag here that defaults to true: with nothing set, integrity is
        // checked.
        if (this.checkIntegrity == null) {
            return new Boolean(true);
        }
        return this.checkIntegrity;
    }

    /**
     * Sets the checkIntegrity.
     *
     * @param checkIntegrity Define if we want to validate the document's integrity
     */
    public void setCheckIntegrity(java.lang.Boolean checkIntegrity) {
        // Passing null does not switch the check off; the getter reports true again.
        this.checkIntegrity = checkIntegrity;
    }

    /**
     * Sets the data.
     *
     * @param data the string
     */
    public void setData(String data) {
        this.data = data;
    }

    /**
     * Gets the data.
     *
     * @return the string
     */
    public String getData() {
        return this.data;
    }

    /**
     * Sets the data type.
     *
     * @param dataType the long
     */
    public void setDataType(Long dataType) {
        this.dataType = dataType;
    }

    /**
     * Gets the data type.
     *
     * @return the long
     */
    public Long getDataType() {
        // An unset type reads as 0; a stored 0 and an unset value look the same to callers.
        if (this.dataType == null) {
            return new Long(0);
        }
        return this.dataType;
    }

    /**
     * Sets the data detached.
     *
     * @param dataDetached the byte[]
     */
    public void setDataDetached(byte[] dataDetached) {
        this.dataDetached = dataDetached;
    }

    /**
     * Gets the data detached.
     *
     * @return the byte[]
     */
    public byte[] getDataDetached() {
        // The stored array is returned directly, so changes the caller makes to it show up in this
        // object.
        return this.dataDetached;
    }

    /**
     * Sets the validation date.
     *
     * @param validationDate the java.util. date
     */
    public void setValidationDate(java.util.Date validationDate) {
        this.validationDate = validationDate;
    }

    /**
     * Gets the validation date.
     *
     * @return the java.util. date
     */
    public java.util.Date getValidationDate() {
        // The Date is returned by reference and may be null; this class applies no default.
        return this.validationDate;
    }

    /**
     * Sets the check revocation.
     *
     * @param checkRevocation the java.lang. boolean
     */
    public void setCheckRevocation(Boolean checkRevocation) {
        this.checkRevocation = checkRevocation;
    }

    /**
     * Gets the check revocation.
     *
     * @return the java.lang. boolean
     */
    public java.lang.Boolean getCheckRevocation() {
        // An unset value reads as false, so revocation is not checked unless it is asked for.
        if (this.checkRevocation == null) {
            return new Boolean(false);
        }
        return this.checkRevocation;
    }

    /**
     * Sets the register operation in non repudiation.
     *
     * @param registerOperationInNonRepudiation the java.lang. boolean
     */
    public void setRegisterOperationInNonRepudiation(Boolean registerOperationInNonRepudiation) {
        this.registerOperationInNonRepudiation = registerOperationInNonRepudiation;
    }

    /**
     * Gets the register operation in non repudiation.
     *
     * @return the java.lang. boolean
     */
    public java.lang.Boolean getRegisterOperationInNonRepudiation() {
        // An unset value reads as false, so callers never get null from this getter.
        if (this.registerOperationInNonRepudiation == null) {
            return new Boolean(false);
        }
        return this.registerOperationInNonRepudiation;
    }

    /**
     * Sets the ignore verification caches.
     *
     * @param ignoreVerificationCaches the java.lang. boolean
     */
    public void setIgnoreVerificationCaches(Boolean ignoreVerificationCaches) {
        this.ignoreVerificationCaches = ignoreVerificationCaches;
    }

    /**
     * Gets the ignore verification caches.
     *
     * @return the java.lang. boolean
     */
    public java.lang.Boolean getIgnoreVerificationCaches() {
        // An unset value reads as false, so the caches stay in use unless this is set.
        if (this.ignoreVerificationCaches == null) {
            return new Boolean(false);
        }
        return this.ignoreVerificationCaches;
    }

    /**
     * Sets the verify cert path revocation.
     *
     * @param verifyCertPathRevocation the java.lang. boolean
     */
    public void setVerifyCertPathRevocation(Boolean verifyCertPathRevocation) {
        this.verifyCertPathRevocation = verifyCertPathRevocation;
    }

    /**
     * Sets the verify time stamp.
     *
     * @param verifyTimeStamp the java.lang. boolean
     */
    public void setVerifyTimeStamp(Boolean verifyTimeStamp) {
        this.verifyTimeStamp = verifyTimeStamp;
    }

    /**
     * Gets the verify cert path revocation.
     *
     * @return the java.lang. boolean
     */
    public java.lang.Boolean getVerifyCertPathRevocation() {
        // An unset value reads as false, so callers never get null from this getter.
        if (this.verifyCertPathRevocation == null) {
            return new Boolean(false);
        }
        return this.verifyCertPathRevocation;
    }

    /**
     * Gets the verify time stamp.
     *
     * @return the java.lang. boolean
     */
    public java.lang.Boolean getVerifyTimeStamp() {
        // An unset value reads as false, so callers never get null from this getter.
        if (this.verifyTimeStamp == null) {
            return new Boolean(false);
        }
        return this.verifyTimeStamp;
    }

    /**
     * Sets the data enc.
     *
     * @param dataEnc the byte[]
     */
    public void setDataEnc(byte[] dataEnc) {
        this.dataEnc = dataEnc;
    }

    /**
     * Gets the data enc.
     *
     * @return the byte[]
     */
    public byte[] getDataEnc() {
        // The stored array is returned directly and may be null.
        return this.dataEnc;
    }

    /**
    * Gets the add certificates to info in signature.
    * By default <b>false</b>.
    * @return the java.lang. boolean
    */
    public java.lang.Boolean getIncludeCerts() {
        // An unset value reads as false, so callers never get null from this getter.
        if (includeCerts == null) {
            return new Boolean(false);
        }
        return includeCerts;
    }

    /**
     * Sets the add certificates to info in signature.
     * @param includeCerts the java.lang. boolean
     */
    public void setIncludeCerts(java.lang.Boolean includeCerts) {
        this.includeCerts = includeCerts;
    }

    /**
    * Sets the add tsa sello to info in signature.
    * @param addTimeStampToSignatureInNonRepudiation the java.lang. boolean
    */
    public void setAddTimeStampToSignatureInNonRepudiation(java.lang.Boolean addTimeStampToSignatureInNonRepudiation) {
        this.addTimeStampToSignatureInNonRepudiation = addTimeStampToSignatureInNonRepudiation;
    }

    /**
     * Gets the add tsa sello to info in signature.
     * By default <b>false</b>.
     * @return the java.lang. boolean
     */
    public java.lang.Boolean getAddTimeStampToSignatureInNonRepudiation() {
        // An unset value reads as false, so callers never get null from this getter.
        if (addTimeStampToSignatureInNonRepudiation != null) {
            return addTimeStampToSignatureInNonRepudiation;
        } else {
            return new Boolean(false);
        }
    }

    /**
     * Sets the digest value.
     *
     * @param digestValue the byte[][]
     */
    public void setDigestValue(byte[][] digestValue) {
        this.digestValue = digestValue;
    }

    /**
     * Gets the digest value.
     *
     * @return the byte[][]
     */
    public byte[][] getDigestValue() {
        // The outer and inner arrays are both shared with the caller; nothing is copied.
        return digestValue;
    }

    /**
     * Sets the use digestvalue.
     *
     * @param useDigestValue the java.lang. boolean
     */
    public void setUseDigestValue(java.lang.Boolean useDigestValue) {
        this.useDigestValue = useDigestValue;
    }

    /**
     * Gets the use digestvalue.
     *
     * @return the java.lang. boolean
     */
    public java.lang.Boolean getUseDigestValue() {
        // An unset value reads as false, so callers never get null from this getter.
        if (this.useDigestValue == null) {
            return new Boolean(false);
        }
        return this.useDigestValue;
    }

    /**
     * Gets the digest algorithm.
     *
     * @return the long[]
     */
    public long[] getDigestAlgorithm() {
        // Returned by reference and may be null; this class does not check it against the digest
        // value array.
        return digestAlgorithm;
    }

    /**
     * Sets the digest algorithm.
     *
     * @param digestAlgorithm the long[]
     */
    public void setDigestAlgorithm(long[] digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    /**
     * Gets the disable signing time attribute check.
     *
     * @return the java.lang. boolean
     */
    public Boolean getDisableSigningTimeAttributeCheck() {
        // Returns null when unset; no default is applied.
        return disableSigningTimeAttributeCheck;
    }

    /**
     * Sets the disable signing time attribute check.
     *
     * @param disableSigningTimeAttributeCheck the java.lang. boolean
     */
    public void setDisableSigningTimeAttributeCheck(Boolean disableSigningTimeAttributeCheck) {
        this.disableSigningTimeAttributeCheck = disableSigningTimeAttributeCheck;
    }

    /**
     * Set the Encoding
     *
     * @param encoding Specifies the encoding
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Returns the encoding
     *
     * @return String with the value of the encoding
     */
    public String getEncoding() {
        // No default encoding is chosen here, so this may return null.
        return encoding;
    }
}

package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

/**
 * The Class ParamsSignXmlParentInfo.
 */
public class ParamsSignXmlParentInfo extends ParamsSignInfo {

    /**
     * The ids to sign.
     */
    private String[] idsToSign;

    /**
     * The references to sign.
     */
    private ParamsReferenceInfo[] referenceToSign;

    /**
     * The signing certificate and key info combination.
     */
    private String signingCertificateAndKeyInfoCombination;

    /**
     * Gets the ids to sign.
     *
     * @return the ids to sign
     */
    public String[] getIdsToSign() {
        // The array itself is returned, not a copy, so changes made by the caller show up in this
        // object.
        return idsToSign;
    }

    /**
     * Sets the ids to sign.
     *
     * @param idsToSign the new ids to sign
     */
    public void setIdsToSign(String[] idsToSign) {
        // The caller's array is kept by reference; changing it later also changes what this object
        // holds.
        this.idsToSign = idsToSign;
    }

    /**
     * Gets the reference to sign.
     *
     * @return the reference to sign
     */
    public ParamsReferenceInfo[] getReferenceToSign() {
        // Returned by reference and may be null; this class applies no default.
        return referenceToSign;
    }

    /**
     * Sets the reference to sign.
     *
     * @param referenceToSign the reference to sign
     */
    public void setReferenceToSign(ParamsReferenceInfo[] referenceToSign) {
        // Kept by reference; null and empty arrays are both accepted without a check.
        this.referenceToSign = referenceToSign;
    }

    /**
     * Gets the signing certificate and key info combination.
     *
     * @return the signing certificate and key info combination
     */
    public String getSigningCertificateAndKeyInfoCombination() {
        // No default is applied, so this may return null.
        return signingCertificateAndKeyInfoCombination;
    }

    /**
     * Sets the signing certificate and key info combination.
     *
     * @param signingCertificateAndKeyInfoCombination the new signing certificate and key info combination
     */
    public void setSigningCertificateAndKeyInfoCombination(String signingCertificateAndKeyInfoCombination) {
        this.signingCertificateAndKeyInfoCombination = signingCertificateAndKeyInfoCombination;
    }

}

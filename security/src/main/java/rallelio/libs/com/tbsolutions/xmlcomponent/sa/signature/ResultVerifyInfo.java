package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

import java.util.Date;

import rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager.CertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;

/**
 * The Class ResultVerifyInfo.
 */
public class ResultVerifyInfo extends CertInfo {

    /**
     * The sign date.
     */
    private Date signDate;

    /**
     * The document id.
     */
    private Long documentId;

    /**
     * The server revocation response.
     */
    private ResultVerifyCertInfo serverRevocationResponse;

    /**
     * The verify result.
     */
    private Integer verifyResult;

    /**
     * The level.
     */
    private Integer level;

    /**
     * The cert.
     */
    private String cert;

    /**
     * The signature stamps.
     */
    private RemoteSignatureStampInfoSet signatureStamps;

    /**
     * The caducity.
     */
    private Date caducity;

    /**
     * The signature format.
     */
    private String signatureFormat;

    /**
     * The signature subtype format for AdES signatures.
     */
    private String signatureSubtypeFormatForAdESSignatures;

    /**
     * The content hints content type OID.
     */
    private String contentHintsContentTypeOID;
    private String contentHintsContentDescription;
    private String[] dataObjectFormat;

    /**
     * Instantiates a new result verify info.
     */
    public ResultVerifyInfo() {
        super();
    }

    /**
     * Instantiates a new result verify info.
     *
     * @param infoCopy param to copy
     */
    public ResultVerifyInfo(CertInfo infoCopy) {
        // Only the fields of the certificate are copied; all the fields about the check stay
        // unset.
        super.setCertTypeInfo(infoCopy.getCertTypeInfo());
        super.setEmail(infoCopy.getEmail());
        super.setFullName(infoCopy.getFullName());
        super.setNif(infoCopy.getNif());
        // The items are passed on by reference, not copied.
        super.setCertItems(infoCopy.getCertItems());
        super.setSubject(infoCopy.getSubject());
        super.setIssuer(infoCopy.getIssuer());
        super.setSubjectKeyIdentifier(infoCopy.getSubjectKeyIdentifier());
        super.setNotAfter(infoCopy.getNotAfter());
        super.setNotBefore(infoCopy.getNotBefore());
        super.setSerialNumber(infoCopy.getSerialNumber());
        // When the serial is null, the text form is left as it is and not cleared.
        if (infoCopy.getSerialNumber() != null) {
            // The text form is written in base 16. For example, serial 255 becomes "ff", with no
            // leading zeros or prefix.
            super.setSerialNumberInString(infoCopy.getSerialNumber().toString(16));
        }
    }

    /**
     * Copies the certificate data of this object into a new CertInfo
     *
     * @return CertInfo
     */
    public CertInfo toCertInfo() {
        // The fields about the check, such as the date, result and stamps, are left out of the new
        // object.
        CertInfo cert = new CertInfo();
        cert.setCertTypeInfo(this.getCertTypeInfo());
        cert.setEmail(this.getEmail());
        cert.setFullName(this.getFullName());
        cert.setNif(this.getNif());
        cert.setCertItems(this.getCertItems());
        cert.setSubject(this.getSubject());
        cert.setIssuer(this.getIssuer());
        cert.setSubjectKeyIdentifier(this.getSubjectKeyIdentifier());
        cert.setNotAfter(this.getNotAfter());
        cert.setNotBefore(this.getNotBefore());
        cert.setSerialNumber(this.getSerialNumber());
        if (this.getSerialNumber() != null) {
            // The text form is worked out again in base 16 instead of being copied, so it always
            // matches the serial.
            cert.setSerialNumberInString(this.getSerialNumber().toString(16));
        }
        return cert;
    }

    /**
     * Gets the document id.
     *
     * @return the long
     */
    public Long getDocumentId() {
        // An unset id reads as 0, so 0 also stands for unset.
        if (this.documentId == null) {
            return new Long(0);
        }
        return documentId;
    }

    /**
     * Sets the document id.
     *
     * @param documentId the document id
     */
    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    /**
     * Sets the verify result.
     *
     * @param verifyResult the java.lang. integer
     */
    public void setVerifyResult(Integer verifyResult) {
        this.verifyResult = verifyResult;
    }

    /**
     * Gets the verify result.
     *
     * @return verifyResult The sign Result.
     */
    public Integer getVerifyResult() {
        // An unset result reads as 0, so 0 also stands for unset.
        if (this.verifyResult == null) {
            return new Integer(0);
        }
        return verifyResult;
    }

    /**
     * Gets the sign date.
     *
     * @return the java.util. date
     */
    public Date getSignDate() {
        return this.signDate;
    }

    /**
     * Sets the sign date.
     *
     * @param signDate the java.util. date
     */
    public void setSignDate(Date signDate) {
        this.signDate = signDate;
    }

    /**
     * Gets the server revocation response.
     *
     * @return the server revocation response
     */
    public ResultVerifyCertInfo getServerRevocationResponse() {
        return this.serverRevocationResponse;
    }

    /**
     * Sets the server revocation response.
     *
     * @param serverRevocationResponse the server revocation response
     */
    public void setServerRevocationResponse(ResultVerifyCertInfo serverRevocationResponse) {
        this.serverRevocationResponse = serverRevocationResponse;
    }

    /**
     * Gets the level.
     *
     * @return the java.lang. integer
     */
    public Integer getLevel() {
        // An unset level reads as 0, so 0 also stands for unset.
        if (this.level == null) {
            return new Integer(0);
        }
        return this.level;
    }

    /**
     * Sets the level.
     *
     * @param level the java.lang. integer
     */
    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * Gets the cert.
     *
     * @return the string
     */
    public String getCert() {
        return this.cert;
    }

    /**
     * Sets the cert.
     *
     * @param cert the string
     */
    public void setCert(String cert) {
        this.cert = cert;
    }

    /**
     * Gets the signature stamps.
     *
     * @return the RemoteSignatureStampInfoSet
     */
    public RemoteSignatureStampInfoSet getSignatureStamps() {
        // May return null; the array inside starts empty only when a set has been created.
        return signatureStamps;
    }

    /**
     * Sets the signature stamps.
     *
     * @param signatureStamps The signatures stamps as a RemoteSignatureStampInfoSet
     */
    public void setSignatureStamps(RemoteSignatureStampInfoSet signatureStamps) {
        this.signatureStamps = signatureStamps;
    }

    /**
     * Gets the caducity.
     *
     * @return the caducity
     */
    public Date getCaducity() {
        return caducity;
    }

    /**
     * Sets the caducity.
     *
     * @param caducity the caducity
     */
    public void setCaducity(Date caducity) {
        this.caducity = caducity;
    }

    /**
     * Gets the signature format type.
     *
     * @return the signature format representation
     */
    public String getSignatureFormat() {
        return signatureFormat;
    }

    /**
     * Sets the signature format type.
     *
     * @param signatureFormat the signature format repesentation
     */
    public void setSignatureFormat(String signatureFormat) {
        this.signatureFormat = signatureFormat;
    }

    /**
     * Gets the signature subtype format for AdES signatures type.
     *
     * @return the signature subtype format representation
     */
    public String getSignatureSubtypeFormatForAdESSignatures() {
        return signatureSubtypeFormatForAdESSignatures;
    }

    /**
     * Sets the signature subtype format for AdES signatures type.
     *
     * @param signatureSubtypeFormatForAdESSignatures the signature format repesentation
     */
    public void setSignatureSubtypeFormatForAdESSignatures(String signatureSubtypeFormatForAdESSignatures) {
        this.signatureSubtypeFormatForAdESSignatures = signatureSubtypeFormatForAdESSignatures;
    }

    public String getContentHintsContentTypeOID() {
        return contentHintsContentTypeOID;
    }

    public void setContentHintsContentTypeOID(String contentHintsContentTypeOID) {
        this.contentHintsContentTypeOID = contentHintsContentTypeOID;
    }

    public String getContentHintsContentDescription() {
        return contentHintsContentDescription;
    }

    public void setContentHintsContentDescription(String contentHintsContentDescription) {
        this.contentHintsContentDescription = contentHintsContentDescription;
    }

    /**
     * The array is returned by reference and may be null.
     */
    public String[] getDataObjectFormat() {
        return dataObjectFormat;
    }

    public void setDataObjectFormat(String[] dataObjectFormat) {
        this.dataObjectFormat = dataObjectFormat;
    }
}

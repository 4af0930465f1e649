package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;

/**
 * Sign document result info.
 */
public class ResultSignInfo extends InfoAccessor {

    /**
     * The signed data.
     */
    private String signedData;

    /**
     * The signed data type.
     */
    private Long signedDataType;

    /**
     * The server revocation responses.
     */
    private ResultVerifyCertInfo[] serverRevocationResponses;

    /**
     * The document id.
     */
    private Long documentId;

    /**
     * The signature stamps.
     */
    private RemoteSignatureStampInfoSet[] signatureStamps;

    /**
     * Gets the signed data.
     *
     * @return String
     */
    public String getSignedData() {
        return signedData;
    }

    /**
     * Sets the signed data.
     *
     * @param signedData String
     */
    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    /**
     * Sets the signed data type.
     *
     * @param signedDataType the long
     */
    public void setSignedDataType(Long signedDataType) {
        this.signedDataType = signedDataType;
    }

    /**
     * Gets the signed data type.
     *
     * @return the long
     */
    public Long getSignedDataType() {
        // An unset type reads as 0, so 0 also stands for unset.
        if (this.signedDataType == null) {
            return new Long(0);
        }
        return this.signedDataType;
    }

    /**
     * Gets the server revocation responses.
     *
     * @return the server revocation responses
     */
    public ResultVerifyCertInfo[] getServerRevocationResponses() {
        return serverRevocationResponses;
    }

    /**
     * Sets the server revocation responses.
     *
     * @param serverRevocationResponses the server revocation responses
     */
    public void setServerRevocationResponses(ResultVerifyCertInfo[] serverRevocationResponses) {
        // Kept by reference; null is allowed.
        this.serverRevocationResponses = serverRevocationResponses;
    }

    /**
     * Gets the document id.
     *
     * @return the document id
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
     * Gets the signature stamps.
     *
     * @return Array of RemoteSignatureStampInfoSet
     */
    public RemoteSignatureStampInfoSet[] getSignatureStamps() {
        // May return null, unlike the array inside each set, which starts empty.
        return signatureStamps;
    }

    /**
     * Sets the signature stamps.
     *
     * @param signatureStamps The signatures stamps as Array of RemoteSignatureStampInfoSet
     */
    public void setSignatureStamps(RemoteSignatureStampInfoSet[] signatureStamps) {
        this.signatureStamps = signatureStamps;
    }
}

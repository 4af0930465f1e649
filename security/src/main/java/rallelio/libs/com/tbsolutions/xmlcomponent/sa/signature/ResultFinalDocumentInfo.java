package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

/**
 * Holds the result bytes and format as given; no defaults are applied.
 */
public class ResultFinalDocumentInfo extends InfoAccessor {

    private byte[] data;

    /**
     * The signature format.
     */
    private String signatureFormat;

    /**
     * Sets the data.
     *
     * @param data the byte[]
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Gets the data.
     *
     * @return the byte[]
     */
    public byte[] getData() {
        // Returned by reference and may be null.
        return this.data;
    }

    /**
     * Sets the signature format type.
     *
     * @param signatureFormat the signature format representation
     */
    public void setSignatureFormat(String signatureFormat) {
        this.signatureFormat = signatureFormat;
    }

    /**
     * Gets the signature format type.
     *
     * @return the signature format representation
     */
    public String getSignatureFormat() {
        return this.signatureFormat;
    }
}

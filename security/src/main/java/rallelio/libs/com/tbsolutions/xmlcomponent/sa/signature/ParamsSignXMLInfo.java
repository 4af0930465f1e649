package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

/**
 * The Class ParamsSignXMLInfo.
 */
public class ParamsSignXMLInfo extends ParamsSignXmlParentInfo {

    /**
     * The enveloped. Default: false
     */
    private java.lang.Boolean enveloped;

    /**
     * The xmlParentElement.
     */
    private String xmlParentElement;

    /**
     * The overrideUri.
     */
    private String overrideUri;

    /**
     * Sets the enveloped.
     *
     * @param enveloped the java.lang. boolean
     */
    public void setEnveloped(Boolean enveloped) {
        // Null is accepted and stored; the getter then turns it into false.
        this.enveloped = enveloped;
    }

    /**
     * Gets the enveloped.
     *
     * @return the java.lang. boolean
     */
    public java.lang.Boolean getEnveloped() {
        // An unset flag reads as false, so callers never see null even though the field starts
        // null.
        if (this.enveloped == null) {
            return new Boolean(false);
        }
        return this.enveloped;
    }

    /**
     * Gets the xmlParentElement.
     *
     * @return the string
     */
    public String getXMLParentElement() {
        // No default is applied here, so this may return null.
        return xmlParentElement;
    }

    /**
     * Sets the xmlParentElement.
     *
     * @param xmlParentElement the xml parent element
     */
    public void setXMLParentElement(String xmlParentElement) {
        this.xmlParentElement = xmlParentElement;
    }

    /**
     * Set the override Uri.
     *
     * @param overrideUri The override element
     */
    public void setOverrideUri(final String overrideUri) {
        // Stored as given, with no check on its form or on null.
        this.overrideUri = overrideUri;
    }

    /**
     * Get the override Uri
     *
     * @return the Uri element
     */
    public String getOverrideUri() {
        return this.overrideUri;
    }
}

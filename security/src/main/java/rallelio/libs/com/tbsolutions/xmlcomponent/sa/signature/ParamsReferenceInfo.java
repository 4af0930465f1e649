/*
 * Describes one reference to be signed: its URI, type and identifier, the transform names with
 * their parameters, and a digest held as raw bytes or as an encoded string, along with its
 * algorithm code. Every field is independent, and no setter derives one field from another.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

public class ParamsReferenceInfo extends InfoAccessor {
    private String referenceUri;
    
    private String referenceType;
    
    /**
     * Transforms and their parameters are two separate arrays, each kept by reference; nothing in
     * this class ties their lengths or order together.
     */
    private String[] transforms;
    
    private String[] transformsParams;
    
    /**
     * The raw digest and its encoded form are separate fields, and setting one leaves the other
     * unchanged.
     */
    private byte[] digestValue;
    
    private String digestValueEncoded;
    
    private Long digestAlgorithm;
    
    private String referenceID;
    
    public ParamsReferenceInfo() {
    }
    
    /**
     * Returns a new Long of 0 when no algorithm was set, so callers cannot tell an unset algorithm
     * from one set to 0. A value that was set, including 0, is returned as the same object.
     */
    public Long getDigestAlgorithm() {
        if (digestAlgorithm != null) {
            return digestAlgorithm;
        } else {
            return new Long(0);
        }
    }
    
    public void setDigestAlgorithm(Long digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }
    
    public byte[] getDigestValue() {
        return digestValue;
    }
    
    public void setDigestValue(byte[] digestValue) {
        this.digestValue = digestValue;
    }
    
    public String getReferenceType() {
        return referenceType;
    }
    
    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }
    
    public String getReferenceUri() {
        return referenceUri;
    }
    
    public void setReferenceUri(String referenceUri) {
        this.referenceUri = referenceUri;
    }
    
    public String[] getTransforms() {
        return transforms;
    }
    
    public void setTransforms(String[] transforms) {
        this.transforms = transforms;
    }
    
    public String[] getTransformsParams() {
        return transformsParams;
    }
    
    public void setTransformsParams(String[] transformsParams) {
        this.transformsParams = transformsParams;
    }
    
    public String getDigestValueEncoded() {
        return digestValueEncoded;
    }
    
    public void setDigestValueEncoded(String digestValueEncoded) {
        this.digestValueEncoded = digestValueEncoded;
    }
    
    public String getReferenceID() {
        return referenceID;
    }
    
    public void setReferenceID(String referenceID) {
        this.referenceID = referenceID;
    }
    
}

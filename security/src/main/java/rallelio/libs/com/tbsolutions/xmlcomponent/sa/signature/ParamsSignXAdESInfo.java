/*
 * Extends the signing parameters with XAdES-specific choices: signature type and sub-type, signer
 * role and claimed roles, location, policy and commitment type, XPath targets, data object
 * formats, external URL data and a URI override. The class only stores values and does not check
 * them against each other. Getters for the two type codes and the two include flags replace null
 * with 0 or false; every other getter returns exactly what was set.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

import java.util.ArrayList;

public class ParamsSignXAdESInfo extends ParamsSignXmlParentInfo{
    
    /**
     * The flag for including a signer role is separate from the claimedRoles array. Setting roles
     * does not turn the flag on, and the flag reads false until it is set.
     */
    private Boolean includeSignerRole;
    
    private String[] claimedRoles;
    
    /**
     * Location, policy and commitment details are held as whole objects by reference and stay null
     * until set. Changes made to those objects after setting show through the getters.
     */
    private ParamsXAdESLocationInfo locationInfo;
    
    private ParamsXAdESPolicyInfo policyInfo;
    
    private ParamsCommitmentInfo commitmentInfo;
    
    private String overrideUri;
    
    /** Signature type; 0 when not set. */
    private Integer signType;
    
    /** Signature sub-type; 0 when not set. */
    private Integer signSubType;
    
    private String[] xPathsSignatureTargets;
    
    private Boolean includePolicy;
    
    private String[] dataObjectFormat;
    
    /**
     * A raw ArrayList with no element type, so the compiler checks nothing about what callers put
     * in it. The list is kept by reference.
     */
    private ArrayList externalURLData;
    
    public ParamsSignXAdESInfo(){} 
    
    public void setSignType(Integer signType){
        this.signType = signType;
    }
    
    /**
     * Because unset and 0 read alike, this getter cannot tell a caller whether a type was chosen.
     * The default is a new object on each call, so compare with equals or intValue, not with ==.
     */
    public Integer getSignType(){
        if(signType == null){
            return new Integer(0);
        }
        return signType;
    }
    
    public Integer getSignSubType(){
        if(signSubType == null){
            return new Integer(0);
        }
        return signSubType;
    }
    
    public void setSignSubType(Integer signSubType){
        this.signSubType = signSubType;
    }
    
    /**
     * XPath strings returned as stored: null when unset, never replaced by an empty array.
     */
    public String[] getXPathsSignatureTargets(){
        return xPathsSignatureTargets;
    }
    
    public void setXPathsSignatureTargets(String[] xPathsSignatureTargets){
        this.xPathsSignatureTargets = xPathsSignatureTargets;
    }
    
    /**
     * Reads false until set, even when policyInfo has been given, because the flag and the policy
     * object are independent.
     */
    public Boolean getIncludePolicy(){
        if(includePolicy == null){
            return new Boolean(false);
        }
        return includePolicy;
    }
    
    public void setIncludePolicy(Boolean includePolicy){
        this.includePolicy = includePolicy;
    }
    
    public Boolean getIncludeSignerRole(){
        if(includeSignerRole == null){
            return new Boolean(false);
        }
        return includeSignerRole;
    }
    
    public void setIncludeSignerRole(Boolean includeSignerRole){
        this.includeSignerRole = includeSignerRole;
    }
    
    public String[] getClaimedRoles(){
        return claimedRoles;
    }
    
    public void setClaimedRoles(String[] claimedRoles){
        this.claimedRoles = claimedRoles;
    }

    public String[] getDataObjectFormat() {
        return dataObjectFormat;
    }
    
    public void setDataObjectFormat(String[] dataObjectFormat) {
        this.dataObjectFormat = dataObjectFormat;
    }
    
    public void setExternalURLData(ArrayList externalURLData){
        this.externalURLData = externalURLData;
    }
    
    public ArrayList getExternalURLData(){
        return externalURLData;
    }
    
    public ParamsXAdESLocationInfo getLocationInfo(){
        return locationInfo;
    }
    
    public void setLocationInfo(ParamsXAdESLocationInfo locationInfo){
        this.locationInfo = locationInfo;
    }
    
    public ParamsXAdESPolicyInfo getPolicyInfo(){
        return policyInfo;
    }
    
    public void setPolicyInfo(ParamsXAdESPolicyInfo policyInfo){
        this.policyInfo = policyInfo;
    }
    
    public ParamsCommitmentInfo getCommitmentInfo(){
        return commitmentInfo;
    }
    
    public void setCommitmentInfo(ParamsCommitmentInfo commitmentInfo){
        this.commitmentInfo = commitmentInfo;
    }
    
    /**
     * Stored without any check; null, empty or any other string is returned unchanged by the
     * getter.
     */
    public void setOverrideUri(String overrideUri){
        this.overrideUri = overrideUri;
    }
    
    public String getOverrideUri(){
        return overrideUri;
    }
}

package rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

/**
 * The primitive getters map an unset (null) field to 0 or false. The Object getters return null
 * unchanged, unlike AlgorithmInfo, which also maps 0 to null.
 */
public class CertTypeInfo extends InfoAccessor
{
    
    private Integer certTypeId;
    private String issuer;
    private String serialNumber;
    private String className;
    private Long crlCacheTimeout;
    private Boolean status;
    private Long tsaId; 
    private Integer caducityLimit;
    private Integer validityLimit;
    private Integer revocationLimit;
    private String ksAlias;
    private Integer pscId;
    
    
    public CertTypeInfo()
    {
    }
    
    public int getCertTypeId()
    {
        // An unset id reads as 0, so a caller using the primitive getter cannot tell unset from 0.
        if (certTypeId == null) {
            return 0;
        }
        return certTypeId.intValue();
    }
    
    /**
     * Gets the certificate type identifier object values.
     * @return The certificate type identifier object
     */
    public Integer getCertTypeIdObject(){
        return certTypeId;
    }
    
    public void setCertTypeId(int certTypeId)
    {
        this.certTypeId = new Integer(certTypeId);
    }
    
    /**
     * Sets the certificate type identifier object values.
     * @param certTypeId The certificate type identifier object
     */
    public void setCertTypeIdObject(Integer certTypeId){
        this.certTypeId = certTypeId;
    }
    
    public String getIssuer()
    {
        return issuer;
    }
    
    public void setIssuer(String issuer)
    {
        this.issuer = issuer;
    }
    
    public String getSerialNumber()
    {
        return serialNumber;
    }
    
    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }
    
    public String getClassName()
    {
        return className;
    }
    
    public void setClassName(String className)
    {
        this.className = className;
    }
    
    public long getCrlCacheTimeout()
    {
        // An unset timeout reads as 0. Use the Object getter to tell unset from 0.
        if (crlCacheTimeout == null) {
            return 0;
        }
        return crlCacheTimeout.longValue();
    }

    /**
     * Gets the CRL Cache timeout object values.
     * @return The CRL Cache timeout object
     */
    public Long getCrlCacheTimeoutObject(){
        return crlCacheTimeout;
    }

    /**
     * The Long overload may store null, which clears the timeout. The long overload below always
     * sets a value.
     */
    public void setCrlCacheTimeout(Long crlCacheTimeout)
    {
        this.crlCacheTimeout = crlCacheTimeout;
    }
    
    public void setCrlCacheTimeout(long crlCacheTimeout)
    {
        this.crlCacheTimeout = new Long(crlCacheTimeout);
    }
    
    public boolean getStatus()
    {
        // An unset status reads as false.
        if (status == null) {
            return false;
        }
        return status.booleanValue();
    }
    
    /**
     * Gets the status object values.
     * @return The status object
     */
    public Boolean getStatusObject(){
        return status;
    }
    
    public void setStatus(boolean status)
    {
        this.status = new Boolean(status);
    }
    
    /**
     * Sets the status object values.
     * @param status The status object
     */
    public void setStatusObject(Boolean status){
        this.status = status;
    }
    
    public long getTsaId()
    {
        // An unset TSA id reads as 0.
        if (tsaId == null) {
            return 0;
        }
        return tsaId.longValue();
    }
    
    /**
     * Gets the TSA identifier object values.
     * @return The TSA identifier object
     */
    public Long getTsaIdObject(){
        return tsaId;
    }
    
    public void setTsaId(long tsaId)
    {
        this.tsaId = new Long(tsaId);
    }
    
    /**
     * Sets the TSA identifier object values.
     * @param tsaId The TSA identifier object
     */
    public void setTsaIdObject(Long tsaId){
        this.tsaId = tsaId;
    }
    
    public int getCaducityLimit()
    {
        // An unset limit reads as 0. The validity and revocation limits below follow the same
        // rule.
        if (caducityLimit == null) {
            return 0;
        }
        return caducityLimit.intValue();
    }
    
    /**
     * Gets the caducity limit object values.
     * @return The caducity limit object
     */
    public Integer getCaducityLimitObject(){
        return caducityLimit;
    }
    
    public void setCaducityLimit(int caducityLimit)
    {
        this.caducityLimit = new Integer(caducityLimit);
    }
    
    /**
     * Sets the caducity limit object values.
     * @param caducityLimit The caducity limit object
     */
    public void setCaducityLimitObject(Integer caducityLimit){
        this.caducityLimit = caducityLimit;
    }
    
    public int getValidityLimit()
    {   
        if (validityLimit == null) {
            return 0;
        }
        return validityLimit.intValue();
    }
    
    /**
     * Gets the validity limit object values.
     * @return The validity limit object
     */
    public Integer getValidityLimitObject(){
        return validityLimit;
    }
    
    public void setValidityLimit(int validityLimit)
    {
        this.validityLimit = new Integer(validityLimit);
    }
    
    /**
     * Sets the validity limit object values.
     * @param validityLimit The validity limit object
     */
    public void setValidityLimitObject(Integer validityLimit){
        this.validityLimit = validityLimit;
    }
    
    public int getRevocationLimit()
    {
        if (revocationLimit == null) {
            return 0;
        }
        return revocationLimit.intValue();
    }
    
    /**
     * Gets the revocation limit object values.
     * @return The revocation limit object
     */
    public Integer getRevocationLimitObject(){
        return revocationLimit;
    }
    
    public void setRevocationLimit(int revocationLimit)
    {
        this.revocationLimit = new Integer(revocationLimit);
        
    }

    /**
     * Sets the revocation limit object values.
     * @param revocationLimit The revocation limit object
     */
    public void setRevocationLimitObject(Integer revocationLimit){
        this.revocationLimit = revocationLimit;
    }
    
    public String getKsAlias()
    {
        return ksAlias;
    }
    
    public void setKsAlias(String ksAlias)
    {
        this.ksAlias = ksAlias;
    }
    
    /**
     * Unlike the other numeric fields, pscId has only an Object accessor, so it may return null.
     */
    public Integer getPscId()
    {
        return pscId;
    }
    
    public void setPscId(Integer pscId)
    {
        this.pscId = pscId;
    }
}

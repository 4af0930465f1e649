package rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

/**
 * Optional fields are kept as wrapper objects so that "not set" (null) can be told apart from a
 * real value.
 */
public class AlgorithmInfo extends InfoAccessor
{
    
    private Long algId;
    private String oid;
    private String algName;
    private String algDescription;
    private Integer algType;
    
    
    /**
     * Constructor method.
     */
    public AlgorithmInfo()
    {
    }
    
    
    public void setAlgId(long algId)
    {
        this.algId = new Long(algId);
    }
    
    public long getAlgId()
    {
        // An unset id reads as 0 through the primitive getter.
        if (algId == null) {
            return 0;
        }
        return algId.longValue();
    }
    
    public void setOid(String oid)
    {
        this.oid = oid;
    }
    
    public String getOid()
    {
        return oid;
    }
    
    public void setAlgName(String algName)
    {
        this.algName = algName;
    }
    
    public String getAlgName()
    {
        return algName;
    }
    
    public void setAlgDescription(String algDescription)
    {
        this.algDescription = algDescription;
    }
    
    public String getAlgDescription()
    {
        return algDescription;
    }
    
    public void setAlgType(int algType)
    {
        this.algType = new Integer(algType);
    }
    
    public int getAlgType()
    {
        if (algType == null) {
            return 0;
        }
        return algType.intValue();
    }
    
    /**
     * Sets the algorithm identifier object values.
     * @param algId The algorithm identifier object
     */
    public void setAlgIdObject(Long algId){
        this.algId = algId;
    }

    /**
     * Gets the algorithm identifier object values.
     * @return The algorithm identifier
     */
    public Long getAlgIdObject(){
        // The object getter reports an id of 0 as null, so a value set to 0 and a value never set
        // look the same to callers of this method. For example, setAlgId(0) followed by
        // getAlgIdObject() returns null.
        if(algId != null && algId.longValue() == 0){
            return null;
        }else{
            return algId;
        }
    }
    
    /**
     * Sets the object that contains the OID values.
     * @param oid The OID object
     */
    public void setOidObject(String oid){
        this.oid = oid;
    }

    /**
     * Gets the object that contains the OID values.
     * @return The OID
     */
    public String getOidObject(){
        return oid;
    }
    
    /**
     * Sets the algorithm name object values.
     * @param algName The algorithm name object
     */
    public void setAlgNameObject(String algName){
        this.algName = algName;
    }

    /**
     * Gets the algorithm name object values.
     * @return The algorithm name
     */
    public String getAlgNameObject(){
        return algName;
    }
    
    public void setAlgDescriptionObject(String algDescription)
    {
        this.algDescription = algDescription;
    }
    
    /**
     * Gets the algorithm description object values.
     * @return The algorithm description
     */
    public String getAlgDescriptionObject(){
        return algDescription;
    }
    
    public void setAlgTypeObject(Integer algType)
    {
        this.algType = algType;
    }
    
    /**
     * Gets the algorithm type object values.
     * @return The algorithm type
     */
    public Integer getAlgTypeObject(){
        // Same rule as the id: a type of 0 is reported as null, so 0 never reaches callers of this
        // method.
        if(algType != null && algType.intValue() == 0){
            return null;
        }else{
            return algType;
        }
    }
}

/*
 * Holds the inputs for generating a time stamp: a client policy alias, the data to be time-stamped
 * and a protocol, all as strings. Each field has two accessor pairs, the plain one and an
 * ...Object one, and both pairs read and write the same field, so a value set through either pair
 * is returned by the other.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

public class ParamsGenerateTimeStampInfo extends InfoAccessor 
{
	private String tsaClientPolicyAlias;
	private String originalDataToTimeStamp;
	private String protocol;

	public String getTsaClientPolicyAlias() {
		return tsaClientPolicyAlias;
	}

	public void setTsaClientPolicyAlias(String tsaClientPolicyAlias) {
		this.tsaClientPolicyAlias = tsaClientPolicyAlias;
	}

	public String getOriginalDataToTimeStamp() {
		return originalDataToTimeStamp;
	}

	public void setOriginalDataToTimeStamp(String originalDataToTimeStamp) {
		this.originalDataToTimeStamp = originalDataToTimeStamp;
	}

	public String getProtocol() {
        return protocol;
    }

    /**
     * @param protocol the protocol to set
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Reads the same field as getTsaClientPolicyAlias, with no copy or conversion, so a null
     * stored there is returned as null.
     */
    public String getTsaClientPolicyAliasObject(){
		return this.tsaClientPolicyAlias;
	}
	
	public void setTsaClientPolicyAliasObject(String tsaClientPolicyAlias){
		this.tsaClientPolicyAlias = tsaClientPolicyAlias;
	}

	public String getOriginalDataToTimeStampObject(){
		return this.originalDataToTimeStamp;
	}
	
	public void setOriginalDataToTimeStampObject(String originalDataToTimeStamp){
		this.originalDataToTimeStamp = originalDataToTimeStamp;
	}

	public String getProtocolObject(){
        return this.protocol;
    }
    
    /**
     * @param protocol the protocol to set
     */
    public void setProtocolObject(String protocol){
        this.protocol = protocol;
    }
}

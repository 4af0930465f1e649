/*
 * Holds the inputs for verifying a time stamp: a policy alias, the time stamp and the original
 * data as strings, two flags and a reference date. The plain accessors use primitive booleans. The
 * ...Object accessors box the flags into Boolean on read and unbox them on write, storing null as
 * false. For the String and Date fields, both pairs share the same field with no conversion.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp;

import java.util.Date;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

public class ParamsVerifyTimeStampInfo extends InfoAccessor 
{
	private String tsaClientPolicyAlias;
	private String timeStamp;
	private String originalDataSendedToTimeStamped;
	/**
	 * Defaults to false until set; a null passed to setVerifyAgainstTsaClientPolicyObject also
	 * leaves it false.
	 */
	private boolean verifyAgainstTsaClientPolicy;
	/**
	 * Stored by reference, so the Date passed in is the one returned, and later changes the caller
	 * makes to that Date object show here.
	 */
	private Date dateBaseTimeLine;
	private boolean checkIntegrity;

	public String getTsaClientPolicyAlias() {
		return tsaClientPolicyAlias;
	}

	public void setTsaClientPolicyAlias(String tsaClientPolicyAlias) {
		this.tsaClientPolicyAlias = tsaClientPolicyAlias;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getOriginalDataSendedToTimeStamped() {
		return originalDataSendedToTimeStamped;
	}

	public void setOriginalDataSendedToTimeStamped(
			String originalDataSendedToTimeStamped) {
		this.originalDataSendedToTimeStamped = originalDataSendedToTimeStamped;
	}

	public boolean getVerifyAgainstTsaClientPolicy() {
		return verifyAgainstTsaClientPolicy;
	}

	public void setVerifyAgainstTsaClientPolicy(boolean verifyAgainstTsaClientPolicy) {
		this.verifyAgainstTsaClientPolicy = verifyAgainstTsaClientPolicy;
	}

	public Date getDateBaseTimeLine() {
		return dateBaseTimeLine;
	}

	public void setDateBaseTimeLine(Date dateBaseTimeLine) {
		this.dateBaseTimeLine = dateBaseTimeLine;
	}

	/**
	 * Returns the same field as getCheckIntegrity.
	 */
	public boolean isCheckIntegrity() {
		return checkIntegrity;
	}
	
	public boolean getCheckIntegrity() {
		return checkIntegrity;
	}

	public void setCheckIntegrity(boolean checkIntegrity) {
		this.checkIntegrity = checkIntegrity;
	}

	public String getTsaClientPolicyAliasObject(){
		return this.tsaClientPolicyAlias;
	}
	
	public void setTsaClientPolicyAliasObject(String tsaClientPolicyAlias){
		this.tsaClientPolicyAlias = tsaClientPolicyAlias;
	}

	public String getTimeStampObject(){
		return this.timeStamp;
	}
	
	public void setTimeStampObject(String timeStamp){
		this.timeStamp = timeStamp;
	}

	public String getOriginalDataSendedToTimeStampedObject(){
		return this.originalDataSendedToTimeStamped;
	}
	
	public void setOriginalDataSendedToTimeStampedObject(String originalDataSendedToTimeStamped){
		this.originalDataSendedToTimeStamped = originalDataSendedToTimeStamped;
	}

	/**
	 * Wraps the primitive in a new Boolean on each call, so the result is never null.
	 */
	public Boolean getVerifyAgainstTsaClientPolicyObject(){
		return new Boolean(this.verifyAgainstTsaClientPolicy);
	}
	
	public void setVerifyAgainstTsaClientPolicyObject(Boolean verifyAgainstTsaClientPolicy){
        // A null argument sets the flag to false instead of being unboxed, so a missing value
        // reads back as false.
        if (verifyAgainstTsaClientPolicy == null){
            this.verifyAgainstTsaClientPolicy = false;
            return;
        }
		this.verifyAgainstTsaClientPolicy = verifyAgainstTsaClientPolicy.booleanValue();
	}

	public Date getDateBaseTimeLineObject(){
		return this.dateBaseTimeLine;
	}
	
	public void setDateBaseTimeLineObject(Date dateBaseTimeLine){
		this.dateBaseTimeLine = dateBaseTimeLine;
	}

	public Boolean isCheckIntegrityObject(){
		return new Boolean(this.checkIntegrity);
	}
	
	public Boolean getCheckIntegrityObject(){
		return new Boolean(this.checkIntegrity);
	}
	
	public void setCheckIntegrityObject(Boolean checkIntegrity){
        if (checkIntegrity == null){
            this.checkIntegrity = false;
            return;
        }
		this.checkIntegrity = checkIntegrity.booleanValue();
	}
}

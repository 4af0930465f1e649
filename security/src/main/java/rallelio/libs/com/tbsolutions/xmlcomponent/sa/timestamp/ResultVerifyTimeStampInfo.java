/*
 * Carries the result of verifying one time stamp: a token status and message, the token details as
 * a TimeStampInfo, and the response status, fail info and status message. It is the element type
 * of the array in ResultSignatureWithTimeStampInfo and is also held by
 * ResultGenerateTimeStampInfo. The plain and ...Object accessors share each field. Only the int
 * status differs: it is boxed to Integer on read, and a null Integer on write sets it to 0.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

public class ResultVerifyTimeStampInfo extends InfoAccessor 
{
	/**
	 * Status and message of the token itself, kept apart from the response-level status fields
	 * below.
	 */
	private String timeStampTokenStatus;
	private String timeStampTokenStatusMessage;
	/**
	 * Reference to a TimeStampInfo, held as given; null until set.
	 */
	private TimeStampInfo timeStampInfo;

	/**
	 * Starts at 0, the same value a null Integer stores through setTimeStampResponseStatusObject,
	 * so 0 cannot tell an unset status from one set to 0.
	 */
	private int timeStampResponseStatus;
	private String timeStampResponseFailInfo;
	private String timeStampResponseStatusMessage;

	/**
	 * @return the timeStampTokenStatus
	 */
	public String getTimeStampTokenStatus() {
		return timeStampTokenStatus;
	}
	/**
	 * @param timeStampTokenStatus the timeStampTokenStatus to set
	 */
	public void setTimeStampTokenStatus(String timeStampTokenStatus) {
		this.timeStampTokenStatus = timeStampTokenStatus;
	}
	/**
	 * @return the timeStampTokenStatusMessage
	 */
	public String getTimeStampTokenStatusMessage() {
		return timeStampTokenStatusMessage;
	}
	/**
	 * @param timeStampTokenStatusMessage the timeStampTokenStatusMessage to set
	 */
	public void setTimeStampTokenStatusMessage(String timeStampTokenStatusMessage) {
		this.timeStampTokenStatusMessage = timeStampTokenStatusMessage;
	}
	/**
	 * @return the timeStampInfo
	 */
	public TimeStampInfo getTimeStampInfo() {
		return timeStampInfo;
	}
	/**
	 * @param timeStampInfo the timeStampInfo to set
	 */
	public void setTimeStampInfo(TimeStampInfo timeStampInfo) {
		this.timeStampInfo = timeStampInfo;
	}
	/**
	 * @return the timeStampResponseStatus
	 */
	public int getTimeStampResponseStatus() {
		return timeStampResponseStatus;
	}
	/**
	 * @param timeStampResponseStatus the timeStampResponseStatus to set
	 */
	public void setTimeStampResponseStatus(int timeStampResponseStatus) {
		this.timeStampResponseStatus = timeStampResponseStatus;
	}
	/**
	 * @return the timeStampResponseFailInfo
	 */
	public String getTimeStampResponseFailInfo() {
		return timeStampResponseFailInfo;
	}
	/**
	 * @param timeStampResponseFailInfo the timeStampResponseFailInfo to set
	 */
	public void setTimeStampResponseFailInfo(String timeStampResponseFailInfo) {
		this.timeStampResponseFailInfo = timeStampResponseFailInfo;
	}
	/**
	 * @return the timeStampResponseStatusMessage
	 */
	public String getTimeStampResponseStatusMessage() {
		return timeStampResponseStatusMessage;
	}
	/**
	 * @param timeStampResponseStatusMessage the timeStampResponseStatusMessage to set
	 */
	public void setTimeStampResponseStatusMessage(
			String timeStampResponseStatusMessage) {
		this.timeStampResponseStatusMessage = timeStampResponseStatusMessage;
	}
	
	/**
	 * Same field as getTimeStampTokenStatus, returned unchanged.
	 */
	public String getTimeStampTokenStatusObject(){
		return this.timeStampTokenStatus;
	}
	
	public void setTimeStampTokenStatusObject(String timeStampTokenStatus){
		this.timeStampTokenStatus = timeStampTokenStatus;
	}

	public String getTimeStampTokenStatusMessageObject(){
		return this.timeStampTokenStatusMessage;
	}
	
	public void setTimeStampTokenStatusMessageObject(String timeStampTokenStatusMessage){
		this.timeStampTokenStatusMessage = timeStampTokenStatusMessage;
	}

	public TimeStampInfo getTimeStampInfoObject(){
		return this.timeStampInfo;
	}
	
	public void setTimeStampInfoObject(TimeStampInfo timeStampInfo){
		this.timeStampInfo = timeStampInfo;
	}

	/**
	 * Boxes the int on each call, so it never returns null, even before any setter has run.
	 */
	public Integer getTimeStampResponseStatusObject(){
		return new Integer(this.timeStampResponseStatus);
	}
	
	public void setTimeStampResponseStatusObject(Integer timeStampResponseStatus){
        // Null maps to 0 so intValue is never called on null; for example, setting null and then
        // calling getTimeStampResponseStatus gives 0.
        if (timeStampResponseStatus == null){
            this.timeStampResponseStatus = 0;
            return;
        }
		this.timeStampResponseStatus = timeStampResponseStatus.intValue();
	}

	public String getTimeStampResponseFailInfoObject(){
		return this.timeStampResponseFailInfo;
	}
	
	/**
	 * The fail info is free text here; nothing in this class ties it to the numeric status.
	 */
	public void setTimeStampResponseFailInfoObject(String timeStampResponseFailInfo){
		this.timeStampResponseFailInfo = timeStampResponseFailInfo;
	}
	public String getTimeStampResponseStatusMessageObject(){
		return this.timeStampResponseStatusMessage;
	}
	
	public void setTimeStampResponseStatusMessageObject(String timeStampResponseStatusMessage){
		this.timeStampResponseStatusMessage = timeStampResponseStatusMessage;
	}
}

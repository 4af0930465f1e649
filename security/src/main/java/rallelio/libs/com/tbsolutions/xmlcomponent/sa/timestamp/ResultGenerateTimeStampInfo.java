package rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

/**
 * Clase contenedora de los resultados devueltos por el servicio que genera sello de tiempo
 */
public class ResultGenerateTimeStampInfo extends InfoAccessor 
{
	/**
	 * Primitive, so it reads 0 until set and cannot represent "absent" separately from 0.
	 */
	private int timeStampResponseStatus;
	private String timeStampResponseFailInfo;
	private String timeStampResponseStatusMessage;
	private String timeStampToken;
	
	/**
	 * Optional nested verification result; stays null unless a caller sets it.
	 */
	private ResultVerifyTimeStampInfo resultVerifyTimeStampInfo;
	
	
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
	 * @return the timeStampToken
	 */
	public String getTimeStampToken() {
		return timeStampToken;
	}
	/**
	 * @param timeStampToken the timeStampToken to set
	 */
	public void setTimeStampToken(String timeStampToken) {
		this.timeStampToken = timeStampToken;
	}
	/**
	 * @return the resultVerifyTimeStampInfo
	 */
	public ResultVerifyTimeStampInfo getResultVerifyTimeStampInfo() {
		return resultVerifyTimeStampInfo;
	}
	/**
	 * @param resultVerifyTimeStampInfo the resultVerifyTimeStampInfo to set
	 */
	public void setResultVerifyTimeStampInfo(
			ResultVerifyTimeStampInfo resultVerifyTimeStampInfo) {
		this.resultVerifyTimeStampInfo = resultVerifyTimeStampInfo;
	}
	
	/**
	 * Never returns null, because the field is a primitive; an unset status comes back as 0.
	 */
	public Integer getTimeStampResponseStatusObject(){
		return new Integer(this.timeStampResponseStatus);
	}
	
	public void setTimeStampResponseStatusObject(Integer timeStampResponseStatus){
        // Null is stored as 0, so a status of 0 cannot be told apart from a null input after this
        // call.
        if (timeStampResponseStatus == null){
            this.timeStampResponseStatus = 0;
            return;
        }
		this.timeStampResponseStatus = timeStampResponseStatus.intValue();
	}

	/**
	 * The "Object" accessors below share fields with the plain getters and setters above, so
	 * changing one changes both.
	 */
	public String getTimeStampResponseFailInfoObject(){
		return this.timeStampResponseFailInfo;
	}
	
	public void setTimeStampResponseFailInfoObject(String timeStampResponseFailInfo){
		this.timeStampResponseFailInfo = timeStampResponseFailInfo;
	}

	public String getTimeStampResponseStatusMessageObject(){
		return this.timeStampResponseStatusMessage;
	}
	
	public void setTimeStampResponseStatusMessageObject(String timeStampResponseStatusMessage){
		this.timeStampResponseStatusMessage = timeStampResponseStatusMessage;
	}
	
	/**
	 * @return the timeStampToken
	 */
	public String getTimeStampTokenObject() {
		return this.timeStampToken;
	}
	/**
	 * @param timeStampToken the timeStampToken to set
	 */
	public void setTimeStampTokenObject(String timeStampToken) {
		this.timeStampToken = timeStampToken;
	}
	/**
	 * @return the resultVerifyTimeStampInfo
	 */
	public ResultVerifyTimeStampInfo getResultVerifyTimeStampInfoObject() {
		return this.resultVerifyTimeStampInfo;
	}
	/**
	 * @param resultVerifyTimeStampInfo the resultVerifyTimeStampInfo to set
	 */
	public void setResultVerifyTimeStampInfoObject(
			ResultVerifyTimeStampInfo resultVerifyTimeStampInfo) {
		this.resultVerifyTimeStampInfo = resultVerifyTimeStampInfo;
	}
}

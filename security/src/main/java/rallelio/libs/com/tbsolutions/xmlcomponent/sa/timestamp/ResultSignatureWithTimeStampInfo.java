/*
 * Carries the outcome of signing with a time stamp: the resulting signature as a string and an
 * array of per-time-stamp verification results. The ...Object accessors read and write the same
 * two fields as the plain ones.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

public class ResultSignatureWithTimeStampInfo extends InfoAccessor 
{
	/**
	 * The array is stored and returned as given, not copied, so element changes made by any holder
	 * are shared; it may be null or empty.
	 */
	private ResultVerifyTimeStampInfo[] timeStampInfo;
	private String signatureWithTimeStamp;

	/**
	 * @return the timeStampInfo
	 */
	public ResultVerifyTimeStampInfo[] getTimeStampInfo() {
		return timeStampInfo;
	}

	/**
	 * @param timeStampInfo the timeStampInfo to set
	 */
	public void setTimeStampInfo(ResultVerifyTimeStampInfo[] timeStampInfo) {
		this.timeStampInfo = timeStampInfo;
	}

	/**
	 * @return the signatureWithTimeStamp
	 */
	public String getSignatureWithTimeStamp() {
		return signatureWithTimeStamp;
	}

	/**
	 * @param signatureWithTimeStamp the signatureWithTimeStamp to set
	 */
	public void setSignatureWithTimeStamp(String signatureWithTimeStamp) {
		this.signatureWithTimeStamp = signatureWithTimeStamp;
	}
	
	public ResultVerifyTimeStampInfo[] getTimeStampInfoObject(){
		return this.timeStampInfo;
	}
	
	public void setTimeStampInfoObject(ResultVerifyTimeStampInfo[] timeStampInfo){
		this.timeStampInfo = timeStampInfo;
	}

	public String getSignatureWithTimeStampObject(){
		return this.signatureWithTimeStamp;
	}
	
	public void setSignatureWithTimeStampObject(String signatureWithTimeStamp){
		this.signatureWithTimeStamp = signatureWithTimeStamp;
	}

}

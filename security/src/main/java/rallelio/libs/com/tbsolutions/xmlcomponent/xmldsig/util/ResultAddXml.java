/*
 * Pairs an XMLDSigData object with an array of RemoteSignatureStampInfoSet entries as the result
 * of an add operation. Both values can be replaced through setters, and the array can also be
 * extended in place by appending another array to it.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.util;

import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.RemoteSignatureStampInfoSet;

public class ResultAddXml 
{
	private XMLDSigData xmldSigData;
	private RemoteSignatureStampInfoSet[] remoteSignatureStampInfoSetArray;

	
	public ResultAddXml(XMLDSigData xmldSigData, RemoteSignatureStampInfoSet[] remoteSignatureStampInfoSetArray)
	{
		this.xmldSigData = xmldSigData;
		this.remoteSignatureStampInfoSetArray = remoteSignatureStampInfoSetArray;
	}
	
	
	public void setXmldSigData(XMLDSigData xmldSigData) 
	{
		this.xmldSigData = xmldSigData;
	}
	
	public void setRemoteSignatureStampInfoSetArray(RemoteSignatureStampInfoSet[] remoteSignatureStampInfoSetArray) 
	{
		this.remoteSignatureStampInfoSetArray = remoteSignatureStampInfoSetArray;
	}

	
	public XMLDSigData getXmldSigData() 
	{
		return xmldSigData;
	}
	
	public RemoteSignatureStampInfoSet[] getRemoteSignatureStampInfoSetArray() 
	{
		return remoteSignatureStampInfoSetArray;
	}
	
	
	/**
	 * Concatenates the two arrays in a freshly allocated array, with current entries first and new
	 * ones appended, then swaps the field. For example, 1 existing and 2 new give 3, with the new
	 * ones at indexes 1 and 2. Neither array may be null, since both lengths are read.
	 */
	public void addRemoteSignatureStampInfoSetArray(RemoteSignatureStampInfoSet[] newRemoteSignatureStampInfoSetArray)
	{
		RemoteSignatureStampInfoSet[] finalRemoteSignatureStampInfoSetArray = new RemoteSignatureStampInfoSet[newRemoteSignatureStampInfoSetArray.length + this.remoteSignatureStampInfoSetArray.length];
		
		for (int i = 0 ; i < this.remoteSignatureStampInfoSetArray.length ; i++)
			finalRemoteSignatureStampInfoSetArray[i] = this.remoteSignatureStampInfoSetArray[i];
		
		for (int i = 0 ; i < newRemoteSignatureStampInfoSetArray.length ; i++)
			finalRemoteSignatureStampInfoSetArray[i + this.remoteSignatureStampInfoSetArray.length] = newRemoteSignatureStampInfoSetArray[i];
		
		this.remoteSignatureStampInfoSetArray = finalRemoteSignatureStampInfoSetArray;
	}
}

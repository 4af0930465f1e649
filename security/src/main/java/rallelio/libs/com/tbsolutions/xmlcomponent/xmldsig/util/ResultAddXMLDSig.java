/*
 * Holds the outcome of adding an XML signature: an XMLDSigData object paired with an array of
 * RemoteSignatureStampInfoSet entries. The array can be replaced with its setter or grown with
 * addRemoteSignatureStampInfoSetArray, which keeps the current entries and adds the new ones after
 * them.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.util;

import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.RemoteSignatureStampInfoSet;

public class ResultAddXMLDSig 
{
	private XMLDSigData xmldSigData;
	private RemoteSignatureStampInfoSet[] remoteSignatureStampInfoSetArray;
	
	public ResultAddXMLDSig(XMLDSigData xmldSigData, RemoteSignatureStampInfoSet[] remoteSignatureStampInfoSetArray)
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
	 * Builds a new array of the combined length, copies the existing entries first and the new
	 * ones after them, then replaces the field. For example, 2 existing plus 3 new gives 5, with
	 * the new ones at indexes 2 to 4. Both arrays must be non-null, because the length of each is
	 * read.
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

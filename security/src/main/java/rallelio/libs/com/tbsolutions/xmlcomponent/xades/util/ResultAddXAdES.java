/*
 * Bundles what adding a XAdES signature yields: the signed document, the time-stamp generation
 * result and an array of remote signature stamp info sets, all filled by the constructor and
 * replaceable through setters, with no checks.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.RemoteSignatureStampInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultGenerateTimeStampInfoSet;

public class ResultAddXAdES {

	private SignedDoc sigDoc;
	private ResultGenerateTimeStampInfoSet resultGenerateTimeStampInfoSet;
	private RemoteSignatureStampInfoSet [] remoteSignatureStampInfoSetArray;

	/**
	 * Stores the three arguments as given, without null checks or copies, so any of them may be
	 * null here.
	 */
	public ResultAddXAdES(SignedDoc sigDoc, ResultGenerateTimeStampInfoSet resultGenerateTimeStampInfoSet, RemoteSignatureStampInfoSet [] remoteSignatureStampInfoSetArray){
		this.sigDoc = sigDoc;
		this.resultGenerateTimeStampInfoSet = resultGenerateTimeStampInfoSet;
		this.remoteSignatureStampInfoSetArray = remoteSignatureStampInfoSetArray;
	}

	public void setSigDoc(SignedDoc sigDoc) {
		this.sigDoc = sigDoc;
	}
	public void setResultGenerateTimeStampInfoSet(
			ResultGenerateTimeStampInfoSet resultGenerateTimeStampInfoSet) {
		this.resultGenerateTimeStampInfoSet = resultGenerateTimeStampInfoSet;
	}
	public void setRemoteSignatureStampInfoSetArray(
			RemoteSignatureStampInfoSet [] remoteSignatureStampInfoSetArray) {
		this.remoteSignatureStampInfoSetArray = remoteSignatureStampInfoSetArray;
	}

	public SignedDoc getSigDoc() {
		return sigDoc;
	}
	public ResultGenerateTimeStampInfoSet getResultGenerateTimeStampInfoSet() {
		return resultGenerateTimeStampInfoSet;
	}
	/**
	 * Returns the stored array itself, so changes a caller makes to its elements are seen by this
	 * object.
	 */
	public RemoteSignatureStampInfoSet [] getRemoteSignatureStampInfoSetArray() {
		return remoteSignatureStampInfoSetArray;
	}

}

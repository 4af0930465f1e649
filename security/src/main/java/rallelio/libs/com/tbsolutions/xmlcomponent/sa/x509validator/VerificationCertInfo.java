/*
 * Collects the status and response data of a verification: response and process status codes with
 * descriptions, responder data, the nested single response, cache flags, server response ids,
 * single verifications and lists of CRL and OCSP strings. Every scalar is nullable, with primitive
 * getters mapping null to 0 or false and Object getters returning the raw value. The server
 * response ids are kept as Long[] but can also be read and written as long[], converted element by
 * element. The CRL and OCSP lists can be replaced with a setter or grown with an add method that
 * appends into a new array.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator;

import java.util.Date;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

public class VerificationCertInfo extends InfoAccessor {

	private Integer ocspResponseStatus;

	private Integer version;

	private Integer revocationCheckMethod;

	private Integer protocolStatus;

	private String protocolStatusDesc;

	private Integer processStatus;

	private String processStatusDesc;

	private String responderID;

	private byte[] ocspNonce;

	private Date producedAt;

	private SingleResponseInfo response;

	private Boolean cached;

	private Integer priority;

	private Boolean isCRLCached;

	/**
	 * Boxed so single entries can be null; the long[] accessors convert to and from this form.
	 */
	private Long[] serverResponseId;

	private SingleVerificationInfo[] singleVerifications;

	private Integer singleVerification;

	private String[] crlArray;
	private String[] ocspArray;

	public int getOcspResponseStatus() {
		if (this.ocspResponseStatus == null)
			return 0;
		return this.ocspResponseStatus.intValue();
	}

	public Integer getOcspResponseStatusObject() {
		return this.ocspResponseStatus;
	}

	public void setOcspResponseStatus(int ocspResponseStatus) {
		this.ocspResponseStatus = new Integer(ocspResponseStatus);
	}

	public void setOcspResponseStatusObject(Integer ocspResponseStatus) {
		this.ocspResponseStatus = ocspResponseStatus;
	}

	/**
	 * Declared to return Integer yet never null: an unset version comes back as a boxed 0, so only
	 * getVersionObject shows whether a version was set.
	 */
	public Integer getVersion() {
		if (this.version == null)
			return 0;
		return this.version.intValue();
	}

	public Integer getVersionObject() {
		return this.version;
	}

	public void setVersion(int version) {
		this.version = new Integer(version);
	}

	public void setVersionObject(Integer version) {
		this.version = version;
	}

	public int getRevocationCheckMethod() {
		if (this.revocationCheckMethod == null)
			return 0;
		return this.revocationCheckMethod.intValue();
	}

	public Integer getRevocationCheckMethodObject() {
		return this.revocationCheckMethod;
	}

	public void setRevocationCheckMethod(int revocationCheckMethod) {
		this.revocationCheckMethod = new Integer(revocationCheckMethod);
	}

	public void setRevocationCheckMethodObject(Integer revocationCheckMethod) {
		this.revocationCheckMethod = revocationCheckMethod;
	}

	public int getProtocolStatus() {
		if (this.protocolStatus == null)
			return 0;
		return this.protocolStatus.intValue();
	}

	public Integer getProtocolStatusObject() {
		return this.protocolStatus;
	}

	public void setProtocolStatus(int protocolStatus) {
		this.protocolStatus = new Integer(protocolStatus);
	}

	public void setProtocolStatusObject(Integer protocolStatus) {
		this.protocolStatus = protocolStatus;
	}

	public String getProtocolStatusDesc() {
		return this.protocolStatusDesc;
	}

	public void setProtocolStatusDesc(String protocolStatusDesc) {
		this.protocolStatusDesc = protocolStatusDesc;
	}

	public int getProcessStatus() {
		if (this.processStatus == null)
			return 0;
		return this.processStatus.intValue();
	}

	public Integer getProcessStatusObject() {
		return this.processStatus;
	}

	public void setProcessStatus(int processStatus) {
		this.processStatus = new Integer(processStatus);
	}

	public void setProcessStatusObject(Integer processStatus) {
		this.processStatus = processStatus;
	}

	public String getProcessStatusDesc() {
		return this.processStatusDesc;
	}

	public void setProcessStatusDesc(String processStatusDesc) {
		this.processStatusDesc = processStatusDesc;
	}

	public String getResponderID() {
		return this.responderID;
	}

	public void setResponderID(String responderID) {
		this.responderID = responderID;
	}

	public byte[] getOcspNonce() {
		return this.ocspNonce;
	}

	public void setOcspNonce(byte[] ocspNonce) {
		this.ocspNonce = ocspNonce;
	}

	public Date getProducedAt() {
		return this.producedAt;
	}

	public void setProducedAt(Date producedAt) {
		this.producedAt = producedAt;
	}

	public SingleResponseInfo getResponse() {
		return this.response;
	}

	public void setResponse(SingleResponseInfo response) {
		this.response = response;
	}

	/**
	 * False when unset; getCachedObject returns null in that case.
	 */
	public boolean getCached() {
		if (this.cached == null)
			return false;
		return this.cached.booleanValue();
	}

	public Boolean getCachedObject() {
		return this.cached;
	}

	public void setCached(boolean cached) {
		this.cached = new Boolean(cached);
	}

	public void setCachedObject(Boolean cached) {
		this.cached = cached;
	}

	public int getPriority() {
		if (this.priority == null)
			return 0;
		return this.priority.intValue();
	}

	public Integer getPriorityObject() {
		return this.priority;
	}

	public void setPriority(int priority) {
		this.priority = new Integer(priority);
	}

	public void setPriorityObject(Integer priority) {
		this.priority = priority;
	}

	public boolean getIsCRLCached() {
		if (this.isCRLCached == null)
			return false;
		return this.isCRLCached.booleanValue();
	}

	public Boolean getIsCRLCachedObject() {
		return this.isCRLCached;
	}

	public void setIsCRLCached(boolean isCRLCached) {
		this.isCRLCached = new Boolean(isCRLCached);
	}

	public void setIsCRLCachedObject(Boolean isCRLCached) {
		this.isCRLCached = isCRLCached;
	}

	/**
	 * Unboxes each element into a new long[] of the same length, so changes to the result do not
	 * reach this object. Null elements stay 0, and a null field returns null rather than an empty
	 * array. For example, {5, null, 7} becomes {5, 0, 7}.
	 */
	public long[] getServerResponseId() {
		long[] aux = null;
		if (this.serverResponseId != null) {
			aux = new long[this.serverResponseId.length];
			for (int i = 0; i < this.serverResponseId.length; i++)
				if (this.serverResponseId[i] != null)
					aux[i] = this.serverResponseId[i].longValue();
		}
		return aux;
	}

	public Long[] getServerResponseIdObject() {
		return this.serverResponseId;
	}

	/**
	 * Boxes each value into a fresh Long[], so later changes to the argument do not reach this
	 * object. A null argument does nothing and leaves the current ids in place;
	 * setServerResponseIdObject(null) is the way to clear them.
	 */
	public void setServerResponseId(long[] serverResponseId) {
		if (serverResponseId != null) {
			this.serverResponseId = new Long[serverResponseId.length];
			for (int i = 0; i < serverResponseId.length; i++)
				this.serverResponseId[i] = new Long(serverResponseId[i]);
		}
	}

	public void setServerResponseIdObject(Long[] serverResponseId) {
		this.serverResponseId = serverResponseId;
	}

	public SingleVerificationInfo[] getSingleVerifications() {
		return this.singleVerifications;
	}

	public void setSingleVerifications(SingleVerificationInfo[] singleVerifications) {
		this.singleVerifications = singleVerifications;
	}

	public int getSingleVerification() {
		if (this.singleVerification == null)
			return 0;
		return this.singleVerification.intValue();
	}

	public Integer getSingleVerificationObject() {
		return this.singleVerification;
	}

	public void setSingleVerification(int singleVerification) {
		this.singleVerification = new Integer(singleVerification);
	}

	public void setSingleVerificationObject(Integer singleVerification) {
		this.singleVerification = singleVerification;
	}

	public String[] getCRLArray() {
		return this.crlArray;
	}

	public void setCRLArray(String[] crlArray) {
		this.crlArray = crlArray;
	}

	/**
	 * Appends the given strings to the CRL list. If the current list is null or empty, the
	 * argument itself is stored, even when it is null or empty. Otherwise a null or empty argument
	 * changes nothing, and a non-empty one is copied after the existing entries into a new array;
	 * for example, {"a","b"} plus {"c"} gives origLen 2, newLen 1 and the result {"a","b","c"}.
	 */
	public void addCRLArray(String[] newCRLArray) {
		if (this.crlArray == null || this.crlArray.length == 0) {
			this.crlArray = newCRLArray;
		} else {
			if (newCRLArray != null) {
				int origLen = this.crlArray.length;
				int newLen = newCRLArray.length;

				if (newLen > 0) {
					// Building a new array means earlier arrays, whether returned by getCRLArray
					// or stored from a previous call, are never written to here.
					String[] array = new String[origLen + newLen];
					System.arraycopy(this.crlArray, 0, array, 0, origLen);
					for (int i = 0; i < newLen; i++) {
						array[origLen + i] = newCRLArray[i];
					}
					this.crlArray = array;
				}
			}
		}
	}

	public String[] getOCSPArray() {
		return this.ocspArray;
	}

	public void setOCSPArray(String[] ocspArray) {
		this.ocspArray = ocspArray;
	}

	/**
	 * Follows the same rules as addCRLArray for the OCSP list: the argument is stored when the
	 * list is null or empty, and otherwise a non-empty argument is appended into a new array of
	 * length origLen + newLen.
	 */
	public void addOCSPArray(String[] newOCPSArray) {
		if (this.ocspArray == null || this.ocspArray.length == 0) {
			this.ocspArray = newOCPSArray;
		} else {
			if (newOCPSArray != null) {
				int origLen = this.ocspArray.length;
				int newLen = newOCPSArray.length;

				if (newLen > 0) {
					String[] array = new String[origLen + newLen];
					// Existing entries are copied first so they keep their positions; the new
					// entries follow in order, including any null elements.
					System.arraycopy(this.ocspArray, 0, array, 0, origLen);
					for (int i = 0; i < newLen; i++) {
						array[origLen + i] = newOCPSArray[i];
					}
					this.ocspArray = array;
				}
			}
		}
	}
}

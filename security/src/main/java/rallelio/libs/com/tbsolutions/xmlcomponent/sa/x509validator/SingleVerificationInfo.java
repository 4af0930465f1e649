/*
 * Holds a protocol code, a URL and a status code; the two codes are nullable, and their primitive
 * getters fall back to 0.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;

public class SingleVerificationInfo extends InfoAccessor {
	private Integer protocol;

	private String url;

	private Integer certStatus;

	/**
	 * Each new instance immediately passes a new ResultInfo(false) to the inherited setResultInfo,
	 * before any caller can set its own.
	 */
	public SingleVerificationInfo() {
		setResultInfo(new ResultInfo(false));
	}

	/**
	 * 0 when unset, the same as an explicit setProtocol(0); getProtocolObject shows which case
	 * applies.
	 */
	public int getProtocol() {
		if (this.protocol == null)
			return 0;
		return this.protocol.intValue();
	}

	public Integer getProtocolObject() {
		return this.protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = new Integer(protocol);
	}

	public void setProtocolObject(Integer protocol) {
		this.protocol = protocol;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCertStatus() {
		if (this.certStatus == null)
			return 0;
		return this.certStatus.intValue();
	}

	public Integer getCertStatusObject() {
		return this.certStatus;
	}

	public void setCertStatus(int certStatus) {
		this.certStatus = new Integer(certStatus);
	}

	public void setCertStatusObject(Integer certStatus) {
		this.certStatus = certStatus;
	}
}

/*
 * Holds the fields of one single-response record: serial number, issuer name and hashes, hash
 * algorithm name, status, revocation reason and three dates. The Integer fields are nullable and
 * have the same two getter styles as elsewhere, but their defaults differ: getReasonCode gives -1
 * when unset while getCertStatus gives 0. Byte arrays, dates and the BigInteger are stored and
 * returned without copying.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator;

import java.math.BigInteger;
import java.util.Date;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

public class SingleResponseInfo extends InfoAccessor {

  private Integer reasonCode;

  private BigInteger serialNumber;

  private String hashAlgorithm;

  /**
   * Kept as given, so the caller and this object share the same byte array.
   */
  private byte[] issuerKeyHash;

  private byte[] issuerNameHash;

  private Integer certStatus;

  private Date thisUpdate;

  private Date nextUpdate;

  private Date revocationDate;

  private String issuerName;

  public SingleResponseInfo() {
  }

  /**
   * Returns -1, not 0, when no reason code was set; setReasonCode(-1) gives the same result, so
   * only getReasonCodeObject tells the two cases apart.
   */
  public int getReasonCode() {
    if (this.reasonCode == null)
      return -1;
    return this.reasonCode.intValue();
  }

  public Integer getReasonCodeObject() {
    return this.reasonCode;
  }

  public void setReasonCode(int reasonCode) {
    this.reasonCode = new Integer(reasonCode);
  }

  /**
   * Null clears the reason, making getReasonCode fall back to -1.
   */
  public void setReasonCodeObject(Integer reasonCode) {
    this.reasonCode = reasonCode;
  }

  public BigInteger getSerialNumber() {
    return this.serialNumber;
  }

  public void setSerialNumber(BigInteger serialNumber) {
    this.serialNumber = serialNumber;
  }

  public String getHashAlgorithm() {
    return this.hashAlgorithm;
  }

  public void setHashAlgorithm(String hashAlgorithm) {
    this.hashAlgorithm = hashAlgorithm;
  }

  public byte[] getIssuerKeyHash() {
    return this.issuerKeyHash;
  }

  public void setIssuerKeyHash(byte[] issuerKeyHash) {
    this.issuerKeyHash = issuerKeyHash;
  }

  public byte[] getIssuerNameHash() {
    return this.issuerNameHash;
  }

  public void setIssuerNameHash(byte[] issuerNameHash) {
    this.issuerNameHash = issuerNameHash;
  }

  /**
   * Returns 0 both when unset and when 0 was stored explicitly; getCertStatusObject returns null
   * in the first case.
   */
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

  public Date getThisUpdate() {
    return this.thisUpdate;
  }

  public void setThisUpdate(Date thisUpdate) {
    this.thisUpdate = thisUpdate;
  }

  public Date getNextUpdate() {
    return this.nextUpdate;
  }

  public void setNextUpdate(Date nextUpdate) {
    this.nextUpdate = nextUpdate;
  }

  public Date getRevocationDate() {
    return this.revocationDate;
  }

  public void setRevocationDate(Date revocationDate) {
    this.revocationDate = revocationDate;
  }

  public String getIssuerName() {
    return this.issuerName;
  }

  public void setIssuerName(String issuerName) {
    this.issuerName = issuerName;
  }
}

/*
 * Carries the options for a certificate validation request in nullable wrapper fields, so an
 * option left unset can be told apart from one set explicitly. Most options have two getter/setter
 * pairs: the primitive getter turns null into a fixed default, the Object getter returns the raw
 * field, the primitive setter always stores a non-null value, and the Object setter may store null
 * to unset the option. Arrays and the date are stored and returned by reference, so the caller and
 * this object share them.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator;

import java.util.Date;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

public class ParamsX509Info extends InfoAccessor {

  /**
   * Unset means true: getNotCAsRestrictedByAppOp reports true while this is null, unlike the other
   * flags here, which default to false.
   */
  private Boolean notCAsRestrictedByAppOp;

  /**
   * Kept exactly as passed in; as with any Java array of arrays, the rows may differ in length.
   */
  private String[][] certsIDs;

  private String[] certArray;

  private Integer sourceInputType;

  private Boolean notUseCaches;

  private Boolean notUseRepudation;

  private CertificateExtensions[] extensions;

  private Boolean useTimeStamp;

  private Boolean includeRevocationInfo;

  private Integer caducityLimit;

  private Integer validityLimit;

  private Integer revocationLimit;

  private Date validationDate;

  public ParamsX509Info() {}

  /**
   * Returns a Boolean but never null: a null field yields true, otherwise the stored value boxed
   * again. There is no Object getter, so callers cannot tell an explicit true from an unset
   * option.
   */
  public Boolean getNotCAsRestrictedByAppOp() {
    if (this.notCAsRestrictedByAppOp == null)
      return new Boolean(true);
    return this.notCAsRestrictedByAppOp.booleanValue();
  }

  public void setNotCAsRestrictedByAppOp(Boolean notCAsRestrictedByAppOp) {
    this.notCAsRestrictedByAppOp = notCAsRestrictedByAppOp;
  }

  /**
   * False when unset; use getNotUseCachesObject to tell unset from an explicit false.
   */
  public boolean getNotUseCaches() {
    if (this.notUseCaches == null)
      return false;
    return this.notUseCaches.booleanValue();
  }

  public Boolean getNotUseCachesObject() {
    return this.notUseCaches;
  }

  public void setNotUseCaches(boolean notUseCaches) {
    this.notUseCaches = new Boolean(notUseCaches);
  }

  /**
   * Passing null unsets the option, after which getNotUseCaches reports false again.
   */
  public void setNotUseCachesObject(Boolean notUseCaches) {
    this.notUseCaches = notUseCaches;
  }

  public boolean getNotUseRepudation() {
    if (this.notUseRepudation == null)
      return false;
    return this.notUseRepudation.booleanValue();
  }

  public Boolean getNotUseRepudationObject() {
    return this.notUseRepudation;
  }

  public void setNotUseRepudation(boolean notUseRepudation) {
    this.notUseRepudation = new Boolean(notUseRepudation);
  }

  public void setNotUseRepudationObject(Boolean notUseRepudation) {
    this.notUseRepudation = notUseRepudation;
  }

  public String[][] getCertsIDs() {
    return this.certsIDs;
  }

  public void setCertsIDs(String[][] certsIDs) {
    this.certsIDs = certsIDs;
  }

  public String[] getCertArray() {
    return this.certArray;
  }

  /**
   * Stores the given array itself, not a copy, so later changes to its elements show through
   * getCertArray.
   */
  public void setCertArray(String[] serializeCerts) {
    this.certArray = serializeCerts;
  }

  /**
   * Returns 0 when unset, the same value an explicit setSourceInputType(0) gives; only
   * getSourceInputTypeObject separates the two cases.
   */
  public int getSourceInputType() {
    if (this.sourceInputType == null)
      return 0;
    return this.sourceInputType.intValue();
  }

  public Integer getSourceInputTypeObject() {
    return this.sourceInputType;
  }

  public void setSourceInputType(int sourceInputType) {
    this.sourceInputType = new Integer(sourceInputType);
  }

  public void setSourceInputTypeObject(Integer sourceInputType) {
    this.sourceInputType = sourceInputType;
  }

  public CertificateExtensions[] getExtensions() {
    return extensions;
  }

  public void setExtensions(CertificateExtensions[] extensions) {
    this.extensions = extensions;
  }

  public boolean getUseTimeStamp() {
    if (this.useTimeStamp == null)
      return false;
    return this.useTimeStamp.booleanValue();
  }

  public Boolean getUseTimeStampObject() {
    return this.useTimeStamp;
  }

  public void setUseTimeStamp(boolean useTimeStamp) {
    this.useTimeStamp = new Boolean(useTimeStamp);
  }

  public void setUseTimeStampObject(Boolean useTimeStamp) {
    this.useTimeStamp = useTimeStamp;
  }

  public boolean getIncludeRevocationInfo() {
    if (this.includeRevocationInfo == null)
      return false;
    return this.includeRevocationInfo.booleanValue();
  }

  public Boolean getIncludeRevocationInfoObject() {
    return this.includeRevocationInfo;
  }

  public void setIncludeRevocationInfo(boolean includeRevocationInfo) {
    this.includeRevocationInfo = new Boolean(includeRevocationInfo);
  }

  public void setIncludeRevocationInfoObject(Boolean includeRevocationInfo) {
    this.includeRevocationInfo = includeRevocationInfo;
  }

  /**
   * Zero when unset, as for the validity and revocation limits; a caller who must tell zero from
   * absent has to read getCaducityLimitObject instead.
   */
  public int getCaducityLimit() {
    if (this.caducityLimit == null)
      return 0;
    return this.caducityLimit.intValue();
  }

  public Integer getCaducityLimitObject() {
    return this.caducityLimit;
  }

  public void setCaducityLimit(int caducityLimit) {
    this.caducityLimit = new Integer(caducityLimit);
  }

  public void setCaducityLimitObject(Integer caducityLimit) {
    this.caducityLimit = caducityLimit;
  }

  public int getValidityLimit() {
    if (this.validityLimit == null)
      return 0;
    return this.validityLimit.intValue();
  }

  public Integer getValidityLimitObject() {
    return this.validityLimit;
  }

  public void setValidityLimit(int validityLimit) {
    this.validityLimit = new Integer(validityLimit);
  }

  public void setValidityLimitObject(Integer validityLimit) {
    this.validityLimit = validityLimit;
  }

  public int getRevocationLimit() {
    if (this.revocationLimit == null)
      return 0;
    return this.revocationLimit.intValue();
  }

  public Integer getRevocationLimitObject() {
    return this.revocationLimit;
  }

  public void setRevocationLimit(int revocationLimit) {
    this.revocationLimit = new Integer(revocationLimit);
  }

  public void setRevocationLimitObject(Integer revocationLimit) {
    this.revocationLimit = revocationLimit;
  }

  /**
   * Returns the stored Date itself; null means no date was set, and changes made to the returned
   * object alter this object's date too.
   */
  public Date getValidationDate() {
    return this.validationDate;
  }

  public void setValidationDate(Date validationDate) {
    this.validationDate = validationDate;
  }
}

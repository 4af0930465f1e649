/*
 * Holds the values read from one time stamp token, from its version and data hash through its
 * serial number, generation time, nonce and TSA details. Unlike the other holders, it does not
 * extend InfoAccessor. Each field has a plain pair and an ...Object pair over the same field. For
 * the int version and the long accuracy, the ...Object pair boxes on read and turns a null
 * argument into 0.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp;

import java.math.BigInteger;
import java.util.Date;

public class TimeStampInfo 
{
	
	/**
	 * Zero until set; a null Integer given to setTimeStampVersionObject also yields 0.
	 */
	private int timeStampVersion;
	private String timeStampOriginalDataHash;
	/**
	 * BigInteger holds a serial number of any length without overflow; it is null until set, and
	 * the ...Object pair passes null through.
	 */
	private BigInteger timeStampSerialNumber;
	/**
	 * Date held by reference, so changes a caller makes to that Date object after setting it show
	 * through the getters.
	 */
	private Date timeStampGenerationDate;
	/**
	 * Primitive long, so 0 stands both for unset and for an accuracy of 0; this class does not fix
	 * the unit.
	 */
	private long timeStampGenerationDateAccuracy;
	/**
	 * Like the serial number, a BigInteger that may be null; nothing here compares it with any
	 * request value.
	 */
	private BigInteger timeStampNonce;
	private String tsaPolicyOID;
	private String tsaName;
	/**
	 * Array stored and returned by reference, not copied, with one String per element; this class
	 * does not fix their order or encoding.
	 */
	private String[] tsaX509CertificateChain;
	/**
	 * @return the timeStampVersion
	 */
	public int getTimeStampVersion() {
		return timeStampVersion;
	}
	/**
	 * @param timeStampVersion the timeStampVersion to set
	 */
	public void setTimeStampVersion(int timeStampVersion) {
		this.timeStampVersion = timeStampVersion;
	}
	/**
	 * @return the timeStampOriginalDataHash
	 */
	public String getTimeStampOriginalDataHash() {
		return timeStampOriginalDataHash;
	}
	/**
	 * @param timeStampOriginalDataHash the timeStampOriginalDataHash to set
	 */
	public void setTimeStampOriginalDataHash(String timeStampOriginalDataHash) {
		this.timeStampOriginalDataHash = timeStampOriginalDataHash;
	}
	/**
	 * @return the timeStampSerialNumber
	 */
	public BigInteger getTimeStampSerialNumber() {
		return timeStampSerialNumber;
	}
	/**
	 * @param timeStampSerialNumber the timeStampSerialNumber to set
	 */
	public void setTimeStampSerialNumber(BigInteger timeStampSerialNumber) {
		this.timeStampSerialNumber = timeStampSerialNumber;
	}
	/**
	 * @return the timeStampGenerationDate
	 */
	public Date getTimeStampGenerationDate() {
		return timeStampGenerationDate;
	}
	/**
	 * @param timeStampGenerationDate the timeStampGenerationDate to set
	 */
	public void setTimeStampGenerationDate(Date timeStampGenerationDate) {
		this.timeStampGenerationDate = timeStampGenerationDate;
	}
	/**
	 * @return the timeStampGenerationDateAccuracy
	 */
	public long getTimeStampGenerationDateAccuracy() {
		return timeStampGenerationDateAccuracy;
	}
	/**
	 * @param timeStampGenerationDateAccuracy the timeStampGenerationDateAccuracy to set
	 */
	public void setTimeStampGenerationDateAccuracy(
			long timeStampGenerationDateAccuracy) {
		this.timeStampGenerationDateAccuracy = timeStampGenerationDateAccuracy;
	}
	/**
	 * @return the timeStampNonce
	 */
	public BigInteger getTimeStampNonce() {
		return timeStampNonce;
	}
	/**
	 * @param timeStampNonce the timeStampNonce to set
	 */
	public void setTimeStampNonce(BigInteger timeStampNonce) {
		this.timeStampNonce = timeStampNonce;
	}
	/**
	 * @return the tsaPolicyOID
	 */
	public String getTsaPolicyOID() {
		return tsaPolicyOID;
	}
	/**
	 * @param tsaPolicyOID the tsaPolicyOID to set
	 */
	public void setTsaPolicyOID(String tsaPolicyOID) {
		this.tsaPolicyOID = tsaPolicyOID;
	}
	/**
	 * @return the tsaName
	 */
	public String getTsaName() {
		return tsaName;
	}
	/**
	 * @param tsaName the tsaName to set
	 */
	public void setTsaName(String tsaName) {
		this.tsaName = tsaName;
	}
	/**
	 * @return the tsaX509CertificateChain
	 */
	public String[] getTsaX509CertificateChain() {
		return tsaX509CertificateChain;
	}
	/**
	 * @param tsaX509CertificateChain the tsaX509CertificateChain to set
	 */
	public void setTsaX509CertificateChain(String[] tsaX509CertificateChain) {
		this.tsaX509CertificateChain = tsaX509CertificateChain;
	}

	
	/**
	 * Allocates a new Integer on each call, so callers get a non-null value even when the version
	 * was never set.
	 */
	public Integer getTimeStampVersionObject(){
		return new Integer(this.timeStampVersion);
	}
	
	public void setTimeStampVersionObject(Integer timeStampVersion){
        if (timeStampVersion == null){
            this.timeStampVersion = 0;
            return;
        }
		this.timeStampVersion = timeStampVersion.intValue();
	}

	public String getTimeStampOriginalDataHashObject(){
		return this.timeStampOriginalDataHash;
	}
	
	public void setTimeStampOriginalDataHashObject(String timeStampOriginalDataHash){
		this.timeStampOriginalDataHash = timeStampOriginalDataHash;
	}

	public BigInteger getTimeStampSerialNumberObject(){
		return this.timeStampSerialNumber;
	}
	
	public void setTimeStampSerialNumberObject(BigInteger timeStampSerialNumber){
		this.timeStampSerialNumber = timeStampSerialNumber;
	}

	public Date getTimeStampGenerationDateObject(){
		return this.timeStampGenerationDate;
	}
	
	public void setTimeStampGenerationDateObject(Date timeStampGenerationDate){
		this.timeStampGenerationDate = timeStampGenerationDate;
	}

	/**
	 * Boxes the long on each call, so the result is never null; for example, it returns 0L before
	 * any set.
	 */
	public Long getTimeStampGenerationDateAccuracyObject(){
		return new Long(this.timeStampGenerationDateAccuracy);
	}
	
	public void setTimeStampGenerationDateAccuracyObject(Long timeStampGenerationDateAccuracy){
        // Null maps to 0L so longValue is not called on null; for example,
        // setTimeStampGenerationDateAccuracyObject(null) followed by
        // getTimeStampGenerationDateAccuracy returns 0.
        if (timeStampGenerationDateAccuracy == null){
            this.timeStampGenerationDateAccuracy = 0L;
            return;
        }
		this.timeStampGenerationDateAccuracy = timeStampGenerationDateAccuracy.longValue();
	}

	public BigInteger getTimeStampNonceObject(){
		return this.timeStampNonce;
	}
	
	public void setTimeStampNonceObject(BigInteger timeStampNonce){
		this.timeStampNonce = timeStampNonce;
	}

	public String getTsaPolicyOIDObject(){
		return this.tsaPolicyOID;
	}
	
	public void setTsaPolicyOIDObject(String tsaPolicyOID){
		this.tsaPolicyOID = tsaPolicyOID;
	}

	public String getTsaNameObject(){
		return this.tsaName;
	}
	
	public void setTsaNameObject(String tsaName){
		this.tsaName = tsaName;
	}

	/**
	 * Returns the same array instance as getTsaX509CertificateChain.
	 */
	public String[] getTsaX509CertificateChainObject(){
		return this.tsaX509CertificateChain;
	}
	
	public void setTsaX509CertificateChainObject(String[] tsaX509CertificateChain){
		this.tsaX509CertificateChain = tsaX509CertificateChain;
	}
}

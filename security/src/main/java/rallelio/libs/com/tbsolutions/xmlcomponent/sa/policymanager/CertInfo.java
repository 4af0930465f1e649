/*
 * Holds the descriptive data of one certificate so it can be passed between components: holder
 * details, issuer and subject names, serial number, key identifier, validity dates, named items
 * and the certificate type. Fields are set and read independently through plain accessors, and no
 * setter fills in another field, so callers must keep the BigInteger serial number and its string
 * form consistent themselves. Only the string serial number setter changes its input before
 * storing it.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager;

import java.math.BigInteger;
import java.util.Date;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

public class CertInfo extends InfoAccessor {
    private String email;
    
    private String fullName;
    
    private String nif;
    
    /**
     * Name and values groups for the certificate; the setter stores the caller's array itself, not
     * a copy, so later changes to that array show through the getter.
     */
    private ItemInfo[] certItems;
    
    private CertTypeInfo certTypeInfo;
    
    private String subject;
    
    private BigInteger serialNumber;
    
    private String serialNumberInString;
    
    private String issuer;
    
    /**
     * Raw key identifier bytes, also kept by reference as given.
     */
    private byte[] subjectKeyIdentifier;
    
    /**
     * Both validity dates are mutable Date objects stored by reference, so changing a Date after
     * setting it changes what the getters return.
     */
    private Date notAfter;
    
    private Date notBefore;
    
    public CertInfo() {
    }
    
    public String getEmail() {
        return email;
    }
    
    public void setEmail(String email) {
        this.email = email;
    }
    
    public String getFullName() {
        return fullName;
    }
    
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    
    public String getNif() {
        return nif;
    }
    
    public void setNif(String nif) {
        this.nif = nif;
    }
    
    public ItemInfo[] getCertItems() {
        
        return certItems;
    }
    
    public void setCertItems(ItemInfo[] certItems) {
        this.certItems = certItems;
    }
    
    public CertTypeInfo getCertTypeInfo() {
        return certTypeInfo;
    }
    
    public void setCertTypeInfo(CertTypeInfo certTypeInfo) {
        this.certTypeInfo = certTypeInfo;
    }
    
    public String getSubject() {
        return subject;
    }
    
    public void setSubject(String subject) {
        this.subject = subject;
    }
    
    public BigInteger getSerialNumber() {
        return serialNumber;
    }
    
    public void setSerialNumber(BigInteger serialNumber) {
        this.serialNumber = serialNumber;
    }
    
    public String getSerialNumberInString() {
        return serialNumberInString;
    }
    
    /**
     * Normalises a hex serial number into whole bytes. It uppercases the input, adds a leading
     * zero when the first digit is 8 through F so that a two's-complement reading of the bytes
     * stays positive, and then adds another zero if the length is odd. Examples: "abc" becomes
     * "0ABC", "123" becomes "0123", "7f" becomes "7F", and "8A" becomes "08A" and then "008A". An
     * empty string is stored as empty. A null argument throws NullPointerException at toUpperCase.
     */
    public void setSerialNumberInString(String serialNumberInString) {
        String serialNumberInStringTmp = serialNumberInString.toUpperCase();
        if (serialNumberInStringTmp.startsWith("8") ||
                serialNumberInStringTmp.startsWith("9") ||
                serialNumberInStringTmp.startsWith("A") ||
                serialNumberInStringTmp.startsWith("B") ||
                serialNumberInStringTmp.startsWith("C") ||
                serialNumberInStringTmp.startsWith("D") ||
                serialNumberInStringTmp.startsWith("E") ||
                serialNumberInStringTmp.startsWith("F")) {
            serialNumberInStringTmp = "0" + serialNumberInStringTmp;
        }
        // This check runs after the sign check, so its zero can be a second one. With the checks
        // in the opposite order, "8A" would be stored as "08A" instead of "008A".
        if (serialNumberInStringTmp.length() % 2 == 1) {
            serialNumberInStringTmp = "0" + serialNumberInStringTmp;
        }
        this.serialNumberInString = serialNumberInStringTmp;
    }
    
    public String getIssuer() {
        return issuer;
    }
    
    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
    
    public byte[] getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }
    
    public void setSubjectKeyIdentifier(byte[] subjectKeyIdentifier) {
        this.subjectKeyIdentifier = subjectKeyIdentifier;
    }
    
    public Date getNotAfter() {
        return notAfter;
    }
    
    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }
    
    public Date getNotBefore() {
        return notBefore;
    }
    
    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }
    
}

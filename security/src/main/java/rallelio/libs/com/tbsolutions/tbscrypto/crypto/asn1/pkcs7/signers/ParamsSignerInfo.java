/*
 * Holds, as plain mutable fields with getters and setters, the inputs one signer needs when
 * PKCS7SignedData builds a SignerInfo: the signing key and providers, the digest choices, how the
 * signer is identified, content hints and the CAdES-EPES signature-policy data. No setter
 * validates or copies its argument. Arrays and objects are therefore shared with the caller, and a
 * later change on either side is seen by the other. Fields never set stay null, false or 0.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers;

import java.security.PrivateKey;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.ContentHints;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;

/**
 * Parámetros con los que PKCS7SignedData crea cada SignerInfo. El firmante se identifica por
 * ISNCert o por keyIdentifier; source indica el origen del contenido (5 datos, 6 hash
 * precalculado en digestValue, 7 objeto PKCS7).
 */
public class ParamsSignerInfo {

    /**
     * Container the SignerInfo will belong to. It is held by reference only.
     */
    private PKCS7SignedData containerRef;
    private PrivateKey privateKey;
    private String hashAlg;
    private String digestAlgorithm;
    /**
     * Goes with source 6 from the class comment. The stored array is the caller's own, so it must
     * not be changed after it is set.
     */
    private byte[] digestValue;
    private ProviderInfoSet providers;
    /**
     * Defaults to 0, which is none of the codes 5, 6 or 7 listed above.
     */
    private long source;
    /**
     * Alternative to keyIdentifier for naming the signer. Nothing in this class makes sure that
     * exactly one of the two is set.
     */
    private IssuerAndSerialNumber ISNCert;
    private byte[] keyIdentifier;
    private ContentHints contentHints;
    /**
     * The four CAdES policy fields describe one signature policy: its OID, a URI, its hash already
     * computed and given as Base64 text, and the name of the digest algorithm that produced that
     * hash.
     */
    private String CAdESPolicyOID;
    private String CAdESPolicyURI;
    private String CAdESPolicyPrecalculatedHashInBASE64;
    private String CAdESPolicyDigestAlgorithmName;
    /**
     * Stays false unless the setter is called.
     */
    private boolean includeSigningCertificateInEPES;

    public PKCS7SignedData getContainerRef() {
        return containerRef;
    }

    public void setContainerRef(PKCS7SignedData containerRef) {
        this.containerRef = containerRef;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public String getHashAlg() {
        return hashAlg;
    }

    public void setHashAlg(String hashAlg) {
        this.hashAlg = hashAlg;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public byte[] getDigestValue() {
        return digestValue;
    }

    public void setDigestValue(byte[] digestValue) {
        this.digestValue = digestValue;
    }

    public ProviderInfoSet getProviders() {
        return providers;
    }

    public void setProviders(ProviderInfoSet providers) {
        this.providers = providers;
    }

    public long getSource() {
        return source;
    }

    public void setSource(long source) {
        this.source = source;
    }

    public IssuerAndSerialNumber getISNCert() {
        return ISNCert;
    }

    public void setISNCert(IssuerAndSerialNumber ISNCert) {
        this.ISNCert = ISNCert;
    }

    public byte[] getKeyIdentifier() {
        return keyIdentifier;
    }

    public void setKeyIdentifier(byte[] keyIdentifier) {
        this.keyIdentifier = keyIdentifier;
    }

    public ContentHints getContentHints() {
        return contentHints;
    }

    public void setContentHints(ContentHints contentHints) {
        this.contentHints = contentHints;
    }

    public String getCAdESPolicyOID() {
        return CAdESPolicyOID;
    }

    public void setCAdESPolicyOID(String CAdESPolicyOID) {
        this.CAdESPolicyOID = CAdESPolicyOID;
    }

    public String getCAdESPolicyURI() {
        return CAdESPolicyURI;
    }

    public void setCAdESPolicyURI(String CAdESPolicyURI) {
        this.CAdESPolicyURI = CAdESPolicyURI;
    }

    public String getCAdESPolicyPrecalculatedHashInBASE64() {
        return CAdESPolicyPrecalculatedHashInBASE64;
    }

    public void setCAdESPolicyPrecalculatedHashInBASE64(String CAdESPolicyPrecalculatedHashInBASE64) {
        this.CAdESPolicyPrecalculatedHashInBASE64 = CAdESPolicyPrecalculatedHashInBASE64;
    }

    public String getCAdESPolicyDigestAlgorithmName() {
        return CAdESPolicyDigestAlgorithmName;
    }

    public void setCAdESPolicyDigestAlgorithmName(String CAdESPolicyDigestAlgorithmName) {
        this.CAdESPolicyDigestAlgorithmName = CAdESPolicyDigestAlgorithmName;
    }

    public boolean isIncludeSigningCertificateInEPES() {
        return includeSigningCertificateInEPES;
    }

    public void setIncludeSigningCertificateInEPES(boolean includeSigningCertificateInEPES) {
        this.includeSigningCertificateInEPES = includeSigningCertificateInEPES;
    }
}

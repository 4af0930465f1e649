/*
 * Carries every input of a signing call as plain mutable state. Setters store references and
 * getters return them unchanged, with nothing copied, checked against other fields or defaulted
 * beyond Java's null, 0 and false. Which fields matter depends on source and LFormatType. For
 * example, source 6 takes the precomputed digest from digestValue, and the policy fields apply
 * only to CAdES-EPES. Since nothing here checks consistency, the caller must keep the signer
 * arrays aligned and set the fields that the chosen codes need.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.ContentHints;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;

/**
 * Parámetros de new PKCS7SignedData(ParamP7SDInfo): firmantes (cert[i] con key[i]), origen del
 * contenido (source 5 data, 6 hash precalculado en digestValue, 7 dataPKCS7), formato
 * (LFormatType: 1 PKCS7, 3 CMS, 4 SMIME, 7 CAdES) y, para CAdES-EPES, la política.
 */
public class ParamP7SDInfo {

    /**
     * Parallel to key: cert[i] pairs with key[i], so both arrays need the same length and order.
     */
    private X509Certificate[] cert;
    private PrivateKey[] key;
    private byte[] data;
    private PKCS7 dataPKCS7;
    /**
     * Unset, source is 0, which matches none of the documented codes. The same holds for
     * LFormatType.
     */
    private long source;
    private long LFormatType;
    private String hashAlg;
    /**
     * Read only when source is 6. The array is kept by reference, so later changes to it by the
     * caller are seen here.
     */
    private byte[] digestValue;
    /**
     * The boolean fields default to false until set; their getters use the get prefix rather than
     * is.
     */
    private boolean detached;
    private boolean includeCert;
    private boolean includeSignDate;
    private boolean useSubjectPkId;
    /**
     * Stored as given and may be null if never set.
     */
    private ProviderInfoSet providers;
    /**
     * The four policy fields are stored exactly as given. The OID, the URI, the algorithm name and
     * the Base64 text are not parsed or validated here.
     */
    private String SPolicyId;
    private String SPolicyUri;
    private String CAdESPolicyDigestAlgorithmName;
    private String CAdESPolicyPrecalculatedHashInBASE64;
    private boolean includeSigningCertificateInEPES;
    /**
     * May stay null; no value is supplied by default.
     */
    private ContentHints contentHints;

    public X509Certificate[] getCert() {
        return cert;
    }

    public void setCert(X509Certificate[] cert) {
        this.cert = cert;
    }

    public PrivateKey[] getKey() {
        return key;
    }

    public void setKey(PrivateKey[] key) {
        this.key = key;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public PKCS7 getDataPKCS7() {
        return dataPKCS7;
    }

    public void setDataPKCS7(PKCS7 dataPKCS7) {
        this.dataPKCS7 = dataPKCS7;
    }

    public long getSource() {
        return source;
    }

    public void setSource(long source) {
        this.source = source;
    }

    public long getLFormatType() {
        return LFormatType;
    }

    public void setLFormatType(long LFormatType) {
        this.LFormatType = LFormatType;
    }

    public String getHashAlg() {
        return hashAlg;
    }

    public void setHashAlg(String hashAlg) {
        this.hashAlg = hashAlg;
    }

    public byte[] getDigestValue() {
        return digestValue;
    }

    public void setDigestValue(byte[] digestValue) {
        this.digestValue = digestValue;
    }

    public boolean getDetached() {
        return detached;
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    public boolean getIncludeCert() {
        return includeCert;
    }

    public void setIncludeCert(boolean includeCert) {
        this.includeCert = includeCert;
    }

    public boolean getIncludeSignDate() {
        return includeSignDate;
    }

    public void setIncludeSignDate(boolean includeSignDate) {
        this.includeSignDate = includeSignDate;
    }

    public boolean getUseSubjectPkId() {
        return useSubjectPkId;
    }

    public void setUseSubjectPkId(boolean useSubjectPkId) {
        this.useSubjectPkId = useSubjectPkId;
    }

    public ProviderInfoSet getProviders() {
        return providers;
    }

    public void setProviders(ProviderInfoSet providers) {
        this.providers = providers;
    }

    public String getSPolicyId() {
        return SPolicyId;
    }

    public void setSPolicyId(String SPolicyId) {
        this.SPolicyId = SPolicyId;
    }

    public String getSPolicyUri() {
        return SPolicyUri;
    }

    public void setSPolicyUri(String SPolicyUri) {
        this.SPolicyUri = SPolicyUri;
    }

    public String getCAdESPolicyDigestAlgorithmName() {
        return CAdESPolicyDigestAlgorithmName;
    }

    public void setCAdESPolicyDigestAlgorithmName(String CAdESPolicyDigestAlgorithmName) {
        this.CAdESPolicyDigestAlgorithmName = CAdESPolicyDigestAlgorithmName;
    }

    public String getCAdESPolicyPrecalculatedHashInBASE64() {
        return CAdESPolicyPrecalculatedHashInBASE64;
    }

    public void setCAdESPolicyPrecalculatedHashInBASE64(String CAdESPolicyPrecalculatedHashInBASE64) {
        this.CAdESPolicyPrecalculatedHashInBASE64 = CAdESPolicyPrecalculatedHashInBASE64;
    }

    public boolean getIncludeSigningCertificateInEPES() {
        return includeSigningCertificateInEPES;
    }

    public void setIncludeSigningCertificateInEPES(boolean includeSigningCertificateInEPES) {
        this.includeSigningCertificateInEPES = includeSigningCertificateInEPES;
    }

    public ContentHints getContentHints() {
        return contentHints;
    }

    public void setContentHints(ContentHints contentHints) {
        this.contentHints = contentHints;
    }
}

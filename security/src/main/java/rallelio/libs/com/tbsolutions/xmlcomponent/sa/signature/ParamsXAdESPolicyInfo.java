/*
 * Carries signature policy parameters: an identifier, description and URI, plus an optional
 * precomputed hash, the name of its algorithm and a flag about where the hash comes from. Getters
 * and setters store values as given, and nothing checks that the hash matches its algorithm or
 * that the fields agree.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

public class ParamsXAdESPolicyInfo {

    /**
     * The setter keeps the caller's array by reference, so later changes to that array show
     * through getPrecalculatedPolicyHash.
     */
    private byte[] precalculatedPolicyHash;
    private String precalculatedPolicyHashAlgorithm;
    private String policyURI;
    private String policyIdentifier;
    private String policyDescription;
    /**
     * A primitive, so it reads false when never set, unlike the other fields, which read null.
     */
    private boolean isHashFromXml;

    public String getPolicyURI() {
        return policyURI;
    }

    public void setPolicyURI(String policyURI) {
        this.policyURI = policyURI;
    }

    public byte[] getPrecalculatedPolicyHash() {
        return precalculatedPolicyHash;
    }

    public void setPrecalculatedPolicyHash(byte[] precalculatedPolicyHash) {
        this.precalculatedPolicyHash = precalculatedPolicyHash;
    }

    public String getPrecalculatedPolicyHashAlgorithm() {
        return precalculatedPolicyHashAlgorithm;
    }

    public void setPrecalculatedPolicyHashAlgorithm(String precalculatedPolicyHashAlgorithm) {
        this.precalculatedPolicyHashAlgorithm = precalculatedPolicyHashAlgorithm;
    }

    public void setPolicyIdentifier(String policyIdentifier) {
        this.policyIdentifier = policyIdentifier;
    }

    public String getPolicyIdentifier() {
        return policyIdentifier;
    }

    public void setPolicyDescription(String policyDescription) {
        this.policyDescription = policyDescription;
    }

    public String getPolicyDescription() {
        return policyDescription;
    }

    public void setIsHashFromXml(boolean isHashFromXml) {
        this.isHashFromXml = isHashFromXml;
    }

    public boolean getIsHashFromXml() {
        return this.isHashFromXml;
    }
}

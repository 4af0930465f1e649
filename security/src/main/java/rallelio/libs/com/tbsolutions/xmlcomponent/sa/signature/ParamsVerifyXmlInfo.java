package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

public class ParamsVerifyXmlInfo extends ParamsVerifyInfo {

    /**
     * Argument indicating the type to update.
     */
    private Integer subtypeToUpdate;

    public ParamsVerifyXmlInfo() {
        super();
    }

    /**
     * The flags are copied through their getters, so unset values in the source arrive here as
     * their defaults, for example false, or true for integrity. The copy therefore never keeps
     * null for those fields; the caducity and chain checks and the encoding have no default and
     * are copied as they are.
     */
    public ParamsVerifyXmlInfo(ParamsVerifyInfo infoCopy) {
        this.setReturnSignUpdated(infoCopy.getReturnSignUpdated());
        this.setCheckIntegrity(infoCopy.getCheckIntegrity());
        this.setData(infoCopy.getData());
        // An unset source type arrives here as 0, not null.
        this.setDataType(infoCopy.getDataType());
        // Arrays and the Date are shared with the source, not cloned.
        this.setDataDetached(infoCopy.getDataDetached());
        this.setValidationDate(infoCopy.getValidationDate());
        this.setCheckRevocation(infoCopy.getCheckRevocation());
        this.setRegisterOperationInNonRepudiation(infoCopy.getRegisterOperationInNonRepudiation());
        this.setIgnoreVerificationCaches(infoCopy.getIgnoreVerificationCaches());
        this.setVerifyCertPathRevocation(infoCopy.getVerifyCertPathRevocation());
        this.setVerifyTimeStamp(infoCopy.getVerifyTimeStamp());
        this.setCheckCaducity(infoCopy.getCheckCaducity());
        this.setVerifyCertChain(infoCopy.getVerifyCertChain());
        this.setEncoding(infoCopy.getEncoding());
        this.setDataEnc(infoCopy.getDataEnc());
        this.setIncludeCerts(infoCopy.getIncludeCerts());
        this.setAddTimeStampToSignatureInNonRepudiation(infoCopy.getAddTimeStampToSignatureInNonRepudiation());
        this.setDigestValue(infoCopy.getDigestValue());
        this.setUseDigestValue(infoCopy.getUseDigestValue());
        this.setDigestAlgorithm(infoCopy.getDigestAlgorithm());
        this.setDisableSigningTimeAttributeCheck(infoCopy.getDisableSigningTimeAttributeCheck());
        // The subtype exists only on this class, so it is copied only when the source carries it.
        if (infoCopy instanceof ParamsVerifyXmlInfo) {
            this.setSubtypeToUpdate(((ParamsVerifyXmlInfo) infoCopy).getSubtypeToUpdate());
        }
    }

    public void setSubtypeToUpdate(Integer subtypeToUpdate) {
        this.subtypeToUpdate = subtypeToUpdate;
    }

    /**
     * An unset subtype reads as 0, so 0 also stands for unset.
     */
    public Integer getSubtypeToUpdate() {
        if (subtypeToUpdate == null) {
            return new Integer(0);
        }
        return subtypeToUpdate;
    }

}

/*
 * Holds the commitment type chosen for a XAdES signature as an identifier, a URL and a
 * description. Public constants pair six commitment-type identifiers with readable descriptions.
 * The three selected fields are free strings: no method checks them against the constants or fills
 * one from another, so a caller that picks a constant must also set the matching description
 * itself.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

/**
 * Class to hold the XAdES Commitment Type parameters
 */
public class ParamsCommitmentInfo {
    /**
     * This attribute identifier is kept apart from the six ID_CTI_ETS_ values that follow, and
     * only those six have a matching _DESCRIPTION constant.
     */
    public static final String ID_AA_ETS_COMMITMENT_TYPE = "1.2.840.113549.1.9.16.2.16";
    public static final String ID_CTI_ETS_PROOFOFORIGIN = "1.2.840.113549.1.9.16.6.1";
    public static final String ID_CTI_ETS_PROOFOFRECEIPT = "1.2.840.113549.1.9.16.6.2";
    public static final String ID_CTI_ETS_PROOFOFDELIVERY = "1.2.840.113549.1.9.16.6.3";
    public static final String ID_CTI_ETS_PROOFOFSENDER = "1.2.840.113549.1.9.16.6.4";
    public static final String ID_CTI_ETS_PROOFOFAPPROVAL = "1.2.840.113549.1.9.16.6.5";
    public static final String ID_CTI_ETS_PROOFOFCREATION = "1.2.840.113549.1.9.16.6.6";
    
    
    /**
     * A description is tied to its identifier only by constant name, for example
     * ID_CTI_ETS_PROOFOFORIGIN with ID_CTI_ETS_PROOFOFORIGIN_DESCRIPTION, so a new type needs both
     * constants added together.
     */
    public static final String ID_CTI_ETS_PROOFOFORIGIN_DESCRIPTION="Proof of origin indicates that the signer recognizes to have " +
    "created, approved, and sent the message.";
    public static final String ID_CTI_ETS_PROOFOFRECEIPT_DESCRIPTION="Proof of receipt indicates that signer recognizes to have " +
    "received the content of the message.";
    public static final String ID_CTI_ETS_PROOFOFDELIVERY_DESCRIPTION="Proof of delivery indicates that the TSP providing " +
    "that indication has delivered a message in a local store accessible to the recipient of the message.";
    public static final String ID_CTI_ETS_PROOFOFSENDER_DESCRIPTION="Proof of sender indicates that the entity providing " +
    "that indication has sent the message (but not necessarily created it).";
    public static final String ID_CTI_ETS_PROOFOFAPPROVAL_DESCRIPTION="Proof of approval indicates that the signer has " +
    "approved the content of the message.";
    public static final String ID_CTI_ETS_PROOFOFCREATION_DESCRIPTION="Proof of creation indicates that the signer has " +
    "created the message (but not necessarily approved, nor sent it).";
    
    /**
     * The selected values start as null and stay null until set; no getter here substitutes a
     * default.
     */
    private String selectedCommitmentTypeOID;
    private String selectedCommitmentTypeURL;
    private String selectedCommitmentTypeDescription;
    /** Creates a new instance of ParamsCommitmentInfo */
    public ParamsCommitmentInfo() {
    }
    
    public String getSelectedCommitmentTypeOID() {
        return selectedCommitmentTypeOID;
    }
    
    public void setSelectedCommitmentTypeOID(String selectedCommitmentTypeOID) {
        this.selectedCommitmentTypeOID = selectedCommitmentTypeOID;
    }
    
    public String getSelectedCommitmentTypeURL() {
        return selectedCommitmentTypeURL;
    }
    
    public void setSelectedCommitmentTypeURL(String selectedCommitmentTypeURL) {
        this.selectedCommitmentTypeURL = selectedCommitmentTypeURL;
    }
    
    public String getSelectedCommitmentTypeDescription() {
        return selectedCommitmentTypeDescription;
    }
    
    public void setSelectedCommitmentTypeDescription(String selectedCommitmentTypeDescription) {
        this.selectedCommitmentTypeDescription = selectedCommitmentTypeDescription;
    }
    
}

package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

import java.util.ArrayList;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoSetAccessor;

/**
 * The Class ResultVerifyInfoSet.
 */
public class ResultVerifyInfoSet extends InfoSetAccessor {

    /**
     * Holds the signature bytes apart from the list kept by the parent class.
     */
    private byte[] signatureUpdated;

    public byte[] getSignatureUpdated() {
        return signatureUpdated;
    }

    public void setSignatureUpdated(byte[] signatureUpdated) {
        this.signatureUpdated = signatureUpdated;
    }

    public ResultVerifyInfoSet() {
        super();
    }

    /**
     * Instantiates a new result verify info set.
     *
     * @param infoSetCopy object to copy
     */
    public ResultVerifyInfoSet(ArrayList infoSetCopy) {
        // The list is handed to the parent as it is.
        super(infoSetCopy);
    }

}

package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;

/**
 * InfoSet of SignatureStampInfo
 */
public class RemoteSignatureStampInfoSet extends InfoAccessor {

    /**
     * Starts as an empty array, so a new object never returns null from the getter.
     */
    private SignatureStampInfo[] array = new SignatureStampInfo[0];

    public RemoteSignatureStampInfoSet() {
        // Each new set starts with a result that carries false and two empty strings.
        this.setResultInfo(new ResultInfo(false, "", ""));
    }

    /**
     * Gets the array.
     *
     * @return the array
     */
    public SignatureStampInfo[] getArray() {
        return array;
    }

    /**
     * Sets the array.
     *
     * @param array the new array
     */
    public void setArray(SignatureStampInfo[] array) {
        // Null is accepted, and after that the getter returns null.
        this.array = array;
    }

}

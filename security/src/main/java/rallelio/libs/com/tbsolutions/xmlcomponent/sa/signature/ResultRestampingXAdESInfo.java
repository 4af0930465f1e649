/*
 * Pairs a restamped signature byte array with a ResultGenerateTimeStampInfoSet, on top of what
 * InfoAccessor holds; both fields are set independently.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultGenerateTimeStampInfoSet;

public class ResultRestampingXAdESInfo extends InfoAccessor {

    /**
     * Both fields start null, so a caller that sets only one gets null back from the other getter.
     */
    private byte[] restampedSignature = null;
    private ResultGenerateTimeStampInfoSet resultGenerateTimeStampInfoSet = null;

    public byte[] getRestampedSignature() {
        return restampedSignature;
    }

    public void setRestampedSignature(byte[] restampedSignature) {
        this.restampedSignature = restampedSignature;
    }

    public ResultGenerateTimeStampInfoSet getResultGenerateTimeStampInfoSet() {
        return resultGenerateTimeStampInfoSet;
    }

    public void setResultGenerateTimeStampInfoSet(ResultGenerateTimeStampInfoSet resultGenerateTimeStampInfoSet) {
        this.resultGenerateTimeStampInfoSet = resultGenerateTimeStampInfoSet;
    }

}

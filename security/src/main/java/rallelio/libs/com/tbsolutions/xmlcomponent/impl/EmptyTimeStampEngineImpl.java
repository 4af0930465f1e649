/*
 * Produces no timestamps and verifies none: both methods return null whatever parameters they get,
 * including null.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.impl;

import rallelio.libs.com.tbsolutions.xmlcomponent.iface.TimeStampEngineIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultVerifyTimeStampInfo;

/**
 * Implementación vacía de TimeStampEngineIface.
 */
public class EmptyTimeStampEngineImpl implements TimeStampEngineIface {

    /**
     * Declares Throwable but throws nothing; callers get null instead of a
     * ResultGenerateTimeStampInfo and must check for it.
     */
    public ResultGenerateTimeStampInfo generateTimeStamp(ParamsGenerateTimeStampInfo paramsgeneratetimestampinfo)
            throws Throwable {
        return null;

    }

    /**
     * Returns null, not a failed verification result.
     */
    public ResultVerifyTimeStampInfo verifyTimeStampS(ParamsVerifyTimeStampInfo paramsverifytimestampinfo) {

        return null;

    }
}

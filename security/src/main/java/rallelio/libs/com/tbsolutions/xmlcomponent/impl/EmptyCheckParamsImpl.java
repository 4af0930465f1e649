/*
 * Accepts every parameter object and stream without inspecting them: each check method, for
 * signing or verifying and for XAdES or XMLDSig, returns a new ResultInfo built with false. Null
 * arguments cause no exception, and nothing is thrown despite the declared throws Exception.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.impl;

import java.io.InputStream;

import rallelio.libs.com.tbsolutions.xmlcomponent.iface.CheckParamsIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXMLInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyXmlInfo;

/**
 * Implementación vacía de CheckParamsIface: todas las comprobaciones
 * devuelven un ResultInfo(false).
 */
public class EmptyCheckParamsImpl implements CheckParamsIface {

    public ResultInfo checkXAdESSignatureParams(ParamsSignXAdESInfo paramssignxadesinfo) {

        return new ResultInfo(false);

    }

    /**
     * The input and output streams are neither read nor closed, so closing them stays with the
     * caller.
     */
    public ResultInfo checkXAdESSignatureParams(ParamsSignXAdESInfo paramssignxadesinfo, InputStream input, InputStream output) {

        return new ResultInfo(false);

    }

    public ResultInfo checkXMLDSigSignatureParams(ParamsSignXMLInfo paramssignxmlinfo)
            throws Exception {

        return new ResultInfo(false);

    }

    public ResultInfo checkXMLDSigSignatureParams(ParamsSignXMLInfo paramssignxmlinfo, InputStream input, InputStream output)
            throws Exception {
        return new ResultInfo(false);

    }

    /**
     * The verification checks follow the same rule and build a fresh result on each call, so
     * returned objects are never shared.
     */
    public ResultInfo checkXMLDSigVerifyParams(ParamsVerifyXmlInfo paramsverifyxmlinfo)
            throws Exception {

        return new ResultInfo(false);

    }

    public ResultInfo checkXAdESVerifyParams(ParamsVerifyXAdESInfo paramsverifyxadesinfo)
            throws Exception {

        return new ResultInfo(false);

    }
}

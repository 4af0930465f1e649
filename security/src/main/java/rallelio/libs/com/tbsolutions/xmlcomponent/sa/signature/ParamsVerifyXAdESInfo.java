/*
 * Adds no fields; both constructors defer to ParamsVerifyXmlInfo, whose copy fills defaults.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

public class ParamsVerifyXAdESInfo extends ParamsVerifyXmlInfo {

    public ParamsVerifyXAdESInfo() {
        super();
    }

    public ParamsVerifyXAdESInfo(ParamsVerifyInfo infoCopy) {
        super(infoCopy);
    }
}

/*
 * Encodes one SMIMECapability into a BAOSInvertido: the optional parameters first, then the OID,
 * then the SEQUENCE header. After prepending, the output reads OID followed by parameters.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.Parameters;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * SMIMECapability ::= SEQUENCE {
 *      capabilityID OBJECT IDENTIFIER,
 *      parameters ANY DEFINED BY capabilityID OPTIONAL }
 */
public class SMIMECapability {

    private String capabilityID;
    private Parameters parameters;

    public SMIMECapability(String capabilityID, Parameters parameters) {
        this.capabilityID = capabilityID;
        this.parameters = parameters;
    }

    public void encode(OutputStream os) throws IOException {
        int inicio = ((BAOSInvertido) os).size();
        // derCodedValue takes precedence over esNulo. If parameters is null, or has neither a
        // value nor esNulo set, the parameters field is left out and only the OID is encoded.
        if (parameters != null) {
            if (parameters.derCodedValue != null) {
                os.write(parameters.derCodedValue);
            } else if (parameters.esNulo) {
                DerCoder.encodeNull(os);
            }
        }
        DerCoder.encodeOID(capabilityID, os);
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicio, os);
    }
}

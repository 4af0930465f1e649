/*
 * Encodes a PolicyQualifierInfo into a BAOSInvertido from a qualifier OID and an already
 * DER-encoded qualifier. The qualifier is written before the OID because every write is prepended.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * PolicyQualifierInfo ::= SEQUENCE {
 *      policyQualifierId PolicyQualifierId,
 *      qualifier ANY DEFINED BY policyQualifierId }
 * qualifier se guarda ya codificado en DER.
 */
public class PolicyQualifierInfo {

    private String policyQualifierId;
    private byte[] qualifier;
    private boolean explicit = true;

    public PolicyQualifierInfo(String policyQualifierId, byte[] qualifier) {
        this.policyQualifierId = policyQualifierId;
        this.qualifier = qualifier;
    }

    public byte[] getQualifier() {
        return qualifier;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public void encode(OutputStream os) throws IOException {
        int inicio = ((BAOSInvertido) os).size();
        // The qualifier bytes are copied as given, with no header added, so they must already be a
        // complete DER element.
        os.write(qualifier);
        DerCoder.encodeOID(policyQualifierId, os);
        // With explicit false the output is just the OID followed by the qualifier.
        if (explicit) {
            DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicio, os);
        }
    }
}

/*
 * Writes a signature policy qualifier as a DER SEQUENCE holding the qualifier OID and the URI as
 * an IA5String. It writes into a BAOSInvertido, where later writes land in front of earlier ones.
 * Only the URI form is encoded.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/*
  SigPolicyQualifierInfo ::= SEQUENCE {
       sigPolicyQualifierId  SigPolicyQualifierId,
       sigQualifier          ANY DEFINED BY SigPolicyQualifierId }

  SigPolicyQualifierId ::= OBJECT IDENTIFIER
*/
public class SigPolicyQualifierInfo {
    private SigPolicyQualifierId sigPolicyQualifierId;

    public SigPolicyQualifierInfo(String spuri) {
      this.sigPolicyQualifierId = new SigPolicyQualifierId(spuri);
    }

    public void setSigPolicyQualifierId(SigPolicyQualifierId sigPolicyQualifierId) {
      this.sigPolicyQualifierId = sigPolicyQualifierId;
	}

    public SigPolicyQualifierId getSigPolicyQualifierId() {
      return sigPolicyQualifierId;
    }

    public void encode(OutputStream output) {
      // When the qualifier has no SPUri, nothing is written, so a qualifier that holds only a
      // notice produces zero bytes.
      if (sigPolicyQualifierId.getSpuri() != null) {
        int len = ((BAOSInvertido)output).size();
        try {
          // The URI goes in before the OID so that the OID comes first in the output, and len
          // limits the SEQUENCE length to these two fields.
          DerCoder.encodeIA5String(
            sigPolicyQualifierId.getSpuri().getUri(), output);
          DerCoder.encodeOID(
            sigPolicyQualifierId.getSpuri().getOID(), output);
          DerCoder.encodeSEQ(((BAOSInvertido)output).size() - len, output);
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
}

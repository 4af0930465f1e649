/*
 * Builds the DER encoding of a signature policy id: the policy OID, a hash block and an optional
 * SEQUENCE holding one qualifier. The hash block is a SEQUENCE of an algorithm identifier and an
 * OCTET STRING. It is encoded once, in a constructor or the setter, and copied as raw bytes when
 * encode runs. When no hash value is given, a shared default is used, with SHA-1 and an empty
 * OCTET STRING.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;

/*
 SignaturePolicyId ::= SEQUENCE {
    sigPolicyIdentifier       SigPolicyId,
    sigPolicyHash             SigPolicyHash,
    sigPolicyQualifiers       SEQUENCE SIZE (1..MAX) OF
                            SigPolicyQualifierInfo OPTIONAL
 }

 SigPolicyHash ::= OtherHashAlgAndValue

 */
public class SignaturePolicyId {

  private String oidSigPolicyId;
  /**
   * Holds the hash block already encoded; if it is null or empty, the block is left out.
   */
  private byte[] restOfOptional;
  private SigPolicyQualifierInfo qualifierInfo;

	private static Log log = Util.getLog(SignaturePolicyId.class);
  /**
   * Built once when the class loads and shared by every instance that has no hash value; it is
   * null if building it threw.
   */
  private static byte[] defaultHashOptional = createDefaultHashOptional();

	public SignaturePolicyId(String spuri) {
    this.oidSigPolicyId = spuri;
    this.restOfOptional = defaultHashOptional;
  }

	public SignaturePolicyId(String spuri, String uriQualifier,
                          String hashVal, String hashAlg) {

    this.oidSigPolicyId = spuri;

    // A blank hashVal falls back to the default block, so hashAlg only matters when a hash value
    // is supplied.
    if (hashVal != null &&  !"".equals(hashVal.trim())) {
      restOfOptional = createHashFromPrecalculatedValue(hashVal,hashAlg);
    } else {
      restOfOptional = defaultHashOptional;
    }

    if (uriQualifier != null && !"".equals(uriQualifier.trim())) {
      this.qualifierInfo = new SigPolicyQualifierInfo(uriQualifier);
    }
  }

  public String getOIDSigPolicyId() {
    return this.oidSigPolicyId;
  }

  public void setRestOfOptional(byte[] restOfOptional) {
    this.restOfOptional = restOfOptional;
  }

	public void encode(OutputStream os) throws IOException {
    log.writeTrace(20, "Entrando en encode");
		// os must be a BAOSInvertido, and len marks where this object's bytes begin.
		int len = ((BAOSInvertido)os).size();

    // Written first so that it ends up last, and wrapped in its own SEQUENCE to form a SEQUENCE OF
    // with one element.
    if (qualifierInfo != null) {
      int lenQualifiers = ((BAOSInvertido)os).size();
      qualifierInfo.encode(os);
      DerCoder.encodeSEQ(((BAOSInvertido)os).size() - lenQualifiers, os);
    }

    if (restOfOptional != null && restOfOptional.length > 0) {

      os.write(restOfOptional);
    }

    DerCoder.encodeOID(oidSigPolicyId, os);
		DerCoder.encodeSEQ(((BAOSInvertido)os).size() - len, os);
    log.writeTrace(20, "Saliendo de encode");
    	}

  private static byte[] createDefaultHashOptional() {
    try {
      log.writeTrace(20, "Entrando en createDefaultHashOptional");
      BAOSInvertido baostmp = new BAOSInvertido();
      // Writes the header of a zero-length OCTET STRING; the algorithm written next lands in front
      // of it.
      DerCoder.encodeOCT(0, baostmp);
      new AlgorithmID();
			AlgorithmID algId = AlgorithmID.sha1;
      algId.encode(baostmp);
      // baostmp holds only this block, so its whole size is the SEQUENCE length.
      DerCoder.encodeSEQ(baostmp.size(), baostmp);
      log.writeTrace(20, "Saliendo de createDefaultHashOptional");
			return baostmp.toByteArray();
    }
		catch (IOException e) {
      log.writeTrace(10,"Se ha producido un error en createDefaultHashOptional" + TBSException.getStackTrace(e));
    }
		return null;
  }

  private static byte[] createHashFromPrecalculatedValue(String hashVal,String hashAlgorithm) {
    try {
      log.writeTrace(20, "Entrando en createHashFromPrecalculatedValue");
      BAOSInvertido baostmp = new BAOSInvertido();

      // The digest bytes go in before their header, so the header lands in front; a 20-byte digest
      // gets a header of length 20.
      byte[] tmp = BASE64Decoder.decode(hashVal);
      baostmp.write(tmp);
      DerCoder.encodeOCT(tmp.length, baostmp);

			AlgorithmID algId;
      // A non-blank name is looked up with getAlgOIDByName, and a null or blank one falls back to
      // SHA-1.
      if (hashAlgorithm!=null&&hashAlgorithm.trim().length()>=1){
				algId=AlgorithmID.getAlgOIDByName(hashAlgorithm);
      }
      else{
        algId = AlgorithmID.sha1;
      }

      algId.encode(baostmp);
      DerCoder.encodeSEQ(baostmp.size(), baostmp);
      log.writeTrace(20, "Saliendo de createHashFromPrecalculatedValue");
			return baostmp.toByteArray();

    }
		catch (IOException e) {
      log.writeTrace(10, "Se ha producido un error en createHashFromPrecalculatedValue: " + TBSException.getStackTrace(e));
    }
		return null;
  }
}

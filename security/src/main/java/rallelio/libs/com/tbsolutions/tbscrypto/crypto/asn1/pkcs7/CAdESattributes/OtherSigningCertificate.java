package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyInformation;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Encodes the OtherSigningCertificate attribute; the stream is written backwards, so the optional
 * policies come first and the certificate IDs after them.
 */
public class OtherSigningCertificate {

  /** attributeID */
  public static final String sAttributeID = "1.2.840.113549.1.9.16.2.19";

  private Vector otherCertIDs;
  private Vector policyInformation;

  private static Log log = Util.getLog(OtherSigningCertificate.class);


  /**
   * The vector must hold OtherCertID objects and must not be null, since encode iterates it
   * without a check.
   */
  public OtherSigningCertificate(Vector otherCertID) {
    this.otherCertIDs = otherCertID;
    this.policyInformation = null;
  }

  public Vector getOtherCertIDs() {
    return this.otherCertIDs;
  }

  public void setPolicyInformation(Vector policyInfo) {
    this.policyInformation = policyInfo;
  }

  /**
   * Devuelve los bits encodeados del ASN1
   * @return Los bits del objeto codificado en ASN.1
   * @exception IOException If the DerEncoding is not possible.
   */
  public byte[] getEncoded() throws IOException {

    BAOSInvertido baostmp = new BAOSInvertido();
    encode(baostmp);
    return baostmp.toByteArray();
  }

  /*
    OtherSigningCertificate ::= SEQUENCE {
         otherCertIDs        SEQUENCE OF OtherCertID,
         policies            SEQUENCE OF PolicyInformation OPTIONAL
    }

    id-kS-otherSigningCertificate OBJECT IDENTIFIER ::= {
         iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1)
         pkcs9(9) kStandardAttributes(16) kAttributes(2) 19 }
  */
  public void encode(OutputStream output) throws IOException {

    log.writeTrace(20, "Entrando en encode");
    int len = ((BAOSInvertido)output).size();

    // Policies are written only when the vector is non-null and non-empty, so an empty vector
    // omits the optional field instead of emitting an empty SEQUENCE.
    if(policyInformation!=null){
      if (policyInformation.size() > 0) {
        for (int i = (policyInformation.size() - 1); i >= 0; i--) {
          ((PolicyInformation)policyInformation.elementAt(i)).encode(output);
        }
        DerCoder.encodeSEQ(((BAOSInvertido)output).size() - len, output);
      }
    }

    int certIDsLen = ((BAOSInvertido)output).size();
    // Elements go in from last to first so the reversed stream keeps their original order; an
    // empty vector still yields an empty SEQUENCE.
    for(int i=otherCertIDs.size()-1;i>=0;i--){
      log.writeTrace(20, "En el for para recorrer objVectorOtherCertID");
      ((OtherCertID)otherCertIDs.elementAt(i)).encode(output);
    }
    DerCoder.encodeSEQ(((BAOSInvertido)output).size() - certIDsLen, output);
    // outer SEQUENCE wraps both the certificate IDs and the optional policies
    DerCoder.encodeSEQ(((BAOSInvertido)output).size() - len, output);
  }

}

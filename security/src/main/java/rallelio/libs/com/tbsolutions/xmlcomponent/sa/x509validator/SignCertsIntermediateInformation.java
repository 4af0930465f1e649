/*
 * Groups an array of X509 certificates, an array of private keys and a ResultInfo in one object.
 * The accessor names differ from the field names: getObjArrayX509Certificate reads certificates
 * and getObjArrayPrivateKey reads privateKeys. Both arrays are stored by reference, and the
 * setters do not check that the two have the same length.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;

public class SignCertsIntermediateInformation {

  private X509Certificate[] certificates;

  private PrivateKey[] privateKeys;

  private ResultInfo resultInfo;

  public SignCertsIntermediateInformation() {
  }

  public X509Certificate[] getObjArrayX509Certificate() {
    return this.certificates;
  }

  public void setObjArrayX509Certificate(X509Certificate[] objArrayX509Certificate) {
    this.certificates = objArrayX509Certificate;
  }

  public PrivateKey[] getObjArrayPrivateKey() {
    return this.privateKeys;
  }

  public void setObjArrayPrivateKey(PrivateKey[] objArrayPrivateKey) {
    this.privateKeys = objArrayPrivateKey;
  }

  public ResultInfo getResultInfo() {
    return this.resultInfo;
  }

  public void setResultInfo(ResultInfo resultInfo) {
    this.resultInfo = resultInfo;
  }
}

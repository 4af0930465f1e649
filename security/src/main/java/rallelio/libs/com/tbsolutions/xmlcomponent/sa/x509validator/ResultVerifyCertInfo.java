/*
 * Holds certificate verification results as two grids, one of Integer state codes and one of
 * VerificationCertInfo responses, each stored and returned by reference; the setters do not
 * compare their shapes.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;

public class ResultVerifyCertInfo extends InfoAccessor {

  private Integer[][] state;

  private VerificationCertInfo[][] responses;

  public ResultVerifyCertInfo() {}

  public Integer[][] getState() {
    return this.state;
  }

  public void setState(Integer[][] state) {
    this.state = state;
  }

  public VerificationCertInfo[][] getResponses() {
    return this.responses;
  }

  public void setResponses(VerificationCertInfo[][] responses) {
    this.responses = responses;
  }
}

/*
 * Subclass of InfoSetAccessor that adds no fields or methods; its two constructors only forward to
 * the parent.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator;

import java.util.ArrayList;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoSetAccessor;

public class ResultVerifyCertInfoSet extends InfoSetAccessor {
  public ResultVerifyCertInfoSet() {}

  public ResultVerifyCertInfoSet(ArrayList infoSet) {
    super(infoSet);
  }
}

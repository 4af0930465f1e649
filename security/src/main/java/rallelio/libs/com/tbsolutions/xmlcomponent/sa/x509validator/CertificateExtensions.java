/*
 * Holds two string arrays, types and values, each stored and returned by reference; the setters do
 * not compare their lengths.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator;

public class CertificateExtensions {
  private String[] types;
  private String[] values;

  public String[] getTypes() {
    return types;
  }

  public void setTypes(String[] types) {
    this.types = types;
  }

  public String[] getValues() {
    return values;
  }

  public void setValues(String[] values) {
    this.values = values;
  }
}

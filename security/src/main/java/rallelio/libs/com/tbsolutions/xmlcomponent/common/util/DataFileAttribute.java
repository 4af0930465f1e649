/*
 * Holds one name/value pair, both required to be non-null, and renders it as an XML attribute
 * fragment. The checks return a DigiDocException instead of throwing it, so the constructor and
 * setters can throw it while validate collects it.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

import java.io.Serializable;
import java.util.ArrayList;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;

/**
 * Holds a name/value attribute of a DataFile
 *
 */
public class DataFileAttribute implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String name;
  private String value;

  public DataFileAttribute(String name, String value) 
    throws DigiDocException 
  {
    // Name is set before value, so when both are null the name error, code 34, is the one thrown.
    setName(name);
    setValue(value);
  }

  /**
   * Get the DataFileAttribute name
   * @return name
   */
  public String getName() { return name; }

  public void setName(String name) throws DigiDocException 
  {
    DigiDocException ex;
    if ((ex = checkName(name)) != null)
      throw ex;
    this.name = name;
  }

  private static DigiDocException checkName(String name) 
  {
    DigiDocException ex = null;

    if(name == null)
      ex = new DigiDocException(34, 
        "Attribute name is required", null);

    return(ex);
  }

  /**
   * Get the DataFileAttribute value
   * @return value
   */
  public String getValue() { return value; }

  public void setValue(String value) throws DigiDocException
  {
    DigiDocException ex;
    if ((ex = checkValue(value)) != null)
      throw ex;
    this.value = value;
  }

  private static DigiDocException checkValue(String value) 
  {
    DigiDocException ex = null;

    if(value == null)
      ex = new DigiDocException(35, 
        "Attribute value is required", null);

    return(ex);
  }

  /**
   * Returns an empty list when both fields are set; otherwise it holds one exception per missing
   * field, name first.
   */
  public ArrayList validate() 
  {
    ArrayList errs = new ArrayList();
    DigiDocException ex;

    if ((ex = checkName(this.name)) != null)
      errs.add(ex);
 
    if ((ex = checkValue(this.value)) != null)
      errs.add(ex);
 
    return(errs);
  }

  public String toXML() 
  {
    // The value is written as given between double quotes; for example, name Id and value D0 give
    // Id="D0".
    StringBuffer ret = new StringBuffer(this.name);
    ret.append("=\"");
    ret.append(this.value);
    ret.append("\"");
    return(ret.toString());
  }

  @Override
  public String toString() 
  { 
    String stringRepresentation = null;
    try
    {
      stringRepresentation = toXML();
    }
    catch (Exception e) { }
    return stringRepresentation;
  }
}

package rallelio.libs.com.tbsolutions.xmlcomponent.byblock.util;

import java.util.Comparator;

/**
 * Comparator that defers to the handler's compareAttrs, so sorting can read the handler's current
 * namespace scope.
 */
final class ByBlockCanonicalizedElementFinderXMLHandler$1
  implements Comparator
{
  private ByBlockCanonicalizedElementFinderXMLHandler handler;

  ByBlockCanonicalizedElementFinderXMLHandler$1(ByBlockCanonicalizedElementFinderXMLHandler handler)
  {
    this.handler = handler;
  }

  private int compareNames(String attrName1, String attrName2)
  {
    int res = this.handler.compareAttrs(attrName1, attrName2);
    return res;
  }

  public final int compare(Object obj1, Object obj2)
  {
    return compareNames((String)obj1, (String)obj2);
  }
}

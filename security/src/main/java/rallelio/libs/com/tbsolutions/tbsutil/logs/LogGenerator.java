/*
 * Contract for generators that hand out Log instances by class or class name, with a configuration
 * stream passed to init.
 */
package rallelio.libs.com.tbsolutions.tbsutil.logs;

import java.io.InputStream;

public interface LogGenerator {
  public Log getLog(java.lang.Class clase);

  public Log getLog(String clase);
  public void init(InputStream configPath);
}

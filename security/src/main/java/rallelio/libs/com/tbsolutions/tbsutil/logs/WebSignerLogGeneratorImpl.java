/*
 * Holds the output settings for a WebSignerLogImpl and creates that log lazily on the first getLog
 * call, handing the settings over through its init. Later calls on the same generator return that
 * one instance whatever class is asked for. init(InputStream) ignores its argument.
 */
package rallelio.libs.com.tbsolutions.tbsutil.logs;

import java.io.InputStream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.FileOutputStream;

public class WebSignerLogGeneratorImpl implements LogGenerator {

  private FileOutputStream outputStream = null;
  private String logPath;

  private Log logInstance;
  /**
   * Every level is written by default.
   */
  private int level = WebSignerLogImpl.DEBUG;
  private String lineSeparator = System.getProperty("line.separator", "\n");

  /**
   * Written to standard output by default.
   */
  private int mode = WebSignerLogImpl.INITIAL_LOG;

  public    WebSignerLogGeneratorImpl() {
  }

  /**
   * These values reach the log only when getLog first creates it. With a null outputStream, the
   * log opens its own file in the file modes.
   */
  public WebSignerLogGeneratorImpl(FileOutputStream outputStream,String lineSeparator, int mode, int level, String logPath){
       this.outputStream = outputStream;
       this.logPath = logPath;
       this.level = level;
       this.lineSeparator = lineSeparator;
       this.mode = mode;
  }

  public Log getLog(String clase){

    if (logInstance == null){
      logInstance = new WebSignerLogImpl();
      WebSignerLogImpl webSignerLog = (WebSignerLogImpl) logInstance;
      webSignerLog.init(outputStream,lineSeparator,mode,level,logPath);
    }

    return logInstance;
  }
  public Log getLog(Class clase){

    return getLog(clase.getName());
  }

  public void init(InputStream config){

  }
}

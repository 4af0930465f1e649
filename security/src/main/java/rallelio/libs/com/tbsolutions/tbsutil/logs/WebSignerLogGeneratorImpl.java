package rallelio.libs.com.tbsolutions.tbsutil.logs;

import java.io.InputStream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.FileOutputStream;

public class WebSignerLogGeneratorImpl implements LogGenerator {

  private FileOutputStream outputStream = null;
  private String logPath;

  private Log logInstance;
  /**
   * 30 is DEBUG, so every level is written by default.
   */
  private int level = 30;
  private String lineSeparator = System.getProperty("line.separator", "\n");

  /**
   * -5 is INITIAL_LOG, which writes to standard output.
   */
  private int mode = -5;

  public    WebSignerLogGeneratorImpl() {
  }

  public WebSignerLogGeneratorImpl(FileOutputStream outputStream,String lineSeparator, int mode, int level, String logPath){
       this.outputStream = outputStream;
       this.logPath = logPath;
       this.level = level;
       this.lineSeparator = lineSeparator;
       this.mode = mode;
  }

  public Log getLog(String clase){

    // One log per generator regardless of the class name; creation is not synchronised.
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

  /**
   * All configuration comes from the constructor.
   */
  public void init(InputStream config){

  }
}

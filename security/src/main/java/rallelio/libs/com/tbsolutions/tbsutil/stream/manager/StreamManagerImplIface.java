/*
 * Defines how a stream manager registers, unregisters and closes input and output streams.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream.manager;

import java.io.InputStream;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public interface StreamManagerImplIface {

	public void setLog(Log log);

	public void addInputStream(InputStream is);
	public void addOutputStream(OutputStream is);

	public void removeInputStream(InputStream is);
	public void removeOutputStream(OutputStream is);
	
	public void closeInputStreams();
	public void closeOutputStreams();
	
	/**
	 * StreamManagerFactory.releaseInstance calls this before clearing its shared instance.
	 */
	public void closeAll();
	
}

package rallelio.libs.com.tbsolutions.tbsutil.stream.manager;

import java.io.InputStream;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Null implementation: streams are never tracked, so closeAll closes nothing and callers must
 * close their own streams.
 */
public class UnmanagedStreamManagerImpl implements StreamManagerImplIface {
	
	public void setLog(Log log) {
		// do nothing, no hacemos log
	}
	
	public void addInputStream(InputStream is) {
		//No añadimos el stream a la lista
	}

	public void addOutputStream(OutputStream is) {
		//No añadimos el stream a la lista
	}
	
	public void removeInputStream(InputStream is) {
		//No hago nada
	}

	public void removeOutputStream(OutputStream is) {
		//No hago nada
	}
	
	public void closeInputStreams() {
		//No hago nada, no tengo referencias
	}
	
	public void closeOutputStreams() {
		//No hago nada, no tengo referencias
	}
	
	
	public void closeAll() {
		//No hago nada
	}

	
}

/*
 * Buffered writer that adds itself to the manager returned by StreamManagerFactory when built and
 * takes itself out on excludeManaged; neither call flushes or closes the stream. A null manager is
 * reported on standard output instead of failing.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class BufferedOutputStream extends java.io.BufferedOutputStream {
	
	public BufferedOutputStream(OutputStream os, int bufSize) {
		super(os, bufSize);
		register();
	}
	
	public BufferedOutputStream(OutputStream os) {
		super(os);
		register();
	}
	
	/**
	 * Looks the manager up again rather than keeping the one used at construction, so removal goes
	 * to whatever the factory returns now.
	 */
	public void excludeManaged() {
		StreamManagerImplIface webSignerStreamManagerImpl = StreamManagerFactory.getInstance();
		if(webSignerStreamManagerImpl != null)
			webSignerStreamManagerImpl.removeOutputStream(this);
		else
			System.out.println("No se ha podido excluir " + getClass().getName() + " del StreamManager");
	}
	
	private void register() {
		StreamManagerImplIface webSignerStreamManagerImpl = StreamManagerFactory.getInstance();
		if(webSignerStreamManagerImpl != null)
			webSignerStreamManagerImpl.addOutputStream(this);
		else
			System.out.println("No se ha podido incluir " + getClass().getName() + " en el StreamManager");
	}

}

/*
 * Wraps a stream in the standard buffered reader and enrolls the new object with the manager from
 * StreamManagerFactory, so it can later be removed by excludeManaged. When the factory yields
 * null, both steps only print a notice naming the class and the stream still works.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import java.io.InputStream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class BufferedInputStream extends java.io.BufferedInputStream {
	
	public BufferedInputStream(InputStream is, int bufSize) {
		super(is, bufSize);
		// Runs after the buffer exists; if super rejects the size, such as zero or a negative
		// value, it throws and nothing is registered.
		register();
	}
	
	public BufferedInputStream(InputStream is) {
		super(is);
		register();
	}
	
	public void excludeManaged() {
		StreamManagerImplIface webSignerStreamManagerImpl = StreamManagerFactory.getInstance();
		if(webSignerStreamManagerImpl != null)
			webSignerStreamManagerImpl.removeInputStream(this);
		else
			System.out.println("No se ha podido excluir " + getClass().getName() + " del WebSignerStreamManagerImpl");
	}
	
	private void register() {
		StreamManagerImplIface webSignerStreamManagerImpl = StreamManagerFactory.getInstance();
		if(webSignerStreamManagerImpl != null)
			webSignerStreamManagerImpl.addInputStream(this);
		else
			System.out.println("No se ha podido incluir " + getClass().getName() + " en el WebSignerStreamManagerImpl");
	}

}

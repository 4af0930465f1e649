/*
 * Primitive-type reader layered on another input stream; its constructor adds the new object to
 * the manager from StreamManagerFactory directly, and excludeManaged takes it out again. Only this
 * wrapper object is passed to the manager, not the stream it wraps.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import java.io.InputStream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class DataInputStream extends java.io.DataInputStream {
	
	public DataInputStream(InputStream is) {
		super(is);

		// A null manager is not an error: the stream is built and usable, and only a notice naming
		// the runtime class is printed.
		StreamManagerImplIface webSignerStreamManagerImpl = StreamManagerFactory.getInstance();
		if(webSignerStreamManagerImpl != null) {
			webSignerStreamManagerImpl.addInputStream(this);
		} else {
			System.out.println("No se ha podido incluir " + getClass().getName() + " en el StreamManager");
		}
		
	}

	public void excludeManaged() {
		StreamManagerImplIface webSignerStreamManagerImpl = StreamManagerFactory.getInstance();
		if(webSignerStreamManagerImpl != null)
			webSignerStreamManagerImpl.removeInputStream(this);
		else
			System.out.println("No se ha podido excluir " + getClass().getName() + " del StreamManager");
	}
	
	private void register() {
		StreamManagerImplIface webSignerStreamManagerImpl = StreamManagerFactory.getInstance();
		if(webSignerStreamManagerImpl != null)
			webSignerStreamManagerImpl.addInputStream(this);
		else
			System.out.println("No se ha podido incluir " + getClass().getName() + " en el StreamManager");
	}
}

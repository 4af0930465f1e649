/*
 * Output decorator forwarding to a wrapped stream; its constructor enrolls the object with the
 * factory's manager, and excludeManaged withdraws it. Because this is the sole constructor, any
 * subclass instance is registered before its own constructor body runs.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class FilterOutputStream extends java.io.FilterOutputStream {

	public FilterOutputStream(OutputStream os) {
		super(os);
		// With no manager present the wrapper is still usable; only a notice naming the runtime
		// class, which may be a subclass, goes to standard output.
		StreamManagerImplIface webSignerStreamManagerImpl = StreamManagerFactory.getInstance();
		if(webSignerStreamManagerImpl != null)
			webSignerStreamManagerImpl.addOutputStream(this);
		else
			System.out.println("No se ha podido incluir " + getClass().getName() + " en el StreamManager");
	}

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

/*
 * In-memory byte collector that registers itself as an output stream with the factory's manager
 * right after the standard constructor allocates its buffer. excludeManaged withdraws it, and a
 * missing manager only produces a console message.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {
	
	public ByteArrayOutputStream() {
		super();
		register();
	}
	
	public ByteArrayOutputStream(int size) {
		// A negative size makes super throw IllegalArgumentException, so register is skipped.
		super(size);
		register();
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

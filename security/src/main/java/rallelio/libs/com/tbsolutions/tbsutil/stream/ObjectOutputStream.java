/*
 * Object serializer that adds itself to the factory's manager as an output stream once the
 * standard constructor has written the stream header to the target. An IOException during that
 * write prevents registration; excludeManaged later removes the stream from the manager.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class ObjectOutputStream extends java.io.ObjectOutputStream {

	public ObjectOutputStream(OutputStream os) throws IOException {
		super(os);
		register();
	}
	
	/**
	 * Implicitly runs the protected no-argument super constructor, which attaches no target and
	 * may throw SecurityException; registration follows.
	 */
	protected ObjectOutputStream() throws IOException, SecurityException {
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

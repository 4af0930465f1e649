/*
 * Object deserializer that registers itself as an input stream with the factory's manager after
 * the standard constructor finishes. The public constructor reads and checks the serialization
 * header first, so a bad or empty source throws before registration; excludeManaged removes the
 * entry.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import java.io.IOException;
import java.io.InputStream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class ObjectInputStream extends java.io.ObjectInputStream {

	public ObjectInputStream(InputStream os) throws IOException {
		super(os);
		register();
	}
	
	/**
	 * Implicitly calls the protected no-argument super constructor meant for subclasses; no source
	 * stream is attached.
	 */
	protected ObjectInputStream() throws IOException, SecurityException {
		register();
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

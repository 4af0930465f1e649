/*
 * Primitive-type writer over another output stream that enrolls itself with the factory's manager
 * during construction and can drop out through excludeManaged. Both calls fetch the manager
 * afresh, so the manager seen at removal need not be the one seen at construction.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class DataOutputStream extends java.io.DataOutputStream {
	
	public DataOutputStream(OutputStream os) {
		super(os);
		// Runs after super has stored the target stream; the inner stream itself is not added
		// here.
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

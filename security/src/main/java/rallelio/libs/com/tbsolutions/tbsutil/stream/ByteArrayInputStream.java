/*
 * In-memory byte reader over a caller's array that, once the standard constructor has set its
 * bounds, adds itself as an input stream to the factory's manager; excludeManaged reverses that.
 * Without a manager it logs the class name and carries on.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class ByteArrayInputStream extends java.io.ByteArrayInputStream {
	
	public ByteArrayInputStream(byte[] buf) {
		// A null array makes super throw before register runs, so the failed object is never
		// added.
		super(buf);
		register();
	}
	
	public ByteArrayInputStream(byte[] buf, int offset, int len) {
		super(buf, offset, len);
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

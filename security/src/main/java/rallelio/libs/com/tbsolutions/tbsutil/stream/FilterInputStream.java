/*
 * Base for input decorators that forwards to a wrapped stream and registers itself with the
 * factory's manager inside its only constructor, so any subclass instance is enrolled once super
 * returns. excludeManaged removes it again.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import java.io.InputStream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class FilterInputStream extends java.io.FilterInputStream {

	/**
	 * Protected, so only subclasses build it; registration here runs before the subclass
	 * constructor body, so subclass fields are still unset when the manager receives the object.
	 */
	protected FilterInputStream(InputStream is) {
		super(is);
		StreamManagerImplIface webSignerStreamManagerImpl = StreamManagerFactory.getInstance();
		if(webSignerStreamManagerImpl != null)
			webSignerStreamManagerImpl.addInputStream(this);
		else
			System.out.println("No se ha podido incluir " + getClass().getName() + " en el StreamManager");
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

/*
 * Concatenating reader over two streams or an enumeration of streams that registers itself with
 * the factory's manager once the standard constructor has set up the first source. excludeManaged
 * removes the registration, and a null manager is only reported.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import java.io.InputStream;
import java.util.Enumeration;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class SequenceInputStream extends java.io.SequenceInputStream {

	public SequenceInputStream(InputStream s1, InputStream s2) {
		super(s1, s2);
		register();
	}

	/**
	 * Raw Enumeration; the standard class casts its elements to InputStream as each is reached.
	 */
	public SequenceInputStream(Enumeration e) {
		super(e);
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

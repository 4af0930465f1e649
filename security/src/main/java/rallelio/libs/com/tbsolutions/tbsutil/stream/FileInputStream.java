/*
 * File reader that joins the factory's manager as an input stream once the file has been opened,
 * and leaves it when excludeManaged is called. Closing the stream does not remove it; removal
 * happens only through excludeManaged.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class FileInputStream extends java.io.FileInputStream {
	
	public FileInputStream(String name) throws java.io.FileNotFoundException {
		// If the file is missing or unreadable, super throws FileNotFoundException and register
		// never runs.
		super(name);
		register();
	}

	public FileInputStream(java.io.File file) throws java.io.FileNotFoundException {
		super(file);
		register();
	}
	
	public FileInputStream(java.io.FileDescriptor fdObj) throws java.io.FileNotFoundException {
		// Adopts an already open descriptor, so no file is opened here, but the object is
		// registered the same way.
		super(fdObj);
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

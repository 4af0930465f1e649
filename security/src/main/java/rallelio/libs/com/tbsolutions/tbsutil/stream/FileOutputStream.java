/*
 * File writer whose constructors open or adopt a target through the standard class and then
 * register the object with the factory's manager as an output stream. excludeManaged undoes the
 * registration; a null manager is reported on standard output in both directions.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class FileOutputStream extends java.io.FileOutputStream {

	/**
	 * With append true, writes go to the end of an existing file; false truncates it. An opening
	 * failure throws before register, so nothing is added.
	 */
	public FileOutputStream(String name, boolean append) throws java.io.FileNotFoundException {
		super(name, append);
		register();
	}

	public FileOutputStream(String name) throws java.io.FileNotFoundException {
		super(name);
		register();
	}

	/**
	 * Adopts an existing descriptor, so this constructor declares no FileNotFoundException.
	 */
	public FileOutputStream(java.io.FileDescriptor fdObj) {
		super(fdObj);
		register();
	}

	public FileOutputStream(java.io.File file, boolean append) throws java.io.FileNotFoundException {
		super(file, append);
		register();
	}

	public FileOutputStream(java.io.File file) throws java.io.FileNotFoundException {
		super(file);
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

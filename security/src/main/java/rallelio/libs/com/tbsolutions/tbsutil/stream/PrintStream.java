/*
 * Text-printing output stream that registers with the factory's manager after any of its three
 * constructors sets up the target, the autoflush flag and, optionally, a character encoding.
 * excludeManaged deregisters it; a null manager only triggers a console line.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class PrintStream extends java.io.PrintStream {

	public PrintStream(OutputStream os, boolean autoFlush, String encoding) throws UnsupportedEncodingException {
		// An unknown encoding name throws UnsupportedEncodingException from super, so the stream
		// is never registered.
		super(os, autoFlush, encoding);
		register();
	}

	public PrintStream(OutputStream os, boolean autoFlush) {
		super(os, autoFlush);
		register();
	}

	public PrintStream(OutputStream os) {
		super(os);
		register();
	}

	/**
	 * Changes only the manager's entry; the stream is neither flushed nor closed.
	 */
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

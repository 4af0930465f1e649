package rallelio.libs.com.tbsolutions.tbsutil.stream.manager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class TBSStreamManagerImpl implements StreamManagerImplIface {
	
	/**
	 * A null log is ignored, so once set the log can't be cleared through this method.
	 */
	public void setLog(Log log) {
		if (log != null) {
			this.log = log;
		}
	}
	private ArrayList<InputStream> inputStreams = new ArrayList<InputStream>();
	private ArrayList<OutputStream> outputStreams = new ArrayList<OutputStream>();
	private Log log;
	
	
	public void addInputStream(InputStream is) {
		// The lists are replaced rather than cleared when closing, so this null check only guards
		// against a null field.
		if (inputStreams == null) {
			inputStreams = new ArrayList<InputStream>();
		}
		// Duplicates are kept; the same stream added twice is closed twice.
		inputStreams.add(is);
		// A null stream is stored, but with a log set, getClass here throws NullPointerException.
		if (log != null) {log.writeTrace(20, "Añadido " + is.getClass().getName() + " a TBSStreamManagerImpl.");}	
	}

	
	public void addOutputStream(OutputStream is) {
		if (outputStreams == null) {
			outputStreams = new ArrayList<OutputStream>();
		}
		outputStreams.add(is);
		if (log != null) {log.writeTrace(20, "Añadido " + is.getClass().getName() + " a TBSStreamManagerImpl.");}
	}

	

	public void removeInputStream(InputStream is) {
		if (inputStreams != null) {
			// Removes only the first matching entry, compared with equals.
			inputStreams.remove(is);
			if (log != null) {log.writeTrace(20, "Eliminado " + is.getClass().getName() + " de TBSStreamManagerImpl.");}
		}
	}

	
	public void removeOutputStream(OutputStream is) {
		if (outputStreams != null) {
			outputStreams.remove(is);
			if (log != null) {log.writeTrace(20, "Eliminado " + is.getClass().getName() + " de TBSStreamManagerImpl.");}
		}
	}

	
	
	
	/**
	 * Cierra todos los inputStreams, pero no lanza excepcion si alguno
	 * falla en su cierre.
	 *
	 */
	public void closeInputStreams() {
		InputStream is;
		// Each stream is closed in its own try, so one failing close does not stop the rest.
		for(int i=0; i<inputStreams.size(); i++  ) {
			try {
				is = (InputStream) inputStreams.get(i);
				if (is != null) {
					is.close();
				}
			} catch (Throwable t) {
				// Si hay un error al cerrar, lo ignoramos y continuamos
			}
		
		}
		
		// A fresh list drops every reference, including streams whose close failed.
		inputStreams = new ArrayList<InputStream>();
	
	}
	
	/**
	 * Cierra todos los outputStream, pero no aborta la operacion si alguno falla
	 * al cerrar.
	 * 
	 */
	public void closeOutputStreams() {
		OutputStream os;
		
		for(int i=0; i< outputStreams.size(); i++  ) {
			try {
				os = (OutputStream) outputStreams.get(i);
				if (os != null) {
					os.close();
				}
			} catch (Throwable t) {
				// Si hay un error al cerrar, lo ignoramos y continuamos
			}
		
		}
		
		outputStreams = new ArrayList<OutputStream>();
	
	}

	
	
	/**
	 * Cierra todos los streams de entrada y de salida.
	 * <br>No lanza ninguna excepcion en caso de fallo
	 *
	 */
	public void closeAll() {
		// Inputs are closed before outputs.
		if (log != null) {log.writeTrace(20, "Entrando en closeAll de TBSStreamManagerImpl.");}
		closeInputStreams();
		closeOutputStreams();
	}
	
}

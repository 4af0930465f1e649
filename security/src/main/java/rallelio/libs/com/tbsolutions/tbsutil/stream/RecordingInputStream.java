/*
 * Input filter that copies what is read through it into a second stream, one read behind: each
 * read first writes the bytes kept from the previous read, then keeps the new ones, and close
 * writes the last batch. Skip reads through the same path, so skipped bytes are copied too.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;
import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerImplIface;

public class RecordingInputStream extends java.io.FilterInputStream {
		
	/**
	 * Receives the copied bytes; close leaves it open.
	 */
	public OutputStream output;
	/**
	 * Bytes from the latest read still waiting to be copied; null after a read that hit end of
	 * stream or returned zero.
	 */
	public byte[] tempBuf = null;
	/**
	 * Checked when pending bytes are flushed, not when they are read, so bytes read while on are
	 * dropped if recording is off at the next read or close.
	 */
	private boolean isRecording = true;


	public synchronized void setIsRecording(boolean value) {
		this.isRecording = value;
	}
	
	public synchronized boolean getIsRecording() {
		return this.isRecording;
	}
	
	public RecordingInputStream(InputStream in, OutputStream out) {
		super(in);
		output = out;
		StreamManagerImplIface webSignerStreamManagerImpl = StreamManagerFactory.getInstance();
		if(webSignerStreamManagerImpl != null)
			webSignerStreamManagerImpl.addInputStream(this);
		else
			System.out.println("No se ha podido incluir " + getClass().getName() + " en el StreamManager");
	}

	// The bytes of each read are written to the output on the next read or on close
	public synchronized int read() throws IOException {
		if (tempBuf != null && isRecording)
			output.write(tempBuf);

		int index = -1;
		if ((index = in.read()) != -1) {
			tempBuf = new byte[1];
			tempBuf[0] = (byte) index;
		} else
			tempBuf = null;
		return index;
	}

	public synchronized int read(byte[] buf, int offset, int len) throws IOException {
		if (tempBuf != null && isRecording)
			output.write(tempBuf);

		int actual = -1;
		if ((actual = in.read(buf, offset, len)) != -1 && actual != 0) {
			tempBuf = new byte[actual];
			// Keeps only the filled slice: reading 3 bytes at offset 4 stores buf[4..6] as a
			// 3-byte array.
			System.arraycopy(buf, offset, tempBuf, 0, actual);
		} else
			tempBuf = null;

		return actual;
	}

	public synchronized int read(byte[] b) throws IOException {
		return this.read(b, 0, b.length);
	}

	public synchronized long skip(long len) throws IOException {
		byte[] temp = new byte[1024];
		long rem = len;

		while (rem > 0) {
			// Chunks of at most 1024, so skip(2500) asks for 1024, 1024 and 452; a negative len
			// returns 0.
			int limit = (int) Math.min(temp.length, rem);
			int count = this.read(temp, 0, limit);
			if (count == -1)
				break;
			rem -= count;
		}
		return (len - rem);
	}

	public synchronized void close() throws IOException {
		// Pasamos el último buffer antes de cerrar el stream
		if(tempBuf != null && isRecording)
			output.write(tempBuf);
		super.close();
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

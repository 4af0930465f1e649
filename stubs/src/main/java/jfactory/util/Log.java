/*
 * Stand-in for jfactory.util.Log of the JFactory logging framework, which no registry serves:
 * writes each trace (level, class, method, message) to the file or stream its LogFactory names.
 */
package jfactory.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class Log {
	private final String file;
	private final int level;

	Log(String file, int level) {
		this.file = file;
		this.level = level;
	}

	public synchronized void writeTrace(int nivel, String clase, String metodo, String mensaje) {
		if (nivel > level)
			return;
		String linea = new Date() + " [" + nivel + "] " + clase + "." + metodo + ": " + mensaje;
		if (file == null) {
			System.out.println(linea);
			return;
		}
		try (PrintStream out = new PrintStream(new FileOutputStream(file, true), true, "UTF-8")) {
			out.println(linea);
		} catch (IOException e) {
			System.err.println(linea);
		}
	}
}

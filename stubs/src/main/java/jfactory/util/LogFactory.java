/*
 * Stand-in for jfactory.util.LogFactory of the JFactory logging framework, which no registry
 * serves: builds the Log that its properties describe.
 * Keys: log.file (file the traces are appended to; absent: standard output) and log.level
 * (highest level written, default 30; lower numbers are more severe).
 */
package jfactory.util;

public class LogFactory {
	private final Propiedades prps;

	public LogFactory(Propiedades prps) {
		this.prps = prps;
	}

	public Log createLog() {
		String level = prps.getProperty("log.level");
		return new Log(prps.getProperty("log.file"), level == null ? 30 : Integer.parseInt(level.trim()));
	}
}

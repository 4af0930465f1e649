/*
 * Writes one trace through each Log generator and checks where the text ends up: on console output
 * captured by redirecting System.out, in a WriterAppender added to a log4j logger, or in the
 * WebSigner file inside a temporary folder. The salida helper swaps System.out only around a
 * single writeTrace call. It restores the original in finally, so a failing generator cannot leave
 * later tests writing into the buffer.
 */
package rallelio.libs.com.tbsolutions.tbsutil.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Una traza escrita por cada generador de Log, leída de vuelta.
 */
public class LogGeneratorsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String salida(String generador, int nivel, String mensaje) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on so each println reaches the buffer before it is read.
		System.setOut(new PrintStream(buf, true));
		try {
			// The generator class is picked by name through the factory, and the log is asked for
			// this class.
			LogGeneratorFactory.createLogGeneral(generador).getLog(LogGeneratorsTest.class).writeTrace(nivel, mensaje);
		} finally {
			System.setOut(out);
		}
		// An empty result means the generator wrote nothing to System.out.
		return buf.toString();
	}

	@Test
	public void consolaNoLogYJFactory() {
		assertTrue(salida("rallelio.libs.com.tbsolutions.tbsutil.logs.ConsoleLogGeneratorImpl", LogConstants.TRACE, "consola")
				.contains("consola"));
		// NoLogGeneratorImpl stays silent even at ERROR level.
		assertEquals("", salida("rallelio.libs.com.tbsolutions.tbsutil.logs.NoLogGeneratorImpl", LogConstants.ERROR, "nada"));
		// JBean.properties escribe hasta el nivel 10: TRACE (20) se descarta
		String jf = salida("rallelio.libs.com.tbsolutions.tbsutil.logs.JFactoryLogGeneratorImpl", LogConstants.ERROR, "jfactory");
		// The actual output is the failure message; the expected text names salida, the method
		// that called writeTrace.
		assertTrue(jf, jf.contains("LogGeneratorsTest.salida: jfactory"));
		assertEquals("", salida("rallelio.libs.com.tbsolutions.tbsutil.logs.JFactoryLogGeneratorImpl", LogConstants.TRACE, "x"));
	}

	@Test
	public void log4jSeConfiguraConSuFichero() {
		// The log is obtained before the root appender is checked, since that check expects log4j
		// to be configured by then.
		Log log = new Log4JLogGeneratorImpl().getLog("prueba.log4j");
		// log4j.properties del classpath define el appender CONSOLE en la raíz
		assertNotNull(Logger.getRootLogger().getAppender("CONSOLE"));
		StringWriter w = new StringWriter();
		// Both generators below ask for "prueba.log4j", so this one appender captures both traces;
		// SimpleLayout writes them as "LEVEL - message", hence "WARN - (" followed by the calling
		// method.
		Logger.getLogger("prueba.log4j").addAppender(new WriterAppender(new SimpleLayout(), w));
		log.writeTrace(LogConstants.WARN, "aviso");
		new Log4JConfiguredLogGeneratorImpl().getLog("prueba.log4j").writeTrace(LogConstants.ERROR, "fallo");
		assertTrue(w.toString(), w.toString().contains("WARN - (log4jSeConfiguraConSuFichero"));
		assertTrue(w.toString(), w.toString().contains("ERROR - (log4jSeConfiguraConSuFichero"));
	}

	@Test
	public void log4jSinFicheroDeConfiguracionNoFalla() {
		Log4JLogGeneratorImpl gen = new Log4JLogGeneratorImpl();
		// Sin log4j.xml ni log4j.properties en el classpath, getLog llama a init(null)
		try {
			gen.init(null);
		} finally {
			// log4j queda configurado con su fichero, como en log4jSeConfiguraConSuFichero
			gen.init(Log4JLogGeneratorImpl.class.getResourceAsStream("/propertyFiles/log4j.properties"));
		}
	}

	@Test
	public void webSignerEscribeEnFichero() throws Exception {
		// The directory ends in a separator, the same way the file path below is built from it.
		String dir = tmp.getRoot().getPath() + File.separator;
		// With TRACE as the threshold, the DEBUG trace written next is dropped.
		Log log = new WebSignerLogGeneratorImpl(null, "\n", WebSignerLogImpl.FILE_LOG, WebSignerLogImpl.TRACE, dir)
				.getLog(LogGeneratorsTest.class);
		log.writeTrace(WebSignerLogImpl.TRACE, "linea1\nlinea2");
		log.writeTrace(WebSignerLogImpl.DEBUG, "descartada");
		String texto = new String(Files.readAllBytes(new File(dir + "Log_Websigner.txt").toPath()));
		// The file header holds the level, a run of underscores, and the class and method that
		// wrote the trace.
		assertTrue(texto, texto.contains("TRACE ______ LogGeneratorsTest.webSignerEscribeEnFichero"));
		assertTrue(texto.contains("linea1\nlinea2"));
		assertTrue(!texto.contains("descartada"));
	}

	@Test
	public void webSignerConSeparadorCRLFNoPierdeTexto() throws Exception {
		String dir = tmp.getRoot().getPath() + File.separator;
		new WebSignerLogGeneratorImpl(null, "\r\n", WebSignerLogImpl.FILE_LOG, WebSignerLogImpl.TRACE, dir)
				.getLog(LogGeneratorsTest.class).writeTrace(WebSignerLogImpl.TRACE, "linea1\nlinea2\n3");
		String texto = new String(Files.readAllBytes(new File(dir + "Log_Websigner.txt").toPath()));
		// With a CRLF separator, each "\n" inside the message becomes "\r\n" and the text after
		// the last break is still there.
		assertTrue(texto, texto.contains("linea1\r\nlinea2\r\n3"));
	}
}

/*
 * Writes signed CMS data to a temporary file, runs PKCS7DataExtractor's main in a child JVM with
 * the input and output paths, and expects exit code 0 and an output file holding exactly the
 * signed content.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPTest;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;

/**
 * PKCS7DataExtractor escribe en un fichero el contenido de un fichero firmado.
 */
public class PKCS7DataExtractorTest {

	private static final byte[] DATOS = "Datos firmados que se extraen".getBytes();

	@Test
	public void escribeElContenidoFirmado() throws Throwable {
		KeyPair claves = OCSPTest.claves();
		X509Certificate cert = OCSPTest.emite("CN=Firmante", claves.getPublic(), "CN=Firmante", claves.getPrivate(), 4);
		File p7 = File.createTempFile("firmado", ".p7");
		// The output name is the input path plus ".txt", so both files share the temporary
		// directory.
		File salida = new File(p7.getPath() + ".txt");
		FileOutputStream fos = new FileOutputStream(p7);
		fos.write(new PKCS7SignedData(new PKCS7Data(DATOS), cert, claves.getPrivate(), false, "SHA1", true,
				(String) null, true, false, PKCS7SignedData.CMS_FORMAT).getEncoded());
		// The stream is closed before the child starts, so the child reads the complete file.
		fos.close();
		// main termina con System.exit, así que se ejecuta en otra JVM
		Process proceso = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), PKCS7DataExtractor.class.getName(), p7.getPath(),
				salida.getPath()).inheritIO().start();
		// waitFor blocks until the child ends; any other exit code fails the test.
		assertEquals(0, proceso.waitFor());
		assertArrayEquals(DATOS, Files.readAllBytes(salida.toPath()));
		// The files are deleted only when the assertions pass; a failure leaves them in place.
		p7.delete();
		salida.delete();
	}
}

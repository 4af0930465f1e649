/*
 * Checks that the stream manager, once created from an implementation class name, closes the
 * streams it tracks when its instance is released, and leaves alone any stream that called
 * excludeManaged.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rallelio.libs.com.tbsolutions.tbsutil.stream.manager.StreamManagerFactory;

/**
 * El gestor de flujos TBS cierra los flujos que registra.
 */
public class StreamManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cierraLosFlujosRegistrados() throws Exception {
		// Releasing first drops any manager left by an earlier test, so the streams below register
		// with the one created here.
		StreamManagerFactory.releaseInstance();
		StreamManagerFactory.getStreamManager(
				"rallelio.libs.com.tbsolutions.tbsutil.stream.manager.TBSStreamManagerImpl");
		File f = tmp.newFile("datos.bin");
		// FileOutputStream and FileInputStream here are this package's classes, not java.io ones,
		// because they are used unqualified and not imported.
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { 1, 2, 3 });
		FileInputStream in = new FileInputStream(f);
		FileInputStream excluido = new FileInputStream(f);
		excluido.excludeManaged();
		// Releasing the manager closes the streams it registered, so the read below must throw
		// IOException.
		StreamManagerFactory.releaseInstance();
		try {
			in.read();
			fail("el flujo de entrada sigue abierto");
		} catch (IOException e) {
			// cerrado por el gestor
		}
		assertEquals(1, excluido.read());
		excluido.close();
		// The bytes reach the file even though the test never closes out, which the manager did on
		// release.
		assertArrayEquals(new byte[] { 1, 2, 3 }, java.nio.file.Files.readAllBytes(f.toPath()));
	}
}

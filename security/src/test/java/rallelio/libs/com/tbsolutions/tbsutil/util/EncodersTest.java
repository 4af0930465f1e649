/*
 * Round-trips a six-byte array covering 0, 0x7f, 0x80, 0xff and 'a' through the Base16 and Base64
 * coders, and checks the SerialNumber formats for a serial given in decimal.
 */
package rallelio.libs.com.tbsolutions.tbsutil.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EncodersTest {

	private static final byte[] DATOS = { 0, 1, (byte) 0x7f, (byte) 0x80, (byte) 0xff, 'a' };

	@Test
	public void base16YBase64IdaYVuelta() {
		assertEquals("00017F80FF61", BASE16Encoder.encode(DATOS));
		// The decoder accepts lowercase hex while the encoder emits uppercase.
		assertArrayEquals(DATOS, BASE16Decoder.decode("00017f80ff61"));
		String b64 = BASE64Encoder.encode(DATOS);
		assertEquals("AAF/gP9h", b64);
		// Los saltos de línea de un PEM se admiten
		assertArrayEquals(DATOS, BASE64Decoder.decode("AAF/\r\ngP9h\n"));
		// Input that is not valid Base64 gives null rather than an exception.
		assertNull(BASE64Decoder.decode("no es base64!"));
	}

	@Test
	public void formatosDelNumeroDeSerie() {
		String sn = "4660"; // 0x1234
		assertEquals("4660", SerialNumber.showSerialNumber(sn, "decimal"));
		assertEquals("1234", SerialNumber.showSerialNumber(sn, "hexUpper"));
		assertEquals("12 34", SerialNumber.showSerialNumber(sn, "hexPairLower"));
		// 2748 is 0xABC, so three hex digits are padded to 0ABC and split into pairs: "0A:BC".
		assertEquals("0A:BC", SerialNumber.showSerialNumber("2748", "hexColonUpper"));
		// An unknown format name gives an empty string.
		assertEquals("", SerialNumber.showSerialNumber(sn, "otro"));
	}
}

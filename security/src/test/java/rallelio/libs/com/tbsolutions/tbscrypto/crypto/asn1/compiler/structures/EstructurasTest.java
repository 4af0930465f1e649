package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.DerValue;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.X500Name;

/**
 * Las estructuras se codifican con DerCoder y el Compiler las vuelve a leer con los mismos valores.
 */
public class EstructurasTest {

	static Compiler lee(byte[] der) {
		return new Compiler(new ByteArrayInputStream(der));
	}

	@Test
	public void nameConVariosRdnYTiposDeCadena() throws Exception {
		// C en PrintableString, CN con acento en UTF8String, EMAILADDRESS en IA5String, un RDN multivalor.
		Name name = new Name("CN=José Pérez,OU=Desarrollo+O=Example Corp,C=ES,EMAILADDRESS=jose@example.com");
		BAOSInvertido baos = new BAOSInvertido();
		name.encode(baos);

		Name leido = lee(baos.toByteArray()).Name();
		assertArrayEquals(name.getEncoded(), leido.getEncoded());
		assertEquals("CN=José Pérez, OU=Desarrollo + O=Example Corp, C=ES, EMAILADDRESS=jose@example.com", leido.getName());
		assertEquals(new X500Principal(name.getEncoded()), new X500Principal(leido.getName()));
		assertEquals(name, new Name(leido.getName()));
		assertFalse(leido.isEmpty());
		assertTrue(new Name().isEmpty());
	}

	@Test
	public void extensionesCriticasYNoCriticas() throws Exception {
		Extensions exts = new Extensions();
		exts.addExtension(new GralExtension("2.5.29.15", true, new byte[] {0x03, 0x02, 0x01, 0x06}));
		exts.addExtension(new Nonce(new byte[] {0x04, 0x03, 1, 2, 3}));
		AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(new byte[] {9, 8, 7});
		aki.setAuthorityCertSerialNumber(new BigInteger("1234567"));
		exts.addExtension(aki);
		exts.addExtension(new GralExtension("1.2.3.4", true, new byte[] {0x05, 0x00}));
		BAOSInvertido baos = new BAOSInvertido();
		exts.encode(baos);

		Extensions leidas = lee(baos.toByteArray()).Extensions();
		assertEquals(4, leidas.countExtensions());
		assertTrue(leidas.getExtension("2.5.29.15").isCritical());
		assertFalse(leidas.getExtension(Nonce.oid).isCritical());
		assertArrayEquals(new byte[] {0x04, 0x04, 0x03, 0x02, 0x01, 0x06}, leidas.getExtension("2.5.29.15").getEncodedValue());
		assertArrayEquals(new byte[] {0x04, 0x03, 1, 2, 3}, ((Nonce) leidas.getExtension(Nonce.oid)).getValue());
		AuthorityKeyIdentifier akiLeido = (AuthorityKeyIdentifier) leidas.getExtension(AuthorityKeyIdentifier.oid);
		assertArrayEquals(new byte[] {9, 8, 7}, akiLeido.getKeyIdentifier());
		assertEquals(new BigInteger("1234567"), akiLeido.getAuthorityCertSerialNumber());
		assertTrue(leidas.hasUnsupportedCriticalExtension());
		leidas.removeExtension("1.2.3.4");
		assertFalse(leidas.hasUnsupportedCriticalExtension());
	}

	@Test
	public void formasDeGeneralName() throws Exception {
		Name dn = new Name("CN=Emisor,O=TBS,C=ES");
		GeneralName[] nombres = {
			new GeneralName(new DerValue((byte) 0x86, "http://ocsp.example.com".getBytes("US-ASCII")), false),
			new GeneralName(new DerValue((byte) 0x81, "a@example.com".getBytes("US-ASCII")), false),
			new GeneralName(new DerValue((byte) 0x82, "example.com".getBytes("US-ASCII")), false),
			new GeneralName(dn, true)};
		BAOSInvertido baos = new BAOSInvertido();
		for (int i = nombres.length - 1; i >= 0; i--)
			nombres[i].encode(baos);
		DerCoder.encodeSEQ(baos.size(), baos);

		Vector leidos = lee(baos.toByteArray()).GeneralNames(false);
		assertEquals(nombres.length, leidos.size());
		for (int i = 0; i < nombres.length; i++) {
			GeneralName leido = (GeneralName) leidos.elementAt(i);
			assertEquals(nombres[i].getType(), leido.getType());
			assertEquals(nombres[i].getName(), leido.getName());
		}
		assertEquals("http://ocsp.example.com", ((GeneralName) leidos.elementAt(0)).getName());
		assertEquals(dn, new Name((X500Name) ((GeneralName) leidos.elementAt(3)).getSunGeneralName()));
	}

	@Test
	public void generalizedTimeConYSinMilisegundos() throws Exception {
		Date[] fechas = {new Date(1700000000123L), new Date(1700000000000L), new Date(1700000000500L)};
		for (Date fecha : fechas) {
			BAOSInvertido baos = new BAOSInvertido();
			new GeneralizedTime(fecha).encode(baos);
			assertEquals(fecha, lee(baos.toByteArray()).GeneralizedTime().getDate());
		}
		BAOSInvertido sinMilisegundos = new BAOSInvertido();
		new GeneralizedTime(fechas[1]).encode(sinMilisegundos);
		assertEquals("\u0018\u000f20231114221320Z", new String(sinMilisegundos.toByteArray(), "US-ASCII"));
		BAOSInvertido medioSegundo = new BAOSInvertido();
		new GeneralizedTime(fechas[2]).encode(medioSegundo);
		assertEquals("\u0018\u001120231114221320.5Z", new String(medioSegundo.toByteArray(), "US-ASCII"));
	}

	@Test(expected = IOException.class)
	public void generalizedTimeDemasiadoCortoSeRechaza() throws Exception {
		new GeneralizedTime("2025".getBytes("US-ASCII"));
	}
}

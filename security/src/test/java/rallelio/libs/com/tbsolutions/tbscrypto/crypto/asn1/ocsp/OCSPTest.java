/*
 * Round-trips OCSP requests and responses through encoding, decoding and signature checks, using
 * certificates made in memory. The setup runs once and creates a self-signed CA, an end-entity
 * certificate it issues, and a separate key pair for the responder. The other test classes reuse
 * the public helpers claves and emite for their own keys and certificates. Every test builds a
 * structure, signs it, encodes it to DER, reads it back with the library's own parsers, and checks
 * that re-encoding gives the same bytes before it inspects the fields.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.junit.BeforeClass;
import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.org.bouncycastle.asn1.x509.X509Name;
import rallelio.libs.org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Peticiones y respuestas OCSP: se construyen, se firman, se codifican y se vuelven a leer.
 */
public class OCSPTest {

	/**
	 * Shared by every test, and filled once before any test runs. claveOCSP signs only responses,
	 * so a check with claveCA must fail.
	 */
	static KeyPair claveCA, claveOCSP;
	static X509Certificate ca, titular;

	@BeforeClass
	public static void preparaCertificados() throws Exception {
		claveCA = claves();
		claveOCSP = claves();
		// The CA is self-signed, with the same name as subject and issuer, and serial 1.
		ca = emite("CN=CA Prueba", claveCA.getPublic(), "CN=CA Prueba", claveCA.getPrivate(), 1);
		// The key pair of the certificate holder is thrown away right after use, because only its
		// public half goes into the certificate. The CA signs the certificate, and serial 7 is the
		// value that test 104 uses again.
		titular = emite("CN=Titular Prueba", claves().getPublic(), "CN=CA Prueba", claveCA.getPrivate(), 7);
	}

	public static KeyPair claves() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		// Each call makes a fresh 1024-bit RSA pair, so no two calls share keys.
		kpg.initialize(1024);
		return kpg.generateKeyPair();
	}

	/** Emite un certificado X.509 v3 de un año firmado con SHA1withRSA. */
	public static X509Certificate emite(String sujeto, PublicKey clave, String emisor, PrivateKey claveEmisor, long serie)
			throws Exception {
		// Converts the string DNs through X500Principal and hands them to the overload that takes
		// principals, which the UTF8 test calls directly.
		return emite(new X500Principal(sujeto), clave, new X500Principal(emisor), claveEmisor, serie);
	}

	static X509Certificate emite(X500Principal sujeto, PublicKey clave, X500Principal emisor, PrivateKey claveEmisor,
			long serie) throws Exception {
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber(BigInteger.valueOf(serie));
		gen.setIssuerDN(emisor);
		gen.setSubjectDN(sujeto);
		// notBefore is set one hour back (3,600,000 ms), so the certificate is already valid when
		// a test checks it straight away.
		gen.setNotBefore(new Date(System.currentTimeMillis() - 3600000L));
		// The L suffix keeps the product in long: 365 × 86,400,000 = 31,536,000,000, which is
		// larger than the int maximum of 2,147,483,647.
		gen.setNotAfter(new Date(System.currentTimeMillis() + 365L * 86400000L));
		gen.setPublicKey(clave);
		gen.setSignatureAlgorithm("SHA1withRSA");
		// Re-parses the generated DER with the standard X.509 CertificateFactory, so callers get a
		// certificate that was built from its encoding.
		byte[] der = gen.generate(claveEmisor).getEncoded();
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
	}

	@Test
	public void peticionFirmadaSeCodificaYSeLee() throws Exception {
		// Identifies the holder's certificate through the issuer's name and key hashed with SHA-1,
		// plus the holder's serial number.
		CertID id = new CertID(AlgorithmID.sha1, ca, titular);
		OCSPRequest peticion = new OCSPRequest(
				new TBSRequest(null, null, new Request[] { new Request(id, null) }, null), null, null, null);
		peticion.setNonce(new byte[] { 1, 2, 3, 4 });
		// The request is signed with the CA key, and the nonce is already set, so the nonce falls
		// under the signature.
		peticion.sign(AlgorithmID.sha1WithRSAEncryption, claveCA.getPrivate(), (ProviderInfoSet) null);
		// Los certificados no son datos firmados: la petición sigue firmada
		peticion.setCertificates(new X509Certificate[] { ca });
		byte[] der = peticion.getEncoded();

		// Parses the DER with the ASN.1 compiler class instead of keeping the object that was
		// built, and the assertion that follows needs the bytes to match exactly.
		OCSPRequest leida = new Compiler(new ByteArrayInputStream(der)).OCSPRequest();
		assertArrayEquals(der, leida.getEncoded());
		assertEquals(1, leida.countRequests());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, leida.getNonce());
		// First the check runs against an explicit key. Then the no-argument verify has to return
		// the certificate that was embedded with setCertificates.
		leida.verify(claveCA.getPublic());
		assertEquals(ca, leida.verify());
	}

	@Test
	public void certIDUsaElNombreDERDeUnEmisorConCNEnUTF8() throws Exception {
		// X509Name codifica el CN como UTF8String; su forma de texto se recodificaría como PrintableString
		X500Principal nombre = new X500Principal(new X509Name("CN=CA UTF8,O=Prueba,C=ES").getEncoded());
		// Subject and issuer are the same UTF8-encoded name, so the issuer hash has to be taken
		// over these exact DER bytes.
		X509Certificate caUTF8 = emite(nombre, claveCA.getPublic(), nombre, claveCA.getPrivate(), 2);
		byte[] esperado = MessageDigest.getInstance("SHA-1").digest(caUTF8.getSubjectX500Principal().getEncoded());
		assertArrayEquals(esperado, new CertID(AlgorithmID.sha1, caUTF8, titular).getIssuerNameHash());
		// The constructor that takes only a serial has to produce the same issuer hash as the
		// constructor that takes the certificate.
		assertArrayEquals(esperado, new CertID(AlgorithmID.sha1, caUTF8, BigInteger.valueOf(7)).getIssuerNameHash());
	}

	@Test
	public void respuestaFirmadaSeDecodificaYSeVerifica() throws Exception {
		// Truncates to whole seconds, for example 1,234,567 ms becomes 1,234,000 ms, so producedAt
		// can equal ahora after it is decoded.
		Date ahora = new Date(System.currentTimeMillis() / 1000 * 1000);
		// The CertStatus with no arguments is the one labelled good here, and its nextUpdate is
		// one hour after thisUpdate.
		SingleResponse buena = new SingleResponse(new CertID(AlgorithmID.sha1, ca, titular), new CertStatus(), ahora);
		buena.setNextUpdate(new Date(ahora.getTime() + 3600000L));
		// Serial 99 was never issued. The CertID is built from the serial alone, and it must still
		// be found by getCertificateResponse.
		CertID idRevocado = new CertID(AlgorithmID.sha1, ca, BigInteger.valueOf(99));
		SingleResponse revocada = new SingleResponse(idRevocado, new CertStatus(new RevokedInfo(ahora, 1)), ahora);
		ResponseData datos = new ResponseData(null, new ResponderID(new Name("CN=OCSP Prueba")), ahora,
				new SingleResponse[] { buena, revocada }, null);
		// Signed with the responder key and not the CA key. The verify call with claveCA further
		// down depends on this.
		BasicOCSPResponse basica = new BasicOCSPResponse(datos, null, null, null);
		basica.sign(AlgorithmID.sha1WithRSAEncryption, claveOCSP.getPrivate(), (ProviderInfoSet) null);
		byte[] der = new OCSPResponse(new ResponseBytes(basica)).getEncoded();

		OCSPResponse leida = (OCSPResponse) Util.decodeOCSP(der);
		assertArrayEquals(der, leida.getEncoded());
		BasicOCSPResponse respuesta = (BasicOCSPResponse) leida.getResponse();
		assertEquals(ahora, respuesta.getProducedAt());
		// Looks up by certificate pair here, and by CertID on the next line, so both lookup paths
		// are tested.
		assertNotNull(respuesta.getCertificateResponse(titular, ca, null));
		assertNotNull(respuesta.getCertificateResponse(idRevocado));
		// ahora lies inside the window between thisUpdate and nextUpdate of the good response.
		assertTrue(respuesta.checkValidity(ahora));
		respuesta.verify(claveOCSP.getPublic());
		// If the wrong key passes, fail is reached. Only a SignatureException counts as the
		// expected rejection.
		try {
			respuesta.verify(claveCA.getPublic());
			fail("verifica con una clave ajena");
		} catch (SignatureException e) {
		}
	}
}

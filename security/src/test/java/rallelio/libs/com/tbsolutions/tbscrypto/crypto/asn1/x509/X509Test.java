/*
 * Builds a three-level certificate hierarchy once with the BouncyCastle generators: a self-signed
 * root, an intermediate CA it signs, and an end-entity certificate the intermediate signs. The
 * tests then check that the TBSProvider CertificateFactory and this package's own X509Certificate
 * and X509CRL classes read those certificates and CRLs in DER and PEM, verify signatures and
 * report revocation. They also check that Util orders and verifies chains against a TbscryptoKS.
 * The @BeforeClass method must run first, because it registers the provider and fills the static
 * keys, certificates and factory that every test and the crl helper read. The crl helper signs
 * with the intermediate key, so its CRLs belong to the CA that issued the end-entity certificate.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.junit.BeforeClass;
import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPTest;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.TBSProvider;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.org.bouncycastle.asn1.x509.BasicConstraints;
import rallelio.libs.org.bouncycastle.asn1.x509.CRLNumber;
import rallelio.libs.org.bouncycastle.asn1.x509.CRLReason;
import rallelio.libs.org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import rallelio.libs.org.bouncycastle.asn1.x509.KeyUsage;
import rallelio.libs.org.bouncycastle.asn1.x509.X509Extensions;
import rallelio.libs.org.bouncycastle.x509.X509V2CRLGenerator;
import rallelio.libs.org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Certificados y CRLs leídos con la CertificateFactory del TBSProvider, su verificación y revocación,
 * y cadenas ordenadas y verificadas contra un TbscryptoKS.
 */
public class X509Test {

	/**
	 * Distinguished names shared by the issuing helpers and the tests; the CRL helper and the
	 * indirect-CRL test use INTERMEDIA as issuer so that it matches the end-entity certificate's
	 * issuer.
	 */
	static final String RAIZ = "CN=Raiz Prueba,O=TBS,C=ES";
	static final String INTERMEDIA = "CN=Intermedia Prueba,O=TBS,C=ES";
	static final String TITULAR = "CN=Titular Prueba,O=TBS,C=ES";

	/**
	 * Only the root and intermediate key pairs are kept, since later code signs or verifies with
	 * them; the end-entity key pair is discarded after its public key is used.
	 */
	static KeyPair claveRaiz, claveIntermedia;
	static java.security.cert.X509Certificate raiz, intermedia, titular;
	static CertificateFactory cf;

	@BeforeClass
	public static void preparaCertificados() throws Exception {
		// The provider has to be registered before getInstance names it, or the JCA lookup fails
		// with NoSuchProviderException.
		Util.addProvider("TBSProvider", TBSProvider.class.getName(), 100);
		cf = CertificateFactory.getInstance("X.509", "TBSProvider");
		claveRaiz = OCSPTest.claves();
		claveIntermedia = OCSPTest.claves();
		// Serials are 1 for the root, 2 for the intermediate and 7 for the end entity; 7 is the
		// serial that crl(7) revokes in the tests.
		raiz = emite(RAIZ, claveRaiz.getPublic(), RAIZ, claveRaiz.getPrivate(), 1, true);
		intermedia = emite(INTERMEDIA, claveIntermedia.getPublic(), RAIZ, claveRaiz.getPrivate(), 2, true);
		titular = emite(TITULAR, OCSPTest.claves().getPublic(), INTERMEDIA, claveIntermedia.getPrivate(), 7, false);
	}

	/** Emite con BouncyCastle un certificado v3 de un año, de CA (BasicConstraints) o de firma (KeyUsage). */
	static java.security.cert.X509Certificate emite(String sujeto, PublicKey clave, String emisor, PrivateKey claveEmisor,
			long serie, boolean esCA) throws Exception {
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber(BigInteger.valueOf(serie));
		gen.setIssuerDN(new X500Principal(emisor));
		gen.setSubjectDN(new X500Principal(sujeto));
		// The start of validity is set one hour back and the end one year ahead, so a validity
		// check made straight away falls inside the period.
		gen.setNotBefore(new Date(System.currentTimeMillis() - 3600000L));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 365L * 86400000L));
		gen.setPublicKey(clave);
		gen.setSignatureAlgorithm("SHA1withRSA");
		if (esCA) {
			// CA certificates get a critical BasicConstraints with cA true and no path length;
			// end-entity certificates get a critical KeyUsage with only digitalSignature.
			gen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
		} else {
			gen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
		}
		// Signs with the issuer's private key; for the root, subject and issuer share a key, which
		// makes it self-signed.
		return gen.generate(claveEmisor);
	}

	/** CRL de la CA intermedia que revoca el número de serie dado por compromiso de clave. */
	static byte[] crl(long revocado) throws Exception {
		X509V2CRLGenerator gen = new X509V2CRLGenerator();
		gen.setIssuerDN(new X500Principal(INTERMEDIA));
		gen.setThisUpdate(new Date(System.currentTimeMillis() - 3600000L));
		gen.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
		gen.setSignatureAlgorithm("SHA1withRSA");
		// A single entry, revoked one minute ago with reason keyCompromise, next to a fixed
		// non-critical CRL number of 5 that the tests read back.
		gen.addCRLEntry(BigInteger.valueOf(revocado), new Date(System.currentTimeMillis() - 60000L), CRLReason.keyCompromise);
		gen.addExtension(X509Extensions.CRLNumber, false, new CRLNumber(BigInteger.valueOf(5)));
		// DER bytes are returned rather than the generated object, so each test parses them with
		// the TBSProvider factory.
		return gen.generate(claveIntermedia.getPrivate()).getEncoded();
	}

	/**
	 * The MIME encoder breaks the Base64 into lines of at most 76 characters joined by CRLF, the
	 * layout of a PEM body.
	 */
	static String pem(java.security.cert.X509Certificate c) throws Exception {
		return "-----BEGIN CERTIFICATE-----\r\n" + Base64.getMimeEncoder().encodeToString(c.getEncoded())
				+ "\r\n-----END CERTIFICATE-----\r\n";
	}

	@Test
	public void certificadoYCrlSeLeenEnDerYPem() throws Exception {
		// The unqualified X509Certificate and X509CRL are this package's classes, not
		// java.security.cert ones, so the cast checks which class the TBSProvider factory returns.
		X509Certificate leido = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(titular.getEncoded()));
		assertArrayEquals(titular.getEncoded(), leido.getEncoded());
		assertEquals(titular.getSerialNumber(), leido.getSerialNumber());
		// Names are compared as X500Principal objects, which compare in canonical form, rather
		// than as strings, whose spacing or order of output could differ.
		assertEquals(titular.getSubjectX500Principal(), new X500Principal(leido.getSubjectDN().getName()));
		assertEquals(titular.getIssuerX500Principal(), new X500Principal(leido.getIssuerDN().getName()));
		assertEquals(titular.getNotBefore(), leido.getNotBefore());
		assertEquals(titular.getNotAfter(), leido.getNotAfter());
		// Index 0 is the digitalSignature bit that emite set, and -1 marks a certificate that is
		// not a CA.
		assertTrue(leido.getKeyUsage()[0]);
		assertEquals(-1, leido.getBasicConstraints());
		leido.verify(claveIntermedia.getPublic());

		// Two PEM blocks are concatenated in one stream; index 1 must be the intermediate, so the
		// factory is expected to keep input order.
		Collection pems = cf.generateCertificates(new ByteArrayInputStream((pem(raiz) + pem(intermedia)).getBytes("ISO-8859-1")));
		assertEquals(2, pems.size());
		X509Certificate ca = (X509Certificate) pems.toArray()[1];
		assertArrayEquals(intermedia.getEncoded(), ca.getEncoded());
		// Integer.MAX_VALUE is what a CA with no path-length limit reports, matching
		// BasicConstraints(true) in emite.
		assertEquals(Integer.MAX_VALUE, ca.getBasicConstraints());

		byte[] der = crl(7);
		X509CRL crl = (X509CRL) cf.generateCRL(new ByteArrayInputStream(der));
		assertArrayEquals(der, crl.getEncoded());
		assertEquals(new X500Principal(INTERMEDIA), new X500Principal(crl.getIssuerDN().getName()));
		assertEquals(BigInteger.valueOf(5), X509CRL.getX509CRLNumber(crl));
		assertEquals(CRLReason.keyCompromise, X509CRL.getReasonCode(crl.getRevokedCertificate(BigInteger.valueOf(7))));
		// crl() adds no IssuingDistributionPoint extension, so the lookup yields null.
		assertNull(X509CRL.getIssuingDistributionPoints(crl));
		crl.verify(claveIntermedia.getPublic());
	}

	@Test
	public void revocacionSegunCrl() throws Exception {
		X509Certificate leido = (X509Certificate) Util.decodificaCert(Base64.getEncoder().encodeToString(titular.getEncoded()));
		// The certificate verifies against its issuer, the intermediate, but not against the root,
		// whose key did not sign it.
		assertTrue(X509Certificate.chequeaValidezYverifica(leido, intermedia));
		assertFalse(X509Certificate.chequeaValidezYverifica(leido, raiz));

		X509CRL revoca = (X509CRL) cf.generateCRL(new ByteArrayInputStream(crl(7)));
		X509CRL noRevoca = (X509CRL) cf.generateCRL(new ByteArrayInputStream(crl(8)));
		assertTrue(X509CRL.chequeaValidezYverifica(revoca, intermedia));
		// crl(7) lists serial 7, the end-entity serial, and gives state 1; crl(8) lists only
		// serial 8 and gives 0.
		assertEquals(1, X509Certificate.getStateOfCertFromCRL(revoca, leido));
		assertEquals(0, X509Certificate.getStateOfCertFromCRL(noRevoca, leido));
		// The CRL's issuer is INTERMEDIA, the same name as the end-entity certificate's issuer.
		assertEquals(Boolean.TRUE, Util.isTheCRLAsociatedWithCert(titular, revoca));
	}

	@Test
	public void crlIndirectaSinEntradasNoRevoca() throws Exception {
		X509V2CRLGenerator gen = new X509V2CRLGenerator();
		gen.setIssuerDN(new X500Principal(INTERMEDIA));
		gen.setThisUpdate(new Date(System.currentTimeMillis() - 3600000L));
		gen.setSignatureAlgorithm("SHA1withRSA");
		// In the BouncyCastle constructor the fifth argument sets indirectCRL to true and the rest
		// are unset; the CRL has no entries and no next update.
		gen.addExtension(X509Extensions.IssuingDistributionPoint, true, new IssuingDistributionPoint(null, false, false, null, true, false));
		X509CRL crl = (X509CRL) cf.generateCRL(new ByteArrayInputStream(gen.generate(claveIntermedia.getPrivate()).getEncoded()));
		assertTrue(X509CRL.getIssuingDistributionPoints(crl).indirectCRL);
		// With no entries, the lookup by issuer name and serial 7 reports state 0 and reason code
		// -1.
		assertEquals(0, X509Certificate.getStateOfCertFromCRLOCSPByIdCert(crl, INTERMEDIA, BigInteger.valueOf(7)));
		assertEquals(-1, X509Certificate.getReasonCodeOfCertFromCRLOCSPByIdCert(crl, INTERMEDIA, BigInteger.valueOf(7)));
	}

	@Test
	public void cadenaSeOrdenaYSeVerificaContraElAlmacen() throws Exception {
		// Input is shuffled as end entity, root, intermediate, and the result must run from end
		// entity to root.
		java.security.cert.X509Certificate[] cadena = Util.arrangeCertificateChain(
				new java.security.cert.X509Certificate[] { titular, raiz, intermedia }, false);
		assertArrayEquals(new java.security.cert.X509Certificate[] { titular, intermedia, raiz }, cadena);

		KeyStore ks = KeyStore.getInstance("PKCS12");
		// A KeyStore has to be loaded before use; loading with null creates an empty in-memory
		// store.
		ks.load(null, null);
		ks.setCertificateEntry("raiz", raiz);
		ks.setCertificateEntry("intermedia", intermedia);
		ks.setCertificateEntry("titular", titular);
		TbscryptoKS almacen = new TbscryptoKS(ks);
		assertTrue(X509Certificate.chequeaValidezYverifica(titular, almacen));
		// One result comes back per alias, in order; "Titular" differs in case from the entry
		// "titular" and is still expected to resolve, while "otro" matches no entry.
		CertificateChainInfo[] infos = Util.verifyCertificateChains(new String[] { "Titular", "otro" }, almacen);
		assertEquals(CertificateChainInfo.OK, infos[0].getError());
		assertArrayEquals(new java.security.cert.X509Certificate[] { titular, intermedia, raiz }, infos[0].getCertificateChain());
		assertEquals(CertificateChainInfo.CERTIFICATE_NOT_FOUND, infos[1].getError());
	}

	@Test
	public void subordinadosDeUnaCaLeidaConElTBSProvider() throws Exception {
		// Issued with OCSPTest's helper rather than this class's emite; the store holds the
		// self-signed CA too, yet only the subordinate is expected back.
		java.security.cert.X509Certificate ca = OCSPTest.emite(RAIZ, claveRaiz.getPublic(), RAIZ, claveRaiz.getPrivate(), 1);
		java.security.cert.X509Certificate sub = OCSPTest.emite(INTERMEDIA, claveIntermedia.getPublic(), RAIZ, claveRaiz.getPrivate(), 2);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setCertificateEntry("ca", ca);
		ks.setCertificateEntry("sub", sub);
		X509Certificate leida = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(ca.getEncoded()));
		assertArrayEquals(new java.security.cert.X509Certificate[] { sub }, Util.getSubordinatedCertificates(leida, ks));
	}
}

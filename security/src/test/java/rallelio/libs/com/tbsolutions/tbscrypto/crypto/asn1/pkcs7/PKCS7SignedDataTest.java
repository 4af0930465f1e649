/*
 * Tests how SignedData signatures are made, encoded, parsed back and verified in PKCS#7, CMS and
 * CAdES formats. It covers attached, detached and precomputed-hash signatures, extra signers and
 * cosigners, timestamps that raise a signature to CAdES-T, and revocation checks against an
 * embedded CRL. A self-signed certificate and key are created once and shared. Keys and
 * certificates come from the helpers in OCSPTest. Tamper checks flip one bit of the content inside
 * the DER and expect verification to fail.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPTest;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.SignaturePolicyId;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.MessageImprint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.PKIStatusInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.TimeStampResp;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.org.bouncycastle.asn1.ASN1InputStream;
import rallelio.libs.org.bouncycastle.asn1.ASN1Sequence;
import rallelio.libs.org.bouncycastle.asn1.x509.CRLReason;
import rallelio.libs.org.bouncycastle.x509.X509V2CRLGenerator;

/**
 * SignedData PKCS#7, CMS y CAdES: se firma, se codifica, se vuelve a leer y se verifica.
 */
public class PKCS7SignedDataTest {

	/**
	 * Tests compare bytes only against this same array, so the platform charset never changes a
	 * result.
	 */
	private static final byte[] DATOS = "Hola Mundo!!!".getBytes();
	private static KeyPair claves;
	private static X509Certificate cert;

	@BeforeClass
	public static void prepara() throws Exception {
		claves = OCSPTest.claves();
		// The signer is self-signed with serial 7, and the same key pair also signs the timestamp
		// tokens below.
		cert = OCSPTest.emite("CN=Firmante", claves.getPublic(), "CN=Firmante", claves.getPrivate(), 7);
	}

	/**
	 * Signs DATOS as attached content with SHA1 and includes the certificate. Callers vary only
	 * the format, the policy OID and fecha. With fecha false, no signed attributes are written.
	 */
	private static PKCS7SignedData firma(long tipo, String politica, boolean fecha) throws Throwable {
		return new PKCS7SignedData(new PKCS7Data(DATOS), cert, claves.getPrivate(), false, "SHA1", true,
				(String) null, fecha, false, tipo, politica);
	}

	@Test
	public void firmasPKCS7CMSYCAdESSeLeenYVerifican() throws Throwable {
		// tipos, politicas and nivel are parallel arrays. Index 2 (CAdES with no policy) expects
		// CADES_BES, index 3 (CAdES with policy 1.2.3.4.5) expects CADES_EPES, and a 0 skips the
		// level check for PKCS7 and CMS.
		long[] tipos = { PKCS7SignedData.PKCS7_FORMAT, PKCS7SignedData.CMS_FORMAT, PKCS7SignedData.CADES_FORMAT,
				PKCS7SignedData.CADES_FORMAT };
		String[] politicas = { null, null, null, "1.2.3.4.5" };
		int[] nivel = { 0, 0, PKCS7SignedData.CADES_BES, PKCS7SignedData.CADES_EPES };
		for (int i = 0; i < tipos.length; i++) {
			byte[] der = firma(tipos[i], politicas[i], true).getEncoded();
			PKCS7SignedData leida = PKCS7SignedData.getInstance(der);
			assertArrayEquals(DATOS, (byte[]) ((PKCS7) leida.getData()).getData());
			assertTrue(leida.isValidSignature(leida.getSignerInfo(0)));
			// The same DER, passed as a Base64 string, has to parse and verify too.
			assertTrue(PKCS7SignedData.getInstance(BASE64Encoder.encode(der)).isValidSignature(leida.getSignerInfo(0)));
			if (nivel[i] != 0) {
				assertEquals(nivel[i], leida.getCAdESType());
			}
		}
		assertEquals("1.2.3.4.5", PKCS7SignedData.getInstance(firma(PKCS7SignedData.CADES_FORMAT, "1.2.3.4.5", true)
				.getEncoded()).getSignerInfo(0).getPolicyOID());
		// Sin atributos firmados la firma cubre el contenido
		byte[] der = firma(PKCS7SignedData.PKCS7_FORMAT, null, false).getEncoded();
		// Finds where DATOS first appears in the encoding. If it were absent, indexOf would return
		// -1 and the write below would throw.
		int pos = indexOf(der, DATOS);
		// Flipping the low bit of the first byte turns 'H' (0x48) into 'I' (0x49).
		der[pos] ^= 1;
		PKCS7SignedData alterada = PKCS7SignedData.getInstance(der);
		assertFalse(alterada.isValidSignature(alterada.getSignerInfo(0)));
		// Con atributos firmados el atributo messageDigest cubre el contenido
		der = firma(PKCS7SignedData.CMS_FORMAT, null, true).getEncoded();
		der[indexOf(der, DATOS)] ^= 1;
		alterada = PKCS7SignedData.getInstance(der);
		assertFalse(alterada.isValidSignature(alterada.getSignerInfo(0)));
	}

	@Test
	public void firmaSeparadaDeHashPrecalculadoYSegundoFirmante() throws Throwable {
		// Builds a detached CMS signature from a SHA-1 hash computed ahead of time, without
		// handing the content itself to the signer.
		ParamP7SDInfo params = new ParamP7SDInfo();
		params.setDigestValue(MessageDigest.getInstance("SHA-1").digest(DATOS));
		params.setCert(new X509Certificate[] { cert });
		params.setKey(new PrivateKey[] { claves.getPrivate() });
		params.setHashAlg("SHA1");
		params.setIncludeCert(true);
		params.setIncludeSignDate(true);
		params.setDetached(true);
		params.setLFormatType(PKCS7SignedData.CMS_FORMAT);
		params.setSource(6L);
		PKCS7SignedData separada = PKCS7SignedData.getInstance(new PKCS7SignedData(params).getEncoded());
		assertFalse(((PKCS7) separada.getData()).hasContent());
		// Because the signature is detached, the content has to be passed in for it to verify.
		assertTrue(separada.isValidSignature(separada.getSignerInfo(0), DATOS));
		// The signed messageDigest attribute has to hold exactly the hash that was supplied.
		assertArrayEquals(params.getDigestValue(), separada.getSignerInfo(0).getMessageDigestAtt());

		KeyPair otras = OCSPTest.claves();
		X509Certificate otro = OCSPTest.emite("CN=Segundo", otras.getPublic(), "CN=Segundo", otras.getPrivate(), 8);
		PKCS7SignedData doble = firma(PKCS7SignedData.CMS_FORMAT, null, true);
		// Takes the signers from a second, separately encoded SignedData over the same content and
		// adds them, so both SignerInfos must verify after one more round trip.
		doble.addSigners(PKCS7SignedData.getInstance(new PKCS7SignedData(new PKCS7Data(DATOS), otro,
				otras.getPrivate(), false, "SHA1", true, (String) null, true, false, PKCS7SignedData.CMS_FORMAT, null)
				.getEncoded()));
		PKCS7SignedData leida = PKCS7SignedData.getInstance(doble.getEncoded());
		assertEquals(2, leida.countSignerInfos());
		assertTrue(leida.isValidSignature(leida.getSignerInfo(0)));
		assertTrue(leida.isValidSignature(leida.getSignerInfo(1)));
	}

	@Test
	public void cofirmaDeUnaFirmaSeparadaConYSinFechaVerificaConLosDatos() throws Throwable {
		// The parameters match the test above but leave out setIncludeCert, so the check passes
		// the cosigner's certificate explicitly.
		ParamP7SDInfo params = new ParamP7SDInfo();
		params.setDigestValue(MessageDigest.getInstance("SHA-1").digest(DATOS));
		params.setCert(new X509Certificate[] { cert });
		params.setKey(new PrivateKey[] { claves.getPrivate() });
		params.setHashAlg("SHA1");
		params.setIncludeSignDate(true);
		params.setDetached(true);
		params.setLFormatType(PKCS7SignedData.CMS_FORMAT);
		params.setSource(6L);
		KeyPair otras = OCSPTest.claves();
		X509Certificate otro = OCSPTest.emite("CN=Cofirmante", otras.getPublic(), "CN=Cofirmante", otras.getPrivate(), 11);
		// Con fecha se toma el messageDigest del firmante anterior; sin ella se firma su DigestInfo
		for (boolean fecha : new boolean[] { true, false }) {
			// The loop rebuilds the SignedData each time, so index 1 is always the cosigner just
			// added.
			PKCS7SignedData separada = PKCS7SignedData.getInstance(new PKCS7SignedData(params).getEncoded());
			separada.addSigner(otro, otras.getPrivate(), false, "SHA1", (ProviderInfoSet) null,
					fecha, PKCS7SignedData.CMS_FORMAT, false);
			assertTrue("fecha " + fecha, separada.isValidSignature(otro, separada.getSignerInfo(1), DATOS));
		}
	}

	@Test
	public void selloDeTiempoElevaLaFirmaACAdEST() throws Throwable {
		PKCS7SignedData firma = firma(PKCS7SignedData.CADES_FORMAT, null, true);
		// The imprint hashes the signature value of the first signer, which is what a signature
		// timestamp covers.
		MessageImprint imprint = new MessageImprint(firma.getSignerInfo(0).getSignature(), "SHA1", null);
		PKCS7TSTInfo tstInfo = new PKCS7TSTInfo(BigInteger.ONE, "1.2.3.4.5.6.7.8.9", imprint, BigInteger.TEN,
				new Date(), false, false);
		TimeStampResp respuesta = new TimeStampResp(new PKIStatusInfo(PKIStatusInfo.GRANTED));
		respuesta.setTimeStampToken(new PKCS7SignedData((PKCS7) tstInfo, cert, claves.getPrivate(), false, "SHA1",
				true, (String) null, true, false, PKCS7SignedData.CMS_FORMAT));
		// Stores the encoded timestamp response as an unsigned attribute, so the existing
		// signature over the signed attributes stays valid.
		firma.getSignerInfo(0).addUnAuthenticatedAtts(respuesta.getEncoded());
		PKCS7SignedData leida = PKCS7SignedData.getInstance(firma.getEncoded());
		assertEquals(PKCS7SignedData.CADES_T, leida.getCAdESType());
		assertTrue(leida.isValidSignature(leida.getSignerInfo(0)));
	}

	@Test
	public void unSelloFallidoNoBorraElSelloAnterior() throws Throwable {
		PKCS7SignedData firma = firma(PKCS7SignedData.CADES_FORMAT, null, true);
		MessageImprint imprint = new MessageImprint(firma.getSignerInfo(0).getSignature(), "SHA1", null);
		TimeStampResp respuesta = new TimeStampResp(new PKIStatusInfo(PKIStatusInfo.GRANTED));
		respuesta.setTimeStampToken(new PKCS7SignedData((PKCS7) new PKCS7TSTInfo(BigInteger.ONE, "1.2.3.4.5.6.7.8.9",
				imprint, BigInteger.TEN, new Date(), false, false), cert, claves.getPrivate(), false, "SHA1", true,
				(String) null, true, false, PKCS7SignedData.CMS_FORMAT));
		firma.getSignerInfo(0).addUnAuthenticatedAtts(respuesta.getEncoded());
		// La TSA no responde: el sello anterior se conserva
		firma.getSignerInfo(0).addUnAuthenticatedAtts(new byte[0]);
		assertEquals(PKCS7SignedData.CADES_T, PKCS7SignedData.getInstance(firma.getEncoded()).getCAdESType());
	}

	@Test
	public void verifySingConLaCaDaFirmaCorrectaORevocadoPorLaCrlIncluida() throws Throwable {
		KeyPair claveCA = OCSPTest.claves();
		X509Certificate ca = OCSPTest.emite("CN=CA Firma", claveCA.getPublic(), "CN=CA Firma", claveCA.getPrivate(), 1);
		X509V2CRLGenerator gen = new X509V2CRLGenerator();
		gen.setIssuerDN(ca.getSubjectX500Principal());
		gen.setThisUpdate(new Date(System.currentTimeMillis() - 3600000L));
		gen.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
		gen.setSignatureAlgorithm("SHA1withRSA");
		// Revokes serial 9 one minute ago with reason keyCompromise. The CRL is valid from one
		// hour back to one day ahead.
		gen.addCRLEntry(BigInteger.valueOf(9), new Date(System.currentTimeMillis() - 60000L), CRLReason.keyCompromise);
		RevocationInfoChoices crls = new RevocationInfoChoices();
		crls.addRevocationInfoChoice(gen.generate(claveCA.getPrivate()));
		// Serie 8 no figura en la CRL de la CA; la serie 9 sí
		int[] estados = { PKCS7SignedData.SIGNATURE_OK, PKCS7SignedData.CERTIFICATE_REVOKED };
		for (int i = 0; i < estados.length; i++) {
			// The serial is 8 + i, so i = 0 gives 8, expected SIGNATURE_OK, and i = 1 gives 9,
			// expected CERTIFICATE_REVOKED.
			X509Certificate usuario = OCSPTest.emite("CN=Usuario", claves.getPublic(), "CN=CA Firma", claveCA.getPrivate(), 8 + i);
			PKCS7SignedData firma = new PKCS7SignedData(new PKCS7Data(DATOS), usuario, claves.getPrivate(), false, "SHA1",
					true, (String) null, true, false, PKCS7SignedData.CMS_FORMAT, null);
			// The CRL travels inside the SignedData, so verifySing must find it there. Only the
			// trusted CA is passed in.
			firma.setRevocationInfoChoices(crls);
			PKCS7SignedData leida = PKCS7SignedData.getInstance(firma.getEncoded());
			leida.verifySing(new X509Certificate[] { ca });
			assertEquals(estados[i], leida.getEstado_verificacion(0));
		}
	}

	/**
	 * A naive forward search that returns the first offset where que matches fully, or -1 if there
	 * is none. An empty que matches at 0.
	 */
	private static int indexOf(byte[] en, byte[] que) {
		for (int i = 0; i + que.length <= en.length; i++) {
			int j = 0;
			while (j < que.length && en[i + j] == que[j]) {
				j++;
			}
			if (j == que.length) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void politicaConURIEscribeLosCalificadoresComoSequenceOf() throws Exception {
		BAOSInvertido b = new BAOSInvertido();
		// The policy carries a URI qualifier but no hash, and the encoding is parsed back with
		// Bouncy Castle.
		new SignaturePolicyId("1.2.3.4.5", "http://politica.example/p.pdf", null, null).encode(b);
		ASN1Sequence id = (ASN1Sequence) new ASN1InputStream(b.toByteArray()).readObject();
		// sigPolicyQualifiers ::= SEQUENCE SIZE (1..MAX) OF SigPolicyQualifierInfo
		ASN1Sequence calificador = (ASN1Sequence) ((ASN1Sequence) id.getObjectAt(2)).getObjectAt(0);
		// Position 0 of the qualifier is the CAdES SPURI qualifier identifier that goes with the
		// URI.
		assertEquals("1.2.840.113549.1.9.16.5.1", calificador.getObjectAt(0).toString());
	}

	/** Un certificado extendido hecho sin firma guarda su info hasta que se le pone la firma. */
	@Test
	public void certificadoExtendidoFirmadoDespuesConservaSuInfo() throws Exception {
		// Version ZERO and an empty attribute vector. The certificate begins without an algorithm
		// or signature.
		ExtendedCertificateInfo info = new ExtendedCertificateInfo(cert, BigInteger.ZERO, new Vector());
		ExtendedCertificate extendido = new ExtendedCertificate(info, null, null);
		extendido.setSignature(AlgorithmID.sha1WithRSAEncryption, new byte[] { 1, 2, 3 });
		ASN1Sequence leido = (ASN1Sequence) new ASN1InputStream(extendido.getEncoded()).readObject();
		// The first element of the encoded SEQUENCE has to equal the info's own encoding byte for
		// byte.
		assertArrayEquals(info.getEncoded(), leido.getObjectAt(0).getDERObject().getEncoded());
	}
}

/*
 * Runs each signing and verification entry point of one shared XMLComponent the way a caller
 * would. prepara builds an in-memory PKCS#12 store with a self-signed CA and two signer keys,
 * passes it to ExampleCertInfoEngine, and creates the component from /example.properties; every
 * test then uses those static fields. Helpers build parameter objects (comunes, xmldsig, xades),
 * sign and assert success (firma), pick a verifier by data type (verifica), and check results
 * (estados, rechazo). Many tests edit the signed text to prove that tampering or schema errors
 * show up in the results. Property changes are undone in finally blocks, while prefixes set
 * through setXMLDSigSignaturePrefix stay on the shared component.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import org.junit.BeforeClass;
import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertStatus;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponderID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponseData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.SingleResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbsutil.stream.FileInputStream;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXMLInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultFinalDocumentInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultRestampingXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultSignatureWithTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Constants;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdESServerVerifier;
import rallelio.libs.org.bouncycastle.asn1.x509.BasicConstraints;
import rallelio.libs.org.bouncycastle.asn1.x509.KeyUsage;
import rallelio.libs.org.bouncycastle.asn1.x509.X509Extensions;
import rallelio.libs.org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Cada trabajo de XMLComponent, llamado como lo llama una aplicación, con el motor de certificados
 * del ejemplo y claves y certificados creados aquí (una CA y dos firmantes). Los subtipos tras las
 * banderas de licencia se prueban hasta el rechazo.
 */
public class ExampleTest {

	/**
	 * Tests depend on this exact text: ">uno<" is replaced to tamper with signed content, the Id
	 * values "l1" and "l2" are used for references and checks, and "/pedido" is the XPath target.
	 */
	static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<pedido><linea Id=\"l1\">uno</linea><linea Id=\"l2\">dos</linea></pedido>";
	/**
	 * Both XAdES data types, so that each XAdES test loop runs once per version.
	 */
	static final long[] XADES = { Constants.XADES_FORMAT, Constants.XADES_1_3_2_FORMAT };

	static XMLComponent component;
	/**
	 * Temporary directory for fichero and for by-block output; names such as grande.xml and
	 * previa.xml are reused, so later writes replace earlier files.
	 */
	static File dir;

	@BeforeClass
	public static void prepara() throws Exception {
		KeyPair ca = claves();
		// The CA is self-signed: the subject and issuer names match, it is signed with its own
		// private key, it has serial 1, and it carries basicConstraints with CA set to true.
		X509Certificate caCert = emite("CN=CA Prueba", ca.getPublic(), "CN=CA Prueba", ca.getPrivate(), 1, true);
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		// A KeyStore has to be loaded before setKeyEntry will accept entries; null stream and null
		// password produce an empty PKCS#12 store.
		p12.load(null, null);
		for (int i = 1; i <= 2; i++) {
			KeyPair kp = claves();
			// The signers get serials 11 and 12 (10 + i), and their issuer name matches the CA
			// subject so the chain links by name.
			X509Certificate cert = emite("CN=Firmante " + i, kp.getPublic(), "CN=CA Prueba", ca.getPrivate(), 10 + i, false);
			// Each alias, firmante1 and firmante2, stores the chain [signer, CA] under the
			// password "clave"; setSignatureCertificates selects signers by these alias strings.
			p12.setKeyEntry("firmante" + i, kp.getPrivate(), "clave".toCharArray(), new X509Certificate[] { cert, caCert });
		}
		// The engine gets the store, its password and the CA certificates taken from the same
		// store before the component is constructed.
		ExampleCertInfoEngine.configure(p12, "clave".toCharArray(), ExampleCertInfoEngine.caCertificates(p12));
		component = new XMLComponent("/example.properties");
		dir = Files.createTempDirectory("xmlcomponent").toFile();
	}

	/**
	 * Each call creates a new 2048-bit RSA pair, so every certificate issued here has its own key.
	 */
	static KeyPair claves() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		return kpg.generateKeyPair();
	}

	static X509Certificate emite(String sujeto, PublicKey clave, String emisor, PrivateKey claveEmisor, long serie, boolean esCA)
			throws Exception {
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber(BigInteger.valueOf(serie));
		gen.setIssuerDN(new X500Principal(emisor));
		gen.setSubjectDN(new X500Principal(sujeto));
		// The validity period starts one hour (3600000 ms) in the past and ends 365 days (365 ×
		// 86400000 ms) from now, so certificates are valid at once and for the whole run.
		gen.setNotBefore(new Date(System.currentTimeMillis() - 3600000L));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 365L * 86400000L));
		gen.setPublicKey(clave);
		gen.setSignatureAlgorithm("SHA256withRSA");
		// A CA gets a critical basicConstraints extension, and a signer gets a critical keyUsage
		// extension limited to digitalSignature.
		if (esCA)
			gen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
		else
			gen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
		return gen.generate(claveEmisor);
	}

	/**
	 * Sets the fields shared by XMLDSig and XAdES parameters: attached, a certificate path length
	 * of 1, and SHA-256. The generic return type hands back the concrete subtype, so callers can
	 * go on setting subtype fields without a cast. A null data argument leaves the data unset for
	 * callers that supply content from a file, stream, URL or earlier signature.
	 */
	static <P extends ParamsSignInfo> P comunes(P p, long dataType, String data, String... alias) {
		p.setDataType(new Long(dataType));
		if (data != null)
			p.setData(data.getBytes(StandardCharsets.UTF_8));
		p.setDetached(Boolean.FALSE);
		p.setAttachedCertPathLength(new Integer(1));
		p.setDigestAlgorithm(new Long(Constants.SHA256_DIGEST_ALGORITHM));
		// When no alias is passed, the empty varargs array defaults the signer to firmante1.
		p.setSignatureCertificates(alias.length == 0 ? new String[] { "firmante1" } : alias);
		return p;
	}

	static ParamsSignXMLInfo xmldsig(boolean enveloped, String... alias) {
		ParamsSignXMLInfo p = comunes(new ParamsSignXMLInfo(), Constants.XMLDSIG_FORMAT, DOC, alias);
		p.setEnveloped(Boolean.valueOf(enveloped));
		return p;
	}

	static ParamsSignXAdESInfo xades(long dataType, int signType, int subType) {
		// External detached signatures carry no inline data, because the content is reached
		// through the URL set further down.
		ParamsSignXAdESInfo p = comunes(new ParamsSignXAdESInfo(), dataType, signType == Constants.DETACHEDEXTERNA ? null : DOC);
		p.setSignType(new Integer(signType));
		p.setSignSubType(new Integer(subType));
		// Enveloped and internal detached placements both target the "/pedido" element, and
		// internal detached also signs the element with Id l1.
		if (signType == Constants.ATACHEDENVELOPED || signType == Constants.DETACHEDINTERNA)
			p.setXPathsSignatureTargets(new String[] { "/pedido" });
		if (signType == Constants.DETACHEDINTERNA)
			p.setIdsToSign(new String[] { "l1" });
		if (signType == Constants.DETACHEDEXTERNA) {
			ArrayList urls = new ArrayList();
			// Writes DOC to externo.xml and passes that file's file: URI as the external data
			// location.
			urls.add(fichero("externo.xml", DOC).toURI().toString());
			p.setExternalURLData(urls);
		}
		return p;
	}

	/**
	 * Turns checked exceptions into RuntimeException, because callers such as xades declare no
	 * throws clause.
	 */
	static File fichero(String name, String content) {
		try {
			File f = new File(dir, name);
			Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
			return f;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String firma(ResultSignInfo r) {
		// The failure message is the ResultInfo text, so a failed signing shows the component's
		// own error.
		assertFalse(String.valueOf(r.getResultInfo()), r.getResultInfo().getError());
		assertNotNull(r.getSignedData());
		return r.getSignedData();
	}

	/**
	 * Chooses the verifier from the data type. Any value other than the three known formats,
	 * including 0 and 7, goes to verifySign, which the autodetection and rejection tests rely on.
	 */
	static ResultVerifyInfoSet verifica(String signed, long dataType) throws Throwable {
		ParamsVerifyInfo p = new ParamsVerifyInfo();
		p.setData(signed);
		p.setDataType(new Long(dataType));
		return dataType == Constants.XMLDSIG_FORMAT ? component.verifyXMLDSig(p, false)
				: dataType == Constants.XADES_FORMAT || dataType == Constants.XADES_1_3_2_FORMAT ? component.verifyXAdES(p, false)
				: component.verifySign(p, false);
	}

	/** Sin error global, n firmas y cada una con el estado dado (0 correcta, 1 firma no válida). */
	static void estados(ResultVerifyInfoSet r, int n, int estado) {
		// A null ResultInfo counts as no global error.
		assertTrue(String.valueOf(r.getResultInfo()), r.getResultInfo() == null || !r.getResultInfo().getError());
		assertEquals(n, r.getArrayList().size());
		for (Object o : r.getArrayList())
			assertEquals(new Integer(estado), ((ResultVerifyInfo) o).getVerifyResult());
	}

	/**
	 * Passes only when the result is an error and its sub-code matches exactly.
	 */
	static void rechazo(String code, ResultInfo r) {
		assertTrue(String.valueOf(r), r.getError());
		assertEquals(code, r.getSubCode());
	}

	@Test
	public void xmldsigEnvelopedYManipulada() throws Throwable {
		String signed = firma(component.signXMLDSig(xmldsig(true), false));
		estados(verifica(signed, Constants.XMLDSIG_FORMAT), 1, Constants.SIGNATURE_OK);
		// Changing the signed text "uno" to "tres" must yield SIGNATURE_NOT_VALID for the single
		// signature, not a global error.
		estados(verifica(signed.replace(">uno<", ">tres<"), Constants.XMLDSIG_FORMAT), 1, Constants.SIGNATURE_NOT_VALID);
	}

	@Test
	public void xmldsigEnvelopingYDocumentoFinal() throws Throwable {
		String signed = firma(component.signXMLDSig(xmldsig(false), false));
		estados(verifica(signed, Constants.XMLDSIG_FORMAT), 1, Constants.SIGNATURE_OK);
		// For an enveloping signature, the final document has to contain the original content,
		// which is checked through the l2 element.
		ResultFinalDocumentInfo fin = component.getXMLDSigFinalDocument(signed.getBytes(StandardCharsets.UTF_8), null, Constants.XMLDSIG_FORMAT);
		assertFalse(String.valueOf(fin.getResultInfo()), fin.getResultInfo() != null && fin.getResultInfo().getError());
		assertTrue(new String(fin.getData(), StandardCharsets.UTF_8).contains("<linea Id=\"l2\">dos</linea>"));
	}

	@Test
	public void xmldsigDocumentoFinalEnveloped() throws Throwable {
		String signed = firma(component.signXMLDSig(xmldsig(true), false));
		ResultFinalDocumentInfo fin = component.getXMLDSigFinalDocument(signed.getBytes(StandardCharsets.UTF_8), null, Constants.XMLDSIG_FORMAT);
		String data = new String(fin.getData(), StandardCharsets.UTF_8);
		// For an enveloped signature, the final document is the original content with the
		// Signature element removed.
		assertTrue(data, data.contains("<linea Id=\"l1\">uno</linea>") && !data.contains("Signature"));
	}

	@Test
	public void xmldsigDetached() throws Throwable {
		File datos = fichero("datos.xml", DOC);
		ParamsSignXMLInfo p = xmldsig(false);
		// In detached mode the data bytes hold the file's URI, not its content, and the signature
		// has to reference that URI.
		p.setDetached(Boolean.TRUE);
		p.setData(datos.toURI().toString().getBytes(StandardCharsets.UTF_8));
		String signed = firma(component.signXMLDSig(p, false));
		assertTrue(signed, signed.contains(datos.toURI().toString()));
		estados(verifica(signed, Constants.XMLDSIG_FORMAT), 1, Constants.SIGNATURE_OK);
	}

	@Test
	public void xmldsigDosFirmantesEnParaleloYEnSecuencia() throws Throwable {
		// Two aliases without sequential mode produce two parallel signatures over the same
		// document.
		String paralelas = firma(component.signXMLDSig(xmldsig(true, "firmante1", "firmante2"), false));
		estados(verifica(paralelas, Constants.XMLDSIG_FORMAT), 2, Constants.SIGNATURE_OK);
		// La primera firma, fuera del esquema, queda en su estado y la segunda se verifica igual.
		ResultVerifyInfoSet fuera = verifica(paralelas.replaceFirst("</(\\w+:)?Signature>", "<$1Extra/></$1Signature>"), Constants.XMLDSIG_FORMAT);
		assertEquals(2, fuera.getArrayList().size());
		// There is one result per signature in document order: the edited first signature reports
		// XML_NODE_NOT_VALID and the untouched second one still reports SIGNATURE_OK.
		assertEquals(new Integer(Constants.XML_NODE_NOT_VALID), ((ResultVerifyInfo) fuera.getArrayList().get(0)).getVerifyResult());
		assertEquals(new Integer(Constants.SIGNATURE_OK), ((ResultVerifyInfo) fuera.getArrayList().get(1)).getVerifyResult());
		ParamsSignXMLInfo p = xmldsig(false, "firmante1", "firmante2");
		p.setSequential(Boolean.TRUE);
		String signed = firma(component.signXMLDSig(p, false));
		// Splitting on SignatureValue start tags gives one piece more than the number of tags, so
		// 3 pieces means two nested signature values.
		assertEquals(3, signed.split("<(\\w+:)?SignatureValue[ >]").length);
		ResultVerifyInfoSet r = verifica(signed, Constants.XMLDSIG_FORMAT);
		// The number of results is not fixed here; the test only requires at least one and every
		// one of them valid.
		assertFalse(r.getArrayList().isEmpty());
		for (Object o : r.getArrayList())
			assertEquals(new Integer(Constants.SIGNATURE_OK), ((ResultVerifyInfo) o).getVerifyResult());
	}

	/** Con el prefijo por defecto, la firma interior de una secuencial se verifica: sus datos cambiados dan el nivel 2 no válido. */
	@Test
	public void xmldsigSecuencialSinPrefijoVerificaElNivelInterior() throws Throwable {
		// An empty prefix selects the component's default signature prefix.
		component.setXMLDSigSignaturePrefix("");
		ParamsSignXMLInfo p = xmldsig(false, "firmante2");
		p.setData(null);
		// firmante1 signs first, and the result is tampered with before firmante2 counter-signs it
		// sequentially, so only the inner level carries altered content.
		p.setSignedData(firma(component.signXMLDSig(xmldsig(false), false)).replace(">uno<", ">tres<"));
		p.setSequential(Boolean.TRUE);
		ResultVerifyInfoSet r = verifica(firma(component.signXMLDSig(p, false)), Constants.XMLDSIG_FORMAT);
		assertEquals(2, r.getArrayList().size());
		// Result 0 is the outer signature made over the already tampered text, so it is valid;
		// result 1 is the inner level.
		assertEquals(new Integer(Constants.SIGNATURE_OK), ((ResultVerifyInfo) r.getArrayList().get(0)).getVerifyResult());
		assertEquals(new Integer(Constants.SIGNATURE_NOT_VALID), ((ResultVerifyInfo) r.getArrayList().get(1)).getVerifyResult());
	}

	@Test
	public void xmldsigConSelloRechazadoPorLicencia() {
		ParamsSignXMLInfo p = xmldsig(true);
		// Asking for a timestamp on an XMLDSig signature must be refused with sub-code
		// XMLCOMPONENT_CIP_TAG.
		p.setTimeStamp(Boolean.TRUE);
		rechazo("XMLCOMPONENT_CIP_TAG", component.signXMLDSig(p, false).getResultInfo());
	}

	@Test
	public void checkXMLDSigSignedData() {
		ParamsSignXMLInfo p = xmldsig(true);
		// Only the element with Id l1 is referenced, so the check for l1 passes and the check for
		// l2 reports an error.
		p.setIdsToSign(new String[] { "l1" });
		String signed = firma(component.signXMLDSig(p, false));
		byte[] bytes = signed.getBytes(StandardCharsets.UTF_8);
		ResultInfo firmado = component.checkXMLDSigSignedData(bytes, signed, null, null, "l1");
		assertFalse(String.valueOf(firmado), firmado.getError());
		assertTrue(component.checkXMLDSigSignedData(bytes, signed, null, null, "l2").getError());
	}

	@Test
	public void setXMLDSigSignaturePrefix() {
		// The prefix is given as an empty Signature template, and its namespace form, default
		// first and then ds:, shows up in the signed output.
		component.setXMLDSigSignaturePrefix("<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"/>");
		assertTrue(firma(component.signXMLDSig(xmldsig(true), false)).contains("<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\""));
		component.setXMLDSigSignaturePrefix("<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"/>");
		assertTrue(firma(component.signXMLDSig(xmldsig(true), false)).contains("<ds:Signature xmlns:ds="));
	}

	@Test
	public void xadesBesEnLasCuatroColocacionesYManipulada() throws Throwable {
		for (long type : XADES) {
			// The loop covers every integer from ATACHEDENVELOPED to DETACHEDEXTERNA, so it relies
			// on the placement constants being consecutive.
			for (int signType = Constants.ATACHEDENVELOPED; signType <= Constants.DETACHEDEXTERNA; signType++) {
				String signed = firma(component.signXAdES(xades(type, signType, Constants.XADES_BES), false));
				estados(verifica(signed, type), 1, Constants.SIGNATURE_OK);
			}
			String signed = firma(component.signXAdES(xades(type, Constants.ATACHEDENVELOPED, Constants.XADES_BES), false));
			estados(verifica(signed.replace(">uno<", ">tres<"), type), 1, Constants.SIGNATURE_NOT_VALID);
			// Sin la transformada enveloped-signature la firma no se lee: error, no una excepción
			String sinTransformada = signed.replaceFirst("<ds:Transform Algorithm=\"http://www.w3.org/2000/09/xmldsig#enveloped-signature\"/>", "");
			rechazo("XMLCOMPONENT_VX_SDN", verifica(sinTransformada, type).getResultInfo());
		}
	}

	@Test
	public void verificaSinComprobarSigningTime() throws Throwable {
		// The shared properties object is changed in place, and the finally block removes the key
		// so that later tests run without date validation.
		Properties props = UtilProperties.getXMLComponentProperties();
		props.setProperty(UtilProperties.SS_VALIDATE_XADES_DATE, "true");
		try {
			ParamsVerifyInfo p = new ParamsVerifyInfo();
			p.setData(firma(component.signXAdES(xades(Constants.XADES_1_3_2_FORMAT, Constants.ATACHEDENVELOPED, Constants.XADES_BES), false)));
			p.setDataType(new Long(Constants.XADES_1_3_2_FORMAT));
			p.setValidationDate(new Date(System.currentTimeMillis() - 600000L));
			// The validation date is 10 minutes (600000 ms) earlier than the signing, and the
			// signature still has to verify because the signing-time check is switched off.
			p.setDisableSigningTimeAttributeCheck(Boolean.TRUE);
			estados(component.verifyXAdES(p, false), 1, Constants.SIGNATURE_OK);
		} finally {
			props.remove(UtilProperties.SS_VALIDATE_XADES_DATE);
		}
	}

	@Test
	public void xadesContrafirma() throws Throwable {
		for (long type : XADES) {
			String signed = firma(component.signXAdES(xades(type, Constants.ATACHEDENVELOPING, Constants.XADES_BES), false));
			ParamsSignXAdESInfo p = xades(type, Constants.ATACHEDENVELOPING, Constants.XADES_BES);
			p.setData(null);
			p.setSignedData(signed);
			// With signedData set and sequential mode on, firmante2 signs the existing firmante1
			// signature, and the output has to contain a CounterSignature.
			p.setSequential(Boolean.TRUE);
			p.setSignatureCertificates(new String[] { "firmante2" });
			String counter = firma(component.signXAdES(p, false));
			assertTrue(counter, counter.contains("CounterSignature"));
			ResultVerifyInfoSet r = verifica(counter, type);
			assertFalse(String.valueOf(r.getResultInfo()), r.getResultInfo() != null && r.getResultInfo().getError());
			// Every result, whatever their number, has to be SIGNATURE_OK.
			for (Object o : r.getArrayList())
				assertEquals(new Integer(Constants.SIGNATURE_OK), ((ResultVerifyInfo) o).getVerifyResult());
		}
	}

	@Test
	public void xadesFormasTrasLicenciaRechazadas() {
		// Nine subtypes beyond BES, each tried with both XAdES versions, give 18 signings that
		// must each be refused with XMLCOMPONENT_CIP_TAG.
		int[] formas = { Constants.XADES_EPES, Constants.XADES_T, Constants.XADES_C, Constants.XADES_XTYPE1, Constants.XADES_XTYPE2,
				Constants.XADES_XLONG, Constants.XADES_XLONGTYPE1, Constants.XADES_XLONGTYPE2, Constants.XADES_A };
		for (long type : XADES)
			for (int forma : formas)
				rechazo("XMLCOMPONENT_CIP_TAG", component.signXAdES(xades(type, Constants.ATACHEDENVELOPED, forma), false).getResultInfo());
	}

	@Test
	public void verifySignAutodetecta() throws Throwable {
		String[] firmas = { firma(component.signXMLDSig(xmldsig(true), false)),
				firma(component.signXAdES(xades(Constants.XADES_FORMAT, Constants.ATACHEDENVELOPED, Constants.XADES_BES), false)),
				firma(component.signXAdES(xades(Constants.XADES_1_3_2_FORMAT, Constants.ATACHEDENVELOPED, Constants.XADES_BES), false)) };
		long[] tipos = { Constants.XMLDSIG_FORMAT, Constants.XADES_FORMAT, Constants.XADES_1_3_2_FORMAT };
		for (int i = 0; i < firmas.length; i++) {
			ParamsVerifyInfo p = new ParamsVerifyInfo();
			p.setData(firmas[i]);
			p.setDataType(new Long(0L));
			// verifySign receives data type 0, has to detect the format, and writes the detected
			// type back into the parameters, which the next line checks.
			estados(component.verifySign(p, false), 1, Constants.SIGNATURE_OK);
			assertEquals(new Long(tipos[i]), p.getDataType());
		}
		// Unsigned XML with data type 0 goes through verifySign and must fail with
		// XMLCOMPONENT_VSGS_NSUP and a message ending in NO_SIGNATURE.
		ResultInfo noFirma = verifica(DOC, 0).getResultInfo();
		rechazo("XMLCOMPONENT_VSGS_NSUP", noFirma);
		assertTrue(noFirma.getMessage(), noFirma.getMessage().endsWith("NO_SIGNATURE"));
	}

	/** XAdES 1.2.2 sobre un contenido que menciona el espacio de nombres v1.3.2: la versión es la de sus QualifyingProperties. */
	@Test
	public void verifySignXades122QueMencionaLaVersion132() throws Throwable {
		ParamsSignXAdESInfo p = xades(Constants.XADES_FORMAT, Constants.ATACHEDENVELOPED, Constants.XADES_BES);
		p.setData(DOC.replace(">dos<", ">http://uri.etsi.org/01903/v1.3.2#<").getBytes(StandardCharsets.UTF_8));
		// Verifying with data type 0 sends the signature through format detection, which must not
		// be misled by the namespace text placed in the signed content.
		estados(verifica(firma(component.signXAdES(p, false)), 0), 1, Constants.SIGNATURE_OK);
	}

	@Test
	public void addXAdESArchiveTimeStampSobreBesRechazadoPorSubtipo() {
		for (long type : XADES) {
			String signed = firma(component.signXAdES(xades(type, Constants.ATACHEDENVELOPED, Constants.XADES_BES), false));
			// An archive timestamp over a BES signature must be refused with XMLCOMPONENT_CATS_STI
			// for both XAdES versions.
			ResultRestampingXAdESInfo r = component.addXAdESArchiveTimeStamp(signed.getBytes(StandardCharsets.UTF_8), type);
			rechazo("XMLCOMPONENT_CATS_STI", r.getResultInfo());
		}
	}

	@Test
	public void addTimeStampToSignatureRechazadoPorLicencia() {
		ParamsGenerateTimeStampInfo p = new ParamsGenerateTimeStampInfo();
		p.setOriginalDataToTimeStamp(firma(component.signXMLDSig(xmldsig(true), false)));
		ResultSignatureWithTimeStampInfo r = component.addTimeStampToSignature(p);
		rechazo("XMLCOMPONENT_CIP_TAG", r.getResultInfo());
	}

	@Test
	public void porBloquesXMLDSig() throws Throwable {
		// The data stays null because porBloques passes the file to sign directly, and enveloping
		// keeps the content inside the signature.
		ParamsSignXMLInfo p = comunes(new ParamsSignXMLInfo(), Constants.XMLDSIG_FORMAT, null);
		p.setEnveloped(Boolean.FALSE);
		porBloques(p);
	}

	/** Dos firmas por bloques en un documento: un resultado por firma y el resultado global. */
	@Test
	public void porBloquesVariasFirmas() throws Throwable {
		File datos = fichero("bloques.xml", DOC);
		StringBuilder doc = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<firmas>");
		for (String alias : new String[] { "firmante1", "firmante2" }) {
			ParamsSignXMLInfo p = comunes(new ParamsSignXMLInfo(), Constants.XMLDSIG_FORMAT, null, alias);
			p.setEnveloped(Boolean.FALSE);
			p.setEncoding("UTF-8");
			File firmado = new File(dir, "bloques-" + alias + ".xml");
			// Each signer signs the same source file into its own output file.
			component.signByBlock(p, datos, firmado, null, true);
			String firma = new String(Files.readAllBytes(firmado.toPath()), StandardCharsets.UTF_8);
			// Drops the XML declaration by cutting after the first "?>", so both signatures can
			// sit under a single <firmas> root.
			doc.append(firma.substring(firma.indexOf("?>") + 2));
		}
		// This FileInputStream is the one imported from tbsutil.stream, not java.io, and
		// try-with-resources closes it.
		try (FileInputStream in = new FileInputStream(fichero("bloques-dos.xml", doc.append("</firmas>").toString()))) {
			ResultVerifyInfoSet r = component.verifyByBlock(new ParamsVerifyInfo(), in);
			// Only the global result's presence and two entries of the expected type are checked
			// here, not the status of each signature.
			assertNotNull(r.getResultInfo());
			assertEquals(2, r.getArrayList().size());
			for (Object o : r.getArrayList())
				assertTrue(String.valueOf(o), o instanceof ResultVerifyInfo);
		}
	}

	/** Firma por bloques enveloping de un documento acabado en salto de línea: el Object lleva lo resumido. */
	@Test
	public void porBloquesDocumentoConSaltoDeLineaFinal() throws Throwable {
		ParamsSignXMLInfo p = comunes(new ParamsSignXMLInfo(), Constants.XMLDSIG_FORMAT, null);
		p.setEnveloped(Boolean.FALSE);
		p.setEncoding("UTF-8");
		File firmado = new File(dir, "salto-firmado.xml");
		// The added note holds 20 repetitions of a word with a non-ASCII letter, and the document
		// ends with a newline after </pedido>.
		component.signByBlock(p, fichero("salto.xml", DOC.replace("</pedido>", "<nota>" + "añadida ".repeat(20) + "</nota></pedido>\n")), firmado, null, true);
		try (FileInputStream in = new FileInputStream(firmado)) {
			estados(component.verifyByBlock(new ParamsVerifyInfo(), in), 1, Constants.SIGNATURE_OK);
		}
	}

	@Test
	public void porBloquesXAdES() throws Throwable {
		for (long version : XADES) {
			ParamsSignXAdESInfo p = xades(version, Constants.ATACHEDENVELOPING, Constants.XADES_BES);
			// Clearing the data leaves porBloques to supply the content from its generated file.
			p.setData(null);
			porBloques(p);
		}
	}

	/** Firma por bloques un fichero de varios megas (enveloping) y lo verifica por bloques: correcto y, con una línea cambiada, no válido. */
	static void porBloques(ParamsSignInfo p) throws Throwable {
		// The 60000 lines are about 50 to 60 bytes each, and the assertion confirms the file is
		// larger than 3 MB.
		File grande = new File(dir, "grande.xml");
		try (OutputStream out = new FileOutputStream(grande)) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<datos>".getBytes(StandardCharsets.UTF_8));
			for (int i = 0; i < 60000; i++)
				out.write(("<linea n=\"" + i + "\">contenido de la linea numero " + i + "</linea>\n").getBytes(StandardCharsets.UTF_8));
			out.write("</datos>".getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(grande.length() > 3000000L);
		p.setEncoding("UTF-8");
		// The output name includes the data type, so the XMLDSig run and each XAdES version write
		// separate files.
		File firmado = new File(dir, "grande-" + p.getDataType() + ".xml");
		component.signByBlock(p, grande, firmado, null, true);
		ParamsVerifyInfo v = new ParamsVerifyInfo();
		// The first verification gives data type 0 explicitly, and the second uses fresh
		// parameters with the data type left unset.
		v.setDataType(new Long(0L));
		try (FileInputStream in = new FileInputStream(firmado)) {
			estados(component.verifyByBlock(v, in), 1, Constants.SIGNATURE_OK);
		}
		Files.write(firmado.toPath(), new String(Files.readAllBytes(firmado.toPath()), StandardCharsets.UTF_8)
				.replace(">contenido de la linea numero 7<", ">contenido de la linea numero 8<").getBytes(StandardCharsets.UTF_8));
		try (FileInputStream in = new FileInputStream(firmado)) {
			estados(component.verifyByBlock(new ParamsVerifyInfo(), in), 1, Constants.SIGNATURE_NOT_VALID);
		}
	}

	@Test
	public void erroresDeParametros() throws Throwable {
		ParamsSignXMLInfo vacio = xmldsig(true);
		vacio.setData(new byte[0]);
		// Empty data is refused with XMLCOMPONENT_SGN_DFN; data type 7 is refused with
		// XMLCOMPONENT_CSP_FMT by both signers and, through verifySign, with
		// XMLCOMPONENT_VSGS_NSUP.
		rechazo("XMLCOMPONENT_SGN_DFN", component.signXMLDSig(vacio, false).getResultInfo());
		ParamsSignXMLInfo tipo = xmldsig(true);
		tipo.setDataType(new Long(7L));
		rechazo("XMLCOMPONENT_CSP_FMT", component.signXMLDSig(tipo, false).getResultInfo());
		rechazo("XMLCOMPONENT_VSGS_NSUP", verifica(DOC, 7L).getResultInfo());
		rechazo("XMLCOMPONENT_CSP_FMT", component.signXAdES(xades(7L, Constants.ATACHEDENVELOPED, Constants.XADES_BES), false).getResultInfo());
	}

	/** Firma enveloped secuencial de un firmante dentro del elemento padre indicado. */
	@Test
	public void xmldsigSecuencialEnvelopedConElementoPadre() throws Throwable {
		ParamsSignXMLInfo p = xmldsig(true);
		p.setSequential(Boolean.TRUE);
		// The XPath selects the second linea element (Id l2), and the regex below, with (?s) so .*
		// can cross newlines, requires the Signature to follow its text "dos" directly.
		p.setXMLParentElement("/pedido/linea[2]");
		String signed = firma(component.signXMLDSig(p, false));
		assertTrue(signed, signed.matches("(?s).*<linea Id=\"l2\">dos<(\\w+:)?Signature .*"));
		estados(verifica(signed, Constants.XMLDSIG_FORMAT), 1, Constants.SIGNATURE_OK);
	}

	/** Con SHA-512 la firma enveloping usa rsa-sha512, como la enveloped. */
	@Test
	public void xmldsigEnvelopingSha512() throws Throwable {
		ParamsSignXMLInfo p = xmldsig(false);
		p.setDigestAlgorithm(new Long(Constants.SHA512_DIGEST_ALGORITHM));
		String signed = firma(component.signXMLDSig(p, false));
		// The SignatureMethod URI has to change to rsa-sha512 when the digest is SHA-512.
		assertTrue(signed, signed.contains("Algorithm=\"http://www.w3.org/2001/04/xmldsig-more#rsa-sha512\""));
		estados(verifica(signed, Constants.XMLDSIG_FORMAT), 1, Constants.SIGNATURE_OK);
	}

	/** Una transformada desconocida impide calcular el documento final: error, no el documento firmado entero. */
	@Test
	public void xmldsigDocumentoFinalConTransformadaDesconocida() throws Throwable {
		// Replaces the enveloped-signature transform URI with an unknown one; the final document
		// call must then fail with XMLCOMPONENT_GFDB_EPX.
		String signed = firma(component.signXMLDSig(xmldsig(true), false)).replaceFirst("#enveloped-signature\"", "#desconocida\"");
		ResultFinalDocumentInfo fin = component.getXMLDSigFinalDocument(signed.getBytes(StandardCharsets.UTF_8), null, Constants.XMLDSIG_FORMAT);
		rechazo("XMLCOMPONENT_GFDB_EPX", fin.getResultInfo());
	}

	/** Secuencial con la firma exterior fuera del esquema: el error del nivel 1 queda en el resultado. */
	@Test
	public void xmldsigSecuencialConNivelExteriorNoValido() throws Throwable {
		ParamsSignXMLInfo p = xmldsig(false, "firmante1", "firmante2");
		p.setSequential(Boolean.TRUE);
		String signed = firma(component.signXMLDSig(p, false));
		// Text from the last "</" onwards is the closing tag of the outermost signature, so the
		// regex adds Extra only to the outer level 1 signature and leaves the inner one alone.
		int fin = signed.lastIndexOf("</");
		ResultVerifyInfoSet r = verifica(signed.substring(0, fin) + signed.substring(fin).replaceFirst("</(\\w+:)?Signature>", "<$1Extra/></$1Signature>"), Constants.XMLDSIG_FORMAT);
		assertEquals(2, r.getArrayList().size());
		assertEquals(new Integer(Constants.XML_NODE_NOT_VALID), ((ResultVerifyInfo) r.getArrayList().get(0)).getVerifyResult());
		// The invalid outer node appears as result 0, and the global result carries
		// XMLCOMPONENT_NRV_AFI.
		rechazo("XMLCOMPONENT_NRV_AFI", r.getResultInfo());
	}

	/** Firma enveloped de un documento de más de 8 KB leído de un flujo con marca. */
	@Test
	public void xmldsigDesdeFlujo() throws Throwable {
		// 2000 repetitions of "texto " add 12000 bytes, which takes the document past 8 KB.
		String doc = DOC.replace("</pedido>", "<nota>" + "texto ".repeat(2000) + "</nota></pedido>");
		java.io.BufferedInputStream in = new java.io.BufferedInputStream(new java.io.ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8)));
		// Marking with an unlimited read limit keeps reset() able to return to the start even
		// after the whole document has been read.
		in.mark(Integer.MAX_VALUE);
		ParamsSignXMLInfo p = xmldsig(true);
		p.setData(null);
		estados(verifica(firma(component.signXMLDSig(p, in, null, false)), Constants.XMLDSIG_FORMAT), 1, Constants.SIGNATURE_OK);
		// Un documento en ISO-8859-1 llega intacto a la firma
		String latin = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<pedido><linea>canci\u00f3n</linea></pedido>";
		in = new java.io.BufferedInputStream(new java.io.ByteArrayInputStream(latin.getBytes(StandardCharsets.ISO_8859_1)));
		in.mark(Integer.MAX_VALUE);
		String signed = firma(component.signXMLDSig(p, in, null, false));
		assertTrue(signed, signed.contains("<linea>canci\u00f3n</linea>"));
	}

	/** Firma XAdES paralela con la firma previa dada como flujo con marca (no ByteArrayInputStream). */
	@Test
	public void xadesFirmaPreviaComoFlujo() throws Throwable {
		for (long type : XADES) {
			// The earlier firmante1 signature is written to previa.xml for each version and read
			// back as a stream.
			File previa = fichero("previa.xml", firma(component.signXAdES(xades(type, Constants.ATACHEDENVELOPING, Constants.XADES_BES), false)));
			ParamsSignXAdESInfo p = xades(type, Constants.ATACHEDENVELOPING, Constants.XADES_BES);
			p.setData(null);
			p.setSignatureCertificates(new String[] { "firmante2" });
			// java.io.FileInputStream is written out in full because the imported FileInputStream
			// is the tbsutil class.
			try (java.io.InputStream in = new java.io.BufferedInputStream(new java.io.FileInputStream(previa))) {
				in.mark(Integer.MAX_VALUE);
				// The new firmante2 signature is added in parallel next to the earlier one, so two
				// valid signatures are expected.
				estados(verifica(firma(component.signXAdES(p, null, in, false)), type), 2, Constants.SIGNATURE_OK);
			}
		}
	}

	/** Firma XAdES de datos leídos de un flujo con marca: XML enveloped y binarios enveloping. */
	@Test
	public void xadesDesdeFlujo() throws Throwable {
		// The array is indexed by signType, so the loop relies on ATACHEDENVELOPED and
		// ATACHEDENVELOPING being 0 and 1: XML for enveloped and raw bytes for enveloping.
		byte[][] datos = { DOC.getBytes(StandardCharsets.UTF_8), { 0, 1, 2, (byte) 0xff } };
		for (long type : XADES) {
			for (int signType = Constants.ATACHEDENVELOPED; signType <= Constants.ATACHEDENVELOPING; signType++) {
				java.io.BufferedInputStream in = new java.io.BufferedInputStream(new java.io.ByteArrayInputStream(datos[signType]));
				in.mark(Integer.MAX_VALUE);
				ParamsSignXAdESInfo p = xades(type, signType, Constants.XADES_BES);
				p.setData(null);
				String signed = firma(component.signXAdES(p, in, null, false));
				estados(verifica(signed, type), 1, Constants.SIGNATURE_OK);
				// The bytes 00 01 02 FF encode in Base64 as "AAEC/w==", which shows the binary
				// content is carried inside the enveloping signature.
				if (signType == Constants.ATACHEDENVELOPING)
					assertTrue(signed, signed.contains("AAEC/w=="));
			}
		}
	}

	/** Con un método de canonicalización que no existe la firma XAdES da error: no firma los datos sin canonicalizar. */
	@Test
	public void xadesConCanonicalizacionDesconocidaFalla() throws Throwable {
		Properties props = UtilProperties.getXMLComponentProperties();
		// The old canonicalizer URI is kept so the finally block can put it back for later tests.
		String c14n = props.getProperty(UtilProperties.SS_CANONICALIZER);
		props.setProperty(UtilProperties.SS_CANONICALIZER, "http://example.org/c14n-desconocida");
		try {
			assertTrue(component.signXAdES(xades(Constants.XADES_1_3_2_FORMAT, Constants.ATACHEDENVELOPED, Constants.XADES_BES), false)
					.getResultInfo().getError());
		} finally {
			props.setProperty(UtilProperties.SS_CANONICALIZER, c14n);
		}
	}

	/** Una respuesta OCSP firmada con un certificado que trae ella misma y que nadie de confianza emite no es válida. */
	@Test
	public void respuestaOCSPConFirmanteAjenoNoEsValida() throws Throwable {
		KeyPair kp = claves();
		// A self-signed certificate that no configured CA issued; it signs the OCSP response and
		// is also attached to it.
		X509Certificate ajeno = emite("CN=OCSP Ajeno", kp.getPublic(), "CN=OCSP Ajeno", kp.getPrivate(), 30, false);
		Date ahora = new Date();
		ResponseData datos = new ResponseData(null, new ResponderID(new Name("CN=OCSP Ajeno")), ahora,
				new SingleResponse[] { new SingleResponse(new CertID(AlgorithmID.sha1, ajeno, ajeno), new CertStatus(), ahora) }, null);
		BasicOCSPResponse respuesta = new BasicOCSPResponse(datos, null, null, null);
		respuesta.sign(AlgorithmID.sha1WithRSAEncryption, kp.getPrivate(), (ProviderInfoSet) null);
		respuesta.setCertificates(new X509Certificate[] { ajeno });
		SignatureTypeImpl firma = new SignatureTypeImpl();
		// The signature timestamp is set one minute (60000 ms) before the response's production
		// time.
		firma.getTimesInXades().setSignatureTS(new Date(ahora.getTime() - 60000L));
		assertFalse(XAdESServerVerifier.checkOCSPResponse(respuesta, firma, 0));
	}
}

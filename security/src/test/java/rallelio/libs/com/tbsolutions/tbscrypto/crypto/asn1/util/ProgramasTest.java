/*
 * Prepares a CA, a holder certificate it issues, a CRL and a PKCS#12 file, and checks each
 * program's main in this package against them. ejecuta writes the inputs into a fresh directory,
 * using the exact path strings each program opens as file names. It then starts a child JVM whose
 * entry point is this class's main, which turns on console logging and calls the named program's
 * main by reflection. Each test then checks the exit code, the console output or the files the
 * program wrote. The keys, certificates and pfx are static and set once in preparaEntradas, before
 * any test or emite call needs them.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.junit.BeforeClass;
import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ObjectID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertStatus;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponderID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponseBytes;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponseData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.SingleResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7EnvelopedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyTransRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.ParamsDecryptInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.TimeStampResp;
import rallelio.libs.com.tbsolutions.tbsutil.logs.ConsoleLogGeneratorImpl;
import rallelio.libs.org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import rallelio.libs.org.bouncycastle.asn1.x509.CRLDistPoint;
import rallelio.libs.org.bouncycastle.asn1.x509.DistributionPoint;
import rallelio.libs.org.bouncycastle.asn1.x509.DistributionPointName;
import rallelio.libs.org.bouncycastle.asn1.x509.GeneralName;
import rallelio.libs.org.bouncycastle.asn1.x509.GeneralNames;
import rallelio.libs.org.bouncycastle.asn1.x509.X509Extensions;
import rallelio.libs.org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import rallelio.libs.org.bouncycastle.x509.X509V2CRLGenerator;
import rallelio.libs.org.bouncycastle.x509.X509V3CertificateGenerator;
import rallelio.libs.org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import rallelio.libs.org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

/**
 * Cada programa main() de este paquete se ejecuta en otra JVM (terminan con System.exit y leen rutas de Windows,
 * que en Linux son nombres de fichero del directorio de trabajo) dentro de target/programas/&lt;programa&gt;, con
 * entradas que prepara la prueba y las trazas por consola.
 */
public class ProgramasTest {

	/**
	 * CA is also the issuer name of every non-self-signed certificate that emite produces.
	 */
	static final String CA = "CN=CA Prueba,O=TBS,C=ES";
	static final String TITULAR = "CN=Titular Prueba,O=TBS,C=ES";

	/**
	 * claveCA must be set before the holder certificate is issued, because emite signs it with
	 * claveCA's private key.
	 */
	static KeyPair claveCA, claveTitular;
	static X509Certificate ca, titular;
	/** PKCS#12 con la clave y la cadena del titular, contraseña CHANGE_ME. */
	static byte[] pfx;

	/** Lanzador del hijo: trazas por consola y main() del programa pedido con el resto de argumentos. */
	public static void main(String[] args) throws Throwable {
		// Logging is set in the child before the program starts, so its traces reach the console
		// that ejecuta captures.
		Util.setLogGenerator(new ConsoleLogGeneratorImpl());
		// args[0] is a class name in this package, and the remaining arguments go to its main. The
		// cast to Object passes the copied array as one argument instead of spreading it as
		// varargs.
		Class.forName(ProgramasTest.class.getPackage().getName() + "." + args[0]).getMethod("main", String[].class)
				.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}

	@BeforeClass
	public static void preparaEntradas() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		claveCA = kpg.generateKeyPair();
		claveTitular = kpg.generateKeyPair();
		// The CA gets serial 1 and is created first, because issuing the holder certificate reads
		// ca and claveCA. Serial 1 later shows up as the authority certificate serial number in
		// PruebaCert's output.
		ca = emite(CA, claveCA, 1, null);
		titular = emite(TITULAR, claveTitular, 4096, ca);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// The chain is stored holder first, then CA, and CHANGE_ME protects both the key and the
		// store.
		ks.setKeyEntry("titular", claveTitular.getPrivate(), "CHANGE_ME".toCharArray(), new Certificate[] { titular, ca });
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ks.store(bos, "CHANGE_ME".toCharArray());
		pfx = bos.toByteArray();
	}

	/** Certificado de la CA (autofirmado) o del titular, con SKI, AKI (clave, emisor y serie), AIA OCSP, CRL-DP y SAN. */
	static X509Certificate emite(String sujeto, KeyPair claves, long serie, X509Certificate emisor) throws Exception {
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber(BigInteger.valueOf(serie));
		// A self-signed certificate uses its own subject as issuer; otherwise the issuer is always
		// the CA constant, and emisor's actual name is not read.
		gen.setIssuerDN(new X500Principal(emisor == null ? sujeto : CA));
		gen.setSubjectDN(new X500Principal(sujeto));
		// notBefore is one hour back (3,600,000 ms). notAfter is 365 days ahead, 365 × 86,400,000
		// = 31,536,000,000 ms, and the L suffix keeps that product in long because it exceeds the
		// int maximum of 2,147,483,647.
		gen.setNotBefore(new Date(System.currentTimeMillis() - 3600000L));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 365L * 86400000L));
		gen.setPublicKey(claves.getPublic());
		gen.setSignatureAlgorithm("SHA1withRSA");
		gen.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifierStructure(claves.getPublic()));
		// Only issued certificates get the AKI, AIA, CRL distribution point and SAN extensions
		// that PruebaCert's output is checked against.
		if (emisor != null) {
			gen.addExtension(X509Extensions.AuthorityKeyIdentifier, false, new AuthorityKeyIdentifierStructure(emisor));
			gen.addExtension(X509Extensions.AuthorityInfoAccess, false, new AuthorityInformationAccess(
					X509ObjectIdentifiers.ocspAccessMethod, new GeneralName(GeneralName.uniformResourceIdentifier, "http://ocsp.example/")));
			gen.addExtension(X509Extensions.CRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
					new DistributionPoint(new DistributionPointName(new GeneralNames(new GeneralName(
							GeneralName.uniformResourceIdentifier, "http://crl.example/ca.crl"))), null, null) }));
			gen.addExtension(X509Extensions.SubjectAlternativeName, false,
					new GeneralNames(new GeneralName(GeneralName.rfc822Name, "titular@example.com")));
		}
		// A self-signed certificate is signed with its own key, and any other with the CA's key.
		return gen.generate(emisor == null ? claves.getPrivate() : claveCA.getPrivate());
	}

	/**
	 * Builds a CRL with no entries, issued by the CA, valid from an hour ago until one day
	 * (86,400,000 ms) from now, and signed with the CA's key.
	 */
	static byte[] crl() throws Exception {
		X509V2CRLGenerator gen = new X509V2CRLGenerator();
		gen.setIssuerDN(new X500Principal(CA));
		gen.setThisUpdate(new Date(System.currentTimeMillis() - 3600000L));
		gen.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
		gen.setSignatureAlgorithm("SHA1withRSA");
		return gen.generate(claveCA.getPrivate()).getEncoded();
	}

	/** Ejecuta el programa en su carpeta con los ficheros de entrada dados; devuelve lo que escribe por consola. */
	static String ejecuta(String programa, Map<String, byte[]> entradas, String... args) throws Exception {
		File dir = new File("target/programas/" + programa);
		// Deletes the files left by earlier runs, so stale outputs cannot satisfy the assertions;
		// subdirectories are not removed.
		if (dir.exists()) {
			for (File f : dir.listFiles()) {
				f.delete();
			}
		}
		dir.mkdirs();
		for (Map.Entry<String, byte[]> e : entradas.entrySet()) {
			// Each name is used exactly as given, so a Windows-style path becomes a single file
			// name inside dir on systems where backslash and colon are ordinary characters.
			Files.write(new File(dir, e.getKey()).toPath(), e.getValue());
		}
		String[] orden = { new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ProgramasTest.class.getName(), programa };
		// The program's own arguments are appended after the launcher command and the program
		// name.
		String[] todo = Arrays.copyOf(orden, orden.length + args.length);
		System.arraycopy(args, 0, todo, orden.length, args.length);
		// The working directory is dir, so relative names resolve there, and stderr is merged into
		// stdout so that stack traces appear in salida.
		Process p = new ProcessBuilder(todo).directory(dir).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe. ISO-8859-1
		// maps every byte to one character, so no byte can fail to decode.
		String salida = new String(p.getInputStream().readAllBytes(), "ISO-8859-1");
		assertEquals(salida, 0, p.waitFor());
		// Output containing "Excepcion: " fails the test even when the exit code is 0.
		assertFalse(salida, salida.contains("Excepcion: "));
		return salida;
	}

	static byte[] lee(String programa, String nombre) throws Exception {
		return Files.readAllBytes(new File("target/programas/" + programa, nombre).toPath());
	}

	/**
	 * Takes alternating name and content arguments. An odd count throws at i + 1, a repeated name
	 * keeps its last content, and LinkedHashMap keeps the files in the order given.
	 */
	static Map<String, byte[]> entradas(Object... nombreYContenido) {
		Map<String, byte[]> m = new LinkedHashMap<String, byte[]>();
		for (int i = 0; i < nombreYContenido.length; i += 2) {
			m.put((String) nombreYContenido[i], (byte[]) nombreYContenido[i + 1]);
		}
		return m;
	}

	@Test
	public void pkcs7DataExtractorNoEscribeNadaDeUnaFirmaSeparada() throws Throwable {
		// The signature is created without embedded content, so the program must report empty
		// detached content and must not create datos.txt.
		byte[] p7 = new PKCS7SignedData(new PKCS7Data("separado".getBytes()), titular, claveTitular.getPrivate(), false,
				"SHA1", true, (String) null, true, true, PKCS7SignedData.CMS_FORMAT).getEncoded();
		String salida = ejecuta("PKCS7DataExtractor", entradas("firma.p7", p7), "firma.p7", "datos.txt");
		assertTrue(salida, salida.contains("contenido vacio (PKCS #7 Detached)"));
		assertFalse(new File("target/programas/PKCS7DataExtractor/datos.txt").exists());
	}

	@Test
	public void pruebaIncidencia303ImprimeLosDosUPN() throws Throwable {
		// This program needs no input files; the checks rely only on what it prints.
		String salida = ejecuta("PruebaIncidencia303", entradas());
		assertTrue(salida, salida.contains("@tb-solutions.com"));
		assertTrue(salida, salida.contains("JMOLINERO"));
	}

	@Test
	public void pruebaCifradoSMIMEImprimeElContenidoCifrado() throws Throwable {
		PKCS7EnvelopedData sobre = new PKCS7EnvelopedData(new PKCS7Data("secreto".getBytes()), "DESede/CBC",
				(ProviderInfoSet) null);
		// Adds a key-transport recipient for the holder's certificate, wrapping the envelope's
		// content-encryption key.
		sobre.addRecipientInfo(new KeyTransRecipientInfo(titular, sobre.getContentEncryptionKeyBytes(), false, null));
		String salida = ejecuta("PruebaCifradoSMIME", entradas("C:\\pruebas\\cifradoOutlook.txt", sobre.getEncoded()));
		// The console output must include the Base64 of the exact encrypted content.
		String cifrado = Base64.getEncoder().encodeToString(sobre.getEncryptedContentInfo().getEncryptedContent());
		assertTrue(salida, salida.contains(cifrado));
		assertTrue(salida, salida.contains("Fin"));
	}

	@Test
	public void pruebaCRLLeeLaCrlPem() throws Throwable {
		// Wraps the DER CRL as PEM; the MIME encoder breaks the Base64 into 76-character lines.
		String pem = "-----BEGIN X509 CRL-----\n" + Base64.getMimeEncoder().encodeToString(crl()) + "\n-----END X509 CRL-----\n";
		String salida = ejecuta("PruebaCRL",
				entradas("C:\\TRABAJO\\proyecto\\openssl-0.9.7-beta2\\out\\CRLMarta.pem", pem.getBytes("US-ASCII")));
		// The expected issuer uses ", " between attributes, as printed after the label the program
		// writes.
		assertTrue(salida, salida.contains("standartcrl.getIssuerDN().getName()" + "CN=CA Prueba, O=TBS, C=ES"));
	}

	@Test
	public void pruebaCertMuestraAkiOcspYPuntosDeDistribucion() throws Throwable {
		String dir = "P:\\Productos\\ASF\\Software\\openssl-0.9.7-beta2\\out\\";
		// An empty file is supplied for the PEM input, and the holder certificate is written under
		// two different names.
		String salida = ejecuta("PruebaCert", entradas(dir + "tbscer.pem", new byte[0], dir + "certificado0.cer",
				titular.getEncoded(), dir + "certificado1.cer", ca.getEncoded(), "T:\\CAs\\FNMT\\cert\\pub\\titular_bin.cer",
				titular.getEncoded()));
		// 1 is the CA's serial number, carried in the holder certificate's AKI.
		assertTrue(salida, salida.contains("getAuthorityCertSerialNumber():1"));
		assertTrue(salida, salida.contains("ad.accessLocation: [6] http://ocsp.example/"));
		assertTrue(salida, salida.contains("points[0].fullName: [[6] http://crl.example/ca.crl]"));
		assertTrue(salida, salida.contains("getSubjectAlternativeName:[[1] titular@example.com]"));
	}

	@Test
	public void pruebaContentHintsFirmaReleeYVerifica() throws Throwable {
		String salida = ejecuta("PruebaContentHints",
				entradas("C:\\usuario.pfx", pfx, "C:\\usuario.cer", titular.getEncoded()));
		assertTrue(salida, salida.contains("la firma: true"));
		assertTrue(salida, salida.contains("Contenido: Hola Mundo!!!"));
		byte[] firma = lee("PruebaContentHints", "C:\\Unidad S\\pruebaCAdES");
		// The two signature files the program writes must be byte-identical.
		assertArrayEquals(firma, lee("PruebaContentHints", "C:\\Unidad S\\pruebaCAdES2"));
		SignerInfo firmante = PKCS7SignedData.getInstance(firma).getSignerInfo(0);
		// The first signer must carry the content-hint attribute among its authenticated
		// attributes.
		assertNotNull(firmante.getAuthenticatedAtt(ObjectID.id_aa_contentHint.getID()));
	}

	@Test
	public void pruebaEnvDataSBOXEscribeYRelee() throws Throwable {
		String salida = ejecuta("PruebaEnvDataSBOX", entradas("T:\\CAs\\FNMT\\cert\\pub\\usuario_bin.cer", titular.getEncoded()));
		assertTrue(salida, salida.contains("sd2.countRecipientInfos(): 1"));
		// Parses the envelope file independently of the program's own printout.
		assertEquals(1, PKCS7EnvelopedData.getInstance(lee("PruebaEnvDataSBOX", "C:\\D\\temp\\p7EnvData.der"))
				.countRecipientInfos());
	}

	@Test
	public void pruebaP7SigDataEfacturaFirmaYVerifica() throws Throwable {
		String salida = ejecuta("PruebaP7SigDataEfactura", entradas("T:\\CAs\\FNMT\\cert\\priv\\usuario.pfx", pfx,
				"T:\\CAs\\FNMT\\cert\\pub\\usuario_bin.cer", titular.getEncoded()));
		assertTrue(salida, salida.contains("firma del firmante 0: true"));
		assertTrue(salida, salida.contains("Contenido: PRUEBA SD OPENSSL TOCOTO!"));
		assertTrue(lee("PruebaP7SigDataEfactura", "C:\\D\\temp\\pruebaEfactura.crt").length > 0);
	}

	@Test
	public void pruebaPKCS7EDCifraParaElDestinatario() throws Throwable {
		ejecuta("PruebaPKCS7ED", entradas(
				"C:\\Documents and Settings\\usuario\\Escritorio\\Certificados\\privados\\UsuarioCER.pfx", pfx,
				"S:\\openssl\\out\\usuario_bin.cer", titular.getEncoded()));
		ParamsDecryptInfo params = new ParamsDecryptInfo();
		params.setRecipientType(0);
		params.setIssuerAndSerialNumber(new IssuerAndSerialNumber(
				rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(titular),
				titular.getSerialNumber()));
		params.setRecipientPrivateKey(claveTitular.getPrivate());
		// Reads the envelope the program wrote and decrypts it as a type 0 recipient, with the
		// holder's issuer, serial number and private key.
		byte[] der = lee("PruebaPKCS7ED", "C:\\D\\proyectos\\ASN1\\fuentes\\jfactory\\crypto\\asn1\\pkcs7\\pruebaKEKRecipientInfo.der");
		assertArrayEquals("HOLA!!, esta es una noche de rock and rol".getBytes("ISO-8859-1"),
				PKCS7EnvelopedData.getInstance(der).getDecryptedContentInfo(params));
	}

	@Test
	public void pruebaPKCS7SDFirmaElResumen() throws Throwable {
		ejecuta("PruebaPKCS7SD", entradas("T:\\test\\CAs\\FNMT\\cert\\priv\\fnmt_pf.pfx", pfx,
				"T:\\test\\CAs\\FNMT\\cert\\pub\\usuario_prueba.cer", titular.getEncoded()));
		// The output file holds the signature as PEM text, so it is read as an ASCII string.
		PKCS7SignedData firma = PKCS7SignedData.getInstance(new String(lee("PruebaPKCS7SD", "C:\\PruebaHash.pem"), "US-ASCII"));
		// The signer's messageDigest attribute must equal SHA-1 of "Texto a firmar", which shows
		// the program signed that text.
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("Texto a firmar".getBytes("ISO-8859-1")),
				firma.getSignerInfo(0).getMessageDigestAtt());
	}

	@Test
	public void pruebaPKCS7TSAEscribeLaRespuestaDeRechazo() throws Throwable {
		String salida = ejecuta("PruebaPKCS7TSA", entradas(
				"C:\\Documents and Settings\\usuario\\Escritorio\\Certificados\\privados\\EasyCert\\Caducados\\Titular Prueba.pfx",
				pfx, "S:\\openssl\\out\\titular_bin.cer", titular.getEncoded()));
		assertTrue(salida, salida.contains("El TSTInfo obtenido sin errores"));
		TimeStampResp resp = TimeStampResp.getInstance(
				lee("PruebaPKCS7TSA", "C:\\D\\Proyectos\\ASN1\\fuentes\\jfactory\\crypto\\asn1\\pkcs7\\PruebaTSAResp.p7"));
		// In RFC 3161, status 2 is rejection, yet this response is still expected to carry a
		// token.
		assertEquals(BigInteger.valueOf(2), resp.getStatus().getStatus());
		assertNotNull(resp.getTimeStampToken());
	}

	/**
	 * Los atributos de sello de tiempo llevan peticiones (TimeStampReq) y no tokens, así que la firma no se vuelve a
	 * leer como SignedData: se buscan en el DER el contenido, el resumen de la CRL y la respuesta OCSP.
	 */
	@Test
	public void pruebaCAdESAnadeReferenciasYValoresDeRevocacion() throws Throwable {
		// The time is truncated to whole seconds; for example, ...123 ms becomes ...000 ms.
		Date ahora = new Date(System.currentTimeMillis() / 1000 * 1000);
		// One single response, for the holder certificate issued by the CA, with CertStatus built
		// by its no-argument constructor, and the responder identified by the CA's name.
		ResponseData datos = new ResponseData(null, new ResponderID(new Name(CA)), ahora, new SingleResponse[] {
				new SingleResponse(new CertID(AlgorithmID.sha1, ca, titular), new CertStatus(), ahora) }, null);
		BasicOCSPResponse basica = new BasicOCSPResponse(datos, null, null, null);
		// Signs the OCSP response with the CA's key before it is encoded into the input file.
		basica.sign(AlgorithmID.sha1WithRSAEncryption, claveCA.getPrivate(), (ProviderInfoSet) null);
		byte[] crl = crl();
		String dir = "C:\\Documents and Settings\\usuario.EXAMPLE\\Escritorio\\Certificados\\EasyCert\\";
		ejecuta("PruebaCAdES", entradas(dir + "valido.pfx", pfx, "C:\\Unidad S\\openssl\\out\\valido.cer",
				titular.getEncoded(), dir + "Example Test CA.crl", crl, dir + "ocspresponder.der",
				new OCSPResponse(new ResponseBytes(basica)).getEncoded()));
		// The output file is Base64 text of the DER, so it is decoded first and then turned into
		// an ISO-8859-1 string, letting contains search for raw byte sequences.
		String der = new String(Base64.getDecoder().decode(lee("PruebaCAdES", "C:\\Unidad S\\openssl\\out\\pruebaCAdES.der")),
				"ISO-8859-1");
		assertTrue(der.contains("Hola Mundo!!!"));
		// The CRL's SHA-1 digest must appear in the signature's bytes, and so must the full
		// encoded OCSP response.
		assertTrue("resumen de la CRL", der.contains(new String(MessageDigest.getInstance("SHA-1").digest(crl), "ISO-8859-1")));
		assertTrue("respuesta OCSP", der.contains(new String(basica.getEncoded(), "ISO-8859-1")));
	}
}

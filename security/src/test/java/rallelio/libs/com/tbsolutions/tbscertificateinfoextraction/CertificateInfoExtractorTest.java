/*
 * Tests CertificateInfoExtractor.getField against one certificate built once for the class. The
 * certificate has a subject with two OUs, critical key usage, extended key usage, two policies
 * with qualifiers on the first, an alternative name with email, directory and other-name entries,
 * and a subject directory attribute. Each request pairs a '|'-separated field path with an
 * optional pattern. Each result row echoes the path in column 0 and gives the values as a String[]
 * in column 1.
 */
package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.junit.BeforeClass;
import org.junit.Test;

import rallelio.libs.org.bouncycastle.asn1.ASN1Encodable;
import rallelio.libs.org.bouncycastle.asn1.DERGeneralizedTime;
import rallelio.libs.org.bouncycastle.asn1.DERObjectIdentifier;
import rallelio.libs.org.bouncycastle.asn1.DERSequence;
import rallelio.libs.org.bouncycastle.asn1.DERSet;
import rallelio.libs.org.bouncycastle.asn1.DERTaggedObject;
import rallelio.libs.org.bouncycastle.asn1.DERUTF8String;
import rallelio.libs.org.bouncycastle.asn1.x509.Attribute;
import rallelio.libs.org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import rallelio.libs.org.bouncycastle.asn1.x509.GeneralName;
import rallelio.libs.org.bouncycastle.asn1.x509.GeneralNames;
import rallelio.libs.org.bouncycastle.asn1.x509.KeyPurposeId;
import rallelio.libs.org.bouncycastle.asn1.x509.KeyUsage;
import rallelio.libs.org.bouncycastle.asn1.x509.PolicyInformation;
import rallelio.libs.org.bouncycastle.asn1.x509.PolicyQualifierId;
import rallelio.libs.org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import rallelio.libs.org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import rallelio.libs.org.bouncycastle.asn1.x509.UserNotice;
import rallelio.libs.org.bouncycastle.asn1.x509.X509Name;
import rallelio.libs.org.bouncycastle.x509.X509V3CertificateGenerator;

public class CertificateInfoExtractorTest {

	/**
	 * Policy OID placed first in the policies extension; it is also used as a path part to select
	 * that policy's qualifiers.
	 */
	private static final String POLITICA = "1.3.6.1.4.1.99999.1.1";
	private static X509Certificate cert;

	@BeforeClass
	public static void creaCertificado() throws Exception {
		// The certificate is signed with the subject's own fresh key although the issuer name
		// differs; the tests only read fields and never verify a chain.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber(BigInteger.valueOf(123456789));
		gen.setIssuerDN(new X500Principal("CN=AC Pruebas, O=TBS, C=ES"));
		gen.setSubjectDN(new X500Principal("CN=PEREZ GARCIA JUAN - NIF 12345678Z, SERIALNUMBER=12345678Z, OU=Firma, OU=Pruebas, O=TBS, C=ES"));
		gen.setNotBefore(new Date(1577836800000L)); // 01/01/2020 00:00:00 GMT
		gen.setNotAfter(new Date(1924991999000L)); // 31/12/2030 23:59:59 GMT
		gen.setPublicKey(kp.getPublic());
		gen.setSignatureAlgorithm("SHA256withRSA");
		gen.addExtension("2.5.29.15", true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		Vector usos = new Vector();
		usos.add(KeyPurposeId.id_kp_clientAuth);
		usos.add(KeyPurposeId.id_kp_emailProtection);
		gen.addExtension("2.5.29.37", false, new ExtendedKeyUsage(usos));
		gen.addExtension("2.5.29.32", false, new DERSequence(new ASN1Encodable[] {
			new PolicyInformation(new DERObjectIdentifier(POLITICA), new DERSequence(new ASN1Encodable[] {
				new PolicyQualifierInfo("http://cps.example/"),
				new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice, new UserNotice(null, "Certificado de pruebas")) })),
			new PolicyInformation(new DERObjectIdentifier("2.16.724.1.3.5.7.1")) }));
		gen.addExtension("2.5.29.17", false, new GeneralNames(new DERSequence(new ASN1Encodable[] {
			new GeneralName(GeneralName.rfc822Name, "juan@example.com"),
			new GeneralName(new X509Name("1.3.6.1.4.1.5734.1.1=JUAN,CN=Juan Perez")),
			new GeneralName(GeneralName.otherName, new DERSequence(new ASN1Encodable[] {
				new DERObjectIdentifier("1.3.6.1.4.1.311.20.2.3"), new DERTaggedObject(true, 0, new DERUTF8String("juan@upn")) })) })));
		Vector atts = new Vector();
		atts.add(new Attribute(new DERObjectIdentifier("1.3.6.1.5.5.7.9.1"), new DERSet(new DERGeneralizedTime("19700115000000Z"))));
		gen.addExtension("2.5.29.9", false, new SubjectDirectoryAttributes(atts));
		byte[] der = gen.generate(kp.getPrivate()).getEncoded();
		// Parsed again from DER through the standard X.509 CertificateFactory, so getField
		// receives the platform's X509Certificate.
		cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/** Campos del certificado con la configuración interna y con patterns.properties ("asf"). */
	@Test
	public void camposConAmbasConfiguraciones() throws Exception {
		// A null pattern asks for the raw values. Paths go from a top-level field down to a DN
		// attribute, an extension OID, a policy OID, or a name type or other-name OID.
		String[][] pedidos = {{"Subject|CN", null}, {"Subject|OU", null}, {"Subject|SERIALNUMBER", null}, {"Issuer|O", null},
			{"Issuer", null}, {"SerialNumber", null}, {"NotAfter", null}, {"Extension|2.5.29.15", null},
			{"Extension|2.5.29.37", null}, {"Extension|2.5.29.32", null}, {"Extension|2.5.29.32|" + POLITICA, null},
			{"Extension|2.5.29.17|rfc822Name", null}, {"Extension|2.5.29.17|directoryName|1.3.6.1.4.1.5734.1.1", null},
			{"Extension|2.5.29.17|1.3.6.1.4.1.311.20.2.3", null}, {"Extension|2.5.29.9|1.3.6.1.5.5.7.9.1", null}};
		// Expected values line up with pedidos by index, one string per value. The two OUs come
		// back in the reverse of their order in the subject string. Key usage comes back as bit
		// names, and extended key usage and policies as dotted OIDs in insertion order. A policy
		// path gives its qualifier texts, and dates are day/month/year hour:minute:second text.
		String[][] esperados = {{"PEREZ GARCIA JUAN - NIF 12345678Z"}, {"Pruebas", "Firma"}, {"12345678Z"}, {"TBS"},
			{"CN=AC Pruebas, O=TBS, C=ES"}, {"123456789"}, {"31/12/2030 23:59:59"}, {"digitalSignature", "nonRepudiation"},
			{"1.3.6.1.5.5.7.3.2", "1.3.6.1.5.5.7.3.4"}, {POLITICA, "2.16.724.1.3.5.7.1"},
			{"http://cps.example/", "Certificado de pruebas"}, {"juan@example.com"}, {"JUAN"}, {"juan@upn"}, {"15/01/1970 00:00:00"}};
		// The default constructor and the one that loads patterns.properties with the key "asf"
		// must both produce the same values for all fifteen requests.
		CertificateInfoExtractor[] extractores = {new CertificateInfoExtractor(),
			new CertificateInfoExtractor("/propertyFiles/patterns.properties", "asf")};
		for (int e = 0; e < extractores.length; e++) {
			Object[][] resultado = extractores[e].getField(cert, pedidos);
			for (int i = 0; i < pedidos.length; i++) {
				assertEquals(pedidos[i][0], resultado[i][0]);
				assertArrayEquals("extractor " + e + ": " + pedidos[i][0], esperados[i], (String[]) resultado[i][1]);
			}
		}
	}

	/** Patrón, constante y un campo que el certificado no tiene, con el certificado en Base64. */
	@Test
	public void patronConstanteYCampoAusente() throws Exception {
		// The pattern's first capture group is returned: ".*NIF (\\w+)" keeps only the token after
		// "NIF " in the CN.
		String[][] pedidos = {{"Subject|CN", ".*NIF (\\w+)"}, {"Extension|2.5.29.15|nonRepudiation", null},
			{"Subject|GIVENNAME", null}};
		// This overload takes the certificate as Base64 text and an array of constants matched to
		// requests by position. The null at index 0 leaves the first request to its pattern, while
		// "FIRMA" at index 1 becomes the second request's value.
		Object[][] resultado = new CertificateInfoExtractor().getField(Base64.getEncoder().encodeToString(cert.getEncoded()),
			pedidos, new String[] {null, "FIRMA"});
		assertArrayEquals(new String[] {"12345678Z"}, (String[]) resultado[0][1]);
		assertArrayEquals(new String[] {"FIRMA"}, (String[]) resultado[1][1]);
		// A field the certificate lacks yields an empty array, not null and not an exception.
		assertArrayEquals(new String[0], (String[]) resultado[2][1]);
	}

	@Test
	public void descripcionesDeCampos() throws Throwable {
		// Static and needs no certificate; only the presence of rows and the first row's name are
		// checked.
		String[][] descripciones = CertificateInfoExtractor.getFieldsDescriptions();
		assertTrue(descripciones.length > 0);
		assertEquals("Subject", descripciones[0][0]);
	}
}

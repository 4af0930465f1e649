/*
 * Builds an RSA key pair and checks that what the library generates can be read back. The first
 * test signs a PKCS#10 request and two certificates with the library's own generators, then parses
 * them again through Compiler and the TBSProvider certificate factory. It compares version,
 * subject, public key, serial number and issuer, and checks validity and signatures. The second
 * test builds a large request with BouncyCastle classes, carrying an extensionRequest attribute,
 * and checks that Compiler finds both requested extensions in their encoded order.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.util.Vector;

import org.junit.Test;

import rallelio.libs.org.bouncycastle.asn1.ASN1EncodableVector;
import rallelio.libs.org.bouncycastle.asn1.DERSequence;
import rallelio.libs.org.bouncycastle.asn1.DERSet;
import rallelio.libs.org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import rallelio.libs.org.bouncycastle.asn1.x509.Attribute;
import rallelio.libs.org.bouncycastle.asn1.x509.GeneralName;
import rallelio.libs.org.bouncycastle.asn1.x509.GeneralNames;
import rallelio.libs.org.bouncycastle.asn1.x509.KeyUsage;
import rallelio.libs.org.bouncycastle.asn1.x509.X509Extensions;
import rallelio.libs.org.bouncycastle.asn1.x509.X509ExtensionsGenerator;
import rallelio.libs.org.bouncycastle.asn1.x509.X509Name;
import rallelio.libs.org.bouncycastle.jce.PKCS10CertificationRequest;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.TBSProvider;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;

/**
 * Petición PKCS#10 y certificados generados con PKCS10CertificateRequest y
 * X509V3CertificateGeneratorWithProvider, leídos de nuevo con el Compiler y el TBSProvider.
 */
public class PKCS10Test {

	static final String SUJETO = "CN=Peticion Prueba,O=TBS,C=ES";

	@Test
	public void peticionYCertificadosSeGeneranYSeLeen() throws Exception {
		// Registers TBSProvider so that CertificateFactory.getInstance with "TBSProvider" below
		// can resolve it.
		Util.addProvider("TBSProvider", TBSProvider.class.getName(), 100);
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();

		// The request is signed with SHA1withRSA through the SunRsaSign provider, using the same
		// SUJETO string that the later byte comparison encodes again.
		PKCS10CertificateRequest peticion = new PKCS10CertificateRequest(SUJETO, kp.getPublic(), kp.getPrivate(), "SHA1withRSA", "SunRsaSign");
		CertificateRequest leida = new Compiler(new ByteArrayInputStream(peticion.getEncoded())).CertificateRequest();
		// PKCS#10 encodes its only version, v1, as the integer 0, so a correct parse yields
		// BigInteger.ZERO.
		assertEquals(BigInteger.ZERO, leida.getCertificateRequestInfo().getVersion());
		// Compares DER bytes rather than name strings, so attribute order and string types must
		// match exactly what X509NameExt produces.
		assertArrayEquals(new X509NameExt(SUJETO).getEncoded(), leida.getCertificateRequestInfo().getDn().getEncoded());
		// The parsed SubjectPublicKeyInfo must re-encode to exactly the key's own X.509 encoding.
		assertArrayEquals(kp.getPublic().getEncoded(), leida.getCertificateRequestInfo().getSubPublicKeyInfo().getEncoded());

		CertificateFactory cf = CertificateFactory.getInstance("X.509", "TBSProvider");
		// The cast holds only if the TBSProvider factory returns the library's X509Certificate,
		// and verify with the request's public key proves the certificate was signed with its
		// private key.
		X509Certificate autofirmado = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(peticion.getSelfSignedCert().getEncoded()));
		autofirmado.verify(kp.getPublic());

		X509V3CertificateGeneratorWithProvider gen = new X509V3CertificateGeneratorWithProvider();
		gen.setSubjectDN(SUJETO);
		gen.setIssuerDN("CN=Emisor Prueba,O=TBS,C=ES");
		gen.setPublicKey(kp.getPublic());
		gen.setSignatureAlgorithm("SHA1withRSA");
		gen.setValidity(30);
		gen.setSerialNumber(BigInteger.valueOf(33));
		// Issuer and subject differ, but the certificate is signed with the same private key, so
		// verify with kp.getPublic() below must succeed.
		java.security.cert.X509Certificate generado = gen.generateCertificate(kp.getPrivate(), "SunRsaSign");
		X509Certificate leido = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(generado.getEncoded()));
		assertEquals(BigInteger.valueOf(33), leido.getSerialNumber());
		// The cast to Name relies on the parsed certificate returning the library's Name from
		// getIssuerDN.
		assertArrayEquals(new X509NameExt("CN=Emisor Prueba,O=TBS,C=ES").getEncoded(), ((Name) leido.getIssuerDN()).getEncoded());
		// Passes only if the current time falls inside the window produced by setValidity(30).
		leido.checkValidity();
		leido.verify(kp.getPublic());
	}

	@Test
	public void peticionConSubjectAltNameDeVariosKBSeLee() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		ASN1EncodableVector nombres = new ASN1EncodableVector();
		// Each entry is "servidorN.ejemplo.es", about 20 to 22 bytes plus a 2-byte tag and length,
		// so 150 of them come to roughly 3.4 KB. The enclosing lengths therefore need multi-byte
		// DER length fields, which the parser must handle.
		for (int i = 0; i < 150; i++) {
			nombres.add(new GeneralName(GeneralName.dNSName, "servidor" + i + ".ejemplo.es"));
		}
		X509ExtensionsGenerator ext = new X509ExtensionsGenerator();
		ext.addExtension(X509Extensions.SubjectAlternativeName, false, new GeneralNames(new DERSequence(nombres)));
		ext.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
		// The extensions go inside a SET as the value of the pkcs-9 extensionRequest attribute,
		// which is the place Compiler reads requested extensions from.
		DERSet atributos = new DERSet(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, new DERSet(ext.generate())));
		byte[] der = new PKCS10CertificationRequest("SHA1withRSA", new X509Name(SUJETO), kp.getPublic(), atributos,
				kp.getPrivate(), "SunRsaSign").getEncoded();

		CertificateRequest leida = new Compiler(new ByteArrayInputStream(der)).CertificateRequest();
		// The first request attribute is cast to Attributes, and its extensions come back in the
		// order they were encoded.
		Vector extensiones = ((Attributes) leida.getCertificateRequestInfo().getAttr().get(0)).getExtensions();
		assertEquals(2, extensiones.size());
		// Index 1 holds the key usage extension because it was added after the subject alternative
		// name.
		assertEquals("2.5.29.15", ((ExtensionRequest) extensiones.get(1)).getOid());
	}
}

/*
 * Builds EnvelopedData for each recipient kind (key transport, KEK, password and key agreement),
 * then decrypts it with a ParamsDecryptInfo. The recipient type passed in each test is 0, 1, 2 or
 * 3 respectively. descifra always re-parses the DER before decrypting, so each check runs against
 * the encoded form, not the in-memory object. The providers are registered once, before any test
 * runs, and some tests also check recipient counts and how the header and encrypted content join.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPTest;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KEKIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KEKRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.ParamsDecryptInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.PasswordRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.RecipientKeyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.TBSProvider;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;

/**
 * EnvelopedData con destinatarios KeyTrans, KEK, Password y KeyAgree (ESDH): se cifra, se codifica, se lee y se
 * descifra.
 */
public class PKCS7EnvelopedDataTest {

	private static final byte[] DATOS = "HOLA!!, esta es una noche de rock and rol".getBytes();

	/**
	 * Registers the BC, IAIK and TBSProvider providers by class name once for all tests; the ESDH
	 * key generator later is looked up among the installed providers.
	 */
	@BeforeClass
	public static void proveedores() throws Exception {
		Util.addProvider("BC", "rallelio.libs.org.bouncycastle.jce.provider.BouncyCastleProvider", 100);
		Util.addProvider("IAIK", "iaik.security.provider.IAIK", 100);
		Util.addProvider("TBSProvider", TBSProvider.class.getName(), 100);
	}

	/**
	 * Encodes the envelope and parses it back, so recipient infos and encrypted content must
	 * survive the DER round trip before they are decrypted.
	 */
	private static byte[] descifra(PKCS7EnvelopedData sobre, ParamsDecryptInfo params) throws Exception {
		return PKCS7EnvelopedData.getInstance(sobre.getEncoded()).getDecryptedContentInfo(params);
	}

	@Test
	public void destinatarioKeyTransConIDEA() throws Exception {
		KeyPair claves = OCSPTest.claves();
		java.security.cert.X509Certificate cert = OCSPTest.emite("CN=Destinatario", claves.getPublic(),
				"CN=Destinatario", claves.getPrivate(), 9);
		ParamsDecryptInfo params = new ParamsDecryptInfo();
		// Type 0 selects a key-transport recipient, found by an issuer and serial number that must
		// equal those of the recipient certificate.
		params.setRecipientType(0);
		params.setIssuerAndSerialNumber(new IssuerAndSerialNumber(X509Certificate.getIssuerFromX509Name(cert),
				cert.getSerialNumber()));
		params.setRecipientPrivateKey(claves.getPrivate());
		// Passing the certificate to the constructor makes its holder the recipient, with no
		// ProviderInfoSet.
		assertArrayEquals(DATOS, descifra(new PKCS7EnvelopedData(DATOS, cert, (ProviderInfoSet) null), params));
	}

	@Test
	public void destinatarioKEK() throws Exception {
		PKCS7EnvelopedData sobre = new PKCS7EnvelopedData(new PKCS7Data(DATOS), "DESede/CBC", (ProviderInfoSet) null);
		SecretKeySpec kek = new SecretKeySpec(new byte[24], "DESede");
		KEKRecipientInfo kekri = new KEKRecipientInfo(new KEKIdentifier(new byte[] { 1, 2, 3 }),
				(AlgorithmID) AlgorithmID.cms_3DES_wrap.clone(), null);
		// Wraps the envelope's content-encryption key under kek, and the same kek object is given
		// to ParamsDecryptInfo to unwrap it.
		kekri.encryptKey(sobre.getSecretKey(), kek, null);
		sobre.addRecipientInfo(kekri);

		ParamsDecryptInfo params = new ParamsDecryptInfo();
		params.setRecipientType(2);
		// A new KEKIdentifier with the same bytes {1, 2, 3} must find the recipient, so matching
		// is by value, not by object identity.
		params.setKEKIdentifier(new KEKIdentifier(new byte[] { 1, 2, 3 }));
		params.setKeyEncryptionKey(kek);
		assertArrayEquals(DATOS, descifra(sobre, params));
	}

	@Test
	public void dosDestinatariosKEKSeLeen() throws Exception {
		PKCS7EnvelopedData sobre = new PKCS7EnvelopedData(new PKCS7Data(DATOS), "DESede/CBC", (ProviderInfoSet) null);
		// Adds two KEK recipients with identifiers {1} and {2}, each wrapping the same content
		// key.
		for (byte id = 1; id <= 2; id++) {
			KEKRecipientInfo kekri = new KEKRecipientInfo(new KEKIdentifier(new byte[] { id }),
					(AlgorithmID) AlgorithmID.cms_3DES_wrap.clone(), null);
			kekri.encryptKey(sobre.getSecretKey(), new SecretKeySpec(new byte[24], "DESede"), null);
			sobre.addRecipientInfo(kekri);
		}
		PKCS7EnvelopedData leido = PKCS7EnvelopedData.getInstance(sobre.getEncoded());
		assertEquals(2, leido.countRecipientInfos());
		// Looks up the second recipient with a fresh identifier {2} after parsing.
		assertNotNull(leido.getRecipientInfo(new KEKIdentifier(new byte[] { 2 })));
	}

	@Test
	public void cabeceraSinContenidoCifradoMasElContenidoEsElSobre() throws Exception {
		PKCS7EnvelopedData sobre = new PKCS7EnvelopedData(new PKCS7Data(DATOS), "DESede/CBC", (ProviderInfoSet) null);
		KEKRecipientInfo kekri = new KEKRecipientInfo(new KEKIdentifier(new byte[] { 1 }),
				(AlgorithmID) AlgorithmID.cms_3DES_wrap.clone(), null);
		kekri.encryptKey(sobre.getSecretKey(), new SecretKeySpec(new byte[24], "DESede"), null);
		sobre.addRecipientInfo(kekri);
		// The header read without encrypted content, followed by the raw encrypted content, must
		// equal this full DER. That holds only when the encrypted content is the final bytes of
		// the encoding and the header's lengths already count it.
		byte[] der = sobre.getEncoded();
		byte[] cabecera = PKCS7EnvelopedData.getInstanceWithoutEncryptionContent(new java.io.ByteArrayInputStream(der),
				null).getEncoded();
		java.io.ByteArrayOutputStream sobreEntero = new java.io.ByteArrayOutputStream();
		sobreEntero.write(cabecera);
		sobreEntero.write(sobre.getEncryptedContentInfo().getEncryptedContent());
		assertArrayEquals(der, sobreEntero.toByteArray());
	}

	@Test
	public void destinatarioPassword() throws Exception {
		byte[] clave = "contrasena".getBytes();
		PKCS7EnvelopedData sobre = new PKCS7EnvelopedData(new PKCS7Data(DATOS), "DESede/CBC", (ProviderInfoSet) null);
		// The password goes through PBKDF2 to derive a key, which then wraps the content key with
		// 3DES key wrap.
		PasswordRecipientInfo pwri = new PasswordRecipientInfo(clave, AlgorithmID.pbkdf2, AlgorithmID.cms_3DES_wrap, null);
		pwri.encryptKey(sobre.getSecretKey(), null);
		sobre.addRecipientInfo(pwri);

		ParamsDecryptInfo params = new ParamsDecryptInfo();
		params.setRecipientType(3);
		// Picks the recipient by its position among the recipient infos; 0 is the only one added.
		params.setRecipientPositionObject(Integer.valueOf(0));
		params.setPassword(clave);
		assertArrayEquals(DATOS, descifra(sobre, params));
	}

	@Test
	public void destinatarioKeyAgreeESDH() throws Exception {
		// Obtains the ESDH generator from whichever installed provider offers it.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("ESDH");
		gen.initialize(1024);
		KeyPair destinatario = gen.generateKeyPair();
		IssuerAndSerialNumber isn = new IssuerAndSerialNumber("CN=Destinatario DH", java.math.BigInteger.TEN);
		PKCS7EnvelopedData sobre = new PKCS7EnvelopedData(new PKCS7Data(DATOS), "DESede/CBC", (ProviderInfoSet) null);
		KeyAgreeRecipientInfo kari = new KeyAgreeRecipientInfo(AlgorithmID.esdhKeyAgreement, null);
		kari.setWrapAlgorithm((AlgorithmID) AlgorithmID.cms_3DES_wrap.clone());
		// The same content key is added twice inside one KeyAgreeRecipientInfo: once under issuer
		// and serial, once under a key identifier, both for the same public key.
		kari.addRecipient(new KeyAgreeRecipientIdentifier(isn), sobre.getSecretKey(), destinatario.getPublic(), null);
		KeyAgreeRecipientIdentifier porId = new KeyAgreeRecipientIdentifier(new RecipientKeyIdentifier(new byte[] { 4, 5, 6 }));
		kari.addRecipient(porId, sobre.getSecretKey(), destinatario.getPublic(), null);
		sobre.addRecipientInfo(kari);

		ParamsDecryptInfo params = new ParamsDecryptInfo();
		params.setRecipientType(1);
		params.setKeyAgreeRecipientIdentifier(new KeyAgreeRecipientIdentifier(isn));
		params.setRecipientPrivateKey(destinatario.getPrivate());
		// Decrypting first with the issuer-and-serial identifier and then with the key identifier
		// shows that both entries survive encoding and each can recover the content.
		assertArrayEquals(DATOS, descifra(sobre, params));
		params.setKeyAgreeRecipientIdentifier(porId);
		assertArrayEquals(DATOS, descifra(sobre, params));
	}
}

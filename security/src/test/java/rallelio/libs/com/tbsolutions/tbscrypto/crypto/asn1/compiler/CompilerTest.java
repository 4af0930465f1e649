/*
 * Gives the ASN.1 Compiler DER bytes, built either by BouncyCastle or by the local tlv helper, and
 * checks what its production methods return. Each test wraps a byte array in a fresh Compiler
 * through lee, then calls productions such as Certificate, PKCS7, UserNotice or Extensions and
 * compares fields or re-encoded bytes with the input. sobre and eciDer assemble an EnvelopedData
 * ContentInfo whose KeyTrans recipient points, by issuer and serial 9, at the certificate created
 * in prepara. The cases cover truncated input ending in ParseError, one-, two- and three-octet
 * lengths, indefinite-length BER, optional fields present or absent, and several structures read
 * one after another from the same stream.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Nonce;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ServiceLocator;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AccessDescription;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.UserNotice;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPTest;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7EnvelopedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherRevRefs;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherRevVals;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyTransRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyInformation;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyQualifierInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.DerValue;
import rallelio.libs.org.bouncycastle.asn1.DEREncodable;
import rallelio.libs.org.bouncycastle.asn1.DERInteger;
import rallelio.libs.org.bouncycastle.asn1.DERNull;
import rallelio.libs.org.bouncycastle.asn1.DERObjectIdentifier;
import rallelio.libs.org.bouncycastle.asn1.DEROctetString;
import rallelio.libs.org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import rallelio.libs.org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import rallelio.libs.org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * El Compiler sobre DER hecho con BouncyCastle o a mano: entrada truncada, longitudes largas, BER de
 * longitud indefinida y las producciones que se corrigieron al unir las piezas.
 */
public class CompilerTest {

	/**
	 * CLAVE serves both as the encrypted key and as the 3DES IV parameter; neither value is ever
	 * used to decrypt.
	 */
	static final byte[] CLAVE = new byte[] {1, 2, 3, 4, 5, 6, 7, 8};
	static final byte[] CIFRADO = "contenido cifrado de prueba".getBytes();
	/**
	 * A self-signed certificate with serial 9, referenced by the recipient in sobre through its
	 * issuer name and serial.
	 */
	static X509Certificate cert;

	@BeforeClass
	public static void prepara() throws Exception {
		KeyPair claves = OCSPTest.claves();
		cert = OCSPTest.emite("CN=Destinatario", claves.getPublic(), "CN=Destinatario", claves.getPrivate(), 9);
	}

	/**
	 * Each call reads from a fresh stream; tests that read several structures in a row keep a
	 * single Compiler instead.
	 */
	static Compiler lee(byte[] der) {
		return new Compiler(new ByteArrayInputStream(der));
	}

	static byte[] der(DEREncodable o) throws IOException {
		return o.getDERObject().getEncoded();
	}

	static byte[] cat(byte[]... partes) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : partes)
			o.write(p);
		return o.toByteArray();
	}

	/** TLV DER con la longitud en forma corta o larga. */
	static byte[] tlv(int tag, byte[]... partes) throws IOException {
		byte[] v = cat(partes);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(tag);
		int n = 0;
		// Counts how many octets the length needs by shifting right until it reaches zero.
		for (int l = v.length; l > 0; l >>= 8)
			n++;
		if (v.length < 128)
			o.write(v.length);
		else
			for (o.write(0x80 | n); n > 0; n--)
				o.write(v.length >> (8 * (n - 1)));
		o.write(v);
		return o.toByteArray();
	}

	/** ContentInfo EnvelopedData con un destinatario KeyTrans, el originatorInfo y el EncryptedContentInfo dados. */
	static byte[] sobre(byte[] originatorInfo, byte[] eci) throws Exception {
		// KeyTransRecipientInfo: version 0, IssuerAndSerialNumber built from the certificate's
		// issuer DER and serial 9, rsaEncryption with NULL parameters, and CLAVE as the encrypted
		// key.
		byte[] ktri = tlv(0x30, der(new DERInteger(0)),
				tlv(0x30, cert.getIssuerX500Principal().getEncoded(), der(new DERInteger(9))),
				der(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull())), tlv(0x04, CLAVE));
		// An empty originatorInfo array leaves that optional field out; the recipients go inside a
		// SET (0x31).
		byte[] datos = tlv(0x30, der(new DERInteger(0)), originatorInfo, tlv(0x31, ktri), eci);
		// The EnvelopedData is wrapped in an explicit [0] (0xA0) after the envelopedData content
		// type.
		return tlv(0x30, der(CMSObjectIdentifiers.envelopedData), tlv(0xA0, datos));
	}

	static byte[] eciDer() throws Exception {
		// encryptedContent is an implicit primitive [0] (0x80) that holds CIFRADO directly.
		return tlv(0x30, der(CMSObjectIdentifiers.data), der(new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC,
				new DEROctetString(CLAVE))), tlv(0x80, CIFRADO));
	}

	static void compruebaDestinatario(PKCS7EnvelopedData sobre) {
		assertEquals(1, sobre.countRecipientInfos());
		KeyTransRecipientInfo kt = (KeyTransRecipientInfo) sobre.listRecipientInfos().nextElement();
		assertEquals(BigInteger.valueOf(9), kt.getIssuerAndSerialNumber().serialNumber);
		assertEquals("1.2.840.113549.1.1.1", kt.getKeyEncryptionAlgorithm().getAlgorithm());
		assertArrayEquals(CLAVE, kt.getEncryptedKey());
	}

	/**
	 * The timeout turns a parser that never finishes on truncated input into a test failure.
	 */
	@Test(timeout = 30000)
	public void certificadoTruncadoLanzaParseError() throws Exception {
		byte[] der = cert.getEncoded();
		// The cut points cover empty input, a lone tag byte, a partial length, and cuts inside the
		// body up to one byte short of the end.
		for (int corte : new int[] {0, 1, 3, 40, der.length / 2, der.length - 1}) {
			try {
				lee(Arrays.copyOf(der, corte)).Certificate();
				fail("corte en " + corte);
			} catch (ParseError esperado) {
			}
		}
		// The untruncated encoding must still parse, which proves the failures above come from the
		// truncation alone.
		assertEquals(BigInteger.valueOf(9), lee(der).Certificate().getSerialNumber());
	}

	@Test
	public void longitudesDeUnoDosYTresOctetos() throws Exception {
		// Contents of 200, 300 and 70000 bytes need long-form lengths of one, two and three
		// octets; the byte values repeat every 256.
		for (int n : new int[] {200, 300, 70000}) {
			byte[] datos = new byte[n];
			for (int i = 0; i < n; i++)
				datos[i] = (byte) i;
			byte[] der = tlv(0x30, der(CMSObjectIdentifiers.data), tlv(0xA0, tlv(0x04, datos)));
			assertArrayEquals(datos, (byte[]) ((PKCS7Data) lee(der).PKCS7()).getData());
		}
	}

	@Test
	public void destinatarioKeyTransConContenidoDerYBerIndefinido() throws Exception {
		PKCS7EnvelopedData leido = (PKCS7EnvelopedData) lee(sobre(new byte[0], eciDer())).PKCS7();
		compruebaDestinatario(leido);
		assertArrayEquals(CIFRADO, leido.getEncryptedContentInfo().getEncryptedContent());

		// EncryptedContentInfo BER: SEQUENCE y [0] de longitud indefinida, el contenido en dos OCTET STRING
		byte[] eciBer = cat(new byte[] {0x30, (byte) 0x80}, der(CMSObjectIdentifiers.data),
				der(new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC, new DEROctetString(CLAVE))),
				new byte[] {(byte) 0xA0, (byte) 0x80}, tlv(0x04, Arrays.copyOf(CIFRADO, 10)),
				tlv(0x04, Arrays.copyOfRange(CIFRADO, 10, CIFRADO.length)), new byte[4]);
		leido = (PKCS7EnvelopedData) lee(sobre(new byte[0], eciBer)).PKCS7();
		compruebaDestinatario(leido);
		// The two parts have to be joined back into the full CIFRADO.
		assertArrayEquals(CIFRADO, leido.getEncryptedContentInfo().getEncryptedContent());
	}

	@Test
	public void sobreSinContenidoConOriginatorInfo() throws Exception {
		// originatorInfo [0] holds a certificates [0] with one certificate, which has to come back
		// as exactly one raw certificate choice.
		byte[] der = sobre(tlv(0xA0, tlv(0xA0, cert.getEncoded())), eciDer());
		PKCS7EnvelopedData leido = (PKCS7EnvelopedData) lee(der).PKCS7WithoutContent(new ByteArrayOutputStream());
		compruebaDestinatario(leido);
		assertEquals(1, leido.getRawCertificateChoices().size());
	}

	@Test
	public void userNoticeDeUnaPolitica() throws Exception {
		// The first notice has a noticeRef (IA5String organization "TBS", notice numbers 1 and 7)
		// and a VisibleString (0x1A) text; the second has only an IA5String text.
		byte[] conReferencia = tlv(0x30, tlv(0x30, tlv(0x16, "TBS".getBytes()),
				tlv(0x30, der(new DERInteger(1)), der(new DERInteger(7)))), tlv(0x1A, "Texto visible".getBytes()));
		byte[] soloTexto = tlv(0x30, tlv(0x16, "Texto IA5".getBytes()));
		for (byte[] aviso : new byte[][] {conReferencia, soloTexto}) {
			byte[] politicas = tlv(0x30, tlv(0x30, der(new DERObjectIdentifier("1.2.3.4")),
					tlv(0x30, tlv(0x30, der(new DERObjectIdentifier("1.3.6.1.5.5.7.2.2")), aviso))));
			PolicyInformation politica = lee(politicas).CertificatePolicies()[0];
			assertEquals("1.2.3.4", politica.getPolicyIdentifier());
			PolicyQualifierInfo calificador = (PolicyQualifierInfo) politica.getPolicyQualifiers().elementAt(0);
			// The qualifier comes back as raw bytes and is parsed again with a new Compiler as a
			// UserNotice.
			UserNotice leido = lee(calificador.getQualifier()).UserNotice();
			// The identity comparison tells which of the two notices is being checked.
			if (aviso == soloTexto) {
				assertNull(leido.noticeRef);
				assertEquals("Texto IA5", leido.displayText);
			} else {
				assertEquals("TBS", leido.noticeRef.displayText);
				assertArrayEquals(new Integer[] {1, 7}, leido.noticeRef.noticeNumbers);
				assertEquals("Texto visible", leido.displayText);
			}
		}
	}

	@Test
	public void ediPartyNameConYSinAsignador() throws Exception {
		// EDIPartyName is tried both with and without the optional nameAssigner [0]. The INTEGER 5
		// placed after it must then be read by entero, which shows the parser consumed exactly the
		// EDIPartyName bytes.
		byte[] parte = tlv(0xA1, tlv(0x13, "Parte".getBytes()));
		for (byte[] edi : new byte[][] {tlv(0x30, tlv(0xA0, tlv(0x13, "Asignador".getBytes())), parte), tlv(0x30, parte)}) {
			Compiler c = lee(cat(edi, der(new DERInteger(5))));
			assertNotNull(c.EDIPartyName());
			assertEquals(BigInteger.valueOf(5), c.entero());
		}
	}

	@Test
	public void parametrosNullDeRsaYSha1WithRsa() throws Exception {
		byte[] sha1 = der(new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption, new DERNull()));
		byte[] rsa = der(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull()));
		// Three AlgorithmIdentifiers back to back are read in order by the same Compiler.
		Compiler c = lee(cat(sha1, rsa, sha1));
		for (byte[] esperado : new byte[][] {sha1, rsa, sha1}) {
			AlgorithmID leido = c.AlgorithmIdentifier();
			// Los NULL de las firmas RSA se leen como NULL; los demás quedan como parámetros en bruto
			if (esperado == sha1)
				assertFalse(leido.hasParameters());
			else
				assertArrayEquals(new byte[] {5, 0}, leido.getRawParameters());
			// In both cases re-encoding has to reproduce the input bytes exactly.
			assertArrayEquals(esperado, leido.getEncoded());
		}
	}

	@Test
	public void serviceLocatorSeguidoDeOtraExtension() throws Exception {
		ServiceLocator locator = new ServiceLocator(new Name("CN=Emisor,O=TBS,C=ES"));
		AccessDescription ad = new AccessDescription();
		ad.accessMethod = "1.3.6.1.5.5.7.48.1";
		ad.accessLocation = new GeneralName(new DerValue((byte) 0x86, "http://ocsp.example.com".getBytes()), false);
		// Two identical OCSP access descriptions with a URI GeneralName (tag 0x86) make the
		// locator's inner sequence hold more than one element.
		locator.setLocator(new AccessDescription[] {ad, ad});
		Extensions exts = new Extensions();
		exts.addExtension(locator);
		exts.addExtension(new Nonce(new byte[] {0x04, 0x01, 7}));
		BAOSInvertido baos = new BAOSInvertido();
		// The extensions are encoded into a BAOSInvertido, and its toByteArray output is parsed
		// back below.
		exts.encode(baos);

		// The ServiceLocator comes first, so the parser has to stop exactly at its end to find the
		// Nonce that follows.
		Extensions leidas = lee(baos.toByteArray()).Extensions();
		assertEquals(2, leidas.countExtensions());
		assertArrayEquals(locator.getEncoded(), leidas.getExtension(ServiceLocator.oid).getEncoded());
		assertArrayEquals(new byte[] {0x04, 0x01, 7}, ((Nonce) leidas.getExtension(Nonce.oid)).getValue());
	}

	/** El valor ANY de OtherRevVals y OtherRevRefs ya va codificado: se escribe tal cual y se relee igual. */
	@Test
	public void otrosValoresYReferenciasDeRevocacionSeRecodificanIgual() throws Exception {
		// The ANY value is the OCTET STRING 04 02 01 02; both OtherRevVals (through getEncoded)
		// and OtherRevRefs (through encode) must give back the input sequence unchanged.
		byte[] valor = der(new DEROctetString(new byte[] {1, 2}));
		byte[] esperado = tlv(0x30, der(new DERObjectIdentifier("1.2.3.4")), valor);
		assertArrayEquals(esperado, lee(esperado).OtherRevVals().getEncoded());
		BAOSInvertido refs = new BAOSInvertido();
		lee(esperado).OtherRevRefs().encode(refs);
		assertArrayEquals(esperado, refs.toByteArray());
	}
}

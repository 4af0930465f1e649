/*
 * Encodes RFC 3161 time-stamp structures and parses them back. A request carrying a nonce, a
 * policy and certReq must keep each field and re-encode to identical bytes. A granted response
 * wraps a TSTInfo signed with a self-signed certificate from OCSPTest, and its generation time and
 * message imprint must survive. A rejection response must come back with its status and without a
 * token.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPTest;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7TSTInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;

/**
 * Peticiones y respuestas de sellado de tiempo (RFC 3161): se codifican y se vuelven a leer.
 */
public class TimeStampTest {

	@Test
	public void peticionConNonceYPoliticaSeCodificaYSeLee() throws Exception {
		// The data is hashed with SHA1 into the message imprint, and the true argument is the
		// certReq flag checked below.
		TimeStampReq peticion = new TimeStampReq("datos a sellar".getBytes("UTF-8"), BigInteger.ONE, true,
				"SHA1", (ProviderInfoSet) null);
		peticion.setNonce(new BigInteger("1234567890123"));
		peticion.setReqPolicy("1.2.3.4.5");
		byte[] der = peticion.getEncoded();

		TimeStampReq leida = TimeStampReq.getInstance(der);
		assertEquals(new BigInteger("1234567890123"), leida.getNonce());
		assertEquals("1.2.3.4.5", leida.getReqPolicy());
		assertTrue(leida.isCertReq());
		assertArrayEquals(peticion.getMessageImprint().getHashedMessage(),
				leida.getMessageImprint().getHashedMessage());
		// Re-encoding the parsed request must give byte-identical DER.
		assertArrayEquals(der, leida.getEncoded());
	}

	@Test
	public void respuestaConTokenFirmadoYRechazoSeLeen() throws Throwable {
		KeyPair kp = OCSPTest.claves();
		X509Certificate cert = OCSPTest.emite("CN=TSA Prueba", kp.getPublic(), "CN=TSA Prueba", kp.getPrivate(), 5);
		// Drops the milliseconds so that the equality check on genTime works; for example,
		// 1700000000123 becomes 1700000000000.
		Date genTime = new Date(System.currentTimeMillis() / 1000 * 1000);
		MessageImprint imprint = new MessageImprint("Hola Prueba!!!".getBytes("UTF-8"), "SHA1", null);
		PKCS7TSTInfo tstInfo = new PKCS7TSTInfo(BigInteger.ONE, "1.2.3.4.5.6.7.8.9", imprint,
				new BigInteger("324234"), genTime, false, false);
		TimeStampResp respuesta = new TimeStampResp(new PKIStatusInfo(PKIStatusInfo.GRANTED));
		// The token is SignedData over the TSTInfo, signed with the private key that matches cert.
		respuesta.setTimeStampToken(new PKCS7SignedData((PKCS7) tstInfo, cert, kp.getPrivate(), false, "SHA1",
				true, (String) null, true, false, 3L));

		TimeStampResp leida = TimeStampResp.getInstance(respuesta.getEncoded());
		assertEquals(PKIStatusInfo.GRANTED, leida.getStatus().getStatus());
		PKCS7TSTInfo leido = (PKCS7TSTInfo) leida.getTimeStampToken().getData();
		assertEquals(genTime, leido.getGenTime());
		assertArrayEquals(imprint.getHashedMessage(), leido.getMessageImprint().getHashedMessage());

		TimeStampResp rechazo = TimeStampResp.getInstance(
				new TimeStampResp(new PKIStatusInfo(PKIStatusInfo.REJECTION)).getEncoded());
		assertEquals(PKIStatusInfo.REJECTION, rechazo.getStatus().getStatus());
		// A rejection carries no token, so its getter returns null.
		assertNull(rechazo.getTimeStampToken());
	}
}

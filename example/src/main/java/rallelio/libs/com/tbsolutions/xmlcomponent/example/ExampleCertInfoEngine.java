package rallelio.libs.com.tbsolutions.xmlcomponent.example;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.CertificateChainInfo;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.impl.DefaultCertInfoEngineImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ParamsX509Info;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.SignCertsIntermediateInformation;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Constants;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;

/**
 * Motor de certificados del ejemplo: las claves y certificados de firma salen de un PKCS#12 y los
 * certificados se validan (fechas y firma del emisor) contra un almacén de certificados de confianza.
 * No consulta OCSP ni CRL en línea; la revocación sólo se comprueba con las CRL que trae una firma
 * (validateFromDataS). XMLComponent crea la instancia por su nombre, así que el PKCS#12 y el almacén
 * de confianza se dan antes con {@link #configure}.
 */
public class ExampleCertInfoEngine extends DefaultCertInfoEngineImpl {

	private static Log log = UtilLogs.getLog(ExampleCertInfoEngine.class);

	/**
	 * These fields are static, so one configure call applies to every engine instance XMLComponent
	 * creates, and a later call replaces it for all of them.
	 */
	private static KeyStore keys;
	private static char[] password;
	private static TbscryptoKS trusted;

	/**
	 * @param pkcs12 almacén con las claves privadas de firma (alias = ParamsSignInfo.signatureCertificates)
	 * @param pkcs12Password contraseña de las claves
	 * @param trustedCerts almacén con los certificados de confianza
	 */
	public static void configure(KeyStore pkcs12, char[] pkcs12Password, KeyStore trustedCerts) {
		keys = pkcs12;
		password = pkcs12Password;
		trusted = new TbscryptoKS(trustedCerts);
	}

	/**
	 * Almacén de confianza con los certificados de CA de las cadenas de un PKCS#12 (todos menos el
	 * primero de cada cadena) y sus certificados de confianza.
	 */
	public static KeyStore caCertificates(KeyStore pkcs12) throws Exception {
		// load(null, null) initialises an empty in-memory store, which setCertificateEntry needs
		// first.
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null, null);
		for (Enumeration e = pkcs12.aliases(); e.hasMoreElements();) {
			String alias = (String) e.nextElement();
			java.security.cert.Certificate[] chain = pkcs12.getCertificateChain(alias);
			// An alias without a chain is a trusted-certificate entry, so it is copied as it is.
			if (chain == null)
				ks.setCertificateEntry(alias, pkcs12.getCertificate(alias));
			// This starts at 1 so the signer's own certificate (chain[0]) is never trusted. A CA
			// shared by two chains is stored twice, once per alias, for example "firmante1-ca1"
			// and "firmante2-ca1".
			for (int i = 1; chain != null && i < chain.length; i++)
				ks.setCertificateEntry(alias + "-ca" + i, chain[i]);
		}
		return ks;
	}

	@Override
	public SignCertsIntermediateInformation getSignCertsIntermediateInformation(ParamsSignInfo params) throws Exception {
		SignCertsIntermediateInformation info = new SignCertsIntermediateInformation();
		String[] aliases = params.getSignatureCertificates();
		if (aliases == null || aliases.length == 0) {
			info.setResultInfo(new ResultInfo(true, "EXAMPLE_SCI_NAL", "No se han indicado certificados de firma."));
			return info;
		}
		X509Certificate[] certs = new X509Certificate[aliases.length];
		PrivateKey[] privateKeys = new PrivateKey[aliases.length];
		for (int i = 0; i < aliases.length; i++) {
			// One missing or non-key alias rejects the whole request, and no certificates or keys
			// are set on info.
			if (aliases[i] == null || !keys.isKeyEntry(aliases[i])) {
				info.setResultInfo(new ResultInfo(true, "EXAMPLE_SCI_CNK", "El certificado " + aliases[i] + " no se encuentra en el PKCS#12."));
				return info;
			}
			certs[i] = (X509Certificate) keys.getCertificate(aliases[i]);
			// Every key is read with the single password given to configure.
			privateKeys[i] = (PrivateKey) keys.getKey(aliases[i], password);
		}
		info.setObjArrayX509Certificate(certs);
		info.setObjArrayPrivateKey(privateKeys);
		info.setResultInfo(new ResultInfo(false, "", ""));
		return info;
	}

	@Override
	public ResultVerifyCertInfo verificaCertsStatus(ParamsX509Info params, Date time, boolean skipOcspCheck) {
		// skipOcspCheck is ignored. Without revocation data, validate checks only dates and the
		// issuer signature.
		return validate(params, time, null);
	}

	@Override
	public ResultVerifyCertInfo validateFromDataS(ParamsX509Info params, ArrayList revocationData, Date currentDate, Date certGenDate) {
		// The certificate generation date takes priority over the current date when it is given.
		return validate(params, certGenDate != null ? certGenDate : currentDate, revocationData);
	}

	/** Toda la cadena hasta el almacén de confianza. */
	@Override
	public int getLimitVerify(X509Certificate cert) throws Exception {
		return -1;
	}

	@Override
	public TbscryptoKS getConfidenceKeyStore() {
		return trusted;
	}

	/**
	 * Estado de cada certificado de params.certArray (Base64 de DER) y de su cadena en el almacén de
	 * confianza, hasta el nivel validityLimit (-1 toda; al menos el propio certificado): 2 fuera de
	 * vigencia, 3 sin emisor de confianza que lo verifique, y con revocationData, hasta el nivel
	 * revocationLimit, 4 revocado o 5 sin CRL del emisor; 6 correcto.
	 */
	private static ResultVerifyCertInfo validate(ParamsX509Info params, Date date, List revocationData) {
		ResultVerifyCertInfo result = new ResultVerifyCertInfo();
		Date when = date != null ? date : new Date();
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			String[] encoded = params.getCertArray();
			Integer[][] state = new Integer[encoded.length][];
			for (int i = 0; i < encoded.length; i++) {
				X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(BASE64Decoder.decode(encoded[i])));
				CertificateChainInfo chainInfo = new CertificateChainInfo();
				trusted.buildCertificateChain(cert, chainInfo);
				X509Certificate[] chain = chainInfo.getCertificateChain();
				int levels = levels(params.getValidityLimit(), chain.length);
				// Even with a limit of 0, one level (the certificate itself) is still checked.
				state[i] = new Integer[levels == 0 ? 1 : levels];
				for (int j = 0; j < state[i].length; j++) {
					int s = Constants.CERTIFICATE_OK;
					// The checks run in order and stop at the first failure. Revocation is looked
					// at only for a certificate that is in date and trusted, and only within
					// revocationLimit.
					if (!rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.chequeaValidez(chain[j], when))
						s = Constants.CERTIFICATE_NOT_VALID;
					else if (!rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.chequeaValidezYverifica(chain[j], trusted, when))
						s = Constants.CERTIFICATE_UNTRUSTED;
					else if (revocationData != null && j < levels(params.getRevocationLimit(), chain.length))
						s = revocationState(chain[j], verifiedCrls(revocationData, j + 1 < chain.length ? chain[j + 1] : chain[j], when));
					state[i][j] = new Integer(s);
				}
			}
			result.setState(state);
			result.setResultInfo(new ResultInfo(false, "", ""));
		} catch (Exception e) {
			log.writeTrace(10, "Error validando certificados: " + TBSException.getStackTrace(e));
			result.setResultInfo(new ResultInfo(true, "EXAMPLE_VAL_ERR", "Error validando certificados: " + e.getMessage()));
		}
		return result;
	}

	private static int levels(int limit, int chainLength) {
		// For example, limit -1 with a chain of 3 gives 3, limit 1 gives 1, and limit 5 with a
		// chain of 2 gives 2.
		return limit < 0 ? chainLength : Math.min(limit, chainLength);
	}

	/** CRL de revocationData firmadas por issuer y no caducadas en when. */
	private static List verifiedCrls(List revocationData, X509Certificate issuer, Date when) {
		List crls = new ArrayList();
		for (int k = 0; k < revocationData.size(); k++) {
			Object o = revocationData.get(k);
			// Entries that are not CRLs are skipped.
			if (!(o instanceof X509CRL))
				continue;
			X509CRL crl = (X509CRL) o;
			// A CRL whose signature does not verify with issuer's key is dropped silently, not
			// reported.
			try {
				crl.verify(issuer.getPublicKey());
			} catch (Exception e) {
				continue;
			}
			// A CRL with no nextUpdate is kept. One whose nextUpdate equals when is still current,
			// because after is strict.
			if (crl.getNextUpdate() == null || !when.after(crl.getNextUpdate()))
				crls.add(crl);
		}
		return crls;
	}

	/** 6 si una CRL del emisor no lo lista, 4 si lo lista, 5 si no hay CRL del emisor. */
	private static int revocationState(X509Certificate cert, List revocationData) {
		for (int k = 0; k < revocationData.size(); k++) {
			Object o = revocationData.get(k);
			// The first CRL whose issuer name matches decides the result, and later CRLs from the
			// same issuer are not read. Any state other than 1 counts as not revoked.
			if (o instanceof X509CRL && ((X509CRL) o).getIssuerX500Principal().equals(cert.getIssuerX500Principal()))
				return rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getStateOfCertFromCRL((X509CRL) o, cert) == 1
					? Constants.CERTIFICATE_REVOKED : Constants.CERTIFICATE_OK;
		}
		return Constants.CERTIFICATE_NOT_VERIFIED;
	}
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider;

import java.security.Provider;

/**
 * Security provider registering the X.509 certificate factory and the PBKDF2 classes.
 */
public final class TBSProvider extends Provider
{

	private static String description = "Tools Banking Security Provider v1.01";

	/**
	 * Creates the provider named "TBSProvider".
	 */
	public TBSProvider() {
		this(null);
	}

	/**
	 * Creates the provider with its name changed to "TBSProvider-{suffix}"
	 * when a non-empty suffix is given.
	 */
	public TBSProvider(String suffix) {
		// The name is "TBSProvider" for a null or empty suffix; otherwise suffix "a" gives
		// "TBSProvider-a". Version 1.01 matches the description text.
		super(joinName("TBSProvider", suffix), 1.01, description);

		put("CertificateFactory.X.509", "rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.CertAndCRLFactory");
		// Lets "X509" be requested and resolve to the "X.509" factory entry.
		put("Alg.Alias.CertificateFactory.X509", "X.509");

		put("KeyGenerator.PBKDF2",
				"rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs5.PBKDF2");
		put("Alg.Alias.KeyGenerator.1.2.840.113549.1.5.12",
				"PBKDF2");
		put("AlgorithmParameters.PBKDF2",
				"rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs5.PBEParameters");
		put("Alg.Alias.AlgorithmParameters.1.2.840.113549.1.5.12",
				"PBKDF2");
	}

	// Method used to join mechanism/class name and suffix.
	private static String joinName(final String base, final String suffix) {
		// Null and empty suffixes are treated alike.
		if ((suffix == null) || ("".equals(suffix)))
			return base;
		else
			return base + "-" + suffix;
	}

}

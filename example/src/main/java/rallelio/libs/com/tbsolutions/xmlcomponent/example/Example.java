/*
 * Loads a PKCS#12 keystore and hands its keys to ExampleCertInfoEngine, along with a trust store
 * built from its CA certificates. It then either signs an XML file as enveloped XMLDSig with the
 * keystore's first private key, or verifies a signed file. The engine keeps this setup in static
 * fields, so configure runs before the XMLComponent is built and used. Results are printed; the
 * exit status is 2 for bad usage, 1 for any error or invalid signature, and 0 otherwise.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.example;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;

import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXMLInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Constants;

/**
 * Firma un documento XML (XMLDSig enveloped) con la primera clave de un PKCS#12, o verifica un
 * documento firmado (formato autodetectado) confiando en los certificados de CA del PKCS#12.
 * Uso: {@code sign <pkcs12> <password> <in.xml> <out.xml>} | {@code verify <pkcs12> <password> <in.xml>}
 */
public class Example {

	public static void main(String[] args) throws Throwable {
		// && binds tighter than ||, so "sign" needs exactly five arguments while "verify" needs at
		// least four; "sign k p in.xml", with four arguments, is rejected.
		if (args.length < 4 || !(args[0].equals("sign") && args.length == 5 || args[0].equals("verify"))) {
			System.err.println("uso: sign <pkcs12> <password> <in.xml> <out.xml> | verify <pkcs12> <password> <in.xml>");
			System.exit(2);
		}
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[1])) {
			p12.load(in, args[2].toCharArray());
		}
		// The same keystore password also unlocks the private keys when the engine later reads
		// them.
		ExampleCertInfoEngine.configure(p12, args[2].toCharArray(), ExampleCertInfoEngine.caCertificates(p12));
		XMLComponent component = new XMLComponent("/example.properties");
		byte[] data = Files.readAllBytes(Paths.get(args[3]));

		if (args[0].equals("sign")) {
			ParamsSignXMLInfo params = new ParamsSignXMLInfo();
			params.setDataType(new Long(Constants.XMLDSIG_FORMAT));
			params.setData(data);
			params.setEnveloped(Boolean.TRUE);
			params.setDetached(Boolean.FALSE);
			params.setAttachedCertPathLength(new Integer(1));
			params.setDigestAlgorithm(new Long(Constants.SHA256_DIGEST_ALGORITHM));
			params.setSignatureCertificates(new String[] { firstKeyAlias(p12) });
			ResultSignInfo result = component.signXMLDSig(params, false);
			print("firma", result.getResultInfo());
			// The output file is written only when signed data came back, encoded with the charset
			// XMLUtil.getEncoding reports, with "UTF-8" passed as its default.
			if (result.getSignedData() != null)
				Files.write(Paths.get(args[4]), result.getSignedData().getBytes(XMLUtil.getEncoding(result.getSignedData(), "UTF-8")));
			// Exiting here means the verification code below runs only for "verify".
			System.exit(result.getResultInfo().getError() ? 1 : 0);
		}

		ParamsVerifyInfo params = new ParamsVerifyInfo();
		params.setDataType(new Long(0L));
		params.setData(new String(data, XMLUtil.getEncoding(data, "UTF-8")));
		ResultVerifyInfoSet result = component.verifySign(params, false);
		print("verificacion", result.getResultInfo());
		ArrayList signatures = result.getArrayList();
		// Starts false when the whole verification reported an error or found no signatures, so a
		// document without signatures exits with 1.
		boolean allValid = !result.getResultInfo().getError() && signatures != null && !signatures.isEmpty();
		for (int i = 0; signatures != null && i < signatures.size(); i++) {
			ResultVerifyInfo r = (ResultVerifyInfo) signatures.get(i);
			System.out.println("firma " + i + ": verifyResult=" + r.getVerifyResult() + " (0 = correcta) firmante=" + r.getSubject());
			print("firma " + i, r.getResultInfo());
			// Once a signature has no result or one other than SIGNATURE_OK, &= keeps the flag
			// false for the rest of the loop.
			allValid &= r.getVerifyResult() != null && r.getVerifyResult().intValue() == Constants.SIGNATURE_OK;
		}
		System.exit(allValid ? 0 : 1);
	}

	/**
	 * Returns the first alias, in the keystore's enumeration order, that holds a key entry;
	 * aliases holding only certificates are skipped.
	 */
	private static String firstKeyAlias(KeyStore p12) throws Exception {
		for (Enumeration e = p12.aliases(); e.hasMoreElements();) {
			String alias = (String) e.nextElement();
			if (p12.isKeyEntry(alias))
				return alias;
		}
		throw new IllegalArgumentException("El PKCS#12 no tiene ninguna clave privada");
	}

	private static void print(String what, ResultInfo info) {
		if (info != null)
			System.out.println(what + ": error=" + info.getError() + " code=" + info.getSubCode() + " message=" + info.getMessage());
	}
}

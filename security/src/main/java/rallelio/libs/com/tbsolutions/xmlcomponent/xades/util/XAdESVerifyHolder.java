package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;

/**
 * Datos intermedios de la verificacion de una firma XAdES (la firma, su indice en el SignedDoc,
 * el certificado firmante y su ruta, y los resultados y errores de cada paso).
 */
public class XAdESVerifyHolder {

	public SignatureType thisSig;

	public int indexOfSigner;

	public X509Certificate signersCert;

	public Vector completePath;

	public int resVerifyCert;

	public ResultVerifyCertInfo resX509Info;

	/**
	 * Public fields with no initialisation. Both lists stay null until the verification code
	 * assigns them.
	 */
	public ArrayList errs;

	public ArrayList errorsList;
}

package rallelio.libs.com.tbsolutions.xmlcomponent.iface;

import java.security.KeyStore;

/**
 * Interfaz para la implementacion por el desarrollador con el 
 * objetivo de proporcionar un KeyStore de certificados OCSP. 
 */
public interface OCSPEngineIface {


	/**
	 * Proporciona un KeyStore para la validacion OCSP. Es posible
	 * devolver null.
	 * 
	 * @return KeyStore o null
	 */
	public KeyStore getOcspKeyStore();
	

	/**
	 * Proporciona el password de la clave privada del certificado OCSP
	 * 
	 * @param alias Alias de certificado
	 * @return Password de clave privada
	 */
	public String getOCSPCertificatePassword(String alias);
}

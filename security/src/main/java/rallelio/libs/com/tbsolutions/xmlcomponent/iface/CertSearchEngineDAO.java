package rallelio.libs.com.tbsolutions.xmlcomponent.iface;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

/**
 * Interfaz que permite el acceso generico a BBDD de
 * certificados.
 */
public interface CertSearchEngineDAO {

	/**
	 * Obtiene un certificado como objeto X509Cerificate a partir
	 * de su issuer y su serial number.
	 * 
	 * Devuelve null si no se encuentra el certificado
	 * 
	 * @param issuer
	 * @param serialNumber
	 */
	public abstract X509Certificate getCertificate(String issuer, BigInteger serialNumber);

	/**
	 * Obtiene un certificado como objeto X509Cerificate a partir
	 * a partir del sujectKeyIdentifier
	 * 
	 * Devuelve null si no se encuentra el certificado
	 * 
	 * @param subjectKeyIdentifier
	 */
	public abstract X509Certificate getCertificate(byte[] subjectKeyIdentifier);

	/**
	 * Obtiene la cadena de certificacion completa para un determinado certificado.
	 * 	
	 * @param cert Certificado
	 * @param temporalMode Indica si realiza busqueda en el SC temporal o no
	 * @return Cadena de certificacion que comienza por el certificado depositado en cert
	 */
	public abstract X509Certificate[] getCertificateChain(
			X509Certificate cert, int temporalMode);

}

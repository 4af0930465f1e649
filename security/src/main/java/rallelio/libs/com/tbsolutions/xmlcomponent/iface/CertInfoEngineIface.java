package rallelio.libs.com.tbsolutions.xmlcomponent.iface;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager.CertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager.CertTypeInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ParamsX509Info;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.SignCertsIntermediateInformation;

/**
 * Interface par la obtención de información de certificados.
 */
public interface CertInfoEngineIface {

	
	/**
	 * Obtiene un resultado de validación para el conjunto de certificados que forman parte de la cadena
	 * pero aún no se encuentran disponibles en el KeyInfo ni en el almacen de certificados.
	 * 
	 * @param params
	 * @throws Exception
	 */
	public SignCertsIntermediateInformation getSignCertsIntermediateInformation(ParamsSignInfo params) throws Exception;
	

	
	/**
	 * Método que realiza la verificación de los certificados que forman
	 * parte de la cadena de certificación.
	 * 
	 * @param params
	 * @param time
	 * @param skipOcspCheck
	 */
	public ResultVerifyCertInfo verificaCertsStatus(ParamsX509Info params, Date time, boolean skipOcspCheck);
	
	
	
	/**
	 * Devuelve true si el certificado puede ser utilizado para operaciones 
	 * de firma digital
	 * 
	 * @param cert Certificado
	 * @return true si el certificado es valida para firma digital
	 */
	public boolean verificaUsoCertSignatureOperation(X509Certificate cert);
	
	
	/**
	 * Obtiene informacion referente al certificado utilizado para la firma
	 * 
	 * @param cert
	 * @throws Exception
	 */
	public CertInfo getCertInfo(X509Certificate cert) throws Exception;
	
	
	/**
	 * Obtiene informacion relativa al emisor del certificado
	 * 
	 * @param cert
	 * @throws Exception
	 */
	public CertTypeInfo getCertTypeInfo(X509Certificate cert) throws Exception;
	
	
	/**
	 * Obtiene el numero maximo de verificaciones de certificado que se deseanmantener sobre el certificado en el SC
	 * 
	 * @param cert Certificado sobre el que se realizaran las verificaciones
	 * @return -1 en caso de almacenar todas las verificaciones, 0 en caso de no hacerlo y el numero maximo de verificaciones 
	 * recibidas en otro caso. 
	 * @throws Exception
	 */
	public int getLimitVerify(X509Certificate cert) throws Exception;
	
	
	/**
	 * Realiza la validación de certificdos a partir del depositoYGestorCertificados
	 * 
	 * @param params
	 * @param arrayList
	 * @param currentDate
	 * @param certGenDate
	 */
	public ResultVerifyCertInfo validateFromDataS(ParamsX509Info params, ArrayList arrayList,
			Date currentDate, Date certGenDate);
	
	
	/**
	 * Devuelve el keystore de conficanza
	 */
	public TbscryptoKS getConfidenceKeyStore();
}

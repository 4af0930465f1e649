package rallelio.libs.com.tbsolutions.xmlcomponent.iface;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager.AlgorithmInfo;

/**
 * Supplies providers, algorithm data and JCA engine instances for signing and digesting.
 */
public interface ProviderEngineIface {
	
	/**
	 * 
	 * @return ProviderInfoSet
	 */
	public ProviderInfoSet loadProviders();
	
	
	/**
	 * Looks up algorithm data by numeric identifier, which is boxed and may be null.
	 */
	public AlgorithmInfo getAlgorithm(Long algorithmId) throws Exception;
	
	
	/**
	 * Like getAlgorithm, but the flag selects the response variant of the algorithm data.
	 */
	public AlgorithmInfo getAlgorithmResponse(Long algorithmId, boolean wantsAlgResponse) throws Exception;
	
	
    /**
     * Returns a Signature instance that implements the algorithm named by 
     * algorithm
     * 
     * @param algorithm Nombre del algoritmo de firma
     * @param providerInfoSets Proveedores pedidos para los distintos algoritmos de firma
     * @return Firma
     * @exception NoSuchAlgorithmException En caso de algoritmo no implementado
     */
	public Signature getSignatureInstance(String algorithm, ProviderInfoSet providerInfoSets) throws NoSuchAlgorithmException;

	
	/**
	 * Método que obtiene un MessageDigest del proveedor de servicio asociado 
	 * 
	 * @param algorithm Algoritmo de digestión a utilizar
	 * @return MessageDigest Objeto para realizar digestiones arbitrarias
	 * @exception NoSuchAlgorithmException En caso de algoritmo no implemenatdo
	 */
    public MessageDigest getMessageDigestInstance(String algorithm) throws java.security.NoSuchAlgorithmException;
}

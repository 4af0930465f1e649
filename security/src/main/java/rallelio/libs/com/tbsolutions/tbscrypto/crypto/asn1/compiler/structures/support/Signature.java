package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;

/**
 * Firma opcional de una petición OCSP: algoritmo, valor y certificados.
 */
public class Signature
{
    public AlgorithmID algID;
    public byte[] sign;
    /**
     * Uses the platform certificate type, unlike the other structures in this package.
     */
    public java.security.cert.X509Certificate[] certs;
}

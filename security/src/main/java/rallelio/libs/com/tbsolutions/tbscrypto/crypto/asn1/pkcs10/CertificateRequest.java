package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;

/**
 * Petición de certificado PKCS#10 (CertificationRequest) tal como la analiza el Compiler:
 * la información de la petición, el algoritmo de firma y la firma.
 */
public class CertificateRequest {

    /**
     * All fields stay null until set. Nothing here checks that the request is complete.
     */
    private CertificateRequestInfo certificateRequestInfo;
    private AlgorithmID algorithm;
    private byte[] sign;

    public CertificateRequestInfo getCertificateRequestInfo() {
        return certificateRequestInfo;
    }

    public void setCertificateRequestInfo(CertificateRequestInfo certificateRequestInfo) {
        this.certificateRequestInfo = certificateRequestInfo;
    }

    public AlgorithmID getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(AlgorithmID algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * @return los bytes del BIT STRING de la firma
     */
    public byte[] getSign() {
        return sign;
    }

    /**
     * Stores the array itself, so the caller's later changes show through getSign.
     */
    public void setSign(byte[] sign) {
        this.sign = sign;
    }
}

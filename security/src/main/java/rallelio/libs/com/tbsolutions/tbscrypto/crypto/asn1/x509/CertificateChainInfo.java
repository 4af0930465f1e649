package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509;

import java.security.cert.X509Certificate;

/**
 * Resultado de construir la cadena de un certificado del almacén de confianza
 * (Util.verifyCertificateChains): la cadena, del certificado a la raíz, y un código de error.
 */
public class CertificateChainInfo {

    /** Cadena completa y verificada hasta un certificado autofirmado */
    public static final int OK = 0;
    /** Certificado no encontrado en el almacén */
    public static final int CERTIFICATE_NOT_FOUND = 1;
    /** No se encuentra en el almacén el emisor de algún certificado de la cadena, o su firma no verifica */
    public static final int ISSUER_NOT_FOUND = 2;

    /**
     * A fresh instance reports OK with an empty chain until the builder sets other values.
     */
    private int error = OK;
    private X509Certificate[] certificateChain = new X509Certificate[0];

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    /**
     * @return la cadena construida, del certificado hacia la raíz (incompleta si hay error)
     */
    public X509Certificate[] getCertificateChain() {
        // Returns the stored array itself, so changes made by the caller are visible here.
        return certificateChain;
    }

    public void setCertificateChain(X509Certificate[] certificateChain) {
        this.certificateChain = certificateChain;
    }
}

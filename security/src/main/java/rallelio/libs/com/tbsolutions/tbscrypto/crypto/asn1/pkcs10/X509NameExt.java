package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10;

import rallelio.libs.org.bouncycastle.asn1.x509.X509Name;

/**
 * Nombre X.509 de BouncyCastle construido a partir de un DN en texto, para las peticiones
 * y certificados que genera PKCS10CertificateRequest.
 */
public class X509NameExt extends X509Name {

    /**
     * The DN text goes straight to the X509Name constructor for parsing, with no check added here.
     */
    public X509NameExt(String dn) {
        super(dn);
    }
}

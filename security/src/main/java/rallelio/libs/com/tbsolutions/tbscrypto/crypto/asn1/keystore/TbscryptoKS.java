package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.keystore;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.CertificateChainInfo;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Almacén de certificados de confianza: envuelve un java.security.KeyStore y ofrece búsquedas
 * por sujeto, por hash SHA-1 de la clave pública y por emisor, y la construcción de cadenas.
 */
public class TbscryptoKS {

    private static Log log = Util.getLog(TbscryptoKS.class);

    private KeyStore ks;

    /**
     * @param ks KeyStore ya cargado con los certificados de confianza
     */
    public TbscryptoKS(KeyStore ks) {
        this.ks = ks;
    }

    public KeyStore getKs() {
        return ks;
    }

    /**
     * @param subject nombre distinguido del sujeto
     * @return los certificados del almacén cuyo sujeto coincide, en el orden de sus alias
     */
    public X509Certificate[] findAllCertificatesWithSubject(String subject) throws KeyStoreException {
        Name wanted;
        try {
            // A subject that cannot be parsed gives an empty array instead of an exception.
            wanted = new Name(subject);
        } catch (IOException e) {
            log.writeTrace(10, "Sujeto no analizable: " + subject);
            return new X509Certificate[0];
        }
        ArrayList found = new ArrayList();
        Enumeration aliases = ks.aliases();
        while (aliases.hasMoreElements()) {
            Certificate cert = ks.getCertificate((String) aliases.nextElement());
            // A null entry or a non-X.509 certificate fails instanceof and is skipped.
            if (cert instanceof X509Certificate) {
                try {
                    // Compares parsed Name objects through Name.equals rather than the DN strings.
                    if (wanted.equals(new Name(((X509Certificate) cert).getSubjectDN().getName()))) {
                        found.add(cert);
                    }
                } catch (IOException e) {
                    // A certificate whose subject cannot be parsed is skipped, so the search still
                    // covers the other aliases.
                    log.writeTrace(10, "Sujeto de certificado no analizable, se ignora: " + ((X509Certificate) cert).getSubjectDN());
                }
            }
        }
        return (X509Certificate[]) found.toArray(new X509Certificate[found.size()]);
    }

    /**
     * @param sha1OfKey hash SHA-1 de la clave pública (valor del BIT STRING, como el KeyHash de OCSP)
     * @return los certificados del almacén cuya clave pública tiene ese hash
     */
    public X509Certificate[] findAllCertificatesWihtSKI(byte[] sha1OfKey) throws KeyStoreException {
        ArrayList found = new ArrayList();
        Enumeration aliases = ks.aliases();
        while (aliases.hasMoreElements()) {
            Certificate cert = ks.getCertificate((String) aliases.nextElement());
            if (cert instanceof X509Certificate) {
                try {
                    // The input must be the hash of the key's BIT STRING octets, not of the whole
                    // encoded key, or nothing matches.
                    if (Arrays.equals(sha1OfKey, CertID.calculateIssuerKeyHash(cert.getPublicKey(), AlgorithmID.sha1))) {
                        found.add(cert);
                    }
                } catch (Exception e) {
                    // A failure on one certificate is logged and skipped, and the loop goes on.
                    log.writeTrace(10, "Error calculando el hash de la clave p\u00fablica: " + TBSException.getStackTrace(e));
                }
            }
        }
        return (X509Certificate[]) found.toArray(new X509Certificate[found.size()]);
    }

    /**
     * @param cert certificado buscado
     * @param index número de coincidencia (0 = el primer alias que contiene el certificado)
     * @return el alias, o null si no hay tantas coincidencias
     */
    public String getAlias(X509Certificate cert, int index) throws KeyStoreException {
        Enumeration aliases = ks.aliases();
        while (aliases.hasMoreElements()) {
            String alias = (String) aliases.nextElement();
            // index is decremented only on a match. For example, index 1 returns the second alias
            // holding an equal certificate.
            if (cert.equals(ks.getCertificate(alias)) && index-- == 0) {
                return alias;
            }
        }
        return null;
    }

    /**
     * Busca en el almacén el certificado de la CA que ha firmado el certificado
     * @param cert certificado cuyo emisor se busca
     * @param sigProvider proveedor para verificar la firma, o null para el de por defecto
     * @return el primer certificado con sujeto igual al emisor cuya clave verifica la firma, o null
     */
    public X509Certificate findCaCert(X509Certificate cert, String sigProvider) throws KeyStoreException, IOException {
        X509Certificate[] candidates = findAllCertificatesWithSubject(cert.getIssuerDN().getName());
        // Candidates are tried in alias order. Several CAs with the same subject are told apart by
        // which key verifies the signature.
        for (int i = 0; i < candidates.length; i++) {
            try {
                if (sigProvider == null) {
                    cert.verify(candidates[i].getPublicKey());
                } else {
                    cert.verify(candidates[i].getPublicKey(), sigProvider);
                }
                return candidates[i];
            } catch (Exception e) {
                // Any verification failure only rejects this candidate, and the next one is tried.
                log.writeTrace(30, "El candidato " + i + " no verifica el certificado: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Construye la cadena del certificado con los emisores del almacén, verificando cada firma,
     * hasta llegar a un certificado autofirmado.
     * @param cert certificado inicial
     * @param info donde se dejan la cadena (del certificado a la raíz) y el código de error
     */
    public void buildCertificateChain(X509Certificate cert, CertificateChainInfo info) throws KeyStoreException {
        ArrayList chain = new ArrayList();
        X509Certificate current = cert;
        int error = CertificateChainInfo.OK;

        // The starting certificate is always element 0, even when no issuer is found.
        chain.add(current);
        while (true) {
            X509Certificate ca;
            try {
                ca = findCaCert(current, null);
            } catch (IOException e) {
                log.writeTrace(10, "Error analizando el emisor del certificado: " + TBSException.getStackTrace(e));
                // An unparsable issuer is treated the same as a missing one.
                ca = null;
            }
            if (ca == null) {
                // The chain collected so far is still returned, with ISSUER_NOT_FOUND set.
                log.writeTrace(30, "Emisor no encontrado para " + current.getSubjectDN());
                error = CertificateChainInfo.ISSUER_NOT_FOUND;
                break;
            }
            // Se llega a la raíz (autofirmado) o a un certificado ya incluido
            if (ca.equals(current) || chain.contains(ca)) {
                break;
            }
            chain.add(ca);
            current = ca;
        }
        // The error stays OK only when a self-signed or repeated certificate ended the loop.
        info.setError(error);
        info.setCertificateChain((X509Certificate[]) chain.toArray(new X509Certificate[chain.size()]));
    }
}

/*
 * Models a parsed CRL (issuer, update dates, revoked entries, extensions and signature) and
 * implements java.security.cert.X509CRL over those fields. No encoding is kept: getEncoded() and
 * getTBSCertList() rebuild DER by writing the fields back to front into a BAOSInvertido. verify()
 * checks the signature over that rebuilt TBS part, so the fields must reproduce the bytes the
 * issuer signed. The static helpers work on any X509CRL or entry; they read the cRLNumber,
 * issuingDistributionPoint, reasonCode and certificateIssuer extensions with the Compiler and
 * check a CRL's dates and signature against a CA certificate.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRLEntry;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.IssuingDistributionPoint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.X500Name;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Lista de revocación de certificados X.509 (CertificateList, RFC 5280) que rellena el Compiler.
 * Se codifica de nuevo en DER para obtener getEncoded() y la parte TBS que se verifica.
 */
public class X509CRL extends java.security.cert.X509CRL {

    private static Log log = Util.getLog(X509CRL.class);

    /**
     * Dotted extension OIDs used as keys for getExtensionValue by the static helpers below.
     */
    public static final String id_ce_cRLNumber = "2.5.29.20";
    public static final String id_ce_reasonCode = "2.5.29.21";
    public static final String id_ce_issuingDistributionPoint = "2.5.29.28";
    public static final String id_ce_certificateIssuer = "2.5.29.29";

    /**
     * Version as encoded in the CRL, 0 for v1 and 1 for v2; getVersion() adds one to it.
     */
    private BigInteger version;
    /**
     * Algorithm named inside TBSCertList; verify() requires it to equal signatureAlgorithm, the
     * outer one.
     */
    private AlgorithmID tbsSignatureAlgorithm;
    private Name issuer;
    private Date thisUpdate;
    private Date nextUpdate;
    private RevokedCertificate[] revokedCertificates;
    private Extensions extensions;
    private AlgorithmID signatureAlgorithm;
    private BitStream signatureValue;

    /**
     * @param version versión codificada (0 = v1, 1 = v2); null equivale a 0
     * @param issuer emisor de la CRL
     * @param thisUpdate fecha de emisión
     * @param sigAlg algoritmo de firma de la parte TBS
     */
    public X509CRL(BigInteger version, Name issuer, Date thisUpdate, AlgorithmID sigAlg) {
        // An absent version field means v1, stored as 0 so that encodeTBSCertList omits it and
        // getVersion() reports 1.
        this.version = version == null ? BigInteger.ZERO : version;
        this.issuer = issuer;
        this.thisUpdate = thisUpdate;
        this.tbsSignatureAlgorithm = sigAlg;
    }

/////////////////////////////////////////////////////////////////
/////////////////////////// Métodos Estáticos /////////////////////
/////////////////////////////////////////////////////////////////

    /**
     * @return la extensión issuingDistributionPoint de la CRL, o null si no está o no se analiza
     */
    public static IssuingDistributionPoint getIssuingDistributionPoints(java.security.cert.X509CRL crl) {
        // getExtensionValue returns the extension's value still wrapped in an OCTET STRING, which
        // is why oct_string() is read before the inner structure is parsed.
        byte[] value = crl.getExtensionValue(id_ce_issuingDistributionPoint);
        if (value == null) {
            return null;
        }
        try {
            Compiler compiler = new Compiler(new ByteArrayInputStream(value));
            compiler.oct_string();
            return compiler.IssuingDistributionPoint();
        } catch (Exception e) {
            // Parse errors are logged and treated like an absent extension.
            log.writeTrace(10, "Error analizando la extensi\u00f3n issuingDistributionPoint: " + TBSException.getStackTrace(e));
            return null;
        }
    }

    /**
     * @return el primer directoryName de la extensión certificateIssuer de la entrada, o null si no está
     */
    public static String getCertificateIssuer(X509CRLEntry entry) {
        byte[] value = entry.getExtensionValue(id_ce_certificateIssuer);
        if (value == null) {
            return null;
        }
        try {
            Compiler compiler = new Compiler(new ByteArrayInputStream(value));
            compiler.oct_string();
            // Only directoryName alternatives (tag 4) are used, and the loop returns the first
            // one. Other name forms, an empty list or a failure all end in null.
            Vector names = compiler.GeneralNames(false);
            for (int i = 0; names != null && i < names.size(); i++) {
                GeneralName gName = (GeneralName) names.elementAt(i);
                // 4: directoryName
                if (gName != null && gName.getType() == 4) {
                    return new Name((X500Name) gName.getSunGeneralName()).getName();
                }
            }
        } catch (Exception e) {
            log.writeTrace(10, "Error analizando la extensi\u00f3n certificateIssuer: " + TBSException.getStackTrace(e));
        }
        return null;
    }

    /**
     * @return el código de razón de la entrada; 0 (unspecified) si no tiene la extensión o no se analiza
     */
    public static int getReasonCode(X509CRLEntry entry) {
        // The value is unwrapped from its OCTET STRING and the ENUMERATED inside is returned as
        // is, e.g. 1 for keyCompromise.
        byte[] value = entry.getExtensionValue(id_ce_reasonCode);
        if (value == null) {
            return 0;
        }
        try {
            Compiler compiler = new Compiler(new ByteArrayInputStream(value));
            compiler.oct_string();
            return compiler.enumerado();
        } catch (Exception e) {
            log.writeTrace(10, "Error analizando la extensi\u00f3n reasonCode: " + TBSException.getStackTrace(e));
            return 0;
        }
    }

    /**
     * @return el valor de la extensión cRLNumber, o null si no está
     */
    public static BigInteger getX509CRLNumber(java.security.cert.X509CRL crl) {
        byte[] value = crl.getExtensionValue(id_ce_cRLNumber);
        if (value == null) {
            return null;
        }
        try {
            Compiler compiler = new Compiler(new ByteArrayInputStream(value));
            compiler.oct_string();
            // The CRL number is an INTEGER of any size, so it stays a BigInteger rather than being
            // narrowed.
            return compiler.entero();
        } catch (Exception e) {
            log.writeTrace(10, "Error analizando la extensi\u00f3n cRLNumber: " + TBSException.getStackTrace(e));
            return null;
        }
    }

    /**
     * Comprueba que la CRL esté vigente hoy y que la firme la clave del certificado de la CA
     * @param crl CRL a comprobar
     * @param caCert certificado de la CA emisora
     * @return true si está vigente y su firma es válida
     */
    public static boolean chequeaValidezYverifica(java.security.cert.X509CRL crl, java.security.cert.X509Certificate caCert) {
        if (crl == null || caCert == null) {
            log.writeTrace(10, "Parametros nulos o incorrectos, no se verifica la CRL.");
            return false;
        }
        Date now = new Date();
        // Only before thisUpdate or after nextUpdate fails, so an instant equal to either bound is
        // accepted. A CRL without nextUpdate has no upper bound.
        if (now.before(crl.getThisUpdate()) || (crl.getNextUpdate() != null && now.after(crl.getNextUpdate()))) {
            log.writeTrace(10, "CRL fuera de su periodo de validez: " + crl.getThisUpdate() + " - " + crl.getNextUpdate());
            return false;
        }
        try {
            // Uses the CRL's own verify, which for this class also enforces the algorithm match;
            // any exception, including a bad signature, is logged and becomes false.
            crl.verify(caCert.getPublicKey());
            return true;
        } catch (Exception e) {
            log.writeTrace(10, "Verificando la CRL, error: " + TBSException.getStackTrace(e));
            return false;
        }
    }

/////////////////////////////////////////////////////////////////
/////////////////////////// Fin Métodos Estáticos /////////////////////
/////////////////////////////////////////////////////////////////

    public void setNextUpdate(Date nextUpdate) {
        this.nextUpdate = nextUpdate;
    }

    public void setRevokedCertificates(RevokedCertificate[] revokedCertificates) {
        this.revokedCertificates = revokedCertificates;
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    public void setVersion(BigInteger version) {
        this.version = version;
    }

    public void setSignatureAlgorithm(AlgorithmID signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public void setSignatureValue(BitStream signatureValue) {
        this.signatureValue = signatureValue;
    }

    /**
     * @return las entradas de la CRL en su orden, o un array vacío si no hay
     */
    public RevokedCertificate[] getRevokedCerticatesArray() {
        // Never null, so callers can take the length and iterate directly; the stored array itself
        // is returned.
        return revokedCertificates == null ? new RevokedCertificate[0] : revokedCertificates;
    }

    public int getVersion() {
        // Encoded value plus one: encoded 1 gives version 2, and encoded 0 gives 1.
        return version.intValue() + 1;
    }

    public Principal getIssuerDN() {
        return issuer;
    }

    public Date getThisUpdate() {
        return thisUpdate;
    }

    public Date getNextUpdate() {
        return nextUpdate;
    }

    public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
        // Linear scan by serial number; the first entry with an equal serial wins, and null means
        // not revoked.
        for (int i = 0; revokedCertificates != null && i < revokedCertificates.length; i++) {
            if (revokedCertificates[i].getSerialNumber().equals(serialNumber)) {
                return revokedCertificates[i];
            }
        }
        return null;
    }

    /**
     * @return las entradas en el mismo orden que getRevokedCerticatesArray(), o null si no hay
     */
    public Set getRevokedCertificates() {
        // Follows the X509CRL contract of null when there are no entries. LinkedHashSet keeps
        // array order; X509CRLEntry.equals compares encodings, so two entries with identical
        // encodings appear once.
        if (revokedCertificates == null || revokedCertificates.length == 0) {
            return null;
        }
        return new LinkedHashSet(Arrays.asList(revokedCertificates));
    }

    public boolean isRevoked(Certificate cert) {
        // Only X.509 certificates can match; any other Certificate type is reported as not
        // revoked.
        return cert instanceof java.security.cert.X509Certificate
            && getRevokedCertificate(((java.security.cert.X509Certificate) cert).getSerialNumber()) != null;
    }

    public byte[] getSignature() {
        return signatureValue.bit;
    }

    /**
     * @return el nombre del algoritmo de firma, o su OID si no se conoce
     */
    public String getSigAlgName() {
        try {
            return signatureAlgorithm.getImplementationName();
        } catch (NoSuchAlgorithmException e) {
            return getSigAlgOID();
        }
    }

    public String getSigAlgOID() {
        return signatureAlgorithm.getAlgorithm();
    }

    public byte[] getSigAlgParams() {
        try {
            // Null when the algorithm has no parameters or they cannot be encoded; failures are
            // logged, not thrown.
            if (signatureAlgorithm.getAlgorithmParameters() != null) {
                return signatureAlgorithm.getAlgorithmParameters().getEncoded();
            }
        } catch (Exception e) {
            log.writeTrace(10, "ERROR: Excepci\u00f3n accediendo a los parametros de firma: " + TBSException.getStackTrace(e));
        }
        return null;
    }

    /**
     * Codifica la estructura TBSCertList en DER (escritura invertida, del final al principio)
     * @param os Stream de salida, un BAOSInvertido
     */
    public void encodeTBSCertList(OutputStream os) throws IOException {
        // Size before writing, so the final SEQUENCE length covers everything this method adds.
        // Fields are written back to front: extensions, revoked list, nextUpdate, thisUpdate,
        // issuer, signature algorithm, version, then the SEQUENCE header.
        int seqLength = ((BAOSInvertido) os).size();

        // An Extensions object with no entries is skipped, just as a null one is.
        if (extensions != null && extensions.hasExtensions()) {
            int extensionsLength = ((BAOSInvertido) os).size();
            extensions.encode(os);
            // crlExtensions sits under an explicit [0] tag: its length covers the encoded
            // Extensions, and 0xA0 is written after it, which puts it first in the final bytes.
            DerCoder.longitud(((BAOSInvertido) os).size() - extensionsLength, os);
            os.write(0xA0);
        }
        // An empty list is left out entirely rather than written as an empty SEQUENCE.
        if (revokedCertificates != null && revokedCertificates.length > 0) {
            int revokedLength = ((BAOSInvertido) os).size();
            // Entries are written from last to first so that, read front to back, they appear in
            // array order.
            for (int i = revokedCertificates.length - 1; i >= 0; i--) {
                revokedCertificates[i].encode(os);
            }
            DerCoder.encodeSEQ(((BAOSInvertido) os).size() - revokedLength, os);
        }
        // nextUpdate is optional and is left out when null.
        if (nextUpdate != null) {
            DerCoder.encodeTime(nextUpdate, os);
        }
        DerCoder.encodeTime(thisUpdate, os);
        issuer.encode(os);
        tbsSignatureAlgorithm.encode(os);
        // La versión v1 no se codifica
        if (version.signum() != 0) {
            DerCoder.encodeInt(version, os);
        }
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - seqLength, os);
    }

    public void encode(OutputStream os) throws IOException {
        // Builds the CertificateList: the signature BIT STRING with its relleno count, the outer
        // algorithm and the TBS part are written in reverse, then wrapped in one SEQUENCE.
        int length = ((BAOSInvertido) os).size();

        DerCoder.encodeBitString(signatureValue.bit, signatureValue.relleno, os);
        signatureAlgorithm.encode(os);
        encodeTBSCertList(os);
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - length, os);
    }

    public byte[] getEncoded() throws CRLException {
        try {
            BAOSInvertido baos = new BAOSInvertido();
            encode(baos);
            return baos.toByteArray();
        } catch (IOException e) {
            throw new CRLException(e.toString());
        }
    }

    public byte[] getTBSCertList() throws CRLException {
        try {
            BAOSInvertido baos = new BAOSInvertido();
            // The same bytes that verify() feeds to the Signature, rebuilt on every call.
            encodeTBSCertList(baos);
            return baos.toByteArray();
        } catch (IOException e) {
            throw new CRLException(e.toString());
        }
    }

    public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        // Uses the default provider.
        verify(key, (String) null);
    }

    /**
     * Verifica la firma de la CRL sobre la parte TBS codificada de nuevo
     * @param key clave pública de la CA
     * @param sigProvider proveedor de la firma, o null para el de por defecto
     */
    public void verify(PublicKey key, String sigProvider) throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        // Los algoritmos usados deben coincidir
        if (!signatureAlgorithm.equals(tbsSignatureAlgorithm)) {
            throw new CRLException("Algoritmo de firma en TBS de la CRL no coincide con el de la CRL");
        }
        // The signature is checked over the re-encoded TBSCertList rather than over bytes kept
        // from parsing, so any field that fails to round-trip makes verification fail.
        Signature signature = signatureAlgorithm.getSignatureInstance(sigProvider);
        signature.initVerify(key);
        signature.update(getTBSCertList());
        // A false result is turned into a SignatureException, so callers learn the outcome only
        // through exceptions.
        if (!signature.verify(getSignature())) {
            throw new SignatureException("CRL no firmada por la CA. Firma no verificada");
        }
    }

    public byte[] getExtensionValue(String oid) {
        // Extension lookups give null, or false, when no extensions were set, as the X509Extension
        // contract expects for absent values.
        return extensions == null ? null : extensions.getExtensionValue(oid);
    }

    public Set getCriticalExtensionOIDs() {
        return extensions == null ? null : extensions.getExtensionOIDs(true);
    }

    public Set getNonCriticalExtensionOIDs() {
        return extensions == null ? null : extensions.getExtensionOIDs(false);
    }

    public boolean hasUnsupportedCriticalExtension() {
        return extensions != null && extensions.hasUnsupportedCriticalExtension();
    }

    public String toString() {
        StringBuffer retorno = new StringBuffer();
        retorno.append("  Versi\u00f3n: " + getVersion() + Util.lineSep);
        retorno.append("  IssuerDN: " + issuer + Util.lineSep);
        retorno.append("  This Update: " + thisUpdate + Util.lineSep);
        retorno.append("  Next Update: " + nextUpdate + Util.lineSep);
        // Counts through getRevokedCerticatesArray, so a CRL with no entries prints 0 instead of
        // failing.
        retorno.append("  Certificados revocados: " + getRevokedCerticatesArray().length + Util.lineSep);
        if (extensions != null) {
            retorno.append(extensions.toString());
        }
        return retorno.toString();
    }
}

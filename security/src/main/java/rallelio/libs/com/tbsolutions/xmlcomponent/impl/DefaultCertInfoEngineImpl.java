/*
 * Builds a CertInfo summary from a JDK X509Certificate. The issuer and subject names are reparsed
 * and re-rendered through BouncyCastle X509Name with extended attribute tables. The serial number
 * is stored both as a BigInteger and as hex text, and the subject key identifier and validity
 * dates are copied in. formatIssuer and formatSubject run identical steps on different names and
 * share no state. The other interface methods return fixed values (null, false or 0), so the cert
 * type that getCertInfo stores comes back null from this class.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.impl;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.CertInfoEngineIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager.CertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager.CertTypeInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ParamsX509Info;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.SignCertsIntermediateInformation;
import rallelio.libs.org.bouncycastle.asn1.DERObjectIdentifier;
import rallelio.libs.org.bouncycastle.asn1.x509.X509Name;

/**
 * Implementación por defecto de CertInfoEngineIface
 */
public class DefaultCertInfoEngineImpl 
    implements CertInfoEngineIface{

    private static final int HEX_RADIX = 16;

    @Override
    public SignCertsIntermediateInformation getSignCertsIntermediateInformation(ParamsSignInfo paramsSignInfo) throws Exception {
        return null;
    }

    @Override
    public ResultVerifyCertInfo verificaCertsStatus(ParamsX509Info paramsX509Info, Date date, boolean CRL) {
        return null;
    }

    @Override
    public boolean verificaUsoCertSignatureOperation(X509Certificate x509Certificate) {
        return false;
    }

    @Override
    public CertInfo getCertInfo(X509Certificate x509Certificate) throws Exception {
        
        CertInfo certInfo = new CertInfo();
        
        String certissuer = formatIssuer(x509Certificate);
        
        certInfo.setIssuer(certissuer);
        certInfo.setSerialNumber(x509Certificate.getSerialNumber());
        // toString(16) gives lowercase hex without leading zeros, so serial 255 becomes "ff";
        // getSerialNumber is read once for each of the two fields.
        certInfo.setSerialNumberInString(x509Certificate.getSerialNumber().toString(16));
        // The name is fully qualified because the imported java.security.cert.X509Certificate has
        // the same simple name; the crypto library's static helper reads the identifier from the
        // JDK certificate.
        certInfo.setSubjectKeyIdentifier(rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(x509Certificate));
        
        String certSubject = formatSubject(x509Certificate);
        
        certInfo.setSubject(certSubject);
        certInfo.setNotAfter(x509Certificate.getNotAfter());
        certInfo.setNotBefore(x509Certificate.getNotBefore());
        
        // getCertTypeInfo in this class returns null, so this slot is null unless a subclass
        // overrides that method.
        certInfo.setCertTypeInfo(getCertTypeInfo(x509Certificate));
        certInfo.setCertItems(null);
        certInfo.setResultInfo(new ResultInfo(false, "", ""));
        
        return certInfo;
    }

    @Override
    public CertTypeInfo getCertTypeInfo(X509Certificate x509Certificate) throws Exception {
        return null;
    }

    @Override
    public TbscryptoKS getConfidenceKeyStore() {
        return null;
    }

    @Override
    public int getLimitVerify(X509Certificate x509Certificate) throws Exception {
        return 0;
    }

    @Override
    public ResultVerifyCertInfo validateFromDataS(ParamsX509Info paramsX509Info, ArrayList arrayList, Date date, Date date1) {
        return null;
    }

    /**
     * Formatea en forma de String el emisor del certificado.
     *
     * @param certificate Certificado X509
     * @return Descripción del emisor del certificado dado en forma de String
     */
    private static String formatIssuer(X509Certificate certificate) {

        Principal principal = certificate.getIssuerDN();
        String certissuer = principal.getName();
        // The table is cloned so the entries added below do not change BouncyCastle's shared
        // static DefaultLookUp table for other callers.
        Hashtable lookUp = (Hashtable) X509Name.DefaultLookUp.clone();
        // Three spellings point to the same OID, so the parser accepts any of them as the
        // attribute key in the name string.
        lookUp.put("dn_qualifier", new DERObjectIdentifier("2.5.4.46"));
        lookUp.put("dnqualifier", new DERObjectIdentifier("2.5.4.46"));
        lookUp.put("dnq", new DERObjectIdentifier("2.5.4.46"));
        lookUp.put("title", new DERObjectIdentifier("2.5.4.12"));
                
        Hashtable symbols = (Hashtable) X509Name.DefaultSymbols.clone();
        // Gives that OID the output label DN, so a dnq=x component is printed as DN=x.
        symbols.put(new DERObjectIdentifier("2.5.4.46"), "DN");

        // With false the components keep the order they have in the input string, and toString
        // also uses false, so the order is unchanged from input to output.
        X509Name x509 = new X509Name(false, lookUp, certissuer);
        certissuer = x509.toString(false, symbols);

        return certissuer;
    }

    /**
     * Formatea en forma de String el sujeto del certificado.
     *
     * @param certificate Certificado X509
     * @return Descripción del sujeto del certificado dado en forma de String
     */
    private static String formatSubject(X509Certificate certificate) {

        // Runs the same steps as formatIssuer on the subject name; each call builds its own table
        // copies, so concurrent calls share nothing mutable.
        Principal principal = certificate.getSubjectDN();
        String certsubject = principal.getName();
        Hashtable lookUp = (Hashtable) X509Name.DefaultLookUp.clone();
        lookUp.put("dn_qualifier", new DERObjectIdentifier("2.5.4.46"));
        lookUp.put("dnqualifier", new DERObjectIdentifier("2.5.4.46"));
        lookUp.put("dnq", new DERObjectIdentifier("2.5.4.46"));
        lookUp.put("title", new DERObjectIdentifier("2.5.4.12"));
        
        Hashtable symbols = (Hashtable) X509Name.DefaultSymbols.clone();
        symbols.put(new DERObjectIdentifier("2.5.4.46"), "DN");

        X509Name x509 = new X509Name(false, lookUp, certsubject);
        certsubject = x509.toString(false, symbols);

        return certsubject;
    }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.AttCertIssuer;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Clase java generada por la aplicación ASN1 compile 
 * Contiene los métodos para tratar el campo certificates 
 * de la estructura SignedData.
 */

public class CertificateChoices{

    private Vector certificateChoices = new Vector(20);
    static private Log log = Util.getLog(CertificateChoices.class);

    private static String lineSeparator;
    static{
        try{
            lineSeparator = System.getProperty("line.separator", "\n");
        }catch(Throwable th){
            lineSeparator = "\n";
        }
    }

    public CertificateChoices(){
        super();
    }

    public Vector getCertificateChoices(){
        return certificateChoices;
    }

    public void setCertificateChoices(Vector certificateChoices){
        this.certificateChoices = certificateChoices;
    }

    public void removeAllCertificateChoices(){ certificateChoices.clear(); }

    public Enumeration listCertificateChoices(){
        return certificateChoices.elements();
    }

    public boolean hasCertificateChoices(){
        if(!certificateChoices.isEmpty()){
            return true;
        }
        else{
            return false;
        }
    }

    public int countCertificateChoices(){ return certificateChoices.size(); }

    public void addCertificateChoice(ExtendedCertificateOrCertificate cert){
        certificateChoices.addElement(cert);
    }

    /**
    * Elimina una X509Certificate por su IssuerAndSerialNumber
    * @param iasn
    * @return Un boolean que indica si ha sido eliminado el certificado.
    */
    public boolean removeX509Cert(IssuerAndSerialNumber iasn){
        int i;
        // Removes only the first match; a duplicate entry with the same issuer and serial stays in
        // the collection.
        if((i = indexOfIssuerAndSerial(iasn)) != -1){
            this.certificateChoices.removeElementAt(i);
            return true;
        }
        log.writeTrace(10, "Imposible borrar certificado");
        return false;
    }

    /**
     * Matches on the subject key identifier extension; certificates without that extension are
     * never matched.
     */
    public boolean removeX509Cert(byte[] subjectKeyIdentifier){
        int i;
        if((i = indexOfSubjectKeyIdentifier(subjectKeyIdentifier)) != -1){
            this.certificateChoices.removeElementAt(i);
            return true;
        }
        log.writeTrace(10, "Imposible borrar certificado");
        return false;
    }

    /**
    * Devuelve un X509Certificate a partir de un par name y serialNumber
    * @param name
    * @param serialNumber
    * @return Un X509Certificate.
    */
    public X509Certificate getX509Cert(Name name, BigInteger serialNumber){
        // Any failure building the IssuerAndSerialNumber is logged and turned into a null result,
        // the same value returned when nothing matches.
        try{
            return getX509Cert(new IssuerAndSerialNumber(name, serialNumber));
        }catch(java.lang.Exception e){
            log.writeTrace(10,
                "Error construyendo el IssuerAndSerialNumber "+lineSeparator+
                TBSException.getStackTrace(e));
            return null;
        }
    }

    /**
    * Devuelve un X509Certificate a partir de su IssuerAndSerialNumber
    * @param iasn
    * @return Un X509Certificate.
    */
    public X509Certificate getX509Cert(IssuerAndSerialNumber iasn){
        int i;
        if((i = indexOfIssuerAndSerial(iasn)) != -1){
            return (((ExtendedCertificateOrCertificate)(this.certificateChoices.elementAt(i))).getRealCertificate());
        }
        return null;

    }

    public X509Certificate getX509Cert(byte[] subjectKeyIdentifier){
        int i;
        if((i = indexOfSubjectKeyIdentifier(subjectKeyIdentifier)) != -1){
            return (((ExtendedCertificateOrCertificate)(this.certificateChoices.elementAt(i))).getRealCertificate());
        }
        return null;
    }

    /**
     * Out-of-range indexes return null instead of throwing; null is also returned when the entry
     * at that index holds only an attribute certificate.
     */
    public X509Certificate getX509Cert(int i){
        if((i< certificateChoices.size()) && (i>=0)){
            return (((ExtendedCertificateOrCertificate)(certificateChoices.elementAt(i))).getRealCertificate());
        }
        return null;
    }

    /**
     * Devuelve una de las AttributeCertificate almacenadas.
     * @param index Posición de la AttributeCertificate concreta.
     * @return Un AttributeCertificate.
     */
    public AttributeCertificate getAttributeCert(int index){
        // Returns null both for an out-of-range index and for an entry that holds no attribute
        // certificate.
        if((index< certificateChoices.size()) && (index>=0)){
            return (((ExtendedCertificateOrCertificate)(certificateChoices.elementAt(index))).getAttributeCertificate());
        }
        return null;
    }

    /**
     * Devuelve una AttributeCertificate en función de su emisor y número de serie.
     * @param issuer Emisor del AttributeCertificate.
     * @param serialNumber Número de serie del AttributeCertificate.
     * @return Un AttributeCertificate.
     */
    public AttributeCertificate getAttributeCertificate(AttCertIssuer issuer, BigInteger serialNumber){
        int i;
        if((i = indexOfAttributeCert(issuer, serialNumber)) != -1){
            return (((ExtendedCertificateOrCertificate)(this.certificateChoices.elementAt(i))).getAttributeCertificate());
        }

        return null;
    }

    /**
     * Elimina una AttributeCertificate por su emisor y número de serie
     * @param issuer Emisor del AttributeCertificate.
     * @param serialNumber Número de serie del AttributeCertificate.
     * @return Un boolean que indica si ha sido eliminado el AttributeCertificate.
     */
    public boolean removeAttributeCert(AttCertIssuer issuer, BigInteger serialNumber){
        int i;

        if((i = indexOfAttributeCert(issuer, serialNumber)) != -1){
            this.certificateChoices.removeElementAt(i);
            return true;
        }
        log.writeTrace(10, "Imposible borrar AttributeCert");
        return false;
    }

    /**
     * Elimina el elemento almacenado en una posición
     * @param i Posición del elemento.
     * @return Un boolean que indica si ha sido eliminado el elemento.
     */
    public boolean removeAttributeCert(int i){

        if((i< certificateChoices.size()) && (i>=0)){
            this.certificateChoices.removeElementAt(i);
            return true;
        }
        log.writeTrace(10, "Imposible borrar AttributeCert");
        return false;
    }

    public void encode(OutputStream os) throws IOException  {
        // The stream must be a BAOSInvertido, which is filled back to front: elements are written
        // last first and the SEQUENCE header is prepended afterwards, so its length is the growth
        // of the stream since this point.
        int len = ((BAOSInvertido)os).size();
        ExtendedCertificateOrCertificate oCertificateChoice;
        // Iterating from the end is what keeps the encoded order equal to the Vector order once
        // the reversed buffer is read forwards.
        for(int i=(certificateChoices.size()-1);i>=0;i--){
            oCertificateChoice = (ExtendedCertificateOrCertificate)certificateChoices.elementAt(i);
            oCertificateChoice.encode(os);
        }
        DerCoder.encodeSEQ(((BAOSInvertido)os).size()-len, os);
    }

    /**
    * Devuelve el indice i del certificado que contiene el SubjectKeyIdentifier skid
    * @param skid
    * @return int
    */
    private int indexOfSubjectKeyIdentifier(byte[] skid){
        int lenCerts;
        int i;
        X509Certificate cert;
        byte[] certskid;

        // Guards against a null Vector installed through setCertificateChoices; the other
        // accessors do not have this check.
        if(certificateChoices==null){
            return -1;
        }
        lenCerts = certificateChoices.size();
        for(i=0; i<lenCerts; i++){
            // Entries holding only an attribute certificate give a null certificate here, which is
            // passed on to getSubjectKeyIdentifier as is.
            cert = ((ExtendedCertificateOrCertificate)(certificateChoices.elementAt(i))).getRealCertificate();
            if((certskid = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(cert))!=null){
                if(Util.equalsBlock(skid, certskid)){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
    * Devuelve el indice i del certificado que contiene iasn
    * @param iasn
    * @return int
    */
    private int indexOfIssuerAndSerial(IssuerAndSerialNumber iasn){
        int lenCerts;
        int i;
        X509Certificate cert;
        IssuerAndSerialNumber _ias;
        if(certificateChoices==null){
            return -1;
        }
        lenCerts = certificateChoices.size();
        for(i=0; i<lenCerts; i++){
            cert = ((ExtendedCertificateOrCertificate)(certificateChoices.elementAt(i))).getRealCertificate();
            // Attribute-only entries have no real certificate and are skipped.
            if(cert != null){
                try{
                    _ias = new IssuerAndSerialNumber(rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(cert), cert.getSerialNumber());
                }catch(Exception e){
                    log.writeTrace(10, "Error construyendo el IssuerAndSerialNumber:"+e.getMessage());
                    continue;
                }
                if(iasn.equals(_ias)){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Devuelve el índice i del AttributeCertificate con el emisor y número de serie indicados
     * @param issuer
     * @param serialNumber
     * @return int
     */
    private int indexOfAttributeCert(AttCertIssuer issuer, BigInteger serialNumber){
        int lenCerts;
        int i;
        AttributeCertificate cert;
        if(certificateChoices==null){
            return -1;
        }
        lenCerts = certificateChoices.size();
        for(i=0; i<lenCerts; i++){
            cert = ((ExtendedCertificateOrCertificate)(certificateChoices.elementAt(i))).getAttributeCertificate();
            // Entries without an attribute certificate are skipped; a match needs both an equal
            // issuer and a serial number that compares equal.
            if(cert != null){
                if(cert.getAttributeCertificateInfo().getIssuer().equals(issuer)){
                    if(cert.getAttributeCertificateInfo().getSerialNumber().compareTo(serialNumber) == 0){
                        return i;
                    }
                }
            }
        }
        return -1;
    }
}

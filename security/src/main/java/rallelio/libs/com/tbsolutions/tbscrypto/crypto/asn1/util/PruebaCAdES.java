/*
 * Builds a CAdES-style signed message as a standalone program: it loads a PKCS#12 key store and a
 * signer certificate from disk, signs a fixed text through PKCS7SignedData, and then enriches each
 * signer in three passes. The first pass adds signed attributes (other-signing-certificate
 * reference, content type, message digest) and re-signs. The second adds unsigned attributes: a
 * signature time-stamp request, complete certificate and revocation references, certificate and
 * revocation values, and an ESC time-stamp request. The third adds an archive time-stamp request,
 * and the Base64 text of the DER encoding is then written to a file. The static initializer must
 * register the providers before main asks for "TBSProvider", and main must call initSignKeyStore
 * before it reads the static keyStore and password.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.IssuerSerial;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GralExtension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ObjectID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertificateValues;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OcspIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OcspResponsesID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponderID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.RevocationValues;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CompleteCertificateRefs;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CompleteRevocationRefs;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CrlOcspRef;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CrlValidatedID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherCertID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherHash;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherHashAlgAndValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherRevRefs;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherRevVals;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherSigningCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfos;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyInformation;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.MessageImprint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.TimeStampReq;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;

/**
 * All members are static; main is the only public entry point and the only caller of
 * initSignKeyStore.
 */
public class PruebaCAdES {
    
    /**
     * Null until initSignKeyStore loads a store, and set back to null on any load failure; main
     * treats null or an empty store as "no signing certificate".
     */
    private static KeyStore keyStore = null;
    /**
     * Copy of the store password; main reuses it to recover the private key, so the key entry must
     * be protected by the same password as the store.
     */
    private static String password = null;
    private static Log log;
    static {
        try {
            log = Util.getLog(PruebaCAdES.class);
            Util.addProvider("TBSProvider","rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.TBSProvider",10);
            System.err.println("se pudo añadir el proveedor TBSProvider");
            Util.addProvider("SunJSSE", "com.sun.net.ssl.internal.ssl.Provider", 10);
            System.err.println("se pudo añadir el proveedor SunJSSE");
        } catch (Exception e) {
            System.err.println("ERROR: no se pudo añadir el proveedor. Exception: " +
                    "\n\t" + TBSException.getStackTrace(e));
        }
    }
    
    /**
     * Tries the path first as a classpath resource and then as a file, and loads it as a PKCS12
     * store into the static field. The password is stored before loading, so it is set even when
     * loading fails. An empty path loads nothing and leaves keyStore as it was.
     */
    private static void initSignKeyStore(String path,String password) {
        try {
            String pathKeyStore = path;
            PruebaCAdES.password = password;
            if(pathKeyStore.length()>0){
                Util.ERROR("PruebaCAdES", "initSignKeyStore","DEBUG: Searching resource '" + pathKeyStore + "'...");
                // pathKeyStore.getClass() is String.class, so a name without a leading slash is
                // resolved relative to the java.lang package; when no resource matches, the null
                // stream sends the lookup to the file system.
                InputStream stream = pathKeyStore.getClass().getResourceAsStream(pathKeyStore);
                if (stream == null){
                    Util.ERROR("PruebaCAdES", "initSignKeyStore","DEBUG: Resource not found. Searching file '" + pathKeyStore + "'...");
                    stream = new FileInputStream(pathKeyStore);
                }
                char[] chars = null;
                // A null password leaves chars null, which KeyStore.load accepts.
                if (password != null) chars = password.toCharArray();
                keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load( stream, chars);
            }            
        } catch (Exception e) {
            // Any exception (missing file, wrong password, bad format) leaves keyStore null, and
            // main's check then stops with "No hay certificado para firmar".
            keyStore = null;
            Util.ERROR("PruebaCAdES", "initSignKeyStore",
                    "ERROR: Cannot initialize the client certificate KeyStore. " +
                    "Exception: \n\t" + TBSException.getStackTrace(e));
        }
    }
    
    /**
     * Ignores its arguments; every input and output path is fixed in the code. Every step runs
     * inside one try, so the first failure of any kind ends the whole run through the catch at the
     * bottom.
     */
    public static void main(String[] args) {
        try {
            Util.ERROR("PruebaCAdES", new String("Main"),"TRAZA: entrando en Main .. ");
            Util.ERROR("PruebaCAdES", new String("Main"),"DEBUG: inicializamos keystore ");
            String keyPass= "CHANGE_ME";
            String path="C:\\Documents and Settings\\usuario.EXAMPLE\\Escritorio\\Certificados\\EasyCert\\valido.pfx";
            initSignKeyStore(path,keyPass);
            Util.ERROR("PruebaCAdES", new String("Main"),"DEBUG: tras inicializar keystore ");
            // Covers both outcomes of initSignKeyStore: a failed load (null) and a store with no
            // entries.
            if (keyStore == null || keyStore.size()<=0)
                throw new Exception("No hay certificado para firmar");
            // Takes the first alias only; with several entries the choice follows the store's
            // enumeration order.
            String alias = (String)keyStore.aliases().nextElement();
            Util.ERROR("PruebaCAdES", new String("Main"),"DEBUG: accedemos al cert ");
            // Only slot 0 is filled below; slots 1 and 2 stay null, and they are still copied into
            // CertificateValues later.
            X509Certificate[] certificates = new X509Certificate[3];
            CertificateFactory factory = CertificateFactory.getInstance("X.509","TBSProvider");
            File file = new File("C:\\Unidad S\\openssl\\out\\valido.cer");
            
            // The file length is cast to int and readFully then demands exactly that many bytes,
            // throwing EOFException if fewer arrive.
            byte[] bytes = new byte[(int)file.length()];
            DataInputStream stream = new DataInputStream(new FileInputStream(file));
            stream.readFully(bytes);
            stream.close();
            log.writeTrace(20,"file "+file.getAbsolutePath());
            log.writeTrace(20,"bytes "+bytes.length);
            // The certificate is decoded by the "TBSProvider" factory and cast to the library's
            // X509Certificate type, which the ASN.1 helpers below use.
            certificates[0] =  (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(bytes));
            Util.ERROR("PruebaCAdES", new String("Main"),"DEBUG: accedemos a la Ks");
            PrivateKey key = (PrivateKey)keyStore.getKey(alias,password.toCharArray());
            Util.ERROR("PruebaCAdES", new String("Main"),"DEBUG: key algorithm in PruebaCAdES is:"+key.getAlgorithm());
            Util.ERROR("PruebaCAdES", new String("Main"),"DEBUG: creamos el PKCS7SignedData ");
            String contenido= "Hola Mundo!!!";
            // The content is the platform-default-charset encoding of the text; the same bytes are
            // re-derived later for the content-type and message-digest attributes, so both must
            // use the same charset.
            PKCS7 cont0= new PKCS7Data(contenido.getBytes());
            Util.ERROR("PruebaCAdES", new String("Main"),"DEBUG: Before PKCS7SignedData constructor");
            Util.ERROR("PruebaCAdES", new String("Main"),"DEBUG: creamos el PKCS7SignedData1 ");
            if(key==null){
                Util.ERROR("PruebaCAdES", new String("Main"),"DEBUG: key null ");
            }
            if(certificates[0]==null){
                Util.ERROR("PruebaCAdES", new String("Main"),"DEBUG: certificates = null");
            }            
            // Creates one signer from one certificate and one private key with the "SHA1" digest;
            // the meaning of the boolean flags, the null string and 3L is set by PKCS7SignedData.
            PKCS7SignedData pkcs7= new PKCS7SignedData(cont0,
                    new java.security.cert.X509Certificate[]{certificates[0]},
                    new PrivateKey[]{key},
                    false,
                    "SHA1" ,
                    true,
                    (String)null,
                    false,
                    false,
                    3L );
            SignerInfos sgI=pkcs7.getSignerInfos();
            SignerInfo siInicial=null;
            // First pass: for each signer, build the signed attributes and sign them again with
            // the same key. After the loop siInicial refers to the last signer, and the later
            // passes work on that reference.
            for (int i = 0; i < sgI.countSignerInfos(); i++) {
                SignerInfo currentSigner = sgI.getSignerInfo(i);
                siInicial= currentSigner;
                // Capacity 3 matches the three attributes added below: other-signing-certificate,
                // content type and message digest.
                Vector authenticatedAttributes = new Vector(3);
                MessageDigest mD = null;
                
                if(mD==null){
                    // MessageDigest.getInstance throws NoSuchAlgorithmException when no provider
                    // offers SHA-1.
                    mD= MessageDigest.getInstance("SHA-1");
                    if(mD == null){
                        throw new Exception("No existe proveedor para SHA-1 digest!!");
                    }
                }
                // The certificate reference is the SHA-1 of the whole DER certificate, paired with
                // AlgorithmID.sha1 on the following lines; the algorithm named here and the digest
                // algorithm must change together.
                byte[] hashCert= mD.digest(certificates[0].getEncoded());
                log.writeTrace(20,"hash "+BASE64Encoder.encode(hashCert));
                AlgorithmID algid=AlgorithmID.sha1;
                
                OtherHashAlgAndValue otHAV = null;
                otHAV= new OtherHashAlgAndValue(algid,hashCert);
                OtherHash otherH= new OtherHash(otHAV);
                OtherCertID otherCertID= new OtherCertID(otherH);
                Vector vectorNames= new Vector();
                // The issuer DN is rendered to a string and parsed again into a Name, then wrapped
                // as the single GeneralName of IssuerSerial together with the certificate serial
                // number.
                Name name0= new Name(certificates[0].getIssuerDN().getName());
                vectorNames.addElement(new GeneralName(name0,true));
                IssuerSerial issuerSerial = new IssuerSerial(vectorNames,certificates[0].getSerialNumber());
                issuerSerial.setExplicit(true);
                otherCertID.setIssuerSerial(issuerSerial);
                log.writeTrace(20,"otherCertID "+otherCertID);
                log.writeTrace(20,"otherHash "+otherCertID.getOtherHash());
                Vector v= new Vector();
                v.add(otherCertID);
                
                log.writeTrace(20,"tamaño de othersigning "+v.size());
                // Wraps the single OtherCertID, then attaches one PolicyInformation identified by
                // the given OID.
                OtherSigningCertificate otherSigCert = new OtherSigningCertificate(v);
                Vector v11= new Vector();
                v11.addElement(new PolicyInformation("1.2.3.4.5"));
                otherSigCert.setPolicyInformation(v11);
                log.writeTrace(20,"tamaño de othersigning una vez creado otherSigCert "+otherSigCert.getOtherCertIDs().size());
                // Each attribute is created from its OID, and each AttributeValue carries a type
                // label string alongside the ASN.1 object.
                Attribute atrib0= new Attribute(ObjectID.id_aa_ets_otherSigCert.getID());
                AttributeValue attrValue= new AttributeValue(otherSigCert,"OtherSigningCertificate");
                atrib0.addValue(attrValue);
                authenticatedAttributes.addElement(atrib0);
                
                Attribute atrib1= new Attribute(ObjectID.contentType.getID());
                PKCS7Data cont = new PKCS7Data(contenido.getBytes());
                atrib1.addValue(new AttributeValue(cont,"ContentType"));
                authenticatedAttributes.addElement(atrib1);
                
                Attribute atrib2= new Attribute(ObjectID.messageDigest.getID());
                // MessageDigest.digest resets the object after the certificate hash above, so this
                // call is a clean SHA-1 of the content bytes alone.
                atrib2.addValue(new AttributeValue(mD.digest(contenido.getBytes()),"messageDigest"));
                authenticatedAttributes.addElement(atrib2);
                
                // Adds the three signed attributes to this signer and signs them with the same key
                // and SHA1, which changes the signature value read in the next pass.
                currentSigner.addAuthenticatedAtts(authenticatedAttributes,key,"SHA1",(String)null);
                
            }
            // Second pass: builds the CAdES-C and CAdES-X-style unsigned attributes on siInicial.
            for (int i = 0; i < sgI.countSignerInfos(); i++) {
                //añadimos atributos para CAdES-C
                Vector attri= new Vector(1);
                
                // b is the signature value produced by the re-signing above; it feeds both the
                // signature time-stamp imprint and the tail of the concatenation hashed for the
                // ESC time-stamp.
                byte[] b= siInicial.getSignature();
                MessageImprint messageImprint2 = new MessageImprint(b,"SHA1",null);
                // A nonce of 1 is passed to the constructor and setNonce() is then called; the
                // resulting nonce is decided by TimeStampReq.
                BigInteger nonce2 = BigInteger.valueOf(1);
                TimeStampReq req2 = new TimeStampReq(nonce2,messageImprint2,true);
                req2.setNonce();
                String reqPolicy2="1.2.3.4.5.6.7.8.9";
                req2.setReqPolicy(reqPolicy2);
                Extensions extensions2 = new Extensions();
                GralExtension ext2 = new GralExtension("2.5.29.14",
                        false,
                        certificates[0].getExtensionValue("2.5.29.14"),
                        false );
                extensions2.addExtension(ext2);
                extensions2.addExtension(ext2);
                extensions2.addExtension(ext2);
                extensions2.addExtension(ext2);
                extensions2.addExtension(ext2);
                req2.setExtensions(extensions2);
                // The signature time-stamp attribute carries the TimeStampReq object itself, not a
                // token returned by a time-stamping service.
                Attribute atrib31= new Attribute(ObjectID.id_aa_timeStampToken.getID());
                AttributeValue attrValue31= new AttributeValue(req2,"Signature-Time-Stamp");
                atrib31.addValue(attrValue31);
                attri.addElement(atrib31);
                
                
                MessageDigest mD = null;
                
                if(mD==null){
                    mD= MessageDigest.getInstance("SHA-1");
                    if(mD == null){
                        throw new Exception("No existe proveedor para SHA-1 digest!!");
                    }
                }
                // Recomputes the same SHA-1 certificate reference as the first pass, this time for
                // the CompleteCertificateRefs attribute.
                byte[] hashCert= mD.digest(certificates[0].getEncoded());
                log.writeTrace(20,"hash "+BASE64Encoder.encode(hashCert));
                AlgorithmID algid=AlgorithmID.sha1;
                OtherHashAlgAndValue otHAV = null;
                otHAV= new OtherHashAlgAndValue(algid,hashCert);
                OtherHash otherH= new OtherHash(otHAV);
                OtherCertID otherCertID= new OtherCertID(otherH);
                Vector vectorNames= new Vector();
                Name name0= new Name(certificates[0].getIssuerDN().getName());
                vectorNames.addElement(new GeneralName(name0,true));
                IssuerSerial issuerSerial = new IssuerSerial(vectorNames,certificates[0].getSerialNumber());
                issuerSerial.setExplicit(true);
                otherCertID.setIssuerSerial(issuerSerial);
                Vector otherCert= new Vector();
                otherCert.addElement(otherCertID);
                log.writeTrace(20,"otherCert tiene una longitud de vector de: "+otherCert.size());
                
                CompleteCertificateRefs completeCerts = new CompleteCertificateRefs(otherCert);
                Attribute atrib4= new Attribute(ObjectID.id_aa_ets_certificateRefs.getID());
                AttributeValue attrValue4= new AttributeValue(completeCerts,"CompleteCertificateRefs");
                atrib4.addValue(attrValue4);
                attri.addElement(atrib4);
                
                //CrlOcspRefs (el valor va ya codificado: un OCTET STRING con "pepe")
                OtherRevRefs otherRevRefs = new OtherRevRefs("1.2.3.4.5.6.7.8.9",new byte[] {0x04, 0x04, 'p', 'e', 'p', 'e'});
                File fileCrl = new File("C:\\Documents and Settings\\usuario.EXAMPLE\\Escritorio\\Certificados\\EasyCert\\Example Test CA.crl");
                // The CRL file bytes are kept in bytesCrl, which is both hashed for the revocation
                // reference and decoded for the revocation values further down.
                byte[] bytesCrl = new byte[(int)fileCrl.length()];
                DataInputStream dataInputStream = new DataInputStream(new FileInputStream(fileCrl));
                dataInputStream.readFully(bytesCrl);
                dataInputStream.close();
                byte[] hashCrl= null;
                mD = null;
                
                if(mD==null){
                    mD= MessageDigest.getInstance("SHA-1");
                    if(mD == null){
                        throw new Exception("No existe proveedor para SHA-1 digestcrl!!");
                    }
                }
                // Unlike the certificate reference, this OtherHash is built from the bare digest
                // without an algorithm identifier.
                hashCrl =mD.digest(bytesCrl);
                OtherHash otherHc = new OtherHash(hashCrl);
                CrlValidatedID crlValidatedId = new CrlValidatedID(otherHc);
                Vector crlIdentifier= new Vector();
                crlIdentifier.addElement(crlValidatedId);
                
                
                ResponderID responderId = new ResponderID(new Name("CN=Servidor de OCSP - Example Corp Software, OU=Desarrollo, O=Example Corp, C=ES"));
                Calendar calendar = Calendar.getInstance();
                // Calendar.set does not clear milliseconds, so the date keeps the current
                // millisecond from getInstance and differs slightly from run to run.
                calendar.set(2006,4,5,9,7,34);
                Date date = calendar.getTime();
                
                OcspIdentifier ocspIdentifier = new OcspIdentifier(responderId,date);
                OcspResponsesID ocspResponsesID = new OcspResponsesID(ocspIdentifier);
                Vector ocspID1 = new Vector();
                ocspID1.addElement(ocspResponsesID);
                // One CrlOcspRef combines the other-reference, the CRL digest list and the OCSP
                // responder reference; CompleteRevocationRefs then wraps this single entry.
                CrlOcspRef crlOcspRef = new CrlOcspRef();
                crlOcspRef.setOtherRevRefs(otherRevRefs);
                crlOcspRef.setCertificateList(crlIdentifier);
                crlOcspRef.setBasicOcspResponse(ocspID1);
                Vector v1= new Vector();
                v1.addElement(crlOcspRef);
                CompleteRevocationRefs revRefs =  new CompleteRevocationRefs(v1);
                
                Attribute atrib5= new Attribute(ObjectID.id_aa_ets_revocationRefs.getID());
                AttributeValue attrValue5= new AttributeValue(revRefs,"CompleteRevocationRefs");
                atrib5.addValue(attrValue5);
                attri.addElement(atrib5);
                
                // Para añadir los certificados por valor
                Vector v12 = new Vector();
                // Copies every slot of the array, including the two null slots, so
                // CertificateValues receives three elements.
                for(int j=0;j<certificates.length;j++){
                    v12.addElement(certificates[j]);
                }
                CertificateValues certValues = new CertificateValues(v12);
                Attribute atrib6= new Attribute(ObjectID.id_aa_ets_certValues.getID());
                AttributeValue attrValue6= new AttributeValue(certValues,"CertificateValues");
                atrib6.addValue(attrValue6);
                attri.addElement(atrib6);
                
                RevocationValues revVals = new RevocationValues();
                ByteArrayInputStream bais = new ByteArrayInputStream(bytesCrl);
                X509CRL crL  = null;
                // available() is zero only for an empty CRL file; then crL stays null and that
                // null is still added to the list.
                if(bais.available()>0){
                    CertificateFactory cfC = CertificateFactory.getInstance("X.509","TBSProvider");
                    crL = (X509CRL)cfC.generateCRL((InputStream)bais);
                }
                Vector<X509CRL> crls = new Vector<X509CRL>();
                crls.addElement(crL);
                revVals.setCertificateList(crls);
                
                File file3= new File("C:\\Documents and Settings\\usuario.EXAMPLE\\Escritorio\\Certificados\\EasyCert\\ocspresponder.der");
                byte[] respuesta = new byte[(int)file3.length()];
                log.writeTrace(20,"respuesta antes del datainputstream"+respuesta);
                log.writeTrace(20,"path "+file3.getAbsolutePath());
                DataInputStream is = new DataInputStream(new FileInputStream(file3));
                log.writeTrace(20,"Antes de leer la  respuesta");
                is.readFully(respuesta);
                is.close();
                log.writeTrace(20,"respuesta "+respuesta);
                // Parses the DER bytes of the stored OCSP response; the cast expects a basic
                // response inside, and any other response type throws ClassCastException, which
                // ends the run in main's catch.
                rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler c = new rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler(new ByteArrayInputStream(respuesta));
                OCSPResponse ocspR= c.OCSPResponse();
                BasicOCSPResponse or = (BasicOCSPResponse)ocspR.getResponse();
                Vector v2= new Vector();
                v2.addElement(or);
                revVals.setBasicOcspResponse(v2);
                
                
                // The other revocation value reuses the same encoded bytes as the other revocation
                // reference above, under a different OID.
                OtherRevVals otherRVals = new OtherRevVals("1.2.3.4.5.6.6.6.6",new byte[] {0x04, 0x04, 'p', 'e', 'p', 'e'});
                revVals.setOtherRevVal(otherRVals);
                Attribute atrib7= new Attribute(ObjectID.id_aa_ets_revocationValues.getID());
                AttributeValue attrValue7= new AttributeValue(revVals,"RevocationValues");
                atrib7.addValue(attrValue7);
                attri.addElement(atrib7);
                
                // The bytes hashed for the ESC time-stamp are, in order, the signature time-stamp
                // request, the complete certificate refs, the complete revocation refs and the
                // signature value. With lengths 100, 60, 80 and 128, all has 368 bytes and the
                // parts start at offsets 0, 100, 160 and 240.
                byte[] archi= req2.getEncoded();
                byte[]archi2= completeCerts.getEncoded();
                byte[]archi3= revRefs.getEncoded();
                byte[] all= new byte[archi.length+archi2.length+archi3.length+b.length];
                // Because the left operand is a String, the three lengths are appended as digits
                // rather than summed, so 100, 60 and 80 are logged as 1006080.
                log.writeTrace(20,"longitud de todo= "+archi.length+archi2.length+archi3.length);
                for(int j=0;j<archi.length;j++){
                    all[j]=archi[j];
                }
                for(int j=0;j<archi2.length;j++){
                    all[j+archi.length]=archi2[j];
                }
                for(int j=0;j<archi3.length;j++){
                    all[j+archi.length+archi2.length]=archi3[j];
                }
                for(int j=0;j<b.length;j++){
                    all[j+archi.length+archi2.length+archi3.length]=b[j];
                }
                
                // mD was reset by its digest of the CRL bytes, so this is a clean SHA-1 of the
                // concatenation.
                byte[] allB= mD.digest(all);
                MessageImprint messageImprint1 = new MessageImprint(allB,"SHA1",null);
                BigInteger nonce1 = BigInteger.valueOf(1);
                TimeStampReq req1 = new TimeStampReq(nonce1,messageImprint1,true);
                req1.setNonce();
                String reqPolicy1="1.2.3.4.5.6.7.8.9";
                req1.setReqPolicy(reqPolicy1);
                Extensions extensions1 = new Extensions();
                GralExtension ext1 = new GralExtension("2.5.29.14",
                        false,
                        certificates[0].getExtensionValue("2.5.29.14"),
                        false );
                extensions1.addExtension(ext1);
                extensions1.addExtension(ext1);
                extensions1.addExtension(ext1);
                extensions1.addExtension(ext1);
                extensions1.addExtension(ext1);
                req1.setExtensions(extensions1);
                // Like the signature time-stamp, the ESC time-stamp attribute holds the request
                // object rather than a service response.
                Attribute atrib8= new Attribute(ObjectID.id_aa_ets_escTimeStamp.getID());
                AttributeValue attrValue8= new AttributeValue(req1,"ESCTimeStampToken");
                atrib8.addValue(attrValue8);
                attri.addElement(atrib8);
                
                // Hands all six unsigned attributes built in this pass to the last signer.
                siInicial.setUnAuthenticatedAtt(attri);
                }
            
            
            // Antes de añadir el timesampre los signerInfos tienen las ocurrencias
            //necesarias para añadir un atributo identificador
            String datos= pkcs7.getData().toString();
            Vector vector = new Vector();
            
            // Empty vectors stand in when the structure has no certificates or revocation choices,
            // so the concatenation below never meets a null.
            if(pkcs7.getCertificates()!=null && pkcs7.getCertificates().size()>0){
                vector = pkcs7.getCertificates();
            }
            Vector vector1= new Vector();
            if(pkcs7.getRevocationInfoChoices()!=null && pkcs7.getRevocationInfoChoices().getRevocationInfoChoices().size()>0){
                vector1 = pkcs7.getRevocationInfoChoices().getRevocationInfoChoices();
            }
            String todo = datos+vector.toString()+vector1.toString();
            
            // Third pass: adds the archive time-stamp request computed over everything gathered so
            // far.
            for (int i = 0; i < sgI.countSignerInfos(); i++) {
                Vector an = new Vector();
                Vector una= new Vector();
                // Only non-empty attribute vectors replace the empty defaults, which keeps the
                // toString calls below from reaching a null.
                if(siInicial.getAuthenticatedAtts().size()>0){an=siInicial.getAuthenticatedAtts();}
                if(siInicial.getUnAuthenticatedAtts().size()>0){una=siInicial.getUnAuthenticatedAtts();}
                todo= todo+an.toString()+una.toString();
                // getBytes uses the platform default charset, so the digest can differ between
                // machines with different defaults.
                byte[] contentToTS = todo.getBytes();
                MessageDigest mD = null;
                
                if(mD==null){
                    mD= MessageDigest.getInstance("SHA-1");
                    if(mD == null){
                        throw new Exception("No existe proveedor para SHA-1 digest!!");
                    }
                }
                byte[] allB= mD.digest(contentToTS);
                MessageImprint messageImprint1 = new MessageImprint(allB,"SHA1",null);
                BigInteger nonce1 = BigInteger.valueOf(1);
                TimeStampReq req1 = new TimeStampReq(nonce1,messageImprint1,true);
                req1.setNonce();
                // The archive request uses its own policy OID, distinct from the one used for the
                // earlier time-stamp requests.
                String reqPolicy1="1.2.1.1.1.1.2.2.2.2";
                req1.setReqPolicy(reqPolicy1);
                Extensions extensions1 = new Extensions();
                GralExtension ext1 = new GralExtension("2.5.29.14",
                        false,
                        certificates[0].getExtensionValue("2.5.29.14"),
                        false );
                extensions1.addExtension(ext1);
                extensions1.addExtension(ext1);
                extensions1.addExtension(ext1);
                extensions1.addExtension(ext1);
                extensions1.addExtension(ext1);
                req1.setExtensions(extensions1);
                Vector v1 = new Vector(1);
                Attribute atrib8= new Attribute(ObjectID.id_aa_ets_archiveTimestamp.getID());
                AttributeValue attrValue8= new AttributeValue(req1,"archiveTimeStamp");
                atrib8.addValue(attrValue8);
                v1.addElement(atrib8);
                
                // Called again after the second pass; whether this one-element vector is added to
                // the six earlier unsigned attributes or replaces them is decided by
                // SignerInfo.setUnAuthenticatedAtt.
                siInicial.setUnAuthenticatedAtt(v1);
            }
            
            Util.ERROR("PruebaCAdES", new String("Main"),"DEBUG:  codificamos el sd..");
            // Encoding happens only after all three passes, so the output includes every attribute
            // added above.
            byte[] encoded = pkcs7.getEncoded();
            FileOutputStream fileOutputStream = new FileOutputStream("C:\\Unidad S\\openssl\\out\\pruebaCAdES.der");
            
            Util.ERROR("PruebaCAdES", new String("Main"),"antes de escribir el fichero, encoded.length: "+encoded.length);
            // The file receives the Base64 text of the DER bytes, not the raw DER, so readers must
            // Base64-decode it first.
            fileOutputStream.write(BASE64Encoder.encode(encoded).getBytes());
            
            fileOutputStream.close();
            
            
            Util.ERROR("PruebaCAdES", new String("Main"),"TRAZA: saliendo de Main .. ");
        } catch (Throwable e) {
            System.out.println("Excepcion: " + e.getMessage());
            e.printStackTrace();
            System.exit(0);
        }
    }
    
    
}

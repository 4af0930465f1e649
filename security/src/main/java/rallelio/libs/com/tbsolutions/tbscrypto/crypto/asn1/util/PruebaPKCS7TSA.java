/*
 * Builds a sample time-stamp response around a PKCS#7 SignedData token, prints its parts back and
 * writes its binary encoding to a file, as a standalone test run. The static block registers
 * providers before main runs. loadKeyStore fills the shared static keyStore and password fields,
 * and main reads them to obtain the signing key; the certificate comes from a separate file. main
 * builds a PKIStatusInfo with a status value, one text and fail-info bits, then a MessageImprint
 * and a PKCS7TSTInfo. It signs that TSTInfo as the content of a PKCS7SignedData and attaches the
 * token to a TimeStampResp. It reads the token, its first certificate and its TSTInfo back out for
 * printing.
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
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7TSTInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.MessageImprint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.PKIStatusInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.TimeStampResp;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Clase que permite probar la clase PKCS7SignedData
 */
public class PruebaPKCS7TSA {

    /**
     * Set only by loadKeyStore, and reset to null when loading fails. main treats null, or an
     * empty store, as having no signing certificate.
     */
    private static KeyStore keyStore = null;
    /**
     * The loadKeyStore password, which main reuses to recover the private key, so key and store
     * must share it.
     */
    private static String password = null;

//  inicializar los proveedores
    static{
        try{            
            // Both registrations sit in one try, so a failure in the first skips the second. The
            // exception is only printed, and the TBSProvider lookup in main then fails.
            Util.addProvider (
                                "TBSProvider",
                                "rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.TBSProvider",
                                10
                              );    
            System.err.println("se pudo añadir el proveedor TBSProvider");
            
            Util.addProvider (
                                "SunJSSE",
                                "com.sun.net.ssl.internal.ssl.Provider",
                                10
                              );    
            System.err.println("se pudo añadir el proveedor SunJSSE");

            
        } catch (Exception ex) {
            System.err.println("ERROR: no se pudo añadir el proveedor. Exception: \n\t" + TBSException.getStackTrace(ex) );
        }

    } // fin bloque static



    /*
     *  Método privado que carga el keystore para acceder al certificado
     */
    private static void loadKeyStore(String _pathKS, String _password) {
        try {
            String filePKCS12 = _pathKS;
            // Stored before the path check, so it is set even when nothing is loaded.
            password = _password;

            // An empty path leaves keyStore unchanged. A null path throws here, and the catch sets
            // keyStore to null.
            if (filePKCS12.length() > 0) {
                InputStream is = null;
                char[] passkeyStore = null;
                Util.ERROR(("PruebaPKCS7TSA"), "initSignKeyStore", "DEBUG: Searching resource '" + filePKCS12 + "'...");
                is = filePKCS12.getClass().getResourceAsStream(filePKCS12);
                // The resource lookup goes through String's class, so relative names resolve
                // against that class's package. On null, the path is opened as a file, and a
                // missing file throws into the catch.
                if (is==null){
                    Util.ERROR(("PruebaPKCS7TSA"), "initSignKeyStore", "DEBUG: Resource not found. Searching file '" + filePKCS12 + "'...");
                    is = new FileInputStream(filePKCS12);
                }
                // A null password is passed to load as a null char array.
                if (password != null) {
                    passkeyStore = password.toCharArray();
                }
                keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(is, passkeyStore);
            }
        } catch(Exception ex){
            // Every loading failure ends with keyStore null, which main reports as no certificate
            // to sign with.
            keyStore = null;
            Util.ERROR(("PruebaPKCS7TSA"), "initSignKeyStore", "ERROR: Cannot initialize the client certificate KeyStore. Exception: \n\t" + TBSException.getStackTrace(ex));
        }
    }


    /**
    * Método self-test
    *
    * @param args
    */
    public static void main( String[] args) {
        try
        {
            Util.ERROR("PruebaPKCS7TSA", new String("Main"), "TRAZA: entrando en Main .. ");

            Util.ERROR("PruebaPKCS7TSA", new String("Main"), "DEBUG: inicializamos keystore ");

          String passwordAlias = "CHANGE_ME"; // Password de la clave privada en el KS
             String pathKS = "C:\\Documents and Settings\\usuario\\Escritorio\\Certificados\\privados\\EasyCert\\Caducados\\Titular Prueba.pfx";

            loadKeyStore(pathKS, passwordAlias);

            Util.ERROR("PruebaPKCS7TSA", new String("Main"), "DEBUG: tras inicializar keystore ");

            // Stops the run through the final catch when loading failed or the file has no
            // entries.
            if (keyStore==null ||
                keyStore.size() <= 0) {
                throw new Exception("No hay certificado para firmar");
            }

            //  - extraemos el primer (?) alias
            Enumeration ea = keyStore.aliases();
            // Uses whichever alias the enumeration yields first. With several entries, the result
            // depends on keystore order.
            String alias = (String)ea.nextElement();

           Util.ERROR("PruebaPKCS7TSA", new String("Main"), "DEBUG: accedemos al cert ");

            //  - recuperar el certificado
            X509Certificate[] cert = new X509Certificate[3];

            // Requested from TBSProvider by name so the cast to the library's X509Certificate type
            // holds. This needs the static block to have registered the provider.
            CertificateFactory cf = CertificateFactory.getInstance("X.509","TBSProvider");
            File fileCertificateCA1C2 = null;
            byte [] encodedCertificateCA1C2 = null;
            DataInputStream dis = null;
                       
             fileCertificateCA1C2 = new File("S:\\openssl\\out\\titular_bin.cer");
            // The buffer is sized from the file length cast to int. readFully fills it exactly or
            // throws EOFException if the file is shorter.
            encodedCertificateCA1C2 = new byte[(int)fileCertificateCA1C2.length()];
            dis = new DataInputStream(new FileInputStream(fileCertificateCA1C2));
            dis.readFully(encodedCertificateCA1C2);
            dis.close();
            // Only slot 0 of the three-slot array is filled and passed on.
            cert[0] = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(encodedCertificateCA1C2));

            Util.ERROR("PruebaPKCS7TSA", new String("Main"), "DEBUG: accedemos a la Ks");

            //  - extraemos la clave privada
            PrivateKey key = (PrivateKey)keyStore.getKey(alias, password.toCharArray());
            // The key was recovered with the keystore password.
            Util.ERROR("PruebaPKCS7TSA", new String("Main"), "DEBUG: key value in PruebaPKCS7TSA is:"+key.getAlgorithm());

            Util.ERROR("PruebaPKCS7TSA", new String("Main"), "DEBUG: creamos el PKCS7SignedData ");

            String sToHash = "Hola Prueba!!!"; // texto que va a firmarse
            Util.ERROR("PruebaPKCS7TSA", new String("Main"), "DEBUG: Before PKCS7SignedData constructor");

            if ( key == null ) Util.ERROR("PruebaPKCS7TSA", new String("Main"), "DEBUG: key null ");
            if ( cert[0] == null ) Util.ERROR("PruebaPKCS7TSA", new String("Main"), "DEBUG: certificates = null");
            // Creamos el status info
            PKIStatusInfo status = new PKIStatusInfo(new BigInteger("2"));            
            Vector statusString = new Vector();
            statusString.addElement("Er mesichimprint fil is not correctly formatez");
            status.setStatusString(statusString);
            rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream fallo = new rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream();
            // bit holds the single byte of the character "0" (0x30 in ASCII), not a zero byte, and
            // relleno is set to 0.
            fallo.bit = "0".getBytes();
            fallo.relleno = 0;
            status.setFailInfo(fallo);            
            // Creamos el MessageImprint
            MessageImprint MSG = new MessageImprint(sToHash.getBytes(),"SHA1",null);            
            //Creamos el PKCS7TSTInfo
            PKCS7TSTInfo tstInfo0 = new PKCS7TSTInfo(new BigInteger("1"),"2.5.29.14",MSG,new BigInteger("6830"),new Date(),false,false);                                  
            //Creamos el TimeStampResp
            TimeStampResp timeStampResp = new TimeStampResp(status);            
            // This TSTInfo is the one cast to PKCS7 and signed below. It shares the MessageImprint
            // built above, which holds the raw text bytes in the platform default charset with
            // "SHA1" as its algorithm name; no hashing happens in this code. Both TSTInfo objects
            // are stamped with the current time.
            PKCS7TSTInfo tstInfo = new PKCS7TSTInfo(new BigInteger("1"),"1.2.3.4.5.6.7.8.9",MSG,new BigInteger("324234"),new Date(),false,false);            
            // Prints the fail-info value read back from the response, converted to a BigInteger.
            System.out.println("El estado es: "+(new BigInteger(timeStampResp.getStatus().getFailInfo())));
            
                        
            //Creamos el SignedData            
            PKCS7SignedData psignedData 
            = new PKCS7SignedData((PKCS7)tstInfo
            , new java.security.cert.X509Certificate[]{cert[0]}
            , new PrivateKey[]{key}
            , false
            , "SHA1"
            , true
            , (String)null
            , true
            , false
            , 3L);

            // The signed data wraps the TSTInfo as content, with the single certificate and key
            // from above, and is printed through its toString.
            System.out.println("psignedData es: "+ psignedData);            
            // Reads back the first certificate held in the signed data and prints its issuer name.
            java.security.cert.X509Certificate certificado0 = psignedData.getX509Cert(0);            
            System.out.println("-- issuer certificado: " + certificado0.getIssuerDN().getName());
           
            //Montamos el TimeResponse y mostramos los datos     
            timeStampResp.setTimeStampToken(psignedData);                                    
            //Recuperamos el TimeStampToken
            PKCS7SignedData tst = null;
            // Keeps the token read back from the response in tst for the steps below; a null token
            // is only reported.
            if((tst = timeStampResp.getTimeStampToken()) == null)
            {
                System.out.println("el TimeStampToken es nulo");                
            }
            else
            {
                System.out.println("El TimeStampToken no es nulo");                
            }
            
            // The issuer is read again, this time through the token taken back out of the
            // response.
            java.security.cert.X509Certificate tstCertificado = tst.getX509Cert(0);            
            System.out.println("-- issuer certificado: " + tstCertificado.getIssuerDN().getName());
            
         
            //Recuperamos los datos
            PKCS7TSTInfo tstInfo1;
            // getData returns the signed content, cast back to PKCS7TSTInfo. Any other content
            // type would throw ClassCastException into the final catch.
            if((tstInfo1 = (PKCS7TSTInfo)tst.getData()) != null)
            {
                System.out.println("El TSTInfo obtenido sin errores");    
                // Prints the generation time through getDay, getMonth and getYear of the value
                // returned by getGenTime.
                System.out.println("--Fecha: "   + tstInfo1.getGenTime().getDay() + "/" + tstInfo1.getGenTime().getMonth() + "/" + tstInfo1.getGenTime().getYear());
                MessageImprint msgImp = null;
                if((msgImp=tstInfo1.getMessageImprint()) != null)
                {
                    System.out.println("MessageImprint distinto de null");                    
                    // The imprint bytes are decoded with the platform default charset for
                    // printing.
                    System.out.println("--Datos: "  + new String(msgImp.getHashedMessage()));
                }
            }
             
            timeStampResp.getStatus();
            System.out.println("El PKIStatusInfo no es nulo");                
            // Prints the status value, status text and fail info read back from the response's
            // PKIStatusInfo.
            System.out.println("-- status: "       + timeStampResp.getStatus().getStatus());
            System.out.println("-- statusString: " + timeStampResp.getStatus().getStatusString());
            System.out.println("-- failInfo: "     + timeStampResp.getStatus().getFailInfo());
            System.out.println("El estado es: "+(timeStampResp.getStatus().getStatus()));
          
            
            // codificamos el TimeStampResp
            Util.ERROR("PruebaPKCS7TSA", new String("Main"), "DEBUG:  codificamos el TSTResponse..");
            // Encodes the response after the token was attached, so the output reflects both
            // status and token as set above.
            byte[] encoded = timeStampResp.getEncoded();

            System.out.println("El estado es: "+(new BigInteger(timeStampResp.getStatus().getFailInfo())));
            FileOutputStream fos = new FileOutputStream("C:\\D\\Proyectos\\ASN1\\fuentes\\jfactory\\crypto\\asn1\\pkcs7\\PruebaTSAResp.p7");
            Util.ERROR("PruebaCert", new String("Main")
            , "antes de escribir el fichero, encoded.length: " + encoded.length);            
            // Unlike the Base64 text in the signing test, the encoding is written as raw bytes.
            fos.write(encoded);
            fos.close();

            Util.ERROR("PruebaPKCS7TSA", new String("Main"), "TRAZA: saliendo de Main .. ");

        } catch(Throwable e) {
            // Any Throwable, errors included, is printed with its stack trace, and the JVM exits
            // with status 0.
            System.out.println("Excepcion: " + e.getMessage());
            e.printStackTrace();
            System.exit(0);
        }


    }
}

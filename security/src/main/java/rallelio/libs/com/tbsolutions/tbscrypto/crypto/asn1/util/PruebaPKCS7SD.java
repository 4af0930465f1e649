/*
 * Signs a fixed text as a detached PKCS#7 SignedData and writes the result to a file as Base64
 * text, as a standalone test run. The static block runs when the class is initialised, before
 * main, and registers the provider that main later requests by name. main calls loadKeyStore,
 * which fills the shared static keyStore and password fields. main then reads those fields to pick
 * an alias and recover the private key. The signer certificate is read from a separate certificate
 * file, not from the keystore entry. Only the SHA-1 digest of the text reaches ParamP7SDInfo,
 * which configures the PKCS7SignedData constructor.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.ParamP7SDInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;

public class PruebaPKCS7SD {

    /**
     * Set only by loadKeyStore, and reset to null when loading fails. main treats null, or an
     * empty store, as having no certificate to sign with.
     */
    private static KeyStore keyStore = null;
    /**
     * Keeps the password given to loadKeyStore. main reuses it as the private-key password, so the
     * key entry must accept the same password as the store.
     */
    private static String password = null;

//  inicializar los proveedores
    static{
        try{            
            // Both registrations share one try, so if the first one throws, the second is skipped.
            // The exception is only printed, so the class still loads, and main then fails at the
            // CertificateFactory lookup by provider name.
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
            // The password is stored before the path is checked, so it is set even when the path
            // is empty and nothing is loaded.
            password = _password;

            // An empty path leaves keyStore unchanged. A null path throws NullPointerException
            // here, which the catch turns into a null keyStore.
            if (filePKCS12.length() > 0) {
                InputStream is = null;                
                char[] passkeyStore = null;
                Util.ERROR(("PruebaPKCS7SD"), "initSignKeyStore", "DEBUG: Searching resource '" + filePKCS12 + "'...");
                is = filePKCS12.getClass().getResourceAsStream(filePKCS12);
                // The lookup above goes through String's class, so a relative name is resolved
                // against that class's package. When it yields null, the path is opened as a plain
                // file, and a missing file throws into the catch.
                if (is==null){
                    Util.ERROR(("PruebaPKCS7SD"), "initSignKeyStore", "DEBUG: Resource not found. Searching file '" + filePKCS12 + "'...");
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
            // Any failure, such as a missing file, a wrong password or an unreadable PKCS12 file,
            // leaves keyStore null. main reports that as no certificate.
            keyStore = null;
            Util.ERROR(("PruebaPKCS7SD"), "initSignKeyStore", "ERROR: Cannot initialize the client certificate KeyStore. Exception: \n\t" + TBSException.getStackTrace(ex));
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
            Util.ERROR("PruebaPKCS7SD", new String("Main"), "TRAZA: entrando en Main .. ");

            Util.ERROR("PruebaPKCS7SD", new String("Main"), "DEBUG: inicializamos keystore ");

            String passwordAlias = "CHANGE_ME"; // Password de la clave privada en el KS
            String pathKS = "T:\\test\\CAs\\FNMT\\cert\\priv\\fnmt_pf.pfx";
            loadKeyStore(pathKS, passwordAlias);

            Util.ERROR("PruebaPKCS7SD", new String("Main"), "DEBUG: tras inicializar keystore ");

            // Throws into the catch at the end of main, ending the run.
            if (keyStore==null ||
                keyStore.size() <= 0) {
                throw new Exception("No hay certificado para firmar");
            }
            
            //  - extraemos el primer (?) alias
            Enumeration ea = keyStore.aliases();
            // Takes whichever alias the enumeration returns first. With several entries, the
            // chosen key depends on the keystore's ordering.
            String alias = (String)ea.nextElement();

           Util.ERROR("PruebaPKCS7SD", new String("Main"), "DEBUG: accedemos al cert ");

            //  - recuperar el certificado
            X509Certificate[] cert = new X509Certificate[3];            

            // The factory comes from TBSProvider by name, so the cast to the library's
            // X509Certificate type below can hold.
            CertificateFactory cf = CertificateFactory.getInstance("X.509","TBSProvider");
            File fileCertificateCA1C2 = null;
            byte [] encodedCertificateCA1C2 = null;
            DataInputStream dis = null;
        
            fileCertificateCA1C2 = new File("T:\\test\\CAs\\FNMT\\cert\\pub\\usuario_prueba.cer");
            // The buffer is sized from the file length cast to int. readFully then fills it
            // exactly, or throws EOFException if fewer bytes can be read.
            encodedCertificateCA1C2 = new byte[(int)fileCertificateCA1C2.length()];
            dis = new DataInputStream(new FileInputStream(fileCertificateCA1C2));
            dis.readFully(encodedCertificateCA1C2);
            dis.close();
            // Only slot 0 of the three-slot array is filled and used.
            cert[0] = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(encodedCertificateCA1C2));

            Util.ERROR("PruebaPKCS7SD", new String("Main"), "DEBUG: accedemos a la Ks");

            //  - extraemos la clave privada
            PrivateKey key = (PrivateKey)keyStore.getKey(alias, password.toCharArray());
            // The key is recovered with the same password the keystore was opened with.
            Util.ERROR("PruebaPKCS7SD", new String("Main"), "DEBUG: key value in PruebaPKCS7SD is:"+key.getAlgorithm());

            Util.ERROR("PruebaPKCS7SD", new String("Main"), "DEBUG: creamos el PKCS7SignedData ");

             String sToHash = "Texto a firmar"; // texto que va a firmarse
            Util.ERROR("PruebaPKCS7SD", new String("Main"), "DEBUG: Before PKCS7SignedData constructor");

            Util.ERROR("PruebaPKCS7SD", new String("Main"), "DEBUG: creamos el PKCS7SignedData1 ");
            if ( key == null ) Util.ERROR("PruebaPKCS7SD", new String("Main"), "DEBUG: key null ");
            if ( cert[0] == null ) Util.ERROR("PruebaPKCS7SD", new String("Main"), "DEBUG: certificates = null");


            // creamos clase para calcular el Hash
            MessageDigest olMessageDigest = MessageDigest.getInstance("SHA-1");
            if(olMessageDigest == null) {
                throw new Exception("No existe proveedor para SHA-1, que raro !!");
            }


            // extramos su Hash
            byte[] hashMessage = olMessageDigest.digest(sToHash.getBytes("ISO-8859-1"));
            // The text is encoded as ISO-8859-1 before hashing, so the 20-byte SHA-1 value depends
            // on that charset. Its Base64 form is logged.
            Util.ERROR("PruebaPKCS7SD", new String("Main"), "Hash que vamos a firmar: " + BASE64Encoder.encode(hashMessage));

            // Cargamos configuración de parametros para la firma.
            ParamP7SDInfo paramsP7SD = new ParamP7SDInfo();
            // The precomputed digest is supplied in place of the text. setHashAlg below names SHA1
            // to match how the digest was computed.
            paramsP7SD.setDigestValue(hashMessage);
            paramsP7SD.setUseSubjectPkId(false);  // firmar con subjekid o subject DN
            // One certificate and one key, each wrapped in a single-element array.
            paramsP7SD.setCert(new X509Certificate[]{cert[0]}); // certificado
            paramsP7SD.setKey(new PrivateKey[]{key});
            paramsP7SD.setHashAlg("SHA1"); // indicamos algorítmo para el hash.
            paramsP7SD.setIncludeCert(true); // incluir certificado en firma.
            paramsP7SD.setIncludeSignDate(true);

                // tipo PKCS7 con autributos
            paramsP7SD.setDetached(true); // detached signature
            paramsP7SD.setLFormatType(3L); // formato de firma
            paramsP7SD.setSPolicyId(null);
            paramsP7SD.setSource(6L); // indicar parte en que se origina


            //  creamos el SignedData.
            PKCS7SignedData psignedData = new PKCS7SignedData(paramsP7SD);



            // codificamos el signed data
            Util.ERROR("PruebaPKCS7SD", new String("Main"), "DEBUG:  codificamos el sd..");
            // getEncoded returns bytes; they are written as one Base64 string with no PEM header
            // or footer lines.
            byte[] encoded = psignedData.getEncoded();

            FileOutputStream fos = new FileOutputStream("C:\\PruebaHash.pem");                        
            Util.ERROR("PruebaCert", new String("Main")
            , "antes de escribir el fichero, encoded.length: " + encoded.length);
            fos.write(BASE64Encoder.encode(encoded).getBytes());
            fos.close();                    

            Util.ERROR("PruebaPKCS7SD", new String("Main"), "TRAZA: saliendo de Main .. ");

        } catch(Throwable e) {
            // Any Throwable, errors included, is printed with its stack trace, and the JVM exits
            // with status 0.
            System.out.println("Excepcion: " + e.getMessage());
            e.printStackTrace();
            System.exit(0);
        }
    }
}

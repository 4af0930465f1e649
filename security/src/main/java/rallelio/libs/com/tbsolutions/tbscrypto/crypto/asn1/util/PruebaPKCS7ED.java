/*
 * Builds a PKCS#7 EnvelopedData for a fixed string and writes its DER encoding to a file. First it
 * loads a PKCS#12 keystore and makes sure it has an entry whose key can be recovered with the
 * password. It reads recipient certificates from the paths in certificado. It encrypts the content
 * with DESede/CBC through the "BC" provider and adds one key-transport recipient for the first
 * certificate. The keystore's certificate and key are only fetched as checks; the encryption
 * itself uses the file certificates.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7EnvelopedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyTransRecipientInfo;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class PruebaPKCS7ED {
    
    private static KeyStore keyStore = null;
    private static String password = null;    
    /**
     * loadCertificates returns one certificate per path, in this order, and main uses only index
     * 0.
     */
    public static final String certificado[] = {"S:\\openssl\\out\\usuario_bin.cer"};

    static {
        // All four registrations share one try, so an exception stops the ones after it; the
        // message names SunJCE whichever provider failed.
        try {	
            
            Util.addProvider("TBSProvider", "rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.TBSProvider", 10);
            Util.addProvider("SunJCE", "com.sun.crypto.provider.SunJCE", 100);
            Util.addProvider("BouncyCastle", "rallelio.libs.org.bouncycastle.jce.provider.BouncyCastleProvider", 100);
            Util.addProvider("IAIK","iaik.security.provider.IAIK", 100);
        }	
        catch (Exception e) {
            System.err.println("ERROR: no se pudo añadir el proveedor SunJCE. Exception: \n\t" + TBSException.getStackTrace(e));
        }
    }
    
                                              
    /**
     * Returns null if any file cannot be read or parsed, dropping certificates already loaded;
     * main would then fail when it indexes element 0.
     */
    private static X509Certificate[] loadCertificates()
    {
        String i;
        X509Certificate[] certificates = null;
        try
        {
            // obtenemos el certificado corresp Ai.
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "TBSProvider");
            certificates = new X509Certificate[certificado.length]; 
            for(int j = 0; j < certificado.length; j++)
            {
                
                // Obtenemos el certificado Ai desde fichero.
                i =  certificado[j];
                File fich = new File (i);
                // Each file is read whole into an array sized by its int-cast length.
                byte [] bytesCert = new byte[(int)fich.length()];
                DataInputStream disCert = new DataInputStream(new FileInputStream(fich));
                disCert.readFully(bytesCert);
                disCert.close();

                // The library certificate is stored into a java.security.cert.X509Certificate
                // array, so the library class is a subtype of it.
                certificates[j] = (rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate) cf.generateCertificate(new ByteArrayInputStream(bytesCert));
                    

            } // fin for
                             
        }
        catch(Exception e)
        {
        e.printStackTrace();
        return null;
        }
        return certificates;
     }




	/*
	 * keyStore:
	 * 		CAs
	 * 		password
	 */
    private static void initSignKeyStore(String keyStoreFich, String pass) 
    {
        try {
            String keyStorePath = keyStoreFich;
            password = pass;
            // An empty path skips loading and leaves keyStore unchanged.
            if (keyStorePath.length() > 0) {
            	// Cargamos el almacén de certificados de la máquina cliente.
               	InputStream stream = null;
            	Util.ERROR("PruebaPKCS7SD", "initSignKeyStore", "DEBUG: Searching resource '" + keyStorePath + "'...");
            	// The path resolves through String.class first, relative to java.lang unless it
            	// starts with a slash, and is opened as a file only when that returns null.
            	stream = keyStorePath.getClass().getResourceAsStream(keyStorePath);
            	if (stream == null) {
            		Util.ERROR("PruebaPKCS7SD", "initSignKeyStore", "DEBUG: Resource not found. Searching file '" + keyStorePath + "'...");
            		stream = new FileInputStream(keyStorePath);
            	}
            	char[] pws = null;
            	if (password != null){
            			pws = password.toCharArray();
            	}
            	keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(stream, pws);
            }
        } catch (Exception e) {
            // Nulling keyStore on any failure makes the check in main abort the run.
            keyStore = null;
            Util.ERROR("PruebaPKCS7SD", "initSignKeyStore", "ERROR: Cannot initialize the client certificate KeyStore. Exception: \n\t" + TBSException.getStackTrace(e));
        }
    }

	public static void main(String[] args) throws Throwable {
		try {
			Util.ERROR("PruebaPKCS7ED", new String("Main"),"TRAZA: entrando en Main .. ");
                        Util.writeProviders();

			Util.ERROR("PruebaPKCS7ED", new String("Main"),"DEBUG: inicializamos keystore ");
			String password = "CHANGE_ME";
			String fichkeyStore = "C:\\Documents and Settings\\usuario\\Escritorio\\Certificados\\privados\\UsuarioCER.pfx";
			initSignKeyStore(fichkeyStore, password);	
			
			Util.ERROR("PruebaPKCS7ED", new String("Main"),"DEBUG: tras inicializar keystore ");
			
			if (keyStore == null || keyStore.size() <= 0)
				throw new Exception("No hay certificado para firmar");                                                                
			
			
			Enumeration aliases = keyStore.aliases();
			String firstAlias = (String)aliases.nextElement();
				
			// 1.- Creamos el PKCS7EnvelopedData.			
			
			Util.ERROR("PruebaPKCS7ED", new String("Main"),"DEBUG: accedemos al cert ");
                        // This certificate is fetched only to log its runtime class.
                        java.security.cert.X509Certificate certificate = (java.security.cert.X509Certificate) keyStore.getCertificate(firstAlias);
                        Util.ERROR("PruebaPKCS7ED", new String("Main"),"DEBUG: cert.getClass().getName()=" + certificate.getClass().getName());
				
			Util.ERROR("PruebaPKCS7ED", new String("Main"),"DEBUG: accedemos a la Ks");
			// The returned key is discarded; the call only throws, ending the run, if the key
			// can't be recovered with this password.
			keyStore.getKey(firstAlias, password.toCharArray());

                        // Obtenemos los certificados desde fichero.
                        X509Certificate[] certificates = null;
			certificates = loadCertificates();

			Util.ERROR("PruebaPKCS7ED", new String("Main"),"DEBUG: creamos el PKCS7EnvelopedData ");
			String contenido = "HOLA!!, esta es una noche de rock and rol";
			Util.ERROR("PruebaPKCS7ED", new String("Main"),"DEBUG:  Datos a cifrar: " + contenido);
			// ISO-8859-1 encodes each character of this ASCII string as one byte.
			byte[] data = contenido.getBytes("ISO-8859-1");
			
			// The content-encryption key generated here is read back through
			// getContentEncryptionKeyBytes, so that the recipient info can carry it for
			// certificates[0].
			PKCS7EnvelopedData ped = new PKCS7EnvelopedData(new PKCS7Data(data), "DESede/CBC", "BC");
                        Util.ERROR("PruebaPKCS7ED", new String("Main"), "DEBUG: After creating PKCS7EnvelopedData.");

                        // Creamos nosotros el RecipientInfo.
                        KeyTransRecipientInfo krii = new KeyTransRecipientInfo(certificates[0], ped.getContentEncryptionKeyBytes(), false, null);
				
                        // The recipient must be added before getEncoded so that it appears in the
                        // output.
                        ped.addRecipientInfo(krii);

                        Util.ERROR("PruebaPKCS7ED", new String("Main"), "DEBUG: After adding the recipient info.");

			Util.ERROR("PruebaPKCS7ED", new String("Main"),"DEBUG:  codificamos .." );
			// The encoding is written as-is to the .der file below.
			byte[] crt = ped.getEncoded();

                        Util.ERROR("PruebaPKCS7ED", new String("Main"),"DEBUG:  Después de codificar .." );

                        
			FileOutputStream fs = new FileOutputStream("C:\\D\\proyectos\\ASN1\\fuentes\\jfactory\\crypto\\asn1\\pkcs7\\pruebaKEKRecipientInfo.der");
			fs.write(crt);
			fs.close();
			
			
		}	catch (Exception tr) {
			// Only Exception is caught here; an Error escapes through the throws clause. A caught
			// exception exits with status 0.
			System.out.println("Excepcion: "+tr.getMessage());
			tr.printStackTrace();
			System.exit(0);
		}
	}

}

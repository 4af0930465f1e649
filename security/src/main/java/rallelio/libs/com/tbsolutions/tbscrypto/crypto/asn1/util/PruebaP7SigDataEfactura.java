/*
 * Signs a fixed test string as PKCS#7 SignedData and checks the result by reading it back. It
 * loads a PKCS#12 keystore, reads the signer certificate from a DER file and takes the private key
 * under the keystore's first alias. It writes the encoding to disk, parses the file again,
 * verifies each signer and logs the embedded content. The static initializer must run before main
 * so that the "TBSProvider" certificate factory can be found. initSignKeyStore fills the shared
 * keyStore and password fields, which main then checks.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class PruebaP7SigDataEfactura  {

    /**
     * Holds the store loaded by initSignKeyStore; it is still null when loading failed or was
     * skipped, and main then stops.
     */
    private static KeyStore keyStore = null;
    private static String password = null;

	static {		
		// Both registrations share one try, so if the first throws, the second never runs; the
		// failure is only logged.
		try {
			Util.addProvider("TBSProvider", "rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.TBSProvider", 10);
			System.err.println("se pudo añadir el proveedor TBSProvider");
			Util.addProvider("SunJSSE", "com.sun.net.ssl.internal.ssl.Provider", 10);
			System.err.println("se pudo añadir el proveedor SunJSSE");
		} catch (Exception e) {
			System.err.println("ERROR: no se pudo añadir el proveedor. Exception: \n\t" + TBSException.getStackTrace(e));
		}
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
            // An empty path skips loading and leaves keyStore as it was, which is null on the
            // first call.
            if (keyStorePath.length() > 0) {
            	// Cargamos el almacén de certificados de la máquina cliente.
               	InputStream stream = null;
            	Util.ERROR("PruebaP7SigDataEfactura", "initSignKeyStore", "DEBUG: Searching resource '" + keyStorePath + "'...");
            	// The lookup goes through String.class, so a name without a leading slash resolves
            	// relative to the java.lang package; only a null result falls back to opening a
            	// plain file.
            	stream = keyStorePath.getClass().getResourceAsStream(keyStorePath);
            	if (stream == null) {
            		Util.ERROR("PruebaP7SigDataEfactura", "initSignKeyStore", "DEBUG: Resource not found. Searching file '" + keyStorePath + "'...");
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
            // Any failure, such as a missing file or a wrong password, resets keyStore to null so
            // the check in main ends the run.
            keyStore = null;
            Util.ERROR("PruebaP7SigDataEfactura", "initSignKeyStore", "ERROR: Cannot initialize the client certificate KeyStore. Exception: \n\t" + TBSException.getStackTrace(e));
        }
    }

	public static void main(String[] args) {
		try {
			Util.ERROR("PruebaP7SigDataEfactura", new String("Main"),"TRAZA: entrando en Main .. ");
			
			Util.ERROR("PruebaP7SigDataEfactura", new String("Main"),"DEBUG: inicializamos keystore ");
			String password = "CHANGE_ME";
			String fichkeyStore = "T:\\CAs\\FNMT\\cert\\priv\\usuario.pfx";
			initSignKeyStore(fichkeyStore, password);	
			
			Util.ERROR("PruebaP7SigDataEfactura", new String("Main"),"DEBUG: tras inicializar keystore ");
			
			// An empty store is rejected too, because nextElement below would throw on it.
			if (keyStore == null || keyStore.size() <= 0)
				throw new Exception("No hay certificado para firmar");
			
			
			Enumeration aliases = keyStore.aliases();
			// Only the first alias is used, and its key is fetched with the same password that
			// opened the store.
			String firstAlias = (String)aliases.nextElement();
				
			// 3.- Creamos el PKCS7SignedData.			
			
			Util.ERROR("PruebaP7SigDataEfactura", new String("Main"),"DEBUG: accedemos al cert ");
			// Only slot 0 is ever filled; slots 1 and 2 stay null.
			X509Certificate[] certs = new X509Certificate[3];
			
			// Obtenemos desde fichero el certificado del firmante.
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "TBSProvider");
			
			// Obtenemos el certificado desde fichero.
			File fich = new File ("T:\\CAs\\FNMT\\cert\\pub\\usuario_bin.cer");
			// The file length is cast to int and the whole certificate is read into one array;
			// readFully throws if fewer bytes arrive.
			byte [] bytes = new byte[(int)fich.length()];
			DataInputStream dis = new DataInputStream(new FileInputStream(fich));
			dis.readFully(bytes);
			dis.close();
			
			certs[0] = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(bytes));
			
			Util.ERROR("PruebaP7SigDataEfactura", new String("Main"),"DEBUG: accedemos a la Ks");
			PrivateKey privateKey = (PrivateKey)keyStore.getKey(firstAlias, password.toCharArray());
			Util.ERROR("PruebaP7SigDataEfactura", new String("Main"),"DEBUG: key value in PruebaP7SigDataEfactura is:" + privateKey.toString());
			
			Util.ERROR("PruebaP7SigDataEfactura", new String("Main"),"DEBUG: creamos el PKCS7SignedData ");
			String contenido = "PRUEBA SD OPENSSL TOCOTO!";
			Util.ERROR("PruebaP7SigDataEfactura", new String("Main"), "DEBUG: Before PKCS7SignedData constructor");
			
			// getBytes() uses the platform default charset, so the verification below calls it the
			// same way to get identical bytes.
			PKCS7SignedData psd = new PKCS7SignedData(contenido.getBytes(),(java.security.cert.X509Certificate) certs[0], privateKey, (String) null, true);	
			Util.ERROR("PruebaP7SigDataEfactura", new String("Main"),"DEBUG:  codificamos el sd..");
			byte[] crt = psd.getEncoded();
			
		    FileOutputStream fs = new FileOutputStream("C:\\D\\temp\\pruebaEfactura.crt");
		    Util.ERROR("PruebaCert",new String("Main") , "antes de escribir el fichero.. ");
		    
		    fs.write(crt);
			fs.close();
			
			File f = new File("C:\\D\\temp\\pruebaEfactura.crt");
			Util.ERROR("PruebaP7SigDataEfactura", new String("Main"),"DEBUG: tam de fich: " +(int)f.length());
			// The array is sized from the length of the file just written, so the whole encoding
			// is read back.
			bytes = new byte[(int)f.length()];
			dis = new DataInputStream(new FileInputStream(f));
			dis.readFully(bytes);
			
	        PKCS7SignedData kss = PKCS7SignedData.getInstance(bytes);
	        
	        // When the parsed structure carries no certificates, each signature is checked against
	        // the file certificate and the original content bytes; otherwise it is checked with
	        // the signer info alone.
	        for(int j = 0; j < kss.countSignerInfos(); j++)
		    {
		    	boolean ok_verif_firma;
	        	//Vemos si viene el certificado en el propio
	        	//SignerInfo con el que hay que verificar
	        	if(kss.getCertificates()==null || kss.getCertificates().size()<=0)
	        		ok_verif_firma = kss.isValidSignature(certs[0], psd.getSignerInfo(j), contenido.getBytes());
	        	//En otro caso lo cogemos del propio SignerInfo
	        	else
	        		ok_verif_firma = kss.isValidSignature(kss.getSignerInfo(j));
		    	Util.ERROR("PruebaP7SigDataEfactura", new String("Main"),"DEBUG: Es válida la firma del firmante "+j+": "+ok_verif_firma);
		    }
	        // The content is decoded as ISO-8859-1, which maps each byte to exactly one character
	        // for the log.
	        PKCS7Data datosFirmados = (PKCS7Data) kss.getData();
		    byte []  contenidoFirmado = (byte[]) datosFirmados.getData();
		    Util.ERROR("PruebaP7SigDataEfactura", new String("Main"),"DEBUG: Contenido: " + new String(contenidoFirmado,"ISO-8859-1"));
			Util.ERROR("PruebaP7SigDataEfactura", new String("Main"),"TRAZA: saliendo de Main .. ");
					
		}	catch (Throwable tr) {
			System.out.println("Excepcion: "+tr.getMessage());
			tr.printStackTrace();
			// Every Throwable ends here, and the process exits with status 0.
			System.exit(0);
		}
	}

}

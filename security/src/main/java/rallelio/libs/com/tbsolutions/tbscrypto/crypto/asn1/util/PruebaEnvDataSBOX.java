/*
 * Encrypts a fixed message into a PKCS#7 EnvelopedData for the first certificate listed in
 * certificado, using a freshly generated DESede content key. generateDesEdeKey makes the key and
 * makeBytesFromKey turns it into raw bytes, which the EnvelopedData constructor takes together
 * with the certificate. main logs the encrypted key for that recipient and the encrypted content,
 * writes the DER to a file, parses it back and logs the parsed content and the recipient count.
 * The static block registers the providers at class load, before loadCertificates asks for
 * TBSProvider.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7EnvelopedData;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Pruebas de <code>PKCS7EnvelopedData</code>
 * 
 * @see PKCS7EnvelopedData
 * 
 */
public class PruebaEnvDataSBOX {

	private static KeyStore keyStore;
	private static String password;

		/**
		 * Paths of DER certificate files, read in order into matching slots by loadCertificates.
		 * main uses only index 0.
		 */
		public static final String  [] certificado={"T:\\CAs\\FNMT\\cert\\pub\\usuario_bin.cer"};

	
		static {
	        // The three registrations share one try, so an exception stops the ones after it.
	        try {
				// ---------------------------------------------------------
				// Registramos el provider
				// ----------------------------------------------------
				Util.addProvider("TBSProvider", "rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.TBSProvider" , 10);
				Util.addProvider("SunJCE","com.sun.crypto.provider.SunJCE",100);
		        Util.addProvider("BouncyCastle", "rallelio.libs.org.bouncycastle.jce.provider.BouncyCastleProvider", 100);
				
			}catch(Exception e) {
				System.err.println("ERROR: no se pudo a\u00f1adir el proveedor SunJCE. Exception: \n\t"+TBSException.getStackTrace(e));
			}
		}


	/**
	 * Returns an array the same length as certificado, filled in path order. A failure on any file
	 * prints the trace and returns null rather than a partial array; main then fails at cert[0]
	 * and reaches its own catch.
	 */
	private static X509Certificate[] loadCertificates() {
		
		
		// Cargamos los certificados
		// -------------------------
		CertificateFactory factcert=null;
		X509Certificate [] cert =null;
		try {
					factcert=CertificateFactory.getInstance("X.509","TBSProvider");
				
					cert =new X509Certificate [certificado.length];
					for(int i=0;i<certificado.length;i++){
							
							File fCert=new File(certificado[i]);
							// The file length, cast to int, sizes the buffer, and readFully throws
							// EOFException if the file is shorter.
							byte[] encCert=new byte[(int)fCert.length()];
							DataInputStream dataStream=new DataInputStream(new FileInputStream(fCert));
							dataStream.readFully(encCert);
							dataStream.close();
							// The cast relies on TBSProvider's factory returning this library's
							// certificate class. The value is stored in the array as the standard
							// type.
							cert[i]=(rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate)factcert.generateCertificate(new ByteArrayInputStream(encCert));
						}
							
		} catch (Exception e) {
				 
			e.printStackTrace();
			return null;
		}
		return (cert);
	}

	/**
	 * Devuelve una clave DESede generada aleatoriamente.
	 * 
	 * @return una clave DESede
	 * @throws Exception si ocurre algún error.
	 */
	private static SecretKey generateDesEdeKey()
	throws Exception {
		SecretKey key=null;
		try {
			// keyGen is initialised with only a SecureRandom, so the key size is the provider's
			// DESede default rather than one set here.
			SecureRandom random=new SecureRandom();
		
			// Obtenemos un generador de claves de cifrado
			// ------------------------------------------
			KeyGenerator keyGen=KeyGenerator.getInstance("DESede");
		
			// Inicializamos el generador de clave con un generador
			// de números aleatorios
			// ----------------------------------------------------
			keyGen.init(random);
		
			// Generamos la clave de DESede
			// ----------------------------
			key=keyGen.generateKey();
		
		}catch(Exception e) {
			// The error is logged and then rethrown, so main's catch decides the outcome.
			Util.ERROR("PruebaEnvDataSBOX", new String("genDESedeKey"), "DEBUG: Ha ocurrido una excepcion generando la key: "+TBSException.getStackTrace(e));
			throw e;
		}
		return(key);
	}


	/**
	 * Creamos un array de bytes a partir de una Secret Key
	 * 
	 * @param key clave DESede
	 * @return los bytes de la clave
	 * @throws Exception si ocurre algún error.
	 */
	private static byte[] makeBytesFromKey(SecretKey key)
	throws Exception {
		byte[] bytes=null;
		try{
			SecretKeyFactory keySpecFactory=SecretKeyFactory.getInstance("DESede");
	 		// translateKey turns the key into this factory's own form, so that getKeySpec can
	 		// return a DESedeKeySpec. Its getKey yields the raw key material, 24 bytes for a
	 		// DESedeKeySpec.
	 		SecretKey mio3des= keySpecFactory.translateKey (key);
	      	DESedeKeySpec desedespec=(DESedeKeySpec) keySpecFactory.getKeySpec(mio3des,javax.crypto.spec.DESedeKeySpec.class);
	      	bytes=desedespec.getKey();
			
		}catch(Exception e){
			Util.ERROR("PruebaEnvDataSBOX", new String("makeBytesFromKey"), "ERROR: Ha ocurrido una excepcion: "+TBSException.getStackTrace(e));
			
			throw e;
		}
		return bytes;
	}
	
	
	
	public static void main(String[] args) {
		try {

			Util.ERROR("PruebaEnvDataSBOX", new String("Main"), "TRAZA: entrando en Main .. ");
			Util.writeProviders();
			
			// Cargamos Certificados de prueba
			// -------------------------------			
			X509Certificate[] cert = loadCertificates();
			
			// Datos de prueba
			// ---------------
		
			Util.ERROR("PruebaEnvDataSBOX", new String("Main"), "DEBUG: creamos el PKCS7EnvelopedData ");
			final String mensaje="HOLA!!, esta es una noche de rock and rol";
									
			Util.ERROR("PruebaEnvDataSBOX", new String("Main"), "DEBUG:  Datos a cifrar: "+mensaje);
			
			// Creamos la clave de cifrado de trabajo DESede
			// ---------------------------------------------
			SecretKey secretKey= generateDesEdeKey();

			// Obtenemos los bytes de la clave DESede
			// --------------------------------------
			byte[] bytes_der_secretKey = makeBytesFromKey(secretKey);
			
			 // ISO-8859-1 fixes the plaintext bytes so they do not depend on the platform default
			 // charset.
			 byte[] bytes = mensaje.getBytes("ISO-8859-1");
			
			// Generamos el EnvelopedData
			// --------------------------
			PKCS7EnvelopedData sd= new PKCS7EnvelopedData(bytes,bytes_der_secretKey,cert[0]);
			
			
			// The recipient is identified by the issuer name and serial number of the same
			// certificate that built the envelope, as PKCS#7 recipient infos are. The result is
			// the content key as encrypted for that recipient.
			byte[] encryptedKey= sd.getEncryptedKey(new IssuerAndSerialNumber(rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getIssuerFromX509Name(cert[0]), cert[0].getSerialNumber()) );
			
			Util.ERROR("PruebaEnvDataSBOX", new String("Main"), "DEBUG: SECRET KEY: "+Util.toString(encryptedKey));
			
			
			Util.ERROR("PruebaEnvDataSBOX", new String("Main"), "DEBUG: ENCRYPTED CONTENT: "+Util.toString(sd.getEncryptedContentInfo().getEncryptedContent()));
			
			Util.ERROR("PruebaEnvDataSBOX", new String("Main"), "DEBUG:  codificamos ..");
			
			// Codificamos el EnvelopedData
			// ----------------------------
			byte[] encoded=sd.getEncoded();
			
			FileOutputStream fos=new FileOutputStream("C:\\D\\temp\\p7EnvData.der");
			fos.write(encoded);
			fos.close();

			Util.ERROR("PruebaEnvDataSBOX", new String("Main"), "DEBUG:  Decodificamos ..");
			
			// Reads back the file just written, so the parse below works on the stored DER.
			File envFile=new File("C:\\D\\temp\\p7EnvData.der");
			encoded=new byte[(int)envFile.length()];
			
			DataInputStream dis=new DataInputStream(new FileInputStream(envFile));
			dis.readFully(encoded);
			
			//getInstance espera algo codificado
			PKCS7EnvelopedData sd2=PKCS7EnvelopedData.getInstance(encoded);
			
			// This should print the same bytes as the earlier ENCRYPTED CONTENT line if encoding
			// and parsing round-trip.
			Util.ERROR("PruebaEnvDataSBOX", new String("Main"), "DEBUG: ENCRYPTED CONTENT (2): "+Util.toString(sd2.getEncryptedContentInfo().getEncryptedContent()));
			
			// Shows how many recipient infos the parsed structure holds, after one certificate was
			// passed in.
			Util.ERROR("PruebaEnvDataSBOX", new String("Main"), "DEBUG: sd2.countRecipientInfos(): "+sd2.countRecipientInfos());
			
			
			Util.ERROR("PruebaEnvDataSBOX", new String("Main"), "TRAZA: saliendo de Main .. ");
		}catch(Exception t) {
			// Any exception prints its message and stack trace and exits with status 0.
			System.out.println("Excepcion: "+t.getMessage());
			t.printStackTrace();
			System.exit(0);
		}
	}

}

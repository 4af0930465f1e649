/*
 * Signs a fixed test message with the key of the first alias in a PKCS#12 store and a certificate
 * read from a separate file, and attaches a ContentHints attribute. It writes the encoded
 * SignedData to disk, parses it back and re-encodes it to a second file. It then checks the first
 * signer's signature and logs the embedded content. The static block registers providers when the
 * class loads, so TBSProvider exists before main asks for it by name. loadKeyStore fills the
 * static keyStore field, which main reads right after calling it.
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

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.ContentHints;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.ParamP7SDInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.tbsolutions.tbsutil.logs.ConsoleLogGeneratorImpl;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class PruebaContentHints {	

	
	static {
		Util.setLogGenerator(new ConsoleLogGeneratorImpl());
		Util.getLog(PruebaCAdES.class);

		try {
			
			
			// A failure is only printed, so main still runs. If the first registration throws, the
			// SunJSSE registration is skipped.
			Util.addProvider("TBSProvider", "rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.TBSProvider", 10);
			System.err.println("se pudo a\u00f1adir el proveedor TBSProvider");
	
			Util.addProvider("SunJSSE", "com.sun.net.ssl.internal.ssl.Provider", 10);
			System.err.println("se pudo a\u00f1adir el proveedor SunJSSE");
			// --------------------------------------------------------------------
		}catch(Exception e) {
			System.err.println("ERROR: no se pudo a\u00f1adir el proveedor. Exception: \n\t"+TBSException.getStackTrace(e));
		}
	}
	
	/**
	 * Keystore con el certificado del cliente.
	 */
	private static KeyStore keyStore=null;

	/**
	 * Password para el certificado del cliente.
	 */
	private static String password=null;
	private static Log log;
	
	/**
	 * Tries the path first as a classpath resource, then as a file. An empty path leaves keyStore
	 * unchanged. Any failure sets keyStore to null and is logged instead of thrown, so callers
	 * must check keyStore before using it.
	 */
	private static void loadKeyStore(String certKeyStoreFile, String certKeyStorePass) {
		try {
			
			// KeyStore del certificado del agente
			// -----------------------------------
			password=certKeyStorePass;
			if (certKeyStoreFile.length()>0) {
				InputStream inputStream;
			
				Util.ERROR("PruebaCAdES", "initSignKeyStore", "DEBUG: Searching resource '"+certKeyStoreFile+"'...");
				// A null from the resource lookup falls back to opening the same string as a file
				// path. A missing file throws there and lands in the catch below.
				if ((inputStream=certKeyStoreFile.getClass().getResourceAsStream(certKeyStoreFile))==null) {
					Util.ERROR("PruebaCAdES", "initSignKeyStore", "DEBUG: Resource not found. Searching file '"+certKeyStoreFile+"'...");
					inputStream=new FileInputStream(certKeyStoreFile);
				}
								
				// A null password passes a null char array, which KeyStore.load accepts.
				char[] pass=null;
				if (password!=null)
					pass=password.toCharArray();
				keyStore=KeyStore.getInstance("PKCS12");
				keyStore.load(inputStream, pass);
			}
		}catch(Exception e) {
			keyStore=null;
			Util.ERROR("PruebaCAdES", "initSignKeyStore", "ERROR: Cannot initialize the client certificate KeyStore. Exception: \n\t"+TBSException.getStackTrace(e));
		}
	}
	
	
	
	
	public static void main(String[] args) {
		try {

			// ----------------------------------------
			// Cargamos el almacén que contiene el
			// certificado propio del agente (cliente, en SSL2WAY)
			// ----------------------------------------
			String password="CHANGE_ME";
			String pkcs12File="C:\\usuario.pfx";
			loadKeyStore(pkcs12File,password);
			 
			 KeyStore ks=keyStore;
			// An unloaded or empty store ends the run here, before any certificate file is read.
			if(ks==null||ks.size()<=0)
				throw new Exception("No hay certificado para firmar");
			Enumeration enumeration=ks.aliases();
			// Only the first alias is used. Its private key is fetched below with the same
			// password that opened the store.
			String alias=(String)enumeration.nextElement();
			
			// Leemos el certificado
			X509Certificate[] cert= new X509Certificate[3];
			// The certificate comes from its own file, not from the key store. Nothing here checks
			// that it belongs to the key of the first alias.
			CertificateFactory factcert=CertificateFactory.getInstance("X.509","TBSProvider");
			File fCert=new File("C:\\usuario.cer");
			// The file length, cast to int, sizes the buffer. readFully then fills it completely
			// or throws EOFException.
			byte[] encCert=new byte[(int)fCert.length()];
			DataInputStream dataStream=new DataInputStream(new FileInputStream(fCert));
			dataStream.readFully(encCert);
			dataStream.close();
			// The cast relies on TBSProvider's factory returning this library's certificate type.
			// Only slot 0 of the three-slot array is filled and used.
			cert[0]=(X509Certificate)factcert.generateCertificate(new ByteArrayInputStream(encCert));
			
			// Obtenemos la clave privada
			PrivateKey key= (PrivateKey)ks.getKey(alias, password.toCharArray());
			
			// Datos de prueba
			// ---------------

			String  mensaje="Hola Mundo!!!";

			
			// A null key or certificate is only logged here. The run continues into signing with
			// that null value.
			if(key==null)
				Util.ERROR("PruebaCAdES", new  String("Main"), "DEBUG: key null ");
			if(cert[0]==null)
				Util.ERROR("PruebaCAdES", new  String("Main"), "DEBUG: certificates = null");
				
		 	ContentHints objContentHints=null;
		 	
				// Built from a dotted OID string plus a free-text description, then handed to the
				// signature parameters through setContentHints.
				objContentHints = new ContentHints("1.1.2.3.5.8.13.21.34");
				objContentHints.setContentDescription("soy la descripcion de contentHints");
			
			// Creamos el ParamP7SDInfo
			// ------------------------
			ParamP7SDInfo param=new ParamP7SDInfo();
			// Sets up one signer, made of single-element key and certificate arrays. It also
			// selects a SHA1 digest, includes the certificate and leaves out the signing date.
			// With detached set to false the message stays inside the SignedData, which the
			// getData call near the end depends on.
			param.setDataPKCS7(new PKCS7Data(mensaje.getBytes()));
			param.setSource(7L);
			param.setCert(new java.security.cert.X509Certificate[] {cert[0]});
			param.setKey(new PrivateKey[] {key});
			param.setUseSubjectPkId(false);
			param.setHashAlg("SHA1");
			param.setIncludeCert(true);
			param.setProviders(null);
			param.setIncludeSignDate(false);
		
			// Generamos el SignedData
			// -----------------------

			param.setDetached(false);
			param.setLFormatType(7L);
			param.setContentHints(objContentHints);
			
			
			// The constructor builds the SignedData from everything set on param.
			PKCS7SignedData sd=new PKCS7SignedData(param);
			
			
			// Codificamos el SignedData
			// -----------------------
			byte[] encoded=sd.getEncoded();
			

			// Writing the bytes and then reading the same path back makes the decode below work on
			// the stored DER rather than on the in-memory object.
			FileOutputStream fos=new FileOutputStream("C:\\Unidad S\\pruebaCAdES");
			fos.write(encoded);
			fos.close();
			System.out.println("=============================================================");
			
			// Decodificamos el SignedData
			// ---------------------------
			File signedFile=new File("C:\\Unidad S\\pruebaCAdES");
			encoded=new byte[(int)signedFile.length()];
			DataInputStream dis=new DataInputStream(new FileInputStream(signedFile));
			dis.readFully(encoded);
			dis.close();
			
			// Parses the bytes read from the file into a new SignedData that replaces the one just
			// built.
			sd=PKCS7SignedData.getInstance(encoded);
			
			byte[] encoded2=sd.getEncoded();
			
			// The re-encoding of the parsed structure goes to a second file, so the two outputs
			// can be compared byte for byte to check the round trip.
			FileOutputStream salidita=new FileOutputStream("C:\\Unidad S\\pruebaCAdES2");
			salidita.write(encoded2);
			salidita.close();
			
			System.out.println("=============================================================");
			// Index 0 selects the signer info made from the single key and certificate supplied
			// above.
			int i=0;
		
				//------------------------------------------
				// Comprobamos la firma.
				// ---------------------
				boolean firmaValida=sd.isValidSignature(sd.getSignerInfo(i));
				
				Util.ERROR("PruebaP7SigDataEfactura", new  String("Main"), "DEBUG: Es v\u00e1lida la firma: "+firmaValida);
					
					/*********RUTINA para sacar el objeto firmado************/
			
				//------------------------------------------
				 Object obj = (Object)((PKCS7Data)sd.getData()).getData();
				 // The cast assumes the decoded content is held as raw bytes. ISO-8859-1 decoding
				 // gives back the ASCII test message exactly as it was signed.
				 byte[] content=(byte[]) obj;
				 
				 Util.ERROR("PruebaP7SigDataEfactura", new  String("Main"), "DEBUG: Contenido: "+ new String(content,"ISO-8859-1"));
				
			System.out.println("=============================================================");
			Util.ERROR("PruebaCAdES", new  String("Main"), "TRAZA: saliendo de Main .. ");
		}catch(Throwable t) {
			// Any Throwable, including the key store check above, ends here: the message and stack
			// trace are printed and the process exits with status 0.
			System.out.println("Excepcion: "+t.getMessage());
			t.printStackTrace();
			System.exit(0);
		}
	}

}

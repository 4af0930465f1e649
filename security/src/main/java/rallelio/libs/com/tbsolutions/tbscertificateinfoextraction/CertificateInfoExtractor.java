/*
 * Resolves a batch of requested certificate fields by passing each one to an Extractor, built from
 * either the built-in StaticConfig or a PropertyConfig made from two strings. A certificate
 * arrives either as an X509Certificate or as a Base64 string, which is decoded and parsed as X.509
 * before extraction. Each request row gives a field path and a pattern, and an optional constants
 * array is matched to the rows by index.
 */
package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.configs.PropertyConfig;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.configs.StaticConfig;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util.Constants;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;

public class CertificateInfoExtractor{
	private Extractor ex;
	
	public CertificateInfoExtractor(){
		Config c = new StaticConfig();
		ex= new Extractor(c);
	}
	
	public CertificateInfoExtractor(String s1,String s2){
		Config c = new PropertyConfig(s1,s2);
		ex= new Extractor(c);
	}
	
	public Object[][] getField(X509Certificate cert,String[][] a){
		return getField(cert,a,null);
	}
	
	public Object[][] getField(String cert,String[][] a) throws CertificateException{
		return getField(cert,a,null);
	}


	public Object[][] getField(String cert,String[][] a,String[] constants) throws CertificateException{
		byte[] certificate=BASE64Decoder.decode(cert);
		X509Certificate certificado_X509;
	  	CertificateFactory derFactory = CertificateFactory.getInstance("X.509");
	  	InputStream bis = new ByteArrayInputStream(certificate);
	  	// Parsing throws CertificateException when the decoded bytes are not an X.509 certificate.
	  	certificado_X509= (X509Certificate) derFactory.generateCertificate(bis);

	  	return getField(certificado_X509,a,constants);

	}

	public Object[][] getField(X509Certificate cert,String[][] a,String[] constants){
		Object[][] result=new Object[a.length][2];

		// The -1 used for a null constants array makes i<lengthConstants false for every row, so
		// each row gets a null constant; with 2 constants and 3 rows, row 2 also gets null.
		int lengthConstants=-1;
		if(constants!=null){
			lengthConstants=constants.length;
		}

		for (int i=0;i<a.length;i++){
			if(i<lengthConstants){
				result[i][0]= a[i][0];		
				result[i][1]= ex.getField(cert,a[i][0],a[i][1],constants[i]);
			}
			else{
				result[i][0]= a[i][0];		
				result[i][1]= ex.getField(cert,a[i][0],a[i][1],null);
			}
			
		
		}
		return result;
	}

	public static String[][] getFieldsDescriptions() throws Throwable{
		return Constants.getFieldsDescriptions();
	}
}

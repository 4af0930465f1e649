package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.org.bouncycastle.asn1.DEREncodable;
import rallelio.libs.org.bouncycastle.asn1.DERObjectIdentifier;
import rallelio.libs.org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Clase que se encarga de crear certificados.<BR>
 * Se basa en la clase X509V3CertificateGenerator de BouncyCastle.<BR>
 * Pero implementa el envío de la clave privada para que firme el certificado.<BR>
 */

public class X509V3CertificateGeneratorWithProvider
{
	
  private X509V3CertificateGenerator certificateGenerator;
  /**
   * The logger is obtained for PKCS10CertificateRequest, not this class, so trace output from here
   * appears under that class's log.
   */
  protected static Log log = Util.getLog(PKCS10CertificateRequest.class);
  
  public X509V3CertificateGeneratorWithProvider () {
  	
	  this.certificateGenerator = new X509V3CertificateGenerator();
  }
  
  /**
   * Función para añadir el dato subject al certificado.<BR>
   * <BR>
   * @param dn le dato subject que se desea añadir.<BR>
   */
  
  public void setSubjectDN(final String dn) {
	  
	  final X509NameExt x509name = new X509NameExt(dn);
	  this.certificateGenerator.setSubjectDN(x509name);
  }
  
  /**
   * Función para añadir el dato issuer al certificado.<BR>
   * <BR>
   * @param dn dato issuer a añadir.<BR>
   */
  
  public void setIssuerDN(final String dn) {
	  
	  final X509NameExt x509name = new X509NameExt(dn);
	  this.certificateGenerator.setIssuerDN(x509name);
  }
  
  /**
   * Función para añadir la clave pública al certificado.<BR>
   * <BR>
   * @param publicKey le dato de clave pública que se desea añadir.<BR>
   */
  
  public void setPublicKey(final PublicKey publicKey) {
	  
	  this.certificateGenerator.setPublicKey(publicKey);
  }

  /**
   * Función para definir el algoritmo de firma para el certificado.<BR>
   * <BR>
   * @param signatureAlgorithm string que indica que algoritmo se va a usar.<BR>
   */
  
  public void setSignatureAlgorithm(final String signatureAlgorithm) {
	  
	  this.certificateGenerator.setSignatureAlgorithm(signatureAlgorithm);
  }
  
  /**
   * Función para definir la validez del certificado.<BR>
   * <BR>
   * @param days tiempo de validez del certificado en días.<BR>
   */
  
  public void setValidity( final long days ) {

	  this.setValidity(days, null);
  }
  
  /**
   * Función para definir la validez del certificado.<BR>
   * <BR>
   * @param days tiempo de validez en días.<BR>
   * @param notBefore le dato de fecha que indica cuando se válido el certificado; si es null se usa la fecha actual.<BR>
   */
  
  public void setValidity( final long days, final Date notBefore ){
	  
	  // When notBefore is null, the validity window starts at the current time.
	  Date begin = null;
	  if(notBefore == null){
		  begin = GregorianCalendar.getInstance().getTime();
	  }else{
		  begin = notBefore;
	  }
	  Date end = null;
	  // Days are converted to milliseconds at 86400000 per day, so 30 days adds 2592000000 ms; the
	  // product is a long, so large day counts do not wrap at int range.
	  end = new Date(begin.getTime() + days * 86400000L );
	  // Both bounds are set together, so a later call replaces the whole validity window.
	  this.certificateGenerator.setNotBefore(begin);
	  this.certificateGenerator.setNotAfter(end);
  }

  /**
   * Función para definir el identificador del certificado.<BR>
   * <BR>
   * @param serialNumber identificador del certificado.<BR> 
   */
  
  public void setSerialNumber(final BigInteger serialNumber) {

	  this.certificateGenerator.setSerialNumber(serialNumber);
  }
  
  /**
   * Función para añadir extensiones al certificado.<BR>
   * <BR>
   * @param oid string que representa el identificador de un dato.<BR>
   * @param critical existe una extensión critica.<BR>
   * @param derObject dato que se desea añadir.<BR>
   */
  
  public void addExtension( final DERObjectIdentifier oid, final boolean critical,
		                    final DEREncodable derObject ) {

	  this.certificateGenerator.addExtension(oid, critical, derObject);
  }

  
  /**
   * Función para añadir extensiones al certificado.<BR>
   * <BR>
   * @param oid string que representa el identificador de un dato.<BR>
   * @param critical existe una extensión crítica.<BR>
   * @param bytes dato que se desea añadir al cetificado en formato bytes.<BR>
   * <BR>
   **/
  
  public void addExtension( final String oid, final boolean critical, final byte[] bytes ) {

	  this.certificateGenerator.addExtension(oid, critical, bytes);
  }
  
  /**
   * Función para la firma del certificado.<BR>
   * <BR>
   * @param privKey clave privada para la firma.<BR>
   * @param providerList lista de proveedores para realizar la operación.<BR>
   * @param showException se mostraran o no las excepciones en tiempo de ejecución.<BR>
   * @return certificateReturned el certificado generado.<BR>
   */
  
  public X509Certificate generateCertificate(	final PrivateKey privKey,
                    							final ProviderInfoSet providerList,
                    							final String showException )
  {
	  X509Certificate certificateReturned = null;
	  ProviderInfo tempProvider = null;
	  // A null providerList throws here; an empty list skips the loop and the method returns null.
	  final ArrayList providersArray = providerList.getArrayList();
	  int i = 0;
	  boolean encontrado = false;
	  String providerName = null;
	  final ArrayList exceptions = new ArrayList();
	  // Providers are tried in list order and the loop stops at the first one that signs; a later
	  // provider is used only if every earlier one threw.
	  while((!encontrado) && (i < providersArray.size() ))
	    {
	      tempProvider = (ProviderInfo)providersArray.get(i);
	      try
	        {
	          providerName = tempProvider.getProviderName();
	          // providerName is read before generate, so the failure messages below name the
	          // provider that failed.
	          certificateReturned = this.certificateGenerator.generate(privKey, providerName);
	          encontrado = true;
	          log.writeTrace(30,"Generado con " + providerName );
	        }
	      catch ( final Exception e )
	        {
	    	  // With "10", stack traces are held back and written at level 10 only if every
	    	  // provider fails; any other value writes each trace at once at level 30.
	    	  if( ( showException.equals("10") ) )
              {
	    		// A message is collected for every failed provider, so the final report lists each
	    		// attempt in order.
	    		exceptions.add("Error no se ha podido generar con " + providerName + "."+ TBSException.getStackTrace(e));
                log.writeTrace(30,"Error no se puede generar con " + providerName + ". Se pasa al siguiente.");
	          }
              else
	          {
	        	 log.writeTrace(30,"Error no se puede generar con " + providerName + ". Se pasa al siguiente.");
	        	 log.writeTrace(30,TBSException.getStackTrace(e));
              }
	        }

	      i = i + 1;
	    }
	  		// When a later provider succeeds, the collected failures are discarded without being
	  		// logged.
	  		if(!encontrado && showException.equals("10")){
	  			for(int j = 0; j<exceptions.size();j++){
	  				log.writeTrace(10,exceptions.get(j).toString());
	  			}
	  		}
	  		// Null means no provider could generate the certificate; callers must check for it,
	  		// since no exception is raised.
	  		return certificateReturned;
  }
  
  /**
   * Función para la firma del certificado.<BR>
   * <BR>
   * @param key clave privada para la firma.<BR>
   * @param provider lista de proveedores para realizar la operación.<BR>
   * @return certificado generado.<BR>
   */

  public X509Certificate generateCertificate ( final PrivateKey key,
		                                       final ProviderInfoSet provider ){
	  
	  // "10" selects the deferred error report used by the three-argument method.
	  return generateCertificate ( key, provider, "10" );
  }
  
  /**
   * Función para la firma del certificado.<BR>
   * <BR>
   * @param key clave privada para la firma.<BR>
   * @param provider string que contiene el proveedor con el que se desea realizar la operación.<BR>
   * @return certificado generado.<BR>
   */

  public X509Certificate generateCertificate ( final PrivateKey key,
		                                       final String provider ){
	  
	  ProviderInfo tempPI = null;
	  ProviderInfoSet tempPIS = null;
	  Provider jceProv = null; 
	  // A name that is null or not registered with the JCA Security class leaves tempPIS null.
	  if(provider != null && (jceProv = Security.getProvider(provider)) !=null){
		  tempPI = new ProviderInfo();
		  tempPI.setProviderName(provider);
		  tempPI.setProviderClassName(jceProv.getClass().getName());
		  final ArrayList tempArray = new ArrayList();
		  tempArray.add(tempPI);
		  tempPIS = new ProviderInfoSet(tempArray);
	  }
	  
	  // With tempPIS null, no provider is available and null is returned.
	  return tempPIS == null ? null : generateCertificate ( key, tempPIS );
  }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRLEntry;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AuthorityKeyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.SubjectPublicKeyInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AccessDescription;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.DistributionPoint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.IssuingDistributionPoint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.X500Name;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogConstants;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class X509Certificate extends java.security.cert.X509Certificate {
    
    private static Log log = Util.getLog(X509Certificate.class);
    
    // Un Object Id (OID) que identifica la extensión X509SubjectAlternativeName.
    public static final String SUBJECT_ALT_NAME_OID = "2.5.29.17";
    // Un Object Id (OID) que identifica la extensión X509SubjectAlternativeName en certificados v1.
    public static final String OLD_SUBJECT_ALT_NAME_OID = "2.5.29.7";
    // ExtendedKeyUsage extension OID
    public static final String id_ce_extKeyUsage              = "2.5.29.37";
    // cRLDistributionPoints extension OID
    public static final String id_ce_cRLDistributionPoints    = "2.5.29.31";
    // Authority Information Access Extension
    public static final String id_pe_authorityInfoAccess  = "1.3.6.1.5.5.7.1.1";
    public static final String id_pe_subjectInfoAccess  = "1.3.6.1.5.5.7.1.11";
    public static final String id_ad_timeStamping         = "1.3.6.1.5.5.7.48.3";
    public static final String id_ad_ocsp                 = "1.3.6.1.5.5.7.48.1";

    public static final String id_ce_keyUsage = "2.5.29.15";
    
    public static final String id_ce_basicConstraints = "2.5.29.19";
    
    public static final String id_ce_certificatePolicies = "2.5.29.32";
    
    public static final String id_ce_directoryAttributes = "2.5.29.9";

    public static final String id_ce_authorityKeyIdentifier = AuthorityKeyIdentifier.oid;
    
    public static final String id_ce_subjectKeyIdentifier = "2.5.29.14";
    
    private BigInteger version             = new BigInteger("0");
    private BigInteger serialNumber        = null;            // TBSCertificate
    private AlgorithmID tbsSignatureAlgorithm; // TBSCertificate
    private Name    issuerName;//Name      
    private Name    subjectName; //Name
    private Date    notBefore; // Time
    private Date    notAfter;// Time
    private SubjectPublicKeyInfo subjectPublicKeyInfo;// SubjectPublicKeyInfo
    private PublicKey publicKey;
    private BitStream issuerUniqueID;
    private BitStream subjectUniqueID;
    private Extensions extensions;
    private BitStream signatureValue; // BIT STRING
    private AlgorithmID signatureAlgorithm; // AlgorithmIdentifier

    public String toString() {
    	StringBuffer retorno = new StringBuffer();

    	// Estructura de datos básica del certificado X509
    	retorno.append("  [0]         Versi\u00f3n: " + this.getVersion()               + Util.lineSep);
    	retorno.append("         SerialNumber: " + this.getSerialNumber()           + Util.lineSep);
    	retorno.append("             IssuerDN: " + this.getIssuerDN()               + Util.lineSep);
    	retorno.append("           Start Date: " + this.getNotBefore()              + Util.lineSep);
    	retorno.append("           Final Date: " + this.getNotAfter()               + Util.lineSep);
    	retorno.append("            SubjectDN: " + this.getSubjectDN()              + Util.lineSep);
    	retorno.append("        Clave p\u00fablica: " + this.getPublicKey()              + Util.lineSep);
    	retorno.append("   Algoritmo de firma: " + this.getSigAlgName()             + Util.lineSep);
  		retorno.append("                Firma: " + Util.toString(signatureValue.bit) + Util.lineSep);

    	// Extensiones, si las hay
        if(extensions != null) {
        	if(extensions.listExtensions().hasMoreElements()) {
            	retorno.append("       Extensiones:" + Util.lineSep);
	        }
        	retorno.append(extensions.toString());
        }

    	return retorno.toString();
    }
/////////////////////////////////////////////////////////////////
/////////////////////////// Métodos Estáticos /////////////////////
/////////////////////////////////////////////////////////////////
    /** 
     * devuelve cierto si la clave pública del certificado pasado como primer parámetro
     *  coincide con el segundo
     *  @param cert Certificado
     *  @param cACert Certificado
     *  @return boolean
     */
    private static boolean samePublicKey(java.security.cert.X509Certificate cert, java.security.cert.X509Certificate cACert) {
        return Util.equalsBlock(cert.getPublicKey().getEncoded(),cACert.getPublicKey().getEncoded());
    }

    /**
     * This null-safe comparison treats two null issuers as equal.
     */
    private static boolean sameIssuer(String issuer, String expected) {
        return issuer == null ? expected == null : issuer.equals(expected);
    }

    public static boolean chequeaValidezYverifica(java.security.cert.X509Certificate certificate, TbscryptoKS ks) {
        return chequeaValidezYverifica(certificate,ks,new GregorianCalendar().getTime());
    }

    /**
     * @param certificate Certificado a validar
     * @param ks KeyStore de certificados
     * @param now Fecha en la que se desea realizar la validación y verificación
     * @return true si el cert está vigente y su firma válida, false en caso contrario
     */
    public static boolean chequeaValidezYverifica(java.security.cert.X509Certificate certificate, TbscryptoKS ks, Date now) {
    	if(certificate == null || ks == null) {
    		log.writeTrace(10, "Parametros nulos o incorrectos, no se verifica el Certificado.");
    		return false;
    	}
    	try {
    		// Any failure finding the CA certificate, including an exception from the keystore,
    		// leads to false rather than an exception.
    		java.security.cert.X509Certificate cacert = ks.findCaCert(certificate,null);
	        return chequeaValidezYverifica(certificate, cacert, now);
    	}
    	catch(Exception e) {
    		log.writeTrace(10, "Certificado de la CA que firma la CRL no encontrado." + LogConstants.LS + TBSException.getStackTrace(e));
    		return false;
    	}
    }

    public static boolean chequeaValidezYverifica( java.security.cert.X509Certificate certificate, KeyStore ks, String aliasCertAuth) {
        return chequeaValidezYverifica(certificate,ks,aliasCertAuth,new GregorianCalendar().getTime());
    }
    
    /** 
     * Comprueba las validaciones de un certificado: que esté vigente y la verificación del certificado
     *  @param certificate certficado a validar
     *  @param ks KeyStore
     *  @param aliasCertAuth  Alias
     *  @param now Fecha en la que se desea realizar la validación y verificación
     */
     public static boolean chequeaValidezYverifica( java.security.cert.X509Certificate certificate, KeyStore ks, String aliasCertAuth, Date now) {
    	if(certificate == null || ks == null || aliasCertAuth == null || aliasCertAuth.equals("")) {
    		log.writeTrace(10, "Parametros nulos o incorrectos, no se verifica el Certificado.");
    		return false;
    	}
    	
    	try {
    		java.security.cert.X509Certificate cacert = (java.security.cert.X509Certificate) ks.getCertificate(aliasCertAuth);
    		// Si no se encuentra por alias, se prueba con el alias normalizado mediante X500Name
    		if( cacert ==null ) {
    			log.writeTrace(10, "Certificado de la CA que firma la CRL no encontrado por alias = '" + aliasCertAuth + "', pruebo con X500Name. new X500Name(aliasCertAuth).toString() = '" + new X500Name(aliasCertAuth).toString() + "'");
    			cacert = (java.security.cert.X509Certificate)ks.getCertificate(new X500Name( aliasCertAuth ).toString());
    			if( cacert != null ) {
    				log.writeTrace(20, "Certificado de la CA que firma la CRL encontrado por alias con X500Name");
				}
			}
    		return chequeaValidezYverifica(certificate, cacert,now);
    	}
    	catch(Exception e) {
    		log.writeTrace(10, "Certificado de la CA que firma la CRL no encontrado." + LogConstants.LS + TBSException.getStackTrace(e));
    		return false;
    	}
    }
    /** 
     * Comprueba las validaciones de un certificado: que esté vigente y la verificación del certificado
     *  @param certificate certificado a validar
     *  @param cacert Certificado de la CA
     */
     public static boolean chequeaValidezYverifica( java.security.cert.X509Certificate certificate, java.security.cert.X509Certificate cacert) {
        return chequeaValidezYverifica(  certificate,  cacert,  new GregorianCalendar().getTime() );
     }
    /** 
     * Comprueba las validaciones de un certificado: que esté vigente y la verificación del certificado
     *  @param certificate certificado a validar
     *  @param cacert Certificado de la CA
     *  @param now Fecha en la que se desea realizar la validación y verificación
     */
     public static boolean chequeaValidezYverifica( java.security.cert.X509Certificate certificate, java.security.cert.X509Certificate cacert, Date now ) {
    	if(certificate == null || cacert == null) {
    		log.writeTrace(10, "Parametros nulos o incorrectos, no se verifica el Certificado.");
    		return false;
    	}
    	try {
    		// The validity period is checked before the signature, so an expired certificate is
    		// reported as expired even if its signature is also bad.
    		certificate.checkValidity(now);
    		log.writeTrace(30, "tras verificar la validez");
    		certificate.verify(cacert.getPublicKey());
    		return true;
    	}
    	catch(CertificateExpiredException e) {
    		log.writeTrace(10, "Verificando el certificado: certificado expirado");
    		return false;
    	}
    	catch(CertificateNotYetValidException e) {
    		log.writeTrace(10, "Verificando el certificado: certificado todav\u00eda no v\u00e1lido");
    		return false;
    	}
    	catch(Exception e) {
    		log.writeTrace(10, "Verificando el certificado, error: " + LogConstants.LS + TBSException.getStackTrace(e));
    		return false;
    	}
    }

    /** 
     * Comprueba las validaciones de un certificado es decir que esté vigente
     * 
     *  @param certificate Certificado a validar
     *
     */
	public static boolean chequeaValidez(java.security.cert.X509Certificate certificate) {
		log.writeTrace(20, "Entrando en chequeaValidez(cert)");
		return chequeaValidez( certificate , new GregorianCalendar().getTime() );
    }

    /**
     * @param certificate Certificado a validar
     * @param date dia a fecha de comprobación de validez
     * @return true si el certificado está vigente, false en caso contrario
     */
	public static boolean chequeaValidez(java.security.cert.X509Certificate certificate, Date date) {
		log.writeTrace(20, "Entrando en chequeaValidez(cert, date)");
		
		try {
			  Date fechaFinal = certificate.getNotAfter();
			  Date fechaInicial = certificate.getNotBefore();
			  log.writeTrace(30, "Validez Certificado: " + fechaInicial + " - " + fechaFinal );
			  log.writeTrace(30, "Fecha Validaci\u00f3n: " + date);
			  certificate.checkValidity(date);
			  return true;
		}
		catch(CertificateExpiredException e) {
			log.writeTrace(30, "Comprobando responder authority: certificado expirado");
			return false;
		}
		catch(CertificateNotYetValidException e) {
			log.writeTrace(30, "Comprobando responder authority: certificado no v\u00e1lido todav\u00eda");
			return false;
		}
	}

	/** 
     * Obtiene el estado de un certificado a partir de una CRL
     *  @param crl Lista de revocacion de certificados
     *  @param certificate Certificado
     *  @return int 0 si valido - 1 si revocado - 2 si no hay CRL o no está vigente
     */
	public static int getStateOfCertFromCRL( java.security.cert.X509CRL crl, java.security.cert.X509Certificate certificate ) {
		if(crl == null) {
			return 2;
		}

		// Comprobamos si está revocado
		X509CRLEntry revokedCert = crl.getRevokedCertificate(certificate.getSerialNumber());
		// A certificate counts as valid (0) only if it is absent from the CRL and also within its
		// validity period at the current time. If it is absent but out of its period, the result
		// falls through to 2.
		if (revokedCert == null&&X509Certificate.chequeaValidez(certificate)){
			return 0;
		}

		if (revokedCert != null) {
			return 1;
		}		
		return  2;
	}
	
	/** 
     * Comprueba si el certificado portado por el objeto <EM>OCSPResp</EM> está correctamente revocado
     * @param crl  Revocacion de certificados
     * @param idCertIssuerHashed certIssuerHashed
     * @param serialNumber serialNumber
     * @return el RevokedReason
     */
	public static int getReasonCodeOfCertFromCRLOCSPByIdCert( java.security.cert.X509CRL crl , String idCertIssuerHashed, BigInteger serialNumber ) {
		X509CRLEntry revokedCert=null;
		
		if(crl == null) {
			return -1;
		}

		//En X.509CRL(IssuingDistributionPoints ) Si es indirectCRL: Significa que la CRL puede contener información sobre 
		//certificados emitidos por diferentes CAS.
		IssuingDistributionPoint idp = X509CRL.getIssuingDistributionPoints(crl);

		// In an indirect CRL, the serial number alone does not identify a certificate. An entry
		// matches only when its serial is equal and its issuer, either stated directly or
		// inherited from earlier entries, equals idCertIssuerHashed.
		if(idp != null && idp.indirectCRL) {
			if(crl.getRevokedCertificates() == null)
				return -1;
			Object[] revokedCertificates = crl.getRevokedCertificates().toArray();
			// The loop stops at the first matching entry because revokedCert stays non-null. A
			// non-matching entry is reset to null so the scan goes on.
			for(int i = 0;i<revokedCertificates.length && revokedCert==null;i++) {
				revokedCert=(X509CRLEntry)revokedCertificates[i];
				//vamos a probar si directamente el certIssuer es el del resp
				if(!revokedCert.getSerialNumber().equals(serialNumber)||(!sameIssuer(X509CRL.getCertificateIssuer(revokedCert), idCertIssuerHashed) && !sameIssuer(X509Certificate.getCertificateIssuerInIndirectCRL(crl,i,null), idCertIssuerHashed))){
			  		revokedCert=null;
				}
			}
			if(revokedCert == null) 
				return -1;
			return X509CRL.getReasonCode(revokedCert);
		}

		revokedCert = crl.getRevokedCertificate(serialNumber);
		if(revokedCert == null) 
			return -1;
		return X509CRL.getReasonCode(revokedCert);
	}
	/** 
     * Obtiene el estado y el código de razón del certificado indicado según la CRL
     * @param crl  Revocacion de certificados
     * @param idCertIssuerHashed certIssuerHashed
     * @param serialNumber serialNumber
     * @return mapa con las claves STATUS y REASON_CODE
     */
	public static HashMap getDataOfCertFromCRLOCSPByIdCert( java.security.cert.X509CRL crl , String idCertIssuerHashed, BigInteger serialNumber ) {
		HashMap resultado = new HashMap();
		X509CRLEntry revokedCert=null;
		
		log.writeTrace(30, "Entrando en getStateOfCertFromCRLOCSPByIdCert");

		if(crl == null) {
			resultado.put("STATUS",new Integer(2));
			resultado.put("REASON_CODE",new Integer(-1));
			return resultado;
		}

		//En X.509CRL(IssuingDistributionPoints ) Si es indirectCRL: Significa que la CRL puede contener información sobre 
		//certificados emitidos por diferentes CAS.
		IssuingDistributionPoint idp = X509CRL.getIssuingDistributionPoints(crl);

		if(idp != null && idp.indirectCRL) {
			// The lookup by serial number is a quick filter: the full scan of all entries to match
			// the issuer only runs when some entry has that serial.
			revokedCert = crl.getRevokedCertificate(serialNumber);
			if(revokedCert != null){
				Object[] revokedCertificates = crl.getRevokedCertificates().toArray();
				log.writeTrace( 30, "Va a parsear todos los certificados revocados" );
				
				revokedCert = null;
				for(int i = 0;i < revokedCertificates.length && revokedCert == null;i++) {
					revokedCert=(X509CRLEntry)revokedCertificates[i];
					//vamos a probar si directamente el certIssuer es el del resp
					if(!revokedCert.getSerialNumber().equals(serialNumber) || (!sameIssuer(X509CRL.getCertificateIssuer(revokedCert), idCertIssuerHashed) && !sameIssuer(X509Certificate.getCertificateIssuerInIndirectCRL(crl,i,null), idCertIssuerHashed))){
				  		revokedCert=null;
					}
				}
				log.writeTrace( 30, "Fin del parseo de los certificados revocados" );
			}
			if(revokedCert == null) {
				resultado.put("STATUS",new Integer(0));
				resultado.put("REASON_CODE",new Integer(-1));
				return resultado;
			}
			
			resultado.put("REASON_CODE",new Integer(X509CRL.getReasonCode(revokedCert)));
			// Reason code 8 is treated as not revoked, so STATUS is 0 while REASON_CODE still
			// reports 8. This applies only on the indirect-CRL path.
			if( X509CRL.getReasonCode(revokedCert) == 8 ){
				resultado.put("STATUS",new Integer(0));
			}else{
				resultado.put("STATUS",new Integer(1));
			}
			return resultado;
		}

		log.writeTrace(30, "Se ha calculado si esta revocado o no");
		revokedCert = crl.getRevokedCertificate(serialNumber);				
		log.writeTrace(30, "Saliendo de getStateOfCertFromCRLOCSPByIdCert");
		if(revokedCert == null) {
			resultado.put("STATUS",new Integer(0));
			resultado.put("REASON_CODE",new Integer(-1));
			return resultado;
		}
		
		resultado.put("STATUS",new Integer(1));
		resultado.put("REASON_CODE",new Integer(X509CRL.getReasonCode(revokedCert)));

		return resultado;
	}

	/** 
     * Comprueba si el certificado portado por el objeto <EM>OCSPResp</EM> está revocado
     * @param crl  Revocacion de certificados
     * @param idCertIssuerHashed certIssuerHashed
     * @param serialNumber serialNumber
     * @return 0 si no está revocado, 1 si está revocado, 2 si no hay CRL
     */
	public static int getStateOfCertFromCRLOCSPByIdCert( java.security.cert.X509CRL crl , String idCertIssuerHashed, BigInteger serialNumber ) {
		X509CRLEntry revokedCert=null;
		
		if(crl == null) {
			return 2;
		}

		//En X.509CRL(IssuingDistributionPoints ) Si es indirectCRL: Significa que la CRL puede contener información sobre 
		//certificados emitidos por diferentes CAS.
		if(X509CRL.getIssuingDistributionPoints(crl) != null && X509CRL.getIssuingDistributionPoints(crl).indirectCRL) {
			if(crl.getRevokedCertificates() == null)
				return 0;
			Object[] revokedCertificates = crl.getRevokedCertificates().toArray();
			for(int i = 0;i<revokedCertificates.length && revokedCert==null;i++) {
				revokedCert=(X509CRLEntry)revokedCertificates[i];
				//vamos a probar si directamente el certIssuer es el del resp
				if(!revokedCert.getSerialNumber().equals(serialNumber)||(!sameIssuer(X509CRL.getCertificateIssuer(revokedCert), idCertIssuerHashed) && !sameIssuer(X509Certificate.getCertificateIssuerInIndirectCRL(crl,i,null), idCertIssuerHashed))){
			  		revokedCert=null;
				}
			}
			if(revokedCert == null) 
				return 0;

			if(X509CRL.getReasonCode( revokedCert) == 8){
				return 0;
			}
			return 1;
		}

		revokedCert = crl.getRevokedCertificate(serialNumber);
		if(revokedCert == null) 
			return 0;

		return 1;
	}

	/** 
     * Obtiene el emisor del certificado de una entrada de una CRL indirecta
     * @param crl  Revocacion de certificados
     * @param crlPosition posición de la entrada en la CRL
     * @param defaultValue valor devuelto si la entrada no indica emisor
     * @return el emisor del certificado, o el emisor de la CRL si no se encuentra
     */
	public static String getCertificateIssuerInIndirectCRL(java.security.cert.X509CRL crl,int crlPosition,String defaultValue) {
		log.writeTrace(20, "Entrando en certIssuerInIndirectCRL...");
		String certIssuer=null;
		Object[] revokedCertificates=null;
		if(crl instanceof X509CRL) {
			revokedCertificates = ((X509CRL)crl).getRevokedCerticatesArray();
			log.writeTrace(20, "crlPosition jfactory: " + crlPosition );
		}
		else {
			revokedCertificates = crl.getRevokedCertificates().toArray();
			log.writeTrace(20, "crlPosition: " + crlPosition);
		}
		// Se busca hacia atrás la entrada más cercana que indique el certIssuer
		for(int i=crlPosition;i>=0;i--) {
			certIssuer=X509CRL.getCertificateIssuer((X509CRLEntry)revokedCertificates[i]);
			if(certIssuer != null && !certIssuer.equals("")) {
				log.writeTrace(30, "certIssuer: " + certIssuer);
				return certIssuer;
			}
			// When a non-empty defaultValue is given, it is returned as soon as the entry at
			// crlPosition has no issuer, and earlier entries are not searched.
			if((defaultValue != null && !defaultValue.equals(""))){
					return defaultValue;
			}
		}
		log.writeTrace(30, "crl.getIssuerDN().getName(): " + crl.getIssuerDN().getName());
		return crl.getIssuerDN().getName();
	}

/////////////////////////////////////////////////////////////////
/////////////////////////// Fin Métodos Estáticos /////////////////////
/////////////////////////////////////////////////////////////////
    /**
     * Construye el certificado con la versión por defecto
     * @param serialNumber Numero de serie
     * @param sigAlg Algoritmo de firma
     * @param issuerName Objeto Name con todos los atributos del emisor del certificado X509
     * @param subjectName Nombre del sujeto
     * @param subjectPublicKeyInfo Información de la clave pública del sujeto
     * @param notAfter Fecha de validez del certificado (final)
     * @param notBefore Fecha de validez del certificado (inicio)
    */
    public X509Certificate(BigInteger serialNumber, AlgorithmID sigAlg, Name issuerName, Name subjectName, SubjectPublicKeyInfo subjectPublicKeyInfo, Date notAfter, Date notBefore) {
    	log.writeTrace(20, "Entrando en el constructor");

        this.version = new BigInteger("0");
        // If any required field is missing, the object is left partly built: only version is set,
        // and later getters or encode() will hit null fields.
        if (serialNumber == null || sigAlg == null || notAfter == null || notBefore == null || issuerName == null || subjectName == null || subjectPublicKeyInfo == null) {
            log.writeTrace(10, "Campos obligatorios del certificado no proporcionados." + LogConstants.LS + 
                                                "Saliendo del constructor.");
            return;
        }
        
        this.notAfter 		= notAfter;
        this.notBefore 		= notBefore;
        this.serialNumber	= serialNumber;    		
        this.tbsSignatureAlgorithm 	= sigAlg;
        this.issuerName = issuerName;
        this.subjectName = subjectName;
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
        try {
            AlgorithmID algid = subjectPublicKeyInfo.getAlgorithm();
            log.writeTrace(30, "algid def: " + algid.getAlgorithm() + " nombre de implm: " + algid.getImplementationName());
            KeyFactory keyFactory = algid.getKeyFactoryInstance();
            log.writeTrace(30, "key facto def");
            // The PublicKey is rebuilt from the DER of SubjectPublicKeyInfo using the algorithm's
            // KeyFactory. If that fails, publicKey stays null instead of the constructor failing.
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(subjectPublicKeyInfo.getEncoded()));
        }
        catch (Exception e) {
            log.writeTrace(10, "Error construyendo objeto asociado a la clave publica:" + TBSException.getStackTrace(e));
            publicKey = null;
        }
        log.writeTrace(20, "Saliendo del constructor.");

    }

    public X509Certificate(BigInteger version, BigInteger serialNumber, AlgorithmID sigAlg, Name issuerName, Name subjectName, SubjectPublicKeyInfo subjectPublicKeyInfo, Date notAfter, Date notBefore) {
    	log.writeTrace(20, "Entrando en el constructor");
            
        // A null version defaults to 0, which stands for v1.
        if(version == null) {
            this.version = new BigInteger("0");
        }
        else {
            this.version = version;
        }
        log.writeTrace(30, "this.version: " + this.version.toString());

        if (serialNumber == null || sigAlg == null || notAfter == null || notBefore == null || issuerName == null || subjectName == null || subjectPublicKeyInfo == null) {
            log.writeTrace(10, "Campos obligatorios del certificado no proporcionados." + LogConstants.LS + 
                                                "Saliendo del constructor.");
            return;
        }
        
        this.notAfter 		= notAfter;
        this.notBefore 		= notBefore;
        this.serialNumber	= serialNumber;    		
        this.tbsSignatureAlgorithm 	= sigAlg;
        this.issuerName = issuerName;
        this.subjectName = subjectName;
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
        try {
            AlgorithmID algid = subjectPublicKeyInfo.getAlgorithm();
            log.writeTrace(30, "algid def: " + algid.getAlgorithm() + " nombre de implm: " + algid.getImplementationName());
            KeyFactory keyFactory = algid.getKeyFactoryInstance();
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(subjectPublicKeyInfo.getEncoded()));
        }
        catch (Exception e) {
            log.writeTrace(10, "Error construyendo objeto asociado a la clave p\u00fablica:" + TBSException.getStackTrace(e));
            publicKey = null;
        }
        log.writeTrace(30, "Saliendo del constructor.");
    }


    /**
     * Comprueba que el certificado esté vigente
    */
    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        this.checkValidity(new Date());
    }

    /**
     * Verifica el periodo de validez del certificado
     *  @param date dia a fecha de comprobación de validez
     *  @throws CertificateExpiredException El certificado ha expirado
     *  @throws CertificateNotYetValidException El certificado no es válido aún
     */
    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {

        // Both boundary instants count as valid, because only a date strictly after notAfter or
        // strictly before notBefore throws.
        if (date.after(this.getNotAfter())) {
            throw new CertificateExpiredException("Certifiacdo expirado en " + this.getNotAfter());
        }
        if (date.before(this.getNotBefore())) {
            throw new CertificateNotYetValidException("certificado no v\u00e1lido hasta " + this.getNotBefore()); 
        }
    }

    /**
     * @return la version
     */
    public int getVersion() {
        // The stored value is the DER version number, which is zero-based. For example, a stored 2
        // is reported as version 3, and getCriticalExtensionOIDs and getNonCriticalExtensionOIDs
        // only answer when it is 3.
        return version.intValue() + 1;
    }
    
    /**
     * @return el serialNumber
     */
    public BigInteger getSerialNumber() {
        return serialNumber; 
    }

    /**
     * Devuelve directamente el objeto Name del emisor del certificado
     * @return el nombre del emisor del certificado
     */
    public Principal getIssuerDN() {
        return issuerName;
    }

    
    /**
     * Devuelve directamente el objeto Name del sujeto del certificado
     * @return el nombre del sujeto del certificado
     */
    public Principal getSubjectDN() { 
        return subjectName; 
    }

    /**
     * @return la fecha más temprana en la que el certificado es válido
     */
    public Date getNotBefore() { 
        return notBefore; 
    }

    /**
     * @return la fecha más tardía en la que el certificado es válido
     */
    public Date getNotAfter() { 
        return notAfter; 
    }
    
    /**
     * Accede a la parte TBS del certificado.
     * 
     * @return Parte TBS del certificado
     * @exception CertificateEncodingException Error de codificación
     */
    public byte[] getTBSCertificate() throws CertificateEncodingException {
    	try {
    		BAOSInvertido baos = new BAOSInvertido();

    		encodeTBSCertificate(baos);
    		return baos.toByteArray();
    	} catch (IOException e) {
    		throw new CertificateEncodingException(e.toString());
    	}
    }

    /**
     * @return El valor de firma del certificado
     */
    public byte[] getSignature() {
        return signatureValue.bit;
    }

    /**
     * @return el nombre del algoritmo de firma
     */
    public String getSigAlgName() {
        Provider[] providers = Security.getProviders();
        for (int i = 0; i != providers.length; i++) {
            // Each security provider is searched for an alias property keyed by the OID. If none
            // has one, the OID itself is returned as the name.
            String result = providers[i].getProperty("Alg.Alias.Firma." + getSigAlgOID());
            if (result != null) {
            	return result;
            }
        }	

        return getSigAlgOID();
    }
    
    /**
     * Obtiene el OID del algoritmo de firma del certificado
     * @return El OID del algoritmo de firma
     */
    public String getSigAlgOID() 
    {
        return signatureAlgorithm.getAlgorithm();
    }
 
    /**
     * @return Los parametros del algoritmo de firma
     */
    public byte[] getSigAlgParams() 
	{
    	try
		{
    		// The presence of parameters is checked on signatureAlgorithm, but the bytes returned
    		// come from tbsSignatureAlgorithm. The two are only guaranteed to match after verify
    		// has passed its equality check.
    		if ( signatureAlgorithm.getAlgorithmParameters() == null )
    		{
    			return null;
    		}
    		else
    		{
    			BAOSInvertido ret = new BAOSInvertido();
    			ret.write(tbsSignatureAlgorithm.getAlgorithmParameters().getEncoded());

    			return ret.toByteArray();
    		}
		}
    	catch (Exception e)
		{
			log.writeTrace(10,"ERROR: Excepci\u00f3n accediendo a los parametros de firma: " + TBSException.getStackTrace(e));
		}

		return null;
	}
    
    /**
     * Obtiene el identificador único del emisor del certificado
     * @return Array de booleanos con el identificador del emisor
     */
    public boolean[] getIssuerUniqueID() { 
    	if( issuerUniqueID != null && issuerUniqueID.bit != null && issuerUniqueID.bit.length > 0 )
    	{
    		// The bit count is the byte length times 8 minus the unused padding bits. For example,
    		// 3 bytes with relleno 4 give 24 - 4 = 20 bits, read most significant bit first within
    		// each byte.
    		int numBits = (issuerUniqueID.bit.length << 3) - issuerUniqueID.relleno;
    		boolean[] matrix = new boolean[numBits];

    		for (int i = 0; i != matrix.length; i++) {
                matrix[i] = (issuerUniqueID.bit[i / 8] & (0x80 >>> (i % 8))) != 0;
            }
            return matrix;
    	}
        else {
            return null;
        }
    }

    /**
     * @return El identificador del sujeto del certificado
     */
    public boolean[] getSubjectUniqueID() { 
        if (subjectUniqueID != null && subjectUniqueID.bit != null && subjectUniqueID.bit.length > 0) {
            int numBits = (subjectUniqueID.bit.length << 3) - subjectUniqueID.relleno;
            boolean[] matrix = new boolean[numBits];

            for (int i = 0; i != matrix.length; i++) {
                matrix[i] = (subjectUniqueID.bit[i / 8] & (0x80 >>> (i % 8))) != 0;
            }
            return matrix;
        }
    	else {
            return null;
        }
    }
    
    /**
     * @return la clave pública asociada al certificado
     */
    public PublicKey getPublicKey() {     
        return publicKey; 
    }
    
    /**
     * Establece el valor de firma del certificado
     * @param signatureValue valor de la firma
     */
    public void setSignatureValue(BitStream signatureValue) {
        this.signatureValue = signatureValue;
    }

    /**
     * Establece el algoritmo de firma
     * @param signatureAlgorithm Algoritmo de firma
     */
    public void setSignatureAlgorithm(AlgorithmID signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * Establece el identificador único del emisor del certificado
     * @param issuerUniqueID Identificador único del emisor
     */
    public void setIssuerUniqueID(BitStream issuerUniqueID) {
        this.issuerUniqueID = issuerUniqueID;
    }

    /**
     * Establece el identificador único del sujeto del certificado
     * @param subjectUniqueID Identificador único del sujeto
     */
    public void setSubjectUniqueID(BitStream subjectUniqueID) { 
        this.subjectUniqueID = subjectUniqueID;
    }
    
    /**
     * Establece las extensiones del certificado
     * @param extensions extensiones del certificado
     */
    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }
    
    /**
     * Establece la versión del certificado
     * @param version valor de la versión
     */
    public void setVersion(BigInteger version) {
    	this.version = version;
    }

    /**
     * @return la longitud de ruta de BasicConstraints si es CA, -1 en caso contrario
     */
    public int getBasicConstraints(){
        byte[] bc = getExtensionValue(id_ce_basicConstraints);
        try{

        	if(bc == null){
        		return -1;
        	}
                
            Compiler derCoder = new Compiler(new ByteArrayInputStream(bc));
			
			derCoder.oct_string();// Se obtiene la extensión.
			derCoder.sequence();// Secuencia de la extensión, comienza por cA.
			// BasicConstraints is a SEQUENCE of cA then an optional pathLenConstraint. When cA is
			// false the result is -1, as for a certificate that is not a CA.
			boolean isCA = derCoder.booleano ();
                        
                        if(isCA == false){
                            return -1;
                        }
                        
                        // A ParseError while reading the path length is taken to mean the field is
                        // absent, which stands for no limit, so Integer.MAX_VALUE is returned.
                        try{
                            return derCoder.entero().intValue(); 
                        }catch(ParseError e){
				log.writeTrace( 30, "BasicConstraints extensi\u00f3n sin l\u00edmite." );
				return Integer.MAX_VALUE;
			}
                    }catch(Exception ex){
                        log.writeTrace( 10, "Error accediendo a la extensi\u00f3n BasicConstrains:" + TBSException.getStackTrace(ex) );
            return -1;
        }
    }
    
    /**
     * Devuelve un objeto de tipo AuthorityKeyIdentifier
     * @return objeto AuthorityKeyIdentifier
     */
    public AuthorityKeyIdentifier getAuthorityKeyIdentifier() {
    	log.writeTrace( 20, "Entrando en getAuthorityKeyIdentifier.");
        return (AuthorityKeyIdentifier)getExtension(id_ce_authorityKeyIdentifier);
    }
    
    
    public static AuthorityKeyIdentifier getAuthorityKeyIdentifier(java.security.cert.X509Certificate cert) {
        log.writeTrace(20, "Entering getAuthorityKeyIdentifier.");
        AuthorityKeyIdentifier retorno;
        
        byte[] extensionValue = cert.getExtensionValue(id_ce_authorityKeyIdentifier);

        if (extensionValue != null) {
            try {
                Compiler derCoder = new Compiler(new ByteArrayInputStream(extensionValue));
                log.writeTrace(30, "el certificado " + cert.getSubjectDN().getName() + " has the extension AuthorityKeyIdentifier");
				derCoder.oct_string();
				log.writeTrace(30,"Despu\u00e9s de oct-string parse");

                retorno = derCoder.AuthorityKeyIdentifier();

                return retorno;
            }
            catch (ParseError e) {
                log.writeTrace(10, "error parseando la extensi\u00f3n de certificado de " + cert.getSubjectDN().getName() + ": " + LogConstants.LS + e.getMessage());
            }
        }
        else {
            log.writeTrace(10, "el certificado no tiene la extensi\u00f3n AuthorityKeyIdentifier");
        }
        
        return null;
    }
    
    public static DistributionPoint[] getCRLDistributionPoints(java.security.cert.X509Certificate cert) {
    	DistributionPoint[] distributionPoints = null;
        byte[] extensionValue = cert.getExtensionValue(id_ce_cRLDistributionPoints); 
        
        if (extensionValue != null) {
            try {
                Compiler derCoder = new Compiler(new ByteArrayInputStream(extensionValue));
                log.writeTrace(30, "el certificado " + cert.getSubjectDN().getName() + " tiene la extension cRLDistributionPoints");
				derCoder.oct_string();
  	            distributionPoints = derCoder.CRLDistPointsSyntax(); 
            }
            catch (ParseError e) {
				log.writeTrace(10, "error en el acceso a la extension del certificado " + cert.getSubjectDN().getName() + ": " + LogConstants.LS + TBSException.getStackTrace(e));
    	    }
        }
        else {
			log.writeTrace(10, "el certificado no contiene la extensi\u00f3n cRLDistributionPoints");
        }
        
        return distributionPoints;
    }
    
    public static String[] getExtendedKeyUsage(java.security.cert.X509Certificate cert) {
    	String[] extendedKeyUsage = null;
    	
    	byte[] extensionValue = cert.getExtensionValue(id_ce_extKeyUsage);
    	if (extensionValue != null) {
    		Compiler derCoder = new Compiler(new ByteArrayInputStream(extensionValue));
    		log.writeTrace(30, "Extensi\u00f3n Uso Mejorado de clave encontrada");
    		try {
    			derCoder.oct_string();
    			extendedKeyUsage = derCoder.ExtendedKeyUsage();
    		}
    		catch (ParseError e) {
    			log.writeTrace(10, "Error en el acceso a la extensi\u00f3n del certificado " + cert.getSubjectDN().getName() + ": " + LogConstants.LS + TBSException.getStackTrace(e));
    		}
    	}
        else {
        	log.writeTrace(10, "el certificado no contiene la extension Uso Mejorado de clave");
        }
        
    	return extendedKeyUsage;
    }

    public static Vector getSubjectAlternativeName(java.security.cert.X509Certificate cert) {
    	
    	Vector generalNames = null;
    	byte[] extensionValue = cert.getExtensionValue(SUBJECT_ALT_NAME_OID);
    	
    	// Si no hay subjectAltName probamos con el OID de la versión 1
    	if (extensionValue == null) {
    		extensionValue = cert.getExtensionValue(OLD_SUBJECT_ALT_NAME_OID);
		}
        if (extensionValue != null) {
    		Compiler derCoder = new Compiler(new ByteArrayInputStream(extensionValue));
    		log.writeTrace(30, "Extensi\u00f3n SubjectAlternativeName encontrada");
    		try {
    			derCoder.oct_string();
    			generalNames = derCoder.SubjectAltName();
    		}
    		catch (ParseError e) {
    			log.writeTrace(10, "error en el acceso a la extension del certificado " + cert.getSubjectDN().getName() + ": " + LogConstants.LS + TBSException.getStackTrace(e));
    		}
    	}
        else {
        	log.writeTrace(10, "el certificado no porta la extension SubjectAlternativeName");
        }
        
    	return generalNames;
    }
    
    public static ArrayList getCertificatePolicies(java.security.cert.X509Certificate cert) {
    	ArrayList certificatePolicies = null;
    	byte[] extensionValue = cert.getExtensionValue(id_ce_certificatePolicies);
    	
    	if (extensionValue != null) {
    		log.writeTrace(30, "Extensi\u00f3n CertificatePolicies encontrada");
				ByteArrayInputStream bais = new ByteArrayInputStream(extensionValue);
	  			certificatePolicies = new ArrayList();

				Compiler derCoder = new Compiler(bais);
	    		try {
	    			derCoder.oct_string();
					derCoder.sequence();
	
					// Policies are read until the input stream is empty. This assumes the
					// extension value holds nothing after the SEQUENCE, and at least one element
					// is always read.
					do {
		  				certificatePolicies.add(derCoder.PolicyInformation());
					} while (bais.available() > 0);
	    		}
	    		catch (ParseError e) {
	    			log.writeTrace(10, "error en el acceso a la extension del certificado " + cert.getSubjectDN().getName() + ": " + LogConstants.LS + TBSException.getStackTrace(e));
	    			return null;
	    		}
    	}
        else {
        	log.writeTrace(10, "el certificado no porta la extension CertificatePolicies");
        }
        
    	return certificatePolicies;
    }
    
    public static ArrayList getDirectoryAttributes(java.security.cert.X509Certificate cert) {
    	ArrayList directoryAttributes = null;
    	byte[] extensionValue = cert.getExtensionValue(id_ce_directoryAttributes);
    	
    	if (extensionValue != null) {
    		log.writeTrace(30, "Extensi\u00f3n DirectoryAttributes encontrada");
			ByteArrayInputStream bais = new ByteArrayInputStream(extensionValue);
	  		directoryAttributes = new ArrayList();

			Compiler derCoder = new Compiler(bais);
	    	try {
	    		derCoder.oct_string();
				derCoder.sequence();
	
				do {
		  			directoryAttributes.add(derCoder.AttributeImplicit(derCoder.sequence()));
				} while (bais.available() > 0);
	    	}
	    	catch (ParseError e) {
	    		log.writeTrace(10, "error en el acceso a la extension del certificado " + cert.getSubjectDN().getName() + ": " + LogConstants.LS + TBSException.getStackTrace(e));
	    		return null;
	    	}
    	}
        else {
			log.writeTrace(10, "el certificado no porta la extension DirectoryAttributes");
        }
        
    	return directoryAttributes;
    }
        
    public static byte[] getSubjectKeyIdentifier(java.security.cert.X509Certificate cert) {
    	byte[] subjectKeyIdentifier = null;
    	
    	byte[] extensionValue = cert.getExtensionValue(id_ce_subjectKeyIdentifier);
    	if (extensionValue != null) {
    		Compiler derCoder = new Compiler(new ByteArrayInputStream(extensionValue));
    		log.writeTrace(30, "Extensi\u00f3n SubjectKeyIdentifier encontrada");
    		try {
    			// The value is an OCTET STRING wrapping the keyIdentifier OCTET STRING. The offset
    			// skips two tag bytes plus both length fields. For example, a 20-byte id inside a
    			// 22-byte wrapper uses 1+1+1+1 = 4 header bytes, leaving 20 bytes copied out.
    			int length = derCoder.oct_string();
    			int lengthIdx = Compiler.calculaNumeroBytesCodificacion(length);
    			int count = 1 + 1 + lengthIdx + Compiler.calculaNumeroBytesCodificacion(derCoder.oct_string());
    			
    			subjectKeyIdentifier = new byte[extensionValue.length - count];
    			System.arraycopy(extensionValue, count, subjectKeyIdentifier, 0, extensionValue.length - count);
    		}
    		catch (ParseError e) {
    			log.writeTrace(10, "error en el acceso a la extension del certificado " + cert.getSubjectDN().getName() + ": " + LogConstants.LS + TBSException.getStackTrace(e));
    		}
    	}
        else {
        	log.writeTrace(10, "el certificado no contiene la extensi\u00f3n SubjectKeyIdentifier");
        }
        
    	return subjectKeyIdentifier;
    }
    
    public boolean[] getKeyUsage() {
    	boolean[] retorno = null; 
        byte[] ku = getExtensionValue(id_ce_keyUsage);
        // The result is sized to at least 9 entries, one for each named KeyUsage bit, so callers
        // can index up to decipherOnly even if the encoding drops trailing zero bits. For example,
        // 1 byte with relleno 1 gives 7 bits read into a 9-slot array, leaving the last two false.
        int rb= 9;
        
        try{
        	if( ku == null)
        		return retorno;

        	Compiler compiler = new Compiler(new ByteArrayInputStream(ku));
			compiler.oct_string();
			BitStream usage = compiler.bit_string();
			int numBits = (usage.bit.length << 3) - usage.relleno;

			if(numBits>=9)  // como mínimo los 9 bits de KeyUsage
				rb = numBits ;
			
			retorno = new boolean[rb];
			for (int i = 0; i != numBits; i++) {
                retorno[i] = (usage.bit[i / 8] & (0x80 >>> (i % 8))) != 0;
			}
			
        }
        catch(Exception ex){
        	log.writeTrace(30, "Error accediendo a la extensi\u00f3n Uso de Clave: " + TBSException.getStackTrace(ex));
        }

        return retorno;
    }
    
    /**
     * Obtiene la descripción de acceso al servicio OCSP de la extensión Authority Info Access
     * @return la primera descripción de acceso OCSP, o null si no está
    */
    public AccessDescription getOCSPServerAccessDesc(){// access description
         AccessDescription res = null;
        byte[] localAuthInfoAccVal = getExtensionValue(id_pe_authorityInfoAccess);
        try{
            if( localAuthInfoAccVal != null ){
                Compiler derCoder = new Compiler(new ByteArrayInputStream(localAuthInfoAccVal));
                derCoder.oct_string();
                AccessDescription[] accDescriptions = derCoder.AuthorityInfoAccess(false);
                for(int i = 0;i<accDescriptions.length;i++){
                    if( accDescriptions[i] != null && accDescriptions[i].accessMethod.equals(id_ad_ocsp)){
                        res = accDescriptions[i];
                        break;
                    }
                }
            }
        }catch(Exception ex){
            log.writeTrace( 30, "Error en getOCSPServerAccessDesc" + ex.getMessage());
        }
        return res;
    }
    
    public static AccessDescription[] getTimeStampingAccessDesc(java.security.cert.X509Certificate cert){// access description
        AccessDescription[] res = null;
        byte[] localAuthInfoAccVal = cert.getExtensionValue(id_pe_subjectInfoAccess);
        try{
            if( localAuthInfoAccVal != null ){
                Compiler derCoder = new Compiler(new ByteArrayInputStream(localAuthInfoAccVal));
                derCoder.oct_string();
                AccessDescription[] accDescriptions = derCoder.AuthorityInfoAccess(false);
                ArrayList found = new ArrayList();
                for(int i = 0;i<accDescriptions.length;i++){    
                    if(accDescriptions[i] != null && accDescriptions[i].accessMethod.equals(id_ad_timeStamping)){
                        // 6: uniformResourceIdentifier
                        if( accDescriptions[i].accessLocation.getType() == 6 ){
                            String accessLocation = accDescriptions[i].accessLocation.getName();
                            if (accessLocation.indexOf("http://") >= 0){
                                found.add(accDescriptions[i]);
                            }
                        }
                    }
                }
                // An empty result is returned as null, not as an empty array.
                if (!found.isEmpty()) {
                    res = (AccessDescription[]) found.toArray(new AccessDescription[found.size()]);
                }
            }
        }catch(Exception ex){
            log.writeTrace( 30, "Error en getTimeStampingAccessDesc" + ex.getMessage());
        }
        return res;
	}

    public boolean hasAuthInfoAccExtension(){
        return (this.getOCSPServerAccessDesc() != null) ? true:false;
    }
    
    public Set getCriticalExtensionOIDs() {        
        // Extension OID sets are only produced for v3. For other versions, or when there are no
        // extensions, null is returned instead of an empty set.
        if (getVersion() == 3) {
            HashSet set = new HashSet();

        	if(extensions != null) {
        		Enumeration e = extensions.listExtensions();

        		while (e.hasMoreElements()) {
        			V3Extension ext = (V3Extension)e.nextElement();
        			if (ext.isCritical()) {
        				set.add(ext.getObjectID());
        			}
        		}
        		
        		return set;
        	}
        }
            
        return null;
    }

    private byte[] getEncodedExtension(String oid) {
        if(extensions != null) {
	        V3Extension ext = getExtension(oid);
			
			if(ext != null) {
				try {
					return ext.getEncoded();
				} catch(IOException e) {
					return null;
				}
			} else {
				return null;
			}
        } else {
        	return null;	
        }
    }
    
    public byte[] getExtensionValue(String oid) {
        if(extensions != null) {
        	V3Extension ext = extensions.getExtension(oid);
			
			if(ext != null) {
				try {
					return ext.getEncodedValue();
				} catch(IOException e) {
					return null;
				}
			} else {
				return null;
			}
        } else {
        	return null;	
        }
    }
    
    public Set getNonCriticalExtensionOIDs() {
        if (getVersion() == 3) {
            HashSet set = new HashSet();

            if (extensions != null) {
                Enumeration e = extensions.listExtensions();

                while (e.hasMoreElements()) {
                    V3Extension ext = (V3Extension)e.nextElement();

                    if (!ext.isCritical()) {
                        set.add(ext.getObjectID());
                    }
                }
                
                return set;
            }
        }
            
        return null;
    }
    
    public boolean hasUnsupportedCriticalExtension() { 
        return extensions != null && extensions.hasUnsupportedCriticalExtension();
    }
    
    public boolean hasExtensions() {
    	if(extensions == null) {
    		return false;
    	} else {
    	    return extensions.hasExtensions();
    	}
    }

    /**
     * Añade una nueva extensión a este certificado
     * @param v Nueva extensión
    */
    public void addExtension(V3Extension v) {
        if(extensions == null) {
            extensions = new Extensions();
        }
        extensions.addExtension(v);
    }

    public V3Extension getExtension(String oid) {
        if(extensions == null) { 
        	return null;
        }
        return extensions.getExtension(oid);
    }

    public byte[] getEncoded() throws CertificateEncodingException {
    	try {
    		BAOSInvertido baos = new BAOSInvertido();

    		encode(baos);
    		return baos.toByteArray();
    	} catch (IOException e) {
    		throw new CertificateEncodingException(e.toString());
    	}
    }
    
    /**
     * Codifica la estructura TbsCertificate en DER (escritura invertida, del final al principio)
     * @param os Stream de salida de la codificación
     * @throws java.io.IOException Error de codificación
     */
    public void encodeTBSCertificate(OutputStream os) throws IOException {
        // Encoding is written back to front into a BAOSInvertido: every field is emitted from last
        // to first, and each length is taken as the difference in size() before and after its
        // content. Prefixing its length and tag then closes the element. The stream must really be
        // a BAOSInvertido, or the cast fails.
        int seqLength = ((BAOSInvertido) os).size();
        
        if(hasExtensions()) {
            int extensionsLength = ((BAOSInvertido) os).size();
            
            // The extensions are written first because they come last in TBSCertificate. The
            // explicit [3] wrapper (0xA3) is added after its length, so in the final output it
            // appears before them.
            extensions.encode(os);
            DerCoder.longitud(((BAOSInvertido) os).size() - extensionsLength, os);
            os.write(0xA3);
        }
        if( subjectUniqueID != null && subjectUniqueID.bit != null && subjectUniqueID.bit.length > 0){ 
            // The subject unique ID goes before the issuer unique ID here, so that in the forward
            // encoding issuerUniqueID [1] comes before subjectUniqueID [2].
            int uniqueIDLength = ((BAOSInvertido) os).size();
            DerCoder.encodeBitString(subjectUniqueID.bit, subjectUniqueID.relleno , os);
            DerCoder.longitud(((BAOSInvertido) os).size() - uniqueIDLength, os);
            DerCoder.etiqueta(2, 0x80, false, os);
        }
        if( issuerUniqueID != null && issuerUniqueID.bit != null && issuerUniqueID.bit.length > 0 ){ 
            int uniqueIDLength = ((BAOSInvertido) os).size();
            DerCoder.encodeBitString(issuerUniqueID.bit, issuerUniqueID.relleno , os);
            DerCoder.longitud(((BAOSInvertido) os).size() - uniqueIDLength, os);
            DerCoder.etiqueta(1, 0x80, false, os);
        }
        
        subjectPublicKeyInfo.encode(os);
        
        subjectName.encode(os);
        
        // The size is taken before notAfter is written. Validity is a SEQUENCE of notBefore then
        // notAfter, so notAfter has to be written first in reverse order.
        int validityLength = ((BAOSInvertido) os).size();
        
        DerCoder.encodeTime(notAfter, os);
        DerCoder.encodeTime(notBefore, os);
        
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - validityLength, os);
        
        issuerName.encode(os);
        
        tbsSignatureAlgorithm.encode(os);
        
        DerCoder.encodeInt(serialNumber, os);
        // La versión por defecto (v1) no se codifica
        if (!version.equals(new BigInteger("0")))
		{
			log.writeTrace(30, "Codificando versi\u00f3n: " + version);
			int tagVersionLength = ((BAOSInvertido) os).size();
		 
			DerCoder.encodeInt(version, os); 
			DerCoder.longitud(((BAOSInvertido) os).size() - tagVersionLength, os);
			os.write(0xA0);
		}
        // The outer SEQUENCE length covers everything written since seqLength. Any bytes already
        // in the stream before this call are excluded, which lets encode() add the signature
        // first.
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - seqLength, os);
    }
    
    public void encode(OutputStream os) throws IOException {
        int length = ((BAOSInvertido) os).size();
            
        // The Certificate SEQUENCE is tbsCertificate, signatureAlgorithm, signatureValue. Written
        // in reverse, the signature bit string goes first and the TBS part last.
        DerCoder.encodeBitString(signatureValue.bit, signatureValue.relleno ,os);
            
        signatureAlgorithm.encode(os);
        encodeTBSCertificate(os);

        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - length, os);
    }
    
    public final void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        Signature signature = null;
        log.writeTrace(20, "Entrando en el verify, mas informacion a\u00f1adida.");

    	// Los algoritmos usados deben coincidir
    	if (!signatureAlgorithm.equals(tbsSignatureAlgorithm)) {
    		throw new CertificateException("Algoritmo de firma en TBS certificado no coincide con el certificado externo");
    	}
    	
    	signature = signatureAlgorithm.getSignatureInstance();
    	log.writeTrace(20, "tras obtener algoritmo a trav\u00e9s de AlgorithmID. Proveerod de firma: " + signature.getProvider());
    	signature.initVerify(key);
    	
        // The signature is checked over the re-encoded TBS part, not over any original bytes. It
        // only verifies if this class re-encodes the fields exactly as they were signed.
        signature.update(getTBSCertificate());
        
        // A bad signature is reported as InvalidKeyException. Callers such as
        // chequeaValidezYverifica catch all exceptions and turn them into false.
        if (!signature.verify(getSignature())) {
            throw new InvalidKeyException("Certificado no ha sido emitido por la CA. Firma no verificada");
        }
    }    
    
    public final void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        Signature signature = null;
    	
    	// Los algoritmos usados deben coincidir
    	if (!signatureAlgorithm.equals(tbsSignatureAlgorithm)) {
    		throw new CertificateException("Algoritmo de firma de TBS cert no es el mismo que el del certificado externo");
    	}
    	
        signature = signatureAlgorithm.getSignatureInstance(sigProvider);
        signature.initVerify(key);

        signature.update(getTBSCertificate());
        if (!signature.verify(getSignature())) {
            throw new InvalidKeyException("Certificado de firma no contiene clave p\u00fablica");
        }
    }

    public static Name getIssuerFromX509Name(java.security.cert.X509Certificate cert) 
    throws Exception {
    	X509Certificate issuer = null;
    	Name issuerName = null;
    	Compiler derCoder = null;

        log.writeTrace(20, " Entrando en getIssuerFromX509Name");

    	// Acceso al nombre del emisor del certificado
		Principal pprl = cert.getIssuerDN();
		if(pprl instanceof Name) {
			return (Name)pprl;
		}
		
		// Se intenta obtenerlo a partir del certificado codificado; si no, a partir del nombre
		boolean fromEncoded = false;

		try {
			derCoder = new Compiler(new ByteArrayInputStream(cert.getEncoded()));
			issuer = (X509Certificate)derCoder.Certificate();
			fromEncoded = true;
		} catch (CertificateEncodingException e) {
			log.writeTrace(10, " Error producido por el tipo de encodig del certificado. La excepci\u00f3n es :" + e.getMessage());
		}
		catch (ParseError e) {
			log.writeTrace(10, " Error producido al parsear el certificado. La excepci\u00f3n es :" + e.getMessage());
		}

		if(fromEncoded){
			issuerName = (Name) issuer.getIssuerDN();
		}
		else {
		try{
			issuerName = new Name(cert.getIssuerDN().getName());
		}
		catch(IOException e){
			log.writeTrace(10, "construyendo el objeto, error en el constructor del Name: " + e.getMessage() ); 
            throw new Exception("construyendo el objeto: IssuerAndSerialNumber\n" + TBSException.getStackTrace(e));
		}
		}

        log.writeTrace(20, "Saliendo en getIssuerFromX509Name");
        
    	return issuerName;
    }
}

package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.IssuingDistributionPoint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.SingleResponse;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogConstants;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ParamsX509Info;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;

/**
 * Clase XAdESXLRevocationChecker
 */
public class XAdESXLRevocationChecker {

	/** Logger */
	private static Log log = UtilLogs.getLog(XAdESXLRevocationChecker.class);

	/** Parametros de Verifica. */
    private ParamsVerifyInfo verifyParams;
    
    /** Parametros utilizados al verificar firma. */
    private XAdESVerifyHolder verifyHolder;

	/**
	 * Constructor 
	 * 
	 * @param verifyParamsTmp
	 * @param verifyHolderTmp
	 * @param sdoc
	 */
	public XAdESXLRevocationChecker(ParamsVerifyInfo verifyParamsTmp, 
			XAdESVerifyHolder verifyHolderTmp, SignedDoc sdoc) {
		this.verifyParams = verifyParamsTmp;
		this.verifyHolder = verifyHolderTmp;
	}

	
	/**
	 * Completamos el array de certificados con los certificados del Xades-XL,
	 * y creamos un array con la ruta de certificación completa
	 * @param certPathArrayList
	 * @param rootCertArrayList
	 * @param xadesVersion
	 * @throws Exception 
	 */
	private void collectXlCertificates(
			ArrayList certPathArrayList, ArrayList rootCertArrayList, 
			long xadesVersion) throws Exception {
		// Cogemos los certs de la parte Unsigned XL
		XAdESExtractor xadesExtractor = XAdESExtractor.getInstance(
				xadesVersion);
		List encX509Certvalues = xadesExtractor
			.getEncapsulatedX509CertificateList(verifyHolder.thisSig);
		
		// Miramos si en los certs que hay ya está el firmante,
		// si es assi, creamos un array de 1 menos por no incluir
		// el firmante que ya lo tenemos como verifyHolder.signersCert.
		int iNumCertsOfThisArray = rootCertArrayList.size();
		X509Certificate[] certsInXL = null;
		int iNumCertsOfXades = encX509Certvalues.size(); //X509Certificate
		// Si sólo sale uno más (el firmante)...
		int iLeftOutSignersCertitifacte = 0; // Sumaremos 1 si encontramos el firmante
		// rootCertArrayList holds the signer followed by the store chain, so it counts the signer
		// too. For example, with a signer, an intermediate and a root it has 3 entries. Here an XL
		// list of 3 means the signer is among them, and the array gets 2 slots. An XL list of 2
		// means the signer is absent, and the array again gets 2 slots. Any other count fails the
		// whole check.
		if(iNumCertsOfXades == iNumCertsOfThisArray){
			log.writeTrace(30, 
				"En XAdESXL Encapsulated viene el certificado firmante " 
				+ "(por tamaño).");
			certsInXL = new X509Certificate[iNumCertsOfXades - 1];
		}else if((iNumCertsOfXades + 1) == iNumCertsOfThisArray){
			log.writeTrace(30, 
	      		"En XAdESXL Encapsulated NO viene el certificado firmante "
	      	    + "(por tamaño).");
			// Nos aseguraremos de no sumar el cert firmante
			certsInXL = new X509Certificate[iNumCertsOfXades];
		}else{
			throw new Exception(
				"La cadena de certificacion del firmante incluida en el "
				+ "XAdES-XL no coincide con la del almacen, número de certificados "
				+ "incorrecto. " + iNumCertsOfXades 
				+ " deberia ser " + iNumCertsOfThisArray 
				+ " o " +(iNumCertsOfThisArray-1));
		}
				
		// Cogemos los certificados del xades xl (sólo el saca certificados te
		// aprovisiona del tipo X509Certificate)
		
		XAdESExtractor xadesExtractor2 = XAdESExtractor.getInstance(
				xadesVersion);
		for (int i=0;i<encX509Certvalues.size();i++) {
			byte[] encCert = xadesExtractor2.getEncapsulatedPKIDataTypeBytes(i,
					encX509Certvalues);
			String sEncCert = BASE64Encoder.encode(encCert);
			X509Certificate tmpCertsInXL = Util.decodificaCert(sEncCert,
				UtilProperties.getProviders());
			log.writeTrace(30, 
				"Certificado encontrado en el XAdES-XL: "+
				tmpCertsInXL.getSubjectDN());
			if(tmpCertsInXL.equals(verifyHolder.signersCert)){
				log.writeTrace(30, 
				"Omitiendo el certificado firmante."); 
				iLeftOutSignersCertitifacte++;
			}else{
				// Subtracting the number of signer certificates skipped so far keeps the
				// non-signer certificates packed from index 0 in XL order.
				certsInXL[i - iLeftOutSignersCertitifacte] = tmpCertsInXL;
			}
		}
		
		// Trazamos los certificados (trazas)
		log.writeTrace(30, 
			"Encontrados "
				+ certsInXL.length 
				+" certificados en el XL que no son de firmante");
		for(int x=0;x<certsInXL.length;x++){
			if(certsInXL[x] == null){
				log.writeTrace(30, 
						"certsInXL[i] = null");
			} else {
				log.writeTrace(30, 
						"certsInXL[i] = "+certsInXL[x].getSubjectDN());
			}
		}
		
		// The signer was already put at index 0 of certPathArrayList by the caller, so the chain
		// built here starts at the signer's issuer.
		buildCertificateChain(certPathArrayList, certsInXL
		        ,verifyHolder.signersCert);
	}

	private static void buildCertificateChain(ArrayList certPathArrayList
	        ,X509Certificate[] certsInXL, X509Certificate signersCert) {
		// Creamos el array con la ruta de certificación
		// first item in the pathcert list element must be the client cert
		// last item in the pathcert list element must be the root cert
		X509Certificate subject;
		X509Certificate issuer;

		subject = signersCert;
		
		boolean bAdentro = true;
		// Each pass scans every remaining XL certificate and appends the one whose subject equals
		// the current subject's issuer. Because subject moves up inside the same pass,
		// certificates stored in child-to-parent order can add several levels in one pass. The
		// loop stops after a pass that adds nothing, or once the current subject is self-issued.
		while(bAdentro){
			// Condición de salida antes de empezar (para evitar repetir)
			bAdentro = false;
			
            log.writeTrace(30, "Ejecutando busqueda en "
            		+"array");
			// Recorremos la lista y comparamos hasta que coincida
			for(int iCoincidencia=0; iCoincidencia<certsInXL.length; 
			    iCoincidencia++){
			// Para cada cert comparamos el Emisor del hijo con el Cert del
			// padre
			    if (certsInXL[iCoincidencia] == null) {
					log.writeTrace(30, 
							"Cert "+iCoincidencia
							+" es nula, ya se ha procesado");
					continue;
			    }
			    
				log.writeTrace(30, 
					subject.getSubjectDN()+ " de ("+subject.getIssuerDN()
					+
					") es de "+certsInXL[iCoincidencia].getSubjectDN());
				
				issuer = certsInXL[iCoincidencia];
				// Issuer matching uses X500Principal, while the self-issued test below compares
				// getIssuerDN and getSubjectDN.
				if (subject.getIssuerX500Principal().equals(
					    issuer.getSubjectX500Principal())) {
					    log.writeTrace(30, 
					    "Respuesta SI, procedemos a cambiar");
					    certPathArrayList.add(issuer);
					    log.writeTrace(30,
				    	"Añadido y procesando: "+
					    issuer.getSubjectDN());
					    // El siguiente será el issuer
					    subject = issuer;
					    // Anotamos que ya hemos procesado este cert
					    certsInXL[iCoincidencia] = null;					    
					    // Si hemos modificado algo, ejecutamos de nuevo
					    bAdentro = true;  
				} else {
					log.writeTrace(30, 
					     "Respuesta NO");
				}
			}
			
			// Si el subject es autofirmado (root) cortamos
			if(subject.getIssuerDN().equals(subject.getSubjectDN())){
				bAdentro = false; // Cortamos
			}
		}		
	}
	
	/**
	 * Eliminamos cualquier certificado repetido que pueda encontrar
	 * en la ruta de certificación.
	 * 
	 * @param certPathArrayList
	 * @return ArrayList
	 */
	private static ArrayList removeDuplicateCertificates(
		ArrayList certPathArrayList){
		boolean isDuplicated = false;
		X509Certificate certCandidate = null;
		ArrayList certPathWithoutDuplicates = new ArrayList(); 

		log.writeTrace(30, 
		"Certificados contenidos en la firma:");

		for(int i=0;i<certPathArrayList.size();i++){
			isDuplicated = false;
			certCandidate = (X509Certificate)certPathArrayList.get(i);
			
			String sCerti_code=
				certCandidate.getIssuerDN().getName();
			
			BigInteger bi_serial=
				certCandidate.getSerialNumber();
			
			log.writeTrace(30, 
				"Certificado "+i+": Issuer: " +
				sCerti_code+", SerialNumber: " +
				bi_serial);
			
			// A certificate counts as a duplicate when a later entry has the same issuer name and
			// serial number, so the last occurrence is the one kept. For example, [A, B, A]
			// becomes [B, A].
			for(int j=i+1;!isDuplicated && j<certPathArrayList.size();j++){
				X509Certificate certToCompare = 
					(X509Certificate)certPathArrayList.get(j);
				String sCertj_code=
					certToCompare.getIssuerDN().getName();
				
				BigInteger bj_serial= 
					certToCompare.getSerialNumber();
				
				if(sCerti_code.equals(sCertj_code) && bi_serial.equals(bj_serial)){
					isDuplicated = true;
					log.writeTrace(30, 
							"Certificado "+i+" repetido en la posicion "+j);
				}
			}
			if(!isDuplicated){
				certPathWithoutDuplicates.add(certCandidate);
			}
		}
		
		return certPathWithoutDuplicates;
	}
	
	/**
     * Método de extracción de certificados como objetos X509Certificates
     * @param listaPki La lista que contiene los elementos
     * @param numberOfRootCerts El número de certificados de la cadena del almacén
     * @param signersCert El certificado firmante, que se omite
     * @param xadesVersion
     * @return Un array de objetos X509Certificate con los datos de cada uno
     * de los certificados
     * @throws Exception
     */
    private static X509Certificate[] extractNonSignerCertificates(List listaPki, int numberOfRootCerts, X509Certificate signersCert, 
    		long xadesVersion)
            throws Exception { 
       
        // Miramos si en los certs que hay ya está el firmante,
		// si es assi, creamos un array de 1 menos por no incluir
		// el firmante.
		int iNumCertsOfThisArray = numberOfRootCerts;
		int iNumCertsOfXades = listaPki.size();
		X509Certificate[] certsInXL = null;
		int iLeftOutSignersCertitifacte = 0;
		// Si sólo sale uno más (el firmante)...
		if(iNumCertsOfXades == iNumCertsOfThisArray){
			log.writeTrace(30, 
				"En XAdESXL Encapsulated viene el certificado firmante " 
				+ "(por tamaño).");
			certsInXL = new X509Certificate[iNumCertsOfXades-1];
		}else if((iNumCertsOfXades+1) == iNumCertsOfThisArray){
			log.writeTrace(30, 
	      		"En XAdESXL Encapsulated NO viene el certificado firmante "
	      	    + "(por tamaño).");
			certsInXL = new X509Certificate[iNumCertsOfXades];
		}else{
			throw new Exception(
				"La cadena de certificacion del firmante incluida en el "
				+ "XAdES-XL no coincide con la del almacen, número de certificados "
				+ "incorrecto. " + iNumCertsOfXades 
				+ " deberia ser " + iNumCertsOfThisArray 
				+ " o " +(iNumCertsOfThisArray-1));
		}
				
		// Cogemos los certificados del xades xl (sólo el saca certificados te
		// aprovisiona del tipo X509Certificate)		
		XAdESExtractor xadesExtractor2 = XAdESExtractor.getInstance(
				xadesVersion);
		for (int i=0; i < listaPki.size(); i++){
			byte[] encCert = xadesExtractor2.getEncapsulatedPKIDataTypeBytes(i,
				listaPki);
			String sEncCert = BASE64Encoder.encode(encCert);
			X509Certificate tmpCertsInXL = Util.decodificaCert(sEncCert,
				UtilProperties.getProviders());
			log.writeTrace(30, 
				"Certificado encontrado en el XAdES-XL: "+
				tmpCertsInXL.getSubjectDN());
			if(tmpCertsInXL.equals(signersCert)){
				log.writeTrace(30, 
				"Omitiendo el certificado firmante."); 
				iLeftOutSignersCertitifacte++;
			}else{
                certsInXL[i - iLeftOutSignersCertitifacte] = tmpCertsInXL;			    
			}
		}

    	return certsInXL;
    }

    /**
     * Se comprueba el UnsignedProperty EncapsulatedTimeStamp
     * @param signDate
     * @param xadesVersion
     * @return Date
     * @throws Exception
     */
	private Date applyEncapsulatedTimeStamp(Date signDate, long xadesVersion) 
		throws Exception{
		/**
		* Unsigned Properties: EncapsulatedTimeStamp
		*/
			byte[] encTimeStamp = null;
			SignatureType thisSig = this.verifyHolder.thisSig;
			XAdESExtractor xadesExtractor = XAdESExtractor.getInstance(
				xadesVersion);
			encTimeStamp = xadesExtractor.getEncapsulatedTimeStampBytes(thisSig);
			if(encTimeStamp != null){
				signDate = verifyTimeStampDate(encTimeStamp, signDate);
			}
			return signDate;
	}

	/**
	 * Cogemos la fecha resultante de aplicar los Sellos de Tiempo
	 * sobre las firmas.
	 * @param xadesVersion
	 * @return Time
	 * @throws Exception
	 */
	private Date resolveTimeStampDate(long xadesVersion) throws Exception {
			
			Date tmpVerificationTime = null;
			SignatureType thisSig = 	
			this.verifyHolder.thisSig;
			
			if(thisSig instanceof SignatureTypeImpl){
            	tmpVerificationTime = 
            		((SignatureTypeImpl)thisSig).getTimesInXades().getDateToVerifyWith();
            } else {
            	// Only a SignatureTypeImpl carries a verification date, and any other signature
            	// type starts from the current system time.
            	tmpVerificationTime = new Date();
            	log.writeTrace(10, 
        			"No se indica la fecha para comprobar los sellos de tiempo. "
        			+"Se usa la fecha del sistema.");
            }
			
			log.writeTrace(30, 
				"Fecha utilizada para comprobar los sellos de tiempo: "
				+tmpVerificationTime);
			
			/**
			* Unsigned Properties: SigAndRefsTimeStamp
			*/
			{
				XAdESExtractor xadesExtractor = XAdESExtractor.getInstance(
						xadesVersion);
				
				ArrayList sigAndRefsTimeStamp = 
					xadesExtractor.getSigAndRefsTimeStampArrayList(thisSig);
				ArrayList refOnlyTimeStamp = 
					xadesExtractor.getRefsOnlyTimeStampArrayList(thisSig);
				ArrayList archiveTimeStamp = 
					xadesExtractor.getArchiveTimeStampArrayList(thisSig);
				// Archive stamps are applied first. Then only one of the reference stamp lists is
				// applied, with refs-only taking precedence over sig-and-refs.
				if(archiveTimeStamp!=null && archiveTimeStamp.size() > 0){
					// Hemos detectado sellos de tiempo A
					log.writeTrace(30, "Procesando sellos A");
					tmpVerificationTime = 
						applyTimeStampList(tmpVerificationTime, 
							archiveTimeStamp, xadesVersion);
				}
				if(refOnlyTimeStamp != null && refOnlyTimeStamp.size() > 0) {
					// Sellos Tipo1
					log.writeTrace(30, "Procesando sellos " +
							"Type1");
					tmpVerificationTime = 
					applyTimeStampList(tmpVerificationTime, refOnlyTimeStamp,
							xadesVersion);
				}else if(sigAndRefsTimeStamp != null && sigAndRefsTimeStamp.size() > 0) {
					// Sellos Tipo2			
					log.writeTrace(30, "Procesando sellos" +
							" Type2");
					tmpVerificationTime = applyTimeStampList(
							tmpVerificationTime, sigAndRefsTimeStamp,
							xadesVersion);
				}
			}
			
			return tmpVerificationTime;
	}
	
	/**
	 * El método ordena la lista de elementos TimeStampType encontrados
	 * en la firma y verifica cada uno de ellos en orden inverso, tomando
	 * la fecha de cada sello como base para el siguiente.
	 * @param verifyTimeUse
	 * @param timeStampList
	 * @param xadesVersion 
	 * @return timeStampDate
	 */
	private Date applyTimeStampList(Date verifyTimeUse, 
		ArrayList timeStampList, long xadesVersion) {
	    
		// The extractor's list is cloned so that sorting does not reorder it.
		ArrayList timeStampListOrdered = (ArrayList)timeStampList.clone();
	    
	    // Ordenamos la lista
	    XAdESExtractor xadesExtractor = XAdESExtractor.getInstance(
				xadesVersion);
        Collections.sort(timeStampListOrdered, 
        		xadesExtractor.getTimeStampComparator());
        
        // Recorremos la lista en orden inverso.
        for(int i=timeStampListOrdered.size()-1;i>=0;i--){
        	byte[] timeStampValue = xadesExtractor.getTimeStampTypeValue(
        			timeStampListOrdered.get(i));
		    if(timeStampValue != null){
				verifyTimeUse = verifyTimeStampDate(timeStampValue, verifyTimeUse);
		    }
        }     
        
		return verifyTimeUse;
	}
	
	/**
	 * Recoge los CRL y respuestas OCSP encontradas en el UnsignedProperty
	 * "REVOCATION VALUES".
	 * @param xadesVersion
	 * @throws Exception
	 */
	private ArrayList getRevocationValues(long xadesVersion) throws Exception {
		/**(/xmldsig:Signature/xmldsig:Object/xades:QualifyingProperties/xades:UnsignedProperties/xades:UnsignedSignatureProperties/xades:RevocationValues)*/
		
		XAdESExtractor xadesExtractor = XAdESExtractor.getInstance(
				xadesVersion);
		ArrayList revocationValues = xadesExtractor.getAllRevocationValues(
				verifyHolder.thisSig);
		return revocationValues;
	}
	
	
	/**
	 * Verificamos un SelloDeTiempo y lo aplicamos, cogemos la fecha.
	 * @param timeStampValue byte[]
	 * @param verifyTimeStampWithDate Date	 
	 * @return timeStamp Date
	 */
	private static Date verifyTimeStampDate(byte[] timeStampValue, Date verifyTimeStampWithDate){
		// When verification fails, has no stamp info, or throws, the incoming date is returned
		// unchanged. This method never throws.
		Date timeStampDate = verifyTimeStampWithDate;
		ParamsVerifyTimeStampInfo verifyParams = new ParamsVerifyTimeStampInfo();
		verifyParams.setTimeStamp(BASE64Encoder.encode(timeStampValue));
		// Only the stamp token is supplied and no data is passed with it, so the integrity check
		// is switched off.
		verifyParams.setCheckIntegrity(false);
		verifyParams.setDateBaseTimeLine(verifyTimeStampWithDate);
		verifyParams.setVerifyAgainstTsaClientPolicy(false);
		try {
            ResultVerifyTimeStampInfo resultTStamp = XMLComponent
                 .getTimeStampEngineImpl().verifyTimeStampS(verifyParams);
            if(resultTStamp.getResultInfo().getError()){
                log.writeTrace(10, 
                        "Error comprobando el Sello de tiempo: " 
                + resultTStamp.getResultInfo());
            }else{
            	if(resultTStamp.getTimeStampInfo()==null){
                    log.writeTrace(10, 
                            "Sin informacion de sello de tiempo");
            	}else{
            		timeStampDate = resultTStamp.getTimeStampInfo()
            			.getTimeStampGenerationDate();
            	}
            }
			} catch(Throwable t){
			    log.writeTrace(10, "Error: "+
			            t.getMessage()
			            +LogConstants.LS
			            +TBSException.getStackTrace(t));
			}	
		return timeStampDate;
	}
	
	/**
	 * 
	 * @param xadesVersion
	 * @param includeEncSigsInLog
	 * @return resultVerifyCertInfo
	 */
	public ResultVerifyCertInfo check(long xadesVersion, boolean includeEncSigsInLog) {
	
		ResultVerifyCertInfo resultVerifyCertInfo = 
			new ResultVerifyCertInfo();
		resultVerifyCertInfo.setResultInfo(new ResultInfo());

		try{
		/**
		 * Calculamos la fecha en base al analisis de los 
		 * sellos de tiempo encontrados en la firma
		 */
		Date tmpVerificationTime = resolveTimeStampDate(xadesVersion);
		
		// Fecha con la que verificamos las respuestas
		Date usedDateForVerifiedOCSP = tmpVerificationTime;
		
		/**
		* Ahora cogemos el SELLO SOBRE LA FIRMA encapsulado en el UnsignedProperties
		*/
		// Contra qué fecha verificamos los certificados.
		Date usedDateForVerifiedCert =
			applyEncapsulatedTimeStamp(tmpVerificationTime, xadesVersion);
		
		log.writeTrace(10, 
				"  Fecha valida de las respuestas: "+usedDateForVerifiedOCSP);
		log.writeTrace(10, 
				"Fecha valida de los Certificados: "+usedDateForVerifiedCert);
		
			/**
			* Ahora validamos los certificados
			* Obtenemos el array de X509Certificate con los certificados de la
			* ruta de certificación del firmante.
			*/		
			ArrayList rootCertArrayList = new ArrayList();
			// The store chain is fetched with depth -1 (maximum). Its positions line up with the
			// built path and are used below to pick each certificate's issuer.
			rootCertArrayList.add(verifyHolder.signersCert);
			rootCertArrayList.addAll(
					Util.getCertificatePath(verifyHolder.signersCert, -1)); // Máxima profundidad
			
			/**
			 * Creamos la ruta de certificación por donde navegará el validador.
			 */
			boolean bMustBuildPath = true;
			ArrayList certPathList = 
				buildSignerCertificatePath(rootCertArrayList, bMustBuildPath, xadesVersion);
			
			/**
			 * (XML Element /xmldsig:Signature/xmldsig:Object/xades:QualifyingProperties
			 *  /xades:UnsignedProperties/xades:UnsignedSignatureProperties/xades:RevocationValues)
			 *  Seleccionamos las respuestas de revocación de cada certificado de la ruta.
			 */
			ArrayList verifiableElementsOfResVal = collectRevocationResponses(
							certPathList, rootCertArrayList, usedDateForVerifiedOCSP, xadesVersion);
			
			// The response date is passed as the initial limit and the certificate date as the
			// final limit.
			ResultVerifyCertInfo tmpResultVerifyCertInfo = 
				validateCertificates(verifyParams, certPathList, 
					verifiableElementsOfResVal, usedDateForVerifiedOCSP,
					usedDateForVerifiedCert, includeEncSigsInLog);

			// Ahora cogemos el resultado de la validación del certificado.
			resultVerifyCertInfo = tmpResultVerifyCertInfo;
        }catch ( Exception e ) {
            log.writeTrace(10,"Error:"+TBSException.getStackTrace(e));
            resultVerifyCertInfo.setResultInfo(new ResultInfo(true,
                    "XMLCOMPONENT_AXLC_ERR",
                    "Error al verificar una firma AdES-XL: " + e.getMessage()));
        }
		return resultVerifyCertInfo;
	}	


	/**
	 * Valida la ruta de certificación con las respuestas de revocación dadas.
	 *
	 * @param verificationOptions
	 * @param certPathArrayList
	 * @param revocationValuesArrayList
	 * @param initialLimitDate
	 * @param finalLimitDate
	 * @param bUseNonRepudation
	 *
	 * @return resultVerifyCert
	 */
	private static ResultVerifyCertInfo validateCertificates(ParamsVerifyInfo verificationOptions,
			ArrayList certPathArrayList, ArrayList revocationValuesArrayList, Date initialLimitDate,
			Date finalLimitDate, boolean bUseNonRepudation)
			throws	IOException,
					CertificateEncodingException
    {
		ParamsX509Info verifyParams = new ParamsX509Info();
		
		// we override parameteres
		String[] certs = new String[certPathArrayList.size()];
		// The certificates are sent Base64-encoded in path order, with the signer first.
		for(int i=0;i<certPathArrayList.size();i++){
			certs[i] = BASE64Encoder.encode(
				((X509Certificate)certPathArrayList.get(i)).getEncoded());
		}
		verifyParams.setCertArray(certs);
		
		// Codificamos el origen
		verifyParams.setSourceInputType(2);
		
		// La validacion de certificado tiene que estar alineada con la de las firmas
		if(!bUseNonRepudation){
			verifyParams.setNotUseRepudation(
				!verificationOptions.getRegisterOperationInNonRepudiation());
		}else{
			verifyParams.setNotUseRepudation(false);
		}
		verifyParams.setNotUseCaches(verificationOptions.
			getIgnoreVerificationCaches());
			
		verifyParams.setUseTimeStamp(verificationOptions.
			getAddTimeStampToSignatureInNonRepudiation());
		
		verifyParams.setIncludeRevocationInfo(true);
	
		// De momento está a 1 (por defecto) tambien
		// 1 para comprobar la validez
		verifyParams.setCaducityLimit(1);
		verifyParams.setValidityLimit(1);
			
		// 0 para no verificar el certificado en OCSP ni en CRL
		verifyParams.setRevocationLimit(0);
			
		if(verificationOptions.getCheckRevocation()){
			// 1 para verificar el certficado y no la cadena
			verifyParams.setRevocationLimit(1);
			if(verificationOptions.getVerifyCertPathRevocation()){
				// -1 para verificar el certificado y su cadena
				verifyParams.setCaducityLimit(-1);
				verifyParams.setValidityLimit(-1);
				verifyParams.setRevocationLimit(-1);
			}
		}
		
		ResultVerifyCertInfo rvci =
            XMLComponent.getCertInfoEngineImpl().validateFromDataS(
				verifyParams
				, revocationValuesArrayList, initialLimitDate
				, finalLimitDate);
		
		return rvci; 
	}
	
	/**
	 * Construye la ruta de certificación del firmante a partir de su
	 * certificado y de los certificados incluidos en el XAdES-XL.
	 *
	 * @param rootCertArrayList La ruta de certificación del almacén
	 * @param bBuildPath
	 * @param xadesVersion
	 *
	 * @return certPathArrayList
	 */
	private ArrayList buildSignerCertificatePath(ArrayList rootCertArrayList, 
			boolean bBuildPath, long xadesVersion) throws Exception {
        
		// Insertamos al principio el certificado del firmante
		ArrayList certPathArrayList = new ArrayList();
		certPathArrayList.add(verifyHolder.signersCert);
		
		// The XL chain is read and checked against the store only when path revocation is
		// requested. Otherwise the path is just the signer certificate.
		if(this.verifyParams.getVerifyCertPathRevocation()){
			boolean bRequireAllCertificatesInPathInXLong = true;

			// Buscamos los certificados que no sean de firmante
			// y generamos una ruta de certificación completa.			
			collectXlCertificates(certPathArrayList, rootCertArrayList, xadesVersion);
            
			// Eliminamos posibles certificados repetidos en el caso de que
			// se encuentren
			certPathArrayList = 
				removeDuplicateCertificates(certPathArrayList);
			
			log.writeTrace(20, 
				"bRequireAllCertificatesInPathInXLong = "
				+bRequireAllCertificatesInPathInXLong);
			
			// La ruta del XAdES-X (L/C) no coincide con la del almacen
			if(certPathArrayList.size()!=rootCertArrayList.size()){
				throw new Exception(
					"La cadena de certificacion del firmante no coincide con la "
					+"del almacen, número de certificados incorrecto. "
					+certPathArrayList.size()+" deberia ser "
					+rootCertArrayList.size());
			}else{
				X509Certificate xlCert;
				X509Certificate certStored;
				for(int i=0;i<certPathArrayList.size();i++){
					xlCert = (X509Certificate)certPathArrayList.get(i);
					certStored = (X509Certificate)rootCertArrayList.get(i);
					// A certificate that differs from the stored one still passes when its encoded
					// public key and issuer name both match the store's.
					if (!xlCert.equals(certStored)){
			    			if (!Arrays.equals(xlCert.getPublicKey().getEncoded(), 
			    					certStored.getPublicKey().getEncoded())||
			    				!xlCert.getIssuerX500Principal().getName().
			    				equals(certStored.getIssuerX500Principal().getName())){						
							throw new Exception(
								"La cadena de certificacion del firmante no coincide "
								+"con la del almacen, los certificados no coinciden.");
			    			} 
					}
				}
				
			}
		}
		return certPathArrayList;
	}

	/**
	 * Busca entre los valores de revocación de la firma una respuesta
	 * para cada certificado de la ruta de certificación.
	 *
	 * @param certPathArrayList Los certificados a trazar
	 * @param rootCertArrayList La ruta de certificación del almacén
	 * @param initialLimitDate
	 * @param xadesVersion
	 *
	 * @return ArrayList Las respuestas (OCSP ó CRL) extraidas
	 * 		del xades-x (L/C)
	 */
	private ArrayList collectRevocationResponses(
		ArrayList certPathArrayList, ArrayList rootCertArrayList, 
		Date initialLimitDate, long xadesVersion) throws Exception {
		
	    XAdESExtractor xadesExtractor = XAdESExtractor.getInstance(
				xadesVersion);
	    ArrayList allRevocationValues = 
	    	xadesExtractor.getAllRevocationValues(
				this.verifyHolder.thisSig);
		
		ArrayList filteredRevocationValues = new  ArrayList();
		X509Certificate cert = null; X509Certificate certIssuer = null;
		Object revResp = null;
		for(int i=0;i<certPathArrayList.size();i++){
			cert = (X509Certificate)certPathArrayList.get(i);
			
			// Cogemos el certificado verificado		
			if(cert.getSubjectDN().equals(cert.getIssuerDN())){
				certIssuer = cert; // Root
			}else{
				// The issuer is taken from the store chain at the next position, not from the XL
				// certificates. When the store chain has no entry there, get throws, and check
				// turns that into an error result.
				certIssuer = (X509Certificate)rootCertArrayList.get(
				(i+1)); // Lo miramos en nuestro array y no en el que de XL
			}
            
			// Buscamos entre las respuesta
			log.writeTrace(30, 
				"Buscando respuesta de Revocacion para: \""
				+cert.getSubjectDN().getName()+"\"");
			// allRevocationValues is shared across the loop, and a matched value is removed from
			// it. So each CRL or OCSP response serves at most one certificate of the path, and
			// earlier certificates get first choice.
			revResp = findRevocationResponse(cert, certIssuer, 
			    allRevocationValues);
			if(revResp == null){
				log.writeTrace(10, 
					"No se ha encontrado respuesta de Revocacion para: \""
					+cert.getSubjectDN().getName()+"\"");
			}else{
			    filteredRevocationValues.add(revResp);
			}
		}
		
		return filteredRevocationValues;
	}
	
	/**
	 * Se filtran todas las respuestas de revocación y 
	 * se quedan las válidas para el certificado (de quedar)
	 * @param cert
	 * @param certIssuer
	 * @param revocationValues
	 * @return object Validable
	 */
	private static Object findRevocationResponse(X509Certificate cert, X509Certificate certIssuer, 
	    ArrayList revocationValues){
		Object revResp = null;
		Object tmpRevResp = null;
		
		for(int i=0;i<revocationValues.size();i++){
		    tmpRevResp = revocationValues.get(i);
		    log.writeTrace(30, 
			        "Comprobando respuesta de tipo: " +
			        tmpRevResp.getClass().getName());
		    if(tmpRevResp instanceof X509CRL) {
		    	boolean revRespOK = false;  
			    X509CRL x509crl = (X509CRL)tmpRevResp;
			    	    	    
			    log.writeTrace(30, 
			    		"Comprobando sl la CRL con Issuer: '"
			    	+x509crl.getIssuerDN()+"', es valida para el certificado: "
			    	+cert.getSubjectX500Principal().getName());
			    IssuingDistributionPoint distPoint = 
			    	rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509CRL
			    		.getIssuingDistributionPoints(x509crl);
			    boolean isIndirectCRL = false;
			    // For an indirect CRL, the signature is tried against every trust-store
			    // certificate whose subject equals the CRL issuer name, and the first that
			    // verifies is accepted. When no such certificate exists, or the store lookup
			    // fails, revRespOK stays false and the CRL is not used. The direct-issuer check
			    // below is also skipped.
			    if(distPoint!=null && distPoint.indirectCRL){
			    	log.writeTrace(30, 
			    	"CRL indirecta");
			    	isIndirectCRL = true;
			    	try{
			    		final X509Certificate[] trustedSubjects = 
			    			XMLComponent.getCertInfoEngineImpl().
			    			getConfidenceKeyStore().findAllCertificatesWithSubject
			    			(x509crl.getIssuerDN().getName());
			    		if(trustedSubjects!=null && trustedSubjects.length>0){
			    			log.writeTrace(30, 
			    			"El Issuer de la CRL indirecta esta en el almacen de confianza");
			    			for(int k=0; k<trustedSubjects.length && !revRespOK; k++){
			    				if(trustedSubjects[k] == null){
			    					continue;
			    				}
			    				try{
			    					x509crl.verify(trustedSubjects[k].getPublicKey());
			    					revRespOK = true;
			    				} catch(Exception e){
			    					log.writeTrace(30, 
			    					"La CRL indirecta no se verifica con el certificado: "
			    					+trustedSubjects[k].getSubjectX500Principal().getName());
			    				}
			    			}
			    			if(!revRespOK){
			    				log.writeTrace(10, 
			    				"No se ha podido verificar la firma de la CRL indirecta");
			    			}
			    		}						    		
			    	} catch(KeyStoreException kse){
			    		revRespOK = false;
			    		log.writeTrace(10, 
	    			    "Se ha producido un error al intentar localizar el issuer en el almacen de confianza. "
	        			+TBSException.getStackTrace(kse));
			    	}
			    }
			    if(!isIndirectCRL){
		    		// Ahora miramos si es válida para éste certificado
		    		log.writeTrace(30, "La CRL no es indirecta, "
		    				+"tratamos de verificar la CRL");
		    		try {
						// A direct CRL is accepted when its signature verifies with the key of the
						// certificate's issuer. Any failure only rejects this CRL.
						x509crl.verify(certIssuer.getPublicKey());
		    			revRespOK = true;
		    		} catch(Throwable t){
		    			revRespOK = false;
		    			log.writeTrace(10, 
		    		    "Se ha producido un error al verificar la CRL: "
		        		+TBSException.getStackTrace(t));
		    		}
			    }
			    if(revRespOK && revResp == null){
					log.writeTrace(30, 
						"Hemos encontrado una posible CRL");
					revResp = x509crl; // x.509 CRL
					// Quitamos este elemento y no lo comprobamos, que no hay
					// porque repetir
					revocationValues.remove(i);
					return revResp;
				}
		    }
		    
			// An OCSPResponse is unwrapped to its inner response, so wrapped and basic responses
			// go through the same BasicOCSPResponse check below.
			if(tmpRevResp instanceof OCSPResponse) {
				tmpRevResp = 
				    ((OCSPResponse)tmpRevResp).getResponse();
			    log.writeTrace(30, 
				"Hemos encontrado una posible Respuesta OCSPResponse");						
			}
		    if(tmpRevResp instanceof BasicOCSPResponse) {
		    	if(revResp == null){
		    		try{
		    			BasicOCSPResponse basicOCSPResponse = 
		    			(BasicOCSPResponse)tmpRevResp;
		    			// La funcion getCertificateResponse genera la excepcion
		    			SingleResponse singleResponse = 
		    				basicOCSPResponse.getCertificateResponse(
		    					cert, 
		    					certIssuer, null);
		    			if(singleResponse != null){
				            log.writeTrace(30, 
				            "Hemos encontrado una posible Respuesta OCSP");						
				            revResp = basicOCSPResponse;
				            // Quitamos este elemento y no lo comprobamos, que no hay
								// porque repetir
				            revocationValues.remove(i);
				            break;								
		    			}
		    		} catch(Throwable t) {
		    			log.writeTrace(20, 
		    			"Error comprobando Respuesta OCSP: \""+t.getMessage()+
		    			"\". Omitimos esta respuesta y probamos con la siguiente");
				          log.writeTrace(30, 
				          "Error comprobando Respuesta OCSP:"+TBSException
				          .getStackTrace(t));
		    			}
						}
					}
				}
			return revResp;
	}


}

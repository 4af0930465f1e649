/*
 * Verifies every XAdES 1.2.2 or 1.3.2 signature in an XML document and can extend valid ones to a
 * higher XAdES subtype. The public verifyXAdES parses the input into a SignedDoc and hands it to
 * verifySignaturesInternal. That method walks the signatures in order and, for each, runs the
 * timestamp, certificate, BES, policy, C, X, XL and A checks, then revocation and the
 * cryptographic check, stopping at the first failure. Each stage writes a numeric state for the
 * signature's index into the SignedDoc and one entry into a per-signature certificate-result list,
 * and a ResultAddXAdES collects per-signature timestamp sets. newResultVerifyInfoSet turns those
 * states, results and stamps into the returned report, together with the possibly extended
 * document, while checkOCSPResponse checks an OCSP response against the timestamp times recorded
 * for a signature.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xades;

import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponderID;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogConstants;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLComponentException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.XAdESTimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.KeyInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl.ApacheXMLDsig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl.SAXDigiDocFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.resolvers.DetachedDataResolver;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.TimeStampWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager.CertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.RemoteSignatureStampInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.SignatureStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultVerifyTimeStampInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ParamsX509Info;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.ResultAddXAdES;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.XAdESExtractor;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.XAdESParamsChecker;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.XAdESTimesInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.XAdESUpdates;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.XAdESVerifyHolder;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.XAdESXLRevocationChecker;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades122.XAdESServerVerifier122;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades132.XAdESServerVerifier132;
import rallelio.libs.javax.xml.bind.JAXBElement;
import rallelio.libs.org.apache.xml.security.keys.KeyInfo;
import rallelio.libs.org.apache.xml.security.signature.XMLSignature;

/**
 * XAdES verification implementation
 */

public class XAdESServerVerifier {

  /**
   * Static logger used throughout the class; failures are traced at level 10, progress at level 20
   * and details at level 30.
   */
  private static Log log = UtilLogs.getLog(XAdESServerVerifier.class);

  /**
   * Only checks that an XMLComponent was supplied, tracing and throwing XMLComponentException when
   * it is null. The instance keeps no reference to it: all later code reaches shared services
   * through XMLComponent's static accessors such as getCertDAO, getCertInfoEngineImpl,
   * isXAdESTAllowed and isXAdESAAllowed.
   */
  public XAdESServerVerifier(XMLComponent xmlc) {

    if (xmlc == null) {
      log
          .writeTrace(10,
              "El componente XML no se ha inicializado");
      throw new XMLComponentException(
          "XadesServerVerifier: El componente XML no se ha inicializado");
    }

  }

  /** Verify all the XAdES Version 1.2.2 or XAdES Version 1.3.2 signatures of the document.
   *
   * @param paramsVerifyXadesInfo
   *
   * @param addXAdES
   *
   * @param verifyExtractRevocationValues
   *
   * @return The cert states
   *
   * @throws Exception */
  private ResultVerifyCertInfoSet verifySignaturesInternal(
      ParamsVerifyXAdESInfo paramsVerifyXadesInfo, ResultAddXAdES addXAdES,
      boolean verifyExtractRevocationValues)
      throws Exception {

    log.writeTrace(20,
        "Entrando en verificaFirmasInterno");

    // Inicializando
    ResultVerifyCertInfoSet resX509InfoSet = new ResultVerifyCertInfoSet();
    // Starts as a no-error set. For each signature that reaches the revocation stage it is
    // replaced by the set from checkRevocationStates, so the returned set carries the ResultInfo
    // of the last such call, or this initial one if none ran.
    resX509InfoSet.setResultInfo(new ResultInfo(false));

    SignedDoc sigDoc = addXAdES.getSigDoc();
    log.writeTrace(30, "Numero de DataFiles(): " + sigDoc.countDataFiles());
    log.writeTrace(30, "Numero de Firmas(): " + sigDoc.countSignatures());

    // Reused by several stages below. Each stage overwrites it before reading its error flag, so
    // no value leaks from one signature to the next.
    ResultInfo tmpResultInfoError = null;

    // Mantiene el estado de los certificados
    ArrayList arrayResX509Info = new ArrayList();
    DigiDocException ex;

    // Verificando todas las firmas
    for (int i = 0; i < sigDoc.countSignatures(); i++) {

    //*********************************************************************************************
    // Instanciando objeto para mantener valores
    //*********************************************************************************************
    		
      XAdESVerifyHolder xadesVerifyHolder = new XAdESVerifyHolder();
      // Each pass builds a fresh holder for signature i. Every stage below that fails calls
      // arrayResX509Info.add(i, ...) once and clears continueP. A signature that passes every
      // stage gets its single entry from checkRevocationStates, or the method returns. Because the
      // list holds exactly i entries at that moment, add(i, x) appends, which keeps entry i
      // aligned with signature i, as the size check in newResultVerifyInfoSet requires.
      xadesVerifyHolder.indexOfSigner = i;     

      // Loads the parsed signature object, then finds its element in the original document by the
      // signature's Id and gives the object the namespace prefixes declared around that element.
      xadesVerifyHolder.thisSig = sigDoc.getSignature(xadesVerifyHolder.indexOfSigner);
      Node signatureNode = XMLUtil.getNodeById(sigDoc.getOriginalDocument(), xadesVerifyHolder.thisSig.getId());
      ((SignatureTypeImpl) xadesVerifyHolder.thisSig).setPrefixNamespaceHashtable(XMLUtil.getHierachyNamespaces(sigDoc.getOriginalDocument(), signatureNode));
      // Busque el certificado del firmante para esta firma
      xadesVerifyHolder.signersCert = UtilXMLDSig
          .findSignersCertificate(xadesVerifyHolder.thisSig, XMLComponent.getCertDAO(), sigDoc, paramsVerifyXadesInfo.getDataType());
      
      // Gate for the stages that follow. Once a stage fails it is cleared and every later block is
      // skipped, so the first failing stage decides the state code recorded for this signature.
      boolean continueP = true;
      
      // findSignersCertificate, given the certificate DAO, the document and the data type, found
      // no signer certificate. Record a null result and state 11, and move to the next signature.
      if (xadesVerifyHolder.signersCert == null) {

        log.writeTrace(30,
            "KeyInfo sin certificado, siguiente ...");
        
        arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
        
        sigDoc.setInvalidSignature(new Integer(11), xadesVerifyHolder.indexOfSigner);

        continueP = false;
        
      }
      else{ 
      // Comprobamos los certificados
      xadesVerifyHolder.completePath = sigDoc.getCertificatePath(xadesVerifyHolder.signersCert, xadesVerifyHolder.thisSig);

      ((SignatureTypeImpl) xadesVerifyHolder.thisSig).getTimesInXades()
      .setValidationTimeInParams(paramsVerifyXadesInfo.getValidationDate());
      // The validation date from the parameters is stored in the signature's XAdESTimesInfo just
      // above. verifyXadesT then adds the SignatureTimeStamp time to the same object, before
      // verifyCertLightly reads getDateToVerifyWith from it. With timestamp verification on and
      // XAdES-T allowed, a signature lacking a SignatureTimeStamp fails here.
      tmpResultInfoError = verifyXadesT(xadesVerifyHolder.thisSig,                                     
                                        paramsVerifyXadesInfo.getVerifyTimeStamp().booleanValue(),
                                        xadesVerifyHolder.indexOfSigner,
                                        sigDoc, 
                                        paramsVerifyXadesInfo.getDataType().longValue()).getResultInfo();
      // A failing T check records state 17. With timestamp verification off, verifyXadesT only
      // tries to load the stamp time and does not report a missing stamp.
      if (tmpResultInfoError.getError()) {
        arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
        sigDoc.setInvalidSignature(new Integer(17),
            xadesVerifyHolder.indexOfSigner);

        continueP = false;

        log.writeTrace(30,
            "Firma sin TimeStamp, siguiente ...");          
      }
      }
      
      if ( continueP ) {
      // Comenzamos con la verificacion del XADES propiamente dicha
      log.writeTrace(30,
          "Pasamos a verificar los certificados de la firma "
              + xadesVerifyHolder.thisSig.getId() + " ...");

      // Appends a 0 entry to the document's state list, only for signatures that passed the
      // signer-certificate and T checks. The stages below record their own codes for this same
      // index through setInvalidSignature.
      sigDoc.addElementToInvalidSignatures(new Integer(0));
      // Code 12 when the parsed signature carries no KeyInfo, even though findSignersCertificate
      // returned a certificate above.
      if (xadesVerifyHolder.thisSig.getKeyInfo() == null) {
        arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
        sigDoc.setInvalidSignature(new Integer(12), xadesVerifyHolder.indexOfSigner);

        continueP = false;

        log.writeTrace(30,
            "Firma sin KeyInfo, siguiente ...");
      }
      }

      // Certificate stage. verifyCertLightly is called with the signer certificate and the date
      // from the signature's XAdESTimesInfo. The engine's getLimitVerify then gives a limit that
      // decides whether a certificate path is looked up at all.
      if ( continueP ) { 
        // Verifica los certificados a fecha de validacion del XAdES
        xadesVerifyHolder.resVerifyCert = Util
          .verifyCertLightly(xadesVerifyHolder.signersCert, ((SignatureTypeImpl) xadesVerifyHolder.thisSig).getTimesInXades()
              .getDateToVerifyWith());

        Vector verifyPath = new Vector();

        int limit = XMLComponent.getCertInfoEngineImpl().getLimitVerify(
            xadesVerifyHolder.signersCert);

        // A limit of 0 skips the path lookup and leaves verifyPath empty. Any other limit needs a
        // non-empty path from Util.getCertificatePath, or the signature stops with state 20.
        if (limit != 0) {

          verifyPath = Util.getCertificatePath(xadesVerifyHolder.signersCert,
              limit);

          if (verifyPath == null || verifyPath.size() <= 0) {
            log
                .writeTrace(
                    30,
                    "Certificado de firma no encontrado en el keystore(CA no encontrada en la base de datos), continuando con el siguiente firmante ...");
              arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
            
              sigDoc.setInvalidSignature(new Integer(20), xadesVerifyHolder.indexOfSigner);

              continueP = false;

          }
        }
        // Si alguno de los certificados de la ruta de certificacion es
        // invalido no sigue
        if ( continueP &&
             xadesVerifyHolder.resVerifyCert != 6) {

          // Poner estado en funcion del error detectado
          log
              .writeTrace(30,
                  " No continua porque ha encontrado un certificado no valido en la cadena");

          // The state matrix has one row of verifyPath.size()+1 cells, but only cell [0][0] is
          // filled: 2 and 3 are kept and any other result becomes 6. For example, a path of 2
          // certificates and a result of 3 gives {{3, null, null}}. The document state for the
          // index, by contrast, receives the raw verifyCertLightly code.
          xadesVerifyHolder.resX509Info = new ResultVerifyCertInfo();
          Integer[][] state = new Integer[1][verifyPath.size() + 1];

          if (xadesVerifyHolder.resVerifyCert == 2) {
            state[0][0] = new Integer(2);
          }
          else if (xadesVerifyHolder.resVerifyCert == 3) {
            state[0][0] = new Integer(3);
          }
          else {
            state[0][0] = new Integer(6);
          }
          xadesVerifyHolder.resX509Info.setState(state);

          arrayResX509Info.add(xadesVerifyHolder.indexOfSigner,
              xadesVerifyHolder.resX509Info);
          
          sigDoc.setInvalidSignature(new Integer(xadesVerifyHolder.resVerifyCert),
              xadesVerifyHolder.indexOfSigner);

          continueP = false;

        }
      }

      // BES stage. A data type of 10 selects the XAdES 1.3.2 helpers here and throughout the
      // class; any other value uses the 1.2.2 ones. Both helpers receive the same arguments,
      // including the flag that disables the signing-time attribute check.
      if ( continueP ) {
      // ******************************************************************
      // Verificando XADES propiamente dicho
      // ******************************************************************

      if (10L == paramsVerifyXadesInfo.getDataType().longValue()) {
        tmpResultInfoError = XAdESServerVerifier132.verifyXadesBes(xadesVerifyHolder.thisSig,
                                                                   paramsVerifyXadesInfo.getVerifyTimeStamp(),
                                                                   xadesVerifyHolder.indexOfSigner,
                                                                   xadesVerifyHolder.signersCert,
                                                                   paramsVerifyXadesInfo.getValidationDate(),
                                                                   sigDoc,
                                                                   paramsVerifyXadesInfo.getDisableSigningTimeAttributeCheck());
      }
      else {
        tmpResultInfoError = XAdESServerVerifier122.verifyXadesBes(xadesVerifyHolder.thisSig, 
                                                                   paramsVerifyXadesInfo.getVerifyTimeStamp(),
                                                                   xadesVerifyHolder.indexOfSigner, 
                                                                   xadesVerifyHolder.signersCert, 
                                                                   paramsVerifyXadesInfo.getValidationDate(), 
                                                                   sigDoc,
                                                                   paramsVerifyXadesInfo.getDisableSigningTimeAttributeCheck());
      }

      if (tmpResultInfoError.getError()) {
        arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);

        // The BES subcode XMLCOMPONENT_VXB_FFNV is reported as state 24. Every other BES failure
        // becomes the generic state 1.
        if ("XMLCOMPONENT_VXB_FFNV".equals(tmpResultInfoError.getSubCode())) {
          sigDoc.setInvalidSignature(new Integer(24),
              xadesVerifyHolder.indexOfSigner);
        }
        else {
          sigDoc.setInvalidSignature(new Integer(1),
              xadesVerifyHolder.indexOfSigner);
        }

        continueP = false;

      }
      }

      if ( continueP) {

        // Verificacion de la politica de firma
        boolean verifyXadesEPES = false;

        // Policy stage, checked with the document's encoding. A false result gives state 19, and
        // the signature Id goes to the trace.
        if (10L == paramsVerifyXadesInfo.getDataType().longValue()) {
          verifyXadesEPES = XAdESServerVerifier132
              .verifyXadesEPES(xadesVerifyHolder.thisSig, sigDoc.getEncoding());
        }
        else {
          verifyXadesEPES = XAdESServerVerifier122
              .verifyXadesEPES(xadesVerifyHolder.thisSig, sigDoc.getEncoding());
        }

        if (!verifyXadesEPES) {
          arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
          sigDoc.setInvalidSignature(new Integer(19),
                                     xadesVerifyHolder.indexOfSigner);

          continueP = false;

          log.writeTrace(20,
              "Politica no valida para la firma "
                  + xadesVerifyHolder.thisSig.getId());
        }
      }

      if ( continueP ) {
        // Verifica los "CompleteCertificateRef" y "CompleteRevocationRef"
        boolean success = false;

        // Uses completePath, the certificate path the SignedDoc built for the signer at the start
        // of this pass. A failure records state 1.
        if (10L == paramsVerifyXadesInfo.getDataType().longValue()) {
          success = XAdESServerVerifier132.verifyXadesC(
              xadesVerifyHolder.thisSig, xadesVerifyHolder.completePath, sigDoc);
        }
        else {
          success = XAdESServerVerifier122.verifyXadesC(
              xadesVerifyHolder.thisSig, xadesVerifyHolder.completePath, sigDoc);
        }

        if (!success) {
          arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
          sigDoc.setInvalidSignature(new Integer(1), xadesVerifyHolder.indexOfSigner);          

          continueP = false;

          log
              .writeTrace(
                  20,
                  "Verificacion del Xades C no satisfactoria para la firma"
                      + xadesVerifyHolder.indexOfSigner);
        }
      }

      // Verifica los TimeStamps del XAdES-X
      if ( continueP ) {
        // verifyXadesX reports an error only when timestamp verification is on and the signature's
        // subtype is at least 6. It also stores each verified X stamp time in the signature's
        // times, which the revocation stage can read. A failure records state 16.
        tmpResultInfoError = verifyXadesX(xadesVerifyHolder.thisSig, 
                                          paramsVerifyXadesInfo.getVerifyTimeStamp(),
                                          xadesVerifyHolder.indexOfSigner, 
                                          sigDoc, 
                                          paramsVerifyXadesInfo.getDataType())
                             .getResultInfo();

        if (tmpResultInfoError.getError()) {
          arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
          sigDoc.setInvalidSignature(new Integer(16), xadesVerifyHolder.indexOfSigner);

          continueP = false;

          log
              .writeTrace(
                  20,
                  "Verificacion del Xades X no satisfactoria para la firma"
                      + xadesVerifyHolder.indexOfSigner);
        }
      }

      // Verifica los datos de validacion "CertificateValues" y
      // "RevocationValues"
      if ( continueP ) { 
        ResultInfo resIn;

        if (10L == paramsVerifyXadesInfo.getDataType().longValue()) {
          // The version's verifyXadesXL checks the embedded validation values. A failure records
          // state 1, and its subcode goes only to the trace.
          resIn = XAdESServerVerifier132.verifyXadesXL(
              xadesVerifyHolder.thisSig, sigDoc);
        }
        else {
          resIn = XAdESServerVerifier122.verifyXadesXL(
              xadesVerifyHolder.thisSig, sigDoc);
        }

        if (resIn.getError()) {
          arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
          sigDoc.setInvalidSignature(new Integer(1), xadesVerifyHolder.indexOfSigner);

          continueP = false;

          log.writeTrace(20,
              "Verificacion del Xades XL no satisfactoria para la firma "
                  + xadesVerifyHolder.indexOfSigner + ". Subcode error "
                  + resIn.getSubCode());
        }
      }

      // Verifica el sello "ArchiveTimeStamp" del XAdES-A
      if ( continueP ) {
        // The archive check also appends each verified archive time to the signature's times, so
        // verifyAllTimes in the else branch runs once T, X and A times have all been recorded.
        // Either failure records state 16.
        tmpResultInfoError = verifyXadesA(xadesVerifyHolder.thisSig, 
                                          paramsVerifyXadesInfo.getVerifyTimeStamp()
                                                               .booleanValue(),
                                          xadesVerifyHolder.indexOfSigner, sigDoc, paramsVerifyXadesInfo.getDataType()
                                                               .longValue()).getResultInfo();

        if (tmpResultInfoError.getError()) {
          arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
          sigDoc.setInvalidSignature(new Integer(16),
                                     xadesVerifyHolder.indexOfSigner);

          continueP = false;

          log.writeTrace(20,
              "Verificacion del Xades A no satisfactoria para la firma"
                  + xadesVerifyHolder.indexOfSigner);
        }
        else {
          // Verificamos que todos los tiempos extraidos del xades son logicos
          boolean sonLogicas = ((SignatureTypeImpl) xadesVerifyHolder.thisSig).getTimesInXades().verifyAllTimes();

          if (!sonLogicas) {
            arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
            sigDoc.setInvalidSignature(new Integer(16),
                                       xadesVerifyHolder.indexOfSigner);

            continueP = false;

            log.writeTrace(20,
                "Verificacion de los tiempos extraidos en el Xades no es logica para la firma "
                    + xadesVerifyHolder.indexOfSigner);
          }
        }
      }

      // Revocation is checked from the values embedded in the signature when the document-level
      // XAdES subtype is 8, 9, 10 or 11, and through the X509 validator otherwise. The subtype is
      // read from sigDoc, not from this signature.
      if ( continueP ) {
      // Comprobacion de la revocacion segun el subtipo del documento
      if ((sigDoc.getXadesSubType() == 8)
            || (sigDoc.getXadesSubType() == 9)
            || (sigDoc.getXadesSubType() == 10)
            || (sigDoc.getXadesSubType() == 11)) {
          
					//***************************************************************************************************************
		      //Comprobar la revocacion con los datos contenidos en el XADES XL
		      //***************************************************************************************************************
		    	log.writeTrace(20, "Comprobando Revocacion mediante los datos contenidos en el XAdES-XL");	
		
		    	// The XL checker receives the holder, whose signature times were filled by the T,
		    	// X and A stages above. That is one reason this stage has to come after them.
		    	xadesVerifyHolder.resX509Info = checkRevocationXAdESXL(paramsVerifyXadesInfo, verifyExtractRevocationValues, sigDoc, xadesVerifyHolder);	         	    	
        } else {
        	
					//***************************************************************************************************************
		      //Comprobar la revocacion con X509Validator
		      //***************************************************************************************************************
		    	log.writeTrace(20, "Comprobando Revocacion mediante X509Validator");	
				
						// verifyExtractRevocationValues, which verifyXAdES fills from
						// verifyCertificateStateOnline, arrives in this method as repudiationFlag.
						xadesVerifyHolder.resX509Info = checkRevocationX509Validator(paramsVerifyXadesInfo, 
																																				xadesVerifyHolder, verifyExtractRevocationValues);						
                    	    	
			    }           	
            
        // Replaces the working result set. An error means the certificate result was missing or
        // carried an error. The method then returns at once, leaving later signatures unverified
        // and the per-signature list unattached.
        resX509InfoSet = checkRevocationStates(xadesVerifyHolder, sigDoc, arrayResX509Info); 

        if (resX509InfoSet.getResultInfo().getError()) {
        	return resX509InfoSet;
        }
                
        // *****************************************************
        //Verifica la firma y el digest contra el documento
        // *****************************************************
        if (sigDoc.isValidSignature(xadesVerifyHolder.indexOfSigner)) {
          
          // Reached only when sigDoc.isValidSignature holds for this index after the revocation
          // states were recorded. Otherwise the cryptographic check, the stamp collection and the
          // upgrade are all skipped.
          log.writeTrace(30, "Estado del certificado despues de validar todas las revocaciones: GOOD");
          
          // Runs the document and signature-value checks and fills errorsList; the branch below
          // reads that list to decide on an upgrade.
          validateSignature(paramsVerifyXadesInfo, xadesVerifyHolder, sigDoc);          

          log.writeTrace(20, "Se anade no repudio?? "
              + paramsVerifyXadesInfo.getRegisterOperationInNonRepudiation());

          // The upgrade runs only if validateSignature left errorsList empty and a target subtype
          // other than 0 was requested. In every other case the stamps are still collected in the
          // else branch so they can be reported.
          if (xadesVerifyHolder.errorsList.size() == 0
              && paramsVerifyXadesInfo.getSubtypeToUpdate().intValue() != 0) {

            log.writeTrace(20,
                "La verificacion de la firma  ha sido correcta, se procede a subirla al subtipo: "
                    + paramsVerifyXadesInfo.getSubtypeToUpdate());

          	// Collects the signature's stamps before updateSignatureFormat changes the signature,
          	// so the stored set describes the signature as verified. An error, such as a failing
          	// archive stamp, ends the whole call.
          	tmpResultInfoError = searchSignatureTimeStamps(paramsVerifyXadesInfo,
                                                           xadesVerifyHolder,
                                                           sigDoc,
                                                           addXAdES);

            if (tmpResultInfoError.getError()) {
              resX509InfoSet.setResultInfo(tmpResultInfoError);
              return resX509InfoSet;
            }

            // ***************************************************
            // Ampliamos la firma a otro subtipo de XADES disponible
            // ***************************************************
            ResultVerifyCertInfoSet updateResultSet = updateSignatureFormat(paramsVerifyXadesInfo,
                                                                            xadesVerifyHolder,
                                                                            sigDoc,
                                                                            addXAdES,
                                                                            arrayResX509Info);

            // An upgrade error is kept as the set's result and traced, but it does not stop the
            // loop over the remaining signatures.
            if (updateResultSet != null && updateResultSet.getResultInfo() != null
                && updateResultSet.getResultInfo().getError()) {
              resX509InfoSet.setResultInfo(updateResultSet.getResultInfo());
              log
                  .writeTrace(20,
                      "Se ha producido un error en la elevacion de la firma: "
                          + updateResultSet.getResultInfo().getMessage());
            }
          }
          else {
            // ***************************************************
            // Se recuperan que timestamps pertenece a cada firma,
            // para hacerlos verificar en el caso de que estos sean
            // actualizados
            // ***************************************************
            resX509InfoSet.setResultInfo(searchSignatureTimeStamps(paramsVerifyXadesInfo,
                                                                   xadesVerifyHolder,
                                                                   sigDoc,
                                                                   addXAdES));
            // Without an upgrade, a stamp-collection error also ends the method, after its
            // ResultInfo has been placed in the set.
            if (resX509InfoSet.getResultInfo().getError()) {
              return resX509InfoSet;
            }
          }
        }
      } // Continue
    } // for
	
    //********************************************************************************************
    //**                        Fin Recorrido de certificados                                   **
    //********************************************************************************************

    // Lista de DigiDocException
    if (sigDoc.countSignatures() == 0) {
      ArrayList errsl = new ArrayList();
      ex = new DigiDocException(
          98,
          "This document is not signed!", null);
      errsl.add(ex);
    }

    // ***************************************************
    // Se devuelven los resultados de los certificados de la firma
    // ***************************************************
    resX509InfoSet.setArrayList(arrayResX509Info);

    log.writeTrace(20, "Saliendo de verificaFirmasInterno ...");

    //Recuperar el SignedDoc de los datos intermedios
    addXAdES.setSigDoc(sigDoc);

    // Returns the last ResultInfo together with the per-signature list attached just above, which
    // holds null for every signature stopped before revocation. addXAdES carries the same
    // SignedDoc, whose original document may have been extended by updateSignatureFormat.
    return resX509InfoSet;
  }
  
	//*******************************************************************************************************************************************************/
	// ***********************************************                 METODOS UTILIDAD                   ***********************************************
	//*******************************************************************************************************************************************************/  

	//***************************************************************************************************************
	//Comprobar la revocacion con los datos contenidos en el XADES XL
	//***************************************************************************************************************
	private static ResultVerifyCertInfo checkRevocationXAdESXL(ParamsVerifyXAdESInfo paramsVerifyXadesInfo, 
																														 boolean verifyExtractRevocationValues,
																														 SignedDoc sigDoc,
																														 XAdESVerifyHolder xadesVerifyHolder){
		
  	log.writeTrace(20, "Comprobando Revocacion mediante los datos contenidos en el XAdES-XL");	
  	// Delegates the check of the embedded revocation data to XAdESXLRevocationChecker, built from
  	// the parameters, the holder and the document. Its check method is given the data type and the
  	// verifyExtractRevocationValues flag unchanged.
  	XAdESXLRevocationChecker checker = new XAdESXLRevocationChecker(paramsVerifyXadesInfo, xadesVerifyHolder, sigDoc);

  	return checker.check(paramsVerifyXadesInfo.getDataType(), verifyExtractRevocationValues);		         	    	
      
	}
  //***************************************************
  // Verifica la firma y el digest contra el documento //
  //***************************************************
  private void validateSignature(ParamsVerifyXAdESInfo paramsVerifyXadesInfo, XAdESVerifyHolder xadesVerifyHolder, SignedDoc sigDoc){
  	
    log.writeTrace(30,
            "Pasamos a verificar firma " + xadesVerifyHolder.thisSig.getId()
                + " ...");
    
    // The document-level error list returned by validate is kept in errs. This signature's errors
    // are added to it below, when there are any.
    xadesVerifyHolder.errs = sigDoc
        .validate(false, paramsVerifyXadesInfo.getDataType().longValue());
    // detachedRef is the negation of the check-integrity parameter: checking integrity passes
    // false and skipping it passes true. The detached data bytes and the use-digest flag go
    // through as given.
    xadesVerifyHolder.errorsList = verifySign(xadesVerifyHolder.thisSig.getId(), sigDoc,
		!paramsVerifyXadesInfo.getCheckIntegrity()
		        .booleanValue(),
		paramsVerifyXadesInfo.getDataDetached(), paramsVerifyXadesInfo.getUseDigestValue()
		        .booleanValue());
    // The KeyInfo comparison runs only when the cryptographic check passed. A signature whose
    // KeyInfo certificate differs from the signer found earlier therefore fails with exactly one
    // added error.
    if (xadesVerifyHolder.errorsList.isEmpty()
        && !keyInfoMatchesSigner(xadesVerifyHolder.thisSig.getId(), sigDoc, xadesVerifyHolder.signersCert)) {
      xadesVerifyHolder.errorsList.add(new Exception("Not valid signature"));
    }
    
    
    if (!xadesVerifyHolder.errorsList.isEmpty()) {
      xadesVerifyHolder.errs.addAll(xadesVerifyHolder.errorsList);      
      // Any error marks the signature with state 1. Otherwise the signer certificate is recorded
      // as the valid certificate for this index.
      sigDoc.setInvalidSignature(new Integer(1),
		xadesVerifyHolder.indexOfSigner);
    } else {
      sigDoc.setValidCertificate(xadesVerifyHolder.signersCert, xadesVerifyHolder.indexOfSigner);
    }  	
  	
  }
  

  /** verify the signature against the datafile list
   *
   * @param signatureId
   *
   * @param sigDoc the document that provides the original document
   *
   * @return the list of exceptions, empty if no errors occurred */
  private static ArrayList verifySign(String signatureId, SignedDoc sigDoc, boolean detachedRef, byte idp[], boolean useDigestValue) {

    log.writeTrace(20, "Entrando en verifySign");
    ArrayList ret = new ArrayList();

    Node signatureNode = null;

    // Works on a deep copy, so whatever the Apache verification and the resource resolvers do to
    // the DOM happens away from the document that verifyXAdES later serializes.
    Node docToVerifyRoot = sigDoc.getOriginalDocument().cloneNode(true);

    try {

      signatureNode = XMLUtil.getNodeById(docToVerifyRoot, signatureId);

      // Parses the copied Signature element, located by its Id, with the Apache library, using an
      // empty base URI.
      XMLSignature sig = new XMLSignature((Element) signatureNode, "");

      KeyInfo ki = sig.getKeyInfo();
      // The public key comes from the KeyInfo certificate itself, not from the signer certificate
      // found earlier; keyInfoMatchesSigner ties the two together afterwards.
      X509Certificate cert = ki.getX509Certificate();

      // With useDigestValue the bytes in idp are used as a precomputed hash; otherwise, when
      // present, they are the detached data, served ahead of the http/file resolver.
      if (!useDigestValue && idp != null) {
        sig.addResourceResolver(new DetachedDataResolver(idp));
      }
      sig.addResourceResolver(XMLUtil.getResourceResolver());

      // detachedRef goes to checkSignatureValue unchanged. idp is passed as the precomputed digest
      // only in the useDigestValue case, and null is passed otherwise.
      boolean valid = ApacheXMLDsig.checkSignatureValue(sig, cert.getPublicKey(), detachedRef, useDigestValue ? idp : null);
      if (!valid) {
        ret.add(new Exception(
            "Not valid signature"));
      }
    }
    catch (Throwable ex) {
      log
          .writeTrace(
              10,
              "Se ha producido una excepcion en verifySign. Excepcion:"
                  + TBSException.getStackTrace(ex));

      // Every failure, including a KeyInfo without a usable certificate, becomes an entry in the
      // returned list instead of propagating, so callers only test whether the list is empty.
      ret.add(ex);
    }
    finally {

      log.writeTrace(
          20,
          "Saliendo de verifySign");
    }
    return ret;
  }

  /** Checks that the KeyInfo certificate used by verifySign is the signer certificate found earlier */
  private static boolean keyInfoMatchesSigner(String signatureId, SignedDoc sigDoc, X509Certificate signersCert) {
    try {
      // Uses its own deep copy of the original document, as verifySign does, and reads the
      // certificate that the Apache KeyInfo yields for the Signature element.
      Node signatureNode = XMLUtil.getNodeById(sigDoc.getOriginalDocument().cloneNode(true), signatureId);
      X509Certificate cert = new XMLSignature((Element) signatureNode, "").getKeyInfo().getX509Certificate();
      // X509Certificate.equals compares the encoded forms, so only the very same certificate
      // matches. A KeyInfo without a certificate gives false.
      return cert != null && cert.equals(signersCert);
    }
    catch (Throwable ex) {
      log.writeTrace(10, "Error comparando el certificado del KeyInfo: " + TBSException.getStackTrace(ex));
      // Any parse failure counts as a mismatch, which validateSignature turns into a "Not valid
      // signature" error.
      return false;
    }
  }

  /**
   * Preparamos la llamada a comprobar que el certificado no esta revocado
   *
   * @param paramsVerifyXadesInfo
   * @param xadesVerifyHolder
   * @param repudiationFlag
   *
   * @return
   */
  private static ResultVerifyCertInfo checkRevocationX509Validator( ParamsVerifyXAdESInfo paramsVerifyXadesInfo,
                                                                    XAdESVerifyHolder xadesVerifyHolder,
                                                                    boolean repudiationFlag) throws CertificateEncodingException {

    // ***************************************************************
    // Primero resuelve todos los datos y carga las constantes
    // ***************************************************************
    ResultVerifyCertInfo ret = new ResultVerifyCertInfo();
    // Placeholder only; the engine's result replaces it at the end.
    ret.setResultInfo(new ResultInfo());

    boolean addToNR = paramsVerifyXadesInfo.getRegisterOperationInNonRepudiation();

    // Cargamos los parametros
    ParamsX509Info paramsX509Info = new ParamsX509Info();
    // The validator is given exactly one certificate: the signer's DER encoding in Base64.
    paramsX509Info.setCertArray(new String[] { BASE64Encoder
        .encode(xadesVerifyHolder.signersCert.getEncoded()) });
    paramsX509Info.setSourceInputType(2);

    paramsX509Info.setIncludeRevocationInfo(true);

    // ***************************************************************
    // Decide si se usa o no repudiacion
    // ***************************************************************
    if (!repudiationFlag) {
      // With repudiationFlag false, non-repudiation is used only when the parameters ask to
      // register the operation; with it true, it is always used. For example, flag false and
      // register false gives setNotUseRepudation(true), while flag true gives false whatever the
      // register setting.
      paramsX509Info.setNotUseRepudation(!addToNR);

    }
    else {
      paramsX509Info.setNotUseRepudation(false);
    }

    // Cache bypass and the non-repudiation timestamp option are copied straight from the
    // verification parameters.
    paramsX509Info.setNotUseCaches(paramsVerifyXadesInfo.getIgnoreVerificationCaches());
    paramsX509Info.setUseTimeStamp(paramsVerifyXadesInfo.getAddTimeStampToSignatureInNonRepudiation());

    // Verificacion bastante, pero sin comprobar la revocacion
    paramsX509Info.setCaducityLimit(1);
    paramsX509Info.setValidityLimit(1);
    paramsX509Info.setRevocationLimit(0);

    // Default limits are caducity 1, validity 1 and revocation 0. Asking for revocation raises the
    // revocation limit to 1. Asking for path revocation as well sets all three limits to -1.
    if (paramsVerifyXadesInfo.getCheckRevocation()) {
      paramsX509Info.setRevocationLimit(1);

      if (paramsVerifyXadesInfo.getVerifyCertPathRevocation()) {
        // SI SE COMPRUEBA EL CAMINO COMPLETO
        paramsX509Info.setCaducityLimit(-1);
        paramsX509Info.setValidityLimit(-1);
        paramsX509Info.setRevocationLimit(-1);
      }
    }

    // ********************************************************************************
    // Determina el tiempo con el que verificara (parametro o fecha validacion)
    Date dateToVerifyWith = paramsVerifyXadesInfo.getValidationDate();
    // The parameters' validation date is used unless the signature's XAdESTimesInfo yields a date
    // to verify with. In that case the date derived from the signature wins, as in the light
    // certificate check.
    if ( ((SignatureTypeImpl) xadesVerifyHolder.thisSig) != null &&
         ((SignatureTypeImpl) xadesVerifyHolder.thisSig).getTimesInXades() != null &&
         ((SignatureTypeImpl) xadesVerifyHolder.thisSig).getTimesInXades().getDateToVerifyWith() != null) {
      dateToVerifyWith = ((SignatureTypeImpl) xadesVerifyHolder.thisSig).getTimesInXades()
          .getDateToVerifyWith();
    }
    log.writeTrace(30, "Los certificados se verifican con fecha: " + dateToVerifyWith);

    // Returns the engine's fresh result, with includeRevocationInfo, set to true above, passed
    // again as the last argument.
    ret = XMLComponent.getCertInfoEngineImpl().verificaCertsStatus(paramsX509Info, dateToVerifyWith, paramsX509Info.getIncludeRevocationInfo());
    log.writeTrace(30, "Tras verificar estados de revocacion.");

    return ret;
  }
  
  //***************************************************************************************************************
	//Admite o no el certificado y guarda el estado
	//***************************************************************************************************************
  private static ResultVerifyCertInfoSet checkRevocationStates( XAdESVerifyHolder xadesVerifyHolder, 
                                                                SignedDoc sigDoc, 
                                                                ArrayList arrayResX509Info){
  	
    // Starts as a no-error set and stays so unless the certificate result is missing or carries an
    // error.
    ResultVerifyCertInfoSet resX509InfoSet = new ResultVerifyCertInfoSet();
    resX509InfoSet.setResultInfo(new ResultInfo());
    
    // A usable result becomes this signature's single list entry. Its index equals the list size
    // at this point, so add appends.
    if (xadesVerifyHolder.resX509Info != null && !xadesVerifyHolder.resX509Info.getResultInfo().getError()) {
    	
      arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, xadesVerifyHolder.resX509Info);

      // Comprobacion del estado de revocacion del certificado
      boolean separadorStop = false;
      // Scans the state matrix row by row, skipping null cells, and stops at the first state that
      // is neither 0 nor 6. For example, the row {0, 6, 4} sets state 0 twice, then sets 4 and
      // stops.
      for (int x = 0; x < xadesVerifyHolder.resX509Info.getState().length && !separadorStop; x++) {
        for (int y = 0; y < xadesVerifyHolder.resX509Info.getState()[x].length && !separadorStop; y++) {
          if (xadesVerifyHolder.resX509Info.getState()[x] != null && xadesVerifyHolder.resX509Info.getState()[x][y] != null) {
          	
            int state = xadesVerifyHolder.resX509Info.getState()[x][y].intValue();
            // 0 and 6 both record 0 and let the scan continue. 3, 2, 5 and 25 are recorded as they
            // are, and each stops the scan.
            switch (state) {
              case 0:
              case 6:
                log.writeTrace(30,
                    "Estado del certificado despues de la comprobacion de revocacion: OK");
                sigDoc.setInvalidSignature(new Integer(
                    0), xadesVerifyHolder.indexOfSigner);
                break;
              case 3:
                log.writeTrace(30,
                    "Estado del certificado despues de la comprobacion de revocacion: UNTRUSTED");
                sigDoc.setInvalidSignature(new Integer(
                    3), xadesVerifyHolder.indexOfSigner);
                separadorStop = true;
                break;
              case 2:
                log.writeTrace(30,
                    "Estado del certificado despues de la comprobacion de revocacion: NOT VALID");
                sigDoc.setInvalidSignature(new Integer(
                    2), xadesVerifyHolder.indexOfSigner);
                separadorStop = true;
                break;
              // 1 and 4 both record state 4, so the report shows one revoked code for either
              // value.
              case 1:
              case 4:
                log.writeTrace(30,
                    "Estado del certificado despues de la comprobacion de revocacion: REVOKED");
                sigDoc.setInvalidSignature(new Integer(
                    4), xadesVerifyHolder.indexOfSigner);
                separadorStop = true;
                break;
              case 5:
                log.writeTrace(30,
                    "Estado del certificado despues de la comprobacion de revocacion: NOT VERIFIED");
                sigDoc.setInvalidSignature(new Integer(
                    5), xadesVerifyHolder.indexOfSigner);
                separadorStop = true;
                break;
              case 25:
                log.writeTrace(30,
                    "Estado del certificado despues de la comprobacion de revocacion: CHAIN NOT VALID");
                sigDoc.setInvalidSignature(new Integer(
                    25), xadesVerifyHolder.indexOfSigner);
                separadorStop = true;
                break;
              // Any other value is recorded raw and stops the scan, so unexpected engine states
              // still make the signature invalid.
              default:
                log.writeTrace(30,
                    "Estado del certificado despues de la comprobacion de revocacion: UNKNOWN ["
                        + state + "]");
                sigDoc.setInvalidSignature(new Integer(state), xadesVerifyHolder.indexOfSigner);      
                separadorStop = true;
            }
          }
        }
      }
    }
    else {

      // ERROR aqui
      if (xadesVerifyHolder.resX509Info != null) {
        // The engine's own error result becomes this set's result; no list entry is added for the
        // signature.
        log.writeTrace(10, "Error verificando los certificados.");
        resX509InfoSet.setResultInfo(xadesVerifyHolder.resX509Info.getResultInfo());
      }
      else {
        log
            .writeTrace(10,
                "Error desconocido verificando los certificados.");
        // A null certificate result is reported with the subcode XMLCOMPONENT_VFI_DVC.
        resX509InfoSet.setResultInfo(new ResultInfo(true,
                                                    "XMLCOMPONENT_VFI_DVC",
                                                    "Error desconocido verificando los certificados."));
      }
    }
    
    return resX509InfoSet;  	
  }
  
  //*********************************************************************************************************
	//Verifica los niveles de la firma
	//*********************************************************************************************************
  private static boolean verifySignatureLevels( ParamsVerifyXAdESInfo paramsVerifyXadesInfo, 
                                                XAdESVerifyHolder xadesVerifyHolder, 
                                                SignedDoc sigDoc,
                                                ArrayList arrayResX509Info) {

  	// Runs the same BES, policy, C, X, XL and A checks as the main loop, nested so that each runs
  	// only if the previous one passed. The first failure records a null list entry and the state
  	// code the main loop would use, then the method returns false. It does not check revocation or
  	// the signature value.
  	boolean allOk=true;
  	ResultInfo tmpResultInfoError = null; 
  	
		if ( 10L == paramsVerifyXadesInfo.getDataType().longValue()) {
			tmpResultInfoError = XAdESServerVerifier132.verifyXadesBes( xadesVerifyHolder.thisSig,
			                                                            paramsVerifyXadesInfo.getVerifyTimeStamp(),
			                                                            xadesVerifyHolder.indexOfSigner,
			                                                            xadesVerifyHolder.signersCert,
			                                                            paramsVerifyXadesInfo.getValidationDate(),
			                                                            sigDoc,
                                                                  paramsVerifyXadesInfo.getDisableSigningTimeAttributeCheck());
		} 
		else {
			tmpResultInfoError =  XAdESServerVerifier122.verifyXadesBes(xadesVerifyHolder.thisSig, 
																																	paramsVerifyXadesInfo.getVerifyTimeStamp(), 
																																	xadesVerifyHolder.indexOfSigner, 
																																	xadesVerifyHolder.signersCert, 
																																	paramsVerifyXadesInfo.getValidationDate(), 
																																	sigDoc,
                                                                  paramsVerifyXadesInfo.getDisableSigningTimeAttributeCheck());
		}
		
		// BES failures follow the same rule as the main loop: subcode XMLCOMPONENT_VXB_FFNV
		// becomes state 24 and anything else becomes state 1.
		if (tmpResultInfoError.getError()) {
		  arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);			
		  
		  allOk=false;
		  
		  if ("XMLCOMPONENT_VXB_FFNV".equals(tmpResultInfoError.getSubCode())) {
			  sigDoc.setInvalidSignature(new Integer(24), xadesVerifyHolder.indexOfSigner);
		  }
		  else {
			  sigDoc.setInvalidSignature(new Integer(1), xadesVerifyHolder.indexOfSigner);
		  }
		}
		else{

			// Verificacion de la politica de firma
			boolean verifyXadesEPES=true;
					
			if ( 10L == paramsVerifyXadesInfo.getDataType().longValue()) {
				verifyXadesEPES = XAdESServerVerifier132.verifyXadesEPES(xadesVerifyHolder.thisSig,sigDoc.getEncoding());
			}
			else {
				verifyXadesEPES = XAdESServerVerifier122.verifyXadesEPES(xadesVerifyHolder.thisSig,sigDoc.getEncoding());	
			}

			// Policy failure gives state 19; the branches below it run only when the policy holds.
			if (!verifyXadesEPES){
			  arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
			  allOk=false;
			  sigDoc.setInvalidSignature(new Integer(19), xadesVerifyHolder.indexOfSigner);
			  log.writeTrace(20, "Politica no valida para la firma "+ xadesVerifyHolder.thisSig.getId());
			}	
			else {

				// Verifica los "CompleteCertificateRef" y "CompleteRevocationRef"
				boolean success = false;
				
		    if ( 10L == paramsVerifyXadesInfo.getDataType().longValue()) {
		      success = XAdESServerVerifier132.verifyXadesC(xadesVerifyHolder.thisSig, xadesVerifyHolder.completePath, sigDoc);
		    }
		    else {
		      success = XAdESServerVerifier122.verifyXadesC(xadesVerifyHolder.thisSig, xadesVerifyHolder.completePath, sigDoc);
		    }
		    
		    if (!success) {
		      arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
		      allOk=false;
		      sigDoc.setInvalidSignature(new Integer(1), xadesVerifyHolder.indexOfSigner);
		      
					log.writeTrace(20, "Verificacion del Xades C no satisfactoria para la firma"+ xadesVerifyHolder.indexOfSigner);
		    }
		    else{

			    // Verifica los TimeStamps del XAdES-X
			    tmpResultInfoError = verifyXadesX(xadesVerifyHolder.thisSig, 
                                            paramsVerifyXadesInfo.getVerifyTimeStamp(),
                                            xadesVerifyHolder.indexOfSigner, 
                                            sigDoc, 
                                            paramsVerifyXadesInfo.getDataType()).getResultInfo();			    		    
			    
			    // X, XL and A failures record states 16, 1 and 16, the same codes the main loop
			    // uses.
			    if (tmpResultInfoError.getError()) {
			      arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
			      allOk=false;
			      sigDoc.setInvalidSignature(new Integer(16), xadesVerifyHolder.indexOfSigner);
						log.writeTrace(20, "Verificacion del Xades X no satisfactoria para la firma"+ xadesVerifyHolder.indexOfSigner);
			    }
			    else {

						// Verifica los datos de validacion "CertificateValues" y
						// "RevocationValues"
						ResultInfo resIn;
						
				    if ( 10L == paramsVerifyXadesInfo.getDataType().longValue()) {
				      resIn = XAdESServerVerifier132.verifyXadesXL(xadesVerifyHolder.thisSig, sigDoc);
				    }
				    else {
				      resIn = XAdESServerVerifier122.verifyXadesXL(xadesVerifyHolder.thisSig, sigDoc);
				    }    
				    
						if (resIn.getError()) {
						  arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
							allOk=false;
						  sigDoc.setInvalidSignature(new Integer(1), xadesVerifyHolder.indexOfSigner);
							log.writeTrace(20, "Verificacion del Xades XL no satisfactoria para la firma "+ xadesVerifyHolder.indexOfSigner+". Subcode error "+resIn.getSubCode());
						}
						else {			      
				      
				      // Verifica el sello "ArchiveTimeStamp" del XAdES-A
				      tmpResultInfoError = verifyXadesA(xadesVerifyHolder.thisSig, 
                                                    paramsVerifyXadesInfo.getVerifyTimeStamp().booleanValue(),
                                                    xadesVerifyHolder.indexOfSigner, 
                                                    sigDoc, 
                                                    paramsVerifyXadesInfo.getDataType().longValue()).getResultInfo();
				      
				      if (tmpResultInfoError.getError()) {
				        arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
				        allOk=false;
				        sigDoc.setInvalidSignature(new Integer(16), xadesVerifyHolder.indexOfSigner);
								log.writeTrace(20, "Verificacion del Xades A no satisfactoria para la firma"+ xadesVerifyHolder.indexOfSigner);
				      }
				      else {

								// Verificamos que todos los tiempos extraidos del xades son logicos
				        boolean sonLogicas = ((SignatureTypeImpl) xadesVerifyHolder.thisSig).getTimesInXades().verifyAllTimes();
				        
				        // The final times check runs only after the archive check passed, with
				        // every T, X and A time it recorded already in place.
				        if (!sonLogicas) {
				          arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
				          allOk=false;
				          sigDoc.setInvalidSignature(new Integer(16), xadesVerifyHolder.indexOfSigner);
				          log.writeTrace(20,"Verificacion de los tiempos extraidos en el Xades no es logica para la firma "+ xadesVerifyHolder.indexOfSigner);
				        }										
				      }
						}
			    }	
		    }
			}	
		}	
  	return allOk;
  }

  
  //*********************************************************************************************************************************
  // Verificar certificados
  //*********************************************************************************************************************************
  private static boolean verifyCertificates(XAdESVerifyHolder xadesVerifyHolder,
      SignedDoc sigDoc, ArrayList arrayResX509Info)
      throws Exception {

      // Verifica los certificados a fecha de validacion del XAdES
      xadesVerifyHolder.resVerifyCert = Util
          .verifyCertLightly(xadesVerifyHolder.signersCert, ((SignatureTypeImpl) xadesVerifyHolder.thisSig).getTimesInXades()
              .getDateToVerifyWith());

      // Same certificate stage as in the main loop, returning false where the loop clears
      // continueP. That means state 20 for an empty path when a limit applies, or the raw
      // verifyCertLightly code with a one-row state matrix when that code is not 6.
      Vector verifyPath = new Vector();

      int limit = XMLComponent.getCertInfoEngineImpl().getLimitVerify(
          xadesVerifyHolder.signersCert);

      if (limit != 0) {

          verifyPath = Util.getCertificatePath(xadesVerifyHolder.signersCert,
              limit);

          if (verifyPath == null || verifyPath.size() <= 0) {
            log
                .writeTrace(
                    30,
                    "Certificado de firma no encontrado en el keystore(CA no encontrada en la base de datos), continuando con el siguiente firmante ...");
              arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
            
              sigDoc.setInvalidSignature(new Integer(20), xadesVerifyHolder.indexOfSigner);

              return false;
          }
      }
      // Si alguno de los certificados de la ruta de certificacion es
      // invalido no sigue
      if ( xadesVerifyHolder.resVerifyCert != 6) {

          // Poner estado en funcion del error detectado
          log
              .writeTrace(30,
                  " No continua porque ha encontrado un certificado no valido en la cadena");

          xadesVerifyHolder.resX509Info = new ResultVerifyCertInfo();
          // Only cell [0][0] is filled. For a result other than 2, 3 or 6, the cell holds 6 while
          // the document state holds the raw code.
          Integer[][] state = new Integer[1][verifyPath.size() + 1];

          if (xadesVerifyHolder.resVerifyCert == 2) {
            state[0][0] = new Integer(2);
          }
          else if (xadesVerifyHolder.resVerifyCert == 3) {
            state[0][0] = new Integer(3);
          }
          else {
            state[0][0] = new Integer(6);
          }
          xadesVerifyHolder.resX509Info.setState(state);

          arrayResX509Info.add(xadesVerifyHolder.indexOfSigner,
              xadesVerifyHolder.resX509Info);
          
          sigDoc.setInvalidSignature(new Integer(xadesVerifyHolder.resVerifyCert),
              xadesVerifyHolder.indexOfSigner);

          return false;
      }
      
      return true;
  }

  /**
   * Prepara la Firma para ser verificada.  
   *
   * @param paramsVerifyXadesInfo Parametros de verificacion
   * @param xadesVerifyHolder Datos de la firma, con el orden de la firma dentro del SigDoc
   * @param sigDoc			Objeto representando el SigDoc del que forma parte
   * @param arrayResX509Info Estados de validacion (variable interna usada para comprobar revocacion que es devuelto para guardar en el repositorio)
   *
   * @throws Exception
   */
  private static boolean prepareSignature( ParamsVerifyXAdESInfo paramsVerifyXadesInfo,
                                           XAdESVerifyHolder xadesVerifyHolder,
                                           SignedDoc sigDoc,
                                           ArrayList 		    arrayResX509Info) throws Exception {
      // Inicializando
    	xadesVerifyHolder.thisSig = sigDoc.getSignature(xadesVerifyHolder.indexOfSigner);
      
      // Repeats the first stages of the main loop for the index already set in the holder:
      // namespace setup, signer certificate (state 11), certificate path, T check (state 17), the
      // initial 0 entry and KeyInfo presence (state 12). The caller must set indexOfSigner first,
      // and the method returns true only when all of these pass.
      Node signatureNode = XMLUtil.getNodeById(sigDoc.getOriginalDocument(), xadesVerifyHolder.thisSig.getId());
      ((SignatureTypeImpl) xadesVerifyHolder.thisSig).setPrefixNamespaceHashtable(XMLUtil.getHierachyNamespaces(sigDoc.getOriginalDocument(), signatureNode));
      
      // Busque el certificado del firmante para esta firma
      xadesVerifyHolder.signersCert = UtilXMLDSig.findSignersCertificate(xadesVerifyHolder.thisSig, XMLComponent.getCertDAO(), sigDoc, paramsVerifyXadesInfo.getDataType());
      
      if (xadesVerifyHolder.signersCert == null) {
          arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
          
          sigDoc.setInvalidSignature(new Integer(11), xadesVerifyHolder.indexOfSigner);

          log.writeTrace(30, "KeyInfo sin certificado, siguiente ...");
          
          return false;
      }
                  	
	    // Comprobamos los certificados
	    xadesVerifyHolder.completePath = sigDoc.getCertificatePath(xadesVerifyHolder.signersCert, xadesVerifyHolder.thisSig);

      ((SignatureTypeImpl) xadesVerifyHolder.thisSig).getTimesInXades().setValidationTimeInParams(paramsVerifyXadesInfo.getValidationDate());
      // The validation date is stored before the T check so both times sit in the signature's
      // XAdESTimesInfo, as in the main loop.
      ResultInfo tmpResultInfoError = verifyXadesT(xadesVerifyHolder.thisSig, paramsVerifyXadesInfo.getVerifyTimeStamp().booleanValue(),
                                                   xadesVerifyHolder.indexOfSigner, sigDoc, paramsVerifyXadesInfo.getDataType().longValue()).getResultInfo();
      
      if (tmpResultInfoError.getError()) {
	      arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
	      sigDoc.setInvalidSignature(new Integer(17), xadesVerifyHolder.indexOfSigner);

	      log.writeTrace(30, "Firma sin TimeStamp, siguiente ...");          
	      return false;
      }
	    
      log.writeTrace(30, "Pasamos a verificar los certificados de la firma " + xadesVerifyHolder.thisSig.getId() + " ...");

      sigDoc.addElementToInvalidSignatures(new Integer(0));
    	    
	    if (xadesVerifyHolder.thisSig.getKeyInfo() == null) {
	      arrayResX509Info.add(xadesVerifyHolder.indexOfSigner, null);
	      sigDoc.setInvalidSignature(new Integer(12), xadesVerifyHolder.indexOfSigner);
	      log.writeTrace(30, "Firma sin KeyInfo, siguiente ...");
	      
	      return false;
	    }
      
	    return true;
    
  }

  //*********************************************************************************************************************************
  // Eleva la firma al subtipo de XAdES pedido
  //*********************************************************************************************************************************
  private static ResultVerifyCertInfoSet updateSignatureFormat( ParamsVerifyXAdESInfo paramsVerifyXadesInfo,
                                                                XAdESVerifyHolder xadesVerifyHolder,
                                                                SignedDoc sigDoc,
                                                                ResultAddXAdES addXAdES,
                                                                ArrayList arrayResX509Info) throws Exception {

    ResultVerifyCertInfoSet resX509InfoSet = new ResultVerifyCertInfoSet();
    Document originalDocument = sigDoc.getOriginalDocument();
    ResultInfo updateResultInfo = new ResultInfo(false);

    int subtypeBefore;
    if (10L == paramsVerifyXadesInfo.getDataType().longValue()) {
      // The signature's own subtype, read with the version-specific method, is passed to the
      // composer as the starting point.
      subtypeBefore = sigDoc.getSignatureSubType132(xadesVerifyHolder.thisSig);
    }
    else {
      subtypeBefore = sigDoc.getSignatureSubType122(xadesVerifyHolder.thisSig);
    }
    log.writeTrace(30, "Subtipo de firma ANTES de la subida: " + subtypeBefore);
    log.writeTrace(30, "Subtipo de firma que se pide: " + paramsVerifyXadesInfo.getSubtypeToUpdate());

    // Builds the XML to add for the requested subtype from the signature, its current subtype, the
    // parameters and the revocation result. updateResultInfo is handed in and its error flag is
    // read afterwards.
    String newXades = XAdESUpdates.composeXADESOutputFormat(xadesVerifyHolder.thisSig,
                                                            subtypeBefore,
                                                            paramsVerifyXadesInfo,
                                                            xadesVerifyHolder.resX509Info,
                                                            addXAdES,
                                                            xadesVerifyHolder.indexOfSigner,
                                                            updateResultInfo,
                                                            sigDoc,
                                                            paramsVerifyXadesInfo.getDataType());

    int subtypeAfter;
    if (10L == paramsVerifyXadesInfo.getDataType().longValue()) {
      // Read again after composing, so the checks below compare the requested subtype with the
      // signature's subtype after the call.
      subtypeAfter = sigDoc.getSignatureSubType132(xadesVerifyHolder.thisSig);
    }
    else {
      subtypeAfter = sigDoc.getSignatureSubType122(xadesVerifyHolder.thisSig);
    }
    log.writeTrace(30, "Subtipo de firma DESPUES de la subida: " + subtypeAfter);

    if (!updateResultInfo.getError() && newXades != null && !newXades.equals("")) {
      // The new XML is merged into the original document for this signature. This document is what
      // verifyXAdES later serializes as the updated signature.
      originalDocument = sigDoc.insertDataToOriginalDoc(sigDoc, originalDocument, newXades, xadesVerifyHolder.thisSig);
      log.writeTrace(30, "OriginalDocument despues subida: "
          + new String(XMLUtil.nodeToBytesExactly(originalDocument.getDocumentElement(), null)));

      // Only traces when XL (8) was requested and the resulting subtype is neither 8 nor 9 or 10,
      // the two values the message calls XL1 and XL2.
      if (paramsVerifyXadesInfo.getSubtypeToUpdate().intValue() != subtypeAfter
          && paramsVerifyXadesInfo.getSubtypeToUpdate().intValue() == 8
          && subtypeAfter != 9
          && subtypeAfter != 10) {
        new ResultInfo(true, "XMLCOMPONENT_VER_SUBT3",
                       "El subtido requerido es XADES_XL pero el de la firma no es ni XL1 ni XL2");
        log.writeTrace(10,
            "XMLCOMPONENT_VER_SUBT3: El subtido requerido es XADES_XL pero el de la firma no es ni XL1 ni XL2");
      }
    }
    else {
      log.writeTrace(20, "No se anadio tags para el nuevo XADES.");

      // Nothing was added and the requested subtype is above the current one, for example 11
      // requested on a subtype-6 signature. The signature gets state 22 and an entry in
      // errorsList. newResultVerifyInfoSet later reports state 22 as valid, but it copies the
      // error result set below.
      if (paramsVerifyXadesInfo.getSubtypeToUpdate().intValue() > subtypeAfter) {
        xadesVerifyHolder.errorsList.add(new Exception(updateResultInfo.getMessage()));
        sigDoc.setInvalidSignature(new Integer(22), xadesVerifyHolder.indexOfSigner);

        // Entry i exists here because checkRevocationStates stored it before validateSignature
        // ran. Only a result without an error is replaced by XMLCOMPONENT_VER_SUBT.
        ResultVerifyCertInfo certResult = (ResultVerifyCertInfo) arrayResX509Info.get(xadesVerifyHolder.indexOfSigner);
        if (certResult != null && certResult.getResultInfo() != null && !certResult.getResultInfo().getError()) {
          certResult.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_VER_SUBT", updateResultInfo.getMessage()));
        }
      }
    }

    log.writeTrace(30, "Despues de construir el nuevo Xades: "
        + XMLUtil.nodeToStringExactly(originalDocument.getDocumentElement()));

    // The returned set always carries a no-error ResultInfo. Upgrade problems surface through
    // state 22 and the certificate result instead.
    resX509InfoSet.setResultInfo(new ResultInfo(false));
    return resX509InfoSet;
  }

  //*********************************************************************************************************************************
  // Recupera los sellos de tiempo de la firma y los guarda en los datos intermedios
  //*********************************************************************************************************************************
  private static ResultInfo searchSignatureTimeStamps( ParamsVerifyXAdESInfo paramsVerifyXadesInfo,
                                                       XAdESVerifyHolder xadesVerifyHolder,
                                                       SignedDoc sigDoc,
                                                       ResultAddXAdES addXAdES) throws Exception {

    ResultInfo resultInfo = new ResultInfo(false);
    log.writeTrace(20, "Entrando en searchSignatureTimeStamps");

    // Creates the per-signature array on first use, with one empty set per signature, so slot
    // indexOfSigner is in range. verifyXAdES already creates it before the loop.
    if ((addXAdES.getRemoteSignatureStampInfoSetArray() == null)
        || (addXAdES.getRemoteSignatureStampInfoSetArray().length == 0)) {
      addXAdES.setRemoteSignatureStampInfoSetArray(new RemoteSignatureStampInfoSet[sigDoc.countSignatures()]);
      for (int i = 0; i < addXAdES.getRemoteSignatureStampInfoSetArray().length; i++) {
        addXAdES.getRemoteSignatureStampInfoSetArray()[i] = new RemoteSignatureStampInfoSet();
      }
    }

    ArrayList stampInfoList = new ArrayList();
    // Running position given to each collected stamp, in the order T, X, then A.
    int order = 0;

    int subtype;
    // Uses the signature's own subtype, read with the version-specific method, to decide which
    // kinds of stamp it carries.
    if (10L == paramsVerifyXadesInfo.getDataType().longValue()) {
      subtype = sigDoc.getSignatureSubType132(xadesVerifyHolder.thisSig);
    }
    else {
      subtype = sigDoc.getSignatureSubType122(xadesVerifyHolder.thisSig);
    }

    // Sello del XAdES-T
    if (subtype >= 3) {
      // Subtype 3 and above carries a T stamp. It is verified again with verification forced on,
      // whatever the parameters say, and listed first with order 0.
      ResultVerifyTimeStampInfo timeStampInfo = verifyXadesT(xadesVerifyHolder.thisSig, true,
                                                             xadesVerifyHolder.indexOfSigner, sigDoc,
                                                             paramsVerifyXadesInfo.getDataType().longValue());
      SignatureStampInfo stampInfo = new SignatureStampInfo(timeStampInfo);
      stampInfo.setOrder(0);
      order++;
      stampInfo.setTipo("XADES-T");
      stampInfoList.add(stampInfo);
    }

    // Sellos del XAdES-X
    if (subtype >= 6) {
      // Subtype 6 and above: a SigAndRefs list is verified and listed as XADES-X-TYPE-1 if
      // present. Only otherwise is a RefsOnly list looked for and listed as XADES-X-TYPE-2, so at
      // most one X entry is added.
      XAdESExtractor xades = XAdESExtractor.getInstance(paramsVerifyXadesInfo.getDataType());
      ResultVerifyTimeStampInfo timeStampInfo = new ResultVerifyTimeStampInfo();

      ArrayList sigAndRefsTimeStamps = xades.getSigAndRefsTimeStampArrayList(xadesVerifyHolder.thisSig);
      if (sigAndRefsTimeStamps != null && !sigAndRefsTimeStamps.isEmpty()) {
        log.writeTrace(20, "Saliendo de searchSignatureTimeStamps");
        timeStampInfo = verifySigAndRefsTimeStamp(xadesVerifyHolder.thisSig, xadesVerifyHolder.indexOfSigner,
                                                  sigAndRefsTimeStamps, sigDoc,
                                                  paramsVerifyXadesInfo.getDataType().longValue());
        SignatureStampInfo stampInfo = new SignatureStampInfo(timeStampInfo);
        stampInfo.setOrder(order);
        order++;
        stampInfo.setTipo("XADES-X-TYPE-1");
        stampInfoList.add(stampInfo);
      }
      else {
        ArrayList refsOnlyTimeStamps = xades.getRefsOnlyTimeStampArrayList(xadesVerifyHolder.thisSig);
        if (refsOnlyTimeStamps != null && !refsOnlyTimeStamps.isEmpty()) {
          log.writeTrace(20, "Saliendo de searchSignatureTimeStamps");
          timeStampInfo = verifyRefsOnlyTimeStamp(xadesVerifyHolder.thisSig, xadesVerifyHolder.indexOfSigner,
                                                  refsOnlyTimeStamps, sigDoc,
                                                  paramsVerifyXadesInfo.getDataType().longValue());
          SignatureStampInfo stampInfo = new SignatureStampInfo(timeStampInfo);
          stampInfo.setOrder(order);
          order++;
          stampInfo.setTipo("XADES-X-TYPE-2");
          stampInfoList.add(stampInfo);
        }
      }
    }

    // Sellos del XAdES-A
    if (subtype >= 11) {
      // Subtype 11 and above: the archive stamps are verified with verification forced on.
      ResultVerifyTimeStampInfoSet archiveResult = verifyXadesA(xadesVerifyHolder.thisSig, true,
                                                                xadesVerifyHolder.indexOfSigner, sigDoc,
                                                                paramsVerifyXadesInfo.getDataType().longValue());
      // A failure of the archive check as a whole is added to errorsList and becomes the method's
      // result. The archive stamps are then not listed.
      if (archiveResult.getResultInfo().getError()) {
        xadesVerifyHolder.errorsList.add(archiveResult.getResultInfo());
        resultInfo = archiveResult.getResultInfo();
      }
      else {
        boolean archiveError = false;
        // Each archive stamp returned gets the next order. A stamp result carrying an error flags
        // the whole call with XMLCOMPONENT_SSTS_ETS but is still listed.
        for (int i = 0; i < archiveResult.getArrayList().size(); i++) {
          ResultVerifyTimeStampInfo timeStampInfo = (ResultVerifyTimeStampInfo) archiveResult.getArrayList().get(i);
          SignatureStampInfo stampInfo = new SignatureStampInfo(timeStampInfo);
          stampInfo.setOrder(order);
          order++;
          stampInfo.setTipo("XADES-A");
          if (timeStampInfo.getResultInfo().getError()) {
            archiveError = true;
          }
          stampInfoList.add(stampInfo);
        }
        if (archiveError) {
          resultInfo = new ResultInfo(true, "XMLCOMPONENT_SSTS_ETS",
                                      "Se ha producido un error al verificar los Archive TimeStamp.");
        }
      }
    }

    // The finished set replaces slot indexOfSigner. For example, subtype 11 with one SigAndRefs
    // list and two archive stamps gives T(0), XADES-X-TYPE-1(1), XADES-A(2), XADES-A(3).
    RemoteSignatureStampInfoSet stampInfoSet = new RemoteSignatureStampInfoSet();
    stampInfoSet.setArray((SignatureStampInfo[]) stampInfoList.toArray(new SignatureStampInfo[stampInfoList.size()]));
    addXAdES.getRemoteSignatureStampInfoSetArray()[xadesVerifyHolder.indexOfSigner] = stampInfoSet;

    log.writeTrace(20, "Saliendo de searchSignatureTimeStamps");
    return resultInfo;
  }

  //*********************************************************************************************************************************
  // Construye el resultado de la verificacion de todas las firmas
  //*********************************************************************************************************************************
  private static ResultVerifyInfoSet newResultVerifyInfoSet( SignedDoc sigDoc,
                                                             int xadesVersionToUse,
                                                             int xadesSubType,
                                                             ResultVerifyCertInfoSet resX509InfoSet,
                                                             boolean includeCerts,
                                                             RemoteSignatureStampInfoSet[] stampInfoSets) {

    log.writeTrace(30, "Entrando en newResultVerifyInfoSet");
    boolean hasErrors = false;

    // A null document yields an empty set with no ResultInfo of its own.
    if (sigDoc == null) {
      return new ResultVerifyInfoSet();
    }

    ArrayList resultList = new ArrayList();
    ArrayList certResults = resX509InfoSet.getArrayList();
    Vector signatures = new Vector();
    int[] nestedLevels = new int[sigDoc.countSignatures()];

    for (int i = 0; i < sigDoc.countSignatures(); i++) {
      signatures.addElement(sigDoc.getSignature(i));
    }

    // Every signature needs its own certificate-result entry. For example, 3 signatures and 2
    // entries give XMLCOMPONENT_NRV_NCN with the placeholders replaced by 3 and 2, and an empty
    // result list.
    if (signatures.size() != certResults.size()) {
      ResultVerifyInfoSet result = new ResultVerifyInfoSet(resultList);
      log.writeTrace(20, "Numero de firmas (" + signatures.size() + ") y de resultados de infos ("
          + certResults.size() + ") de verificacion no coinciden");
      result.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_NRV_NCN",
          "Numero de firmas (<NUM_FIRMAS>) y de resultados de infos (<NUM_RESULT_INFOS>) de verificacion no coinciden"
              .replaceAll("<NUM_FIRMAS>", Integer.toString(signatures.size()))
              .replaceAll("<NUM_RESULT_INFOS>", Integer.toString(certResults.size()))));
      return result;
    }

    // The data type doubles as the XAdES version here, so 10 selects the 1.3.2 extractor.
    XAdESExtractor xades = XAdESExtractor.getInstance(xadesVersionToUse);

    for (int i = 0; i < signatures.size(); i++) {
      SignatureTypeImpl signature = (SignatureTypeImpl) signatures.elementAt(i);
      ResultVerifyInfo verifyInfo;

      try {
        // The signer certificate is taken from the KeyInfo again, independently of the one found
        // during verification.
        X509Certificate signersCert = UtilXMLDSig.getSignersCertificate(signature.getKeyInfo());
        CertInfo certInfo;

        if (signersCert != null) {
          certInfo = XMLComponent.getCertInfoEngineImpl().getCertInfo(signersCert);
        }
        else {
          // Without a certificate, the CertInfo is filled from the KeyInfo's X509IssuerSerial.
          // That gives the issuer name, the serial, the serial in hexadecimal (255 becomes "ff")
          // and a subject made of "id = " followed by the KeyInfo Id.
          log.writeTrace(30, "Certificado no encontrado...");
          certInfo = new CertInfo();
          KeyInfoType keyInfo = ((SignatureType) signatures.elementAt(i)).getKeyInfo();
          certInfo.setIssuer(UtilXMLDSig.getX509IssuerSerial(UtilXMLDSig.getX509Data(keyInfo))
              .getX509IssuerName());
          certInfo.setSerialNumber(UtilXMLDSig.getX509IssuerSerial(UtilXMLDSig.getX509Data(keyInfo))
              .getX509SerialNumber());
          certInfo.setSerialNumberInString(UtilXMLDSig.getX509IssuerSerial(UtilXMLDSig.getX509Data(keyInfo))
              .getX509SerialNumber().toString(16));
          certInfo.setSubject("id = " + keyInfo.getId());
        }

        verifyInfo = new ResultVerifyInfo(certInfo);
        Object qualifyingProperties = UtilXMLDSig.getQualifyingProperties(sigDoc.getSignature(i));

        if (sigDoc.getStateSignature(i) != null) {
          int state = ((Integer) sigDoc.getStateSignature(i)).intValue();
          // State 22 means the requested upgrade was not done on an otherwise valid signature. It
          // is reported as 0, while the error placed in its certificate result by
          // updateSignatureFormat still reaches the report below.
          if (state == 22) {
            log.writeTrace(20, "La firma no se ha actualizado pero es valida. La devolvemos como SIGNATURE_OK");
            state = 0;
          }
          log.writeTrace(20, "Estado de la firma(" + i + "): " + state);
          verifyInfo.setVerifyResult(Util.translateVerifyResult(state));

          // One description per DataObjectFormat of the signature, in document order. These are
          // added only when a state exists.
          Vector formatDescriptions = new Vector();
          List dataObjectFormat = xades.getDataObjectFormat(sigDoc.getSignature(i));
          if (dataObjectFormat != null) {
            for (int j = 0; j < dataObjectFormat.size(); j++) {
              formatDescriptions.add(xades.getDataObjectFormatDescription(dataObjectFormat.get(j)));
            }
            verifyInfo.setDataObjectFormat((String[]) formatDescriptions.toArray(new String[formatDescriptions.size()]));
          }
        }
        else {
          // No state was ever recorded for this index, and the result is set to 0 directly without
          // translation.
          log.writeTrace(20, "Error verificando, estado de la firma(" + i + ") == NULL ");
          verifyInfo.setVerifyResult(0);
        }

        // The signing time is read only when the signature has qualifying properties, converted
        // from the XML calendar to a Date.
        if (qualifyingProperties != null) {
          XMLGregorianCalendar signingTime = xades.getSigningTime(sigDoc.getSignature(i));
          if (signingTime != null) {
            verifyInfo.setSignDate(signingTime.toGregorianCalendar().getTime());
          }
        }

        ResultVerifyCertInfo certResult = (ResultVerifyCertInfo) certResults.get(i);
        verifyInfo.setServerRevocationResponse(certResult);
        nestedLevels[i] = signature.getNestedLevel();

        // For a 0 result, caducity starts as the signer certificate's notAfter. When the signature
        // has collected stamps, it is recomputed from them with the version and the document
        // subtype.
        if (verifyInfo.getVerifyResult().intValue() == 0) {
          verifyInfo.setCaducity(signersCert.getNotAfter());
          if (stampInfoSets != null && stampInfoSets[i] != null && stampInfoSets[i].getArray() != null
              && stampInfoSets[i].getArray().length > 0) {
            verifyInfo.setSignatureStamps(stampInfoSets[i]);
            verifyInfo.setCaducity(Util.calculaCaducidadFirma(verifyInfo, xadesVersionToUse, xadesSubType));
          }
        }

        if (includeCerts) {
          if (signersCert != null) {
            verifyInfo.setCert(BASE64Encoder.encode(signersCert.getEncoded()));
          }
          else {
            log.writeTrace(20, "No se puede incluir un certificado que no se ha encontrado ");
          }
        }

        // The certificate result's ResultInfo, including any upgrade error, becomes the ResultInfo
        // of the signature's report.
        if (certResult != null && certResult.getResultInfo() != null) {
          verifyInfo.setResultInfo(((ResultVerifyCertInfo) certResults.get(i)).getResultInfo());
        }
      }
      catch (Exception e) {
        // Any exception for one signature produces a bare report with XMLCOMPONENT_NRV_EVF,
        // keeping the translated state, and marks the whole set as having errors.
        log.writeTrace(10, "Error validando la firma.");
        log.writeTrace(10, "Error " + TBSException.getStackTrace(e));
        verifyInfo = new ResultVerifyInfo();
        verifyInfo.setVerifyResult(Util.translateVerifyResult((Integer) sigDoc.getStateSignature(i)));
        verifyInfo.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_NRV_EVF",
                                                "Error validando la firma: " + e.getMessage()));
        hasErrors = true;
      }

      // The subtype description comes from the document-level subtype passed in, so every
      // signature in the report gets the same description. The format is XADES_1_3_2 for version
      // 10 and XADES_1_2_2 otherwise.
      String subtypeDescription = Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(xadesSubType);
      String signatureFormat = "XADES_1_2_2";
      if (10L == xadesVersionToUse) {
        signatureFormat = "XADES_1_3_2";
      }
      log.writeTrace(20, "Tipo de firma: " + signatureFormat);
      log.writeTrace(20, "Subtipo de firma: " + subtypeDescription);
      verifyInfo.setSignatureFormat(signatureFormat);
      verifyInfo.setSignatureSubtypeFormatForAdESSignatures(subtypeDescription);
      resultList.add(verifyInfo);
    }

    // Se calcula el nivel de cada firma a partir de su anidamiento
    int currentNestedLevel = 0;
    // Levels are assigned from the last signature back to the first, and the level grows each time
    // the nested level drops. For example, nested levels [0,1,1,2] give levels [3,2,2,1]: index 3
    // gets 1, index 2 drops to 1 and gets 2, index 1 stays at 2, and index 0 drops to 0 and gets
    // 3.
    int level = 1;
    for (int i = signatures.size() - 1; i >= 0; i--) {
      if (i == signatures.size() - 1) {
        ((ResultVerifyInfo) resultList.get(i)).setLevel(level);
        currentNestedLevel = nestedLevels[i];
      }
      else {
        if (nestedLevels[i] < currentNestedLevel) {
          currentNestedLevel = nestedLevels[i];
          level++;
        }
        ((ResultVerifyInfo) resultList.get(i)).setLevel(level);
      }
    }

    ResultVerifyInfoSet result = new ResultVerifyInfoSet(resultList);
    // The set's error flag is true only if some signature hit the exception path above.
    result.setResultInfo(new ResultInfo(hasErrors));
    log.writeTrace(30, "Saliendo de newResultVerifyInfoSet");
    return result;
  }

  /** Verificacion del XAdES-A
   *
   * @param thisSig
   *
   * @param tstVerify
   *
   * @param ind
   *
   * @param sigDoc
   *
   * @return */
  private static ResultVerifyTimeStampInfoSet verifyXadesA(SignatureType thisSig, boolean tstVerify,
                                                    int ind,                                                    
                                                    SignedDoc sigDoc,
                                                    long xadesVersionToUse) {

  	log.writeTrace(30, "Entrando en verifyXadesA");
  	      
    // Verificacion del XAdES
    ResultVerifyTimeStampInfoSet res = new ResultVerifyTimeStampInfoSet(new ArrayList());
    // Starts with no error and an empty list. The list receives each successfully verified archive
    // stamp.
    res.setResultInfo(new ResultInfo());
    

	  int subtype=0;
    // Verificar el TimeStamp del ArchiveTimeStamp o no
	  if (tstVerify) { 
	     
        // Archive stamps are checked only when timestamp verification is requested, XAdES-A is
        // allowed by the component and the signature's subtype is at least 11. In every other case
        // the result carries no error and an empty list.
        if (XMLComponent.isXAdESAAllowed()) {
	    	                  	      	
          if( xadesVersionToUse==10L){
          	subtype = sigDoc.getSignatureSubType132(thisSig);
          }
          else{
          	subtype = sigDoc.getSignatureSubType122(thisSig);
          }
          
          if(subtype >= 11){    	
		    
		        // Verificamos los Archive Timestamp
		        try {		        	
				      	List archiveTimeStamp = null;	
				        XAdESExtractor xades = XAdESExtractor.getInstance(xadesVersionToUse);
				        
				      	archiveTimeStamp = xades.getArchiveTimeStampList(thisSig);
				      	
				        // A signature at subtype 11 or above without any ArchiveTimeStamp is an
				        // error, XMLCOMPONENT_VXA_NTS.
				        if (archiveTimeStamp == null || archiveTimeStamp.isEmpty()) {
				        	
					        log.writeTrace(10, "No existe timestamp (ArchiveTimeStamp) en la Firma "
				            + thisSig.getId());
					        res.setResultInfo(new ResultInfo(true,
					                                            "XMLCOMPONENT_VXA_NTS",
					                                            "No existe timestamp (ArchiveTimeStamp) en la Firma "
					                                                + thisSig.getId()));
					        return res;
					      }
					      
					      for (int i = 0; i < archiveTimeStamp.size(); i++) {
					      	
					      	Object timeStampObjToVerify = archiveTimeStamp.get(i);
					      	// Null list items are skipped. The first failing stamp returns its own
					      	// ResultInfo, and the list keeps the stamps verified before it.
					      	if(timeStampObjToVerify!=null){
							      		
				      		    ResultVerifyTimeStampInfo tmpResultVerifyTimeStampInfo = new ResultVerifyTimeStampInfo();
									  	
									    if( xadesVersionToUse==10L){
									    	
									    	tmpResultVerifyTimeStampInfo =  XAdESServerVerifier132.verifyArchiveTimeStamp(ind, timeStampObjToVerify,sigDoc	,true);
									    }
									    else{
									    	
							          tmpResultVerifyTimeStampInfo =  XAdESServerVerifier122.verifyArchiveTimeStamp(ind, timeStampObjToVerify,sigDoc	,true);
									    }
									    		     
								      if (tmpResultVerifyTimeStampInfo.getResultInfo().getError()) {
								        log.writeTrace(10, "Timestamp (ArchiveTimeStamp) no valido para la Firma "	+ thisSig.getId() + ". "+ 
	                                                  res.getResultInfo().getMessage());
								        
								        res.setResultInfo(tmpResultVerifyTimeStampInfo.getResultInfo());
								        
								        return res;
								      }	
								      
								      ((SignatureTypeImpl) thisSig).getTimesInXades().getArchiveTS().add(tmpResultVerifyTimeStampInfo.getTimeStampInfo().getTimeStampGenerationDate());
								      
								      // The stamp's generation date is added to the signature's
								      // archive times, which checkOCSPResponse reads later.
								      res.getArrayList().add(tmpResultVerifyTimeStampInfo);
					      	}						     		
					      }			      
					      
				      } 
				      catch (Exception ex) {
				        log
				            .writeTrace(10, "Error obteniendo el Timestamp (ArchiveTimeStamp)"+ ind + ". "+ TBSException.getStackTrace(ex));
				                        
				        // Exceptions from extraction or verification become XMLCOMPONENT_VXA_TSNV,
				        // with the signer index in the message.
				        res.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_VXA_TSNV", "Error obteniendo el Timestamp (ArchiveTimeStamp) "+ ind + ". " 
                                                 + ex.getMessage()));
				      }
				    }
				    else{
				      	log.writeTrace(20, "No encontrados los elementos pertenecientes a Xades A.");
				    }				    
				    }
		        else {
		        	log.writeTrace(20, "No permitida verificacion de XADES A.");
		        }	        		      
    	}
    else{  	
    	log.writeTrace(30, "No se verifica timestamp, no se verifica Xades A.");
    }
    log.writeTrace(30, "Saliendo de verifyXadesA");
      
    return res;
  }

  /** Verificacion del XAdES-X
   *
   * @param thisSig la firma
   *
   * @param tstVerify True si se verifican los sellos
   *
   * @param ind Indice de la firma
   *
   * @param sigDoc
   *
   * @return el resInfo de la verificacion */
  private static ResultVerifyTimeStampInfo verifyXadesX(SignatureType thisSig, boolean tstVerify,
                                                 int ind,                                                 
                                                 SignedDoc sigDoc,
                                                 long xadesVersionToUse) {

  	log.writeTrace(30, "Entrando en verifyXadesX");
  	
    ResultVerifyTimeStampInfo result = new ResultVerifyTimeStampInfo();
    // No-error default, returned as is when nothing needs verifying.
    result.setResultInfo(new ResultInfo());
    
    // Nothing is verified unless timestamp verification is requested; the signature's subtype must
    // also be at least 6.
    if ( tstVerify) {    	
	    try {
	    	int subtype=0;
	      List timeStampTypeRefsOnly = null;
	      List timeStampTypeSigAndRefs = null;
	    	
	      if( xadesVersionToUse==10L){
	        subtype = sigDoc.getSignatureSubType132(thisSig);
	      }
	      else{
	        subtype = sigDoc.getSignatureSubType122(thisSig);
	      }
	      
	      if(subtype >= 6){
	        
	      	XAdESExtractor xades = XAdESExtractor.getInstance(xadesVersionToUse);
	      	
	        timeStampTypeSigAndRefs = xades.getSigAndRefsTimeStampList(thisSig);
	        
          timeStampTypeRefsOnly = xades.getRefsOnlyTimeStampList(thisSig);
	
	        // A SigAndRefs stamp takes precedence: when both kinds are present, only the
	        // SigAndRefs list is verified, and its result is returned directly.
	        if (timeStampTypeSigAndRefs != null && !timeStampTypeSigAndRefs.isEmpty()) {
	        	log.writeTrace(30, "Saliendo de verifyXadesX");
        		return result = verifySigAndRefsTimeStamp(thisSig,ind,timeStampTypeSigAndRefs,sigDoc,xadesVersionToUse);
	            
	        }
          else if (timeStampTypeRefsOnly != null && !timeStampTypeRefsOnly.isEmpty()) {
          	
	        	log.writeTrace(30, "Saliendo de verifyXadesX");
	        		return result = verifyRefsOnlyTimeStamp(thisSig,ind,timeStampTypeRefsOnly,sigDoc,xadesVersionToUse);
	        }
        	else{
        		// Subtype 6 or above with neither kind of stamp is traced but not treated as an
        		// error.
        		log.writeTrace(20, "No encontrados los elementos pertenecientes a Xades X." );
    	    }          
	    }
	    } 
	    catch (Throwable ex) {
	      log.writeTrace(10, "Error "+ TBSException.getStackTrace(ex));
	      // Any Throwable, including one from the helper verifications, becomes
	      // XMLCOMPONENT_VXX_ERR.
	      result.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_VXX_ERR", "Error verificando Xades X: " + ex.getMessage()));
	      return result;
	    }
    }
    else {
    	log.writeTrace(20, "No se verifica timestamp, no se verifica Xades X.");
    }
    log.writeTrace(30, "Saliendo de verifyXadesX");
    // Every path reaching this point, including disabled verification and a subtype below 6,
    // returns a fresh no-error ResultInfo.
    result.setResultInfo(new ResultInfo());
    
    return result;
  }
  

  /**
   * Verifica los TimeStamp del XAdES-T
   *
   * @param thisSig La firma
   *
   * @param tstVerify True si se verifican los sellos, false si solo se carga la fecha
   *
   * @param ind Indice de la firma
   *
   * @param sigDoc
   *
   * @return el resInfo de la verificacion
   */
  private static ResultVerifyTimeStampInfo verifyXadesT(SignatureType thisSig, boolean tstVerify, int ind, SignedDoc sigDoc, long xadesVersionToUse) {

  	log.writeTrace(30, "Entrando en verifyXadesT");

    ResultVerifyTimeStampInfo result = new ResultVerifyTimeStampInfo();
    // When XAdES-T is not allowed, this no-error result is returned untouched, so the main loop
    // never records state 17 in that case.
    result.setResultInfo(new ResultInfo());

    // Comprobamos que el XAdES cumple la especificacion que le indiquemos
    if (XMLComponent.isXAdESTAllowed() ) {
      // Comprueba si es un timestamp valido
      List signatureTimeStamp = null;
      Object signatureTimeStampObj = null;
      int sigTsSize = 0;
      try {
        XAdESExtractor xadesExt = XAdESExtractor.getInstance(xadesVersionToUse);
        // Only the first SignatureTimeStamp of the list is used.
        signatureTimeStamp = xadesExt.getSignatureTimeStampList(thisSig);
        try {
          if (signatureTimeStamp != null && signatureTimeStamp.size() > 0) {
            signatureTimeStampObj = signatureTimeStamp.get(0);
          }
        }
        catch (NullPointerException e1) {
          // A null pointer while reading the list is only traced; the finally block below still
          // decides the outcome.
          log.writeTrace(20, "Sellos sin cargar en firma: "+thisSig.getId());
        }
        finally {
          if (tstVerify) {
            // When verification is on, a missing or empty list is an error, XMLCOMPONENT_VXT_NTS.
            if (signatureTimeStamp == null || signatureTimeStamp.size() == 0) {
              log.writeTrace(20, "No existe timestamp (SignatureTimeStamp) en la firma " + thisSig.getId());
              result.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_VXT_NTS",
                                                  "No existe timestamp (SignatureTimeStamp) en la firma " + thisSig.getId()));
              return result;
            }
            else {
            	
              if (xadesVersionToUse == 10L) {
                // For 1.3.2 the list item is a JAXB element. Its XAdESTimeStampType value is
                // verified directly, without the Include checks applied to 1.2.2.
                result = TimeStampWrapper.verifySignatureTimeStamp((XAdESTimeStampType)((JAXBElement)signatureTimeStampObj).getValue(), sigDoc, ind, true);
              }
              else {
                  // For 1.2.2 the stamp must carry exactly one Include. Zero or several give
                  // XMLCOMPONENT_VXT_INC1.
                  sigTsSize = xadesExt.getIncludeSize(signatureTimeStampObj);
                  if (sigTsSize != 1) {
                      log.writeTrace(10, "No se soportan timestamps (SignatureTimeStamp) sin Includes explicitos. Firma  " + thisSig.getId());
                      result.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_VXT_INC1",
                              "No se soportan timestamps (SignatureTimeStamp) sin Includes explicitos. Firma "
                                      + thisSig.getId()));
                      return result;
                  }
                  else {
                      String uriInInclude = xadesExt.getUriInInclude(signatureTimeStampObj);
                      String sigValueIdAtt = thisSig.getSignatureValue().getId();
                      
                      // The Include URI with its first character dropped must equal the
                      // SignatureValue Id. For example, "#sv-1" matches Id "sv-1". A null URI or
                      // Id also fails, with XMLCOMPONENT_VXT_INC2.
                      if ((uriInInclude == null) || (sigValueIdAtt == null) || !uriInInclude.substring(1).equals(sigValueIdAtt)) {
                          log.writeTrace(10, "No se soportan timestamps (SignatureTimeStamp) sin Includes explicitos. Firma " + thisSig.getId());
                          result.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_VXT_INC2",
                                  "El include no se corresponde con el Id del SignatureValue (SignatureTimeStamp). Firma "
                                          + thisSig.getId()));
                          return result;
                      }
                      else {
                          result = TimeStampWrapper.verifyTimeStampGeneralized(ind, signatureTimeStampObj, sigDoc, xadesVersionToUse, true);
                          
                          if (result.getResultInfo().getError()) {
                              log.writeTrace(10, "Timestamp (SignatureTimeStamp) no valido para la firma " + thisSig.getId() + ". "
                                      + result.getResultInfo().getMessage());
                              // The wrapper's error is replaced by XMLCOMPONENT_VXT_TSNV, with the
                              // wrapper's message appended.
                              result
                                      .setResultInfo(new ResultInfo(true, "XMLCOMPONENT_VXT_TSNV",
                                              "Timestamp (SignatureTimeStamp) no valido para la firma " + thisSig.getId() + ". "
                                                      + result.getResultInfo().getMessage()));
                              return result;
                          }
                      }

                  }
              }
            }
          }
          else {
            // With verification off, the stamp is still processed only to obtain its time. Any
            // exception from that leaves the no-error result in place.
            if (signatureTimeStampObj != null) {
              // se cargara el tiempo asociado al timestamp, pero solo esto
              // (ni con esto se verifican las firmas)
            	log.writeTrace(20, "No se verifica timestamp, pero se cargara la fecha del sellado." );
              try {
                if (xadesVersionToUse == 10L) {
                  result = TimeStampWrapper.verifySignatureTimeStamp((XAdESTimeStampType)((JAXBElement)signatureTimeStampObj).getValue(), sigDoc, ind, false);
                }
                else {
                  result = TimeStampWrapper.verifyTimeStampGeneralized(ind, signatureTimeStampObj, sigDoc, xadesVersionToUse, false);
                }
              }
              catch (Exception e) {
              	log.writeTrace(20, "No se cargara la fecha del sellado." );
              }
            }
          }
          // Whichever branch produced a result carrying stamp info, its generation date becomes
          // the signature's T time.
          if(result!=null && result.getTimeStampInfo()!=null){
          	((SignatureTypeImpl)thisSig).getTimesInXades().setSignatureTS(result.getTimeStampInfo().getTimeStampGenerationDate());
          }
        }
      }
      catch (Exception ex) {
        // Exceptions from the extractor become XMLCOMPONENT_VXT_TSNV, with the signer index in the
        // message.
        log.writeTrace(10, "Error obteniendo el Timestamp (SignatureTimeStamp)" + ind + ". " + TBSException.getStackTrace(ex));
        result
            .setResultInfo(new ResultInfo(true, "XMLCOMPONENT_VXT_TSNV", "Error obteniendo el Timestamp (SignatureTimeStamp)"
                                                                                           + ind + ". "
                                                                                           + ex.getMessage()));
        return result;
      }
    }
    else {
    	log.writeTrace(30, "No permitida verificacion de XADES T.");
    }
    log.writeTrace(30, "Saliendo de verifyXadesT");
    return result;
  }

	/**
   * Verificar un RefsOnlyTimeStamp (elevacion a AdES-X)
   *
   * @param thisSig La firma
   *
   * @param ind Indice de la firma
   *
   * @param signatureTimeStamp
   *
   * @param sigDoc
   *
   * @return el resInfo de la verificacion
   *
   * @throws Exception
   */
  private static ResultVerifyTimeStampInfo verifyRefsOnlyTimeStamp(SignatureType thisSig, 	                                                        
      int ind, List signatureTimeStamp, SignedDoc sigDoc, long xadesVersionToUse)
      throws Exception {

  	log.writeTrace(30, "Verificando el RefsOnlyTimeStamp");
  	
    // No ResultInfo is set here. The method returns the result of the first failing stamp or, if
    // none fails, that of the last stamp processed.
    ResultVerifyTimeStampInfo result = new ResultVerifyTimeStampInfo();
    XAdESExtractor xades = XAdESExtractor.getInstance(xadesVersionToUse);

    Object signatureTimeStampObj = null;

    for (int i = 0; i < signatureTimeStamp.size(); i++) {

        signatureTimeStampObj = signatureTimeStamp.get(i);

        
        if (signatureTimeStampObj != null) {
          int includeSize = 0;
          List includesList = null;
          includesList = xades.getTimeStampTypeInclude(signatureTimeStampObj);
          
	         
          includeSize = includesList.size();
          // In 1.3.2 a stamp without Include elements goes to the wrapper's RefsOnly routine.
          // Every other case takes the explicit-Include path below.
          if (includesList.isEmpty() &&
              (xadesVersionToUse==10L)){ //XADES 1_3_2
          	
          	result = TimeStampWrapper.verifyRefsOnlyTimeStamp(
                      (XAdESTimeStampType)((JAXBElement)signatureTimeStampObj).getValue(), sigDoc,	ind, true);
          }
          else {
          	 // The explicit form needs exactly two Includes, or the stamp fails with
          	 // XMLCOMPONENT_VXX_INC2.
          	 if (includeSize != 2) {
               // no se soportan timestamps (RefsOnly) sin ClaimedData es un
               // error
               log
                   .writeTrace(
                       10,
                       "No se soportan timestamps (RefsOnlyTimeStamp) con un numero de includes distinto de dos (CompleteCertificateRefs y CompleteRevocationRefs). Firma "
                           + thisSig.getId());
               result
                   .setResultInfo(new ResultInfo(
                       true,"XMLCOMPONENT_VXX_INC2",
                       "No se soportan timestamps (RefsOnlyTimeStamp) con un numero de includes distinto de dos (CompleteCertificateRefs y CompleteRevocationRefs). Firma "
                           + thisSig.getId()));
               return result;
             }
          	
            // Both referenced elements must carry an Id, or the stamp fails with
            // XMLCOMPONENT_VXX_INC1.
            String RefCompleteCertificateID = xades.getCompleteCertificateRefsId(thisSig);
            String RefCompleteRevocationID = xades.getCompleteRevocationRefsTypeId(thisSig);
	
	          if ((RefCompleteCertificateID == null || RefCompleteRevocationID == null))
            {
              // no se soportan timestamps (RefsOnly) sin Id en los elementos
              log.writeTrace(10, "Error verificando el Timestamp ((RefsOnlyTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma "+ thisSig.getId());
              result.setResultInfo(new ResultInfo(true, 
                                                  "XMLCOMPONENT_VXX_INC1",
                                                  "Error verificando el Timestamp ((RefsOnlyTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma "
                                                      + thisSig.getId()));
              return result;
	
            }
            else {
				      //necesitamos guardar los id en una lista para poder recorrerlos
				      // luego y ver si estan o no
				      HashMap idsRemain = new HashMap();
				      // Include URIs are stored without their first character. For example,
				      // "#ccr-1" and "#crr-1" become the keys ccr-1 and crr-1, and both Ids must
				      // be among the keys or the stamp fails with XMLCOMPONENT_VXX_INC3.
				      for (int j = 0; j < includesList.size(); j++) {
								String existId = xades.getIncludeTypeURI(includesList,j);
				        // se le quita el '#' y se pone el resto del id en el
				        // HashMap
				        idsRemain.put(existId.substring(1), Boolean.TRUE);
				      }
				      boolean verifyResultCompleteCert = false;
				      if (idsRemain.get(RefCompleteCertificateID) != null) {
				        verifyResultCompleteCert = true;
				      }
				      boolean verifyResultCompleteRev = false;
				      if (idsRemain.get(RefCompleteRevocationID) != null) {
				        verifyResultCompleteRev = true;
				      }
				
				      // Si alguno no la cumple entonces el resultado es falso
				      // Si se comprueban todos entonces el resultado es cierto
				
				      if (!verifyResultCompleteCert || !verifyResultCompleteRev) {
				        // no se soportan timestamps (RefsOnly) sin ClaimedData
				        // es un error
				        log.writeTrace(10, "No se soportan timestamps (RefsOnlyTimeStamp) sin includes a los elementos CompleteCertificateRefs y CompleteRevocationRefs. Firma "
				            + ind);
				        result.setResultInfo(new ResultInfo(true, 
				                                            "XMLCOMPONENT_VXX_INC3",
				                                            "No se soportan timestamps (RefsOnlyTimeStamp) sin includes a los elementos CompleteCertificateRefs y CompleteRevocationRefs. Firma "
				                                                + thisSig.getId()));
				        return result;
				      }           	
				      result = TimeStampWrapper.verifyTimeStampGeneralized(ind, signatureTimeStampObj, sigDoc, xadesVersionToUse, true);            	      
            }  
            
          } 
          
          // A valid stamp's generation date is appended to the signature's RefsOnly times before
          // the next stamp is checked.
          if (result.getResultInfo().getError()) {          	
            log.writeTrace(10, "Timestamp no valido para la Firma "+ thisSig.getId() + ". " + result.getResultInfo().getMessage() );
            return result;
          }
          else{
          	((SignatureTypeImpl)thisSig).getTimesInXades().getRefsOnlyTS().add(result.getTimeStampInfo().getTimeStampGenerationDate());
          }
        } 
    }

		return result;
  }

// *********************************************************************************************************************************
	// Verificar el SigAndRefsTimeStamp (elevacion a AdES-X)
	// *********************************************************************************************************************************
	private static ResultVerifyTimeStampInfo verifySigAndRefsTimeStamp( SignatureType thisSig, int ind, List signatureTimeStamp,
	                                                                    SignedDoc sigDoc, long xadesVersionToUse) throws Exception {
  	
  	log.writeTrace(30, "Verificando el SigAndRefsTimeStamp");
    // No ResultInfo is set here. The method returns the result of the first failing stamp or, if
    // none fails, that of the last stamp processed.
    ResultVerifyTimeStampInfo result = new ResultVerifyTimeStampInfo();
    XAdESExtractor xades = XAdESExtractor.getInstance(xadesVersionToUse);
    Object signatureTimeStampObj = null;
    
    for (int i = 0; i < signatureTimeStamp.size(); i++) {
        
      signatureTimeStampObj = signatureTimeStamp.get(i);
        
      if (signatureTimeStampObj != null) {

      	List timeStampTypeInclude = xades.getTimeStampTypeInclude(signatureTimeStampObj);
      	
      	int includeSize = timeStampTypeInclude.size();
        // In 1.3.2 a stamp without Include elements goes to the wrapper's SigAndRefs routine.
        // Every other case needs explicit Includes.
        if (timeStampTypeInclude.isEmpty() && (xadesVersionToUse== 10L)) {
        
        	result = TimeStampWrapper.verifySigAndRefsTimeStamp( (XAdESTimeStampType)((JAXBElement)signatureTimeStampObj).getValue(), 
		                                                           sigDoc, 
		                                                           ind, 
		                                                           true);
        }
        else {
        	// Fewer than three Includes fail at once with XMLCOMPONENT_VXX_INC2.
        	if (includeSize < 3) {
            // no se soportan timestamps (SigAndRefs) sin ClaimedData es un error
            log.writeTrace(10,
                "No se soportan timestamps (SigAndRefsTimeStamp) con un numero de includes menor de tres (SignatureValue, SignatureTimeStamps, CompleteCertificateRefs y CompleteRevocationRefs). Firma "
                    + thisSig.getId());
            result.setResultInfo(new ResultInfo(true,
                                                "XMLCOMPONENT_VXX_INC2",
                                                "No se soportan timestamps (RefsOnlyTimeStamp) con un numero de includes distinto de dos (CompleteCertificateRefs y CompleteRevocationRefs). Firma "
                                                    + thisSig.getId()));
            return result;
          }
        	
          String RefCompleteCertificateID = xades.getCompleteCertificateRefsId( thisSig);
          
          String RefCompleteRevocationID = xades.getCompleteRevocationRefsTypeId(thisSig);
          
          // The covered elements are the SignatureValue, both reference elements and, when the
          // signature has one, its first SignatureTimeStamp. Each needs an Id, or the stamp fails
          // with XMLCOMPONENT_VXX_INC1.
          String signatureValue = thisSig.getSignatureValue().getId();
          
          List signatureTimeStampList = xades.getSignatureTimeStampList(thisSig);
          
		      String signatureTimeStamp_10_Or_11 = null;
		      boolean isEmptySignatureTimeStamp=(signatureTimeStampList == null || signatureTimeStampList.isEmpty());
		      if(!isEmptySignatureTimeStamp){
		      	signatureTimeStamp_10_Or_11=xades.getTimeStampTypeId(signatureTimeStampList.get(0));
		      }

          if (RefCompleteCertificateID == null || RefCompleteRevocationID == null || signatureValue == null|| (!isEmptySignatureTimeStamp && signatureTimeStamp_10_Or_11 == null)) {
            // no se soportan timestamps (SigAndRefs) sin los elementos
            // necesarios (SignatureValue,
            // CompleteCertificateRefs y CompleteRevocationRefs)
            log.writeTrace(10,"Error verificando el Timestamp ((SigAndRefsTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma "
                + thisSig.getId());
            result.setResultInfo(new ResultInfo(true,
                                                "XMLCOMPONENT_VXX_INC1",
                                                "Error verificando el Timestamp ((RefsOnlyTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma "
                                                    + thisSig.getId()));
            		return result;
          }
          else {
						// necesitamos guardar los id en una lista para poder recorrerlos
						// luego y ver si estan o no
						HashMap idsRemain = new HashMap();
						// Include URIs are stored without their first character, as in the
						// RefsOnly check.
						for (int j = 0; j < timeStampTypeInclude.size(); j++) { 
							String existId =  xades.getIncludeTypeURI(timeStampTypeInclude, j);
              idsRemain.put(existId.substring(1), Boolean.TRUE);
            }
            boolean verifyResultCompleteCert = false;
            if (idsRemain.get(RefCompleteCertificateID) != null) {
              verifyResultCompleteCert = true;
            }
            boolean verifyResultCompleteRev = false;
            if (idsRemain.get(RefCompleteRevocationID) != null) {
              verifyResultCompleteRev = true;
            }
            boolean verifyResultSigVal = false;
            if (idsRemain.get(signatureValue) != null) {
              verifyResultSigVal = true;
            }
            // The T stamp only has to be covered when the signature has one. For example, a
            // signature without a SignatureTimeStamp passes with three Includes, while one with a
            // stamp needs its Id among the Includes too; anything missing gives
            // XMLCOMPONENT_VXX_INC3.
            boolean verifyResultSigTimeStamp = true;
            if (!isEmptySignatureTimeStamp && idsRemain.get(signatureTimeStamp_10_Or_11) == null) {
            	verifyResultSigTimeStamp = false;
            }
            // Si alguno no la cumple entonces el resultado es falso
            // Si se comprueban todos entonces el resultado es cierto
            if (!(verifyResultCompleteCert && verifyResultCompleteRev	&& verifyResultSigVal && verifyResultSigTimeStamp)) {
              // no se soportan timestamps (SigAndRefs) sin ClaimedData es un
              // error
               log.writeTrace(10,"No se soportan timestamps (SigAndRefsTimeStamp) sin includes a los elementos SignatureValue, CompleteCertificateRefs y CompleteRevocationRefs. Firma "
                          + thisSig.getId());
              result.setResultInfo(new ResultInfo(true, 
              																		"XMLCOMPONENT_VXX_INC3",
                                                  "No se soportan timestamps (RefsOnlyTimeStamp) sin includes a los elementos CompleteCertificateRefs y CompleteRevocationRefs. Firma "
                                                      + thisSig.getId()));
              return result;
            }
            
            result = TimeStampWrapper.verifyTimeStampGeneralized(ind, signatureTimeStampObj, sigDoc, xadesVersionToUse, true);
          }
        }
	
        // Verificando el SigAndRefs TimeStamp
        if (result.getResultInfo().getError()) {
            // An invalid stamp returns at once. Otherwise its generation date is appended to the
            // signature's SigAndRefs times.
            log.writeTrace(10, "Timestamp no valido para la firma " + thisSig.getId() + ". "
                + result.getResultInfo().getMessage());
            return result;
          }
        else{
        	((SignatureTypeImpl)thisSig).getTimesInXades().getSigAndRefsTS().add(result.getTimeStampInfo().getTimeStampGenerationDate());
        }
      }
    }
    return result;
	}


	// *********************************************************************************************************
	// ********************* STATIC VERIFY API METHODS *********************
	// *********************************************************************************************************
	
	/**
	 * Comprobar OCSP
	 *
	 * @param basicOCSPResponse
	 * @param typeArray
	 * @param indexOCSPResponse
	 * @return boolean correcto
	 */
	public static boolean checkOCSPResponse(BasicOCSPResponse basicOCSPResponse, SignatureType typeArray, int indexOCSPResponse)
																																throws Exception{
			
		// Receives the outcome of the OCSP signature and period check; it stays false when no
		// signer certificate is found.
		boolean resVerifyAndCheckValidMomentPeriodServerCert = false;
		X509Certificate certSignerResponseOCSPServerCert = null;

		// Identifies the responder. The chain-based branch below compares its first certificate
		// against this ResponderID.
		ResponderID responderIDFromAResponseParsed = basicOCSPResponse.getResponderID(); 				

		// Buscamos el certificado firmante de la respuesta OCSP
		if (basicOCSPResponse.containsCertificates()){

			log.writeTrace(30, "La respuesta OCSP contiene certificados, buscamos el certificado firmante de la respuesta OCSP entre los certificados incluidos");

			// Se intenta construir la cadena de certificacion con los certificados incluidos
			X509Certificate[] certificateChain=rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util.arrangeCertificateChain(basicOCSPResponse.getCertificates(), false);

			// Obtenemos un cert
			if((certificateChain!=null)&&(certificateChain.length>0)){
				log.writeTrace(30, "Se ha podido construir la cadena de certificacion del certificado firmante de la respuesta OCSP. Se devuelve el certificado firmante (primero de la cadena)");	
				
				// The first certificate of the chain is accepted only if it matches the response's
				// ResponderID and was issued by a certificate of the trust store.
				if(responderIDFromAResponseParsed.isResponderIdFor(certificateChain[0])
						&& XMLComponent.getCertInfoEngineImpl().getConfidenceKeyStore().findCaCert(certificateChain[0], null) != null){
					certSignerResponseOCSPServerCert = certificateChain[0];
				}
				else{
					log.writeTrace(30, "El certificado incluido en la respuesta no pertenece al responder OCSP."+LogConstants.LS+"O su nombre no coincide con el asunto del certificado de firma o su clave p\u00fablica no coincide con el identificador del responder, o no lo emite un certificado de confianza.");		
				}

			}
			else{
				log.writeTrace(30, "No se puede contruir una cadena de certificacion a partir de los certs incluidos en la respuesta. Se verifica la respuesta para localizar el certificado firmante entre el conjunto de certificados.");		
				// Without a chain, the response's own verification returns the signer certificate.
				// It is kept only if the trust store finds a CA certificate for it.
				certSignerResponseOCSPServerCert = basicOCSPResponse.verify(UtilProperties.getProviders());	
				if (XMLComponent.getCertInfoEngineImpl().getConfidenceKeyStore().findCaCert(certSignerResponseOCSPServerCert, null) == null) {
					certSignerResponseOCSPServerCert = null;
				}

			}
		}
		else{
			log.writeTrace(30, "La respuesta OCSP no contiene certificados");		
		}	

		// Last resort: search the trust key store for the responder certificate of this response.
		if(certSignerResponseOCSPServerCert==null){

			certSignerResponseOCSPServerCert  = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util.findOCSPResponderSignerCertificateInTrustKSForOCSPResponse( 
																																			 XMLComponent.getCertInfoEngineImpl().getConfidenceKeyStore(),
																																			 basicOCSPResponse, 
																																			 UtilProperties.getProviders());
		}
		
		if (certSignerResponseOCSPServerCert != null) {
				            
				log.writeTrace(30, "Certificado firmante de la respuesta OCSP numero: "+ indexOCSPResponse+ ", encontrado, se procede a verificar la respuesta OCSP");
				
				// The times below were recorded by verifyXadesT, verifyXadesX and verifyXadesA.
				// They are only meaningful after those methods have run for the same signature.
				XAdESTimesInfo xadesTimesInfo = ((SignatureTypeImpl) typeArray).getTimesInXades();
				
				Date signingTime = xadesTimesInfo.getSigningTime();   	
		    
		    log.writeTrace(30, "***********************************************************");
		    log.writeTrace(30, "****   Mostramos los sellos que existen en la firma   *****");
		    log.writeTrace(30, "***********************************************************");
		    log.writeTrace(30, "Signing time: "+signingTime);
		    log.writeTrace(30, "Sello AdES-T: "+xadesTimesInfo.getSignatureTS());
		    
		    // Primer sello posterior al AdES-T que se encuentre
		    Date productionTime = null;
				
		    // productionTime becomes the first non-null date found scanning the SigAndRefs list,
		    // then the RefsOnly list, then the archive list. For example, an empty SigAndRefs
		    // list, RefsOnly [t1, t2] and archive [t3] give t1; later lists are only traced.
		    if ( xadesTimesInfo.getSigAndRefsTS()!=null && xadesTimesInfo.getSigAndRefsTS().size()>0 ){
		    	for(int i=0; i<xadesTimesInfo.getSigAndRefsTS().size(); i++){
				    log.writeTrace(30, "Sello AdES-X-TYPE-1 ("+i+"): "+xadesTimesInfo.getSigAndRefsTS().get(i));		    
				    if(productionTime==null){
				    	productionTime= (Date)xadesTimesInfo.getSigAndRefsTS().get(i);
				    }
		    	}
		    }
		    else{
	    		log.writeTrace(30, "No existen sellos AdES-X-TYPE-1");
		    }		    
		    
		    if ( xadesTimesInfo.getRefsOnlyTS()!=null && xadesTimesInfo.getRefsOnlyTS().size()>0 ){
		    	for(int i=0; i<xadesTimesInfo.getRefsOnlyTS().size(); i++){
				    log.writeTrace(30, "Sello AdES-X-TYPE-2 ("+i+"): "+xadesTimesInfo.getRefsOnlyTS().get(i));		    
				    if(productionTime==null){
				    	productionTime= (Date)xadesTimesInfo.getRefsOnlyTS().get(i);
				    }
		    	}
		    }
		    else{
	    		log.writeTrace(30, "No existen sellos AdES-X-TYPE-2");
		    }	
		    
		    if ( xadesTimesInfo.getArchiveTS()!=null && xadesTimesInfo.getArchiveTS().size()>0 ){
		    	for(int i=0; i<xadesTimesInfo.getArchiveTS().size(); i++){
				    log.writeTrace(30, "Sello AdES-A ("+i+"): "+xadesTimesInfo.getArchiveTS().get(i));		    
				    if(productionTime==null){
				    	productionTime= (Date)xadesTimesInfo.getArchiveTS().get(i);
				    }
		    	}
		    }
		    else{
		    	log.writeTrace(30, "No existen sellos AdES-A");
		    }

		    // Despues se verifican las firmas de la respuesta OCSP
			resVerifyAndCheckValidMomentPeriodServerCert = basicOCSPResponse.verifyOCSPResponseSignatureAndCheckValidPeriodForAdES( 
																																						   certSignerResponseOCSPServerCert, 
																																						   xadesTimesInfo.getSignatureTS(),
																																						   productionTime);

			// The response signature was checked with the chosen certificate, the T stamp time and
			// productionTime, which stays null when no X or A time was recorded. The outcome is
			// only traced here and returned.
			if(resVerifyAndCheckValidMomentPeriodServerCert){
			  log.writeTrace(10, "Respuesta OCSP numero: " + indexOCSPResponse + " valida, " +
			  									 "firma de la respuesta OCSP correcta" );
			}
			else {
			  log.writeTrace(10, "Respuesta OCSP numero: " + indexOCSPResponse + " invalida, " +
			  				     "firma de la respuesta OCSP incorrecta");  
			}  
		}
		else{
			
			// Si no se ha encontrado el certificado de firma de la respuesta OCSP en el almacen
			// la respuesta que se da es que no es una respuesta valida.  
			resVerifyAndCheckValidMomentPeriodServerCert = false;
				
      // No signer certificate was found by any of the three routes, so the response counts as
      // invalid without being checked.
      log.writeTrace(10, "Certificado firmante de la respuesta OCSP numero: " + indexOCSPResponse + 
      													", no encontrado dentro del almacen de confianza, "+
      													"no se puede verificar la respuesta OCSP, " +
      													"se da por invalida" );  
		}				

		return resVerifyAndCheckValidMomentPeriodServerCert;
	}

  /** Verify XAdES signatures
   *
   * @param paramsVerifyInfo
   *
   * @param verifyCertificateStateOnline
   *
   * @return ResultVerifyInfoSet, result data of all signatures verifications
   *
   * @throws Exception */
  public ResultVerifyInfoSet verifyXAdES(ParamsVerifyInfo paramsVerifyInfo, boolean verifyCertificateStateOnline)
      throws Exception {

    log.writeTrace(20, "Entrando en verifyXAdES");

    ResultVerifyCertInfoSet arrayResX509InfoSet = null;    
    
    // Wraps the generic parameters in the XAdES-specific type used everywhere below.
    ParamsVerifyXAdESInfo paramsVerifyXadesInfo = new ParamsVerifyXAdESInfo(paramsVerifyInfo);
    
    ResultVerifyInfoSet resultVerifyInfoSet=new ResultVerifyInfoSet();
    
    // Se pilla el encoding de los datos, para decodificarlos
    // luego.
    if(paramsVerifyXadesInfo.getData()==null
        && paramsVerifyXadesInfo.getDataEnc()!=null) {
      try {
        // Raw bytes are decoded with the encoding their XML declaration gives, or UTF-8 when none
        // is found. An unsupported encoding leaves the data null.
        paramsVerifyXadesInfo.setData(new String(paramsVerifyXadesInfo.getDataEnc(),XMLUtil
            .getEncoding(paramsVerifyXadesInfo.getDataEnc(), "UTF-8")));
      }
      catch (UnsupportedEncodingException e)  {
        log.writeTrace(10, "Se ha producido un error realizando la decodificaci\u00f3n de los datos a verificar.");
        paramsVerifyXadesInfo.setData(null);      
      }
    }

	  // The text goes through Util.toWSSecurity before parsing. Its declared encoding, UTF-8 by
	  // default, is used both to turn it back into bytes and as the SignedDoc's encoding.
	  String xml = Util.toWSSecurity(paramsVerifyXadesInfo.getData());
    String encoding=XMLUtil.getEncoding(xml, "UTF-8");
    
    SignedDoc sigDoc = null;

    // The parser factory receives the check-integrity flag, and readSignedDoc receives the data
    // type and the detached data.
    SAXDigiDocFactory digFac = new SAXDigiDocFactory(paramsVerifyXadesInfo.getCheckIntegrity()
        .booleanValue());
    
    sigDoc = digFac.readSignedDoc(xml.getBytes(encoding),paramsVerifyXadesInfo.getDataType().longValue(),paramsVerifyXadesInfo.getDataDetached());

    // readSignedDoc gives null for a signature it refuses, such as an enveloped one without its
    // enveloped-signature transform.
    if (sigDoc == null) {
      log.writeTrace(10, "Error en datos firmados, SignedData Nulo");
      resultVerifyInfoSet.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_VX_SDN", "Error en datos firmados, SignedData Nulo."));
      return resultVerifyInfoSet;
    }
    // Stored for later use by the policy checks and by the serialization at the end of this
    // method.
    sigDoc.setEncoding(encoding);
    
    // ****************************************************
    // Compruebo que no hay ningun parametro incoherente
    // con el tipo de XAdES que se pide verificar
    // ****************************************************
    ResultInfo resultInfo = XAdESParamsChecker.checkVerifyParams(paramsVerifyXadesInfo, sigDoc);
    
    // Parameters that conflict with the document are rejected before any signature is touched.
    if(resultInfo.getError()){
      resultVerifyInfoSet.setResultInfo(resultInfo);
      return resultVerifyInfoSet;
    }
    
    // ************************************************************************
    // Se almacenara todos los datos que necesitaremos luego
    // ************************************************************************
    ResultAddXAdES addXAdES = new ResultAddXAdES(sigDoc,null,null);

    // ****************************************************
    // Se crea un conjunto de sellos por cada firma
    // ****************************************************
    if ((addXAdES.getRemoteSignatureStampInfoSetArray()==null)||
    	  (addXAdES.getRemoteSignatureStampInfoSetArray().length==0)){
      
    	// One empty stamp set per signature, created before verification, so
    	// searchSignatureTimeStamps can fill slot i and newResultVerifyInfoSet can read the array
    	// by index.
    	addXAdES.setRemoteSignatureStampInfoSetArray(new RemoteSignatureStampInfoSet[sigDoc.countSignatures()]);
      for (int i=0;i<addXAdES.getRemoteSignatureStampInfoSetArray().length; i++){
      	addXAdES.getRemoteSignatureStampInfoSetArray()[i]=new RemoteSignatureStampInfoSet();
      }
      
    }

    // ****************************************************
    // Verificacion de la firma propiamente dicha
    // ****************************************************
    arrayResX509InfoSet = verifySignaturesInternal(paramsVerifyXadesInfo, addXAdES, verifyCertificateStateOnline);
    
    // A verification error discards the per-signature results. Only its ResultInfo is returned.
    if(arrayResX509InfoSet.getResultInfo().getError()){    
    	log.writeTrace(10, "Error en la verificacion del XadesServer.");
    	resultVerifyInfoSet.setResultInfo(arrayResX509InfoSet.getResultInfo());      
      return resultVerifyInfoSet;      
    }

    // The data type is passed as the XAdES version, together with the document-level subtype and
    // the include-certificates flag.
    resultVerifyInfoSet = newResultVerifyInfoSet(sigDoc, paramsVerifyXadesInfo.getDataType().intValue(),sigDoc.getXadesSubType(),
    																			     arrayResX509InfoSet, paramsVerifyXadesInfo.getIncludeCerts().booleanValue(),
    																			     addXAdES.getRemoteSignatureStampInfoSetArray());

    // Serializes the original document, which may now hold upgraded signatures. An XML declaration
    // naming the document encoding and a line separator are put in front of it.
    String signatureWHeaderAdded = "<?xml version=\"1.0\" encoding=\"" + sigDoc.getEncoding() 
    						   +"\"?>"	+ System.getProperty("line.separator")					
    						   +XMLUtil.nodeToStringExactly(sigDoc.getOriginalDocument().getDocumentElement());
    
    // The text is encoded to bytes in the document encoding, then to Base64, and the Base64
    // string's bytes are stored as the updated signature.
    resultVerifyInfoSet.setSignatureUpdated(BASE64Encoder.encode(
                                                                 signatureWHeaderAdded.getBytes(sigDoc.getEncoding())).getBytes());
    
  	log.writeTrace(20, "Saliendo de verifyXAdES");    
  	
    return resultVerifyInfoSet;
  }
}

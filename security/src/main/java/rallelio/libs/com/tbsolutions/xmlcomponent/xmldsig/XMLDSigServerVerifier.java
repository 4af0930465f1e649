package rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLCheckSignatureException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLComponentException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.BasicText;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLCanonicalizer;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.XMLDsigDalFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.dal.XMLDsigDAL;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager.CertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyXmlInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.RemoteSignatureStampInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.SignatureStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultSignatureWithTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ParamsX509Info;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.util.ResultAddXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.util.XMLDSigData;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.util.XMLDSigParamsChecker;

/**
 * Esta clase gestiona las llamadas para verificar un XML firmado segun el API XMLDSig
 */
public class XMLDSigServerVerifier {

  //Objeto para macar las trazas.
  private static Log log = UtilLogs.getLog(XMLDSigServerVerifier.class);  
  
  //Componente XML
  private XMLComponent xmlComponent;
  
  /**
   * Constructor
   * @param xmlComponent Implementacion del modulo
   */
  public XMLDSigServerVerifier(XMLComponent xmlComponent) {
    if (xmlComponent==null){
      XMLDSigServerVerifier.log.writeTrace(10,"El componente XML no se ha inicializado");
      throw new XMLComponentException("XMLDSigServerVerifier: El componente XML no se ha inicializado");
    }
    this.xmlComponent = xmlComponent;
  }


  /**
   * Verifica el conjunto de firmas XMLDSig que se reciban para verificacion
   * @param params Parametros para la verificacion del/los XMLDSig(s)
   * @param comprobarPoliticaFirma    Si es true se fuerza el uso del no repudio al verificar los certificados de firmante.
   * @return ResultVerifyInfoSet      Resultado de la ejecucion
   * @throws Exception                Error realizando la verificación
   */
  public ResultVerifyInfoSet verifyXMLDSig(ParamsVerifyInfo params, boolean comprobarPoliticaFirma) throws Exception {  
    XMLDSigServerVerifier.log.writeTrace(20,"Entrando en verifyXMLDSig");
    ParamsVerifyXmlInfo paramsVerifyXmlInfo = new ParamsVerifyXmlInfo(params);

    ResultVerifyInfoSet result = new ResultVerifyInfoSet();
    ResultInfo resultInfo;    
    
    //Comprobamos los parametros basicos recibidos
    resultInfo = XMLDSigParamsChecker.checkVerifyParams(paramsVerifyXmlInfo);
    if (resultInfo.getError()){
      result.setResultInfo(resultInfo);
      return result;
    }
    
    // The input is passed through toWSSecurity before parsing, and parseNestedSignature does the
    // same, so top-level and nested data are prepared alike.
    String data = Util.toWSSecurity(paramsVerifyXmlInfo.getData());
    
    XMLDSigData xmldSigData = XMLDSigData.getInstance(data,this.xmlComponent, paramsVerifyXmlInfo.getDataDetached());    
    XMLDSigServerVerifier.log.writeTrace(30,"Despues de parsear el XML recibido como parametro.");
    
    // A null parse result and a parse result that carries an error are treated the same way and
    // give the same error code.
    if (xmldSigData==null || (xmldSigData.getResultInfo()!=null && xmldSigData.getResultInfo().getError())) {
      result.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_VSGS_EPX","Error parseando el mensaje XML."));
      return result;
    }    
    XMLDSigData xmldSigDataInternal = xmldSigData;
    ResultVerifyCertInfoSet resultCertSet;
    ArrayList resultsVerifyInfo = new ArrayList();
    XMLDSigData xmldSigDataAux = null;
    ResultInfo levelErrorInfo = null;
    int level = 1;
  
    while (xmldSigDataInternal!=null) {
      //Verificamos las firmas de este nivel.
      resultCertSet = this.verifySignaturesInternal(paramsVerifyXmlInfo, xmldSigDataInternal, comprobarPoliticaFirma);
      if (resultCertSet.getResultInfo().getError()) {
        XMLDSigServerVerifier.log.writeTrace(10,"Error en la verificacion del XMLDSigServer.");
        result.setResultInfo(resultCertSet.getResultInfo());
        return result;
      }
      // The current level is written back to text and parsed again, so that timestamp reading
      // works on a fresh document and not on the one the verification steps may have replaced
      // through setDocument.
      String xmlOriginal = XMLUtil.nodeToStringExactly(xmldSigDataInternal.getDocument().getDocumentElement());
      xmldSigDataAux = XMLDSigData.getInstance(xmlOriginal,this.xmlComponent);
      ResultAddXMLDSig resultAddXMLDSig = new ResultAddXMLDSig(xmldSigDataAux, null);
      searchSignatureTimeStamps(resultAddXMLDSig);
      
      result = buildVerifyResultInfoSet(xmldSigDataInternal, paramsVerifyXmlInfo.getDataType().intValue(),0, 
                                        resultCertSet, level, 
                                        paramsVerifyXmlInfo.getIncludeCerts().booleanValue(), 
                                        resultAddXMLDSig.getRemoteSignatureStampInfoSetArray());
      // Results from all levels are gathered here, because result is rebuilt on every pass and
      // keeps only the results of the current level.
      resultsVerifyInfo.addAll(result.getArrayList());    
      if (levelErrorInfo==null && result.getResultInfo()!=null && result.getResultInfo().getError()) {
        levelErrorInfo = result.getResultInfo();
      }
      // Each pass goes one level deeper into a nested Signature. The loop ends when
      // parseNestedSignature returns null, and the level number counts up from 1 for the outermost
      // signatures.
      xmldSigDataInternal = parseNestedSignature(xmldSigDataInternal);
      if (xmldSigDataInternal!=null && xmldSigDataInternal.getResultInfo()!=null && xmldSigDataInternal.getResultInfo().getError()) {
        result.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_VSGS_EPX","Error parseando el mensaje XML."));
        return result;
      }
      level++;
    } //fin del while
    
    // The ResultInfo of the first level that reported an error is kept; otherwise the one of the
    // last level built is used.
    resultInfo = (levelErrorInfo!=null) ? levelErrorInfo : result.getResultInfo();
    // The returned set holds the per-signature results of every level in order, outermost level
    // first.
    result = new ResultVerifyInfoSet(resultsVerifyInfo);  
    result.setResultInfo(resultInfo);
    
    //Ha habido algun error en la creacion del resultset
    if (result.getResultInfo().getError()) {
      return result;
    }
    
    // Establecemos el objeto evidencia
    

    String xmlSign = xmldSigData.getDocument().getXmlEncoding();
    
    String xmlCanonicalizado = XMLCanonicalizer.canonicalizeXML(xmldSigData.getDocument(),xmlSign);        
      
    // Removes every empty default-namespace declaration that canonicalization can leave on child
    // elements, so the Base64 evidence carries only the namespaces the elements actually use.
    xmlCanonicalizado = BasicText.replaceAllSubstring(xmlCanonicalizado, "xmlns=\"\"", "", false, 0);
    
    String encoding = "UTF-8";
    if (xmldSigData.getDocument() != null){
      encoding = xmldSigData.getDocument().getXmlEncoding();
      if (encoding == null)
        encoding = "UTF-8";
    }
    // The bytes are taken in the document's declared encoding, falling back to UTF-8 when there is
    // no XML declaration, so the Base64 text matches the byte form of the signed document.
    String resultXML = BASE64Encoder.encode(xmlCanonicalizado.getBytes(encoding));
    
    result.setSignatureUpdated(resultXML.getBytes());

    XMLDSigServerVerifier.log.writeTrace(20,"Saliendo de verifyXMLDSig");
    return result; //acaba el metodo verify    
  }
  
  
  
   private static String encodeDocumentBase64(XMLDSigData xmldSigData) throws UnsupportedEncodingException{

     String xmlCanonicalizado = XMLCanonicalizer.canonicalizeXML(xmldSigData.getDocument(),xmldSigData.getDocument().getXmlEncoding());
    
     xmlCanonicalizado = BasicText.replaceAllSubstring(xmlCanonicalizado, "xmlns=\"\"", "", false, 0);
    
     String encoding = "UTF-8";
    if (xmldSigData.getDocument() != null){
      encoding = xmldSigData.getDocument().getXmlEncoding();
      if (encoding == null)
        encoding = "UTF-8";
    }
    String resultXML = BASE64Encoder.encode(xmlCanonicalizado.getBytes(encoding));
    return resultXML;
   }
  
   
  
  
  
  /**
   * Se leen los posibles sellos de tiempo de cada una de las firmas del XML
   * Se almacenan en el add pasado como parametro
   * @param   add     ResultAddXMLDSig donde se almacenan los sellos leidos
   * @throws Exception   error leyendo o verificando los sellos
   */
  private static void searchSignatureTimeStamps(ResultAddXMLDSig add) throws Exception {
    XMLDSigServerVerifier.log.writeTrace(20,"Entrando en searchSignatureTimeStamps");
    ArrayList remoteSignatureStampInfos = null;
    Node node = null;
    
    Properties prop = UtilProperties.getXMLComponentProperties();
    
    if(add.getRemoteSignatureStampInfoSetArray() == null || add.getRemoteSignatureStampInfoSetArray().length == 0) {
      // The array gets one slot per signature, and every slot starts with an empty set. Signatures
      // without a timestamp therefore keep an empty set, never null.
      add.setRemoteSignatureStampInfoSetArray(new RemoteSignatureStampInfoSet[add.getXmldSigData().numeroFirmas()]);
      for(int i = 0; i < add.getRemoteSignatureStampInfoSetArray().length; i++) {
        add.getRemoteSignatureStampInfoSetArray()[i] = new RemoteSignatureStampInfoSet();
      }
    }
    
    //por cada firma cargo sus sellos de tiempo en el array del add
    for (int i=0;i<add.getXmldSigData().numeroFirmas();i++) {
      
      remoteSignatureStampInfos = new ArrayList();
      // A new DAL is created and bound to the document for each signature, so no node or context
      // state is carried over from the previous signature.
      XMLDsigDAL xmlDSigDAL = XMLDsigDalFactory.createXMLDsigDal(prop);
      XMLDSigServerVerifier.log.writeTrace(20,"Antes de getDocument()");
      xmlDSigDAL.obtainContext(add.getXmldSigData().getDocument());
      
      XMLDSigServerVerifier.log.writeTrace(20,"Antes de getSignature()");
      node = (Node)add.getXmldSigData().getSignature(i);
      // A null node is only logged. setNode still receives it, so the DAL's own behaviour decides
      // what happens next.
      if (node==null){
        XMLDSigServerVerifier.log.writeTrace(20,"Node nulo");
      }
      xmlDSigDAL.setNode(node);
      
      if (xmlDSigDAL.getTimestampB64()==null){
        XMLDSigServerVerifier.log.writeTrace(30,"No se encuentra el Timestamp en esta firma.");
      } 
      else { //tiene time stamp
        ParamsVerifyTimeStampInfo paramsTimeStamp = new ParamsVerifyTimeStampInfo();
        // The timestamp is checked against the canonicalized SignatureValue element, which is the
        // data a signature timestamp is taken over. The integrity check and the client-policy
        // check are turned off, so only the token itself is verified here.
        paramsTimeStamp.setOriginalDataSendedToTimeStamped(BASE64Encoder.encode(xmlDSigDAL.getSignatureValueTagCannonicalized()));
        paramsTimeStamp.setTimeStamp(xmlDSigDAL.getTimestampB64());
        paramsTimeStamp.setCheckIntegrity(false);
        paramsTimeStamp.setVerifyAgainstTsaClientPolicy(false);
        ResultVerifyTimeStampInfo resultVerifyTimeStampInfo = XMLComponent.getTimeStampEngineImpl().verifyTimeStampS(paramsTimeStamp);
        
        SignatureStampInfo signatureStampInfo = new SignatureStampInfo(resultVerifyTimeStampInfo);
        // There is at most one stamp per signature here, so its order is always 0.
        signatureStampInfo.setOrder(0);
        signatureStampInfo.setTipo("XMLDSIG_WITH_TIMESTAMP");
        remoteSignatureStampInfos.add(signatureStampInfo);
        
        RemoteSignatureStampInfoSet remoteSignatureStampInfoSet = new RemoteSignatureStampInfoSet();
        remoteSignatureStampInfoSet.setArray((SignatureStampInfo[]) remoteSignatureStampInfos.toArray(new SignatureStampInfo[remoteSignatureStampInfos.size()]));
        add.getRemoteSignatureStampInfoSetArray()[i]=remoteSignatureStampInfoSet;
      }
    }
    
    XMLDSigServerVerifier.log.writeTrace(20,"Saliendo de searchSignatureTimeStamps");
  }
  
  
  
  /**
   * Metodo interno para obtener la verificación de firmas de un XMLDSig
   * @param paramsVerify           Parametros de verificacion
   * @param xmldSigData            Datos XMLDSig cuyas firmas se verifican
   * @param comprobarPoliticaFirma Si es true se fuerza el uso del no repudio al verificar los certificados
   * @return ResultVerifyCertInfoSet Resultado de la operación de verificación
   */
  private ResultVerifyCertInfoSet verifySignaturesInternal(ParamsVerifyXmlInfo paramsVerify, XMLDSigData xmldSigData, boolean comprobarPoliticaFirma) {
    try{
      XMLDSigServerVerifier.log.writeTrace(20,"Entrando en verificaFirmasInterno");
      
      ResultVerifyCertInfoSet set = new ResultVerifyCertInfoSet();
      // The set starts with no error. It becomes an error only when the entity check fails, the
      // certificate status is null or in error, or an exception is thrown.
      set.setResultInfo(new ResultInfo(false,"",""));
      
      // lista de estados de los certificados de las firmas
      ArrayList arrayList = new ArrayList();
      
      XMLDSigServerVerifier.log.writeTrace(20,"Comprobando existencia de entidades definidas en los datos enviados como parametro");
      // The raw input data is checked for entity definitions before any signature work starts. If
      // the check fails, no signature at this level is verified.
      ResultInfo resultInfo = XMLUtil.checkEALEntityXML(paramsVerify.getData());
      if (resultInfo.getError()){
        XMLDSigServerVerifier.log.writeTrace(20,"Error en la comprobacion: "+resultInfo.getMessage());
        set.setResultInfo(resultInfo);
        return set;
      }
      
      /** vector para almacenar los firmantes con los que podemos continuar la verificación */
      Vector vDAL = new Vector();
      Vector vPosicion = new Vector();
      
      /* Intentamos verificar todas las firmas del sobre */
      int nFirmas = xmldSigData.numeroFirmas();
      
      ResultAddXMLDSig add = new ResultAddXMLDSig(null, null);
      
      // This holds the timestamps that addTimeStamp adds during verification, with one pre-filled
      // set per signature.
      add.setRemoteSignatureStampInfoSetArray(new RemoteSignatureStampInfoSet[nFirmas]);
      for(int i = 0; i < add.getRemoteSignatureStampInfoSetArray().length; i++) {
        add.getRemoteSignatureStampInfoSetArray()[i] = new RemoteSignatureStampInfoSet();
      }
      
      XMLDSigServerVerifier.log.writeTrace(20,"Numero de firmas: "+nFirmas);
      
      for (int i = 0; i < nFirmas; i++) {
        // Signatures already marked invalid by earlier processing are skipped with empty
        // certificate-status, certificate and date entries, so the results line up with the signatures.
        if (!xmldSigData.isValidSignature(i)) {
          arrayList.add(i, null);
          xmldSigData.setCert(null, i);
          xmldSigData.setSignDate(null, i);
          continue;
        }
        XMLDsigDAL xmlDSigDAL = XMLDsigDalFactory.createXMLDsigDal(UtilProperties.getXMLComponentProperties());
        XMLDSigServerVerifier.log.writeTrace(20,"Antes de getDocument()");
        xmlDSigDAL.obtainContext(xmldSigData.getDocument());
        XMLDSigServerVerifier.log.writeTrace(20,"Antes de getSignature()");
        Node nodo = (Node)xmldSigData.getSignature(i);
        if (nodo==null){
          XMLDSigServerVerifier.log.writeTrace(20,"Node nulo");
        }
        xmlDSigDAL.setNode(nodo);
        
        // Comprobar que el XMLDSIG posee KeyInfo.
        // KeyInfo contendra el certificado o bien datos para localizarlo
        if (!xmlDSigDAL.existKeyInfo()){
          // State 12 is set when a signature has no KeyInfo. Without KeyInfo the signer
          // certificate cannot be found, so the signature is skipped.
          xmldSigData.setInvalidSignature(new Integer(12),i);
          arrayList.add(i, null);
          XMLDSigServerVerifier.log.writeTrace(30,"Firma sin KeyInfo, siguiente ...");
          continue;
        }
        XMLDSigServerVerifier.log.writeTrace(20,"Despues de mirar keyinfo");
        
        //establecemos la fecha de firma
        xmldSigData.setSignDate(xmlDSigDAL.getSignatureDate(), i);
        
        // Seleccionamos el certificado
        X509Certificate cert = findSignerCertificate(xmlDSigDAL);
        if (cert==null){
          XMLDSigServerVerifier.log.writeTrace(30,"Certificado no encontrado, siguiente");
          // State 10 is set when no signer certificate is found. A matching certificate entry with
          // state 10 is also recorded, so the results list still lines up with the signatures.
          xmldSigData.setInvalidSignature(new Integer(10),i);
          
          ResultVerifyCertInfo certInfo = new ResultVerifyCertInfo();
          certInfo.setState(new Integer[][]{{new Integer(10)}});
          arrayList.add(i,certInfo);
          
          continue;
        }
        
        xmldSigData.setCert(cert,i);
        
        // comprobamos la cadena del certificado
        if (!checkChainValidity(xmldSigData, cert, paramsVerify.getValidationDate(), arrayList, i)){
          continue;
        }
        
        // utilizamos la implementacion del modulo para obtener la CRL si hubiere
        if (xmlDSigDAL.existCRL()){
          xmldSigData.setCRL(xmlDSigDAL.getCRL(),i);
        }
        
        // obtenemos el resultado de la revocacion del certificado
        // verificaCertsStatus necesita cierta estructura del objeto params
        ResultVerifyCertInfo stateCertInfo = verifyCertificateStatus(paramsVerify, comprobarPoliticaFirma, cert);
        XMLDSigServerVerifier.log.writeTrace(30,"Tras verificar en el modulo X509Validator.");
        
        // error desconocido verificando los certificados
        if (stateCertInfo==null){
          XMLDSigServerVerifier.log.writeTrace(10,"Error desconocido verificando los certificados.");
          set.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_VFI_DVC","Error desconocido verificando los certificados."));
          return set;
        }
        // error verificando los certificados
        else if (stateCertInfo.getResultInfo().getError()){
          XMLDSigServerVerifier.log.writeTrace(10,"Error verificando los certificados.");
          set.setResultInfo(stateCertInfo.getResultInfo());
          return set;
        }
        
        //cargamos en la lista el resultado de mirar los certificados                                                                      
        arrayList.add(i, stateCertInfo);
        
        //Evaluar el estado del certificado despues de las validaciones del X509Validator
        // No admitimos como correcta una firma distinta de 0 o 6
        if (applyRevocationStates(xmldSigData,stateCertInfo,i)){
          XMLDSigServerVerifier.log.writeTrace(30,"Estado del certificado despues de validar todas las revocacion: LISTO");
          vDAL.addElement(xmlDSigDAL);
          vPosicion.addElement(new Integer(i));
        }
        
        //aqui verificar TimeStamp
        XMLDSigServerVerifier.log.writeTrace(30,"TimeStampB64: "+xmlDSigDAL.getTimestampB64());
        // When timestamp verification is requested, a missing timestamp gives state 17 and a
        // timestamp that fails verification gives state 16. These states overwrite any state
        // written earlier for this signature.
        if (paramsVerify.getVerifyTimeStamp()){
          if (xmlDSigDAL.getTimestampB64()==null){
            XMLDSigServerVerifier.log.writeTrace(30,"No se encuentra el Timestamp en esta firma.");
            xmldSigData.setInvalidSignature(new Integer(17),i);
          } else { //tiene time stamp
            boolean tsValido = xmlDSigDAL.verifyTimeStamp();
            if (!tsValido) xmldSigData.setInvalidSignature(new Integer(16),i);
          }
        }
        
        // In non-repudiation mode a missing timestamp is added and the document is replaced with
        // the stamped one. Signatures handled later in this loop then read the updated document.
        if (paramsVerify.getAddTimeStampToSignatureInNonRepudiation()){
          if (xmlDSigDAL.getTimestampB64()==null){
            XMLDSigServerVerifier.log.writeTrace(30,"No hay timestamp esta firma. Se añade.");
			Document documentAddedTS = xmldSigData.addTimeStamp(paramsVerify,xmlDSigDAL,xmlDSigDAL.getSignatureId(),xmldSigData.getDocument(),add,xmldSigData.getDocument().getXmlEncoding(),i);
            xmldSigData.setDocument(documentAddedTS);            
          }else{
            boolean tsValido = xmlDSigDAL.verifyTimeStamp();
            if (!tsValido) xmldSigData.setInvalidSignature(new Integer(16),i);
          }  
        }            
      } // fin del for
      
      XMLDSigServerVerifier.log.writeTrace(30,"antes de verificar la firma");
      
      // This second pass runs only after every signer has been screened, so that the document
      // changes from adding timestamps are complete before the signatures are checked.
      for (int i=0;i<vDAL.size();i++){
        XMLDsigDAL dalDatosVerificacion=(XMLDsigDAL)vDAL.elementAt(i);
        int nIndFirmante=((Integer)vPosicion.elementAt(i)).intValue();
        
        X509Certificate cert = dalDatosVerificacion.getCertificate();
        
        // When the DAL has no certificate of its own, the one stored earlier through setCert is
        // used. This covers certificates found by issuer and serial number or by subject key
        // identifier.
        if (cert==null){ // preguntamos si existia un certem externo
          cert = xmldSigData.getCert(nIndFirmante);
        }
        
        if (cert==null){
          xmldSigData.setInvalidSignature(new Integer(10),nIndFirmante);
          continue;
        }
        
        // Si nos han pasado el texto (o lo hemos calculado), lo establecemos para la comprobacion de la firma.
        if (paramsVerify.getUseDigestValue())
          dalDatosVerificacion.setHashValue(paramsVerify.getDataDetached());
        else if (paramsVerify.getDataDetached() != null) //si el texto ya vino externamente y no queremos usar el digest, lo reseteamos.  
          dalDatosVerificacion.setDataDetached(paramsVerify.getDataDetached());
        
        // The argument is the opposite of checkIntegrity, so requesting an integrity check passes
        // false.
        if (dalDatosVerificacion.checkSignatureWithKeyInfo(!paramsVerify.getCheckIntegrity())){
          Date signatureDate = dalDatosVerificacion.getSignatureDate();
          boolean disableSigningTime = ((paramsVerify.getDisableSigningTimeAttributeCheck()==null) ? false : paramsVerify.getDisableSigningTimeAttributeCheck().booleanValue());
          // The signing time must pass Util.validateDate against the validation date with a margin
          // argument of 2, unless the caller disables that check. A null flag counts as not
          // disabled.
          boolean correctSigningTime = (disableSigningTime || Util.validateDate(signatureDate, paramsVerify.getValidationDate(), 2L));
          if (correctSigningTime){
            XMLDSigServerVerifier.log.writeTrace(30,"FIRMA VALIDA");
            xmldSigData.setValidCertificate(cert, nIndFirmante);
            // A subtype value of 0 means no upgrade. Any other value goes to
            // addTimeStampForSubtype, and only 3 has an effect there.
            if(paramsVerify.getSubtypeToUpdate().intValue() != 0){ //si se le ha pasado una subir a otro nivel y se ha verificado al firma
              XMLDSigServerVerifier.log.writeTrace(20,"La verificacion de la firma  ha sido correcta, se procede a subirla al subtipo: "+paramsVerify.getSubtypeToUpdate());           
              addTimeStampForSubtype(paramsVerify, xmldSigData, dalDatosVerificacion, paramsVerify.getSubtypeToUpdate(), add, i);
            } 
          }else{
            // State 24 is set when the signature value is correct but the signing-time check
            // fails.
            xmldSigData.setInvalidSignature(new Integer(24),nIndFirmante);
          }
        }
        else{
          XMLDSigServerVerifier.log.writeTrace(30,"FIRMA NO VALIDA");
          // State 1 is set when the cryptographic signature check fails.
          xmldSigData.setInvalidSignature(new Integer(1),nIndFirmante); 
          continue;
        }
        
        
      }
      
      XMLDSigServerVerifier.log.writeTrace(20,"Saliendo de verificaFirmasInterno.");
      set.setArrayList(arrayList);
      return set;
      
    }catch (Throwable thr){
      XMLDSigServerVerifier.log.writeTrace(10,"Se ha producido un error en la verificacion del XMLDSigServer.");
      ResultVerifyCertInfoSet nulo = new ResultVerifyCertInfoSet();
      ResultInfo resultInfo = new ResultInfo(true,"XMLCOMPONENT_VXS_ERR","Se ha producido un error en la verificacion del XMLDSigServer.");
      nulo.setResultInfo(resultInfo);
      return nulo;
    }
      
      
  }  



  /**
   * This method holds the same per-signer check as the second loop of verifySignaturesInternal. It
   * returns true only when both the signature and the signing time are accepted.
   */
  private boolean verifySignatureAt(ParamsVerifyXmlInfo paramsVerify, XMLDSigData xmldSigData, Vector vDAL, Vector vPosicion, 
                                    ResultAddXMLDSig add, int i)throws XMLCheckSignatureException, Throwable{
    XMLDsigDAL dalDatosVerificacion=(XMLDsigDAL)vDAL.elementAt(i);
    int nIndFirmante=((Integer)vPosicion.elementAt(i)).intValue();
    
    X509Certificate cert = dalDatosVerificacion.getCertificate();
    
    if (cert==null){ // preguntamos si existia un certem externo
      cert = xmldSigData.getCert(nIndFirmante);
    }
    
    if (cert==null){
      xmldSigData.setInvalidSignature(new Integer(10),nIndFirmante);
      return false;
    }
    
    // Si nos han pasado el texto (o lo hemos calculado), lo establecemos para la comprobacion de la firma.
    if (paramsVerify.getUseDigestValue())
      dalDatosVerificacion.setHashValue(paramsVerify.getDataDetached());
    else if (paramsVerify.getDataDetached() != null) //si el texto ya vino externamente y no queremos usar el digest, lo reseteamos.  
      dalDatosVerificacion.setDataDetached(paramsVerify.getDataDetached());
    
    if (dalDatosVerificacion.checkSignatureWithKeyInfo(!paramsVerify.getCheckIntegrity())){
      Date signatureDate = dalDatosVerificacion.getSignatureDate();
      boolean disableSigningTime = ((paramsVerify.getDisableSigningTimeAttributeCheck()==null) ? false : paramsVerify.getDisableSigningTimeAttributeCheck().booleanValue());
      boolean correctSigningTime = (disableSigningTime || Util.validateDate(signatureDate, paramsVerify.getValidationDate(), 2L));
      if (correctSigningTime){
        XMLDSigServerVerifier.log.writeTrace(30,"FIRMA VALIDA");
        xmldSigData.setValidCertificate(cert, nIndFirmante);
        if(paramsVerify.getSubtypeToUpdate().intValue() != 0){ //si se le ha pasado una subir a otro nivel y se ha verificado al firma
          XMLDSigServerVerifier.log.writeTrace(20,"La verificacion de la firma  ha sido correcta, se procede a subirla al subtipo: "+paramsVerify.getSubtypeToUpdate());           
          addTimeStampForSubtype(paramsVerify, xmldSigData, dalDatosVerificacion, paramsVerify.getSubtypeToUpdate(), add, i);
        } 
      }else{
        xmldSigData.setInvalidSignature(new Integer(24),nIndFirmante);
        return false;
      }
    }
    else{
      XMLDSigServerVerifier.log.writeTrace(30,"FIRMA NO VALIDA");
      xmldSigData.setInvalidSignature(new Integer(1),nIndFirmante);
      return false; 
    }
    return true;
  }


  /**
   * This method holds the screening steps from the first loop of verifySignaturesInternal for one
   * index. It returns an error ResultInfo only when the certificate status is null or in error.
   * Every skipped signer gets a result with no error.
   */
  private ResultInfo verifySignatureWithCertificate(ParamsVerifyInfo paramsVerify, XMLDSigData xmldSigData, ArrayList arrayList, Vector vDAL, Vector vPosicion, int i, boolean comprobarPoliticaFirma, ResultAddXMLDSig add) throws Throwable {
    if (!xmldSigData.isValidSignature(i)) return new ResultInfo(false, "", "");
    XMLDsigDAL xmlDSigDAL = XMLDsigDalFactory.createXMLDsigDal(UtilProperties.getXMLComponentProperties());
    XMLDSigServerVerifier.log.writeTrace(20,"Antes de getDocument()");
    xmlDSigDAL.obtainContext(xmldSigData.getDocument());
    XMLDSigServerVerifier.log.writeTrace(20,"Antes de getSignature()");
    Node nodo = (Node)xmldSigData.getSignature(i);
    if (nodo==null){
      XMLDSigServerVerifier.log.writeTrace(20,"Node nulo");
    }
    xmlDSigDAL.setNode(nodo);
    
    // Comprobar que el XMLDSIG posee KeyInfo.
    // KeyInfo contendra el certificado o bien datos para localizarlo
    if (!xmlDSigDAL.existKeyInfo()){
      xmldSigData.setInvalidSignature(new Integer(12),i);
      XMLDSigServerVerifier.log.writeTrace(30,"Firma sin KeyInfo, siguiente ...");
      return new ResultInfo(false, "", "");
    }
    XMLDSigServerVerifier.log.writeTrace(20,"Despues de mirar keyinfo");
    
    //establecemos la fecha de firma
    xmldSigData.setSignDate(xmlDSigDAL.getSignatureDate(), i);
    
    // Seleccionamos el certificado
    X509Certificate cert = findSignerCertificate(xmlDSigDAL);
    if (cert==null){
      XMLDSigServerVerifier.log.writeTrace(30,"Certificado no encontrado, siguiente");
      xmldSigData.setInvalidSignature(new Integer(10),i);
      
      ResultVerifyCertInfo certInfo = new ResultVerifyCertInfo();
      certInfo.setState(new Integer[][]{{new Integer(10)}});
      arrayList.add(i,certInfo);
      
      return new ResultInfo(false, "", "");
    }
    
    xmldSigData.setCert(cert,i);
    
    // comprobamos la cadena del certificado
    boolean validChain = checkChainValidity(xmldSigData, cert, paramsVerify.getValidationDate(), arrayList, i);
    if (!validChain){
      return new ResultInfo(false, "", "");
    }
    
    // utilizamos la implementacion del modulo para obtener la CRL si hubiere
    if (xmlDSigDAL.existCRL()){
      xmldSigData.setCRL(xmlDSigDAL.getCRL(),i);
    }
    
    // obtenemos el resultado de la revocacion del certificado
    // verificaCertsStatus necesita cierta estructura del objeto params
    ResultVerifyCertInfo stateCertInfo = verifyCertificateStatus(paramsVerify, comprobarPoliticaFirma, cert);
    XMLDSigServerVerifier.log.writeTrace(30,"Tras verificar en el modulo X509Validator.");
    
    // error desconocido verificando los certificados
    if (stateCertInfo==null){
      XMLDSigServerVerifier.log.writeTrace(10,"Error desconocido verificando los certificados.");
      return new ResultInfo(true,"XMLCOMPONENT_VFI_DVC","Error desconocido verificando los certificados.");
    }
    // error verificando los certificados
    else if (stateCertInfo.getResultInfo().getError()){
      XMLDSigServerVerifier.log.writeTrace(10,"Error verificando los certificados.");
      return stateCertInfo.getResultInfo();
    }
    
    //cargamos en la lista el resultado de mirar los certificados                                                                      
    arrayList.add(i, stateCertInfo);
    
    //Evaluar el estado del certificado despues de las validaciones del X509Validator
    // No admitimos como correcta una firma distinta de 0 o 6
    if (applyRevocationStates(xmldSigData,stateCertInfo,i)){
      XMLDSigServerVerifier.log.writeTrace(30,"Estado del certificado despues de validar todas las revocacion: LISTO");
      vDAL.addElement(xmlDSigDAL);
      vPosicion.addElement(new Integer(i));
    }
    
    //aqui verificar TimeStamp
    XMLDSigServerVerifier.log.writeTrace(30,"TimeStampB64: "+xmlDSigDAL.getTimestampB64());
    if (paramsVerify.getVerifyTimeStamp()){
      if (xmlDSigDAL.getTimestampB64()==null){
        XMLDSigServerVerifier.log.writeTrace(30,"No se encuentra el Timestamp en esta firma.");
        xmldSigData.setInvalidSignature(new Integer(17),i);
      } else { //tiene time stamp
        boolean tsValido = xmlDSigDAL.verifyTimeStamp();
        if (!tsValido) xmldSigData.setInvalidSignature(new Integer(16),i);
      }
    }
    
    if (paramsVerify.getAddTimeStampToSignatureInNonRepudiation()){
      if (xmlDSigDAL.getTimestampB64()==null){
        XMLDSigServerVerifier.log.writeTrace(30,"No hay timestamp esta firma. Se añade.");
        Document documentAddedTS = xmldSigData.addTimeStamp(paramsVerify,xmlDSigDAL,xmlDSigDAL.getSignatureId(),xmldSigData.getDocument(),add,xmldSigData.getDocument().getXmlEncoding(),i);
        xmldSigData.setDocument(documentAddedTS);            
      }else{
        boolean tsValido = xmlDSigDAL.verifyTimeStamp();
        if (!tsValido) xmldSigData.setInvalidSignature(new Integer(16),i);
      }  
    }
    return new ResultInfo(false, "", "");
   
  }  
  
  private static boolean checkChainValidity(XMLDSigData xmldSigData, X509Certificate cert, Date validationDate, ArrayList arrayList, int i) throws Exception {
    boolean valid = true;    
    ResultVerifyCertInfo certInfo = new ResultVerifyCertInfo();
    
    // Status 6 from verifyCertLightly is the only result that lets the chain check pass.
    int result = Util.verifyCertLightly(cert,validationDate);      
    // A nonzero limit means the issuer path must be found. An empty or missing path gives state 20
    // and a null entry in the results list.
    int necesitaCert = XMLComponent.getCertInfoEngineImpl().getLimitVerify(cert);
    Vector vectorCert = new Vector();
    if(necesitaCert != 0){
      vectorCert = Util.getCertificatePath(cert,necesitaCert); 
      if(vectorCert==null || vectorCert.size()<=0){
        valid = false;
        XMLDSigServerVerifier.log.writeTrace(10,"Certificado de firma no encontrado en el keystore(CA no encontrada en la base de datos), continuando con el siguiente firmante ...");
        Integer[][] IArrayState = new Integer[1][(vectorCert == null ? 0 : vectorCert.size())+1];
        //El primero es el certificado de componente
        IArrayState[0][0] = new Integer(20);
        //rellenamos la lista los certificados en lugar de estados
        xmldSigData.setInvalidSignature(new Integer(20),i);
        arrayList.add(i,null);      
      }
    }
    
    // This runs only when the path lookup did not already fail. Status 2 and status 3 are recorded
    // as they are. Any other status other than 6 is recorded as 6 in the certificate state, while
    // the signature keeps the original status.
    if (valid && result != 6){
      XMLDSigServerVerifier.log.writeTrace(10,"No continua porque ha encontrado un certificado no valido en la cadena");      
      valid = false;
      Integer[][] IArrayState = new Integer[1][vectorCert.size()+1];
      //El primero es el certificado de componente
      if(result == 2){
        IArrayState[0][0] = new Integer(2); 
      } else if(result == 3){
        IArrayState[0][0] = new Integer(3); 
      } else {
        IArrayState[0][0] = new Integer(6);
      }
      certInfo.setState(IArrayState);
      //rellenamos la lista los certificados en lugar de estados
      arrayList.add(i,certInfo);
      xmldSigData.setInvalidSignature(new Integer(result),i);               
    }
    return valid;
  } 
  
  private static boolean applyRevocationStates(XMLDSigData xmldSigData, ResultVerifyCertInfo stateCertInfo, int i) {
    boolean nextSigner = true;
    // Every state in the matrix is scanned, row by row and entry by entry. The scan stops at the
    // first state that is neither 0 nor 6. Null rows and null entries are skipped.
    for (int k=0; k<stateCertInfo.getState().length && nextSigner; k++)
      for (int l=0; l<stateCertInfo.getState()[k].length && nextSigner; l++){
        if (stateCertInfo.getState()[k]==null || stateCertInfo.getState()[k][l]==null) continue;
        switch (stateCertInfo.getState()[k][l].intValue()){
          case 0:
          case 6:{
            XMLDSigServerVerifier.log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: OK");
            // An accepted state resets the signature state to 0, which clears any earlier mark
            // made before this point.
            xmldSigData.setInvalidSignature(new Integer(0), i); 
            break;  
          }
          // States 1 and 4 are both recorded as 4.
          case 1:
          case 4:{
            XMLDSigServerVerifier.log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: REVOKED");
            xmldSigData.setInvalidSignature(new Integer(4),i);           	
            nextSigner = false;            
            break;  
          }
          case 2:{
            XMLDSigServerVerifier.log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: NOT VALID");
            xmldSigData.setInvalidSignature(new Integer(2),i);
            nextSigner = false;
            break;  
          }
          case 3:{
  	        XMLDSigServerVerifier.log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: UNTRUSTED");   
            xmldSigData.setInvalidSignature(new Integer(3),i);   
            nextSigner = false;
            break;  
          }
          case 5:{
  	        XMLDSigServerVerifier.log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: NOT VERIFIED");   
            xmldSigData.setInvalidSignature(new Integer(5),i);   
            nextSigner = false;
            break;  
          }
          case 25: {
        	XMLDSigServerVerifier.log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: CHAIN NOT VALID");   
            xmldSigData.setInvalidSignature(new Integer(25),i);   
            nextSigner = false;
           	break;
          }
          // Any unlisted state is copied to the signature as it is and rejects the signer.
          default: {
          	XMLDSigServerVerifier.log.writeTrace(30, "Estado del certificado despues de la comprobacion de revocacion: UNKNOWN ["+stateCertInfo.getState()[k][l].intValue()+"]"); 
          	xmldSigData.setInvalidSignature(new Integer(stateCertInfo.getState()[k][l].intValue()),i);
            nextSigner = false;
            break;            	
          }
        }
    }    	
    return nextSigner;
  }
  
  private static X509Certificate findSignerCertificate(XMLDsigDAL xmlDSigDAL) throws IOException {
    X509Certificate cert = null;
    // A certificate embedded in KeyInfo is used first. If there is none, the certificate store is
    // searched by issuer and serial number, and then by subject key identifier. The result is null
    // when there is no store or no usable reference.
    if (!xmlDSigDAL.existCertificate()){
      
      if(XMLComponent.getCertDAO()!=null && xmlDSigDAL.getIssuer()!=null && xmlDSigDAL.getSerialNumber()!=null){
        XMLDSigServerVerifier.log.writeTrace(20,"Buscamos el certificado mediante el Issuer y el SerialNumber");
        cert = XMLComponent.getCertDAO().getCertificate(new Name(xmlDSigDAL.getIssuer()).getName(),xmlDSigDAL.getSerialNumber());
      }else if(XMLComponent.getCertDAO()!=null && xmlDSigDAL.getSubjecKeyIdentifier()!=null && xmlDSigDAL.getSubjecKeyIdentifier().length>0){
        XMLDSigServerVerifier.log.writeTrace(20,"Buscamos el certificado mediante el SubjectKeyIdentifier");
        cert = XMLComponent.getCertDAO().getCertificate(xmlDSigDAL.getSubjecKeyIdentifier());
      }
    }else{
      XMLDSigServerVerifier.log.writeTrace(30,"El KeyInfo portaba el certificado.");            
      cert = xmlDSigDAL.getCertificate();
    }
    return cert;
  }
  
  private static ResultVerifyCertInfo verifyCertificateStatus(ParamsVerifyInfo paramsVerify, boolean comprobarPoliticaFirma, X509Certificate cert)
          throws CertificateEncodingException {
    ResultVerifyCertInfo stateCertInfo;
    ParamsX509Info paramsX509Info=new ParamsX509Info();
    
    paramsX509Info.setCertArray(new String[] {BASE64Encoder.encode(cert.getEncoded())});
    // Source input type 2 tells the validator that each entry is a Base64-encoded DER certificate.
    paramsX509Info.setSourceInputType(2); //es un objeto binario codificado en B64
    paramsX509Info.setIncludeRevocationInfo(true);
    
    if(!comprobarPoliticaFirma){
      paramsX509Info.setNotUseRepudation(!paramsVerify.getRegisterOperationInNonRepudiation());
    }else{
      paramsX509Info.setNotUseRepudation(false);
    }
    
    paramsX509Info.setNotUseCaches(paramsVerify.getIgnoreVerificationCaches());
    paramsX509Info.setUseTimeStamp(paramsVerify.getAddTimeStampToSignatureInNonRepudiation());
    
    // By default expiry and validity are checked on the signer certificate only, and revocation is
    // not checked. With path revocation turned on, all three checks apply at every level (-1).
    paramsX509Info.setCaducityLimit(1);
    paramsX509Info.setValidityLimit(1);
    //Comprobamos la revocacion
    paramsX509Info.setRevocationLimit(0);
    if(paramsVerify.getCheckRevocation()){
      paramsX509Info.setRevocationLimit(1);
      // Si se esta comprobando la cadena, forzar en todos los niveles
      if(paramsVerify.getVerifyCertPathRevocation()){
        paramsX509Info.setCaducityLimit(-1);
        paramsX509Info.setValidityLimit(-1);
        paramsX509Info.setRevocationLimit(-1);
      }
    }
    
    stateCertInfo = XMLComponent.getCertInfoEngineImpl().verificaCertsStatus(paramsX509Info, paramsVerify.getValidationDate(), paramsX509Info.getIncludeRevocationInfo());
    return stateCertInfo;
  }                        
  
  
  /**
   * Metodo que genera el objeto ResultVerifyInfoSet a partir de los resultados obtenidos, seleccionandose los campos relevantes
   * @param xmldSigData Obj XMLDSigData con los datos del mensaje a verificar.
   * @param originalDataType Tipo de los datos originales.
   * @param paramsDataType No se utiliza.
   * @param resultCertSet Resultados de la verificacion de los certificados de las firmas.
   * @param level Nivel de las firmas.
   * @param includeCerts Indica si se incluye el certificado del firmante.
   * @param detached Sellos de tiempo de cada firma.
   * @return ResultVerifyInfoSet con la informacion de verificacion de la/s firma/s
   * 
   **/
  private static ResultVerifyInfoSet buildVerifyResultInfoSet(XMLDSigData xmldSigData, int originalDataType, int paramsDataType, ResultVerifyCertInfoSet resultCertSet, 
                                                       int level, boolean includeCerts, RemoteSignatureStampInfoSet[] detached) {
    XMLDSigServerVerifier.log.writeTrace(20,"Entrando en newResultVerifyInfoSet");
    
    boolean errorVerificaRespuesta = false;
    
    if (xmldSigData==null)
      return new ResultVerifyInfoSet();
    
    ArrayList resultsInfoVerify = new ArrayList();
    ArrayList resultCertList = resultCertSet.getArrayList();
    
    Vector xmlDsigSignatures = xmldSigData.getSignatures();
    
    // Every signature must have exactly one certificate result. If the counts differ, an error
    // result with no entries is returned.
    if (xmlDsigSignatures.size()!=resultCertList.size()){
      ResultVerifyInfoSet resultSet = new ResultVerifyInfoSet(resultsInfoVerify);
      XMLDSigServerVerifier.log.writeTrace(20,"Numero de firmas y de resultados de infos de verificacion no coinciden");
      resultSet.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_NRV_NCN","Numero de firmas (<NUM_FIRMAS>) y de resultados de infos (<NUM_RESULT_INFOS>) de verificacion no coinciden"
      .replaceAll("<NUM_FIRMAS>",Integer.toString(xmlDsigSignatures.size()))
      .replaceAll("<NUM_RESULT_INFOS>",Integer.toString(resultCertList.size()))));
      return resultSet;
    }
    
    
    ResultVerifyInfoSet resultVerifyInfoSet = null;
    
    ResultVerifyInfo rvi=null;
    
    for (int i =0; i<xmlDsigSignatures.size(); i++){
      X509Certificate cert = xmldSigData.getCert(i);
      CertInfo certInfo=new CertInfo();
      try{
        if (cert==null){
          rvi=new ResultVerifyInfo();
          //Si el certificado es null, es que no se ha encontrado.
          rvi.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_NRV_CNE", "Certificado del firmante <NUM_FIRMANTE> no encontrado".replaceAll("<NUM_FIRMANTE>", Integer.toString(i))));
          errorVerificaRespuesta=true;
        }
        else{
          certInfo=XMLComponent.getCertInfoEngineImpl().getCertInfo(cert);        
          rvi=new ResultVerifyInfo(certInfo);
        }
        // This always replaces the not-found error set just above. The not-found case shows only
        // in the overall errorVerificaRespuesta flag.
        rvi.setResultInfo(new ResultInfo()); // sin error
        
        
        // obtenemos el resultado de la verificacion (Algoritmos permitidos, firma validad, certificado no revocado, ...)     
        if (xmldSigData.getStateSignature(i)!=null){
          rvi.setVerifyResult(Util.translateVerifyResult((Integer)xmldSigData.getStateSignature(i)));
        }else{
          rvi.setVerifyResult(0);          
        }
        
        //Establecemos la fecha de la firma
        rvi.setSignDate(xmldSigData.getSignDate(i));
        
        //cargamos los resultados de la verificacion mediante el X509Validator
        rvi.setServerRevocationResponse((ResultVerifyCertInfo)resultCertList.get(i));
        
        //cargamos el nivel
        rvi.setLevel(level); // 1->1ª firma, 2->contrafirma; de la 1ª, ...
        
        // Establecemos la caducidad
        if(cert!=null)
          rvi.setCaducity(cert.getNotAfter());
        
        //Si no tiene error establecemos los sellos de tiempo de las firmas a computar y calculamos la caducidad de forma correspondiente
        if(rvi.getVerifyResult().intValue() == 0 && detached != null && detached[i] != null && detached[i].getArray() != null && detached[i].getArray().length > 0) {
          rvi.setSignatureStamps(detached[i]);
          rvi.setCaducity(Util.calculaCaducidadFirma(rvi, originalDataType, 0L));
        }
        // Establecemos el certificado del firmante
        if(includeCerts && cert != null)
          rvi.setCert(BASE64Encoder.encode(cert.getEncoded()));            
      }
      catch(Exception e){
        XMLDSigServerVerifier.log.writeTrace(10,"Error validando la firma.");
        XMLDSigServerVerifier.log.writeTrace(10,"Error "+TBSException.getStackTrace(e));
        rvi=new ResultVerifyInfo();
        rvi.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_NRV_EVF","Error validando la firma: "+e.getMessage()));
        errorVerificaRespuesta=true;  
      }
      
      XMLDSigServerVerifier.log.writeTrace(20,"Tipo de firma: XMLDSIG");
      rvi.setSignatureFormat("XMLDSIG");      
      
      resultsInfoVerify.add(rvi);    
    }
    
    resultVerifyInfoSet = new ResultVerifyInfoSet(resultsInfoVerify);
    
    //Comprobamos si hay algun firmante incorrecto y ponemos el campo error a true
    if(errorVerificaRespuesta == true) {
      resultVerifyInfoSet.setResultInfo(new ResultInfo(errorVerificaRespuesta,"XMLCOMPONENT_NRV_AFI","Algun firmante incorrecto."));
    }
    else {
      resultVerifyInfoSet.setResultInfo(new ResultInfo(errorVerificaRespuesta));
    }   
    
    XMLDSigServerVerifier.log.writeTrace(20,"Saliendo de newResultVerifyInfoSet");
    return resultVerifyInfoSet;
  }
  
  @SuppressWarnings("deprecation")
  private static void addTimeStampForSubtype(ParamsVerifyInfo paramsVerify, XMLDSigData xmldSigData, XMLDsigDAL dalDatosVerificacion, Integer subtypeToUpdate, ResultAddXMLDSig add, int indexSignature) throws Throwable {
    // Only subtype 3 adds a timestamp, and only when the signature has none yet. A signature that
    // already has a stamp is left as it is.
    if(subtypeToUpdate != null && subtypeToUpdate.intValue() == 3){            
      if (dalDatosVerificacion.getTimestampB64()==null){
        XMLDSigServerVerifier.log.writeTrace(30,"No hay timestamp esta firma. Se añade.");
		Document documentAddedTS = xmldSigData.addTimeStamp(paramsVerify,dalDatosVerificacion,dalDatosVerificacion.getSignatureId(),xmldSigData.getDocument(), add,xmldSigData.getDocument().getXmlEncoding(),indexSignature);
        xmldSigData.setDocument(documentAddedTS);
      }else{
        XMLDSigServerVerifier.log.writeTrace(10,"La firma "+indexSignature+" ya tiene sello y no se puede elevar a "+"XMLDSig-T");
      }
    }
  }    
  
   /**
   * Metodo que busca objetos XMLDSigData en el interior del XMLDSigData original y la devuelve en su interior.
   * @param inputXmlDSigData XMLDSigData original.
   * @return XMLDSigData obtenido en el interior del XMLDSigData original, o null si no lo hay.
   **/
   private XMLDSigData parseNestedSignature(XMLDSigData inputXmlDSigData) throws Exception {
    XMLDSigData xmldSigData = null;
    String originalFile = (String)inputXmlDSigData.getData();
    if (originalFile==null) return null;
    // getBytes here uses the platform default charset and is only used to detect the declared
    // encoding. The data is then re-encoded in that encoding for parsing.
    byte[] binario = originalFile.getBytes();
    String encoding = XMLUtil.getEncoding(binario, "UTF-8");
    
    Document doc=null;
    try {
      doc =  XMLUtil.getDOMParser().parse(new ByteArrayInputStream(originalFile.getBytes(encoding)));
    } catch (Exception e){
      // A parse failure is expected when the data is not XML, so it ends the nesting search
      // instead of reporting an error.
      XMLDSigServerVerifier.log.writeTrace(30,"Parseo de firma (No es un error ya que verificamos un binario como XML y da una excepcion: "+TBSException.getStackTrace(e));
      doc=null;
    }
    // The data counts as a nested level only when the first child of the document is a Signature
    // element with the configured prefix, or without a prefix when none is configured.
    if(doc!=null && doc.getFirstChild().getNodeName().equals(("".equals(XMLDSigServer.getPREFIX())?"":XMLDSigServer.getPREFIX()+":")+"Signature")){
      String data =Util.toWSSecurity(originalFile);  
      xmldSigData = XMLDSigData.getInstance(data,this.xmlComponent);
      // When the inner data equals the outer data, ignoring case, null is returned. This stops the
      // verify loop from processing the same level forever.
      if(xmldSigData!= null && originalFile.equalsIgnoreCase((String)xmldSigData.getData())){
        xmldSigData = null;
      }
    }
    return xmldSigData;
  }

  
  /**
   * Añade sellos de tiempo a todas las firmas XMLDSig contenidas en el fichero pasado como parametro
   * @param params Parametros para generar el/los sellos de tiempo  
   * @return ResultSignatureWithTimeStampInfo      Resultado de la obtencion del sello
   * 
   */
  public ResultSignatureWithTimeStampInfo addTimeStampToSignature(ParamsGenerateTimeStampInfo params) {
    //Si no esta permitido añadir sello XAdEST el usuario no podrá generar firmas XMLDSIG-T
    if(!XMLComponent.isXAdESTAllowed()){
      ResultSignatureWithTimeStampInfo result = new ResultSignatureWithTimeStampInfo();      
      result.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_CIP_TAG","Se ha solicitado generar un subtipo de firma no permitido."));
      return result;
    }
    ResultSignatureWithTimeStampInfo resultSignature = XMLDSigData.addTimeStampToSignature(params);
    return resultSignature;
  }
  
}

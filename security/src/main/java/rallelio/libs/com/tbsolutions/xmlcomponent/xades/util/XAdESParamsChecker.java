/*
 * Validates the parameters of a XAdES signing or verifying request and prepares the data the
 * signer will need. For signing, checkXADESSignatureParams runs the checks in a fixed order: data
 * type, the pluggable implementation check, then checkXAdESSignatureOptions. It then copies the
 * parameters into a parsed-info object and calls parseAndStoreSignedDoc, which builds or reads a
 * SignedDoc and resolves the XPath targets to DOM nodes. For verifying, checkVerifyParams fixes
 * the data type and checks which subtype upgrade may be requested. Every step reports failure
 * through a ResultInfo error with a sub-code rather than by throwing, and the first error found
 * stops the chain.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogConstants;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ReferenceType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.ParamsChecker;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLConstants;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.DigiDocFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl.SAXDigiDocFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESParsedInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.util.XMLDSigData;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.util.XMLDSigParamsChecker;
import rallelio.libs.javax.xml.bind.JAXBException;
import rallelio.libs.org.apache.commons.jxpath.JXPathContext;
import rallelio.libs.org.apache.commons.jxpath.Pointer;

/**
 * Holds only static methods, with no per-call state, so one request's checks never see another's
 * data. The only shared member is the logger.
 */
public class XAdESParamsChecker {

    private static Log logger = UtilLogs.getLog(XAdESParamsChecker.class);
    
    /**
     * Convenience entry point for callers that pass no streams: the data must be in the parameter
     * object itself. The parsed object it returns can be returned as the plain parameter type only
     * because it is a subtype of it.
     */
    public static ParamsSignXAdESInfo checkXADESSignatureParams(ParamsSignXAdESInfo params, XMLComponent xmlComponent)
						throws IOException {
    	ParamsSignXAdESParsedInfo retParamsParsedSigXAdES = null;
		retParamsParsedSigXAdES = checkXADESSignatureParams(params, null, null, xmlComponent);
		return retParamsParsedSigXAdES;
    }
    
	/**
	 * Returns a new parsed-info object whose ResultInfo carries the outcome, so callers must test
	 * getResultInfo().getError() before using the SignedDoc or the parent nodes.
	 * objBufferedInputStream carries XML still to be signed and objBufferedInputStreamSIG carries
	 * XML that is already signed. Either may be null, in which case the byte or string fields of
	 * objParams are used instead. The option checks may change objParams itself, because a subtype
	 * of 0 is replaced.
	 */
	public static ParamsSignXAdESParsedInfo checkXADESSignatureParams(
			ParamsSignXAdESInfo objParams,
			InputStream objBufferedInputStream,
			InputStream objBufferedInputStreamSIG, XMLComponent xmlComponent) {
		logger.writeTrace(20, 
				"Entrando en checkSignatureParams.");
		
		ParamsSignXAdESParsedInfo retParamsParsedSigXAdES = new ParamsSignXAdESParsedInfo();
		
		// Starts out as "no error", so any early return below replaces this value with a specific
		// failure.
		retParamsParsedSigXAdES.setResultInfo(new ResultInfo(false,"",""));
		
		// Only data types 5 and 10 are accepted for signing. Any other value, 0 included, fails
		// here before any other check runs.
		if (objParams.getDataType().longValue() != 5L
			&& objParams.getDataType().longValue() != 10L) {
			retParamsParsedSigXAdES.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_CSP_FMT", "El DataType de la operacion no esta permitido para el tipo de parámetro de firma."));
			return retParamsParsedSigXAdES;
		}
		
		// The implementation-specific check runs before the generic ones. Any exception it throws
		// is turned into the XMLCOMPONENT_CSP_IMPL error rather than passed on to the caller.
		try {
			ResultInfo objResultInfoChecksImplementacion =
					XMLComponent.getCheckParamsImpl().checkXAdESSignatureParams(objParams, objBufferedInputStream, objBufferedInputStreamSIG);
			
			if (objResultInfoChecksImplementacion.getError()) {
				retParamsParsedSigXAdES.setResultInfo(objResultInfoChecksImplementacion);
				return retParamsParsedSigXAdES;
			}
			
		} catch (Exception e) {
			logger.writeTrace(10, 
				"Se ha producido un error al realizar la comprobación " +
				"de los parámetros de firma en la implementación.");
			retParamsParsedSigXAdES.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_CSP_IMPL","Se ha producido un error al realizar la comprobación de los parámetros de firma en la implementación."));
			return retParamsParsedSigXAdES;
		}
		
		// This must run before the copy below. checkXAdESSignatureOptions may replace a subtype of
		// 0 on objParams, and the copy at setSignSubType has to pick up the replaced value.
		ResultInfo objResultInfo = checkXAdESSignatureOptions(objParams, objBufferedInputStream, objBufferedInputStreamSIG, xmlComponent);
		if (objResultInfo.getError()){
			retParamsParsedSigXAdES.setResultInfo(objResultInfo);
			return retParamsParsedSigXAdES;
		}
		
		
		// copiaParams fills the common fields. The lines after it copy the XAdES-only fields that
		// it leaves out.
		try {
			ParamsChecker.copiaParams(objParams, retParamsParsedSigXAdES);
		} catch (UnsupportedEncodingException e) {
			logger.writeTrace(10, 
				"Error transformando el string de caracteres. Codificacion no soportada.");
			retParamsParsedSigXAdES.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_CSP_CNS","Error transformando el string de caracteres. Codificacion no soportada."));
			return retParamsParsedSigXAdES;
		}
		retParamsParsedSigXAdES.setExternalURLData(objParams.getExternalURLData());
		retParamsParsedSigXAdES.setSignType(objParams.getSignType());
		
		// Reads the subtype after the options check, so a request that arrived with subtype 0 is
		// stored here as 1 or 2.
		retParamsParsedSigXAdES.setSignSubType(
				objParams.getSignSubType());
		retParamsParsedSigXAdES.setXPathsSignatureTargets(
				objParams.getXPathsSignatureTargets());
		
		retParamsParsedSigXAdES.setPolicyInfo(objParams.getPolicyInfo());
		retParamsParsedSigXAdES.setCommitmentInfo(objParams.getCommitmentInfo());
		retParamsParsedSigXAdES.setLocationInfo(objParams.getLocationInfo());
		
		retParamsParsedSigXAdES.setIncludePolicy(objParams.getIncludePolicy());
		retParamsParsedSigXAdES.setIncludeSignerRole(objParams.getIncludeSignerRole());
		retParamsParsedSigXAdES.setClaimedRoles(objParams.getClaimedRoles());
		
		
		// The data object format array is kept only when its first entry is a non-empty string.
		// For example {""} or {null, "text/xml"} is stored as null, while {"text/xml"} is kept as
		// it is.
		if (objParams.getDataObjectFormat() != null
			&& objParams.getDataObjectFormat().length > 0
			&& objParams.getDataObjectFormat()[0] != null
			&& !"".equals(objParams.getDataObjectFormat()[0])) {

			retParamsParsedSigXAdES
					.setDataObjectFormat(objParams.getDataObjectFormat());
		} else {
			retParamsParsedSigXAdES.setDataObjectFormat(null);
		}

		logger.writeTrace(30, "Antes de invocar al check dependiente del parser");
		// Replaces the local reference with the object returned by the parser step. On success
		// that object is the same instance, now holding the SignedDoc and, when targets were
		// given, the parent nodes.
		retParamsParsedSigXAdES = parseAndStoreSignedDoc(retParamsParsedSigXAdES, objBufferedInputStream, objBufferedInputStreamSIG);

		if (retParamsParsedSigXAdES.getResultInfo().getError()) {
			logger.writeTrace(10, "Checkeo y Parseo Erroneo.");
			return retParamsParsedSigXAdES;
		}
		
		// A parse step that reports no error but leaves no SignedDoc is still treated as a
		// failure, so a successful return always carries a SignedDoc.
		if (retParamsParsedSigXAdES.getSignedDoc() == null) {
			logger.writeTrace(10, "Checkeo y Parseo Erroneo.");
			retParamsParsedSigXAdES.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_SIG_CPE", "Checkeo y Parseo Erroneo."));
			return retParamsParsedSigXAdES;
		}
		logger.writeTrace(30, "Saliendo de checkSignatureParams.");
		return retParamsParsedSigXAdES;
	}

	/**
	 * Runs the option checks in order and returns the first error found. This order matters: the
	 * subtype is defaulted first, then checked against what XMLComponent permits, then checked by
	 * the shared ParamsChecker, before any data is parsed.
	 */
	private static ResultInfo checkXAdESSignatureOptions(ParamsSignXAdESInfo objParams, InputStream objBufferedInputStream,
			InputStream objBufferedInputStreamSIG, XMLComponent xmlComponent) {
		ResultInfo objResultInfo = new ResultInfo(false,"","");
		
		// Subtype 0 means none chosen: EPES when a policy is included, BES otherwise
		if (objParams.getSignSubType().intValue() == 0) {
			if (objParams.getIncludePolicy()) {
				objParams.setSignSubType(2);
			} else {
				objParams.setSignSubType(1);
			}
		}
		
		// With subtype 0 already replaced, this rejects subtypes that are unknown or switched off
		// in XMLComponent.
		objResultInfo = checkSubTypeAllowed(objParams.getSignSubType());
		
		if (objResultInfo.getError()){
			return objResultInfo;
		}
		
		// Generic checks shared with other signature formats. They run before any XAdES-specific
		// rule.
		objResultInfo = ParamsChecker.checkSignatureParams(objParams, objBufferedInputStream, objBufferedInputStreamSIG);
		
		if (objResultInfo.getError()){
			return objResultInfo;
		}
		
		
		// For every sign type except 2, the data to be signed must not already contain a
		// signature. Both the byte array and the stream are probed, and either one can cause the
		// rejection.
		if (objParams.getSignType().intValue() != 2) {
			objResultInfo =
				checkBytesNotXadesSignature(objParams.getData(), objParams.getDataType().longValue(),xmlComponent);
			if (objResultInfo.getError()){
				return objResultInfo;
			}
			
			objResultInfo =
				checkStreamNotXadesSignature(objBufferedInputStream, objParams.getDataType().longValue(),xmlComponent);
			if (objResultInfo.getError()){
				return objResultInfo;
			}
		}
		
		// Sign-type compatibility is checked before the subtype rules. A detached-external request
		// that carries data therefore fails with a CPX code even when its subtype options are also
		// wrong.
		objResultInfo = checkTypeCompatibility(objParams, objBufferedInputStream, objBufferedInputStreamSIG);
		
		if (objResultInfo.getError()){
			return objResultInfo;
		}
		
		objResultInfo = checkSubTypeOptions(objParams);
		if (objResultInfo.getError()){
			return objResultInfo;
		}
		
		// Asking for signer roles requires at least one claimed role, and the first entry must be
		// non-null and non-empty. For example, roles {"", "Director"} still fail, because only
		// index 0 is tested.
		if (objParams.getIncludeSignerRole() &&
			((objParams.getClaimedRoles() == null) ||
			(objParams.getClaimedRoles().length <= 0) ||
			(objParams.getClaimedRoles()[0] == null) ||
			(objParams.getClaimedRoles()[0].equals("")))) {
			logger.writeTrace(
				10,
				"se solicita la inclusión de signedRoles para los firmantes," +
				" pero no se han añadido.");
			objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_ICRSC", "Incluir Claimed Roles Sin Claimed.");
			return objResultInfo;
		}

		// Checks the XPath targets, then the IDs. Both use the same rule as the rest of the file
		// to tell unsigned input (data bytes or stream) from signed input (signedData or the SIG
		// stream).
		objResultInfo = checkSignatureTargets(objParams, objBufferedInputStream, objBufferedInputStreamSIG);
		
		if (objResultInfo.getError()){
			return objResultInfo;
		}
		

		objResultInfo = checkIdsToSign(objParams, objBufferedInputStream, objBufferedInputStreamSIG);
		
		if (objResultInfo.getError()){
			return objResultInfo;
		}

		objResultInfo = new ResultInfo(false,"","");
		return objResultInfo;
	}

	
	/**
	 * Checks idsToSign against the sign type and the kind of input. Types 2 and 0 have their own
	 * rules, and for every type the IDs must be distinct.
	 */
	private static ResultInfo checkIdsToSign(ParamsSignXAdESInfo objParams,
			InputStream objBufferedInputStream,
			InputStream objBufferedInputStreamSIG) {
		ResultInfo objResultInfo;
		logger.writeTrace(
				30,
				" Verificando IDs proporcionados...");

		objResultInfo = new ResultInfo(false,"","");

		// True when the request adds a signature to an already signed document. That is the case
		// when there are no data bytes and no data stream, or when signedData is non-empty, or
		// when a SIG stream is given. In that case IDs may only accompany sign type 2.
		if ((((objParams.getData() == null) || (objParams.getData().length <= 0))
				&& objBufferedInputStream == null)
				|| (objParams.getSignedData() != null
						&& objParams.getSignedData().length() > 0)
				|| objBufferedInputStreamSIG != null) {

			logger.writeTrace(
					30,
					"Nos han proporcionado un XADES firmado para la adicion de firmas.");

			if (objParams.getIdsToSign() != null
					&& objParams.getIdsToSign().length > 0
					&& objParams.getSignType().intValue() != 2) {
				logger.writeTrace(
						10,
						"Nos han proporcionado IDs a firmar y no se van a utilizar para nada. " + LogConstants.LS
								+ "Ya que estos se utilizan para firmar partes de un XML sin formato de firma, es decir"
								+ " proporcionado en el campo 'data' del params solamente.");
				objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_IDsDATA", "IDs solo sobre data.");
				return objResultInfo;
			}

		}

		
		// Sign type 2 (internal detached, per the log text) needs at least one ID, and each entry
		// must be non-null and non-empty. For example {"a", ""} fails on its second element.
		if (objParams.getSignType().intValue() == 2) {
			if (objParams.getIdsToSign() == null
					|| objParams.getIdsToSign().length == 0) {
				logger.writeTrace(
						10,
						"No permitida firma detached interna con idToSign null o vacío.");
				objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_NPFD", "No permitida firma detached interna con idToSign null o vacío.");
				return objResultInfo;
			}

			for (int i=0;i<objParams.getIdsToSign().length;i++){
				if (objParams.getIdsToSign()[i] == null
						|| objParams.getIdsToSign()[i].equals("")) {
					logger.writeTrace(
							10,
							"No permitida firma detached interna con Elemento del vector idToSign null o vacío.");
					objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_NEFN", "No permitida firma detached interna con Elemento del vector idToSign null o vacío.");
					return objResultInfo;
				}				
			}

		}
		
		
		
		
		// Sign type 0 accepts idsToSign only as null or as a single entry that is null or "". Two
		// entries fail the first test, and {"x"} fails the second.
		if (objParams.getSignType().intValue() == 0) {
			logger.writeTrace(
					30,
					"ATACHED ENVELOPED");
			if (objParams.getIdsToSign() != null
					&& objParams.getIdsToSign().length != 1) {
				logger.writeTrace(
						10,
						"Solo se admite un ID a firmar con valor '' o null.");
				objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_SAUI", "Solo se admite un ID a firmar con valor '' o null.");
				return objResultInfo;
			}

			// Reached only when the array has exactly one entry, so reading index 0 is within
			// range.
			if (objParams.getIdsToSign() != null
					&& objParams.getIdsToSign().length == 1
					&& objParams.getIdsToSign()[0] != null
					&& !objParams.getIdsToSign()[0].equals("")) {
				logger.writeTrace(
						10,
						"Solo se admite un ID a firmar con valor '' o null.");
				objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_SAUI", "Solo se admite un ID a firmar con valor '' o null.");
				return objResultInfo;
			}

		}
		
		// Compares every pair of positions, so the cost is quadratic in the number of IDs. Two
		// nulls count as a duplicate. For example {"a","b","a"} fails at i=0, j=2, and {null,null}
		// fails at i=0, j=1.
		if (objParams.getIdsToSign() != null
				&& objParams.getIdsToSign().length > 0) {
			for (int i = 0; i < objParams.getIdsToSign().length; i++) {
				for (int j = 0; j < objParams.getIdsToSign().length; j++) {
					if ((i != j
							&& objParams.getIdsToSign()[j] != null
							&& objParams.getIdsToSign()[j]
									.equals(objParams.getIdsToSign()[i]))
							|| (i != j
									&& objParams.getIdsToSign()[j] == null
									&& objParams.getIdsToSign()[i] == null)) {
						logger.writeTrace(
								10,
								"No se Permiten IdToSign con valores Repetidos.");
						objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_NPIdR", "No se Permiten IdToSign con valores Repetidos.");
						return objResultInfo;
					}
				}
			}
		}

		objResultInfo = new ResultInfo(false,"","");
		return objResultInfo;
	}
	
	/**
	 * Checks the XPath targets where the signatures will be placed against the sign type, the
	 * parallel or sequential mode, and the signer count. It only rejects requests; resolving the
	 * XPaths to nodes happens later, in parseAndStoreSignedDoc.
	 */
	private static ResultInfo checkSignatureTargets(ParamsSignXAdESInfo objParams,
			InputStream objBufferedInputStream,
			InputStream objBufferedInputStreamSIG) {
		ResultInfo objResultInfo;
		logger.writeTrace(
				30,
				" Verificando destinos de firmas xPaths...");

		objResultInfo = new ResultInfo(false,"","");

		
		
		// Sign types 1 and 3 (enveloping and external detached in the log text) place their
		// signature themselves, so any XPath target is rejected.
		if ((objParams.getSignType().intValue() == 1)
				&& (objParams.getXPathsSignatureTargets() != null
						&& objParams.getXPathsSignatureTargets().length > 0)) {
			logger.writeTrace(
					10,
					"Firma ATACHED ENVELOPING con XPaths.");
			objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_AtEIngXP", "Firma ATACHED ENVELOPING con XPaths.");
			return objResultInfo;
		}
		
		if ((objParams.getSignType().intValue() == 3)
				&& (objParams.getXPathsSignatureTargets() != null
						&& objParams.getXPathsSignatureTargets().length > 0)) {
			logger.writeTrace(
					10,
					"Firma DETACHED EXTERNA con XPaths.");
			objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_DetExtXP", "Firma DETACHED EXTERNA con XPaths.");
			return objResultInfo;
		}
		
		// In parallel mode with type 0 or 2, each signer needs its own target, so the target count
		// must equal the certificate count. A single target with zero (or null) certificates is
		// also accepted.
		if (!objParams.getSequential()
				&& (objParams.getSignType().intValue() == 0
						|| objParams.getSignType().intValue() == 2)) {
			int iNumDestinosNecesarios = 0;

			if (objParams.getSignatureCertificates() != null) {
				iNumDestinosNecesarios =
					objParams.getSignatureCertificates().length;
			}

			// Traced cases: 2 certificates and 2 XPaths pass; 3 certificates and 1 XPath fail; 0
			// certificates and 1 XPath pass; 0 certificates and 0 XPaths pass; a null target array
			// always fails.
			if (objParams.getXPathsSignatureTargets() == null
					||
						(objParams.getXPathsSignatureTargets().length != iNumDestinosNecesarios &&
								(objParams.getXPathsSignatureTargets().length != 1 || iNumDestinosNecesarios!=0))) {
				logger.writeTrace(
						10,
						"Firma Paralela. Parametros incompatibles."
								+ " Numero de firmantes y xPaths debe coincidir"
								+ " en firma paralela.");
				objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_FPINCOMP", "Firma Paralela. Parametros incompatibles."
						+ " Numero de firmantes y xPaths debe coincidir"
						+ " en firma paralela.");
				return objResultInfo;
			}
		}

		// Applies only when fresh data is being signed, with no signed input given. In sequential
		// mode with type 0 or 2 there must be exactly one non-null target, and the first signature
		// is placed there.
		if (((objBufferedInputStream != null) || ((objParams.getData() != null)
				&& objParams.getData().length > 0))
				&& (objParams.getSignedData() == null
						|| objParams.getSignedData().length() <= 0)
				&& objBufferedInputStreamSIG == null) {

			logger.writeTrace(
					30,
					"Nos han proporcionado un XML para la creacion de firmas.");
			
			if (objParams.getSequential()
					&& objParams.getSignType().intValue() != 1
					&& objParams.getSignType().intValue() != 3
					&& (objParams.getXPathsSignatureTargets() == null
							|| objParams.getXPathsSignatureTargets().length != 1
							|| objParams.getXPathsSignatureTargets()[0] == null)) {
				logger.writeTrace(
						10,
						"Firma Secuencial. Debe venir 1 destino XPath para colocar la primera firma.");
				objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_FS1XP", "Firma Secuencial. Debe venir 1 destino XPath para colocar la primera firma.");
				return objResultInfo;
			}
		}
		
		// This is a plain substring test on each XPath. For example "/Doc/SignatureBlock" is
		// rejected as well as "//ds:Signature".
		if (objParams.getXPathsSignatureTargets() != null
				&& objParams.getXPathsSignatureTargets().length > 0) {
			for (int i = 0;
				i < objParams.getXPathsSignatureTargets().length;
				i++) {
				if (objParams.getXPathsSignatureTargets()[i] != null
						&& objParams.getXPathsSignatureTargets()[i].indexOf("Signature") >= 0) {
					logger.writeTrace(
							10,
							"Dentro de un Signature No se permite la colocación de otro Signature aleatoriamente.");
					objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_DSNS", "Dentro de un Signature No se permite la colocación de otro Signature aleatoriamente.");
					return objResultInfo;
				}

			}
		}
		
		objResultInfo = new ResultInfo(false,"","");
		return objResultInfo;
	}

	/**
	 * Builds the SignedDoc for the request and stores it on objParams together with the parent
	 * nodes for the new signatures. Unsigned input is parsed into an original document and turned
	 * into data files. Signed input is read as an existing signed document and its signatures are
	 * checked. In both cases the XPath targets are then resolved against the original document.
	 * Errors are recorded on objParams and the same object is returned.
	 */
	private static ParamsSignXAdESParsedInfo parseAndStoreSignedDoc(ParamsSignXAdESParsedInfo objParams,
			InputStream objBufferedInputStream,
			InputStream objBufferedInputStreamSIG) {
		
		logger.writeTrace(20, "Entrando en parseVerifyAndStore");
        if (objBufferedInputStream == null && objBufferedInputStreamSIG == null){
        	logger.writeTrace(30, "Son los dos nulos");
        }
        String strEncoding;
		SignedDoc objSignedDOC = null;
		
		// Starts with an empty document built for the request's data type. The signed-input branch
		// below replaces it with the one read from the existing signature.
		try {
			objSignedDOC = new SignedDoc("DIGIDOC-XML", "1.3", 1, 
					objParams.getDataType());
		} catch (DigiDocException e1) {
			logger.writeTrace(10, "Error de Parseando XADES, Generando un SignedDoc.: " + TBSException.getStackTrace(e1));
			objParams.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_SIG_EPXGSD", "Error de Parseando XADES, Generando un SignedDoc."));
			return objParams;
		}
		
		// The encoding is taken from the first source present, in this order: data stream, SIG
		// stream, non-empty signedData, data bytes. In each case "UTF-8" is the fallback passed
		// in.
		if (objBufferedInputStream != null) {
			logger.writeTrace(30, "Encoding 1");
			strEncoding =
				Util.getEncoding(objBufferedInputStream,
								      "UTF-8");
		} else if (objBufferedInputStreamSIG != null) {
			logger.writeTrace(30, "Encoding 2");
			strEncoding =
				Util.getEncoding(objBufferedInputStreamSIG,
								      "UTF-8");
		} else {
			if ((objParams.getSignedData() != null)
					&& !objParams.getSignedData().equals("")) {
				logger.writeTrace(30, "Encoding 4");
				strEncoding =
					XMLUtil.getEncoding(
						objParams.getSignedData().getBytes(),
						"UTF-8");
			}else{
				logger.writeTrace(30, "Encoding 3");
				strEncoding =
						XMLUtil.getEncoding(
								objParams.getData(),
								"UTF-8");
			}
		}
		
		// Set here so the DOM parse below and generateDataFiles use the same encoding. The
		// unsigned branch sets it again just before generating data files.
		objSignedDOC.setEncoding(strEncoding);
		
        DocumentBuilder objDocumentBuilder = null;
				
		try {
			objDocumentBuilder = XMLUtil.getDOMParser();
		} catch (ParserConfigurationException e) {

			objParams.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_NGD", "No se ha podido generar el DocumentBuilder del xml."));

			logger.writeTrace(10, 
					"No se ha podido generar el DocumentBuilder xml: " + TBSException.getStackTrace(e));
			return objParams;
		}
		
		// Unsigned input means no SIG stream and an empty or null signedData. Everything else is
		// handled as an existing signature in the else branch.
		if (objBufferedInputStreamSIG == null
				&& (objParams.getSignedData() == null || objParams.getSignedData().length() <= 0)) {
			// Parsing runs when there is a data stream, non-empty data, or an external URL list.
			// With external URLs alone, nothing is parsed into an original document and only
			// generateDataFiles runs.
			if (objBufferedInputStream != null || (objParams.getData() != null && objParams.getData().length > 0) || (objParams instanceof ParamsSignXAdESInfo && ((ParamsSignXAdESInfo)objParams).getExternalURLData() != null)) {

				byte[] datosFlujo = null;
				try {
					
					// reset() returns the stream to its mark, so the bytes read are the whole
					// marked content. The second reset after parsing leaves the stream at that
					// start again for whoever reads it next.
					if (objBufferedInputStream != null) {
						objBufferedInputStream.reset();
						datosFlujo = XMLDSigParamsChecker.readAndReset(objBufferedInputStream);
						objSignedDOC
								.setOriginalDocument(XMLUtil
										.doInputSourceParse(
												objDocumentBuilder,
												new ByteArrayInputStream(datosFlujo),
												strEncoding));
						objBufferedInputStream.reset();
					} else if (objParams.getData() != null) {
						objSignedDOC.setOriginalDocument(XMLUtil
								.doInputSourceParse(objDocumentBuilder,
										new ByteArrayInputStream(objParams.getData()),
										strEncoding));
					}
				} catch (Exception e) {
					// An empty input records the XMLCOMPONENT_PVS_ESD error but does not return.
					// Any other parse failure makes the content be kept as binary data, from the
					// stream bytes if they were read and otherwise from data. In both cases the
					// original document is cleared.
					if (e.getMessage().equals("Premature end of file.")) {
						logger.writeTrace(30, "El fichero especificado no contiene datos.");
						objParams.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_ESD", "El fichero especificado no contiene datos."));
					} else {
						objSignedDOC.setDocumentAsBinaryData(datosFlujo != null ? datosFlujo : objParams.getData());
					}
					objSignedDOC.setOriginalDocument(null);
				}
			
				// generateDataFiles gets the builder and the parameters, including the external
				// URLs. Each of its four checked exceptions is reported with the same
				// XMLCOMPONENT_PVS_EGDF code.
				ResultSignInfo objResultSignInfo = null;
				try {
					objSignedDOC.setEncoding(strEncoding);
					objResultSignInfo = objSignedDOC
								.generateDataFiles(objParams, objDocumentBuilder);
					
				} catch (TransformerException e) {
					logger.writeTrace(10, 
						"Error de generando DFs: " + TBSException.getStackTrace(e));
					objParams.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_EGDF", "Error de Generando DFs."));
					return objParams;
				} catch (IOException e) {
					logger.writeTrace(10, 
						"Error de generando DFs: " + TBSException.getStackTrace(e));
					objParams.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_EGDF", "Error de Generando DFs."));
					return objParams;
				} catch (SAXException e) {
					logger.writeTrace(10, 
						"Error de generando DFs: " + TBSException.getStackTrace(e));
					objParams.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_EGDF", "Error de Generando DFs."));
					return objParams;
				} catch (DigiDocException e) {
					logger.writeTrace(10, 
						"Error de generando DFs: " + TBSException.getStackTrace(e));
					objParams.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_EGDF", "Error de Generando DFs."));
					return objParams;
				}
				
				// A failure that generateDataFiles reports in its own result is passed on to the
				// caller as it is.
				if (objResultSignInfo.getResultInfo().getError()) {
					objParams.setResultInfo(objResultSignInfo.getResultInfo());
					return objParams;
				}
			}
		} else {
			// The signed input is read with a SAX-based factory. The digest algorithm identifier
			// comes from the request's digest setting, and the SIG stream takes precedence over
			// the signedData string.
			try {
				DigiDocFactory objDigiDocFactoryGD = new SAXDigiDocFactory();
				
				String strDigestAlgId =
					XMLUtil.getDigestAlgorithmNameSpaceByAsfConstantId(
						objParams.getDigestAlgorithm());
				
				if (objBufferedInputStreamSIG != null) {
					logger.writeTrace(10, 
						"Antes de readSignedDoc");
					objSignedDOC =
						objDigiDocFactoryGD.readSignedDoc(
							null,
							strDigestAlgId,
							objBufferedInputStreamSIG,
							objParams.getDataType().longValue());
				} else {
					// signedData is encoded with the encoding found above, so a string declaring
					// another charset is turned into bytes in that charset before parsing.
					objSignedDOC =
						objDigiDocFactoryGD.readSignedDoc(
							objParams.getSignedData().getBytes(strEncoding),
							strDigestAlgId,
							objParams.getDataType().longValue());
				}
				
			} catch (JAXBException e) {
				logger.writeTrace(10, 
					"Error Parseando XADES, Generando un SignedDoc: " + TBSException.getStackTrace(e));
				objParams.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_EPXGSD", "Error de Parseando XADES, Generando un SignedDoc."));
				return objParams;
			} catch (DigiDocException e) {
				logger.writeTrace(10, 
					"Error Parseando XADES, Generando un SignedDoc: " + TBSException.getStackTrace(e));
				objParams.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_EPXGSD", "Error de Parseando XADES, Generando un SignedDoc."));
				return objParams;
			} catch (UnsupportedEncodingException e) {
				logger.writeTrace(10, 
					"Error Parseando XADES, Generando un SignedDoc: " + TBSException.getStackTrace(e));
				objParams.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_EPXGSD", "Error de Parseando XADES, Generando un SignedDoc."));
				return objParams;
			}
				
			// checkSignedDocSignatures may also set the parent node for a sequential signature
			// that has one top signature.
			objParams = checkSignedDocSignatures(objParams, objSignedDOC);
			
			if (objParams.getResultInfo().getError()) {
				return objParams;
			}
			
			// A sequential XAdES-A (11) cannot be added over an existing XAdES-A signature
			if (objParams.getSequential()
					&& objParams.getSignSubType().intValue()
							== 11) {
				// Every signature is inspected, whatever its nesting. The subtype reader is chosen
				// by data type: 10 uses getSignatureSubType132 and anything else uses
				// getSignatureSubType122.
				for (int i = 0; i < objSignedDOC.countSignatures(); i++) {
					SignatureType objSignatureType =
						objSignedDOC.getSignature(i);
					
					int subType = 0;
					if(objParams.getDataType().longValue() == 10){
						subType = objSignedDOC.getSignatureSubType132(objSignatureType);
					}else{
						subType = objSignedDOC.getSignatureSubType122(objSignatureType);
					}
					
					if (subType == 11) {
						logger.writeTrace(
							10,
							"No se generean Secuenciales de tipo A sobre " +
							"un xades tipo A., ya que implicaría modificar" +
							" las firmas anteriores.");
						objParams.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_NSAA", "No se generean Secuenciales de tipo A sobre un xades tipo A."));
						return objParams;
					}
				}
			}
		}
		
		logger.writeTrace(30, "SignedDoc analizado y verificado");
		// The document is stored before XPath resolution, so an XPath failure below still leaves
		// the SignedDoc on the returned object along with the error.
		objParams.setSignedDoc(objSignedDOC);
		
		// With no targets, this early return keeps any parent node that checkSignedDocSignatures
		// set for a sequential signature. When targets exist, the loop below overwrites it.
		if (objParams.getXPathsSignatureTargets() == null
				|| objParams.getXPathsSignatureTargets().length == 0) {
			logger.writeTrace(30, "Saliendo de parseVerifyAndStore");
			return objParams;
		}

		logger.writeTrace(
			30,
			"pasamos a verificar los XPATHs sobre el XML parseado");

		Node[] nodeParentesToInsertSig =
			new Node[objParams.getXPathsSignatureTargets().length];
		
		// One parent node per target, in the same order as the targets. A null or empty target
		// means the document's first element-type child is used, so comments and processing
		// instructions before it are skipped.
		for (int i = 0; i < objParams.getXPathsSignatureTargets().length; i++) {
			if (objParams.getXPathsSignatureTargets()[i] == null
					|| objParams.getXPathsSignatureTargets()[i].equals("")) {
				Node hijo =
					objSignedDOC.getOriginalDocument().getFirstChild();
				logger.writeTrace(20, "Verificamos el primer nodo:" + hijo.toString());
				// Advances over siblings until one is an element node. The log text says the
				// signature then goes last in the document.
				while (hijo.getNodeType() != Node.ELEMENT_NODE) {
					hijo = hijo.getNextSibling();
					if (hijo == null) {
						logger.writeTrace(20, "Siguiente hermano nulo");
					} else {
						logger.writeTrace(20, "Siguiente hermano: " + hijo.toString());
					}
				}
				logger.writeTrace(20, "Tipo del nodo elegido" + hijo.getNodeType());
				nodeParentesToInsertSig[i] = hijo;
				logger.writeTrace(
					20,
					"la firma sea el ultimo elemento del documento");
			} else {

				// The XPath is evaluated with JXPath directly over the DOM of the original
				// document. A missing node and any exception, such as a malformed expression, both
				// end with XMLCOMPONENT_PVS_PNE.
				try {
					JXPathContext objJXPathContext = JXPathContext.newContext(objSignedDOC.getOriginalDocument());
					
					Pointer objPointerToParent = objJXPathContext.getPointer(objParams.getXPathsSignatureTargets()[i]);
					Node hijo = (Node)objPointerToParent.getNode();
					

					if (hijo != null) {
						logger.writeTrace(30, "XPath encontrado ...");
						nodeParentesToInsertSig[i] = hijo;
					}else{
						logger.writeTrace(10, "Parent element no encontrado.");
						objParams.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_PNE", "Parent element no encontrado."));
						return objParams;
					}
				} catch (Exception e) {
					logger.writeTrace(10, "Parent element no encontrado.");
					objParams.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_PNE", "Parent element no encontrado."));
					return objParams;
				}

			}
		}
		
		// Replaces any parent node set earlier with the nodes resolved from the targets.
		objParams.setParentNodeToInsert(nodeParentesToInsertSig);
		
		logger.writeTrace(30, "Saliendo de parseVerifyAndStore");
		return objParams;
	}
	
	/**
	 * Checks an existing signed document against the request and returns the same parameter
	 * object. It requires at least one signature. In sequential mode, except for type 1, it
	 * decides whether an XPath is needed, based on the number of top signatures. In parallel mode
	 * with type 2, the new signer's IDs must match the references of the first signature.
	 */
	private static ParamsSignXAdESParsedInfo checkSignedDocSignatures(
		ParamsSignXAdESParsedInfo objParams,
		SignedDoc objSignedDOC) {
		
		ParamsSignXAdESParsedInfo retParamsXAdESToSign = objParams;
		
		if (objSignedDOC.countSignatures() <= 0) {
			logger.writeTrace(10, 
				"Se ha proporcionado un XML firmado o XADES que no contiene" +
				" ninguna firma.");
			retParamsXAdESToSign.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_NS", "Se ha proporcionado un XML firmado o XADES que no contiene " +
				"ninguna firma."));
			return retParamsXAdESToSign;
		}
		
		// Sequential mode with sign type 1 skips these placement rules entirely.
		if (objParams.getSequential()
				&& objParams.getSignType().intValue()
						!= 1) {
			boolean needXPath = false;
			
			// With two or more top signatures there is no single place to put a counter-signature,
			// so the caller must give exactly one non-null XPath. With exactly one top signature,
			// XPaths are forbidden.
			if (objSignedDOC.getTopSignatures().size() > 1) {
				needXPath = true;
			}
			
			if (needXPath
					&& (objParams.getXPathsSignatureTargets() == null
							|| objParams.getXPathsSignatureTargets().length != 1
							|| objParams.getXPathsSignatureTargets()[0]
									== null)) {
				logger.writeTrace(
					10,
					"Hay más de un top signature al que añadir firmas, luego " +
					"no se puede generar un envelopedCounterSig, luego deben" +
					" proporcionar exactamente un xPath para situar la" +
					" primera firma secuencial");
				retParamsXAdESToSign.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_FS1XP", "Firma Secuencial. Debe venir 1 destino XPath para colocar la primera."));
				return retParamsXAdESToSign;
			}
			
			if (!needXPath
					&& objParams.getXPathsSignatureTargets() != null
					&& objParams.getXPathsSignatureTargets().length != 0) {
				logger.writeTrace(
					10,
					"Hay solo 1 top signature al que añadir firmas, " +
					"luego no se deben proporcionar xPaths.");
				retParamsXAdESToSign.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_PUXP", "Hay solo 1 top signature al que añadir firmas, " +
					"luego no se deben proporcionar xPaths."));
				return retParamsXAdESToSign;
			}
			
			// The single top signature is looked up in the original document by its Id attribute,
			// and that element becomes the parent where the new signature is inserted.
			if (!needXPath) {
				Node nodoParentFirma;
				try {
					nodoParentFirma =
						XMLUtil.getNodeById(
							objSignedDOC.getOriginalDocument(),
							((SignatureType) objSignedDOC.getTopSignatures().get(
									0)).getId());
				} catch (TransformerException e) {
					logger.writeTrace(10, "Top signature no encontrada.");
					retParamsXAdESToSign.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_PVS_TSNE", "Top signature no encontrada."));
					return retParamsXAdESToSign;
				}
				
				
				Node[] nodeParentesToInsertSig = new Node[1];
				nodeParentesToInsertSig[0] = nodoParentFirma;
				
				retParamsXAdESToSign.setParentNodeToInsert(nodeParentesToInsertSig);
			}
		}
		
		// idsToSign cannot be null here: checkIdsToSign, which runs before parsing, rejects type 2
		// requests with a null or empty ID list.
		if (!objParams.getSequential()
				&& objParams.getSignType().intValue()
						== 2
				&& objSignedDOC.countSignatures() > 0) {
			SignatureType signature = objSignedDOC.getSignature(0);
			ArrayList lsIds = new ArrayList();
			List lsRefs = signature.getSignedInfo().getReference();
			for (int i = 0; i < lsRefs.size(); i++) {
				ReferenceType ref = (ReferenceType) lsRefs.get(i);
				// Only references whose Type is null or empty are compared, and a leading '#' is
				// removed from the URI. For example, URIs "#a" and "#b" plus one reference with a
				// Type set give ["a","b"]. Then {"b","a"} passes, {"a"} fails on size, and
				// {"a","c"} fails on membership.
				if (ref.getType() == null
						|| ref.getType().equals("")) {
					String uri = ref.getURI();
					if (!uri.equals("")) {
						uri = uri.substring(1);
					}
					lsIds.add(uri);
				}
			}
			
			if (lsIds.size() != objParams.getIdsToSign().length) {
				logger.writeTrace(
					10,
					"Firma Paralela: Los IDs del nuevo firmante deben ser " +
					"los mismos IDs que el firmante original.");
				retParamsXAdESToSign.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_CSP_IDsDI", "Firma Paralela: Los IDs del nuevo firmante deben ser " +
					"los mismos IDs que el firmante original."));
				return retParamsXAdESToSign;
			}
			
			for (int j = 0; j < objParams.getIdsToSign().length; j++) {
				if (!lsIds.contains(objParams.getIdsToSign()[j])) {
					logger.writeTrace(
						10,
						"Firma Paralela: Los IDs del nuevo firmante deben ser " +
						"los mismos IDs que el firmante original.");
					retParamsXAdESToSign.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_CSP_IDsDI", "Firma Paralela: Los IDs del nuevo firmante deben ser " +
						"los mismos IDs que el firmante original."));
					return retParamsXAdESToSign;
				}
			}
		}
		
		return retParamsXAdESToSign;
	}
	
	/**
	 * Builds the same list as the loop in checkSignedDocSignatures: the URIs of references with no
	 * Type, with the leading character removed from non-empty URIs, and an empty URI kept as "".
	 */
	private static ArrayList getSignedReferenceIds(SignatureType signature) {
		ArrayList ids = new ArrayList();
		List lsRefs = signature.getSignedInfo().getReference();
		for (int i = 0; i < lsRefs.size(); i++) {
			ReferenceType ref = (ReferenceType) lsRefs.get(i);
			if (ref.getType() == null
					|| ref.getType().equals("")) {
				String uri = ref.getURI();
				if (!uri.equals("")) {
					uri = uri.substring(1);
				}
				ids.add(uri);
			}
		}
		return ids;
	}
	
	/**
	 * Checks that the sign type fits the supplied data, URLs, signer count and existing signature,
	 * and returns the first mismatch as an error.
	 */
	private static ResultInfo checkTypeCompatibility(ParamsSignXAdESInfo objParams, InputStream objBufferedInputStream,
			InputStream objBufferedInputStreamSIG) {
		logger.writeTrace(20, "Entrando en compruebaCompatibilidadesTipos");

		// External detached signing (type 3) must not carry inline data or encoded data. The
		// signed content is referenced from outside, and such a request is rejected.
		if( (objParams.getSignType().intValue() == 3) &&
				( (objParams.getData() != null && !"".equals(objParams.getData())) ||
						(objParams.getDataEncoded() != null && !"".equals(objParams.getDataEncoded())))){
			logger.writeTrace(10, "Data y DataEncoded distinto de null en firma detached externa. Parametros incorrectos");
			return new ResultInfo(true, "XMLCOMPONENT_CPX_PDEE", "Parametros erróneos en firma detached externa");
		}
		
		if(objParams.getSignType().intValue() == 3
				&& objParams.getIdsToSign() != null && objParams.getIdsToSign().length > 0){
			logger.writeTrace(10, "Firma detached externa de nodos aislados, no se soporta");
			return new ResultInfo(true, "XMLCOMPONENT_CPX_PDEE2", "Firma detached externa de nodos aislados, no se soporta"); 
		}
		
		// The fourth flag of the mask derived from the combination setting must match
		// includeSubjectKeyIdentifier. If either is set without the other, the request fails.
		boolean[] signingCertificateAndKeyInfoCombinationMask = UtilXMLDSig.getSigningCertificateAndKeyInfoCombinationMask(objParams.getSigningCertificateAndKeyInfoCombination());

		if( (!objParams.getIncludeSubjectKeyIdentifier() && signingCertificateAndKeyInfoCombinationMask[3]) ||
				(objParams.getIncludeSubjectKeyIdentifier() && !signingCertificateAndKeyInfoCombinationMask[3]) ){
			logger.writeTrace(10, "Error por incongruencia entre parámetros getIncludeSubjectKeyIdentifier() y  getSigningCertificateAndKeyInfoCombination().");
			return new ResultInfo(true, "XMLCOMPONENT_CPX_EIP", "Error por incongruencia entre parámetros getIncludeSubjectKeyIdentifier() y  getSigningCertificateAndKeyInfoCombination().");
		}

		
		
		// Inline data and an external URL list are exclusive, whatever the sign type.
		if (objParams.getData() != null && objParams.getExternalURLData() != null){ 
			logger.writeTrace(10, "Error al elegir entre simple detached o multiple detached.");
			return new ResultInfo(true, "XMLCOMPONENT_CPX_DEDN", "Error al elegir entre simple detached o multiple detached.");
		}
		
		int numExternalURLs = 0;
		ArrayList externalURLs = null;
		
		if (objParams.getExternalURLData() != null){
			numExternalURLs = objParams.getExternalURLData().size(); 
			externalURLs = objParams.getExternalURLData();
		}
		
		// A valid external URL is only allowed for an external detached signature
		for (int i= 0; i < numExternalURLs; i++){
			try{
				// A URL that parses as a URI is accepted only with type 3. An entry that fails to
				// parse is skipped by the empty catch and causes no error here.
				URI uri = new URI(new String((String)externalURLs.get(i)));
				if (objParams.getSignType().intValue() != 3){
					logger.writeTrace(10, "Solo se puede realizar una firma detached externa cuando se provee una url a firmar");
					return new ResultInfo(true, "XMLCOMPONENT_CPX_EIP2", "Solo se puede realizar una firma detached externa cuando se provee una url a firmar");
				}	
			}catch (Exception e){}
		}
		
		// In parallel mode, types 1 and 3 accept a certificate array only when it has exactly one
		// entry. A null array passes this test.
		if (!objParams.getSequential()
				&& objParams.getSignType().intValue()
						== 1
				&& (objParams.getSignatureCertificates() != null
						&& objParams.getSignatureCertificates().length != 1)){
			logger.writeTrace(
				10,
				"Se Permite 1 solo Firmante para ATACHED ENVELOPING en " +
				"firma paralela.");
			return new ResultInfo(true, "XMLCOMPONENT_CSP_P1F", "Se Permite 1 solo Firmante para ATACHED ENVELOPING en " +
				"firma paralela.");
		}
		
		// Types 1 and 3 in parallel mode also cannot take an existing signature, whether given as
		// plain or encoded signedData.
		if (!objParams.getSequential()
				&& objParams.getSignType().intValue()
						== 1
				&& (objParams.getSignedData() != null || objParams.getSignedDataEnc() != null)){
			logger.writeTrace(
				10,
				"Se Permite 1 solo Firmante para ATACHED ENVELOPING en " +
				"firma paralela.");
			return new ResultInfo(true, "XMLCOMPONENT_CSP_P1F", "Se Permite 1 solo Firmante para ATACHED ENVELOPING en " +
				"firma paralela.");
		}
		
		if (!objParams.getSequential()
				&& objParams.getSignType().intValue()
						== 3
				&& (objParams.getSignatureCertificates() != null
						&& objParams.getSignatureCertificates().length != 1)){ 

			logger.writeTrace(
				10,
				"Se permite 1 solo Firmante para DETACHED EXTERNA en firma " +
				"paralela.");
			return new ResultInfo(true, "XMLCOMPONENT_CSP_PDE", "Se permite 1 solo Firmante para DETACHED EXTERNA en firma " +
				"paralela.");
		}
		
		if (!objParams.getSequential()
				&& objParams.getSignType().intValue()
						== 3
				&& (objParams.getSignedData() != null || objParams.getSignedDataEnc() != null)){
			logger.writeTrace(
				10,
				"Se permite 1 solo Firmante para DETACHED EXTERNA en firma " +
				"paralela.");
			return new ResultInfo(true, "XMLCOMPONENT_CSP_PDE", "Se permite 1 solo Firmante para DETACHED EXTERNA en firma " +
				"paralela.");
		}
		
		// The enveloped/enveloping compatibility rules apply only when there is no fresh data and
		// some signed input exists. Type 0 cannot be built over an enveloping signature, and type
		// 1 only over one.
		if ((objParams.getData() == null || objParams.getData().length <= 0)
				&& objBufferedInputStream == null
				&& (objBufferedInputStreamSIG != null
						|| (objParams.getSignedData() != null
								&& objParams.getSignedData().length() > 0))) {
			if (objParams.getSignType().intValue()
					== 0
					&& objBufferedInputStreamSIG != null) {
				// The stream probe restores the stream's position afterwards, so the parser later
				// reads the SIG stream from its start.
				if (isEnvelopingStream(objBufferedInputStreamSIG)) {
					logger.writeTrace(10, "por inputstream.");
					logger.writeTrace(
						10,
						"No se puede producir una EnvelopED a partir de" +
						" una envelopING.");
					return new ResultInfo(true, "XMLCOMPONENT_CSP_NEEDFromEING", "No se puede producir una EnvelopED a partir de" +
						" una envelopING.");
				}
				if (objParams.getSignedData() != null
						&& isEnvelopingString(objParams.getSignedData())) {
					logger.writeTrace(10, "normal.");
					logger.writeTrace(
						10,
						"No se puede producir una EnvelopED a partir de" +
						" una envelopING.");
					return new ResultInfo(true, "XMLCOMPONENT_CSP_NEEDFromEING", "No se puede producir una EnvelopED a partir de" +
						" una envelopING.");
				}
			}
			
			if (objParams.getSignType().intValue()
					== 1
					&& objBufferedInputStreamSIG != null) {
				if (!isEnvelopingStream(objBufferedInputStreamSIG)) {
					logger.writeTrace(10, "por inputstream.");
					logger.writeTrace(
							10,
						"No se puede producir una EnvelopING a partir de" +
						" una envelopED.");
					return new ResultInfo(true, "XMLCOMPONENT_CSP_NEEDFromED", "No se puede producir una EnvelopING a partir de" +
						" una envelopED.");
				}
				if (objParams.getSignedData() != null
						&& !isEnvelopingString(objParams.getSignedData())) {
					logger.writeTrace(10, "normal.");
					logger.writeTrace(
						10,
						"No se puede producir una EnvelopING a partir de" +
						" una envelopED.");
					return new ResultInfo(true, "XMLCOMPONENT_CSP_NEEDFromED", "No se puede producir una EnvelopING a partir de" +
						" una envelopED.");
				}
			}
		}
		
		logger.writeTrace(30, "Saliendo de compruebaCompatibilidadesTipos");
		
		return new ResultInfo(false,"","");
	}
	
	/**
	 * Decides from the start of the text whether it is an enveloping signature. It does so by
	 * looking for a root element named Signature, either unprefixed or with a prefix that ends
	 * before index 10.
	 */
	private static boolean isEnvelopingString(String data) {
		logger.writeTrace(30,
			"<?xml: " + data.indexOf("<?xml"));
		logger.writeTrace(30,
			"?>: " + data.indexOf("?>"));
		// Removes the declaration by cutting three characters past "?>". For example "<?xml
		// version=\"1.0\"?>\n<ds:Signature" becomes "<ds:Signature", which matches because
		// ":Signature" is found at index 3.
		if (data.startsWith("<?xml")) {
			logger.writeTrace(30, "<?xml");
			data = data.substring(data.indexOf("?>") + 3);
		}
		logger.writeTrace(
			30,
			"data:" + data.substring(0, 30));
		
		if (data.startsWith("<Signature")) {
			logger.writeTrace(30, "Es una enveloping sin prefijo");
			return true;
		} else {
			if (data.indexOf(":Signature") > 0 && data.indexOf(":Signature") < 10) {
				logger.writeTrace(30, "Es un enveloping con prefijo de menos de 10 caracteres");
				return true;
			}
		}
		logger.writeTrace(30, "No es enveloping");
		return false;
	}
	
	/**
	 * Peeks at the first tag of the stream to decide whether it is an enveloping signature. It
	 * needs mark support: without it the answer is false, and the stream is reset to the mark
	 * before returning.
	 */
	private static boolean isEnvelopingStream(InputStream data) {
		boolean blEnveloping = false;
		if (data.markSupported()) {
			try {
				// The mark limit is what is currently available, so the bytes read during the
				// probe stay inside the range that reset can restore.
				data.mark(data.available());
				byte[] bcaracteres = new byte[9];
				data.read(bcaracteres, 0, 5);
				String texto = new String(bcaracteres);
				// Skip the XML declaration up to the next '<'
				if (texto.substring(0, 5).equals("<?xml")) {
					int c;
					do {
						c = data.read();
					} while (c != 60 && c != -1);
				}
				// After a declaration and its following '<' (byte 60), the next nine bytes are
				// compared with "Signature".
				int osc = 0;
				osc = data.read(bcaracteres, 0, 9);
				texto = new String(bcaracteres);
				if (osc > 0 && texto.substring(0, 9).equals("Signature")) {
					logger.writeTrace(30, "Es un enveloping sin prefijo");
					blEnveloping = true;
				} else {
					// Second attempt, for a prefixed element: the stream is reset and the
					// declaration skipped again. The first tag is then scanned up to '>' (byte
					// 62).
					data.reset();
					data.read(bcaracteres, 0, 5);
					texto = new String(bcaracteres);
					if (texto.substring(0, 5).equals("<?xml")) {
						int c;
						do {
							c = data.read();
						} while (c != 60 && c != -1);
					}
					// Look for ":Signature" in the first tag, up to its closing '>'
					String firma = ":Signature";
					int i = 0;
					int j = 0;
					// The characters of ":Signature" are matched in order, but other bytes between
					// them are skipped. For example, after a declaration, "ds:Signature xmlns=..."
					// reaches i=10 when the final 'e' is read.
					while (((j = data.read()) != 62) && (j != -1) && (i < 10)) {
						if (j == firma.charAt(i)) {
							i++;
						}
					}
					if (i == 10) {
						logger.writeTrace(30, "Es un enveloping con prefijo");
						blEnveloping = true;
					}
				}
				// Resets in both outcomes, so the caller's parser still starts at the mark.
				data.reset();
			} catch (IOException e) {
				logger.writeTrace(20, "Error al leer el InputStream");
			}
		} else {
			logger.writeTrace(20, "Marcas no suportadas");
		}
		if (!blEnveloping) {
			logger.writeTrace(30, "No es enveloping");
		}
		return blEnveloping;
	}
	
	/**
	 * Rejects data bytes that already hold a signature. Two parsers are tried in turn, an XMLDSig
	 * one and a SAX signed-document one. Any exception from a parser only means "not this kind of
	 * signature", so data neither parser accepts passes.
	 */
	private static ResultInfo checkBytesNotXadesSignature(byte[] data, long dataType, XMLComponent xmlComponent) {
		ResultInfo retResultInfo = new ResultInfo(false, "", "");
		
		if (data != null) {

			try {
				XMLDSigData objXMLDSigData 
					= XMLDSigData.getInstance(new String(data,
						XMLUtil.getEncoding(data, "UTF-8")), xmlComponent);
				if (objXMLDSigData.numeroFirmas() > 0) {
					logger.writeTrace(10, 
						"No se puede hacer una firma XADES sobre otra firma.");
					retResultInfo = new ResultInfo(true, "XMLCOMPONENT_SXAD_SIG", "No se puede hacer una firma XADES sobre otra firma.");
					return retResultInfo;
				}
			} catch (Exception e) {
				logger.writeTrace(20, "No se trata de una firma XMLDSig");
			}

			// The second probe reparses the text after Util.toWSSecurity and encodes it with the
			// encoding declared in that text.
			try {
				String strTData = Util.toWSSecurity(new String(data));
				String strEnco = XMLUtil.getEncoding(strTData, "UTF-8");
				SAXDigiDocFactory objDigi = new SAXDigiDocFactory();
				
				SignedDoc mSignedDoc = objDigi.readSignedDoc(strTData.getBytes(strEnco), dataType, null);
				mSignedDoc.setEncoding(strEnco);

				if (mSignedDoc.countSignatures() > 0) {
					logger.writeTrace(10, 
						"No se puede hacer una firma XADES sobre otra firma.");
					retResultInfo = new ResultInfo(true, "XMLCOMPONENT_SXAD_SIG", "No se puede hacer una firma XADES sobre otra firma.");
					return retResultInfo;
				}
			} catch (Exception e) {
				logger.writeTrace(20, "No se trata de una firma XAdES");
			}
			
			
		}

		return retResultInfo;
	}
	
	/**
	 * Same two probes as checkBytesNotXadesSignature, but for a stream. The stream is read once
	 * into bytes and both parsers get their own byte copy, so the caller's stream is not consumed
	 * by the checks.
	 */
	private static ResultInfo checkStreamNotXadesSignature(InputStream data, long dataType, XMLComponent xmlComponent) {
		ResultInfo retResultInfo = new ResultInfo(false, "", "");
		
		if (data != null) {
			byte[] bytes = null;

			try {
				// readAndReset is what gives the second probe its bytes as well. If it throws, the
				// first probe is skipped and bytes is still null.
				bytes = XMLDSigParamsChecker.readAndReset(data);
				XMLDSigData objXMLDSigData 
					= XMLDSigData.getInstance(new ByteArrayInputStream(bytes), xmlComponent);
				logger.writeTrace(20, 
					"AVAILABLE despues getInstance objBufferedInputStream: " + data.available());
				if (objXMLDSigData.numeroFirmas() > 0) {
					logger.writeTrace(10, 
						"No se puede hacer una firma XADES sobre otra firma.");
					retResultInfo = new ResultInfo(true, "XMLCOMPONENT_SXAD_SIG", "No se puede hacer una firma XADES sobre otra firma.");
					return retResultInfo;
				}
			} catch (Exception e) {
				logger.writeTrace(20, "No se trata de una firma XMLDSig");
			}
			
			try {
				SAXDigiDocFactory objSAXDigiDocFactory = new SAXDigiDocFactory();
				
				SignedDoc mSignedDoc = objSAXDigiDocFactory.readSignedDoc(new ByteArrayInputStream(bytes), dataType);

				if (mSignedDoc.countSignatures() > 0) {
					logger.writeTrace(10, 
						"No se puede hacer una firma XADES sobre otra firma.");
					retResultInfo = new ResultInfo(true, "XMLCOMPONENT_SXAD_SIG", "No se puede hacer una firma XADES sobre otra firma.");
					return retResultInfo;
				}
			} catch (Exception e) {
				logger.writeTrace(20, "No se trata de una firma XAdES");
			}
			
			
		}

		return retResultInfo;
	}
	
	/**
	 * Maps each subtype to the XMLComponent permission that covers it. Subtype 1 is always
	 * allowed. Values without a case, such as 0 or 5, are never allowed.
	 */
	private static ResultInfo checkSubTypeAllowed(Integer intSubType) {
		ResultInfo objResultInfo = new ResultInfo(false, "", "");

		boolean allowed = false;
		switch (intSubType.intValue()) {
			case 1 : {
				allowed = true;
				break;
			}
			case 2 : {
				allowed = XMLComponent.isXAdESEPESAllowed();
				break;
			}
			case 3 : {
				allowed = XMLComponent.isXAdESTAllowed();
				break;
			}
			case 4 : {
				allowed = XMLComponent.isXAdESCAllowed();
				break;
			}
			// Subtypes 6 and 7 share one permission, and 8, 9 and 10 share another.
			case 6 : {
				allowed = XMLComponent.isXAdESXAllowed();
				break;
			}
			case 7 : {
				allowed = XMLComponent.isXAdESXAllowed();
				break;
			}
			case 8 : {
				allowed = XMLComponent.isXAdESXLAllowed();
				break;
			}
			case 9 : {
				allowed = XMLComponent.isXAdESXLAllowed();
				break;
			}
			case 10 : {
				allowed = XMLComponent.isXAdESXLAllowed();
				break;
			}
			case 11 : {
				allowed = XMLComponent.isXAdESAAllowed();
				break;
			}
			default: {
				allowed = false;
				break;
			}
		}
		   
		if (!allowed){
			logger.writeTrace(10, 
				"Se ha solicitado generar un subtipo de firma no permitido.");
			objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CIP_TAG", "Se ha solicitado generar un subtipo de firma no permitido.");
		}
		return objResultInfo;	
	}

	/**
	 * Checks the subtype against the policy, timestamp and certificate options. Subtype 1 must
	 * have neither policy nor timestamp; subtype 2 needs a policy and no timestamp; 4 or higher
	 * needs verifySigningCerts equal to 2; 3 or higher needs a timestamp.
	 */
	private static ResultInfo checkSubTypeOptions(ParamsSignXAdESInfo params) {
		ResultInfo objResultInfo;
		// A policy counts as present when includePolicy is true or a PolicyInfo object is set.
		// Either one alone is enough to make subtype 1 fail, and to satisfy subtype 2.
		boolean blHayPolitica =
			params.getIncludePolicy().booleanValue()
				|| params.getPolicyInfo() != null;
		
		int subtipo = params.getSignSubType();
		
		objResultInfo = new ResultInfo();
		
		if ((subtipo == 1)) {
			if (blHayPolitica) {
				logger.writeTrace(
					10,
					"Si el cliente desea incluir una política debe"
						+ " solicitar un EPES o superior");
				objResultInfo =
					new ResultInfo(
						true,
						"XMLCOMPONENT_CSPC_BESCP",
						"Si el cliente desea incluir una política debe"
							+ " solicitar un EPES o superior");
				return objResultInfo;
			}

			if (params.getTimeStamp()) {
				logger.writeTrace(
					10,
					"Se ha especificado generar el subtipo XAdES-BES,"
						+ " incompatible con haber especificado que se quiere"
						+ " incluir TimeStamp.");
				objResultInfo =
					new ResultInfo(
						true,
						"XMLCOMPONENT_CSPC_BESCT",
						"Se ha especificado generar el subtipo XAdES-BES,"
							+ " incompatible con haber especificado que se quiere"
							+ " incluir TimeStamp.");
				return objResultInfo;
			}
		}

		if ((subtipo == 2)) {
			if (!blHayPolitica) {
				logger.writeTrace(
					10,
					"Se ha especificado generar el subtipo XAdES-EPES,"
						+ " incompatible con no haber especificado politica"
						+ " de firma.");
				objResultInfo =
					new ResultInfo(
						true,
						"XMLCOMPONENT_CSPC_EPESSP",
						"Se ha especificado generar el subtipo XAdES-EPES,"
							+ " incompatible con no haber especificado politica"
							+ " de firma.");
				return objResultInfo;
			}

			if (params.getTimeStamp()) {
				logger.writeTrace(
					10,
					"Se ha especificado generar el subtipo XAdES-EPES,"
						+ " incompatible con haber especificado que se quiere"
						+ " incluir TimeStamp.");
				objResultInfo =
					new ResultInfo(
						true,
						"XMLCOMPONENT_CSPC_EPESCT",
						"Se ha especificado generar el subtipo XAdES-EPES,"
							+ " incompatible con haber especificado que se quiere"
							+ " incluir TimeStamp.");
				return objResultInfo;
			}
		}
		
		// The branches after this one are else-ifs, so the timestamp rule is tested only when the
		// certificate rule passed. For example, subtype 6 with verifySigningCerts 2 and no
		// timestamp fails with XMLCOMPONENT_CSPC_TST.
		if ((subtipo >= 4)
				&& params.getVerifySigningCerts().intValue()
						!= 2) {
			logger.writeTrace(
				10,
				"Para realizar una firma en formato XAdES-C (o superior," +
				" X-LONG, A, etc.), debe incluir en setVerifySigningCerts() " +
				"el valor rallelio.libs.com.tbsolutions.xmlcomponent.util.Constants.SIGNING_CERT_FULL");
			objResultInfo =
				new ResultInfo(
					true,
					"XMLCOMPONENT_CSPC_CSF",
					"Para realizar una firma en formato XAdES-C (o superior," +
					" X-LONG, A, etc.), debe incluir en setVerifySigningCerts() " +
					"el valor rallelio.libs.com.tbsolutions.xmlcomponent.util.Constants.SIGNING_CERT_FULL");
			return objResultInfo;
		} else if ((subtipo >= 3)
				&& !params.getTimeStamp()) {
			logger.writeTrace(
				10,
				"Para poder generar un XADES-T el cliente debe habilitar la" +
				" generación de sellos");
			objResultInfo =
				new ResultInfo(
					true,
					"XMLCOMPONENT_CSPC_TST",
					"Para poder generar un XADES-T el cliente debe habilitar la" +
					" generación de sellos");
			return objResultInfo;
		} else if ((subtipo != 1)
				&& (subtipo != 2)
				&& (subtipo != 3)
				&& (subtipo != 4)
				&& (subtipo != 6)
				&& (subtipo != 7)
				&& (subtipo != 8)
				&& (subtipo != 9)
				&& (subtipo != 10)
				&& (subtipo != 11) ) {
			logger.writeTrace(
				10,
				"Se ha especificado generar un subtipo no reconocido como" +
				" subtipo de XAdES.");
			objResultInfo =
				new ResultInfo(
					true,
					"XMLCOMPONENT_CSPC_OTHERS",
					"Se ha especificado generar un subtipo no reconocido como" +
					" subtipo de XAdES.");
		} 
		return objResultInfo;
	}
	
    /**
     * Validates a verify request against the already parsed signedDoc. It may write a detected
     * data type back into objParams. After that it runs the implementation check, the shared check
     * and the subtype-upgrade check, in that order.
     */
    public static ResultInfo checkVerifyParams(ParamsVerifyXAdESInfo objParams, SignedDoc signedDoc) {
		logger.writeTrace(20, "Entrando en checkVerifyParams.");

		ResultInfo objResultInfo = new ResultInfo(false, "","");
		
		// Verification also accepts 0, which is then resolved from the data itself.
		if (objParams.getDataType().longValue() != 0L
			&& objParams.getDataType().longValue() != 5L
			&& objParams.getDataType().longValue() != 10L){
			objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CVP_FMT", "El DataType de la operacion no esta permitido para el tipo de parámetro de verificación.");
			return objResultInfo;
		}
		
		// Data type 0 means detect it from the XAdES namespace found in the data
		if (objParams.getDataType().longValue() == 0L) {
			String data = objParams.getData();
			if (data.indexOf(XMLConstants.XADES_1_3_2_NAMESPACE) >= 0) {
				objParams.setDataType(new Long(10L));
			} else {
				objParams.setDataType(new Long(5L));
			}
		}
		
		// Runs with the data type already fixed to 5 or 10. An exception from the implementation
		// check becomes the XMLCOMPONENT_CVP_IMPL error.
		try {
			objResultInfo =
				XMLComponent.getCheckParamsImpl().checkXAdESVerifyParams(objParams);
			
		} catch (Exception e) {
			logger.writeTrace(10, 
				"Se ha producido un error al realizar la comprobación " +
				"de los parámetros de verificación en la implementación.");
			objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CVP_IMPL","Se ha producido un error al realizar la comprobación de los parámetros de verificación en la implementación.");
		}
		
		if (objResultInfo.getError()){
			return objResultInfo;
		}
		
		// The shared verify checks run only when the implementation check passed.
		objResultInfo = ParamsChecker.checkVerifyParams(objParams);
		if (objResultInfo.getError()){
			return objResultInfo;
		}
		
		objResultInfo = checkVerifyUpdateSubType(objParams, signedDoc);
		if (objResultInfo.getError()){
			return objResultInfo;
		}
		
		logger.writeTrace(20, "Saliendo de checkVerifyParams.");

    	return objResultInfo;
    }
    
    /**
     * Same rule as the detection in checkVerifyParams: 10 when the XAdES 1.3.2 namespace string
     * appears anywhere in the text, otherwise 5.
     */
    private static long dataTypeFromNamespace(String xml) {
		if (xml.indexOf(XMLConstants.XADES_1_3_2_NAMESPACE) >= 0) {
			return 10L;
		} else {
			return 5L;
		}
	}
    
    
    /**
     * Checks the subtype found in the document and the requested upgrade. The upgrade must be
     * permitted, must be backed by the revocation and return or storage options, and must move to
     * a higher subtype. A requested subtype of 0 means no upgrade, and most of the upgrade rules
     * then pass.
     */
    private static ResultInfo checkVerifyUpdateSubType(ParamsVerifyXAdESInfo objParams, SignedDoc signedDoc) {
		ResultInfo objResultInfo;
		int iSubType = signedDoc.getXadesSubType();

		// A negative document subtype, which the log text says means mixed signature types, is
		// accepted without the permission check.
		if (iSubType < 0){
			logger.writeTrace(10, 
				"Existen firmas de distinto tipo en el XADES proporcionado " +
				"pero lo admitimos");
		}else{
			objResultInfo =
				checkSubTypeAllowed(Integer.valueOf(iSubType));
			if (objResultInfo.getError()) {
				objResultInfo.setSubCode("XMLCOMPONENT_CIP_TAV");
				objResultInfo.setMessage("Se ha solicitado verificar un subtipo de firma no permitido.");
			}
			
			if (objResultInfo.getError()) {
				return objResultInfo;
			}
		}
		
		
		// The target subtype is checked against the same permission table as signing subtypes, so
		// upgrading to 5 fails here.
		if (objParams.getSubtypeToUpdate().intValue() != 0) {
			objResultInfo = checkSubTypeAllowed(objParams.getSubtypeToUpdate());
			if (objResultInfo.getError()){
				return objResultInfo;
			}
		}
		

		// Upgrading to 4 or higher requires verifyCertPathRevocation to be true, with 111 exempt
		// from this rule. The null test on the subtype comes after a line that has already called
		// intValue on it.
		if ((objParams.getVerifyCertPathRevocation() == null ||
				!objParams.getVerifyCertPathRevocation())
			&& objParams.getSubtypeToUpdate() != null
			&& objParams.getSubtypeToUpdate().intValue() >= 4
			&& objParams.getSubtypeToUpdate().intValue() != 111){
			objResultInfo = new ResultInfo(true, "XMLCOMPONENT_CVP_STE",
				"Para realizar una actualización de la firma en verificación a"
				+ " un formato XAdES-C (o superior, X-LONG, A, etc.), debe"
				+ " incluir en setVerifyCertPathRevocation() el valor true.");
			return objResultInfo;
		}
		
		// The entity check on the XML runs only after the subtype rules above have passed. Its
		// sub-code and message are copied into a new result.
		ResultInfo resultInfoEntity = XMLUtil.checkEALEntityXML(objParams.getData());
		if(resultInfoEntity.getError()){
			logger.writeTrace(10,
					"No se supero el cheque de entidades en XML: " + resultInfoEntity.getMessage());
			return new ResultInfo(true, resultInfoEntity.getSubCode(), resultInfoEntity.getMessage());
		}
		
		logger.writeTrace(30, "Params to update: " + objParams.getSubtypeToUpdate());
		// An upgrade must produce something kept or returned: either registration in
		// non-repudiation or returning the updated signature has to be requested.
		if (!objParams.getRegisterOperationInNonRepudiation()
				&& !objParams.getReturnSignUpdated()
				&& objParams.getSubtypeToUpdate().intValue() != 0) {
			logger.writeTrace(10,
				"No se puede subir el formato de la firma si no se solicita:"
				+ " 1. Almacenar en no-repudio la firma, ó 2. Se solicita que"
				+ " la firma se devuelva en la verificación.");
			return new ResultInfo(true, "XMLCOMPONENT_CVXA_NORE",
					"No se puede subir el formato de la firma si no se solicita:"
				+ " 1. Almacenar en no-repudio la firma, ó 2. Se solicita que"
				+ " la firma se devuelva en la verificación.");
		}
			
		// A policy cannot be added after signing, so 2 is never a valid upgrade target.
		if (objParams.getSubtypeToUpdate().intValue() == 2) {
			logger.writeTrace(10,
				"No es posible anadir politica a un documento ya firmado.");
			return new ResultInfo(true, "XMLCOMPONENT_CVXA_EPES",
				"No es posible anadir politica a un documento ya firmado.");
		}
		// Upgrades to 4 or higher also need getCheckRevocation, which is a separate flag from
		// verifyCertPathRevocation checked above.
		if (!objParams.getCheckRevocation()
			&& objParams.getSubtypeToUpdate().intValue() >= 4) {
			logger.writeTrace(10,
				"Actualizacion Incorrecta por Revocacion. Se ha solicitado" +
				" incrementar el tipo de XAdES a tipo C o superior sin" +
				" habilitar la comprobaci\u00f3n de revocaci\u00f3n.");
			return new ResultInfo(true, "XMLCOMPONENT_CVXA_AIR",
				"Actualizacion Incorrecta por Revocacion. Se ha solicitado" +
				" incrementar el tipo de XAdES a tipo C o superior sin" +
				" habilitar la comprobaci\u00f3n de revocaci\u00f3n.");
		}
		// The upgrade must be strictly higher than the current subtype. For example, current 3
		// with target 3 fails, while current 3 with target 4 passes. A negative current subtype
		// lets any non-zero target pass.
		if ((objParams.getSubtypeToUpdate().intValue() != 0
			&& objParams.getSubtypeToUpdate().intValue() <= iSubType)) {
			logger.writeTrace(10,
				"Actualizacion Incorrecta. Se ha solicitado actualizar o" +
				" incrementar el tipo de XAdES y el proporcionado ya es de" +
				" este tipo o superior.");
			return new ResultInfo(true, "XMLCOMPONENT_CVXA_AI",
				"Actualizacion Incorrecta. Se ha solicitado actualizar o" +
				" incrementar el tipo de XAdES y el proporcionado ya es de" +
				" este tipo o superior.");
		}

		// Some upgrades are refused even though the number is higher: 6 to 7 or 10, 7 to 9, and 9
		// to 10. The pair 10 and 9 is already refused by the numeric test above.
		if (iSubType == 6
			&& (objParams.getSubtypeToUpdate().intValue() == 7 ||
				objParams.getSubtypeToUpdate().intValue() == 10)) {
			logger.writeTrace(10,
				"Actualizacion Incorrecta. Se ha solicitado actualizar o" +
				" incrementar el tipo de XAdES y el proporcionado ya es de" +
				" este tipo o superior.");
			return new ResultInfo(true, "XMLCOMPONENT_CVXA_AI",
				"Actualizacion Incorrecta. Se ha solicitado actualizar o" +
				" incrementar el tipo de XAdES y el proporcionado ya es de" +
				" este tipo o superior.");
		}
		if (iSubType == 7
			&& (objParams.getSubtypeToUpdate().intValue() == 6 ||
				objParams.getSubtypeToUpdate().intValue() == 9)) {
			logger.writeTrace(10,
				"Actualizacion Incorrecta. Se ha solicitado actualizar o" +
				" incrementar el tipo de XAdES y el proporcionado ya es de" +
				" este tipo o superior.");
			return new ResultInfo(true, "XMLCOMPONENT_CVXA_AI",
				"Actualizacion Incorrecta. Se ha solicitado actualizar o" +
				" incrementar el tipo de XAdES y el proporcionado ya es de" +
				" este tipo o superior.");
		}
		if (iSubType == 9 
			&& objParams.getSubtypeToUpdate().intValue() == 10) {
			logger.writeTrace(10,
				"Actualizacion Incorrecta. Se ha solicitado actualizar o" +
				" incrementar el tipo de XAdES y el proporcionado ya es de" +
				" este tipo o superior.");
			return new ResultInfo(true, "XMLCOMPONENT_CVXA_AI",
				"Actualizacion Incorrecta. Se ha solicitado actualizar o" +
				" incrementar el tipo de XAdES y el proporcionado ya es de" +
				" este tipo o superior.");
		}
		if (iSubType == 10 
				&& objParams.getSubtypeToUpdate().intValue() == 9) {
				logger.writeTrace(10,
					"Actualizacion Incorrecta. Se ha solicitado actualizar o" +
					" incrementar el tipo de XAdES y el proporcionado ya es de" +
					" este tipo o superior.");
				return new ResultInfo(true, "XMLCOMPONENT_CVXA_AI",
					"Actualizacion Incorrecta. Se ha solicitado actualizar o" +
					" incrementar el tipo de XAdES y el proporcionado ya es de" +
					" este tipo o superior.");
			}
		
		objResultInfo = new ResultInfo(false, "","");
		
		return objResultInfo;
    }
    
    /**
     * Runs the subtype permission check and, on failure, replaces the sub-code and message with
     * the verify-specific ones. This is the same recoding that checkVerifyUpdateSubType does
     * inline.
     */
    private static ResultInfo checkVerifySubTypeAllowed(int iSubType) {
		ResultInfo objResultInfo = checkSubTypeAllowed(Integer.valueOf(iSubType));
		if (objResultInfo.getError()) {
			objResultInfo.setSubCode("XMLCOMPONENT_CIP_TAV");
			objResultInfo.setMessage("Se ha solicitado verificar un subtipo de firma no permitido.");
		}
		return objResultInfo;	
	}

}

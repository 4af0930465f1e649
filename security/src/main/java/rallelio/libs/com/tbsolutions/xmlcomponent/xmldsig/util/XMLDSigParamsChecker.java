/*
 * Validates the parameters of XMLDSig signing and verification requests, reporting each problem as
 * a ResultInfo carrying an error flag, a subcode and a message. For signing,
 * checkXMLSignatureParams checks the data type, runs the implementation checks from XMLComponent
 * and then checkSignParamsInternal. Only when all of these pass does it copy the parameters into a
 * fresh ParamsSignXMLInfo. The internal check enforces the enveloped, detached, sequential and
 * parallel multi-signature rules, and for parallel co-signing compares the requested IDs with
 * those referenced by the existing signature. Verification runs a similar chain that ends in
 * subtype checks through isSubTypeAllowed.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.signature.SignatureTypeGetter;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.ParamsChecker;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl.SAXDigiDocFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXMLInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyXmlInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.XMLDSigServer;
import rallelio.libs.org.apache.xml.security.signature.XMLSignature;

public class XMLDSigParamsChecker 
{
	private static Log log = UtilLogs.getLog(XMLDSigParamsChecker.class);
	
	public static ParamsSignXMLInfo checkXMLSignatureParams(ParamsSignXMLInfo params,XMLComponent xmlComponent) throws Exception
	{
		// Delegates with null document and timestamp streams, so the stream-based
		// existing-signature check is skipped, because checkStreamNotSignature returns no error
		// for null input.
		return checkXMLSignatureParams(params,null,null,xmlComponent);
	}
	
	public static ParamsSignXMLInfo checkXMLSignatureParams(ParamsSignXMLInfo params,InputStream is,InputStream isTSA,XMLComponent xmlComponent)
	{
		log.writeTrace(20,"Entrando en checkSignatureParams.");
		// The result starts with a non-error ResultInfo, and each early return replaces it with
		// the failing one. The other fields are filled only when every check passes.
		ParamsSignXMLInfo resultValue = new ParamsSignXMLInfo();
		ResultInfo resultInfo = new ResultInfo(false,"","");
		resultValue.setResultInfo(resultInfo);		
		
		// CHECK DATA TYPE
		if (params.getDataType().longValue()!=2L) 
		{
			// Signing accepts only data type 2; any other value, for example 0, fails here before
			// the implementation checks run.
			resultInfo = new ResultInfo(true,"XMLCOMPONENT_CSP_FMT","El DataType de la operacion no esta permitido para el tipo de parámetro de verificación.");
			resultValue.setResultInfo(resultInfo);
			return resultValue;
		}
		// CHECK IMPLEMENTACION
		try 
		{
			// Implementation-specific validation runs before the generic checks. An exception
			// thrown by it is turned into the XMLCOMPONENT_CSP_IMPL error instead of being
			// propagated.
			resultInfo = XMLComponent.getCheckParamsImpl().checkXMLDSigSignatureParams(params);
			if (resultInfo.getError())
			{
				resultValue.setResultInfo(resultInfo);
				return resultValue;
			}
		} catch (Exception e){
			log.writeTrace(10,"Se ha producido un error al realizar la comprobación de los parámetros de firma en la implementación.");
			resultInfo = new ResultInfo(true,"XMLCOMPONENT_CSP_IMPL","Se ha producido un error al realizar la comprobación de los parámetros de firma en la implementación.");
			resultValue.setResultInfo(resultInfo);
			return resultValue;
		}	
		
		// CHECK_SIGN_PARAMS
		resultInfo = checkSignParamsInternal(params,is,isTSA,xmlComponent);
		    
		if (resultInfo.getError())
		{
			log.writeTrace(10,"Se ha producido un error al realizar la comprobación de los parámetros de firma.");				
			resultValue.setResultInfo(resultInfo);
			return resultValue;
		}
		
		// COPIA DE PARAMETROS EN FORMATOS INTERNOS
		try 
		{
			// Copying into internal formats happens only after all validations have passed. An
			// UnsupportedEncodingException raised during the copy becomes XMLCOMPONENT_CSP_CNS.
			ParamsChecker.copiaParams(params,resultValue);
		}
		catch (UnsupportedEncodingException e)
		{
			log.writeTrace(10,"Error transformando el string de caracteres. Codificacion no soportada.");
			resultInfo = new ResultInfo(true,"XMLCOMPONENT_CSP_CNS","Error transformando el string de caracteres. Codificacion no soportada.");
			resultValue.setResultInfo(resultInfo);
			return resultValue;
		}
		
		// Valor del parámetro enveloped
		resultValue.setEnveloped(params.getEnveloped());
		
		// Valor del XPath para firma
		resultValue.setXMLParentElement(params.getXMLParentElement());
		
		log.writeTrace(20,"Saliendo de checkSignatureParams.");
		return resultValue;
	}
	
	/**
	 * Applies the signing rules in a fixed order and returns the first failure, so when several
	 * rules are broken only the earliest one is reported. It also mutates params: a one-element ID
	 * list holding an empty or null ID is replaced with null, and the later checks rely on that.
	 */
	private static ResultInfo checkSignParamsInternal(ParamsSignXMLInfo params,InputStream is,InputStream isTSA,XMLComponent xmlComponent)
	{
		ResultInfo resultInfo = new ResultInfo(false,"","");
				
		// The subtype stays 0 unless a timestamp is requested, in which case it becomes 3, the
		// only value isSubTypeAllowed can reject.
		Integer subType = 0;
		
		// Subtipo 3: firma con sello de tiempo
		if (params.getTimeStamp())
			subType = 3;
		
		resultInfo  = isSubTypeAllowed(subType);
		if (resultInfo.getError())
			return resultInfo;
		
		// COMPROBACIONES DE PARAMETROS
		// Comprobación de parámetros generales comunes
		resultInfo = ParamsChecker.checkSignatureParams(params,is,isTSA);
		if (resultInfo.getError())
			return resultInfo;
		
		// Una lista con un único ID vacío equivale a no indicar IDs
		if ((params.getIdsToSign()!=null) && 
			(params.getIdsToSign().length == 1) &&
			("".equals(params.getIdsToSign()[0]) || (params.getIdsToSign()[0] == null))) 
			params.setIdsToSign(null);
		
		// Para firmas enveloped de todo el documento
		// comprobar que no tiene ya una firma digital
		if (params.getEnveloped() && ((params.getIdsToSign()==null)||(params.getIdsToSign().length==0))) 
		{
			// Enveloped signing of the whole document (no IDs after normalisation) requires that
			// neither the byte data nor the stream already holds a signature. Each of the two
			// checks passes when its input is null.
			resultInfo = checkBytesNotSignature(params.getData(),xmlComponent);
			if (resultInfo.getError()) 
				return resultInfo;
			
			resultInfo = checkStreamNotSignature(is,xmlComponent);
			if (resultInfo.getError()) 
				return resultInfo;								
		}
		
		// Si es enveloping, no puede tener XPath para definir el parentElement
		if (!params.getEnveloped() && 
			params.getXMLParentElement() != null && !params.getXMLParentElement().equals(""))
		{
			// A request with enveloped false and a non-empty parent-element XPath is rejected; a
			// null or empty XPath passes.
			log.writeTrace(10,"Parametros incompatibles. Una attached enveloping con xpath.");
			resultInfo = new ResultInfo(true,"XMLCOMPONENT_CHSP_PI","Parametros incompatibles. Una attached enveloping con xpath.");
			return resultInfo;			
		}
		
		// Si se proporcionan IDs para firma, comprobar que no hay IDs repetidos
		if ((params.getIdsToSign()!=null) && (params.getIdsToSign().length>0))
		{
			// Each ID is put in as a map key, so repeats collapse and a smaller map means a
			// duplicate. For example, {a, b, a} gives 2 keys against a length of 3. A null ID
			// counts as a key like any other.
			HashMap mapIds = new HashMap();
			for(int iId=0; iId<params.getIdsToSign().length; iId++)
				mapIds.put(params.getIdsToSign()[iId],null);
			
			if (mapIds.size()!=params.getIdsToSign().length) 
			{
				log.writeTrace(30, "Hay ids repetidos en la lista de ids a firmar.");
				resultInfo = new ResultInfo(true,"XMLCOMPONENT_CHSP_IDRP","Hay ids repetidos en la lista de ids a firmar.");
				return resultInfo;
			}
		}
		
		// No puede ser una firma enveloped detached
		if (params.getDetached() && params.getEnveloped())
		{
			// Detached and enveloped together are rejected whatever the number of signers.
			resultInfo = new ResultInfo(true, "XMLCOMPONENT_XSG_PID","Parámetros incorrectos: la firma detached no puede ser enveloped.");
			log.writeTrace(10, "Parámetros incorrectos: la firma detached no puede ser enveloped.");
			return resultInfo;
		}
	
		// A non-empty signedData means the new signature joins an existing one; that, or more than
		// one certificate, triggers the multi-signature rules below. The locals are used as they
		// stand: attached holds getDetached, enveloping holds getEnveloped, and paralell is the
		// negation of sequential.
		boolean existPreviousSignature = (params.getSignedData() != null) && params.getSignedData().length() > 0;
		boolean attached = params.getDetached();
		boolean enveloping = params.getEnveloped();
		boolean sequential = params.getSequential();
		boolean paralell = !sequential;
		
		String[] idsToSign = params.getIdsToSign();
		// Validación de parámetros de las múltiples firmas
		// Firma múltiple secuencial, no puede ser enveloped
		if ( (params.getSignatureCertificates().length > 1 || existPreviousSignature)&&(enveloping && sequential))
		{
			// With several certificates or an existing signature, sequential signing with
			// getEnveloped true is refused.
			resultInfo = new ResultInfo(true, "XMLCOMPONENT_XSG_PIS","Parámetros incorrectos: la firma múltiple secuencial debe ser enveloping.");
			log.writeTrace(10, "Parámetros incorrectos: la firma múltiple secuencial debe ser enveloping.");

			return resultInfo;		
		}

		// Firma paralela, debe ser enveloped
		if ((params.getSignatureCertificates().length > 1 || existPreviousSignature)&&((attached || !enveloping) && paralell))
		{
			// Parallel signing in the same situation needs getEnveloped true and getDetached
			// false. For example, enveloped false with parallel mode fails here.
			resultInfo = new ResultInfo(true, "XMLCOMPONENT_XSG_PIP","Parámetros incorrectos: la firma múltiple en paralelo debe ser enveloped.");
			log.writeTrace(10, "Parámetros incorrectos: la firma múltiple en paralelo debe ser enveloped.");
			return resultInfo;		
		}
		
		// Firma secuencial, firma todo el documento
		if ((params.getSignatureCertificates().length > 1 || existPreviousSignature)&&(sequential && (idsToSign != null && idsToSign.length > 0)))
		{
			// Sequential multi-signing must cover the whole document, so a non-empty ID list
			// fails; a null or empty array passes.
			resultInfo = new ResultInfo(true, "XMLCOMPONENT_XSG_PSD","Parámetros incorrectos: la firma múltiple secuencial debe firmar el documento entero.");
			log.writeTrace(10, "Parámetros incorrectos: la firma múltiple secuencial debe firmar el documento entero.");
			return resultInfo;		
		}
		
		// Segundo firmante secuencial
		if ((params.getSignatureCertificates().length > 1 || existPreviousSignature)&&(attached && sequential))
		{
			// Sequential multi-signing with getDetached true is refused. Detached plus enveloped
			// has already failed earlier, so only non-enveloped detached requests reach this
			// check.
			resultInfo = new ResultInfo(true, "XMLCOMPONENT_XSG_PPD","Parámetros incorrectos: no puede haber un segundo firmante secuencial con firma detached.");
			log.writeTrace(10, "Parámetros incorrectos: no puede haber un segundo firmante secuencial con firma detached.");
			return resultInfo;		
		}
		
		// Comprobación de firma a añadir paralelamente, el nuevo firmante debe firmar
		// los mismos IDs que el firmante anterior
		
		if (existPreviousSignature && (!sequential))
		{
			try 
			{
				XMLDSigData xmldSigObj;
				// For a parallel co-signature, only the first signature in signedData is parsed,
				// and its Reference URIs are compared with the requested IDs.
				xmldSigObj = XMLDSigData.getInstance(params.getSignedData(),xmlComponent);
				XMLSignature origSignature = new XMLSignature((Element)xmldSigObj.getSignature(0),"");
				ArrayList originalIds = getReferenceIds(origSignature);
				 
				// Si el nuevo firmante firma todo el contenido, el firmante anterior
				// también debe haberlo firmado entero: salir OK
				if (idsToSign == null)
				{
					// A null ID list means the whole document. It matches only when the original's
					// sole non-timestamp reference has an empty URI; for example, references ""
					// and "#TimeStamp" give [""] and pass.
					if (originalIds.size() == 1 && originalIds.get(0).equals("")) 
						return resultInfo = new ResultInfo(false, "", "");
					else
					{
						log.writeTrace(10, "Firma Paralela: Los IDs del nuevo firmante deben ser los mismos IDs que el firmante original.");
						resultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_IDsDI","Firma Paralela: Los IDs del nuevo firmante deben ser los mismos IDs que el firmante original.");
						return resultInfo;	
					}
				}
				// The requested IDs are already known to be unique, so equal length plus
				// containment means both sets of IDs are the same; order does not matter.
				if (originalIds.size() != idsToSign.length)
				{
						log.writeTrace(10, "Firma Paralela: Los IDs del nuevo firmante deben ser los mismos IDs que el firmante original.");
						resultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_IDsDI","Firma Paralela: Los IDs del nuevo firmante deben ser los mismos IDs que el firmante original.");
						return resultInfo;	
				}
				
				for (int i=0;i<idsToSign.length;i++)
				{
					if (!originalIds.contains(idsToSign[i]))
					{	
						log.writeTrace(10, "Firma Paralela: Los IDs del nuevo firmante deben ser los mismos IDs que el firmante original.");
						resultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_IDsDI","Firma Paralela: Los IDs del nuevo firmante deben ser los mismos IDs que el firmante original.");
						return resultInfo;	
					}	
				}
			} catch (Exception e){
				// Any failure to parse signedData or read its references is reported with the same
				// ID-mismatch subcode.
				log.writeTrace(10, "No se trata de una firma");
				resultInfo = new ResultInfo(true, "XMLCOMPONENT_CSP_IDsDI","Firma Paralela: Los IDs del nuevo firmante deben ser los mismos IDs que el firmante original.");
				return resultInfo;	
			} 
		}		
		return resultInfo = new ResultInfo(false,"","");
	}

	/**
	 * Método para obtener los IDs referenciados por la firma
	 */
	private static ArrayList getReferenceIds(XMLSignature xmls)
	{
		// Collects the URI of each Reference child of SignedInfo, using the XMLDSigServer prefix
		// when one is set. The #TimeStamp reference is skipped, and the first character of each
		// non-empty URI is dropped, so "#doc1" becomes "doc1" while "" stays "" for the whole
		// document.
		ArrayList returnValue = new ArrayList();
		
		String tagReferenceName = "Reference";
	 	if (XMLDSigServer.getPREFIX() != null && !XMLDSigServer.getPREFIX().equals(""))
	 		tagReferenceName = XMLDSigServer.getPREFIX() + ":" + tagReferenceName;  
	    
		Vector xmlSignatureRefs = XMLUtil.getChildElementsByTagName(xmls.getSignedInfo().getElement(),tagReferenceName);
		
		for (Object o : xmlSignatureRefs) 
		{
			Node node  = (Node)o;
			String id = node.getAttributes().getNamedItem("URI").getNodeValue();
			
			// No tener en cuenta el sello de tiempo
			if (id.equals("#TimeStamp"))
				continue;
			
			if (!id.equals("")) {
				id = id.substring(1);
			}
			returnValue.add(id);
		}
		return returnValue;
	}
	
	/**
	 * Metodo que comprueba si no hay una firma digital
	 * en el primer parametro data en formato stream.
	 * <br>param: datos 1 del documento a firmar
	 * <br>Devuelve resultado de error
	 */
	private static ResultInfo checkStreamNotSignature(InputStream data,XMLComponent xmlComponent)
	{
		byte[] bytes = null;
		ResultInfo resultInfo = new ResultInfo(false,"","");
		
		if (data != null)
		{			
			SignedDoc signedDoc = null;
			XMLDSigData xmldSigObj = null;
			
			try 
			{
				// The stream is read once into bytes so that each parser below gets its own
				// ByteArrayInputStream over the same content.
				bytes = readAndReset(data);
				xmldSigObj = XMLDSigData.getInstance(new ByteArrayInputStream(bytes),xmlComponent);
				if (xmldSigObj.numeroFirmas() > 0) 
				{
					log.writeTrace(10, "No se puede hacer una firma XMLDSig sobre otra firma.");
					resultInfo = new ResultInfo(true, "XMLCOMPONENT_SENV_SIG","No se puede hacer una firma XMLDSig sobre otra firma.");
					return resultInfo;
				}
			} catch (Exception e) {
				// A parse failure is only logged, since data that is not a signature is
				// acceptable, and the second parser is still tried.
				log.writeTrace(10, "No se trata de una firma");
			}
			
			try 
			{
				SAXDigiDocFactory xmlDigiDocFactory = new SAXDigiDocFactory();
				// The same bytes are then given to SAXDigiDocFactory; any signature it counts also
				// rejects the request.
				signedDoc = xmlDigiDocFactory.readSignedDoc(new ByteArrayInputStream(bytes),5L);
				if (signedDoc.countSignatures() > 0) 
				{
					log.writeTrace(10, "No se puede hacer una firma XMLDSig sobre otra firma.");
					resultInfo = new ResultInfo(true, "XMLCOMPONENT_SENV_SIG","No se puede hacer una firma XMLDSig sobre otra firma.");
					return resultInfo;
				}
			} catch (Exception e){
				log.writeTrace(10, "No se trata de una firma");
			} 
		}
		
		return new ResultInfo(false,"","");
	}

	/**
	 * Returns all remaining bytes of the stream. When the stream supports mark, its position is
	 * marked with an unlimited read limit and reset afterwards, so the caller can read the content
	 * again. Otherwise the stream is left consumed.
	 */
	public static byte[] readAndReset(InputStream is) throws IOException
	{
		boolean markable = is.markSupported();
		if (markable)
			is.mark(Integer.MAX_VALUE);
		byte[] bytes = is.readAllBytes();
		if (markable)
			is.reset();
		return bytes;
	}

	/**
	 * Metodo que comprueba si no hay una firma digital
	 * en el primer parametro data.
	 * <br>param: datos 1 del documento a firmar
	 * <br>Devuelve resultado de error
	 */
	private static ResultInfo checkBytesNotSignature(byte[] data,XMLComponent xmlComponent)
	{
		ResultInfo resultInfo = new ResultInfo(false,"","");
		
		if (data != null)
		{			
			SignedDoc signedDoc = null;
			XMLDSigData xmldSigObj = null;
			
			try 
			{
				// The first parser receives the bytes decoded with the platform default charset,
				// while the second parser receives the raw bytes.
				xmldSigObj = XMLDSigData.getInstance(new String(data),xmlComponent);
				if (xmldSigObj.numeroFirmas() > 0) 
				{
					log.writeTrace(10, "No se puede hacer una firma XMLDSig sobre otra firma.");
					resultInfo = new ResultInfo(true, "XMLCOMPONENT_SENV_SIG","No se puede hacer una firma XMLDSig sobre otra firma.");
					return resultInfo;
				}
			} catch (Exception e){
				log.writeTrace(10, "No se trata de una firma");
			}	
						
			try 
			{
				SAXDigiDocFactory xmlDigiDocFactory = new SAXDigiDocFactory();
				signedDoc = xmlDigiDocFactory.readSignedDoc(data,5L,null);
				if (signedDoc.countSignatures() > 0) 
				{
					log.writeTrace(10, "No se puede hacer una firma XMLDSig sobre otra firma.");
					resultInfo = new ResultInfo(true, "XMLCOMPONENT_SENV_SIG","No se puede hacer una firma XMLDSig sobre otra firma.");
					return resultInfo;
				}
			} catch (Exception e){
				log.writeTrace(10, "No se trata de una firma");
			} 
		}
		
		return new ResultInfo(false,"","");
	}
	
	/**
	 * Runs the data-type, implementation, common and subtype checks in order and returns the first
	 * error. A non-error result means every stage passed.
	 */
	public static ResultInfo checkVerifyParams(ParamsVerifyXmlInfo params)
	{
		log.writeTrace(20,"Entrando en checkVerifyParams.");
		ResultInfo resultInfo = new ResultInfo(false,"","");
		
		// CHECK DATA TYPE
		
		if (params.getDataType().longValue()!=2L) 
		{
			// Data type 0 is tolerated as well as 2; any other value fails with
			// XMLCOMPONENT_CVP_FMT.
			if (params.getDataType().longValue()!=0L)
			{
				resultInfo = new ResultInfo(true,"XMLCOMPONENT_CVP_FMT","El DataType de la operacion no esta permitido para el tipo de parámetro de verificación.");
				return resultInfo;
			}
		}
		
		// After the check, the data type on params is overwritten with 2, so the later checks and
		// callers see 2 even when 0 was passed in.
		params.setDataType(2L);
		
		// CHECK IMPLEMENTACION
		try 
		{
			resultInfo = XMLComponent.getCheckParamsImpl().checkXMLDSigVerifyParams(params);
		}
		catch (Exception e)
		{
			log.writeTrace(10,"Se ha producido un error al realizar la comprobación de los parámetros de verificación en la implementación.");
			resultInfo = new ResultInfo(true,"XMLCOMPONENT_CVP_IMPL","Se ha producido un error al realizar la comprobación de los parámetros de verificación en la implementación.");
		}		
		if (resultInfo.getError())
			return resultInfo;
		
		// Comprobación de parámetros generales comunes
		resultInfo = ParamsChecker.checkVerifyParams(params);
		if (resultInfo.getError())
			return resultInfo;

		resultInfo = checkVerifySubType(params);
		if (resultInfo.getError())
			return resultInfo;
		
		log.writeTrace(20,"Saliendo de checkVerifyParams.");
				
		return resultInfo;
	}	
	
	
	private static ResultInfo checkVerifySubType(ParamsVerifyXmlInfo params)
	{
		ResultInfo resultInfo = new ResultInfo(false,"","");
		
		// The subtype is derived from the data to verify. If isSubTypeAllowed refuses it, the
		// message and subcode are rewritten to describe a verification request.
		int verType = SignatureTypeGetter.getMaxXMLDSigSubTypeByData(params.getData());
		
		// Verificar subtipos permitidos de firma
		resultInfo  = isSubTypeAllowed(verType);
		if (resultInfo.getError())
		{
			resultInfo.setMessage("Se ha solicitado verificar un subtipo de firma no permitido.");
			resultInfo.setSubCode("XMLCOMPONENT_CIP_TAV");
			return resultInfo;
		}
		// Actualizar, comprobar subtipo admitido
		if (params.getSubtypeToUpdate().intValue()!=0)
		{
			// A non-zero subtype requested for update is checked as well, and its failure keeps
			// the generation message from isSubTypeAllowed.
			resultInfo  = isSubTypeAllowed(params.getSubtypeToUpdate());
			if (resultInfo.getError())
				return resultInfo;
		}
		
		return new ResultInfo(false,"","");
	}	
	
	/**
	 * Wraps isSubTypeAllowed and rewrites a failure into the verification message and the
	 * XMLCOMPONENT_CIP_TAV subcode, as checkVerifySubType does.
	 */
	private static ResultInfo checkSubTypeAllowed(int subType )
	{
		ResultInfo resultInfo = new ResultInfo(false,"","");
		// verificacion subtipo admitido
		resultInfo  = isSubTypeAllowed(subType);
		if (resultInfo.getError())
		{
			resultInfo.setMessage("Se ha solicitado verificar un subtipo de firma no permitido.");
			resultInfo.setSubCode("XMLCOMPONENT_CIP_TAV");
			return resultInfo;
		}
		return resultInfo;
	}	
	
	
	/**
	 * Only subtype 3 can be refused, depending on XMLComponent.isXMLDSigTAllowed(); every other
	 * value, including 0, is allowed.
	 */
	private static ResultInfo isSubTypeAllowed(Integer subType)
	{
		ResultInfo resultInfo = new ResultInfo(false,"","");
		
		boolean allowed = true;
		
		// Subtipo 3: firma con sello de tiempo
		if (subType.intValue() == 3)
			allowed = XMLComponent.isXMLDSigTAllowed();
		
		if (!allowed)
			resultInfo = new ResultInfo(true,"XMLCOMPONENT_CIP_TAG","Se ha solicitado generar un subtipo de firma no permitido.");
		
		return resultInfo;
	}
	
	
	
	
}

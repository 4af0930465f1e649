/*
 * Produces XAdES signatures over new data or already-signed XML, and adds archive time stamps to
 * existing XAdES signatures. sign checks the parameters, fixes the document encoding, loads
 * signing certificates and keys, checks each certificate's status, and then generates signatures
 * in parallel, as a sequential chain, or over the signatures already at the top of the document,
 * all through SignedDoc.generateSignature. It then writes the new signatures into the original DOM
 * held by the SignedDoc and serializes that DOM. Format-specific work goes to XAdESServer132 when
 * the data type is 10 and to XAdESServer122 otherwise. addArchiveTimeStamp parses an existing
 * signature, verifies it with XAdESServerVerifier and inserts an archive stamp into each
 * signature. Most failures are reported through ResultInfo objects rather than thrown.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xades;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogConstants;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLComponentException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ReferenceType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.DataFile;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl.SAXDigiDocFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.JaxbObjectWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager.AlgorithmInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESParsedInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.RemoteSignatureStampInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultRestampingXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.SignatureStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultGenerateTimeStampInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ParamsX509Info;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.SignCertsIntermediateInformation;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.ResultAddXAdES;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.XAdESParamsChecker;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.XAdESUpdates;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades122.XAdESServer122;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades132.XAdESServer132;
import rallelio.libs.javax.xml.bind.JAXBException;

/**
 * Each instance holds only the component used for verification; the signing and stamping state
 * travels in the SignedDoc passed between the methods.
 */
public class XAdESServer {

	/**
	 * Passed to the XAdESServerVerifier created in verifyArchiveSignature; the constructor
	 * guarantees it is not null.
	 */
	private XMLComponent component = null;
	private static Log log = UtilLogs.getLog(XAdESServer.class);
	
	/**
	 * A null component is rejected at once with XMLComponentException, so later verification never
	 * receives a missing component.
	 */
	public XAdESServer(XMLComponent component) {
		if (component == null) {
			log.writeTrace(10, "El componente XML no se ha inicializado");

			throw new XMLComponentException("XADESServer: El componente XML no se ha inicializado");
		}
		this.component = component;
	}
	
	/**
	 * Metodo que genera una firma A partir de un fichero de entrada.
	 * @param params 		Parametros de firma.
	 * @param dataInput 	Fichero de entrada.
	 * @param xmlPrevSigned XML XAdES Previamente firmado.
	 * @param boolCountersignature Indicador de contrafirma pasado a la generacion de cada firma.
	 * @return Resultado de la firma efectuada.
	 */
	public ResultSignInfo sign(ParamsSignXAdESInfo params,
								InputStream dataInput,
								InputStream xmlPrevSigned,
								boolean boolCountersignature) {
		log.writeTrace(20,"Entrando en sign");
		
		// The result starts with a non-error status, so later getError checks only trip on
		// failures set below; the data type is echoed back on every return path.
		ResultSignInfo resultSign = new ResultSignInfo();
		resultSign.setSignedDataType(params.getDataType());
		resultSign.setResultInfo(new ResultInfo(false, "", ""));

		// Chequeamos los parametros de entrada.
		ParamsSignXAdESParsedInfo parsedParams = XAdESParamsChecker.checkXADESSignatureParams(params, dataInput, xmlPrevSigned, component);
		
		// Parameter errors are returned unchanged; on success parsedParams also carries the
		// SignedDoc built from the input, which the rest of the method edits.
		if (parsedParams.getResultInfo().getError()) {
			resultSign.setResultInfo(parsedParams.getResultInfo());
			return resultSign;
		}
		
		SignedDoc sigDoc = parsedParams.getSignedDoc();
		ResultAddXAdES resultAddXAdES;
		
		try {
			
			// The encoding is derived only when the SignedDoc has none. The order is the stream to
			// sign, then the previously signed stream, then non-empty signed text or bytes, else
			// the raw data, each probe getting UTF-8 as its default. For example, with only
			// xmlPrevSigned given, its encoding is stored on sigDoc.
			if (sigDoc.getEncoding() == null || sigDoc.getEncoding().equals("")) {
				String encoding = "";
				
				if (dataInput != null) {
					encoding = Util.getEncoding(dataInput, "UTF-8");
				} else if (xmlPrevSigned != null) {
					log.writeTrace(20,"DIMES ya firmado");
					encoding = Util.getEncoding(xmlPrevSigned,	"UTF-8");
				} else if (parsedParams.getSignedData() != null && (parsedParams.getSignedData().length() != 0 || (parsedParams.getSignedDataEnc() != null && parsedParams.getSignedDataEnc().length > 0))) {
					if (parsedParams.getSignedData() != null) {
						encoding = XMLUtil.getEncoding(parsedParams.getSignedData().getBytes(), "UTF-8");
					} else if (parsedParams.getSignedDataEnc() != null) {
						encoding = XMLUtil.getEncoding(parsedParams.getSignedDataEnc(), "UTF-8");
					}
				} else {
					encoding = XMLUtil.getEncoding(parsedParams.getData(), "UTF-8");
				}
				sigDoc.setEncoding(encoding);
			}
			
			// The same encoding is used for every serialization below and for the XML declaration
			// that is prepended at the end.
			String encoding = sigDoc.getEncoding();
			
			// Localizamos los certificados y las claves privadas asociadas.
			log.writeTrace(20,"Procedemos a localizar los certificados antes de generar las firmas");
	
			// Certificates and private keys come back as parallel arrays; index i of each belongs
			// to the same signer and later to the i-th new signature.
			SignCertsIntermediateInformation signCertInfo = XMLComponent.getCertInfoEngineImpl().getSignCertsIntermediateInformation(parsedParams);
			
			// A null or errored lookup stops signing. When the engine supplied its own ResultInfo,
			// its subcode and message are passed on; otherwise the generic NRCF code is used.
			if (signCertInfo == null || signCertInfo.getResultInfo() == null || signCertInfo.getResultInfo().getError())	{
				
				log.writeTrace(10,"No se han podido recuperar los certificados para firmar");
				if (!resultSign.getResultInfo().getError()) {
					if (signCertInfo != null && signCertInfo.getResultInfo() != null) {
						resultSign.setResultInfo(new ResultInfo(true, signCertInfo.getResultInfo().getSubCode(), signCertInfo.getResultInfo().getMessage()));
					}
					else {
						resultSign.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_SIG_NRCF", "No se han podido recuperar los certificados para firmar."));
					}
				}
				return resultSign;
			}
			
			X509Certificate[] certs = signCertInfo.getObjArrayX509Certificate();
			PrivateKey[] pKeys = signCertInfo.getObjArrayPrivateKey();
			
			// Only the first entry of each array is checked here; a null key at a later index is
			// caught inside the verification loop.
			if (certs == null || certs.length <= 0 || pKeys == null || pKeys.length <= 0 || certs[0] == null || pKeys[0] == null) {
				log.writeTrace(10,"Certificado de firma o la clave privada no encontrada en el keyStore.");
				resultSign.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_CPN","Certificado de firma o la clave privada no encontrada en el keyStore."));
				return resultSign;
			}
			
			AlgorithmInfo algInfo = null;
			// An algorithm value of 0 leaves algInfo null, which skips the per-key algorithm match
			// further down; any other value must be known to the provider engine or signing stops
			// with ANV.
			if (parsedParams.getSignatureAlgorithm().intValue() != 0) {
				algInfo = XMLComponent.getProviderEngineImpl().getAlgorithm(parsedParams.getSignatureAlgorithm());

				if (algInfo == null) {
					log.writeTrace(10,"El algoritmo de firma especificado no es valido.");
					resultSign.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_ANV","El algoritmo de firma especificado no es valido."));
					return resultSign;
				}
			}
			
			// Verificamos las claves privadas.
			ResultVerifyCertInfo[] certVerifyResult = new ResultVerifyCertInfo[certs.length];
			
			// The loop is labelled so the revocation scan, two loops deeper, can leave it at once.
			// Each pass verifies one certificate as of now and then checks its private key against
			// the chosen algorithm; any failure leaves an error in resultSign and exits the loop.
			certsLoop:
			for (int i = 0; i < certs.length; i++) {
				log.writeTrace(30,"Se va a proceder a verificar el certificado: " + parsedParams.getSignatureCertificates()[i] + " validado (revocacion no chequeada).");
				
				ParamsX509Info certInfo = new ParamsX509Info();
				// Only this one certificate is sent, as Base64 of its DER encoding; source type 2
				// and inclusion of revocation info are the same for every signer.
				certInfo.setCertArray(new String[] { BASE64Encoder.encode(certs[i].getEncoded()) });
				certInfo.setSourceInputType(2);
				certInfo.setIncludeRevocationInfo(true);
				// Registration in non-repudiation is turned off unless the caller asked to
				// register revocation info.
				certInfo.setNotUseRepudation(!parsedParams.getRegisterRevocationInf());
				certInfo.setNotUseCaches(parsedParams.getIgnoreVerificationCaches());
				certInfo.setUseTimeStamp(parsedParams.getAddTimeStampToSignatureInNonRepudiation());
				
				// verifySigningCerts values 0, 1 and 2 set all three limits to 0, 1 and -1
				// respectively; any other value leaves the ParamsX509Info defaults in place.
				if (parsedParams.getVerifySigningCerts().intValue() == 0) {
					certInfo.setCaducityLimit(0);
					certInfo.setValidityLimit(0);
					certInfo.setRevocationLimit(0);
				} else if (parsedParams.getVerifySigningCerts().intValue() == 1) {
					certInfo.setCaducityLimit(1);
					certInfo.setValidityLimit(1);
					certInfo.setRevocationLimit(1);
				} else if (parsedParams.getVerifySigningCerts().intValue() == 2) {
					certInfo.setCaducityLimit(-1);
					certInfo.setValidityLimit(-1);
					certInfo.setRevocationLimit(-1);
				}
				
				// The certificate is checked at the current time; the state matrix it returns is
				// scanned below.
				certVerifyResult[i] = XMLComponent.getCertInfoEngineImpl().verificaCertsStatus(certInfo, new Date(), certInfo.getIncludeRevocationInfo());
				
				log.writeTrace(30,"Despues de verificar.");
				
				// A null result, or one flagged as an error, copies the failure into resultSign
				// and breaks out of the certificate loop; the check after the loop then returns
				// it.
				if (certVerifyResult[i] == null || certVerifyResult[i].getResultInfo().getError()) {
					boolean errorVerificacion = false;
					if (certVerifyResult[i] != null) {
						log.writeTrace(10,"Error verificando los certificados.");
						resultSign.setResultInfo(certVerifyResult[i].getResultInfo());
						errorVerificacion = true;
					} else {
						log.writeTrace(10,"Error desconocido verificando la revocacion de los certificados.");
						resultSign.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_EDV","Error desconocido verificando la revocacion de los certificados."));
						errorVerificacion = true;
					}
					
					if (errorVerificacion) {
						break;	
					}
				}
				
				// State entries 0 and 6 pass. 1 is reported as revoked (REV) and any other
				// non-null value as unknown revocation (RRD), with j giving the certificate's
				// position in the path.
				for (int j = 0; j < certVerifyResult[i].getState().length; j++) {
					for (int k = 0; k < certVerifyResult[i].getState()[j].length; k++) {
						if (certVerifyResult[i].getState()[j] != null	&& certVerifyResult[i].getState()[j][k] != null && certVerifyResult[i].getState()[j][k].intValue() != 0 && certVerifyResult[i].getState()[j][k].intValue() != 6) {
							if (certVerifyResult[i].getState()[j][k].intValue() == 1) {
								log.writeTrace(10,"Certificado " + j + " de path de certificado " + parsedParams.getSignatureCertificates()[i] + " revocado.");
								// The placeholders are filled by replaceAll; for example j = 1 and
								// certificate alias A give "Certificado 1 de path de certificado A
								// revocado.".
								resultSign.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_SIG_REV", "Certificado <CERT> de path de certificado <PATH> revocado.".replaceAll("<CERT>", Integer.toString(j)).replaceAll("<PATH>", parsedParams.getSignatureCertificates()[i])));
							} else {
								log.writeTrace(10,"Certificado " + j + " de path de certificado " + parsedParams.getSignatureCertificates()[i] + " tiene revocacion desconocida.");
								resultSign.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_RRD","Certificado <CERT> de path de certificado <PATH> tiene revocacion desconocida.".replaceAll("<CERT>", Integer.toString(j)).replaceAll("<PATH>", parsedParams.getSignatureCertificates()[i])));
							}
							// El resto de certificados quedan marcados como no verificados
							for (int x = i; x < certs.length; x++) {
								// From the failing certificate onward, each result is replaced by
								// one row sized to its certificate path plus one, filled with 5; a
								// path of two certificates gives a row of three entries. The
								// failing certificate's own result is replaced as well.
								ResultVerifyCertInfo certVerifyTemp = new ResultVerifyCertInfo();
								certVerifyTemp.setState(new java.lang.Integer[1][Util.getCertificatePathByAppOp(certs[x]).size()+1]);
								for (int z = 0; z < certVerifyTemp.getState()[0].length;z++) {
									certVerifyTemp.getState()[0][z] = new Integer(5);
								}
								certVerifyResult[x] = certVerifyTemp;
							}
							// This leaves both state loops and the certificate loop; resultSign
							// already holds the error, so the method returns right after.
							break certsLoop;
						}
					}
				}
				// Checked per signer, so a missing key at index 2 stops signing after certificates
				// 0 and 1 have passed.
				if (pKeys[i] == null) {
					log.writeTrace(10,"No hay clave privada asociada a " + parsedParams.getSignatureCertificates()[i]);
					resultSign.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_NCP","No hay clave privada asociada a " + parsedParams.getSignatureCertificates()[i]));
					break;
				}
				// With an explicit algorithm, the key's JCA algorithm name must equal the
				// algorithm description exactly, e.g. an "RSA" key against a different description
				// fails with ANS.
				if (algInfo != null && !pKeys[i].getAlgorithm().equals(algInfo.getAlgDescription())) {
					log.writeTrace(10,"Algoritmo de firma no soportado por el certificado" + parsedParams.getSignatureCertificates()[i]);
					resultSign.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_ANS","Algoritmo de firma no soportado por el certificado " + parsedParams.getSignatureCertificates()[i]));
					break;
				}
				if (algInfo == null) {
					Util.signAlgorithmFromString(pKeys[i].getAlgorithm());
				}
			}
			// Any break above left an error in resultSign; signing is reached only when every
			// certificate and key has passed.
			if (resultSign.getResultInfo().isError()) {
				return resultSign;
			}

			// One RemoteSignatureStampInfoSet per certificate is prepared, so generateSignature
			// can record stamps for signature i in slot i; the sets are returned with the result
			// on success.
			resultAddXAdES = new ResultAddXAdES(null, null, null);
			if (resultAddXAdES.getRemoteSignatureStampInfoSetArray() == null || resultAddXAdES.getRemoteSignatureStampInfoSetArray().length == 0) {
				resultAddXAdES.setRemoteSignatureStampInfoSetArray(new RemoteSignatureStampInfoSet[certs.length]);
				for (int i = 0; i < resultAddXAdES.getRemoteSignatureStampInfoSetArray().length; i++) {
					resultAddXAdES.getRemoteSignatureStampInfoSetArray()[i] = new RemoteSignatureStampInfoSet();
				}
			}

			ResultSignInfo tempResultInfo;
			if (parsedParams.getSequential()) {
				log.writeTrace(30, "Generando XADES secuencial.");
				
				// The plain sequential chain is used when there is new data to sign: a stream,
				// non-empty bytes, or sign type 3 with no signed data. Otherwise the new
				// signatures are added over the signatures already at the top of the signed
				// document.
				if (dataInput != null || (parsedParams.getData() != null && parsedParams.getData().length > 0) ||
						(parsedParams.getSignType().intValue() == 3 && parsedParams.getSignedDataEnc() == null && parsedParams.getSignedData() == null)) {
					log.writeTrace(20,"Cantidad de certs que tenemos: " + certs.length);

					tempResultInfo = signSequentially(parsedParams, sigDoc, resultAddXAdES, certs, pKeys, certVerifyResult, boolCountersignature);
					
				} else {
					tempResultInfo = signWithTopSignatures(parsedParams, sigDoc, resultAddXAdES, certs, pKeys, certVerifyResult, boolCountersignature);
				}

				log.writeTrace(30,"result: " + tempResultInfo);
				
			} else {
				log.writeTrace(30, "Generando XADES en paralelo");
				tempResultInfo = signInParallel(parsedParams, sigDoc, resultAddXAdES, certs, pKeys, certVerifyResult, boolCountersignature);
			}
			
			// Generation errors are returned directly; each mode helper stops at the first failing
			// certificate.
			if (tempResultInfo.getResultInfo().isError()) {
				return tempResultInfo;
			}
			
			// Index of the first signature added by this call, since the new ones sit at the end
			// of the list; for example 2 existing signatures and 3 certificates give 5 - 1 - 2 =
			// 2.
			int indLastSignature = sigDoc.countSignatures() - 1 - (certs.length - 1);
			SignatureType sig = sigDoc.getSignature(indLastSignature);
			
			// A parser creation failure is reported through tempResultInfo, checked right after,
			// rather than thrown.
			DocumentBuilder parser = createDocumentBuilder(tempResultInfo);
			
			if (tempResultInfo.getResultInfo().isError()) {
				return tempResultInfo;
			}
			
			String dataSigned = "";
			// Exactly one signature means this call created it over unsigned data; more than one
			// needs the serializers below that merge the signatures into the existing document.
			if (sigDoc.countSignatures() == 1) {

				// Sign types 1 and 3 keep the signature as the outer element. Without an original
				// DOM the payload is treated as binary and embedded in an Object; otherwise the
				// format helper builds the signature around the XML.
				if (parsedParams.getSignType().intValue() == 1 || parsedParams.getSignType().intValue() == 3) {		// ATACHED
					log.writeTrace(30, "ATACHED ENVELOPING o DETACHED EXTERNA");
					if (sigDoc.getOriginalDocument() == null) {		// Si el documento como no teniamos original sera Binario.
						log.writeTrace(30, "Documento a firmar de tipo binario");
						buildEnvelopingDocument(sig, params, parsedParams, sigDoc, parser, indLastSignature, encoding, tempResultInfo);
					} else {		// en otro caso sera XML
						log.writeTrace(30, "Documento a firmar de tipo xml");
						generateEnvelopingOrDetachedExternal(sig, params, parsedParams, resultAddXAdES, sigDoc, parser, certs, indLastSignature, encoding, tempResultInfo);
					}
					
					if (tempResultInfo.getResultInfo().isError()) {
						return tempResultInfo;
					}
				} else if (parsedParams.getSignType().intValue() == 0 || parsedParams.getSignType().intValue() == 2) {
					log.writeTrace(20, "ATACHEDENVELOPED o DETACHEDINTERNA");
					SignatureType envelopedSig = generateEnvelopedOrDetachedInternal(sig, params, parsedParams, resultAddXAdES, sigDoc, parser, certs, indLastSignature, encoding, tempResultInfo);
					
					if (envelopedSig != null) {
						sig = envelopedSig;
					} else if (tempResultInfo.getResultInfo().isError()) {
						return tempResultInfo;
					}
				}

				// Serializes the final signature, including any countersignature; a null result
				// leaves dataSigned as the empty string.
				String updatedData = updateSignatureWithCounterSig(parsedParams, params, sigDoc, sig, encoding);
				if (updatedData != null) {
					dataSigned = updatedData;
				}

			} else {

				// Both serializers write the new signatures into the original DOM and return the
				// document as text.
				if (parsedParams.getSequential()) {
					
					dataSigned = serializeSequentialSignatures(parsedParams, params, sigDoc, certs);

				} else { // Tipo paralelo
					dataSigned = serializeParallelSignatures(parsedParams, params, sigDoc, certs);
				}
			}

			// Subtype mismatches only set an error in tempResultInfo after serialization has
			// happened; the signed data is then dropped below.
			tempResultInfo = checkSignatureSubTypes(parsedParams, params, sigDoc, sig, certs, indLastSignature, tempResultInfo);

			// The serializers return only nodes, so the XML declaration is prepended here with the
			// encoding fixed earlier.
			dataSigned = "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n" + dataSigned;

			// Ajustamos el resultado de la verificacion

			tempResultInfo.setServerRevocationResponses(certVerifyResult);
	
			log.writeTrace(20,"xades generado: " + dataSigned);
			
			// Revocation responses are attached in either case; on error the signed data is
			// cleared and no stamps are returned, otherwise the per-signer stamp sets go out with
			// the data.
			if (tempResultInfo.getResultInfo().getError())
				tempResultInfo.setSignedData(null);
			else {
				tempResultInfo.setSignatureStamps(resultAddXAdES.getRemoteSignatureStampInfoSetArray());
				tempResultInfo.setSignedData(dataSigned);
			}		
			
			
			log.writeTrace(20,"Saliendo de sign");
			
			return tempResultInfo;
			
		} catch (Throwable e) {
			// Any Throwable, including runtime errors from the helpers, becomes an EDF error in a
			// fresh result, so whatever tempResultInfo held is discarded.
			log.writeTrace(10,"Error durante la firma: " + e.getMessage() + LogConstants.LS + TBSException.getStackTrace(e));
			resultSign = new ResultSignInfo();
			resultSign.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_EDF","Error firmando: " + e.getMessage()));
			
			// These two messages come from the XML parser when a raw '&' is not followed by a
			// valid entity reference; only a diagnostic log entry is added and the EDF code is
			// kept.
			if (e.getMessage() != null && 
					(e.getMessage().equals("The entity name must immediately follow the '&' in the entity reference.") ||
						(e.getMessage().startsWith("The reference to entity") && 
							e.getMessage().endsWith("must end with the ';' delimiter.")))) {
				log.writeTrace(10,"Existen nodos con el caracter '&' y dicho caracter no es parseable por la libreria Xerces ya que es un caracter reservado para las variables xml. Si existe en el IssuerName del KeyInfo se recomienda el uso del SubjectKeyIdentifier.");
			}
			
			// The policy URI message gets its own SPW_GCE code in place of the generic one.
			if (e.getMessage() != null && e.getMessage().equals("URI de pol\u00edtica incorrecta o no accesible.")) {
				resultSign.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_SPW_GCE", "URI de pol\u00edtica incorrecta o no accesible.: " + e.getMessage()));
			}

			// The fresh result lost the data type set at the start, so it is restored before
			// returning.
			resultSign.setSignedDataType(params.getDataType());

			return resultSign;
		}
	}

	/**
	 * Obtiene la codificacion del documento firmado, calculandola a partir de los datos de entrada si no la tiene.
	 */
	private static String determineEncoding(InputStream dataInput, InputStream xmlPrevSigned,
			ParamsSignXAdESParsedInfo parsedParams, SignedDoc sigDoc) {
		// Uses the same order as the inline block in sign: stream to sign, previously signed
		// stream, signed text or bytes, then raw data, with UTF-8 passed as the default each time.
		// The chosen value is stored on sigDoc, so later calls return it without probing again.
		if (sigDoc.getEncoding() == null || sigDoc.getEncoding().equals("")) {
			String encoding = "";
			
			if (dataInput != null) {
				encoding = Util.getEncoding(dataInput, "UTF-8");
			} else if (xmlPrevSigned != null) {
				log.writeTrace(20,"DIMES ya firmado");
				encoding = Util.getEncoding(xmlPrevSigned, "UTF-8");
			} else if (parsedParams.getSignedData() != null && (parsedParams.getSignedData().length() != 0 || (parsedParams.getSignedDataEnc() != null && parsedParams.getSignedDataEnc().length > 0))) {
				if (parsedParams.getSignedData() != null) {
					encoding = XMLUtil.getEncoding(parsedParams.getSignedData().getBytes(), "UTF-8");
				} else if (parsedParams.getSignedDataEnc() != null) {
					encoding = XMLUtil.getEncoding(parsedParams.getSignedDataEnc(), "UTF-8");
				}
			} else {
				encoding = XMLUtil.getEncoding(parsedParams.getData(), "UTF-8");
			}
			sigDoc.setEncoding(encoding);
		}
		return sigDoc.getEncoding();
	}
	
	/**
	 * Verifica el estado de un certificado firmante segun los parametros de firma.
	 */
	private static ResultVerifyCertInfo verifySigningCert(ParamsSignXAdESParsedInfo parsedParams, X509Certificate cert)
			throws CertificateEncodingException {
		// Builds a request for a single certificate, Base64 of its DER encoding, and verifies it
		// at the current time with revocation info included; verifySigningCerts values 0, 1 and 2
		// set all limits to 0, 1 and -1, other values keep the defaults.
		ParamsX509Info certInfo = new ParamsX509Info();
		certInfo.setCertArray(new String[] { BASE64Encoder.encode(cert.getEncoded()) });
		certInfo.setSourceInputType(2);
		certInfo.setIncludeRevocationInfo(true);
		certInfo.setNotUseRepudation(!parsedParams.getRegisterRevocationInf());
		certInfo.setNotUseCaches(parsedParams.getIgnoreVerificationCaches());
		certInfo.setUseTimeStamp(parsedParams.getAddTimeStampToSignatureInNonRepudiation());
		
		if (parsedParams.getVerifySigningCerts().intValue() == 0) {
			certInfo.setCaducityLimit(0);
			certInfo.setValidityLimit(0);
			certInfo.setRevocationLimit(0);
		} else if (parsedParams.getVerifySigningCerts().intValue() == 1) {
			certInfo.setCaducityLimit(1);
			certInfo.setValidityLimit(1);
			certInfo.setRevocationLimit(1);
		} else if (parsedParams.getVerifySigningCerts().intValue() == 2) {
			certInfo.setCaducityLimit(-1);
			certInfo.setValidityLimit(-1);
			certInfo.setRevocationLimit(-1);
		}
		
		return XMLComponent.getCertInfoEngineImpl().verificaCertsStatus(certInfo, new Date(), certInfo.getIncludeRevocationInfo());
	}
	
	/**
	 * Verifica los certificados firmantes y sus claves privadas, dejando el error en el resultado de firma.
	 */
	private ResultVerifyCertInfo[] verifySigningCerts(ParamsSignXAdESParsedInfo parsedParams, X509Certificate[] certs,
			PrivateKey[] pKeys, AlgorithmInfo algInfo, ResultSignInfo resultSign) throws Exception {
		// One result is kept per certificate, and problems are reported only through resultSign,
		// so callers must test resultSign's error flag rather than the array.
		ResultVerifyCertInfo[] certVerifyResult = new ResultVerifyCertInfo[certs.length];
		
		for (int i = 0; i < certs.length; i++) {
			log.writeTrace(30,"Se va a proceder a verificar el certificado: " + parsedParams.getSignatureCertificates()[i] + " validado (revocacion no chequeada).");
			
			certVerifyResult[i] = verifySigningCert(parsedParams, certs[i]);
			
			log.writeTrace(30,"Despues de verificar.");
			
			// A null or errored result copies the failure into resultSign and stops the loop;
			// later slots stay null.
			if (certVerifyResult[i] == null || certVerifyResult[i].getResultInfo().getError()) {
				if (certVerifyResult[i] != null) {
					log.writeTrace(10,"Error verificando los certificados.");
					resultSign.setResultInfo(certVerifyResult[i].getResultInfo());
				} else {
					log.writeTrace(10,"Error desconocido verificando la revocacion de los certificados.");
					resultSign.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_EDV","Error desconocido verificando la revocacion de los certificados."));
				}
				break;
			}
			
			// States 0 and 6 pass; 1 maps to REV and any other non-null value to RRD. On the first
			// bad state every slot from i onward becomes a single row of 5s, sized to the path
			// plus one, and the array is returned.
			for (int j = 0; j < certVerifyResult[i].getState().length; j++) {
				for (int k = 0; k < certVerifyResult[i].getState()[j].length; k++) {
					if (certVerifyResult[i].getState()[j] != null && certVerifyResult[i].getState()[j][k] != null && certVerifyResult[i].getState()[j][k].intValue() != 0 && certVerifyResult[i].getState()[j][k].intValue() != 6) {
						if (certVerifyResult[i].getState()[j][k].intValue() == 1) {
							log.writeTrace(10,"Certificado " + j + " de path de certificado " + parsedParams.getSignatureCertificates()[i] + " revocado.");
							resultSign.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_SIG_REV", "Certificado <CERT> de path de certificado <PATH> revocado.".replaceAll("<CERT>", Integer.toString(j)).replaceAll("<PATH>", parsedParams.getSignatureCertificates()[i])));
						} else {
							log.writeTrace(10,"Certificado " + j + " de path de certificado " + parsedParams.getSignatureCertificates()[i] + " tiene revocacion desconocida.");
							resultSign.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_RRD","Certificado <CERT> de path de certificado <PATH> tiene revocacion desconocida.".replaceAll("<CERT>", Integer.toString(j)).replaceAll("<PATH>", parsedParams.getSignatureCertificates()[i])));
						}
						// El resto de certificados quedan marcados como no verificados
						for (int x = i; x < certs.length; x++) {
							ResultVerifyCertInfo certVerifyTemp = new ResultVerifyCertInfo();
							certVerifyTemp.setState(new java.lang.Integer[1][Util.getCertificatePathByAppOp(certs[x]).size()+1]);
							for (int z = 0; z < certVerifyTemp.getState()[0].length; z++) {
								certVerifyTemp.getState()[0][z] = new Integer(5);
							}
							certVerifyResult[x] = certVerifyTemp;
						}
						return certVerifyResult;
					}
				}
			}
			// A missing key, or a key whose algorithm name differs from the requested description,
			// ends the check with NCP or ANS for that signer.
			if (pKeys[i] == null) {
				log.writeTrace(10,"No hay clave privada asociada a " + parsedParams.getSignatureCertificates()[i]);
				resultSign.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_NCP","No hay clave privada asociada a " + parsedParams.getSignatureCertificates()[i]));
				return certVerifyResult;
			}
			if (algInfo != null && !pKeys[i].getAlgorithm().equals(algInfo.getAlgDescription())) {
				log.writeTrace(10,"Algoritmo de firma no soportado por el certificado" + parsedParams.getSignatureCertificates()[i]);
				resultSign.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_ANS","Algoritmo de firma no soportado por el certificado " + parsedParams.getSignatureCertificates()[i]));
				return certVerifyResult;
			}
			if (algInfo == null) {
				Util.signAlgorithmFromString(pKeys[i].getAlgorithm());
			}
		}
		return certVerifyResult;
	}
	
	/**
	 * Uses the 132 helper for data type 10 and the 122 helper for every other type. Each gets an
	 * empty DataFile carrying only the encoding as its code page, and the text it returns becomes
	 * the signed data.
	 */
	private static String updateSignatureWithCounterSig(ParamsSignXAdESParsedInfo parsedParams,
			ParamsSignXAdESInfo params, SignedDoc sigDoc, SignatureType sig, String encoding) throws JAXBException, IOException, DigiDocException {
		String dataSigned = null;
		
		DataFile dataFileTemp = new DataFile();
		dataFileTemp.setCodepage(encoding);
				
		if (10L == params.getDataType().longValue()) {
			dataSigned = XAdESServer132.updateSignatureWithCS(parsedParams, params, dataFileTemp, sigDoc,
					sig, encoding);
		} else {
			dataSigned = XAdESServer122.updateSignatureWithCS(parsedParams, params, dataFileTemp, sigDoc,
					sig, encoding);
		}
		
		return dataSigned;
	}
	
	/**
	 * Compares the requested subtype with what was produced, for the certificates' signatures
	 * starting at indLastSignature. Requested 11: the first new signature must be exactly 11 and
	 * each further one at least 9. Requested 8: each must be 9 or 10. Any other positive value
	 * must match exactly, and 0 or less skips the check. Errors go into result, which is returned
	 * in every case.
	 */
	private static ResultSignInfo checkSignatureSubTypes(
			ParamsSignXAdESParsedInfo parsedParams, ParamsSignXAdESInfo params, SignedDoc sigDoc, SignatureType sig, X509Certificate[] certs, int indLastSignature, ResultSignInfo result) {

		int signatureSubType = -1;
		if (parsedParams.getSignSubType().intValue() > 0) {
			if (parsedParams.getSignSubType().intValue() == 11) {
				if (10L == params.getDataType().longValue()) {
					signatureSubType = sigDoc.getSignatureSubType132(sig);
				} else {
					signatureSubType = sigDoc.getSignatureSubType122(sig);
				}
				if (signatureSubType != parsedParams.getSignSubType().intValue()) {
					result.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_SUBT1","El subtipo requerido XADES_A no coincide con el de la primera firma devuelta " + signatureSubType));
					log.writeTrace(10,"1 El subtipo requerido XADES_A no coincide con el de la primera firma devuelta " + signatureSubType);
				} else {
					// Ahora vemos las signatures paralelas
					for (int k = 1; k < certs.length; k++) {
						if (10L == params.getDataType().longValue()) {
							signatureSubType = sigDoc.getSignatureSubType132(sigDoc.getSignature(k + indLastSignature));
						} else {
							signatureSubType = sigDoc.getSignatureSubType122(sigDoc.getSignature(k + indLastSignature));
						}
						
						// For example a further signature reading 8 fails here, while 9 or 10
						// passes.
						if (signatureSubType < 9) {
							result.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_SUBT2","2 El subtipo requerido XADES_XLONGTYPE1 no coincide con el devuelto " + Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(sigDoc.getXadesSubType())));
							log.writeTrace(10,"El subtipo requerido XADES_XLONGTYPE1 no coincide con el devuelto " + Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(sigDoc.getXadesSubType()));
						}
					}
				}
			} else {
				for (int i = 0; i < certs.length; i++) {
					if (10L == params.getDataType().longValue()) {
						signatureSubType = sigDoc.getSignatureSubType132(sigDoc.getSignature(i + indLastSignature));
					} else {
						signatureSubType = sigDoc.getSignatureSubType122(sigDoc.getSignature(i + indLastSignature));
					}
					
					log.writeTrace(30, "subtipo Requerido: " + parsedParams.getSignSubType());
					log.writeTrace(30, "subtipo Conseguido: " + signatureSubType);
					
					// Requesting 8 accepts 9 or 10, so a produced 9 passes and a produced 8 fails.
					// A later mismatch overwrites an earlier one, so only the last is reported.
					if (parsedParams.getSignSubType().intValue() == 8 && (signatureSubType != 9) && (signatureSubType != 10)) {
						log.writeTrace(10,"XADES XLONG que no es ni tipo 1 ni tipo 2");
						result.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_SUBT3","El subtipo requerido <REQ_SUB_TYPE> no coincide con el devuelto <RESULT_SUB_TYPE>.".replaceAll("<REQ_SUB_TYPE>",Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(parsedParams.getSignSubType().intValue())).replaceAll("<RESULT_SUB_TYPE>",Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(sigDoc.getXadesSubType()))));
						log.writeTrace(10,"3 El subtipo requerido " + Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(parsedParams.getSignSubType().intValue()) + " no coincide con el devuelto " + Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(sigDoc.getXadesSubType()));
						
					} else if (parsedParams.getSignSubType().intValue() != 8 && (signatureSubType != parsedParams.getSignSubType().intValue())) {
						log.writeTrace(10,"Tipos distintos: ");
						log.writeTrace(10, "subtipo Requerido: " + parsedParams.getSignSubType());
						log.writeTrace(10, "subtipo Conseguido: " + signatureSubType);
						
						result.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_SIG_SUBT3", "El subtipo requerido <REQ_SUB_TYPE> no coincide con el devuelto <RESULT_SUB_TYPE>.".replaceAll("<REQ_SUB_TYPE>", Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(parsedParams.getSignSubType().intValue())).replaceAll("<RESULT_SUB_TYPE>",Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(sigDoc.getXadesSubType()))));
						log.writeTrace(10, "3 El subtipo requerido " + Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(parsedParams.getSignSubType().intValue()) + " no coincide con el devuelto " + Util.getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(sigDoc.getXadesSubType()));
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Serializes the sequential chain into the original DOM. When signatures existed before this
	 * call, the new countersignature is taken from a fresh rendering of signature 0 and copied to
	 * the matching place in the original document. Otherwise the single signature is placed into
	 * the XML or returned on its own.
	 */
	private String serializeSequentialSignatures(
			ParamsSignXAdESParsedInfo parsedParams, ParamsSignXAdESInfo params, SignedDoc sigDoc, X509Certificate[] certs) throws SAXException, IOException, ParserConfigurationException {
		String dataSigned;
		SignatureType sigAnter = sigDoc.getSignature(0);
		
		// Number of signatures that existed before this call; for example 3 in total with 1
		// certificate gives 2.
		int numFirmas = sigDoc.countSignatures() - certs.length;
		
		if (numFirmas > 0) {

			DocumentBuilder parser;
			parser = XMLUtil.getDOMParser();
			// Signature 0 is rendered by JAXB with its own prefixes and reparsed, so its nested
			// countersignatures are available as DOM nodes.
			Document docFirmado = XMLUtil.doInputSourceParse(parser, new ByteArrayInputStream(JaxbObjectWrapper.getBytes(new ObjectFactory().createSignature(sigAnter), 
					((SignatureTypeImpl)sigAnter).getPrefixXMLDSig(), ((SignatureTypeImpl)sigAnter).getPrefixXades(), sigDoc.getEncoding(), params.getDataType().longValue())), sigDoc.getEncoding());

			// Elements are matched by qualified name, so the XAdES prefix gets ':' added, or
			// nothing is prepended when the prefix is empty.
			String prefijoXades = ((SignatureTypeImpl)sigAnter).getPrefixXades();
			if (prefijoXades != null && !prefijoXades.equals("")) {
				prefijoXades += ":";
			}

			NodeList nodeCS_testData = docFirmado.getElementsByTagName(prefijoXades + "CounterSignature");
			NodeList originalCSs_testData = sigDoc.getOriginalDocument().getElementsByTagName(prefijoXades + "CounterSignature");

			// Position of the signature that receives the countersignature among the matching
			// elements in document order; 3 signatures and 1 certificate give 3 - 1 - 1 = 1.
			int numFirmaCS = sigDoc.countSignatures() - certs.length - 1;

			Node unsignedSignPropNode_testOriginalDoc = sigDoc.getOriginalDocument().getElementsByTagName(prefijoXades + "UnsignedSignatureProperties").item(numFirmaCS);
			// When that signature already has UnsignedSignatureProperties, the rendered
			// CounterSignature whose position equals the number already in the original is the new
			// one; for example 2 in the original means item(2) of the rendered list is appended.
			if (unsignedSignPropNode_testOriginalDoc != null) {
				Node nodeCS_testNode = nodeCS_testData.item(originalCSs_testData.getLength());
				Node newNodeCS_test = sigDoc.getOriginalDocument().importNode(nodeCS_testNode, true);
				unsignedSignPropNode_testOriginalDoc.appendChild(newNodeCS_test);

			} else {
				// Without UnsignedSignatureProperties, the whole UnsignedProperties block of the
				// rendered signature either replaces the original one or is appended to the
				// QualifyingProperties at the same position.
				Node unsignedPropNode_testOriginalDoc = sigDoc.getOriginalDocument().getElementsByTagName(prefijoXades + "UnsignedProperties").item(numFirmaCS);
				Node unsignedPropNode_testParsedDoc = docFirmado.getElementsByTagName(prefijoXades + "UnsignedProperties").item(numFirmaCS);

				if (unsignedPropNode_testOriginalDoc != null) {
					XMLUtil.replaceNodeByNode(sigDoc.getOriginalDocument(), unsignedPropNode_testParsedDoc, unsignedPropNode_testOriginalDoc);
				} else {
					sigDoc.getOriginalDocument().getElementsByTagName(prefijoXades + "QualifyingProperties").item(numFirmaCS).appendChild(sigDoc.getOriginalDocument().importNode(unsignedPropNode_testParsedDoc, true));
				}
			}

			// Only the document's first child is serialized in this branch, while the other
			// branches serialize the whole document.
			dataSigned = XMLUtil.nodeToStringExactly(sigDoc.getOriginalDocument().getFirstChild());


		} else {


			// Sign types 0 and 2 mean the signature lives inside the original XML, so it is
			// imported and appended to the first requested parent node, or to the document's first
			// child when none was given.
			if ((parsedParams.getSignType().intValue() == 0) || (parsedParams.getSignType().intValue() == 2)) { // Si el documento original era XML

				Document documentFromSignature = XMLUtil.getDOMParser().parse(new ByteArrayInputStream(JaxbObjectWrapper.getBytes(new ObjectFactory().createSignature(sigAnter), 
						((SignatureTypeImpl)sigAnter).getPrefixXMLDSig(), ((SignatureTypeImpl)sigAnter).getPrefixXades(), sigDoc.getEncoding(), params.getDataType().longValue())));

				Node originalDocFirstNode = sigDoc.getOriginalDocument().importNode(documentFromSignature.getFirstChild(), true);
				if (parsedParams.getParentNodeToInsert() != null && parsedParams.getParentNodeToInsert().length > 0) {
					parsedParams.getParentNodeToInsert()[0].appendChild(originalDocFirstNode);
				} else {
					sigDoc.getOriginalDocument().getFirstChild().appendChild(originalDocFirstNode);
				}

				dataSigned = XMLUtil.nodeToStringExactly(sigDoc.getOriginalDocument());


			} else {

				// Other sign types return the signature alone, rendered by JAXB with its prefixes
				// and the document encoding.
				dataSigned = JaxbObjectWrapper.toString(new ObjectFactory().createSignature(sigAnter), 
						((SignatureTypeImpl)sigAnter).getPrefixXMLDSig(), ((SignatureTypeImpl)sigAnter).getPrefixXades(), sigDoc.getEncoding(), params.getDataType().longValue());

			}

		}
		
		return dataSigned;		
	}

	/**
	 * Writes each signature created by this call into the original DOM, in certificate order. A
	 * signature whose Id already exists replaces that element. A new one goes to the parent with
	 * the same index when there is one parent per certificate, to the first parent otherwise, or
	 * to the document's first child when no parents were given. The whole document is then
	 * serialized.
	 */
	private static String serializeParallelSignatures(
			ParamsSignXAdESParsedInfo parsedParams, ParamsSignXAdESInfo params, SignedDoc sigDoc, X509Certificate[] certs) throws SAXException, IOException, ParserConfigurationException,
			TransformerException {
		String dataSigned;
		Node auxNode2;
		for (int i = 0; i < certs.length; i++) {
			// The new signatures are the last certs.length entries; for example 5 signatures and 2
			// certificates give indexes 3 and 4.
			SignatureType sigPartial = sigDoc.getSignature((sigDoc.countSignatures() - certs.length) + i);
			
			Document documentFromSignature = XMLUtil.getDOMParser().parse(new ByteArrayInputStream(JaxbObjectWrapper.getBytes(new ObjectFactory().createSignature(sigPartial), 
					((SignatureTypeImpl)sigPartial).getPrefixXMLDSig(), ((SignatureTypeImpl)sigPartial).getPrefixXades(), sigDoc.getEncoding(), params.getDataType().longValue())));
			
			auxNode2 = XMLUtil.getElementById(sigDoc.getOriginalDocument(), sigPartial.getId());

			if (auxNode2 != null) {

				// Reemplazamos el nodo existente por el nuevo
				XMLUtil.replaceNodeById(sigDoc.getOriginalDocument(), documentFromSignature.getFirstChild(), sigPartial.getId());

			} else {
				Node node = sigDoc.getOriginalDocument().importNode(documentFromSignature.getFirstChild(), true);
				if (parsedParams.getParentNodeToInsert() != null && parsedParams.getParentNodeToInsert().length > 0) {
					if (parsedParams.getParentNodeToInsert().length == certs.length) {
						parsedParams.getParentNodeToInsert()[i].appendChild(node);
					} else {
						parsedParams.getParentNodeToInsert()[0].appendChild(node);
					}
				} else {
					sigDoc.getOriginalDocument().getFirstChild().appendChild(node);
				}
			}
		}

		dataSigned = XMLUtil.nodeToStringExactly(sigDoc.getOriginalDocument());
		return dataSigned;
	}
	
	/**
	 * Data type 10 goes to the 132 helper and every other type to the 122 helper; errors come back
	 * through tempResultInfo.
	 */
	private static Document generateEnvelopingOrDetachedExternal(SignatureType sig, ParamsSignXAdESInfo params, ParamsSignXAdESParsedInfo parsedParams, ResultAddXAdES resultAddXAdES, SignedDoc sigDoc, DocumentBuilder parser, X509Certificate[] certs, int indLastSignature, String encoding, ResultSignInfo tempResultInfo) throws Exception {
		Document doc;
		if (10L == params.getDataType().longValue()) {
			doc = XAdESServer132.generateATACHEDENVELOPING_OR_DETACHEDEXTERNALSignatureType(sig, params, parsedParams, resultAddXAdES, sigDoc, parser, certs, indLastSignature, encoding, tempResultInfo);
		} else {
			doc = XAdESServer122.generateATACHEDENVELOPING_OR_DETACHEDEXTERNALSignatureType(sig, params, parsedParams, resultAddXAdES, sigDoc, parser, certs, indLastSignature, encoding, tempResultInfo);			
		}
		
		return doc;
	}
	
	/**
	 * Same dispatch for enveloped or internal detached signatures; the returned SignatureType may
	 * replace the one passed in.
	 */
	private static SignatureType generateEnvelopedOrDetachedInternal(SignatureType sigIni, ParamsSignXAdESInfo params, ParamsSignXAdESParsedInfo parsedParams, ResultAddXAdES resultAddXAdES, SignedDoc sigDoc, DocumentBuilder parser, X509Certificate[] certs, int indLastSignature, String encoding, ResultSignInfo tempResultInfo) throws Exception {
		SignatureType sig;
		if (10L == params.getDataType().longValue()) {
			sig = XAdESServer132.generateATACHEDENVELOPED_OR_DETACHEDINTERNALSignatureType(sigIni, params, parsedParams, resultAddXAdES, sigDoc, parser, certs, indLastSignature, encoding, tempResultInfo);
		} else {
			sig = XAdESServer122.generateATACHEDENVELOPED_OR_DETACHEDINTERNALSignatureType(sigIni, params, parsedParams, resultAddXAdES, sigDoc, parser, certs, indLastSignature, encoding, tempResultInfo);
		}
		return sig;	
	}
	
	
	/**
	 * Construye el documento de una firma enveloping sobre datos binarios, insertando el objeto referenciado.
	 * @throws Exception 
	 */
	private static Document buildEnvelopingDocument(SignatureType sig, ParamsSignXAdESInfo params, ParamsSignXAdESParsedInfo parsedParams, SignedDoc sigDoc, DocumentBuilder parser, int indLastSignature, String encoding, ResultSignInfo tempResultInfo) throws Exception {

		Document doc = null;
		
		String auxPrefix;
		// The XMLDSig prefix is needed to find the Object element by qualified name; an empty
		// prefix means names without a prefix.
		if (sigDoc.getPrefixXMLSig() != null && !sigDoc.getPrefixXMLSig().equals("")) {
			auxPrefix = sigDoc.getPrefixXMLSig() + ":";
		} else {
			auxPrefix = new String("");
		}

		List counterSigArray = null;
		if (10L == params.getDataType().longValue()) {
			counterSigArray = XAdESServer132.getArrayCounterSignature(sig);
		} else {
			counterSigArray = XAdESServer122.getArrayCounterSignature(sig);
		}
		
		// A signature carrying countersignatures cannot be the enveloping one, so that case sets
		// PFNE and returns null.
		if (counterSigArray == null || counterSigArray.isEmpty()) {

			doc = XMLUtil.doInputSourceParse(parser, new ByteArrayInputStream(JaxbObjectWrapper.getBytes(new ObjectFactory().createSignature(sig), 
					((SignatureTypeImpl)sig).getPrefixXMLDSig(), ((SignatureTypeImpl)sig).getPrefixXades(), encoding, params.getDataType().longValue())), encoding);
			NodeList lObject = doc.getElementsByTagName(auxPrefix + "Object");
			Node nodeObject = lObject.item(0);
			ReferenceType ref = null;
			// Picks the first reference that is neither a CountersignedSignature nor of the
			// signed-properties type; if none qualifies the loop leaves ref on the last reference,
			// which is why the type is tested again below.
			for (int i = 0; i < sigDoc.getSignature(indLastSignature).getSignedInfo().getReference().size(); i++) {
				ref = (ReferenceType) sigDoc.getSignature(indLastSignature).getSignedInfo().getReference().get(i);
				if (ref.getType() == null || (ref.getType() != null && !ref.getType().equals("http://uri.etsi.org/01903#CountersignedSignature") && !ref.getType().equals(XMLUtil.getXAdESSPEtsiNamespace(params.getDataType())))) {
					log.writeTrace(30,"Encontrada referencia al object");
					break;
				}
			}

			// No data reference means the Object cannot be matched to its DataFile; the INERO
			// error is set and doc is still returned.
			if (ref == null || (ref.getType() != null && (ref.getType().equals("http://uri.etsi.org/01903#CountersignedSignature") || ref.getType().equals(XMLUtil.getXAdESSPEtsiNamespace(params.getDataType()))))) {
				log.writeTrace(10,"Incompatibilidad: No Encontrada Referencia al Object. (1)");
				tempResultInfo.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_INERO","Incompatibilidad: No Encontrada Referencia al Object. (1)"));

			} else if (parsedParams.getSignType().intValue() != 3) {
				// For sign types other than 3, the referenced DataFile is rendered to XML, parsed
				// and inserted just before the Object element, so the payload travels inside the
				// signature.
				DataFile dataCommon = sigDoc.getDataFileOfReference(ref);
				Document	docObject = XMLUtil.doInputSourceParse(parser, new ByteArrayInputStream(dataCommon.toXML()), encoding);
				Node docFirstChildImp = doc.importNode(docObject.getFirstChild(), true);
				doc.getFirstChild().insertBefore(docFirstChildImp, nodeObject);
				
			}
		} else {
			log.writeTrace(10,"La primera firma generada en Secuencial o la única en paralelo (ENVELOPING) debe ser no Enveloped");
			tempResultInfo.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_SIG_PFNE","La Primera Firma generada en Secuencial o la única en paralelo (ENVELOPING) debe ser No Enveloped."));
		}
		
		return doc;
	}
	
	/**
	 * Inserta en el documento original la contrafirma de la primera firma.
	 * 
	 * @param sigDoc
	 * @param certs
	 * @param signatureFormat 
	 * @throws SAXException 
	 * @throws IOException 
	 * @throws ParserConfigurationException 
	 */
	private static void insertCounterSignature(SignedDoc sigDoc, X509Certificate[] certs, long signatureFormat) throws SAXException, IOException, ParserConfigurationException {
		// Copies the newest countersignature from a rendering of signature 0 into the original
		// document, in the same way as serializeSequentialSignatures but with the format passed
		// in.
		SignatureType sig = sigDoc.getSignature(0);
		
		DocumentBuilder parser;
		parser = XMLUtil.getDOMParser();
		Document docFirmado = XMLUtil.doInputSourceParse(parser, new ByteArrayInputStream(JaxbObjectWrapper.getBytes(new ObjectFactory().createSignature(sig), 
				((SignatureTypeImpl)sig).getPrefixXMLDSig(), ((SignatureTypeImpl)sig).getPrefixXades(), sigDoc.getEncoding(), signatureFormat)), sigDoc.getEncoding());

		String prefijoXades = ((SignatureTypeImpl)sig).getPrefixXades();
		if (prefijoXades != null && !prefijoXades.equals("")) {
			prefijoXades += ":";
		}

		NodeList nodeCS_testData = docFirmado.getElementsByTagName(prefijoXades + "CounterSignature");
		NodeList originalCSs_testData = sigDoc.getOriginalDocument().getElementsByTagName(prefijoXades + "CounterSignature");

		// Position of the target among the signatures that existed before this call; for example 4
		// signatures and 2 certificates give 1.
		int numFirmaCS = sigDoc.countSignatures() - certs.length - 1;

		Node unsignedSignPropNode_testOriginalDoc = sigDoc.getOriginalDocument().getElementsByTagName(prefijoXades + "UnsignedSignatureProperties").item(numFirmaCS);
		if (unsignedSignPropNode_testOriginalDoc != null) {
			Node nodeCS_testNode = nodeCS_testData.item(originalCSs_testData.getLength());
			Node newNodeCS_test = sigDoc.getOriginalDocument().importNode(nodeCS_testNode, true);
			unsignedSignPropNode_testOriginalDoc.appendChild(newNodeCS_test);

		} else {
			Node unsignedPropNode_testOriginalDoc = sigDoc.getOriginalDocument().getElementsByTagName(prefijoXades + "UnsignedProperties").item(numFirmaCS);
			Node unsignedPropNode_testParsedDoc = docFirmado.getElementsByTagName(prefijoXades + "UnsignedProperties").item(numFirmaCS);

			if (unsignedPropNode_testOriginalDoc != null) {
				XMLUtil.replaceNodeByNode(sigDoc.getOriginalDocument(), unsignedPropNode_testParsedDoc, unsignedPropNode_testOriginalDoc);
			} else {
				sigDoc.getOriginalDocument().getElementsByTagName(prefijoXades + "QualifyingProperties").item(numFirmaCS).appendChild(sigDoc.getOriginalDocument().importNode(unsignedPropNode_testParsedDoc, true));
			}
		}
	}
	
	/**
	 * Crea el parser DOM, dejando el error en el resultado si no se puede crear.
	 */
	private static DocumentBuilder createDocumentBuilder(ResultSignInfo tempResultInfo) {
		// Returns null on ParserConfigurationException and sets NGD in tempResultInfo, so callers
		// must test the flag before using the parser.
		DocumentBuilder parser = null;
		try {
			parser = XMLUtil.getDOMParser();
		} catch (ParserConfigurationException e) {
			tempResultInfo.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_SIG_NGD", "No se ha podido generar el DocumentBuilder del xml."));
			log.writeTrace(10, "No se ha podido generar el DocumentBuilder xml: " + TBSException.getStackTrace(e));
		}
		return parser;
	}
	
	/**
	 * Genera una firma en paralelo por cada certificado.
	 */
	private ResultSignInfo signInParallel(ParamsSignXAdESParsedInfo parsedParams, SignedDoc sigDoc, ResultAddXAdES resultAddXAdES, X509Certificate[] certs, PrivateKey[] pKeys, ResultVerifyCertInfo[] certVerifyResult, boolean boolCountersignature) throws Exception {
		
		// Each certificate produces an independent signature, not chained and with no top
		// signatures, using index i so its stamps land in slot i. The loop stops at the first
		// error and the last result is returned; it stays null only when certs is empty.
		ResultSignInfo resultInfo = null;

		for (int i = 0; i < certs.length; i++) { // Por cada certificado
			// How much of the chain is embedded depends on attachedCertPathLength, as resolved by
			// getCertificatesToInsert.
			ArrayList certsToInsert = getCertificatesToInsert(certs[i], parsedParams.getAttachedCertPathLength().intValue());
			
			Hashtable hashNamespaces = null;
			// Namespaces in scope at the insert point are collected only when XPath targets are
			// given. The parent array is indexed per certificate when the counts match, otherwise
			// the first parent is used.
			if (parsedParams.getXPathsSignatureTargets() != null && parsedParams.getXPathsSignatureTargets().length > 0) {
				hashNamespaces = XMLUtil.getHierachyNamespaces(sigDoc.getOriginalDocument(), parsedParams.getParentNodeToInsert()[parsedParams.getParentNodeToInsert().length == certs.length ? i : 0]);
			}
			resultInfo = sigDoc.generateSignature(parsedParams, certsToInsert, certs[i], pKeys[i], certVerifyResult[i], false, null, hashNamespaces, resultAddXAdES, i, boolCountersignature);

			if (resultInfo.getResultInfo().getError()) {
				break;
			}
		}
		
		return resultInfo;
	}

	/**
	 * Genera firmas secuenciales sobre las firmas superiores ya existentes en el documento.
	 * 
	 * @param parsedParams 
	 * @param sigDoc
	 * @param resultAddXAdES 
	 * @param certs 
	 * @param pKeys 
	 * @param certVerifyResult 
	 * @param boolCountersignature 
	 */
	private ResultSignInfo signWithTopSignatures(ParamsSignXAdESParsedInfo parsedParams, SignedDoc sigDoc, ResultAddXAdES resultAddXAdES, X509Certificate[] certs, PrivateKey[] pKeys, ResultVerifyCertInfo[] certVerifyResult, boolean boolCountersignature) throws Exception {
		
		// The first certificate signs over the signatures already at the top of the document;
		// every later one signs over the signature produced just before it.
		ResultSignInfo resultInfo = null;

		for (int i = 0; i < certs.length; i++) { // Por cada certificado

			ArrayList certsToInsert = getCertificatesToInsert(certs[i], parsedParams.getAttachedCertPathLength().intValue());
		
			if (i == 0) {
				// A null list is replaced by an empty one so the size checks below still work.
				ArrayList topSignatures = sigDoc.getTopSignatures();
	
				Hashtable hashNamespaces = null;
				if (topSignatures != null)
					log.writeTrace(30,"HierarchyNamespace: TopSignatures: " + topSignatures.size());
				else {
					topSignatures = new ArrayList();
					log.writeTrace(30,"HierarchyNamespace: TopSignatures: 0");
				}
				// Namespaces in scope come from the first requested parent when several top
				// signatures exist, from the single top signature's own element when there is
				// exactly one, and none are passed otherwise.
				if (topSignatures.size() > 1 && parsedParams.getParentNodeToInsert() != null) {
					log.writeTrace(30,"HierarchyNamespace: a");
					hashNamespaces = XMLUtil.getHierachyNamespaces(sigDoc.getOriginalDocument(), parsedParams.getParentNodeToInsert()[0]);
				}
				else if (topSignatures.size() == 1) {
					log.writeTrace(30,"HierarchyNamespace: b");
					hashNamespaces = XMLUtil.getHierachyNamespaces(sigDoc.getOriginalDocument(), XMLUtil.getNodeById(
										sigDoc.getOriginalDocument(), ((SignatureType) topSignatures.get(0)).getId()));
				}
				log.writeTrace(30,"HierarchyNamespace: c");
				resultInfo = sigDoc.generateSignature(parsedParams, certsToInsert, certs[i], pKeys[i], certVerifyResult[i], true, topSignatures, hashNamespaces, resultAddXAdES, i, boolCountersignature);

				if (resultInfo.getResultInfo().getError()) {
					break;
				}
			} else {
				// The previous signature is found by Id in the original DOM and its parent's
				// namespaces are passed along; if the Id is not found, no namespaces are passed.
				SignatureTypeImpl lastSignature = (SignatureTypeImpl)sigDoc.getLastSignature();
				Node lastSignatureIDElement = sigDoc.getOriginalDocument().getElementById(lastSignature.getId());
				Hashtable hashNamespaces = null;
				if (lastSignatureIDElement != null) {
					hashNamespaces = XMLUtil.getHierachyNamespaces(sigDoc.getOriginalDocument(), lastSignatureIDElement.getParentNode());
				}
				
				resultInfo = sigDoc.generateSignature(parsedParams, certsToInsert, certs[i], pKeys[i], certVerifyResult[i], true, null, hashNamespaces, resultAddXAdES, i, boolCountersignature);
				if (resultInfo.getResultInfo().getError()) {
					break;
				}
			}
		}
		
		return resultInfo;
	}
	
	/**
	 * Builds a chain: the first certificate signs the data on its own, and each later one signs
	 * with the chained flag set, using the namespace prefixes of the signature created just
	 * before. It stops at the first error and returns the last result.
	 */
	private ResultSignInfo signSequentially(ParamsSignXAdESParsedInfo parsedParams, SignedDoc sigDoc, ResultAddXAdES resultAddXAdES, X509Certificate[] certs, PrivateKey[] pKeys, ResultVerifyCertInfo[] certVerifyResult, boolean boolCountersignature) throws Exception {
		ResultSignInfo resultInfo = null;
		
		for (int i = 0; i < certs.length; i++) {
			ArrayList certsToInsert = getCertificatesToInsert(certs[i], parsedParams.getAttachedCertPathLength().intValue());
					
			if (i == 0) {
				Hashtable hashNamespaces = null;
				if (parsedParams.getXPathsSignatureTargets() != null && parsedParams.getXPathsSignatureTargets().length > 0) {
					// Here i is 0, so the first requested parent is used; when XPath targets are
					// given, parsedParams must also supply at least one parent node.
					hashNamespaces = XMLUtil.getHierachyNamespaces(sigDoc.getOriginalDocument(), parsedParams.getParentNodeToInsert()[i]);
				}
				if ((resultInfo = sigDoc.generateSignature(parsedParams, certsToInsert, certs[i], pKeys[i], certVerifyResult[i], false, null, hashNamespaces, resultAddXAdES, i, boolCountersignature)).getResultInfo().getError()) {
					break;	
				}
			} else {
				if ((resultInfo = sigDoc.generateSignature(parsedParams, certsToInsert, certs[i], pKeys[i], certVerifyResult[i], true, null, 
						((SignatureTypeImpl)sigDoc.getLastSignature()).getPrefixNamespaceHashtable(), resultAddXAdES, i, boolCountersignature)).getResultInfo().getError()) {
					break;	
				}
			}

			
		}
		
		return resultInfo;

	}
	

	/**
	 * Obtiene los certificados a insertar en la firma dependendiendo de la variable attachedCertPathLength.
	 * @param cert Certificado firmante.
	 * @param attachedCertPathLength Certificados a incluir.
	 * @return Colleccion de certificados a insertar.
	 */
	private static ArrayList getCertificatesToInsert(X509Certificate cert, int attachedCertPathLength) throws Exception {
		log.writeTrace(20,"Entrando en getCertificatesToInsertInX509Data");
		ArrayList certs = new ArrayList();
		
		// 1 gives just the signer, 2 gives the signer followed by its path from
		// Util.getCertificatePathByAppOp, and any other value gives an empty list, so no
		// certificates are embedded.
		if (attachedCertPathLength == 1) {
			log.writeTrace(30,"Anadiendo ceritificados");
			certs.add(cert);
		} else if (attachedCertPathLength == 2) {
			log.writeTrace(30,"Anadiendo todos los certificados de la cadena de ceritificados");
			
			certs.add(cert);
			certs.addAll(Util.getCertificatePathByAppOp(cert));
			
			log.writeTrace(30,"Certificado firmante " + cert.getSerialNumber());
			
			// Always true once the signer has been added; it only drives the logging of each
			// certificate's subject, serial number and Base64 encoding.
			if (certs.size() > 0) {
				log.writeTrace(30,"Array de certificados: ");
				for (int i = 0; i < certs.size(); i++) {     
					log.writeTrace(30,((X509Certificate) certs.get(i)).getSubjectDN() + ", "+ ((X509Certificate) certs.get(i)).getSerialNumber());
					log.writeTrace(30,BASE64Encoder.encode(((X509Certificate) certs.get(i)).getEncoded()));
				}
			}
		} else {
			log.writeTrace(30,"No se anaden certificados");
		}
		log.writeTrace(20,"Saliendo de getCertificatesToInsertInX509Data " + certs.size());
		log.writeTrace(20,"Saliendo de getCertificatesToInsertInX509Data");
		
		return certs;
	}
	
	/**
	 * Genera la parte de <i>CounterSignature</i> del documento final.
	 * 
	 * @param sigAux         firma que contrafirma.
	 * @param params         parametros de firma.
	 * @param resultAddXAdES resultado de los datos XAdES añadidos.
	 * @param i              indice de la firma.
	 * @param sigDoc         documento firmado.
	 * @return resultado vacio si la operacion ha sido correcta o el error correspondiente en otro caso.
	 */
	public static ResultInfo composeAndStoreCounterSignature(SignatureType sigAux, 
			ParamsSignXAdESInfo params, ResultAddXAdES resultAddXAdES, int i, SignedDoc sigDoc) throws Exception {
		String idNode = null;
		List counterSigArrayToSign;
		ReferenceType refCounterSig = null;
		//			Tratamos tipo CS
		int rCS = 0;

		// Finds the first reference typed CountersignedSignature; its URI fragment names the
		// SignatureValue of the signature being countersigned.
		while(rCS < sigAux.getSignedInfo().getReference().size()) {
			refCounterSig = (ReferenceType) sigAux.getSignedInfo().getReference().get(rCS);
			if (refCounterSig.getType().equals("http://uri.etsi.org/01903#CountersignedSignature")) {
				break;
			}
			rCS++;
		}

		// The type is tested again because the loop leaves the last reference in place when none
		// matched, which leads to the FSANCS error.
		if (refCounterSig.getType().equals("http://uri.etsi.org/01903#CountersignedSignature")) {					
			// Keeps the text after '#', so "#abc" gives "abc"; with no '#', indexOf returns -1 and
			// the whole URI is kept.
			idNode = refCounterSig.getURI().substring(refCounterSig.getURI().indexOf('#') + 1);

			log.writeTrace(30,"idNode: " + idNode);

			SignatureType sigCounterSigned = sigDoc.getSignatureBySigValId(idNode);
			if (sigCounterSigned == null) {
				log.writeTrace(10,"Firma Referenciada por la Firma enveloped CounterSig No Encontrada");
				return new ResultInfo(true, "XMLCOMPONENT_SIG_FRFCSNE","Firma Referenciada por la Firma enveloped CounterSig No Encontrada.");
			}

			// For subtype 11 the countersigned signature first receives an archive stamp, recorded
			// in slot i of resultAddXAdES.
			if (params.getSignSubType().intValue() == 11) {
				XAdESUpdates.addXAdESA(sigCounterSigned, false, resultAddXAdES, i, sigDoc, params.getDataType());
			}

			// The helper adds sigAux to the countersigned signature and returns its
			// countersignature list; the last element is the one inserted below.
			if (10L == params.getDataType().longValue()) {
				counterSigArrayToSign = XAdESServer132.addSignatureToCounterSignature(sigCounterSigned, sigAux);
			} else {
				counterSigArrayToSign = XAdESServer122.addSignatureToCounterSignature(sigCounterSigned, sigAux);
			}

			Document docOriginal = sigDoc.getOriginalDocument();

			// The countersigned signature must exist as an element of the original DOM, because
			// the XML is edited there directly.
			Node nodoFirmado = XMLUtil.getNodeById(docOriginal, sigCounterSigned.getId());

			if (nodoFirmado == null) {
				log.writeTrace(10,"Firma Referenciada por la Firma enveloped CounterSig No Encontrada como Nodo en el documento original");
				return new ResultInfo(true, "XMLCOMPONENT_SIG_FRFCSNEN","Firma Referenciada por la Firma enveloped CounterSig No Encontrada como Nodo en el documento original.");
			}

			// Elements are matched by qualified name, so a non-empty XAdES prefix gets ':'
			// appended.
			String auxPrefix = sigDoc.getPrefixXades() + (sigDoc.getPrefixXades().equals("")? "":":");
			NodeList listQualifyings = docOriginal.getElementsByTagName(auxPrefix + "QualifyingProperties");
			NodeList listUnsigned = docOriginal.getElementsByTagName(auxPrefix + "UnsignedProperties");
			NodeList listUnsignedSignature = docOriginal.getElementsByTagName(auxPrefix + "UnsignedSignatureProperties");

			Node qlfPropSign = null;
			boolean searchedQP = false;
			// Picks the first QualifyingProperties for which XMLUtil.isNodeContained holds with
			// the signature node; the same test is repeated after the loop, so running out of
			// candidates also counts as not found.
			for (int z = 0; z < listQualifyings.getLength(); z++) {
				qlfPropSign = listQualifyings.item(z);
				if (XMLUtil.isNodeContained(qlfPropSign, nodoFirmado)) {
					searchedQP = true;
					log.writeTrace(30,"Encontrado las qualifyingProperties de la firma a sustituir");
					break;
				}
			}

			if (qlfPropSign == null || !searchedQP || !XMLUtil.isNodeContained(qlfPropSign, nodoFirmado)) {
				log.writeTrace(10,"Firma Referenciada por la Firma enveloped CounterSig Sin QualifyingProps");
				return new ResultInfo(true, "XMLCOMPONENT_SIG_FRFCSSQ","Firma Referenciada por la Firma enveloped CounterSig Sin QualifyingProps.");
			} else {
				// The declaration is added to created elements and to the inserted
				// countersignature so each fragment parses on its own; prefix xades gives
				// xmlns:xades="…", an empty prefix gives xmlns="…".
				String xmlnsDecl = "xmlns" + (sigDoc.getPrefixXades().equals("")? "":":") + sigDoc.getPrefixXades() + "=\"" + sigDoc.getNsPrefixXades() + "\"";
				
				Node unsNlyProp = null;
				boolean serchedUP = false;
				for (int z = 0; z < listQualifyings.getLength(); z++) {
					unsNlyProp = listUnsigned.item(z);
					if (XMLUtil.isNodeContained(unsNlyProp, qlfPropSign)) {
						serchedUP = true;
						log.writeTrace(30,"Encontrado las UnsignedProperties de la firma a sustituir");
						break;
					}
				}

				// A missing UnsignedProperties is created as an empty element under the
				// QualifyingProperties, and the list is queried again to pick up the new node.
				if (unsNlyProp == null || !serchedUP || !XMLUtil.isNodeContained(unsNlyProp, qlfPropSign)) {
					XMLUtil.appendFragmentToNode(docOriginal, qlfPropSign, "<" + auxPrefix + "UnsignedProperties" + " " + xmlnsDecl + "/>");

					listUnsigned = docOriginal.getElementsByTagName(auxPrefix + "UnsignedProperties");

					for (int z = 0; z < listQualifyings.getLength(); z++) {
						unsNlyProp = listUnsigned.item(z);
						if (XMLUtil.isNodeContained(unsNlyProp, qlfPropSign)) {
							log.writeTrace(30,"Encontrado las UnsignedProperties de la firma a sustituir");
							break;
						}
					}
				} 

				Node unsSigNlyProp = null;
				boolean serchedDSP = false;
				for (int z = 0; z < listQualifyings.getLength(); z++) {
					unsSigNlyProp = listUnsignedSignature.item(z);
					if (XMLUtil.isNodeContained(unsSigNlyProp, unsNlyProp)) {
						serchedDSP = true;
						log.writeTrace(30,"Encontrado las UnsignedSignatureProperties de la firma a sustituir");
						break;
					}
				}

				// A missing UnsignedSignatureProperties is created the same way under the
				// UnsignedProperties found above, and its list is queried again.
				if (unsSigNlyProp == null || !serchedDSP || !XMLUtil.isNodeContained(unsSigNlyProp, unsNlyProp)) {
					XMLUtil.appendFragmentToNode(docOriginal, unsNlyProp, "<" + auxPrefix + "UnsignedSignatureProperties" + " " + xmlnsDecl + "/>");
					listUnsignedSignature = docOriginal.getElementsByTagName(auxPrefix + "UnsignedSignatureProperties");

					for (int z = 0; z < listQualifyings.getLength(); z++) {
						unsSigNlyProp = listUnsignedSignature.item(z);
						if (XMLUtil.isNodeContained(unsSigNlyProp, unsNlyProp)) {
							log.writeTrace(30,"Encontrado las UnsignedSignatureProperties de la firma a sustituir");
							break;
						}
					}
				} 

				// The newest countersignature's text gets the namespace declaration added to its
				// first tag when that tag lacks it, so the fragment parses outside its document.
				String dataInsert = counterSigArrayToSign.get(counterSigArrayToSign.size()-1).toString();
				String dataInsert2 = dataInsert.substring(0, dataInsert.indexOf(">"));
				if (dataInsert2.indexOf(xmlnsDecl) < 0) {
					dataInsert = dataInsert.replaceFirst(">", " " + xmlnsDecl + ">");
				}

				log.writeTrace(30,"Tras generar data a insertar (CS) para la ultima firma, dataInserted: " + dataInsert);
				
				// The fragment is parsed and inserted into UnsignedSignatureProperties; the
				// returned document is stored back on sigDoc so later steps see it.
				docOriginal = XMLUtil.insertFragmentToNode(docOriginal, unsSigNlyProp, dataInsert);

				sigDoc.setOriginalDocument(docOriginal);
			}
		} else {
			log.writeTrace(10,"La Firma Secuencial Anidada No tenia ningun reference de tipo CounterSignature");
			return new ResultInfo(true, "XMLCOMPONENT_SIG_FSANCS","La Firma Secuencial Anidada No tenia ningun reference de tipo CounterSignature.");
		}

		// An empty ResultInfo signals success to the caller.
		return new ResultInfo();
	}
	
	/**
	 * <p>Metodo que añade sellos de Archivo tipo XAdES-A a una firma ya existente</p>
	 * <p>Respeta destacar que unicamente se añaden sellos de archivo a aquellas firmas que 
	 * sean de tipo XLONG.</p>
	 * @param signedData	Firma ya existente a la que se van a añadir los sellos
	 * @param dataType		Formato de la firma enviada
	 * @return	{@link ResultRestampingXAdESInfo} con los datos regenerados
	 */
	public ResultRestampingXAdESInfo addArchiveTimeStamp(byte[] signedData, long dataType) {

		log.writeTrace(30, "Entrando en addArchiveTimeStamp");
		ResultRestampingXAdESInfo restampingInfo = new ResultRestampingXAdESInfo();
		// Checks run in order: non-null data, data type 5 or 10, a parsable signed document, a
		// subtype of at least 8, and a full verification; only then are the archive stamps
		// generated.
		restampingInfo.setResultInfo(new ResultInfo(false, "", ""));

		/* Comprobamos que el contenido de la firma no sea nulo */
		if (signedData == null) {
			// Error en datos firmados, SignedData Nulo
			log.writeTrace(10, "Error en datos firmados, SignedData Nulo");
			restampingInfo.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_RAA_SDN", "Error en datos firmados, SignedData Nulo."));
			return restampingInfo;
		}
		

		// Only data types 5 and 10 are accepted; any other value is rejected with FNV.
		if (dataType != 5L && dataType != 10L) {
			log.writeTrace(10, "El formato de firma no es el adecuado para a\u00f1adir un Sello de tiempo de Archivo");
			restampingInfo.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_ATS_FNV", "El formato de firma no es el adecuado para a\u00f1adir un Sello de tiempo de Archivo."));
			return restampingInfo;
		}

		/* Creamos el signedDoc con los datos de la firma */
		SignedDoc sigDoc;
		
		SAXDigiDocFactory docFactory;
		try {
			// The factory builds a SignedDoc whose original DOM is later edited in place by
			// addArchiveTimeStamps.
			docFactory = new SAXDigiDocFactory(true);
			sigDoc = docFactory.readSignedDoc(signedData, dataType, null);
		} catch (DigiDocException e) {
			log.writeTrace(10,"Error construyendo SignedDoc " + e.getMessage());
			log.writeTrace(10,TBSException.getStackTrace(e));
			restampingInfo.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_RAA_ECSD","Error construyendo SignedDoc.: " + e.getMessage()));
			return restampingInfo;
		} catch (JAXBException e) {
			log.writeTrace(10,"Error construyendo SignedDoc " + e.getMessage());
			log.writeTrace(10,TBSException.getStackTrace(e));
			restampingInfo.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_RAA_ECSD","Error construyendo SignedDoc.: " + e.getMessage()));
			return restampingInfo;
		}
		

		/* Nos aseguramos de que el signedDoc no este vacio */
		if (sigDoc == null) {
			log.writeTrace(10, "Error en datos firmados, SignedData Nulo");
			restampingInfo.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_RAA_SDN", "Error en datos firmados, SignedData Nulo."));
			return restampingInfo;
		}
		
		/* Verificamos si el formato de la firma es suficiente */
		int xadesSubType;
		// A signature whose subtype is below 8 is refused; 8 or higher passes.
		if ((xadesSubType = sigDoc.getXadesSubType()) < 8) {
			log.writeTrace(10, "El subtipo de la firma (" + xadesSubType + ") no es suficiente");
			restampingInfo.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_CATS_STI", 
					"El subtipo de la firma (<SUB_TYPE>) no es suficiente".replaceAll("<SUB_TYPE>", Integer.toString(xadesSubType))));
			return restampingInfo;
		}
		
		/* Realizamos una verificacion de la firma */
		ResultInfo result;
		// Verification runs on the original bytes, before anything is changed.
		if ((result = verifyArchiveSignature(signedData, dataType)).getError()) {
			log.writeTrace(10, "La verificación no es correcta");
			restampingInfo.setResultInfo(result);
			return restampingInfo;
		}
		
		/* Damos el segundo paso, generar los sellos de archivo */
		ResultGenerateTimeStampInfoSet resultGenerateTimeStampInfoSet;
		// On failure, the stamp set's ResultInfo is returned unchanged.
		if ((resultGenerateTimeStampInfoSet = addArchiveTimeStamps(sigDoc, dataType)).getResultInfo().getError()) {
			restampingInfo.setResultInfo(resultGenerateTimeStampInfoSet.getResultInfo());
			return restampingInfo;
		}
		
		try {
			// The modified DOM's root element is serialized with the document's own encoding and
			// replaces the input bytes.
			signedData = XMLUtil.nodeToBytesExactly(sigDoc.getOriginalDocument().getDocumentElement(), sigDoc.getEncoding());
		} catch (IOException e) {
			log.writeTrace(10, "Error generando Datos " + e.getMessage());
			log.writeTrace(30, TBSException.getStackTrace(e));
			restampingInfo.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_AATS_ECSD","Error generando los datos.: " + e.getMessage()));
			return restampingInfo;
		}
		
		// A fresh result carries only the stamps, the restamped bytes and a non-error status.
		restampingInfo = new ResultRestampingXAdESInfo();
		
		restampingInfo.setResultGenerateTimeStampInfoSet(resultGenerateTimeStampInfoSet);
		restampingInfo.setRestampedSignature(signedData);
		restampingInfo.setResultInfo(new ResultInfo(false, "", ""));
		
		log.writeTrace(30, "Saliendo de addArchiveTimeStamp");
		return restampingInfo;
	}
	
	/**
	 * <p>Metodo que realiza todos los pasos necesarios para añadir sellos de tiempo
	 * de archivo a todas las firmas del documento</p>
	 * <p>El doc devuelto a traves de {@link SignedDoc#getOriginalDocument()} contiene 
	 * el nuevo bloque de firma reproducido como corresponda</p> 
	 * @return resultado de la generacion de los sellos de archivo
	 */
	private static ResultGenerateTimeStampInfoSet addArchiveTimeStamps(SignedDoc sigDoc, long dataType) {
		
		log.writeTrace(30, "Entrando en addArchiveTimeStamp");

		ResultGenerateTimeStampInfoSet resultSet = new ResultGenerateTimeStampInfoSet();
		
		// Every signature in the document gets an archive stamp, indexed by its position, so its
		// stamp info lands in slot i.
		int nsignatures = sigDoc.countSignatures();
		
		/* Creamos el resultAddXAdES */
		ResultAddXAdES resultAddXAdES = new ResultAddXAdES(sigDoc, null, null);
		resultAddXAdES.setRemoteSignatureStampInfoSetArray(new RemoteSignatureStampInfoSet[nsignatures]);
		for (int i = 0; i < resultAddXAdES.getRemoteSignatureStampInfoSetArray().length; i++) {
			resultAddXAdES.getRemoteSignatureStampInfoSetArray()[i] = new RemoteSignatureStampInfoSet();
		}
		
		ArrayList signaturesArchiveTimeStamps = new ArrayList();
		
		for (int i = 0; i < nsignatures; i++) {
			SignatureType signAux = sigDoc.getSignature(i);
			
			int signatureSubTypeInt;
			if (10L == dataType) {
				
				// The current subtype is read before the stamp is added, because the added data is
				// computed from this subtype up to 11.
				signatureSubTypeInt = sigDoc.getSignatureSubType132(signAux);
			} else {
				
				signatureSubTypeInt = sigDoc.getSignatureSubType122(signAux);
				
			}
			
			ResultGenerateTimeStampInfo archiveTimeStamp = XAdESUpdates.addXAdESA(signAux, false, resultAddXAdES, i, sigDoc, dataType);
			
			// The XML needed to bring the signature from its current subtype to 11 is inserted
			// into the original DOM next to that signature.
			String aux = XAdESUpdates.getAddedDataFromInputSubTypeToOutputSubType(signAux, signatureSubTypeInt, 11, sigDoc, dataType);
			try {
				sigDoc.insertDataToOriginalDoc(sigDoc, sigDoc.getOriginalDocument(), aux, signAux);
			} catch (Exception e) {
				// A failed insertion stops the run at that signature; signatures handled earlier
				// already carry their changes in the DOM.
				log.writeTrace(10, "Error Añadiendo sellos de archivo " + e.getMessage());
				log.writeTrace(30, TBSException.getStackTrace(e));
				resultSet.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_AATS_XEX", "Error añadiendo sello: " + e.getMessage()));
				return resultSet;
			}
			
			signaturesArchiveTimeStamps.add(archiveTimeStamp);
		}
		
		/* Metemos los sellos recien firmados */
		for (int i = 0; i < resultAddXAdES.getRemoteSignatureStampInfoSetArray().length; i++) {
			// Each set gains the new stamp at its end, with order equal to its previous count; a
			// set holding 2 stamps gets one with order 2 and grows to 3.
			SignatureStampInfo temp = new SignatureStampInfo(((ResultGenerateTimeStampInfo)signaturesArchiveTimeStamps.get(i)).getResultVerifyTimeStampInfo());
			temp.setOrder(resultAddXAdES.getRemoteSignatureStampInfoSetArray()[i].getArray().length);
			temp.setTipo("XADES-A");
			SignatureStampInfo[] aTemp = new SignatureStampInfo[resultAddXAdES.getRemoteSignatureStampInfoSetArray()[i].getArray().length + 1];
			System.arraycopy(resultAddXAdES.getRemoteSignatureStampInfoSetArray()[i].getArray(), 0, aTemp, 0, aTemp.length-1);
			aTemp[aTemp.length-1] = temp;
			resultAddXAdES.getRemoteSignatureStampInfoSetArray()[i].setArray(aTemp);
		}
		
		// Ponemos todo en el resultado de estas operaciones
		resultSet = new ResultGenerateTimeStampInfoSet(signaturesArchiveTimeStamps);
		// The returned set holds one stamp result per signature, in document order.
		resultSet.setResultInfo(new ResultInfo(false));
		resultAddXAdES.setResultGenerateTimeStampInfoSet(resultSet);
		resultAddXAdES.setSigDoc(sigDoc);
		
		log.writeTrace(30, "Saliendo de addArchiveTimeStamp");
		return resultAddXAdES.getResultGenerateTimeStampInfoSet();
	}

	/**
	 * <p>Metodo usado para verificar una firma existente antes de añadirle sellos de archivo.</p>
	 * @param fileToVerifyEnc	Fichero de datos con la firma
	 * @param dataType		Formato de la firma
	 * @return	{@link ResultInfo} con el resultado de la verificacion
	 */
	private ResultInfo verifyArchiveSignature(byte[] fileToVerifyEnc, long dataType) {
		
		/* Nos metemos con el XAdES Server Verifier y verificamos */
		ParamsVerifyXAdESInfo checkXADESSignatureParams = new ParamsVerifyXAdESInfo();
		
		// The check runs with revocation, certificate path revocation and time-stamp verification
		// on, caches ignored, integrity checking off and no registration in non-repudiation.
		checkXADESSignatureParams.setDataEnc(fileToVerifyEnc);
		checkXADESSignatureParams.setDataType(dataType);
		checkXADESSignatureParams.setRegisterOperationInNonRepudiation(false);
		checkXADESSignatureParams.setIgnoreVerificationCaches(true);
		checkXADESSignatureParams.setCheckRevocation(true);
		checkXADESSignatureParams.setCheckIntegrity(false);
		checkXADESSignatureParams.setVerifyCertPathRevocation(true);
		checkXADESSignatureParams.setVerifyTimeStamp(true);
		
		ResultVerifyInfoSet verificationResult;
		try {
			// Any exception from the verifier, like a null result, yields VNC3.
			XAdESServerVerifier sigVerifier = new XAdESServerVerifier(component);
			verificationResult = sigVerifier.verifyXAdES(checkXADESSignatureParams, false);
		} catch (Exception e) {
			log.writeTrace(10, "La verificación ha generado un error");
			return new ResultInfo(true, "XMLCOMPONENT_RAA_VNC3", "La verificación no es correcta.");
		}

		if (verificationResult == null) {
			return new ResultInfo(true, "XMLCOMPONENT_RAA_VNC3", "La verificación no es correcta.");
		}
		
		/* Comprobamos los datos de los firmantes */
		ResultInfo result;
		// A verifier-level error is returned unchanged; otherwise each signer's result is checked.
		if (verificationResult.getResultInfo().getError()) {
			result = verificationResult.getResultInfo();
		} else {
			result = checkVerifyResults(verificationResult);
		}
		
		return result;
	}
	
	/**
	 * Metodo que se apoya en {@link #addArchiveTimeStamp(byte[], long)} para realizar el 
	 * proceso de verificacion
	 * @param sigResult		Resultado de la verificacion de la firma
	 * @return 				{@link ResultInfo} con los datos de la comprobacion
	 */
	private static ResultInfo checkVerifyResults(ResultVerifyInfoSet sigResult) {
		
		boolean algunoNoValido = false;
		
		// An empty signer list counts as failure (VNC2), so a document without signatures cannot
		// be restamped.
		if (sigResult == null || sigResult.getArrayList() == null || sigResult.getArrayList().size() <= 0) {
			log.writeTrace(10, "No se han encontrado firmas en el resultado de la verificación, se considera un error");
			return new ResultInfo(true, "XMLCOMPONENT_RAA_VNC2", 
					"No se han encontrado firmas en el resultado de la verificación, se considera un error.");
		}
		
		ArrayList signers = sigResult.getArrayList();
		// The loop stops at the first signer whose verification result is not 0; a single invalid
		// signer makes the whole check fail with VNC.
		for (int i = 0; i < signers.size() && !algunoNoValido; i++) {
			ResultVerifyInfo signer = (ResultVerifyInfo) signers.get(i);
			/* Si el resultado de la verificacion es distinto de 0 la firma no sera valida */
			if (signer.getVerifyResult().intValue() != 0) {
				algunoNoValido = true;
				log.writeTrace(10, "El firmante " + signer.getSubject() 
						+ " no es valido, resultado de la verificacion (" + signer.getVerifyResult()
						+ ") , " + Util.getValidationErrorMessageDescription(signer.getVerifyResult().intValue()));
			}
		}
		
		if (algunoNoValido) {
			log.writeTrace(10, "Se han encontrado firmantes no validos");
			return new ResultInfo(true, "XMLCOMPONENT_RAA_VNC", "Se han encontrado firmantes no validos.");
		}
		
		return new ResultInfo(false, "", "");
	}
}

package rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogConstants;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLComponentException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLNodeCheckException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.BasicText;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.XMLDsigDalFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.dal.XMLDsigDAL;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager.AlgorithmInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXMLInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.RemoteSignatureStampInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultFinalDocumentInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ParamsX509Info;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.SignCertsIntermediateInformation;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.util.ResultAddXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.util.XMLDSigData;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.util.XMLDSigParamsChecker;
import rallelio.libs.org.apache.xml.security.Init;
import rallelio.libs.org.apache.xml.security.exceptions.XMLSecurityException;
import rallelio.libs.org.apache.xml.security.signature.Reference;
import rallelio.libs.org.apache.xml.security.signature.SignedInfo;
import rallelio.libs.org.apache.xml.security.signature.XMLSignature;
import rallelio.libs.org.apache.xml.security.signature.XMLSignatureException;
import rallelio.libs.org.apache.xml.security.signature.XMLSignatureInput;
import rallelio.libs.org.apache.xml.security.utils.Constants;
import rallelio.libs.org.apache.xml.security.utils.XMLUtils;

/**
 * <p>Title: XMLDSigServer</p>
 * <p>Description: Componente de servidor encargado de la firma de documentos XML.</p>
 */

public class XMLDSigServer {

	private static Log log = UtilLogs.getLog(XMLDSigServer.class);
	/**
	 * Client key store type.
	 */
	public static final String CLIENT_KEYSTORE_TYPE = "PKCS12";
	private XMLComponent component;

	/**
	 * Per-thread signature namespace prefix. It is read by getFinalDocument when stripping
	 * namespace declarations, so it must be set on the same thread before that runs. Each thread
	 * starts with the empty prefix.
	 */
	private static ThreadLocal prefix = new PrefixThreadLocal();

	static final class PrefixThreadLocal extends ThreadLocal {
		protected final Object initialValue() {
			return new String("");
		}
	}

	/**
	 * Constructor de la clase.
	 * @param component XMLComponent Objeto de administracion del componente XML.
	 */
	public XMLDSigServer(XMLComponent component) {
		if (component == null) {
			log.writeTrace(10, "El componente XML no se ha inicializado");
			throw new XMLComponentException("XMLDSigServer: El componente XML no se ha inicializado");
		}
		this.component = component;
	}

	private static void setPrefix(String pref) {
		prefix.set(pref);
	}

	public static String getPREFIX() { return (String)prefix.get(); }

	/**
	 * Fija el prefijo xmldsig de xmlsec ya inicializado (Init.init() lo pondria a "ds") y vacia la
	 * cache de XMLUtils, que guarda los nombres cualificados con el primer prefijo usado.
	 */
	private static void setSignatureSpecNSprefix(String pref) throws XMLSecurityException {
		Init.init();
		try {
			Field namePrefixes = XMLUtils.class.getDeclaredField("namePrefixes");
			namePrefixes.setAccessible(true);
			((Map) namePrefixes.get(null)).clear();
		}
		catch (ReflectiveOperationException ex) {
			log.writeTrace(10, "Error vaciando la cache de nombres de xmlsec: " + ex.getMessage());
		}
		Constants.setSignatureSpecNSprefix(pref);
	}

	/**
	 * <p>Metodo que genera el contenido del documento final generado por una firma
	 * con un tipo de firma determinado.</p>
	 *
	 * @param xmlDocByteArray byte[] Bytes que contiene el XML firmado al cual se le va a quitar la firma.
	 * @param xmlDocInputStream InputStream InputStream que contiene el XML firmado al cual se le va a quitar la firma.
	 * @param signatureType long Tipo de firma:
	 * <ul>
	 * <li>2: XMLDSIG.</li>
	 * <li>5: XADES 1.2.2.</li>
	 * <li>10: XADES 1.3.2.</li>
	 * </ul>
	 * @return ResultFinalDocumentInfo.
	 */
	public ResultFinalDocumentInfo getXMLDSigFinalDocument(byte[] xmlDocByteArray,
														   InputStream xmlDocInputStream,
														   long signatureType) {
		log.writeTrace(20, "Entrando en getXMLDSigFinalDocument.");

		ResultFinalDocumentInfo result = new ResultFinalDocumentInfo();

		if ( (xmlDocInputStream==null) && ( (xmlDocByteArray==null) || (xmlDocByteArray.length<=0) ) ) {
			log.writeTrace(10, "Error en los parametros");
			result.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_GFDB_EPR", "Error en los parametros.") );
			log.writeTrace(20, "Saliendo de getXMLDSigFinalDocument.");
			return result;
		}

		String signatureFormat = null;
		// The long is narrowed to int before matching. Only 2, 5 and 10 are accepted; 0 and every
		// other value return the parameter error.
		switch((int)signatureType ) {
		case 0:   				log.writeTrace(10, "Error en los parametros");
			result.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_GFDB_EPR", "Error en los parametros.") );
			log.writeTrace(20, "Saliendo de getXMLDSigFinalDocument.");
			return result;
		case 5:
			signatureFormat = "XADES_1_2_2";
			break;
		case 10:
			signatureFormat = "XADES_1_3_2";
			break;
		case 2:
			signatureFormat = "XMLDSIG";
			break;
		default:
			log.writeTrace(10, "Error en los parametros");
			result.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_GFDB_EPR", "Error en los parametros.") );
			log.writeTrace(20, "Saliendo de getXMLDSigFinalDocument.");
			return result;
		}

		// The prefix is taken from the byte array only when no stream is given. When a stream is
		// passed, getFinalDocument uses whatever prefix this thread already holds.
		if (xmlDocInputStream==null) {
			if (xmlDocByteArray!=null) {
				setXMLSignaturePrefix(xmlDocByteArray);
				log.writeTrace(20, "Después de setXMLSignaturePrefix().");
			}
		}

		XMLDSigData xmlDSig = (xmlDocInputStream!=null)?
				XMLDSigData.getInstance(xmlDocInputStream, component):XMLDSigData.getInstance(xmlDocByteArray, component);

		if ( (xmlDSig==null) || (xmlDSig.getResultInfo().getError()) ) {
			log.writeTrace(10, "Error parseando el XML recibido como parametro.");
			result.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_GFDB_EPX", "Error parseando el XML recibido como parametro.") );
			return result;
		}

		log.writeTrace(30, "Despues de recibir XML como parametro.");

		byte[] finalDocument = getFinalDocument(xmlDSig);
		if (finalDocument == null) {
			log.writeTrace(10, "Error obteniendo el documento final.");
			result.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_GFDB_EPX", "Error obteniendo el documento final.") );
			return result;
		}
		result.setData(finalDocument);

		result.setSignatureFormat(signatureFormat);

		result.setResultInfo( new ResultInfo(false, "", "") );

		log.writeTrace(20, "Saliendo de getFinalDocumentBS.");

		return result;
	}

	/**
	 * Este metodo calcula el documento final para ser firmado por un llamador al componente XMLDSig.
	 * @param xmlDSigData Objeto XMLDSigData con todos los datos que contiene el objeto firma montado.
	 * @return byte[] El contenido del documento que debe ser firmado por un firmante.
	 */
	private static byte[] getFinalDocument(XMLDSigData xmlDSigData) {
		byte[] res = null;
		log.writeTrace(20, "Entrando en getFinalDocument");
		if ( (xmlDSigData==null) || (xmlDSigData.getData()==null) ) {
			log.writeTrace(10, "Parametros erroneos. Null o contenido null.");
			return res;
		}

		String finalData = "";

		XMLDSigData data = xmlDSigData;

		// Para firmas enveloped el data es un String; en firmas enveloping el data
		// encapsula objetos XMLDSigData anidados hasta llegar a uno cuyo data es un String.

		if (xmlDSigData.getData() instanceof String) {
			log.writeTrace(30, "es una firma enveloped");
			Vector nodeSigs = xmlDSigData.getSignatures();
			// finalData is not reset between signatures, so each signature's data ends up holding
			// the content of all signatures processed so far.
			for (int s=0; s<nodeSigs.size(); s++) {
				//Comprobamos el total de datos firmados de la firma
				log.writeTrace(30, "Estamos en la firma: " + s);
				Node sigElement = (Node)nodeSigs.get(s);
				XMLSignature signature = null;

				try {
					signature = new XMLSignature((Element)sigElement, "");

					for (int t=0; t<signature.getSignedInfo().getLength(); t++) {
						SignedInfo si = signature.getSignedInfo();
						XMLSignatureInput xmlSignatureInput = si.getReferencedContentAfterTransformsItem(t);
						Reference ref = signature.getSignedInfo().item(t);

						String signedId = ref.getURI();
						// A reference with no URI contributes nothing. URI "" means the whole
						// document. Any other URI is resolved as an element id after removing '#'.
						if (signedId == null) {
							log.writeTrace(15, "ATENCION: la firma contiene referencias a null. Se ignora la referencia");
						} else if (signedId.equals("")) {
							finalData += new String(xmlSignatureInput.getBytes(), "UTF-8");
							log.writeTrace(30, "Firmando el documento entero");
						} else {
							Document doc = xmlDSigData.getDocument();
							// References whose Type is the XAdES 1.2.2 SignedProperties type are
							// skipped, because they sign properties rather than the user's data.
							if (ref.getType().equals("http://uri.etsi.org/01903/v1.2.2#SignedProperties")) {
								log.writeTrace(30, "Los datos son SignedProperties. Se ignoran");
							} else {
								log.writeTrace(30, "Firmando un id");
								Element _el = XMLUtil.getElementById(doc, signedId.replaceAll("#", ""));
								//Si encuentra un elemento puede ser tb. un signedproperties...
								if (_el!=null) {
									if (_el.getLocalName().toLowerCase().equals("signedproperties")) {
										boolean ignored = false;
										Node elParent = _el.getParentNode();
										/* Se va a comprobar que el signed property es el properties del nodo
										 * firma y no de otra firma que pueda haber.
										 */
										//si tiene el target igual al id ya se ignora y punto
										if (elParent.getAttributes()!=null) {
											for (int xa=0; xa<elParent.getAttributes().getLength(); xa++) {
												Node att = elParent.getAttributes().item(xa);
												if (att.getLocalName().toLowerCase().equals("target")) {
													if (att.getNodeValue().replaceAll("#", "").toLowerCase().equals(signature.getId().toLowerCase())) {
														log.writeTrace(30, "Los datos son SignedProperties. Se ignoran");
														ignored = true;
														break;
													}
												}
											}
											if (ignored)
												continue;
										}
									}
									if (_el.getLocalName().toLowerCase().equals("signatureproperty")) {
										log.writeTrace(30, "Es un signatureproperty. Se mira si es un 'timestamp' valido.");
										String target = _el.getAttribute("Target");
										log.writeTrace(30, "Target: " + target);
										log.writeTrace(30, "SignedId: " + signedId);
										// A SignatureProperty is skipped only when its id contains
										// "TimeStamp" and its Target is "#" plus this signature's
										// Id, compared ignoring case.
										if ((signedId.matches(".*(TimeStamp).*"))) {
											log.writeTrace(30, "Se encontró TimeStamp");
											if(target.equalsIgnoreCase("#" + signature.getId())){
												log.writeTrace(30, "#" + signature.getId());
												log.writeTrace(30, "No son datos originales. Se ignora este nodo.");
												continue;
											}
										}
									}
									// KeyInfo references cover key material, not signed data, so
									// they are never added.
									if (_el.getLocalName().toLowerCase().equals("keyinfo")) {
										continue;
									}
								}

								xmlSignatureInput = signature.getSignedInfo().getReferencedContentAfterTransformsItem(t);
								try{

									DocumentBuilder db = XMLUtil.getDOMParser();
									// Tries to parse the reference content as XML. If the root is
									// an Object wrapper, its first valid child is used instead of
									// the wrapper.
									Document docx = XMLUtil.doInputSourceParse(db, new ByteArrayInputStream(xmlSignatureInput.getBytes()), "UTF-8");
									Node nx = docx.getFirstChild();
									/* Se intenta parsear el contenido de la referencia por si es un XML;
									 * si es un Object se toma su primer hijo valido. Si no es un XML se
									 * devuelven los bytes tal como vienen.
									 * */
									if(nx != null && nx.getLocalName().equals("Object"))
										xmlSignatureInput = new XMLSignatureInput(XMLUtil.getFirstChildValid(nx));
								}
								catch (ParserConfigurationException e){
									log.writeTrace(20, "ParserConfigurationException al tratar de parsear el contenido por si es un XML, el contenido no tiene porque ser obligatoriamente un XML por lo que procedemos a incluir los bytes como nos vienen en el contenido a devolver");
									// A parse failure returns this single reference's raw bytes at
									// once. Content gathered from earlier references is not
									// returned, and the namespace stripping at the end of the
									// method is skipped.
									return xmlSignatureInput.getBytes();
								}
								catch(SAXException e){
									log.writeTrace(20, "SAXException al tratar de parsear el contenido por si es un XML, el contenido no tiene porque ser obligatoriamente un XML por lo que procedemos a incluir los bytes como nos vienen en el contenido a devolver");
									return xmlSignatureInput.getBytes();
								}
								String xmls2 = new String(xmlSignatureInput.getBytes(), "UTF-8");
								// Removes the XAdES 1.2.2 namespace declaration that
								// canonicalisation adds to the referenced element.
								String xmls3 = BasicText.replaceAllSubstring(xmls2, " xmlns:xades=\"http://uri.etsi.org/01903/v1.2.2#\"", "", false, 0);
								finalData += xmls3;

							}

						}
					}
					data.setData(finalData);
					log.writeTrace(30, "es una firma enveloped:"+data.getData());
				} catch (XMLSignatureException ex) {
					log.writeTrace(10, "Error en la generacion de la firma");
					return null;
				} catch (XMLSecurityException ex1) {
					log.writeTrace(10, "Error en");
				} catch (IOException ex2) {
					log.writeTrace(10, "Error de IO");
				}
			}
		}

		else {
			log.writeTrace(20, "es una firma enveloping");
			XMLDSigData data1 = null;

			// Each level must wrap another XMLDSigData until a String is reached. Any other type
			// aborts with null.
			while ((!(data.getData() instanceof String))) {
				//Comprobamos que el tipo de datos encapsulado es un XMLDSigData antes de reemplazar
				//el objeto data por su propio campo data.
				Object dataObj = data;
				if (!(((XMLDSigData)dataObj).getData() instanceof XMLDSigData)) {
					log.writeTrace(10, "Formato de XML Signature erroneo.");
					return null;
				}
				data1 = (XMLDSigData)data.getData();
				log.writeTrace(30, "data1 es : " + data1.toString());
				if (!(data1.getData() instanceof XMLDSigData) ){
					if (data1.getData() instanceof String){
						// Only the first signature at the level just above the String is read, and
						// finalData is reset there. In this branch only whole-document ("")
						// references add content; id references are inspected but add nothing.
						Node sigElement = (Node)data.getSignature(0);
						finalData = "";
						XMLSignature signature = null;
						try {
							signature = new XMLSignature((Element)sigElement, "");
							log.writeTrace(30, "xmlSignature:"+signature.toString());
							Reference ref=null;

							for (int t=0; t<signature.getSignedInfo().getLength(); t++) {
								SignedInfo si = signature.getSignedInfo();
								XMLSignatureInput xmlSignatureInput = si.getReferencedContentAfterTransformsItem(t);

								ref = signature.getSignedInfo().item(t);

								String signedId = ref.getURI();
								log.writeTrace(10, "signed Id:"+signedId);

								if (signedId == null) {
									log.writeTrace(15, "ATENCION: la firma contiene referencias a null. Se ignora la referencia");
								} else if (signedId.equals("")) {
									log.writeTrace(30, "es el doc entero:"+xmlDSigData.getDocument().toString());
									System.out.println("una referencia:"+new String(xmlSignatureInput.getBytes(), "UTF-8"));
									finalData += new String(xmlSignatureInput.getBytes(), "UTF-8");

									log.writeTrace(30, "es el doc entero,finaldata:"+finalData);


								}  else {
									Document doc = xmlDSigData.getDocument();
									if (ref.getType().equals("http://uri.etsi.org/01903/v1.2.2#SignedProperties")) {
										log.writeTrace(30, "Los datos son SignedProperties. Se ignoran");
									} else {
										log.writeTrace(30, "Firmando un id");
										Element _el = XMLUtil.getElementById(doc, signedId.replaceAll("#", ""));
										//Si encuentra un elemento puede ser tb. un signedproperties...
										if (_el!=null) {
											if (_el.getLocalName().toLowerCase().equals("signedproperties")) {
												boolean ignored = false;
												Node elParent = _el.getParentNode();
												/* Se va a comprobar que el signed property es el properties del nodo
												 * firma y no de otra firma que pueda haber.
												 */
												//si tiene el target igual al id ya se ignora y punto
												if (elParent.getAttributes()!=null) {
													for (int xa=0; xa<elParent.getAttributes().getLength(); xa++) {
														Node att = elParent.getAttributes().item(xa);
														if (att.getLocalName().toLowerCase().equals("target")) {
															if (att.getNodeValue().replaceAll("#", "").toLowerCase().equals(signature.getId().toLowerCase())) {
																log.writeTrace(30, "Los datos son SignedProperties. Se ignoran");
																ignored = true;
																break;
															}
														}
													}
													if (ignored)
														continue;
												}
											}
											if (_el.getLocalName().toLowerCase().equals("keyinfo")) {
												continue;
											}
										}

									}


								}
							}
							log.writeTrace(30, "es una firma enveloped:"+data.getData());
						} catch (XMLSignatureException ex) {
							log.writeTrace(10, "Error en la generacion de la firma");
							return null;
						} catch (XMLSecurityException ex1) {
							log.writeTrace(10, "Error en");
						} catch (IOException ex2) {
							log.writeTrace(10, "Error de IO");
						}
					}
				}

				data = data1;

			}
			// The innermost data object receives the collected text, and the common stripping code
			// below reads it.
			data.setData(finalData);
			log.writeTrace(10, "es una firma enveloping:"+data.getData());
		}
		String str = (String)data.getData();
		String aux = BasicText.replaceAllSubstring(str, " xmlns:" + getPREFIX() + "=\"http://www.w3.org/2000/09/xmldsig#\"", "", false, 0);
		aux = BasicText.replaceAllSubstring(aux, " xmlns=\"http://www.w3.org/2000/09/xmldsig#\"", "", false, 0);
		try {
			log.writeTrace(20, "Saliendo de getFinalDocument");
			// The output charset is sniffed from the stripped text itself, falling back to UTF-8,
			// so an encoding declared in the XML prolog is kept.
			return aux.getBytes(XMLUtil.getEncoding(aux.getBytes(), "UTF-8"));
		}
		catch (UnsupportedEncodingException ex) {
			log.writeTrace(10, "No soporta la codificacion.");
			return null;
		}
	}

	/**
	 * Metodo que realiza la llamada al metodo de firma.
	 * @param params ParamsSignXMLInfo Parametros de la firma.
	 * @param xmlDocInputStream InputStream
	 * @param dataDocInputStream InputStream
	 * @param useRequestKeyStore boolean Si se obtienen los certificados del keystore de peticiones (ocsp).
	 * @return ResultSignInfo
	 */
	public ResultSignInfo sign(ParamsSignXMLInfo params,
							   InputStream xmlDocInputStream,
							   InputStream dataDocInputStream,
							   boolean useRequestKeyStore) {
		ParamsSignXMLInfo checkedParams;

		log.writeTrace(20, "Entrando en sign");

		ResultSignInfo resSign = new ResultSignInfo();
		// Read before the parameter check, so a null params throws here rather than producing an
		// error result.
		resSign.setSignedDataType(params.getDataType());
		resSign.setResultInfo( new ResultInfo(false, "", "") );
		BufferedInputStream isData = null;

		checkedParams = XMLDSigParamsChecker.checkXMLSignatureParams(params, xmlDocInputStream, dataDocInputStream, component);

		if (checkedParams.getResultInfo().getError()) {
			resSign.setResultInfo(checkedParams.getResultInfo());
			return resSign;
		}

		try {
			log.writeTrace(20, "Procedemos a localizar los certificados antes de generar las firmas");
			// Recuperar los certificados a los que se les va a aplicar el sello.
			SignCertsIntermediateInformation certsIntermediateInformation;
			// Response signing takes aliases from the OCSP request keystore. Otherwise the
			// certificate-info engine supplies the certificates and keys.
			if (useRequestKeyStore)
				certsIntermediateInformation = getCertificatesAndPrivateKeysToSignResponses(params);
			else
				certsIntermediateInformation = getCertificatesAndPrivateKeysToSign(params);
			if (certsIntermediateInformation == null) {
				log.writeTrace(10, "Imposible recuperar los certificados de firma");
				resSign.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_SIG_ECF", "Imposible recuperar los certificados de firma.") );
				return resSign;
			}
			if (certsIntermediateInformation.getResultInfo().getError()) {
				resSign.setResultInfo(certsIntermediateInformation.getResultInfo());
				return resSign;
			}
			X509Certificate x509SigningCerts[] = certsIntermediateInformation.getObjArrayX509Certificate();
			PrivateKey privateSigningKeys[] = certsIntermediateInformation.getObjArrayPrivateKey();
			// Obtener los valores de los algoritmos Hash y Firma.

			AlgorithmInfo strAlgoritmoHash = null;
			if (useRequestKeyStore)
			strAlgoritmoHash = XMLComponent.getProviderEngineImpl().getAlgorithmResponse(params.getDigestAlgorithm(), true);
			else
			strAlgoritmoHash = XMLComponent.getProviderEngineImpl().getAlgorithm(params.getDigestAlgorithm());

			if (strAlgoritmoHash==null) {
				log.writeTrace(10, "El algoritmo Hash especificado no es un algoritmo valido");
				resSign.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_SIG_NHS", "El algoritmo Hash especificado no es un algoritmo valido.") );
				return resSign;
			}

			AlgorithmInfo strAlgoritmoFirma = null;
			// Signature algorithm 0 means not specified. It is then left null, and
			// verifySigningCertificates skips the check that the key algorithm matches.
			if (params.getSignatureAlgorithm().intValue() != 0) {
				strAlgoritmoFirma = XMLComponent.getProviderEngineImpl().getAlgorithm(params.getSignatureAlgorithm());
				if (strAlgoritmoFirma==null) {
					log.writeTrace(10, "El algoritmo de firma especificado no es un algoritmo valido");
					resSign.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_SIG_NSA", "El algoritmo de firma especificado no es un algoritmo valido.") );
					return resSign;
				}
			}

			// Verificar los certificados del firmante.
			ResultVerifyCertInfo verifyCerts[] = verifySigningCertificates(params, x509SigningCerts, privateSigningKeys, strAlgoritmoFirma, resSign);
			// verifySigningCertificates reports failure by writing into resSign instead of by its
			// return value.
			if (resSign.getResultInfo().isError())
				return resSign;

			ResultAddXMLDSig resCounterChain = new ResultAddXMLDSig(null, null);
			// One stamp-info holder per requested certificate name, pre-filled so that signXml can
			// write into every slot.
			resCounterChain.setRemoteSignatureStampInfoSetArray(new RemoteSignatureStampInfoSet[params.getSignatureCertificates().length]);
			for(int i = 0; i < resCounterChain.getRemoteSignatureStampInfoSetArray().length; i++)
				resCounterChain.getRemoteSignatureStampInfoSetArray()[i] = new RemoteSignatureStampInfoSet();
			// Realizar la firma.
			XMLDSigData xmlDigito = new XMLDSigData();

			String encoding = "UTF-8";
			String dataDocString = null;

			// A detached signature never reads the document streams, so isData stays null and the
			// encoding falls back to UTF-8. The XML stream is preferred over the data stream.
			if (!params.getDetached())
			if (xmlDocInputStream!=null)
				isData = new BufferedInputStream(xmlDocInputStream);
			else if  (dataDocInputStream!=null)
				isData = new BufferedInputStream(dataDocInputStream);

			encoding = getDataEncoding(isData, params);
			log.writeTrace(30, "Codificando: " + encoding);

			// Inline content is used only when no stream was given. Text in signedData takes
			// precedence over the raw data bytes, which are decoded with the detected encoding.
			if ( (dataDocInputStream==null) && (xmlDocInputStream==null) )
				if ((params.getSignedData() != null) && (params.getSignedData().length() != 0)){
					dataDocString = params.getSignedData();
				}
				else if ((params.getData() != null) &&
						(params.getData().length > 0)){
					// Se decodifica el array de bytes con la codificación del XML
					dataDocString = new String(params.getData(), encoding);
				}

			if (!params.getSequential())
				log.writeTrace(30, "Aplicando los firmantes en paralelo");
			else
				log.writeTrace(30, "Aplicando los firmantes secuencialmente");

			resSign = xmlDigito.signXml(dataDocString, isData, encoding,
										x509SigningCerts, getCertificatesToInclude(x509SigningCerts, params.getAttachedCertPathLength()),
										privateSigningKeys, strAlgoritmoHash.getAlgDescription(), params, resCounterChain);

			log.writeTrace(20, "Saliendo de sign");

			// Se guarda una copia de las respuestas de revocacion de los servidores.
			resSign.setServerRevocationResponses(verifyCerts);

			return resSign;

		} catch (Throwable e) {
			log.writeTrace(10, "Error mientras firmaba: " + e.getMessage() + LogConstants.LS + TBSException.getStackTrace(e));
			resSign = new ResultSignInfo();
			resSign.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_SIG_EMF", "Error mientras firmaba: " + e.getMessage()) );
			return resSign;
		}
	}

	/**
	 * Método que verifica que los certificados (nicknames) pasados existen en el keystore
	 * de peticiones (ocsp) y obtiene los correspondientes certificados y claves privadas
	 * @param params Parametros de entrada de la operacion (Para acceder a los valores y no hacer copias).
	 * @return SignCertsIntermediateInformation Informacion con los certificados.
	 * @throws KeyStoreException en caso de que no se pueda acceder al KeyStore
	 * @throws NoSuchAlgorithmException en caso de que no se encuentre el algoritmo
	 * @throws UnrecoverableKeyException en caso de que no se pueda obtener la clave privada
	 */
	private static SignCertsIntermediateInformation getCertificatesAndPrivateKeysToSignResponses(ParamsSignXMLInfo params) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		log.writeTrace(20, "Entrando en getCertificatesAndPrivateKeysToSignResponses");
		SignCertsIntermediateInformation certsIntermediateInformation = new SignCertsIntermediateInformation();
		certsIntermediateInformation.setResultInfo( new ResultInfo(false, "", "") );

		X509Certificate[] objArrayX509Certificate = null;
		PrivateKey[] objArrayPrivateKey = null;
		if ((params.getSignatureCertificates() == null) ||
			(params.getSignatureCertificates().length <= 0)) {
			log.writeTrace(20, "No se encontraron certificados para firmar en los parametros pasados");
		}

		else {
			if ( (params.getSignatureCertificates()!=null) &&
				 (params.getSignatureCertificates().length > 0) ) {
				log.writeTrace(30, "Looking for the certificate in the request (ocsp) key store");
				int certificatesLength = params.getSignatureCertificates().length;
				objArrayX509Certificate = new X509Certificate[certificatesLength];
				objArrayPrivateKey = new PrivateKey[certificatesLength];

				KeyStore ocspKeyStore = XMLComponent.getOCSPEngineImpl().getOcspKeyStore();

				for (int i = 0; i < certificatesLength; i++) {
					String nickname = params.getSignatureCertificates()[i].toLowerCase();

					if (nickname == null) {
						log.writeTrace(10, "Nick nulo en los parametros.");
						certsIntermediateInformation.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_GCPK_NNN", "Nick nulo en los parametros.") );
						return certsIntermediateInformation;
					}
					if (!ocspKeyStore.containsAlias(nickname)) {
						log.writeTrace(10, "El certificado" + nickname + " no se encuentra en el keystore.");
						certsIntermediateInformation.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_GCPK_CNK", "El certificado <ALIAS> no se encuentra en el keystore.".replaceAll("<ALIAS>", nickname)) );
						return certsIntermediateInformation;
					}

					objArrayX509Certificate[i] = (X509Certificate)ocspKeyStore.getCertificate(nickname);

					// Se obtiene el password de la clave privada
					String cifradoDescifrado = null;

					if (objArrayX509Certificate[i]!=null) {
						cifradoDescifrado = XMLComponent.getOCSPEngineImpl().getOCSPCertificatePassword(nickname);
						if (cifradoDescifrado==null) {
							log.writeTrace(10, "Error al obtener de BBDD el password");
							certsIntermediateInformation.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_GCPK_ECPBD", "XMLCOMPONENT_GCPK_ECPBD " + nickname + ".") );
							return certsIntermediateInformation;
						}
					}

					objArrayPrivateKey[i] = (PrivateKey)XMLComponent.getOCSPEngineImpl().getOcspKeyStore().getKey(nickname, cifradoDescifrado.toCharArray());
				}
			}
		}

		if ( (objArrayX509Certificate==null) || (objArrayX509Certificate.length<=0) ||
			 (objArrayPrivateKey==null) || (objArrayPrivateKey.length<=0) ||
			 (objArrayX509Certificate[0] == null) || (objArrayPrivateKey[0] == null) ) {
				 log.writeTrace(10, "Certificado de firma o la clave privada no funciona en el keyStore.");
				 certsIntermediateInformation.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_GCPK_CPN", "Certificado de firma o la clave privada no funciona en el keyStore.") );
				 return certsIntermediateInformation;
		}

		certsIntermediateInformation.setObjArrayPrivateKey(objArrayPrivateKey);
		certsIntermediateInformation.setObjArrayX509Certificate(objArrayX509Certificate);

		return certsIntermediateInformation;
	}

	/**
	 * Método que obtiene del motor de informacion de certificados los certificados
	 * y claves privadas con los que firmar.
	 * @param params Parametros de entrada de la operacion (Para acceder a los valores y no hacer copias).
	 * @return SignCertsIntermediateInformation Informacion con los certificados.
	 * @throws Exception
	 */
	private static SignCertsIntermediateInformation getCertificatesAndPrivateKeysToSign(ParamsSignXMLInfo params) throws Exception {
		log.writeTrace(20, "Entrando en getCertificatesAndPrivateKeysToSign");
		SignCertsIntermediateInformation certsIntermediateInformation = new SignCertsIntermediateInformation();
		certsIntermediateInformation.setResultInfo( new ResultInfo(false, "", "") );

		try {
			certsIntermediateInformation = XMLComponent.getCertInfoEngineImpl().getSignCertsIntermediateInformation(params);
			if ( (certsIntermediateInformation==null) ||
					(certsIntermediateInformation.getResultInfo()==null) ||
					(certsIntermediateInformation.getResultInfo().getError()) ) {
				if ( (certsIntermediateInformation==null) ||
						(certsIntermediateInformation.getResultInfo()==null) ) {
					if (certsIntermediateInformation==null)
						certsIntermediateInformation = new SignCertsIntermediateInformation();
					certsIntermediateInformation.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_SIG_NRCF", "No se han podido recuperar los certificados para firmar.") );
				}
				else
					certsIntermediateInformation.setResultInfo( new ResultInfo(true, certsIntermediateInformation.getResultInfo().getSubCode(), certsIntermediateInformation.getResultInfo().getMessage()) );
			}

		} catch (Throwable e) {
			certsIntermediateInformation.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_SIG_ERCF", "Se ha producido un error al tratar de recuperar los certificados para firmar.") );
			log.writeTrace(10, "Error en getCertificatesAndPrivateKeysToSign. Excepcion: " + TBSException.getStackTrace(e) );
			return certsIntermediateInformation;
		}
		finally {
			log.writeTrace(20, "Saliendo de getCertificatesAndPrivateKeysToSign");
		}

		return certsIntermediateInformation;
	}

	/**
	 * Método que establece el prefijo por defecto para generar las firmas en export,
	 * dependiendo del namespace usado en el XML recibido como parámetro
	 * @param xml xml a revisar
	 */
	public void setXMLSignaturePrefix(String xml) {
		String pref = "";
		if (xml.indexOf("<ds:Signature")>= 0)
			pref = "ds";
		else if (xml.indexOf("<dsig:Signature")>= 0)
			pref = "dsig";
		try {
			setSignatureSpecNSprefix(pref);
		}
		catch (XMLSecurityException ex) {
			log.writeTrace(10, "Error estableciendo prefijo xmldsig por defecto");
		}
		this.prefix.set(pref);
	}

	/**
	 * Método que establece el prefijo por defecto para generar las firmas en export,
	 * dependiendo del espacio de nombres usado en el XML recibido como parámetro
	 * @param doc xml a revisar
	 */
	public void setXMLSignaturePrefix(Document doc) {
		String pref = "";
		NodeList nodeList = null;
		if ((nodeList = doc.getElementsByTagNameNS("*", "Signature"))==null) {
			log.writeTrace(20, "No existe ningún nodo de firma");
		}
		else {
			int totalFirmas = nodeList.getLength();
			log.writeTrace(20, "Total firmas: " + totalFirmas);
			if (totalFirmas>0) {
				for (int i=0; i<totalFirmas; i++) {
					Node nodo = null;
					if ((nodo=nodeList.item(i))!=null) {
						if ( ((pref = nodo.getPrefix())==null) )
							pref = "";
						log.writeTrace(20, "Prefijo: " + pref);
					}
					else
						log.writeTrace(20, "Nodo vacio");
				}
			}
		}

		try {
			setSignatureSpecNSprefix(pref);
		}
		catch (XMLSecurityException ex) {
			log.writeTrace(10, "Error estableciendo prefijo xmldsig por defecto");
		}
		this.prefix.set(pref);
	}

	/**
	 * Método que establece el prefijo por defecto para generar las firmas en export,
	 * dependiendo del namespace usado en el XML recibido como parámetro
	 * @param xml xml a revisar
	 */
	public void setXMLSignaturePrefix(byte[] xml) {
		String xmlString = new String(xml);
		setXMLSignaturePrefix(xmlString);
	}

	/**
	 * Comprueba si la referencia a un nodo de un sistema de firma XMLDSIG es
	 * resouble al ser chequeada.
	 * @param signedDocument Byte[] bytes del doc firmado.
	 * @param signedDocumentString String documento firmado.
	 * @param signedDocumentStream InputStream documento firmado.
	 * @param dataStream InputStream del que se obtiene la firma cuando se recibe signedDocumentStream.
	 * @param nodeId String identificador del nodo dentro del sistema general.
	 * @return ResultInfo.
	 */
	public ResultInfo checkSignedData(byte[] signedDocument, String signedDocumentString, InputStream signedDocumentStream,
									  InputStream dataStream, String nodeId) {
		log.writeTrace(20, "Entrando en checkSignedData.");
		ResultInfo res = new ResultInfo(false, "", "");

		XMLDSigData xmlDSig = (signedDocumentStream!=null)?
							  XMLDSigData.getInstance(dataStream, component):XMLDSigData.getInstance(signedDocumentString, component);

		if ( (xmlDSig==null) || (xmlDSig.getData()==null) ) {
			log.writeTrace(10, "Formado de la firma XML no correcto.");
			return new ResultInfo(true, "XMLCOMPONENT_CSD_FIC", "Formato incorrecto.");
		}

		/*
		   Se recorre el encapsulamiento de objetos XMLDSigData hasta llegar al
		   ultimo, cuyo data es un String.
		 */

		while ((!(xmlDSig.getData() instanceof String))) {
			if ( (!(xmlDSig.getData() instanceof XMLDSigData)) ) {
				log.writeTrace(10, "Formato de la firma XML no correcto.");
				return new ResultInfo(true, "XMLCOMPONENT_CSD_FIN", "Formato de la firma XML incorrecto.");
			}
			xmlDSig = (XMLDSigData)xmlDSig.getData();
		}

		int numeroFirmas = xmlDSig.numeroFirmas();

		Properties includedPropertyValues = null;

		try {
			includedPropertyValues = UtilProperties.getXMLComponentProperties();
		} catch (Exception e) {
			log.writeTrace(10, "No encontrado el archivo de propiedades");
			return new ResultInfo(true, "XMLCOMPONENT_CSD_NPF", "No encontrado el archivo de propiedades.");
		}

		String documentToCheck = null;
		// Invalid signatures are skipped. A new DAL is built for each signature, and the first
		// signature whose checkNode succeeds ends the search.
		for (int i=0; i<numeroFirmas; i++) {
			if (!xmlDSig.isValidSignature(i))
				continue;
			// Creacion del objeto XMLDsigDAL.
			XMLDsigDAL xmlDSigDAL = null;
			try {
				xmlDSigDAL = XMLDsigDalFactory.createXMLDsigDal(includedPropertyValues);
			}
			catch (Exception ex1) {
				log.writeTrace(10, "Error creando un objeto XMLDsigDAL");
				return new ResultInfo(true, "XMLCOMPONENT_CSD_ECX", "Error creando un objeto XMLDsigDAL.");
			}

			xmlDSigDAL.obtainContext(xmlDSig.getDocument());

			boolean valid = false;
			try {
				if ( (signedDocument == null) && (signedDocumentStream != null) ) {
					if (documentToCheck == null)
						documentToCheck = Util.convertStreamToString(signedDocumentStream);
					// The bytes are re-encoded with the charset declared in the document,
					// defaulting to UTF-8, so that they match what was signed.
					String encoding = XMLUtil.getEncoding(documentToCheck, "UTF-8");
					valid = xmlDSigDAL.checkNode((org.w3c.dom.Node)(xmlDSig.getSignature(i)), documentToCheck.getBytes(encoding), nodeId);
				} else
					valid = xmlDSigDAL.checkNode((org.w3c.dom.Node)(xmlDSig.getSignature(i)), signedDocument, nodeId);
			}
			catch (XMLNodeCheckException ex2) {
				log.writeTrace(10, "Error chequeando un nuevo nodo");
				return new ResultInfo(true, "XMLCOMPONENT_CSD_ENN", "Error chequeando un nuevo nuevo nodo.");
			}
			catch (Exception ex2) {
				log.writeTrace(10, "Error chequeando un nuevo nodo");
				return new ResultInfo(true, "XMLCOMPONENT_CSD_ENN", "Error chequeando un nuevo nuevo nodo.");
			}

			if (valid) {
				return res;
			}
		}

		return new ResultInfo(true, "XMLCOMPONENT_CSD_RFN", "Referencia no encontrada.");
	}

	/**
	 * Verifica la validez de los certificados que se van a usar para firmar
	 * @param params Parametros de entrada de la operacion.
	 * @param x509SigningCerts Certificados de firma.
	 * @param privateSigningKeys Claves privadas de firma.
	 * @param strAlgoritmoFirma Algoritmo de firma.
	 * @param resSign Resultado de la operación (se devuelve info de error).
	 * @return ResultVerifyCertInfo
	 */
	private ResultVerifyCertInfo[] verifySigningCertificates(ParamsSignXMLInfo params, X509Certificate[] x509SigningCerts, PrivateKey[] privateSigningKeys, AlgorithmInfo strAlgoritmoFirma, ResultSignInfo resSign) throws Exception {

		ResultVerifyCertInfo[] verifyCerts = new ResultVerifyCertInfo[x509SigningCerts.length];

		for (int c = 0; c < x509SigningCerts.length; c++) {
			log.writeTrace(30, "Se va a proceder a verificar el certificado: " + params.getSignatureCertificates()[c]);
			ParamsX509Info verifyInfo = new ParamsX509Info();
			verifyInfo.setCertArray(new String[]{BASE64Encoder.encode(x509SigningCerts[c].getEncoded())});
			verifyInfo.setSourceInputType(2);
			verifyInfo.setIncludeRevocationInfo(true);
			verifyInfo.setNotUseRepudation(!params.getRegisterRevocationInf());
			verifyInfo.setNotUseCaches(params.getIgnoreVerificationCaches());
			verifyInfo.setUseTimeStamp(params.getAddTimeStampToSignatureInNonRepudiation());

			// Level 0, 1 or 2 sets all three limits to 0, 1 or -1. Any other value leaves the
			// ParamsX509Info defaults.
			if (params.getVerifySigningCerts().intValue() == 0) {
				verifyInfo.setCaducityLimit(0);
				verifyInfo.setValidityLimit(0);
				verifyInfo.setRevocationLimit(0);
			} else if (params.getVerifySigningCerts().intValue() == 1) {
				verifyInfo.setCaducityLimit(1);
				verifyInfo.setValidityLimit(1);
				verifyInfo.setRevocationLimit(1);
			} else if (params.getVerifySigningCerts().intValue() == 2) {
				verifyInfo.setCaducityLimit(-1);
				verifyInfo.setValidityLimit(-1);
				verifyInfo.setRevocationLimit(-1);
			}

			ResultVerifyCertInfo irsi = XMLComponent.getCertInfoEngineImpl().verificaCertsStatus(verifyInfo, new Date(), verifyInfo.getIncludeRevocationInfo());

			log.writeTrace(30, "Despues de verificar");

			if ( (irsi == null) || (irsi.getResultInfo().getError()) ) {
				if (irsi != null) {
					log.writeTrace(10, "Error verificando certificados");
					resSign.setResultInfo(irsi.getResultInfo());
				} else {
					log.writeTrace(10, "Error desconocido verificando los certificados.");
					resSign.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_SIG_EDV", "Error desconocido verificando la revocacion de los certificados.") );
				}
				break;
			}
			//se comprueban los niveles de validez asignados a los certificados
			for (int i = 0; i < irsi.getState().length; i++) {
				for (int j = 0; j < irsi.getState()[i].length; j++) {
					if ( (irsi.getState()[i]!=null) && (irsi.getState()[i][j]!=null) ) {
						// Only states 0 and 6 are accepted. Any other state marks this certificate
						// and all following ones with a single row of state 5, sized to the
						// certificate's path plus itself: a path of 2 CAs gives 3 entries.
						if ( (irsi.getState()[i][j].intValue() != 0) && (irsi.getState()[i][j].intValue() != 6) ) {
							log.writeTrace(30, "Certificado " + i + " con nivel de cadena " + j +
											   " cert-path del certificado " + params.getSignatureCertificates()[c] +
											   " revocado o con revocacion desconocida. (estado: " + irsi.getState()[i][j].intValue() + ")");
							verifyCerts[c] = irsi;
							// Este certificado y los siguientes se marcan con un estado comun
							for (int m = c; m < x509SigningCerts.length; m++) {
								ResultVerifyCertInfo markedResult = new ResultVerifyCertInfo();
								markedResult.setState(new Integer[1][Util.getCertificatePathByAppOp(x509SigningCerts[m]).size() + 1]); // added 1 for the certificate
								for (int e = 0; e < markedResult.getState().length; e++)
									markedResult.getState()[0][e] = new Integer(5);
								verifyCerts[m] = markedResult;
							}
							resSign.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_SIG_CPD", "Certificado <INDEX> con nivel de cadena <LEVEL> cert-path del certificado <SIGN_CERT> revocado o con revocacion desconocida. (estado: <STATUS>)".
																  replaceAll("<INDEX>",Integer.toString(i)).replaceAll("<LEVEL>", Integer.toString(j)).replaceAll("<SIGN_CERT>",params.getSignatureCertificates()[c]).replaceAll("<STATUS>",Integer.toString(irsi.getState()[i][j].intValue()))) );
							return verifyCerts;
						}
						verifyCerts[c] = irsi;
					}
				}
			}//fin nivel de validez

			if (privateSigningKeys[c]==null) {
				log.writeTrace(10, "No hay clave privada asociada a " + params.getSignatureCertificates()[c]);
				resSign.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_SIG_NCP", "No hay clave privada asociada a " + params.getSignatureCertificates()[c]) );
				break;
			} else if ( (strAlgoritmoFirma!=null) && (!(privateSigningKeys[c].getAlgorithm().equals(strAlgoritmoFirma.getAlgDescription())))) { //Se verifica que coincida con el tipo de firma
				log.writeTrace(10, "El algoritmo de firma especificado no esta soportado para el certificado" + params.getSignatureCertificates()[c]);
				resSign.setResultInfo( new ResultInfo(true, "XMLCOMPONENT_SIG_AFS", "El algoritmo de firma especificado no esta soportado para el certificado. " + params.getSignatureCertificates()[c]) );
				break;
			} else if (strAlgoritmoFirma == null) { //Se obtiene el algoritmo de firma (el resultado no se usa).
				Util.signAlgorithmFromString(privateSigningKeys[c].getAlgorithm());
			}
		}
		return verifyCerts;
	}

	/**
	 * Método que devuelve el resultado de la verificación de caducidad y revocación de un certificado de firma y su
	 * cert-path hasta una limit.
	 * @param x509Cert X509Certificate Certificado a verificar.
	 * @param params ParamsSignXMLInfo Parametros de entrada.
	 * @return ResultVerifyCertInfo
	 * @throws CertificateEncodingException
	 */
	private static ResultVerifyCertInfo verifyCertificate(ParamsSignXMLInfo params, X509Certificate x509Cert) throws CertificateEncodingException {
		ParamsX509Info verifyInfo = new ParamsX509Info();
		verifyInfo.setCertArray(new String[]{BASE64Encoder.encode(x509Cert.getEncoded())});
		verifyInfo.setSourceInputType(2);
		verifyInfo.setIncludeRevocationInfo(true);
		verifyInfo.setNotUseRepudation(!params.getRegisterRevocationInf());
		verifyInfo.setNotUseCaches(params.getIgnoreVerificationCaches());
		verifyInfo.setUseTimeStamp(params.getAddTimeStampToSignatureInNonRepudiation());

		if (params.getVerifySigningCerts().intValue() == 0) {
			verifyInfo.setCaducityLimit(0);
			verifyInfo.setValidityLimit(0);
			verifyInfo.setRevocationLimit(0);
		} else if (params.getVerifySigningCerts().intValue() == 1) {
			verifyInfo.setCaducityLimit(1);
			verifyInfo.setValidityLimit(1);
			verifyInfo.setRevocationLimit(1);
		} else if (params.getVerifySigningCerts().intValue() == 2) {
			verifyInfo.setCaducityLimit(-1);
			verifyInfo.setValidityLimit(-1);
			verifyInfo.setRevocationLimit(-1);
		}

		return XMLComponent.getCertInfoEngineImpl().verificaCertsStatus(verifyInfo, new Date(), verifyInfo.getIncludeRevocationInfo());
	}

	/**
	 * Devuelve una codificación adecuada para el stream de bytes pasado como parametro.
	 * La codificación siempre que se pueda debe recuperarse del parámetro en cuestion.
	 * @param is InputStream
	 * @param params ParamsSignXMLInfo
	 * @return String
	 */
	private static String getDataEncoding(BufferedInputStream is, ParamsSignXMLInfo params) {
		String codis; // cogemos la primera codificación por defecto
		codis = "UTF-8";
		if (!params.getDetached()) {
			if (is != null)
				codis = Util.getEncoding(is, "UTF-8");
			else {
				if (((params.getSignedData() != null) && (params.getSignedData().length() != 0))
					||
					((params.getSignedDataEnc() != null) && (params.getSignedDataEnc().length > 0))) {
					if (params.getSignedData() != null)
						codis = XMLUtil.getEncoding(params.getSignedData().getBytes(), "UTF-8");
					else if (params.getSignedDataEnc() != null)
						codis = XMLUtil.getEncoding(params.getSignedDataEnc(), "UTF-8");
				} else {
					codis = XMLUtil.getEncoding(params.getData(), "UTF-8");
				}
			}
		}
		return codis;
	}

	/**
	 * Metodo que genera un vector con los arrays de certificados a incluir en la firma
	 * @param x509SigningCerts Certificados de firma.
	 * @param certsToInclude int Certificados a incluir: 0 ninguno, 1 solo el firmante, 2 toda la cadena.
	 * @return Vector
	 */
	private static Vector getCertificatesToInclude(X509Certificate[] x509SigningCerts,
			int certsToInclude) throws Exception {

		Vector ableCertsToAdd = new Vector();

		X509Certificate[] certsFirmantes = null;

		for (int a = 0; a < x509SigningCerts.length; a++) {

			if (certsToInclude == 0) {
				log.writeTrace(30, "NOT_INCLUDED_CERTS: No se quiere incluir certificados");
			} else if (certsToInclude == 1) {
				log.writeTrace(30, "Añadiendo solo el certificado firmante al mensaje firmado.");

				certsFirmantes = new X509Certificate[1];
				certsFirmantes[0] = x509SigningCerts[a];
				ableCertsToAdd.addElement(certsFirmantes);
			} else if (certsToInclude == 2) {
				log.writeTrace(30, "Añadiendo todos las cadenas de ceritificados para ser firmado el mensaje");

				Vector vCertificados = Util.getCertificatePathByAppOp(x509SigningCerts[a]);
				vCertificados.insertElementAt(x509SigningCerts[a], 0);
				ableCertsToAdd.addElement(vCertificados.toArray(new X509Certificate[]{}));
			} else {
				log.writeTrace(30, "No se especificó si se quieren incluir certificados. Añadiendo solo el certificado firmante al mensaje firmado.");
				certsFirmantes = new X509Certificate[]{};
				ableCertsToAdd.addElement(certsFirmantes);
			}

		}

		return ableCertsToAdd;
	}
}

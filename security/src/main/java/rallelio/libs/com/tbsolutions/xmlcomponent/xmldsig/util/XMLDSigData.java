package rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.PKIStatusInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.TimeStampResp;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogConstants;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLAddDocumentException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLAddKeyInfoException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLCreateSignatureException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLNodeCheckException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLNodeCreateException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLSignException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLTransformationException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLConstants;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLErrorHandler;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.XMLDsigDalFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.dal.TransformDAL;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.dal.XMLDsigDAL;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsReferenceInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXMLInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.SignatureStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultSignatureWithTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.XMLDSigServer;
import rallelio.libs.javax.xml.bind.JAXBContext;
import rallelio.libs.javax.xml.bind.JAXBException;
import rallelio.libs.javax.xml.bind.Unmarshaller;
import rallelio.libs.org.apache.commons.jxpath.JXPathContext;
import rallelio.libs.org.apache.xml.security.c14n.Canonicalizer;
import rallelio.libs.org.apache.xpath.XPathAPI;

public class XMLDSigData
{
	public static final String ENVELOPING_SIGNATURE_ID = "Object";
	
	public static final String XML_SIGNATURE_ID = "XMLSignature";
	
	public static final String TIMESTAMP_ID = "TimeStamp";

	private Vector signatures = new Vector();

	private Vector stateSignatures = new Vector();

	private Hashtable validCertificates = new Hashtable();

	private Hashtable crls = null;

	private Vector certs = null;

	private Vector signDates = null;

	private static Log log = UtilLogs.getLog(XMLDSigData.class);

	private byte[] dataDetached = null;
	
	private Document document = null;
	
	private ResultInfo resultInfo;

	private Object data;

	
	public static XMLDSigData getInstance(byte[] datosXML, XMLComponent proc)
	{
		if(datosXML == null)
			return null;
		try
		{
	    	XMLDSigData xml  = new XMLDSigData();

	    	String xmlString = new String(datosXML, XMLUtil.getEncoding(datosXML, "UTF-8"));
	    	xml.loadSignatures(xmlString, null, proc);
			// The object is returned when loading failed, so the caller can read the error. It is
			// also returned when signatures were found. Valid XML without signatures gives null.
			if(xml.getResultInfo().getError() || xml.getSignatures().size() != 0)
				return xml;
			else
				return null;
		}
		catch(Throwable e)
		{
			log.writeTrace(10,"Error construyendo el XMLDSigData object: "+TBSException.getStackTrace(e));
			return null;
		}
	}	
    
	public static XMLDSigData getInstance(String xml, XMLComponent proc)
	{
		return getInstance(xml, proc, null);
	}
	
	public static XMLDSigData getInstance(String xml, XMLComponent proc,
			byte[] datosParaFirmaDetached)
	{
		if(xml == null)
			return null;
		try
		{
			XMLDSigData xmlds = new XMLDSigData();

			if (datosParaFirmaDetached != null)
				xmlds.setDataDetached(datosParaFirmaDetached);

			xmlds.loadSignatures(xml, null, proc);
			
			log.writeTrace(20,"Signed data: " + xmlds.getData());
			
			if(xmlds.getResultInfo().getError() || 
					xmlds.getSignatures().size() != 0)
				return xmlds;
			else
				return null;
		}
		catch(Throwable e)
		{
			log.writeTrace(10,"Error construyendo el XMLDSigData object: "+TBSException.getStackTrace(e));
			return null;
		}
	}

	public static XMLDSigData getInstance(InputStream xmls, XMLComponent proc)
	{
		try
		{
			log.writeTrace(20," Entrando a getInstance().");
			
			XMLDSigData xmlds = new XMLDSigData();
				
			log.writeTrace(20," Antes de loadSignatures()");

			xmlds.loadSignatures(null, xmls, proc);
			
			log.writeTrace(20," Despues de loadSignatures()");
			if(xmlds.getResultInfo().getError() || xmlds.getSignatures().size() != 0)
				return xmlds;
			else
				return null;
		}
		catch(Throwable e)
		{
			log.writeTrace(10,"Error construyendo el XMLDSigData object: "+TBSException.getStackTrace(e));
			return null;
		}
	}	
	
	public ResultSignInfo signXml(String data, InputStream datainS, String encoding,
			X509Certificate[] certs, Vector certificatesChain,
			PrivateKey [] keys, String digest, ParamsSignXMLInfo peticion,
			ResultAddXMLDSig resultAddXMLDSigInfo)
	{
		log.writeTrace(20, "Entrando en XMLSign");

		boolean usarDigestValue = peticion.getUseDigestValue();
		boolean usarSKI = peticion.getIncludeSubjectKeyIdentifier();
		ParamsReferenceInfo[] reference = peticion.getReferenceToSign();
		boolean thereIsSignedData = (peticion.getSignedData() != null && peticion.getSignedData().length() > 0);
		boolean detached = peticion.getDetached();
		boolean enveloped = peticion.getEnveloped();
		boolean paralelas = peticion.getSequential();
		String parentElement= peticion.getXMLParentElement();
		String[] idsFirma= peticion.getIdsToSign();
		boolean signedSignDate = peticion.getIncludeSignDate();
		boolean timeStamp = peticion.getTimeStamp();
		ResultSignInfo resultSign = new ResultSignInfo();
		
		resultSign.setResultInfo(new ResultInfo(false, "", ""));

		XMLDsigDAL xmlDsigDal = null;
		DocumentBuilder dbuilder;
		try
		{
			dbuilder = XMLUtil.getDOMParser();
		}
		catch(Exception ex)
		{
			resultSign.setResultInfo(new ResultInfo(
					true, "XMLCOMPONENT_XSG_NGD", "No se ha podido generar el documento xml."));
			log.writeTrace(10, "No se ha podido generar el documento xml" + TBSException.getStackTrace(ex));
			return resultSign;
		}
		String prefijo = "";
		String metodoDigest = null;
		// Only these four digest names are accepted. For RSA keys, each also selects the matching
		// rsa-* signature method below.
		if(digest.equals("SHA1"))
		{
	        metodoDigest = "http://www.w3.org/2000/09/xmldsig#sha1";
		}
		else if(digest.equals("MD5"))
		{
	        metodoDigest = "http://www.w3.org/2001/04/xmldsig-more#md5";	
		}
		else if(digest.equals("SHA-256"))
		{
	        metodoDigest = "http://www.w3.org/2001/04/xmlenc#sha256";
		}
		else if(digest.equals("SHA-512"))
		{
	        metodoDigest = "http://www.w3.org/2001/04/xmlenc#sha512";
		}
		else
		{
			resultSign.setResultInfo(new ResultInfo(
					true, "XMLCOMPONENT_XSG_NDM", "Metodo Digest no soportado."));
			log.writeTrace(10, "Metodo Digest no soportado");
			return resultSign;
		}
		
		log.writeTrace(20, "Antes de todo");
		
		if (detached & !usarDigestValue)
		{
			try
			{
				int enlaceUrl = 0;
				// For detached data a URL with an "http" scheme is used as is, and "file:" loses
				// its scheme before being prefixed again. A one-letter scheme is taken as a drive
				// letter and gets "file:".
				if ((enlaceUrl = data.indexOf(":")) > 0 && data.substring(0, enlaceUrl).equals("http"))
				{
					prefijo = "";
				}
				else if (enlaceUrl > 0
						&& data.substring(0, enlaceUrl).equals("file"))
				{
					prefijo = "file:";
					data = data.substring(enlaceUrl + 1, data.length());
				}
				else if (enlaceUrl > 0
						&& data.substring(0, enlaceUrl).length() == 1)
				{
					prefijo = "file:";
				}
			}
			catch (IndexOutOfBoundsException e)
			{
				resultSign.setResultInfo(new ResultInfo(
						true, "XMLCOMPONENT_XSG_EAP", "Error asignando el protocolo."));
				log.writeTrace(10, "Error asignando el protocolo" + TBSException.getStackTrace(e));
				return resultSign;
			}
		}
		
		
		if (enveloped)
		{
			log.writeTrace(20, "Enveloped");
			try
			{
				if (datainS != null)
				{
					log.writeTrace(20, "Buffered 1");
					datainS.mark(Integer.MAX_VALUE);
					document = (Document) XMLUtil
					.doInputSourceParse(
							dbuilder,
							new ByteArrayInputStream(Util.convertStreamToString(datainS).getBytes(encoding)),
							encoding);
					
					// The stream is reset so it can be read again later, which assumes the caller
					// gave a stream that supports mark/reset.
					datainS.reset();
				}
				else
				{
					document = (Document) XMLUtil.doInputSourceParse(dbuilder,
							new ByteArrayInputStream(data.getBytes(encoding)),
							encoding, prefijo);
				}
			}
			catch (org.xml.sax.SAXException sex)
			{
				// A recursive entity reference is reported with its own code,
				// XMLCOMPONENT_EAL_ERROR. All other parse failures map to XMLCOMPONENT_XSG_AOE.
				if(sex.getMessage()==null || !sex.getMessage().toLowerCase().startsWith("recursive entity reference"))
				{
					resultSign.setResultInfo(new ResultInfo(
							true, "XMLCOMPONENT_XSG_AOE", "Error al analizar el objeto enviado por el cliente."));
					log.writeTrace(10, "Error al analizar el objeto enviado por el cliente" + TBSException.getStackTrace(sex));
					return resultSign;
				}
				log.writeTrace(20, "Se ha detectado un xml con definicion recursiva de entidades:"+ sex.getMessage());
				resultSign.setResultInfo(new ResultInfo(
						true, "XMLCOMPONENT_EAL_ERROR", "XML con definicion recursiva de entidades: "+ sex.getMessage()));
				return resultSign;
			}
			catch (IOException iex)
			{
				resultSign.setResultInfo(new ResultInfo(
						true, "XMLCOMPONENT_XSG_EES", "Error de entrada/salida."));
				log.writeTrace(10, "Error de entrada/salida" + TBSException.getStackTrace(iex));
				return resultSign;
			}
			catch (Exception ex)
			{
				resultSign.setResultInfo(new ResultInfo(
						true, "XMLCOMPONENT_XSG_EES", "Error de entrada/salida."));
				log.writeTrace(10, "Error: " + TBSException.getStackTrace(ex));
				return resultSign;
			}
		}

		
		
		X509Certificate [] certificationChain = null;
			
		log.writeTrace(20, "Despues de mirar si es enveloped");
		try
		{
			xmlDsigDal = XMLDsigDalFactory.createXMLDsigDal(UtilProperties.getXMLComponentProperties());
		}
		catch(Exception ex)
		{	
			resultSign.setResultInfo(new ResultInfo(
					true, "XMLCOMPONENT_XSG_EPT",
	    	    "Error en el proceso de transformación no puedo crear el objeto XMLDsigDAL."));
			log.writeTrace(10, "Error en el proceso de transformación no puedo crear el objeto XMLDsigDAL" + TBSException.getStackTrace(ex));
			return resultSign;	
		}

		Node parent = null;
		if( !(paralelas) )
		{
			if (parentElement != null && !parentElement.equals(""))
			{
				JXPathContext jxpcontext = JXPathContext.newContext(this.document);
				parent = (Node) jxpcontext.getPointer(parentElement).getNode();
				if (parent == null)
				{	
					resultSign.setResultInfo(new ResultInfo(
							true, "XMLCOMPONENT_XSG_EPN", "Parent element no encontrado."));
					log.writeTrace(10, "Parent element no encontrado.");
					return resultSign;
				}
			}
			if(peticion.getIdsToSign() != null)
			{
				for(int i=0;i<peticion.getIdsToSign().length;i++)
				{
					String idFirma = peticion.getIdsToSign()[i];
					if (idFirma != null && !idFirma.equals(""))
					{
						try
						{
							Node nodoAfirmar = XMLUtil.getNodeById(this.document, idFirma);
							if(nodoAfirmar == null)
							{	
								log.writeTrace(10, "No encontrado el elemento a firmar: "+idFirma );
								resultSign.setResultInfo(new ResultInfo(
										true, "XMLCOMPONENT_XSG_NEF", "No encontrado el elemento a firmar: "+idFirma));
								return resultSign;
					        }
						}
						catch(TransformerException te)
						{	
							log.writeTrace(10, "No encontrado el elemento a firmar: "+idFirma );
							resultSign.setResultInfo(new ResultInfo(
									true, "XMLCOMPONENT_XSG_NEF", "No encontrado el elemento a firmar: "+idFirma));
							return resultSign;
						}
					}
				}
			}
		}
		if( (!paralelas && (thereIsSignedData || certs.length > 1)) || (!detached && enveloped))
		{
    		if((!paralelas || (!thereIsSignedData && certs.length <= 1)) && !detached && enveloped)
    		{
    			if(thereIsSignedData)
    			{
    				if (this.document.getDocumentElement().getTagName()
						    				.equals(XMLDSigServer.getPREFIX() + ":Signature"))
					{
					    resultSign.setResultInfo(new ResultInfo(
					    		true, "XMLCOMPONENT_XSG_PIA", "Parámetros incorrectos: no pueden añadirse firmantes en paralelo a una firma enveloping."));
					    log.writeTrace(10, "Parámetros incorrectos: no pueden añadirse firmantes en paralelo a una firma enveloping");
					    return resultSign;
					}
    				else if (this.document.getDocumentElement().getTagName()
    										.equals("Signature"))
					{
					    resultSign.setResultInfo(new ResultInfo(
					    		true, "XMLCOMPONENT_XSG_PIA", "Parámetros incorrectos: no pueden añadirse firmantes en paralelo a una firma enveloping"));
					    log.writeTrace(10, "Parámetros incorrectos: no pueden añadirse firmantes en paralelo a una firma enveloping");
					    return resultSign;
					}
    			}
    			if (parent == null && parentElement != null && !parentElement.equals(""))
    			{
    				parent = (Node) JXPathContext.newContext(this.document).getPointer(parentElement).getNode();
    				if (parent == null)
    				{
    					resultSign.setResultInfo(new ResultInfo(
    							true, "XMLCOMPONENT_XSG_EPN", "Parent element no encontrado."));
    					log.writeTrace(10, "Parent element no encontrado.");
    					return resultSign;
    				}
    			}
		    	// certs, keys and certificatesChain (when not empty) are indexed together, so they
		    	// must have matching lengths. Each pass adds one more signature to the same
		    	// document.
		    	for(int i=0;i<certs.length;i++)
		    	{
			        if(certificatesChain != null && certificatesChain.size() > 0)
			        	certificationChain = (X509Certificate[])certificatesChain.elementAt(i);
			    	String metodoFirma = null;
			    	if( keys[i].getAlgorithm().equals("DSA") )
			            metodoFirma = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
			    	else if( keys[i].getAlgorithm().equals("RSA") )
			    	{
			    		if(digest.equals("MD5"))
			    			metodoFirma = "http://www.w3.org/2001/04/xmldsig-more#rsa-md5";
			    		else if(digest.equals("SHA-256"))
			    			metodoFirma = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
			    		else if(digest.equals("SHA-512"))
			    			metodoFirma = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
			    		else
			    			metodoFirma = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
			    	}
			    	else
			    	{	
			            resultSign.setResultInfo(new ResultInfo(
			            		true, "XMLCOMPONENT_XSG_NCF", "Tipo de firma desconocido o no compatible con el certificado de firma."));
			            log.writeTrace(10, "Tipo de firma desconocido o no compatible con el certificado de firma.");
			            return resultSign;
			    	}
			    	try
			    	{
		    			xmlDsigDal.createXMLSignatureDocument(this.document, prefijo, metodoFirma,
		    			UtilProperties.getCanonicalizerProperty());			    		
			    	}
			    	catch (XMLCreateSignatureException e)
			    	{
			            resultSign.setResultInfo(new ResultInfo(
			            		true, "XMLCOMPONENT_XSG_XSG", "Error creando el XMLSignature."));
			            log.writeTrace(10, "Error creando el XMLSignature" + TBSException.getStackTrace(e));
			            return resultSign;
			    	}
					
			    	String xmlSignatureId = XMLUtil.getIdNotRepeated(XML_SIGNATURE_ID, document);
			    	String timeStampId = TIMESTAMP_ID;

			    	/*
			    	 * Firmando la fecha de firma con Id TimeStamp*. */
			    	
					if (signedSignDate)
					{
						timeStampId = XMLUtil.getIdNotRepeated(TIMESTAMP_ID, document);
						            
						try
						{
							String xml = buildSignatureProperties(xmlSignatureId, timeStampId);
							org.w3c.dom.Document doc = dbuilder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
								Node elem = this.document.importNode(doc.getDocumentElement(), true);
								xmlDsigDal.setObject(this.document,elem,null);
						}
						catch (org.xml.sax.SAXException ex)
						{
							resultSign.setResultInfo(new ResultInfo(
									true, "XMLCOMPONENT_XSG_FFF","Error al incluir atributo firmado con fecha de firma."));
									log.writeTrace(10, "Error al incluir atributo firmado con fecha de firma. "+ TBSException.getStackTrace(ex));
									return resultSign;
						}
						catch (IOException ex)
						{
							resultSign.setResultInfo(new ResultInfo(
									true, "XMLCOMPONENT_XSG_ES","Error de entrada/salida."));
									log.writeTrace(10, "Error de entrada/salida. "+ TBSException.getStackTrace(ex));
									return resultSign;
						}               
						catch (XMLSignException ex)
						{
							log.writeTrace(10, "Error no se puede generar el objeto con la fecha de firma. " + TBSException.getStackTrace(ex));
							resultSign.setResultInfo(new ResultInfo(
									true, "XMLCOMPONENT_XSG_GFF", "Error no se puede generar el objeto con la fecha de firma."));
							return resultSign;
						}
						catch (Exception e)
						{
							log.writeTrace(10, e.getMessage());
							resultSign.setResultInfo(new ResultInfo(
									true, "XMLCOMPONENT_XSG_TSP2", "Error añadiendo fecha de firma: " + e.getMessage()));
							return resultSign;
						}
					}
					
			    	TransformDAL envelopedTransform;
			    	try
			    	{
			    		envelopedTransform = XMLDsigDalFactory.createTransform(UtilProperties.getXMLComponentProperties());
			    		
			    	}
			    	catch(Exception ex)
			    	{
			    		resultSign.setResultInfo(new ResultInfo(
								true, "XMLCOMPONENT_XSG_NOT", 
								"Error en el proceso de transformación no puedo crear el objeto TransformDAL."));
						log.writeTrace(10, "Error en el proceso de transformación no puedo crear el objeto TransformDAL" + TBSException.getStackTrace(ex));
			    		return resultSign;
			    	}
					envelopedTransform.setDocument(this.document);
					
					try
					{
						boolean aplicaEnveloped = false;
						// With no ids to sign, the whole document is referenced. The
						// enveloped-signature transform is then needed so the signature does not
						// digest itself.
						if(peticion.getIdsToSign() == null || (peticion.getIdsToSign() != null &&
								peticion.getIdsToSign().length == 0))
						{
							envelopedTransform.addTransform(
									"http://www.w3.org/2000/09/xmldsig#enveloped-signature", null);
							aplicaEnveloped = true;
						}
						else
						{
							// With ids to sign, the signature is excluded only when its target
							// node lies inside one of the signed elements. Otherwise the XPath
							// filter would have nothing to remove.
							if(parent == null)
								parent = this.document.getFirstChild();
							aplicaEnveloped = targetIsChildOfAnyIdToSign(peticion, this.document, parent);
						}

						if(aplicaEnveloped)
						{
							// The XPath filter also leaves out other Signature elements already in
							// the document, so signatures added in parallel do not break each
							// other's digests.
							if (XMLDSigServer.getPREFIX().equals(""))
								envelopedTransform
									.addXPathTransform("not(ancestor-or-self::ds:Signature)");
							else
								envelopedTransform
									.addXPathTransform("not(ancestor-or-self::"
											+ XMLDSigServer.getPREFIX() + ":Signature)");
						}
						envelopedTransform
								.addTransform(UtilProperties.getCanonicalizerProperty(), null);
					}
					catch (XMLTransformationException ex)
					{
						resultSign.setResultInfo(new ResultInfo(
								true, "XMLCOMPONENT_XSG_TRA",
								"Error en el proceso de transformación."));
						log
								.writeTrace(10, "Error en el proceso de transformación" + TBSException.getStackTrace(ex));
						return resultSign;
					}
					catch (XMLNodeCreateException ex)
					{
						resultSign.setResultInfo(new ResultInfo(
								true, "XMLCOMPONENT_XSG_TRA",
								"Error en el proceso de transformación."));
						log
								.writeTrace(10, "Error en el proceso de transformación" + TBSException.getStackTrace(ex));
						return resultSign;
					}

					try
					{
						if (usarDigestValue)
						{
							if (reference != null)
							{
								// With precomputed digests, the first reference gets a default URI
								// when none is given: the first id to sign, or the new signature's
								// own Id.
								if (reference[0].getReferenceUri() == null)
								{
									if (idsFirma != null && idsFirma.length > 0)
									{
										reference[0].setReferenceUri("#" + idsFirma[0]);
									}
									else
									{
										reference[0].setReferenceUri("#" + xmlSignatureId);
									}
								}
							}
						}
						else
						{
							if (idsFirma != null && idsFirma.length > 0)
							{
								for (int h = 0; h < idsFirma.length; h++)
								{
									xmlDsigDal.addDocument("#" + idsFirma[h],
											envelopedTransform, metodoDigest);
								}
							}
							else
							{
								xmlDsigDal.addDocument(
										"",
										envelopedTransform, metodoDigest);
							}
						}
						if (usarDigestValue)
						{
							try
							{
								for (int z = 0; z < reference.length; z++)
		    					{
		    						TransformDAL transform = 
											XMLDsigDalFactory.createTransform(UtilProperties.getXMLComponentProperties());
									transform.setDocument(this.document);
									try
									{
										if (reference[z].getTransforms() != null)
										{
											for (int x = 0; x < reference[z]
													.getTransforms().length; x++)
											{
												if (reference[z].getTransforms()[x] != null &&
														!"".equals(reference[z].getTransforms()[x]))
												{
													log.writeTrace(10,
															"transform: " + reference[z].getTransforms()[x]);
													if ("http://www.w3.org/TR/1999/REC-xpath-19991116"
															.equals(reference[z].getTransforms()[x]))
														transform.addXPathTransform(
																reference[z].getTransformsParams()[x]);
													else
													{
														if (reference[z].getTransformsParams() != null)
															transform.addTransform(
																	reference[z].getTransforms()[x],
																	reference[z].getTransformsParams()[x]);
														else
															transform.addTransform(
																	reference[z].getTransforms()[x], null);
													}
												}
											}
										}
										// These numeric codes select the digest method for each
										// precomputed reference and replace the request-level
										// digest from here on. That includes the sign-date
										// reference added later.
										if(reference[z].getDigestAlgorithm().longValue() == 1L)
									        metodoDigest = "http://www.w3.org/2000/09/xmldsig#sha1";
										else if(reference[z].getDigestAlgorithm().longValue() == 15L)
									        metodoDigest = "http://www.w3.org/2001/04/xmlenc#sha256";
										else if(reference[z].getDigestAlgorithm().longValue() == 18L)
									        metodoDigest = "http://www.w3.org/2001/04/xmlenc#sha512";
										else if(reference[z].getDigestAlgorithm().longValue() == 2L)
									        metodoDigest = "http://www.w3.org/2001/04/xmldsig-more#md5";
										else
										{
											resultSign.setResultInfo(new ResultInfo(
													true, "XMLCOMPONENT_XSG_NDM",
													"Metodo Digest no soportado"));
											log.writeTrace(10, "Metodo Digest no soportado");
											return resultSign;
										}
										// A reference with neither a raw nor a base64 digest value
										// is skipped without error.
										if (reference[z]
												.getDigestValue() != null)
										{
											xmlDsigDal.addDocument(
													reference[z].getReferenceUri(),
													transform,
													metodoDigest,
													reference[z]
															.getReferenceID(),
													reference[z]
															.getReferenceType(),
													reference[z]
															.getDigestValue());
										}
										else if (reference[z]
												.getDigestValueEncoded() != null)
										{
											xmlDsigDal.addDocument(
													reference[z].getReferenceUri(),
													transform,
													metodoDigest,
													reference[z]
															.getReferenceID(),
													reference[z]
															.getReferenceType(),
													BASE64Decoder
															.decode(reference[z]
																	.getDigestValueEncoded()));
										}
									}
									catch (XMLAddDocumentException ex)
									{
										resultSign
												.setResultInfo(new ResultInfo(
														true,
														"XMLCOMPONENT_XSG_RDS",
														"Error al aÃƒÂ±adir la referencia del detached signature"));
										log
												.writeTrace(
														10,
														"Error al aÃƒÂ±adir la referencia del detached signature"
																+ TBSException.getStackTrace(ex));
										return resultSign;
									}
									catch (XMLTransformationException ex)
									{
										resultSign
												.setResultInfo(new ResultInfo(
														true,
														"XMLCOMPONENT_XSG_EPT",
														"Error en el proceso de transformación no puedo crear el objeto XMLDsigDAL."));
										log
												.writeTrace(
														10,
														"Error en el proceso de transformaciÃƒÂ³n no puedo crear el objeto TransformDAL"
																+ TBSException.getStackTrace(ex));
										return resultSign;
									}
		    					} // .for
							}
							catch (Exception ex)
							{
								resultSign
										.setResultInfo(new ResultInfo(
												true,
												"XMLCOMPONENT_XSG_TNT",
												"Error en el proceso de transformación no puedo crear el objeto TransformDAL."));
								log
								.writeTrace(
												10,
												"Error en el proceso de transformaciÃƒÂ³n no puedo crear el objeto TransformDAL"
														+ TBSException.getStackTrace(ex));
								return resultSign;		
							}
						}//digestValue
						
						if (signedSignDate)
						{
							TransformDAL timeStampTransform;
							try
					    	{
					    		timeStampTransform = XMLDsigDalFactory.createTransform(UtilProperties.getXMLComponentProperties());
					    		
					    	}
					    	catch(Exception ex)
					    	{
					    		resultSign.setResultInfo(new ResultInfo(
										true, "XMLCOMPONENT_XSG_TRD", 
										"Error en el proceso de transformación no puedo crear el objeto TransformDAL."));
								log.writeTrace(10, "Error en el proceso de transformación no puedo crear el objeto TransformDAL" + TBSException.getStackTrace(ex));
					    		return resultSign;
					    	}
							timeStampTransform.setDocument(this.document);
							try
							{
								timeStampTransform.addTransform(
										UtilProperties.getCanonicalizerProperty(), null);
							}
							catch (XMLTransformationException ex)
							{
								resultSign.setResultInfo(new ResultInfo(
										true, "XMLCOMPONENT_XSG_TRA",
										"Error en el proceso de transformación"));
								log.writeTrace(10,
										"Error en el proceso de transformación"
												+ TBSException.getStackTrace(ex));
								return resultSign;		
							}
							// The sign-date property is added as its own reference, so the signing
							// time is covered by the signature.
							xmlDsigDal.addDocument("#" + timeStampId, timeStampTransform, metodoDigest);
									
						}	    							
					}
					catch (XMLAddDocumentException ex)
					{
						resultSign.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_XSG_EES",
								"Error al añadir la referencia del enveloped signature"));
						log.writeTrace(10, "Error al añadir la referencia del enveloped signature"+ TBSException.getStackTrace(ex));
						return resultSign;
					}
		    		
					try
					{
						if(certificationChain !=null && certificationChain.length > 0 )
						{
							xmlDsigDal.addKeyInfo(certificationChain, usarSKI);
						}
						else
							xmlDsigDal.addKeyInfo(certs[i], usarSKI);
					}
					catch (XMLAddKeyInfoException ex)
					{
			            resultSign.setResultInfo(new ResultInfo(
			            		true, "XMLCOMPONENT_XSG_SKC", "Error al añadir el KeyInfo con el certificado."));
			            log.writeTrace(10, "Error al añadir el KeyInfo con el certificado"+ TBSException.getStackTrace(ex));
			            return resultSign;
					}
					
					//Clave pública a la cabeza.
					xmlDsigDal.addKeyInfo(certs[i].getPublicKey());    				
					//Fin de añadir clave pública a la cabeza.    						
					//Establecemos el id a la firma antes de firmar.
					
					if(parentElement != null && !parentElement.equals(""))
						parent.appendChild(xmlDsigDal.getElement());
					else
					{
						// With no parent element given, the signature goes into the first element
						// child of the document. Leading comments or processing instructions are
						// skipped.
						Node nodoValido = this.document.getFirstChild();
						while(nodoValido != null)
						{
							if(nodoValido.getNodeType() == Node.ELEMENT_NODE)
								break;
							nodoValido = nodoValido.getNextSibling();
						}
						if(nodoValido == null)
						{
							resultSign.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_XSG_EFD", "No se encontro un nodo valido para introducir la firma"));
				            log.writeTrace(10, "No se encontro un nodo ELEMENT_NODE valido para introducir la firma");
				            return resultSign;
						}
						nodoValido.appendChild(xmlDsigDal.getElement());
					}
					// The Id is set after the element is in the tree and before signing, so
					// references to "#"+xmlSignatureId can be resolved when the digests are
					// computed.
					xmlDsigDal.getElement().setAttribute("Id",xmlSignatureId);
					try
					{
						xmlDsigDal.sign(keys[i], UtilProperties.getProviders(), usarDigestValue, peticion.getOverrideUri());
						
						// The stamp must follow sign(), because it covers the SignatureValue that
						// sign() produces.
						if (timeStamp)
						{
							document = addTimeStamp(peticion, xmlDsigDal,
									xmlSignatureId, this.document, resultAddXMLDSigInfo,encoding, i);
						}
					}
					catch (XMLSignException ex)
					{
						resultSign.setResultInfo(new ResultInfo(
								true, "XMLCOMPONENT_XSG_EFD2", "Error al realizar la firma del documento"));
						log.writeTrace(10, "Error al realizar la firma del documento" + TBSException.getStackTrace(ex));
						return resultSign;
					}
					catch(Throwable e)
					{
						e.printStackTrace();
						resultSign.setResultInfo(new ResultInfo(
								true, "XMLCOMPONENT_XSG_TSP1", "Error firmando: " + e.getMessage()));
						log.writeTrace(10, e.getMessage());
						return resultSign;
					}

					log.writeTrace(30, "Proceso de firma finalizado");
					
		    	}//.for
			}//.ENVELOPED
		}
		else
		{
			log.writeTrace(20, "Todo ok");
			
			String ObjectId = null;

			Document document = null;
			
			String dataTmp = null;

			for(int i=0;i<certs.length;i++)
			{
				log.writeTrace(20, "bucle");
				if(certificatesChain != null && certificatesChain.size() > 0 )
					certificationChain = (X509Certificate[])certificatesChain.elementAt(i);
				// On the first pass dataTmp is the caller's data. On later passes (a stream
				// absent) it is the canonical output of the DAL, so each new signature wraps the
				// previous signed result.
				if (dataTmp == null && datainS == null)
					dataTmp = data;
				else if (datainS == null)
				{
					dataTmp = xmlDsigDal.canonicalizarXML(encoding);
				}
    			// Each pass builds a new document whose root will be the new Signature element.
    			document = dbuilder.newDocument();

				String metodoFirma = null;
		    	if( keys[i].getAlgorithm().equals("DSA") )
		            metodoFirma = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
		    	else if( keys[i].getAlgorithm().equals("RSA") )
		    	{
		    		if(digest.equals("MD5"))
		    			metodoFirma = "http://www.w3.org/2001/04/xmldsig-more#rsa-md5";
		    		else if(digest.equals("SHA-256"))
		    			metodoFirma = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
		    		else if(digest.equals("SHA-512"))
		    			metodoFirma = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
		    		else
		    	            metodoFirma = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";		    		
				}
		    	else
		    	{	
		            resultSign.setResultInfo(new ResultInfo(
		            		true, "XMLCOMPONENT_XSG_TFD", "Tipo de firma desconocido o no compatible con el certificado."));
		            log.writeTrace(10, "Tipo de firma desconocido o no compatible con el certificado.");
		            return resultSign;
		    	}    			
		    	try
		    	{
					log.writeTrace(20, "Antes de crear firma");
	    			xmlDsigDal.createXMLSignatureDocument(document,
	    					prefijo, metodoFirma,
	    					UtilProperties.getCanonicalizerProperty());
		    	}
		    	catch (XMLCreateSignatureException e)
		    	{
		            resultSign.setResultInfo(new ResultInfo(
		            		true, "XMLCOMPONENT_XSG_CXS", "Error creando XMLSignature."));
		            log.writeTrace(10, "Error creando el XMLSignature" + TBSException.getStackTrace(e));
		            return resultSign;
		    	}
				org.w3c.dom.Document docS = null;
				Node elem = null;
    	    	if (!detached)
    	    	{
	    	    	log.writeTrace(20, "No es detached");
			    	try
			    	{
			    		if (datainS != null)
			    		{
			    			log.writeTrace(20, "Buffered");
			    			datainS.mark(Integer.MAX_VALUE);
				    		docS = (Document)XMLUtil.doInputSourceParse(dbuilder, new ByteArrayInputStream(Util.convertStreamToString(datainS).getBytes(encoding)), encoding);
							datainS.reset();
			    		}
			    		else
			    		{
			    			log.writeTrace(20, "parseo no dime");
			    			log.writeTrace(20, dataTmp);
			    			docS = (Document)XMLUtil.doInputSourceParse(dbuilder, new ByteArrayInputStream(dataTmp.getBytes(encoding)), encoding);
			    		}
			    		
		 				elem = document.importNode(docS.getDocumentElement(), true);
		    		}
		    		catch(org.xml.sax.SAXException sex)
		    		{
		    			if(sex.getMessage()==null || !sex.getMessage().toLowerCase().startsWith("recursive entity reference"))
						{
			    			// This only adds a log hint for an unescaped '&'. The failure reported
			    			// is still XMLCOMPONENT_XSG_EAO.
			    			if(sex.getMessage().equals("The entity name must immediately follow the '&' in the entity reference.")
			    			  || (sex.getMessage().startsWith("The reference to entity")&& sex.getMessage().endsWith("must end with the ';' delimiter.")))
			    			{
							    log.writeTrace(10, "Error en el xml a firmar. Existen nodos con el caracter '&' y dicho caracter no es parseable por la libreria Xerces ya que es un caracter reservado para las variables xml. Si existe en el IssuerName del KeyInfo se recomienda el uso del SubjectKeyIdentifier.");
			    			}
							resultSign.setResultInfo(new ResultInfo(
									true, "XMLCOMPONENT_XSG_EAO", "Error al analizar el objeto enviado por el cliente."));
							log.writeTrace(10, "Error al analizar el objeto enviado por el cliente" + TBSException.getStackTrace(sex));
							return resultSign;
						}
						log.writeTrace(20, "Se ha detectado un xml con definicion recursiva de entidades:"+ sex.getMessage());
						resultSign.setResultInfo(new ResultInfo(
								true, "XMLCOMPONENT_EAL_ERROR", "XML con definicion recursiva de entidades: "+ sex.getMessage()));
						return resultSign;
					}
		    		catch (IOException iex)
		    		{
			            resultSign.setResultInfo(new ResultInfo(
			            		true, "XMLCOMPONENT_XSG_EES", "Error de entrada/salida"));
			            log.writeTrace(10, "Error de entrada/salida" + TBSException.getStackTrace(iex));
			            return resultSign;
		    		}
			    	catch (Exception ex)
			    	{
			            resultSign.setResultInfo(new ResultInfo(
			            		true, "XMLCOMPONENT_XSG_EES", "Error de entrada/salida"));
			            log.writeTrace(10, "Error de entrada/salida" + TBSException.getStackTrace(ex));
			            return resultSign;
			    	}

			    	// The Object Id is made unique against the signed content, so "#"+ObjectId
			    	// points at the wrapped copy and not at a same-named node inside it.
			    	ObjectId = XMLUtil.getIdNotRepeated(ENVELOPING_SIGNATURE_ID,docS);
			    	
			    	try
			    	{
			    		xmlDsigDal.setObject(document,elem,ObjectId);
				    }
			    	catch (XMLSignException ex)
			    	{
			            log.writeTrace(10, "Error no se puede generar el objeto a firmar" + TBSException.getStackTrace(ex));
						resultSign.setResultInfo(new ResultInfo(
								true, "XMLCOMPONENT_XSG_NGO", "Error no se puede generar el objeto a firmar."));
						return resultSign;
			    	}
	    	}//.noDetachedCheck
	    	else
	    	{
	    		docS = document;
	    	}
	    	
			/*
			 * Firmando la fecha de firma con Id TimeStamp*. 
			 */
	    	
	    	String xmlSignatureId = XMLUtil.getIdNotRepeated(XML_SIGNATURE_ID, docS);
			String timeStampId = TIMESTAMP_ID;

			if (signedSignDate)
			{
				// Con firma detached y digest precalculado se conserva el Id TimeStamp por defecto
				if(!detached || !usarDigestValue)
					timeStampId = XMLUtil.getIdNotRepeated(TIMESTAMP_ID, docS);
				try
				{
					String xml = buildSignatureProperties(xmlSignatureId, timeStampId);
					org.w3c.dom.Document doc = dbuilder
							.parse(new ByteArrayInputStream(xml
									.getBytes("UTF-8")));
					Node signDateNode = document.importNode(doc.getDocumentElement(), true);

					xmlDsigDal.setObject(document, signDateNode, null);
				}
				catch (org.xml.sax.SAXException ex)
				{
					resultSign.setResultInfo(new ResultInfo(
							true, "XMLCOMPONENT_XSG_IAF",
							"Error al incluir atributo firmado con fecha de firma."));
					log.writeTrace(10, "Error al incluir atributo firmado con fecha de firma. "
									+ TBSException.getStackTrace(ex));
					return resultSign;
				}
				catch (IOException ex)
				{
					resultSign.setResultInfo(new ResultInfo(
							true, "XMLCOMPONENT_XSG_ESE",
							"Error de entrada/salida."));
					log.writeTrace(10, "Error de entrada/salida. "
									+ TBSException.getStackTrace(ex));
					return resultSign;
				}
				catch (XMLSignException ex)
				{

					log.writeTrace(10, 
							"Error no se puede generar el objeto con la fecha de firma. "
									+ TBSException.getStackTrace(ex));
					resultSign.setResultInfo(new ResultInfo(
							true, "XMLCOMPONENT_XSG_OFF",
							"Error no se puede generar el objeto con la fecha de firma."));
					return resultSign;
				}
				catch (Exception e)
				{
					
					log.writeTrace(10, e.getMessage());
					resultSign.setResultInfo(new ResultInfo(
							true, "XMLCOMPONENT_XSG_TSP1", "Error firmando: " + e.getMessage()));
					return resultSign;
				}
			}
			
			TransformDAL objectTransform;
			try
	    	{
	    		objectTransform = XMLDsigDalFactory.createTransform(UtilProperties.getXMLComponentProperties());
	    		
	    	}
	    	catch(Exception ex)
	    	{
	    		resultSign.setResultInfo(new ResultInfo(
						true, "XMLCOMPONENT_XSG_TOT", 
						"Error en el proceso de transformación no puedo crear el objeto TransformDAL."));
				log.writeTrace(10, "Error en el proceso de transformación no puedo crear el objeto TransformDAL" + TBSException.getStackTrace(ex));
	    		return resultSign;
	    	}    					
			objectTransform.setDocument(document);
			
			try
			{
				objectTransform.addTransform(UtilProperties.getCanonicalizerProperty(), null);
			}
			catch (XMLTransformationException ex)
			{
				resultSign.setResultInfo(new ResultInfo(
						true, "XMLCOMPONENT_XSG_PRT",
						"Error en el proceso de transformación."));
				log.writeTrace(10, "Error en el proceso de transformación" + TBSException.getStackTrace(ex));
				return resultSign;	    	
			}

			// Since "!detached" is false inside this test, the condition reduces to "detached". So
			// the detached branch runs whenever detached is set, whatever the enveloped flag says.
			if(detached && (!detached || !enveloped))
			{
				try
				{
					if (!usarDigestValue)
					{
						xmlDsigDal.addDocument(prefijo + data,
						objectTransform, metodoDigest);
						// The reference is added before this check, but the request still fails.
						// Detached external signing of separate nodes is refused as a whole.
						if (peticion.getIdsToSign() != null
								&& peticion.getIdsToSign().length > 0)
	                    {
	                          resultSign
	                                            .setResultInfo(new ResultInfo(
	                                                            true,
	                                                            "XMLCOMPONENT_XSG_PI",
	                                                            "Firma detached externa de nodos aislados, no se soporta."));
	                          log.writeTrace(10,
	                                                      "Firma detached externa de nodos aislados, no se soporta");
	                          return resultSign;
	                    }
					}
				}
				catch (XMLAddDocumentException ex)
				{
					resultSign.setResultInfo(new ResultInfo(
							true, "XMLCOMPONENT_XSG_RDS",
							"Error al añadir la referencia del detached signature."));
					log.writeTrace(10, "Error al aÃ±adir la referencia del detached signature"
							+ TBSException.getStackTrace(ex));
					return resultSign;
				}
			}
			else
			{
				try
				{
					if (usarDigestValue)
					{
						if (reference != null)
						{
							if (reference[0].getReferenceUri() == null)
							{
								if (idsFirma != null && idsFirma.length > 0)
								{
									reference[0].setReferenceUri("#" + idsFirma[0]);
								}
								else
								{
									reference[0].setReferenceUri("#" + ObjectId);
								}
							}
						}
					}
					else
					{
						if (idsFirma != null && idsFirma.length > 0)
						{
							for (int h = 0; h < idsFirma.length; h++)
							{
								xmlDsigDal.addDocument("#" + idsFirma[h],
										objectTransform, metodoDigest);
							}
						}
						else
						{
							xmlDsigDal.addDocument("#"
									+ ObjectId, objectTransform,
									metodoDigest);		    			
						}
					}
				}
				catch (XMLAddDocumentException ex)
				{
					resultSign.setResultInfo(new ResultInfo(
							true, "XMLCOMPONENT_XSG_RES",
							"Error al añadir la referencia del enveloped signature."));
					log.writeTrace(10, "Error al aÃ±adir la referencia del enveloped signature"+ TBSException.getStackTrace(ex));
					return resultSign;						
				}
   			} //else detached    	    			
			try
			{
				if (usarDigestValue)
				{
					try
					{
						for (int z = 0; z < reference.length; z++)
    					{
    						TransformDAL transform = XMLDsigDalFactory.createTransform(UtilProperties.getXMLComponentProperties());		
							transform.setDocument(document);
							try
							{
								if (reference[z].getTransforms() != null)
								{
									for (int x = 0; x < reference[z].getTransforms().length; x++)
									{
										if (reference[z].getTransforms()[x] != null &&
												!"".equals(reference[z].getTransforms()[x]))
										{
											log.writeTrace(10,
													"transform: " + reference[z].getTransforms()[x]);
											
											if ("http://www.w3.org/TR/1999/REC-xpath-19991116"
													.equals(reference[z].getTransforms()[x]))
												transform.addXPathTransform(
														reference[z].getTransformsParams()[x]);
											else
											{
												if (reference[z].getTransformsParams() != null)
													transform.addTransform(
															reference[z].getTransforms()[x],
															reference[z].getTransformsParams()[x]);
												else
													transform.addTransform(
															reference[z].getTransforms()[x], null);
											}
										}
									}
								}		
								if(reference[z].getDigestAlgorithm().longValue() == 1L)
							        metodoDigest = "http://www.w3.org/2000/09/xmldsig#sha1";
								else if(reference[z].getDigestAlgorithm().longValue() == 15L)
							        metodoDigest = "http://www.w3.org/2001/04/xmlenc#sha256";
								else if(reference[z].getDigestAlgorithm().longValue() == 18L)
							        metodoDigest = "http://www.w3.org/2001/04/xmlenc#sha512";
								else if(reference[z].getDigestAlgorithm().longValue() == 2L)
							        metodoDigest = "http://www.w3.org/2001/04/xmldsig-more#md5";
								else
								{
									resultSign.setResultInfo(new ResultInfo(
											true, "XMLCOMPONENT_XSG_NDM",
											"Metodo Digest no soportado"));
									log.writeTrace(10, "Metodo Digest no soportado");
									return resultSign;
								}
								if (reference[z].getDigestValue() != null)
								{
									xmlDsigDal.addDocument(
											reference[z].getReferenceUri(),
											transform,
											metodoDigest,
											reference[z].getReferenceID(),
											reference[z].getReferenceType(),
											reference[z].getDigestValue());
								}
								else if (reference[z]
										.getDigestValueEncoded() != null)
								{
									xmlDsigDal.addDocument(
											reference[z].getReferenceUri(),
											transform,
											metodoDigest,
											reference[z].getReferenceID(),
											reference[z].getReferenceType(),
											BASE64Decoder
													.decode(reference[z]
															.getDigestValueEncoded()));
								}
							}
							catch (XMLAddDocumentException ex)
							{
								resultSign.setResultInfo(new ResultInfo(
										true, "XMLCOMPONENT_XSG_RDS",
										"Error al aÃ±adir la referencia del detached signature"));
								log.writeTrace(10,
												"Error al aÃ±adir la referencia del detached signature"
														+ TBSException.getStackTrace(ex));
								return resultSign;
							}
							catch (XMLTransformationException ex)
							{
								resultSign.setResultInfo(new ResultInfo(
										true, "XMLCOMPONENT_XSG_EPT",
										"Error en el proceso de transformación no puedo crear el objeto XMLDsigDAL."));
								log.writeTrace(10,
										"Error en el proceso de transformaciÃ³n no puedo crear el objeto TransformDAL"
												+ TBSException.getStackTrace(ex));
								return resultSign;
							}
    					}
					}
					catch (Exception ex)
					{
						resultSign.setResultInfo(new ResultInfo(
								true, "XMLCOMPONENT_XSG_TNT",
								"Error en el proceso de transformación no puedo crear el objeto TransformDAL."));
						log.writeTrace(10,
										"Error en el proceso de transformaciÃ³n no puedo crear el objeto TransformDAL"
												+ TBSException.getStackTrace(ex));
						return resultSign;		
					}
				}//digestValue
				if(certificationChain != null && certificationChain.length > 0 )
				{
					xmlDsigDal.addKeyInfo(certificationChain, usarSKI);
				}
				else
					xmlDsigDal.addKeyInfo(certs[i], usarSKI);
			}
			catch (XMLAddKeyInfoException ex)
			{
				resultSign.setResultInfo(new ResultInfo(
						true, "XMLCOMPONENT_XSG_AKC",
						"Error al añadir el KeyInfo con el certificado."));
				log.writeTrace(10,
								"Error al añadir el KeyInfo con el certificado"
										+ TBSException.getStackTrace(ex));
				return resultSign;
			}
			//Clave pública a la cabeza.
			xmlDsigDal.addKeyInfo(certs[i].getPublicKey());    				
			//Fin de añadir clave pública a la cabeza.    						

			document.appendChild(xmlDsigDal.getElement());

			xmlDsigDal.getElement().setAttribute("Id", xmlSignatureId);		
			
			if (signedSignDate)
			{
					TransformDAL transform;
					try
					{
						transform = XMLDsigDalFactory.createTransform(UtilProperties.getXMLComponentProperties());
					}
					catch (Exception ex)
					{
						resultSign.setResultInfo(new ResultInfo(
				    	        true, "XMLCOMPONENT_XSG_TNT",
				    	        "Error en el proceso de transformación no puedo crear el objeto TransformDAL"));
						log.writeTrace(10, "Error en el proceso de transformación no puedo crear el objeto TransformDAL" + TBSException.getStackTrace(ex));
			    		return resultSign;
					}
					transform.setDocument(document);
					try
					{
						transform.addTransform(
								UtilProperties.getCanonicalizerProperty(), null);
						xmlDsigDal.addDocument("#" + timeStampId, transform, metodoDigest);
					}
					catch (XMLTransformationException ex)
					{
						resultSign.setResultInfo(new ResultInfo(
								true, "XMLCOMPONENT_XSG_PTR",
								"Error en el proceso de transformación."));
						log.writeTrace(
								10,
								"Error en el proceso de transformación" + TBSException.getStackTrace(ex));
						return resultSign;
					}
					catch (XMLAddDocumentException ex)
					{
						resultSign.setResultInfo(new ResultInfo(
								true, "XMLCOMPONENT_XSG_PTS", "Error en el proceso de TimeStamp"));
						log.writeTrace(10, "Error en el proceso de TimeStamp" + TBSException.getStackTrace(ex));
						return resultSign;
					}	
			}
			
			try
			{
				xmlDsigDal.sign(keys[i], UtilProperties.getProviders(), usarDigestValue, peticion.getOverrideUri());

				if (timeStamp)
				{
					document = addTimeStamp(peticion, xmlDsigDal,
									xmlSignatureId, document, resultAddXMLDSigInfo,encoding,i);
				}
			}
			catch (XMLSignException ex)
			{
				resultSign.setResultInfo(new ResultInfo(
						true, "XMLCOMPONENT_XSG_RFD",
						"Error al realizar la firma del documento: " + ex.getMessage()));
				log.writeTrace(10, "Error al realizar la firma del documento" + TBSException.getStackTrace(ex));
				return resultSign;
			}
			catch(Throwable e)
			{
				log.writeTrace(10, "Error " + TBSException.getStackTrace(e));
				log.writeTrace(10, e.getMessage());
				resultSign.setResultInfo(new ResultInfo(
						true, "XMLCOMPONENT_XSG_TSP1", "Error firmando: " + e.getMessage()));
				return resultSign;
			}
			log.writeTrace(30, "Proceso de firma finalizado");
		}
		// The enveloping result replaces this.document only after a successful pass. Early returns
		// leave the earlier document in place.
		this.document = document;
		}

		// The result is always read from the DAL's canonical output in the requested encoding,
		// whichever branch ran.
		resultSign.setSignedData(xmlDsigDal.canonicalizarXML(encoding));

		resultSign.setSignatureStamps(resultAddXMLDSigInfo
				.getRemoteSignatureStampInfoSetArray());
		log.writeTrace(20, "Saliendo de XMLSign");
		return resultSign;
	}
	
	/**
	 * Comprueba si el nodo target es hijo o descendiente de alguno de los nodos marcados a firmar
	 */
	public static boolean targetIsChildOfAnyIdToSign(ParamsSignXMLInfo peticion, Document docXML, Node target) {
		// Callers reach this only with a non-null idsToSign array. A null array would throw
		// NullPointerException here.
		for(int i=0;i<peticion.getIdsToSign().length;i++) {
			Node nodo = null;
			try {
			nodo = XMLUtil.getNodeById(docXML, peticion.getIdsToSign()[i]);
			// An id that cannot be looked up is logged and skipped, so one bad id does not stop
			// the check of the rest.
			if(XMLUtil.isNodeContained(target, (Element)nodo)) {
				return true;
			}
			} catch(TransformerException e) {
				log.writeTrace(10, "Error intentando obtener el id pasamos al siguiente id, mensaje:"+ e.getMessage());
			}
		}
		return false;
	}
	
	/**
	 * Genera un sello de tiempo sobre la firma del documento.
	 * @return El documento con la firma sellada. 
	 */
	public Document addTimeStamp(Object peticion,
				XMLDsigDAL xmlDsigDal, String xmlSignatureId, Document document,
				ResultAddXMLDSig resultAddXMLDSigInfo, String encod, int firmaActualIndex)	
		throws SAXException, IOException,
				UnsupportedEncodingException, Throwable, XMLSignException
	{
		ParamsGenerateTimeStampInfo paramsGenerateTimeStampInfo = new ParamsGenerateTimeStampInfo();
		paramsGenerateTimeStampInfo.setOriginalDataToTimeStamp(XMLUtil.transformDocumentoToString(document,
				document.getXmlEncoding()));
		
		// The whole document goes to the stamping step as text. That step re-parses it and stamps
		// every first-level signature, not only the one just created.
		ResultSignatureWithTimeStampInfo resultSignatureWithTimeStampInfo = addTimeStampToSignature(paramsGenerateTimeStampInfo);
		
		if (resultSignatureWithTimeStampInfo.getResultInfo().getError()
				&& resultSignatureWithTimeStampInfo.getSignatureWithTimeStamp() == null)
		{
			if ("XMLCOMPONENT_ATSTS_YTTS".equals(resultSignatureWithTimeStampInfo.getResultInfo().getSubCode()))
			{
				log.writeTrace(30, "Se ha detectado que la firma ya tiene un TS y nos han pedido poner un sello, Se omite este nuevo sello");
				ParamsVerifyTimeStampInfo paramsVerifyTimeStampInfo = new ParamsVerifyTimeStampInfo();
				// When the signature already has a stamp, the existing token is verified against
				// the canonical SignatureValue, with integrity and policy checks off, only to fill
				// in the stamp info for the result.
				paramsVerifyTimeStampInfo.setOriginalDataSendedToTimeStamped(BASE64Encoder.encode(xmlDsigDal.getSignatureValueTagCannonicalized()));
				paramsVerifyTimeStampInfo.setTimeStamp(xmlDsigDal.getTimestampB64());
				paramsVerifyTimeStampInfo.setCheckIntegrity(false);
				paramsVerifyTimeStampInfo.setVerifyAgainstTsaClientPolicy(false);
				ResultVerifyTimeStampInfo resultVerifyTimeStampInfo = XMLComponent.getTimeStampEngineImpl().verifyTimeStampS(paramsVerifyTimeStampInfo);
				resultSignatureWithTimeStampInfo.setTimeStampInfo(new ResultVerifyTimeStampInfo[]{resultVerifyTimeStampInfo});
			}
			else
			{	
				log.writeTrace(10, "Se ha detectado un error añadiendo un sello: " + resultSignatureWithTimeStampInfo.getResultInfo().getMessage());
				// Any other stamping failure is raised as an exception, and signXml's Throwable
				// catch turns it into XMLCOMPONENT_XSG_TSP1.
				throw new Exception("Se ha detectado un error añadiendo un sello: "+resultSignatureWithTimeStampInfo.getResultInfo().getMessage());
			}  
		}
		else
		{
			log.writeTrace(30, "Se ha generado un nuevo sello en la firma");
			
			/* Bien. Seteamos el nodo en el xmlDals y lo metemos en el document */
			DocumentBuilder dbuilder = XMLUtil.getDOMParser();
			if (encod == null)
				encod = "UTF-8";
			// When a stamp is added, the document is rebuilt from the stamped text. The DAL is
			// then pointed at the first-level signature with the new signature's Id (or the first
			// one) so that later reads such as canonicalizarXML see the stamped node.
			document = (Document) XMLUtil.doInputSourceParse(dbuilder,
			new ByteArrayInputStream(resultSignatureWithTimeStampInfo.getSignatureWithTimeStamp().getBytes(encod)),
			encod);
			Vector firmasNodes = XMLUtil.getFirstLevelSignatureNodes(document);
			Node firmaNode = (Node) firmasNodes.elementAt(0);
			for (int k = 0; k < firmasNodes.size(); k++)
				if (((Element) firmasNodes.elementAt(k)).getAttribute("Id").equals(xmlSignatureId))
					firmaNode = (Node) firmasNodes.elementAt(k);
            xmlDsigDal.setNode(firmaNode);
		}
		
		ResultVerifyTimeStampInfo[] resultVerifyTimeStampInfoArray = resultSignatureWithTimeStampInfo.getTimeStampInfo();
		
		for(int j = 0; j < resultVerifyTimeStampInfoArray.length; j++)
		{
			if (resultVerifyTimeStampInfoArray[j].getResultInfo() != null
					&& "XMLCOMPONENT_ATSTS_YTTS".equals(resultVerifyTimeStampInfoArray[j].getResultInfo().getSubCode()))
				continue;
			SignatureStampInfo remoteSignatureStampInfo = new SignatureStampInfo(resultVerifyTimeStampInfoArray[j]);
			remoteSignatureStampInfo.setOrder(0);
			remoteSignatureStampInfo.setTipo("XMLDSIG_WITH_TIMESTAMP");
			// Each pass overwrites the same slot firmaActualIndex with a one-element array. With
			// several stamp results, only the last one is kept.
			resultAddXMLDSigInfo.getRemoteSignatureStampInfoSetArray()[firmaActualIndex].setArray(new SignatureStampInfo[]
					{ remoteSignatureStampInfo });
		}
		
		log.writeTrace(20, "Saliendo de timeStamp XML SS.");
		return document;
	}
	
	/**
	 *
	 * @param parametro objeto que contiene la firma sobre la que se desea añadir un sello de tiempo
	 * @return objeto con el resultado de la petición.
	 */
	public static ResultSignatureWithTimeStampInfo addTimeStampToSignature(ParamsGenerateTimeStampInfo parametro)
	{
		ResultSignatureWithTimeStampInfo resultSignatureWithTimeStampInfo = new ResultSignatureWithTimeStampInfo();
		log.writeTrace(20, "Entrando en addTimeStampToSignature");
		
		try
		{
			String encod = XMLUtil.getEncoding(parametro.getOriginalDataToTimeStamp(), "UTF-8");
			DocumentBuilder dbuilder = XMLUtil.getDOMParser();
			Document document = (Document) XMLUtil.doInputSourceParse(dbuilder,
					new ByteArrayInputStream(parametro.getOriginalDataToTimeStamp().getBytes(encod)),
					encod);

			Vector signatures = XMLUtil.getFirstLevelSignatureNodes(document);

			log.writeTrace(30, "Numero de Firmas: " + signatures.size());
			
			Element[] topSignatures;
			
			
			int numFirmas = signatures.size();
			
			// With one or zero first-level signatures a single slot is used. When there are no
			// signatures, get(0) throws and the catch below reports XMLCOMPONENT_ATSTSS_UF.
			if (numFirmas >= 2)
			{
				topSignatures = new Element[numFirmas];
				log.writeTrace(30, "Firma Multiple paralela. Se añaden varios sellos de tiempo");
				for (int i=0;i<topSignatures.length;i++)
				{
					topSignatures[i] = (Element) signatures.get(i);
				}
			}
			else
			{
				log.writeTrace(30, "Solo se añade un sello de tiempo");
				topSignatures = new Element[1];
				topSignatures[0] = (Element) signatures.get(0);
			}
			log.writeTrace(30, "Despues de buscar las top Signatures: " + topSignatures.length);

			resultSignatureWithTimeStampInfo = timeStampXML(topSignatures, parametro,encod);
			
			if(resultSignatureWithTimeStampInfo.getResultInfo() == null)
				resultSignatureWithTimeStampInfo.setResultInfo(new ResultInfo());
		}
		catch (Throwable ex)
		{
			resultSignatureWithTimeStampInfo.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_ATSTSS_UF", 
					"Se ha producido un error durante el proceso."));
			log.writeTrace(
					10,
					"Se ha producido un error durante el proceso: "
							+ ex.getMessage() + "\n"
							+ TBSException.getStackTrace(ex));
		}
		log.writeTrace(20, "Saliendo de addTimeStampToSignature");
		return (resultSignatureWithTimeStampInfo);
	}

	private static ResultSignatureWithTimeStampInfo timeStampXML(Element[] signatures,
			ParamsGenerateTimeStampInfo parametro, String encod) throws Throwable
	{
		log.writeTrace(20, "Entrando en timeStampXML.");
		ResultSignatureWithTimeStampInfo resultSignatureWithTimeStampInfo = new ResultSignatureWithTimeStampInfo();
		ResultVerifyTimeStampInfo[] resultVerifyTimeStampInfoArray = new ResultVerifyTimeStampInfo[signatures.length];
		String signatureToString = "";
		
		
		String xmlDefinicion = XMLUtil.getXmlDefinition(parametro.getOriginalDataToTimeStamp());
		
		ResultVerifyTimeStampInfo resultadoBuscado = null;
		for(int z=0;z<resultVerifyTimeStampInfoArray.length;z++)
		{
			// The prefix is read before the null check below, so a null entry in the array throws
			// here rather than reaching the "nodo nulo" branch.
			String prefix = signatures[z].getPrefix();			
			if(prefix != null && !prefix.equals(""))
				prefix+=":";
			else
				prefix="";
			if(signatures[z] == null)
			{
				log.writeTrace(20, "El nodo con la firma es nulo");
				resultVerifyTimeStampInfoArray[z] = new ResultVerifyTimeStampInfo();
				resultVerifyTimeStampInfoArray[z].setResultInfo(new ResultInfo(true, "XMLCOMPONENT_ATSTS_NN", "El nodo con la firma es nulo."));
				resultadoBuscado = resultVerifyTimeStampInfoArray[z];
				resultSignatureWithTimeStampInfo.setResultInfo(resultadoBuscado.getResultInfo());
			} else if(!signatures[z].getNodeName().equalsIgnoreCase(prefix+"Signature") && !signatures[z].getNodeName().equalsIgnoreCase("Signature"))
			{
				log.writeTrace(20, "No es un nodo Signature");
				resultVerifyTimeStampInfoArray[z] = new ResultVerifyTimeStampInfo();
				resultVerifyTimeStampInfoArray[z].setResultInfo(new ResultInfo(true, "XMLCOMPONENT_ATSTS_NNDS", "No es un nodo Signature."));
				resultadoBuscado = resultVerifyTimeStampInfoArray[z];
				resultSignatureWithTimeStampInfo.setResultInfo(resultadoBuscado.getResultInfo());
			}
			else
			{				
				// Rule: a signature that already holds an Object with MimeType
				// application/timestamp-reply is not stamped again. addTimeStamp treats subcode
				// XMLCOMPONENT_ATSTS_YTTS as "skip", not as an error.
				NodeList ListaObjetos = XPathAPI.selectNodeList(signatures[z], "descendant::Object[@MimeType='application/timestamp-reply']");
				
				if(ListaObjetos.getLength() > 0)
				{
					log.writeTrace(20, "Ya tiene un TimeStamp");
					resultVerifyTimeStampInfoArray[z] = new ResultVerifyTimeStampInfo();
					resultVerifyTimeStampInfoArray[z].setResultInfo(new ResultInfo(true, "XMLCOMPONENT_ATSTS_YTTS", "Ya tiene un TimeStamp"));
					resultadoBuscado = resultVerifyTimeStampInfoArray[z];
					resultSignatureWithTimeStampInfo.setResultInfo(resultadoBuscado.getResultInfo());
				}
				else
				{
				String signatureId = signatures[z].getAttribute("id");
				if (signatureId == null || "".equals(signatureId))
					signatureId = signatures[z].getAttribute("Id");
				if (signatureId == null || "".equals(signatureId))
					signatureId = signatures[z].getAttribute("ID");
				if (signatureId == null || "".equals(signatureId))
					signatureId = signatures[z].getAttribute("iD");
				if (signatureId == null)
					signatureId = "";
	
				// Only the first SignatureValue is used, found by its prefixed tag name. Its
				// canonical form without comments is what gets stamped, so changing this form
				// changes the stamped bytes.
				Element signatureValue = (Element) signatures[z]
						.getElementsByTagName(prefix + "SignatureValue").item(0);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            	outputStream.write(Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS).canonicalizeSubtree(signatureValue));
            	byte[] signatureBytes = outputStream.toByteArray();
				Document document = signatures[z].getOwnerDocument();
				parametro.setOriginalDataToTimeStamp(BASE64Encoder.encode(signatureBytes));
				byte[] resBytes;
								
				ResultGenerateTimeStampInfo resultGenerateTimeStampInfo = XMLComponent.getTimeStampEngineImpl().generateTimeStamp(parametro);
				/*
				 * Generando el TimeStamp
				 */				
				
				
				if((resBytes = BASE64Decoder.decode(resultGenerateTimeStampInfo.getTimeStampToken())) == null)
					throw new Exception("No se ha podido obtener el sellado de tiempo.");

				// Rule: resBytes cannot be null here because the null case has already thrown, so
				// this block always runs.
				String timeStampToken = null;
				if(resBytes != null)
				{					
					try
					{
						ByteArrayInputStream bais = new ByteArrayInputStream(resBytes);
						rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler parser =
								new rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler(bais);
						TimeStampResp tsr = parser.TimeStampResp();
						// Status values above GRANTED_WITH_MODS mean the time-stamp authority
						// refused the request. Granted and granted-with-modifications both go on
						// to embed the token.
						if(tsr.getStatus().getStatus().intValue() > PKIStatusInfo.GRANTED_WITH_MODS.intValue())
						{
							log.writeTrace(10, "Error obteniendo el timeStamp. No se pudo añadir." + LogConstants.LS + "La TSA informa: "
									+ tsr.getStatus().getFailInfoString());
							throw new Exception("Error obteniendo el timeStamp. No se pudo añadir." + LogConstants.LS + "La TSA informa: "
									+ tsr.getStatus().getFailInfoString());
						}
						BAOSInvertido baos = new BAOSInvertido();
						PKCS7SignedData token = tsr.getTimeStampToken();
						token.encode(baos);					
						
						timeStampToken = BASE64Encoder.encode(baos.toByteArray());
					}
					catch (IOException ex)
					{
						log.writeTrace(10, "Error codificando el timestamp.");
						throw new Exception("Error codificando el timestamp.", ex);
					}
					catch (ParseError ex)
					{
						log.writeTrace(10, "Error parseando el timestamp.");
						throw new Exception("Error parseando el timestamp.", ex);
					}
				}
				log.writeTrace(20, "Saliendo de timeStamp XML.");
				
				Element signatureProperty = document.createElement(prefix+"SignatureProperty");
				// The random suffix keeps this Id separate from other RFCTimeStamp properties in
				// the same document. Uniqueness is not checked.
				signatureProperty.setAttribute("Id", "RFCTimeStamp" + Util.getRandomInt());
				signatureProperty.setAttribute("Target", "#" + signatureId);
				Element timeStamped = document.createElement("Object");
				timeStamped.setAttribute("MimeType", "application/timestamp-reply");
				timeStamped.setAttribute("Encoding", "base64");
				timeStamped.appendChild(document.createTextNode(timeStampToken));
				signatureProperty.appendChild(timeStamped);
				// The existing SignatureProperties is searched by namespace, but a new one is
				// built by prefixed name only. A later namespace search may therefore not find a
				// container created here.
				NodeList nodos = signatures[z].getElementsByTagNameNS(
						XMLConstants.xmlns_xmldsig, "SignatureProperties");
				if (nodos != null && nodos.getLength() > 0)
				{
					Node signatureProperties = nodos.item(0);
					signatureProperties.appendChild(signatureProperty);
				}
				else
				{
					Element object = document.createElement(prefix+"Object");
					Element signatureProperties = document
							.createElement(prefix+"SignatureProperties");
					signatureProperties.appendChild(signatureProperty);
					object.appendChild(signatureProperties);
					signatures[z].appendChild(object);
				}	
				// Each stamped signature rewrites signatureToString with the whole document. With
				// several signatures, the last one stamped gives the final text, and it includes
				// the stamps added earlier.
				signatureToString = new String(XMLUtil.nodeToBytesExactly(document.getDocumentElement(), encod), encod);
				resultVerifyTimeStampInfoArray[z] = resultGenerateTimeStampInfo.getResultVerifyTimeStampInfo();
				}
			}
		}
		
		// If no signature was stamped (all null, not Signature, or already stamped), the result
		// carries no signed text. Only the per-signature error info is set.
		if(!signatureToString.equals(""))
			resultSignatureWithTimeStampInfo.setSignatureWithTimeStamp(xmlDefinicion+signatureToString);
		
		resultSignatureWithTimeStampInfo.setTimeStampInfo(resultVerifyTimeStampInfoArray);
		
		log.writeTrace(20, "Saliendo de timeStampXML.");
		return (resultSignatureWithTimeStampInfo);
	}

	private static String buildSignatureProperties(String signatureId, String timeStampId)
	{
		String prefix = XMLDSigServer.getPREFIX();
		String prefix2 = prefix;
		
		if (prefix2 != null && !prefix2.equals(""))
			prefix2 += ":";
		else
			prefix2 = "";
		String xmlns = "";
		// The namespace attribute is opened here and closed by the quote written after xmlns in
		// the element string below.
		if (prefix != null && !prefix.equals(""))
			xmlns = "xmlns:" + prefix + "=\""+XMLConstants.xmlns_xmldsig;
		else
			xmlns = "xmlns=\"" + XMLConstants.xmlns_xmldsig;
          // The sign date is taken in UTC and zero-padded. For example, 5 March at 9:07:03 gives
          // date "YYYY0305" and time "09:07:03Z".
          java.util.GregorianCalendar utc = new java.util.GregorianCalendar( java.util.TimeZone.getTimeZone( "GMT+00:00" ) );
         String month, day, hour, minute, second;
         month = Integer.toString( utc.get( java.util.GregorianCalendar.MONTH ) + 1 );
         if (month.length() != 2) month = "0" + month;
         day = Integer.toString( utc.get( java.util.GregorianCalendar.DAY_OF_MONTH ) );
         if (day.length() != 2) day = "0" + day;
         String year = Integer.toString( utc.get( java.util.GregorianCalendar.YEAR ));
          
         String date = year + month + day;
         hour = Integer.toString( utc.get( java.util.GregorianCalendar.HOUR_OF_DAY ) );
         if (hour.length() != 2) hour = "0" + hour;
         minute = Integer.toString( utc.get( java.util.GregorianCalendar.MINUTE ) );
         if (minute.length() != 2) minute = "0" + minute;
         second = Integer.toString( utc.get( java.util.GregorianCalendar.SECOND ) );
         if (second.length() != 2) second = "0" + second;
         
         String time = hour + ":" + minute + ":" + second;
     
         // The Id of this SignatureProperty is timeStampId. signXml later adds a Reference to
         // "#"+timeStampId, so the two must match for the sign date to be covered by the
         // signature.
         String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<" + prefix2 + "SignatureProperties " + xmlns + "\">\n" +
			"<" + prefix2 + "SignatureProperty Id=\"" + timeStampId + "\" Target=\"#" + signatureId + "\">\n" +
			"<timestamp>\n" +
			"<date>" + date + "</date>\n" +
			"<time>" + time + "Z" + "</time>\n" +
			"</timestamp>\n" +
			"</" + prefix2 + "SignatureProperty>\n" +
			"</" + prefix2 + "SignatureProperties>\n";
		return xml;
	}

	/**
	 * @param x
	 *            the certificate to set
	 * @param i
	 *            the signature index
	 */
	public void setCert(X509Certificate x, int i)
	{
		if (certs == null)
		{
			certs = new Vector();
			// The vector is filled with placeholders up to the signature count so that
			// setElementAt works at any existing index. An index beyond that count throws.
			for (int z = 0; z < signatures.size(); z++)
				certs.addElement(new Object());
		}
		certs.setElementAt(x, i);
	}

	/**
	 * @param crl
	 *            the CRLs to set
	 * @param i
	 *            the signature index
	 */
	public void setCRL(Vector crl, int i)
	{
		if (crls == null)
			crls = new Hashtable();

		crls.put(new Integer(i), crl);
	}

	public Vector getCRL(int i)
	{
		// Throws NullPointerException if no CRL was ever set. Check existCRL first.
		return (Vector) crls.get(new Integer(i));
	}

	/**
	 * @return the certificate of the signature at the index
	 */
	public X509Certificate getCert(int i)
	{
		if (certs == null || certs.size() == 0)
			return null;
		else
			return (X509Certificate) certs.elementAt(i);
	}

	public void setSignDate(Date signDate, int i)
	{
		if (signDates == null)
		{
			signDates = new Vector();

			for (int z = 0; z < signatures.size(); z++)
				signDates.addElement(new Object());
		}

		signDates.setElementAt(signDate, i);
	}

	/**
	 * @return the sign date of the signature at the index
	 */
	public Date getSignDate(int i)
	{
		if (signDates == null || signDates.size() == 0)
			return null;
		else
			return (Date) signDates.elementAt(i);
	}

	public Vector getSignatures()
	{
		return signatures;
	}

	public void setSignatures(Vector v)
	{
		signatures = v;
	}

	public Object getStateSignature(int index)
	{
		return this.stateSignatures.elementAt(index);
	}

	public int getStateSignatureCount()
	{
		return (stateSignatures == null) ? 0 : stateSignatures.size();
	}
	
	public ResultInfo getResultInfo()
	{
		return resultInfo;
	}

	/**
	 *Carga de Firmas
	 *
	 */	
	public Vector loadSignatures(String xmlDocument, InputStream xmlByteArrayInputStream, XMLComponent proc)
	{
	    ResultInfo resultInfo = new ResultInfo(false, "", "");

		try
		{
			log.writeTrace(20, "Entrando en loadSignatures");
			String encod = null;
            if( xmlByteArrayInputStream != null )
            {
            	// The stream is wrapped in a buffered stream to read the encoding, and then reset
            	// before parsing. This needs mark/reset support on the given stream.
            	encod = Util.getEncoding(new BufferedInputStream(xmlByteArrayInputStream), "UTF-8");
            }
            else
            {
            	encod = XMLUtil.getEncoding(xmlDocument.getBytes(), "UTF-8");
            }

    		XMLDsigDAL xmlDsigDal = null;
            DocumentBuilder dbuilder = XMLUtil.getDOMParser();
            
            if( xmlByteArrayInputStream == null )
            {	
            	document = (Document)XMLUtil.doInputSourceParse(dbuilder, new ByteArrayInputStream(xmlDocument.getBytes(encod)), encod);            
            }	
            else
            {
            	log.writeTrace(20, "formato DIME ");
            	xmlByteArrayInputStream.reset();
            	document = (Document) XMLUtil.doInputSourceParse(dbuilder,	xmlByteArrayInputStream, encod);
            	xmlByteArrayInputStream.reset();
            } 
            // With no configured prefix, the processor takes the prefix from the loaded document.
            if(XMLDSigServer.getPREFIX() == null || "".equals(XMLDSigServer.getPREFIX()))
        		proc.setXMLDSigSignaturePrefix(document);
            
			try
			{
				xmlDsigDal = XMLDsigDalFactory
						.createXMLDsigDal(UtilProperties.getXMLComponentProperties());
			}
			catch (Exception ex)
			{
				resultInfo = new ResultInfo(
						true, "XMLCOMPONENT_LSG_EXO",
						"Error creando el objeto XMLDsigDAL.");
				log
						.writeTrace(10,
								"Error creando el objeto XMLDsigDAL.");
				this.resultInfo = resultInfo;
				return signatures;
			}			
			NodeList signaturesTmpNodes;
            try
            {
                signaturesTmpNodes = xmlDsigDal.obtainNodeListSignature(document);
            }
            catch(XMLNodeCreateException cne)
            {
            	log.writeTrace(10, "Error al obtener las firmas.");
				resultInfo = new ResultInfo(
						true, "XMLCOMPONENT_LSG_EOF",
						"Error al obtener las firmas.");
                this.resultInfo = resultInfo;
                return signatures;
            }

			int total = signaturesTmpNodes.getLength();

			log.writeTrace(20, "Total firmas: "+ total);
			
			if( total > 0)
			{
				for (int i = 0; i < total; i++)
				{					
					// stateSignatures keeps one entry per node, at the same index as signatures. 0
					// means valid, 14 failed the schema, 13 is a null node. Schema failures are
					// still stored, so the indexes stay aligned.
					stateSignatures.addElement(new Integer(0));
					log.writeTrace(20, "Añadido element");
					Node signatureElement = signaturesTmpNodes.item(i);

					if(signatureElement != null)
					{
						if(validaSchemaSignature(signatureElement))
							signatures.addElement(signatureElement);
						else
						{
							signatures.addElement(signatureElement);
							stateSignatures.setElementAt(new Integer(14), i);
							log.writeTrace(10,
									"Error firma no validada por el esquema");
						}
					}
					else
					{						
						signatures.addElement(new Object());
						stateSignatures.setElementAt(new Integer(13), i);
					}
	
					String firmaXML = xmlDsigDal.getSignedXML(document, i, encod,
							true, dataDetached);
					log.writeTrace(30, "Firma XML:\n" + firmaXML);
					
					if(!isWellFormatted(firmaXML, encod))
					{
						log.writeTrace(30, "Lo firmado no es un XML bien formado");
					}
					
					// Only the signed XML of the last signature is kept in data.
					data = firmaXML;
				}
			}
			else
			{	
				log.writeTrace(30, "El xml enviado no tiene firmas");
				data = null;
			}
		}
		catch (org.xml.sax.SAXException ex)
		{
			resultInfo = new ResultInfo(
					true, "XMLCOMPONENT_LSG_XSA", "Error analizando XML con SAX.");
			log.writeTrace(10,	"Error analizando XML con SAX: " + TBSException.getStackTrace(ex));
		}
		catch (ParserConfigurationException pce)
		{
			resultInfo = new ResultInfo(
					true, "XMLCOMPONENT_LSG_CAN", "Error en la configuracion del analizador.");
			log.writeTrace(10, "Error en la configuracion del analizador:" + TBSException.getStackTrace(pce));
		}
		catch (FactoryConfigurationError pce)
		{
			resultInfo = new ResultInfo(
					true, "XMLCOMPONENT_LSG_CFC", "Error en la configuracion de Factory.");
			log.writeTrace(10, "Error en la configuracion de Factory:" + TBSException.getStackTrace(pce));
		}
		catch (IOException iox)
		{
			resultInfo = new ResultInfo(
					true, "XMLCOMPONENT_LSG_EIO", "Error Entrada/Salida.");
			log.writeTrace(10, "Error Entrada/Salida:" + TBSException.getStackTrace(iox));
		}
		catch (XMLNodeCreateException xnc)
		{
			resultInfo = new ResultInfo(
					true, "XMLCOMPONENT_LSG_EXF", "Error obteniendo XML firmado.");
			log.writeTrace(10, "Error obteniendo XML firmado:" + TBSException.getStackTrace(xnc));
		}
		catch (XMLNodeCheckException xnc)
		{
			resultInfo = new ResultInfo(
					true, "XMLCOMPONENT_LSG_OSX", "Error obteniendo XML firmado.");
			log.writeTrace(10, "Error obteniendo XML firmado:" + TBSException.getStackTrace(xnc));
		}
		catch (Exception ex)
		{
			resultInfo = new ResultInfo(
					true, "XMLCOMPONENT_LSG_EXC", "Error obteniendo XML firmado.");
			log.writeTrace(10, "Error:" + TBSException.getStackTrace(ex));
		}		
		this.resultInfo = resultInfo;
		return signatures;
	}

	public boolean validaSchemaSignature(Node signature)
	{
		try
		{
			JAXBContext jc = JAXBContext.newInstance(SignatureType.class.getPackage().getName());
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			unmarshaller.setEventHandler(new XMLErrorHandler());
			unmarshaller.unmarshal(signature);
			return true;
		}
		catch (JAXBException e)
		{
			return false;
		}
	}
	
	public void setInvalidSignature(Integer idInvalid, int firma)
	{
		try
		{
			stateSignatures.setElementAt(idInvalid,	firma);
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			log.writeTrace(10, "Se ha intentado poner a invalida una firma que no existe en el vector de firmas" + TBSException.getStackTrace(aioobe));
		}
	}

	public boolean isValidSignature(Node signature)
	{
		int index = signatures.indexOf(signature);
		if (index == -1)
			return false;
		int status = ((Integer) stateSignatures.elementAt(index)).intValue();
		// Only states 0 and 6 count as valid. Any other code set through setInvalidSignature makes
		// the signature invalid.
		if (status == 0
				|| status == 6)
			return true;
		else
			return false;
	}

	public boolean isValidSignature(int index)
	{
		if (index < 0)
			return false;

		int status = ((Integer) stateSignatures.elementAt(index)).intValue();
		if (status == 0
				|| status == 6)
			return true;
		else
			return false;
	}

	public int numeroFirmas()
	{
		return signatures.size();
	}
	
	public Object getFirma(int index)
	{
		return signatures.elementAt(index);
	}
	
	/**
	 * @param x
	 *            the valid certificate to set
	 * @param i
	 *            the signature index
	 */
	public void setValidCertificate(X509Certificate x, int i)
	{
		validCertificates.put(new Integer(i), x);
	}

	public Object getSignature(int i)
	{
		return signatures.elementAt(i);
	}

	public Document getDocument() {
		return document;
	}
	
	public void setDocument(Document document) {
		this.document = document;
	}
	/**
	 * @return true if exist any Certificate Revocation List
	 */
	public boolean existCRL()
	{
		if (crls != null)
			return true;
		else
			return false;
	}
	
	public Object getData() {
		return data;
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
	public boolean isWellFormatted(String xmlDocument, String encoding)
	{
		try
		{
			DocumentBuilder dbuilder = XMLUtil.getDOMParser();
			XMLUtil.doInputSourceParse(dbuilder, new StringReader(xmlDocument), encoding);
			return true;
		}
		catch(Exception e)
		{
			log.writeTrace(20, "No es un documento XML bien formado: " + e);
			return false;
		}
	}

	public String getSignatureId(int i)
	{
		Node signature = (Node) this.signatures.elementAt(i);
		// Attribute names are tried in this order: id, Id, iD, ID. The first one present wins. It
		// returns null when none exist.
		Node id = signature.getAttributes().getNamedItem("id");
		if(id != null)
			return id.getNodeValue();
		
		id = signature.getAttributes().getNamedItem("Id");
		if(id != null)
			return id.getNodeValue();
		
		id = signature.getAttributes().getNamedItem("iD");
		if(id != null)
			return id.getNodeValue();
		
		id = signature.getAttributes().getNamedItem("ID");
		if(id != null)
			return id.getNodeValue();
		
		return null;
	}

	/**
	 * @param dataDetached the dataDetached to set
	 */
	public void setDataDetached(byte[] dataDetached) {
		this.dataDetached = dataDetached;
	}

	/**
	 * @return the dataDetached
	 */
	public byte[] getDataDetached() {
		return dataDetached;
	}
	

}

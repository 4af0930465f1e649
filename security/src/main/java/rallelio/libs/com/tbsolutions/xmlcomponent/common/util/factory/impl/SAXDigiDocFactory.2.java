package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.SAXDigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.DataFile;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.DigiDocFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.SignaturePolicyIdentifierWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.javax.xml.bind.JAXBElement;
import rallelio.libs.org.apache.xpath.XPathAPI;

/**
 * Factory de lectura de documentos DigiDoc a partir de XML firmado con
 * XMLSignature
 *
 */
public class SAXDigiDocFactory extends DefaultHandler implements DigiDocFactory {

  // Log trazas
  private static Log log =UtilLogs.getLog(SAXDigiDocFactory.class);

  private String xmldsigPrefix = "";
  private String xadesPrefix = "";
  private String xmlSigNamespace = "";
  private String xadesNamespace = "";

  private ObjectFactory xmldsigFactory;

  // Contenedor por defecto
  private SignedDoc signedDoc;
  private Stack elementStack;
  private Vector collectors;
  private String currentName;
  private int collectLevel;
  private Hashtable signatureElementNames;
  private Vector collectedItems;
  private String encoding;

  private boolean strictNodeLookup;

  /**
   * Lee un fichero XML que contiene un ddodoc y generar un objeto SignedDoc a
   * partir del mismo.
   *
   * @param body
   *            contenido XML del documento, usado si inputStream es nulo
   * @param inputStream
   *            flujo con el XML del documento
   * @param updateMode
   *            true if signature id's must remain the same when the
   *            SignedDoc object is rewritten back to XML format.
   * @param singingTime
   *            hora de firma del SignedDoc
   * @param signaturePolicyIdentifier
   *            contenido a usar para las referencias externas, o nulo
   * @throws DigiDocException
   *             for all digidoc related exceptions
   */
  public SignedDoc readSignedDoc(byte[] body, InputStream inputStream, boolean updateMode, long singingTime,
		  byte[] signaturePolicyIdentifier) throws DigiDocException {

	log.writeTrace(20, "Entrando en readSignedDoc");
	try {

	  Document doc = null;
	  try {
		signedDoc = new SignedDoc("DIGIDOC-XML", "1.3", updateMode?1:0, singingTime);
	  } catch (DigiDocException de) {
		  SAXDigiDocException.handleException(de);
	  }

	  // Obtenemos la codificación
	  if(inputStream!=null){
		  encoding = Util.getEncoding(inputStream, "UTF-8");
	  }else{
		  encoding = XMLUtil.getEncoding(body, "UTF-8");
	  }
	  signedDoc.setEncoding(encoding);

	  try {
		DocumentBuilder parser = XMLUtil.getDOMParser();
		if(inputStream == null){
			doc = XMLUtil.doInputSourceParse(parser, new ByteArrayInputStream(body), encoding);
		}else{
			if(inputStream.markSupported()){
				log.writeTrace(20, "Marcas soportadas, bytes disponibles: "+ inputStream.available());
				doc = XMLUtil.doInputSourceParse(parser, inputStream, encoding);
				inputStream.reset();
				log.writeTrace(20, "Tras construir document");
			}
		}
		signedDoc.setOriginalDocument(doc);


	  } catch (ParserConfigurationException ex) {
		log.writeTrace(10, "No se ha podido generar el documento xml: " + TBSException.getStackTrace(ex));
		return null;
	  }catch (SAXException ex) {
		log.writeTrace(10, "Error al analizar el objeto enviado por el cliente, es un XML mal formado o no es un XML" + TBSException.getStackTrace(ex));
		if(ex.getMessage().equals("The entity name must immediately follow the '&' in the entity reference.")
				|| (ex.getMessage().startsWith("The reference to entity") && ex.getMessage().endsWith("must end with the ';' delimiter."))){
			log.writeTrace(10, "Existen nodos con el caracter '&' y dicho caracter no es parseable por la libreria Xerces ya que es un caracter reservado para las variables xml. Si existe en el IssuerName del KeyInfo se recomienda el uso del SubjectKeyIdentifier.");
		}
		return null;
	  }catch (IOException ex) {
		log.writeTrace(10, "Error de entrada/salida" + TBSException.getStackTrace(ex));
		return null;
	  }
	  // Prefijos del firmante para xmldsig y xades
	  xmldsigPrefix = getXMLPrefix(doc, "Signature", "xmldsig");
	  xadesPrefix = getXMLPrefix(doc, "QualifyingProperties", null);
	  String prefixXMLSig = "";
	  String prefixXades = "";
	  if (xmldsigPrefix == null){
		  xmldsigPrefix = "";
	  }
	  else{
		  prefixXMLSig = xmldsigPrefix.replaceFirst(":", "");
	  }
	  if (xadesPrefix == null){
		  xadesPrefix = "";
	  }
      else{
    	  prefixXades = xadesPrefix.replaceFirst(":", "");
      }
    	


        // Comprobación del tipo de firma (enveloped o detached/enveloping)
		if (doc.getDocumentElement().getTagName().equals(xmldsigPrefix+"Signature")) {
			signedDoc.setEnveloped(false);
		} else {
			signedDoc.setEnveloped(true);
		}

	  // Obtenemos los xmlns del firmante para xmldsig y xades.
	  Node nodoXades;
	  NodeList nodeListXades;
	  NodeList nodeListSign;
	  Node nodoSign;


	  nodeListXades = doc.getElementsByTagNameNS("*", "QualifyingProperties");
	  nodoXades = nodeListXades.item(0);
	  if (nodoXades != null) {
		xadesNamespace = nodoXades.getNamespaceURI();
	  }
	  nodeListSign = doc.getElementsByTagNameNS("*", "Signature");
	  nodoSign = nodeListSign.item(0);
	  if (nodoSign != null) {
		xmlSigNamespace = nodoSign.getNamespaceURI();
	  }

	  log.writeTrace(30, "prefixXMLSig: " + xmldsigPrefix);
	  log.writeTrace(30, "prefixXades: " + xadesPrefix);
	  log.writeTrace(30, "nsPrefixXMLSig: " + xmlSigNamespace);
	  log.writeTrace(30, "nsPrefixXades: " + xadesNamespace);

	  signedDoc.setPrefixXMLSig(prefixXMLSig);
	  signedDoc.setPrefixXades(prefixXades);
	  signedDoc.setNsPrefixXMLSig(xmlSigNamespace);
	  signedDoc.setNsPrefixXades(xadesNamespace);

	  // Obtenemos todas las referencias
	  NodeList nodeReferenceList = doc.getElementsByTagName(xmldsigPrefix+"Reference");
	  log.writeTrace(30, "Numero de referencias: " + nodeReferenceList.getLength());

	  // Obtenemos todos los algoritmos de Canonicalización
	  NodeList nodeCanoinicalizerList = doc.getElementsByTagName(xmldsigPrefix+"CanonicalizationMethod");

	  for(int i=0; i < nodeCanoinicalizerList.getLength(); i++){
		  NamedNodeMap attribute = nodeCanoinicalizerList.item(i).getAttributes();
		  for(int c = 0; c < attribute.getLength(); c++){
			  Attr attr = (Attr)attribute.item(c);
			  if(attr.getName().equalsIgnoreCase("Algorithm")){
				  log.writeTrace(30, "CanonicalizationMethod Algorithm " +i +": "+ attr.getValue());
				  attr.getValue();
				  break;
			  }
		  }
	  }

	  // Firmas del documento
	  NodeList nodeSignatureList = doc.getElementsByTagName(xmldsigPrefix+"Signature");
	  log.writeTrace(30, "Numero de Signatures: "+nodeSignatureList.getLength());

	  // Obtenermos los Id de cada firma
	  String[] arrayIdSignature = new String[nodeSignatureList.getLength()];
	  for(int i=0; i<nodeSignatureList.getLength(); i++){
		  NamedNodeMap attribute = nodeSignatureList.item(i).getAttributes();
		  for(int c = 0; c < attribute.getLength(); c++){
			  Attr attr = (Attr)attribute.item(c);
			  if(attr.getName().equalsIgnoreCase("Id")){
				  log.writeTrace(30, "Encontrado Signature con Id: "+ attr.getValue());
				  arrayIdSignature[i] = attr.getValue();
			  }
		  }
	  }

	  Vector listWithoutRepeat = new Vector();
	  Document docWithoutSignature;
	  String idInReference = null;
	  String uriInReference = null;
	  Vector transformsPerReference = new Vector();
	  for (int i = 0; i < nodeReferenceList.getLength(); i++) {
		log.writeTrace(30, "Dentro del for, Reference "+i);
		boolean repeat = false;
	    // Este documento contendrá el filefile enveloping realmente
		docWithoutSignature = (Document)doc.cloneNode(true);

		Node nodeReference = nodeReferenceList.item(i);
		NodeList nodesOfReference = nodeReference.getChildNodes();
		log.writeTrace(30, "nodeReferenceList.item(i).getNodeName(): "+nodeReferenceList.item(i).getNodeName());
		for (int j = 0; j < nodesOfReference.getLength(); j++) {
			log.writeTrace(30, "nodesOfReference.item("+j+").getNodeName(): "+nodesOfReference.item(j).getNodeName());
			if (nodesOfReference.item(j).getNodeName().equalsIgnoreCase(xmldsigPrefix+"Transforms")) {

				// Obtenemos los nodos del transform
				NodeList nodesOfTransforms = nodesOfReference.item(j).getChildNodes();

				// Recorremos todos los hijos del nodo transforms
				for (int c = 0; c < nodesOfTransforms.getLength(); c++) {
					log.writeTrace(30, "nodesOfTransforms.item(c).getNodeName(): "+nodesOfTransforms.item(c).getNodeName());
					if (nodesOfTransforms.item(c).getNodeName().equalsIgnoreCase(xmldsigPrefix+"Transform")) {

						// Obtenemos los atributos de la referencia
						Node nodes = nodesOfTransforms.item(c);

						NamedNodeMap attributesOfTransforms = nodes.getAttributes();
						for (int d = 0; d < attributesOfTransforms.getLength(); d++) {
							Attr attr = (Attr)attributesOfTransforms.item(d);
							log.writeTrace(30, "Transforms[ " +d+ " ]: "+attr.getValue());

							if (attr.getName().equalsIgnoreCase("Algorithm")) {
								TransformType transform = xmldsigFactory.createTransformType();
								transform.setAlgorithm(attr.getValue());
								transformsPerReference.addElement(transform);
								log.writeTrace(20, "Transforms[ " +d+ " ]: "+attr.getValue());
								// Añadimos las expresiones XPath del transform
								NodeList TransFormsNodes = nodes.getChildNodes();
								for (int s = 0; s < TransFormsNodes.getLength(); s++) {
									Node node = TransFormsNodes.item(s);
									if (node.getNodeName().equalsIgnoreCase(xmldsigPrefix+"XPath")) {
										JAXBElement<String> afterTransformTypeXPath =xmldsigFactory.createTransformTypeXPath(node.getChildNodes()
												.item(0).getNodeValue());
										transform.getContent().add(afterTransformTypeXPath);
									}
								}
							}
						}
					}
				}
			}
		}
		NamedNodeMap attributesOfNode = nodeReference.getAttributes();
		log.writeTrace(30, "attributesOfNode.getLength(): "+attributesOfNode.getLength());
		for (int j = 0; j < attributesOfNode.getLength(); j++) {
			log.writeTrace(30, "Entrando en el for attributes ...");
			Attr attr = (Attr)attributesOfNode.item(j);
			log.writeTrace(20, "attr.getValue() = "+attr.getValue());
			if (attr.getName().equalsIgnoreCase("URI") && (
					 !attr.getValue().equals("")
					 || (attr.getValue().equals("") && signaturePolicyIdentifier != null)
				)
			){

				// Signature Enveloping
				if (attr.getValue().toLowerCase().startsWith("#")) {

					log.writeTrace(20, "Signature Enveloping");
					uriInReference = attr.getValue().substring(1);
					log.writeTrace(20, "uriInReference "+ uriInReference);

					DataFile df = null;
					if (! (attr.getValue().toLowerCase().startsWith("#")
							&& isSignedPropertiesReference(docWithoutSignature, uriInReference))){

						// Comprobamos que la referencia no ha sido leida anteriormente
						for(int z=0; z<listWithoutRepeat.size(); z++){
							if(uriInReference.equalsIgnoreCase((String)listWithoutRepeat.elementAt(z))){
								repeat = true;
								break;
							}
						}

						// Si no ha sido leida anteriormente la leo
						if(!repeat){
							log.writeTrace(30, "Id de referencia firmada: "+ uriInReference);

							// Sacamos el id Ref
							idInReference = uriInReference;

							// Obtenemos el idReference para obtener los NS del mismo
							Node idReferenceNode = XMLUtil.getNodeById(doc, idInReference);
							byte[] idReferenceBytes = XMLUtil.nodeToBytesExactly(idReferenceNode, encoding, true);
							Node idReferenceWithoutSignatureNode = XMLUtil.getNodeById(docWithoutSignature, idInReference);

							// Sin busqueda estricta o si se encuentra nodo exacto...
							if (!strictNodeLookup || (strictNodeLookup && idReferenceWithoutSignatureNode != null)) {
								if (idReferenceWithoutSignatureNode == null) {
									log.writeTrace(10, "No encontrado nodo con id -> "+ idInReference + ", en el xades a verificar");
									throw new DigiDocException(29, "No encontrado nodo con id -> "+ idInReference+ ", en el xades a verificar", null);
								}

								Hashtable namespaces = XMLUtil.getHierachyNamespaces(docWithoutSignature, idReferenceWithoutSignatureNode);

								df = new DataFile();
								
								df.setCodepage(encoding);
								df.setId(idInReference);
								/**
								 * Se ha añadido este campo para poder almacenar la jerarquia de los NS de un nodo.
								 * Nos es útil cuando se utiliza la firma 'enveloping' donde se tiene que filtrar en el nodo 'object'
								 * y se le debe anexar los NS de los nodos que continene esta referencia. Se añade de esta manera, 
								 * pues, con este único parametro podemos cargar todos los NS que contiene un nodo.
								 * */
								df.setHierachyNamespaces(namespaces);
								df.setTransforms(transformsPerReference);
								df.setBody(XMLUtil.setNamespaces(idReferenceBytes, namespaces, encoding));
								df.setContentType("EMBEDDED");
								df.setMimeType("text/xml");
								log.writeTrace(30, "DataFile creado (Enveloping o Detached Interno): "+ df.toString());
								signedDoc.addDataFile(df);
								// Limpiamos vector de transformaciones
								transformsPerReference = new Vector();
								// Incluimos en la lista, el id que ya hemos leido para que no se repita
								listWithoutRepeat.addElement(uriInReference);
							}
						}

						// Salimos del bucle de atributos
						log.writeTrace(30, "antes del break... --> "+ i+ ", nodeReferenceList.getLength():"+nodeReferenceList.getLength());
						
						break;
					}
					transformsPerReference = new Vector();
				}
				// DETACHED DATA FILES
				else if((attr.getValue().toLowerCase().startsWith("http:") && attr.getValue().indexOf("#") < 0)
						|| attr.getValue().toLowerCase().equals("")){
					String loadPolicyURL = attr.getValue();
					DataFile df = null;
					Document docAux = null;
					String policyOrigEncoding = null;
					byte[] policyContent;
					if(signaturePolicyIdentifier == null){
						policyContent = SignaturePolicyIdentifierWrapper.getPolicyContent(attr.getValue());
					}else{
						policyContent = signaturePolicyIdentifier;
					}
					boolean esXML = true;
					try {
						policyOrigEncoding = XMLUtil.getEncoding(policyContent);
						docAux = XMLUtil.getDOMParser().parse(new ByteArrayInputStream(policyContent));
					} catch (Exception ex) {
						log.writeTrace(30, "No es un XML");
						esXML = false;
					}


					df = new DataFile();

					// Transforms
					Vector transformsVector = new Vector();
					TransformType transform = xmldsigFactory.createTransformType();
					transform.setAlgorithm(UtilProperties.getCanonicalizerProperty());
					transformsVector.add(transform);
					df.setTransforms(transformsVector);

					// Tipo de fichero
					df.setXML(esXML);

					df.setId(attr.getValue());

					if (esXML) {
						df.setCodepage(policyOrigEncoding);
						df.setBody(XMLUtil.nodeToBytesExactly(docAux.getFirstChild(), encoding));
						df.setMimeType("text/xml");

					} else {
						df.setCodepage(encoding);
						df.setBody(policyContent);
						df.setMimeType("");
					}
					df.setContentType("DETATCHED");

					// Añadimos el DataFile al documento
					signedDoc.addDataFile(df);
					// Limpiamos vector de transformaciones
					transformsPerReference = new Vector();
					listWithoutRepeat.addElement(loadPolicyURL);
					log.writeTrace(30, "DataFile ("+attr.getValue()+") generado: "+ df.toString());
				}
				// FILE ENVELOPING Externo
				else if(attr.getValue().toLowerCase().startsWith("http:") && attr.getValue().indexOf("#") > 0){
					String loadPolicyURL = attr.getValue();
					DataFile df = null;
					byte[] policyContent;
					policyContent = SignaturePolicyIdentifierWrapper.getPolicyContent(attr.getValue());
					df = new DataFile();
					df.setCodepage(encoding);
					df.setId(loadPolicyURL);
					df.setBody(policyContent);

					// Cargo el id sin la referencia interna
					StringTokenizer tokens = new StringTokenizer(loadPolicyURL);
					df.setId(tokens.nextToken("#"));

					df.setTransforms(transformsPerReference);
					df.setContentType("DETATCHED");
					df.setMimeType("text/xml");
					// Añadimos el DataFile al documento
					signedDoc.addDataFile(df);
					// Limpiamos vector de transformaciones
					transformsPerReference = new Vector();
					listWithoutRepeat.addElement(loadPolicyURL);
				}
			} else if (attr.getName().equalsIgnoreCase("URI") && attr.getValue().equals("")){

				// SIGNATURE ENVELOPED ***************
				log.writeTrace(20, "Signature Enveloped");

				// Recorremos todos los Transforms que contiene esta referencia y
				// comprobamos si es Enveloped
				boolean isEnveloped = false;
				TransformType transform;
				String algorithm = null;
				log.writeTrace(20, "Tamaño: " + transformsPerReference.size());
				for(int c = transformsPerReference.size()-1; c >= 0; c--){
					transform = (TransformType)transformsPerReference.get(c);
					algorithm = transform.getAlgorithm();

					log.writeTrace(20, "Transform analizado: "+algorithm);

					if(algorithm.equals("http://www.w3.org/2000/09/xmldsig#enveloped-signature")){
						isEnveloped = true;

						// Lo quito de la lista y yo lo haré manualmete de manera que
						// me quedar el documento correctamente firmado y podrá ser
						// visualizado
						transformsPerReference.remove(c);
						log.writeTrace(20, "Transform eliminado para hacerlo manualmente: http://www.w3.org/2000/09/xmldsig#enveloped-signature");
					}
					// Si la firma es enveloped, se quita la transformación
					// xpath: not(ancestor-or-self::ds:Signature), ya que la firma
					// se elimina siempre manualmente
					else if (algorithm.equals("http://www.w3.org/TR/1999/REC-xpath-19991116")){

						log.writeTrace(20, "Analiza XPATH con tamaño: " + transform.getContent().size());
						for(int s = 0; s < transform.getContent().size(); s++){
							@SuppressWarnings("unchecked")
							JAXBElement<String> afterTransformTypeXPath =(JAXBElement<String>) transform.getContent().get(0);
							log.writeTrace(20, "Valor del xpath: " + afterTransformTypeXPath.getValue());

							if(afterTransformTypeXPath.getValue().trim().equals("not(ancestor-or-self::" + prefixXMLSig + ":Signature)")){

								// lo quito
								transformsPerReference.remove(c);
								log.writeTrace(20, "Transform eliminado (XPATH): " + afterTransformTypeXPath.getValue());
								break;
							}
						}
					}
				}
	log.writeTrace(30, "Sale del bucle");
				if(!isEnveloped){
					log.writeTrace(10, "La firma enveloped debe contener un transform que la identifique: http://www.w3.org/2000/09/xmldsig#enveloped-signature");
					return null;
				}

				for(int z=0; z<listWithoutRepeat.size(); z++){
					log.writeTrace(30, "(String)listWithoutRepeat.elementAt(j): "+ (String)listWithoutRepeat.elementAt(z));
					if(attr.getValue().equalsIgnoreCase((String)listWithoutRepeat.elementAt(z))){
						repeat = true;
						log.writeTrace(30, "idRepeat: "+repeat);
						break;
					}
				}

				if(!repeat){
					byte[] envelopedBody = null;
					/*
					 * Se borrarán todas las ETIQUETAS signatura que se
					 * encuentren en el documento sea caulquiera su id o su posición.
					 * */
					Node nodeAux = null;
					for(int m=0; m<arrayIdSignature.length; m++){

						if(arrayIdSignature[m] != null){
							// sacamos el nodo a eliminar
							nodeAux = XMLUtil.getNodeById(docWithoutSignature, arrayIdSignature[m]);
						}else{
	                        // Recuperamos el nodo (etiqueta <signature>) para eliminarlo
	                        nodeAux = XPathAPI.selectSingleNode(docWithoutSignature.getFirstChild(), "//*[name()='Signature']");
	                    }
						// lo eliminamos
						if (nodeAux != null){
							nodeAux.getParentNode().removeChild(nodeAux);
						}
					}


					// Creo el DataFile
					DataFile df = new DataFile();
					// El id del DataFile es la cadena vacía ""
					df.setId("");
					df.setCodepage(encoding);
						
					envelopedBody = XMLUtil.nodeToBytesExactly(docWithoutSignature.getDocumentElement(), encoding, true);

					df.setBody(envelopedBody); // El body sea el doc entero quitando
					// signature (enveloped)
					df.setTransforms(transformsPerReference);
					df.setContentType("EMBEDDED");
					df.setMimeType("text/xml");

					log.writeTrace(30, "DataFile creado (Enveloped): "+ df.toString());
					signedDoc.addDataFile(df);
					// Limpiamos el vector de transformaciones
					transformsPerReference = new Vector();
					listWithoutRepeat.addElement("");
				}
				break;
			}
		}
	  }

	  log.writeTrace(30, "Despues del for References...");
	  log.writeTrace(30, "Antes de parsear ...");

      SAXParser parser = XMLUtil.getSAXParser();
      if(inputStream == null){
    	  log.writeTrace(30, "Datos a parsear con SAX: " + new String(body, encoding));
    	  XMLUtil.doSAXInputSourceParse(parser, new ByteArrayInputStream(body), encoding, this);
      }
      else{
    	  XMLUtil.doSAXInputSourceParse(parser, inputStream, encoding, this);
    	  inputStream.reset();
      }

	} catch (SAXDigiDocException ee) {
		DigiDocException digiDocException = ee.getDigiDocException();
		throw digiDocException;
	} catch (Exception ex) {
	  DigiDocException.handleException(ex, 75);
	}

	if (signedDoc == null) {
		throw new DigiDocException(12, "This document is not in digidoc format",
				null);
	}
	return signedDoc;
  }

  public static String inputStreamAsString(InputStream stream) throws IOException {
    BufferedReader br = new BufferedReader(new InputStreamReader(stream));
    StringBuilder sb = new StringBuilder();
    String line = null;
    while ((line = br.readLine()) != null) {
      sb.append(line + "\n");
    }
    br.close();
    return sb.toString();
  }

  public SignedDoc getSignedDoc() {
	return this.signedDoc;
  }

  /**
   * SAX document handler
   */
  @Override
  public void startDocument() {
    this.collectLevel = 0;
    this.currentName = null;
    this.signatureElementNames = new Hashtable();
    this.signatureElementNames.put("UnsignedSignatureProperties", Boolean.TRUE);
    this.signatureElementNames.put("SignatureTimeStamp", Boolean.TRUE);
    this.signatureElementNames.put("CanonicalizationMethod", Boolean.TRUE);
    this.signatureElementNames.put("DigestValue", Boolean.TRUE);
    this.signatureElementNames.put("DigestMethod", Boolean.TRUE);
    this.signatureElementNames.put("Transform", Boolean.TRUE);
    this.signatureElementNames.put("Transforms", Boolean.TRUE);
    this.signatureElementNames.put("SignedSignatureProperties", Boolean.TRUE);
    this.signatureElementNames.put("SigningTime", Boolean.TRUE);
    this.signatureElementNames.put("SigningCertificate", Boolean.TRUE);
    this.signatureElementNames.put("SignatureMethod", Boolean.TRUE);
    this.signatureElementNames.put("SignerRole", Boolean.TRUE);
    this.collectedItems = new Vector();
    log.writeTrace(20,"startDocument");
  }

  @Override
  public void endDocument() {
    log.writeTrace(20, "endDocument");
  }

}

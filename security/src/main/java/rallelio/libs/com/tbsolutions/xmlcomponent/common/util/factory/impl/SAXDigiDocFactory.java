/*
 * Reads a signed XML document carrying XMLDSig signatures with XAdES 1.2.2 or 1.3.2 properties
 * into a SignedDoc by parsing the same bytes twice. First readSignedDoc builds a DOM tree, finds
 * the xmldsig and XAdES prefixes and namespaces, and turns each Reference into a DataFile. Then a
 * SAX pass with this object as handler builds the JAXB signature model. In that pass startElement
 * creates empty objects under the signature on top of signatureStack, characters fills the open
 * buffers, and endElement decodes text into those objects. All handlers share mutable fields, so
 * calls on one instance must not overlap, and the DOM pass must set the prefixes before any SAX
 * event arrives.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl;

import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import org.xml.sax.helpers.DefaultHandler;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.DigiDocFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.javax.xml.bind.JAXBContext;
import rallelio.libs.javax.xml.bind.JAXBException;
import rallelio.libs.javax.xml.bind.Unmarshaller;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.SAXDigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.DataFile;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.SignaturePolicyIdentifierWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.util.XMLDSigParamsChecker;
import rallelio.libs.javax.xml.bind.JAXBElement;
import rallelio.libs.org.apache.xpath.XPathAPI;
import org.xml.sax.Attributes;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXades122;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXades132;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.AnyType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLRefType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertIDType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertificateValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ClaimedRolesListType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CompleteCertificateRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CompleteRevocationRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CounterSignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.DigestAlgAndValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.IncludeType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPRefType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.RevocationValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SPUserNoticeType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SigPolicyQualifiersListType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignaturePolicyIdType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignaturePolicyIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignedPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.TimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.UnsignedPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.UnsignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.XAdESTimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.CanonicalizationMethodType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.DSAKeyValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.DigestMethodType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.KeyInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.KeyValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.RSAKeyValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ReferenceType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureMethodType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignedInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.X509DataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.X509IssuerSerialType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLConstants;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertIDListType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.DataObjectFormatType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.EncapsulatedPKIDataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignatureProductionPlaceType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignedDataObjectPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ResponderIDType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.ConvertUtils;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLCanonicalizer;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLErrorHandler;
import rallelio.libs.org.apache.xml.security.exceptions.Base64DecodingException;
import rallelio.libs.org.apache.xml.security.utils.Base64;
import java.lang.reflect.Method;
import rallelio.libs.org.apache.xml.security.exceptions.XMLSecurityException;
import rallelio.libs.org.apache.xml.security.utils.Constants;

/**
 * SAX based parser for signed XML documents.
 */
public class SAXDigiDocFactory extends DefaultHandler implements DigiDocFactory {

	/**
	 * Qualified names of the elements currently open during the SAX pass, innermost on top.
	 * startElement pushes before running its handlers and endElement pops before running its own.
	 * So during startElement a search finds the element itself as well as its ancestors, while
	 * during endElement it finds only the ancestors. Stack.search returns -1 when a name is
	 * absent, and every context test in this class compares against that value.
	 */
	private Stack elementStack = new Stack();
	/**
	 * Result under construction. readSignedDoc replaces it with a fresh SignedDoc on each call,
	 * the DOM pass adds the DataFiles, and the SAX handlers then add the signatures to the same
	 * object. getSignedDoc returns whatever the last call left here.
	 */
	private SignedDoc signedDoc = null;
	private StringBuffer contentBuffer;
	/**
	 * Buffer for the character data of one leaf element. startElement assigns a new buffer for the
	 * names it lists, characters appends to it while it is non-null, and the matching endElement
	 * branch reads it and sets it back to null. An element with no text leaves it empty rather
	 * than null.
	 */
	private StringBuffer text;
	/**
	 * One StringBuffer per Signature start seen by this handler, created lazily on the first
	 * Signature. Each buffer receives every later start tag, text run and end tag, so it holds a
	 * raw serialization from its signature onward. Several start handlers treat a non-empty vector
	 * as permission to build the SignedProperties, UnsignedProperties and
	 * SignedSignatureProperties objects.
	 */
	private Vector collectors = null;
	/**
	 * Namespace URI to be written as a default xmlns attribute on the next start tag added to
	 * content, after which it is cleared. SignedInfo and SignedProperties set it to null when the
	 * document version is "1.3" and to the xmldsig namespace otherwise.
	 */
	private String currentName = null;
	/**
	 * Depth of content collection. Zero means start and end tags are not written into content; a
	 * positive value means they are. SignatureValue, SignedInfo, SignedProperties,
	 * DataObjectFormat and the unsigned qualifying elements set it to 1, an Object whose Id
	 * matches a Reference increments it, and the ends of those elements reset it.
	 */
	private int collectLevel;
	private Hashtable prefixNames = null;
	private static Log log = UtilLogs.getLog(SAXDigiDocFactory.class);

	private String currentValue;
	/**
	 * Prefix of xmldsig element names including its colon, for example "ds:", or the empty string
	 * for unprefixed names. Handlers build expected qualified names by concatenation, so "ds:" +
	 * "Reference" must equal the qName the parser reports. readSignedDoc sets it from the DOM tree
	 * before the SAX pass starts.
	 */
	private String xmldsigPrefix = "";
	/**
	 * XAdES counterpart of xmldsigPrefix, with the same colon convention. readSignedDoc sets it
	 * from the DOM tree, and startElement overwrites it whenever it meets a prefixed declaration
	 * of either XAdES namespace. The last such declaration seen therefore decides which names are
	 * matched afterwards.
	 */
	private String xadesPrefix = "";
    
	/**
	 * Namespace URIs of the first Signature and the first QualifyingProperties element found in
	 * the DOM tree. They are copied to signedDoc and used by endElement when it adds namespace
	 * declarations to a collected fragment. They stay empty strings when no such element exists.
	 */
	private String xmlSigNamespace = "";
	private String xadesNamespace = "";
	/**
	 * JAXB factories used to create every model object. Which XAdES factory a handler uses follows
	 * the xades122 flag, while xmldsig objects come from xmldsigFactory for both versions.
	 */
	private ObjectFactory xades122Factory = null;
	private rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory xades132Factory = null;
	private rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory xmldsigFactory = null;
	/**
	 * Unmarshaller built over the xmldsig model package. In this class it is only given an
	 * XMLErrorHandler, when endElement meets an element that isXsdOnlyElement reports as
	 * unhandled.
	 */
	private Unmarshaller unmarshaller = null;
	private Hashtable attributeTable;
	private Vector valueList;
	private boolean collectingText;
	private String currentSignatureId;
	/**
	 * Open Signature model objects, innermost on top. A signature nested inside a CounterSignature
	 * is pushed over its parent, so every handler that calls getLastSignature fills the innermost
	 * signature until its end tag pops it.
	 */
	private Stack signatureStack;
	private String currentElementName;
	/**
	 * Selects between the XAdES 1.2.2 and 1.3.2 model classes in every handler. It starts true and
	 * is not reset by readSignedDoc. A declaration of either XAdES namespace in startElement sets
	 * it to match, so the most recent such declaration decides the model for everything that
	 * follows, including the end handlers.
	 */
	private boolean xades122 = true;

	/**
	 * When true, an enveloping Reference whose Id is missing from the cloned document is skipped
	 * without a DataFile. When false, the same case throws DigiDocException code 29.
	 */
	private boolean strictNodeLookup;
  /**
   * Local names that isXsdOnlyElement treats as handled; startDocument fills the set.
   */
  private Hashtable signatureElementNames;
  /**
   * Namespace declarations in scope during the SAX pass, kept in the order they were read.
   * startElement adds one entry per xmlns attribute, and endElement removes the entries recorded
   * under the closing element's qName. A Signature start turns the current list into that
   * signature's prefix map.
   */
  private Vector collectedItems;
  /**
   * Character encoding detected from the input, with UTF-8 as the fallback. It is used for both
   * parses, for DataFile codepages and for the byte conversions in endElement.
   */
  private String encoding;
	/**
	 * Serialized XML of the section being collected. startElement and endElement write tags into
	 * it while collectLevel is positive, and characters appends text whenever the buffer is
	 * non-null, regardless of collectLevel.
	 */
	private StringBuffer content;

	
	/**
	 * Uses non-strict node lookup, so an enveloping reference to a missing Id makes the read fail.
	 */
	public SAXDigiDocFactory() throws JAXBException {
	    this(false);
	}
	 

	
	/**
	 * Builds the three JAXB object factories and an unmarshaller over the xmldsig model package;
	 * creating the JAXBContext is the step that can throw JAXBException. Per-parse state is set up
	 * later by readSignedDoc and startDocument.
	 */
	public SAXDigiDocFactory(boolean strictNodeLookup) throws JAXBException {
		super();
		elementStack = new Stack();
		collectors = null;
		currentName = null;
		prefixNames = null;
		text = null;

		// create the object factories and a JAXBContext for the xmldsig package classes
		xmldsigFactory = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();
		xades122Factory = new ObjectFactory();
		xades132Factory = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory();

		// The context path is the package name of SignatureType, so the unmarshaller knows the
		// xmldsig model classes of that package.
		JAXBContext jc = JAXBContext.newInstance(SignatureType.class.getPackage().getName());

		// create an Unmarshaller
		unmarshaller = jc.createUnmarshaller();

		// signatureStack is created once here and is not cleared by readSignedDoc or
		// startDocument. A parse that reaches its last end tag pops every Signature it pushed.
		signatureStack = new Stack();
		this.strictNodeLookup = strictNodeLookup;
	}

	

	

	/**
	 * @see DigiDocFactory#init()
	 */
	public void init() { }

	/**
	 * Noop
	 * @see DigiDocFactory#verifyCertificate(java.security.cert.X509Certificate)
	 */
	public boolean verifyCertificate(X509Certificate cert) throws DigiDocException {	return false;	}
	/**
	 * @see DigiDocFactory#findCAforCertificate(java.security.cert.X509Certificate)
	 */
	public X509Certificate findCAforCertificate(X509Certificate cert) {	return null; }
	/**
	 * {@inheritDoc}
	 */
	public SignedDoc readSignedDoc(byte[] buf, String digestType, InputStream is, long sigOffset) throws DigiDocException {return readSignedDoc(buf, is, true, sigOffset, null);}
	/**
	 * digestType is not consulted, and sigOffset is passed on in the time slot. Update mode is on
	 * and no caller content is supplied, so an empty-URI reference is treated as enveloped.
	 */
	public SignedDoc readSignedDoc(byte[] buf, String digestType, long sigOffset) throws DigiDocException {return readSignedDoc(buf, null, true, sigOffset, null);}

    /**
     *
     * @see DigiDocFactory#readSignedDoc
     * @param  buf  parse the siged document from this byte buffer
     * @return  signed document object
     * @throws  DigiDocException for all DigiDoc errors
     */
	public SignedDoc readSignedDoc(byte[] buf, long sigOffset, byte[] cData) throws DigiDocException {return readSignedDoc(buf, null, false, sigOffset, cData);}
	/**
	 * @see DigiDocFactory#readSignedDoc(java.io.InputStream, long)
	 */
	public SignedDoc readSignedDoc(InputStream is, long sigOffset) throws DigiDocException { return readSignedDoc(null, is, false, sigOffset, null); }
	/**
	 * useParsedObjects is not consulted. This reads in non-update mode with no caller content.
	 */
	public SignedDoc readSignedDoc(byte[] buf, boolean useParsedObjects, long sigOffset) throws DigiDocException {return readSignedDoc(buf, null, false, sigOffset, null);}

  // Log trazas



  // Contenedor por defecto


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
		// The SignedDoc is created as version "1.3" on every call. Several handlers compare
		// getVersion() with "1.3", either to decide whether to add a default namespace or to
		// decide whether to read XAdES serial numbers. updateMode true maps to 1 and false to 0.
		signedDoc = new SignedDoc("DIGIDOC-XML", "1.3", updateMode?1:0, singingTime);
	  } catch (DigiDocException de) {
		  SAXDigiDocException.handleException(de);
	  }

	  // Obtenemos la codificación
	  if(inputStream!=null){
		  // Any stream that is not already a ByteArrayInputStream is read fully into memory. A
		  // ByteArrayInputStream supports mark and reset, which lets the DOM parse and the SAX
		  // parse below read the same bytes one after the other.
		  if(!(inputStream instanceof ByteArrayInputStream)){
			  // El analizador cierra el flujo: se analiza una copia en memoria y el del llamante
			  // se deja al principio
			  inputStream = new ByteArrayInputStream(XMLDSigParamsChecker.readAndReset(inputStream));
		  }
		  // The encoding read here, with UTF-8 as the fallback, drives both parses and every byte
		  // conversion in this class.
		  encoding = Util.getEncoding(inputStream, "UTF-8");
	  }else{
		  // Without a stream the byte array is the only source, so body must then be non-null.
		  encoding = XMLUtil.getEncoding(body, "UTF-8");
	  }
	  signedDoc.setEncoding(encoding);

	  try {
		DocumentBuilder parser = XMLUtil.getDOMParser();
		// There are two sources: the byte array when no stream was given, otherwise the stream.
		// After the wrapping above the stream is a ByteArrayInputStream, so markSupported is true
		// and the DOM tree is built; otherwise doc would stay null.
		if(inputStream == null){
			doc = XMLUtil.doInputSourceParse(parser, new ByteArrayInputStream(body), encoding);
		}else{
			if(inputStream.markSupported()){
				log.writeTrace(20, "Marcas soportadas, bytes disponibles: "+ inputStream.available());
				doc = XMLUtil.doInputSourceParse(parser, inputStream, encoding);
				// reset rewinds to the stream's mark, which for a ByteArrayInputStream that was
				// never marked is its starting offset. The SAX pass below therefore starts again
				// from the first byte.
				inputStream.reset();
				log.writeTrace(20, "Tras construir document");
			}
		}
		// The untouched DOM tree is kept on the SignedDoc; the reference handling below works on
		// clones of it.
		signedDoc.setOriginalDocument(doc);


	  } catch (ParserConfigurationException ex) {
		// Parse failures end the read with a null result instead of an exception, after logging.
		// Callers of readSignedDoc must therefore check for null as well as catch
		// DigiDocException.
		log.writeTrace(10, "No se ha podido generar el documento xml: " + TBSException.getStackTrace(ex));
		return null;
	  }catch (SAXException ex) {
		log.writeTrace(10, "Error al analizar el objeto enviado por el cliente, es un XML mal formado o no es un XML" + TBSException.getStackTrace(ex));
		// Two parser messages about a bare '&' get an extra hint in the log; the result is still
		// null.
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
	  // Both null and "" become the empty prefix. The stored forms drop the colon, so "ds:"
	  // becomes "ds", which is the form signedDoc and the XPath comparison below expect.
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


	  // The wildcard namespace matches QualifyingProperties and Signature in any namespace. Only
	  // the first match in document order supplies the URI, so a document that mixes versions is
	  // described by its first occurrence.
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

	  // These four values are read back from signedDoc later. startElement uses the xmldsig prefix
	  // to spot a self-declared namespace, and endElement uses the prefixes and URIs to complete
	  // collected fragments.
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

	  // URIs already turned into DataFiles, compared without regard to case. A second enveloping
	  // or enveloped Reference to the same target, for example from a countersignature, produces
	  // no second DataFile. Enveloped references are recorded as "".
	  Vector listWithoutRepeat = new Vector();
	  Document docWithoutSignature;
	  String idInReference = null;
	  String uriInReference = null;
	  // Transforms read from the current Reference. The field is replaced with a new Vector after
	  // each DataFile and after each SignedProperties reference. A reference that leads to neither
	  // leaves its entries in place when the next Reference is read.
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
			// Children are matched by qualified name without regard to case; text nodes between
			// the elements simply fail the test.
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
								// Each Algorithm attribute of a Transform yields one
								// TransformType, and any XPath children become its content. The
								// XPath text is taken as the value of the XPath element's first
								// child node.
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
		// The Reference's attributes are scanned for URI, whose value selects one of four
		// outcomes. "#id" means enveloping; "http:" without '#', or "" with caller content, means
		// detached. "http:" with '#' means external with fragment, and "" without caller content
		// means enveloped.
		NamedNodeMap attributesOfNode = nodeReference.getAttributes();
		log.writeTrace(30, "attributesOfNode.getLength(): "+attributesOfNode.getLength());
		for (int j = 0; j < attributesOfNode.getLength(); j++) {
			log.writeTrace(30, "Entrando en el for attributes ...");
			Attr attr = (Attr)attributesOfNode.item(j);
			log.writeTrace(20, "attr.getValue() = "+attr.getValue());
			// Example: URI="" with a non-null signaturePolicyIdentifier enters this branch and
			// then the detached case below, using the caller's bytes. URI="" with no such bytes
			// falls to the enveloped branch instead.
			if (attr.getName().equalsIgnoreCase("URI") && (
					 !attr.getValue().equals("")
					 || (attr.getValue().equals("") && signaturePolicyIdentifier != null)
				)
			){

				// Signature Enveloping
				if (attr.getValue().toLowerCase().startsWith("#")) {

					log.writeTrace(20, "Signature Enveloping");
					// The leading '#' is removed, so "#obj1" becomes the Id "obj1" that is looked
					// up in the document.
					uriInReference = attr.getValue().substring(1);
					log.writeTrace(20, "uriInReference "+ uriInReference);

					DataFile df = null;
					// Within this branch the startsWith test is already true, so the condition
					// reduces to: the target is not a SignedProperties element. A reference to
					// SignedProperties yields no DataFile and only has its transforms discarded.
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

								// Namespaces declared above the node are gathered and written into
								// the serialized bytes, so the DataFile body parses on its own
								// without its original ancestors.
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
								// The DataFile keeps this Vector object. Replacing the field with
								// a new Vector right afterwards keeps later references from adding
								// to it.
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
						
						// Leaving the attribute loop here means no further attribute of this
						// Reference is examined once its URI has produced or skipped a DataFile.
						break;
					}
					// Reached for a reference to SignedProperties: its transforms are dropped and
					// the attribute loop continues.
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
					// Caller-supplied bytes take priority over getPolicyContent, so the same bytes
					// serve an empty URI and an "http:" URI alike.
					if(signaturePolicyIdentifier == null){
						policyContent = SignaturePolicyIdentifierWrapper.getPolicyContent(attr.getValue());
					}else{
						policyContent = signaturePolicyIdentifier;
					}
					boolean esXML = true;
					// Any failure to read the encoding or to parse marks the content as non-XML,
					// and its bytes are then stored as they are.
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
					// A detached DataFile gets a single transform, the canonicalizer named in the
					// properties, instead of the transforms read from its Reference.
					TransformType transform = xmldsigFactory.createTransformType();
					transform.setAlgorithm(UtilProperties.getCanonicalizerProperty());
					transformsVector.add(transform);
					df.setTransforms(transformsVector);

					// Tipo de fichero
					df.setXML(esXML);

					// The Id is the URI itself, so an empty-URI reference with caller content gets
					// the Id "".
					df.setId(attr.getValue());

					// For XML content the body is the first child of the parsed document,
					// serialized in the signature's encoding, and the codepage records the
					// content's own encoding. Other content keeps its raw bytes, the signature's
					// encoding and an empty MIME type.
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
					// This Id is overwritten below once the fragment is cut off.
					df.setId(loadPolicyURL);
					df.setBody(policyContent);

					// Cargo el id sin la referencia interna
					StringTokenizer tokens = new StringTokenizer(loadPolicyURL);
					// nextToken("#") returns the text before the first '#', so the stored Id is
					// the URI without its fragment.
					df.setId(tokens.nextToken("#"));

					// Unlike the detached case, this DataFile keeps the transforms read from its
					// Reference.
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
				// Walking backwards lets remove(c) delete an entry without shifting any index
				// still to be visited.
				for(int c = transformsPerReference.size()-1; c >= 0; c--){
					transform = (TransformType)transformsPerReference.get(c);
					algorithm = transform.getAlgorithm();

					log.writeTrace(20, "Transform analizado: "+algorithm);

					// The enveloped-signature algorithm marks the reference as enveloped and is
					// also taken out of the list, because the Signature elements are removed from
					// the copy directly below rather than by applying this transform.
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
				// An empty-URI reference without the enveloped-signature transform ends the whole
				// read with null rather than an exception.
				if(!isEnveloped){
					log.writeTrace(10, "La firma enveloped debe contener un transform que la identifique: http://www.w3.org/2000/09/xmldsig#enveloped-signature");
					return null;
				}

				// "" is the marker an earlier enveloped DataFile left, so a second enveloped
				// reference is skipped.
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
					// Each pass removes at most one Signature element from the clone. A signature
					// with an Id is found by that Id; one without is found through XPath as the
					// first element left with local name Signature in the xmldsig namespace. A
					// lookup that returns null, for instance for a signature already removed with
					// an enclosing element, is skipped.
					for(int m=0; m<arrayIdSignature.length; m++){

						if(arrayIdSignature[m] != null){
							// sacamos el nodo a eliminar
							nodeAux = XMLUtil.getNodeById(docWithoutSignature, arrayIdSignature[m]);
						}else{
	                        // Recuperamos el nodo (etiqueta <signature>) para eliminarlo
	                        nodeAux = XPathAPI.selectSingleNode(docWithoutSignature.getFirstChild(), "//*[local-name()='Signature' and namespace-uri()='" + XMLConstants.xmlns_xmldsig + "']");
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
						
					// The body is the clone's root element serialized in the input encoding, so
					// the DataFile holds the whole document with its signatures taken out.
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
				// break stops scanning this Reference's attributes, whether or not a DataFile was
				// added.
				break;
			}
		}
	  }

	  log.writeTrace(30, "Despues del for References...");
	  log.writeTrace(30, "Antes de parsear ...");

      // This is the second pass over the same bytes. This object is the SAX handler, so
      // startDocument, startElement, characters and endElement run with the prefixes and
      // namespaces set by the DOM pass.
      SAXParser parser = XMLUtil.getSAXParser();
      if(inputStream == null){
    	  // The whole input is decoded with the detected encoding and logged at trace level 30
    	  // before parsing.
    	  log.writeTrace(30, "Datos a parsear con SAX: " + new String(body, encoding));
    	  XMLUtil.doSAXInputSourceParse(parser, new ByteArrayInputStream(body), encoding, this);
      }
      else{
    	  XMLUtil.doSAXInputSourceParse(parser, inputStream, encoding, this);
    	  // Rewinds the in-memory stream again once the SAX pass has read it.
    	  inputStream.reset();
      }

	} catch (SAXDigiDocException ee) {
		// A SAXDigiDocException thrown from a handler carries the DigiDocException that is
		// rethrown to the caller, for example code 118 for a QualifyingPropertiesReference. Any
		// other exception goes through DigiDocException.handleException with code 75.
		DigiDocException digiDocException = ee.getDigiDocException();
		throw digiDocException;
	} catch (Exception ex) {
	  DigiDocException.handleException(ex, 75);
	}

	// Null here means the SignedDoc could not be created at the start and no exception stopped the
	// method.
	if (signedDoc == null) {
		throw new DigiDocException(12, "This document is not in digidoc format",
				null);
	}
	return signedDoc;
  }

  /**
   * Reads the stream line by line with the platform default charset and rejoins the lines with a
   * single line feed. A line ending in carriage return plus line feed comes back ending in line
   * feed only, and a last line without an ending gains one. The stream is closed before returning.
   */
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

  /**
   * Returns the document built by the last readSignedDoc call on this instance, or null before the
   * first call.
   */
  public SignedDoc getSignedDoc() {
	return this.signedDoc;
  }

  /**
   * SAX document handler
   */
  @Override
  public void startDocument() {
    // Resets the per-parse state the handlers depend on: collection depth, the pending default
    // namespace, the set of names isXsdOnlyElement skips, and the namespace declarations in scope.
    this.collectLevel = 0;
    this.currentName = null;
    // These twelve local names are the ones initSkipNames also lists; isXsdOnlyElement returns
    // false for them without using reflection.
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
    // Nothing is finalized at the end of the document; the model is complete once the last
    // endElement returns.
    log.writeTrace(20, "endDocument");
  }








	/**
	 * One namespace declaration seen during the SAX pass. It holds the qName of the element that
	 * declared it, the prefix ("" for a default xmlns) and the URI. The element name is how
	 * endElement finds the entries to drop when that element closes.
	 */
	public class ElementPrefixNamespace{
		private String prefix;
		private String nameSpace;
		private String element;
		private SAXDigiDocFactory owner;

		public ElementPrefixNamespace(String element, String prefix, String namespace) {
			this.element=element;
			this.prefix = prefix;
			this.nameSpace = namespace;
		}

		public String getNameSpace() {
			return nameSpace;
		}
		public void setNameSpace(String nameSpace) {
			this.nameSpace = nameSpace;
		}

		public String getPrefix() {
			return prefix;
		}
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		public String getElement() {
			return element;
		}
		public void setElement(String element) {
			this.element = element;
		}

		@Override
		public String toString(){
			// Element, prefix and URI joined by colons: "ds:Signature", "ds" and U give
			// "ds:Signature:ds:U".
			return element+":"+prefix+":"+nameSpace;
		}
	}



	/**
	 * Receive notification of the start of an element.
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attributes
	 * @throws SAXDigiDocException
	 */
	@Override
	public void startElement(String uri,String localName,String qName, Attributes attributes)
	throws SAXDigiDocException {
		log.writeTrace(30, "Start Element: " + qName +" y collect mode = "+collectLevel);
		//Extraigo aquí los datos de namespaces. Después hay que buscarlos conforme se vayan pushando los elementos
    for (int i = 0; i < attributes.getLength(); i++) {
      String prefix;

      // An attribute named xmlns:p declares prefix p, and replaceAll strips the xmlns: part, so
      // xmlns:xades gives "xades".
      if ((prefix = attributes.getQName(i)).startsWith("xmlns:") ) {

        ElementPrefixNamespace elementPrefixNamespace = new ElementPrefixNamespace(qName, prefix.replaceAll("xmlns:",""), attributes.getValue(i));
        collectedItems.add(elementPrefixNamespace);

        // xmldsigPrefix is only set here while it is still null. readSignedDoc replaces a null
        // prefix with "" before parsing, so in that flow the value taken from the DOM tree stands.
        if (elementPrefixNamespace.getNameSpace().equals(XMLConstants.xmlns_xmldsig) &&  xmldsigPrefix == null )
                    xmldsigPrefix = elementPrefixNamespace.getPrefix() + ":";
        else if((elementPrefixNamespace.getNameSpace().equals(XMLConstants.XADES_1_2_2_NAMESPACE)) ||(elementPrefixNamespace.getNameSpace().equals(XMLConstants.XADES_1_3_2_NAMESPACE)))
        {
        	// Any prefixed declaration of either XAdES namespace resets the XAdES prefix and the
        	// version flag. A later declaration therefore overrides both the DOM result and any
        	// earlier declaration.
        	xadesPrefix = elementPrefixNamespace.getPrefix() + ":";
        	if (elementPrefixNamespace.getNameSpace().equals(XMLConstants.XADES_1_2_2_NAMESPACE))
        			xades122 = true;
        	else if (elementPrefixNamespace.getNameSpace().equals(XMLConstants.XADES_1_3_2_NAMESPACE))
        		xades122 = false;
        }
      }else{
    	  // A bare xmlns attribute declares the default namespace and is recorded with the prefix
    	  // "". A default XAdES namespace switches the version flag but leaves the prefix as it
    	  // was.
    	  if(prefix.startsWith("xmlns")){
	    	  ElementPrefixNamespace elementPrefixNamespace = new ElementPrefixNamespace(qName,prefix.replaceAll("xmlns",""), attributes.getValue(i));
	    	  collectedItems.add(elementPrefixNamespace);
	     	  if((elementPrefixNamespace.getNameSpace().equals(XMLConstants.XADES_1_2_2_NAMESPACE)))
	         {
	           xades122 = true;
	         }
	     	  else if (elementPrefixNamespace.getNameSpace().equals(XMLConstants.XADES_1_3_2_NAMESPACE))
	     		  xades122 = false;
    	  }
      }

    }
		if (uri != null && !uri.equals("")){
			if (xades122)
				xades122 = true;
			else
				xades122 = false;
		}


		// Pushed before any handler runs, so the searches below see this element too; endElement
		// pops it.
		elementStack.push(qName);
		// Leaf elements whose text an end handler reads get a fresh text buffer, which discards
		// any earlier unread text. Elements not in this list keep the current buffer, which is
		// normally null after the previous end handler.
		if (qName.equals(xadesPrefix + "SigningTime")
				|| qName.equals(xadesPrefix + "IssuerSerial")
				|| qName.equals(xmldsigPrefix + "IssuerSerial")
				|| qName.equals(xadesPrefix + "X509SerialNumber")
				|| qName.equals(xmldsigPrefix + "X509SerialNumber")
				|| qName.equals(xadesPrefix + "X509IssuerName")
				|| qName.equals(xmldsigPrefix + "X509IssuerName")
				|| qName.equals(xmldsigPrefix + "X509SKI")
				|| qName.equals(xadesPrefix + "ClaimedRole")
				|| qName.equals(xadesPrefix + "City")
				|| qName.equals(xadesPrefix + "StateOrProvince")
				|| qName.equals(xadesPrefix + "CountryName")
				|| qName.equals(xadesPrefix + "PostalCode")
				|| qName.equals(xadesPrefix + "ClaimedRole")
				|| qName.equals(xadesPrefix + "SPURI")
				|| qName.equals(xmldsigPrefix + "SignatureValue")
				|| qName.equals(xmldsigPrefix + "DigestValue")
				|| qName.equals(xmldsigPrefix + "X509Certificate")
				|| qName.equals(xmldsigPrefix + "ResponderID")
				|| qName.equals(xadesPrefix + "EncapsulatedX509Certificate")
				|| qName.equals(xadesPrefix + "EncapsulatedCRLValue")
				|| qName.equals(xadesPrefix + "EncapsulatedOCSPValue")
				|| qName.equals(xadesPrefix + "EncapsulatedTimeStamp")
				|| qName.equals(xadesPrefix + "Cert")
				|| qName.equals(xadesPrefix + "CertRefs")
				|| qName.equals(xadesPrefix + "Issuer")
				|| qName.equals(xadesPrefix + "IssueTime")
				|| qName.equals(xadesPrefix + "Number")
				|| qName.equals(xadesPrefix + "Identifier")
				|| qName.equals(xmldsigPrefix + "Transform")
				|| qName.equals(xmldsigPrefix + "Modulus")
				|| qName.equals(xmldsigPrefix + "Exponent")
				|| qName.equals(xmldsigPrefix + "Object")
				|| qName.equals(xmldsigPrefix + "XPath")
				|| (qName.equals(xadesPrefix + "ResponderID") && xades122)
				|| qName.equals(xadesPrefix + "ProducedAt")
				|| qName.equals(xadesPrefix + "ByKey")
				|| qName.equals(xadesPrefix + "ByName")
		)
			text = new StringBuffer();





        // A Signature start creates a model signature with its Id and makes it the target of every
        // handler until its end tag.
        if ( qName.equals(xmldsigPrefix + "Signature") )
        {
        	String newId = attributes.getValue("Id");
        	log.writeTrace(30, "Generando nueva firma con Id="+newId);
        	SignatureType sigtionToCreate = xmldsigFactory.createSignatureType();
            if (newId != null)
              sigtionToCreate.setId(newId);

            // Inside a CounterSignature the new signature hangs off the enclosing signature's
            // unsigned properties. Its nested level is one more than the level of the signature
            // that signedDoc reports as last, while the parent comes from the top of
            // signatureStack.
            if ( elementStack.search(xadesPrefix + "CounterSignature") != -1 )
            {
            	// Recogemos la firma de la que se deriva, como estamos recorriendo el árbol de arriba hacia abajo
                // nos aseguramos de que es la última que tenemos en el array
            	SignatureType parent = getLastSignature();

            	((SignatureTypeImpl)sigtionToCreate).setNestedLevel(((SignatureTypeImpl)this.signedDoc.getLastSignature()).getNestedLevel()+1);

            	// XAdES 1.2.2 keeps countersignatures in their own list. 1.3.2 has a single mixed
            	// list of unsigned properties, so the countersignature goes into it wrapped as a
            	// JAXBElement.
            	if(xades122){
            		CounterSignatureType counterSignatureToCreate = new CounterSignatureType();
	                counterSignatureToCreate.setSignature(sigtionToCreate);

	                ((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(parent)).getUnsignedProperties().getUnsignedSignatureProperties().getCounterSignature().add(counterSignatureToCreate);
            	}
            	else{

            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CounterSignatureType counterSignatureToCreate = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CounterSignatureType();
	                    counterSignatureToCreate.setSignature(sigtionToCreate);
            		((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(parent)).getUnsignedProperties().getUnsignedSignatureProperties().getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createCounterSignature(counterSignatureToCreate));
            	}
            }
            // The namespace declarations in scope become this signature's prefix-to-URI map.
            // endElement later uses that map to complete and canonicalize Object content.
            Hashtable prefixHash = new Hashtable();
            prefixHash = toPrefixMap(collectedItems);

            ((SignatureTypeImpl)sigtionToCreate).setPrefixNamespaceHashtable(prefixHash);

            log.writeTrace(30, "Vector de namespaces con size(): "+collectedItems.size());
            // Among the declarations in scope, the one for the XAdES namespace that XMLUtil gives
            // for the current version flag sets the signature's XAdES prefix, and the xmldsig one
            // sets its xmldsig prefix. With several matches, the last one in the list wins.
            for (int i = 0; i < collectedItems.size(); i++) {
            	ElementPrefixNamespace elementPrefixNamespace = (ElementPrefixNamespace)collectedItems.get(i);
            	log.writeTrace(30, "Recorremos vector de namespaces (elementos): "+elementPrefixNamespace.getPrefix()+":"+elementPrefixNamespace.getNameSpace());

            	String xADESEtsiNamespace = null;
            	if(xades122)
            		xADESEtsiNamespace= XMLUtil.getXAdESEtsiNamespace(5L);
            	else
            		xADESEtsiNamespace =XMLUtil.getXAdESEtsiNamespace(10L);

            	if (elementPrefixNamespace.getNameSpace().equals(xADESEtsiNamespace))
            		((SignatureTypeImpl)sigtionToCreate).setPrefixXades(elementPrefixNamespace.getPrefix());

            	if (elementPrefixNamespace.getNameSpace().equals(XMLConstants.xmlns_xmldsig))
            		((SignatureTypeImpl)sigtionToCreate).setPrefixXMLDSig(elementPrefixNamespace.getPrefix());
            	}


            // The signature is registered with the document and pushed, so getLastSignature
            // returns it.
            signedDoc.addSignature(sigtionToCreate);
            signatureStack.push(sigtionToCreate);

            // Each signature adds one collector, and all collectors stay active together. Nested
            // signatures are therefore serialized into their parent's buffer as well as their own.
            if (collectors ==  null)
                collectors = new Vector();

            collectors.add(new StringBuffer());
        }

        // Every handler below works on the innermost open signature; before the first Signature
        // start this is null.
        SignatureType sigtion = getLastSignature();

        // SignatureValue starts collection with a new content buffer. Its end handler sets
        // collectLevel back to 0 and decodes text, not content.
        if( qName.equals(xmldsigPrefix +"SignatureValue") )
        {
          String id = attributes.getValue("Id");
          SignatureValueType sigtionValue = xmldsigFactory.createSignatureValueType();
          sigtionValue.setId(id);
          sigtion.setSignatureValue(sigtionValue);

          collectLevel=1;
		  content = new StringBuffer(1024);
        }

        // SignedInfo starts collection of its own serialization. currentName stays null for a
        // version "1.3" document, which is the version readSignedDoc creates, so no default
        // namespace is injected in that flow.
        if( qName.equals(xmldsigPrefix +"SignedInfo") )
        {
          if ( signedDoc.getVersion().equals("1.3"))
          {
            currentName = null;
          } else {
            currentName = XMLConstants.xmlns_xmldsig;
          }
          SignedInfoType signedInfo = xmldsigFactory.createSignedInfoType();
          sigtion.setSignedInfo(signedInfo);
          signedInfo.setId(attributes.getValue("Id"));

          collectLevel=1;
  		  content = new StringBuffer(1024);
        }

        // CanonicalizationMethod is attached by context, tested in this order: a
        // SignatureTimeStamp under UnsignedProperties, then SignedInfo, then a
        // SigAndRefsTimeStamp, RefsOnlyTimeStamp or ArchiveTimeStamp. Each timestamp case fills
        // the last timestamp of that kind, which was created when its start tag was read.
        if( qName.equals(xmldsigPrefix +"CanonicalizationMethod") )
        {
            String algorithm = attributes.getValue("Algorithm");
            CanonicalizationMethodType canMethod = xmldsigFactory.createCanonicalizationMethodType();
            canMethod.setAlgorithm(algorithm);
            // Because the signature timestamp test comes first, a timestamp under
            // UnsignedProperties takes the method even if SignedInfo were also among the
            // ancestors.
            if ( elementStack.search(xadesPrefix+"UnsignedProperties") != -1 && elementStack.search(xadesPrefix+"SignatureTimeStamp") != -1 ){
            	if(xades122){
            		TimeStampType tst = UtilXades122.getLastSignatureTimeStamp(((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties());
            		tst.setCanonicalizationMethod(canMethod);
            	}
            	else{
            		XAdESTimeStampType tst = UtilXades132.getLastSignatureTimeStamp(((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties());
            		tst.setCanonicalizationMethod(canMethod);
            	}
            }
            else if ( elementStack.search(xmldsigPrefix +"SignedInfo") != -1 )
            {
              SignedInfoType signedInfoType = sigtion.getSignedInfo();
              signedInfoType.setCanonicalizationMethod(canMethod);
            }
            else if ( elementStack.search(xadesPrefix+"SigAndRefsTimeStamp") != -1 )
            {
            	if(xades122){
            		UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	TimeStampType tst = UtilXades122.getLastSigAndRefsTimeStamp(usps);
                  tst.setCanonicalizationMethod(canMethod);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	XAdESTimeStampType tst = UtilXades132.getLastSigAndRefsTimeStamp(usps);
                  tst.setCanonicalizationMethod(canMethod);
            	}
            }
            else if ( elementStack.search( xadesPrefix +"RefsOnlyTimeStamp" ) != -1 )
            {
            	if (xades122){
            		UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            		TimeStampType tst = UtilXades122.getLastRefsOnlyTimeStamp(usps);
            		tst.setCanonicalizationMethod(canMethod);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            		XAdESTimeStampType tst = UtilXades132.getLastRefsOnlyTimeStamp(usps);
            		tst.setCanonicalizationMethod(canMethod);
            	}

            }
            else if ( elementStack.search( xadesPrefix +"ArchiveTimeStamp" ) != -1 )
            {

            	if(xades122){
            		UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
    				// For 1.2.2 the archive timestamp is simply the last entry of its list.
    				TimeStampType tst = (TimeStampType) usps.getArchiveTimeStamp().get(usps.getArchiveTimeStamp().size()-1);
            		tst.setCanonicalizationMethod(canMethod);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            		XAdESTimeStampType tst = UtilXades132.getLastArchiveTimeStamp(usps);
            		tst.setCanonicalizationMethod(canMethod);
            	}

            }
        }

        // SignatureMethod expects SignedInfo to have been created already for this signature.
        if( qName.equals(xmldsigPrefix +"SignatureMethod") )
        {
            String algorithm = attributes.getValue("Algorithm");
            SignedInfoType signedInfoType = sigtion.getSignedInfo();
            SignatureMethodType sigMethod = xmldsigFactory.createSignatureMethodType();
            sigMethod.setAlgorithm(algorithm);
            signedInfoType.setSignatureMethod(sigMethod);
        }

        // uri is reused here as a local. The Reference is appended to SignedInfo, and the later
        // Transform, DigestMethod and DigestValue handlers find it as the last reference.
        if( qName.equals(xmldsigPrefix +"Reference") )
        {
            uri = attributes.getValue("URI");
            String id = attributes.getValue("Id");
            String type = attributes.getValue("Type");
            log.writeTrace(30, "Reference of Type: "+type);

            SignedInfoType signedInformationType = sigtion.getSignedInfo();
            ReferenceType referenceType = xmldsigFactory.createReferenceType();
            referenceType.setURI(uri);
            if(id != null)
              referenceType.setId(id);
            if(type != null)
              referenceType.setType(type);

            signedInformationType.getReference().add(referenceType);

        }

        // Transforms gets an empty container on the last Reference, or on the signature policy id
        // when it sits inside SignaturePolicyIdentifier. The Transform handler then fills that
        // container.
        if( qName.equals(xmldsigPrefix +"Transforms") )
        {
            if ( elementStack.search(xmldsigPrefix +"Reference") != -1 )
            {
                SignedInfoType signedInfoType = sigtion.getSignedInfo();
                // getLastReference returns the Reference appended at its start tag, so Transforms
                // nested in it land on the right reference.
                ReferenceType referenceType = UtilXMLDSig.getLastReference(signedInfoType);
                TransformsType transformsType = xmldsigFactory.createTransformsType();
                referenceType.setTransforms(transformsType);
            }
            else if ( elementStack.search(xadesPrefix + "SignaturePolicyIdentifier" ) != -1 )
            {
              if(xades122){
            	  SignedSignaturePropertiesType ssps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();

                  TransformsType transformsType = xmldsigFactory.createTransformsType();
                  ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().setTransforms(transformsType);
              }
              else{
            	  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();

                  TransformsType transformsType = xmldsigFactory.createTransformsType();
                  ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().setTransforms(transformsType);
              }

            }
        }

        // A Transform inside a Reference is added to the last reference's container. Inside
        // SignaturePolicyIdentifier it is added to the policy id's container, which is then set
        // back on the policy id.
        if( qName.equals(xmldsigPrefix +"Transform") )
        {
           String algorithm = attributes.getValue("Algorithm");
           TransformType transformType = xmldsigFactory.createTransformType();
           transformType.setAlgorithm(algorithm);

            // Add transform to the last reference
            if ( elementStack.search(xmldsigPrefix +"Reference") != -1 )
            {
                SignedInfoType signedInfoType = sigtion.getSignedInfo();
                ReferenceType referenceType = UtilXMLDSig.getLastReference(signedInfoType);
                referenceType.getTransforms().getTransform().add(transformType);
                log.writeTrace(30, "ref.setTransformAlgorithm(Algorithm): "+algorithm);
            }
            else if( elementStack.search(xadesPrefix + "SignaturePolicyIdentifier") != -1 )
            {
              if (xades122){
            	  SignedSignaturePropertiesType ssps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
          	  	  TransformsType transforms = ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().getTransforms();

          	  	  transforms.getTransform().add(transformType);
          	  	  ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().setTransforms(transforms);
              }
              else{
            	  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
          	  	  TransformsType transforms = ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().getTransforms();

          	  	  transforms.getTransform().add(transformType);
          	  	  ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().setTransforms(transforms);
              }
              log.writeTrace(30, "Transform: "+algorithm);

            }
        }

        // DigestMethod goes to the first matching context: a Reference, the last signing
        // certificate, the policy hash, the last certificate reference, or the last CRL or OCSP
        // reference while a DigestAlgAndValue is open. In each case the digest value arrives
        // later, in the DigestValue end handler.
        if( qName.equals(xmldsigPrefix +"DigestMethod") )
        {
            String algorithm = attributes.getValue("Algorithm");
            log.writeTrace(30,"prefixXMLSig + 'Reference': "+ xmldsigPrefix  +"Reference");
            DigestMethodType digestMethodType = xmldsigFactory.createDigestMethodType();
            digestMethodType.setAlgorithm(algorithm);

            if ( elementStack.search(xmldsigPrefix +"Reference") != -1 )
            {
            	SignedInfoType signedInfoType = sigtion.getSignedInfo();
                ReferenceType referenceType = UtilXMLDSig.getLastReference(signedInfoType);

                log.writeTrace(30,"setDigestAlgorithm: "+algorithm);
                referenceType.setDigestMethod(digestMethodType);
            }
            else if ( elementStack.search(xadesPrefix +"SigningCertificate") != -1 )
            {
            	if(xades122){
            		SignedSignaturePropertiesType ssps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                    UtilXades122.getLastCert(ssps.getSigningCertificate()).getCertDigest().setDigestMethod(digestMethodType);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                    UtilXades132.getLastCert(ssps.getSigningCertificate()).getCertDigest().setDigestMethod(digestMethodType);
            	}

            }
            else if ( elementStack.search(xadesPrefix +"SignaturePolicyId") != -1 )
            {
            	if(xades122){
            		SignedSignaturePropertiesType ssps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                	DigestAlgAndValueType dgav = ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().getSigPolicyHash();
                	dgav.setDigestMethod(digestMethodType);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dgav = ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().getSigPolicyHash();
                	dgav.setDigestMethod(digestMethodType);
            	}

            }
            else if ( elementStack.search( xadesPrefix +"CompleteCertificateRefs" ) != -1 )
            {
            	if(xades122){
            		UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	CompleteCertificateRefsType reftype = usp.getCompleteCertificateRefs();
                    // The last Cert added under CertRefs is the one whose CertDigest was just
                    // created.
                    CertIDType target = (CertIDType) reftype.getCertRefs().getCert().get(reftype.getCertRefs().getCert().size()-1);
                    target.getCertDigest().setDigestMethod(digestMethodType);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteCertificateRefsType reftype = UtilXades132.getCompleteCertificateRefs(usp);
                    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType target = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType) reftype.getCertRefs().getCert().get(reftype.getCertRefs().getCert().size()-1);
                    target.getCertDigest().setDigestMethod(digestMethodType);
            	}
            }
            else if ( elementStack.search( xadesPrefix +"CRLRef" ) != -1 && elementStack.search( xadesPrefix +"DigestAlgAndValue" ) != -1 )
            {
            	if(xades122){
            		UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	CompleteRevocationRefsType reftype = usp.getCompleteRevocationRefs();
                    CRLRefType target = (CRLRefType) (reftype.getCRLRefs().getCRLRef().get(reftype.getCRLRefs().getCRLRef().size()-1));
                    target.getDigestAlgAndValue().setDigestMethod(digestMethodType);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType reftype = UtilXades132.getCompleteRevocationRefs(usp);
                    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType target = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) (reftype.getCRLRefs().getCRLRef().get(reftype.getCRLRefs().getCRLRef().size()-1));
                    target.getDigestAlgAndValue().setDigestMethod(digestMethodType);
            	}
            }
            else if ( elementStack.search( xadesPrefix +"OCSPRef" ) != -1 && elementStack.search( xadesPrefix +"DigestAlgAndValue" ) != -1 )
            {
            	if(xades122){
            		UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	CompleteRevocationRefsType reftype = usp.getCompleteRevocationRefs();
                    OCSPRefType target = (OCSPRefType) (reftype.getOCSPRefs().getOCSPRef().get(reftype.getOCSPRefs().getOCSPRef().size()-1));
                    target.getDigestAlgAndValue().setDigestMethod(digestMethodType);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType reftype = UtilXades132.getCompleteRevocationRefs(usp);
                    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType target = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) (reftype.getOCSPRefs().getOCSPRef().get(reftype.getOCSPRefs().getOCSPRef().size()-1));
                    target.getDigestAlgAndValue().setDigestMethod(digestMethodType);
            	}
            }
        }

        if( qName.equals(xmldsigPrefix +"DigestValue") ){



        }

        // KeyInfo replaces any earlier KeyInfo on the signature, and its children are added as
        // content entries.
        if (qName.equals(xmldsigPrefix + "KeyInfo") )
        {
          String id = attributes.getValue("Id");
          KeyInfoType keyInfoType = xmldsigFactory.createKeyInfoType();
          keyInfoType.setId(id);
          sigtion.setKeyInfo(keyInfoType);
        }

        // KeyValue is wrapped as a JAXBElement so that getKeyValue can find it among the KeyInfo
        // content when an RSA or DSA key value arrives.
        if (qName.equals(xmldsigPrefix + "KeyValue"))
        {
          KeyInfoType keyInfoType = sigtion.getKeyInfo();
          KeyValueType keyValueType = xmldsigFactory.createKeyValueType();
          keyInfoType.getContent().add(xmldsigFactory.createKeyValue(keyValueType));
        }

        if (qName.equals(xmldsigPrefix + "RetrievalMethod") )
        {
          KeyInfoType keyInfoType = sigtion.getKeyInfo();
          keyInfoType.getContent().add(xmldsigFactory.createRetrievalMethodType());
        }

        // X509Data is wrapped in the same way. X509IssuerSerial, X509SKI and X509Certificate
        // entries are then added to the X509Data that getX509Data returns.
        if (qName.equals(xmldsigPrefix + "X509Data") )
        {
          KeyInfoType keyInfoType = sigtion.getKeyInfo();
          X509DataType x509DataType = xmldsigFactory.createX509DataType();
          keyInfoType.getContent().add(xmldsigFactory.createX509Data(x509DataType));
        }

      if( qName.equals(xmldsigPrefix +"X509IssuerSerial"))
      {
        KeyInfoType keyInfoType = sigtion.getKeyInfo();
        X509DataType x509DataType =  UtilXMLDSig.getX509Data(keyInfoType);
        X509IssuerSerialType x509IssuerSerialType = xmldsigFactory.createX509IssuerSerialType();
        x509DataType.getX509IssuerSerialOrX509SKIOrX509SubjectName().add(xmldsigFactory.createX509DataTypeX509IssuerSerial(x509IssuerSerialType));
      }

      if( qName.equals(xmldsigPrefix + "X509IssuerName" ) )
      {


      }

      if( qName.equals(xmldsigPrefix +"X509SerialNumber"))
      {


      }

      if( qName.equals(xmldsigPrefix + "X509Certificate" ) )
      {


      }
      if (qName.equals(xmldsigPrefix + "PGPData") )
      {
        KeyInfoType keyInfoType = sigtion.getKeyInfo();
        keyInfoType.getContent().add(xmldsigFactory.createPGPDataType());
      }

      if (qName.equals(xmldsigPrefix + "SPKIData") )
      {
        KeyInfoType keyInfoType = sigtion.getKeyInfo();
        keyInfoType.getContent().add(xmldsigFactory.createSPKIDataType());
      }

      // An Object whose Id is the target of one of this signature's references is collected:
      // collectLevel goes up, text is dropped and content restarts. Any other Object stops
      // collection by setting collectLevel to 0. In every case an empty ObjectType is added for
      // later content.
      if (qName.equals(xmldsigPrefix + "Object") )
      {
        String id = attributes.getValue("Id");
        SignedInfoType signedInfo = sigtion.getSignedInfo();
        if (id != null)
        {
          if(UtilXMLDSig.getReferenceForDataFile(signedInfo, id) != null)
          {
            ObjectType objectType = xmldsigFactory.createObjectType();
            objectType.setId(id);
            sigtion.getObject().add(objectType);
            collectLevel++;
            text = null;
			      content = new StringBuffer(2048);
          }
          else
          {
            ObjectType objectType = xmldsigFactory.createObjectType();
            sigtion.getObject().add(objectType);
            collectLevel = 0;
          }
        }
        else
        {
          ObjectType objectType = xmldsigFactory.createObjectType();
          sigtion.getObject().add(objectType);
          collectLevel = 0;
        }
      }

      // SignatureProperties gets its own Object, which getSignatureProperties later finds when
      // SignatureProperty entries are added.
      if (qName.equals(xmldsigPrefix + "SignatureProperties"))
      {
        ObjectType objectType = xmldsigFactory.createObjectType();
        objectType.getContent().add(xmldsigFactory.createSignatureProperties(xmldsigFactory.createSignaturePropertiesType()));
        sigtion.getObject().add(objectType);
      }

      if (qName.equals(xmldsigPrefix + "SignatureProperty"))
      {
        SignaturePropertiesType spType = (SignaturePropertiesType) UtilXMLDSig.getSignatureProperties(sigtion);
        spType.getSignatureProperty().add(xmldsigFactory.createSignaturePropertyType());
      }

      // DSA and RSA key values go into the KeyValue found in KeyInfo; the RSA Modulus and Exponent
      // are filled by the end handlers.
      if( qName.equals(xmldsigPrefix +"DSAKeyValue") )
      {
        KeyInfoType kiType = sigtion.getKeyInfo();
        DSAKeyValueType dsaKeyValueType = xmldsigFactory.createDSAKeyValueType();
        KeyValueType keyValueType = UtilXMLDSig.getKeyValue(kiType);
        keyValueType.getContent().add(xmldsigFactory.createDSAKeyValue(dsaKeyValueType));
      }

      if( qName.equals(xmldsigPrefix +"RSAKeyValue") )
      {
        KeyInfoType kiType = sigtion.getKeyInfo();
        RSAKeyValueType rsaKeyValueType = xmldsigFactory.createRSAKeyValueType();
        KeyValueType keyValueType = UtilXMLDSig.getKeyValue(kiType);
        keyValueType.getContent().add(xmldsigFactory.createRSAKeyValue(rsaKeyValueType));
      }


      if( qName.equals(xmldsigPrefix +"Modulus") ){

      }
      if( qName.equals(xmldsigPrefix +"Exponent") ){

      }
      if( qName.equals(xmldsigPrefix +"ObjectIdentifier") ){

      }

      // An Identifier inside SignaturePolicyId gets an empty identifier object; its value is set
      // when the Identifier end tag is read.
      if( (qName.equals(xadesPrefix +"Identifier")) && (elementStack.search(xadesPrefix +"SignaturePolicyId") != -1) ){
        if (xades122){
        	SignedSignaturePropertiesType ssps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
          SignaturePolicyIdentifierType spidt = ssps.getSignaturePolicyIdentifier();
          spidt.getSignaturePolicyId().getSigPolicyId().setIdentifier(xades122Factory.createIdentifierType());
        }
        else{
        	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType spidt = ssps.getSignaturePolicyIdentifier();
          spidt.getSignaturePolicyId().getSigPolicyId().setIdentifier(xades132Factory.createIdentifierType());
        }

      }
      if( qName.equals(xmldsigPrefix +"Qualifier") ){

      }
      if( qName.equals(xmldsigPrefix +"DocumentationReferences") ){

      }
      if( qName.equals(xmldsigPrefix +"EncapsulatedPKIData") ){

      }

      if (qName.equals(xadesPrefix + "EncapsulatedTimeStamp") )
      {
        if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
             && elementStack.search(xadesPrefix + "SignatureTimeStamp") != -1 )
        {
        }
        else if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
            && elementStack.search(xadesPrefix + "SigAndRefsTimeStamp") != -1 )
        {
        }
        else if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
            && elementStack.search(xadesPrefix + "RefsOnlyTimeStamp") != -1 )
        {
        }

      }

      if( qName.equals(xmldsigPrefix + "TimeStamp") ){

      }

    // Include records its URI and referencedData attributes on the last timestamp of the enclosing
    // kind. new Boolean(s) is true only for "true" in any letter case, so a value such as "1"
    // gives false.
    if (qName.equals(xadesPrefix + "Include") )
    {
    	String refereData = attributes.getValue("referencedData");
      uri = attributes.getValue("URI");

      if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
            && elementStack.search(xadesPrefix + "SignatureTimeStamp") != -1 )
        {
          if (xades122){
        	  UnsignedSignaturePropertiesType tst = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        	  IncludeType includeType = xades122Factory.createIncludeType();
          if (uri != null) {
            includeType.setURI(uri);
          }
          if (refereData != null) {
            includeType.setReferencedData(new Boolean(refereData).booleanValue());
          }

          TimeStampType target = UtilXades122.getLastSignatureTimeStamp(tst);
          target.getInclude().add(includeType);
          }
          else {
        	  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType tst = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        	  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IncludeType includeType = xades132Factory.createIncludeType();
              if (uri != null) {
                includeType.setURI(uri);
              }
              if (refereData != null) {
                includeType.setReferencedData(new Boolean(refereData).booleanValue());
              }

              XAdESTimeStampType target = UtilXades132.getLastSignatureTimeStamp(tst);
              target.getInclude().add(includeType);
            }
        }
        else if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
            && elementStack.search(xadesPrefix + "SigAndRefsTimeStamp") != -1 )
        {
        	if(xades122){
        		UnsignedSignaturePropertiesType tst = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
          	  	IncludeType includeType = xades122Factory.createIncludeType();
              if (uri != null) {
                includeType.setURI(uri);
              }
              if (refereData != null) {
                includeType.setReferencedData(new Boolean(refereData).booleanValue());
              }

              TimeStampType target = UtilXades122.getLastSigAndRefsTimeStamp(tst);
              target.getInclude().add(includeType);
        	}
        	else{
        		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType tst = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
          	  	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IncludeType includeType = xades132Factory.createIncludeType();
              if (uri != null) {
                includeType.setURI(uri);
              }
              if (refereData != null) {
                includeType.setReferencedData(new Boolean(refereData).booleanValue());
              }

              XAdESTimeStampType target = UtilXades132.getLastSigAndRefsTimeStamp(tst);
              target.getInclude().add(includeType);
        	}

        }
        else if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
            && elementStack.search(xadesPrefix + "RefsOnlyTimeStamp") != -1 )
        {

          if(xades122){
        	  UnsignedSignaturePropertiesType tst = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        	  IncludeType includeType = xades122Factory.createIncludeType();
              if (uri != null) {
                includeType.setURI(uri);
              }
              if (refereData != null) {
                includeType.setReferencedData(new Boolean(refereData).booleanValue());
              }

              TimeStampType target = UtilXades122.getLastRefsOnlyTimeStamp(tst);
              target.getInclude().add(includeType);
          }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType tst = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
          	  	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IncludeType includeType = xades132Factory.createIncludeType();
              if (uri != null) {
                includeType.setURI(uri);
              }
              if (refereData != null) {
                includeType.setReferencedData(new Boolean(refereData).booleanValue());
              }

              XAdESTimeStampType target = UtilXades132.getLastRefsOnlyTimeStamp(tst);
              target.getInclude().add(includeType);
            }

        }
        else if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
                && elementStack.search(xadesPrefix + "ArchiveTimeStamp") != -1 )
            {

        	if(xades122){
        		UnsignedSignaturePropertiesType tst = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        		IncludeType includeType = xades122Factory.createIncludeType();
        		if (uri != null) {
        			includeType.setURI(uri);
        		}
        		if (refereData != null) {
        			includeType.setReferencedData(new Boolean(refereData).booleanValue());
        		}

        		TimeStampType target = (TimeStampType) tst.getArchiveTimeStamp().get(tst.getArchiveTimeStamp().size()-1);
        		target.getInclude().add(includeType);
        	}
        	else{
        		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType tst = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IncludeType includeType = xades132Factory.createIncludeType();
        		if (uri != null) {
        			includeType.setURI(uri);
        		}
        		if (refereData != null) {
        			includeType.setReferencedData(new Boolean(refereData).booleanValue());
        		}

        		XAdESTimeStampType target = UtilXades132.getLastArchiveTimeStamp(tst);
        		target.getInclude().add(includeType);
        	}

            }
    } // INCLUDE

    // QualifyingProperties is added to the last Object of the current signature, so an Object
    // start tag must come first. Target is copied only when it is non-empty. The signature's XAdES
    // prefix is then set again from the declarations in scope at this point.
    if (qName.equals(xadesPrefix + "QualifyingProperties")) {
      ObjectType object = (ObjectType) sigtion.getObject().get(sigtion.getObject().size()-1);
      String target = attributes.getValue("Target");

      if(xades122){
        QualifyingPropertiesType qpt = xades122Factory.createQualifyingPropertiesType();
        if (target != null && !"".equals(target)) {
          qpt.setTarget(target);
        }
        object.getContent().add(xades122Factory.createQualifyingProperties(qpt));
      }
      else{
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType qpt =	xades132Factory.createQualifyingPropertiesType();
        if (target != null && !"".equals(target)) {
          qpt.setTarget(target);
        }
        object.getContent().add(xades132Factory.createQualifyingProperties(qpt));
      }

      log.writeTrace(30, "Vector de namespaces en qualifying con size(): "+ collectedItems.size());
      for (int i = 0; i < collectedItems.size(); i++) {
      	ElementPrefixNamespace elementPrefixNamespace = (ElementPrefixNamespace)collectedItems.get(i);
      	log.writeTrace(30, "Recorremos vector de namespaces en qualifying (elementos): "+elementPrefixNamespace.getPrefix()+":"+elementPrefixNamespace.getNameSpace());

      	String xADESEtsiNamespace = null;
      	if(xades122)
      		xADESEtsiNamespace= XMLUtil.getXAdESEtsiNamespace(5L);
      	else
      		xADESEtsiNamespace =XMLUtil.getXAdESEtsiNamespace(10L);

      	if (elementPrefixNamespace.getNameSpace().equals(xADESEtsiNamespace))
      		((SignatureTypeImpl)sigtion).setPrefixXades(elementPrefixNamespace.getPrefix());
      }
    }

    // SignedProperties is created when collection is off or when any collector exists; once a
    // Signature has started, collectors is non-empty, so the condition holds. Its own
    // serialization is then collected into a fresh buffer until its end tag sets collectLevel to
    // 0.
    if (qName.equals(xadesPrefix + "SignedProperties")) {
      String id = attributes.getValue("Id");
      String target = attributes.getValue("Target");
      log.writeTrace(30, "Target: "+target);

      if (collectLevel == 0
          || (collectLevel > 0 && (collectors != null && collectors.size() > 0))) {
        if ( signedDoc.getVersion().equals("1.3"))
        {
          currentName = null;
        } else {
          currentName = XMLConstants.xmlns_xmldsig;
        }

        if(xades122){
        	SignedPropertiesType sp = xades122Factory.createSignedPropertiesType();
            sp.setId(id);

            ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).setSignedProperties(sp);
        }
        else{
        	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedPropertiesType sp = xades132Factory.createSignedPropertiesType();
            sp.setId(id);

            ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).setSignedProperties(sp);
            xades122= false;
        }

        // The matching Reference is only looked up for the log message; nothing changes when it is
        // missing.
        ReferenceType ref = null;
    	if(xades122)
    		ref= UtilXMLDSig.getReferenceSignedProperties(sigtion.getSignedInfo(), 5L);
    	else
    		ref= UtilXMLDSig.getReferenceSignedProperties(sigtion.getSignedInfo(), 10L);

    	if (ref == null)
            log.writeTrace(30,"No se ha encontrado Todavia el Reference de este SignedProperties");

      }
      collectLevel = 1;
      content = new StringBuffer(2048);
    }

    if (qName.equals(xadesPrefix + "UnsignedProperties")) {
      if (collectLevel == 0
        || (collectLevel > 0 && (collectors != null && collectors.size() > 0)))
      {
    	  if(xades122){
    		  UnsignedPropertiesType up = xades122Factory.createUnsignedPropertiesType();
    		  ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).setUnsignedProperties(up);
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedPropertiesType up = xades132Factory.createUnsignedPropertiesType();
    		  ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).setUnsignedProperties(up);
    	  }
      }
    }

	// The existing SignedSignatureProperties is replaced with a new empty one, so a repeated
	// element discards what the earlier one held.
	if( qName.equals(xadesPrefix + "SignedSignatureProperties") )
    {
      if (collectLevel == 0
        || (collectLevel > 0 && (collectors != null && collectors.size() > 0)))
      {
    	  if(xades122){
    		  SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
        	  ssp = xades122Factory.createSignedSignaturePropertiesType();
            ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().setSignedSignatureProperties(ssp);
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
        	  ssp = xades132Factory.createSignedSignaturePropertiesType();
            ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().setSignedSignatureProperties(ssp);
    	  }
      }
    }

	if( qName.equals(xadesPrefix +"SignedDataObjectProperties") )
    {
        if(xades122)
        	((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().setSignedDataObjectProperties(xades122Factory.createSignedDataObjectPropertiesType());
        else
        	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().setSignedDataObjectProperties(xades132Factory.createSignedDataObjectPropertiesType());
    }

	if( qName.equals(xadesPrefix +"UnsignedSignatureProperties") )
    {
        if(xades122)
        	((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades122Factory.createUnsignedSignaturePropertiesType());
        else
        	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades132Factory.createUnsignedSignaturePropertiesType());

    }
	// SignatureTimeStamp counts only inside UnsignedProperties. The UnsignedSignatureProperties
	// container is created if it does not exist yet, and the new timestamp is then appended,
	// wrapped as a JAXBElement for 1.3.2.
	if( qName.equals(xadesPrefix + "SignatureTimeStamp") && elementStack.search( xadesPrefix +"UnsignedProperties" ) != -1)
    {
        if (xades122){
        	TimeStampType tst = xades122Factory.createTimeStampType();
            String id = attributes.getValue("Id");
            if (id != null)
              tst.setId(id);
          if(((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties() == null){
        	  ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades122Factory.createUnsignedSignaturePropertiesType());

          }
          UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
          usp.getSignatureTimeStamp().add(tst);

    	}
    	else{
    		XAdESTimeStampType tst = xades132Factory.createXAdESTimeStampType();
    		String id = attributes.getValue("Id");
    		if (id != null)
    			tst.setId(id);
    		if(((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties() == null){
                ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades132Factory.createUnsignedSignaturePropertiesType());
            }

    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
    		usp.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createSignatureTimeStamp(tst));
      }
    }
	// SigAndRefsTimeStamp is appended to the existing UnsignedSignatureProperties: to its own list
	// for 1.2.2, or wrapped into the mixed list for 1.3.2. RefsOnlyTimeStamp and ArchiveTimeStamp
	// below follow the same pattern.
	if( qName.equals(xadesPrefix + "SigAndRefsTimeStamp") )
    {
            String id = attributes.getValue("Id");
            if (xades122){
            	UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	TimeStampType tst = xades122Factory.createTimeStampType();
        		if (id != null) {
        			tst.setId(id);
        		}
        		usp.getSigAndRefsTimeStamp().add(tst);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	XAdESTimeStampType tst = xades132Factory.createXAdESTimeStampType();
            	String targetId = attributes.getValue("Id");
        		if (targetId != null)
        			tst.setId(targetId);
        		if (((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties() == null){
                    ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades132Factory.createUnsignedSignaturePropertiesType());
              	}

            	usp.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createSigAndRefsTimeStamp(tst));
            }

    }
	if( qName.equals(xadesPrefix + "RefsOnlyTimeStamp") )
    {
            String id = attributes.getValue("Id");

            if (xades122){
            	UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	TimeStampType tst = xades122Factory.createTimeStampType();
        		if (id != null) {
        			tst.setId(id);
        		}
        		usp.getRefsOnlyTimeStamp().add(tst);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	XAdESTimeStampType tst = xades132Factory.createXAdESTimeStampType();
            	String targetId = attributes.getValue("Id");
        		if (targetId != null)
        			tst.setId(targetId);
        		if (((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties() == null){
                    ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades132Factory.createUnsignedSignaturePropertiesType());
              	}

            	usp.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createRefsOnlyTimeStamp(tst));
            }
    }

	if( qName.equals(xadesPrefix + "ArchiveTimeStamp") )
    {
            String id = attributes.getValue("Id");

            if (xades122){
            	UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	TimeStampType tst = xades122Factory.createTimeStampType();
        		if (id != null) {
        			tst.setId(id);
        		}
        		usp.getArchiveTimeStamp().add(tst);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	XAdESTimeStampType tst = xades132Factory.createXAdESTimeStampType();
            	String targetId = attributes.getValue("Id");
        		if (targetId != null)
        			tst.setId(targetId);
        		if (((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties() == null){
                    ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades132Factory.createUnsignedSignaturePropertiesType());
              	}

            	usp.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createArchiveTimeStamp(tst));
            }
    }

	if( qName.equals(xadesPrefix + "UnsignedDataObjectProperties") )
    {
        if(xades122)
        	((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedDataObjectProperties(xades122Factory.createUnsignedDataObjectPropertiesType());
        else
        	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedDataObjectProperties(xades132Factory.createUnsignedDataObjectPropertiesType());
    }

	// QualifyingPropertiesReference aborts the parse with code 118. readSignedDoc unwraps the
	// SAXDigiDocException and rethrows its DigiDocException.
	if( qName.equals(xadesPrefix + "QualifyingPropertiesReference") )
    {
      throw new SAXDigiDocException(118,"Las referencias externas a QualifyingProperties no están permitidas");

    }



    // SigningCertificate creates the list that each following Cert element appends to.
    if ( qName.equals(xadesPrefix + "SigningCertificate") )
    {
    	  if (xades122){
    	      SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	      ssp.setSigningCertificate(xades122Factory.createCertIDListType());
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	      ssp.setSigningCertificate(xades132Factory.createCertIDListType());
    	  }


    }

    // A Cert is appended either to the signing-certificate list or to the CertRefs of
    // CompleteCertificateRefs, depending on which ancestor is open. Its digest and issuer/serial
    // are then attached to this last entry.
    if ( qName.equals(xadesPrefix + "Cert") )
    {
      if ( elementStack.search(xadesPrefix + "SigningCertificate") != -1 )
      {
    	if(xades122){
    		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
            CertIDType certIDType = xades122Factory.createCertIDType();
            ssp.getSigningCertificate().getCert().add(certIDType);
    	}
    	else{
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
            rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certIDType = xades132Factory.createCertIDType();
            ssp.getSigningCertificate().getCert().add(certIDType);
    	}


      }
      else if ( elementStack.search(xadesPrefix + "CompleteCertificateRefs") != -1 )
      {
    	  if (xades122){
          	UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
              CertIDType certIDType = xades122Factory.createCertIDType();
              usp.getCompleteCertificateRefs().getCertRefs().getCert().add(certIDType);
          }
          else{
          	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
              rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certIDType = xades132Factory.createCertIDType();
              UtilXades132.getCompleteCertificateRefs(usp).getCertRefs().getCert().add(certIDType);
          }
      }
    }

    // CertDigest is attached to the last Cert of whichever list is open; the UnsignedProperties
    // test comes first.
    if ( qName.equals(xadesPrefix + "CertDigest")  )
    {
      if ( elementStack.search(xadesPrefix +"UnsignedProperties") != -1 && elementStack.search(xadesPrefix +"CompleteCertificateRefs") != -1 )
      {
    	  if(xades122){
    		  UnsignedPropertiesType up = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties();
        	  DigestAlgAndValueType dv = xades122Factory.createDigestAlgAndValueType();
              UtilXades122.getLastCert(up.getUnsignedSignatureProperties().getCompleteCertificateRefs().getCertRefs()).setCertDigest(dv);
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedPropertiesType up = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties();
          	  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dv = xades132Factory.createDigestAlgAndValueType();
                UtilXades132.getLastCert(UtilXades132.getCompleteCertificateRefs(up.getUnsignedSignatureProperties()).getCertRefs()).setCertDigest(dv);
    	  }



      }

      else if ( elementStack.search(xadesPrefix +"SignedProperties") != -1 && elementStack.search(xadesPrefix +"SigningCertificate") != -1 )
      {
    	  if(xades122){
    		  SignedPropertiesType sp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties();
        	  DigestAlgAndValueType dv = xades122Factory.createDigestAlgAndValueType();
              UtilXades122.getLastCert(sp.getSignedSignatureProperties().getSigningCertificate()).setCertDigest(dv);
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedPropertiesType sp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties();
          	  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dv = xades132Factory.createDigestAlgAndValueType();
                UtilXades132.getLastCert(sp.getSignedSignatureProperties().getSigningCertificate()).setCertDigest(dv);
    	  }


      }
    }

    // IssuerSerial creates an empty X509IssuerSerialType on the last Cert; the issuer name and
    // serial number are filled in by their end handlers.
    if ( qName.equals(xadesPrefix + "IssuerSerial") )
    {
      if ( elementStack.search(xadesPrefix + "Cert") != -1
           && elementStack.search(xadesPrefix + "SigningCertificate") != -1 )
      {
    	  if(xades122){
    		  SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
        	  CertIDType ipt = (CertIDType) ssp.getSigningCertificate().getCert().get(ssp.getSigningCertificate().getCert().size()-1);
              ipt.setIssuerSerial(xmldsigFactory.createX509IssuerSerialType());
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType ipt = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType) ssp.getSigningCertificate().getCert().get(ssp.getSigningCertificate().getCert().size()-1);
              ipt.setIssuerSerial(xmldsigFactory.createX509IssuerSerialType());
    	  }


      }
      else if ( elementStack.search(xadesPrefix + "Cert") != -1
          && elementStack.search(xadesPrefix + "UnsignedProperties") != -1
          && elementStack.search(xadesPrefix + "CompleteCertificateRefs") != -1 )
      {
    	  if(xades122){
    		  UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        	  CertIDType ipt = (CertIDType) usp.getCompleteCertificateRefs().getCertRefs().getCert().get(usp.getCompleteCertificateRefs().getCertRefs().getCert().size()-1);
              ipt.setIssuerSerial(xmldsigFactory.createX509IssuerSerialType());
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType ipt = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType) UtilXades132.getCompleteCertificateRefs(usp).getCertRefs().getCert().get(UtilXades132.getCompleteCertificateRefs(usp).getCertRefs().getCert().size()-1);
              ipt.setIssuerSerial(xmldsigFactory.createX509IssuerSerialType());
    	  }


      }
    } // IssuerSerial

    // The policy elements build SignaturePolicyIdentifier, then SignaturePolicyId, SigPolicyId and
    // SigPolicyHash inside it. Each handler relies on its parent having been created by the one
    // before.
    if (qName.equals(xadesPrefix + "SignaturePolicyIdentifier"))
    {
    	if(xades122){
    		((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties().setSignaturePolicyIdentifier(xades122Factory.createSignaturePolicyIdentifierType());
    	}
    	else{
    		((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties().setSignaturePolicyIdentifier(xades132Factory.createSignaturePolicyIdentifierType());
    	}

    }
    if (qName.equals(xadesPrefix + "SignaturePolicyId") && elementStack.search(xadesPrefix + "SignaturePolicyIdentifier") != -1)
    {
    	if(xades122){
    		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	    SignaturePolicyIdType spiType = xades122Factory.createSignaturePolicyIdType();
    	    ssp.getSignaturePolicyIdentifier().setSignaturePolicyId(spiType);
    	}
    	else{
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdType spiType = xades132Factory.createSignaturePolicyIdType();
    	    ssp.getSignaturePolicyIdentifier().setSignaturePolicyId(spiType);
    	}

    }
    if (qName.equals(xadesPrefix + "SigPolicyId") && elementStack.search(xadesPrefix + "SignaturePolicyId") != -1)
    {
    	if(xades122){
    		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	    SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    ObjectIdentifierType oiType = xades122Factory.createObjectIdentifierType();
    	    spiType.setSigPolicyId(oiType);
    	}
    	else{
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectIdentifierType oiType = xades132Factory.createObjectIdentifierType();
    	    spiType.setSigPolicyId(oiType);
    	}

    }
    if (qName.equals(xadesPrefix + "SigPolicyHash") && elementStack.search(xadesPrefix + "SignaturePolicyId") != -1)
    {
    	if(xades122){
    		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	    SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    DigestAlgAndValueType dv = xades122Factory.createDigestAlgAndValueType();
    	    spiType.setSigPolicyHash(dv);
    	}
    	else{
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dv = xades132Factory.createDigestAlgAndValueType();
    	    spiType.setSigPolicyHash(dv);
    	}

    }
    // SigPolicyQualifiers creates the qualifier list. Each SigPolicyQualifier adds an empty
    // AnyType, whose content the SPURI end handler fills.
    if( qName.equals(xadesPrefix + "SigPolicyQualifiers") ){
    	if(xades122){
    		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	    SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    SigPolicyQualifiersListType spqlt = xades122Factory.createSigPolicyQualifiersListType();
    	    spiType.setSigPolicyQualifiers(spqlt);
    	}
    	else{
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SigPolicyQualifiersListType spqlt = xades132Factory.createSigPolicyQualifiersListType();
    	    spiType.setSigPolicyQualifiers(spqlt);
    	}

    }

    if( qName.equals(xadesPrefix + "SigPolicyQualifier") ){
    	if(xades122){
    		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	    SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    SigPolicyQualifiersListType spqlt = spiType.getSigPolicyQualifiers();
    	    spqlt.getSigPolicyQualifier().add(xades122Factory.createAnyType());

    	}
    	else{
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SigPolicyQualifiersListType spqlt = spiType.getSigPolicyQualifiers();
    	    spqlt.getSigPolicyQualifier().add(xades132Factory.createAnyType());
    	}

    }

        // SignaturePolicyImplied marks the identifier with an empty AnyType instead of a policy
        // id.
        if( qName.equals(xadesPrefix + "SignaturePolicyImplied") && elementStack.search(xadesPrefix +"SignaturePolicyIdentifier") != -1 ){
        	if(xades122){
        		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                ssp.getSignaturePolicyIdentifier().setSignaturePolicyImplied(xades122Factory.createAnyType());
        	}

        	else{
        		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
        		ssp.getSignaturePolicyIdentifier().setSignaturePolicyImplied(xades132Factory.createAnyType());
        	}

        }

        // SPUserNotice adds a further qualifier entry holding an empty user notice, in addition to
        // the entry its SigPolicyQualifier parent added.
        if( qName.equals(xadesPrefix +"SPUserNotice") ){

        	if(xades122){
        		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                SignaturePolicyIdentifierType spi = ssp.getSignaturePolicyIdentifier();
                AnyType anyType = xades122Factory.createAnyType();
                SPUserNoticeType sput = xades122Factory.createSPUserNoticeType();
                anyType.getContent().add(sput);
                spi.getSignaturePolicyId().getSigPolicyQualifiers().getSigPolicyQualifier().add(anyType);

        	}
        	else{
        		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType spi = ssp.getSignaturePolicyIdentifier();
                rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.AnyType anyType = xades132Factory.createAnyType();
                rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SPUserNoticeType sput = xades132Factory.createSPUserNoticeType();
                anyType.getContent().add(sput);
                spi.getSignaturePolicyId().getSigPolicyQualifiers().getSigPolicyQualifier().add(anyType);
        	}

        }

        if( qName.equals(xadesPrefix +"NoticeRef") ){

        }
        if( qName.equals(xadesPrefix +"NoticeNumbers") ){

        }
        if( qName.equals(xadesPrefix +"CounterSignature") ){

        }

        // DataObjectFormat inside SignedDataObjectProperties restarts content collection, and its
        // end handler stores the whole serialized element as the format's description.
        if( qName.equals(xadesPrefix +"DataObjectFormat") && elementStack.search(xadesPrefix +"SignedDataObjectProperties") != -1)
        {
      	  collectLevel=1;
		  content = new StringBuffer(2048);

        }
        if( qName.equals(xadesPrefix +"CommitmentTypeIndication") ){

        }
        if( qName.equals(xadesPrefix +"CommitmentTypeQualifiers") ){

        }
        // SignatureProductionPlace creates the object whose City, StateOrProvince, CountryName and
        // PostalCode fields are set by the end handlers.
        if( qName.equals(xadesPrefix +"SignatureProductionPlace") ){

        	if(xades122){
        		((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties().setSignatureProductionPlace(xades122Factory.createSignatureProductionPlaceType());
        	}
        	else{
        		((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties().setSignatureProductionPlace(xades132Factory.createSignatureProductionPlaceType());
        	}

        }
        // SignerRole, and ClaimedRoles inside it, create the containers that each ClaimedRole end
        // tag appends to.
        if( qName.equals(xadesPrefix +"SignerRole") ){


        	if(xades122){
        		((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties().setSignerRole(xades122Factory.createSignerRoleType());
        	}
        	else{
        			((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties().setSignerRole(xades132Factory.createSignerRoleType());
        	}
        }
        if( qName.equals(xadesPrefix + "ClaimedRoles") )
        {
            if(xades122){
            	SignedSignaturePropertiesType ssps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                ClaimedRolesListType crlt = xades122Factory.createClaimedRolesListType();
                ssps.getSignerRole().setClaimedRoles(crlt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ClaimedRolesListType crlt = xades132Factory.createClaimedRolesListType();
                ssps.getSignerRole().setClaimedRoles(crlt);
            }


        }
        if( qName.equals(xadesPrefix +"ClaimedRole") ){

        }
        if( qName.equals(xadesPrefix +"CertifiedRoles") ){

        }

        // CompleteCertificateRefs stores its Id. For 1.3.2 it goes into the mixed list, where
        // UtilXades132.getCompleteCertificateRefs finds it again.
        if( qName.equals(xadesPrefix +"CompleteCertificateRefs") ){
            String id = attributes.getValue("Id");
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	CompleteCertificateRefsType ccrt = xades122Factory.createCompleteCertificateRefsType();
                ccrt.setId(id);
                usps.setCompleteCertificateRefs(ccrt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteCertificateRefsType ccrt = xades132Factory.createCompleteCertificateRefsType();
                ccrt.setId(id);
                usps.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createCompleteCertificateRefs(ccrt));
            }

        }
        // CertRefs counts only under both UnsignedProperties and CompleteCertificateRefs.
        if( qName.equals(xadesPrefix +"CertRefs") && elementStack.search(xadesPrefix + "UnsignedProperties") != -1 && elementStack.search(xadesPrefix + "CompleteCertificateRefs") != -1){
        	if(xades122){
        		UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        		usps.getCompleteCertificateRefs().setCertRefs(xades122Factory.createCertIDListType());
        	}
        	else{
        		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        		UtilXades132.getCompleteCertificateRefs(usps).setCertRefs(xades132Factory.createCertIDListType());
        	}


        }
        // CompleteRevocationRefs is stored like CompleteCertificateRefs, and CRLRefs, OCSPRefs and
        // their entries are then built inside it.
        if( qName.equals(xadesPrefix +"CompleteRevocationRefs") ){

            String id = attributes.getValue("Id");
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
           	 	CompleteRevocationRefsType crrt = xades122Factory.createCompleteRevocationRefsType();
                crrt.setId(id);
                usps.setCompleteRevocationRefs(crrt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
           	 	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType crrt = xades132Factory.createCompleteRevocationRefsType();
                crrt.setId(id);
                usps.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createCompleteRevocationRefs(crrt));
            }
        }
        if( qName.equals(xadesPrefix + "CRLRefs") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	CRLRefsType crlt = xades122Factory.createCRLRefsType();
            	usps.getCompleteRevocationRefs().setCRLRefs(crlt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefsType crlt = xades132Factory.createCRLRefsType();
            	UtilXades132.getCompleteRevocationRefs(usps).setCRLRefs(crlt);
            }
        }

        if( qName.equals(xadesPrefix + "CRLRef") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	CRLRefsType crlt = usps.getCompleteRevocationRefs().getCRLRefs();
            	CRLRefType crlType = xades122Factory.createCRLRefType();
            	crlt.getCRLRef().add(crlType);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefsType crlt = UtilXades132.getCompleteRevocationRefs(usps).getCRLRefs();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType crlType = xades132Factory.createCRLRefType();
            	crlt.getCRLRef().add(crlType);
            }

        }

        // During startElement the current element is at size()-1, so size()-2 is its parent, and
        // this DigestAlgAndValue belongs to a CRLRef. The same test against OCSPRef appears
        // further down.
        if( qName.equals(xadesPrefix + "DigestAlgAndValue") && elementStack.elementAt(elementStack.size()-2).equals(xadesPrefix +"CRLRef") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	DigestAlgAndValueType dgt = xades122Factory.createDigestAlgAndValueType();
            	CRLRefsType crlt = usps.getCompleteRevocationRefs().getCRLRefs();
            	((CRLRefType) crlt.getCRLRef().get(crlt.getCRLRef().size()-1)).setDigestAlgAndValue(dgt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dgt = xades132Factory.createDigestAlgAndValueType();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefsType crlt = UtilXades132.getCompleteRevocationRefs(usps).getCRLRefs();
            	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) crlt.getCRLRef().get(crlt.getCRLRef().size()-1)).setDigestAlgAndValue(dgt);
            }

        }

        // CRLIdentifier goes on the last CRLRef; the Issuer, IssueTime and Number end tags fill
        // it.
        if( qName.equals(xadesPrefix +"CRLIdentifier") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	CRLRefsType crlt = usps.getCompleteRevocationRefs().getCRLRefs();
            	CRLIdentifierType ct = xades122Factory.createCRLIdentifierType();
            	((CRLRefType) crlt.getCRLRef().get(crlt.getCRLRef().size()-1)).setCRLIdentifier(ct);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefsType crlt = UtilXades132.getCompleteRevocationRefs(usps).getCRLRefs();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLIdentifierType ct = xades132Factory.createCRLIdentifierType();
            	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) crlt.getCRLRef().get(crlt.getCRLRef().size()-1)).setCRLIdentifier(ct);
            }

        }

        if( qName.equals(xadesPrefix +"OCSPRefs") ){
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	OCSPRefsType ort = xades122Factory.createOCSPRefsType();
            	usps.getCompleteRevocationRefs().setOCSPRefs(ort);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ort = xades132Factory.createOCSPRefsType();
            	UtilXades132.getCompleteRevocationRefs(usps).setOCSPRefs(ort);
            }

        }
        if( qName.equals(xadesPrefix + "OCSPRef") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	OCSPRefsType ort = usps.getCompleteRevocationRefs().getOCSPRefs();
            	OCSPRefType orType = xades122Factory.createOCSPRefType();

            	ort.getOCSPRef().add(orType);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ort = UtilXades132.getCompleteRevocationRefs(usps).getOCSPRefs();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType orType = xades132Factory.createOCSPRefType();

            	ort.getOCSPRef().add(orType);
            }

        }
        // OCSPIdentifier goes on the last OCSPRef, and the ResponderID and ProducedAt placeholders
        // are set on it next.
        if( qName.equals(xadesPrefix + "OCSPIdentifier")  )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	OCSPRefsType ort = usps.getCompleteRevocationRefs().getOCSPRefs();
            	OCSPIdentifierType oiType = xades122Factory.createOCSPIdentifierType();

            	((OCSPRefType) ort.getOCSPRef().get(ort.getOCSPRef().size()-1)).setOCSPIdentifier(oiType);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ort = UtilXades132.getCompleteRevocationRefs(usps).getOCSPRefs();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPIdentifierType oiType = xades132Factory.createOCSPIdentifierType();

            	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ort.getOCSPRef().get(ort.getOCSPRef().size()-1)).setOCSPIdentifier(oiType);
            }

        }
        // For 1.2.2 the responder id is a string, set to "" now and replaced by the text at the
        // end tag. For 1.3.2 it is an object, and the ByName or ByKey end tags set its value.
        if( qName.equals(xadesPrefix + "ResponderID") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	OCSPRefsType ort = usps.getCompleteRevocationRefs().getOCSPRefs();

            	((OCSPRefType) ort.getOCSPRef().get(ort.getOCSPRef().size()-1)).getOCSPIdentifier().setResponderID("");
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ort = UtilXades132.getCompleteRevocationRefs(usps).getOCSPRefs();


            	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ort.getOCSPRef().get(ort.getOCSPRef().size()-1)).getOCSPIdentifier().setResponderID(xades132Factory.createResponderIDType());
            }

        }
        if( qName.equals(xadesPrefix +"ByName") ){


        }
        if( qName.equals(xadesPrefix +"ByKey") ){

        }
        // ProducedAt is cleared to null here and set from the parsed text at its end tag.
        if( qName.equals(xadesPrefix +"ProducedAt") ){

        	if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	OCSPRefsType ort = usps.getCompleteRevocationRefs().getOCSPRefs();

            	((OCSPRefType) ort.getOCSPRef().get(ort.getOCSPRef().size()-1)).getOCSPIdentifier().setProducedAt(null);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ort = UtilXades132.getCompleteRevocationRefs(usps).getOCSPRefs();


            	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ort.getOCSPRef().get(ort.getOCSPRef().size()-1)).getOCSPIdentifier().setProducedAt(null);
            }

        }
        if( qName.equals(xadesPrefix + "DigestAlgAndValue") && elementStack.elementAt(elementStack.size()-2).equals(xadesPrefix +"OCSPRef") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	DigestAlgAndValueType dgt = xades122Factory.createDigestAlgAndValueType();
            	OCSPRefsType crlt = usps.getCompleteRevocationRefs().getOCSPRefs();
            	((OCSPRefType) crlt.getOCSPRef().get(crlt.getOCSPRef().size()-1)).setDigestAlgAndValue(dgt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dgt = xades132Factory.createDigestAlgAndValueType();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType crlt = UtilXades132.getCompleteRevocationRefs(usps).getOCSPRefs();
            	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) crlt.getOCSPRef().get(crlt.getOCSPRef().size()-1)).setDigestAlgAndValue(dgt);
            }

        }

        if( qName.equals(xadesPrefix +"OtherRefs") ){

        }

        // CertificateValues keeps its Id; each EncapsulatedX509Certificate end tag adds a decoded
        // certificate to it.
        if( qName.equals(xadesPrefix +"CertificateValues") ){

            String id = attributes.getValue("Id");
            if(xades122){
        	  UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        	  CertificateValuesType cvt = xades122Factory.createCertificateValuesType();
              cvt.setId(id);
              usps.setCertificateValues(cvt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
              	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertificateValuesType cvt = xades132Factory.createCertificateValuesType();
                cvt.setId(id);
                usps.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createCertificateValues(cvt));
            }

        }
        if( qName.equals(xadesPrefix +"EncapsulatedX509Certificate") ){

        }
        // RevocationValues, and CRLValues and OCSPValues inside it, receive the decoded
        // EncapsulatedCRLValue and EncapsulatedOCSPValue entries at their end tags.
        if( qName.equals(xadesPrefix +"RevocationValues") ){

        	String id = attributes.getValue("Id");
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	RevocationValuesType rvalType = xades122Factory.createRevocationValuesType();
                rvalType.setId(id);
                usps.setRevocationValues(rvalType);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.RevocationValuesType rvalType = xades132Factory.createRevocationValuesType();
                rvalType.setId(id);
                usps.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createRevocationValues(rvalType));
            }

        }
        if( qName.equals(xadesPrefix + "CRLValues") )
        {

        	if(xades122){
        		UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
    			CRLValuesType cvr = xades122Factory.createCRLValuesType();
    			usps.getRevocationValues().setCRLValues(cvr);
    		}
    		else{
    			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
    			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLValuesType cvr = xades132Factory.createCRLValuesType();
    			UtilXades132.getRevocationValues(usps).setCRLValues(cvr);
    		}

        }
        if( qName.equals(xadesPrefix + "OCSPValues") )
        {
            if (xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
      			OCSPValuesType cvr = xades122Factory.createOCSPValuesType();
      			usps.getRevocationValues().setOCSPValues(cvr);
          	}
          	else{
          		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
      			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPValuesType cvr = xades132Factory.createOCSPValuesType();
      			UtilXades132.getRevocationValues(usps).setOCSPValues(cvr);
          	}
        }
        if( qName.equals(xadesPrefix +"OtherValues") ){

        }


	// Each unsigned qualifying element restarts content collection with a new buffer. endElement
	// stops collection and drops the buffer when one of them closes, except SignatureTimeStamp,
	// whose collection ends at its EncapsulatedTimeStamp.
	if( qName.equals(xadesPrefix +"SignatureTimeStamp")
   		   || qName.equals(xadesPrefix +"CompleteCertificateRefs")
   		   || qName.equals(xadesPrefix +"CompleteRevocationRefs")
   		   || qName.equals(xadesPrefix +"SigAndRefsTimeStamp")
   		   || qName.equals(xadesPrefix +"RefsOnlyTimeStamp")
   		   || qName.equals(xadesPrefix +"CertificateValues")
   		   || qName.equals(xadesPrefix +"RevocationValues")
   		|| qName.equals(xadesPrefix +"ArchiveTimeStamp")
	       )
    {
   	  collectLevel=1;
 	  content = new StringBuffer();

    }

    // Collect data in all active collectors
    if ((collectors != null) && (collectors.size() > 0))
    {
      // Every collector gets the start tag with all its attributes, namespace declarations
      // included. Attribute values are written as the parser reports them, with entity references
      // already resolved.
      for (int i = 0; i < collectors.size(); i++)
      {
        // write start tag
        ((StringBuffer) collectors.get(i)).append("<");
        ((StringBuffer) collectors.get(i)).append(qName);
        for (int j = 0; j < attributes.getLength(); j++)
        {
          ((StringBuffer) collectors.get(i)).append(" ");
          ((StringBuffer) collectors.get(i)).append(attributes.getQName(j));
          ((StringBuffer) collectors.get(i)).append("=\"");
          ((StringBuffer) collectors.get(i)).append(attributes.getValue(j));
          ((StringBuffer) collectors.get(i)).append("\"");
        }
        ((StringBuffer) collectors.get(i)).append(">");
      }
    }

    // collect data only in case if collection is active
    if ( collectLevel > 0 && !qName.equals(xmldsigPrefix +"Object"))
    {
        content.append("<");
        content.append(qName);
        for (int i = 0; i < attributes.getLength(); i++)
        {
          // prefix is ":ds" for xmldsig prefix "ds" and "" for none, so the test matches either
          // xmlns:ds or a bare xmlns.
          String prefix = signedDoc.getPrefixXMLSig().equals("") ? "" : ":" + signedDoc.getPrefixXMLSig();
          if (attributes.getQName(i).equals("xmlns"+prefix))
          {
            // the element declares the namespace itself, so no default one is added
            currentName = null;
          }
          content.append(" ");
          content.append(attributes.getQName(i));
          content.append("=\"");
          content.append(attributes.getValue(i));
          content.append("\"");
        }
        // Example: with currentName set to namespace U and no self-declaration, the tag is written
        // as <P:SignedInfo ... xmlns="U">. The field is then cleared, so only this one tag
        // receives it.
        if (this.currentName != null)
        {
          content.append(" xmlns=\"" + currentName + "\"");
          currentName = null;
        }
        content.append(">");
    }
}

    /**
     * Returns the signature on top of the signature stack, or null if the stack is empty.
     * @return SignatureType
     */
	private SignatureType getLastSignature(){
		SignatureType lastSignature=null;

        if (!signatureStack.isEmpty()) {
            // lastElement of a Stack is its top, the innermost open Signature.
            lastSignature = (SignatureType) signatureStack.lastElement();
        }
		return lastSignature;
	}




  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    // Declarations recorded under the closing element's qName are removed. i is stepped back after
    // each removal because remove shifts the next entry into index i.
    int array_size = this.collectedItems.size();
    for (int i = 0; i < array_size; i++) {
      ElementPrefixNamespace epn = (ElementPrefixNamespace) this.collectedItems.get(i);
      if (epn.getElement().equals(qName)) {
        this.collectedItems.remove(i);
        array_size--;
        i--;
      }
    }
    // Popping first means the searches below see only ancestors. For a DigestValue inside
    // CRLRef/DigestAlgAndValue the stack then ends [..., CRLRef, DigestAlgAndValue], so
    // elementAt(size()-2) is CRLRef.
    if (elementStack != null && !elementStack.empty()) {
      elementStack.pop();
    }

    // La condicion (!qName.equals(this.xmldsigPrefix + "Object")) deja fuera del contenido recogido el cierre de Object
    if (collectLevel > 0 && content != null && !qName.equals(this.xmldsigPrefix + "Object")) {
      content.append("</");
      content.append(qName);
      content.append(">");
    }
    // Collectors receive every end tag regardless of collectLevel.
    if (this.collectors != null) {
      if (this.collectors != null && this.collectors.size() > 0) {
        for (int i = 0; i < this.collectors.size(); i++) {
          if ((StringBuffer) this.collectors.get(i) != null) {
            ((StringBuffer) this.collectors.get(i)).append("</");
            ((StringBuffer) this.collectors.get(i)).append(qName);
            ((StringBuffer) this.collectors.get(i)).append(">");
          }
        }
      }
    }
    SignatureType last_sig = this.getLastSignature();
    // Closing a Signature pops it, so later handlers go back to the enclosing signature, if there
    // is one.
    if (qName.equals(this.xmldsigPrefix + "Signature")) {
      if (collectLevel == 0 || (collectLevel > 0 && this.collectors != null && this.collectors.size() > 0)) {
        log.writeTrace(30, "End collecting <Signature>");
      }
      this.signatureStack.pop();
    } else if (qName.equals(this.xmldsigPrefix + "SignedInfo")) {
      // SignedInfo ends collection but leaves content in place until the next element that
      // restarts it.
      this.collectLevel = 0;
    } else if (qName.equals(this.xmldsigPrefix + "Reference")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "Transforms")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "Transform")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "XPath") && elementStack.search(this.xmldsigPrefix
        + "Transform") != -1 && elementStack.search(this.xmldsigPrefix + "Reference") != -1) {
      ReferenceType reference = UtilXMLDSig.getLastReference(last_sig.getSignedInfo());
      if (text != null && !text.toString().equals("")) {
        // El padre del elemento es un Transform y el ultimo elemento en ese path corresponde a un Reference
        JAXBElement xpath = xmldsigFactory.createTransformTypeXPath(text.toString());
        ((TransformType) reference.getTransforms().getTransform().get(reference.getTransforms().getTransform().size() - 1)).getContent().add(xpath);
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "ResponderID") && this.xades122) {
      UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
      OCSPRefsType ocsp_refs = usigned_props_type.getCompleteRevocationRefs().getOCSPRefs();
      OCSPRefType ocspref = (OCSPRefType) ocsp_refs.getOCSPRef().get(ocsp_refs.getOCSPRef().size() - 1);
      ocspref.getOCSPIdentifier().setResponderID(text.toString());
      text = null;
    } else if (qName.equals(this.xadesPrefix + "ByName") && !this.xades122) {
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ocsp_refs = UtilXades132.getCompleteRevocationRefs(usigned_props_type).getOCSPRefs();
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType ocspref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ocsp_refs.getOCSPRef().get(ocsp_refs.getOCSPRef().size() - 1);
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPIdentifierType ocsp_id = ocspref.getOCSPIdentifier();
      ResponderIDType responderid = new ResponderIDType();
      responderid.setByName(text.toString());
      ocsp_id.setResponderID(responderid);
      text = null;
    } else if (qName.equals(this.xadesPrefix + "ByKey") && !this.xades122) {
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ocsp_refs = UtilXades132.getCompleteRevocationRefs(usigned_props_type).getOCSPRefs();
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType ocspref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ocsp_refs.getOCSPRef().get(ocsp_refs.getOCSPRef().size() - 1);
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPIdentifierType ocsp_id = ocspref.getOCSPIdentifier();
      ResponderIDType responderid = new ResponderIDType();
      try {
        responderid.setByKey(text.toString().getBytes(encoding));
        ocsp_id.setResponderID(responderid);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "ProducedAt")) {
      XMLGregorianCalendar factory = null;
      try {
        DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
        factory = dataTypeFactory.newXMLGregorianCalendar(text.toString().trim());
      } catch (DatatypeConfigurationException e) {
        e.printStackTrace();
      }
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        OCSPRefsType ocsp_refs = usigned_props_type.getCompleteRevocationRefs().getOCSPRefs();
        OCSPRefType ocspref = (OCSPRefType) ocsp_refs.getOCSPRef().get(ocsp_refs.getOCSPRef().size() - 1);
        ocspref.getOCSPIdentifier().setProducedAt(factory);
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ocsp_refs = UtilXades132.getCompleteRevocationRefs(usigned_props_type).getOCSPRefs();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType ocspref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ocsp_refs.getOCSPRef().get(ocsp_refs.getOCSPRef().size() - 1);
        new ResponderIDType();
        ocspref.getOCSPIdentifier().setProducedAt(factory);
      }

      text = null;
    } else if (qName.equals(this.xmldsigPrefix + "DigestValue")) {
      if (elementStack.search(this.xmldsigPrefix + "Reference") != -1) { // El elemento DigestValue es de un Reference (no KeyInfo)
        // Asumo que el orden de insercion es el mismo que el de lectura: el DigestValue es del ultimo Reference
        SignedInfoType signed_info = last_sig.getSignedInfo();
        ReferenceType ref = (ReferenceType) signed_info.getReference().get(signed_info.getReference().size() - 1);
        // BASE64Decoder.decode turns the element text into the raw digest bytes stored on the
        // reference.
        ref.setDigestValue(BASE64Decoder.decode(text.toString()));
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "SigningCertificate") != -1) {
        if (this.xades122) {
          SignedSignaturePropertiesType sprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          CertIDListType certlist = sprops_type.getSigningCertificate();
          CertIDType certid = (CertIDType) certlist.getCert().get(certlist.getCert().size() - 1);
          certid.getCertDigest().setDigestValue(BASE64Decoder.decode(text.toString()));
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType sprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType certlist = sprops_type.getSigningCertificate();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certid = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType) certlist.getCert().get(certlist.getCert().size() - 1);
          certid.getCertDigest().setDigestValue(BASE64Decoder.decode(text.toString()));
        }
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "SigPolicyHash") != -1) {
        if (this.xades122) {
          SignedSignaturePropertiesType sprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          sprops_type.getSignaturePolicyIdentifier().getSignaturePolicyId().getSigPolicyHash().setDigestValue(BASE64Decoder.decode(text.toString()));
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType sprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          sprops_type.getSignaturePolicyIdentifier().getSignaturePolicyId().getSigPolicyHash().setDigestValue(BASE64Decoder.decode(text.toString()));
        }
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "CompleteCertificateRefs") != -1) {
        // UnsignedProperties
        if (this.xades122) {
          UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          CertIDListType certlist = usigned_props_type.getCompleteCertificateRefs().getCertRefs();
          CertIDType cert = (CertIDType) certlist.getCert().get(certlist.getCert().size() - 1);
          cert.getCertDigest().setDigestValue(BASE64Decoder.decode(text.toString()));
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType certlist = UtilXades132.getCompleteCertificateRefs(usigned_props_type).getCertRefs();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType cert = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType) certlist.getCert().get(certlist.getCert().size() - 1);
          cert.getCertDigest().setDigestValue(BASE64Decoder.decode(text.toString()));
        }
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "CompleteRevocationRefs") != -1) {
        // UnsignedProperties
        if (this.xades122) {
          UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          CRLRefsType crls = null;
          OCSPRefsType ocsps = null;
          // The grandparent of DigestValue tells a CRL reference from an OCSP reference, following
          // the stack layout described at the pop above.
          if (elementStack.elementAt(elementStack.size() - 2).equals(this.xadesPrefix + "CRLRef")) {
            crls = usigned_props_type.getCompleteRevocationRefs().getCRLRefs();
            CRLRefType crlref = (CRLRefType) crls.getCRLRef().get(crls.getCRLRef().size() - 1);
            crlref.getDigestAlgAndValue().setDigestValue(BASE64Decoder.decode(text.toString()));
          } else if (elementStack.elementAt(elementStack.size() - 2).equals(this.xadesPrefix + "OCSPRef")) {
            ocsps = usigned_props_type.getCompleteRevocationRefs().getOCSPRefs();
            OCSPRefType ocspref = (OCSPRefType) ocsps.getOCSPRef().get(ocsps.getOCSPRef().size() - 1);
            ocspref.getDigestAlgAndValue().setDigestValue(BASE64Decoder.decode(text.toString()));
          }
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefsType crls = null;
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ocsps = null;
          if (elementStack.elementAt(elementStack.size() - 2).equals(this.xadesPrefix + "CRLRef")) {
            crls = UtilXades132.getCompleteRevocationRefs(usigned_props_type).getCRLRefs();
            rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType crlref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) crls.getCRLRef().get(crls.getCRLRef().size() - 1);
            crlref.getDigestAlgAndValue().setDigestValue(BASE64Decoder.decode(text.toString()));
          } else if (elementStack.elementAt(elementStack.size() - 2).equals(this.xadesPrefix + "OCSPRef")) {
            ocsps = UtilXades132.getCompleteRevocationRefs(usigned_props_type).getOCSPRefs();
            rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType ocspref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ocsps.getOCSPRef().get(ocsps.getOCSPRef().size() - 1);
            ocspref.getDigestAlgAndValue().setDigestValue(BASE64Decoder.decode(text.toString()));
          }
        }

        text = null;
      }
    } else if (qName.equals(this.xmldsigPrefix + "SignatureValue")) {
      collectLevel = 0;
      SignatureValueType signature_value_type = last_sig.getSignatureValue();
      signature_value_type.setValue(BASE64Decoder.decode(text.toString()));
      text = null;
    } else if (qName.equals(this.xmldsigPrefix + "KeyInfo")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "KeyValue")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "RSAKeyValue")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "Modulus")) {
      KeyInfoType keyinfo_type = last_sig.getKeyInfo();
      RSAKeyValueType rsakey_value_type = UtilXMLDSig.getRsaKeyValueType(UtilXMLDSig.getKeyValue(keyinfo_type));
      try {
        rsakey_value_type.setModulus(Base64.decode(new String(text.toString())));
      } catch (Base64DecodingException e) {
        SAXDigiDocFactory.log.writeTrace(10, "Error al obtener el Modulo del RSAKeyValue.");
      }
      text = null;
    } else if (qName.equals(this.xmldsigPrefix + "Exponent")) {
      KeyInfoType keyinfo_type = last_sig.getKeyInfo();
      RSAKeyValueType rsakey_value_type = UtilXMLDSig.getRsaKeyValueType(UtilXMLDSig.getKeyValue(keyinfo_type));
      try {
        rsakey_value_type.setExponent(Base64.decode(new String(text.toString()).getBytes()));
      } catch (Base64DecodingException e) {
        SAXDigiDocFactory.log.writeTrace(10, "Error al obtener el Exponent del RSAKeyValue.");
      }
      text = null;
    } else if (qName.equals(this.xmldsigPrefix + "X509Data")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "X509IssuerName")) {
      if (elementStack.search(this.xmldsigPrefix + "KeyInfo") != -1 && elementStack.search(this.xmldsigPrefix + "X509Data") != -1 && elementStack.search(this.xmldsigPrefix + "X509IssuerSerial") != -1) {
        // Estoy dentro de un X509Data dentro de un KeyInfo
        KeyInfoType keyinfo_type = last_sig.getKeyInfo();
        X509DataType x509data_type = UtilXMLDSig.getX509Data(keyinfo_type);
        if (x509data_type == null) {
          x509data_type = xmldsigFactory.createX509DataType();
        } else if (UtilXMLDSig.getX509IssuerSerial(x509data_type) == null) {
          x509data_type.getX509IssuerSerialOrX509SKIOrX509SubjectName().add(xmldsigFactory.createX509IssuerSerialType());
        }
        UtilXMLDSig.getX509IssuerSerial(x509data_type).setX509IssuerName(new String(text.toString()));
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "IssuerSerial") != -1 && elementStack.search(this.xadesPrefix + "Cert") != -1 && elementStack.search(this.xadesPrefix + "SigningCertificate") != -1) {
        if (this.xades122) {
          SignedSignaturePropertiesType sprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          CertIDListType certlist = sprops_type.getSigningCertificate();
          CertIDType certid = UtilXades122.getLastCert(certlist);
          // getLastCert may return null, and then the name is dropped.
          if (certid != null) {
            X509IssuerSerialType x509issserial_type = certid.getIssuerSerial();
            if (x509issserial_type == null) {
              x509issserial_type = xmldsigFactory.createX509IssuerSerialType();
              certid.setIssuerSerial(x509issserial_type);
            }
            x509issserial_type.setX509IssuerName(new String(text.toString()));
          }
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType sprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType certlist = sprops_type.getSigningCertificate();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certid = UtilXades132.getLastCert(certlist);
          if (certid != null) {
            X509IssuerSerialType x509issserial_type = certid.getIssuerSerial();
            if (x509issserial_type == null) {
              x509issserial_type = xmldsigFactory.createX509IssuerSerialType();
              certid.setIssuerSerial(x509issserial_type);
            }
            x509issserial_type.setX509IssuerName(new String(text.toString()));
          }
        }
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "IssuerSerial") != -1 && elementStack.search(this.xadesPrefix + "Cert") != -1 && elementStack.search(this.xadesPrefix + "CompleteCertificateRefs") != -1) {
        if (this.xades122) {
          UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          CertIDListType certlist = usigned_props_type.getCompleteCertificateRefs().getCertRefs();
          CertIDType certid = UtilXades122.getLastCert(certlist);
          if (certid != null) {
            X509IssuerSerialType x509issserial_type = certid.getIssuerSerial();
            if (x509issserial_type == null) {
              x509issserial_type = xmldsigFactory.createX509IssuerSerialType();
              certid.setIssuerSerial(x509issserial_type);
            }
            x509issserial_type.setX509IssuerName(new String(text.toString()));
          }
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType certlist = UtilXades132.getCompleteCertificateRefs(usigned_props_type).getCertRefs();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certid = UtilXades132.getLastCert(certlist);
          if (certid != null) {
            X509IssuerSerialType x509issserial_type = certid.getIssuerSerial();
            if (x509issserial_type == null) {
              x509issserial_type = xmldsigFactory.createX509IssuerSerialType();
              certid.setIssuerSerial(x509issserial_type);
            }
            x509issserial_type.setX509IssuerName(new String(text.toString()));
          }
        }
        text = null;
      }
    } else if (qName.equals(this.xmldsigPrefix + "X509SerialNumber")) {
      if (elementStack.search(this.xmldsigPrefix + "KeyInfo") != -1 && elementStack.search(this.xmldsigPrefix + "X509Data") != -1 && elementStack.search(this.xmldsigPrefix + "X509IssuerSerial") != -1) {
        // Estoy dentro de un X509Data dentro de un KeyInfo
        KeyInfoType keyinfo_type = last_sig.getKeyInfo();
        X509DataType x509data_type = UtilXMLDSig.getX509Data(keyinfo_type);
        X509IssuerSerialType x509issserial_type = UtilXMLDSig.getX509IssuerSerial(x509data_type);
        x509issserial_type.setX509SerialNumber(new BigInteger(text.toString()));
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "SigningCertificate") != -1 && signedDoc.getVersion().equals("1.3")) {
        X509IssuerSerialType x509issserial_type = null;
        if (this.xades122) {
          SignedSignaturePropertiesType sprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          CertIDListType certlist = sprops_type.getSigningCertificate();
          CertIDType certid = UtilXades122.getLastCert(certlist);
          x509issserial_type = certid.getIssuerSerial();
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType sprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType certlist = sprops_type.getSigningCertificate();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certid = UtilXades132.getLastCert(certlist);
          x509issserial_type = certid.getIssuerSerial();
        }
        try {
          x509issserial_type.setX509SerialNumber(ConvertUtils.string2bigint(text.toString().trim()));
        } catch (DigiDocException ex) {
          SAXDigiDocException.handleException(ex);
        }
        text = null;

      } else if (elementStack.search(this.xadesPrefix + "CompleteCertificateRefs") != -1 && signedDoc.getVersion().equals("1.3")) {
        X509IssuerSerialType x509issserial_type = null;
        if (this.xades122) {
          UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          CertIDListType certlist = usigned_props_type.getCompleteCertificateRefs().getCertRefs();
          CertIDType certid = UtilXades122.getLastCert(certlist);
          x509issserial_type = certid.getIssuerSerial();
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType certlist = UtilXades132.getCompleteCertificateRefs(usigned_props_type).getCertRefs();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certid = UtilXades132.getLastCert(certlist);
          x509issserial_type = certid.getIssuerSerial();
        }
        try {
          x509issserial_type.setX509SerialNumber(ConvertUtils.string2bigint(text.toString().trim()));
        } catch (DigiDocException ex) {
          SAXDigiDocException.handleException(ex);
        }
        text = null;
      }
    } else if (qName.equals(this.xmldsigPrefix + "X509SKI") || qName.equals(this.xadesPrefix + "X509SKI")) {
      if (elementStack.search(this.xmldsigPrefix + "KeyInfo") != -1 && elementStack.search(this.xmldsigPrefix + "X509Data") != -1) {
        KeyInfoType keyinfo_type = last_sig.getKeyInfo();
        JAXBElement el = xmldsigFactory.createX509DataTypeX509SKI(BASE64Decoder.decode(text.toString()));
        UtilXMLDSig.getX509Data(keyinfo_type).getX509IssuerSerialOrX509SKIOrX509SubjectName().add(el);
        text = null;
      }
    } else if (qName.equals(this.xmldsigPrefix + "X509Certificate")) {
      KeyInfoType keyinfo_type = last_sig.getKeyInfo();
      X509DataType x509data_type = UtilXMLDSig.getX509Data(keyinfo_type);
      JAXBElement el = xmldsigFactory.createX509DataTypeX509Certificate(BASE64Decoder.decode(text.toString()));
      x509data_type.getX509IssuerSerialOrX509SKIOrX509SubjectName().add(el);
      text = null;
    } else if (qName.equals(this.xmldsigPrefix + "Object")) {
      Object javabean = null;
      if (content != null && collectLevel > 0) {
        log.writeTrace(30, "Object (datos a firmar): " + content.toString());
        try {
          byte[] decoded = null;
          decoded = content.toString().getBytes(encoding);
          byte[] defined_xml = XMLUtil.setXmlDefinition(decoded, "1.0", encoding);
          // The signature's prefix map supplies the declarations that the Object's children
          // inherit from their ancestors, so the fragment parses on its own.
          byte[] namespace_xml = XMLUtil.setNamespaces(defined_xml, ((SignatureTypeImpl) this.getLastSignature()).getPrefixNamespaceHashtable(), encoding);
          // Canonicalization runs with the same prefix map before the DOM parse.
          byte[] xml_c14n = XMLCanonicalizer.canonicalizeXML(namespace_xml, null, encoding, ((SignatureTypeImpl) this.getLastSignature()).getPrefixNamespaceHashtable());
          Document document = XMLUtil.getDOMParser().parse(new ByteArrayInputStream(xml_c14n));
          if (document != null && !document.getFirstChild().getLocalName().equals("QualifyingProperties")) {
            javabean = document.getFirstChild();
          }
        } catch (IOException e) {
          SAXDigiDocException.handleException(new DigiDocException(31, e.getMessage(), e.fillInStackTrace()));
        } catch (ParserConfigurationException e) {
          javabean = content.toString();
        } catch (Exception ex) {
          javabean = null;
        }
        ObjectType object;
        if (javabean != null && (object = (ObjectType) last_sig.getObject().get(last_sig.getObject().size() - 1)) != null) {
          object.getContent().add(javabean);
        }
      }
    } else if (qName.equals(this.xadesPrefix + "QualifyingPropertiesReference")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "QualifyingProperties")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SignedProperties")) {
      collectLevel = 0;
    } else if (qName.equals(this.xadesPrefix + "SigningTime")) {
      XMLGregorianCalendar factory = null;
      try {
        DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
        factory = dataTypeFactory.newXMLGregorianCalendar(text.toString().trim());

        if (this.xades122) {
          SignedSignaturePropertiesType signedsigprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          signedsigprops_type.setSigningTime(factory);
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signedsigprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          signedsigprops_type.setSigningTime(factory);

        }
        text = null;
      } catch (DatatypeConfigurationException e) {
        SAXDigiDocException.handleException(new DigiDocException(40, e.getMessage(), e.fillInStackTrace()));
      }
    } else if (qName.equals(this.xadesPrefix + "SignerRole")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "ClaimedRole")) {
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        AnyType role = null;
        role = xades122Factory.createAnyType();
        role.getContent().add(text.toString());
        signed_sig_props_type.getSignerRole().getClaimedRoles().getClaimedRole().add(role);
        text = null;
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.AnyType role = null;
        role = xades132Factory.createAnyType();
        role.getContent().add(text.toString());
        signed_sig_props_type.getSignerRole().getClaimedRoles().getClaimedRole().add(role);
        text = null;
      }
    } else if (qName.equals(this.xadesPrefix + "SPURI")) {
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        SignaturePolicyIdentifierType sigpolid = signed_sig_props_type.getSignaturePolicyIdentifier();
        SigPolicyQualifiersListType sigpolqualifiers = sigpolid.getSignaturePolicyId().getSigPolicyQualifiers();
        AnyType anyType = (AnyType) sigpolqualifiers.getSigPolicyQualifier().get(sigpolqualifiers.getSigPolicyQualifier().size() - 1);
        anyType.getContent().add(xades122Factory.createSPURI(text.toString()));
        text = null;
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType sigpolid = signed_sig_props_type.getSignaturePolicyIdentifier();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SigPolicyQualifiersListType sigpolqualifiers = sigpolid.getSignaturePolicyId().getSigPolicyQualifiers();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.AnyType anyType = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.AnyType) sigpolqualifiers.getSigPolicyQualifier().get(sigpolqualifiers.getSigPolicyQualifier().size() - 1);
        anyType.getContent().add(xades132Factory.createSPURI(text.toString()));
        text = null;
      }
    } else if (qName.equals(this.xadesPrefix + "IssuerSerial")) {
      signedDoc.getVersion().equals("1.3");
    } else if (qName.equals(this.xadesPrefix + "UnsignedSignatureProperties")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SignaturePolicyIdentifier")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SignaturePolicyId")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SigPolicyId")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "Identifier") && elementStack.search(this.xadesPrefix + "SigPolicyId") != -1) {
      // fin de SigPolicyId
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        SignaturePolicyIdentifierType photon_spi = signed_sig_props_type.getSignaturePolicyIdentifier();
        photon_spi.getSignaturePolicyId().getSigPolicyId().getIdentifier().setValue(text.toString());
        text = null;
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType photon_spi = signed_sig_props_type.getSignaturePolicyIdentifier();
        photon_spi.getSignaturePolicyId().getSigPolicyId().getIdentifier().setValue(text.toString());
        text = null;
      }
    } else if (qName.equals(this.xadesPrefix + "SigPolicyHash")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SignaturePolicyImplied")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SignatureProductionPlace")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "City")) {
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        SignatureProductionPlaceType sigprodplace = signed_sig_props_type.getSignatureProductionPlace();
        sigprodplace.setCity(text.toString());
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignatureProductionPlaceType sigprodplace = signed_sig_props_type.getSignatureProductionPlace();
        sigprodplace.setCity(text.toString());
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "StateOrProvince")) {
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        SignatureProductionPlaceType sigprodplace = signed_sig_props_type.getSignatureProductionPlace();
        sigprodplace.setStateOrProvince(text.toString());
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignatureProductionPlaceType sigprodplace = signed_sig_props_type.getSignatureProductionPlace();
        sigprodplace.setStateOrProvince(text.toString());
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "CountryName")) {
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        SignatureProductionPlaceType sigprodplace = signed_sig_props_type.getSignatureProductionPlace();
        sigprodplace.setCountryName(text.toString());
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignatureProductionPlaceType sigprodplace = signed_sig_props_type.getSignatureProductionPlace();
        sigprodplace.setCountryName(text.toString());
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "PostalCode")) {
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        SignatureProductionPlaceType sigproc_type = signed_sig_props_type.getSignatureProductionPlace();
        sigproc_type.setPostalCode(text.toString());
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignatureProductionPlaceType sigproc_type = signed_sig_props_type.getSignatureProductionPlace();
        sigproc_type.setPostalCode(text.toString());
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "SignedDataObjectProperties")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "DataObjectFormat")) {
      if (this.xades122) {
        SignedDataObjectPropertiesType dataobjectprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedDataObjectProperties();
        DataObjectFormatType dataobjformat_type = null;
        dataobjformat_type = xades122Factory.createDataObjectFormatType();
        dataobjformat_type.setDescription(content.toString());
        dataobjectprops_type.getDataObjectFormat().add(dataobjformat_type);
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedDataObjectPropertiesType dataobjectprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedDataObjectProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DataObjectFormatType dataobjformat_type = null;
        dataobjformat_type = xades132Factory.createDataObjectFormatType();
        dataobjformat_type.setDescription(content.toString());
        dataobjectprops_type.getDataObjectFormat().add(dataobjformat_type);
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "UnsignedProperties")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SignatureTimeStamp")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "Include")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "EncapsulatedTimeStamp")) {
      if (elementStack.search(this.xadesPrefix + "UnsignedProperties") != -1 && elementStack.search(this.xadesPrefix + "SignatureTimeStamp") != -1) {
        if (this.xades122) {
          EncapsulatedPKIDataType encapsulatedData = xades122Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          UnsignedSignaturePropertiesType unsignedprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          TimeStampType timestamp_type = UtilXades122.getLastSignatureTimeStamp(unsignedprops_type);
          timestamp_type.setEncapsulatedTimeStamp(encapsulatedData);
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulatedData = xades132Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType unsignedprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          XAdESTimeStampType timestamp_type = UtilXades132.getLastSignatureTimeStamp(unsignedprops_type);
          timestamp_type.getEncapsulatedTimeStampOrXMLTimeStamp().add(encapsulatedData);
        }
      } else if (elementStack.search(this.xadesPrefix + "UnsignedProperties") != -1 && elementStack.search(this.xadesPrefix + "SigAndRefsTimeStamp") != -1) {
        if (this.xades122) {
          EncapsulatedPKIDataType encapsulatedData = xades122Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          UnsignedSignaturePropertiesType unsignedprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          TimeStampType timestamp_type = UtilXades122.getLastSigAndRefsTimeStamp(unsignedprops_type);
          timestamp_type.setEncapsulatedTimeStamp(encapsulatedData);
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulatedData = xades132Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType unsignedprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          XAdESTimeStampType timestamp_type = UtilXades132.getLastSigAndRefsTimeStamp(unsignedprops_type);
          timestamp_type.getEncapsulatedTimeStampOrXMLTimeStamp().add(encapsulatedData);
        }
      } else if (elementStack.search(this.xadesPrefix + "UnsignedProperties") != -1 && elementStack.search(this.xadesPrefix + "RefsOnlyTimeStamp") != -1) {
        if (this.xades122) {
          EncapsulatedPKIDataType encapsulatedData = xades122Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          UnsignedSignaturePropertiesType unsignedprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          TimeStampType timestamp_type = UtilXades122.getLastRefsOnlyTimeStamp(unsignedprops_type);
          timestamp_type.setEncapsulatedTimeStamp(encapsulatedData);
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulatedData = xades132Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType unsignedprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          XAdESTimeStampType timestamp_type = UtilXades132.getLastRefsOnlyTimeStamp(unsignedprops_type);
          timestamp_type.getEncapsulatedTimeStampOrXMLTimeStamp().add(encapsulatedData);
        }
      } else if (elementStack.search(this.xadesPrefix + "UnsignedProperties") != -1 && elementStack.search(this.xadesPrefix + "ArchiveTimeStamp") != -1) {
        if (this.xades122) {
          EncapsulatedPKIDataType encapsulatedData = xades122Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          UnsignedSignaturePropertiesType unsignedprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          TimeStampType timestamp_type = UtilXades122.getLastArchiveTimeStamp(unsignedprops_type);
          timestamp_type.setEncapsulatedTimeStamp(encapsulatedData);
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulatedData = xades132Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType unsignedprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          XAdESTimeStampType timestamp_type = UtilXades132.getLastArchiveTimeStamp(unsignedprops_type);
          timestamp_type.getEncapsulatedTimeStampOrXMLTimeStamp().add(encapsulatedData);
        }
      }
      // Ends collection, including the collection that SignatureTimeStamp started.
      collectLevel = 0;
      text = null;
    } else if (qName.equals(this.xadesPrefix + "EncapsulatedX509Certificate")) {
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        CertificateValuesType certvs_type = null;
        EncapsulatedPKIDataType encapsulateData = null;
        encapsulateData = xades122Factory.createEncapsulatedPKIDataType();
        certvs_type = usigned_props_type.getCertificateValues();
        encapsulateData.setValue(BASE64Decoder.decode(text.toString()));
        certvs_type.getEncapsulatedX509CertificateOrOtherCertificate().add(encapsulateData);
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertificateValuesType certvs_type = null;
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulateData = null;
        encapsulateData = xades132Factory.createEncapsulatedPKIDataType();
        certvs_type = UtilXades132.getCertificateValues(usigned_props_type);
        encapsulateData.setValue(BASE64Decoder.decode(text.toString()));
        certvs_type.getEncapsulatedX509CertificateOrOtherCertificate().add(encapsulateData);
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "EncapsulatedCRLValue")) {
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        RevocationValuesType revvs_type = null;
        EncapsulatedPKIDataType encapsulateData = null;
        encapsulateData = xades122Factory.createEncapsulatedPKIDataType();
        revvs_type = usigned_props_type.getRevocationValues();
        encapsulateData.setValue(BASE64Decoder.decode(text.toString()));
        revvs_type.getCRLValues().getEncapsulatedCRLValue().add(encapsulateData);
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.RevocationValuesType revvs_type = null;
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulateData = null;
        encapsulateData = xades132Factory.createEncapsulatedPKIDataType();
        revvs_type = UtilXades132.getRevocationValues(usigned_props_type);
        encapsulateData.setValue(BASE64Decoder.decode(text.toString()));
        revvs_type.getCRLValues().getEncapsulatedCRLValue().add(encapsulateData);
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "EncapsulatedOCSPValue")) {
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        RevocationValuesType revvs_type = null;
        EncapsulatedPKIDataType encapsulateData = null;
        encapsulateData = xades122Factory.createEncapsulatedPKIDataType();
        revvs_type = usigned_props_type.getRevocationValues();
        encapsulateData.setValue(BASE64Decoder.decode(text.toString()));
        revvs_type.getOCSPValues().getEncapsulatedOCSPValue().add(encapsulateData);
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.RevocationValuesType revvs_type = null;
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulateData = null;
        encapsulateData = xades132Factory.createEncapsulatedPKIDataType();
        revvs_type = UtilXades132.getRevocationValues(usigned_props_type);
        encapsulateData.setValue(BASE64Decoder.decode(text.toString()));
        revvs_type.getOCSPValues().getEncapsulatedOCSPValue().add(encapsulateData);
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "Issuer")) {
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        CompleteRevocationRefsType comp_rev_refs = usigned_props_type.getCompleteRevocationRefs();
        CRLRefType crlref = (CRLRefType) comp_rev_refs.getCRLRefs().getCRLRef().get(comp_rev_refs.getCRLRefs().getCRLRef().size() - 1);
        crlref.getCRLIdentifier().setIssuer(text.toString());
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType comp_rev_refs = UtilXades132.getCompleteRevocationRefs(usigned_props_type);
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType crlref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) comp_rev_refs.getCRLRefs().getCRLRef().get(comp_rev_refs.getCRLRefs().getCRLRef().size() - 1);
        crlref.getCRLIdentifier().setIssuer(text.toString());
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "IssueTime")) {
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        CompleteRevocationRefsType comp_rev_refs = usigned_props_type.getCompleteRevocationRefs();
        CRLRefType crlref = (CRLRefType) comp_rev_refs.getCRLRefs().getCRLRef().get(comp_rev_refs.getCRLRefs().getCRLRef().size() - 1);
        CRLIdentifierType crlident = crlref.getCRLIdentifier();
        try {
          DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
          crlident.setIssueTime(dataTypeFactory.newXMLGregorianCalendar(text.toString().trim()));
          text = null;
        } catch (DatatypeConfigurationException e) {
          e.printStackTrace();
        }
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType comp_rev_refs = UtilXades132.getCompleteRevocationRefs(usigned_props_type);
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType crlref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) comp_rev_refs.getCRLRefs().getCRLRef().get(comp_rev_refs.getCRLRefs().getCRLRef().size() - 1);
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLIdentifierType crlident = crlref.getCRLIdentifier();
        try {
          DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
          crlident.setIssueTime(dataTypeFactory.newXMLGregorianCalendar(text.toString().trim()));
          text = null;
        } catch (DatatypeConfigurationException e) {
          e.printStackTrace();
        }
      }
    } else if (qName.equals(this.xadesPrefix + "Number")) {
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        CompleteRevocationRefsType comp_rev_refs = usigned_props_type.getCompleteRevocationRefs();
        CRLRefType crlref = (CRLRefType) comp_rev_refs.getCRLRefs().getCRLRef().get(comp_rev_refs.getCRLRefs().getCRLRef().size() - 1);
        crlref.getCRLIdentifier().setNumber(new BigInteger(text.toString()));
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType comp_rev_refs = UtilXades132.getCompleteRevocationRefs(usigned_props_type);
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType crlref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) comp_rev_refs.getCRLRefs().getCRLRef().get(comp_rev_refs.getCRLRefs().getCRLRef().size() - 1);
        crlref.getCRLIdentifier().setNumber(new BigInteger(text.toString()));
      }
      text = null;
    }

    if (collectLevel != 1 && collectLevel > 1 && this.collectors != null) {
      this.collectors.size();
    }
    if (collectLevel != 0 && collectLevel > 0 && this.collectors != null) {
      this.collectors.size();
    }

    // Example: "xades:Foo" gives the local name "Foo"; a name without ':' is used as it is.
    String compareQNameToCompareXML = qName;
    int pos;
    if ((pos = qName.indexOf(":")) > 0) {
      compareQNameToCompareXML = qName.substring(pos + 1);
    }
    // At collection depth 1, an element that isXsdOnlyElement reports as unhandled has its
    // collected fragment completed with the XAdES and xmldsig namespace declarations. The result
    // is only logged, and any error in this block is swallowed.
    if (this.collectLevel == 1 && this.isXsdOnlyElement(compareQNameToCompareXML)) {
      try {
        String qNameTagComplete = content.toString();

        log.writeTrace(30, "Encontrado un elemento no tratado del esquema. Lo guardamos para asociarlo al ultimo Signature.");
        log.writeTrace(30, "Encontrado elemento generico: " + compareQNameToCompareXML);
        log.writeTrace(30, "Tag completo = " + qNameTagComplete);

        // Si el primer tag no declara los ns de XAdES y XMLDSig, se los aniadimos
        String firtsTag = qNameTagComplete.substring(0, qNameTagComplete.indexOf(">"));
        String ns = " xmlns" + ((this.signedDoc.getPrefixXades().equals("")) ? "" : ":") + this.signedDoc.getPrefixXades() + "=\"" + xadesNamespace + "\"";
        if (firtsTag.indexOf(ns) < 0) {
          qNameTagComplete = qNameTagComplete.replaceFirst(">", ns + ">");
        }
        ns = " xmlns" + ((this.signedDoc.getPrefixXMLSig().equals("")) ? "" : ":") + this.signedDoc.getPrefixXMLSig() + "=\"" + xmlSigNamespace + "\"";
        if (firtsTag.indexOf(ns) < 0) {
          qNameTagComplete = qNameTagComplete.replaceFirst(">", ns + ">");
        }
        log.writeTrace(30, "Tag completo tras el tratamiento de ns = " + qNameTagComplete);
        // Only the unmarshaller's event handler changes here; the completed tag is not
        // unmarshalled in this method.
        unmarshaller.setEventHandler(new XMLErrorHandler());
      } catch (Throwable e) {
      }
    }

    // Al cerrar estos elementos no firmados se deja de recoger contenido
    if (qName.equals(this.xadesPrefix + "CompleteCertificateRefs") ||
        qName.equals(this.xadesPrefix + "CompleteRevocationRefs") ||
        qName.equals(this.xadesPrefix + "SigAndRefsTimeStamp") ||
        qName.equals(this.xadesPrefix + "RefsOnlyTimeStamp") ||
        qName.equals(this.xadesPrefix + "CertificateValues") ||
        qName.equals(this.xadesPrefix + "RevocationValues") ||
        qName.equals(this.xadesPrefix + "ArchiveTimeStamp")) {
      collectLevel = 0;
      content = null;
    }
  }



  

  
  
  
  /**
   * SAX may deliver one text node in several calls, so each chunk is appended to every open
   * buffer: text, content and each collector.
   */
  public void characters(char[] arg0, int arg1, int arg2) {
    String nuevo = new String(arg0,arg1, arg2);

    if (text != null) {
      text.append(nuevo);
    }

    if (content != null) {
      content.append(nuevo);
    }
    
    if (collectors != null && collectors.size()>0) {
      for (int i=0; i < collectors.size(); i++) {
        if  ((StringBuffer)collectors.get(i) != null) {
          ((StringBuffer)collectors.get(i)).append(nuevo);        
        }
      }
    }    
  }

  /**
   * Searches elements with the given local name in any namespace. Without a namespace filter every
   * match is visited and the last one's prefix is returned. With a filter, the first match whose
   * namespace URI contains the filter string returns at once. Prefixes come back with a trailing
   * colon; null means an unprefixed match and "" means no match at all.
   */
  public String getXMLPrefix(org.w3c.dom.Document elemento, String xmlns, String namespace) {
    String XMLPrefix = ""; //No hemos conseguido ningun prefijo.

    NodeList nodo;

    Node element;

    log.writeTrace(20, "Entrando a getXMLPrefix");

    if ( (nodo = elemento.getElementsByTagNameNS("*", xmlns)) == null) {
      log.writeTrace(30, "No hay ningún nodo");
    }
    else {
      int tamaño = nodo.getLength();
      log.writeTrace(30, "Total firmas: " + tamaño);

      if (tamaño > 0) {

        for (int i = 0; i < tamaño; i++) {
          if ( (element = nodo.item(i)) != null) {
            String ns;

            // An unprefixed element gives null, which tells the caller there is no prefix;
            // readSignedDoc turns it into "".
            if ( (ns = element.getPrefix()) == null) {
              XMLPrefix = null;
            }
            else {
              XMLPrefix = ns + ":";
            }

            log.writeTrace(30, "Prefijo: " + XMLPrefix);

            if ( (namespace != null) && ! ("".equals(namespace))) {

              String encontrado = element.getNamespaceURI();
              log.writeTrace(30, "Prefijo: " + encontrado);

              // This is a substring match, so a filter of "xmldsig" accepts any URI that contains
              // that text.
              if ( (encontrado != null) &&
                  (encontrado.indexOf(namespace) != -1)) {

                return XMLPrefix;
              } //Fin if namespace.indexOf().
          } // fin namespace != null
      }
      else {
        log.writeTrace(30, "Nodo nulo.");
      }
    }
    } // fin tamaño > 0
    }

    log.writeTrace(20, "Saliendo de getXMLPrefix");
    return XMLPrefix;
  }

  /**
   * Obtiene el prefijo de un nodo si lo tiene.
   * @param documento a buscar
   * @param xmlns noda a buscar
   */
  public String getXMLPrefix(String documento, String xmlns) {
    // Finds the first occurrence of ":" + xmlns past position 0 and walks back to the nearest '<'.
    // The prefix is the text from after that '<' up to and including the colon, so "<ds:Signature"
    // gives "ds:". The result is also set as the library-wide xmldsig prefix in Constants, which
    // is static state.
    String salida = "";
    int tam = 0;
    if ((tam = documento.indexOf(":" + xmlns)) > 0) {
      for (int i = tam; i >= 0; i--) {
        if (documento.substring(i, i + 1).equals("<")) {
          salida = documento.substring(i + 1, tam + 1);
          break;
        }
      }
    }
    else {
      salida = "";
    }
    try {
      Constants.setSignatureSpecNSprefix(salida);
    }
    catch (XMLSecurityException ex) {
      log.writeTrace(10, "Error estableciendo prefijo xmldsig por defecto");
    }
    log.writeTrace(20, "Prefijo: " + salida);
    return salida;
  }

  /**
   * Decodes the bytes with the platform default charset before searching.
   */
  public String getXMLPrefix(byte[] documento, String xmlns) {
    return getXMLPrefix(new String(documento), xmlns);
  }
  
  /**
   * Tells whether an Id names a SignedProperties element. The local name after the first ':' is
   * compared without regard to case, so "xades:SignedProperties" and "SignedProperties" both
   * match. A missing node or any exception gives false.
   */
  private static boolean isSignedPropertiesReference(Document document, String reference) {
    try {
      Node node = null;
      
      if ( (node = XMLUtil.getNodeById(document,reference)) == null ) {
        return false;
      } else {
        int pos = 0;
        if ( (pos = node.getNodeName().indexOf(":")+1) != 0) { //Tiene prefijo. 
          if (node.getNodeName().substring(pos).equalsIgnoreCase("SignedProperties")) {
            log.writeTrace(30, "Encontrada referencia a SignedProperties con prefijo, no es un DataFile...");
            return true;
          } else {
            return false;
          }
        } else {
          if ( node.getNodeName().equalsIgnoreCase("SignedProperties")) {
            log.writeTrace(30, "Encontrada referencia a SignedProperties, no es un DataFile...");
            return true;
          } else {
            return false;
          }
        }
      }
      
    } catch (Exception e) {
      log.writeTrace(10, "Error: " + TBSException.getStackTrace(e));
    }
    
    return false;
  }


  
  /**
   * Returns true for a local name that the xmldsig factory can create through a no-argument create
   * method of that name but that has no class of that name in a fixed package. Names in
   * signatureElementNames return false first. getMethod throws rather than returning null, so
   * names without such a method end in the NoSuchMethodException catch.
   */
  private boolean isXsdOnlyElement(String name) {
    log.writeTrace(30, "Entrando en isJaxbElement");
    
    if (this.signatureElementNames.get(name) != null)
      return false;
    
    try {
      Method m = xmldsigFactory.getClass().getMethod("create" + name, null);
      String fullElementName = "com.tbsolutions.asf.signatureserver.xades.data." + name;
      
      if (m == null)
        return false;
      else {
        log.writeTrace(30, "Existe el metodo create" + name +" luego es un XSD");
        try {
          Class.forName(fullElementName);
          return false;
        } catch (ClassNotFoundException cnfe) {
          log.writeTrace(30, "No existe la clase, luego es un XSD no tratado por digidoc!");
          return true;
        }
      }
    } catch (SecurityException e) {
      return false;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }
  
  /**
   * Rebuilds the skip set with the same twelve names that startDocument uses.
   */
  private void initSkipNames() {
    signatureElementNames = new Hashtable();
    signatureElementNames.put("UnsignedSignatureProperties", Boolean.TRUE);
    signatureElementNames.put("SignatureTimeStamp", Boolean.TRUE);
    signatureElementNames.put("CanonicalizationMethod", Boolean.TRUE);
    signatureElementNames.put("DigestValue", Boolean.TRUE);
    signatureElementNames.put("DigestMethod", Boolean.TRUE);
    signatureElementNames.put("Transform", Boolean.TRUE);
    signatureElementNames.put("Transforms", Boolean.TRUE);
    signatureElementNames.put("SignedSignatureProperties", Boolean.TRUE);
    signatureElementNames.put("SigningTime", Boolean.TRUE);
    signatureElementNames.put("SigningCertificate", Boolean.TRUE);
    signatureElementNames.put("SignatureMethod", Boolean.TRUE);
    signatureElementNames.put("SignerRole", Boolean.TRUE);
  }
  
  /**
   * Builds prefix-to-URI pairs from the declarations. A later entry for the same prefix overwrites
   * an earlier one, so with the vector in document order the innermost declaration wins.
   */
  private static Hashtable toPrefixMap(Vector v) {
    Hashtable h = new Hashtable();
    
    for (int i=0; i < v.size(); i++) {
      ElementPrefixNamespace epns = (ElementPrefixNamespace)v.get(i);
      h.put(epns.getPrefix(), epns.getNameSpace());
    }
    
    return h;
    
  }
  

}

/*
 * Wraps one Apache XML Security XMLSignature, held in the signature field, both to build new
 * signatures and to read and verify existing ones. Building starts with createXMLSignatureDocument
 * and continues with addDocument, addKeyInfo and setObject. It ends with sign, which reaches
 * signTimed with an optional list of JCE providers tried in turn. Reading starts with setNode: it
 * locates the Signature element and stores the certificate, CRLs, issuer and serial, subject key
 * identifier, signing date and RFC timestamp in fields that the getters, checkSignature and
 * verifyTimeStamp use afterwards. checkNode and getSignedXML work on the documents passed to them
 * and build their own signature objects instead of using that field.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogConstants;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLAddDocumentException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLAddKeyInfoException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLCheckSignatureException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLCreateSignatureException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLNodeCheckException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLNodeCreateException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLSignException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.BasicText;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLCanonicalizer;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLConstants;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.dal.TransformDAL;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.dal.XMLDsigDAL;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.resolvers.AsfExternalResolver;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.resolvers.AsfExternalResolverAfter;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.resolvers.DetachedDataResolver;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.XMLDSigServer;
import rallelio.libs.org.apache.commons.jxpath.JXPathContext;
import rallelio.libs.org.apache.commons.jxpath.Pointer;
import rallelio.libs.org.apache.xml.security.Init;
import rallelio.libs.org.apache.xml.security.algorithms.JCEMapper;
import rallelio.libs.org.apache.xml.security.algorithms.SignatureAlgorithm;
import rallelio.libs.org.apache.xml.security.c14n.Canonicalizer;
import rallelio.libs.org.apache.xml.security.exceptions.XMLSecurityException;
import rallelio.libs.org.apache.xml.security.keys.KeyInfo;
import rallelio.libs.org.apache.xml.security.keys.content.X509Data;
import rallelio.libs.org.apache.xml.security.keys.content.x509.XMLX509IssuerSerial;
import rallelio.libs.org.apache.xml.security.keys.keyresolver.KeyResolverException;
import rallelio.libs.org.apache.xml.security.signature.ObjectContainer;
import rallelio.libs.org.apache.xml.security.signature.Reference;
import rallelio.libs.org.apache.xml.security.signature.ReferenceNotInitializedException;
import rallelio.libs.org.apache.xml.security.signature.SignedInfo;
import rallelio.libs.org.apache.xml.security.signature.XMLSignature;
import rallelio.libs.org.apache.xml.security.signature.XMLSignatureException;
import rallelio.libs.org.apache.xml.security.signature.XMLSignatureInput;
import rallelio.libs.org.apache.xml.security.transforms.Transforms;
import rallelio.libs.org.apache.xml.security.transforms.params.XPathContainer;
import rallelio.libs.org.apache.xml.security.utils.Base64;
import rallelio.libs.org.apache.xml.security.utils.HelperNodeList;
import rallelio.libs.org.apache.xml.security.utils.SignerOutputStream;
import rallelio.libs.org.apache.xml.security.utils.XMLUtils;
import rallelio.libs.org.apache.xml.security.utils.resolver.ResourceResolver;
import rallelio.libs.org.apache.xpath.XPathAPI;

/** Implementacion de XMLDsigDAL sobre Apache XML Security. */
public class ApacheXMLDsig
implements XMLDsigDAL {

    private static Log log = UtilLogs.getLog(ApacheXMLDsig.class);
    /**
     * Set to true by setNode as soon as a KeyInfo is present and never set back to false, so it
     * reflects any earlier setNode call on this instance.
     */
    private boolean keyInfoFound = false;
    /**
     * Set to true by setNode only when a certificate was obtained, either from X509Data or through
     * a RetrievalMethod; nothing resets it.
     */
    private boolean certificateFound = false;
    /**
     * Signer certificate published by setNode: the first entry of the chain arranged from the
     * X509Data certificates, or the certificate resolved through a RetrievalMethod.
     */
    private X509Certificate certificate = null;
    /**
     * Signing time read by setNode from a SignatureProperty whose Id starts with TimeStamp;
     * cleared at the start of each setNode call and left null when no complete date and time is
     * found.
     */
    private Date signatureDate = null;
    /**
     * Base64 text of an RFC timestamp reply, found by setNode under a SignatureProperty whose Id
     * starts with RFCTimeStamp; verifyTimeStamp sends it for verification.
     */
    private String timestampB64;
    /**
     * Signature this instance works on. createXMLSignatureDocument replaces it when building, and
     * setNode replaces it as its very last step when reading; most other instance methods
     * dereference it without a null check.
     */
    private XMLSignature signature = null;
    /** Contexto de namespaces para las consultas XPath. */
    private org.w3c.dom.Element namespaceContext = null;
    /** Lista de todas las CRLs */
    private java.util.Vector crlList = new java.util.Vector();
    /**
     * Issuer name and serial number are stored by setNode only as a pair, when a single
     * X509IssuerSerial entry supplied both values.
     */
    private String issuer = null;
    private java.math.BigInteger serialNumber = null;
    /**
     * First non-empty subject key identifier that setNode met while walking the X509Data elements.
     */
    private byte[] subjectKeyIdentifier = null;
    /** Digest precalculado que sustituye a los datos de una referencia al verificar */
    private byte[] hashValue = null;
    /**
     * Class names handed to ResourceResolver in the static block; the detached resolver's class
     * comes from configuration rather than from a class literal.
     */
    private static String asfExternalResolverName = AsfExternalResolver.class.getName();
    private static String asfExternalResolverAfterName = AsfExternalResolverAfter.class.getName();
    private static String detachedResolverName = UtilProperties.getPropertyAsString(
        "rallelio.libs.com.tbsolutions.xmlcomponent.DetachedResolver.class");

    /** Registra los resolvedores propios: dos al principio y uno al final */
    static {
        // Library initialisation runs before any resolver is registered. The detached and external
        // resolvers are put at the start of the library's resolver list, ahead of those already
        // there, while the after resolver is appended at the end behind them.
        Init.init();
        ResourceResolver.registerAtStart(detachedResolverName);
        ResourceResolver.registerAtStart(asfExternalResolverName);
        ResourceResolver.register(asfExternalResolverAfterName);
    }

    /**
     * Builds the namespace context element that the XPathAPI queries in getSignedXML resolve
     * prefixes against, stores it in namespaceContext and returns it. With a configured prefix,
     * for example ds, XMLUtils.createDSctx binds that prefix to the XML Signature namespace. With
     * a null or empty prefix, a plain element declaring that namespace as the default is created
     * instead.
     */
    public Element obtainContext(Document doc) {
        if (XMLDSigServer.getPREFIX() != null && !"".equals(XMLDSigServer.getPREFIX())) {
            namespaceContext = XMLUtils.createDSctx(doc, XMLDSigServer.getPREFIX(),
                "http://www.w3.org/2000/09/xmldsig#");
        }
        else {
            namespaceContext = doc.createElementNS(null, "namespaceContext");
            namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns",
                                            "http://www.w3.org/2000/09/xmldsig#");
        }
        return namespaceContext;
    }

    /**
     * Finds the Signature element at or under node and wraps it in a new XMLSignature, without
     * touching the signature field. Matching goes by the node's own name first, then by an XPath
     * search below node, then by the same checks on the child returned by
     * XMLUtil.getFirstChildValid. Library errors become XMLNodeCreateException.
     */
    public java.lang.Object obtainNewElementSignature(Node node) throws XMLNodeCreateException {

        XMLSignature signature = null;
        org.w3c.dom.Element signatureTag = null;
        try {

            //Busca el nodo a partir de la raiz
            if (node.getNodeName().equals(XMLDSigServer.getPREFIX() + ":Signature")) {
                signatureTag = (org.w3c.dom.Element) node;
            }
            else if (node.getNodeName().equals("Signature") || node.getNodeName().endsWith(":Signature")) {
                signatureTag = (org.w3c.dom.Element) node;
            }
            else {
                // The local-name() test matches a Signature element under any prefix or namespace;
                // the plain //Signature query is tried only if that test yields no node.
                JXPathContext jxpath = JXPathContext.newContext(node);
                Pointer p = jxpath.getPointer("//*[local-name()='Signature']");
                signatureTag = (org.w3c.dom.Element) p.getNode();
                if (signatureTag == null) {
                    p = jxpath.getPointer("//Signature");
                    signatureTag = (org.w3c.dom.Element) p.getNode();
                }
            }

            // Si no encuentra el nodo, lo busca desde los nodos siguientes a la raiz
            if (signatureTag == null) {
                // Second attempt, starting from the child given by XMLUtil.getFirstChildValid, for
                // callers that pass a node above the signature. Unlike the first attempt, the
                // XPath search here uses the configured prefix literally instead of local-name().
                Node hijoSignatureTag = XMLUtil.getFirstChildValid(node);
                if (hijoSignatureTag.getNodeName().equals(XMLDSigServer.getPREFIX() + ":Signature")) {
                    signatureTag = (org.w3c.dom.Element) hijoSignatureTag;
                }
                else if (hijoSignatureTag.getNodeName().equals("Signature") ||
                         hijoSignatureTag.getNodeName().endsWith(":Signature")) {
                    signatureTag = (org.w3c.dom.Element) hijoSignatureTag;
                }
                else {
                    JXPathContext jxpath = JXPathContext.newContext(hijoSignatureTag);
                    Pointer p = jxpath.getPointer("//" + XMLDSigServer.getPREFIX() +
                        ":Signature");
                    signatureTag = (org.w3c.dom.Element) p.getNode();
                    if (signatureTag == null) {
                        p = jxpath.getPointer("//Signature");
                        signatureTag = (org.w3c.dom.Element) p.getNode();
                    }
                }
            }
            signature = new XMLSignature((org.w3c.dom.Element) signatureTag, "");
        }
        catch (XMLSignatureException e) {
            // XMLSignatureException is a subclass of XMLSecurityException, so it has to be caught
            // first. The two cases map to different messages, and the original exception appears
            // only in the trace.
            log.writeTrace(10, "Error creando firma " + TBSException.getStackTrace(e));
            throw new XMLNodeCreateException("Error generando el nodo XMLSignature");
        }
        catch (XMLSecurityException e) {
            log.writeTrace(10, "Error creando firma " + TBSException.getStackTrace(e));
            throw new XMLNodeCreateException("Error de seguridad");
        }

        return signature;
    }

    /** Accede a la lista de signatures de un documento XMLDsig
     *  @param doc El documento XML a tratar
     *  @return nodeList La lista de signatures
     *  @throws XMLNodeCreateException Si se produce alguna excepción
     */
    public org.w3c.dom.NodeList obtainNodeListSignature(Document doc) throws XMLNodeCreateException {

        org.w3c.dom.NodeList nodeList = null;

        // Creates the namespace context on first use. getSignedXML calls this method before its
        // XPath queries that pass namespaceContext, so that order matters there.
        if (namespaceContext == null) {
            obtainContext(doc);
        }

        // When the document root is itself the Signature, as in an enveloping signature, a
        // one-element list holding the root is returned so callers can still use item(0). The root
        // is tested against prefix:Signature first and then against plain Signature.
        if (doc.getDocumentElement().getTagName().equals(XMLDSigServer.getPREFIX() + ":Signature")) {
            HelperNodeList aux = new HelperNodeList();
            aux.appendChild(doc.getDocumentElement());
            return aux;
        }
        else if (doc.getDocumentElement().getTagName().equals("Signature")) {
            HelperNodeList aux = new HelperNodeList();
            aux.appendChild(doc.getDocumentElement());
            return aux;

        }
        else if (XMLDSigServer.getPREFIX().equals("")) {
            log.writeTrace(30, "Buscando nodos Signature");
            nodeList = doc.getElementsByTagName("Signature");
        }
        else {
            log.writeTrace(30, "Buscando nodos ds:Signature");
            nodeList = doc.getElementsByTagNameNS(XMLConstants.xmlns_xmldsig, "Signature");
        }

        return nodeList;
    }

    /**
     *
     * @param node
     * @param arrayByte
     * @param idTagData
     * @return boolean
     * @throws XMLNodeCheckException
     * Comprueba la firma y el hash del contenido de referencia a la firma
     */
    public boolean checkNode(org.w3c.dom.Node node, byte[] arrayByte, String idTagData) throws XMLNodeCheckException {

        log.writeTrace(20, "Entrando en checkNode.");

        XMLSignature signature = null;
        boolean embedded = false;
        boolean detached = false;

        org.w3c.dom.Element elementValue = null;
        Transforms transforms = null;
        XMLSignatureInput semilla = null;
        XMLSignatureInput xmlInput = null;
        try {
            // A local XMLSignature is built here; the signature field used by checkSignature is
            // neither read nor changed.
            signature = (XMLSignature) obtainNewElementSignature(node);

            DocumentBuilder parser = XMLUtil.getDOMParser();
            // arrayByte is parsed with the component's parser into a separate document, so ids are
            // looked up there and not in the document that holds node.
            Document doc = parser.parse(new ByteArrayInputStream(arrayByte));
            for (int i = 0; i < signature.getSignedInfo().getLength(); i++) {
                // The flags are reset for each reference, so the kind found for one reference does
                // not carry over to the next.
                embedded = false;
                detached = false;
                // A reference is detached when its URI is neither empty nor a same-document
                // fragment. URIs "" and "#data" are not detached, while a relative name such as
                // doc.xml is.
                if (!signature.getSignedInfo().item(i).getURI().equals("") &&
                    !signature.getSignedInfo().item(i).getURI().startsWith("#")) {
                    log.writeTrace(30, "Es una firma detached");
                    detached = true;
                }
                if (!detached) {
                    //Se pregunta si el digest asociado a la referencia i esta contenido
                    //en algun objeto embedded
                    boolean encontrado = false;
                    int k = 0;
                    // Looks for an Object whose bytes equal the reference's content before
                    // transforms. On a match, k stays at that Object's index for the transform
                    // step below; otherwise the reference's content after transforms is taken from
                    // the library.
                    while (k < signature.getObjectLength() && !encontrado) {
                        XMLSignatureInput semillaEncontrada = new XMLSignatureInput(signature.getObjectItem(k).
                            getElement());
                        if (Util.equalsBlock(semillaEncontrada.getBytes(),
                                             signature.getSignedInfo().getReferencedContentBeforeTransformsItem(i).
                                             getBytes())) {
                            log.writeTrace(30, "Es una firma enveloping");
                            encontrado = true;
                            embedded = true;
                        }
                        else {
                            k++;
                        }
                    }
                    if (embedded) {
                        //Ya se conoce la posicion del objeto k, en el que estan contenidos
                        //los datos. Hay que calcular primero las transformaciones que estan
                        //asociadas a la referencia i, las cuales se aplicarán sobre el contenido
                        //del tag Object.
                        transforms = signature.getSignedInfo().item(i).getTransforms();
                        // The reference's transforms are applied to the Object's first child one
                        // after another, each output feeding the next, which gives the signature
                        // side of the comparison.
                        xmlInput = new XMLSignatureInput(signature.getObjectItem(k).getElement().getFirstChild());
                        for (int j = 0; j < transforms.getLength(); j++) {
                            log.writeTrace(30, "Transformacion " +
                                           transforms.item(j).getURI() + " a objeto tag");
                            xmlInput = transforms.item(j).performTransform(xmlInput);
                        }
                    }
                    else {
                        // Contenido referenciado tras aplicar las transformaciones
                        xmlInput = signature.getSignedInfo().getReferencedContentAfterTransformsItem(i);

                    }
                    // When idTagData is given, the element to compare is looked up in the parsed
                    // document by id; otherwise the parsed root element is used.
                    if (idTagData != null && !idTagData.equals("")) {
                        log.writeTrace(30, "Obteniendo nodo " + idTagData);
                        String id;
                        if ( (id = doc.getDocumentElement().getAttribute("id")) == null &&
                            (id = doc.getDocumentElement().getAttribute("ID")) == null) {
                            id = doc.getDocumentElement().getAttribute("Id");
                        }
                        if (id != null && id.equals(idTagData)) {
                            elementValue = doc.getDocumentElement();
                        }
                        else {
                            // JXPath, with the refId variable bound to idTagData, finds the first
                            // element whose Id, then ID, then id attribute equals it, in that
                            // order.
                            JXPathContext jxpath = JXPathContext.newContext(doc);
                            jxpath.getVariables().declareVariable("refId", idTagData);
                            Pointer p = jxpath.getPointer("//*[@Id=$refId]");
                            elementValue = (org.w3c.dom.Element) p.getNode();
                            if (elementValue == null) {
                                p = jxpath.getPointer("//*[@ID=$refId]");
                                elementValue = (org.w3c.dom.Element) p.getNode();
                            }
                            if (elementValue == null) {
                                p = jxpath.getPointer("//*[@id=$refId]");
                                elementValue = (org.w3c.dom.Element) p.getNode();
                            }

                            if (elementValue == null) {

                                id = null;
                                org.w3c.dom.NamedNodeMap attributes = doc.getDocumentElement().getAttributes();
                                // Fallback for prefixed id attributes: the name must end with :id,
                                // :ID or :Id. For wsu:Id, of length 6, indexOf(":Id") is 3, which
                                // equals 6 - 3, so it is accepted. For x:Identifier the match at 1
                                // is not the length minus 3, so it is rejected. Only the first
                                // qualifying attribute of an element is considered.
                                for (int j = 0; j < attributes.getLength(); j++) {
                                    org.w3c.dom.Attr attr = (org.w3c.dom.Attr) attributes.item(j);
                                    int index = -1;
                                    if ( (index = attr.getName().indexOf(":id")) == -1) {
                                        if ( (index = attr.getName().indexOf(":ID")) == -1) {
                                            index = attr.getName().indexOf(":Id");
                                        }
                                    }
                                    if (index != -1 && index == attr.getName().length() - 3) {
                                        id = attr.getValue();
                                        break;
                                    }
                                }
                                if (id != null && id.equals(idTagData)) {
                                    elementValue = doc.getDocumentElement();
                                }
                                else {
                                    // Walks every descendant element in document order and stops
                                    // at the first whose prefixed id attribute equals idTagData;
                                    // elementValue ends as null when none matches.
                                    org.w3c.dom.NodeList list = doc.getDocumentElement().getElementsByTagName("*");
                                    for (int l = 0; l < list.getLength(); l++) {
                                        elementValue = (org.w3c.dom.Element) list.item(l);
                                        log.writeTrace(30, "Buscando por id " + idTagData + " en el elemento " +
                                                       elementValue.getTagName());
                                        id = null;
                                        org.w3c.dom.NamedNodeMap attrs = elementValue.getAttributes();
                                        for (int j = 0; j < attrs.getLength(); j++) {
                                            org.w3c.dom.Attr attr = (org.w3c.dom.Attr) attrs.item(j);
                                            log.writeTrace(30, "Buscando en atributo " + attr.getName());
                                            int index = -1;
                                            if ( (index = attr.getName().indexOf(":id")) == -1) {
                                                if ( (index = attr.getName().indexOf(":ID")) == -1) {
                                                    index = attr.getName().indexOf(":Id");
                                                }
                                            }
                                            if (index != -1 && index == attr.getName().length() - 3) {
                                                id = attr.getValue();
                                                break;
                                            }

                                        }
                                        if (id != null && id.equals(idTagData)) {
                                            break;
                                        }
                                        else {
                                            elementValue = null;
                                        }
                                    }
                                }
                            }
                        }

                    }
                    else {
                        elementValue = doc.getDocumentElement();

                    }
                }
                else {
                    //Detached
                    elementValue = doc.getDocumentElement();
                }
                // The reference's transforms, except enveloped-signature, are applied in order to
                // the chosen element of arrayByte. This puts the data side through the same
                // pipeline as the signature side, for every kind of reference.
                transforms = signature.getSignedInfo().item(i).getTransforms();
                semilla = new XMLSignatureInput(elementValue);
                for (int l = 0; l < transforms.getLength(); l++) {
                    // Se omite la transformacion enveloped-signature
                    if (transforms.item(l).getURI().equals("http://www.w3.org/2000/09/xmldsig#enveloped-signature")) {
                        log.writeTrace(30, "Transformacion " + transforms.item(l).getURI());
                        continue;
                    }
                    log.writeTrace(30, "Transformacion " +
                                   transforms.item(l).getURI());
                    semilla = transforms.item(l).performTransform(semilla);
                }
                if (!detached) {
                    //Se desea comparar el resultado de la primera parte de la reference
                    //con el resultado de la transformacion al documento XML firmado
                    log.writeTrace(30, "Referencia:\n" +
                                   new String( xmlInput.getBytes()));
                    log.writeTrace(30, "Dato:\n".concat(new String( semilla.getBytes())));
                    // Both sides are compared as text decoded with the platform charset. Before
                    // the comparison, the reference side loses its default and prefixed XML
                    // Signature namespace declarations and the XAdES v1.2.2 one. Content taken
                    // from inside the signature can carry these from its ancestors after
                    // canonicalization, while the separately parsed data has none of them.
                    if (new String( semilla.getBytes()).equals(BasicText.replaceAllSubstring(
                        BasicText.replaceAllSubstring(BasicText.replaceAllSubstring(
                            new String( xmlInput.getBytes()),
                            " xmlns=\"http://www.w3.org/2000/09/xmldsig#\"", "", false, 0),
                            " xmlns:" + XMLDSigServer.getPREFIX() + "=\"http://www.w3.org/2000/09/xmldsig#\"", "",
                            false, 0),
                        " xmlns:xades=\"http://uri.etsi.org/01903/v1.2.2#\"", "", false, 0))) {
                        return true;
                    }
                }
                else {
                    //Se compara el resultado de aplicar el digest sobre el documento
                    //detached con el valor proporcionado por el documento externo
                    //que esta asociado a la referencia.
                    byte[] resultadoDigest;
                    log.writeTrace(30, "Datos detached :\n" +
                                   new String( semilla.getBytes()));
                    // For a detached reference, the transformed data is hashed with the
                    // reference's own digest algorithm and compared with its stored DigestValue,
                    // so no external resource is read in this branch.
                    resultadoDigest = signature.getSignedInfo().item(i).getMessageDigestAlgorithm().digest(semilla.
                        getBytes());
                    if (Util.equalsBlock(resultadoDigest, signature.getSignedInfo().item(i).getDigestValue())) {
                        return true;
                    }
                }
            }
            // Reached only when no reference matched.
            return false;
        }
        catch (XMLNodeCreateException e) {
            // A failure to find or build the Signature gets its own message; every other
            // exception, runtime ones included, ends in the generic one.
            throw new XMLNodeCheckException("Error obteniendo el elemento a firmar");
        }
        catch (Exception e) {
            throw new XMLNodeCheckException("Error en checkNode");
        }
    }

    /**
     * Loads the signature at or below node and copies its metadata into this instance's fields.
     * Objects are scanned first for the signing date and RFC timestamp, then KeyInfo for
     * certificates, CRLs, issuer and serial, and the subject key identifier. Certificate, CRLs,
     * issuer, serial and identifier are assigned only after the KeyInfo scan succeeded, and the
     * signature field last. signatureDate, timestampB64 and keyInfoFound may already have changed
     * when an exception is thrown.
     */
    public void setNode(org.w3c.dom.Node node) throws XMLNodeCreateException {

        NodeList nodeListTime = null;
        Node objectTimestampNode = null;

        // Property tag names are matched using the prefix of node itself. For ds:Signature the
        // code looks for ds:SignatureProperties and ds:SignatureProperty; when node is an ancestor
        // of the signature, the ancestor's prefix is used instead.
        String prefix = node.getPrefix();
        String prefixe = "";
        if (prefix != null && !prefix.equals("")) {
            prefixe = prefix + ":";
        }

        try {
            XMLSignature signature = (XMLSignature) obtainNewElementSignature(node);
            log.writeTrace(20, "Entrando en setNode");
            //El nodo debe de ser el nodo signature o un hijo suyo
            X509Certificate certificate = null;
            java.util.Vector lista = new java.util.Vector();
            java.util.Vector listaCRL = new java.util.Vector();

            // Busca la fecha de la firma y el sello de tiempo.
            Element elementSP = null;
            // Cleared first, so a signature without a usable date leaves null rather than a value
            // from an earlier call.
            signatureDate = null;
            for (int cont = 0; cont < signature.getObjectLength(); cont++) {
                nodeListTime = signature.getObjectItem(cont).getElement().getChildNodes();
                // Only the first element child of each Object is examined, and only a
                // SignatureProperties element in that position leads any further.
                for (int cont2 = 0; cont2 < nodeListTime.getLength(); cont2++) {
                    objectTimestampNode = nodeListTime.item(cont2);
                    if (objectTimestampNode.getNodeType() == Element.ELEMENT_NODE) {
                        elementSP = (Element) objectTimestampNode;
                        break;
                    }
                }

                if (elementSP != null && elementSP.getTagName().equals(prefixe + "SignatureProperties")) {

                    NodeList nodeListProperties = elementSP.getChildNodes();

                    elementSP = null;
                    for (int cont2 = 0; cont2 < nodeListProperties.getLength(); cont2++) {
                        objectTimestampNode = nodeListProperties.item(cont2);
                        if (objectTimestampNode.getNodeType() == Element.ELEMENT_NODE) {
                            elementSP = (Element) objectTimestampNode;
                        }

                        if (elementSP != null && elementSP.getTagName().equals(prefixe + "SignatureProperty")) {

                            String signatureId = null;

                            // Attribute lookup order is Id, then ID, then id, with an empty value
                            // treated as missing.
                            if ( (signatureId = elementSP.getAttribute("Id")) == null || signatureId.equals("")) {
                                if ( (signatureId = elementSP.getAttribute("ID")) == null || signatureId.equals("")) {
                                    signatureId = elementSP.getAttribute("id");
                                }
                            }

                            // An Id starting with TimeStamp holds a date and time inside a
                            // timestamp element; one starting with RFCTimeStamp holds an encoded
                            // reply. An Id such as RFCTimeStamp1 does not start with TimeStamp, so
                            // the two branches never both apply.
                            if (signatureId != null && signatureId.startsWith("TimeStamp")) {

                                String fechaFirma0 = null;
                                String fechaFirma1 = null;
                                NodeList nodeListProperty = elementSP.getChildNodes();
                                elementSP = null;
                                for (int cont3 = 0; cont3 < nodeListProperty.getLength(); cont3++) {
                                    objectTimestampNode = nodeListProperty.item(cont3);
                                    if (objectTimestampNode.getNodeType() == Element.ELEMENT_NODE) {
                                        elementSP = (Element) objectTimestampNode;
                                        break;
                                    }
                                }

                                // The first element child must be an unprefixed timestamp element;
                                // its date and time children supply the two text values.
                                if (elementSP != null && elementSP.getTagName().equals("timestamp")) {
                                    NodeList nodeListTimestamp = elementSP.getChildNodes();
                                    elementSP = null;
                                    for (int cont3 = 0; cont3 < nodeListTimestamp.getLength(); cont3++) {
                                        objectTimestampNode = nodeListTimestamp.item(cont3);
                                        if (objectTimestampNode.getNodeType() == Element.ELEMENT_NODE) {
                                            elementSP = (Element) objectTimestampNode;

                                            if (elementSP.getTagName().equals("date")) {
                                                NodeList attlst = elementSP.getChildNodes();
                                                for (int cont4 = 0; cont4 < attlst.getLength(); cont4++) {
                                                    // Takes the first text child that is not exactly a
                                                    // newline, which skips formatting whitespace between
                                                    // tags.
                                                    if (attlst.item(cont4).getNodeType() == Node.TEXT_NODE &&
                                                        !attlst.item(cont4).getNodeValue().equals("\n")) {
                                                        fechaFirma0 = attlst.item(cont4).getNodeValue();
                                                        break;
                                                    }
                                                }
                                            }
                                            else if (elementSP.getTagName().equals("time")) {
                                                NodeList attlst = elementSP.getChildNodes();
                                                for (int cont4 = 0; cont4 < attlst.getLength(); cont4++) {
                                                    if (attlst.item(cont4).getNodeType() == Node.TEXT_NODE &&
                                                        !attlst.item(cont4).getNodeValue().equals("\n")) {
                                                        fechaFirma1 = attlst.item(cont4).getNodeValue();
                                                        break;
                                                    }

                                                }
                                            }
                                        }
                                    }
                                    // Both parts are needed. Date characters 0-3 give the year,
                                    // 4-5 the month and 6-7 the day. Time characters 0-1 give the
                                    // hour, 3-4 the minute and 6-7 the second, so positions 2 and
                                    // 5 act as separators. The month is decremented because
                                    // Calendar months start at zero, and the calendar is set in
                                    // GMT. Non-numeric text leaves signatureDate null.
                                    if (fechaFirma0 != null && fechaFirma1 != null) {
                                        log.writeTrace(30,
                                                       "Fecha de la firma encontrada: " + fechaFirma0 + " " +
                                                       fechaFirma1);
                                        try {
                                            java.util.GregorianCalendar calendario = new java.util.GregorianCalendar(
                                                java.util.TimeZone.getTimeZone("GMT+00:00"));
                                            calendario.set(
                                                Integer.parseInt(fechaFirma0.substring(0, 4)),
                                                Integer.parseInt(fechaFirma0.substring(4, 6)) - 1,
                                                Integer.parseInt(fechaFirma0.substring(6, 8)),
                                                Integer.parseInt(fechaFirma1.substring(0, 2)),
                                                Integer.parseInt(fechaFirma1.substring(3, 5)),
                                                Integer.parseInt(fechaFirma1.substring(6, 8)));
                                            signatureDate = calendario.getTime();
                                        }
                                        catch (NumberFormatException ne) {
                                        }
                                    }
                                }
                            }
                            else if (signatureId != null && signatureId.startsWith("RFCTimeStamp")) {
                                // Takes the first child element named exactly Object, unprefixed,
                                // as the container of the timestamp reply.
                                NodeList nodeListProperty = elementSP.getChildNodes();
                                elementSP = null;
                                Node objectTimestampNodeAux = null;
                                for (int cont3 = 0; cont3 < nodeListProperty.getLength(); cont3++) {
                                    objectTimestampNode = nodeListProperty.item(cont3);
                                    if (objectTimestampNode.getNodeType() == Node.ELEMENT_NODE &&
                                        objectTimestampNode.getNodeName().equals("Object")) {
                                        objectTimestampNodeAux = objectTimestampNode;
                                        break;
                                    }
                                }

                                // Comprueba que es base64 y tipo MIME application/timestamp-reply
                                if (objectTimestampNodeAux != null) {
                                    Element e = (Element) objectTimestampNodeAux;
                                    String tipoContenido1 = e.getAttribute("Encoding");
                                    String tipoContenido2 = e.getAttribute("MimeType");
                                    if (tipoContenido1 != null &&
                                        tipoContenido2 != null && tipoContenido1.equalsIgnoreCase("base64") &&
                                        tipoContenido2.equals("application/timestamp-reply")) {
                                        // The value of the Object's first child node is stored as
                                        // the Base64 timestamp; verifyTimeStamp passes it on
                                        // unchanged.
                                        timestampB64 = e.getChildNodes().item(0).getNodeValue();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Busca el keyinfo y los certificados
            KeyInfo keyinfo = null;

            // A signature without KeyInfo is rejected, leaving the certificate-related fields and
            // the signature field as they were.
            if ( (keyinfo = signature.getKeyInfo()) == null) {
                log.writeTrace(10, "El keyInfo no existe");
                throw new XMLNodeCreateException("El keyInfo no existe");
            }
            // Marked before the X509 checks, so it stays true even if a later step throws.
            keyInfoFound = true;
            String iss = null;
            BigInteger sn = null;
            byte[] ski = null;
            KeyInfo ki = keyinfo;
            // Every X509Data element is visited. Within each, certificates, CRLs, issuer-serial
            // and subject key identifier are handled independently of one another.
            if (ki.containsX509Data()) {
                int i = ki.lengthX509Data();
                X509Data x509dataAux = null;
                for (int index = 0; index < i; index++) {
                    try {
                        x509dataAux = ki.itemX509Data(index);
                    }
                    catch (XMLSecurityException e) {
                        log.writeTrace(10, "Error obteniendo el elemento X509Data");
                        throw new XMLNodeCreateException("Error obteniendo el elemento X509Data");
                    }
                    // Certificates are gathered only from the first X509Data that has any, because
                    // certificate is set right after. The certificates of later X509Data elements
                    // are skipped, while their CRLs and identifiers are still read.
                    if (certificate == null && x509dataAux.containsCertificate()) {
                        for (int j = 0; j < x509dataAux.lengthCertificate(); j++) {
                            try {
                                lista.addElement(x509dataAux.itemCertificate(j).getX509Certificate());
                            }
                            catch (XMLSecurityException e) {
                                log.writeTrace(10, "No puede obtener el X509Certificate de X509Data");
                                throw new XMLNodeCreateException(
                                    "No puede obtener el objeto X509Certificate de X509Data");
                            }
                        }
                        X509Certificate[] chain;
                        try {
                            X509Certificate[] array = new X509Certificate[lista.size()];
                            for (int a = 0; a < lista.size(); a++) {
                                array[a] = (X509Certificate) lista.elementAt(a);
                            }
                            // The collected certificates are ordered by arrangeCertificateChain,
                            // called with false as second argument, and the first entry of the
                            // result is taken as the signer certificate.
                            chain = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util.
                                arrangeCertificateChain(array, false);
                            certificate = chain[0];
                        }
                        catch (IOException e) {
                            log.writeTrace(10, "No puede obtener la cadena del certificado");
                            throw new XMLNodeCreateException("No puede obtener la cadena del certificado");
                        }
                    }
                    if (x509dataAux.containsCRL()) {
                        for (int j = 0; j < x509dataAux.lengthCRL(); j++) {
                            byte[] crlBytes = null;
                            try {
                                crlBytes = x509dataAux.itemCRL(j).getCRLBytes();
                            }
                            catch (XMLSecurityException e) {
                                log.writeTrace(10, "Error al coger una CRL");
                                throw new XMLNodeCreateException("Error al coger una CRL");
                            }
                            // The X.509 factory is created for each CRL through Util.getInstance
                            // with the configured providers. A CertificateException and any other
                            // throwable, such as a failed class lookup, each get their own
                            // message.
                            CertificateFactory certFactory = null;
                            try {
                                certFactory = (CertificateFactory) rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.
                                    util.Util.getInstance(Class.forName("java.security.cert.CertificateFactory"),
                                    "X.509", UtilProperties.getProviders());
                            }
                            catch (CertificateException e) {
                                log.writeTrace(10, "No puede encontrar el proveedor de X509");
                                throw new XMLNodeCreateException("No puede encontrar el proveedor de X509");
                            }
                            catch (Throwable t) {
                                log.writeTrace(10, "Error obteniendo el proveedor X509");
                                throw new XMLNodeCreateException("Error obteniendo el proveedor X509");
                            }
                            X509CRL crl = null;
                            try {
                                crl = (X509CRL) certFactory.generateCRL(new ByteArrayInputStream(crlBytes));
                            }
                            catch (CRLException e) {
                                log.writeTrace(10, "Error generando X509CRL");
                                throw new XMLNodeCreateException("Error generando X509CRL");
                            }
                            // CRLs from all X509Data elements accumulate in listaCRL.
                            listaCRL.add(crl);
                        }
                    }
                    // Searched only while neither value is known; the loop stops at the first
                    // entry that gives both an issuer name and a serial number.
                    if (iss == null && sn == null && x509dataAux.containsIssuerSerial()) {
                        for (int j = 0; j < x509dataAux.lengthIssuerSerial(); j++) {
                            try {
                                XMLX509IssuerSerial xmlX509IssuerSerial = x509dataAux.itemIssuerSerial(j);
                                iss = xmlX509IssuerSerial.getIssuerName();
                                sn = xmlX509IssuerSerial.getSerialNumber();
                                if (iss != null && sn != null) {
                                    log.writeTrace(30, "Encontrado id de cert: iss=" + iss + " sn=" +
                                                   sn.toString(16));
                                    break;
                                }
                            }
                            catch (XMLSecurityException e) {
                                log.writeTrace(10,
                                               "No puede obtener el XMLX509IssuerSerial de X509Data");
                                throw new XMLNodeCreateException(
                                    "No puede obtener el objeto XMLX509IssuerSerial de X509Data");
                            }
                        }
                    }
                    // Keeps the first subject key identifier that has at least one byte.
                    if (ski == null && x509dataAux.containsSKI()) {
                        for (int j = 0; j < x509dataAux.lengthSKI(); j++) {
                            try {
                                ski = x509dataAux.itemSKI(j).getSKIBytes();
                                if (ski != null && ski.length > 0) {
                                    log.writeTrace(30, "Encontrado id de cert: ski=" + Util.toString(ski));
                                    break;
                                }
                            }
                            catch (XMLSecurityException e) {
                                log.writeTrace(10,
                                               "No puede obtener el XMLX509SKI de X509Data");
                                throw new XMLNodeCreateException(
                                    "No puede obtener el objeto XMLX509SKI de X509Data");
                            }
                        }
                    }
                }
            }
            else if (ki.containsRetrievalMethod()) {
                try {
                    certificate = signature.getKeyInfo().getX509Certificate();
                }
                catch (KeyResolverException e) {
                    log.writeTrace(10, "El sistema no puede resolver el objeto especificado");
                    throw new XMLNodeCreateException("El sistema no puede resolver el objeto especificado");
                }
            }

            else {
                log.writeTrace(10, "El xml no tiene datos X509");
                throw new XMLNodeCreateException("El xml no tiene datos X509 ");
            }
            // CRLs are published only together with a certificate. When none was found,
            // certificate, certificateFound and the CRL list keep their earlier values.
            if (certificate != null) {
                this.certificate = certificate;
                certificateFound = true;
                crlList = listaCRL;
            }

            if (iss != null && sn != null) {
                serialNumber = sn;
                issuer = iss;
            }

            if (ski != null) {
                subjectKeyIdentifier = ski;
            }

            // Si todo va bien cambia el signature
            this.signature = signature;

        }
        catch (XMLNodeCreateException e) {
            // Rethrown unchanged, so the caller sees the specific message raised above.
            throw e;
        }
    }

    /** Devuelve true si existe keyinfo, false si no
     *  @return boolean indica si existe o no keyInfo
     */
    public boolean existKeyInfo() {
        return keyInfoFound;
    }

    public boolean existCertificate() {
        return certificateFound;
    }

    /**
     * Returns the certificate stored by setNode, or null when none was ever found; checkSignature
     * does not read it and takes its own certificate argument.
     */
    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Null until setNode finds a complete issuer and serial pair; getSerialNumber returns the
     * serial from that same entry.
     */
    public String getIssuer() {
        return issuer;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    /**
     * Raw identifier bytes as read from X509Data; the stored array itself is returned.
     */
    public byte[] getSubjecKeyIdentifier() {
        return subjectKeyIdentifier;
    }

    /**
     * Null unless the last setNode call found both the date and the time parts.
     */
    public Date getSignatureDate() {
        return signatureDate;
    }

    /**
     * Verifies the signature loaded by setNode with the public key of the given certificate. The
     * embedded flag is passed as soloSignedInfo, so true checks only SignatureValue over
     * SignedInfo. Any digest set by setHashValue replaces the data of the reference it matches.
     * Returns false on a mismatch; library errors become XMLCheckSignatureException.
     */
    public boolean checkSignature(X509Certificate certificate, boolean embedded) throws
        XMLCheckSignatureException {

        try {
            return checkSignatureValue(signature, certificate.getPublicKey(), embedded, hashValue);
        }
        catch (XMLSignatureException e) {
            log.writeTrace(10, "Firma XML Incorrecta");
            log.writeTrace(30, "Razon: " + e.getMessage());
            throw new XMLCheckSignatureException("Firma XML Incorrecta");
        }
    }

    /**
     * Same check, with the key taken from the signature's own KeyInfo. XMLUtil's resolver is added
     * first so references can be dereferenced. A KeyInfo without a usable key produces the same
     * exception message as a library error.
     */
    public boolean checkSignatureWithKeyInfo(boolean embedded) throws XMLCheckSignatureException {

        try {
            signature.addResourceResolver(XMLUtil.getResourceResolver());
            return checkSignatureValue(signature, signature.getKeyInfo().getPublicKey(), embedded, hashValue);
        }
        catch (XMLSignatureException e) {
            log.writeTrace(10, "Firma XML Incorrecta");
            log.writeTrace(30, "Razon: " + e.getMessage());
            throw new XMLCheckSignatureException("Firma XML Incorrecta");
        }
        catch (KeyResolverException kre) {
            log.writeTrace(10, "Firma XML Incorrecta. Error al obtener datos de KeyInfo.");
            log.writeTrace(30, "Razon: " + kre.getMessage());
            throw new XMLCheckSignatureException("Firma XML Incorrecta");
        }
    }

    /**
     * Starts a new, empty signature in doc and makes it current, discarding any signature read by
     * setNode. An XMLSecurityException becomes XMLCreateSignatureException. Any other throwable is
     * only traced, so the caller gets no exception and the previous signature stays current.
     */
    public void createXMLSignatureDocument(org.w3c.dom.Document doc,
                                           java.lang.String baseURI,
                                           java.lang.String signatureMethodURI) throws XMLCreateSignatureException {

        try {
            signature = new XMLSignature(doc, baseURI, signatureMethodURI);
        }
        catch (XMLSecurityException se) {
            log.writeTrace(10, "Error en la creación del XMLSignature");
            throw new XMLCreateSignatureException("Error en la creación del XMLSignature");
        }

        catch (Throwable t) {
            log.writeTrace(10,
                           "Error durante la verificación: " + t.getMessage() + LogConstants.LS +
                           TBSException.getStackTrace(t));
        }
    }

    /**
     * Same as the three-argument form, with the canonicalization method also given.
     */
    public void createXMLSignatureDocument(org.w3c.dom.Document doc,
                                           java.lang.String baseURI,
                                           java.lang.String signatureMethodURI,
                                           java.lang.String canonicalizationMethodURI) throws
        XMLCreateSignatureException {

        try {
            signature = new XMLSignature(doc, baseURI, signatureMethodURI, canonicalizationMethodURI);
        }
        catch (XMLSecurityException se) {
            log.writeTrace(10, "Error en la creación del XMLSignature");
            throw new XMLCreateSignatureException("Error en la creación del XMLSignature");
        }

        catch (Throwable t) {
            log.writeTrace(10,
                           "Error durante la verificación: " + t.getMessage() + LogConstants.LS +
                           TBSException.getStackTrace(t));
        }
    }

    /**
     * DOM element of the current signature, for the caller to place in its document; nothing in
     * this class inserts it.
     */
    public Element getElement() {
        return signature.getElement();
    }

    /**
     * Adds a reference whose transforms depend on what the URI points to, as judged by
     * isWellFormatted. Empty and fragment URIs, and external resources that parse as XML, get the
     * transforms from transformDAL. A resource whose parse fails with the message "Premature end
     * of file." is treated as empty and rejected. Anything else, such as a binary file that does
     * not parse, is referenced without transforms.
     */
    public void addDocument(java.lang.String referenceURI,
                            TransformDAL transformDAL,
                            java.lang.String digestMethodURI) throws XMLAddDocumentException {

        try {
            ResultInfo xmlResult = isWellFormatted(referenceURI);
            if (!xmlResult.getError()) {
                log.writeTrace(30, "Vamos a firmar un XML bien formado");
                signature.addDocument(referenceURI, (Transforms) transformDAL.getTransformObject(), digestMethodURI);

            }
            else if (xmlResult.getMessage().equals("Premature end of file.")) {
                log.writeTrace(30, "El fichero especificado no contiene datos.");
                // The exception thrown here is caught just below and becomes
                // XMLAddDocumentException carrying the URI and the digest method.
                throw new XMLSignatureException();
            }
            else {
                log.writeTrace(30, "Vamos a firmar un binario");
                signature.addDocument(referenceURI, null, digestMethodURI);
            }
        }
        catch (XMLSignatureException se) {
            throw new XMLAddDocumentException("Error al intentar añadir la referencia de la firma " + referenceURI +
                                              " y el digest " + digestMethodURI);
        }
    }

    /**
     * Only the URI is passed; transforms and digest method are left to XMLSignature.addDocument.
     */
    public void addDocument(java.lang.String referenceURI) throws XMLAddDocumentException {

        try {
            signature.addDocument(referenceURI);
        }
        catch (XMLSignatureException se) {
            throw new XMLAddDocumentException("Error al intentar añadir la referencia de la firma con la URI " +
                referenceURI);
        }
    }

    /**
     * Adds a reference with an id and type, optionally carrying a precomputed digest. With a
     * non-empty hash the URI is not resolved and tDAL's transforms are used; otherwise
     * isWellFormatted decides, as in the three-argument addDocument. Afterwards the Base64 form of
     * hash is written into the DigestValue of every reference whose URI equals uri. signTimed, in
     * its digest-keeping mode, then signs that value instead of computing one.
     */
    public void addDocument(java.lang.String uri,
                            TransformDAL tDAL,
                            java.lang.String digest,
                            java.lang.String idFirma,
                            java.lang.String type,
                            byte[] hash) throws XMLAddDocumentException {

        try {
            // Registers XMLUtil's resolver on the signature for later dereferencing;
            // isWellFormatted, further down, resolves through ResourceResolver.resolveStatic
            // instead.
            signature.addResourceResolver(XMLUtil.getResourceResolver());

            boolean isDigest = false;
            if (hash != null && hash.length > 0) {
                log.writeTrace(30, "Vamos a firmar un XML mediante Hash");
                isDigest = true;
            }
            else {
                ResultInfo xmlResult = isWellFormatted(uri);

                if (!xmlResult.getError()) {
                    log.writeTrace(30, "Vamos a firmar un XML bien formado");
                    isDigest = true;

                }
                else if (xmlResult.getMessage().equals("Premature end of file.")) {
                    log.writeTrace(30, "El fichero especificado no contiene datos.");
                    throw new XMLSecurityException();
                }
                else {
                    log.writeTrace(20, "no es una URI valida: " + xmlResult.getMessage());
                    log.writeTrace(30, "Vamos a firmar un binario");
                }
            }
            // isDigest is true both for a supplied hash and for XML content, and only in those
            // cases are tDAL's transforms attached.
            if (isDigest) {
                log.writeTrace(30, "Incluyendo Transformaciones");
                signature.addDocument(uri, (Transforms) tDAL.getTransformObject(), digest, idFirma, type);
            }
            else {
                signature.addDocument(uri, null, digest, idFirma, type);
            }

            Reference reference = null;
            String referenceURI = null;
            for (int i = 0; i < signature.getSignedInfo().getLength(); i++) {
                reference = signature.getSignedInfo().item(i);
                referenceURI = reference.getURI();
                if (referenceURI.equals(uri)) {
                    // DigestValue is searched from the first child of the Reference element, with
                    // index 0 selecting the first match.
                    XMLUtils.selectDsNode(reference.getElement().getFirstChild(), "DigestValue", 0).appendChild(
                        signature.getDocument().createTextNode(Base64.encode(hash)));
                }

            }
        }
        catch (XMLSignatureException se) {
            throw new XMLAddDocumentException("Error al intentar añadir la referencia de la firma con URI " +
                                              uri);
        }

        catch (XMLSecurityException se) {
            throw new XMLAddDocumentException("Error al intentar añadir la referencia de la firma con URI " +
                                              uri);
        }
    }

    /**
     * Adds one X509Data holding the certificate's issuer name and serial number, followed by the
     * certificate itself.
     */
    public void addKeyInfo(java.security.cert.X509Certificate x509Certificate) throws XMLAddKeyInfoException {

        try {
            X509Data x509Data = new X509Data(signature.getDocument());
            x509Data.add(new XMLX509IssuerSerial(signature.getDocument(), x509Certificate));
            x509Data.addCertificate(x509Certificate);
            signature.getKeyInfo().add(x509Data);
        }
        catch (XMLSecurityException se) {
            throw new XMLAddKeyInfoException("Error al añadir el certificado al KeyInfo");
        }
    }

    /**
     * Adds one X509Data for a chain. Only the first certificate gets an identifier: its subject
     * key identifier when requested and obtainable, otherwise issuer and serial. Every certificate
     * is then added. For three certificates the element holds one identifier and three
     * certificates; an empty array gives an X509Data with neither.
     */
    public void addKeyInfo(java.security.cert.X509Certificate[] x509Certs,
                           boolean SubjectKeyIdentifier) throws XMLAddKeyInfoException {

        try {
            X509Data x509Data = new X509Data(signature.getDocument());
            for (int i = 0; i < x509Certs.length; i++) {
                if (i == 0) {
                    if (SubjectKeyIdentifier) {
                        try {
                            // addSKI throws when no subject key identifier can be taken from the
                            // certificate, and issuer and serial are used instead.
                            x509Data.addSKI(x509Certs[i]);
                        }
                        catch (XMLSecurityException se) {
                            x509Data.add(new XMLX509IssuerSerial(signature.getDocument(), x509Certs[i]));
                        }
                    }
                    else {
                        x509Data.add(new XMLX509IssuerSerial(signature.getDocument(), x509Certs[i]));
                    }
                }
                x509Data.addCertificate(x509Certs[i]);
            }
            signature.getKeyInfo().add(x509Data);
        }
        catch (XMLSecurityException se) {
            throw new XMLAddKeyInfoException("Error al añadir el certificado al KeyInfo");
        }
    }

    /**
     * Adds only an identifier for the certificate, chosen as in the chain form, without the
     * certificate itself.
     */
    public void addKeyInfo(java.security.cert.X509Certificate x509Certificate,
                           boolean SubjectKeyIdentifier) {

        X509Data x509Data = new X509Data(signature.getDocument());
        if (SubjectKeyIdentifier) {
            try {
                x509Data.addSKI(x509Certificate);
            }
            catch (XMLSecurityException se) {
                x509Data.add(new XMLX509IssuerSerial(signature.getDocument(), x509Certificate));
            }
        }
        else {
            x509Data.add(new XMLX509IssuerSerial(signature.getDocument(), x509Certificate));
        }
        signature.getKeyInfo().add(x509Data);

    }

    /**
     * The public key is handed to XMLSignature.addKeyInfo, which places it in the current
     * signature's KeyInfo.
     */
    public void addKeyInfo(java.security.PublicKey publicKey) {

        signature.addKeyInfo(publicKey);
    }

    /**
     * Signs the current signature with privateKey. A non-empty referenceURI first computes every
     * digest from the references as they stand and then rewrites the URI of the first reference,
     * so the digest comes from the original target while the output names the new one. Provider
     * names from providerInfoSet are tried by signTimed in list order. timedSignatureOfKeyPair
     * selects the mode that keeps DigestValues already present. Library errors become
     * XMLSignException with the same message.
     */
    public void sign(java.security.PrivateKey privateKey, ProviderInfoSet providerInfoSet,
                     boolean timedSignatureOfKeyPair, java.lang.String referenceURI) throws
        XMLSignException {

        try {
            // Es posible que el usuario quiera que la salida sea en otra uri
            if (referenceURI != null && !"".equals(referenceURI)) {
                SignedInfo si = signature.getSignedInfo();
                si.generateDigestValues();
                // Establece la uri de la referencia
                si.item(0).setURI(referenceURI);
            }
            // XMLUtil's resolver is registered before signing so reference URIs can be
            // dereferenced during digest calculation.
            signature.addResourceResolver(XMLUtil.getResourceResolver());
            if (providerInfoSet != null && providerInfoSet.getArrayList() != null) {
                ArrayList list = providerInfoSet.getArrayList();
                String[] providers = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    providers[i] = ((ProviderInfo) list.get(i)).getProviderName();
                }
                signTimed(signature, privateKey, providers, timedSignatureOfKeyPair);
            }
            else {
                signTimed(signature, privateKey, null, timedSignatureOfKeyPair);
            }
        }
        catch (XMLSignatureException se) {
            log.writeTrace(10,
                           "Error al firmar el documento: " + TBSException.getStackTrace(se));
            throw new XMLSignException(se.getMessage());
        }
        catch (XMLSecurityException se) {
            log.writeTrace(10,
                           "Error al firmar el documento: " + TBSException.getStackTrace(se));
            throw new XMLSignException(se.getMessage());
        }
    }

    /**
     * Wraps object in a new Object container of doc, with the given Id when id is not null, and
     * appends the container to the current signature. Being appended, object leaves its previous
     * parent, as DOM appendChild does. Failures while appending are not reported to the caller:
     * the method returns normally.
     */
    public void setObject(org.w3c.dom.Document doc,
                          org.w3c.dom.Node object,
                          java.lang.String id) throws XMLSignException {

        ObjectContainer objectContainer = new ObjectContainer(doc);
        String idObject = id;
        if (id != null) {
            objectContainer.setId(idObject);
        }

        objectContainer.appendChild(object);

        try {
            signature.appendObject(objectContainer);

        }
        catch (Exception e) {

        }
    }

    /**
     * Returns the list held by this instance itself, filled by setNode with the X509CRL objects of
     * the last call that found a certificate; changes made through it are seen by existCRL.
     */
    public java.util.Vector getCRL() {
        return crlList;
    }

    /**
     * Both a null list and an empty list count as having no CRLs.
     */
    public boolean existCRL() {
        if (crlList != null && crlList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same as the five-argument form with no supplied content, so the first reference is
     * dereferenced.
     */
    public java.lang.String getSignedXML(org.w3c.dom.Document doc, int nformat, java.lang.String encoding,
                                         boolean b) throws XMLNodeCreateException, XMLNodeCheckException {

        return getSignedXML(doc, nformat, encoding, b, null);
    }

    /**
     * Returns as text the content signed by the signature at position nformat in doc, judged from
     * the first reference only. Same-document content is located and copied without its Signature
     * elements. External and relative detached content comes from dereferencing, or from contenido
     * when given. Enveloping content is taken from the matching Object. Every Signature start tag
     * in the result then gets an XML Signature namespace declaration if it lacks one. Failures
     * become XMLNodeCheckException.
     */
    public java.lang.String getSignedXML(org.w3c.dom.Document doc, int nformat,
                                         String encoding, boolean b, byte[] contenido) throws
        XMLNodeCreateException, XMLNodeCheckException {

        log.writeTrace(20, "Entrando en getSignedXML");
        org.w3c.dom.NodeList nodeListSignature = null;
        Node signatureNode = null;

        String signedXML = null;

        // One JXPath context over doc serves all the id lookups below; its refId variable is
        // declared before each set of queries.
        JXPathContext jxpath = JXPathContext.newContext(doc);
        Pointer p = null;

        Document doce = null;

        try {
            DocumentBuilder parser = null;
            try {
                parser = XMLUtil.getDOMParser();
            }
            catch (ParserConfigurationException e) {
                log.writeTrace(10,
                               "No se ha podido generar el documento xml " + TBSException.getStackTrace(e));
                // A parser that cannot be configured makes the method return null instead of
                // throwing.
                return null;
            }

            // obtainNodeListSignature also initialises namespaceContext, which the XPath removal
            // of Signature elements further down needs. nformat is a zero-based position in that
            // list.
            nodeListSignature = obtainNodeListSignature(doc);
            signatureNode = nodeListSignature.item(nformat);
            XMLSignature signatureAux = new XMLSignature((org.w3c.dom.Element) signatureNode, "");
            XMLSignatureInput xmlInputAux = null;
            signatureAux.addResourceResolver(XMLUtil.getResourceResolver());

            try {
                // Supplied bytes replace the dereferenced content, so a detached resource does not
                // need to be reachable.
                if (contenido == null) {
                    xmlInputAux = signatureAux.getSignedInfo().getReferencedContentBeforeTransformsItem(0);
                }
                else {
                    xmlInputAux = new XMLSignatureInput(contenido);
                }

            }
            catch (ReferenceNotInitializedException e) {
                // b chooses between returning null and propagating the error when the reference
                // cannot be dereferenced.
                if (b) {
                    return null;
                }
                else {
                    throw e;
                }
            }

            // The root is not a Signature, so the signature sits inside the document: either
            // enveloped, or pointing to another element of the same document.
            if (!doc.getDocumentElement().getTagName().equals(XMLDSigServer.getPREFIX() + ":Signature") &&
                !doc.getDocumentElement().getTagName().equals("Signature")) {
                log.writeTrace(30, "Es una firma enveloped o Detached Interna");
                String uri = signatureAux.getSignedInfo().item(0).getURI();
                org.w3c.dom.Element e = null;
                log.writeTrace(30, "URI: " + uri);
                // URI "" means the whole document. "#x" is looked up as in checkNode, except that
                // here an empty id attribute on the root counts as missing.
                if (uri.equals("")) {
                    e = doc.getDocumentElement();
                }
                else if (uri.startsWith("#")) {
                    uri = uri.substring(1, uri.length());
                    String id;
                    if ( (id = doc.getDocumentElement().getAttribute("id")) == null || "".equals(id)) {
                        if ( (id = doc.getDocumentElement().getAttribute("ID")) == null || "".equals(id)) {
                            id = doc.getDocumentElement().getAttribute("Id");
                        }
                    }
                    if (id != null && id.equals(uri)) {
                        e = doc.getDocumentElement();
                    }
                    else {
                        jxpath.getVariables().declareVariable("refId", uri);
                        p = jxpath.getPointer("//*[@Id=$refId]");
                        e = (org.w3c.dom.Element) p.getNode();
                        if (e == null) {
                            p = jxpath.getPointer("//*[@ID=$refId]");
                            e = (org.w3c.dom.Element) p.getNode();
                        }
                        if (e == null) {
                            p = jxpath.getPointer("//*[@id=$refId]");
                            e = (org.w3c.dom.Element) p.getNode();
                        }
                        if (e == null) {
                            id = null;
                            org.w3c.dom.NamedNodeMap attrs = doc.getDocumentElement().getAttributes();
                            for (int j = 0; j < attrs.getLength(); j++) {
                                org.w3c.dom.Attr attr = (org.w3c.dom.Attr) attrs.item(j);
                                int index = -1;
                                if ( (index = attr.getName().indexOf(":id")) == -1) {
                                    if ( (index = attr.getName().indexOf(":ID")) == -1) {
                                        index = attr.getName().indexOf(":Id");
                                    }
                                }
                                if (index != -1 && index == attr.getName().length() - 3) {
                                    id = attr.getValue();
                                    break;
                                }
                            }
                            if (id != null && id.equals(uri)) {
                                e = doc.getDocumentElement();
                            }
                            else {
                                org.w3c.dom.NodeList ln = doc.getDocumentElement().getElementsByTagName("*");
                                for (int i = 0; i < ln.getLength(); i++) {
                                    e = (org.w3c.dom.Element) ln.item(i);
                                    log.writeTrace(30,
                                                   "Buscando por id " + uri + " en el elemento " + e.getTagName());
                                    id = null;
                                    org.w3c.dom.NamedNodeMap attrs1 = e.getAttributes();
                                    for (int j = 0; j < attrs1.getLength(); j++) {
                                        org.w3c.dom.Attr attr = (org.w3c.dom.Attr) attrs1.item(j);
                                        log.writeTrace(30, "Buscando un atributo " + attr.getName());
                                        int index = -1;
                                        if ( (index = attr.getName().indexOf(":id")) == -1) {
                                            if ( (index = attr.getName().indexOf(":ID")) == -1) {
                                                index = attr.getName().indexOf(":Id");
                                            }
                                        }
                                        if (index != -1 && index == attr.getName().length() - 3) {
                                            id = attr.getValue();
                                            break;
                                        }
                                    }
                                    if (id != null && id.equals(uri)) {
                                        break;
                                    }
                                    else {
                                        e = null;
                                    }
                                }
                            }
                        }
                    }
                }

                // When the referenced element lies outside the signature, the reference is
                // internal detached, and the dereferenced bytes are returned as they are, decoded
                // with encoding.
                if (e != null && !XMLUtil.isNodeContained(signatureAux.getElement(), e)) {
                    log.writeTrace(30, "Detached Interna");
                    signedXML = new String( xmlInputAux.getBytes(), encoding);
                }
                else if (!"UTF-8".equals(encoding)) {
                    if (e != null) {
                        try {
                            doce = parser.newDocument();
                            org.w3c.dom.Node n = doce.importNode(e, true);
                            // Namespace declarations in scope at the element are collected from
                            // the original document before the copy is made, because importNode
                            // does not bring along declarations made on ancestors. They are
                            // written back after canonicalization.
                            Hashtable namespaces = XMLUtil.getHierachyNamespaces(doc, e);
                            doce.appendChild(n);
                            // Se eliminan todos los nodos Signature del documento copiado

                            NodeList nodeList = null;
                            // Signature elements inside the copy are selected with the prefix
                            // bound in namespaceContext and then removed, so the returned text
                            // does not include them.
                            if (XMLDSigServer.getPREFIX().equals("")) {
                                nodeList = XPathAPI.selectNodeList(doce.getDocumentElement(),
                                    "//Signature", namespaceContext);
                            }
                            else {
                                nodeList = XPathAPI.selectNodeList(doce.getDocumentElement(),
                                    "//" +
                                    XMLDSigServer.getPREFIX() + ":Signature",
                                    namespaceContext);
                            }
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                nodeList.item(i).getParentNode().removeChild(nodeList.item(i));
                            }

                            signedXML = XMLCanonicalizer.canonicalizeXML(doce, encoding);
                            log.writeTrace(30, "signedXMl: " + signedXML);
                            if (signedXML == null) {
                                log.writeTrace(30, "signedXML es nuloooo");
                            }
                            else {
                                log.writeTrace(30, "signed no nuloooo");
                            }
                            int index = -1;

                            // Splits off the XML declaration so namespaces can be added to the
                            // root tag. For text starting with <?xml version="1.0"?>, ?> is found
                            // at 19 and index becomes 21, the declaration's length. Without a
                            // declaration index stays -1 and the header is empty.
                            if ( (index = signedXML.indexOf("?>")) > -1) {
                                index += 2;
                            }
                            //Rescatar la cabecera para insertar los namespaces del afuera
                            String cabecera = "";
                            if (index > 2) {
                                cabecera = signedXML.substring(0, index);
                                signedXML = signedXML.substring(index);
                            }

                            // For each inherited prefix, a declaration is inserted before the
                            // first > of the text unless the root tag already contains it. Prefix
                            // ns1 with namespace urn:a gives xmlns:ns1="urn:a, and replaceFirst
                            // turns <a> into <a xmlns:ns1="urn:a">. An empty prefix gives a
                            // default xmlns declaration.
                            if (namespaces != null) {
                                Enumeration keysNs = namespaces.keys();
                                Enumeration valuesNs = namespaces.elements();
                                while (keysNs.hasMoreElements()) {
                                    String prefix = (String) keysNs.nextElement();
                                    String namespace = (String) valuesNs.nextElement();
                                    if (prefix != null) {
                                        String ns = "xmlns" + (prefix.equals("") ? "" : ":") + prefix + "=\"" +
                                            namespace;
                                        String rootTag = signedXML.substring(0, signedXML.indexOf(">") + 1);
                                        if (rootTag.indexOf(ns) < 0) {
                                            signedXML = signedXML.replaceFirst(">", " " + ns + "\">");
                                        }
                                    }
                                }
                            }
                            signedXML = cabecera + signedXML;
                        }
                        catch (TransformerException e1) {
                            log.writeTrace(10,
                                           "Error eliminando nodos ds:Signature. " +
                                           TBSException.getStackTrace(e1));
                            return null;
                        }
                    }
                }
                else {
                    //Voy a aplicar el XPATH para descartar la firma
                    Transforms transformsAux = new Transforms(doc);
                    // Two filters are prepared, one with the configured prefix and one with ds.
                    // With an empty prefix the first would read ancestor-or-self:::Signature, so
                    // in that case the ds form, bound to the XML Signature namespace, is used.
                    String stringXPATH1 = "not(ancestor-or-self::" + XMLDSigServer.getPREFIX() + ":Signature)";
                    String stringXPATH2 = "not(ancestor-or-self::ds:Signature)";
                    XPathContainer xpharm = new XPathContainer(doc);
                    if (!XMLDSigServer.getPREFIX().equals("")) {
                        xpharm.setXPathNamespaceContext(XMLDSigServer.getPREFIX(),
                                                        "http://www.w3.org/2000/09/xmldsig#");
                    }
                    // The XPath text is wrapped in newlines, and getElementPlusReturns supplies
                    // the element, with surrounding line breaks, as the transform's parameter.
                    xpharm.setXPath("\n" + stringXPATH1 + "\n");
                    XPathContainer xpharm2 = new XPathContainer(doc);
                    xpharm2.setXPathNamespaceContext("ds", "http://www.w3.org/2000/09/xmldsig#");
                    xpharm2.setXPath("\n" + stringXPATH2 + "\n");
                    if (XMLDSigServer.getPREFIX().equals("")) {
                        transformsAux.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116",
                                                   xpharm2.getElementPlusReturns());
                    }
                    else {
                        transformsAux.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116",
                                                   xpharm.getElementPlusReturns());
                    }

                    log.writeTrace(30, "Transformacion XPath");
                    // Applies the filter to the dereferenced content, dropping every node that is
                    // a Signature or lies inside one, then prefixes an XML declaration naming
                    // encoding.
                    xmlInputAux = transformsAux.item(0).performTransform(xmlInputAux);
                    byte[] datosAux = xmlInputAux.getBytes();
                    log.writeTrace(30,
                                   "Despues de la transformacion XPath :\n" + new String(datosAux, encoding));
                    signedXML = new String(datosAux, encoding);
                    signedXML = "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n" + signedXML;
                }
            }
            else if (("".equals(signatureAux.getSignedInfo().item(0).getURI()) && contenido != null) ||
                     (signatureAux.getSignedInfo().item(0).getURI().length() > 0 &&
                      (signatureAux.getSignedInfo().item(0).getURI().toLowerCase().startsWith("http:") ||
                       signatureAux.getSignedInfo().item(0).getURI().toLowerCase().startsWith("https:") ||
                       signatureAux.getSignedInfo().item(0).getURI().toLowerCase().startsWith("file:") ||
                       signatureAux.getSignedInfo().item(0).getURI().toLowerCase().startsWith("ftp:")))) {
                // The root is the Signature, and the first reference either points outside through
                // an http, https, file or ftp scheme, matched case-insensitively, or is empty with
                // contenido supplied. The content bytes are returned decoded with encoding.
                log.writeTrace(30, "Es una firma detached");
                signedXML = new String( xmlInputAux.getBytes(), encoding);
            }
            else if (signatureAux.getSignedInfo().item(0).getURI().length() > 0 &&
                     signatureAux.getSignedInfo().item(0).getURI().toLowerCase().startsWith("#")) {
                // A fragment URI on a Signature root: the Object whose Id matches the first
                // reference holds the signed data. The loop stops at the first match, and the
                // fallback for no match runs when the last Object is reached. With Objects obj1
                // and obj2 and URI #obj2, index 0 is skipped and index 1 is taken.
                log.writeTrace(30, "Es una firma enveloping");
                for (int i = 0; i < signatureAux.getObjectLength(); i++) {
                    log.writeTrace(30, "Buscando un objeto " + signatureAux.getObjectItem(i).getId());
                    log.writeTrace(30,
                                   "Referencia al id: " + signatureAux.getSignedInfo().item(0).getURI());
                    if (!signatureAux.getSignedInfo().item(0).getURI().equals("#" +
                        signatureAux.getObjectItem(i).getId())) {
                        // No Object matched. For encodings other than UTF-8, the id is looked up
                        // in doc as above and a copy of the element is canonicalized. For UTF-8
                        // the dereferenced content is returned with an XML declaration. With no
                        // Objects at all the loop does not run and signedXML stays null.
                        if (i == signatureAux.getObjectLength() - 1) {
                            if (!"UTF-8".equals(encoding)) {
                                String id;
                                org.w3c.dom.Element e = null;
                                String uri = signatureAux.getSignedInfo().item(0).getURI();
                                if (uri.startsWith("#")) {
                                    uri = uri.substring(1, uri.length());
                                    if ( (id = doc.getDocumentElement().getAttribute("id")) == null) {
                                        if ( (id = doc.getDocumentElement().getAttribute("ID")) == null) {
                                            id = doc.getDocumentElement().getAttribute("Id");
                                        }
                                    }
                                    if (id != null && id.equals(uri)) {
                                        e = doc.getDocumentElement();
                                    }
                                    else {
                                        jxpath.getVariables().declareVariable("refId", uri);
                                        p = jxpath.getPointer("//*[@Id=$refId]");
                                        e = (org.w3c.dom.Element) p.getNode();
                                        if (e == null) {
                                            p = jxpath.getPointer("//*[@ID=$refId]");
                                            e = (org.w3c.dom.Element) p.getNode();
                                        }
                                        if (e == null) {
                                            p = jxpath.getPointer("//*[@id=$refId]");
                                            e = (org.w3c.dom.Element) p.getNode();
                                        }
                                        if (e == null) {
                                            id = null;
                                            org.w3c.dom.NamedNodeMap attrs = doc.getDocumentElement().getAttributes();
                                            for (int j = 0; j < attrs.getLength(); j++) {
                                                org.w3c.dom.Attr attr = (org.w3c.dom.Attr) attrs.item(j);
                                                int index = -1;
                                                if ( (index = attr.getName().indexOf(":id")) == -1) {
                                                    if ( (index = attr.getName().indexOf(":ID")) == -1) {
                                                        index = attr.getName().indexOf(":Id");
                                                    }
                                                }
                                                if (index != -1 && index == attr.getName().length() - 3) {
                                                    id = attr.getValue();
                                                    break;
                                                }
                                            }
                                            if (id != null && id.equals(uri)) {
                                                e = doc.getDocumentElement();
                                            }
                                            else {
                                                org.w3c.dom.NodeList ln = doc.getDocumentElement().
                                                    getElementsByTagName("*");
                                                for (int i1 = 0; i1 < ln.getLength(); i1++) {
                                                    e = (org.w3c.dom.Element) ln.item(i1);
                                                    log.writeTrace(30,
                                                        "Buscando por id " + uri + " en el elemento " +
                                                        e.getTagName());
                                                    id = null;
                                                    org.w3c.dom.NamedNodeMap attrs1 = e.getAttributes();
                                                    for (int j1 = 0; j1 < attrs1.getLength(); j1++) {
                                                        org.w3c.dom.Attr attr2 = (org.w3c.dom.Attr) attrs1.item(
                                                            j1);
                                                        log.writeTrace(30,
                                                            "Buscando por atributo " + attr2.getName());
                                                        int index1 = -1;
                                                        if ( (index1 = attr2.getName().indexOf(":id")) == -1) {
                                                            if ( (index1 = attr2.getName().indexOf(":ID")) == -1) {
                                                                index1 = attr2.getName().indexOf(":Id");
                                                            }
                                                        }
                                                        if (index1 != -1 && index1 == attr2.getName().length() - 3) {
                                                            id = attr2.getValue();
                                                            break;
                                                        }

                                                    }
                                                    if (id != null && id.equals(uri)) {
                                                        break;
                                                    }
                                                    else {
                                                        e = null;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // When no element carries the id, signedXML stays null and the
                                    // check after the case analysis throws.
                                    if (e != null) {
                                        doce = parser.newDocument();
                                        doce.appendChild(doce.importNode(e, true));
                                        signedXML = XMLCanonicalizer.canonicalizeXML(doce, encoding);
                                    }
                                }
                            }
                            else {
                                byte[] datosAux = xmlInputAux.getBytes();
                                signedXML = new String(datosAux, encoding);
                                signedXML = "<?xml version=\"1.0\" encoding=\"" + encoding +
                                    "\"?>\n" +
                                    signedXML;
                            }
                        }
                    }
                    else if (signatureAux.getObjectItem(i).getElement().getFirstChild() == null) {
                        // Object vacío (firma por bloques): el contenido no va en la firma
                        signedXML = "";
                        // An Object without children yields an empty string, and the search ends.
                        break;
                    }
                    else {
                        // The Object's first child is copied into a document of its own and
                        // canonicalized there, apart from the signature's namespace context.
                        doce = parser.newDocument();
                        org.w3c.dom.Node n = doce.importNode(signatureAux.getObjectItem(i).getElement().
                                                             getFirstChild(), true);
                        doce.appendChild(n);

                        signedXML = XMLCanonicalizer.canonicalizeXML(doce, encoding);
                        // If that child is itself a Signature, its start tag gets the XML
                        // Signature namespace when the canonical text lacks it, since the copy no
                        // longer inherits it. index is where the name starts and index2 is the
                        // closing > of that tag, so the declaration is inserted just before the >.
                        if (n.getNodeName().equals(XMLDSigServer.getPREFIX() + ":Signature")) {
                            int index = signedXML.indexOf(XMLDSigServer.getPREFIX() + ":Signature");
                            int index2 = signedXML.indexOf(">", index);
                            if (signedXML.substring(index, index2).indexOf("http://www.w3.org/2000/09/xmldsig#") == -1) {
                                signedXML = signedXML.substring(0, index2) + " xmlns:" +
                                    XMLDSigServer.getPREFIX() + "=\"http://www.w3.org/2000/09/xmldsig#\"" +
                                    signedXML.substring(index2, signedXML.length());
                            }
                            break;
                        }
                        else if (n.getNodeName().equals("Signature")) {
                            int index = signedXML.indexOf("Signature");
                            int index2 = signedXML.indexOf(">", index);
                            if (signedXML.substring(index, index2).indexOf("http://www.w3.org/2000/09/xmldsig#") == -1) {
                                signedXML = signedXML.substring(0, index2) +
                                    " xmlns=\"http://www.w3.org/2000/09/xmldsig#\"" +
                                    signedXML.substring(index2, signedXML.length());
                            }
                            break;
                        }
                        else {
                            // Se eliminan las declaraciones del namespace de la firma
                            signedXML = BasicText.replaceAllSubstring(signedXML, " xmlns:" + XMLDSigServer.getPREFIX() +
                                                                      "=\"http://www.w3.org/2000/09/xmldsig#\"", "",
                                                                      false, 0);
                            signedXML = BasicText.replaceAllSubstring(signedXML,
                                                                      " xmlns=\"http://www.w3.org/2000/09/xmldsig#\"",
                                                                      "", false, 0);
                        }

                        // Only the first matching Object is used.
                        break;
                    }
                }
            }
            else {
                // El caso de firma detached
                log.writeTrace(30, "Es una firma detached con uri relativa");
                // A relative URI, such as a bare file name, dereferenced by the resolvers; the
                // bytes are returned decoded with encoding.
                signedXML = new String( xmlInputAux.getBytes(), encoding);
            }
            // Se modifica el signedXML para que tenga el namespace definido de ds
            log.writeTrace(30, "Prefijo: " + XMLDSigServer.getPREFIX());
            // A case that found nothing leaves null here, and that is reported as an error rather
            // than returned.
            if (signedXML == null) {
                log.writeTrace(30, "nulo!! ");
                throw new XMLNodeCheckException("Error obteniendo el info de la firma");
            }
            else {
                log.writeTrace(30, "nooo nulo!! ");
            }
            // Scans every occurrence of <prefix:Signature followed by a space or >, which excludes
            // tags such as <ds:SignatureValue. For <ds:Signature Id="s1"> without the namespace,
            // index2 is the position of > and the declaration is inserted there. The next search
            // starts just after the tag name that was found.
            int index = signedXML.indexOf("<" + XMLDSigServer.getPREFIX() + ":Signature");
            int index2 = 0;
            while (index != -1) {
                if (signedXML.charAt(index + ("<" + XMLDSigServer.getPREFIX() + ":Signature").length()) == ' ' ||
                    signedXML.charAt(index + ("<" + XMLDSigServer.getPREFIX() + ":Signature").length()) == '>') {
                    if ( (index2 = signedXML.indexOf(">", index)) == -1) {
                        break;
                    }
                    if (signedXML.substring(index, index2).indexOf("http://www.w3.org/2000/09/xmldsig#") == -1) {
                        signedXML = signedXML.substring(0, index2) + " xmlns:" + XMLDSigServer.getPREFIX() +
                            "=\"http://www.w3.org/2000/09/xmldsig#\"" +
                            signedXML.substring(index2, signedXML.length());
                    }
                }
                index = signedXML.indexOf("<" + XMLDSigServer.getPREFIX() + ":Signature",
                                          index + ("<" + XMLDSigServer.getPREFIX() + ":Signature").length());
            }

            // Same pass for unprefixed <Signature start tags, adding a default namespace
            // declaration where one is missing.
            index = signedXML.indexOf("<Signature");
            index2 = 0;
            while (index != -1) {
                if (signedXML.charAt(index + "<Signature".length()) == ' ' ||
                    signedXML.charAt(index + "<Signature".length()) == '>') {
                    if ( (index2 = signedXML.indexOf(">", index)) == -1) {
                        break;
                    }
                    if (signedXML.substring(index, index2).indexOf("http://www.w3.org/2000/09/xmldsig#") == -1) {
                        signedXML = signedXML.substring(0, index2) +
                            " xmlns=\"http://www.w3.org/2000/09/xmldsig#\"" +
                            signedXML.substring(index2, signedXML.length());
                    }
                }

                index = signedXML.indexOf("<Signature", index + "<Signature".length());
            }
        }
        catch (XMLSecurityException e) {
            // Library errors are traced with their stack and wrapped. I/O errors, including an
            // unsupported encoding name rejected by the String constructor, are wrapped without
            // being traced.
            log.writeTrace(10,
                           "Error obteniendo el info de la firma: " + TBSException.getStackTrace(e));
            throw new XMLNodeCheckException("Error obteniendo el info de la firma");
        }
        catch (java.io.IOException io) {
            throw new XMLNodeCheckException(" I/O Error obteniendo la firma XML");
        }

        return signedXML;
    }

    /**
     * Checks the RFC timestamp found by setNode against the canonical SignatureValue of the
     * current signature. The timestamped data is that element's canonical bytes in Base64;
     * integrity checking is on and the TSA client policy is not applied. Returns true only when
     * the engine's result has no error and the token status is TIME_STAMP_OK. Each kind of failure
     * is traced with its own code and message.
     */
    public boolean verifyTimeStamp() {
        boolean isValid = false;
        ParamsVerifyTimeStampInfo params = new ParamsVerifyTimeStampInfo();
        // Parametros para ejecutar el metodo de TSA que verifica un TimeStamp
        params.setCheckIntegrity(true);
        params.setOriginalDataSendedToTimeStamped(BASE64Encoder.encode(this.
            getSignatureValueTagCannonicalized()));
        params.setTimeStamp(this.timestampB64);
        params.setVerifyAgainstTsaClientPolicy(false);

        ResultVerifyTimeStampInfo timeResult = XMLComponent.getTimeStampEngineImpl().verifyTimeStampS(params);

        if (timeResult.getResultInfo().getError()) {

            log.writeTrace(20, "El TimeStamp sobre la firma: " + signature.getId() +
                           " no es valido, codigo de error: " +
                           timeResult.getResultInfo().getSubCode() + ", mensaje de error: " +
                           timeResult.getResultInfo().getMessage());

        }
        else if (! (timeResult.getTimeStampTokenStatus().equals("TIME_STAMP_OK"))) {

            log.writeTrace(20, "El TimeStamp sobre la firma: " + signature.getId() +
                           " no es valido, codigo de error: " +
                           timeResult.getTimeStampTokenStatus() + ", mensaje de error: " +
                           timeResult.getTimeStampTokenStatusMessage());

        }
        else {
            log.writeTrace(20, "El TimeStamp sobre la firma: " + signature.getId() + " es valido");
            isValid = true;

        }
        return isValid;
    }

    /**
     * Canonicalizes the first SignatureValue element of the current signature with inclusive C14N
     * without comments, relying on the library initialisation done in the static block. A failure
     * is only traced, and an empty array is returned.
     */
    public byte[] getSignatureValueTagCannonicalized() {
        Element signatureValueTag = XMLUtils.selectDsNode(signature.getElement().getFirstChild(), "SignatureValue", 0);

        java.io.ByteArrayOutputStream outXML = new java.io.ByteArrayOutputStream();
        try {
            outXML.write(Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS).canonicalizeSubtree(signatureValueTag));
        }
        catch (Exception e) {
            log.writeTrace(10, "Error canonicalizando el SignatureValue: " + TBSException.getStackTrace(e));
        }
        return outXML.toByteArray();
    }

    public String getTimestampB64() {
        return this.timestampB64;
    }

    /**
     * Id attribute of the current signature, as reported by XMLSignature.getId.
     */
    public String getSignatureId() {
        return signature.getId();
    }

    /**
     * Reports whether referenceURI points to XML. Empty and fragment URIs count as XML without
     * being resolved. Other URIs are resolved through the static ResourceResolver chain, including
     * the resolvers registered in the static block, and the bytes are parsed. Success gives a
     * result without error. Any throwable from resolving or parsing gives an error result carrying
     * its message, which addDocument compares with "Premature end of file.".
     */
    public ResultInfo isWellFormatted(String referenceURI) {
        ResultInfo xmlResult = null;

        if (! (referenceURI.startsWith("#")) && !referenceURI.equals("")) {
            try {
                DocumentBuilder builder = XMLUtil.getDOMParser();
                // resolveStatic takes the URI as an attribute node, so a throwaway attribute named
                // uri is created in a new empty document; the empty string is passed as base URI.
                Attr attr = builder.newDocument().createAttribute("uri");
                attr.setValue(referenceURI);
                XMLSignatureInput xmlInput = null;
                if ((xmlInput = ResourceResolver.resolveStatic(attr, "")) != null && xmlInput.isInitialized()) {
                    byte[] baux = xmlInput.getBytes();
                    builder = XMLUtil.getDOMParser();
                    builder.parse(new ByteArrayInputStream(baux));
                    log.writeTrace(30, "El documento externo es un XML.");
                    xmlResult = new ResultInfo(false);
                }
                else {
                    // Input that cannot be resolved, or is not initialised, becomes an error
                    // result with this message through the catch below.
                    throw new java.lang.Throwable(
                        "No se ha encontrado un Resolver correcto.");
                }
            }
            catch (Throwable thr) {
                xmlResult = new ResultInfo(true, "", thr.getMessage());
            }
        }
        else {
            xmlResult = new ResultInfo(false);
        }

        return xmlResult;
    }

    /**
     *
     * @param signature XMLSignature
     * @param privateKey PrivateKey
     * @param providers String[] proveedores JCE a probar en orden
     * @param useTime boolean usa los DigestValue ya establecidos (digest precalculado)
     * @throws XMLSecurityException
     * Firma a bajo nivel y registra el tiempo empleado
     */
    private static void signTimed(XMLSignature signature, PrivateKey privateKey, String[] providers, boolean useTime) throws
        XMLSecurityException {

        long t1 = System.currentTimeMillis();
        // The library's JCE provider is a static, process-wide setting. The previous value is
        // saved here and restored in finally after every attempt, successful or not.
        String proveedorPrevio = JCEMapper.getProviderId();
        // Cada proveedor de la lista se prueba en orden como proveedor JCE de xmlsec
        for (int p = 0; ; p++) {
            // Each pass sets one provider from the list. With a null or empty list, a single
            // attempt runs with the previous provider and its failure is rethrown. With providers
            // A and B, A failing at p 0 leads to p 1 because 1 < 2, and B failing there is
            // rethrown because 2 >= 2. Only XMLSecurityException causes a retry; other exceptions
            // leave at once, after finally has restored the provider.
            JCEMapper.setProviderId(providers == null || providers.length == 0 ? proveedorPrevio : providers[p]);
            try {
                // Digest-keeping mode: only references whose DigestValue has no text get a
                // computed digest, so values written by addDocument with a hash survive.
                // SignedInfo's canonical octets are streamed into the signature algorithm, and the
                // Base64 result is appended as text to SignatureValue. The other branch leaves
                // digests and the value to XMLSignature.sign.
                if (useTime) {
                    // Se respetan los DigestValue ya establecidos; solo se calculan los vacios
                    SignedInfo si = signature.getSignedInfo();
                    for (int i = 0; i < si.getLength(); i++) {
                        if (XMLUtils.selectDsNodeText(si.item(i).getElement().getFirstChild(), "DigestValue", 0) == null) {
                            si.item(i).generateDigestValue();
                        }
                    }
                    SignatureAlgorithm sa = new SignatureAlgorithm(signature.getDocument(), si.getSignatureMethodURI());
                    sa.initSign(privateKey);
                    si.signInOctectStream(new SignerOutputStream(sa));
                    XMLUtils.selectDsNode(signature.getElement().getFirstChild(), "SignatureValue", 0).appendChild(
                        signature.getDocument().createTextNode(Base64.encode(sa.sign())));
                }
                else {
                    signature.sign(privateKey);
                }
                // Leaves the loop after the first successful attempt.
                break;
            }
            catch (XMLSecurityException e) {
                if (providers == null || p + 1 >= providers.length) {
                    throw e;
                }
            }
            finally {
                JCEMapper.setProviderId(proveedorPrevio);
            }
        }
        // The measured time spans every provider attempt.
        long t2 = System.currentTimeMillis();

        log.writeTrace(30,
                       "Tiempo empleado en la ejecucion de la operacion atomica de firma a bajo nivel (hash + cifrado asimetrico con clave privada del hash): " +
                       (t2 - t1) + " milisegundos.");

    }

    /**
     * Verifica el SignatureValue con la clave y, salvo soloSignedInfo, las referencias. Si hash no es null
     * ocupa el lugar de los datos de la referencia cuyo DigestValue coincide con el, y alguna debe coincidir.
     */
    public static boolean checkSignatureValue(XMLSignature sig, Key key, boolean soloSignedInfo, byte[] hash) throws
        XMLSignatureException {

        // With no precomputed hash and full verification wanted, the library's own check is used.
        if (!soloSignedInfo && hash == null) {
            return sig.checkSignatureValue(key);
        }
        try {
            // Otherwise SignedInfo is verified by hand: its canonical octets go through a
            // SignatureAlgorithm set up with key, and the result is compared with SignatureValue.
            // References are checked only when that passes, and the loop stops at the first one
            // that fails.
            SignedInfo si = sig.getSignedInfo();
            SignatureAlgorithm sa = new SignatureAlgorithm(si.getSignatureMethodElement(), sig.getBaseURI());
            sa.initVerify(key);
            si.signInOctectStream(new SignerOutputStream(sa));
            boolean valida = sa.verify(sig.getSignatureValue());
            boolean hashEncontrado = hash == null;
            for (int i = 0; valida && i < si.getLength(); i++) {
                // A reference whose DigestValue equals hash, compared with MessageDigest.isEqual,
                // is accepted without dereferencing; with soloSignedInfo every reference is
                // accepted; the rest are verified normally. Example: with two references and hash
                // equal to the second's digest, the first is verified, the second is accepted and
                // hashEncontrado becomes true.
                boolean esHash = hash != null && MessageDigest.isEqual(si.item(i).getDigestValue(), hash);
                hashEncontrado |= esHash;
                valida = esHash || soloSignedInfo || si.item(i).verify();
            }
            // When a hash is given, true also requires some reference to have matched it. When
            // SignatureValue fails, the loop is skipped and the result is false.
            return valida && hashEncontrado;
        }
        catch (XMLSignatureException e) {
            throw e;
        }
        catch (XMLSecurityException e) {
            // Other library exceptions are wrapped as XMLSignatureException, passing the original
            // message as argument and keeping the cause.
            throw new XMLSignatureException("empty", new Object[] {e.getMessage()}, e);
        }
    }

    /**
     * No property is read; calling this has no effect on the instance.
     */
    public void setProperties(Properties properties) {

    }

    /**
     * Delegates to XMLCanonicalizer with the current signature's owner document and the given
     * text, so a signature must already be current.
     */
    public java.lang.String canonicalizarXML(String signedXML) {
        return XMLCanonicalizer.canonicalizeXML(signature.getDocument(), signedXML);
    }

    /**
     * Permite establecer los datos detached asociados a la firma
     * @param data
     */
    public void setDataDetached(byte[] data) {
        // Registers a resolver serving data to the current signature, so the call must follow
        // setNode or createXMLSignatureDocument; with no signature the data is not stored. Each
        // call adds another resolver.
        if (signature != null) {
            signature.addResourceResolver(new DetachedDataResolver(data));
        }
    }

    /**
     * Permite establecer el valor hash asociado a la firma
     * @param hash
     */
    public void setHashValue(byte[] hash) {
        // Stored only when a signature is current. checkSignature and checkSignatureWithKeyInfo
        // then accept the reference whose DigestValue equals it without dereferencing. The value
        // survives later setNode calls, and null restores full reference verification.
        if (signature != null) {
            hashValue = hash;
        }
    }

}

/*
 * Builds XAdES time-stamp elements and checks time-stamp tokens against the signature data they
 * should cover. getTimeStampTokenDER takes the DER token out of a Base64 time-stamp response.
 * getInstance122 and getInstance132 wrap such a token in a JAXB time-stamp object for the two
 * XAdES schema generations. Each verify method rebuilds the byte sequence a stamp should cover by
 * canonicalizing chosen signature parts with the stamp's canonicalization algorithm and joining
 * them in a fixed order, then passes those bytes and the token to the engine from
 * XMLComponent.getTimeStampEngineImpl(). A failed check is retried once with all CR and LF bytes
 * removed; a final failure or an exception records the signature index on the SignedDoc as
 * invalid.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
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
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXades132;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.EncapsulatedPKIDataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.TimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertificateValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteCertificateRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CounterSignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IncludeType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.RevocationValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.XAdESTimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.CanonicalizationMethodType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.KeyInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ReferenceType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignedInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.DataFile;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLCanonicalizer;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory.ResourceFetcherFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades132.XAdESExtractor132;
import rallelio.libs.javax.xml.bind.JAXBElement;

/**
 * Holds only static helpers and keeps no per-call state. The verify methods share their state
 * through the SignedDoc passed in: they read its original DOM, encoding and data files, and write
 * invalid-signature marks into it.
 */
public class TimeStampWrapper extends JaxbObjectWrapper {

    /**
     * One logger shared by all static methods; the number passed to each writeTrace call is a
     * trace level and is not read anywhere else.
     */
    private static Log logger = UtilLogs.getLog(TimeStampWrapper.class);


    /**
     * Returns the DER encoding of the token inside a Base64 time-stamp response held by the given
     * result object, or null when Base64 decoding returns null. A bad status is written into that
     * same object's ResultInfo and is not thrown, so callers must check that ResultInfo as well as
     * the returned bytes.
     */
    public static byte[] getTimeStampTokenDER(ResultGenerateTimeStampInfo paramsGenerarTimeStamp)
	    throws Exception {
	try {
	    byte[] timeStampResp = null;
	    // getTimeStampToken holds the whole Base64 response, not only the token; the ASN.1 parse
	    // below pulls the token out of that response.
	    if ((timeStampResp = BASE64Decoder.decode(paramsGenerarTimeStamp.getTimeStampToken())) == null)
		return null;
	    ByteArrayInputStream bais = new ByteArrayInputStream(timeStampResp);
	    // The compiler reads the decoded bytes as an ASN.1 TimeStampResp; a malformed response
	    // surfaces as an exception that the catch below logs and rethrows.
	    Compiler compilerTime = new Compiler(bais);
	    TimeStampResp itemTimeStamp = compilerTime.TimeStampResp();

	    // PKI status values are ordered, granted below grantedWithMods, so any value greater than
	    // grantedWithMods (rejection, waiting and higher) is taken as failure, while both granted
	    // forms pass.
	    if (itemTimeStamp.getStatus().getStatus().intValue() > PKIStatusInfo.GRANTED_WITH_MODS.intValue()) {
		logger.writeTrace(10, "Error obteniendo el timeStamp. No se pudo aadir."
				+ LogConstants.LS + "La TSA informa: " + itemTimeStamp.getStatus().getFailInfoString());

		// The error is stored on the caller's object and execution continues, so the token, if one
		// is present, is still encoded and returned below.
		paramsGenerarTimeStamp.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_AXT_EOTS",
				"Error obteniendo el timeStamp. No se pudo a\u00f1adir." + LogConstants.LS
						+ "La TSA informa: " + itemTimeStamp.getStatus().getFailInfoString()));
	    }

	    BAOSInvertido obsTemp = new BAOSInvertido();
	    PKCS7SignedData timeStampI = itemTimeStamp.getTimeStampToken();
	    // Encodes the PKCS#7 SignedData token into the BAOSInvertido stream; the bytes that
	    // toByteArray returns are what gets embedded as the encapsulated time stamp.
	    timeStampI.encode(obsTemp);

	    return obsTemp.toByteArray();
	} catch (Exception e) {
	    // Logs the full stack trace and rethrows the same exception, so callers see the original
	    // failure and not a wrapped one.
	    logger.writeTrace(10, "Error " + TBSException.getStackTrace(e));
	    throw e;
	}
    }

    /**
     * Creates a XAdES 1.2.2 TimeStampType holding the given Include nodes, the canonicalization
     * algorithm and the encapsulated token. Every exception is caught, so a null return is the
     * only sign of failure, for example an unknown type name, a null includedNodes or a null
     * canonicalizationMethod.
     */
    public static TimeStampType getInstance122(String type, byte[] timeStampValue,
	    TransformType canonicalizationMethod, Vector includedNodes) {
	logger.writeTrace(20, "Entrando en getInstance");
	ObjectFactory of = new ObjectFactory();
	TimeStampType timeStamp = null;

	try {
	    String useType;
	    Method create;

	    // The four XAdES time-stamp property names all share one schema type, so they map to a
	    // single factory method; for example "ArchiveTimeStamp" gives useType "TimeStamp", so the
	    // method called is createTimeStampType.
	    if ("SignatureTimeStamp".equals(type) || "ArchiveTimeStamp".equals(type)
			|| "SigAndRefsTimeStamp".equals(type) || "RefsOnlyTimeStamp".equals(type))
		    useType = "TimeStamp";
		else
		    useType = type;
		// The factory method is found by name at run time; a type with no matching create…Type
		// method throws NoSuchMethodException, which becomes a null return. The null argument
		// array means the method takes no parameters.
		create = ObjectFactory.class.getMethod("create" + useType + "Type", null);
		// The cast requires the chosen factory method to return a TimeStampType; any other return
		// type throws ClassCastException and yields null.
		timeStamp = (TimeStampType) create.invoke(of, null);

		// Include entries are added through a raw List without a cast, so their element type is
		// not checked here; order follows the Vector, and that order sets the order of the hashed
		// data at verification.
		for (int j = 0; j < includedNodes.size(); j++) {
		    ((List) timeStamp.getInclude()).add(includedNodes.get(j));
		}

		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory of122 =
		    new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();

		// Only the algorithm URI is copied from the given transform into a new xmldsig
		// CanonicalizationMethodType; any other content of the transform is dropped.
		CanonicalizationMethodType method = of122.createCanonicalizationMethodType();
		method.setAlgorithm(canonicalizationMethod.getAlgorithm());
		timeStamp.setCanonicalizationMethod(method);

		// The raw token bytes, for example the output of getTimeStampTokenDER, become the
		// EncapsulatedTimeStamp value with no further encoding at this point.
		EncapsulatedPKIDataType ept = of.createEncapsulatedPKIDataType();
		ept.setValue(timeStampValue);
		timeStamp.setEncapsulatedTimeStamp(ept);
	} catch (Exception ex) {
	    logger.writeTrace(10, "Excepcion: " + TBSException.getStackTrace(ex));
	    return null;
	}
	logger.writeTrace(30, "Saliendo de getInstance");
	return timeStamp;
    }

    /**
     * XAdES 1.3.2 counterpart of getInstance122, with the same name mapping, reflection lookup and
     * null-on-any-exception contract, but producing an XAdESTimeStampType.
     */
    public static XAdESTimeStampType getInstance132 (final String type, final byte[] timeStampValue, 
            final TransformType canonicalizationMethod, final Vector includedNodes) {
        
        logger.writeTrace(20, "Entrando en getInstance");
        
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory of = 
            new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory();
        
        XAdESTimeStampType timeStamp = null;
        
        try {
            String useType;
                    
            if ("SignatureTimeStamp".equals(type) || "ArchiveTimeStamp".equals(type)
                        || "SigAndRefsTimeStamp".equals(type) || "RefsOnlyTimeStamp".equals(type)) { 
                // For example "SigAndRefsTimeStamp" gives createXAdESTimeStampType; a name outside
                // the four is used as given, so "Foo" would look up createFooType.
                useType = "XAdESTimeStamp";
            } else {
                useType = type;
            }
            
            Method create = rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory.
                class.getMethod("create" + useType + "Type", null);
            
            timeStamp = (XAdESTimeStampType) create.invoke(of, null);
    
            for (int j = 0; j < includedNodes.size(); j++) {
                // Unlike the 1.2.2 version, each entry is cast to the 1.3.2 IncludeType, so a
                // Vector holding any other type throws ClassCastException here and the method
                // returns null.
                timeStamp.getInclude().add((IncludeType)includedNodes.get(j));
            }
    
            rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory of132 =
                new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();
            
            CanonicalizationMethodType method = of132.createCanonicalizationMethodType();
            method.setAlgorithm(canonicalizationMethod.getAlgorithm());
            timeStamp.setCanonicalizationMethod(method);
            
            rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType ept = 
                of.createEncapsulatedPKIDataType();
            ept.setValue(timeStampValue); 
            
            // The 1.3.2 schema keeps encapsulated and XML time stamps in one choice list, so the
            // token is appended to it rather than set; on a newly created object it becomes the
            // only entry.
            timeStamp.getEncapsulatedTimeStampOrXMLTimeStamp().add(ept);
    
        } catch (Exception ex)  {
            logger.writeTrace (10, "Excepcion: " + TBSException.getStackTrace(ex));
            return null;
        }
        
        logger.writeTrace (30, "Saliendo de getInstance");
        return timeStamp;
    }

    /**
     * Checks a time stamp whose covered data is listed by its own Include elements; xadesVersion
     * 10 means timeStampI is a JAXBElement wrapping a 1.3.2 XAdESTimeStampType, any other value
     * means a bare 1.2.2 TimeStampType. Each Include is resolved in the original document, turned
     * into bytes, canonicalized, and all pieces are joined in Include order and checked. Failure
     * marks the signature invalid with code 16, an exception with code 17, and the result is
     * returned in both cases.
     */
    public static ResultVerifyTimeStampInfo verifyTimeStampGeneralized (
        final int indexFirma, final Object timeStampI, final SignedDoc signedDoc,
        final long xadesVersion, final boolean hashesCheck) throws Exception {
        
        logger.writeTrace(20, "Entrando en verifyTimeStampGeneralized con "
                          + timeStampI);
        
        ResultVerifyTimeStampInfo result = new ResultVerifyTimeStampInfo();
        try {
            result.setResultInfo(new ResultInfo());
    
            // Canonical XML 1.0 is the default algorithm, used when the stamp carries no
            // CanonicalizationMethod or that element has no Algorithm.
            String algcanonicalizationMethod = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
            
            CanonicalizationMethodType cmtParam;
            
            if (10L == xadesVersion) {
                cmtParam = ((XAdESTimeStampType)((JAXBElement)
                    timeStampI).getValue()).getCanonicalizationMethod();
                
            } else {
                cmtParam = ((TimeStampType) timeStampI).getCanonicalizationMethod();
            }
            
            if (cmtParam != null && cmtParam.getAlgorithm() != null) {
                algcanonicalizationMethod = cmtParam.getAlgorithm();
            }
    
            rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory of122 =
                new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();
            
            TransformType transformType = of122.createTransformType();
            transformType.setAlgorithm(algcanonicalizationMethod);
            // This one-element list is the base transform chain; each Include below works on its
            // own copy so that transforms added for one Include do not carry over to the next.
            ArrayList transforms = new ArrayList();
            transforms.add(transformType);
    
            byte tempFiles[][] = null;
            boolean includedReferencedData = false;
            String includedURI = null;
            
            // One byte slot per Include; a stamp with zero Includes leaves the array empty, so the
            // data sent for checking is the join of no blocks.
            if (10L == xadesVersion) {
                tempFiles = new byte[((XAdESTimeStampType)((JAXBElement)
                    timeStampI).getValue()).getInclude().size()][];
            } else {
                tempFiles = new byte[((TimeStampType) timeStampI).getInclude().size()][];
            }
            
            // The signature's prefix-to-namespace table goes to every canonicalization call so
            // that prefixes declared outside the serialized fragment can still be resolved.
            Hashtable prefixNamespaceHashtable = ((SignatureTypeImpl)
                signedDoc.getSignature(indexFirma)).getPrefixNamespaceHashtable();
            
            for (int i = 0; i < tempFiles.length; i++) {
                
                ArrayList arrayTransforms = new ArrayList(transforms);
                ArrayList arrayTransformsNuevo = new ArrayList();
                if (10L == xadesVersion) {
                    includedURI = ((IncludeType)((XAdESTimeStampType)
                        ((JAXBElement) timeStampI).getValue()).getInclude().get(i)).getURI();
                    includedReferencedData = ((IncludeType)((XAdESTimeStampType)
                        ((JAXBElement) timeStampI).getValue()).getInclude().get(i)).isReferencedData();
                    
                } else {
                    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.IncludeType dummyInclude = 
                        (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.IncludeType)
                        (((TimeStampType) timeStampI).getInclude().get(i));
                    
                    includedURI = dummyInclude.getURI();
                    includedReferencedData = dummyInclude.isReferencedData();
                }
                logger.writeTrace(20, "Uri obtenida: " + includedURI);
    
                Node nodeElement;
                String uri = includedURI;
                // A same-document reference such as "#sig-1" is looked up by the id "sig-1"; the
                // untouched uri is kept for the URL lookup used when no element has that id.
                if (uri.startsWith("#")) {
                    includedURI = uri.substring(1);
                }

                nodeElement = XMLUtil.getNodeById(signedDoc.getOriginalDocument(), includedURI);
                if (nodeElement == null) {
                    nodeElement = XMLUtil.getNodeByURL(signedDoc.getOriginalDocument(), uri);
                }

                // With referencedData set and an Include that points at a ds:Reference, the data
                // that Reference points to is hashed instead of the Reference element, and the
                // Reference's transforms are gathered so they can run before canonicalization.
                if (includedReferencedData && XMLUtil.isNode(nodeElement, "Reference")) {
                    Node attrId = nodeElement.getAttributes().getNamedItem("URI");
                    String valueURI = attrId.getNodeValue();
                    logger.writeTrace(30, "Se trata de la nueva URI: " + valueURI);
                    // An empty Reference URI means the whole enveloping document, which the
                    // SignedDoc keeps as the data file with id "".
                    if (valueURI.equals("")) {
                        byte[] _nodeURIArray = signedDoc.getDataFileById("").getBody();
                        tempFiles[i] = _nodeURIArray;

                    } else if (valueURI.startsWith("#")) {
                        logger.writeTrace(30, "La URI comienza por #: " + valueURI);

                        Node aux = XMLUtil.getNodeById(signedDoc.getOriginalDocument(), valueURI.substring(1));
                        DataFile localDataFile = signedDoc.getDataFileById(valueURI.substring(1));
                        // Transforms stored on the matching DataFile are used when present;
                        // otherwise they are read straight from the DOM under the referenced node,
                        // matching names case-insensitively.
                        if (localDataFile == null || localDataFile.getTransforms() == null) {

                            // Finds the prefix of the first Signature element whose namespace URI
                            // contains "xmldsig", for example "ds:", so that "ds:Transforms" and
                            // "ds:Transform" can be matched by qualified name.
                            String xmldsig = getXMLPrefix(signedDoc.getOriginalDocument(), "Signature", "xmldsig");
                            Node metaChildNode = null, metaParentNode = null;

                            NodeList nodeReferenceList = aux.getChildNodes();
                            NodeList nodesOfReference = null;
                            NamedNodeMap transformParams = null;
                            Vector vecAuxTransforms = new Vector();

                            logger.writeTrace(30, "nodeReferenceList.item(i).getNodeName(): "
                                    + aux.getNodeName());
                            TransformType transformType2 = null;

                            for (int i2 = 0; i2 < nodeReferenceList.getLength(); i2++) {
                                logger.writeTrace(30, "nodesOfReference.item(" + i2 + ").getNodeName(): "
                                        + nodeReferenceList.item(i2).getNodeName());

                                // Only direct children of the referenced node named Transforms are
                                // scanned; each Transform child found produces one TransformType
                                // per Algorithm attribute.
                                if (nodeReferenceList.item(i2).getNodeName().equalsIgnoreCase(xmldsig + "Transforms")) {
                                    metaParentNode = nodeReferenceList.item(i2);
                                    nodesOfReference = metaParentNode.getChildNodes();
                                    for (int c = 0; c < nodesOfReference.getLength(); c++) {
                                        logger.writeTrace(30, "nodesOfTransforms.item(c).getNodeName(): "
                                            + nodesOfReference.item(c).getNodeName());
                                        if (nodesOfReference.item(c).getNodeName().equalsIgnoreCase(xmldsig + "Transform")) {
                                            metaChildNode = nodesOfReference.item(c);
                                            transformParams = metaChildNode.getAttributes();
                                            for (int a = 0; a < transformParams.getLength(); a++) {
                                                Attr itemAtributo = (Attr) transformParams.item(a);
                                                logger.writeTrace(30, "Transforms[ " + a + " ]: "
                                                    + itemAtributo.getValue());
                                                if (itemAtributo.getName().equalsIgnoreCase("Algorithm")) {
                                                    
                                                    transformType2 = of122.createTransformType();
                                                    transformType2.setAlgorithm(itemAtributo.getValue());
                                                    vecAuxTransforms.addElement(transformType2);
                                                    
                                                    logger.writeTrace(20, "Transforms[ " + a + " ]: "
                                                        + itemAtributo.getValue());
                                                    
                                                    // Each XPath child of the Transform adds its first
                                                    // child node's value, the expression text, to the
                                                    // transform's content so the canonicalizer can apply
                                                    // the XPath filter.
                                                    for (int f = 0; f < metaChildNode.getChildNodes().getLength(); f++) {
                                                        Node filtro = metaChildNode.getChildNodes().item(f);
                                                        if (filtro.getNodeName().equalsIgnoreCase(xmldsig
                                                            + "XPath")) {
                                                            JAXBElement jaxObj = of122
                                                                .createTransformTypeXPath(filtro.getChildNodes()
                                                                 .item(0).getNodeValue());
                                                            transformType2.getContent().add(jaxObj);
                                                        }
                                                    }
                                                }
                                            }
                                        } 
                                    }
                                }
                            }
                            arrayTransformsNuevo.addAll(vecAuxTransforms);
                        
                        } else {
                            arrayTransformsNuevo.addAll(localDataFile.getTransforms());
                        }

                        logger.writeTrace(30, "Tama\u00f1o del arrayTransforms (al final): "
                            + arrayTransformsNuevo.size());
                        // The referenced element is serialized as it stands in the original
                        // document; the collected transforms are applied to these bytes only
                        // later, in the shared canonicalization step.
                        tempFiles[i] = XMLUtil.nodeToBytesExactly(aux, signedDoc.getEncoding(), 
                            true);
                    
                    } else { 
                        // Any other URI is fetched as an external XML resource; a fetch error is
                        // logged and swallowed, leaving bytesURL null for the parse below.
                        byte[] bytesURL = null;
                        try {
                            bytesURL = ResourceFetcherFactory.createXMLResourceFetcher().getResource(valueURI);
                        } catch (Throwable e1) {
                            logger.writeTrace(30, "Se produjo un error accediendo a la url" +
                                    TBSException.getStackTrace(e1));
                        }

                        DocumentBuilder builderDoc = null;
                        try {
                            builderDoc = XMLUtil.getDOMParser();
                        } catch (ParserConfigurationException e) {
                            logger.writeTrace(10,
                                "No se ha podido generar el DocumentBuilder xml: " + TBSException.getStackTrace(e));
                        } 
                   
                        // The fetched bytes are parsed and then serialized again so the external
                        // resource reaches the canonicalizer in the same form as in-document
                        // nodes; a failure here lands in the outer catch and produces code 17.
                        Document documentParsed = XMLUtil.doInputSourceParse(builderDoc,
                                new ByteArrayInputStream(bytesURL), signedDoc.getEncoding());
                        tempFiles[i] = XMLUtil.nodeToBytesExactly(documentParsed, signedDoc.getEncoding());
                    }

                    logger.writeTrace(30, "Analizamos si no existen las transformadas" +
                        " que vamos a meter en el temp, para evitar duplicidades");
                    // Adds each newly gathered transform whose algorithm is not yet in the chain;
                    // the flag named existe is true when no match has been found. Example: chain
                    // [C14N] with new [enveloped, C14N] gives arrayAux [enveloped].
                    Vector arrayAux = new Vector();
                    for (int x = 0; x < arrayTransformsNuevo.size(); x++) {
                        TransformType transformI = (TransformType) arrayTransformsNuevo.get(x);
                        if (transformI != null) {
                            logger.writeTrace(30, "Intentamos insertar: " +
                                transformI.getAlgorithm());
                            boolean existe = true;
                            logger.writeTrace(30, "Tama\u00f1o del temp: " +
                                arrayTransforms.size());
                            for (int z = 0; z < arrayTransforms.size(); z++) {
                                TransformType transformJ = (TransformType) arrayTransforms.get(z);
                                logger.writeTrace(30, "Comparamos");
                                if (transformJ != null && transformJ.getAlgorithm() != null) {
                                    if (transformJ.getAlgorithm().equals(transformI.getAlgorithm())) {
                                        logger.writeTrace(30, "Ya existe una transformada igual");
                                        existe = false;
                                        break;
                                    }
                                } 
                            }
                            if (existe) {
                                logger.writeTrace(30, "No existe ninguna transformada igual, se a\u00f1ade");
                                arrayAux.add(transformI);
                            }
                        } 
                    }
                    // Inserting at index 0 makes the Reference's own transforms run before the
                    // time stamp's canonicalization; in the example the chain becomes [enveloped,
                    // C14N].
                    arrayTransforms.addAll(0, arrayAux);
                } else {
                    // Without referencedData, or when the Include does not resolve to a
                    // ds:Reference, the element named by the Include is itself the covered data.
                    tempFiles[i] = XMLUtil.nodeToBytesExactly(nodeElement, signedDoc.getEncoding());
                }
                byte clone[] = null;

                // Each piece is canonicalized on its own with the chain built for its Include, so
                // two Includes of one stamp may go through different transform chains.
                clone = XMLCanonicalizer.canonicalizeXML(tempFiles[i], arrayTransforms, 
                        signedDoc.getEncoding(), prefixNamespaceHashtable);

                tempFiles[i] = clone;
            }

            // Pieces are joined in Include order; the copy with no CR or LF is computed now and
            // used only by the second attempt.
            byte contenido[] = Util.concatBlock(tempFiles);
            byte contenidoSinCRLF[] = Util.removeAllCRsAndLFs(contenido);

            logger.writeTrace(30, "Antes de verificar el timestamp "
                + new String(contenido, signedDoc.getEncoding()));

            ParamsVerifyTimeStampInfo parametros = new ParamsVerifyTimeStampInfo();

            // The engine gets the covered data and the token in Base64; integrity checking follows
            // hashesCheck and the TSA client policy check is always turned off.
            parametros.setOriginalDataSendedToTimeStamped(BASE64Encoder.encode(contenido));
            if (10L == xadesVersion) {
                parametros.setTimeStamp(BASE64Encoder.encode(UtilXades132.getEncapsulatedTimeStamp(
                    (XAdESTimeStampType)((JAXBElement) timeStampI).getValue()).getValue()));
            } else {
                parametros.setTimeStamp(BASE64Encoder.encode(((TimeStampType) timeStampI)
                        .getEncapsulatedTimeStamp().getValue()));
            }
            parametros.setCheckIntegrity(hashesCheck);
            parametros.setVerifyAgainstTsaClientPolicy(false);
            // The timeline date comes from the signature's XAdES times, so the token is judged as
            // of that date and not as of the current time.
            parametros
                    .setDateBaseTimeLine(((SignatureTypeImpl) signedDoc.getSignature(indexFirma)).getTimesInXades().getDateToVerifyWith());

            result = XMLComponent.getTimeStampEngineImpl().verifyTimeStampS(parametros);
            // On an error the same parameters are sent again with only the data swapped for the
            // version without line breaks; if that also fails the signature is marked invalid with
            // code 16.
            if (result.getResultInfo().getError()) {
                logger.writeTrace(30, "Antes de verificar el timestamp, intento 2:"
                    + new String(contenidoSinCRLF, signedDoc.getEncoding()));
                parametros.setOriginalDataSendedToTimeStamped(BASE64Encoder.encode(contenidoSinCRLF));
                result = XMLComponent.getTimeStampEngineImpl().verifyTimeStampS(parametros);
                if (result.getResultInfo().getError()) {
                    signedDoc.addElementToInvalidSignatures(new Integer(indexFirma));
                    signedDoc.setInvalidSignature(new Integer(16), indexFirma);
                    logger.writeTrace(20, "Saliendo de verifyTimeStampGeneralized");
                    return result;
                }
            }
            logger.writeTrace(30, "Finalizada la verificaci\u00f3n del sello de tiempo");
        } catch (Exception e) {
            logger.writeTrace(10, "Timestamp no presente en la firma o no esta bien formado.");
            logger.writeTrace(10, TBSException.getStackTrace(e));
            signedDoc.addElementToInvalidSignatures(new Integer(indexFirma));
            signedDoc.setInvalidSignature(new Integer(17), indexFirma);

            return result;
        }
        logger.writeTrace(20, "Saliendo de verifyTimeStampGeneralized");
        return result;
    }

    /**
     * Returns the prefix plus colon of the first element with local name searchValue, in any
     * namespace, whose namespace URI contains namespaceFragment, or "" when that element has no
     * prefix.
     */
    public static String getXMLPrefix (Document doc, String searchValue, String namespaceFragment) {
	String prefix = "";
	logger.writeTrace(20, "Entrando a getXMLPrefix");
	
	// The "*" namespace wildcard matches searchValue in every namespace, so Signature elements
	// written with any prefix, or none, are all found in document order.
	NodeList listSignatures = doc.getElementsByTagNameNS("*", searchValue);
	if (listSignatures == null) {
	    logger.writeTrace(30, "No hay ning\u00fan nodo");
	} else {
	    int total = listSignatures.getLength();
	    logger.writeTrace(30, "Total firmas: " + total);
	    if (total > 0) {
		for (int t = 0; t < total; t++) {
		    Node node = listSignatures.item(t);
		    if (node != null) {
			prefix = node.getPrefix();
			if (prefix == null) {
			    prefix = "";
			} else {
			    prefix = prefix + ":";
			}

			logger.writeTrace(30, "Prefijo: " + prefix);
			// A null or empty fragment never returns inside the loop, so the method goes on and
			// returns the prefix of the last non-null node; the same holds when no node's
			// namespace matches. Example: prefixes ds and sig with no match gives "sig:".
			if (namespaceFragment != null && !"".equals(namespaceFragment)) {
			    String namespace = node.getNamespaceURI();
			    logger.writeTrace(30, "Prefijo: " + namespace);

			    if (namespace != null && namespace.indexOf(namespaceFragment) != -1) {
				return prefix;
			    }
			}
		    } else {
			logger.writeTrace(30, "Nodo nulo.");
		    }
		}
	    }
	}
	logger.writeTrace(20, "Saliendo de getXMLPrefix");
	return prefix;
    }

    /**
     * Checks a SignatureTimeStamp, whose covered data is only the canonicalized ds:SignatureValue
     * of the signature at indexFirma; an engine error gives code 16 and an exception gives code 17
     * plus a fresh error result.
     */
    public static ResultVerifyTimeStampInfo verifySignatureTimeStamp (XAdESTimeStampType timeStampI, 
        SignedDoc signedDoc, int indexFirma, boolean hashesCheck) throws Exception {
        
        logger.writeTrace (20, "Entrando en verifySignatureTimeStamp con "
            + timeStampI);
        logger.writeTrace (30, "Verificamos con el Not distributed case");
        ResultVerifyTimeStampInfo result = null;
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory of122 =
            new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();
        SignatureTypeImpl signatureSignedDoc = (SignatureTypeImpl) signedDoc
                .getSignature(indexFirma);
        String encoding = signedDoc.getEncoding();
        try {
            // The stamp's CanonicalizationMethod, or Canonical XML 1.0 by default, is the only
            // transform applied to the SignatureValue bytes.
            ArrayList arrayTransformList = buildTransformList(timeStampI);

            SignatureValueType signatureValue = signatureSignedDoc.getSignatureValue();
            logger.writeTrace(30, "Timestamp - SignatureValue: "
                + signatureValue.getId());

            // The SignatureValue is wrapped as a JAXB element and serialized with the signature's
            // own xmldsig and XAdES prefixes, so the serialized form keeps the prefixes used in
            // the signature; 10L selects the 1.3.2 form.
            JAXBElement element = of122.createSignatureValue(signatureValue);
            byte [] contentBytes = getBytes(element, signatureSignedDoc.getPrefixXMLDSig(),
                signatureSignedDoc.getPrefixXades(), encoding, 10L);

            contentBytes = XMLCanonicalizer.canonicalizeXML(contentBytes, arrayTransformList,
                encoding, signatureSignedDoc.getPrefixNamespaceHashtable());
            // The helper makes the first attempt and, on error, the retry without line breaks;
            // only the final result is checked here.
            result = verifyTimeStampWithFallback(timeStampI,
                contentBytes, signatureSignedDoc.getTimesInXades().getDateToVerifyWith(), hashesCheck);
            if (result.getResultInfo().getError()) {
                signedDoc.addElementToInvalidSignatures(new Integer(indexFirma));
                signedDoc.setInvalidSignature(new Integer(16), indexFirma);
            }
            logger.writeTrace(30, "Finalizada la verificaci\u00f3n del sello de tiempo");
        } catch (Exception e) {
            logger.writeTrace(10,
                    "Timestamp no presente en la firma o no esta bien formado.");

            logger.writeTrace(10, TBSException.getStackTrace(e));
            result = new ResultVerifyTimeStampInfo();
            // The ResultInfo is built with true, the same flag used for the error result in
            // getTimeStampTokenDER, so callers get an error result rather than null.
            result.setResultInfo(new ResultInfo(true));
            signedDoc.addElementToInvalidSignatures(new Integer(indexFirma));
            signedDoc.setInvalidSignature(new Integer(17), indexFirma);

        }
        return result;
    }


    /**
     * Checks a SigAndRefsTimeStamp: covered data is the canonicalized SignatureValue followed, in
     * document order, by every SignatureTimeStamp, CompleteCertificateRefs and
     * CompleteRevocationRefs that comes before this stamp in the unsigned signature properties.
     */
    public static ResultVerifyTimeStampInfo verifySigAndRefsTimeStamp (XAdESTimeStampType timeStampI, 
        SignedDoc signedDoc, int indexFirma, boolean hashesCheck) throws Exception {
        
        logger.writeTrace(20, "Entrando en verifySigAndRefsTimeStamp con "
            + timeStampI);
        logger.writeTrace(30, "Verificamos con el Not distributed case");
        ResultVerifyTimeStampInfo result = null;
        SignatureTypeImpl signatureSignedDoc = (SignatureTypeImpl) signedDoc
                .getSignature(indexFirma);
        String encoding = signedDoc.getEncoding();
        String prefijoXmldsig = signatureSignedDoc.getPrefixXMLDSig();
        String prefijoXades = signatureSignedDoc.getPrefixXades();
        byte calculoNodesToBesigned[] = null;
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory of122 =
            new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();
        JAXBElement element;
        
        try {
            ArrayList arrayTransformList = buildTransformList(timeStampI);

            SignatureValueType signatureValue = signatureSignedDoc.getSignatureValue();
            logger.writeTrace(30, "Timestamp - SignatureValue: "
                + signatureValue.getId());

            element = of122.createSignatureValue(signatureValue);
            byte [] contentBytes = getBytes(element, prefijoXmldsig, prefijoXades, encoding, 10L);

            // Joining null with the first block starts the buffer that the property loop below
            // appends to.
            calculoNodesToBesigned = Util.concatBlock (null, XMLCanonicalizer.canonicalizeXML(
                contentBytes, arrayTransformList, encoding,
                signatureSignedDoc.getPrefixNamespaceHashtable()));

            int cont = 0;
            boolean existeTimeStamp = false;
            XAdESExtractor132 extractor = new XAdESExtractor132();
            List unsignedPropertiesList =
                extractor.getUnsignedSignatureProperties(signatureSignedDoc).
                    getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs();
            
            // The scan stops at the first entry that is this very stamp, tested by object
            // identity, so properties placed after the stamp are never hashed; if the stamp is not
            // in the list at all, every matching property is included.
            while (cont < unsignedPropertiesList.size() && !existeTimeStamp) {
                JAXBElement unsignedProperty = 
                    (JAXBElement) unsignedPropertiesList.get(cont++);
                boolean existeProperty = false;
                byte [] contentUnsignedPropertyBytes;
                CompleteCertificateRefsType certificateRefs;
                CompleteRevocationRefsType revocationRefs;
                XAdESTimeStampType timestamp;
                Object value = unsignedProperty.getValue();
                
                if (value instanceof CompleteCertificateRefsType) {
                    certificateRefs = (CompleteCertificateRefsType) value;
                    existeProperty = true;
                    logger.writeTrace(30, "Timestamp - CompleteCertificateRefs: "
                        + certificateRefs.getId());
                
                } else if (value instanceof CompleteRevocationRefsType) {
                    revocationRefs = (CompleteRevocationRefsType) value;
                    existeProperty = true;
                    logger.writeTrace(30, "Timestamp - CompleteRevocationRefs: "
                        + revocationRefs.getId());
                
                } else if (value instanceof XAdESTimeStampType) {
                    timestamp = (XAdESTimeStampType) value;
                    // The stamp being checked is never hashed itself; any other time stamp counts
                    // only when its element name is SignatureTimeStamp, so earlier SigAndRefs or
                    // archive stamps are skipped.
                    if (timestamp == timeStampI) {
                        existeTimeStamp = true;
                    } else if (unsignedProperty.getName().getLocalPart().equals("SignatureTimeStamp")) {
                        existeProperty = true;
                        logger.writeTrace(30, "Timestamp - SignatureTimeStamp: "
                            + timestamp.getId());
                    }
                }
                
                if (existeProperty) {
                    // Each property is serialized and canonicalized on its own and then appended,
                    // so the bytes are a join of separately canonicalized blocks, not one
                    // canonicalized subtree.
                    contentUnsignedPropertyBytes = getBytes(unsignedProperty, prefijoXmldsig,
                        prefijoXades, encoding, 10L);
                    calculoNodesToBesigned = Util.concatBlock(calculoNodesToBesigned, 
                        XMLCanonicalizer.canonicalizeXML(contentUnsignedPropertyBytes, 
                            arrayTransformList, signedDoc.getEncoding(), 
                            signatureSignedDoc.getPrefixNamespaceHashtable()));
                }
            }
            
            result = verifyTimeStampWithFallback(timeStampI, calculoNodesToBesigned,
                signatureSignedDoc.getTimesInXades().getDateToVerifyWith(), hashesCheck);
            if (result.getResultInfo().getError()) {
                signedDoc.addElementToInvalidSignatures(new Integer(indexFirma));
                signedDoc.setInvalidSignature(new Integer(16), indexFirma);
            }
            logger.writeTrace(30, "Finalizada la verificaci\u00f3n del sello de tiempo");
        } catch (Exception e) {
            logger.writeTrace(10,
                "Timestamp no presente en la firma o no esta bien formado.");

            logger.writeTrace(10, TBSException.getStackTrace(e));
            result = new ResultVerifyTimeStampInfo();
            result.setResultInfo(new ResultInfo(true));
            signedDoc.addElementToInvalidSignatures(new Integer(indexFirma));
            signedDoc.setInvalidSignature(new Integer(17), indexFirma);

        }

        return result;
    }        

    /**
     * Checks a RefsOnlyTimeStamp: covered data is only the CompleteCertificateRefs and
     * CompleteRevocationRefs that come before this stamp, without the SignatureValue and without
     * any other time stamps.
     */
    public static ResultVerifyTimeStampInfo verifyRefsOnlyTimeStamp (XAdESTimeStampType timeStampI, 
        SignedDoc signedDoc, int indexFirma, boolean hashesCheck) throws Exception {
        
        logger.writeTrace(20, "Entrando en verifyRefsOnlyTimeStamp con "
            + timeStampI);
        logger.writeTrace(30, "Verificamos con el Not distributed case");
        ResultVerifyTimeStampInfo result = null;
        SignatureTypeImpl signatureSignedDoc = (SignatureTypeImpl) signedDoc
                .getSignature(indexFirma);
        String encoding = signedDoc.getEncoding();
        String prefijoXmldsig = signatureSignedDoc.getPrefixXMLDSig();
        String prefijoXades = signatureSignedDoc.getPrefixXades();
        // Stays null until a qualifying property is found; with no refs before the stamp, null is
        // what goes to the check.
        byte calculoNodesToBesigned[] = null;
        
        try {
            ArrayList arrayTransformList = buildTransformList(timeStampI);
            
            
            int cont = 0;
            boolean existeTimeStamp = false;
            XAdESExtractor132 extractor = new XAdESExtractor132();
            List unsignedPropertiesList =
                extractor.getUnsignedSignatureProperties(signatureSignedDoc).
                    getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs();
            
            while (cont < unsignedPropertiesList.size() && !existeTimeStamp) {
                JAXBElement unsignedProperty = 
                    (JAXBElement) unsignedPropertiesList.get(cont++);
                boolean existeProperty = false;
                byte [] contentUnsignedPropertyBytes;
                CompleteCertificateRefsType certificateRefs;
                CompleteRevocationRefsType revocationRefs;
                XAdESTimeStampType timestamp;
                Object value = unsignedProperty.getValue();
                
                if (value instanceof CompleteCertificateRefsType) {
                    certificateRefs = (CompleteCertificateRefsType) value;
                    logger.writeTrace(30, "Timestamp - CompleteCertificateRefs: "
                        + certificateRefs.getId());
                    existeProperty = true;
                
                } else if (value instanceof CompleteRevocationRefsType) {
                    revocationRefs = (CompleteRevocationRefsType) value;
                    logger.writeTrace(30, "Timestamp - CompleteRevocationRefs: "
                        + revocationRefs.getId());
                    existeProperty = true;
                
                } else if (value instanceof XAdESTimeStampType) {
                    timestamp = (XAdESTimeStampType) value;
                    // Found by identity only to end the scan; unlike the SigAndRefs version, no
                    // time stamp is ever added to the covered data.
                    if (timestamp == timeStampI) {
                        existeTimeStamp = true;
                    } 
                }    
                
                if (existeProperty) {
                    contentUnsignedPropertyBytes = getBytes(unsignedProperty, prefijoXmldsig, prefijoXades, encoding, 10L);
                    calculoNodesToBesigned = Util.concatBlock(calculoNodesToBesigned, XMLCanonicalizer.canonicalizeXML(
                        contentUnsignedPropertyBytes,
                        arrayTransformList,
                        signedDoc.getEncoding(), signatureSignedDoc.getPrefixNamespaceHashtable()));
                }
            }
            
            result = verifyTimeStampWithFallback(timeStampI, calculoNodesToBesigned,
                    signatureSignedDoc.getTimesInXades().getDateToVerifyWith(), hashesCheck);
            if (result.getResultInfo().getError()) {
                signedDoc.addElementToInvalidSignatures(new Integer(indexFirma));
                signedDoc.setInvalidSignature(new Integer(16), indexFirma);
            }
            logger.writeTrace(30, "Finalizada la verificaci\u00f3n del sello de tiempo");
        } catch (Exception e) {
            logger.writeTrace(10,
                    "Timestamp no presente en la firma o no esta bien formado.");

            logger.writeTrace(10, TBSException.getStackTrace(e));
            result = new ResultVerifyTimeStampInfo();
            result.setResultInfo(new ResultInfo(true));
            signedDoc.addElementToInvalidSignatures(new Integer(indexFirma));
            signedDoc.setInvalidSignature(new Integer(17), indexFirma);

        }

        return result;
    }
    
    /**
     * Checks an ArchiveTimeStamp. Covered data, in this order: the data behind each SignedInfo
     * Reference after that Reference's transforms and the stamp's canonicalization; then
     * SignedInfo, SignatureValue and KeyInfo; then the unsigned properties before this stamp; then
     * every ds:Object not referenced by "#id" and not holding QualifyingProperties.
     */
    public static ResultVerifyTimeStampInfo verifyArchiveTimeStamp (XAdESTimeStampType timeStampI, 
        SignedDoc signedDoc, int indexFirma, boolean hashesCheck) throws Exception {
        
        logger.writeTrace(20, "Entrando en verifyArchiveTimeStamp con "
            + timeStampI);
        logger.writeTrace(30, "Verificamos con el Not distributed case");
        ResultVerifyTimeStampInfo result = null;
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory of122 =
            new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();
        SignatureTypeImpl signatureSignedDoc = (SignatureTypeImpl) signedDoc
                .getSignature(indexFirma);
        String encoding = signedDoc.getEncoding();
        String prefijoXmldsig = signatureSignedDoc.getPrefixXMLDSig();
        String prefijoXades = signatureSignedDoc.getPrefixXades();
        
        try {
            ArrayList arrayTransformList = buildTransformList(timeStampI);

            byte calculoNodesToBesigned[] = null;

            List references = signatureSignedDoc.getSignedInfo().getReference();
            ArrayList refsIncluidas = new ArrayList();
            // References are handled in SignedInfo order; a Reference with a null URI makes
            // uri.equals throw, which leads to code 17.
            for (Iterator it = references.iterator(); it.hasNext();) {
                ReferenceType referenceTypeProcessing = (ReferenceType) it.next();
                String uri = referenceTypeProcessing.getURI();

                logger.writeTrace(30, "Timestamp - Referencia: "
                    + referenceTypeProcessing.getId() + " con URI: " + uri);
  
                byte [] nodeURIArray = null;

                // An empty URI stands for the whole enveloping document, kept by the SignedDoc as
                // the data file with id "".
                if (uri.equals("")) {
                    DataFile object = signedDoc.getDataFileById("");
                    nodeURIArray = object.getBody();
                } else if (uri.startsWith("#")) {
                    String idNodo = uri.substring(1);
                    // Ids of same-document references are recorded so the ds:Object step at the
                    // end does not hash an Object twice when a Reference already covers it.
                    refsIncluidas.add(idNodo);
                    Node nodeURI = XMLUtil.getNodeById(signedDoc.getOriginalDocument(), idNodo);
                    
                    nodeURIArray = XMLUtil.nodeToBytesExactly(nodeURI, signedDoc.getEncoding(), 
                            true);

                } else {
                    
                    byte[] bytesURL = null;
                    try {
                       // Any other URI is fetched as an external XML resource; a fetch error is
                       // only logged, and the parse below then fails and is reported with code 17.
                       bytesURL = ResourceFetcherFactory.createXMLResourceFetcher().getResource(uri);
                    } catch (Throwable e1) {
                        logger.writeTrace (10, "Se produjo un error accediendo a la url" +
                            TBSException.getStackTrace(e1));
                    }

                    DocumentBuilder builderDoc = null;
                    try {
                        builderDoc = XMLUtil.getDOMParser();
                    } catch (ParserConfigurationException e) {
                        logger.writeTrace (10, 
                            "No se ha podido generar el DocumentBuilder xml: " + TBSException.getStackTrace (e));
                    } 
               
                    Document documentParsed = XMLUtil.doInputSourceParse(builderDoc,
                            new ByteArrayInputStream(bytesURL), signedDoc.getEncoding());
                    nodeURIArray = XMLUtil.nodeToBytesExactly(documentParsed, signedDoc.getEncoding());

                }
                ArrayList arrayTransformsObjectList = new ArrayList();
                if (referenceTypeProcessing.getTransforms() != null) {
                    arrayTransformsObjectList.addAll(referenceTypeProcessing.getTransforms().getTransform());
                }
                // The stamp's canonicalization goes at the end of each Reference's own transform
                // chain, so it runs after that Reference's transforms; for example [enveloped]
                // becomes [enveloped, C14N].
                arrayTransformsObjectList.add(arrayTransformList.get(0));

                byte[] auxCan = XMLCanonicalizer.canonicalizeXML(nodeURIArray, 
                    arrayTransformsObjectList, signedDoc.getEncoding(),
                    signatureSignedDoc.getPrefixNamespaceHashtable());

                calculoNodesToBesigned = Util.concatBlock(calculoNodesToBesigned, auxCan);
            }

            // SignedInfo, SignatureValue and KeyInfo follow in that fixed order, each serialized
            // with the signature's prefixes and canonicalized on its own; a signature with no
            // KeyInfo throws at keyInfoType.getId() and gets code 17.
            SignedInfoType signedInfo = signatureSignedDoc.getSignedInfo();
            logger.writeTrace(30, "Timestamp - SignedInfo: " + signedInfo.getId());
            JAXBElement element = of122.createSignedInfo(signedInfo);
            byte [] contentBytes = getBytes(element, prefijoXmldsig, prefijoXades, encoding, 10L);

            calculoNodesToBesigned = Util.concatBlock(calculoNodesToBesigned, 
                XMLCanonicalizer.canonicalizeXML(contentBytes, arrayTransformList, 
                encoding, signatureSignedDoc.getPrefixNamespaceHashtable()));

            SignatureValueType signatureValue = signatureSignedDoc.getSignatureValue();
            logger.writeTrace(30, "Timestamp - SignatureValue: "
                + signatureValue.getId());
            element = of122.createSignatureValue(signatureValue);
            contentBytes = getBytes(element, signatureSignedDoc.getPrefixXMLDSig(), signatureSignedDoc.getPrefixXades(), encoding, 10L);
            calculoNodesToBesigned = Util.concatBlock(calculoNodesToBesigned, 
                XMLCanonicalizer.canonicalizeXML(contentBytes, arrayTransformList,
                encoding, signatureSignedDoc.getPrefixNamespaceHashtable()));

            KeyInfoType keyInfoType = signatureSignedDoc.getKeyInfo();
            logger.writeTrace(30, "Timestamp - KeyInfo: " + keyInfoType.getId());
            element = of122.createKeyInfo(keyInfoType);
            contentBytes = getBytes(element, signatureSignedDoc.getPrefixXMLDSig(), signatureSignedDoc.getPrefixXades(), encoding, 10L);
            calculoNodesToBesigned = Util.concatBlock(calculoNodesToBesigned, 
                XMLCanonicalizer.canonicalizeXML(contentBytes, arrayTransformList,
                encoding, signatureSignedDoc.getPrefixNamespaceHashtable()));

            int cont = 0;
            boolean existeTimeStamp = false;
            XAdESExtractor132 extractor = new XAdESExtractor132();
            List unsignedPropertiesList =
                extractor.getUnsignedSignatureProperties(signatureSignedDoc).
                    getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs();
            // Unlike the SigAndRefs scan, time stamps of every element name count here, along with
            // certificate and revocation refs and values and counter-signatures; other property
            // types are left out.
            while (cont < unsignedPropertiesList.size() && !existeTimeStamp) {
                    JAXBElement unsignedProperty = 
                        (JAXBElement) unsignedPropertiesList.get(cont++);
                    element = unsignedProperty;
                    boolean existeProperty = false;
                    byte [] contentUnsignedPropertyBytes;
                    if (unsignedProperty.getValue() instanceof CompleteCertificateRefsType) {
                        CompleteCertificateRefsType certificateRefs = (CompleteCertificateRefsType) 
                            unsignedProperty.getValue();
                        existeProperty = true;
                        logger.writeTrace(30, "Timestamp - CompleteCertificateRefs: "
                            + certificateRefs.getId());
                        
                    } else if (unsignedProperty.getValue() instanceof CompleteRevocationRefsType) {
                        CompleteRevocationRefsType revocationRefs = (CompleteRevocationRefsType) 
                            unsignedProperty.getValue();
                        existeProperty = true;
                        logger.writeTrace(30, "Timestamp - CompleteRevocationRefsType: "
                            + revocationRefs.getId());
                        
                    } else if (unsignedProperty.getValue() instanceof XAdESTimeStampType) {
                        XAdESTimeStampType timestamp = (XAdESTimeStampType) unsignedProperty.getValue();
                        existeProperty = true;
                        logger.writeTrace(30, "Timestamp - XAdESTimeStampType: "
                            +  timestamp.getId());
                        
                    } else if (unsignedProperty.getValue() instanceof CertificateValuesType) {
                        CertificateValuesType values = (CertificateValuesType)unsignedProperty.getValue();
                        existeProperty = true;
                        logger.writeTrace(30, "Timestamp - CertificateValuesType: "
                            +  values.getId());
                        
                    } else if (unsignedProperty.getValue() instanceof RevocationValuesType) {
                        RevocationValuesType values = (RevocationValuesType)unsignedProperty.getValue();
                        existeProperty = true;
                        logger.writeTrace(30, "Timestamp - RevocationValuesType: "
                            +  values.getId());
                        
                    } else if (unsignedProperty.getValue() instanceof CounterSignatureType) {
                        CounterSignatureType counterSignature = 
                            (CounterSignatureType)unsignedProperty.getValue();
                        existeProperty = true;
                        logger.writeTrace(30, "Timestamp - CounterSignatureType: "
                            +  counterSignature.getId());                    
                    }
                    
                    // Checked after the type branches so that this stamp, which is itself an
                    // XAdESTimeStampType, is removed from the covered data again before the scan
                    // stops.
                    if (unsignedProperty.getValue() == timeStampI) {
                        existeProperty = false;
                        existeTimeStamp = true;
                    } 
                    
                    if (existeProperty) {
                        contentUnsignedPropertyBytes = getBytes(unsignedProperty,
                            signatureSignedDoc.getPrefixXMLDSig(), 
                            signatureSignedDoc.getPrefixXades(), encoding, 10L);
                        calculoNodesToBesigned = Util.concatBlock (calculoNodesToBesigned, 
                            XMLCanonicalizer.canonicalizeXML(contentUnsignedPropertyBytes, arrayTransformList, 
                            signedDoc.getEncoding(), signatureSignedDoc.getPrefixNamespaceHashtable()));
                    }
                }
            
            // Every ds:Object is scanned, but only those neither referenced by "#id" nor holding
            // QualifyingProperties are hashed, in the order they appear in the signature.
            List objectList = signatureSignedDoc.getObject();
            for (Iterator iter = objectList.iterator(); iter.hasNext();) {
                ObjectType object = (ObjectType) iter.next();
                String idObject = object.getId();
                boolean tienePropertiesQualifyngObject = false;
                
                for (Iterator iterator = object.getContent().iterator(); iterator.hasNext();) {
                    Object unknownObject = iterator.next();
                    if (unknownObject instanceof JAXBElement) {
                        element = (JAXBElement) unknownObject;
                        Object obj = element.getValue();
                        if (obj instanceof QualifyingPropertiesType) {
                            tienePropertiesQualifyngObject = true;
                        }
                    }
                }
                
                // An Object with no Id gives idObject null, which refsIncluidas never contains, so
                // such an Object is hashed unless it holds QualifyingProperties.
                if (!refsIncluidas.contains(idObject) && !tienePropertiesQualifyngObject) {
                    logger.writeTrace(30, "Timestamp - Object: " + idObject);

                    // serializes the ds:Object itself
                    element = of122.createObject(object);
                    contentBytes = getBytes(element, signatureSignedDoc.getPrefixXMLDSig(), 
                            signatureSignedDoc.getPrefixXades(), encoding, 10L);

                    calculoNodesToBesigned = Util.concatBlock(calculoNodesToBesigned, 
                        XMLCanonicalizer.canonicalizeXML(
                            contentBytes,
                            arrayTransformList, 
                            signedDoc.getEncoding(), 
                            signatureSignedDoc.getPrefixNamespaceHashtable()));
                }
            }
            result = verifyTimeStampWithFallback(timeStampI, calculoNodesToBesigned,
                signatureSignedDoc.getTimesInXades().getDateToVerifyWith(), hashesCheck);
            if (result.getResultInfo().getError()) {
                signedDoc.addElementToInvalidSignatures(new Integer(indexFirma));
                signedDoc.setInvalidSignature(new Integer(16), indexFirma);
            }
            logger.writeTrace(30, "Finalizada la verificaci\u00f3n del sello de tiempo");
        } catch (Exception e) {
            logger.writeTrace(10,
                "Timestamp no presente en la firma o no esta bien formado.");

            logger.writeTrace(10, TBSException.getStackTrace(e));
            result = new ResultVerifyTimeStampInfo();
            result.setResultInfo(new ResultInfo(true));
            signedDoc.addElementToInvalidSignatures(new Integer(indexFirma));
            signedDoc.setInvalidSignature(new Integer(17), indexFirma);
        }
        return result;
    }

    /**
     * Sends the covered bytes and this stamp's encapsulated token to the engine; when the first
     * attempt reports an error, it resends with every CR and LF removed and returns the second
     * result whatever it is.
     */
    private static ResultVerifyTimeStampInfo verifyTimeStampWithFallback (XAdESTimeStampType timeStampI, 
        byte [] bytesToBeTimestamped, Date timeLine, boolean hashesCheck) {
        
        logger.writeTrace(20, "Entrando en verifyTimeStamp");
        ResultVerifyTimeStampInfo result;
        
        ParamsVerifyTimeStampInfo parametros = new ParamsVerifyTimeStampInfo();
        // Both values go as Base64; the integrity check follows hashesCheck, the TSA client policy
        // check is off and timeLine sets the date the token is judged against.
        parametros.setOriginalDataSendedToTimeStamped(BASE64Encoder.encode(bytesToBeTimestamped));
        parametros.setTimeStamp(BASE64Encoder.encode(UtilXades132.getEncapsulatedTimeStamp(
            timeStampI).getValue()));
        parametros.setCheckIntegrity(hashesCheck);
        parametros.setVerifyAgainstTsaClientPolicy(false);
        parametros.setDateBaseTimeLine(timeLine);
        
        logger.writeTrace(30, "Intento 1");
        // new String uses the platform default charset, so these traces may show non-ASCII bytes
        // differently from the document's encoding; the bytes sent are unaffected.
        logger.writeTrace(30, "Datos enviados a verificar: "
            + new String(bytesToBeTimestamped));
        result = XMLComponent.getTimeStampEngineImpl().verifyTimeStampS(parametros);
        if (result.getResultInfo().getError()) {
            // Dropping line breaks covers signatures whose stamped bytes were made without CR or
            // LF; for example "<a>\r\n</a>" becomes "<a></a>" before the second attempt.
            byte[] cleanByte = Util.removeAllCRsAndLFs(bytesToBeTimestamped);
            logger.writeTrace(30, "Intento 2");
            logger.writeTrace(30, "Datos enviados a verificar:"
                + new String(cleanByte));
            parametros.setOriginalDataSendedToTimeStamped(BASE64Encoder.encode(cleanByte));
            result = XMLComponent.getTimeStampEngineImpl().verifyTimeStampS(parametros);
        } else {
            logger.writeTrace(20, "Saliendo de verifyTimeStampGeneralized");
            return result;
        }
        logger.writeTrace(20, "Saliendo de verifyTimeStamp");
        return result;
    }
    
    /**
     * Returns a new one-element list holding a TransformType for the stamp's
     * CanonicalizationMethod algorithm, or for Canonical XML 1.0 when the method or its algorithm
     * is missing; callers hash with it and verifyArchiveTimeStamp appends its single entry to each
     * Reference's chain.
     */
    private static ArrayList buildTransformList (final XAdESTimeStampType timeStampI) {
    
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory of122 =
            new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();
        
        String algcanonicalizationMethod = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
        CanonicalizationMethodType cmtParam = timeStampI.getCanonicalizationMethod();
        if (cmtParam != null && cmtParam.getAlgorithm() != null) {
            algcanonicalizationMethod = cmtParam.getAlgorithm();
        }

        TransformType transformType = of122.createTransformType();
        transformType.setAlgorithm(algcanonicalizationMethod);
        ArrayList arrayTransformList = new ArrayList();
        arrayTransformList.add(transformType);

        return arrayTransformList;
    }

}

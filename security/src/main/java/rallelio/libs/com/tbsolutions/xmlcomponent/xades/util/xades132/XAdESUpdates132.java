/*
 * Raises an XML signature, held as a JAXB tree, to higher XAdES 1.3.2 levels by adding properties.
 * It can add a policy identifier to the signed properties. It can append unsigned ones: a
 * SignatureTimeStamp, complete certificate and revocation references, a SigAndRefs or RefsOnly
 * time stamp, certificate and revocation values, and an ArchiveTimeStamp. addXAdESOfSubType picks
 * a level by number, and each level first calls the one beneath it: X1 and X2 call C, C calls T,
 * and XL calls X1 or X2. Each time stamp gathers the bytes of the elements it covers as ordered
 * blocks paired with Include entries and hands them to a Util helper. Each stamp is also recorded
 * in the ResultAddXAdES entry for signerIndex, while the SignedDoc supplies encoding, prefixes,
 * data files and the original DOM.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades132;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXades132;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertificateValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteCertificateRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CounterSignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IncludeType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.RevocationValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.XAdESTimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ReferenceType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignedInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.DataFile;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLCanonicalizer;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.JaxbObjectWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.RevocationResponsesWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.SignaturePolicyIdentifierWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.TimeStampWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsXAdESPolicyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.SignatureStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.ResultVerifyCertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.x509validator.VerificationCertInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Constants;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.ResultAddXAdES;
import rallelio.libs.javax.xml.bind.JAXBElement;

/**
 * Has only static methods and no instance state; the only state shared between calls is the JAXB
 * signature tree passed in and the per-signer stamp record arrays held by ResultAddXAdES.
 */
public class XAdESUpdates132 {

    /** Para la traza ********************************************/
    private static Log log = UtilLogs.getLog(XAdESUpdates132.class);

    /**
     * Dado un signature lo actualiza a XAdES de acuerdo al parametro subTipo,
     * con los datos necesarios suministrados en el resto de parametros del
     * metodo.
     * 
     * @param type
     *            datos a firmar.
     * @param xadesSubType
     * @param info
     * @param digestAlgorithm
     * @param es
     * @param signerIndex
     * @param doc
     * @throws Exception
     */
    public static void addXAdESOfSubType(SignatureType type, int xadesSubType,
	    ResultVerifyCertInfo info, String digestAlgorithm, ResultAddXAdES es,
	    int signerIndex, SignedDoc doc) throws Exception {
	// Subtype 3 gives T, 4 gives C, 6 gives X1, 7 gives X2, 8 to 10 give XL, and 11 gives XL
	// followed by A. Any other value, such as 5, reaches default and returns without changing the
	// signature or raising an error. Lower levels are not called from here; each add method calls
	// the level it depends on.
	switch (xadesSubType) {
	case 3:
	    if (!addXAdEST(type, es, signerIndex, doc)) {
		throw new Exception("No se ha podido subir correctamente a una XAdES-T.");
	    }
	    break;
	case 4:
	    if (!addXAdESC(type, info, digestAlgorithm, es, signerIndex, doc)) {
		throw new Exception("No se ha podido subir correctamente a una XAdES-C.");
	    }
	    break;
	case 6:
	    if (!addXAdESX1(type, info, digestAlgorithm, es, signerIndex, doc)) {
		throw new Exception("No se ha podido subir correctamente a una XAdES-X1.");
	    }
	    break;
	case 7:
	    if (!addXAdESX2(type, info, digestAlgorithm, es, signerIndex, doc)) {
		throw new Exception("No se ha podido subir correctamente a una XAdES-X2.");
	    }
	    break;
	case 8:
	case 9:
	case 10:
	    // The subtype is passed through so addXAdESXL can choose its base: 10 builds on X2, 9
	    // builds on X1, and 8 tries X1 and falls back to X2 if X1 returns false.
	    if (!addXAdESXL(type, info, xadesSubType, digestAlgorithm, es,
		    signerIndex, doc)) {
		throw new Exception("No se ha podido subir correctamente a una XAdES-XL.");
	    }
	    break;
	case 11:
	    // Subtype 11 forces the XL path with 8, so X1 is tried first and X2 is used only if X1
	    // fails; the archive stamp then covers whatever the XL step added.
	    if (!addXAdESXL(type, info, 8, digestAlgorithm, es, signerIndex, doc)) {
		throw new Exception("No se ha podido subir correctamente a una XAdES-XL.");
	    }
	    // addXAdESA throws a NullPointerException for most failures. This check catches the cases
	    // where it returns normally with an error flag: an Object without an Id attribute, or a
	    // time stamp response whose status is neither granted nor granted with modifications.
	    if (addXAdESA(type, true, es, signerIndex, doc).getResultInfo().getError()) {
		throw new Exception("No se ha podido subir correctamente a una XAdES-A.");
	    }
	    break;
	default:
	    break;
	}
    }

    /************************************************************************
     *** INI BLOQUE XADES-A ***********************************************************
     ***********************************************************************/

    /**
     * Se añade el ArchiveTimeStamp de acuerdo a la normativa XAdES-A.
     * 
     * @param type
     *            Contiene la firma ya creada.
     * @param includeDataFiles
     * @param es
     * @param signerIndex
     * @return Devuelve un objeto de la respuesta del sellador al realizar el
     *         timestamp.
     * @throws NullPointerException
     */
    public static ResultGenerateTimeStampInfo addXAdESA(SignatureType type,
	    boolean includeDataFiles, ResultAddXAdES es, int signerIndex,
	    SignedDoc doc) {
	// Builds the archive stamp input in a fixed order. It takes each SignedInfo reference, then
	// SignedInfo, SignatureValue and KeyInfo, and the first SignatureTimeStamp. Next come the
	// counter signatures, the complete refs, and the SigAndRefs stamps or else the RefsOnly
	// stamps. It ends with the certificate and revocation values, the earlier archive stamps and
	// the unreferenced objects or data files. Each block has exactly one Include at the same
	// position.
	log.writeTrace(20, "Entrando en addXAdESA");

	// in order to get the content of the signature element
	String prefixXMLDSig = ((SignatureTypeImpl) type).getPrefixXMLDSig();
	String prefixXades = ((SignatureTypeImpl) type).getPrefixXades();

	// Created up front so the early return for an Object without an Id has a result to fill in; on
	// the normal path it is replaced by the object returned from Util.timeStampGeneric.
	ResultGenerateTimeStampInfo timeStampInfo = new ResultGenerateTimeStampInfo();

	try {

	    QualifyingPropertiesType qualifyingProperties = (QualifyingPropertiesType) UtilXMLDSig
		    .getQualifyingProperties(type);
	    UnsignedPropertiesType unsignedProperties = qualifyingProperties
		    .getUnsignedProperties();
	    UnsignedSignaturePropertiesType unsignedSignatureProperties = unsignedProperties
		    .getUnsignedSignatureProperties();

	    SignedInfoType signedInfo = type.getSignedInfo();

	    String encoding = doc.getEncoding();

	    if (unsignedSignatureProperties == null) {
		qualifyingProperties
			.getUnsignedProperties()
			.setUnsignedSignatureProperties(
				new ObjectFactory()
					.createUnsignedSignaturePropertiesType());
	    }

	    // The archive stamp uses the signature's own canonicalization algorithm as its base
	    // transform; the same TransformType is later stored in the resulting ArchiveTimeStamp
	    // element.
	    TransformType canonTransform = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
		    .createTransformType();
	    canonTransform.setAlgorithm(signedInfo.getCanonicalizationMethod()
		    .getAlgorithm());

	    XAdESTimeStampType signatureTimeStamp = null;
	    List signatureTimeStampList = null;

	    // Only the first SignatureTimeStamp in the list is later fed into the archive input; any
	    // further SignatureTimeStamps are not covered.
	    if ((signatureTimeStampList = UtilXades132
		    .getSignatureTimeStampList(unsignedSignatureProperties)) != null
		    && !signatureTimeStampList.isEmpty()) {
		signatureTimeStamp = (XAdESTimeStampType) ((JAXBElement) signatureTimeStampList
			.get(0)).getValue();
	    }

	    List counterSignatureList = null;
	    // A null counter signature list is replaced by an empty one, so the counter signature loop
	    // further down simply runs zero times.
	    if ((counterSignatureList = UtilXades132
		    .getCounterSignatureList(unsignedSignatureProperties)) == null) {
		counterSignatureList = new ArrayList();
	    }

	    CompleteCertificateRefsType completeCertificateRefs = UtilXades132
		    .getCompleteCertificateRefs(unsignedSignatureProperties);

	    CompleteRevocationRefsType completeRevocationRefs = UtilXades132
		    .getCompleteRevocationRefs(unsignedSignatureProperties);

	    CertificateValuesType certificateValues = UtilXades132
		    .getCertificateValues(unsignedSignatureProperties);

	    RevocationValuesType revocationValues = UtilXades132
		    .getRevocationValues(unsignedSignatureProperties);

	    // Each list is copied, so the ArchiveTimeStamp appended at the end does not change
	    // archivestamps.size(), which sets the new stamp's Id. The ArrayList constructor throws a
	    // NullPointerException if a helper returns null.
	    ArrayList sigandrefstamps = new ArrayList(
		    UtilXades132.getSigAndRefsTimeStampList(unsignedSignatureProperties));
	    ArrayList refsonlystamps = new ArrayList(
		    UtilXades132.getRefsOnlyTimeStampList(unsignedSignatureProperties));
	    ArrayList archivestamps = new ArrayList(
		    UtilXades132.getArchiveTimeStampList(unsignedSignatureProperties));

	    // objectList and includeList grow in step, and both are Vectors. Every canonical block
	    // added to objectList gets one IncludeType at the same index in includeList, so the
	    // Include order in the stamp matches the byte order that was sent.
	    Vector objectList = new Vector();
	    Vector includeList = new Vector();

	    // Get the timestamping Info
	    ArrayList compoundTransforms = new ArrayList();
	    // compoundTransforms holds only the canonicalization transform and is reused unchanged for
	    // every block that is not a SignedInfo reference.
	    compoundTransforms.add(canonTransform);

	    // Se aplican las transformaciones de las referencias
	    for (int i = 0; i < signedInfo.getReference().size(); i++) {
		// Each reference gets its own copy, so transforms added for one reference do not leak into
		// the next reference or into the shared compoundTransforms.
		ArrayList localCompoundTransforms = new ArrayList(
			compoundTransforms);
		ReferenceType Reference = (ReferenceType) signedInfo
			.getReference().get(i);
		if ((Reference.getTransforms()) != null
			&& (Reference.getTransforms().getTransform()) != null) {
		    // Transforms whose algorithm is not already in the list are put in front of the
		    // canonicalization. For example, a reference with transforms [X, C], where C is the
		    // canonicalization algorithm, yields [X, C], with the duplicate C dropped.
		    addMissingTransforms(localCompoundTransforms, Reference
			    .getTransforms().getTransform());
		}
		byte[] file = null;
		// A URI beginning with '#' is a same-document reference whose fragment is an Id. Any other
		// URI, including an empty one, is resolved as a data file of the SignedDoc; a null URI
		// throws here.
		if (Reference.getURI().startsWith("#")) {
		    // Es un documento Xml con referencia a uno de sus elementos

		    ObjectType Object = null;
		    // A ds:Object inside the signature with that Id is taken first and serialised from the
		    // JAXB tree with the signature's prefixes.
		    if ((Object = UtilXMLDSig.getObject(type, Reference.getURI()
			    .substring(1))) != null) {
			log.writeTrace(30,
				"Datos obtenidos de la URI distintos de null");
			file = JaxbObjectWrapper.getBytes(
				new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
					.createObject(Object),
				((SignatureTypeImpl) type).getPrefixXMLDSig(),
				((SignatureTypeImpl) type).getPrefixXades(),
				encoding, 10L);
		    } else {
			log.writeTrace(30,
				"Datos obtenidos de la URI completos");
			Node nodeObject = null;
			// Si estamos haciendo una verificación, el documento
			// original contiene la firma con todo su contenido.
			if ((nodeObject = XMLUtil.getElementById(
				doc.getOriginalDocument(), Reference.getURI()
					.substring(1))) == null) {
			    log.writeTrace(30,
				    "No se pueden obtener del OriginalDocument");
			    // Used when the original document lacks the Id: the whole Signature is serialised
			    // from JAXB, parsed again into a DOM, and searched for the Id.
			    DocumentBuilder db = XMLUtil.getDOMParser();
			    ByteArrayInputStream bais = new ByteArrayInputStream(
				    JaxbObjectWrapper.getBytes(
					    new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
						    .createSignature(type),
					    ((SignatureTypeImpl) type)
						    .getPrefixXMLDSig(),
					    ((SignatureTypeImpl) type)
						    .getPrefixXades(),
					    doc.getEncoding(),
					    10L));
			    Document document = XMLUtil.doInputSourceParse(db,
				    bais, encoding);
			    nodeObject = XMLUtil.getNodeById(document,
				    Reference.getURI().substring(1));
			}
			file = XMLUtil
				.nodeToBytesExactly(nodeObject, encoding, true);
		    }
		} else {
		    // Es un fichero
		    DataFile dataFile = doc.getDataFileOfReference(Reference);
		    file = dataFile.toXML();
		}

		// Each reference block is canonicalised with its own transform list, the document encoding
		// and the signature's prefix-to-namespace table.
		objectList.add(XMLCanonicalizer.canonicalizeXML(file,
			localCompoundTransforms, encoding,
			((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));

		// The Include points at the reference's own Id when it has one, else at its URI. It is the
		// only Include in the method marked referencedData true; every other Include built here
		// uses false.
		if (Reference.getId() == null) {
		    log.writeTrace(30,
			    "Referencia anadida a xades A (URI): "
				    + Reference.getURI());
		    IncludeType includeObject = new ObjectFactory()
			    .createIncludeType();
		    includeObject.setReferencedData(true);
		    includeObject.setURI(Reference.getURI());
		    includeList.add(includeObject);
		} else {
		    log.writeTrace(30,
			    "Referencia anadida a xades A (ID): "
				    + Reference.getId());
		    IncludeType includeObject = new ObjectFactory()
			    .createIncludeType();
		    includeObject.setReferencedData(true);
		    includeObject.setURI("#" + Reference.getId());
		    includeList.add(includeObject);
		}
	    }

	    // Obtenemos las firma
	    String signedInfoId = type.getSignedInfo().getId();
	    byte[] signedInfoBytes;

	    log.writeTrace(30, "Existe SignedInfo con ID");
	    if (signedInfoId != null) {
		Node signedInfoElement = null;
		// Si estamos haciendo una verificación, el documento original
		// contiene la firma con todo su contenido.
		if ((signedInfoElement = XMLUtil.getNodeById(
			doc.getOriginalDocument(), signedInfoId)) == null) {
		    log.writeTrace(30, "No es verificación");
		    DocumentBuilder db = XMLUtil.getDOMParser();
		    ByteArrayInputStream bais = new ByteArrayInputStream(
			    JaxbObjectWrapper.getBytes(
				    new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
					    .createSignedInfo(type.getSignedInfo()),
				    ((SignatureTypeImpl) type)
					    .getPrefixXMLDSig(),
				    ((SignatureTypeImpl) type).getPrefixXades(),
				    doc.getEncoding(),
				    10L));
		    Document document = XMLUtil.doInputSourceParse(db, bais,
			    encoding);
		    signedInfoElement = XMLUtil.getNodeById(document, signedInfoId);
		}
		signedInfoBytes = XMLUtil.nodeToBytesExactly(signedInfoElement,
			encoding);
	    } else {
		signedInfoBytes = JaxbObjectWrapper
			.getBytes(
				new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
					.createSignedInfo(type.getSignedInfo()),
				((SignatureTypeImpl) type).getPrefixXMLDSig(),
				((SignatureTypeImpl) type).getPrefixXades(),
				doc.getEncoding(),
				10L);
	    }
	    // Unlike the reference blocks, this block first passes through XMLUtil.setNamespaces with
	    // the prefix table and is then canonicalised with compoundTransforms only.
	    objectList.add(XMLCanonicalizer
		    .canonicalizeXML(XMLUtil.setNamespaces(signedInfoBytes,
			    ((SignatureTypeImpl) type)
				    .getPrefixNamespaceHashtable(), encoding),
			    compoundTransforms, encoding,
			    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));
	    IncludeType includeObject = new ObjectFactory()
		    .createIncludeType();
	    includeObject.setReferencedData(false);
	    // With no Id on SignedInfo, string concatenation turns the null into the text "null", so
	    // the URI becomes "#null"; the same holds for SignatureValue and KeyInfo below.
	    includeObject.setURI("#" + signedInfoId);
	    includeList.add(includeObject);

	    // SignatureValue
	    String signatureValueId = type.getSignatureValue().getId();
	    byte[] signatureValueBytes;
	    // Same lookup as for SignedInfo, applied to the SignatureValue element and its Id.
	    if (signatureValueId != null) {
		Node signatureValueElement = null;
		if ((signatureValueElement = XMLUtil.getNodeById(
			doc.getOriginalDocument(), signatureValueId)) == null) {
		    DocumentBuilder db = XMLUtil.getDOMParser();
		    ByteArrayInputStream bais = new ByteArrayInputStream(
			    JaxbObjectWrapper.getBytes(
				    new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
					    .createSignatureValue(type
						    .getSignatureValue()),
				    ((SignatureTypeImpl) type)
					    .getPrefixXMLDSig(),
				    ((SignatureTypeImpl) type).getPrefixXades(),
				    doc.getEncoding(),
				    10L));
		    Document document = XMLUtil.doInputSourceParse(db, bais,
			    encoding);
		    signatureValueElement = XMLUtil.getNodeById(document,
			    signatureValueId);
		}
		signatureValueBytes = XMLUtil.nodeToBytesExactly(
			signatureValueElement, encoding);
	    } else {
		signatureValueBytes = JaxbObjectWrapper
			.getBytes(
				new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
					.createSignatureValue(type
						.getSignatureValue()),
				((SignatureTypeImpl) type).getPrefixXMLDSig(),
				((SignatureTypeImpl) type).getPrefixXades(),
				doc.getEncoding(),
				10L);
	    }
	    objectList.add(XMLCanonicalizer
		    .canonicalizeXML(XMLUtil.setNamespaces(signatureValueBytes,
			    ((SignatureTypeImpl) type)
				    .getPrefixNamespaceHashtable(),
			    doc.getEncoding()), compoundTransforms, encoding,
			    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));
	    includeObject = new ObjectFactory()
		    .createIncludeType();
	    includeObject.setReferencedData(false);
	    includeObject.setURI("#" + signatureValueId);
	    includeList.add(includeObject);

	    // KeyInfo
	    String keyId = type.getKeyInfo().getId();
	    byte[] keyInfoBytes;
	    // Same lookup again for KeyInfo; getKeyInfo() must be non-null, or getId() throws and the
	    // catch reports it as a NullPointerException.
	    if (keyId != null) {
		Node keyInfoElement = null;
		if ((keyInfoElement = XMLUtil.getNodeById(
			doc.getOriginalDocument(), keyId)) == null) {
		    DocumentBuilder db = XMLUtil.getDOMParser();
		    ByteArrayInputStream bais = new ByteArrayInputStream(
			    JaxbObjectWrapper.getBytes(
				    new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
					    .createKeyInfo(type.getKeyInfo()),
				    ((SignatureTypeImpl) type)
					    .getPrefixXMLDSig(),
				    ((SignatureTypeImpl) type).getPrefixXades(),
				    doc.getEncoding(),
				    10L));
		    Document document = XMLUtil.doInputSourceParse(db, bais,
			    encoding);
		    keyInfoElement = XMLUtil.getNodeById(document, keyId);
		}
		keyInfoBytes = XMLUtil.nodeToBytesExactly(keyInfoElement,
			encoding);
	    } else {
		keyInfoBytes = JaxbObjectWrapper
			.getBytes(
				new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
					.createKeyInfo(type.getKeyInfo()),
				((SignatureTypeImpl) type).getPrefixXMLDSig(),
				((SignatureTypeImpl) type).getPrefixXades(),
				doc.getEncoding(),
				10L);
	    }
	    objectList.add(XMLCanonicalizer
		    .canonicalizeXML(XMLUtil.setNamespaces(keyInfoBytes,
			    ((SignatureTypeImpl) type)
				    .getPrefixNamespaceHashtable(),
			    doc.getEncoding()), compoundTransforms, encoding,
			    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));
	    includeObject = new ObjectFactory()
		    .createIncludeType();
	    includeObject.setReferencedData(false);
	    includeObject.setURI("#" + keyId);
	    includeList.add(includeObject);

	    // SignatureTimeStamp
	    if (signatureTimeStamp != null) {
		byte[] signatureTimeStampBytes;
		JAXBElement stampReferenceXmlSt = new ObjectFactory()
			.createSignatureTimeStamp(signatureTimeStamp);
		String stampId = signatureTimeStamp.getId();

		signatureTimeStampBytes = JaxbObjectWrapper.getBytes(
			stampReferenceXmlSt, prefixXMLDSig, prefixXades,
			encoding, 10L);
		objectList
			.add(XMLCanonicalizer.canonicalizeXML(XMLUtil.setNamespaces(
				signatureTimeStampBytes,
				((SignatureTypeImpl) type)
					.getPrefixNamespaceHashtable(),
				doc.getEncoding()), compoundTransforms, encoding,
				((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));
		includeObject = new ObjectFactory()
			.createIncludeType();
		includeObject.setReferencedData(false);
		includeObject.setURI("#" + stampId);
		includeList.add(includeObject);
	    }

	    // CounterSignature
	    if (counterSignatureList != null) {
		// CounterSignatureType entries are serialised through JAXB and referenced by their inner
		// signature's Id. Any other entry becomes bytes through toString() in the document
		// encoding, with the URI built from the signature Id and the index. For example, the third
		// entry of signature sig1 gets "#sig1-CS2".
		for (int i = 0; i < counterSignatureList.size(); i++) {
		    if (counterSignatureList.get(i) instanceof CounterSignatureType) {
			byte[] counterSignatureBytes;
			CounterSignatureType counterSignature = (CounterSignatureType) counterSignatureList
				.get(i);

			objectList
				.add(XMLCanonicalizer.canonicalizeXML(XMLUtil.setNamespaces(
					counterSignatureBytes = JaxbObjectWrapper
						.getBytes(
							new ObjectFactory()
								.createCounterSignature(counterSignature),
							prefixXMLDSig, prefixXades,
							encoding,
							10L),
					((SignatureTypeImpl) type)
						.getPrefixNamespaceHashtable(),
					doc.getEncoding()), compoundTransforms,
					encoding,
					((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));
			includeObject = new ObjectFactory()
				.createIncludeType();
			includeObject.setReferencedData(false);
			includeObject.setURI(("#" + counterSignature
				.getSignature().getId()));
			includeList.add(includeObject);
		    } else {
			byte[] counterSignature;
			objectList
				.add(XMLCanonicalizer.canonicalizeXML(XMLUtil.setNamespaces(
					counterSignature = counterSignatureList
						.get(i).toString().getBytes(encoding),
					((SignatureTypeImpl) type)
						.getPrefixNamespaceHashtable(),
					doc.getEncoding()), compoundTransforms,
					encoding,
					((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));
			includeObject = new ObjectFactory()
				.createIncludeType();
			includeObject.setReferencedData(false);
			includeObject.setURI("#" + type.getId() + "-CS"
				+ i);
			includeList.add(includeObject);
		    }
		}
	    }

	    // CompleteCertificateRefs
	    byte[] completeCertificateRefsBytes;
	    // CompleteCertificateRefs, CompleteRevocationRefs, CertificateValues and RevocationValues
	    // are serialised without a presence check, so the signature must already carry them. If
	    // one is null, getId() throws and the catch turns that into a NullPointerException.
	    JAXBElement certificateRefsXmlSt = new ObjectFactory()
		    .createCompleteCertificateRefs(completeCertificateRefs);

	    completeCertificateRefsBytes = JaxbObjectWrapper.getBytes(
		    certificateRefsXmlSt, prefixXMLDSig, prefixXades, encoding,
		    10L);
	    objectList.add(XMLCanonicalizer.canonicalizeXML(XMLUtil.setNamespaces(
		    completeCertificateRefsBytes,
		    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable(),
		    doc.getEncoding()), compoundTransforms, encoding,
		    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));
	    includeObject = new ObjectFactory()
		    .createIncludeType();
	    includeObject.setReferencedData(false);
	    includeObject.setURI("#" + completeCertificateRefs.getId());
	    includeList.add(includeObject);

	    // CompleteRevocationRefs
	    byte[] completeRevocationRefsBytes;
	    JAXBElement revocationRefsXmlSt = new ObjectFactory()
		    .createCompleteRevocationRefs(completeRevocationRefs);

	    completeRevocationRefsBytes = JaxbObjectWrapper.getBytes(
		    revocationRefsXmlSt, prefixXMLDSig, prefixXades, encoding,
		    10L);
	    objectList.add(XMLCanonicalizer.canonicalizeXML(XMLUtil.setNamespaces(
		    completeRevocationRefsBytes,
		    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable(),
		    doc.getEncoding()), compoundTransforms, encoding,
		    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));
	    includeObject = new ObjectFactory()
		    .createIncludeType();
	    includeObject.setReferencedData(false);
	    includeObject.setURI("#" + completeRevocationRefs.getId());
	    includeList.add(includeObject);

	    // SigAndRefsTimeStamp
	    if (sigandrefstamps.size() > 0) {
		for (int i = 0; i < sigandrefstamps.size(); i++) {
		    byte[] sigandrefsstampBytes;
		    XAdESTimeStampType sigAndRefsStamp = (XAdESTimeStampType) ((JAXBElement) sigandrefstamps
			    .get(i)).getValue();
		    objectList
			    .add(XMLCanonicalizer.canonicalizeXML(XMLUtil.setNamespaces(
				    sigandrefsstampBytes = JaxbObjectWrapper
					    .getBytes(
						    new ObjectFactory()
							    .createSigAndRefsTimeStamp(sigAndRefsStamp),
						    prefixXMLDSig,
						    prefixXades, encoding,
						    10L),
				    ((SignatureTypeImpl) type)
					    .getPrefixNamespaceHashtable(),
				    doc.getEncoding()), compoundTransforms,
				    encoding,
				    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));
		    includeObject = new ObjectFactory()
			    .createIncludeType();
		    includeObject.setReferencedData(false);
		    includeObject.setURI("#" + sigAndRefsStamp.getId());
		    includeList.add(includeObject);
		}
	    } else if (refsonlystamps.size() > 0) {
		for (int i = 0; i < refsonlystamps.size(); i++) {
		    byte[] refsonlystampBytes;
		    XAdESTimeStampType refsOnlyStamp = (XAdESTimeStampType) ((JAXBElement) refsonlystamps
			    .get(i)).getValue();
		    objectList
			    .add(XMLCanonicalizer.canonicalizeXML(XMLUtil
				    .setNamespaces(
					    refsonlystampBytes = JaxbObjectWrapper
						    .getBytes(
							    new ObjectFactory()
								    .createRefsOnlyTimeStamp(refsOnlyStamp),
							    prefixXMLDSig,
							    prefixXades,
							    encoding,
							    10L),
					    ((SignatureTypeImpl) type)
						    .getPrefixNamespaceHashtable(),
					    doc.getEncoding()),
				    compoundTransforms, encoding,
				    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));
		    includeObject = new ObjectFactory()
			    .createIncludeType();
		    includeObject.setReferencedData(false);
		    includeObject.setURI("#" + refsOnlyStamp.getId());
		    includeList.add(includeObject);
		}
	    }

	    // CertificateValues
	    byte[] certificateValuesBytes;
	    JAXBElement certificateValuesXmlSt = new ObjectFactory()
		    .createCertificateValues(certificateValues);

	    certificateValuesBytes = JaxbObjectWrapper.getBytes(
		    certificateValuesXmlSt, prefixXMLDSig, prefixXades,
		    encoding, 10L);
	    objectList.add(XMLCanonicalizer.canonicalizeXML(XMLUtil.setNamespaces(
		    certificateValuesBytes,
		    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable(),
		    doc.getEncoding()), compoundTransforms, encoding,
		    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));
	    includeObject = new ObjectFactory()
		    .createIncludeType();
	    includeObject.setReferencedData(false);
	    includeObject.setURI("#" + certificateValues.getId());
	    includeList.add(includeObject);

	    // RevocationValues
	    byte[] revocationValuesBytes;
	    JAXBElement revocationValuesXmlSt = new ObjectFactory()
		    .createRevocationValues(revocationValues);

	    revocationValuesBytes = JaxbObjectWrapper.getBytes(
		    revocationValuesXmlSt, prefixXMLDSig, prefixXades,
		    encoding, 10L);
	    objectList.add(XMLCanonicalizer.canonicalizeXML(XMLUtil.setNamespaces(
		    revocationValuesBytes,
		    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable(),
		    doc.getEncoding()), compoundTransforms, encoding,
		    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));
	    includeObject = new ObjectFactory()
		    .createIncludeType();
	    includeObject.setReferencedData(false);
	    includeObject.setURI("#" + revocationValues.getId());
	    includeList.add(includeObject);

	    // ArchiveTimeStamp
	    if (archivestamps.size() > 0) {
		for (int i = 0; i < archivestamps.size(); i++) {
		    byte[] archivetimestampBytes;
		    XAdESTimeStampType archiveTimeStamp = (XAdESTimeStampType) ((JAXBElement) archivestamps
			    .get(i)).getValue();
		    objectList.add(XMLCanonicalizer.canonicalizeXML(XMLUtil.setNamespaces(
			    archivetimestampBytes = JaxbObjectWrapper.getBytes(
				    new ObjectFactory()
					    .createArchiveTimeStamp(archiveTimeStamp),
				    prefixXMLDSig, prefixXades, encoding,
				    10L),
			    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable(),
			    doc.getEncoding()), compoundTransforms, encoding,
			    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable()));
		    includeObject = new ObjectFactory()
			    .createIncludeType();
		    includeObject.setReferencedData(false);
		    includeObject.setURI("#" + archiveTimeStamp.getId());
		    includeList.add(includeObject);
		}
	    }

	    // DataFiles
	    // Se incluyen los ficheros en el sellado de tiempo.
	    // Cogemos solo los que no estan en el dsig y los que no estan en el
	    // Atributo Object
	    String XAdESElement = doc.getPrefixXades()
		    + (doc.getPrefixXades().equals("") ? ""
			    : ":")
		    + "QualifyingProperties";

	    String ObjectElement = doc.getPrefixXMLSig()
		    + (doc.getPrefixXMLSig().equals("") ? ""
			    : ":")
		    + "Object";

	    log.writeTrace(30,
		    "Nombre del nodo a buscar del object: " + ObjectElement);

	    DataFile dataFile;
	    byte[] dataFileBytes;
	    // Modo transformado
	    if (doc.getMode() == 1) {
		// When includeDataFiles is false, mode 1 adds nothing from data files and the stamp covers
		// only the signature parts gathered above.
		if (includeDataFiles) {
		    for (int i = 0; i < doc.countDataFiles(); i++) {
			dataFile = doc.getDataFile(i);
			byte[] fileBytes = XMLUtil.setNamespaces(
				dataFile.getBody(),
				((SignatureTypeImpl) type)
					.getPrefixNamespaceHashtable(),
				doc.getEncoding());
			fileBytes = XMLUtil.setXmlDefinition(fileBytes, "1.0",
				doc.getEncoding());
			Document DOMfile = null;
			Node Object = null;

			// Se comprueba si el fichero incluye un elemento Object
			// sin QualifyingProperties
			DocumentBuilder db = XMLUtil.getDOMParser();
			ByteArrayInputStream bais = new ByteArrayInputStream(
				fileBytes);
			DOMfile = db.parse(bais);
			// A data file counts only when its first node is an Object whose first child is not
			// QualifyingProperties. Files already referenced from SignedInfo are skipped because
			// the reference loop has already stamped them.
			if ((Object = DOMfile.getFirstChild()) != null
				&& Object.getNodeName().equals(ObjectElement)
				&& !Object.getFirstChild().getNodeName()
					.equals(XAdESElement)) {
			    if (UtilXMLDSig.getReferenceForDataFile(
				    type.getSignedInfo(), dataFile.getId()) == null) {
				dataFileBytes = dataFile.toXML();
				objectList
					.add(XMLCanonicalizer
						.canonicalizeXML(
							XMLUtil.setNamespaces(
								dataFileBytes,
								((SignatureTypeImpl) type)
									.getPrefixNamespaceHashtable(),
								doc.getEncoding()),
							compoundTransforms,
							encoding,
							((SignatureTypeImpl) type)
								.getPrefixNamespaceHashtable()));
				includeObject = new ObjectFactory()
					.createIncludeType();
				includeObject.setReferencedData(false);
				includeObject.setURI("#" + dataFile.getId());
				includeList.add(includeObject);
			    }
			}
		    }
		}
	    } else {
		// getElementsByTagName matches the qualified name in ObjectElement across the whole
		// original document, in document order.
		NodeList Objects = doc.getOriginalDocument()
			.getElementsByTagName(ObjectElement);
		byte[] object;
		for (int i = 0; i < Objects.getLength(); i++) {
		    Node Object = Objects.item(i);
		    // Se salta el texto (espacios) antes del primer elemento hijo
		    Node firstElement = Object.getFirstChild();
		    while (firstElement != null && firstElement.getNodeType() != Node.ELEMENT_NODE)
			firstElement = firstElement.getNextSibling();
		    if (firstElement == null || !firstElement.getNodeName()
			    .equals(XAdESElement)) {
			Node Id = null;
			// An Object without an Id cannot be named by an Include. The method then returns an
			// error result instead of throwing, and addXAdESOfSubType turns that result into an
			// exception.
			if ((Id = Object.getAttributes().getNamedItem("Id")) == null) {
			    log.writeTrace(10,
				    "No encontrado atributo Id en el tag object.");
			    timeStampInfo
				    .setResultInfo(new ResultInfo(
					    true,
					    "XMLCOMPONENT_AXA_NEAITO",
					    "No encontrado atributo Id en el tag object."));
			    return timeStampInfo;
			}
			String objectId = Id.getNodeValue();
			// Objects whose Id matches a data file are skipped; the Object is cut from the
			// original document byte for byte before namespaces are set and it is canonicalised.
			if (doc.getDataFileById(objectId) == null) {
			    object = XMLUtil.nodeToBytesExactly(Object,
				    encoding);
			    objectList
				    .add(XMLCanonicalizer
					    .canonicalizeXML(
						    XMLUtil.setNamespaces(
							    object,
							    ((SignatureTypeImpl) type)
								    .getPrefixNamespaceHashtable(),
							    doc.getEncoding()),
						    compoundTransforms,
						    encoding,
						    ((SignatureTypeImpl) type)
							    .getPrefixNamespaceHashtable()));
			    includeObject = new ObjectFactory()
				    .createIncludeType();
			    includeObject.setReferencedData(false);
			    includeObject.setURI("#" + objectId);
			    includeList.add(includeObject);
			}
		    }
		}
	    }

	    byte[][] dataBlocks = (byte[][]) objectList
		    .toArray(new byte[objectList.size()][]);
	    // The concatenation is used only for the trace below; the stamp request receives the
	    // separate blocks in dataBlocks.
	    byte[] dataToTimeStamp = Util.concatBlock(dataBlocks);

	    log.writeTrace(20, "Datos a sellar:"
		    + new String(dataToTimeStamp));

	    // Obtenemos el id del último sellado realizado
	    log.writeTrace(30,
		    "Se obtiene el array de sellados de Archivado:"
			    + archivestamps);
	    // The Id suffix equals the number of existing archive stamps, so numbering starts at 0.
	    // For example, with two earlier stamps the new Id is <signatureId>-ArchiveTimeStamp2.
	    int timeStampID = 0;
	    if (archivestamps.size() > 0) {
		timeStampID = archivestamps.size();
	    } else {
		log.writeTrace(30,
			"No hay ningun sello de tiempo anterior.");
	    }

	    log.writeTrace(30, "Identificador del sellado de tiempo:"
		    + timeStampID);

	    // The helper receives the ordered blocks, the canonicalization transform and includeList,
	    // and the Id it gets is the same one set on the element below.
	    timeStampInfo = Util.timeStampGeneric(
			dataBlocks, canonTransform,
			includeList, "ArchiveTimeStamp",
			type.getId() + "-ArchiveTimeStamp"
				+ timeStampID, doc.getEncoding(),
			((SignatureTypeImpl) type).getPrefixNamespaceHashtable(), false);

	    // A helper error is thrown as a NullPointerException. A non-granted status only marks the
	    // result as an error and returns normally; no ArchiveTimeStamp is added then, but a stamp
	    // record is still appended below.
	    if (timeStampInfo.getResultInfo().getError()) {
		log
			.writeTrace(
				20,
				"El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "
					+ timeStampInfo.getResultInfo()
						.getSubCode()
					+ ", mensaje de error: "
					+ timeStampInfo.getResultInfo()
						.getMessage()
					+ ". No se anade el ArchiveTimeStamp al conjunto de "
					+ " UnsignedSignatureProperties");

		throw new NullPointerException(
			"No se ha podido subir correctamente a una XAdES-A.");

	    } else if (!timeStampInfo.getTimeStampResponseStatusObject().equals(
		    Constants.TIMESTAMPRESPONSESTATUS_GRANTED)
		    && !timeStampInfo.getTimeStampResponseStatusObject().equals(
			    Constants.TIMESTAMPRESPONSESTATUS_GRANTEDWITHMODS)) {
		log
			.writeTrace(
				20,
				"El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "
					+ timeStampInfo
						.getTimeStampResponseStatusObject()
					+ ", mensaje de error: "
					+ timeStampInfo
						.getTimeStampResponseStatusMessage()
					+ ". No se anade el ArchiveTimeStamp al conjunto de "
					+ " UnsignedSignatureProperties");

		timeStampInfo
			.setResultInfo(new ResultInfo(
				true,
				"XMLCOMPONENT_AXXT1_EOTS",
				"El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "
					+ timeStampInfo
						.getTimeStampResponseStatusObject()
					+ ", mensaje de error: "
					+ timeStampInfo
						.getTimeStampResponseStatusMessage()));
	    } else {
		log
			.writeTrace(
				20,
				"El TimeStamp sobre la firma se ha realizado correctamente, mensaje de respuesta: "
					+ timeStampInfo
						.getTimeStampResponseStatusMessage()
					+ ". Se procede a anadir el ArchiveTimeStamp al conjunto de "
					+ " UnsignedSignatureProperties");

		// The new element reuses canonTransform and includeList, so its Include entries list
		// exactly what was stamped, in the same order.
		XAdESTimeStampType archiveTimeStamp = TimeStampWrapper
			.getInstance132(
				"ArchiveTimeStamp",
				TimeStampWrapper
					.getTimeStampTokenDER(timeStampInfo),
				canonTransform, includeList);
		archiveTimeStamp.setId(type.getId() + "-ArchiveTimeStamp"
			+ timeStampID);
		// Appended at the end of the shared unsigned properties list, after every element it
		// covers, so a later archive stamp will include it.
		unsignedSignatureProperties
			.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs()
			.add(new ObjectFactory()
				.createArchiveTimeStamp(archiveTimeStamp));
	    }

	    // Records the stamp for this signer. The order is the current array length, and the array
	    // is replaced by a copy one longer with the new record last. For example, after T and X1
	    // (length 2) the archive record gets order 2.
	    SignatureStampInfo stamp = new SignatureStampInfo(
		    timeStampInfo.getResultVerifyTimeStampInfo());
	    stamp.setOrder(es.getRemoteSignatureStampInfoSetArray()[signerIndex]
		    .getArray().length);
	    stamp.setTipo("XADES-A");
	    SignatureStampInfo[] arrStamp = es
		    .getRemoteSignatureStampInfoSetArray()[signerIndex]
		    .getArray();
	    SignatureStampInfo[] arrStampAux = new SignatureStampInfo[arrStamp.length + 1];
	    System.arraycopy(arrStamp, 0, arrStampAux, 0, arrStamp.length);
	    SignatureStampInfo[] arrAux = new SignatureStampInfo[1];
	    arrAux[0] = stamp;
	    System.arraycopy(arrAux, 0, arrStampAux, arrStamp.length, 1);
	    es.getRemoteSignatureStampInfoSetArray()[signerIndex]
		    .setArray(arrStampAux);
	} catch (Exception e) {
	    // Every exception, including the NullPointerException thrown above, ends here and is
	    // rethrown as a NullPointerException carrying only the original message.
	    log.writeTrace(10, "Error " + TBSException.getStackTrace(e));
	    timeStampInfo.setResultInfo(new ResultInfo(true,
		    "XMLCOMPONENT_AXA_EAXATS",
		    "Error añadiendo sello A. Error "
			    + TBSException.getStackTrace(e)));
	    throw new NullPointerException(e.getMessage());
	}

	log.writeTrace(20, "Saliendo de addXAdESA");
	return timeStampInfo;
    }

    /**
     * Comprueba las transformadas añadidas previamente. Las que no esten
     * repetidas se añaden al principio de la lista.
     * 
     * @param arrTransfor
     *            ArrayList de transformadas añadidas previamente.
     * @param listTransform
     *            nuevas transformadas.
     */
    private static void addMissingTransforms(ArrayList arrTransfor,
	    List listTransform) {
	// Collects, in their original order, the new transforms whose algorithm is not in arrTransfor
	// and inserts them at the front. Existing [C] and new [E, C, X] give [E, X, C]. Null entries
	// are skipped, and new entries are not compared with each other, so duplicates within
	// listTransform are all kept.
	ArrayList arrAdd = new ArrayList();
	for (int j = 0; j < listTransform.size(); j++) {
	    TransformType addTransform = (TransformType) listTransform.get(j);

	    if (addTransform != null) {
		// repeat stays true unless an existing transform has an equal algorithm; a new transform
		// whose algorithm is null never matches and is always added.
		boolean repeat = true;

		for (int i = 0; i < arrTransfor.size(); i++) {
		    TransformType tr = (TransformType) arrTransfor.get(i);
		    if (tr != null
			    && tr.getAlgorithm() != null
			    && tr.getAlgorithm()
				    .equals(addTransform.getAlgorithm())) {
			repeat = false;
			break;
		    }
		}

		if (repeat) {
		    arrAdd.add(addTransform);
		}
	    }
	}

	// Inserting at index 0 puts the reference's own transforms before the canonicalization that
	// was already in the list.
	arrTransfor.addAll(0, arrAdd);
    }

    /************************************************************************
     *** END BLOQUE XADES-A ************************************************************
     ***********************************************************************/

    /**
     * Añade la informaccion necesaria respecto a la version XadES C.
     * 
     * @param type
     *            Firma a actualizar.
     * @param info
     *            Informaccion verificada sobre el certificado de firma.
     * @param digestAlgorithm
     *            Algoritmo de digest necesario.
     * @param es
     * @param signerIndex
     * @param doc
     * @return Devuelve true si todo ha sucedido correctamente y false en caso
     *         contrario.
     */
    public static boolean addXAdESC(SignatureType type,
	    ResultVerifyCertInfo info, String digestAlgorithm,
	    ResultAddXAdES es, int signerIndex, SignedDoc doc)
	    throws Exception {

	// C builds on T. If T returns false the method stops without touching references, and an
	// exception from T propagates to the caller.
	boolean ret = false;

	// Realizamos un XAdES-T
	ret = addXAdEST(type, es, signerIndex, doc);
	if (!ret) {
	    return false;
	}

	ret = true;

	// Comprobamos si existe un subtipo XAdES
	log.writeTrace(20, "Entrando en addXAdESC");
	// C counts as done only when both reference elements already exist; if just one exists, the
	// method goes on and appends both.
	UnsignedSignaturePropertiesType unsignedSignatureProperties = ((QualifyingPropertiesType) UtilXMLDSig
		.getQualifyingProperties(type)).getUnsignedProperties()
		.getUnsignedSignatureProperties();
	if (unsignedSignatureProperties != null) {
	    CompleteCertificateRefsType completeCertificateRefs = UtilXades132
		    .getCompleteCertificateRefs(unsignedSignatureProperties);
	    CompleteRevocationRefsType completeRevocationRefs = UtilXades132
		    .getCompleteRevocationRefs(unsignedSignatureProperties);
	    if (completeCertificateRefs != null
		    && completeRevocationRefs != null) {
		log.writeTrace(30,
			"La firma ya lleva CompleteCertificateRefs");
		log.writeTrace(30,
			"La firma ya lleva CompleteRevocationRefs");

		return true;
	    }
	}

	if (unsignedSignatureProperties == null) {
	    ((QualifyingPropertiesType) UtilXMLDSig
		    .getQualifyingProperties(type))
		    .getUnsignedProperties()
		    .setUnsignedSignatureProperties(
			    new ObjectFactory()
				    .createUnsignedSignaturePropertiesType());
	}

	// Se obtiene el path de certificados del firmante para el
	// CompleteCertificateRefs
	try {
	    Vector certificatePathWithoutCacheCertificates = null;
	    X509Certificate signersCertificate = null;

	    // The signer's certificate comes from KeyInfo and its path from
	    // Util.getCertificatePathByAppOp. The refs element gets the Id
	    // <signatureId>-CompleteCertificateRefs and digests with digestAlgorithm.
	    signersCertificate = UtilXMLDSig.getSignersCertificate(type
		    .getKeyInfo());

	    certificatePathWithoutCacheCertificates = Util
		    .getCertificatePathByAppOp(signersCertificate);
	    CompleteCertificateRefsType completeCertificateRefs = RevocationResponsesWrapper.getInstanceOfCompleteCertRefs132(
				certificatePathWithoutCacheCertificates,
				type.getId() + "-CompleteCertificateRefs",
				digestAlgorithm);

	    // Añadimos el tag a la firma
	    unsignedSignatureProperties
		    .getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs()
		    .add(new ObjectFactory()
			    .createCompleteCertificateRefs(
				    completeCertificateRefs));
	} catch (Exception e) {
	    // A failure while building the certificate references returns false before any revocation
	    // data is read.
	    log.writeTrace(10,
		    "Imosible insertar el tag CompleteCertificateRefs: "
			    + TBSException.getStackTrace(e));
	    return false;
	}

	try {
	    // Extract the CRLs and OCSPs used for revocation information
	    ArrayList crlVector = new ArrayList();
	    ArrayList ocspVector = new ArrayList();
	    CompleteRevocationRefsType completeRevocationRefs = null;
	    log.writeTrace(30,
		    "resultVerifyCertInfo.getResponses().length: "
			    + info.getResponses().length);
	    // info.getResponses() is a two-level array. Every CRL and OCSP string from every entry is
	    // gathered in order with duplicates kept, so two entries with one CRL each give two CRL
	    // strings.
	    for (int i = 0; i < info.getResponses().length; i++) {
		for (int j = 0; j < info.getResponses()[i].length; j++) {
		    VerificationCertInfo res = info.getResponses()[i][j];
		    String[] crlss = res.getCRLArray();
		    String[] ocspss = res.getOCSPArray();
		    if (crlss != null) {
			log.writeTrace(30, "crlArray.length: "
				+ crlss.length);
			for (int index = 0; index < crlss.length; index++) {
			    crlVector.add(crlss[index]);
			}
		    }

		    if (ocspss != null) {
			log.writeTrace(30, "ocspArray.length: "
				+ ocspss.length);
			for (int index = 0; index < ocspss.length; index++) {
			    ocspVector.add(ocspss[index]);
			}
		    }
		}
	    }

	    String[] ocspValues = (String[]) ocspVector
		    .toArray(new String[ocspVector.size()]);
	    String[] crlsValues = (String[]) crlVector
		    .toArray(new String[crlVector.size()]);

	    for (int i = 0; i < crlsValues.length; i++) {

		log.writeTrace(30, "CRLS en addXAdESC"
			+ crlsValues[i]);
	    }
	    completeRevocationRefs = RevocationResponsesWrapper.getInstanceOfCompleteRevRefs132(
		    ocspValues, crlsValues,
		    type.getId() + "-CompleteRevocationRefs",
		    digestAlgorithm);

	    // Sin datos de revocacion no se anade el elemento
	    if ((completeRevocationRefs.getCRLRefs() == null)
		    && (completeRevocationRefs.getOCSPRefs() == null)) {
		log.writeTrace(10, "No se anadieron los tags.");
		ret = false;
	    } else {
		log
			.writeTrace(30,
				"Establecemos CompleteRevocationRefs en UnsignedProperties.");
		// Agregamos el tag a la firma
		unsignedSignatureProperties
			.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs()
			.add(new ObjectFactory()
				.createCompleteRevocationRefs(
					completeRevocationRefs));

	    }
	} catch (Exception e) {
	    // Any failure in this block, including a null info, is logged and turns into false rather
	    // than an exception.
	    log.writeTrace(10, "Error " + TBSException.getStackTrace(e));
	    ret = false;
	}

	log.writeTrace(20, "Saliendo de addXAdESC");
	return ret;
    }

    /**
     * Añade al resultado de la firma (firma en XAdES) la politica.
     * 
     * @param type
     *            Contiene el resultado de la firma en XADES.
     * @param paramsXAdESPolicyInfo
     *            Contiene la informacion de la politica ha añadir.
     * @return Devuelve el identificador de la politica
     *         (SignaturePolicyIdentifierType) añadido a la firma.
     * @throws Throwable
     */
    public static SignaturePolicyIdentifierType addXAdESEPES(
	    SignatureType type, ParamsXAdESPolicyInfo paramsXAdESPolicyInfo)
	    throws Throwable {
	log.writeTrace(20, "Entrando en addXAdESEPES con policyUri: "
		+ paramsXAdESPolicyInfo.getPolicyURI()
		+ " y policyHash: "
		+ paramsXAdESPolicyInfo.getPrecalculatedPolicyHash());

	SignaturePolicyIdentifierType signaturePolicyIdentifierType = null;

	// A non-empty policy URI gives an explicit policy identifier, and a null or empty URI gives
	// the wrapper's no-argument form. Either way it replaces the SignaturePolicyIdentifier in the
	// signed signature properties, which requires QualifyingProperties with SignedProperties to
	// exist.
	if (paramsXAdESPolicyInfo.getPolicyURI() != null && !"".equals(paramsXAdESPolicyInfo
		.getPolicyURI())) {
	    // When no hash algorithm is given, the SHA-1 identifier from XML-DSig is written into the
	    // params object itself, so the caller sees the change.
	    if (paramsXAdESPolicyInfo.getPrecalculatedPolicyHashAlgorithm() == null) {
		paramsXAdESPolicyInfo
			.setPrecalculatedPolicyHashAlgorithm("http://www.w3.org/2000/09/xmldsig#sha1");
	    }
	    try {
		signaturePolicyIdentifierType = SignaturePolicyIdentifierWrapper
			.getInstance132(paramsXAdESPolicyInfo);

	    } catch (Throwable e) {
		throw e;
	    }
	} else {
	    signaturePolicyIdentifierType = SignaturePolicyIdentifierWrapper
		    .getInstance132();
	}

	((QualifyingPropertiesType) UtilXMLDSig
		.getQualifyingProperties(type)).getSignedProperties()
		.getSignedSignatureProperties()
		.setSignaturePolicyIdentifier(signaturePolicyIdentifierType);

	log.writeTrace(30, "Anadida la Politica");

	log.writeTrace(20, "Saliendo de addXAdESEPES");
	return signaturePolicyIdentifierType;
    }

    /**
     * Añade el TimeStamp al resultado.
     * 
     * @param type
     *            Datos firmados.
     * @param es
     * @param signerIndex
     * @return true si la firma queda con SignatureTimeStamp, false si aun no
     *         tiene valor de firma.
     * @throws Exception
     */
    public static boolean addXAdEST(SignatureType type, ResultAddXAdES es,
	    int signerIndex, SignedDoc doc) throws Exception {
	boolean ret = false;

	log.writeTrace(20, "Entrando en timeStamp.");
	try {
	    // Creates each absent link of the chain from Object to QualifyingProperties,
	    // UnsignedProperties and UnsignedSignatureProperties. The repeated getQualifyingProperties
	    // lookups that follow then find the chain, and the new Object is appended to the
	    // signature's Object list.
	    if (UtilXMLDSig.getQualifyingProperties(type) == null) {
		ObjectType Object = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
			.createObjectType();
		Object.getContent().add(
			new ObjectFactory()
				.createQualifyingPropertiesType());
		type.getObject().add(Object);
	    }

	    if (((QualifyingPropertiesType) UtilXMLDSig
		    .getQualifyingProperties(type)).getUnsignedProperties() == null) {
		((QualifyingPropertiesType) UtilXMLDSig
			.getQualifyingProperties(type))
			.setUnsignedProperties(new ObjectFactory()
				.createUnsignedPropertiesType());
	    }

	    if (((QualifyingPropertiesType) UtilXMLDSig
		    .getQualifyingProperties(type)).getUnsignedProperties()
		    .getUnsignedSignatureProperties() == null) {
		((QualifyingPropertiesType) UtilXMLDSig
			.getQualifyingProperties(type))
			.getUnsignedProperties()
			.setUnsignedSignatureProperties(new ObjectFactory()
				.createUnsignedSignaturePropertiesType());
	    }

	    UnsignedSignaturePropertiesType unsignedSignatureProps = ((QualifyingPropertiesType) UtilXMLDSig
		    .getQualifyingProperties(type)).getUnsignedProperties()
		    .getUnsignedSignatureProperties();
	    List attributes;
	    // An existing SignatureTimeStamp makes T a no-op that reports success and leaves the
	    // signer's stamp records untouched.
	    if ((attributes = UtilXades132
		    .getSignatureTimeStampList(unsignedSignatureProps)) != null
		    && attributes.size() > 0) {
		log.writeTrace(30,
			"la firma ya lleva timestamp entre sus atributos sin firmar");

		return true;
	    } else {
		// A signature with no value yet cannot be stamped, so false is returned rather than an
		// exception.
		if (type.getSignatureValue().getValue() == null
			|| type.getSignatureValue().getValue().length <= 0) {
		    log
			    .writeTrace(
				    10,
				    "No se puede generar el timeStamp debido a que no se ha generado la firma todava");

		    return false;
		} else {
		    // Obtenemos el id del valor de la firma
		    String signatureValueId = type.getSignatureValue().getId();

		    byte[] signatureValue = null;

		    Node signatureValueElement = null;
		    // Exact bytes from the original document are preferred. If the Id is not found there,
		    // or the lookup throws, the SignatureValue is serialised from JAXB instead.
		    if (signatureValueId != null) {
			try {
			    // Si estamos haciendo una verificación, el
			    // documento original contiene la firma con todo su
			    // contenido.
			    if ((signatureValueElement = XMLUtil.getNodeById(
				    doc.getOriginalDocument(), signatureValueId)) != null) {
				signatureValue = XMLUtil.nodeToBytesExactly(
					signatureValueElement,
					doc.getEncoding());
			    } else {
				// Si el signatureValue contenia el id pero no
				// se encuentra, construimos los bytes a partir
				// del elemento SignatureValue.
				signatureValue = JaxbObjectWrapper
					.getBytes(
						new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
							.createSignatureValue(type
								.getSignatureValue()),
						((SignatureTypeImpl) type)
							.getPrefixXMLDSig(),
						((SignatureTypeImpl) type)
							.getPrefixXades(),
						doc.getEncoding(),
						10L);
			    }
			} catch (Exception e) {
			    // Si ha saltado una excepcion el XMLUtil no ha sido
			    // capaz de obtener el nodo.
			    signatureValue = JaxbObjectWrapper
				    .getBytes(
					    new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
						    .createSignatureValue(type
							    .getSignatureValue()),
					    ((SignatureTypeImpl) type)
						    .getPrefixXMLDSig(),
					    ((SignatureTypeImpl) type)
						    .getPrefixXades(),
					    doc.getEncoding(),
					    10L);
			}
		    } else {
			signatureValue = JaxbObjectWrapper
				.getBytes(
					new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
						.createSignatureValue(type
							.getSignatureValue()),
					((SignatureTypeImpl) type)
						.getPrefixXMLDSig(),
				((SignatureTypeImpl) type).getPrefixXades(),
						doc.getEncoding(),
						10L);
		    }

		    signatureValue = XMLCanonicalizer.canonicalizeXML(
			    XMLUtil.setNamespaces(
				    signatureValue,
				    ((SignatureTypeImpl) type)
					    .getPrefixNamespaceHashtable(),
				    doc.getEncoding()),
				    null, doc.getEncoding(),
			    ((SignatureTypeImpl) type).getPrefixNamespaceHashtable());

		    TransformType canonTransform = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
			    .createTransformType();
		    canonTransform.setAlgorithm(type
			    .getSignedInfo().getCanonicalizationMethod()
			    .getAlgorithm());

		    // Only the SignatureValue is covered; with no Id on it, the Include URI becomes
		    // "#null".
		    IncludeType include = new ObjectFactory()
			    .createIncludeType();
		    include.setReferencedData(false);
		    include.setURI("#" + signatureValueId);

		    // Unlike the other levels, T calls timeStampGeneric132 with a single block and a
		    // single Include. The result's error flag and status are not read, and only a non-null
		    // DER token decides success.
		    ResultGenerateTimeStampInfo resultTimeStamp = Util.timeStampGeneric132(signatureValue, canonTransform,
						include, "SignatureTimeStamp",
				type.getId() + "-SignatureTimeStamp",
				doc.getEncoding(),
				((SignatureTypeImpl) type).getPrefixNamespaceHashtable());

		    XAdESTimeStampType xadesStamp = null;
		    byte[] timeStamp = TimeStampWrapper
			    .getTimeStampTokenDER(resultTimeStamp);

		    // A null token leaves xadesStamp null, which leads to the NullPointerException below;
		    // the catch then rethrows it.
		    if (timeStamp != null) {
			ret = true;
			Vector Include1 = new Vector();
			Include1.add(include);
			xadesStamp = TimeStampWrapper.getInstance132(
				"SignatureTimeStamp", timeStamp, canonTransform, Include1);
			xadesStamp.setId(type.getId() + "-SignatureTimeStamp");
		    }

		    if (xadesStamp != null) {
			log.writeTrace(30,
				"SignatureTimeStamp que se devuelve:"
					+ JaxbObjectWrapper
						.toString(
							new ObjectFactory()
								.createSignatureTimeStamp(xadesStamp),
							((SignatureTypeImpl) type)
								.getPrefixXMLDSig(),
							((SignatureTypeImpl) type)
								.getPrefixXades(),
							doc.getEncoding(),
							10L));

			// Se registra el sello y se añade el SignatureTimeStamp
			// a las UnsignedSignatureProperties.
			SignatureStampInfo stamp = new SignatureStampInfo(
				resultTimeStamp.getResultVerifyTimeStampInfo());
			// T always starts the record list. The signer's array is replaced by a single entry of
			// order 0, and every earlier record is discarded, so higher levels append their
			// records after calling T.
			stamp.setOrder(0);
			stamp.setTipo("XADES-T");

			es.getRemoteSignatureStampInfoSetArray()[signerIndex]
				.setArray(new SignatureStampInfo[] { stamp });

			// Añadir el TimeStamp
			unsignedSignatureProps
				.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs()
				.add(new ObjectFactory()
					.createSignatureTimeStamp(xadesStamp));

			log
				.writeTrace(20,
					"Aadido timestamp a UnsignedSignatureProperties");
		    } else {
			log
				.writeTrace(20,
					"No se aadio timestamp a UnsignedSignatureProperties");
			throw new NullPointerException(
				"No se ha podido subir correctamente a una XAdES-T.");
		    }
		}
	    }
	} catch (Exception e) {
	    // Only logs and rethrows the same exception, so callers see the original exception type.
	    log.writeTrace(10, "Error " + TBSException.getStackTrace(e));
	    throw e;
	}

	log.writeTrace(30, "Saliendo de timeStamp.");
	// Normal completion means a stamp was added, so ret is true here.
	return ret;
    }

    /**
     * Generate SigAndRefs
     */
    public static boolean addXAdESX1(SignatureType type,
	    ResultVerifyCertInfo info, String digestAlgorithm,
	    ResultAddXAdES es, int signerIndex, SignedDoc doc)
	    throws Exception {

	// X1 builds on C, and through C on T; a false from C returns false before any SigAndRefs work.
	boolean ret = false;

	// Generate XAdES-C
	ret = addXAdESC(type, info, digestAlgorithm, es, signerIndex, doc);
	if (!ret) {
	    return false;
	}
	// Reset so that only an existing SigAndRefsTimeStamp or a granted new one yields true.
	ret = false;

	log.writeTrace(20, "Entrando en addXAdESX1");
	String encoding = doc.getEncoding();
	UnsignedSignaturePropertiesType unsignedSignatureProperties;
	try {
	    unsignedSignatureProperties = ((QualifyingPropertiesType) UtilXMLDSig
		    .getQualifyingProperties(type)).getUnsignedProperties()
		    .getUnsignedSignatureProperties();
	    if (unsignedSignatureProperties == null) {
		((QualifyingPropertiesType) UtilXMLDSig
			.getQualifyingProperties(type))
			.getUnsignedProperties()
			.setUnsignedSignatureProperties(new ObjectFactory()
				.createUnsignedSignaturePropertiesType());
	    }

	    List signatureTimeStampList = UtilXades132
		    .getSignatureTimeStampList(unsignedSignatureProperties);
	    CompleteCertificateRefsType completeCertificateRefs = UtilXades132
		    .getCompleteCertificateRefs(unsignedSignatureProperties);
	    CompleteRevocationRefsType completeRevocationRefs = UtilXades132
		    .getCompleteRevocationRefs(unsignedSignatureProperties);
	    List attributes = UtilXades132
		    .getSigAndRefsTimeStampList(unsignedSignatureProperties);
	    List attrRefsOnlyTimeStamp = UtilXades132
		    .getRefsOnlyTimeStampList(unsignedSignatureProperties);

	    // Checked in order: an existing SigAndRefsTimeStamp means done (true), and an existing
	    // RefsOnlyTimeStamp blocks X1 (false). Absent refs or an absent SignatureValue also give
	    // false.
	    if (attributes != null && attributes.size() > 0) {
		log.writeTrace(30,
			"La firma ya lleva la etiqueta SigAndRefsTimeStamp");
		return true;
	    } else if (attrRefsOnlyTimeStamp != null
		    && attrRefsOnlyTimeStamp.size() > 0) {
		log
			.writeTrace(
				30,
				"La firma ya lleva la etiqueta RefsOnlyTimeStamp, esta no es compatible con SigAndRefsTimeStamp");
		return false;
	    } else if (completeCertificateRefs == null
		    || completeRevocationRefs == null
		    || type.getSignatureValue() == null) {
		log
			.writeTrace(
				10,
				"No se puede generar el SigAndRefsTimeStamp debido a que no existen las referncias necesarias "
					+ "(SignaureValue, CompleteCertificateRefs y CompleteRevocationRefs)");
		return false;
	    } else {
		Vector Objects = new Vector();
		Vector Includes = new Vector();

		byte[] signatureValue = null;
		Node signatureValueElement = null;
		String signatureValueId = null;
		// With an Id, the SignatureValue bytes come from reparsing its JAXB serialisation and
		// cutting out the node by Id; unlike T and A, the original document is not consulted.
		if ((signatureValueId = type.getSignatureValue().getId()) != null) {
		    DocumentBuilder db = XMLUtil.getDOMParser();

		    byte[] abSV = JaxbObjectWrapper
			    .getBytes(
				    new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
					    .createSignatureValue(type
						    .getSignatureValue()),
				    ((SignatureTypeImpl) type).getPrefixXMLDSig(),
				    ((SignatureTypeImpl) type).getPrefixXades(),
				    doc.getEncoding(),
				    10L);
		    ByteArrayInputStream bais = new ByteArrayInputStream(abSV);
		    Document document = XMLUtil.doInputSourceParse(db, bais,
			    encoding);
		    log.writeTrace(30, "Documento Construido"
			    + document.toString());
		    signatureValueElement = XMLUtil.getNodeById(document,
			    signatureValueId);
		    log.writeTrace(30, "NodebyId" + signatureValueId
			    + "->" + signatureValueElement.toString());

		    signatureValue = XMLUtil.nodeToBytesExactly(
			    signatureValueElement, doc.getEncoding());
		    log.writeTrace(30, "nodeToBytesExactlySV"
			    + signatureValue.length);
		} else {
		    signatureValue = JaxbObjectWrapper
			    .getBytes(
				    new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
					    .createSignatureValue(type
						    .getSignatureValue()),
				    ((SignatureTypeImpl) type).getPrefixXMLDSig(),
				    ((SignatureTypeImpl) type).getPrefixXades(),
				    doc.getEncoding(),
				    10L);
		}
		// El bytes[] con el valor de la firma
		Objects.add(signatureValue);
		// Blocks and Includes are appended in pairs: SignatureValue, then the first
		// SignatureTimeStamp if any, then the certificate refs and the revocation refs.
		IncludeType include = new ObjectFactory()
			.createIncludeType();
		include.setReferencedData(false);
		include.setURI("#" + signatureValueId);
		Includes.add(include);

		XAdESTimeStampType sigTS = null;

		if (signatureTimeStampList != null && !signatureTimeStampList.isEmpty()) {
		    sigTS = (XAdESTimeStampType) ((JAXBElement) signatureTimeStampList
			    .get(0)).getValue();
		}
		if (sigTS != null) {
		    // The stamp and refs are serialised with the SignedDoc's prefixes, whereas the
		    // SignatureValue above uses the signature's own prefixes; X1 does not canonicalise or
		    // set namespaces on these blocks itself.
		    byte[] signatureTimeStampBytes = 
			    JaxbObjectWrapper.getBytes(
				    new ObjectFactory()
					    .createSignatureTimeStamp(sigTS),
				    		doc.getPrefixXMLSig(),
				    		doc.getPrefixXades(),
				    encoding,
				    10L);
		    Objects.add(signatureTimeStampBytes);
		    include = new ObjectFactory().createIncludeType();
		    include.setReferencedData(false);
		    include.setURI("#" + sigTS.getId());
		    Includes.add(include);
		}

		byte[] certificateRefsBytes 
						= JaxbObjectWrapper.getBytes(
			    new ObjectFactory()
				    .createCompleteCertificateRefs(completeCertificateRefs),
				    			doc.getPrefixXMLSig(),
				    			doc.getPrefixXades(),
				    encoding,
				    10L);
		Objects.add(certificateRefsBytes);
		include = new ObjectFactory()
			.createIncludeType();
		include.setReferencedData(false);
		include.setURI("#" + completeCertificateRefs.getId());
		Includes.add(include);

		byte[] revocationRefsBytes = JaxbObjectWrapper.getBytes(
			new ObjectFactory()
				.createCompleteRevocationRefs(completeRevocationRefs),
				doc.getPrefixXMLSig(),
				doc.getPrefixXades(),
			encoding,
			10L);
		Objects.add(revocationRefsBytes);
		include = new ObjectFactory().createIncludeType();
		include.setReferencedData(false);
		include.setURI("#" + completeRevocationRefs.getId());
		Includes.add(include);

		TransformType canonTransform = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
			.createTransformType();
		canonTransform.setAlgorithm(type.getSignedInfo().getCanonicalizationMethod().getAlgorithm());

		// The blocks go to the helper as they are, with the Id <signatureId>-SigAndRefsTimeStamp;
		// the trailing flag is true, unlike in the archive call.
		ResultGenerateTimeStampInfo resultTimeStamp = Util
			.timeStampGeneric((byte[][]) Objects
				.toArray(new byte[Objects.size()][]), canonTransform,
				Includes, "SigAndRefsTimeStamp", type.getId()
					+ "-SigAndRefsTimeStamp", 
				doc.getEncoding(),
				((SignatureTypeImpl) type)
					.getPrefixNamespaceHashtable(),
				true);

		// The error path and the non-granted path both leave ret false without throwing, but a
		// stamp record is still appended below for this signer.
		if (resultTimeStamp.getResultInfo().getError()) {
		    log
			    .writeTrace(
				    20,
				    "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "
					    + resultTimeStamp.getResultInfo()
						    .getSubCode()
					    + ", mensaje de error: "
					    + resultTimeStamp.getResultInfo()
						    .getMessage()
					    + ". No se anade el SigAndRefsTimeStamp al conjunto de "
					    + " UnsignedSignatureProperties");

		} else if (!resultTimeStamp.getTimeStampResponseStatusObject()
			.equals(Constants.TIMESTAMPRESPONSESTATUS_GRANTED)
			&& !resultTimeStamp
				.getTimeStampResponseStatusObject()
				.equals(
					Constants.TIMESTAMPRESPONSESTATUS_GRANTEDWITHMODS)) {
		    log
			    .writeTrace(
				    20,
				    "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "
					    + resultTimeStamp
						    .getTimeStampResponseStatusObject()
					    + ", mensaje de error: "
					    + resultTimeStamp
						    .getTimeStampResponseStatusMessage()
					    + ". No se anade el SigAndRefsTimeStamp al conjunto de "
					    + " UnsignedSignatureProperties");

		    resultTimeStamp
			    .setResultInfo(new ResultInfo(
				    true,
				    "XMLCOMPONENT_AXXT1_EOTS",
				    "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "
					    + resultTimeStamp
						    .getTimeStampResponseStatusObject()
					    + ", mensaje de error: "
					    + resultTimeStamp
						    .getTimeStampResponseStatusMessage()));
		} else {
		    log
			    .writeTrace(
				    20,
				    "El TimeStamp sobre la firma se ha realizado correctamente, mensaje de respuesta: "
					    + resultTimeStamp
						    .getTimeStampResponseStatusMessage()
					    + ". Se procede a anadir el SigAndRefsTimeStamp al conjunto de "
					    + " UnsignedSignatureProperties");

		    XAdESTimeStampType TS = TimeStampWrapper
			    .getInstance132(
				    "SigAndRefsTimeStamp",
				    TimeStampWrapper
					    .getTimeStampTokenDER(resultTimeStamp),
				    canonTransform, Includes);
		    TS.setId(type.getId() + "-SigAndRefsTimeStamp");
		    unsignedSignatureProperties
			    .getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs()
			    .add(new ObjectFactory()
				    .createSigAndRefsTimeStamp(TS));
		    ret = true;
		}
		// Appends the X1 record with order equal to the current count, such as 1 right after T has
		// set its single record.
		SignatureStampInfo stamp = new SignatureStampInfo(
			resultTimeStamp.getResultVerifyTimeStampInfo());
		stamp
			.setOrder(es
				.getRemoteSignatureStampInfoSetArray()[signerIndex]
				.getArray().length);
		stamp.setTipo("XADES-X-TYPE-1");
		SignatureStampInfo[] arrStamp = es
			.getRemoteSignatureStampInfoSetArray()[signerIndex]
			.getArray();
		SignatureStampInfo[] arrStampAux = new SignatureStampInfo[arrStamp.length + 1];
		System.arraycopy(arrStamp, 0, arrStampAux, 0, arrStamp.length);
		SignatureStampInfo[] arrAux = new SignatureStampInfo[1];
		arrAux[0] = stamp;
		System.arraycopy(arrAux, 0, arrStampAux, arrStamp.length, 1);
		es.getRemoteSignatureStampInfoSetArray()[signerIndex]
			.setArray(arrStampAux);
	    }
	} catch (Exception e) {
	    log.writeTrace(10, "Error " + TBSException.getStackTrace(e));
	    // Any exception is rethrown as a NullPointerException carrying only the message.
	    throw new NullPointerException(e.getMessage());
	}

	log.writeTrace(20, "Saliendo de addXAdESX1");
	return ret;
    }

    public static boolean addXAdESX2(SignatureType type,
	    ResultVerifyCertInfo info, String digestAlgorithm,
	    ResultAddXAdES es, int signerIndex, SignedDoc doc)
	    throws Exception {

	// X2 also builds on C, but it stamps only the two reference elements, not the SignatureValue
	// or the SignatureTimeStamp.
	boolean ret = false;ret = addXAdESC(type, info, digestAlgorithm, es,
		signerIndex, doc);
	if (!ret)
	    return false;
	ret = false;

	log.writeTrace(20, "Entrando en addXAdESX2");

	String encoding = doc.getEncoding();

	UnsignedSignaturePropertiesType unsignedSignatureProperties;
	try {
	    unsignedSignatureProperties = ((QualifyingPropertiesType) UtilXMLDSig
		    .getQualifyingProperties(type)).getUnsignedProperties()
		    .getUnsignedSignatureProperties();
	    if (unsignedSignatureProperties == null) {
		((QualifyingPropertiesType) UtilXMLDSig
			.getQualifyingProperties(type))
			.getUnsignedProperties()
			.setUnsignedSignatureProperties(new ObjectFactory()
				.createUnsignedSignaturePropertiesType());
	    }

	    CompleteCertificateRefsType completeCertificateRefs = UtilXades132
		    .getCompleteCertificateRefs(unsignedSignatureProperties);
	    CompleteRevocationRefsType completeRevocationRefs = UtilXades132
		    .getCompleteRevocationRefs(unsignedSignatureProperties);
	    List sigAndRefsAttributes = UtilXades132
		    .getSigAndRefsTimeStampList(unsignedSignatureProperties);
	    List attributes = UtilXades132
		    .getRefsOnlyTimeStampList(unsignedSignatureProperties);
	    // Mirrors X1: an existing RefsOnlyTimeStamp means done, and an existing
	    // SigAndRefsTimeStamp blocks X2. If either reference element is absent, X2 returns false.
	    if (attributes != null && attributes.size() > 0) {
		log.writeTrace(30,
			"la firma ya lleva timestamp entre sus atributos sin firmar");
		return true;
	    } else if (sigAndRefsAttributes != null && sigAndRefsAttributes.size() > 0) {
		log
			.writeTrace(
				30,
				"La firma ya lleva la etiqueta SigAndRefsTimeStamp, esta no es compatible con RefsOnlyTimeStamp");
		return false;
	    } else if (completeCertificateRefs == null
		    || completeRevocationRefs == null) {
		log
			.writeTrace(
				10,
				"No se puede generar el SigAndRefsTimeStamp debido a que no existen las referncias necesarias "
					+ "(CompleteCertificateRefs y CompleteRevocationRefs)");
		return false;
	    } else {
		JAXBElement certificateRefsXmlSt = new ObjectFactory()
			.createCompleteCertificateRefs(completeCertificateRefs);
		JAXBElement revocationRefsXmlSt = new ObjectFactory()
			.createCompleteRevocationRefs(completeRevocationRefs);

		byte[] certificateRefsBytes, revocationRefsBytes;
		certificateRefsBytes = JaxbObjectWrapper.getBytes(
				certificateRefsXmlSt, doc.getPrefixXMLSig(),
				doc.getPrefixXades(), encoding,
				10L);
		revocationRefsBytes = JaxbObjectWrapper.getBytes(
				revocationRefsXmlSt, doc.getPrefixXMLSig(),
				doc.getPrefixXades(), encoding,
				10L);

		// Exactly two blocks in fixed order, certificate refs then revocation refs, matched by the
		// two Includes built below in the same order.
		byte[][] objectArray = new byte[][] { certificateRefsBytes,
			revocationRefsBytes };
		TransformType canonTransform = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory()
			.createTransformType();
		canonTransform
			.setAlgorithm(type.getSignedInfo()
				.getCanonicalizationMethod().getAlgorithm());

		Vector includeArray = new Vector();
		IncludeType includeObject = new ObjectFactory()
			.createIncludeType();
		includeObject.setReferencedData(false);
		includeObject.setURI("#" + completeCertificateRefs.getId());
		includeArray.add(includeObject);
		includeObject = new ObjectFactory()
			.createIncludeType();
		includeObject.setReferencedData(false);
		includeObject.setURI("#" + completeRevocationRefs.getId());
		includeArray.add(includeObject);

		ResultGenerateTimeStampInfo resultTimeStamp;
		// The result is kept in resultTimeStamp so the status branches and the stamp record below
		// can read it.
		if ((resultTimeStamp = Util.timeStampGeneric(objectArray, canonTransform, includeArray,
					"RefsOnlyTimeStamp", type.getId()
							+ "-RefsOnlyTimeStamp",
					doc.getEncoding(), 
					((SignatureTypeImpl) type)
					.getPrefixNamespaceHashtable(), 
					true)).getResultInfo()
				.getError()) {
		    log
			    .writeTrace(
				    20,
				    "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "
					    + resultTimeStamp.getResultInfo()
						    .getSubCode()
					    + ", mensaje de error: "
					    + resultTimeStamp.getResultInfo()
						    .getMessage()
					    + ". No se anade el RefsOnlyTimeStamp al conjunto de "
					    + " UnsignedSignatureProperties");
		} else if (!resultTimeStamp.getTimeStampResponseStatusObject()
			.equals(Constants.TIMESTAMPRESPONSESTATUS_GRANTED)
			&& !resultTimeStamp
				.getTimeStampResponseStatusObject()
				.equals(
					Constants.TIMESTAMPRESPONSESTATUS_GRANTEDWITHMODS)) {
		    log
			    .writeTrace(
				    20,
				    "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "
					    + resultTimeStamp
						    .getTimeStampResponseStatusObject()
					    + ", mensaje de error: "
					    + resultTimeStamp
						    .getTimeStampResponseStatusMessage()
					    + ". No se anade el RefsOnlyTimeStamp al conjunto de "
					    + " UnsignedSignatureProperties");

		    resultTimeStamp
			    .setResultInfo(new ResultInfo(
				    true,
				    "XMLCOMPONENT_AXXT1_EOTS",
				    "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "
					    + resultTimeStamp
						    .getTimeStampResponseStatusObject()
					    + ", mensaje de error: "
					    + resultTimeStamp
						    .getTimeStampResponseStatusMessage()));
		} else {
		    log
			    .writeTrace(
				    20,
				    "El TimeStamp sobre la firma se ha realizado correctamente, mensaje de respuesta: "
					    + resultTimeStamp
						    .getTimeStampResponseStatusMessage()
					    + ". Se procede a anadir el RefsOnlyTimeStamp al conjunto de "
					    + " UnsignedSignatureProperties");

		    XAdESTimeStampType timestampType = TimeStampWrapper
			    .getInstance132(
				    "RefsOnlyTimeStamp",
				    TimeStampWrapper
					    .getTimeStampTokenDER(resultTimeStamp),
				    canonTransform, includeArray);
		    timestampType.setId(type.getId() + "-RefsOnlyTimeStamp");

		    unsignedSignatureProperties
			    .getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs()
			    .add(new ObjectFactory()
				    .createRefsOnlyTimeStamp(timestampType));
		    ret = true;
		}

		// Appends the X2 record after the existing ones, even when the stamp was refused or
		// failed.
		SignatureStampInfo stamp = new SignatureStampInfo(
			resultTimeStamp.getResultVerifyTimeStampInfo());
		stamp
			.setOrder(es
				.getRemoteSignatureStampInfoSetArray()[signerIndex]
				.getArray().length);
		stamp.setTipo("XADES-X-TYPE-2");
		SignatureStampInfo[] arrStamp = es
			.getRemoteSignatureStampInfoSetArray()[signerIndex]
			.getArray();
		SignatureStampInfo[] arrStampAux = new SignatureStampInfo[arrStamp.length + 1];
		System.arraycopy(arrStamp, 0, arrStampAux, 0, arrStamp.length);
		SignatureStampInfo[] arrAux = new SignatureStampInfo[1];
		arrAux[0] = stamp;
		System.arraycopy(arrAux, 0, arrStampAux, arrStamp.length, 1);
		es.getRemoteSignatureStampInfoSetArray()[signerIndex]
			.setArray(arrStampAux);
	    }
	} catch (Exception e) {
	    log.writeTrace(10, "Error " + TBSException.getStackTrace(e));
	    throw new NullPointerException(e.getMessage());
	}

	log.writeTrace(20, "Saliendo de addXAdESX2");
	return ret;
    }

    /**
     * Generate certificate values and revocation values
     */
    public static boolean addXAdESXL(SignatureType type,
	    ResultVerifyCertInfo info, int subTipo, String digestAlgorithm,
	    ResultAddXAdES es, int signerIndex, SignedDoc doc)
	    throws Exception {

	boolean ret = false;
	// subTipo picks the base. 10 requires X2 and 9 requires X1, while any other value tries X1 and
	// falls back to X2. For example, a signature that already holds a RefsOnlyTimeStamp makes X1
	// return false and X2 return true; C and T then run a second time.
	if (subTipo == 10) {
	    ret = addXAdESX2(type, info, digestAlgorithm, es, signerIndex, doc);
	    if (!ret)
		return false;
	} else if (subTipo == 9) {
	    ret = addXAdESX1(type, info, digestAlgorithm, es, signerIndex, doc);
	    if (!ret)
		return false;
	} else {
	    ret = addXAdESX1(type, info, digestAlgorithm, es, signerIndex, doc);
	    if (!ret) {
		ret = addXAdESX2(type, info, digestAlgorithm, es, signerIndex, doc);
		if (!ret)
		    return false;
	    }
	}

	log.writeTrace(20, "Entrando en addXAdESXL");

	ret = true;

	// XAdES-C y XAdES-X
	if (info == null || info.getResultInfo().getError()) {
	    log.writeTrace(30, "Error: "
		    + info.getResultInfo().getMessage());
	    throw new RuntimeException(
		    "Todos los SignerInfos deben contener referencias de certificados "
			    + "y crls u ocsps");
	}

	UnsignedSignaturePropertiesType unsignedSignatureProperties;
	unsignedSignatureProperties = ((QualifyingPropertiesType) UtilXMLDSig
		.getQualifyingProperties(type)).getUnsignedProperties()
		.getUnsignedSignatureProperties();
	if (unsignedSignatureProperties == null) {
	    ((QualifyingPropertiesType) UtilXMLDSig
		    .getQualifyingProperties(type)).getUnsignedProperties()
		    .setUnsignedSignatureProperties(new ObjectFactory()
			    .createUnsignedSignaturePropertiesType());
	}

	// Either CertificateValues or RevocationValues being present counts as done, so the other one
	// is not added if it is absent.
	if (UtilXades132
		.getCertificateValues(unsignedSignatureProperties) != null) {
	    log.writeTrace(30,
		    "La firma ya lleva la etiqueta CertificateValues");
	    return true;
	} else if (UtilXades132
		.getRevocationValues(unsignedSignatureProperties) != null) {
	    log.writeTrace(30,
		    "La firma ya lleva la etiqueta RevocationValues");
	    return true;
	} else {
	    ArrayList crlVector = new ArrayList();
	    ArrayList ocspVector = new ArrayList();

	    // Extract the certificate chain for the signer's certificate
	    try {
		// Se obtiene el certificado del firmante.
		Vector result = null;
		X509Certificate signersCertificate = null;

		signersCertificate = UtilXMLDSig.getSignersCertificate(type
			.getKeyInfo());

		// The whole certificate path from Util becomes CertificateValues with the Id
		// <signatureId>-CertificateValues. A failure here makes XL return false, but revocation
		// values are still attempted.
		result = Util.getCertificatePathByAppOp(signersCertificate);

		// Store the certificate chain in the certificate values element
		CertificateValuesType certificateValues = RevocationResponsesWrapper
			.getInstanceOfCertifcateValues132(
				result,
				type.getId()
					+ "-CertificateValues");
		// Agregamos el tag a la firma
		((QualifyingPropertiesType) UtilXMLDSig
			.getQualifyingProperties(type))
			.getUnsignedProperties()
			.getUnsignedSignatureProperties()
			.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs()
			.add(new ObjectFactory()
				.createCertificateValues(certificateValues));

		log.writeTrace(20, "Anadido el CertificateValues.");
	    } catch (Exception e) {
		log
			.writeTrace(
				10,
				"Imposible insertar el tag CertificateValues: "
					+ TBSException.getStackTrace(e));
		ret = false;
	    }

	    // Extract the CRLs and OCSPs used for revocation information
	    for (int i = 0; i < info.getResponses().length; i++) {
		for (int j = 0; j < info.getResponses()[i].length; j++) {
		    VerificationCertInfo res = info.getResponses()[i][j];
		    String[] crlss = res.getCRLArray();
		    String[] ocspss = res.getOCSPArray();
		    if (crlss != null) {
			for (int index = 0; index < crlss.length; index++) {
			    crlVector.add(crlss[index]);
			}
		    }

		    if (ocspss != null) {
			for (int index = 0; index < ocspss.length; index++) {
			    ocspVector.add(ocspss[index]);
			}
		    }
		}
	    }

	    String[] ocspValues = (String[]) ocspVector
		    .toArray(new String[ocspVector.size()]);
	    String[] crlsValues = (String[]) crlVector
		    .toArray(new String[crlVector.size()]);

	    RevocationValuesType revocationValues = null;
	    // Added only when at least one CRL or OCSP string exists. This wrapper takes CRLs first,
	    // while the refs wrapper in addXAdESC takes OCSPs first.
	    if (crlsValues.length > 0 || ocspValues.length > 0) {
		revocationValues = RevocationResponsesWrapper.getInstanceOfRevocationValues132(
			crlsValues, ocspValues, type.getId()
				+ "-RevocationValues");
		// Agregamos el tag
		((QualifyingPropertiesType) UtilXMLDSig
			.getQualifyingProperties(type))
			.getUnsignedProperties()
			.getUnsignedSignatureProperties()
			.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs()
			.add(new ObjectFactory()
				.createRevocationValues(revocationValues));

		log.writeTrace(20, "Anadido el RevocationValues.");
	    } else {
		log
			.writeTrace(
				10,
				"Imposible insertar el tag RevocationValues no hay crls ni ocsp response en las respuestas.");
		// Without revocation data XL returns false, although CertificateValues may already have
		// been appended.
		ret = false;
	    }
	}

	log.writeTrace(20, "Saliendo de addXAdESXL");
	return ret;
    }
}

/*
 * Raises an XML signature to higher XAdES 1.2.2 forms by adding unsigned signature properties to
 * its qualifying properties. It can add a signature time stamp, complete certificate and
 * revocation references, and a time stamp over the signature plus references or over the
 * references only. It can also add certificate and revocation values and archive time stamps. Each
 * level method first calls the one below it: X1 and X2 call C, C calls T, and XL calls X1 and/or
 * X2. The T, C, X1, X2 and XL steps return early when their element is already present, while the
 * archive step appends a new stamp on every call. Stamp details are kept per signature in the
 * ResultAddXAdES slot at signatureIndex. The T step sets that slot to one entry, and the other
 * stamp steps copy it one entry longer.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades122;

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
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertificateValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CompleteCertificateRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CompleteRevocationRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CounterSignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.IncludeType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.RevocationValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignaturePolicyIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.TimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.UnsignedPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.UnsignedSignaturePropertiesType;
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
 * Holds only static methods and has no instance state; the logger is the one field shared by all
 * of them.
 */
public class XAdESUpdates122 {

	/**
	 * Assigned once by the static initializer below and used by every method for trace output at
	 * the levels passed to writeTrace.
	 */
	private static Log log;
	static {
		log = UtilLogs.getLog(XAdESUpdates122.class);
	}
	
	/**
	 * Chooses a level method from firmatype and turns a false result into a plain Exception whose
	 * message names the level. Exceptions thrown inside the level methods pass through unchanged.
	 */
	public static void addXAdESOfSubType(SignatureType signature, int firmatype, ResultVerifyCertInfo resultVerifyCertInfo,  String providerUrl, ResultAddXAdES result, int signatureIndex, SignedDoc sdoc) throws Exception{
		boolean resultado;
		// The cases map 3 to T, 4 to C, 6 to X1, 7 to X2, 8 to 10 to XL and 11 to XL plus an
		// archive stamp. Because each level method calls the one below it, one call can add
		// several properties. For example, case 6 adds a SignatureTimeStamp, then the complete
		// references, then the SigAndRefsTimeStamp.
		switch (firmatype){
		case(3):
			resultado = XAdESUpdates122.addXAdEST(signature, result, signatureIndex, sdoc);
			if (!resultado)
				throw new Exception("No se ha podido subir correctamente a una XAdES-T.");
			break;
		case(4):
			resultado = XAdESUpdates122.addXAdESC(signature, resultVerifyCertInfo, providerUrl, result, signatureIndex, sdoc);
			if (!resultado)
				throw new Exception("No se ha podido subir correctamente a una XAdES-C.");
			break;
		case (6):
			resultado = XAdESUpdates122.addXAdESX1(signature, resultVerifyCertInfo, providerUrl, result, signatureIndex, sdoc);
			if (!resultado)
				throw new Exception("No se ha podido subir correctamente a una XAdES-X1.");
			break;
		case (7):
			resultado = XAdESUpdates122.addXAdESX2(signature, resultVerifyCertInfo, providerUrl, result, signatureIndex, sdoc);
			if (!resultado)
				throw new Exception("No se ha podido subir correctamente a una XAdES-X2.");
			break;
		case (8):
		// Cases 8, 9 and 10 pass firmatype on to addXAdESXL. There, 9 forces the X1 stamp, 10
		// forces the X2 stamp, and 8 tries X1 and falls back to X2.
		case (9):
		case (10):
			resultado = XAdESUpdates122.addXAdESXL(signature, resultVerifyCertInfo, firmatype, providerUrl, result, signatureIndex, sdoc);
			if (!resultado)
				throw new Exception("No se ha podido subir correctamente a una XAdES-XL.");
			break;
		// The archive level needs XL first, since addXAdESA reads the certificate and revocation
		// references and values and serializes them into the archive stamp.
		case (11)://A
			// The value 8 is passed instead of 11 so that addXAdESXL takes its branch that tries
			// the X1 stamp and then the X2 stamp.
			resultado = XAdESUpdates122.addXAdESXL(signature, resultVerifyCertInfo, 8, providerUrl, result, signatureIndex, sdoc);
			if (!resultado)
				throw new Exception("No se ha podido subir correctamente a una XAdES-XL.");
			else{
				// A null result or an error result (no stamp added) is treated as a failure.
				ResultGenerateTimeStampInfo resultA = XAdESUpdates122.addXAdESA(signature, true, result, signatureIndex, sdoc);
				// addXAdESA returns an error result without throwing only when a ds:Object lacks
				// an Id attribute. Its other failures arrive as a NullPointerException and leave
				// this method directly, without the XAdES-A message.
				if (resultA==null || resultA.getResultInfo().getError())
					throw new Exception("No se ha podido subir correctamente a una XAdES-A.");
			}
			break;
		// Any firmatype not listed, including 5, adds nothing and raises no error.
		default:
			break;
		}
	}

	/**
	 * Introduce un sellado del tiempo de las referencias XML y del arbol XML. Al ser un método público permite subir la firma hasta archivado.
	 * 
	 * @param signature Firma sobre la que se generara el Archive TimeStamp.
	 * @param includeDataFiles indica si es necesario incluir los DataFiles en el sellado.
	 * @param result resultado en el que se anade la informacion del sello.
	 * @param signatureIndex Indice de la firma sobre la que se esta trabajando.
	 * @param sdoc documento firmado.
	 * @return resultado de la generacion del sello.
	 */
	public static ResultGenerateTimeStampInfo addXAdESA(SignatureType signature, boolean includeDataFiles, ResultAddXAdES result, int signatureIndex, SignedDoc sdoc) 
	{
		log.writeTrace(20, "Entrando en addXAdESA");
		// Both casts run before the try block, so a signature that is not a SignatureTypeImpl
		// fails here with a ClassCastException and not with the wrapped exception below.
		String sdocPrefixXMLSig = ((SignatureTypeImpl)signature).getPrefixXMLDSig();
		String sdocPrefixXades = ((SignatureTypeImpl)signature).getPrefixXades();

		// Kept as the error carrier for the early return on an Object without Id. On the normal
		// path it is replaced by the stamping utility's result.
		ResultGenerateTimeStampInfo resultadoGeneracionSello = new ResultGenerateTimeStampInfo();
		
		try{
			//obtenemos el Qualifying
			QualifyingPropertiesType qualifyingPropertiesType = (QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature);
			UnsignedPropertiesType uProps = qualifyingPropertiesType.getUnsignedProperties();
			UnsignedSignaturePropertiesType unsignedSignatureProperties =uProps.getUnsignedSignatureProperties();
			SignedInfoType si = signature.getSignedInfo();
			
			String encoding = sdoc.getEncoding();
			
			if (unsignedSignatureProperties==null){
				ObjectFactory usprop = new ObjectFactory();
				qualifyingPropertiesType.getUnsignedProperties().setUnsignedSignatureProperties(usprop.createUnsignedSignaturePropertiesType());
			}
			
			TransformType transformsSignature = null;
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory factory = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();
			transformsSignature = factory.createTransformType();
			// This single transform uses the SignedInfo canonicalization algorithm. It
			// canonicalizes every covered part other than the signed references, and it is written
			// into the resulting stamp.
			transformsSignature.setAlgorithm(si.getCanonicalizationMethod().getAlgorithm());
			
			//imprescindible para obtener los sellos que podemos haber generado en un añadido anterior
			TimeStampType signatureTimeStamp = null;
			List counterSignature =new ArrayList();
			// Only the first SignatureTimeStamp is covered. Any later ones in the list are not
			// included in the archive data.
			if(unsignedSignatureProperties.getSignatureTimeStamp()!=null && !unsignedSignatureProperties.getSignatureTimeStamp().isEmpty()) {
				signatureTimeStamp = (TimeStampType)unsignedSignatureProperties.getSignatureTimeStamp().get(0);
			}
			// Counter signatures are copied into a local list so that the loop below can index
			// them while the live list stays untouched.
			if (unsignedSignatureProperties.getCounterSignature()!= null)
				counterSignature.addAll(unsignedSignatureProperties.getCounterSignature());
			CompleteCertificateRefsType completeCertificateRefsType = unsignedSignatureProperties.getCompleteCertificateRefs();
			CompleteRevocationRefsType completeRevocationRefsType = unsignedSignatureProperties.getCompleteRevocationRefs();
			CertificateValuesType certificateValuesType = unsignedSignatureProperties.getCertificateValues();
			RevocationValuesType revocationValuesType = unsignedSignatureProperties.getRevocationValues();
			// These three are copies taken before the new stamp exists. The archive loop below
			// therefore covers only earlier archive stamps, and the size of the copy gives the
			// number used in the new stamp's Id.
			List sigAndRefsTimeStamp = new ArrayList(unsignedSignatureProperties.getSigAndRefsTimeStamp());
			List refsOnlyTimeStamp = new ArrayList(unsignedSignatureProperties.getRefsOnlyTimeStamp());
			List archiveTimeStamp = new ArrayList(unsignedSignatureProperties.getArchiveTimeStamp());
			// referenceContent gets one canonicalized byte block per covered element, in the order
			// the elements are handled below. includesOfMainTree gets the matching Include in the
			// same position, so both lists stay the same length.
			Vector referenceContent = new Vector();
			// uri of the whole XML
			Vector includesOfMainTree = new Vector();
			// The base list holds just the canonicalization transform. Each signed reference works
			// on its own copy, so its transforms never reach the next reference or the signature
			// parts.
			ArrayList transformsListOfSignature = new ArrayList();
			transformsListOfSignature.add(transformsSignature);
			
			//Añadimos las referencias de la firma
			for(int i=0;i<si.getReference().size();i++){
				ArrayList currentTransformsListOfReference = new ArrayList(transformsListOfSignature);
				ReferenceType referenceType = (ReferenceType) si.getReference().get(i);
				// The reference's extra transforms go in front of the base one. For example, if a
				// reference lists [T1, C] and C equals the canonicalization algorithm, its list
				// becomes [T1, C]. A reference with no transforms keeps just [C].
				if (referenceType.getTransforms()!=null && referenceType.getTransforms().getTransform()!=null)
					XAdESUpdates122.addMissingTransforms(currentTransformsListOfReference, referenceType.getTransforms().getTransform());
				byte[] refData = null;
				log.writeTrace(30, "Referencia que se trata: "+referenceType.getURI());
				// Same-document references are resolved in three steps. The first is a ds:Object
				// of this signature with that Id. The second is an element with that Id in the
				// original document. The third is the same Id searched in a fresh parse of the
				// serialized signature.
				if(referenceType.getURI().startsWith("#")){
					SignatureType signatureType = signature;
					ObjectType data = UtilXMLDSig.getObject(signature, referenceType.getURI().substring(1));
					log.writeTrace(30, "Data obtenido: "+data);
					if(data != null){
						log.writeTrace(30, "Se obtienen los bytes ya que no es nulo");
						rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory of = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();
						refData = JaxbObjectWrapper.getBytes(of.createObject(data),((SignatureTypeImpl)signatureType).getPrefixXMLDSig(),((SignatureTypeImpl)signatureType).getPrefixXades(),encoding, 5L);
					}
					else{
						log.writeTrace(30, "Se obtienen el elemento por ID ya que el data es nulo, se busca: "+referenceType.getURI().substring(1));
						Node nodeXML=XMLUtil.getElementById(sdoc.getOriginalDocument(), referenceType.getURI().substring(1));
						log.writeTrace(30, "Nodo: "+nodeXML);
						if (nodeXML==null ){
							// This fallback handles an Id that is not in the original document,
							// for example a signature built in memory that has not yet been
							// written into it. The signature is serialized with its own prefixes
							// and parsed again to find the node.
							DocumentBuilder documentBuilder = XMLUtil.getDOMParser();
							Document document= XMLUtil.doInputSourceParse(documentBuilder, 
									new ByteArrayInputStream(JaxbObjectWrapper.getBytes(new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createSignature(signature), ((SignatureTypeImpl)signature).getPrefixXMLDSig(),((SignatureTypeImpl)signature).getPrefixXades(), 
											sdoc.getEncoding(), 5L)), encoding);
							nodeXML =XMLUtil.getNodeById(document, referenceType.getURI().substring(1));
						}
						refData = XMLUtil.nodeToBytesExactly(nodeXML, encoding, true);
					}
				}
				else{
					// Any URI without a leading '#' is treated as a data file of the SignedDoc,
					// and its XML form is what gets canonicalized.
					DataFile df = sdoc.getDataFileOfReference(referenceType);
					refData = df.toXML();
				}
				// Each reference is canonicalized with its own transform list. The signature parts
				// further down use only the base canonicalization transform.
				refData = XMLCanonicalizer.canonicalizeXML(refData, currentTransformsListOfReference, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());
				// The same bytes are logged once decoded with the document encoding and once with
				// the platform default, so encoding mismatches show up in the trace.
				log.writeTrace(30, "Datos canonicalizados a introducir en el vector: "+new String(refData, encoding));
				log.writeTrace(30, "Datos canonicalizados a introducir en el vector (sin poner el encoding): "+new String(refData));
				log.writeTrace(30, "Valor del encoding: "+encoding);
				referenceContent.add(refData);
				//Añadimos Referencia
				if(referenceType.getId() == null){
					log.writeTrace(30, "Referencia anadida a xades A: "+referenceType.getURI());
					ObjectFactory of = new ObjectFactory();
					IncludeType jaxbInclude = of.createIncludeType();
					jaxbInclude.setReferencedData(true);
					jaxbInclude.setURI(referenceType.getURI());	
					includesOfMainTree.add(jaxbInclude);
				}else{
					log.writeTrace(30, "Referencia anadida a xades A: "+referenceType.getId());
					ObjectFactory of = new ObjectFactory();
					IncludeType jaxbInclude = of.createIncludeType();
					jaxbInclude.setReferencedData(true);
					jaxbInclude.setURI("#"+referenceType.getId());	
					includesOfMainTree.add(jaxbInclude);	
				}				
			}
			
			byte[] bytesOfSignedInfo;
			byte[] contentOfTheInclude = null;
			byte[] contentHashOfTheInclude = null;
			//anadimos el signedInfoType
			SignedInfoType signedInfo = signature.getSignedInfo();
			
			// With an Id, the exact bytes of the existing node are used, so the stamp covers the
			// serialization that is actually in the document. Without an Id, the SignedInfo is
			// serialized from the bound object.
			if(signedInfo.getId() != null){
				String referencedXmlId = signedInfo.getId();
				Node nodeXML = XMLUtil.getNodeById(sdoc.getOriginalDocument(), referencedXmlId);
				if (nodeXML == null){
					DocumentBuilder documentBuilder = XMLUtil.getDOMParser();
					Document document= XMLUtil.doInputSourceParse(documentBuilder, 
							new ByteArrayInputStream(JaxbObjectWrapper.getBytes(new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createSignature(signature), ((SignatureTypeImpl)signature).getPrefixXMLDSig(),((SignatureTypeImpl)signature).getPrefixXades(), 
									sdoc.getEncoding(), 5L)), encoding);
					nodeXML =XMLUtil.getNodeById(document, referencedXmlId);
				}
				bytesOfSignedInfo = XMLUtil.nodeToBytesExactly(nodeXML, encoding);
			}
			else{
				bytesOfSignedInfo = JaxbObjectWrapper.getBytes(
						new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createSignedInfo((SignedInfoType)signedInfo), 
						((SignatureTypeImpl)signature).getPrefixXMLDSig(),((SignatureTypeImpl)signature).getPrefixXades(), sdoc.getEncoding(), 5L);
			}

			// The signature's prefix-to-namespace table is applied to the fragment before
			// canonicalization, as it is for each serialized part below.
			bytesOfSignedInfo = XMLUtil.setNamespaces(bytesOfSignedInfo, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), encoding);
			contentOfTheInclude = bytesOfSignedInfo;
			contentHashOfTheInclude = XMLCanonicalizer.canonicalizeXML(contentOfTheInclude, transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());
			referenceContent.add(contentHashOfTheInclude);
			ObjectFactory of = new ObjectFactory();
			IncludeType jaxbInclude = of.createIncludeType();
			// This Include and the ones for the other signature parts have referencedData set to
			// false: they point at the element itself, not at the data a reference resolves to.
			jaxbInclude.setReferencedData(false);
			jaxbInclude.setURI("#"+signedInfo.getId());			
			includesOfMainTree.add(jaxbInclude);

			//añadimos Signature Value
			byte[] bytesOfSignatureValue;		
			// The SignatureValue follows the same three-step lookup as SignedInfo: original
			// document, then a re-parsed copy of the signature, then plain serialization when it
			// has no Id.
			if(signature.getSignatureValue().getId() != null){
				String referencedXmlId = signature.getSignatureValue().getId();
				Node nodeXML = XMLUtil.getNodeById(sdoc.getOriginalDocument(), referencedXmlId);
				if (nodeXML == null){
					DocumentBuilder documentBuilder = XMLUtil.getDOMParser();
					Document document= XMLUtil.doInputSourceParse(documentBuilder, 
							new ByteArrayInputStream(JaxbObjectWrapper.getBytes(new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createSignature(signature), ((SignatureTypeImpl)signature).getPrefixXMLDSig(),((SignatureTypeImpl)signature).getPrefixXades(), 
									sdoc.getEncoding(), 5L)), encoding);
					nodeXML =XMLUtil.getNodeById(document, referencedXmlId);
				}
				bytesOfSignatureValue = XMLUtil.nodeToBytesExactly(nodeXML, encoding);
			}
			else{
				bytesOfSignatureValue = JaxbObjectWrapper.getBytes(
						new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createSignatureValue(signature.getSignatureValue()), 
						((SignatureTypeImpl)signature).getPrefixXMLDSig(),((SignatureTypeImpl)signature).getPrefixXades(), sdoc.getEncoding(), 5L);
			}

			bytesOfSignatureValue = XMLUtil.setNamespaces(bytesOfSignatureValue, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
			contentOfTheInclude = bytesOfSignatureValue;
			contentHashOfTheInclude = XMLCanonicalizer.canonicalizeXML(contentOfTheInclude, transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());

			referenceContent.add(contentHashOfTheInclude);
			of = new ObjectFactory();
			jaxbInclude = of.createIncludeType();
			jaxbInclude.setReferencedData(false);
			jaxbInclude.setURI("#"+signature.getSignatureValue().getId());			
			includesOfMainTree.add(jaxbInclude);		
			
			//añadimos KeyInfo
			byte[] bytesOfKeyInfo;
			// KeyInfo must be present, as it is read for its Id. It is resolved and canonicalized
			// the same way as SignedInfo and SignatureValue.
			if(signature.getKeyInfo().getId() != null){
				String referencedXmlId = signature.getKeyInfo().getId();
				Node nodeXML = XMLUtil.getNodeById(sdoc.getOriginalDocument(), referencedXmlId);
				if (nodeXML == null){
					DocumentBuilder documentBuilder = XMLUtil.getDOMParser();
					Document document= XMLUtil.doInputSourceParse(documentBuilder, 
							new ByteArrayInputStream(JaxbObjectWrapper.getBytes(new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createSignature(signature), ((SignatureTypeImpl)signature).getPrefixXMLDSig(),((SignatureTypeImpl)signature).getPrefixXades(), 
									sdoc.getEncoding(), 5L)), encoding);
					nodeXML =XMLUtil.getNodeById(document, referencedXmlId);
				}
				bytesOfKeyInfo = XMLUtil.nodeToBytesExactly(nodeXML, encoding);
			}
			else{
				bytesOfKeyInfo = JaxbObjectWrapper.getBytes(
						new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createKeyInfo(signature.getKeyInfo()), 
						((SignatureTypeImpl)signature).getPrefixXMLDSig(),((SignatureTypeImpl)signature).getPrefixXades(), sdoc.getEncoding(), 5L);
			}

			bytesOfKeyInfo = XMLUtil.setNamespaces(bytesOfKeyInfo, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
			contentOfTheInclude = bytesOfKeyInfo;
			contentHashOfTheInclude = XMLCanonicalizer.canonicalizeXML(contentOfTheInclude, transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());

			referenceContent.add(contentHashOfTheInclude);
			of = new ObjectFactory();
			jaxbInclude = of.createIncludeType();
			jaxbInclude.setReferencedData(false);
			jaxbInclude.setURI("#"+signature.getKeyInfo().getId());			
			includesOfMainTree.add(jaxbInclude);		

			// The SignatureTimeStamp is serialized from the bound object with the signature's
			// prefixes; it is not read from the document.
			if (signatureTimeStamp!=null){
				JAXBElement signatureTimeStampJAXB = new ObjectFactory().createSignatureTimeStamp((TimeStampType)signatureTimeStamp);
				String signatureTimeStampId = signatureTimeStamp.getId();
				contentOfTheInclude = JaxbObjectWrapper.getBytes(signatureTimeStampJAXB, sdocPrefixXMLSig, sdocPrefixXades, encoding, 5L);
				contentOfTheInclude = XMLUtil.setNamespaces(contentOfTheInclude, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
				contentHashOfTheInclude = XMLCanonicalizer.canonicalizeXML(contentOfTheInclude, transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());

				referenceContent.add(contentHashOfTheInclude);
				of = new ObjectFactory();
				jaxbInclude = of.createIncludeType();
				jaxbInclude.setReferencedData(false);
				jaxbInclude.setURI("#"+signatureTimeStampId);			
				includesOfMainTree.add(jaxbInclude);		
			}

			for (int i = 0; i < counterSignature.size(); i++)
			{
				// Typed counter signatures are serialized through JAXB and use the nested
				// signature's Id. Other entries are turned into bytes from their toString form
				// with a synthetic Id. For example, the third entry (i=2) of signature "S1" gets
				// "#S1-CS2".
				if(counterSignature.get(i) instanceof CounterSignatureType){
					CounterSignatureType oneCS = (CounterSignatureType) counterSignature.get(i);
					contentOfTheInclude = JaxbObjectWrapper.getBytes(new ObjectFactory().createCounterSignature(oneCS), sdocPrefixXMLSig, sdocPrefixXades, encoding, 5L);
					contentOfTheInclude = XMLUtil.setNamespaces(contentOfTheInclude, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
					contentHashOfTheInclude = XMLCanonicalizer.canonicalizeXML(contentOfTheInclude, transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());

					referenceContent.add(contentHashOfTheInclude);
					of = new ObjectFactory();
					jaxbInclude = of.createIncludeType();
					jaxbInclude.setReferencedData(false);
					jaxbInclude.setURI("#"+oneCS.getSignature().getId());			
					includesOfMainTree.add(jaxbInclude);
				}else{
					contentOfTheInclude = counterSignature.get(i).toString().getBytes(encoding);
					contentOfTheInclude = XMLUtil.setNamespaces(contentOfTheInclude, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
					contentHashOfTheInclude = XMLCanonicalizer.canonicalizeXML(contentOfTheInclude, transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());

					referenceContent.add(contentHashOfTheInclude);
					of = new ObjectFactory();
					jaxbInclude = of.createIncludeType();
					jaxbInclude.setReferencedData(false);
					jaxbInclude.setURI("#"+signature.getId()+"-CS"+i);			
					includesOfMainTree.add(jaxbInclude);	
				}
			}

			//CompleteCertificateRefs
			JAXBElement ccr = new ObjectFactory().createCompleteCertificateRefs((CompleteCertificateRefsType)completeCertificateRefsType);
			contentOfTheInclude = JaxbObjectWrapper.getBytes(ccr, sdocPrefixXMLSig, sdocPrefixXades, encoding, 5L);
			contentOfTheInclude = XMLUtil.setNamespaces(contentOfTheInclude, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
			contentHashOfTheInclude = XMLCanonicalizer.canonicalizeXML(contentOfTheInclude, transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());

			referenceContent.add(contentHashOfTheInclude);
			of = new ObjectFactory();
			jaxbInclude = of.createIncludeType();
			jaxbInclude.setReferencedData(false);
			jaxbInclude.setURI("#"+completeCertificateRefsType.getId());			
			includesOfMainTree.add(jaxbInclude);	
			
			//CompleteRevocationRefs
			JAXBElement cor = new ObjectFactory().createCompleteRevocationRefs((CompleteRevocationRefsType)completeRevocationRefsType);
			contentOfTheInclude = JaxbObjectWrapper.getBytes(cor, sdocPrefixXMLSig, sdocPrefixXades, encoding, 5L);
			contentOfTheInclude = XMLUtil.setNamespaces(contentOfTheInclude, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
			contentHashOfTheInclude = XMLCanonicalizer.canonicalizeXML(contentOfTheInclude, transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());
			
			referenceContent.add(contentHashOfTheInclude);
			of = new ObjectFactory();
			jaxbInclude = of.createIncludeType();
			jaxbInclude.setReferencedData(false);
			jaxbInclude.setURI("#"+completeRevocationRefsType.getId());			
			includesOfMainTree.add(jaxbInclude);
			
			//SigAndRefsTimeStamp o RefsOnlyTimeStamp anteriores
			if(sigAndRefsTimeStamp.size()>0){
				for(int i = 0;i<sigAndRefsTimeStamp.size();i++){
					TimeStampType aSigAndRefs = (TimeStampType) sigAndRefsTimeStamp.get(i);
					contentOfTheInclude = JaxbObjectWrapper.getBytes(new ObjectFactory().createSigAndRefsTimeStamp(aSigAndRefs), sdocPrefixXMLSig, sdocPrefixXades, encoding, 5L);
					contentOfTheInclude = XMLUtil.setNamespaces(contentOfTheInclude, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
					contentHashOfTheInclude = XMLCanonicalizer.canonicalizeXML(contentOfTheInclude, transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());
					
					referenceContent.add(contentHashOfTheInclude);
					of = new ObjectFactory();
					jaxbInclude = of.createIncludeType();
					jaxbInclude.setReferencedData(false);
					jaxbInclude.setURI("#"+aSigAndRefs.getId());			
					includesOfMainTree.add(jaxbInclude);					
				}
			}
			else if (refsOnlyTimeStamp.size()>0){
				for(int i = 0;i<refsOnlyTimeStamp.size();i++){
					TimeStampType aRefsOnly = (TimeStampType) refsOnlyTimeStamp.get(i);
					contentOfTheInclude = JaxbObjectWrapper.getBytes(new ObjectFactory().createRefsOnlyTimeStamp(aRefsOnly), sdocPrefixXMLSig, sdocPrefixXades, encoding, 5L);
					contentOfTheInclude = XMLUtil.setNamespaces(contentOfTheInclude, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
					contentHashOfTheInclude = XMLCanonicalizer.canonicalizeXML(contentOfTheInclude, transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());
					
					referenceContent.add(contentHashOfTheInclude);
					of = new ObjectFactory();
					jaxbInclude = of.createIncludeType();
					jaxbInclude.setReferencedData(false);
					jaxbInclude.setURI("#"+aRefsOnly.getId());			
					includesOfMainTree.add(jaxbInclude);					
				}				
			}
			
			//CertificateValues
			JAXBElement cv = new ObjectFactory().createCertificateValues((CertificateValuesType)certificateValuesType);
			contentOfTheInclude = JaxbObjectWrapper.getBytes(cv, sdocPrefixXMLSig, sdocPrefixXades, encoding, 5L);
			contentOfTheInclude = XMLUtil.setNamespaces(contentOfTheInclude, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
			contentHashOfTheInclude = XMLCanonicalizer.canonicalizeXML(contentOfTheInclude, transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());
			
			referenceContent.add(contentHashOfTheInclude);
			of = new ObjectFactory();
			jaxbInclude = of.createIncludeType();
			jaxbInclude.setReferencedData(false);
			jaxbInclude.setURI("#"+certificateValuesType.getId());			
			includesOfMainTree.add(jaxbInclude);
			
			//RevocationValues
			JAXBElement rv = new ObjectFactory().createRevocationValues((RevocationValuesType)revocationValuesType);
			contentOfTheInclude = JaxbObjectWrapper.getBytes(rv, sdocPrefixXMLSig, sdocPrefixXades, encoding, 5L);
			contentOfTheInclude = XMLUtil.setNamespaces(contentOfTheInclude, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
			contentHashOfTheInclude = XMLCanonicalizer.canonicalizeXML(contentOfTheInclude, transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());
			
			referenceContent.add(contentHashOfTheInclude);
			of = new ObjectFactory();
			jaxbInclude = of.createIncludeType();
			jaxbInclude.setReferencedData(false);
			jaxbInclude.setURI("#"+revocationValuesType.getId());			
			includesOfMainTree.add(jaxbInclude);
			
			//ArchiveTimeStamp anteriores
			if(archiveTimeStamp.size()>0){
				for(int i = 0;i<archiveTimeStamp.size();i++){
					TimeStampType aArchiveTimeStamp = (TimeStampType) archiveTimeStamp.get(i);
					contentOfTheInclude = JaxbObjectWrapper.getBytes(new ObjectFactory().createArchiveTimeStamp(aArchiveTimeStamp), sdocPrefixXMLSig, sdocPrefixXades, encoding, 5L);
					contentOfTheInclude = XMLUtil.setNamespaces(contentOfTheInclude, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
					contentHashOfTheInclude = XMLCanonicalizer.canonicalizeXML(contentOfTheInclude, transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());
					
					referenceContent.add(contentHashOfTheInclude);
					of = new ObjectFactory();
					jaxbInclude = of.createIncludeType();
					jaxbInclude.setReferencedData(false);
					jaxbInclude.setURI("#"+aArchiveTimeStamp.getId());			
					includesOfMainTree.add(jaxbInclude);					
				}				
			}
			
			//ficheros. Por cada uno incluimos DataFile
			
			String tagQName = sdoc.getPrefixXades() + (sdoc.getPrefixXades().equals("")?"":":") +"QualifyingProperties";
			String objectQName = sdoc.getPrefixXMLSig() + (sdoc.getPrefixXMLSig().equals("")?"":":") +"Object";

			// In mode 1 the data files are taken from the SignedDoc itself. In any other mode,
			// ds:Object elements are scanned in the original DOM.
			if (sdoc.getMode()==1) {
				// The includeDataFiles flag is read only in mode 1; the DOM branch below ignores
				// it.
				if(includeDataFiles){
					for (int i = 0; i < sdoc.countDataFiles(); i++){
						DataFile df = sdoc.getDataFile(i);
						
						byte[] bytes = df.getBody();
						bytes = XMLUtil.setNamespaces(bytes, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
						// An XML declaration with the document encoding is set on the body before
						// parsing, so the parser decodes the body in that encoding.
						bytes = XMLUtil.setXmlDefinition(bytes, "1.0", sdoc.getEncoding());
						
						ByteArrayInputStream is = new ByteArrayInputStream(bytes);
						DocumentBuilder documentBuilder = XMLUtil.getDOMParser();
						Document document= documentBuilder.parse(is);
						Node firstChild=document.getFirstChild();
						// A data file is covered here only if its root is a ds:Object whose first
						// child is not QualifyingProperties and no SignedInfo reference already
						// points at it. Referenced data files were already covered by the
						// reference loop.
						if (firstChild!=null && firstChild.getNodeName().equals(objectQName) && 
								!firstChild.getFirstChild().getNodeName().equals(tagQName) && 
								UtilXMLDSig.getReferenceForDataFile(signature.getSignedInfo(), df.getId())==null){
							//Es un Object cuyo primer hijo no es un QualifyingProperties y no existe referencia 	
							byte[] contentOfTheInclude2 = df.toXML();

							referenceContent.add(XMLCanonicalizer.canonicalizeXML(XMLUtil.setNamespaces(contentOfTheInclude2, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding()), transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable()));
							of = new ObjectFactory();
							IncludeType jaxbInclude2 = of.createIncludeType();
							jaxbInclude2.setReferencedData(false);
							jaxbInclude2.setURI("#"+df.getId());			
							includesOfMainTree.add(jaxbInclude2);						
						}
					}
				}					
			}
			else{
				// getElementsByTagName searches the whole original document, so ds:Object elements
				// outside this signature also match when they use the same qualified name.
				NodeList objects=sdoc.getOriginalDocument().getElementsByTagName(objectQName);
				for (int i = 0; i < objects.getLength(); i++){
					Node object=objects.item(i);
					// no Qualifying property y referencia no presente
										
					Node firstElement = getFirstElementChild(object);
					// A ds:Object counts as data when it has no element children or its first
					// element child is not QualifyingProperties. Elements are found with
					// getFirstElementChild, so leading whitespace text is skipped.
					if (firstElement==null || !firstElement.getNodeName().equals(tagQName)){
						Node idAttribute = object.getAttributes().getNamedItem("Id");
						// A data ds:Object without an Id cannot be named in an Include. The method
						// stops with an error result before any stamp is requested, and nothing is
						// added to the signature.
						if (idAttribute==null){
							log.writeTrace(10, "No encontrado atributo Id en el tag object.");
							resultadoGeneracionSello.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_AXA_NEAITO", "No encontrado atributo Id en el tag object."));
							return resultadoGeneracionSello;
						}
						
						String idObject = idAttribute.getNodeValue();
						DataFile df=sdoc.getDataFileById(idObject);
						// ds:Objects that match a data file Id are skipped in this branch. The
						// others are covered through their exact bytes from the original document.
						if (df==null){
							//No es DataFile 	
							byte[] contentOfTheInclude2 = XMLUtil.nodeToBytesExactly(object, encoding);

							referenceContent.add(XMLCanonicalizer.canonicalizeXML(XMLUtil.setNamespaces(contentOfTheInclude2, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding()), transformsListOfSignature, encoding, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable()));
							of = new ObjectFactory();
							IncludeType jaxbInclude2 = of.createIncludeType();
							jaxbInclude2.setReferencedData(false);
							jaxbInclude2.setURI("#"+idObject);			
							includesOfMainTree.add(jaxbInclude2);						
						}
					}
				}          
			}
			
			//Generamos el timestamp
			byte[][] dataToBeTimestamped = (byte[][]) referenceContent.toArray(new byte[referenceContent.size()][]);
			byte[] dataToBeTimestamped2 = Util.concatBlock(dataToBeTimestamped);
			log.writeTrace(20, "Datos a sellar:" + new String(dataToBeTimestamped2));
			//el unsignedProps es el introducido anteriormente
			log.writeTrace(30,"Se obtiene el array de sellados de Archivado:"+archiveTimeStamp);
			// The new stamp's number is the count of earlier archive stamps. With two earlier
			// stamps on signature "S1", the Id becomes "S1-ArchiveTimeStamp2", and the first stamp
			// ever gets suffix 0.
			int idAT=0;
			if(archiveTimeStamp.size()>0){
				idAT=archiveTimeStamp.size();
			}
			else{
				log.writeTrace(30, "No hay ningun sello de tiempo anterior.");
			}
			log.writeTrace(30,"Identificador del sellado de tiempo:"+idAT);
			
			//Generamos el otro sellado
			resultadoGeneracionSello= Util.timeStampGeneric(dataToBeTimestamped, transformsSignature, 
					includesOfMainTree, "ArchiveTimeStamp", signature.getId()+"-ArchiveTimeStamp"+idAT, sdoc.getEncoding(),((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(),false);
			// A transport or service error is raised as an exception. A rejected status sets the
			// result info, adds no stamp and is raised as an exception as well.
			if (resultadoGeneracionSello.getResultInfo().getError())
			{
				log.writeTrace(20, "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: " + resultadoGeneracionSello.getResultInfo().getSubCode() + ", mensaje de error: " + resultadoGeneracionSello.getResultInfo().getMessage() + ". No se anade el ArchiveTimeStamp al conjunto de  UnsignedSignatureProperties");
				throw new NullPointerException("No se ha podido subir correctamente a una XAdES-A.");
			}
			// Only a granted or granted-with-modifications status leads to a stamp. Any other
			// status is logged, recorded in the result info and then raised.
			if(!resultadoGeneracionSello.getTimeStampResponseStatusObject().equals(Constants.TIMESTAMPRESPONSESTATUS_GRANTED) && !resultadoGeneracionSello.getTimeStampResponseStatusObject().equals(Constants.TIMESTAMPRESPONSESTATUS_GRANTEDWITHMODS)){
				log.writeTrace(20, "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "+ resultadoGeneracionSello.getTimeStampResponseStatusObject() +", mensaje de error: "+resultadoGeneracionSello.getTimeStampResponseStatusMessage()+". No se anade el ArchiveTimeStamp al conjunto de  UnsignedSignatureProperties");
				resultadoGeneracionSello.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_AXXT1_EOTS", "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "+ resultadoGeneracionSello.getTimeStampResponseStatusObject() +", mensaje de error: "+ resultadoGeneracionSello.getTimeStampResponseStatusMessage()));
				// This throw is caught by the handler at the end of the method. The handler
				// replaces the result info set just above with its own error info and throws
				// again.
				throw new NullPointerException("No se ha podido subir correctamente a una XAdES-A.");
			}
			else{
				log.writeTrace(20, "El TimeStamp sobre la firma se ha realizado correctamente, mensaje de respuesta: " + resultadoGeneracionSello.getTimeStampResponseStatusMessage() +". Se procede a anadir el ArchiveTimeStamp al conjunto de  UnsignedSignatureProperties");
				// The DER token from the response is wrapped as an ArchiveTimeStamp element that
				// carries the canonicalization transform and every Include collected above.
				TimeStampType archiveTimestamp = TimeStampWrapper.getInstance122("ArchiveTimeStamp", TimeStampWrapper.getTimeStampTokenDER(resultadoGeneracionSello), transformsSignature, includesOfMainTree);
				archiveTimestamp.setId(signature.getId()+"-ArchiveTimeStamp"+idAT);
				//La anadimos al conjunto de ArchiveTimeStamp
				archiveTimeStamp.add(archiveTimestamp);
				// Only this add changes the signature. The add to the local copy just above is not
				// read again in this method.
				unsignedSignatureProperties.getArchiveTimeStamp().add(archiveTimestamp);
			}
			// A new info entry is appended to this signature's slot, with its order equal to the
			// current length. After a T stamp and an X1 stamp the length is 2, so the archive
			// entry gets order 2 and the slot grows to 3. The slot's array must already be set.
			SignatureStampInfo sStampInfo = new SignatureStampInfo(resultadoGeneracionSello.getResultVerifyTimeStampInfo());
			sStampInfo.setOrder(result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray().length);
			sStampInfo.setTipo("XADES-A");
			SignatureStampInfo[] totalSignatureStamp = new SignatureStampInfo[result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray().length+1];
			System.arraycopy(result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray(), 0, totalSignatureStamp, 0, result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray().length);
			System.arraycopy(new SignatureStampInfo[]{sStampInfo}, 0, totalSignatureStamp, result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray().length, 1);
			result.getRemoteSignatureStampInfoSetArray()[signatureIndex].setArray(totalSignatureStamp);

		} catch (Exception e) {
			log.writeTrace(10, "Error "+TBSException.getStackTrace(e));
			resultadoGeneracionSello.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_AXA_EAXATS", "Error añadiendo sello A. Error "+TBSException.getStackTrace(e)));
			throw new NullPointerException(e.getMessage());
		}
		log.writeTrace(20, "Saliendo de addXAdESA");

		return resultadoGeneracionSello;
	}
	
	//Devuelve el primer hijo que sea un elemento, o null si no hay ninguno
	private static Node getFirstElementChild(Node parent){
		Node child = parent.getFirstChild();
		// Text, comment and other non-element nodes before the first element, such as indentation
		// whitespace, are skipped.
		while (child!=null && child.getNodeType()!=Node.ELEMENT_NODE)
			child = child.getNextSibling();
		return child;
	}

	//Anade al principio de la lista las transformaciones de la referencia cuyo algoritmo no este ya en ella
	private static void addMissingTransforms(ArrayList existingTransforms,List theirTransforms){
		List aux = new ArrayList();
		for (int i = 0; i < theirTransforms.size(); i++) {
			TransformType theirTransform=(TransformType) theirTransforms.get(i);
			// Null entries in the reference's transform list are ignored.
			if (theirTransform!=null){
				boolean isNew=true;
				// Transforms are compared by algorithm URI only, and the inner loop stops at the
				// first match. New transforms are checked only against the existing list, so two
				// equal new transforms are both kept.
				for (int j = 0; j < existingTransforms.size() && isNew; j++) {
					TransformType myTransform=(TransformType) existingTransforms.get(j);
					if (myTransform!=null && myTransform.getAlgorithm()!=null && 
							myTransform.getAlgorithm().equals(theirTransform.getAlgorithm()))
						isNew=false;
				}
				if (isNew)
					aux.add(theirTransform);
			}
		}
		// The new transforms go in front in their original relative order. For example, existing
		// [C] with incoming [E1, C, E2] becomes [E1, E2, C].
		existingTransforms.addAll(0, aux);
	}
	/**
	 * Cumplimenta la firma con el el CompleteCertificateRefs que contiene los identificador que apuntan
	 * a los certificados de toda la cadena de certificacion. Y CompleteRevocationRefs que contiene
	 * el identificador de las CRLs Y/O OCSPs de todos los certificados en la cadena de certificacion
	 * 
	 * @param signature Firma sobre la que se incluira las revocation references.
	 * @param resultVerifyCertInfo Objeto en el que se contienen los certificados y las respuestas obtenidas en la verificación del certificado.
	 * @param providerURL URL donde se encuentra el proveedor.
	 * @return true si se ha podido subir la firma a XAdES-C
	 * @throws Exception
	 */
	public static boolean addXAdESC(SignatureType signature, ResultVerifyCertInfo resultVerifyCertInfo,  String providerURL,ResultAddXAdES result, int signatureIndex, SignedDoc sdoc) throws Exception{
		// The result starts as true once the T step succeeds. It is cleared only when the
		// revocation references cannot be built; a failure on the certificate references returns
		// false directly.
		boolean addPrecedence=false;
		// A false from addXAdEST returns false without touching the references. An exception from
		// it propagates to the caller.
		if (!addXAdEST(signature, result, signatureIndex, sdoc))
			return false;
		else
			addPrecedence=true;
		log.writeTrace(20,"Entrando en addXAdESC");
		QualifyingPropertiesType qualifyingProperties = (QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature);
		UnsignedPropertiesType unsignedProperties = qualifyingProperties.getUnsignedProperties();
		UnsignedSignaturePropertiesType unsignedSignatureProperties = unsignedProperties.getUnsignedSignatureProperties();		

		// Only when both reference elements exist does the method return early. If just one
		// exists, both are rebuilt and set again below.
		if( unsignedSignatureProperties!=null){
			//Comprobamos si tiene ya CompleteCertificateRefs y CompleteRevocationRefs
			CompleteCertificateRefsType ccr = unsignedSignatureProperties.getCompleteCertificateRefs();
			CompleteRevocationRefsType crr = unsignedSignatureProperties.getCompleteRevocationRefs();
			
			if (ccr != null && crr != null)
			{
				//Ya tiene ambas etiquetas en la firma
				log.writeTrace(30, "La firma ya lleva CompleteCertificateRefs");
				log.writeTrace(30, "La firma ya lleva CompleteRevocationRefs");
				return true;
			}
		}
		
		if (unsignedSignatureProperties==null){
			ObjectFactory usprop = new ObjectFactory();
			((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties().setUnsignedSignatureProperties(usprop.createUnsignedSignaturePropertiesType());
		}

		try{
			X509Certificate signersCertificate = null;
			// The signer's certificate comes from KeyInfo. Its certification path, from Util, is
			// turned into certificate references with the Id
			// "<signatureId>-CompleteCertificateRefs".
			signersCertificate = UtilXMLDSig.getSignersCertificate(signature.getKeyInfo());
			//	Obtenemos la ruta de certificacion del certificado del firmante
			java.util.Vector pathCerts = Util.getCertificatePathByAppOp(signersCertificate);
			CompleteCertificateRefsType completeCertificateRefs = RevocationResponsesWrapper.getInstanceOfCompleteCertRefs122(pathCerts, signature.getId()+"-CompleteCertificateRefs", providerURL);
			unsignedSignatureProperties.setCompleteCertificateRefs(completeCertificateRefs);
		} catch (Exception e) {
			// On failure the method returns false. The SignatureTimeStamp added by the T step
			// stays in the signature.
			log.writeTrace(10, "Imosible insertar el tag CompleteCertificateRefs: "+TBSException.getStackTrace(e));
			return false;
		} 
		try{	
			List crls = new ArrayList();
			List ocsps = new ArrayList();
			
			log.writeTrace(30, "resultVerifyCertInfo.getResponses().length: "+resultVerifyCertInfo.getResponses().length);
			// The verification responses form a two-level array. Every CRL and OCSP string from
			// every entry is gathered into one flat list per kind, in array order.
			for (int i = 0; i < resultVerifyCertInfo.getResponses().length; i++)
				for (int j = 0; j <  resultVerifyCertInfo.getResponses()[i].length; j++){
					VerificationCertInfo verificationCertInfo=resultVerifyCertInfo.getResponses()[i][j];
					String[] crlArray = verificationCertInfo.getCRLArray();
					String[] OCSPResponseArray = verificationCertInfo.getOCSPArray();
					
					if (crlArray!=null){
						log.writeTrace(30, "crlArray.length: "+crlArray.length);
						for (int k = 0; k < crlArray.length; k++) {
							crls.add(crlArray[k]);
						}
					}
					
					if (OCSPResponseArray!=null){
						log.writeTrace(30, "ocspArray.length: "+OCSPResponseArray.length);
						for (int k = 0; k < OCSPResponseArray.length; k++) {
							ocsps.add(OCSPResponseArray[k]);
						}
					}
				}
			
			String[] ocspss = new String[ocsps.size()];
			ocspss = (String[])ocsps.toArray(ocspss);
			String[] crlss = new String[crls.size()];
			crlss = (String[])crls.toArray(crlss);

			for (int i = 0; i < crlss.length; i++) 
				log.writeTrace(30, "CRLS en addXAdESC"+crlss[i]);

			CompleteRevocationRefsType completeRevocationRefs = RevocationResponsesWrapper.getInstanceOfCompleteRevRefs122(ocspss, crlss, signature.getId()+"-CompleteRevocationRefs", providerURL);
			// The revocation references are set only if the wrapper produced CRL or OCSP
			// references. Otherwise the result is false, but the certificate references set above
			// remain.
			if( (completeRevocationRefs.getCRLRefs()!= null) || (completeRevocationRefs.getOCSPRefs() != null)){
				log.writeTrace(30, "Establecemos CompleteRevocationRefs en UnsignedProperties.");
				unsignedSignatureProperties.setCompleteRevocationRefs(completeRevocationRefs);
			} else {
				log.writeTrace(10, "No se anadieron los tags.");
				addPrecedence=false;
			}
		} catch ( Exception e) {
			log.writeTrace(10, "Error "+TBSException.getStackTrace(e));
			// An exception while building revocation references makes the method return false; it
			// is not raised.
			addPrecedence=false;
		}	
		log.writeTrace(20,"Saliendo de addXAdESC");
		return addPrecedence;
	}
	
	/**
	 * Firma el documento con el identificador de politica indicado
	 * @param signature Firma que se actualizara con la politica
	 * @param pParamsXAdESPolicyInfo datos de la politica (identificador, hash y algoritmo del hash)
	 * @throws Throwable
	 */
	public static SignaturePolicyIdentifierType addXAdESEPES(SignatureType signature, ParamsXAdESPolicyInfo pParamsXAdESPolicyInfo) throws Throwable{
		log.writeTrace(20, "Entrando en addXAdESEPES con policyUri: "+pParamsXAdESPolicyInfo.getPolicyURI()+ " y policyHash: "+ pParamsXAdESPolicyInfo.getPrecalculatedPolicyHash());
		SignaturePolicyIdentifierType policyIdentifier = null;
		// A null or empty policy URI gives an identifier built with no parameters. Otherwise the
		// parameters are used, and a missing hash algorithm is first set to the SHA-1 XML-DSig
		// URI. That setter changes the caller's parameter object.
		if((pParamsXAdESPolicyInfo.getPolicyURI()==null)||("".equals(pParamsXAdESPolicyInfo.getPolicyURI()))){
			policyIdentifier = SignaturePolicyIdentifierWrapper.getInstance122();
		}
		else{
			if(pParamsXAdESPolicyInfo.getPrecalculatedPolicyHashAlgorithm()==null){
				pParamsXAdESPolicyInfo.setPrecalculatedPolicyHashAlgorithm("http://www.w3.org/2000/09/xmldsig#sha1");
			}
			try{
				policyIdentifier = SignaturePolicyIdentifierWrapper.getInstance122(pParamsXAdESPolicyInfo);			
			}	
			catch(Throwable t){
				throw t;	
			}
		}
		QualifyingPropertiesType qualifyingPropertiesType = (QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature);
		// The identifier goes into the signed signature properties. QualifyingProperties and its
		// SignedProperties with SignedSignatureProperties must already exist.
		qualifyingPropertiesType.getSignedProperties().getSignedSignatureProperties().setSignaturePolicyIdentifier(policyIdentifier);
		log.writeTrace(30, "Anadida la Politica");
		log.writeTrace(20, "Saliendo de addXAdESEPES");
		return (SignaturePolicyIdentifierType) policyIdentifier;
	}
		
	/**
	 * Anade un sellado del tiempo de la cabecera <SignatureValue> de la firma
	 * 
	 * @param signature
	 *            La modificara generando el SignatureTimeStamp
	 * @throws Exception
	 */
	public static boolean addXAdEST(SignatureType signature, ResultAddXAdES result,int signatureIndex, SignedDoc sdoc) throws Exception {
		
		log.writeTrace(20,"Entrando en timeStamp.");
		try{
			ResultGenerateTimeStampInfo resultadoGeneracionSello=null;

			QualifyingPropertiesType qualifyingPropertiesType = (QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature);
			// When the signature has no qualifying properties, a new ds:Object holding an empty
			// QualifyingProperties is appended to the signature's Object list.
			if (qualifyingPropertiesType==null)
			{//Si no hay propiedades las creamos
				ObjectType objectType=new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createObjectType();
				objectType.getContent().add(new ObjectFactory().createQualifyingPropertiesType());
				signature.getObject().add(objectType);
			}
			// The qualifying properties are looked up again at each step, so the element just
			// created is the one that gets its unsigned properties and unsigned signature
			// properties.
			if (((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties()==null)
				((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).setUnsignedProperties(new ObjectFactory().createUnsignedPropertiesType());
			if (((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties().getUnsignedSignatureProperties()==null)
				((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties().setUnsignedSignatureProperties(new ObjectFactory().createUnsignedSignaturePropertiesType());
			UnsignedSignaturePropertiesType unsignedSignatureProperties =
				((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).
				getUnsignedProperties().getUnsignedSignatureProperties();
			
			List qualifyingList = unsignedSignatureProperties.getSignatureTimeStamp();
			// An existing SignatureTimeStamp makes the method return true at once. In that case
			// the result slot for this signature is not set.
			if((qualifyingList!=null)&& (qualifyingList.size()>0)){
				//ya tiene timestamp
				log.writeTrace(30, "la firma ya lleva timestamp entre sus atributos sin firmar");
				return true;
			}
			else{
				// A stamp needs a non-empty SignatureValue. Without one the method returns false
				// and adds nothing.
				if((signature.getSignatureValue().getValue()!=null)&&(signature.getSignatureValue().getValue().length>0)){

					byte[] sigMaterial = null;
					Node node = null;
					//vemos si tiene id el signatureValue
					String signatureValueId = signature.getSignatureValue().getId();
					// With an Id, the exact bytes of the existing node are used. If the node is
					// missing or the lookup throws, the SignatureValue is serialized from the
					// bound object, as it is when there is no Id.
					if((signatureValueId)!=null){//si tiene id proseguimos
						try{
							//cogemos el nodo asociado a esa id
							node = XMLUtil.getNodeById(sdoc.getOriginalDocument(), signatureValueId);
							if(node!=null){
								sigMaterial = XMLUtil.nodeToBytesExactly(node,sdoc.getEncoding());
							}
							else{
								sigMaterial=JaxbObjectWrapper.getBytes(
										new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createSignatureValue(signature.getSignatureValue()),
										((SignatureTypeImpl)signature).getPrefixXMLDSig(),((SignatureTypeImpl)signature).getPrefixXades(),sdoc.getEncoding(),5L);
							}
						}
						catch(Exception e){
							sigMaterial=JaxbObjectWrapper.getBytes(
									new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createSignatureValue(signature.getSignatureValue()), 
									((SignatureTypeImpl)signature).getPrefixXMLDSig(),((SignatureTypeImpl)signature).getPrefixXades(),sdoc.getEncoding(),5L);
						}
					}
					else{
						sigMaterial=JaxbObjectWrapper.getBytes(
								new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createSignatureValue(signature.getSignatureValue()),
								((SignatureTypeImpl)signature).getPrefixXMLDSig(),((SignatureTypeImpl)signature).getPrefixXades(),sdoc.getEncoding(),5L);
					}

					sigMaterial=XMLUtil.setNamespaces(sigMaterial, ((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), sdoc.getEncoding());
					// The stamped bytes are canonicalized with no transform list. The transform
					// recorded in the stamp below is the SignedInfo canonicalization method.
					sigMaterial = XMLCanonicalizer.canonicalizeXML(sigMaterial, null,sdoc.getEncoding(),((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());

					//Creamos el TransformType a partir del metodo del SingnedInfo de la firma
					TransformType transformSignature = null;
					rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory factory = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();
					transformSignature = factory.createTransformType();
					String method = ((SignedInfoType)signature.getSignedInfo()).getCanonicalizationMethod().getAlgorithm();
					transformSignature.setAlgorithm(method);	
					IncludeType jaxbInclude = null;
					//generar el timestamp con la referencia obtenida
					ObjectFactory of = new ObjectFactory();
					jaxbInclude = of.createIncludeType();
					jaxbInclude.setReferencedData(false);
					// The Include points at the SignatureValue Id and is passed both to the
					// stamping call and into the stored stamp.
					jaxbInclude.setURI("#"+signatureValueId);//para ello la url es la misma que la del signatureValue
					resultadoGeneracionSello = Util.timeStampGeneric122(sigMaterial, transformSignature, jaxbInclude, "SignatureTimeStamp", signature.getId()+"-SignatureTimeStamp",sdoc.getEncoding(),((SignatureTypeImpl)signature).getPrefixNamespaceHashtable());
					TimeStampType sigTimestamp = null;
					byte[] stampTokenDER = TimeStampWrapper.getTimeStampTokenDER(resultadoGeneracionSello);
					// A stamp element is built only when the response yields DER token bytes.
					// Otherwise a NullPointerException is raised, which the handler at the end of
					// the method logs and raises again.
					if(stampTokenDER!=null){//si los bytes devueltos del timestamp son correctos creamos el TimeStampToken

						java.util.Vector includeReferences = new java.util.Vector();
						includeReferences.add(jaxbInclude);
						sigTimestamp = TimeStampWrapper.getInstance122("SignatureTimeStamp",stampTokenDER,(TransformType)transformSignature,includeReferences);
						sigTimestamp.setId(signature.getId()+"-SignatureTimeStamp");
					}
					if (sigTimestamp != null){
						log.writeTrace(30, "SignatureTimeStamp que se devuelve:"+JaxbObjectWrapper.toString(new ObjectFactory().createSignatureTimeStamp((TimeStampType)sigTimestamp),
								((SignatureTypeImpl)signature).getPrefixXMLDSig(),((SignatureTypeImpl)signature).getPrefixXades(),sdoc.getEncoding(),5L));
						SignatureStampInfo sStampInfo = new SignatureStampInfo(resultadoGeneracionSello.getResultVerifyTimeStampInfo());
						sStampInfo.setOrder(0);///puesto que solo es para la firma xades t
						sStampInfo.setTipo("XADES-T");
						// The slot for this signature is replaced with a single entry of order 0.
						// Any earlier entries in it are dropped, and the later stamp steps append
						// to this array.
						result.getRemoteSignatureStampInfoSetArray()[signatureIndex].setArray(new SignatureStampInfo[]{sStampInfo});
						//unsignedSignatureProperties en el que añadimos el timeStamp anterior
						qualifyingList.add(sigTimestamp);
						log.writeTrace(20, "Aadido timestamp a "+"UnsignedSignatureProperties");
					}
					else{
						log.writeTrace(20, "No se aadio timestamp a "+"UnsignedSignatureProperties");
						throw new NullPointerException("No se ha podido subir correctamente a una XAdES-T.");
					}
				}
				else{
					//si la firma es nula no se puede generar el timestamp
					log.writeTrace(10,"No se puede generar el timeStamp debido a que no se ha generado la firma todava");
					return false;
				}
			}
		}
		catch(Exception e){
			log.writeTrace(10,"Error "+TBSException.getStackTrace(e));
			throw e;
		}
		log.writeTrace(30, "Saliendo de timeStamp.");
		return true;
	}
	
	
	
	public static boolean addXAdESX1(SignatureType signature, ResultVerifyCertInfo resultVerifyCertInfo,  String providerUrl, ResultAddXAdES result, int signatureIndex, SignedDoc sdoc) throws Exception{
		boolean addPrecedence=false;
		// The C step runs first, and through it the T step, so the SignatureTimeStamp and both
		// reference elements exist before this stamp is built.
		if (!addXAdESC(signature, resultVerifyCertInfo, providerUrl, result, signatureIndex, sdoc))
			return false;
		
		log.writeTrace(20,"Entrando en addXAdESX1");
		String encoding = sdoc.getEncoding();
		try{
			UnsignedSignaturePropertiesType unsignedSignatureProperties =
				((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).
				getUnsignedProperties().getUnsignedSignatureProperties();
			if (unsignedSignatureProperties==null)
				((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).
					getUnsignedProperties().setUnsignedSignatureProperties(new ObjectFactory().createUnsignedSignaturePropertiesType());
			//the signatureTimestamp this is the one to be used for the digest
			List signatureTimeStamp = (List) unsignedSignatureProperties.getSignatureTimeStamp();
			CompleteCertificateRefsType completeCertificateRefs = unsignedSignatureProperties.getCompleteCertificateRefs();
			CompleteRevocationRefsType completeRevocationRefs = unsignedSignatureProperties.getCompleteRevocationRefs();
			// comprobar si ya cuenta con sello sin firma a los atributos sin firmar
			List sigAndRefsTimeStamp = unsignedSignatureProperties.getSigAndRefsTimeStamp();
			List refsOnlyTimeStamp = unsignedSignatureProperties.getRefsOnlyTimeStamp();
			
			// An existing SigAndRefsTimeStamp counts as success. An existing RefsOnlyTimeStamp
			// makes this method return false, because this code keeps the two kinds from appearing
			// together.
			if ((sigAndRefsTimeStamp!=null)&&(sigAndRefsTimeStamp.size()>0)){
				//ya tiene timestamp
				log.writeTrace(30,"La firma ya lleva la etiqueta SigAndRefsTimeStamp");
				return true;
			}
			else if ((refsOnlyTimeStamp!=null)&&(refsOnlyTimeStamp.size()>0)){
				log.writeTrace(30,"La firma ya lleva la etiqueta RefsOnlyTimeStamp, esta no es compatible con SigAndRefsTimeStamp");
				//TODO meter error
				return false;
			}
			else if((completeCertificateRefs== null)|| (completeRevocationRefs == null) || (signature.getSignatureValue()==null)){
				//si no se tienen esos atributos no se puede generar el sello
				log.writeTrace(10,"No se puede generar el SigAndRefsTimeStamp debido a que no existen las referncias necesarias (SignaureValue, CompleteCertificateRefs y CompleteRevocationRefs)");
				return false;
			}
			else{
				// genera el SigAndRefsTimeStamp
				Vector referenceContent = new Vector();
				Vector includesOfMainTree = new Vector();
				byte[] contentOfTheInclude = null;

				//signatureValue
				if(signature.getSignatureValue().getId() != null){
					String referencedXmlId = signature.getSignatureValue().getId();
					DocumentBuilder documentBuilder = XMLUtil.getDOMParser();
					Document document= XMLUtil.doInputSourceParse(documentBuilder, 
							new ByteArrayInputStream(JaxbObjectWrapper.getBytes(new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createSignatureValue(signature.getSignatureValue()), ((SignatureTypeImpl)signature).getPrefixXMLDSig(),((SignatureTypeImpl)signature).getPrefixXades(), 
									sdoc.getEncoding(), 5L)), encoding);
					log.writeTrace(30, "Documento Construido"+document.toString());
					Node node = XMLUtil.getNodeById(document, referencedXmlId);
					log.writeTrace(30, "NodebyId"+referencedXmlId+"->"+node.toString());
					contentOfTheInclude = XMLUtil.nodeToBytesExactly(node, sdoc.getEncoding());
					log.writeTrace(30, "nodeToBytesExactlySV"+contentOfTheInclude.length);
				}
				else{
					contentOfTheInclude = JaxbObjectWrapper.getBytes(new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createSignatureValue(signature.getSignatureValue()), ((SignatureTypeImpl)signature).getPrefixXMLDSig(),((SignatureTypeImpl)signature).getPrefixXades(),sdoc.getEncoding(),5L);
				}
				referenceContent.add(contentOfTheInclude);
				IncludeType jaxbInclude = new ObjectFactory().createIncludeType();
				jaxbInclude.setReferencedData(false);
				jaxbInclude.setURI("#"+signature.getSignatureValue().getId());			
				includesOfMainTree.add(jaxbInclude);

				//signatureTimeStamp
				TimeStampType aSignatureTimeStamp = null;
				// The stamp covers up to four blocks in this order: SignatureValue, the first
				// SignatureTimeStamp when one exists, CompleteCertificateRefs and
				// CompleteRevocationRefs. Each block has its Include at the same position.
				if((signatureTimeStamp!=null) && (!signatureTimeStamp.isEmpty())){
					aSignatureTimeStamp = (TimeStampType) signatureTimeStamp.get(0);
				}
				if(aSignatureTimeStamp!=null){					
					byte[]  contentSignatureTimeStamp =JaxbObjectWrapper.getBytes( new ObjectFactory().createSignatureTimeStamp(aSignatureTimeStamp), sdoc.getPrefixXMLSig(),sdoc.getPrefixXades(),encoding,5L);
					referenceContent.add(contentSignatureTimeStamp);
					jaxbInclude = new ObjectFactory().createIncludeType();
					jaxbInclude.setReferencedData(false);
					jaxbInclude.setURI("#"+aSignatureTimeStamp.getId());			
					includesOfMainTree.add(jaxbInclude);
				}

				//CompleteCertificateRefs
				byte[]  contentCompleteCertificateRefs =JaxbObjectWrapper.getBytes( new ObjectFactory().createCompleteCertificateRefs((CompleteCertificateRefsType)completeCertificateRefs), sdoc.getPrefixXMLSig(),sdoc.getPrefixXades(),encoding,5L);
				referenceContent.add(contentCompleteCertificateRefs);
				jaxbInclude = new ObjectFactory().createIncludeType();
				jaxbInclude.setReferencedData(false);
				jaxbInclude.setURI("#"+completeCertificateRefs.getId());			
				includesOfMainTree.add(jaxbInclude);

				//CompleteRevocationRefs
				byte[]  contentCompleteRevocationRefs =JaxbObjectWrapper.getBytes( new ObjectFactory().createCompleteRevocationRefs((CompleteRevocationRefsType)completeRevocationRefs), sdoc.getPrefixXMLSig(),sdoc.getPrefixXades(),encoding,5L);
				referenceContent.add(contentCompleteRevocationRefs);
				jaxbInclude = new ObjectFactory().createIncludeType();
				jaxbInclude.setReferencedData(false);
				jaxbInclude.setURI("#"+completeRevocationRefs.getId());			
				includesOfMainTree.add(jaxbInclude);
				
				//Information to fill in the TimeStampToken
				TransformType transformSignature = null;
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory factory2 = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();
				transformSignature = factory2.createTransformType();
				transformSignature.setAlgorithm(signature.getSignedInfo().getCanonicalizationMethod().getAlgorithm());
				
				ResultGenerateTimeStampInfo resultadoGeneracionSello = null;
				byte[][] dataToBeTimestamped = (byte[][]) referenceContent.toArray(new byte[referenceContent.size()][]);
				
				//Generate a timestamp over the elements
				resultadoGeneracionSello = Util.timeStampGeneric(dataToBeTimestamped, transformSignature, includesOfMainTree, "SigAndRefsTimeStamp", signature.getId()+"-SigAndRefsTimeStamp", sdoc.getEncoding(),((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), true);
				// When the request reports an error, nothing is added and the method returns
				// false. A stamp info entry is still appended to the result below.
				if (resultadoGeneracionSello.getResultInfo().getError())
				{
					log.writeTrace(20, "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: " + resultadoGeneracionSello.getResultInfo().getSubCode() + ", mensaje de error: " + resultadoGeneracionSello.getResultInfo().getMessage() + ". No se anade el SigAndRefsTimeStamp al conjunto de  UnsignedSignatureProperties");
				}
				else if(!resultadoGeneracionSello.getTimeStampResponseStatusObject().equals(Constants.TIMESTAMPRESPONSESTATUS_GRANTED) && !resultadoGeneracionSello.getTimeStampResponseStatusObject().equals(Constants.TIMESTAMPRESPONSESTATUS_GRANTEDWITHMODS)){
					log.writeTrace(20, "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "+ resultadoGeneracionSello.getTimeStampResponseStatusObject() +", mensaje de error: "+ resultadoGeneracionSello.getTimeStampResponseStatusMessage() +". No se anade el SigAndRefsTimeStamp al conjunto de  UnsignedSignatureProperties");
					resultadoGeneracionSello.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_AXXT1_EOTS", "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "+ resultadoGeneracionSello.getTimeStampResponseStatusObject() +", mensaje de error: "+ resultadoGeneracionSello.getTimeStampResponseStatusMessage()));
				}
				else{
					log.writeTrace(20, "El TimeStamp sobre la firma se ha realizado correctamente, mensaje de respuesta: " + resultadoGeneracionSello.getTimeStampResponseStatusMessage() +". Se procede a anadir el SigAndRefsTimeStamp al conjunto de  UnsignedSignatureProperties");
					TimeStampType TimeStamp = TimeStampWrapper.getInstance122("SigAndRefsTimeStamp", TimeStampWrapper.getTimeStampTokenDER(resultadoGeneracionSello), transformSignature, includesOfMainTree);
					TimeStamp.setId(signature.getId()+"-SigAndRefsTimeStamp");
					// el timestamp lo anadimos a lo signandrefstimestamp
					sigAndRefsTimeStamp.add(TimeStamp);
					//se ha subido correctamente
					addPrecedence=true;
				}
				// The info entry is appended whatever the stamp outcome, with order equal to the
				// slot's current length. After a T entry it gets order 1.
				SignatureStampInfo sStampInfo = new SignatureStampInfo(resultadoGeneracionSello.getResultVerifyTimeStampInfo());
				sStampInfo.setOrder(result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray().length);
				sStampInfo.setTipo("XADES-X-TYPE-1");
				SignatureStampInfo[] totalSignatureStamp = new SignatureStampInfo[result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray().length+1];
				System.arraycopy(result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray(), 0, totalSignatureStamp, 0, result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray().length);
				System.arraycopy(new SignatureStampInfo[]{sStampInfo}, 0, totalSignatureStamp, result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray().length, 1);
				result.getRemoteSignatureStampInfoSetArray()[signatureIndex].setArray(totalSignatureStamp);
			}
		}catch (Exception e) {
			// Any exception is logged and raised again as a NullPointerException carrying the
			// original message.
			log.writeTrace(10, "Error "+TBSException.getStackTrace(e));
			throw new NullPointerException(e.getMessage());
		}
		log.writeTrace(20, "Saliendo de addXAdESX1");
		return addPrecedence;
	}
	
	
	public static boolean addXAdESX2(SignatureType signature, ResultVerifyCertInfo resultVerifyCertInfo,  String providerUrl, ResultAddXAdES result, int signatureIndex, SignedDoc sdoc) throws Exception{
		boolean addPrecedence=false;
		// As with X1, the C step and through it the T step run first. A false from them returns
		// false without changing this level.
		if (!addXAdESC(signature, resultVerifyCertInfo, providerUrl, result, signatureIndex, sdoc))
			return false;
		log.writeTrace(20,"Entrando en addXAdESX2");
		String encoding = sdoc.getEncoding();
		try{
			UnsignedSignaturePropertiesType unsignedSignatureProperties =
				((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).
				getUnsignedProperties().getUnsignedSignatureProperties();
			if (unsignedSignatureProperties==null)
				((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).
					getUnsignedProperties().setUnsignedSignatureProperties(new ObjectFactory().createUnsignedSignaturePropertiesType());
			
			CompleteCertificateRefsType completeCertificateRefs = unsignedSignatureProperties.getCompleteCertificateRefs();
			CompleteRevocationRefsType completeRevocationRefs = unsignedSignatureProperties.getCompleteRevocationRefs();
			// comprobar si ya cuenta con sello sin firma a los atributos sin firmar
			List sigAndRefsTimeStamp = unsignedSignatureProperties.getSigAndRefsTimeStamp();
			List refsOnlyTimeStamp = unsignedSignatureProperties.getRefsOnlyTimeStamp();//for extended type 2
			
			// An existing RefsOnlyTimeStamp counts as success. An existing SigAndRefsTimeStamp
			// makes this method return false, the mirror image of the X1 check.
			if((refsOnlyTimeStamp!=null)&&(refsOnlyTimeStamp.size()>0)){
				//ya tiene timestamp
				log.writeTrace(30,"la firma ya lleva timestamp entre sus atributos sin firmar");
				return true;
			}
			else if((sigAndRefsTimeStamp!=null)&&(sigAndRefsTimeStamp.size()>0)){
				log.writeTrace(30,"La firma ya lleva la etiqueta SigAndRefsTimeStamp, esta no es compatible con RefsOnlyTimeStamp");
				//TODO meter error
				return false;
			}
			else if((completeCertificateRefs== null)|| (completeRevocationRefs == null)){
				//si no se tienen esos atributos no se puede generar el sello
				log.writeTrace(10,"No se puede generar el SigAndRefsTimeStamp debido a que no existen las referncias necesarias (CompleteCertificateRefs y CompleteRevocationRefs)");
				return false;
			}
			else{
				// genera el RefsOnlyTimeStamp
				JAXBElement ccr = new ObjectFactory().createCompleteCertificateRefs((CompleteCertificateRefsType)completeCertificateRefs);
				JAXBElement cor = new ObjectFactory().createCompleteRevocationRefs((CompleteRevocationRefsType)completeRevocationRefs);
				// Only the two reference elements are stamped, certificate references first. Their
				// Includes are added in the same order.
				byte[][] dataToBeTimestamped= new byte[2][];
					dataToBeTimestamped[0]=JaxbObjectWrapper.getBytes(ccr, sdoc.getPrefixXMLSig(),sdoc.getPrefixXades(),encoding,5L);
					dataToBeTimestamped[1]=JaxbObjectWrapper.getBytes(cor, sdoc.getPrefixXMLSig(),sdoc.getPrefixXades(),encoding,5L);

				TransformType transformSignature = null;
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory factory2 = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();
				transformSignature = factory2.createTransformType();
				transformSignature.setAlgorithm(signature.getSignedInfo().getCanonicalizationMethod().getAlgorithm());
				
				Vector includes = new Vector();			
				//include nuevo para el CompleteCertificateRefsType
				ObjectFactory of = new ObjectFactory();
				IncludeType jaxbInclude = of.createIncludeType();
				jaxbInclude.setReferencedData(false);
				jaxbInclude.setURI("#"+completeCertificateRefs.getId());//para ello la url es la misma que la del completeCertificateRefsType
				includes.add(jaxbInclude);
				//include nuevo para el CompleteRevocationRefsType
				of = new ObjectFactory();
				jaxbInclude = of.createIncludeType();
				jaxbInclude.setReferencedData(false);
				jaxbInclude.setURI("#"+completeRevocationRefs.getId());//para ello la url es la misma que la del completeRevocationRefs
				includes.add(jaxbInclude);	
								
				ResultGenerateTimeStampInfo resultadoGeneracionSello = null;
				//generar el timestamp con la referencia obtenida
				resultadoGeneracionSello = Util.timeStampGeneric(dataToBeTimestamped, transformSignature, includes, "RefsOnlyTimeStamp", signature.getId()+"-RefsOnlyTimeStamp", sdoc.getEncoding(),((SignatureTypeImpl)signature).getPrefixNamespaceHashtable(), true);
				// The outcome checks match those of X1. A failed or refused stamp leaves the
				// method returning false, and an info entry is appended either way.
				if (resultadoGeneracionSello.getResultInfo().getError())
				{
					log.writeTrace(20, "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: " + resultadoGeneracionSello.getResultInfo().getSubCode() + ", mensaje de error: " + resultadoGeneracionSello.getResultInfo().getMessage() + ". No se anade el RefsOnlyTimeStamp al conjunto de  UnsignedSignatureProperties");
				}
				else if(!resultadoGeneracionSello.getTimeStampResponseStatusObject().equals(Constants.TIMESTAMPRESPONSESTATUS_GRANTED) && !resultadoGeneracionSello.getTimeStampResponseStatusObject().equals(Constants.TIMESTAMPRESPONSESTATUS_GRANTEDWITHMODS)){
					log.writeTrace(20, "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "+ resultadoGeneracionSello.getTimeStampResponseStatusObject() +", mensaje de error: "+resultadoGeneracionSello.getTimeStampResponseStatusMessage()+". No se anade el RefsOnlyTimeStamp al conjunto de  UnsignedSignatureProperties");
					resultadoGeneracionSello.setResultInfo(new ResultInfo(true, "XMLCOMPONENT_AXXT1_EOTS", "El TimeStamp sobre la firma no se ha realizado correctamente, codigo de error: "+ resultadoGeneracionSello.getTimeStampResponseStatusObject() +", mensaje de error: "+ resultadoGeneracionSello.getTimeStampResponseStatusMessage()));
				}
				else{
					log.writeTrace(20, "El TimeStamp sobre la firma se ha realizado correctamente, mensaje de respuesta: " + resultadoGeneracionSello.getTimeStampResponseStatusMessage() +". Se procede a anadir el RefsOnlyTimeStamp al conjunto de  UnsignedSignatureProperties");
					
					TimeStampType TimeStamp = TimeStampWrapper.getInstance122("RefsOnlyTimeStamp", TimeStampWrapper.getTimeStampTokenDER(resultadoGeneracionSello), transformSignature, includes);
					TimeStamp.setId(signature.getId()+"-RefsOnlyTimeStamp");
					// el timestamp lo anadimos a lo refsonlyTimestamp
					refsOnlyTimeStamp.add(TimeStamp);
					//se ha subido correctamente
					addPrecedence=true;
				}
				SignatureStampInfo sStampInfo = new SignatureStampInfo(resultadoGeneracionSello.getResultVerifyTimeStampInfo());
				sStampInfo.setOrder(result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray().length);
				sStampInfo.setTipo("XADES-X-TYPE-2");
				SignatureStampInfo[] totalSignatureStamp = new SignatureStampInfo[result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray().length+1];
				System.arraycopy(result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray(), 0, totalSignatureStamp, 0, result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray().length);
				System.arraycopy(new SignatureStampInfo[]{sStampInfo}, 0, totalSignatureStamp, result.getRemoteSignatureStampInfoSetArray()[signatureIndex].getArray().length, 1);
				result.getRemoteSignatureStampInfoSetArray()[signatureIndex].setArray(totalSignatureStamp);
			}
		}catch (Exception e) {
			log.writeTrace(10, "Error "+TBSException.getStackTrace(e));
			throw new NullPointerException(e.getMessage());
		}
		log.writeTrace(20, "Saliendo de addXAdESX2");
		return addPrecedence;
	}
	
	/**
	 * Anade el CertificateValues y RevocationValues como UnsignedSignatureProperties
	 * 
	 * @param signature firma sobre la que se incluiran los valores
	 * PRE: Tiene que estar formada por un CompleteRevocationRefs CompleteCertificateRefs
	 * y un segundo sello de tiempo con hash True.
	 * @param resultVerifyCertInfo resultado de la verificacion del certificado con las CRLs y OCSPs obtenidas.
	 * @param firmatype tipo de firma (9: con SigAndRefsTimeStamp, 10: con RefsOnlyTimeStamp, otro: cualquiera de los dos).
	 * @param serviceUrl URL donde se encuentra el proveedor.
	 * @param signatureIndex Indice de la firma sobre la que se esta trabajando.
	 * @throws Exception 
	 */
	public static boolean addXAdESXL(SignatureType signature, ResultVerifyCertInfo resultVerifyCertInfo, int firmatype,  String serviceUrl, ResultAddXAdES result, int signatureIndex, SignedDoc sdoc) throws Exception{	// puede tener sello con firma o con refs only y timestamp con hash

		// With firmatype 8, a signature that already has a RefsOnlyTimeStamp makes X1 return false
		// and X2 return true, so processing goes on. An exception from X1 propagates without
		// trying X2.
		if(firmatype==10){
			//solo sello de referencias
			if (!addXAdESX2(signature, resultVerifyCertInfo, serviceUrl, result, signatureIndex, sdoc))
				return false;
		}
		else if(firmatype==9){
			// tiene que tener el sello de tiempo de firma
			if (!addXAdESX1(signature, resultVerifyCertInfo, serviceUrl, result, signatureIndex, sdoc))
				return false;
		}
		else{
			if(!addXAdESX1(signature, resultVerifyCertInfo, serviceUrl, result, signatureIndex, sdoc)){
				if(!addXAdESX2(signature, resultVerifyCertInfo, serviceUrl, result, signatureIndex, sdoc))
					//ninguno se ha podido subir correctamente.
					return false;
			}
		}
		log.writeTrace(20, "Entrando en addXAdESXL");
		// Stays true unless CertificateValues or RevocationValues cannot be built below.
		boolean addPrecedence = true;
		//Comprobar que los certificados de la firma tienen CRLs u OCSP
		if( (resultVerifyCertInfo!=null) && (!resultVerifyCertInfo.getResultInfo().getError())){

			UnsignedSignaturePropertiesType unsignedSignatureProperties =
				((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).
				getUnsignedProperties().getUnsignedSignatureProperties();
			if (unsignedSignatureProperties==null)
				((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).
					getUnsignedProperties().setUnsignedSignatureProperties(new ObjectFactory().createUnsignedSignaturePropertiesType());
			
			//Comprobamos si tiene ya el unsignedSignatureProperties
			CertificateValuesType certifcateValues = unsignedSignatureProperties.getCertificateValues();
			RevocationValuesType revocationValues = unsignedSignatureProperties.getRevocationValues();
		

			// If either value element already exists the method returns true, and the missing one,
			// if any, is not added.
			if ((certifcateValues!=null)){
				//Ya tiene etiqueta CertificateValues
				log.writeTrace(30,"La firma ya lleva la etiqueta CertificateValues");
				return true;
			}
			else if ((revocationValues!=null)){
				//Ya tiene etiqueta RevocationValues
				log.writeTrace(30,"La firma ya lleva la etiqueta RevocationValues");
				return true;
			}
			else{
				//Añadimos el CertificateValues
				List crls = new ArrayList();
				List ocsps = new ArrayList();
				
				// The certificate path of the signer is stored as CertificateValues with the Id
				// "<signatureId>-CertificateValues". A failure clears the result but does not stop
				// the revocation values below.
				try{	
					X509Certificate signersCertificate = null;
					signersCertificate = UtilXMLDSig.getSignersCertificate(signature.getKeyInfo());
					//	Obtenemos la ruta de certificacion del certificado del firmante
					java.util.Vector pathCerts = Util.getCertificatePathByAppOp(signersCertificate);
					CertificateValuesType certificateValues = RevocationResponsesWrapper.getInstanceOfCertifcateValues122(pathCerts, signature.getId()+"-CertificateValues");
					unsignedSignatureProperties.setCertificateValues(certificateValues);
					log.writeTrace(20, "Anadido el CertificateValues.");
				}catch(Exception e){
					log.writeTrace(10, "Imposible insertar el tag CertificateValues: "+TBSException.getStackTrace(e));
					addPrecedence=false;
				}
				// All CRL and OCSP strings from the two-level response array are gathered, as in
				// the C step.
				for (int i = 0; i < resultVerifyCertInfo.getResponses().length; i++)
					for (int j = 0; j <  resultVerifyCertInfo.getResponses()[i].length; j++){
						VerificationCertInfo verificationCertInfo=resultVerifyCertInfo.getResponses()[i][j];
						String[] crlArray = verificationCertInfo.getCRLArray();
						String[] OCSPResponseArray = verificationCertInfo.getOCSPArray();
						
						if (crlArray!=null)
							for (int k = 0; k < crlArray.length; k++) {
								crls.add(crlArray[k]);
							}
					
						if (OCSPResponseArray!=null)
							for (int k = 0; k < OCSPResponseArray.length; k++) {
								ocsps.add(OCSPResponseArray[k]);
							}
					}
				
				String[] ocspArray = (String[]) ocsps.toArray(new String[ocsps.size()]);
				String[] crlArray = (String[]) crls.toArray(new String[crls.size()]);
				// RevocationValues, with the Id "<signatureId>-RevocationValues", are added only
				// when at least one CRL or OCSP response was gathered. Otherwise the method
				// returns false.
				if((crlArray.length>0) || (ocspArray.length>0)){
					RevocationValuesType revocationValuesType = RevocationResponsesWrapper.getInstanceOfRevocationValues122(crlArray, ocspArray, signature.getId()+"-RevocationValues");
					unsignedSignatureProperties.setRevocationValues(revocationValuesType);
					log.writeTrace(20, "Anadido el RevocationValues.");
				}
				else{
					log.writeTrace(10, "Imposible insertar el tag RevocationValues no hay crls ni ocsp response en las respuestas.");
					addPrecedence=false;
				}
			}
			log.writeTrace(20, "Saliendo de addXAdESXL");
			return addPrecedence;
		}
		else{
			// The verification error message is logged before the RuntimeException is raised.
			log.writeTrace(30,"Error: "+resultVerifyCertInfo.getResultInfo().getMessage());
			throw new RuntimeException("Todos los SignerInfos deben contener referencias de certificados y crls u ocsps");
		}
	}	
}

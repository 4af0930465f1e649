/*
 * Static checks for XAdES 1.2.2 signatures held as JAXB SignatureType objects, each reading the
 * qualifying properties returned by UtilXMLDSig.getQualifyingProperties. verifyXadesBes checks the
 * signing certificate through verifySigningCert, then the signing time and the
 * AllDataObjectsTimeStamp tokens. It records the times it finds in the timing holder reached
 * through SignatureTypeImpl.getTimesInXades. verifyXadesC and verifyXadesXL act only when
 * SignedDoc.getSignatureSubType122 reports a high enough level; they match certificate references
 * against the chain, and OCSP and CRL values against their references. verifyXadesXL reads the
 * verification date from that same holder. verifyArchiveTimeStamp verifies an archive time-stamp
 * token only after verifyIncludesOfArchiveTimestamp has accepted its Include list.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades122;

import java.math.BigInteger;
import java.net.URI;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPResponse;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.AnyType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLRefType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertIDType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertificateValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CompleteCertificateRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CompleteRevocationRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CounterSignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.EncapsulatedPKIDataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.IncludeType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPRefType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.RevocationValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignaturePolicyIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.TimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.UnsignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ReferenceType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignedInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.X509DataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.X509IssuerSerialType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLCanonicalizer;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.SignaturePolicyIdentifierWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.TimeStampWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdESServerVerifier;
import rallelio.libs.javax.xml.bind.JAXBElement;

/**
 * Stateless holder of static verification methods; the logger is its only field, so calls can run
 * in any order or concurrently as far as this class is concerned.
 */
public class XAdESServerVerifier122 {
	
	/**
	 * Shared logger; trace level 10 carries failures, 20 informational steps, and 30 method entry,
	 * exit and per-comparison detail.
	 */
	private static Log log = UtilLogs.getLog(XAdESServerVerifier122.class);
	
	
	/**
	 * Returns a default ResultInfo on success, or a ResultInfo flagged as error with a code and
	 * message on the first failed check. Checks run in a fixed order: signing certificate, then
	 * signing time, then each AllDataObjectsTimeStamp. Any exception from any step, including a
	 * missing SignedProperties, is turned into the XMLCOMPONENT_VXB_ERR result.
	 */
	public static ResultInfo verifyXadesBes(SignatureType signature, boolean verifyTimestamp, int signatureNumber, X509Certificate cert, Date dateToVerify, SignedDoc signedDoc, Boolean sinValidarFechaEnSigningTime) {
		log.writeTrace(30, "Entrando en verifyXadesBes");
		try{
			// verifySigningCert is called with the caller's certificate; a false result ends
			// verification before any property is read.
			if (!verifySigningCert(signature, cert)){
				log.writeTrace(10, "No se encuentra el SigningCertificate ni la referencia al certifcado");
				return new ResultInfo(true, "XMLCOMPONENT_VXB_NSC", "No se encuentra el SigningCertificate ni la referencia al certificado.");
			}
			
			// Throws if the qualifying properties have no SignedProperties; the outer catch turns
			// that into an error result.
			SignedSignaturePropertiesType firmadoProps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties();
			Date signTime;
			if (firmadoProps != null && firmadoProps.getSigningTime() != null) {
				signTime = firmadoProps.getSigningTime().toGregorianCalendar().getTime();
				if (signTime != null){
					log.writeTrace(10, "Comprobamos el signingTime: " + signTime);
					
					// A null flag counts as false, so the signing time is checked unless the
					// caller passes Boolean.TRUE.
					boolean noComprobarFechaEnSigningTime = false;
					if (sinValidarFechaEnSigningTime != null && sinValidarFechaEnSigningTime)
						noComprobarFechaEnSigningTime = true;
					
					// Util.validateDate decides whether the signing time is acceptable relative to
					// dateToVerify, with 5 as its third argument; when skipping is requested, the
					// time is still recorded below.
					if (!noComprobarFechaEnSigningTime && !Util.validateDate(signTime, dateToVerify, 5))
					{	
						log.writeTrace(10, "La fecha de la firma no es válida: " + signTime);
						return new ResultInfo(true, "XMLCOMPONENT_VXB_FFNV", "La fecha de la firma no es válida.");
					}
				}
				else {
					log.writeTrace(20, "No se validará el SigningTime");
				}
				((SignatureTypeImpl)signature).getTimesInXades().setSigningTime(signTime);
			}
			// The signing time was stored only when a SigningTime element existed; time-stamp
			// checks below run only when the caller asks for them.
			if (verifyTimestamp){
				//Step 3: Verify the AllDataObjectsTimeStamp
				if (((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedDataObjectProperties()!= null){
					// The tokens are copied into a new list and walked in document order; null
					// entries are skipped rather than rejected.
					List elements = new ArrayList(((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedDataObjectProperties().getAllDataObjectsTimeStamp());
					for (int i = 0; i < elements.size(); i++) {
						Object timeStamp;
						timeStamp = elements.get(i);
						if (timeStamp!=null){
							ResultVerifyTimeStampInfo resultVerifyTimeStampInfo = new ResultVerifyTimeStampInfo();
							ResultInfo resultInfo = new ResultInfo();
							resultVerifyTimeStampInfo.setResultInfo(resultInfo);
							// Each token is checked against the signed document for this signature
							// number; the first failing token ends verification with
							// XMLCOMPONENT_VXB_TSNV.
							resultVerifyTimeStampInfo = TimeStampWrapper.verifyTimeStampGeneralized(signatureNumber, timeStamp, signedDoc, 5, true);
							if (resultVerifyTimeStampInfo.getResultInfo().getError()){
								log.writeTrace(10, "Timestamp (AllDataObjectsTimeStamp) no valido para la firma " + signature.getId() + ". " + resultVerifyTimeStampInfo.getResultInfo().getMessage());
								return new ResultInfo(true, "XMLCOMPONENT_VXB_TSNV", "Timestamp (AllDataObjectsTimeStamp) no valido para la firma " + signature.getId() + ". " + resultVerifyTimeStampInfo.getResultInfo().getMessage());
							}
							((SignatureTypeImpl)signature).getTimesInXades().getAllDataObjectsTS().add(resultVerifyTimeStampInfo.getTimeStampInfo().getTimeStampGenerationDate());
						}
					}
				}
			} else {
				log.writeTrace(20, "No se verifica timestamp, no se verifica AllDataObjectsTimeStamp del Xades BES.");
			}
			
		}catch (Exception e){
			// The message names the AllDataObjectsTimeStamp even when the exception came from the
			// certificate or signing-time steps, because one catch covers the whole method.
			log.writeTrace(10, "Error obteniendo el Timestamp (AllDataObjectsTimeStamp)" + signatureNumber + ". " + TBSException.getStackTrace(e));
			return new ResultInfo(true, "XMLCOMPONENT_VXB_ERR", "Error obteniendo el Timestamp (AllDataObjectsTimeStamp) " + signatureNumber + ". " + e.getMessage());
		}
		
		log.writeTrace(30, "Saliendo de verifyXadesBes");
		return new ResultInfo();
	}
	
	/**
	 * Returns true when the signature has no XAdES-C elements, or when every
	 * CompleteCertificateRefs entry matches a certificate of certPath; any exception yields false.
	 * certPath is expected to hold X509Certificate objects.
	 */
	public static boolean verifyXadesC(SignatureType signature, Vector certPath, SignedDoc signedDoc){
		log.writeTrace(30, "Entrando en verifyXadesC ");
		try{
			// A subtype of 4 or more is taken to mean the C-level properties are present; below
			// that nothing is checked and the method returns true.
			int subType = signedDoc.getSignatureSubType122(signature);
			
			// Verificacion a pelo de los referenciados en la propiedad
			if (subType >= 4){
				X509Certificate[] certPathArray = (X509Certificate[])certPath.toArray(new X509Certificate[certPath.size()]);
				
				// arrangeCertificateChain returns null when the certificates do not form a
				// certification path, which fails the check.
				certPathArray = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util.arrangeCertificateChain(certPathArray, false);
				
				if (certPathArray == null)
				{
					log.writeTrace(10, "Los certificados no conforman una ruta de certificacion valida.");
					return false;
				}
				
				CompleteCertificateRefsType certsList = ((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs();
				// A missing UnsignedProperties or CompleteCertificateRefs element throws here and
				// the method returns false.
				List certRefs = certsList.getCertRefs().getCert();
				
				// Numero de refs incorrecto
				if (certRefs.size() != certPath.size()){
					log.writeTrace(10, "El numero de referencias no coincide con el numero de CAs en el path");
					return false;
				}

				Vector controlCerts = new Vector();
				
				// For each reference, the certificates are scanned until one matches on issuer,
				// then serial, then digest; the first match ends the scan for that reference.
				// Nothing stops two references from matching the same certificate.
				for (int refNumber = 0; refNumber < certRefs.size(); refNumber++){
					boolean found = false;
					CertIDType certRef = (CertIDType) certRefs.get(refNumber);
					// The arranged array supplies the loop bound, while each candidate certificate
					// is read from certPath by the same index.
					for (int i = 0; i < certPathArray.length; i++) {
						log.writeTrace(30, "Comparando ref " + refNumber + " cert = " + i);
						//Obtenemos los datos a comparar siguiendo el orden de la cadena verificada.
						X509Certificate cert = (X509Certificate) certPath.get(i);
						String certRef_Issuer = certRef.getIssuerSerial().getX509IssuerName();
						String cert_Issuer  = cert.getIssuerDN().getName();
						// Issuer names are compared as Name objects, so equality is decided by
						// Name.equals rather than by plain string comparison of the DN text.
						if (!new Name(certRef_Issuer).equals(new Name(cert_Issuer))){
							log.writeTrace(30, "Comparacion no satisfactoria entre " + certRef_Issuer + " y " + cert_Issuer);
							continue;
						}
						
						BigInteger certRef_Serial = certRef.getIssuerSerial().getX509SerialNumber();
						BigInteger cert_Serial = cert.getSerialNumber();
						if (!cert_Serial.equals(certRef_Serial)){
							log.writeTrace(30, "Comparacion no satisfactoria entre " + certRef_Serial + " y " + cert_Serial);
							continue;
						}
						
						// Comparacion de los Digest
						byte[] digest;
						byte[] certRef_digest;
						// The certificate's DER encoding is hashed with the algorithm named in the
						// reference itself, so each reference may use its own digest method.
						digest = SignedDoc.digest(cert.getEncoded(), certRef.getCertDigest().getDigestMethod().getAlgorithm());
						certRef_digest = certRef.getCertDigest().getDigestValue();
						if (SignedDoc.compareDigests(digest, certRef_digest)){
							log.writeTrace(20, "Encontrada coincidencia");
							controlCerts.add(Boolean.TRUE);
							found = true;
							break;
						} else {
							log.writeTrace(30, "Comparacion de los digests no satisfactoria para el certificado " + new String(digest) + " != " + new String(certRef_digest));
						}
						continue;
					}
					// A single reference with no matching certificate fails the whole check
					// immediately.
					if (!found) { // Sin encontrar la correspondencia
						return false;
					}
				}
				if (controlCerts.size() != certRefs.size()){
					return false;
				}
			} else {
				log.writeTrace(20, "No encontrados los elementos pertenecientes a Xades C.");
			}
			
		}catch (Exception e){
			log.writeTrace(10, "Error " + TBSException.getStackTrace(e));
			return false;
		}
		
		log.writeTrace(30, "Saliendo de verifyXadesC");
		return true;
	}

	/**
	 * Returns true when there is no policy identifier, when the policy is implied, or when the
	 * digest of the fetched policy document equals the SigPolicyHash value. Any exception,
	 * including a failed fetch or a missing SignedSignatureProperties, returns false.
	 */
	public static boolean verifyXadesEPES(SignatureType signature, String signatureID) {
		log.writeTrace(30,"Entrando en verifyPolicy");
		boolean result = true;
		try {
			SignedSignaturePropertiesType signedPropertiesType = 
				((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties();
			SignaturePolicyIdentifierType signaturePolicyIdentifierType = 
				signedPropertiesType.getSignaturePolicyIdentifier();
			
			if ((signedPropertiesType != null) && (signaturePolicyIdentifierType != null)) {
				// An implied policy carries no hash to compare, so it is accepted as it stands.
				if (signaturePolicyIdentifierType.getSignaturePolicyImplied() != null) {
					log.writeTrace(20, "La politica es implicita. Politica verificada.");
					log.writeTrace(30, "Saliendo de verifyPolicy");
					result = true;
				} else {
					String algorithm =
						signaturePolicyIdentifierType.getSignaturePolicyId().
									 getSigPolicyHash().getDigestMethod().getAlgorithm();
					byte[] storedDigestValue =
						signaturePolicyIdentifierType.getSignaturePolicyId().
									 getSigPolicyHash().getDigestValue();
					
					// The document location comes from the policy qualifiers when one holds a
					// parsable URI; otherwise it comes from the SigPolicyId identifier.
					String policyURI = extractPolicyUri(signaturePolicyIdentifierType);
					
					byte[] pValue = SignaturePolicyIdentifierWrapper.getPolicyContent(policyURI);
					// The encoding is detected from the fetched bytes, with UTF-8 as the default,
					// and is used only when canonicalizing.
					String defEncoding = XMLUtil.getEncoding(pValue, "UTF-8");
					
					TransformsType transformsType = 
						signaturePolicyIdentifierType.getSignaturePolicyId().getTransforms();
					// Only a non-empty Transforms list triggers canonicalization; otherwise the
					// raw fetched bytes are hashed.
					if (transformsType != null && transformsType.getTransform() != null && transformsType.getTransform().size() > 0) {
						pValue = XMLCanonicalizer.canonicalizeXML(pValue, transformsType.getTransform(),defEncoding, null);
					}
					byte[] actualDigestValue=SignedDoc.digest(pValue, algorithm);
					
					log.writeTrace(30, "storedDigestValue = " + BASE64Encoder.encode(storedDigestValue));
					log.writeTrace(30, "nowDoneDigest = " + BASE64Encoder.encode(actualDigestValue));
					// The stored hash is compared with the recomputed one using the algorithm
					// taken from the signature's own DigestMethod.
					result = SignedDoc.compareDigests(storedDigestValue, actualDigestValue);
				}
			} else
				log.writeTrace(20, "Nada que verificar");
		} catch (Exception ex) {
			log.writeTrace(10, "Error " + TBSException.getStackTrace(ex));
			return false;
		}
		log.writeTrace(30, "Saliendo de verifyPolicy con digest iguales? " + result);
		return result;
	}
	
	/**
	 * Scans every SigPolicyQualifier and every content item, trying to parse each JAXBElement
	 * value as a URI. The break leaves only the inner loop, so the last qualifier holding a
	 * parsable value wins, using its first parsable item.
	 */
	private static String extractPolicyUri (SignaturePolicyIdentifierType signaturePolicyIdentifier) {
		String identifierURL = null;
		if(signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyQualifiers() != null) {
			List policyQualifiers = signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyQualifiers().getSigPolicyQualifier();
			if(policyQualifiers != null && policyQualifiers.size()>0) {
				for(int i = 0; i < policyQualifiers.size(); i++) {
					AnyType one = (AnyType) policyQualifiers.get(i);
					List values = one.getContent();
					if (values != null && values.size() > 0) {
						for (int w = 0; w < values.size(); w++) {
							// A content item that is not a JAXBElement throws a ClassCastException
							// outside the try; it propagates to verifyXadesEPES, which returns
							// false.
							JAXBElement jAXBElement = (JAXBElement) values.get(w);
							if (jAXBElement != null) {
								try {
									// A value that is not a String, or not a valid URI, is caught
									// and skipped, and the scan moves on to the next item.
									URI uri = new URI((String)jAXBElement.getValue());
									identifierURL = uri.toString();
									break;
								} catch (Throwable e) {
									log.writeTrace(30, "URI no encontrada en qualifiers");
								}
							}
						}
					}
				}
			}
		}
		// This fallback also throws if SigPolicyId or its Identifier is missing, and the caller
		// turns that into false.
		if (identifierURL == null) {
			identifierURL = signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getIdentifier().getValue();
		}
		return identifierURL; 
	}
	
	
	/**
	 * Returns a default ResultInfo when the signature has no XL-level elements or when every
	 * encapsulated OCSP and CRL value matches one revocation reference and passes its validity
	 * check. Otherwise it returns an error ResultInfo naming the failed step. The subtype is read
	 * before the try, so an exception there reaches the caller.
	 */
	public static ResultInfo verifyXadesXL(SignatureType signature, SignedDoc signedDoc){
		log.writeTrace(30, "Entrando en verifyXadesXL");
		
		int subType;
		subType = signedDoc.getSignatureSubType122(signature);
		try {
			// Verificacion a pelo de los valores en la propiedad
			if (subType > 8){
				List valuesRefs;
				CompleteRevocationRefsType revocationRefs = ((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs();
				RevocationValuesType values = ((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues();
				
				BasicOCSPResponse basicResp;
				
				// Verificacion de cada valor contra su referencia
				////////////
				// OCSPs
				////////////
				ArrayList ocspsValidos = new ArrayList();
				OCSPValuesType ocspValues;
				// The OCSP block runs only when OCSPValues exists; an absent OCSPRefs list then
				// throws and becomes XMLCOMPONENT_VXXL_ERR.
				if ((ocspValues = values.getOCSPValues()) != null){
					valuesRefs = ocspValues.getEncapsulatedOCSPValue();
					for (int refNumber = 0; refNumber < valuesRefs.size(); refNumber++){
						Object obj;
						EncapsulatedPKIDataType nextObj = (EncapsulatedPKIDataType)valuesRefs.get(refNumber);
						// decodeOCSP may return either a bare BasicOCSPResponse or a full
						// OCSPResponse; in the second case the basic response is taken from it.
						obj = (Object)rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util.decodeOCSP(nextObj.getValue());
						OCSPResponse response = null;
						if (obj instanceof BasicOCSPResponse) {
							basicResp = (BasicOCSPResponse)obj;
							log.writeTrace(20, "Encontrado BasicOCSPResponse");
						}
						else {
							response = (OCSPResponse)obj;
							basicResp = (BasicOCSPResponse)response.getResponse();
							log.writeTrace(20, "Encontrado OCSPResponse");
						}
						// Control del numero de parametros correcto
						List ocspsRefs = revocationRefs.getOCSPRefs().getOCSPRef();
						// The size check repeats on each value; any difference between value and
						// reference counts fails with XMLCOMPONENT_VXXL_NUMO.
						if (valuesRefs.size() != revocationRefs.getOCSPRefs().getOCSPRef().size()){
							return new ResultInfo(true, "XMLCOMPONENT_VXXL_NUMO","El numero de referencias no coincide con el de los valores (OCSP).");
						}
						boolean verOCSPIgual = false;
						for (int i = 0; i < ocspsRefs.size(); i++){
							OCSPRefType controlOCSP = (OCSPRefType) ocspsRefs.get(i);
							// The responder name must equal the reference's ResponderID as an
							// exact string, unlike the Name comparison used for certificates.
							String certRefIssuer = basicResp.getResponderID().getName().getName();
							String certIdIssuer = controlOCSP.getOCSPIdentifier().getResponderID();
							log.writeTrace(20, "Comparamos Issuer " + certRefIssuer + " con " + certIdIssuer);
							if (certRefIssuer.equals(certIdIssuer)){
								
								Date certProducedAt = basicResp.getProducedAt();
								Date certIdProducedAt = controlOCSP.getOCSPIdentifier().getProducedAt().toGregorianCalendar().getTime();
								log.writeTrace(20, "Comparamos produced at " + certProducedAt + " con " + certIdProducedAt);
								// producedAt must match to the millisecond on both sides before
								// the digest is computed.
								if (certProducedAt.getTime() == certIdProducedAt.getTime()){
									// Comparacion de los digest
									String algorithm = controlOCSP.getDigestAlgAndValue().getDigestMethod().getAlgorithm();
									byte[] control = controlOCSP.getDigestAlgAndValue().getDigestValue();
									byte[] digest;
									// The digest covers whichever structure was encapsulated, the
									// full response when one was decoded and the basic response
									// otherwise, so it matches what the reference was computed
									// over.
									if(response != null )
										digest = SignedDoc.digest(response.getEncoded(), algorithm);
									else{
										digest = SignedDoc.digest(basicResp.getEncoded(), algorithm);
									}
									log.writeTrace(20, "Comparamos digests " + new String(control) + " con " + new String(digest));
									if (SignedDoc.compareDigests(control, digest)){
										log.writeTrace(20, "Coincidencia OCSP encontrada");
										// Valido y firmado correctamente
										boolean valido = false;
										// A digest match alone is not enough; the response must
										// also pass checkOCSPResponse, which receives the index of
										// the value rather than of the matching reference.
										valido = XAdESServerVerifier.checkOCSPResponse(basicResp, signature, refNumber);
										if (valido == false){
											log.writeTrace(20, "La Respuesta OCSP no es valida.");
											return new ResultInfo(true, "XMLCOMPONENT_VXXL_OCSPV","La Respuesta OCSP no es valida.");
										}
										ocspsValidos.add(Boolean.TRUE);
										verOCSPIgual = true;
										break;
									}
								}
							}
						}
						// If a value matches no reference the loop stops. For example, with two
						// values where the first matches nothing, no entry is counted, and 0
						// against 2 yields XMLCOMPONENT_VXXL_OCSP.
						if (verOCSPIgual == false) break; //No encontrada la correspondencia
					}
					if (ocspsValidos.size() != valuesRefs.size()){
						return new ResultInfo(true, "XMLCOMPONENT_VXXL_OCSP","No se ha podido validar la correspondencia de las referncias de revocacion con los valores.");
					}
				}
				////////////
				// CRLs
				////////////
				
				CRLValuesType crlValues = values.getCRLValues();
				ArrayList crlsValidos = new ArrayList();
				if (crlValues != null){
					valuesRefs = crlValues.getEncapsulatedCRLValue();
					for (int refNumber = 0; refNumber < valuesRefs.size(); refNumber++){
						EncapsulatedPKIDataType nextObj = (EncapsulatedPKIDataType)valuesRefs.get(refNumber);
						byte[] nextCRL = nextObj.getValue();
						// The CRL bytes are Base64-encoded again because decodificaCRL takes a
						// text form together with the configured providers.
						X509CRL actualCrl = Util.decodificaCRL(BASE64Encoder.encode(nextCRL), UtilProperties.getProviders());
						List crlRefs = revocationRefs.getCRLRefs().getCRLRef();
						
						// Control del numero de parametros correcto
						if (valuesRefs.size() != revocationRefs.getCRLRefs().getCRLRef().size()){
							return new ResultInfo(true, "XMLCOMPONENT_VXXL_NUMC","El numero de referencias no coincide con el de los valores (CRL).");
						}
						boolean verCRLIgual = false;
						for (int i = 0; i < crlRefs.size(); i++){
							CRLRefType controlCrl = (CRLRefType) crlRefs.get(i);
							// A CRL reference matches only on an exact issuer DN string, an equal
							// thisUpdate time, an equal CRL number and an equal digest, checked in
							// that order.
							String certCRL_Issuer = actualCrl.getIssuerDN().getName();
							String certRef_Issuer = controlCrl.getCRLIdentifier().getIssuer();
							log.writeTrace(20, "Comparamos issuer " + certCRL_Issuer + " con " + certRef_Issuer);
							if (certCRL_Issuer.equals(certRef_Issuer)){
								Date certCrl_Produced = actualCrl.getThisUpdate();
								Date certRef_Produced = controlCrl.getCRLIdentifier().getIssueTime().toGregorianCalendar().getTime();
								log.writeTrace(20, "Comparamos produced at " + certCrl_Produced + " " + certRef_Produced);
								if (certCrl_Produced.equals(certRef_Produced)){
									BigInteger certCrl_Number = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509CRL.getX509CRLNumber(actualCrl);
									BigInteger certRef_Number = controlCrl.getCRLIdentifier().getNumber();
									log.writeTrace(20, "Comparamos number " + certCrl_Number + " con " + certRef_Number);
									if (certCrl_Number.equals(certRef_Number)){
										// Comparacion de los digest
										String algorithm = controlCrl.getDigestAlgAndValue().getDigestMethod().getAlgorithm();
										byte[] control = controlCrl.getDigestAlgAndValue().getDigestValue();
										byte[] digest;
										digest = SignedDoc.digest(actualCrl.getEncoded(), algorithm);
										log.writeTrace(20, "Comparamos digest " + new String(digest) + " con " + new String(control));
										if (SignedDoc.compareDigests(control, digest)){
											log.writeTrace(20, "Coincidencia CRL encontrada");
											// Validar y Verificar CRL contra CA
											boolean valido = false;
											// Each matched CRL is also validated against its
											// issuing CA at the verification date held in the
											// signature's timing holder.
											valido = Util.validateAndVerifyCrl(actualCrl, ((SignatureTypeImpl)signature).getTimesInXades().getDateToVerifyWith(),true);
											if (valido == false){
												log.writeTrace(20, "La CRL no es valida.");
												return new ResultInfo(true, "XMLCOMPONENT_VXXL_CRLV","La CRL no es valida.");
											}
											crlsValidos.add(Boolean.TRUE);
											verCRLIgual = true;
											break;
										}
									}
								}	
							}
						}
						// As with OCSP, an unmatched CRL stops the loop and the count check below
						// reports XMLCOMPONENT_VXXL_CRLS.
						if (verCRLIgual == false) break;
					}
					if (crlsValidos.size() != valuesRefs.size()){
						return new ResultInfo(true, "XMLCOMPONENT_VXXL_CRLS","No se ha podido validar la correspondencia de las referncias de revocacion con los valores.");
					}
				}
				
			} else {
				log.writeTrace(20, "No encontrados los elementos pertenecientes a Xades XL.");
			}
		} catch (Exception e) {
			log.writeTrace(10, "Error " + TBSException.getStackTrace(e));
			return new ResultInfo(true, "XMLCOMPONENT_VXXL_ERR", "Error validando Xades XL: " + e.getMessage());
		}
		log.writeTrace(20, "Saliendo de verifyXadesXL");
		return new ResultInfo();
	}
	
	/**
	 * Checks that the archive time-stamp's Include URIs match exactly the set of elements it is
	 * expected to cover. Eight fixed elements are always required: SignedInfo, SignatureValue,
	 * KeyInfo, the first SignatureTimeStamp, both refs elements and both values elements. It also
	 * requires the refs time-stamps, the included SignedInfo references, non-data-file Objects and
	 * earlier archive time-stamps, while counter-signatures outside an Object add to the expected
	 * count. Only TransformerException is caught here; other exceptions reach the caller.
	 */
	public static ResultInfo verifyIncludesOfArchiveTimestamp(SignatureType signature, Object archiveTimeStamp, SignedDoc signedDoc)
	{	
		try{
			SignedInfoType signedInfo = signature.getSignedInfo();
			
			// The signature element is located by its Id in the original DOM, because Object and
			// counter-signature placement is read from the document tree.
			Node signatureNode = XMLUtil.getNodeById(signedDoc.getOriginalDocument(),signature.getId());
			
			// Qualified tag names are built from the document's prefixes; for example, prefix "ds"
			// gives "ds:Object".
			String objectTagName = signedDoc.getPrefixXMLSig() + (signedDoc.getPrefixXMLSig().equals("") ? "" : ":") + "Object"; 
			String QPTagName = signedDoc.getPrefixXades() + (signedDoc.getPrefixXades().equals("") ? "" : ":") + "QualifyingProperties";
			
			Vector objectNodes = XMLUtil.getChildElementsByTagName(signatureNode, objectTagName);
			Vector objectIdsOfExternalReferences = new Vector();
			Node objNode;
			Node objChildNode;
			String objNodeId;
			for (int i = 0; i < objectNodes.size(); i++){
				objNode = (Node)objectNodes.get(i);
				objChildNode = objNode.getFirstChild();
				// Se salta el texto (espacios) antes del primer elemento hijo
				while (objChildNode != null && objChildNode.getNodeType() != Node.ELEMENT_NODE)
					objChildNode = objChildNode.getNextSibling();
				// Objects that are empty or whose first element is not QualifyingProperties must
				// carry an Id. Only those whose Id is not a known data file are added to the set
				// the time-stamp must include.
				if(objChildNode == null || !objChildNode.getNodeName().equals(QPTagName)){
					Node objNodeIdAttr = objNode.getAttributes().getNamedItem("Id");
					if(objNodeIdAttr == null){
						log.writeTrace(10, "No encontrado atributo Id en el tag object.");
						return new ResultInfo(true, "XMLCOMPONENT_VXA_NOID","No encontrado atributo Id en el tag object.");
					}
					objNodeId = objNodeIdAttr.getNodeValue();
					if (signedDoc.getDataFileById(objNodeId) == null){
						objectIdsOfExternalReferences.add(objNodeId);
					}
				}
			}
			
			String signedInfoRefId = signedInfo.getId();
			String signatureValueRefId = signature.getSignatureValue().getId();
			String keyInfoRefId = signature.getKeyInfo().getId();
		
			QualifyingPropertiesType qualifyingProperties = ((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature));
			UnsignedSignaturePropertiesType unsignedProperties = qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
			
			if(unsignedProperties == null){
				qualifyingProperties.getUnsignedProperties().setUnsignedSignatureProperties(new ObjectFactory().createUnsignedSignaturePropertiesType());
			}
			
			List signatureTimestamps = unsignedProperties.getSignatureTimeStamp();
			CompleteCertificateRefsType completeCertificateRefs = unsignedProperties.getCompleteCertificateRefs();
			CompleteRevocationRefsType refsType = unsignedProperties.getCompleteRevocationRefs();
			CertificateValuesType certificateValues = ((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues();
			RevocationValuesType revocationValues = ((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues();
			List sigAndRefsTimeStamps = unsignedProperties.getSigAndRefsTimeStamp();
			List refsOnlyTimeStamps = unsignedProperties.getRefsOnlyTimeStamp();
			List counterSignatures = unsignedProperties.getCounterSignature();
			List archiveTimestamps = unsignedProperties.getArchiveTimeStamp();
			
			
			// Only the first SignatureTimeStamp counts toward the fixed eight; an empty list
			// throws and the exception propagates.
			String signatureTimeStampId = ((TimeStampType)signatureTimestamps.get(0)).getId();
			
			String completeCertificateRefsId = completeCertificateRefs.getId();
			String completeRevocationRefsId = refsType.getId();
			String certificateValuesId = certificateValues.getId();
			String revocationValuesId = revocationValues.getId();
			
			
			//Montamos todos los ids de las referencias AQUI
			Vector idsOfRefsTimeStampVector = new Vector();
			String idForRefsTimestamp;
			// SigAndRefsTimeStamps are preferred; RefsOnlyTimeStamps are used only when the former
			// are absent or empty, and every one used must carry an Id.
			if ( sigAndRefsTimeStamps == null || sigAndRefsTimeStamps.isEmpty())
			{
				for (int i = 0; i < refsOnlyTimeStamps.size(); i++)
				{	
					idForRefsTimestamp = ((TimeStampType)refsOnlyTimeStamps.get(i)).getId();
					
					if (idForRefsTimestamp==null) {
						log.writeTrace(10, "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma "+ signature.getId());
						return new ResultInfo(true, "XMLCOMPONENT_VXA_INC3", "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma "+ signature.getId());
					}
					
					idsOfRefsTimeStampVector.add(idForRefsTimestamp);
				}
			}
			else
			{
				for (int i = 0; i < sigAndRefsTimeStamps.size(); i++)
				{
					idForRefsTimestamp = ((TimeStampType)sigAndRefsTimeStamps.get(i)).getId();
					
					if (idForRefsTimestamp==null) {
						log.writeTrace(10, "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma "+ signature.getId());
						return new ResultInfo(true, "XMLCOMPONENT_VXA_INC2", "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma "+ signature.getId());
					}
					
					idsOfRefsTimeStampVector.add(idForRefsTimestamp);					
				}				
			}
			
			
			Vector idsOfCounterSignaturesVector = new Vector();
			Node counterSignatureNode;
			String counterSignatureId;
			// Counter-signatures whose parent is an Object element are left out; the others add
			// one each to the expected count.
			if ( counterSignatures != null)
			{		
				CounterSignatureType counterSignature;
				for (int i = 0; i < counterSignatures.size(); i++)
				{
					counterSignature = (CounterSignatureType)counterSignatures.get(i);
					counterSignatureId = counterSignature.getSignature().getId();
					counterSignatureNode = XMLUtil.getNodeById(signedDoc.getOriginalDocument(),counterSignatureId);
					
					//Solo se cuentan las contrafirmas que no tienen como padre un Object
					if(!counterSignatureNode.getParentNode().getNodeName().equals(objectTagName))
						idsOfCounterSignaturesVector.add(counterSignatureId);					
				}								
			}
			
			// Validamos los ids generales
			if( signedInfoRefId == null || signatureValueRefId == null || keyInfoRefId == null 
					|| signatureTimeStampId == null || completeCertificateRefsId == null 
					|| completeRevocationRefsId == null || certificateValuesId == null || revocationValuesId == null)
			{
				log.writeTrace(10, "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma "+ signature.getId());
				return new ResultInfo(true, "XMLCOMPONENT_VXA_INC4", "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma "+ signature.getId());
			}
			
			// These are the Include entries of the time-stamp under check, used both for the count
			// and for the membership tests below.
			List existingArchiveTimestampIncludes = ((TimeStampType)archiveTimeStamp).getInclude();
			
			// Validamos los references
			Vector idsOfSignedInfoReferencesVector = new Vector();
			log.writeTrace(20, "Mostramos todos los references de esta firma");
			ReferenceType thisReference;
			String referenceId;
			// A reference with an Id is matched by "#" plus its Id, for example Id "r1" against
			// Include "#r1"; one without an Id is matched by its URI as written. Unmatched
			// references are only logged and are not required.
			for (int i = 0; i < signedInfo.getReference().size(); i++)
			{		
			 	thisReference = (ReferenceType)signedInfo.getReference().get(i);
			 	log.writeTrace(20, "thisReference.getURI() de la firma: " + thisReference.getURI());
			 	log.writeTrace(20, "thisReference.getID() de la firma: " + thisReference.getId());
				 	if (thisReference.getId() != null)
				 	{
				 		
				 		boolean thisReferenceIsIncluded = false;
				 		IncludeType thisRefInclude;
				 		for (int j = 0; j < existingArchiveTimestampIncludes.size(); j++)
				 		{
				 			thisRefInclude = (IncludeType)existingArchiveTimestampIncludes.get(j);
				 			
				 			if (("#" + thisReference.getId()).equals(thisRefInclude.getURI()))
				 			{			 				
					 			thisReferenceIsIncluded = true;
					 			break;
				 			}
				 		}	
				 		
				 		if (thisReferenceIsIncluded)
				 		{	
				 			log.writeTrace(20, "Reference con id incluida: " + thisReference.getId());
					 		referenceId = thisReference.getId();
							idsOfSignedInfoReferencesVector.add(referenceId);		
				 		}
						else
						{
							log.writeTrace(20, "Reference con id no incluida: " + thisReference.getId());
						}
				 	}
				 	else
				 	{	
				 		boolean thisReferenceIsIncluded = false;
				 		IncludeType thisRefInclude;
				 		for (int j = 0; j < existingArchiveTimestampIncludes.size(); j++)
				 		{
				 			thisRefInclude = (IncludeType)existingArchiveTimestampIncludes.get(j);
				 			if (thisReference.getURI().equals(thisRefInclude.getURI()))
				 			{
				 				thisReferenceIsIncluded = true;
				 				break;
				 			}	
				 		}	
				 		
				 		if (thisReferenceIsIncluded)
				 		{	
				 			log.writeTrace(20, "Reference con uri incluida: " + thisReference.getURI());
					 		referenceId = thisReference.getURI();
							idsOfSignedInfoReferencesVector.add(referenceId);						
				 		}
						else
						{
							log.writeTrace(20, "Reference con uri no incluida: " + thisReference.getURI());
						}						
				 	}		
			}	
			
			//Montamos los ids de los arhciveTimestamps anteriores
			String archiveTimeStampId = ((TimeStampType)archiveTimeStamp).getId();
			String previousArchiveTimeStampId;
			Vector idsOfPreviousArchiveTimeStampsVector = new Vector();
			// Earlier archive time-stamps are those listed before this one, relying on the list
			// being in creation order. Each one must appear as an Include "#id"; a duplicated
			// Include adds twice and fails the size check.
			if (existingArchiveTimestampIncludes != null && archiveTimestamps != null)
			{
				Object previousTimeStamp;
				List actualIds = new ArrayList(0);	
				boolean noMasIncludes = false;
				for (int j = 0; j < archiveTimestamps.size() && (noMasIncludes == false); j++)
				{
					previousTimeStamp = (Object)archiveTimestamps.get(j);
					previousArchiveTimeStampId = ((TimeStampType)previousTimeStamp).getId();
					if (!archiveTimeStampId.equals(previousArchiveTimeStampId))
					{
						log.writeTrace(20, "Añadido " + previousArchiveTimeStampId);
						actualIds.add(previousArchiveTimeStampId);
					}
					else {
						noMasIncludes = true; //Los timestamps se meten en orden por lo que cuando llegamos a nuestro id, han acabado los previos			
					}
				}
				
				String includeId = null;
				IncludeType currentInclude;
				for (int idIndex = 0; idIndex < actualIds.size(); idIndex++){
					includeId = (String)actualIds.get(idIndex);
					for (int includeIndex = 0; includeIndex < existingArchiveTimestampIncludes.size(); includeIndex++){
						currentInclude = (IncludeType)existingArchiveTimestampIncludes.get(includeIndex);
						if (currentInclude != null && currentInclude.getURI().equals("#" + includeId)){
							log.writeTrace(20, "Verificado include " + currentInclude.getURI());
							idsOfPreviousArchiveTimeStampsVector.add(includeId);
						}
					}
				}
				if (idsOfPreviousArchiveTimeStampsVector.size() != actualIds.size()){
					log.writeTrace(10, "No se han verificado todos los includes del ArchiveTimeStamp: " + archiveTimeStampId);
					return new ResultInfo(true, "XMLCOMPONENT_VXA_INC4", "No se han verificado todos los includes del ArchiveTimeStamp: " + archiveTimeStampId);
				}
				
			}
			
			int realIncludeLength = existingArchiveTimestampIncludes.size();
			// Eight fixed elements plus the variable groups; for example, one SigAndRefsTimeStamp,
			// two included references and one earlier archive time-stamp give 8+1+2+1 = 12.
			int expectedIncludeLength = 8 + idsOfRefsTimeStampVector.size() + idsOfCounterSignaturesVector.size()+ idsOfSignedInfoReferencesVector.size() + objectIdsOfExternalReferences.size()+idsOfPreviousArchiveTimeStampsVector.size();
			log.writeTrace(20, "El nº de includes del ArchiveTimeStamp " + expectedIncludeLength + ", Hay " + realIncludeLength + ". Firma "+ signature.getId());
			// The count must match exactly, so an extra or missing Include fails with
			// XMLCOMPONENT_VXA_INC4 before any membership test.
			if (realIncludeLength != expectedIncludeLength)
			{
				log.writeTrace(10, "No se soportan timestamps (ArchiveTimeStamp) con ese numero de includes. Debe "+ expectedIncludeLength+", Hay " + realIncludeLength + ". Firma "+ signature.getId());
				return new ResultInfo(true, "XMLCOMPONENT_VXA_INC4", "No se soportan timestamps (ArchiveTimeStamp) con ese numero de includes. Debe "+ expectedIncludeLength+", Hay " + realIncludeLength + ". Firma "+ signature.getId());
			}
			
			// Here we have to check if all the Includes are into the existingArchiveTimestampIncludes
			HashMap includeIdsMap = new HashMap();
			for (int i = 0; i < existingArchiveTimestampIncludes.size(); i++)
			{
				// Map keys drop the first character of each Include URI, assuming a leading "#",
				// so they can be looked up by bare Id.
				includeIdsMap.put(((IncludeType)existingArchiveTimestampIncludes.get(i)).getURI().substring(1), Boolean.TRUE );
			}
	
			boolean allReferencesAreIncludedTmp = false;
			
			// Each fixed element counts as included only if its Id is a key of the map.
			boolean includesSignedInfoId = (includeIdsMap.get(signedInfoRefId) == null) ? false : true;
			boolean includesSignatureValueId = (includeIdsMap.get(signatureValueRefId) == null) ? false : true;
			boolean includesKeyInfoId = (includeIdsMap.get(keyInfoRefId) == null) ? false : true;
			boolean includesSigAndRefsTimeStampId = (includeIdsMap.get(signatureTimeStampId) == null) ? false : true;
			boolean includesCompleteCertificateRefsId = (includeIdsMap.get(completeCertificateRefsId) == null) ? false : true;
			boolean includesCompleteRevocationRefsId = (includeIdsMap.get(completeRevocationRefsId) == null) ? false : true;
			boolean includesCertificateValuesId = (includeIdsMap.get(certificateValuesId) == null) ? false : true;
			boolean includesRevocationValuesId = (includeIdsMap.get(revocationValuesId) == null) ? false : true;

			allReferencesAreIncludedTmp = includesSignedInfoId && 
																		includesSignatureValueId && 
																		includesKeyInfoId && 
																		includesSigAndRefsTimeStampId && 
																		includesCompleteCertificateRefsId && 
																		includesCompleteRevocationRefsId &&
																		includesCertificateValuesId &&
																		includesRevocationValuesId;
			String originalId;
			for (int i = 0; i < idsOfSignedInfoReferencesVector.size(); i++)
			{
				originalId = (String)idsOfSignedInfoReferencesVector.get(i);
				// Reference entries recorded by URI still carry their "#", which is removed so
				// they match the stripped map keys.
				if (originalId.startsWith("#")){
					originalId = originalId.substring(1);
				}
				allReferencesAreIncludedTmp = allReferencesAreIncludedTmp && (includeIdsMap.get(originalId) != null) ? true : false;
				log.writeTrace(30, "includeIdsMap: " + originalId);
				log.writeTrace(30, "Existe includeIdsMap: " + (includeIdsMap.get(originalId) != null));
			}
			
			for (int i = 0; i < idsOfRefsTimeStampVector.size(); i++)
			{
				// Every refs time-stamp Id collected above must also be present, or the whole
				// check fails.
				allReferencesAreIncludedTmp = allReferencesAreIncludedTmp && (includeIdsMap.get(idsOfRefsTimeStampVector.get(i)) != null);
				log.writeTrace(30, "Existe idsOfRefsTimeStampVector: " + idsOfRefsTimeStampVector.get(i));
			}
						
			// The same applies to non-data-file Object Ids gathered from the signature element.
			for (int i = 0; i < objectIdsOfExternalReferences.size(); i++)
			{
				allReferencesAreIncludedTmp = allReferencesAreIncludedTmp && (includeIdsMap.get(objectIdsOfExternalReferences.get(i)) != null);
			}
			
			if (!allReferencesAreIncludedTmp)
			{
				log.writeTrace(10, "No se soportan timestamps (ArchiveTimeStamp) sin includes a los elementos. Firma "+ signature.getId());
				return new ResultInfo(true, "XMLCOMPONENT_VXA_INC3", "No se soportan timestamps (ArchiveTimeStamp) sin includes a los elementos. Firma "+ signature.getId());
			}				
			
		}
		catch (TransformerException exception)
		{
			log.writeTrace(10, "Error buscando el nodo signature: " + TBSException.getStackTrace(exception));
			return new ResultInfo(true, "XMLCOMPONENT_VXA_ERR", "Error buscando el nodo signature: " + exception.getMessage());
		}
		
		return new ResultInfo();
	}

	/**
	 * Returns false when a KeyInfo issuer and serial or SKI, or the first SigningCertificate
	 * CertID, disagrees with cert. When neither a valid CertID nor a SignedInfo reference to the
	 * KeyInfo was found, the result depends only on whether a SigningCertificate element exists.
	 * Exceptions inside the try give false; the final lookup runs outside it.
	 */
	public static boolean verifySigningCert(SignatureType signature, X509Certificate cert){
		boolean signingCertByKey = false;
		boolean signingCertByRef = false;
		boolean referenceToSigningCertFound = false;
		try {
			X509DataType x509DataType = null;
			X509IssuerSerialType issuerSerial = null;
			
			//Verificamos por sus identificadores de cert en keyinfo
			if ((x509DataType = (UtilXMLDSig.getX509Data(signature.getKeyInfo()))) != null){
				if (((issuerSerial = UtilXMLDSig.getX509IssuerSerial(x509DataType)) != null) && issuerSerial.getX509IssuerName() != null && issuerSerial.getX509SerialNumber() != null){
					// The issuer is taken from the first SigningCertificate CertID while the
					// serial is taken from KeyInfo, and both must equal cert's values.
					if (((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties().getSigningCertificate() != null && !((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties().getSigningCertificate().getCert().isEmpty())
					{		
						if (!new Name(((CertIDType)((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties().getSigningCertificate().getCert().get(0)).getIssuerSerial().getX509IssuerName()).equals(new Name(cert.getIssuerDN().getName()))){
							return false;
						}
						
						if (!UtilXMLDSig.getX509IssuerSerial(UtilXMLDSig.getX509Data(signature.getKeyInfo())).getX509SerialNumber().equals(cert.getSerialNumber()))
						{
							return false;
						}
					}
				}
			}
			// verificado si esta en el keyInfo
			
			if (UtilXMLDSig.getX509SKI(UtilXMLDSig.getX509Data(signature.getKeyInfo())) != null){
				byte[] skiSubject = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(cert);
				if (skiSubject == null) return false;
				if (!SignedDoc.compareDigests(UtilXMLDSig.getX509SKI(UtilXMLDSig.getX509Data(signature.getKeyInfo())), skiSubject)){
					return false;
				}
			}
	
			CertIDType certID = null;
			// A certificate embedded in KeyInfo counts as referenced only if some SignedInfo
			// Reference URI equals "#" plus the KeyInfo Id; a KeyInfo without Id never counts.
			signingCertByKey = (UtilXMLDSig.getSignersCertificate(signature.getKeyInfo()) != null?true:false);
			String keyInfoID = null;
			
			if(signingCertByKey){
				log.writeTrace(20, "Encontrado Ceritificado de firmante en KeyInfo" + UtilXMLDSig.getSignersCertificate(signature.getKeyInfo()).getSubjectDN());
				keyInfoID = signature.getKeyInfo().getId();
				if (keyInfoID != null){
					ReferenceType actualRef;
					for (int i = 0; i < signature.getSignedInfo().getReference().size(); i++){
						actualRef = (ReferenceType) signature.getSignedInfo().getReference().get(i);
						if (actualRef.getURI().equals("#" + keyInfoID)){
							referenceToSigningCertFound = true;
							continue;
						}
					}
				}
			}
			
			//Si xadesBES o superior, se verifica el SigningCertificate de las propiedades
			if (((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties() != null){	
				if (((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties().getSigningCertificate() != null)
				{
					// Only the first CertID is used; an empty Cert list throws here and the method
					// returns false.
					certID = (CertIDType) ((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties().getSigningCertificate().getCert().get(0);
				}
				// The issuer, serial and digest checks run only when the CertID carries a digest
				// value, an issuer name and a serial number.
				if (certID != null
						&& certID.getCertDigest().getDigestValue() != null 
						&& certID.getIssuerSerial().getX509IssuerName() != null 
						&& certID.getIssuerSerial().getX509SerialNumber() != null)
				{
					log.writeTrace(20, "Encontrada referencia al certificado en SignedProperties");
					byte[] certDigest = certID.getCertDigest().getDigestValue();
					String issuer = certID.getIssuerSerial().getX509IssuerName();
					BigInteger serial = certID.getIssuerSerial().getX509SerialNumber();
					
					Name tmpIssuer = new Name(issuer);
					if (!new Name(cert.getIssuerDN().getName()).equals(tmpIssuer)){
						return false;
					}
					
					if (!serial.equals(cert.getSerialNumber()))
					{
						return false;
					}
					// The certificate is hashed with the CertID's own algorithm, and the digest
					// must equal the stored one.
					if(!SignedDoc.compareDigests(certDigest, SignedDoc.digest(cert.getEncoded(), certID.getCertDigest().getDigestMethod().getAlgorithm())))
					{
						return false;
					}
					signingCertByRef = true;
				}
			}
		} catch (Exception e) {
			log.writeTrace(10, "Error " + TBSException.getStackTrace(e));
			return false;
		}
		
		// This fallback only tests whether a SigningCertificate element exists, so
		// signingCertByKey on its own does not affect the result.
		if (!signingCertByRef && !referenceToSigningCertFound)
		{
			if (((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties().getSigningCertificate() != null)
			{					
				return true;
			}
			else
			{
				return false;
			}
		}
		return true;
	}	
	
	/**
	 * Verifies the time-stamp token only after the Include check succeeds. On an include error the
	 * returned object carries only that ResultInfo, with no time-stamp details set. complex is
	 * passed through unchanged to TimeStampWrapper.verifyTimeStampGeneralized.
	 */
	public static ResultVerifyTimeStampInfo verifyArchiveTimeStamp(int signatureNumber, Object archiveTimeStamp, SignedDoc signedDoc, boolean complex) throws Exception
	{	
		ResultVerifyTimeStampInfo resultVerifyTimeStampInfo = new ResultVerifyTimeStampInfo();
		ResultInfo resultInfo = verifyIncludesOfArchiveTimestamp(signedDoc.getSignature(signatureNumber), archiveTimeStamp, signedDoc);
		if (resultInfo.getError()){
			resultVerifyTimeStampInfo.setResultInfo(resultInfo);
		}
		else{
			resultVerifyTimeStampInfo  = TimeStampWrapper.verifyTimeStampGeneralized(signatureNumber, archiveTimeStamp, signedDoc, 5, complex);
		}
		
		return resultVerifyTimeStampInfo;
	}
	
}

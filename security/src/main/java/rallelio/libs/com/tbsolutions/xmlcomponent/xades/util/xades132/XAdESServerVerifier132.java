/*
 * Static verification steps for XAdES 1.3.2 signatures. Each method returns either a ResultInfo,
 * where the first constructor argument true marks a failure and carries a code and message, or a
 * plain boolean. verifyXadesBes runs first: it checks the signing certificate through
 * verifySigningCert, checks the signing time against a reference date, and checks any
 * AllDataObjectsTimeStamp. It records the signing time and the timestamp generation dates in the
 * TimesInXades object of the SignatureTypeImpl. verifyXadesXL later reads getDateToVerifyWith from
 * that same object when it validates each CRL. verifyXadesC matches CompleteCertificateRefs
 * against the CA chain, verifyXadesXL matches encapsulated OCSP and CRL values against
 * CompleteRevocationRefs, and verifyArchiveTimeStamp checks an ArchiveTimeStamp's Include list
 * before the cryptographic check is handed to TimeStampWrapper.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades132;

import java.math.BigInteger;
import java.net.URI;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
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
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXades132;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.AnyType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertificateValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteCertificateRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CounterSignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IncludeType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.RevocationValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.XAdESTimeStampType;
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

public class XAdESServerVerifier132 {

    /**
     * One logger shared by every static method. Level 10 is used for failures, 20 for progress and
     * results, and 30 for entry, exit and per-comparison detail.
     */
    private static Log log = UtilLogs.getLog(XAdESServerVerifier132.class);

    /**
     * Runs three checks in a fixed order and returns the first failure as an error ResultInfo with
     * its own code. The checks are: the signing certificate reference (NSC), the signing time
     * against calendar (FFNV), and the AllDataObjectsTimeStamps (TSNV). A no-argument ResultInfo
     * means success. index is used only for timestamp verification and error messages, and cert is
     * the certificate that the SigningCertificate and KeyInfo are compared with.
     */
    public static ResultInfo verifyXadesBes(SignatureType signature,
                                            boolean verifyTimeStamps,
                                            int index,
                                            X509Certificate cert,
                                            Date calendar,
                                            SignedDoc signedDoc,
                                            Boolean disableVerifySigningDate) {
        log.writeTrace(30, "Entrando en verifyXadesBes");

        try {

            // 1 Verificamos el SigningCertificate
            if (!verifySigningCert(signature, cert)) {
                log.writeTrace(10, "No se encuentra el SigningCertificate ni la referencia al certifcado");
                // verifySigningCert returns false both for a missing reference and for a
                // mismatching one, so this single code covers every case where the certificate is
                // not tied to the signature.
                return new ResultInfo(true, "XMLCOMPONENT_VXB_NSC", "No se encuentra el SigningCertificate ni la referencia al certificado.");
            }

            // 2 Verificamos la fecha de la firma
            SignedSignaturePropertiesType signedSignatureProperties = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties();
            if(signedSignatureProperties != null) {
                if(signedSignatureProperties.getSigningTime() != null) {
                    // The XMLGregorianCalendar SigningTime is turned into a java.util.Date so it
                    // can be compared with calendar and stored in TimesInXades.
                    Date signingDateCalendar = signedSignatureProperties.getSigningTime().toGregorianCalendar().getTime();
                    if(signingDateCalendar != null) {
                        boolean validateSigningDate = true;
                        // Validation is switched off only when disableVerifySigningDate is
                        // Boolean.TRUE; null and FALSE both keep it on. Even with validation off,
                        // the signing time is still stored in the signature's TimesInXades after
                        // this block.
                        if(disableVerifySigningDate != null  && disableVerifySigningDate) {
                            validateSigningDate = false;
                        }
                        // Util.validateDate receives the signing time, the reference date calendar
                        // and 5L; a false result rejects the signature with XMLCOMPONENT_VXB_FFNV
                        // before any timestamp is looked at.
                        if(validateSigningDate && !Util.validateDate(signingDateCalendar, calendar, 5L)) {
                            log.writeTrace(10, "La fecha de la firma no es válida: " + signingDateCalendar);
                            return new ResultInfo(true, "XMLCOMPONENT_VXB_FFNV","La fecha de la firma no es válida.");
                        }
                    } else {
                        log.writeTrace(20, "No se validará el SigningTime");
                    }
                    //añadimos el signing time al SignatureType
                    ((SignatureTypeImpl)signature).getTimesInXades().setSigningTime(signingDateCalendar);
                }
            }
            // 3 Verificamos el TimeStamp de los AllDataObjects
            if (verifyTimeStamps) {
                // The AllDataObjectsTimeStamp step runs only when the caller asked for timestamp
                // checks and SignedDataObjectProperties exists. A signature without data object
                // properties passes this step with nothing checked.
                if(((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedDataObjectProperties()!= null){

                    // The timestamps are copied into a new ArrayList, so the loop walks a snapshot
                    // of the list returned by the JAXB getter.
                    ArrayList incl = new ArrayList(((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedDataObjectProperties().getAllDataObjectsTimeStamp());
                    for (int j = 0; j < incl.size(); j++) {
                        Object timeStamp = incl.get(j);
                        // Null entries in the list are skipped rather than treated as failures.
                        if (timeStamp != null) {
                            ResultVerifyTimeStampInfo timeResult = new ResultVerifyTimeStampInfo();
                            timeResult.setResultInfo(new ResultInfo());
                            // Each timestamp is verified against signedDoc with the signature
                            // index. It passes 10L, and true in the position where
                            // verifyArchiveTimeStamp forwards its noOCSP flag.
                            timeResult = TimeStampWrapper.verifyTimeStampGeneralized(index, timeStamp, signedDoc, 10L,true);

                            // The first invalid timestamp stops the loop with
                            // XMLCOMPONENT_VXB_TSNV. Generation dates of timestamps already
                            // accepted stay appended to AllDataObjectsTS, while each valid one
                            // adds its date just below.
                            if (timeResult.getResultInfo().getError()) {
                                log.writeTrace(10, "Timestamp (AllDataObjectsTimeStamp) no valido para la firma "+ signature.getId() + ". " + timeResult.getResultInfo().getMessage());
                                return new ResultInfo(true, "XMLCOMPONENT_VXB_TSNV", "Timestamp (AllDataObjectsTimeStamp) no valido para la firma "+ signature.getId() + ". " + timeResult.getResultInfo().getMessage());
                            }
                            //añadimos el allDataObjectsTimeStamp al SignatureType
                            ((SignatureTypeImpl)signature).getTimesInXades().getAllDataObjectsTS().add(timeResult.getTimeStampInfo().getTimeStampGenerationDate());
                        }
                    }
                }
            } else {
                // When verifyTimeStamps is false, the AllDataObjectsTimeStamps are neither
                // verified nor recorded in TimesInXades.
                log.writeTrace(20, "No se verifica timestamp, no se verifica AllDataObjectsTimeStamp del Xades BES.");
            }

        } catch (Exception e) {
            // Any exception from the three steps lands here, including a missing
            // QualifyingProperties during the certificate or date steps. The message always names
            // the AllDataObjectsTimeStamp together with index.
            log.writeTrace(10, "Error obteniendo el Timestamp (AllDataObjectsTimeStamp)"+ index + ". " + TBSException.getStackTrace(e));
            return new ResultInfo(true, "XMLCOMPONENT_VXB_ERR", "Error obteniendo el Timestamp (AllDataObjectsTimeStamp) "+ index + ". " + e.getMessage());
        }
        log.writeTrace(30, "Saliendo de verifyXadesBes");
        // Reached only when every enabled step passed.
        return new ResultInfo();
    }


    /**
     * Se encarga de verificar los CA's intermedios
     */
    public static boolean verifyXadesC(SignatureType signature,
                                       Vector cas,
                                       SignedDoc signedDoc) {
        // Checks the XAdES-C certificate references only when getSignatureSubType132 reports a
        // value of at least 4; below that it logs and returns true. It returns false when the CAs
        // do not form a path, when the reference count differs from the CA count, when any
        // reference matches no CA by issuer DN, serial number and certificate digest, or when an
        // exception occurs.
        log.writeTrace(30, "Entrando en verifyXadesC ");

        try {
            /* 4 - Verificamos el Xades-C */
            // 4.1 Miramos que venga el completeCertificateRefs
            // 4.2 Miramos que vengan referencias a todos los CAs que componen el path
            if (signedDoc.getSignatureSubType132(signature) >= 4) {
                // The presized array is filled from the cas Vector, and the cast gives a typed
                // X509Certificate array for arrangeCertificateChain.
                X509Certificate[] caArray = new X509Certificate[cas.size()];
                caArray = (X509Certificate[]) cas.toArray(caArray); // A ver si estan bien situados los CAs
                // arrangeCertificateChain is called with false, and a null result is taken to mean
                // the CAs cannot be ordered into a certification path.
                caArray = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util.arrangeCertificateChain(caArray,false);

                // An unorderable chain fails before the CompleteCertificateRefs element is even
                // read.
                if (caArray == null) {
                    log.writeTrace(10, "Los certificados no conforman una ruta de certificacion valida.");
                    return false;
                }
                // If UnsignedProperties or CompleteCertificateRefs is absent, the resulting
                // NullPointerException is caught below and the method returns false.
                CompleteCertificateRefsType completeCertificateRefs = UtilXades132.getCompleteCertificateRefs(((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties().getUnsignedSignatureProperties());
                List cert = completeCertificateRefs.getCertRefs().getCert();

                // The counts must be exactly equal. For example, three CAs with two references
                // fail here even if both references would match, and so do two CAs with three
                // references.
                if (cert.size() != cas.size()) {
                    log.writeTrace(10, "El numero de referencias no coincide con el numero de CAs en el path");
                    return false;
                }
                // One Boolean.TRUE is added per reference that found a matching CA, so its size
                // counts matched references.
                Vector refCounter = new Vector();
                // The label lets a successful match jump straight to the next reference. A
                // reference that falls out of the inner loop without a match makes the whole
                // method return false.
                nextRef:
                for (int i = 0; i < cert.size(); i++) {
                    CertIDType certRef = (CertIDType) cert.get(i);
                    for (int cc = 0; cc < caArray.length; cc++) {
                        // 4.3 Mirar si coincide con alguno de los CAs
                        log.writeTrace(30,
                                "Comparando ref " + i + " cert = " + cc);
                        X509Certificate thisCA = (X509Certificate) cas.get(cc);
                        // ref1 is the issuer named in the reference and ref2 the issuer DN of the
                        // CA being tried. The reference identifies a CA certificate by its issuer
                        // plus its own serial number.
                        String ref1 = certRef.getIssuerSerial().getX509IssuerName();
                        String ref2 = thisCA.getIssuerDN().getName();
                        // The issuer names are compared as distinguished names, so two textual
                        // forms of the same DN match.
                        if (new Name(ref1).equals(new Name(ref2))) {
                            BigInteger ref3 = certRef.getIssuerSerial().getX509SerialNumber();
                            BigInteger ref4 = thisCA.getSerialNumber();
                            // BigInteger.equals compares numeric value, so the same serial written
                            // with different leading zeros still matches.
                            if (ref4.equals(ref3)) {
                                // 4.4 Verificamos el CERTDIGEST
                                byte[] nowDone = SignedDoc.digest(thisCA.getEncoded(), certRef.getCertDigest().getDigestMethod().getAlgorithm());
                                byte[] stored = certRef.getCertDigest().getDigestValue();
                                // Only a digest match counts. A reference whose issuer and serial
                                // match but whose digest differs keeps searching the remaining
                                // CAs.
                                if (SignedDoc.compareDigests(nowDone, stored)) {
                                    log.writeTrace(20, "Encontrada coincidencia");
                                    refCounter.add(Boolean.TRUE);
                                    continue nextRef;
                                }
                                // The digests are raw bytes turned into Strings only for the
                                // trace, so the output may not be readable.
                                log.writeTrace(30, "Comparacion de los digests no satisfactoria para el certificado " + new String(nowDone) + " != "+ new String(stored));

                            } else {
                                log.writeTrace(30, "Comparacion no satisfactoria entre " +  ref3 + " y " + ref4);
                            }
                        } else {
                            log.writeTrace(30, "Comparacion no satisfactoria entre " +  ref1 + " y " + ref2);
                        }
                    }
                    // ninguna CA coincide con esta referencia
                    return false;
                }
                if(refCounter.size() != cert.size()) {
                    return false;
                }
            } else {
                // Signatures below the threshold skip every XAdES-C check and the method still
                // returns true.
                log.writeTrace(20, "No encontrados los elementos pertenecientes a Xades C.");
            }

        } catch (Exception e) {
            log.writeTrace(10, "Error "+TBSException.getStackTrace(e));
            // Any exception, including a missing CompleteCertificateRefs or CertDigest, makes the
            // certificate references count as not verified.
            return false;
        }

        log.writeTrace(30, "Saliendo de verifyXadesC");
        return true;
    }


    /**
     * Se encarga de verificar el XadesEPES
     */
    public static boolean verifyXadesEPES(SignatureType signature, String id) {
        // Verifies the SignaturePolicyIdentifier. With none present or with an implied policy it
        // returns true. Otherwise it fetches the policy document by URI, applies any listed
        // transforms, digests the bytes with the SigPolicyHash algorithm and returns whether that
        // digest equals the stored one. Exceptions give false.
        log.writeTrace(30, "Entrando en verifyPolicy");
        boolean retorno = true;
        try {

            SignedSignaturePropertiesType props = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties();
            SignaturePolicyIdentifierType spi = props.getSignaturePolicyIdentifier();

            if (props != null && spi != null) {

                // An implied policy has no document to hash, so it is accepted without any digest
                // work.
                if (spi.getSignaturePolicyImplied() != null) {
                    log.writeTrace(20, "La poitica es implicita. Politica verificada.");
                    log.writeTrace(30, "Saliendo de verifyPolicy");
                    retorno = true;
                } else {

                    // The algorithm URI and the expected digest both come from SigPolicyHash
                    // inside SignaturePolicyId.
                    String algorithm = spi.getSignaturePolicyId().getSigPolicyHash().getDigestMethod().getAlgorithm();
                    byte[] storedDigestValue = spi.getSignaturePolicyId().getSigPolicyHash().getDigestValue();

                    // getPolicyUri prefers a URI found among the SigPolicyQualifiers and falls
                    // back to the SigPolicyId identifier.
                    String nombre = getPolicyUri(spi);

                    // getPolicyContent fetches the policy bytes for that URI. The encoding read
                    // from them, with "UTF-8" given to XMLUtil.getEncoding as second argument, is
                    // used only if the bytes are canonicalized.
                    byte[] nodeBytes = SignaturePolicyIdentifierWrapper.getPolicyContent(nombre);
                    String encoding = XMLUtil.getEncoding(nodeBytes,"UTF-8");

                    // 1.4 Genero el Digest, teniendo en cuenta el transform si hubiera
                    TransformsType transforms = spi.getSignaturePolicyId().getTransforms();

                    // Canonicalization runs only when at least one Transform is listed. With a
                    // null or empty Transforms element, the raw fetched bytes are hashed as they
                    // are.
                    if (transforms != null && transforms.getTransform() != null){
                        if (transforms.getTransform().size()>0) {
                            nodeBytes = XMLCanonicalizer.canonicalizeXML(nodeBytes,transforms.getTransform(),encoding, null);
                        }
                    }

                    byte[] nowDoneDigest = SignedDoc.digest(nodeBytes, algorithm);
                    log.writeTrace(30, "storedDigestValue = " + BASE64Encoder.encode(storedDigestValue));
                    log.writeTrace(30, "nowDoneDigest = " + BASE64Encoder.encode(nowDoneDigest));
                    // The result of the digest comparison becomes the return value, so a mismatch
                    // returns false without an error trace.
                    retorno = SignedDoc.compareDigests(storedDigestValue, nowDoneDigest);
                }
            } else {
                // A signature without a SignaturePolicyIdentifier is treated as plain BES here and
                // passes.
                log.writeTrace(20, "Nada que verificar");
            }

        } catch (Exception e) {
            log.writeTrace(10, "Error "+TBSException.getStackTrace(e));
            return false;
        }
        log.writeTrace(30, "Saliendo de verifyPolicy con digest iguales? " + retorno);
        return retorno;
    }

    private static String getPolicyUri(SignaturePolicyIdentifierType spi){
        String uri = null;
        // A missing SigPolicyQualifiers element gives a null list, which skips the scan and goes
        // straight to the identifier fallback.
        List<AnyType> qualifiers = spi.getSignaturePolicyId().getSigPolicyQualifiers() == null ? null : spi.getSignaturePolicyId().getSigPolicyQualifiers().getSigPolicyQualifier();
        if (qualifiers != null && qualifiers.size() > 0) {
            for (int i = 0; i < qualifiers.size(); i++) {
                AnyType anyType = qualifiers.get(i);
                List<Object> list = anyType.getContent();
                if (list != null && list.size() > 0) {
                    for (int k = 0; k < list.size(); k++) {
                        JAXBElement jaxbElement = (JAXBElement)list.get(k);
                        if (jaxbElement != null) {
                            try {
                                // A value that is not a String throws ClassCastException, and a
                                // malformed string throws URISyntaxException. Both are caught by
                                // the Throwable handler, which logs the problem and moves on to
                                // the next content item.
                                URI uri2 = new URI((String) jaxbElement.getValue());
                                uri = uri2.toString();
                                break;
                            } catch (Throwable th) {
                                log.writeTrace(30, "URI no encontrada en qualifiers");

                            }
                        }
                    }
                }
            }
        }
        // The identifier fallback applies only when no qualifier produced a URI.
        if(uri == null){
            uri = spi.getSignaturePolicyId().getSigPolicyId().getIdentifier().getValue();
        }
        return uri;
    }

    /**
     * Se encarga de verificar el Xades-XL
     */
    public static ResultInfo verifyXadesXL(SignatureType signature, SignedDoc signedDoc) {

        // Checks XAdES-XL revocation data only when getSignatureSubType132 reports more than 8.
        // Each encapsulated OCSP value, and then each encapsulated CRL value, must match one
        // reference in CompleteRevocationRefs by issuer, time (plus number for CRLs) and digest,
        // and must then pass validity checks. Each failure has its own code, and any exception
        // becomes XMLCOMPONENT_VXXL_ERR.
        log.writeTrace(20, "Entrando en verifyXadesXL");
        // 1. Verificamos la extension XL - Tiene que venir minimo hasta XL
        if (signedDoc.getSignatureSubType132(signature) > 8) {

            try {
                // Both the references and the values come from the unsigned signature properties.
                // If RevocationValues is missing, the next dereference throws and the method
                // reports XMLCOMPONENT_VXXL_ERR.
                CompleteRevocationRefsType completeRevocationRefs = UtilXades132.getCompleteRevocationRefs(((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties().getUnsignedSignatureProperties());
                RevocationValuesType revocationValues = UtilXades132.getRevocationValues(((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties().getUnsignedSignatureProperties());
                // Gets one Boolean.TRUE per OCSP value matched and accepted, so its size is
                // compared with the number of values after the loop.
                ArrayList arrOCSP = new ArrayList();
                OCSPValuesType thisOCSPvalues = revocationValues.getOCSPValues();
                // OCSPValues is optional; without it the OCSP checks are skipped and only CRLs are
                // examined.
                if(thisOCSPvalues != null){

                    List encapsulatedOCSPValue = thisOCSPvalues.getEncapsulatedOCSPValue();

                    // The label lets a matched and valid value skip the remaining references and
                    // move to the next value.
                    nextOcspValue:
                    for (int i = 0; i < encapsulatedOCSPValue.size(); i++) {
                        EncapsulatedPKIDataType enc = (EncapsulatedPKIDataType) encapsulatedOCSPValue.get(i);
                        // decodeOCSP returns either a BasicOCSPResponse or a full OCSPResponse.
                        // Any other type fails the cast in the else branch and ends up in the
                        // catch block.
                        Object object = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util.decodeOCSP(enc.getValue());
                        BasicOCSPResponse thisOne = null;
                        OCSPResponse response = null;
                        if (object instanceof BasicOCSPResponse) {
                            thisOne = (BasicOCSPResponse) object;
                            log.writeTrace(20, "Encontrado BasicOCSPResponse");
                        } else {
                            response = (OCSPResponse) object;
                            // For a full OCSPResponse, the inner basic response is used for the
                            // comparisons, while response stays set so that the digest below is
                            // taken over the full encoding.
                            thisOne = (BasicOCSPResponse) response.getResponse();
                            log.writeTrace(20, "Encontrado OCSPResponse");
                        }
                        List ocspRef = completeRevocationRefs.getOCSPRefs().getOCSPRef();

                        // The count check sits inside the loop but decides on the first value. For
                        // example, two OCSP values with one OCSPRef fail with
                        // XMLCOMPONENT_VXXL_NUMO before any matching.
                        if (encapsulatedOCSPValue.size() != completeRevocationRefs.getOCSPRefs().getOCSPRef().size()) {
                            return new ResultInfo(true, "XMLCOMPONENT_VXXL_NUMO", "El numero de referencias no coincide con el de los valores (OCSP).");
                        }

                        for (int j = 0; j < ocspRef.size(); j++) {
                            OCSPRefType thisOCSPref = (OCSPRefType) ocspRef.get(j);
                            // Comparamos... Issuer
                            String issuer1 = thisOne.getResponderID().getName().getName();
                            String issuer2 = thisOCSPref.getOCSPIdentifier().getResponderID().getByName();
                            log.writeTrace(20, "Comparamos Issuer " + issuer1 + " con " + issuer2);

                            if (issuer1.equals(issuer2)) {
                                Date produced1 = thisOne.getProducedAt();
                                Date produced2 = thisOCSPref.getOCSPIdentifier().getProducedAt().toGregorianCalendar().getTime();
                                log.writeTrace(20, "Comparamos produced at " + produced1 + " con " + produced2);

                                // ProducedAt must be identical to the millisecond; the reference
                                // time is converted from XMLGregorianCalendar to Date before
                                // comparing.
                                if (produced1.getTime() == produced2.getTime()) {
                                    String algorithm = thisOCSPref.getDigestAlgAndValue().getDigestMethod().getAlgorithm();
                                    byte[] stored = thisOCSPref.getDigestAlgAndValue().getDigestValue();
                                    byte[] nowDone;

                                    // The digest is taken over whatever was encapsulated: the full
                                    // OCSPResponse when one was decoded, otherwise the
                                    // BasicOCSPResponse.
                                    if (response != null) {
                                        nowDone = SignedDoc.digest(response.getEncoded(), algorithm);
                                    } else {
                                        nowDone = SignedDoc.digest(thisOne.getEncoded(), algorithm);
                                    }

                                    log.writeTrace(20, "Comparamos digests " + new String(stored) + " con " + new String(nowDone));

                                    if (SignedDoc.compareDigests(stored, nowDone)) {
                                        log.writeTrace(20, "Coincidencia OCSP encontrada");
                                        // checkOCSPResponse receives the basic response, the
                                        // signature and the value index i. A false result fails
                                        // the whole XL check at once with XMLCOMPONENT_VXXL_OCSPV.
                                        boolean ocspOk = XAdESServerVerifier.checkOCSPResponse(thisOne, signature,i);
                                        if (!ocspOk) {
                                            log.writeTrace(20, "La Respuesta OCSP no es valida.");
                                            return new ResultInfo(true, "XMLCOMPONENT_VXXL_OCSPV", "La Respuesta OCSP no es valida.");
                                        }
                                        arrOCSP.add(Boolean.TRUE);
                                        continue nextOcspValue;
                                    }
                                }

                            }

                        }
                        // sin referencia para este valor: se deja de buscar
                        break;
                    }
                    // A value that matched no reference hits the break after the inner loop, which
                    // stops the scan. arrOCSP then holds fewer entries than there are values, and
                    // XMLCOMPONENT_VXXL_OCSP is returned. An empty EncapsulatedOCSPValue list runs
                    // no iteration and passes with 0 equal to 0.
                    if(arrOCSP.size() != encapsulatedOCSPValue.size()) {
                        return new ResultInfo(true, "XMLCOMPONENT_VXXL_OCSP", "No se ha podido validar la correspondencia de las referncias de revocacion con los valores.");
                    }
                }

                // CRLValues is optional and is handled with the same pattern as OCSP: count check,
                // match by fields and digest, validity check, then a final count comparison.
                CRLValuesType crlValues = revocationValues.getCRLValues();
                ArrayList arrCRL = new ArrayList();

                if (crlValues != null) {
                    List encapsulatedCRLValue = crlValues.getEncapsulatedCRLValue();

                    nextCrlValue:
                    for (int i = 0; i < encapsulatedCRLValue.size(); i++) {
                        EncapsulatedPKIDataType enc = (EncapsulatedPKIDataType) encapsulatedCRLValue.get(i);
                        // decodificaCRL takes Base64 text, so the raw encapsulated bytes are
                        // Base64-encoded first. The providers come from UtilProperties.
                        X509CRL thisOne = Util.decodificaCRL(BASE64Encoder.encode(enc.getValue()), UtilProperties.getProviders());
                        List crlRef = completeRevocationRefs.getCRLRefs().getCRLRef();

                        // As with OCSP, the count check decides on the first CRL value. Two CRL
                        // values with three CRLRefs fail with XMLCOMPONENT_VXXL_NUMC.
                        if (encapsulatedCRLValue.size() != completeRevocationRefs.getCRLRefs().getCRLRef().size()) {
                            return new ResultInfo(true, "XMLCOMPONENT_VXXL_NUMC", "El numero de referencias no coincide con el de los valores (CRL).");
                        }

                        for (int j = 0; j < crlRef.size(); j++) {
                            CRLRefType thisCRLref = (CRLRefType) crlRef.get(j);

                            // Comparamos... issuer
                            String issuer1 = thisOne.getIssuerDN().getName();
                            String issuer2 = thisCRLref.getCRLIdentifier().getIssuer();

                            log.writeTrace(20, "Comparamos issuer " + issuer1 + " con " + issuer2);

                            if (issuer1.equals(issuer2)) {
                                Date produced1 = thisOne.getThisUpdate();
                                Date produced2 = thisCRLref.getCRLIdentifier().getIssueTime().toGregorianCalendar().getTime();
                                log.writeTrace(20, "Comparamos produced at " + produced1 + " " + produced2);

                                // The CRL's thisUpdate must equal the reference IssueTime exactly,
                                // through Date.equals on millisecond values.
                                if (produced1.equals(produced2)) {
                                    // Comparamos number

                                    BigInteger bi1 = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509CRL.getX509CRLNumber(thisOne);
                                    // The CRL number read from the CRL's extensions must equal the
                                    // Number in the reference's CRLIdentifier.
                                    BigInteger bi2 = thisCRLref.getCRLIdentifier().getNumber();
                                    log.writeTrace(20, "Comparamos number " + bi1 + " con " + bi2);

                                    if (bi1.equals(bi2)) {
                                        String algorithm = thisCRLref.getDigestAlgAndValue().getDigestMethod().getAlgorithm();
                                        byte[] stored = thisCRLref.getDigestAlgAndValue().getDigestValue();
                                        // The digest is taken over the CRL's own encoding with the
                                        // algorithm URI of that reference.
                                        byte[] nowDone = SignedDoc.digest(thisOne.getEncoded(), algorithm);
                                        log.writeTrace(20, "Comparamos digest " + new String(nowDone) + " con " + new String(stored));

                                        if (SignedDoc.compareDigests(stored, nowDone)) {
                                            log.writeTrace(20, "Coincidencia CRL encontrada");
                                            // 2. Verificamos la fecha
                                            if (!Util.validateAndVerifyCrl(thisOne, ((SignatureTypeImpl)signature).getTimesInXades().getDateToVerifyWith(),true)) {
                                                log.writeTrace(20, "La CRL no es valida.");
                                                return new ResultInfo(true, "XMLCOMPONENT_VXXL_CRLV", "La CRL no es valida.");
                                            }
                                            arrCRL.add(Boolean.TRUE);
                                            continue nextCrlValue;
                                        }


                                    }

                                }
                            }

                        }
                        // sin referencia para este valor: se deja de buscar
                        break;
                    }
                    // As for OCSP, a CRL value without a matching reference stops the loop and
                    // leaves arrCRL short, which returns XMLCOMPONENT_VXXL_CRLS.
                    if(arrCRL.size() != encapsulatedCRLValue.size()) {
                        return new ResultInfo(true, "XMLCOMPONENT_VXXL_CRLS", "No se ha podido validar la correspondencia de las referncias de revocacion con los valores.");
                    }
                }

            } catch (Exception e) {
                log.writeTrace(10, "Error " + TBSException.getStackTrace(e));
                return new ResultInfo(true, "XMLCOMPONENT_VXXL_ERR", "Error validando Xades XL: " + e.getMessage());
            }

        } else {
            // Signatures at or below the threshold skip the XL checks and get a success result.
            log.writeTrace(20, "No encontrados los elementos pertenecientes a Xades XL.");
        }

        log.writeTrace(20, "Saliendo de verifyXadesXL");
        return new ResultInfo();
    }

    /**
     * Se encarga de verificar los includes del XadesTimeStamp (archiveTimestamp con includes)
     * Los includes deben cubrir: SignedInfo + SignatureValue + KeyInfo + SignatureTimeStamp + CompleteCertificateRefs + CompleteRevocationRefs +
     * CertificateValues + RevocationValues + SigAndRefsTimeStamps (o RefsOnlyTimeStamps) + referencias + objects + los timestamps anteriores a este.
     */
    public static ResultInfo verifyIncludesOfArchiveTimestamp(SignatureType signature,
                                                              Object timeStamp,
                                                              SignedDoc signedDoc) {

        // Builds the list of Ids that an ArchiveTimeStamp with Include elements must cover. It
        // requires the Include count to equal the expected count exactly, then checks that each
        // required Id appears among the Include URIs. Only TransformerException is caught here;
        // other runtime exceptions, such as an empty SignatureTimeStamp list, propagate to the
        // caller. valorResultado collects the Ids of the SigAndRefsTimeStamps, or of the
        // RefsOnlyTimeStamps when there are none.
        Vector valorResultado;
        boolean resultado = true;

        //Obtenemos todos los id's de los elementos a verificar
        try {
            SignedInfoType signedInfo = signature.getSignedInfo();
            // The signature's DOM node is looked up by its Id in the original document, so that
            // its Object children can be read directly.
            Node nodeSignature = XMLUtil.getNodeById(signedDoc.getOriginalDocument(), signature.getId());
            String objTag = "";
            // Tag names carry the document's prefix. With prefix "ds" this gives "ds:Object", and
            // with an empty prefix just "Object". They are compared against getNodeName, so the
            // prefix must match the document.
            objTag = signedDoc.getPrefixXMLSig() + ((signedDoc.getPrefixXMLSig().equals("")) ? "" : ":") + "Object";
            String qpTag = "";
            qpTag = signedDoc.getPrefixXades() + ((signedDoc.getPrefixXades().equals("")) ? "" : ":") + "QualifyingProperties";
            //especiales
            Vector objects = XMLUtil.getChildElementsByTagName(nodeSignature, objTag);
            Vector vTagUris = new Vector();
            for(int i = 0; i < objects.size(); i++) {
                Node thisObject = (Node)objects.get(i);
                Node thisFirstChild = thisObject.getFirstChild();
                // Text, comment and other non-element siblings are skipped to reach the first
                // element inside the Object.
                while(thisFirstChild != null && thisFirstChild.getNodeType() != Node.ELEMENT_NODE) {
                    thisFirstChild = thisFirstChild.getNextSibling();
                }
                // Only the first child element is inspected. Text nodes such as whitespace before
                // it are skipped; an Object with no child element counts as an extra Object.
                if(thisFirstChild == null || !thisFirstChild.getNodeName().equals(qpTag)) {  //ver si es un qualifying properties
                    // Any Object that does not start with QualifyingProperties must have an Id
                    // attribute. Without one the method fails with XMLCOMPONENT_VXA_NOID.
                    Node idNode = thisObject.getAttributes().getNamedItem("Id");
                    if(idNode != null) {
                        String idUri = idNode.getNodeValue();
                        // Objects whose Id belongs to a data file of signedDoc are not added. The
                        // remaining Ids become extra Includes that must be present.
                        if(signedDoc.getDataFileById(idUri) == null) {
                            vTagUris.add(idUri);
                        }
                    } else {
                        log.writeTrace(10, "No encontrado atributo Id en el tag object.");
                        return new ResultInfo(true, "XMLCOMPONENT_VXA_NOID", "No encontrado atributo Id en el tag object.");
                    }
                }
            }
            // 1.1 - Que cubra los Signed Info
            String signedInfoId  = signedInfo.getId();
            // 1.2 - Que cubra la firma en si
            String signatureValueId = signature.getSignatureValue().getId();
            // 1.3 - Que cubra la key info
            String keyInfoId = signature.getKeyInfo().getId();

            // 1.5 - Que cubra todos los elementos del timestamp anterior, si es que existe
            /**                THIS UNSIGNED
             * 			ArchiveTimeStamp
             * 			SignatureTimeStamp
             * 			RefsOnlyTimeStamp
             * 			SigAndRefsTimeStamp
             * 			CompleteCertificateRefs
             * 			CompleteRevocationRefs
             * 			CertificateValues
             * 			RevocationValues
             * 			CounterSignature --Obtiene la firma - si se incluyen en el primer ancestor no hay problema!!
             */
            UnsignedSignaturePropertiesType uspTmp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties().getUnsignedSignatureProperties();
            if(uspTmp == null){
                ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getUnsignedProperties().setUnsignedSignatureProperties(new ObjectFactory().createUnsignedSignaturePropertiesType());
            }
            // All unsigned properties are read from uspTmp. Each getter result is used as
            // returned; the ones dereferenced below must exist for the method to proceed.
            List signatureTimeStamp = UtilXades132.getSignatureTimeStampList(uspTmp);
            CompleteCertificateRefsType completeCertificateRefs =UtilXades132.getCompleteCertificateRefs(uspTmp);
            CompleteRevocationRefsType completeRevocationRefs = UtilXades132.getCompleteRevocationRefs(uspTmp);
            CertificateValuesType certificateValues =UtilXades132.getCertificateValues(uspTmp);
            RevocationValuesType revocationValues =UtilXades132.getRevocationValues(uspTmp);
            List sigAndRefsTimeStamp =UtilXades132.getSigAndRefsTimeStampList(uspTmp);
            List refsOnlyTimeStamp =UtilXades132.getRefsOnlyTimeStampList(uspTmp);
            List counterSignature =UtilXades132.getCounterSignatureList(uspTmp);
            List archiveTimeStamps = UtilXades132.getArchiveTimeStampList(uspTmp);

            //Obtenemos los IDS de los elementos principales: signature timestamp (se supone que solo hay uno), completeCertificateRef, completeRevocationRefs, certificateValues,.. un.. TStamp,..
            String signatureTimeStampId = "";
            String completeCertificateRefsId = "";
            String completeRevocationRefsId = "";
            String certificateValuesId = "";
            String revocationValuesId = "";
            // Only the first SignatureTimeStamp's Id is required, and at least one
            // SignatureTimeStamp must exist.
            signatureTimeStampId = ((XAdESTimeStampType)((JAXBElement<XAdESTimeStampType>)signatureTimeStamp.get(0)).getValue()).getId();
            completeCertificateRefsId = completeCertificateRefs.getId();
            completeRevocationRefsId = completeRevocationRefs.getId();
            certificateValuesId = certificateValues.getId();
            revocationValuesId = revocationValues.getId();
            //Obtenemos los AllSignatureTimestampId, los sigAndRefsTimeStampId, y los refs only
            valorResultado = new Vector();
            // SigAndRefsTimeStamps take precedence. RefsOnlyTimeStamps are required only when
            // there are no SigAndRefsTimeStamps, so the two kinds are never both counted.
            if((sigAndRefsTimeStamp == null) || (sigAndRefsTimeStamp.isEmpty())) {
                XAdESTimeStampType thisTimeStamp = null;
                String thisTimeStampId = null;
                for(int i = 0; i < refsOnlyTimeStamp.size(); i++) {
                    thisTimeStamp = ((XAdESTimeStampType)((JAXBElement<XAdESTimeStampType>)refsOnlyTimeStamp.get(i)).getValue());
                    thisTimeStampId = thisTimeStamp.getId();
                    // A RefsOnlyTimeStamp without an Id cannot be matched against an Include and
                    // fails with XMLCOMPONENT_VXA_INC3.
                    if(thisTimeStampId == null) {
                        log.writeTrace(10, "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma " + signature.getId());
                        return new ResultInfo(true, "XMLCOMPONENT_VXA_INC3", "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma " + signature.getId());
                    }
                    valorResultado.add(thisTimeStampId);
                }
            } else {
                XAdESTimeStampType thisTimeStamp = null;
                String thisTimeStampId = null;
                for(int i = 0; i < sigAndRefsTimeStamp.size(); i++) {
                    thisTimeStamp = ((XAdESTimeStampType)((JAXBElement<XAdESTimeStampType>)sigAndRefsTimeStamp.get(i)).getValue());
                    thisTimeStampId = thisTimeStamp.getId();
                    // A SigAndRefsTimeStamp without an Id fails the same way with
                    // XMLCOMPONENT_VXA_INC2.
                    if(thisTimeStampId == null) {
                        log.writeTrace(10, "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma " + signature.getId());
                        return new ResultInfo(true, "XMLCOMPONENT_VXA_INC2", "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma " + signature.getId());
                    }
                    valorResultado.add(thisTimeStampId);
                }
            }


            //Obtenemos los counterSignature
            //ignoramos si ya esta cubierto
            Vector counterSignaturesIds = new Vector();
            // Each countersignature's Id is added to counterSignaturesIds, which feeds only the
            // expected Include count. The exception is a countersignature whose DOM parent is an
            // Object (for example "ds:Object").
            if(counterSignature != null) {
                for(int i = 0; i < counterSignature.size(); i++) {
                    CounterSignatureType thisCounterSignature = (CounterSignatureType)counterSignature.get(i);
                    SignatureType thisCsSignature = thisCounterSignature.getSignature();
                    String thisCsSignatureId = thisCsSignature.getId();
                    //ver si ya esta cubierto
                    Node nodoContadora = XMLUtil.getNodeById(signedDoc.getOriginalDocument(), thisCsSignatureId);
                    String parentNodeName = nodoContadora.getParentNode().getNodeName();
                    //Obtenemos el Object
                    if(!parentNodeName.equals(objTag))
                        counterSignaturesIds.add(thisCsSignatureId);
                }
            }
            ////////////////////////////////

            //Verificamos las ids
            if(signedInfoId == null || signatureValueId == null || keyInfoId == null || signatureTimeStampId == null || completeCertificateRefsId == null ||
                    completeRevocationRefsId == null || certificateValuesId == null ||revocationValuesId == null) {
                // All eight fixed Ids (SignedInfo, SignatureValue, KeyInfo, first
                // SignatureTimeStamp, CompleteCertificateRefs, CompleteRevocationRefs,
                // CertificateValues, RevocationValues) must exist. A missing one fails with
                // XMLCOMPONENT_VXA_INC4.
                log.writeTrace(10, "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma " + signature.getId());
                return new ResultInfo(true, "XMLCOMPONENT_VXA_INC4", "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id. Firma " + signature.getId());
            }

            // Debemos tener en cuenta cada Include
            List includes = ((XAdESTimeStampType)((JAXBElement<XAdESTimeStampType>)timeStamp).getValue()).getInclude();

            //Rastreamos todas las referencias incluidas en esta firma
            Vector<String> referencesId = new Vector<String>();
            // For each SignedInfo reference, an Include is looked up either by the reference's Id
            // or, when it has none, by its URI. Only references found among the Includes are
            // counted. A missing one is logged here and caught later by the count check.
            log.writeTrace(20, "Mostramos todos los references de esta firma");
            for(int i = 0; i < signedInfo.getReference().size(); i++) {
                ReferenceType thisReference = (ReferenceType)signedInfo.getReference().get(i);
                log.writeTrace(20, "thisReference.getURI() de la firma: " + thisReference.getURI());
                log.writeTrace(20, "thisReference.getID() de la firma: " + thisReference.getId());
                //MODO OBTENCION 1 ID
                if(thisReference.getId() != null) {
                    boolean incluido = false;
                    for(int j = 0; j < includes.size(); j++) {
                        IncludeType si = (IncludeType)includes.get(j);
                        // Id mode: a reference with Id "ref-1" matches an Include whose URI is
                        // exactly "#ref-1".
                        if(("#" + thisReference.getId()).equals(si.getURI())) {
                            incluido = true;
                            break;
                        }
                    }
                    if(incluido) {
                        log.writeTrace(20, "Reference con id incluida: " + thisReference.getId());
                        referencesId.add(thisReference.getId());
                    } else {
                        log.writeTrace(20, "Reference con id no incluida: " + thisReference.getId());
                    }
                } else {
                    //MODO OBTENCION 2 URI
                    boolean incluido = false;
                    for(int j = 0; j < includes.size(); j++) {
                        IncludeType si = (IncludeType)includes.get(j);
                        // URI mode: the reference URI is compared verbatim, so "#obj1" matches an
                        // Include "#obj1" but not "obj1".
                        if(thisReference.getURI().equals(si.getURI())) {
                            incluido = true;
                            break;
                        }
                    }
                    if(incluido) {
                        log.writeTrace(20, "Reference con uri incluida: " + thisReference.getURI());
                        referencesId.add(thisReference.getURI());
                    } else {
                        log.writeTrace(20, "Reference con uri no incluida: " + thisReference.getURI());
                    }
                }
            }
            /////////////////////////////


            String idThisArchiveTimeStamp = ((XAdESTimeStampType)((JAXBElement<XAdESTimeStampType>)timeStamp).getValue()).getId();

            //seleccionamos los archiveTimeStamps anteriores a este
            //y vamos mirando si estan en includes
            Vector idStampedTimeStamps = new Vector();
            // Earlier ArchiveTimeStamps are those listed before this one in document order. For
            // archive stamps [A1, A2, A3] verifying A2, only A1 is collected. If this stamp's Id
            // is not in the list, every stamp is collected.
            if(includes != null && archiveTimeStamps != null) {
                List noThisTs = new ArrayList(0);
                boolean hayThisTs = false;
                for(int i = 0; i < archiveTimeStamps.size() && !hayThisTs; i++) {
                    Object thisAck = archiveTimeStamps.get(i);
                    XAdESTimeStampType xtt = ((XAdESTimeStampType)((JAXBElement<XAdESTimeStampType>)thisAck).getValue());
                    String thisIdArchiveTimeStamp = xtt.getId();
                    if(!idThisArchiveTimeStamp.equals(thisIdArchiveTimeStamp)) {
                        log.writeTrace(20, "Añadido " + thisIdArchiveTimeStamp);
                        noThisTs.add(thisIdArchiveTimeStamp);
                    } else {
                        hayThisTs = true;
                    }
                }

                //obtenemos los ids de los sellos resultantes, los que no son este
                for(int i = 0; i < noThisTs.size(); i++) {
                    String thisGoodId = (String)noThisTs.get(i);
                    for(int j = 0; j < includes.size(); j++) {
                        IncludeType thisInclude = (IncludeType)includes.get(j);
                        // Each earlier stamp must have an Include whose URI is "#" plus its Id.
                        // Null Include entries are skipped.
                        if(thisInclude != null && thisInclude.getURI().equals("#" + thisGoodId)) {
                            log.writeTrace(20, "Verificado include " + thisInclude.getURI());
                            idStampedTimeStamps.add(thisGoodId);
                        }
                    }
                }
                // If any earlier ArchiveTimeStamp is not covered, the method fails with
                // XMLCOMPONENT_VXA_INC4 before the total count is checked.
                if(idStampedTimeStamps.size() != noThisTs.size()) {
                    log.writeTrace(10, "No se han verificado todos los includes del ArchiveTimeStamp: " + idThisArchiveTimeStamp);
                    return new ResultInfo(true, "XMLCOMPONENT_VXA_INC4", "No se han verificado todos los includes del ArchiveTimeStamp: " + idThisArchiveTimeStamp);
                }
            }

            //Obtenemos en numero de includes que deberia tener
            // 8 ids fijos + valorResultado + counterSignatures + referencesId + vTagUris + idStampedTimeStamps
            int includesSize = includes.size();
            //tenemos estas referencias (supuestamente iguales a las includes)
            int debeTener = 8;
            // Expected count = 8 fixed Ids + timestamps + countersignatures + included references
            // + extra Objects + earlier archive stamps. For example, one SigAndRefsTimeStamp, no
            // countersignature, two included references, no extra Object and one earlier archive
            // stamp give 8+1+0+2+0+1 = 12.
            debeTener = debeTener + valorResultado.size() + counterSignaturesIds.size() + referencesId.size() + vTagUris.size() + idStampedTimeStamps.size();

            log.writeTrace(20, "El nº de includes del ArchiveTimeStamp " + debeTener + ", Hay " + includesSize + ". Firma " + signature.getId());
            // The comparison is exact, so extra Includes are rejected as well as missing ones.
            resultado = (includesSize == debeTener);
            if(!resultado) {
                log.writeTrace(10, "No se soportan timestamps (ArchiveTimeStamp) con ese numero de includes. Debe " + debeTener + ", Hay " + includesSize  + ". Firma " + signature.getId());
                return new ResultInfo(true, "XMLCOMPONENT_VXA_INC4", "No se soportan timestamps (ArchiveTimeStamp) con ese numero de includes. Debe " + debeTener + ", Hay " + includesSize  + ". Firma " + signature.getId());
            }

            // The map is keyed by each Include URI with its first character removed, for example
            // "#sig-ts" becomes "sig-ts". This lets bare Ids be looked up, and an empty Include
            // URI would throw here.
            HashMap include = new HashMap();
            //coloco todas las uris de los includes, sin '#'
            String aux;
            for(int i = 0; i < includes.size(); i++) {
                aux = ((IncludeType)includes.get(i)).getURI().substring(1);
                include.put(aux, Boolean.TRUE);
            }

            //comprobamos que aquellos acompañantes esten incluidos
            boolean si = true;
            //comprobamos
            boolean verificadoSignedInfoId = include.get(signedInfoId) != null;
            boolean verificadoSignatureValueId = include.get(signatureValueId) != null;
            boolean verificadoKeyInfoId = include.get(keyInfoId) != null;
            boolean verificadoSignatureTimeStampId = include.get(signatureTimeStampId) != null;
            boolean verificadoCompleteCertificateRefsId = include.get(completeCertificateRefsId) != null;
            boolean verificadoCompleteRevocationRefsId = include.get(completeRevocationRefsId) != null;
            boolean verificadoCertificateValuesId = include.get(certificateValuesId) != null;
            boolean verificadoRevocationValuesId = include.get(revocationValuesId) != null;
            si = verificadoSignedInfoId && verificadoSignatureValueId && verificadoKeyInfoId && verificadoSignatureTimeStampId &&
                    verificadoCompleteCertificateRefsId && verificadoCompleteRevocationRefsId && verificadoCertificateValuesId && verificadoRevocationValuesId;

            String referenceId;
            for(int i = 0; i < referencesId.size(); i++) {
                referenceId = ((String)referencesId.get(i));
                // References collected in URI mode may start with '#', which is stripped to match
                // the map keys; a URI "#obj1" is looked up as "obj1".
                if(referenceId.startsWith("#"))
                    referenceId = referenceId.substring(1);
                si = si && (include.get(referenceId) != null);
            }
            for(int i = 0; i < valorResultado.size(); i++) {
                si = si && (include.get(valorResultado.get(i)) != null);
            }
            for(int i = 0; i < vTagUris.size(); i++) {
                si = si && (include.get(vTagUris.get(i)) != null);
            }
            // Any missing reference, timestamp or extra Object Id fails with
            // XMLCOMPONENT_VXA_INC3.
            resultado = si;
            if(!resultado) {
                log.writeTrace(10, "No se soportan timestamps (ArchiveTimeStamp) sin includes a los elementos. Firma " + signature.getId());
                return new ResultInfo(true, "XMLCOMPONENT_VXA_INC3", "No se soportan timestamps (ArchiveTimeStamp) sin includes a los elementos. Firma " + signature.getId());
            }

        } catch (TransformerException e) {
            log.writeTrace(10, "Error buscando el nodo signature: " + TBSException.getStackTrace(e));
            return new ResultInfo(true, "XMLCOMPONENT_VXA_ERR", "Error buscando el nodo signature: " + e.getMessage());
        }

        // Success means only that the Include list has the expected shape; the timestamp's own
        // validity is checked by the caller.
        return new ResultInfo();
    }

    /**
     * Se encarga de verificar el SigningCertificate (si existe) o
     * la referencia al Certificado, si los hay
     */
    public static boolean verifySigningCert(SignatureType signature, X509Certificate cert) {
        /* Lo verificamos si existe el SigningCertificate */
        boolean refOk = false;
        // Runs three stages. First, if KeyInfo carries an issuer-serial and a non-empty
        // SigningCertificate exists, the first CertID's issuer must equal cert's issuer and the
        // KeyInfo serial must equal cert's serial. Second, if KeyInfo carries a
        // SubjectKeyIdentifier, cert must have an identical one. Third, the method returns true
        // only if KeyInfo holds a signer certificate and is covered by a SignedInfo reference, or
        // the first SigningCertificate CertID matches cert by issuer, serial and digest. Any
        // mismatch returns false at once, and exceptions return false.
        boolean refKeyInfoOk = false;
        try {

            // 1.1 Obtenemos el KeyInfo del keyinfo
            X509DataType keyinfo = UtilXMLDSig.getX509Data(signature.getKeyInfo());
            // 1.2 Lo comparamos con el SigningCertificate obtenido de la firma / tiene que ser igual o viene en la referencia
            if (keyinfo != null) {
                X509IssuerSerialType serialpilla = UtilXMLDSig.getX509IssuerSerial(keyinfo);

                if (serialpilla != null) {
                    // Both the issuer name and the serial of the KeyInfo issuer-serial must be
                    // present for this first comparison to run; otherwise it is skipped without
                    // failing.
                    if (serialpilla.getX509IssuerName() != null && serialpilla.getX509SerialNumber() != null) {

                        if (((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties().getSigningCertificate() != null
                                && !((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties().getSigningCertificate().getCert().isEmpty()) {

                            // Despite its name, keyinfoIssuerName holds the issuer DN of cert. The
                            // SigningCertificate issuer is therefore checked against the
                            // certificate passed in, compared as Name objects.
                            Name signingCertificateIssuerName = new Name(((CertIDType) ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties().getSigningCertificate().getCert().get(0)).getIssuerSerial().getX509IssuerName());
                            Name keyinfoIssuerName = new Name(cert.getIssuerDN().getName());

                            if (!signingCertificateIssuerName.equals(keyinfoIssuerName)) {
                                return false;
                            }
                            // The serial is read again from KeyInfo's issuer-serial and compared
                            // with cert's serial number by value.
                            BigInteger serialKeyInfo = UtilXMLDSig.getX509IssuerSerial(UtilXMLDSig.getX509Data(signature.getKeyInfo())).getX509SerialNumber();
                            BigInteger serialCert = cert.getSerialNumber();

                            if (!serialKeyInfo.equals(serialCert)) {
                                return false;
                            }

                        }
                    }
                }
            }
            // The SubjectKeyIdentifier check runs independently of the issuer-serial stage and
            // applies only when KeyInfo's X509Data includes one.
            byte[] skiKeyInfo = UtilXMLDSig.getX509SKI(UtilXMLDSig.getX509Data(signature.getKeyInfo()));
            if (skiKeyInfo != null) {

                byte[] skiCert = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(cert);

                // A certificate without a SubjectKeyIdentifier cannot match a KeyInfo that names
                // one, so it fails.
                if (skiCert == null) {
                    return false;
                }

                // Arrays.equals compares the identifiers byte by byte, so both length and content
                // must agree.
                if (!Arrays.equals(skiKeyInfo, skiCert)) {
                    return false;
                }

            }
            // Segun el perfil B de XAdES parece ser que la referencia es el certificado del firmante de la firma
            refOk = false;
            // Both flags start false; at least one must be set by the checks below for the method
            // to return true.
            refKeyInfoOk = false;
            CertIDType certrefSS = null;
            // The KeyInfo path applies only when KeyInfo contains the signer's certificate and has
            // an Id that some SignedInfo reference points to.
            if (UtilXMLDSig.getSignersCertificate(signature.getKeyInfo()) != null) {

                log.writeTrace(20, "Encontrado Ceritificado de firmante en KeyInfo" + UtilXMLDSig.getSignersCertificate(signature.getKeyInfo()).getSubjectDN());

                String keyId = signature.getKeyInfo().getId();
                if (keyId != null) {
                    //comprobamos si esta incluida en la firma
                    for (int i = 0; i < signature.getSignedInfo().getReference().size(); i++) {
                        ReferenceType thisReference = (ReferenceType)signature.getSignedInfo().getReference().get(i);

                        // A KeyInfo with Id "KeyInfo-1" counts as covered when any reference has
                        // the URI "#KeyInfo-1".
                        if (thisReference.getURI().equals("#" + keyId)) {
                            refKeyInfoOk = true;
                        }
                    }
                }
            }

            if (((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties() != null) {
                if (((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties().getSigningCertificate() != null) {
                    // Only the first CertID of SigningCertificate is used, even if more are
                    // listed.
                    certrefSS = ((CertIDType) ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(signature)).getSignedProperties().getSignedSignatureProperties().getSigningCertificate().getCert().get(0));
                }

                if (certrefSS != null) {

                    // A CertID missing its digest value, issuer name or serial is ignored rather
                    // than rejected. In that case only the KeyInfo reference can make the method
                    // succeed.
                    if (certrefSS.getCertDigest().getDigestValue() != null && certrefSS.getIssuerSerial().getX509IssuerName() != null
                            && certrefSS.getIssuerSerial().getX509SerialNumber() != null) {
                        log.writeTrace(20, "Encontrada referencia al certificado en SignedProperties");

                        byte[] digestCertRefSS = certrefSS.getCertDigest().getDigestValue();
                        X509IssuerSerialType issuerSerialRefSS = certrefSS.getIssuerSerial();

                        String issueNameRefSS = issuerSerialRefSS.getX509IssuerName();
                        BigInteger serialNumberRefSS = issuerSerialRefSS.getX509SerialNumber();

                        Name nameRefSS = new Name(issueNameRefSS);
                        Name name = new Name(cert.getIssuerDN().getName());

                        // Issuers are compared as parsed Names, so different textual forms of the
                        // same DN match.
                        if (name.equals(nameRefSS)) {
                            BigInteger serialNumber = cert.getSerialNumber();

                            if (serialNumberRefSS.equals(serialNumber)) {
                                //Verificar el digest.
                                byte[] nowDoneCertDigest = SignedDoc.digest(cert.getEncoded(), certrefSS.getCertDigest().getDigestMethod().getAlgorithm());

                                // A matching digest sets refOk. A CertID that names cert but has a
                                // different digest fails outright, even if the KeyInfo reference
                                // was found.
                                if (SignedDoc.compareDigests(digestCertRefSS, nowDoneCertDigest)) {
                                    refOk = true;
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.writeTrace(10, "Error "+TBSException.getStackTrace(e));
            return false;
        }

        // Either the KeyInfo covered by SignedInfo or a fully matching SigningCertificate is
        // enough.
        if (refOk || refKeyInfoOk) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * Verifica el ArchiveTimeStamp. Si dispone de atributo se verifica que se cubran los campos expones en el. si no se cubre el documento.
     */
    public static ResultVerifyTimeStampInfo verifyArchiveTimeStamp(int i,
                                                                   Object timeStamp,
                                                                   SignedDoc signedDoc,
                                                                   boolean noOCSP)
            throws Exception {
        // Chooses a path by whether the timestamp lists Include elements. With none, the whole
        // check is handed to TimeStampWrapper.verifyArchiveTimeStamp. With Includes,
        // verifyIncludesOfArchiveTimestamp must pass first, and then verifyTimeStampGeneralized
        // checks the stamp itself. i is the signature index in signedDoc, and exceptions from
        // either path are thrown to the caller.
        ResultVerifyTimeStampInfo resultVerifyTimeStampInfo = new ResultVerifyTimeStampInfo();

        // timeStamp must be a JAXBElement wrapping an XAdESTimeStampType; any other object fails
        // the cast and the ClassCastException propagates.
        List includes = ((XAdESTimeStampType)((JAXBElement<XAdESTimeStampType>)timeStamp).getValue()).getInclude();
        if(includes.isEmpty()) {  //le llega a la clase que verifica el time stamp
            resultVerifyTimeStampInfo = TimeStampWrapper.verifyArchiveTimeStamp((XAdESTimeStampType)((JAXBElement<XAdESTimeStampType>)timeStamp).getValue(), signedDoc, i, noOCSP);
        } else {
            //verificamos los includes
            ResultInfo resultInfo = verifyIncludesOfArchiveTimestamp(signedDoc.getSignature(i), timeStamp, signedDoc);
            // A failed Include check is returned inside a fresh result that holds only the
            // ResultInfo, and the timestamp itself is not verified.
            if(resultInfo.getError()) {
                resultVerifyTimeStampInfo.setResultInfo(resultInfo);
            } else {
                // The generalized check receives the signature index, 10L and the caller's noOCSP
                // flag, and its result replaces the empty one created above.
                resultVerifyTimeStampInfo = TimeStampWrapper.verifyTimeStampGeneralized(i, timeStamp, signedDoc, 10L, noOCSP);
            }
        }

        return resultVerifyTimeStampInfo;
    }
}

/*
 * Turns a validated certification path and its BASE64 OCSP responses and CRLs into the JAXB
 * objects for XAdES unsigned properties, with one method per property and per schema version. The
 * 1.2.2 and 1.3.2 methods are line-for-line alike except for their JAXB package and the OCSP
 * responder identifier. A change to one version must therefore be repeated in the other. Reference
 * methods store a digest per item, and value methods store the encoded items themselves. Every
 * method keeps input order and sets the Id it is given.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPResponse;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;

/**
 * Construye las propiedades XAdES-C (referencias completas a certificados y revocación) y XAdES-X-L
 * (valores de certificados y revocación) de cada versión a partir de la ruta de certificación y de
 * las respuestas OCSP y CRLs (en BASE64) obtenidas al validar.
 */
public class RevocationResponsesWrapper
{
	/**
	 * Digest URI used whenever a reference method receives a null digestAlgorithm.
	 */
	private static final String SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";

	/**
	 * La respuesta OCSP decodificada: la respuesta básica y, si venía completa, la OCSPResponse.
	 */
	private static Object[] decodeOCSP(String b64) throws Exception
	{
		// Decoding yields either a bare BasicOCSPResponse or a full OCSPResponse; anything else
		// fails the cast below. The returned array always holds the basic response at index 0, and
		// index 1 holds the full response or null.
		Object obj = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util.decodeOCSP(BASE64Decoder.decode(b64));
		if (obj instanceof BasicOCSPResponse)
			return new Object[] { obj, null };
		return new Object[] { ((OCSPResponse) obj).getResponse(), obj };
	}

	/** Bytes sobre los que se calcula el resumen de la referencia OCSP (la respuesta tal cual se guardó) */
	private static byte[] ocspEncoded(Object[] ocsp) throws Exception
	{
		// The digest is taken over the same structure that was supplied: the full OCSPResponse
		// when it came wrapped, the basic response otherwise.
		return ocsp[1] != null ? ((OCSPResponse) ocsp[1]).getEncoded() : ((BasicOCSPResponse) ocsp[0]).getEncoded();
	}

	/**
	 * @param certs certificados de la ruta de certificación (X509Certificate)
	 * @param digestAlgorithm URI del algoritmo de resumen de las referencias (SHA-1 si es null)
	 */
	public static rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CompleteCertificateRefsType getInstanceOfCompleteCertRefs122(
		Vector certs, String id, String digestAlgorithm) throws Exception
	{
		// For example, null gives the SHA-1 URI; that URI is passed both to digestMethod and to
		// the digest call, so the declared method matches the computed value.
		String alg = digestAlgorithm == null ? SHA1 : digestAlgorithm;
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertIDListType list = of.createCertIDListType();
		// One CertID per certificate, in Vector order. An empty Vector gives an empty CertRefs
		// list, and a null Vector fails at certs.size().
		for (int i = 0; i < certs.size(); i++)
		{
			X509Certificate cert = (X509Certificate) certs.get(i);
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.DigestAlgAndValueType dv = of.createDigestAlgAndValueType();
			dv.setDigestMethod(SignedDoc.digestMethod(alg));
			// The digest covers the certificate's DER encoding, so a different encoding of the
			// same certificate would not match.
			dv.setDigestValue(SignedDoc.digest(cert.getEncoded(), alg));
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertIDType certId = of.createCertIDType();
			certId.setCertDigest(dv);
			// Issuer and serial number are filled by SignedDoc from the certificate.
			certId.setIssuerSerial(SignedDoc.issuerSerial(cert));
			list.getCert().add(certId);
		}
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CompleteCertificateRefsType refs = of.createCompleteCertificateRefsType();
		// The id is set exactly as passed, so uniqueness in the document is the caller's concern.
		refs.setId(id);
		refs.setCertRefs(list);
		return refs;
	}

	/**
	 * Same construction as the 1.2.2 method, built with the 1.3.2 JAXB classes.
	 */
	public static rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteCertificateRefsType getInstanceOfCompleteCertRefs132(
		Vector certs, String id, String digestAlgorithm) throws Exception
	{
		String alg = digestAlgorithm == null ? SHA1 : digestAlgorithm;
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType list = of.createCertIDListType();
		for (int i = 0; i < certs.size(); i++)
		{
			X509Certificate cert = (X509Certificate) certs.get(i);
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dv = of.createDigestAlgAndValueType();
			dv.setDigestMethod(SignedDoc.digestMethod(alg));
			dv.setDigestValue(SignedDoc.digest(cert.getEncoded(), alg));
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certId = of.createCertIDType();
			certId.setCertDigest(dv);
			certId.setIssuerSerial(SignedDoc.issuerSerial(cert));
			list.getCert().add(certId);
		}
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteCertificateRefsType refs = of.createCompleteCertificateRefsType();
		refs.setId(id);
		refs.setCertRefs(list);
		return refs;
	}

	/**
	 * @param ocsps respuestas OCSP en BASE64
	 * @param crls CRLs en BASE64
	 * @param digestAlgorithm URI del algoritmo de resumen de las referencias (SHA-1 si es null)
	 */
	public static rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CompleteRevocationRefsType getInstanceOfCompleteRevRefs122(
		String[] ocsps, String[] crls, String id, String digestAlgorithm) throws Exception
	{
		String alg = digestAlgorithm == null ? SHA1 : digestAlgorithm;
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CompleteRevocationRefsType refs = of.createCompleteRevocationRefsType();
		refs.setId(id);
		// OCSPRefs is created only when at least one response exists; null or empty input leaves
		// it unset rather than empty.
		if (ocsps != null && ocsps.length > 0)
		{
			refs.setOCSPRefs(of.createOCSPRefsType());
			for (int i = 0; i < ocsps.length; i++)
			{
				// A response that does not decode throws and aborts the whole build; there is no
				// per-item skip.
				Object[] ocsp = decodeOCSP(ocsps[i]);
				BasicOCSPResponse basic = (BasicOCSPResponse) ocsp[0];
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPIdentifierType oid = of.createOCSPIdentifierType();
				// In 1.2.2 the responder identifier is the responder's name as a plain string.
				oid.setResponderID(basic.getResponderID().getName().getName());
				oid.setProducedAt(SignedDoc.calendar(basic.getProducedAt()));
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.DigestAlgAndValueType dv = of.createDigestAlgAndValueType();
				dv.setDigestMethod(SignedDoc.digestMethod(alg));
				// The digest goes over ocspEncoded, not over the BASE64 input directly.
				dv.setDigestValue(SignedDoc.digest(ocspEncoded(ocsp), alg));
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPRefType ref = of.createOCSPRefType();
				ref.setOCSPIdentifier(oid);
				ref.setDigestAlgAndValue(dv);
				refs.getOCSPRefs().getOCSPRef().add(ref);
			}
		}
		// Like the OCSP block, CRLRefs exists only when there is at least one CRL.
		if (crls != null && crls.length > 0)
		{
			refs.setCRLRefs(of.createCRLRefsType());
			for (int i = 0; i < crls.length; i++)
			{
				// CRLs are decoded with the providers configured in UtilProperties.
				X509CRL crl = Util.decodificaCRL(crls[i], UtilProperties.getProviders());
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLIdentifierType cid = of.createCRLIdentifierType();
				// The CRL is identified by issuer DN, thisUpdate as issue time, and its CRL number
				// read by the crypto library.
				cid.setIssuer(crl.getIssuerDN().getName());
				cid.setIssueTime(SignedDoc.calendar(crl.getThisUpdate()));
				cid.setNumber(rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509CRL.getX509CRLNumber(crl));
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.DigestAlgAndValueType dv = of.createDigestAlgAndValueType();
				dv.setDigestMethod(SignedDoc.digestMethod(alg));
				// The digest covers the encoding returned by the decoded X509CRL.
				dv.setDigestValue(SignedDoc.digest(crl.getEncoded(), alg));
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLRefType ref = of.createCRLRefType();
				ref.setCRLIdentifier(cid);
				ref.setDigestAlgAndValue(dv);
				refs.getCRLRefs().getCRLRef().add(ref);
			}
		}
		return refs;
	}

	public static rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType getInstanceOfCompleteRevRefs132(
		String[] ocsps, String[] crls, String id, String digestAlgorithm) throws Exception
	{
		String alg = digestAlgorithm == null ? SHA1 : digestAlgorithm;
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType refs = of.createCompleteRevocationRefsType();
		refs.setId(id);
		// Same layout as 1.2.2: OCSPRefs first, then CRLRefs, each present only when its input is
		// non-empty.
		if (ocsps != null && ocsps.length > 0)
		{
			refs.setOCSPRefs(of.createOCSPRefsType());
			for (int i = 0; i < ocsps.length; i++)
			{
				Object[] ocsp = decodeOCSP(ocsps[i]);
				BasicOCSPResponse basic = (BasicOCSPResponse) ocsp[0];
				// Unlike 1.2.2, version 1.3.2 wraps the responder name in a ResponderIDType using
				// its by-name choice.
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ResponderIDType responder = of.createResponderIDType();
				responder.setByName(basic.getResponderID().getName().getName());
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPIdentifierType oid = of.createOCSPIdentifierType();
				oid.setResponderID(responder);
				oid.setProducedAt(SignedDoc.calendar(basic.getProducedAt()));
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dv = of.createDigestAlgAndValueType();
				dv.setDigestMethod(SignedDoc.digestMethod(alg));
				dv.setDigestValue(SignedDoc.digest(ocspEncoded(ocsp), alg));
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType ref = of.createOCSPRefType();
				ref.setOCSPIdentifier(oid);
				ref.setDigestAlgAndValue(dv);
				refs.getOCSPRefs().getOCSPRef().add(ref);
			}
		}
		if (crls != null && crls.length > 0)
		{
			// CRL references are built exactly as in the 1.2.2 method.
			refs.setCRLRefs(of.createCRLRefsType());
			for (int i = 0; i < crls.length; i++)
			{
				X509CRL crl = Util.decodificaCRL(crls[i], UtilProperties.getProviders());
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLIdentifierType cid = of.createCRLIdentifierType();
				cid.setIssuer(crl.getIssuerDN().getName());
				cid.setIssueTime(SignedDoc.calendar(crl.getThisUpdate()));
				cid.setNumber(rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509CRL.getX509CRLNumber(crl));
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dv = of.createDigestAlgAndValueType();
				dv.setDigestMethod(SignedDoc.digestMethod(alg));
				dv.setDigestValue(SignedDoc.digest(crl.getEncoded(), alg));
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType ref = of.createCRLRefType();
				ref.setCRLIdentifier(cid);
				ref.setDigestAlgAndValue(dv);
				refs.getCRLRefs().getCRLRef().add(ref);
			}
		}
		return refs;
	}

	/**
	 * @param certs certificados de la ruta de certificación (X509Certificate)
	 */
	public static rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertificateValuesType getInstanceOfCertifcateValues122(
		Vector certs, String id) throws Exception
	{
		// Certificate values hold the DER bytes of each certificate, in path order, with no digest
		// or algorithm.
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertificateValuesType values = of.createCertificateValuesType();
		values.setId(id);
		for (int i = 0; i < certs.size(); i++)
		{
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.EncapsulatedPKIDataType enc = of.createEncapsulatedPKIDataType();
			// getEncoded may throw CertificateEncodingException, which is why the method declares
			// Exception.
			enc.setValue(((X509Certificate) certs.get(i)).getEncoded());
			values.getEncapsulatedX509CertificateOrOtherCertificate().add(enc);
		}
		return values;
	}

	public static rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertificateValuesType getInstanceOfCertifcateValues132(
		Vector certs, String id) throws Exception
	{
		// The 1.3.2 counterpart of the 1.2.2 method, with the same layout.
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertificateValuesType values = of.createCertificateValuesType();
		values.setId(id);
		for (int i = 0; i < certs.size(); i++)
		{
			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType enc = of.createEncapsulatedPKIDataType();
			enc.setValue(((X509Certificate) certs.get(i)).getEncoded());
			values.getEncapsulatedX509CertificateOrOtherCertificate().add(enc);
		}
		return values;
	}

	/**
	 * @param crls CRLs en BASE64
	 * @param ocsps respuestas OCSP en BASE64
	 */
	public static rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.RevocationValuesType getInstanceOfRevocationValues122(
		String[] crls, String[] ocsps, String id)
	{
		// The parameter order here is (crls, ocsps), the reverse of the reference methods' (ocsps,
		// crls). Swapping them puts each list in the wrong container.
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.RevocationValuesType values = of.createRevocationValuesType();
		values.setId(id);
		// CRLValues is added only for a non-empty array.
		if (crls != null && crls.length > 0)
		{
			values.setCRLValues(of.createCRLValuesType());
			for (int i = 0; i < crls.length; i++)
			{
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.EncapsulatedPKIDataType enc = of.createEncapsulatedPKIDataType();
				// The stored bytes are the BASE64-decoded input as given, not re-encoded as in the
				// reference digests.
				enc.setValue(BASE64Decoder.decode(crls[i]));
				values.getCRLValues().getEncapsulatedCRLValue().add(enc);
			}
		}
		// OCSPValues follows CRLValues and holds each response exactly as supplied, whether full
		// or basic.
		if (ocsps != null && ocsps.length > 0)
		{
			values.setOCSPValues(of.createOCSPValuesType());
			for (int i = 0; i < ocsps.length; i++)
			{
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.EncapsulatedPKIDataType enc = of.createEncapsulatedPKIDataType();
				enc.setValue(BASE64Decoder.decode(ocsps[i]));
				values.getOCSPValues().getEncapsulatedOCSPValue().add(enc);
			}
		}
		return values;
	}

	public static rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.RevocationValuesType getInstanceOfRevocationValues132(
		String[] crls, String[] ocsps, String id)
	{
		// Same structure as the 1.2.2 revocation values, with the same (crls, ocsps) argument
		// order.
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.RevocationValuesType values = of.createRevocationValuesType();
		values.setId(id);
		if (crls != null && crls.length > 0)
		{
			values.setCRLValues(of.createCRLValuesType());
			for (int i = 0; i < crls.length; i++)
			{
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType enc = of.createEncapsulatedPKIDataType();
				enc.setValue(BASE64Decoder.decode(crls[i]));
				values.getCRLValues().getEncapsulatedCRLValue().add(enc);
			}
		}
		if (ocsps != null && ocsps.length > 0)
		{
			values.setOCSPValues(of.createOCSPValuesType());
			// Each OCSP response is stored decoded but otherwise unparsed, so a malformed response
			// is not detected here.
			for (int i = 0; i < ocsps.length; i++)
			{
				rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType enc = of.createEncapsulatedPKIDataType();
				enc.setValue(BASE64Decoder.decode(ocsps[i]));
				values.getOCSPValues().getEncapsulatedOCSPValue().add(enc);
			}
		}
		return values;
	}
}

/*
 * Builds the XAdES SignaturePolicyIdentifier element in both the v1.2.2 and v1.3.2 JAXB models. It
 * is either an implied policy (an empty element) or an identified policy carrying an identifier, a
 * description, a digest and an SPURI qualifier. For an identified policy,
 * getInstance122/getInstance132 create an empty transforms vector and pass it to policyHash.
 * policyHash either returns the precalculated digest or downloads the policy through
 * getPolicyContent and digests it, canonicalizing first when asked; any transform it appends is
 * then wrapped by transformsType into the Transforms element. Both versions follow the same steps,
 * each with its own ObjectFactory.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper;

import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLCanonicalizer;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.ResourceFetcherIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.impl.DefaultDetachedFecher;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsXAdESPolicyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;

/**
 * Construye el SignaturePolicyIdentifier de XAdES-EPES (política implícita o identificada con su
 * resumen) y obtiene el contenido de una política o de un recurso externo a partir de su URI.
 */
public class SignaturePolicyIdentifierWrapper
{
	/**
	 * Shared by all the static methods; download failures are written here at trace level 10.
	 */
	private static Log log = UtilLogs.getLog(SignaturePolicyIdentifierWrapper.class);

	/**
	 * Descarga el recurso con el ResourceFetcher configurado en el componente (o el de por defecto).
	 * @throws Exception "URI de política incorrecta o no accesible." si no se puede obtener
	 */
	public static byte[] getPolicyContent(String uri) throws Exception
	{
		try
		{
			// A fetcher registered on the component takes precedence; otherwise a new default
			// fetcher is created on every call and loaded with the component properties.
			ResourceFetcherIface fetcher = XMLComponent.getResourceFetcherImpl();
			if (fetcher == null)
			{
				fetcher = new DefaultDetachedFecher();
				fetcher.setProperties(UtilProperties.getXMLComponentProperties());
			}
			byte[] content = fetcher.getResource(uri);
			// A null resource becomes an exception, so callers never receive null; it is caught
			// below like any other failure.
			if (content == null)
				throw new Exception("Recurso vacio: " + uri);
			return content;
		}
		catch (Throwable t)
		{
			// Throwable is caught, so every failure, including the null-resource case and JVM
			// errors, reaches the caller as the same generic message; the URI and stack trace
			// survive only in this log line.
			log.writeTrace(10, "No se ha podido obtener " + uri + ": " + TBSException.getStackTrace(t));
			throw new Exception("URI de pol\u00edtica incorrecta o no accesible.");
		}
	}

	/**
	 * Resumen de la política: el precalculado o el del contenido descargado (canonicalizado si la
	 * política es XML y así se pide, en cuyo caso la transformación se añade a transforms).
	 */
	private static byte[] policyHash(ParamsXAdESPolicyInfo policy, Vector transforms) throws Exception
	{
		// A precalculated digest short-circuits everything: nothing is downloaded and no transform
		// is added, so the resulting Transforms element stays absent.
		if (policy.getPrecalculatedPolicyHash() != null)
			return policy.getPrecalculatedPolicyHash();
		byte[] content = getPolicyContent(policy.getPolicyURI());
		if (policy.getIsHashFromXml())
		{
			// The transform is appended to the caller's vector before canonicalizing because
			// canonicalizeXML reads that same vector; the entry also stays there, so it is later
			// emitted as the policy's Transforms. The encoding comes from the policy's XML header,
			// defaulting to UTF-8.
			TransformType t = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createTransformType();
			t.setAlgorithm(UtilProperties.getCanonicalizerProperty());
			transforms.add(t);
			content = XMLCanonicalizer.canonicalizeXML(content, transforms, XMLUtil.getEncoding(content, "UTF-8"), null);
		}
		// The same algorithm property also names the DigestMethod in getInstance122/132, so the
		// declared method and the computed value match whether the hash was precalculated or
		// computed here.
		return SignedDoc.digest(content, policy.getPrecalculatedPolicyHashAlgorithm());
	}

	private static TransformsType transformsType(Vector transforms)
	{
		// Returning null leaves Transforms out of the output; for example, a precalculated hash or
		// a non-XML policy leaves the vector empty and yields null.
		if (transforms.isEmpty())
			return null;
		TransformsType tt = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory().createTransformsType();
		tt.getTransform().addAll(transforms);
		return tt;
	}

	/**
	 * Política implícita (v1.2.2).
	 */
	public static rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignaturePolicyIdentifierType getInstance122()
	{
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignaturePolicyIdentifierType spi = of.createSignaturePolicyIdentifierType();
		// An implied policy is signalled only by an empty AnyType; no URI, digest or download is
		// involved.
		spi.setSignaturePolicyImplied(of.createAnyType());
		return spi;
	}

	/**
	 * Política identificada (v1.2.2): identificador (o la URI), descripción, resumen y la URI como
	 * calificador SPURI.
	 */
	public static rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignaturePolicyIdentifierType getInstance122(
		ParamsXAdESPolicyInfo policy) throws Exception
	{
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory();
		Vector transforms = new Vector();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.DigestAlgAndValueType hash = of.createDigestAlgAndValueType();
		hash.setDigestMethod(SignedDoc.digestMethod(policy.getPrecalculatedPolicyHashAlgorithm()));
		// policyHash fills the transforms vector as a side effect, so this call must run before
		// transformsType(transforms) below, or the Transforms element would be lost.
		hash.setDigestValue(policyHash(policy, transforms));
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.IdentifierType identifier = of.createIdentifierType();
		// When no identifier is configured, the policy URI doubles as the identifier, so both
		// fields carry the same string.
		identifier.setValue(policy.getPolicyIdentifier() != null ? policy.getPolicyIdentifier() : policy.getPolicyURI());
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectIdentifierType oid = of.createObjectIdentifierType();
		oid.setIdentifier(identifier);
		oid.setDescription(policy.getPolicyDescription());
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.AnyType qualifier = of.createAnyType();
		// The SPURI qualifier is always the policy URI, even when the digest was precalculated and
		// that URI was never fetched.
		qualifier.getContent().add(of.createSPURI(policy.getPolicyURI()));
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SigPolicyQualifiersListType qualifiers = of.createSigPolicyQualifiersListType();
		qualifiers.getSigPolicyQualifier().add(qualifier);
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignaturePolicyIdType id = of.createSignaturePolicyIdType();
		id.setSigPolicyId(oid);
		// Reads the vector only after the digest call above has had its chance to add the
		// canonicalization transform.
		id.setTransforms(transformsType(transforms));
		id.setSigPolicyHash(hash);
		id.setSigPolicyQualifiers(qualifiers);
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignaturePolicyIdentifierType spi = of.createSignaturePolicyIdentifierType();
		spi.setSignaturePolicyId(id);
		return spi;
	}

	/**
	 * Política implícita (v1.3.2).
	 */
	public static rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType getInstance132()
	{
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType spi = of.createSignaturePolicyIdentifierType();
		spi.setSignaturePolicyImplied(of.createAnyType());
		return spi;
	}

	/**
	 * Política identificada (v1.3.2), como getInstance122(ParamsXAdESPolicyInfo).
	 */
	public static rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType getInstance132(
		ParamsXAdESPolicyInfo policy) throws Exception
	{
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory of =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory();
		Vector transforms = new Vector();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType hash = of.createDigestAlgAndValueType();
		hash.setDigestMethod(SignedDoc.digestMethod(policy.getPrecalculatedPolicyHashAlgorithm()));
		// As in the v1.2.2 variant, this call may add a canonicalization transform to the vector
		// and may throw the generic download exception before any other element is built.
		hash.setDigestValue(policyHash(policy, transforms));
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IdentifierType identifier = of.createIdentifierType();
		identifier.setValue(policy.getPolicyIdentifier() != null ? policy.getPolicyIdentifier() : policy.getPolicyURI());
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectIdentifierType oid = of.createObjectIdentifierType();
		oid.setIdentifier(identifier);
		oid.setDescription(policy.getPolicyDescription());
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.AnyType qualifier = of.createAnyType();
		qualifier.getContent().add(of.createSPURI(policy.getPolicyURI()));
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SigPolicyQualifiersListType qualifiers = of.createSigPolicyQualifiersListType();
		qualifiers.getSigPolicyQualifier().add(qualifier);
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdType id = of.createSignaturePolicyIdType();
		id.setSigPolicyId(oid);
		// The null returned for an empty vector omits Transforms from the v1.3.2 element, exactly
		// as in getInstance122.
		id.setTransforms(transformsType(transforms));
		id.setSigPolicyHash(hash);
		id.setSigPolicyQualifiers(qualifiers);
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType spi = of.createSignaturePolicyIdentifierType();
		// The SignaturePolicyImplied choice is left unset here, so only the identified-policy
		// branch appears in the returned element.
		spi.setSignaturePolicyId(id);
		return spi;
	}
}

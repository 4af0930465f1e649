/*
 * Builds XAdES QualifyingProperties with the 1.2.2 and then the 1.3.2 bindings and puts each
 * inside a ds:Signature Object. Each one is marshalled with JaxbObjectWrapper, unmarshalled with a
 * JAXBContext over the xmldsig package plus that version's package, and read back through
 * UtilXMLDSig.getQualifyingProperties. The test then compares the target, the SignedProperties Id
 * and the signing time. One shared xmldsig ObjectFactory creates every signature, and logging is
 * switched off once for the whole class before any test runs.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbsutil.logs.NoLogGeneratorImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.JaxbObjectWrapper;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.javax.xml.bind.JAXBContext;
import rallelio.libs.javax.xml.bind.JAXBElement;

public class SignatureTypeImplTest {

	private static final ObjectFactory DS = new ObjectFactory();

	/** No traces while testing. */
	@BeforeClass
	public static void sinTrazas() {
		UtilLogs.setLogGenerator(new NoLogGeneratorImpl());
	}

	@Test
	public void signedPropertiesDeCadaVersionIdaYVuelta() throws Exception {
		// A fixed UTC instant makes the equality check after the round trip independent of the
		// clock and the local time zone.
		XMLGregorianCalendar hora = DatatypeFactory.newInstance().newXMLGregorianCalendar("2024-05-06T07:08:09Z");

		// The 1.2.2 types are written with full names because they share simple names with the
		// imported 1.3.2 ones.
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory x122 =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory();
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType qp122 = x122.createQualifyingPropertiesType();
		qp122.setTarget("#S1");
		qp122.setSignedProperties(x122.createSignedPropertiesType());
		qp122.getSignedProperties().setId("S1-SignedProperties");
		qp122.getSignedProperties().setSignedSignatureProperties(x122.createSignedSignaturePropertiesType());
		qp122.getSignedProperties().getSignedSignatureProperties().setSigningTime(hora);
		// The cast to the 1.2.2 type holds because idaYVuelta unmarshalled with the package of the
		// factory passed in, x122.
		qp122 = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType) UtilXMLDSig
			.getQualifyingProperties(idaYVuelta(x122.createQualifyingProperties(qp122), 5L, x122));
		assertEquals("#S1", qp122.getTarget());
		assertEquals("S1-SignedProperties", qp122.getSignedProperties().getId());
		assertEquals(hora, qp122.getSignedProperties().getSignedSignatureProperties().getSigningTime());

		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory x132 =
			new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory();
		QualifyingPropertiesType qp132 = x132.createQualifyingPropertiesType();
		qp132.setTarget("#S1");
		SignedPropertiesType sp132 = x132.createSignedPropertiesType();
		sp132.setId("S1-SignedProperties");
		sp132.setSignedSignatureProperties(x132.createSignedSignaturePropertiesType());
		sp132.getSignedSignatureProperties().setSigningTime(hora);
		qp132.setSignedProperties(sp132);
		// The same round trip for 1.3.2, with SignedProperties built separately before it is
		// attached.
		qp132 = (QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(idaYVuelta(x132.createQualifyingProperties(qp132), 10L, x132));
		assertEquals("#S1", qp132.getTarget());
		assertEquals("S1-SignedProperties", qp132.getSignedProperties().getId());
		assertEquals(hora, qp132.getSignedProperties().getSignedSignatureProperties().getSigningTime());
	}

	/**
	 * Marshals a signature "S1" whose Object holds the QualifyingProperties, with the prefixes asked
	 * for and no XML declaration, and unmarshals it with the packages of the given XAdES version.
	 */
	private static SignatureType idaYVuelta(JAXBElement qualifyingProperties, long version, Object xadesFactory) throws Exception {
		SignatureType sig = DS.createSignatureType();
		// The xmldsig ObjectFactory must hand out the Impl subclass under test, or the round trip
		// would not exercise it.
		assertTrue(sig instanceof SignatureTypeImpl);
		sig.setId("S1");
		ObjectType object = DS.createObjectType();
		object.getContent().add(qualifyingProperties);
		sig.getObject().add(object);
		// Prefixes "dsig" and "xad" are requested for the two namespaces, with UTF-8 as the
		// encoding.
		String xml = JaxbObjectWrapper.toString(DS.createSignature(sig), "dsig", "xad", "UTF-8", version);
		// The output must begin with the root element using the dsig prefix and declaring the
		// xmldsig namespace on it.
		assertTrue(xml, xml.startsWith("<dsig:Signature xmlns:dsig=\"http://www.w3.org/2000/09/xmldsig#\""));
		// The xad prefix must be applied to QualifyingProperties, nested directly in Object with
		// no whitespace between elements.
		assertTrue(xml, xml.contains("<dsig:Object><xad:QualifyingProperties Target=\"#S1\"><xad:SignedProperties Id=\"S1-SignedProperties\">"));
		// A colon-separated context path joins the xmldsig package with the package of the
		// factory's class, so the same helper serves either XAdES version.
		JAXBContext context = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName() + ":"
			+ xadesFactory.getClass().getPackage().getName());
		// Unmarshalling yields a JAXBElement for the Signature, and getValue unwraps the
		// SignatureType.
		SignatureType leida = (SignatureType) ((JAXBElement) context.createUnmarshaller()
			.unmarshal(new ByteArrayInputStream(xml.getBytes("UTF-8")))).getValue();
		assertEquals("S1", leida.getId());
		return leida;
	}
}

/*
 * Builds an attribute certificate whose holder is given by a base certificate issuer and serial,
 * with a role attribute and a group attribute. It signs the DER of its info with a throwaway RSA
 * key, encodes the whole, and parses it back with Compiler. The test checks byte-for-byte round
 * trip, then serial, notBefore, issuer and both attribute values, looked up by the OID strings
 * they were created with.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.IetfAttrSyntax;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.RoleSyntax;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;

/**
 * Certificado de atributos (rol y grupo) firmado, codificado y leído de nuevo con el Compiler.
 */
public class AttributeCertificateTest {

	/**
	 * Wraps a DN as a one-element Vector holding a GeneralName, the form that IssuerSerial and
	 * AttCertIssuer take here.
	 */
	static Vector nombres(String dn) throws Exception {
		Vector v = new Vector();
		v.addElement(new GeneralName(new Name(dn), false));
		return v;
	}

	@Test
	public void certificadoDeAtributosSeCodificaYSeLee() throws Exception {
		Holder titular = new Holder(1);
		titular.setBaseCertificateID(new IssuerSerial(nombres("CN=CA Prueba,O=TBS,C=ES"), BigInteger.valueOf(7)));
		AttCertIssuer emisor = new AttCertIssuer(2, nombres("CN=AA Prueba,O=TBS,C=ES"));

		Attribute rol = new Attribute("2.5.4.72");
		rol.addValue(new AttributeValue(new RoleSyntax(new GeneralName(new Name("CN=Auditor,O=TBS,C=ES"), false)), "RoleSyntax"));
		Vector grupos = new Vector();
		grupos.addElement(new AttributeValue("contabilidad", "UTF8String"));
		Attribute grupo = new Attribute("1.3.6.1.5.5.7.4");
		grupo.addValue(new AttributeValue(new IetfAttrSyntax(grupos), "IetfAttrSyntax"));
		Vector atributos = new Vector();
		atributos.addElement(rol);
		atributos.addElement(grupo);

		// Rounded down to a whole second, so 1234 ms becomes 1000; this lets the notBefore read
		// back be compared with assertEquals.
		Date desde = new Date((System.currentTimeMillis() / 1000) * 1000);
		// The later date, desde plus 86400000 ms (one day), is passed before desde; the assertion
		// on getNotBefore confirms which parameter receives desde.
		AttributeCertificateInfo info = new AttributeCertificateInfo(titular, atributos, AlgorithmID.sha1WithRSAEncryption,
				new Date(desde.getTime() + 86400000L), desde, emisor, BigInteger.valueOf(99));
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		Signature firma = Signature.getInstance("SHA1withRSA");
		firma.initSign(kpg.generateKeyPair().getPrivate());
		// The signature covers the DER encoding of the info only, and its bytes go into the
		// BitStream used as the signature value.
		firma.update(info.getEncoded());
		BitStream valorFirma = new BitStream();
		valorFirma.bit = firma.sign();
		byte[] der = new AttributeCertificate(info, AlgorithmID.sha1WithRSAEncryption, valorFirma).getEncoded();

		Compiler compiler = new Compiler(new ByteArrayInputStream(der));
		compiler.sequence();
		AttributeCertificate leido = compiler.AttributeCertificate();
		// Equal bytes after decoding and encoding again show that the Compiler keeps every field,
		// including order and tagging.
		assertArrayEquals(der, leido.getEncoded());
		assertEquals(BigInteger.valueOf(99), leido.getAttributeCertificateInfo().getSerialNumber());
		assertEquals(desde, leido.getAttributeCertificateInfo().getNotBefore());
		assertTrue(emisor.equals(leido.getAttributeCertificateInfo().getIssuer()));
		RoleSyntax rolLeido = (RoleSyntax) leido.getAttributeCertificateInfo().getAttribute("2.5.4.72").valor;
		// 4 is the directoryName choice of GeneralName, matching the Name the role was built from.
		assertEquals(4, rolLeido.getRoleName().getType());
		IetfAttrSyntax grupoLeido = (IetfAttrSyntax) leido.getAttributeCertificateInfo().getAttribute("1.3.6.1.5.5.7.4").valor;
		assertEquals("contabilidad", ((AttributeValue) grupoLeido.getValues().elementAt(0)).valor);
	}
}

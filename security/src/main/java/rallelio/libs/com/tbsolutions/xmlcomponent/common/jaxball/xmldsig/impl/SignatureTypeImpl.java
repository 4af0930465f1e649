package rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl;

import java.util.Hashtable;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.XAdESTimesInfo;
import rallelio.libs.javax.xml.bind.annotation.XmlTransient;

/**
 * The class the generated ObjectFactory creates for a ds:Signature. It also keeps, out of the XML,
 * the prefixes and the prefix to namespace table in scope of the signature, its countersignature
 * depth and the times of its XAdES time-stamps. Transient for JAXB, so it is read and written as the
 * ds:SignatureType it extends (no xsi:type).
 */
@XmlTransient
public class SignatureTypeImpl extends SignatureType {

	/**
	 * Prefix used when this signature is serialized. When it is countersigned, its SignatureValue
	 * is rebuilt with this prefix before hashing.
	 */
	private String prefixXMLDSig;

	private String prefixXades;

	/**
	 * Copy of the caller's table plus this signature's own two prefixes. It is used to
	 * canonicalize this signature's elements.
	 */
	private Hashtable prefixNamespaceHashtable;

	/**
	 * 0 for a signature that countersigns nothing. SignedDoc gives a countersignature its target's
	 * level plus one.
	 */
	private int nestedLevel;

	/**
	 * Final and created here, so the getter never returns null.
	 */
	private final XAdESTimesInfo timesInXades = new XAdESTimesInfo();

	public String getPrefixXMLDSig() {
		return prefixXMLDSig;
	}

	public void setPrefixXMLDSig(String prefixXMLDSig) {
		this.prefixXMLDSig = prefixXMLDSig;
	}

	public String getPrefixXades() {
		return prefixXades;
	}

	public void setPrefixXades(String prefixXades) {
		this.prefixXades = prefixXades;
	}

	public Hashtable getPrefixNamespaceHashtable() {
		return prefixNamespaceHashtable;
	}

	public void setPrefixNamespaceHashtable(Hashtable prefixNamespaceHashtable) {
		this.prefixNamespaceHashtable = prefixNamespaceHashtable;
	}

	public int getNestedLevel() {
		return nestedLevel;
	}

	public void setNestedLevel(int nestedLevel) {
		this.nestedLevel = nestedLevel;
	}

	public XAdESTimesInfo getTimesInXades() {
		return timesInXades;
	}
}

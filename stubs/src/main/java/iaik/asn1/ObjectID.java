/*
 * Stand-in for iaik.asn1.ObjectID of IAIK-JCE, which no registry serves: an object identifier
 * in dotted form, as the recipients pass it to ESDHKEKParameterSpec.
 */
package iaik.asn1;

public class ObjectID {
	private final String id;

	public ObjectID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}
}

/*
 * Stand-in for iaik.security.dh.ESDHKEKParameterSpec of IAIK-JCE, which no registry serves: the
 * key wrap algorithm, key length (bits) and partyAInfo (the CMS ukm) that the ESDH key agreement
 * of the stand-in provider iaik.security.provider.IAIK puts in the X9.42 (RFC 2631) key
 * encryption key derivation.
 */
package iaik.security.dh;

import iaik.asn1.ObjectID;

import java.security.spec.AlgorithmParameterSpec;

public class ESDHKEKParameterSpec implements AlgorithmParameterSpec {
	private final ObjectID keyWrapAlgorithm;
	private final int keyLength;
	private byte[] partyAInfo;

	public ESDHKEKParameterSpec(ObjectID keyWrapAlgorithm, int keyLength) {
		this.keyWrapAlgorithm = keyWrapAlgorithm;
		this.keyLength = keyLength;
	}

	public ObjectID getKeyWrapAlgorithm() {
		return keyWrapAlgorithm;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public void setPartyAInfo(byte[] partyAInfo) {
		this.partyAInfo = partyAInfo;
	}

	public byte[] getPartyAInfo() {
		return partyAInfo;
	}
}

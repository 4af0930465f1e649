/*
 * Stand-in for iaik.security.dh.ESDHKEKParameterSpec of IAIK-JCE, which no registry serves: the
 * key wrap algorithm and key length (bits) that the ESDH key agreement of the stand-in provider
 * iaik.security.provider.IAIK puts in the X9.42 (RFC 2631) key encryption key derivation.
 */
package iaik.security.dh;

import iaik.asn1.ObjectID;

import java.security.spec.AlgorithmParameterSpec;

public class ESDHKEKParameterSpec implements AlgorithmParameterSpec {
	private final ObjectID keyWrapAlgorithm;
	private final int keyLength;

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
}

/*
 * Stand-in for iaik.security.dh.ESDHPublicKeySpec of IAIK-JCE, which no registry serves: an
 * X9.42 Diffie-Hellman public value y with its domain parameters p, q, g, for the "ESDH"
 * KeyFactory of the stand-in provider iaik.security.provider.IAIK.
 */
package iaik.security.dh;

import java.math.BigInteger;
import java.security.spec.KeySpec;

public class ESDHPublicKeySpec implements KeySpec {
	private final BigInteger y;
	private final BigInteger p;
	private final BigInteger q;
	private final BigInteger g;

	public ESDHPublicKeySpec(BigInteger y, BigInteger p, BigInteger q, BigInteger g) {
		this.y = y;
		this.p = p;
		this.q = q;
		this.g = g;
	}

	/** The subgroup factor j is not kept: the key agreement needs only p, q and g. */
	public ESDHPublicKeySpec(BigInteger y, BigInteger p, BigInteger q, BigInteger g, BigInteger j) {
		this(y, p, q, g);
	}

	public BigInteger getY() {
		return y;
	}

	public BigInteger getP() {
		return p;
	}

	public BigInteger getQ() {
		return q;
	}

	public BigInteger getG() {
		return g;
	}
}

/*
 * Stand-in for iaik.security.cipher.RC2WrapParameterSpec of IAIK-JCE, which no registry serves:
 * the effective key bits of the CMS RC2 key wrap, given to the RC2Wrap cipher as an
 * RC2ParameterSpec.
 */
package iaik.security.cipher;

import javax.crypto.spec.RC2ParameterSpec;

public class RC2WrapParameterSpec extends RC2ParameterSpec {

	public RC2WrapParameterSpec(int effectiveKeyBits) {
		super(effectiveKeyBits);
	}
}

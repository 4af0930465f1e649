package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

/**
 * Error de parseo de una estructura ASN.1 codificada en DER.
 */
public class ParseError extends Exception {

	/**
	 * Carries no message or cause. The lexer throws it for input that ends inside an element and
	 * for read failures.
	 */
	private static final long serialVersionUID = 1L;
}

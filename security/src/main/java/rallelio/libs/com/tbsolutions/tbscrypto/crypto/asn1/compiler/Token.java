package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

/**
 * Token de la entrada DER: su tipo, su imagen y el siguiente token ya leido.
 */
public class Token {

	/** Tipo del token (indice en CompilerConstants.tokenImage). */
	public int kind;

	/** Linea y columna (posicion del octeto) donde empieza el token. */
	public int beginLine;
	/**
	 * After skipped 00 00 or 0x80 octets, beginColumn points at the octet tokenised, while
	 * beginLine stays where the first read happened.
	 */
	public int beginColumn;

	/** Imagen del token: el octeto leido o, en las longitudes, su valor decimal. */
	public String image;

	/** Siguiente token de la cadena (lectura anticipada). */
	public Token next;
}

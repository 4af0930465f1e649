package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

/**
 * Busqueda anticipada guardada por el analizador para repetirla al informar de un error.
 */
class LookaheadCall {

	/** Posicion de token hasta la que llega la busqueda. */
	int limit;

	/** Token desde el que empezo la busqueda. */
	Token firstToken;

	/** Numero de tokens de la busqueda. */
	int argument;

	/** Siguiente busqueda guardada en el mismo punto. */
	LookaheadCall next;
}

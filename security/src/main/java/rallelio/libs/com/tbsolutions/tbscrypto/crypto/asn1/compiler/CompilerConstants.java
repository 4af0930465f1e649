package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

/**
 * Tipos de token del analizador DER. El tipo es el indice en tokenImage: 3-40 son octetos de
 * tag, 43-47 octetos de longitud, 48 un octeto de contenido y 49 un octeto leido en bruto
 * (estado lexico 1).
 */
public interface CompilerConstants {

	/**
	 * The array index is the token kind that Token.kind holds, so inserting or removing an entry
	 * shifts every kind that CompilerTokenManager returns. getNextToken never produces kinds 41,
	 * 42 and 50; those entries only keep the later indices in place.
	 */
	String[] tokenImage = {
		"<EOF>",
		"<END_OF_CONTENTS>",
		"<UNKNOWN_TAG>",
		"<BOOLEAN>",
		"<INTEGER>",
		"<ENUMERATED>",
		"<BIT_STRING>",
		"<OCTET_STRING>",
		"<NULL>",
		"<OBJECT_IDENTIFIER>",
		"<SEQUENCE>",
		"<SET>",
		"<GENERAL_STRING>",
		"<IA5_STRING>",
		"<PRINTABLE_STRING>",
		"<UNIVERSAL_STRING>",
		"<TELETEX_STRING>",
		"<UTF8_STRING>",
		"<BMP_STRING>",
		"<NUMERIC_STRING>",
		"<VISIBLE_STRING>",
		"<GENERALIZED_TIME>",
		"<UTC_TIME>",
		"<CONTEXT_CONSTRUCTED_0>",
		"<CONTEXT_CONSTRUCTED_1>",
		"<CONTEXT_CONSTRUCTED_2>",
		"<CONTEXT_CONSTRUCTED_3>",
		"<CONTEXT_CONSTRUCTED_4>",
		"<CONTEXT_CONSTRUCTED_5>",
		"<CONTEXT_CONSTRUCTED_6>",
		"<CONTEXT_CONSTRUCTED_7>",
		"<CONTEXT_CONSTRUCTED_8>",
		"<CONTEXT_PRIMITIVE_0>",
		"<CONTEXT_PRIMITIVE_1>",
		"<CONTEXT_PRIMITIVE_2>",
		"<CONTEXT_PRIMITIVE_3>",
		"<CONTEXT_PRIMITIVE_4>",
		"<CONTEXT_PRIMITIVE_5>",
		"<CONTEXT_PRIMITIVE_6>",
		"<CONTEXT_PRIMITIVE_7>",
		"<CONTEXT_PRIMITIVE_8>",
		"<UNUSED_41>",
		"<UNUSED_42>",
		"<SHORT_LENGTH>",
		"<LONG_LENGTH_START>",
		"<INDEFINITE_LENGTH>",
		"<LONG_LENGTH_OCTET>",
		"<LONG_LENGTH_LAST>",
		"<CONTENT_OCTET>",
		"<RAW_OCTET>",
		"<UNUSED_50>",
	};
}

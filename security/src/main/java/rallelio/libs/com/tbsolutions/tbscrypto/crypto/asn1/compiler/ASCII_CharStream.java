package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Flujo de entrada del analizador lexico: lee el InputStream octeto a octeto, sin leer de mas,
 * y lleva la linea y la columna (posicion del octeto) del ultimo octeto leido.
 */
public class ASCII_CharStream {

	private InputStream inputStream;
	int line;
	int column;

	public ASCII_CharStream(InputStream stream, int startline, int startcolumn) {
		inputStream = stream;
		line = startline;
		column = startcolumn - 1;
	}

	/** Devuelve el siguiente octeto (0..255), o -1 al final de la entrada. */
	int readByte() throws IOException {
		int b = inputStream.read();
		if (b >= 0)
			column++;
		return b;
	}
}

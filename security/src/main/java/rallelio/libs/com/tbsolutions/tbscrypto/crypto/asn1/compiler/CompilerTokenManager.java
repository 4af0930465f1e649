package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.io.IOException;

/**
 * Analizador lexico DER. En el estado 0 corta la entrada en octetos de tag (tipos 3-40),
 * octetos de longitud (43 forma corta con su valor decimal; 44, 46 y 47 forma larga, 47 con el
 * valor decimal de toda la longitud) y, en los tipos primitivos salvo OCTET STRING, un token 48
 * por octeto de contenido. La longitud indefinida (0x80) y el fin de contenido (00 00) se
 * saltan. En el estado 1 devuelve cada octeto en bruto. Una entrada que acaba dentro de un
 * elemento lanza ParseError.
 */
public class CompilerTokenManager {

	/** Lo que se espera leer en el estado 0. */
	private static final int TAG = 0;
	private static final int LENGTH = 1;
	private static final int LONG_LENGTH = 2;
	private static final int CONTENT = 3;

	private ASCII_CharStream input_stream;
	private int curLexState;
	private int expecting;
	/** Si el contenido del ultimo tag se corta en tokens 48. */
	private boolean contentTokens;
	/** Octetos de longitud larga, o de contenido, que quedan por leer. */
	private int remaining;
	/**
	 * The long form is accumulated big-endian: 82 01 2C gives (0x01 << 8) | 0x2C = 300. With more
	 * than four length octets, the earliest ones are shifted out of the int.
	 */
	private int lengthValue;

	public CompilerTokenManager(ASCII_CharStream stream) {
		ReInit(stream);
	}

	public void ReInit(ASCII_CharStream stream) {
		input_stream = stream;
		SwitchTo(0);
	}

	/** Cambia de estado lexico; al volver al estado 0 se espera un tag. */
	public void SwitchTo(int lexState) {
		curLexState = lexState;
		// Whatever state is chosen, the element being read is dropped: expecting goes back to TAG
		// and any pending length or content octets are forgotten.
		expecting = TAG;
		remaining = 0;
	}

	public Token getNextToken() throws ParseError {
		Token t = new Token();
		int c = read();
		t.beginLine = input_stream.line;
		t.beginColumn = input_stream.column;
		if (curLexState == 1) {
			if (c < 0)
				throw new ParseError();
			t.kind = 49;
			t.image = String.valueOf((char) c);
			return t;
		}
		// In TAG state a 0x00 is the first octet of an end-of-contents marker, and the octet after
		// it is consumed without being checked. In LENGTH state a 0x80 returns to TAG, because
		// indefinite content is just further tags. beginColumn moves to the octet that is actually
		// tokenised.
		while (c >= 0 && ((expecting == TAG && c == 0) || (expecting == LENGTH && c == 0x80))) {
			// 00 00 (fin de contenido) o 0x80 (longitud indefinida): se saltan
			if (expecting == TAG)
				read();
			else
				expecting = TAG;
			c = read();
			t.beginColumn = input_stream.column;
		}
		if (c < 0) {
			// La entrada solo puede acabar donde se espera un tag
			if (expecting != TAG)
				throw new ParseError();
			t.kind = 0;
			t.image = "";
			return t;
		}
		t.image = String.valueOf((char) c);
		switch (expecting) {
			case TAG:
				t.kind = tagKind(c);
				// Bit 0x20 marks a constructed tag. Constructed elements and OCTET STRING (0x04)
				// get no kind-48 tokens, so their content is lexed again as tags. An INTEGER
				// (0x02) gets kind-48 tokens; a SEQUENCE (0x30) does not.
				contentTokens = (c & 0x20) == 0 && c != 0x04;
				expecting = LENGTH;
				break;
			case LENGTH:
				// 0x80 never reaches this point because the loop above skips it, so the long form
				// here always has 1 to 127 length octets.
				if (c < 0x80) {
					t.kind = 43;
					t.image = Integer.toString(c);
					endOfLength(c);
				} else {
					t.kind = 44;
					remaining = c & 0x7F;
					lengthValue = 0;
					expecting = LONG_LENGTH;
				}
				break;
			case LONG_LENGTH:
				lengthValue = (lengthValue << 8) | c;
				// For 82 01 2C the tokens are 44, then 46 for 0x01, then 47 with image "300".
				if (--remaining > 0) {
					t.kind = 46;
				} else {
					t.kind = 47;
					t.image = Integer.toString(lengthValue);
					endOfLength(lengthValue);
				}
				break;
			default:
				t.kind = 48;
				if (--remaining == 0)
					expecting = TAG;
		}
		return t;
	}

	private void endOfLength(int length) {
		// A zero length skips CONTENT entirely, so 02 00 goes straight back to expecting a tag.
		if (contentTokens && length > 0) {
			expecting = CONTENT;
			remaining = length;
		} else {
			expecting = TAG;
		}
	}

	private int read() throws ParseError {
		try {
			return input_stream.readByte();
		} catch (IOException e) {
			// The IOException is not kept as a cause.
			throw new ParseError();
		}
	}

	/** Tipo de token de un octeto de tag. */
	private static int tagKind(int tag) {
		switch (tag) {
			case 0x01: return 3;
			case 0x02: return 4;
			case 0x0A: return 5;
			case 0x03: return 6;
			case 0x04: return 7;
			case 0x05: return 8;
			case 0x06: return 9;
			case 0x30: return 10;
			case 0x31: return 11;
			case 0x1B: return 12;
			case 0x16: return 13;
			case 0x13: return 14;
			case 0x1C: return 15;
			case 0x14: return 16;
			case 0x0C: return 17;
			case 0x1E: return 18;
			case 0x12: return 19;
			case 0x1A: return 20;
			case 0x18: return 21;
			case 0x17: return 22;
			default:
				// Only context tags [0] to [8] get their own kinds: 0xA3 gives 23 + 3 = 26 and
				// 0x83 gives 32 + 3 = 35. Any other tag, including multi-octet tag forms, gives 2.
				if (tag >= 0xA0 && tag <= 0xA8)
					return 23 + tag - 0xA0;
				if (tag >= 0x80 && tag <= 0x88)
					return 32 + tag - 0x80;
				return 2;
		}
	}
}

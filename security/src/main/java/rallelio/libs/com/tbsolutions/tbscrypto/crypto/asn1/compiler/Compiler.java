package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Vector;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.SubID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class Compiler implements CompilerConstants {

	/** Debug output */
	private static Log log = Util.getLog(Compiler.compilerClass == null ? (Compiler.compilerClass = classForName("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler")) : Compiler.compilerClass);

	private StringBuffer oidBuffer = new StringBuffer("1.2.840.");
	private StringBuffer currentOid;

	private byte[] contentBytes = null;

	private int offset = 0;
	private int dataLength = 0;
	private String extensionOid;

	public static final String id_at = "2.5.4";

	private int lastLength;

	/** FNMT Certificates */
	private boolean compilacionParaFNMT = false;

	// Token kinds accepted at each choice point of the parser, indexed by token kind.
	private static boolean[] expectedSet01;
	private static boolean[] expectedSet02;
	private static boolean[] expectedSet03;
	private static boolean[] expectedSet04;
	private static boolean[] expectedSet05;
	private static boolean[] expectedSet06;
	private static boolean[] expectedSet07;
	private static boolean[] expectedSet08;
	private static boolean[] expectedSet09;
	private static boolean[] expectedSet10;
	private static boolean[] expectedSet11;
	private static boolean[] expectedSet12;
	private static boolean[] expectedSet13;
	private static boolean[] expectedSet14;
	private static boolean[] expectedSet15;
	private static boolean[] expectedSet16;
	private static boolean[] expectedSet17;
	private static boolean[] expectedSet18;
	private static boolean[] expectedSet19;
	private static boolean[] expectedSet20;
	private static boolean[] expectedSet21;
	private static boolean[] expectedSet22;
	private static boolean[] expectedSet23;
	private static boolean[] expectedSet24;
	private static boolean[] expectedSet25;
	private static boolean[] expectedSet26;
	private static boolean[] expectedSet27;
	private static boolean[] expectedSet28;
	private static boolean[] expectedSet29;
	private static boolean[] expectedSet30;
	private static boolean[] expectedSet31;
	private static boolean[] expectedSet32;
	private static boolean[] expectedSet33;
	private static boolean[] expectedSet34;
	private static boolean[] expectedSet35;
	private static boolean[] expectedSet36;
	private static boolean[] expectedSet37;
	private static boolean[] expectedSet38;
	private static boolean[] expectedSet39;
	private static boolean[] expectedSet40;
	private static boolean[] expectedSet41;
	private static boolean[] expectedSet42;
	private static boolean[] expectedSet43;
	private static boolean[] expectedSet44;
	private static boolean[] expectedSet45;
	private static boolean[] expectedSet46;
	private static boolean[] expectedSet47;
	private static boolean[] expectedSet48;
	private static boolean[] expectedSet49;
	private static boolean[] expectedSet50;
	private static boolean[] expectedSet51;
	private static boolean[] expectedSet52;
	private static boolean[] expectedSet53;
	private static boolean[] expectedSet54;
	private static boolean[] expectedSet55;
	private static boolean[] expectedSet56;
	private static boolean[] expectedSet57;
	private static boolean[] expectedSet58;
	private static boolean[] expectedSet59;
	private static boolean[] expectedSet60;
	private static boolean[] expectedSet61;
	private static boolean[] expectedSet62;
	private static boolean[] expectedSet63;
	private static boolean[] expectedSet64;
	private static boolean[] expectedSet65;
	private static boolean[] expectedSet66;
	private static boolean[] expectedSet67;
	private static boolean[] expectedSet68;
	private static boolean[] expectedSet69;
	private static boolean[] expectedSet70;
	private static boolean[] expectedSet71;
	private static boolean[] expectedSet72;
	private static boolean[] expectedSet73;
	private static boolean[] expectedSet74;
	private static boolean[] expectedSet75;
	private static boolean[] expectedSet76;
	private static boolean[] expectedSet77;
	private static boolean[] expectedSet78;
	private static boolean[] expectedSet79;
	private static boolean[] expectedSet80;
	private static boolean[] expectedSet81;
	private static boolean[] expectedSet82;
	private static boolean[] expectedSet83;
	private static boolean[] expectedSet84;
	private static boolean[] expectedSet85;
	private static boolean[] expectedSet86;
	private static boolean[] expectedSet87;
	private static boolean[] expectedSet88;
	private static boolean[] expectedSet89;
	private static boolean[] expectedSet90;
	private static boolean[] expectedSet91;
	private static boolean[] expectedSet92;
	private static boolean[] expectedSet93;
	private static boolean[] expectedSet94;
	private static boolean[] expectedSet95;
	private static boolean[] expectedSet96;
	private static boolean[] expectedSet97;
	private static boolean[] expectedSet98;
	private static boolean[] expectedSet99;
	private static boolean[] expectedSet100;
	private static boolean[] expectedSet101;
	private static boolean[] expectedSet102;
	private static boolean[] expectedSet103;
	private static boolean[] expectedSet104;
	private static boolean[] expectedSet105;
	private static boolean[] expectedSet106;
	private static boolean[] expectedSet107;
	private static boolean[] expectedSet108;
	private static boolean[] expectedSet109;
	private static boolean[] expectedSet110;
	private static boolean[] expectedSet111;
	private static boolean[] expectedSet112;
	private static boolean[] expectedSet113;
	private static boolean[] expectedSet114;
	private static boolean[] expectedSet115;
	private static boolean[] expectedSet116;
	private static boolean[] expectedSet117;
	private static boolean[] expectedSet118;
	private static boolean[] expectedSet119;
	private static boolean[] expectedSet120;
	private static boolean[] expectedSet121;
	private static boolean[] expectedSet122;
	private static boolean[] expectedSet123;
	private static boolean[] expectedSet124;
	private static boolean[] expectedSet125;
	private static boolean[] expectedSet126;
	private static boolean[] expectedSet127;
	private static boolean[] expectedSet128;
	private static boolean[] expectedSet129;
	private static boolean[] expectedSet130;
	private static boolean[] expectedSet131;
	private static boolean[] expectedSet132;
	private static boolean[] expectedSet133;
	private static boolean[] expectedSet134;
	private static boolean[] expectedSet135;
	private static boolean[] expectedSet136;
	private static boolean[] expectedSet137;
	private static boolean[] expectedSet138;
	private static boolean[] expectedSet139;
	private static boolean[] expectedSet140;
	private static boolean[] expectedSet141;
	private static boolean[] expectedSet142;
	private static boolean[] expectedSet143;
	private static boolean[] expectedSet144;
	private static boolean[] expectedSet145;
	private static boolean[] expectedSet146;
	private static boolean[] expectedSet147;
	private static boolean[] expectedSet148;
	private static boolean[] expectedSet149;
	private static boolean[] expectedSet150;
	private static boolean[] expectedSet151;
	private static boolean[] expectedSet152;
	private static boolean[] expectedSet153;
	private static boolean[] expectedSet154;
	private static boolean[] expectedSet155;
	private static boolean[] expectedSet156;
	private static boolean[] expectedSet157;
	private static boolean[] expectedSet158;
	private static boolean[] expectedSet159;
	private static boolean[] expectedSet160;
	private static boolean[] expectedSet161;
	private static boolean[] expectedSet162;
	private static boolean[] expectedSet163;
	private static boolean[] expectedSet164;
	private static boolean[] expectedSet165;
	private static boolean[] expectedSet166;
	private static boolean[] expectedSet167;
	private static boolean[] expectedSet168;
	private static boolean[] expectedSet169;
	private static boolean[] expectedSet170;
	private static boolean[] expectedSet171;
	private static boolean[] expectedSet172;
	private static boolean[] expectedSet173;
	private static boolean[] expectedSet174;
	private static boolean[] expectedSet175;
	private static boolean[] expectedSet176;
	private static boolean[] expectedSet177;
	private static boolean[] expectedSet178;
	private static boolean[] expectedSet179;
	private static boolean[] expectedSet180;
	private static boolean[] expectedSet181;
	private static boolean[] expectedSet182;
	private static boolean[] expectedSet183;

	public CompilerTokenManager token_source;
	public Token token;
	private Token scanPosition;
	private Token lastPosition;
	private int lookaheadAmount;
	public boolean lookingAhead = false;
	private boolean semanticLookahead;
	private Compiler nestedCompiler;
	private int tokenPosition;
	private int[] errorPositions = new int[183];
	private LookaheadCall[] lookaheadCalls = new LookaheadCall[36];
	private boolean rescan = false;
	protected int error_line;
	protected int error_column;
	protected String error_string;
	protected String[] expected_tokens;
	private Vector expectedEntries = new Vector();
	private int[] lastTokens = new int[100];
	private int endPosition;
	private int lastKind;
	private static Class compilerClass;

	static {
		expectedSet01 = new boolean[51]; expectedSet01[46] = true;
		expectedSet02 = new boolean[51]; expectedSet02[44] = true;
		expectedSet03 = new boolean[51]; expectedSet03[43] = true;
		expectedSet04 = new boolean[51]; expectedSet04[44] = true; expectedSet04[43] = true;
		expectedSet05 = new boolean[51]; expectedSet05[21] = true;
		expectedSet06 = new boolean[51]; expectedSet06[22] = true;
		expectedSet07 = new boolean[51]; expectedSet07[23] = true;
		expectedSet08 = new boolean[51]; expectedSet08[23] = true;
		expectedSet09 = new boolean[51]; expectedSet09[33] = true;
		expectedSet10 = new boolean[51]; expectedSet10[34] = true;
		expectedSet11 = new boolean[51]; expectedSet11[26] = true;
		expectedSet12 = new boolean[51]; expectedSet12[4] = true;
		expectedSet13 = new boolean[51]; expectedSet13[22] = true; expectedSet13[21] = true;
		expectedSet14 = new boolean[51]; expectedSet14[23] = true;
		expectedSet15 = new boolean[51]; expectedSet15[4] = true;
		expectedSet16 = new boolean[51]; expectedSet16[10] = true;
		expectedSet17 = new boolean[51]; expectedSet17[10] = true;
		expectedSet18 = new boolean[51]; expectedSet18[23] = true;
		expectedSet19 = new boolean[51]; expectedSet19[3] = true;
		expectedSet20 = new boolean[51]; expectedSet20[9] = true;
		expectedSet21 = new boolean[51]; expectedSet21[7] = true;
		expectedSet22 = new boolean[51]; expectedSet22[3] = true;
		expectedSet23 = new boolean[51]; expectedSet23[18] = true;
		expectedSet24 = new boolean[51]; expectedSet24[17] = true;
		expectedSet25 = new boolean[51]; expectedSet25[15] = true;
		expectedSet26 = new boolean[51]; expectedSet26[14] = true;
		expectedSet27 = new boolean[51]; expectedSet27[16] = true;
		expectedSet28 = new boolean[51]; expectedSet28[17] = true;
		expectedSet29 = new boolean[51]; expectedSet29[13] = true;
		expectedSet30 = new boolean[51]; expectedSet30[23] = true;
		expectedSet31 = new boolean[51]; expectedSet31[23] = true;
		expectedSet32 = new boolean[51]; expectedSet32[24] = true;
		expectedSet33 = new boolean[51]; expectedSet33[10] = true;
		expectedSet34 = new boolean[51]; expectedSet34[25] = true;
		expectedSet35 = new boolean[51]; expectedSet35[23] = true;
		expectedSet36 = new boolean[51]; expectedSet36[23] = true;
		expectedSet37 = new boolean[51]; expectedSet37[48] = true;
		expectedSet38 = new boolean[51]; expectedSet38[34] = true;
		expectedSet39 = new boolean[51]; expectedSet39[24] = true;
		expectedSet40 = new boolean[51]; expectedSet40[32] = true;
		expectedSet41 = new boolean[51]; expectedSet41[23] = true;
		expectedSet42 = new boolean[51]; expectedSet42[25] = true;
		expectedSet43 = new boolean[51]; expectedSet43[24] = true;
		expectedSet44 = new boolean[51]; expectedSet44[23] = true;
		expectedSet45 = new boolean[51]; expectedSet45[23] = true;
		expectedSet46 = new boolean[51]; expectedSet46[9] = true;
		expectedSet47 = new boolean[51]; expectedSet47[24] = true;
		expectedSet48 = new boolean[51]; expectedSet48[23] = true;
		expectedSet49 = new boolean[51]; expectedSet49[23] = true;
		expectedSet50 = new boolean[51]; expectedSet50[24] = true;
		expectedSet51 = new boolean[51]; expectedSet51[25] = true;
		expectedSet52 = new boolean[51]; expectedSet52[24] = true;
		expectedSet53 = new boolean[51]; expectedSet53[23] = true;
		expectedSet54 = new boolean[51]; expectedSet54[23] = true;
		expectedSet55 = new boolean[51]; expectedSet55[33] = true;
		expectedSet56 = new boolean[51]; expectedSet56[34] = true;
		expectedSet57 = new boolean[51]; expectedSet57[26] = true;
		expectedSet58 = new boolean[51]; expectedSet58[36] = true;
		expectedSet59 = new boolean[51]; expectedSet59[37] = true;
		expectedSet60 = new boolean[51]; expectedSet60[32] = true;
		expectedSet61 = new boolean[51]; expectedSet61[34] = true;
		expectedSet62 = new boolean[51]; expectedSet62[25] = true;
		expectedSet63 = new boolean[51]; expectedSet63[24] = true;
		expectedSet64 = new boolean[51]; expectedSet64[23] = true;
		expectedSet65 = new boolean[51]; expectedSet65[10] = true;
		expectedSet66 = new boolean[51]; expectedSet66[23] = true;
		expectedSet67 = new boolean[51]; expectedSet67[10] = true;
		expectedSet68 = new boolean[51]; expectedSet68[24] = true;
		expectedSet69 = new boolean[51]; expectedSet69[10] = true;
		expectedSet70 = new boolean[51]; expectedSet70[23] = true;
		expectedSet71 = new boolean[51]; expectedSet71[10] = true;
		expectedSet72 = new boolean[51]; expectedSet72[24] = true;
		expectedSet73 = new boolean[51]; expectedSet73[25] = true;
		expectedSet74 = new boolean[51]; expectedSet74[24] = true;
		expectedSet75 = new boolean[51]; expectedSet75[23] = true;
		expectedSet76 = new boolean[51]; expectedSet76[10] = true;
		expectedSet77 = new boolean[51]; expectedSet77[6] = true;
		expectedSet78 = new boolean[51]; expectedSet78[24] = true;
		expectedSet79 = new boolean[51]; expectedSet79[25] = true;
		expectedSet80 = new boolean[51]; expectedSet80[24] = true;
		expectedSet81 = new boolean[51]; expectedSet81[23] = true;
		expectedSet82 = new boolean[51]; expectedSet82[24] = true;
		expectedSet83 = new boolean[51]; expectedSet83[23] = true;
		expectedSet84 = new boolean[51]; expectedSet84[10] = true;
		expectedSet85 = new boolean[51]; expectedSet85[23] = true;
		expectedSet86 = new boolean[51]; expectedSet86[17] = true;
		expectedSet87 = new boolean[51]; expectedSet87[17] = true;
		expectedSet88 = new boolean[51]; expectedSet88[9] = true;
		expectedSet89 = new boolean[51]; expectedSet89[9] = true;
		expectedSet90 = new boolean[51]; expectedSet90[7] = true;
		expectedSet91 = new boolean[51]; expectedSet91[7] = true;
		expectedSet92 = new boolean[51]; expectedSet92[7] = true;
		expectedSet93 = new boolean[51]; expectedSet93[23] = true;
		expectedSet94 = new boolean[51]; expectedSet94[33] = true;
		expectedSet95 = new boolean[51]; expectedSet95[25] = true;
		expectedSet96 = new boolean[51]; expectedSet96[34] = true;
		expectedSet97 = new boolean[51]; expectedSet97[24] = true;
		expectedSet98 = new boolean[51]; expectedSet98[23] = true;
		expectedSet99 = new boolean[51]; expectedSet99[21] = true;
		expectedSet100 = new boolean[51]; expectedSet100[40] = true;
		expectedSet101 = new boolean[51]; expectedSet101[39] = true;
		expectedSet102 = new boolean[51]; expectedSet102[38] = true;
		expectedSet103 = new boolean[51]; expectedSet103[28] = true;
		expectedSet104 = new boolean[51]; expectedSet104[27] = true;
		expectedSet105 = new boolean[51]; expectedSet105[26] = true;
		expectedSet106 = new boolean[51]; expectedSet106[34] = true;
		expectedSet107 = new boolean[51]; expectedSet107[33] = true;
		expectedSet108 = new boolean[51]; expectedSet108[23] = true;
		expectedSet109 = new boolean[51]; expectedSet109[40] = true;
		expectedSet110 = new boolean[51]; expectedSet110[39] = true;
		expectedSet111 = new boolean[51]; expectedSet111[38] = true;
		expectedSet112 = new boolean[51]; expectedSet112[28] = true;
		expectedSet113 = new boolean[51]; expectedSet113[27] = true;
		expectedSet114 = new boolean[51]; expectedSet114[26] = true;
		expectedSet115 = new boolean[51]; expectedSet115[34] = true;
		expectedSet116 = new boolean[51]; expectedSet116[33] = true;
		expectedSet117 = new boolean[51]; expectedSet117[23] = true;
		expectedSet118 = new boolean[51]; expectedSet118[32] = true;
		expectedSet119 = new boolean[51]; expectedSet119[10] = true;
		expectedSet120 = new boolean[51]; expectedSet120[23] = true;
		expectedSet121 = new boolean[51]; expectedSet121[23] = true;
		expectedSet122 = new boolean[51]; expectedSet122[10] = true;
		expectedSet123 = new boolean[51]; expectedSet123[24] = true;
		expectedSet124 = new boolean[51]; expectedSet124[23] = true;
		expectedSet125 = new boolean[51]; expectedSet125[23] = true;
		expectedSet126 = new boolean[51]; expectedSet126[10] = true;
		expectedSet127 = new boolean[51]; expectedSet127[24] = true;
		expectedSet128 = new boolean[51]; expectedSet128[23] = true;
		expectedSet129 = new boolean[51]; expectedSet129[27] = true;
		expectedSet130 = new boolean[51]; expectedSet130[26] = true;
		expectedSet131 = new boolean[51]; expectedSet131[25] = true;
		expectedSet132 = new boolean[51]; expectedSet132[24] = true;
		expectedSet133 = new boolean[51]; expectedSet133[10] = true;
		expectedSet134 = new boolean[51]; expectedSet134[32] = true;
		expectedSet135 = new boolean[51]; expectedSet135[10] = true;
		expectedSet136 = new boolean[51]; expectedSet136[21] = true;
		expectedSet137 = new boolean[51]; expectedSet137[23] = true;
		expectedSet138 = new boolean[51]; expectedSet138[33] = true;
		expectedSet139 = new boolean[51]; expectedSet139[24] = true;
		expectedSet140 = new boolean[51]; expectedSet140[32] = true;
		expectedSet141 = new boolean[51]; expectedSet141[10] = true;
		expectedSet142 = new boolean[51]; expectedSet142[23] = true;
		expectedSet143 = new boolean[51]; expectedSet143[10] = true;
		expectedSet144 = new boolean[51]; expectedSet144[7] = true;
		expectedSet145 = new boolean[51]; expectedSet145[9] = true;
		expectedSet146 = new boolean[51]; expectedSet146[4] = true;
		expectedSet147 = new boolean[51]; expectedSet147[3] = true;
		expectedSet148 = new boolean[51]; expectedSet148[23] = true;
		expectedSet149 = new boolean[51]; expectedSet149[10] = true;
		expectedSet150 = new boolean[51]; expectedSet150[17] = true;
		expectedSet151 = new boolean[51]; expectedSet151[6] = true;
		expectedSet152 = new boolean[51]; expectedSet152[10] = true;
		expectedSet153 = new boolean[51]; expectedSet153[3] = true;
		expectedSet154 = new boolean[51]; expectedSet154[4] = true;
		expectedSet155 = new boolean[51]; expectedSet155[32] = true;
		expectedSet156 = new boolean[51]; expectedSet156[33] = true;
		expectedSet157 = new boolean[51]; expectedSet157[25] = true;
		expectedSet158 = new boolean[51]; expectedSet158[25] = true;
		expectedSet159 = new boolean[51]; expectedSet159[10] = true;
		expectedSet160 = new boolean[51]; expectedSet160[7] = true;
		expectedSet161 = new boolean[51]; expectedSet161[17] = true;
		expectedSet162 = new boolean[51]; expectedSet162[8] = true;
		expectedSet163 = new boolean[51]; expectedSet163[10] = true;
		expectedSet164 = new boolean[51]; expectedSet164[25] = true;
		expectedSet165 = new boolean[51]; expectedSet165[23] = true;
		expectedSet166 = new boolean[51]; expectedSet166[11] = true;
		expectedSet167 = new boolean[51]; expectedSet167[3] = true;
		expectedSet168 = new boolean[51]; expectedSet168[7] = true;
		expectedSet169 = new boolean[51]; expectedSet169[8] = true;
		expectedSet170 = new boolean[51]; expectedSet170[20] = true;
		expectedSet171 = new boolean[51]; expectedSet171[18] = true;
		expectedSet172 = new boolean[51]; expectedSet172[17] = true;
		expectedSet173 = new boolean[51]; expectedSet173[15] = true;
		expectedSet174 = new boolean[51]; expectedSet174[14] = true;
		expectedSet175 = new boolean[51]; expectedSet175[16] = true;
		expectedSet176 = new boolean[51]; expectedSet176[13] = true;
		expectedSet177 = new boolean[51]; expectedSet177[20] = true;
		expectedSet178 = new boolean[51]; expectedSet178[13] = true;
		expectedSet179 = new boolean[51]; expectedSet179[20] = true;
		expectedSet180 = new boolean[51]; expectedSet180[10] = true;
		expectedSet181 = new boolean[51]; expectedSet181[13] = true;
		expectedSet182 = new boolean[51]; expectedSet182[20] = true;
		expectedSet183 = new boolean[51]; expectedSet183[10] = true;
	}

	public boolean getCompilacionParaFNMT() {
		return this.compilacionParaFNMT;
	}
	public void setCompilacionParaFNMT(boolean i) {
		this.compilacionParaFNMT = i;
	}

	/**
	 * Calcula el numero de bytes que ocupa la codificacion de la longitud.
	 */
	public static int calculaNumeroBytesCodificacion(int longitud) {
		if (longitud < 128)
			return 1;
		else if (longitud < 256)
			return 2;
		else if (longitud < 65536)
			return 3;
		else if (longitud < 16777216)
			return 4;
		else
			return 5;
	}

	/**
	 * Converts a vector to an array of objects
	 * @return An array de objects
	 */
	private static Object[] toObjectArray(Vector vector) {
		Object[] objectArray = new Object[vector.size()];
		for (int i = 0; i < objectArray.length; i++) {
			objectArray[i] = vector.elementAt(i);
		}
		return objectArray;
	}

	/** Long-form definite length: skips the intermediate octets and returns the value of the final length token. */
	public final int long_definite_length()
					throws ParseError {
		consumeToken(44);
		while (true) {
			if (!expectedSet01[getToken(1).kind]) {
				errorPositions[0] = tokenPosition;
				break;
			}
			consumeToken(46);
		}
		Token t = consumeToken(47);
		return new Integer(t.image).intValue();
	}

	public final int longitud()
					throws ParseError {
		if (expectedSet04[getToken(1).kind]) {
			if (expectedSet03[getToken(1).kind]) {
				Token t = consumeToken(43);
				return new Integer(t.image).intValue();
			} else {
				errorPositions[2] = tokenPosition;
				if (expectedSet02[getToken(1).kind]) {
					int ld = long_definite_length();
					return ld;
				} else {
					errorPositions[1] = tokenPosition;
					consumeToken(-1);
					throw new ParseError();
				}
			}
		} else {
			errorPositions[3] = tokenPosition;
			return -1;
		}
	}

	public final boolean booleano()
					throws ParseError {
		consumeToken(3);
		int longitud = longitud();
		if (longitud != 1)
			log.writeTrace(10,
							"Longitud de booleano incorrecta");

		Token b = consumeToken(48);
		if (b.image.charAt(0) == '\u0000')
			return false;
		else if (b.image.charAt(0) == '\u00FF')
			return true;
		else {
			log.writeTrace(10,
							"Se esperaba booleano pero no encontrado");
			return false;
		}
	}

	public final boolean booleano_implicit()
					throws ParseError {
		Token b = consumeToken(48);
		if (b.image.charAt(0) == '\u0000')
			return false;
		else if (b.image.charAt(0) == '\u00FF')
			return true;
		else {
			log.writeTrace(10,
							"Se esperaba booleano pero no encontrado");
			return false;
		}
	}

	public final BigInteger entero()
					throws ParseError {
		int longitud = 0;
		consumeToken(4);
		longitud = longitud();
		if (longitud == 0)
			log.writeTrace(10,
							"encontrado un entero con longitud cero");
		String integer = int_content(longitud);
		return new BigInteger(Util.convierte(integer.toCharArray()));
	}

	public final int enumerado()
					throws ParseError {
		int longitud = 0;
		consumeToken(5);
		longitud = longitud();
		if (longitud == 0)
			log.writeTrace(10,
							"encontrado un enumerado con longitud cero");
		String integer = int_content(longitud);
		return new BigInteger(Util.convierte(integer.toCharArray())).intValue();
	}

	public final String int_content(int tamanyo)
					throws ParseError {
		if (tamanyo == 0)
			return null;
		Token tok = consumeToken(48);
		tamanyo--;
		String pak = int_content(tamanyo);
		if (pak != null)
			return tok.image + pak;
		else
			return tok.image;
	}

	public final BitStream bit_string()
					throws ParseError {
		int longitud = 0;
		BitStream bitstream = new BitStream();
		consumeToken(6);
		longitud = longitud();
		bitstream = bit_string_content_length(longitud);
		return bitstream;
	}

	public final BitStream bit_string_content_length(int longitud)
					throws ParseError {
		BitStream bitstream = new BitStream();
		Token b = null;
		int relleno = 0;
		b = consumeToken(48);
		relleno = (int) b.image.charAt(0);
		if (relleno < 0 || relleno > 7) {
			log.writeTrace(10,
							"bit_string, padding incorrecto");
		}
		longitud--;
		bitstream = bit_string_content(longitud);
		bitstream.relleno = (char) relleno;
		return bitstream;
	}

	public final BitStream bit_string_content(int longitud)
					throws ParseError {
		BitStream bit_string = new BitStream();
		readContentBytes(longitud);
		bit_string.bit = contentBytes;
		return bit_string;
	}

	/**
	 * Reads the given number of raw bytes from the token manager into contentBytes.
	 */
	private void readContentBytes(int longitud)
		throws ParseError {
		Token token;
		int i = 0;
		int imprime = 1024 * 1000;
		if (longitud <= 0) {
			log.writeTrace(
				10,
				"Imposible leer este numero de bytes indicado: "
					+ longitud);
			contentBytes = new byte[0];
		} else {
			token_source.SwitchTo(1);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			do {
				token = token_source.getNextToken();
				content.write((byte) token.image.charAt(0));
				token.image = null;
				token.next = null;
				// Lets the collector reclaim consumed tokens on large contents
				if ((i > 0) && (i % imprime == 0)) {
					System.gc();
				}
				longitud--;
				i++;
			} while (longitud > 0);
			contentBytes = content.toByteArray();
			token_source.SwitchTo(0);
		}
	}

	public final void nulo() throws ParseError {
		consumeToken(8);
		int longitud = longitud();
		if (longitud != 0)
			log.writeTrace(10,
							"Longitud erronea, nulo mayor que cero!");
	}

	public final String oid()
					throws ParseError {
		SubID tempSid = new SubID();
		StringBuffer buffer = new StringBuffer();
		consumeToken(9);
		int longitud = longitud();

		offset = longitud + 1 + Compiler.calculaNumeroBytesCodificacion(longitud);

		tempSid = readSubId();
		int v0 = tempSid.SID < 40 ? 0 : tempSid.SID < 80 ? 1 : 2;
		int v1 = (int) (tempSid.SID - (v0 * 40));

		buffer.append(v0);
		buffer.append(".");
		buffer.append(v1);

		int l = longitud - tempSid.longitud;
		while (l > 0) {
			tempSid = readSubId();
			buffer.append(".");
			buffer.append(tempSid.SID);
			l = l - tempSid.longitud;
		}
		return new String(buffer);
	}

	public final String oid_implicit(int longitud)
					throws ParseError {
		SubID tempSid = new SubID();
		StringBuffer buffer = new StringBuffer();
		offset = longitud + 1 + Compiler.calculaNumeroBytesCodificacion(longitud);
		tempSid = readSubId();
		int v0 = tempSid.SID < 40 ? 0 : tempSid.SID < 80 ? 1 : 2;
		int v1 = (int) (tempSid.SID - (v0 * 40));

		buffer.append(v0);
		buffer.append(".");
		buffer.append(v1);

		int l = longitud - tempSid.longitud;
		while (l > 0) {
			tempSid = readSubId();
			buffer.append(".");
			buffer.append(tempSid.SID);
			l = l - tempSid.longitud;
		}
		return new String(buffer);
	}

	/** Reads one base-128 encoded OID sub-identifier, counting the bytes it takes. */
	private SubID readSubId()
		throws ParseError {
		SubID temp = new SubID();
		char v;
		Token t;

		do {
			t = getNextToken();
			temp.SID <<= 7;
			v = t.image.charAt(0);
			temp.SID |= (v & 0x7F);
			temp.longitud += 1;
		} while ((v & 0x80) != 0);

		return temp;
	}

	public final String GeneralString()
					throws ParseError {
		int longitud = 0;
		consumeToken(12);
		longitud = longitud();
		readContentBytes(longitud);
		if (contentBytes != null) {
			return Util.toASCIIString(contentBytes);
		} else {
			return new String("");
		}
	}

}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;
import java.util.Enumeration;
import java.util.Vector;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogConstants;

/**
 * Analizador sintáctico. Implementa una comprobación de sintaxis en base
 *                       a la gramática ASN1.
 */
@SuppressWarnings("rawtypes")
public class Compiler implements CompilerConstants {

	/** Log de la clase.*/
    private static Log log = Util.getLog(Compiler.compilerClass == null
            ? (Compiler.compilerClass = classForName("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler"))
            : Compiler.compilerClass);

    private boolean compilacionParaFNMT = false;

    /** Conjuntos de tokens esperados en cada punto de decisión de la gramática. */
    private static boolean[] expectedSet01;
    private static boolean[] expectedSet02;
    private static boolean[] expectedSet03;
    private static boolean[] expectedSet04;
    private static boolean[] expectedSet05;
    private static boolean[] expectedSet06;
    private static boolean[] expectedSet07;
    private static boolean[] digestInfoSet;
    private static boolean[] expectedSet09;
    private static boolean[] expectedSet10;
    private static boolean[] encapsulatedContentSet;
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
    private static boolean[] bmpStringStartTable;
    private static boolean[] expectedSet24;
    private static boolean[] expectedSet25;
    private static boolean[] expectedSet26;
    private static boolean[] expectedSet27;
    private static boolean[] expectedSet28;
    private static boolean[] expectedSet29;
    private static boolean[] ediPartyNameStartTable;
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
    private static boolean[] choiceStartTable;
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

    /**
     * These fields are filled when a parse error is generated and read when it is written to the
     * log. They hold only the most recent error.
     */
    protected int error_line;
    protected int error_column;
    protected String error_string;
    protected String[] expected_tokens;
    private Vector expectedTokenList = new Vector();
    /**
     * The buffer size of 100 is the limit checked when tokens are recorded. The two values must
     * change together.
     */
    private int[] currentExpectedPath = new int[100];
    /**
     * This is the number of tokens recorded so far in the sequence being built. Zero means no
     * sequence is open.
     */
    private int currentTokenIndex;
    /**
     * This is the length of the longest sequence flushed during the current report.
     */
    private int maxLookaheadSize;

    /**
     * Escribe en el log un error de parseo.
     */
    protected void token_error() {
        // The message is logged at level 10 in two parts: first where the error happened and what
        // was found, then the list of alternatives.
        StringBuffer errMsg = new StringBuffer(2048);
        errMsg.append(LogConstants.LS);
        errMsg.append("Parse error at line ").append(error_line);
        errMsg.append(", column ").append(error_column).append(".  Encountered:");
        errMsg.append("    \"").append(escapeString(error_string)).append("\"");
        errMsg.append(LogConstants.LS);
        log.writeTrace(10, errMsg.toString());

        StringBuffer expected = new StringBuffer(2048);

        // The wording depends on the count. An empty list still prints the plural heading,
        // followed by no entries.
        if (expected_tokens.length == 1) {
            expected.append("Was expecting:");
        } else {
            expected.append("Was expecting one of:");
        }
        expected.append(LogConstants.LS);

        // Each entry is written on its own indented line. An entry may be a single token or a
        // multi-token sequence.
        for (int i = 0; i < expected_tokens.length; i++) {
            expected.append("    " + expected_tokens[i]).append(LogConstants.LS);
        }
        log.writeTrace(10, expected.toString());
    }

    /**
     * Acumula la secuencia de tokens de la búsqueda anticipada y, cuando
     * termina, la añade a la lista de secuencias esperadas.
     *
     * @param kind Tipo de token.
     * @param pos Posición del token en la secuencia.
     */
    private void addErrorToken(int kind, int pos) {
        // The path buffer holds 100 entries, so positions at or past 100 are dropped rather than
        // written out of bounds. The sequence then stops growing, and the expected message shows
        // only its first part.
        if (pos >= 100) {
            return;
        }

        // A position one past the current length extends the sequence being built. For example,
        // after kinds recorded at positions 1 and 2 (index 2), a call with pos 3 stores the kind
        // in slot 2 and the index becomes 3.
        if (pos == currentTokenIndex + 1) {
            currentExpectedPath[currentTokenIndex++] = kind;
        } else if (currentTokenIndex != 0) {
            // The longest flushed sequence decides how many real input tokens the error message
            // quotes later.
            if (currentTokenIndex > maxLookaheadSize) {
                maxLookaheadSize = currentTokenIndex;
            }
            String expected = "";
            for (int i = 0; i < currentTokenIndex; i++) {
                expected += (tokenImage[currentExpectedPath[i]] + " ");
            }
            // Kind 0 is the end-of-input token, so a sequence ending there is complete and gets no
            // trailing "...". Every other sequence is shown as a prefix that may continue.
            if (currentExpectedPath[currentTokenIndex - 1] != 0) {
                expected += "...";
            }
            // Different replays can produce the same sequence. Each distinct text appears only
            // once in the report. The check compares whole strings, so "A B ..." and "A B" count
            // as different.
            boolean alreadyListed = false;
            Enumeration e = expectedTokenList.elements();
            while (e.hasMoreElements()) {
                if (expected.equals((String) e.nextElement())) {
                    alreadyListed = true;
                }
            }
            if (!alreadyListed) {
                expectedTokenList.addElement(expected);
            }
            // Position 0 is the pure flush signal sent after the replays. Any other position
            // starts the next sequence at that depth, reusing the shared prefix already in the
            // buffer. For example, pos 2 keeps slot 0 and overwrites slot 1.
            if (pos != 0) {
                currentTokenIndex = pos;
                currentExpectedPath[pos - 1] = kind;
            }
        }
    }

    /**
     * Genera un error de parseo.
     *@param token Token de ASN1.
     *@param ordinal Tipo de token esperado, o negativo si no hay ninguno.
     *@throws ParseError Error de parseo.
     */
    private final void generateParseError(Token token, int ordinal) throws ParseError {
        // The list belongs to a single error report. It is cleared first so that sequences from an
        // earlier failure do not leak into this one.
        expectedTokenList.removeAllElements();
        // There are 51 token kinds, indexed by kind number. Every expected set read below must
        // have at least this length.
        boolean[] expectedTokens = new boolean[51];
        boolean[] expectedSet = null;

        for (int i = 0; i < 51; i++) {
            expectedTokens[i] = false;
        }
        // A negative ordinal means the caller was not matching one specific token, so only the
        // decision-point sets contribute.
        if (ordinal >= 0) {
            expectedTokens[ordinal] = true;
        }
        // Each of the 183 decision points records the token position where it last failed. Every
        // point that failed at the current position adds its set, so the report is the union of
        // all alternatives that were possible there.
        for (int i = 0; i < 183; i++) {
            if (errorPositions[i] == tokenPosition) {
                switch (i) {
                    case 0: expectedSet = expectedSet01;
                    break;
                    case 1: expectedSet = expectedSet02;
                    break;
                    case 2: expectedSet = expectedSet03;
                    break;
                    case 3: expectedSet = expectedSet04;
                    break;
                    case 4: expectedSet = expectedSet05;
                    break;
                    case 5: expectedSet = expectedSet06;
                    break;
                    case 6: expectedSet = expectedSet07;
                    break;
                    case 7: expectedSet = digestInfoSet;
                    break;
                    case 8: expectedSet = expectedSet09;
                    break;
                    case 9: expectedSet = expectedSet10;
                    break;
                    case 10: expectedSet = encapsulatedContentSet;
                    break;
                    case 11: expectedSet = expectedSet12;
                    break;
                    case 12: expectedSet = expectedSet13;
                    break;
                    case 13: expectedSet = expectedSet14;
                    break;
                    case 14: expectedSet = expectedSet15;
                    break;
                    case 15: expectedSet = expectedSet16;
                    break;
                    case 16: expectedSet = expectedSet17;
                    break;
                    case 17: expectedSet = expectedSet18;
                    break;
                    case 18: expectedSet = expectedSet19;
                    break;
                    case 19: expectedSet = expectedSet20;
                    break;
                    case 20: expectedSet = expectedSet21;
                    break;
                    case 21: expectedSet = expectedSet22;
                    break;
                    case 22: expectedSet = bmpStringStartTable;
                    break;
                    case 23: expectedSet = expectedSet24;
                    break;
                    case 24: expectedSet = expectedSet25;
                    break;
                    case 25: expectedSet = expectedSet26;
                    break;
                    case 26: expectedSet = expectedSet27;
                    break;
                    case 27: expectedSet = expectedSet28;
                    break;
                    case 28: expectedSet = expectedSet29;
                    break;
                    case 29: expectedSet = ediPartyNameStartTable;
                    break;
                    case 30: expectedSet = expectedSet31;
                    break;
                    case 31: expectedSet = expectedSet32;
                    break;
                    case 32: expectedSet = expectedSet33;
                    break;
                    case 33: expectedSet = expectedSet34;
                    break;
                    case 34: expectedSet = expectedSet35;
                    break;
                    case 35: expectedSet = expectedSet36;
                    break;
                    case 36: expectedSet = expectedSet37;
                    break;
                    case 37: expectedSet = expectedSet38;
                    break;
                    case 38: expectedSet = expectedSet39;
                    break;
                    case 39: expectedSet = expectedSet40;
                    break;
                    case 40: expectedSet = expectedSet41;
                    break;
                    case 41: expectedSet = expectedSet42;
                    break;
                    case 42: expectedSet = expectedSet43;
                    break;
                    case 43: expectedSet = expectedSet44;
                    break;
                    case 44: expectedSet = expectedSet45;
                    break;
                    case 45: expectedSet = expectedSet46;
                    break;
                    case 46: expectedSet = expectedSet47;
                    break;
                    case 47: expectedSet = expectedSet48;
                    break;
                    case 48: expectedSet = expectedSet49;
                    break;
                    case 49: expectedSet = expectedSet50;
                    break;
                    case 50: expectedSet = expectedSet51;
                    break;
                    case 51: expectedSet = expectedSet52;
                    break;
                    case 52: expectedSet = expectedSet53;
                    break;
                    case 53: expectedSet = expectedSet54;
                    break;
                    case 54: expectedSet = expectedSet55;
                    break;
                    case 55: expectedSet = expectedSet56;
                    break;
                    case 56: expectedSet = expectedSet57;
                    break;
                    case 57: expectedSet = expectedSet58;
                    break;
                    case 58: expectedSet = expectedSet59;
                    break;
                    case 59: expectedSet = expectedSet60;
                    break;
                    case 60: expectedSet = expectedSet61;
                    break;
                    case 61: expectedSet = expectedSet62;
                    break;
                    case 62: expectedSet = expectedSet63;
                    break;
                    case 63: expectedSet = expectedSet64;
                    break;
                    case 64: expectedSet = expectedSet65;
                    break;
                    case 65: expectedSet = expectedSet66;
                    break;
                    case 66: expectedSet = expectedSet67;
                    break;
                    case 67: expectedSet = expectedSet68;
                    break;
                    case 68: expectedSet = expectedSet69;
                    break;
                    case 69: expectedSet = expectedSet70;
                    break;
                    case 70: expectedSet = expectedSet71;
                    break;
                    case 71: expectedSet = expectedSet72;
                    break;
                    case 72: expectedSet = expectedSet73;
                    break;
                    case 73: expectedSet = expectedSet74;
                    break;
                    case 74: expectedSet = expectedSet75;
                    break;
                    case 75: expectedSet = expectedSet76;
                    break;
                    case 76: expectedSet = expectedSet77;
                    break;
                    case 77: expectedSet = expectedSet78;
                    break;
                    case 78: expectedSet = expectedSet79;
                    break;
                    case 79: expectedSet = expectedSet80;
                    break;
                    case 80: expectedSet = expectedSet81;
                    break;
                    case 81: expectedSet = expectedSet82;
                    break;
                    case 82: expectedSet = expectedSet83;
                    break;
                    case 83: expectedSet = expectedSet84;
                    break;
                    case 84: expectedSet = expectedSet85;
                    break;
                    case 85: expectedSet = expectedSet86;
                    break;
                    case 86: expectedSet = expectedSet87;
                    break;
                    case 87: expectedSet = expectedSet88;
                    break;
                    case 88: expectedSet = expectedSet89;
                    break;
                    case 89: expectedSet = expectedSet90;
                    break;
                    case 90: expectedSet = expectedSet91;
                    break;
                    case 91: expectedSet = expectedSet92;
                    break;
                    case 92: expectedSet = expectedSet93;
                    break;
                    case 93: expectedSet = expectedSet94;
                    break;
                    case 94: expectedSet = expectedSet95;
                    break;
                    case 95: expectedSet = expectedSet96;
                    break;
                    case 96: expectedSet = expectedSet97;
                    break;
                    case 97: expectedSet = expectedSet98;
                    break;
                    case 98: expectedSet = expectedSet99;
                    break;
                    case 99: expectedSet = expectedSet100;
                    break;
                    case 100: expectedSet = expectedSet101;
                    break;
                    case 101: expectedSet = expectedSet102;
                    break;
                    case 102: expectedSet = expectedSet103;
                    break;
                    case 103: expectedSet = expectedSet104;
                    break;
                    case 104: expectedSet = expectedSet105;
                    break;
                    case 105: expectedSet = expectedSet106;
                    break;
                    case 106: expectedSet = expectedSet107;
                    break;
                    case 107: expectedSet = expectedSet108;
                    break;
                    case 108: expectedSet = expectedSet109;
                    break;
                    case 109: expectedSet = expectedSet110;
                    break;
                    case 110: expectedSet = expectedSet111;
                    break;
                    case 111: expectedSet = expectedSet112;
                    break;
                    case 112: expectedSet = expectedSet113;
                    break;
                    case 113: expectedSet = choiceStartTable;
                    break;
                    case 114: expectedSet = expectedSet115;
                    break;
                    case 115: expectedSet = expectedSet116;
                    break;
                    case 116: expectedSet = expectedSet117;
                    break;
                    case 117: expectedSet = expectedSet118;
                    break;
                    case 118: expectedSet = expectedSet119;
                    break;
                    case 119: expectedSet = expectedSet120;
                    break;
                    case 120: expectedSet = expectedSet121;
                    break;
                    case 121: expectedSet = expectedSet122;
                    break;
                    case 122: expectedSet = expectedSet123;
                    break;
                    case 123: expectedSet = expectedSet124;
                    break;
                    case 124: expectedSet = expectedSet125;
                    break;
                    case 125: expectedSet = expectedSet126;
                    break;
                    case 126: expectedSet = expectedSet127;
                    break;
                    case 127: expectedSet = expectedSet128;
                    break;
                    case 128: expectedSet = expectedSet129;
                    break;
                    case 129: expectedSet = expectedSet130;
                    break;
                    case 130: expectedSet = expectedSet131;
                    break;
                    case 131: expectedSet = expectedSet132;
                    break;
                    case 132: expectedSet = expectedSet133;
                    break;
                    case 133: expectedSet = expectedSet134;
                    break;
                    case 134: expectedSet = expectedSet135;
                    break;
                    case 135: expectedSet = expectedSet136;
                    break;
                    case 136: expectedSet = expectedSet137;
                    break;
                    case 137: expectedSet = expectedSet138;
                    break;
                    case 138: expectedSet = expectedSet139;
                    break;
                    case 139: expectedSet = expectedSet140;
                    break;
                    case 140: expectedSet = expectedSet141;
                    break;
                    case 141: expectedSet = expectedSet142;
                    break;
                    case 142: expectedSet = expectedSet143;
                    break;
                    case 143: expectedSet = expectedSet144;
                    break;
                    case 144: expectedSet = expectedSet145;
                    break;
                    case 145: expectedSet = expectedSet146;
                    break;
                    case 146: expectedSet = expectedSet147;
                    break;
                    case 147: expectedSet = expectedSet148;
                    break;
                    case 148: expectedSet = expectedSet149;
                    break;
                    case 149: expectedSet = expectedSet150;
                    break;
                    case 150: expectedSet = expectedSet151;
                    break;
                    case 151: expectedSet = expectedSet152;
                    break;
                    case 152: expectedSet = expectedSet153;
                    break;
                    case 153: expectedSet = expectedSet154;
                    break;
                    case 154: expectedSet = expectedSet155;
                    break;
                    case 155: expectedSet = expectedSet156;
                    break;
                    case 156: expectedSet = expectedSet157;
                    break;
                    case 157: expectedSet = expectedSet158;
                    break;
                    case 158: expectedSet = expectedSet159;
                    break;
                    case 159: expectedSet = expectedSet160;
                    break;
                    case 160: expectedSet = expectedSet161;
                    break;
                    case 161: expectedSet = expectedSet162;
                    break;
                    case 162: expectedSet = expectedSet163;
                    break;
                    case 163: expectedSet = expectedSet164;
                    break;
                    case 164: expectedSet = expectedSet165;
                    break;
                    case 165: expectedSet = expectedSet166;
                    break;
                    case 166: expectedSet = expectedSet167;
                    break;
                    case 167: expectedSet = expectedSet168;
                    break;
                    case 168: expectedSet = expectedSet169;
                    break;
                    case 169: expectedSet = expectedSet170;
                    break;
                    case 170: expectedSet = expectedSet171;
                    break;
                    case 171: expectedSet = expectedSet172;
                    break;
                    case 172: expectedSet = expectedSet173;
                    break;
                    case 173: expectedSet = expectedSet174;
                    break;
                    case 174: expectedSet = expectedSet175;
                    break;
                    case 175: expectedSet = expectedSet176;
                    break;
                    case 176: expectedSet = expectedSet177;
                    break;
                    case 177: expectedSet = expectedSet178;
                    break;
                    case 178: expectedSet = expectedSet179;
                    break;
                    case 179: expectedSet = expectedSet180;
                    break;
                    case 180: expectedSet = expectedSet181;
                    break;
                    case 181: expectedSet = expectedSet182;
                    break;
                    case 182: expectedSet = expectedSet183;
                    break;
                }
                // The chosen set is merged into the running union. Sets are only ORed in, never
                // cleared, so the order of decision points does not matter.
                for (int j = 0; j < 51; j++) {
                    if (expectedSet[j]) {
                        expectedTokens[j] = true;
                    }
                }
            }
        }
        // End of input is listed bare. Every other single expected token gets "..." because more
        // input would follow it.
        if (expectedTokens[0]) {
            expectedTokenList.addElement(tokenImage[0] + " ");
        }
        for (int i = 1; i < 51; i++) {
            if (expectedTokens[i]) {
                expectedTokenList.addElement(tokenImage[i] + " ...");
            }
        }
        // The index and the maximum are reset before the saved lookaheads are replayed. The
        // maximum starts at 1 so that at least the offending token is quoted even when no
        // lookahead sequence is longer.
        currentTokenIndex = 0;
        maxLookaheadSize = 1;
        // The replays add multi-token sequences to the single-token entries collected above.
        rescanLookahead();
        // A final call with position 0 flushes the sequence left in the buffer after the last
        // replay.
        addErrorToken(0, 0);
        // The list is copied into an array, keeping the order of insertion: single tokens first,
        // then replayed sequences.
        expected_tokens = new String[expectedTokenList.size()];
        for (int i = 0; i < expectedTokenList.size(); i++) {
            expected_tokens[i] = (String)expectedTokenList.elementAt(i);
        }

        // The reported position is where the offending token starts, not where the lookahead
        // ended.
        error_line = token.beginLine;
        error_column = token.beginColumn;
        error_string = "";
        Token el = token;
        int i = 0;
        // The message quotes as many input tokens as the longest expected sequence. For example,
        // with a maximum of 3 and input "a b c d", it quotes "a b c". Reaching end of input stops
        // early and shows its image instead of following the next link.
        while (i < maxLookaheadSize) {
            if (el.kind == 0) {
                error_string = error_string + " " + tokenImage[0];
                break;
            }
            error_string = error_string + " " + el.image;
            el = el.next;
            i++;
        }
        // Each token was added with a leading space. The loop runs at least once because the
        // maximum is at least 1, so the string is never empty here and dropping the first
        // character is always valid.
        error_string = error_string.substring(1);
        // The report goes through the error reporter rather than straight to this instance's
        // logging method.
        errorReporter.token_error();
    }

    /**
     * Habilita el traceado de la gramática (en construcción).
     */
    public final void enable_tracing() { }

    /**
     * Deshabilita el traceado de la gramática (en construcción).
     */
    public final void disable_tracing() { }

    /**
     * Vuelve a ejecutar las búsquedas anticipadas guardadas para recoger
     * los tokens esperados.
     *@throws ParseError
     */
    private void rescanLookahead() throws ParseError {
        // The flag stays set for the whole replay, so the rule methods run in replay mode rather
        // than as a normal parse. It is cleared after all 36 chains have been replayed.
        lookaheadRescan = true;
        // One chain of saved calls exists for each of the 36 lookahead points. The switch index
        // must match the index each rule passes when it saves its lookahead.
        for (int i = 0; i < 36;
             i++ ) {
            LookaheadCall p = lookaheadCalls[i];
            do {
                // Only lookaheads that scanned beyond the error position are replayed. One that
                // stopped earlier cannot explain what was expected at that point.
                if (p.limit > tokenPosition) {
                    // The saved token count and starting token restore the state the lookahead
                    // originally began from.
                    lookaheadLimit = p.argument;
                    lastToken = savedToken = p.firstToken;
                    switch (i) {
                        case 0: matchRule0();
                            break;
                        case 1: matchRule1();
                            break;
                        case 2: matchRule2();
                            break;
                        case 3: matchRule3();
                            break;
                        case 4: matchRule4();
                            break;
                        case 5: matchRule5();
                            break;
                        case 6: matchRule6();
                            break;
                        case 7: matchRule7();
                            break;
                        case 8: matchRule8();
                            break;
                        case 9: matchRule9();
                            break;
                        case 10: matchRule10();
                            break;
                        case 11: matchRule11();
                            break;
                        case 12: parseSequenceMember();
                            break;
                        case 13: parseComponentType();
                            break;
                        case 14: parseElementTypes();
                            break;
                        case 15: parseValueRange();
                            break;
                        case 16: parseTagClass();
                            break;
                        case 17: parseTagNumber();
                            break;
                        case 18: parseTagDefault();
                            break;
                        case 19: parseTagKind();
                            break;
                        case 20: parseUniversalTag();
                            break;
                        case 21: parseTypeReference();
                            break;
                        case 22: parseRule22();
                            break;
                        case 23: parseRule23();
                            break;
                        case 24: parseRule24();
                            break;
                        case 25: parseRule25();
                            break;
                        case 26: parseRule26();
                            break;
                        case 27: parseRule27();
                            break;
                        case 28: parseRule28();
                            break;
                        case 29: parseRule29();
                            break;
                        case 30: parseRule30();
                            break;
                        case 31: parseRule31();
                            break;
                        case 32: parseRule32();
                            break;
                        case 33: parseRule33();
                            break;
                        case 34: parseRule34();
                            break;
                        case 35: parseRule35();
                            break;
                    }
                }
                // Every node in the chain is visited, including ones that are skipped, until the
                // end of the list.
                p = p.next;
            } while (p != null);
        }
        lookaheadRescan = false;
    }

    /**
     * Guarda la posición de una búsqueda anticipada para poder repetirla.
     *@param index Índice de la búsqueda anticipada.
     *@param xla Número de tokens de la búsqueda anticipada.
     */
    private void saveLookahead(int index, int xla) {
        // Each lookahead point keeps a linked list of saved calls. Nodes whose limit is at or
        // before the current position are no longer needed and are reused in place. A new node is
        // appended only when every node in the chain is still ahead of the current position.
        LookaheadCall p = lookaheadCalls[index];
        while (p.limit > tokenPosition) {
            if (p.next == null) {
                p = p.next = new LookaheadCall();
                break;
            }
            p = p.next;
        }
        // The limit is the token position this lookahead can reach. For example, with the position
        // at 10, xla 3 and lookaheadLimit 1, the limit is 12. The replay step compares this value
        // with the error position.
        p.limit = tokenPosition + xla - lookaheadLimit;
        // The starting token and token count are kept so the lookahead can be restarted from
        // exactly the same place.
        p.firstToken = token;
        p.argument = xla;
    }

    /**
     * Devuelve el objeto Clase para el nombre dado.
     *
     *@param s El nombre de la clase.
     *@return El objeto Clase.
     */
    private static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // A missing class is raised as an Error with the original exception as its cause.
            // Static initialisation therefore fails loudly instead of continuing with a null
            // class.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.io.InputStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class Compiler implements CompilerConstants {
    /**
     * The class object is resolved once and cached in compilerClass, so later uses skip the lookup
     * by name.
     */
    private static Log log = Util.getLog(compilerClass == null
            ? (compilerClass = classForName("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler")) : compilerClass);
    private boolean compilationFlag = false;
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
    private static boolean[] firstSetL;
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
    public CompilerTokenManager token_source;
    public Token token;
    private Token savedToken;
    private Token lastToken;
    /**
     * Remaining lookahead budget. It is decremented only when scanning has to go past the furthest
     * token fetched so far.
     */
    private int lookaheadLimit;
    private Compiler outerCompiler;
    private int tokenPosition;
    /**
     * One slot per choice point, 183 in total. This must match the number of cases in consumeToken
     * and the loop bounds in the constructors.
     */
    private int[] errorPositions = new int[183];
    /**
     * Holds the lookahead records. Every constructor and ReInit replaces all of them.
     */
    private LookaheadCall[] lookaheadCalls = new LookaheadCall[36];

    /**
     * Lookahead step for token kind 46. It returns true when the scanned token is not of that
     * kind.
     */
    private final boolean scanDotToken() throws ParseError {
        if (scanToken(46)) {
            return true;
        }
        // Both branches return false, so a missed dot always fails this lookahead step. The budget
        // check leaves the result unchanged.
        if (lookaheadLimit == 0 && savedToken == lastToken) {
            return false;
        }
        return false;
    }

    public Compiler(InputStream stream) {
        // The character stream starts counting at line 1, column 1. Token positions in error
        // messages are therefore 1-based.
        ASCII_CharStream charStream = new ASCII_CharStream(stream, 1, 1);
        token_source = new CompilerTokenManager(charStream);
        token = new Token();
        // The outer reference points to this instance, so error reporting in consumeToken always
        // lands on the object doing the parse.
        outerCompiler = this;
        tokenPosition = 0;
        // -1 marks a choice point that has not failed yet. No real token position is negative, so
        // these slots never match during error reporting.
        for (int i = 0; i < 183; i++) {
            errorPositions[i] = -1;
        }
        // Each lookahead record is created fresh, so state kept from an earlier input cannot
        // affect the new parse.
        for (int i = 0; i < lookaheadCalls.length; i++) {
            lookaheadCalls[i] = new LookaheadCall();
        }
    }

    /**
     * Restarts parsing on a new stream while keeping the existing token manager. The outer
     * compiler reference is left unchanged.
     */
    public void ReInit(InputStream stream) {
        ASCII_CharStream charStream = new ASCII_CharStream(stream, 1, 1);
        token_source.ReInit(charStream);
        token = new Token();
        tokenPosition = 0;
        // The failure positions must be reset. tokenPosition restarts at 0, so stale positions
        // would otherwise match again and add wrong kinds to error reports.
        for (int i = 0; i < 183; i++) {
            errorPositions[i] = -1;
        }
        for (int i = 0; i < lookaheadCalls.length; i++) {
            lookaheadCalls[i] = new LookaheadCall();
        }
    }

    /**
     * Builds a parser on a token manager supplied by the caller, instead of creating one from a
     * stream. The setup after that is the same as the stream constructor.
     */
    public Compiler(CompilerTokenManager token_source) {
        this.token_source = token_source;
        token = new Token();
        outerCompiler = this;
        tokenPosition = 0;
        for (int i = 0; i < 183; i++) {
            errorPositions[i] = -1;
        }
        for (int i = 0; i < lookaheadCalls.length; i++) {
            lookaheadCalls[i] = new LookaheadCall();
        }
    }

    /**
     * Switches to a different token manager and clears all per-parse state, in the same way as the
     * stream version of ReInit.
     */
    public void ReInit(CompilerTokenManager token_source) {
        this.token_source = token_source;
        token = new Token();
        tokenPosition = 0;
        for (int i = 0; i < 183; i++) {
            errorPositions[i] = -1;
        }
        for (int i = 0; i < lookaheadCalls.length; i++) {
            lookaheadCalls[i] = new LookaheadCall();
        }
    }

    // Consumes the next token; on a kind mismatch, builds the expected-token report and throws.
    private final Token consumeToken(int tokenKind) throws ParseError {
        // Tokens fetched earlier during lookahead hang off token.next. They must be reused,
        // because asking the token manager again would skip over them.
        if (this.token.next != null) {
            this.token = this.token.next;
        } else {
            this.token = this.token.next = token_source.getNextToken();
        }
        if (this.token.kind == tokenKind) {
            // tokenPosition moves only on a successful match. The error report compares this value
            // against errorPositions to find which choice points failed at the same spot.
            tokenPosition++;
            return this.token;
        }
        Token current = this.token;
        int kind = tokenKind;
        Token startToken = current;
        Compiler compiler = this;
        // The expected list is shared state, so it is cleared first. Otherwise kinds left over
        // from an earlier error would show up in this report.
        expectedTokenList.removeAllElements();
        boolean[] expected = new boolean[51];
        boolean[] setForState = null;
        for (int idx = 0; idx < 51; idx++) {
            expected[idx] = false;
        }
        // A negative kind adds no entry of its own, so only the merged tables fill the report.
        if (kind >= 0) {
            expected[kind] = true;
        }
        // Each of the 183 slots in errorPositions records the position where one choice point last
        // gave up. A slot equal to the current position means that choice point failed right here,
        // so its table of acceptable kinds is merged into the report.
        for (int idx = 0; idx < 183; idx++) {
            if (compiler.errorPositions[idx] == compiler.tokenPosition) {
                switch (idx) {
                    case 0:
                        setForState = expectedSet01;
                        break;
                    case 1:
                        setForState = expectedSet02;
                        break;
                    case 2:
                        setForState = expectedSet03;
                        break;
                    case 3:
                        setForState = expectedSet04;
                        break;
                    case 4:
                        setForState = expectedSet05;
                        break;
                    case 5:
                        setForState = expectedSet06;
                        break;
                    case 6:
                        setForState = expectedSet07;
                        break;
                    case 7:
                        setForState = digestInfoSet;
                        break;
                    case 8:
                        setForState = expectedSet09;
                        break;
                    case 9:
                        setForState = expectedSet10;
                        break;
                    case 10:
                        setForState = encapsulatedContentSet;
                        break;
                    case 11:
                        setForState = expectedSet12;
                        break;
                    case 12:
                        setForState = expectedSet13;
                        break;
                    case 13:
                        setForState = expectedSet14;
                        break;
                    case 14:
                        setForState = expectedSet15;
                        break;
                    case 15:
                        setForState = expectedSet16;
                        break;
                    case 16:
                        setForState = expectedSet17;
                        break;
                    case 17:
                        setForState = expectedSet18;
                        break;
                    case 18:
                        setForState = expectedSet19;
                        break;
                    case 19:
                        setForState = expectedSet20;
                        break;
                    case 20:
                        setForState = expectedSet21;
                        break;
                    case 21:
                        setForState = expectedSet22;
                        break;
                    case 22:
                        setForState = bmpStringStartTable;
                        break;
                    case 23:
                        setForState = expectedSet24;
                        break;
                    case 24:
                        setForState = expectedSet25;
                        break;
                    case 25:
                        setForState = expectedSet26;
                        break;
                    case 26:
                        setForState = expectedSet27;
                        break;
                    case 27:
                        setForState = expectedSet28;
                        break;
                    case 28:
                        setForState = firstSetL;
                        break;
                    case 29:
                        setForState = ediPartyNameStartTable;
                        break;
                    case 30:
                        setForState = expectedSet31;
                        break;
                    case 31:
                        setForState = expectedSet32;
                        break;
                    case 32:
                        setForState = expectedSet33;
                        break;
                    case 33:
                        setForState = expectedSet34;
                        break;
                    case 34:
                        setForState = expectedSet35;
                        break;
                    case 35:
                        setForState = expectedSet36;
                        break;
                    case 36:
                        setForState = expectedSet37;
                        break;
                    case 37:
                        setForState = expectedSet38;
                        break;
                    case 38:
                        setForState = expectedSet39;
                        break;
                    case 39:
                        setForState = expectedSet40;
                        break;
                    case 40:
                        setForState = expectedSet41;
                        break;
                    case 41:
                        setForState = expectedSet42;
                        break;
                    case 42:
                        setForState = expectedSet43;
                        break;
                    case 43:
                        setForState = expectedSet44;
                        break;
                    case 44:
                        setForState = expectedSet45;
                        break;
                    case 45:
                        setForState = expectedSet46;
                        break;
                    case 46:
                        setForState = expectedSet47;
                        break;
                    case 47:
                        setForState = expectedSet48;
                        break;
                    case 48:
                        setForState = expectedSet49;
                        break;
                    case 49:
                        setForState = expectedSet50;
                        break;
                    case 50:
                        setForState = expectedSet51;
                        break;
                    case 51:
                        setForState = expectedSet52;
                        break;
                    case 52:
                        setForState = expectedSet53;
                        break;
                    case 53:
                        setForState = expectedSet54;
                        break;
                    case 54:
                        setForState = expectedSet55;
                        break;
                    case 55:
                        setForState = expectedSet56;
                        break;
                    case 56:
                        setForState = expectedSet57;
                        break;
                    case 57:
                        setForState = expectedSet58;
                        break;
                    case 58:
                        setForState = expectedSet59;
                        break;
                    case 59:
                        setForState = expectedSet60;
                        break;
                    case 60:
                        setForState = expectedSet61;
                        break;
                    case 61:
                        setForState = expectedSet62;
                        break;
                    case 62:
                        setForState = expectedSet63;
                        break;
                    case 63:
                        setForState = expectedSet64;
                        break;
                    case 64:
                        setForState = expectedSet65;
                        break;
                    case 65:
                        setForState = expectedSet66;
                        break;
                    case 66:
                        setForState = expectedSet67;
                        break;
                    case 67:
                        setForState = expectedSet68;
                        break;
                    case 68:
                        setForState = expectedSet69;
                        break;
                    case 69:
                        setForState = expectedSet70;
                        break;
                    case 70:
                        setForState = expectedSet71;
                        break;
                    case 71:
                        setForState = expectedSet72;
                        break;
                    case 72:
                        setForState = expectedSet73;
                        break;
                    case 73:
                        setForState = expectedSet74;
                        break;
                    case 74:
                        setForState = expectedSet75;
                        break;
                    case 75:
                        setForState = expectedSet76;
                        break;
                    case 76:
                        setForState = expectedSet77;
                        break;
                    case 77:
                        setForState = expectedSet78;
                        break;
                    case 78:
                        setForState = expectedSet79;
                        break;
                    case 79:
                        setForState = expectedSet80;
                        break;
                    case 80:
                        setForState = expectedSet81;
                        break;
                    case 81:
                        setForState = expectedSet82;
                        break;
                    case 82:
                        setForState = expectedSet83;
                        break;
                    case 83:
                        setForState = expectedSet84;
                        break;
                    case 84:
                        setForState = expectedSet85;
                        break;
                    case 85:
                        setForState = expectedSet86;
                        break;
                    case 86:
                        setForState = expectedSet87;
                        break;
                    case 87:
                        setForState = expectedSet88;
                        break;
                    case 88:
                        setForState = expectedSet89;
                        break;
                    case 89:
                        setForState = expectedSet90;
                        break;
                    case 90:
                        setForState = expectedSet91;
                        break;
                    case 91:
                        setForState = expectedSet92;
                        break;
                    case 92:
                        setForState = expectedSet93;
                        break;
                    case 93:
                        setForState = expectedSet94;
                        break;
                    case 94:
                        setForState = expectedSet95;
                        break;
                    case 95:
                        setForState = expectedSet96;
                        break;
                    case 96:
                        setForState = expectedSet97;
                        break;
                    case 97:
                        setForState = expectedSet98;
                        break;
                    case 98:
                        setForState = expectedSet99;
                        break;
                    case 99:
                        setForState = expectedSet100;
                        break;
                    case 100:
                        setForState = expectedSet101;
                        break;
                    case 101:
                        setForState = expectedSet102;
                        break;
                    case 102:
                        setForState = expectedSet103;
                        break;
                    case 103:
                        setForState = expectedSet104;
                        break;
                    case 104:
                        setForState = expectedSet105;
                        break;
                    case 105:
                        setForState = expectedSet106;
                        break;
                    case 106:
                        setForState = expectedSet107;
                        break;
                    case 107:
                        setForState = expectedSet108;
                        break;
                    case 108:
                        setForState = expectedSet109;
                        break;
                    case 109:
                        setForState = expectedSet110;
                        break;
                    case 110:
                        setForState = expectedSet111;
                        break;
                    case 111:
                        setForState = expectedSet112;
                        break;
                    case 112:
                        setForState = expectedSet113;
                        break;
                    case 113:
                        setForState = choiceStartTable;
                        break;
                    case 114:
                        setForState = expectedSet115;
                        break;
                    case 115:
                        setForState = expectedSet116;
                        break;
                    case 116:
                        setForState = expectedSet117;
                        break;
                    case 117:
                        setForState = expectedSet118;
                        break;
                    case 118:
                        setForState = expectedSet119;
                        break;
                    case 119:
                        setForState = expectedSet120;
                        break;
                    case 120:
                        setForState = expectedSet121;
                        break;
                    case 121:
                        setForState = expectedSet122;
                        break;
                    case 122:
                        setForState = expectedSet123;
                        break;
                    case 123:
                        setForState = expectedSet124;
                        break;
                    case 124:
                        setForState = expectedSet125;
                        break;
                    case 125:
                        setForState = expectedSet126;
                        break;
                    case 126:
                        setForState = expectedSet127;
                        break;
                    case 127:
                        setForState = expectedSet128;
                        break;
                    case 128:
                        setForState = expectedSet129;
                        break;
                    case 129:
                        setForState = expectedSet130;
                        break;
                    case 130:
                        setForState = expectedSet131;
                        break;
                    case 131:
                        setForState = expectedSet132;
                        break;
                    case 132:
                        setForState = expectedSet133;
                        break;
                    case 133:
                        setForState = expectedSet134;
                        break;
                    case 134:
                        setForState = expectedSet135;
                        break;
                    case 135:
                        setForState = expectedSet136;
                        break;
                    case 136:
                        setForState = expectedSet137;
                        break;
                    case 137:
                        setForState = expectedSet138;
                        break;
                    case 138:
                        setForState = expectedSet139;
                        break;
                    case 139:
                        setForState = expectedSet140;
                        break;
                    case 140:
                        setForState = expectedSet141;
                        break;
                    case 141:
                        setForState = expectedSet142;
                        break;
                    case 142:
                        setForState = expectedSet143;
                        break;
                    case 143:
                        setForState = expectedSet144;
                        break;
                    case 144:
                        setForState = expectedSet145;
                        break;
                    case 145:
                        setForState = expectedSet146;
                        break;
                    case 146:
                        setForState = expectedSet147;
                        break;
                    case 147:
                        setForState = expectedSet148;
                        break;
                    case 148:
                        setForState = expectedSet149;
                        break;
                    case 149:
                        setForState = expectedSet150;
                        break;
                    case 150:
                        setForState = expectedSet151;
                        break;
                    case 151:
                        setForState = expectedSet152;
                        break;
                    case 152:
                        setForState = expectedSet153;
                        break;
                    case 153:
                        setForState = expectedSet154;
                        break;
                    case 154:
                        setForState = expectedSet155;
                        break;
                    case 155:
                        setForState = expectedSet156;
                        break;
                    case 156:
                        setForState = expectedSet157;
                        break;
                    case 157:
                        setForState = expectedSet158;
                        break;
                    case 158:
                        setForState = expectedSet159;
                        break;
                    case 159:
                        setForState = expectedSet160;
                        break;
                    case 160:
                        setForState = expectedSet161;
                        break;
                    case 161:
                        setForState = expectedSet162;
                        break;
                    case 162:
                        setForState = expectedSet163;
                        break;
                    case 163:
                        setForState = expectedSet164;
                        break;
                    case 164:
                        setForState = expectedSet165;
                        break;
                    case 165:
                        setForState = expectedSet166;
                        break;
                    case 166:
                        setForState = expectedSet167;
                        break;
                    case 167:
                        setForState = expectedSet168;
                        break;
                    case 168:
                        setForState = expectedSet169;
                        break;
                    case 169:
                        setForState = expectedSet170;
                        break;
                    case 170:
                        setForState = expectedSet171;
                        break;
                    case 171:
                        setForState = expectedSet172;
                        break;
                    case 172:
                        setForState = expectedSet173;
                        break;
                    case 173:
                        setForState = expectedSet174;
                        break;
                    case 174:
                        setForState = expectedSet175;
                        break;
                    case 175:
                        setForState = expectedSet176;
                        break;
                    case 176:
                        setForState = expectedSet177;
                        break;
                    case 177:
                        setForState = expectedSet178;
                        break;
                    case 178:
                        setForState = expectedSet179;
                        break;
                    case 179:
                        setForState = expectedSet180;
                        break;
                    case 180:
                        setForState = expectedSet181;
                        break;
                    case 181:
                        setForState = expectedSet182;
                        break;
                    case 182:
                        setForState = expectedSet183;
                        break;
                    default:
                        break;
                }
                // Every table here is indexed by token kind from 0 to 50. It must have at least 51
                // entries, or this loop goes out of range.
                for (int bit = 0; bit < 51; bit++) {
                    if (setForState[bit]) {
                        expected[bit] = true;
                    }
                }
            }
        }
        // Kind 0 is written without the trailing dots that follow every other kind. The loop below
        // therefore starts at 1.
        if (expected[0]) {
            compiler.expectedTokenList.addElement(new StringBuffer().append(tokenImage[0]).append(" ").toString());
        }
        for (int idx = 1; idx < 51; idx++) {
            if (expected[idx]) {
                compiler.expectedTokenList.addElement(new StringBuffer().append(tokenImage[idx]).append(" ...").toString());
            }
        }
        // The lookahead depth is reset to 1 before rescanning. Any longer sequences recorded
        // through addErrorToken during the rescan can then raise it.
        compiler.currentTokenIndex = 0;
        compiler.maxLookaheadSize = 1;
        compiler.rescanLookahead();
        // Called with zero arguments after the rescan, this records the pending sequence before
        // the expected list is turned into an array.
        compiler.addErrorToken(0, 0);
        compiler.expected_tokens = new String[compiler.expectedTokenList.size()];
        for (int idx = 0; idx < compiler.expectedTokenList.size(); idx++) {
            compiler.expected_tokens[idx] = (String) (String) compiler.expectedTokenList.elementAt(idx);
        }
        compiler.error_line = startToken.beginLine;
        compiler.error_column = startToken.beginColumn;
        compiler.error_string = "";
        Token tokenCursor = startToken;
        // The error text shows the offending tokens, up to the largest lookahead depth. It stops
        // early at kind 0, which is printed by its image name because that token carries no useful
        // text of its own.
        for (int idx = 0; idx < compiler.maxLookaheadSize; idx++) {
            if (tokenCursor.kind == 0) {
                compiler.error_string = new StringBuffer().append(compiler.error_string).append(" ")
                        .append(tokenImage[0]).toString();
                break;
            }
            compiler.error_string = new StringBuffer().append(compiler.error_string).append(" ").append(tokenCursor.image)
                    .toString();
            tokenCursor = tokenCursor.next;
        }
        // Each piece is added with a leading space, so the first character is removed. The loop
        // always runs at least once because maxLookaheadSize is 1 or more, so the string is never
        // empty here.
        compiler.error_string = compiler.error_string.substring(1);
        // Error state is reported through the outer compiler object, which the constructors set to
        // this instance. Only after that is the exception thrown.
        compiler.outerCompiler.token_error();
        throw new ParseError();
    }

    // Advances the lookahead cursor; returns true when the scanned token is not of the given kind.
    private final boolean scanToken(int kind) throws ParseError {
        // Lookahead shares the main token chain. When the cursor sits on the furthest token
        // fetched so far, the next token comes from the token manager and the lookahead budget
        // drops by one. Otherwise the cursor just follows links fetched earlier, and the budget
        // stays the same.
        if (this.savedToken == lastToken) {
            lookaheadLimit--;
            if (this.savedToken.next == null) {
                Token prev = this.savedToken;
                Token nextToken = token_source.getNextToken();
                prev.next = nextToken;
                this.savedToken = nextToken;
                lastToken = nextToken;
            } else {
                lastToken = this.savedToken = this.savedToken.next;
            }
        } else {
            this.savedToken = this.savedToken.next;
        }
        if (lookaheadRescan) {
            int count = 1;
            Token walker;
            // Counts how many tokens lie from the current parse position up to the lookahead
            // cursor, starting at 1. For example, a cursor two links past the current token gives
            // a count of 3, so the error records that this kind was expected at that depth.
            for (walker = this.token; walker != null && walker != this.savedToken; walker = walker.next) {
                count++;
            }
            // A null walker means the cursor is not reachable from the current token. Recording a
            // position in that case would give a wrong depth, so nothing is recorded.
            if (walker != null) {
                addErrorToken(kind, count);
            }
        }
        // The result is inverted: true means the token did not match, so lookahead callers can
        // stop at the first failing scan with a plain return.
        if (this.savedToken.kind != kind) {
            return true;
        }
        return false;
    }

    /**
     * Moves forward one token with no kind check, reusing tokens already fetched during lookahead.
     * Unlike a failed consumeToken, this always moves tokenPosition forward.
     */
    public final Token getNextToken() throws ParseError {
        if (token.next != null) {
            token = token.next;
        } else {
            token = token.next = token_source.getNextToken();
        }
        tokenPosition++;
        return token;
    }

    /**
     * Peeks ahead count tokens without moving the parse position. During lookahead it counts from
     * the lookahead cursor rather than the current token. A count of 0 returns the starting token
     * itself.
     */
    public final Token getToken(int count) throws ParseError {
        Token result = lookingAhead ? savedToken : this.token;
        for (int k = 0; k < count; k++) {
            if (result.next != null) {
                result = result.next;
            } else {
                // Tokens fetched while peeking are linked into the chain, so later calls to
                // getNextToken and consumeToken return these same objects.
                result = result.next = token_source.getNextToken();
            }
        }
        return result;
    }

    /**
     * Turns text into a Java-style literal body for messages. Printable ASCII from space to tilde
     * is kept as it is, and common control and quote characters get backslash escapes.
     */
    private static String escapeString(String text) {
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            char c;
            if ((c = text.charAt(i)) == '\b') {
                result = new StringBuffer().append(result).append("\\b").toString();
            } else if (c == '\t') {
                result = new StringBuffer().append(result).append("\\t").toString();
            } else if (c == '\n') {
                result = new StringBuffer().append(result).append("\\n").toString();
            } else if (c == '\f') {
                result = new StringBuffer().append(result).append("\\f").toString();
            } else if (c == '\r') {
                result = new StringBuffer().append(result).append("\\r").toString();
            } else if (c == '"') {
                result = new StringBuffer().append(result).append("\\\"").toString();
            } else if (c == '\'') {
                result = new StringBuffer().append(result).append("\\'").toString();
            } else if (c == '\\') {
                result = new StringBuffer().append(result).append("\\\\").toString();
            } else if (c >= ' ' && c <= '~') {
                result = new StringBuffer().append(result).append(c).toString();
            } else {
                String hex = new StringBuffer().append("0000").append(Integer.toString(c, 16)).toString();
                result = new StringBuffer().append(result).append("\\u").append(hex.substring(hex.length() - 4, hex.length()))
                        .toString();
            }
        }
        return result;
    }
}

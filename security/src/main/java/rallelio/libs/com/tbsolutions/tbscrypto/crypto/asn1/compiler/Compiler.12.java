package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

// Lookahead scan routines of the generated parser; alternatives are tried
// from the same saved scan position.
public class Compiler implements CompilerConstants {
    /**
     * The twelve lookaheadSet arrays are static, so every Compiler instance shares them.
     */
    private static boolean[] lookaheadSet1;
    private static boolean[] lookaheadSet2;
    private static boolean[] lookaheadSet3;
    private static boolean[] lookaheadSet4;
    private static boolean[] lookaheadSet5;
    private static boolean[] lookaheadSet6;
    private static boolean[] lookaheadSet7;
    private static boolean[] lookaheadSet8;
    private static boolean[] lookaheadSet9;
    private static boolean[] lookaheadSet10;
    private static boolean[] lookaheadSet11;
    private static boolean[] lookaheadSet12;
    /**
     * savedToken is the scan position. Each alternative below restores it from a local copy before
     * it runs, so every alternative starts at the same token.
     */
    private Token savedToken;
    private Token lastToken;
    /**
     * When lookaheadLimit is 0 and savedToken equals lastToken, the routines stop the scan and
     * return false without advancing.
     */
    private int lookaheadLimit;

    /**
     * A false from scanToken ends the whole routine with false at once. A true means the next
     * alternative is tried from the saved position. The routine returns true only when
     * scanToken(23) is true on the first token, or when every alternative after the advance is
     * true up to scanToken(40).
     */
    private final boolean parseSequenceMember() throws ParseError {
        Token tk = this.savedToken;
        if (!this.scanToken(24)) {
            return false;
        }
        // The position is restored before each retry. Without it, scanToken(25) would start from
        // wherever scanToken(24) stopped, not from the same token.
        this.savedToken = tk;
        if (!this.scanToken(25)) {
            return false;
        }
        this.savedToken = tk;
        if (this.scanToken(23)) {
            return true;
        }
        // This check runs before advanceToken, so a spent lookahead budget ends the scan here.
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        // This step moves one token forward. The second group of alternatives is tested from the
        // token after tk.
        this.advanceToken();
        // The check is repeated after the advance because advanceToken can itself use up the
        // budget.
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        // tk1 keeps the position after the advance. Restoring to tk here would scan the second
        // group from the wrong token.
        Token tk1 = this.savedToken;
        if (!this.scanToken(23)) {
            return false;
        }
        this.savedToken = tk1;
        if (!this.scanToken(33)) {
            return false;
        }
        this.savedToken = tk1;
        if (!this.scanToken(34)) {
            return false;
        }
        this.savedToken = tk1;
        if (!this.scanToken(26)) {
            return false;
        }
        this.savedToken = tk1;
        if (!this.scanToken(27)) {
            return false;
        }
        this.savedToken = tk1;
        if (!this.scanToken(28)) {
            return false;
        }
        this.savedToken = tk1;
        if (!this.scanToken(38)) {
            return false;
        }
        this.savedToken = tk1;
        if (!this.scanToken(39)) {
            return false;
        }
        this.savedToken = tk1;
        return this.scanToken(40);
    }

    /**
     * matchFirstSet returning true ends the routine with true. After that, tokens 23, 24 and 25
     * are tried in turn, each from tk.
     */
    private final boolean parseComponentType() throws ParseError {
        if (this.matchFirstSet()) {
            return true;
        }
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        Token tk = this.savedToken;
        if (!this.scanToken(23)) {
            return false;
        }
        this.savedToken = tk;
        if (!this.scanToken(24)) {
            return false;
        }
        this.savedToken = tk;
        return this.scanToken(25);
    }

    /**
     * The first alternative is true if scanToken(23) is true, or if scanToken(9) is true one token
     * later. Only when it is true are the tests for 33, 34, 26, 27, 28, 38, 39 and 40 run, each
     * from tk.
     */
    private final boolean parseElementTypes() throws ParseError {
        Token tk = this.savedToken;
        boolean result;
        if (this.scanToken(23)) {
            result = true;
        } else if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
            this.advanceToken();
            if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
                result = this.scanToken(9);
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        if (!result) {
            return false;
        }
        this.savedToken = tk;
        if (!this.scanToken(33)) {
            return false;
        }
        this.savedToken = tk;
        if (!this.scanToken(34)) {
            return false;
        }
        this.savedToken = tk;
        if (!this.scanToken(26)) {
            return false;
        }
        this.savedToken = tk;
        if (!this.scanToken(27)) {
            return false;
        }
        this.savedToken = tk;
        if (!this.scanToken(28)) {
            return false;
        }
        this.savedToken = tk;
        if (!this.scanToken(38)) {
            return false;
        }
        this.savedToken = tk;
        if (!this.scanToken(39)) {
            return false;
        }
        this.savedToken = tk;
        return this.scanToken(40);
    }

    /**
     * This returns true through matchFirstSet. Otherwise it gives scanToken(5), unless the budget
     * is already spent.
     */
    private final boolean parseValueRange() throws ParseError {
        if (this.matchFirstSet()) {
            return true;
        }
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        return this.scanToken(5);
    }

    /**
     * parseTagClass, parseTagNumber, parseTagDefault, parseTagKind and parseUniversalTag have
     * identical bodies. A change to one of them is not applied to the others.
     */
    private final boolean parseTagClass() throws ParseError {
        if (this.scanToken(23)) {
            return true;
        }
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        this.advanceToken();
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        // tk is taken after the advance, so scanToken(7) below restarts from the same token that
        // matchFirstSet and scanToken(4) saw.
        Token tk = this.savedToken;
        boolean result;
        if (this.matchFirstSet()) {
            result = true;
        } else if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
            result = this.scanToken(4);
        } else {
            result = false;
        }
        // scanToken(7) is reached only when matchFirstSet or scanToken(4) is true. A false from
        // either ends the routine with false.
        if (!result) {
            return false;
        }
        this.savedToken = tk;
        return this.scanToken(7);
    }

    private final boolean parseTagNumber() throws ParseError {
        if (this.scanToken(23)) {
            return true;
        }
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        this.advanceToken();
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        Token tk = this.savedToken;
        boolean result;
        if (this.matchFirstSet()) {
            result = true;
        } else if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
            result = this.scanToken(4);
        } else {
            result = false;
        }
        if (!result) {
            return false;
        }
        this.savedToken = tk;
        return this.scanToken(7);
    }

    private final boolean parseTagDefault() throws ParseError {
        if (this.scanToken(23)) {
            return true;
        }
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        this.advanceToken();
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        Token tk = this.savedToken;
        boolean result;
        if (this.matchFirstSet()) {
            result = true;
        } else if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
            result = this.scanToken(4);
        } else {
            result = false;
        }
        if (!result) {
            return false;
        }
        this.savedToken = tk;
        return this.scanToken(7);
    }

    private final boolean parseTagKind() throws ParseError {
        if (this.scanToken(23)) {
            return true;
        }
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        this.advanceToken();
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        Token tk = this.savedToken;
        boolean result;
        if (this.matchFirstSet()) {
            result = true;
        } else if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
            result = this.scanToken(4);
        } else {
            result = false;
        }
        if (!result) {
            return false;
        }
        this.savedToken = tk;
        return this.scanToken(7);
    }

    private final boolean parseUniversalTag() throws ParseError {
        if (this.scanToken(23)) {
            return true;
        }
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        this.advanceToken();
        if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
            return false;
        }
        Token tk = this.savedToken;
        boolean result;
        if (this.matchFirstSet()) {
            result = true;
        } else if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
            result = this.scanToken(4);
        } else {
            result = false;
        }
        if (!result) {
            return false;
        }
        this.savedToken = tk;
        return this.scanToken(7);
    }

    /**
     * The chain runs in this order: matchFirstSet, then scanToken(10), then 23, then 25. A false
     * at any step stops the chain. The last step is tested from tk.
     */
    private final boolean parseTypeReference() throws ParseError {
        Token tk = this.savedToken;
        boolean result;
        if (this.matchFirstSet()) {
            result = true;
        } else if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
            result = this.scanToken(10);
        } else {
            result = false;
        }
        if (!result) {
            return false;
        }
        this.savedToken = tk;
        if (!this.scanToken(23)) {
            return false;
        }
        this.savedToken = tk;
        if (!this.scanToken(25)) {
            return false;
        }
        this.savedToken = tk;
        // If scanToken(24) is false, last is false at once. If it is true, the routine advances
        // one token and tries matchFirstSet, then scanToken(4), with budget checks on both sides
        // of the advance.
        boolean last;
        if (this.scanToken(24)) {
            last = true;
        } else if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
            this.advanceToken();
            if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
                if (this.matchFirstSet()) {
                    last = true;
                } else if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
                    last = this.scanToken(4);
                } else {
                    last = false;
                }
            } else {
                last = false;
            }
        } else {
            last = false;
        }
        // On this branch, last carries the value of the final scan. Any budget stop along the way
        // makes it false.
        return last;
    }
}

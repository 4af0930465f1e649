package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

public class Compiler implements CompilerConstants {
  private static boolean[] typeChoiceSet;
  private static boolean[] identifierAlternativeSet;
  private static boolean[] valueOrNumberAlternativeSet;
  private static boolean[] taggedNumberValueSet;
  private static boolean[] fieldTypeChoiceSet;
  private static boolean[] namedValueSet;
  private static boolean[] taggedValueSet;
  private static boolean[] parameterTypeChoiceSet;
  private static boolean[] namedComponentValueSet;
  private static boolean[] taggedComponentValueSet;
  private static boolean[] identifierOrKeywordSet;
  private static boolean[] identifierOrSymbolSet;
  private static boolean[] builtinTypeSet;
  private static boolean[] defaultNumberValueSet;
  private static boolean[] identifierOrValueSet;
  private static boolean[] valueSet;
  private static boolean[] numberOrValueSet;
  private static boolean[] kind33Set;
  private static boolean[] kind34Set;
  private static boolean[] kind38Set;
  private static boolean[] kind23Set;
  private static boolean[] kind26Set;
  private static boolean[] kind27Set;
  private static boolean[] kind28Set;
  private static boolean[] kind39Set;
  private static boolean[] kind40Set;
  private static boolean[] kind24Set;
  private static boolean[] kind25Set;
  private static boolean[] kind23AlternativeSet;
  private static boolean[] kind24AlternativeSet;
  private static boolean[] kind25AlternativeSet;
  private Token savedToken;
  private Token lastToken;
  private int lookaheadLimit;

  // Lookahead checks: a true result means the input at the scan position did not match.

  private final boolean scanTypeChoice() throws ParseError {
    Token t = this.savedToken;
    // The first alternative is an identifier-or-value followed by token 10. A false result here
    // means this branch matched, so the method returns at once.
    boolean failed = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(10);
    if (!failed) {
      return false;
    }
    // Each later alternative rewinds savedToken to the entry position, so every branch starts from
    // the same token. Without this rewind, a failed branch would leave the cursor moved and the
    // next branch would test the wrong token.
    this.savedToken = t;
    if (!scanToken(23)) {
      return false;
    }
    this.savedToken = t;
    if (!scanToken(25)) {
      return false;
    }
    this.savedToken = t;
    boolean lastFailed;
    if (scanToken(24)) {
      lastFailed = true;
    } else if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
      scanValue();
      // The last alternative is token 24, an optional value, an identifier-or-value, and then
      // token 4. After each step the budget is checked again, and hitting the limit counts as
      // success.
      lastFailed = this.lookaheadLimit == 0 && this.savedToken == this.lastToken ? false : scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(4);
    } else {
      lastFailed = false;
    }
    if (lastFailed) {
      return true;
    }
    return false;
  }


  private final boolean scanIdentifierAlternative() throws ParseError {
    // Both operands must be scanned in order. The rule is identifier-or-value, then token 10, and
    // it fails if either step fails.
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(10);
    if (bool)
      return true;
    return false;
  }


  private final boolean scanValueOrNumberAlternative() throws ParseError {
    // The sequence is identifier-or-value, number-or-value, then token 11. Between steps, an
    // exhausted budget ends the scan as a match.
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanNumberOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(11);
    if (bool) {
      return true;
    }
    return false;
  }


  private final boolean scanTaggedNumberValue() throws ParseError {
    if (scanToken(24)) {
      return true;
    }
    // Reaching the lookahead limit is treated as a match. This check must come after each
    // consuming step, so no token past the budget is read.
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    // scanValue never reports failure. It only advances savedToken over an optional value, or
    // leaves it where it was.
    scanValue();
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(9);
    if (bool)
      return true;
    return false;
  }


  /**
   * This has the same four alternatives as scanTypeChoice, in the same order. Changing one without
   * the other makes the two lookaheads disagree.
   */
  private final boolean scanFieldTypeChoice() throws ParseError {
    Token t = this.savedToken;
    boolean failed = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(10);
    if (!failed) {
      return false;
    }
    this.savedToken = t;
    if (!scanToken(23)) {
      return false;
    }
    this.savedToken = t;
    if (!scanToken(25)) {
      return false;
    }
    this.savedToken = t;
    boolean lastFailed;
    if (scanToken(24)) {
      lastFailed = true;
    } else if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
      scanValue();
      lastFailed = this.lookaheadLimit == 0 && this.savedToken == this.lastToken ? false : scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(4);
    } else {
      lastFailed = false;
    }
    if (lastFailed) {
      return true;
    }
    return false;
  }


  private final boolean scanNamedValue() throws ParseError {
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(4);
    if (bool)
      return true;
    return false;
  }


  private final boolean scanTaggedValue() throws ParseError {
    if (scanToken(24)) {
      return true;
    }
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    scanValue();
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanNumberOrValue();
    if (bool)
      return true;
    return false;
  }


  private final boolean scanParameterTypeChoice() throws ParseError {
    Token t = this.savedToken;
    boolean failed = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(10);
    if (!failed) {
      return false;
    }
    this.savedToken = t;
    if (!scanToken(23)) {
      return false;
    }
    this.savedToken = t;
    if (!scanToken(25)) {
      return false;
    }
    this.savedToken = t;
    boolean lastFailed;
    if (scanToken(24)) {
      lastFailed = true;
    } else if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
      scanValue();
      lastFailed = this.lookaheadLimit == 0 && this.savedToken == this.lastToken ? false : scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(4);
    } else {
      lastFailed = false;
    }
    if (lastFailed) {
      return true;
    }
    return false;
  }


  private final boolean scanNamedComponentValue() throws ParseError {
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(4);
    if (bool)
      return true;
    return false;
  }


  private final boolean scanTaggedComponentValue() throws ParseError {
    if (scanToken(24)) {
      return true;
    }
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    scanValue();
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanNumberOrValue();
    if (bool)
      return true;
    return false;
  }


  private final boolean scanIdentifierOrKeyword() throws ParseError {
    if (scanIdentifierOrValue()) {
      return true;
    }
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    // The token-10 branch is tried first. The cursor is rewound before token 23 is tried as the
    // alternative.
    Token t = this.savedToken;
    if (scanToken(10)) {
      this.savedToken = t;
      if (scanToken(23)) {
        return true;
      }
    }
    return false;
  }


  private final boolean scanIdentifierOrSymbol() throws ParseError {
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(17);
    if (bool) {
      return true;
    }
    return false;
  }


  private final boolean scanBuiltinType() throws ParseError {
    if (scanToken(23)) {
      return true;
    }
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    scanValue();
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    // After the first sequence, each alternative token is tried from the same saved position t.
    // The order is 33, 34, 26, 27, 28, 38, 39, 40, and the first match wins.
    Token t = this.savedToken;
    boolean failed;
    if (scanToken(23)) {
      failed = true;
    } else if (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
      scanValue();
      // This alternative is an optional value followed by token 9. If the budget is spent before
      // token 9 is read, it counts as matched.
      failed = this.lookaheadLimit == 0 && this.savedToken == this.lastToken ? false : scanToken(9);
    } else {
      failed = false;
    }
    if (!failed) {
      return false;
    }
    this.savedToken = t;
    if (!scanToken(33)) {
      return false;
    }
    this.savedToken = t;
    if (!scanToken(34)) {
      return false;
    }
    this.savedToken = t;
    if (!scanToken(26)) {
      return false;
    }
    this.savedToken = t;
    if (!scanToken(27)) {
      return false;
    }
    this.savedToken = t;
    if (!scanToken(28)) {
      return false;
    }
    this.savedToken = t;
    if (!scanToken(38)) {
      return false;
    }
    this.savedToken = t;
    if (!scanToken(39)) {
      return false;
    }
    this.savedToken = t;
    if (scanToken(40)) {
      return true;
    }
    return false;
  }


  private final boolean scanDefaultNumberValue() throws ParseError {
    if (scanToken(24)) {
      return true;
    }
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    scanValue();
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(9);
    if (bool)
      return true;
    return false;
  }


  private final boolean scanIdentifierOrValue() throws ParseError {
    if (scanToken(10)) {
      return true;
    }
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    // The trailing value is optional. scanValue always returns false, so once token 10 has
    // matched, this method reports a match whatever follows.
    scanValue();
    return false;
  }


  private final boolean scanValue() throws ParseError {
    // A value is token 43, then either token 44 or a run of token-46 items closed by token 47. If
    // token 43 is missing, the method returns with savedToken advanced only by that failed
    // scanToken call.
    Token start = this.savedToken;
    if (!scanToken(43)) {
      return false;
    }
    this.savedToken = start;
    boolean failed;
    if (scanToken(44)) {
      failed = true;
    } else {
      failed = false;
      // Repeats token 46 until it no longer matches, then expects token 47.
      while (this.lookaheadLimit != 0 || this.savedToken != this.lastToken) {
        Token beforeRepeat = this.savedToken;
        if (scanToken(46)) {
          this.savedToken = beforeRepeat;
          failed = scanToken(47);
          break;
        }
      }
    }
    if (failed) {
      // If the closing token fails, the cursor is restored to the value's start. The optional
      // value then consumes nothing, and the result is still false.
      this.savedToken = start;
    }
    return false;
  }


  private final boolean scanNumberOrValue() throws ParseError {
    if (scanToken(9)) {
      return true;
    }
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    scanValue();
    if (this.lookaheadLimit == 0 && this.savedToken == this.lastToken) {
      return false;
    }
    // After a number-or-value is found, the budget is forced to zero and savedToken is set to
    // lastToken. This makes every enclosing check treat the lookahead as satisfied and stop.
    this.lookaheadLimit = 0;
    this.savedToken = this.lastToken;
    return false;
  }


  private final boolean scanKind33() throws ParseError {
    return scanToken(33);
  }


  private final boolean scanKind34() throws ParseError {
    return scanToken(34);
  }


  private final boolean scanKind38() throws ParseError {
    return scanToken(38);
  }


  private final boolean scanKind23() throws ParseError {
    return scanToken(23);
  }


  private final boolean scanKind26() throws ParseError {
    return scanToken(26);
  }


  private final boolean scanKind27() throws ParseError {
    return scanToken(27);
  }


  private final boolean scanKind28() throws ParseError {
    return scanToken(28);
  }


  private final boolean scanKind39() throws ParseError {
    return scanToken(39);
  }


  private final boolean scanKind40() throws ParseError {
    return scanToken(40);
  }


  private final boolean scanKind24() throws ParseError {
    return scanToken(24);
  }


  private final boolean scanKind25() throws ParseError {
    return scanToken(25);
  }


  private final boolean scanKind23Alternative() throws ParseError {
    return scanToken(23);
  }


  private final boolean scanKind24Alternative() throws ParseError {
    return scanToken(24);
  }


  private final boolean scanKind25Alternative() throws ParseError {
    return scanToken(25);
  }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

public class Compiler implements CompilerConstants {

	private boolean compilacionParaFNMT = false;

	private static boolean[] firstSetL;
	private static boolean[] ediPartyNameStartTable;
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

	private Token savedToken;

	private Token lastToken;

	private int lookaheadLimit;

	// Lookahead routines: each returns true as soon as the expected tokens do not match.

	private final boolean lookaheadRule46() throws ParseError {
		// Every lookaheadRule method returns true when the expected token sequence does not match
		// at the current scan position, and false when it matches or when scanning has gone as far
		// as it may. Callers treat false as "this alternative can be taken" and true as "try
		// something else".
		if (scanToken(23)) return true;
		// Scanning stops with a match once the lookahead budget is exhausted and the scan position
		// has reached the last token examined, so any prefix that gets this far counts as matched
		// even if the rule has more tokens after it.
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		// The optional element is consumed before the alternatives, so every alternative below is
		// tested at the position after it, not at the position after token 23.
		skipOptional();
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		// Each alternative has to start from the same position. That is why the position is saved
		// here and restored before each scanToken call; without this, a failed alternative would
		// leave the next one testing from a shifted token.
		Token xsp = savedToken;
		if (scanToken(23)) {
			savedToken = xsp;
			if (scanToken(33)) {
				savedToken = xsp;
				if (scanToken(34)) {
					savedToken = xsp;
					if (scanToken(26)) {
						savedToken = xsp;
						if (scanToken(27)) {
							savedToken = xsp;
							if (scanToken(28)) {
								savedToken = xsp;
								if (scanToken(38)) {
									savedToken = xsp;
									if (scanToken(39)) {
										savedToken = xsp;
										// Reaching this line means none of the kinds 23, 33, 34,
										// 26, 27, 28, 38 or 39 matched. If 40 fails too, the whole
										// rule fails. The nesting order fixes which kind is tried
										// first, and the alternatives list the same kinds that
										// rules 47 and 51 to 58 test one at a time.
										if (scanToken(40)) return true;
										if (lookaheadLimit == 0 && savedToken == lastToken) return false;
									} else if (lookaheadLimit == 0 && savedToken == lastToken) return false;
								} else if (lookaheadLimit == 0 && savedToken == lastToken) return false;
							} else if (lookaheadLimit == 0 && savedToken == lastToken) return false;
						} else if (lookaheadLimit == 0 && savedToken == lastToken) return false;
					} else if (lookaheadLimit == 0 && savedToken == lastToken) return false;
				} else if (lookaheadLimit == 0 && savedToken == lastToken) return false;
			} else if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		} else if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		// Falls through here once one alternative has matched. The cut-off checks in the else
		// branches give the same result, so both paths report a match.
		return false;
	}

	private final boolean lookaheadRule47() throws ParseError {
		// Rules 47 to 58 each test a single expected kind, so each is one alternative split out of
		// the chain in rule 46 or rule 87.
		if (scanToken(23)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule48() throws ParseError {
		if (scanToken(24)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule49() throws ParseError {
		if (scanToken(25)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule50() throws ParseError {
		if (scanToken(23)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		// Rules 50 and 87 are identical: kind 23, then the optional element, then kind 9. All
		// three must match, in that order.
		skipOptional();
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(9)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule51() throws ParseError {
		if (scanToken(33)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule52() throws ParseError {
		if (scanToken(34)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule53() throws ParseError {
		if (scanToken(26)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule54() throws ParseError {
		if (scanToken(27)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule55() throws ParseError {
		if (scanToken(28)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule56() throws ParseError {
		if (scanToken(38)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule57() throws ParseError {
		if (scanToken(39)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule58() throws ParseError {
		if (scanToken(40)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule59() throws ParseError {
		// The first-set table check comes before kind 4, so the first set has to match before kind
		// 4 is tested. Rules 59, 61, 63, 65 and 67 are identical, and each is paired with a kind 7
		// test in the rule after it.
		if (matchFirstSetL()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(4)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule60() throws ParseError {
		if (scanToken(7)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule61() throws ParseError {
		if (matchFirstSetL()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(4)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule62() throws ParseError {
		if (scanToken(7)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule63() throws ParseError {
		if (matchFirstSetL()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(4)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule64() throws ParseError {
		if (scanToken(7)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule65() throws ParseError {
		if (matchFirstSetL()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(4)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule66() throws ParseError {
		if (scanToken(7)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule67() throws ParseError {
		if (matchFirstSetL()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(4)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule68() throws ParseError {
		if (scanToken(7)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule69() throws ParseError {
		if (matchFirstSetL()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		// This is the same shape as rule 59, except that the closing token is kind 10 instead of
		// kind 4.
		if (scanToken(10)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule70() throws ParseError {
		if (scanToken(23)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule71() throws ParseError {
		if (scanToken(25)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule72() throws ParseError {
		if (scanToken(24)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		// Kind 24 comes first, then the optional element, then a first-set token followed by kind
		// 4. Rules 72, 76, 80 and 84 all follow this sequence.
		skipOptional();
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (matchFirstSetL()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(4)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule73() throws ParseError {
		if (matchFirstSetL()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(10)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule74() throws ParseError {
		if (scanToken(23)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule75() throws ParseError {
		if (scanToken(25)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule76() throws ParseError {
		if (scanToken(24)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		skipOptional();
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (matchFirstSetL()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(4)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule77() throws ParseError {
		if (matchFirstSetL()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(10)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule78() throws ParseError {
		if (scanToken(23)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule79() throws ParseError {
		if (scanToken(25)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule80() throws ParseError {
		if (scanToken(24)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		skipOptional();
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (matchFirstSetL()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(4)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule81() throws ParseError {
		if (matchFirstSetL()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(10)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule82() throws ParseError {
		if (scanToken(23)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule83() throws ParseError {
		if (scanToken(25)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule84() throws ParseError {
		if (scanToken(24)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		skipOptional();
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (matchFirstSetL()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(4)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule85() throws ParseError {
		if (scanToken(10)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule86() throws ParseError {
		if (scanToken(23)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule87() throws ParseError {
		if (scanToken(23)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		skipOptional();
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		if (scanToken(9)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule88() throws ParseError {
		if (scanToken(33)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule89() throws ParseError {
		if (scanToken(34)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule90() throws ParseError {
		if (scanToken(26)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule91() throws ParseError {
		if (scanToken(27)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule92() throws ParseError {
		if (scanToken(28)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule93() throws ParseError {
		if (scanToken(38)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule94() throws ParseError {
		if (scanToken(39)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule95() throws ParseError {
		if (scanToken(40)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule96() throws ParseError {
		Token xsp = savedToken;
		// Kind 43 and rule 108 are alternatives tried from the same saved position. Only when kind
		// 43 fails is rule 108 consulted.
		if (scanToken(43)) {
			savedToken = xsp;
			if (lookaheadRule108()) return true;
			if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		} else if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule97() throws ParseError {
		// Forces the cut-off condition to hold: the budget is set to zero and the scan position is
		// moved to the last token. Any rule that then checks the cut-off reports a match, and this
		// rule itself always reports a match.
		lookaheadLimit = 0;
		savedToken = lastToken;
		return false;
	}

	private final boolean lookaheadRule98() throws ParseError {
		if (scanToken(23)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule99() throws ParseError {
		if (scanToken(33)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule100() throws ParseError {
		if (scanToken(34)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule101() throws ParseError {
		if (scanToken(26)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule102() throws ParseError {
		if (scanToken(27)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule103() throws ParseError {
		if (scanToken(28)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule104() throws ParseError {
		if (scanToken(38)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule105() throws ParseError {
		if (scanToken(39)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule106() throws ParseError {
		if (scanToken(40)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule107() throws ParseError {
		// A single-kind test for 43. It mirrors the first alternative of rule 96.
		if (scanToken(43)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule108() throws ParseError {
		// This only delegates to rule 109. The extra cut-off check keeps the same return
		// convention as the other rules.
		if (lookaheadRule109()) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		return false;
	}

	private final boolean lookaheadRule109() throws ParseError {
		// Kind 44 must come first. When it fails, the rule fails without testing the repetition
		// below.
		if (scanToken(44)) return true;
		if (lookaheadLimit == 0 && savedToken == lastToken) return false;
		Token xsp;
		// Skips repeated tokens of kind 46 before expecting kind 47.
		do {
			// The position is saved before each attempt at kind 46. A failed 46 test does not go
			// back to this position, so the next pass resumes from wherever that test left off.
			xsp = savedToken;
			if (scanToken(46)) {
				savedToken = xsp;
				// Kind 47 is tested from the saved position, not after the 46 that was just tried.
				// Its result ends the loop either way: true means mismatch, false means match.
				if (scanToken(47)) return true;
				if (lookaheadLimit == 0 && savedToken == lastToken) return false;
				return false;
			}
		} while (lookaheadLimit != 0 || savedToken != lastToken);
		return false;
	}

}

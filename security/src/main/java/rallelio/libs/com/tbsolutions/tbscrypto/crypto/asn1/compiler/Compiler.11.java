package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.math.BigInteger;
import java.util.Vector;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.LimitValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.NoticeReference;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.PolicyMappings;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.QCStatement;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.UserNotice;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class Compiler implements CompilerConstants {

    private static Log log = Util.getLog(Compiler.class);

    /**
     * This is the prefix used when building OIDs under the 1.2.840 arc. The mutable buffer is
     * shared across calls on the same instance.
     */
    private StringBuffer oidBuffer = new StringBuffer("1.2.840.");

    private StringBuffer currentOid;

    /*
     * readContentBytes guarda en este atributo la informacion correspondiente a
     * lo que está en el contenido.
     */
    private byte[] contentBytes = null;
    private int offset = 0;
    private int dataLength = 0;
    private String extensionOid;
    private int lastLength;
    private boolean compilacionEspecial = false;

    private static boolean[] expectedSet0;
    private static boolean[] expectedSet1;
    private static boolean[] expectedSet2;
    private static boolean[] expectedSet3;
    private static boolean[] expectedSet4;
    private static boolean[] expectedSet5;
    private static boolean[] expectedSet6;
    private static boolean[] expectedSet7;
    private static boolean[] expectedSet8;
    private static boolean[] expectedSet9;
    private static boolean[] expectedSet10;
    private static boolean[] expectedSet11;
    private static boolean[] expectedSet12;
    private static boolean[] expectedSet13;
    private static boolean[] expectedSet14;
    private static boolean[] expectedSet15;
    private static boolean[] expectedSet16;
    private static boolean[] expectedSet17;
    private static boolean[] expectedSet18;
    private static boolean[] expectedSet26;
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
    private static boolean[] expectedSet19;
    private static boolean[] expectedSet20;
    private static boolean[] expectedSet21;
    private static boolean[] expectedSet22;
    private static boolean[] expectedSet23;
    private static boolean[] expectedSet24;
    private static boolean[] expectedSet25;
    private static boolean[] expectedSet27;

    public Token token;
    private Token savedToken;
    private Token lastToken;
    private int lookaheadLimit;
    private int tokenPosition;

    /**
     * There is one slot per choice point in the grammar. The indices written here (175 to 182)
     * must stay below the array length of 183.
     */
    private int[] errorPositions = new int[183];

    /**
     * The method parses a UserNotice SEQUENCE. If the next token can start a NoticeReference, it
     * reads that SEQUENCE and then an optional explicitText. Otherwise it reads only an
     * explicitText. At each choice, the VisibleString form is tried before IA5String. When neither
     * form matches, the token position is stored in errorPositions and parsing continues without
     * consuming anything, so every field stays optional.
     */
    public final UserNotice UserNotice() throws ParseError {
        int longitudObjeto;
        UserNotice userNotice = new UserNotice();
        sequence();
        if (expectedSet27[getToken(1).kind]) {
            sequence();
            userNotice.noticeRef = new NoticeReference();
            if (expectedSet22[getToken(1).kind]) {
                String visibleString = VisibleString();
                // This assigns the displayText of noticeRef (the organization string), not
                // userNotice.displayText, which is only set after the notice numbers.
                userNotice.noticeRef.displayText = visibleString;
            } else {
                errorPositions[178] = tokenPosition;
                if (expectedSet21[getToken(1).kind]) {
                    String ia5String = IA5String();
                    userNotice.noticeRef.displayText = ia5String;
                } else {
                    errorPositions[177] = tokenPosition;
                }
            }
            if (expectedSet23[getToken(1).kind]) {
                int length = sequence();
                BigInteger bigInteger;
                // The Integer values are converted with intValue, so any number wider than 32 bits
                // keeps only its low-order bits.
                Vector lista = new Vector();
                Integer[] vector = new Integer[0];
                // Each pass reads one INTEGER element: the tag and a single-byte length take 2
                // bytes, so the remaining SEQUENCE length drops by longitudObjeto + 2. With a
                // content length of 3 holding values of 1 and 2 content bytes, the loop runs twice
                // (3 → 0 → -... ends after 3 + 4 > 3). The 2-byte header assumption only holds for
                // lengths below 128.
                while (length > 0) {
                    consumeToken(4);
                    longitudObjeto = longitud();
                    String num;
                    num = int_content(longitudObjeto);
                    byte contenidoBytes[] = Util.convierte(num.toCharArray());
                    // BigInteger reads the bytes as big-endian two's complement, so a leading byte
                    // of 0x80 or higher produces a negative number.
                    bigInteger = new BigInteger(contenidoBytes);
                    lista.addElement(new Integer(bigInteger.intValue()));
                    length -= longitudObjeto + 2;
                }
                userNotice.noticeRef.noticeNumbers = (Integer[]) lista.toArray(vector);
            } else {
                errorPositions[179] = tokenPosition;
            }
            if (expectedSet25[getToken(1).kind]) {
                String visibleString = VisibleString();
                userNotice.displayText = visibleString;
            } else {
                errorPositions[181] = tokenPosition;
                if (expectedSet24[getToken(1).kind]) {
                    String ia5String = IA5String();
                    userNotice.displayText = ia5String;
                } else {
                    errorPositions[180] = tokenPosition;
                }
            }
        } else {
            errorPositions[182] = tokenPosition;
            if (expectedSet20[getToken(1).kind]) {
                String visibleString = VisibleString();
                userNotice.displayText = visibleString;
            } else {
                errorPositions[176] = tokenPosition;
                if (expectedSet19[getToken(1).kind]) {
                    String ia5String = IA5String();
                    userNotice.displayText = ia5String;
                } else {
                    errorPositions[175] = tokenPosition;
                }
            }
        }
        return userNotice;
    }

    /**
     * The method returns parallel arrays: index i of oidsIssuer and index i of oidsSubject come
     * from the same mapping. Issuer and subject OIDs must be read in this order within each inner
     * SEQUENCE.
     */
    public final PolicyMappings PolicyMappings() throws ParseError {
        int longitudObjeto;
        PolicyMappings policyMappings = new PolicyMappings();
        Vector lista = new Vector();
        Vector lista2 = new Vector();
        // A one-element array passed to toArray is filled in place when the list has exactly one
        // OID and replaced by a new array when it has more. The result always holds every
        // collected OID.
        String[] vector = new String[1];
        String[] vector2 = new String[1];
        int length = sequence();
        do {
            int length2 = sequence();
            longitudObjeto = length2;
            String s_oid;
            s_oid = oid();
            lista.addElement(s_oid);
            s_oid = oid();
            lista2.addElement(s_oid);
        } while ((length -= longitudObjeto + 2) > 0);
        policyMappings.oidsIssuer = (String[]) lista.toArray(vector);
        policyMappings.oidsSubject = (String[]) lista2.toArray(vector2);
        return policyMappings;
    }

    /**
     * The method expects tag tokens 32 and 33 in that order, each followed by a length and
     * content. Element 0 of the result comes from the first and element 1 from the second. A
     * missing element makes consumeToken fail, because neither element is optional here.
     */
    public final Integer[] PolicyConstraint() throws ParseError {
        BigInteger bigInteger;
        Integer[] constraints = new Integer[2];
        sequence();
        consumeToken(32);
        int length = longitud();
        readContentBytes(length);
        byte contentBytes[] = this.contentBytes;
        bigInteger = new BigInteger(contentBytes);
        constraints[0] = new Integer(bigInteger.intValue());
        consumeToken(33);
        length = longitud();
        readContentBytes(length);
        contentBytes = this.contentBytes;
        bigInteger = new BigInteger(contentBytes);
        constraints[1] = new Integer(bigInteger.intValue());
        return constraints;
    }

    /**
     * Each recognised statement OID sets one field on a single QCStatement. A repeated OID
     * overwrites the earlier value. Any unrecognised OID stops the whole parse with ParseError
     * after consuming one token.
     */
    public final QCStatement QCStatements() throws ParseError {
        int longitudObjeto;
        QCStatement qcStatement = new QCStatement();
        String s_oid;

        int length = sequence();
        while (length > 0) {
            int length2 = sequence();
            longitudObjeto = length2;
            s_oid = oid();
            // Compliance and SSCD are flag statements: the presence of the OID alone sets them to
            // true, and no further content is read.
            if ("0.4.0.1862.1.1".equals(s_oid)) {
                Boolean cumple = new Boolean(true);
                qcStatement.setCompliance(cumple);
            } else if ("0.4.0.1862.1.2".equals(s_oid)) {
                sequence();
                LimitValue limitValue = new LimitValue();
                String currency = PrintableString();
                limitValue.setCurrency(currency);
                // Amount and exponent are read in that order, after the currency. Values wider
                // than an int are truncated by intValue.
                int amount = entero().intValue();
                int exponent = entero().intValue();

                limitValue.setAmount(new Integer(amount));
                limitValue.setExponent(new Integer(exponent));
                qcStatement.setLimitValue(limitValue);
            } else if ("0.4.0.1862.1.3".equals(s_oid)) {
                BigInteger bigInteger = entero();
                Integer period = new Integer(bigInteger.intValue());
                qcStatement.setRetentionPeriod(period);
            } else if ("0.4.0.1862.1.4".equals(s_oid)) {
                Boolean sscd = new Boolean(true);
                qcStatement.setSscd(sscd);
            } else {
                consumeToken(-1);
                throw new ParseError();
            }
            // The header size here comes from calculaNumeroBytesCodificacion rather than a fixed
            // 2, so the tag byte (+1) plus the length bytes are counted. A statement with 10
            // content bytes and one length byte subtracts 10 + 1 + 1 = 12.
            length -= longitudObjeto + calculaNumeroBytesCodificacion(longitudObjeto) + 1;
        }
        return qcStatement;
    }

    /**
     * Every lookaheadAltN helper follows the same pattern. It records the limit, starts scanning
     * from the current token without consuming it, and returns true when matchRuleN matches. The
     * negation is needed because the matchRule methods return true on failure. saveLookahead(N,
     * la) then records the attempt under the same index.
     */
    final private boolean lookaheadAlt0(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule0();
        saveLookahead(0, la);
        return expanded;
    }

    final private boolean lookaheadAlt1(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule1();
        saveLookahead(1, la);
        return expanded;
    }

    final private boolean lookaheadAlt2(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule2();
        saveLookahead(2, la);
        return expanded;
    }

    final private boolean lookaheadAlt3(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule3();
        saveLookahead(3, la);
        return expanded;
    }

    final private boolean lookaheadAlt4(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule4();
        saveLookahead(4, la);
        return expanded;
    }

    final private boolean lookaheadAlt5(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule5();
        saveLookahead(5, la);
        return expanded;
    }

    final private boolean lookaheadAlt6(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule6();
        saveLookahead(6, la);
        return expanded;
    }

    final private boolean lookaheadAlt7(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule7();
        saveLookahead(7, la);
        return expanded;
    }

    final private boolean lookaheadAlt8(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule8();
        saveLookahead(8, la);
        return expanded;
    }

    final private boolean lookaheadAlt9(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule9();
        saveLookahead(9, la);
        return expanded;
    }

    final private boolean lookaheadAlt10(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule10();
        saveLookahead(10, la);
        return expanded;
    }

    final private boolean lookaheadAlt11(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule11();
        saveLookahead(11, la);
        return expanded;
    }

    final private boolean lookaheadAlt12(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule12();
        saveLookahead(12, la);
        return expanded;
    }

    final private boolean lookaheadAlt13(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule13();
        saveLookahead(13, la);
        return expanded;
    }

    final private boolean lookaheadAlt14(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule14();
        saveLookahead(14, la);
        return expanded;
    }

    final private boolean lookaheadAlt15(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule15();
        saveLookahead(15, la);
        return expanded;
    }

    final private boolean lookaheadAlt16(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule16();
        saveLookahead(16, la);
        return expanded;
    }

    final private boolean lookaheadAlt17(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule17();
        saveLookahead(17, la);
        return expanded;
    }

    final private boolean lookaheadAlt18(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule18();
        saveLookahead(18, la);
        return expanded;
    }

    final private boolean lookaheadAlt19(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule19();
        saveLookahead(19, la);
        return expanded;
    }

    final private boolean lookaheadAlt20(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule20();
        saveLookahead(20, la);
        return expanded;
    }

    final private boolean lookaheadAlt21(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule21();
        saveLookahead(21, la);
        return expanded;
    }

    final private boolean lookaheadAlt22(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule22();
        saveLookahead(22, la);
        return expanded;
    }

    final private boolean lookaheadAlt23(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule23();
        saveLookahead(23, la);
        return expanded;
    }

    final private boolean lookaheadAlt24(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule24();
        saveLookahead(24, la);
        return expanded;
    }

    final private boolean lookaheadAlt25(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule25();
        saveLookahead(25, la);
        return expanded;
    }

    final private boolean lookaheadAlt26(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule26();
        saveLookahead(26, la);
        return expanded;
    }

    final private boolean lookaheadAlt27(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule27();
        saveLookahead(27, la);
        return expanded;
    }

    final private boolean lookaheadAlt28(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule28();
        saveLookahead(28, la);
        return expanded;
    }

    final private boolean lookaheadAlt29(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule29();
        saveLookahead(29, la);
        return expanded;
    }

    final private boolean lookaheadAlt30(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule30();
        saveLookahead(30, la);
        return expanded;
    }

    final private boolean lookaheadAlt31(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule31();
        saveLookahead(31, la);
        return expanded;
    }

    final private boolean lookaheadAlt32(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule32();
        saveLookahead(32, la);
        return expanded;
    }

    final private boolean lookaheadAlt33(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule33();
        saveLookahead(33, la);
        return expanded;
    }

    final private boolean lookaheadAlt34(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule34();
        saveLookahead(34, la);
        return expanded;
    }

    final private boolean lookaheadAlt35(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !matchRule35();
        saveLookahead(35, la);
        return expanded;
    }

    /**
     * Like all matchRule methods, this returns true when a sub-match fails and false when it
     * matches, the inverse of what the name suggests. After each step, reaching the end of the
     * lookahead budget exactly at the last scanned token counts as a successful match.
     */
    private final boolean matchRule0() throws ParseError {
        if (matchRule36()) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        if (matchRule36()) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        if (scanToken(9)) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        return false;
    }

    private final boolean matchRule1() throws ParseError {
        if (matchRule36()) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        if (matchRule36()) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        if (scanToken(4)) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        return false;
    }

    private final boolean matchRule2() throws ParseError {
        if (scanToken(23)) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;

        // The result of matchRule37 is ignored, so that element is optional within this rule.
        // Parsing continues to the next token either way.
        matchRule37();

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        if (scanToken(13)) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        return false;
    }

    private final boolean matchRule3() throws ParseError {
        if (scanToken(24)) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;

        matchRule37();

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        if (scanToken(4)) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        return false;
    }

    private final boolean matchRule4() throws ParseError {
        if (scanToken(25)) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;

        matchRule37();

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;

        if (scanToken(21)) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        return false;
    }

    private final boolean matchRule5() throws ParseError {
        if (matchRule36()) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        if (scanToken(9)) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        return false;
    }

    private final boolean matchRule6() throws ParseError {
        if (scanToken(18)) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        return false;
    }

    private final boolean matchRule7() throws ParseError {
        if (scanToken(17)) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        return false;
    }

    private final boolean matchRule8() throws ParseError {
        if (matchRule36()) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        if (scanToken(10)) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        return false;
    }

    private final boolean matchRule9() throws ParseError {
        if (scanToken(24)) {
            return true;
        }
        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        return false;
    }

    private final boolean matchRule10() throws ParseError {
        if (matchRule36()) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;

        if (matchRule37Alt()) {
            return true;
        }

        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;

        // Each failed alternative rewinds the scan position before trying the next token
        Token scanPosition = savedToken;
        if (scanToken(33)) {
            savedToken = scanPosition;
            if (scanToken(34)) {
                savedToken = scanPosition;
                if (scanToken(38)) {
                    savedToken = scanPosition;
                    if (scanToken(23)) {
                        savedToken = scanPosition;
                        if (scanToken(26)) {
                            savedToken = scanPosition;
                            if (scanToken(27)) {
                                savedToken = scanPosition;
                                if (scanToken(28)) {
                                    savedToken = scanPosition;
                                    if (scanToken(39)) {
                                        savedToken = scanPosition;
                                        if (scanToken(40))
                                            return true;
                                        if ((lookaheadLimit == 0) && (savedToken == lastToken))
                                            return false;
                                    } else if ((lookaheadLimit == 0) && (savedToken == lastToken))
                                        return false;
                                } else if ((lookaheadLimit == 0) && (savedToken == lastToken))
                                    return false;
                            } else if ((lookaheadLimit == 0) && (savedToken == lastToken))
                                return false;
                        } else if ((lookaheadLimit == 0) && (savedToken == lastToken))
                            return false;
                    } else if ((lookaheadLimit == 0) && (savedToken == lastToken))
                        return false;
                } else if ((lookaheadLimit == 0) && (savedToken == lastToken))
                    return false;
            } else if ((lookaheadLimit == 0) && (savedToken == lastToken))
                return false;
        } else if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        return false;
    }

    private final boolean matchRule11() throws ParseError {
        if (matchRule36()) {
            return true;
        }
        if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;

        // Each failed alternative rewinds the scan position before trying the next token
        Token scanPosition = savedToken;
        if (scanToken(24)) {
            savedToken = scanPosition;
            if (scanToken(25)) {
                savedToken = scanPosition;
                if (scanToken(23))
                    return true;
                if ((lookaheadLimit == 0) && (savedToken == lastToken))
                    return false;
            } else if ((lookaheadLimit == 0) && (savedToken == lastToken))
                return false;
        } else if ((lookaheadLimit == 0) && (savedToken == lastToken))
            return false;
        return false;
    }

}

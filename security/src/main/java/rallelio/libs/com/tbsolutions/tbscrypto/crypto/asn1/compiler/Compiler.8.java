package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.EncryptedContentInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7EnvelopedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KEKIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KEKRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyTransRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.OriginatorIdentifierOrKey;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.OtherRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.PasswordRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.RecipientEncryptedKey;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.RecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.OtherKeyAttribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Recursive-descent parser over a DER token stream. Each production reads tag, length and content
 * tokens in order and builds the matching PKCS#7/CMS object. Instance state (token, contentBytes,
 * offset, lookahead fields) is shared by every method, so one instance should parse one stream at
 * a time.
 */
public class Compiler implements CompilerConstants {
    private static Log log = Util.getLog(Compiler.compilerClass == null
            ? (Compiler.compilerClass = classForName("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler")) : Compiler.compilerClass);

    private StringBuffer oidBuffer = new StringBuffer("1.2.840.");
    /**
     * Scratch buffer that readContentBytes fills. Each caller copies the reference right after the
     * read, because the next read replaces it.
     */
    private byte[] contentBytes = null;
    private int offset = 0;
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
    private static boolean[] expectedSet133;
    private static boolean[] expectedSet127;
    private static boolean[] expectedSet128;
    private static boolean[] expectedSet129;
    private static boolean[] expectedSet130;
    private static boolean[] expectedSet131;
    private static boolean[] expectedSet132;
    private static boolean[] expectedSet134;
    private static boolean[] expectedSet135;
    private static boolean[] expectedSet136;
    private static boolean[] expectedSet137;
    private static boolean[] expectedSet138;
    public Token token;
    private Token savedToken;
    private Token lastToken;
    private int lookaheadLimit;
    private int tokenPosition;
    /**
     * Records, per decision point, the token position where an optional or alternative branch was
     * not taken. These entries feed error reporting and do not change the parse.
     */
    private int[] errorPositions = new int[183];

    /**
     * Reads the outer SEQUENCE header, then hands the fields to SignerInfoImplicit. The returned
     * sequence length is not checked here.
     */
    public final SignerInfo SignerInfo() throws ParseError {
        IssuerAndSerialNumber isn = null;
        log.writeTrace(20, "Entrando en SignerInfo");
        sequence();
        SignerInfo signerInfo = SignerInfoImplicit();
        log.writeTrace(20, "Saliendo de SignerInfo");
        return signerInfo;
    }

    //SignerInfo ::= SEQUENCE {
    //   version Version,
    //   issuerAndSerialNumber IssuerAndSerialNumber,
    //   digestAlgorithm DigestAlgorithmIdentifier,
    //   authenticatedAttributes [0] IMPLICIT Attributes OPTIONAL,
    //   digestEncryptionAlgorithm DigestEncryptionAlgorithmIdentifier,
    //   encryptedDigest EncryptedDigest,
    //   unauthenticatedAttributes [1] IMPLICIT Attributes OPTIONAL }
    //
    // EncryptedDigest ::= OCTET STRING
    //
    // DigestAlgorithmIdentifier ::= AlgorithmIdentifier
    //
    // DigestEncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
    //

    //SignerInfo ::= SEQUENCE {
    //   version CMSVersion,
    //   sid SignerIdentifier,
    //   digestAlgorithm DigestAlgorithmIdentifier,
    //   signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL,
    //   signatureAlgorithm SignatureAlgorithmIdentifier,
    //   signature SignatureValue,
    //   unsignedAttrs [1] IMPLICIT UnsignedAttributes OPTIONAL }
    //
    public final SignerInfo SignerInfoImplicit() throws ParseError {
        BigInteger version = new BigInteger("0");
        AlgorithmID digestAlgorithm = null;
        AlgorithmID AidSignatureEncAlgorithm = null;
        IssuerAndSerialNumber isn = null;
        Vector authenticatedAtributes = new Vector(10);
        Vector unAuthenticatedAtributes = new Vector(10);
        byte[] digestEncryptedValue = null;
        int length;
        byte[] skiField = null;

        log.writeTrace(20, "Entrando en SignerInfo");

        // The version is read before the signer identifier. The identifier branch below does not
        // depend on it: the next token's kind alone picks issuer/serial or the key-identifier
        // form.
        version = entero();

        if (expectedSet119[getToken(1).kind]) {
            isn = IssuerAndSerialNumber();

        } else {
            // Issuer/serial did not match, so only the key-identifier alternative remains.
            // Anything else is a ParseError after consuming one token.
            errorPositions[118] = tokenPosition;

            if (expectedSet118[getToken(1).kind]) {
                consumeToken(32);

                length = longitud();

                readContentBytes(length);

                // The key-identifier bytes become the signer id only when non-empty; see the
                // constructor choice below.
                skiField = contentBytes;

            } else {
                errorPositions[117] = tokenPosition;
                consumeToken(-1);
                throw new ParseError();

            }

        }

        digestAlgorithm = AlgorithmIdentifier();

        // The authenticated-attributes block is optional. When it is absent, the vector stays
        // empty and parsing continues with the signature algorithm.
        if (expectedSet120[getToken(1).kind]) {
            consumeToken(23);

            length = longitud();

            // The loop counts down the block length. Each attribute removes its content length,
            // plus one tag byte, plus the bytes calculaNumeroBytesCodificacion reports for that
            // length. Example: a block of 44 holding two attributes of content length 20, each
            // with a one-byte length field, gives 44 - 22 - 22 = 0, so the loop stops. A block
            // length of zero reads no attributes.
            while (length > 0) {

                int longitudSecuencia = sequence();

                Attribute atribute = AttributeImplicit(longitudSecuencia);

                length -= longitudSecuencia + 1
                        + calculaNumeroBytesCodificacion(longitudSecuencia);

                authenticatedAtributes.addElement(atribute);

            }

        } else {
            errorPositions[119] = tokenPosition;

        }

        AidSignatureEncAlgorithm = AlgorithmIdentifier();

        length = oct_string();

        readContentBytes(length);

        digestEncryptedValue = contentBytes;

        // a scan method returns true when the lookahead does not match
        lookaheadLimit = 2147483647;

        savedToken = token;
        lastToken = savedToken;

        // The scan result is inverted: false means the unsigned-attributes tag follows, so the
        // block is parsed.
        boolean expansionReturn = scanUnsignedAttributes();

        // Stores the lookahead outcome under slot 25 before the branch consumes tokens.
        saveLookahead(25, 2147483647);

        if (!expansionReturn) {
            consumeToken(24);

            length = longitud();

            while (length > 0) {

                int longitudSecuencia = sequence();

                Attribute atribute = AttributeImplicit(longitudSecuencia);

                length -= longitudSecuencia + 1
                        + calculaNumeroBytesCodificacion(longitudSecuencia);

                unAuthenticatedAtributes.addElement(atribute);

            }

        }

        SignerInfo signerInfo = null;

        // Issuer/serial takes priority. The key-identifier constructor is used only when no
        // issuer/serial was read and the identifier has at least one byte. If neither holds,
        // signerInfo stays null.
        if (isn != null) {
            signerInfo = new SignerInfo(isn, digestAlgorithm,
                    AidSignatureEncAlgorithm, digestEncryptedValue, version);

        } else if (skiField != null && skiField.length > 0) {
            signerInfo = new SignerInfo(skiField, digestAlgorithm,
                    AidSignatureEncAlgorithm, digestEncryptedValue, version);

        }

        if (unAuthenticatedAtributes.size() > 0) {

            signerInfo.setUnAuthenticatedAtt(unAuthenticatedAtributes);

        }

        // Authenticated attributes are attached only when more than one was read; a single
        // attribute is not set on the result. Unauthenticated attributes need just one.
        if (authenticatedAtributes.size() > 1) {

            signerInfo.setAuthenticatedAtt(authenticatedAtributes);

        }

        log.writeTrace(20, "Saliendo de SignerInfo (antes de return si)");
        return signerInfo;
    }

//IssuerAndSerialNumber
    public final IssuerAndSerialNumber IssuerAndSerialNumberImplicit(int long0) throws ParseError {
        BigInteger serial = new BigInteger("0");
        Name issuer = null;
        IssuerAndSerialNumber isn = null;
        issuer = Name();
        serial = entero();

        try {
            isn = new IssuerAndSerialNumber(issuer, serial);
            isn.setExplicit(false);
        } catch (Exception e) {
            log.writeTrace(10, "ERROR: " + TBSException.getStackTrace(e));
            isn = null;
        }

        return isn;

    }

    /**
     * Explicit form: reads the SEQUENCE header itself, then marks the result explicit. This
     * overrides the false set by the implicit parser.
     */
    public final IssuerAndSerialNumber IssuerAndSerialNumber() throws ParseError {
        IssuerAndSerialNumber isn = null;

        log.writeTrace(20, "Entrando en IssuerAndSerialNumber");

        int long0 = sequence();

        isn = IssuerAndSerialNumberImplicit(long0);

        isn.setExplicit(true);

        log.writeTrace(20, "Saliendo de IssuerAndSerialNumber");
        return isn;

    }

    /**
     * Field order is fixed: version; an optional tagged block holding the certificates and CRLs;
     * the SET of recipient infos; the encrypted content; then optional unprotected attributes.
     * Changing the order of these calls changes what tokens each step sees.
     */
    public final PKCS7EnvelopedData EnvelopedData() throws ParseError {
        int length = 0;
        EncryptedContentInfo contentInfo = null;
        Vector RecipientInfos = new Vector(3);
        Vector CRL = new Vector(5);
        Vector certificates = new Vector(1);
        Vector unprotectedAttributes = new Vector(10);

        log.writeTrace(20, "Entrando en EnvelopedData");

        sequence();

        BigInteger version = entero();

        if (expectedSet124[getToken(1).kind]) {
            consumeToken(23);

            // The outer tagged length is read but not used to bound the inner certificate and CRL
            // parsing. Each list ends on its own lookahead check.
            length = longitud();

            if (expectedSet121[getToken(1).kind]) {
                consumeToken(23);

                length = longitud();

                certificates = new Vector();

                lookaheadLimit = 2147483647;

                savedToken = token;
                lastToken = savedToken;

                boolean expansionReturn = scanCertificate();

                saveLookahead(26, 2147483647);

                // Certificates are read until scanCertificate reports no match. The scan is
                // repeated with a fresh saved token before every element, so each decision starts
                // from the current position.
                while (!expansionReturn) {

                    certificates.addElement(ExtendedCertificateOrCertificate());

                    lookaheadLimit = 2147483647;

                    savedToken = token;
                    lastToken = savedToken;

                    boolean expansionReturn1 = scanCertificate();

                    saveLookahead(26, 2147483647);

                    expansionReturn = expansionReturn1;
                }

            } else {
                errorPositions[120] = tokenPosition;

            }

            if (expectedSet123[getToken(1).kind]) {
                consumeToken(24);

                length = longitud();

                // CRLs are read while the next token kind is in expectedSet122. The loop has no
                // length bound, so it ends only on a non-matching token.
                while (true) {

                    if (expectedSet122[getToken(1).kind]) {
                        CRL.addElement(CRL());

                    } else {
                        errorPositions[121] = tokenPosition;
                        break;

                    }

                }

            } else {
                errorPositions[122] = tokenPosition;

            }

        } else {
            errorPositions[123] = tokenPosition;

        }

        set();

        // At least one recipient info is always parsed before the first scan, matching a SET that
        // must not be empty.
        while (true) {

            RecipientInfos.addElement(RecipientInfo());

            lookaheadLimit = 2147483647;

            savedToken = token;
            lastToken = savedToken;

            boolean expansionReturn = scanRecipientInfo();

            saveLookahead(27, 2147483647);

            if (expansionReturn) {
                break;
            }
        }

        contentInfo = EncryptedContentInfo();

        lookaheadLimit = 2147483647;

        savedToken = token;
        lastToken = savedToken;

        boolean expansionReturn = scanUnprotectedAttributes();

        saveLookahead(28, 2147483647);

        if (!expansionReturn) {
            consumeToken(24);

            length = longitud();

            // Unlike SignerInfo, this is a do-while shape: once the tag is present, one attribute
            // is read even if the declared length is zero.
            while (true) {
                int longitudSecuencia = sequence();

                Attribute atribute = AttributeImplicit(longitudSecuencia);

                length -= longitudSecuencia + 1
                        + calculaNumeroBytesCodificacion(longitudSecuencia);

                unprotectedAttributes.addElement(atribute);

                if (!(length > 0)) {
                    break;
                }
            }

        }

        PKCS7EnvelopedData pkcs7EnvelopedData = new PKCS7EnvelopedData(contentInfo, RecipientInfos);

        if (!CRL.isEmpty()) {

            pkcs7EnvelopedData.setRevocationInfoChoices(CRL);
        }

        if (!certificates.isEmpty()) {
            pkcs7EnvelopedData.setRawCertificateChoices(certificates);
        }

        // Unprotected attributes are attached only when more than one was read.
        if (unprotectedAttributes.size() > 1) {
            pkcs7EnvelopedData.setUnprotectedAttrs(unprotectedAttributes);
        }

        log.writeTrace(20, "Saliendo de EnvelopedData");
        return pkcs7EnvelopedData;

    }

    /**
     * Same grammar as EnvelopedData, but it uses the WithoutContent scans and encrypted-content
     * parser, and separate lookahead slots 29 to 31. The two methods must be kept in step when the
     * structure changes.
     */
    public final PKCS7EnvelopedData EnvelopedDataWithoutEncryptedContent()
            throws ParseError {
        int length = 0;
        EncryptedContentInfo contentInfo = null;
        Vector RecipientInfos = new Vector(3);
        Vector CRL = new Vector(5);
        Vector certificates = new Vector(1);
        Vector unprotectedAttributes = new Vector(10);

        log.writeTrace(20, "Entrando en EnvelopedDataWithoutEncryptedContent");

        sequence();

        BigInteger version = entero();

        if (expectedSet127[getToken(1).kind]) {
            consumeToken(23);

            length = longitud();

            if (expectedSet125[getToken(1).kind]) {
                consumeToken(23);

                length = longitud();

                certificates = new Vector();

                lookaheadLimit = 2147483647;

                savedToken = token;
                lastToken = savedToken;

                boolean expansionReturn = scanCertificateWithoutContent();

                saveLookahead(29, 2147483647);

                while (!expansionReturn) {

                    certificates.addElement(ExtendedCertificateOrCertificate());

                    lookaheadLimit = 2147483647;

                    savedToken = token;
                    lastToken = savedToken;

                    boolean expansionReturn1 = scanCertificateWithoutContent();

                    saveLookahead(29, 2147483647);

                    expansionReturn = expansionReturn1;
                }

            } else {
                errorPositions[124] = tokenPosition;

            }

            if (expectedSet133[getToken(1).kind]) {
                consumeToken(24);

                length = longitud();

                while (true) {

                    if (expectedSet126[getToken(1).kind]) {
                        CRL.addElement(CRL());

                    } else {
                        errorPositions[125] = tokenPosition;
                        break;

                    }

                }

            } else {
                errorPositions[126] = tokenPosition;

            }

        } else {
            errorPositions[127] = tokenPosition;

        }

        set();

        while (true) {

            RecipientInfos.addElement(RecipientInfo());

            lookaheadLimit = 2147483647;

            savedToken = token;
            lastToken = savedToken;

            boolean expansionReturn = scanRecipientInfoWithoutContent();

            saveLookahead(30, 2147483647);

            if (expansionReturn) {
                break;
            }
        }

        contentInfo = EncryptedContentInfoWithoutEncryptedContent();

        lookaheadLimit = 2147483647;

        savedToken = token;
        lastToken = savedToken;

        boolean expansionReturn = scanUnprotectedAttributesWithoutContent();

        saveLookahead(31, 2147483647);

        if (!expansionReturn) {
            consumeToken(24);

            length = longitud();

            while (true) {
                int longitudSecuencia = sequence();

                Attribute atribute = AttributeImplicit(longitudSecuencia);

                length -= longitudSecuencia + 1
                        + calculaNumeroBytesCodificacion(longitudSecuencia);

                unprotectedAttributes.addElement(atribute);

                if (!(length > 0)) {
                    break;
                }
            }

        }

        PKCS7EnvelopedData pkcs7EnvelopedData = new PKCS7EnvelopedData(contentInfo, RecipientInfos);

        if (!CRL.isEmpty()) {

            pkcs7EnvelopedData.setRevocationInfoChoices(CRL);
        }

        if (!certificates.isEmpty()) {
            pkcs7EnvelopedData.setRawCertificateChoices(certificates);
        }

        if (unprotectedAttributes.size() > 1) {
            pkcs7EnvelopedData.setUnprotectedAttrs(unprotectedAttributes);
        }

        log.writeTrace(20, "Saliendo de EnvelopedData");
        return pkcs7EnvelopedData;

    }

    /**
     * Picks the recipient alternative from the next token kind alone, in this order: key transport
     * (untagged SEQUENCE), key agreement, KEK, password, other. For the tagged forms, the tag and
     * length are consumed here, so the sub-parsers start at the first inner field.
     */
    public final RecipientInfo RecipientInfo() throws ParseError {
        String oid = null;
        byte[] octetos = null;
        int length = 0;
        KeyTransRecipientInfo keyTrans = null;
        KeyAgreeRecipientInfo keyAgree = null;
        KEKRecipientInfo kek = null;
        PasswordRecipientInfo password = null;
        OtherRecipientInfo other = null;

        log.writeTrace(20, "Entrando en RecipientInfo");

        if (expectedSet132[getToken(1).kind]) {
            keyTrans = KeyTransRecipientInfo();

            log.writeTrace(20, "Saliendo de RecipientInfo(keyTransRecipientInfo)");
            return (keyTrans);

        } else {
            errorPositions[132] = tokenPosition;

            if (expectedSet131[getToken(1).kind]) {
                consumeToken(24);

                length = longitud();

                keyAgree = KeyAgreeRecipientInfo();

                log.writeTrace(20, "Saliendo de RecipientInfo(KeyAgreeRecipientInfo)");
                return (keyAgree);

            } else {
                errorPositions[131] = tokenPosition;

                if (expectedSet130[getToken(1).kind]) {
                    consumeToken(25);

                    length = longitud();

                    kek = KEKRecipientInfo();

                    log.writeTrace(20, "Saliendo de RecipientInfo(KEKRecipientInfo)");
                    return (kek);

                } else {
                    errorPositions[130] = tokenPosition;

                    if (expectedSet129[getToken(1).kind]) {
                        consumeToken(26);

                        length = longitud();

                        password = PasswordRecipientInfo();

                        log.writeTrace(20, "Saliendo de RecipientInfo(PasswordRecipientInfo)");
                        return (password);

                    } else {
                        errorPositions[129] = tokenPosition;

                        if (expectedSet128[getToken(1).kind]) {
                            consumeToken(27);

                            length = longitud();

                            // Only the "other" form receives the tagged length, because its value
                            // is the unparsed remainder.
                            other = OtherRecipientInfo(length);

                            log.writeTrace(20, "Saliendo de RecipientInfo(OtherRecipientInfo)");
                            return (other);

                        } else {
                            errorPositions[128] = tokenPosition;

                            consumeToken(-1);
                            throw new ParseError();

                        }

                    }

                }

            }

        }

    }

    /**
     * The issuer/serial and one-byte key identifier are placeholders, so the setters below always
     * have a value. If the placeholder cannot be built, null is returned instead of a ParseError.
     */
    public final KeyTransRecipientInfo KeyTransRecipientInfo()
            throws ParseError {
        BigInteger version = new BigInteger("0");
        IssuerAndSerialNumber isn = null;
        try {
            isn = new IssuerAndSerialNumber("CN=Compiler", (new BigInteger("0")));

        } catch (Exception ex) {
            return null;

        }

        byte[] skiField = new byte[1];
        AlgorithmID AidKeyEncAlgorithm = null;
        byte[] encryptedKey = null;
        Vector attributeTable = new Vector(10);

        log.writeTrace(20, "Entrando en KeyTransRecipientInfo");

        sequence();

        version = entero();

        if (expectedSet135[getToken(1).kind]) {

            isn = IssuerAndSerialNumber();

        } else {
            errorPositions[134] = tokenPosition;

            if (expectedSet134[getToken(1).kind]) {
                consumeToken(32);

                int longitud = longitud();

                readContentBytes(longitud);

                skiField = this.contentBytes;

            } else {
                errorPositions[133] = tokenPosition;

                consumeToken(-1);
                throw new ParseError();

            }

        }

        AidKeyEncAlgorithm = AlgorithmIdentifier();

        int length = oct_string();

        readContentBytes(length);

        encryptedKey = contentBytes;

        KeyTransRecipientInfo keyTrans = new KeyTransRecipientInfo(AidKeyEncAlgorithm, encryptedKey);

        // Version 0 selects issuer/serial; any other version selects the key identifier. This
        // follows the version number, not which identifier form was actually parsed.
        if (version.compareTo(new BigInteger("0")) == 0) {
            keyTrans.setIssuerAndSerialNumber(isn);

        } else {
            keyTrans.setKeyIdentifier(skiField);

        }

        log.writeTrace(20, "Saliendo de KeyTransRecipientInfo");
        return (keyTrans);

    }

    /**
     * The caller has already read the tag and length; this reads version, KEK identifier,
     * algorithm and encrypted key in that order.
     */
    public final KEKRecipientInfo KEKRecipientInfo() throws ParseError {

        BigInteger version = new BigInteger("0");
        KEKIdentifier kekIdentifier = null;
        AlgorithmID AidKeyEncAlgorithm = null;
        byte[] encryptedKey = null;

        log.writeTrace(20, "Entrando en KEKRecipientInfo");

        version = entero();

        kekIdentifier = KEKIdentifier();

        AidKeyEncAlgorithm = AlgorithmIdentifier();

        int length = oct_string();

        readContentBytes(length);

        encryptedKey = contentBytes;

        KEKRecipientInfo kekRecipientInfo = new KEKRecipientInfo(version, kekIdentifier, AidKeyEncAlgorithm, encryptedKey);

        log.writeTrace(20, "Saliendo de KEKRecipientInfo");
        return (kekRecipientInfo);

    }

    public final KEKIdentifier KEKIdentifier() throws ParseError {
        byte[] octetos = null;
        Date date = null;
        OtherKeyAttribute other = null;
        int longitudSecuencia = 0;

        log.writeTrace(20, "Entrando en KEKIdentifier");

        // longitudSecuencia tracks the bytes left in the KEKIdentifier SEQUENCE. After the key
        // identifier, and the optional time, anything left over is taken as an OtherKeyAttribute.
        longitudSecuencia = sequence();

        int length = oct_string();

        readContentBytes(length);

        octetos = contentBytes;

        // Each removal counts the content length, one tag byte, and the length-field bytes.
        // Example: a 30-byte sequence whose key identifier has content length 16 and a one-byte
        // length field leaves 30 - 18 = 12 bytes.
        longitudSecuencia -= length + 1
                + calculaNumeroBytesCodificacion(length);

        if (expectedSet136[getToken(1).kind]) {
            consumeToken(21);

            length = longitud();

            readContentBytes(length);

            byte[] bytesGeneralizedTime = contentBytes;

            BAOSInvertido baos = new BAOSInvertido();

            baos.size();

            try {
                // A time value that fails to parse makes the whole identifier null; it is logged,
                // not thrown.
                date = Util.getGeneralizedTime(new ByteArrayInputStream(bytesGeneralizedTime));

            } catch (Exception ex) {
                log.writeTrace(10, "Error parseando getGeneralizedTime: " + TBSException.getStackTrace(ex));
                return null;

            }

            longitudSecuencia -= length + 1
                    + calculaNumeroBytesCodificacion(length);

        } else {
            errorPositions[135] = tokenPosition;

        }

        // A remaining length of zero or less means no other-key attribute is present.
        if (longitudSecuencia > 0) {
            other = OtherKeyAttribute();

        }

        KEKIdentifier keKIdentifier = new KEKIdentifier(octetos);

        if (date != null) {
            keKIdentifier.setDate(date);

        }

        if (other != null) {
            keKIdentifier.setOther(other);

        }

        log.writeTrace(20, "Saliendo de KEKIdentifier");

        return keKIdentifier;

    }

    public final OtherRecipientInfo OtherRecipientInfo(int long0)
            throws ParseError {
        String oid = null;
        byte[] anyValue = null;

        log.writeTrace(20, "Entrando en OtherRecipientInfo");

        oid = oid();

        // The opaque value is whatever remains of long0 after the current offset once the OID has
        // been read. This relies on offset tracking the bytes consumed inside this element.
        int remainingLength = long0 - offset;

        readContentBytes(remainingLength);

        anyValue = contentBytes;

        OtherRecipientInfo otherRecipientInfo = new OtherRecipientInfo(oid, anyValue);

        log.writeTrace(20, "Saliendo de OtherRecipientInfo");
        return (otherRecipientInfo);

    }

    public final PasswordRecipientInfo PasswordRecipientInfo()
            throws ParseError {
        BigInteger version = new BigInteger("0");
        int length;
        AlgorithmID pkcs5_AlgID = null;
        AlgorithmID AidKeyEncAlgorithm = null;
        byte[] encryptedKey = null;

        log.writeTrace(20, "Entrando en PasswordRecipientInfo");

        version = entero();

        // The key-derivation algorithm is optional, and is attached only when present.
        if (expectedSet137[getToken(1).kind]) {
            consumeToken(23);

            length = longitud();

            pkcs5_AlgID = AlgorithmIdentifierP(length);

        } else {
            errorPositions[136] = tokenPosition;

        }

        AidKeyEncAlgorithm = AlgorithmIdentifier();

        length = oct_string();

        readContentBytes(length);

        encryptedKey = contentBytes;

        PasswordRecipientInfo passwordRecipientInfo = new PasswordRecipientInfo(version, AidKeyEncAlgorithm, encryptedKey);

        if (pkcs5_AlgID != null) {
            passwordRecipientInfo.setKeyDerivationAlgorithm(pkcs5_AlgID);

        }

        log.writeTrace(20, "Saliendo de PasswordRecipientInfo");
        return (passwordRecipientInfo);

    }

    public final KeyAgreeRecipientInfo KeyAgreeRecipientInfo() throws ParseError {

        BigInteger version = new BigInteger("0");
        OriginatorIdentifierOrKey originator = null;
        byte[] ukm = null;
        AlgorithmID keyEncryptionAlgorithm = null;
        KeyAgreeRecipientIdentifier kAri = null;
        byte[] encryptedKey = null;
        Vector recipientEncryptedKeys = new Vector();
        KeyAgreeRecipientInfo keyAgreeRecipientInfo = null;

        log.writeTrace(20, "Entrando en KeyAgreeRecipientInfo");

        version = entero();

        // The originator tag is mandatory here: the token is consumed without a lookahead check.
        // The length read after it is not used.
        consumeToken(23);

        int length = longitud();

        originator = OriginatorIdentifierOrKey();

        // UKM is optional. Its explicit tag and length are read, then the inner OCTET STRING. It
        // is attached only when non-empty.
        if (expectedSet138[getToken(1).kind]) {
            consumeToken(33);

            length = longitud();

            length = oct_string();

            readContentBytes(length);

            ukm = this.contentBytes;

        } else {
            errorPositions[137] = tokenPosition;

        }

        //La secuencia de recipientEncryptedKeys gira aca 
        keyEncryptionAlgorithm = AlgorithmIdentifier();

        // Reads the header of the recipientEncryptedKeys SEQUENCE. The loop below always reads at
        // least one entry, each its own SEQUENCE of identifier and encrypted key, until
        // scanRecipientEncryptedKey reports no match.
        length = sequence();

        while (true) {

            length = sequence();

            kAri = KeyAgreeRecipientIdentifier();

            length = oct_string();

            readContentBytes(length);

            encryptedKey = this.contentBytes;

            RecipientEncryptedKey recipientEncryptedKey = new RecipientEncryptedKey(
                    kAri, encryptedKey);

            recipientEncryptedKeys.addElement(recipientEncryptedKey);

            lookaheadLimit = 2147483647;

            savedToken = token;
            lastToken = savedToken;

            boolean expansionReturn = scanRecipientEncryptedKey();

            saveLookahead(32, 2147483647);

            if (expansionReturn) {
                break;

            }

        }

        keyAgreeRecipientInfo = new KeyAgreeRecipientInfo(version, originator, keyEncryptionAlgorithm, recipientEncryptedKeys);

        if (ukm != null && ukm.length > 0) {
            keyAgreeRecipientInfo.setUkm(ukm);

        }

        log.writeTrace(20, "Saliendo de KeyAgreeRecipientInfo");
        return (keyAgreeRecipientInfo);

    }

}

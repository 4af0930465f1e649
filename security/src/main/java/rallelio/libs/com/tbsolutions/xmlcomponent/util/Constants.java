package rallelio.libs.com.tbsolutions.xmlcomponent.util;

/**
 * Holds the numeric codes and fixed strings shared across the XML signature component. Codes are
 * only unique within their own family, so read a value together with the field it came from. For
 * example, 3 is XADES_T, XMLDSig_T, CERTIFICATE_UNTRUSTED and SIGNATURE_CERTIFICATE_UNTRUSTED
 * alike. 25 is both CERTIFICATE_CHAIN_NO_VALID and SIGNATURE_CERTIFICATE_CHAIN_NOT_VALID. The
 * certificate result codes 2 to 7 carry the same numbers as the signature result codes for the
 * same certificate condition. Renumbering one of a pair breaks that one-to-one match.
 */
public class Constants
{

    /** Indicates the data format is XMLDSIG.*/
    public static final long XMLDSIG_FORMAT   = 2L;

    /** Stores the String xmldsig. */
    public static final String XMLDSIG_FORMAT_DESCRIPTION = "XMLDSIG";

    /** Indicates the data format is XADES.*/
    public static final long XADES_FORMAT   = 5L;

    /** Stores the String xades. */
    public static final String XADES_FORMAT_DESCRIPTION = "XADES_1_2_2";

    /** Indicates the data format is XADES 1.3.2.*/
    public static final long XADES_1_3_2_FORMAT   = 10L;

    /** Stores the String xades. */
    public static final String XADES_1_3_2_FORMAT_DESCRIPTION = "XADES_1_3_2";

    /** Constant 0 - Indicates not include certificate. */
    public static final int    NOT_INCLUDE_CERTS    =   0;
    /** Constant 1 - Indicates include signer certificate and 'TRUST' certificates. */
    public static final int    INCLUDE_SIGNING_CERT =   1;
    /** Constant 2 - Indicates include signer certificate and intermediate certificates. */
    public static final int    INCLUDE_FULL_PATH    =   2;


    /** Constant 1 - Digest algorithm SHA.*/
    public static final long SHA_DIGEST_ALGORITHM     = 1L;

    /** Constant 2 - Digest algorithm MD5.*/
    public static final long MD5_DIGEST_ALGORITHM     = 2L;

    /** Constant 15 - Digest SHA256 algorithm.*/
    public static final long SHA256_DIGEST_ALGORITHM  = 15L;

    /** Constant 18 - Digest SHA512 algorithm.*/
    public static final long SHA512_DIGEST_ALGORITHM  = 18L;

    /** Constant 7 - RSA asymmetric algorithm.*/
    public static final long RSA_ASYMMETRIC_ALGORITHM =  7L;

    /** Constant 8 - DSA asymmetric algorithm.*/
    public static final long DSA_ASYMMETRIC_ALGORITHM = 8L;

    /** Constant 9 - Diffie-Hellman algorithm. */
    public static final long DIFFIE_HELLMAN_ALGORITHM = 9L;

    /** Constant 16 - RSA-OAEP asymmetric algorithm. */
    public static final long RSAOAEP_ASYMMETRIC_ALGORITHM =  16L;


    /** Status revoked  1 */
    public static final int CERT_STATUS_REVOKED = 1;
    /** Status good  0 */
    public static final int CERT_STATUS_GOOD    = 0;
    /** Status unknown  2 */
    public static final int CERT_STATUS_UNKNOWN = 2;

    /** Constant 2 - Indicates certificate is not valid.  This error is when the certificate to check is not
     operational within the current date*/
    public static final int CERTIFICATE_NOT_VALID = 2;
    /** Constant 3 - Indicates certificate is untrusted.*/
    public static final int CERTIFICATE_UNTRUSTED = 3;
    /** Constant 4 - Indicates certificate is revoked.*/
    public static final int CERTIFICATE_REVOKED = 4;
    /** Constant 5 - Indicates the revocation information cannot be verified.*/
    public static final int CERTIFICATE_NOT_VERIFIED = 5;
    /** Constant 6 - Validating process is Ok. */
    public static final int CERTIFICATE_OK = 6;
    /** Constant 7 - Indicates the intended use of the key contained in the certificate
     is incompatible with the use meant at document signature.
    */
    public static final int CERTIFICATE_USE_NOT_VALID = 7;

    /** Constant 25 - Indicates the certificate chain is not valid.  This error is returned when one of certificates in the chain is revoked, has an invalid signature, or is not valid within the current date */
    public static final int CERTIFICATE_CHAIN_NO_VALID = 25;

    /** Constant 2 - Wide range mode of use simultaneously more than one certificate. */
    public static final int USE_CERT_ARRAY = 2;

    /** Stores the id for RFC timestamp. */
    public static final String RFC_TIMESTAMP_ID = "RFCTimeStamp";

    /** Stores 0 - TimeStamp response status. */
    public static final Integer TIMESTAMPRESPONSESTATUS_GRANTED = new Integer(0);

    /** Stores 1 - TimeStamp response status. */
    public static final Integer TIMESTAMPRESPONSESTATUS_GRANTEDWITHMODS = new Integer(1);

    /** Indicates TimeStamp validated ok. */
    public static final String TIME_STAMP_OK = "TIME_STAMP_OK";

    /** Constant 0 - Indicates the XML signature is valid.*/
    public static final int  SIGNATURE_OK = 0;
    /** Constant -1 - Indicates not check.*/
    public static final int  SIGNATURE_NOT_VERIFIED = -1;
    /** Constant 1 - Indicates XML signature  is invalid.*/
    public static final int  SIGNATURE_NOT_VALID = 1;
    /** Constant 2 - Indicates Signing Certificate is not valid and is doubtful due to it has a validity date that does not include the current date.*/
    public static final int  SIGNATURE_CERTIFICATE_NOT_VALID = 2;
    /** Constant 3 - Indicates Signing Certificate is untrusted.*/
    public static final int  SIGNATURE_CERTIFICATE_UNTRUSTED = 3;
    /** Constant 4 - Indicates Signing Certificate is revoked.*/
    public static final int  SIGNATURE_CERTIFICATE_REVOKED = 4;
    /** Constant 5 - Indicates Signing Certificate is valid but revocation information can not be verified .*/
    public static final int  SIGNATURE_CERTIFICATE_NOT_VERIFIED = 5;
    /** Constant 7 - Indicates the intended use of the key contained in the certificate
    is incompatible with the use meant at document signature.                */
    public static final int  SIGNATURE_CERTIFICATE_USE_NOT_VALID = 7;
    /** Constant 8 - Indicates the algorithm used in the certificate is not defined.     */
    public static final int  SIGNATURE_CERTIFICATE_ALGORITHM_NOT_DEFINED = 8;
    /** Constant 9 - Indicates the algorithm used in the certificate is not supported . */
    public static final int  SIGNATURE_CERTIFICATE_ALGORITHM_NOT_VALID = 9;
    /** Constant 16 - Indicates the timestamp is not valid.  */
    public static final int  SIGNATURE_TIME_STAMP_NOT_VALID = 16;
    /** Constant 17 - Indicates the timestamp does not exist. */
    public static final int  SIGNATURE_TIME_STAMP_NOT_PRESENT = 17;
    /** Constant 10 - Indicates Signing  Certificate is not found in the signature. */
    public static final int  SIGNATURE_CERTIFICATE_NOT_FOUND = 10;
    /** Constant 20- Indicates the Certificate Chain can not be verified . Validating process cannot verify the signature because certificate chain is not available  */
    public static final int  SIGNATURE_CERTIFICATE_CHAIN_NOT_FOUND = 20;
    /** Constant 19- Indicates the signature policy identifier is not valid.*/
    public static final int  POLICY_ID_NOT_VALID  = 19;
    /** Constant 22 - Indicates signature is valid  but XML document include a signature already updated */
    public static final int  SIGNATURE_VALID_BUT_NOT_UPDATED  = 22;
    /** Constant 24 - Indicates signature SigningTime is not valid  */
    public static final int  SIGNATURE_DATE_NOT_VALID  = 24;
    /** Constant 25 - Indicates the certificate chain is not valid.*/
    public static final int  SIGNATURE_CERTIFICATE_CHAIN_NOT_VALID  = 25;
    /** Constant 26 - Indicates the signing certificate is not associated with the signature policy indicated in atttribute <SignaturePolicyIdentifier> of element <SignedSignatureProperties>i.**/
    public static final int  SIGNATURE_CERTIFICATE_NOT_ASSOCIATED_WITH_APPOP  = 26;



    /** Constant 1 - Indicates XadesBES profile to sign.       */
    public static final int XADES_BES        = 1;
    /** Constant XADES_BES_DESCRIPTION - Stores the profile description XADES-BES. */
    public static final String XADES_BES_DESCRIPTION = "XADES-BES";

    /** Constant 2 - Indicates XadesEPES profile to sign.                         */
    public static final int XADES_EPES       = 2;
    /** Constant XADES_EPES_DESCRIPTION  - Stores the profile description XADES-EPES.*/
    public static final String XADES_EPES_DESCRIPTION = "XADES-EPES";

    /** Constant 3 - Indicates XadesT profile to sign.                           */
    public static final int XADES_T          = 3;
    /** Constant XADES_T_DESCRIPTION  - Stores the  profile description XADES-T. */
    public static final String XADES_T_DESCRIPTION = "XADES-T";


    /** Constant 3 - Indicates XMLDSig-T profile to sign.                           */
    public static final int    XMLDSig_T          = 3;
    /** Constant XMLDSig_T_DESCRIPTION  - Stores the  profile description XMLDSig-T. */
    public static final String XMLDSig_T_DESCRIPTION = "XMLDSig-T";

    /** Constant 4 - Indicates XadesC profile to sign.                          */
    public static final int    XADES_C          = 4;
    /** Constant XADES_C_DESCRIPTION - Stores the  profile description XADES-C.  */
    public static final String XADES_C_DESCRIPTION = "XADES-C";

    /** Constant 6 - Indicates XadesXTypeReferences profile to sign.  */
    public static final int    XADES_XTYPE1         = 6;
    /** Constant XADES_XTYPE1_DESCRIPTION - Stores the  profile description XADES-X-TYPE-1.  */
    public static final String XADES_XTYPE1_DESCRIPTION = "XADES-X-TYPE-1";

    /** Constant 7 - Indicates XadesXTypeTimeStamps profile to sign.   */
    public static final int    XADES_XTYPE2         = 7;
    /** Constant XADES_XTYPE2_DESCRIPTION - Stores the  profile description XADES-X-TYPE-2.  */
    public static final String XADES_XTYPE2_DESCRIPTION = "XADES-X-TYPE-2";

    /** Constant 8 - Indicates XadesXLong profile to sign.                        */
    public static final int    XADES_XLONG          = 8;
    /** Constant XADES_XLONG_DESCRIPTION - Stores the  profile description XADES-X-LONG.*/
    public static final String XADES_XLONG_DESCRIPTION = "XADES-X-LONG";

    /** Constant 9 - Indicates XadesXLongType1 profile to sign.                        */
    public static final int    XADES_XLONGTYPE1          = 9;
    /** Constant XADES_XLONGTYPE1_DESCRIPTION - Stores the  profile description XADES-X-LONG-TYPE-1.*/
    public static final String XADES_XLONGTYPE1_DESCRIPTION = "XADES-X-LONG-TYPE-1";

   /** Constant 10 - Indicates XadesXLongType2 profile to sign.                        */
    public static final int    XADES_XLONGTYPE2          = 10;
    /** Constant XADES_XLONGTYPE2_DESCRIPTION - Stores the  profile description XADES-X-LONG-TYPE-2.*/
    public static final String XADES_XLONGTYPE2_DESCRIPTION = "XADES-X-LONG-TYPE-2";


    /** Constant 11 - Indicates XadesA profile to sign.                          */
    public static final int    XADES_A              = 11;
    /** Constant XADES_A_DESCRIPTION - Stores the  profile description XADES-A.  */
    public static final String XADES_A_DESCRIPTION = "XADES-A";

    /** Constant XMLDSIG_WITH_TIMESTAMP - Stores the description of XMLDSig with timestamp.  */
    public static final String XMLDSIG_WITH_TIMESTAMP = "XMLDSIG_WITH_TIMESTAMP";

    /** Constant 111 - Indicates incompatibility problem in params given to sign document.              */
    public static final int XADES_INCOMPATIBILITY_PARAMS_ERR  = 111;


     /** Constant 11 - Indicates XML document does not include KeyInfo signer certificate. */
     public static final int  XML_KEYINFO_WITHOUT_CERTIFICATE = 11;

     /** Constant 12 - Indicates XML signature does not include element KeyInfo. */
     public static final int  XML_SIGNATURE_WITHOUT_KEYINFO  = 12;

     /** Constant 13 - Indicates XML document does not have signature. */
     public static final int  XML_WITHOUT_SIGNATURE   = 13;

     /** Constant 14 - Indicates XML document  is not valid to apply validation. */
     public static final int  XML_NODE_NOT_VALID   = 14;

     /** Constant 21 - Indicates there have others changes in the document. */
     public static final int SIGNATURE_OK_BUT_THERE_HAVE_SUBSEQUENT_CHANGES_TO_THE_DOCUMENT = 21;


    /** Constant 0 - Signing certificate verification is not executed. */
     public static final int SIGNING_CERT_NO_VERIFY = 0;
    /**
    -
    -       2 SIGNING_CERT_FULL  signing certificate is verified to its certificate chain up to its respective trust point.
    -       1 SIGNING_CERT_VALIDITY  only the vality of signing certificate is verified.
    -       0 SIGNING_CERT_NO_VERIFY  signing certificate verification is not executed.
    */
     /** Constant 2 - Signing certificate is verified to its certificate chain up to its respective trust point. */
     public static final int SIGNING_CERT_FULL      = 2;
     /** Constant 1 - Only the vality of signing certificate is verified. */
     public static final int SIGNING_CERT_VALIDITY  = 1;

    /*************************** tipos de firma ************************/
    public static final int ATACHEDENVELOPED   = 0;
    /**
     * Signature placement types are the contiguous values 0 to 3, starting with ATACHEDENVELOPED
     * at 0. A new type placed between them would shift that range for any code that treats the
     * four as a sequence.
     */
    public static final int ATACHEDENVELOPING  = 1;
    public static final int DETACHEDINTERNA    = 2;
    public static final int DETACHEDEXTERNA    = 3;

    /**************** KeyInfo Management Options ***********************/


    public static final String SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    /**
     * Each KeyInfo option string equals its own constant name, so stored or passed values are
     * matched on the text itself. Renaming a constant without keeping its string changes what it
     * matches. The names in this group state four choices in a fixed order. First is whether
     * KeyInfo is signed, then whether issuer and serial number are included, then whether the
     * subject key identifier is included, and last whether the X509 signing certificate is
     * included. This line is the variant that signs KeyInfo but leaves out issuer and serial
     * number.
     */
    public static final String SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE = "SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE";
    /**
     * From here to the end of the group, the same three inclusion choices repeat, but KeyInfo is
     * not signed. Each signed variant above has a matching unsigned variant here.
     */
    public static final String NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE";
    /**
     * The group covers fourteen of the sixteen combinations of its four choices. The two that
     * exclude all three items, whether KeyInfo is signed or not, have no entry.
     */
    public static final String NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_NOT_INCLUDE_X509_SIGNING_CERTIFICATE";

    /**
     * This is the only option that leaves KeyInfo out entirely. Here the signing certificate alone
     * is included and signed.
     */
    public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_NOT_INCLUDE_KEY_INFO = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_NOT_INCLUDE_KEY_INFO";

    /**
     * In the options that follow, the signing certificate is always included and signed. Two
     * further choices follow it: whether KeyInfo is signed, then whether issuer and serial number
     * and the subject key identifier are included. Every option in this group keeps the X509
     * signing certificate.
     */
    public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    /**
     * From here to the end of the group, KeyInfo is included but not signed. The rest of the name
     * follows the same pattern as the four signed variants above.
     */
    public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "INCLUDE_AND_SIGN_SIGNING_CERTIFICATE_AND_INCLUDE_AND_NOT_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";

    /**
     * These options leave the signing certificate out. KeyInfo is always included and signed, and
     * the X509 signing certificate is always kept in it. Only issuer and serial number and the
     * subject key identifier vary, which gives four combinations.
     */
    public static final String NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";
    public static final String NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE = "NOT_INCLUDE_SIGNING_CERTIFICATE_AND_INCLUDE_AND_SIGN_KEY_INFO_AND_NOT_INCLUDE_ISSUER_AND_SERIAL_NUMBER_AND_NOT_INCLUDE_SUBJECT_KEY_IDENTIFIER_AND_INCLUDE_X509_SIGNING_CERTIFICATE";

    /**
     * This is the default namespace prefix for XAdES elements. It sets the prefix text on the
     * elements written, so changing it alters the element names in documents produced after the
     * change.
     */
    public static final String XADES_DEFAULT_PREFIX = "xades";
    /**
     * This is the default namespace prefix for XML Signature elements. "ds" is the prefix the XML
     * Signature specification uses in its examples.
     */
    public static final String XMLDSIG_DEFAULT_PREFIX = "ds";


   /** Constant UTF_8_ENCODING - Stores the encoding  UTF-8. */
   public static final String UTF_8_ENCODING = "UTF-8";

   /** Constantd ISO_8859_1_ENCODING - Stores the encoding ISO-8859-1. */
   public static final String ISO_8859_1_ENCODING = "ISO-8859-1";



   /** OCSP validation method 1 */
    public static final int OCSP   = 1;
   /** CRL validation method  through HTTP 2 */
    public static final int HTTP   = 2;
   /** CRL validation method  through LDAP 3 */
    public static final int LDAP   = 3;
   /** CRL validation method  through database 4 */
    public static final int DATABASE       = 4;
   /** Validation method through CDP 5 */
    public static final int CDP = 5;
   /** Validation method through AIA 6 */
    public static final int AIA = 6;
   /** CRL validation method through DAO 7 */
    public static final int DAO = 7;
    /** Validation method 100 - Indicates no validation method will be used. */
    public static final int NO_CHECK = 100;
}

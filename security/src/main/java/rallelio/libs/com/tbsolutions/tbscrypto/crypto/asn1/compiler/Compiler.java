package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.AttCertIssuer;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificateInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.Holder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.IssuerSerial;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.Clearance;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.IetfAttrSyntax;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.RoleSyntax;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.SecurityCategory;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.SvceAuthInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ACTargeting;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ATVA;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AcceptableResponses;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AuditIdentity;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AuthorityKeyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.CrlID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.EDIPartyName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralizedTime;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GralExtension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Nonce;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ORAddress;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.RDN;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ServiceLocator;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.SubjectPublicKeyInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.TSAExtension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Target;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.TargetCert;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AccessDescription;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BasicConstraints;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.DistributionPoint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.IssuingDistributionPoint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.KeyUsages;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.LimitValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.NoticeReference;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.ParFechas;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.ParNames;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.Parameters;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.PolicyMappings;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.QCStatement;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.Signature;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.SubID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.UserNotice;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertStatus;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertificateValues;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPRequest;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OcspIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OcspResponsesID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.Request;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponderID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.Response;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponseBytes;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponseData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.RevocationValues;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.RevokedInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.SingleResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.TBSRequest;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.UnknownInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10.Attributes;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10.CertificateRequest;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10.CertificateRequestInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10.ChallengeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10.ExtensionRequest;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CompleteCertificateRefs;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CompleteRevocationRefs;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.ContentHints;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CrlIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CrlOcspRef;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CrlValidatedID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherCertID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherHash;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherHashAlgAndValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherRevRefs;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherRevVals;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherSigningCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.SignaturePolicyId;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.SignaturePolicyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.EncryptedContentInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.ExtendedCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.ExtendedCertificateInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.ExtendedCertificateOrCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7EnvelopedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7General;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7TSTInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.ParamP7SDInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KEKIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KEKRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyTransRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.OriginatorIdentifierOrKey;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.OriginatorPublicKey;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.OtherRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.PasswordRecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.RecipientEncryptedKey;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.RecipientInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.ESSCertID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.OtherKeyAttribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyInformation;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyQualifierInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.RecipientKeyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SMIMECapabilities;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SMIMECapability;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SMIMEEncryptionKeyPreference;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SigningCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.Accuracy;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.MessageImprint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.PKIStatusInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.TimeStampReq;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.TimeStampResp;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.RevokedCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509CRL;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.DerInputStream;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.DerValue;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.X500Name;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogConstants;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Analizador sintáctico. Implementa una comprobación de sintaxis en base
 *                       a la gramática ASN1.
 */
@SuppressWarnings("rawtypes")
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
	private Token savedToken;
	private Token lastToken;
	private int lookaheadLimit;
	public boolean lookingAhead = false;
	private boolean semanticLookahead;
	private Compiler nestedCompiler;
	private int tokenPosition;
	private int[] errorPositions = new int[183];
	private LookaheadCall[] lookaheadCalls = new LookaheadCall[36];
	private boolean lookaheadRescan = false;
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
		// Tables that some productions name otherwise
		digestInfoSet = expectedSet08;
		encapsulatedContentSet = expectedSet11;
		bmpStringStartTable = expectedSet23;
		firstSetL = expectedSet29;
		ediPartyNameStartTable = expectedSet30;
		choiceStartTable = expectedSet114;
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

/*
 * Clase para compilar las estructuras PKIX definidas como tipo X509Certificate, y CRL
 */

	private static boolean[] digestInfoSet;
	private static boolean[] encapsulatedContentSet;
	private static boolean[] firstSetL;
	private static boolean[] choiceStartTable;

/**
 * Función para compilar los atributos IA5String.
 * Retorna una instancia String que contiene el atributo analizado
.
 */
	public final String IA5String() throws ParseError {
		int dataLength_l=0;
		consumeToken(13);
		dataLength_l = longitud();
		readContentBytes(dataLength_l);
		// Absent content yields an empty string rather than null. The other string readers follow
		// the same rule.
		if (contentBytes!=null)
			return Util.toASCIIString(contentBytes);
		else
			return new String("");
	}

/**
 * Función para compilar los atributos VisibleString.
 * Retorna una instancia String que contiene el atributo analizado
.
 */
	public final String VisibleString() throws ParseError {
		int dataLength_l=0;
		consumeToken(20);
		dataLength_l = longitud();
		readContentBytes(dataLength_l);
		if (contentBytes!=null)
			return Util.toASCIIString(contentBytes);
		else
			return new String("");
	}

/**
 * Función para compilar los atributos TeletexString.
 * Retorna una instancia String que contiene el atributo analizado
.
 */
	public final String TeletexString() throws ParseError {
		int dataLength_l=0;
		consumeToken(16);
		dataLength_l = longitud();
		readContentBytes(dataLength_l);
		if (contentBytes!=null)
			return Util.toASCIIString(contentBytes);
		else
			return new String("");
	}

/**
 * Función para compilar los atributos PrintableString.
 * Retorna una instancia String que contiene el atributo analizado
.
 */
	public final String PrintableString() throws ParseError {
		int dataLength_l=0;
		consumeToken(14);
		dataLength_l = longitud();
		readContentBytes(dataLength_l);
		if (contentBytes!=null)
			return Util.toASCIIString(contentBytes);
		else
			return new String("");
	}

/**
 * Función para compilar los atributos UniversalString.
 * Retorna una instancia String que contiene el atributo analizado
.
 */
	public final String UniversalString() throws ParseError {
		int dataLength_l=0;
		consumeToken(15);
		dataLength_l = longitud();
		readContentBytes(dataLength_l);
		if(contentBytes!=null){
			// The UniversalString content must be a whole number of 4-byte units, otherwise a
			// ParseError is thrown.
			if (contentBytes.length % 4 != 0)
				throw new ParseError();
			StringBuffer sb=new StringBuffer();
			int v;
			// Each character comes from four big-endian bytes. The bytes 00 00 00 41 give 0x41,
			// 'A'. The cast to char keeps only the low 16 bits.
			for (int i=0;i<contentBytes.length;i+=4){
				v=0;
				for (int j=0;j<4;j++)
					v=(v<<8)|(contentBytes[i+j]&0xff);
				sb.append((char)v);
			}
			return sb.toString();
		}
		else
			return new String("");
	}

/**
 * Función para compilar los atributos UTF8String.
 * Retorna una instancia String que contiene el atributo analizado
.
 */
	public final String UTF8String() throws ParseError {
		int dataLength_l=0;
		consumeToken(17);
		dataLength_l = longitud();
		readContentBytes(dataLength_l);

		String valor;
		try {
			if(contentBytes!=null){
				valor=Util.getStringFromUTF8Encoding(contentBytes);
			}
			else
				valor=new String("");
		}
		catch(Exception e){
			log.writeTrace(10, "Exception: "+TBSException.getStackTrace(e));
			// If UTF-8 decoding throws, the bytes are read as ASCII instead of failing the parse.
			valor=Util.toASCIIString(contentBytes);
		}
		return valor;
	}

/**
 * Función para compilar los atributos BMPString.
 * Retorna una instancia String que contiene el atributo analizado
 */
	public final String BMPString() throws ParseError {
		int dataLength_l=0;
		consumeToken(18);
		dataLength_l = longitud();
		readContentBytes(dataLength_l);

		String valor;
        try {
        	if (contentBytes!=null) {
        		// The UnicodeBig charset decodes big-endian UTF-16 and honours a byte-order mark.
        		// Util.decodificaBMP is used only if the charset is unsupported.
        		valor=new java.lang.String(contentBytes,"UnicodeBig");
        	}
			else
				valor=new String("");
        } catch (UnsupportedEncodingException e) {
        	valor=Util.decodificaBMP(contentBytes);
        }
		return valor;
	}

/**
 * Función para compilar los OCTET STRING (OCT_STRING).
 * @return el número de bytes que componen el atributo analizado.
 */
	public final int oct_string() throws ParseError {
		int dataLength_l=0;
		consumeToken(7);
		dataLength_l = longitud();
		return dataLength_l;
	}

/**
 * Función para compilar las secuencias SEQUENCE.
 * @return el número de bytes que componen el atributo analizado.
 */
	public final int sequence() throws ParseError {
		int dataLength_l=0;
		consumeToken(10);
		dataLength_l = longitud();
		return dataLength_l;
	}

/**
 * Función para compilar los conjuntos SET.
 * @return el número de bytes que componen el atributo analizado.
 */
	public final int set() throws ParseError {
		int dataLength_l=0;
		consumeToken(11);
		dataLength_l = longitud();
		return dataLength_l;
	}

/**
 * Función para compilar los atributos SubjectPublicKeyInfo.
 * Retorna una instancia de SubjectPublicKeyInfo que contiene los atributos analizados
.
 */
	public final SubjectPublicKeyInfo SubjectPublicKeyInfo() throws ParseError {
		BitStream bitStream = new BitStream();
		AlgorithmID algID = null;

		// Only the SEQUENCE header is consumed. Its length is not checked against the algorithm
		// and key that follow.
		sequence();
		algID = AlgorithmIdentifier();
		bitStream = bit_string();
		return new SubjectPublicKeyInfo(algID, bitStream);
	}

/**
 * Función para compilar los atributos Time definidos como CHOICE {UTCTime, GeneralizedTime}.
 * Retorna una instancia Date que contiene la fecha analizada
.
 */
	public final Date Time() throws ParseError {
		Date fecha=null;
		GeneralizedTime gt=null;

		// Time is a CHOICE. UTCTime is tried first, then GeneralizedTime, and any other token
		// throws a ParseError after recording both error positions.
		if (expectedSet06[getToken(1).kind]) {
			fecha = UTCTime();
		} else {
			errorPositions[5] = tokenPosition;
			if (!expectedSet05[getToken(1).kind]) {
				errorPositions[4] = tokenPosition;
				consumeToken(-1);
				throw new ParseError();
			}
			gt = GeneralizedTime();
		}
		// Only the GeneralizedTime branch sets gt, so a null gt means the UTCTime result is
		// returned.
		if (gt!=null)
			return gt.getDate();
		else
			return fecha;
	}

/**
 * Función para compilar el lapso de validez de los certificados definidos en el estándar como 
Validity ::= SEQUENCE \{	notBefore  	Time,	notAfter  	Time\}
.
 * Retorna una instancia de ParFechas que contiene las fechas analizadas. Se utiliza la función 
Time para identificar los tipos UTCTime o GeneralizedTime.
.
 */
	public final ParFechas Validity() throws ParseError {
		ParFechas pfechas = new ParFechas();
		sequence();
		pfechas.notBefore = Time();
		pfechas.notAfter = Time();
		return pfechas;
	}

	/**
	 * Skips the optional version, the serial, the signature algorithm, the issuer and the
	 * validity, then returns the subject re-wrapped as a complete SEQUENCE. Returns null if the
	 * encoding throws.
	 */
	public final byte[] DERSUBJECT() throws ParseError {
		sequence();
		sequence();
		if (expectedSet07[getToken(1).kind]) {
			consumeToken(23);
			longitud();
			entero();
		} else {
			errorPositions[6] = tokenPosition;
		}
		entero();
		AlgorithmIdentifier();
		Name();
		Validity();
		int length2 = sequence();
		readContentBytes(length2);

		BAOSInvertido baosi = new BAOSInvertido();
		try{
			baosi.write(contentBytes);
			// The SEQUENCE header is built from the size of the content already written to the
			// buffer.
			DerCoder.encodeSEQ(baosi.size(), baosi);
			return baosi.toByteArray();
		}
		catch(Exception e){
			log.writeTrace(10, "ERROR: En DERSUBJECT: "+TBSException.getStackTrace(e));
		}
		return null;
	}

/**
 * Función para compilar la parte no firmada del contenido del certificado.
 * Los atributos anlizados se retornan como parte de una instancia de X509Certificate
.
 */
	public final X509Certificate TBSCertificate() throws ParseError {
		BigInteger  version =new BigInteger("0"), nroSerie = new BigInteger("0");
		AlgorithmID signature=null;
		ParNames pnames = new ParNames();
		int length1 = 0;

		// The SEQUENCE length is read only to advance the position. length1 is reused for later
		// tagged lengths.
		length1 = sequence();
		// The explicit version tag is optional. When it is absent the version stays 0 and the
		// lookahead position is recorded in errorPositions.
		if (digestInfoSet[getToken(1).kind]) {
			consumeToken(23);
			length1 = longitud();
			version=entero();
			if(version.compareTo(new BigInteger("0"))==0)
				log.writeTrace(30, "encontrada version con valor por defecto.");
		} else {
			errorPositions[7] = tokenPosition;
		}
		nroSerie = entero();
		signature = AlgorithmIdentifier();
		pnames.issuer = Name();
		ParFechas pfechas = Validity();
		pnames.subject = Name();

		SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo();

		// The constructor takes notAfter before notBefore, unlike the order in which they are
		// parsed.
		X509Certificate crt = new X509Certificate(version,nroSerie,signature,pnames.issuer,pnames.subject,publicKeyInfo,pfechas.notAfter,pfechas.notBefore);
		if (expectedSet09[getToken(1).kind]) {
			consumeToken(33);
			length1 = longitud();
			BitStream issuerUniqueID=bit_string_content_length(length1);
			log.writeTrace(20,"El certificado tiene issueruid => debe ser v2 (1).");
			crt.setIssuerUniqueID(issuerUniqueID);
			// The version is raised to 1 only when it was still the default 0. An explicit higher
			// value is kept.
			if (version.compareTo(new BigInteger("0"))==0)
				crt.setVersion(new BigInteger("1"));
		} else {
			errorPositions[8] = tokenPosition;
		}
		if (expectedSet10[getToken(1).kind]) {
			consumeToken(34);
			length1 = longitud();
			BitStream subjectUniqueID=bit_string_content_length(length1);
			log.writeTrace(20,"El certificado tiene subjuid => debe ser v2 (1).");
			crt.setSubjectUniqueID(subjectUniqueID);
			if (version.compareTo(new BigInteger("0"))==0)
				crt.setVersion(new BigInteger("1"));
		} else {
			errorPositions[9] = tokenPosition;
		}
		if (encapsulatedContentSet[getToken(1).kind]) {
			consumeToken(26);
			length1 = longitud();
			Extensions extensions=Extensions();
			log.writeTrace(20,"El certificado tiene extensiones => debe ser v3 (2).");
			crt.setExtensions(extensions);
			// When extensions are present the version is forced to 2, whatever was encoded.
			if (version.compareTo(new BigInteger("2"))!=0)
				crt.setVersion(new BigInteger("2"));
		} else {
			errorPositions[10] = tokenPosition;
		}
		return crt;
	}

/**
 * Función para analizar los atributos de un certificado de acuerdo a la definición:Certificate ::= SEQUENCE \{	tbsCertificate       TBSCertificate,	signatureAlgorithm   AlgorithmIdentifier,	signature            BIT STRING\}
 * El método es equivalente a llamar a sequence y simultáneamente a 
	public final X509Certificate CertificateRaw() throws ParseError
 * Pero ofrece la posibilidad de acceder al método CertificateRaw por separado.
.
 * retorna una instancia de X509Certificate que contiene los atributos del certificado analizado.
 */
	public final X509Certificate Certificate() throws ParseError
	{
		// Consumes the outer SEQUENCE header, then delegates to CertificateRaw. Call
		// CertificateRaw directly when the header has already been read.
		sequence();
		return CertificateRaw();
	}

/**
 * Función para analizar la parte raw de los certificados. Esta función se puede llamar directamente 
cuando se analizan certificados en el contexto de un mensaje SignedData de CMS o en un Attr de AC. Se 
puede llamar al método y simultáneamente a 
	public X509Certificate Certificate() throws ParseError
 * Para que se analize también el atributo sequence.
.
 * retorna una instancia de X509Certificate que contiene los valores analizados.
 */
	public final X509Certificate CertificateRaw() throws ParseError
	{
		BitStream signatureValue=new BitStream();
		AlgorithmID signatureAlgorithm=null;

		log.writeTrace(30,"Antes de analizar TBSCertificate");
		X509Certificate crt = TBSCertificate();
		log.writeTrace(30,"analizado TBSCertificate (subject): "+crt.getSubjectDN().getName());
		signatureAlgorithm = AlgorithmIdentifier();
		log.writeTrace(30,"analizado AlgorithmIdentifier (AID): "+signatureAlgorithm);
		signatureValue = bit_string();
		crt.setSignatureAlgorithm(signatureAlgorithm);
		crt.setSignatureValue(signatureValue);
		return crt;
	}
/**
 * Función para compilar un elemento RevokedCertificate.
 * Las extensiones opcionales se analizan según el resultado del lookahead.
.
 * retorna un elemento de tipo RevokedCertificate que contiene los atributos del objeto analizado.
 */
	public final RevokedCertificate RevokedCertificate() throws ParseError
	{
		 BigInteger userCertificate = entero();
		Date revocationDate = Time();
		RevokedCertificate rCert=new RevokedCertificate(userCertificate,revocationDate);
		// Same lookahead pattern as in the other rules: reset the saved and last tokens to the
		// current one, run matchRule0, then parse the optional crlEntryExtensions only when noLA
		// is true.
		this.lookaheadLimit=Integer.MAX_VALUE;
		this.lastToken=this.savedToken=this.token;
		boolean noLA=!matchRule0();
		saveLookahead(0,Integer.MAX_VALUE);
		if (noLA) {
			rCert.setExtensions(Extensions());
		}
		return rCert;
	}

/**
 * Función para analizar las CRL.
 * Al concluir el análisis, las CRL analizadas se retornan como un elemento de tipo X509CRL.
.
 */
	public final X509CRL TBSCRL() throws ParseError
	{
		int baseLength=0;
		BigInteger version=new BigInteger("0");
		Date nextUpdate=null;
		RevokedCertificate[] rCerts=new RevokedCertificate[0];
		Extensions extensions=null;
		X509CRL crl=null;

		baseLength = sequence();
		// An INTEGER at this position is the optional version. Otherwise the version stays 0.
		if (expectedSet12[getToken(1).kind]) {
			version = entero();
		} else {
			errorPositions[11] = tokenPosition;
		}
		// Signature
		AlgorithmID alg = AlgorithmIdentifier();
		Name issuer = Name();
		Date thisUpdate = Time();

		crl=new X509CRL(version,issuer,thisUpdate,alg);
		// optional nextUpdate
		if (expectedSet13[getToken(1).kind]) {
			nextUpdate = Time();
			crl.setNextUpdate(nextUpdate);
		} else {
			errorPositions[12] = tokenPosition;
		}
		// The lookahead restarts from the current token with no depth limit. noLA is the negated
		// matchRule1 result, and only when it is true is the revokedCertificates sequence
		// consumed.
		this.lookaheadLimit=Integer.MAX_VALUE;
		this.lastToken=this.savedToken=this.token;
		boolean noLA=!matchRule1();
		// The lookahead result is recorded under slot 1 before any real tokens are consumed.
		saveLookahead(1,Integer.MAX_VALUE);
		if (noLA) {
			// RevokedCertificates Sequence{RevokedCertificate}
			int l = sequence();
			Vector vector = new Vector(3);
			// The do-while reads at least one RevokedCertificate before checking the remaining
			// length.
			do {
				int l1 = sequence();
				RevokedCertificate rCert = RevokedCertificate();
				vector.addElement(rCert);
				// Each entry's full encoded size is subtracted: one tag byte, the length bytes,
				// then the content. If l1 is 40 and the length takes 1 byte, 42 is removed from l.
				// The loop ends once the outer content length reaches zero or below.
				l -= l1 + 1 + calculaNumeroBytesCodificacion(l1);
			} while (l > 0);
			rCerts = new RevokedCertificate[vector.size()];
			rCerts = (RevokedCertificate[]) vector.toArray(rCerts);
			crl.setRevokedCertificates(rCerts);
		}
		if (expectedSet14[getToken(1).kind]) {
			consumeToken(23);
			baseLength = longitud();
			extensions = Extensions();
			crl.setExtensions(extensions);
			// When CRL extensions are present the version is forced to 1.
			if (version.compareTo(new BigInteger("1"))!=0)
				crl.setVersion(new BigInteger("1"));
		} else {
			errorPositions[13] = tokenPosition;
		}
		return crl;
	}
/**
 * Función para analizar un elemento que corresponda con la definición:
CertificateList  ::=  SEQUENCE  {	tbsCertList          TBSCertList,	signatureAlgorithm   AlgorithmIdentifier,
	signature            BIT STRING
 * Este método es equivalente a llamar al método sequence y después a CRLRaw(). Sin embargo, permite 
llamar a CRLRaw cuando el atributo SEQUENCE ya ha sido previamente analizado.
.
 * Retorna una instancia de X509CRL que contiene los valores analizados.
 */
	public final X509CRL CRL() throws ParseError
	{
		// Consumes the outer SEQUENCE header, then delegates to CRLRaw.
		sequence();
		return CRLRaw();
	}
/**
 * Función para analizar una CRL que corresponda con la definición:
CertificateList  ::=  SEQUENCE  {	tbsCertList          TBSCertList,	signatureAlgorithm   AlgorithmIdentifier,
	signature            BIT STRING
 * Este método incluye el análisis del elemento tbsCertList que se compila en el método TBSCRL().
.
 * Retorna una instancia de X509CRL que contiene los elementos analizados del token.
 */
	public final X509CRL CRLRaw() throws ParseError
	{
	 AlgorithmID signatureAlgorithm = null;
	 BitStream signature = new BitStream();

	log.writeTrace(30,"Entrando en CRLRaw...");
	X509CRL crl = TBSCRL();
	signatureAlgorithm = AlgorithmIdentifier();
	signature = bit_string();
	crl.setSignatureAlgorithm(signatureAlgorithm);
	crl.setSignatureValue(signature);
	log.writeTrace(30,"Saliendo de CRL...");
	return crl;
	}

	public final void Dss_Parms() throws ParseError
	{
		sequence();
		entero();
		entero();
		entero();
	}

	public final void ValidationParams() throws ParseError
	{
		sequence();
		bit_string();
		entero();
	}

	public final void dhpublicnumber() throws ParseError
	{
		sequence();
		entero();
		entero();
		entero();
		// The fourth INTEGER and the ValidationParams are both optional, each chosen by a
		// one-token lookahead.
		if (expectedSet15[getToken(1).kind]) {
			entero();
		} else {
			errorPositions[14] = tokenPosition;
		}
		if (expectedSet16[getToken(1).kind]) {
			ValidationParams();
			return;
		}
		errorPositions[15] = tokenPosition;
	}

	public final Parameters parameters(int l) throws ParseError
	{
		Parameters parameters=new Parameters();

		if ((oidBuffer + "113549.1.1.2").equals(String.valueOf(currentOid))){
			nulo();
			parameters.esNulo=true;
		}
		else if ((oidBuffer + "113549.1.1.4").equals(String.valueOf(currentOid))){
			nulo();
			parameters.esNulo=true;
		}
		else if ((oidBuffer + "113549.1.1.5").equals(String.valueOf(currentOid))){
			nulo();
			parameters.esNulo=true;
		}
		else {
			readContentBytes(l);
			parameters.derCodedValue=this.contentBytes;
			// A first content byte of 5 marks the parameters as null. Empty content leaves esNulo
			// false.
			if (parameters.derCodedValue.length>0&&parameters.derCodedValue[0]==5)
				parameters.esNulo=true;
			else
				parameters.esNulo=false;
		}
		return parameters;
	}
/**
 * Esta función compila un elemento AlgorithmIdentifier de acuerdo a la definición siguiente:
 * AlgorithmIdentifier  ::=  SEQUENCE  {	algorithm               OBJECT IDENTIFIER,	parameters              ANY DEFINED BY algorithm OPTIONAL\} 
.
 * Los parámetros, si existen, se analizan en el método parameters.
.
 * retorna una instancia de la clase AlgorithmID que contiene en su atributo algorithm el algoritmo identificado
y en el atributo parameters los parámetros del algoritmo, si fueron incluídos en la estructura AlgorithmIdentifier.
 */
	public final AlgorithmID AlgorithmIdentifier() throws ParseError
	{
		int length = 0;
		AlgorithmID algID = null;

		length = sequence();
		algID = AlgorithmIdentifierP(length);
		return algID;
	}

	public final AlgorithmID AlgorithmIdentifierP(int length) throws ParseError
	{
		AlgorithmID algID = null;
		String oid = null;
		Parameters parameters=null;
		int paramsLength;

		oid = oid();
		// Whatever is left of the AlgorithmIdentifier length after the OID is treated as the
		// parameters. Parameters are parsed only when that remainder is positive, otherwise they
		// stay null.
		paramsLength=length-offset;
		currentOid=new StringBuffer(oid);
		if(paramsLength>0)
			parameters=parameters(paramsLength);
		algID = new AlgorithmID(oid,parameters);
		return algID;
	}

	public final Signature Signature() throws ParseError
	{
		BitStream signValue=new BitStream();
		AlgorithmID algID=null;
				Vector vector;
		java.security.cert.X509Certificate[] certs=new java.security.cert.X509Certificate[1];
		vector=null;
		Signature signature=new Signature();
		sequence();
		// Se analizan los elementos algorithm y signature
		algID = AlgorithmIdentifier();
		signature.algID=algID;
		signValue = bit_string();
		if (expectedSet18[getToken(1).kind]) {
				consumeToken(23);
				longitud();
				vector = new Vector(5);
				sequence();
				// Certificates are read while the next token can start another one. Null results
				// are skipped.
				do {
					X509Certificate cert=Certificate();
					if (cert!=null)
						vector.addElement(cert);
				} while (expectedSet17[getToken(1).kind]);
				errorPositions[16] = tokenPosition;
				if (!vector.isEmpty()) {
						// certs has length 1 and the vector is non-empty here, so toArray returns
						// an array holding every collected certificate.
						certs = (java.security.cert.X509Certificate[])vector.toArray(certs);
						signature.certs=certs;
				} else {
						signature.certs=null;
				}
		} else {
				errorPositions[17] = tokenPosition;
		}
		// Only the raw signature bits are kept. An absent certificate list leaves signature.certs
		// at its initial one-slot array.
		signature.sign=signValue.bit;
		return signature;
	}

	public final V3Extension Extension() throws ParseError
	{
		// The -1 and empty-string initial values mean "not present". Only values that differ from
		// them are copied into the CrlID.
		BigInteger crlNum=new BigInteger("-1");
		String crlUrl = "";
		Date crlTime = new Date();
		byte[] derCoded=null;
		boolean boolCrit=false;

		Vector vector=null;
		String[] oids=new String[0];
		vector=new Vector(5);

		extensionOid = oid();
		if (expectedSet19[getToken(1).kind]) {
			boolCrit = booleano();
			// A false criticality is the default value, so its explicit presence is logged.
			if(boolCrit==false)
				log.writeTrace(10, "Extensión crítica con valor por defecto encontrada.");
		} else {
			errorPositions[18] = tokenPosition;
		}
		int length = oct_string();
		if (extensionOid.equals("1.3.6.1.5.5.7.48.1.3")) {
			boolean timeFound=false;
			length = sequence();
			// Each of the three optional tagged CrlID fields is tested by its own lookahead, in
			// the fixed order URL, number, time.
			this.lookaheadLimit=Integer.MAX_VALUE;
			this.lastToken=this.savedToken=this.token;
			boolean noLA=!matchRule2();
			saveLookahead(2,Integer.MAX_VALUE);
			// optional CrlURL
			if (noLA) {
				consumeToken(23);
				length = longitud();
				crlUrl = IA5String();
			}
			this.lookaheadLimit=Integer.MAX_VALUE;
			this.lastToken=this.savedToken=this.token;
			noLA=!matchRule3();
			saveLookahead(3,Integer.MAX_VALUE);
			// optional CRLNumber
			if (noLA) {
				consumeToken(24);
				length = longitud();
				crlNum = entero();
			}
			this.lookaheadLimit=Integer.MAX_VALUE;
			this.lastToken=this.savedToken=this.token;
			noLA=!matchRule4();
			saveLookahead(4,Integer.MAX_VALUE);
			// optional CrlTime
			if (noLA) {
				consumeToken(25);
				length = longitud();
				timeFound=true;
				GeneralizedTime gt = GeneralizedTime();
				crlTime = gt.getDate();
			}
			CrlID extension = new CrlID();
			if (!crlUrl.equals(""))
				extension.setCrlUrl(crlUrl);
			if (!crlNum.equals(new BigInteger("-1")))
				extension.setCrlNum(crlNum);
			// A separate flag is used for the time, because crlTime starts as the current date and
			// cannot signal absence.
			if (timeFound)
				extension.setCrlTime(crlTime);
			extension.setCritical(boolCrit);
			log.writeTrace(30, "Analizada Extension(CrlID)...");
			return extension;
		}
		else if (extensionOid.equals("1.3.6.1.5.5.7.48.1.2")) {
			readContentBytes(length);
			derCoded=contentBytes;
			Nonce extension = new Nonce(boolCrit, derCoded);
			log.writeTrace(30, "Analizada Extension(NonceExtension)...");
			return extension;
		}
		else if (extensionOid.equals("1.3.6.1.5.5.7.48.1.4")) {
			length = sequence();
			// At least one OID is read. More are read while the next token belongs to
			// expectedSet20.
			do {
				String arItem = oid();
				vector.addElement(arItem);
			} while (expectedSet20[getToken(1).kind]);
			errorPositions[19] = tokenPosition;
			// The zero-length oids array only fixes the runtime type, so toArray allocates a
			// String[] of the right size.
			AcceptableResponses extension = new AcceptableResponses((String[])vector.toArray(oids));
			log.writeTrace(30, "Analizada Extension(AcceptableResponses)...");
			return extension;
		}
		else if (extensionOid.equals("1.3.6.1.5.5.7.48.1.7")) {
			ServiceLocator extension=null;
			length = sequence();
			if (length > 0) {
				Name name = Name();
				extension = new ServiceLocator(name);
				int remaining;
				try {
					// The locator is present only when bytes remain after the encoded issuer name.
					// More than 4 remaining bytes are parsed as AuthorityInfoAccess.
					remaining = length - name.getEncoded().length;
				} catch (Exception e) {
					log.writeTrace(10, "Exception: "+TBSException.getStackTrace(e));
					return null;
				}
				// The locator is read apart, so its lookahead cannot run on into the next extension.
				if (remaining > 4) {
					readContentBytes(remaining);
					extension.setLocator(new Compiler(new ByteArrayInputStream(contentBytes)).AuthorityInfoAccess(false));
				}
				else if (remaining > 0) {
					length = sequence();
				} else if (remaining > 0) {
					consumeToken(-1);
					throw new ParseError();
				}
			}
			log.writeTrace(30, "Analizada Extension(ServiceLocator)...");
			return extension;
		}
		else if (extensionOid.equals("1.3.6.1.5.5.7.1.4")) {
			byte[] audit=null;
			length = oct_string();
			readContentBytes(length);
			audit = contentBytes;
			AuditIdentity extension = new AuditIdentity(boolCrit,audit);
			log.writeTrace(30, "Analizada Extension(AuditIdentity)...");
			return extension;
		}
		else if (extensionOid.equals("2.5.29.55")) {
			ACTargeting extension = ACTargeting();
			log.writeTrace(30, "Analizada Extension(ACTargeting)...");
			return extension;
		}
		else if (extensionOid.equals("2.5.29.35")) {
			AuthorityKeyIdentifier akIdentifier = AuthorityKeyIdentifier();
			log.writeTrace(30, "Analizada Extension(AuthorityKeyIdentifier)...");
			return akIdentifier;
		}
		else if (extensionOid.equals("1.3.4.6.1.3.4.6")) {
			byte[] timeServer=null;
			readContentBytes(length);
			timeServer = contentBytes;
			String derCodedValue = "";
			if (timeServer != null)
				derCodedValue = Util.toASCIIString(timeServer);
			TSAExtension extension = new TSAExtension(extensionOid, derCodedValue);
			log.writeTrace(30, "Analizada Extension(TSAExtension)...");
			return extension;
		}
		else {
			readContentBytes(length);
			derCoded = contentBytes;
			GralExtension extension = new GralExtension(extensionOid, boolCrit, derCoded);
			return extension;
		}
	}

	/**
	 * Consumes a SEQUENCE, an OID and then either a BOOLEAN or an OCTET STRING, and throws
	 * otherwise. It is used to check the shape of an extension without building it.
	 */
	public final void ExtensionsLA() throws ParseError
	{
		sequence();
		oid();
		if (expectedSet22[getToken(1).kind]) {
			consumeToken(3);
			return;
		}
		errorPositions[21] = tokenPosition;
		if (expectedSet21[getToken(1).kind]) {
			consumeToken(7);
			return;
		}
		errorPositions[20] = tokenPosition;
		consumeToken(-1);
		throw new ParseError();
	}

	public final Extensions Extensions() throws ParseError
	{
		// Extensions ::= SEQUENCE SIZE (1..MAX) OF Extension
		Extensions rg;

		rg=new Extensions();
		int l1=sequence();
		// The parsed Extensions are marked explicit because they were wrapped in their own
		// SEQUENCE here.
		rg=Extensions_implicit(l1);
		rg.setExplicit(true);
		return rg;
	}

/*
 * Analizador de estructuras ASN.1 codificadas en DER.
 **/
    
	private static boolean[] bmpStringStartTable;
	private static boolean[] ediPartyNameStartTable;

	/**
	 * Parses extensions whose outer header the caller has already consumed. pDataLength must be
	 * the content length of that header.
	 */
	public final Extensions Extensions_implicit(int pDataLength) throws ParseError {
		Extensions extensiones = new Extensions();
		int lengthSaved = 0;
		do {
			// The returned value is the content length of the extension's SEQUENCE. It does not
			// include the header.
			lengthSaved = sequence();
			V3Extension extensionActual = Extension();
			// Each pass subtracts the whole TLV of one extension: content length, one tag byte,
			// and the length-field bytes. For example, content 200 with a two-byte length field
			// takes off 203. The loop runs at least once, so a zero length still parses one
			// extension.
			pDataLength = pDataLength - lengthSaved - 1 - calculaNumeroBytesCodificacion(lengthSaved);
			extensiones.addExtension(extensionActual);
		}
		while(pDataLength >0);
		extensiones.setExplicit(false);
		return extensiones;
	}

	public final CertID CertID() throws ParseError {
		AlgorithmID algoritmo;
		byte[] issuerNameHash;
		byte[] issuerKeyHash;
		BigInteger serialNumber=new BigInteger("0");
		CertID cert = null;
		int lengthSaved = 0;
		lengthSaved = sequence();
		algoritmo = AlgorithmIdentifier();
		int res = oct_string();
		readContentBytes(res);
		issuerNameHash = contentBytes;
		res = oct_string();
		readContentBytes(res);
		issuerKeyHash = contentBytes;
		serialNumber = entero();
		// Keeps dataLength in step with the whole CertID TLV consumed here. CertIDBis does not do
		// this.
		dataLength = dataLength - lengthSaved - 1 - calculaNumeroBytesCodificacion(lengthSaved);
		cert = new CertID(algoritmo, issuerNameHash, issuerKeyHash, serialNumber);
		return cert;
	}
	
	/**
	 * Same as CertID, but the caller must already have read the SEQUENCE header. dataLength is
	 * left untouched.
	 */
	public final CertID CertIDBis() throws ParseError {
		AlgorithmID algoritmo;
		byte[] issuerNameHash;
		byte[] issuerKeyHash;
		BigInteger serialNumber=new BigInteger("0");
		CertID cert = null;
		algoritmo = AlgorithmIdentifier();
		int res = oct_string();
		readContentBytes(res);
		issuerNameHash = contentBytes;
		res = oct_string();
		readContentBytes(res);
		issuerKeyHash = contentBytes;
		serialNumber = entero();
		cert = new CertID(algoritmo, issuerNameHash, issuerKeyHash, serialNumber);
		return cert;
	}

	/*-----------------------------------------------------------------------------------
	OCSP
	-----------------------------------------------------------------------------------*/
	public final Request Request() throws ParseError {
		Extensions extensions = new Extensions();
		int lengthSaved=0;
		int lengthSaved2=0;
		int res = 0;
		CertID cert = null;
		log.writeTrace(30, "Entrando en Request...");		
		lengthSaved = sequence();
		lengthSaved2 = sequence();
		cert = CertIDBis();
		// Extensions are present only if the outer SEQUENCE holds more than the CertID TLV. When
		// they are absent, an empty Extensions object is returned instead of null.
		if((lengthSaved - lengthSaved2 - 1 - calculaNumeroBytesCodificacion(lengthSaved2))>0)
		{
			res = consumeToken(23).kind;
			longitud();
			extensions = Extensions();
		}
		Request resp = new Request(cert, extensions);
		log.writeTrace(30, "Saliendo de Request...");		
		return resp;
	}

	public final AttributeValue DirectoryString() throws ParseError
	{
		//Conocemos totalmente las posibilidades del CHOICE
		String cadena = null;

		// The alternatives are tried in a fixed order, and the first start table that matches
		// wins. Each miss records the token position for error reporting.
		if (expectedSet27[getToken(1).kind]) {
			cadena = TeletexString();
			return new AttributeValue(cadena, "T61String");
		} else {
			errorPositions[26] = tokenPosition;
		}
		if (expectedSet26[getToken(1).kind]) {
			cadena = PrintableString();
			return new AttributeValue(cadena, "PrintableString");
		} else {
			errorPositions[25] = tokenPosition;
		}
		if (expectedSet25[getToken(1).kind]) {
			cadena = UniversalString();
			return new AttributeValue(cadena, "UNIString");
		} else {
			errorPositions[24] = tokenPosition;
		}
		if (expectedSet24[getToken(1).kind]) {
			cadena = UTF8String();
			return new AttributeValue(cadena, "UTF8String");
		} else {
			errorPositions[23] = tokenPosition;
		}
		if (bmpStringStartTable[getToken(1).kind]) {
			cadena = BMPString();
			return new AttributeValue(cadena, "BMPString");
		} else {
			errorPositions[22] = tokenPosition;
		}
		// No alternative matched. consumeToken(-1) is called before the ParseError is thrown.
		consumeToken(-1);
		throw new ParseError();
	}

	/**
	 * Returns the values for one attribute type. Most types give a single element. Some types loop
	 * over several SEQUENCEs while longitud stays above zero, so a caller that reads only element
	 * 0 drops the rest.
	 */
	public final Vector AttributeValue(String oidType, int longitud, boolean decode) throws ParseError {
		AttributeValue value = null;
		String printableString = null;
		int contentLength = 0;
		int lengthSaved = 0;
		SignaturePolicyIdentifier policy = null;
		CertificateValues certValues = null;
		RevocationValues revValues = null;
		CompleteCertificateRefs compCertRefs = null;
		CompleteRevocationRefs compRevRefs = null;
		OtherSigningCertificate otherSigCert = null;
		PKCS7 pkcs7 = null;
		Vector values = new Vector();
		String OID2_5_4_41 = new StringBuffer("2.5.4").append(".41").toString();
		String OID2_5_4_42 = new StringBuffer("2.5.4").append(".42").toString();
		String OID2_5_4_43 = new StringBuffer("2.5.4").append(".43").toString();
		String OID2_5_4_44 = new StringBuffer("2.5.4").append(".44").toString();
		String OID2_5_4_4 = new StringBuffer("2.5.4").append(".4").toString();
		String OID2_5_4_3 = new StringBuffer("2.5.4").append(".3").toString();
		String OID2_5_4_7 = new StringBuffer("2.5.4").append(".7").toString();
		String OID2_5_4_8 = new StringBuffer("2.5.4").append(".8").toString();
		String OID2_5_4_9 = new StringBuffer("2.5.4").append(".9").toString();
		String OID2_5_4_10 = new StringBuffer("2.5.4").append(".10").toString();
		String OID2_5_4_11 = new StringBuffer("2.5.4").append(".11").toString();
		String OID2_5_4_12 = new StringBuffer("2.5.4").append(".12").toString();
		String OID2_5_4_46 = new StringBuffer("2.5.4").append(".46").toString();
		String OID2_5_4_6 = new StringBuffer("2.5.4").append(".6").toString();
		String OID1_2_840_113549_1_9_1 = "1.2.840.113549.1.9.1";
		String OID0_9_2342_19200300_100_1_25 = "0.9.2342.19200300.100.1.25";
		byte[] cadena;

		if (oidType.equals(OID2_5_4_41)) {
			value = DirectoryString();
		} else
		if (oidType.equals(OID2_5_4_42)) {
			value = DirectoryString();
		} else
		if (oidType.equals(OID2_5_4_43)) {
			value = DirectoryString();
		} else
		if (oidType.equals(OID2_5_4_44)) {
			value = DirectoryString();
		} else
		if (oidType.equals(OID2_5_4_4)) {
			value = DirectoryString();
		} else
		if (oidType.equals(OID2_5_4_3)) {
			value = DirectoryString();
		} else
		if (oidType.equals(OID2_5_4_7)) {
			value = DirectoryString();
		} else
		if (oidType.equals(OID2_5_4_8)) {
			value = DirectoryString();
		} else
		if (oidType.equals(OID2_5_4_9)) {
			value = DirectoryString();
		} else
		if (oidType.equals(OID2_5_4_10)) {
			value = DirectoryString();
		} else
		if (oidType.equals(OID2_5_4_11)) {
			value = DirectoryString();
		} else
		if (oidType.equals(OID2_5_4_12)) {
			value = DirectoryString();
		} else
		if (oidType.equals(OID2_5_4_46)) {
			value = DirectoryString();
		} else
		if (oidType.equals(OID2_5_4_6)) {
			value = DirectoryString();
		} else
		if(oidType.equals(OID1_2_840_113549_1_9_1))
		{
			if (firstSetL[getToken(1).kind]) {
				printableString = IA5String();
			} else {
				errorPositions[28] = tokenPosition;
				if (expectedSet28[getToken(1).kind]) {
					printableString = UTF8String();
				} else {
					errorPositions[27] = tokenPosition;
					consumeToken(-1);
					throw new ParseError();
				}
			}
			value = new AttributeValue(printableString, "IA5String");
		}
		else
		if(oidType.equals(OID0_9_2342_19200300_100_1_25))
		{
			printableString = IA5String();
			value = new AttributeValue(printableString, "IA5String");
		}
		else
		if (oidType.equals("1.2.840.113549.1.9.3")) {
			printableString = oid();
			value = new AttributeValue(printableString, "OID");
		} else
		if (oidType.equals("1.2.840.113549.1.9.4")) {
			contentLength = oct_string();
			readContentBytes(contentLength);
			cadena = contentBytes;
			value = new AttributeValue(cadena, "OctectString");
		} else
		if (oidType.equals("1.2.840.113549.1.9.5")) {
			// The token is read before Time() consumes it, which lets the result be labelled Time
			// or GenTime.
			boolean esTime = getToken(1).kind==22;
			Date fecha = Time();
			if(esTime)
				value = new AttributeValue(fecha, "Time");
			else
				value = new AttributeValue(fecha, "GenTime");
		} else
		if (oidType.equals("1.2.840.113549.1.9.15")) {
			SMIMECapabilities smimeCapabilities = SMIMECapabilities();
			value = new AttributeValue(smimeCapabilities, "SMIMECapabilities");
		} else
		if (oidType.equals("1.2.840.113549.1.9.16.2.4")) {
			ContentHints contentHints = ContentHints();
			value = new AttributeValue(contentHints, "contentHints");
		} else
		if (oidType.equals("1.2.840.113549.1.9.16.2.11")) {
			SMIMEEncryptionKeyPreference smimeEncKeyPref = SMIMEEncryptionKeyPreference();
			value = new AttributeValue(smimeEncKeyPref, "SMIMEEncryptionKeyPreference");
		} else
		if (oidType.equals("1.2.840.113549.1.9.16.2.12")) {
			SigningCertificate sigCert = SigningCertificate();
			value = new AttributeValue(sigCert, "SigningCertificate");
		} else
		if(oidType.equals("2.5.4.72"))
		{
			// This is a do-while, so at least one element is parsed even when longitud is already
			// zero or below. The same holds for the other repeating types below.
			do
			{
				lengthSaved = sequence();
				RoleSyntax roleSyntax = RoleSyntax();
				// Takes off the whole TLV of the element just read: content, one tag byte, and the
				// length-field bytes.
				longitud-=lengthSaved;
				longitud--;
				longitud-=calculaNumeroBytesCodificacion(lengthSaved);
				value = new AttributeValue(roleSyntax, "RoleSyntax");
				values.addElement(value);
			}
			while(longitud>0);
			log.writeTrace(20, "Analizado AttributeValue(RoleSyntax)...");
			return values;
		}
		else
		if(oidType.equals("1.3.6.1.5.5.7.1"))
		{
			do
			{
				lengthSaved = sequence();			
				SvceAuthInfo svceAuthInfo = SvceAuthInfo();
				longitud-=lengthSaved;
				longitud--;
				longitud-=calculaNumeroBytesCodificacion(lengthSaved);
				value = new AttributeValue(svceAuthInfo, "SvceAuthInfo");
				values.addElement(value);
			}
			while(longitud>0);
			log.writeTrace(20, "Analizado AttributeValue(SvceAuthInfo)...");
			return values;
		}
		else
		if(oidType.equals("1.3.6.1.5.5.7.2"))
		{
			do
			{
				lengthSaved = sequence();			
				SvceAuthInfo svceAuthInfo = SvceAuthInfo();
				longitud-=lengthSaved;
				longitud--;
				longitud-=calculaNumeroBytesCodificacion(lengthSaved);				
				value = new AttributeValue(svceAuthInfo, "SvceAuthInfo");
				values.addElement(value);
			}
			while(longitud>0);
			log.writeTrace(20, "Analizado AttributeValue(SvceAuthInfo)...");
			return values;
		}
		else
		if(oidType.equals("1.3.6.1.5.5.7.3"))
		{
			IetfAttrSyntax ietfAttrSyntax = IetfAttrSyntax();
			value = new AttributeValue(ietfAttrSyntax, "IetfAttrSyntax");
		}
		else
		if(oidType.equals("1.3.6.1.5.5.7.4"))
		{
			IetfAttrSyntax ietfAttrSyntax = IetfAttrSyntax();
			value = new AttributeValue(ietfAttrSyntax, "IetfAttrSyntax");
		}
		else
		if(oidType.equals("2.5.1.5.55"))
		{
			do
			{
				lengthSaved = sequence();
				Clearance clearance = Clearance();
				longitud-=lengthSaved;
				longitud--;
				longitud-=calculaNumeroBytesCodificacion(lengthSaved);
				value = new AttributeValue(clearance, "Clearance");
				values.addElement(value);
			}
			while(longitud>0);
			log.writeTrace(20, "Analizado AttributeValue(Clearance)...");			
			return values;
		}

		//Token Timestamp
		else
		if(oidType.equals("1.2.840.113549.1.9.16.2.14"))
		{
			pkcs7 = TimeStampToken();
			value = new AttributeValue((PKCS7SignedData) pkcs7, "PKCS7SignedData");
		}
		else
		if(oidType.equals("1.2.840.113549.1.9.16.2.25"))
		{
			pkcs7 = TimeStampToken();
			value = new AttributeValue((PKCS7SignedData) pkcs7, "PKCS7SignedData");
		}
		else
		if(oidType.equals("1.2.840.113549.1.9.16.2.27"))
		{
			pkcs7 = TimeStampToken();
			value = new AttributeValue((PKCS7SignedData) pkcs7, "PKCS7SignedData");
		}
		else
		if(oidType.equals("1.2.840.113549.1.9.16.2.26"))
		{
			pkcs7 = TimeStampToken();
			value = new AttributeValue((PKCS7SignedData) pkcs7, "PKCS7SignedData");
		}
		else
		if(oidType.equals("1.2.840.113549.1.9.16.2.19"))
		{
			otherSigCert = OtherSigningCertificate();
			value = new AttributeValue(otherSigCert, "OtherSigningCertificate");
		}
		else
		if(oidType.equals("1.2.840.113549.1.9.16.2.15"))
		{
			do
			{
				// No sequence() call is made here. lastLength, as left by
				// SignaturePolicyIdentifier(), stands in for the element's content length.
				policy = SignaturePolicyIdentifier();
				longitud-=lastLength;
				longitud--;
				longitud-=calculaNumeroBytesCodificacion(lastLength);
				value = new AttributeValue(policy, "SignaturePolicyIdentifier");
				values.addElement(value);
			}
			while(longitud>0);
			log.writeTrace(20, "Analizado AttributeValue(SignaturePolicyIdentifier)...");
			return values;
		}
		else
		if(oidType.equals("1.2.840.113549.1.9.16.2.21"))
		{
			compCertRefs = CompleteCertificateRefs();
			value = new AttributeValue(compCertRefs, "CompleteCertificateRefs");
		}
		else
		if(oidType.equals("1.2.840.113549.1.9.16.2.22"))
		{
			compRevRefs = CompleteRevocationRefs();
			value = new AttributeValue(compRevRefs, "CompleteRevocationRefs");
		}

		else
		if(oidType.equals("1.2.840.113549.1.9.16.2.23"))
		{
			certValues = CertificateValues();
			value = new AttributeValue(certValues, "CertificateValues");
		}
		else
		if(oidType.equals("1.2.840.113549.1.9.16.2.24"))
		{
			revValues = RevocationValues();
			value = new AttributeValue(revValues, "RevocationValues");
		}
		else
		if(oidType.equals("1.2.840.113549.1.9.6"))
		{
			SignerInfo info=null;
			do
			{
				lengthSaved = sequence();
				info = SignerInfoImplicit();
				longitud-=lengthSaved;
				longitud--;
				longitud-=calculaNumeroBytesCodificacion(lengthSaved);
				// Only signer infos that pass isValidCounterSignature are kept, so the returned
				// vector can be empty.
				if(info.isValidCounterSignature())
				{
					value = new AttributeValue(info, "CounterSignature");
					values.addElement(value);
				}
			}
			while(longitud>0);
			log.writeTrace(20, "Analizado AttributeValue(CounterSignature)...");			
			return values;
		}
		else
		{
			// With decode set, the raw content is split into DER values, one AttributeValue per
			// tag and data pair. Without it, the bytes are kept as one opaque value.
			if(decode)
			{
				readContentBytes(longitud);
				cadena = contentBytes;
				try
				{
					DerInputStream der = null;
					DerValue d = null;
					der = new DerInputStream(cadena);
					// Empty content is rejected. The ParseError is caught by the handler below, so
					// the caller gets null, not an exception.
					if(der.available()==0)
						throw new ParseError();
					while(der.available()!=0)
					{
						d = der.getDerValue();
						value = new AttributeValue(d.getTag(), d.getDataBytes());
						values.addElement(value);
					}
					return values;
				}
				catch (Exception exc)
				{
					// Any decoding failure is logged and reported as null. Callers must check for
					// it.
					log.writeTrace(10, "Exception: " + TBSException.getStackTrace(exc));
					return null;
				}
			}
				else
				{
					readContentBytes(longitud);
					cadena = contentBytes;
					value = new AttributeValue(cadena);
				}
		}
		values.addElement(value);
		return values;
	}

	public final ATVA AttributeTypeAndValue() throws ParseError {
		int lengthSaved = 0;
		log.writeTrace(30, "Entrando en AttributeTypeAndValue...");
		lengthSaved = sequence();
		String oidType = oid();
		// The value length is derived from offset as oid() leaves it.
		int lengthSaved2 = lengthSaved - offset;
		// Only the first value is used, because an AttributeTypeAndValue holds a single value.
		ATVA atva = new ATVA(oidType, ((AttributeValue)AttributeValue(oidType, lengthSaved2, false).elementAt(0)));
		atva.setIsAttributeTypeAndValue(true);		
		log.writeTrace(30, "Saliendo de AttributeTypeAndValue...");
		return atva;
	}

	/**
	 * The caller has already consumed the attribute's SEQUENCE header, and lengthAttribute is its
	 * content length.
	 */
	public final Attribute AttributeImplicit(int lengthAttribute) throws ParseError {
		Attribute attribute = null;
		Vector values = new Vector();
		int lengthSaved = 0;
		log.writeTrace(20, "Entrando en Attribute...");
		String oid = oid();
		int lengthAttributeType = lengthAttribute - offset;
		attribute = new Attribute(oid);		

		// In FNMT mode the values follow the OID directly. Otherwise a SET header wraps them, and
		// its length drives the parse with DER splitting on.
		if(compilacionParaFNMT)//contiene directamente los valores
			values = AttributeValue(oid, lengthAttributeType, false);
		else//necesita lengthAttributeValues (cabecera del SET empaquetadora de una sequence)
		{
			lengthSaved = set();
			values = AttributeValue(oid, lengthSaved, true);
		}
		attribute.setValues(values);
		attribute.setCompilacionParaFNMT(compilacionParaFNMT);
		log.writeTrace(20, "Saliendo de Attribute...");		
		return attribute;
	}

	/*-----------------------------------------------------------------------------------
	Construcción de los Subjects y Issuers
	-----------------------------------------------------------------------------------*/
	public final RDN RelativeDistinguishedName() throws ParseError  {
		RDN rdn = new RDN();
		int lengthSaved;
		boolean noMasAttributesOfThisRDN;
		// The SET length is not used to bound the loop. The lookahead alone decides when the RDN
		// ends.
		lengthSaved = set();
		do {
			rdn.addATVA(AttributeTypeAndValue());
			// Lookahead sin límite: el escaneo falla si no sigue otro AttributeTypeAndValue
			int indiceLookahead=Integer.MAX_VALUE;
			lookaheadLimit=indiceLookahead;
			lastToken = savedToken = token;
			noMasAttributesOfThisRDN = matchRule5();
			// Records the lookahead outcome for the parser's error handling.
			saveLookahead(5, indiceLookahead);
		} while( !noMasAttributesOfThisRDN );
		return rdn;
	}

	public final Name RDNSequence() throws ParseError {
		Name name;
		int lengthSaved;
		lengthSaved = sequence();
		name = RDNSequenceImplicit(lengthSaved);
		return name;
	}

	public final Name RDNSequenceImplicit(int lengthSaved) throws ParseError {
		BAOSInvertido baos;
		X500Name x509;
		Name resp=null;
		int oldLengthSaved=0;
		int newLengthSaved=0;
		// The whole RDNSequence content is taken as raw bytes and handed to X500Name, not parsed
		// token by token.
		readContentBytes(lengthSaved);
		byte[] rdnseq = contentBytes;
		baos = new BAOSInvertido();
      // BAOSInvertido is filled back to front. The content is written first, and the SEQUENCE
      // header is prepended afterwards, using the size growth as the content length.
      oldLengthSaved = baos.size();
		try {
			baos.write(rdnseq);
			newLengthSaved = baos.size();
			DerCoder.encodeSEQ((newLengthSaved - oldLengthSaved), baos);
			// The array is the full SEQUENCE TLV that X500Name expects.
			byte[] seqRdnMasTagYLengthInvertidos = baos.toByteArray();
			x509 = new X500Name(seqRdnMasTagYLengthInvertidos);
			resp=new Name(x509);
		} catch (Exception exc) {
			// A failure is logged and returns null, not a ParseError. Callers must handle a null
			// Name.
			log.writeTrace(10, "ERROR: En RDNSequence: " + TBSException.getStackTrace(exc));
			return null;
		}
		return resp;
	}

	public final Name Name() throws ParseError {
		Name name;
		name = RDNSequence();
		return name;
	}
	
	public final Name NameImplicit(int lengthSaved) throws ParseError {
		Name name;
		name = RDNSequenceImplicit(lengthSaved);
		return name;
	}	

	public final EDIPartyName EDIPartyName() throws ParseError {
		int lengthSaved = 0;
		Token t = null;
		lengthSaved = sequence();
		AttributeValue nameAssigner = null;
		
		// The name assigner is optional. When its start token is absent, parsing goes straight to
		// the party name and null is passed for the assigner.
		if( !ediPartyNameStartTable[getToken(1).kind]){
			errorPositions[29] = tokenPosition;								
		}	
		else
		{
			t = consumeToken(23);
			longitud();		
			nameAssigner = DirectoryString();				
		}
		t = consumeToken(24);
		longitud();
		AttributeValue partyName = DirectoryString();

		// The assigner is used only if it was parsed and marked defined. Both values are cast to
		// String, which holds for DirectoryString results.
		if(nameAssigner!=null && nameAssigner.isDefined)
		{		
			EDIPartyName edipn = new EDIPartyName((String)nameAssigner.valor, (String)partyName.valor);			
			return edipn;
		}
		else
		{
			EDIPartyName edipn = new EDIPartyName(null, (String)partyName.valor);			
			return edipn;
		}
	}
	
	public final ATVA OtherName() throws ParseError {
		Vector values = new Vector();
		Token t = null;
		AttributeValue oname;
		int lengthSaved = 0;
		int lengthAttributeType = 0;
		lengthSaved = sequence();
		String oid = oid();
		t = consumeToken(23);
		// The explicit tag's length becomes the value length. decode is false, so unknown types
		// come back as one raw-bytes value.
		lengthAttributeType = longitud();
		values = AttributeValue(oid, lengthAttributeType, false);
		oname = (AttributeValue)values.elementAt(0);
		
		ATVA atva;
		// Known string types fill valor. The other case uses derValue.
		if(oname.valor!=null)
			atva = new ATVA(oid, oname.valor, oname.codificacion);
		else
			atva = new ATVA(oid, oname.derValue, oname.codificacion);
		atva.setIsAttributeTypeAndValue(true);
		return atva;
	}
	
	
	/**
	* Returns only the principal name of the UPN structure, read after its OID.
	*
	* @throws ParseError
	*/
	public final String UPN_Value() throws ParseError {		
			String UPN = null;
			// The OCTET STRING, SEQUENCE, explicit tag, length and OID headers are consumed in
			// this order only to reach the name. Their contents are discarded.
			oct_string();
			sequence();
			consumeToken(23);
			longitud();
			oid();
			UPN = UPN_Value_Without_OID();		
			return UPN;
	}

    /**
     * Indica si las fechas GeneralizedTime vienen con el año en dos dígitos,
     * en cuyo caso se les antepone "20".
     */
    private boolean fechasConAnioCorto = false;

	/**
	 * The first alternative that matches the lookahead wins: rule 7 selects UTF8String and rule 6
	 * selects BMPString. When neither matches, a ParseError is raised.
	 */
	public final String UPN_Value_Without_OID() throws ParseError {
        consumeToken(23);
        longitud();
        boolean b = true;
        // The lookahead limit is effectively unbounded and the scan starts at the current token,
        // so lastToken and savedToken must be reset before each matchRule call.
        lookaheadLimit = Integer.MAX_VALUE;
        savedToken = token;
        lastToken = savedToken;
        b = !(matchRule7());
        saveLookahead(7, Integer.MAX_VALUE);
        if (b) {
            return UTF8String();
        } else {
    		lookaheadLimit = Integer.MAX_VALUE;
    		savedToken = token;
    		lastToken = savedToken;
    		b = !(matchRule6());
    		saveLookahead(6, Integer.MAX_VALUE);
            if (b) {
                return BMPString();
            } else {
                consumeToken(-1);
			    throw new ParseError();
            }
        }
    }
    
    public final byte[] GUID_Value_Without_OID() throws ParseError {
    	consumeToken(23);
    	longitud();
    	readContentBytes(oct_string());
    	return contentBytes;
    }


     /**
	 * Recupera el valor de tipo 'ORAddress'.
	 */
	public final ORAddress ORAddress() throws ParseError {
		final int length = sequence();
		readContentBytes(length);
		
		return new ORAddress(contentBytes);
	}

	/**
	 * Recupera el valor de tipo 'TBSRequest'.
	 */
	public final TBSRequest TBSRequest() throws ParseError {
		BigInteger versiontbs = new BigInteger("0");
		GeneralName name = null;
		Extensions exts = new Extensions();
		java.util.Vector v = new java.util.Vector(10);
		Request[] r = new Request[1];
		log.writeTrace(20, "Entrando en TBSRequest...");
		sequence();
		if (expectedSet31[getToken(1).kind]) {
			consumeToken(23);
			longitud();
			versiontbs = entero();

			if (versiontbs.compareTo(new BigInteger("0")) == 0) {
				log.writeTrace(30,
						"Encontrada versión por defecto");
			}
		} else {
			errorPositions[30] = tokenPosition;
		}

		if (expectedSet32[getToken(1).kind]) {
			consumeToken(24);
			longitud();
			// The false argument marks that the name is being read from TBSRequest.
			name = GeneralName(false); // Porque se llama desde TBSRequest
		} else {
			errorPositions[31] = tokenPosition;
		}

		sequence();
		// At least one Request is always read; the list ends when the next token is not in
		// expectedSet33.
		do {
			v.addElement(Request());
		} while (expectedSet33[getToken(1).kind]);
		errorPositions[32] = tokenPosition;

		if (expectedSet34[getToken(1).kind]) {
			consumeToken(25);
			longitud();
			exts = Extensions();
		} else {
			errorPositions[33] = tokenPosition;
		}
		// The requestor name is set after construction so that a failure while setting it is only
		// logged and does not abort the parse.
		TBSRequest result = new TBSRequest(versiontbs, null, (Request[]) v
				.toArray(r), exts);
		try {
			if (name != null) {
				result.setRequestorName(name);
			}
		} catch (Exception e) {
			log.writeTrace(10,
					"ERROR:" + TBSException.getStackTrace(e) + "\n"
							+ "No reconocido el requestor name");
		}
		log.writeTrace(20, "Saliendo de TBSRequest...");
		return result;
	}

	/**
	 * Recupera el valor de tipo 'OCSPRequest'.
	 */
	public final OCSPRequest OCSPRequest() throws ParseError {
		Signature firma = new Signature();
		log.writeTrace(20, "Entrando en OCSPRequest...");
		sequence();
		TBSRequest tbsreq = TBSRequest();
		if (expectedSet35[getToken(1).kind]) {
			consumeToken(23);
			longitud();
			firma = Signature();
		} else {
			errorPositions[34] = tokenPosition;
		}
		// firma is never null here, because it is either the default new Signature() or the parsed
		// one. When the optional signature is absent, the default object's fields are passed
		// through.
		if (firma != null) {
			if (firma.certs != null) {
				OCSPRequest result = new OCSPRequest(tbsreq, firma.algID,
						firma.sign, firma.certs);
				log
						.writeTrace(20,
								"Saliendo de OCSPRequest(tbsreq, firma.algID, firma.sign, firma.certs)...");
				return result;
			} else {
				OCSPRequest result = new OCSPRequest(tbsreq, firma.algID,
						firma.sign, null);
				log
						.writeTrace(20,
								"Saliendo de OCSPRequest(tbsreq, firma.algID, firma.sign, null)...");
				return result;
			}
		} else {
			OCSPRequest result = new OCSPRequest(tbsreq, null, null, null);
			log
					.writeTrace(20,
							"Saliendo de OCSPRequest(tbsreq, null, null, null)...");
			return result;
		}

	}

	/**
	 * Recupera el valor de tipo 'RevokedInfo'.
	 */
	public final RevokedInfo RevokedInfo() throws ParseError {
		// A crlReason of -1 means the optional reason was absent.
		int crlReason = -1;
		final GeneralizedTime fechaRevocacion = GeneralizedTime();

		if (expectedSet36[getToken(1).kind]) {
			consumeToken(23);
			longitud();
			crlReason = enumerado();

			// Values outside 0..8, and the value 7, are logged as invalid CRLReason values but are
			// still kept.
			if ((crlReason < 0) || (crlReason > 8) || (crlReason == 7)) {
				log.writeTrace(30,
						"Encontrada CRLReason no válida");
			}
		} else {
			errorPositions[35] = tokenPosition;
		}
		return new RevokedInfo(fechaRevocacion.getDate(), crlReason);
	}

	/**
	 * Recupera el valor de tipo 'UnknownInfo'.
	 */
	public final UnknownInfo UnknownInfo(final int length) throws ParseError {
		String m = null;
		int revocationReason = 0;
		log.writeTrace(30, "Entrando en UnknownInfo...");
		if (expectedSet37[getToken(1).kind]) {
			m = int_content(length);
		} else {
			errorPositions[36] = tokenPosition;
		}
		if (m != null) {
			// The content is read as a signed big-endian integer; intValue keeps only its low 32
			// bits.
			byte[] codedMessage = Util.convierte(m.toCharArray());
			revocationReason = (new BigInteger(codedMessage)).intValue();
			log
					.writeTrace(30,
							"Saliendo de UnknownInfo(reason)...");
			return new UnknownInfo(revocationReason);
		} else {
			log.writeTrace(30, "Saliendo de UnknownInfo...");
			return new UnknownInfo();
		}
	}

	/**
	 * Recupera el valor de tipo 'CertStatus'.
	 */
	public final CertStatus CertStatus() throws ParseError {
		RevokedInfo rev = null;
		UnknownInfo unk = null;
		int le;
		int leKnown;
		log.writeTrace(20, "Entrando en CertStatus...");
		if (expectedSet40[getToken(1).kind]) {
			consumeToken(32);
			leKnown = longitud();
			// Every branch lowers dataLength by the bytes its alternative used, which is one tag
			// byte, the length bytes and the content, so SingleResponse and GeneralizedTime share
			// one running count. For a value of length 0 with a one-byte length field, 2 is
			// subtracted.
			dataLength = dataLength - leKnown - 1
					- calculaNumeroBytesCodificacion(leKnown);
			log.writeTrace(20, "Saliendo de CertStatus...");
			return new CertStatus();
		} else {
			errorPositions[39] = tokenPosition;

			if (expectedSet39[getToken(1).kind]) {
				consumeToken(24);
				le = longitud();
				// For the revoked case the remaining count is worked out before RevokedInfo runs
				// and is restored afterwards. This replaces whatever GeneralizedTime subtracted
				// inside it, so the wrapper is counted once.
				leKnown = dataLength - le - 1
						- calculaNumeroBytesCodificacion(le);
				rev = RevokedInfo();
				dataLength = leKnown;
				log.writeTrace(20,
						"Saliendo de CertStatus(RevokedInfo)...");
				return new CertStatus(rev);
			} else {
				errorPositions[38] = tokenPosition;

				if (expectedSet38[getToken(1).kind]) {
					consumeToken(34);
					le = longitud();
					// UnknownInfo reads the content directly through the length already taken, so
					// the count is adjusted only afterwards.
					unk = UnknownInfo(le);
					dataLength = dataLength - le - 1
							- calculaNumeroBytesCodificacion(le);
					log.writeTrace(20,
							"Saliendo de CertStatus(UnknownInfo)...");
					return new CertStatus(unk);
				} else {
					errorPositions[37] = tokenPosition;
					consumeToken(-1);
					throw new ParseError();
				}
			}
		}
	}

	public final java.util.Date UTCTime() throws ParseError {
		consumeToken(22);
		final int length = longitud();
		return UTCTimeImplicit(length);
	}

	public final java.util.Date UTCTimeImplicit(int length)
			throws ParseError {
		readContentBytes(length);
		final byte[] bytesLeidos = contentBytes;
		final BAOSInvertido baos = new BAOSInvertido();
		baos.size();
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytesLeidos);
			return Util.getUTCTime(bais);
		} catch (Exception e) {
			log
					.writeTrace(10, "ERROR: "
							+ TBSException.getStackTrace(e));
			// An unreadable time returns null rather than a ParseError; callers that call getDate
			// on the result must allow for that.
			return null;
		}

	}

	/**
	 * Recupera el valor de tipo 'GeneralizedTime'.
	 */
	public final GeneralizedTime GeneralizedTime() throws ParseError {
		consumeToken(21);
		final int length = longitud();
		readContentBytes(length);
		byte[] bytesLeidos;
		bytesLeidos = contentBytes;
		final BAOSInvertido baos = new BAOSInvertido();
		baos.size();
		try {
			// When the year arrives with two digits, "20" is put in front so that, for example,
			// "250101120000Z" becomes "20250101120000Z".
			if (fechasConAnioCorto) {
				// Completa el año con el siglo
				String fechaTexto = "20" + new String(bytesLeidos);
				bytesLeidos = fechaTexto.getBytes("ASCII");
			}

			// The bytes this time used are subtracted here for the enclosing SingleResponse count.
			// On the exception path they are not subtracted, and null is returned.
			dataLength = dataLength - length - 1
					- calculaNumeroBytesCodificacion(length);

			return new GeneralizedTime(bytesLeidos);

		} catch (Exception e) {
			log
					.writeTrace(10, "ERROR: "
							+ TBSException.getStackTrace(e));
			return null;
		}

	}

	/**
	 * Recupera el valor de tipo 'SingleResponse'.
	 */
	public final SingleResponse SingleResponse() throws ParseError {
		int le;
		Date fechaSigActualizacion = new Date();
		boolean hayFechaSigActualizacion = false;
		Extensions exts = new Extensions();
		log.writeTrace(20, "Entrando en SingleResponse...");
		final int wrapperLen = sequence();
		dataLength = wrapperLen;
		// Para poder saber cuando se lee toda la singleresponse
		int longOrig = wrapperLen
				- calculaNumeroBytesCodificacion(wrapperLen);
		CertID certid = CertID();
		CertStatus certstat = CertStatus();
		GeneralizedTime fechaTBS = GeneralizedTime();
		final Date fechaAct = fechaTBS.getDate();

		// Descuenta los bytes ya leidos de la singleresponse
		try {
			BAOSInvertido baos = new BAOSInvertido();
			fechaTBS.encode(baos);
			certstat.encode(baos);
			certid.encode(baos);
			baos.size();
			longOrig = longOrig - baos.size();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		if (expectedSet41[getToken(1).kind]) {
			consumeToken(23);
			le = longitud();
			calculaNumeroBytesCodificacion(le);
			// The explicit [0] wrapper around nextUpdate counts its length bytes plus its content;
			// the tag byte is not subtracted here. The call on the line above has no effect
			// because its result is discarded.
			longOrig = longOrig - calculaNumeroBytesCodificacion(le) - le;
			fechaTBS = GeneralizedTime();
			hayFechaSigActualizacion = true;
			fechaSigActualizacion = fechaTBS.getDate();
		} else {
			errorPositions[40] = tokenPosition;
		}
		// Extensions are read only while the length shows unread bytes; tag 24 on its own could be
		// the start of the next element.
		if ((getToken(1).kind == 24) && (longOrig > 0)) {
			consumeToken(24);
			longitud();
			exts = Extensions();
		}

		SingleResponse result = new SingleResponse(certid, certstat, fechaAct);
		if (hayFechaSigActualizacion) {
			result.setNextUpdate(fechaSigActualizacion);
		}
		result.setExtensions(exts);
		log
				.writeTrace(20,
						"Saliendo de SingleResponse...");
		return result;
	}

	/**
	 * Recupera el valor de tipo 'KeyHash'.
	 */
	public final byte[] KeyHash() throws ParseError {
		readContentBytes(oct_string());
		byte[] result = contentBytes;
		return result;
	}

	/**
	 * Recupera el valor de tipo 'ResponderID'.
	 */
	public final ResponderID ResponderID() throws ParseError {
		Name responderName = new Name();
		byte[] responderKeyHash = new byte[1];
		if (expectedSet43[getToken(1).kind]) {
			consumeToken(24);
			longitud();
			responderName = Name();
		} else {
			errorPositions[42] = tokenPosition;
			if (expectedSet42[getToken(1).kind]) {
				consumeToken(25);
				longitud();
				responderKeyHash = KeyHash();
			} else {
				errorPositions[41] = tokenPosition;
				consumeToken(-1);
			    throw new ParseError();
			}
		}
		// A name that is present but empty falls through to the key hash. When the name branch is
		// taken, responderKeyHash still holds its one-byte placeholder, so an empty name yields a
		// ResponderID built from that placeholder.
		if (!responderName.isEmpty()) {
			return new ResponderID(responderName);
		} else if (responderKeyHash != null) {
			return new ResponderID(responderKeyHash);
		} else {
			return null;
		}
	}

	/**
	 * Recupera el valor de tipo 'ResponseData'.
	 */
	public final ResponseData ResponseData() throws ParseError {
		final int length = sequence();
		return ResponseDataImplicit(length);
	}

	/**
	 * Recupera el valor de tipo 'ResponseData'.
	 */
	public final ResponseData ResponseDataImplicit(int length)
			throws ParseError {
		BigInteger versionrespdata = new BigInteger("0");
		ResponderID resid = null;
		java.util.Vector v = new java.util.Vector(10);
		SingleResponse[] s = new SingleResponse[1];
		Extensions exts = new Extensions();
		log.writeTrace(30, "Entrando en ResponseData...");

		if (expectedSet44[getToken(1).kind]) {
			consumeToken(23);
			longitud();
			versionrespdata = entero();

			if (versionrespdata.compareTo(new BigInteger("0")) == 0) {
				log.writeTrace(30,
						"Versión por defecto encontrada");
			} else {
				log.writeTrace(30,
						"Versión no soportada");
			}
		} else {
			errorPositions[43] = tokenPosition;
		}
		resid = ResponderID();
		GeneralizedTime genera = GeneralizedTime();
		final Date producedAt = genera.getDate();

		sequence();
		boolean b;
		// At least one SingleResponse is always read; matchRule8 decides whether another follows.
		do {
			v.addElement(SingleResponse());
			lookaheadLimit = Integer.MAX_VALUE;
			savedToken = token;
			lastToken = savedToken;
			b = !(matchRule8());
			saveLookahead(8, Integer.MAX_VALUE);
		} while (b);

		lookaheadLimit = Integer.MAX_VALUE;
		savedToken = token;
		lastToken = savedToken;
		// The extensions with tag 24 are read only when rule 9 predicts them.
		b = !(matchRule9());
		saveLookahead(9, Integer.MAX_VALUE);
		if (b) {
			consumeToken(24);
			longitud();
			exts = Extensions();
		}

		final ResponseData result = new ResponseData(versionrespdata, resid,
				producedAt, (SingleResponse[]) v.toArray(s), exts);
		log.writeTrace(30, "Saliendo de ResponseData...");

		return result;
	}

	/**
	 * Recupera el valor de tipo 'BasicOCSPResponse'.
	 */
	public final BasicOCSPResponse BasicOCSPResponse() throws ParseError {
		final int length = sequence();
		return BasicOCSPResponseImplicit(length);
	}

	/**
	 * Recupera el valor de tipo 'BasicOCSPResponse'.
	 */
	public final BasicOCSPResponse BasicOCSPResponseImplicit(int length)
			throws ParseError {
		BitStream signature = new BitStream();
		AlgorithmID algsign;
		java.util.Vector v = new java.util.Vector(1);
		java.security.cert.X509Certificate[] c = new java.security.cert.X509Certificate[1];
		int lengthSign = 0;
		int le;
		log.writeTrace(30, "Entrando en BasicOCSPResponse...");
		final int wrapperLen = sequence();
		final int lenOriginal = wrapperLen;
		ResponseData resdata = ResponseDataImplicit(wrapperLen);
		final int tamAlgid = sequence();
		algsign = AlgorithmIdentifierP(tamAlgid);
		consumeToken(6);
		lengthSign = longitud();
		signature = bit_string_content_length(lengthSign);

		// Certificates are present only if bytes remain after ResponseData, the
		// AlgorithmIdentifier and the signature. Each of these three costs one tag byte plus its
		// length bytes plus its content, hence the 3 and the three calculaNumeroBytesCodificacion
		// terms. For example, with length 500, contents of 300, 15 and 129 and length fields of 3,
		// 1 and 2 bytes, lenCerts is 500-300-15-129-3-3-1-2 = 47.
		final int lenCerts = length - lengthSign - tamAlgid - lenOriginal - 3
				- calculaNumeroBytesCodificacion(lenOriginal)
				- calculaNumeroBytesCodificacion(tamAlgid)
				- calculaNumeroBytesCodificacion(lengthSign);
		// Both checks are required: tag 23 alone could belong to whatever follows, so the
		// certificate list is read only when lenCerts shows unread bytes inside this structure.
		if ((getToken(1).kind == 23) && (lenCerts > 0)) {
			consumeToken(23);
			longitud();
			v = new java.util.Vector(5);
			int tamWra = sequence();
			do {
				le = sequence();
				final X509Certificate certi = CertificateRaw();
				if (certi != null) {
					v.addElement(certi);
				}
				// Each certificate costs its tag byte, its length bytes and its content; the loop
				// stops once the outer sequence length reaches zero or below. A certificate that
				// CertificateRaw returns as null still counts against the length but is not kept.
				tamWra = tamWra - le - 1 - calculaNumeroBytesCodificacion(le);
			} while (tamWra > 0);
		}
		final BasicOCSPResponse result = new BasicOCSPResponse(resdata, algsign,
				signature.bit, null);
		if (!v.isEmpty()) {
			result.setCertificates((java.security.cert.X509Certificate[]) v
					.toArray(c));
		}
		log.writeTrace(30, "Saliendo de BasicOCSPResponse...");
		return result;
	}

	/**
	 * Recupera el valor de tipo 'response'.
	 */
	public final Response response(String responseType) throws ParseError {
		// The OCTET STRING header is consumed and its content is always parsed as
		// BasicOCSPResponse, whatever responseType says.
		oct_string();
		return BasicOCSPResponse();

	}

	/**
	 * Recupera el valor de tipo 'ResponseBytes'.
	 */
	public final ResponseBytes ResponseBytes() throws ParseError {
		Response respuesta = null;
		sequence();
		String responseType = oid();
		respuesta = response(responseType);
		return new ResponseBytes(respuesta);
	}

	/**
	 * Recupera el valor de tipo 'OCSPResponse'.
	 */
	public final OCSPResponse OCSPResponse() throws ParseError {
		int responseStatus = 0;
		ResponseBytes rbytes = new ResponseBytes();
		log.writeTrace(20, "Entrando en OCSPResponse...");
		sequence();
		responseStatus = enumerado();
		// Status values outside 0..7, and the value 4, are only logged; parsing goes on.
		if ((responseStatus < 0) || (responseStatus > 7)
				|| (responseStatus == 4)) {
			log.writeTrace(30,
					"Encontrado Response state no válido");
		}
		if (expectedSet45[getToken(1).kind]) {
			consumeToken(23);
			longitud();
			rbytes = ResponseBytes();

			if (responseStatus != 0) {
				log
						.writeTrace(30, "ResponseBytes no deben de estar presentes");
			}
		} else {
			errorPositions[44] = tokenPosition;
		}
		// A result built from the response bytes is returned only for status 0 with a non-empty
		// response type. In every other case only the status is kept, and any bytes that were
		// parsed are dropped.
		if ((responseStatus == 0) && (!rbytes.getResponseType().equals(""))) {
			final OCSPResponse result = new OCSPResponse(rbytes);
			log.writeTrace(20,
					"Saliendo de OCSPResponse(resBytes)...");
			return result;
		} else {
			final OCSPResponse result = new OCSPResponse(responseStatus);
			log.writeTrace(20,
					"Saliendo de OCSPResponse(respuesta)...");
			return result;
		}
	}

	/**
	 * Recupera el valor del 'ExtendedKeyUsage' como array de Strings.
	 */
	public final String[] ExtendedKeyUsage() throws ParseError {
		Vector v = new java.util.Vector(8);
		String[] result = new String[1];

		sequence();
		// At least one OID is always read; any following token outside expectedSet46 ends the
		// list.
		do {
			v.addElement(oid());
		} while (expectedSet46[getToken(1).kind]);
		errorPositions[45] = tokenPosition;

		return (String[]) v.toArray(result);

	}

	/**
	 * Recupera el valor del 'AuthorityInfoAccess' como array.
	 */
	public final AccessDescription[] AuthorityInfoAccess(
			final boolean compilandoNombreEntidadEmisora) throws ParseError {
		Vector v = new java.util.Vector(5);
		AccessDescription[] result = new AccessDescription[1];

		sequence();
		AccessDescription description;
		boolean b;
		// At least one description is always read. Null entries are skipped, and rule 10 decides
		// whether the loop continues.
		do {
			description = AccessDescription(compilandoNombreEntidadEmisora);
			if (description != null) {
				v.addElement(description);
			}
			lookaheadLimit = Integer.MAX_VALUE;
			savedToken = token;
			lastToken = savedToken;
			b = !(matchRule10());
			saveLookahead(10, Integer.MAX_VALUE);
		} while (b);

		return (AccessDescription[]) v.toArray(result);

	}

	/**
	 * Recupera el valor de tipo 'AccessDescription'.
	 */
	public final AccessDescription AccessDescription(
			final boolean compilandoNombreEntidadEmisora) throws ParseError {

		AccessDescription result = new AccessDescription();

		sequence();
		result.accessMethod = oid();
		// The flag is passed through unchanged to GeneralName.
		result.accessLocation = GeneralName(compilandoNombreEntidadEmisora);
		return result;

	}

	/**
	 * Recupera el valor del 'SubjectAltName' como vector de GeneralNames.
	 */
	public final Vector SubjectAltName() throws ParseError {
		new java.util.Vector(10);
		Vector part = null;

		part = GeneralNames(false);

		return part;

	}

	/**
	 * Recupera el valor del 'CRLDistPointsSyntax' como array de
	 * DistributionPoint.
	 */
	public final DistributionPoint[] CRLDistPointsSyntax() throws ParseError {
		Vector v = new java.util.Vector(10);
		DistributionPoint[] result = new DistributionPoint[1];

		sequence();
		DistributionPoint d;
		boolean b;
		// At least one DistributionPoint is always read. Null entries are skipped, and rule 11
		// decides whether the loop continues.
		do {
			d = DistributionPoint();
			if (d != null) {
				v.addElement(d);
			}
			lookaheadLimit = Integer.MAX_VALUE;
			savedToken = token;
			lastToken = savedToken;
			b = !(matchRule11());
			saveLookahead(11, Integer.MAX_VALUE);
		} while (b);
		return (DistributionPoint[]) v.toArray(result);

	}
	
/*
 * Compilador que permite convertir una estructura ASN.1 validada en scope y sintáxis
 * en su equivalente como componente de la arquitectura de seguridad.
 */
	
	/**
	 * Permite crear una extensión de distributionPoint.
	 * @return La extensión creada.
	 * @exception ParseError Excepción de tratamiento del parseo.
	 */
	public final DistributionPoint DistributionPoint() throws ParseError {
		// currentTokenIndex holds the length returned by each header read. It is reused by the
		// following content read.
		int currentTokenIndex;
		DistributionPoint distributionPoint = new DistributionPoint();
		currentTokenIndex = sequence();
		if (expectedSet49[getToken(1).kind]) {
			consumeToken(23);
			currentTokenIndex = longitud();
			if (expectedSet48[getToken(1).kind]) {
				consumeToken(23);
				currentTokenIndex = longitud();
                distributionPoint.fullName = GeneralNamesImplicit(currentTokenIndex, false); 
				// An absent or empty fullName is normalised to null, so callers only see a
				// non-null fullName when it holds at least one name.
				if ((distributionPoint.fullName != null)
						&& (distributionPoint.fullName.size() > 0))
					distributionPoint.isPointNameByfullName = true;
				else {
					distributionPoint.fullName = null;
					distributionPoint.isPointNameByfullName = false;
				}
			} else {
				// Each optional alternative that is not taken records the current token position
				// in its own slot of errorPositions. Parsing then continues with the next choice.
				errorPositions[47] = tokenPosition;
				if (expectedSet47[getToken(1).kind]) {
					consumeToken(24);
					currentTokenIndex = longitud();
					readContentBytes(currentTokenIndex);
					try {
					    BAOSInvertido   baos = new BAOSInvertido();
					    int p = baos.size();
                        baos.write(this.contentBytes);
                        // The length passed is how much the buffer grew since p, so the SEQUENCE
                        // header covers exactly the copied content bytes. X500Name then receives a
                        // complete DER SEQUENCE rather than the bare implicit-tagged content.
                        DerCoder.encodeSEQ(baos.size() - p, baos);
                        byte baa[] = baos.toByteArray();
                        X500Name x500Name = new X500Name(baa);
                        distributionPoint.nameRelativeToCRLIssuer = new Name(x500Name);
                        distributionPoint.isPointNameByfullName = false;
					} catch(Exception ex) {
					    distributionPoint.nameRelativeToCRLIssuer = null;
					    distributionPoint.isPointNameByfullName = true;						    
					}
				} else {
					errorPositions[46] = tokenPosition;
					// When no alternative matches, the offending token is consumed with kind -1
					// before the error is thrown.
					consumeToken(-1);
					throw new ParseError();
				}
			}
		} else {
			errorPositions[48] = tokenPosition;
		}
		if (expectedSet50[getToken(1).kind]) {
			consumeToken(24);
			currentTokenIndex = longitud();
			distributionPoint.flags = bit_string().bit;
		} else {
			errorPositions[49] = tokenPosition;
		}
		if (expectedSet51[getToken(1).kind]) {
			consumeToken(25);
			currentTokenIndex = longitud();
			distributionPoint.cRLIssuer = GeneralNamesImplicit(currentTokenIndex, false);
		} else {
			errorPositions[50] = tokenPosition;
		}
		return distributionPoint;
	}


	/**
	 * Permite crear una extensión de <CODE>issuingDistributionPoint</CODE>.
	 * @return La extensión de <CODE>issuingDistributionPoint</CODE>.
	 * @exception ParseError Excepción de tratamiento de parse.
	 */
	public final IssuingDistributionPoint IssuingDistributionPoint() throws ParseError {
		int currentTokenIndex;
		IssuingDistributionPoint issuingDistributionPoint = new IssuingDistributionPoint() ;
		
		// The IssuingDistributionPoint fields are all optional and are checked in a fixed order. A
		// field that appears out of that order is not picked up by a later check.
		currentTokenIndex = sequence();
		if (expectedSet54[getToken(1).kind]) {
			consumeToken(23);
			currentTokenIndex = longitud();
			if (expectedSet53[getToken(1).kind]) {
				consumeToken(23);
				currentTokenIndex = longitud();
				issuingDistributionPoint.fullName = GeneralNamesImplicit(currentTokenIndex, false);
				if ((issuingDistributionPoint.fullName != null) &&
				    (issuingDistributionPoint.fullName.size() > 0))
				    issuingDistributionPoint.isPointNameByfullName = true;
				else {
				    issuingDistributionPoint.fullName = null;
				    issuingDistributionPoint.isPointNameByfullName = false;
				}
			} else {
				errorPositions[52] = tokenPosition;
				if (expectedSet52[getToken(1).kind]) {
					consumeToken(24);
					currentTokenIndex = longitud();
					readContentBytes(currentTokenIndex);
					/*relativeToIssuer*/
                    try {
                        BAOSInvertido   baos = new BAOSInvertido();
                        int p = baos.size();
                        baos.write(this.contentBytes);
                        DerCoder.encodeSEQ(baos.size() - p, baos);
                        byte baa[] = baos.toByteArray();
                        X500Name x500Name = new X500Name(baa);
                        issuingDistributionPoint.nameRelativeToCRLIssuer = new Name(x500Name);
                        issuingDistributionPoint.isPointNameByfullName = false;
                    } catch(Exception ex) {
                        issuingDistributionPoint.nameRelativeToCRLIssuer = null;
                        issuingDistributionPoint.isPointNameByfullName = true;                          
                    }                       
				} else {
					errorPositions[51] = tokenPosition;
					consumeToken(-1);
					throw new ParseError();
				}
			}
		} else {
			errorPositions[53] = tokenPosition;
		}
		if (expectedSet55[getToken(1).kind]) {
			consumeToken(33);
			currentTokenIndex = longitud();
			/*onlyContainsUserCerts*/
			boolean bl = booleano_implicit();
			issuingDistributionPoint.onlyContainsUseCerts = bl;
			// A false value is stored but also traced, since it is the default value and normally
			// would not be encoded.
			if (!bl) log.writeTrace(10, "onlyContainsUseCerts con valor por defecto encontrado");
		} else {
			errorPositions[54] = tokenPosition;
		}
		if (expectedSet56[getToken(1).kind]) {
			consumeToken(34);
			currentTokenIndex = longitud();
			/*onlyContainsCACerts*/
			boolean bl = booleano_implicit();
			issuingDistributionPoint.onlyContainsCACerts = bl;
			if (!bl) log.writeTrace(10, "onlyContainsCACerts con valor por defecto encontrado");
		} else {
			errorPositions[55] = tokenPosition;
		}
		if (expectedSet57[getToken(1).kind]) {
			consumeToken(26);
			currentTokenIndex = longitud();
			// Only the bit field of the decoded bit string is kept; its other fields are dropped.
			issuingDistributionPoint.flags = bit_string().bit;
		} else {
			errorPositions[56] = tokenPosition;
		}
		if (expectedSet58[getToken(1).kind]) {
			consumeToken(36);
			currentTokenIndex = longitud();
			/*indirectCRL*/
			boolean bl = booleano_implicit();
			issuingDistributionPoint.indirectCRL = bl;
			if (!bl) log.writeTrace(10, "indirectCRL con valor por defecto encontrado");
		} else {
			errorPositions[57] = tokenPosition;
		}
		if (expectedSet59[getToken(1).kind]) {
			consumeToken(37);
			currentTokenIndex = longitud();
			/*onlyContainsAttributeCerts*/
			boolean bl = booleano_implicit();
			issuingDistributionPoint.onlyContainsAttributeCerts = bl;
			if (!bl) log.writeTrace(10, "onlyContainsAttributeCerts con valor por defecto encontrado");
		} else {
			errorPositions[58] = tokenPosition;
		}
		return issuingDistributionPoint;
	}

	/**
	 * Permite crear una extensión de <CODE>authorityKeyIdentifier</CODE>.
	 * @return La extensión de <CODE>authorityKeyIdentifier</CODE>.
	 * @exception ParseError Excepción de tratamiento de parse.
	 */
	public final AuthorityKeyIdentifier AuthorityKeyIdentifier() throws ParseError {
		int currentTokenIndex;
		AuthorityKeyIdentifier authorityKeyIdentifier = null;
		Vector<GeneralName> names = new Vector<GeneralName>();
		BigInteger serialNumber = null;
		// Longitud pendiente de la secuencia.
		int remaining = sequence();
		if (expectedSet60[getToken(1).kind]) {
			consumeToken(32);
			currentTokenIndex = longitud();
			readContentBytes(currentTokenIndex);
			authorityKeyIdentifier = new AuthorityKeyIdentifier(this.contentBytes);
			// This tracks how many bytes of the outer SEQUENCE are still unread. It subtracts the
			// key identifier content, one tag byte and the bytes of its length field. For example,
			// a sequence of 30 bytes with a 20-byte identifier whose length fits in one byte
			// leaves 30 - 20 - 1 - 1 = 8 bytes.
			remaining = remaining - currentTokenIndex - 1
					- calculaNumeroBytesCodificacion(currentTokenIndex);
		} else {
			errorPositions[59] = tokenPosition;
		}
		// The issuer alternative is read only while bytes of the sequence remain. A tag 24 after
		// the sequence has ended is left for the caller.
		if ((getToken(1).kind == 24) && (remaining > 0)) {
			consumeToken(24);
			currentTokenIndex = longitud();
			names = GeneralNamesImplicit(currentTokenIndex, false);
			// Whichever optional field comes first creates the object, and later fields are set on
			// it. If none of the three fields is present, null is returned.
			if (authorityKeyIdentifier == null)
				authorityKeyIdentifier = new AuthorityKeyIdentifier(names);
			else
				authorityKeyIdentifier.setAuthorityCertIssuer(names);
		}
		if (expectedSet61[getToken(1).kind]) {
			consumeToken(34);
			currentTokenIndex = longitud();
			String serialChars = int_content(currentTokenIndex);
			byte serialBytes[] = Util.convierte(serialChars.toCharArray());
			// BigInteger reads the bytes as a signed two's complement big-endian value, so a
			// leading byte with the high bit set yields a negative serial.
			serialNumber = new BigInteger(serialBytes);
			if (authorityKeyIdentifier == null)
				authorityKeyIdentifier = new AuthorityKeyIdentifier(serialNumber);
			else
				authorityKeyIdentifier.setAuthorityCertSerialNumber(serialNumber);
		} else {
			errorPositions[60] = tokenPosition;
		}
		return authorityKeyIdentifier;
	}

	/**
	 * Permite crear una extensión <CODE>TargetingInformation</CODE>.
	 * @return La extensión <CODE>TargetingInformation</CODE>.
	 * @exception ParseError Excepción de tratamiento de parse.
	 */
	public final ACTargeting ACTargeting() throws ParseError {
		int currentTokenIndex;
		Vector<Vector<Target>> targets = new Vector<Vector<Target>>();
		Vector<Target> group = new Vector<Target>();
		Target targetCert = null;
		Target target = new Target();
		currentTokenIndex = sequence();
		do {
			currentTokenIndex = sequence();
			do {
				if (expectedSet64[getToken(1).kind]) {
					consumeToken(23);
					currentTokenIndex = longitud();
					GeneralName name = GeneralName(false);
					target.setTargetName(name);
				} else {
					errorPositions[63] = tokenPosition;
					if (expectedSet63[getToken(1).kind]) {
						consumeToken(24);
						currentTokenIndex = longitud();
						GeneralName name = GeneralName(false);
						target.setTargetGroup(name);
					} else {
						errorPositions[62] = tokenPosition;
						if (expectedSet62[getToken(1).kind]) {
							consumeToken(25);
							currentTokenIndex = longitud();
							targetCert = TargetCert();
							target.setTargetCert(targetCert);
						} else {
							errorPositions[61] = tokenPosition;
							consumeToken(-1);
							throw new ParseError();
						}
					}
				}
				group.addElement(target);
				// A fresh Target is created after each add so that every element of the list is a
				// distinct object.
				target = new Target();
				// Anticipación: se repite si el siguiente elemento encaja.
				lookaheadLimit = Integer.MAX_VALUE;
				lastToken = savedToken = token;
				currentTokenIndex = !parseSequenceMember() ? 1 : 0;
				saveLookahead(12, Integer.MAX_VALUE);
			} while (currentTokenIndex != 0);
			// Each inner list becomes one group. A new list is started so that later groups do not
			// share elements.
			targets.addElement(group);
			group = new Vector<Target>();
			lookaheadLimit = Integer.MAX_VALUE;
			lastToken = savedToken = token;
			// The outer loop uses the same lookahead scheme with parseComponentType and slot 13 to
			// decide whether another group follows.
			currentTokenIndex = !parseComponentType() ? 1 : 0;
			saveLookahead(13, Integer.MAX_VALUE);
		} while (currentTokenIndex != 0);
		ACTargeting acTargeting = new ACTargeting(targets);
		return acTargeting;
	}

	/**
	 * Permite crear una extensión <CODE>TargetCert</CODE>.
	 * @return La extensión <CODE>TargetCert</CODE>.
	 * @exception ParseError Excepción de tratamiento de parse.
	 */
	public final TargetCert TargetCert() throws ParseError {
		int currentTokenIndex;
		TargetCert targetCert = null;
		IssuerSerial issuerSerial = null;
		issuerSerial = IssuerSerial();
		targetCert = new TargetCert(issuerSerial);
		lookaheadLimit = Integer.MAX_VALUE;
		lastToken = savedToken = token;
		// Lookahead slot 14 decides whether the optional target name is present. It is parsed only
		// when parseElementTypes returns false.
		currentTokenIndex = !parseElementTypes() ? 1 : 0;
		saveLookahead(14, Integer.MAX_VALUE);
		if (currentTokenIndex != 0) {
			GeneralName targetName = GeneralName(false);
			targetCert.setTargetName(targetName);
		}
		lookaheadLimit = Integer.MAX_VALUE;
		lastToken = savedToken = token;
		// Lookahead slot 15 governs the optional object digest info. Its raw SEQUENCE content
		// bytes are stored without further decoding.
		currentTokenIndex = !parseValueRange() ? 1 : 0;
		saveLookahead(15, Integer.MAX_VALUE);
		if (currentTokenIndex != 0) {
			currentTokenIndex = sequence();
			this.readContentBytes(currentTokenIndex);
			targetCert.setObjectDigestInfo(this.contentBytes);
		}
		return targetCert;
	}

	/**
	 * Permite crear el tipo principal de estructura reconocida en el compilador, <CODE>PKCS7</CODE>.
	 * @return La extensión <CODE>PKCS7</CODE>.
	 * @exception ParseError Excepción de tratamiento de parse.
	 */
	public final PKCS7 PKCS7() throws ParseError {
		int currentTokenIndex;
		PKCS7 pkcs7 = null;
		String contentType = null;
		
		log.writeTrace(20, "Entrando en PKCS7...");
		currentTokenIndex = sequence();
		contentType = oid();
		lookaheadLimit = Integer.MAX_VALUE;
		lastToken = savedToken = token;
		// This lookahead decides whether an explicit [0] content follows the content type OID.
		// Without it, an empty object of the matching type is returned.
		currentTokenIndex = !parseTagClass() ? 1 : 0;
		saveLookahead(16, Integer.MAX_VALUE);
		if (currentTokenIndex != 0) {
			consumeToken(23);
			currentTokenIndex = longitud();
			/* tratamos la estructura */
			if (contentType.equals("1.2.840.113549.1.7.2")) {
			    log.writeTrace(30, "Es un signedData"); 
				PKCS7SignedData signedData;
				pkcs7 = signedData = SignedData();
				log.writeTrace(20, "Saliendo de PKCS7(SignedData)...");
			} else if (contentType.equals("1.2.840.113549.1.7.1")) {
			    log.writeTrace(30, "Es un Data");
                // For Data, the octet string length is read first and then exactly that many bytes
                // are taken as content.
                readContentBytes(oct_string());
				pkcs7 = new PKCS7Data(this.contentBytes);
                log.writeTrace(20, "Saliendo de PKCS7(Data)...");
			} else if (contentType.equals("1.2.840.113549.1.7.3")) {
			    log.writeTrace(30, "Es un EnvelopedData");
			    PKCS7EnvelopedData envelopedData = EnvelopedData();
			    pkcs7 = envelopedData;
	            log.writeTrace(20, "Saliendo de PKCS7(EnvelopedData)...");
            } else if (contentType.equals("1.2.840.113549.1.9.16.1.4")) {  // TimeStamp   
                log.writeTrace(30, "Es un TSTInfo");
                PKCS7TSTInfo tstInfo = TSTInfo();
                pkcs7 = tstInfo;
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(TSTInfo)");
            } else {
                log.writeTrace(30, "NO es un Data, ni un SignedData, ni EnvelopedData");
            	// For unknown content types, the whole length of the [0] element is kept as raw
            	// bytes, together with the OID.
            	readContentBytes(currentTokenIndex);
        	    pkcs7 = new PKCS7General(this.contentBytes, contentType);
        	    log.writeTrace(20, "Saliendo de PKCS7(General)...");
            }
			return pkcs7;
		} else {
		    if (contentType.equals("1.2.840.113549.1.7.2")) {
		        PKCS7SignedData signedData = null;
		        try {
		            pkcs7 = signedData = new PKCS7SignedData( (ParamP7SDInfo) null );
		        } catch (Throwable ex) {
		            log.writeTrace(10, "Se produjo un error en la generacion del SignedData."); 
		            return null;
		        }
                log.writeTrace(20, "Saliendo de PKCS7, es un signedData vacío...");
                return pkcs7;
            } else if (contentType.equals("1.2.840.113549.1.7.1")) {
                PKCS7Data data = null;
                pkcs7 = data = new PKCS7Data(null); 
                log.writeTrace(20, "Saliendo de PKCS7, es un data vacío");
                return pkcs7;
            } else if (contentType.equals("1.2.840.113549.1.7.3")) {
                PKCS7EnvelopedData envelopedData = null;
                pkcs7 = envelopedData = new PKCS7EnvelopedData(null); 
                log.writeTrace(20, "Saliendo de PKCS7, es un EnvelopedData vacío");
                return pkcs7;
            } else {
                pkcs7 = new PKCS7General(null, contentType);
                log.writeTrace(20, "Saliendo de PKCS7, es un PKCS7General vacío");
                return pkcs7;
            }
		}
	}

    /**
     * Permite crear el tipo principal de estructura reconocida en el compilador, <CODE>PKCS7</CODE>.
     * @return La extensión <CODE>PKCS7</CODE>.
     * @exception ParseError Excepction de tratamiento de parse.
     */
    public final PKCS7 PKCS7WithoutContent(OutputStream os) throws ParseError {
        int currentTokenIndex;
        PKCS7 pkcs7 = null;
        String contentType = null;
        
        log.writeTrace(20, "Entrando en PKCS7WithoutContent...");
        currentTokenIndex = sequence();
        contentType = oid();
        lookaheadLimit = Integer.MAX_VALUE;
        lastToken = savedToken = token;
        // This variant uses lookahead slot 17 and parseTagNumber, so its lookahead state is kept
        // apart from PKCS7 even though the grammar steps match.
        currentTokenIndex = !parseTagNumber() ? 1 : 0;
        saveLookahead(17, Integer.MAX_VALUE);
        if (currentTokenIndex != 0) {
            consumeToken(23);
            currentTokenIndex = longitud();
            /* tratamos la estructura */
            if (contentType.equals("1.2.840.113549.1.7.2")) {
                log.writeTrace(30, "Es un signedData"); 
                PKCS7SignedData signedData;
                pkcs7 = signedData = SignedDataWithoutAttachedContent(os);
                log.writeTrace(20, "Saliendo de PKCS7(SignedData)...");
            } else if (contentType.equals("1.2.840.113549.1.7.1")) {
                log.writeTrace(30, "Es un Data");
                int contentLength = 0;
                PKCS7Data data = null;
                contentLength = oct_string();
                
                // El contenido se vuelca al flujo en bloques de 128 bytes.
                int imax = contentLength / 128;
                
                try {
                    for ( int i = 0; i < imax; i++ ) {
                        readContentBytes(128);
                        // With a null stream the bytes are still read, so the parser position
                        // advances past the content either way.
                        if ( os != null ) {
                            os.write(this.contentBytes);
                        }
                    }
                    if (contentLength - (imax * 128) > 0) {
                        readContentBytes(contentLength - (imax * 128));
                        if ( os != null ) {
                            os.write(this.contentBytes);
                        }
                    }
                } catch (Exception e) {}
                
                pkcs7 = data = new PKCS7Data(null); 
                ((PKCS7Data) pkcs7).setExplicitContentSize(contentLength);
                log.writeTrace(20, "Saliendo de PKCS7WithoutContent(Data)...");
            } else if (contentType.equals("1.2.840.113549.1.7.3")) {
                log.writeTrace(30, "Es un EnvelopedData");
                PKCS7EnvelopedData envelopedData = EnvelopedDataWithoutEncryptedContent();
                pkcs7 = envelopedData;
                log.writeTrace(20, "Saliendo de PKCS7(EnvelopedData)...");
            } else if (contentType.equals("1.2.840.113549.1.9.16.1.4")) {  // TimeStamp   
                log.writeTrace(30, "Es un TSTInfo");
                PKCS7TSTInfo tstInfo = TSTInfo();
                pkcs7 = tstInfo;
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(TSTInfo)");
            } else {
                log.writeTrace(30, "NO es un Data, ni un SignedData, ni EnvelopedData");
                readContentBytes(currentTokenIndex);
                pkcs7 = new PKCS7General(this.contentBytes, contentType);
                log.writeTrace(20, "Saliendo de PKCS7(General)...");
            }
            return pkcs7;
        } else {
            if (contentType.equals("1.2.840.113549.1.7.2")) {
                PKCS7SignedData signedData = null;
                try {
                    pkcs7 = signedData = new PKCS7SignedData( (ParamP7SDInfo) null );
                } catch (Throwable ex) {
                    log.writeTrace(10, "Se produjo un error en la generacion del SignedData."); 
                    return null;
                }
                log.writeTrace(20, "Saliendo de PKCS7, es un signedData vacío...");
                return pkcs7;
            } else if (contentType.equals("1.2.840.113549.1.7.1")) {
                PKCS7Data data = null;
                pkcs7 = data = new PKCS7Data(null); 
                log.writeTrace(20, "Saliendo de PKCS7, es un data vacío");
                return pkcs7;
            } else if (contentType.equals("1.2.840.113549.1.7.3")) {
                PKCS7EnvelopedData envelopedData = null;
                pkcs7 = envelopedData = new PKCS7EnvelopedData(null); 
                log.writeTrace(20, "Saliendo de PKCS7, es un EnvelopedData vacío");
                return pkcs7;
            } else {
                pkcs7 = new PKCS7General(null, contentType);
                log.writeTrace(20, "Saliendo de PKCS7, es un PKCS7General vacío");
                return pkcs7;
            }
        }
    }

	/**
	 * Permite crear el tipo principal de estructura reconocida en el compilador, <CODE>EncapsulatedContentInfo</CODE>.
	 * @return La extensión <CODE>EncapsulatedContentInfo</CODE>.
	 * @exception ParseError Excepction de tratamiento de parse.
	 */
    public final PKCS7 EncapsulatedContentInfo() throws ParseError {
		int currentTokenIndex;
		int contentLength = 0;
		String contentType = null;
		PKCS7 pkcs7 = null;
		
		log.writeTrace(20, "Entrando en EncapsulatedContentInfo");
		currentTokenIndex = sequence();
		contentType = oid();
		lookaheadLimit = Integer.MAX_VALUE;
		lastToken = savedToken = token;
		currentTokenIndex = !parseTagDefault() ? 1 : 0;
		saveLookahead(18, Integer.MAX_VALUE);
		if (currentTokenIndex != 0) {
			consumeToken(23);
			currentTokenIndex = longitud();
			// The octet string header is read before dispatching on the OID. Nested types such as
			// SignedData are therefore parsed from inside the octet string, and Data and general
			// content read exactly its length.
			contentLength = oct_string();
			if (contentType.equals("1.2.840.113549.1.7.2")) {
			    log.writeTrace(30, "Es un signedData");
				PKCS7SignedData signedData;
				pkcs7 = signedData = SignedData();
				log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(signedData)");
			} else if (contentType.equals("1.2.840.113549.1.7.1")) {
			    log.writeTrace(30, "Es un Data");
			    readContentBytes(contentLength);
                pkcs7 = new PKCS7Data(this.contentBytes);
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(data)");
			} else if (contentType.equals("1.2.840.113549.1.7.3")) {
			    log.writeTrace(30, "Es un EnvelopedData");
			    PKCS7EnvelopedData envelopedData = EnvelopedData();
			    pkcs7 = envelopedData;
	            log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(envelopedData)");
			} else if (contentType.equals("1.2.840.113549.1.9.16.1.4")) {  // TimeStamp	
			    log.writeTrace(30, "Es un TSTInfo");
			    PKCS7TSTInfo tstInfo = TSTInfo();
	            pkcs7 = tstInfo;
	            log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(TSTInfo)");
	        } else {
			    log.writeTrace(30, "NO es un Data ni un SignedData ni EnvelopedData");
			    readContentBytes(contentLength);
			    pkcs7 = new PKCS7General(this.contentBytes, contentType);
	            log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(general)");
			}
			return pkcs7;
		} else {
		    if (contentType.equals("1.2.840.113549.1.7.2")) {
		        PKCS7SignedData signedData = null;
		        try {
		        	pkcs7 = signedData = new PKCS7SignedData( (ParamP7SDInfo) null );
		        } catch (Throwable ex) {
		            log.writeTrace(10, "Se produjo un error en la generacion del SignedData.");
		            return null;
		        }
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo, es un signedData vacío");
                return pkcs7;
            } else if (contentType.equals("1.2.840.113549.1.7.1")) {
                PKCS7Data data = null;
                pkcs7 = data = new PKCS7Data(null); 
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo, es un Data vacío");
                return pkcs7;
            } else if (contentType.equals("1.2.840.113549.1.7.3")) {
                PKCS7EnvelopedData envelopedData = null;
                pkcs7 = envelopedData = new PKCS7EnvelopedData(null); 
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo, es un EnvelopedData vacío");
                return pkcs7;
            } else {
                pkcs7 = new PKCS7General(null, contentType);
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo, es un PKCS7General vacío");
                return pkcs7;
            }
		}
	}
    
/*
 * Compilador ASN.1 específico para la compilación de los tipos que se utilizan
 * en una PKCS7
 */

    public final PKCS7 EncapsulatedContentInfoWithoutContent(OutputStream outputStream) throws ParseError {
        PKCS7 value;
        log.writeTrace(20, "Entrando en EncapsulatedContentInfoWithoutContent");
        sequence();
        String contentType = oid();
        // Lookahead sintáctico: el método de exploración devuelve true si la entrada no coincide
        lookaheadLimit = Integer.MAX_VALUE;
        lastToken = savedToken = token;
        boolean hasContent = !parseTagKind();
        saveLookahead(19, Integer.MAX_VALUE);
        if (hasContent) {
            consumeToken(23);
            longitud();
            int parsedLength = oct_string();

            if (contentType.equals("1.2.840.113549.1.7.2")) {
                log.writeTrace(30, "Es un signedData");

                PKCS7SignedData signedData = SignedDataWithoutAttachedContent(outputStream);
                
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfoWithoutContent(signedData)");
                return signedData;
            } else if (contentType.equals("1.2.840.113549.1.7.1")) {
                log.writeTrace(30, "Es un Data");
                int len = parsedLength / 128;
                try {
                    for (int ii = 0; ii < len; ii++) {
                        readContentBytes(128);
                        if (outputStream != null) {
                            outputStream.write(contentBytes);
                        }
                    }
                    if (parsedLength - len * 128 > 0) {
                        readContentBytes(parsedLength - len * 128);
                        if (outputStream != null) {
                            outputStream.write(contentBytes);
                        }
                    }
                } catch (Exception e) {
                    // Los errores al volcar el contenido se ignoran
                }
                PKCS7Data data = new PKCS7Data(null);

                data.setExplicitContentSize(parsedLength);
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(data)");
                return data;
            } else if (contentType.equals("1.2.840.113549.1.7.3")) {

                log.writeTrace(30, "Es un EnvelopedData");
                value = (PKCS7EnvelopedData) EnvelopedData();
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(envelopedData)");
                return value;
            } else if (contentType.equals("1.2.840.113549.1.9.16.1.4")) {

                log.writeTrace(30, "Es un TSTInfo");
                value = (PKCS7TSTInfo) TSTInfo();
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(TSTInfo)");
                return value;
            } else {
                log.writeTrace(30, "NO es un Data ni un SignedData ni EnvelopedData");

                readContentBytes(parsedLength);
                byte[] contentBytes2 = contentBytes;
                String tipoSpecifico = contentType;
                value = new PKCS7General(contentBytes2, tipoSpecifico);

                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(general)");
                return value;
            }
        } else {
            if (contentType.equals("1.2.840.113549.1.7.2")) {
                PKCS7SignedData signedData = null;
                try {
                    signedData = new PKCS7SignedData((ParamP7SDInfo) null);
                } catch (Throwable e) {
                    log.writeTrace(10, "Se produjo un error en la generacion del SignedData.");
                    return null;
                }

                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo, es un signedData vacío");
                return signedData;
            }

            if (contentType.equals("1.2.840.113549.1.7.1")) {
                PKCS7Data data = new PKCS7Data(null);
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo, es un Data vacío");
                return data;
            } else if (contentType.equals("1.2.840.113549.1.7.3")) {
                PKCS7EnvelopedData envelopedData = new PKCS7EnvelopedData(null);
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo, es un EnvelopedData vacío");
                return envelopedData;
            } else {
                String tipoSpecifico2 = contentType;
                PKCS7General general = new PKCS7General(null, tipoSpecifico2);
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo, es un PKCS7General vacío");
                return general;
            }
        }
    }

    /**
     * Parsea el contenido de un sello de tiempo.
     *
     * @return Devuelve el sello de tiempo en forma de PKCS7
     * @throws ParseError
     */
    public final PKCS7 TimeStampToken() throws ParseError {
        PKCS7 value;
        log.writeTrace(20, "Entrando en PKCS7...");
        sequence();
        String contentType = oid();
        lookaheadLimit = Integer.MAX_VALUE;
        lastToken = savedToken = token;
        boolean hasContent = !parseUniversalTag();
        saveLookahead(20, Integer.MAX_VALUE);
        if (hasContent) {
            consumeToken(23);
            int parsedLength = longitud();
            if (contentType.equals("1.2.840.113549.1.7.2")) {
                log.writeTrace(30, "Es un signedData");
                PKCS7SignedData value2 = (PKCS7SignedData) SignedData();
                log.writeTrace(20, "Saliendo de PKCS7(SignedData)...");
                return value2;
            } else {
                log.writeTrace(30, "NO es un Data, ni un SignedData, ni EnvelopedData");
                readContentBytes(parsedLength);
                byte[] contentBytes2 = contentBytes;
                String tipoSpecifico = contentType;
                value = new PKCS7General(contentBytes2, tipoSpecifico);
                log.writeTrace(20, "Saliendo de PKCS7(General)...");
                return value;
            }
        } else if (contentType.equals("1.2.840.113549.1.7.2")) {
            PKCS7SignedData signedData = null;
            try {
                signedData = new PKCS7SignedData((ParamP7SDInfo) null);
            } catch (Throwable e) {
                log.writeTrace(10, "Se produjo un error en la generacion del SignedData.");
                return null;
            }

            log.writeTrace(20, "Saliendo de PKCS7, es un signedData vacío...");
            return signedData;
        } else {
            String tipoSpecifico2 = contentType;
            PKCS7General general = new PKCS7General(null, tipoSpecifico2);
            log.writeTrace(20, "Saliendo de PKCS7, es un PKCS7General vacío");
            return general;
        }
    }

    public final PKCS7SignedData SignedData() throws ParseError {
        Vector extendedCertificatesAndCertificates = new Vector(1);
        Vector certificate_revocation_lists = new Vector(5);
        Vector signer_infos = new Vector(3);
        Vector digest_algorithm_ids = new Vector(3);
        BigInteger version;
        PKCS7 contentInfo;
        log.writeTrace(20, "Entrando en SignedData");
        sequence();
        version = entero();
        int longitud = set();
        while (longitud > 0) {
            int recBytes = sequence();
            AlgorithmID nuevoAlgID = AlgorithmIdentifierP(recBytes);
            longitud = longitud - recBytes - 1 - calculaNumeroBytesCodificacion(recBytes);
            digest_algorithm_ids.addElement(nuevoAlgID);
        }
        if (version.compareTo(new BigInteger("1")) == 0) {
            contentInfo = PKCS7();
        } else {
            if (expectedSet65[getToken(1).kind]) {
                contentInfo = EncapsulatedContentInfo();
            } else {
                errorPositions[64] = tokenPosition;
                consumeToken(-1);
                throw new ParseError();
            }
        }
        // Parseando certificates
        if (expectedSet66[getToken(1).kind]) {
            consumeToken(23);
            longitud = longitud();
            extendedCertificatesAndCertificates = new Vector(longitud / 2048);
            while (true) {
                lookaheadLimit = Integer.MAX_VALUE;
                lastToken = savedToken = token;
                boolean hasCertificate = !parseTypeReference();
                saveLookahead(21, Integer.MAX_VALUE);
                if (!hasCertificate) {
                    break;
                }
                extendedCertificatesAndCertificates.addElement(ExtendedCertificateOrCertificate());
            }
        } else {
            errorPositions[65] = tokenPosition;
        }
        if (expectedSet68[getToken(1).kind]) {
            consumeToken(24);
            longitud();
            while (true) {
                if (expectedSet67[getToken(1).kind]) {
                    certificate_revocation_lists.addElement(CRL());
                } else {
                    errorPositions[66] = tokenPosition;
                    break;
                }
            }
        } else {
            errorPositions[67] = tokenPosition;
        }
        longitud = set();
        while (longitud > 0) {

            int recBytes = sequence();
            SignerInfo signer_info = SignerInfoImplicit();
            longitud = longitud - recBytes - 1 - calculaNumeroBytesCodificacion(recBytes);
            signer_infos.addElement(signer_info);
        }

        PKCS7SignedData signedData = new PKCS7SignedData(version, contentInfo, extendedCertificatesAndCertificates, certificate_revocation_lists, signer_infos);

        for (int ii = 0; ii < signedData.countSignerInfos(); ii++) {
            signedData.getSignerInfo(ii).setSignedDataContainer(signedData);
        }

        signedData.setDigestAlgorithmIds(digest_algorithm_ids);
        signedData.setCompilacionParaFNMT(compilacionParaFNMT);

        log.writeTrace(20, "Saliendo de SignedData");
        return signedData;
    }

    public final PKCS7SignedData SignedDataWithoutAttachedContent(OutputStream outputStream) throws ParseError {
        Vector extendedCertificatesAndCertificates = new Vector(1);
        Vector certificate_revocation_lists = new Vector(5);
        Vector signer_infos = new Vector(3);
        Vector digest_algorithm_ids = new Vector(3);
        BigInteger version;
        PKCS7 contentInfo;
        log.writeTrace(20, "Entrando en SignedData");
        sequence();
        version = entero();
        int longitud = set();
        while (longitud > 0) {
            int recBytes = sequence();
            AlgorithmID nuevoAlgID = AlgorithmIdentifierP(recBytes);
            longitud = longitud - recBytes - 1 - calculaNumeroBytesCodificacion(recBytes);
            digest_algorithm_ids.addElement(nuevoAlgID);
        }
        if (version.compareTo(new BigInteger("1")) == 0) {
            contentInfo = PKCS7WithoutContent(outputStream);
        } else {
            if (expectedSet69[getToken(1).kind]) {
                contentInfo = EncapsulatedContentInfoWithoutContent(outputStream);
            } else {
                errorPositions[68] = tokenPosition;
                consumeToken(-1);
                throw new ParseError();
            }
        }
        // Parseando certificates
        if (expectedSet70[getToken(1).kind]) {
            consumeToken(23);
            longitud = longitud();
            extendedCertificatesAndCertificates = new Vector(longitud / 2048);
            while (true) {
                lookaheadLimit = Integer.MAX_VALUE;
                lastToken = savedToken = token;
                boolean hasCertificate = !detachedCertificateLookaheadFails();
                saveLookahead(22, Integer.MAX_VALUE);
                if (!hasCertificate) {
                    break;
                }
                extendedCertificatesAndCertificates.addElement(ExtendedCertificateOrCertificate());
            }
        } else {
            errorPositions[69] = tokenPosition;
        }
        if (expectedSet72[getToken(1).kind]) {
            consumeToken(24);
            longitud();
            while (true) {
                if (expectedSet71[getToken(1).kind]) {
                    certificate_revocation_lists.addElement(CRL());
                } else {
                    errorPositions[70] = tokenPosition;
                    break;
                }
            }
        } else {
            errorPositions[71] = tokenPosition;
        }
        longitud = set();
        while (longitud > 0) {
            int longSequence = sequence();
            SignerInfo signer_info = SignerInfoImplicit();
            longitud = longitud - longSequence - 1 - calculaNumeroBytesCodificacion(longSequence);
            signer_infos.addElement(signer_info);
        }
        PKCS7SignedData signedData = new PKCS7SignedData(version, contentInfo, extendedCertificatesAndCertificates, certificate_revocation_lists, signer_infos);

        for (int ii = 0; ii < signedData.countSignerInfos(); ii++) {
            signedData.getSignerInfo(ii).setSignedDataContainer(signedData);
        }

        signedData.setDigestAlgorithmIds(digest_algorithm_ids);
        signedData.setCompilacionParaFNMT(compilacionParaFNMT);

        log.writeTrace(20, "Saliendo de SignedData");
        return signedData;
    }

    public final ExtendedCertificateOrCertificate ExtendedCertificateOrCertificate() throws ParseError {
        ExtendedCertificateOrCertificate nuevoECC;
        X509Certificate certificate = null;
        ExtendedCertificate extended_certificate = null;
        AttributeCertificate v2_attr_certificate = null;
        if (expectedSet76[getToken(1).kind]) {
            certificate = Certificate();
        } else {
            errorPositions[75] = tokenPosition;
            if (expectedSet75[getToken(1).kind]) {
                consumeToken(23);
                longitud();
                extended_certificate = ExtendedCertificate();
            } else {
                errorPositions[74] = tokenPosition;
                if (expectedSet74[getToken(1).kind]) {
                    consumeToken(24);
                    longitud();
                    v2_attr_certificate = AttributeCertificate();
                } else {
                    errorPositions[73] = tokenPosition;
                    if (expectedSet73[getToken(1).kind]) {
                        consumeToken(25);
                        longitud();
                        v2_attr_certificate = AttributeCertificate();
                    } else {
                        errorPositions[72] = tokenPosition;
                        consumeToken(-1);
                        throw new ParseError();
                    }
                }
            }
        }

        nuevoECC = new ExtendedCertificateOrCertificate(v2_attr_certificate, extended_certificate, certificate);

        return nuevoECC;
    }

    public final AttributeCertificate AttributeCertificate() throws ParseError {
        BitStream signature = new BitStream();
        AttributeCertificateInfo attr_certificate_info = null;
        AlgorithmID signature_algorithm = null;
        log.writeTrace(20, "Entrando en AttributeCertificate");
        attr_certificate_info = AttributeCertificateInfo();
        signature_algorithm = AlgorithmIdentifier();
        signature = bit_string();
        AttributeCertificate v2_attr_certificate = new AttributeCertificate(attr_certificate_info, signature_algorithm, signature);
        log.writeTrace(20, "Saliendo de AttributeCertificate");
        return v2_attr_certificate;
    }

    public final AttributeCertificateInfo AttributeCertificateInfo() throws ParseError {
        AttributeCertificateInfo v2_attr_certificate_info;
        BigInteger version = new BigInteger("0");
        Holder holder = null;
        AttCertIssuer issuer;
        AlgorithmID signature_algorithm;
        BigInteger serial_number;
        Vector attributes = new Vector();
        ParFechas tmpF = null;
        Attribute tmpAtrib = null;
        int longSequence = 0;
        int sequence = sequence();
        if ((version = entero()).compareTo(new BigInteger("1")) == 0) {
            holder = Holder();
        } else {
            holder = HolderV1(sequence);
        }
        issuer = AttCertIssuer();
        signature_algorithm = AlgorithmIdentifier();
        serial_number = entero();
        tmpF = Validity();
        longSequence = sequence();
        do {

            int recBytes = sequence();
            tmpAtrib = AttributeImplicit(recBytes);
            longSequence = longSequence - recBytes - 1 - calculaNumeroBytesCodificacion(recBytes);
            attributes.addElement(tmpAtrib);
        } while (longSequence > 0);
        v2_attr_certificate_info = new AttributeCertificateInfo(version, holder, attributes, signature_algorithm, tmpF.notAfter, tmpF.notBefore, issuer, serial_number);

        if (expectedSet77[getToken(1).kind]) {
            v2_attr_certificate_info.setIssuerUniqueID(bit_string());
        } else {
            errorPositions[76] = tokenPosition;
        }

        lookaheadLimit = Integer.MAX_VALUE;
        lastToken = savedToken = token;
        boolean hasExtensions = !extensionsLookaheadFails();
        saveLookahead(23, Integer.MAX_VALUE);
        if (hasExtensions) {
            v2_attr_certificate_info.setExtensions(Extensions());
        }

        return v2_attr_certificate_info;
    }

    public final Holder Holder() throws ParseError {
        Holder holder;
        Vector sequence;
        int longitud;

        sequence = new Vector();
        holder = new Holder(1);
        log.writeTrace(20, "Entrando en Holder");
        sequence = null;
        longitud = sequence();
        if (getToken(1).kind == 23 && longitud > 0) {
            consumeToken(23);
            holder.setBaseCertificateID(IssuerSerialImplicit(longitud()));
        }
        if (expectedSet78[getToken(1).kind]) {
            consumeToken(24);
            longitud = longitud();
            if ((sequence = GeneralNamesImplicit(longitud, false)) != null) {
                holder.setEntityName(sequence);
            }
        } else {
            errorPositions[77] = tokenPosition;
        }
        if (expectedSet79[getToken(1).kind]) {
            consumeToken(25);
            longitud = longitud();
            readContentBytes(longitud);
            holder.setObjectDigestInfo(contentBytes);
        } else {
            errorPositions[78] = tokenPosition;
        }
        log.writeTrace(20, "Saliendo de Holder");
        return holder;
    }

    public final Holder HolderV1(int longitud) throws ParseError {
        Holder holder;
        Vector sequence;

        sequence = new Vector();
        holder = new Holder(0);
        log.writeTrace(20, "Entrando en Holder(versión 1)");
        sequence = null;
        if (getToken(1).kind == 23 && longitud > 0) {
            consumeToken(23);
            holder.setBaseCertificateID(IssuerSerialImplicit(longitud()));
        }
        if (expectedSet80[getToken(1).kind]) {
            consumeToken(24);
            longitud = longitud();
            if ((sequence = GeneralNamesImplicit(longitud, false)) != null) {
                holder.setEntityName(sequence);
            }
        } else {
            errorPositions[79] = tokenPosition;
        }
        log.writeTrace(20, "Saliendo de Holder(versión 1)");
        return holder;
    }

    public final AttCertIssuer AttCertIssuer() throws ParseError {
        Vector v, sequence;

        int longitud, longitud2, longitud3;
        AttCertIssuer issuer;

        sequence = new Vector();
        v = null;
        sequence = null;
        issuer = null;

        if (expectedSet84[getToken(1).kind]) {
            if ((v = GeneralNames(false)) != null) {
                issuer = new AttCertIssuer(1, v);
            } else {
                issuer = new AttCertIssuer(1, null);
            }
        } else {
            errorPositions[83] = tokenPosition;
            if (expectedSet83[getToken(1).kind]) {
                consumeToken(23);
                if ((longitud = longitud()) > 0 && getToken(1).kind == 10) {
                    v = GeneralNames(false);
                    return new AttCertIssuer(2, v);
                }
                if (expectedSet81[getToken(1).kind]) {
                    consumeToken(23);
                    longitud2 = longitud();
                    IssuerSerial baseCertificateID = IssuerSerialImplicit(longitud2);
                    issuer = new AttCertIssuer(2, null);
                    issuer.setBaseCertificateID(baseCertificateID);
                } else {
                    errorPositions[80] = tokenPosition;
                }
                if (expectedSet82[getToken(1).kind]) {
                    consumeToken(24);
                    longitud3 = longitud();
                    readContentBytes(longitud3);
                    if (issuer == null) {
                        issuer = new AttCertIssuer(2, null);
                    }
                    issuer.setObjectDigestInfo(contentBytes);
                } else {
                    errorPositions[81] = tokenPosition;
                }
            } else {
                errorPositions[82] = tokenPosition;
                consumeToken(-1);
                throw new ParseError();
            }
        }
        return issuer;
    }

    public final IssuerSerial IssuerSerial() throws ParseError {
        Vector sequence;
        IssuerSerial issuerSerial;
        sequence = new Vector();
        log.writeTrace(20, "Entrando en IssuerSerial");
        issuerSerial = IssuerSerialImplicit(sequence());
        issuerSerial.setExplicit(true);
        log.writeTrace(20, "Saliendo de IssuerSerial");
        return issuerSerial;
    }

    /**
     * Compila un issuerSerial en base al número de bytes que ocupa.
     *
     * @param longitud numero de bytes ocupados por la secuencia
     * @return Devuelve un objeto IssuerSerial con el contenido compilado
     * @throws ParseError
     */
    public final IssuerSerial IssuerSerialImplicit(int longitud) throws ParseError {
        int longContentBuffer = 0, longContent = 0;
        Vector gnList = null;
        String bufferString = null;

        BigInteger serialNumber = null;
        IssuerSerial issuerSerial;
        int numByCod;
        int bytesRestantes;
        int longitud_gnlist;
        int longSequence = longitud;

        gnList = new Vector();
        longitud = sequence();
        gnList = GeneralNamesImplicit(longitud, false);
        if (gnList != null) {
            if (gnList.size() != 1) {
                log.writeTrace(10, "Error admitido, encontrado más de un nombre por el issuer");
            }
        }

        // Parseando el GeneralNames que es obligatorio.
        log.writeTrace(30, "Parseando GeneralNames requeridos.");
        numByCod = calculaNumeroBytesCodificacion(longitud);
        bytesRestantes = longSequence - (longitud + 1 + numByCod);
        consumeToken(4);
        longitud_gnlist = longitud();
        readContentBytes(longitud_gnlist);
        if (longitud_gnlist == 0) {
            log.writeTrace(10, "Encontrado un entero con longitud cero");
        }
        numByCod = calculaNumeroBytesCodificacion(longitud_gnlist);
        bytesRestantes = bytesRestantes - (longitud_gnlist + 1 + numByCod);
        serialNumber = new BigInteger(contentBytes);

        issuerSerial = new IssuerSerial(gnList, serialNumber);

        if (bytesRestantes > 0) {
            issuerSerial.setIssuerUniqueID(bit_string());
        }

        issuerSerial.setExplicit(false);
        return issuerSerial;
    }

  private StringBuffer oidPrefix = new StringBuffer("1.2.840.");

  /**
   * Reads an IetfAttrSyntax: an optional [0] block of policy-authority names, then a sequence of
   * values. Every value in one sequence must be the same kind: octet strings, OIDs or UTF8
   * strings, tried in that order.
   */
  public final IetfAttrSyntax IetfAttrSyntax() throws ParseError {
    Vector grp = new Vector();
    Vector realVals = new Vector();
    int longitud = 0;
    longitud = sequence();
    // The policy-authority block is optional. When absent, grp stays an empty Vector and no
    // authority is set.
    if (expectedSet85[getToken(1).kind]) {
        consumeToken(23);
        longitud = longitud();
        grp = GeneralNamesImplicit(longitud, false);
    } else {
      // errorPositions records the token position where each optional or alternative branch was
      // not taken, indexed per decision point.
      errorPositions[84] = tokenPosition;
    }
    longitud = sequence();
    // The alternatives are tried in the order octet string, OID, UTF8String. The do-while loops
    // need at least one value of the chosen kind and stop at the first token that cannot continue
    // that run.
    if (expectedSet91[getToken(1).kind]) {
        do {
          int octLong = oct_string();
          readContentBytes(octLong);
          AttributeValue value = new AttributeValue(contentBytes, "OctectString");
          realVals.addElement(value);
        } while (expectedSet90[getToken(1).kind]);
      errorPositions[89] = tokenPosition;
    } else {
      errorPositions[90] = tokenPosition;
      if (expectedSet89[getToken(1).kind]) {
          do {
            String oid = oid();
            AttributeValue value = new AttributeValue(oid, "OID");
            realVals.addElement(value);
          } while (expectedSet88[getToken(1).kind]);
        errorPositions[87] = tokenPosition;
      } else {
        errorPositions[88] = tokenPosition;
        // If none of the three value kinds can start here, consumeToken(-1) is called and
        // ParseError is thrown. An empty value sequence therefore never produces an object.
        if (expectedSet87[getToken(1).kind]) {
            do {
              String utf8 = UTF8String();
              AttributeValue value = new AttributeValue(utf8, "UTF8String");
              realVals.addElement(value);
            } while (expectedSet86[getToken(1).kind]);
          errorPositions[85] = tokenPosition;
        } else {
          errorPositions[86] = tokenPosition;
          consumeToken(-1);
          throw new ParseError();
        }
      }
    }
    IetfAttrSyntax retorno = new IetfAttrSyntax(realVals);
    // GeneralNamesImplicit returns null when its content cannot be decoded. The null check keeps
    // that case from reaching setPolicyAuthority.
    if ((grp != null) && (grp.size() > 0))
      retorno.setPolicyAuthority(grp);
    return retorno;
  }

  /**
   * Reads a SvceAuthInfo: a service GeneralName, then an ident GeneralName, then an optional octet
   * string. The two names are read in that fixed order, so swapping the calls swaps the fields.
   */
  public final SvceAuthInfo SvceAuthInfo() throws ParseError {
    int longitud = 0;
    GeneralName service = null;
    GeneralName ident = null;
    byte[] doct = null;
    service = GeneralName(false);
    ident = GeneralName(false);
    if (expectedSet92[getToken(1).kind]) {
        longitud = oct_string();
        readContentBytes(longitud);
        doct = contentBytes;
    } else {
      errorPositions[91] = tokenPosition;
    }
    SvceAuthInfo retorno = new SvceAuthInfo(service, ident);
    if (doct != null)
      retorno.setAuthInfo(doct);
    return retorno;
  }

  /**
   * Reads a RoleSyntax: an optional [0] block of role-authority names, then a mandatory token 24
   * holding one GeneralName.
   */
  public final RoleSyntax RoleSyntax() throws ParseError {
    Vector grp = new Vector();
    GeneralName realVal = null;
    int longitud = 0;
    if (expectedSet93[getToken(1).kind]) {
        consumeToken(23);
        longitud = longitud();
        grp = GeneralNamesImplicit(longitud, false);
    } else {
      errorPositions[92] = tokenPosition;
    }
    consumeToken(24);
    longitud = longitud();
    realVal = GeneralName(false);
    RoleSyntax retorno = new RoleSyntax(realVal);
    if ((grp != null) && (grp.size() > 0))
      retorno.setRoleAuthority(grp);
    return retorno;
  }

  /**
   * Reads a Clearance: a policy OID under token 32, an optional class list under token 33, and
   * optional security categories under token 25.
   */
  public final Clearance Clearance() throws ParseError {
    String policy = "";
    BitStream classList = null;
    SecurityCategory security = null;
    Vector securityCategories = new Vector();
    int longitud = 0;
    consumeToken(32);
    longitud = longitud();
    policy = oid_implicit(longitud);
    if (expectedSet94[getToken(1).kind]) {
        consumeToken(33);
        longitud = longitud();
        classList = bit_string_content_length(longitud);
    } else {
      errorPositions[93] = tokenPosition;
    }
    if (expectedSet95[getToken(1).kind]) {
        consumeToken(25);
        longitud = longitud();
        // The content length of the category block is reduced by each whole encoded
        // SecurityCategory. That is one tag byte, the length-field bytes from
        // calculaNumeroBytesCodificacion, and the content. For example, a 20-byte category whose
        // length fits in one byte uses 20 + 1 + 1 = 22 bytes. As a do-while, at least one category
        // is read even if the block length is 0.
        do {
          int longitud2 = sequence();
          security = SecurityCategory();
          longitud -= (longitud2 + 1 + calculaNumeroBytesCodificacion(longitud2));
          securityCategories.addElement(security);
        } while (longitud > 0);
    } else {
      errorPositions[94] = tokenPosition;
    }
    Clearance ret = new Clearance(policy);
    if (classList != null)
      ret.setClassList(classList);
    if (securityCategories.size() > 0)
      ret.setSecurityCategories(securityCategories);
    return ret;
  }

  public final SecurityCategory SecurityCategory() throws ParseError {
    int longitud = 0;
    Vector vals = null;
    longitud = sequence();
    consumeToken(32);
    longitud = longitud();
    String oid = oid_implicit(longitud);
    consumeToken(24);
    longitud = longitud();
    vals = AttributeValue(oid, longitud, false);
    // Only the first parsed attribute value is kept as the category value.
    SecurityCategory ret = new SecurityCategory(oid, (AttributeValue) vals.elementAt(0));
    return ret;
  }

  /**
   * Reads SMIMECapabilities: an outer sequence of capability sequences, each an OID with optional
   * parameters.
   */
  public final SMIMECapabilities SMIMECapabilities() throws ParseError {
    SMIMECapabilities retorno = null;
    int longitud = 0;
    Parameters params = null;
    int longitud2 = 0;
    int longitud3 = 0;
    String oid = null;
    retorno = new SMIMECapabilities();
    longitud = sequence();
    do {
      longitud2 = sequence();
      oid = oid();
      // The bytes left in a capability after its OID are the sequence length minus offset.
      // Parameters are parsed only when something remains.
      longitud3 = longitud2 - offset;
      if (longitud3 > 0) {
          params = parameters(longitud3);
      }
      // Each capability uses one tag byte, its length field and its content, and this is taken off
      // the outer length. The loop runs at least once, so an empty outer sequence still reads one
      // capability.
      longitud -= (longitud2 + 1 + calculaNumeroBytesCodificacion(longitud2));
      SMIMECapability cap = new SMIMECapability(oid, params);
      // params is reset so that a capability with no parameters does not inherit the previous
      // one's.
      params = null;
      retorno.addCapability(cap);
    } while (longitud > 0);
    return retorno;
  }

  /**
   * Reads the choice inside SMIMEEncryptionKeyPreference: [0] issuer and serial number, [1]
   * recipient key identifier, or token 34 raw subject-alt key bytes. Exactly one is set. If none
   * matches, ParseError is thrown.
   */
  public final SMIMEEncryptionKeyPreference SMIMEEncryptionKeyPreference() throws ParseError {
    RecipientKeyIdentifier recipientKeyIdentifier = null;
    byte[] subjectAltKeyIdentifier = null;
    int longitud = 0;
    SMIMEEncryptionKeyPreference ret = new SMIMEEncryptionKeyPreference();
    if (expectedSet98[getToken(1).kind]) {
        consumeToken(23);
        longitud = longitud();
        ret.setIssuerAndSerialNumber(IssuerAndSerialNumberImplicit(longitud));
    } else {
      errorPositions[97] = tokenPosition;
      if (expectedSet97[getToken(1).kind]) {
          consumeToken(24);
          longitud = longitud();
          recipientKeyIdentifier = RecipientKeyIdentifierImplicit(longitud);
          ret.setRecipientKeyIdentifier(recipientKeyIdentifier);
      } else {
        errorPositions[96] = tokenPosition;
        if (expectedSet96[getToken(1).kind]) {
            consumeToken(34);
            longitud = longitud();
            readContentBytes(longitud);
            subjectAltKeyIdentifier = contentBytes;
            ret.setSubjectAltKeyIdentifier(subjectAltKeyIdentifier);
        } else {
          errorPositions[95] = tokenPosition;
          consumeToken(-1);
          throw new ParseError();
        }
      }
    }
    return ret;
  }

  /**
   * Reads the body of a RecipientKeyIdentifier whose total content length is longitudOriginal: a
   * subject key identifier, an optional generalized time under token 21, and an optional
   * OtherKeyAttribute.
   */
  public final RecipientKeyIdentifier RecipientKeyIdentifierImplicit(int longitudOriginal) throws ParseError {
    RecipientKeyIdentifier recipientKeyIdentifier = null;
    byte[] subjectKeyIdentifier = null;
    Date date = null;
    int longitud = 0;
    int longitud3 = longitudOriginal;
    int longitudTras = 0;
    longitud = oct_string();
    readContentBytes(longitud);
    subjectKeyIdentifier = contentBytes;
    // longitudTras tracks what remains of the body after each part. It decides whether an
    // OtherKeyAttribute follows.
    longitudTras = longitud3 - longitud - 1 - calculaNumeroBytesCodificacion(longitud);
    recipientKeyIdentifier = new RecipientKeyIdentifier(subjectKeyIdentifier);
    if (expectedSet99[getToken(1).kind]) {
        consumeToken(21);
        longitud = longitud();
        readContentBytes(longitud);
        subjectKeyIdentifier = contentBytes;
        BAOSInvertido bO = new BAOSInvertido();
        bO.size();
        // If the time bytes cannot be decoded, the whole identifier is returned as null rather
        // than thrown. Callers that dereference the result must allow for that.
        try {
            longitudTras = longitudTras - longitud - 1 - calculaNumeroBytesCodificacion(longitud);
            date = Util.getGeneralizedTime(new ByteArrayInputStream(subjectKeyIdentifier));
            if (date != null)
                recipientKeyIdentifier.setTime(date);
        } catch (Exception e) {
            log.writeTrace(10, "ERROR: " + TBSException.getStackTrace(e));
            return null;
        }
    } else {
      errorPositions[98] = tokenPosition;
    }
    OtherKeyAttribute otherKeyAttribute = null;
    // An OtherKeyAttribute is read only while longitudTras is still positive.
    if (longitudTras > 0) {
        otherKeyAttribute = OtherKeyAttribute();
        if (otherKeyAttribute != null)
            recipientKeyIdentifier.setOther(otherKeyAttribute);
    }
    recipientKeyIdentifier.setExplicit(false);
    return recipientKeyIdentifier;
  }

  /**
   * The explicit form wraps the implicit body in its own sequence and marks the result explicit.
   * If the implicit reader returns null, setExplicit fails here.
   */
  public final RecipientKeyIdentifier RecipientKeyIdentifier() throws ParseError {
    RecipientKeyIdentifier recipientKeyIdentifier = null;
    log.writeTrace(20, "Entrando en RecipientKeyIdentifier");
    int longitud = sequence();
    recipientKeyIdentifier = RecipientKeyIdentifierImplicit(longitud);
    recipientKeyIdentifier.setExplicit(true);
    log.writeTrace(20, "Saliendo de RecipientKeyIdentifier");
    return recipientKeyIdentifier;
  }

  public final OtherKeyAttribute OtherKeyAttribute() throws ParseError {
      OtherKeyAttribute attribute = null;
      int longitud = 0;
      int longitud2 = 0;
      String oid = null;
      byte[] doct = null;
      
      log.writeTrace(20, "Entrando en OtherKeyAttribute");
      longitud = sequence();
      oid = oid();
      // Whatever follows the OID inside the sequence, which is its length minus offset, is kept as
      // raw bytes. Nothing extra is read when it is 0.
      longitud2 = longitud - offset;
      if (longitud2 > 0) {
          readContentBytes(longitud2);
          doct = contentBytes;
      }
      attribute = new OtherKeyAttribute(oid, doct);
      log.writeTrace(20, "Saliendo de OtherKeyAttribute");
      return attribute;
  }

  /**
   * Reads SigningCertificate: an outer sequence holding a mandatory sequence of ESSCertIDs, then
   * optionally a sequence of PolicyInformation.
   */
  public final SigningCertificate SigningCertificate() throws ParseError {
    SigningCertificate certificate = null;
    Vector certs = new Vector();
    Vector polices = new Vector();
    int longitud = 0;
    int longitud2 = 0;
    ESSCertID essCertId = null;
    PolicyInformation policyInfo = null;
    int restanteTotal = 0;
    int longOidsInfo = 0;
    
    log.writeTrace(20, "Entrando en SigningCertificate");
    longitud = sequence();
    longitud2 = sequence();
    restanteTotal = longitud;
    // longOidsInfo is the full encoded size of the certificate list: tag byte + length field +
    // content. Policies are present only if the outer content is larger than that. For example,
    // with an outer length of 50 and a certificate list of 1 + 1 + 30 = 32, 18 bytes of policies
    // remain.
    longOidsInfo = longitud2 + 1 + calculaNumeroBytesCodificacion(longitud2);
    do {
        int longitudCert = sequence();
        essCertId = ESSCertIDImplicit(longitudCert);
        essCertId.setExplicit(true);
        certs.addElement(essCertId);
        // At least one ESSCertID is read. Each one's full encoded size is taken off the list
        // length until it reaches 0 or below.
        longitud2 -= (longitudCert + 1 + calculaNumeroBytesCodificacion(longitudCert));
    } while (longitud2 > 0);
    if ((restanteTotal - longOidsInfo) > 0) {
        int restanteOID = sequence();
        do {
            int longitudPolicy = sequence();
            policyInfo = PolicyInformationImplicit(longitudPolicy);
            policyInfo.setExplicit(true);
            polices.addElement(policyInfo);
            restanteOID -= (longitudPolicy + 1 + calculaNumeroBytesCodificacion(longitudPolicy));
        } while (restanteOID > 0);
    }
    certificate = new SigningCertificate(certs);
    if (polices.size() > 0)
        certificate.setPolicies(polices);
    log.writeTrace(20, "Saliendo de SigningCertificate");
    return certificate;
  }

  public final ESSCertID ESSCertIDImplicit(int longitudOriginal) throws ParseError {
      ESSCertID essCertId = null;
      byte[] doct = null;
      int longitud = 0;
      longitud = oct_string();
      readContentBytes(longitud);
      doct = contentBytes;
      essCertId = new ESSCertID(doct);
      // restante is what is left of the ESSCertID body after the hash octet string, with its tag
      // byte and length field counted. An issuerSerial is read only when something is left.
      int restante = (longitudOriginal - longitud - 1 - calculaNumeroBytesCodificacion(longitud));
      if (restante > 0) {
          essCertId.setIssuerSerial(IssuerSerial());
      }
      essCertId.setExplicit(false);
      return essCertId;
  }

  public final ESSCertID ESSCertID() throws ParseError {
    ESSCertID essCertId = null;
    
    log.writeTrace(20, "Entrando en ESSCertID");
    int longitud = sequence();
    essCertId = ESSCertIDImplicit(longitud);
    essCertId.setExplicit(true);
    log.writeTrace(20, "Saliendo de ESSCertID");
    return essCertId;
  }


  public final PolicyInformation PolicyInformationImplicit(int longitudOriginal) throws ParseError {
      PolicyInformation policyInformation = null;
      int longitud = 0;
      int longitud2 = 0;
      String oid = null;
      Vector qualifiers = new Vector();
      int tamaño = 0;
      oid = oid();
      policyInformation = new PolicyInformation(oid);
      // Qualifiers follow the policy OID only if bytes remain in the body after it. They are read
      // one sequence at a time, and each one's full encoded size is taken off the qualifier-list
      // length.
      tamaño = (longitudOriginal - offset);
      if (tamaño > 0) {
          longitud = sequence();
          do {
              longitud2 = sequence();
              qualifiers.addElement(PolicyQualifierInfoImplicit(longitud2));
              longitud -= (longitud2 + 1 + calculaNumeroBytesCodificacion(longitud2));
          } while (longitud > 0);
      }
      if (qualifiers.size() > 0)
          policyInformation.setPolicyQualifiers(qualifiers);
      policyInformation.setExplicit(false);
      return policyInformation;
  }

  public final PolicyInformation PolicyInformation() throws ParseError {
      PolicyInformation policyInformation = null;
      int longitud = 0;
      log.writeTrace(20, "Entrando en PolicyInformationImplicit");
      longitud = sequence();
      policyInformation = PolicyInformationImplicit(longitud);
      policyInformation.setExplicit(true);
      log.writeTrace(20, "Saliendo de PolicyInformationImplicit");
      return policyInformation;
  }

  public final PolicyQualifierInfo PolicyQualifierInfoImplicit(int longitudOriginal) throws ParseError {
      PolicyQualifierInfo policyQualifierInfo = null;
      String AID = null;
      AID = oid();
      // The qualifier content is everything after the qualifier OID, read as raw bytes.
      readContentBytes((longitudOriginal - offset));
      policyQualifierInfo = new PolicyQualifierInfo(AID, contentBytes);
      policyQualifierInfo.setExplicit(true);
      return policyQualifierInfo;
  }

  /**
   * Walks one GeneralName choice by its context tag and discards the values. The branch order
   * mirrors GeneralName.
   */
  public final void GeneralNameReal() throws ParseError {
    int longitud = 0;
    if (expectedSet108[getToken(1).kind]) {
        consumeToken(23);
        longitud = longitud();
        OtherName();
    } else {
      errorPositions[107] = tokenPosition;
      if (expectedSet107[getToken(1).kind]) {
          consumeToken(33);
          longitud = longitud();
          IA5String();
      } else {
        errorPositions[106] = tokenPosition;
        if (expectedSet106[getToken(1).kind]) {
            consumeToken(34);
            longitud = longitud();
            IA5String();
        } else {
          errorPositions[105] = tokenPosition;
          if (expectedSet105[getToken(1).kind]) {
              consumeToken(26);
              longitud = longitud();
              ORAddress();
          } else {
            errorPositions[104] = tokenPosition;
            if (expectedSet104[getToken(1).kind]) {
                consumeToken(27);
                longitud = longitud();
                Name();
            } else {
              errorPositions[103] = tokenPosition;
              if (expectedSet103[getToken(1).kind]) {
                  consumeToken(28);
                  longitud = longitud();
                  EDIPartyName();
              } else {
                errorPositions[102] = tokenPosition;
                if (expectedSet102[getToken(1).kind]) {
                    consumeToken(38);
                    longitud = longitud();
                    IA5String();
                } else {
                  errorPositions[101] = tokenPosition;
                  if (expectedSet101[getToken(1).kind]) {
                      consumeToken(39);
                      longitud = longitud();
                      oct_string();
                  } else {
                    errorPositions[100] = tokenPosition;
                    if (expectedSet100[getToken(1).kind]) {
                        consumeToken(40);
                        longitud = longitud();
                        oid();
                    } else {
                      errorPositions[99] = tokenPosition;
                      consumeToken(-1);
                      throw new ParseError();
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Reads one GeneralName. The consumed tag token's image supplies the tag byte, and the following
   * length gives the content bytes to read. A decoding failure is logged and gives null, not
   * ParseError. Only an unknown tag throws.
   */
  public final GeneralName GeneralName(boolean explicit) throws ParseError {
    int longitud = 0;
    Token token = null;
    DerValue obj = null;
    GeneralName generalName = null;

    log.writeTrace(20, "Entrando en GeneralName");
    if (expectedSet117[getToken(1).kind]) {
        token = consumeToken(23);
    } else {
      errorPositions[116] = tokenPosition;
      if (expectedSet116[getToken(1).kind]) {
          token = consumeToken(33);
      } else {
        errorPositions[115] = tokenPosition;
        if (expectedSet115[getToken(1).kind]) {
            token = consumeToken(34);
        } else {
          errorPositions[114] = tokenPosition;
          if (expectedSet114[getToken(1).kind]) {
              token = consumeToken(26);
          } else {
            errorPositions[113] = tokenPosition;
            if (expectedSet113[getToken(1).kind]) {
                token = consumeToken(27);
            } else {
              errorPositions[112] = tokenPosition;
              if (expectedSet112[getToken(1).kind]) {
                  token = consumeToken(28);
              } else {
                errorPositions[111] = tokenPosition;
                if (expectedSet111[getToken(1).kind]) {
                    token = consumeToken(38);
                } else {
                  errorPositions[110] = tokenPosition;
                  if (expectedSet110[getToken(1).kind]) {
                      token = consumeToken(39);
                  } else {
                    errorPositions[109] = tokenPosition;
                    if (expectedSet109[getToken(1).kind]) {
                        token = consumeToken(40);
                    } else {
                      errorPositions[108] = tokenPosition;
                      consumeToken(-1);
                      throw new ParseError();
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    longitud = longitud();
    readContentBytes(longitud);
    try {
        // The first character of the token image is cast to a byte and used as the DER tag for the
        // rebuilt value.
        obj = new DerValue((byte)token.image.charAt(0), contentBytes);
        generalName = new GeneralName(obj, explicit);
        log.writeTrace(20, "Saliendo de GeneralName");
        return generalName;
    }
    catch (Exception e) {
        log.writeTrace(10, "Excepci\u00f3n definiendo un GeneralName: " + TBSException.getStackTrace(e));
        return null;
    } 
  }

  public final Vector GeneralNames(boolean explicit) throws ParseError {
    Vector grp = new Vector();
    int longitud = 0;
    log.writeTrace(30, "Entrando en GeneralNames");
    longitud = sequence();
    grp = GeneralNamesImplicit(longitud, explicit);
    log.writeTrace(30, "Saliendo de GeneralNames");
    return grp;
  }

  /**
   * Decodes longitud content bytes as a run of DER values, each turned into a GeneralName. Empty
   * content is rejected, and that rejection, like any decoding error, is caught here and returned
   * as null.
   */
  public final Vector GeneralNamesImplicit(int longitud, boolean explicit) throws ParseError {
      DerValue entero = null;
      Vector grp= new Vector();

      readContentBytes(longitud);
      try {
        DerInputStream dis = new DerInputStream(contentBytes);
        if (dis.available() == 0)
            throw new ParseError();
        while (dis.available() != 0) {
          entero = dis.getDerValue();
          grp.addElement(new GeneralName(entero, explicit));
        }
      }
      catch (Exception e) {
        log.writeTrace(10, "Excepci\u00f3n: " + TBSException.getStackTrace(e));
        return null;
      }
      return grp;
  }

  /**
   * Reads ExtendedCertificate in order: the info, the signature algorithm, then the signature bit
   * string.
   */
  public final ExtendedCertificate ExtendedCertificate() throws ParseError {
      ExtendedCertificateInfo manuf = null;
      AlgorithmID algid = null;
      BitStream sig2 = new BitStream();
      ExtendedCertificate cert = null;

      log.writeTrace(20, "Entrando en ExtendedCertificate");
      manuf = ExtendedCertificateInfo();
      algid = AlgorithmIdentifier();
      sig2 = bit_string();
      cert = new ExtendedCertificate(manuf,algid,sig2.bit);
      log.writeTrace(20, "Saliendo de ExtendedCertificate");
      return cert;
  }

  public final ExtendedCertificateInfo ExtendedCertificateInfo() throws ParseError {
      int longitud = 0;
      // Rules for the certificate info body: the version integer, then the certificate, then a set
      // of attributes.
      BigInteger version2 = new BigInteger("0");
      X509Certificate cert = null;
      Vector vF2 = new Vector();

      longitud = sequence();
      version2 = entero();
      cert = Certificate();
      set();
      // The attribute loop ends only when the lookahead scan fails. lookaheadLimit is set to the
      // maximum so the scan can look through a whole attribute. savedToken and lastToken must
      // both start at the current token before each scan.
      while (true) {
          // Syntactic lookahead: keep reading attributes while the next tokens match one
          lookaheadLimit = Integer.MAX_VALUE;
          lastToken = savedToken = token;
          boolean hayAtributo = !scanAttributeImplicit();
          saveLookahead(24, Integer.MAX_VALUE);
          if (!hayAtributo)
              return new ExtendedCertificateInfo(cert, version2, null);
          vF2.addElement(AttributeImplicit(sequence()));
      }
  }

/*
 * Recursive-descent parser over a DER token stream. Each production reads tag, length and content
 * tokens in order and builds the matching PKCS#7/CMS object. Instance state (token, contentBytes,
 * offset, lookahead fields) is shared by every method, so one instance should parse one stream at
 * a time.
 */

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

        if (expectedSet128[getToken(1).kind]) {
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

            if (expectedSet127[getToken(1).kind]) {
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

        if (expectedSet133[getToken(1).kind]) {
            keyTrans = KeyTransRecipientInfo();

            log.writeTrace(20, "Saliendo de RecipientInfo(keyTransRecipientInfo)");
            return (keyTrans);

        } else {
            errorPositions[132] = tokenPosition;

            if (expectedSet132[getToken(1).kind]) {
                consumeToken(24);

                length = longitud();

                keyAgree = KeyAgreeRecipientInfo();

                log.writeTrace(20, "Saliendo de RecipientInfo(KeyAgreeRecipientInfo)");
                return (keyAgree);

            } else {
                errorPositions[131] = tokenPosition;

                if (expectedSet131[getToken(1).kind]) {
                    consumeToken(25);

                    length = longitud();

                    kek = KEKRecipientInfo();

                    log.writeTrace(20, "Saliendo de RecipientInfo(KEKRecipientInfo)");
                    return (kek);

                } else {
                    errorPositions[130] = tokenPosition;

                    if (expectedSet130[getToken(1).kind]) {
                        consumeToken(26);

                        length = longitud();

                        password = PasswordRecipientInfo();

                        log.writeTrace(20, "Saliendo de RecipientInfo(PasswordRecipientInfo)");
                        return (password);

                    } else {
                        errorPositions[129] = tokenPosition;

                        if (expectedSet129[getToken(1).kind]) {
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

    public final OriginatorIdentifierOrKey OriginatorIdentifierOrKey() throws ParseError {
        AlgorithmID id = null;
        BitStream keyString = new BitStream();
        OriginatorPublicKey originatorKey = null;
        IssuerAndSerialNumber issuerAndSerialNumber = null;
        byte[] keyIdentifier = null;
        log.writeTrace(20, "Entrando en OriginatorIdentifierOrKey");
        if (expectedSet141[getToken(1).kind]) {
            issuerAndSerialNumber = IssuerAndSerialNumber();
        } else {
            errorPositions[140] = tokenPosition;
            if (expectedSet140[getToken(1).kind]) {
                consumeToken(32);
                readContentBytes(longitud());
                keyIdentifier = this.contentBytes;
            } else {
                errorPositions[139] = tokenPosition;
                if (expectedSet139[getToken(1).kind]) {
                    consumeToken(24);
                    longitud();
                    id = AlgorithmIdentifier();
                    keyString = bit_string();
                    originatorKey = new OriginatorPublicKey(id, keyString);
                } else {
                    errorPositions[138] = tokenPosition;
                    consumeToken(-1);
                    throw new ParseError();
                }
            }
        }
        if (issuerAndSerialNumber != null) {
            OriginatorIdentifierOrKey oiok = new OriginatorIdentifierOrKey(issuerAndSerialNumber);
            log.writeTrace(20, "Saliendo de OriginatorIdentifierOrKey(issuerAndSerialNumber)");
            return oiok;
        } else if (keyIdentifier != null && keyIdentifier.length > 0) {
            OriginatorIdentifierOrKey oiok = new OriginatorIdentifierOrKey(keyIdentifier);
            log.writeTrace(20, "Saliendo de OriginatorIdentifierOrKey(keyIdentifier)");
            return oiok;
        } else {
            OriginatorIdentifierOrKey oiok = new OriginatorIdentifierOrKey(originatorKey);
            log.writeTrace(20, "Saliendo de OriginatorIdentifierOrKey(originatorKey)");
            return oiok;
        }
    }

    public final KeyAgreeRecipientIdentifier KeyAgreeRecipientIdentifier() throws ParseError {
        int i = 0;
        RecipientKeyIdentifier keyIdentifier = null;
        KeyAgreeRecipientIdentifier kari;
        IssuerAndSerialNumber isser = null;
        log.writeTrace(20, "Entrando en KeyAgreeRecipientIdentifier");
        if (expectedSet143[getToken(1).kind]) {
            isser = IssuerAndSerialNumber();
        } else {
            errorPositions[142] = tokenPosition;
            if (expectedSet142[getToken(1).kind]) {
                consumeToken(23);
                i = longitud();
                keyIdentifier = RecipientKeyIdentifierImplicit(i);
            } else {
                errorPositions[141] = tokenPosition;
                consumeToken(-1);
                throw new ParseError();
            }
        }
        if (isser != null) {
            kari = new KeyAgreeRecipientIdentifier(isser);
            log.writeTrace(20, "Saliendo de KeyAgreeRecipientIdentifier(IssuerAndSerialNumber)");
        } else {
            kari = new KeyAgreeRecipientIdentifier(keyIdentifier);
            log.writeTrace(20, "Saliendo de KeyAgreeRecipientIdentifier(RecipientKeyIdentifier)");
        }
        return kari;
    }

    public final EncryptedContentInfo EncryptedContentInfo() throws ParseError {
        EncryptedContentInfo eci;
        int tagLong;
        int contentLength;
        int i;
        AlgorithmID id;
        int random = 0;
        String str = null;
        byte[] encryptedContent = new byte[1];
        int aligntLength = 0;
        int algIdLength = 0;
        log.writeTrace(20, "Entrando en EncryptedContentInfo");
        tagLong = sequence();
        str = oid();
        algIdLength = sequence();
        id = AlgorithmIdentifierP(algIdLength);
        if (tagLong == -1) {
            consumeToken(23);
            if ((contentLength = longitud()) > 0) {
                readContentBytes(contentLength);
                encryptedContent = this.contentBytes;
            } else if (contentLength != -1) {
                consumeToken(-1);
                throw new ParseError();
            } else {
                // Longitud indefinida: se concatenan los fragmentos OCTET STRING
                i = 1;
                while (expectedSet144[getToken(1).kind]) {
                    random = oct_string();
                    readContentBytes(random);
                    int noctets = 0;
                    if (i != 0) {
                        i = 0;
                    } else {
                        noctets = encryptedContent.length;
                    }
                    byte[] finalContent = new byte[noctets + random];
                    if (noctets > 0) {
                        System.arraycopy(encryptedContent, 0, finalContent, 0, noctets);
                    }
                    System.arraycopy(this.contentBytes, 0, finalContent, noctets, random);
                    encryptedContent = finalContent;
                }
                errorPositions[143] = tokenPosition;
            }
        }
        aligntLength = tagLong - offset - algIdLength - 1 - calculaNumeroBytesCodificacion(algIdLength);
        if (aligntLength > 0) {
            consumeToken(32);
            readContentBytes(longitud());
            encryptedContent = this.contentBytes;
        }
        if (encryptedContent.length > 1) {
            eci = new EncryptedContentInfo(str, id, encryptedContent);
            log.writeTrace(20, "Saliendo de EncryptedContentInfo(encryptedContent.length > 1)");
        } else {
            eci = new EncryptedContentInfo(str, id, null);
            log.writeTrace(20, "Saliendo de EncryptedContentInfo(encryptedContent.length < 1)");
        }
        return eci;
    }

    public final EncryptedContentInfo EncryptedContentInfoWithoutEncryptedContent() throws ParseError {
        EncryptedContentInfo eci;
        int tagLong;
        AlgorithmID id;
        String str = null;
        int aligntLength = 0;
        int algIdLength = 0;
        log.writeTrace(20, "Entrando en EncryptedContentInfo");
        tagLong = sequence();
        str = oid();
        algIdLength = sequence();
        id = AlgorithmIdentifierP(algIdLength);
        aligntLength = tagLong - offset - algIdLength - 1 - calculaNumeroBytesCodificacion(algIdLength);
        if (aligntLength > 0) {
            consumeToken(32);
            tagLong = longitud();
            readContentBytes(tagLong);
        }
        eci = new EncryptedContentInfo(str, id, null);
        eci.setExplicitEncryptedContentLength(tagLong);
        log.writeTrace(20, "Saliendo de EncryptedContentInfoWithoutEncryptedContent()");
        return eci;
    }

    public final TimeStampReq TimeStampReq() throws ParseError {
        int longitudEstructuraExterior;
        BigInteger verIA;
        MessageImprint texto_id;
        BigInteger nonce = new BigInteger("0");
        String reqPolicy = null;
        Extensions extensions = null;
        longitudEstructuraExterior = sequence();
        verIA = entero();
        texto_id = MessageImprint();
        BigInteger nonce1 = null;
        boolean pollority = false;

        if (expectedSet145[getToken(1).kind]) {
            reqPolicy = oid();
        } else {
            errorPositions[144] = tokenPosition;
        }
        if (expectedSet146[getToken(1).kind]) {
            nonce1 = entero();
        } else {
            errorPositions[145] = tokenPosition;

        }
        if (expectedSet147[getToken(1).kind]) {
            pollority = booleano();
        } else {
            errorPositions[146] = tokenPosition;

        }
        if (expectedSet148[getToken(1).kind]) {
            consumeToken(23);
            extensions = Extensions_implicit(longitud());
        } else {
            errorPositions[147] = tokenPosition;

        }
        TimeStampReq timeStampReq = new TimeStampReq(verIA, texto_id, pollority);
        if (reqPolicy != null) {
            timeStampReq.setReqPolicy(reqPolicy);
        }
        if (nonce1 != null) {
            timeStampReq.setNonce(nonce1);
        }
        if (extensions != null) {
            timeStampReq.setExtensions(extensions);
        }
        return timeStampReq;
    }

    public final MessageImprint MessageImprint() throws ParseError {
        int totalLength = sequence();
        AlgorithmID algId = AlgorithmIdentifier();
        readContentBytes(oct_string());
        byte[] contentMsg = this.contentBytes;
        return new MessageImprint(algId, contentMsg);
    }

    public final TimeStampResp TimeStampResp() throws ParseError {
        PKCS7 pkcs7 = null;
        TimeStampResp timeStampResp = null;
        sequence();
        PKIStatusInfo status = PKIStatusInfo();
        if (expectedSet149[getToken(1).kind]) {
            pkcs7 = PKCS7();
        } else {
            errorPositions[148] = tokenPosition;

        }
        timeStampResp = new TimeStampResp(status);
        if (pkcs7 != null) {
            timeStampResp.setTimeStampToken((PKCS7SignedData) pkcs7);
        }
        return timeStampResp;
    }

    public final PKIStatusInfo PKIStatusInfo() throws ParseError {
        BigInteger status = new BigInteger("0");
        BitStream content = null;
        Vector vectOfMsg = new Vector();
        sequence();
        status = entero();
        int i_bit_string;
        {
            // Lookahead sintáctico sobre la lista opcional de statusString
            int saveIndex = Integer.MAX_VALUE;
            lookaheadLimit = saveIndex;
            lastToken = savedToken = token;
            i_bit_string = !scanStatusString() ? 1 : 0;
            saveLookahead(33, saveIndex);
        }
        if (i_bit_string == 1) {
            sequence();
            do {
                vectOfMsg.addElement(UTF8String());
            } while (expectedSet150[getToken(1).kind]);
            errorPositions[149] = tokenPosition;
        }
        if (expectedSet151[getToken(1).kind]) {
            content = bit_string();
        } else {
            errorPositions[150] = tokenPosition;
        }
        PKIStatusInfo pkis = new PKIStatusInfo(status);
        if (vectOfMsg.size() > 0) {
            pkis.setStatusString(vectOfMsg);
        }
        if (content != null) {
            pkis.setFailInfo(content);
        }
        return pkis;

    }

    public final PKCS7TSTInfo TSTInfo() throws ParseError {
        BigInteger version = new BigInteger("0");
        String tsaPolicy = null;
        BigInteger serial = new BigInteger("0");
        Accuracy accuracy = null;
        boolean ordering = false;
        boolean esOrderingPresente = false;
        BigInteger nonce = null;
        GeneralName tsa = null;
        Extensions extensions = null;
        int i_GeneralName;
        sequence();
        version = entero();
        if (this.compilacionParaFNMT) {
            sequence();
        }
        tsaPolicy = oid();
        MessageImprint imprint = MessageImprint();
        serial = entero();
        GeneralizedTime time = GeneralizedTime();
        if (expectedSet152[getToken(1).kind]) {
            accuracy = Accuracy();
        } else {
            errorPositions[151] = tokenPosition;

        }
        if (expectedSet153[getToken(1).kind]) {
            ordering = booleano();
            esOrderingPresente = true;
        } else {
            errorPositions[152] = tokenPosition;

        }
        if (expectedSet154[getToken(1).kind]) {
            nonce = entero();
        } else {
            errorPositions[153] = tokenPosition;

        }
        i_GeneralName = Integer.MAX_VALUE;
        lookaheadLimit = i_GeneralName;
        lastToken = savedToken = token;
        boolean existsGeneralName = !scanTsaName();
        saveLookahead(34, i_GeneralName);
        if (existsGeneralName) {
            consumeToken(23);
            longitud();
            tsa = GeneralName(false);

        }

        int i_Extensions_implicit = Integer.MAX_VALUE;
        lookaheadLimit = i_Extensions_implicit;
        lastToken = savedToken = token;
        boolean existsExtensions_implicit = !scanTstExtensions();
        saveLookahead(35, i_Extensions_implicit);
        if (existsExtensions_implicit) {
            consumeToken(24);
            extensions = Extensions_implicit(longitud());

        }



        PKCS7TSTInfo tstInfo = new PKCS7TSTInfo(version, tsaPolicy, imprint, serial, time, ordering, esOrderingPresente);
        if (accuracy != null) {
            tstInfo.setAccuracy(accuracy);
        }
        tstInfo.setNonce(nonce);
        if (tsa != null) {
            tstInfo.setTsa(tsa);
        }
        if (extensions != null) {
            tstInfo.setExtensions(extensions);
        }
        log.writeTrace(30, "Saliendo de TSTInfo");
        tstInfo.setCompilacionParaFNMT(this.compilacionParaFNMT);
        return tstInfo;

    }

    public final Accuracy Accuracy() throws ParseError {
        Accuracy accuracy;
        BigInteger bint = null;
        String millis = null;
        String micros = null;
        BigInteger micros2 = null;

        int longitudSeq = sequence();
        if (getToken(1).kind == 4 && longitudSeq > 0) {
            bint = entero();
        }
        if (expectedSet155[getToken(1).kind]) {
            consumeToken(32);

            millis = int_content(longitud());


        } else {
            errorPositions[154] = tokenPosition;

        }
        if (expectedSet156[getToken(1).kind]) {
            consumeToken(33);

            micros = int_content(longitud());


        } else {
            errorPositions[155] = tokenPosition;

        }

        if (expectedSet157[getToken(1).kind]) {
            consumeToken(25);
            longitud();
            micros2 = entero();
        } else {
            errorPositions[156] = tokenPosition;

        }


        accuracy = new Accuracy();

        if (bint != null) {
            accuracy.setSeconds(bint);
        }
        if (millis != null) {
            accuracy.setMillis(millis);
        }
        if (micros != null) {
            accuracy.setMicros(micros);
        }
        if (micros2 != null) {
            accuracy.setMicros(micros2.toString());
        }

        return accuracy;

    }

    public final RevocationValues RevocationValues() throws ParseError {
        RevocationValues revocationValues;
        Vector crls = new Vector();
        Vector basicOcspResponse = new Vector();
        int tamSecuencia;
        int tamLista;
        int iteador;
        int longitudElemento;
        X509CRL crl;
        BasicOCSPResponse basic;
        OtherRevVals otherRevVal = null;
        log.writeTrace(10, "Entrado en RevocationValues...");
        tamSecuencia = sequence();

        if (getToken(1).kind == 23
                && tamSecuencia > 0) {  // Si no se cumple esta sentencia puede ser que la secuencia no exista en este Signer.
            consumeToken(23);
            iteador = longitud();
            tamLista = sequence();
            do {
                longitudElemento = sequence();
                crl = CRLRaw();
                tamLista -= longitudElemento + 1 + calculaNumeroBytesCodificacion(longitudElemento);
                crls.addElement(crl);
            } while (tamLista > 0);
            tamSecuencia -= iteador + 1 + calculaNumeroBytesCodificacion(iteador);

        }


        if (getToken(1).kind == 24
                && tamSecuencia > 0) {

            consumeToken(24);
            longitud();
            tamLista = sequence();
            do {
                longitudElemento = sequence();
                basic = BasicOCSPResponseImplicit(longitudElemento);
                tamLista -= longitudElemento + 1 + calculaNumeroBytesCodificacion(longitudElemento);
                basicOcspResponse.addElement(basic);
            } while (tamLista > 0);

        }

        if (expectedSet158[getToken(1).kind]) {
            consumeToken(25);
            longitud();
            otherRevVal = OtherRevVals();
        } else {
            errorPositions[157] = tokenPosition;

        }
        revocationValues = new RevocationValues();
        try {
            revocationValues.setCertificateList(crls);
            revocationValues.setBasicOcspResponse(basicOcspResponse);
            revocationValues.setOtherRevVal(otherRevVal);
        } catch (Exception e) {
            log.writeTrace(10, "ERROR: " + TBSException.getStackTrace(e));
        }
        return revocationValues;

    }

    public final OtherRevVals OtherRevVals() throws ParseError {
        OtherRevVals otherRevVals = null;
        int tamSecuencia;
        int longitudOid;
        String oid;
        byte contentAsBytes[];
        log.writeTrace(10, "Entrado en OtherRevVals...");
        tamSecuencia = sequence();
        consumeToken(9);
        longitudOid = longitud();
        oid = oid_implicit(longitudOid);
        readContentBytes(tamSecuencia - longitudOid - 1 - calculaNumeroBytesCodificacion(longitudOid));
        contentAsBytes = this.contentBytes;
        try {
            otherRevVals = new OtherRevVals(oid, contentAsBytes);
        } catch (Exception e) {
            log.writeTrace(10, "ERROR: " + TBSException.getStackTrace(e));
        }
        return otherRevVals;
    }

    public final CertificateValues CertificateValues() throws ParseError {
        CertificateValues certificateValues = null;
        int tamSecuencia;
        Vector certs = new Vector();
        X509Certificate certif;
        log.writeTrace(10, "Entrado en OtherRevVals...");
        tamSecuencia = sequence();
        do {
            int longitudElemento = sequence();
            certif = CertificateRaw();
            tamSecuencia -= longitudElemento + 1 + calculaNumeroBytesCodificacion(longitudElemento);
            certs.addElement(certif);

        } while (tamSecuencia > 0);
        try {

            certificateValues = new CertificateValues(certs);
        } catch (Exception e) {

            log.writeTrace(10, "ERROR: " + TBSException.getStackTrace(e));
        }
        return certificateValues;
    }

    public final OtherSigningCertificate OtherSigningCertificate() throws ParseError {
        OtherSigningCertificate otherSigningCertificate = null;
        Vector certs;
        Vector policies = new Vector();
        int tamSecuencia;
        int longitudElemento;
        OtherCertID otherCertID;
        certs = new Vector();
        int tamElemento;
        int longitudUltimoElemento;
        int iteador;


        tamElemento = sequence();
        longitudUltimoElemento = longitudElemento = sequence();
        tamElemento -= longitudElemento + 1 + calculaNumeroBytesCodificacion(longitudElemento);


        do {
            longitudElemento = sequence();
            otherCertID = OtherCertIDImplicit(longitudElemento);
            longitudUltimoElemento -= longitudElemento + 1 + calculaNumeroBytesCodificacion(longitudElemento);
            certs.addElement(otherCertID);
        } while (longitudUltimoElemento > 0);

        // El campo PolicyInformation pudiera no existir, por lo que se comprueba si el tamElemento 
        // es mayor que 0 para poder tratarlo.
        if (tamElemento > 0) {
            iteador = tamSecuencia = sequence();
            do {
                longitudElemento = sequence();
                PolicyInformation pInfo = PolicyInformationImplicit(longitudElemento);
                iteador -= longitudElemento + 1 + calculaNumeroBytesCodificacion(longitudElemento);
                policies.addElement(pInfo);

            } while (iteador > 0);
        }

        try {
            otherSigningCertificate = new OtherSigningCertificate(certs);
            otherSigningCertificate.setPolicyInformation(policies);
        } catch (Exception e) {
            log.writeTrace(10, "ERROR: " + TBSException.getStackTrace(e));
        }
        return otherSigningCertificate;
    }

    /**
     * ESTRUCTURAS COMUNES PARA PKIs
     */
    public final OtherCertID OtherCertID() throws ParseError {
        OtherCertID otherCert = null;
        int tam = sequence();
        otherCert = OtherCertIDImplicit(tam);
        return otherCert;
    }

    public final OtherCertID OtherCertIDImplicit(int tam) throws ParseError {
        OtherCertID otherCert = null;
        IssuerSerial issuerSerial = null;
        log.writeTrace(20, "Entrando en OtherCertID");
        OtherHash otherHash = OtherHash();

        if ((tam - lastLength - 1 - calculaNumeroBytesCodificacion(lastLength)) > 0) {
            issuerSerial = IssuerSerial();
        }
        try {
            otherCert = new OtherCertID(otherHash);
            otherCert.setIssuerSerial(issuerSerial);
        } catch (Exception e) {
            log.writeTrace(10, "ERROR: " + TBSException.getStackTrace(e));
        }
        return otherCert;
    }

/*
 * ASN.1 compiler: parsing routines for the certificate, OCSP, PKCS#10 and
 * CAdES structures, together with the lookahead tables they consult.
 */

    private static boolean[] firstSet;

/**
 *   @return OtherHash
 */
public final OtherHash OtherHash() throws ParseError {
  byte[] hash = null;
  OtherHash value = null;
  int length = 0;
  OtherHashAlgAndValue algAndValue = null;
  log.writeTrace(20,"Entrando en OtherHash");
  if (expectedSet160[getToken(1).kind]) {
    length = oct_string();
    this.readContentBytes(length);
    hash = this.contentBytes;
  }
  else {
    errorPositions[159] = tokenPosition;
    if (expectedSet159[getToken(1).kind]) {
      length = sequence();
      algAndValue = OtherHashAlgAndValueImplicit(length);
    } else {
      errorPositions[158] = tokenPosition;
      consumeToken(-1);
      throw new ParseError();
    }
  }
  // lastLength is read right after this call by CrlValidatedIDImplicit. It holds the SEQUENCE
  // length when the AlgAndValue form was used, and 0 when the plain octet-string form was used.
  try {
    lastLength = length;
    // Exactly one branch above sets its field. A constructor exception is only logged, and null is
    // returned.
    if (hash == null && algAndValue != null)
      value = new OtherHash(algAndValue);
    else if (hash != null)
      value = new OtherHash(hash);
  } catch(Exception e){
    log.writeTrace(10,"ERROR: " + TBSException.getStackTrace(e));
  }
  return value;
}

/**
 *   @return OtherHashAlgAndValue
 */
final public OtherHashAlgAndValue OtherHashAlgAndValue() throws ParseError {
  int length = 0;
  OtherHashAlgAndValue value = null;
  length = sequence();
  value = OtherHashAlgAndValueImplicit(length);
  return value;
}

public final OtherHashAlgAndValue OtherHashAlgAndValueImplicit(int length) throws ParseError {
  byte[] bytes;
  AlgorithmID algorithm;
  OtherHashAlgAndValue value = null;
  log.writeTrace(20,"Entrando en OtherHashAlgAndValue");
  algorithm = AlgorithmIdentifier();
  length = oct_string();
  this.readContentBytes(length);
  bytes = this.contentBytes;
  try {
	value = new OtherHashAlgAndValue(algorithm,bytes);
  }catch(Exception e){
	log.writeTrace(10,"ERROR: " + TBSException.getStackTrace(e));
  }
  return value;
}

/**
 *   @return ContentHints
 */
public final ContentHints ContentHints() throws ParseError {
  ContentHints contentHints = null;
  String oid = null;
  String contentDescription = null;

  log.writeTrace(20,"Entrando en ContentHints");
  sequence();
  // Content Description es OPTIONAL
  if (expectedSet161[getToken(1).kind]) {
	contentDescription = UTF8String();
  } else {
	errorPositions[160] = tokenPosition;
  }
  oid = oid();

  contentHints = new ContentHints(oid);
  if(contentDescription != null && !contentDescription.equals("")){
	contentHints.setContentDescription(contentDescription);
  }
  return contentHints;
}

/**
 *   @return SignaturePolicyIdentifier
 */
public final SignaturePolicyIdentifier SignaturePolicyIdentifier() throws ParseError {
  int length = 0;
  SignaturePolicyIdentifier value = null;
  SignaturePolicyId signatureId = null;
  log.writeTrace(20,"Entrando en SignaturePolicyIdentifier");
  if (expectedSet163[getToken(1).kind]) {
    length = sequence();
    signatureId = SignaturePolicyIdImplicit(length);
  }
  else {
    errorPositions[162] = tokenPosition;
    if (expectedSet162[getToken(1).kind]) {
      nulo();
    } else {
      errorPositions[161] = tokenPosition;
      consumeToken(-1);
      throw new ParseError();
    }
  }
  try {
    // lastLength stays 0 for the NULL form. When the constructor fails, the exception is only
    // logged, and null is returned.
    lastLength = length;
    if (signatureId == null){
      // The NULL alternative (implied policy) builds an identifier with no policy id.
      value = new SignaturePolicyIdentifier();
    }else{
      value = new SignaturePolicyIdentifier(signatureId);
    }
  } catch(Exception e){
	  log.writeTrace(10,"ERROR: " + TBSException.getStackTrace(e));
  }
  return value;
}

/**
 *   @return SignaturePolicyId
 */
public final SignaturePolicyId SignaturePolicyId() throws ParseError {
  int length = 0;
  SignaturePolicyId value = null;
  length = sequence();
  value = SignaturePolicyIdImplicit(length);
  return value;
}

public final SignaturePolicyId SignaturePolicyIdImplicit(int length) throws ParseError {
  int readed;
  SignaturePolicyId value = null;
  String oid = null;
  byte[] opc = null;

  log.writeTrace(20,"Entrando en SignaturePolicyId");
  // Token 9 is taken to be the OID tag; its length is read separately so that the OID's encoded
  // size can be subtracted from the body length below.
  consumeToken(9);

  readed = longitud();
  oid = oid_implicit(readed);
  // Quedan campos opcionales tras el OID
  if( (length - readed - 1 - calculaNumeroBytesCodificacion(readed)) > 0 ){
	length = length - readed - 1 - calculaNumeroBytesCodificacion(readed);
	readContentBytes(length);
	opc = this.contentBytes;
  }
  try {
	value = new SignaturePolicyId(oid);
	value.setRestOfOptional(opc);
  } catch(Exception e){
	  log.writeTrace(10,"ERROR: " + TBSException.getStackTrace(e));
  }
  return value;
}

/**
 *   @return CompleteCertificateRefs
 */
public final CompleteCertificateRefs CompleteCertificateRefs() throws ParseError {
  int length = 0;
  Vector otherCertIDs = new Vector();
  CompleteCertificateRefs value = null;
  OtherCertID certId = null;

  log.writeTrace(20,"Entrando en CompleteCertificateRefs");
  length = sequence();
  do {
    int itemLength = sequence();
    certId = OtherCertIDImplicit(itemLength);
    // Each element costs its body plus one tag byte plus its length field. The loop is do/while,
    // so at least one element is always read, even when the outer length is 0.
    length -= itemLength + 1 + calculaNumeroBytesCodificacion(itemLength);
	otherCertIDs.addElement(certId);
  } while (length > 0);
  try {
    value = new CompleteCertificateRefs(otherCertIDs);
  } catch(Exception e){
	log.writeTrace(10,"ERROR: " + TBSException.getStackTrace(e));
  }
  return value;
}


/**
 *   @return CompleteRevocationRefs
 */
public final CompleteRevocationRefs CompleteRevocationRefs() throws ParseError {
  int length = 0;
  Vector crlOcspReferences = new Vector();
  CrlOcspRef crlOcspRef = null;
  CompleteRevocationRefs value = null;
  log.writeTrace(20,"Entrando en CompleteRevocationRefs");
  length = sequence();
  do {
    int itemLength = sequence();
    crlOcspRef = CrlOcspRefImplicit(itemLength);
    // Same length accounting as in CompleteCertificateRefs: at least one element is read, and the
    // loop stops once the outer length reaches zero or below.
    length -= itemLength + 1 + calculaNumeroBytesCodificacion(itemLength);
    crlOcspReferences.addElement(crlOcspRef);
  } while (length > 0);
  try {
    value = new CompleteRevocationRefs(crlOcspReferences);
  } catch(Exception e){
    log.writeTrace(10,"ERROR: " + TBSException.getStackTrace(e));
  }
  return value;
}

/**
 *   @return CrlOcspRef
 */
public final CrlOcspRef CrlOcspRef() throws ParseError {
  int length = 0;
  CrlOcspRef value = null;
  log.writeTrace(20,"Entrando en CrlOcspRef");
  length = sequence();
  value = CrlOcspRefImplicit(length);
  return value;
}

public final CrlOcspRef CrlOcspRefImplicit(int length) throws ParseError {
  int real_length = 0;
  CrlOcspRef crlOcspRef = null;
  Vector certificateList = new Vector();
  Vector basicOcspResponse = new Vector();
  OtherRevRefs otherRevRefs = null;
  log.writeTrace(20,"Entrando en CrlOcspRef");

  if (getToken(1).kind == 23 && length > 0) {
    consumeToken(23);
    real_length = longitud();
    // The [0] wrapper holds a SEQUENCE OF CrlValidatedID; the outer sequence() consumes that
    // list's header, the next one reads the list length that drives the loop.
    sequence();
    int listLength = sequence();
    do {
      int itemLength = sequence();
      CrlValidatedID crlValidatedId = CrlValidatedIDImplicit(itemLength);
      listLength -= itemLength + 1 + calculaNumeroBytesCodificacion(itemLength);
      certificateList.addElement(crlValidatedId);
    } while (listLength > 0);
    // Only the [0] branch reduces length, so the [1] check below still sees a positive remainder;
    // the [1] branch never reduces it, so the [2] check relies on the lookahead table alone.
    length -= (real_length + 1 + calculaNumeroBytesCodificacion(real_length));
  }

  if (getToken(1).kind == 24  && length > 0) {
    consumeToken(24);
    longitud();
    sequence();
    int listLength = sequence();
    do {
      int itemLength = sequence();
      OcspResponsesID ocspResponsesId = OcspResponsesIDImplicit(itemLength);
      listLength -= itemLength + 1 + calculaNumeroBytesCodificacion(itemLength);
      basicOcspResponse.addElement(ocspResponsesId);
    } while (listLength > 0);
  }

  if (expectedSet164[getToken(1).kind]) {
    consumeToken(25);
    longitud();
    otherRevRefs = OtherRevRefs();
  } else {
    errorPositions[163] = tokenPosition;
  }

  try{
    crlOcspRef = new CrlOcspRef();
    crlOcspRef.setCertificateList(certificateList);
    crlOcspRef.setBasicOcspResponse(basicOcspResponse);
    crlOcspRef.setOtherRevRefs(otherRevRefs);
  }catch(Exception e){
	log.writeTrace(10,"ERROR: " + TBSException.getStackTrace(e));
  }
  return crlOcspRef;
}

/**
 *   @return CrlValidatedID
 */
public final CrlValidatedID CrlValidatedID() throws ParseError {
  int length = 0;
  CrlValidatedID crlValidatedID = null;
  log.writeTrace(20,"Entrando en CrlValidatedID");
  length = sequence();
  crlValidatedID = CrlValidatedIDImplicit(length);
  return crlValidatedID;
}

public final CrlValidatedID CrlValidatedIDImplicit(int length) throws ParseError {
  CrlValidatedID crlValidatedID = null;
  OtherHash certificateHash = null;
  CrlIdentifier crlIdentifier = null;
  log.writeTrace(20,"Entrando en CrlValidatedID");
  certificateHash = OtherHash();
  // OtherHash() leaves the length of its own TLV in lastLength, so one tag byte plus the
  // length-field bytes are added back to get the bytes it used. A 20-byte digest with a one-byte
  // length field takes 22 bytes.
  length -= (lastLength + 1 + calculaNumeroBytesCodificacion(lastLength));
  // The CrlIdentifier is OPTIONAL, so it is parsed only when bytes remain after the hash.
  if( length > 0 ) {
    crlIdentifier = CrlIdentifier();
  }
  try {
    crlValidatedID = new CrlValidatedID(certificateHash);
    crlValidatedID.setCrlIdentifier(crlIdentifier);
  } catch(Exception e) {
	log.writeTrace(10,"ERROR: " + TBSException.getStackTrace(e));
  }
  return crlValidatedID;
}

/**
 *   @return CrlIdentifier
 */
public final CrlIdentifier CrlIdentifier() throws ParseError {
  int length = 0;
  CrlIdentifier value = null;
  log.writeTrace(20,"Entrando en CrlIdentifier");
  length = sequence();
  value = CrlIdentifierImplicit(length);
  return value;
}

public final CrlIdentifier CrlIdentifierImplicit(int length) throws ParseError {
  CrlIdentifier crlIdentifier = null;
  Name issuer;
  int generalizedTime;
  Date utc;
  BigInteger crlNumber = null;
  int readed = 0;
  readed = sequence();
  issuer = NameImplicit(readed);
  consumeToken(22);
  generalizedTime = longitud();
  utc = UTCTimeImplicit(generalizedTime);
  // Counts the Name as tag byte plus length field plus body; the UTCTime is counted the same way
  // on the next line. Any remainder can only be the optional crlNumber INTEGER.
  readed += (1 + calculaNumeroBytesCodificacion(readed));
  readed += (generalizedTime + (1 + calculaNumeroBytesCodificacion(generalizedTime)));
  if( (length - readed) > 0 ){
      crlNumber = entero();
  }
  try {
    crlIdentifier = new CrlIdentifier(issuer,utc);
    crlIdentifier.setCrlNumber(crlNumber);
  }catch(Exception e){
	log.writeTrace(10,"ERROR: " + TBSException.getStackTrace(e));
  }
  return crlIdentifier;
}

/**
 *   @return OcspResponsesID
 */
public final OcspResponsesID OcspResponsesID() throws ParseError {
  int length = 0;
  OcspResponsesID response = null;
  log.writeTrace(20,"Entrando en OcspResponsesID");
  length = sequence();
  response = OcspResponsesIDImplicit(length);
  return response;
}

public final OcspResponsesID OcspResponsesIDImplicit(int length) throws ParseError {
  OcspResponsesID ocspResponsesID = null;
  OcspIdentifier ocspIdentifier = null;
  OtherHash otherHash=null;
  int readed = 0;
  readed = sequence();
  ocspIdentifier = OcspIdentifierImplicit(readed);
  // Solo hay un campo opcional
  if( (length - readed - 1 - calculaNumeroBytesCodificacion(readed)) > 0 ){
      otherHash = OtherHash();
  }
  try {
    ocspResponsesID = new OcspResponsesID(ocspIdentifier);
    ocspResponsesID.setOtherHash(otherHash);
  }catch(Exception e){
	log.writeTrace(10,"ERROR: " + TBSException.getStackTrace(e));
  }
  return ocspResponsesID;
}

/**
 *   @return OcspIdentifier
 */
public final OcspIdentifier OcspIdentifier() throws ParseError {
  int length = 0;
  OcspIdentifier value = null;
  log.writeTrace(20,"Entrando en OcspIdentifier");
  length = sequence();
  value = OcspIdentifierImplicit(length);
  return value;
}

public final OcspIdentifier OcspIdentifierImplicit(int length) throws ParseError {
  OcspIdentifier ocspIdentifier = null;
  ResponderID responderId = null;
  GeneralizedTime genT = null;
  Date ocspProdTime = null;

  log.writeTrace(20,"Entrando en OcspIdentifierImplicit");
  responderId = ResponderID();
  genT = GeneralizedTime();
  ocspProdTime = genT.getDate();
  try {
	ocspIdentifier = new OcspIdentifier(responderId,ocspProdTime);
  }catch(Exception e){
	log.writeTrace(10,"ERROR: " + TBSException.getStackTrace(e));
  }
  return ocspIdentifier;
}

/**
 *   @return OtherRevRefs
 */
public final OtherRevRefs OtherRevRefs() throws ParseError {
  int length = 0;
  OtherRevRefs otherRevRefs = null;
  String oid = null;
  byte[] bytes = null;
  log.writeTrace(20,"Entrando en OtherRevRefs");
  length = sequence();
  oid = oid();

  // The remainder after the OID is taken as the opaque body; it depends on how offset stands
  // relative to this sequence's start.
  readContentBytes(length - offset);
  bytes = this.contentBytes;

  try {
	otherRevRefs = new OtherRevRefs(oid,bytes);
  } catch(Exception e){
	log.writeTrace(10,"ERROR: " + TBSException.getStackTrace(e));
  }
  return otherRevRefs;
}

public final CertificateRequest CertificateRequest() throws ParseError {
    CertificateRequest request = new CertificateRequest();
    CertificateRequestInfo cRequestInfo = new CertificateRequestInfo();
    sequence();
    cRequestInfo = CertificateRequestInfo();
    request.setCertificateRequestInfo(cRequestInfo);
    request.setAlgorithm(AlgorithmIdentifier());
    request.setSign((bit_string().bit));
    return request;
}

public final CertificateRequestInfo CertificateRequestInfo() throws ParseError {
    CertificateRequestInfo request = new CertificateRequestInfo();
    Vector attributes = new Vector();
    int bufferLength = 0,numberBytes = 0;

    sequence();
    request.setVersion(entero());
    request.setDn(Name());
    request.setSubPublicKeyInfo(SubjectPublicKeyInfo());
    if (expectedSet165[getToken(1).kind]) {
        consumeToken(23);
        bufferLength = longitud();
        if(bufferLength > 0){
            request.setEncodeAttr(true);
            do{
                // Each attribute's size is its body plus the DER header: tag byte and length octets.
                bufferLength -= ((numberBytes = Attributes(attributes)) + 1 + calculaNumeroBytesCodificacion(numberBytes));
            }while(bufferLength > 0);
        }
    }
    else {
        errorPositions[164] = tokenPosition;
    }
    request.setAttr(attributes);
    return request;
}

public final int Attributes(Vector _attributes) throws ParseError {
    Attributes attributes = new Attributes();
    Vector extensions = new Vector();
    ChallengeValue challenge = new ChallengeValue();
    int bufferLength, length;
    String oid;

    length = sequence();
    oid = oid();
    // This accepts the PKCS#9 extensionRequest OID and a second OID that is handled the same way.
    // Both are stored under the PKCS#9 OID.
    if (oid.equals(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest.toString()) || oid.equals("1.3.6.1.4.1.311.2.1.14")) {
        attributes.setOid(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest.toString());
        bufferLength = set();
        // Loops over the extensions inside the SET's single SEQUENCE. An empty SEQUENCE yields no
        // extensions.
        if((bufferLength = sequence()) > 0){
            do{
                bufferLength -= ExtensionRequest(extensions);
            }while(bufferLength > 0);
        }
        attributes.setExtensions(extensions);
    }
    else if (oid.equals(PKCSObjectIdentifiers.pkcs_9_at_challengePassword.toString())) {
        attributes.setOid(oid);
        bufferLength = set();
        challenge = DirectoryStringChallenge();
        attributes.setChallenge(challenge);
    }
    else if( expectedSet166[getToken(1).kind]) {
        attributes.setOid(oid);
        bufferLength = set();
        this.readContentBytes(bufferLength);
        attributes.setData(this.contentBytes);
    }
    else {
        errorPositions[165] = tokenPosition;
        consumeToken(-1);
        throw new ParseError();
    }
    _attributes.add(attributes);
    // Returns the body length of the attribute SEQUENCE only; callers add the header size
    // themselves.
    return length;
}

public final int ExtensionRequest(Vector _eRequest) throws ParseError {
    ExtensionRequest eRequest = new ExtensionRequest();
    int bufferLength, length;

    bufferLength = sequence();
    // Returns the full encoded size, header included: 1 tag byte and the length octets.
    length = bufferLength + 1 + calculaNumeroBytesCodificacion(bufferLength);
    eRequest.setOid(oid());
    if (expectedSet167[getToken(1).kind]) {
        eRequest.setCritical(booleano());
    }
    else {
        errorPositions[166] = tokenPosition;
    }
    if (expectedSet168[getToken(1).kind]) {
        this.readContentBytes(oct_string());
        eRequest.setOctetstring(this.contentBytes);
    }
    else {
        errorPositions[167] = tokenPosition;
    }
    // A NULL in place of a value is accepted and skipped.
    if (expectedSet169[getToken(1).kind]) {
        {
            nulo();
        }
    }
    else {
        errorPositions[168] = tokenPosition;
    }
    _eRequest.add(eRequest);

    return length;
}

public final ChallengeValue DirectoryStringChallenge() throws ParseError {
    ChallengeValue challenge;
    String str;
    // Each DirectoryString choice is tried in turn. The first match returns, and the label passed
    // on records which string type was read.
    if( expectedSet175[getToken(1).kind]) {
        str = this.TeletexString();
        challenge = new ChallengeValue(str, "T61String");
        return challenge;
    }
    else {
        errorPositions[174] = tokenPosition;
    }

    if(expectedSet174[getToken(1).kind]) {
        str = this.PrintableString();
        challenge = new ChallengeValue(str, "PrintableString");
        return challenge;
    }
    else {
        errorPositions[173] = tokenPosition;
    }

    if(expectedSet173[getToken(1).kind]) {
        str = this.UniversalString();
        challenge = new ChallengeValue(str, "UNIString");
        return challenge;
    }
    else {
        errorPositions[172] = tokenPosition;
    }

    if(expectedSet172[getToken(1).kind]) {
        str = this.UTF8String();
        challenge = new ChallengeValue(str, "UTF8String");
        return challenge;
    }
    else {
        errorPositions[171] = tokenPosition;
    }

    if(expectedSet171[getToken(1).kind]) {
        str = this.BMPString();
        challenge = new ChallengeValue(str, "BMPString");
        return challenge;
    }
    else {
        errorPositions[170] = tokenPosition;
    }

    if(expectedSet170[getToken(1).kind]) {
        str = this.VisibleString();
        challenge = new ChallengeValue(str, "VisibleString");
        return challenge;
    }
    else {
        errorPositions[169] = tokenPosition;
    }

    // No string type matched, so the current token is consumed and a parse error is raised.
    consumeToken(-1);
    throw new ParseError();
}

public final BasicConstraints BasicConstraint() throws ParseError {
    BasicConstraints constraints = new BasicConstraints();
    int length;

    if ((length = sequence()) > 0) {
        constraints.cA = booleano();

        // The body holds cA as a 3-byte BOOLEAN TLV. More than 3 bytes means pathLenConstraint
        // follows. An empty SEQUENCE leaves the defaults untouched.
        if (length > 3) {
            constraints.pathLenConstraint = entero().intValue();
        }
    }
    return constraints;
}

public final KeyUsages KeyUsage() throws ParseError {
      KeyUsages register = new KeyUsages();

      register.usages=bit_string().bit;
      return register;
    }

public final GeneralizedTime[] PrivateKeyUsagePeriod() throws ParseError {
    GeneralizedTime[] regs = new GeneralizedTime[2];
    sequence();

    // Both periods are read as mandatory here, although in the structure they are optional.
    regs[0]=GeneralizedTime();
    regs[1]=GeneralizedTime();
    return regs;

}

public final PolicyInformation[] CertificatePolicies() throws ParseError {
    Vector register = new Vector(10);
    int bufferLength = 0, numberBytes = 0, len = 0;
    PolicyInformation[] certificatePolicies = new PolicyInformation[1];

    bufferLength = sequence();

    do{
        numberBytes = sequence();
        register.addElement(PolicyInformationImplicit(numberBytes));
        // Each policy counts as its full TLV size. At least one policy is read, and the loop stops
        // once the outer length is used up.
        len += numberBytes + 1 + calculaNumeroBytesCodificacion(numberBytes);
    }while((bufferLength - len) > 0);
    // The one-element array only gives toArray its element type; a larger array is allocated when
    // more than one policy was read.
    certificatePolicies = (PolicyInformation[]) register.toArray(certificatePolicies);
    return certificatePolicies;
}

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
        if (expectedSet183[getToken(1).kind]) {
            sequence();
            userNotice.noticeRef = new NoticeReference();
            if (expectedSet179[getToken(1).kind]) {
                String visibleString = VisibleString();
                // This assigns the displayText of noticeRef (the organization string), not
                // userNotice.displayText, which is only set after the notice numbers.
                userNotice.noticeRef.displayText = visibleString;
            } else {
                errorPositions[178] = tokenPosition;
                if (expectedSet178[getToken(1).kind]) {
                    String ia5String = IA5String();
                    userNotice.noticeRef.displayText = ia5String;
                } else {
                    errorPositions[177] = tokenPosition;
                }
            }
            if (expectedSet180[getToken(1).kind]) {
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
            if (expectedSet182[getToken(1).kind]) {
                String visibleString = VisibleString();
                userNotice.displayText = visibleString;
            } else {
                errorPositions[181] = tokenPosition;
                if (expectedSet181[getToken(1).kind]) {
                    String ia5String = IA5String();
                    userNotice.displayText = ia5String;
                } else {
                    errorPositions[180] = tokenPosition;
                }
            }
        } else {
            errorPositions[182] = tokenPosition;
            if (expectedSet177[getToken(1).kind]) {
                String visibleString = VisibleString();
                userNotice.displayText = visibleString;
            } else {
                errorPositions[176] = tokenPosition;
                if (expectedSet176[getToken(1).kind]) {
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
     * from the current token without consuming it, and returns true when scan routine N matches.
     * The negation is needed because the scan routines return true on failure. saveLookahead(N,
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
        boolean expanded = !parseSequenceMember();
        saveLookahead(12, la);
        return expanded;
    }

    final private boolean lookaheadAlt13(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !parseComponentType();
        saveLookahead(13, la);
        return expanded;
    }

    final private boolean lookaheadAlt14(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !parseElementTypes();
        saveLookahead(14, la);
        return expanded;
    }

    final private boolean lookaheadAlt15(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !parseValueRange();
        saveLookahead(15, la);
        return expanded;
    }

    final private boolean lookaheadAlt16(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !parseTagClass();
        saveLookahead(16, la);
        return expanded;
    }

    final private boolean lookaheadAlt17(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !parseTagNumber();
        saveLookahead(17, la);
        return expanded;
    }

    final private boolean lookaheadAlt18(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !parseTagDefault();
        saveLookahead(18, la);
        return expanded;
    }

    final private boolean lookaheadAlt19(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !parseTagKind();
        saveLookahead(19, la);
        return expanded;
    }

    final private boolean lookaheadAlt20(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !parseUniversalTag();
        saveLookahead(20, la);
        return expanded;
    }

    final private boolean lookaheadAlt21(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !parseTypeReference();
        saveLookahead(21, la);
        return expanded;
    }

    final private boolean lookaheadAlt22(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !detachedCertificateLookaheadFails();
        saveLookahead(22, la);
        return expanded;
    }

    final private boolean lookaheadAlt23(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !extensionsLookaheadFails();
        saveLookahead(23, la);
        return expanded;
    }

    final private boolean lookaheadAlt24(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !scanAttributeImplicit();
        saveLookahead(24, la);
        return expanded;
    }

    final private boolean lookaheadAlt25(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !scanUnsignedAttributes();
        saveLookahead(25, la);
        return expanded;
    }

    final private boolean lookaheadAlt26(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !scanCertificate();
        saveLookahead(26, la);
        return expanded;
    }

    final private boolean lookaheadAlt27(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !scanRecipientInfo();
        saveLookahead(27, la);
        return expanded;
    }

    final private boolean lookaheadAlt28(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !scanUnprotectedAttributes();
        saveLookahead(28, la);
        return expanded;
    }

    final private boolean lookaheadAlt29(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !scanCertificateWithoutContent();
        saveLookahead(29, la);
        return expanded;
    }

    final private boolean lookaheadAlt30(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !scanRecipientInfoWithoutContent();
        saveLookahead(30, la);
        return expanded;
    }

    final private boolean lookaheadAlt31(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !scanUnprotectedAttributesWithoutContent();
        saveLookahead(31, la);
        return expanded;
    }

    final private boolean lookaheadAlt32(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !scanRecipientEncryptedKey();
        saveLookahead(32, la);
        return expanded;
    }

    final private boolean lookaheadAlt33(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !scanStatusString();
        saveLookahead(33, la);
        return expanded;
    }

    final private boolean lookaheadAlt34(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !scanTsaName();
        saveLookahead(34, la);
        return expanded;
    }

    final private boolean lookaheadAlt35(int la) throws ParseError {
        lookaheadLimit = la;
        lastToken = savedToken = token;
        boolean expanded = !scanTstExtensions();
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

        if (scanNumberOrValue()) {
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

// Lookahead scan routines of the generated parser; alternatives are tried
// from the same saved scan position.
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

  // Lookahead checks: a true result means the input at the scan position did not match.

  private final boolean detachedCertificateLookaheadFails() throws ParseError {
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


  private final boolean extensionsLookaheadFails() throws ParseError {
    // Both operands must be scanned in order. The rule is identifier-or-value, then token 10, and
    // it fails if either step fails.
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(10);
    if (bool)
      return true;
    return false;
  }


  private final boolean scanAttributeImplicit() throws ParseError {
    // The sequence is identifier-or-value, number-or-value, then token 11. Between steps, an
    // exhausted budget ends the scan as a match.
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanNumberOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(11);
    if (bool) {
      return true;
    }
    return false;
  }


  private final boolean scanUnsignedAttributes() throws ParseError {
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
   * This has the same four alternatives as detachedCertificateLookaheadFails, in the same order.
   * Changing one without the other makes the two lookaheads disagree.
   */
  private final boolean scanCertificate() throws ParseError {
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


  private final boolean scanRecipientInfo() throws ParseError {
    Token t = this.savedToken;
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(4);
    // Besides key transport (SEQUENCE, INTEGER), RecipientInfo() takes the tagged forms [1] to [4],
    // tokens 24 to 27. Each is tried from the same saved position t.
    for (int kind = 24; bool && kind <= 27; kind++) {
      this.savedToken = t;
      bool = scanToken(kind);
    }
    if (bool)
      return true;
    return false;
  }


  private final boolean scanUnprotectedAttributes() throws ParseError {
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


  private final boolean scanCertificateWithoutContent() throws ParseError {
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


  private final boolean scanRecipientInfoWithoutContent() throws ParseError {
    Token t = this.savedToken;
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(4);
    // Besides key transport (SEQUENCE, INTEGER), RecipientInfo() takes the tagged forms [1] to [4],
    // tokens 24 to 27. Each is tried from the same saved position t.
    for (int kind = 24; bool && kind <= 27; kind++) {
      this.savedToken = t;
      bool = scanToken(kind);
    }
    if (bool)
      return true;
    return false;
  }


  private final boolean scanUnprotectedAttributesWithoutContent() throws ParseError {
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


  private final boolean scanRecipientEncryptedKey() throws ParseError {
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


  private final boolean scanStatusString() throws ParseError {
    boolean bool = scanIdentifierOrValue() ? true : ((this.lookaheadLimit == 0) && (this.savedToken == this.lastToken)) ? false : scanToken(17);
    if (bool) {
      return true;
    }
    return false;
  }


  private final boolean scanTsaName() throws ParseError {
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


  private final boolean scanTstExtensions() throws ParseError {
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


  private final boolean matchRule36() throws ParseError { return scanIdentifierOrValue(); }
  private final boolean matchFirstSet() throws ParseError { return scanIdentifierOrValue(); }
  private final boolean matchFirstSetL() throws ParseError { return scanIdentifierOrValue(); }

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


  private final boolean matchRule37() throws ParseError { return scanValue(); }
  private final boolean advanceToken() throws ParseError { return scanValue(); }
  private final boolean skipOptional() throws ParseError { return scanValue(); }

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

    private boolean compilationFlag = false;
    private Compiler outerCompiler;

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
            compiler.expected_tokens[idx] = (String) compiler.expectedTokenList.elementAt(idx);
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
        outerCompiler.token_error();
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
                        case 22: detachedCertificateLookaheadFails();
                            break;
                        case 23: extensionsLookaheadFails();
                            break;
                        case 24: scanAttributeImplicit();
                            break;
                        case 25: scanUnsignedAttributes();
                            break;
                        case 26: scanCertificate();
                            break;
                        case 27: scanRecipientInfo();
                            break;
                        case 28: scanUnprotectedAttributes();
                            break;
                        case 29: scanCertificateWithoutContent();
                            break;
                        case 30: scanRecipientInfoWithoutContent();
                            break;
                        case 31: scanUnprotectedAttributesWithoutContent();
                            break;
                        case 32: scanRecipientEncryptedKey();
                            break;
                        case 33: scanStatusString();
                            break;
                        case 34: scanTsaName();
                            break;
                        case 35: scanTstExtensions();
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

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.Clearance;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.IetfAttrSyntax;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.RoleSyntax;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.SvceAuthInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ATVA;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.EDIPartyName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.RDN;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertificateValues;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.Request;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.RevocationValues;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CompleteCertificateRefs;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.CompleteRevocationRefs;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.ContentHints;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherSigningCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.SignaturePolicyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SMIMECapabilities;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SMIMEEncryptionKeyPreference;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SigningCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.DerInputStream;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.DerValue;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.X500Name;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Analizador de estructuras ASN.1 codificadas en DER.
 **/
public class Compiler implements CompilerConstants
{
    private static Log log = Util.getLog(Compiler.class);
    private StringBuffer oidBuffer = new StringBuffer("1.2.840.");
    /**donde se va almacenando el contenido de los CPs*/
    private byte[] contentBytes = null;
    private int offset = 0;
    /**La longitud de los datos todavía no consumidos*/
    private int dataLength = 0;
    private String extensionOid;
    private int lastLength;
    private boolean compilacionParaFNMT = false;
    
	//Arrays para los tokens esperados por las producciones:
	private static boolean[] expectedSet10;
	private static boolean[] bmpStringStartTable;
	private static boolean[] expectedSet24;
	private static boolean[] expectedSet25;
	private static boolean[] expectedSet26;	
	private static boolean[] expectedSet27;	
	private static boolean[] expectedSet28;
	private static boolean[] firstSetL;
	private static boolean[] ediPartyNameStartTable;
	private static boolean[] choiceStartTable;

  public Token token;        
  private Token savedToken;   
  private Token lastToken;    
  private int lookaheadLimit; 
                              
  private int tokenPosition;  
  private int[] errorPositions = new int[183]; 
	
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
			noMasAttributesOfThisRDN = scanAttributeTypeAndValueFails();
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

}

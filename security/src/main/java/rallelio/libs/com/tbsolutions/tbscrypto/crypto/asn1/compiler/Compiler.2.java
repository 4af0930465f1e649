package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ACTargeting;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AcceptableResponses;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AuditIdentity;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AuthorityKeyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.CrlID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralizedTime;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GralExtension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Nonce;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ServiceLocator;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.SubjectPublicKeyInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.TSAExtension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.ParFechas;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.ParNames;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.Parameters;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.Signature;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.RevokedCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509CRL;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Clase para compilar las estructuras PKIX definidas como tipo X509Certificate, y CRL
 */

public class Compiler implements CompilerConstants {
	private static Log log = Util.getLog(compilerClass == null ? (compilerClass = classForName("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler")):compilerClass);
	private StringBuffer oidBuffer = new StringBuffer("1.2.840.");
	private StringBuffer currentOid;
	private byte[] contentBytes=null;
	private int offset=0;
	private int dataLength=0;
	private String extensionOid;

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
	private static boolean[] firstSetL;
	private static boolean[] choiceStartTable;

	public Token token;
	private Token savedToken;
	private Token lastToken;

	private int lookaheadLimit;
	private int tokenPosition;
	private int[] errorPositions = new int[183];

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

		if (currentOid ==oidBuffer.append("113549.1.1.2")){
			nulo();
			parameters.esNulo=true;
		}
		else if (currentOid ==oidBuffer.append("113549.1.1.4")){
			nulo();
			parameters.esNulo=true;
		}
		else if (currentOid ==oidBuffer.append("113549.1.1.5")){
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
				if (remaining > 4)
					extension.setLocator(AuthorityInfoAccess(false));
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
}

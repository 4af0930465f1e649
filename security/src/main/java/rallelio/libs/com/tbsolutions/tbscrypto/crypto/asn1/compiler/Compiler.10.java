package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralizedTime;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BasicConstraints;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.KeyUsages;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OcspIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OcspResponsesID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponderID;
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
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.SignaturePolicyId;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.SignaturePolicyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyInformation;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/*
 * ASN.1 compiler: parsing routines for the certificate, OCSP, PKCS#10 and
 * CAdES structures, together with the lookahead tables they consult.
 */
public class Compiler implements CompilerConstants {
    private static Log log = Util.getLog(Compiler.class);

    private byte[] contentBytes = null;

    private int offset = 0;

    private int lastLength;

    private static boolean[] expectedSet10;
    private static boolean[] firstSet;
    private static boolean[] choiceStartTable;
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
    private int tokenPosition;
    private int[] errorPositions = new int[183];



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
                // Each attribute's size is estimated as body plus (body/128)+2 header bytes. That
                // estimate is exact only for bodies under 256 bytes. A body of 300 gives 304,
                // while the real DER header is 4 bytes (1 tag + 3 length).
                bufferLength -= ((numberBytes = Attributes(attributes)) + ((numberBytes / 128) + 2));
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
    // Returns the full encoded size, header included, using the same (len/128)+2 header estimate
    // as the attributes loop.
    length = bufferLength + ((bufferLength / 128) + 2);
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

}

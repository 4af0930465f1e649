package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.Clearance;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.IetfAttrSyntax;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.RoleSyntax;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.SecurityCategory;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues.SvceAuthInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.Parameters;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.ExtendedCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.ExtendedCertificateInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.ESSCertID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.OtherKeyAttribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyInformation;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyQualifierInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.RecipientKeyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SMIMECapabilities;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SMIMECapability;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SMIMEEncryptionKeyPreference;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.SigningCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.DerInputStream;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.DerValue;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class Compiler implements CompilerConstants {

  private static Log log = Util.getLog(compilerClass == null ? (compilerClass = classForName("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler")) : compilerClass);
  private StringBuffer oidPrefix = new StringBuffer("1.2.840.");
  private byte[] contentBytes = null;
  private int offset = 0;
  // Lookahead sets: which token kinds may start each optional or alternative branch.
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
  public Token token;
  private Token scanPosition;
  private Token lastPosition;
  private int lookaheadAmount;
  private int tokenPosition;
  private int[] errorPositions = new int[183];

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
    longitudTras = longitud3 - longitud;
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
            longitudTras = longitudTras - longitud;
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
      // The attribute loop ends only when the lookahead scan fails. lookaheadAmount is set to the
      // maximum so the scan can look through a whole attribute. scanPosition and lastPosition must
      // both start at the current token before each scan.
      while (true) {
          // Syntactic lookahead: keep reading attributes while the next tokens match one
          lookaheadAmount = Integer.MAX_VALUE;
          lastPosition = scanPosition = token;
          boolean hayAtributo = !scanAttributeImplicit();
          saveLookahead(24, Integer.MAX_VALUE);
          if (!hayAtributo)
              return new ExtendedCertificateInfo(cert, version2, null);
          vF2.addElement(AttributeImplicit(sequence()));
      }
  }

}

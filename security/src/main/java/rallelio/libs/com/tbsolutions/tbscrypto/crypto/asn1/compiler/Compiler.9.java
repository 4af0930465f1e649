package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;
import java.math.BigInteger;
import java.util.Vector;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.IssuerSerial;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralizedTime;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertificateValues;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.RevocationValues;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherCertID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherHash;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherRevVals;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherSigningCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.EncryptedContentInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7TSTInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.KeyAgreeRecipientIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.OriginatorIdentifierOrKey;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients.OriginatorPublicKey;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.PolicyInformation;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.RecipientKeyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.Accuracy;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.MessageImprint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.PKIStatusInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.TimeStampReq;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.TimeStampResp;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509CRL;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class Compiler implements CompilerConstants {

    private static Log log = Util.getLog(Compiler.class);
    /**
     * Base común para el cálculo de OIDs
     */
    private StringBuffer oidBuffer = new StringBuffer("1.2.840.");
    /**
     * Bytes leidos del stream, y encuentran en la última sección de información leida.
     */
    private byte[] contentBytes = null;
    /**
     * Longitud de la secuencia general leida del Stream, así como su posición
     */
    private int offset = 0;
    private int lastLength;
    /**
     * Compilación específica para el análisis de sellos con certificación FNMT.
     */
    private boolean compilacionParaFNMT = false;

    private static boolean[] expectedSet26;
    private static boolean[] expectedSet27;
    private static boolean[] expectedSet28;
    private static boolean[] firstSetL;
    private static boolean[] choiceStartTable;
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
    public Token token;
    private Token savedToken;
    private Token lastToken;
    private int lookaheadLimit;
    private int tokenPosition;
    private int[] errorPositions = new int[183];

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
}

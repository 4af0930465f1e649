package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.AttCertIssuer;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.AttributeCertificateInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.Holder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.IssuerSerial;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Attribute;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.ParFechas;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.ExtendedCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.ExtendedCertificateOrCertificate;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7EnvelopedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7General;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7TSTInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.ParamP7SDInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers.SignerInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Compilador ASN.1 específico para la compilación de los tipos que se utilizan
 * en una PKCS7
 */
public class Compiler implements CompilerConstants {

    private static Log log = Util.getLog(Compiler.class);

    private StringBuffer oidBuffer = new StringBuffer("1.2.840.");

    //  Este objeto se utiliza para guardar el contenido de un campo con
    //  longitud determinada en un array de bytes.
    private byte[] contentBytes = null;

    private boolean compilacionParaFNMT = false;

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
    public Token token;
    private Token savedToken;
    private Token lastToken;
    private int lookaheadLimit;
    private int tokenPosition;
    private int[] errorPositions = new int[183];

    public final PKCS7 EncapsulatedContentInfoWithoutContent(OutputStream outputStream) throws ParseError {
        PKCS7 value;
        log.writeTrace(20, "Entrando en EncapsulatedContentInfoWithoutContent");
        sequence();
        String contentType = oid();
        // Lookahead sintáctico: el método de exploración devuelve true si la entrada no coincide
        lookaheadLimit = Integer.MAX_VALUE;
        lastToken = savedToken = token;
        boolean hasContent = !contentLookaheadFails();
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
        boolean hasContent = !timeStampContentLookaheadFails();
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
                boolean hasCertificate = !certificateLookaheadFails();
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
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralizedTime;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ORAddress;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AccessDescription;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.DistributionPoint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.Signature;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.BasicOCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.CertStatus;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPRequest;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OCSPResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.Request;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponderID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.Response;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponseBytes;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponseData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.RevokedInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.SingleResponse;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.TBSRequest;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.UnknownInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class Compiler implements CompilerConstants {
    /**
     * Objeto log de la clase.
     */
    private static Log log = Util.getLog(Compiler.compilerClass == null
            ? (Compiler.compilerClass = loadClass("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler"))
            : Compiler.compilerClass);

    /**
     * Contiene el OID.
     */
    private StringBuffer oidBuffer = new StringBuffer("1.2.840.");

    /**
     * Array de bytes donde se almacenara los bytes del contenido.
     */
    private byte[] contentBytes = null;

    /**
     * Offset utilizado para leer el contenido.
     */
    private int offset = 0;

    /**
     * Longitud de los datos de la estructura a decodificar.
     */
    private int dataLength = 0;

    /**
     * Longitud del valor a recuperar.
     */
    private int lastLength;

    /**
     * Indica si las fechas GeneralizedTime vienen con el año en dos dígitos,
     * en cuyo caso se les antepone "20".
     */
    private boolean fechasConAnioCorto = false;

    /**
     * Tabla inicio de All.
     */
    private static boolean[] expectedSet01 = null;

    /**
     * Tabla inicio de DistinguishedName.
     */
    private static boolean[] expectedSet02 = null;

    /**
     * Tabla inicio de GeneralName.
     */
    private static boolean[] expectedSet03 = null;

    /**
     * Tabla inicio de GeneralNames.
     */
    private static boolean[] expectedSet04 = null;

    /**
     * Tabla inicio de Time.
     */
    private static boolean[] expectedSet10 = null;

    /**
     * Tabla primer token de L.
     */
    private static boolean[] firstSetL = null;

    /**
     * Tabla inicio de TBSRequest.
     */
    private static boolean[] expectedSet31 = null;

    /**
     * Table inicio de TBSRequest.
     */
    private static boolean[] expectedSet32 = null;

    /**
     * Tabla inicio de TBSRequest.
     */
    private static boolean[] expectedSet33 = null;

    /**
     * Tabla inicio de TBSRequest.
     */
    private static boolean[] expectedSet34 = null;

    /**
     * Tabla inicio de OCSPRequest.
     */
    private static boolean[] expectedSet35 = null;

    /**
     * Tabla inicio de RevokedInfo.
     */
    private static boolean[] expectedSet36 = null;

    /**
     * Tabla inicio de UnknownInfo.
     */
    private static boolean[] expectedSet37 = null;

    /**
     * Tabla inicio de CertStatus.
     */
    private static boolean[] expectedSet38 = null;

    /**
     * Tabla inicio de CertStatus.
     */
    private static boolean[] expectedSet39 = null;

    /**
     * Tabla inicio de CertStatus.
     */
    private static boolean[] expectedSet40 = null;

    /**
     * Tabla inicio de SingleResponse.
     */
    private static boolean[] expectedSet41 = null;

    /**
     * Tabla inicio de ResponderID.
     */
    private static boolean[] expectedSet42 = null;

    /**
     * Tabla inicio de ResponderID.
     */
    private static boolean[] expectedSet43 = null;

    /**
     * Tabla inicio de ResponseData.
     */
    private static boolean[] expectedSet44 = null;

    /**
     * Tabla inicio de OCSPResponse.
     */
    private static boolean[] expectedSet45 = null;

    /**
     * Tabla inicio de ExtendedKeyUsage.
     */
    private static boolean[] expectedSet46 = null;

    /**
     * Tabla para calcular el cambio.
     */
    private static boolean[] choiceStartTable;

    /**
     * Token.
     */
    public Token token;

    /**
     * Variable savedToken.
     */
    private Token savedToken;

    /**
     * Ultimo Token.
     */
    private Token lastToken;

    /**
     * Limite de lookahead.
     */
    private int lookaheadLimit;

    /**
     * Posición del token.
     */
    private int tokenPosition;

    /**
     * Array con el número de la producción que da lugar a error.
     */
    private int[] errorPositions = new int[183];
    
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
	
}

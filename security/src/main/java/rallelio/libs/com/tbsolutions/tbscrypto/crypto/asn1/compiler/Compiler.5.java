package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler;

import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Vector;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.IssuerSerial;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ACTargeting;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AuthorityKeyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Target;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.TargetCert;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.DistributionPoint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.IssuingDistributionPoint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7EnvelopedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7General;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7TSTInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.ParamP7SDInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.X500Name;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Compilador que permite convertir una estructura ASN.1 validada en scope y sintáxis
 * en su equivalente como componente de la arquitectura de seguridad.
 */
public class Compiler implements CompilerConstants {
	
	/**
	 * Atributo estático para pintar trazas sobre el log de la aplicación.
	 */
	private static Log log = Util.getLog(Compiler.compilerClass == null
			? (Compiler.compilerClass = classForName("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler"))
			: Compiler.compilerClass);

	/**
	 * Receptor de los OID cargados desde el contenido sintáctico.
	 */
	private StringBuffer oidBuffer = new StringBuffer("1.2.840.");
	/**
     * Receptor de los contenidos cargados desde el contenido sintáctico.
     */
    private byte[] contentBytes = null;
	/**
	 * Campos para agilizar el reconocimiento en el parser.
	 */
	static private boolean[] expectedSet05;

	static private boolean[] expectedSet06;

	static private boolean[] expectedSet07;

	static private boolean[] digestInfoSet;

	static private boolean[] expectedSet09;

	static private boolean[] expectedSet10;

	static private boolean[] encapsulatedContentSet;

	static private boolean[] firstSetL;

	static private boolean[] expectedSet47;

	static private boolean[] expectedSet48;

	static private boolean[] expectedSet49;

	static private boolean[] expectedSet50;

	static private boolean[] expectedSet51;

	static private boolean[] expectedSet52;

	static private boolean[] expectedSet53;

	static private boolean[] expectedSet54;

	static private boolean[] expectedSet55;

	static private boolean[] expectedSet56;

	static private boolean[] expectedSet57;

	static private boolean[] expectedSet58;

	static private boolean[] expectedSet59;

	static private boolean[] expectedSet60;

	static private boolean[] expectedSet61;

	static private boolean[] expectedSet62;

	static private boolean[] expectedSet63;

	static private boolean[] expectedSet64;

	static private boolean[] choiceStartTable;

	/** Current token. */
	public Token token;
	/** Scan position during lookahead. */
	private Token savedToken;

	/** Last position during lookahead. */
	private Token lastToken;
	/** Lookahead limit. */
	private int lookaheadLimit;
	private int tokenPosition;
	/**
	 * One slot is kept per choice point of the grammar; the indexes used here run from 46 to 63.
	 */
	private int[] errorPositions = new int[183];

	/**
	 * Permite crear una extensión de distributionPoint.
	 * @return La extensión creada.
	 * @exception ParseError Excepción de tratamiento del parseo.
	 */
	public final DistributionPoint DistributionPoint() throws ParseError {
		// currentTokenIndex holds the length returned by each header read. It is reused by the
		// following content read.
		int currentTokenIndex;
		DistributionPoint mark_1_3 = new DistributionPoint();
		currentTokenIndex = sequence();
		if (expectedSet49[getToken(1).kind]) {
			consumeToken(23);
			currentTokenIndex = longitud();
			if (expectedSet48[getToken(1).kind]) {
				consumeToken(23);
				currentTokenIndex = longitud();
                mark_1_3.fullName = GeneralNamesImplicit(currentTokenIndex, false); 
				// An absent or empty fullName is normalised to null, so callers only see a
				// non-null fullName when it holds at least one name.
				if ((mark_1_3.fullName != null)
						&& (mark_1_3.fullName.size() > 0))
					mark_1_3.isPointNameByfullName = true;
				else {
					mark_1_3.fullName = null;
					mark_1_3.isPointNameByfullName = false;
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
                        mark_1_3.nameRelativeToCRLIssuer = new Name(x500Name);
                        mark_1_3.isPointNameByfullName = false;
					} catch(Exception ex) {
					    mark_1_3.nameRelativeToCRLIssuer = null;
					    mark_1_3.isPointNameByfullName = true;						    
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
			mark_1_3.flags = bit_string().bit;
		} else {
			errorPositions[49] = tokenPosition;
		}
		if (expectedSet51[getToken(1).kind]) {
			consumeToken(25);
			currentTokenIndex = longitud();
			mark_1_3.cRLIssuer = GeneralNamesImplicit(currentTokenIndex, false);
		} else {
			errorPositions[50] = tokenPosition;
		}
		return mark_1_3;
	}


	/**
	 * Permite crear una extensión de <CODE>issuingDistributionPoint</CODE>.
	 * @return La extensión de <CODE>issuingDistributionPoint</CODE>.
	 * @exception ParseError Excepción de tratamiento de parse.
	 */
	public final IssuingDistributionPoint IssuingDistributionPoint() throws ParseError {
		int currentTokenIndex;
		IssuingDistributionPoint mark_1_3 = new IssuingDistributionPoint() ;
		
		// The IssuingDistributionPoint fields are all optional and are checked in a fixed order. A
		// field that appears out of that order is not picked up by a later check.
		currentTokenIndex = sequence();
		if (expectedSet54[getToken(1).kind]) {
			consumeToken(23);
			currentTokenIndex = longitud();
			if (expectedSet53[getToken(1).kind]) {
				consumeToken(23);
				currentTokenIndex = longitud();
				mark_1_3.fullName = GeneralNamesImplicit(currentTokenIndex, false);
				if ((mark_1_3.fullName != null) &&
				    (mark_1_3.fullName.size() > 0))
				    mark_1_3.isPointNameByfullName = true;
				else {
				    mark_1_3.fullName = null;
				    mark_1_3.isPointNameByfullName = false;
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
                        mark_1_3.nameRelativeToCRLIssuer = new Name(x500Name);
                        mark_1_3.isPointNameByfullName = false;
                    } catch(Exception ex) {
                        mark_1_3.nameRelativeToCRLIssuer = null;
                        mark_1_3.isPointNameByfullName = true;                          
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
			mark_1_3.onlyContainsUseCerts = bl;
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
			mark_1_3.onlyContainsCACerts = bl;
			if (!bl) log.writeTrace(10, "onlyContainsCACerts con valor por defecto encontrado");
		} else {
			errorPositions[55] = tokenPosition;
		}
		if (expectedSet57[getToken(1).kind]) {
			consumeToken(26);
			currentTokenIndex = longitud();
			// Only the bit field of the decoded bit string is kept; its other fields are dropped.
			mark_1_3.flags = bit_string().bit;
		} else {
			errorPositions[56] = tokenPosition;
		}
		if (expectedSet58[getToken(1).kind]) {
			consumeToken(36);
			currentTokenIndex = longitud();
			/*indirectCRL*/
			boolean bl = booleano_implicit();
			mark_1_3.indirectCRL = bl;
			if (!bl) log.writeTrace(10, "indirectCRL con valor por defecto encontrado");
		} else {
			errorPositions[57] = tokenPosition;
		}
		if (expectedSet59[getToken(1).kind]) {
			consumeToken(37);
			currentTokenIndex = longitud();
			/*onlyContainsAttributeCerts*/
			boolean bl = booleano_implicit();
			mark_1_3.onlyContainsAttributeCerts = bl;
			if (!bl) log.writeTrace(10, "onlyContainsAttributeCerts con valor por defecto encontrado");
		} else {
			errorPositions[58] = tokenPosition;
		}
		return mark_1_3;
	}

	/**
	 * Permite crear una extensión de <CODE>authorityKeyIdentifier</CODE>.
	 * @return La extensión de <CODE>authorityKeyIdentifier</CODE>.
	 * @exception ParseError Excepción de tratamiento de parse.
	 */
	public final AuthorityKeyIdentifier AuthorityKeyIdentifier() throws ParseError {
		int currentTokenIndex;
		AuthorityKeyIdentifier mark_1_3 = null;
		Vector<GeneralName> mark_1_4 = new Vector<GeneralName>();
		BigInteger mark_1_6 = null;
		// Longitud pendiente de la secuencia.
		int mark_1_1 = sequence();
		if (expectedSet60[getToken(1).kind]) {
			consumeToken(32);
			currentTokenIndex = longitud();
			readContentBytes(currentTokenIndex);
			mark_1_3 = new AuthorityKeyIdentifier(this.contentBytes);
			// This tracks how many bytes of the outer SEQUENCE are still unread. It subtracts the
			// key identifier content, one tag byte and the bytes of its length field. For example,
			// a sequence of 30 bytes with a 20-byte identifier whose length fits in one byte
			// leaves 30 - 20 - 1 - 1 = 8 bytes.
			mark_1_1 = mark_1_1 - currentTokenIndex - 1
					- calculaNumeroBytesCodificacion(currentTokenIndex);
		} else {
			errorPositions[59] = tokenPosition;
		}
		// The issuer alternative is read only while bytes of the sequence remain. A tag 24 after
		// the sequence has ended is left for the caller.
		if ((getToken(1).kind == 24) && (mark_1_1 > 0)) {
			consumeToken(24);
			currentTokenIndex = longitud();
			mark_1_4 = GeneralNamesImplicit(currentTokenIndex, false);
			// Whichever optional field comes first creates the object, and later fields are set on
			// it. If none of the three fields is present, null is returned.
			if (mark_1_3 == null)
				mark_1_3 = new AuthorityKeyIdentifier(mark_1_4);
			else
				mark_1_3.setAuthorityCertIssuer(mark_1_4);
		}
		if (expectedSet61[getToken(1).kind]) {
			consumeToken(34);
			currentTokenIndex = longitud();
			String mark_2_2 = int_content(currentTokenIndex);
			byte mark_2_1[] = Util.convierte(mark_2_2.toCharArray());
			// BigInteger reads the bytes as a signed two's complement big-endian value, so a
			// leading byte with the high bit set yields a negative serial.
			mark_1_6 = new BigInteger(mark_2_1);
			if (mark_1_3 == null)
				mark_1_3 = new AuthorityKeyIdentifier(mark_1_6);
			else
				mark_1_3.setAuthorityCertSerialNumber(mark_1_6);
		} else {
			errorPositions[60] = tokenPosition;
		}
		return mark_1_3;
	}

	/**
	 * Permite crear una extensión <CODE>TargetingInformation</CODE>.
	 * @return La extensión <CODE>TargetingInformation</CODE>.
	 * @exception ParseError Excepción de tratamiento de parse.
	 */
	public final ACTargeting ACTargeting() throws ParseError {
		int currentTokenIndex;
		Vector<Vector<Target>> mark_1_3 = new Vector<Vector<Target>>();
		Vector<Target> mark_2_1 = new Vector<Target>();
		Target mark_3_1 = null;
		Target mark_2_3 = new Target();
		currentTokenIndex = sequence();
		do {
			currentTokenIndex = sequence();
			do {
				if (expectedSet64[getToken(1).kind]) {
					consumeToken(23);
					currentTokenIndex = longitud();
					GeneralName mark_4_1 = GeneralName(false);
					mark_2_3.setTargetName(mark_4_1);
				} else {
					errorPositions[63] = tokenPosition;
					if (expectedSet63[getToken(1).kind]) {
						consumeToken(24);
						currentTokenIndex = longitud();
						GeneralName mark_4_1 = GeneralName(false);
						mark_2_3.setTargetGroup(mark_4_1);
					} else {
						errorPositions[62] = tokenPosition;
						if (expectedSet62[getToken(1).kind]) {
							consumeToken(25);
							currentTokenIndex = longitud();
							mark_3_1 = TargetCert();
							mark_2_3.setTargetCert(mark_3_1);
						} else {
							errorPositions[61] = tokenPosition;
							consumeToken(-1);
							throw new ParseError();
						}
					}
				}
				mark_2_1.addElement(mark_2_3);
				// A fresh Target is created after each add so that every element of the list is a
				// distinct object.
				mark_2_3 = new Target();
				// Anticipación: se repite si el siguiente elemento encaja.
				lookaheadLimit = Integer.MAX_VALUE;
				lastToken = savedToken = token;
				currentTokenIndex = !parseSequenceMember() ? 1 : 0;
				saveLookahead(12, Integer.MAX_VALUE);
			} while (currentTokenIndex != 0);
			// Each inner list becomes one group. A new list is started so that later groups do not
			// share elements.
			mark_1_3.addElement(mark_2_1);
			mark_2_1 = new Vector<Target>();
			lookaheadLimit = Integer.MAX_VALUE;
			lastToken = savedToken = token;
			// The outer loop uses the same lookahead scheme with parseComponentType and slot 13 to
			// decide whether another group follows.
			currentTokenIndex = !parseComponentType() ? 1 : 0;
			saveLookahead(13, Integer.MAX_VALUE);
		} while (currentTokenIndex != 0);
		ACTargeting mark_1_1 = new ACTargeting(mark_1_3);
		return mark_1_1;
	}

	/**
	 * Permite crear una extensión <CODE>TargetCert</CODE>.
	 * @return La extensión <CODE>TargetCert</CODE>.
	 * @exception ParseError Excepción de tratamiento de parse.
	 */
	public final TargetCert TargetCert() throws ParseError {
		int currentTokenIndex;
		TargetCert mark_1_3 = null;
		IssuerSerial mark_2_1 = null;
		mark_2_1 = IssuerSerial();
		mark_1_3 = new TargetCert(mark_2_1);
		lookaheadLimit = Integer.MAX_VALUE;
		lastToken = savedToken = token;
		// Lookahead slot 14 decides whether the optional target name is present. It is parsed only
		// when parseElementTypes returns false.
		currentTokenIndex = !parseElementTypes() ? 1 : 0;
		saveLookahead(14, Integer.MAX_VALUE);
		if (currentTokenIndex != 0) {
			GeneralName mark_3_1 = GeneralName(false);
			mark_1_3.setTargetName(mark_3_1);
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
			mark_1_3.setObjectDigestInfo(this.contentBytes);
		}
		return mark_1_3;
	}

	/**
	 * Permite crear el tipo principal de estructura reconocida en el compilador, <CODE>PKCS7</CODE>.
	 * @return La extensión <CODE>PKCS7</CODE>.
	 * @exception ParseError Excepción de tratamiento de parse.
	 */
	public final PKCS7 PKCS7() throws ParseError {
		int currentTokenIndex;
		PKCS7 mark_1_3 = null;
		String mark_2_2 = null;
		
		log.writeTrace(20, "Entrando en PKCS7...");
		currentTokenIndex = sequence();
		mark_2_2 = oid();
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
			if (mark_2_2.equals("1.2.840.113549.1.7.2")) {
			    log.writeTrace(30, "Es un signedData"); 
				PKCS7SignedData mark_2_1;
				mark_1_3 = mark_2_1 = SignedData();
				log.writeTrace(20, "Saliendo de PKCS7(SignedData)...");
			} else if (mark_2_2.equals("1.2.840.113549.1.7.1")) {
			    log.writeTrace(30, "Es un Data");
                // For Data, the octet string length is read first and then exactly that many bytes
                // are taken as content.
                readContentBytes(oct_string());
				mark_1_3 = new PKCS7Data(this.contentBytes);
                log.writeTrace(20, "Saliendo de PKCS7(Data)...");
			} else if (mark_2_2.equals("1.2.840.113549.1.7.3")) {
			    log.writeTrace(30, "Es un EnvelopedData");
			    PKCS7EnvelopedData mark_2_1 = EnvelopedData();
			    mark_1_3 = mark_2_1;
	            log.writeTrace(20, "Saliendo de PKCS7(EnvelopedData)...");
            } else if (mark_2_2.equals("1.2.840.113549.1.9.16.1.4")) {  // TimeStamp   
                log.writeTrace(30, "Es un TSTInfo");
                PKCS7TSTInfo mark_2_1 = TSTInfo();
                mark_1_3 = mark_2_1;
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(TSTInfo)");
            } else {
                log.writeTrace(30, "NO es un Data, ni un SignedData, ni EnvelopedData");
            	// For unknown content types, the whole length of the [0] element is kept as raw
            	// bytes, together with the OID.
            	readContentBytes(currentTokenIndex);
        	    mark_1_3 = new PKCS7General(this.contentBytes, mark_2_2);
        	    log.writeTrace(20, "Saliendo de PKCS7(General)...");
            }
			return mark_1_3;
		} else {
		    if (mark_2_2.equals("1.2.840.113549.1.7.2")) {
		        PKCS7SignedData mark_a_1 = null;
		        try {
		            mark_1_3 = mark_a_1 = new PKCS7SignedData( (ParamP7SDInfo) null );
		        } catch (Throwable ex) {
		            log.writeTrace(10, "Se produjo un error en la generacion del SignedData."); 
		            return null;
		        }
                log.writeTrace(20, "Saliendo de PKCS7, es un signedData vacío...");
                return mark_1_3;
            } else if (mark_2_2.equals("1.2.840.113549.1.7.1")) {
                PKCS7Data mark_b_1 = null;
                mark_1_3 = mark_b_1 = new PKCS7Data(null); 
                log.writeTrace(20, "Saliendo de PKCS7, es un data vacío");
                return mark_1_3;
            } else if (mark_2_2.equals("1.2.840.113549.1.7.3")) {
                PKCS7EnvelopedData mark_a_1 = null;
                mark_1_3 = mark_a_1 = new PKCS7EnvelopedData(null); 
                log.writeTrace(20, "Saliendo de PKCS7, es un EnvelopedData vacío");
                return mark_1_3;
            } else {
                mark_1_3 = new PKCS7General(null, mark_2_2);
                log.writeTrace(20, "Saliendo de PKCS7, es un PKCS7General vacío");
                return mark_1_3;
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
        PKCS7 mark_1_3 = null;
        String mark_2_2 = null;
        
        log.writeTrace(20, "Entrando en PKCS7WithoutContent...");
        currentTokenIndex = sequence();
        mark_2_2 = oid();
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
            if (mark_2_2.equals("1.2.840.113549.1.7.2")) {
                log.writeTrace(30, "Es un signedData"); 
                PKCS7SignedData mark_2_1;
                mark_1_3 = mark_2_1 = SignedDataWithoutAttachedContent(os);
                log.writeTrace(20, "Saliendo de PKCS7(SignedData)...");
            } else if (mark_2_2.equals("1.2.840.113549.1.7.1")) {
                log.writeTrace(30, "Es un Data");
                int mark_k_2 = 0;
                PKCS7Data mark_2_1 = null;
                mark_k_2 = oct_string();
                
                // El contenido se vuelca al flujo en bloques de 128 bytes.
                int imax = mark_k_2 / 128;
                
                try {
                    for ( int i = 0; i < imax; i++ ) {
                        readContentBytes(128);
                        // With a null stream the bytes are still read, so the parser position
                        // advances past the content either way.
                        if ( os != null ) {
                            os.write(this.contentBytes);
                        }
                    }
                    if (mark_k_2 - (imax * 128) > 0) {
                        readContentBytes(mark_k_2 - (imax * 128));
                        if ( os != null ) {
                            os.write(this.contentBytes);
                        }
                    }
                } catch (Exception e) {}
                
                mark_1_3 = mark_2_1 = new PKCS7Data(null); 
                ((PKCS7Data) mark_1_3).setExplicitContentSize(mark_k_2);
                log.writeTrace(20, "Saliendo de PKCS7WithoutContent(Data)...");
            } else if (mark_2_2.equals("1.2.840.113549.1.7.3")) {
                log.writeTrace(30, "Es un EnvelopedData");
                PKCS7EnvelopedData mark_2_1 = EnvelopedDataWithoutEncryptedContent();
                mark_1_3 = mark_2_1;
                log.writeTrace(20, "Saliendo de PKCS7(EnvelopedData)...");
            } else if (mark_2_2.equals("1.2.840.113549.1.9.16.1.4")) {  // TimeStamp   
                log.writeTrace(30, "Es un TSTInfo");
                PKCS7TSTInfo mark_2_1 = TSTInfo();
                mark_1_3 = mark_2_1;
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(TSTInfo)");
            } else {
                log.writeTrace(30, "NO es un Data, ni un SignedData, ni EnvelopedData");
                readContentBytes(currentTokenIndex);
                mark_1_3 = new PKCS7General(this.contentBytes, mark_2_2);
                log.writeTrace(20, "Saliendo de PKCS7(General)...");
            }
            return mark_1_3;
        } else {
            if (mark_2_2.equals("1.2.840.113549.1.7.2")) {
                PKCS7SignedData mark_a_1 = null;
                try {
                    mark_1_3 = mark_a_1 = new PKCS7SignedData( (ParamP7SDInfo) null );
                } catch (Throwable ex) {
                    log.writeTrace(10, "Se produjo un error en la generacion del SignedData."); 
                    return null;
                }
                log.writeTrace(20, "Saliendo de PKCS7, es un signedData vacío...");
                return mark_1_3;
            } else if (mark_2_2.equals("1.2.840.113549.1.7.1")) {
                PKCS7Data mark_b_1 = null;
                mark_1_3 = mark_b_1 = new PKCS7Data(null); 
                log.writeTrace(20, "Saliendo de PKCS7, es un data vacío");
                return mark_1_3;
            } else if (mark_2_2.equals("1.2.840.113549.1.7.3")) {
                PKCS7EnvelopedData mark_a_1 = null;
                mark_1_3 = mark_a_1 = new PKCS7EnvelopedData(null); 
                log.writeTrace(20, "Saliendo de PKCS7, es un EnvelopedData vacío");
                return mark_1_3;
            } else {
                mark_1_3 = new PKCS7General(null, mark_2_2);
                log.writeTrace(20, "Saliendo de PKCS7, es un PKCS7General vacío");
                return mark_1_3;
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
		int mark_1_3 = 0;
		String mark_1_4 = null;
		PKCS7 mark_e_1 = null;
		
		log.writeTrace(20, "Entrando en EncapsulatedContentInfo");
		currentTokenIndex = sequence();
		mark_1_4 = oid();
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
			mark_1_3 = oct_string();
			if (mark_1_4.equals("1.2.840.113549.1.7.2")) {
			    log.writeTrace(30, "Es un signedData");
				PKCS7SignedData mark_2_1;
				mark_e_1 = mark_2_1 = SignedData();
				log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(signedData)");
			} else if (mark_1_4.equals("1.2.840.113549.1.7.1")) {
			    log.writeTrace(30, "Es un Data");
			    readContentBytes(mark_1_3);
                mark_e_1 = new PKCS7Data(this.contentBytes);
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(data)");
			} else if (mark_1_4.equals("1.2.840.113549.1.7.3")) {
			    log.writeTrace(30, "Es un EnvelopedData");
			    PKCS7EnvelopedData mark_3_1 = EnvelopedData();
			    mark_e_1 = mark_3_1;
	            log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(envelopedData)");
			} else if (mark_1_4.equals("1.2.840.113549.1.9.16.1.4")) {  // TimeStamp	
			    log.writeTrace(30, "Es un TSTInfo");
			    PKCS7TSTInfo mark_2_1 = TSTInfo();
	            mark_e_1 = mark_2_1;
	            log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(TSTInfo)");
	        } else {
			    log.writeTrace(30, "NO es un Data ni un SignedData ni EnvelopedData");
			    readContentBytes(mark_1_3);
			    mark_e_1 = new PKCS7General(this.contentBytes, mark_1_4);
	            log.writeTrace(20, "Saliendo de EncapsulatedContentInfo(general)");
			}
			return mark_e_1;
		} else {
		    if (mark_1_4.equals("1.2.840.113549.1.7.2")) {
		        PKCS7SignedData mark_a_1 = null;
		        try {
		        	mark_e_1 = mark_a_1 = new PKCS7SignedData( (ParamP7SDInfo) null );
		        } catch (Throwable ex) {
		            log.writeTrace(10, "Se produjo un error en la generacion del SignedData.");
		            return null;
		        }
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo, es un signedData vacío");
                return mark_e_1;
            } else if (mark_1_4.equals("1.2.840.113549.1.7.1")) {
                PKCS7Data mark_b_1 = null;
                mark_e_1 = mark_b_1 = new PKCS7Data(null); 
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo, es un Data vacío");
                return mark_e_1;
            } else if (mark_1_4.equals("1.2.840.113549.1.7.3")) {
                PKCS7EnvelopedData mark_a_1 = null;
                mark_e_1 = mark_a_1 = new PKCS7EnvelopedData(null); 
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo, es un EnvelopedData vacío");
                return mark_e_1;
            } else {
                mark_e_1 = new PKCS7General(null, mark_1_4);
                log.writeTrace(20, "Saliendo de EncapsulatedContentInfo, es un PKCS7General vacío");
                return mark_e_1;
            }
		}
	}
    
}

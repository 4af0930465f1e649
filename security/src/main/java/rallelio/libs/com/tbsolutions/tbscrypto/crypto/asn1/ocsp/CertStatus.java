/*
 * Holds an OCSP certificate status as an int code, together with the revocation or unknown detail
 * for that case, and DER-encodes it as a context-tagged choice. The constructors ensure that a
 * REVOKED status always carries a RevokedInfo, while UNKNOWN gets a default UnknownInfo when none
 * is given. encode writes into a buffer filled back to front: the body first, then the length,
 * then the tag.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class CertStatus {

	/** Constantes para identificar los tipos de  estado de certificado **/

	public final static int REVOKED = 1;
	public final static int UNKNOWN = 2;
	/**
	 * These codes double as the context tag numbers in encode: 0 for good, 1 for revoked, 2 for
	 * unknown.
	 */
	public final static int GOOD = 0;


    /**
     * An out-of-range code is logged and returned as an error text instead of throwing.
     */
    public String toString(){

	switch (this.certStatus) {

	    case GOOD: return "good";
	    case REVOKED: return new StringBuffer().append("Revoked: ").append(this.revokedInfo).toString();
	    case UNKNOWN: return new StringBuffer().append("Unknown ").append(this.unknownInfo).toString();

	    default: String errorMsg = new StringBuffer().append("Estado de certificado no valido: ").append(this.certStatus).toString();
		     log.writeTrace(10,errorMsg);
		     return errorMsg;

	}
    }

    /** Constructores **/
    public CertStatus (){
	this.certStatus = GOOD;
    }

    /**
     * Codes outside 0 to 2 are only logged and still stored; such a status prints as invalid, and
     * encode writes nothing for it. REVOKED throws because this constructor cannot supply the
     * RevokedInfo it needs.
     */
    public CertStatus(int certStatus){
	if ((certStatus < 0) || (certStatus > 2))
	    log.writeTrace(10,"Estado no valido!!");

	this.certStatus = certStatus;
	if (this.certStatus == UNKNOWN)
	    this.unknownInfo = new UnknownInfo();
	if (this.certStatus == REVOKED) {
	    String msgError = "No se puede crear un CertStatus revoked. Falta información de revocación!";
	    log.writeTrace(10, msgError);
	    throw new IllegalArgumentException(msgError);
	}
    }

    /**
     * A null argument is replaced by a default UnknownInfo, so getUnknownInfo never returns null
     * for this status.
     */
    public CertStatus (UnknownInfo unknownInfo){
	this.certStatus = UNKNOWN;
	if (unknownInfo == null)
	    unknownInfo = new UnknownInfo();
	this.unknownInfo = unknownInfo;
    }

    public CertStatus (RevokedInfo revokedInfo){

	if (revokedInfo == null) {
	    String msgError = "No se puede crear un CertStatus revoked. Falta información de revocación!";
	    log.writeTrace(10, msgError);
	    throw new IllegalArgumentException(msgError);
	}

	this.certStatus = REVOKED;
	this.revokedInfo = revokedInfo;

    }


    /** Metodos get **/

    public int getCertStatus(){
	return this.certStatus;
    }

    public String getCertStatusName(){
	String certStatusName;

	switch (this.certStatus){
	    case GOOD: certStatusName = "good"; break;
	    case REVOKED: certStatusName = "revoked"; break;
	    case UNKNOWN: certStatusName = "unknown"; break;
	    default: certStatusName = new StringBuffer().append("Estado de certificado no definido: ").append(this.certStatus).toString(); break;
	}

	return certStatusName;
    }

    public RevokedInfo getRevokedInfo(){
	return this.revokedInfo;
    }

    public UnknownInfo getUnknownInfo(){
	return this.unknownInfo;
    }

    /** Metodos para codificar la clase **/
    public void encode(OutputStream os) throws IOException{

	// The starting size lets the length of the info body be measured after it has been written.
	BAOSInvertido baosi = (BAOSInvertido) os;
	int size = baosi.size();
	log.writeTrace(30,"Entrando en encode de CertStatus");

	switch (this.certStatus){

	    // UNKNOWN and REVOKED measure the bytes their info wrote, then put the length and then the
	    // context-class (0x80) tag in front: tag 2, or tag 1 with the boolean flag set. GOOD
	    // writes an empty tag 0 element, with length 0.
	    case UNKNOWN: this.unknownInfo.encode(os);
			    size = baosi.size() - size;
			    DerCoder.longitud(size, os);
			    DerCoder.etiqueta(2, 0x80, false, os);
			    break;
	    case REVOKED: this.revokedInfo.encode(os);
				  size = baosi.size() - size;
				  DerCoder.longitud(size, os);
				  DerCoder.etiqueta(1, 0x80, true, os);
				  break;
	    case GOOD: DerCoder.longitud(0, os);
			  DerCoder.etiqueta(0, 0x80, false, os);
			  break;
	}

    }



    /** Atributos de la clase **/
    private int certStatus;
    private RevokedInfo revokedInfo;
    private UnknownInfo unknownInfo;

    private static Log log = Util.getLog(CertStatus.class);
}

/*
 * Encodes the choice between an explicit signature policy and an implied one. The no-argument
 * constructor selects the implied form, which is encoded as a DER NULL. The other constructor
 * hands encoding to the given SignaturePolicyId. getEncoded runs encode into a fresh BAOSInvertido
 * and returns its bytes.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Implementa la definición de la clase en Java para el Objeto SignaturePolicyIdentifier</p>
 * <BR><pre>
 * SignaturePolicyIdentifier ::= CHOICE {
 *    	SignaturePolicyId      SignaturePolicyId,
 *    	SignaturePolicyImplied SignaturePolicyImplied }
 * SignaturePolicyImplied ::= NULL
 *</pre><BR>
 */
public class SignaturePolicyIdentifier {

	/** attributeID */
  public static final String sAttributeID = "1.2.840.113549.1.9.16.2.15";

	private static Log log = Util.getLog(SignaturePolicyIdentifier.class);

	private SignaturePolicyId signaturePolicyId;
	/**
	 * True selects the NULL alternative, and only the constructors set it.
	 */
	private boolean useNull;

  public SignaturePolicyIdentifier() {
		this.signaturePolicyId = null;
    this.useNull = true;
  }

  public SignaturePolicyId getSignaturePolicyId() {
    return this.signaturePolicyId;
  }

  public SignaturePolicyIdentifier(SignaturePolicyId signaturePolicyId) {
		this.signaturePolicyId = signaturePolicyId;
    this.useNull = false;
  }

	public byte[] getEncoded() throws IOException{

    	BAOSInvertido baostmp = new BAOSInvertido();
	    encode(baostmp);
			return baostmp.toByteArray();
 	}

	public void encode(OutputStream os) throws IOException {
    log.writeTrace(20, "Entrando en encode");
		if(useNull) {
	    DerCoder.encodeNull(os);
	   }
	   else {

			// No wrapper is added here, because a CHOICE uses the encoding of the chosen
			// alternative; a null policy given to the second constructor fails at this point.
			signaturePolicyId.encode(os);
		}
    	log.writeTrace(20, "Saliendo de encode");
	}
}

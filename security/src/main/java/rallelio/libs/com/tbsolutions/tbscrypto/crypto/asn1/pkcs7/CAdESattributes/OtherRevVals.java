package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Definición de la clase en Java para el Objeto
 * OtherRevVals <BR>
 *<pre>
 * OtherRevVals ::= SEQUENCE {
 *      otherRevValType                 OBJECT IDENTIFIER,
 *      otherRevVals                    ANY DEFINED BY otherRevValType
 * }
 *</pre>
 */
public class OtherRevVals {
    /**
	 * Debug logger
	 */
	private static Log log = Util.getLog(OtherRevVals.class);

    /** El oid de este OtherRevVals*/
    private String oid;

    /** El contenido encodeado de ASN.1 de la parte no doblada*/
    private byte[] content;

    /**
     * Crea un objeto OtherRevVals
     *@param oid el oid de este OtherRevVals
     *@param encOctUndVal el contenido encodeado de ASN.1 de la parte no doblada
     */
    public OtherRevVals(String oid, byte[] encOctUndVal) {
        this.oid = oid;
        this.content = encOctUndVal;
    }

    /**
     * Devuelve los bits encodeados del ASN1
     * @return Los bits del objeto codificado en ASN.1
     * @exception IOException If the DerEncoding is not possible.
     */
    public byte[] getEncoded() throws IOException {
       BAOSInvertido baostmp = new BAOSInvertido();
       encode(baostmp);
       return baostmp.toByteArray();
    }

    /**
     * <pre>
     * OtherRevVals ::= SEQUENCE {
     *      otherRevValType                 OBJECT IDENTIFIER,
     *      otherRevVals                    ANY DEFINED BY otherRevValType
     * }
     *</pre>
     *
     * Straight DER encoding for this
     * @param os The output stream for write the coded class
     * @exception IOException if the class cannot be coded
     */
    public void encode(OutputStream os) throws IOException {
        log.writeTrace(20, "Entrando en encode");
		// The stream must be a BAOSInvertido, which fills from the end, so fields are written last
		// to first and the length is taken before and after; any other stream throws
		// ClassCastException.
		BAOSInvertido baostmp = (BAOSInvertido)os;
		int len = baostmp.size();

        // Content goes in first so that it ends up after the OID; an empty or null content leaves
        // only the OID inside the SEQUENCE. It is already encoded, so it is written as it is.
        if (content != null && content.length > 0) {
            os.write(content);
        }
        if (oid != null) {
        	DerCoder.encodeOID(oid, os);
        }
		// The SEQUENCE length is the byte count added since len was read, so it covers exactly the
		// fields above.
		DerCoder.encodeSEQ(baostmp.size() - len, os);
        log.writeTrace(20, "Saliendo de encode");
    }
}

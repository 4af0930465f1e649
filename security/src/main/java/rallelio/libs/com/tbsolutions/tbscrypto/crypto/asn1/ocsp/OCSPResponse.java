package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Respuesta OCSP completa (la envoltura exterior):
 * <pre>
 * OCSPResponse ::= SEQUENCE {
 *    responseStatus         OCSPResponseStatus,
 *    responseBytes      [0] EXPLICIT ResponseBytes OPTIONAL }
 * </pre>
 * Con ResponseBytes el estado es successful (0); sin ellos, solo el estado.
 */
public class OCSPResponse {

    private int responseStatus;
    private ResponseBytes responseBytes;

    public OCSPResponse(ResponseBytes responseBytes) {
        // 0 is the successful status, the only one that carries ResponseBytes.
        this.responseStatus = 0;
        this.responseBytes = responseBytes;
    }

    public OCSPResponse(int responseStatus) {
        // There are no ResponseBytes here, so encode writes only the status and getResponse
        // returns null.
        this.responseStatus = responseStatus;
    }

    /** La respuesta contenida (normalmente un BasicOCSPResponse), o null si no hay ResponseBytes. */
    public Response getResponse() {
        if (responseBytes == null) return null;
        return responseBytes.getResponse();
    }

    public byte[] getEncoded() throws IOException {
        BAOSInvertido baos = new BAOSInvertido();
        encode(baos);
        return baos.toByteArray();
    }

    /** Codifica en DER sobre un BAOSInvertido, del último campo al primero. */
    public void encode(OutputStream os) throws IOException {
        BAOSInvertido baosi = (BAOSInvertido) os;
        // Taken before anything is written, so the final SEQUENCE length covers both fields.
        int len = baosi.size();
        if (responseBytes != null) {
            responseBytes.encode(os);
            DerCoder.longitud(baosi.size() - len, os);
            DerCoder.etiqueta(0, 0x80, true, os);
        }
        int len2 = baosi.size();
        DerCoder.encodeIntImplicit(BigInteger.valueOf(responseStatus), os);
        DerCoder.longitud(baosi.size() - len2, os);
        // Universal tag 10 is ENUMERATED, the type of responseStatus.
        DerCoder.etiqueta(10, 0, false, os);
        DerCoder.encodeSEQ(baosi.size() - len, os);
    }
}

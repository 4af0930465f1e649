/*
 * Encodes the CAdES RevocationValues attribute in DER from optional CRLs, basic OCSP responses and
 * other revocation values supplied through the setters. encode expects a BAOSInvertido and writes
 * backwards: each child or list content comes first, then its length and tag, so every header can
 * use the byte count just measured. Fields left null or empty stay absent from the output.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes.OtherRevVals;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Atributo CAdES de valores de revocación:
 * <pre>
 * RevocationValues ::= SEQUENCE {
 *    crlVals          [0] SEQUENCE OF CertificateList OPTIONAL,
 *    ocspVals         [1] SEQUENCE OF BasicOCSPResponse OPTIONAL,
 *    otherRevVals     [2] OtherRevVals OPTIONAL }
 * </pre>
 * Las listas nulas o vacías no se codifican; los elementos nulos se saltan.
 */
public class RevocationValues {

    /** Elementos java.security.cert.X509CRL. */
    private Vector certificateList;
    /** Elementos BasicOCSPResponse. */
    private Vector basicOcspResponse;
    private OtherRevVals otherRevVal;

    public RevocationValues() {
    }

    public void setCertificateList(Vector crls) {
        this.certificateList = crls;
    }

    public void setBasicOcspResponse(Vector basicOcspResponses) {
        this.basicOcspResponse = basicOcspResponses;
    }

    public void setOtherRevVal(OtherRevVals otherRevVal) {
        this.otherRevVal = otherRevVal;
    }

    /** Codifica en DER sobre un BAOSInvertido: [2], [1] y [0], para que se lean en orden. */
    public void encode(OutputStream os) throws IOException {
        // Any other OutputStream fails this cast with a ClassCastException; the size is used to
        // measure how many bytes each step adds.
        BAOSInvertido baosi = (BAOSInvertido) os;
        int inicio = baosi.size();

        if (otherRevVal != null) {
            otherRevVal.encode(os);
            // Nothing is written before this part, so the bytes since inicio are exactly those of
            // otherRevVal, and the explicit [2] tag wraps them.
            DerCoder.longitud(baosi.size() - inicio, os);
            DerCoder.etiqueta(2, 0x80, true, os);
        }
        if ((basicOcspResponse != null) && !basicOcspResponse.isEmpty()) {
            int len = baosi.size();
            // Walking from the last index down makes the output list run in index order; with
            // three responses, index 2 is written first and ends up last.
            for (int i = basicOcspResponse.size() - 1; i >= 0; i--) {
                if (basicOcspResponse.elementAt(i) != null)
                    ((BasicOCSPResponse) basicOcspResponse.elementAt(i)).encode(os);
            }
            DerCoder.encodeSEQ(baosi.size() - len, os);
            // This second length also counts the SEQUENCE header just written, because the
            // explicit [1] tag wraps the whole SEQUENCE OF.
            DerCoder.longitud(baosi.size() - len, os);
            DerCoder.etiqueta(1, 0x80, true, os);
        }
        if ((certificateList != null) && !certificateList.isEmpty()) {
            int len = baosi.size();
            try {
                for (int i = certificateList.size() - 1; i >= 0; i--) {
                    if (certificateList.elementAt(i) != null)
                        os.write(((X509CRL) certificateList.elementAt(i)).getEncoded());
                }
            } catch (CRLException e) {
                // Only the message of the CRLException is kept in the IOException.
                throw new IOException(e.getMessage());
            }
            DerCoder.encodeSEQ(baosi.size() - len, os);
            DerCoder.longitud(baosi.size() - len, os);
            DerCoder.etiqueta(0, 0x80, true, os);
        }
        DerCoder.encodeSEQ(baosi.size() - inicio, os);
    }
}

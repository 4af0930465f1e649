package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Date;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Datos de revocación de un certificado revocado:
 * <pre>
 * RevokedInfo ::= SEQUENCE {
 *    revocationTime     GeneralizedTime,
 *    revocationReason   [0] EXPLICIT CRLReason OPTIONAL }
 * </pre>
 * Un motivo de -1 indica que no hay motivo.
 */
public class RevokedInfo {

    private Date revocationTime;
    private int revocationReason;

    public RevokedInfo(Date revocationTime, int revocationReason) {
        this.revocationTime = revocationTime;
        this.revocationReason = revocationReason;
    }

    public String toString() {
        StringBuffer a = new StringBuffer().append(revocationTime);
        if (revocationReason != -1)
            a.append(" motivo: ").append(revocationReason);
        return a.toString();
    }

    /**
     * Escribe solo el contenido (sin cabecera de SEQUENCE), pues CertStatus le pone la etiqueta
     * implícita [1].
     */
    public void encode(OutputStream os) throws IOException {
        BAOSInvertido baosi = (BAOSInvertido) os;
        // A reason of -1 leaves out the optional [0] reason.
        if (revocationReason != -1) {
            int len = baosi.size();
            DerCoder.encodeIntImplicit(BigInteger.valueOf(revocationReason), os);
            DerCoder.longitud(baosi.size() - len, os);
            // Universal tag 10 is ENUMERATED, the type of CRLReason.
            DerCoder.etiqueta(10, 0, false, os);
            // Measured again from len so the explicit [0] wraps the whole ENUMERATED element, tag
            // and length included.
            DerCoder.longitud(baosi.size() - len, os);
            DerCoder.etiqueta(0, 0x80, true, os);
        }
        // Written last so the time comes first when read.
        DerCoder.encodeGeneralizedTime(revocationTime, os);
    }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;

/**
 * Contenido del estado "unknown" de CertStatus: vacío (NULL) o, si se indica, un motivo
 * escrito como los octetos de un entero.
 */
public class UnknownInfo {

    private boolean hasReason;
    /**
     * Only meaningful when hasReason is true.
     */
    private int reason;

    public UnknownInfo() {
        this.hasReason = false;
    }

    public UnknownInfo(int reason) {
        this.hasReason = true;
        this.reason = reason;
    }

    public String toString() {
        return hasReason ? new StringBuffer().append("motivo: ").append(reason).toString() : "";
    }

    /** Escribe solo el contenido; CertStatus le pone la longitud y la etiqueta implícita [2]. */
    public void encode(OutputStream os) throws IOException {
        // Without a reason nothing is written, so CertStatus emits [2] with zero length.
        if (hasReason)
            DerCoder.encodeIntImplicit(BigInteger.valueOf(reason), os);
    }
}

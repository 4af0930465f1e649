/*
 * Models the signer identifier made of an issuer Name and a certificate serial number, and can
 * compare and DER-encode it. The object is built either from a Name directly or from a string that
 * the Name constructor parses. encode writes into a back-to-front stream, so the serial number
 * goes in first and ends up after the issuer in the output. The SEQUENCE header is added only when
 * isExplicit is set.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class IssuerAndSerialNumber {

    protected static Log log = Util.getLog(IssuerAndSerialNumber.class);

    public String toString() {

        StringBuffer sb = new StringBuffer("");

        if (issuer != null) {
            sb.append("\nIssuer: ").append(issuer.toString());
        }

        if (serialNumber != null) {
            sb.append("\nSN: ").append(serialNumber.toString());
        }

        return sb.toString();
    }

    public IssuerAndSerialNumber(Name adName, BigInteger adSerialNumber) {
        issuer = adName;
        serialNumber = adSerialNumber;
    }

    /**
     * Any exception from the Name constructor is logged at trace level 10. It is then rethrown as
     * a plain Exception whose message carries the original stack trace.
     */
    public IssuerAndSerialNumber(String nombreEmisorString, BigInteger serialNumber)
        throws Exception {
        try {
            issuer = new rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name(nombreEmisorString);
            this.serialNumber = serialNumber;
        } catch (Exception e) {
            log.writeTrace(10,
                "construyendo el objeto, error en el constructor del Name: " +
                e.getMessage());
            throw new Exception("construyendo el objeto: IssuerAndSerialNumber\n" +
                TBSException.getStackTrace(e));
        }
    }

    public BigInteger serialNumber;

    public rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name issuer;

    /**
     * False by default. While it is false, encode writes only the two fields, and the caller must
     * supply the enclosing tag and length itself.
     */
    public boolean isExplicit;

    public void setExplicit(boolean isExplicit) {
        this.isExplicit = isExplicit;
    }

    /**
     * Both fields of this object are dereferenced, so equals needs them to be non-null.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof IssuerAndSerialNumber)) {
            return false;
        }

        IssuerAndSerialNumber i = (IssuerAndSerialNumber) obj;

        if (!serialNumber.equals(i.serialNumber)) {
            return false;
        }

        if (!issuer.equals(i.issuer)) {
            return false;
        }

        return true;
    }

    /**
     * out must be a BAOSInvertido, or the cast throws. The SEQUENCE length is the number of bytes
     * the stream grew since initialLength, which covers both the issuer and the serial number.
     */
    public void encode(OutputStream out) throws IOException {
        BAOSInvertido der = (BAOSInvertido) out;
        int initialLength;

        initialLength = der.size();

        DerCoder.encodeInt(serialNumber, out);
        issuer.encode(out);
        if (isExplicit) {
            DerCoder.encodeSEQ(der.size() - initialLength, out);
        }
    }
}

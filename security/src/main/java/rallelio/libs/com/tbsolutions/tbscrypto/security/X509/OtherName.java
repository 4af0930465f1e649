/*
 * Holds an "other name": an OID plus a value, parsed from DER, kept as a display string and
 * written back to DER. The constructor reads the OID, then passes the next DER value's bytes to
 * the ASN.1 Compiler. Two specific OIDs yield a decoded string or raw bytes, and any other OID
 * keeps the value Base64-encoded. encode rebuilds each branch from the same fields, so name (and
 * guidBytes for the second OID) must stay as the constructor set them.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.security.X509;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;

public class OtherName implements GeneralNameInterface {
    private static Log log = Util.getLog(OtherName.class);

    private ObjectIdentifier oid;

    private String name;

    private GeneralNameInterface generalName = null;

    /**
     * Set only in the GUID_Value_Without_OID branch and null otherwise; encode reads it in that
     * same branch.
     */
    private byte[] guidBytes;

    public OtherName(DerValue val) throws Exception {
        DerInputStream val_in = val.toDerInputStream();

        this.oid = val_in.getOID();
        this.log.writeTrace(30,"OID: "+this.oid);

        val = val_in.getDerValue();

        byte[] data_value = val.toByteArray();

        this.log.writeTrace(30,"Valor a analizar despues de obtener el OID: "+ BASE64Encoder.encode(data_value));

        Compiler compiler = new Compiler(new ByteArrayInputStream(data_value));

        // The branch is chosen by the OID's string form, and encode tests the same two strings to
        // pick the matching output.
        if ("1.3.6.1.4.1.311.20.2.3".equals(this.oid.toString())) {
            this.name = compiler.UPN_Value_Without_OID();
        }
        else if ("1.3.6.1.4.1.311.25.1".equals(this.oid.toString())) {
            byte[] data = compiler.GUID_Value_Without_OID();

            this.guidBytes = data;

            // GUID rendered as space-separated two-digit hex values
            String hexNumber = "";
            String toHex;

            for (int i = 0; i < data.length; i++) {
                // Masking with 0xff turns the signed byte into 0..255, so byte -1 becomes 255 and
                // prints as "ff" rather than a negative value.
                int currentNumber = 0xff & data[i];

                toHex = Integer.toHexString(currentNumber);

                // Values 1..15 give one hex digit and get a leading 0, zero gets "00", and 16..255
                // already have two digits; bytes {0x0A, 0x00, 0xFF} give " 0a 00 ff".
                if ((Integer.parseInt(toHex, 16) < 16) && (Integer.parseInt(toHex, 16) > 0)) {
                    hexNumber = hexNumber + " 0" + toHex;
                }
                else if(Integer.parseInt(toHex, 16) == 0) {
                    hexNumber = hexNumber + " 00";
                }
                else {
                    hexNumber = hexNumber + " " + toHex;
                }
            }
            // trim drops the space placed before the first byte, turning " 0a 00 ff" into "0a 00
            // ff".
            this.name = hexNumber.trim();
        }
        else {
            // Unknown OIDs keep the value's bytes as Base64 so encode can decode them and write
            // them back unchanged.
            this.name = BASE64Encoder.encode(data_value);
        }
    }

    public ObjectIdentifier getOID() {
        return this.oid;
    }

    public String getOIDString() {
        return this.oid.toString();
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        // Type 0 is the code constrains checks to tell another OtherName from other kinds of name.
        return 0;
    }

    /**
     * For the two known OIDs, the value is re-encoded as a UTF-8 string or octet string and
     * wrapped under tag 0xA0; otherwise the Base64-decoded bytes follow the OID as read.
     */
    public void encode(DerOutputStream out) throws IOException {
        DerOutputStream tagged = new DerOutputStream();

        tagged.putOID(this.oid);

        if ("1.3.6.1.4.1.311.20.2.3".equals(this.oid.toString())) {
            DerOutputStream tmp = new DerOutputStream();
            tmp.putUTF8String(this.name);
            tagged.put(0xA0, tmp.toByteArray());
        }
        else if ("1.3.6.1.4.1.311.25.1".equals(this.oid.toString())) {
            DerOutputStream tmp = new DerOutputStream();
            tmp.putOctetString(this.guidBytes);
            tagged.put(0xA0, tmp.toByteArray());
        }
        else {
            tagged.write(BASE64Decoder.decode(this.name));
        }
        out.write(tagged.toByteArray());
    }

    /**
     * Compares OID and name only, not guidBytes; in the GUID branch, name is derived from those
     * bytes.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof OtherName)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        OtherName other = (OtherName) obj;

        if (!other.oid.isEqual(this.oid)) {
            return false;
        }
        if (!other.name.equals(this.name)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes on the OID alone, which equals also requires to match.
     */
    public int hashCode() {
        if (this.oid != null) {
            return this.oid.hashCode();
        }
        else {
            return 1299;
        }
    }

    public String toString() {
        return "OID." + this.oid + "=" + this.name;
    }

    /**
     * Returns -1 for null or non-OtherName input, while comparing two OtherNames throws.
     */
    public int constrains(GeneralNameInterface inputName)
            throws UnsupportedOperationException {
        int constraintType =  -1;
        if (inputName == null) {
            constraintType =  -1;
        } else if (inputName.getType() != 0) {
            constraintType =  -1;
        } else {
            throw new UnsupportedOperationException("Narrowing, widening, " + "and matching are not supported for OtherName.");
        }
        return constraintType;
    }

    public int subtreeDepth() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("subtreeDepth() not supported for " + "generic OtherName");
    }

    public byte[] getDataGUID() {
        return this.guidBytes;
    }
}

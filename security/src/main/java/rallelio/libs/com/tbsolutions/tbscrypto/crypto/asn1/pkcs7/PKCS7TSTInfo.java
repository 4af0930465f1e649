/*
 * Holds the fields of a time-stamp token info, the TSTInfo structure, and DER-encodes them at
 * three levels of wrapping. encodeContentImplicitly writes the field list without an outer header.
 * encodeContentExplicitly adds the SEQUENCE header, and encode wraps that in OCTET STRING, [0] and
 * a SEQUENCE with the OID. Optional fields are written only when set, and ordering follows its own
 * rule. The compilacionParaFNMT flag switches the accuracy and time encodings and adds a SEQUENCE
 * around the policy OID. Every encoder casts the stream to BAOSInvertido and writes back to front,
 * so later fields are emitted first. Lengths come from how much the stream grew.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Date;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralizedTime;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.Accuracy;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa.MessageImprint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class PKCS7TSTInfo implements PKCS7 {

    protected static Log log = Util.getLog(PKCS7TSTInfo.class);

    /**
     * Static, so setOid changes the OID used by every instance, including ones already built.
     */
    public static String oid = "1.2.840.113549.1.9.16.1.4";

    /**
     * Defaults used by the no-argument constructor: version 1, serial number 0 and an empty policy
     * string. Every other field starts null or false.
     */
    private BigInteger version = new BigInteger("1");
    private String policy = new String();
    private MessageImprint messageImprint;
    private BigInteger serialNumber = new BigInteger("0");
    private GeneralizedTime genTime;
    private Accuracy accuracy;
    private boolean ordering;
    /**
     * Lets a false ordering still be encoded. Without it, a false value is left out.
     */
    private boolean orderingDefined = false;
    private BigInteger nonce = null;
    private GeneralName tsa;
    private Extensions extensions;

    /**
     * Read only at encode time. It changes how accuracy and genTime are written and whether the
     * policy OID gets its own SEQUENCE header.
     */
    private boolean compilacionParaFNMT=false;

    public boolean isCompilacionParaFNMT() {
        return compilacionParaFNMT;
    }

    public void setCompilacionParaFNMT(boolean compilacionParaFNMT) {
        this.compilacionParaFNMT = compilacionParaFNMT;
    }

    public PKCS7TSTInfo() {
    }

    public PKCS7TSTInfo(
        BigInteger version, String policy, MessageImprint messageImprint,
        BigInteger serialNumber, Date genTime, boolean ordering,
        boolean orderingDefined) {
        this(version, policy, messageImprint, serialNumber, genTime,
             (Accuracy) null, ordering, orderingDefined, (BigInteger) null,
             (GeneralName) null, (Extensions) null);

    }

    public PKCS7TSTInfo(
        BigInteger version, String policy, MessageImprint messageImprint,
        BigInteger serialNumber, GeneralizedTime genTime, boolean ordering,
        boolean orderingDefined) {
        this(version, policy, messageImprint, serialNumber, genTime,
             (Accuracy) null, ordering, orderingDefined, (BigInteger) null,
             (GeneralName) null, (Extensions) null);

    }

    public PKCS7TSTInfo(
        BigInteger version, String policy, MessageImprint messageImprint,
        BigInteger serialNumber, Date genTime, Accuracy accuracy,
        boolean ordering,
        boolean orderingDefined, BigInteger nonce, GeneralName tsa,
        Extensions extensions) {
        this(version, policy, messageImprint, serialNumber,
             new GeneralizedTime(genTime), accuracy, ordering, orderingDefined,
             nonce, tsa, extensions);
    }

    public PKCS7TSTInfo(
        BigInteger version, String policy, MessageImprint messageImprint,
        BigInteger serialNumber, GeneralizedTime genTime, Accuracy accuracy,
        boolean ordering,
        boolean orderingDefined, BigInteger nonce, GeneralName tsa,
        Extensions extensions) {
        this.version = version;
        this.policy = policy;
        this.messageImprint = messageImprint;
        this.serialNumber = serialNumber;
        this.genTime = genTime;
        this.accuracy = accuracy;
        this.ordering = ordering;
        this.orderingDefined = orderingDefined;
        this.nonce = nonce;
        this.tsa = tsa;
        this.extensions = extensions;
    }

public static String getOid() {
        return oid;
    }

    /**
     * Changes the static OID shared by all instances.
     */
    public static void setOid(String oid) {
        PKCS7TSTInfo.oid = oid;
    }

    public Accuracy getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Accuracy accuracy) {
        this.accuracy = accuracy;
    }

public void setExplicitContentSize(long explicitContentSize) {

    }

    private long contentSize;

    private boolean attached = true;

    /**
     * Shares the attached flag with setDetachedContent, so either method decides whether encode
     * includes the content.
     */
    public boolean isAtached() {
        return attached;
    }

    public void setAtached(boolean atached) {
        this.attached = atached;
    }

    public Extensions getExtensions() {
        return extensions;
    }

    /**
     * extensions must be non-null here. setExplicit(false) is applied only in this setter, not in
     * the constructors.
     */
    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
        this.extensions.setExplicit(false);
    }

    public Date getGenTime() {
        return genTime.getDate();
    }

    public void setGenTime(Date genTime) {
        this.genTime = new GeneralizedTime(genTime);
    }

    public void setGenTime(GeneralizedTime genTime) {
        this.genTime = genTime;
    }


    public MessageImprint getMessageImprint() {
        return messageImprint;
    }


    public void setMessageImprint(MessageImprint messageImprint) {
        this.messageImprint = messageImprint;
    }

    public BigInteger getNonce() {
        return nonce;
    }

    public void setNonce(BigInteger nonce) {
        this.nonce = nonce;
    }

    public boolean isOrdering() {
        return ordering;
    }

    public void setOrdering(boolean ordering) {
        this.ordering = ordering;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(BigInteger serialNumber) {
        this.serialNumber = serialNumber;
    }

    public GeneralName getTsa() {
        return tsa;
    }

    public void setTsa(GeneralName tsa) {
        this.tsa = tsa;
    }

    public BigInteger getVersion() {
        return version;
    }

    public void setVersion(BigInteger version) {
        this.version = version;
    }

    public Object getData() {
        return this;
    }

    public String getObjectID() {
        return oid;
    }

    /**
     * Equality is decided on the full getEncoded bytes. An IOException from either side yields
     * false.
     */
    public boolean equals(Object obj) {

        if (this == obj) {

            return true;

        } else if (!(obj instanceof PKCS7TSTInfo)) {

            return false;

        } else {

            PKCS7TSTInfo t = (PKCS7TSTInfo) obj;

            // Two instances without content both encode to just the OID wrapper, so they compare
            // equal.
            byte[] bb;

            byte[] otherEncoded;

            try {

                bb = getEncoded();

                otherEncoded = t.getEncoded();

            } catch (IOException ex) {


                return false;
            }

            return Util.equalsBlock(bb, otherEncoded);

        }

    }

    /**
     * Needs a message imprint with a non-empty hash and a non-null, non-empty algorithm
     * identifier. Otherwise encode leaves out the whole content.
     */
    public boolean hasContent() {

        if (messageImprint == null || messageImprint.getHashedMessage() == null || messageImprint.getHashedMessage().length <= 0
            || messageImprint.getHashAlgorithm() == null || messageImprint.getHashAlgorithm().getAlgorithm() == null
            || "".equals(messageImprint.getHashAlgorithm().getAlgorithm())) {
            return false;
        } else {
            return true;
        }

    }

    public boolean hasExtensions() {
        if (this.extensions != null) {
            return true;
        } else {
            return false;
        }
    }


    public void encodeContentImplicitly(OutputStream os) throws IOException {

        log.writeTrace(20, "Entering encodeContentImplicitly");

        // The stream is filled back to front, so the fields are written in reverse order.
        if (hasExtensions()) {

            // The extensions bytes are measured and wrapped in the context tag [1] (0xA1).
            int inicialLength = ((BAOSInvertido) os).size();

            extensions.encode(os);

            DerCoder.longitud(((BAOSInvertido) os).size() - inicialLength, os);

            os.write(0xA1);
        }


        if (tsa != null) {

            // tsa is wrapped whole in the context tag [0] (0xA0), with the length taken from the
            // growth of the stream.
            int inicialLength = ((BAOSInvertido) os).size();

            tsa.encode(os);

            DerCoder.longitud(((BAOSInvertido) os).size() - inicialLength, os);

            os.write(0xA0);

        }


        if (nonce != null) {

            DerCoder.encodeInt(this.nonce, os);

        }


        // true is always written. false is written only when orderingDefined is set. So
        // ordering=false with orderingDefined=false emits no BOOLEAN at all.
        if (ordering == true) {

            DerCoder.encodeBool(this.ordering, os);

        } else if (orderingDefined == true) {

            DerCoder.encodeBool(this.ordering, os);

        }

        if (accuracy != null) {
            if (this.compilacionParaFNMT){
                accuracy.encodeFNMT(os);
            }else{
                this.accuracy.encode(os);
            }
        }

        // With the flag set, the time is re-encoded from its Date through the extended
        // GeneralizedTime coder with true. Otherwise the stored object encodes itself.
        if (this.compilacionParaFNMT){
            DerCoder.encodeGeneralizedTimeExtended(this.genTime.getDate(),true, os);
        }else{
            this.genTime.encode(os);
        }

        DerCoder.encodeInt(this.serialNumber, os);

        this.messageImprint.encode(os);

        // The measurement starts after the message imprint, so the optional SEQUENCE header covers
        // only the policy OID.
        int inicialLength = ((BAOSInvertido) os).size();

        DerCoder.encodeOID(this.policy, os);

        if (this.compilacionParaFNMT){
            DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicialLength,
                           os);
        }

        log.writeTrace(30, "version antes de codificar: " + version);

        // Written last, so the version appears first in the final output.
        DerCoder.encodeInt(this.version, os);

    }

    /**
     * The SEQUENCE length equals the bytes written by encodeContentImplicitly.
     */
    public void encodeContentExplicitly(OutputStream os) throws IOException {

        int inicialLength = ((BAOSInvertido) os).size();

        encodeContentImplicitly(os);

        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicialLength, os);

    }

    public void encode(OutputStream os) throws IOException {

        int inicialLength = ((BAOSInvertido) os).size();

        // When there is content and it is attached, the result is SEQUENCE { OID, [0] { OCTET
        // STRING { SEQUENCE { fields } } } }. Otherwise only the OID is wrapped.
        if (hasContent() && attached) {

            encodeContentExplicitly(os);

            // Both lengths are measured from inicialLength. The OCTET STRING length counts the
            // TSTInfo SEQUENCE, and the [0] length then also counts the OCTET STRING header.
            DerCoder.encodeOCT(((BAOSInvertido) os).size() -
                               inicialLength, os);

            DerCoder.longitud(((BAOSInvertido) os).size() - inicialLength, os);

            os.write(0xA0);

        }

        DerCoder.encodeOID(this.getObjectID(), os);

        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicialLength, os);

    }

    public byte[] getEncoded() throws IOException {

        BAOSInvertido baos = new BAOSInvertido();

        encode(baos);

        return baos.toByteArray();

    }

    /**
     * Returns the full wrapped encoding from getEncoded, not just the field list.
     */
    public byte[] getEncodedContentImplicitly() throws IOException {

        return getEncoded();

    }

    public byte[] getEncodedContentExplicitly() throws IOException {

        BAOSInvertido baos = new BAOSInvertido();

        encodeContentExplicitly(baos);

        return baos.toByteArray();

    }

    public void setDetachedContent() {
        attached = false;
    }

    public boolean isDetachedContent() {
        if (attached == false) {
            return true;
        } else {
            return false;
        }
    }



}

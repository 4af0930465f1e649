/*
 * Holds the data part of an OCSP response (version, responder id, production time, per-certificate
 * single responses and optional extensions) and writes it as a DER SEQUENCE. Lookups scan the
 * singleResponses array for the first entry matching a CertID or a certificate pair. Extension
 * helpers delegate to an Extensions object that is created on first addition and may be null.
 * encode must write into a BAOSInvertido and emits fields last to first, each tag after its
 * content and length.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Nonce;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class ResponseData {

    private BigInteger version;
    private ResponderID responderID;
    private SingleResponse[] singleResponses;
    private Date producedAt;
    private Extensions extensions;

    /**
     * Clase para loguear usando el API TBSUtil
     */
    private static Class logClass;
    /**
     * logClass is null during class initialization, so ResponseData itself is loaded by name and
     * cached in logClass. That class is used to get one log shared by the whole class.
     */
    private static Log log = Util.getLog(logClass == null ? (logClass = classForName("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.ResponseData")) : logClass);

    /**
     * With debug set, each single response and the extensions are printed in full; otherwise only
     * their counts are shown. responderID and singleResponses must be set, as both are
     * dereferenced.
     */
    public String toString(boolean debug) {
        StringBuffer a = new StringBuffer();
        a.append(new StringBuffer().append(version).append("\n").toString());
        a.append(new StringBuffer().append(responderID.toString()).append("\n").toString());
        a.append(new StringBuffer().append(producedAt).append("\n").toString());
        if (debug) {
            for (int i = 0; i < singleResponses.length; i++) {
                a.append(new StringBuffer().append(i).append(": {\n").toString());
                a.append(new StringBuffer().append(singleResponses[i].toString(true)).append("}").toString());
            }
        } else {
            a.append(new StringBuffer().append("singleResponses: ").append(singleResponses.length).toString());
        }
        a.append("\n");
        if (extensions != null) {
            if (debug) {
                a.append(extensions);
            } else {
                a.append(new StringBuffer().append("Extensions: ").append(extensions.countExtensions()).toString());
                a.append("\n");
            }
        }
        return a.toString();
    }

    public String toString() {
        return toString(false);
    }

    public void setSingleResponses(SingleResponse[] value) {
        singleResponses = value;
    }

    public void setResponderID(ResponderID value) {
        responderID = value;
    }

    public void setProducedAt(Date value) {
        producedAt = value;
    }

    /**
     * Wraps the given bytes in a Nonce extension and adds it, creating the extension set if
     * needed. getNonce reads it back by Nonce.oid.
     */
    public void setNonce(byte[] request) {
        addExtension(new Nonce(request));
    }

    public boolean removeExtension(String oid) {
        if (extensions == null) return false;
        return extensions.removeExtension(oid);
    }

    /**
     * Clears and then drops the set, so hasExtensions is false and encode omits the [1] field.
     */
    public void removeAllExtensions() {
        if (extensions != null) extensions.removeAllExtensions();
        extensions = null;
    }

    /**
     * Returns null, not an empty enumeration, when no extensions exist.
     */
    public Enumeration listExtensions() {
        if (extensions == null) return null;
        return extensions.listExtensions();
    }

    public boolean hasUnsupportedCriticalExtension() {
        if (extensions == null) return false;
        return extensions.hasUnsupportedCriticalExtension();
    }

    public boolean hasExtensions() {
        if (extensions == null) return false;
        return extensions.hasExtensions();
    }

    public BigInteger getVersion() {
        return version;
    }

    public SingleResponse[] getSingleResponses() {
        return singleResponses;
    }

    public SingleResponse getSingleResponse(CertID value)
            throws Exception {
        return getCertificateResponse(value);
    }

    public SingleResponse getSingleResponse(X509Certificate certificate,
            X509Certificate issuerCertificate,
            GeneralName signatureServiceName)
            throws Exception {
        return getCertificateResponse(certificate,
                issuerCertificate,
                signatureServiceName);
    }

    public ResponderID getResponderID() {
        return responderID;
    }

    public Date getProducedAt() {
        return producedAt;
    }

    public byte[] getNonce() {
        // The extension stored under Nonce.oid is cast to Nonce; the method returns null when it
        // is absent.
        Nonce aux = (Nonce) getExtension(Nonce.oid);
        if (aux == null) return null;
        return aux.getValue();
    }

    public V3Extension getExtension(String oid) {
        if (extensions == null) return null;
        return extensions.getExtension(oid);
    }

    /**
     * Linear scan returning the first entry whose isResponseFor matches. Returns null when none
     * match or the array is unset.
     */
    public SingleResponse getCertificateResponse(CertID certificateID) {
        log.writeTrace(20, "Entrando en getCertificateResponse.");
        SingleResponse aux = null;
        if (singleResponses != null) {
            for (int i = 0; i < singleResponses.length; i++) {
                aux = (SingleResponse) singleResponses[i];
                if (aux.isResponseFor(certificateID)) return aux;
            }
        }
        return null;
    }

    /**
     * Entries whose check throws NoSuchAlgorithmException are skipped, and the first such
     * exception is kept. Other exceptions propagate at once.
     */
    public SingleResponse getCertificateResponse(X509Certificate certificate,
            X509Certificate issuerCertificate,
            GeneralName signatureServiceName)
            throws Exception {
        log.writeTrace(20, "Entrando en getCertificateResponse.");
        Exception exepcionAGuardar = null;
        SingleResponse aux = null;
        if (singleResponses != null) {
            for (int i = 0; i < singleResponses.length; i++) {
                aux = (SingleResponse) singleResponses[i];
                try {
                    if (aux.isResponseFor(certificate, issuerCertificate, signatureServiceName)) return aux;
                } catch (NoSuchAlgorithmException e) {
                    if (exepcionAGuardar == null) exepcionAGuardar = e;
                }
            }
            // Reached only when no entry matched. A kept exception is thrown as a plain Exception,
            // so a miss caused by an unusable algorithm differs from a plain null miss.
            if (exepcionAGuardar != null)
                throw new Exception("No se comprobaron las \"single responses\". " + exepcionAGuardar.getMessage());
        }
        return null;
    }


    public int countSingleResponses() {
        return singleResponses.length;
    }

    public int countExtensions() {
        if (extensions == null) return 0;
        return extensions.countExtensions();
    }

    public void addExtension(V3Extension extension) {
        // The set is created on first addition.
        if (extensions == null) extensions = new Extensions();
        extensions.addExtension(extension);
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    public ResponseData(BigInteger version,
                        ResponderID responderID,
                        Date producedAt,
                        SingleResponse[] singleResponses,
                        Extensions extensions,
                        boolean increaseCompatibility) {
        this(version, responderID, producedAt, singleResponses, extensions);
    }

    public ResponseData(BigInteger version,
                        ResponderID responderID,
                        Date producedAt,
                        SingleResponse[] singleResponses,
                        Extensions extensions) {

        log.writeTrace(20, "Entrando en constructor de ResponseData.");
        // A null version becomes 0, which encode treats as the default v1 and omits.
        if (version != null) this.version = version;
        else this.version = new BigInteger("0");
        this.responderID = responderID;
        this.producedAt = producedAt;
        this.singleResponses = singleResponses;
        // An Extensions object with no entries is not stored, leaving the field null.
        if (extensions != null) {
            if (extensions.hasExtensions()) {
                this.extensions = extensions;
            }
        }
        log.writeTrace(20, "Saliendo del constructor de ResponseData.");
    }

    public void encode(OutputStream os) throws IOException {
        log.writeTrace(20, "Entrando en encode de ResponseData.");
        // Start size of the whole structure; the final SEQUENCE length is the growth since here.
        int len = ((BAOSInvertido) os).size();
        /*********************** Response ******* *******************/
        /*ResponseData ::= SEQUENCE {
         version [0] EXPLICIT Version DEFAULT v1,
         responderID ResponderID, 
         producedAt GeneralizedTime, 
         responses SEQUENCE OF SingleResponse,
         responseExtensions [1] EXPLICIT Extensions OPTIONAL } 
        */
        /****************** responseExtensions *********** ********/
        if (hasExtensions()) {
            extensions.encode(os);
            // Extensions are the first thing written, so the growth since len is their length
            // alone; it is then wrapped in explicit tag [1].
            DerCoder.longitud(((BAOSInvertido) os).size() - len, os);
            os.write(0xA1);
        }
        /****************** end responseExtensions ********* ******/
        /****************** responses    ********************/
        if (singleResponses != null) {
            int len2 = ((BAOSInvertido) os).size();
            // Entries are written from the last index down so that, in the reversed stream, they
            // read in array order. For three entries, indexes 2, 1, 0 are written and 0, 1, 2 come
            // out.
            for (int i = singleResponses.length - 1; i >= 0; i--) {
                singleResponses[i].encode(os);
            }
            // Wraps all single responses in one SEQUENCE OF. A null array omits the field
            // entirely.
            DerCoder.encodeSEQ(((BAOSInvertido) os).size() - len2, os);
        }
        /****************** end responses  ******************/
        /********************  producedAt *******************/
        DerCoder.encodeGeneralizedTime(producedAt, os);
        /********************  endproducedAt ****************/
        /******************** responderID ******************/
        responderID.encode(os);
        /******************** end responderID **************/
        /******************** version **********************/
        if (!version.equals(new BigInteger("0"))) {
            // Version is written only when it is not 0, since DER leaves out a DEFAULT value. For
            // version 1 the INTEGER 02 01 01 is written, then length 3, then 0xA0, giving A0 03 02
            // 01 01 in the output.
            int len2 = ((BAOSInvertido) os).size();
            DerCoder.encodeInt(version, os);
            DerCoder.longitud(((BAOSInvertido) os).size() - len2, os);
            os.write(0xA0);
        }
        /******************** end version ******************/
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - len, os);
        /*********************** end ResponseData *********************/

        log.writeTrace(20, "Entrando en encode de ResponseBytes.");
        log.writeTrace(20, "Saliendo de encode de ResponseData.");
    }


    /**
     * Retorna la clase con el nombre especificado como parámetro en el
     * contexto de la clase {@link ResponseData}
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is reported as NoClassDefFoundError, with the ClassNotFoundException
            // as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}

/*
 * Holds the to-be-signed part of an OCSP request, its version, optional requestor name, list of
 * Request entries and optional request extensions, and encodes it in DER. The extension methods
 * delegate to one Extensions object, which is created on the first addExtension and dropped by
 * removeAllExtensions, so a null field means no extensions. encode needs a BAOSInvertido and
 * writes fields from last to first, leaving out a zero version and any empty optional part.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Nonce;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Parte firmada de una petición OCSP:
 * <pre>
 * TBSRequest ::= SEQUENCE {
 *    version             [0] EXPLICIT Version DEFAULT v1,
 *    requestorName       [1] EXPLICIT GeneralName OPTIONAL,
 *    requestList             SEQUENCE OF Request,
 *    requestExtensions   [2] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class TBSRequest {

    private BigInteger version;
    private GeneralName requestorName;
    private Request[] requestList;
    private Extensions extensions;

    /** Una versión nula vale 0 (v1); unas extensiones vacías se descartan. */
    public TBSRequest(BigInteger version, GeneralName requestorName, Request[] requestList, Extensions extensions) {
        // Null becomes zero, which is v1, so the equals check in encode never needs a null test.
        this.version = (version != null) ? version : BigInteger.ZERO;
        this.requestorName = requestorName;
        this.requestList = requestList;
        // When extensions is null or empty the field stays null, so toString and encode treat it
        // as absent.
        if ((extensions != null) && extensions.hasExtensions())
            this.extensions = extensions;
    }

    public BigInteger getVersion() {
        return version;
    }

    public GeneralName getRequestorName() {
        return requestorName;
    }

    public void setRequestorName(GeneralName requestorName) {
        this.requestorName = requestorName;
    }

    public Request[] getRequestList() {
        return requestList;
    }

    public void setRequestList(Request[] requestList) {
        this.requestList = requestList;
    }

    public int countRequests() {
        // Requires a non-null requestList.
        return requestList.length;
    }

    public byte[] getNonce() {
        // Returns null when no extension carries the Nonce OID; otherwise it returns that
        // extension's value.
        Nonce aux = (Nonce) getExtension(Nonce.oid);
        if (aux == null) return null;
        return aux.getValue();
    }

    public void addExtension(V3Extension extension) {
        // The Extensions object is created lazily, on the first addition.
        if (extensions == null) extensions = new Extensions();
        extensions.addExtension(extension);
    }

    public V3Extension getExtension(String oid) {
        if (extensions == null) return null;
        return extensions.getExtension(oid);
    }

    public boolean removeExtension(String oid) {
        if (extensions == null) return false;
        return extensions.removeExtension(oid);
    }

    public void removeAllExtensions() {
        if (extensions != null) extensions.removeAllExtensions();
        // Nulling the field after clearing makes later calls take their no-extensions branches.
        extensions = null;
    }

    public Enumeration listExtensions() {
        // Returns null, not an empty enumeration, when there are no extensions.
        if (extensions == null) return null;
        return extensions.listExtensions();
    }

    public boolean hasExtensions() {
        if (extensions == null) return false;
        return extensions.hasExtensions();
    }

    public boolean hasUnsupportedCriticalExtension() {
        if (extensions == null) return false;
        return extensions.hasUnsupportedCriticalExtension();
    }

    public int countExtensions() {
        if (extensions == null) return 0;
        return extensions.countExtensions();
    }

    public String toString(boolean showDetail) {
        StringBuffer a = new StringBuffer();
        a.append(new StringBuffer().append("version: ").append(version).append("\n").toString());
        if (requestorName != null)
            a.append(new StringBuffer().append("requestorName: ").append(requestorName).append("\n").toString());
        if (requestList != null) {
            // With detail, each request is printed with its index; otherwise only the number of
            // requests.
            if (showDetail) {
                for (int i = 0; i < requestList.length; i++)
                    a.append(new StringBuffer().append(i).append(": {\n").append(requestList[i]).append("}\n").toString());
            } else {
                a.append(new StringBuffer().append("requests: ").append(requestList.length).append("\n").toString());
            }
        }
        if (hasExtensions()) {
            if (showDetail)
                a.append(extensions);
            else
                a.append(new StringBuffer().append("Extensions: ").append(extensions.countExtensions()).append("\n").toString());
        }
        return a.toString();
    }

    public String toString() {
        return toString(false);
    }

    /** Codifica en DER sobre un BAOSInvertido, del último campo al primero. */
    public void encode(OutputStream os) throws IOException {
        BAOSInvertido baosi = (BAOSInvertido) os;
        int len = baosi.size();

        // Goes through hasExtensions, so an Extensions object emptied by removeExtension is still
        // left out.
        if (hasExtensions()) {
            extensions.encode(os);
            DerCoder.longitud(baosi.size() - len, os);
            DerCoder.etiqueta(2, 0x80, true, os);
        }
        if (requestList != null) {
            int len2 = baosi.size();
            // Requests are written from the last index down, so they appear in index order inside
            // the SEQUENCE OF.
            for (int i = requestList.length - 1; i >= 0; i--)
                requestList[i].encode(os);
            DerCoder.encodeSEQ(baosi.size() - len2, os);
        }
        // The requestor name gets its own mark, so the explicit [1] length leaves out the requests
        // and extensions already written.
        if (requestorName != null) {
            int len2 = baosi.size();
            requestorName.encode(os);
            DerCoder.longitud(baosi.size() - len2, os);
            DerCoder.etiqueta(1, 0x80, true, os);
        }
        // Version has DEFAULT v1 and DER omits default values, so a zero version writes nothing;
        // any other version is an INTEGER wrapped in explicit [0].
        if (!version.equals(BigInteger.ZERO)) {
            int len2 = baosi.size();
            DerCoder.encodeInt(version, os);
            DerCoder.longitud(baosi.size() - len2, os);
            DerCoder.etiqueta(0, 0x80, true, os);
        }
        // len was taken before any field was written, so this header spans the whole TBSRequest.
        DerCoder.encodeSEQ(baosi.size() - len, os);
    }
}

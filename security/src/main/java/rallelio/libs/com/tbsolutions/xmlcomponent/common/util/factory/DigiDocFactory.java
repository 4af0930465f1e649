/*
 * Declares a signed-document reader: each readSignedDoc overload builds a SignedDoc from bytes or
 * a stream and takes a maxSize limit, and two certificate helpers find an issuing CA and verify a
 * certificate.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory;

import java.io.InputStream;
import java.security.cert.X509Certificate;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;

/**
 * Esta es una interface basica que debe implamentar cualquier manejador de DigiDoc
 */

public interface DigiDocFactory {
    
    public void init() throws DigiDocException;
    /**
     * The byte-array overloads differ only in their extra input: an existsCert flag, a MIME type,
     * a MIME type plus a stream, or signing certificate bytes.
     */
    public SignedDoc readSignedDoc(byte[] document, boolean existsCert, long maxSize) throws DigiDocException;
    public SignedDoc readSignedDoc(byte[] document, String mimeType, long maxSize) throws DigiDocException;
    public SignedDoc readSignedDoc(byte[] document, String mimeType, InputStream istr, long maxSize) throws DigiDocException;
    public SignedDoc readSignedDoc(InputStream document, long maxSize) throws DigiDocException;
    public SignedDoc readSignedDoc(byte[] document, long maxSize, byte[] signingcert) throws DigiDocException ;

    public X509Certificate findCAforCertificate(X509Certificate cert);
    public boolean verifyCertificate(X509Certificate cert ) throws DigiDocException;
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Tipo de contenido PKCS#7/CMS (ContentInfo): lo implementan PKCS7Data, PKCS7SignedData,
 * PKCS7EnvelopedData, PKCS7General y PKCS7TSTInfo.
 */
public interface PKCS7 {

    /** OID del tipo de contenido. */
    public String getObjectID();

    public boolean hasContent();

    /** Contenido: byte[] para datos, el PKCS7 encapsulado o la estructura propia del tipo. */
    public Object getData();

    public boolean isDetachedContent();

    /**
     * This takes no argument, so through this interface content can be marked detached but not
     * undone.
     */
    public void setDetachedContent();

    public void setExplicitContentSize(long explicitContentSize);

    /** Codifica el ContentInfo completo en un BAOSInvertido. */
    public void encode(OutputStream os) throws IOException;

    public void encodeContentExplicitly(OutputStream os) throws IOException;

    public byte[] getEncodedContentImplicitly() throws IOException;

    public byte[] getEncodedContentExplicitly() throws IOException;
}

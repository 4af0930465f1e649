package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.dal;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLAddDocumentException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLAddKeyInfoException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLCheckSignatureException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLCreateSignatureException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLNodeCheckException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLNodeCreateException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLSignException;

/**
 * Interfaz para el manipulador de firmas XMLDSig (creación, firma y verificación).
 */
public interface XMLDsigDAL {
    /** Devuelve el elemento con las declaraciones de espacio de nombres de XMLDSig para el documento */
    public Element obtainContext(Document doc);

    /** Devuelve los nodos Signature del documento */
    public NodeList obtainNodeListSignature(Document doc) throws XMLNodeCreateException;

    /** Comprueba que el nodo con el Id dado está firmado por la firma del nodo */
    public boolean checkNode(Node node, byte[] arrayByte, String idTagData) throws XMLNodeCheckException;

    /** Fija el nodo Signature sobre el que se trabaja y extrae su información */
    public void setNode(Node node) throws XMLNodeCreateException;

    /**
     * True once a KeyInfo has been found in a signature node; ApacheXMLDsig sets it in setNode and
     * never clears it.
     */
    public boolean existKeyInfo();

    public boolean existCertificate();

    /**
     * Signer certificate taken from the chain in KeyInfo, and null until one is found.
     */
    public X509Certificate getCertificate();

    public String getIssuer();

    public BigInteger getSerialNumber();

    /**
     * Raw SubjectKeyIdentifier bytes read from X509Data, or null when none was present.
     */
    public byte[] getSubjecKeyIdentifier();

    /**
     * Signing time read from a TimeStamp SignatureProperty in GMT, and null when absent or not
     * numeric.
     */
    public Date getSignatureDate();

    /** Verifica la firma con la clave del KeyInfo */
    public boolean checkSignatureWithKeyInfo(boolean embedded) throws XMLCheckSignatureException;

    /** Crea una nueva firma XML en el documento */
    public void createXMLSignatureDocument(Document doc, String baseURI, String signatureMethodURI,
                                           String canonicalizationMethodURI) throws XMLCreateSignatureException;

    /** Devuelve el elemento Signature creado */
    public Element getElement();

    /** Añade una referencia a la firma */
    public void addDocument(String referenceURI, TransformDAL transformDAL, String digestMethodURI)
        throws XMLAddDocumentException;

    /**
     * Also sets the reference Id and Type. A non-empty hash is written as the DigestValue instead
     * of being computed.
     */
    public void addDocument(String uri, TransformDAL tDAL, String digest, String idFirma, String type, byte[] hash)
        throws XMLAddDocumentException;

    /** Añade el KeyInfo a la firma */
    public void addKeyInfo(X509Certificate[] x509Certs, boolean SubjectKeyIdentifier) throws XMLAddKeyInfoException;

    public void addKeyInfo(X509Certificate x509Certificate, boolean SubjectKeyIdentifier);

    public void addKeyInfo(PublicKey publicKey);

    /** Firma */
    public void sign(PrivateKey privateKey, ProviderInfoSet providerInfoSet, boolean timedSignatureOfKeyPair,
                     String referenceURI) throws XMLSignException;

    /** Añade un Object a la firma */
    public void setObject(Document doc, Node object, String id) throws XMLSignException;

    /**
     * CRLs read from the X509Data of the last node for which a certificate was found.
     */
    public Vector getCRL();

    public boolean existCRL();

    /** Devuelve el documento firmado como texto */
    public String getSignedXML(Document doc, int nformat, String encoding, boolean b, byte[] contenido)
        throws XMLNodeCreateException, XMLNodeCheckException;

    public boolean verifyTimeStamp();

    /**
     * C14N bytes of the SignatureValue element, which is the data the timestamp token is checked
     * against.
     */
    public byte[] getSignatureValueTagCannonicalized();

    public String getTimestampB64();

    public String getSignatureId();

    public void setProperties(Properties properties);

    public String canonicalizarXML(String signedXML);

    /**
     * Bytes that detached references resolve to, ignored if no signature is set yet.
     */
    public void setDataDetached(byte[] data);

    /**
     * Digest that stands in for the data of the reference whose DigestValue equals it, ignored if
     * no signature is set yet.
     */
    public void setHashValue(byte[] hash);
}

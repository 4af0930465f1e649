/*
 * Holds the body of a PKCS#10 request as plain mutable state. Each setter stores the reference it
 * gets and each getter returns that same reference, with no copying or checks. The encodeAttr flag
 * is stored apart from attr, so setting one never changes the other, and a reader must look at
 * both.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10;

import java.math.BigInteger;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.SubjectPublicKeyInfo;

/**
 * CertificationRequestInfo de PKCS#10: versión, sujeto, clave pública y atributos
 * (un Vector de Attributes).
 */
public class CertificateRequestInfo {

    private BigInteger version;
    private Name dn;
    private SubjectPublicKeyInfo subPublicKeyInfo;
    private boolean encodeAttr;
    /**
     * Elements are meant to be Attributes, but the raw Vector accepts any object. getAttr returns
     * this same Vector, so a caller's changes to it show up here.
     */
    private Vector attr;

    public BigInteger getVersion() {
        return version;
    }

    public void setVersion(BigInteger version) {
        this.version = version;
    }

    public Name getDn() {
        return dn;
    }

    public void setDn(Name dn) {
        this.dn = dn;
    }

    public SubjectPublicKeyInfo getSubPublicKeyInfo() {
        return subPublicKeyInfo;
    }

    public void setSubPublicKeyInfo(SubjectPublicKeyInfo subPublicKeyInfo) {
        this.subPublicKeyInfo = subPublicKeyInfo;
    }

    /**
     * @return true si la petición trae atributos no vacíos
     */
    public boolean isEncodeAttr() {
        return encodeAttr;
    }

    public void setEncodeAttr(boolean encodeAttr) {
        this.encodeAttr = encodeAttr;
    }

    public Vector getAttr() {
        return attr;
    }

    public void setAttr(Vector attr) {
        this.attr = attr;
    }
}

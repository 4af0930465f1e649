package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10;

import java.util.Vector;

/**
 * Atributo de una petición PKCS#10: su OID y, según el tipo, las extensiones pedidas
 * (extensionRequest, Vector de ExtensionRequest), la contraseña de desafío (challengePassword)
 * o el contenido sin analizar del SET de valores.
 */
public class Attributes {

    /**
     * Setters keep the given references without copying, so later changes to the Vector or array
     * show through the getters.
     */
    private String oid;
    private Vector extensions;
    private ChallengeValue challenge;
    private byte[] data;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public Vector getExtensions() {
        return extensions;
    }

    public void setExtensions(Vector extensions) {
        this.extensions = extensions;
    }

    public ChallengeValue getChallenge() {
        return challenge;
    }

    public void setChallenge(ChallengeValue challenge) {
        this.challenge = challenge;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}

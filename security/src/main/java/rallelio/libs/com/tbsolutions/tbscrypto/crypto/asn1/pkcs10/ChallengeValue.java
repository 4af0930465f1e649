package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10;

/**
 * Valor del atributo challengePassword de PKCS#10 (DirectoryString) y el tipo de cadena
 * con el que venía ("PrintableString", "UTF8String", ...).
 */
public class ChallengeValue {

    private String value;
    private String type;

    /**
     * The no-argument constructor leaves value and type null, and the class has no setters, so
     * such an instance keeps null values.
     */
    public ChallengeValue() {
    }

    public ChallengeValue(String value, String type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

/**
 * Calificador URI (id-spq-ets-uri) de SigPolicyQualifierInfo: la URL donde se publica la
 * política de firma.
 */
public class SPUri {

  private String uri;

    /**
     * Devuelve el OID
     */
    public String getOID() {

        // The same OID is returned whatever uri is set.
        return "1.2.840.113549.1.9.16.5.1";

    }

    public void setUri(String uri){
        this.uri=uri;
    }

    public String getUri(){
        return this.uri;
    }

}

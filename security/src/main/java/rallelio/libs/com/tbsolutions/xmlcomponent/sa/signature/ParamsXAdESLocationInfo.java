/*
 * Holds four location strings (city, state or province, postal code, country name) as a plain
 * bean, with no validation or formatting.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

public class ParamsXAdESLocationInfo {

    /**
     * All four start as null, and the setters store any value unchanged, including null or empty
     * strings.
     */
    private String city;
    private String stateOrProvince;
    private String postalCode;
    private String countryName;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStateOrProvince() {
        return stateOrProvince;
    }

    public void setStateOrProvince(String stateOrProvince) {
        this.stateOrProvince = stateOrProvince;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}

/*
 * Holds a QCStatement transaction limit set through setters; the value is amount times ten to the
 * exponent in currency, so amount 5 and exponent 3 mean 5000.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

/**
 * Límite de transacción de un QCStatement (amount * 10^exponent en currency).
 */
public class LimitValue
{
    private String currency;
    private Integer amount;
    private Integer exponent;

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public void setAmount(Integer amount)
    {
        this.amount = amount;
    }

    public void setExponent(Integer exponent)
    {
        this.exponent = exponent;
    }
}

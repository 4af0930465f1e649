/*
 * Collects QCStatement values that are set one at a time through setters. Each field is a wrapper
 * type, so it stays null until its setter is called.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

/**
 * Declaraciones de certificado cualificado (ETSI QCStatements).
 */
public class QCStatement
{
    private Boolean compliance;
    /**
     * Holds the transaction limit as a LimitValue.
     */
    private LimitValue limitValue;
    private Integer retentionPeriod;
    private Boolean sscd;

    public void setCompliance(Boolean compliance)
    {
        this.compliance = compliance;
    }

    public void setLimitValue(LimitValue limitValue)
    {
        this.limitValue = limitValue;
    }

    public void setRetentionPeriod(Integer retentionPeriod)
    {
        this.retentionPeriod = retentionPeriod;
    }

    public void setSscd(Boolean sscd)
    {
        this.sscd = sscd;
    }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

import java.util.Date;

/**
 * Par de fechas de Validity.
 */
public class ParFechas
{
    /**
     * Either date may be null. Nothing here checks that notBefore precedes notAfter.
     */
    public Date notBefore;
    public Date notAfter;
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

/**
 * Calificador UserNotice de una política de certificación.
 */
public class UserNotice
{
    /**
     * Both parts are optional, so either field may be null.
     */
    public NoticeReference noticeRef;
    public String displayText;
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

/**
 * NoticeReference de un UserNotice: organización y números de aviso.
 */
public class NoticeReference
{
    /**
     * Despite its name, this field holds the organization text named in the class note.
     */
    public String displayText;
    public Integer[] noticeNumbers;
}

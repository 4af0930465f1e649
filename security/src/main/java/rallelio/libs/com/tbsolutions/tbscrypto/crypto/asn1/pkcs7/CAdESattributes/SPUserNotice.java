package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.NoticeReference;

public class SPUserNotice {

  private String oid;
  private NoticeReference[] noticeRef;

    /**
     * Devuelve el OID
     */
    public String getOID() {

        // Always returns this fixed OID; the oid field is never read.
        return "1.2.840.113549.1.9.16.5.2";

    }
    /**
     * Establece el valor de noticeRef
     * @param noticeRef El valor a establecer
     */
    public void setNoticeRef(NoticeReference[] noticeRef){
        this.noticeRef=noticeRef;
    }

    public NoticeReference[] getNoticeRef(){
        return this.noticeRef;
    }

}

/*
 * Holds one of two policy qualifier forms: a URI inside an SPUri, or notice references inside an
 * SPUserNotice. Each constructor fills one form and leaves the other null, and the setters can
 * replace either form later.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.NoticeReference;

public class SigPolicyQualifierId {

  private SPUri spuri;
  private SPUserNotice spuserNotice;

    public SigPolicyQualifierId(String spuri) {
      this.spuri = new SPUri();
      this.spuri.setUri(spuri);
    }

    public SigPolicyQualifierId(NoticeReference[] noticeRef) {
      this.spuserNotice = new SPUserNotice();
      this.spuserNotice.setNoticeRef(noticeRef);
    }

    public void setSpuri(SPUri spuri) {
      this.spuri = spuri;
    }

    public SPUri getSpuri() {
      return spuri;
    }

    public void setSpuserNotice(SPUserNotice spuserNotice) {
      this.spuserNotice = spuserNotice;
    }

    public SPUserNotice getSpuserNotice() {
      return spuserNotice;
    }
}

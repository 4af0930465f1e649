/*
 * Wraps an already DER-encoded content value under any caller-chosen OID. data holds the complete
 * tag-length-value of the content. The implicit form strips that down to the value bytes, while
 * the explicit form writes data unchanged. encode produces SEQUENCE { OID, [0] { data } } into a
 * back-to-front BAOSInvertido, and leaves out the [0] part when the content is detached or its
 * value is empty.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.DerValue;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class PKCS7General implements PKCS7{

            private static Log log = Util.getLog(PKCS7General.class);

  /**
   * Parses data as a DerValue and checks that its value bytes are non-empty. A parse failure also
   * counts as no content.
   */
  public boolean hasContent() {

    try{

      DerValue item=new DerValue(data);

      byte[] b= item.getDataBytes();

      if (b == null || b.length <= 0){

        return false;

      }else{

        return true;

    }

    }catch(IOException e){

      return false;

    }

  }

    /**
     * Accepted for the interface but has no effect here.
     */
    public void setExplicitContentSize(long explicitContentSize) {

    }

    public void setDetachedContent() {
        attached = false;
    }

    public boolean isDetachedContent() {
        if (attached == false) {
            return true;
        } else {
            return false;
        }
    }

  public String getObjectID() {
    return oid;
  }

  public boolean equals(Object obj) {

    if (this == obj) {

      return true;

    }else if (!(obj instanceof PKCS7General)) {

      return false;

    }else {

      PKCS7General t = (PKCS7General) obj;

      return Util.equalsBlock(data, (byte[]) t.getData());

    }

  }

  public void setData(byte[] o) {

    data = o;

  }

  public Object getData() {
    return data;
  }



  private byte[] data;

    private boolean attached = true;

    private long contentSize;

    public String oid;

  public PKCS7General(byte[] data, String oid) {

    log.writeTrace(30, "Entrando en constructor de PKCS7General");

    this.oid=oid;

    this.data=data;

    log.writeTrace(30, "Saliendo del constructor de PKCS7General");

  }

    /**
     * Re-parses data on every call and writes only its value bytes, without the original tag and
     * length.
     */
    public void encodeContentImplicitly(OutputStream os) throws IOException {

      DerValue d=new DerValue(data);


    os.write(d.getDataBytes());

    }

    public void encodeContentExplicitly(OutputStream os) throws IOException {

      os.write(data);

  }

  /**
   * os must be a BAOSInvertido. The [0] length covers exactly the bytes of data, because
   * encodeContentExplicitly writes them unchanged.
   */
  public void encode(OutputStream os) throws IOException {

    log.writeTrace(30, "Entrando en encode de PKCS7General");



    BAOSInvertido newos = (BAOSInvertido) os;
    int inicialLength = newos.size();
    if (this.hasContent() && attached) {
      encodeContentExplicitly(os);

      DerCoder.longitud(newos.size() - inicialLength, os);
      os.write(0xA0);

    }

    DerCoder.encodeOID(this.getObjectID(), os);
    // The SEQUENCE length spans the OID and, when present, the [0] block, both measured from
    // inicialLength.
    DerCoder.encodeSEQ(newos.size() - inicialLength, os);

    log.writeTrace(30, "Saliendo del encode de PKCS7General");
  }



  public byte[] getEncoded() throws IOException {

    BAOSInvertido baos=new BAOSInvertido();

    encode(baos);

    return baos.toByteArray();

  }

  /**
   * Returns the parsed value bytes when attached, and null when detached. A malformed data array
   * raises IOException from DerValue.
   */
  public byte[] getEncodedContentImplicitly() throws IOException {

    if (attached) {

      DerValue d=new DerValue(data);

      return d.getDataBytes();

    } else {

      return null;

    }
  }

  public byte[] getEncodedContentExplicitly() throws IOException {

    BAOSInvertido baos = new BAOSInvertido();

    encodeContentExplicitly(baos);

    return baos.toByteArray();

  }



}

/*
 * Builds and serialises a ContentInfo for raw data under the fixed PKCS #7 data OID. The result is
 * SEQUENCE { OID, [0] { OCTET STRING } }, or just SEQUENCE { OID } when the content is detached or
 * empty. Encoding goes into a BAOSInvertido, so each content part is written before the headers
 * that precede it in the output. An explicit content size lets the headers declare bytes that are
 * never written to the stream. The static getInstance methods parse base64 text or DER bytes back
 * into an instance.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;

public class PKCS7Data implements PKCS7{

            protected static Log log = Util.getLog(PKCS7Data.class);

    public static String oid = "1.2.840.113549.1.7.1";

    private byte[] data;

    private boolean attached = true;

    /**
     * -1 means the size is not set. Any value above -1 makes the encoders write headers for that
     * many bytes and skip the data itself.
     */
    private long explicitContentSize =- 1;

    public PKCS7Data(byte[] data) {

        this.data = data;

    }

    public boolean hasContent(){

        if (data == null || data.length <= 0){
                return false;
        }else{
                return true;
        }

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

    public void setData(byte[] o){

        data=o;

    }

    public void setExplicitContentSize(long explicitContentSize) {
        this.explicitContentSize = explicitContentSize;
    }

    public long getExplicitContentSize() {
        return explicitContentSize;
    }

    public Object getData(){

        return data;

    }

    /**
     * Only the data bytes are compared. The attached flag and the explicit size are ignored.
     */
    public boolean equals(Object obj){

        if (this == obj) {

            return true;

        }else if (!(obj instanceof PKCS7Data)){

            return false;

        }else{

            PKCS7Data t = (PKCS7Data)obj;

            byte[] bb= (byte[])t.getData();

            return Util.equalsBlock(data,bb);

        }

    }

    /**
     * Writes the raw bytes only when no explicit size is set. Otherwise nothing is written.
     */
    public void encodeContentImplicitly(OutputStream os) throws IOException {


          if (explicitContentSize == -1){
            os.write(data);
          }

    }

    /**
     * Adds the OCTET STRING header after the content. With an explicit size of 1000, no data is
     * written and the header still declares 1000 bytes.
     */
    public void encodeContentExplicitly(OutputStream os) throws IOException {

        encodeContentImplicitly(os);

        if (explicitContentSize > -1){
            DerCoder.encodeOCT((int)explicitContentSize,os);
        }else{
            DerCoder.encodeOCT(data.length,os);
        }

    }

    public void encode(OutputStream os) throws IOException {

    log.writeTrace(30,"Entrando en encode de PKCS7Data");




    BAOSInvertido newos=(BAOSInvertido)os;

    int inicialLength=newos.size();

    // Example: with 3 attached bytes and no explicit size, the content plus its 04 03 header take
    // 5 bytes. Then longitud writes 05 and 0xA0 closes the [0] wrapper. Detached or empty data
    // skips this block entirely.
    if (this.hasContent() && attached) {

          encodeContentExplicitly(os);

          if (explicitContentSize > -1){

            // The explicit size is added so the [0] length counts the content bytes that are
            // absent from the stream.
            DerCoder.longitud(newos.size() - inicialLength+(int)explicitContentSize,os);

        }else{

            DerCoder.longitud(newos.size() - inicialLength,os);
        }

          os.write(0xA0);

    }


    DerCoder.encodeOID(this.getObjectID(),os);

        if (explicitContentSize > -1){
            // The outer SEQUENCE length also includes the unwritten explicit content, so it stays
            // consistent with the [0] length.
            DerCoder.encodeSEQ(newos.size() - inicialLength+(int)explicitContentSize,os);
        }else{
          DerCoder.encodeSEQ(newos.size() - inicialLength,os);
          }


    log.writeTrace(30, "Saliendo del encode de PKCS7Data");
   }

    public byte[] getEncoded() throws IOException {

        BAOSInvertido baos=new BAOSInvertido();

        encode(baos);

        return baos.toByteArray();

    }

    /**
     * Returns the stored array itself when attached, and null when detached.
     */
    public byte[] getEncodedContentImplicitly() throws IOException {

        if (attached) {

            return data;

        } else {

            return null;

        }
    }

    public byte[] getEncodedContentExplicitly() throws IOException {

        BAOSInvertido baos = new BAOSInvertido();

        encodeContentExplicitly(baos);

        return baos.toByteArray();

    }

    public static PKCS7Data getInstance(String dataB) {

    log.writeTrace(20, "");

    byte[] b = BASE64Decoder.decode(dataB);

    return PKCS7Data.getInstance(b);
    }

    /**
     * Any failure is logged and turns into null, not an exception. That includes a parse error, or
     * a ClassCastException when the parsed object is another PKCS7 type.
     */
    public static PKCS7Data getInstance(byte[] buffer) {

        log.writeTrace(20, "");

        try {

            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);

            Compiler comp = new Compiler(bais);

            return (PKCS7Data) comp.PKCS7();

        } catch (Throwable e) {

            log.writeTrace(10,

                           "creando el objeto PKCS7: " +

                           TBSException.getStackTrace(e));

            return null;

        }

    }
}

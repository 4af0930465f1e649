/*
 * Reads a PKCS#7 structure from a fixed file with the ASN.1 Compiler and prints the encrypted
 * content of its EncryptedContentInfo as Base64.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.FileInputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7EnvelopedData;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;

public class PruebaCifradoSMIME {
    public static void main(String args[]) throws Throwable {
        FileInputStream in = new FileInputStream(
                                                "C:\\pruebas\\cifradoOutlook.txt");
        Compiler compiler = new Compiler(in);
        
        // The cast requires compiler.PKCS7() to yield enveloped data. Any other structure throws
        // ClassCastException, and main declares Throwable, so that exception propagates out.
        PKCS7EnvelopedData d = (PKCS7EnvelopedData)compiler.PKCS7();
        
        String b64Enc = BASE64Encoder.encode(d.getEncryptedContentInfo().getEncryptedContent());
        System.out.println(b64Enc);
        System.out.println("Fin");
    }
}

/*
 * Collects SMIMECapability entries in insertion order and encodes them as one SEQUENCE into a
 * BAOSInvertido. It iterates backwards so that the prepended output keeps the order in which the
 * entries were added.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Atributo S/MIME smimeCapabilities: SMIMECapabilities ::= SEQUENCE OF SMIMECapability
 */
public class SMIMECapabilities {

    private Vector capabilities = new Vector();

    public void addCapability(SMIMECapability capability) {
        capabilities.addElement(capability);
    }

    public void encode(OutputStream os) throws IOException {
        int inicio = ((BAOSInvertido) os).size();
        for (int i = capabilities.size() - 1; i >= 0; i--) {
            ((SMIMECapability) capabilities.elementAt(i)).encode(os);
        }
        // With no capabilities the size difference is 0, so an empty SEQUENCE is written.
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - inicio, os);
    }
}

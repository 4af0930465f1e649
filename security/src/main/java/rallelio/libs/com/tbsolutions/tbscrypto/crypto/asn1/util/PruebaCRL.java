/*
 * Manual test that loads a CRL from a fixed path and parses it through a CertificateFactory backed
 * by the provider this class registers on load. The static initializer runs first: it builds a
 * compiler over a one-byte stream, then adds the provider at position 1, logging instead of
 * failing if that throws. main reads the CRL file fully into memory, hands it to the factory, logs
 * the issuer name and exits.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

public class PruebaCRL {

    private static Log log = Util.getLog(PruebaCRL.class);

    private static KeyStore keyStore;

    private static String password;

    private static rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler compiler;


    static{
        new rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler(new ByteArrayInputStream(new byte[1]));
        try {
            // This registers the provider at preference position 1 so the factory lookup in main
            // can find it by name. If registration fails, the error is only logged, and that later
            // lookup throws inside main's catch.
            Util.addProvider("TBSProvider", "rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.TBSProvider", 1);
        }
        catch (Exception e) {
            log.writeTrace(10,"ERROR: no se pudo añadir el proveedor SunJCE. Exception: \n\t" + TBSException.getStackTrace(e));
        }
    }

    public static void main(String[] args) {

        try{

        log.writeTrace(20, "Entrando en Main .. ");

        String nombreCRL = "C:\\TRABAJO\\proyecto\\openssl-0.9.7-beta2\\out\\CRLMarta.pem";

        log.writeTrace(30, nombreCRL);

        File fileCRL = new File(nombreCRL);

        // Leo el contenido binario de un fichero y se lo asigno a un array de bytes para pasarselo al verify
        byte[] bytes = new byte[(int) fileCRL.length()];
        DataInputStream fisCRL = new DataInputStream(new FileInputStream(fileCRL));
        fisCRL.readFully(bytes);
        fisCRL.close();

        // This is the same array, not a copy, kept under a second name for the later byte
        // comparison.
        byte[] bytes2consultar = bytes;
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);


        // An empty file skips all parsing, leaving only the exit trace.
        if (bis.available() > 0){
            //native CRL
            X509CRL nativecrl = null;
            CertificateFactory cf_native = null;

            // The factory is requested from the named provider rather than the platform default,
            // so this provider's parser handles the CRL.
            cf_native = CertificateFactory.getInstance("X.509", "TBSProvider");

            nativecrl = (X509CRL)cf_native.generateCRL(bis);
            log.writeTrace(30, "standartcrl.getIssuerDN().getName()" + nativecrl.getIssuerDN().getName());
            System.exit(0);

            // CRL propia, nunca inicializada
            rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509CRL tbsCrl = null;

            // LEVANTAMOS EL FICHERO DE LA AC  --------------------------------------------------------------------------------------
            String nombreAC = "C:\\TRABAJO\\proyecto\\openssl-0.9.7-beta2\\out\\XYZ-PEREZM_EasyCert CA(7).crt";
            File fileAC = new File(nombreAC);

            //  LEo el contenido binario de un fichero y se lo asigno a un array de bytes para el verify
            byte[] bytesAC = new byte[(int) fileAC.length()];
            DataInputStream fisAC = new  DataInputStream(new FileInputStream(fileAC));
            fisAC.readFully(bytesAC);
            fisAC.close();
            ByteArrayInputStream bisAC = new ByteArrayInputStream(bytesAC);

            if (bisAC.available() > 0)
            {
              X509Certificate cert_native = null;
              CertificateFactory cf = null;
              // No provider is named, so the certificate is parsed by the default provider's
              // factory.
              cf = CertificateFactory.getInstance("X.509");
              cert_native =(X509Certificate) cf.generateCertificate(bisAC);


              // llamada para comprobaci cn la clave PUBLICA de la AC
                // checking the CRL signature
                log.writeTrace(30,"verificamos por métodos  propios");
                // Each verification has its own try, so a failure with one implementation is
                // logged and the other is still attempted.
                try
                {
                    tbsCrl.verify(cert_native.getPublicKey());
                   log.writeTrace(30,"Checking requestor authority: CERTIFICATE VERIFIED : OK");
                }
                catch(Exception ex)
                {
                  log.writeTrace(30,"Checking requestor authority: verification error, "+ TBSException.getStackTrace(ex));
                }

                log.writeTrace(30,"verificamos por métodos estandar (clases SUN)");
                try
                {
                  nativecrl.verify(cert_native.getPublicKey());
                  log.writeTrace(30,"Checking requestor authority: CERTIFICATE VERIFIED : OK");
                }
                catch(Exception ex)
                {
                  log.writeTrace(30,"Checking requestor authority: verification error, "+ TBSException.getStackTrace(ex));
                }
            }

            log.writeTrace(30,"CODIFICAMOS EN FICH (para verificacion por el sistem): N:\\TRABAJO\\Notificaciones\\certificados\\certificado1.cer");
            byte[] crlCodificada = tbsCrl.getEncoded();

             // Util.equalsBlock compares the bytes as read with the re-encoded form, and both are
             // then dumped as text so any difference can be inspected.
             log.writeTrace(30, "Comparamos bytes de la crel orig con la codificada tras análisis: " +Util.equalsBlock(bytes2consultar, crlCodificada));
             log.writeTrace(30, "bytes orig: " + Util.toString(bytes2consultar));
             log.writeTrace(30, "**************************************************");
             log.writeTrace(30, "bytes codif: " + Util.toString(crlCodificada));

             FileOutputStream fos = new FileOutputStream("N:\\TRABAJO\\ASN1\\fuentes\\jfactory\\crypto\\asn1\\pkcs7\\cert2.crt");
             fos.write(crlCodificada);
             fos.close();
         }
            // The exit trace is written through Util.ERROR even though it reports normal
            // completion.
            Util.ERROR("PruebaCRL", new String("Main"), "TRAZA: saliendo de Main .. ");
        }
        catch(Exception x){
            System.out.println("Excepcion: " + x.getMessage());
            x.printStackTrace();
            // Any failure prints its message and stack trace, then exits with status 0, the same
            // status as a successful run.
            System.exit(0);
        }
     }
}

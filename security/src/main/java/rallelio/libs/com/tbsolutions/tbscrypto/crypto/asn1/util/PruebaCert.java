/*
 * Loads X.509 certificates, one from an embedded Base64 string and others from fixed file paths,
 * and prints the extension values that the library's X509Certificate returns for each. The static
 * initializer must register the provider before main runs, because every parse goes through a
 * CertificateFactory bound to that provider by name. The parsed certificates sit in a shared
 * array, and slot 1 is reused for a later file. All output goes through Util.ERROR. Any exception
 * in main ends the run in a single catch block.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AuthorityKeyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AccessDescription;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.DistributionPoint;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;

/** PRUEBAS!!
 ***************************/
public class PruebaCert {
    /**
     * Used only for the entry trace at the start of main.
     */
    private static Log log = Util.getLog(PruebaCert.class);
    /**
     * Base64 text of the certificate parsed into certificates[0]. The CRLF pairs belong to the
     * string and reach BASE64Decoder unchanged.
     */
    private static final String encodedCertificate =
        "MIIDuDCCAyGgAwIBAgIEPHLkADANBgkqhkiG9w0BAQUFADA2MQswCQYDVQQGEwJFUzENMAsGA1UE\r\n"
       +"ChMERk5NVDEYMBYGA1UECxMPRk5NVCBDbGFzZSAyIENBMB4XDTAzMDcxNDEzNDIyMloXDTA1MDcx\r\n"
       +"NDE0MTIyMlowgYIxCzAJBgNVBAYTAkVTMQ0wCwYDVQQKEwRGTk1UMRgwFgYDVQQLEw9GTk1UIENs\r\n"
       +"YXNlIDIgQ0ExEjAQBgNVBAsTCTUwMDA1MzQ4NjE2MDQGA1UEAxMtTk9NQlJFIEdBUkNFUyBHQVJH\r\n"
       +"QUxMTyBDQVJMT1MgLSBOSUYgMjkxMjI5MTdIMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDD\r\n"
       +"fMDtaXUt5WIQtONMj7nUlCQCisvAn7F2n5kxfh2Js8JeXonFj0GsjEV79G/DvK8e3zHJr951QMoQ\r\n"
       +"L/p0vT9p8b5YsoTwunKKQ5QKhG06pUTNnOzzldTqGdET6R/ZxxPJ7IZIuC5RQh8Whcn0AW39R2kR\r\n"
       +"ftdC5KfkaMeVAYYGWQIDAQABo4IBhDCCAYAwCwYDVR0PBAQDAgWgMCsGA1UdEAQkMCKADzIwMDMw\r\n"
       +"NzE0MTM0MjIyWoEPMjAwNTA3MTQxNDEyMjJaMBEGCWCGSAGG+EIBAQQEAwIFoDCBiQYDVR0RBIGB\r\n"
       +"MH+BGEdBUkNFU0NAVEItU09MVVRJT05TLkNPTaRjMGExGDAWBgkrBgEEAaxmAQQTCTI5MTIyOTE3\r\n"
       +"aDEXMBUGCSsGAQQBrGYBAxMIZ2FyZ2FsbG8xFTATBgkrBgEEAaxmAQITBmdhcmNlczEVMBMGCSsG\r\n"
       +"AQQBrGYBARMGY2FybG9zMFoGA1UdHwRTMFEwT6BNoEukSTBHMQswCQYDVQQGEwJFUzENMAsGA1UE\r\n"
       +"ChMERk5NVDEYMBYGA1UECxMPRk5NVCBDbGFzZSAyIENBMQ8wDQYDVQQDEwZDUkw5ODIwHwYDVR0j\r\n"
       +"BBgwFoAUQJp2RJd0B8SsFMsejU86RXww12EwHQYDVR0OBBYEFLQGhh7nk8bxJfHJlXnbIPlVEyu2\r\n"
       +"MAkGA1UdEwQCMAAwDQYJKoZIhvcNAQEFBQADgYEAiG4KwHxmrXrn5k4gfV0tFvaSxLl/GHCgvOzA\r\n"
       +"X9QcxvNmcL6/43IeaqVH8N5NQkud+UXizA6opkGaj9QcVQrnAAnJfO8u6bDmw9fHLX+7z+KsE4GX\r\n"
       +"RkQtdoXDirrBstfXIfWglCOxsE7RN7BazDn9N1TRV8y9tdSrtpvn/UewbzM=";
    
    static {
        // Registers the provider under the same name that main later passes to
        // CertificateFactory.getInstance. If this fails, only a message is printed and class
        // loading goes on, so the failure shows up later as NoSuchProviderException from
        // getInstance, which lands in main's catch.
        try {
            Util.addProvider("TBSProvider","rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.TBSProvider",10);
        } catch(Exception e) {
            System.err.println("ERROR: no se pudo anadir el proveedor "+
                               "TBSProvider. Exception en Main: "+
                               "\n\t"+TBSException.getStackTrace(e));
        }
    }
    
    private static KeyStore keyStore;
    
    public static void main(String[] args) {
        try {
            log.writeTrace(30,"Entrando en Main .. ");
            
            // Slot 0 holds the embedded certificate, and slot 1 holds certificado0.cer and later
            // titular_bin.cer.
            X509Certificate certificates[] = new X509Certificate[3];
            
            // The casts to this package's X509Certificate below depend on the named provider
            // returning that type. If it returned another type, they would throw
            // ClassCastException.
            CertificateFactory cFac =
                        CertificateFactory.getInstance("X.509","TBSProvider");
            File file = new File("P:\\Productos\\ASF\\Software\\openssl-0.9.7-beta2\\out\\tbscer.pem");
            // The buffer is sized from file.length(), so readFully either fills it exactly or
            // throws EOFException if the file is shorter.
            byte[] certificateBytes = new byte[(int)file.length()];
            DataInputStream certificateFile = new DataInputStream(
                                                new FileInputStream(file));
            certificateFile.readFully(certificateBytes);
            certificateFile.close();

            byte[] originalCA = BASE64Decoder.decode(
                                        encodedCertificate);
            
            // generateCertificate reads a single certificate from the stream wrapped around the
            // decoded bytes.
            certificates[0] = (X509Certificate)cFac.generateCertificate(new ByteArrayInputStream(originalCA));
            
            Util.ERROR("PruebaCert",new String("Main"),"CERT:"+certificates[0]);
            
            Util.ERROR("PruebaCert",new String("Main"),"DEBUG: ANALISIS DE certificado0.cer");
            
            file = new File("P:\\Productos\\ASF\\Software\\openssl-0.9.7-beta2\\out\\certificado0.cer");
            certificateBytes = new byte[(int)file.length()];
            certificateFile = new DataInputStream(new FileInputStream(file));
            certificateFile.readFully(certificateBytes);
            certificateFile.close();
            
            // This is the same read-then-parse sequence as for the embedded certificate, but the
            // file bytes go to the factory with no Base64 step.
            certificates[1] = (X509Certificate) cFac.generateCertificate(
                                             new ByteArrayInputStream(
                                                               certificateBytes));
            
            Util.ERROR("PruebaCert",new String("Main"),"CERT:"+certificates[1]);
            
            // The instance accessor is used here, and the static
            // X509Certificate.getAuthorityKeyIdentifier(certificate) form is called on the same
            // certificate further down, so both results appear in the output.
            AuthorityKeyIdentifier akid =
              certificates[1].getAuthorityKeyIdentifier();
            Util.ERROR("PruebaCert",new String("Main"),"getAuthorityCertIssuer:"+akid.getAuthorityCertIssuer());
            // If akid or getAuthorityCertIssuer() were null, the NullPointerException here would
            // end main through the catch block.
            Util.ERROR("PruebaCert",new String("Main"),"getAuthorityCertIssuer.size:"+akid.getAuthorityCertIssuer().size());
            
            Util.ERROR("PruebaCert",new String("Main"),"getAuthorityCertIssuer (vector):"+akid.getAuthorityCertIssuer());
            
            Util.ERROR("PruebaCert",new String("Main"),"getKeyIdentifier():"+akid.getKeyIdentifier());
            Util.ERROR("PruebaCert",new String("Main"),"getAuthorityCertSerialNumber():"+akid.getAuthorityCertSerialNumber());
            
            
            Util.ERROR("PruebaCert",new String("Main"),"DEBUG: FIN DE ANALISIS de cert");
            
            Util.ERROR("PruebaCert",new String("Main"),"AuthorityKeyId:"+
                X509Certificate.getAuthorityKeyIdentifier(certificates[1]).getAuthorityCertIssuer().toString());
            
            Util.ERROR("PruebaCert",new String("Main"),"DEBUG: FIN DE ANALISIS DE certificadoDSA.pemm");
            
            // PRUEBa getsubjectkeyidentifier
          byte []subjectPKId=X509Certificate.getSubjectKeyIdentifier(certificates[0]);
        
            // The static getSubjectKeyIdentifier is applied to the embedded certificate in slot 0
            // and returns raw bytes, which Util.toString turns into text for the log.
            Util.ERROR("PruebaCert",new String("Main"),"subjectPKId: "+Util.toString(subjectPKId));
          
              // PRUEBA getoicpserveraccessdesc
            
          AccessDescription ad = certificates[1].getOCSPServerAccessDesc();
          // accessLocation and accessMethod are public fields read directly. A null ad, or a null
          // accessLocation, throws NullPointerException here.
          Util.ERROR("PruebaCert",new String("Main"),"ad.accessLocation: "+ad.accessLocation.toString());
          Util.ERROR("PruebaCert",new String("Main"),"ad.accessMethod: "+ad.accessMethod);
            
            // certificado1.cer solo se carga, el resultado no se usa
            file = new File("P:\\Productos\\ASF\\Software\\openssl-0.9.7-beta2\\out\\certificado1.cer");
            // This uses the same size-then-readFully pattern as for the other certificate files.
            certificateBytes = new byte[(int)file.length()];
            certificateFile = new DataInputStream(new FileInputStream(file));
            certificateFile.readFully(certificateBytes);
            certificateFile.close();
            
            // Even though the result is discarded, a parse failure here still throws and stops the
            // run before the later checks.
            cFac.generateCertificate(new ByteArrayInputStream(certificateBytes));
            
            // prueba getsubjectalternativename
            Vector altNames = X509Certificate.getSubjectAlternativeName(
                                                                  certificates[
                                                                            0]);
            // These names come from the embedded certificate in slot 0, and each element is
            // printed through its own toString.
            for (int i=0;i<altNames.size();i++) {
                
              Util.ERROR("PruebaCert",new String("Main"),"nombre alternativo de sujeto: "+altNames.elementAt(i).toString());
            
            }
            
          Util.ERROR("PruebaCert",new String("Main"),                          "DEBUG: ANALISIS DE titular_bin.cer");
            
            // Parsing this file overwrites certificates[1], so from here on the certificado0.cer
            // certificate can no longer be reached.
            file = new File("T:\\CAs\\FNMT\\cert\\pub\\titular_bin.cer");
            certificateBytes = new byte[(int)file.length()];
            certificateFile = new DataInputStream(new FileInputStream(file));
            certificateFile.readFully(certificateBytes);
            certificateFile.close();
            
            certificates[1] = (X509Certificate) cFac.generateCertificate(
                                             new ByteArrayInputStream(
                                                               certificateBytes));
            
            // The static getCRLDistributionPoints returns an array, and the loop below prints the
            // public fields of every element. An empty array simply prints nothing.
            DistributionPoint[] points = X509Certificate.getCRLDistributionPoints(
                   certificates[1]);
            
            for (int i = 0; i<points.length; i++) {
              Util.ERROR("PruebaCert",new String("Main"),"points["+i+"].cRLIssuer: "+points[i].cRLIssuer);
              Util.ERROR("PruebaCert",new String("Main"),"points["+i+"].fullName: "+points[i].fullName);
              Util.ERROR("PruebaCert",new String("Main"),"points["+i+"].isPointNameByfullName: "+
                   points[i].isPointNameByfullName);
              Util.ERROR("PruebaCert",new String("Main"),"points["+i+"].nameRelativeToCRLIssuer: "+points[i].nameRelativeToCRLIssuer);
            }
            
            // This is the same call used on slot 0, now on titular_bin.cer, and the whole Vector
            // is printed through its toString rather than element by element.
            Vector subAltNames = X509Certificate.getSubjectAlternativeName(certificates[1]);
            
            Util.ERROR("PruebaCert",new String("Main"),                          "getSubjectAlternativeName:"+subAltNames.toString());
            
            Util.ERROR("PruebaCert",new String("Main"),"TRAZA: saliendo de Main .. ");
          
        } catch(Exception e) {
            // Every failure in main ends up here: the message and stack trace are printed, then
            // System.exit(0) returns the same status as a normal finish.
            System.out.println("Excepcion: "+e.getMessage());
            e.printStackTrace();
            
            Util.ERROR("PruebaCert",new String("Main"),"TRAZA: saliendo de Main .. ");
            System.exit(0);
        }
       
    }
}

/*
 * Command-line tool that reads a whole PKCS #7 file, parses it as signed data and writes the
 * embedded data content to a second file. main takes the input path and the output path as its
 * first two arguments. It stops with a message if the bytes cannot be parsed, if the inner content
 * type is not the data OID, or if that content is empty, as in a detached signature.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7Data;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;

/**
 * <b>Herramienta de extracciOn de los datos de un pkcs7 a un fichero</b>
 *
 */
public class PKCS7DataExtractor {


    public static void main(String[] params){

      FileInputStream origin_p7_file = null;

      try{

        System.out.println();
        System.out.println("======================================================================================");
        System.out.println("PKCS7DataExtractor");
        System.out.println("======================================================================================");
        System.out.println("Herramienta de extraccion de los datos de un PKCS7 a un fichero.");

        // Both paths are needed, so fewer than two arguments prints the usage text and exits with
        // status 0 before any file is opened.
        if (params.length < 2){
          System.out.println("Uso:\n  java rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.PKCS7DataExtractor <origin_p7_file> <target_data_file>") ;
          System.out.println("======================================================================================");
          System.out.println();
          System.exit(0);
        }

        System.out.println("======================================================================================");
        System.out.println();
        origin_p7_file = new FileInputStream(params[0]);
        DataInputStream pkcs7File = new DataInputStream(origin_p7_file);
        System.out.println("longitud del PKCS #7: "+ pkcs7File.available());
        // The buffer is sized from available() on the freshly opened file, and readFully then
        // fills exactly that many bytes.
        byte[] pkcs7 = new byte[pkcs7File.available()];
        pkcs7File.readFully(pkcs7);

        PKCS7SignedData pkcs7SignedData = PKCS7SignedData.getInstance(pkcs7);

        // A null result means the bytes could not be parsed as signed data, so nothing is written.
        if (pkcs7SignedData == null){
          System.out.println("Error analizando el mensaje firmado PKCS7");
          return;
        }

        // The OID is checked before content presence, so a detached signature, which has the data
        // type but no content, fails the second test.
        if (!((PKCS7) pkcs7SignedData.getData()).getObjectID().equals(PKCS7Data.oid) || !((PKCS7) pkcs7SignedData.getData()).hasContent() ){
          System.out.println("Contenido del PKCS7SignedData distinto a pkcs7Data o contenido vacio (PKCS #7 Detached)!!");
          return;
        }

        // Obtengo los datos y los escribo en un fichero
        byte[] signedData = (byte[])((PKCS7) pkcs7SignedData.getData()).getData();
        FileOutputStream output = new FileOutputStream(params[1]);
        output.write(signedData);
        // cerramos los ficheros abiertos
        output.close();
        // The input is closed here because System.exit below ends the JVM without running the
        // finally block.
        origin_p7_file.close();

        System.out.println();
        System.out.println("Fin de la extraccion de los datos en el fichero '"+params[1]+"'.");
        System.out.println("======================================================================================");
        System.out.println();
        System.exit(0);

    } catch(Throwable ex){
         ex.printStackTrace();
        } finally {
        // If opening the input failed, the stream is still null, and the empty catch absorbs the
        // resulting exception.
        try{  origin_p7_file.close(); } catch(Exception e){}
        }

    }
}

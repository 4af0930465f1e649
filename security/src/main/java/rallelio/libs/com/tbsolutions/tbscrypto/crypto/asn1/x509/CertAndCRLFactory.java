/*
 * Implements the X.509 CertificateFactorySpi methods by splitting the input into DER elements and
 * passing each one to the Compiler. abreDER skips leading whitespace and chooses raw DER or Base64
 * decoding from the first byte. leeSiguiente then reads exactly one tag-length-value element,
 * which analizaCertificado or analizaCRL parses. The collection methods call abreDER once and loop
 * on leeSiguiente until the stream ends, so an empty stream gives an empty collection, while the
 * single-item methods throw.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Base64InputStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * CertificateFactory "X.509" del TBSProvider: lee certificados y CRLs en DER, o en Base64 con o sin
 * cabeceras PEM, y los analiza con el Compiler, devolviendo X509Certificate y X509CRL de este paquete.
 * Cada llamada consume del stream sólo el elemento que analiza.
 */
public class CertAndCRLFactory extends CertificateFactorySpi {

    private static Log log = Util.getLog(CertAndCRLFactory.class);

    public Certificate engineGenerateCertificate(InputStream inStream) throws CertificateException {
        // abreDER returns null for an empty or all-whitespace stream, and leeSiguiente passes that
        // on as null.
        byte[] der = leeSiguiente(abreDER(inStream));
        if (der == null) {
            throw new CertificateException("No hay datos de certificado en el stream");
        }
        return analizaCertificado(der);
    }

    public Collection engineGenerateCertificates(InputStream inStream) throws CertificateException {
        ArrayList certificados = new ArrayList();
        InputStream der = abreDER(inStream);
        byte[] elemento;
        // The same opened stream is reused, so each pass continues right after the previous
        // element.
        while ((elemento = leeSiguiente(der)) != null) {
            certificados.add(analizaCertificado(elemento));
        }
        return certificados;
    }

    public CRL engineGenerateCRL(InputStream inStream) throws CRLException {
        try {
            byte[] der = leeSiguiente(abreDER(inStream));
            if (der == null) {
                throw new CRLException("No hay datos de CRL en el stream");
            }
            return analizaCRL(der);
        } catch (CertificateException e) {
            // leeSiguiente reports read errors as CertificateException, and only its message is
            // carried into the CRLException.
            throw new CRLException(e.getMessage());
        }
    }

    public Collection engineGenerateCRLs(InputStream inStream) throws CRLException {
        try {
            ArrayList crls = new ArrayList();
            InputStream der = abreDER(inStream);
            byte[] elemento;
            while ((elemento = leeSiguiente(der)) != null) {
                crls.add(analizaCRL(elemento));
            }
            return crls;
        } catch (CertificateException e) {
            throw new CRLException(e.getMessage());
        }
    }

    private static X509Certificate analizaCertificado(byte[] der) throws CertificateException {
        try {
            return new Compiler(new ByteArrayInputStream(der)).Certificate();
        } catch (Exception e) {
            // The stack trace goes to the log, while the thrown exception carries only the
            // message.
            log.writeTrace(10, "Error analizando el certificado: " + TBSException.getStackTrace(e));
            throw new CertificateException("Error analizando el certificado: " + e.getMessage());
        }
    }

    private static X509CRL analizaCRL(byte[] der) throws CRLException {
        try {
            return new Compiler(new ByteArrayInputStream(der)).CRL();
        } catch (Exception e) {
            log.writeTrace(10, "Error analizando la CRL: " + TBSException.getStackTrace(e));
            throw new CRLException("Error analizando la CRL: " + e.getMessage());
        }
    }

    /**
     * Salta los blancos iniciales y decide el formato por el primer byte: 0x30 (SEQUENCE) es DER,
     * cualquier otro se toma como Base64 (con o sin cabeceras PEM).
     * @return el stream del que leer DER, o null si no quedan datos
     */
    private static InputStream abreDER(InputStream in) throws CertificateException {
        try {
            PushbackInputStream pin = new PushbackInputStream(in);
            int b;
            do {
                b = pin.read();
            } while (b != -1 && Character.isWhitespace(b));
            if (b == -1) {
                return null;
            }
            // The first non-blank byte is pushed back so the chosen reader sees it as the tag or
            // as the first Base64 character.
            pin.unread(b);
            // A Base64 input that starts with '-' at the start of a line is PEM, and
            // Base64InputStream skips that header line.
            return b == 0x30 ? (InputStream) pin : new Base64InputStream(pin);
        } catch (IOException e) {
            throw new CertificateException("Error leyendo el stream: " + e.getMessage());
        }
    }

    /**
     * Lee exactamente un elemento DER (etiqueta, longitud definida y contenido).
     * @return sus bytes, o null si el stream está vacío o terminado
     */
    private static byte[] leeSiguiente(InputStream in) throws CertificateException {
        if (in == null) {
            return null;
        }
        try {
            int tag = in.read();
            if (tag == -1) {
                return null;
            }
            ByteArrayOutputStream elemento = new ByteArrayOutputStream();
            elemento.write(tag);
            int b = leeByte(in);
            elemento.write(b);
            // A lone 0x80 is the indefinite length form, which gives no byte count to read.
            if (b == 0x80) {
                throw new CertificateException("Longitud indefinida (BER) no soportada");
            }
            int longitud = b;
            // Long form: the low 7 bits give how many length bytes follow. For 0x82 0x01 0x2C the
            // loop builds 0x012C, which is 300.
            if (b > 0x80) {
                longitud = 0;
                for (int i = 0; i < (b & 0x7F); i++) {
                    int x = leeByte(in);
                    elemento.write(x);
                    longitud = (longitud << 8) | x;
                }
            }
            // Four length bytes with the top bit set, for example 0x84 0x80 0x00 0x00 0x00, shift
            // into a negative int and are rejected here.
            if (longitud < 0) {
                throw new CertificateException("Longitud DER no soportada");
            }
            byte[] contenido = new byte[longitud];
            // readFully throws EOFException if fewer than longitud bytes remain, and the catch
            // below reports it as a CertificateException.
            new DataInputStream(in).readFully(contenido);
            elemento.write(contenido);
            return elemento.toByteArray();
        } catch (IOException e) {
            throw new CertificateException("Error leyendo el elemento DER: " + e.getMessage());
        }
    }

    /**
     * Turns end of stream inside an element into EOFException, so a truncated header becomes an
     * error instead of a -1 stored as data.
     */
    private static int leeByte(InputStream in) throws IOException {
        int b = in.read();
        if (b == -1) {
            throw new EOFException("Elemento DER truncado");
        }
        return b;
    }
}

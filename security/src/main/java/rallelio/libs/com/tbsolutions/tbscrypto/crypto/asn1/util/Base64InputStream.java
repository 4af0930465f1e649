package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodifica Base64 a medida que se lee. Las líneas que empiezan por '-' (cabeceras y pies PEM
 * "-----BEGIN ...-----" / "-----END ...-----") y los caracteres fuera del alfabeto se saltan.
 * Lee el stream subyacente byte a byte, así que no consume más de lo necesario.
 */
public class Base64InputStream extends InputStream {

    private static final String ALFABETO = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private final InputStream in;
    private final byte[] decodificados = new byte[3];
    private int posicion = 0;
    private int disponibles = 0;
    private boolean inicioLinea = true;

    public Base64InputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        if (posicion == disponibles && !decodificaGrupo()) {
            return -1;
        }
        return decodificados[posicion++] & 0xFF;
    }

    /**
     * Lee cuatro caracteres Base64 y deja hasta tres bytes decodificados.
     * @return false si el stream subyacente se ha terminado
     */
    private boolean decodificaGrupo() throws IOException {
        int[] valores = new int[4];
        int n = 0;
        int relleno = 0;
        while (n < 4) {
            int c = in.read();
            if (c == -1) {
                break;
            }
            // '\r' also counts as a line break, so PEM headers after CRLF are skipped.
            if (c == '\n' || c == '\r') {
                inicioLinea = true;
                continue;
            }
            if (inicioLinea && c == '-') {
                saltaLinea();
                continue;
            }
            inicioLinea = false;
            if (c == '=') {
                valores[n++] = 0;
                relleno++;
            } else if (ALFABETO.indexOf(c) >= 0) {
                valores[n++] = ALFABETO.indexOf(c);
            }
        }
        // A trailing group with fewer than four symbols is dropped.
        if (n < 4) {
            return false;
        }
        // Four 6-bit values make 24 bits, split into three bytes; "TWFu" gives 'M','a','n'.
        int grupo = (valores[0] << 18) | (valores[1] << 12) | (valores[2] << 6) | valores[3];
        decodificados[0] = (byte) (grupo >> 16);
        decodificados[1] = (byte) (grupo >> 8);
        decodificados[2] = (byte) grupo;
        posicion = 0;
        // Each '=' removes one output byte, so "TQ==" yields one byte. Four '=' would give -1,
        // clamped to 0, and read then reports end of stream.
        disponibles = Math.max(0, 3 - relleno);
        return disponibles > 0;
    }

    private void saltaLinea() throws IOException {
        int c;
        do {
            c = in.read();
        } while (c != -1 && c != '\n');
        inicioLinea = true;
    }
}

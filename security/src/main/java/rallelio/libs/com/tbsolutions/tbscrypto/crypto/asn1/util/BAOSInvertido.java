package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util;

import java.io.OutputStream;

/**
 * Flujo de bytes invertido: cada escritura se antepone a lo ya escrito, de modo que
 * la codificación DER se construye de atrás hacia delante (primero el contenido, luego
 * la longitud y la etiqueta). toByteArray devuelve los bytes en orden normal.
 */
public class BAOSInvertido extends OutputStream
{
    private byte[] buf = new byte[256];
    /** Posición del primer byte válido; los datos ocupan buf[inicio..buf.length). */
    private int inicio = buf.length;

    /**
     * Grows to at least double and keeps the data right-aligned, so later writes can still prepend
     * by moving inicio down.
     */
    private void asegura(int n)
    {
        if (inicio >= n) return;
        int tam = size();
        int nuevo = Math.max(buf.length * 2, tam + n);
        byte[] nbuf = new byte[nuevo];
        // Example: 10 bytes held in 256 with n=300 give nuevo=max(512,310)=512, and the data moves
        // to 502..511.
        System.arraycopy(buf, inicio, nbuf, nuevo - tam, tam);
        buf = nbuf;
        inicio = nuevo - tam;
    }

    public void write(int b)
    {
        asegura(1);
        buf[--inicio] = (byte) b;
    }

    /** Antepone el bloque conservando su orden interno. */
    public void write(byte[] b, int off, int len)
    {
        asegura(len);
        inicio -= len;
        System.arraycopy(b, off, buf, inicio, len);
    }

    public int size()
    {
        return buf.length - inicio;
    }

    public byte[] toByteArray()
    {
        byte[] res = new byte[size()];
        System.arraycopy(buf, inicio, res, 0, res.length);
        return res;
    }
}

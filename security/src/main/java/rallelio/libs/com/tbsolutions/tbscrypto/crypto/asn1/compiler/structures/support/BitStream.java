package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support;

/**
 * Contenido de un BIT STRING: los octetos y el número de bits de relleno del último.
 */
public class BitStream
{
    public byte[] bit;
    /** Bits no usados del último octeto (0 a 7). */
    public char relleno;

    public BitStream()
    {
    }

    /** A partir de una cadena de '0' y '1'; el primer carácter es el bit más significativo. */
    public BitStream(String bits)
    {
        // Rounds up to whole octets. For example, 10 bits give 2 octets, and the next line sets
        // relleno to 16 - 10 = 6.
        bit = new byte[(bits.length() + 7) / 8];
        relleno = (char) (bit.length * 8 - bits.length());
        for (int i = 0; i < bits.length(); i++)
            if (bits.charAt(i) == '1')
                bit[i / 8] |= (byte) (0x80 >>> (i % 8));
    }

    /** Los bits como cadena de '0' y '1', sin los de relleno. */
    public String getBinaryString()
    {
        // The padding bits are left out. An empty input gives no octets, relleno 0 and an empty
        // string.
        int n = bit.length * 8 - relleno;
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++)
            sb.append((bit[i / 8] & (0x80 >>> (i % 8))) != 0 ? '1' : '0');
        return sb.toString();
    }
}

/*
 * Holds the algorithm and the key bits and encodes them as a SubjectPublicKeyInfo SEQUENCE;
 * getEncoded runs encode on a fresh BAOSInvertido and returns its bytes.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }.
 */
public class SubjectPublicKeyInfo
{
    private final AlgorithmID algorithm;
    private final BitStream subjectPublicKey;

    public SubjectPublicKeyInfo(AlgorithmID algorithm, BitStream subjectPublicKey)
    {
        this.algorithm = algorithm;
        this.subjectPublicKey = subjectPublicKey;
    }

    public AlgorithmID getAlgorithm()
    {
        return algorithm;
    }

    public BitStream getSubjectPublicKey()
    {
        return subjectPublicKey;
    }

    public void encode(OutputStream os) throws IOException
    {
        int ini = ((BAOSInvertido) os).size();
        // The BIT STRING is written before the AlgorithmIdentifier because the stream is filled
        // back to front. bit and relleno are passed to encodeBitString as they are.
        DerCoder.encodeBitString(subjectPublicKey.bit, subjectPublicKey.relleno, os);
        algorithm.encode(os);
        // ini was taken before both parts, so the SEQUENCE length covers the key and the
        // algorithm.
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - ini, os);
    }

    public byte[] getEncoded() throws IOException
    {
        BAOSInvertido baos = new BAOSInvertido();
        encode(baos);
        return baos.toByteArray();
    }
}

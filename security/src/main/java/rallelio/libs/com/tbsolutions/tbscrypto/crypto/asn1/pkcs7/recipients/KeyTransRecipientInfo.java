/*
 * Builds one key-transport recipient entry for an enveloped message, encrypts or recovers a
 * content key with a recipient's public or private key, and writes the entry in DER. The
 * certificate constructor encrypts the key through encryptAsimetric and then calls
 * setKeyIdentifier or setIssuerAndSerialNumber. That setter choice fixes version, which encode
 * later reads to decide which recipient identifier to write. Each encrypt and decrypt path that
 * gets a cipher passes it through adjustForLunaHsm before init and doFinal. The overloads taking a
 * provider name only wrap that name in a one-entry ProviderInfoSet and delegate, while encoding
 * assumes a BAOSInvertido stream and writes the fields from last to first.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.EncryptedContentInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/*
 * <code>
 * RecipientInfo ::= CHOICE {
 * ktri KeyTransRecipientInfo,
 * kari [1] KeyAgreeRecipientInfo,
 * kekri [2] KEKRecipientInfo }
 *
 * KeyTransRecipientInfo ::= SEQUENCE {
 * version CMSVersion,  -- always set to 0 or 2
 * rid RecipientIdentifier,
 * keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 * encryptedKey EncryptedKey }
 *
 * RecipientIdentifier ::= CHOICE {
 * issuerAndSerialNumber IssuerAndSerialNumber,
 * subjectKeyIdentifier [0] SubjectKeyIdentifier }
 * </code>
 */
public class KeyTransRecipientInfo extends RecipientInfo
{
    public KeyTransRecipientInfo(X509Certificate certificado, byte[] laKeyBytes, boolean useSubjectPKId,
        ProviderInfoSet providers) throws Throwable
    {
        log.writeTrace(20, "Entrando en KeyTransRecipientInfo(X509Certificate certificado, " +
            "byte[] laKeyBytes, boolean useSubjectPKId, ProviderInfoSet providers)");
        
        byte[] pkEncryptedKey = null;

        // The transformation name is the public key algorithm with "/PKCS1" appended, so an RSA
        // certificate looks up the identifier registered for "RSA/PKCS1". The same AlgorithmID is
        // stored and later encoded as keyEncryptionAlgorithm.
        keyEncryptionAlgorithm = AlgorithmID.getAlgOIDByName(certificado.getPublicKey().getAlgorithm() + "/PKCS1");
        // Goes through the overload without AlgorithmParameters, so the cipher is initialised from
        // the whole certificate rather than from a bare public key.
        pkEncryptedKey = encryptAsimetric(laKeyBytes, certificado, keyEncryptionAlgorithm, providers);

        // The identifier choice also sets version: the subject key identifier gives 2 and issuer
        // plus serial gives 0, matching the rule quoted for CMSVersion.
        if (useSubjectPKId)
        {
            byte[] subjectId = rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate
                .getSubjectKeyIdentifier(certificado);
            log.writeTrace(30, "Generado destinatario de P7(subjectId): " + subjectId);
            setKeyIdentifier(subjectId);
        }
        else
        {
            // Built from the issuer DN string and the serial number of the same certificate whose
            // public key encrypted the key.
            IssuerAndSerialNumber mySerial =
                new IssuerAndSerialNumber(certificado.getIssuerDN().getName(), certificado.getSerialNumber());
            mySerial.setExplicit(true);
            log.writeTrace(30, "Generado destinatario de P7(IssuerAndSerialNumber): " + mySerial);
            setIssuerAndSerialNumber(mySerial);
        }

        this.encryptedKey = pkEncryptedKey;
        log.writeTrace(20, "Saliendo de KeyTransRecipientInfo");
    }
    
    /**
     * Leaves version at its default 0 with no identifier set, so callers must call
     * setIssuerAndSerialNumber or setKeyIdentifier before encode, which writes whichever
     * identifier version selects.
     */
    public KeyTransRecipientInfo(AlgorithmID algId, byte[] encryptedKey)
    {
        log.writeTrace(20, "Entrando en KeyTransRecipientInfo(AlgorithmID keyEncryptionAlgorithm, "
            + "byte[] encryptedKey)");
        this.encryptedKey = encryptedKey;
        this.keyEncryptionAlgorithm = algId;
        log.writeTrace(20, "Saliendo de KeyTransRecipientInfo");
    }
    
    /**
     * Replaces only the key bytes; the algorithm, identifier and version stay unchanged.
     */
    public void setEncryptedKey(byte[] encryptedKey)
    {
        this.encryptedKey = encryptedKey;
    }
    
    /**
     * 0 by default, and afterwards 0 or 2 depending on which identifier setter ran last.
     */
    public BigInteger getVersion()
    {
        return version;
    }
    
    public AlgorithmID getKeyEncryptionAlgorithm()
    {
        return keyEncryptionAlgorithm;
    }
    
    public byte[] getEncryptedKey()
    {
        return encryptedKey;
    }
    
    public IssuerAndSerialNumber getIssuerAndSerialNumber()
    {
        return issuerSerial;
    }
    
    public byte[] getkeyIdentifier()
    {
        return keyIdentifier;
    }
    
    /**
     * Forces version 0, which makes encode write issuerSerial; a keyIdentifier set earlier stays
     * in its field but is no longer encoded.
     */
    public void setIssuerAndSerialNumber(IssuerAndSerialNumber sn)
    {
        this.issuerSerial = sn;
        this.version = new BigInteger("0");
    }
    
    /**
     * Forces version 2, so encode writes keyId as a context-tagged [0] value and ignores any
     * issuerSerial set before.
     */
    public void setKeyIdentifier(byte[] keyId)
    {
        this.keyIdentifier = keyId;
        this.version = new BigInteger("2");
    }
    
    /**
     * Equality depends only on the encrypted key bytes compared with Util.equalsBlock, so two
     * entries with different identifiers or algorithms but the same encryptedKey compare equal.
     */
    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        
        if (!(other instanceof KeyTransRecipientInfo))
            return false;
        
        KeyTransRecipientInfo ktriOther = (KeyTransRecipientInfo)other;
        
        if (!Util.equalsBlock(encryptedKey, ktriOther.getEncryptedKey()))
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Encodes into a fresh BAOSInvertido, the stream type encode requires, and returns the
     * finished bytes.
     */
    public byte[] getEncoded()
        throws IOException
    {
        BAOSInvertido bao = new BAOSInvertido();
        encode(bao);
        return bao.toByteArray();
    }
    
    /**
     * Decrypts the stored key with the stored keyEncryptionAlgorithm through decryptAsimetric. Any
     * Throwable is logged and turned into null, and a null from decryptAsimetric is passed through
     * as well, so callers must treat null as failure.
     */
    public byte[] decryptedKey(PrivateKey key, ProviderInfoSet providers)
    {
        try
        {
            byte[] clave = null;
            
            log.writeTrace(20, "Entrando en decryptedKey");
            byte[] keyBytes = getEncryptedKey();
            log.writeTrace(30, "Obtenida la clave cifrada en bytes. con long: " + keyBytes);
            AlgorithmID keyEncryptionAlgorithm = getKeyEncryptionAlgorithm();
            log.writeTrace(30, "Key Encryption Algorithm is: " + keyEncryptionAlgorithm);
            log.writeTrace(30, "Providers is: " + providers);
            clave = decryptAsimetric(keyBytes, key, keyEncryptionAlgorithm, providers);
            
            log.writeTrace(20, "Saliendo de decryptedKey");
            return clave;
        }
        catch(Throwable t)
        {
            log.writeTrace(10, "Decrypted key failed: " + TBSException.getStackTrace(t));
            return null;
        }
    }
    
    /**
     * Takes the cipher from keyEncryptionAlg rather than from the key's own algorithm, adjusts it
     * for the HSM provider, encrypts src in a single doFinal call and returns the ciphertext.
     */
    public byte[] encryptAsimetric(byte[] src, X509Certificate _cert,
        AlgorithmID keyEncryptionAlg, ProviderInfoSet providers, AlgorithmParameters algParams)
        throws Throwable
    {
        log.writeTrace(20, "Entrando en encryptAsimetric(byte[] src, X509Certificate _cert, "
            + "AlgorithmID keyEncryptionAlg, ProviderInfoSet providers)");
        byte[] result = null;
        
        Cipher cipher = keyEncryptionAlg.getCipherInstance(providers);
        
        //Si estamos en un luna HSM y no utilizamos el modo 
        //tenemos que cambiar el cifrador 
        cipher = adjustForLunaHsm(providers, cipher);
        
        // A missing cipher is reported as a null result instead of an exception.
        if (cipher != null)
        {
            log.writeTrace(30, "Se encontro instancia para el algoritmo: " + keyEncryptionAlg.getAlgorithm());
        }
        else
        {
            log.writeTrace(10, "No se encontro instancia para el algoritmo: " + keyEncryptionAlg.getAlgorithm());
            return null;
        }

        // With parameters the cipher is initialised from the certificate's public key plus
        // algParams; without them it is initialised from the certificate itself.
        if (algParams != null)
            cipher.init(Cipher.ENCRYPT_MODE, _cert.getPublicKey(), algParams);
        else
        {
            log.writeTrace(30, "Certificado: " + _cert);
            log.writeTrace(30, "Algoritmo: " + _cert.getSigAlgName());
            // Passing the certificate lets the JCE check its key usage extension, so a certificate
            // whose critical key usage forbids encipherment makes init throw.
            cipher.init(Cipher.ENCRYPT_MODE, _cert);
        }

        result = cipher.doFinal(src);
        log.writeTrace(30, "Saliendo encryptAsimetric.");
        return result;
    }

    /**
     * Only ciphers from either of the two provider names checked below are touched. There an RSA
     * transformation without "Padding" is replaced by "RSA/ECB/PKCS1Padding" from the same
     * providers; for example "RSA" is replaced, while "RSA/ECB/OAEPPadding" and "AES" are returned
     * unchanged.
     */
    private static Cipher adjustForLunaHsm(ProviderInfoSet providers, Cipher cipher)
        throws Throwable
    {
        String proverName = cipher.getProvider().getName();
        if ("LunaJCAProvider".equals(proverName) || "LunaJCEProvider".equals(proverName))
        {
            log.writeTrace(30, "Estamos en un LunaHSM, debemos asegurarnos que tenemos El modo correcto : "
                + cipher.getAlgorithm());
            // Both tests are needed: non-RSA algorithms must keep their transformation, and an RSA
            // name that already states a padding must not be overridden.
            if (cipher.getAlgorithm().indexOf("Padding") == -1 && cipher.getAlgorithm().startsWith("RSA"))
                cipher = Util.getCipherInstance("RSA/ECB/PKCS1Padding", providers);
            log.writeTrace(30, "Estamos en un LunaHSM, nuevo Cipher: " + cipher.getAlgorithm());
        }
        return cipher;
    }

    /**
     * Same as the five-argument form with null parameters, so the cipher is always initialised
     * from the certificate.
     */
    public byte[] encryptAsimetric(byte[] src, X509Certificate _cert,
        AlgorithmID keyEncryptionAlg, ProviderInfoSet providers)
        throws Throwable
    {
        return encryptAsimetric(src, _cert, keyEncryptionAlg, providers, null);
    }

    /**
     * A null or unregistered provider name leaves providerInfoSet null, and that null set is what
     * the delegate receives. A registered name becomes a one-entry set holding the name and the
     * provider's class name.
     */
    public byte[] encryptAsimetric(byte[] src, X509Certificate _cert,
        AlgorithmID keyEncryptionAlg, String provider)
        throws Throwable
    {
        ProviderInfo providerInfo = null;
        ProviderInfoSet providerInfoSet = null;
        Provider provider_info = null;
        
        if (provider != null)
        {
            provider_info = Security.getProvider(provider);
            if (provider_info != null)
            {
                providerInfo = new ProviderInfo();
                providerInfo.setProviderName(provider);
                providerInfo.setProviderClassName(provider_info.getClass().getName());
                ArrayList prov = new ArrayList();
                prov.add(providerInfo);
                providerInfoSet = new ProviderInfoSet(prov);
            }            
        }
        
        return encryptAsimetric(src, _cert, keyEncryptionAlg, providerInfoSet);
    }

    /**
     * Unlike the overloads taking an AlgorithmID, the transformation is just the public key
     * algorithm name, such as "RSA", so the provider's default mode and padding apply unless the
     * HSM adjustment replaces them.
     */
    public byte[] encryptAsimetric(byte[] src, X509Certificate _cert,
        ProviderInfoSet providers)
        throws Throwable
    {
        log.writeTrace(20, "Entrando en encryptAsimetric(byte[] src, X509Certificate _cert, "
            + "ProviderInfoSet providers)");
        byte[] result = null;
        
        String pkAlgName = null;
        // A null or empty algorithm name returns null before any cipher is requested.
        if ((pkAlgName = _cert.getPublicKey().getAlgorithm()) == null || pkAlgName.length() <= 0)
        {
            log.writeTrace(10, "Algoritmo de clave asociado no encontrado.");
            return null;
        }
        
        log.writeTrace(30, "Algoritmo de clave asociada encontrado: " + pkAlgName);
        
        Cipher cipher = Util.getCipherInstance(pkAlgName, providers);
        
        //Si estamos en un luna HSM y no utilizamos el modo 
        //tenemos que cambiar el cifrador
        cipher = adjustForLunaHsm(providers, cipher);

        cipher.init(Cipher.ENCRYPT_MODE, _cert);
        result = cipher.doFinal(src);
        log.writeTrace(30, "Saliendo de encryptAsimetric.");
        return result;
    }

    /**
     * Builds the provider set as the other name-based overloads do, then delegates to the variant
     * that derives the cipher from the certificate's key algorithm.
     */
    public byte[] encryptAsimetric(byte[] src, X509Certificate _cert, String provider)
        throws Throwable
    {
        ProviderInfo providerInfo = null;
        ProviderInfoSet providerInfoSet = null;
        Provider provider_info = null;
        
        if (provider != null)
        {
            provider_info = Security.getProvider(provider);
            if (provider_info != null)
            {
                providerInfo = new ProviderInfo();
                providerInfo.setProviderName(provider);
                providerInfo.setProviderClassName(provider_info.getClass().getName());
                ArrayList prov = new ArrayList();
                prov.add(providerInfo);
                providerInfoSet = new ProviderInfoSet(prov);
            }
        }
        
        return encryptAsimetric(src, _cert, providerInfoSet);
    }

    /**
     * The cipher comes from keyEncryptionAlg, as recorded in the message, while the private key's
     * algorithm name is only checked to be non-empty. Both a missing cipher and an empty name
     * return null rather than throwing.
     */
    public byte[] decryptAsimetric(byte[] src, PrivateKey key,
        AlgorithmID keyEncryptionAlg,
        ProviderInfoSet providers)
        throws Throwable
    {
        log.writeTrace(20, "Entrando en decryptAsimetric");
        byte[] result = null;

        String pkAlgName = key.getAlgorithm();
        String algoritmoCifrado = keyEncryptionAlg.toString();
        
        log.writeTrace(30, "Algoritmo de cifrado: " + algoritmoCifrado);

        // Se usa el algoritmo de cifrado de la clave, no el de la clave privada
        Cipher cipher = keyEncryptionAlg.getCipherInstance(providers);
        
        //Si estamos en un luna HSM y no utilizamos el modo 
        //tenemos que cambiar el cifrador
        cipher = adjustForLunaHsm(providers, cipher);
 
        if (cipher != null)
        {
            log.writeTrace(30, "Se encontró instancia para el algoritmo: " + algoritmoCifrado);
        }
        else
        {
            log.writeTrace(10, "No se encontró instancia para el algoritmo: " + algoritmoCifrado);
            return null;
        }
        
        if (pkAlgName == null || pkAlgName.length() <= 0)
        {
            log.writeTrace(10, "Algoritmo de clave asociada no encontrado.");
            return null;
        }

        log.writeTrace(30, "Algoritmo de clave asociada encontrado: " + pkAlgName);
        
        cipher.init(Cipher.DECRYPT_MODE, key);
        result = cipher.doFinal(src);
        log.writeTrace(20, "Saliendo de decryptAsimetric.");
        return result;
    }
    
    /**
     * Wraps the provider name exactly as the encrypt overloads do; a null or unknown name passes a
     * null ProviderInfoSet on.
     */
    public byte[] decryptAsimetric(byte[] src, PrivateKey key,
        AlgorithmID keyEncryptionAlg, String prov)
        throws Throwable
    {
        ProviderInfo providerInfo = null;
        ProviderInfoSet providerInfoSet = null;
        Provider provider_info = null;
        
        if (prov != null)
        {
            provider_info = Security.getProvider(prov);
            if (provider_info != null)
            {
                providerInfo = new ProviderInfo();
                providerInfo.setProviderName(prov);
                providerInfo.setProviderClassName(provider_info.getClass().getName());
                ArrayList providers = new ArrayList();
                providers.add(providerInfo);
                providerInfoSet = new ProviderInfoSet(providers);
            }
        }
        
        return decryptAsimetric(src, key, keyEncryptionAlg, providerInfoSet);
    }

    /**
     * Derives the transformation from the private key's algorithm name instead of a recorded
     * AlgorithmID, pairing with the three-argument encryptAsimetric that does the same on the
     * public key side.
     */
    public byte[] decryptAsimetric(byte[] src, PrivateKey key,
        ProviderInfoSet providers)
        throws Throwable
    {
        log.writeTrace(20, "Entrando en decryptAsimetric");
        byte[] result = null;
        
        String pkAlgName = null;
        if ((pkAlgName = key.getAlgorithm()) == null || pkAlgName.length() <= 0)
        {
            log.writeTrace(10, "Algoritmo de clave asociada no encontrado.");
            return null;
        }

        log.writeTrace(30, "Algoritmo de clave asociada encontrado: " + pkAlgName);
        
        Cipher cipher = Util.getCipherInstance(pkAlgName, providers);        
        
        //Si estamos en un luna HSM y no utilizamos el modo
        //tenemos que cambiar el cifrador
        cipher = adjustForLunaHsm(providers, cipher);

        cipher.init(Cipher.DECRYPT_MODE, key);
        
        result = cipher.doFinal(src);
        log.writeTrace(20, "Saliendo de decryptAsimetric.");
        return result;
    }
    
    /**
     * Name-based wrapper around the key-algorithm variant above, with the same null handling for
     * unknown names.
     */
    public byte[] decryptAsimetric(byte[] src, PrivateKey key,
        String prov)
        throws Throwable
    {
        ProviderInfo providerInfo = null;
        ProviderInfoSet providerInfoSet = null;
        Provider provider_info = null;
        
        if (prov != null)
        {
            provider_info = Security.getProvider(prov);
            if (provider_info != null)
            {
                providerInfo = new ProviderInfo();
                providerInfo.setProviderName(prov);
                providerInfo.setProviderClassName(provider_info.getClass().getName());
                ArrayList providers = new ArrayList();
                providers.add(providerInfo);
                providerInfoSet = new ProviderInfoSet(providers);
            }
        }
        
        return decryptAsimetric(src, key, providerInfoSet);
    }

    /**
     * Fields are written last to first: each value's content goes first, then its length, then its
     * tag, and differences in size() measure the lengths. The stream must be a BAOSInvertido, or
     * the casts throw ClassCastException.
     */
    public void encode(OutputStream os)
        throws IOException
    {
        log.writeTrace(20, "Entrando en encode de KeyTransRecipientInfo.");
        // Marks the stream size before this entry, so size() - base at the end is the length of
        // everything written here, used for the outer SEQUENCE header.
        int base = ((BAOSInvertido)os).size();
        os.write(encryptedKey);
        // Adds the OCTET STRING header for the encrypted key, which comes after the algorithm in
        // the final order.
        DerCoder.encodeOCT(encryptedKey.length, os);
        log.writeTrace(30, "keyEncryptionAlgorithm es: " + keyEncryptionAlgorithm);
        keyEncryptionAlgorithm.encode(os);
        
        // version decides the RecipientIdentifier choice: 0 encodes issuerSerial as a plain
        // SEQUENCE, and any other value encodes keyIdentifier under context tag [0].
        if (version.equals(new BigInteger("0")))
        {
            issuerSerial.encode(os);
        }
        else
        {
            // For a 20-byte identifier the bytes are written, then length 20 (0x14), then tag
            // 0x80, so the output reads 0x80, 0x14 and the identifier.
            int base1 = ((BAOSInvertido)os).size();
            os.write(keyIdentifier);
            DerCoder.longitud(((BAOSInvertido)os).size() - base1, os);
            os.write(0x80);
        }
        
        // Written after the identifier so that version comes first inside the SEQUENCE.
        DerCoder.encodeInt(version, os);
        // The SEQUENCE header is written last, covering everything since base, so it heads the
        // entry.
        DerCoder.encodeSEQ(((BAOSInvertido)os).size() - base, os);
        log.writeTrace(20, "Saliendo del encode de KeyTransRecipientInfo.");
    }

    protected static Log log = Util.getLog(KeyTransRecipientInfo.class);

    /*version CMSVersion,  -- always set to 0 or 2*/
    public BigInteger version = new BigInteger("0");

    /**
     * Set only through setIssuerAndSerialNumber and encoded only while version is 0.
     */
    private IssuerAndSerialNumber issuerSerial;

    /**
     * Subject key identifier bytes, encoded only while version is not 0.
     */
    private byte[] keyIdentifier;

    /**
     * Picks the cipher in decryptedKey and is also the AlgorithmIdentifier that encode writes.
     */
    private AlgorithmID keyEncryptionAlgorithm;

    private EncryptedContentInfo encryptedContentInfo;
    
    /*encryptedKey EncryptedKey */
    private byte[] encryptedKey;

    private SecretKeySpec secretKey;
    
    private byte[] keyBytes;
    
    private AlgorithmParameters algorithmParameters;
}

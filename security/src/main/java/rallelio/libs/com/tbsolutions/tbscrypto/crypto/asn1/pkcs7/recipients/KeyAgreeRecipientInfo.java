/*
 * Builds, holds and DER-encodes a CMS key-agreement recipient entry, in which an originator's
 * Diffie-Hellman (ESDH) key is combined with each recipient's key to wrap a symmetric content key.
 * The first constructor takes the originator's certificate and private key. The second generates a
 * fresh 1024-bit key pair and publishes its public half as the originator. The third rebuilds an
 * entry from already decoded fields. addRecipient then wraps a symmetric key once per recipient
 * through RecipientEncryptedKey, using the shared keyEncryptionAlgorithm, wrapAlgorithm,
 * privateKey and ukm fields, so a constructor must have set those first. decryptKey finds the
 * matching recipient entry and unwraps it, and encode writes the structure backwards into a
 * BAOSInvertido.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Vector;

import javax.crypto.SecretKey;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.SubjectPublicKeyInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.BitStream;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.smimeattributes.RecipientKeyIdentifier;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Failures in constructors and in addRecipient are logged rather than thrown, so an instance can
 * exist with null key or algorithm fields; callers should check the getters before using it.
 */
public class KeyAgreeRecipientInfo extends RecipientInfo
{

    /**
     * Every Throwable is caught and logged, so on a bad certificate, mismatched keys or a parse
     * error the caller gets an object whose privateKey, publicKey, originator and algorithms are
     * still null.
     */
    public KeyAgreeRecipientInfo(X509Certificate sourceCertificate, PrivateKey privatekey, boolean useSubjectPKId, AlgorithmID algorithmEncryption, AlgorithmID algorithmWrap, byte ukm[])
    {
        keyEncryptionAlgorithm = null;
        recipientEncryptedKeys = new Vector();
        currentRecipientKey = null;
        try
        {
            log.writeTrace(20, "Entrando en KeyAgreeRecipientInfo(X509Certificate sourceCertificate, PrivateKey privatekey, boolean useSubjectPKId, AlgorithmID algorithmEncryption, AlgorithmID algorithmWrap, byte[] ukm)...");
            // The CMS KeyAgreeRecipientInfo syntax fixes the version at 3.
            version = new BigInteger("3");
            recipientEncryptedKeys = new Vector();
            boolean usage[] = sourceCertificate.getKeyUsage();
            // getKeyUsage() returns null when the certificate has no key-usage extension, and that
            // case passes; index 4 is the X.509 keyAgreement bit.
            if(usage != null && usage.length > 0 && !usage[4])
            {
                log.writeTrace(30, "Certificado no v\341lido para firma digital.");
            } else
            if(!sourceCertificate.getPublicKey().getAlgorithm().equals("ESDH"))
            {
                log.writeTrace(30, "Certificate no tiene un algoritmo de cifrado DH");
            } else
            if(checkDomainParameters(privatekey, sourceCertificate.getPublicKey()))
            {
                privateKey = privatekey;
                publicKey = sourceCertificate.getPublicKey();
                // With useSubjectPKId false the originator is named by issuer and serial number,
                // otherwise by the certificate's subject key identifier.
                if(!useSubjectPKId)
                    originator = new OriginatorIdentifierOrKey(new IssuerAndSerialNumber(sourceCertificate.getIssuerDN().getName(), sourceCertificate.getSerialNumber()));
                else
                if(useSubjectPKId)
                    originator = new OriginatorIdentifierOrKey(rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(sourceCertificate));
                else
                    log.writeTrace(10, "No se puede crear un recipiente de tipo KeyAgreeRecipientInfo: Tipo ilegal de identificador de originator");
                if(!algorithmEncryption.equals(AlgorithmID.esdhKeyAgreement))
                {
                    log.writeTrace(10, "No se puede crear un recipiente de tipo KeyAgreeRecipientInfo: Tipo ilegal de identificador de originator");
                    keyEncryptionAlgorithm = AlgorithmID.esdhKeyAgreement;
                }
                // Whether or not the check above matched, keyEncryptionAlgorithm ends up as a
                // clone of algorithmEncryption, and the wrap algorithm is a clone of
                // algorithmWrap.
                keyEncryptionAlgorithm = (AlgorithmID)algorithmEncryption.clone();
                wrapAlgorithm = (AlgorithmID)algorithmWrap.clone();
                // The ukm array is kept by reference and may be null; encode leaves the ukm field
                // out when it is null.
                this.ukm = ukm;
            }
            log.writeTrace(30, "Saliendo de KeyAgreeRecipientInfo...");
            return;
        }
        catch(Throwable e)
        {
            log.writeTrace(10, (new StringBuffer()).append("Error durante KeyAgreeRecipientInfo: ").append(TBSException.getStackTrace(e)).toString());
        }
    }

    /**
     * Creates an ephemeral originator: a new key pair is generated and only its public key goes
     * into the structure, while the private half stays in privateKey for later addRecipient calls.
     * Any algorithm other than esdhKeyAgreement leaves the entry unset.
     */
    public KeyAgreeRecipientInfo(AlgorithmID keyEncryptionAlgorithm, ProviderInfoSet providers)
    {
        this.keyEncryptionAlgorithm = null;
        this.recipientEncryptedKeys = new Vector();
        currentRecipientKey = null;
        try
        {
            log.writeTrace(20, "Entrando en KeyAgreeRecipientInfo(AlgorithmID keyEncryptionAlgorithm, ProviderInfoSet providers)...");
            version = new BigInteger("3");
            if(keyEncryptionAlgorithm.equals(AlgorithmID.esdhKeyAgreement))
            {
                this.keyEncryptionAlgorithm = (AlgorithmID)keyEncryptionAlgorithm.clone();
                byte rawPar[] = null;
                // The raw parameters of the ESDH identifier are expected to hold a DER
                // AlgorithmIdentifier naming the key-wrap algorithm; if they are empty,
                // wrapAlgorithm stays null.
                if((rawPar = this.keyEncryptionAlgorithm.getRawParameters()) != null && rawPar.length > 0)
                {
                    log.writeTrace(30, "definiendo el algoritmo de wrap (conteniendo dentro la keyEncryptionAlgorithm (DH))");
                    try
                    {
                        ByteArrayInputStream Bain = null;
                        Compiler compiler = null;
                        Bain = new ByteArrayInputStream(rawPar);
                        compiler = new Compiler(Bain);
                        wrapAlgorithm = compiler.AlgorithmIdentifier();
                    }
                    catch(Throwable e)
                    {
                        log.writeTrace(10, (new StringBuffer()).append("Error construyendo el identificador del algoritmo de wrapper: ").append(e.getMessage()).toString());
                        // If the parameters cannot be parsed, the ESDH identifier looked up by
                        // name is used as a fallback.
                        wrapAlgorithm = AlgorithmID.getAlgOIDByName("ESDH");
                    }
                } else
                {
                    log.writeTrace(30, "algoritmo de wrap no se encuentra dentro de keyEncryptionAlgorithm (DH)");
                }
                KeyPairGenerator gen = null;
                KeyPair keyPair = null;
                // The generator is looked up by the algorithm's implementation name and
                // initialised to a 1024-bit key size.
                gen = KeyPairGenerator.getInstance(keyEncryptionAlgorithm.getImplementationName());
                gen.initialize(1024);
                keyPair = gen.generateKeyPair();
                privateKey = keyPair.getPrivate();
                publicKey = keyPair.getPublic();
                byte encKey[] = null;
                ByteArrayInputStream IS = null;
                Compiler compiler = null;
                BitStream pkBit = null;
                SubjectPublicKeyInfo subjectPK = null;
                // The public key's encoding is a SubjectPublicKeyInfo, which is parsed so that
                // only its bit-string key value is placed in the originator.
                encKey = publicKey.getEncoded();
                IS = new ByteArrayInputStream(encKey);
                compiler = new Compiler(IS);
                subjectPK = compiler.SubjectPublicKeyInfo();
                pkBit = subjectPK.getSubjectPublicKey();
                AlgorithmID algID = (AlgorithmID)AlgorithmID.esdh.clone();
                // Asks the cloned identifier not to emit absent parameters as NULL, so the shared
                // esdh constant itself is not changed.
                algID.encodeAbsentParametersAsNull(false);
                originator = new OriginatorIdentifierOrKey(new OriginatorPublicKey(algID, pkBit));
            } else
            {
                log.writeTrace(10, "El keyEncryptionAlgorithm no es un algoritmo v\341lido");
            }
            log.writeTrace(30, "Saliendo de KeyAgreeRecipientInfo...");
        }
        catch(Throwable e)
        {
            log.writeTrace(10, (new StringBuffer()).append("Error durante KeyAgreeRecipientInfo: ").append(TBSException.getStackTrace(e)).toString());
        }
    }

    /**
     * Unwraps the content key for the recipient named by keyAgreeRecId and returns null when no
     * entry matches or the originator key is missing. An explicit senderPublicKey takes priority;
     * otherwise the key is rebuilt from the originator. Entries are matched first by issuer and
     * serial number and, only when the identifier has none, by subject key identifier; the first
     * match wins.
     */
    public byte[] decryptKey(KeyAgreeRecipientIdentifier keyAgreeRecId, PublicKey senderPublicKey, PrivateKey privateKey, ProviderInfoSet providers)
    {
        byte keyReturn[] = null;
        PublicKey ephemeralPublicKey = null;
        IssuerAndSerialNumber iasn = null;
        byte subjectKeyIdentifier[] = null;
        log.writeTrace(20, "Entering decryptKey...");
        if(senderPublicKey == null)
        {
            if(originator.getOriginatorKey() == null)
            {
                log.writeTrace(10, "It not possible decrypt key, the origin PublicKey is empty");
                return null;
            }
            // Passes the recipient's private key to getPublicKeyImplicit to obtain the
            // originator's public key.
            ephemeralPublicKey = originator.getOriginatorKey().getPublicKeyImplicit(privateKey);
        } else
        {
            ephemeralPublicKey = senderPublicKey;
        }
        iasn = keyAgreeRecId.getIssuerAndSerialNumber();
        if(keyAgreeRecId.getRKeyId() != null)
            subjectKeyIdentifier = keyAgreeRecId.getRKeyId().getSubjectKeyIdentifier();
        for(int rek = 0; rek < getRecipientEncryptedKeys().size(); rek++)
        {
            RecipientEncryptedKey recipientEncryptedKey = (RecipientEncryptedKey)getRecipientEncryptedKeys().elementAt(rek);
            KeyAgreeRecipientIdentifier keyAgreeRecIdAux = recipientEncryptedKey.getRid();
            // When the identifier carries an issuer and serial number, only that comparison
            // counts; the continue skips the subject-key-identifier test for this entry.
            if(iasn != null)
            {
                if(keyAgreeRecIdAux.getIssuerAndSerialNumber() != null && keyAgreeRecIdAux.getIssuerAndSerialNumber().equals(iasn))
                {
                    currentRecipientKey = (RecipientEncryptedKey)getRecipientEncryptedKeys().elementAt(rek);
                    keyReturn = currentRecipientKey.decryptKey(keyEncryptionAlgorithm, privateKey, ephemeralPublicKey, wrapAlgorithm, ukm, providers);
                    break;
                }
                continue;
            }
            // Arrays.equals compares the identifier bytes by content, so two distinct arrays
            // holding the same bytes match.
            if(subjectKeyIdentifier != null && keyAgreeRecIdAux.getRKeyId() != null && keyAgreeRecIdAux.getRKeyId().getSubjectKeyIdentifier() != null && Arrays.equals(keyAgreeRecIdAux.getRKeyId().getSubjectKeyIdentifier(), subjectKeyIdentifier))
            {
                currentRecipientKey = (RecipientEncryptedKey)getRecipientEncryptedKeys().elementAt(rek);
                keyReturn = currentRecipientKey.decryptKey(keyEncryptionAlgorithm, privateKey, ephemeralPublicKey, wrapAlgorithm, ukm, providers);
                break;
            }
        }

        return keyReturn;
    }

    /**
     * Looks up the recipient by the certificate's issuer and serial number only, and uses the ukM
     * argument instead of the stored ukm. Any exception, such as a null originator key when
     * senderPublicKey is null, is logged and null is returned.
     */
    public byte[] decryptKey(X509Certificate certificateRecipient, PublicKey senderPublicKey, PrivateKey privateKey, byte ukM[], ProviderInfoSet providers)
    {
        byte keyReturn[] = null;
        try
        {
            log.writeTrace(20, "Entering decryptKey...");
            if(senderPublicKey == null)
                senderPublicKey = (PublicKey)originator.getOriginatorKey().getPublicKey();
            IssuerAndSerialNumber iasn = null;
            // Matching relies on IssuerAndSerialNumber.equals against the issuer name string from
            // getIssuerDN().getName() and the serial number.
            iasn = new IssuerAndSerialNumber(certificateRecipient.getIssuerDN().getName(), certificateRecipient.getSerialNumber());
            rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(certificateRecipient);
            for(int rek = 0; rek < getRecipientEncryptedKeys().size(); rek++)
            {
                RecipientEncryptedKey recipientEncryptedKey = (RecipientEncryptedKey)getRecipientEncryptedKeys().elementAt(rek);
                KeyAgreeRecipientIdentifier keyAgreeRecIdAux = recipientEncryptedKey.getRid();
                if(keyAgreeRecIdAux.getIssuerAndSerialNumber() != null && keyAgreeRecIdAux.getIssuerAndSerialNumber().equals(iasn))
                {
                    currentRecipientKey = (RecipientEncryptedKey)getRecipientEncryptedKeys().elementAt(rek);
                    keyReturn = currentRecipientKey.decryptKey(keyEncryptionAlgorithm, privateKey, senderPublicKey, wrapAlgorithm, ukM, providers);
                    break;
                }
            }

        }
        catch(Throwable e)
        {
            log.writeTrace(10, (new StringBuffer()).append("Error decrypt key: ").append(e.getMessage()).toString());
        }
        return keyReturn;
    }

    /**
     * Rebuilds an entry from decoded parts, storing the arguments by reference. No private key is
     * set, so decrypting needs the caller's key, and ukm stays null unless setUkm is called.
     */
    public KeyAgreeRecipientInfo(BigInteger version, OriginatorIdentifierOrKey originator, AlgorithmID keyEncryptionAlgorithm, Vector recipientEncryptedKeys)
    {
        this.keyEncryptionAlgorithm = null;
        this.recipientEncryptedKeys = new Vector();
        currentRecipientKey = null;
        log.writeTrace(20, "Entering KeyAgreeRecipientInfo...");
        this.version = version;
        this.originator = originator;
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
        this.recipientEncryptedKeys = recipientEncryptedKeys;
        byte rawPar[] = null;
        // The wrap algorithm is read from the key-encryption algorithm's parameters exactly as in
        // the ephemeral constructor, with the same ESDH fallback on a parse error.
        if((rawPar = keyEncryptionAlgorithm.getRawParameters()) != null && rawPar.length > 0)
        {
            log.writeTrace(20, "Wrap algorithm found as parameter of the KeyEncryptionAlgorith (ESDH for generating the secret shared key)");
            try
            {
                ByteArrayInputStream Bain = null;
                Compiler compiler = null;
                Bain = new ByteArrayInputStream(rawPar);
                compiler = new Compiler(Bain);
                wrapAlgorithm = compiler.AlgorithmIdentifier();
                log.writeTrace(20, (new StringBuffer()).append("Wrap algorithm: ").append(wrapAlgorithm.toString()).toString());
            }
            catch(Throwable e)
            {
                log.writeTrace(10, (new StringBuffer()).append("Error constructing the wrapper algorithm identifier: ").append(e.getMessage()).toString());
                wrapAlgorithm = AlgorithmID.getAlgOIDByName("ESDH");
            }
        } else
        {
            log.writeTrace(20, "Wrap algorithm NOT found as parameter.");
        }
    }

    /**
     * Compares the algorithm parameters inside the public key's SubjectPublicKeyInfo with those
     * inside the private key's PKCS#8 PrivateKeyInfo, byte for byte. Two keys built on the same
     * prime and generator encoding give equal arrays and return true; if both parameter arrays are
     * null, Arrays.equals also returns true. Any parse exception returns false.
     */
    public boolean checkDomainParameters(PrivateKey privatekey, PublicKey sourcePublicKey)
    {
        try
        {
            byte rawPar1[] = null;
            byte rawPar2[] = null;
            ByteArrayInputStream Isource = null;
            ByteArrayInputStream Iprivate = null;
            Compiler sourceCompiler = null;
            Compiler privateCompiler = null;
            SubjectPublicKeyInfo publicKeySequence = null;
            AlgorithmID publicKeyAlgorithmId = null;
            byte encKey[] = null;
            encKey = sourcePublicKey.getEncoded();
            Isource = new ByteArrayInputStream(encKey);
            sourceCompiler = new Compiler(Isource);
            publicKeySequence = sourceCompiler.SubjectPublicKeyInfo();
            publicKeyAlgorithmId = publicKeySequence.getAlgorithm();
            rawPar1 = publicKeyAlgorithmId.getRawParameters();
            encKey = privatekey.getEncoded();
            Iprivate = new ByteArrayInputStream(encKey);
            privateCompiler = new Compiler(Iprivate);
            // PrivateKeyInfo: SEQUENCE { version INTEGER, privateKeyAlgorithm AlgorithmIdentifier, ... }
            privateCompiler.sequence();
            // Reads past the version INTEGER so that the next element parsed is the private key's
            // AlgorithmIdentifier.
            privateCompiler.entero();
            AlgorithmID privateKeyAlgorithmId = privateCompiler.AlgorithmIdentifier();
            rawPar2 = privateKeyAlgorithmId.getRawParameters();
            if(!Arrays.equals(rawPar1, rawPar2))
                return false;
        }
        catch(Exception e)
        {
            log.writeTrace(10, (new StringBuffer()).append("Exception checking domain parameters: ").append(e.getMessage()).toString());
            return false;
        }
        return true;
    }

    /**
     * Wraps symmetricKey for one recipient, combining this entry's privateKey with the public key
     * passed in, under the stored algorithms and ukm. On an exception the error is logged and
     * nothing is appended.
     */
    public void addRecipient(KeyAgreeRecipientIdentifier recipientId, SecretKey symmetricKey, PublicKey senderPublicKey, ProviderInfoSet providers)
    {
        try
        {
            log.writeTrace(20, "Entering addRecipient...");
            currentRecipientKey = new RecipientEncryptedKey(recipientId);
            currentRecipientKey.encryptKey(symmetricKey, keyEncryptionAlgorithm, privateKey, senderPublicKey, wrapAlgorithm, ukm, providers);
            // Reached only when encryptKey did not throw, so a failed wrap never adds an entry.
            recipientEncryptedKeys.addElement(currentRecipientKey);
            log.writeTrace(20, "Ending addRecipient...");
        }
        catch(Exception e)
        {
            log.writeTrace(10, (new StringBuffer()).append("Exception checking domain parameters: ").append(e.getMessage()).toString());
        }
    }

    /**
     * Wraps symmetricKey for the certificate's holder. With useSubjectPKId false the recipient is
     * named by subject key identifier, and with it true by issuer and serial number. A certificate
     * whose key algorithm is not ESDH is skipped with a log entry.
     */
    public void addRecipient(X509Certificate certificate, boolean useSubjectPKId, SecretKey symmetricKey, ProviderInfoSet providers)
    {
        try
        {
            log.writeTrace(20, "Entering addRecipient...");
            boolean usage[] = certificate.getKeyUsage();
            // The key-usage test only logs; the recipient is still added if the algorithm check
            // passes.
            if(usage != null && usage.length > 0 && !usage[4])
                log.writeTrace(30, "Certificado not allowed for digital signature.");
            if(!certificate.getPublicKey().getAlgorithm().equals("ESDH"))
                log.writeTrace(30, "Certificate has not a DH encryption algorithm");
            else
            {
                RecipientKeyIdentifier recipientKeyId = null;
                IssuerAndSerialNumber iasn = null;
                KeyAgreeRecipientIdentifier recipientId = null;
                if(!useSubjectPKId)
                {
                    recipientKeyId = new RecipientKeyIdentifier(rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.x509.X509Certificate.getSubjectKeyIdentifier(certificate));
                    recipientId = new KeyAgreeRecipientIdentifier(recipientKeyId);
                } else
                {
                    iasn = new IssuerAndSerialNumber(certificate.getIssuerDN().getName(), certificate.getSerialNumber());
                    recipientId = new KeyAgreeRecipientIdentifier(iasn);
                }
                currentRecipientKey = new RecipientEncryptedKey(recipientId);
                // The recipient certificate's public key is the other half of the key agreement
                // with this entry's private key.
                currentRecipientKey.encryptKey(symmetricKey, keyEncryptionAlgorithm, privateKey, certificate.getPublicKey(), wrapAlgorithm, ukm, providers);
                recipientEncryptedKeys.addElement(currentRecipientKey);
            }
            log.writeTrace(20, "Ending addRecipient...");
        }
        catch(Exception e)
        {
            log.writeTrace(10, (new StringBuffer()).append("Exception checking domain parameters: ").append(e.getMessage()).toString());
        }
    }

    public BigInteger getVersion()
    {
        return version;
    }

    public OriginatorIdentifierOrKey getOriginator()
    {
        return originator;
    }

    public byte[] getUkm()
    {
        return ukm;
    }

    public PublicKey getPublicKey()
    {
        return publicKey;
    }

    public AlgorithmID getKeyEncryptionAlgorithm()
    {
        return keyEncryptionAlgorithm;
    }

    public AlgorithmID getWrapAlgorithm()
    {
        return wrapAlgorithm;
    }

    /**
     * Returns the live Vector, so changes made through it alter what encode and both decryptKey
     * methods see.
     */
    public Vector getRecipientEncryptedKeys()
    {
        return recipientEncryptedKeys;
    }

    public void setWrapAlgorithm(AlgorithmID algorithmID)
    {
        wrapAlgorithm = algorithmID;
    }

    public void setVersion(BigInteger bigInteger)
    {
        version = bigInteger;
    }

    public void setOriginator(OriginatorIdentifierOrKey originatorIdentifierOrKey)
    {
        originator = originatorIdentifierOrKey;
    }

    /**
     * Setting null removes the ukm field from the encoding.
     */
    public void setUkm(byte bs[])
    {
        ukm = bs;
    }

    public void setKeyEncryptionAlgorithm(AlgorithmID algorithmID)
    {
        keyEncryptionAlgorithm = algorithmID;
    }

    /**
     * encode and both decryptKey methods call size() on this Vector, so it must not be null.
     */
    public void setRecipientEncryptedKeys(Vector vector)
    {
        recipientEncryptedKeys = vector;
    }

    public byte[] getEncoded()
        throws IOException
    {
        // encode fills a fresh BAOSInvertido, whose bytes are then returned.
        BAOSInvertido ebaos = new BAOSInvertido();
        encode(ebaos);
        return ebaos.toByteArray();
    }

    // The stream is filled back to front, so the fields are written in reverse order.
    public void encode(OutputStream eos)
        throws IOException
    {
        // The stream must be a BAOSInvertido, or the cast throws. total records its size before
        // writing, so each length is the number of bytes added since a saved mark.
        int total = ((BAOSInvertido)eos).size();
        // Keys are written last to first so that they read first to last in the output; null
        // entries are skipped.
        for(int i = recipientEncryptedKeys.size() - 1; i >= 0; i--)
        {
            currentRecipientKey = (RecipientEncryptedKey)recipientEncryptedKeys.elementAt(i);
            if(currentRecipientKey != null)
                currentRecipientKey.encode(eos);
        }

        // Puts a SEQUENCE header in front of the keys, using the byte count they added; for
        // example, two keys taking 60 bytes get a SEQUENCE of length 60.
        DerCoder.encodeSEQ(((BAOSInvertido)eos).size() - total, eos);
        keyEncryptionAlgorithm.encode(eos);
        if(ukm != null)
        {
            // The ukm goes in as an OCTET STRING and then gets its own length and the tag byte
            // 129, the context tag [1] in primitive form, written last so that they come first.
            int total1 = ((BAOSInvertido)eos).size();
            eos.write(ukm);
            DerCoder.encodeOCT(ukm.length, eos);
            DerCoder.longitud(((BAOSInvertido)eos).size() - total1, eos);
            eos.write(129);
        }
        int total1 = ((BAOSInvertido)eos).size();
        // The originator encoding is wrapped in a length and tag 160, the constructed context tag
        // [0].
        originator.encode(eos);
        DerCoder.longitud(((BAOSInvertido)eos).size() - total1, eos);
        eos.write(160);
        // The version is written last among the fields, so it is the first field in the output.
        DerCoder.encodeInt(version, eos);
        // This length covers everything written since the first mark, and tag 161, the constructed
        // context tag [1], marks the whole entry as the key-agreement choice of a recipient info.
        DerCoder.longitud(((BAOSInvertido)eos).size() - total, eos);
        eos.write(161);
    }

    public BigInteger version;
    private OriginatorIdentifierOrKey originator;
    /**
     * User keying material, passed unchanged to each key wrap and unwrap; it may be null.
     */
    private byte ukm[];
    /**
     * Key-agreement algorithm; its raw parameters carry the wrap algorithm's identifier.
     */
    private AlgorithmID keyEncryptionAlgorithm;
    private Vector recipientEncryptedKeys;
    /**
     * The entry last touched by addRecipient, decryptKey or encode; encode overwrites it while
     * iterating.
     */
    private RecipientEncryptedKey currentRecipientKey;
    /**
     * Algorithm used to wrap the symmetric key with the agreed secret; it may be null when the
     * parameters held none.
     */
    private AlgorithmID wrapAlgorithm;
    private static final String ESDH_ALGORITHM_NAME = "ESDH";
    /**
     * Set only by the certificate and key-generating constructors.
     */
    private PublicKey publicKey;
    /**
     * Originator's private key, set by the first two constructors and used by every addRecipient
     * call.
     */
    private PrivateKey privateKey;
    private int reserved;
    protected static Log log = Util.getLog(KeyAgreeRecipientInfo.class);

}

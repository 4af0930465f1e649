/*
 * Answers the xmlcomponent's provider and algorithm queries from the running JVM and fixed tables.
 * loadProviders copies the names of the installed JCA providers into ProviderInfo objects.
 * getAlgorithm maps numeric ids 1 to 18 to an OID, an engine name, a description and a type code,
 * and getAlgorithmResponse reuses it. getSignatureInstance and getMessageDigestInstance create
 * crypto engines by algorithm name. No fields are kept, so the calls need no order and share no
 * state.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.util.ArrayList;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.ProviderEngineIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.policymanager.AlgorithmInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;

/**
 * Implementación por defecto de ProviderEngineIface.
 */
public class DefaultProviderEngineImpl implements ProviderEngineIface {

    @Override
    public ProviderInfoSet loadProviders() {
        ArrayList arrayProvider = null;
        ProviderInfoSet providerset = null;
        ProviderInfo providerinfo;
        // Providers arrive in JCA preference order and the list keeps that order; only the names
        // are copied into ProviderInfo.
        Provider[] securityProviders = Security.getProviders();
        if (securityProviders != null) {
            arrayProvider = new ArrayList();
            for (int i = 0; i < securityProviders.length; i++) {
                providerinfo = new ProviderInfo();
                providerinfo.setProviderName(securityProviders[i].getName());
                arrayProvider.add(providerinfo);
            }
        }

        // providerset stays null only when no array came back; an empty array still yields a set
        // over an empty list.
        if (arrayProvider != null) {
            providerset = new ProviderInfoSet(arrayProvider);
        }
        return providerset;
    }

    @Override
    public AlgorithmInfo getAlgorithm(Long l) throws Exception {
        AlgorithmInfo algorithmInfo = null;

        String oid = null;
        String name = null;
        String description = null;
        // Every case assigns it, and the default branch returns before it is read, which satisfies
        // definite assignment.
        int type;

        // A null id throws NullPointerException, and intValue keeps only the low 32 bits, so
        // 4294967297L becomes 1 and yields SHA.
        switch (l.intValue()) {
            case 1:
                oid = "1.3.14.3.2.26";
                name = "SHA";
                description = "SHA1";
                // The type codes group the table: 3 for the digests (cases 1, 2, 15 and 18), 2 for
                // the CBC ciphers, 1 for RSA, DSA, DH and RSA/OAEP, 4 for the two wrap entries and
                // 5 for ESDH.
                type = 3;
                break;
            case 2:
                oid = "1.2.840.113549.2.5";
                name = "MD5";
                description = "MD5";
                type = 3;
                break;
            case 3:
                oid = "1.3.14.3.2.7";
                name = "DES/CBC/PKCS5Padding";
                description = "DES";
                type = 2;
                break;
            case 4:
                oid = "1.2.840.113549.3.7";
                name = "3DES/CBC/PKCS5Padding";
                description = "3DES";
                type = 2;
                break;
            case 5:
                oid = "2.16.840.1.101.3.4.1.2";
                name = "AES/CBC/PKCS5Padding";
                description = "AES";
                type = 2;
                break;
            case 6:
                oid = "1.3.6.1.4.1.188.7.1.1.2";
                name = "IDEA/CBC/PKCS5Padding";
                description = "IDEA";
                type = 2;
                break;
            case 7:
                oid = "1.2.840.113549.1.1.1";
                name = "RSA";
                description = "RSA";
                type = 1;
                break;
            case 8:
                oid = "1.2.840.10040.4.1";
                name = "DSA";
                description = "DSA";
                type = 1;
                break;
            case 9:
                oid = "1.2.840.10046.2.1";
                name = "DH";
                description = "DH";
                type = 1;
                break;
            case 10:
                oid = "1.2.840.113549.1.9.16.3.7";
                name = "RC2WrapRC2";
                description = "RC2Wrap";
                type = 4;
                break;
            case 11:
                oid = "1.2.840.113549.1.9.16.3.6";
                name = "3DESWrap3DES";
                description = "3DESWrap";
                type = 4;
                break;
            case 12:
                oid = "1.2.840.113549.1.9.16.3.5";
                name = "ESDH";
                description = "ESDH";
                type = 5;
                break;
            case 13:
                oid = "1.2.840.113549.3.2";
                name = "RC2/CBC/PKCS5Padding";
                description = "RC2";
                type = 2;
                break;
            case 14:
                oid = "2.16.840.1.101.3.4.1.42";
                name = "AES256/CBC/PKCS5Padding";
                description = "AES256";
                type = 2;
                break;
            case 15:
                oid = "2.16.840.1.101.3.4.2.1";
                name = "SHA-256";
                description = "SHA-256";
                type = 3;
                break;
            case 16:
                oid = "1.2.840.113549.1.1.7";
                name = "RSA/OAEP";
                description = "RSA/OAEP";
                type = 1;
                break;
            case 17:
                oid = "2.16.840.1.101.3.4.1.22";
                name = "AES192/CBC/PKCS5Padding";
                description = "AES192";
                type = 2;
                break;
            case 18:
                oid = "2.16.840.1.101.3.4.2.3";
                name = "SHA-512";
                description = "SHA-512";
                type = 3;
                break;
            // Ids outside 1 to 18 give null rather than an exception, so callers must test the
            // result.
            default:
                return algorithmInfo;
        }

        algorithmInfo = new AlgorithmInfo();
        // Stores the caller's Long, not the truncated int used by the switch.
        algorithmInfo.setAlgId(l);
        algorithmInfo.setAlgDescription(description);
        algorithmInfo.setAlgName(name);
        algorithmInfo.setAlgType(type);
        algorithmInfo.setOid(oid);

        return algorithmInfo;
    }

    @Override
    public AlgorithmInfo getAlgorithmResponse(Long l, boolean boolean1) throws Exception {
        // boolean1 is ignored, so the response lookup uses the same table as getAlgorithm.
        return getAlgorithm(l);
    }

    @Override
    public Signature getSignatureInstance(String algorithmName, ProviderInfoSet providerinfoset) throws NoSuchAlgorithmException {
        // Resolves the name through the crypto library's AlgorithmID; the provider set passed in
        // is not used, and the providers come from UtilProperties.
        AlgorithmID alg = AlgorithmID.getAlgOIDByName(algorithmName);
        return alg.getSignatureInstance(UtilProperties.getProviders());
    }

    /**
     * Obtener MessageDigest.
     *
     * @param algorithmName String
     * @throws NoSuchAlgorithmException 
     * @return MessageDigest
     */
    public MessageDigest getMessageDigestInstance(String algorithmName) throws NoSuchAlgorithmException {
        // A plain JCA lookup in provider preference order; an unsupported name throws
        // NoSuchAlgorithmException.
        return MessageDigest.getInstance(algorithmName);
    }
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs10;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.org.bouncycastle.asn1.ASN1EncodableVector;
import rallelio.libs.org.bouncycastle.asn1.DERSet;
import rallelio.libs.org.bouncycastle.jce.PKCS10CertificationRequest;
import rallelio.libs.org.bouncycastle.jce.X509V3CertificateGenerator;

/**
 *  This class is used for PKCS#10 requests.</br></br>
 *  The request will be B64Encoded using BASE64Encoder.
 *  The beginMarker and endMarker are used when a certificate request
 *  is coded for Netscape Navigator
 */
public class PKCS10CertificateRequest
{
    /** Logging instance */
    protected static Log log = Util.getLog(PKCS10CertificateRequest.class);

    /** Marker used to indicate the begin of the certificate, to be used when the
     * request will be saved in a file. Can also be used to paste the request
     * in the proper window in Netscape Navigator.
     * */
    static final private String beginMarker = "-----BEGIN NEW CERTIFICATE REQUEST-----";


    /** Marker used to indicate the end of the certificate, to be used when the

     * request will be saved in a file. Can also be used to paste the request
     * in the proper window in Netscape Navigator. */
    static final private String endMarker = "-----END NEW CERTIFICATE REQUEST-----";


    /** This certificate request, generated using BouncyCastle classes. */
    private  PKCS10CertificationRequest certRequest;


    /** This self-signed certificate (e.g. issued using subject and issuerDNs). */
    private  X509Certificate  selfSignedCert;


    /** This certificate signed by an external authority. */
    private X509Certificate signedCert;



    /**
     * Constructor.
     * @param providerSet A list of name of the provider that should be used
     * to generate the certificate request. If it fails, will try with
     * the next in the list.
     * @param subjectDN
     * @param publicKey
     * @param privateKey
     * @param signatureAlgorithm
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.NoSuchProviderException
     * @throws java.security.InvalidKeyException
     * @throws java.security.SignatureException
     */
    public PKCS10CertificateRequest( String subjectDN,
                                     PublicKey publicKey, PrivateKey privateKey,
                                     String signatureAlgorithm,
                                     ProviderInfoSet providerSet )

            throws NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidKeyException,
            SignatureException
    {
        // The constructor delegates straight to generateCertificates, so the result is always a
        // self-signed request with zero-day validity and serial number 1.
        log.writeTrace( 20, "Entrando en constructor de PKCS10CertificateRequest(String subjectDN, PublicKey publicKey, PrivateKey privateKey, String signatureAlgorithm, ProviderInfoSet providers)." );

        this.generateCertificates( subjectDN , publicKey, privateKey, signatureAlgorithm, providerSet );

        log.writeTrace( 20, "Saliendo de constructor de PKCS10CertificateRequest." );
    }







    /**
     * Similar to preceeding, but generating certificate request using a
     * single provider instead of a set.
     * @param subjectDN
     * @param publicKey
     * @param privateKey
     * @param signatureAlgorithm
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.NoSuchProviderException
     * @throws java.security.InvalidKeyException
     * @throws java.security.SignatureException
     */
    public PKCS10CertificateRequest( String subjectDN,
                                     PublicKey publicKey, PrivateKey privateKey,
                                     String signatureAlgorithm,
                                     String provider )

            throws NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidKeyException,
            SignatureException
    {
        log.writeTrace( 20, "Entrando en constructor de PKCS10CertificateRequest(String subjectDN, PublicKey publicKey, PrivateKey privateKey, String signatureAlgorithm, String provider)." );

        ProviderInfoSet providerSet = null;
        ProviderInfo    providerInfo = null;


        // A null provider name, or a name that Security does not know, leaves providerSet null.
        // Generation then falls back to the default provider lookup rather than failing.
        if ( provider != null )
        {
            Provider providerObj = Security.getProvider( provider );

            if ( providerObj != null )
            {
                providerInfo = new ProviderInfo();
                providerInfo.setProviderName( provider );
                // The stored class name is taken from the registered provider instance, so it
                // matches what Security.getProvider returned for this name.
                providerInfo.setProviderClassName( providerObj.getClass().getName() );

                ArrayList<ProviderInfo> providerList = new ArrayList<ProviderInfo>();
                providerList.add( providerInfo );

                // The set holds exactly one entry, so the fallback loop in createCertificates
                // makes a single attempt and rethrows its failure.
                providerSet = new ProviderInfoSet( providerList );
            }
        }

        this.generateCertificates( subjectDN , publicKey, privateKey, signatureAlgorithm, providerSet );

        log.writeTrace( 20, "Saliendo de constructor de PKCS10CertificateRequest." );
    }







    /**
     * Simplest constructor, used when the certificate request is to be sent to the standard
     * java provider.
     * @param subjectDN
     * @param publicKey
     * @param privateKey
     * @param signatureAlgorithm
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.NoSuchProviderException
     * @throws java.security.InvalidKeyException
     * @throws java.security.SignatureException
     */
    public PKCS10CertificateRequest( String subjectDN,
                                     PublicKey publicKey,
                                     PrivateKey privateKey,
                                     String signatureAlgorithm )

            throws NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidKeyException,
            SignatureException
    {
        log.writeTrace( 20, "Entrando en constructor de PKCS10CertificateRequest(String subjectDN, PublicKey publicKey, PrivateKey privateKey, String signatureAlgorithm) ." );

        // A null provider set selects the default provider path in createCertificates.
        this.generateCertificates( subjectDN , publicKey, privateKey, signatureAlgorithm, null );

        log.writeTrace( 20, "Saliendo de constructor de PKCS10CertificateRequest." );
    }



    /**
     * Generates the three certificates available: the certificate request, the
     * self-signed certificate for that request, and a certificate signed by a given PrivateKey.
     * @param subjectDN
     * @param publicKey
     * @param privateKey
     * @param signatureAlgorithm
     * @param signingKey
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.NoSuchProviderException
     * @throws java.security.InvalidKeyException
     * @throws java.security.SignatureException
     */
    public PKCS10CertificateRequest( String subjectDN, String issuerDN,
                                     PublicKey publicKey,
                                     PrivateKey privateKey, PrivateKey signingKey,
                                     String signatureAlgorithm,
                                     ProviderInfoSet providerSet,
                                     long validTime, BigInteger serialNumber )

            throws NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidKeyException,
            SignatureException
    {
        log.writeTrace( 20, "Entrando en constructor de PKCS10CertificateRequest(String subjectDN, PublicKey publicKey, PrivateKey privateKey, String signatureAlgorithm) ." );


        // This path lets issuer and signing key differ from the subject and its key. signedCert is
        // then signed by signingKey, while selfSignedCert is still signed by privateKey under the
        // same issuer DN.
        this.createCertificates( subjectDN , issuerDN , publicKey,
                                 privateKey, signingKey, signatureAlgorithm, providerSet,
                                 validTime, serialNumber );

        log.writeTrace( 20, "Saliendo de constructor de PKCS10CertificateRequest." );
    }





    /**
     * Generates a certificate request, signing with the key itself (e.g. using same
     * subjectDN and issuerDN) to produce a self-signed certificate.
     * @param subjectDN
     * @param publicKey
     * @param privateKey
     * @param signatureAlgorithm
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.NoSuchProviderException
     * @throws java.security.InvalidKeyException
     * @throws java.security.SignatureException
     */



    private void generateCertificates( String subjectDN,
                                       PublicKey publicKey,
                                       PrivateKey privateKey,
                                       String signatureAlgorithm,
                                       ProviderInfoSet providerSet )

            throws NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidKeyException,
            SignatureException
    {
        // The self-signed case reuses the subject DN as issuer and privateKey as the signing key,
        // with serial number 1 and zero days of validity. As a result, selfSignedCert and
        // signedCert are built from the same generator state and the same key.
        this.createCertificates ( subjectDN, subjectDN, publicKey, privateKey, privateKey,
                                  signatureAlgorithm, providerSet, 0L, new BigInteger( "01" ) );
    }




    private void createCertificates( String subjectDN, String issuerDN,
                                     PublicKey publicKey,
                                     PrivateKey privateKey, PrivateKey signingKey,
                                     String signatureAlgorithm,
                                     ProviderInfoSet providerSet,
                                     long validTime, BigInteger serialNumber )

            throws NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidKeyException,
            SignatureException
    {
        DERSet atributes;
        X509NameExt name;
        X509NameExt issuerName;
        X509V3CertificateGenerator X509Cg;


        // Both names are parsed before any generation starts, so a malformed DN fails before any
        // field is assigned.
        name = new X509NameExt( subjectDN );
        issuerName = new X509NameExt( issuerDN );


        X509Cg = new X509V3CertificateGenerator();
        X509Cg.setSubjectDN( name );
        X509Cg.setIssuerDN( issuerName );
        X509Cg.setPublicKey( publicKey );
        X509Cg.setSignatureAlgorithm( signatureAlgorithm );

        // Tomo el día actual.
        Calendar today = GregorianCalendar.getInstance();
        // notBefore is the moment of construction, and notAfter is counted from that same instant.
        Date begin = today.getTime();


        // Incremento el número de días indicado.
        Date end = null;
        // validTime counts whole days and is turned into milliseconds, so 30 days adds 30 ×
        // 86,400,000 = 2,592,000,000 ms to begin. A validTime of 0, which is what
        // generateCertificates passes, makes notAfter equal to notBefore. The product is a long,
        // so values above about 106 billion days overflow.
        end = new Date(begin.getTime() + ( 86400000L * validTime ) );

        X509Cg.setNotBefore( begin );
        X509Cg.setNotAfter( end );

        X509Cg.setSerialNumber( serialNumber );




        // A null or empty provider list leaves provider selection to the default lookup, so no
        // provider name is passed to any of the three generation calls.
        if ( providerSet == null || providerSet.getArrayList() == null || providerSet.getArrayList().size() == 0 )
        {
            // The request carries an empty attribute set. A fresh vector is built for each
            // attempt, so no state is shared between attempts.
            ASN1EncodableVector myVector = new ASN1EncodableVector();
            atributes = new DERSet( myVector );
            // The request is always signed with the subject's own privateKey, whatever signingKey
            // is.
            this.certRequest = new PKCS10CertificationRequest( signatureAlgorithm, name, publicKey, atributes, privateKey );
            this.selfSignedCert = X509Cg.generateX509Certificate ( privateKey );
            // The same generator is used for both certificates, so they share subject, issuer,
            // validity and serial number and differ only in the signing key.
            this.signedCert = X509Cg.generateX509Certificate ( signingKey );
        }


        else

        {
            ArrayList providerList = providerSet.getArrayList();
            ProviderInfo prov;
            boolean done = false;
            int i=0;

            // Providers are tried in list order, and the loop stops at the first one for which the
            // request and both certificates are all generated. The fields are assigned one after
            // another, so a provider that fails partway may leave certRequest or selfSignedCert
            // set. That value is overwritten by the next provider, or left behind when the
            // exception is rethrown.
            while ( !done && i < providerList.size() )
            {
                prov = ( ProviderInfo ) providerList.get( i );

                try
                {
                    ASN1EncodableVector myVector = new ASN1EncodableVector();
                    atributes = new DERSet( myVector );
                    // The provider name is passed explicitly, so a name that is not installed
                    // raises NoSuchProviderException and moves on to the next provider.
                    this.certRequest = new PKCS10CertificationRequest( signatureAlgorithm, name, publicKey, atributes, privateKey, prov.getProviderName() );
                    this.selfSignedCert = X509Cg.generateX509Certificate ( privateKey, prov.getProviderName() );
                    this.signedCert = X509Cg.generateX509Certificate ( signingKey, prov.getProviderName() );
                    done = true;
                }

                catch ( NoSuchAlgorithmException ex )

                {
                    // Only a failure on the last provider in the list is rethrown to the caller.
                    // Failures on earlier providers are logged and the next provider is tried.
                    // Exceptions other than these four checked types are not caught and end the
                    // loop at once.
                    if ( i == ( providerList.size() - 1 ) )
                    {
                        log.writeTrace( 30, "Provider " + prov.getProviderName() + " failed." );
                        log.writeTrace( 10, "NoSuchAlgorithmException en el método: " + TBSException.getStackTrace( ex ) );
                        throw( ex );
                    }

                    else

                    {
                        log.writeTrace( 30, "Provider " + prov.getProviderName() + " failed. Trying with next provider." );
                        // Advancing i here, and only on failure, is what moves the loop to the
                        // next provider. Success ends the loop through done instead.
                        i++;
                    }

                }

                catch ( NoSuchProviderException ex )

                {
                    if ( i == ( providerList.size() - 1 ) )
                    {
                        log.writeTrace( 30, "Provider " + prov.getProviderName() + " failed." );
                        log.writeTrace( 10, "NoSuchProviderException en el método: " + TBSException.getStackTrace( ex ) );
                        throw( ex );
                    }

                    else

                    {
                        log.writeTrace( 30, "Provider " + prov.getProviderName() + " failed. Trying with next provider." );
                        i++;
                    }

                }

                catch ( InvalidKeyException ex )
                {
                    if ( i == ( providerList.size() - 1 ) )
                    {
                        log.writeTrace( 30, "Provider " + prov.getProviderName() + " failed." );
                        log.writeTrace( 10, "InvalidKeyException en el método: " + TBSException.getStackTrace( ex ) );
                        throw( ex );
                    }

                    else

                    {
                        log.writeTrace( 30, "Provider " + prov.getProviderName() + " failed. Trying with next provider." );
                        i++;
                    }

                }

                catch ( SignatureException ex )

                {
                    if ( i == ( providerList.size() - 1 ) )
                    {
                        log.writeTrace( 30, "Provider " + prov.getProviderName() + " failed." );
                        log.writeTrace( 10, "SignatureException en el método: " + TBSException.getStackTrace( ex ) );
                        throw( ex );
                    }

                    else

                    {
                        log.writeTrace( 30, "Provider " + prov.getProviderName() + " failed. Trying with next provider." );
                        i++;
                    }

                }
            }
        }
    }










    /**
     * Gets this certificate request encoded in DER and B64 encoded using
     * BASE64Encoder.
     * @param withMarkers If true, the begin and end markers used in Netscape Navigator
     * will be pre and appended.
     * @return The encoded request in a String.
     */
    public String getB64Encoded( boolean withMarkers )
    {

        // A null check guards the encoding calls. A constructor that returns normally has always
        // set certRequest.
        if ( this.certRequest == null )
        {
            return( null );
        }



        String encodedCert;

        // The DER bytes are produced again from certRequest on every call.
        byte[] encodedRequest = this.certRequest.getEncoded();

        encodedCert = BASE64Encoder.encode( encodedRequest );



        if ( withMarkers )
        {
            // The markers are joined to the Base64 text with single newline characters and with no
            // trailing newline.
            encodedCert = beginMarker + "\n" + encodedCert + "\n" + endMarker;
        }


        return( encodedCert );
    }




    /**
     * Gets this certificate request encoded in DER format only, without B64
     * encoding.
     * @return The DER-encoded certificate.
     */
    public byte[] getEncoded()
    {

        // This returns null rather than throwing when no request is held, the same as
        // getB64Encoded.
        if ( this.certRequest == null )
        {
            return( null );
        }


        return this.certRequest.getEncoded();
    }



    /**
     * Gets the self-signed X509Certificate associated with this request.
     * @return A self-signed X509Certificate.
     */
    public X509Certificate getSelfSignedCert()
    {
        // When createCertificates ran through generateCertificates, this certificate and the one
        // from getSignedCert are signed with the same key.
        return this.selfSignedCert;
    }



    /**
     * Gets an X509 certificate generated using this request, and signed
     * by the private key.
     * @return A certificate signed using an external private key.
     */
    public X509Certificate getSignedCert()
    {
        // This is signed with the signingKey given to the full constructor, and with privateKey in
        // every other constructor.
        return this.signedCert;
    }
}

/*
 * Models the OCSP certificate identifier: a hash algorithm, digests of the issuer's name and
 * public key, and the target certificate's serial number. Constructors either take those values
 * directly, parse the text that toString produces, or compute the two digests with the static
 * calculateIssuer helpers from certificates, a Name or a PublicKey. equals and hashCode cover the
 * same four fields. isCertIDFor rebuilds an identifier with this one's algorithm and compares it.
 * encode writes the DER SEQUENCE into a buffer that is filled back to front, so the fields go in
 * reverse order and each body comes before its header.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.SubjectPublicKeyInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.X500Name;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;

public class CertID {

    private BigInteger serialNumber;
    private AlgorithmID hashAlgorithm;
    private byte[] issuerKeyHash;
    private byte[] issuerNameHash;

    /**
     * issuerKey and issuerName are only reached through their accessors; no constructor, equals,
     * hashCode or encode reads them.
     */
    private byte[] issuerKey;
    private String issuerName;

    public void setIssuerKey(byte[] issK)
    {
    	issuerKey = issK;
    }
    public byte[] getIssuerKey()
    {
	return issuerKey;
    }
       public void setIssuerName(String issN)
    {
	   issuerName = issN; 
    }
    public String getIssuerName()
    {
	   return issuerName; 
    }

   /**
    * Produces four lines labelled HA, IKH, INH and SN, with the hashes in Base64 and the serial in
    * hex; the String constructor parses exactly this layout. A null field throws inside the try
    * and the exception is swallowed, so the text simply stops at that line.
    */
   public String toString(){
	   StringBuffer buf = new StringBuffer(512);
	   try{
		   buf.append("HA: ").append(this.hashAlgorithm.getAlgorithm()).append("\n");
		   buf.append("IKH: ").append(BASE64Encoder.encode(this.issuerKeyHash)).append("\n");
		   buf.append("INH: ").append(BASE64Encoder.encode(this.issuerNameHash)).append("\n");
		   buf.append("SN: ").append(this.serialNumber.toString(16));
	   }catch(Exception e){
	   }
	   return buf.toString();
   }

    /**
     * Each line is cut at its newline, and substring(4) skips a four-character label. Skipping to
     * endIndex+2 drops the newline plus the first letter of the next label, so "IKH: " and "INH: "
     * shrink to the four-character "KH: " and "NH: ". The final +5 drops "\nSN: " and the rest is
     * read as hex, so "SN: 1a" gives serial 26. Text in any other layout fails with an index or
     * number format exception.
     */
    public CertID(String certid){
    	log.writeTrace(30,"Entrando en constructor de CertID(String)");
    	int endIndex = certid.indexOf("\n");
    	this.hashAlgorithm = new AlgorithmID(certid.substring(4,endIndex));
    	certid = certid.substring(endIndex+2);
    	endIndex = certid.indexOf("\n");
    	this.issuerKeyHash = BASE64Decoder.decode(certid.substring(4,endIndex));
    	certid = certid.substring(endIndex+2);
    	endIndex = certid.indexOf("\n");
    	this.issuerNameHash = BASE64Decoder.decode(certid.substring(4,endIndex));
    	certid=certid.substring(endIndex+5);
    //crear un BigInteger a partir de un string hexadecimal
    	this.serialNumber = new BigInteger(certid,16);
    	log.writeTrace(30,"Saliendo de constructor de CertID(String)");
    }

    public AlgorithmID getHashAlgorithm() {
        return this.hashAlgorithm;
    }

    public byte[] getIssuerKeyHash() {
        return this.issuerKeyHash;
    }

    public byte[] getIssuerNameHash() {
        return this.issuerNameHash;
    }

    public BigInteger getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Compares the algorithm, name hash, key hash and serial in that order, and logs only the
     * first mismatch before returning false.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof CertID)) {
        	return false;
        }

        CertID instance = (CertID)obj;

        if (!this.hashAlgorithm.equals(instance.hashAlgorithm)) {

        	log.writeTrace(30,new StringBuffer().append("this.algid: ").append(this.hashAlgorithm).append(" distinto de ").append(instance.hashAlgorithm).toString());
        	return false;
        }

        if (!Util.equalsBlock(this.issuerNameHash, instance.issuerNameHash)) {

        	log.writeTrace(30,new StringBuffer().append("this.issuerNameHash: ").append(Util.toString(this.issuerNameHash)).append(" distinto de ").append(Util.toString(instance.issuerNameHash)).toString());
        	return false;
        }

        if (!Util.equalsBlock(this.issuerKeyHash, instance.issuerKeyHash)) {

        	log.writeTrace(30,new StringBuffer().append("this.issuerKeyHash: ").append(Util.toString(this.issuerKeyHash)).append(" distinto de ").append(Util.toString(instance.issuerKeyHash)).toString());
        	return false;
        }

        if (!this.serialNumber.equals(instance.serialNumber)) {

        	log.writeTrace(30,new StringBuffer().append("this.serialNumber: ").append(this.serialNumber).append(" distinto de ").append(instance.serialNumber).toString());
        	return false;
        }

        return true;
    }

    /**
     * Sums the hashes of the same four fields that equals checks.
     */
    public int hashCode() {
        return this.hashAlgorithm.hashCode()
               + Util.calculateHashCode(this.issuerNameHash)
               + Util.calculateHashCode(this.issuerKeyHash)
               + this.serialNumber.hashCode();
    }

    /**
     * Digests the encoded name with the given algorithm; a null provider set falls back to the
     * algorithm's default digest instance. The two-argument overloads always pass null.
     */
    public static byte[] calculateIssuerNameHash(Name issuerName,
            AlgorithmID hashId, ProviderInfoSet providerInfoSet)
            throws NoSuchAlgorithmException, IOException {
        MessageDigest md = null;

        if (providerInfoSet != null) {
            md = hashId.getMessageDigestInstance(providerInfoSet);
        } else {
            md = hashId.getMessageDigestInstance();
        }

        md.update(issuerName.getEncoded());

        return md.digest();
    }

    public static byte[] calculateIssuerNameHash(Name issuerName, AlgorithmID hashId) throws NoSuchAlgorithmException, IOException {
        return CertID.calculateIssuerNameHash(issuerName, hashId, null);
    }
    
    /**
     * Same digest path as the Name overload, applied to an X500Name encoding.
     */
    public static byte[] calculateIssuerNameHash(X500Name issuerName,
            AlgorithmID hashId, ProviderInfoSet providerInfoSet)
            throws NoSuchAlgorithmException, IOException {
        MessageDigest md = null;

        if (providerInfoSet != null) {
            md = hashId.getMessageDigestInstance(providerInfoSet);
        } else {
            md = hashId.getMessageDigestInstance();
        }

        md.update(issuerName.getEncoded());

        return md.digest();
    }

    public static byte[] calculateIssuerNameHash(X500Name issuerName, AlgorithmID hashId) throws NoSuchAlgorithmException, IOException {
        return CertID.calculateIssuerNameHash(issuerName, hashId, null);
    }

    public static byte[] calculateIssuerKeyHash(PublicKey issuerKey,
            AlgorithmID hashId, ProviderInfoSet providerInfoSet)
            throws NoSuchAlgorithmException, ParseError {
        byte[] encodedIssuerKey = issuerKey.getEncoded();
        // The key's encoding is parsed as SubjectPublicKeyInfo so that only the bit field of
        // subjectPublicKey is digested, not the algorithm identifier or the outer structure. A
        // non-conforming encoding raises ParseError.
        Compiler compiler = new Compiler(new ByteArrayInputStream(encodedIssuerKey));
        SubjectPublicKeyInfo subjectPublicKeyInfo = compiler.SubjectPublicKeyInfo();
        byte[] publickey = subjectPublicKeyInfo.getSubjectPublicKey().bit;
        MessageDigest md = null;

        if (providerInfoSet != null) {
            md = hashId.getMessageDigestInstance(providerInfoSet);
        } else {
            md = hashId.getMessageDigestInstance();
        }

        md.update(publickey);

        return md.digest();
    }

    public static byte[] calculateIssuerKeyHash(PublicKey issuerKey, AlgorithmID hashId) throws NoSuchAlgorithmException, ParseError {
        return CertID.calculateIssuerKeyHash(issuerKey, hashId, null);
    }
    
    /**
     * Takes values that are already computed. Each null argument is rejected with an
     * IllegalArgumentException that names it, and the arrays are stored as given.
     */
    public CertID(AlgorithmID hashAlgorithm, byte[] issuerNameHash,
            byte[] issuerKeyHash, BigInteger serialNumber) {
        if (hashAlgorithm == null) {
            throw new IllegalArgumentException("No se pudo crear el CertID. Falta el hash algorithm!");
        }

        if (issuerNameHash == null) {
            throw new IllegalArgumentException("No se pudo crear el CertID. Falta el issuerNameHash!");
        }

        if (issuerKeyHash == null) {
            throw new IllegalArgumentException("No se pudo crear el CertID. Falta el issuerKeyHash!");
        }

        if (serialNumber == null) {
            throw new IllegalArgumentException("No se pudo crear el CertID. Falta el serialNumber!");
        }

        this.hashAlgorithm = hashAlgorithm;
        this.issuerNameHash = issuerNameHash;
        this.issuerKeyHash = issuerKeyHash;
        this.serialNumber = serialNumber;
    }

    /**
     * Hashes the issuer certificate's subject name and public key, and takes the serial from
     * targetCert. Any exception inside the try is logged and rethrown as an
     * IllegalArgumentException that carries the cause's message.
     */
    public CertID(AlgorithmID hashAlgorithm, X509Certificate issuerCert, X509Certificate targetCert) throws NoSuchAlgorithmException {
        if (hashAlgorithm == null) {
            throw new IllegalArgumentException("No se pudo crear el CertID. Falta el hash algorithm!");
        }

        if (issuerCert == null) {
            throw new IllegalArgumentException("No se pudo crear el CertID. Falta el issuerCert!");
        }

        if (targetCert == null) {
            throw new IllegalArgumentException("No se pudo crear el CertID. Falta el targetCert!");
        }

        try {
            this.hashAlgorithm = hashAlgorithm;

            Name name = new Name(issuerCert.getSubjectDN().getName());

            // The subject DN is first used directly as a Name, then as an X500Name. Only if both
            // casts fail is the hash taken over the DER subject name of the certificate.
            try{
            	this.issuerNameHash = calculateIssuerNameHash((Name)issuerCert.getSubjectDN(), hashAlgorithm);
            }catch (ClassCastException ce){
            	try{
            		this.issuerNameHash = calculateIssuerNameHash((X500Name)issuerCert.getSubjectDN(), hashAlgorithm);
            	}catch (ClassCastException ce1){
            		try{
            			MessageDigest md = hashAlgorithm.getMessageDigestInstance();
            			md.update(issuerCert.getSubjectX500Principal().getEncoded());
            			this.issuerNameHash = md.digest();
            		}catch(ClassCastException ce2){
            			throw new Exception("Tras varios ClassCastException, nueva ex: "+ce2.getMessage());
            		}
            	}
            }

            this.issuerKeyHash = calculateIssuerKeyHash(issuerCert.getPublicKey(), hashAlgorithm);

            // The serial is assigned only when a non-empty key hash came back; otherwise
            // serialNumber stays null.
            if ((this.issuerKeyHash != null) && (this.issuerKeyHash.length > 0)) {
                this.serialNumber = targetCert.getSerialNumber();
            }
        } catch (Exception cause) {
            String errorMsg = "No se pudo crear el CertID: " + cause.getMessage();
            log.writeTrace(10, errorMsg);

            throw new IllegalArgumentException(errorMsg);
        }
    }
    
    /**
     * Works like the certificate-pair constructor, but the serial is supplied directly. Failures
     * here are rethrown without logging, and the last-resort digest step wraps any Throwable, not
     * only ClassCastException.
     */
    public CertID(AlgorithmID hashAlgorithm, X509Certificate issuerCert, BigInteger serie) throws NoSuchAlgorithmException {
        if (hashAlgorithm == null) {
            throw new IllegalArgumentException("No se pudo crear el CertID. Falta el hash algorithm!");
        }

        if (issuerCert == null) {
            throw new IllegalArgumentException("No se pudo crear el CertID. Falta el issuerCert!");
        }

        if (serie == null) {
            throw new IllegalArgumentException("No se pudo crear el CertID. Falta el serialNumber!");
        }

        try {
            this.hashAlgorithm = hashAlgorithm;

            try{
            	this.issuerNameHash = calculateIssuerNameHash((Name)issuerCert.getSubjectDN(), hashAlgorithm);
            }catch (ClassCastException ce){
            	try{
            		this.issuerNameHash = calculateIssuerNameHash((X500Name)issuerCert.getSubjectDN(), hashAlgorithm);
            	}catch (ClassCastException ce1){
            		try{
            			MessageDigest md = hashAlgorithm.getMessageDigestInstance();
            			md.update(issuerCert.getSubjectX500Principal().getEncoded());
            			this.issuerNameHash = md.digest();
            		}catch(Throwable t){
            			throw new Exception("No se pudo crear el CertID: "+t.getMessage());
            		}
            	}
            }

            this.issuerKeyHash = calculateIssuerKeyHash(issuerCert.getPublicKey(), hashAlgorithm);

            if ((this.issuerKeyHash != null) && (this.issuerKeyHash.length > 0)) {
                this.serialNumber = serie;
            }
        } catch (Exception cause) {
            String errorMsg = "No se pudo crear el CertID: " + cause.getMessage();

            throw new IllegalArgumentException(errorMsg);
        }
    }

    /**
     * Computes both hashes from a Name and a PublicKey. Any exception from either digest ends up
     * in the catch below, even though its message speaks of the key encoding.
     */
    public CertID(AlgorithmID hashAlgorithm, Name issuerName, PublicKey issuerKey, BigInteger serialNumber) throws NoSuchAlgorithmException {
        if (hashAlgorithm == null) {
            throw new IllegalArgumentException("No se pudo crear el CertIDD. Falta el hash algorithm!");
        }

        if (issuerName == null) {
            throw new IllegalArgumentException("No se pudo crear el CertIDD. Falta el issuerName!");
        }

        if (issuerKey == null) {
            throw new IllegalArgumentException("No se pudo crear el CertID. Falta el issuerKey!");
        }

        if (serialNumber == null) {
            throw new IllegalArgumentException("No se pudo crear el CertID. Falta el serialNumber!");
        }

        try {
            this.hashAlgorithm = hashAlgorithm;
            this.issuerNameHash = calculateIssuerNameHash(issuerName, hashAlgorithm);
            this.issuerKeyHash = calculateIssuerKeyHash(issuerKey, hashAlgorithm);
            this.serialNumber = serialNumber;
        } catch (Exception cause) {
            String errorMsg = "No se pudo crear el CertID. Formato de codificación de clave invalido: " + cause.getMessage();
            log.writeTrace(10, errorMsg);

            throw new IllegalArgumentException(errorMsg);
        }
    }

    //Comprueba si este CertID corresponde al emisor, clave y numero de serie indicados
    public boolean isCertIDFor (Name issuerName, PublicKey issuerKey, BigInteger serialNumber) throws NoSuchAlgorithmException {

	//crear el mismo certid pero con los datos indicados
	CertID target = new CertID((AlgorithmID)this.hashAlgorithm.clone(), issuerName, issuerKey, serialNumber);

	// Because equals checks all four fields, a different issuer name, key or serial gives false. A
	// key that cannot be parsed makes the constructor above throw IllegalArgumentException instead
	// of returning false.
	return this.equals(target);
    }

    private static Log log = Util.getLog(CertID.class);


    public void encode(OutputStream os) throws IOException {

        // The cast requires a BAOSInvertido; any other stream raises ClassCastException. The size
        // before writing is kept so that the SEQUENCE length can be measured afterwards.
        BAOSInvertido baosi = (BAOSInvertido) os;
        int tamanoOriginal = baosi.size();

        // Written last field first: the serial, then the key hash bytes and their OCTET STRING
        // header, then the name hash and its header, then the algorithm. Read forward, this yields
        // algorithm, name hash, key hash, serial.
        DerCoder.encodeInt(this.serialNumber, os);
        os.write(this.issuerKeyHash);
        DerCoder.encodeOCT(this.issuerKeyHash.length, os);
        os.write(issuerNameHash);
        DerCoder.encodeOCT(this.issuerNameHash.length, os);
        // Sets absent algorithm parameters to be encoded as NULL on the held AlgorithmID before it
        // writes itself.
        this.hashAlgorithm.encodeAbsentParametersAsNull(true);
        this.hashAlgorithm.encode(os);

        // The bytes added since the start form the SEQUENCE body; for example, 40 bytes of fields
        // get a header with length 40 written in front of them.
        int tamanioCertId = baosi.size() - tamanoOriginal;
        DerCoder.encodeSEQ(tamanioCertId, os);
    }
}

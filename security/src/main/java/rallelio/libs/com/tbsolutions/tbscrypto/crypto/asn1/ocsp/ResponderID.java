/*
 * Identifies an OCSP responder either by its subject name or by a hash of its public key. It also
 * carries the client settings used to reach that responder. The nameMode flag picks the form. In
 * name mode, the encoded bytes from the Base64 constructor take precedence over a Name object in
 * every method that reads either one. isResponderIdFor matches the id against a certificate, and
 * equals and hashCode compare ids. encode and getEncoded write the CHOICE, tagged [1] for a name
 * or [2] for a key hash.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;

public class ResponderID implements Serializable {

    //Atributo para utilizar el "ResponderID.byName"
    private Name name;
    /**
     * Filled only by the String constructor. When non-null it is used instead of name, which then
     * stays null.
     */
    private byte[] nameInBytes = null;
    //Atributo para utilizar el "ResponderID.byKey";
    private byte[] keyHash;
    //Indica si se utiliza byName o byKey
    private boolean nameMode;
    //Ubicación del servidor OCSP
    private String accessLocation;
    //Tiempo de espera para las respuestas del servidor OCSP
    private long timeout;
    //Algoritmo usado para firma
    private String signatureAlgorithm = "sha1WithRSAEncryption";
    //Alias del certificado digital para firma
    private String signatureCertificate;
    //Clave del certificado digital para firma
    private String signatureCertificatePassword;
    //Indica si las peticiones deberán ser firmadas o no
    private boolean signRequests = false;
    //Indica si se va a chequear el nonce
    private boolean verifyNonce = false;
    //Indica si se va a chequear el certificados del servidor OCSP
    private boolean verifyOCSPServerCert = true;
    //Alias que se utiliza en el keystore de configuración del cliente https (si se
    // utiliza una conexión SSL con el servidor OCSP)
		private String ksAlias = null;

	/**
	 * Builds "byName: " plus the decoded name, or "byKey: " plus the hash as text, then appends
	 * the access location when one is set. A key-mode id without a hash yields only the location
	 * part or an empty string.
	 */
	public String toString() {
    String a="";
		if (nameMode) {
      if (nameInBytes!=null) {
              try {
                  // If the stored bytes fail to parse as a Name, the exception is dropped and the
                  // name prefix is left out.
                  a = "byName: " + new Name(nameInBytes).getName();
                  }
              catch(Exception exc) {
                  }
      }
      else
      a = "byName: " + name.toString();
      }
    else if (this.keyHash!=null) {
      a = "byKey: " + Util.toString(this.keyHash);
      }
		if (accessLocation != null) {
      a = a + " access location: " + accessLocation;
      }
		return a;
  }
	
	/**
	 * Devuelve si la ResponderID id corresponde al certificado x509Cert
	 * @param x509Cert
	 * @return true si hay correspondencia, false si no la hay.
	 * @throws NoSuchAlgorithmException
	 * @throws Exception
	 */
	public boolean isResponderIdFor(X509Certificate x509Cert) throws NoSuchAlgorithmException, Exception {
		// Name mode with bytes compares them byte for byte with the certificate subject's encoded
		// form. Without bytes, it builds a Name from the subject DN string and uses Name.equals.
		if (nameMode)
		    if (nameInBytes!=null)
			    return Arrays.equals(nameInBytes, x509Cert.getSubjectX500Principal().getEncoded());
		    else
			    return name.equals(new Name(x509Cert.getSubjectDN().toString()));
		else
			try {
				// Key mode hashes the certificate's public key with SHA-1 through CertID, the same
				// way the PublicKey constructor builds keyHash, so both sides are comparable. Any
				// failure is rethrown as a plain Exception carrying the cause's message.
				return Util.equalsBlock(keyHash, CertID.calculateIssuerKeyHash(x509Cert.getPublicKey(), AlgorithmID.sha1));
			} catch (Exception e) {
				throw new Exception("No se puede calcular el keyHash: "+e.getMessage());
			}
	}

    public String getAccessLocation() {
        return accessLocation;
    }

    public void setAccessLocation(String accessLocation) {
        this.accessLocation = accessLocation;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public String getSignatureCertificate() {
        return signatureCertificate;
    }

    public void setSignatureCertificate(String signatureCertificate) {
        this.signatureCertificate = signatureCertificate;
    }

    public String getSignatureCertificatePassword() {
        return signatureCertificatePassword;
    }

    public void setSignatureCertificatePassword(String signatureCertificatePassword) {
        this.signatureCertificatePassword = signatureCertificatePassword;
    }

    public boolean getSignRequests() {
        return signRequests;
    }

    public void setSignRequests(boolean signRequests) {
        this.signRequests = signRequests;
    }

    public boolean getVerifyNonce() {
        return verifyNonce;
    }

    public void setVerifyNonce(boolean verifyNonce) {
        this.verifyNonce = verifyNonce;
    }

    public boolean getVerifyOCSPServerCert() {
        return verifyOCSPServerCert;
    }

    public void setVerifyOCSPServerCert(boolean verifyOCSPServerCert) {
        this.verifyOCSPServerCert = verifyOCSPServerCert;
    }

    public int hashCode() {
        if (nameMode) {
            if (nameInBytes!=null) return Arrays.hashCode(nameInBytes);
            return name.hashCode();
        }
        return Util.calculateHashCode(keyHash); 
    }
    
    public Name getName() {
        return name;
    }
    
    public byte[] getNameInBytes() {
        return nameInBytes;
    }
    
	public  byte[] getKeyHash() {
		return keyHash;
	}
    
  public boolean equals(Object obj) {
      if (this==obj) return true;
      if (!(obj instanceof ResponderID)) return false;
        ResponderID a = (ResponderID) obj;
      // A name id never equals a key id. In name mode the comparison uses this object's own
      // representation, so an id built from Base64 bytes is compared only with the other's bytes,
      // never with its Name.
      if (this.nameMode!=a.nameMode) return false;
      if (nameMode) {
          if (nameInBytes!=null)
              return Arrays.equals(nameInBytes, a.nameInBytes);
          else
                return name.equals(a.name);
         }
        else 
          if (this.keyHash==null || a.keyHash==null) return false;
          // Two distinct key-mode ids that both lack a hash are unequal; only the identity check
          // at the top returns true for them.
          return Util.equalsBlock(keyHash, a.keyHash);
  }

	public boolean byName() {
		return nameMode;
	}

    public ResponderID() {
        this.keyHash = null;
        this.nameMode = false;
    }
        
    public ResponderID(byte[] keyHash) {
        if (keyHash==null) throw new IllegalArgumentException("No se puede crear el ResponderID a partir de un objeto nulo");
        this.keyHash = keyHash;
        this.nameMode = false;
    }

    /**
     * Any failure while hashing becomes an IllegalArgumentException, so the declared
     * NoSuchAlgorithmException is not thrown from here.
     */
    public ResponderID(PublicKey key) throws NoSuchAlgorithmException {
     try {
        this.keyHash = CertID.calculateIssuerKeyHash(key, AlgorithmID.sha1);
        this.nameMode = false;
     }
     catch(Exception exc) {
          throw new IllegalArgumentException("No se puede crear el ResponderID. Formato de codificacion de la clave invalido: " + exc.getMessage());
     }
    }

    public ResponderID(Name name) {
        if (name==null) throw new IllegalArgumentException("No se puede crear el ResponderID a partir de un objeto nulo");
        this.name = name;
        this.nameMode = true;
    }

    /**
     * Leaves name null, so getName returns null for ids made this way.
     */
    public ResponderID(String nameEncoded) {
        if (nameEncoded==null) throw new IllegalArgumentException("No se puede crear el ResponderID a partir de un objeto nulo");
        this.nameInBytes = BASE64Decoder.decode(nameEncoded);
        this.nameMode = true;
    }

	/**
	 * os must be a BAOSInvertido, since its size is read before and after writing. Content goes
	 * first, then its length, then the tag, matching the reverse order of these encoders. Example:
	 * if size is 10 before and 35 after name.encode, a length of 25 is written and then 0xA1.
	 */
	public void encode(OutputStream os)  throws IOException {
		 int len = ((BAOSInvertido)os).size();
		 if (nameMode) {
			if (nameInBytes!=null) {
				os.write(nameInBytes);
				DerCoder.longitud(((BAOSInvertido)os).size()-len, os);
				os.write(0xA1);
				}
			else {
				name.encode(os);
				DerCoder.longitud(((BAOSInvertido)os).size()-len, os);
				os.write(0xA1);
			}
		 	}
		 else {
		   	// Key mode writes the hash, then an octet string header for its length, then the [2]
		   	// length covering both, then tag 0xA2.
		   	os.write(keyHash);
     		DerCoder.encodeOCT(keyHash.length,os);
     		DerCoder.longitud(((BAOSInvertido)os).size()-len, os);
     		os.write(0xA2);
		 }
	}

  private static void readDefaultState(ObjectInputStream s) throws IOException, ClassNotFoundException {
    s.defaultReadObject();
  }

  private static void writeDefaultState(ObjectOutputStream s) throws IOException {
    s.defaultWriteObject();
  }

  /**
   * Encodes into a fresh BAOSInvertido and returns its bytes. An IOException is rewrapped as a
   * plain Exception with its text.
   */
  public byte[] getEncoded() throws Exception {
    try {
      BAOSInvertido b = new BAOSInvertido();
      this.encode(b);
      return b.toByteArray();
    } catch (IOException ioe) {
      throw new Exception( ioe.toString() );
    }
  }

  public String getKsAlias() {
    return ksAlias;
  }

  public void setKsAlias(String ksAlias) {
    this.ksAlias = ksAlias;
  }
}

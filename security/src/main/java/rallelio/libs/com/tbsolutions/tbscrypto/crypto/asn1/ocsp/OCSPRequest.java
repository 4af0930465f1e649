package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AcceptableResponses;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Nonce;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.ServiceLocator;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AccessDescription;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Holds an OCSP request: the to-be-signed part plus an optional signature, signature algorithm and
 * certificates. The dirty flag is true while the request is unsigned or has changed since it was
 * signed. While it is true, encode() leaves out the signature block and verify(PublicKey,
 * ProviderInfoSet) refuses to run.
 */
public class OCSPRequest {
    
    private String invokingIP;
    /**
     * Only stored and returned here. Encoding always rebuilds the bytes from tbsRequest and never
     * reads this field.
     */
    private byte[] originalRequest; 
    private boolean dirty;
    private TBSRequest tbsRequest;
    private byte[] signature;
    private AlgorithmID signatureAlgorithm;
    private X509Certificate[] certificates;
    private static Log log = Util.getLog(OCSPRequest.class);

    /**
     * Starts unsigned with no tbsRequest. Any delegating method throws NullPointerException until
     * a tbsRequest is present.
     */
    public OCSPRequest(){
        dirty = true;
    }
    
    public OCSPRequest(TBSRequest tbsRequest, AlgorithmID signatureAlgorithm, byte[] signature, X509Certificate[] certificates) {
        
        log.writeTrace(20, "Entrando en el constructor.");
        dirty = true;

        this.tbsRequest = tbsRequest;
        
        // The request counts as signed only when both the algorithm and the signature are given.
        // Otherwise both are dropped, certificates are ignored as well, and the request stays
        // dirty.
        if ((signatureAlgorithm != null) && (signature != null)) {
            this.signatureAlgorithm = signatureAlgorithm;
            this.signature = signature;
            dirty = false;
            // El certificado puede ser nulo
            if (certificates != null)
                this.certificates = certificates;
        }
            
    }

	public int getVersion(){
		// Parses the version's string form as a decimal int. A non-numeric form throws
		// NumberFormatException.
		return new Integer(this.tbsRequest.getVersion().toString()).intValue();
	}

	public void setRequestorName(GeneralName requestorName){
		this.tbsRequest.setRequestorName(requestorName);
		// Any change to the to-be-signed data makes the stored signature stale, so the request is
		// marked dirty again. The other mutators below follow the same rule.
		this.dirty = true;
	}

	public GeneralName getRequestorName(){return this.tbsRequest.getRequestorName();}

	/**Asigna la lista de requests del tbs request.*/
	public void setRequestList(Request[] requestList){
		this.tbsRequest.setRequestList(requestList);
		this.dirty = true;
	}

	public Request[] getRequestList(){return this.tbsRequest.getRequestList();}


	public void addExtension(V3Extension extension){
		this.tbsRequest.addExtension(extension);
		this.dirty = true;
	}

	/**Agrega una extension nonce al tbs request.*/
	public void setNonce(byte[] nonce) {
		Nonce nonceExt = new Nonce(nonce);
		// Goes through addExtension so the request is also marked dirty.
		this.addExtension(nonceExt);
	}

	public byte[] getNonce() {return this.tbsRequest.getNonce();}

	public V3Extension getExtension (String oid) {return this.tbsRequest.getExtension(oid);}

	public boolean removeExtension(String oid){
        boolean isRemoved = this.tbsRequest.removeExtension(oid);
        // Dirty is set only when something was actually removed. Removing an absent OID keeps an
        // existing signature usable.
        if (isRemoved)
            this.dirty = true;

        return isRemoved;
    }

	public void removeAllExtensions(){this.tbsRequest.removeAllExtensions();
                                      this.dirty = true;}

	public Enumeration listExtensions(){return this.tbsRequest.listExtensions();}

	public boolean hasUnsupportedCriticalExtension(){return this.tbsRequest.hasUnsupportedCriticalExtension();}

	public boolean hasExtensions(){return this.tbsRequest.hasExtensions();}

	/**Agrega una extension acepableResponsesExtension al tbs request.*/
	public void setAcceptableResponseTypes(String[] oidAcceptableResponseTypes) {
		AcceptableResponses acceptableResponsesExt = new AcceptableResponses(oidAcceptableResponseTypes);
		this.addExtension(acceptableResponsesExt);
	}

	public String[] getAcceptableResponseTypes() {
        // The cast assumes that whatever extension is stored under this OID is an
        // AcceptableResponses.
        AcceptableResponses arto = 
          (AcceptableResponses) this.getExtension(AcceptableResponses.oid);

        if (arto == null) return null;
        
        return arto.getAcceptableResponseTypes();
    }

	/**
	 * Agrega una extension serviceLocator a la estructura tbsRequest
	 * sin acceso de AuthorityType.
	 * 
	 * @param authInfoIssuer
	 * Nombre del autoridad certificadora.
	 */ 
	public void setServiceLocator(Name authInfoIssuer) {
		this.setServiceLocator(authInfoIssuer, null);
	}

	/**
	 * Agrega una extension serviceLocator a la estructura tbsRequest
	 * con un array de acceso de autoridad certificadora.
	 * 
	 * @param authInfoIssuer
	 * Nombre del autoridad certificadora.
	 * @param bts
	 * Array de AccessDescription. 
	 */ 
	public void setServiceLocator(Name authInfoIssuer, AccessDescription[] bts) {
		ServiceLocator service = new ServiceLocator(authInfoIssuer);
		// A null bts keeps the locator without access descriptions.
		if (bts != null)
			service.setLocator(bts);
		this.addExtension(service);
	}

	public ServiceLocator getServiceLocator() {
        // Returns null when the extension is absent. The cast assumes the stored extension is a
        // ServiceLocator.
        ServiceLocator sl = (ServiceLocator) this.getExtension(ServiceLocator.oid);
		return sl;
	}


    /** Escribe el ocsp request codificado en un OutputStream.
     * @param os El outputStream donde se escribe la peticion.
     * @throws IOException Si ocurre algun error de IO
     */ 
	public void writeTo(OutputStream os) throws IOException {
		log.writeTrace(20, "Entrando en el procedimiento.");

        try {
			// Any encoding failure is rethrown as an IOException that carries only the message, so
			// the original cause is lost.
			os.write(this.getEncoded());
        } catch (Exception E) {
            throw new IOException(E.getMessage());
        }
        
        
    }
    
    /**Firma la peticion usando las llaves del sujeto y el algoritmo especificado.
     * @param signatureAlgorithm El algoritmo de firma.
     * @param key La llave privada del suejeto.
     * @param pis El conjunto de proveedores disponibles en el entorno.
     * @throws NoSuchAlgorithmException Si el algoritmo no es soportado.
     * @throws InvalidKeyException si la llave no es válida.
     * @throws SignatureException Si ocurre un error durante la firma.
     * @throws IOException Si ocurre algun error en el flujo de I/O.
     */
	public void sign(AlgorithmID signatureAlgorithm, PrivateKey key, ProviderInfoSet pis) throws NoSuchAlgorithmException, InvalidKeyException,SignatureException, IOException {
		log.writeTrace(20, "Entrando en el procedimiento.");
        
        // The check runs before any state changes. On this failure the previous algorithm and
        // signature stay untouched.
        if (signatureAlgorithm == null)
            throw new NoSuchAlgorithmException("NO se puede firmar la peticion! No se especifico algoritmo de firma!");
        
        // The algorithm is stored before signing. If signing then fails, the new algorithm is kept
        // but the old signature is not replaced.
        this.signatureAlgorithm = signatureAlgorithm;
        
        Signature signature = this.signatureAlgorithm.getSignatureInstance(pis);
		signature.initSign(key);

        // Only the DER bytes of tbsRequest are signed. Certificates and the signature block are
        // not part of the signed data.
        byte[] toDers = this.getTBSRequestEncoded();

		signature.update(toDers);
		this.signature = signature.sign();

        // El mensaje ya esta firmado.
        this.dirty = false;
	}

    /**Firma la peticion usando las llaves del sujeto y el algoritmo especificado.
     * @param signatureAlgorithm El algoritmo de firma.
     * @param key La llave privada del suejeto.
     * @param providerName El nombre del proveedor a usarse.
     * @throws NoSuchAlgorithmException Si el algoritmo no es soportado.
     * @throws InvalidKeyException si la llave no es válida.
     * @throws SignatureException Si ocurre un error durante la firma.
     * @throws IOException Si ocurre algun error en el flujo de I/O.
     */
	public void sign(AlgorithmID signatureAlgorithm, PrivateKey key, String providerName) throws NoSuchAlgorithmException, InvalidKeyException,SignatureException, IOException {	
        Provider provider = null;
        ProviderInfoSet pis = null;
        ArrayList list = null;
        ProviderInfo pi = null;
        

        // An unknown or null provider name leaves pis null, and the lookup falls back to whatever
        // getSignatureInstance does with no provider set.
        if ((providerName != null) && ((provider = Security.getProvider(providerName)) != null)) {
            pi = new ProviderInfo();
            pi.setProviderName(providerName);
            pi.setProviderClassName(provider.getClass().getName());
            list = new ArrayList();
            list.add(pi);
            pis = new ProviderInfoSet(list);

        }
        this.sign(signatureAlgorithm, key, pis);
    }
    
    /**Firma la peticion usando las llaves del sujeto y el algoritmo especificado.
     * @param signatureAlgorithm El algoritmo de firma.
     * @param key La llave privada del suejeto.
     * @throws NoSuchAlgorithmException Si el algoritmo no es soportado.
     * @throws InvalidKeyException si la llave no es válida.
     * @throws SignatureException Si ocurre un error durante la firma.
     * @throws IOException Si ocurre algun error en el flujo de I/O.
     */
    public void sign(AlgorithmID signatureAlgorithm, PrivateKey key) throws NoSuchAlgorithmException, InvalidKeyException,SignatureException, IOException {
        this.sign(signatureAlgorithm, key, (String) null);
    }
    
    public void setSignature(AlgorithmID signatureAlgorithm, byte[] signature) throws Exception {
        // An empty array is rejected as well as null, because an empty signature can never verify.
        if (signatureAlgorithm == null)
            throw new Exception("NO se puede firmar la peticion! No se especifico algoritmo de firma!");
        else if ((signature == null) || (signature.length == 0))
            throw new Exception("No se puede asignar a la firma un array vacio!");
       
        this.signatureAlgorithm = signatureAlgorithm;
        this.signature = signature;
        
        // The signature is taken as given and is not checked here. The request now encodes and
        // verifies as signed.
        this.dirty = false;

    }
    
    public void setCertificates(X509Certificate[] certificates) {
        // The certificates are not part of the signed data, so a signature stays valid.
        this.certificates = certificates;
    }


    /**Verifica la firma, obteniendo la llave publica del sujeto de algunos de
     * los certificados incluidos en el documento.
     * @param pis El conjunto de proveedores.
     * @return El certificado intermedio o final de la cual se obtuvo la llave publica para verificar la firma.
     * @throws SignatureException Si la firma es invalida.
     * @throws InvalidKeyException Si la llave es invalida.
     * @throws NoSuchAlgorithmException Si el algoritmo no esta implementado en la libreria.
     * @throws Exception Si ocurre algun otro error.
     */
	public X509Certificate verify(ProviderInfoSet pis) throws Exception, SignatureException, InvalidKeyException,NoSuchAlgorithmException {


        log.writeTrace(20, "Entrando en verify.");
        
        X509Certificate cert = null;

        boolean isValid = false;

        // Without certificates there is no key to verify with, so this fails before any
        // cryptographic work is done.
        if ((this.certificates == null) || (this.certificates.length <= 0))
            throw new Exception("NO se puede verificar la peticion. No se incluyeron certificados.");
        
        X509Certificate[] chain = null;
        // When the certificates can be ordered into a chain, only chain[0] is tried. A failure
        // there propagates and the loose certificates are not tried.
        if (((chain = Util.arrangeCertificateChain(certificates, false)) != null) &&
             (chain.length > 0)){
            log.writeTrace(30, "Se puede contruir una cadena de certificacion a partir de los certs incluidos en la misma.");
            // Se verifica con el certificado inicial de la cadena
            this.verify(chain[0].getPublicKey(), pis);
            isValid = true;
            cert = chain[0];
            
        } else {
            log.writeTrace(20, "No se puede verificar la respuesta. No se peude contruir una cadena de certificacion a partir de los certs incluidos en la misma.");
            // Tratar de verificar con la llave publica del primer certificado
            // que logre verificar el mensaje.
            
            for (int i=0; i<this.certificates.length; i++) {
                try {
                    this.verify(this.certificates[i].getPublicKey(), pis);
                    isValid = true;
                    cert = this.certificates[i];
                    break;
                } catch (Exception e) {}
            }

            if (!isValid)
                throw new Exception("Error verificando firma.");
            
        }

        return cert;
    }

    /** Verifica la firma, obteniendo la llave publica del sujeto de algunos de
     * los certificados incluidos en el documento.
     * @return El certificado intermedio o final de la cual se obtuvo la llave publica para verificar la firma.
     * @throws SignatureException Si la firma es invalida.
     * @throws InvalidKeyException Si la llave es invalida.
     * @throws NoSuchAlgorithmException Si el algoritmo no esta implementado en la libreria.
     * @throws Exception Si ocurre algun otro error.
     */
    public X509Certificate verify() throws Exception, SignatureException, InvalidKeyException,NoSuchAlgorithmException {
        return this.verify((ProviderInfoSet) null);
    }
    
    /** Verifica la firma de la peticion.
     * @param pbk La llave publica del emisor de la peticion.
     * @param providerName El nompre del proveedor.
     * @throws SignatureException Si la firma es invalida.
     * @throws InvalidKeyException Si la llave es inválida.
     * @throws NoSuchAlgorithmException Si el algoritmo utilizado no ha sido implementado.
     */    
    public void verify(PublicKey pbk, String providerName) throws SignatureException, InvalidKeyException,NoSuchAlgorithmException {
        
        Provider provider = null;
        ProviderInfoSet pis = null;
        ArrayList list = null;
        ProviderInfo pi = null;

        if ((providerName != null) && ((provider = Security.getProvider(providerName)) != null)) {
            pi = new ProviderInfo();
            pi.setProviderName(providerName);
            pi.setProviderClassName(provider.getClass().getName());
            list = new ArrayList();
            list.add(pi);
            pis = new ProviderInfoSet(list);
        }
        this.verify(pbk, pis);
    }

    /** Verifica la firma de la peticion.
     * @param pbk La llave publica del emisor de la peticion.
     * @throws SignatureException Si la firma es invalida.
     * @throws InvalidKeyException Si la llave es inválida.
     * @throws NoSuchAlgorithmException Si el algoritmo utilizado no ha sido implementado.
     */    
    public void verify(PublicKey pbk) throws SignatureException, InvalidKeyException,NoSuchAlgorithmException {
        this.verify(pbk, (String) null);
    }

    /** Verifica la firma de la peticion.
     * @param pbk La llave publica del emisor de la peticion.
     * @param pis El proveedor deseado.
     * @throws SignatureException Si la firma es invalida.
     * @throws InvalidKeyException Si la llave es inválida.
     * @throws NoSuchAlgorithmException Si el algoritmo utilizado no ha sido implementado.
     */    
	public void verify(PublicKey pbk, ProviderInfoSet pis) throws SignatureException, InvalidKeyException,NoSuchAlgorithmException {
		log.writeTrace(20, "Entrando en el procedimiento.");

        // Dirty means either there is no signature or the data changed after signing. Either way
        // the stored signature cannot match the current encoding.
        if (this.dirty)
            throw new RuntimeException("NO se puede verificar la peticion. Primero debe ser firmada.");
        else if (this.signatureAlgorithm == null)
            throw new NoSuchAlgorithmException("NO se puede verificar la peticion! No se definio el algoritmo de firma.");

        
        Signature signatureInstance = null;

        // Cualquier variante de sha1withrsa se verifica con el algoritmo general.
		if (this.signatureAlgorithm.getImplementationName().toLowerCase().indexOf("sha1withrsa") >= 0) {
			log.writeTrace(20, "Usando algoritmo sha1withrsa (m\u00e1s general).");
			signatureInstance = AlgorithmID.sha1WithRSAEncryption_.getSignatureInstance(pis);
		} else {
			signatureInstance = this.signatureAlgorithm.getSignatureInstance(pis);
		}

		// Key and encoding errors are turned into SignatureException, so callers see a single
		// failure type for them.
		try {
            // Se verifica
			signatureInstance.initVerify(pbk);

            byte[] toDers = this.getTBSRequestEncoded();
            
			signatureInstance.update(toDers);
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}

		if (!signatureInstance.verify(this.signature))
			throw new SignatureException("Error verificando la firma!");
	}

    /**Codifica la peticion en un OutputStream.
     * @param os El OutputStream donde se almacena la peticion
     * @throws IOException Si se produce un error de IO
     */ 
    public void encode(OutputStream os) throws IOException {
        
        log.writeTrace(20, "Entrando en encode de OCSPRequest.");
        
        // The stream is filled back to front: every content is written before its own length and
        // tag. size() minus first is therefore the number of bytes this request has produced so
        // far.
        int first = ((BAOSInvertido) os).size();

        // The optional signature block is encoded only when signed. An unsigned request is encoded
        // as just SEQUENCE { tbsRequest }.
        if (dirty == false) {
            log.writeTrace(20, "la petici\u00f3n esta firmada.");
            if (certificates != null) {
                
                log.writeTrace(20, new StringBuffer().append("hay ").append(certificates.length).append(" certifiados a codificar.").toString());
                
                try {
                    // The loop runs from the last certificate to the first, because writes are
                    // prepended; the first certificate ends up first in the output. Null entries
                    // are skipped.
                    for (int i=certificates.length - 1; i >= 0; i--) {

                        if (certificates[i] != null) {
                            log.writeTrace(20, new StringBuffer().append("antes de codificar el certificado: ").append(certificates[i].getSubjectDN().getName()).toString());
                            os.write(certificates[i].getEncoded());
                        }
                        else
                            log.writeTrace(20, "certificado de la petici\u00f3n es NULO");


                    }
                } catch (CertificateEncodingException cee) {
                    log.writeTrace(10, new StringBuffer().append("No se pudieron a\u00f1adir 1 o m\u00e1s certificados, excepcion: ").append(cee.getMessage()).toString());
                }
                
                // certificates
                log.writeTrace(20, "antes de codificar la cabecera de los certifiados.");

                // The resulting layout is [0] { SEQUENCE { certs } }. The [0] length is taken
                // after the SEQUENCE header is written, so it covers that header too. Example: 500
                // bytes of certs give a 4-byte SEQUENCE header, and [0] then gets length 504.
                DerCoder.encodeSEQ(((BAOSInvertido) os).size() - first, os);
                DerCoder.longitud(((BAOSInvertido) os).size() - first, os);
                os.write(0xA0);
            }

            // Se verifican los datos que se van a colocar
            log.writeTrace(30, new StringBuffer().append("Antes de codificar la firma (signature es nula): ").append(signature == null?"si":"no").toString());
            
            // The signature block is written in reverse as well. Bit string first, then algorithm,
            // so the output order is algorithm, signature, [0] certs.
            if (signature == null)
                throw new IOException("Encontrada firma nula");
            else
               DerCoder.encodeBitString(signature, 0, os); 
           
            if (this.signatureAlgorithm == null)
                throw new IOException("Encontrado signatureAlgorithm nulo");
            else
                this.signatureAlgorithm.encode(os);

            // OPTIONAL SEQUENCE
            DerCoder.encodeSEQ(((BAOSInvertido) os).size() - first, os);
            // Wraps algorithm, signature and certs in SEQUENCE and then an explicit [0] tag.
            // Because sizes are measured from first, the certs block is included.
            DerCoder.longitud(((BAOSInvertido) os).size() - first, os);
            os.write(0xA0);
        }
        log.writeTrace(20, "antes de codificar el tbsRequest.");

        // Written last, so it comes first in the output, ahead of the optional [0] signature
        // block.
        this.tbsRequest.encode(os);

        // SEQUENCE
        DerCoder.encodeSEQ(((BAOSInvertido) os).size() - first, os);

        log.writeTrace(30, "Saliendo de encode de OCSPRequest");
    }

    public int countRequests() {
        return this.tbsRequest.countRequests();
    }

    public int countExtensions() {
        return this.tbsRequest.countExtensions();
    }

    public byte[] getEncoded() throws IOException {
        // A fresh buffer is needed because encode() casts its stream to this type and measures
        // sizes from its start.
        BAOSInvertido baos = new BAOSInvertido();

        this.encode(baos);

        return baos.toByteArray();
    }

    public boolean containsSignature() {
        if (this.signature == null)
            return false;
        else 
            return true;
    }

    public boolean containsCertificates() {
        if ((this.certificates == null) || (this.certificates.length <= 0))
            return false;
        else
            return true;
    }

    public String toString(boolean showDetail) {
        StringBuffer sb = new StringBuffer();
        
        sb.append(this.tbsRequest.toString(showDetail));

        if (this.signatureAlgorithm != null)
            sb.append(new StringBuffer("Algoritmo de firma: ").append(this.signatureAlgorithm).toString());

        if (this.certificates != null)
            sb.append(new StringBuffer("\ncertificados: ").append(this.certificates.length).toString());
        
        return sb.toString();
    }

    public String toString() {
        return this.toString(false);
    }

    public X509Certificate[] getCertifcates() {
        return this.certificates;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    /**
     * These bytes are what sign() signs and what verify() checks against. Encoding must produce
     * the same bytes each time for verification to pass.
     */
    public byte[] getTBSRequestEncoded() throws IOException {
        BAOSInvertido baos = new BAOSInvertido();

        this.tbsRequest.encode(baos);

        return baos.toByteArray();
    }

    public TBSRequest getTBSRequest() {
        return this.tbsRequest;
    }

    public AlgorithmID getSignatureAlgorithm() {
        return this.signatureAlgorithm;
    }

	public void setInvokingIP(String invokingIP) { this.invokingIP = invokingIP; }
	public String getInvokingIP() { return this.invokingIP; }
	
	public void setOriginalRequest(byte[] originalRequest) { this.originalRequest = originalRequest; } 
	public byte[] getOriginalRequest() { return this.originalRequest; }
    
}

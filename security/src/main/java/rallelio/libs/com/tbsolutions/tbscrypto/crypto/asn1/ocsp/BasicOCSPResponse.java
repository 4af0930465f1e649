package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStore;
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
import java.util.Date;
import java.util.GregorianCalendar;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Nonce;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.V3Extension;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogConstants;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;

/** Esta clase representa una respuesta a una petición de comprobación
 * del estado de un conjunto de certificados mediante el protocolo OCSP.
 * La estructura ASN1 de este elemento es:
 *    <pre>
 * <code>
 *  BasicOCSPResponse  STRUCTURED SEQUENCE {        tag: 30
 *      ResponseData               SEQUENCE,    tag: 30
 *      SignatureAlgorithm             AlgorithmID, tag: 30
 *      Bits (Signature Value)          BIT STRING, tag:03
 *   [0] Certificates             EXPLICIT STRUCTURED SEQUENCE OF Certificates OPTIONAL}  tag:a0,30
 *
 *  Certificate             ::=     SEQUENCE {
 *      tbsCertificate          TBSCertificate,tag: 30
 *      signatureAlgorithm      AlgorithmIdentifier,tag: 30
 *      signatureValue          BIT STRING tag: 03   }
 *      </code>
 *  </pre>
 * Esta clase produce una codificación DER de la instancia actual.
 * Esta clase proporciona métodos auxiliares para facilitar la extracción de la respuesta contenida para
 * uno o varios certificados, de los datos de la misma, como información de la validez,
 * nonce etc, y verificar su firma.
 * @see SingleResponse
 *
 */
public class BasicOCSPResponse extends Response{
    // Constante que contiene el tipo asociado a este objeto
    public static final String responseType = new String("1.3.6.1.5.5.7.48.1.1");

    // Logger
    private static Log log = Util.getLog(BasicOCSPResponse.class);
    // elementos que forman este objeto
    private ResponseData responseData;
    private AlgorithmID signatureAlgorithm;
    private byte[] signature;
    /**
     * Certificates lie outside the signed data. For that reason setCertificates does not mark the
     * response unsigned, and replacing them leaves an existing signature valid.
     */
    private X509Certificate[] certificates;
    // nos indica si la respuesta esta firmada o no
    private boolean notSigned = true;

    /** Crea una instancia vacia del objeto.
     */
    public BasicOCSPResponse() {
        super();
        // notSigned stays true until an algorithm and a signature are set together, through the
        // four-argument constructor, sign or setSignature. Every setter that changes ResponseData
        // sets it back to true, because the signature covers only the ResponseData encoding. While
        // it is true, getEncoded returns null and every verify overload throws.
        notSigned = true;
    }

    /** Crea una instancia de la clase BasicOCSPResponse a partir de
     *  sus partes
     */
    public BasicOCSPResponse(ResponseData rd, AlgorithmID ai, byte[] sign,
                             X509Certificate[] cert) {
        // this() sets notSigned to true first, so a response built without a signature stays
        // unsigned.
        this();
        responseData = rd;
        // The algorithm and the signature are taken only as a pair. If either is null, both are
        // ignored and the response stays unsigned. cert is dropped as well, since it is read only
        // inside this branch.
        if (ai != null && sign != null) {
            log.writeTrace(30,
                           "firma vale: " + Util.toString(sign) +
                           LogConstants.LS + "algID vale: " + ai.toString());
            signatureAlgorithm = ai;
            signature = sign;
            notSigned = false;
            if (cert != null) {
                certificates = cert;
            }
        }
    }

    /**
     * Devuelve una representación textual de la respuesta: los datos de la respuesta,
     * el algoritmo de firma y el número de certificados incluidos.
     * @param verbose no se utiliza
     * @return representación textual
     */
    public String toString(boolean verbose) {
        StringBuffer buffer = new StringBuffer();
        // responseData must be non-null. A null signatureAlgorithm prints as "null", and only the
        // number of certificates is printed, not the certificates themselves.
        buffer.append(responseData.toString() + LogConstants.LS);
        buffer.append(signatureAlgorithm + LogConstants.LS);
        if (certificates != null) {
            buffer.append(certificates.length + LogConstants.LS);
        }
        return buffer.toString();
    }

    public String toString() {
        return toString(false);
    }

    /**
    * Devuelve la respuesta para un certificado presente en el objeto
    * @param cid objeto <tt>CertID</tt> que identifica al certificado
    * @return objeto <tt>SingleResponse</tt> con la respuesta para el
    * certificado indicado por el parámetro o nulo en caso de que no exista
    * respuesta asociada a ese certificado
    */
    public SingleResponse getCertificateResponse(CertID cid) {
        if (responseData == null) {
            return null;
        } else {
            return responseData.getCertificateResponse(cid);
        }
    }

    /** Devuelve la respuesta (al protocolo OCSP) de un
     *  certificado contenido en este objeto.
     * @param idCert certificado para el cual se pide su estado.
     * @param idCACert certificado de la autoridad de certificación que lo emitió.
     * @param generalName nombre general utilizado para localizar la respuesta.
     * @return objeto <tt>SingleResponse</tt> con la respuesta para el
     * certificado indicado o nulo si no existe esa respuesta.
     */
    public SingleResponse getCertificateResponse(X509Certificate idCert,
                                                 X509Certificate idCACert,
                                                 GeneralName generalName) throws
            Exception {
        if (responseData == null) {
            return null;
        } else {
            return responseData.getCertificateResponse(idCert, idCACert, generalName);
       }
    }


    /**
    * Devuelve el número de respuestas a certificado contenidas en
    * este objeto
    * @return número de respuestas a certificado
    */
    public int countSingleResponses() {
        if (responseData == null) {
            return 0;
        } else {
            return responseData.countSingleResponses();
        }
    }

    /**
    * Devuelve el número de extensiones contenidas en el atributo
    * ResponseData del objeto
    * @return número de extensiones
    * @see ResponseData
    * @see SingleResponse
    */
    public int countExtensions() {
        if (responseData == null) {
            return 0;
        }
        return responseData.countExtensions();
    }

    /**
    * Establece el nonce a la respuesta firmada
    * @param nonceData array de bytes que contiene el nonce
    */
    public void setNonce(byte[] nonceData) {
        if (responseData != null) {
            responseData.addExtension(new Nonce(nonceData));
            // Adding the nonce changes ResponseData, so the response has to be signed again.
            // Without ResponseData the nonce is dropped and the signed state is left unchanged.
            notSigned = true;
        }
    }

    /**
    * Obtiene el nonce de la respuesta.  Cuando se
    * recibe una respuesta firmada se puede comprobar
    * si el nonce contenido coincide con el enviado.
    * @return array de bytes con el nonce, o nul si el
    * nonce no existe en la respuesta
    */
    public byte[] getNonce() {
        if (responseData == null) {
            return null;
        }
        return responseData.getNonce();
    }

    /**
    * Devuelve un array con todas las respuestas a certificado recogidas
    * en este objeto.
    * @return array de objetos <tt>SingleResponse</tt> con cada una de las respuestas
    * a certificado.
    */
    public SingleResponse[] getSingleResponses() {
        // This method requires responseData to be set, because it makes no null check itself.
        // checkValidity calls it directly and so has the same requirement.
        return responseData.getSingleResponses();
    }

    /** Devuelve la codificación DER del objeto ResponseData de la instancia.  Este método
     *  devolver una representación que luego podrá ser firmada.  Es similar
     *  al método {@link ResponseData#encode encode(...)} de la clase ResponseData, pero se ha añadido este
     *  método como una conveniencia para la firma.
     */
    public byte[] getTBSResponseData() throws IOException {
        BAOSInvertido content = new BAOSInvertido();
        // These bytes are exactly what sign signs and what verify checks. Any change in how
        // ResponseData encodes makes existing signatures fail. responseData must be set.
        responseData.encode(content);
        return content.toByteArray();
    }

    /**
    * Devuelve la codificación DER de este objeto.
    * @return array de bytes con la codificación DER de esta clase, o nulo
    * si la respuesta no está firmada.
    */
    public byte[] getEncoded() throws IOException {
        if (!notSigned) {
            BAOSInvertido baos = new BAOSInvertido();
            this.encode(baos);
            return baos.toByteArray();
        } else {
            return null;
        }
    }

    /**
    * Devuelve los certificados contendios en la respuesta
    * @return certificados incluidos en la respuesta o nulo si no hay ningún certificado incluido.
    */
    public java.security.cert.X509Certificate[] getCertificates() {
        return certificates;
    }

    /** Codifica en DER una representación de esta clase.
     */
    public void encode(OutputStream os) throws IOException {
        log.writeTrace(30, "Entrando en encode de BasicOCSPResponse");
        // This encoder writes back to front. Each field is written before its own header, and the
        // fields of the SEQUENCE are written in reverse order, so the stream must be a
        // BAOSInvertido; any other OutputStream fails on this cast. lngTotal records the size on
        // entry so that every length counts only the bytes this call adds, which lets the encoding
        // go into a buffer that already holds data.
        int lngTotal = ( (BAOSInvertido) os).size();

        // componemos los datos de certificados:
        // todos los certificados se escriben de forma seguida
        if (certificates != null) {
            try {
                // Certificates are written from last to first because the stream is filled in
                // reverse. The encoded SEQUENCE then lists them in array order.
                for (int i = certificates.length - 1; i >= 0; i--) {
                    os.write(certificates[i].getEncoded());
                }
            } catch (CertificateEncodingException cee) {
                log.writeTrace(10,
                               "Error codificando los certificados: " +
                               cee.getMessage());
            }
            // definimos el tipo que identifica al conjunto de campos
            DerCoder.encodeSEQ( ( (BAOSInvertido) os).size() - lngTotal, os);
            // hacemos el tag de contexto. Este tipo lleva introducida la suma de 160 en binario.
            DerCoder.longitud( ( (BAOSInvertido) os).size() - lngTotal, os);
            os.write( (byte) (160)); // almacena la etiqueta a0
        }
        // codificamos ahora datos de la firma
        DerCoder.encodeBitString(signature, 0, os);
        signatureAlgorithm.encode(os);
        // codificamos los datos a firmar
        responseData.encode(os);

        // finalmente definimos el tipo global que contendrá todo lo demás
        DerCoder.encodeSEQ( ( (BAOSInvertido) os).size() - lngTotal, os);
        log.writeTrace(30, "Saliendo de encode de BasicOCSPResponse");

    }

    /** Indica si el periodo de tiempo se puede considerar válido o no para esta respuesta
     * de forma que si queremos comprobar el estado de un certificado a una cierta fecha, y
     * el periodo de validez de esta respuesta no cubre dicha fecha la validación no tendría
     * significad. El periodo de validez de la respuesta viene contenido en cada uno de los objetos
     * SingleResponse
     * @return boolean si el periodo es válido o no.
     * @see SingleResponse
     */
    public boolean checkValidity() {
        log.writeTrace(30, "Entrando a checkValidity()");
        boolean boolReturn = checkValidity(new GregorianCalendar().getTime());
        log.writeTrace(30, "Saliendo de checkValidity()");
        return boolReturn;
    }

    /** Indica si el periodo de tiempo se puede considerar válido o no para esta respuesta
     * de forma que si queremos comprobar el estado de un certificado a una cierta fecha, y
     * el periodo de validez de esta respuesta no cubre dicha fecha la validación no tendría
     * significado. El periodo de validez de la respuesta viene contenido en cada uno de los objetos
     * SingleResponse
     * @param objDateValidation Fecha de validación
     * @return boolean Si el periodo es válido o no.
     * @see SingleResponse
     */
     public boolean checkValidity(java.util.Date objDateValidation) {
        log.writeTrace(30,
                       "Entrando a checkValidity(Date objDateValidation)");
        boolean boolValidityCheck = true;
        // A null date means the current time, the same as the no-argument overload.
        if (objDateValidation == null) {
            objDateValidation = new GregorianCalendar().getTime();
        }
        java.util.Date objExpireDate;
        SingleResponse[] arraySR = getSingleResponses();
        // The check fails as soon as one SingleResponse is outside its window. That happens when
        // the validation date is later than nextUpdate, or when thisUpdate is later than the
        // validation date. A missing nextUpdate removes the upper bound. Both tests use the strict
        // after(), so a date equal to thisUpdate or nextUpdate still counts as valid. An empty
        // list returns true, and thisUpdate must be non-null.
        for (int i = 0; i < arraySR.length; i++) {
            objExpireDate = arraySR[i].getNextUpdate();
            // comprobamos si se ha caducado la respuesta
            if ( (objExpireDate != null && objDateValidation.after(objExpireDate)) ||
                arraySR[i].getThisUpdate().after(objDateValidation)) {
                boolValidityCheck = false;
                log.writeTrace(30,
                               "Respuesta OCSP con intervalo de validez no valido");
                break;
            } else {
                if (objExpireDate != null) {
                    log.writeTrace(30,
                                   "Respuesta OCSP valida si no se ha emitido ninguna nueva");
                } else {
                    if (objExpireDate == null) {
                       log.writeTrace(30,
                                      "Respuesta OCSP valida, no tiene fecha de proxima actualizacion luego siempre estara actualizada");
                   }
                }
            }
        }
        log.writeTrace(30,
                       "Saliendo de checkValidity(Date objDateValidation)");
        return (boolValidityCheck);
    }

    /** Realiza la comprobación de que la firma de la respuesta se corresponde
     * con la clave pública de alguno de los certificados incluidos en la respuesta.
     * @param k ProviderInfoSet del proveedor de firma, o nulo para usar el proveedor por defecto.
     * @throws NoSuchAlgorithmException Excepcion en la verificacion
     * @throws InvalidKeyException Excepcion en la verificacion
     * @throws SignatureException Excepcion en la verificacion
     * @throws Exception si no hay certificados o ninguno verifica la firma
     * @return el primer certificado de la cadena de certificacion si se ha podido construir,
     * o el primer certificado que ha verificado la firma
     * @see X509Certificate
     * @see PublicKey
     */
    public X509Certificate verify(ProviderInfoSet k) throws NoSuchAlgorithmException, InvalidKeyException,
            SignatureException, Exception {
        log.writeTrace(20,
                       "Entrando en verify() ...");
        X509Certificate result = null;
        // Only the certificates embedded in the response are tried. A response without them always
        // throws here; verify(PublicKey) takes a key from elsewhere.
        if (certificates != null && certificates.length > 0) {
            for (int i=0; i<certificates.length; i++){
                log.writeTrace(20, "Asunto del cert: " + i +
                               certificates[i].getSubjectDN().getName());
            }
            // se intenta construir la cadena de certificacion con los certificados incluidos en la respuesta
            X509Certificate[] chain = Util.arrangeCertificateChain(certificates, false);
            // When a chain can be built, only the key of chain[0] is tried. A failing verification
            // propagates from here, and the per-certificate fallback below is not attempted.
            if (chain!=null && chain.length>0) {
               // Si se ha creado la cadena, se verifica con la clave pública del primer certificado.
               log.writeTrace(30, "Contruida la cadena de certificacion a partir de los certs incluidos en la respuesta.");
               PublicKey k1 = chain[0].getPublicKey();
               verify(k1, k);
               result = chain[0];
            } else {
               // Si no se ha podido contruir la cadena se prueba con cada certificado de la lista
               log.writeTrace(20, "No se puede verificar la respuesta. No se peude contruir una cadena de certificacion a partir de los certs incluidos en la respuesta.");
               // Each certificate's key is tried in array order, and every exception is swallowed.
               // The first certificate whose key verifies becomes the result. If none verifies, a
               // single generic exception is thrown without the individual causes.
               for (int i=0; i<certificates.length; i++) {
                  try {
                     PublicKey k1 = certificates[i].getPublicKey();
                     verify(k1, k);
                     // el primero que verifica la firma es el resultado
                     result = certificates[i];
                     break;
                  } catch (Exception ex){
                     // se prueba con el siguiente certificado
                  }
               }
               if (result==null){
                  throw new Exception ("Signature verification error.");
               }
            }
        } else {
          throw new Exception ("No se puede verificar la respuesta. no se incluyeron certificados.");
        }
        return result;
    }

    /** Realiza la comprobación de que la firma de la respuesta se corresponde
     * con su clave pública, sin conocer el proveedor y se devuelve el certificado
     * que ha sido capaz de verificar la firma.
     * @throws NoSuchAlgorithmException Excepcion en la verificacion
     * @throws InvalidKeyException Excepcion en la verificacion
     * @throws SignatureException Excepcion en la verificacion
     * @throws Exception Excepcion generica
     * @return Certificado
     * @see X509Certificate
     * @see PublicKey
     */
    public X509Certificate verify() throws NoSuchAlgorithmException, InvalidKeyException,
            SignatureException, Exception {
      return verify((ProviderInfoSet)null);
    }

    /**
    * Verifica la firma de la respuesta.
    * @param publicKey clave pública del certificado firmante.
    * @param k ProviderInfoSet del proveedor de firma, o nulo para usar el proveedor por defecto.
    * @throws NoSuchAlgorithmException Excepcion en la verificacion
    * @throws InvalidKeyException Excepcion en la verificacion
    * @throws SignatureException Excepcion en la verificacion
    * @throws IOException Excepcion IO
    */
    public void verify(PublicKey publicKey, ProviderInfoSet k) throws SignatureException, NoSuchAlgorithmException,
                    InvalidKeyException, java.io.IOException {
        log.writeTrace(20,
                       "Entrando en verify(publicKey, string) ...");
        if (notSigned) {
            log.writeTrace(10, "Respuesta no firmada!!!");
            throw new SignatureException("Respuesta no firmada!");
        }
        log.writeTrace(30, "Respuesta firmada");
        // si no indicamos proveedor utilizaremos el por defecto
        Signature s = signatureAlgorithm.getSignatureInstance(k);
        // getTBSResponseData encodes ResponseData again on each call, so the data is encoded twice
        // here: once for the log and once for the update.
        log.writeTrace(20,
                       "Datos firmados BASE64: " +
                       BASE64Encoder.encode(getTBSResponseData()));
        // A new Signature instance is used on each call, so verify can be repeated. The check is
        // against the signature stored in this object.
        s.initVerify(publicKey);
        s.update(getTBSResponseData());
        if (!s.verify(signature)) {
            throw new SignatureException("Error de verificaci\u00f3n de firma!");
        }
    }

    /**
    * Verifica la firma de la respuesta.
    * @param publicKey clave pública del certificado del firmante.
    * @param sProvider nombre del proveedor de firma, o nulo para usar el proveedor por defecto.
    * @throws NoSuchAlgorithmException Excepcion en la verificacion
    * @throws InvalidKeyException Excepcion en la verificacion
    * @throws SignatureException Excepcion en la verificacion
    * @throws java.io.IOException Excepcion IO
    */
    public void verify(PublicKey publicKey, String sProvider) throws SignatureException, NoSuchAlgorithmException,
                    InvalidKeyException, java.io.IOException {
       ProviderInfoSet k = null;
       // si no indicamos proveedor utilizaremos el por defecto
       Provider objProvider = null;
       // A provider name that is not registered is not an error. k stays null and the default
       // provider is used, the same as passing null.
       if (sProvider != null) {
          objProvider = Security.getProvider(sProvider);
          if (objProvider != null) {
             ProviderInfo pi = new ProviderInfo();
             pi.setProviderName(sProvider);
             pi.setProviderClassName(objProvider.getClass().getName());
             ArrayList pis = new ArrayList();
             pis.add(pi);
             k = new ProviderInfoSet(pis);
          }
       }
       verify(publicKey, k);
    }

    /**
    * Verifica la firma de la respuesta con el proveedor por defecto.
    * @param publicKey clave pública del certificado del firmante.
    * @throws NoSuchAlgorithmException Excepcion en la verificacion
    * @throws InvalidKeyException Excepcion en la verificacion
    * @throws SignatureException Excepcion en la verificacion
    * @see PublicKey
    * @throws java.io.IOException Excepcion IO
    */
    public void verify(PublicKey publicKey) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException,
                                            java.io.IOException {
        verify(publicKey, (String)null);
    }


     /** Añade una extensión a la respuesta.  Tras añadirla la respuesta
      * queda marcada como no firmada.
      * @param extension extensión a añadir.
      */
     public void addExtension(V3Extension extension) {
         // Without ResponseData the extension is dropped and the signed state is left as it was.
         if (responseData != null) {
             responseData.addExtension(extension);
             notSigned = true; // para que haya que volver a firmala
        }
     }

    /**
    * Establece el identificador del firmante de la respuesta.
    * @param rId Identificador del respondedor OCSP
    */
    public void setResponderID(ResponderID rId) {
        // As with the other ResponseData setters, this does nothing without ResponseData.
        // Otherwise any change invalidates the current signature.
        if (responseData != null) {
            responseData.setResponderID(rId);
            notSigned = true;
        }
    }

    /**
    * Establece fecha de produccion de la respuesta.
    * @param pDate Fecha de produccion
    */
    public void setProducedAt(java.util.Date pDate) {
        if (responseData != null) {
            responseData.setProducedAt(pDate);
            notSigned = true;
        }
    }

    /**
    * Establece las respuestas a certificado recogidas en el objeto.
    * @param responses array con objetos <tt>SingleResponse</tt>
    * con las respuestas a certificado.
    */
    public void setSingleResponses(SingleResponse[] responses) {
        if (responseData != null) {
            responseData.setSingleResponses(responses);
            notSigned = true;
        }
    }

    /**
     * Obtiene el identificador del firmante de la respuesta.
     * @return Identificador del respondedor OCSP
     */
    public ResponderID getResponderID () {
      if (responseData == null) {
        return null;
      } else {
        return responseData.getResponderID ();
      }
    }

    /**
    *  Obtiene la fecha de creación de la respuesta.
    * @return fecha de creación
    */
    public java.util.Date getProducedAt() {
        if (responseData == null) {
            return null;
        }
        return responseData.getProducedAt();
    }

    /**
    * Obtiene la versión de los datos de la respuesta.
    * @return versión, o nulo si no hay datos de respuesta
    */
    public BigInteger getVersion() {
        if (responseData == null) {
            return null;
        }
        return responseData.getVersion();
    }

    /**
     * Indica si la respuesta contiene algún certificado.
     * @return Si incluye certificado
     */
     public boolean containsCertificates() {
       if (certificates!=null && certificates.length>0) {
         return true;
       } else {
         return false;
       }
     }

    /**
     * Devuelve el algoritmo de firma utilizado para firmar la respuesta.
     * @return Instancia de la clase AlgorithmID con los datos del algoritmo de firma
     */
    public AlgorithmID getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /**
     * Devuelve el valor de la firma hecha por el OCSP.
     * @return firma
     */
    public byte[] getSignature() {
       return signature;
    }

    /** Devuelve el tipo de respuesta.
     * @return tipo de respuesta
     */
    public String getResponseType() {
       return responseType;
    }

    /**
     * Establece los certificados incluidos en la respuesta
     * @param certs certificados a incluir
     */
    public void setCertificates(X509Certificate[] certs) {
      certificates = certs;
    }

    /**
     * Firma los datos de la respuesta.
     * @param ai AlgorithmID del algoritmo de firma
     * @param pk Clave privada para firmar
     * @param k ProviderInfoSet del proveedor de firma
     * @throws NoSuchAlgorithmException Excepcion en sign
     * @throws InvalidKeyException Excepcion en sign
     * @throws SignatureException Excepcion en sign
     * @throws Exception Excepcion generica
     */
    public void sign(AlgorithmID ai, PrivateKey pk, ProviderInfoSet k) throws
            NoSuchAlgorithmException, InvalidKeyException, SignatureException, Exception {
        log.writeTrace(20, "Entrando en sign ...");
        if (ai == null) {
            throw new Exception("No se puede firmar la respuesta! No se especifico el algoritmo de firma!");
        }
        signatureAlgorithm = ai;
        Signature s = signatureAlgorithm.getSignatureInstance(k);
        s.initSign(pk);
        // Definimos los datos que se van a firmar
        log.writeTrace(20, "Datos a firmar: " + Util.toString(getTBSResponseData()));
        s.update(getTBSResponseData());
        signature = s.sign();
        // Besides setSignature and the four-argument constructor, this is the only place where the
        // response becomes signed. That happens only after sign() has returned a value.
        notSigned = false;
    }

    public void sign(AlgorithmID ai, PrivateKey pk, String sPrv) throws NoSuchAlgorithmException, InvalidKeyException,
                    SignatureException, Exception {
        ProviderInfoSet k = null;
        // si no indicamos proveedor utilizaremos el por defecto
        Provider objProvider = null;
        // As in verify, an unregistered provider name falls back silently to the default provider.
        if (sPrv != null) {
           objProvider = Security.getProvider(sPrv);
           if (objProvider != null) {
              ProviderInfo pi = new ProviderInfo();
              pi.setProviderName(sPrv);
              pi.setProviderClassName(objProvider.getClass().getName());
              ArrayList pis = new ArrayList();
              pis.add(pi);
              k = new ProviderInfoSet(pis);
           }
        }
        sign(ai, pk, k);
    }

    public void sign(AlgorithmID ai, PrivateKey pk) throws NoSuchAlgorithmException, InvalidKeyException,
                    SignatureException, Exception {
         sign(ai, pk, (String)null);
    }

    /**
     * Establece una firma ya realizada para la respuesta.
     * @param algID AlgorithmID del algoritmo de firma
     * @param sign byte[] de la firma
     * @throws Exception si falta el algoritmo o la firma esta vacia
     */
    public void setSignature(AlgorithmID algID, byte[] sign) throws Exception{
            if (algID == null) {
                throw new Exception(
                        "No se puede firmar la respuesta! No se especifico el algoritmo de firma!");
            }
            // Only null and empty are rejected. The bytes are not checked against ResponseData, so
            // a signature that does not match is accepted here and fails only later in verify.
            if (sign == null || sign.length == 0) {
              throw new Exception (
                "No se puede establecer como firma valida un array bytes vacio!");
            }
            signatureAlgorithm = algID;
            signature = sign;
            notSigned = false;
    }

    /**
     * This method checks only producedAt against the window from objDateRef1 minus 10 minutes to
     * objDateRef2 plus 10 minutes; thisUpdate and nextUpdate are not looked at. It then checks the
     * signature with the given certificate's key and the default provider, but only if the window
     * check passed. A null objDateRef2 leaves the window open above. A failed check returns false
     * instead of throwing. objDateRef1, producedAt and objResponseOCSPCertificate must be
     * non-null, because they are used outside any try.
     */
    public boolean verifyOCSPResponseSignatureAndCheckValidPeriodForAdES(X509Certificate objResponseOCSPCertificate,
                                                                         Date objDateRef1,
                                                                         Date objDateRef2) {
       boolean boolValid = true;
       Date objDateTmp;
       Date objOCSPResponseProducedAt = getProducedAt();
       // consideraremos que el reloj al margen de la hora oficial adelanta o atrasa menos de 10 minutos
       long lngOCSPResponseGraceTime            = 600000L;
       Date objOCSPResponseGraceTime            = new Date(lngOCSPResponseGraceTime);
       // 600000 ms is 10 minutes. With objDateRef1 at 12:00:00 the lower bound becomes 11:50:00,
       // so a producedAt of 11:55 passes and one of 11:49 fails.
       Date objDateRef1FixedForOCSPGraceTime    = new Date(objDateRef1.getTime()-objOCSPResponseGraceTime.getTime());
       // verificamos ahora que la fecha de la respuesta se encuentra entre objDateRef1 y objDateRef2,
       // teniendo en cuenta el periodo de gracia
       log.writeTrace(30, "El periodo de gracia de la respuesta OCSP lo consideramos: " +
                      objOCSPResponseGraceTime.getTime() +
                      " milisegundos, esto es para evitar peque\u00f1as desincron\u00edas entre relojes de distintas m\u00e1quinas");

       // The lower check runs in two steps. Being earlier than objDateRef1 only logs. The response
       // fails only if it is also earlier than objDateRef1 minus the grace time. before() is
       // strict, so a producedAt exactly at the shifted bound passes.
       if (objOCSPResponseProducedAt.before(objDateRef1)) {
          log.writeTrace(30, "La fecha de produccion de la respuesta OCSP (" +
                         objOCSPResponseProducedAt + ") es anterior a " +
                         "la fecha del sello de tiempo incluida en AdES-T (" + objDateRef1 +
                         "), esto es erroneo ya que significa que no sabemos si " +
                         "cuando se puso el sello de tiempo hab\u00eda una respuesta OCSP posterior a esta (en la que el certificado podria estar revocado), no " +
                         "obstante, vamos a realizar otra comprobacion, vamos a comprobar si esto no puede haber sido debido al tiempo de gracia de la " +
                         "respuesta OCSP, en cuyo caso la daremos por valida");

          // se da la respuesta por buena si su fecha es al menos objDateRef1FixedForOCSPGraceTime
          if (objOCSPResponseProducedAt.before(objDateRef1FixedForOCSPGraceTime)) {
            boolValid = false;
            log.writeTrace(10, "La fecha de produccion de la respuesta OCSP (" +
                           objOCSPResponseProducedAt + ") es " +
                           "anterior a la fecha del sello de tiempo incluida en AdES-T menos el tiempo de gracia (" +
                           objDateRef1FixedForOCSPGraceTime + "), esto es erroneo ya que significa que no sabemos si " +
                           "cuando se puso el sello de tiempo hab\u00eda una respuesta OCSP posterior a " +
                           "esta (en la que el certificado podria estar revocado), por lo que despues de esta segunda comprobacion damos la respuesta " +
                           "OCSP por invalida");
          } else {
            log.writeTrace(30, "La fecha de produccion de la respuesta OCSP (" +
                           objOCSPResponseProducedAt + ") es " +
                           "posterior a la fecha del sello de tiempo incluida en AdES-T menos el tiempo de gracia (" +
                           objDateRef1FixedForOCSPGraceTime + "), por lo que despues de esta segunda comprobacion damos de momento la respuesta OCSP por valida");
          }
       }

       if (boolValid) {
          if (objDateRef2!=null) {
            if (objOCSPResponseProducedAt.after(objDateRef2)) {
              // cota superior ampliada con el periodo de gracia
              objDateTmp = new Date(objDateRef2.getTime()+objOCSPResponseGraceTime.getTime());
              log.writeTrace(30, "La fecha de produccion de la respuesta OCSP (" +
                             objOCSPResponseProducedAt + ") es posterior " +
                             "a la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 (" + objDateRef2 +
                             "), esto es erroneo ya que el sello de " +
                             "tiempo (da igual el tipo 1 o el tipo 2) se debe hacer sobre la referencia de la respuesta OCSP, por lo que la respuesta OCSP " +
                             "debe haber sido obtenida antes de hacer el sello, sino es asi podria darse el caso de que el certificado no estuviese revocado " +
                             "en la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 pero que si estuviese revocado en la respuesta OCSP " +
                             "actual, no obstante, vamos a realizar otra comprobacion, vamos a comprobar si esto no puede haber sido debido al tiempo de " +
                             "gracia de la respuesta OCSP, en cuyo caso la daremos por valida");
              if (objOCSPResponseProducedAt.after(objDateTmp)) {
                boolValid = false;
                log.writeTrace(10, "La fecha de produccion de la respuesta OCSP (" +
                               objOCSPResponseProducedAt + ") es posterior " +
                               "a la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 mas el tiempo de gracia (" +
                               objDateTmp + "), esto es erroneo ya que el sello de tiempo (da igual el tipo 1 o el tipo 2) se debe hacer sobre la referencia de la " +
                               "respuesta OCSP, por lo que la respuesta OCSP debe haber sido obtenida antes de hacer el sello, sino es asi podria darse " +
                               "el caso de que el certificado no estuviese revocado en la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 " +
                               "pero que si estuviese revocado en la respuesta OCSP actual, por lo que despues de esta segunda comprobacion damos la " +
                               "respuesta OCSP por invalida");
              } else {
                log.writeTrace(30, "La fecha de produccion de la respuesta OCSP (" +
                               objOCSPResponseProducedAt + ") es " +
                               "anterior a la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 mas el tiempo de gracia (" +
                               objDateTmp + "), por lo que despues de esta segunda comprobacion damos de momento la respuesta OCSP por valida");
              }
            } else {
              log.writeTrace(30, "La fecha de produccion de la respuesta OCSP (" +
                             objOCSPResponseProducedAt + ") es " +
                             "anterior a la fecha del sello de tiempo incluida en AdES-X-LONG-TYPE1orTYPE2 (" + objDateRef2 + "), por lo que " +
                             "damos de momento la respuesta OCSP por valida");
            }
         } else {
            log.writeTrace(30, "No existe una fecha posterior a la fecha de produccion de la respuesta OCSP (" +
                           objOCSPResponseProducedAt + ") para realizar la comprobacion del periodo por la cota superior, por lo que damos de " +
                           "momento la respuesta OCSP por valida");
         }
      }

      if (boolValid) {
         // si el periodo es valido verificamos que la firma es correcta
         log.writeTrace(30, "Validado correctamente el periodo de la respuesta OCSP, pasamos a verificar su firma");
         PublicKey objPublicKey = objResponseOCSPCertificate.getPublicKey();
         if (objPublicKey == null) {
            boolValid = false;
            log.writeTrace(10, "El certificado para verificar la respuesta OCSP no posee clave publica");
         } else {
            try {
               verify(objPublicKey);
               log.writeTrace(30, "Firma de la respuesta OCSP verificada correctamente");
            } catch (Throwable t) {
               boolValid = false;
               log.writeTrace(30, "Firma de la respuesta OCSP incorrecta, respuesta invalida: " + TBSException.getStackTrace(t));
            }
         }
      }
      return boolValid;
   }

   public boolean checkValidityAndVerify(TbscryptoKS objTbscryptoKS) {
      // The validation date is the current time.
      return (checkValidityAndVerify(objTbscryptoKS, new GregorianCalendar().getTime()));
   }

   public boolean checkValidityAndVerify(TbscryptoKS objTbscryptoKS,
                                         Date        objDateValidation) {
      // A null keystore returns false before anything is logged.
      if (objTbscryptoKS==null) {return false;}
      log.writeTrace(30,
                     "Entrando a checkValidityAndVerify(TbscryptoKS)");
      X509Certificate[] arrayOCSPResponseSigner = null;
      try {
         // obtenemos los certificados del firmante segun el ResponderID sea por nombre o por hash de clave
         if (getResponderID().byName()) {
            arrayOCSPResponseSigner = objTbscryptoKS.findAllCertificatesWithSubject(getResponderID().getName().getName());
         } else {
            arrayOCSPResponseSigner = objTbscryptoKS.findAllCertificatesWihtSKI(getResponderID().getKeyHash());
         }
         if (arrayOCSPResponseSigner!=null && arrayOCSPResponseSigner.length!=0) {
            boolean        boolCertificateIsRevoked;
            // Each candidate certificate is tried with the same validation date. true here means
            // the response passed both the period check and the signature check with that
            // certificate, and the first such certificate is enough.
            for (int i=0; i<arrayOCSPResponseSigner.length; i++) {
               boolCertificateIsRevoked = checkValidityAndVerify(arrayOCSPResponseSigner[i],
                                                                 objDateValidation);
               if (boolCertificateIsRevoked) {
                  return true;
               }
            }
            return false;
         } else {
            return false;
         }
      } catch (Exception ex2) {
         return false;
      }
   }
   
   public boolean checkValidityAndVerify(KeyStore objKeyStore,
                                         String    sCertificateOCSPResponseSignerAlias) {
      log.writeTrace(30,
                     "Entrando a checkValidityAndVerify(KeyStore objKeyStore, String sCertificateOCSPResponseSignerAlias)");
      boolean boolReturn = checkValidityAndVerify(objKeyStore,
                                                  sCertificateOCSPResponseSignerAlias,
                                                  new GregorianCalendar().getTime());
      log.writeTrace(30,
                     "Saliendo de checkValidityAndVerify(KeyStore objKeyStore, String sCertificateOCSPResponseSignerAlias)");
      return (boolReturn);
   }

   public boolean checkValidityAndVerify(KeyStore objKeyStore,
                                         String    sCertificateOCSPResponseSignerAlias,
                                         Date      objDateValidation) {
      log.writeTrace(30,
                     "Entrando a checkValidityAndVerify(KeyStore objKeyStore, String sCertificateOCSPResponseSignerAlias, Date objDateValidation)");
      boolean boolCertificateIsRevoked;
      X509Certificate objX509CertificateOCSPResponseSigner = null;
      // Null or empty arguments return false without touching the keystore.
      if (objKeyStore==null ||
          sCertificateOCSPResponseSignerAlias==null ||
          sCertificateOCSPResponseSignerAlias.equals("") ||
          objDateValidation==null) {
         log.writeTrace(10,
                        "Parametros incorrectos, no se verifica la respuesta OCSP, se da por invalida:");
         if (objKeyStore==null) {
            log.writeTrace(30,
                           "KeyStore de donde extraer el certificado firmante de la respuesta OCSP para verificar dicha respuesta recibido a nulo");
         }
         if (sCertificateOCSPResponseSignerAlias==null) {
            log.writeTrace(30,
                           "Alias del certificado firmante de la respuesta OCSP para verificar dicha respuesta recibido a nulo");
         } else if (sCertificateOCSPResponseSignerAlias.equals("")) {
            log.writeTrace(30,
                           "Alias del certificado firmante de la respuesta OCSP para verificar dicha respuesta recibido a cadena vacia");
         }
         if (objDateValidation==null) {
            log.writeTrace(30,
                           "Fecha de validacion para verificar la respuesta OCSP recibida a nulo");
         }
         boolCertificateIsRevoked = false;
      } else {
         try {
            log.writeTrace(30,
                           "Alias del certificado firmante de la respuesta OCSP para verificar dicha respuesta: " +
                           sCertificateOCSPResponseSignerAlias);
            // A certificate that is not an X509Certificate fails the cast, and a keystore that is
            // not loaded throws. Both land in the catch and give false. A missing alias gives
            // null, which the overload called below turns into false.
            objX509CertificateOCSPResponseSigner = (X509Certificate)objKeyStore.getCertificate(sCertificateOCSPResponseSignerAlias);
            if (objX509CertificateOCSPResponseSigner==null) {
               log.writeTrace(30,
                              "Certificado firmante de la respuesta OCSP con alias " + sCertificateOCSPResponseSignerAlias +
                              " no encontrado dentro del KeyStore");
            }
            boolCertificateIsRevoked = checkValidityAndVerify(objX509CertificateOCSPResponseSigner,
                                                              objDateValidation);
         } catch (Exception ex2) {
            boolCertificateIsRevoked = false;
            log.writeTrace(10,
                           "Certificado firmante de la respuesta OCSP con alias " + sCertificateOCSPResponseSignerAlias +
                           " no encontrado dentro del KeyStore: " +
                           TBSException.getStackTrace(ex2));
         }
      }
      log.writeTrace(30,
                     "Saliendo de checkValidityAndVerify(KeyStore objKeyStore, String sCAAlias, Date objDateValidation)");
      return (boolCertificateIsRevoked);
   }

   public boolean checkValidityAndVerify(X509Certificate objX509CertificateOCSPResponseSigner) {
      log.writeTrace(30,
                     "Entrando a checkValidityAndVerify(X509Certificate objX509CertificateOCSPResponseSigner)");
      boolean boolReturn = checkValidityAndVerify(objX509CertificateOCSPResponseSigner,
                                                  new GregorianCalendar().getTime());
      log.writeTrace(30,
                     "Saliendo de checkValidityAndVerify(X509Certificate objX509CertificateOCSPResponseSigner)");
      return (boolReturn);
   }

   public boolean checkValidityAndVerify(X509Certificate objX509CertificateOCSPResponseSigner,
                                         Date            objDateValidation) {
      log.writeTrace(30,
                     "Entrando a checkValidityAndVerify(X509Certificate objX509CertificateOCSPResponseSigner, Date objDateValidation)");
      boolean boolIsValidAndVerifyChecked;
      if (objX509CertificateOCSPResponseSigner==null ||
          objDateValidation==null) {
            boolIsValidAndVerifyChecked = false;
            log.writeTrace(10,
                           "Parametros incorrectos, no se puede verificar la respuesta OCSP, se da por invalida:");
            if (objX509CertificateOCSPResponseSigner==null) {
               log.writeTrace(30,
                              "Certificado para verificar la respuesta OCSP recibido a nulo");
            }
            if (objDateValidation==null) {
               log.writeTrace(30,
                              "Fecha de validacion para verificar la respuesta OCSP recibida a nulo");
            }
      } else {
         // The period check comes first. The signature is verified only if every SingleResponse is
         // within its window at objDateValidation, and it is always verified with the default
         // provider.
         boolIsValidAndVerifyChecked = checkValidity(objDateValidation);// verificamos la validez de la respuesta OCSP
         if (boolIsValidAndVerifyChecked) {
            // si todo esta bien la verificamos
            PublicKey objPublicKey = objX509CertificateOCSPResponseSigner.getPublicKey();
            if (objPublicKey==null) {
               boolIsValidAndVerifyChecked = false;
               log.writeTrace(30,
                              "El certificado para verificar la respuesta no posee clave publica");
            } else {
               try {
                  verify(objPublicKey);
                  log.writeTrace(30,
                                 "Firma de la respuesta OCSP verificada correctamente");
               } catch (Exception ex2) {
                  boolIsValidAndVerifyChecked = false;
                  log.writeTrace(10,
                                 "Firma de la respuesta OCSP incorrecta, respuesta invalida: " +
                                 TBSException.getStackTrace(ex2));
               }
            }
         }
      }
      log.writeTrace(30,
                     "Saliendo de checkValidityAndVerify(X509Certificate objX509CertificateOCSPResponseSigner, Date objDateValidation)");
      return (boolIsValidAndVerifyChecked);
   }
}

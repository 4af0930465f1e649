package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Extensions;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Clase que sigue la definición del campo ASN.1 especificado en el RFC 3161 
 * para las peticiones de timeStamp:
 * 		TimeStampReq ::= SEQUENCE  {
 *		   version      INTEGER  { v1(1) },
 *		   messageImprint   MessageImprint,
 *		      --a hash algorithm OID and the hash value of the data to be 
 *		      --time-stamped
 *		   reqPolicy    TSAPolicyId              OPTIONAL,
 *		   nonce        INTEGER                  OPTIONAL,
 *		   certReq      BOOLEAN                  DEFAULT FALSE,
 *		   extensions   [0] IMPLICIT Extensions  OPTIONAL
 *		}
 */
public class TimeStampReq {
    
	/**
     * Versión para el protocolo TSA (1)
     */
	private BigInteger version;
    /**
     * Imprint de los datos enviados a la TSA.
     */
	private MessageImprint messageImprint;
    /**
     * OID de la política a utilizar para la TSA.
     */
	private String reqPolicy = null;
    /**
     * Nonce de la petición.
     */
	private BigInteger nonce = null;
    /**
     * Indica si se pide o no al TSA el certificado de la misma
     */
	private boolean certReq = false;
    /**
     * Extensiones propietarias
     */
	private Extensions extensions = null;
    /**
     * Logging
     */
	protected static Log log = Util.getLog(TimeStampReq.class);

    /**
     * Constructor de la clase.
     * 
     * @param version Versión del RFC 3161 (1)
     * @param messageImprint Imprint de la petición
     * @param certReq Valor a true si se solicita el certificado de la TSA
     */
    public TimeStampReq(BigInteger version, MessageImprint messageImprint, 
    			boolean certReq) {
    	this.version = version;
    	this.messageImprint = messageImprint;
    	this.certReq = certReq;
    }
	
    /**
     * Constructor de la clase.
     *  
     * @param data Datos a imprintar
     * @param version Versión del RFC 3161 (1)
     * @param certReq Valor a true si se solicita el certificado de la TSA
     * @param algorithmOID OID del algoritmo de digestión utilizado
     * @param infoSet InfoSet relacionados con el provider utilizado
     */
    public TimeStampReq(byte[] data, BigInteger version, boolean certReq, 
    		String algorithmOID, ProviderInfoSet infoSet) {
    	// Any failure while building the imprint is raised from init as an unchecked
    	// IllegalArgumentException, so no object is returned with a null messageImprint.
    	this.init(data, version, certReq, algorithmOID, infoSet);
    }
    
    /**
     * Constructor de la clase.
     *  
     * @param data Datos a imprintar
     * @param version Versión del RFC 3161 (1)
     * @param certReq Valor a true si se solicita el certificado de la TSA
     * @param algorithmOID OID del algoritmo de digestión utilizado
     * @param provider Nombre del provider con el que generar el imprint
     */
    public TimeStampReq(byte[] data, BigInteger version, boolean certReq, 
    		String algorithmOID, String provider) {
        // The infoSet stays null when no provider name is given or when Security.getProvider finds
        // no provider registered under that name; init receives that null.
        ProviderInfoSet infoSet = null;
        Provider provAux = null;

        if (provider != null)
        {
            // Obtenemos el proveedor, y montamos el conjunto de proveedores
            // si está registrado.
            provAux = Security.getProvider(provider);
            if (provAux != null) {
                ProviderInfo info = new ProviderInfo();
                info.setProviderName(provider);
                info.setProviderClassName(provAux.getClass().getName());
                // The list holds exactly one ProviderInfo, built from the registered provider's
                // name and its class name.
                ArrayList list = new ArrayList();
                list.add(info);
                infoSet = new ProviderInfoSet(list);
            }
        }
    	this.init(data, version, certReq, algorithmOID, infoSet);
    }
    
	public Extensions getExtensions() {
		return this.extensions;
	}
	
	public void setExtensions(Extensions extensions) {
		// Passing null fails here, because setExplicit is called on the argument; use the field
		// directly to clear it.
		this.extensions = extensions;
		
		// Las extensiones para las TS tienen IMPLICIT tags.
		this.extensions.setExplicit(false);
	}

	/**
	 * Obtiene el imprint de la petición.
	 * @return Imprint de la petición.
	 */
	public MessageImprint getMessageImprint() {
		return messageImprint;
	}

	/**
	 * Establece el imprint de la petición.
	 * @param messageImprint Imprint que se quiere establecer en la petición.
	 */
	public void setMessageImprint(MessageImprint messageImprint) {
		this.messageImprint = messageImprint;
	}

	/**
	 * Obtiene el nonce de la petición.
	 * @return Nonce de la petición.
	 */
	public BigInteger getNonce() {
		return nonce;
	}

	/**
	 * Establece el nonce de la petición.
	 * @param nonce Nonce que se quiere establecer en la petición.
	 */
	public void setNonce(BigInteger nonce) {
		this.nonce = nonce;
	}
	
	/**
	 * Genera un nuevo nonce aleatorio para la petición.
	 */
	public void setNonce() 
	{
		byte[] nonceBA = null;
		BigInteger nonce = null;
		// Eight random bytes are read as a signed two's-complement value, so the nonce ranges from
		// -2^63 to 2^63-1 and may be negative. For example, a first byte of 0x80 gives a negative
		// nonce.
		SecureRandom random = new SecureRandom();
		nonceBA = new byte[8];
		random.nextBytes(nonceBA);
		nonce = new BigInteger(nonceBA);
		this.nonce = nonce;
	}

	/**
	 * Obtiene la política de la petición.
	 * @return Política de la petición.
	 */
	public String getReqPolicy() {
		return reqPolicy;
	}

	/**
	 * Establece la política de la petición.
	 * @param reqPolicy Política que se quiere establecer en la petición.
	 */
	public void setReqPolicy(String reqPolicy) {
		this.reqPolicy = reqPolicy;
	}

	/**
	 * Obtiene la versión de la petición.
	 * @return Versión de la petición.
	 */
	public BigInteger getVersion() {
		return version;
	}

	/**
	 * Establece la versión de la petición.
	 * @param version Versión que se quiere establecer en la petición.
	 */
	public void setVersion(BigInteger version) {
		this.version = version;
	}

	/**
	 * Obtiene el valor de la flag que indicará si se solicita el certificado
	 * de la TSA o no.
	 * @return Verdadero si se solicita el certificado de la TSA, falso en otro
	 * caso.
	 */
	public boolean isCertReq() {
		return certReq;
	}

	/**
	 * Establece el valor de la flag que indicará si se solicita el certificado
	 * de la TSA o no.
	 * @param certReq Valor lógico (true si se quiere solicitar el certificado
	 * de la TSA).
	 */
	public void setCertReq(boolean certReq) {
		this.certReq = certReq;
	}
	
	
	/**
	 * Devuelve el TimeStampReq codificado DER.
	 *
	 * @return TimeStampReq codificado DER.
	 * @throws Exception si se produce un error al codificar
	 */
	public byte[] getEncoded() throws Exception {
		// The inverted BAOS is written back to front, so encode emits the fields in reverse order.
		// toByteArray then returns them in the normal forward order.
		BAOSInvertido baos = new BAOSInvertido();
		this.encode(baos);
		return baos.toByteArray();
	}

    /**
     * Devuelve una cadena de caracteres que muestra el contenido 
     * del TimeStampReq
     *
     * @return Cadena de caracteres con el contenido del
     * 		TimeStampReq
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Absent optional fields print as "null"; a null messageImprint throws here.
        sb.append(this.version+"\n");
        sb.append(this.messageImprint.toString()+"\n");
        sb.append(this.reqPolicy+"\n");
        sb.append(this.nonce+"\n");
        sb.append(this.certReq+"\n");
        sb.append(String.valueOf(this.extensions));
        return sb.toString();
    }
    
   /**
	 * Codifica el contenido del TimeStampReq DER en un array
	 * de bytes.
	 *
	 * @param os BAOS inverso en el cual es codificada el TimeStampReq DER.
	 * @throws IOException si se produce un error de entrada/salida
	 */
   public void encode(OutputStream os) throws IOException {
	   
	   // Tag [0] IMPLICIT, optional, extensiones privadas del TSA
	   int size = ((BAOSInvertido)os).size();
	   // Fields are written last to first because the buffer is filled backwards: the content goes
	   // first, then its length, then its tag.
	   if (this.extensions != null)
	   {
		   this.extensions.encode(os);
		   // The length is the byte count of the extensions alone, because only they have been
		   // written since size was taken; after that the context tag [0] constructed (0xA0) is
		   // written.
		   DerCoder.longitud
		   	(((BAOSInvertido)os).size()-size,os);	
		   os.write(0xA0);
	   }
	   
	   // certReq, optional, BOOLEAN
	   if (this.certReq)
	   {
		   DerCoder.encodeBool(this.certReq,os);
	   }
	   
	   // nonce, optional, INTEGER
	   if (this.nonce != null)
	   {
		   DerCoder.encodeInt(this.nonce,os);
	   }
	   
	   // reqPolicy, optional, TSAPolicyId
	   if (this.reqPolicy != null)
	   {
		   DerCoder.encodeOID(this.reqPolicy,os);
	   }
	   
	   // messageImprint, MessageImprint
	   this.messageImprint.encode(os);
	   
	   // version, INTEGER
	   DerCoder.encodeInt(this.version,os);
	   
	   // The SEQUENCE length covers everything written since size was taken, and includes the [0]
	   // tag and length bytes.
	   DerCoder.encodeSEQ(((BAOSInvertido)os).size()-size,os);
   }
    
    /**
     * Genera un objeto TimeStampReq a partir de una cadena de octetos.
     *
     * @param os byte[] del que obtener el TimeStampReq.
     * @return TimeStampReq generado a partir de los octetos parametrizados
     * o null si no se ha podido obtener.
     */
	public static TimeStampReq getInstance(byte[] os) {
		
		log.writeTrace(20,"Entrando en getInstance(DEREncodedTimeStampReq)");
		
    	TimeStampReq timeStampReq = null;
    	ByteArrayInputStream bais = null;
    	
		try {
    		bais = new ByteArrayInputStream(os);
    		timeStampReq = TimeStampReq.getInstance(bais);
        }
		catch(Throwable t) {
			log.writeTrace(20,"Saliendo de getInstance(DEREncodedTimeStampReq)");
			return null;
		}

        return timeStampReq;
    }
    
    /**
     * Genera un objeto TimeStampReq a partir de un InputStream 
     * que debe contener el TimeStampReq codificado en DER.
     * 
     * @param is InputStream que contiene un TimeStampReq codificado en DER.
     * @return TimeStampReq generado a partir del InputStream proporcionado
     * o null si no se ha podido obtener.
     */
    public static TimeStampReq getInstance(InputStream is) {
    	
    	TimeStampReq timeStampReq = null;
		log.writeTrace(20,"Entrando en getInstance(InputStream)");
    	
    	try {
    		Compiler compiler = new Compiler(is);
			timeStampReq = compiler.TimeStampReq();
		} catch (Throwable e) {
			log.writeTrace(20,"Saliendo de getInstance(InputStream)");
			return null;
		}
		log.writeTrace(20,"Saliendo de getInstance(InputStream)");
    	return timeStampReq;
    }

    /**
     * Este método es invocado desde los métodos constructores.
     *
     * @param data Datos que se quieren imprintar con la petición
     * @param version Versión de la petición.
     * @param certReq Flag que indicará si se ha de solicitar o no el
     * 		certificado del TSA en la respuesta.
     * @param algorithmOID OID del algoritmo utilizado para digestar los datos.
     * @param infoSet Conjunto del proveedores criptográficos.
     */
    private void init(byte[] data, BigInteger version, 
    		final boolean certReq, final String algorithmOID, 
    		ProviderInfoSet infoSet) {
    	try {
	    	this.version = version;
	    	// Digesting uses infoSet to choose the provider; a null infoSet is passed through as
	    	// is.
	    	this.messageImprint = new MessageImprint(data, algorithmOID, infoSet);
	    	this.certReq = certReq;
		}
		catch(Throwable t) {
			log.writeTrace(20,"Error en el init de TimeStampReq");
			throw new IllegalArgumentException("Error en el init de TimeStampReq", t);
		}
    }
}

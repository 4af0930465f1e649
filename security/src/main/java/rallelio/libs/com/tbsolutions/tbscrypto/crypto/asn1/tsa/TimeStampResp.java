package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.tsa;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.Compiler;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.ParseError;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7SignedData;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.PKCS7TSTInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Clase que sigue la definición del campo ASN.1 especificado en el RFC 3161 
 * para las respuestas de timeStamp:
 *	 	TimeStampResp ::= SEQUENCE  {
 *		   status                  PKIStatusInfo,
 *		   timeStampToken          TimeStampToken     OPTIONAL  }
 */
public class TimeStampResp {
	
    /**
     * Estado de la respuesta de la TSA.
     */
	private PKIStatusInfo status;
    /**
     * Token timeStamp (PKCS#7 signedData).
     */
	private PKCS7SignedData timeStampToken = null;
    /**
     * Logging
     */
	private static Log log = Util.getLog(TimeStampResp.class);
	/**
	 *  Indica si la compilación de la respuesta está o no parametrizada
	 *  teniendo en cuenta el comportamiento de la FNMT/TSA.
	 */
	private boolean fnmtCompilation = false;
 
    /**
     * Constructor de la clase.
     */
    public TimeStampResp () {
    }
    
    /**
     * Constructor de la clase.
     */
    public TimeStampResp (PKIStatusInfo status) {
    	this.status = status;
    }
    
    /**
     * Obtiene el estado de la respuesta.
     * @return Estado de la respuesta.
     */
	public PKIStatusInfo getStatus() {
		return status;
	}

	/**
	 * Establece el estado de la respuesta.
	 * @param status Estado que se quiere establecer en la respuesta.
	 */
	public void setStatus(PKIStatusInfo status) {
		this.status = status;
	}

	/**
	 * Obtiene el token de fechado dela respuesta.
	 * @return Token de fechado de la respuesta.
	 */
	public PKCS7SignedData getTimeStampToken() {
		return timeStampToken;
	}

	/**
	 * Establece el token de fechado en la respuesta.
	 * @param timeStampToken Token de fechado que se quiere establecer en la 
	 * respuesta.
	 */
	public void setTimeStampToken(PKCS7SignedData timeStampToken) {
		
		// Establecer el token de fechado sólo si es un PKCS#7 signed data.
		if (timeStampToken.getObjectID().equals("1.2.840.113549.1.7.2"))
			if (((PKCS7)timeStampToken.getData()).
						getObjectID().equals(PKCS7TSTInfo.oid))
				this.timeStampToken = timeStampToken;
			else
				log.writeTrace(30,"No es un signedData");
		else
			log.writeTrace(30,"No es un signedData");
	}

    /**
     * Devuelve una cadena de caracteres que muestra el contenido 
     * del TimeStampResp
     *
     * @return Cadena de caracteres con el contenido del
     * 		TimeStampResp
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // A response built with the no-argument constructor has a null status, so this throws.
        sb.append(this.status.toString());
        sb.append(String.valueOf(this.timeStampToken));
        return sb.toString();
    }
    
	/**
	 * Devuelve el TimeStamp codificado como array de bytes.
	 *
	 * @return TimeStamp codificado como array de bytes.
	 * @throws IOException si se produce un error de entrada/salida
	 */
	public byte[] getEncoded() throws IOException
	{
		// encode casts the stream to BAOSInvertido and writes backwards, so the token goes first
		// and the status second; the bytes come out in the correct order.
		BAOSInvertido baos = new BAOSInvertido();
		this.encode(baos);
		return baos.toByteArray();
	}
	   
	/**
	 * Codifica el contenido del TimeStampResp DER en un array
	 * de bytes.
	 *
	 * @param os OutputStream en el cual es codificado el TimeStampResp DER.
	 * @throws IOException si se produce un error de entrada/salida
	 */
	public void encode(OutputStream os) throws IOException 
	{
		// Datos, timeStampToken
		int size = ((BAOSInvertido)os).size();
		// timeStampToken is OPTIONAL in RFC 3161 and is left out when null, as with a rejected
		// status.
		if (this.timeStampToken != null)
			this.timeStampToken.encode(os);
		
		// status, PKIStatusInfo
		this.status.encode(os);
		
	    // Secuencia. Se añade la secuencia con la longitud total.
		DerCoder.encodeSEQ(((BAOSInvertido)os).size()-size,os);
	}
    
    /**
     * Genera un objeto TimeStampResp a partir de una cadena de octetos.
     *
     * @param os byte[] del que obtener el TimeStampResp.
     * @return TimeStampResp generado a partir de los octetos parametrizados
     * o null si no se ha podido obtener.
     */
	public static TimeStampResp getInstance(byte[] os) {
		
		log.writeTrace(20,"Entrando en getInstance(DEREncodedTimeStampResp)");
		
    	TimeStampResp timeStampResp = null;
		ByteArrayInputStream bais = null;
		
		try {
    		bais = new ByteArrayInputStream(os);
    		
    		BufferedInputStream bufferedIS = null;
			// The buffered stream is needed so the input can be re-read after a failed DER parse.
			// The mark limit is all available bytes, so a reset after a full read still works.
			bufferedIS = new BufferedInputStream(bais);
			if (bufferedIS.markSupported()) {
				log.writeTrace(30,"Marcas soportadas");
				bufferedIS.mark(bufferedIS.available());
			}
   		
    		Compiler compiler = new Compiler(bufferedIS);
    		try{
    			timeStampResp = compiler.TimeStampResp();
    		}
    		catch (ParseError p){
    			log.writeTrace(30,
    				"Primero se trata de obtener una instancia de TimeStampResponse y sino " +
    				"se trata de obtener un TimeStampToken. En este caso no se trata " +
    				"de una instancia de un TimeStampResp object. " +
    				"Comprobamos que no este en codificación BER, y si tampoco esta " +
    				"codificado en BER, probablemente podremos tratar de obtenerlo como " +
    				"una instancia de un TimeStampToken");
    			// This fallback only handles BER with indefinite length; for any other ParseError
    			// the method returns null instead of throwing.
    			timeStampResp = TimeStampResp.parseIndefiniteLength(bufferedIS);
    		}
        }
		catch(Throwable t) {
	    	log.writeTrace(30,
	    			"No se ha podido obtener una instancia de TimeStampResponse ni " +
	    			"con codificación DER, ni con codificación (BER). En este caso " +
	    			"no se trata de una instancia de un TimeStampResp object. " +
	    			"Probablemente podremos tratar de obtenerlo como " +
	    			"una instancia de un TimeStampToken");
			log.writeTrace(20,
					"Saliendo de getInstance(DEREncodedTimeStampResp)con error ");
			return null;
		}
		
        return timeStampResp;
	}
    
   /**
    * Genera un objeto TimeStampResp a partir de una cadena de octetos,
    * teniendo en cuenta la propiedad fnmtCompilation.
    *
    * @param os byte[] del que obtener el TimeStampResp.
    * @return TimeStampResp generado a partir de los octetos parametrizados
    * o null si no se ha podido obtener.
    */
	public TimeStampResp getPrivateInstance(byte[] os) {

		log.writeTrace(20,"Entrando en getPrivateInstance(DEREncodedTimeStampResp)");
   	TimeStampResp timeStampResp = null;
		ByteArrayInputStream bais = null;		
		
		try {
    		bais = new ByteArrayInputStream(os);    		
    		BufferedInputStream bufferedIS = null;			
			bufferedIS = new BufferedInputStream(bais);
			if (bufferedIS.markSupported()) {
				log.writeTrace(30,"Marcas soportadas");
				bufferedIS.mark(bufferedIS.available());
			}
    		Compiler compiler = new Compiler(bufferedIS);
    		// This is the only difference from getInstance: the instance's fnmtCompilation flag is
    		// applied to the first parse. The BER retry in parseIndefiniteLength uses a compiler
    		// without that setting.
    		compiler.setCompilacionParaFNMT(this.fnmtCompilation);
    		try{
    			timeStampResp = compiler.TimeStampResp();
    		}
    		catch (ParseError p){
    			log.writeTrace(30,
    				"Primero se trata de obtener una instancia de TimeStampResponse y sino " +
    				"se trata de obtener un TimeStampToken. En este caso no se trata " +
    				"de una instancia de un TimeStampResp object. " +
    				"Comprobamos que no este en codificación BER, y si tampoco esta " +
    				"codificado en BER, probablemente podremos tratar de obtenerlo como " +
    				"una instancia de un TimeStampToken");
    			timeStampResp = TimeStampResp.parseIndefiniteLength(bufferedIS);
    		}
        }
		catch(Throwable t) {
	    	log.writeTrace(30,
	    			"No se ha podido obtener una instancia de TimeStampResponse ni " +
	    			"con codificación DER, ni con codificación (BER). En este caso " +
	    			"no se trata de una instancia de un TimeStampResp object. " +
	    			"Probablemente podremos tratar de obtenerlo como " +
	    			"una instancia de un TimeStampToken");
			return null;
		}

    return timeStampResp;
    }
    
    /**
     * Reintenta obtener el TimeStampResp convirtiendo una codificación BER
     * de longitud indefinida a longitud definida.
     *
     * @param bis Stream marcado al inicio de los datos.
     * @return TimeStampResp obtenido o null si los datos no son de longitud
     * indefinida.
     * @throws Exception si se produce un error al parsear
     */
    private static TimeStampResp parseIndefiniteLength(BufferedInputStream bis) throws Exception
    {
		InputStream indefiniteLengthConverted = null;
		BufferedInputStream definiteLengthBR = null;
		TimeStampResp timeStampResp = null;
		
		// The first parse attempt already consumed the stream; reset goes back to the mark set by
		// the caller. Without that mark, reset throws IOException.
		bis.reset();
		if (PKCS7SignedData.isASN1InputStreamIndefiniteLength(bis)){
			log.writeTrace(30,	"Se trata de un BER con length format definido a indefinite-length. " +
										"Trato de construir un DER (definite-length)...");
			// The indefinite-length check reads bytes, so the stream is reset again before
			// converting.
			bis.reset();
			indefiniteLengthConverted = 
				PKCS7SignedData.convertIndefiniteLengthToDefiniteLengthBouncyCastle
					(bis);
	    	if ((definiteLengthBR = new BufferedInputStream(indefiniteLengthConverted)).markSupported()) 
	    		definiteLengthBR.mark(definiteLengthBR.available());
	    	// The reset only works because the mark is set on the line above, and markSupported is
	    	// always true for BufferedInputStream.
	    	definiteLengthBR.reset();
	    	Compiler compiler = new Compiler(definiteLengthBR);
			timeStampResp = compiler.TimeStampResp();
		}
		else
			log.writeTrace(30,	"No se trata de un TimeStampResp codificado en BER con " +
										"length format definido a indefinite-length. " +
										"Trato de construir un DER (definite-length)...");
		
		// null means the data was not indefinite-length BER; callers pass this null on as the
		// result.
		return timeStampResp;
    }
    
	/**
	 * Obtiene el valor de la propiedad fnmtCompilation.
	 * @return Verdadero si la compilación está parametrizada teniendo en cuenta 
	 * el comportamiento de la FNMT/TSA y falso en
	 *  otro caso.
	 */
	public boolean isCompilacionParaFNMT() {
		return fnmtCompilation;
	}
	
	/**
	 * Establece el valor de la propiedad fnmtCompilation que indica si la compilación
	 * está o no parametrizada teniendo en cuenta el comportamiento de la FNMT/TSA.
	 * @param compilacionParaFNMT Nuevo valor que se le quiere establecer a la propiedad.
	 */
	public void setCompilacionParaFNMT(boolean compilacionParaFNMT) {
		this.fnmtCompilation = compilacionParaFNMT;
	}
    
}

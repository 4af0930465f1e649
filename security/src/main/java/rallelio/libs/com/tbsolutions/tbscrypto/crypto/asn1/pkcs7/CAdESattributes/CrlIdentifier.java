/*
 * Encodes a CrlIdentifier as a DER SEQUENCE of issuer Name, UTCTime issue time and an optional
 * INTEGER CRL number. Fields are written last-to-first into a BAOSInvertido, which encode casts
 * from its OutputStream argument, and the SEQUENCE header is added last. Issuer and time come from
 * the constructor; the number is set separately.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Date;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.Name;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 *CrlIdentifier ::= SEQUENCE {
    crlIssuer Name,
    crlIssuedTime UTCTime,
    crlNumber INTEGER OPTIONAL }
 *
 */
public class CrlIdentifier {
	//Campos definidos en ASN1
	private Name crlIssuer;
	private Date crlIssuedTime;
	/**
	 * Optional; stays null and is left out of the encoding unless setCrlNumber is called.
	 */
	private BigInteger crlNumber;
	private static Log log=Util.getLog(CrlIdentifier.class);
	

	public CrlIdentifier(Name objNameCrlIssued,Date objDateCrlIssuedTime) {
		crlIssuedTime=objDateCrlIssuedTime;
		crlIssuer=objNameCrlIssued;
		
	}
	
	/**
	 *  Estableciendo el valor del campo crlNumber
	 * @param crlNumber
	 */
	public void setCrlNumber(BigInteger crlNumber){
		this.crlNumber=crlNumber;
	}
	
	/**
	 * Writes the CRL number first, then the time, then the issuer, so they come out in schema
	 * order once the buffer's back-to-front layout is applied.
	 */
	public void encode(OutputStream os) throws IOException{
		BAOSInvertido outputStream;
		int indice;

		//Inicializaciones
		
		outputStream=(BAOSInvertido) os;
		indice=outputStream.size();
		
          // Escribir en el buffer de salida campo opcional
          if(crlNumber!=null)
              DerCoder.encodeInt(crlNumber, outputStream);

          // Comparar con nulo crlIssuedTime
          if(crlIssuedTime!=null)
          {
              // The issuer is checked only after the time is written, so a missing issuer stops
              // encoding after the time has been added.
              DerCoder.encodeUTCTime(crlIssuedTime, outputStream);
              if(crlIssuer!=null){
            	  crlIssuer.encode(outputStream);
              }
              else{
            	  // Returns before the SEQUENCE header is added; any INTEGER and UTCTime bytes
            	  // already written stay in the stream.
            	  log.writeTrace(10,"objNameCrlIssuer es campo requerido. No encontrado. No codificado.");
            	  return;
              }

          }
		else{
			// With no issue time, neither the time nor the issuer is written, but a CRL number
			// written above stays in the stream.
			log.writeTrace(10, "objDateCrlIssuedTime es campo requerido. No encontrado. No codificado.");
			return;
		}
		//actualizar la secuancia
		DerCoder.encodeSEQ(outputStream.size()-indice, outputStream);
	}
	
	

}

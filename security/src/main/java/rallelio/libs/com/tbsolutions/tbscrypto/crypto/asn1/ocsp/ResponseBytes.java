package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

public class ResponseBytes {

    //Identificador del tipo de respuesta
	private String responseType;
	//Respuesta del OCSP
	private Response response;

	public String toString() {
		StringBuffer a = new StringBuffer();
		a.append(new StringBuffer().append(responseType).append("\n").toString());
		a.append(response);
		return a.toString();
	}

	public String getResponseType() {
		return responseType;
	}

	public Response getResponse() {
		return response;
	}

    /**
     * Crear contestaciones inmutables de tipo ResponseBytes
     * @param response
     */
	public ResponseBytes(Response response) {
		this.response = response;
		// The type is read once here, so response must not be null.
		this.responseType = response.getResponseType();
	}

	public ResponseBytes() {
		this.response = null;
		// This instance has no response, and encode would fail on it.
		this.responseType = new String("");
	}

	/**
	 * Written in reverse to a BAOSInvertido: the response body is wrapped as an OCTET STRING, then
	 * the type OID, then the outer SEQUENCE header.
	 */
	public void encode(OutputStream os) throws IOException {
		int len = ((BAOSInvertido)os).size();
		// La codificacion es inversa: se escribe primero el ultimo elemento
		/*********************** ResponseBytes *************************/
		  /********************   response   *******************/
		    int len2 = ((BAOSInvertido)os).size();
		     response.encode(os);
		    DerCoder.encodeOCT(((BAOSInvertido)os).size()-len2,os);
		  /********************   end response ****************/
		  /********************   responseType *******************/
		    DerCoder.encodeOID(responseType, os);
		  /********************   endresponseType ****************/
		 DerCoder.encodeSEQ(((BAOSInvertido)os).size()-len, os);
		/*********************** end ResponseBytes *********************/
	}
}

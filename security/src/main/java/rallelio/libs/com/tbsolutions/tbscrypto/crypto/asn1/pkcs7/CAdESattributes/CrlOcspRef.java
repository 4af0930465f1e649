package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.ocsp.OcspResponsesID;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * CrlOcspRef ::= SEQUENCE { crlids [0] CRLListID OPTIONAL, ocspids [1]
 * OcspListID OPTIONAL, otherRev [2] OtherRev OPTIONAL }
 * 
 */
public class CrlOcspRef {
	/** Vector of CrlValidatedID. ASN crlids */
	private Vector certificateList;

	/**
	 * Vector of OcspResponsesID. ASN 1 ocspids
	 */
	private Vector basicOcspResponse;

	/**
	 * Instance of OtherRevRefs. ASN 1 otherRev
	 */
	private OtherRevRefs otherRevRefs;
	
	private static Log log = Util.getLog(CrlOcspRef.class);

	/**
	 * Construid del la clase CrlOcspRef
	 */
	public CrlOcspRef() {
		super();
	}

	/**
	 * Elements must be CrlValidatedID; null or empty omits crlids.
	 */
	public void setCertificateList(Vector objCrlValidatedID){
		this.certificateList=objCrlValidatedID;
	}
	
	/**
	 * Elements must be OcspResponsesID; null or empty omits ocspids.
	 */
	public void setBasicOcspResponse(Vector objOcspResponsesID){
		this.basicOcspResponse=objOcspResponsesID;
	}

	public void setOtherRevRefs(OtherRevRefs objOtherRevRefs){
		this.otherRevRefs=objOtherRevRefs;
	}

	public void encode(OutputStream os) throws IOException {
		BAOSInvertido outputStream;
		int indice;
		int longitud;
		
		// Index related with CrlOcspRef size update
		int inicio;

		outputStream = (BAOSInvertido) os;
		indice = outputStream.size();
		// -------------- construccion otherRev ASN 1 2 -------------------
		log.writeTrace(30,"longitud: "+outputStream.size());
		// Fields go in reverse tag order, [2], [1], [0], so that they read back in ascending
		// order.
		if(this.otherRevRefs!=null){
			inicio=outputStream.size();
			otherRevRefs.encode(outputStream);
			longitud=outputStream.size()-inicio;
			// The explicit [2] wrapper is built by hand as a length and then a context-specific
			// constructed tag, with class 128.
			DerCoder.longitud(longitud,outputStream);
			DerCoder.etiqueta(2, 128, true, outputStream);
		}
		
		// -------------- construccion ocspids ASN 1 1 --------------------
		// Ahora necesitamos comparar con null los campos restantes
		if ((this.basicOcspResponse != null) && (this.basicOcspResponse.size() > 0)) {
			// Save index
			inicio = outputStream.size();
			// Definir la longitud
			int longitudOcspResponseList=basicOcspResponse.size();
			// Recorremos el vector desde el final
			for (int crossRef_i = longitudOcspResponseList-1; crossRef_i >= 0; --crossRef_i) 
			{
				// Se obtiene cada elemento del arreglo OCSPRespnseList para empaquetarlo
				OcspResponsesID  objOcspResponsesID =  (OcspResponsesID) basicOcspResponse.elementAt(crossRef_i);  
				
				//se prepara cadA elemento creando la secuencia contenida por el varbind correspondiente
				objOcspResponsesID.encode(outputStream);

			}
			// Update ocspids related size
			// Sequence
			DerCoder.encodeSEQ(outputStream.size() - inicio, outputStream);
			// Sequence
			DerCoder.encodeSEQ(outputStream.size() - inicio, outputStream);
			//codificacion de longitud
			longitud=outputStream.size()-inicio;
			// The [1] tag length covers both SEQUENCE headers and the elements.
			DerCoder.longitud(longitud, outputStream);
			//etiqueta
			DerCoder.etiqueta(1,128,true,outputStream);
		}
		// ------------ construccion CRLids ASN 1 0
		// -----------------------------------------------
		// Verificamos si es diferente a nulo certificateList
		if ((this.certificateList != null) && (this.certificateList.size() > 0)) {
			// Each CrlValidatedID element is encoded in reverse so that the vector order is kept.
			inicio = outputStream.size();
			// obtenemos longitud de la secuencia de vector certificateList
			int longitudCRL = this.certificateList.size();

			// establecemos la misma forma de trabajo
			// Recorremos el vector
			for (int crossRef_i = longitudCRL - 1; crossRef_i >= 0; --crossRef_i) {
				// Get CrlValidatedID from Vector and add it to BytesOutput
				// Stream

				CrlValidatedID crossRef_h = ((CrlValidatedID) certificateList.elementAt(crossRef_i));
				crossRef_h.encode(outputStream);

			}
			// Update crlids related size
			DerCoder.encodeSEQ(outputStream.size() - inicio, outputStream);
			// Sequence
			DerCoder.encodeSEQ(outputStream.size() - inicio, outputStream);
			// codificacion de lontigud
			longitud = outputStream.size() - inicio;
			// The [0] wrapper follows the same pattern of two SEQUENCE headers plus an explicit
			// tag as ocspids.
			DerCoder.longitud(longitud, outputStream);
			// etiqueta
			DerCoder.etiqueta(0, 128, true, outputStream);
		}
		// se actualiza la secuencua SEQUENCE de CrlOcspRef
		DerCoder.encodeSEQ(outputStream.size() - indice, outputStream);

	}

}

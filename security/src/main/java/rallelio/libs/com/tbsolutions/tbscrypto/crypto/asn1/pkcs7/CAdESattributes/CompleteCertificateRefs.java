package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.CAdESattributes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Encapsulation of:
 * 
CompleteCertificateRefs ::= SEQUENCE OF OtherCertID 

OtherCertID ::= SEQUENCE {
    otherCertHash OtherHash, 
    issuerSerial IssuerSerial OPTIONAL }

OtherHash ::= CHOICE {
    sha1Hash OCTET STRING,
    otherHash OtherHashAlgAndValue }

OtherHashAlgAndValue ::= SEQUENCE {
     hashAlgorithm AlgorithmIdentifier,
     hashValue OCTET STRING }

IssuerSerial ::= SEQUENCE {
     issuer GeneralNames,
     serialNumber CertificateSerialNumber }

GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName

GeneralName ::= CHOICE {
  otherName                       [0]   OtherName,
  rfc822Name                      [1]   IA5String,
  dNSName                         [2]   IA5String,
  x400Address                     [3]   ORAddress,
  directoryName                   [4]   Name,
  ediPartyName                    [5]   EDIPartyName,
  uniformResourceIdentifier       [6]   IA5String,
  iPAddress                       [7]   OCTET STRING,
  registeredID                    [8]   OBJECT IDENTIFIER }


  --tipos adicionales no implementados
 *
 */

public class CompleteCertificateRefs {
	
	/**
	 * Elements must be OtherCertID; a null or empty vector encodes nothing at all, not even an
	 * empty SEQUENCE.
	 */
	private Vector references;
	
	public CompleteCertificateRefs (Vector references){
		this.references=references;
	}

	/**
	 * Builds a fresh reversed buffer so the result holds only this structure.
	 */
	public byte[] getEncoded() throws  Exception{
		BAOSInvertido outputStream= new BAOSInvertido();
		encode(outputStream);
		return outputStream.toByteArray();
	}
	
	
	public void encode(OutputStream os) throws IOException{

		// The stream must be a BAOSInvertido; any other OutputStream makes this cast throw
		// ClassCastException.
		BAOSInvertido outputStream=(BAOSInvertido) os;
		
		int Inicial=outputStream.size();
		int longitud=0;
        //		llenado de tipo y valor
		
		// Comparamos con null y verificamos el tamaño del vector, si tiene un elemento mayor que 0
		if ((references != null) && (references.size() > 0)) { 
			// BAOSInvertido is filled from the end backwards, so elements are encoded last to
			// first to come out in vector order; the SEQUENCE header is written after its contents
			// because its length is only known then.
			for (int referencia = (references.size() - 1); referencia >= 0; --referencia) {
			  ((OtherCertID)references.elementAt(referencia)).encode(outputStream);
			}
			// Length is the number of bytes the elements added since the start index, e.g. two
			// 40-byte OtherCertIDs give 80.
			longitud = outputStream.size() - Inicial;
			DerCoder.encodeSEQ(longitud, outputStream);
		}
	}
	public Vector getReferences() {
		return this.references;
	}

}

/*
 * Validates and normalises the parameters of an XML signing or verifying request before the
 * operation runs. It reports the first problem found as a ResultInfo whose error flag is set, with
 * a code and a message, and otherwise returns one without an error. checkSignatureParams runs its
 * checks in a fixed order. Along the way it fills the missing half of each Data/DataEncoded and
 * SignedData/SignedDataEnc pair inside the given params, so callers see the params changed even
 * when a later check fails. checkVerifyParams likewise fills the text data and a validation date.
 * copiaParams moves the signing settings from one params object to another and supplies defaults
 * for two counts.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXmlParentInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyXmlInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;

/**
 * Clase que se encarga de comprobar la correcion de los parametro introducidos
 * para la verificacion y la firma.
 *
 */
public class ParamsChecker
{

	/**
	 * Shared by every static method here for trace output; the first argument of writeTrace is a
	 * level, with 10 used here for rejected input and errors and 20 or 30 for flow tracing.
	 */
	private static Log log = UtilLogs.getLog(ParamsChecker.class);

	/**
	 * All methods are static, so an instance carries no state.
	 */
	public ParamsChecker()
	{
	}

	/**
	 * Comprobación de la correción y concordancia de los datos recibidos por parametro.
	 * @param params Parametros de firma.
	 * @param objSequentialInputStream El fichero XML a firmar.
	 * @param objSignedInputStream El fichero XML firmado.
	 * @return ResultInfo con el resultado de la comprobación.
	 */
	public static ResultInfo checkSignatureParams(
		ParamsSignXmlParentInfo params,
		InputStream objSequentialInputStream, InputStream objSignedInputStream)
	{

		log.writeTrace(20, "Entrando en checkSignatureParams.");
		ResultInfo result = new ResultInfo();
		// Starting value without an error; it is replaced by the entity-check results further
		// down, so the value finally returned comes from the last of those checks.
		result = new ResultInfo(false, "", "");

		//Data no puede ser nule
		if (objSequentialInputStream == null && objSignedInputStream == null
			&& (params.getData() == null || params.getData().length == 0)
			&& (params.getDataEncoded() == null || params.getDataEncoded().equals(""))
			&& (params.getSignedData() == null || params.getSignedData().length() == 0)
			&& (params.getSignedDataEnc() == null || params.getSignedDataEnc().length == 0)
			&& (params.getDigestValue() == null || params.getDigestValue().length == 0)
			&& (params.getDigestValueEncoded() == null
				|| params.getDigestValueEncoded().length() == 0)
			&& !(params instanceof ParamsSignXAdESInfo
				&& ((ParamsSignXAdESInfo) params).getExternalURLData() != null)
			&& !(params.getUseDigestValue() && params.getReferenceToSign() != null))
		{
			// Reached only when every source of data is empty: no streams, no raw or encoded data,
			// signed data or digest value, no external URL on XAdES params, and not digest mode
			// with references set. Any one of these lets the request through.
			log.writeTrace(10, "Los datos a firmar no pueden ser nulos.");
			result =
				new ResultInfo(
					true,
					"XMLCOMPONENT_SGN_DFN",
					"Los datos a firmar no pueden ser nulos.");
			return result;
		}

		//No se peude hacer 2 tipos de firma al mismo tiempo.
		if (params.getDetached() && params.getSequential())
		{
			// Detached and sequential together is rejected before params is changed at all, since
			// the steps that follow write into params.
			log.writeTrace(
				10,
				"Hay una incongruencia entre el parametro Detached y el parametro Secuential, "
					+ "no puede realizarse una firma secuencial detached");
			result =
				new ResultInfo(
					true,
					"XMLCOMPONENT_SGN_INC",
					"Hay una incongruencia entre el parametro Detached y el parametro Secuential, "
						+ "no puede realizarse una firma secuencial detached.");
			return result;
		}

		//Comprobar incongruencia entre data y dataEncoded
		if (params.getData() != null && params.getData().length > 0
			&& params.getDataEncoded() != null && !params.getDataEncoded().equals(""))
		{
			// With both forms present, the Base64 text of data must equal dataEncoded as a plain
			// string comparison, so it has to match the encoder's output character for character;
			// for example, the bytes of "abc" must come with "YWJj".
			if (!params.getDataEncoded().equals(BASE64Encoder.encode(params.getData())))
			{
				log.writeTrace(
					10,
					"Hay una incongruencia entre el parametro DataEncoded y Data, no son equivalentes.");
				result =
					new ResultInfo(
						true,
						"XMLCOMPONENT_SGN_INC2",
						"Hay una incongruencia entre el parametro DataEncoded y Data, no son equivalentes.");
				return result;
			}
		}
		else
		{
			//Si solo viene dataEncoded se decodifica en data.
			if (params.getDataEncoded() != null && !params.getDataEncoded().equals(""))
			{
				// Only the encoded form came in, so data is rebuilt from it and is then visible to
				// the later duplicate and entity checks.
				params.setData(BASE64Decoder.decode(params.getDataEncoded()));
			}

			//Si solo viene data se codifica en dataEncoded.
			else if (params.getData() != null && params.getData().length > 0)
			{
				// Only data came in, so its Base64 text is stored; when neither is set, both are
				// left as they are.
				params.setDataEncoded(BASE64Encoder.encode(params.getData()));
			}
		}

		//Comprobar incongruencia entre signedData y signedDataEnc
		if (params.getSignedData() != null && !params.getSignedData().equals("")
			&& params.getSignedDataEnc() != null && params.getSignedDataEnc().length != 0)
		{

			//Incongruencia entre signedData y signedDataEnc
			String sdDecoded = null;
			try
			{
				byte[] byteSEnc = null;
				// signedDataEnc holds Base64 text as bytes. It is turned into a String with the
				// charset XMLUtil.getEncoding picks for those bytes, with UTF-8 as the fallback
				// argument, then decoded, and the result is turned into text the same way for
				// comparison with signedData.
				byteSEnc =
					BASE64Decoder.decode(
						new String(
							params.getSignedDataEnc(),
							XMLUtil.getEncoding(params.getSignedDataEnc(), "UTF-8")));
				sdDecoded = new String(byteSEnc, XMLUtil.getEncoding(byteSEnc, "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				log.writeTrace(
					10,
					"Se ha producido un error la realizar la codificación o decodificación de los datos.");
				result =
					new ResultInfo(
						true,
						"XMLCOMPONENT_CSP_ENC",
						"Se ha producido un error la realizar la codificación o decodificación de los datos.");
				return result;
			}
			// Exact String comparison after decoding; any difference, whitespace included, rejects
			// the request with the same code used for the Data pair.
			if (!params.getSignedData().equals(sdDecoded))
			{
				log.writeTrace(
					10,
					"Hay una incongruencia entre el parametro DataEncoded y Data, no son equivalentes.");
				result =
					new ResultInfo(
						true,
						"XMLCOMPONENT_SGN_INC2",
						"Hay una incongruencia entre el parametro DataEncoded y Data, no son equivalentes.");
				return result;
			}

		}
		else
		{

			//Si NO vienen SignedDataEnc pero si SignedData
			if ((params.getSignedData() != null) && !params.getSignedData().equals(""))
			{
				try
				{
					// signedData is turned into bytes with the charset picked from its
					// platform-default bytes, Base64-encoded, and the encoded text is stored as
					// bytes in signedDataEnc.
					String sdEnc =
						BASE64Encoder.encode(
							params.getSignedData().getBytes(
								XMLUtil.getEncoding(params.getSignedData().getBytes(), "UTF-8")));
					params.setSignedDataEnc(
						sdEnc.getBytes(XMLUtil.getEncoding(sdEnc, "UTF-8")));
				}
				catch (UnsupportedEncodingException e)
				{
					log.writeTrace(
						10,
						"Se ha producido un error la realizar la codificación o decodificación de los datos.");
					result =
						new ResultInfo(
							true,
							"XMLCOMPONENT_CSP_ENC",
							"Se ha producido un error la realizar la codificación o decodificación de los datos.");
					return result;
				}
			}

			//Si NO vienen SignedData pero si SignedDataEnc
			if (params.getSignedDataEnc() != null && params.getSignedDataEnc().length > 0)
			{
				// This also runs right after the branch above, because signedDataEnc was just
				// filled there; signedData is then rebuilt from that fresh encoding.
				try
				{
					byte[] bytesS = null;
					bytesS =
						BASE64Decoder.decode(
							new String(
								params.getSignedDataEnc(),
								XMLUtil.getEncoding(params.getSignedDataEnc(), "UTF-8")));
					params.setSignedData(
						new String(bytesS, XMLUtil.getEncoding(bytesS, "UTF-8")));
				}
				catch (UnsupportedEncodingException e)
				{
					log.writeTrace(
						10,
						"Se ha producido un error la realizar la codificación o decodificación de los datos.");
					result =
						new ResultInfo(
							true,
							"XMLCOMPONENT_CSP_ENC",
							"Se ha producido un error la realizar la codificación o decodificación de los datos.");
					return result;
				}
			}
		}

		//tanto data y signedData tienen algun valor distinto de null.
		if ((objSequentialInputStream != null || objSignedInputStream != null)
			&& params.getData() != null
			&& params.getData().length > 0
			&& params.getSignedData() != null
			&& !params.getSignedData().equals(""))
		{
			// The steps above may have filled data from dataEncoded and signedData from
			// signedDataEnc, so the encoded forms count here too. A stream together with both
			// kinds of content is rejected as duplicate data to sign; without any stream, both may
			// be set.
			log.writeTrace(
				10,
				"Vienen datos a firmar tanto en Data como en SignedData. Duplicity Data To Sign.");
			result =
				new ResultInfo(
					true,
					"XMLCOMPONENT_CSP_DDTS",
					"Vienen datos a firmar tanto en Data como en SignedData. Duplicity Data To Sign.");
			return result;
		}

		// In digest mode at least one reference is required, and each must carry a digest value,
		// raw or encoded, plus its algorithm; the first reference lacking them stops the loop with
		// XMLCOMPONENT_CSP_NDA.
		if (params.getUseDigestValue())
		{
			//ver si debe contener algo
			if (((params.getReferenceToSign() == null
				|| params.getReferenceToSign().length <= 0)))
			{
				log.writeTrace(10, "Debe de contener referencias para poder realizar la firma Hash.");
				result =
					new ResultInfo(
						true,
						"XMLCOMPONENT_CSP_NCR",
						"Debe de contener referencias para poder realizar la firma Hash.");
				return result;
			}
			else
			{
				//Hay algun valor pero veemos si tiene de verdad todos los parametros
				//para que no haya problemas.
				for (int i = 0; i < params.getReferenceToSign().length; i++)
				{
					if ((params.getReferenceToSign()[i].getDigestValue() == null
						&& params.getReferenceToSign()[i].getDigestValueEncoded() == null)
						|| params.getReferenceToSign()[i].getDigestAlgorithm() == null)
					{
						log.writeTrace(10, "La referencia debe contener digestValue y algoritmo.");
						result =
							new ResultInfo(
								true,
								"XMLCOMPONENT_CSP_NDA",
								"La referencia debe contener digestValue y algoritmo.");
						return result;
					}
				}
			}
		}

		//comprobación de la existencia de entidades definidas.
		log.writeTrace(
			20,
			"Comprobando existencia de entidades definidas en los datos enviados en params.getData");
		// Entity check on data as it stands after the filling above, so input that came only in
		// encoded form is checked too; an error result is returned unchanged.
		result = XMLUtil.checkEALEntityXML(params.getData());
		if (result.getError())
		{
			log.writeTrace(20, "Error en la comprobacion: " + result.getMessage());
			return result;
		}

		try
		{
			log.writeTrace(
				20,
				"Comprobando existencia de entidades definidas en los datos enviados como objInputStream");
			// The check reads the stream, so reset rewinds it before the result is looked at,
			// letting whoever reads it next start over. A stream that does not support reset
			// throws IOException here, which is reported as XMLCOMPONENT_CSP_ERROR.
			result = XMLUtil.checkEALEntityXML(objSequentialInputStream);
			if (objSequentialInputStream != null)
			{
				objSequentialInputStream.reset();
			}
			if (result.getError())
			{
				log.writeTrace(20, "Error en la comprobacion: " + result.getMessage());
				return result;
			}
		}
		catch (IOException e)
		{
			log.writeTrace(
				10,
				"Se ha producido un error al realizar la comprobación de los parámetros de firma.");
			result =
				new ResultInfo(
					true,
					"XMLCOMPONENT_CSP_ERROR",
					"Se ha producido un error al realizar la comprobación de los parámetros de firma.");
			return result;
		}
		try
		{
		log.writeTrace(
			20,
			"Comprobando existencia de entidades definidas en los datos enviados como objSignedInputStream");
		// Same check and rewind for the signed stream; when this passes, its result is the one the
		// method returns.
		result = XMLUtil.checkEALEntityXML(objSignedInputStream);
		if (objSignedInputStream != null){
			objSignedInputStream.reset();
		}
		if (result.getError())
		{
			log.writeTrace(20, "Error en la comprobacion: " + result.getMessage());
			return result;
		}
		}catch (IOException e)
		{
			log.writeTrace(
				10,
				"Se ha producido un error al realizar la comprobación de los parámetros de firma.");
			result =
				new ResultInfo(
					true,
					"XMLCOMPONENT_CSP_ERROR",
					"Se ha producido un error al realizar la comprobación de los parámetros de firma.");
			return result;
		}
		log.writeTrace(20, "Saliendo de checkSignatureParams.");
		return result;
	}

	/**
	 * Incluir los campos de l origen a destino.
	 * @param origen Parametro a copiar.
	 * @param destino Parametro con los datos añadidos;
	 * @throws UnsupportedEncodingException
	 */
	public static void copiaParams(
		ParamsSignXmlParentInfo origen,
		ParamsSignXmlParentInfo destino)
		throws UnsupportedEncodingException
	{

		// A missing verifySigningCerts setting becomes 1 in destino, and a missing attached
		// certificate path length below also becomes 1; origen itself is not written to.
		if (origen.getVerifySigningCerts() == null)
		{
			destino.setVerifySigningCerts(1);
		}
		else
		{
			destino.setVerifySigningCerts(origen.getVerifySigningCerts());
		}

		if (origen.getAttachedCertPathLength() == null)
		{
			log.writeTrace(
				30,
				"El numero de certificados incluidos para firmar por defecto es 1.");
			destino.setAttachedCertPathLength(1);
		}
		else
		{
			destino.setAttachedCertPathLength(origen.getAttachedCertPathLength());
		}

		destino.setAddTimeStampToSignatureInNonRepudiation(
			origen.getAddTimeStampToSignatureInNonRepudiation());
		destino.setSignedData(origen.getSignedData());
		destino.setSignedDataEnc(origen.getSignedDataEnc());
		destino.setData(origen.getData());
		destino.setDataEncoded(origen.getDataEncoded());
		destino.setDetached(origen.getDetached());
		destino.setTimeStamp(origen.getTimeStamp());
		destino.setRegisterSign(origen.getRegisterSign());
		destino.setUseDigestValue(origen.getUseDigestValue());
		// References are passed across only in digest mode; otherwise destino's references are set
		// to null even if origen holds some.
		if (origen.getUseDigestValue())
		{
			destino.setReferenceToSign(origen.getReferenceToSign());
		}
		else
		{
			destino.setReferenceToSign(null);
		}
		destino.setDigestValue(origen.getDigestValue());
		destino.setDigestValueEncoded(origen.getDigestValueEncoded());
		destino.setUseExternalKeystores(origen.getUseExternalKeystores());
		destino.setAliasesPins(origen.getAliasesPins());
		destino.setIncludeSignDate(origen.getIncludeSignDate());
		destino.setIncludeSubjectKeyIdentifier(origen.getIncludeSubjectKeyIdentifier());
		destino.setSequential(origen.getSequential());
		destino.setRegisterRevocationInf(origen.getRegisterRevocationInf());
		destino.setIgnoreVerificationCaches(origen.getIgnoreVerificationCaches());
		destino.setSignatureAlgorithm(origen.getSignatureAlgorithm());
		destino.setDigestAlgorithm(origen.getDigestAlgorithm());
		destino.setSignatureCertificates(origen.getSignatureCertificates());
		destino.setIdsToSign(origen.getIdsToSign());
		destino.setDataType(origen.getDataType());
		destino.setSigningCertificateAndKeyInfoCombination(origen.getSigningCertificateAndKeyInfoCombination());

	}

	/**
	 * Método que realiza toda la comprobación de los parametros pasados para la verificación.
	 * @param params Parametros de verificación.
	 * @return ResultInfo con el resultado de la operación.:
	 * 		 sin error. Ok
	 *		 ,XMLCOMPONENT_VFI_NUC,
	 *		 XMLCOMPONENT_VSG_EPP,
	 */
	public static ResultInfo checkVerifyParams(ParamsVerifyXmlInfo params)
	{
		log.writeTrace(20, "Entrando en checkVerifyParams.");
		ResultInfo result = new ResultInfo(false, "", "");

		//Comprobando que se de algun tipo de dato para realizar la verificación.
		if (params.getData() == null && params.getDataEnc() != null)
		{
			// Only when the text data is missing, the dataEnc bytes are turned into a String with
			// the charset XMLUtil.getEncoding detects, with no Base64 decoding; a failure leaves
			// data null, which the next check rejects.
			try
			{
				params.setData(
					new String(
						params.getDataEnc(),
						XMLUtil.getEncoding(params.getDataEnc(), "UTF-8")));
			}
			catch (UnsupportedEncodingException e)
			{
				log.writeTrace(10, "Se ha producido un error realizando la decodificación de los datos a verificar.");
				params.setData(null);
			}
		}
		// Missing or empty data, or a data type of 0, fails with XMLCOMPONENT_VSG_EPP; the
		// revocation check below runs only when this passes.
		if (params.getData() == null
			|| params.getData().equals("")
			|| params.getDataType().longValue() == 0L)
		{
			log.writeTrace(10, "Error en los parametros pasados.");
			result =
				new ResultInfo(true, "XMLCOMPONENT_VSG_EPP", "Error en los parametros pasados.");
			return result;
		}
		else if (!params.getCheckRevocation() && params.getVerifyCertPathRevocation())
		{
			// Checking revocation along the certificate path while not checking the signer's own
			// certificate is refused as contradictory.
			log.writeTrace(
				10,
				"Parametros erroneos, Chequeo de revocacion del certificado (path) y no se chequea el certificado del usuario.");
			result =
				new ResultInfo(
					true,
					"XMLCOMPONENT_VFI_NUC",
					"Parametros erroneos, Chequeo de revocacion del certificado (path) "
						+ "y no se chequea el certificado del usuario.");
			return result;
		}

		//Si no tiene fecha de verificación se coloca la actual
		if (params.getValidationDate() == null)
		{
			// The default validation date is the current time, written into params so the caller
			// sees it afterwards.
			GregorianCalendar gc = new GregorianCalendar();
			params.setValidationDate(gc.getTime());
		}
		log.writeTrace(20, "Saliendo de checkVerifyParams.");
		return result;
	}

};

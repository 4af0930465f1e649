package rallelio.libs.com.tbsolutions.xmlcomponent.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.w3c.dom.Node;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.keystore.TbscryptoKS;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Encoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLCanonicalizer;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLConstants;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.SignatureStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.org.apache.xpath.XPathAPI;

/**
 * Utilidades estáticas del componente: codificaciones, rutas de certificación, CRLs, textos de
 * resultados, caducidades y generación de sellos de tiempo XAdES.
 */
public class Util
{
	private static Log log = UtilLogs.getLog(Util.class);

	private static final Random random = new Random();

	/**
	 * Codificación declarada en la cabecera XML del flujo, que se deja en su posición (requiere
	 * mark/reset); la dada por defecto si no se puede leer.
	 */
	public static String getEncoding(InputStream is, String defaultEncoding)
	{
		if (!is.markSupported())
			return defaultEncoding;
		byte[] head = new byte[200];
		try
		{
			is.mark(head.length);
			int read = is.read(head);
			is.reset();
			return read <= 0 ? defaultEncoding : XMLUtil.getEncoding(Arrays.copyOf(head, read), defaultEncoding);
		}
		catch (IOException e)
		{
			log.writeTrace(10, "No se ha podido leer la cabecera XML: " + e.getMessage());
			return defaultEncoding;
		}
	}

	/**
	 * Lee el flujo completo como texto en la codificación de su cabecera XML.
	 */
	public static String convertStreamToString(InputStream is) throws IOException
	{
		byte[] data = is.readAllBytes();
		return new String(data, XMLUtil.getEncoding(data, "UTF-8"));
	}

	public static String encodeToB64(byte[] data)
	{
		return BASE64Encoder.encode(data);
	}

	/**
	 * Datos recibidos (p. ej. por un servicio web) como texto XML: si no empiezan por '<' se
	 * decodifican de BASE64 con la codificación de su cabecera.
	 */
	public static String toWSSecurity(String data)
	{
		if (data == null || data.trim().startsWith("<") || data.trim().startsWith("\uFEFF"))
			return data;
		byte[] decoded = BASE64Decoder.decode(data);
		if (decoded == null)
			return data;
		try
		{
			return new String(decoded, XMLUtil.getEncoding(decoded, "UTF-8"));
		}
		catch (IOException e)
		{
			return new String(decoded);
		}
	}

	/**
	 * 10 si las QualifyingProperties de la primera firma del documento son del espacio de nombres
	 * v1.3.2, 5 (v1.2.2) en otro caso. El XML se analiza como lo analiza la verificación XAdES.
	 */
	public static long getXadesFormatType(String data) throws Exception
	{
		String xml = toWSSecurity(data);
		String encoding = XMLUtil.getEncoding(xml, "UTF-8");
		Vector firmas = XMLUtil.getFirstLevelSignatureNodes(XMLUtil.getDocumentFromData(xml.getBytes(encoding), false, false, encoding));
		Node qp = firmas.isEmpty() ? null
			: XPathAPI.selectSingleNode((Node) firmas.get(0), "*[local-name()='Object']/*[local-name()='QualifyingProperties']");
		return qp != null && XMLConstants.XADES_1_3_2_NAMESPACE.equals(qp.getNamespaceURI()) ? Constants.XADES_1_3_2_FORMAT
			: Constants.XADES_FORMAT;
	}

	/**
	 * Ruta de certificación del certificado hasta donde permite la aplicación (límite del motor
	 * CertInfo).
	 */
	public static Vector getCertificatePathByAppOp(X509Certificate cert) throws Exception
	{
		return getCertificatePath(cert, XMLComponent.getCertInfoEngineImpl().getLimitVerify(cert));
	}

	/**
	 * Emisores del certificado en el almacén de confianza, del emisor directo hacia la raíz.
	 * @param limit número máximo de certificados (negativo: sin límite)
	 */
	public static Vector getCertificatePath(X509Certificate cert, int limit) throws Exception
	{
		Vector path = new Vector();
		TbscryptoKS ks = XMLComponent.getCertInfoEngineImpl().getConfidenceKeyStore();
		X509Certificate current = cert;
		while ((limit < 0 || path.size() < limit) && !isSelfSigned(current))
		{
			X509Certificate issuer = ks.findCaCert(current, null);
			if (issuer == null)
				break;
			path.add(issuer);
			current = issuer;
		}
		return path;
	}

	private static boolean isSelfSigned(X509Certificate cert)
	{
		return cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
	}

	/**
	 * Comprobación ligera: 2 si el certificado no está vigente en la fecha, 3 si su emisor no está en
	 * el almacén de confianza, 6 si es correcto.
	 */
	public static int verifyCertLightly(X509Certificate cert, Date date) throws Exception
	{
		try
		{
			cert.checkValidity(date == null ? new Date() : date);
		}
		catch (Exception e)
		{
			return Constants.SIGNATURE_CERTIFICATE_NOT_VALID;
		}
		if (XMLComponent.getCertInfoEngineImpl().getConfidenceKeyStore().findCaCert(cert, null) == null)
			return Constants.SIGNATURE_CERTIFICATE_UNTRUSTED;
		return 6;
	}

	/**
	 * URI del método de firma XMLDSig para el algoritmo de la clave (RSA o DSA, con SHA-1).
	 */
	public static String signAlgorithmFromString(String keyAlgorithm)
	{
		if ("RSA".equalsIgnoreCase(keyAlgorithm))
			return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
		if ("DSA".equalsIgnoreCase(keyAlgorithm))
			return "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
		return null;
	}

	/**
	 * La firma es anterior a la fecha de verificación, si la comprobación de fecha está activa para el
	 * formato (2 XMLDSig, 5 XAdES).
	 */
	public static boolean validateDate(Date signingTime, Date verifyDate, long format)
	{
		if (!UtilProperties.validateDateEnabled(format))
			return true;
		return !signingTime.after(verifyDate == null ? new Date() : verifyDate);
	}

	/**
	 * Estado de verificación para el usuario: el de certificado correcto (6) y el de firma válida no
	 * actualizada (22) son firma correcta.
	 */
	public static int translateVerifyResult(int state)
	{
		return state == Constants.CERTIFICATE_OK || state == Constants.SIGNATURE_VALID_BUT_NOT_UPDATED ? Constants.SIGNATURE_OK : state;
	}

	public static int translateVerifyResult(Integer state)
	{
		return state == null ? Constants.SIGNATURE_OK : translateVerifyResult(state.intValue());
	}

	public static String getValidationErrorMessageDescription(int state)
	{
		switch (state)
		{
			case Constants.SIGNATURE_OK: return "Firma correcta";
			case Constants.SIGNATURE_NOT_VALID: return "Firma no valida";
			case Constants.SIGNATURE_CERTIFICATE_NOT_VALID: return "Certificado fuera de su periodo de validez";
			case Constants.SIGNATURE_CERTIFICATE_UNTRUSTED: return "Certificado no confiable";
			case Constants.SIGNATURE_CERTIFICATE_REVOKED: return "Certificado revocado";
			case Constants.SIGNATURE_CERTIFICATE_NOT_VERIFIED: return "No se ha podido comprobar la revocacion del certificado";
			case Constants.CERTIFICATE_OK: return "Certificado correcto";
			case Constants.SIGNATURE_CERTIFICATE_NOT_FOUND: return "Certificado firmante no encontrado";
			case Constants.XML_KEYINFO_WITHOUT_CERTIFICATE: return "KeyInfo sin certificado";
			case Constants.XML_SIGNATURE_WITHOUT_KEYINFO: return "Firma sin KeyInfo";
			case Constants.SIGNATURE_TIME_STAMP_NOT_VALID: return "Sello de tiempo no valido";
			case Constants.SIGNATURE_TIME_STAMP_NOT_PRESENT: return "Sello de tiempo no presente";
			case Constants.POLICY_ID_NOT_VALID: return "Politica de firma no valida";
			case Constants.SIGNATURE_CERTIFICATE_CHAIN_NOT_FOUND: return "Cadena de certificacion no encontrada";
			case Constants.SIGNATURE_VALID_BUT_NOT_UPDATED: return "Firma valida pero no actualizada";
			case Constants.SIGNATURE_DATE_NOT_VALID: return "Fecha de firma (SigningTime) no valida";
			case Constants.SIGNATURE_CERTIFICATE_CHAIN_NOT_VALID: return "Cadena de certificacion no valida";
			case Constants.SIGNATURE_CERTIFICATE_NOT_ASSOCIATED_WITH_APPOP: return "Certificado no asociado a la politica de firma";
			default: return "Estado de verificacion desconocido (" + state + ")";
		}
	}

	public static String getXAdESSubtypeDescriptionFromXAdESSubtypeIntConstant(int subtype)
	{
		switch (subtype)
		{
			case Constants.XADES_BES: return Constants.XADES_BES_DESCRIPTION;
			case Constants.XADES_EPES: return Constants.XADES_EPES_DESCRIPTION;
			case Constants.XADES_T: return Constants.XADES_T_DESCRIPTION;
			case Constants.XADES_C: return Constants.XADES_C_DESCRIPTION;
			case Constants.XADES_XTYPE1: return Constants.XADES_XTYPE1_DESCRIPTION;
			case Constants.XADES_XTYPE2: return Constants.XADES_XTYPE2_DESCRIPTION;
			case Constants.XADES_XLONG: return Constants.XADES_XLONG_DESCRIPTION;
			case Constants.XADES_XLONGTYPE1: return Constants.XADES_XLONGTYPE1_DESCRIPTION;
			case Constants.XADES_XLONGTYPE2: return Constants.XADES_XLONGTYPE2_DESCRIPTION;
			case Constants.XADES_A: return Constants.XADES_A_DESCRIPTION;
			default: return String.valueOf(subtype);
		}
	}

	/**
	 * Caducidad de un sello: fin de validez del certificado de la TSA (el primero de su cadena).
	 */
	public static Date calculaCaducidadSello(ResultVerifyTimeStampInfo sello)
	{
		if (sello == null || sello.getTimeStampInfo() == null || sello.getTimeStampInfo().getTsaX509CertificateChain() == null
			|| sello.getTimeStampInfo().getTsaX509CertificateChain().length == 0)
			return null;
		try
		{
			return decodificaCert(sello.getTimeStampInfo().getTsaX509CertificateChain()[0], null).getNotAfter();
		}
		catch (Exception e)
		{
			log.writeTrace(10, "No se ha podido obtener el certificado de la TSA: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Caducidad de una firma sellada: la más tardía de las caducidades de sus sellos.
	 */
	public static Date calculaCaducidadFirma(ResultVerifyInfo info, int dataType, long subtype)
	{
		Date caducity = null;
		SignatureStampInfo[] stamps = info.getSignatureStamps() == null ? null : info.getSignatureStamps().getArray();
		for (int i = 0; stamps != null && i < stamps.length; i++)
		{
			Date c = stamps[i] == null ? null : stamps[i].getCaducity();
			if (c != null && (caducity == null || c.after(caducity)))
				caducity = c;
		}
		return caducity;
	}

	public static int getRandomInt()
	{
		return random.nextInt(Integer.MAX_VALUE);
	}

	/**
	 * Fábrica X.509 del primer proveedor disponible del conjunto, o la de por defecto.
	 */
	private static CertificateFactory certificateFactory(ProviderInfoSet providers) throws Exception
	{
		ArrayList list = providers == null ? null : providers.getArrayList();
		for (int i = 0; list != null && i < list.size(); i++)
		{
			try
			{
				return CertificateFactory.getInstance("X.509", ((ProviderInfo) list.get(i)).getProviderName());
			}
			catch (Exception e)
			{
				log.writeTrace(30, "Proveedor sin X.509: " + e.getMessage());
			}
		}
		return CertificateFactory.getInstance("X.509");
	}

	public static X509Certificate decodificaCert(String b64, ProviderInfoSet providers) throws Exception
	{
		return (X509Certificate) certificateFactory(providers).generateCertificate(new ByteArrayInputStream(BASE64Decoder.decode(b64)));
	}

	public static X509CRL decodificaCRL(String b64, ProviderInfoSet providers) throws Exception
	{
		return (X509CRL) certificateFactory(providers).generateCRL(new ByteArrayInputStream(BASE64Decoder.decode(b64)));
	}

	/**
	 * La CRL está vigente en la fecha (emitida antes y, si lo indica, con próxima emisión posterior) y,
	 * si verify, está firmada por un certificado del almacén de confianza.
	 */
	public static boolean validateAndVerifyCrl(X509CRL crl, Date date, boolean verify) throws Exception
	{
		Date when = date == null ? new Date() : date;
		if (crl.getThisUpdate().after(when) || (crl.getNextUpdate() != null && crl.getNextUpdate().before(when)))
			return false;
		if (!verify)
			return true;
		X509Certificate[] issuers = XMLComponent.getCertInfoEngineImpl().getConfidenceKeyStore()
			.findAllCertificatesWithSubject(crl.getIssuerX500Principal().getName());
		for (int i = 0; issuers != null && i < issuers.length; i++)
		{
			try
			{
				crl.verify(issuers[i].getPublicKey());
				return true;
			}
			catch (Exception e)
			{
				log.writeTrace(30, "El certificado " + i + " no verifica la CRL");
			}
		}
		return false;
	}

	public static byte[] concatBlock(byte[][] blocks)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < blocks.length; i++)
		{
			if (blocks[i] != null)
				out.write(blocks[i], 0, blocks[i].length);
		}
		return out.toByteArray();
	}

	public static byte[] concatBlock(byte[] a, byte[] b)
	{
		return concatBlock(new byte[][] { a, b });
	}

	/**
	 * Los bytes en hexadecimal.
	 */
	public static String toString(byte[] data)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; data != null && i < data.length; i++)
			sb.append(Character.forDigit((data[i] >> 4) & 0xf, 16)).append(Character.forDigit(data[i] & 0xf, 16));
		return sb.toString();
	}

	public static boolean equalsBlock(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}

	public static byte[] removeAllCRsAndLFs(byte[] data)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] != '\r' && data[i] != '\n')
				out.write(data[i]);
		}
		return out.toByteArray();
	}

	/**
	 * Pide a la TSA configurada un sello sobre la concatenación de los bloques.
	 * @param transform transformación (TransformType) que se aplica a cada bloque si canonicalize
	 * @param includes Include del sello que se va a construir (sólo informativo)
	 * @param tsName nombre del elemento de sello (SignatureTimeStamp, ArchiveTimeStamp, ...)
	 * @param namespaces espacios de nombres heredados por los bloques
	 * @param canonicalize si los bloques se canonicalizan antes de sellarlos
	 */
	public static ResultGenerateTimeStampInfo timeStampGeneric(byte[][] data, Object transform, Vector includes,
		String tsName, String id, String encoding, Hashtable namespaces, boolean canonicalize) throws Exception
	{
		byte[][] blocks = data;
		if (canonicalize)
		{
			List transforms = new Vector();
			transforms.add(transform);
			blocks = new byte[data.length][];
			for (int i = 0; i < data.length; i++)
				blocks[i] = XMLCanonicalizer.canonicalizeXML(data[i], transforms, encoding, namespaces);
		}
		log.writeTrace(20, "Generando " + tsName + " " + id + " con " + (includes == null ? 0 : includes.size()) + " Include");
		ParamsGenerateTimeStampInfo params = new ParamsGenerateTimeStampInfo();
		params.setOriginalDataToTimeStamp(BASE64Encoder.encode(concatBlock(blocks)));
		try
		{
			return XMLComponent.getTimeStampEngineImpl().generateTimeStamp(params);
		}
		catch (Exception e)
		{
			throw e;
		}
		catch (Throwable t)
		{
			throw new Exception("Error generando el sello de tiempo " + tsName, t);
		}
	}

	/**
	 * Sello XAdES v1.2.2 sobre datos ya canonicalizados.
	 */
	public static ResultGenerateTimeStampInfo timeStampGeneric122(byte[] data, Object transform,
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.IncludeType include, String tsName, String id,
		String encoding, Hashtable namespaces) throws Exception
	{
		Vector includes = new Vector();
		includes.add(include);
		return timeStampGeneric(new byte[][] { data }, transform, includes, tsName, id, encoding, namespaces, false);
	}

	/**
	 * Sello XAdES v1.3.2 sobre datos ya canonicalizados.
	 */
	public static ResultGenerateTimeStampInfo timeStampGeneric132(byte[] data, Object transform,
		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IncludeType include, String tsName, String id,
		String encoding, Hashtable namespaces) throws Exception
	{
		Vector includes = new Vector();
		includes.add(include);
		return timeStampGeneric(new byte[][] { data }, transform, includes, tsName, id, encoding, namespaces, false);
	}
}

/*
 * Static helpers for by-block XML signing that stream files through SAX handlers rather than
 * loading them whole. getDataToSign picks what is fed to signing: the element-finder handler's
 * output for re-signing, the document wrapped in a new ds:Object, or the original stream
 * unchanged. Rewritten forms go to a temporary file. getSignedDataCosign and
 * getSignedDataAddNested run handlers over a signed document and return what they captured. The
 * remaining methods read signing parameters, normalise an encoding name and digest a stream.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.byblock.util;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.SAXParser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.stream.ByteArrayInputStream;
import rallelio.libs.com.tbsolutions.tbsutil.stream.FileInputStream;
import rallelio.libs.com.tbsolutions.tbsutil.stream.FileOutputStream;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXMLInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;

public class ByBlockUtils {

	private static Log logger = UtilLogs.getLog(ByBlockUtils.class);

	/**
	 * Parses the whole file once and returns the bytes the handler accumulated in its output; the
	 * encoding is passed as given, not normalised by checkEncoding.
	 */
	public static byte[] getSignedDataCosign(File cosignedDocument,
			String encoding) throws Exception {
		byte[] toReturn = null;

		// ByBlock cosignature

		// Obtain signatures without content
		ByBlockEnvelopedSignaturesWithoutContentXMLHandler db = new ByBlockEnvelopedSignaturesWithoutContentXMLHandler();
		db.encoding = encoding;

		SAXParser parserWithoutContent = XMLUtil.getSAXParser();
		FileInputStream cosignedInput = new FileInputStream(cosignedDocument);
		XMLUtil.doSAXInputSourceParseWithHandler(parserWithoutContent,
				cosignedInput, encoding, db);
		cosignedInput.close();

		toReturn = db.output.toByteArray();

		return toReturn;
	}

	/**
	 * The element-finder handler writes to tempNodeWithoutSignatures, looking for id "Object-D0"
	 * when time-stamping and "Object" otherwise. The result is the first entry of its signatures
	 * list prefixed with xmlDocument's first tag.
	 */
	public static byte[] getSignedDataAddNested(boolean doTimeStamp,
			File xmlDocument, File tempNodeWithoutSignatures,
			String encoding) throws Throwable {

		byte[] toReturn = null;

		encoding = checkEncoding(encoding);

		// Obtain signatures for nested
		ByBlockCanonicalizedElementFinderXMLHandler db = new ByBlockCanonicalizedElementFinderXMLHandler();
		db.encoding = encoding;
		FileOutputStream nestedOutput = new FileOutputStream(tempNodeWithoutSignatures);
		db.output = nestedOutput;

		// Obtain signatures in the object
		if (doTimeStamp) {
			db.elementToSignId = "Object-D0";
			db.exclusive = true;
		} else {
			db.elementToSignId = "Object";
			db.exclusive = true;
		}

		SAXParser parserInsert = XMLUtil.getSAXParser();
		FileInputStream nestedInput = new FileInputStream(xmlDocument);
		XMLUtil.doSAXInputSourceParseWithHandler(parserInsert,
				nestedInput, encoding, db);
		nestedInput.close();
		nestedOutput.close();

		// Obtain root node
		String rootNodeDeclaration = null;
		int caracterLeidos = 0;
		FileInputStream xmlFis = new FileInputStream(xmlDocument);
		byte[] xmlBAread = new byte[128];
		caracterLeidos = xmlFis.read(xmlBAread);
		xmlFis.close();
		if (caracterLeidos != -1) {
			String firstPartString = new String(xmlBAread);
			// The first tag must close within the first 128 bytes, which are decoded with the
			// platform default charset. For a file starting <?xml version="1.0"?><root>, the text
			// from the first '<' to the first '>' is <?xml version="1.0"?>.
			int indexOfRootNode = firstPartString.indexOf("<");
			String rootNode = firstPartString.substring(indexOfRootNode,
					firstPartString.indexOf(">") + 1);
			rootNodeDeclaration = "" + rootNode;
		} else {
			// Only an empty file reaches this branch, since read returns -1 just at end of stream.
			rootNodeDeclaration = "<?xml version=\"1.0\" encoding=\"" + encoding
					+ "\"?>";
		}

		byte[] rootNodeBytes = rootNodeDeclaration.getBytes(encoding);

		// At least one entry must have been captured, or get(0) throws.
		byte[] tmp = (byte[]) db.signatures.get(0);
		byte[] firstNested = new byte[rootNodeBytes.length + tmp.length];
		System.arraycopy(rootNodeBytes, 0, firstNested, 0, rootNodeBytes.length);
		System.arraycopy(tmp, 0, firstNested, rootNodeBytes.length, tmp.length);

		toReturn = firstNested;

		return toReturn;
	}

	/**
	 * Returns the stream to sign, which the caller must close. isResigning copies the element
	 * idElementToSign. Otherwise the whole document is wrapped in a ds:Object, except that
	 * withoutSignatures, or para with originalXML given, returns originalXMLFIS unchanged.
	 */
	public static FileInputStream getDataToSign(String encoding,
			boolean para, boolean withoutSignatures, boolean isResigning,
			String idElementToSign,
			FileInputStream originalXMLFIS,
			byte[] originalXML) throws Exception {

		// Created on every path, even those that return the original stream.
		File canonicalized = File.createTempFile(
				"canonicaltosign", "xml");
		canonicalized.deleteOnExit();

		encoding = checkEncoding(encoding);

		FileInputStream toReturn = null;

		FileInputStream toParse = originalXMLFIS;
		FileOutputStream toWrite = new FileOutputStream(
				canonicalized);

		if (isResigning) {
			logger.writeTrace(20, "XML Enveloped");

			// Original XML, must be canonicalized, and already contains enveloping
			// signatures down
			// the root node

			ByBlockCanonicalizedElementFinderXMLHandler caboc = new ByBlockCanonicalizedElementFinderXMLHandler();
			caboc.output = toWrite;
			caboc.encoding = encoding;
			caboc.elementToSignId = idElementToSign;
			SAXParser parserFindCanonical = XMLUtil.getSAXParser();
			XMLUtil.doSAXInputSourceParseWithHandler(parserFindCanonical, toParse,
					encoding, caboc);
			toWrite.close();
			// Reopened for reading so the rewritten copy, not the original, is returned.
			toParse = new FileInputStream(canonicalized);
		} else if (!withoutSignatures) {

			if (para && !isResigning && (originalXML != null)) {
				// The original XML is returned unchanged

			} else {
				logger.writeTrace(20, "NO XML Enveloped");
				// Original XML must be put inside a Enveloping Object

				String result = "";
				String tParsedCadinalityForId = "";

				// Add signatures
				if (originalXML != null) {

					DocumentBuilder db = XMLUtil.getDOMParser();
					Document doc = db.parse(new ByteArrayInputStream(originalXML));
					// Counting uses the literal tag name, so signatures under another prefix are
					// missed. With 2 signatures the suffix is "3", giving Id="Object3"; with none
					// the Id is plain "Object".
					NodeList signaturesWithSameId = doc
							.getElementsByTagName("ds:Signature");
					int lengthSignatures = signaturesWithSameId.getLength();

					if (lengthSignatures > 0) {
						tParsedCadinalityForId = Integer.toString(lengthSignatures + 1);
					}
				}

				ByBlockCanonicalizedElementFinderXMLHandler caboc = new ByBlockCanonicalizedElementFinderXMLHandler();
				caboc.output = toWrite;
				caboc.encoding = encoding;
				caboc.withoutSignatures = false;
				caboc.elementToSignId = "";
				SAXParser parserFindCanonical = XMLUtil.getSAXParser();
				// The handler never parses the wrapper tag written below, so the ds prefix mapping
				// is handed to it directly.
				caboc.startPrefixMapping("ds",
						"http://www.w3.org/2000/09/xmldsig#");

				// para overrides the counted suffix, so the id is always "Object-D0".
				if (para) {
					tParsedCadinalityForId = "-D0";
				}

				// The wrapper tags go straight to the file around the handler's output, so the
				// file holds one ds:Object whose content is the parsed document.
				toWrite.write(("<ds:Object xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\""
						+ result + " Id=\"Object" + tParsedCadinalityForId
						+ "\">").getBytes(encoding));
				XMLUtil.doSAXInputSourceParseWithHandler(parserFindCanonical, toParse,
						encoding, caboc);
				toWrite.write("</ds:Object>".getBytes(encoding));
				toWrite.close();

				toParse = new FileInputStream(canonicalized);
			}
		}

		// Releases the temp file handle on the paths that never wrote to it.
		toWrite.close();
		toReturn = toParse;

		return toReturn;
	}

	/**
	 * Parameter types other than these two give false; for XAdES parameters only sign types 0 and
	 * 2 count as enveloped.
	 */
	public static boolean isEnveloped(ParamsSignInfo paramsSignInfo){
		boolean esEnveloped = false;

		if (paramsSignInfo instanceof ParamsSignXMLInfo) {

			ParamsSignXMLInfo psxi = (ParamsSignXMLInfo) paramsSignInfo;

			esEnveloped = psxi.getEnveloped();

		} else if (paramsSignInfo instanceof ParamsSignXAdESInfo) {
			ParamsSignXAdESInfo psxi = (ParamsSignXAdESInfo) paramsSignInfo;
			int signType = psxi.getSignType().intValue();
			if (0 == signType
					|| 2 == signType) {

				esEnveloped = true;
			} else {

				esEnveloped = false;
			}
		}

		return esEnveloped;
	}

	/**
	 * Only the first id is used; null comes back when no ids are set or the type is not handled,
	 * and an empty id array throws.
	 */
	public static String getElementToSign(ParamsSignInfo paramsSignInfo){

		String idElementToSign = null;

		if (paramsSignInfo instanceof ParamsSignXMLInfo) {

			ParamsSignXMLInfo psxi = (ParamsSignXMLInfo) paramsSignInfo;

			if (psxi.getIdsToSign() != null) {
				idElementToSign = psxi.getIdsToSign()[0];
			}

		} else if (paramsSignInfo instanceof ParamsSignXAdESInfo) {
			ParamsSignXAdESInfo psxi = (ParamsSignXAdESInfo) paramsSignInfo;

			if (psxi.getIdsToSign() != null) {
				idElementToSign = psxi.getIdsToSign()[0];
			}
		}

		return idElementToSign;
	}

	/**
	 * Matches null, empty, and "undefined" or "null" in any case, so "NULL" becomes "UTF-8"; any
	 * other name is returned unvalidated.
	 */
	public static String checkEncoding(String encoding){

		if (encoding == null || "".equals(encoding)
				|| encoding.equalsIgnoreCase("undefined")
				|| encoding.equalsIgnoreCase("null")) {

			encoding = "UTF-8";
		}

		return encoding;
	}

	/**
	 * Reads the stream to its end in 128-byte chunks, feeding only the bytes read each time, and
	 * leaves the stream open for the caller.
	 */
	public static byte[] digest(String digestName, InputStream is)
			throws Exception {

		logger.writeTrace(20, "Entrando en digest");

		logger.writeTrace(20, "Creando MessageDigest");
		MessageDigest md = AlgorithmID
				.getAlgOIDByName(digestName).getMessageDigestInstance();

		byte[] b = new byte[128];
		int leidos = 0;
		while ((leidos = is.read(b)) != -1) {
			md.update(b, 0, leidos);
		}

		return md.digest();
	}

	//
	// SIGN, VALIDATE AND EXTRACT COMMON METHODS
	//
	/**
	 * Gets encoding parameter.
	 * 
	 * @param paramsSignInfo
	 *            ParamsSignInfo
	 * @return encoding value
	 */
	public static String getEncoding(ParamsSignInfo paramsSignInfo) {
		// A missing or placeholder encoding falls back to UTF-8 through checkEncoding.
		return ByBlockUtils.checkEncoding(paramsSignInfo.getEncoding());
	}

	/**
	 * Gets encoding parameter.
	 * 
	 * @param paramsVerifyInfo
	 *            ParamsVerifyInfo
	 * @return encoding value
	 */
	public static String getEncoding(ParamsVerifyInfo paramsVerifyInfo) {
		return ByBlockUtils.checkEncoding(paramsVerifyInfo.getEncoding());
	}
}

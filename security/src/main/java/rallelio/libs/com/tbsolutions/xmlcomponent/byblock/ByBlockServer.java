/*
 * Signs a file by blocks and verifies such signatures, streaming the real content through files
 * instead of passing it into the signing call. sign digests the input data, copies the parameters
 * with a small fixed XML body and a prepared reference that carries that digest, and has the
 * XMLComponent produce a signature. SAX writer handlers then merge that signature with the input
 * content into the output file. verify makes one SAX pass that writes canonical content to a temp
 * file and gathers the signatures found; each signature is then checked against a digest of that
 * content, computed with the signature's own DigestMethod. The only shared state is the component
 * given to the constructor.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.byblock;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.stream.ByteArrayInputStream;
import rallelio.libs.com.tbsolutions.tbsutil.stream.FileInputStream;
import rallelio.libs.com.tbsolutions.tbsutil.stream.FileOutputStream;
import rallelio.libs.com.tbsolutions.xmlcomponent.XMLComponent;
import rallelio.libs.com.tbsolutions.xmlcomponent.byblock.util.ByBlockCanonicalizedElementFinderXMLHandler;
import rallelio.libs.com.tbsolutions.xmlcomponent.byblock.util.ByBlockEnvelopedSignatureWriterXMLHandler;
import rallelio.libs.com.tbsolutions.xmlcomponent.byblock.util.ByBlockEnvelopingSignatureWriterXMLHandler;
import rallelio.libs.com.tbsolutions.xmlcomponent.byblock.util.ByBlockUtils;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.XMLComponentException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLCanonicalizer;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLConstants;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsReferenceInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXMLInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Constants;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.org.apache.xml.security.algorithms.JCEMapper;

/**
 * Clase para ofrecer firma y verificaciones en bloque.
 */
public class ByBlockServer {
    /*
     * Log para trazas.
     */
    private static Log log = UtilLogs.getLog(ByBlockServer.class);

    /*
     * Componente para realizar las firmas y verificaciones.
     */
    private XMLComponent xmlComponent;

    /**
     * Contructor de la clase.
     * 
     * @param xmlComponent el componente xml a usar para firmas y verificaciones.
     *
     */
    public ByBlockServer(XMLComponent xmlComponent) {
        // Rejecting null here lets sign and verify use xmlComponent without checking it again.
        if (xmlComponent == null) {
            log.writeTrace(10, "El componente XML no se ha inicializado");
            throw new XMLComponentException("ByBlockServer: El componente XML no se ha inicializado");
        }
        this.xmlComponent = xmlComponent;
    }

    /**
     * Realiza una firma por bloques del fichero de entrada. La firma se almacena en el fichero de salida.
     * 
     * @param sParams parámetros de la firma.
     *
     * @param inputFile el fichero de entrada a firmar.
     * @param outputFile el fichero de salida.
     * @param digest datos firmados a incluir en los parámetros; puede ser null.
     * @param inline true si la firma es inline. False en otro caso.
     * @throws Throwable excepcion general.
     */
    public void sign(ParamsSignInfo sParams, File inputFile, File outputFile, byte[] digest, boolean inline)
            throws Throwable {
        byte[] digestData = null;
        FileInputStream is;
        FileInputStream in;
        String encoding;
        ParamsSignInfo signParams;

        is = new FileInputStream(inputFile);
        log.writeTrace(20, "SI hay atributos. Se precalcula el digest de los datos. O es XML");
        // This flag picks which parameter class is copied below and whether signXAdES or
        // signXMLDSig produces the signature.
        boolean isXAdES = sParams instanceof ParamsSignXAdESInfo;
        boolean detached = sParams.getDetached();
        boolean isEnveloped = ByBlockUtils.isEnveloped(sParams);
        String elementId = ByBlockUtils.getElementToSign(sParams);
        // The normalized encoding is used for every later parse, for the XML header and for
        // decoding the caller's digest. The stream built next is what gets hashed. Its second flag
        // is true only for XAdES when a digest was supplied or the data type equals the XAdES
        // format constant.
        encoding = ByBlockUtils.checkEncoding(sParams.getEncoding());
        in = ByBlockUtils.getDataToSign(encoding, isXAdES && (digest != null || sParams.getDataType().longValue() == Constants.XADES_FORMAT), detached, isEnveloped, elementId, is, digest);

        /*
         * Se precalcula el digest si procede de los datos
         */
        if (sParams instanceof ParamsSignXMLInfo || (sParams instanceof ParamsSignXAdESInfo && 
        		(isEnveloped || digest == null))) {
            // XMLDSig always precomputes. XAdES precomputes only when enveloped or when no digest
            // was passed, so XAdES enveloping with a supplied digest leaves digestData null.
            log.writeTrace(30, "Se precalcula el digest");
            // The provider engine maps the configured digest algorithm to the JCA name that
            // ByBlockUtils.digest needs.
            String name = XMLComponent.getProviderEngineImpl().getAlgorithm(sParams.getDigestAlgorithm())
                    .getAlgName();
            digestData = ByBlockUtils.digest(name, in);
            log.writeTrace(30, "Digest precalculado");
        }

        /*
         * Se construye una firma mínima (con certificado) SIN CONTENIDO.
         */
        {
            // The signature is produced from a copy of the parameters, so the overrides below
            // (data, sign type, reference, useDigestValue) change signParams and leave the
            // caller's sParams untouched.
            log.writeTrace(20, "Se va a generar la firma sin contenido");

            /*
             * Se duplican los parámetros.
             */
            if (sParams instanceof ParamsSignXMLInfo) {
                signParams = new ParamsSignXMLInfo();
                signParams.setAttachedCertPathLength(sParams.getAttachedCertPathLength());
                signParams.setDataType(sParams.getDataType());
                signParams.setDetached(sParams.getDetached());
                signParams.setDigestAlgorithm(sParams.getDigestAlgorithm());
                signParams.setEncoding(sParams.getEncoding());
                signParams.setIncludeSignDate(sParams.getIncludeSignDate());
                signParams.setIncludeSubjectKeyIdentifier(sParams.getIncludeSubjectKeyIdentifier());
                signParams.setSignatureAlgorithm(sParams.getSignatureAlgorithm());
                signParams.setSignatureCertificates(sParams.getSignatureCertificates());
                signParams.setTimeStamp(sParams.getTimeStamp());
                signParams.setVerifySigningCerts(sParams.getVerifySigningCerts());
                ((ParamsSignXMLInfo) signParams).setOverrideUri(((ParamsSignXMLInfo) sParams).getOverrideUri());
                signParams.setSequential(sParams.getSequential());
                // If digest is null or the encoding name is rejected, the thrown error is ignored
                // and no signed data is set at this point.
                try{ signParams.setSignedData(new String(digest,sParams.getEncoding())); } catch (Throwable t) { /* nada */ }
                ((ParamsSignXMLInfo) signParams).setEnveloped(((ParamsSignXMLInfo) sParams).getEnveloped());
            } else {
                // Every sParams that is not ParamsSignXMLInfo is copied as XAdES. The casts below
                // assume sParams really is ParamsSignXAdESInfo.
                signParams = new ParamsSignXAdESInfo();
                signParams.setAttachedCertPathLength(sParams.getAttachedCertPathLength());
                signParams.setDataType(sParams.getDataType());
                signParams.setDetached(sParams.getDetached());
                signParams.setDigestAlgorithm(sParams.getDigestAlgorithm());
                signParams.setEncoding(sParams.getEncoding());
                signParams.setIncludeSignDate(sParams.getIncludeSignDate());
                signParams.setIncludeSubjectKeyIdentifier(sParams.getIncludeSubjectKeyIdentifier());
                signParams.setSignatureAlgorithm(sParams.getSignatureAlgorithm());
                signParams.setSignatureCertificates(sParams.getSignatureCertificates());
                signParams.setTimeStamp(sParams.getTimeStamp());
                signParams.setVerifySigningCerts(sParams.getVerifySigningCerts());
                signParams.setSequential(sParams.getSequential());
                try{ signParams.setSignedData(new String(digest,sParams.getEncoding())); } catch (Throwable t) { /* nada */ }
                ((ParamsSignXAdESInfo) signParams).setXPathsSignatureTargets(new String[] { "" });
                ((ParamsSignXAdESInfo) signParams).setExternalURLData(((ParamsSignXAdESInfo) sParams)
                        .getExternalURLData());
                ((ParamsSignXAdESInfo) signParams).setSignType(((ParamsSignXAdESInfo) sParams).getSignType());
                ((ParamsSignXAdESInfo) signParams).setSignSubType(((ParamsSignXAdESInfo) sParams).getSignSubType());
                ((ParamsSignXAdESInfo) signParams).setXPathsSignatureTargets(((ParamsSignXAdESInfo) sParams)
                        .getXPathsSignatureTargets());
                ((ParamsSignXAdESInfo) signParams).setPolicyInfo(((ParamsSignXAdESInfo) sParams).getPolicyInfo());
                ((ParamsSignXAdESInfo) signParams).setCommitmentInfo(((ParamsSignXAdESInfo) sParams)
                        .getCommitmentInfo());
                ((ParamsSignXAdESInfo) signParams).setLocationInfo(((ParamsSignXAdESInfo) sParams).getLocationInfo());
                ((ParamsSignXAdESInfo) signParams).setIncludePolicy(((ParamsSignXAdESInfo) sParams).getIncludePolicy());
                ((ParamsSignXAdESInfo) signParams).setIncludeSignerRole(((ParamsSignXAdESInfo) sParams)
                        .getIncludeSignerRole());
                ((ParamsSignXAdESInfo) signParams).setClaimedRoles(((ParamsSignXAdESInfo) sParams).getClaimedRoles());
                ((ParamsSignXAdESInfo) signParams).setDataObjectFormat(((ParamsSignXAdESInfo) sParams)
                        .getDataObjectFormat());
                ((ParamsSignXAdESInfo) signParams).setOverrideUri(((ParamsSignXAdESInfo) sParams).getOverrideUri());
            }

            /*
             * Procesamos el contenido de los datos en función del tipo de firma establecida, salvo en firmas XAdES
             * inline secuenciales, que ya llevan contenido.
             */
            if (!isXAdES || !inline || !sParams.getSequential()) {
                /* La firma no lleva contenido */
                if (detached) {
                    // Only the copy loses its external URL list. The original keeps it, and the
                    // detached XAdES reference URI is read from it below.
                    if (isXAdES) {
                        ((ParamsSignXAdESInfo) signParams).setExternalURLData(null);
                    }
                } else {
                    // Attached signatures get a one-element XML body here. The input file's
                    // content reaches the output only through the writer handlers further down.
                    signParams.setData("<t>a</t>".getBytes()); // Vamos a poner un elemento
                }

                /*
                 * Se corrige el tipo de firma para que los atributos puedan ser correctamente precalculados
                 */
                if (inline) {
                    // Only inline XAdES has its sign type changed: enveloped with an element id
                    // gives 2, enveloped without an id gives 0, and anything else gives 1.
                    if (signParams instanceof ParamsSignXAdESInfo) {
                        if (isEnveloped) {
                            if (elementId != null)
                                ((ParamsSignXAdESInfo) signParams).setSignType(2);
                            else
                                ((ParamsSignXAdESInfo) signParams).setSignType(0);
                        } else {
                            ((ParamsSignXAdESInfo) signParams).setSignType(1);
                        }
                    }
                }

                /*
                 * Se construye la referencia a firmar.
                 */
                if (!sParams.getUseDigestValue()) {
                    // A reference is built only when the caller has not already asked for
                    // useDigestValue. The copy is then switched to useDigestValue, so the
                    // component works from the digest carried in refInfo.
                    ParamsReferenceInfo refInfo = new ParamsReferenceInfo();
                    List<String> canonTransformURIs = new ArrayList<String>();
                    List<String> canonTransformParams = new ArrayList<String>();
                    signParams.setUseDigestValue(true);

                    // URI Reference
                    if (detached) {
                        if(!isXAdES) {
                         // Detached XMLDSig uses the caller's encoded data value as the reference
                         // URI.
                         refInfo.setReferenceUri(sParams.getDataEncoded());
                        }
                        else {
                            // Detached XAdES points at the first external URL of the original
                            // parameters, so that list must hold at least one entry.
                            refInfo.setReferenceUri((String) ((ParamsSignXAdESInfo) sParams).getExternalURLData().get(0));
                        }
                    }

                    // Digest Value
                    if (signParams instanceof ParamsSignXAdESInfo && !isEnveloped && digest != null) {
                        // This condition is the exact complement of the precompute step above. The
                        // null digest appears only for XAdES enveloping with a supplied digest, so
                        // the other branch always receives a computed digest.
                        refInfo.setDigestValue(null);
                    } else {
                        refInfo.setDigestValue(digestData);
                    }

                    // Algoritmo de Digest
                    refInfo.setDigestAlgorithm(sParams.getDigestAlgorithm());

                    // Transformadas y Reference URI
                    if (isEnveloped) {
                        // Enveloped references first drop the signature itself. The
                        // enveloped-signature transform has no parameter, and the XPath filter
                        // excludes any ds:Signature subtree. URIs and parameters stay paired by
                        // index.
                        canonTransformURIs.add("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
                        canonTransformParams.add("");
                        canonTransformURIs.add("http://www.w3.org/TR/1999/REC-xpath-19991116");
                        canonTransformParams.add("not(ancestor-or-self::ds:Signature)");
                        if (elementId != null) {
                            // No element id or an empty id signs the whole document with URI "";
                            // an id such as doc1 gives "#doc1".
                            if ("".equals(elementId)) refInfo.setReferenceUri("");
                            else refInfo.setReferenceUri("#"+elementId);
                        } else refInfo.setReferenceUri(""); 
                    } else if (!detached && sParams instanceof ParamsSignXAdESInfo && !inline) {
                        // Attached, non-inline XAdES enveloping references the object id
                        // "#Object-D0".
                        refInfo.setReferenceUri("#Object-D0");
                    }

                    // Canonicalización inclusiva
                    if (!detached) {
                        // Inclusive C14N is appended last, so an attached enveloped reference ends
                        // with three transforms: enveloped-signature, XPath, c14n.
                        canonTransformURIs.add("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
                        canonTransformParams.add("");
                    }

                    // This replaces the signed data set during the copy, decoding the caller's
                    // digest with the normalized encoding rather than the raw one.
                    if (digest != null) {
                        signParams.setSignedData(new String(digest, encoding));
                    }
                    // Copies the two parallel lists into arrays, keeping index i of the URIs
                    // matched with index i of the parameters.
                    if (canonTransformURIs.size() > 0) {
                        String[] transformURIs = new String[canonTransformURIs.size()];
                        String[] transformParams = new String[canonTransformURIs.size()];

                        for (int i = 0; i < canonTransformURIs.size(); i++) {
                            String canonTransformURI = (String) canonTransformURIs.get(i);
                            String canonTransformParam = (String) canonTransformParams.get(i);
                            transformURIs[i] = canonTransformURI;
                            transformParams[i] = canonTransformParam;
                        }
                        refInfo.setTransforms(transformURIs);
                        refInfo.setTransformsParams(transformParams);
                    }
                    // Detached references always end with empty transform arrays, even when
                    // enveloped transforms were collected above.
                    if (detached) {
                        refInfo.setTransforms(new String[0]);
                        refInfo.setTransformsParams(new String[0]);
                    }

                    // The signature carries exactly one reference.
                    if (signParams instanceof ParamsSignXMLInfo) {
                        ((ParamsSignXMLInfo) signParams).setReferenceToSign(new ParamsReferenceInfo[] { refInfo });
                    } else if (signParams instanceof ParamsSignXAdESInfo) {
                        ((ParamsSignXAdESInfo) signParams).setReferenceToSign(new ParamsReferenceInfo[] { refInfo });
                    }
                }
            }

            /*
             * Realizamos la firma
             */
            ResultSignInfo resultSIS = null;
            byte[] signatureData;
            try {
                if (signParams instanceof ParamsSignXMLInfo) {
                    resultSIS = xmlComponent.signXMLDSig((ParamsSignXMLInfo) signParams, null, null, false);
                } else {
                    resultSIS = xmlComponent.signXAdES((ParamsSignXAdESInfo) signParams, null, null, true);
                }
                // A failure reported by the component is turned into an exception carrying its
                // message, so no output file is written.
                if (resultSIS.getResultInfo().getError() == true) {
                    log.writeTrace(20, "Error en el proceso de firma: "
                            + resultSIS.getResultInfo().getMessage());
                    throw new Exception("Error en el proceso de firma: " + resultSIS.getResultInfo().getMessage());
                }
                // String.getBytes() here uses the platform default charset, not the normalized
                // encoding.
                signatureData = resultSIS.getSignedData().getBytes();

                /* Si el usuario quiere firma enveloped nos quedamos únicamente con el elemento de la firma */
                if (isEnveloped) {
                    // For enveloped output only the signature element is kept. The last
                    // ds:Signature is taken, so if the result holds two, the newest one is used.
                    // The match is by qualified name, so only the ds prefix is found. The element
                    // is then canonicalized on its own and its XML header is removed before it is
                    // inserted into the input document.
                    DocumentBuilder db = XMLUtil.getDOMParser();
                    Document d = XMLUtil.doInputSourceParse(db, new ByteArrayInputStream(signatureData), encoding);
                    NodeList sign = d.getElementsByTagName("ds:Signature");
                    Document docF = db.newDocument();
                    docF.appendChild(docF.importNode(sign.item(sign.getLength() - 1), true));
                    signatureData = XMLUtil.removeHeader(XMLCanonicalizer.canonicalizeXML(docF, encoding)).getBytes(encoding);
                }
            } catch (UnsupportedEncodingException uee) {
                // If the encoding is rejected, the full signed result in the default charset is
                // used instead of the extracted element.
                signatureData = resultSIS.getSignedData().getBytes();
            }

            /*
             * Se añade el objeto a firmar si es INTERNO.
             */
            if (!detached) {
                FileOutputStream fos;

                // Attached output starts with an XML declaration naming the normalized encoding,
                // written in that encoding.
                log.writeTrace(20, "Firma atached: Se va a añadir el contenido firmado.");
                fos = new FileOutputStream(outputFile);
                fos.write(("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n").getBytes(encoding));
                if (! isEnveloped) {
                    /*
                     * Enveloping: se escribe la firma junto con el contenido del fichero de entrada.
                     */
                    File contentFile = inputFile;
                    
                    // For XMLDSig enveloping with a supplied digest, the content is first run
                    // through the canonicalizing handler. It looks for the element named "Object"
                    // with exclusive mode on, and the temp file it produces becomes the content
                    // written next to the signature.
                    if (signParams instanceof ParamsSignXMLInfo && digest != null) {
                        // Se canonicaliza el elemento Object en un fichero temporal
                        File outtemp = File.createTempFile("detachedingcont", "xml");
                        // The temp file is marked for deletion on exit because it is not removed
                        // explicitly.
                        outtemp.deleteOnExit();
                        ByBlockCanonicalizedElementFinderXMLHandler h = new ByBlockCanonicalizedElementFinderXMLHandler();
                        h.output = new FileOutputStream(outtemp);
                        h.encoding = encoding;
                        h.elementToSignId = "Object";
                        h.exclusive = true;
                        XMLUtil.doSAXInputSourceParseWithHandler(XMLUtil.getSAXParser(), new FileInputStream(inputFile),
                                encoding, h);
                        contentFile = outtemp;
                    }

                    // The signature bytes are SAX-parsed while this handler reads the content file
                    // and writes both to fos.
                    ByBlockEnvelopingSignatureWriterXMLHandler h = new ByBlockEnvelopingSignatureWriterXMLHandler();
                    h.input = new FileInputStream(contentFile);
                    h.output = fos;
                    h.encoding = encoding;
                    XMLUtil.doSAXInputSourceParseWithHandler(XMLUtil.getSAXParser(), new ByteArrayInputStream(
                            signatureData), encoding, h);
                } else {
                    /*
                     * Enveloped: se inserta la firma en el documento de entrada.
                     */
                    ByBlockEnvelopedSignatureWriterXMLHandler h = new ByBlockEnvelopedSignatureWriterXMLHandler();
                    // Here the input document is the one parsed, and the handler receives the
                    // signature as a stream to write into it, starting from an empty parent path.
                    h.encoding = encoding;
                    h.signature = new ByteArrayInputStream(signatureData);
                    h.output = fos;
                    h.parent = "";
                    XMLUtil.doSAXInputSourceParseWithHandler(XMLUtil.getSAXParser(), new FileInputStream(inputFile),
                            encoding, h);
                }
                // Closed only after the handler has finished writing through fos.
                fos.close();
            }
            else {
                log.writeTrace(20, "No hace falta insertar el contenido");
                // Detached output is only the signature bytes, with no declaration added.
                FileOutputStream fos = new FileOutputStream(outputFile);
                fos.write(signatureData); // hay que volcar la firma a mano porque solo tenemos un byte[]
                fos.close();
            }
        }
        log.writeTrace(20, "Saliendo de signDataByBlockOneStep");

    }
    
    /**
     * Verifica una firma por bloques del fichero de entrada.
     * 
     * @param vParams parámetros de la verificación.
     * @param inputStream el fichero de entrada a verificar.
     * @return el resultado de la verificación.
     * @throws Throwable excepcion general.
     */
    public ResultVerifyInfoSet verify(ParamsVerifyInfo vParams, FileInputStream inputStream) throws Throwable {
        // Holds the canonical content that every signature is checked against. It is deleted at
        // the end, with deleteOnExit as a backup.
        File canonicalInput = File.createTempFile("content","xml");
        canonicalInput.deleteOnExit();

        // The same encoding drives the parse and the digest of each signature.
        String encoding = ByBlockUtils.getEncoding(vParams);
        
        /* Canonicalizamos el contenido del fichero */
        ByBlockCanonicalizedElementFinderXMLHandler h = new ByBlockCanonicalizedElementFinderXMLHandler();
        // A single SAX pass both writes the canonical content to the temp file and collects the
        // signatures into h.signatures.
        h.output = new FileOutputStream(canonicalInput);
        h.encoding = encoding;
        XMLUtil.doSAXInputSourceParseWithHandler(XMLUtil.getSAXParser(),inputStream,encoding,h);
        
        /* Se procesan todas las firmas encontradas */
        byte[][] dataArray = new byte[h.signatures.size()][];
        
        // Copies the collected signatures into an array in the order they were found.
        for (int i = 0; i < dataArray.length; i++) dataArray[i] = (byte[])h.signatures.get(i);
        
        // The output is closed before digestContent reopens the file for reading.
        h.output.close();
        log.writeTrace(20,"Se va a verificar la firma");
        
        // Preparamos los parámetros internos de la verificación
        ResultVerifyInfoSet resVerifyInfoSet = new ResultVerifyInfoSet();
        // With one signature the component's result is returned as is.
        if (dataArray.length == 1) {
            // Each check passes the signature as encoded data and the content digest as detached
            // data. useDigestValue is set and the integrity check is switched off, so the
            // component compares the reference against this digest.
            vParams.setDataEnc(dataArray[0]);
            vParams.setUseDigestValue(true);
            vParams.setDataDetached(digestContent(dataArray[0], canonicalInput, encoding));
            vParams.setCheckIntegrity(false);
            resVerifyInfoSet = xmlComponent.verifySign(vParams, false);
        } else {
            // vParams is reused and overwritten on each pass. Zero signatures also take this path
            // and return the set as constructed, without calling the component.
            for (int i = 0; i < dataArray.length; i++) {
                vParams.setDataEnc(dataArray[i]);
                vParams.setUseDigestValue(true);
                vParams.setDataDetached(digestContent(dataArray[i], canonicalInput, encoding));
                vParams.setCheckIntegrity(false);
                ResultVerifyInfoSet resVerifyInfoSet2 = xmlComponent.verifySign(vParams, false);
                // The results of every signature are appended to one list.
                resVerifyInfoSet.getArrayList().addAll(resVerifyInfoSet2.getArrayList());
                // The result info is replaced until an error is stored. For results ok, error, ok,
                // the error is kept.
                if (resVerifyInfoSet.getResultInfo() == null || !resVerifyInfoSet.getResultInfo().getError())
                    resVerifyInfoSet.setResultInfo(resVerifyInfoSet2.getResultInfo());
            }
        }

        // Explicit cleanup of the temp file on the normal path.
        if (canonicalInput != null) canonicalInput.delete();
        return resVerifyInfoSet;
    }

    /*
     * Resumen del contenido canonicalizado con el algoritmo de la primera referencia de la firma.
     */
    private static byte[] digestContent(byte[] signature, File content, String encoding) throws Throwable {
        // Only the first DigestMethod in the XML-DSig namespace is read, so a signature with
        // several references is digested with the algorithm of its first one. Its Algorithm URI is
        // translated to a JCE name.
        Element digestMethod = (Element) XMLUtil.getDocumentFromData(signature, false, false, encoding)
                .getElementsByTagNameNS(XMLConstants.xmlns_xmldsig, "DigestMethod").item(0);
        // The content file is reopened for each signature and closed in finally even if the digest
        // fails.
        FileInputStream fis = new FileInputStream(content);
        try {
            return ByBlockUtils.digest(JCEMapper.translateURItoJCEID(digestMethod.getAttribute("Algorithm")), fis);
        } finally {
            fis.close();
        }
    }

}

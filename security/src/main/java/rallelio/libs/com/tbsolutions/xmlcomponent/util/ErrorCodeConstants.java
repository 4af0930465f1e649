/*
 * Holds the error catalogue for XML and XAdES signing and verification as pairs of string
 * constants: a code constant whose value spells its own field name, and a matching _MSG constant
 * beside it with Spanish text for that error. A first block of angle-bracket tokens marks the
 * spots where some messages take run-time values, so those messages are templates rather than
 * finished sentences. There are no methods and no mutable state; every member is a public static
 * final String that callers read directly. Java copies such constant values into each class that
 * uses them, so an edit here reaches those classes only when they are rebuilt. Nothing ties a code
 * to its text except the shared name and the _MSG suffix, so rename both sides together.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.util;

/**
 * Clase que contiene los identificadores de los codigos de Error y 
 * la literal de texto independiente del Idioma.
 * 
 */
public class ErrorCodeConstants {
    //Caracteres para replace en los codigos de error
    public static final String SUB_TYPE = "<SUB_TYPE>";
    /**
     * Appears only in XMLCOMPONENT_SIG_REV_MSG and XMLCOMPONENT_SIG_RRD_MSG, each time just before
     * PATH. Filling CERT with 2 and PATH with 0 in the revoked message gives "Certificado 2 de
     * path de certificado 0 revocado."
     */
    public static final String CERT = "<CERT>";
    /**
     * Occurs in the same two revocation messages as CERT. A caller that fills only one of the pair
     * leaves the other token in the text verbatim, angle brackets included.
     */
    public static final String PATH = "<PATH>";    
    /**
     * Paired with RESULT_SUB_TYPE in XMLCOMPONENT_SIG_SUBT3_MSG. Replacing them with XADES_A and
     * XADES_T yields "El subtipo requerido XADES_A no coincide con el devuelto XADES_T."
     */
    public static final String REQ_SUB_TYPE="<REQ_SUB_TYPE>";
    /**
     * Sits just before the closing period of the SUBT3 message, so a filled value that ends with
     * its own period leaves two periods at the end of the sentence.
     */
    public static final String RESULT_SUB_TYPE="<RESULT_SUB_TYPE>";
    /**
     * INDEX, LEVEL, SIGN_CERT and STATUS are the four tokens of XMLCOMPONENT_SIG_CPD_MSG and occur
     * in no other message here, so that message reads fully only when all four are replaced.
     */
    public static final String INDEX="<INDEX>";
    /**
     * Worked case for the CPD template: with INDEX 1 and LEVEL 2, the text begins "Certificado 1
     * con nivel de cadena 2 cert-path del certificado", followed by the SIGN_CERT value.
     */
    public static final String LEVEL="<LEVEL>";
    public static final String SIGN_CERT="<SIGN_CERT>";
    /**
     * This is the last token of the CPD message and sits inside the closing "(estado: ...)"
     * parentheses, so the parentheses stay in the text whatever value replaces it.
     */
    public static final String STATUS="<STATUS>";
    /**
     * Used only in XMLCOMPONENT_GCPK_CNK_MSG. An alias of firma01 gives "El certificado firma01 no
     * se encuentra en el keystore."
     */
    public static final String ALIAS="<ALIAS>";
    /**
     * NUM_FIRMAS and NUM_RESULT_INFOS both appear in XMLCOMPONENT_NRV_NCN_MSG. With 3 signatures
     * and 2 result infos the text reads "Numero de firmas (3) y de resultados de infos (2) de
     * verificacion no coinciden".
     */
    public static final String NUM_FIRMAS = "<NUM_FIRMAS>";
    /**
     * Used only in XMLCOMPONENT_NRV_CNE_MSG. Filling it with 2 gives "Certificado del firmante 2
     * no encontrado".
     */
    public static final String NUM_FIRMANTE = "<NUM_FIRMANTE>";
    public static final String NUM_RESULT_INFOS = "<NUM_RESULT_INFOS>";
        
    /**
     * The CSPC codes report subtype requests that clash with other settings. For X-TYPE1, X-TYPE2,
     * X-LONG, X-LONG-TYPE1 and X-LONG-TYPE2, a code ending in ST reports that no timestamp was
     * requested, and a code ending in SF reports that full chain verification was not requested.
     */
    public static final String XMLCOMPONENT_CSPC_CSF = "XMLCOMPONENT_CSPC_CSF";
    /**
     * The method name setVerifySigningCerts() and the qualified constant name are plain text
     * inside this string, so renaming either of them does not update the message.
     * XMLCOMPONENT_CSP_STE_MSG carries nearly the same text with the constant unqualified.
     */
    public static final String XMLCOMPONENT_CSPC_CSF_MSG = "Para realizar una firma en formato XAdES-C (o superior, X-LONG, A, etc.), debe incluir en setVerifySigningCerts() el "
                    + "valor rallelio.libs.com.tbsolutions.xmlcomponent.util.Constants.SIGNING_CERT_FULL";
    public static final String XMLCOMPONENT_CSPC_X1SF = "XMLCOMPONENT_CSPC_X1SF";
    /**
     * The first literal ends with a space before the +, which keeps "verificar" and "la cadena"
     * apart once joined. Keep the boundary space when splitting or editing any of the multi-part
     * messages in this class.
     */
    public static final String XMLCOMPONENT_CSPC_X1SF_MSG = "Se ha especificado generar el subtipo XAdES-X-TYPE1, incompatible con no haber especificado que se quiere verificar "+
                    "la cadena completa de certificados.";
    /**
     * GDFS_NEF, GDFS_NEEF and XMLCOMPONENT_XSG_NEF all carry the same text, so only the code
     * string tells these cases apart in output.
     */
    public static final String XMLCOMPONENT_GDFS_NEF = "XMLCOMPONENT_GDFS_NEF";
    public static final String XMLCOMPONENT_GDFS_NEF_MSG = "No encontrado el elemento a firmar";
    public static final String XMLCOMPONENT_GDFS_NEEF = "XMLCOMPONENT_GDFS_NEEF";
    public static final String XMLCOMPONENT_GDFS_NEEF_MSG = "No encontrado el elemento a firmar";
    /**
     * ESD, EES and ESU report problems with external data: an empty file, an input/output failure
     * while fetching data for an external detached signature, and a malformed URL.
     */
    public static final String XMLCOMPONENT_PVS_ESD = "XMLCOMPONENT_PVS_ESD";
    public static final String XMLCOMPONENT_PVS_ESD_MSG = "El fichero especificado no contiene datos.";
    public static final String XMLCOMPONENT_PVS_EES = "XMLCOMPONENT_PVS_EES";
    public static final String XMLCOMPONENT_PVS_EES_MSG = "Error de entrada/salida al obtener los datos externos en firma detached externa.";
    public static final String XMLCOMPONENT_PVS_ESU = "XMLCOMPONENT_PVS_ESU";
    public static final String XMLCOMPONENT_PVS_ESU_MSG = "Error en la sintaxis de la URL.";
    /**
     * The message reports an invalid digest algorithm. XMLCOMPONENT_SIG_NHS and
     * XMLCOMPONENT_XSG_NDM word the same kind of digest problem differently under their own codes.
     */
    public static final String XMLCOMPONENT_GS_ARN = "XMLCOMPONENT_GS_ARN";
    public static final String XMLCOMPONENT_GS_ARN_MSG = "El algoritmo de resumen especificado no es valido.";
    public static final String XMLCOMPONENT_EAL_ERROR = "XMLCOMPONENT_EAL_ERROR";
    public static final String XMLCOMPONENT_EAL_ERROR_MSG = "";
    /**
     * BESCP and EPESSP mirror each other: a policy requested with BES is rejected, and EPES
     * requested without a policy is rejected.
     */
    public static final String XMLCOMPONENT_CSPC_BESCP = "XMLCOMPONENT_CSPC_BESCP";
    public static final String XMLCOMPONENT_CSPC_BESCP_MSG = "Si el cliente desea incluir una política debe solicitar un EPES o superior";
    /**
     * BESCT and EPESCT reject a timestamp when the subtype is BES or EPES. From XAdES-T upward the
     * rule inverts, as TST and the ST codes below show.
     */
    public static final String XMLCOMPONENT_CSPC_BESCT = "XMLCOMPONENT_CSPC_BESCT";
    public static final String XMLCOMPONENT_CSPC_BESCT_MSG = "Se ha especificado generar el subtipo XAdES-BES, incompatible con haber especificado que se quiere incluir "+
                    "TimeStamp.";
    public static final String XMLCOMPONENT_CSPC_EPESSP = "XMLCOMPONENT_CSPC_EPESSP";
    public static final String XMLCOMPONENT_CSPC_EPESSP_MSG = "Se ha especificado generar el subtipo XAdES-EPES, incompatible con no haber especificado politica de firma.";
    public static final String XMLCOMPONENT_CSPC_EPESCT = "XMLCOMPONENT_CSPC_EPESCT";
    public static final String XMLCOMPONENT_CSPC_EPESCT_MSG = "Se ha especificado generar el subtipo XAdES-EPES, incompatible con haber especificado que se quiere incluir "+
                    "TimeStamp.";
    /**
     * TST is the XAdES-T case of the timestamp requirement: the text asks the client to enable
     * timestamp generation.
     */
    public static final String XMLCOMPONENT_CSPC_TST = "XMLCOMPONENT_CSPC_TST";
    public static final String XMLCOMPONENT_CSPC_TST_MSG = "Para poder generar un XADES-T el cliente debe habilitar la generación de sellos";
    /**
     * CST applies the same timestamp requirement at level C. The full chain requirement for C is
     * reported separately, through CSPC_CSF.
     */
    public static final String XMLCOMPONENT_CSPC_CST = "XMLCOMPONENT_CSPC_CST";
    public static final String XMLCOMPONENT_CSPC_CST_MSG = "Se ha especificado generar el subtipo XAdES-C, incompatible con no haber especificado que se quiere incluir TimeStamp.";
    public static final String XMLCOMPONENT_CSPC_X1ST = "XMLCOMPONENT_CSPC_X1ST";
    public static final String XMLCOMPONENT_CSPC_X1ST_MSG = "Se ha especificado generar el subtipo XAdES-X-TYPE1, incompatible con no haber especificado que se quiere incluir TimeStamp.";
    public static final String XMLCOMPONENT_CSPC_X2ST = "XMLCOMPONENT_CSPC_X2ST";
    public static final String XMLCOMPONENT_CSPC_X2ST_MSG = "Se ha especificado generar el subtipo XAdES-X-TYPE2, incompatible con no haber especificado que se quiere incluir TimeStamp.";
    public static final String XMLCOMPONENT_CSPC_X2SF = "XMLCOMPONENT_CSPC_X2SF";
    public static final String XMLCOMPONENT_CSPC_X2SF_MSG = "Se ha especificado generar el subtipo XAdES-X-TYPE2, incompatible con no haber especificado que se quiere verificar "+
                    "la cadena completa de certificados.";
    public static final String XMLCOMPONENT_CSPC_LST = "XMLCOMPONENT_CSPC_LST";
    public static final String XMLCOMPONENT_CSPC_LST_MSG = "Se ha especificado generar el subtipo XAdES-X-LONG, incompatible con no haber especificado que se quiere incluir TimeStamp.";
    public static final String XMLCOMPONENT_CSPC_LSF = "XMLCOMPONENT_CSPC_LSF";
    public static final String XMLCOMPONENT_CSPC_LSF_MSG = "Se ha especificado generar el subtipo XAdES-X-LONG, incompatible con no haber especificado que se quiere verificar "+
                    "la cadena completa de certificados.";
    public static final String XMLCOMPONENT_CSPC_L1ST = "XMLCOMPONENT_CSPC_L1ST";
    public static final String XMLCOMPONENT_CSPC_L1ST_MSG = "Se ha especificado generar el subtipo XAdES-X-LONG-TYPE1, incompatible con no haber especificado que se quiere incluir "+
                    "TimeStamp.";
    public static final String XMLCOMPONENT_CSPC_L1SF = "XMLCOMPONENT_CSPC_L1SF";
    public static final String XMLCOMPONENT_CSPC_L1SF_MSG = "Se ha especificado generar el subtipo XAdES-X-LONG-TYPE1, incompatible con no haber especificado que se quiere verificar "+
                    "la cadena completa de certificados.";
    public static final String XMLCOMPONENT_CSPC_L2ST = "XMLCOMPONENT_CSPC_L2ST";
    public static final String XMLCOMPONENT_CSPC_L2ST_MSG = "Se ha especificado generar el subtipo XAdES-X-LONG-TYPE2, incompatible con no haber especificado que se quiere incluir "+
                    "TimeStamp.";
    public static final String XMLCOMPONENT_CSPC_L2SF = "XMLCOMPONENT_CSPC_L2SF";
    public static final String XMLCOMPONENT_CSPC_L2SF_MSG = "Se ha especificado generar el subtipo XAdES-X-LONG-TYPE2, incompatible con no haber especificado que se quiere verificar "+
                    "la cadena completa de certificados.";
    /**
     * A catch-all for subtype values that match none of the named XAdES subtypes above.
     */
    public static final String XMLCOMPONENT_CSPC_OTHERS = "XMLCOMPONENT_CSPC_OTHERS";
    public static final String XMLCOMPONENT_CSPC_OTHERS_MSG = "Se ha especificado generar un subtipo no reconocido como subtipo de XAdES.";
    public static final String XMLCOMPONENT_SIG_CPE = "XMLCOMPONENT_SIG_CPE";
    public static final String XMLCOMPONENT_SIG_CPE_MSG = "Checkeo y Parseo Erroneo.";
    public static final String XMLCOMPONENT_SIG_CPN = "XMLCOMPONENT_SIG_CPN";
    public static final String XMLCOMPONENT_SIG_CPN_MSG = "Certificado de firma o la clave privada no encontrada en el keyStore.";
    /**
     * ANV, NSA, AFS and ANS all concern the signature algorithm. ANV and NSA report an invalid
     * algorithm, while AFS and ANS report an algorithm the certificate does not support.
     */
    public static final String XMLCOMPONENT_SIG_ANV = "XMLCOMPONENT_SIG_ANV";
    public static final String XMLCOMPONENT_SIG_ANV_MSG = "El algoritmo de firma especificado no es valido.";
    public static final String XMLCOMPONENT_SIG_REV = "XMLCOMPONENT_SIG_REV";
    /**
     * A template carrying CERT and PATH. RRD below has the same lead-in and differs only in its
     * ending, unknown revocation instead of revoked.
     */
    public static final String XMLCOMPONENT_SIG_REV_MSG = "Certificado <CERT> de path de certificado <PATH> revocado.";
    public static final String XMLCOMPONENT_SIG_RRD = "XMLCOMPONENT_SIG_RRD";
    public static final String XMLCOMPONENT_SIG_RRD_MSG = "Certificado <CERT> de path de certificado <PATH> tiene revocacion desconocida.";
    public static final String XMLCOMPONENT_SIG_ANS = "XMLCOMPONENT_SIG_ANS";
    public static final String XMLCOMPONENT_SIG_ANS_MSG = "Algoritmo de firma no soportado por el certificado";
    public static final String XMLCOMPONENT_SIG_NGD = "XMLCOMPONENT_SIG_NGD";
    public static final String XMLCOMPONENT_SIG_NGD_MSG = "No se ha podido generar el DocumentBuilder del xml.";
    public static final String XMLCOMPONENT_SIG_INERO = "XMLCOMPONENT_SIG_INERO";
    public static final String XMLCOMPONENT_SIG_INERO_MSG = "Incompatibilidad: No Encontrada Referencia al Object. (1)";
    public static final String XMLCOMPONENT_SIG_PFNE = "XMLCOMPONENT_SIG_PFNE";
    /**
     * States the ordering rule for multiple signatures: the first sequential signature, or the
     * single parallel enveloping one, must not be enveloped. XSG_PIS and XSG_PIP state the related
     * enveloping rules.
     */
    public static final String XMLCOMPONENT_SIG_PFNE_MSG = "La Primera Firma generada en Secuencial o la única en paralelo (ENVELOPING) debe ser No Enveloped.";
    public static final String XMLCOMPONENT_SIG_SUBT1 = "XMLCOMPONENT_SIG_SUBT1";
    /**
     * SUBT1 and SUBT2 name the required subtype in fixed text, while SUBT3 takes both subtypes
     * through REQ_SUB_TYPE and RESULT_SUB_TYPE.
     */
    public static final String XMLCOMPONENT_SIG_SUBT1_MSG = "El subtipo requerido XADES_A no coincide con el de la primera firma devuelta";
    public static final String XMLCOMPONENT_SIG_SUBT2 = "XMLCOMPONENT_SIG_SUBT2";
    public static final String XMLCOMPONENT_SIG_SUBT2_MSG = "2 El subtipo requerido XADES_XLONGTYPE1 no coincide con el devuelto";
    public static final String XMLCOMPONENT_SIG_SUBT3 = "XMLCOMPONENT_SIG_SUBT3";
    public static final String XMLCOMPONENT_SIG_SUBT3_MSG = "El subtipo requerido <REQ_SUB_TYPE> no coincide con el devuelto <RESULT_SUB_TYPE>.";
    public static final String XMLCOMPONENT_SIG_EDF = "XMLCOMPONENT_SIG_EDF";
    public static final String XMLCOMPONENT_SIG_EDF_MSG = "Error firmando";
    /**
     * The FSANCS and FRFCS codes cover countersignature lookup: no CounterSignature reference, the
     * referenced signature not found, not found as a node in the original document, or found
     * without QualifyingProps.
     */
    public static final String XMLCOMPONENT_SIG_FSANCS = "XMLCOMPONENT_SIG_FSANCS";
    public static final String XMLCOMPONENT_SIG_FSANCS_MSG = "La Firma Secuencial Anidada No tenia ningun reference de tipo CounterSignature.";
    public static final String XMLCOMPONENT_SIG_FRFCSNE = "XMLCOMPONENT_SIG_FRFCSNE";
    public static final String XMLCOMPONENT_SIG_FRFCSNE_MSG = "Firma Referenciada por la Firma enveloped CounterSig No Encontrada.";
    public static final String XMLCOMPONENT_SIG_FRFCSNEN = "XMLCOMPONENT_SIG_FRFCSNEN";
    public static final String XMLCOMPONENT_SIG_FRFCSNEN_MSG = "Firma Referenciada por la Firma enveloped CounterSig No Encontrada como Nodo en el documento original.";
    public static final String XMLCOMPONENT_SIG_FRFCSSQ = "XMLCOMPONENT_SIG_FRFCSSQ";
    public static final String XMLCOMPONENT_SIG_FRFCSSQ_MSG = "Firma Referenciada por la Firma enveloped CounterSig Sin QualifyingProps.";
    public static final String XMLCOMPONENT_AATS_XEX = "XMLCOMPONENT_AATS_XEX";
    public static final String XMLCOMPONENT_AATS_XEX_MSG = "Error añadiendo sello";
    /**
     * Used when adding a stamp fails. XMLCOMPONENT_AXA_EAXATS carries a text that names the A
     * stamp specifically.
     */
    public static final String XMLCOMPONENT_CVXA_NORE = "XMLCOMPONENT_CVXA_NORE";
    /**
     * The two numbered conditions in the text are alternatives: raising the signature format needs
     * either non-repudiation storage or the signature returned in verification.
     */
    public static final String XMLCOMPONENT_CVXA_NORE_MSG = "No se puede subir el formato de la firma si no se solicita: 1. Almacenar en no-repudio la firma, ó 2. Se solicita que la firma se devuelva en la verificación.";
    public static final String XMLCOMPONENT_VER_SUBT3 = "XMLCOMPONENT_VER_SUBT3";
    /**
     * Covers a request for XADES_XL where the signature is neither XL1 nor XL2. The required
     * subtype is written into the text rather than taken from a token.
     */
    public static final String XMLCOMPONENT_VER_SUBT3_MSG = "El subtido requerido es XADES_XL pero el de la firma no es ni XL1 ni XL2";
    public static final String XMLCOMPONENT_VER_SUBT= "XMLCOMPONENT_VER_SUBT";
    public static final String XMLCOMPONENT_VER_SUBT_MSG= "";
    /**
     * Reports a failure while verifying Archive TimeStamps. The VXA codes further down report
     * specific ArchiveTimeStamp cases.
     */
    public static final String XMLCOMPONENT_SSTS_ETS = "XMLCOMPONENT_SSTS_ETS";
    public static final String XMLCOMPONENT_SSTS_ETS_MSG = "Se ha producido un error al verificar los Archive TimeStamp.";
    /**
     * INC1, INC2 and INC3 cover the RefsOnlyTimeStamp rules: every included element needs an Id,
     * there must be exactly two includes, and they must point to CompleteCertificateRefs and
     * CompleteRevocationRefs.
     */
    public static final String XMLCOMPONENT_VXX_INC1 = "XMLCOMPONENT_VXX_INC1";
    public static final String XMLCOMPONENT_VXX_INC1_MSG = "Error verificando el Timestamp ((RefsOnlyTimeStamp). Alguno de los elementos a verificar no tienen Id.";
    public static final String XMLCOMPONENT_VXX_INC2 = "XMLCOMPONENT_VXX_INC2";
    /**
     * The joined text keeps "y " at the end of the first literal. For example, three includes, or
     * one, is the count this message reports as unsupported.
     */
    public static final String XMLCOMPONENT_VXX_INC2_MSG = "No se soportan timestamps (RefsOnlyTimeStamp) con un numero de includes distinto de dos (CompleteCertificateRefs y "+
                    "CompleteRevocationRefs).";
    public static final String XMLCOMPONENT_VXX_INC3 = "XMLCOMPONENT_VXX_INC3";
    public static final String XMLCOMPONENT_VXX_INC3_MSG = "No se soportan timestamps (RefsOnlyTimeStamp) sin includes a los elementos CompleteCertificateRefs y CompleteRevocationRefs.";
    /**
     * NTS reports that the ArchiveTimeStamp is absent, and TSNV reports that reading it failed.
     * VXB and VXT follow the same absent-or-invalid split for their own timestamp types.
     */
    public static final String XMLCOMPONENT_VXA_NTS = "XMLCOMPONENT_VXA_NTS";
    public static final String XMLCOMPONENT_VXA_NTS_MSG = "No existe timestamp (ArchiveTimeStamp) en la Firma";
    public static final String XMLCOMPONENT_VXA_TSNV = "XMLCOMPONENT_VXA_TSNV";
    public static final String XMLCOMPONENT_VXA_TSNV_MSG = "Error obteniendo el Timestamp (ArchiveTimeStamp)";
    /**
     * The VXB codes concern the basic signature data: the SigningCertificate or its reference, the
     * signing date, and the AllDataObjectsTimeStamp.
     */
    public static final String XMLCOMPONENT_VXB_NSC = "XMLCOMPONENT_VXB_NSC";
    public static final String XMLCOMPONENT_VXB_NSC_MSG = "No se encuentra el SigningCertificate ni la referencia al certificado.";
    public static final String XMLCOMPONENT_VXB_FFNV = "XMLCOMPONENT_VXB_FFNV";
    public static final String XMLCOMPONENT_VXB_FFNV_MSG = "La fecha de la firma no es válida.";
    public static final String XMLCOMPONENT_VXB_TSNV = "XMLCOMPONENT_VXB_TSNV";
    public static final String XMLCOMPONENT_VXB_TSNV_MSG = "Timestamp (AllDataObjectsTimeStamp) no valido para la firma";
    public static final String XMLCOMPONENT_VXB_ERR = "XMLCOMPONENT_VXB_ERR";
    public static final String XMLCOMPONENT_VXB_ERR_MSG = "Error obteniendo el Timestamp (AllDataObjectsTimeStamp)";
    public static final String XMLCOMPONENT_VXT_NTS = "XMLCOMPONENT_VXT_NTS";
    public static final String XMLCOMPONENT_VXT_NTS_MSG = "No existe timestamp (SignatureTimeStamp) en la firma";
    /**
     * INC1 requires explicit Includes on a SignatureTimeStamp, and INC2 requires the include to
     * match the Id of the SignatureValue.
     */
    public static final String XMLCOMPONENT_VXT_INC1 = "XMLCOMPONENT_VXT_INC1";
    public static final String XMLCOMPONENT_VXT_INC1_MSG = "No se soportan timestamps (SignatureTimeStamp) sin Includes explicitos.";
    public static final String XMLCOMPONENT_VXT_INC2 = "XMLCOMPONENT_VXT_INC2";
    public static final String XMLCOMPONENT_VXT_INC2_MSG = "El include no se corresponde con el Id del SignatureValue (SignatureTimeStamp).";
    public static final String XMLCOMPONENT_VXT_TSNV = "XMLCOMPONENT_VXT_TSNV";
    public static final String XMLCOMPONENT_VXT_TSNV_MSG = "Timestamp (SignatureTimeStamp) no valido para la firma";
    public static final String XMLCOMPONENT_VXX_ERR = "XMLCOMPONENT_VXX_ERR";
    public static final String XMLCOMPONENT_VXX_ERR_MSG = "Error verificando Xades X";
    /**
     * NUMO and NUMC report that the reference count differs from the value count, for OCSP and for
     * CRL respectively. For example, three references against two values falls under these codes.
     */
    public static final String XMLCOMPONENT_VXXL_NUMO = "XMLCOMPONENT_VXXL_NUMO";
    public static final String XMLCOMPONENT_VXXL_NUMO_MSG = "El numero de referencias no coincide con el de los valores (OCSP).";
    public static final String XMLCOMPONENT_VXXL_OCSP = "XMLCOMPONENT_VXXL_OCSP";
    /**
     * Shares its text with XMLCOMPONENT_VXXL_CRLS_MSG, so only the code separates the two.
     */
    public static final String XMLCOMPONENT_VXXL_OCSP_MSG = "No se ha podido validar la correspondencia de las referncias de revocacion con los valores.";
    /**
     * ECF, NRCF and ERCF all report that the signing certificates could not be retrieved. ERCF's
     * text says an error occurred during the attempt, while NRCF's only says they could not be
     * retrieved.
     */
    public static final String XMLCOMPONENT_SIG_ECF = "XMLCOMPONENT_SIG_ECF";
    public static final String XMLCOMPONENT_SIG_ECF_MSG = "Imposible recuperar los certificados de firma.";
    public static final String XMLCOMPONENT_SIG_NSA = "XMLCOMPONENT_SIG_NSA";
    public static final String XMLCOMPONENT_SIG_NSA_MSG = "El algoritmo de firma especificado no es un algoritmo valido.";
    public static final String XMLCOMPONENT_SIG_NHS = "XMLCOMPONENT_SIG_NHS";
    public static final String XMLCOMPONENT_SIG_NHS_MSG = "El algoritmo Hash especificado no es un algoritmo valido.";
    public static final String XMLCOMPONENT_SIG_CPD = "XMLCOMPONENT_SIG_CPD";
    /**
     * The only message that carries four tokens. Replacing all four with 1, 2, A and B gives
     * "Certificado 1 con nivel de cadena 2 cert-path del certificado A revocado o con revocacion
     * desconocida. (estado: B)".
     */
    public static final String XMLCOMPONENT_SIG_CPD_MSG = "Certificado <INDEX> con nivel de cadena <LEVEL> cert-path del certificado <SIGN_CERT> revocado o con revocacion desconocida. (estado: <STATUS>)";
    public static final String XMLCOMPONENT_SIG_EDV = "XMLCOMPONENT_SIG_EDV";
    public static final String XMLCOMPONENT_SIG_EDV_MSG = "Error desconocido verificando la revocacion de los certificados.";
    public static final String XMLCOMPONENT_SIG_NCP = "XMLCOMPONENT_SIG_NCP";
    public static final String XMLCOMPONENT_SIG_NCP_MSG = "No hay clave privada asociada";
    public static final String XMLCOMPONENT_SIG_AFS = "XMLCOMPONENT_SIG_AFS";
    public static final String XMLCOMPONENT_SIG_AFS_MSG = "El algoritmo de firma especificado no esta soportado para el certificado.";
    public static final String XMLCOMPONENT_SIG_NDT = "XMLCOMPONENT_SIG_NDT";
    /**
     * Hash signing is tied to detached mode. CSP_NCR and CSP_NDA add that a hash signature needs
     * references, each holding a digestValue and an algorithm.
     */
    public static final String XMLCOMPONENT_SIG_NDT_MSG = "No puede realizarse una firma hash si esta no es detached.";
    public static final String XMLCOMPONENT_SIG_EMF = "XMLCOMPONENT_SIG_EMF";
    public static final String XMLCOMPONENT_SIG_EMF_MSG = "Error mientras firmaba";
    /**
     * The GCPK codes cover loading the signing key: a null nick, reading the certificate password
     * from the database, an alias missing from the keystore, and a key that does not work.
     */
    public static final String XMLCOMPONENT_GCPK_NNN = "XMLCOMPONENT_GCPK_NNN";
    public static final String XMLCOMPONENT_GCPK_NNN_MSG = "Nick nulo en los parametros.";
    public static final String XMLCOMPONENT_GCPK_ECPBD = "XMLCOMPONENT_GCPK_ECPBD";
    public static final String XMLCOMPONENT_GCPK_ECPBD_MSG = "Error al obtener de BBDD el password del certificado";
    public static final String XMLCOMPONENT_GCPK_CNK = "XMLCOMPONENT_GCPK_CNK";
    public static final String XMLCOMPONENT_GCPK_CNK_MSG = "El certificado <ALIAS> no se encuentra en el keystore.";
    public static final String XMLCOMPONENT_GCPK_CPN = "XMLCOMPONENT_GCPK_CPN";
    public static final String XMLCOMPONENT_GCPK_CPN_MSG = "Certificado de firma o la clave privada no funciona en el keyStore.";
    public static final String XMLCOMPONENT_SIG_NRCF = "XMLCOMPONENT_SIG_NRCF";
    public static final String XMLCOMPONENT_SIG_NRCF_MSG = "No se han podido recuperar los certificados para firmar.";
    public static final String XMLCOMPONENT_SIG_ERCF = "XMLCOMPONENT_SIG_ERCF";
    public static final String XMLCOMPONENT_SIG_ERCF_MSG = "Se ha producido un error al tratar de recuperar los certificados para firmar.";
    public static final String XMLCOMPONENT_NRV_NCN = "XMLCOMPONENT_NRV_NCN";
    /**
     * Carries two tokens that must both be replaced. The other NRV codes report a signer
     * certificate not found, a failure validating the signature, and an incorrect signer.
     */
    public static final String XMLCOMPONENT_NRV_NCN_MSG = "Numero de firmas (<NUM_FIRMAS>) y de resultados de infos (<NUM_RESULT_INFOS>) de verificacion no coinciden";
    public static final String XMLCOMPONENT_NRV_CNE = "XMLCOMPONENT_NRV_CNE";
    public static final String XMLCOMPONENT_NRV_CNE_MSG = "Certificado del firmante <NUM_FIRMANTE> no encontrado";
    public static final String XMLCOMPONENT_NRV_EVF = "XMLCOMPONENT_NRV_EVF";
    public static final String XMLCOMPONENT_NRV_EVF_MSG = "Error validando la firma";
    public static final String XMLCOMPONENT_NRV_AFI = "XMLCOMPONENT_NRV_AFI";
    public static final String XMLCOMPONENT_NRV_AFI_MSG = "Algun firmante incorrecto.";
    /**
     * FIC and FIN both report an incorrect format, FIN for the XML signature specifically. NPF,
     * ECX, ENN and RFN report a missing properties file, creating an XMLDsigDAL, checking a new
     * node, and a missing reference.
     */
    public static final String XMLCOMPONENT_CSD_FIC = "XMLCOMPONENT_CSD_FIC";
    public static final String XMLCOMPONENT_CSD_FIC_MSG = "Formato incorrecto.";
    public static final String XMLCOMPONENT_CSD_FIN = "XMLCOMPONENT_CSD_FIN";
    public static final String XMLCOMPONENT_CSD_FIN_MSG = "Formato de la firma XML incorrecto.";
    public static final String XMLCOMPONENT_CSD_NPF = "XMLCOMPONENT_CSD_NPF";
    public static final String XMLCOMPONENT_CSD_NPF_MSG = "No encontrado el archivo de propiedades.";
    public static final String XMLCOMPONENT_CSD_ECX = "XMLCOMPONENT_CSD_ECX";
    public static final String XMLCOMPONENT_CSD_ECX_MSG = "Error creando un objeto XMLDsigDAL.";
    public static final String XMLCOMPONENT_CSD_ENN = "XMLCOMPONENT_CSD_ENN";
    public static final String XMLCOMPONENT_CSD_ENN_MSG = "Error chequeando un nuevo nuevo nodo.";
    public static final String XMLCOMPONENT_CSD_RFN = "XMLCOMPONENT_CSD_RFN";
    public static final String XMLCOMPONENT_CSD_RFN_MSG = "Referencia no encontrada.";
    public static final String XMLCOMPONENT_VXXL_NUMC = "XMLCOMPONENT_VXXL_NUMC";
    public static final String XMLCOMPONENT_VXXL_NUMC_MSG = "El numero de referencias no coincide con el de los valores (CRL).";
    /**
     * OCSPV and CRLV report an invalid revocation value once the counts checked by NUMO and NUMC
     * agree in kind.
     */
    public static final String XMLCOMPONENT_VXXL_OCSPV = "XMLCOMPONENT_VXXL_OCSPV";
    public static final String XMLCOMPONENT_VXXL_OCSPV_MSG = "La Respuesta OCSP no es valida.";
    public static final String XMLCOMPONENT_VXXL_CRLV = "XMLCOMPONENT_VXXL_CRLV";
    public static final String XMLCOMPONENT_VXXL_CRLV_MSG = "La CRL no es valida.";
    public static final String XMLCOMPONENT_VXXL_CRLS = "XMLCOMPONENT_VXXL_CRLS";
    /**
     * Shares its text with XMLCOMPONENT_VXXL_OCSP_MSG.
     */
    public static final String XMLCOMPONENT_VXXL_CRLS_MSG = "No se ha podido validar la correspondencia de las referncias de revocacion con los valores.";
    public static final String XMLCOMPONENT_VXXL_ERR = "XMLCOMPONENT_VXXL_ERR";
    public static final String XMLCOMPONENT_VXXL_ERR_MSG = "Error validando Xades XL";
    public static final String XMLCOMPONENT_VXA_ERR = "XMLCOMPONENT_VXA_ERR";
    public static final String XMLCOMPONENT_VXA_ERR_MSG = "Error buscando el nodo signature";
    public static final String XMLCOMPONENT_VXA_NOID = "XMLCOMPONENT_VXA_NOID";
    /**
     * Shares its text with XMLCOMPONENT_AXA_NEAITO_MSG, both about a missing Id on the object tag.
     */
    public static final String XMLCOMPONENT_VXA_NOID_MSG = "No encontrado atributo Id en el tag object.";
    public static final String XMLCOMPONENT_VXA_INC2 = "XMLCOMPONENT_VXA_INC2";
    public static final String XMLCOMPONENT_VXA_INC2_MSG = "Error verificando el Timestamp ((ArchiveTimeStamp). Alguno de los elementos a verificar no tienen Id.";
    public static final String XMLCOMPONENT_VXA_INC3 = "XMLCOMPONENT_VXA_INC3";
    public static final String XMLCOMPONENT_VXA_INC3_MSG = "";
    public static final String XMLCOMPONENT_VXA_INC4 = "XMLCOMPONENT_VXA_INC4";
    public static final String XMLCOMPONENT_VXA_INC4_MSG = "";
    public static final String XMLCOMPONENT_CHSP_IDRP = "XMLCOMPONENT_CHSP_IDRP"; 
    /**
     * Reports repeated ids. XMLCOMPONENT_CSP_NPIdR states the same rule under another code.
     */
    public static final String XMLCOMPONENT_CHSP_IDRP_MSG = "Hay ids repetidos en la lista de ids a firmar.";
    public static final String XMLCOMPONENT_CHSP_IDSE = "XMLCOMPONENT_CHSP_IDSE";
    /**
     * Reports that signing by ids is not allowed in a nested sequential signature, which matches
     * XSG_PSD's rule that sequential signing covers the whole document.
     */
    public static final String XMLCOMPONENT_CHSP_IDSE_MSG = "No se permite la firma de ids en una firma anidada secuencial.";
    public static final String XMLCOMPONENT_XSG_PID = "XMLCOMPONENT_XSG_PID";
    /**
     * The XSG_P codes state the parameter combinations that are refused: detached with enveloped,
     * sequential without enveloping, parallel without enveloped, sequential over part of the
     * document, and a second sequential signer in detached mode.
     */
    public static final String XMLCOMPONENT_XSG_PID_MSG = "Parámetros incorrectos: la firma detached no puede ser enveloped.";
    public static final String XMLCOMPONENT_XSG_PIS = "XMLCOMPONENT_XSG_PIS";
    public static final String XMLCOMPONENT_XSG_PIS_MSG = "Parámetros incorrectos: la firma múltiple secuencial debe ser enveloping.";
    public static final String XMLCOMPONENT_XSG_PIP = "XMLCOMPONENT_XSG_PIP";
    /**
     * Parallel signing needs enveloped. XSG_PIA states the same from the other side: parallel
     * signers cannot be added to an enveloping signature.
     */
    public static final String XMLCOMPONENT_XSG_PIP_MSG = "Parámetros incorrectos: la firma múltiple en paralelo debe ser enveloped.";
    public static final String XMLCOMPONENT_XSG_PSD = "XMLCOMPONENT_XSG_PSD";
    public static final String XMLCOMPONENT_XSG_PSD_MSG = "Parámetros incorrectos: la firma múltiple secuencial debe firmar el documento entero.";
    public static final String XMLCOMPONENT_XSG_PPD = "XMLCOMPONENT_XSG_PPD";
    /**
     * Matches XMLCOMPONENT_SGN_INC, which reports that a sequential detached signature cannot be
     * made.
     */
    public static final String XMLCOMPONENT_XSG_PPD_MSG = "Parámetros incorrectos: no puede haber un segundo firmante secuencial con firma detached.";
    public static final String XMLCOMPONENT_XSG_NGD = "XMLCOMPONENT_XSG_NGD";
    public static final String XMLCOMPONENT_XSG_NGD_MSG = "No se ha podido generar el documento xml.";
    public static final String XMLCOMPONENT_XSG_EAP = "XMLCOMPONENT_XSG_EAP";
    public static final String XMLCOMPONENT_XSG_EAP_MSG = "Error asignando el protocolo.";
    public static final String XMLCOMPONENT_XSG_AOE = "XMLCOMPONENT_XSG_AOE";
    /**
     * Shares its text with XMLCOMPONENT_XSG_EAO_MSG.
     */
    public static final String XMLCOMPONENT_XSG_AOE_MSG = "Error al analizar el objeto enviado por el cliente.";
    public static final String XMLCOMPONENT_XSG_EPN = "XMLCOMPONENT_XSG_EPN";
    public static final String XMLCOMPONENT_XSG_EPN_MSG = "Parent element no encontrado.";
    public static final String XMLCOMPONENT_XSG_NEF = "XMLCOMPONENT_XSG_NEF";
    public static final String XMLCOMPONENT_XSG_NEF_MSG = "No encontrado el elemento a firmar";
    public static final String XMLCOMPONENT_XSG_TFD = "XMLCOMPONENT_XSG_TFD";
    public static final String XMLCOMPONENT_XSG_TFD_MSG = "Tipo de firma desconocido o no compatible con el certificado.";
    public static final String XMLCOMPONENT_XSG_CXS = "XMLCOMPONENT_XSG_CXS";
    /**
     * Nearly the same text as XMLCOMPONENT_XSG_XSG_MSG, both about creating the XMLSignature.
     */
    public static final String XMLCOMPONENT_XSG_CXS_MSG = "Error creando XMLSignature.";
    public static final String XMLCOMPONENT_XSG_EAO = "XMLCOMPONENT_XSG_EAO";
    public static final String XMLCOMPONENT_XSG_EAO_MSG = "Error al analizar el objeto enviado por el cliente.";
    public static final String XMLCOMPONENT_XSG_NGO = "XMLCOMPONENT_XSG_NGO";
    public static final String XMLCOMPONENT_XSG_NGO_MSG = "Error no se puede generar el objeto a firmar.";
    public static final String XMLCOMPONENT_XSG_IAF = "XMLCOMPONENT_XSG_IAF";
    public static final String XMLCOMPONENT_XSG_IAF_MSG = "Error al incluir atributo firmado con fecha de firma.";
    public static final String XMLCOMPONENT_XSG_ESE = "XMLCOMPONENT_XSG_ESE";
    public static final String XMLCOMPONENT_XSG_ESE_MSG = "Error de entrada/salida.";
    public static final String XMLCOMPONENT_XSG_OFF = "XMLCOMPONENT_XSG_OFF";
    public static final String XMLCOMPONENT_XSG_OFF_MSG = "Error no se puede generar el objeto con la fecha de firma.";
    public static final String XMLCOMPONENT_XSG_TOT = "XMLCOMPONENT_XSG_TOT";
    /**
     * TOT, TNT, NOT and TRD share one text about creating TransformDAL. PRT, PTR and TRA share the
     * shorter transformation-error text.
     */
    public static final String XMLCOMPONENT_XSG_TOT_MSG = "Error en el proceso de transformación no puedo crear el objeto TransformDAL.";
    public static final String XMLCOMPONENT_XSG_PRT = "XMLCOMPONENT_XSG_PRT";
    public static final String XMLCOMPONENT_XSG_PRT_MSG = "Error en el proceso de transformación.";
    public static final String XMLCOMPONENT_XSG_RES = "XMLCOMPONENT_XSG_RES";
    public static final String XMLCOMPONENT_XSG_RES_MSG = "Error al añadir la referencia del enveloped signature.";
    public static final String XMLCOMPONENT_CHSP_PI = "XMLCOMPONENT_CHSP_PI";
    /**
     * Reports attached enveloping combined with an xpath. XMLCOMPONENT_CSP_AtEIngXP reports the
     * same combination in shorter words.
     */
    public static final String XMLCOMPONENT_CHSP_PI_MSG = "Parametros incompatibles. Una attached enveloping con xpath.";
    public static final String XMLCOMPONENT_XSG_PI = "XMLCOMPONENT_XSG_PI";
    /**
     * Nearly the same text as XMLCOMPONENT_CPX_PDEE2_MSG, which differs only in lacking the final
     * period.
     */
    public static final String XMLCOMPONENT_XSG_PI_MSG = "Firma detached externa de nodos aislados, no se soporta.";
    public static final String XMLCOMPONENT_XSG_NDM = "XMLCOMPONENT_XSG_NDM";
    public static final String XMLCOMPONENT_XSG_NDM_MSG = "Metodo Digest no soportado.";
    public static final String XMLCOMPONENT_XSG_RDS = "XMLCOMPONENT_XSG_RDS";
    public static final String XMLCOMPONENT_XSG_RDS_MSG = "Error al añadir la referencia del detached signature.";
    public static final String XMLCOMPONENT_XSG_EPT = "XMLCOMPONENT_XSG_EPT";
    public static final String XMLCOMPONENT_XSG_EPT_MSG = "Error en el proceso de transformación no puedo crear el objeto XMLDsigDAL.";
    public static final String XMLCOMPONENT_XSG_AKC = "XMLCOMPONENT_XSG_AKC";
    public static final String XMLCOMPONENT_XSG_AKC_MSG = "Error al añadir el KeyInfo con el certificado.";
    public static final String XMLCOMPONENT_XSG_TNT = "XMLCOMPONENT_XSG_TNT";
    public static final String XMLCOMPONENT_XSG_TNT_MSG = "Error en el proceso de transformación no puedo crear el objeto TransformDAL.";
    public static final String XMLCOMPONENT_XSG_PTR = "XMLCOMPONENT_XSG_PTR";
    public static final String XMLCOMPONENT_XSG_PTR_MSG = "Error en el proceso de transformación.";
    public static final String XMLCOMPONENT_XSG_PTS = "XMLCOMPONENT_XSG_PTS";
    public static final String XMLCOMPONENT_XSG_PTS_MSG = "Error en el proceso de TimeStamp";
    public static final String XMLCOMPONENT_XSG_RFD = "XMLCOMPONENT_XSG_RFD";
    public static final String XMLCOMPONENT_XSG_RFD_MSG = "Error al realizar la firma del documento";
    public static final String XMLCOMPONENT_XSG_TSP1 = "XMLCOMPONENT_XSG_TSP1";
    /**
     * Shares its text with XMLCOMPONENT_SIG_EDF_MSG.
     */
    public static final String XMLCOMPONENT_XSG_TSP1_MSG = "Error firmando";
    public static final String XMLCOMPONENT_XSG_PIA = "XMLCOMPONENT_XSG_PIA";
    public static final String XMLCOMPONENT_XSG_PIA_MSG = "Parámetros incorrectos: no pueden añadirse firmantes en paralelo a una firma enveloping.";
    public static final String XMLCOMPONENT_XSG_NCF = "XMLCOMPONENT_XSG_NCF";
    public static final String XMLCOMPONENT_XSG_NCF_MSG = "Tipo de firma desconocido o no compatible con el certificado de firma.";
    public static final String XMLCOMPONENT_XSG_XSG = "XMLCOMPONENT_XSG_XSG";
    public static final String XMLCOMPONENT_XSG_XSG_MSG = "Error creando el XMLSignature.";
    public static final String XMLCOMPONENT_XSG_FFF = "XMLCOMPONENT_XSG_FFF";
    public static final String XMLCOMPONENT_XSG_FFF_MSG = "Error al incluir atributo firmado con fecha de firma.";
    public static final String XMLCOMPONENT_XSG_ES = "XMLCOMPONENT_XSG_ES";
    /**
     * ES, ESE and EES all read as a plain input/output error, so the code is the only distinction.
     */
    public static final String XMLCOMPONENT_XSG_ES_MSG = "Error de entrada/salida.";
    public static final String XMLCOMPONENT_XSG_GFF = "XMLCOMPONENT_XSG_GFF";
    public static final String XMLCOMPONENT_XSG_GFF_MSG = "Error no se puede generar el objeto con la fecha de firma.";
    public static final String XMLCOMPONENT_XSG_TSP2 = "XMLCOMPONENT_XSG_TSP2";
    public static final String XMLCOMPONENT_XSG_TSP2_MSG = "Error añadiendo fecha de firma";
    public static final String XMLCOMPONENT_XSG_NOT = "XMLCOMPONENT_XSG_NOT";
    public static final String XMLCOMPONENT_XSG_NOT_MSG = "Error en el proceso de transformación no puedo crear el objeto TransformDAL.";
    public static final String XMLCOMPONENT_XSG_TRA = "XMLCOMPONENT_XSG_TRA";
    public static final String XMLCOMPONENT_XSG_TRA_MSG = "Error en el proceso de transformación.";
    public static final String XMLCOMPONENT_XSG_TRD = "XMLCOMPONENT_XSG_TRD";
    public static final String XMLCOMPONENT_XSG_TRD_MSG = "Error en el proceso de transformación no puedo crear el objeto TransformDAL.";
    public static final String XMLCOMPONENT_XSG_EES = "XMLCOMPONENT_XSG_EES";
    public static final String XMLCOMPONENT_XSG_EES_MSG = "Error de entrada/salida.";
    public static final String XMLCOMPONENT_XSG_SKC = "XMLCOMPONENT_XSG_SKC";
    public static final String XMLCOMPONENT_XSG_SKC_MSG = "Error al añadir el KeyInfo con el certificado.";
    public static final String XMLCOMPONENT_XSG_EFD = "XMLCOMPONENT_XSG_EFD";
    public static final String XMLCOMPONENT_XSG_EFD_MSG = "No se encontro un nodo valido para introducir la firma.";
    public static final String XMLCOMPONENT_XSG_EFD2 = "XMLCOMPONENT_XSG_EFD2";
    public static final String XMLCOMPONENT_XSG_EFD2_MSG = "Error al realizar la firma del documento.";
    public static final String XMLCOMPONENT_ATSTSS_UF = "XMLCOMPONENT_ATSTSS_UF";
    /**
     * UF is the general process failure. NN, NNDS and YTTS report a null signature node, a node
     * that is not a Signature, and a signature that already has a TimeStamp.
     */
    public static final String XMLCOMPONENT_ATSTSS_UF_MSG = "Se ha producido un error durante el proceso.";
    public static final String XMLCOMPONENT_ATSTS_NN = "XMLCOMPONENT_ATSTS_NN";
    public static final String XMLCOMPONENT_ATSTS_NN_MSG = "El nodo con la firma es nulo.";
    public static final String XMLCOMPONENT_ATSTS_NNDS = "XMLCOMPONENT_ATSTS_NNDS";
    public static final String XMLCOMPONENT_ATSTS_NNDS_MSG = "No es un nodo Signature.";
    public static final String XMLCOMPONENT_ATSTS_YTTS = "XMLCOMPONENT_ATSTS_YTTS";
    public static final String XMLCOMPONENT_ATSTS_YTTS_MSG = "Ya tiene un TimeStamp";
    public static final String XMLCOMPONENT_LSG_EXO = "XMLCOMPONENT_LSG_EXO";
    /**
     * The LSG codes report failures while reading signatures. EXF, OSX and EXC share one text
     * about getting the signed XML.
     */
    public static final String XMLCOMPONENT_LSG_EXO_MSG = "Error creando el objeto XMLDsigDAL.";
    public static final String XMLCOMPONENT_LSG_EOF = "XMLCOMPONENT_LSG_EOF";
    public static final String XMLCOMPONENT_LSG_EOF_MSG = "Error al obtener las firmas.";
    public static final String XMLCOMPONENT_LSG_XSA = "XMLCOMPONENT_LSG_XSA";
    public static final String XMLCOMPONENT_LSG_XSA_MSG = "Error analizando XML con SAX.";
    public static final String XMLCOMPONENT_LSG_CAN = "XMLCOMPONENT_LSG_CAN";
    public static final String XMLCOMPONENT_LSG_CAN_MSG = "Error en la configuracion del analizador.";
    public static final String XMLCOMPONENT_LSG_CFC = "XMLCOMPONENT_LSG_CFC";
    public static final String XMLCOMPONENT_LSG_CFC_MSG = "Error en la configuracion de Factory.";
    public static final String XMLCOMPONENT_LSG_EIO = "XMLCOMPONENT_LSG_EIO";
    public static final String XMLCOMPONENT_LSG_EIO_MSG = "Error Entrada/Salida.";
    public static final String XMLCOMPONENT_LSG_EXF = "XMLCOMPONENT_LSG_EXF";
    public static final String XMLCOMPONENT_LSG_EXF_MSG = "Error obteniendo XML firmado.";
    public static final String XMLCOMPONENT_LSG_OSX = "XMLCOMPONENT_LSG_OSX";
    public static final String XMLCOMPONENT_LSG_OSX_MSG = "Error obteniendo XML firmado.";
    public static final String XMLCOMPONENT_LSG_EXC = "XMLCOMPONENT_LSG_EXC";
    public static final String XMLCOMPONENT_LSG_EXC_MSG = "Error obteniendo XML firmado.";
    public static final String XMLCOMPONENT_AXLC_ERR = "XMLCOMPONENT_AXLC_ERR";
    /**
     * Reports a failure verifying an AdES-XL signature. The AXA, AXT and AXXT1 codes below report
     * failures adding stamps.
     */
    public static final String XMLCOMPONENT_AXLC_ERR_MSG = "Error al verificar una firma AdES-XL";
    public static final String XMLCOMPONENT_AXA_NEAITO = "XMLCOMPONENT_AXA_NEAITO";
    public static final String XMLCOMPONENT_AXA_NEAITO_MSG = "No encontrado atributo Id en el tag object.";
    public static final String XMLCOMPONENT_AXA_EAXATS = "XMLCOMPONENT_AXA_EAXATS";
    public static final String XMLCOMPONENT_AXA_EAXATS_MSG = "Error añadiendo sello A.";
    public static final String XMLCOMPONENT_AXT_EOTS = "XMLCOMPONENT_AXT_EOTS";
    public static final String XMLCOMPONENT_AXT_EOTS_MSG = "Error obteniendo el timeStamp. No se pudo añadir.";
    public static final String XMLCOMPONENT_AXXT1_EOTS = "XMLCOMPONENT_AXXT1_EOTS";
    public static final String XMLCOMPONENT_AXXT1_EOTS_MSG = "El TimeStamp sobre la firma no se ha realizado correctamente";
    public static final String XMLCOMPONENT_CVXA_EPES = "XMLCOMPONENT_CVXA_EPES";
    /**
     * Reports that a policy cannot be added to a document that is already signed, which fits BESCP
     * and EPESSP making the policy a choice made at signing time.
     */
    public static final String XMLCOMPONENT_CVXA_EPES_MSG = "No es posible anadir politica a un documento ya firmado.";
    public static final String XMLCOMPONENT_CVXA_AIR = "XMLCOMPONENT_CVXA_AIR";
    /**
     * The second literal starts with a space so the two sentences stay apart.
     * XMLCOMPONENT_CVP_STE_MSG states the same need for revocation checking, in terms of
     * setVerifyCertPathRevocation().
     */
    public static final String XMLCOMPONENT_CVXA_AIR_MSG = "Actualizacion Incorrecta por Revocacion."
					+ " Se ha solicitado incrementar el tipo de XAdES a tipo C o superior sin habilitar la comprobación de revocación.";
    public static final String XMLCOMPONENT_CVXA_AI = "XMLCOMPONENT_CVXA_AI";
    /**
     * Covers an upgrade request whose target is not above the current subtype. For example, asking
     * to raise a signature that is already at that level, or higher, lands here.
     */
    public static final String XMLCOMPONENT_CVXA_AI_MSG = "Actualizacion Incorrecta."
					+ " Se ha solicitado actualizar o incrementar el tipo de XAdES y el proporcionado ya es de este tipo o superior.";
    public static final String XMLCOMPONENT_CSP_CNS = "XMLCOMPONENT_CSP_CNS";
    /**
     * Reports an unsupported character encoding while converting a string. XMLCOMPONENT_CSP_ENC
     * reports encoding or decoding failures in general.
     */
    public static final String XMLCOMPONENT_CSP_CNS_MSG = "Error transformando el string de caracteres. Codificacion no soportada.";
    public static final String XMLCOMPONENT_CSP_ICRSC = "XMLCOMPONENT_CSP_ICRSC";
    public static final String XMLCOMPONENT_CSP_ICRSC_MSG = "Incluir Claimed Roles Sin Claimed.";
    public static final String XMLCOMPONENT_CSP_AtEIngXP = "XMLCOMPONENT_CSP_AtEIngXP";
    public static final String XMLCOMPONENT_CSP_AtEIngXP_MSG = "Firma ATACHED ENVELOPING con XPaths.";
    public static final String XMLCOMPONENT_CSP_DetExtXP = "XMLCOMPONENT_CSP_DetExtXP";
    public static final String XMLCOMPONENT_CSP_DetExtXP_MSG = "Firma DETACHED EXTERNA con XPaths.";
    public static final String XMLCOMPONENT_CSP_FPINCOMP = "XMLCOMPONENT_CSP_FPINCOMP";
    /**
     * The number of signers and the number of xPaths must be equal for parallel signing. For
     * example, three signers with two xPaths is the case this code reports.
     */
    public static final String XMLCOMPONENT_CSP_FPINCOMP_MSG = "Firma Paralela. Parametros incompatibles. Numero de firmantes y xPaths debe coincidir en firma paralela.";
    public static final String XMLCOMPONENT_CSP_FS1XP = "XMLCOMPONENT_CSP_FS1XP";
    /**
     * Sequential signing needs exactly one XPath destination for the first signature.
     * XMLCOMPONENT_PVS_FS1XP states the same rule under another code.
     */
    public static final String XMLCOMPONENT_CSP_FS1XP_MSG = "Firma Secuencial. Debe venir 1 destino XPath para colocar la primera firma.";
    public static final String XMLCOMPONENT_CSP_IDsDATA = "XMLCOMPONENT_CSP_IDsDATA";
    public static final String XMLCOMPONENT_CSP_IDsDATA_MSG = "IDs solo sobre data.";
    public static final String XMLCOMPONENT_CSP_NPFD = "XMLCOMPONENT_CSP_NPFD";
    /**
     * NPFD refuses an internal detached signature whose whole idToSign is null or empty, and NEFN
     * refuses one where a single element of it is.
     */
    public static final String XMLCOMPONENT_CSP_NPFD_MSG = "No permitida firma detached interna con idToSign null o vacío.";
    public static final String XMLCOMPONENT_CSP_NEFN = "XMLCOMPONENT_CSP_NEFN";
    public static final String XMLCOMPONENT_CSP_NEFN_MSG = "No permitida firma detached interna con Elemento del vector idToSign null o vacío.";
    public static final String XMLCOMPONENT_CSP_SAUI = "XMLCOMPONENT_CSP_SAUI";
    public static final String XMLCOMPONENT_CSP_SAUI_MSG = "Solo se admite un ID a firmar con valor '' o null.";
    public static final String XMLCOMPONENT_CSP_NPIdR = "XMLCOMPONENT_CSP_NPIdR";
    public static final String XMLCOMPONENT_CSP_NPIdR_MSG = "No se Permiten IdToSign con valores Repetidos.";
    public static final String XMLCOMPONENT_CSP_P1F = "XMLCOMPONENT_CSP_P1F";
    /**
     * P1F and PDE both limit parallel signing to one signer, for attached enveloping and for
     * external detached respectively.
     */
    public static final String XMLCOMPONENT_CSP_P1F_MSG = "Se Permite 1 solo Firmante para ATACHED ENVELOPING en firma paralela.";
    public static final String XMLCOMPONENT_CSP_PDE = "XMLCOMPONENT_CSP_PDE";
    public static final String XMLCOMPONENT_CSP_PDE_MSG = "Se permite 1 solo Firmante para DETACHED EXTERNA en firma paralela.";
    public static final String XMLCOMPONENT_CSP_NEEDFromEING = "XMLCOMPONENT_CSP_NEEDFromEING";
    /**
     * The two NEEDFrom codes forbid switching between enveloped and enveloping when adding to an
     * existing signature, one code for each direction.
     */
    public static final String XMLCOMPONENT_CSP_NEEDFromEING_MSG = "No se puede producir una EnvelopED a partir de una envelopING.";
    public static final String XMLCOMPONENT_CSP_NEEDFromED = "XMLCOMPONENT_CSP_NEEDFromED";
    public static final String XMLCOMPONENT_CSP_NEEDFromED_MSG = "No se puede producir una EnvelopING a partir de una envelopED.";
    public static final String XMLCOMPONENT_CSP_DSNS = "XMLCOMPONENT_CSP_DSNS";
    /**
     * Reports that another Signature may not be placed arbitrarily inside a Signature.
     */
    public static final String XMLCOMPONENT_CSP_DSNS_MSG = "Dentro de un Signature No se permite la colocación de otro Signature aleatoriamente.";
    public static final String XMLCOMPONENT_SIG_EPXGSD = "XMLCOMPONENT_SIG_EPXGSD";
    public static final String XMLCOMPONENT_SIG_EPXGSD_MSG = "Error de Parseando XADES, Generando un SignedDoc.";
    public static final String XMLCOMPONENT_PVS_NGD = "XMLCOMPONENT_PVS_NGD";
    /**
     * Shares its text with XMLCOMPONENT_SIG_NGD_MSG. PVS_EPXGSD below likewise matches SIG_EPXGSD.
     */
    public static final String XMLCOMPONENT_PVS_NGD_MSG = "No se ha podido generar el DocumentBuilder del xml.";
    public static final String XMLCOMPONENT_PVS_EPXGSD = "XMLCOMPONENT_PVS_EPXGSD";
    public static final String XMLCOMPONENT_PVS_EPXGSD_MSG = "Error de Parseando XADES, Generando un SignedDoc.";
    public static final String XMLCOMPONENT_PVS_NS = "XMLCOMPONENT_PVS_NS";
    /**
     * NS, PUXP and TSNE cover locating the top signature. When only one top signature exists, PUXP
     * says no xPaths should be given.
     */
    public static final String XMLCOMPONENT_PVS_NS_MSG = "Se ha proporcionado un XML firmado o XADES que no contiene ninguna firma.";
    public static final String XMLCOMPONENT_PVS_FS1XP = "XMLCOMPONENT_PVS_FS1XP";
    public static final String XMLCOMPONENT_PVS_FS1XP_MSG = "Firma Secuencial. Debe venir 1 destino XPath para colocar la primera.";
    public static final String XMLCOMPONENT_PVS_PUXP = "XMLCOMPONENT_PVS_PUXP";
    public static final String XMLCOMPONENT_PVS_PUXP_MSG = "Hay solo 1 top signature al que añadir firmas, luego no se deben proporcionar xPaths.";
    public static final String XMLCOMPONENT_PVS_TSNE = "XMLCOMPONENT_PVS_TSNE";
    public static final String XMLCOMPONENT_PVS_TSNE_MSG = "Top signature no encontrada.";
    public static final String XMLCOMPONENT_PVS_NSAA = "XMLCOMPONENT_PVS_NSAA";
    /**
     * Reports that a sequential signature of type A is not generated over a XAdES that is already
     * type A.
     */
    public static final String XMLCOMPONENT_PVS_NSAA_MSG = "No se generean Secuenciales de tipo A sobre un xades tipo A.";
    public static final String XMLCOMPONENT_PVS_EGDF = "XMLCOMPONENT_PVS_EGDF";
    public static final String XMLCOMPONENT_PVS_EGDF_MSG = "Error de Generando DFs.";
    public static final String XMLCOMPONENT_PVS_PNE = "XMLCOMPONENT_PVS_PNE";
    public static final String XMLCOMPONENT_PVS_PNE_MSG = "Parent element no encontrado.";
    public static final String XMLCOMPONENT_CPX_PDEE = "XMLCOMPONENT_CPX_PDEE";
    /**
     * PDEE and EIP2 concern external detached signatures, which the EIP2 text says require a URL
     * to sign.
     */
    public static final String XMLCOMPONENT_CPX_PDEE_MSG = "Parametros erróneos en firma detached externa";
    public static final String XMLCOMPONENT_CPX_PDEE2 = "XMLCOMPONENT_CPX_PDEE2";
    public static final String XMLCOMPONENT_CPX_PDEE2_MSG = "Firma detached externa de nodos aislados, no se soporta";
    public static final String XMLCOMPONENT_CPX_DEDN = "XMLCOMPONENT_CPX_DEDN";
    public static final String XMLCOMPONENT_CPX_DEDN_MSG = "Error al elegir entre simple detached o multiple detached.";
    public static final String XMLCOMPONENT_CPX_EIP = "XMLCOMPONENT_CPX_EIP";
    /**
     * Names two getters as inconsistent with each other. Like the other names quoted in messages,
     * they are plain text here.
     */
    public static final String XMLCOMPONENT_CPX_EIP_MSG = "Error por incongruencia entre parámetros getIncludeSubjectKeyIdentifier() y  getSigningCertificateAndKeyInfoCombination().";
    public static final String XMLCOMPONENT_CPX_EIP2 = "XMLCOMPONENT_CPX_EIP2";
    public static final String XMLCOMPONENT_CPX_EIP2_MSG = "Solo se puede realizar una firma detached externa cuando se provee una url a firmar";
    public static final String XMLCOMPONENT_VFI_DVC = "XMLCOMPONENT_VFI_DVC";
    public static final String XMLCOMPONENT_VFI_DVC_MSG = "Error desconocido verificando los certificados.";
    public static final String XMLCOMPONENT_VFI_NUC = "XMLCOMPONENT_VFI_NUC";
    /**
     * Reports a request to check certificate path revocation while the user certificate itself is
     * not checked.
     */
    public static final String XMLCOMPONENT_VFI_NUC_MSG = "Parametros erroneos, Chequeo de revocacion del certificado (path) y no se chequea el certificado del usuario.";
    public static final String XMLCOMPONENT_SXAD_SIG = "XMLCOMPONENT_SXAD_SIG";
    /**
     * SXAD_SIG and SENV_SIG refuse signing over another signature, the first for XAdES and the
     * second for XMLDSig.
     */
    public static final String XMLCOMPONENT_SXAD_SIG_MSG = "No se puede hacer una firma XADES sobre otra firma.";
    public static final String XMLCOMPONENT_SGN_INC = "XMLCOMPONENT_SGN_INC";
    public static final String XMLCOMPONENT_SGN_INC_MSG = "Hay una incongruencia entre el parametro Detached y el parametro Secuential, no puede realizarse una firma secuencial detached.";
    public static final String XMLCOMPONENT_SGN_INC2 = "XMLCOMPONENT_SGN_INC2";
    /**
     * SGN_INC2, SGN_DFN, CSP_DyDENotNull and CSP_DDTS all concern the data to sign: encoded and
     * plain data must agree, must not both be null, and must not both be given.
     */
    public static final String XMLCOMPONENT_SGN_INC2_MSG = "Hay una incongruencia entre el parametro DataEncoded y Data, no son equivalentes.";
    public static final String XMLCOMPONENT_SGN_DFN = "XMLCOMPONENT_SGN_DFN";
    public static final String XMLCOMPONENT_SGN_DFN_MSG = "Los datos a firmar no pueden ser nulos.";
    public static final String XMLCOMPONENT_CSP_NCR = "XMLCOMPONENT_CSP_NCR";
    public static final String XMLCOMPONENT_CSP_NCR_MSG = "Debe de contener referencias para poder realizar la firma Hash.";
    public static final String XMLCOMPONENT_CSP_NDA = "XMLCOMPONENT_CSP_NDA";
    public static final String XMLCOMPONENT_CSP_NDA_MSG = "La referencia debe contener digestValue y algoritmo.";
    public static final String XMLCOMPONENT_CSP_DyDENotNull = "XMLCOMPONENT_CSP_DyDENotNull";
    /**
     * States a mutual exclusion: when one of the two data parameters is non-null, the other must
     * be null.
     */
    public static final String XMLCOMPONENT_CSP_DyDENotNull_MSG = "Si este parametro se fija a un valor no nulo, el parametro de los datos firmados debe ser nulo y viceversa. Vea ParamsSignInfo.";
    public static final String XMLCOMPONENT_CVP_FMT = "XMLCOMPONENT_CVP_FMT";
    /**
     * CVP_FMT applies to verification parameters, and XMLCOMPONENT_CSP_FMT applies the same
     * DataType rule to signing parameters.
     */
    public static final String XMLCOMPONENT_CVP_FMT_MSG = "El DataType de la operacion no esta permitido para el tipo de parámetro de verificación.";
    public static final String XMLCOMPONENT_CSP_STE = "XMLCOMPONENT_CSP_STE";
    public static final String XMLCOMPONENT_CSP_STE_MSG = "Para realizar una firma en formato XAdES-C (o superior, X-LONG, A, etc.), debe incluir en setVerifySigningCerts() el "
                    + "valor Constants.SIGNING_CERT_FULL.";
    public static final String XMLCOMPONENT_CSP_DDTS = "XMLCOMPONENT_CSP_DDTS";
    public static final String XMLCOMPONENT_CSP_DDTS_MSG = "Vienen datos a firmar tanto en Data como en SignedData. Duplicity Data To Sign.";
    public static final String XMLCOMPONENT_SENV_SIG = "XMLCOMPONENT_SENV_SIG";
    public static final String XMLCOMPONENT_SENV_SIG_MSG = "No se puede hacer una firma XMLDSig sobre otra firma.";
    public static final String XMLCOMPONENT_CSP_FMT = "XMLCOMPONENT_CSP_FMT";
    public static final String XMLCOMPONENT_CSP_FMT_MSG = "El DataType de la operacion no esta permitido para el tipo de parámetro de firma.";
    public static final String XMLCOMPONENT_CVP_STE = "XMLCOMPONENT_CVP_STE";
    /**
     * The text requires setVerifyCertPathRevocation() to be true for an upgrade during
     * verification, the counterpart of the signing rule in CSP_STE.
     */
    public static final String XMLCOMPONENT_CVP_STE_MSG = "Para realizar una actualización de la firma en verificación a un formato XAdES-C (o superior, X-LONG, A, etc.), debe incluir en "
            + "setVerifyCertPathRevocation() el valor true.";
    public static final String XMLCOMPONENT_VSG_EPP = "XMLCOMPONENT_VSG_EPP";
    /**
     * EPP reports bad parameters. The VSGS codes report an XML parse failure, an unsupported
     * signature format, and a format that could not be detected automatically.
     */
    public static final String XMLCOMPONENT_VSG_EPP_MSG = "Error en los parametros pasados.";
    public static final String XMLCOMPONENT_VSGS_EPX = "XMLCOMPONENT_VSGS_EPX";
    public static final String XMLCOMPONENT_VSGS_EPX_MSG = "Error parseando el mensaje XML.";
    public static final String XMLCOMPONENT_VSGS_NSUP = "XMLCOMPONENT_VSGS_NSUP";
    public static final String XMLCOMPONENT_VSGS_NSUP_MSG = "Formato de firma no soportado";
    public static final String XMLCOMPONENT_VSGS_NSUP2 = "XMLCOMPONENT_VSGS_NSUP2";
    public static final String XMLCOMPONENT_VSGS_NSUP2_MSG = "NO se ha podido autodetectar el formato de firma.";
    public static final String XMLCOMPONENT_RAA_ECSD = "XMLCOMPONENT_RAA_ECSD";
    /**
     * The RAA codes cover building a SignedDoc, null SignedData, invalid signers, a verification
     * result with no signatures, and an incorrect verification.
     */
    public static final String XMLCOMPONENT_RAA_ECSD_MSG = "Error construyendo SignedDoc.";
    public static final String XMLCOMPONENT_RAA_SDN = "XMLCOMPONENT_RAA_SDN";
    public static final String XMLCOMPONENT_RAA_SDN_MSG = "Error en datos firmados, SignedData Nulo.";
    public static final String XMLCOMPONENT_ATS_FNV = "XMLCOMPONENT_ATS_FNV";
    /**
     * Reports a format that is not suitable for an archive timestamp. XMLCOMPONENT_CATS_STI
     * reports the subtype as insufficient and names it through SUB_TYPE.
     */
    public static final String XMLCOMPONENT_ATS_FNV_MSG = "El formato de firma no es el adecuado para añadir un Sello de tiempo de Archivo.";
    public static final String XMLCOMPONENT_RAA_VNC = "XMLCOMPONENT_RAA_VNC";
    public static final String XMLCOMPONENT_RAA_VNC_MSG = "Se han encontrado firmantes no validos.";
    public static final String XMLCOMPONENT_RAA_VNC2 = "XMLCOMPONENT_RAA_VNC2";
    public static final String XMLCOMPONENT_RAA_VNC2_MSG = "No se han encontrado firmas en el resultado de la verificación, se considera un error.";
    public static final String XMLCOMPONENT_RAA_VNC3 = "XMLCOMPONENT_RAA_VNC3";
    public static final String XMLCOMPONENT_RAA_VNC3_MSG = "La verificación no es correcta.";
    public static final String XMLCOMPONENT_AATS_ECSD = "XMLCOMPONENT_AATS_ECSD";
    public static final String XMLCOMPONENT_AATS_ECSD_MSG = "Error generando los datos.";
    public static final String XMLCOMPONENT_GFDB_EPR = "XMLCOMPONENT_GFDB_EPR";
    /**
     * GFDB reports bad parameters, or a failure parsing the XML passed in as a parameter.
     */
    public static final String XMLCOMPONENT_GFDB_EPR_MSG = "Error en los parametros.";
    public static final String XMLCOMPONENT_GFDB_EPX = "XMLCOMPONENT_GFDB_EPX";
    public static final String XMLCOMPONENT_GFDB_EPX_MSG = "Error parseando el XML recibido como parametro.";
    public static final String XMLCOMPONENT_CIP_TAG = "XMLCOMPONENT_CIP_TAG";
    /**
     * TAG applies to generating a subtype that is not allowed, and TAV to verifying one.
     */
    public static final String XMLCOMPONENT_CIP_TAG_MSG = "Se ha solicitado generar un subtipo de firma no permitido.";
    public static final String XMLCOMPONENT_CIP_TAV = "XMLCOMPONENT_CIP_TAV";
    public static final String XMLCOMPONENT_CIP_TAV_MSG = "Se ha solicitado verificar un subtipo de firma no permitido.";
    public static final String XMLCOMPONENT_CSP_ENC = "XMLCOMPONENT_CSP_ENC";
    public static final String XMLCOMPONENT_CSP_ENC_MSG = "Se ha producido un error la realizar la codificación o decodificación de los datos.";
    public static final String XMLCOMPONENT_CSP_ERROR = "XMLCOMPONENT_CSP_ERROR";
    /**
     * ERROR and IMPL both report failures checking signing parameters, IMPL inside the
     * implementation. XMLCOMPONENT_CVP_IMPL is its verification counterpart.
     */
    public static final String XMLCOMPONENT_CSP_ERROR_MSG = "Se ha producido un error al realizar la comprobación de los parámetros de firma.";
    public static final String XMLCOMPONENT_CSP_IMPL = "XMLCOMPONENT_CSP_IMPL";
    public static final String XMLCOMPONENT_CSP_IMPL_MSG = "Se ha producido un error al realizar la comprobación de los parámetros de firma en la implementación.";
    public static final String XMLCOMPONENT_CVP_IMPL = "XMLCOMPONENT_CVP_IMPL";
    public static final String XMLCOMPONENT_CVP_IMPL_MSG = "Se ha producido un error al realizar la comprobación de los parámetros de verificación en la implementación.";
    public static final String XMLCOMPONENT_VXS_ERR = "XMLCOMPONENT_VXS_ERR";
    public static final String XMLCOMPONENT_VXS_ERR_MSG = "Se ha producido un error en la verificacion del XMLDSigServer.";
    public static final String XMLCOMPONENT_CATS_STI = "XMLCOMPONENT_CATS_STI";
    /**
     * With SUB_TYPE filled as XADES_T, the text reads "El subtipo de la firma (XADES_T) no es
     * suficiente".
     */
    public static final String XMLCOMPONENT_CATS_STI_MSG = "El subtipo de la firma (<SUB_TYPE>) no es suficiente";
    public static final String XMLCOMPONENT_CIP_XDT = "XMLCOMPONENT_CIP_XDT";
    /**
     * Reports a XADES whose signatures are of different types.
     */
    public static final String XMLCOMPONENT_CIP_XDT_MSG = "Existen firmas de distinto tipo en el XADES proporcionado pero no lo admitimos";
    public static final String XMLCOMPONENT_SPW_GCE = "XMLCOMPONENT_SPW_GCE";
    /**
     * Reports a signature policy URI that is wrong or cannot be reached.
     */
    public static final String XMLCOMPONENT_SPW_GCE_MSG = "URI de política incorrecta o no accesible.";
    public static final String XMLCOMPONENT_CSP_IDsDI = "XMLCOMPONENT_CSP_IDsDI";
    /**
     * In parallel signing, a new signer must use the same IDs as the original signer. For example,
     * an original signed over ids a and b while the new signer names only a is the case reported
     * here.
     */
    public static final String XMLCOMPONENT_CSP_IDsDI_MSG = "Firma Paralela: Los IDs del nuevo firmante deben ser los mismos IDs que el firmante original.";
}

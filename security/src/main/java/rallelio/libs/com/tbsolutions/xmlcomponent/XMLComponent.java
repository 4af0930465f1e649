/*
 * Exposes one entry point for signing and verifying XML signatures in the XMLDSig, XAdES and
 * by-block forms by forwarding each call to a server or verifier object built in the constructor.
 * The constructors store the property file path and create the pluggable engines (certificate
 * search, parameter checks, OCSP, provider, time stamp, certificate info, resource fetcher)
 * through their factories. They then read the per-format allow flags from properties and build the
 * servers, passing `this`. Engines, flags, the property path and the last built instance are held
 * in static fields, so every constructor call replaces them for all callers in the JVM.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent;

import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Document;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogConstants;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.tbsutil.signature.SignatureTypeGetter;
import rallelio.libs.com.tbsolutions.tbsutil.stream.FileInputStream;
import rallelio.libs.com.tbsolutions.xmlcomponent.byblock.ByBlockServer;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.CertInfoEngineIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.CertSearchEngineDAO;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.CheckParamsIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.OCSPEngineIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.ProviderEngineIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.ResourceFetcherIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.TimeStampEngineIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory.CertInfoEngineFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory.CertSearchEngineDAOFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory.CheckParamsFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory.OCSPEngineFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory.ProviderEngineFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory.ResourceFetcherFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.factory.TimeStampEngineFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsSignXMLInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ParamsVerifyInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultFinalDocumentInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultRestampingXAdESInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultSignInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature.ResultVerifyInfoSet;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ParamsGenerateTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultSignatureWithTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.extraparamshandler.ExtraParamsHandlerIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.extraparamshandler.ExtraParamsHandlersManager;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdESServer;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdESServerVerifier;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.XMLDSigServer;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.XMLDSigServerVerifier;

public class XMLComponent
{

	/**
	 * Each server or verifier below is created once per instance in the constructor and receives
	 * the component itself; the public methods only forward to them.
	 */
	private XMLDSigServer    xmlDSigServer;
	private XMLDSigServerVerifier xmlDSigServerVerifier;
	
	private XAdESServer xadesServer;
	private XAdESServerVerifier xadesServerVerifier;
	
	private ByBlockServer byBlockServer;
	
	/**
	 * Static, although the constructors write it through `this`, so the path from the most
	 * recently built component is the one every caller sees.
	 */
	private static String propertyFile = null;
	
	/**
	 * The second constructor replaces this default before the engines are created; the first
	 * constructor leaves whatever value is already stored.
	 */
	private static String logGeneratorImplementationClass = "rallelio.libs.com.tbsolutions.tbsutil.logs.JFactoryLogGeneratorImpl";

	/**
	 * Created when the class loads, before any constructor runs, so a log factory class passed to
	 * the second constructor does not change this field.
	 */
	private static Log log = UtilLogs.getLog(XMLComponent.class);
	
	/**
	 * Each engine is null until its factory call succeeds in initEngines, and stays null, or keeps
	 * the value from an earlier construction, if that call throws.
	 */
	private static CertSearchEngineDAO certDAO = null;
	private static CheckParamsIface checkParamsImpl = null;
	private static ProviderEngineIface providerEngineImpl =null;
	private static OCSPEngineIface ocspEngineImpl = null;
	private static TimeStampEngineIface timeStampEngineImpl = null;
	private static CertInfoEngineIface certInfoEngineImpl = null;
	private static ResourceFetcherIface resourceFetcherImpl = null;
	
	/**
	 * Each allow flag is false until loadFlags runs, and false afterwards when its property is not
	 * given, since false is the default passed for every key.
	 */
	private static boolean xmlDSigTAllowed = false;
	private static boolean xadesEPESAllowed = false;
	private static boolean xadesCAllowed = false;

	private static boolean xadesTAllowed = false;
	private static boolean xadesXAllowed = false;
	private static boolean xadesXLAllowed = false;
	private static boolean xadesAAllowed = false;
	
	public static String getLogGeneratorImplementationClass(){
	    return logGeneratorImplementationClass;
	}
	
	/**
	 * Holds the last component whose constructor finished; getInstance returns null before that.
	 */
	private static XMLComponent instance = null;
	public static XMLComponent getInstance(){
	    return instance;
	}
	
	/**
	 * Per-instance, unlike the static configuration, and only read or written through its accessor
	 * pair at the end of the class.
	 */
	private boolean autogeneratedSignType = false;
	
	public XMLComponent(String propertyFile)
	{
		// The path is stored before the engines and flags are loaded, so that step runs with the
		// new value already in place.
		this.propertyFile = propertyFile;
		initEngines();
		loadFlags();
		// The servers are built only after the engines and flags are set, so those static values
		// are already filled when each server receives the component.
		xmlDSigServer = new XMLDSigServer(this);
		xmlDSigServerVerifier = new XMLDSigServerVerifier(this);
		xadesServer = new XAdESServer(this);
		xadesServerVerifier = new XAdESServerVerifier(this);
		
		byBlockServer = new ByBlockServer(this);
		// Published last, so getInstance never returns a component whose servers are still unset.
		instance = this;
	}
	
	public XMLComponent(String propertyFile, ExtraParamsHandlerIface extraParamsHandler, String logFactoryImplClass)
    {
        this.propertyFile = propertyFile;
        // Stored before initEngines so the engines in this construction run with the caller's log
        // factory class, and all later constructions do too unless they override it.
        logGeneratorImplementationClass = logFactoryImplClass;
        initEngines();
        loadFlags();
        xmlDSigServer = new XMLDSigServer(this);
        xmlDSigServerVerifier = new XMLDSigServerVerifier(this);
        xadesServer = new XAdESServer(this);
        xadesServerVerifier = new XAdESServerVerifier(this);
        byBlockServer = new ByBlockServer(this);
        
        // Registered after the servers are built and, like the other configuration, held globally,
        // so it replaces any handler set by an earlier component.
        ExtraParamsHandlersManager.setExtraParamsHandler(extraParamsHandler);
        instance = this;
    }
	
//	Inicio la clase de configuracion de este componente
	private static void loadFlags(){
		// Reads one boolean property per signature format, each defaulting to false.
		xmlDSigTAllowed = UtilProperties.getPropertyAsBoolean("rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.XMLDSig_T",false);
		xadesEPESAllowed = UtilProperties.getPropertyAsBoolean("rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdES_EPES",false);
		xadesCAllowed = UtilProperties.getPropertyAsBoolean("rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdES_C",false);
		
		xadesTAllowed = UtilProperties.getPropertyAsBoolean("rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdES_T",false);
		xadesXAllowed = UtilProperties.getPropertyAsBoolean("rallelio.libs.com.tbsolutions.xmlcomponent.xades.XADES_X",false);
		xadesXLAllowed = UtilProperties.getPropertyAsBoolean("rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdES_XL",false);
		xadesAAllowed = UtilProperties.getPropertyAsBoolean("rallelio.libs.com.tbsolutions.xmlcomponent.xades.XAdES_A",false);
	}
	
	/**
	 * Each factory call sits in its own try block, so a failing engine is logged at trace level 10
	 * and the remaining engines are still created instead of the constructor failing.
	 */
	private static void initEngines()
	{
		try
		{
			certDAO = CertSearchEngineDAOFactory.createCertSearchEngineDAO();
		}
		catch(Exception e)
		{
			// The stack trace goes on a new line with a tab indent after the message; the same
			// pattern repeats for every engine below.
			log.writeTrace(10,"Error instanciando el CertSearchEngine definido por el usuario: "+LogConstants.LS+'\t'+TBSException.getStackTrace(e));
		}
		
		try
		{
			checkParamsImpl = CheckParamsFactory.createCheckParamsImpl();
		}
		catch(Exception e)
		{
			log.writeTrace(10,"Error instanciando el CheckParamsIface definido por el usuario: "+LogConstants.LS+'\t'+TBSException.getStackTrace(e));
		}
		
		try
		{
			ocspEngineImpl = OCSPEngineFactory.createOCSPEngineImpl();
		}
		catch(Exception e)
		{
			log.writeTrace(10,"Error instanciando el OCSPEngineImpl definido por el usuario: "+LogConstants.LS+'\t'+TBSException.getStackTrace(e));
		}
		
		try
		{
			providerEngineImpl = ProviderEngineFactory.createProviderEngineImpl();
		}
		catch(Exception e)
		{
			log.writeTrace(10,"Error instanciando el ProviderSearchImpl definido por el usuario: "+LogConstants.LS+'\t'+TBSException.getStackTrace(e));
		}

		try
		{
			timeStampEngineImpl = TimeStampEngineFactory.createTimeStampEngineImpl();
		}
		catch(Exception e)
		{
			log.writeTrace(10,"Error instanciando el TimeStampEngineImpl definido por el usuario: "+LogConstants.LS+'\t'+TBSException.getStackTrace(e));
		}

		try
		{
			certInfoEngineImpl = CertInfoEngineFactory.createCertInfoEngineImpl();
		}
		catch(Exception e)
		{
			log.writeTrace(10,"Error instanciando el certInfoEngineImpl definido por el usuario: "+LogConstants.LS+'\t'+TBSException.getStackTrace(e));
		}

		try
		{
			resourceFetcherImpl = ResourceFetcherFactory.createXMLResourceFetcher();
		}
		catch(Exception e)
		{
			log.writeTrace(10,"Error instanciando el resourceFetcherImpl definido por el usuario: "+LogConstants.LS+'\t'+TBSException.getStackTrace(e));
		}
		
	}

	/**
	 * Returns the path from the last constructor call, or null if none has run.
	 */
	public static String getPropertyFile()
	{
		return propertyFile;
	}
	
	/**
	 * The engine getters return the shared static engines, which may be null when their factory
	 * failed.
	 */
	public static ProviderEngineIface getProviderEngineImpl()
	{
		return providerEngineImpl;
	}
	
	public static OCSPEngineIface getOCSPEngineImpl()
	{
		return ocspEngineImpl;
	}
	
	public static TimeStampEngineIface getTimeStampEngineImpl()
	{
		return timeStampEngineImpl;
	}

	public static CertInfoEngineIface getCertInfoEngineImpl()
	{
		return certInfoEngineImpl; 
	}

	public static CheckParamsIface getCheckParamsImpl()
	{
		return checkParamsImpl;
	}
		
	public static CertSearchEngineDAO getCertDAO()
	{
		return certDAO;
	}
	
	public static ResourceFetcherIface getResourceFetcherImpl()
	{
		return resourceFetcherImpl;
	}
	
//	Fin de clase de configuración

	
//	Inicio de clases y metodos para FIRMA y  VERIFICACION XMLDSIG T
	public static boolean isXMLDSigTAllowed()
	{
		// Reflects the property value read by the most recent loadFlags call.
		return xmlDSigTAllowed;
	}
//	Fin de clases y metodos para FIRMA y VERIFICACION XMLDSIG

//	Inicio de clases y metodos para FIRMA y VERIFICACION XADES

//	Inicio de clases y metodos para FIRMA y VERIFICACION XADES EPES, C, X XLY
	public static boolean isXAdESEPESAllowed()
	{
		return xadesEPESAllowed;
	}

	public static boolean isXAdESCAllowed()
	{
		return xadesCAllowed;
	}
	
	public static boolean isXAdESTAllowed()
	{
		return xadesTAllowed;
	}
	
	public static boolean isXAdESXAllowed()
	{
		return xadesXAllowed;
	}
	
	public static boolean isXAdESXLAllowed()
	{
		return xadesXLAllowed;
	}
	
	public static boolean isXAdESAAllowed()
	{
		return xadesAAllowed;
	}


	
	/**
	 * Same as the stream variant with both streams passed as null.
	 */
	public ResultSignInfo signXMLDSig(ParamsSignXMLInfo xmlDSigInfo, boolean useAppProvider)
	{
		return xmlDSigServer.sign(xmlDSigInfo, null,null, useAppProvider);
	}
	
	public ResultSignInfo signXMLDSig(ParamsSignXMLInfo xmlDSigInfo, InputStream stream, InputStream sdt_stream, boolean useAppProvider)
	{
		return xmlDSigServer.sign(xmlDSigInfo, stream, sdt_stream, useAppProvider);
	}
	
    /**
     * Delegates to the XMLDSig server with the stored signature, key identifier, document and
     * output streams and an option string, all unchanged.
     */
    public ResultInfo checkXMLDSigSignedData(byte[] originalSign, String key_id, InputStream docStream,InputStream outStream, String option)
	{
		return xmlDSigServer.checkSignedData(originalSign, key_id, docStream,outStream, option);
	}

	/**
	 * Rebuilds the final document from signed data, with the detached content stream and its size
	 * passed straight through.
	 */
	public ResultFinalDocumentInfo getXMLDSigFinalDocument(byte[] signedData, InputStream detIS, long size)
	{
		return xmlDSigServer.getXMLDSigFinalDocument(signedData, detIS, size);		
	}
	
	/**
	 * The three overloads accept the prefix as a string, as bytes or as a DOM document and forward
	 * it to the XMLDSig server, where it affects later XMLDSig signing through this instance.
	 */
	public void setXMLDSigSignaturePrefix(String prefix)
	{
		xmlDSigServer.setXMLSignaturePrefix(prefix);
	}
	
	public void setXMLDSigSignaturePrefix(byte[] prefix)
	{
		xmlDSigServer.setXMLSignaturePrefix(prefix);
	}
	
	public void setXMLDSigSignaturePrefix(Document doc)
	{
		xmlDSigServer.setXMLSignaturePrefix(doc);
	}
// 	Verificacion de XMLDSig
	public ResultVerifyInfoSet verifyXMLDSig(ParamsVerifyInfo xmlDSigInfo, boolean caTemp) throws Throwable
	{
		// Errors from the verifier reach the caller as Throwable and are not turned into a
		// ResultInfo here.
		return xmlDSigServerVerifier.verifyXMLDSig(xmlDSigInfo, caTemp);
	}
//	Fin de los metodos de FIRMA y VERIFICACION XMLSIG
	
// 	Inicio de los metodos de FIRMA y VERIFICAICON XADES
	
	public ResultRestampingXAdESInfo addXAdESArchiveTimeStamp(byte[] signature, long timeStampId) 
	{
		// Forwards the existing signature bytes and the time stamp id to the XAdES server, which
		// builds the re-stamped result.
		return xadesServer.addArchiveTimeStamp(signature, timeStampId);
	}
	
	public ResultSignInfo signXAdES(ParamsSignXAdESInfo xadesInfo, boolean useAppProvider)
	{
		// Same as the stream variant with both streams passed as null.
		return xadesServer.sign(xadesInfo, null, null,useAppProvider);
	}
	
	public ResultSignInfo signXAdES(ParamsSignXAdESInfo xadesInfo, InputStream stream, InputStream sdt_stream,boolean useAppProvider)
	{
		return xadesServer.sign(xadesInfo, stream, sdt_stream, useAppProvider);
	}

//	Verificacion de XADES
	public ResultVerifyInfoSet verifyXAdES(ParamsVerifyInfo xadesInfo, boolean caTemp) throws Throwable
	{
		// Goes straight to the XAdES verifier without the format check that verifySign does.
		return xadesServerVerifier.verifyXAdES(xadesInfo, caTemp);
	}
	
//	Fin de los metodos de FIRMA y VERIFICAICON XADES
	
//	Inicio de metodos para VERIFICACION AUTODETECTADA
	
	public ResultVerifyInfoSet verifySign(ParamsVerifyInfo xadesInfo, boolean caTemp) throws Throwable
	{
		// Tipo 0: el formato de firma se autodetecta a partir de los datos
		if(xadesInfo.getDataType().longValue() == 0L){
			// When only the encoded data is present it is turned into Base64 and stored as the
			// data, so format detection below always reads the data field.
			if(xadesInfo!= null && xadesInfo.getData()==null && xadesInfo.getDataEnc()!=null) xadesInfo.setData(Util.encodeToB64(xadesInfo.getDataEnc()));
			// Detection returns a label; only XMLDSIG and XADES lead to a verification, and FAILED
			// or any other label returns an error result at once.
			String sign_type = SignatureTypeGetter.getTypeByData(xadesInfo.getData());
			
			if(sign_type.equals("XMLDSIG")){
				// Rewrites the request's data type in place, so the caller's object leaves this
				// method with the detected type instead of 0.
				xadesInfo.setDataType(new Long(2L));
			}else if(sign_type.equals("XADES")){
				// The XAdES form number comes from the data itself; only values 5 and 10 reach a
				// verifier in the switch below, and any other value ends in the default branch.
				xadesInfo.setDataType(new Long(Util.getXadesFormatType(xadesInfo.getData())));
			}else if(sign_type.equals("FAILED")){
				// FAILED gets its own code, NSUP2, which tells it apart from a recognised but
				// unsupported label, which gets NSUP.
				log.writeTrace(10,"No se ha podido autodetectar el formato de firma.");
				ResultVerifyInfoSet resultVerify = new ResultVerifyInfoSet();
				resultVerify.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_VSGS_NSUP2","NO se ha podido autodetectar el formato de firma."));
				return resultVerify;
			}else{
				log.writeTrace(10,"Formato de firma no soportado: "+sign_type);
				ResultVerifyInfoSet resultVerify = new ResultVerifyInfoSet();
				resultVerify.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_VSGS_NSUP","Formato de firma no soportado: "+sign_type));
				return resultVerify;
			}
		}
		// Example: a request with type 0 whose data is detected as XMLDSIG becomes type 2 and goes
		// to the XMLDSig verifier; a request already set to 10 skips detection and goes to the
		// XAdES verifier.
		switch(xadesInfo.getDataType().intValue())
		{
			case 5:
			case 10:
				return xadesServerVerifier.verifyXAdES(xadesInfo, caTemp);
			case 2:
				return xmlDSigServerVerifier.verifyXMLDSig(xadesInfo, caTemp);
			// Reached for any explicit type other than 2, 5 or 10, and for a detected XAdES form
			// number outside 5 and 10.
			default:
			    log.writeTrace(10,"Formato de firma no soportado");
			    ResultVerifyInfoSet resultVerifyInfoSet = new ResultVerifyInfoSet();
			    resultVerifyInfoSet.setResultInfo(new ResultInfo(true,"XMLCOMPONENT_VSGS_NSUP","Formato de firma no soportado"));
			    return resultVerifyInfoSet; 
		}
	}
	
//	fin de metodos para VERIFICACION AUTODETECTADA
	
	public ResultSignatureWithTimeStampInfo addTimeStampToSignature(ParamsGenerateTimeStampInfo paramsInfo)
	{
		// Time stamping an existing signature is handled by the XMLDSig verifier object, not by
		// either signing server.
		return xmlDSigServerVerifier.addTimeStampToSignature(paramsInfo);
	}
//	Inicio metodos BBB
	public void signByBlock(ParamsSignInfo pSign, File doc, File sign, byte[] signData, boolean useAppProvider) throws Throwable
	{
		// Writes through the by-block server using the document file, the signature file and the
		// signature bytes; nothing is returned, and failures reach the caller as Throwable.
		byBlockServer.sign(pSign,doc, sign,signData,useAppProvider);
	}

	public ResultVerifyInfoSet verifyByBlock(ParamsVerifyInfo pVerify, FileInputStream verifyFileIS) throws Throwable
	{
		// The by-block verifier reads the signature through the library's own FileInputStream
		// type, not java.io's.
		return byBlockServer.verify(pVerify, verifyFileIS);
	}
	
//	Fin de metodos BBB
    public void setAutogeneratedSignType(boolean autogeneratedSignType) {
        // Only stored on this instance; it is not reset by the constructors beyond the initial
        // false.
        this.autogeneratedSignType = autogeneratedSignType;
    }
    
    public boolean isAutogeneratedSignType() {
        return autogeneratedSignType;
    }
}

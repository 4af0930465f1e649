package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl;

import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import org.xml.sax.helpers.DefaultHandler;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.DigiDocFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.javax.xml.bind.JAXBContext;
import rallelio.libs.javax.xml.bind.JAXBException;
import rallelio.libs.javax.xml.bind.Unmarshaller;

/**
 * SAX based parser for signed XML documents.
 */
public class SAXDigiDocFactory extends DefaultHandler implements DigiDocFactory {

	private Stack elementStack = new Stack();
	private SignedDoc signedDoc = null;
	private StringBuffer contentBuffer;
	private StringBuffer text;
	private Vector collectors = null;
	private String currentName = null;
	private int collectLevel;
	private Hashtable prefixNames = null;
	private static Log log = UtilLogs.getLog(SAXDigiDocFactory.class);

	private String currentValue;
	private String xmldsigPrefix = "";
	private String xadesPrefix = "";
    
	private String xmlSigNamespace = "";
	private String xadesNamespace = "";
	private ObjectFactory xades122Factory = null;
	private rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory xades132Factory = null;
	private rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory xmldsigFactory = null;
	private Unmarshaller unmarshaller = null;
	private Hashtable attributeTable;
	private Vector valueList;
	private boolean collectingText;
	private String currentSignatureId;
	private Stack signatureStack;
	private String currentElementName;
	/**
	 * The XAdES 1.2.2 form is assumed until parsing sets otherwise.
	 */
	private boolean xades122 = true;

	private boolean strictNodeLookup;

	
	/**
	 * Defaults to non-strict node lookup.
	 */
	public SAXDigiDocFactory() throws JAXBException {
	    this(false);
	}
	 

	
	/**
	 * Builds the object factories and one JAXB unmarshaller up front, so each instance parses with
	 * its own unmarshaller; a JAXBException from context creation aborts construction.
	 */
	public SAXDigiDocFactory(boolean strictNodeLookup) throws JAXBException {
		super();
		// Repeats the field initializers, so the parser state starts empty whichever constructor
		// runs; collectors and prefixNames stay null until parsing creates them.
		elementStack = new Stack();
		collectors = null;
		currentName = null;
		prefixNames = null;
		text = null;

		// create the object factories and a JAXBContext for the xmldsig package classes
		xmldsigFactory = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory();
		xades122Factory = new ObjectFactory();
		xades132Factory = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory();

		// The context path is the xmldsig package name, so this unmarshaller only knows the
		// classes of that package, not the XAdES ones.
		JAXBContext jc = JAXBContext.newInstance(SignatureType.class.getPackage().getName());

		// create an Unmarshaller
		unmarshaller = jc.createUnmarshaller();

		// The signature stack is created only here, not where it is declared, so every constructor
		// must pass through this one.
		signatureStack = new Stack();
		this.strictNodeLookup = strictNodeLookup;
	}

	

	

	/**
	 * @see DigiDocFactory#init()
	 */
	public void init() { }

	/**
	 * Noop
	 * @see DigiDocFactory#verifyCertificate(java.security.cert.X509Certificate)
	 */
	public boolean verifyCertificate(X509Certificate cert) throws DigiDocException {	return false;	}
	/**
	 * @see DigiDocFactory#findCAforCertificate(java.security.cert.X509Certificate)
	 */
	public X509Certificate findCAforCertificate(X509Certificate cert) {	return null; }
	/**
	 * {@inheritDoc}
	 */
	public SignedDoc readSignedDoc(byte[] buf, String digestType, InputStream is, long sigOffset) throws DigiDocException {return readSignedDoc(buf, is, true, sigOffset, null);}
	/**
	 * The digest type is not used; this reads from the buffer alone with the third flag set to
	 * true and no separate content data.
	 */
	public SignedDoc readSignedDoc(byte[] buf, String digestType, long sigOffset) throws DigiDocException {return readSignedDoc(buf, null, true, sigOffset, null);}

    /**
     *
     * @see DigiDocFactory#readSignedDoc
     * @param  buf  parse the siged document from this byte buffer
     * @return  signed document object
     * @throws  DigiDocException for all DigiDoc errors
     */
	public SignedDoc readSignedDoc(byte[] buf, long sigOffset, byte[] cData) throws DigiDocException {return readSignedDoc(buf, null, false, sigOffset, cData);}
	/**
	 * @see DigiDocFactory#readSignedDoc(java.io.InputStream, long)
	 */
	public SignedDoc readSignedDoc(InputStream is, long sigOffset) throws DigiDocException { return readSignedDoc(null, is, false, sigOffset, null); }
	/**
	 * The useParsedObjects argument is not used; this behaves like the cData overload called with
	 * null content data.
	 */
	public SignedDoc readSignedDoc(byte[] buf, boolean useParsedObjects, long sigOffset) throws DigiDocException {return readSignedDoc(buf, null, false, sigOffset, null);}
}

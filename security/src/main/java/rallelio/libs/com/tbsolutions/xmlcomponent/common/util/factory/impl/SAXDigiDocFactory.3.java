package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.SAXDigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXades122;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXades132;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.AnyType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLRefType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertIDType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertificateValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ClaimedRolesListType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CompleteCertificateRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CompleteRevocationRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CounterSignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.DigestAlgAndValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.IncludeType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPRefType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.RevocationValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SPUserNoticeType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SigPolicyQualifiersListType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignaturePolicyIdType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignaturePolicyIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignedPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.TimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.UnsignedPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.UnsignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.XAdESTimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.CanonicalizationMethodType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.DSAKeyValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.DigestMethodType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.KeyInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.KeyValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.RSAKeyValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ReferenceType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureMethodType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignedInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.X509DataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.X509IssuerSerialType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLConstants;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.DigiDocFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;

/**
 * A SAX handler that builds XML-DSig and XAdES signature objects into signedDoc as start tags
 * arrive. It dispatches on qName using the prefixes found in namespace declarations, and it also
 * captures raw markup for selected subtrees.
 */
public class SAXDigiDocFactory extends DefaultHandler implements DigiDocFactory {
	/**
	 * Holds the qNames of the open elements, with the current element on top; all context checks
	 * search it.
	 */
	private Stack elementStack;
	private SignedDoc signedDoc;
	private StringBuffer content;
	private StringBuffer text;
	/** Vector of StringBuffers */
	private Vector collectors;
	private String currentName; // default namespace written into the collected content
  /**
   * 0 means no capture; a value above 0 means start tags are written to content.
   */
  private int collectLevel;

	private static Log log = UtilLogs.getLog(SAXDigiDocFactory.class);

	/**
	 * These prefixes include a trailing ":" once set, or stay empty for unprefixed names.
	 */
	private String xmldsigPrefix = "";
	private String xadesPrefix = "";

	private ObjectFactory xades122Factory = null;
	private rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory xades132Factory = null;
	private rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory xmldsigFactory;

	private Vector collectedItems;
	/**
	 * Signatures in opening order; the top entry is the one that child elements attach to.
	 */
	private Stack signatureStack;

	/**
	 * Selects the XAdES 1.2.2 model when true and the 1.3.2 model when false; it follows the most
	 * recent XAdES namespace declaration.
	 */
	private boolean xades122 = true;


	/**
	 * One namespace declaration: the element that declared it, its prefix without "xmlns:" (empty
	 * for a default namespace), and the namespace value.
	 */
	public class ElementPrefixNamespace{
		private String prefix;
		private String nameSpace;
		private String element;
		private SAXDigiDocFactory owner;

		public ElementPrefixNamespace(String element, String prefix, String namespace) {
			this.element=element;
			this.prefix = prefix;
			this.nameSpace = namespace;
		}

		public String getNameSpace() {
			return nameSpace;
		}
		public void setNameSpace(String nameSpace) {
			this.nameSpace = nameSpace;
		}

		public String getPrefix() {
			return prefix;
		}
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		public String getElement() {
			return element;
		}
		public void setElement(String element) {
			this.element = element;
		}

		@Override
		public String toString(){
			// For example, "ds:Signature" declaring prefix ds gives "ds:Signature:ds:" followed by
			// the namespace.
			return element+":"+prefix+":"+nameSpace;
		}
	}



	/**
	 * Receive notification of the start of an element.
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attributes
	 * @throws SAXDigiDocException
	 */
	@Override
	public void startElement(String uri,String localName,String qName, Attributes attributes)
	throws SAXDigiDocException {
		// Namespace declarations are gathered before any dispatch, so prefixes declared on this
		// very element are already in effect when it is matched.
		log.writeTrace(30, "Start Element: " + qName +" y collect mode = "+collectLevel);
		//Extraigo aquí los datos de namespaces. Después hay que buscarlos conforme se vayan pushando los elementos
    for (int i = 0; i < attributes.getLength(); i++) {
      String prefix;

      // Only prefixed declarations such as "xmlns:ds" are handled here; the "xmlns:" part is
      // stripped, leaving the prefix "ds". The ":" is added back so the prefix fields can be
      // concatenated directly with local names when matching qName.
      if ((prefix = attributes.getQName(i)).startsWith("xmlns:") ) {

        ElementPrefixNamespace elementPrefixNamespace = new ElementPrefixNamespace(qName, prefix.replaceAll("xmlns:",""), attributes.getValue(i));
        collectedItems.add(elementPrefixNamespace);

        if (elementPrefixNamespace.getNameSpace().equals(XMLConstants.xmlns_xmldsig) &&  xmldsigPrefix == null )
                    xmldsigPrefix = elementPrefixNamespace.getPrefix() + ":";
        else if((elementPrefixNamespace.getNameSpace().equals(XMLConstants.XADES_1_2_2_NAMESPACE)) ||(elementPrefixNamespace.getNameSpace().equals(XMLConstants.XADES_1_3_2_NAMESPACE)))
        {
        	// The most recent XAdES declaration wins: both the prefix and the version flag are
        	// replaced. The xades122 flag decides which of the two object models every later
        	// handler builds.
        	xadesPrefix = elementPrefixNamespace.getPrefix() + ":";
        	if (elementPrefixNamespace.getNameSpace().equals(XMLConstants.XADES_1_2_2_NAMESPACE))
        			xades122 = true;
        	else if (elementPrefixNamespace.getNameSpace().equals(XMLConstants.XADES_1_3_2_NAMESPACE))
        		xades122 = false;
        }
      }else{
    	  // An unprefixed "xmlns" attribute is recorded with an empty prefix. It only updates the
    	  // version flag; xadesPrefix is left unchanged, so elements in a default XAdES namespace
    	  // are still matched with the old prefix.
    	  if(prefix.startsWith("xmlns")){
	    	  ElementPrefixNamespace elementPrefixNamespace = new ElementPrefixNamespace(qName,prefix.replaceAll("xmlns",""), attributes.getValue(i));
	    	  collectedItems.add(elementPrefixNamespace);
	     	  if((elementPrefixNamespace.getNameSpace().equals(XMLConstants.XADES_1_2_2_NAMESPACE)))
	         {
	           xades122 = true;
	         }
	     	  else if (elementPrefixNamespace.getNameSpace().equals(XMLConstants.XADES_1_3_2_NAMESPACE))
	     		  xades122 = false;
    	  }
      }

    }
		if (uri != null && !uri.equals("")){
			if (xades122)
				xades122 = true;
			else
				xades122 = false;
		}


		// The element is pushed before any handling, so elementStack.search sees the current
		// element as well as its ancestors. The elementAt(size-2) parent tests below also depend
		// on this order.
		elementStack.push(qName);
		// Text capture restarts only for these leaf elements. Their character data accumulates in
		// a fresh buffer, and any text gathered for an earlier element is dropped.
		if (qName.equals(xadesPrefix + "SigningTime")
				|| qName.equals(xadesPrefix + "IssuerSerial")
				|| qName.equals(xmldsigPrefix + "IssuerSerial")
				|| qName.equals(xadesPrefix + "X509SerialNumber")
				|| qName.equals(xmldsigPrefix + "X509SerialNumber")
				|| qName.equals(xadesPrefix + "X509IssuerName")
				|| qName.equals(xmldsigPrefix + "X509IssuerName")
				|| qName.equals(xmldsigPrefix + "X509SKI")
				|| qName.equals(xadesPrefix + "ClaimedRole")
				|| qName.equals(xadesPrefix + "City")
				|| qName.equals(xadesPrefix + "StateOrProvince")
				|| qName.equals(xadesPrefix + "CountryName")
				|| qName.equals(xadesPrefix + "PostalCode")
				|| qName.equals(xadesPrefix + "ClaimedRole")
				|| qName.equals(xadesPrefix + "SPURI")
				|| qName.equals(xmldsigPrefix + "SignatureValue")
				|| qName.equals(xmldsigPrefix + "DigestValue")
				|| qName.equals(xmldsigPrefix + "X509Certificate")
				|| qName.equals(xmldsigPrefix + "ResponderID")
				|| qName.equals(xadesPrefix + "EncapsulatedX509Certificate")
				|| qName.equals(xadesPrefix + "EncapsulatedCRLValue")
				|| qName.equals(xadesPrefix + "EncapsulatedOCSPValue")
				|| qName.equals(xadesPrefix + "EncapsulatedTimeStamp")
				|| qName.equals(xadesPrefix + "Cert")
				|| qName.equals(xadesPrefix + "CertRefs")
				|| qName.equals(xadesPrefix + "Issuer")
				|| qName.equals(xadesPrefix + "IssueTime")
				|| qName.equals(xadesPrefix + "Number")
				|| qName.equals(xadesPrefix + "Identifier")
				|| qName.equals(xmldsigPrefix + "Transform")
				|| qName.equals(xmldsigPrefix + "Modulus")
				|| qName.equals(xmldsigPrefix + "Exponent")
				|| qName.equals(xmldsigPrefix + "Object")
				|| qName.equals(xmldsigPrefix + "XPath")
				|| (qName.equals(xadesPrefix + "ResponderID") && xades122)
				|| qName.equals(xadesPrefix + "ProducedAt")
				|| qName.equals(xadesPrefix + "ByKey")
				|| qName.equals(xadesPrefix + "ByName")
		)
			text = new StringBuffer();





        if ( qName.equals(xmldsigPrefix + "Signature") )
        {
        	String newId = attributes.getValue("Id");
        	log.writeTrace(30, "Generando nueva firma con Id="+newId);
        	SignatureType sigtionToCreate = xmldsigFactory.createSignatureType();
            if (newId != null)
              sigtionToCreate.setId(newId);

            // Stack.search returns -1 when the name is absent, so any open CounterSignature
            // ancestor makes this signature a counter-signature. The check relies on elementStack
            // still holding every ancestor, which holds because elements are pushed before this
            // point.
            if ( elementStack.search(xadesPrefix + "CounterSignature") != -1 )
            {
            	// Recogemos la firma de la que se deriva, como estamos recorriendo el árbol de arriba hacia abajo
                // nos aseguramos de que es la última que tenemos en el array
            	SignatureType parent = getLastSignature();

            	((SignatureTypeImpl)sigtionToCreate).setNestedLevel(((SignatureTypeImpl)this.signedDoc.getLastSignature()).getNestedLevel()+1);

            	// Under 1.2.2 the counter-signature goes into its own typed list on the parent.
            	// Under 1.3.2 it is wrapped by the factory and appended to the single mixed list,
            	// so the document order among unsigned properties is kept.
            	if(xades122){
            		CounterSignatureType counterSignatureToCreate = new CounterSignatureType();
	                counterSignatureToCreate.setSignature(sigtionToCreate);

	                ((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(parent)).getUnsignedProperties().getUnsignedSignatureProperties().getCounterSignature().add(counterSignatureToCreate);
            	}
            	else{

            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CounterSignatureType counterSignatureToCreate = new rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CounterSignatureType();
	                    counterSignatureToCreate.setSignature(sigtionToCreate);
            		((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(parent)).getUnsignedProperties().getUnsignedSignatureProperties().getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createCounterSignature(counterSignatureToCreate));
            	}
            }
            // The prefix map is built from every namespace declaration seen so far in the
            // document, not only those on this Signature element. Declarations made on ancestors
            // are therefore visible to the new signature.
            Hashtable prefixHash = new Hashtable();
            prefixHash = toPrefixMap(collectedItems);

            ((SignatureTypeImpl)sigtionToCreate).setPrefixNamespaceHashtable(prefixHash);

            log.writeTrace(30, "Vector de namespaces con size(): "+collectedItems.size());
            for (int i = 0; i < collectedItems.size(); i++) {
            	ElementPrefixNamespace elementPrefixNamespace = (ElementPrefixNamespace)collectedItems.get(i);
            	log.writeTrace(30, "Recorremos vector de namespaces (elementos): "+elementPrefixNamespace.getPrefix()+":"+elementPrefixNamespace.getNameSpace());

            	String xADESEtsiNamespace = null;
            	// The selector passed to getXAdESEtsiNamespace follows the xades122 flag as it
            	// stands at this moment. A namespace declaration seen later in the document does
            	// not change the prefix already stored on this signature.
            	if(xades122)
            		xADESEtsiNamespace= XMLUtil.getXAdESEtsiNamespace(5L);
            	else
            		xADESEtsiNamespace =XMLUtil.getXAdESEtsiNamespace(10L);

            	if (elementPrefixNamespace.getNameSpace().equals(xADESEtsiNamespace))
            		((SignatureTypeImpl)sigtionToCreate).setPrefixXades(elementPrefixNamespace.getPrefix());

            	// When several declarations map to the same namespace, each match overwrites the
            	// previous one, so the last one collected wins.
            	if (elementPrefixNamespace.getNameSpace().equals(XMLConstants.xmlns_xmldsig))
            		((SignatureTypeImpl)sigtionToCreate).setPrefixXMLDSig(elementPrefixNamespace.getPrefix());
            	}


            // The signature is registered in the document and pushed on the signature stack before
            // any child element is handled. Every later lookup through getLastSignature depends on
            // this order.
            signedDoc.addSignature(sigtionToCreate);
            signatureStack.push(sigtionToCreate);

            if (collectors ==  null)
                collectors = new Vector();

            // Each signature adds one collector, and collectors are never removed in this method.
            // Inside a nested counter-signature, both the outer and the inner collector therefore
            // receive every start tag that follows.
            collectors.add(new StringBuffer());
        }

        // The result is null until the first Signature start tag has been seen. Every handler
        // below dereferences sigtion, so a recognised element outside a Signature fails with a
        // NullPointerException.
        SignatureType sigtion = getLastSignature();

        if( qName.equals(xmldsigPrefix +"SignatureValue") )
        {
          String id = attributes.getValue("Id");
          SignatureValueType sigtionValue = xmldsigFactory.createSignatureValueType();
          sigtionValue.setId(id);
          sigtion.setSignatureValue(sigtionValue);

          // Raw capture of the SignatureValue subtree starts here with a fresh buffer. Any content
          // collected before this point is discarded.
          collectLevel=1;
		  content = new StringBuffer(1024);
        }

        if( qName.equals(xmldsigPrefix +"SignedInfo") )
        {
          // For document version "1.3" no default namespace is injected into the captured markup.
          // For any other version, the xmldsig namespace is written once as an xmlns attribute on
          // the first captured start tag (see the block at the end of this method).
          if ( signedDoc.getVersion().equals("1.3"))
          {
            currentName = null;
          } else {
            currentName = XMLConstants.xmlns_xmldsig;
          }
          SignedInfoType signedInfo = xmldsigFactory.createSignedInfoType();
          sigtion.setSignedInfo(signedInfo);
          signedInfo.setId(attributes.getValue("Id"));

          // SignedInfo starts a new capture at level 1, replacing whatever content buffer was
          // active before.
          collectLevel=1;
  		  content = new StringBuffer(1024);
        }

        if( qName.equals(xmldsigPrefix +"CanonicalizationMethod") )
        {
            String algorithm = attributes.getValue("Algorithm");
            CanonicalizationMethodType canMethod = xmldsigFactory.createCanonicalizationMethodType();
            canMethod.setAlgorithm(algorithm);
            // The order of these checks matters. A CanonicalizationMethod under an unsigned
            // SignatureTimeStamp is tested first, and SignedInfo is only checked when that test
            // fails. Each timestamp branch attaches the method to the last timestamp of its kind,
            // so that timestamp must have been created by its own start tag earlier.
            if ( elementStack.search(xadesPrefix+"UnsignedProperties") != -1 && elementStack.search(xadesPrefix+"SignatureTimeStamp") != -1 ){
            	if(xades122){
            		TimeStampType tst = UtilXades122.getLastSignatureTimeStamp(((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties());
            		tst.setCanonicalizationMethod(canMethod);
            	}
            	else{
            		XAdESTimeStampType tst = UtilXades132.getLastSignatureTimeStamp(((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties());
            		tst.setCanonicalizationMethod(canMethod);
            	}
            }
            else if ( elementStack.search(xmldsigPrefix +"SignedInfo") != -1 )
            {
              SignedInfoType signedInfoType = sigtion.getSignedInfo();
              signedInfoType.setCanonicalizationMethod(canMethod);
            }
            else if ( elementStack.search(xadesPrefix+"SigAndRefsTimeStamp") != -1 )
            {
            	if(xades122){
            		UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	TimeStampType tst = UtilXades122.getLastSigAndRefsTimeStamp(usps);
                  tst.setCanonicalizationMethod(canMethod);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	XAdESTimeStampType tst = UtilXades132.getLastSigAndRefsTimeStamp(usps);
                  tst.setCanonicalizationMethod(canMethod);
            	}
            }
            else if ( elementStack.search( xadesPrefix +"RefsOnlyTimeStamp" ) != -1 )
            {
            	if (xades122){
            		UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            		TimeStampType tst = UtilXades122.getLastRefsOnlyTimeStamp(usps);
            		tst.setCanonicalizationMethod(canMethod);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            		XAdESTimeStampType tst = UtilXades132.getLastRefsOnlyTimeStamp(usps);
            		tst.setCanonicalizationMethod(canMethod);
            	}

            }
            else if ( elementStack.search( xadesPrefix +"ArchiveTimeStamp" ) != -1 )
            {

            	if(xades122){
            		UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
    				// The last ArchiveTimeStamp is taken by index. This needs at least one entry,
    				// which the ArchiveTimeStamp start handler appends.
    				TimeStampType tst = (TimeStampType) usps.getArchiveTimeStamp().get(usps.getArchiveTimeStamp().size()-1);
            		tst.setCanonicalizationMethod(canMethod);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            		XAdESTimeStampType tst = UtilXades132.getLastArchiveTimeStamp(usps);
            		tst.setCanonicalizationMethod(canMethod);
            	}

            }
        }

        if( qName.equals(xmldsigPrefix +"SignatureMethod") )
        {
            String algorithm = attributes.getValue("Algorithm");
            SignedInfoType signedInfoType = sigtion.getSignedInfo();
            SignatureMethodType sigMethod = xmldsigFactory.createSignatureMethodType();
            sigMethod.setAlgorithm(algorithm);
            signedInfoType.setSignatureMethod(sigMethod);
        }

        if( qName.equals(xmldsigPrefix +"Reference") )
        {
            // The uri parameter is reused here to hold the Reference's URI attribute. It can be
            // null when the attribute is absent, and it is passed to setURI as it is.
            uri = attributes.getValue("URI");
            String id = attributes.getValue("Id");
            String type = attributes.getValue("Type");
            log.writeTrace(30, "Reference of Type: "+type);

            SignedInfoType signedInformationType = sigtion.getSignedInfo();
            ReferenceType referenceType = xmldsigFactory.createReferenceType();
            referenceType.setURI(uri);
            // Id and Type are only set when present, so absent attributes leave the model's
            // defaults in place.
            if(id != null)
              referenceType.setId(id);
            if(type != null)
              referenceType.setType(type);

            // References are appended in document order. The Transforms, Transform and
            // DigestMethod handlers later find them through getLastReference, which relies on this
            // order.
            signedInformationType.getReference().add(referenceType);

        }

        if( qName.equals(xmldsigPrefix +"Transforms") )
        {
            // A Transforms element inside a Reference gives the last reference a new, empty
            // transform list. A Transforms element inside a signature policy gives the policy id a
            // new list instead.
            if ( elementStack.search(xmldsigPrefix +"Reference") != -1 )
            {
                SignedInfoType signedInfoType = sigtion.getSignedInfo();
                ReferenceType referenceType = UtilXMLDSig.getLastReference(signedInfoType);
                TransformsType transformsType = xmldsigFactory.createTransformsType();
                referenceType.setTransforms(transformsType);
            }
            else if ( elementStack.search(xadesPrefix + "SignaturePolicyIdentifier" ) != -1 )
            {
              if(xades122){
            	  SignedSignaturePropertiesType ssps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();

                  TransformsType transformsType = xmldsigFactory.createTransformsType();
                  ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().setTransforms(transformsType);
              }
              else{
            	  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();

                  TransformsType transformsType = xmldsigFactory.createTransformsType();
                  ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().setTransforms(transformsType);
              }

            }
        }

        if( qName.equals(xmldsigPrefix +"Transform") )
        {
           String algorithm = attributes.getValue("Algorithm");
           TransformType transformType = xmldsigFactory.createTransformType();
           transformType.setAlgorithm(algorithm);

            // Add transform to the last reference
            if ( elementStack.search(xmldsigPrefix +"Reference") != -1 )
            {
                SignedInfoType signedInfoType = sigtion.getSignedInfo();
                ReferenceType referenceType = UtilXMLDSig.getLastReference(signedInfoType);
                // This requires the enclosing Transforms start tag to have set a list on the same
                // reference; otherwise getTransforms has nothing to add to.
                referenceType.getTransforms().getTransform().add(transformType);
                log.writeTrace(30, "ref.setTransformAlgorithm(Algorithm): "+algorithm);
            }
            else if( elementStack.search(xadesPrefix + "SignaturePolicyIdentifier") != -1 )
            {
              if (xades122){
            	  SignedSignaturePropertiesType ssps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
          	  	  TransformsType transforms = ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().getTransforms();

          	  	  transforms.getTransform().add(transformType);
          	  	  // Setting the same transforms object back on the policy id leaves the tree
          	  	  // unchanged; the add above already modified the shared list.
          	  	  ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().setTransforms(transforms);
              }
              else{
            	  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
          	  	  TransformsType transforms = ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().getTransforms();

          	  	  transforms.getTransform().add(transformType);
          	  	  ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().setTransforms(transforms);
              }
              log.writeTrace(30, "Transform: "+algorithm);

            }
        }

        if( qName.equals(xmldsigPrefix +"DigestMethod") )
        {
            String algorithm = attributes.getValue("Algorithm");
            log.writeTrace(30,"prefixXMLSig + 'Reference': "+ xmldsigPrefix  +"Reference");
            DigestMethodType digestMethodType = xmldsigFactory.createDigestMethodType();
            digestMethodType.setAlgorithm(algorithm);

            // The branches are tested in this order: Reference, SigningCertificate,
            // SignaturePolicyId, CompleteCertificateRefs, CRLRef, OCSPRef. A DigestMethod is
            // attached to the first matching context, and one with no matching ancestor is created
            // and then dropped.
            if ( elementStack.search(xmldsigPrefix +"Reference") != -1 )
            {
            	SignedInfoType signedInfoType = sigtion.getSignedInfo();
                ReferenceType referenceType = UtilXMLDSig.getLastReference(signedInfoType);

                log.writeTrace(30,"setDigestAlgorithm: "+algorithm);
                referenceType.setDigestMethod(digestMethodType);
            }
            else if ( elementStack.search(xadesPrefix +"SigningCertificate") != -1 )
            {
            	if(xades122){
            		SignedSignaturePropertiesType ssps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                    // The digest method goes to the certificate most recently added under
                    // SigningCertificate. Its CertDigest must already exist, which the CertDigest
                    // start handler provides.
                    UtilXades122.getLastCert(ssps.getSigningCertificate()).getCertDigest().setDigestMethod(digestMethodType);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                    UtilXades132.getLastCert(ssps.getSigningCertificate()).getCertDigest().setDigestMethod(digestMethodType);
            	}

            }
            else if ( elementStack.search(xadesPrefix +"SignaturePolicyId") != -1 )
            {
            	if(xades122){
            		SignedSignaturePropertiesType ssps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                	DigestAlgAndValueType dgav = ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().getSigPolicyHash();
                	dgav.setDigestMethod(digestMethodType);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dgav = ssps.getSignaturePolicyIdentifier().getSignaturePolicyId().getSigPolicyHash();
                	dgav.setDigestMethod(digestMethodType);
            	}

            }
            else if ( elementStack.search( xadesPrefix +"CompleteCertificateRefs" ) != -1 )
            {
            	if(xades122){
            		UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	CompleteCertificateRefsType reftype = usp.getCompleteCertificateRefs();
                    // The last certificate by index is used. This needs a Cert start tag to have
                    // appended at least one entry, and a CertDigest start tag to have set its
                    // digest holder.
                    CertIDType target = (CertIDType) reftype.getCertRefs().getCert().get(reftype.getCertRefs().getCert().size()-1);
                    target.getCertDigest().setDigestMethod(digestMethodType);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteCertificateRefsType reftype = UtilXades132.getCompleteCertificateRefs(usp);
                    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType target = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType) reftype.getCertRefs().getCert().get(reftype.getCertRefs().getCert().size()-1);
                    target.getCertDigest().setDigestMethod(digestMethodType);
            	}
            }
            else if ( elementStack.search( xadesPrefix +"CRLRef" ) != -1 && elementStack.search( xadesPrefix +"DigestAlgAndValue" ) != -1 )
            {
            	if(xades122){
            		UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	CompleteRevocationRefsType reftype = usp.getCompleteRevocationRefs();
                    CRLRefType target = (CRLRefType) (reftype.getCRLRefs().getCRLRef().get(reftype.getCRLRefs().getCRLRef().size()-1));
                    target.getDigestAlgAndValue().setDigestMethod(digestMethodType);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType reftype = UtilXades132.getCompleteRevocationRefs(usp);
                    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType target = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) (reftype.getCRLRefs().getCRLRef().get(reftype.getCRLRefs().getCRLRef().size()-1));
                    target.getDigestAlgAndValue().setDigestMethod(digestMethodType);
            	}
            }
            else if ( elementStack.search( xadesPrefix +"OCSPRef" ) != -1 && elementStack.search( xadesPrefix +"DigestAlgAndValue" ) != -1 )
            {
            	if(xades122){
            		UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	CompleteRevocationRefsType reftype = usp.getCompleteRevocationRefs();
                    OCSPRefType target = (OCSPRefType) (reftype.getOCSPRefs().getOCSPRef().get(reftype.getOCSPRefs().getOCSPRef().size()-1));
                    target.getDigestAlgAndValue().setDigestMethod(digestMethodType);
            	}
            	else{
            		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
                	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType reftype = UtilXades132.getCompleteRevocationRefs(usp);
                    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType target = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) (reftype.getOCSPRefs().getOCSPRef().get(reftype.getOCSPRefs().getOCSPRef().size()-1));
                    target.getDigestAlgAndValue().setDigestMethod(digestMethodType);
            	}
            }
        }

        if( qName.equals(xmldsigPrefix +"DigestValue") ){



        }

        if (qName.equals(xmldsigPrefix + "KeyInfo") )
        {
          String id = attributes.getValue("Id");
          KeyInfoType keyInfoType = xmldsigFactory.createKeyInfoType();
          keyInfoType.setId(id);
          sigtion.setKeyInfo(keyInfoType);
        }

        if (qName.equals(xmldsigPrefix + "KeyValue"))
        {
          KeyInfoType keyInfoType = sigtion.getKeyInfo();
          KeyValueType keyValueType = xmldsigFactory.createKeyValueType();
          // A KeyValue is appended to the KeyInfo content list. The DSA and RSA handlers later
          // look it up through UtilXMLDSig.getKeyValue.
          keyInfoType.getContent().add(xmldsigFactory.createKeyValue(keyValueType));
        }

        if (qName.equals(xmldsigPrefix + "RetrievalMethod") )
        {
          KeyInfoType keyInfoType = sigtion.getKeyInfo();
          keyInfoType.getContent().add(xmldsigFactory.createRetrievalMethodType());
        }

        if (qName.equals(xmldsigPrefix + "X509Data") )
        {
          KeyInfoType keyInfoType = sigtion.getKeyInfo();
          X509DataType x509DataType = xmldsigFactory.createX509DataType();
          // X509Data is appended to the KeyInfo content. The X509IssuerSerial handler finds it
          // again through UtilXMLDSig.getX509Data.
          keyInfoType.getContent().add(xmldsigFactory.createX509Data(x509DataType));
        }

      if( qName.equals(xmldsigPrefix +"X509IssuerSerial"))
      {
        KeyInfoType keyInfoType = sigtion.getKeyInfo();
        X509DataType x509DataType =  UtilXMLDSig.getX509Data(keyInfoType);
        X509IssuerSerialType x509IssuerSerialType = xmldsigFactory.createX509IssuerSerialType();
        x509DataType.getX509IssuerSerialOrX509SKIOrX509SubjectName().add(xmldsigFactory.createX509DataTypeX509IssuerSerial(x509IssuerSerialType));
      }

      if( qName.equals(xmldsigPrefix + "X509IssuerName" ) )
      {


      }

      if( qName.equals(xmldsigPrefix +"X509SerialNumber"))
      {


      }

      if( qName.equals(xmldsigPrefix + "X509Certificate" ) )
      {


      }
      if (qName.equals(xmldsigPrefix + "PGPData") )
      {
        KeyInfoType keyInfoType = sigtion.getKeyInfo();
        keyInfoType.getContent().add(xmldsigFactory.createPGPDataType());
      }

      if (qName.equals(xmldsigPrefix + "SPKIData") )
      {
        KeyInfoType keyInfoType = sigtion.getKeyInfo();
        keyInfoType.getContent().add(xmldsigFactory.createSPKIDataType());
      }

      if (qName.equals(xmldsigPrefix + "Object") )
      {
        String id = attributes.getValue("Id");
        SignedInfoType signedInfo = sigtion.getSignedInfo();
        if (id != null)
        {
          // Only an Object whose Id is named by a data-file reference in SignedInfo is captured.
          // The capture level rises by one and text capture is switched off, so the object's
          // content goes only to the 2048-character content buffer.
          if(UtilXMLDSig.getReferenceForDataFile(signedInfo, id) != null)
          {
            ObjectType objectType = xmldsigFactory.createObjectType();
            objectType.setId(id);
            sigtion.getObject().add(objectType);
            collectLevel++;
            text = null;
			      content = new StringBuffer(2048);
          }
          else
          {
            // Any other Object, with or without an Id, is still added to the signature, but
            // capture is switched off completely.
            ObjectType objectType = xmldsigFactory.createObjectType();
            sigtion.getObject().add(objectType);
            collectLevel = 0;
          }
        }
        else
        {
          ObjectType objectType = xmldsigFactory.createObjectType();
          sigtion.getObject().add(objectType);
          collectLevel = 0;
        }
      }

      if (qName.equals(xmldsigPrefix + "SignatureProperties"))
      {
        ObjectType objectType = xmldsigFactory.createObjectType();
        // Each SignatureProperties element creates its own new Object holding an empty properties
        // list. SignatureProperty children are then added to it through
        // UtilXMLDSig.getSignatureProperties.
        objectType.getContent().add(xmldsigFactory.createSignatureProperties(xmldsigFactory.createSignaturePropertiesType()));
        sigtion.getObject().add(objectType);
      }

      if (qName.equals(xmldsigPrefix + "SignatureProperty"))
      {
        SignaturePropertiesType spType = (SignaturePropertiesType) UtilXMLDSig.getSignatureProperties(sigtion);
        spType.getSignatureProperty().add(xmldsigFactory.createSignaturePropertyType());
      }

      if( qName.equals(xmldsigPrefix +"DSAKeyValue") )
      {
        KeyInfoType kiType = sigtion.getKeyInfo();
        DSAKeyValueType dsaKeyValueType = xmldsigFactory.createDSAKeyValueType();
        KeyValueType keyValueType = UtilXMLDSig.getKeyValue(kiType);
        keyValueType.getContent().add(xmldsigFactory.createDSAKeyValue(dsaKeyValueType));
      }

      if( qName.equals(xmldsigPrefix +"RSAKeyValue") )
      {
        KeyInfoType kiType = sigtion.getKeyInfo();
        RSAKeyValueType rsaKeyValueType = xmldsigFactory.createRSAKeyValueType();
        KeyValueType keyValueType = UtilXMLDSig.getKeyValue(kiType);
        keyValueType.getContent().add(xmldsigFactory.createRSAKeyValue(rsaKeyValueType));
      }


      if( qName.equals(xmldsigPrefix +"Modulus") ){

      }
      if( qName.equals(xmldsigPrefix +"Exponent") ){

      }
      if( qName.equals(xmldsigPrefix +"ObjectIdentifier") ){

      }

      // The identifier holder is only created inside SignaturePolicyId, so an Identifier element
      // elsewhere, for example under OCSP references, is ignored here.
      if( (qName.equals(xadesPrefix +"Identifier")) && (elementStack.search(xadesPrefix +"SignaturePolicyId") != -1) ){
        if (xades122){
        	SignedSignaturePropertiesType ssps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
          SignaturePolicyIdentifierType spidt = ssps.getSignaturePolicyIdentifier();
          spidt.getSignaturePolicyId().getSigPolicyId().setIdentifier(xades122Factory.createIdentifierType());
        }
        else{
        	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType spidt = ssps.getSignaturePolicyIdentifier();
          spidt.getSignaturePolicyId().getSigPolicyId().setIdentifier(xades132Factory.createIdentifierType());
        }

      }
      if( qName.equals(xmldsigPrefix +"Qualifier") ){

      }
      if( qName.equals(xmldsigPrefix +"DocumentationReferences") ){

      }
      if( qName.equals(xmldsigPrefix +"EncapsulatedPKIData") ){

      }

      if (qName.equals(xadesPrefix + "EncapsulatedTimeStamp") )
      {
        if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
             && elementStack.search(xadesPrefix + "SignatureTimeStamp") != -1 )
        {
        }
        else if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
            && elementStack.search(xadesPrefix + "SigAndRefsTimeStamp") != -1 )
        {
        }
        else if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
            && elementStack.search(xadesPrefix + "RefsOnlyTimeStamp") != -1 )
        {
        }

      }

      if( qName.equals(xmldsigPrefix + "TimeStamp") ){

      }

    if (qName.equals(xadesPrefix + "Include") )
    {
    	String refereData = attributes.getValue("referencedData");
      // The uri parameter is reused for the Include URI attribute. Both uri and referencedData are
      // optional, and a missing attribute leaves the corresponding field untouched.
      uri = attributes.getValue("URI");

      // Each Include is attached to the last timestamp of the kind named by its enclosing element.
      // It is only added when that element sits inside UnsignedProperties; otherwise nothing is
      // added.
      if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
            && elementStack.search(xadesPrefix + "SignatureTimeStamp") != -1 )
        {
          if (xades122){
        	  UnsignedSignaturePropertiesType tst = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        	  IncludeType includeType = xades122Factory.createIncludeType();
          if (uri != null) {
            includeType.setURI(uri);
          }
          if (refereData != null) {
            // Boolean parsing treats only "true", case-insensitively, as true. Any other value,
            // such as "1", gives false.
            includeType.setReferencedData(new Boolean(refereData).booleanValue());
          }

          TimeStampType target = UtilXades122.getLastSignatureTimeStamp(tst);
          target.getInclude().add(includeType);
          }
          else {
        	  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType tst = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        	  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IncludeType includeType = xades132Factory.createIncludeType();
              if (uri != null) {
                includeType.setURI(uri);
              }
              if (refereData != null) {
                includeType.setReferencedData(new Boolean(refereData).booleanValue());
              }

              XAdESTimeStampType target = UtilXades132.getLastSignatureTimeStamp(tst);
              target.getInclude().add(includeType);
            }
        }
        else if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
            && elementStack.search(xadesPrefix + "SigAndRefsTimeStamp") != -1 )
        {
        	if(xades122){
        		UnsignedSignaturePropertiesType tst = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
          	  	IncludeType includeType = xades122Factory.createIncludeType();
              if (uri != null) {
                includeType.setURI(uri);
              }
              if (refereData != null) {
                includeType.setReferencedData(new Boolean(refereData).booleanValue());
              }

              TimeStampType target = UtilXades122.getLastSigAndRefsTimeStamp(tst);
              target.getInclude().add(includeType);
        	}
        	else{
        		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType tst = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
          	  	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IncludeType includeType = xades132Factory.createIncludeType();
              if (uri != null) {
                includeType.setURI(uri);
              }
              if (refereData != null) {
                includeType.setReferencedData(new Boolean(refereData).booleanValue());
              }

              XAdESTimeStampType target = UtilXades132.getLastSigAndRefsTimeStamp(tst);
              target.getInclude().add(includeType);
        	}

        }
        else if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
            && elementStack.search(xadesPrefix + "RefsOnlyTimeStamp") != -1 )
        {

          if(xades122){
        	  UnsignedSignaturePropertiesType tst = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        	  IncludeType includeType = xades122Factory.createIncludeType();
              if (uri != null) {
                includeType.setURI(uri);
              }
              if (refereData != null) {
                includeType.setReferencedData(new Boolean(refereData).booleanValue());
              }

              TimeStampType target = UtilXades122.getLastRefsOnlyTimeStamp(tst);
              target.getInclude().add(includeType);
          }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType tst = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
          	  	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IncludeType includeType = xades132Factory.createIncludeType();
              if (uri != null) {
                includeType.setURI(uri);
              }
              if (refereData != null) {
                includeType.setReferencedData(new Boolean(refereData).booleanValue());
              }

              XAdESTimeStampType target = UtilXades132.getLastRefsOnlyTimeStamp(tst);
              target.getInclude().add(includeType);
            }

        }
        else if ( elementStack.search(xadesPrefix + "UnsignedProperties") != -1
                && elementStack.search(xadesPrefix + "ArchiveTimeStamp") != -1 )
            {

        	if(xades122){
        		UnsignedSignaturePropertiesType tst = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        		IncludeType includeType = xades122Factory.createIncludeType();
        		if (uri != null) {
        			includeType.setURI(uri);
        		}
        		if (refereData != null) {
        			includeType.setReferencedData(new Boolean(refereData).booleanValue());
        		}

        		TimeStampType target = (TimeStampType) tst.getArchiveTimeStamp().get(tst.getArchiveTimeStamp().size()-1);
        		target.getInclude().add(includeType);
        	}
        	else{
        		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType tst = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.IncludeType includeType = xades132Factory.createIncludeType();
        		if (uri != null) {
        			includeType.setURI(uri);
        		}
        		if (refereData != null) {
        			includeType.setReferencedData(new Boolean(refereData).booleanValue());
        		}

        		XAdESTimeStampType target = UtilXades132.getLastArchiveTimeStamp(tst);
        		target.getInclude().add(includeType);
        	}

            }
    } // INCLUDE

    if (qName.equals(xadesPrefix + "QualifyingProperties")) {
      // QualifyingProperties is attached to the last Object of the current signature. This needs
      // an Object start tag to have been handled first; otherwise the index is -1 and the get call
      // fails.
      ObjectType object = (ObjectType) sigtion.getObject().get(sigtion.getObject().size()-1);
      String target = attributes.getValue("Target");

      if(xades122){
        QualifyingPropertiesType qpt = xades122Factory.createQualifyingPropertiesType();
        // An empty or missing Target attribute leaves the target unset rather than setting it to
        // an empty string.
        if (target != null && !"".equals(target)) {
          qpt.setTarget(target);
        }
        object.getContent().add(xades122Factory.createQualifyingProperties(qpt));
      }
      else{
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType qpt =	xades132Factory.createQualifyingPropertiesType();
        if (target != null && !"".equals(target)) {
          qpt.setTarget(target);
        }
        object.getContent().add(xades132Factory.createQualifyingProperties(qpt));
      }

      log.writeTrace(30, "Vector de namespaces en qualifying con size(): "+ collectedItems.size());
      // The XAdES prefix of the signature is re-derived here, because the version flag may have
      // changed since the Signature start tag was handled.
      for (int i = 0; i < collectedItems.size(); i++) {
      	ElementPrefixNamespace elementPrefixNamespace = (ElementPrefixNamespace)collectedItems.get(i);
      	log.writeTrace(30, "Recorremos vector de namespaces en qualifying (elementos): "+elementPrefixNamespace.getPrefix()+":"+elementPrefixNamespace.getNameSpace());

      	String xADESEtsiNamespace = null;
      	if(xades122)
      		xADESEtsiNamespace= XMLUtil.getXAdESEtsiNamespace(5L);
      	else
      		xADESEtsiNamespace =XMLUtil.getXAdESEtsiNamespace(10L);

      	if (elementPrefixNamespace.getNameSpace().equals(xADESEtsiNamespace))
      		((SignatureTypeImpl)sigtion).setPrefixXades(elementPrefixNamespace.getPrefix());
      }
    }

    if (qName.equals(xadesPrefix + "SignedProperties")) {
      String id = attributes.getValue("Id");
      String target = attributes.getValue("Target");
      log.writeTrace(30, "Target: "+target);

      // After any Signature start tag, collectors is non-empty, so this condition holds whenever
      // collectLevel is above zero inside a signature.
      if (collectLevel == 0
          || (collectLevel > 0 && (collectors != null && collectors.size() > 0))) {
        if ( signedDoc.getVersion().equals("1.3"))
        {
          currentName = null;
        } else {
          currentName = XMLConstants.xmlns_xmldsig;
        }

        if(xades122){
        	SignedPropertiesType sp = xades122Factory.createSignedPropertiesType();
            sp.setId(id);

            ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).setSignedProperties(sp);
        }
        else{
        	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedPropertiesType sp = xades132Factory.createSignedPropertiesType();
            sp.setId(id);

            ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).setSignedProperties(sp);
            xades122= false;
        }

        // A missing SignedProperties reference is only logged. The reference may appear later, and
        // parsing continues.
        ReferenceType ref = null;
    	if(xades122)
    		ref= UtilXMLDSig.getReferenceSignedProperties(sigtion.getSignedInfo(), 5L);
    	else
    		ref= UtilXMLDSig.getReferenceSignedProperties(sigtion.getSignedInfo(), 10L);

    	if (ref == null)
            log.writeTrace(30,"No se ha encontrado Todavia el Reference de este SignedProperties");

      }
      // Capture restarts at level 1 with a fresh buffer whether or not the block above ran.
      collectLevel = 1;
      content = new StringBuffer(2048);
    }

    if (qName.equals(xadesPrefix + "UnsignedProperties")) {
      if (collectLevel == 0
        || (collectLevel > 0 && (collectors != null && collectors.size() > 0)))
      {
    	  if(xades122){
    		  UnsignedPropertiesType up = xades122Factory.createUnsignedPropertiesType();
    		  ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).setUnsignedProperties(up);
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedPropertiesType up = xades132Factory.createUnsignedPropertiesType();
    		  ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).setUnsignedProperties(up);
    	  }
      }
    }

	if( qName.equals(xadesPrefix + "SignedSignatureProperties") )
    {
      if (collectLevel == 0
        || (collectLevel > 0 && (collectors != null && collectors.size() > 0)))
      {
    	  if(xades122){
    		  SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
        	  ssp = xades122Factory.createSignedSignaturePropertiesType();
            ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().setSignedSignatureProperties(ssp);
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
        	  ssp = xades132Factory.createSignedSignaturePropertiesType();
            ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().setSignedSignatureProperties(ssp);
    	  }
      }
    }

	if( qName.equals(xadesPrefix +"SignedDataObjectProperties") )
    {
        if(xades122)
        	((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().setSignedDataObjectProperties(xades122Factory.createSignedDataObjectPropertiesType());
        else
        	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().setSignedDataObjectProperties(xades132Factory.createSignedDataObjectPropertiesType());
    }

	if( qName.equals(xadesPrefix +"UnsignedSignatureProperties") )
    {
        if(xades122)
        	((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades122Factory.createUnsignedSignaturePropertiesType());
        else
        	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades132Factory.createUnsignedSignaturePropertiesType());

    }
	if( qName.equals(xadesPrefix + "SignatureTimeStamp") && elementStack.search( xadesPrefix +"UnsignedProperties" ) != -1)
    {
        if (xades122){
        	TimeStampType tst = xades122Factory.createTimeStampType();
            String id = attributes.getValue("Id");
            if (id != null)
              tst.setId(id);
          // The unsigned signature properties are created on demand. A SignatureTimeStamp can then
          // be stored even when no UnsignedSignatureProperties start tag set them.
          if(((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties() == null){
        	  ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades122Factory.createUnsignedSignaturePropertiesType());

          }
          UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
          usp.getSignatureTimeStamp().add(tst);

    	}
    	else{
    		XAdESTimeStampType tst = xades132Factory.createXAdESTimeStampType();
    		String id = attributes.getValue("Id");
    		if (id != null)
    			tst.setId(id);
    		if(((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties() == null){
                ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades132Factory.createUnsignedSignaturePropertiesType());
            }

    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
    		// The 1.3.2 model keeps all unsigned signature properties in one mixed list. Each
    		// entry is wrapped by its own factory method so that the element name survives, and
    		// document order is kept.
    		usp.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createSignatureTimeStamp(tst));
      }
    }
	if( qName.equals(xadesPrefix + "SigAndRefsTimeStamp") )
    {
            String id = attributes.getValue("Id");
            if (xades122){
            	UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	TimeStampType tst = xades122Factory.createTimeStampType();
        		if (id != null) {
        			tst.setId(id);
        		}
        		usp.getSigAndRefsTimeStamp().add(tst);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	XAdESTimeStampType tst = xades132Factory.createXAdESTimeStampType();
            	String targetId = attributes.getValue("Id");
        		if (targetId != null)
        			tst.setId(targetId);
        		// The holder is created here after usp was read above. When it was null, usp stays
        		// null and the add below fails.
        		if (((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties() == null){
                    ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades132Factory.createUnsignedSignaturePropertiesType());
              	}

            	usp.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createSigAndRefsTimeStamp(tst));
            }

    }
	if( qName.equals(xadesPrefix + "RefsOnlyTimeStamp") )
    {
            String id = attributes.getValue("Id");

            if (xades122){
            	UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	TimeStampType tst = xades122Factory.createTimeStampType();
        		if (id != null) {
        			tst.setId(id);
        		}
        		usp.getRefsOnlyTimeStamp().add(tst);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	XAdESTimeStampType tst = xades132Factory.createXAdESTimeStampType();
            	String targetId = attributes.getValue("Id");
        		if (targetId != null)
        			tst.setId(targetId);
        		if (((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties() == null){
                    ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades132Factory.createUnsignedSignaturePropertiesType());
              	}

            	usp.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createRefsOnlyTimeStamp(tst));
            }
    }

	if( qName.equals(xadesPrefix + "ArchiveTimeStamp") )
    {
            String id = attributes.getValue("Id");

            if (xades122){
            	UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	TimeStampType tst = xades122Factory.createTimeStampType();
        		if (id != null) {
        			tst.setId(id);
        		}
        		usp.getArchiveTimeStamp().add(tst);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	XAdESTimeStampType tst = xades132Factory.createXAdESTimeStampType();
            	String targetId = attributes.getValue("Id");
        		if (targetId != null)
        			tst.setId(targetId);
        		if (((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties() == null){
                    ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedSignatureProperties(xades132Factory.createUnsignedSignaturePropertiesType());
              	}

            	usp.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createArchiveTimeStamp(tst));
            }
    }

	if( qName.equals(xadesPrefix + "UnsignedDataObjectProperties") )
    {
        if(xades122)
        	((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedDataObjectProperties(xades122Factory.createUnsignedDataObjectPropertiesType());
        else
        	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().setUnsignedDataObjectProperties(xades132Factory.createUnsignedDataObjectPropertiesType());
    }

	if( qName.equals(xadesPrefix + "QualifyingPropertiesReference") )
    {
      // External QualifyingProperties references are rejected outright with error code 118, which
      // stops the parse.
      throw new SAXDigiDocException(118,"Las referencias externas a QualifyingProperties no están permitidas");

    }



    if ( qName.equals(xadesPrefix + "SigningCertificate") )
    {
    	  if (xades122){
    	      SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	      // A new SigningCertificate replaces any list built earlier for this signature. The
    	      // Cert, CertDigest and IssuerSerial handlers all work on the last entry of this
    	      // list.
    	      ssp.setSigningCertificate(xades122Factory.createCertIDListType());
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	      ssp.setSigningCertificate(xades132Factory.createCertIDListType());
    	  }


    }

    if ( qName.equals(xadesPrefix + "Cert") )
    {
      // A Cert under SigningCertificate goes to the signed list, and a Cert under
      // CompleteCertificateRefs goes to the unsigned list. A Cert outside both is ignored.
      if ( elementStack.search(xadesPrefix + "SigningCertificate") != -1 )
      {
    	if(xades122){
    		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
            CertIDType certIDType = xades122Factory.createCertIDType();
            ssp.getSigningCertificate().getCert().add(certIDType);
    	}
    	else{
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
            rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certIDType = xades132Factory.createCertIDType();
            ssp.getSigningCertificate().getCert().add(certIDType);
    	}


      }
      else if ( elementStack.search(xadesPrefix + "CompleteCertificateRefs") != -1 )
      {
    	  if (xades122){
          	UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
              CertIDType certIDType = xades122Factory.createCertIDType();
              usp.getCompleteCertificateRefs().getCertRefs().getCert().add(certIDType);
          }
          else{
          	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
              rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certIDType = xades132Factory.createCertIDType();
              UtilXades132.getCompleteCertificateRefs(usp).getCertRefs().getCert().add(certIDType);
          }
      }
    }

    if ( qName.equals(xadesPrefix + "CertDigest")  )
    {
      // The unsigned context is tested first. CertDigest under CompleteCertificateRefs goes to the
      // last reference certificate, and CertDigest under SigningCertificate goes to the last
      // signing certificate.
      if ( elementStack.search(xadesPrefix +"UnsignedProperties") != -1 && elementStack.search(xadesPrefix +"CompleteCertificateRefs") != -1 )
      {
    	  if(xades122){
    		  UnsignedPropertiesType up = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties();
        	  DigestAlgAndValueType dv = xades122Factory.createDigestAlgAndValueType();
              UtilXades122.getLastCert(up.getUnsignedSignatureProperties().getCompleteCertificateRefs().getCertRefs()).setCertDigest(dv);
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedPropertiesType up = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties();
          	  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dv = xades132Factory.createDigestAlgAndValueType();
                UtilXades132.getLastCert(UtilXades132.getCompleteCertificateRefs(up.getUnsignedSignatureProperties()).getCertRefs()).setCertDigest(dv);
    	  }



      }

      else if ( elementStack.search(xadesPrefix +"SignedProperties") != -1 && elementStack.search(xadesPrefix +"SigningCertificate") != -1 )
      {
    	  if(xades122){
    		  SignedPropertiesType sp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties();
        	  DigestAlgAndValueType dv = xades122Factory.createDigestAlgAndValueType();
              UtilXades122.getLastCert(sp.getSignedSignatureProperties().getSigningCertificate()).setCertDigest(dv);
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedPropertiesType sp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties();
          	  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dv = xades132Factory.createDigestAlgAndValueType();
                UtilXades132.getLastCert(sp.getSignedSignatureProperties().getSigningCertificate()).setCertDigest(dv);
    	  }


      }
    }

    if ( qName.equals(xadesPrefix + "IssuerSerial") )
    {
      // Both ancestor checks are needed, because xades:IssuerSerial appears both under signing
      // certificates and under complete certificate references.
      if ( elementStack.search(xadesPrefix + "Cert") != -1
           && elementStack.search(xadesPrefix + "SigningCertificate") != -1 )
      {
    	  if(xades122){
    		  SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
        	  CertIDType ipt = (CertIDType) ssp.getSigningCertificate().getCert().get(ssp.getSigningCertificate().getCert().size()-1);
              ipt.setIssuerSerial(xmldsigFactory.createX509IssuerSerialType());
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType ipt = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType) ssp.getSigningCertificate().getCert().get(ssp.getSigningCertificate().getCert().size()-1);
              ipt.setIssuerSerial(xmldsigFactory.createX509IssuerSerialType());
    	  }


      }
      else if ( elementStack.search(xadesPrefix + "Cert") != -1
          && elementStack.search(xadesPrefix + "UnsignedProperties") != -1
          && elementStack.search(xadesPrefix + "CompleteCertificateRefs") != -1 )
      {
    	  if(xades122){
    		  UnsignedSignaturePropertiesType usp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        	  CertIDType ipt = (CertIDType) usp.getCompleteCertificateRefs().getCertRefs().getCert().get(usp.getCompleteCertificateRefs().getCertRefs().getCert().size()-1);
              ipt.setIssuerSerial(xmldsigFactory.createX509IssuerSerialType());
    	  }
    	  else{
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
    		  rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType ipt = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType) UtilXades132.getCompleteCertificateRefs(usp).getCertRefs().getCert().get(UtilXades132.getCompleteCertificateRefs(usp).getCertRefs().getCert().size()-1);
              ipt.setIssuerSerial(xmldsigFactory.createX509IssuerSerialType());
    	  }


      }
    } // IssuerSerial

    if (qName.equals(xadesPrefix + "SignaturePolicyIdentifier"))
    {
    	if(xades122){
    		((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties().setSignaturePolicyIdentifier(xades122Factory.createSignaturePolicyIdentifierType());
    	}
    	else{
    		((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties().setSignaturePolicyIdentifier(xades132Factory.createSignaturePolicyIdentifierType());
    	}

    }
    // SignaturePolicyId must lie inside SignaturePolicyIdentifier, whose start handler created the
    // holder that this one fills in.
    if (qName.equals(xadesPrefix + "SignaturePolicyId") && elementStack.search(xadesPrefix + "SignaturePolicyIdentifier") != -1)
    {
    	if(xades122){
    		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	    SignaturePolicyIdType spiType = xades122Factory.createSignaturePolicyIdType();
    	    ssp.getSignaturePolicyIdentifier().setSignaturePolicyId(spiType);
    	}
    	else{
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdType spiType = xades132Factory.createSignaturePolicyIdType();
    	    ssp.getSignaturePolicyIdentifier().setSignaturePolicyId(spiType);
    	}

    }
    if (qName.equals(xadesPrefix + "SigPolicyId") && elementStack.search(xadesPrefix + "SignaturePolicyId") != -1)
    {
    	if(xades122){
    		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	    SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    ObjectIdentifierType oiType = xades122Factory.createObjectIdentifierType();
    	    spiType.setSigPolicyId(oiType);
    	}
    	else{
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectIdentifierType oiType = xades132Factory.createObjectIdentifierType();
    	    spiType.setSigPolicyId(oiType);
    	}

    }
    if (qName.equals(xadesPrefix + "SigPolicyHash") && elementStack.search(xadesPrefix + "SignaturePolicyId") != -1)
    {
    	if(xades122){
    		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	    SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    DigestAlgAndValueType dv = xades122Factory.createDigestAlgAndValueType();
    	    spiType.setSigPolicyHash(dv);
    	}
    	else{
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dv = xades132Factory.createDigestAlgAndValueType();
    	    spiType.setSigPolicyHash(dv);
    	}

    }
    if( qName.equals(xadesPrefix + "SigPolicyQualifiers") ){
    	if(xades122){
    		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	    SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    SigPolicyQualifiersListType spqlt = xades122Factory.createSigPolicyQualifiersListType();
    	    spiType.setSigPolicyQualifiers(spqlt);
    	}
    	else{
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SigPolicyQualifiersListType spqlt = xades132Factory.createSigPolicyQualifiersListType();
    	    spiType.setSigPolicyQualifiers(spqlt);
    	}

    }

    if( qName.equals(xadesPrefix + "SigPolicyQualifier") ){
    	if(xades122){
    		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    	    SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    SigPolicyQualifiersListType spqlt = spiType.getSigPolicyQualifiers();
    	    spqlt.getSigPolicyQualifier().add(xades122Factory.createAnyType());

    	}
    	else{
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
    		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdType spiType = ssp.getSignaturePolicyIdentifier().getSignaturePolicyId();
    	    rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SigPolicyQualifiersListType spqlt = spiType.getSigPolicyQualifiers();
    	    spqlt.getSigPolicyQualifier().add(xades132Factory.createAnyType());
    	}

    }

        if( qName.equals(xadesPrefix + "SignaturePolicyImplied") && elementStack.search(xadesPrefix +"SignaturePolicyIdentifier") != -1 ){
        	if(xades122){
        		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                ssp.getSignaturePolicyIdentifier().setSignaturePolicyImplied(xades122Factory.createAnyType());
        	}

        	else{
        		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
        		ssp.getSignaturePolicyIdentifier().setSignaturePolicyImplied(xades132Factory.createAnyType());
        	}

        }

        if( qName.equals(xadesPrefix +"SPUserNotice") ){

        	if(xades122){
        		SignedSignaturePropertiesType ssp = ((QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                SignaturePolicyIdentifierType spi = ssp.getSignaturePolicyIdentifier();
                AnyType anyType = xades122Factory.createAnyType();
                SPUserNoticeType sput = xades122Factory.createSPUserNoticeType();
                anyType.getContent().add(sput);
                // Each SPUserNotice wraps a new notice in an AnyType and appends it as a further
                // qualifier. It requires SigPolicyQualifiers to have been started first.
                spi.getSignaturePolicyId().getSigPolicyQualifiers().getSigPolicyQualifier().add(anyType);

        	}
        	else{
        		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssp = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType)UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType spi = ssp.getSignaturePolicyIdentifier();
                rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.AnyType anyType = xades132Factory.createAnyType();
                rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SPUserNoticeType sput = xades132Factory.createSPUserNoticeType();
                anyType.getContent().add(sput);
                spi.getSignaturePolicyId().getSigPolicyQualifiers().getSigPolicyQualifier().add(anyType);
        	}

        }

        if( qName.equals(xadesPrefix +"NoticeRef") ){

        }
        if( qName.equals(xadesPrefix +"NoticeNumbers") ){

        }
        if( qName.equals(xadesPrefix +"CounterSignature") ){

        }

        // DataObjectFormat inside SignedDataObjectProperties restarts capture at level 1 with a
        // new buffer.
        if( qName.equals(xadesPrefix +"DataObjectFormat") && elementStack.search(xadesPrefix +"SignedDataObjectProperties") != -1)
        {
      	  collectLevel=1;
		  content = new StringBuffer(2048);

        }
        if( qName.equals(xadesPrefix +"CommitmentTypeIndication") ){

        }
        if( qName.equals(xadesPrefix +"CommitmentTypeQualifiers") ){

        }
        if( qName.equals(xmldsigPrefix +"SignatureProductionPlace") ){

        	if(xades122){
        		((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties().setSignatureProductionPlace(xades122Factory.createSignatureProductionPlaceType());
        	}
        	else{
        		((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties().setSignatureProductionPlace(xades132Factory.createSignatureProductionPlaceType());
        	}

        }
        if( qName.equals(xadesPrefix +"SignerRole") ){


        	if(xades122){
        		((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties().setSignerRole(xades122Factory.createSignerRoleType());
        	}
        	else{
        			((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties().setSignerRole(xades132Factory.createSignerRoleType());
        	}
        }
        if( qName.equals(xadesPrefix + "ClaimedRoles") )
        {
            if(xades122){
            	SignedSignaturePropertiesType ssps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                ClaimedRolesListType crlt = xades122Factory.createClaimedRolesListType();
                ssps.getSignerRole().setClaimedRoles(crlt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType ssps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getSignedProperties().getSignedSignatureProperties();
                rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ClaimedRolesListType crlt = xades132Factory.createClaimedRolesListType();
                ssps.getSignerRole().setClaimedRoles(crlt);
            }


        }
        if( qName.equals(xadesPrefix +"ClaimedRole") ){

        }
        if( qName.equals(xadesPrefix +"CertifiedRoles") ){

        }

        if( qName.equals(xadesPrefix +"CompleteCertificateRefs") ){
            String id = attributes.getValue("Id");
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	CompleteCertificateRefsType ccrt = xades122Factory.createCompleteCertificateRefsType();
                ccrt.setId(id);
                usps.setCompleteCertificateRefs(ccrt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteCertificateRefsType ccrt = xades132Factory.createCompleteCertificateRefsType();
                ccrt.setId(id);
                usps.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createCompleteCertificateRefs(ccrt));
            }

        }
        // CertRefs is only handled inside an unsigned CompleteCertificateRefs. The holder it
        // creates is where the later Cert start tags append.
        if( qName.equals(xadesPrefix +"CertRefs") && elementStack.search(xadesPrefix + "UnsignedProperties") != -1 && elementStack.search(xadesPrefix + "CompleteCertificateRefs") != -1){
        	if(xades122){
        		UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        		usps.getCompleteCertificateRefs().setCertRefs(xades122Factory.createCertIDListType());
        	}
        	else{
        		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        		UtilXades132.getCompleteCertificateRefs(usps).setCertRefs(xades132Factory.createCertIDListType());
        	}


        }
        if( qName.equals(xadesPrefix +"CompleteRevocationRefs") ){

            String id = attributes.getValue("Id");
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
           	 	CompleteRevocationRefsType crrt = xades122Factory.createCompleteRevocationRefsType();
                crrt.setId(id);
                usps.setCompleteRevocationRefs(crrt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
           	 	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType crrt = xades132Factory.createCompleteRevocationRefsType();
                crrt.setId(id);
                usps.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createCompleteRevocationRefs(crrt));
            }
        }
        if( qName.equals(xadesPrefix + "CRLRefs") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	CRLRefsType crlt = xades122Factory.createCRLRefsType();
            	usps.getCompleteRevocationRefs().setCRLRefs(crlt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefsType crlt = xades132Factory.createCRLRefsType();
            	UtilXades132.getCompleteRevocationRefs(usps).setCRLRefs(crlt);
            }
        }

        if( qName.equals(xadesPrefix + "CRLRef") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	CRLRefsType crlt = usps.getCompleteRevocationRefs().getCRLRefs();
            	CRLRefType crlType = xades122Factory.createCRLRefType();
            	crlt.getCRLRef().add(crlType);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefsType crlt = UtilXades132.getCompleteRevocationRefs(usps).getCRLRefs();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType crlType = xades132Factory.createCRLRefType();
            	crlt.getCRLRef().add(crlType);
            }

        }

        // Stack.elementAt(size-2) is the immediate parent, because this element was already pushed
        // on top. For example, with the stack [..., "xades:CRLRef", "xades:DigestAlgAndValue"] of
        // size 7, index 5 is the CRLRef. The stack must hold at least two entries here, which the
        // outer Signature and its ancestors ensure inside a signature. Matching the direct parent
        // keeps this block from reacting to a DigestAlgAndValue nested deeper inside a CRLRef.
        if( qName.equals(xadesPrefix + "DigestAlgAndValue") && elementStack.elementAt(elementStack.size()-2).equals(xadesPrefix +"CRLRef") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	DigestAlgAndValueType dgt = xades122Factory.createDigestAlgAndValueType();
            	CRLRefsType crlt = usps.getCompleteRevocationRefs().getCRLRefs();
            	((CRLRefType) crlt.getCRLRef().get(crlt.getCRLRef().size()-1)).setDigestAlgAndValue(dgt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dgt = xades132Factory.createDigestAlgAndValueType();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefsType crlt = UtilXades132.getCompleteRevocationRefs(usps).getCRLRefs();
            	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) crlt.getCRLRef().get(crlt.getCRLRef().size()-1)).setDigestAlgAndValue(dgt);
            }

        }

        if( qName.equals(xadesPrefix +"CRLIdentifier") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	CRLRefsType crlt = usps.getCompleteRevocationRefs().getCRLRefs();
            	CRLIdentifierType ct = xades122Factory.createCRLIdentifierType();
            	((CRLRefType) crlt.getCRLRef().get(crlt.getCRLRef().size()-1)).setCRLIdentifier(ct);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefsType crlt = UtilXades132.getCompleteRevocationRefs(usps).getCRLRefs();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLIdentifierType ct = xades132Factory.createCRLIdentifierType();
            	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) crlt.getCRLRef().get(crlt.getCRLRef().size()-1)).setCRLIdentifier(ct);
            }

        }

        if( qName.equals(xadesPrefix +"OCSPRefs") ){
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	OCSPRefsType ort = xades122Factory.createOCSPRefsType();
            	usps.getCompleteRevocationRefs().setOCSPRefs(ort);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ort = xades132Factory.createOCSPRefsType();
            	UtilXades132.getCompleteRevocationRefs(usps).setOCSPRefs(ort);
            }

        }
        if( qName.equals(xadesPrefix + "OCSPRef") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	OCSPRefsType ort = usps.getCompleteRevocationRefs().getOCSPRefs();
            	OCSPRefType orType = xades122Factory.createOCSPRefType();

            	ort.getOCSPRef().add(orType);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ort = UtilXades132.getCompleteRevocationRefs(usps).getOCSPRefs();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType orType = xades132Factory.createOCSPRefType();

            	ort.getOCSPRef().add(orType);
            }

        }
        if( qName.equals(xadesPrefix + "OCSPIdentifier")  )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	OCSPRefsType ort = usps.getCompleteRevocationRefs().getOCSPRefs();
            	OCSPIdentifierType oiType = xades122Factory.createOCSPIdentifierType();

            	((OCSPRefType) ort.getOCSPRef().get(ort.getOCSPRef().size()-1)).setOCSPIdentifier(oiType);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ort = UtilXades132.getCompleteRevocationRefs(usps).getOCSPRefs();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPIdentifierType oiType = xades132Factory.createOCSPIdentifierType();

            	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ort.getOCSPRef().get(ort.getOCSPRef().size()-1)).setOCSPIdentifier(oiType);
            }

        }
        if( qName.equals(xadesPrefix + "ResponderID") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	OCSPRefsType ort = usps.getCompleteRevocationRefs().getOCSPRefs();

            	((OCSPRefType) ort.getOCSPRef().get(ort.getOCSPRef().size()-1)).getOCSPIdentifier().setResponderID("");
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ort = UtilXades132.getCompleteRevocationRefs(usps).getOCSPRefs();


            	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ort.getOCSPRef().get(ort.getOCSPRef().size()-1)).getOCSPIdentifier().setResponderID(xades132Factory.createResponderIDType());
            }

        }
        if( qName.equals(xadesPrefix +"ByName") ){


        }
        if( qName.equals(xadesPrefix +"ByKey") ){

        }
        if( qName.equals(xadesPrefix +"ProducedAt") ){

        	if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	OCSPRefsType ort = usps.getCompleteRevocationRefs().getOCSPRefs();

            	((OCSPRefType) ort.getOCSPRef().get(ort.getOCSPRef().size()-1)).getOCSPIdentifier().setProducedAt(null);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ort = UtilXades132.getCompleteRevocationRefs(usps).getOCSPRefs();


            	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ort.getOCSPRef().get(ort.getOCSPRef().size()-1)).getOCSPIdentifier().setProducedAt(null);
            }

        }
        // This uses the same direct-parent test as the CRLRef case above, so only a
        // DigestAlgAndValue that is an immediate child of OCSPRef creates the digest holder on the
        // last OCSP reference.
        if( qName.equals(xadesPrefix + "DigestAlgAndValue") && elementStack.elementAt(elementStack.size()-2).equals(xadesPrefix +"OCSPRef") )
        {
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	DigestAlgAndValueType dgt = xades122Factory.createDigestAlgAndValueType();
            	OCSPRefsType crlt = usps.getCompleteRevocationRefs().getOCSPRefs();
            	((OCSPRefType) crlt.getOCSPRef().get(crlt.getOCSPRef().size()-1)).setDigestAlgAndValue(dgt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DigestAlgAndValueType dgt = xades132Factory.createDigestAlgAndValueType();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType crlt = UtilXades132.getCompleteRevocationRefs(usps).getOCSPRefs();
            	((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) crlt.getOCSPRef().get(crlt.getOCSPRef().size()-1)).setDigestAlgAndValue(dgt);
            }

        }

        if( qName.equals(xadesPrefix +"OtherRefs") ){

        }

        if( qName.equals(xadesPrefix +"CertificateValues") ){

            String id = attributes.getValue("Id");
            if(xades122){
        	  UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
        	  CertificateValuesType cvt = xades122Factory.createCertificateValuesType();
              cvt.setId(id);
              usps.setCertificateValues(cvt);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
              	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertificateValuesType cvt = xades132Factory.createCertificateValuesType();
                cvt.setId(id);
                usps.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createCertificateValues(cvt));
            }

        }
        if( qName.equals(xadesPrefix +"EncapsulatedX509Certificate") ){

        }
        if( qName.equals(xadesPrefix +"RevocationValues") ){

        	String id = attributes.getValue("Id");
            if(xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	RevocationValuesType rvalType = xades122Factory.createRevocationValuesType();
                rvalType.setId(id);
                usps.setRevocationValues(rvalType);
            }
            else{
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
            	rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.RevocationValuesType rvalType = xades132Factory.createRevocationValuesType();
                rvalType.setId(id);
                usps.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs().add(xades132Factory.createRevocationValues(rvalType));
            }

        }
        if( qName.equals(xadesPrefix + "CRLValues") )
        {

        	if(xades122){
        		UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
    			CRLValuesType cvr = xades122Factory.createCRLValuesType();
    			usps.getRevocationValues().setCRLValues(cvr);
    		}
    		else{
    			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
    			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLValuesType cvr = xades132Factory.createCRLValuesType();
    			UtilXades132.getRevocationValues(usps).setCRLValues(cvr);
    		}

        }
        if( qName.equals(xadesPrefix + "OCSPValues") )
        {
            if (xades122){
            	UnsignedSignaturePropertiesType usps = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
      			OCSPValuesType cvr = xades122Factory.createOCSPValuesType();
      			usps.getRevocationValues().setOCSPValues(cvr);
          	}
          	else{
          		rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usps = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(sigtion)).getUnsignedProperties().getUnsignedSignatureProperties();
      			rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPValuesType cvr = xades132Factory.createOCSPValuesType();
      			UtilXades132.getRevocationValues(usps).setOCSPValues(cvr);
          	}
        }
        if( qName.equals(xadesPrefix +"OtherValues") ){

        }


	// These unsigned property blocks each restart capture at level 1 with a new buffer, discarding
	// any content collected before.
	if( qName.equals(xadesPrefix +"SignatureTimeStamp")
   		   || qName.equals(xadesPrefix +"CompleteCertificateRefs")
   		   || qName.equals(xadesPrefix +"CompleteRevocationRefs")
   		   || qName.equals(xadesPrefix +"SigAndRefsTimeStamp")
   		   || qName.equals(xadesPrefix +"RefsOnlyTimeStamp")
   		   || qName.equals(xadesPrefix +"CertificateValues")
   		   || qName.equals(xadesPrefix +"RevocationValues")
   		|| qName.equals(xadesPrefix +"ArchiveTimeStamp")
	       )
    {
   	  collectLevel=1;
 	  content = new StringBuffer();

    }

    // Collect data in all active collectors
    if ((collectors != null) && (collectors.size() > 0))
    {
      // Every active collector receives the start tag with all its attributes, including namespace
      // declarations. Attribute values are appended exactly as the parser returns them.
      for (int i = 0; i < collectors.size(); i++)
      {
        // write start tag
        ((StringBuffer) collectors.get(i)).append("<");
        ((StringBuffer) collectors.get(i)).append(qName);
        for (int j = 0; j < attributes.getLength(); j++)
        {
          ((StringBuffer) collectors.get(i)).append(" ");
          ((StringBuffer) collectors.get(i)).append(attributes.getQName(j));
          ((StringBuffer) collectors.get(i)).append("=\"");
          ((StringBuffer) collectors.get(i)).append(attributes.getValue(j));
          ((StringBuffer) collectors.get(i)).append("\"");
        }
        ((StringBuffer) collectors.get(i)).append(">");
      }
    }

    // collect data only in case if collection is active
    if ( collectLevel > 0 && !qName.equals(xmldsigPrefix +"Object"))
    {
        content.append("<");
        content.append(qName);
        for (int i = 0; i < attributes.getLength(); i++)
        {
          // With the xmldsig prefix "ds", this looks for an "xmlns:ds" attribute; with an empty
          // prefix, it looks for a plain "xmlns" attribute.
          String prefix = signedDoc.getPrefixXMLSig().equals("") ? "" : ":" + signedDoc.getPrefixXMLSig();
          if (attributes.getQName(i).equals("xmlns"+prefix))
          {
            // the element declares the namespace itself, so no default one is added
            currentName = null;
          }
          content.append(" ");
          content.append(attributes.getQName(i));
          content.append("=\"");
          content.append(attributes.getValue(i));
          content.append("\"");
        }
        // The pending default namespace is written once, on the first captured start tag that does
        // not declare it itself, and then cleared so nested tags do not repeat it.
        if (this.currentName != null)
        {
          content.append(" xmlns=\"" + currentName + "\"");
          currentName = null;
        }
        content.append(">");
    }
}

    /**
     * Returns the signature on top of the signature stack, or null if the stack is empty.
     * @return SignatureType
     */
	private SignatureType getLastSignature(){
		// Returns null when no Signature has started yet.
		SignatureType lastSignature=null;

        if (!signatureStack.isEmpty()) {
            lastSignature = (SignatureType) signatureStack.lastElement();
        }
		return lastSignature;
	}

}

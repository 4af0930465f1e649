package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Stack;
import java.util.Vector;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE64Decoder;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.SAXDigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXMLDSig;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXades122;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util.UtilXades132;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.AnyType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLRefType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CRLRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertIDListType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertIDType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertificateValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CompleteRevocationRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.DataObjectFormatType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.EncapsulatedPKIDataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPRefType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.OCSPRefsType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.ObjectFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.QualifyingPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.RevocationValuesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SigPolicyQualifiersListType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignaturePolicyIdentifierType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignatureProductionPlaceType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignedDataObjectPropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.SignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.TimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.UnsignedSignaturePropertiesType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ResponderIDType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.XAdESTimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.KeyInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.RSAKeyValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ReferenceType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureValueType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignedInfoType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.X509DataType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.X509IssuerSerialType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.impl.SignatureTypeImpl;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.ConvertUtils;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLCanonicalizer;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLErrorHandler;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.DigiDocFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.javax.xml.bind.JAXBElement;
import rallelio.libs.javax.xml.bind.Unmarshaller;
import rallelio.libs.org.apache.xml.security.exceptions.Base64DecodingException;
import rallelio.libs.org.apache.xml.security.utils.Base64;

public class SAXDigiDocFactory extends DefaultHandler implements DigiDocFactory {

  private Stack elementStack;
  private SignedDoc signedDoc;
  private StringBuffer content;
  private StringBuffer text;
  private Vector collectors;
  private int collectLevel;
  private static Log log = UtilLogs.getLog(SAXDigiDocFactory.class);
  private String xmldsigPrefix = "";
  private String xadesPrefix = "";
  private String xmlSigNamespace = "";
  /**
   * Namespace URI matched to xadesPrefix; it goes into the xmlns declaration written on the first
   * tag of a generic element when the close event recovers that element.
   */
  private String xadesNamespace = "";
  private ObjectFactory xades122Factory = null;
  private rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.ObjectFactory xades132Factory = null;
  private rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory xmldsigFactory;
  private Unmarshaller unmarshaller;
  /**
   * Each entry records an element's qName with its prefix and namespace. The record is removed
   * when an element with the same qName closes, so a namespace stays visible only while its
   * element is open.
   */
  private Vector collectedItems; // Aqui metemos los ns que se encuentran durante la ejecucion del metodo startElement() y los tenemos hasta endElement()
  private String encoding;
  private Stack signatureStack;
  /**
   * Picks the XAdES binding for every branch below: true uses the xades122 types, false the
   * xades132 types. The ResponderID, ByName and ByKey branches read the flag too, so a wrong value
   * drops those fields without any error.
   */
  private boolean xades122 = true;

  /**
   * Holds one namespace declaration seen on an open element: its qName, prefix and URI. The owner
   * field is never assigned in the shown code.
   */
  public class ElementPrefixNamespace {

    private String prefix;
    private String nameSpace;
    private String element;
    private SAXDigiDocFactory owner;

    public ElementPrefixNamespace(String element, String prefix, String nameSpace) {
      this.element = element;
      this.prefix = prefix;
      this.nameSpace = nameSpace;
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
    public String toString() {
      return (this.element + ":" + this.prefix + ":" + this.nameSpace);
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    int array_size = this.collectedItems.size();
    // Counts down the size and steps i back after each removal. Without that, the element moved
    // into slot i would be skipped, and a second entry with the same qName would survive past its
    // close.
    for (int i = 0; i < array_size; i++) {
      ElementPrefixNamespace epn = (ElementPrefixNamespace) this.collectedItems.get(i);
      if (epn.getElement().equals(qName)) {
        this.collectedItems.remove(i);
        array_size--;
        i--;
      }
    }
    // Pops before the branches below run, so elementStack.search() sees the parents of the closed
    // element but not the element itself. The CompleteRevocationRefs branch depends on this:
    // size() - 2 is then the grandparent (CRLRef or OCSPRef) of the closing DigestValue.
    if (elementStack != null && !elementStack.empty()) {
      elementStack.pop();
    }

    // La condicion (!qName.equals(this.xmldsigPrefix + "Object")) deja fuera del contenido recogido el cierre de Object
    if (collectLevel > 0 && content != null && !qName.equals(this.xmldsigPrefix + "Object")) {
      content.append("</");
      content.append(qName);
      content.append(">");
    }
    // Every active collector gets the closing tag too, so each buffer stays well formed whatever
    // level it started at.
    if (this.collectors != null) {
      if (this.collectors != null && this.collectors.size() > 0) {
        for (int i = 0; i < this.collectors.size(); i++) {
          if ((StringBuffer) this.collectors.get(i) != null) {
            ((StringBuffer) this.collectors.get(i)).append("</");
            ((StringBuffer) this.collectors.get(i)).append(qName);
            ((StringBuffer) this.collectors.get(i)).append(">");
          }
        }
      }
    }
    // Read once before the branch chain, so every branch writes into the same signature. The
    // Signature branch pops after this read, so nothing later in this call sees a different
    // signature.
    SignatureType last_sig = this.getLastSignature();
    if (qName.equals(this.xmldsigPrefix + "Signature")) {
      // Only traces. The pop below runs either way and must pair with a push made when the element
      // opened, or the stack goes out of step for nested signatures.
      if (collectLevel == 0 || (collectLevel > 0 && this.collectors != null && this.collectors.size() > 0)) {
        log.writeTrace(30, "End collecting <Signature>");
      }
      this.signatureStack.pop();
    } else if (qName.equals(this.xmldsigPrefix + "SignedInfo")) {
      // Closing SignedInfo ends its collection. SignatureValue, SignedProperties and the unsigned
      // elements listed at the end do the same.
      this.collectLevel = 0;
    } else if (qName.equals(this.xmldsigPrefix + "Reference")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "Transforms")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "Transform")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "XPath") && elementStack.search(this.xmldsigPrefix
        + "Transform") != -1 && elementStack.search(this.xmldsigPrefix + "Reference") != -1) {
      // The XPath belongs to the last Reference and to its last Transform. Both are assumed to
      // have been appended when they opened, in document order. An empty XPath text adds nothing
      // but still clears text.
      ReferenceType reference = UtilXMLDSig.getLastReference(last_sig.getSignedInfo());
      if (text != null && !text.toString().equals("")) {
        // El padre del elemento es un Transform y el ultimo elemento en ese path corresponde a un Reference
        JAXBElement xpath = xmldsigFactory.createTransformTypeXPath(text.toString());
        ((TransformType) reference.getTransforms().getTransform().get(reference.getTransforms().getTransform().size() - 1)).getContent().add(xpath);
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "ResponderID") && this.xades122) {
      // XAdES 1.2.2 keeps ResponderID as a plain string on the last OCSPRef. Under 1.3.2
      // ResponderID has ByName or ByKey children, so those two branches handle it instead.
      UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
      OCSPRefsType ocsp_refs = usigned_props_type.getCompleteRevocationRefs().getOCSPRefs();
      OCSPRefType ocspref = (OCSPRefType) ocsp_refs.getOCSPRef().get(ocsp_refs.getOCSPRef().size() - 1);
      ocspref.getOCSPIdentifier().setResponderID(text.toString());
      text = null;
    } else if (qName.equals(this.xadesPrefix + "ByName") && !this.xades122) {
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ocsp_refs = UtilXades132.getCompleteRevocationRefs(usigned_props_type).getOCSPRefs();
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType ocspref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ocsp_refs.getOCSPRef().get(ocsp_refs.getOCSPRef().size() - 1);
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPIdentifierType ocsp_id = ocspref.getOCSPIdentifier();
      ResponderIDType responderid = new ResponderIDType();
      responderid.setByName(text.toString());
      ocsp_id.setResponderID(responderid);
      text = null;
    } else if (qName.equals(this.xadesPrefix + "ByKey") && !this.xades122) {
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ocsp_refs = UtilXades132.getCompleteRevocationRefs(usigned_props_type).getOCSPRefs();
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType ocspref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ocsp_refs.getOCSPRef().get(ocsp_refs.getOCSPRef().size() - 1);
      rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPIdentifierType ocsp_id = ocspref.getOCSPIdentifier();
      ResponderIDType responderid = new ResponderIDType();
      try {
        // ByKey keeps the bytes of the text in the document encoding, without Base64 decoding. If
        // the encoding is not supported, only a stack trace is printed and the OCSP identifier
        // gets no responder.
        responderid.setByKey(text.toString().getBytes(encoding));
        ocsp_id.setResponderID(responderid);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "ProducedAt")) {
      // If DatatypeFactory cannot be created, this stays null and a null ProducedAt is stored
      // without any error.
      XMLGregorianCalendar factory = null;
      try {
        DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
        factory = dataTypeFactory.newXMLGregorianCalendar(text.toString().trim());
      } catch (DatatypeConfigurationException e) {
        e.printStackTrace();
      }
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        OCSPRefsType ocsp_refs = usigned_props_type.getCompleteRevocationRefs().getOCSPRefs();
        OCSPRefType ocspref = (OCSPRefType) ocsp_refs.getOCSPRef().get(ocsp_refs.getOCSPRef().size() - 1);
        ocspref.getOCSPIdentifier().setProducedAt(factory);
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ocsp_refs = UtilXades132.getCompleteRevocationRefs(usigned_props_type).getOCSPRefs();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType ocspref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ocsp_refs.getOCSPRef().get(ocsp_refs.getOCSPRef().size() - 1);
        // This ResponderIDType is created and dropped. Only ProducedAt is set on the 1.3.2 OCSP
        // identifier.
        new ResponderIDType();
        ocspref.getOCSPIdentifier().setProducedAt(factory);
      }

      text = null;
    } else if (qName.equals(this.xmldsigPrefix + "DigestValue")) {
      // The first matching ancestor decides where the digest goes. A Reference wins over the XAdES
      // containers, and the later checks are only tried when the earlier ones miss. Changing this
      // order changes where a DigestValue lands.
      if (elementStack.search(this.xmldsigPrefix + "Reference") != -1) { // El elemento DigestValue es de un Reference (no KeyInfo)
        // Asumo que el orden de insercion es el mismo que el de lectura: el DigestValue es del ultimo Reference
        SignedInfoType signed_info = last_sig.getSignedInfo();
        // The digest goes to the last Reference of SignedInfo. This relies on each Reference being
        // appended when it opened, in document order.
        ReferenceType ref = (ReferenceType) signed_info.getReference().get(signed_info.getReference().size() - 1);
        ref.setDigestValue(BASE64Decoder.decode(text.toString()));
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "SigningCertificate") != -1) {
        if (this.xades122) {
          SignedSignaturePropertiesType sprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          CertIDListType certlist = sprops_type.getSigningCertificate();
          // The digest of the signing certificate always goes to the last Cert in the list, which
          // is the one currently open.
          CertIDType certid = (CertIDType) certlist.getCert().get(certlist.getCert().size() - 1);
          certid.getCertDigest().setDigestValue(BASE64Decoder.decode(text.toString()));
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType sprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType certlist = sprops_type.getSigningCertificate();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certid = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType) certlist.getCert().get(certlist.getCert().size() - 1);
          certid.getCertDigest().setDigestValue(BASE64Decoder.decode(text.toString()));
        }
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "SigPolicyHash") != -1) {
        if (this.xades122) {
          SignedSignaturePropertiesType sprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          sprops_type.getSignaturePolicyIdentifier().getSignaturePolicyId().getSigPolicyHash().setDigestValue(BASE64Decoder.decode(text.toString()));
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType sprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          sprops_type.getSignaturePolicyIdentifier().getSignaturePolicyId().getSigPolicyHash().setDigestValue(BASE64Decoder.decode(text.toString()));
        }
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "CompleteCertificateRefs") != -1) {
        // UnsignedProperties
        if (this.xades122) {
          UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          CertIDListType certlist = usigned_props_type.getCompleteCertificateRefs().getCertRefs();
          CertIDType cert = (CertIDType) certlist.getCert().get(certlist.getCert().size() - 1);
          cert.getCertDigest().setDigestValue(BASE64Decoder.decode(text.toString()));
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType certlist = UtilXades132.getCompleteCertificateRefs(usigned_props_type).getCertRefs();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType cert = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType) certlist.getCert().get(certlist.getCert().size() - 1);
          cert.getCertDigest().setDigestValue(BASE64Decoder.decode(text.toString()));
        }
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "CompleteRevocationRefs") != -1) {
        // UnsignedProperties
        if (this.xades122) {
          UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          CRLRefsType crls = null;
          OCSPRefsType ocsps = null;
          // The stack has already been popped, so elementAt(size() - 2) is the element two levels
          // up from the closing DigestValue. That is expected to be CRLRef or OCSPRef, with
          // DigestAlgAndValue one level below it. Any other nesting matches neither case, and the
          // digest is dropped.
          if (elementStack.elementAt(elementStack.size() - 2).equals(this.xadesPrefix + "CRLRef")) {
            crls = usigned_props_type.getCompleteRevocationRefs().getCRLRefs();
            CRLRefType crlref = (CRLRefType) crls.getCRLRef().get(crls.getCRLRef().size() - 1);
            crlref.getDigestAlgAndValue().setDigestValue(BASE64Decoder.decode(text.toString()));
          } else if (elementStack.elementAt(elementStack.size() - 2).equals(this.xadesPrefix + "OCSPRef")) {
            ocsps = usigned_props_type.getCompleteRevocationRefs().getOCSPRefs();
            OCSPRefType ocspref = (OCSPRefType) ocsps.getOCSPRef().get(ocsps.getOCSPRef().size() - 1);
            ocspref.getDigestAlgAndValue().setDigestValue(BASE64Decoder.decode(text.toString()));
          }
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefsType crls = null;
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefsType ocsps = null;
          if (elementStack.elementAt(elementStack.size() - 2).equals(this.xadesPrefix + "CRLRef")) {
            crls = UtilXades132.getCompleteRevocationRefs(usigned_props_type).getCRLRefs();
            rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType crlref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) crls.getCRLRef().get(crls.getCRLRef().size() - 1);
            crlref.getDigestAlgAndValue().setDigestValue(BASE64Decoder.decode(text.toString()));
          } else if (elementStack.elementAt(elementStack.size() - 2).equals(this.xadesPrefix + "OCSPRef")) {
            ocsps = UtilXades132.getCompleteRevocationRefs(usigned_props_type).getOCSPRefs();
            rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType ocspref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.OCSPRefType) ocsps.getOCSPRef().get(ocsps.getOCSPRef().size() - 1);
            ocspref.getDigestAlgAndValue().setDigestValue(BASE64Decoder.decode(text.toString()));
          }
        }

        text = null;
      }
    } else if (qName.equals(this.xmldsigPrefix + "SignatureValue")) {
      // SignatureValue ends any collection still open from SignedInfo. Its text is Base64 and goes
      // onto the last signature.
      collectLevel = 0;
      SignatureValueType signature_value_type = last_sig.getSignatureValue();
      signature_value_type.setValue(BASE64Decoder.decode(text.toString()));
      text = null;
    } else if (qName.equals(this.xmldsigPrefix + "KeyInfo")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "KeyValue")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "RSAKeyValue")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "Modulus")) {
      KeyInfoType keyinfo_type = last_sig.getKeyInfo();
      RSAKeyValueType rsakey_value_type = UtilXMLDSig.getRsaKeyValueType(UtilXMLDSig.getKeyValue(keyinfo_type));
      try {
        // Uses Apache Base64, not BASE64Decoder like the other fields. A decoding error is only
        // traced, and the modulus stays unset.
        rsakey_value_type.setModulus(Base64.decode(new String(text.toString())));
      } catch (Base64DecodingException e) {
        SAXDigiDocFactory.log.writeTrace(10, "Error al obtener el Modulo del RSAKeyValue.");
      }
      text = null;
    } else if (qName.equals(this.xmldsigPrefix + "Exponent")) {
      KeyInfoType keyinfo_type = last_sig.getKeyInfo();
      RSAKeyValueType rsakey_value_type = UtilXMLDSig.getRsaKeyValueType(UtilXMLDSig.getKeyValue(keyinfo_type));
      try {
        // The exponent is decoded from the bytes of the string in the platform's default charset.
        // Base64 text is ASCII, so the charset does not change the result.
        rsakey_value_type.setExponent(Base64.decode(new String(text.toString()).getBytes()));
      } catch (Base64DecodingException e) {
        SAXDigiDocFactory.log.writeTrace(10, "Error al obtener el Exponent del RSAKeyValue.");
      }
      text = null;
    } else if (qName.equals(this.xmldsigPrefix + "X509Data")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "X509IssuerName")) {
      // All three ancestors are required. Otherwise an X509IssuerName inside XAdES IssuerSerial
      // would be taken as part of KeyInfo.
      if (elementStack.search(this.xmldsigPrefix + "KeyInfo") != -1 && elementStack.search(this.xmldsigPrefix + "X509Data") != -1 && elementStack.search(this.xmldsigPrefix + "X509IssuerSerial") != -1) {
        // Estoy dentro de un X509Data dentro de un KeyInfo
        KeyInfoType keyinfo_type = last_sig.getKeyInfo();
        X509DataType x509data_type = UtilXMLDSig.getX509Data(keyinfo_type);
        if (x509data_type == null) {
          // This new X509Data is never attached to keyinfo_type or given an IssuerSerial.
          // getX509IssuerSerial on it next can therefore come back empty.
          x509data_type = xmldsigFactory.createX509DataType();
        } else if (UtilXMLDSig.getX509IssuerSerial(x509data_type) == null) {
          x509data_type.getX509IssuerSerialOrX509SKIOrX509SubjectName().add(xmldsigFactory.createX509IssuerSerialType());
        }
        UtilXMLDSig.getX509IssuerSerial(x509data_type).setX509IssuerName(new String(text.toString()));
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "IssuerSerial") != -1 && elementStack.search(this.xadesPrefix + "Cert") != -1 && elementStack.search(this.xadesPrefix + "SigningCertificate") != -1) {
        if (this.xades122) {
          SignedSignaturePropertiesType sprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          CertIDListType certlist = sprops_type.getSigningCertificate();
          // getLastCert may return null. The issuer name is then dropped, while text is still
          // cleared.
          CertIDType certid = UtilXades122.getLastCert(certlist);
          if (certid != null) {
            X509IssuerSerialType x509issserial_type = certid.getIssuerSerial();
            if (x509issserial_type == null) {
              x509issserial_type = xmldsigFactory.createX509IssuerSerialType();
              certid.setIssuerSerial(x509issserial_type);
            }
            x509issserial_type.setX509IssuerName(new String(text.toString()));
          }
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType sprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType certlist = sprops_type.getSigningCertificate();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certid = UtilXades132.getLastCert(certlist);
          if (certid != null) {
            X509IssuerSerialType x509issserial_type = certid.getIssuerSerial();
            if (x509issserial_type == null) {
              x509issserial_type = xmldsigFactory.createX509IssuerSerialType();
              certid.setIssuerSerial(x509issserial_type);
            }
            x509issserial_type.setX509IssuerName(new String(text.toString()));
          }
        }
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "IssuerSerial") != -1 && elementStack.search(this.xadesPrefix + "Cert") != -1 && elementStack.search(this.xadesPrefix + "CompleteCertificateRefs") != -1) {
        if (this.xades122) {
          UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          CertIDListType certlist = usigned_props_type.getCompleteCertificateRefs().getCertRefs();
          CertIDType certid = UtilXades122.getLastCert(certlist);
          if (certid != null) {
            X509IssuerSerialType x509issserial_type = certid.getIssuerSerial();
            if (x509issserial_type == null) {
              x509issserial_type = xmldsigFactory.createX509IssuerSerialType();
              certid.setIssuerSerial(x509issserial_type);
            }
            x509issserial_type.setX509IssuerName(new String(text.toString()));
          }
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType certlist = UtilXades132.getCompleteCertificateRefs(usigned_props_type).getCertRefs();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certid = UtilXades132.getLastCert(certlist);
          if (certid != null) {
            X509IssuerSerialType x509issserial_type = certid.getIssuerSerial();
            if (x509issserial_type == null) {
              x509issserial_type = xmldsigFactory.createX509IssuerSerialType();
              certid.setIssuerSerial(x509issserial_type);
            }
            x509issserial_type.setX509IssuerName(new String(text.toString()));
          }
        }
        text = null;
      }
    } else if (qName.equals(this.xmldsigPrefix + "X509SerialNumber")) {
      if (elementStack.search(this.xmldsigPrefix + "KeyInfo") != -1 && elementStack.search(this.xmldsigPrefix + "X509Data") != -1 && elementStack.search(this.xmldsigPrefix + "X509IssuerSerial") != -1) {
        // Estoy dentro de un X509Data dentro de un KeyInfo
        KeyInfoType keyinfo_type = last_sig.getKeyInfo();
        X509DataType x509data_type = UtilXMLDSig.getX509Data(keyinfo_type);
        X509IssuerSerialType x509issserial_type = UtilXMLDSig.getX509IssuerSerial(x509data_type);
        // The serial is taken as base-10 by BigInteger. Non-numeric text throws
        // NumberFormatException out of the SAX callback. The XAdES branches below go through
        // ConvertUtils.string2bigint instead.
        x509issserial_type.setX509SerialNumber(new BigInteger(text.toString()));
        text = null;
      } else if (elementStack.search(this.xadesPrefix + "SigningCertificate") != -1 && signedDoc.getVersion().equals("1.3")) {
        X509IssuerSerialType x509issserial_type = null;
        if (this.xades122) {
          SignedSignaturePropertiesType sprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          CertIDListType certlist = sprops_type.getSigningCertificate();
          CertIDType certid = UtilXades122.getLastCert(certlist);
          x509issserial_type = certid.getIssuerSerial();
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType sprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType certlist = sprops_type.getSigningCertificate();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certid = UtilXades132.getLastCert(certlist);
          x509issserial_type = certid.getIssuerSerial();
        }
        try {
          x509issserial_type.setX509SerialNumber(ConvertUtils.string2bigint(text.toString().trim()));
        } catch (DigiDocException ex) {
          SAXDigiDocException.handleException(ex);
        }
        text = null;

      } else if (elementStack.search(this.xadesPrefix + "CompleteCertificateRefs") != -1 && signedDoc.getVersion().equals("1.3")) {
        X509IssuerSerialType x509issserial_type = null;
        if (this.xades122) {
          UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          CertIDListType certlist = usigned_props_type.getCompleteCertificateRefs().getCertRefs();
          CertIDType certid = UtilXades122.getLastCert(certlist);
          x509issserial_type = certid.getIssuerSerial();
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDListType certlist = UtilXades132.getCompleteCertificateRefs(usigned_props_type).getCertRefs();
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertIDType certid = UtilXades132.getLastCert(certlist);
          x509issserial_type = certid.getIssuerSerial();
        }
        try {
          x509issserial_type.setX509SerialNumber(ConvertUtils.string2bigint(text.toString().trim()));
        } catch (DigiDocException ex) {
          SAXDigiDocException.handleException(ex);
        }
        text = null;
      }
    } else if (qName.equals(this.xmldsigPrefix + "X509SKI") || qName.equals(this.xadesPrefix + "X509SKI")) {
      if (elementStack.search(this.xmldsigPrefix + "KeyInfo") != -1 && elementStack.search(this.xmldsigPrefix + "X509Data") != -1) {
        KeyInfoType keyinfo_type = last_sig.getKeyInfo();
        JAXBElement el = xmldsigFactory.createX509DataTypeX509SKI(BASE64Decoder.decode(text.toString()));
        UtilXMLDSig.getX509Data(keyinfo_type).getX509IssuerSerialOrX509SKIOrX509SubjectName().add(el);
        text = null;
      }
    } else if (qName.equals(this.xmldsigPrefix + "X509Certificate")) {
      KeyInfoType keyinfo_type = last_sig.getKeyInfo();
      X509DataType x509data_type = UtilXMLDSig.getX509Data(keyinfo_type);
      // Assumes KeyInfo already has an X509Data, created when the element opened. If it has none,
      // this add fails with a null reference.
      JAXBElement el = xmldsigFactory.createX509DataTypeX509Certificate(BASE64Decoder.decode(text.toString()));
      x509data_type.getX509IssuerSerialOrX509SKIOrX509SubjectName().add(el);
      text = null;
    } else if (qName.equals(this.xmldsigPrefix + "Object")) {
      Object javabean = null;
      // Only content collected for this Object is used. It is given an XML declaration and the
      // signature's namespace bindings, is canonicalized, and is then parsed, so the fragment
      // becomes a DOM node.
      if (content != null && collectLevel > 0) {
        log.writeTrace(30, "Object (datos a firmar): " + content.toString());
        try {
          byte[] decoded = null;
          decoded = content.toString().getBytes(encoding);
          byte[] defined_xml = XMLUtil.setXmlDefinition(decoded, "1.0", encoding);
          byte[] namespace_xml = XMLUtil.setNamespaces(defined_xml, ((SignatureTypeImpl) this.getLastSignature()).getPrefixNamespaceHashtable(), encoding);
          byte[] xml_c14n = XMLCanonicalizer.canonicalizeXML(namespace_xml, null, encoding, ((SignatureTypeImpl) this.getLastSignature()).getPrefixNamespaceHashtable());
          Document document = XMLUtil.getDOMParser().parse(new ByteArrayInputStream(xml_c14n));
          // A QualifyingProperties root is not added as object content, because the XAdES branches
          // already build it into the typed model.
          if (document != null && !document.getFirstChild().getLocalName().equals("QualifyingProperties")) {
            javabean = document.getFirstChild();
          }
        } catch (IOException e) {
          // An IOException is passed to SAXDigiDocException.handleException with code 31. The
          // parser configuration error falls back to storing the raw string. Any other error
          // leaves javabean null, so nothing is added.
          SAXDigiDocException.handleException(new DigiDocException(31, e.getMessage(), e.fillInStackTrace()));
        } catch (ParserConfigurationException e) {
          javabean = content.toString();
        } catch (Exception ex) {
          javabean = null;
        }
        ObjectType object;
        // The node goes to the last Object of the signature, assumed to have been appended when it
        // opened.
        if (javabean != null && (object = (ObjectType) last_sig.getObject().get(last_sig.getObject().size() - 1)) != null) {
          object.getContent().add(javabean);
        }
      }
    } else if (qName.equals(this.xadesPrefix + "QualifyingPropertiesReference")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "QualifyingProperties")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SignedProperties")) {
      collectLevel = 0;
    } else if (qName.equals(this.xadesPrefix + "SigningTime")) {
      XMLGregorianCalendar factory = null;
      try {
        DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
        // Trimmed because whitespace around the value would make newXMLGregorianCalendar reject
        // the lexical form.
        factory = dataTypeFactory.newXMLGregorianCalendar(text.toString().trim());

        if (this.xades122) {
          SignedSignaturePropertiesType signedsigprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          signedsigprops_type.setSigningTime(factory);
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signedsigprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
          signedsigprops_type.setSigningTime(factory);

        }
        text = null;
      } catch (DatatypeConfigurationException e) {
        // Code 40 marks a DatatypeFactory failure. text is not cleared on this path.
        SAXDigiDocException.handleException(new DigiDocException(40, e.getMessage(), e.fillInStackTrace()));
      }
    } else if (qName.equals(this.xadesPrefix + "SignerRole")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "ClaimedRole")) {
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        AnyType role = null;
        role = xades122Factory.createAnyType();
        role.getContent().add(text.toString());
        // Each ClaimedRole adds a new AnyType holding its text, so repeated roles are all kept in
        // document order.
        signed_sig_props_type.getSignerRole().getClaimedRoles().getClaimedRole().add(role);
        text = null;
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.AnyType role = null;
        role = xades132Factory.createAnyType();
        role.getContent().add(text.toString());
        signed_sig_props_type.getSignerRole().getClaimedRoles().getClaimedRole().add(role);
        text = null;
      }
    } else if (qName.equals(this.xadesPrefix + "SPURI")) {
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        SignaturePolicyIdentifierType sigpolid = signed_sig_props_type.getSignaturePolicyIdentifier();
        SigPolicyQualifiersListType sigpolqualifiers = sigpolid.getSignaturePolicyId().getSigPolicyQualifiers();
        // The SPURI is added to the last SigPolicyQualifier, assumed to have been appended when it
        // opened.
        AnyType anyType = (AnyType) sigpolqualifiers.getSigPolicyQualifier().get(sigpolqualifiers.getSigPolicyQualifier().size() - 1);
        anyType.getContent().add(xades122Factory.createSPURI(text.toString()));
        text = null;
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType sigpolid = signed_sig_props_type.getSignaturePolicyIdentifier();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SigPolicyQualifiersListType sigpolqualifiers = sigpolid.getSignaturePolicyId().getSigPolicyQualifiers();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.AnyType anyType = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.AnyType) sigpolqualifiers.getSigPolicyQualifier().get(sigpolqualifiers.getSigPolicyQualifier().size() - 1);
        anyType.getContent().add(xades132Factory.createSPURI(text.toString()));
        text = null;
      }
    } else if (qName.equals(this.xadesPrefix + "IssuerSerial")) {
      // The result of this comparison is not used.
      signedDoc.getVersion().equals("1.3");
    } else if (qName.equals(this.xadesPrefix + "UnsignedSignatureProperties")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SignaturePolicyIdentifier")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SignaturePolicyId")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SigPolicyId")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "Identifier") && elementStack.search(this.xadesPrefix + "SigPolicyId") != -1) {
      // fin de SigPolicyId
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        SignaturePolicyIdentifierType photon_spi = signed_sig_props_type.getSignaturePolicyIdentifier();
        // Only an Identifier inside SigPolicyId reaches this branch. An Identifier anywhere else
        // falls through the chain unhandled.
        photon_spi.getSignaturePolicyId().getSigPolicyId().getIdentifier().setValue(text.toString());
        text = null;
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignaturePolicyIdentifierType photon_spi = signed_sig_props_type.getSignaturePolicyIdentifier();
        photon_spi.getSignaturePolicyId().getSigPolicyId().getIdentifier().setValue(text.toString());
        text = null;
      }
    } else if (qName.equals(this.xadesPrefix + "SigPolicyHash")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SignaturePolicyImplied")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SignatureProductionPlace")) {
      // nada que guardar
    } else if (qName.equals(this.xmldsigPrefix + "City")) {
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        SignatureProductionPlaceType sigprodplace = signed_sig_props_type.getSignatureProductionPlace();
        sigprodplace.setCity(text.toString());
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignatureProductionPlaceType sigprodplace = signed_sig_props_type.getSignatureProductionPlace();
        sigprodplace.setCity(text.toString());
      }
      text = null;
    } else if (qName.equals(this.xmldsigPrefix + "StateOrProvince")) {
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        SignatureProductionPlaceType sigprodplace = signed_sig_props_type.getSignatureProductionPlace();
        sigprodplace.setStateOrProvince(text.toString());
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignatureProductionPlaceType sigprodplace = signed_sig_props_type.getSignatureProductionPlace();
        sigprodplace.setStateOrProvince(text.toString());
      }
      text = null;
    } else if (qName.equals(this.xmldsigPrefix + "CountryName")) {
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        SignatureProductionPlaceType sigprodplace = signed_sig_props_type.getSignatureProductionPlace();
        sigprodplace.setCountryName(text.toString());
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignatureProductionPlaceType sigprodplace = signed_sig_props_type.getSignatureProductionPlace();
        sigprodplace.setCountryName(text.toString());
      }
      text = null;
    } else if (qName.equals(this.xmldsigPrefix + "PostalCode")) {
      if (this.xades122) {
        SignedSignaturePropertiesType signed_sig_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        SignatureProductionPlaceType sigproc_type = signed_sig_props_type.getSignatureProductionPlace();
        sigproc_type.setPostalCode(text.toString());
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedSignaturePropertiesType signed_sig_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignatureProductionPlaceType sigproc_type = signed_sig_props_type.getSignatureProductionPlace();
        sigproc_type.setPostalCode(text.toString());
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "SignedDataObjectProperties")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "DataObjectFormat")) {
      if (this.xades122) {
        SignedDataObjectPropertiesType dataobjectprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedDataObjectProperties();
        DataObjectFormatType dataobjformat_type = null;
        dataobjformat_type = xades122Factory.createDataObjectFormatType();
        // The description is the whole collected content buffer, not text. If nothing is being
        // collected, content is null here and toString throws.
        dataobjformat_type.setDescription(content.toString());
        dataobjectprops_type.getDataObjectFormat().add(dataobjformat_type);
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.SignedDataObjectPropertiesType dataobjectprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getSignedProperties().getSignedDataObjectProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.DataObjectFormatType dataobjformat_type = null;
        dataobjformat_type = xades132Factory.createDataObjectFormatType();
        dataobjformat_type.setDescription(content.toString());
        dataobjectprops_type.getDataObjectFormat().add(dataobjformat_type);
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "UnsignedProperties")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "SignatureTimeStamp")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "Include")) {
      // nada que guardar
    } else if (qName.equals(this.xadesPrefix + "EncapsulatedTimeStamp")) {
      // Which timestamp gets the token depends on the containing element. Under 1.2.2 the token
      // replaces the single EncapsulatedTimeStamp; under 1.3.2 it is appended to the list.
      if (elementStack.search(this.xadesPrefix + "UnsignedProperties") != -1 && elementStack.search(this.xadesPrefix + "SignatureTimeStamp") != -1) {
        if (this.xades122) {
          EncapsulatedPKIDataType encapsulatedData = xades122Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          UnsignedSignaturePropertiesType unsignedprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          TimeStampType timestamp_type = UtilXades122.getLastSignatureTimeStamp(unsignedprops_type);
          timestamp_type.setEncapsulatedTimeStamp(encapsulatedData);
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulatedData = xades132Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType unsignedprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          XAdESTimeStampType timestamp_type = UtilXades132.getLastSignatureTimeStamp(unsignedprops_type);
          timestamp_type.getEncapsulatedTimeStampOrXMLTimeStamp().add(encapsulatedData);
        }
      } else if (elementStack.search(this.xadesPrefix + "UnsignedProperties") != -1 && elementStack.search(this.xadesPrefix + "SigAndRefsTimeStamp") != -1) {
        if (this.xades122) {
          EncapsulatedPKIDataType encapsulatedData = xades122Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          UnsignedSignaturePropertiesType unsignedprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          TimeStampType timestamp_type = UtilXades122.getLastSigAndRefsTimeStamp(unsignedprops_type);
          timestamp_type.setEncapsulatedTimeStamp(encapsulatedData);
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulatedData = xades132Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType unsignedprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          XAdESTimeStampType timestamp_type = UtilXades132.getLastSigAndRefsTimeStamp(unsignedprops_type);
          timestamp_type.getEncapsulatedTimeStampOrXMLTimeStamp().add(encapsulatedData);
        }
      } else if (elementStack.search(this.xadesPrefix + "UnsignedProperties") != -1 && elementStack.search(this.xadesPrefix + "RefsOnlyTimeStamp") != -1) {
        if (this.xades122) {
          EncapsulatedPKIDataType encapsulatedData = xades122Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          UnsignedSignaturePropertiesType unsignedprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          TimeStampType timestamp_type = UtilXades122.getLastRefsOnlyTimeStamp(unsignedprops_type);
          timestamp_type.setEncapsulatedTimeStamp(encapsulatedData);
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulatedData = xades132Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType unsignedprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          XAdESTimeStampType timestamp_type = UtilXades132.getLastRefsOnlyTimeStamp(unsignedprops_type);
          timestamp_type.getEncapsulatedTimeStampOrXMLTimeStamp().add(encapsulatedData);
        }
      } else if (elementStack.search(this.xadesPrefix + "UnsignedProperties") != -1 && elementStack.search(this.xadesPrefix + "ArchiveTimeStamp") != -1) {
        if (this.xades122) {
          EncapsulatedPKIDataType encapsulatedData = xades122Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          UnsignedSignaturePropertiesType unsignedprops_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          TimeStampType timestamp_type = UtilXades122.getLastArchiveTimeStamp(unsignedprops_type);
          timestamp_type.setEncapsulatedTimeStamp(encapsulatedData);
        } else {
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulatedData = xades132Factory.createEncapsulatedPKIDataType();
          encapsulatedData.setValue(BASE64Decoder.decode(text.toString()));
          rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType unsignedprops_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
          XAdESTimeStampType timestamp_type = UtilXades132.getLastArchiveTimeStamp(unsignedprops_type);
          timestamp_type.getEncapsulatedTimeStampOrXMLTimeStamp().add(encapsulatedData);
        }
      }
      // EncapsulatedTimeStamp always ends collection, whatever kind of timestamp contains it.
      collectLevel = 0;
      text = null;
    } else if (qName.equals(this.xadesPrefix + "EncapsulatedX509Certificate")) {
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        CertificateValuesType certvs_type = null;
        EncapsulatedPKIDataType encapsulateData = null;
        encapsulateData = xades122Factory.createEncapsulatedPKIDataType();
        certvs_type = usigned_props_type.getCertificateValues();
        encapsulateData.setValue(BASE64Decoder.decode(text.toString()));
        certvs_type.getEncapsulatedX509CertificateOrOtherCertificate().add(encapsulateData);
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CertificateValuesType certvs_type = null;
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulateData = null;
        encapsulateData = xades132Factory.createEncapsulatedPKIDataType();
        certvs_type = UtilXades132.getCertificateValues(usigned_props_type);
        encapsulateData.setValue(BASE64Decoder.decode(text.toString()));
        certvs_type.getEncapsulatedX509CertificateOrOtherCertificate().add(encapsulateData);
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "EncapsulatedCRLValue")) {
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        RevocationValuesType revvs_type = null;
        EncapsulatedPKIDataType encapsulateData = null;
        encapsulateData = xades122Factory.createEncapsulatedPKIDataType();
        revvs_type = usigned_props_type.getRevocationValues();
        encapsulateData.setValue(BASE64Decoder.decode(text.toString()));
        revvs_type.getCRLValues().getEncapsulatedCRLValue().add(encapsulateData);
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.RevocationValuesType revvs_type = null;
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulateData = null;
        encapsulateData = xades132Factory.createEncapsulatedPKIDataType();
        revvs_type = UtilXades132.getRevocationValues(usigned_props_type);
        encapsulateData.setValue(BASE64Decoder.decode(text.toString()));
        revvs_type.getCRLValues().getEncapsulatedCRLValue().add(encapsulateData);
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "EncapsulatedOCSPValue")) {
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        RevocationValuesType revvs_type = null;
        EncapsulatedPKIDataType encapsulateData = null;
        encapsulateData = xades122Factory.createEncapsulatedPKIDataType();
        revvs_type = usigned_props_type.getRevocationValues();
        encapsulateData.setValue(BASE64Decoder.decode(text.toString()));
        revvs_type.getOCSPValues().getEncapsulatedOCSPValue().add(encapsulateData);
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.RevocationValuesType revvs_type = null;
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.EncapsulatedPKIDataType encapsulateData = null;
        encapsulateData = xades132Factory.createEncapsulatedPKIDataType();
        revvs_type = UtilXades132.getRevocationValues(usigned_props_type);
        encapsulateData.setValue(BASE64Decoder.decode(text.toString()));
        revvs_type.getOCSPValues().getEncapsulatedOCSPValue().add(encapsulateData);
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "Issuer")) {
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        CompleteRevocationRefsType comp_rev_refs = usigned_props_type.getCompleteRevocationRefs();
        // Issuer, IssueTime and Number all write to the last CRLRef. An Issuer elsewhere that
        // matches this qName would also land here.
        CRLRefType crlref = (CRLRefType) comp_rev_refs.getCRLRefs().getCRLRef().get(comp_rev_refs.getCRLRefs().getCRLRef().size() - 1);
        crlref.getCRLIdentifier().setIssuer(text.toString());
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType comp_rev_refs = UtilXades132.getCompleteRevocationRefs(usigned_props_type);
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType crlref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) comp_rev_refs.getCRLRefs().getCRLRef().get(comp_rev_refs.getCRLRefs().getCRLRef().size() - 1);
        crlref.getCRLIdentifier().setIssuer(text.toString());
      }
      text = null;
    } else if (qName.equals(this.xadesPrefix + "IssueTime")) {
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        CompleteRevocationRefsType comp_rev_refs = usigned_props_type.getCompleteRevocationRefs();
        CRLRefType crlref = (CRLRefType) comp_rev_refs.getCRLRefs().getCRLRef().get(comp_rev_refs.getCRLRefs().getCRLRef().size() - 1);
        CRLIdentifierType crlident = crlref.getCRLIdentifier();
        try {
          DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
          crlident.setIssueTime(dataTypeFactory.newXMLGregorianCalendar(text.toString().trim()));
          // text is cleared only on success. If the DatatypeFactory fails, the text stays for the
          // next element.
          text = null;
        } catch (DatatypeConfigurationException e) {
          e.printStackTrace();
        }
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType comp_rev_refs = UtilXades132.getCompleteRevocationRefs(usigned_props_type);
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType crlref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) comp_rev_refs.getCRLRefs().getCRLRef().get(comp_rev_refs.getCRLRefs().getCRLRef().size() - 1);
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLIdentifierType crlident = crlref.getCRLIdentifier();
        try {
          DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
          crlident.setIssueTime(dataTypeFactory.newXMLGregorianCalendar(text.toString().trim()));
          text = null;
        } catch (DatatypeConfigurationException e) {
          e.printStackTrace();
        }
      }
    } else if (qName.equals(this.xadesPrefix + "Number")) {
      if (this.xades122) {
        UnsignedSignaturePropertiesType usigned_props_type = ((QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        CompleteRevocationRefsType comp_rev_refs = usigned_props_type.getCompleteRevocationRefs();
        CRLRefType crlref = (CRLRefType) comp_rev_refs.getCRLRefs().getCRLRef().get(comp_rev_refs.getCRLRefs().getCRLRef().size() - 1);
        // The CRL number is parsed as base-10. Whitespace or non-digits throw
        // NumberFormatException.
        crlref.getCRLIdentifier().setNumber(new BigInteger(text.toString()));
      } else {
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.UnsignedSignaturePropertiesType usigned_props_type = ((rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.QualifyingPropertiesType) UtilXMLDSig.getQualifyingProperties(last_sig)).getUnsignedProperties().getUnsignedSignatureProperties();
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CompleteRevocationRefsType comp_rev_refs = UtilXades132.getCompleteRevocationRefs(usigned_props_type);
        rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType crlref = (rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades132.CRLRefType) comp_rev_refs.getCRLRefs().getCRLRef().get(comp_rev_refs.getCRLRefs().getCRLRef().size() - 1);
        crlref.getCRLIdentifier().setNumber(new BigInteger(text.toString()));
      }
      text = null;
    }

    // These two checks call size() and discard the result, so neither has any effect.
    if (collectLevel != 1 && collectLevel > 1 && this.collectors != null) {
      this.collectors.size();
    }
    if (collectLevel != 0 && collectLevel > 0 && this.collectors != null) {
      this.collectors.size();
    }

    String compareQNameToCompareXML = qName;
    int pos;
    // The prefix is removed before the schema lookup. For example "xades:Foo" becomes "Foo".
    if ((pos = qName.indexOf(":")) > 0) {
      compareQNameToCompareXML = qName.substring(pos + 1);
    }
    // An element at collect level 1 that the schema knows but no branch handled. Its collected
    // content is checked for namespace declarations, and the prepared tag is not stored anywhere
    // in this method.
    if (this.collectLevel == 1 && this.isXsdOnlyElement(compareQNameToCompareXML)) {
      try {
        String qNameTagComplete = content.toString();

        log.writeTrace(30, "Encontrado un elemento no tratado del esquema. Lo guardamos para asociarlo al ultimo Signature.");
        log.writeTrace(30, "Encontrado elemento generico: " + compareQNameToCompareXML);
        log.writeTrace(30, "Tag completo = " + qNameTagComplete);

        // Si el primer tag no declara los ns de XAdES y XMLDSig, se los aniadimos
        String firtsTag = qNameTagComplete.substring(0, qNameTagComplete.indexOf(">"));
        // With an empty prefix this builds a default declaration: xmlns="uri". With prefix "xades"
        // it builds xmlns:xades="uri".
        String ns = " xmlns" + ((this.signedDoc.getPrefixXades().equals("")) ? "" : ":") + this.signedDoc.getPrefixXades() + "=\"" + xadesNamespace + "\"";
        if (firtsTag.indexOf(ns) < 0) {
          // replaceFirst treats its replacement as a regex replacement string, so a '$' or '\' in
          // the namespace URI would be read as a group reference.
          qNameTagComplete = qNameTagComplete.replaceFirst(">", ns + ">");
        }
        ns = " xmlns" + ((this.signedDoc.getPrefixXMLSig().equals("")) ? "" : ":") + this.signedDoc.getPrefixXMLSig() + "=\"" + xmlSigNamespace + "\"";
        if (firtsTag.indexOf(ns) < 0) {
          qNameTagComplete = qNameTagComplete.replaceFirst(">", ns + ">");
        }
        log.writeTrace(30, "Tag completo tras el tratamiento de ns = " + qNameTagComplete);
        unmarshaller.setEventHandler(new XMLErrorHandler());
      } catch (Throwable e) {
      }
    }

    // Al cerrar estos elementos no firmados se deja de recoger contenido
    if (qName.equals(this.xadesPrefix + "CompleteCertificateRefs") ||
        qName.equals(this.xadesPrefix + "CompleteRevocationRefs") ||
        qName.equals(this.xadesPrefix + "SigAndRefsTimeStamp") ||
        qName.equals(this.xadesPrefix + "RefsOnlyTimeStamp") ||
        qName.equals(this.xadesPrefix + "CertificateValues") ||
        qName.equals(this.xadesPrefix + "RevocationValues") ||
        qName.equals(this.xadesPrefix + "ArchiveTimeStamp")) {
      // Closing one of these unsigned containers ends collection and drops the buffer. Data
      // collected after this point starts from a fresh buffer.
      collectLevel = 0;
      content = null;
    }
  }
}

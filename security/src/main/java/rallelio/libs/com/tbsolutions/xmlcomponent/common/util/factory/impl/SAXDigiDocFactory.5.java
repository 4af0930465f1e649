package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.impl;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.XMLUtil;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory.DigiDocFactory;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.org.apache.xml.security.exceptions.XMLSecurityException;
import rallelio.libs.org.apache.xml.security.utils.Constants;

public class SAXDigiDocFactory extends DefaultHandler implements DigiDocFactory {
  private Stack elementStack = null;

  private SignedDoc signedDoc = null;

  private StringBuffer content = null;

  private StringBuffer text = null;
  
  private Vector collectors;

  private static Log log = UtilLogs.getLog(SAXDigiDocFactory.class);
  
  private rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.ObjectFactory xmldsigFactory = null;
  
  private Hashtable signatureElementNames = null;
  
  /**
   * The same characters go to text, content and every non-null collector, so nested collectors
   * each gather the full text beneath them.
   */
  public void characters(char[] arg0, int arg1, int arg2) {
    String nuevo = new String(arg0,arg1, arg2);

    if (text != null) {
      text.append(nuevo);
    }

    if (content != null) {
      content.append(nuevo);
    }
    
    if (collectors != null && collectors.size()>0) {
      for (int i=0; i < collectors.size(); i++) {
        if  ((StringBuffer)collectors.get(i) != null) {
          ((StringBuffer)collectors.get(i)).append(nuevo);        
        }
      }
    }    
  }

  public String getXMLPrefix(org.w3c.dom.Document elemento, String xmlns, String namespace) {
    // Stays "" only when no element with this local name exists; "*" matches the name in any
    // namespace.
    String XMLPrefix = ""; //No hemos conseguido ningun prefijo.

    NodeList nodo;

    Node element;

    log.writeTrace(20, "Entrando a getXMLPrefix");

    if ( (nodo = elemento.getElementsByTagNameNS("*", xmlns)) == null) {
      log.writeTrace(30, "No hay ningún nodo");
    }
    else {
      int tamaño = nodo.getLength();
      log.writeTrace(30, "Total firmas: " + tamaño);

      if (tamaño > 0) {

        for (int i = 0; i < tamaño; i++) {
          if ( (element = nodo.item(i)) != null) {
            String ns;

            if ( (ns = element.getPrefix()) == null) {
              // An element without a prefix sets the result to null, not "", so callers can
              // receive null as well as "".
              XMLPrefix = null;
            }
            else {
              XMLPrefix = ns + ":";
            }

            log.writeTrace(30, "Prefijo: " + XMLPrefix);

            // With no namespace filter the loop never returns early, so the result is the prefix
            // of the last element in the list.
            if ( (namespace != null) && ! ("".equals(namespace))) {

              String encontrado = element.getNamespaceURI();
              log.writeTrace(30, "Prefijo: " + encontrado);

              if ( (encontrado != null) &&
                  (encontrado.indexOf(namespace) != -1)) {

                // Returns at the first element whose namespace URI contains the given text, so a
                // partial namespace string matches any URI that includes it.
                return XMLPrefix;
              } //Fin if namespace.indexOf().
          } // fin namespace != null
      }
      else {
        log.writeTrace(30, "Nodo nulo.");
      }
    }
    } // fin tamaño > 0
    }

    log.writeTrace(20, "Saliendo de getXMLPrefix");
    return XMLPrefix;
  }

  /**
   * Obtiene el prefijo de un nodo si lo tiene.
   * @param documento a buscar
   * @param xmlns noda a buscar
   */
  public String getXMLPrefix(String documento, String xmlns) {
    String salida = "";
    int tam = 0;
    // Only a match after index 0 counts, so a document that opens with ":" plus the name is
    // treated as unprefixed. Example: "<ds:Signature" finds ":Signature" at 3, walks back to '<'
    // at 0 and yields "ds:" (positions 1 to 3).
    if ((tam = documento.indexOf(":" + xmlns)) > 0) {
      for (int i = tam; i >= 0; i--) {
        if (documento.substring(i, i + 1).equals("<")) {
          salida = documento.substring(i + 1, tam + 1);
          break;
        }
      }
    }
    else {
      salida = "";
    }
    try {
      // This sets the library-wide xmldsig prefix as a side effect of every call, including
      // resetting it to "" when nothing is found; later signatures created anywhere in the process
      // use it.
      Constants.setSignatureSpecNSprefix(salida);
    }
    catch (XMLSecurityException ex) {
      log.writeTrace(10, "Error estableciendo prefijo xmldsig por defecto");
    }
    log.writeTrace(20, "Prefijo: " + salida);
    return salida;
  }

  public String getXMLPrefix(byte[] documento, String xmlns) {
    // Decodes with the platform default charset, so non-ASCII prefixes depend on the JVM's
    // encoding.
    return getXMLPrefix(new String(documento), xmlns);
  }
  
  private static boolean isSignedPropertiesReference(Document document, String reference) {
    try {
      Node node = null;
      
      // Any exception during the lookup is logged and treated as "not a SignedProperties
      // reference".
      if ( (node = XMLUtil.getNodeById(document,reference)) == null ) {
        return false;
      } else {
        int pos = 0;
        // indexOf returns -1 when there is no colon, so pos is 0 only for unprefixed names;
        // otherwise pos points just past the prefix.
        if ( (pos = node.getNodeName().indexOf(":")+1) != 0) { //Tiene prefijo. 
          if (node.getNodeName().substring(pos).equalsIgnoreCase("SignedProperties")) {
            log.writeTrace(30, "Encontrada referencia a SignedProperties con prefijo, no es un DataFile...");
            return true;
          } else {
            return false;
          }
        } else {
          if ( node.getNodeName().equalsIgnoreCase("SignedProperties")) {
            log.writeTrace(30, "Encontrada referencia a SignedProperties, no es un DataFile...");
            return true;
          } else {
            return false;
          }
        }
      }
      
    } catch (Exception e) {
      log.writeTrace(10, "Error: " + TBSException.getStackTrace(e));
    }
    
    return false;
  }


  
  /**
   * A name counts as schema-only when the xmldsig ObjectFactory has a no-argument create method
   * for it but no class of that name exists in the data package; names in the skip table are never
   * schema-only.
   */
  private boolean isXsdOnlyElement(String name) {
    log.writeTrace(30, "Entrando en isJaxbElement");
    
    if (this.signatureElementNames.get(name) != null)
      return false;
    
    try {
      Method m = xmldsigFactory.getClass().getMethod("create" + name, null);
      String fullElementName = "com.tbsolutions.asf.signatureserver.xades.data." + name;
      
      // getMethod throws rather than returning null, so a missing method is handled by the
      // NoSuchMethodException branch.
      if (m == null)
        return false;
      else {
        log.writeTrace(30, "Existe el metodo create" + name +" luego es un XSD");
        try {
          Class.forName(fullElementName);
          return false;
        } catch (ClassNotFoundException cnfe) {
          log.writeTrace(30, "No existe la clase, luego es un XSD no tratado por digidoc!");
          return true;
        }
      }
    } catch (SecurityException e) {
      return false;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }
  
  /**
   * Must run before isXsdOnlyElement, which reads this table without a null check.
   */
  private void initSkipNames() {
    signatureElementNames = new Hashtable();
    signatureElementNames.put("UnsignedSignatureProperties", Boolean.TRUE);
    signatureElementNames.put("SignatureTimeStamp", Boolean.TRUE);
    signatureElementNames.put("CanonicalizationMethod", Boolean.TRUE);
    signatureElementNames.put("DigestValue", Boolean.TRUE);
    signatureElementNames.put("DigestMethod", Boolean.TRUE);
    signatureElementNames.put("Transform", Boolean.TRUE);
    signatureElementNames.put("Transforms", Boolean.TRUE);
    signatureElementNames.put("SignedSignatureProperties", Boolean.TRUE);
    signatureElementNames.put("SigningTime", Boolean.TRUE);
    signatureElementNames.put("SigningCertificate", Boolean.TRUE);
    signatureElementNames.put("SignatureMethod", Boolean.TRUE);
    signatureElementNames.put("SignerRole", Boolean.TRUE);
  }
  
  /**
   * A prefix seen more than once keeps the namespace of its last occurrence in the vector.
   */
  private static Hashtable toPrefixMap(Vector v) {
    Hashtable h = new Hashtable();
    
    for (int i=0; i < v.size(); i++) {
      ElementPrefixNamespace epns = (ElementPrefixNamespace)v.get(i);
      h.put(epns.getPrefix(), epns.getNameSpace());
    }
    
    return h;
    
  }
  
  public class ElementPrefixNamespace {

    private String prefix;
    private String nameSpace;
    private String element;
    private SAXDigiDocFactory owner;
    
    public ElementPrefixNamespace(String element, String prefix, String namespace) {
      this.element = element;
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
    
    public String toString() {
      return element+":"+prefix+":"+nameSpace;
    }
  }

}

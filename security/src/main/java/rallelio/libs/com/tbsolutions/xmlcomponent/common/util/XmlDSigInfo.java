package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;
import rallelio.libs.com.tbsolutions.xmlcomponent.xmldsig.XMLDSigServer;
import rallelio.libs.org.apache.xpath.XPathAPI;

/**
 * <p>Esta clase encapsula un elemento signature y provee metodos
 * para obtener los parametros mas interesantes de la firma</p>
 */
public class XmlDSigInfo {
	/** Logger */
	private static Log log = UtilLogs.getLog(XmlDSigInfo.class );


	/** Nodo Signature del XMLDSig*/
	private Element signature = null;

	/** id de la firma */
	private String sigId = null;
	
	/** id de los nodos seguros */
	private Vector secureIds = new Vector();
	
	/** nodos seguros */
	private Vector secureNodes = new Vector();
		
	/** id del signatureValue */
	private String valueId = null;
	
	/** Firma */
	private Element value = null;
	
	/**
	 * Signatures whose signed nodes contain this one's Signature or SignatureValue; filled only by
	 * buildTree.
	 */
	private Vector nestedSign = new Vector();

	/**
	 * Este es el prefijo que se usa en la configuracion
	 */
	private String nsPrefix = null;
	
	/**
	 * Constructor with namespace prefix
	 * @param signature
	 * @param nsPrefix
	 * @throws Exception
	 */
	public XmlDSigInfo(Element signature, String nsPrefix) throws Exception {
		this.signature = signature;
		this.nsPrefix = nsPrefix;

		// The id is looked up under four spellings in turn; an absent attribute yields "", so the
		// first non-empty one wins and sigId never stays null.
		sigId = this.signature.getAttribute("id");
		if (sigId == null || "".equals(sigId))
			sigId = this.signature.getAttribute("Id");
		if (sigId == null || "".equals(sigId))
			sigId = this.signature.getAttribute("ID");
		if (sigId == null || "".equals(sigId))
			sigId = this.signature.getAttribute("iD");
		if (sigId == null) sigId = "";

		log.writeTrace(30, "Firma con ID: " + sigId);

		// Obtiene las referencias a otras secciones del documento
		NodeList refs = XPathAPI.selectNodeList(signature,
				nsPrefix + "SignedInfo/" + nsPrefix + "Reference", signature);

		log.writeTrace(30, "Numero de refs: " + refs.getLength());
		for (int i = 0; i < refs.getLength(); i++) {
			
			String uri = ((Element) refs.item(i)).getAttribute("URI");
			Element node = null;
			log.writeTrace(30, "Referencia encontrada: " + uri);
			// A non-empty URI is taken as a same-document reference, so its first character (the
			// '#') is dropped before the id lookup; an empty URI means the whole document is
			// signed.
			if (!"".equals(uri)) {
				uri = uri.substring(1);
				node = (Element) XMLUtil.getNodeById(signature.getOwnerDocument(), uri);
			} else {
				node = signature.getOwnerDocument().getDocumentElement();
			}
			
			// secureIds and secureNodes are filled in step, so index i of each refers to the same
			// Reference; a node may be null when no element has that id.
			secureIds.add(uri);
			secureNodes.add(node);
		}
		
		// Obtiene el SignatureValue
		value = (Element) XPathAPI.selectSingleNode(signature, 
				nsPrefix + "SignatureValue");		
		// Without a SignatureValue, valueId stays null and value stays null.
		if (value == null) {
			log.writeTrace(10,"SignatureValue No encontrado");
			return;
		}
		valueId = value.getAttribute("id");
		
		if (valueId == null || "".equals(valueId))
			valueId = value.getAttribute("Id");
		if (valueId == null || "".equals(valueId))
			valueId = value.getAttribute("ID");
		if (valueId == null || "".equals(valueId))
			valueId = value.getAttribute("iD");
		if (valueId == null) valueId = "";	
		
	}
	
	/**
	 * Constructor without namespace prefix
	 * @param signature
	 * @throws java.lang.Exception
	 */
	public XmlDSigInfo(Element signature) throws Exception {
		this.signature = signature;

		sigId = this.signature.getAttribute("id");
		if (sigId == null || "".equals(sigId))
			sigId = this.signature.getAttribute("Id");
		if (sigId == null || "".equals(sigId))
			sigId = this.signature.getAttribute("ID");
		if (sigId == null || "".equals(sigId))
			sigId = this.signature.getAttribute("iD");
		if (sigId == null) sigId = "";

		log.writeTrace(30, "Firma con ID: " + sigId);

		// Obtiene las referencias a otras secciones del documento
		// Con el prefijo vacio (el de por defecto) los nodos van en el espacio de nombres por
		// defecto, que una ruta sin prefijo no encuentra: se buscan por nombre local.
		String refPrefix = XMLDSigServer.getPREFIX();
		NodeList refs = (refPrefix != null && !"".equals(refPrefix))
				? XPathAPI.selectNodeList(signature, refPrefix + ":SignedInfo/" + refPrefix + ":Reference")
				: XPathAPI.selectNodeList(signature, "*[local-name()='SignedInfo']/*[local-name()='Reference']");

		log.writeTrace(30, "Numero de refs: " + refs.getLength());
		for (int i = 0; i < refs.getLength(); i++) {
			
			String uri = ((Element) refs.item(i)).getAttribute("URI");
			Element node = null;
			log.writeTrace(30, "Referencia encontrada: " + uri);
			if (!"".equals(uri)) {
				uri = uri.substring(1);
				node = (Element) XMLUtil.getNodeById(signature.getOwnerDocument(), uri);
			} else {
				node = signature.getOwnerDocument().getDocumentElement();
			}
			
			secureIds.add(uri);
			secureNodes.add(node);
		}
		
		String prefix = null;
		// Obtiene el SignatureValue
		if ((prefix = XMLDSigServer.getPREFIX()) != null && !"".equals(prefix))
			value = (Element) XPathAPI.selectSingleNode(signature, prefix + ":SignatureValue");
		else
			value = (Element) XPathAPI.selectSingleNode(signature, "*[local-name()='SignatureValue']");
			
		if (value == null) {
			log.writeTrace(10,"SignatureValue No encontrado");
			return;
		}
		valueId = value.getAttribute("id");
		
		if (valueId == null || "".equals(valueId))
			valueId = value.getAttribute("Id");
		if (valueId == null || "".equals(valueId))
			valueId = value.getAttribute("ID");
		if (valueId == null || "".equals(valueId))
			valueId = value.getAttribute("iD");
		if (valueId == null) valueId = "";	
		
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("Id " + sigId + "\n");
		
		sb.append(secureIds + "\n");
		
		sb.append(valueId + "\n");
		
		return sb.toString();
	}
	
	/**
	 * Devuelve true si la firma representada por esta clase es padre
	 * (certifica la autenticidad de) otra firma
	 * @param son 
	 * @return boolean 
	 */
	public boolean isParentOf(XmlDSigInfo son) {
		// Parenthood means one of this signature's referenced nodes contains the other's Signature
		// or its SignatureValue element; null nodes from unresolved ids are skipped.
		Element elemSignature = son.getSignature();
		Element elemValue = son.getValue();
		
		for (int i = 0; i < secureNodes.size(); i ++) {
			Element elem = (Element)secureNodes.get(i);
			
			if (elem == null) continue;
				
			if (XMLUtil.isNodeContained(elemSignature, elem)) {
				return true;
			}
			if (XMLUtil.isNodeContained(elemValue, elem)) {
				return true;
			}
			
		}
		
		return false;
	}
	
	/**
	 * Construye el arbol de firmas
	 * @param elements Vector con todos los elementos Signature existentes
	 * en un xmlDSig
	 * @return Vector Vector con los nodos base (sin padre) 
	 */
	public static Vector buildTree(XmlDSigInfo[] elements) {
		// Signatures are placed one at a time: first it adopts any current roots it signs, then it
		// is hung under the first root or already-placed child that signs it, and only if neither
		// matches it becomes a root itself.
		Vector roots = new Vector();
		Vector allSigs = new Vector();		
		
		for (int i = 0; i < elements.length; i++) {
			boolean isRoot = true;

			// Buscando hijos entre roots
			for (int j = 0; j < roots.size(); j++) {
				XmlDSigInfo parent = (XmlDSigInfo) roots.get(j);
				
				if (elements[i].isParentOf(parent)) {
					elements[i].getNestedSign().add(parent);
					// Removing inside the index loop shifts later roots down by one, so the index
					// is stepped back to check the root that moves into this position.
					roots.remove(parent);				
					j--;
				}
			}
			// Buscando comoprobando si es hijo de roots
			for (int j = 0; j < roots.size(); j++) {
				XmlDSigInfo parent = (XmlDSigInfo) roots.get(j);
				if (parent.isParentOf(elements[i])) {
					parent.getNestedSign().add(elements[i]);
					// allSigs holds every signature placed as a child, letting deeper signatures
					// attach below them; adopted former roots are not added here.
					allSigs.add(elements[i]);
					isRoot = false;					
					break;									
				}
			}			
			// Buscando comoprobando si es hijo de AllSigs
			for (int j = 0; j < allSigs.size(); j++) {
				XmlDSigInfo parent = (XmlDSigInfo) allSigs.get(j);
				if (parent.isParentOf(elements[i])) {
					parent.getNestedSign().add(elements[i]);
					allSigs.add(elements[i]);
					isRoot = false;					
					break;									
				}
			}
			
			if (isRoot) {
				roots.add(elements[i]);
			} 	
		}		
		return roots;
	}


	/**
	 * @return
	 */
	public Vector getNestedSign() {
		// Returns the live vector, so callers' changes alter the tree itself.
		return nestedSign;
	}

	/**
	 * @return
	 */
	public Vector getSecureIds() {
		return secureIds;
	}

	/**
	 * @return
	 */
	public Vector getSecureNodes() {
		return secureNodes;
	}

	/**
	 * @return
	 */
	public String getSigId() {
		return sigId;
	}

	/**
	 * @return
	 */
	public Element getSignature() {
		return signature;
	}

	/**
	 * @return
	 */
	public Element getValue() {
		return value;
	}

	/**
	 * @return
	 */
	public String getValueId() {
		return valueId;
	}

}

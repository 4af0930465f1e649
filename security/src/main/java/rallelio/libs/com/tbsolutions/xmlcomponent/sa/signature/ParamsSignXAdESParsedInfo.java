package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

import org.w3c.dom.Node;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;

/**
 * XAdES signing parameters together with an already parsed signed document.
 */
public class ParamsSignXAdESParsedInfo extends ParamsSignXAdESInfo {
    /**
     * The parsed signed document.
     */
    private SignedDoc signedDoc = null;
    
    /**
     * To reference the parent node where to insert the computed signature.
     */
    private Node[] parentNodeToInsert = null;
    
    /**
     * Constructor.
     */
    public ParamsSignXAdESParsedInfo(){
    }
    
    /**
     * Gets the parsed SignedDoc object.
     * @return The SignedDoc object parsed.
     */
    public SignedDoc getSignedDoc(){
        // This returns the same field as getSignedDocObject, and the setters are interchangeable
        // too. Both accessor styles are kept for callers that expect either name.
        return signedDoc;
    }
    
    /**
     * Sets the parsed SignedDoc object.
     * @param signedDoc The signedDoc object parsed
     */    
    public void setSignedDoc(SignedDoc signedDoc){
        this.signedDoc = signedDoc;
    }
    
    /**
     * Gets the parsed SignedDoc object.
     * @return The SignedDoc object parsed.
     */
    public SignedDoc getSignedDocObject(){
        return signedDoc;
    }
    
    /**
     * Sets the parsed SignedDoc object.
     * @param signedDoc The signedDoc object parsed
     */    
    public void setSignedDocObject(SignedDoc signedDoc){
        this.signedDoc = signedDoc;
    }
    
    /**
     * These nodes are stored and returned as the same array. The plain and Object accessors share
     * one field.
     */
    public Node[] getParentNodeToInsert(){
        return parentNodeToInsert;
    }
    
    public void setParentNodeToInsert(Node[] parentNodeToInsert){
        this.parentNodeToInsert = parentNodeToInsert;
    }
    
    public Node[] getParentNodeToInsertObject(){
        return parentNodeToInsert;
    }
    
    public void setParentNodeToInsertObject(Node[] parentNodeToInsert){
        this.parentNodeToInsert = parentNodeToInsert;
    }
}

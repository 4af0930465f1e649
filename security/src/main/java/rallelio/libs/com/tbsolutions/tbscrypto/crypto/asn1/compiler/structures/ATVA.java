/*
 * Holds an attribute type OID, its value and the name of its string encoding.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.AttributeValue;

/**
 * AttributeTypeAndValue: tipo (OID) y valor, con la etiqueta de tipo de cadena del valor.
 */
public class ATVA
{
    private final String type;
    private final Object valor;
    private final String codificacion;
    private boolean isAttributeTypeAndValue;

    public ATVA(String type, AttributeValue value)
    {
        // Takes the decoded valor when present and otherwise the raw derValue, so an
        // AttributeValue with both null stores a null value.
        this(type, value.valor != null ? value.valor : value.derValue, value.codificacion);
    }

    public ATVA(String type, Object valor, String codificacion)
    {
        this.type = type;
        this.valor = valor;
        this.codificacion = codificacion;
    }

    /**
     * The flag defaults to false until it is set here.
     */
    public void setIsAttributeTypeAndValue(boolean isAttributeTypeAndValue)
    {
        this.isAttributeTypeAndValue = isAttributeTypeAndValue;
    }
}

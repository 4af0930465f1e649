package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.signers;

import java.util.Comparator;

/**
 * Atributo que SignerInfo.getEncoded(ArrayList) no codifica: con un número de elementos a
 * quitar mayor que 0, los atributos de ese tipo se ordenan con el comparador y se omiten
 * los últimos de la lista ordenada; si no, se codifican todos.
 */
public class AttributesToExcludeInSignerInfoEncode {

    private String oid;
    /**
     * For example, 2 with five attributes of this oid keeps the first three in comparator order. A
     * value of 0 or less keeps all of them.
     */
    private int numberOfElementsToRemoveInAttribute;
    /**
     * Decides which attributes end up last and are therefore left out.
     */
    private Comparator objComparator;

    public AttributesToExcludeInSignerInfoEncode(String oid, int numberOfElementsToRemoveInAttribute,
                                                 Comparator objComparator) {
        this.oid = oid;
        this.numberOfElementsToRemoveInAttribute = numberOfElementsToRemoveInAttribute;
        this.objComparator = objComparator;
    }

    public String getOid() {
        return oid;
    }

    public int getNumberOfElementsToRemoveInAttribute() {
        return numberOfElementsToRemoveInAttribute;
    }

    public Comparator getObjComparator() {
        return objComparator;
    }
}

/*
 * Holds the two strings given to the constructor; the class has no getters and no encoder, so the
 * values are only stored.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

/**
 * EDIPartyName de GeneralName: nameAssigner (opcional) y partyName.
 */
public class EDIPartyName
{
    private final String nameAssigner;
    private final String partyName;

    public EDIPartyName(String nameAssigner, String partyName)
    {
        this.nameAssigner = nameAssigner;
        this.partyName = partyName;
    }
}

/*
 * Encodes one Target choice: targetCert takes precedence over targetGroup, which takes precedence
 * over targetName, and only the chosen field is written. The choice is wrapped in a constructed
 * context tag [0], [1] or [2] whose length is measured from ini.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Target de TargetingInformation: CHOICE { targetName [0] GeneralName,
 * targetGroup [1] GeneralName, targetCert [2] TargetCert }.
 */
public class Target
{
    protected GeneralName targetName;
    private GeneralName targetGroup;
    private Target targetCert;

    public void setTargetName(GeneralName targetName)
    {
        this.targetName = targetName;
    }

    public void setTargetGroup(GeneralName targetGroup)
    {
        this.targetGroup = targetGroup;
    }

    public void setTargetCert(Target targetCert)
    {
        this.targetCert = targetCert;
    }

    public void encode(OutputStream os) throws IOException
    {
        int ini = ((BAOSInvertido) os).size();
        int etiqueta;
        if (targetCert != null)
        {
            ((TargetCert) targetCert).encodeContent(os);
            etiqueta = 2;
        }
        else if (targetGroup != null)
        {
            targetGroup.encode(os);
            etiqueta = 1;
        }
        else
        {
            targetName.encode(os);
            etiqueta = 0;
        }
        DerCoder.longitud(((BAOSInvertido) os).size() - ini, os);
        DerCoder.etiqueta(etiqueta, 0x80, true, os);
    }
}

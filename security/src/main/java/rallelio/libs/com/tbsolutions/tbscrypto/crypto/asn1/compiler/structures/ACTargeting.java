/*
 * Encodes the TargetingInformation extension value as a SEQUENCE whose elements are one SEQUENCE
 * of Target per inner Vector. The constructor marks the extension critical through V3Extension.
 * encodeValue writes groups and targets last to first because the stream prepends.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Extensión TargetingInformation de los certificados de atributo: SEQUENCE OF Targets,
 * Targets ::= SEQUENCE OF Target. Es siempre crítica (RFC 5755).
 */
public class ACTargeting extends V3Extension
{
    public static final String oid = "2.5.29.55";

    private final Vector<Vector<Target>> targets;

    public ACTargeting(Vector<Vector<Target>> targets)
    {
        super(oid, true);
        this.targets = targets;
    }

    protected void encodeValue(OutputStream os) throws IOException
    {
        BAOSInvertido b = (BAOSInvertido) os;
        int ini = b.size();
        for (int i = targets.size() - 1; i >= 0; i--)
        {
            Vector<Target> grupo = targets.elementAt(i);
            // Each group gets its own start mark, so its SEQUENCE length counts only its targets.
            // An empty group becomes 30 00.
            int iniGrupo = b.size();
            for (int j = grupo.size() - 1; j >= 0; j--)
                grupo.elementAt(j).encode(os);
            DerCoder.encodeSEQ(b.size() - iniGrupo, os);
        }
        DerCoder.encodeSEQ(b.size() - ini, os);
    }
}

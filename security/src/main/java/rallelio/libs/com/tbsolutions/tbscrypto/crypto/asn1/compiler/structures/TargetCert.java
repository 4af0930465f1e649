package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.IssuerSerial;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;

/**
 * TargetCert ::= SEQUENCE { targetCertificate IssuerSerial, targetName GeneralName OPTIONAL,
 * certDigestInfo ObjectDigestInfo OPTIONAL }.
 */
public class TargetCert extends Target
{
    private final IssuerSerial targetCertificate;
    /** Contenido de ObjectDigestInfo, sin la cabecera SEQUENCE. */
    private byte[] objectDigestInfo;

    public TargetCert(IssuerSerial targetCertificate)
    {
        this.targetCertificate = targetCertificate;
    }

    public void setObjectDigestInfo(byte[] objectDigestInfo)
    {
        this.objectDigestInfo = objectDigestInfo;
    }

    /** Escribe los campos de TargetCert sin la cabecera, que pone Target con su etiqueta [2]. */
    void encodeContent(OutputStream os) throws IOException
    {
        // Written in reverse: digest info, then targetName, then targetCertificate, so
        // targetCertificate comes first. objectDigestInfo gets its SEQUENCE header here.
        if (objectDigestInfo != null)
        {
            os.write(objectDigestInfo);
            DerCoder.encodeSEQ(objectDigestInfo.length, os);
        }
        // targetName is the field inherited from Target.
        if (targetName != null)
            targetName.encode(os);
        targetCertificate.encode(os);
    }
}

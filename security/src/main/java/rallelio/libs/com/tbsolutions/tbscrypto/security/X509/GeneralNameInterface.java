package rallelio.libs.com.tbsolutions.tbscrypto.security.X509;

/**
 * Forma concreta de un GeneralName (X.509): OtherName, X500Name.
 */
public interface GeneralNameInterface
{
    /** Número de etiqueta de la alternativa de GeneralName (0 otherName, 4 directoryName, ...). */
    int getType();
}

package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/** Clase padre de las clases de recipientInfo:
 * KeyTransRecipientInfo y KeyAgreeRecipientInfo
 */

public abstract class RecipientInfo {

  /** Escribe el contenido del objeto en el formato de codificación DER.
   *
   * @throws IOException Cualquier error ocurrido al codificar el objeto.
   * @return byte[] la codificación en formato DER de este objeto.
   */
  public abstract byte[] getEncoded() throws IOException;

  /** Escribe el contenido del objeto en el recipiente de datos
   * que se facilita en formato de codificación DER.
   *
   * @param os OutputStream con el flujo de salida en el que se
   *           escribirá la codificación en formato DER de este objeto.
   * @see    getEncoded
   * @throws IOException Cualquier error ocurrido al codificar el objeto.
   */
  public abstract void encode(OutputStream os) throws IOException;

  /** Obtiene la versión del objeto */
  public abstract BigInteger getVersion();
}

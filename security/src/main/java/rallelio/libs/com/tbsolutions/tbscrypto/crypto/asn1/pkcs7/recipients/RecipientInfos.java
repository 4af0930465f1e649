package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.recipients;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs7.IssuerAndSerialNumber;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/** Clase que encapsula un vector con los destinatarios (RecipientInfo)
 */

public class RecipientInfos {

  private java.util.Vector recipientInfos =
    new java.util.Vector(20);

  /** Referencia al Log de la clase */
  protected static Log log =
    Util.getLog(RecipientInfos.class);

  /** Constructor del objeto RecipientInfos
   * Sin argumentos */
  public RecipientInfos() {
  }

  /** Borra todos los RecipientInfo de la lista */
  public void removeAllRecipientInfos() {
    recipientInfos.clear();
  }

  /** Devuelve un objeto Enumeration con la lista de RecipientInfo
   * @return
   * Enumeration con el vector de RecipientInfo */
  public Enumeration listRecipientInfos() {
    return recipientInfos.elements();
  }

  /** Comprueba si hay algún RecipientInfo en la lista
   * @return
   * boolean true si hay algún RecipientInfo en la lista, false si no */
  public boolean hasRecipientInfos() {
    if ((recipientInfos != null) && !recipientInfos.isEmpty()) {
      return true;
    }
    else {
      return false;
    }
  }

  /** Devuelve la cantidad de destinatarios de los que hay RecipientInfo
   * @return
   * int con la cantidad de destinatarios */
  public int countRecipientInfos() {
    return recipientInfos.size();
  }

  /** Se establece la lista de RecipientInfo
   * @param recipientInfos vector con los RecipientInfo */
  public void setRecipientInfos(Vector recipientInfos) {
    this.recipientInfos = recipientInfos;
  }

  /** Añade un RecipientInfo a la lista
   * @param recipientInfo objeto de tipo RecipientInfo */
  public void addRecipientInfo(RecipientInfo recipientInfo) {
    recipientInfos.addElement(recipientInfo);
    log.writeTrace(30, "RecipientInfo añadido");
  }

  /** Devuelve un RecipientInfo de la lista a través de su posición
   * @param index posición en la lista
   * @return
   * RecipientInfo correspondiente a la posición especificada */
  public RecipientInfo getRecipientInfo(int index) {
    RecipientInfo recipInfo = null;

    // Si la lista existe y hay dentro de ella algún RecipientInfo
    if (recipientInfos != null && index >= 0 &&
      index < recipientInfos.size()) {
      recipInfo = (RecipientInfo)recipientInfos.elementAt(index);
    }
    return recipInfo;
  }

  /** Devuelve un RecipientInfo de la lista a través del
   *  IssuerAndSerialNumber al que corresponde
   * @param issuerAndSerialNumber Issuer y SerialNumber del recipiente
   * @return
   * RecipientInfo con los datos de ese Issuer y Serialnumber */
  public RecipientInfo getRecipientInfo(
    IssuerAndSerialNumber issuerAndSerialNumber) {

    // Se busca la posición del RecipientInfo con el Issuer y SerialNumber
    int index = findPosition(issuerAndSerialNumber, null);
    RecipientInfo recipInfo = null;

    log.writeTrace(30, "Posición de RecipientInfo: " + index);

    // Si hay algún recipiente
    if (index != -1) {
      recipInfo = (RecipientInfo)recipientInfos.elementAt(index);
    }
    return recipInfo;
  }

  /** Devuelve un RecipientInfo de la lista a través del
   * SubjectKeyIdentifier al que corresponde
   * @param identifier Identificador del RecipientInfo en bytes
   * @return
   * RecipientInfo con los datos del que coincide con el parametro identifier */
  public RecipientInfo getRecipientInfo(byte[] identifier) {

    // Se busca la posición del RecipientInfo con la SubjectKeyIdentifier
    int index = findPosition(null, identifier);
    RecipientInfo recipInfo = null;

    log.writeTrace(30, "Posición de RecipientInfo: " + index);

    // Si hay algún recipiente
    if (index != -1) {
      recipInfo = (RecipientInfo)recipientInfos.elementAt(index);
    }
    return recipInfo;
  }

  /** Devuelve un RecipientInfo de la lista a través del
   * KEKIdentifier al que corresponde
   * @param kekid identificador de la clave
   * @return
   * RecipientInfo con los datos del que coincide con el parametro kekid */
  public RecipientInfo getRecipientInfo(KEKIdentifier kekid) {

    // Se busca la posición del RecipientInfo con la KEKIdentifier
    int index = findKekPosition(kekid);
    RecipientInfo recipInfo = null;

    log.writeTrace(30, "Posición de RecipientInfo: " + index);

    // Si hay algún recipiente
    if (index != -1) {
      recipInfo = (RecipientInfo)recipientInfos.elementAt(index);
    }
    return recipInfo;
  }

  /** Borra de la lista el RecipientInfo con el Issuer y SerialNumber que se le facilita
   * @param sid IssuerAndSerialNumber del RecipientInfo a borrar
   * @return
   * boolean true si lo ha borrado, false si no ha borrado nada de la lista */
  public boolean removeRecipientInfo(IssuerAndSerialNumber sid) {

    // Se busca la posición del RecipientInfo con la IssuerAndSerialNumber
    int index = findPosition(sid, null);

    // Si se encuentra en alguna posición
    if (index != -1) {
      // Se borra el RecipientInfo en esa posición
      recipientInfos.removeElementAt(index);
      log.writeTrace(20, "RecipientInfo borrado");
      return true;
    }
    else {
      return false;
    }
  }

  /** Borra de la lista el RecipientInfo con el SubjectKeyIdentifier que se le
   * facilita (se toma el RecipientInfo de la lista en la posición donde se
   * encuentre con identifier)
   * @param identifier SubjectKeyIdentifier del RecipientInfo a borrar
   * @return
   * boolean true si lo ha borrado, false si no ha borrado nada de la lista */
  public boolean removeRecipientInfo(byte[] identifier) {

    // Se busca la posición del RecipientInfo con la SubjectKeyIdentifier
    int index = findPosition(null, identifier);

    // Si se encuentra en alguna posición
    if (index != -1) {
      // Se borra el RecipientInfo en esa posición
      recipientInfos.removeElementAt(index);
      log.writeTrace(20, "RecipientInfo borrado");
      return true;
    }
    else {
      return false;
    }
  }

  /** Busca el datoIdentificativo en el vector de recipients de la posición de un recipient.
   * @param kekId identificador de la clave de sesión o del recipiente
   * @return
   * int con el número de la posición del RecipientInfo en el vector */
  private int findKekPosition(KEKIdentifier kekId) {
    int position = -1;

    // Si no existen RecipientInfos se devuelve un error (-1)
    if (this.recipientInfos == null) {
      log.writeTrace(10, "RecipientInfos es nulo");
      return -1;
    }

    // Se obtiene el tamaño del Vector de RecipientInfos
    int numberReceipts = recipientInfos.size();

    // Se recorre el vector de RecipientInfos hasta que se encuentra el RecipientInfo
    // correspondiente con el kekId indicado
    for (int i = 0; i < numberReceipts; i++){
      RecipientInfo tmprecipientInformation =
        (RecipientInfo)recipientInfos.elementAt(i);

      // Si es una instancia de la clase KEKRecipientInfo
      if (tmprecipientInformation instanceof KEKRecipientInfo) {
        // Se casa el recipiente con el tipo
        KEKRecipientInfo ki = (KEKRecipientInfo)tmprecipientInformation;
        // Se comprueba si el identificador coincide con el kekId especificado
        if (ki.getKekid().equals(kekId)){
          return i; // Se devuelve la posición del recipiente
        }
      }
    }
    return position;
  }

  /** Busca el IssuerAndSerialNumber o el SubjectKeyIdentifier en
   * el vector de recipients y devuelve la posición de un recipient.
   * @param sid IssuerAndSerialNumber del recipiente
   * @param keyId identificador del recipiente
   * @return
   * int con la posición del RecipientInfo con el IssuerAndSerialNumber (sid)
   * o el identificador (keyId) que se facilitan */
  private int findPosition(IssuerAndSerialNumber sid, byte[] keyId) {
    log.writeTrace(30, "Entrando en positionRecipientInfo...");

    // Si no existen RecipientInfos se devuelve un error (-1)
    if (this.recipientInfos == null) {
      log.writeTrace(10, "RecipientInfos es nulo");
      return -1;
    }

    // Si no se recibe ningún identificador se devuelve un error (-1)
    if (!(keyId != null && keyId.length > 0) && sid == null) {
      log.writeTrace(10,
        "ERROR buscando RecipientInfo en el vector de RecipientInfos, el identificador de " +
        "recipiente es nulo");
      return -1;
    }

    // Se obtiene el tamaño del Vector de RecipientInfos
    int sizeRecipientInfos = recipientInfos.size();

    // Se recorre el vector de RecipientInfos hasta que se encuentra el RecipientInfo
    // correspondiente con el KeyId indicado
    for (int i = 0; i < sizeRecipientInfos; i++){
      RecipientInfo recipientInfo = (RecipientInfo)recipientInfos.elementAt(i);

      // Si es una instancia de la clase KeyTransRecipientInfo
      // es un RecipientInfo del tipo de "Key Transport"
      if (recipientInfo instanceof KeyTransRecipientInfo) {
        log.writeTrace(30, "recipientInfo es de tipo KeyTransRecipientInfo");

        // Se casa el recipiente con el tipo
        KeyTransRecipientInfo kirecipientInfo =
          (KeyTransRecipientInfo)recipientInfo;

        if (sid != null) {
          // Se obtiene el identificador del recipiente
          IssuerAndSerialNumber idCertRecipientInfo =
            kirecipientInfo.getIssuerAndSerialNumber();
          // Se comprueba si el identificador coincide con el previsto
          if (idCertRecipientInfo != null && sid.equals(idCertRecipientInfo)){
            // Se devuelve la posición del recipiente
            return i;
          }
          log.writeTrace(30,
            "idCert e idCertRecipientInfo no coinciden");
        }
        else {
          // Se obtiene el identificador de RecipientInfo
          byte[] subjectKeyIdentifierDest =
            kirecipientInfo.getkeyIdentifier();

          // Se comprueba si el identificador coincide con el previsto
          if (keyId != null && keyId.length > 0) {
            if (subjectKeyIdentifierDest != null &&
                subjectKeyIdentifierDest.length > 0) {
              if (Util.equalsBlock(subjectKeyIdentifierDest, keyId)) {
                // Se devuelve la posición del recipiente
                return i;
              }
            }
          }
        }
      }

      // Si es una instancia de la clase KeyAgreeRecipientInfo
      // es un RecipientInfo del tipo de "Key Agreement"
      else if (recipientInfo instanceof KeyAgreeRecipientInfo) {
        log.writeTrace(30, "recipientInfo es de tipo KeyAgreeRecipientInfo");

        // Se casa el recipiente con el tipo
        KeyAgreeRecipientInfo kaRecipientInfo =
          (KeyAgreeRecipientInfo)recipientInfo;

        RecipientEncryptedKey rek;

        for (int j = 0; j < kaRecipientInfo.getRecipientEncryptedKeys().
             size(); j++) {
          rek = (RecipientEncryptedKey)
            kaRecipientInfo.getRecipientEncryptedKeys().elementAt(j);
          KeyAgreeRecipientIdentifier aRid =
            rek.getRid();

          if (sid != null) {
            if (aRid.getIssuerAndSerialNumber() != null &&
                aRid.getIssuerAndSerialNumber().equals(sid)) {
              return i;
            }
          }
          else {
            // Se compara el SubjectKeyIdentifier del RecipientKeyIdentifier
            if (keyId != null && aRid.getRKeyId() != null &&
                aRid.getRKeyId().getSubjectKeyIdentifier() != null &&
                Util.equalsBlock(aRid.getRKeyId().getSubjectKeyIdentifier(), keyId)) {
              return i;
            }
          }
        }
      }
      log.writeTrace(30, "Tipo de instancia de recipientInfo desconocida");
    }

    return -1;
  }

  /** Codifica la lista de RecipientInfo y los añade al OutputStream
   * en un SET
   * @param os BAOSInvertido en el que se añadirá el RecipientInfos codificado
   * @throws IOException */
  public void encode(OutputStream os) throws IOException {
    int di = ((BAOSInvertido)os).size();
    for (int i = (recipientInfos.size() - 1); i >= 0; i--) {
      ((RecipientInfo)recipientInfos.elementAt(i)).encode(os);
    }
    DerCoder.encodeSET(((BAOSInvertido)os).size() - di, os);
  }
}

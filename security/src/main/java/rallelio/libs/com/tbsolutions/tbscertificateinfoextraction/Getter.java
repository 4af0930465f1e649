package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction;

import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
 * Interfaz que debe ser implementada por cualquier clase para obtener un 
 * campo de un certificado.
 */
public interface Getter {

	/**
	 * Obtiene un campo dado el nombre del campo
	 * @param objetoActual el objeto en el que se está efectuando la búsqueda
	 * @param nombreCampo nombre del campo a buscar
	 * @param restoNombres nombre que represena el resto de campos a buscar
	 * @return el objeto obtenido
	 */
	Object next(Object objetoActual, String nombreCampo, StringTokenizer restoNombres);

	/**
	 * Obtiene el valor de un campo. Según el getter que lo obtenga puede
	 * tener un formato distinto
	 * @param objeto objeto al que pedir el valor
	 * @return el valor formateado
	 */
	String[] end(Object objeto);

	/**
	 * Obtiene una extensión de un certificado
	 * @param cert certificado del que sacar la extensión
	 * @param oidExtension OID de la extensión a obtener
	 * @return la extensión obtenida
	 */
	Object extractExtension(X509Certificate cert, String oidExtension);
}

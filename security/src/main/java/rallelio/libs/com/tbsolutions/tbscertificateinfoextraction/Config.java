package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction;

/**
 * Interfaz que debe ser implementada por cualquier tipo de configuración
 * que se pueda adoptar por la clase Extractor
 */
public interface Config {

	/**
	 * Obtiene un objeto capaz de obtener un campo.
	 * @param currentType el tipo en el que se encuentra el campo a obtener
	 * @return el objeto que nos permitirá obtener el siguiente campo
	 */
	Getter getGetter(String currentType);

	/**
	 * Obtiene el nombre del método a invocar correspondiente a un campo
	 * @param field nombre del campo
	 * @return nombre del método correspondiente a field
	 */
	String getRefField(String field);

	/**
	 * Dado un tipo padre y el nombre de un campo que éste tiene, 
	 * obtiene el tipo en el que se encuentra el campo buscado
	 * @param parentType el tipo padre
	 * @param field el nombre del campo 
	 * @return el tipo en el que se encuentra el campo buscado
	 */
	String getSubType(String parentType,String field);

}

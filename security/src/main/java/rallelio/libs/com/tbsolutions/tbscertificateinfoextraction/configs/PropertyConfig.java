package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.configs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import jfactory.util.Propiedades;

import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.Config;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.Getter;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.TBSException;

/**
 * Configuración para la clase Extractor basada en un fichero de
 * propiedades
 */
public class PropertyConfig implements Config {

	/**
	 * Log de la clase.
	 */
	private static Log log = Util.getLog(PropertyConfig.class);
	/**
	 * Keys have the form PACKAGE_PREFIX + configName + kind + name. For example, with "asf" the
	 * getter for DN is read from
	 * "rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.asf.getter.DN".
	 */
	private static String PACKAGE_PREFIX = "rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.";
	private static String GETTER_KEY = ".getter.";
	private static String REFFIELD_KEY = ".reffield.";
	private static String TYPES_KEY = ".types.";
	private Propiedades properties;
	private String configName;
	private Hashtable getters;
	
	/**
	 * Constructor de la clase por defecto. 
	 * Usa el fichero "/propertyFiles/patterns.properties" por defecto con la configuración asf.
	 */
	public PropertyConfig(){
		this("/propertyFiles/patterns.properties","asf");
	}

	/**
	 * Constructor de la clase. Busca el path del fichero de propiedades en relación
	 * con el directorio de recursos.
	 * @param filePath path del fichero de propiedades
	 * @param configName nombre de la configuración que se utilizará
	 */
	public PropertyConfig(String filePath, String configName){
		log.writeTrace(20,"Cargando configuracion de "+configName+" desde el fichero "+filePath);
		// A missing resource leaves the stream null. Only an IOException from load is caught and
		// logged, and the object is still built with whatever properties were loaded.
		InputStream inputStream = getClass().getResourceAsStream(filePath);
		properties = new Propiedades();
		try{
			properties.load(inputStream);
		}
		catch(IOException e){
			log.writeTrace(10,"Error Cargando el fichero: "+e.getMessage());
			log.writeTrace(20,TBSException.getStackTrace(e));
		}
		this.configName=configName;
	}
	
	/**
	 * Obtiene un objeto capaz de obtener un campo.
	 * @param currentType el tipo en el que se encuentra el campo a obtener
	 * @return el objeto que nos permitirá obtener el siguiente campo
	 */
	public Getter getGetter(String currentType){
		log.writeTrace(20,"Buscando getter de: "+currentType);
		if (currentType==null) {
			return null;
		}
		// Getter instances are created lazily and cached per type, so each class is instantiated
		// once per PropertyConfig. A type that is not configured returns null and is not cached.
		if (getters==null) {
			getters=new Hashtable();
		}
		if (getters.get(currentType)!=null) {
			return (Getter) getters.get(currentType);
		}
		String prop=PACKAGE_PREFIX+configName+GETTER_KEY+currentType;
		String getterName = properties.getProperty(prop);
		try{
			if (getterName ==null) {
				return null;
			}
			// The class named in the property must be public, have a no-argument constructor and
			// implement Getter. A class that does not implement Getter fails on the cast with
			// ClassCastException, which is not caught.
			Class gclass = Class.forName(getterName);
			Getter g=(Getter)gclass.newInstance();
			getters.put(currentType,g);
			return g;
		}
		catch(ClassNotFoundException e){
			log.writeTrace(10,"No se ha encontrado la clase: "+e.getMessage());
			log.writeTrace(20,TBSException.getStackTrace(e));
			return null;
		}
		catch(InstantiationException e){
			log.writeTrace(10,"la clase no es un getter: "+e.getMessage());
			log.writeTrace(20,TBSException.getStackTrace(e));
			return null;
		}
		catch(IllegalAccessException e){
			log.writeTrace(10,"No se ha encontrado la clase: "+e.getMessage());
			log.writeTrace(20,TBSException.getStackTrace(e));
			return null;
		}
	}

	/**
	 * Obtiene el nombre del método a invocar correspondiente a un campo
	 * @param field nombre del campo
	 * @return nombre del método correspondiente a field
	 */
	public  String getRefField(String field){

		return properties.getProperty(PACKAGE_PREFIX+configName+REFFIELD_KEY+field);	
	}

	/**
	 * Dado un tipo padre y el nombre de un campo que éste tiene, 
	 * obtiene el tipo en el que se encuentra el campo buscado
	 * @param parentType el tipo padre
	 * @param field el nombre del campo 
	 * @return el tipo en el que se encuentra el campo buscado
	 */
	public String getSubType(String parentType,String field){
		// Top-level fields use "-" as the parent type, and extensions use "Extension". For
		// example, the key for a subject is "...asf.types.-.Subject".
		return properties.getProperty(PACKAGE_PREFIX+configName+TYPES_KEY+parentType+"."+field);	
	}


}

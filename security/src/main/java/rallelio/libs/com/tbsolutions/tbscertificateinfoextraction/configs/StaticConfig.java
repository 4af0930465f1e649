package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.configs;

import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.Config;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.Getter;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters.GetCertPolicies;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters.GetDN;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters.GetDate;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters.GetExtendedKeyUsage;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters.GetInteger;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters.GetKeyUsage;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters.GetSubjecAltName;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters.GetSubjectDirAtts;

/**
 * Configuración para la clase Extractor basada en objetos
 * representados mediante arrays
 */
public class StaticConfig implements Config{

	/**
	 * The getters are static singletons shared by every StaticConfig and every thread, so they
	 * must keep no per-call state.
	 */
	private static Object[][] getters={
		{"DN",new GetDN() },
		{"KeyUsage",new GetKeyUsage() },
		{"ExtendedKeyUsage", new GetExtendedKeyUsage() },
		{"SubjectAlternativeName", new GetSubjecAltName() },
		{"Integer", new GetInteger() },
		{"Date", new GetDate() },
		{"CertificatePolicies", new GetCertPolicies() },
		{"SubjectDirectoryAttributes", new GetSubjectDirAtts() }
	};

	/**
	 * Each row is parent type, field name and child type. Top-level certificate fields use the
	 * parent "-", matching the call in locateField. The first matching row wins.
	 */
	private static String[][] subTypes={		
		{"-","Subject","DN"},
		{"-","Issuer","DN"},
		{"-","SerialNumber","Integer"},
		{"-","NotAfter","Date"},
		{"-","NotBefore","Date"},
		{"Extension","2.5.29.15","KeyUsage"},
		{"Extension","2.5.29.37","ExtendedKeyUsage"},
		{"Extension","2.5.29.17","SubjectAlternativeName"},
		{"Extension","2.5.29.7","SubjectAlternativeName"},
		{"Extension","2.5.29.32","CertificatePolicies"},
		{"Extension","2.5.29.9","SubjectDirectoryAttributes"},
		{"SubjectAlternativeName","directoryName","DN"},
		{"SubjectDirectoryAttributes","1.3.6.1.5.5.7.9.1","Date"}
	};


	/**
	 * Fields not listed here map to "get" + field. For example, "Version" becomes getVersion. The
	 * method must take no arguments and be public on the certificate class.
	 */
	private static String[][] refFields={
		{"Subject","getSubjectDN"},
		{"Issuer","getIssuerDN"},
		{"SerialNumber","getSerialNumber"},
		{"NotAfter","getNotAfter"},
		{"NotBefore","getNotBefore"}
	};



	/**
	 * Obtiene un objeto capaz de obtener un campo.
	 * @param currentType el tipo en el que se encuentra el campo a obtener
	 * @return el objeto que nos permitirá obtener el siguiente campo
	 */
	public Getter getGetter(String currentType){
		for(int i=0;i<getters.length;i++){
			if(((String)getters[i][0]).equals(currentType)){
				return (Getter)getters[i][1];
			}
		}
		return null;
	}

	/**
	 * Obtiene el nombre del método a invocar correspondiente a un campo
	 * @param field nombre del campo
	 * @return nombre del método correspondiente a field
	 */
	public  String getRefField(String field){
		for(int i=0;i<refFields.length;i++){
			if(refFields[i][0].equals(field)){
				return refFields[i][1];
			}
		}
		// Unlike the property-based config, this never returns null, so an unknown field becomes a
		// reflective call that fails and yields null.
		return "get"+field;
	}

	/**
	 * Dado un tipo padre y el nombre de un campo que éste tiene, 
	 * obtiene el tipo en el que se encuentra el campo buscado
	 * @param parentType el tipo padre
	 * @param field el nombre del campo 
	 * @return el tipo en el que se encuentra el campo buscado
	 */
	public String getSubType(String parentType,String field){
		for(int i=0;i<subTypes.length;i++){
			if(subTypes[i][0].equals(parentType)){
				if(subTypes[i][1].equals(field)){
					return subTypes[i][2];
				}
			}
		}
		// A null result ends the path walk in locateField, and the value found so far is returned
		// as text.
		return null;
	}


}

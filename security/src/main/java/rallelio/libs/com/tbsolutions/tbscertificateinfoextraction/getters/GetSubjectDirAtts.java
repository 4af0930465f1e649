package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.getters;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.Getter;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util.Util;

/**
 * Getter de los atributos de directorio del titular (Attribute en DER): muestra sus OIDs;
 * el campo de un atributo, dado su OID, son sus valores (Date las fechas, String el resto).
 */
public class GetSubjectDirAtts implements Getter {

	public Object next(Object objetoActual, String nombreCampo, StringTokenizer restoNombres) {
		List valores = new ArrayList();
		Object[] atributos = Util.lista(objetoActual);
		for (int i = 0; i < atributos.length; i++) {
			// Each Attribute is a SEQUENCE {type OID, SET of values}, so atributo[1] is the SET.
			// Every attribute with the requested OID adds all of its values.
			byte[][] atributo = Util.elementos((byte[]) atributos[i]);
			if (nombreCampo.equals(Util.valor(atributo[0]))) {
				byte[][] v = Util.elementos(atributo[1]);
				for (int j = 0; j < v.length; j++) {
					valores.add(Util.valor(v[j]));
				}
			}
		}
		// No match gives an empty String[]. With values, the array type follows the first value,
		// Date or String.
		return Util.array(valores);
	}

	public String[] end(Object objeto) {
		return Util.primeros(objeto);
	}

	public Object extractExtension(X509Certificate cert, String oidExtension) {
		byte[] ext = Util.extension(cert, oidExtension);
		// The extension is a SEQUENCE of Attribute. Each element keeps its own DER encoding so
		// that next and end can parse it.
		return ext == null ? null : Util.elementos(ext);
	}
}

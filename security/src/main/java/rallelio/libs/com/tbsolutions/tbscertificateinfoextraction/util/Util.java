package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rallelio.libs.com.tbsolutions.tbscrypto.security.X509.DerInputStream;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogGenerator;
import rallelio.libs.com.tbsolutions.tbsutil.logs.NoLogGeneratorImpl;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE16Encoder;

/**
 * Utilidades del paquete: log de las clases y la lectura DER de las extensiones que el JDK
 * no entrega interpretadas.
 */
public class Util {

	private static LogGenerator logGenerator = new NoLogGeneratorImpl();

	public static Log getLog(Class clase) {
		return logGenerator.getLog(clase);
	}

	/**
	 * Obtiene el contenido (sin etiqueta ni longitud) de un elemento DER.
	 */
	public static byte[] contenido(byte[] der) {
		try {
			return new DerInputStream(der).getDerValue().getDataBytes();
		}
		catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Obtiene las codificaciones de los elementos de un elemento DER construido.
	 */
	public static byte[][] elementos(byte[] der) {
		List l = new ArrayList();
		try {
			for (DerInputStream in = new DerInputStream(contenido(der)); in.available() > 0;) {
				l.add(in.getDerValue().toByteArray());
			}
		}
		catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return (byte[][]) l.toArray(new byte[0][]);
	}

	/**
	 * Obtiene el valor de una extensión sin el OCTET STRING que lo envuelve.
	 * @return el valor, o null si el certificado no tiene la extensión
	 */
	public static byte[] extension(X509Certificate cert, String oid) {
		byte[] ext = cert.getExtensionValue(oid);
		return ext == null ? null : contenido(ext);
	}

	/**
	 * Interpreta un elemento DER simple: OID, INTEGER y cadenas como String, UTCTime y
	 * GeneralizedTime como Date, una etiqueta explícita por su contenido y el resto en hexadecimal.
	 */
	public static Object valor(byte[] der) {
		byte[] c = contenido(der);
		switch (der[0]) {
		case 0x06:
			try {
				return new DerInputStream(der).getOID().toString();
			}
			catch (IOException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		case 0x02:
			return new BigInteger(c).toString();
		case 0x17:
		case 0x18:
			SimpleDateFormat f = new SimpleDateFormat(der[0] == 0x17 ? "yyMMddHHmmss" : "yyyyMMddHHmmss");
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			f.set2DigitYearStart(new Date(-631152000000L)); // 1950-01-01T00:00:00Z
			return f.parse(new String(c, StandardCharsets.ISO_8859_1), new ParsePosition(0));
		case 0x0c:
			return new String(c, StandardCharsets.UTF_8);
		case 0x1e:
			return new String(c, StandardCharsets.UTF_16BE);
		case 0x12:
		case 0x13:
		case 0x14:
		case 0x16:
		case 0x1a:
			return new String(c, StandardCharsets.ISO_8859_1);
		}
		return (der[0] & 0xe0) == 0xa0 ? valor(elementos(der)[0]) : BASE16Encoder.encode(c);
	}

	/**
	 * Devuelve el objeto como array: vacío si es null, él mismo si ya es un array de objetos.
	 */
	public static Object[] lista(Object o) {
		return o == null ? new Object[0] : o instanceof Object[] ? (Object[]) o : new Object[] {o};
	}

	/**
	 * Convierte una lista en un array del tipo de su primer elemento (String[] si está vacía).
	 */
	public static Object[] array(List l) {
		return l.toArray((Object[]) Array.newInstance(l.isEmpty() ? String.class : l.get(0).getClass(), l.size()));
	}

	/**
	 * Obtiene el texto de cada objeto.
	 */
	public static String[] textos(Object o) {
		Object[] v = lista(o);
		String[] r = new String[v.length];
		for (int i = 0; i < v.length; i++) {
			r[i] = String.valueOf(v[i]);
		}
		return r;
	}

	/**
	 * Obtiene el valor del primer elemento (el OID) de cada una de las secuencias DER dadas.
	 */
	public static String[] primeros(Object secuencias) {
		Object[] s = lista(secuencias);
		String[] r = new String[s.length];
		for (int i = 0; i < s.length; i++) {
			r[i] = (String) valor(elementos((byte[]) s[i])[0]);
		}
		return r;
	}
}

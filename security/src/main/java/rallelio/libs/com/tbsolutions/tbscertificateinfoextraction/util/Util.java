package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.tbsutil.logs.LogGenerator;
import rallelio.libs.com.tbsolutions.tbsutil.logs.NoLogGeneratorImpl;
import rallelio.libs.com.tbsolutions.tbsutil.util.BASE16Encoder;

/**
 * Utilidades del paquete: log de las clases y una lectura DER mínima para las
 * extensiones que el JDK no entrega interpretadas.
 */
public class Util {

	private static LogGenerator logGenerator = new NoLogGeneratorImpl();

	public static Log getLog(Class clase) {
		return logGenerator.getLog(clase);
	}

	/**
	 * Devuelve el inicio y el fin del contenido del elemento DER que empieza en off.
	 */
	private static int[] limites(byte[] der, int off) {
		int lon = der[off + 1] & 0xff, ini = off + 2;
		if (lon > 0x7f) {
			int n = lon & 0x7f;
			for (lon = 0; n > 0; n--) {
				lon = (lon << 8) | (der[ini++] & 0xff);
			}
		}
		return new int[] {ini, ini + lon};
	}

	/**
	 * Obtiene el contenido (sin etiqueta ni longitud) de un elemento DER.
	 */
	public static byte[] contenido(byte[] der) {
		int[] l = limites(der, 0);
		return Arrays.copyOfRange(der, l[0], l[1]);
	}

	/**
	 * Obtiene las codificaciones de los elementos de un elemento DER construido.
	 */
	public static byte[][] elementos(byte[] der) {
		List l = new ArrayList();
		int[] lim = limites(der, 0);
		for (int off = lim[0]; off < lim[1]; off = limites(der, off)[1]) {
			l.add(Arrays.copyOfRange(der, off, limites(der, off)[1]));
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
			StringBuffer oid = new StringBuffer();
			long v = 0;
			for (int i = 0; i < c.length; i++) {
				v = (v << 7) | (c[i] & 0x7f);
				if ((c[i] & 0x80) == 0) {
					oid.append(oid.length() == 0 ? Math.min(v / 40, 2) + "." + (v - 40 * Math.min(v / 40, 2)) : "." + v);
					v = 0;
				}
			}
			return oid.toString();
		case 0x02:
			return new BigInteger(c).toString();
		case 0x17:
		case 0x18:
			SimpleDateFormat f = new SimpleDateFormat(der[0] == 0x17 ? "yyMMddHHmmss" : "yyyyMMddHHmmss");
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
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

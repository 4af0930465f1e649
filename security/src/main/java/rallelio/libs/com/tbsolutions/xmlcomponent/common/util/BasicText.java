package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

/**
 * Utilidades de texto.
 */
public class BasicText
{
	/**
	 * Sustituye todas las apariciones de una subcadena.
	 * @param src texto original
	 * @param find subcadena a buscar
	 * @param repl texto que la sustituye
	 * @param ignoreCase si la búsqueda no distingue mayúsculas de minúsculas
	 * @param from posición desde la que se busca
	 * @return el texto con las sustituciones hechas
	 */
	public static String replaceAllSubstring(String src, String find, String repl, boolean ignoreCase, int from)
	{
		// A null or empty search string returns src itself, unchanged.
		if (src == null || find == null || find.length() == 0)
			return src;
		String where = ignoreCase ? src.toLowerCase() : src;
		String what = ignoreCase ? find.toLowerCase() : find;
		// Text before from is copied without searching. For example ("aXbx", "x", "-", true, 2)
		// gives "aXb-". A from past the end returns a copy of src.
		StringBuffer sb = new StringBuffer(src.substring(0, Math.min(from, src.length())));
		int last = from;
		int pos;
		while ((pos = where.indexOf(what, last)) >= 0)
		{
			sb.append(src, last, pos).append(repl);
			// Matching restarts after the match, so matches never overlap. For example "aaa" with
			// "aa" replaced once gives "-a".
			last = pos + find.length();
		}
		if (last < src.length())
			sb.append(src.substring(last));
		return sb.toString();
	}
}

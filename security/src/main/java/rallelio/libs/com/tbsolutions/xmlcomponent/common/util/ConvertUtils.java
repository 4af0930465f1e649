package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

import java.math.BigInteger;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;

/**
 * Conversiones de tipos.
 */
public class ConvertUtils
{
	/**
	 * Convierte un número decimal escrito como texto en BigInteger.
	 * @throws DigiDocException si el texto no es un número
	 */
	public static BigInteger string2bigint(String str) throws DigiDocException
	{
		// Only an optional sign and decimal digits are accepted. A null str throws
		// NullPointerException, not DigiDocException.
		try
		{
			return new BigInteger(str);
		}
		catch (NumberFormatException ex)
		{
			throw new DigiDocException(42, "Número de serie no válido: " + str, ex);
		}
	}
}

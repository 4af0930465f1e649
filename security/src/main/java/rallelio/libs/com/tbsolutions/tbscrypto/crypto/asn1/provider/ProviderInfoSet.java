package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider;

import java.io.Serializable;
import java.util.ArrayList;

/** Esta clase encapsula los datos para poder asociar una colección de proveedores con
* un byte en el mensaje.
*/


public class ProviderInfoSet implements Serializable
{
	/** Conjunto de proveedores
	*/
	private ArrayList arrayList;

	/** Constructor.
	*/
	public ProviderInfoSet()
	{
		// The no-argument form leaves the list null until setArrayList is called.
		super();
	}

	/** Constructor.
	* @param arrayList conjunto de proveedores.
	*/
	public ProviderInfoSet(ArrayList arrayList)
	{
		this();
		// The list is kept by reference, not copied, so later changes by the caller are seen here.
		this.arrayList=arrayList;
	}

	/** Establece en el objeto el conjunto de proveedores.
	* @param arrayList conjunto de proveedores.
	*/
	public void setArrayList(ArrayList arrayList)
	{
		this.arrayList=arrayList;
	}

	/** Obtiene del objeto el conjunto de proveedores.
	* @return el conjunto de proveedores.
	*/
	public ArrayList getArrayList()
	{
		return arrayList;
	}
}

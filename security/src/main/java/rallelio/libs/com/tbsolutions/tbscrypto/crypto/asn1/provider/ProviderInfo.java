package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider;

import java.io.Serializable;

/** Esta clase encapsula los datos para asociar un proveedor de información
* con un byte en el mensaje.
*/


public class ProviderInfo implements Serializable
{
		/** Nombre del proveedor.
		*/
		private String providerName=null;

		/** Nombre de la clase del proveedor.
		*/
		private String providerClassName=null;

		/** Tipo de proveedor.
		*/
		private Integer providerType=null;

		/** Parámetro del proveedor.
		*/
		private String providerParam=null;

		/** Constructor.
		*/
		public ProviderInfo()
		{}
		
	
		/** Establece en el objeto el nombre del proveedor.
		* @param providerName nombre del proveedor.
		*/
		public void setProviderName(String providerName)
		{
			// Each field has a plain and an *Object accessor pair. Both pairs read and write the
			// same field, so they can be used interchangeably.
			this.providerName=providerName;
		}

		
		/** Establece en el objeto el nombre del proveedor.
		* @param providerName nombre del proveedor.
		*/
		public void setProviderNameObject(String providerName)
		{
			this.providerName=providerName;
		}

		/** Obtiene del objeto el nombre del proveedor.
		* @return el nombre del proveedor.
		*/
		public String getProviderName()
		{
			return providerName;
		}

				/** Obtiene del objeto el nombre del proveedor.
		* @return el nombre del proveedor.
		*/
		public String getProviderNameObject()
		{
			return providerName;
		}

		
		/** Establece en el objeto el nombre de la clase del proveedor.
		* @param providerClassName nombre de la clase del proveedor.
		*/
		public void setProviderClassName(String providerClassName)
		{
			this.providerClassName=providerClassName;
		}

		/** Establece en el objeto el nombre de la clase del proveedor.
		* @param providerClassName nombre de la clase del proveedor.
		*/
		public void setProviderClassNameObject(String providerClassName)
		{
			this.providerClassName=providerClassName;
		}


		/** Obtiene del objeto el nombre de la clase del proveedor.
		* @return nombre de la clase del proveedor.
		*/
		public String getProviderClassName()
		{
			return providerClassName;
		}

				/** Obtiene del objeto el nombre de la clase del proveedor.
		* @return nombre de la clase del proveedor.
		*/
		public String getProviderClassNameObject()
		{
			return providerClassName;
		}


		/** Establece en el objeto el tipo de proveedor.
		* @param providerType tipo de proveedor.
		*/
		public void setProviderType(int providerType)
		{
			// Storing a boxed value marks the type as set. Only setProviderTypeObject(null)
			// returns it to the unset state.
			this.providerType=new Integer(providerType);
		}

		/** Obtiene del objeto el tipo de proveedor.
		* @return tipo de proveedor.
		*/
		public int getProviderType()
		{
			// An unset type reads as 0, so a stored 0 and no type at all look the same here.
			// getProviderTypeObject tells them apart.
			if (providerType==null) return 0;
			return providerType.intValue();
		}

		/** Establece en el objeto el tipo de proveedor.
		* @param providerType tipo de proveedor.
		*/
		public void setProviderTypeObject(Integer providerType)
		{
			// Accepts null, which clears the type so getProviderType falls back to 0.
			this.providerType=providerType;
		}

		/** Obtiene del objeto el tipo de proveedor.
		* @return tipo de proveedor.
		*/
		public Integer getProviderTypeObject()
		{
			// Returns null while no type has been set.
			return providerType;
		}

		
		/** Establece en el objeto un parámetro del proveedor.
		* @param providerParam parámetro del proveedor.
		*/
		public void setProviderParam(String providerParam)
		{
			// All fields start null, and nothing here checks for empty or null values.
			this.providerParam=providerParam;
		}


		/** Obtiene del objeto un parámetro del proveedor.
		* @return parámetro del proveedor.
		*/
		public String getProviderParam()
		{
			return providerParam;
		}

		
		/** Establece en el objeto un parámetro del proveedor.
		* @param providerParam parámetro del proveedor.
		*/
		public void setProviderParamObject(String providerParam)
		{
			this.providerParam=providerParam;
		}


		/** Obtiene del objeto un parámetro del proveedor.
		* @return parámetro del proveedor.
		*/
		public String getProviderParamObject()
		{
			return providerParam;
		}

}

package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Un objeto de datos firmado de un SignedDoc: su Id (o URL si es externo), contenido, codificación,
 * tipo MIME, si va embebido o es externo, sus transformaciones y los espacios de nombres que hereda.
 */
public class DataFile
{
	private String id;
	private byte[] body;
	private String codepage;
	private String mimeType;
	/** "EMBEDDED" o "DETATCHED" */
	private String contentType;
	/**
	 * Defaults to true. SignedDoc sets it false when external content does not parse as XML.
	 */
	private boolean xml = true;
	/** TransformType de la referencia que lo firma */
	private Vector transforms = new Vector();
	/**
	 * Only set for nodes signed inside the original document. It stays null for the other data
	 * files.
	 */
	private Hashtable hierachyNamespaces;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public byte[] getBody()
	{
		return body;
	}

	public void setBody(byte[] body)
	{
		this.body = body;
	}

	public void setCodepage(String codepage)
	{
		this.codepage = codepage;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public void setXML(boolean xml)
	{
		this.xml = xml;
	}

	public Vector getTransforms()
	{
		return transforms;
	}

	public void setTransforms(Vector transforms)
	{
		this.transforms = transforms;
	}

	public void setHierachyNamespaces(Hashtable hierachyNamespaces)
	{
		this.hierachyNamespaces = hierachyNamespaces;
	}

	/**
	 * El contenido como XML: si es XML, con los espacios de nombres que hereda declarados en su
	 * elemento raíz; si no, tal cual.
	 */
	public byte[] toXML() throws java.io.UnsupportedEncodingException
	{
		// Binary or null content is returned as the same array, not a copy.
		if (!xml || body == null)
			return body;
		return XMLUtil.setNamespaces(body, hierachyNamespaces, codepage);
	}

	public String toString()
	{
		return "DataFile[id=" + id + ", contentType=" + contentType + ", mimeType=" + mimeType + ", codepage=" + codepage
			+ ", xml=" + xml + ", size=" + (body == null ? 0 : body.length) + "]";
	}
}

package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.SignatureType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.SignedDoc;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades122.XAdESExtractor122;
import rallelio.libs.com.tbsolutions.xmlcomponent.xades.util.xades132.XAdESExtractor132;
import rallelio.libs.javax.xml.bind.JAXBElement;

/**
 * Clase base para la extraccion de elementos y objetos de firmas tipo XAdES.
 */
public abstract class XAdESExtractor {


	/**
	 * Comparador de estampas de tiempo.
	 * 
	 * @return Comparador de estampas de tiempo.
	 */
	public abstract Comparator getTimeStampComparator();


	/**
	* Devuelve un extractor de una manera u otra en funcion de la version de XADES que
	* exista al tratar una firma XAdES (5 para la 1.2.2, 10 para la 1.3.2).
	*
	*/
	public static XAdESExtractor getInstance(final long version) {

		XAdESExtractor xAdESExtractor = null;


	    // Version 5 selects the 1.2.2 extractor and 10 the 1.3.2 extractor; any other value falls
	    // back to 1.2.2. The cast to int truncates, so a long outside int range maps to some
	    // unrelated int before the switch.
	    switch ((int) version) {

	      case 5:
	    	  xAdESExtractor = new XAdESExtractor122();
	    	  break;
	      case 10:
	    	  xAdESExtractor = new XAdESExtractor132();
	    	  break;
	      default:
	    	  xAdESExtractor = new XAdESExtractor122();
	    }

		return xAdESExtractor;
	}


	/**
	 * Obtiene el elemento CertificateValues de la firma.
	 *
	 * @param signature SignatureType
	 * @return JAXBElement
	 */
	public abstract JAXBElement getcertificateValues(SignatureType signature);

	/**
	 * Obtiene el elemento RevocationValues de la firma.
	 *
	 * @param signature SignatureType
	 * @return JAXBElement
	 */
	public abstract JAXBElement getRevocationValues(SignatureType signature);

	/**
	 * <code>Obtiene una lista con todos los RefsOnlyTimeStamp del signature</code>
	 *
	 * @param signature SignatureType
	 * @return List
	 */

	public abstract List getRefsOnlyTimeStampList(SignatureType signature);


	/**
	 * <code>Obtiene un JAXBElement con un Reference-only-time-stamp, a
	 * partir de una lista con todos los refs only time stamp</code>
	 *
	 * @param refsOnlyTimeStampList List
	 * @return JAXBElement
	 */
	public abstract JAXBElement getRefsOnlyTimeStamp(final List refsOnlyTimeStampList);


	/**
	 * <code>Metodo para extraer el elemento Signature  And References only in a SignatureType</code>
	 *
	 * @param signature SignatureType
	 * @return List
	 */
	public abstract List getSigAndRefsTimeStampList(SignatureType signature);


	/**
	 * <code>Metodo desde el que se obtiene Signature And Refs Only Time Stamp in t signature </code>
	 *
	 * @param refsOnlyTimeStampList List
	 * @return JAXBElement
	 */

	public abstract JAXBElement getSigAndRefsTimeStamp(final List refsOnlyTimeStampList);

	/**
	 * Returns every SignatureTimeStamp of the signature; getSignatureTimeStamp then selects one
	 * element from that list.
	 */
	public abstract List getSignatureTimeStampList(SignatureType signature);

	public abstract JAXBElement getSignatureTimeStamp(final List signatureTimeStampList);

	/**
	 * The version argument uses the same numbering as getInstance: 5 or 10.
	 */
	public abstract String getDataFormXadesC(SignatureType signature, SignedDoc signedDoc, final long version, String xpathValueForSignatureType)
		throws IOException;

	public abstract List getArchiveTimeStampList(SignatureType signature);


	public abstract JAXBElement getArchiveTimeStamp(final List signatureTimeStampList);

	/**
	 * The meaning of type is defined by the subclasses.
	 */
	public abstract byte [] getEncapsulatedPKIDataTypeBytes(final int type, final List list);
	public abstract byte [] getEncapsulatedTimeStampBytes(SignatureType signature);

	/**
	 * <code>Obtiene todas las CRLValues y OCSPValues </code>
	 *
	 * @param signature SignatureType
	 * @return ArrayList
	 */
	public abstract ArrayList getAllRevocationValues(SignatureType signature) throws Exception;

	public abstract List getEncapsulatedX509CertificateList(SignatureType signature);



	public abstract ArrayList getSigAndRefsTimeStampArrayList(SignatureType signature);

	public abstract ArrayList getRefsOnlyTimeStampArrayList(SignatureType signature);

	public abstract ArrayList getArchiveTimeStampArrayList(SignatureType signature);

	/**
	 * Include objects are passed untyped because their class differs between XAdES versions; each
	 * subclass casts them to its own type.
	 */
	public abstract int getIncludeSize(Object include);

	public abstract String getUriInInclude(Object include);

	public abstract List getTimeStampTypeInclude(Object include);

	public abstract String getTimeStampTypeId(Object include);

	public abstract byte [] getTimeStampTypeValue(Object include);

	/**
	 * Index is zero-based into includeList.
	 */
	public abstract String getIncludeTypeURI(List includeList, int index);

	public abstract List getDataObjectFormat(SignatureType signature);

	public abstract String getDataObjectFormatDescription(
			Object object);

	public abstract XMLGregorianCalendar getSigningTime(SignatureType signature);

	public abstract String getCompleteCertificateRefsId(SignatureType signature);

	public abstract String getCompleteRevocationRefsTypeId(SignatureType signature);

}

package rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.util;

import java.util.List;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertIDListType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.CertIDType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.TimeStampType;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xades122.UnsignedSignaturePropertiesType;

/**
 * The XAdES v1.2.2 twin of UtilXades132. In v1.2.2 each unsigned property has its own list, so the
 * last entry of that list is the last one in document order. An empty list gives null.
 */
public class UtilXades122 {

	public static CertIDType getLastCert(CertIDListType certIDList) {
		// certIDList must not be null. Its list is read directly, not copied first as in
		// UtilXades132.
		return (CertIDType) getLast(certIDList.getCert());
	}

	public static TimeStampType getLastSignatureTimeStamp(UnsignedSignaturePropertiesType prop) {
		// prop must not be null. Only the emptiness of its list is checked.
		return (TimeStampType) getLast(prop.getSignatureTimeStamp());
	}

	public static TimeStampType getLastSigAndRefsTimeStamp(UnsignedSignaturePropertiesType prop) {
		return (TimeStampType) getLast(prop.getSigAndRefsTimeStamp());
	}

	public static TimeStampType getLastRefsOnlyTimeStamp(UnsignedSignaturePropertiesType prop) {
		return (TimeStampType) getLast(prop.getRefsOnlyTimeStamp());
	}

	public static TimeStampType getLastArchiveTimeStamp(UnsignedSignaturePropertiesType prop) {
		return (TimeStampType) getLast(prop.getArchiveTimeStamp());
	}

	private static Object getLast(List list) {
		// The highest index is the newest entry; for example, three timestamps give the one at
		// index 2.
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}
}

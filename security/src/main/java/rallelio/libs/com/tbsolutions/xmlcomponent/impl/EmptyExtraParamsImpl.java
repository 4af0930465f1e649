package rallelio.libs.com.tbsolutions.xmlcomponent.impl;

import rallelio.libs.com.tbsolutions.xmlcomponent.iface.ExtraParamsIface;

/**
 * Implementación vacía de ExtraParamsIface.
 */
public class EmptyExtraParamsImpl implements ExtraParamsIface {
}

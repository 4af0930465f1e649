/*
 * Supplies no OCSP material: both methods return null for any argument, so callers must handle a
 * missing key store and password.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.impl;

import java.security.KeyStore;

import rallelio.libs.com.tbsolutions.xmlcomponent.iface.OCSPEngineIface;

/**
 * Implementación vacía de OCSPEngineIface
 */
public class EmptyOCSPEngineImpl implements OCSPEngineIface {

    public KeyStore getOcspKeyStore() {
        return null;
    }

    public String getOCSPCertificatePassword(String str) {
        return null;

    }
}

/*
 * Declares a canonicalizer contract: init sets it up, and canonicalize returns the canonical bytes
 * of a reference under a given transform and type string.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.factory;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.exceptions.DigiDocException;
import rallelio.libs.com.tbsolutions.xmlcomponent.common.jaxball.xmldsig.TransformType;

public interface CanonicalizationFactory {
    public void init() throws DigiDocException;
    public byte[] canonicalize(Object ref, TransformType transform, String type) throws DigiDocException;
}

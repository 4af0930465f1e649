/*
 * Resolver variant whose DAO chain comes from the "after" property list.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.resolvers;

public class AsfExternalResolverAfter extends AsfExternalResolver {


    public AsfExternalResolverAfter() {
        super(AFTER_LIST_NAME);
    }

}

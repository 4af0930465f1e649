/*
 * Obtains the factory's shared manager, naming the implementation that keeps stream lists.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream.manager;

public class TBSStreamManagerGeneratorImpl {

	
	private static final String MANAGER_CLASS_NAME = "rallelio.libs.com.tbsolutions.tbsutil.stream.manager.TBSStreamManagerImpl";

	/**
	 * Para obtener un TBSStreamManagerImpl
	 */
	public static TBSStreamManagerImpl getStreamManager() {
		// The factory creates it only if no shared manager exists yet.
		return (TBSStreamManagerImpl) StreamManagerFactory.getStreamManager(MANAGER_CLASS_NAME);
	}

}

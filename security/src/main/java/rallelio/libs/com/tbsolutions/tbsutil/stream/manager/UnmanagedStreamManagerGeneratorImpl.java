/*
 * Obtains the factory's shared manager, naming the implementation that tracks and closes nothing.
 */
package rallelio.libs.com.tbsolutions.tbsutil.stream.manager;

public class UnmanagedStreamManagerGeneratorImpl {

	private static final String MANAGER_CLASS_NAME = "rallelio.libs.com.tbsolutions.tbsutil.stream.manager.UnmanagedStreamManagerImpl";

	/**
	 * Para obtener un UnmanagedStreamManagerImpl
	 */
	public static UnmanagedStreamManagerImpl getStreamManager() {
		// Created only if the factory holds no shared manager yet.
		return (UnmanagedStreamManagerImpl) StreamManagerFactory.getStreamManager(MANAGER_CLASS_NAME);
	}
	
	
}

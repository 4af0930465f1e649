package rallelio.libs.com.tbsolutions.tbsutil.stream.manager;

public class StreamManagerFactory {

	/**
	 * Shared by every caller in the class loader; the first class name to succeed wins and later
	 * names are ignored until releaseInstance.
	 */
	private static StreamManagerImplIface streamManager = null;

	/** 
	 * Instancia por reflexion el StreamManager indicado si todavia no hay ninguno definido.
	 * Si ya hay uno definido, se devuelve ese.
	 * @param streamManagerClassName
	 * @return StreamManagerImplIface
	 */
	public static StreamManagerImplIface getStreamManager(String streamManagerClassName) {
		Class clazz;
		try {
			if  (streamManager == null) {
				// Any failure here, including an unknown name or a class that does not implement
				// the interface, is caught below and leaves the field as it was.
				clazz = Class.forName(streamManagerClassName);
				streamManager = (StreamManagerImplIface) clazz.newInstance();
			} else {
				System.out.println("StreamManager ya definido.");
			}
		} catch (Exception e) {
			System.err.println("No se puede encontrar la clase para instanciar el StreamManager");
		}
		
		return streamManager;
	}
	
	/**
	 * Devuelve null si no se ha realizado previamente el getStreamManager
	 * @return StreamManagerImplIface
	 */
	public static StreamManagerImplIface getInstance() {
		return streamManager;
	}
	
	
	/**
	 * Realiza un closeAll() de todos los Streams y establece a null la referencia
	 */
	public static void releaseInstance() {
		if (streamManager != null) {
			streamManager.closeAll();
			streamManager = null;
		}
	}
}

package sm.sync;

/**
 * Sync callback that can be stopped
 */
public interface SyncLifecycle extends SyncCallback {
	
	/**
	 * Stops the running sync callback.
	 */
	void stop();
}

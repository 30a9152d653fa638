/*
 * Creates one SyncEnvironment per provider lazily, on the first getDatabase call. The lock makes
 * concurrent first callers share that single instance.
 */
package sm.sync;

import android.content.Context;

public class DatabaseProvider {
	
	private final Context context;
	private final Object lock = new Object();
	private SyncEnvironment environment;

	public DatabaseProvider(Context context) {
		this.context = context;
	}

	public SyncEnvironment getDatabase() {
	    synchronized (lock) {
	        if (environment == null) {
	            environment = SyncEnvironment.create(context);
	        }
	        return environment; 
	    }
	}
}

/*
 * Binder handed to clients bound in the same process: they cast it and call getService to reach
 * the ForegroundTaskService directly, with no parcels involved.
 */
package sm.binder;

import android.os.Binder;

import com.sylalor.colornote.sync.ForegroundTaskService;

/**
 * Local binder of a ForegroundTaskService: a client in the same process gets the service itself.
 */
public class ForegroundTaskBinder extends Binder {
    private final ForegroundTaskService service;

    public ForegroundTaskBinder(ForegroundTaskService service) {
        this.service = service;
    }

    public ForegroundTaskService getService() {
        return service;
    }
}

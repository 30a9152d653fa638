/*
 * Process-wide single-instance enum that lazily creates one main-thread Handler and one
 * EventRegistry bound to it, and holds the default ErrorReporter. It also hands out
 * ServiceContainers that wrap a Context.
 */
package app.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;


import sm.log.ErrorReporter;
import sm.sync.EventRegistry;

public enum AppRoot {
    instance;

    /**
     * Prefers the application context and keeps the given one only when getApplicationContext
     * returns null. Each call builds a new container.
     */
    public ServiceContainer getContextServiceContainer(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        return createContextServiceContainer(context);
    }

    private EventRegistry eventBus;
    private Handler mainHandler;
    private final ErrorReporter reporter = ErrorReporter.getDefault();

    /**
     * The first call also creates the Handler. getMainHandler locks the same enum, so re-entering
     * it here is fine, and later calls return the same registry.
     */
    public synchronized EventRegistry getEventBus() {
        if (eventBus == null) {
            Handler mainHandler = getMainHandler();
            eventBus = new EventRegistry(mainHandler);
        }
        return eventBus;
    }

    public synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            Looper looper = Looper.getMainLooper();
            mainHandler = new Handler(looper);
        }
        return mainHandler;
    }

    public ServiceContainer createContextServiceContainer(Context context) {
        return new ContextServiceContainer(this, context);
    }

    public ErrorReporter getReporter() {
        return reporter;
    }
}

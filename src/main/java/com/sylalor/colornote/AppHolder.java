package com.sylalor.colornote;

import android.content.Context;

/**
 * Holds the application context for the code that runs before or outside an Activity
 * (receivers, services, caches). Each entry component reports its context when it starts.
 */
public class AppHolder {
    private static AppHolder instance;

    private final Context context;

    private AppHolder(Context context) {
        this.context = context;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized void reportInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new AppHolder(app != null ? app : context);
        }
    }

    public static synchronized AppHolder getInstance(Context context) {
        reportInstance(context);
        return instance;
    }

    public static synchronized AppHolder requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppHolder is not initialized");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** Whether the holder runs in this app's own Application (not a bare test or foreign context). */
    public boolean isInColorNote() {
        return context instanceof ColorNote;
    }
}

/*
 * The Application class: onCreate registers it as the AppHolder context and creates the account
 * tracker at startup, and the static helpers log under one tag.
 */
package com.sylalor.colornote;

import android.app.Application;
import android.util.Log;

import com.sylalor.colornote.data.NoteColumns;

/**
 * The application. Holds the app-wide log calls that the rest of the code makes.
 */
public class ColorNote extends Application {
    private static final String TAG = "ColorNote";

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before accountManagerFor, so the tracker is built on the Application
        // context and not an earlier reporter's.
        AppHolder.reportInstance(this);
        // The tracker reads the note provider's database, which Android starts before the app
        // (Robolectric on first use), and hears each account change before any screen does.
        getContentResolver().acquireContentProviderClient(NoteColumns.AUTHORITY).release();
        AppHolder.accountManagerFor(this);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logEvent(String msg) {
        // Same level as logInfo, with "event: " in front for filtering.
        Log.i(TAG, "event: " + msg);
    }

    public static void logMessage(String msg) {
        // Gives the same output as logInfo.
        Log.i(TAG, msg);
    }
}

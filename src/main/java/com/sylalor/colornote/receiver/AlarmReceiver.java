/*
 * Handles the reminder alarm broadcast by firing every due reminder through NoteChecks, after
 * making sure AppHolder is set up.
 */
package com.sylalor.colornote.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylalor.colornote.AppHolder;

import app.layout.NoteChecks;

/**
 * Receives the alarm of the next time reminder (set by NoteChecks.validateAlarms).
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_ALARM = "note.sylalor.intent.action.REMINDER_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast can be the first thing a fresh process handles, so the app holder is set up
        // here before NoteChecks runs.
        if (!AppHolder.isInitialized()) {
            AppHolder.reportInstance(context);
        }
        if (ACTION_ALARM.equals(intent.getAction())) {
            NoteChecks.fireDueAlarms(context);
        }
    }
}

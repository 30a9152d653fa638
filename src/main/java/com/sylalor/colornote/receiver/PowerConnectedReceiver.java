/*
 * When power connects, starts a background sync only if the last sync succeeded or an error was
 * recorded after it, and AppHolder.syncAccountDefault also returns true.
 */
package com.sylalor.colornote.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.data.SyncPrefs;
import com.sylalor.colornote.service.BackgroundSyncLauncher;

public class PowerConnectedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!SyncPrefs.hasErrorAfterLastSync(context) && !SyncPrefs.isLastSyncOk(context)) {
            return;
        }
        if (AppHolder.syncAccountDefault(context)) {
            ColorNote.logInfo("PowerConnected : start sync");
            BackgroundSyncLauncher.startPower(context);
        }
    }
}

/*
 * Handles a broadcast that carries a widget id, a note id and a widget type by saving that
 * widget's state through WidgetBuilder and then showing a confirmation toast.
 */
package com.sylalor.colornote.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sylalor.colornote.R;

import app.widget.WidgetBuilder;

public class PinAppWidgetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that lacks any of the three extras does nothing, so no state is saved and no
        // toast appears.
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID) &&
                intent.hasExtra("noteId") && intent.hasExtra("widgetType")) {
            pinAppWidget(context, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1),
                    intent.getLongExtra("noteId", -1),
                    intent.getIntExtra("widgetType", -1));
        }
    }

    private void pinAppWidget(Context context, int appWidgetId, long noteId, int widgetType) {
        // State is saved before the toast, so the toast appears only after a save that did not
        // throw.
        WidgetBuilder.saveWidgetState(context, appWidgetId, noteId, widgetType);
        Toast.makeText(context, R.string.widget_pined, Toast.LENGTH_LONG).show();
    }
}

/*
 * Base widget provider whose subclasses only supply a type number. onUpdate passes that number to
 * WidgetBuilder to redraw the given widget ids, and onDeleted removes each deleted widget's record
 * from WidgetDatabase.
 */
package com.sylalor.colornote.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.database.SQLException;

import sm.log.ErrorReporter;
import app.widget.WidgetBuilder;
import app.store.WidgetDatabase;

public abstract class AbstractNoteWidget extends AppWidgetProvider {
    public abstract int getWidgetType();

    @Override
    public void onDeleted(Context context, int[] ids) {
        WidgetDatabase widgetDatabase = WidgetDatabase.getInstance(context);
        // Each id is deleted in its own try block, so a database error on one id is reported and
        // the remaining ids are still removed.
        for (int id : ids) {
            try {
                widgetDatabase.deleteWidget(id);
            } catch (SQLException e) {
                ErrorReporter.defaultReport().title("WIDGET DB DELETE ERROR").send();
            }
        }
        super.onDeleted(context, ids);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context); 
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context); 
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        super.onUpdate(context, appWidgetManager, ids);
        WidgetBuilder.updateWidgetIds(context, ids, getWidgetType(), 2);
    }
}

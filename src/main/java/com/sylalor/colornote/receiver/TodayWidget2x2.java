/*
 * Redraws the Today widget instances on each update by passing their ids and the current time to
 * WidgetBuilder's calendar widget builder.
 */
package com.sylalor.colornote.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.widget.WidgetBuilder;

/**
 * The Today widget: lists the notes due today through the calendar views of WidgetBuilder.
 */
public class TodayWidget2x2 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        super.onUpdate(context, appWidgetManager, ids);
        WidgetBuilder.updateCalendarWidgets(context, ids, System.currentTimeMillis());
    }
}

/*
 * Builds the RemoteViews for the app's home-screen widgets and pushes them to AppWidgetManager.
 * For a note widget, the widget id is looked up in WidgetDatabase to get a note id, and the note
 * is read through NoteQuery into plain fields. buildViewsFor then picks a layout by widget type
 * and hands off to a fill method, which sets the text, colors, tinted bitmaps and click intents.
 * The types are 1 for NoteWidget and 2 for NoteWidget2x2, as mapped by getWidgetType. The calendar
 * variant lists up to five notes for a given time. Every refresh entry point ends in
 * AppWidgetManager.updateAppWidget. updateWidgetIds shows createViews placeholders when a database
 * read fails, and it may reschedule itself through BuildWidgetReceiver.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.activity.NoteWidgetConfigure;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.NoteRecord;
import com.sylalor.colornote.data.Preferences;
import com.sylalor.colornote.receiver.BuildWidgetReceiver;
import com.sylalor.colornote.receiver.NoteWidget;
import com.sylalor.colornote.receiver.NoteWidget2x2;
import com.sylalor.colornote.receiver.TodayWidget2x2;

import app.layout.AppCore;
import app.layout.AppSettings;
import app.layout.DisplayUtils;
import app.notify.PendingIntentFactory;
import app.store.CheckItem;
import app.store.IntentFactory;
import app.store.WidgetDatabase;
import app.store.WidgetRecord;
import sm.log.ErrorReporter;
import sm.util.BitmapUtil;
import sm.util.FeatureFlags;
import sm.text.TextUtil;

public class WidgetBuilder {

    /**
     * Builds placeholder views that carry no note data; updateWidgetIds uses them when building
     * the real views fails. Type 1 gets a background bitmap for color index 8 with format 0 and
     * count 0, so createBackgroundBitmap picks tabl_normal_n9. Type 2 gets the unlocked header
     * styling for color 8. Any other type returns null.
     */
    public static RemoteViews createViews(Context context, int widgetType) {
        Resources res = context.getResources();
        RemoteViews views = null;

        if (widgetType == 1) {
            int color = AppSettings.getInstance(context).getWidgetBackgroundColor(8);
            int opacity = Preferences.getWidgetOpacity(context);

            views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);

            views.setImageViewBitmap(android.R.id.background,
                    createBackgroundBitmap(res, 0, 0, color, opacity));

        } else if (widgetType == 2) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_2x2_layout);

            applyHeaderStyle(context, views, false, 8);

        }
        return views;
    }

    /**
     * Reads the note bound to this widget and builds its views from the note's fields. The
     * defaults (color 8, empty title and content, format 0, state 0) stay in place when the widget
     * has no note (id 0), when the query returns null or when the cursor has no row. A widget
     * whose note is gone therefore still renders, with blank text. A SQLiteException from the
     * query is not caught here; updateWidgetIds and refreshAllWidgets catch it.
     */
    public static RemoteViews buildWidgetViews(Context context, int appWidgetId, int widgetType) {
        long noteId = WidgetDatabase.getInstance(context).getNoteId(appWidgetId);
        int color = 8;
        boolean locked = false;
        int folderId = 0;
        String title = "";
        String content = "";
        int format = 0;
        int reschedule = 0;
        Cursor cursor;

        if (noteId != 0) {
            Uri uri = ContentUris.withAppendedId(NoteColumns.Notes.CONTENT_URI, noteId);

            cursor = NoteQuery.queryNote(context, uri);
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    NoteRecord note = new NoteRecord(cursor);
                    title = note.getTitle();
                    content = note.getContent();
                    color = note.getColor();
                    noteId = note.getId();
                    format = note.getFormat();
                    locked = note.isLocked();
                    // The trash check below reads the note's state: 0 active, 16 in the trash, 32 deleted.
                    folderId = note.getActiveState();
                    reschedule = note.getReschedule();

                }
                // The cursor is closed whether or not a row was found, but only after every field
                // has been copied out of it.
                cursor.close();
            }
        }
        return buildViewsFor(context, appWidgetId, widgetType, noteId, title, content,
                color, format, locked, folderId, reschedule);
    }

    /**
     * Format 16 selects widget_text_layout for type 1 and also turns on checklist handling in both
     * fill methods. Any type other than 1 or 2 throws a RuntimeException, so callers must filter
     * types first; updateWidgets skips type 0 for this reason.
     */
    static RemoteViews buildViewsFor(Context context, int appWidgetId, int widgetType,
            long noteId, String title, String body, int color, int format, boolean locked,
            int folderId, int reschedule) {
        RemoteViews views;

        if (widgetType == 1) {
            if (format == 16) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_text_layout);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            }

            // When widget options are supported, paddings are derived from the size bounds the
            // host reports in dp and then converted to pixels. Otherwise text1 gets a fixed 64 dp
            // maximum width and height.
            if (FeatureFlags.supportsWidgetOptions()) {
                Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(
                        appWidgetId);
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                if (format == 16) {
                    // Example: with maxHeight 180 and minWidth 110, (180 - 110) / 2 - 11 = 24 dp
                    // of top padding on wrapper. A negative result sets the wrapper padding to
                    // zero on all sides.
                    int p = ((maxHeight - minWidth) / 2) - 11;
                    if (p >= 0) {
                        views.setViewPadding(R.id.wrapper, 0, DisplayUtils.dpToPx(context, p), 0, 0);
                    } else {
                        views.setViewPadding(R.id.wrapper, 0, 0, 0, 0);
                    }

                }
                // Same difference without the offset: 180 and 110 give 35 dp above and below
                // widget_bg. It is applied only when positive, and there is no else branch that
                // resets it.
                int p = (maxHeight - minWidth) / 2;
                if (p > 0) {
                    p = DisplayUtils.dpToPx(context, p);
                    views.setViewPadding(R.id.widget_bg, 0, p, 0, p);
                }
                // Example: maxWidth 300 and minHeight 200 give (300 - 200) / 2 = 50 dp of left and
                // right padding on text_flipper.
                p = (maxWidth - minHeight) / 2;
                if (p > 0) {
                    p = DisplayUtils.dpToPx(context, p);
                    views.setViewPadding(R.id.text_flipper, p, 0, p, 0);
                }
            } else {
                // RemoteViews cannot call setters directly, so the limits go through setInt with
                // the names of TextView's setMaxWidth and setMaxHeight methods.
                final int size = DisplayUtils.dpToPx(context, 64);
                views.setInt(android.R.id.text1, "setMaxWidth", size);
                views.setInt(android.R.id.text1, "setMaxHeight", size);
            }
            fillNoteWidget(context, views, widgetType, noteId, title, body, color, format, locked,
                    folderId);

        } else if (widgetType == 2) {
            if (format == 16) {
                views = new RemoteViews(context.getPackageName(),
                        R.layout.widget_2x2_layout);
            } else {
                views = new RemoteViews(context.getPackageName(),
                        R.layout.widget_2x2_layout);
            }
            fillNoteWidget2x2(context, views, appWidgetId, widgetType, noteId, title, body, color,
                    format, locked, folderId, reschedule);

        } else {
            throw new RuntimeException("Invalid widgetType:" + widgetType);
        }
        return views;
    }

    /**
     * Background and text colors are looked up in AppSettings by the note's color index. count
     * stays 0 unless the note is a checklist (format 16) and the count preference is on.
     * createBackgroundBitmap also uses that count: a checklist with zero open items gets
     * tab_normal_n9, and everything else gets tabl_normal_n9. Tapping the background opens the
     * note.
     */
    static void fillNoteWidget(Context context, RemoteViews views, int widgetType, long noteId,
            String title, String body, int color, int format, boolean locked, int folderId) {
        Resources res = context.getResources();
        int backgroundColor = AppSettings.getInstance(context).getWidgetBackgroundColor(color);
        int textColor = AppSettings.getInstance(context).getWidgetTextColor(color);
        int count = 0;
        if (locked) {
            views.setTextViewText(android.R.id.text1, DisplayUtils.formatLocked(title));
        } else {
            views.setTextViewText(android.R.id.text1, title);
        }
        // This is set after the title, so a note that is no longer active always shows the trash
        // message, even for locked notes.
        if (folderId != 0) {
            views.setTextViewText(android.R.id.text1, res.getString(R.string.msg_moved_to_trash));
        }
        views.setTextColor(android.R.id.text1, textColor);
        if (format == 16) {
            if (Preferences.isChecklistCountEnabled(context)) {

                // Counts unchecked items only. Example: a body that parses into three items with
                // one checked gives count 2.
                for (CheckItem i : TextUtil.parseCheckItems(body)) {
                    if (!i.isChecked()) {
                        count++;
                    }
                }

                // The open-item count is shown only when it is above zero and the note is
                // active. Otherwise the badge is hidden so it does not show a number from an
                // earlier update.
                if (count > 0 && folderId == 0) {
                    views.setTextViewText(android.R.id.text2, "" + count);
                    views.setViewVisibility(android.R.id.text2, View.VISIBLE);
                } else {
                    views.setViewVisibility(android.R.id.text2, View.GONE);
                }
            } else {
                views.setViewVisibility(android.R.id.text2, View.GONE);
            }
        }

        // The background is rebuilt on every update, so a change to the opacity preference shows
        // on the next refresh.
        views.setImageViewBitmap(android.R.id.background,
                createBackgroundBitmap(res, format, count, backgroundColor,
                        Preferences.getWidgetOpacity(context)));
        views.setOnClickPendingIntent(android.R.id.background,
                createNotePendingIntent(context, noteId));
    }

    /**
     * text1 is written in order: body or formatted checklist first, then cleared if reschedule is
     * nonzero, then replaced by the trash message if the state is nonzero. The last write wins, so
     * a rescheduled note in the trash shows the trash message with the reschedule icon visible.
     * When the note is locked, applyHeaderStyle dims the title and text colors.
     */
    static void fillNoteWidget2x2(Context context, RemoteViews views, int appWidgetId,
            int widgetType, long noteId,
            String title, String body, int color, int format, boolean locked, int folderId,
            int reschedule) {
        Resources res = context.getResources();
        applyHeaderStyle(context, views, locked, color);

        if (locked) {
            views.setTextViewText(android.R.id.title, DisplayUtils.formatLocked(title));
        } else {
            views.setTextViewText(android.R.id.title, title);
        }
        if (format == 16) {
            views.setTextViewText(android.R.id.text1,
                    TextUtil.formatChecklist(context, body, true, true));
        } else {
            views.setTextViewText(android.R.id.text1, body);
        }
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the text does not
        // shift between notes with and without a reschedule.
        if (reschedule != 0) {
            views.setViewVisibility(R.id.reschedule_icon, View.VISIBLE);
            views.setTextViewText(android.R.id.text1, "");
        } else {
            views.setViewVisibility(R.id.reschedule_icon, View.INVISIBLE);
        }

        if (folderId != 0) {
            views.setTextViewText(android.R.id.text1, res.getString(R.string.msg_moved_to_trash));

        }
        views.setOnClickPendingIntent(android.R.id.background,
                createNotePendingIntent(context, noteId));
        // button1 opens the configuration screen for this widget, while a tap on the background
        // opens the note itself.
        views.setOnClickPendingIntent(android.R.id.button1,
                createConfigPendingIntent(context, noteId, appWidgetId));
        // The color button image follows the app theme, not the note's color.
        if (AppSettings.getInstance(context).isDarkTheme()) {
            views.setImageViewResource(R.id.widget_2x2_color_button,
                    R.drawable.widget_color_sel_dark_minus);
        } else {
            views.setImageViewResource(R.id.widget_2x2_color_button,
                    R.drawable.widget_color_sel_minus);
        }
    }

    /**
     * The header uses color index 7, or 9 in the dark theme. The title is the date of currentTime
     * with an abbreviated weekday and no year; if formatting throws, the untitled_note string is
     * shown instead. Notes for that time fill up to five rows in cursor order, and rows beyond the
     * cursor's count are hidden. A tap on the whole widget or on the calendar button opens Main
     * with the today-calendar action.
     */
    static RemoteViews createCalendarViews(Context context, long currentTime) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget2_layout);
        int color = 7;
        if (AppSettings.getInstance(context).isDarkTheme()) {
            color = 9;
        }
        views.setImageViewBitmap(R.id.widget2_big_icon,
                createLargeIcon(context, color, Preferences.getWidgetOpacity(context)));
        views.setImageViewBitmap(R.id.widget2_small_icon,
                createSmallIcon(context, color, Preferences.getWidgetOpacity(context)));

        views.setTextColor(android.R.id.title, AppSettings.getInstance(context).getTitleColor(color));
        String title = "";
        try {
            title = DateUtils.formatDateTime(context, currentTime,
                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
        } catch (Exception e) {
            title = context.getString(R.string.untitled_note);
        }
        views.setTextViewText(android.R.id.title, title);

        // content

        Cursor cursor = NoteQuery.queryNotesByDate(context, currentTime, true);

        if (cursor != null) {
            // The first moveToNext moves from before the first row to the first row. Once the
            // cursor runs past its last row, every later moveToNext also returns false, so the
            // unused trailing rows are hidden in sequence.
            if (cursor.moveToNext()) {
                fillEventItem(context, views, cursor, 1);
            } else {
                views.setViewVisibility(R.id.item1, View.INVISIBLE);
            }
            if (cursor.moveToNext()) {
                fillEventItem(context, views, cursor, 2);
            } else {
                views.setViewVisibility(R.id.item2, View.INVISIBLE);
            }
            if (cursor.moveToNext()) {
                fillEventItem(context, views, cursor, 3);
            } else {
                views.setViewVisibility(R.id.item3, View.INVISIBLE);
            }
            if (cursor.moveToNext()) {
                fillEventItem(context, views, cursor, 4);
            } else {
                views.setViewVisibility(R.id.item4, View.INVISIBLE);
            }
            if (cursor.moveToNext()) {
                fillEventItem(context, views, cursor, 5);
            } else {
                views.setViewVisibility(R.id.item5, View.INVISIBLE);
            }

            // Closed only after all five slots have read their rows, since fillEventItem reads the
            // cursor's current row.
            cursor.close();
        }

        PendingIntent intent = createTodayCalendarIntent(context);
        views.setOnClickPendingIntent(R.id.widget2_calendar_button, intent);
        views.setOnClickPendingIntent(android.R.id.background, intent);

        return views;
    }

    /**
     * Builds a view-note intent tagged "WIDGET" and wraps it as an immutable activity
     * PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that
     * already exists, instead of keeping the old ones.
     */
    static PendingIntent createNotePendingIntent(Context context, long noteId) {
        Intent intent = IntentFactory.viewNoteIntent(context, NoteColumns.Notes.CONTENT_URI,
                noteId, "WIDGET");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntentFactory.getImmutableActivity(context, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static PendingIntent createConfigPendingIntent(Context context, long noteId, int appWidgetId) {
        Intent intent = new Intent(context, NoteWidgetConfigure.class);
        // PendingIntent matching ignores extras, so the widget id is also put into the intent
        // data. This makes each widget's configure PendingIntent distinct instead of one widget's
        // overwriting another's.
        intent.setData(Uri.parse("" + appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntentFactory.getImmutableActivity(context, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Maps a widget provider class name to a widget type. A null name returns 0 without a report,
     * and an unknown name is reported and also returns 0. Type 0 is what updateWidgets skips.
     */
    public static int getWidgetType(String className) {
        if (className == null) {
            return 0;
        }
        if (className.equals(NoteWidget.class.getName())) {
            return 1;
        } else if (className.equals(NoteWidget2x2.class.getName())) {
            return 2;
        }
        ErrorReporter.defaultReport().title("INVALID WIDGET NAME").detail("ClassName:" + className).send();
        return 0;
    }

    static PendingIntent createTodayCalendarIntent(Context context) {
        Intent intent = new Intent(
                "note.sylalor.intent.action.VIEW_TODAY_CALENDAR");
        // The custom action is combined with the explicit Main class, so the intent goes to Main
        // whatever else handles that action.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, Main.class);
        return PendingIntentFactory.getImmutableActivity(context, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Stores the widget-to-note binding first, then rebuilds this one widget at once. It does this
     * through updateWidgets, using a record that carries only the id and the type.
     */
    public static void saveWidgetState(Context context, int appWidgetId, long noteId,
            int widgetType) {
        WidgetDatabase widgetDatabase = WidgetDatabase.getInstance(context);

        widgetDatabase.saveWidget(appWidgetId, noteId, widgetType);

        WidgetRecord record = new WidgetRecord();
        record.widgetId = appWidgetId;
        record.widgetType = widgetType;
        updateWidgets(context, new WidgetRecord[]{record});
    }

    /**
     * Draws the chosen image at the origin of a square bitmap whose side is the
     * widget_background_sample_size dimension. A MULTIPLY color filter tints it with the color and
     * the opacity alpha, so each source channel is scaled by the matching filter channel. White
     * areas take the note color, and dark areas stay dark.
     */
    static Bitmap createBackgroundBitmap(Resources res, int format, int count, int color,
            int opacity) {
        int size = res.getDimensionPixelSize(R.dimen.widget_background_sample_size);
        Bitmap b = BitmapUtil.createBitmap(res.getDisplayMetrics(), size, size, Bitmap.Config.ARGB_4444);

        Canvas mCanvas = new Canvas(b);

        Paint mTPaint = new Paint();

        Bitmap ninepath = null;
        if (format == 16 && count == 0) {
            ninepath = BitmapFactory.decodeResource(res, R.drawable.tab_normal_n9);
        } else {
            ninepath = BitmapFactory.decodeResource(res, R.drawable.tabl_normal_n9);
        }

        mTPaint.setColorFilter(new PorterDuffColorFilter(DisplayUtils.withAlpha(opacity,
                color), PorterDuff.Mode.MULTIPLY));

        mCanvas.drawBitmap(ninepath, 0, 0, mTPaint);
        return b;

    }

    static Bitmap createSmallIcon(Context context, int color, int opacity) {
        Resources res = context.getResources();
        int iconColor = AppSettings.getInstance(context).getSmallIconColor(color);
        return createColorBitmap(res, iconColor, opacity);
    }

    static Bitmap createLargeIcon(Context context, int color, int opacity) {
        Resources res = context.getResources();
        int iconColor = AppSettings.getInstance(context).getLargeIconColor(color);
        return createColorBitmap(res, iconColor, opacity);
    }

    /**
     * Returns a 10 by 10 bitmap filled with one color, with eraseColor setting every pixel to the
     * color and opacity alpha. It serves as a solid swatch for icons and row backgrounds.
     */
    static Bitmap createColorBitmap(Resources res, int color, int opacity) {
        Bitmap b = BitmapUtil.createBitmap(res.getDisplayMetrics(), (10), (10),
                Bitmap.Config.ARGB_8888);

        b.eraseColor(DisplayUtils.withAlpha(opacity, color));
        return b;
    }

    /**
     * Sets the large and small header icons and the title and text colors for a note color index.
     * For locked notes, both text colors are passed through withAlpha with 102 out of 255, about
     * 40 percent, instead of the opacity preference.
     */
    static void applyHeaderStyle(Context context, RemoteViews views, boolean locked, int color) {
        int opacity = Preferences.getWidgetOpacity(context);

        views.setImageViewBitmap(R.id.widget_2x2_big_icon,
                createLargeIcon(context, color, opacity));
        views.setImageViewBitmap(R.id.widget_2x2_small_icon,
                createSmallIcon(context, color, opacity));

        int titleColor = AppSettings.getInstance(context).getTitleColor(color);
        int textColor = AppSettings.getInstance(context).getTextColor(color);

        if (locked) {
            views.setTextColor(android.R.id.title, DisplayUtils.withAlpha(102,
                    titleColor));
            views.setTextColor(android.R.id.text1, DisplayUtils.withAlpha(102, textColor));
        } else {
            views.setTextColor(android.R.id.title, titleColor);
            views.setTextColor(android.R.id.text1, textColor);
        }
    }

    /**
     * Fills row number which, and which must be 1 to 5 to match the ids item1 to item5, bg_item1
     * to bg_item5 and text1 to text5. These ids are resolved by name at run time, and
     * getIdentifier returns 0 for a missing name. The row shows the note under the cursor's
     * current position, so the caller must position the cursor first. Tapping the row's text opens
     * that note.
     */
    public static void fillEventItem(Context context, RemoteViews views, Cursor cursor, int which) {
        Resources res = context.getResources();
        int item_id_value = context.getResources().getIdentifier(
                "item" + which,
                "id",
                context.getPackageName());

        int bg_item_id_value = context.getResources().getIdentifier(
                "bg_item" + which,
                "id",
                context.getPackageName());

        int text_id_value = context.getResources().getIdentifier(
                "text" + which,
                "id",
                context.getPackageName());

        NoteRecord note = new NoteRecord(cursor);
        views.setViewVisibility(item_id_value, View.VISIBLE);
        views.setImageViewBitmap(bg_item_id_value, createColorBitmap(res,
                AppSettings.getInstance(context).getSmallIconColor(note.getColor()),
                Preferences.getWidgetOpacity(context)));
        views.setOnClickPendingIntent(text_id_value, createNotePendingIntent(context, note.getId()));

        //  init text style
        int textColor = AppSettings.getInstance(context).getTextColor(note.getColor());
        if (note.isLocked()) {
            views.setTextViewText(text_id_value, DisplayUtils.formatLocked(note.getTitle()));
            views.setTextColor(text_id_value, DisplayUtils.withAlpha(102, textColor));
        } else {
            views.setTextViewText(text_id_value, note.getTitle());
            views.setTextColor(text_id_value, textColor);
        }
    }

    /**
     * A SQLiteException raised while reading the widget table or building any widget's views is
     * reported, not thrown. The exception ends the loop, so widgets after the failing one are not
     * updated in that pass.
     */
    public static void refreshAllWidgets(Context context) {
        try {
            WidgetDatabase db = WidgetDatabase.getInstance(context);
            WidgetRecord[] widgets = db.getAllWidgets();
            updateWidgets(context, widgets);
        } catch (SQLiteException e) {
            ErrorReporter.defaultReport().title("WIDGET BUDLER SQL ERROR").exception(e).send();
        }
    }

    /**
     * parseId reads the last path segment of the URI as the note id. Only widgets bound to that
     * note are rebuilt, and the method returns early when there are none.
     */
    public static void refreshWidgetsByUri(Context context, Uri uri) {
        long noteId = ContentUris.parseId(uri);
        WidgetDatabase db = WidgetDatabase.getInstance(context);
        WidgetRecord[] rec = db.getWidgetsForNote(noteId);
        if (rec.length == 0) {
            return;
        }
        updateWidgets(context, rec);

    }

    /**
     * Records with widget id 0 or type 0 are skipped, because buildViewsFor throws for type 0.
     * Exceptions from building or updating a widget are not caught here; callers such as
     * refreshAllWidgets handle them.
     */
    public static void updateWidgets(Context context, WidgetRecord[] widgets) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        for (WidgetRecord rec : widgets) {
            if (rec.widgetId == 0 || rec.widgetType == 0) {
                continue;
            }
            RemoteViews views = buildWidgetViews(context, rec.widgetId, rec.widgetType);
            if (views != null) {
                appWidgetManager.updateAppWidget(rec.widgetId, views);
            }
        }

    }

    /**
     * For each id, a SQLiteException during building marks a failure and swaps in the createViews
     * placeholder, so the widget still shows something. A RuntimeException from updateAppWidget is
     * swallowed so that one widget cannot stop the rest.
     */
    public static void updateWidgetIds(Context context, int[] appWidgetIds,
            int widgetType, int delay) {
        if (appWidgetIds == null) {
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views;
        boolean isOK = true;
        for (int id : appWidgetIds) {
            try {
                views = buildWidgetViews(context, id, widgetType);
            } catch (SQLiteException e) {
                views = null;
                isOK = false;
            }
            try {
                if (views != null) {
                    appWidgetManager.updateAppWidget(id, views);
                } else {
                    appWidgetManager.updateAppWidget(id, createViews(context, widgetType));
                }
            } catch (RuntimeException e) {
                // failures from the widget service are ignored
            }

        }

        // If any id failed, the whole array is rescheduled, not only the failed ids. This happens
        // only while AppCore is running and delay is positive; otherwise the failure is only
        // logged, or not even that when AppCore is not running.
        if (!isOK) {
            if (AppCore.getInstance().isRunning()) {
                ColorNote.log("Schedule BuildWidgetReceiver " + delay);
                if (delay > 0) {
                    BuildWidgetReceiver.schedule(context, appWidgetIds, widgetType, delay);
                }
            }

        }

    }

    /**
     * Builds one calendar view for the given time and applies that same view to every id in a
     * single call. A SQLiteException from the date query is reported, and no widget is updated.
     */
    public static void updateCalendarWidgets(Context context, int[] widgetIds, long time) {

        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(widgetIds, createCalendarViews(context, time));
        } catch (SQLiteException e) {
            ErrorReporter.defaultReport().title("Update Widget").exception(e).send();
        }

    }

    /**
     * Collects the ids of every TodayWidget2x2 instance and updates them only when at least one
     * exists.
     */
    public static void updateTodayWidgets(Context context, long time) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName comp = new ComponentName(context,
                    TodayWidget2x2.class);
            int[] ids = appWidgetManager.getAppWidgetIds(comp);

            if (ids != null && ids.length > 0) {
                updateCalendarWidgets(context, ids, time);
            }

        } catch (RuntimeException e) {
            // failures from the widget service are ignored
        }
    }

}

/*
 * Stores which note each home screen widget shows, in a widget table of a separate internal.db
 * database. A lazily created single instance, bound to the application context, opens the database
 * through WidgetDbHelper. The helper creates the table and upgrades older schemas. Each method
 * fetches a readable or writable handle per call, and rows come back as WidgetRecord objects
 * holding the widget id and type.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylalor.colornote.ColorNote;

public class WidgetDatabase {

    private static WidgetDatabase instance;
    private WidgetDbHelper dbHelper;
    private Context context;

    /**
     * Keeps the application context so the instance does not hold an activity. Once the instance
     * exists, later calls ignore the context argument.
     */
    public static WidgetDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new WidgetDatabase();
            instance.init(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Drops and recreates the table, deleting every stored widget mapping.
     */
    public void resetTables() {
        SQLiteDatabase d = getWritableDb();
        d.execSQL("DROP TABLE IF EXISTS widget;");
        dbHelper.onCreate(d);
    }

    public void deleteWidget(int widgetId) {
        SQLiteDatabase d = getWritableDb();
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { String.valueOf(widgetId) };
        d.delete("widget", whereClause, whereArgs);
    }

    /**
     * The array is sized from the cursor count before reading, with one record per row. A missing
     * table is created and an empty array returned; other SQLite errors also give an empty array.
     */
    public WidgetRecord[] getAllWidgets() {
        SQLiteDatabase d = getReadableDb();
        try {
            Cursor c = d.query("widget", null, null, null, null, null, null);
            WidgetRecord[] records = new WidgetRecord[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                records[i] = new WidgetRecord();
                records[i].widgetId = c.getInt(c.getColumnIndex("_id"));
                records[i].widgetType = c.getInt(c.getColumnIndex("widget_type"));
                i++;
            }
            c.close();
            return records;
        } catch (SQLiteException e) {
            if (e.getMessage().toString().contains("no such table")) {
                createTable(d);
            }
        }
        return new WidgetRecord[0];
    }

    public WidgetRecord[] getWidgetsForNote(long noteId) {
        SQLiteDatabase d = getReadableDb();

        String selection = "note_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(noteId)};
        Cursor c = d.query("widget", null, selection, selectionArgs, null, null, null);
        WidgetRecord[] records = new WidgetRecord[c.getCount()];
        int i = 0;
        while (c.moveToNext()) {
            records[i] = new WidgetRecord();
            records[i].widgetId = c.getInt(c.getColumnIndex("_id"));
            records[i].widgetType = c.getInt(c.getColumnIndex("widget_type"));
            i++;
        }
        c.close();
        return records;
    }

    public long getNoteId(int widgetId) {
        SQLiteDatabase d = getReadableDb();
        String selection = "_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(widgetId)};
        Cursor c = d.query("widget", null, selection, selectionArgs, null, null, null);
        // Returns 0 when no row has this widget id.
        long noteId = 0;
        if (c.moveToFirst()) {
            noteId = c.getLong(c.getColumnIndex("note_id"));
        }
        c.close();
        return noteId;
    }

    public boolean init(Context context) {
        this.context = context;
        dbHelper = new WidgetDbHelper(context);
        return true;
    }

    /**
     * Insert, then update: insert returns -1 when the row cannot be added, for example when the
     * _id already exists, and the same values are then written over that row. The value returned
     * is the insert's row id, so it is -1 after an update.
     */
    public long saveWidget(int widgetId, long noteId, int widgetType) {
        SQLiteDatabase d = getWritableDb();

        ContentValues values = new ContentValues();

        values.put("_id", widgetId);
        values.put("note_id", noteId);
        values.put("widget_type", widgetType);

        long result = d.insert("widget", null, values);
        if (result == -1) {
            // update
            String whereClause = "_id = ?";
            String[] whereArgs = new String[] { String.valueOf(widgetId)};
            d.update("widget", values, whereClause, whereArgs);
            ColorNote.logInfo("update widget");
        }
        return result;
    }

    private static class WidgetDbHelper extends SQLiteOpenHelper {
        WidgetDbHelper(Context context) {
            // Schema version 3; a lower stored version triggers onUpgrade.
            super(context, "internal.db", null, 3);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Versions 1 and 2 have no widget_type column. A failed ALTER is logged and skipped,
            // and every existing row is then set to type 1.
            if (oldVersion == 1 || oldVersion == 2) {
                try {
                    db.execSQL("ALTER TABLE widget ADD COLUMN widget_type INTEGER DEFAULT 0;");
                } catch (Exception e) {
                    ColorNote.logError("Column already exists");
                }
                db.execSQL("UPDATE widget SET widget_type = 1");
            }
        }
    }

    /**
     * Static so that both the helper's onCreate and the missing-table path in getAllWidgets can
     * use it. It fails if the table already exists, because the statement has no IF NOT EXISTS.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE widget (" +
                "_id INTEGER PRIMARY KEY," +
                "note_id INTEGER NOT NULL," +
                "widget_type INTEGER DEFAULT 0" +
                ");");
    }

    /**
     * Returns the helper's database, opening or creating it on first use.
     */
    public SQLiteDatabase getReadableDb() {
        return dbHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

}

/*
 * Builds SQL selections for note searches on the notes content provider, always limited to notes
 * with active_state 0 and encrypted 0, and returns the matching cursor newest-modified first. Each
 * filter is appended to the where clause along with its arguments, in the same order as the ?
 * placeholders. addListItem reads a checklist's text through the same provider and writes it back
 * with one more unchecked item.
 */
package sm.actions;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.sylalor.colornote.data.NoteColumns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.store.CheckItem;

/**
 * The note look-ups behind app actions (documents are text notes, item lists are checklists)
 * and adding an item to a checklist.
 */
public class AppActions {
    static final String ACTIVE = "active_state = 0 AND encrypted = 0";
    static final long DAY = 24L * 60 * 60 * 1000;

    /** Text notes whose title or text holds the description, created on the given day if one is given (yyyy-MM-dd). */
    public static Cursor queryDocuments(Context context, String dateCreated, String description) {
        // note_type 0 selects text notes. An empty description, or a date that is empty or does
        // not parse, drops its filter, so with neither given every active text note matches.
        StringBuilder where = new StringBuilder(ACTIVE + " AND note_type = 0");
        List<String> args = new ArrayList<String>();
        if (!TextUtils.isEmpty(description)) {
            where.append(" AND (title LIKE ? OR note LIKE ?)");
            // The same pattern binds both placeholders, so a note matches if either its title or
            // its text contains the words.
            args.add("%" + description + "%");
            args.add("%" + description + "%");
        }
        Date day = parseDate(dateCreated);
        if (day != null) {
            where.append(" AND created_date >= ? AND created_date < ?");
            args.add(String.valueOf(day.getTime()));
            args.add(String.valueOf(day.getTime() + DAY));
        }
        return query(context, where.toString(), args);
    }

    /** Checklists whose title holds the name, or whose text holds the description. */
    public static Cursor queryItemLists(Context context, String name, String description) {
        StringBuilder where = new StringBuilder(ACTIVE + " AND note_type = 16");
        List<String> args = new ArrayList<String>();
        // The name and description filters are joined with AND, so when both are given a checklist
        // must match both.
        if (!TextUtils.isEmpty(name)) {
            where.append(" AND title LIKE ?");
            args.add("%" + name + "%");
        }
        if (!TextUtils.isEmpty(description)) {
            where.append(" AND note LIKE ?");
            args.add("%" + description + "%");
        }
        return query(context, where.toString(), args);
    }

    /** Notes whose title names the feature. */
    public static Cursor queryFeatures(Context context, String featureName) {
        List<String> args = new ArrayList<String>();
        // A null name becomes the pattern %%, which matches every non-null title.
        args.add("%" + (featureName == null ? "" : featureName) + "%");
        return query(context, ACTIVE + " AND title LIKE ?", args);
    }

    /** The search query for an item list: its name and description, as far as given. */
    public static String buildQuery(String name, String description) {
        // For example, name Groceries and description milk give Groceries milk. With no name, the
        // description is returned as it is, even when it is empty or null.
        if (TextUtils.isEmpty(name)) {
            return description;
        }
        if (TextUtils.isEmpty(description)) {
            return name;
        }
        return name + " " + description;
    }

    /** Adds an open item at the end of the checklist note. */
    public static void addListItem(Context context, long noteId, String element) {
        android.net.Uri uri = ContentUris.withAppendedId(NoteColumns.Notes.CONTENT_URI, noteId);
        Cursor c = context.getContentResolver().query(uri, new String[] { "note" }, null, null, null);
        if (c == null) {
            return;
        }
        // A missing row or null text leaves the note untouched; the cursor is closed before any
        // write.
        String text = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (text == null) {
            return;
        }
        String item = new CheckItem(element, false).toString();
        ContentValues values = new ContentValues();
        // An empty note gets the item alone, so no blank first line appears; otherwise the item
        // goes on a new line after the existing text.
        values.put("note", text.length() == 0 ? item : text + "\n" + item);
        context.getContentResolver().update(uri, values, null, null);
    }

    static Cursor query(Context context, String where, List<String> args) {
        return context.getContentResolver().query(NoteColumns.Notes.CONTENT_URI, null, where,
                args.toArray(new String[args.size()]), "modified_date DESC");
    }

    static Date parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            // Locale.US keeps the pattern's fields parsing the same on every device locale. A
            // string that does not parse yields null, and the date filter is skipped.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}

/*
 * Builds the Intents that open the app's screens: the note editor for view, edit and insert, the
 * sync screen under several custom actions, search, the password setting and the main list. Editor
 * intents carry an action and a content URI and are bound to NoteEditor unless
 * DeviceUtils.useImplicitIntent returns true; in that case the system resolves them. Convenience
 * methods append a note id to a URI or fill in insert extras, then delegate to viewIntent,
 * editIntent or buildInsertIntent. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity
 * start those screens.
 */
package app.store;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.activity.NoteEditor;
import com.sylalor.colornote.activity.PasswordSetting;
import com.sylalor.colornote.activity.Search;
import com.sylalor.colornote.activity.SyncActivity;

import sm.sync.Account2;
import sm.util.DeviceUtils;

public class IntentFactory {
    /**
     * Opens the sync screen through a custom backup-tab action. NEW_TASK lets a service or
     * receiver start it.
     */
    public static Intent backupTabIntent(Context context) {
        Intent i = new Intent(context, SyncActivity.class);
        i.setAction("note.sylalor.intent.action.BACKUP_TAB");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    public static Intent editIntent(Context context, Uri uri) {
        Intent i = new Intent(Intent.ACTION_EDIT, uri);
        // When implicit intents are used, the component stays unset, and any activity matching
        // ACTION_EDIT and the URI may handle it.
        if (false == DeviceUtils.useImplicitIntent()) {
            i.setClass(context, NoteEditor.class);
        }
        return i;
    }

    /**
     * Uses a custom action instead of ACTION_INSERT. The URI travels as an extra together with an
     * insert flag, so the intent itself has no data URI.
     */
    public static Intent createNoteIntent(Context context, Uri uri) {
        Intent intent = new Intent("note.sylalor.intent.action.EDIT_NOTE");
        intent.putExtra("EXTRA_NOTE_URI", uri);
        intent.putExtra("EXTRA_IS_INSERT", true);//insert
        if (!DeviceUtils.useImplicitIntent()) {
            intent.setClass(context, NoteEditor.class);
        }
        return intent;
    }

    public static Intent insertIntent(Context context, Uri uri) {
        Intent i = new Intent(Intent.ACTION_INSERT, uri);
        if (false == DeviceUtils.useImplicitIntent()) {
            i.setClass(context, NoteEditor.class);
        }
        return i;
    }
    /**
     * Shared builder for the insert helpers. Folder and type are always added. Optional values use
     * sentinels: color 0, a null subject, a null text or a reminderDate of -1 each leave that
     * extra out. Example: insertColorIntent(ctx, uri, 3, 0, 5) gives folder 3, type 0 and color 5,
     * with no subject, text or reminder extras.
     */
    private static Intent buildInsertIntent(Context context, Uri uri, int folderId, int type, int color, String subject, String text, long reminderDate) {
        Intent i = new Intent(Intent.ACTION_INSERT, uri);

        if (false == DeviceUtils.useImplicitIntent()) {
            i.setClass(context, NoteEditor.class);
        }
        i.putExtra("sylalor.intent.extra.FOLDER", folderId);
        i.putExtra("sylalor.intent.extra.TYPE", type);
        if (color != 0) {
            i.putExtra("sylalor.intent.extra.COLOR", color);
        }
        if (subject != null) {
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            i.putExtra(Intent.EXTRA_TEXT, text);
        }
        // A reminder date also adds a reminder type of 16, so the two extras are present together
        // or not at all.
        if (reminderDate != -1) {
            i.putExtra("sylalor.intent.extra.REMINDER_TYPE", 16);
            i.putExtra("sylalor.intent.extra.REMINDER_DATE", reminderDate);
        }
        return i;
    }

    public static Intent passwordChangeIntent(Context context) {
        Intent i = new Intent(context, PasswordSetting.class);
        i.setAction("note.sylalor.intent.action.CHANGE_MASTER_PASSWORD");
        return i;
    }

    public static Intent sdcardBackupIntent(Context context) {
        Intent i = new Intent(context, SyncActivity.class);
        i.setAction("note.sylalor.intent.action.SDCARD_BACKUP");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * The query goes under SearchManager.QUERY, the standard key for ACTION_SEARCH.
     */
    public static Intent searchIntent(Context context, String query) {
        Intent i = new Intent(context, Search.class);
        i.setAction(Intent.ACTION_SEARCH);
        i.putExtra(SearchManager.QUERY, query);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    public static Intent syncConfirmAccountIntent(Context context,
            Account2 account) {
        Intent i = new Intent(context, SyncActivity.class);
        i.setAction("note.sylalor.intent.action.SYNC_CONFIRM_ACCOUNT");
        i.putExtra("account", account);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * The extra is added only when true, so a receiver reading it with a false default sees false
     * otherwise.
     */
    public static Intent syncLoginIntent(Context context, boolean signInRequired) {
        Intent i = new Intent(context, SyncActivity.class);
        i.setAction("note.sylalor.intent.action.SYNC_LOGIN");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (signInRequired) {
            i.putExtra("EXTRA_SHOW_SIGN_IN_REQUIRED", true);
        }

        return i;
    }

    /**
     * The sign-in screen for an account that has to sign in again, opened from the background;
     * the mode tells how it was reached.
     */
    public static Intent createSyncIntent(Context context, String email, int mode) {
        // Starting from syncLoginIntent keeps the SYNC_LOGIN action, the NEW_TASK flag and the
        // sign-in-required extra; email and mode are then added.
        Intent i = syncLoginIntent(context, true);
        i.putExtra("EXTRA_EMAIL", email);
        i.putExtra("EXTRA_MODE", mode);
        return i;
    }

    /**
     * tab is stored under "FROM" and proceed under EXTRA_PROCEED.
     */
    public static Intent syncReloginIntent(Context context, String tab, int proceed) {
        Intent i = new Intent(context, SyncActivity.class);
        i.setAction("note.sylalor.intent.action.SYNC_RELOGIN");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("FROM", tab);
        i.putExtra("EXTRA_PROCEED", proceed);
        return i;
    }

    public static Intent syncStatusIntent(Context context) {
        Intent i = new Intent(context, SyncActivity.class);
        i.setAction("note.sylalor.intent.action.SYNC_STATUS");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Tags the view as coming from "SEARCH" and carries the query under EXTRA_VIEW_KEYWORD.
     */
    public static Intent viewNoteSearchIntent(Context context, Uri uri, long nid, String query) {
        Intent intent = viewNoteIntent(context, uri, nid, "SEARCH");
        intent.putExtra("EXTRA_VIEW_KEYWORD", query);
        return intent;
    }

    public static Intent viewSearchIntent(Context context, Uri uri, String query) {
        Intent intent = viewIntent(context, uri, "SEARCH");
        intent.putExtra("EXTRA_VIEW_KEYWORD", query);
        return intent;
    }

    /**
     * from records which screen opened the note, under EXTRA_VIEW_FROM.
     */
    public static Intent viewIntent(Context context, Uri uri, String from) {
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        if (false == DeviceUtils.useImplicitIntent()) {
            i.setClass(context, NoteEditor.class);
        }
        i.putExtra("EXTRA_VIEW_FROM", from);
        return i;
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP brings an existing Main forward and finishes the
     * activities above it, instead of stacking a new one. Action and data are set only when
     * non-null.
     */
    public static Intent mainIntent(Context context, String action, Uri data) {
        Intent intent = new Intent(context, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (action != null) {
            intent.setAction(action);
        }
        if (data != null) {
            intent.setData(data);
        }
        return intent;

    }

    public static Intent editIntentById(Context context, Uri uri, long noteId) {
        // Example: a base URI ending in /notes with id 42 becomes one ending in /notes/42.
        Uri uriWithId = ContentUris.withAppendedId(uri, noteId);
        return editIntent(context, uriWithId);
    }

    public static Intent insertNoteWithDataIntent(Context context, Uri uri, int folderId, int type, int color, String subject, String text) {
        return buildInsertIntent(context, uri, folderId, type, color, subject, text, -1);
    }

    public static Intent insertNoteWithSubjectIntent(Context context, Uri uri, int folderId, int type, int color, String subject) {
        return buildInsertIntent(context, uri, folderId, type, color, subject, null, -1);
    }

    public static Intent insertReminderIntent(Context context, Uri uri, int type, int color, long reminderDate) {
        // Passes 16 as the folder id, so reminder notes are always inserted with that folder.
        return buildInsertIntent(context, uri, 16, type, color, null, null, reminderDate);
    }

    public static Intent insertColorIntent(Context context, Uri uri, int folderId, int type, int color) {
        return buildInsertIntent(context, uri, folderId, type, color, null, null, -1);
    }

    public static Intent viewNoteIntent(Context context, Uri uri, long noteId, String from) {
        Uri uriWithId = ContentUris.withAppendedId(uri, noteId);
        return viewIntent(context, uriWithId, from);
    }

    /**
     * A plain prefix test on the string: any URI starting with this provider authority matches,
     * whatever its path. Null gives false.
     */
    public static boolean isColorNoteUri(String uriString) {
        if (uriString == null) {
            return false;
        } else if (uriString.startsWith("content://note.sylalor.provider.colornote")) {
            return true;
        } else {
            return false;
        }
    }
}

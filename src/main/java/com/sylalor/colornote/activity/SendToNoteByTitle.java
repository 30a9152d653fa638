/*
 * Resolves a note URI from the intent data to a stored note and opens it, or offers to create one
 * titled from the URI. The URI is queried for its _id; a found id is reopened under the regular
 * notes URI, or under the deleted-notes URI for paths under /tempnotes. When nothing is found on a
 * regular path with at least three segments, the third segment becomes the title and the add-new
 * menu picks the note type. Every other outcome finishes at once; the menu finishes on selection
 * or cancel.
 */
package com.sylalor.colornote.activity;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteColumns;
import app.store.IntentFactory;
import app.menu.MenuFactory;
import app.menu.MenuItemListener;
import sm.log.ErrorReporter;
import sm.util.Toaster;

public class SendToNoteByTitle extends ThemeTransparentActivity {

    /**
     * Taken from the URI in onCreate and read when a note type is picked in the menu.
     */
    String pendingTitle;

    /**
     * Cancelling the add-new menu finishes the activity, so dismissing it closes this screen too.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            SendToNoteByTitle.this.finish();
        }
    };

    private void openNoteUri(Uri uri) {
        Intent intent = IntentFactory.viewIntent(this, uri, "NOTE");
        startActivity(intent);
    }

    private void openNoteWithTitle(int type, String title) {
        Intent intent = IntentFactory.insertNoteWithSubjectIntent(this, NoteColumns.Notes.CONTENT_URI,
                0, type, 0, title);
        startActivity(intent);
    }

        private void showTitleDialog() {
        MenuItemListener listener = new MenuItemListener() {
            @Override
            public boolean onMenuItemSelected(int id, String title, MenuSource source) {
                openNoteWithTitle(id, pendingTitle);
                finish();
                return true;
            }
        };
        Dialog dialog = MenuFactory.createAddNewMenu(this, listener, null).createDialog(this);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(2);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            ErrorReporter.defaultReport().title("Invalid Intent")
                    .detail("SendToNoteByTitle No Data")
                    .message(intent.getAction())
                    .send();
            Toaster.makeText(this, R.string.toast_message_failed_to_access_note,
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Paths under /tempnotes are treated as trash entries: found ones open under the
        // deleted-notes URI, and missing ones never lead to a new note.
        boolean isCurrent = !uri.getPath().startsWith("/tempnotes");

        try {

            Cursor c;
            c = getContentResolver().query(uri, null, null, null, null);
            // Stays 0 when the cursor is null or has no rows, which counts as no matching note.
            long id = 0;
            if (c != null) {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex("_id");
                    if (columnIndex == -1) {
                        // 알 수 없는 이유로 ID가 없다.
                        String[] columnNames = c.getColumnNames();
                        String columnNamesString = columnNames == null ? "null" : TextUtils.join(",", columnNames);
                        ErrorReporter.defaultReport().severe()
                                .title("SendToNoteByTitle Cursor Error")
                                .message(columnNamesString)
                                .send();
                        Toaster.makeText(this, R.string.toast_message_failed_to_access_note,
                                Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    id = c.getLong(columnIndex);
                }
            }
            if (c != null) {
                c.close();
            }

            if (id != 0) {
                if (!isCurrent) {
                    openNoteUri(ContentUris.withAppendedId(NoteColumns.Notes.CONTENT_DELETED_URI, id));
                } else {
                    openNoteUri(ContentUris.withAppendedId(NoteColumns.Notes.CONTENT_URI, id));
                }
                finish();
            } else if (!isCurrent || uri.getPathSegments().size() < 3) {
                // 휴지통/노트 없음
                Toaster.makeText(this, R.string.toast_message_no_such_note,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                pendingTitle = uri.getPathSegments().get(2);
                showTitleDialog();
            }
        } catch (SecurityException e) {
            Toaster.makeText(this, R.string.toast_message_failed_to_access_note,
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

}

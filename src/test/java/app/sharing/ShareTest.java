/*
 * Checks note sharing. The chooser started from the editor's menu or by ShareHelper.share carries
 * the send intent, plus the app's own targets as initial intents. Those targets are then started
 * directly with their intents. SendAsAttachment and SendToClipboard find the pending share through
 * the "SHARE_ID" long extra.
 */
package app.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.NoteEditor;
import com.sylalor.colornote.activity.NoteEditorTest;
import com.sylalor.colornote.activity.SendAsAttachment;
import com.sylalor.colornote.activity.SendToClipboard;
import com.sylalor.colornote.data.NoteColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.store.IntentFactory;

/** Sharing a note offers the chooser with the app's own targets, which do their job. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    Intent target(Intent chooser, Class<?> cls) {
        // Returns the first initial intent whose explicit component class is cls, or null. Initial
        // intents without a component are skipped. A chooser lacking EXTRA_INITIAL_INTENTS makes
        // this loop throw.
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            Intent i = (Intent) p;
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Shared from the menu of a checklist being edited. */
    @Test
    public void chooserOffersTheAppTargetsAndTheClipboardTargetCopiesTheText() {
        ContentValues values = new ContentValues();
        values.put("title", "Title");
        values.put("note", "[ ] milk\n[V] eggs");
        values.put("type", 0);
        // Note type 16 with one "[ ]" or "[V]" item per line; the share text must be this body
        // unchanged.
        values.put("note_type", 16);
        values.put("color_index", 1);
        Context context = RuntimeEnvironment.getApplication();
        Uri note = context.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, values);
        NoteEditor activity = Robolectric.buildActivity(NoteEditor.class, IntentFactory.editIntent(context, note)).setup().get();
        NoteEditorTest.pickFromMenu(activity, R.string.editor_menu_share);
        // Picking share from the menu starts the chooser as the editor's next activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[ ] milk\n[V] eggs", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(target(chooser, SendAsAttachment.class));

        // The clipboard target is offered where the chooser has no copy of its own; it takes the
        // same pending share.
        Intent copy = new Intent(activity, SendToClipboard.class);
        // Reuses the attachment target's SHARE_ID, so the clipboard target works on the same
        // pending share; 0 if the extra were missing.
        copy.putExtra("SHARE_ID", target(chooser, SendAsAttachment.class).getLongExtra("SHARE_ID", 0));
        Robolectric.buildActivity(SendToClipboard.class, copy).setup();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip must hold the note body.
        assertEquals("[ ] milk\n[V] eggs", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void attachmentTargetAndLongNotesSendTheNoteAsAnHtmlFile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same string is passed twice; the attachment target turns it into an HTML file.
        ShareHelper.share(activity, "Title", "some text", "some text");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        SendAsAttachment target = Robolectric.buildActivity(SendAsAttachment.class,
                target(chooser, SendAsAttachment.class)).setup().get();
        // The attachment target starts its own chooser, wrapping the actual send intent in
        // EXTRA_INTENT.
        Intent sent = shadowOf(target).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", sent.getType());
        Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is served through this FileProvider authority.
        assertEquals("note.example.provider.fileprovider", file.getAuthority());

        // A note longer than the text limit goes straight to a file (FileProvider caches its roots
        // per process, so both file cases share one test).
        StringBuilder text = new StringBuilder();
        // Appends 10 characters while the length is at most 122880 (120 × 1024). It stops at
        // 122890, just past the limit.
        while (text.length() <= 120 * 1024) {
            text.append("0123456789");
        }
        // With the long text, the activity's chooser already carries the file in EXTRA_STREAM,
        // without going through SendAsAttachment.
        ShareHelper.share(activity, "Long", text.toString(), null);
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(file.toString().startsWith("content://note.example.provider.fileprovider/"));
    }
}

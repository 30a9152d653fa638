package app.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.sylalor.colornote.activity.AppAction;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.activity.SendToNoteByTitle;
import com.sylalor.colornote.data.NoteColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 11: opening a note by its title, and app actions for a note name. */
@RunWith(RobolectricTestRunner.class)
public class OpenByTitleAndActionsTest {
    final Application app = RuntimeEnvironment.getApplication();

    Uri insertNote(String title) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("note", "body");
        v.put("type", 0);
        v.put("note_type", 0);
        v.put("color_index", 1);
        return app.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, v);
    }

    @Test
    public void titleUriOpensThatNoteAndAnUnknownTitleOffersToCreateIt() {
        Uri note = insertNote("Recipes");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://note.sylalor.provider.colornote/notes/title/Recipes"));
        SendToNoteByTitle activity = Robolectric.buildActivity(SendToNoteByTitle.class, view).setup().get();
        assertEquals(ContentUris.parseId(note), ContentUris.parseId(shadowOf(activity).getNextStartedActivity().getData()));

        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("content://note.sylalor.provider.colornote/notes/title/Nothing"));
        SendToNoteByTitle offer = Robolectric.buildActivity(SendToNoteByTitle.class, unknown).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(offer).getNextStartedActivity());
    }

    @Test
    public void appActionForANoteNameOpensThatNote() {
        Uri note = insertNote("Packing list");
        Intent incoming = new Intent(Intent.ACTION_VIEW);
        incoming.putExtra("action", "get_digital_document");
        incoming.putExtra("description", "Packing");
        AppAction trampoline = Robolectric.buildActivity(AppAction.class, incoming).setup().get();
        Intent toMain = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());

        Main main = Robolectric.buildActivity(Main.class, toMain).setup().get();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(note, opened.getData());
    }
}

package app.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.sylalor.colornote.activity.SendAsAttachment;
import com.sylalor.colornote.activity.SendToClipboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 11: sharing a note offers the chooser with the app's own targets, which do their job. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    Intent target(Intent chooser, Class<?> cls) {
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            Intent i = (Intent) p;
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void chooserOffersTheAppTargetsAndTheClipboardTargetCopiesTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.share(activity, "Title", "Title\nbody text", "Title\nbody text");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Title\nbody text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(target(chooser, SendAsAttachment.class));

        // The clipboard target is offered where the chooser has no copy of its own; it takes the
        // same pending share.
        Intent copy = new Intent(activity, SendToClipboard.class);
        copy.putExtra("SHARE_ID", target(chooser, SendAsAttachment.class).getLongExtra("SHARE_ID", 0));
        Robolectric.buildActivity(SendToClipboard.class, copy).setup();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Title\nbody text", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void attachmentTargetAndLongNotesSendTheNoteAsAnHtmlFile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.share(activity, "Title", "some text", "some text");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        SendAsAttachment target = Robolectric.buildActivity(SendAsAttachment.class,
                target(chooser, SendAsAttachment.class)).setup().get();
        Intent sent = shadowOf(target).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", sent.getType());
        Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("note.example.provider.fileprovider", file.getAuthority());

        // A note longer than the text limit goes straight to a file (FileProvider caches its roots
        // per process, so both file cases share one test).
        StringBuilder text = new StringBuilder();
        while (text.length() <= 120 * 1024) {
            text.append("0123456789");
        }
        ShareHelper.share(activity, "Long", text.toString(), null);
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(file.toString().startsWith("content://note.example.provider.fileprovider/"));
    }
}

/*
 * Checks two ways of reaching a note from outside the app: a provider URI that names a note by its
 * title, and assistant actions that carry a note name. Notes are inserted through the content
 * provider. Intents are resolved by the package manager as the system would, and capabilityIntent
 * rebuilds an assistant intent from the launcher's shortcuts XML. Each flow is followed screen by
 * screen: the next activity recorded on one screen's shadow is started as the next screen.
 */
package app.sharing;

import static com.sylalor.colornote.activity.MainScreenTest.waitForCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.AppAction;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.activity.Search;
import com.sylalor.colornote.activity.SendToNoteByTitle;
import com.sylalor.colornote.data.NoteColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/** Opening a note by its title, and app actions for a note name. */
@RunWith(RobolectricTestRunner.class)
public class OpenByTitleAndActionsTest {
    final Application app = RuntimeEnvironment.getApplication();

    Uri insertNote(String title) {
        // Inserts a plain note with type and note_type 0. The returned URI ends in the row id that
        // ContentUris.parseId reads.
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("note", "body");
        v.put("type", 0);
        v.put("note_type", 0);
        v.put("color_index", 1);
        return app.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, v);
    }

    /** A VIEW intent on the URI, typed by the provider as it is when started. */
    Intent typed(Uri uri) {
        // An intent filter that names a MIME type only matches intents carrying a type, so the
        // type is asked of the provider, as the system does when the intent is started.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, app.getContentResolver().getType(uri));
    }

    /** Starts the activity that the package manager resolves the intent to. */
    Activity startResolved(Intent intent) throws Exception {
        // Flags 0. When nothing matches, info is null and the next line throws.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent that the assistant builds from the launcher's declared capability and its parameters. */
    Intent capabilityIntent(String capability, Map<String, String> parameters) throws Exception {
        PackageManager pm = app.getPackageManager();
        // GET_META_DATA is needed for the returned activityInfo to carry meta-data;
        // loadXmlMetaData reads the shortcuts resource from it.
        ActivityInfo launcher = pm.resolveActivity(pm.getLaunchIntentForPackage(app.getPackageName()), PackageManager.GET_META_DATA).activityInfo;
        XmlResourceParser xml = launcher.loadXmlMetaData(pm, "android.app.shortcuts");
        // All attributes below are read in the Android namespace.
        String ns = "http://schemas.android.com/apk/res/android";
        Intent intent = null;
        // True only while the parser is inside the capability with the requested name. Each later
        // capability tag resets it, so intent, extra and parameter tags are taken only from the
        // matching capability.
        boolean inCapability = false;
        for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
            if (event != XmlResourceParser.START_TAG) {
                continue;
            }
            if ("capability".equals(xml.getName())) {
                inCapability = capability.equals(xml.getAttributeValue(ns, "name"));
            } else if (inCapability && "intent".equals(xml.getName())) {
                // Builds an explicit intent from the declared action, target package and target
                // class. If a capability declared several intents, the last one would be returned.
                intent = new Intent(xml.getAttributeValue(ns, "action")).setClassName(
                        xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
            } else if (inCapability && "extra".equals(xml.getName())) {
                // Fixed extras are copied as declared. This assumes an intent tag came first in
                // the capability.
                intent.putExtra(xml.getAttributeValue(ns, "key"), xml.getAttributeValue(ns, "value"));
            } else if (inCapability && "parameter".equals(xml.getName())) {
                // A parameter's value is looked up in the map by its name and stored under the
                // declared key. For example, "itemList.name" maps to "Groceries". A name missing
                // from the map puts a null extra.
                intent.putExtra(xml.getAttributeValue(ns, "key"), parameters.get(xml.getAttributeValue(ns, "name")));
            }
        }
        // Null when no capability with that name is declared.
        return intent;
    }

    @Test
    public void titleUriOpensThatNoteAndAnUnknownTitleOffersToCreateIt() throws Exception {
        Uri note = insertNote("Recipes");
        Activity activity = startResolved(typed(Uri.parse("content://note.sylalor.provider.colornote/notes/title/Recipes")));
        assertEquals(SendToNoteByTitle.class, activity.getClass());
        // The title route resolves to SendToNoteByTitle, which starts a screen for the row whose
        // id matches the inserted "Recipes" note.
        assertEquals(ContentUris.parseId(note), ContentUris.parseId(shadowOf(activity).getNextStartedActivity().getData()));

        Activity offer = startResolved(typed(Uri.parse("content://note.sylalor.provider.colornote/notes/title/Nothing")));
        // Idling lets the offer dialog for the unknown title show.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // While the offer is pending, nothing has been started.
        assertEquals(null, shadowOf(offer).getNextStartedActivity());
    }

    @Test
    public void appActionForANoteNameOpensThatNote() {
        Uri note = insertNote("Packing list");
        Intent incoming = new Intent(Intent.ACTION_VIEW);
        // "Packing" is only the start of the title "Packing list", yet that note is the one
        // opened.
        incoming.putExtra("action", "get_digital_document");
        incoming.putExtra("description", "Packing");
        AppAction trampoline = Robolectric.buildActivity(AppAction.class, incoming).setup().get();
        Intent toMain = shadowOf(trampoline).getNextStartedActivity();
        // AppAction does not open the note itself; it forwards to Main.
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());

        Main main = Robolectric.buildActivity(Main.class, toMain).setup().get();
        // Idling lets Main handle the forwarded intent before its next started activity is read.
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(note, opened.getData());
    }

    /** Runs the launcher's declared GET_ITEM_LIST capability for this name through Main to the screen it opens. */
    Activity fromItemListAction(String name) throws Exception {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("itemList.name", name);
        Activity trampoline = startResolved(capabilityIntent("actions.intent.GET_ITEM_LIST", parameters));
        // The capability's target forwards to Main, which is started with the forwarded intent.
        Main main = Robolectric.buildActivity(Main.class, shadowOf(trampoline).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // The screen Main launches is resolved and started in turn.
        return startResolved(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void declaredItemListActionWithNoSuchListOpensTheSearchScreenWithTheMatches() throws Exception {
        // With no notes at all, the action still opens Search.
        assertEquals(Search.class, fromItemListAction("Groceries").getClass());

        // Even with a note titled exactly that name, the action opens Search, which lists the note
        // as its one match.
        insertNote("Groceries");
        Activity search = fromItemListAction("Groceries");
        ListView results = search.findViewById(R.id.note_list);
        // The results arrive after the screen starts, so the test waits until the list holds one
        // row.
        waitForCount(results, 1);
        // Each adapter item is a cursor positioned on its row.
        Cursor row = (Cursor) results.getAdapter().getItem(0);
        assertEquals("Groceries", row.getString(row.getColumnIndex("title")));
    }
}

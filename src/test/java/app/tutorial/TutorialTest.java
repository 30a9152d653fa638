package app.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.backuplocal.SideMenuFragment;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private Main main;

    /** The tutorial's own store, in the context the app holder hands it. */
    private static SharedPreferences store() {
        return AppHolder.requireInstance().getContext().getSharedPreferences("TUTORIAL", Context.MODE_PRIVATE);
    }

    private static int savedStatus() {
        return store().getInt("PREF_STATUS", 0);
    }

    private static void idle() {
        // Steps wait up to a second for their target view to be laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    @Before
    public void freshInstall() {
        main = Robolectric.buildActivity(Main.class).setup().visible().get();
        store().edit().clear().commit();
    }

    @Test
    public void sideMenuStartsTheTutorialWhichStepsOnAndStoresASkip() {
        assertTrue(TutorialManager.getInstance().shouldShow());
        main.findViewById(R.id.primaryButton).performClick();
        idle();
        SideMenuFragment menu = (SideMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        GridView grid = menu.getView().findViewById(R.id.grid);
        grid.performItemClick(null, 4, 14);
        idle();

        TutorialManager tutorial = TutorialManager.getInstance();
        assertEquals(1, savedStatus());
        assertTrue(tutorial.isActive());
        // The welcome is shown once; the arrow steps on to the add button.
        assertFalse(tutorial.isPendingStep(TutorialManager.TutorialStep.STEP1_WELCOME));
        Dialog welcome = ShadowDialog.getLatestDialog();
        tap(R.id.btnClose);
        assertEquals(2, savedStatus());
        Dialog addNew = ShadowDialog.getLatestDialog();
        assertNotSame(welcome, addNew);
        assertTrue(addNew.isShowing());
        assertEquals(main.getString(R.string.tutorial_step2), ((TextView) addNew.findViewById(R.id.text)).getText().toString());

        tap(R.id.btnSkip);
        assertEquals(1000, savedStatus());
        assertFalse(tutorial.isActive());
        assertFalse(tutorial.shouldShow());
    }

    @Test
    public void lastStepCompletesTheTutorial() {
        TutorialManager.getInstance().start("SIDE_MENU");
        TutorialHighlighter.showHighlight(main, TutorialManager.TutorialStep.STEP27_TUTORIAL_FINISHED, null);
        idle();
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btnSkip).getVisibility());
        tap(R.id.btnClose);
        assertEquals(2000, savedStatus());
        assertFalse(TutorialManager.getInstance().isActive());
    }
}

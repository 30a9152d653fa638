/*
 * Launches Main through the package's launcher intent, checks that the activity is a Main with its
 * main container, then prints every visible non-empty text and renders the whole window into a
 * PNG. The printed texts and the picture are side outputs; the test fails only on its three
 * assertions. Native graphics mode is what makes the draw produce real pixels rather than a blank
 * bitmap.
 */
package com.sylalor.colornote.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylalor.colornote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start: Main from the launcher intent. Also the README's start command (prints the screen, saves a PNG). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainStartTest {

    @Test
    public void launcherIntentStartsMainWithItsLayout() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.sylalor.colornote");
        // A null launch intent means the manifest gives this package no launcher entry, and this
        // assertion stops the test before an activity is built from it.
        assertNotNull(launch);
        Activity activity = Robolectric.buildActivity(Main.class, launch).setup().visible().get();
        assertTrue(activity instanceof Main);
        assertNotNull(activity.findViewById(R.id.main_container));

        // The decor view is the window's root, so the printed texts and the picture include the
        // title bar and any decorations as well as the layout.
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // A fixed 480 by 800 measure and layout gives the draw a definite size whatever the
        // emulated display is. The bitmap has the same size, so nothing is clipped and no edge is
        // left blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the test run's working directory, and mkdirs creates
        // target when it is absent.
        File png = new File("target/main-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, so text inside an invisible or gone
        // parent is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

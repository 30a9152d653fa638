/*
 * Starts Main from the package's launcher intent, opens the side menu and taps its premium button.
 * It then checks that the started intent targets PremiumActivity and that this activity shows the
 * first entry of the premium states array. Only the status text is checked.
 */
package com.sylalor.colornote.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sylalor.colornote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** From the app's start, the side menu's premium button opens the premium screen, which shows the account's premium state: free without a licence. */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    @Test
    public void premiumButtonOpensTheScreenShowingTheFreeState() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.sylalor.colornote");
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        // The premium button is tapped only after the primary button has opened the side menu that
        // holds it.
        main.findViewById(R.id.primaryButton).performClick();
        main.findViewById(R.id.become_premium_button).performClick();
        ShadowLooper.idleMainLooper();

        // Robolectric records the intent without starting anything, so the test builds
        // PremiumActivity itself from that intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), started.getComponent().getClassName());
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, started).setup().get();
        TextView status = (TextView) premium.findViewById(R.id.premium_status);
        // Index 0 of the states array is the expected state when no licence exists in the test
        // environment.
        assertEquals(premium.getResources().getStringArray(R.array.premium_states)[0], status.getText().toString());
    }
}

package com.sylalor.colornote.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sylalor.colornote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The premium screen shows what the store answers: nothing bought. */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    @Test
    public void showsTheUnpaidStateTheStoreAnswers() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        TextView status = (TextView) activity.findViewById(R.id.premium_status);
        assertEquals(activity.getString(R.string.premium_not_purchased), status.getText().toString());
    }
}

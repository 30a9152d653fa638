/*
 * Shows the account's premium state as text, first initialising the app holder from this activity
 * if nothing has yet.
 */
package com.sylalor.colornote.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;

/**
 * The "become premium" screen: shows the account's premium state as the app tracks it. Premium
 * takes a licence signed by the licence server; without one the account is free.
 */
public class PremiumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!AppHolder.isInitialized()) {
            AppHolder.reportInstance(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_activity);
        // The state's ordinal indexes premium_states, so that array must list one text per state
        // in the enum's order.
        int state = AppHolder.accountManagerFor(this).getPremiumState().ordinal();
        ((TextView) findViewById(R.id.premium_status)).setText(getResources().getStringArray(R.array.premium_states)[state]);
    }
}

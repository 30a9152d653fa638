/*
 * Forwards a supported incoming intent to the main screen intent built by IntentFactory, copying
 * its action, data and any extras. Unsupported intents make it return early without starting
 * anything.
 */
package com.sylalor.colornote.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sm.validation.IntentChecker;
import app.store.IntentFactory;

public class AppAction extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent incoming = getIntent();
        if (!IntentChecker.isSupportedIntent(incoming)) return;
        Intent i = IntentFactory.mainIntent(this, incoming.getAction(),
                incoming.getData());
        Bundle ex = incoming.getExtras();
        if (ex != null) {
            i.putExtras(ex);
        }
        startActivity(i);
        // Finishing right after startActivity keeps this pass-through screen off the back stack.
        finish();
    }
}

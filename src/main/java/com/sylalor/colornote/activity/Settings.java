/*
 * Hosts the preference screens: a root SettingsFragment from onCreate, and each nested
 * PreferenceScreen the user opens as another SettingsFragment pushed onto the back stack. The
 * title follows the open screen and returns to the memo settings title once the back stack is
 * empty.
 */
package com.sylalor.colornote.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.sylalor.colornote.R;
import sm.settings.SettingsFragment;

public class Settings extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback, FragmentManager.OnBackStackChangedListener {

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen ps) {
        // Committing after state is saved would throw IllegalStateException, so the request is
        // declined by returning false.
        if (getSupportFragmentManager().isStateSaved()) {
            return false;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment f = new SettingsFragment();

        Bundle args = new Bundle(1);
        // This argument key makes the new fragment show only the chosen screen's subtree instead
        // of the whole hierarchy.
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", ps.getKey());
        setTitle(ps.getTitle());
        f.setArguments(args);
        f.setTargetFragment(caller, 0);
        ft.replace(R.id.preference_container, f);
        ft.addToBackStack("PreferenceFragment");
        ft.commit();
        return true;
    }

    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setTitle(R.string.preference_title_memo_settings);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Skipped when a fragment was restored into the container, so recreation doesn't stack a
        // second root screen.
        if (getSupportFragmentManager().findFragmentById(R.id.preference_container) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            SettingsFragment f = new SettingsFragment();
            ft.replace(R.id.preference_container, f);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int ii = item.getItemId();
        // The Up arrow acts like Back: it pops a nested screen or leaves settings.
        if (ii == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Hosts the note editor. On first creation it adds an EditorFragment built from the incoming
 * intent, turning a custom EDIT_NOTE action into an insert or edit intent. Key, search, keyboard
 * and theme events are then routed to the note fragment that the editor exposes. Back and Escape
 * work as a two-step press: onKeyDown swallows the press and records it in backKeyPressed, and
 * onKeyUp completes it through exitEditor. Ctrl+S also goes through exitEditor when the note can
 * be saved.
 */
package com.sylalor.colornote.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;

import app.backuplocal.BaseNoteFragment;
import sm.fragments.EditorFragment;
import app.store.IntentFactory;
import app.sharing.ShareHelper;
import app.icons.ColorTheme;

public class NoteEditor extends ThemeFragmentActivity {
    /**
     * Looked up by tag, so after recreation the restored fragment is reused. Every event handler
     * reaches the note fragment through it.
     */
    private EditorFragment editorFragment;

    /**
     * True only between a swallowed Back or Escape down and its matching up.
     */
    private boolean backKeyPressed;

    @Override
    protected boolean supportsDynamicTheme() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setThemeId(1);
        setContentView(R.layout.note_editor_activity);

        backKeyPressed = false;

        editorFragment = (EditorFragment) getSupportFragmentManager()
                .findFragmentByTag("EDITOR_CONTAINER");
        // Null only on first creation; after recreation the fragment manager has restored the
        // tagged fragment, and adding it again would duplicate it.
        if (editorFragment == null) {
            editorFragment = EditorFragment.newInstance(resolveEditIntent(getIntent()));
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(editorFragment,
                    "EDITOR_CONTAINER");
            transaction.commit();
        }

        AppHolder.getInstance(this).scheduleDesyncCheck();
    }

    /**
     * Example: an EDIT_NOTE intent without EXTRA_IS_INSERT defaults to true and becomes an insert
     * intent for the URI. With the flag false it becomes an edit intent. Any other action passes
     * through unchanged.
     */
    private Intent resolveEditIntent(Intent incomingIntent) {
        if ("note.sylalor.intent.action.EDIT_NOTE".equals(incomingIntent.getAction())) {
            Uri uri = incomingIntent.getParcelableExtra("EXTRA_NOTE_URI");
            if (incomingIntent.getBooleanExtra("EXTRA_IS_INSERT", true)) {
                return IntentFactory.insertIntent(this, uri);
            }
            return IntentFactory.editIntent(this, uri);
        }
        return incomingIntent;
    }

    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request code, any pending share in ShareHelper is cleared, whatever the result
        // code is.
        if (requestCode == 30001) {
            ShareHelper.clearPending();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Escape is remapped to Back so both keys take the same path, here and in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            keyCode = KeyEvent.KEYCODE_BACK;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseNoteFragment note = editorFragment.getNoteFragment();
            // If the note fragment does not handle back, the event falls to the default handling
            // and backKeyPressed stays false.
            if (note != null && note.handlesBackPressed()) {
                backKeyPressed = true;
                return true; // Swallow the DOWN; act on UP.
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_S && event.isCtrlPressed()) {
            BaseNoteFragment note = editorFragment.getNoteFragment();
            if (note != null && note.canSave()) {
                exitEditor();
                return true;
            }
        }
        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            keyCode = KeyEvent.KEYCODE_BACK;
        }
        // The flag makes only an up whose down was swallowed here trigger exitEditor. It is
        // cleared first, so a later stray up does nothing extra.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            exitEditor();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        // if save context is not ready,
        // you can't move to search page
        BaseNoteFragment note = editorFragment.getNoteFragment();
        // Search is allowed when there is no note fragment yet or the note reports it can search;
        // otherwise returning false refuses the request.
        if (note == null || note.canSearch()) {
            return super.onSearchRequested();
        }
        return false;
    }

    @Override
    protected void onKeyboardVisibilityChanged(boolean isVisible) {
        BaseNoteFragment note = editorFragment.getNoteFragment();
        if (note != null) {
            note.onKeyboardChanged(isVisible);
        }
    }

    @Override
    protected void applyTheme(ColorTheme theme, boolean refreshOnly) {
        // A refresh-only change has the note fragment prepare and then apply the new theme, in
        // that order. A full change only updates the system bars.
        if (refreshOnly) {
            BaseNoteFragment note = editorFragment.getNoteFragment();
            if (note != null) {
                note.prepareThemeChange();
                note.applyThemeChange();
            }
        } else {
            applySystemBars(theme);
        }
    }

    @Override
    public void onBackPressed() {
        // IllegalStateException and NullPointerException from the default back handling are caught
        // so they do not propagate out of the press.
        try {
            super.onBackPressed();
        } catch (IllegalStateException | NullPointerException e) {
            // ignore
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * handlesBackPressed is checked again, so Ctrl+S on a note that can save but does not handle
     * back does nothing.
     */
    private void exitEditor() {
        BaseNoteFragment note = editorFragment.getNoteFragment();
        if (note != null && note.handlesBackPressed()) {
            note.onBackPressed();
        }
    }
}

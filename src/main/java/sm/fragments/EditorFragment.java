/*
 * Adds the real editor for a note to the parent fragment manager under NOTE_TAG and hands it back
 * through getNoteFragment. newInstance stores the launching intent in the arguments. onCreate
 * reads that intent, picks a checklist or a text editor from getNoteType, and passes the same
 * arguments on, so the editor finds the intent under ARG_INTENT. Callers reach the editor only
 * through getNoteFragment, which looks it up by tag.
 */
package sm.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sylalor.colornote.R;

import app.backuplocal.BaseNoteFragment;
import app.backuplocal.Checklist;
import app.backuplocal.TextEditorFragment;

/**
 * Headless holder of the editor's note fragment. It picks the fragment by the note's type: the
 * insert intent's type extra, or the note_type of the note it opens (16 is a checklist).
 */
public class EditorFragment extends Fragment {
    static final String NOTE_TAG = "NOTE_FRAGMENT";

    public static EditorFragment newInstance(Intent intent) {
        EditorFragment fragment = new EditorFragment();
        Bundle args = new Bundle();
        args.putParcelable(BaseNoteFragment.ARG_INTENT, intent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the manager has already restored the editor under NOTE_TAG; replacing
        // it would drop the restored one.
        if (getNoteFragment() != null) {
            return;
        }
        Intent intent = getArguments().getParcelable(BaseNoteFragment.ARG_INTENT);
        BaseNoteFragment note = getNoteType(intent) == 16 ? new Checklist() : new TextEditorFragment();
        note.setArguments(getArguments());
        getParentFragmentManager().beginTransaction()
                .replace(R.id.note_container, note, NOTE_TAG)
                .commit();
    }

    private int getNoteType(Intent intent) {
        // An insert has no stored note yet, so the type comes from the extra, or 0 when the extra
        // is absent.
        if (Intent.ACTION_INSERT.equals(intent.getAction())) {
            return intent.getIntExtra("sylalor.intent.extra.TYPE", 0);
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return 0;
        }
        Cursor cursor = requireContext().getContentResolver().query(uri, new String[] { "note_type" }, null, null, null);
        try {
            // An empty or failed query gives 0, so a note of unknown type opens in the text
            // editor.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public BaseNoteFragment getNoteFragment() {
        FragmentManager fm = isAdded() ? getParentFragmentManager() : null;
        // Before the fragment is added there is no manager to search, so null comes back.
        return fm == null ? null : (BaseNoteFragment) fm.findFragmentByTag(NOTE_TAG);
    }
}

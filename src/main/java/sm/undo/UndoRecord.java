/*
 * Abstract text edit that can replay itself in both directions on an Editable supplied by the
 * subclass. setUndoing brackets every replay, so the subclass can tell its own changes from the
 * user's. UndoManager drives merge, undo and redo, which are package-private.
 */
package sm.undo;

import android.text.Editable;
import android.text.Selection;

/**
 * One text change: at start, before was replaced by after. Undo puts before back, redo puts after
 * back, each restoring its caret. length is the text length once the change was made.
 */
public abstract class UndoRecord {
    private int length;
    private final int start;
    private CharSequence before;
    private CharSequence after;
    private int selectionBefore;
    private int selectionAfter;

    protected UndoRecord(int length, int start, CharSequence before, CharSequence after,
            int selectionBefore, int selectionAfter) {
        this.length = length;
        this.start = start;
        // Kept as String copies, so later changes to the caller's CharSequence don't alter the
        // record. Null becomes the empty string.
        this.before = before == null ? "" : before.toString();
        this.after = after == null ? "" : after.toString();
        this.selectionBefore = selectionBefore;
        this.selectionAfter = selectionAfter;
    }

    protected abstract Editable getEditable();

    protected abstract void setUndoing(boolean value);

    public int getLength() {
        return length;
    }

    public void updateSelection(int selStart, int selEnd) {
        // Only the selection start is kept, and selEnd is ignored, so redo restores a single caret
        // rather than a range.
        selectionAfter = selStart;
    }

    /**
     * Typing right after the end of this entry's insertion extends it, so a typed word undoes at once.
     */
    boolean merge(UndoRecord next) {
        // Merges only pure insertions that continue exactly where this one ended and hold no line
        // break. For example, "ab" inserted at 10 accepts "c" inserted at 12 and becomes "abc".
        if (before.length() != 0 || next.before.length() != 0
                || next.start != start + after.length() || next.after.toString().contains("\n")) {
            return false;
        }
        // The merged entry keeps this record's start and selectionBefore, so a single undo removes
        // the whole run of typing.
        after = after.toString() + next.after;
        length = next.length;
        selectionAfter = next.selectionAfter;
        return true;
    }

    void undo() {
        replace(after.length(), before, selectionBefore);
    }

    void redo() {
        replace(before.length(), after, selectionAfter);
    }

    private void replace(int count, CharSequence text, int selection) {
        Editable editable = getEditable();
        // The flag is cleared in finally even if replace throws, so edits made afterwards are
        // treated as user edits again.
        setUndoing(true);
        try {
            // Both the end of the replaced range and the caret are clamped to the current text
            // length, so a text shorter than the record expects is still handled.
            editable.replace(start, Math.min(start + count, editable.length()), text);
            int caret = Math.max(0, Math.min(selection, editable.length()));
            Selection.setSelection(editable, caret);
        } finally {
            setUndoing(false);
        }
    }
}

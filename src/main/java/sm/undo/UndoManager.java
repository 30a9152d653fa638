/*
 * Keeps bounded undo and redo stacks of UndoRecord entries. add pushes new edits, merging typing
 * into the previous entry when allowed. undo and redo move a record between the stacks and replay
 * it on the editor's text.
 */
package sm.undo;

import java.util.ArrayList;

/**
 * Undo and redo stacks of a note editor. add answers 1 when the entry joined the last one and 2
 * when it was pushed, which is when the undo buttons may change.
 */
public class UndoManager {
    /**
     * Past this count the oldest undo entry is dropped. The redo stack has no cap here, but it can
     * only hold records taken from the undo stack.
     */
    private static final int MAX_ENTRIES = 100;
    private final ArrayList<UndoRecord> undoStack = new ArrayList<>();
    private final ArrayList<UndoRecord> redoStack = new ArrayList<>();

    public int add(UndoRecord record) {
        // Any new edit discards the redo history. Having had redo entries also blocks merging, so
        // the first edit after an undo always starts its own entry.
        boolean hadRedo = !redoStack.isEmpty();
        redoStack.clear();
        UndoRecord last = getLast();
        if (!hadRedo && last != null && last.merge(record)) {
            return 1;
        }
        undoStack.add(record);
        if (undoStack.size() > MAX_ENTRIES) {
            // Drops the oldest entry, so the stack holds at most MAX_ENTRIES records after any
            // add.
            undoStack.remove(0);
        }
        return 2;
    }

    public UndoRecord getLast() {
        return undoStack.isEmpty() ? null : undoStack.get(undoStack.size() - 1);
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            UndoRecord record = undoStack.remove(undoStack.size() - 1);
            record.undo();
            redoStack.add(record);
        }
    }

    public void redo() {
        if (canRedo()) {
            UndoRecord record = redoStack.remove(redoStack.size() - 1);
            record.redo();
            undoStack.add(record);
        }
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }
}

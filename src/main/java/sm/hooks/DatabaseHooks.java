/*
 * One public static field that anyone may replace; each caller gets whichever listener is set at
 * the moment it calls.
 */
package sm.hooks;

import app.store.SaveListener;

/**
 * The listener that NoteProvider's database helper calls after creating, upgrading or clearing the
 * schema. Its hooks do nothing unless a part of the app puts its own listener here.
 */
public class DatabaseHooks {
    public static SaveListener listener = new SaveListener();
}

/*
 * Holds a note row's dirty and staged flags as ints; any non-zero staged value counts as staged.
 */
package sm.sync;

import java.io.Serializable;

/**
 * The dirty and staged flags of a note row.
 */
public class DirtyStaged implements Serializable {
    public final int dirty;
    public final int staged;

    public DirtyStaged(int dirty, int staged) {
        this.dirty = dirty;
        this.staged = staged;
    }

    public boolean isStaged() {
        return staged != 0;
    }
}

/*
 * Receives the named steps of a sync one at a time, one addEvent call per step.
 */
package sm.sync;

/**
 * Records the named steps of a sync.
 */
public interface SyncTracker {
    void addEvent(String name);
}

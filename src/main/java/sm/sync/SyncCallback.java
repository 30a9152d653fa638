/*
 * Callbacks for a sync run's start and for its success, conflict or failure outcome.
 */
package sm.sync;

public interface SyncCallback {

    void onStart();

    void onSuccess();

    void onConflict();

    void onFailure();

}

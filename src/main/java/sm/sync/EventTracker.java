/*
 * Collects sync events and errors into one StructLogBatch per tracker and saves the whole batch
 * through the session after each addition. The batch holds at most 50 entries; later entries are
 * still logged but neither stored nor saved. onSyncStarted reports the session before recording
 * the start, and onSyncStopped records the stop before closing the session.
 */
package sm.sync;

import com.sylalor.colornote.ColorNote;

import java.util.HashMap;
import java.util.Map;

import sm.debug.StackTraceFormatter;

public class EventTracker implements SyncTracker {

    private final SyncSession session;
    private final String motive;
    private final StructLogBatch batch = new StructLogBatch();

    public EventTracker(SyncSession session, String motive) {
        this.session = session;
        this.motive = motive;
    }

    @Override
    public void addEvent(String name) {
        Map<String, Object> record = new HashMap<String, Object>();
        record.put("name", name);

        ColorNote.logInfo("tracker: adding " + record.toString());

        // Adding and saving happen under the batch lock, so concurrent callers cannot interleave a
        // list update with a save.
        synchronized (batch) {
            if (batch.entries.size() < 50) {
                batch.entries.add(record);
                session.saveProblem(batch);
            }
        }
    }

    public void addError(String name, Throwable error) {
        Map<String, Object> record = new HashMap<String, Object>();
        record.put("name", name);

        // With a null error, only the name is recorded.
        if (error != null) {
            record.put("exception", error.toString());
            StackTraceFormatter f = new StackTraceFormatter();
            record.put("stacktrace", f.formatNotNull(error));
        }

        ColorNote.logError("tracker: adding " + record.toString());

        synchronized (batch) {
            if (batch.entries.size() < 50) {
                batch.entries.add(record);
                session.saveProblem(batch);
            }
        }
    }

    public void onSyncStarted() {
        session.report();
        addEvent("SyncJob Started: motive=" + motive);
    }

    public void onSyncStopped() {
        addEvent("SyncJob Stopping");
        session.close();
    }

}

/*
 * Persists sync problem logs and status through SyncPrefs and reports a stored log once, tagged
 * with the current motive.
 */
package sm.sync;

import android.content.Context;

import com.sylalor.colornote.data.SyncPrefs;

import java.util.Map;

import sm.json.JsonCodec;
import sm.log.ErrorReporter;

public class LocalSyncSession implements SyncSession {

    private final Context context;

    private final ErrorReporter client;

    private final String motive;

    public LocalSyncSession(Context context, ErrorReporter client,
                            String motive) {
        this.context = context;
        this.client = client;
        this.motive = motive;
    }

    @Override
    public void saveProblem(StructLogBatch log) {
        SyncPrefs.saveLastSyncLog(context, log);
    }

    @Override
    public void report() {
        // When isLastSyncOk is true and a stored log exists, the log is sent as JSON with
        // CurrentSyncMotive added. Afterwards the log and status are cleared either way and status
        // 1 is saved.
        if( SyncPrefs.isLastSyncOk(context) ){
            StructLogBatch lastSyncLog = SyncPrefs.loadLastSync(context);

            if( lastSyncLog != null ) {

                StructLogBatchMapper m = StructLogBatchMapper.instance;
                Map<String, Object> o = (Map) m.formatNotNull(lastSyncLog);

                o.put("CurrentSyncMotive", this.motive);

                JsonCodec codec = new JsonCodec(true);

                String text = codec.format(o);

                this.client.newReport()
                        .title("##LastSync Problem")
                        .message(text)
                        .send();
            }
        }

        SyncPrefs.clearLastSync(context);
        SyncPrefs.clearLastSyncStatus(context);

        SyncPrefs.saveLastSyncStatus(context, 1);
    }

    @Override
    public void close() {
        // Overwrites the status 1 saved by report with 2.
        SyncPrefs.saveLastSyncStatus(context, 2);
    }
}

/*
 * Sync session contract; its close narrows Closeable by declaring no IOException.
 */
package sm.sync;

import java.io.Closeable;

public interface SyncSession extends Closeable {

    void saveProblem(StructLogBatch log);

    void report();

    void close();
}

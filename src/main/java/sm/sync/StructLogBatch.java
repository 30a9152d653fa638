/*
 * Mutable holder for structured log entries; EventTracker guards the list by locking on the batch.
 */
package sm.sync;

import java.util.ArrayList;
import java.util.List;

public class StructLogBatch {
    List<Object> entries = new ArrayList<Object>();
}

package sm.sync;

/**
 * The one clock that the sync record and the desync detector share.
 */
public class SyncStateHolder extends TimestampSource {
}

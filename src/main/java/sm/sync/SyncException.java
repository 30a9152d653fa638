/*
 * Checked sync failure built from either a message or a cause.
 */
package sm.sync;

public class SyncException extends Exception {

    public SyncException(String message) {
        super(message);
    }

    public SyncException(Throwable cause) {
        super(cause);
    }
}

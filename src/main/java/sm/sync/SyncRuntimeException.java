/*
 * Unchecked exception for sync failures, built from either a message or a cause.
 */
package sm.sync;

public class SyncRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 6339927106210733168L;

	public SyncRuntimeException(String message) {
        super(message);
    }

    public SyncRuntimeException(Throwable cause) {
        super(cause);
    }
}

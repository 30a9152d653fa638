package sm.sync;

/**
 * When received or stored sync data cannot be parsed.
 */
public class SyncProtocolException extends Exception {

	/**
	 * Thrown for unparseable sync data and wrapped into IOException or RuntimeException by
	 * callers.
	 */
	private static final long serialVersionUID = -6123594830805857200L;

	public SyncProtocolException() {
	}

	public SyncProtocolException(String message) {
		super(message);
	}

	public SyncProtocolException(Throwable cause) {
		super(cause);
	}

	public SyncProtocolException(String message, Throwable cause) {
		super(message, cause);
	}
}

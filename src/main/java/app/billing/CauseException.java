package app.billing;

/**
 * Cause-only wrapper; a null cause leaves the message null.
 */
public class CauseException extends Exception {
    public CauseException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception that wraps a cause, with its message derived from it.
 */
package app.errors;

public class WrappedException extends Exception {
    public WrappedException(Throwable cause) {
        super(cause);
    }

}

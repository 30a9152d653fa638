/*
 * Checked exception built from a message, a cause, or both, each passed straight to Exception.
 */
package app.billing;

public class ServerResponseException extends Exception {
    public ServerResponseException(String message) {
        super(message);
    }

    public ServerResponseException(Throwable cause) {
        super(cause);
    }

    public ServerResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}

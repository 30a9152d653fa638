/*
 * Checked exception carrying only a cause, for failed remote requests.
 */
package sm.sync;

public class RequestException extends Exception {

    public RequestException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception that only wraps a cause and has no separate message.
 */
package app.billing;

public class LicenseCheckException extends Exception {
    public LicenseCheckException(Throwable cause) {
        super(cause);
    }
}

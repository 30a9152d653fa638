/*
 * Checked exception that only wraps the cause of a failure while parsing license data.
 */
package app.billing;

/**
 * Cause-only wrapper; a null cause leaves the message null.
 */
public class LicenseParseException extends Exception {
    public LicenseParseException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception with a public integer code, also shown in its message.
 */
package app.billing;

public class LicenseServerException extends Exception {
    public final int code;
    public LicenseServerException(int code) {
        super("code " + code);
        this.code = code;
    }
}

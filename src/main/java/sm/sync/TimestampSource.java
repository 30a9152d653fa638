/*
 * Supplies the current time from AccountTime.now() through a public instance method that
 * subclasses can override.
 */
package sm.sync;

public class TimestampSource {

    public AccountTime now() {
        return AccountTime.now();
    }
}

package app.config;

/**
 * Exception for when a fetch is throttled at the server.
 */
public class ThrottledException extends ConfigFetchException {

    /**
     * Time, in milliseconds, when the throttle ends.
     */
    private final long throttleEndTime;

    /**
     * Constructor for a ThrottledException.
     * @param message String containing the error message.
     * @param throttleEndTimeMillis Long containing the throttle end time in milliseconds.
     */
    public ThrottledException(String message, long throttleEndTimeMillis) {
        // No cause is recorded for a throttle.
        super(message);
        throttleEndTime = throttleEndTimeMillis;
    }
}

package app.util;

public final class TimeUnits {

    /**
     * Converts milliseconds to seconds or returns -1 for a {@code -1} input.
     */
    public static int toSeconds(int millis) {
        // Integer division truncates, for example 1999 ms becomes 1 second.
        return (millis == -1) ? -1 : (millis / 1000);
    }
}

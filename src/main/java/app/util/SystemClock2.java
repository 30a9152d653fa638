package app.util;

/**
 * An implementation of a clock that gets the true time using the system clock.
 */
public class SystemClock2 implements Clock {
    /**
     * Eagerly created single instance; the private constructor prevents others.
     */
    private static final SystemClock2 instance = new SystemClock2();

    private SystemClock2() {
    }

    public static Clock getInstance() {
        return instance;
    }

    @Override
    public long now() {
        // Wall-clock milliseconds since the epoch, which can jump if the system time changes.
        return System.currentTimeMillis();
    }
}

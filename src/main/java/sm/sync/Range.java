/*
 * Immutable, serializable pair of Number bounds, either of which may be null when missing;
 * toString prints them as given.
 */
package sm.sync;

import java.io.Serializable;

/**
 * A range whose bounds may be missing, such as a profile's age range.
 */
public class Range implements Serializable {
    public final Number min;
    public final Number max;

    public Range(Number min, Number max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public String toString() {
        return String.format("Range(min=%s max=%s)", min, max);
    }
}

package app.util;

/**
 * Supplies the current time as a long through one method.
 */
public interface Clock {
    long now();
}

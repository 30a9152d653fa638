/*
 * Functional interface for a one-argument conversion whose apply may throw any checked exception.
 */
package sm.transform;

/**
 * Turns one value into another; may fail with a checked exception.
 */
public interface Transformer<T, R> {
    R apply(T value) throws Exception;
}

/*
 * Holds either a success value or a failure exception in one field and tells them apart only by
 * whether the stored object is an Exception.
 */
package app.notify;

import java.io.Serializable;

public final class Result<T> implements Serializable {

    private final Object value;

    private Result(Object v) {
        value = v;
    }

    public static <T> Result<T> success(T value) {
        // An exception passed as a value is refused, because it would later be read back as a
        // failure; null is accepted as a successful value.
        if (value instanceof Exception) {
            throw new IllegalArgumentException();
        }
        return new Result<>(value);
    }

    public Exception getException() {
        if (!(value instanceof Exception)) {
            throw new IllegalStateException();
        }
        return (Exception) value;
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        // Reading the value of a failure throws, so callers check isFailure first.
        if (value instanceof Exception) {
            throw new IllegalStateException();
        }
        return (T) value;
    }

    public static <T> Result<T> failure(Exception error) {
        return new Result<>(error);
    }

    public boolean isFailure() {
        return value instanceof Exception;
    }

    @Override
    public String toString() {
        return String.format("Exceptional(%s)", value);
    }
}

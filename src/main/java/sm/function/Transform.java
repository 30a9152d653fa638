/*
 * A mapping step that declares no checked exceptions, so any failure must be unchecked.
 */
package sm.function;

/**
 * A plain function from T to R.
 */
public interface Transform<T, R> {
    R apply(T value);
}

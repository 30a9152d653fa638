/*
 * A mapping step allowed to throw any checked exception, unlike Transform.
 */
package sm.function;

/**
 * Maps one value to another; may fail with a checked exception.
 */
public interface Mapper<T, R> {
    R map(T value) throws Exception;
}

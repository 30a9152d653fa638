package app.notify;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Holds at most one non-null value. An empty Optional holds null.
 */
public final class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    /**
     * Returns an {@code Optional} with the specified present value.
     *
     * @param value the value to be present, which must be non-{@code null}
     * @param <T> the type of the value
     * @return an {@code Optional} with the value present
     * @throws NullPointerException if value is {@code null}
     */
    public static <T> Optional<T> of(T value) {
        return new Optional<>(Objects.requireNonNull(value));
    }

    /**
     * Returns an {@code Optional} describing the specified value, if non-{@code null},
     * otherwise returns an empty {@code Optional}.
     *
     * @param value the possibly-{@code null} value to describe
     * @param <T> the type of the value
     * @return an {@code Optional} with a present value if the specified value is non-{@code null},
     * otherwise an empty {@code Optional}
     */
    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : of(value);
    }

    /**
     * Each call creates a new instance, so compare results with equals, not ==.
     */
    public static <T> Optional<T> empty() {
        return new Optional<>(null);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException();
        }
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Optional)) {
            return false;
        }
        Optional<?> other = (Optional<?>) obj;
        // Two empty Optionals are equal. Two present ones are equal when their values are equal.
        return this.isPresent() == other.isPresent() && (!this.isPresent() || this.value.equals(
                other.value));
    }

    @Override
    public int hashCode() {
        // Empty gives 0, which matches equals.
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        // An empty Optional prints as "Optional(null)".
        return String.format("Optional(%s)", value);
    }
}

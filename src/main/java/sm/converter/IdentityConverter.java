/*
 * Passes values through unchanged in both directions, taking its null handling from
 * NullSafeConverter, for places that need a converter but no conversion.
 */
package sm.converter;

public class IdentityConverter<T> extends NullSafeConverter<T, T> {
    @Override
    public T formatNotNull(T bean) {
        return bean;
    }

    @Override
    public T parseNotNull(T representation) {
        return representation;
    }
}

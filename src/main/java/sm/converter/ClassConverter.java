/*
 * Converts by casting between two classes given at construction, with a numeric widening or
 * narrowing step first when the target is a Number type.
 */
package sm.converter;

import sm.sync.SyncProtocolException;

public class ClassConverter<R, V> extends NullSafeConverter<R, V> {
    private final Class<R> sourceClass;
    private final Class<V> targetClass;

    public ClassConverter(Class<R> sourceClass, Class<V> targetClass) {
        this.sourceClass = sourceClass;
        this.targetClass = targetClass;
    }

    @Override
    public V parseNotNull(R representation) throws SyncProtocolException {
        // For a Number target such as Integer, a Long 5 becomes Integer 5 through NumberConverter.
        // A ConversionException, raised for a Number subclass it does not list, falls back to the
        // plain cast below. A non-Number representation instead makes convertObject throw
        // SyncProtocolException straight out of this method.
        if (Number.class.isAssignableFrom(targetClass)) {
            try {
                return NumberConverter.convertObject(representation, targetClass);
            } catch (ConversionException e) {
                // fallthrough
            }
        }

        try {
            return targetClass.cast(representation);
        } catch (ClassCastException e) {
            throw new SyncProtocolException(e);
        }
    }

    @Override
    public R formatNotNull(V bean) {
        // No conversion on format: a bean that is not a sourceClass instance throws an unwrapped
        // ClassCastException, unlike parse.
        return sourceClass.cast(bean);
    }
}

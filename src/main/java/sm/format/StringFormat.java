package sm.format;

import sm.converter.NullSafeConverter;

/**
 * A value written as text.
 */
public abstract class StringFormat<V> extends NullSafeConverter<String, V> {
}

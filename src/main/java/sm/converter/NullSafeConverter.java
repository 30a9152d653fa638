/*
 * Base converter that handles null in both directions before delegating to formatNotNull and
 * parseNotNull. Parse wraps any exception from parseNotNull, checked or unchecked, in
 * SyncProtocolException, while format lets exceptions pass unchanged.
 */
package sm.converter;

import sm.sync.SyncProtocolException;

public abstract class NullSafeConverter<R, V> implements Converter<R, V> {
    @Override
    public V parse(R representation) throws SyncProtocolException {
        if (representation == null) {
            return null;
        }
        try {
            return parseNotNull(representation);
        } catch (Exception e) {
            throw new SyncProtocolException(e);
        }
    }

    @Override
    public R format(V bean) {
        if (bean == null) {
            return null;
        } else {
            return formatNotNull(bean);
        }
    }

    public abstract V parseNotNull(R representation) throws Exception;

    public abstract R formatNotNull(V bean);

    /**
     * Returns a view that accepts any Object as the representation. The cast to R is unchecked, so
     * a wrongly typed value fails only inside this converter's parseNotNull, and the view's parse
     * then wraps that failure.
     */
    public NullSafeConverter<Object, V> toObjectRepresentation() {
        return new NullSafeConverter<Object, V>() {
            @Override
            public R formatNotNull(V bean) {
                return NullSafeConverter.this.formatNotNull(bean);
            }

            @Override
            public V parseNotNull(Object representation) throws Exception {
                return NullSafeConverter.this.parseNotNull((R) representation);
            }
        };
    }
}

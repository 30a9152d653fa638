/*
 * Converts a two-element list into a TaggedPair, using one codec for the first element as key and
 * another for the second as value, and back.
 */
package sm.sync;

import java.util.Arrays;
import java.util.List;

import sm.converter.Converter;
import sm.converter.NullSafeConverter;

public class PairCodec<T, O> extends NullSafeConverter<List<Object>, TaggedPair<T, O>> {
    private final Converter<Object, T> keyCodec;
    private final Converter<Object, O> valueCodec;

    public PairCodec(Converter<Object, T> tid,
                     Converter<Object, O> valueCodec) {
        this.keyCodec = tid;
        this.valueCodec = valueCodec;
    }

    @Override
    public List<Object> formatNotNull(TaggedPair<T, O> obj) {
        T key = obj.key;
        O value = obj.value;
        Object key2 = keyCodec.format(key);
        Object value2 = valueCodec.format(value);
        // Arrays.asList gives a fixed-size list backed by the array.
        return Arrays.asList(key2, value2);
    }

    @Override
    public TaggedPair<T, O> parseNotNull(List<Object> doc)
            throws SyncProtocolException {
        // Lists shorter than two elements are rejected; elements after the second are ignored, so
        // [k, v, x] parses as the pair (k, v).
        final int size = doc.size();
        if (size < 1) throw new SyncProtocolException();
        if (size < 2) throw new SyncProtocolException();
        Object key = doc.get(0);
        Object value = doc.get(1);
        T t1 = keyCodec.parse(key);
        O o1 = valueCodec.parse(value);
        return new TaggedPair<T, O>(t1, o1);
    }
}

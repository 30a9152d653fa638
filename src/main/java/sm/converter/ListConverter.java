/*
 * Converts lists element by element with a supplied element converter and builds each result list
 * from one of two factories, one per direction. Representations are held as List<Object>, so
 * parsing treats each element as R without a check before handing it to the element converter.
 */
package sm.converter;

import java.util.List;

import sm.sync.SyncProtocolException;

public class ListConverter<R, V> extends NullSafeConverter<List<Object>, List<V>> {
    private final ListFactory formatListFactory;
    private final ListFactory parseListFactory;
    private final Converter<R, V> elementConverter;

    public ListConverter(Converter<R, V> elementConverter, ListFactory formatListFactory,
            ListFactory parseListFactory) {
        this.formatListFactory = formatListFactory;
        this.parseListFactory = parseListFactory;
        this.elementConverter = elementConverter;
    }


    @Override
    public List<Object> formatNotNull(List<V> bean) {
        List<Object> objects = formatListFactory.create();
        // Element order is kept. Each element goes through format, so a null element maps to null
        // when the element converter is a NullSafeConverter.
        for (V array : bean) {
            Object representation = elementConverter.format(array);
            objects.add(representation);
        }
        return objects;
    }

    @Override
    public List<V> parseNotNull(List<Object> representations) throws SyncProtocolException {
        List<V> list = parseListFactory.create();
        for (Object representation : representations) {
            R typedRepresentation = cast(representation);
            // Any SyncProtocolException from one element aborts the whole list, and no partial
            // result is returned.
            V value = elementConverter.parse(typedRepresentation);
            list.add(value);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private <T> T cast(Object representation) throws SyncProtocolException {
        return (T)representation;
    }

    /**
     * Uses ArrayList for both formatting and parsing.
     */
    public static <R, V> ListConverter<R, V> of(NullSafeConverter<R, V> elementConverter) {
        return new ListConverter<>(elementConverter,
                ListFactory.arrayListFactory,
                ListFactory.arrayListFactory);
    }
}

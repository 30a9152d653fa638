/*
 * Base for converters between an object and a string-keyed map record, giving subclasses helpers
 * to read and write fields. The require variants throw SyncProtocolException when a field is
 * missing, null, of the wrong type or parses to null. The get variants that take a class or
 * converter return null in those cases instead. Formatting follows MapBasedConverter, with
 * createMap supplying a HashMap.
 */
package sm.converter;

import java.util.Map;

import sm.sync.SyncProtocolException;

public abstract class MapRecordConverter<T> extends MapBasedConverter<Map<String, Object>, T> {
    private final MapFactory mapFactory = MapFactory.hashMapFactory;

    public Object get(Map<String, Object> map, String key) {
        return map.get(key);
    }

    public void put(Map<String, Object> map, String key, Object value) {
        map.put(key, value);
    }

    /**
     * A key that is present but mapped to null counts as missing.
     */
    public Object require(Map<String, Object> map, String key) throws SyncProtocolException {
        Object value = get(map, key);
        if (value == null) {
            throw new SyncProtocolException();
        }
        return value;
    }

    @Override
    public Map<String, Object> createMap() {
        return mapFactory.create();
    }

    @Override
    public abstract void formatNotNull(T bean, Map<String, Object> representation);

    @Override
    public abstract T parseNotNull(Map<String, Object> representation) throws Exception;

    /**
     * Swallows the protocol exception, so absent, null and mistyped fields all read as null.
     */
    public <V> V get(Map<String, Object> map, String key, Class<V> valueClass) {
        try {
            return require(map, key, valueClass);
        } catch (SyncProtocolException e) {
            return null;
        }
    }

    public <V> V require(Map<String, Object> map, String key, Class<V> valueClass) throws SyncProtocolException {
        Object value = require(map, key);
        try {
            return valueClass.cast(value);
        } catch (ClassCastException e) {
            throw new SyncProtocolException(e);
        }
    }

    /**
     * The formatted value is stored even when it is null, so a null value writes the key mapped to
     * null rather than leaving the key out.
     */
    public <R, V> void put(Map<String, Object> map, String key, V v, Converter<R, V> converter) {
        Object value = converter.format(v);
        map.put(key, value);
    }

    public <R, V> V get(Map<String, Object> map, String key, Converter<R, V> converter) {
        try {
            return require(map, key, converter);
        } catch (SyncProtocolException e) {
            return null;
        }
    }

    public <R, V> V require(Map<String, Object> map, String key, Converter<R, V> converter) throws SyncProtocolException {
        // Unchecked cast with no check. A missing key gives null, which a NullSafeConverter parses
        // to null, and the check below then reports it as a protocol error.
        R representation = (R)get(map, key);
        V v = converter.parse(representation);
        if (v == null) {
            throw new SyncProtocolException();
        }
        return v;
    }
}

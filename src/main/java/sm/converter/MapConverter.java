/*
 * Converts maps by running each key through a key converter and each value through a value
 * converter. The pairs are written into a new map from the format or parse factory. Both
 * directions iterate the source's key set and look each value up, so the result holds one entry
 * per distinct converted key.
 */
package sm.converter;

import java.util.Map;

import sm.sync.SyncProtocolException;

public class MapConverter <RK, RV, VK, VV>
        extends NullSafeConverter<Map<RK, RV>, Map<VK, VV>> {

    private final MapFactory formatMapFactory;
    private final MapFactory parseMapFactory;
    private final Converter<RK, VK> keyConverter;
    private final Converter<RV, VV> valueConverter;

    public MapConverter(
            MapFactory formatMapFactory,
            MapFactory parseMapFactory,
            Converter<RK, VK> keyConverter,
            Converter<RV, VV> valueConverter) {
        this.formatMapFactory = formatMapFactory;
        this.parseMapFactory = parseMapFactory;
        this.keyConverter = keyConverter;
        this.valueConverter = valueConverter;
    }


    @Override
    public Map<RK, RV> formatNotNull(Map<VK, VV> bean) {
        Map<RK, RV> representation = formatMapFactory.create();
        // If two distinct keys convert to equal keys, the later put replaces the earlier one. The
        // result can then have fewer entries than the input, and which entry survives depends on
        // the source map's iteration order.
        for (VK key : bean.keySet()) {
            VV v = bean.get(key);
            RK rKey = keyConverter.format(key);
            RV rV = valueConverter.format(v);
            representation.put(rKey, rV);
        }
        return representation;
    }

    @Override
    public Map<VK, VV> parseNotNull(Map<RK, RV> representation)
            throws SyncProtocolException {
        Map<VK, VV> bean = parseMapFactory.create();
        // Mirrors formatting. Null keys or values parse to null through null-safe converters, and
        // any SyncProtocolException from either converter aborts the whole map.
        for (RK rKey : representation.keySet()) {
            RV rV = representation.get(rKey);
            VK key = keyConverter.parse(rKey);
            VV v = valueConverter.parse(rV);
            bean.put(key, v);
        }
        return bean;
    }

    /**
     * Uses HashMap for both formatting and parsing.
     */
    public static <RK, RV, VK, VV> MapConverter<RK, RV, VK, VV> of (
            NullSafeConverter<RK, VK> keyConverter,
            NullSafeConverter<RV, VV> valueConverter) {
        return new MapConverter<>(
                MapFactory.hashMapFactory,
                MapFactory.hashMapFactory,
                keyConverter,
                valueConverter);
    }
}

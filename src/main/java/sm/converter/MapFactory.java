/*
 * Supplies new empty maps for converters to fill; the shared hashMapFactory returns a new HashMap
 * on each call.
 */
package sm.converter;

import java.util.HashMap;
import java.util.Map;

public interface MapFactory {
    <K, V> Map<K, V> create();

    MapFactory hashMapFactory = new MapFactory() {
        @Override
        public <K, V> Map<K, V> create() {
            return new HashMap<>();
        }
    };
}

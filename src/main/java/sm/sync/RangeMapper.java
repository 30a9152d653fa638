package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

/**
 * Converts a Range to and from a map with optional "min" and "max" values.
 */
public class RangeMapper extends MapRecordConverter<Range> {
    /**
     * Both bounds are optional; a missing one parses as null.
     */
    @Override
    public void formatNotNull(Range range, Map<String, Object> map) {
        put(map, "min", range.min);
        put(map, "max", range.max);
    }

    @Override
    public Range parseNotNull(Map<String, Object> map) throws Exception {
        Number min = get(map, "min", Number.class);
        Number max = get(map, "max", Number.class);
        return new Range(min, max);
    }
}
